/*
 * Loading dialog built only through the static show, which inflates progress_hud, sets or hides
 * the message line, applies the cancel settings and shows it at once.
 */
package com.taltanix.daijia.consumer.saclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.saclient.R;

/**
 * 转圈圈的加载对话框, 带提示文字
 */
public class ProgressHUD extends Dialog {

    /**
     * Private so every instance goes through show and gets its layout.
     */
    private ProgressHUD(Context context) {
        super(context, R.style.ProgressHUD);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.progress_hud);
        TextView text = dialog.findViewById(R.id.message);
        // A null or empty message hides the text view, so no blank line takes space.
        if (message == null || message.length() == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
