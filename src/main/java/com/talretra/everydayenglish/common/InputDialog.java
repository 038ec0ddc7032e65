/*
 * A dialog with a title, one text field and cancel and confirm buttons. Setters store values and
 * push them into views only after onCreate has found those views. onCreate replays the stored
 * values, so setters work before or after show. Confirm is enabled only while the field has text.
 * Confirming passes the field, with its text in tag R.id.value, to the constructor's listener and
 * then dismisses. show focuses the field and raises the keyboard, and onDismiss hides it.
 */
package com.talretra.everydayenglish.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.dalvoro.util.UtilDateTime;

/**
 * 带输入框的确认对话框
 */
public class InputDialog extends Dialog implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {

    private String title;
    private String hint;
    private String inputText;
    private String cancelText;
    private String confirmText;

    /**
     * Null until onCreate, which runs on the first show; each setter checks them before use.
     */
    private View titleLine;
    private TextView titleView;
    private EditText inputField;
    private TextView cancelView;
    private TextView confirmView;
    /**
     * Receives inputField, not the button, on confirm; if null, confirm just dismisses.
     */
    private View.OnClickListener confirmListener;

    public InputDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        // Sets the location and dim of the dialog
        Window dw = getWindow();
        dw.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dw.getAttributes();
        dw.setAttributes(lp);
        // Dims what lies behind the dialog by 0.25; FLAG_DIM_BEHIND makes the amount take effect.
        dw.setDimAmount(0.25f);
        dw.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Allow dismissing by touching outside
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The input is closed when the prompt box disappears
        setOnDismissListener(this);
        confirmListener = listener;
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        // A null or empty title changes nothing, so the title and its divider keep the visibility
        // the layout gives them.
        if (DeviceUtils.isNotEmptyString(this.title) && titleView != null && titleLine != null) {
            this.titleView.setText(this.title);
            this.titleView.setVisibility(View.VISIBLE);
            this.titleLine.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        if (this.hint != null && inputField != null) {
            inputField.setHint(hint);
        }
        return this;
    }

    public InputDialog setInputText(String inputText) {
        this.inputText = inputText;
        if (this.inputText != null && inputField != null) {
            inputField.setText(this.inputText);
        }
        return this;
    }

    public InputDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (this.cancelText != null && cancelView != null) {
            cancelView.setText(cancelText);
        }
        return this;
    }

    public InputDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (this.confirmText != null && confirmView != null) {
            confirmView.setText(confirmText);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        titleView = findViewById(R.id.tv_title);
        titleLine = findViewById(R.id.v_line_title);
        inputField = findViewById(R.id.edt_input);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_positive);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        inputField.addTextChangedListener(this);
        // Routes the keyboard's Done action and the Enter key through handleEditorAction.
        inputField.setOnEditorActionListener((v, actionId, event) ->
                handleEditorAction(v, actionId, event));
        // Starts disabled and gray for an empty field. A stored inputText applied below calls
        // setText, which fires afterTextChanged and re-enables the button.
        if (!DeviceUtils.isNotEmptyString(inputField.getText().toString())) {
            confirmView.setEnabled(false);
            confirmView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_99));
        }

        // Set default value
        setTitle(title);
        setHint(hint);
        setInputText(inputText);
        setCancelText(cancelText);
        setConfirmText(confirmText);
    }

    @Override
    public void show() {
        // Runs first because the first show triggers onCreate, which assigns inputField.
        super.show();

        // Pop-up to input the soft keyboard
        if (inputField != null) {
            // Posting defers focus and the keyboard until the field is attached and laid out.
            inputField.post(() -> focusInput());
        }
    }

    // Input trigger text change event
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Enables the confirmation button if the input is not empty, and disables the button otherwise
    @Override
    public void afterTextChanged(Editable s) {
        // Typing "a" enables the button with gray_33 text; deleting back to "" disables it with
        // gray_99.
        if (confirmView != null && DeviceUtils.isNotEmptyString(inputField.getText().toString())) {
            confirmView.setEnabled(true);
            confirmView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_33));
        } else {
            confirmView.setEnabled(false);
            confirmView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_99));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Ignores rapid repeated clicks
    @Override
    public void onClick(View v) {
        // A fast repeat is dropped entirely, and the dialog stays open.
        if (UtilDateTime.isClickFast()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_positive:
                if (confirmListener != null) {
                    // The listener reads the text from the tag under R.id.value on the view it
                    // receives.
                    inputField.setTag(R.id.value, inputField.getText().toString());
                    confirmListener.onClick(inputField);
                }
                break;
            // Clicks from any other view return without dismissing.
            default:
                return;
        }
        // Reached for both cancel and confirm, after the listener has run.
        dismiss();
    }

    // Close the input keyboard when closing the prompt box
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (inputField != null) {
            inputField.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    // Pop-up to input the soft keyboard
    private void focusInput() {
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A forced keyboard is not closed implicitly, so onDismiss hides it explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, or any event carrying the Enter key code, confirms; returning true consumes it.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A rapid repeat is consumed without confirming.
            if (DeviceUtils.isRapidClick()) {
                return true;
            }
            onClick(confirmView);
            return true;
        }
        return false;
    }
}
