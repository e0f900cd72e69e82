/*
 * Builds, shows and returns a two-button confirm dialog in one call, with the texts and listeners
 * given by the caller.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldadex.app.android.R;

/**
 * 通用确认框：两个按钮都先关闭对话框，再执行各自的监听
 */
public class CommDialog {

    public static Dialog showCommDialog(Context context, String title, String ensureText, String cancelText, String content,
                                        final View.OnClickListener cancelListener, final View.OnClickListener ensureListener) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_comm);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_ensure = dialog.findViewById(R.id.tv_ensure);
        // A null or empty title hides the title row, leaving only the content.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        tv_content.setText(content);
        tv_cancel.setText(cancelText);
        tv_ensure.setText(ensureText);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs lets the listener show another dialog or
                // finish the screen without this one left open.
                dialog.dismiss();
                // Either listener may be null, in which case the button only closes the dialog.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        tv_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ensureListener != null) {
                    ensureListener.onClick(v);
                }
            }
        });
        dialog.show();
        // Returned already showing, so callers may keep it to dismiss it later.
        return dialog;
    }
}
