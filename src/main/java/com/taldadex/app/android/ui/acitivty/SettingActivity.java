/*
 * Settings screen that shows the on-disk size of the downloaded voice directory, lets the user
 * clear it, and offers logout when LoginManager reports a login. Both actions go through a
 * CommDialog confirmation whose last listener does the work. Clearing recomputes the size label
 * from disk afterwards, and logout hides its own button. Clicks from all three rows arrive in
 * onClick, which passes them to BaseActivity first.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.constant.Constants;
import com.taldadex.app.android.dialog.CommDialog;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.util.FileUtil;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;

public class SettingActivity extends BaseActivity
{
    LinearLayout ll_clear, ll_aboutus;
    TextView tv_logout, tv_size;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setStatusColor();
        initView();
    }

    private void initView()
    {
        setTitle("设置");
        setLeftImgClickListener();
        ll_clear = findViewById(R.id.ll_clear);
        ll_aboutus = findViewById(R.id.ll_aboutus);
        tv_size = findViewById(R.id.tv_size);
        tv_logout = findViewById(R.id.tv_logout);
        ll_clear.setOnClickListener(this);
        ll_aboutus.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        // The label is filled once here and is only recomputed after a successful clear.
        tv_size.setText(FileUtil.getAutoFileOrFilesSize(Constants.DOWNLOAD_VIOCE_PATH));
        // Logout visibility is decided only when the screen is built; logging out through the
        // dialog then hides the button directly.
        if(LoginManager.isLogin()) {
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId()) {
            case R.id.tv_logout:
                CommDialog.showCommDialog(mContext, null, "确定", "取消", "确定要退出登录吗？",
                        null, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                LoginManager.loginOut();
                                CommToast.showToast(mContext,"已退出登录");
                                tv_logout.setVisibility(View.GONE);
                            }
                        });
                break;
            case R.id.ll_clear:
                // The decision uses the text already on screen, not a fresh size. When it reads
                // exactly "0B", a toast reports that there is nothing to clear and no dialog
                // opens; otherwise the size text is put into the confirmation message.
                String size = tv_size.getText().toString();
                if ("0B".equals(size)) {
                    CommToast.showToast(mContext, "本地语音包已清空");
                } else {
                    CommDialog.showCommDialog(mContext, null, "立即清除", "取消", "已下载的" + size + "语音包，确定全部清除？", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            clearVoice();
                        }
                    });
                }
                break;
            case R.id.ll_aboutus:

                break;
            default:
                break;
        }
    }

    private void clearVoice() {
        // Clearing happens in two stages. The voice directory is deleted first, and only if that
        // returns true are the download records cleared and all OkDownload tasks removed with true
        // passed. The final toast follows the result of deleteAll; the return of removeAll is not
        // checked, and a failed directory delete leaves the records untouched.
        boolean success = FileUtil.deleteDirectory(Constants.DOWNLOAD_VIOCE_PATH);
        if (success) {
            success = DownloadManager.getInstance().deleteAll();
            OkDownload.getInstance().removeAll(true);
        }
        if (success) {
            CommToast.showToast(mContext, "清空成功");
            tv_size.setText(FileUtil.getAutoFileOrFilesSize(Constants.DOWNLOAD_VIOCE_PATH));
        } else {
            CommToast.showToast(mContext, "清空失败，请重试");
        }
    }
}
