package com.talretra.everydayenglish.widget.SweetAlert;

import android.content.Context;

/**
 * ConfirmDialog under the short member names of another version of the app:
 * a(String) sets the title, b(String) the content, a(listener) the confirm action, a() dismisses.
 */
public class SweetAlertDialog extends ConfirmDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int type) {
        super(context, type);
    }

    public SweetAlertDialog a(String title) {
        setTitle(title);
        return this;
    }

    public SweetAlertDialog b(String content) {
        setContentText(content);
        return this;
    }

    public SweetAlertDialog a(OnSweetClickListener listener) {
        setOnConfirmClickListener(dialog -> listener.onClick(this));
        return this;
    }

    public void a() {
        dismissWithAnimation();
    }
}
