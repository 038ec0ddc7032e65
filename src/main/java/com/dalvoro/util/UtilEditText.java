package com.dalvoro.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UtilEditText {

	/**
	 * Hides the soft keyboard shown for the view's window; a null view is ignored.
	 */
	public void hideSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
