package com.talretra.everydayenglish.view.dialog;

/** Receives the date picked in BaseActivity.showDateTimePicker, in milliseconds. */
public interface DateSelectListener {
    void onDateSelected(long timeMillis);
}
