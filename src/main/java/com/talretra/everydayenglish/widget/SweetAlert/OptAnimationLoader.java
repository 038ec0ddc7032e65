package com.talretra.everydayenglish.widget.SweetAlert;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Loads an animation resource for the alert widgets. */
public class OptAnimationLoader {

    /**
     * Throws if animRes names no animation resource.
     */
    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }
}
