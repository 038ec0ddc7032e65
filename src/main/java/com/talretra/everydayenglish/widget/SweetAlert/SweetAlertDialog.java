package com.talretra.everydayenglish.widget.SweetAlert;

import android.content.Context;

/**
 * A ConfirmDialog whose setters return the SweetAlertDialog and whose confirm listener receives it.
 */
public class SweetAlertDialog extends ConfirmDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int type) {
        super(context, type);
    }

    public SweetAlertDialog setTitleText(String title) {
        setTitle(title);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String content) {
        super.setContentText(content);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        setOnConfirmClickListener(dialog -> listener.onClick(this));
        return this;
    }
}
