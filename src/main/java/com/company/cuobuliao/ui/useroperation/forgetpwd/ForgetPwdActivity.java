/*
 * Lets the user reset a forgotten password with their phone number. One button asks the server to
 * text a verification code. Submit posts the phone, code and new password, and it closes the
 * screen when the server reports status "1". The input fields are read into the str* fields at
 * click time, so each request uses what was typed when its button was pressed.
 */
package com.company.cuobuliao.ui.useroperation.forgetpwd;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码*/

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private EditText edtvPhone, edtvPwd, edtvCode;
    /**
     * strPhone is shared: both getChecked and doPost read it after onClick has filled it in.
     */
    private String strPhone, strPwd, strCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        initView();
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);

        edtvPhone = findViewById(R.id.edtvPhone);// 手机号
        edtvPwd = findViewById(R.id.edtvPwd);// 新密码
        edtvCode = findViewById(R.id.edtvCode);// 验证码
        findViewById(R.id.tvGetCode).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
        findViewById(R.id.tvFinish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFinish:
                finish();// 返回登陆界面
                break;
            case R.id.tvSubmit:
                // All three inputs are read before any check is made, and they are sent as typed,
                // without trimming.
                strPwd = edtvPwd.getText().toString();// 新密码
                strCode = edtvCode.getText().toString();// 验证码
                strPhone = edtvPhone.getText().toString();// 手机号
                // The checks run in order, phone then password then code, and only the first empty
                // field gets a toast.
                if (strPhone.isEmpty()) {
                    Toast.makeText(this, "手机号空", Toast.LENGTH_SHORT).show();
                } else if (strPwd.isEmpty()) {
                    Toast.makeText(this, "密码空", Toast.LENGTH_SHORT).show();
                } else if (strCode.isEmpty()) {
                    Toast.makeText(this, "验证码空", Toast.LENGTH_SHORT).show();
                } else {
                    doPost();
                }
                break;
            // Asking for a code needs only the phone number.
            case R.id.tvGetCode:
                strPhone = edtvPhone.getText().toString();
                if (strPhone.isEmpty()) {
                    Toast.makeText(this, "手机号空", Toast.LENGTH_SHORT).show();
                } else {
                    getChecked();
                }
                break;
        }
    }

    /* 获取验证码 type=2 找回密码*/
    private void getChecked() {
        // The phone is URI-encoded into the query, and type=2 picks the password-recovery kind of
        // code.
        String url = "http://www.school-api.example/api/app.ashx?telephone=" + Uri.encode(strPhone) + "&action=getsmscode&type=2";
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            // A failed request shows nothing to the user.
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The server's msg is shown whatever the status, so a refusal also reaches the
                    // user.
                    String msg = jsonObject.getString("msg");// 提示消息

                    Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();// 提示
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* 重置密码*/
    private void doPost() {
        // Unlike the code request, this call sends its fields as POST parameters.
        String url = "http://www.school-api.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "forgetpwd");
        params.put("telephone", strPhone);
        params.put("code", strCode);
        params.put("pwd", strPwd);
        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                // The progress bar is visible from the start of the request until onFinish, and it
                // shows no success or failure.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // status is read as a string and compared with "1". Any other value keeps the
                    // screen open so the user can correct the input.
                    String status = jsonObject.getString("status");// 1 修改成功
                    String msg = jsonObject.getString("msg");// 提示消息

                    AbToastUtil.showToast(ForgetPwdActivity.this, msg);// 提示
                    if (status.equals("1")) {
                        finish();// 返回登陆界面
                    }
                } catch (JSONException e) {
                    // If the body cannot be parsed, no toast appears and the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
