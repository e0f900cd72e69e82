/*
 * Minimal activity that sets its layout, calls BaseActivity's setStatusColor, sets a fixed title,
 * wires setLeftImgClickListener, then calls getData.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taldadex.app.android.R;

public class A_ModelActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_model);
        setStatusColor();
        initView();
        getData();
    }

    private void initView() {
        setTitle("模板");
        setLeftImgClickListener();
    }


    private void getData() {

    }

}
