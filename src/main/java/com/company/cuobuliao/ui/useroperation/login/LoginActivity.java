/*
 * Logs a user in with a user name and password, then loads the profile for the account type the
 * server returns and opens the matching home or binding screen. fucLogin sends the credentials
 * and, on status "1", stores a UserInfo for type "2" and continues with getPersonInfo, or stores a
 * UserInfo_P for any other type and continues with getPersonInfo_p. Each follow-up request reads
 * its token back from MyApplication, so the setUserInfo or setUserInfo_p call must come first. The
 * profile step saves the full profile through the application's updataLoginParams methods before
 * starting the next screen. The progress dialog opened at login is closed when the login request
 * finishes, not when the profile request does.
 */
package com.company.cuobuliao.ui.useroperation.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.main.MainParentsActivity;
import com.company.cuobuliao.main.MainTeacherActivity;
import com.company.cuobuliao.model.UserInfo;
import com.company.cuobuliao.model.UserInfo_P;
import com.company.cuobuliao.ui.useroperation.forgetpwd.ForgetPwdActivity;
import com.company.cuobuliao.ui.useroperation.register.BandingActivity;
import com.company.cuobuliao.ui.useroperation.register.RegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {


    private EditText edtvPhone;
    private EditText edtvPwd;
    private String uid;
    private TextView tvLogin;
    private ProgressBar progressBar;
    private MyApplication application;
    /**
     * Filled with the login token and type and handed to MyApplication; getPersonInfo then parses
     * a separate UserInfo for the full profile.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Still read after login: getPersonInfo_p's failure branch takes the id from this field, since
     * the parsed local of the same name exists only inside its success branch.
     */
    private UserInfo_P userInfo_p = new UserInfo_P();
    private String strPhone;
    private String strPwd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard pans the window instead of resizing the layout, so the input fields
        // move into view rather than being squeezed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        application = (MyApplication) getApplication();

        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        edtvPhone = findViewById(R.id.edtvPhone);
        edtvPwd = findViewById(R.id.edtvPwd);

        tvLogin = findViewById(R.id.tvLogin);
        tvLogin.setEnabled(true);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on every tap and kept in fields so fucLogin can build its URL from them.
                strPhone = edtvPhone.getText().toString();
                strPwd = edtvPwd.getText().toString();
                // Checks the user name before the password and calls fucLogin only when both are
                // non-empty; input that is only spaces still passes.
                if(strPhone.isEmpty()){
                    Toast.makeText(application, "用户名不能为空，请输入用户名", Toast.LENGTH_SHORT).show();
                } else if(strPwd.isEmpty()){
                    Toast.makeText(application, "密码不能为空，请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    fucLogin();
                }
            }
        });

        findViewById(R.id.tvRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });

    }

    /**
     * 登录----获取用户标识与用户权限
     */
    private void fucLogin() {
        application.openDialog(this);
        // 用户名和密码编码后放入查询串，避免特殊字符截断参数
        String url = "http://www.school.example/api/app.ashx?action=userlogin&username="+Uri.encode(strPhone)+"&pwd="+Uri.encode(strPwd);
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // A null body is ignored without any message, leaving the user on this screen.
                    if (content!=null){
                        JSONObject jsonObject = new JSONObject(content);
                        // Status is read as a string and compared with "1" here, while the profile
                        // requests read it as an int.
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        if (status.equals("1")){
                            String userid = jsonObject.getString("Token");
                            String type = jsonObject.getString("type");
                            // Type "2" takes the UserInfo path; every other value, including "3",
                            // takes the UserInfo_P path.
                            if(type.equals("2")){
                                userInfo.setUserid(userid);
                                userInfo.setType(type);
                                application.setUserInfo(userInfo);
                                getPersonInfo();
                            } else {
                                userInfo_p.setId(userid);
                                userInfo_p.setType(type);
                                application.setUserInfo_p(userInfo_p);
                                getPersonInfo_p();
                            }

                            // Shown as soon as login succeeds, before the profile request has
                            // returned.
                            Toast.makeText(LoginActivity.this, "登录成功获取用户数据", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getPersonInfo(){
        String url = "http://www.school.example/api/app.ashx?action=getuserinfo&token="+application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Any status other than 1 shows the server message and stops, so no screen
                        // is started.
                        if (jsonObject.getInt("status") != 1) {
                            AbToastUtil.showToast(LoginActivity.this, jsonObject.getString("msg"));
                            return;
                        }

                        String data = jsonObject.getString("data");
                        // This local shadows the field; the parsed profile, not the login-time
                        // object, is what updataLoginParams saves.
                        UserInfo userInfo = (UserInfo) AbJsonUtil.fromJson(data, UserInfo.class);


                        application.updataLoginParams(userInfo);
                        // Role "3" with a non-empty name opens the parents' home; role "3" with a
                        // null or empty name opens binding with the user id; any other role opens
                        // the teacher home. For example role "3" with name "" goes to
                        // BandingActivity.
                        if (userInfo.getRoleid().equals("3")){
                            if (userInfo.getName() != null&&!userInfo.getName().isEmpty()){
                                startActivity(new Intent(LoginActivity.this, MainParentsActivity.class));
                            }else{
                                Intent intent = new Intent(LoginActivity.this,BandingActivity.class);
                                intent.putExtra("userid",userInfo.getUserid());
                                startActivity(intent);
                            }
                        }else {
                            startActivity(new Intent(LoginActivity.this,MainTeacherActivity.class));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Log.e("httptest", "请求失败");
            }
        });
    }
    /**
     * 获取学生信息
     */
    private void getPersonInfo_p(){

        // Uses the id stored in MyApplication during login as the token.
        String url = "http://www.school.example/api/app.ashx?action=getstudentinfo&token="+application.getUserInfo_p().getId();
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                        String data = jsonObject.getString("data");
                        UserInfo_P userInfo_p = (UserInfo_P) AbJsonUtil.fromJson(data, UserInfo_P.class);
                            // Copies type and id from the login-time object onto the parsed
                            // profile, so the saved profile keeps the token and type returned by
                            // login.
                            userInfo_p.setType(application.getUserInfo_p().getType());
                            userInfo_p.setId(application.getUserInfo_p().getId());

                        application.updataLoginParams_p(userInfo_p);
                        // Type "3" opens the parents' home and any other type opens the teacher
                        // home; type "2" never reaches this method.
                        if (userInfo_p.getType().equals("3")) {
                            startActivity(new Intent(LoginActivity.this, MainParentsActivity.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainTeacherActivity.class));
                        }
                    } else {
                        String msg = jsonObject.getString("msg");

                        // Opens the binding screen only when the message contains "请先绑定", passing
                        // the login id and a "login" flag; the message is shown as a toast in
                        // every failure case.
                        if (msg.contains("请先绑定")) {
                            Intent intent = new Intent(LoginActivity.this, BandingActivity.class);
                            intent.putExtra("userid", userInfo_p.getId());
                            intent.putExtra("login", "login");
                            startActivity(intent);

                        }
                        AbToastUtil.showToast(LoginActivity.this, msg);
                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            }


            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Log.e("httptest", "请求失败");
            }
        });
    }


}
