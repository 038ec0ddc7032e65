package com.talretra.everydayenglish.view.dialog;

/** Receives the date picked in BaseActivity.showDateTimePicker, in milliseconds. */
public interface OnDateSelectedCallback {
    void onDateSelected(long timeMillis);
}
