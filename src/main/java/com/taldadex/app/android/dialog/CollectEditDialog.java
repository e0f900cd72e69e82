/*
 * Shows a menu in which every button closes it first; delete, batch and rename then report 0, 1
 * and 2 to the callback given at construction, while cancel only closes.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.taldadex.app.android.R;
import com.taldadex.app.android.interface_.CommCallBack;

/**
 * 收藏夹操作：删除、批量管理、编辑名称，分别以 0、1、2 交给回调
 */
public class CollectEditDialog extends Dialog implements View.OnClickListener {

    CommCallBack callBack;

    public CollectEditDialog(Context context, CommCallBack callBack, int themeResId) {
        super(context, themeResId);
        this.callBack = callBack;
        setContentView(R.layout.dialog_collect_edit);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_batch).setOnClickListener(this);
        findViewById(R.id.tv_editname).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing first means the callback can open another dialog without this one still showing.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_delete) {
            // callBack is used without a null check, so it must be given whenever these buttons
            // can be pressed.
            callBack.onResult(0);
        } else if (id == R.id.tv_batch) {
            callBack.onResult(1);
        } else if (id == R.id.tv_editname) {
            callBack.onResult(2);
        }
    }
}
