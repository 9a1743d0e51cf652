/*
 * Registration screen that collects a phone number, password and SMS code, with two checkboxes
 * used as a role picker that sets roleid ("2" teacher, "3" parent). Get-code sends a GET with the
 * phone number to request an SMS. Register posts all four values and, on status "1", sends
 * teachers to RegisterOkActivity and parents on to BandingActivity with the returned token,
 * finishing itself in both cases. A rejected registration shows the server's msg, while network
 * failures and JSON errors give the user nothing beyond a log entry.
 */
package com.company.cuobuliao.ui.useroperation.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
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
 * 注册*/

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private EditText edtvPhone, edtvPwd, edtvCode;
    /**
     * roleid starts at "2" to match the teacher box checked in initView; the other strings are
     * read again from the fields on each click.
     */
    private String roleid="2", strPhone, strPwd, strCode;
    /**
     * Only one box should be checked at a time, and onClick keeps this by hand.
     */
    private CheckBox chbTeacher, chbParents;// 老师 家长

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);

        edtvPhone = findViewById(R.id.edtvPhone);// 手机号
        edtvPwd = findViewById(R.id.edtvPwd);// 密码
        edtvCode = findViewById(R.id.edtvCode);// 验证码
        findViewById(R.id.tvGetCode).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvFinish).setOnClickListener(this);

        chbTeacher = findViewById(R.id.chbTeacher);
        chbParents = findViewById(R.id.chbParents);
        chbTeacher.setOnClickListener(this);
        chbParents.setOnClickListener(this);
        // setChecked does not call the click listener, so roleid keeps its default "2" instead of
        // being set here.
        chbTeacher.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFinish:
                finish();// 返回登陆界面
                break;
            case R.id.tvRegister:
                strPwd = edtvPwd.getText().toString();// 密码
                strCode = edtvCode.getText().toString();// 验证码
                strPhone = edtvPhone.getText().toString();// 手机号
                // Checks run in the order phone, password, code, and only the first empty field is
                // reported.
                if (strPhone.isEmpty()) {
                    Toast.makeText(this, "手机号空", Toast.LENGTH_SHORT).show();
                } else if (strPwd.isEmpty()) {
                    Toast.makeText(this, "密码空", Toast.LENGTH_SHORT).show();
                } else if (strCode.isEmpty()) {
                    Toast.makeText(this,"验证码空", Toast.LENGTH_SHORT).show();
                } else {
                    doPost();
                }
                break;
            case R.id.chbTeacher:// 老师
                // A CheckBox toggles on click, so clicking the box that is already checked clears
                // it while roleid is still set; roleid always follows the last box clicked.
                chbParents.setChecked(false);
                roleid = "2";
                break;
            case R.id.chbParents:// 家长
                chbTeacher.setChecked(false);
                roleid = "3";
                break;
            case R.id.tvGetCode:
                strPhone = edtvPhone.getText().toString();
                if (strPhone.isEmpty()){
                    Toast.makeText(this, "手机号空", Toast.LENGTH_SHORT).show();
                }else {
                    getChecked();
                }
                break;
        }
    }

    /* 获取验证码*/
    private void getChecked() {
        // Uri.encode escapes the phone number, so characters such as + or & cannot break the query
        // string.
        String url = "http://www.school-api.example/api/app.ashx?telephone=" + Uri.encode(strPhone) + "&action=getsmscode&type=1";
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The status value is read but not used; if the key is missing, the exception
                    // skips the toast.
                    jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");// 提示消息

                    // The message is shown whether or not the SMS request succeeded.
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();// 提示
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* 注册*/
    private void doPost() {
        String url = "http://www.school-api.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "register");
        params.put("roleid", roleid);
        params.put("telephone", strPhone);
        params.put("pwd", strPwd);
        params.put("code", strCode);
        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                // This screen shows its own progress bar instead of the application dialog used by
                // the binding screens.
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
                    String status = jsonObject.getString("status");// 1 注册成功
                    // optString returns "" when the key is absent, so a success reply without
                    // Token would pass an empty userid on.
                    String Token = jsonObject.optString("Token");// 用户Token，失败时可无

                    if (status.equals("1")){// 注册成功
                        // roleid is read when the response arrives, so toggling a checkbox while
                        // the request is pending changes the destination.
                        if (roleid.equals("2")){// 老师
                            startActivity(new Intent(RegisterActivity.this, RegisterOkActivity.class));
                            finish();
                        }else {// 家长
                            Intent intent = new Intent(RegisterActivity.this, BandingActivity.class);// 去绑定
                            // The token is stored as "userid", and BandingActivity sends it back
                            // to the server as "token".
                            intent.putExtra("userid", Token);// 用户id
                            intent.putExtra("strCode", strCode);// 验证码

                            // No "login" extra is added, so after binding on this path
                            // Banding2Activity finishes instead of loading the parent profile.
                            startActivity(intent);
                            finish();
                        }
                    }else {// 注册失败
                        // msg is only read on failure, so a success reply does not need it.
                        String msg = jsonObject.getString("msg");// 提示消息
                        AbToastUtil.showToast(RegisterActivity.this, msg);// 提示
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
