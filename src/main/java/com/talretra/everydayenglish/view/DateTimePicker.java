/*
 * Turns two bounds and a start point, each given as "yyyy-MM-dd HH:mm" text or a prefix of it,
 * into a platform date dialog. When showTime is on, a 24-hour time dialog follows, and both
 * dialogs write into one Calendar. The listener is called once, after the last dialog closes with
 * a choice.
 */
package com.talretra.everydayenglish.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date (and, when shown, a time) between a start and an end given as "yyyy-MM-dd HH:mm",
 * and hands the result to its listener in milliseconds.
 */
public class DateTimePicker {

    public interface DateSelectListener {
        void onDateSelected(long timeMillis);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context context;
    private final DateSelectListener listener;
    private final long startMillis;
    private final long endMillis;
    private boolean showTime = true;

    public DateTimePicker(Context context, DateSelectListener listener, String start, String end) {
        this.context = context;
        this.listener = listener;
        // Long.MIN_VALUE and Long.MAX_VALUE mark a missing or unreadable bound and are checked in
        // showAtMillis.
        this.startMillis = parse(start, Long.MIN_VALUE);
        this.endMillis = parse(end, Long.MAX_VALUE);
    }

    private static long parse(String date, long fallback) {
        try {
            // The pattern is cut to the input's length, so a 10-character date-only string parses
            // with yyyy-MM-dd at midnight; a null date throws a RuntimeException and takes the
            // fallback.
            return new SimpleDateFormat(FORMAT.substring(0, Math.min(date.length(), FORMAT.length())), Locale.US)
                    .parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            return fallback;
        }
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setLoop(boolean loop) {
        // The platform pickers scroll their wheels endlessly on their own.
    }

    public void showAt(String date) {
        // Text that does not parse opens the dialog at the current time.
        showAtMillis(parse(date, System.currentTimeMillis()));
    }

    public void showAtMillis(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            // Hour and minute stay those of the start millis, so the time dialog opens on them.
            calendar.set(year, month, day);
            if (showTime) {
                new TimePickerDialog(context, (timeView, hour, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    listener.onDateSelected(calendar.getTimeInMillis());
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            } else {
                listener.onDateSelected(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Bounds are applied only when given, since the sentinels are not real dates.
        if (startMillis != Long.MIN_VALUE) {
            dialog.getDatePicker().setMinDate(startMillis);
        }
        if (endMillis != Long.MAX_VALUE) {
            dialog.getDatePicker().setMaxDate(endMillis);
        }
        dialog.show();
    }
}
