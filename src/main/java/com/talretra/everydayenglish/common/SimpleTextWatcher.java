/*
 * Gives empty bodies to beforeTextChanged and onTextChanged, so a subclass has only
 * afterTextChanged left to implement.
 */
package com.talretra.everydayenglish.common;

import android.text.TextWatcher;

/** A TextWatcher whose subclasses only override afterTextChanged. */
public abstract class SimpleTextWatcher<T> implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
