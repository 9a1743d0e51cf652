/*
 * Shows one picture full-screen: onCreate reads the "pic" string extra from the launching Intent
 * into strPic, then initView wires the back control and passes that string to DIOU.imageLoader,
 * which displays it in the zoomable ivPic view using DIOU.registerImageOption.
 */
package com.company.cuobuliao.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;

public class ImageActivity extends BaseActivity {

    private MyApplication application;
    private String strPic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        application= (MyApplication) getApplication();
        strPic=getIntent().getStringExtra("pic");
        initView();
    }

    private void initView() {
        back(R.id.rllyBack);
        findViewById(R.id.ivPic).setVisibility(View.VISIBLE);
        // ivPic is cast to ZoomImageView, so the layout must declare it as a ZoomImageView or this
        // cast throws ClassCastException.
        DIOU.imageLoader.displayImage(strPic, (ZoomImageView) findViewById(R.id.ivPic),
        		DIOU.registerImageOption);
    }
}
