/*
 * Second step of binding a parent account to a student: the user types a student number and name,
 * which are posted together with the class code and the token passed in from BandingActivity. A
 * loading dialog from the application is shown while the request runs. When the server replies
 * with status "1", the activity either just finishes, or, if a non-empty "login" extra was
 * supplied, sends a second request that refreshes the stored parent profile and then opens
 * MainParentsActivity. The fields hold the intent extras and the last submitted form text so the
 * async callbacks can still read them after onClick returns.
 */
package com.company.cuobuliao.ui.useroperation.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.main.MainParentsActivity;
import com.company.cuobuliao.model.UserInfo_P;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定家长
 * 根据班级码填写
 */

public class Banding2Activity extends BaseActivity implements View.OnClickListener{

    /**
     * userid is sent under the "token" key in both requests; strName and strNumber are read from
     * the fields at submit time.
     */
    private String userid, strName, strNumber;
    private EditText edtvName, edtvNumber;
    /**
     * login only works as a flag: any non-null, non-empty value makes a successful bind go on to
     * load the profile instead of just closing.
     */
    private String strCode, login;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banding3);
        // The cast gives access to the dialog helpers and the stored parent profile kept on the
        // custom application class.
        application = (MyApplication) getApplication();
        userid = getIntent().getStringExtra("userid");// 用户id
        strCode = getIntent().getStringExtra("strCode");// 班级码
        login = getIntent().getStringExtra("login");// 登陆判断

        initView();
    }

    private void initView() {
        findViewById(R.id.rllyBack).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);

        edtvNumber = findViewById(R.id.edtvNumber);// 学号
        edtvName = findViewById(R.id.edtvName);// 姓名
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyBack:
                finish();
                break;
            case R.id.tvSubmit:
                strName = edtvName.getText().toString();
                strNumber = edtvNumber.getText().toString();
                // The number is checked before the name, so with both empty only the number prompt
                // appears; text of only spaces passes both checks.
                if (strNumber.isEmpty()) {
                    AbToastUtil.showToast(this, "请输入学生学号");
                }else if (strName.isEmpty()) {
                    AbToastUtil.showToast(this, "请输入学生姓名");
                }else {
                    fucBangding();
                }
                break;
        }
    }

    private void fucBangding() {
        // Closed in onFinish, so the dialog is dismissed after success and failure alike.
        application.openDialog(this);// 加载dialog

        String url = "http://www.school-api.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "setstudentinmanager");// 接口名
        params.put("number", strNumber);// 学号
        params.put("name", strName);// 学生姓名
        params.put("code", strCode);// 班级码
        params.put("token", userid);

        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {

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
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Status is read as a string and compared with "1"; a missing "status" or
                        // "msg" key throws JSONException, which is only logged, so no toast
                        // appears and the screen stays open.
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");// 提示

                        if (status.equals("1")){
                            AbToastUtil.showToast(Banding2Activity.this, "绑定成功");
                            // A null login is treated the same as an empty one, so this screen
                            // simply closes.
                            if (login != null && !login.isEmpty()){
                                getPersonInfo_p();
                            } else {
                                finish();
                            }
                        }else {
                            AbToastUtil.showToast(Banding2Activity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取学生信息，与登录时一样保存后进入家长首页
     */
    private void getPersonInfo_p() {
        // Here the token goes in the query string and no body parameters are sent.
        String url = "http://www.school.example/api/app.ashx?action=getstudentinfo&token=" + userid;
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and failure alike, so the parent home page opens
                // even when this request fails or returns a status other than 1, leaving the
                // stored profile unchanged.
                startActivity(new Intent(Banding2Activity.this, MainParentsActivity.class));
                finish();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Unlike the bind response, status is read here as an int and compared with 1.
                    if (jsonObject.getInt("status") == 1) {
                        UserInfo_P userInfo_p = (UserInfo_P) AbJsonUtil.fromJson(jsonObject.getString("data"), UserInfo_P.class);
                        // The parsed profile replaces the stored one, so type and id are carried
                        // over from the current profile; application.getUserInfo_p() is
                        // dereferenced, so a profile must already be stored whenever login is set.
                        userInfo_p.setType(application.getUserInfo_p().getType());
                        userInfo_p.setId(application.getUserInfo_p().getId());
                        // Persists the merged profile before onFinish starts the home page.
                        application.updataLoginParams_p(userInfo_p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
