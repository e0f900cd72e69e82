/*
 * Asks for one line of text. Confirm trims the input, rejects empty text with a toast, and passes
 * the rest to onInput, which by default hands it to the callback. Subclasses override onInput to
 * act on the text instead.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.util.AnimUtil;

/**
 * 输入框：确定时把输入的文字交给回调，对话框保持打开，直到 dismissWithAnim
 */
public class CommInput_Dialog extends Dialog {

    protected Context mContext;
    /**
     * Stays null until setIntputCallBack is called; until then onInput does nothing with the text.
     */
    protected CommCallBack callBack;
    EditText et_input;
    View rootView;

    public CommInput_Dialog(Context context, String title, String hint, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_input);
        rootView = findViewById(R.id.ll_root);
        et_input = findViewById(R.id.et_input);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        et_input.setHint(hint);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim();
            }
        });
        findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only spaces trims to empty and is refused like no input.
                String text = et_input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    CommToast.showToast(mContext, "请输入内容");
                    return;
                }
                onInput(text);
            }
        });
    }

    public void setIntputCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Override point: the text reaching here is trimmed and never empty.
     */
    protected void onInput(String text) {
        if (callBack != null) {
            callBack.onResult(text);
        }
    }

    public void dismissWithAnim() {
        // Fades rootView out first and dismisses only when the animation reports it is done;
        // cancel goes through here too.
        AnimUtil.fadeOut(rootView, new CommCallBack() {
            @Override
            public void onResult(Object obj) {
                dismiss();
            }
        });
    }
}
