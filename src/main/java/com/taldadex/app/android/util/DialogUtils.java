/*
 * Builds two dialogs from the shared dialog_comm layout, filling its title, content and buttons
 * with fixed texts. Neither dialog dismisses itself, so the click listeners passed in decide what
 * each button does.
 */
package com.taldadex.app.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.taldadex.app.android.R;

public class DialogUtils {

    /**
     * 悬浮窗权限提示：左边查看使用攻略，右边去开启权限
     */
    public static Dialog createDoubleButtonDialog(Activity activity, View.OnClickListener cancel, View.OnClickListener ensure) {
        Dialog dialog = new Dialog(activity, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_comm);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("开启悬浮球");
        ((TextView) dialog.findViewById(R.id.tv_content)).setText("悬浮球需要悬浮窗权限，开启后可在其他应用中播放语音");
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_ensure = dialog.findViewById(R.id.tv_ensure);
        tv_cancel.setText("使用攻略");
        tv_ensure.setText("去开启");
        // The left button takes the cancel listener and the right button the ensure listener; each
        // listener has to dismiss the dialog if that is wanted.
        tv_cancel.setOnClickListener(cancel);
        tv_ensure.setOnClickListener(ensure);
        return dialog;
    }

    /**
     * 强制更新：只有一个按钮，不能取消
     */
    public static Dialog createVersionDialog(Activity activity, String content, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_comm);
        // Back presses and outside touches cannot close it, and the cancel button is hidden, so
        // the update button's listener is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("版本更新");
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        dialog.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        TextView tv_ensure = dialog.findViewById(R.id.tv_ensure);
        tv_ensure.setText("立即更新");
        tv_ensure.setOnClickListener(listener);
        return dialog;
    }
}
