/*
 * Shows the confirmation screen after a wrong question is sent; both the back control and the
 * finish button simply close it.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseActivity;

/**
 * 错题发送成功*/

public class SendSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendsuccess);
        initView();
    }

    private void initView() {
        back(R.id.rllyBack);
        // finish returns the user to the screen underneath.
        findViewById(R.id.tvFinish).setOnClickListener(new View.OnClickListener() {// 返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
