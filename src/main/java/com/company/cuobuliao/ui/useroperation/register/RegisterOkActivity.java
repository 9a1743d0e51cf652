/*
 * Confirmation screen shown after a teacher registers; its one button finishes it, and because
 * RegisterActivity has already finished, this returns to whatever screen lies below.
 */
package com.company.cuobuliao.ui.useroperation.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseActivity;

/**
 * 注册成功
 * 老师*/

public class RegisterOkActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerok);
        initView();
    }

    private void initView() {
        // The button only closes this screen and starts no other activity.
        findViewById(R.id.tvFinish).setOnClickListener(new View.OnClickListener() {// 返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
