/*
 * First step of parent binding: the user enters a class code, which is posted with the user's
 * token for the server to check. When the status is "1", the activity forwards userid, the code
 * and the login flag to Banding2Activity and finishes itself, so going back from the second step
 * does not land here. Any other status shows the server's message and leaves the form open so the
 * user can try again.
 */
package com.company.cuobuliao.ui.useroperation.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定 班级 entry*/

public class BandingActivity extends BaseActivity implements View.OnClickListener{

    private EditText editText;
    private MyApplication application;
    /**
     * userid and login arrive as intent extras and are only passed on; strCode holds the code
     * typed at the last submit.
     */
    private String userid, strCode, login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banding2);

        application = (MyApplication) getApplication();

        login = getIntent().getStringExtra("login");
        userid = getIntent().getStringExtra("userid");
        initView();
    }

    /* 初始化*/
    private void initView() {
        back(R.id.tvBack);// 返回键

        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);

        editText = findViewById(R.id.edtvCode);// 班级码
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvSubmit:
                strCode = editText.getText().toString();// 班级码
                // Only an empty code is rejected; the text is not trimmed.
                if (strCode.isEmpty()) {
                    AbToastUtil.showToast(this, "请输入班级码");
                }else {
                    fucClassCode();// 班级码判断
                }
                break;
        }
    }

    private void fucClassCode() {
        // Closed in onFinish, so the dialog goes away whatever the outcome.
        application.openDialog(this);// 加载dialog

        String url = "http://www.school-api.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "getcode");
        params.put("token", userid);
        params.put("code", strCode);
        AbHttpUtil.getInstance(BandingActivity.this).post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();// 关闭dialog
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A null body ends with no feedback, and malformed JSON or missing keys are only
                // logged.
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");// 班级码提示

                        if (status.equals("1")) {// 班级码正确
                            // The server's msg is shown on success as well as failure.
                            AbToastUtil.showToast(BandingActivity.this, msg);
                            Intent intent = new Intent(BandingActivity.this, Banding2Activity.class);
                            intent.putExtra("userid", userid);// 用户id
                            intent.putExtra("strCode", strCode);// 班级码
                            // login may be null here; Banding2Activity treats null like empty.
                            intent.putExtra("login", login);// 登陆判断

                            startActivity(intent);
                            finish();
                        }else {// 错误
                            AbToastUtil.showToast(BandingActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


}
