package com.company.cuobuliao.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the view with this id close the screen.
     */
    protected void back(int viewId) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
