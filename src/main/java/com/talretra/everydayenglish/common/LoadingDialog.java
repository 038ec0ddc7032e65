/*
 * Non-cancelable dialog that plays the frame animation from dialog_loading while it is visible.
 */
package com.talretra.everydayenglish.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talretra.everydayenglish.R;

public class LoadingDialog extends Dialog {

    private AnimationDrawable animation;

    public LoadingDialog(Context context){
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_loading, null);
        ImageView loadingImage = view.findViewById(R.id.iv_img);
        // The image's drawable must be an AnimationDrawable or this cast throws; onCreate runs
        // before onStart, so the field is set before start.
        animation = (AnimationDrawable) loadingImage.getDrawable();
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animation.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        animation.stop();
    }

    private void setupDialog() {
        // The back key and outside touches do nothing, so only a dismiss call from code closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
