/*
 * Holds one static helper that hides the soft keyboard through the InputMethodManager.
 */
package com.talretra.everydayenglish.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    /**
     * Hides the soft keyboard that the given view's window shows.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view does nothing, because the window token comes from the view.
        if (imm != null && view != null) {
            // Flag 0 passes no extra hide options.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
