/*
 * Shows a menu for a voice package's list: two switches mirror boolean preferences, and a
 * batch-collect entry opens BatchCollectActivity with the voices.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.acitivty.BatchCollectActivity;
import com.taldadex.app.android.ui.view.SwitchButton;

import java.util.List;

/**
 * 语音包详情的更多菜单：本列表的录制外放延迟、录制倒计时开关，批量收藏
 */
public class VoiceDetail_MoreDialog extends Dialog {

    /**
     * context and voices are final because the listeners below use them after the constructor
     * returns.
     */
    public VoiceDetail_MoreDialog(final Context context, int themeResId, final List<VoiceInfo> voices) {
        super(context, themeResId);
        setContentView(R.layout.dialog_voicedetail_more);
        SwitchButton switch_button_delay = findViewById(R.id.switch_button_delay);
        SwitchButton switch_button_countdown = findViewById(R.id.switch_button_countdown);
        // Both switches default to off when the preference was never written.
        switch_button_delay.setChecked(SharePreference.getBoolValue(context, "Voice_PlayoutDelayList", false));
        switch_button_countdown.setChecked(SharePreference.getBoolValue(context, "Voice_CountDownSoundList", false));
        // Listeners are attached after setChecked, so showing the stored state does not write it
        // back.
        switch_button_delay.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharePreference.putValue(context, "Voice_PlayoutDelayList", isChecked);// 录制外放延迟
            }
        });
        switch_button_countdown.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharePreference.putValue(context, "Voice_CountDownSoundList", isChecked);// 录制倒计时
            }
        });
        findViewById(R.id.tv_batchcollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, BatchCollectActivity.class);
                // The voices travel as one JSON string extra named voiceList, so the receiving
                // screen must parse it back into VoiceInfo objects.
                intent.putExtra("voiceList", new Gson().toJson(voices));
                context.startActivity(intent);
            }
        });
    }
}
