/*
 * Builds a plain Android Dialog in code, with a vertical column of title, content text, an
 * optional progress bar, an OK button and a cancel button. The setters change the views and return
 * this, so a caller can chain configuration and then call show. The constructor's type picks the
 * layout: PROGRESS_TYPE gets a spinner and a fixed title, with no OK button and with the content
 * and cancel button hidden, while every other value gets an OK button. A click on OK goes to the
 * registered confirm listener, or dismisses the dialog when no listener is set.
 */
package com.talretra.everydayenglish.widget.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's alert dialog: type 3 asks to confirm a warning, type 5 shows progress. Its setters
 * chain, so it wraps a Dialog rather than extending one (Dialog.setCancelable returns void).
 */
public class ConfirmDialog {
    /**
     * The constructor tests only for PROGRESS_TYPE, so 3 and any other value besides 5 get the
     * same confirm layout.
     */
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnConfirmClickListener {
        void onClick(ConfirmDialog confirmDialog);
    }

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView contentView;
    private final Button cancelButton;
    private OnConfirmClickListener confirmClickListener;

    public ConfirmDialog(Context context, int type) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels for the padding on each side: at density 2.0 this is 32 px. The
        // int cast truncates, so density 1.33 gives 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        contentView = new TextView(context);
        layout.addView(titleView);
        layout.addView(contentView);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        // Cancel only dismisses the dialog and calls back to no one.
        cancelButton.setOnClickListener(v -> dismissDialog());
        if (type == PROGRESS_TYPE) {
            layout.addView(new ProgressBar(context));
            titleView.setText("Loading");
            contentView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            Button confirmButton = new Button(context);
            confirmButton.setText(android.R.string.ok);
            confirmButton.setOnClickListener(v -> {
                // The listener is read at click time, so it can be set after construction, even
                // while the dialog is showing. A listener that wants the dialog closed must
                // dismiss it itself.
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(this);
                } else {
                    dismissDialog();
                }
            });
            layout.addView(confirmButton);
        }
        // Added after the spinner or OK button, so cancel is always the bottom row.
        layout.addView(cancelButton);
        dialog.setContentView(layout);
    }

    public ConfirmDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog showContentText(boolean show) {
        contentView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog setBackgroundColorRes(int colorRes) {
        // When the dialog has no window, the colour is skipped without error and the call still
        // returns this.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(colorRes);
        }
        return this;
    }

    /**
     * Same as setCancelable. cancelable and canceledOnTouchOutside are short aliases of the two
     * setters below.
     */
    public ConfirmDialog cancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public ConfirmDialog canceledOnTouchOutside(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    public ConfirmDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ConfirmDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ConfirmDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public ConfirmDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Like dismiss and dismissDialog, this does a plain dismiss with no animation.
     */
    public void dismissWithAnimation() {
        dialog.dismiss();
    }
}
