/*
 * Shows a teacher's profile and class list on one screen with two tabs, and lets the user log out.
 * onCreate reads the logged-in user from the application object; initView wires the views and
 * starts the profile request, then getClassInfo starts the class-list request. Both requests post
 * the user id and fill views from the reply's data field when status is 1. The adapter shares
 * listClass, so that list is refilled in place and followed by notifyDataSetChanged.
 * Pull-to-refresh sends both requests again, and tapping a class opens ClassInfoActivity with that
 * class's id and name.
 */
package com.company.cuobuliao.ui.teacher.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ClassMateAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.ClassMate;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.UserInfo;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private MyApplication application;
    private UserInfo userInfo;
    private RelativeLayout rllyRight;
    private ListView listView;
    private ClassMateAdapter adapter;
    /**
     * Gets one ClassMate per class name on each successful class reply; the adapter shows
     * listClass, not this list.
     */
    private List<ClassMate> list = new ArrayList<>();
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than replaced;
     * item clicks index into it by position.
     */
    private List<GetClassDate> listClass = new ArrayList<>();
    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    private ThinFontTextView tvName, tvAge, tvSchool, tvLesson, tvSex;
/**
 * Created on the main thread during field setup, so runnables posted to it run on the UI thread;
 * onRefresh relies on that to touch views.
 */
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_me);
        // The logged-in user must already be set, since its user id goes into both request URLs.
        application = (MyApplication) getApplication();
        userInfo = application.getUserInfo();
        // initView must run before getClassInfo because it creates the adapter that the class
        // reply notifies.
        initView();
        getClassInfo();
    }

    private void initView() {
        back(R.id.rllyBack);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(application.getResources().getColor(R.color.orange));//进度条颜色，可以传入四个
        //用户通过下拉动作来刷新
        swipeRefreshLayout.setBackgroundColor(application.getResources().getColor(R.color.gray_bg));//进度条背景色
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);//显示出来的进度条大小
        swipeRefreshLayout.setOnRefreshListener(this);//进度条监听
        swipeRefreshLayout.setDistanceToTriggerSync(100);//手指滑动超过此距离开始刷新
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);//刷新圈出现后停留的位置，即和最上面的距离
        tvName = findViewById(R.id.tvName);
        tvAge = findViewById(R.id.tvAge);
        tvSchool = findViewById(R.id.tvSchool);
        tvLesson = findViewById(R.id.tvLesson);
        tvSex = findViewById(R.id.tvSex);
        // Started only after the five text views are found, since the reply writes into them.
        getPersonInfo();

        findViewById(R.id.rllyRight).setOnClickListener(this);
        findViewById(R.id.tvInfo).setOnClickListener(this);
        findViewById(R.id.tvClassName).setOnClickListener(this);

        listView = findViewById(R.id.lvClasslist);
        adapter = new ClassMateAdapter(this, listClass);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // The id becomes a string by concatenation, e.g. 12 gives "12", so both extras
                // travel as strings.
                bundle.putString("classId", listClass.get(i).getID() + "");
                bundle.putString("className", listClass.get(i).getName());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MeActivity.this, ClassInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The two tabs share an indicator pair: the chosen tab's bar gets orange2 and the other
        // gets orange, and only the matching include is visible; rllyRight asks before logging
        // out.
        switch (view.getId()) {
            case R.id.rllyRight:
                confirmExit();
                break;
            case R.id.tvInfo:
                findViewById(R.id.vInfo).setBackgroundResource(R.color.orange2);
                findViewById(R.id.vClass).setBackgroundResource(R.color.orange);
                findViewById(R.id.includeInfo).setVisibility(View.VISIBLE);
                findViewById(R.id.includeClass).setVisibility(View.GONE);
                break;
            case R.id.tvClassName:

                findViewById(R.id.vInfo).setBackgroundResource(R.color.orange);
                findViewById(R.id.vClass).setBackgroundResource(R.color.orange2);
                findViewById(R.id.includeInfo).setVisibility(View.GONE);
                findViewById(R.id.includeClass).setVisibility(View.VISIBLE);
                break;
        }
    }

    //    退出对话框
    private void confirmExit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("警告");
        dialog.setMessage("即将退出系统，并清空登陆信息是否确定？");
        dialog.setCancelable(true);
        // Nothing to do on cancel; the dialog closes itself.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button logs out: login data is cleared first, then result code
                // 123456 goes back to the caller before this screen closes.
                application.clearLoginParams();
                setResult(123456);
                finish();
            }
        });
        dialog.show();
    }

    //获取班级数据
    private void getClassInfo() {
        // listClass is only cleared once a reply arrives, so the old classes stay shown while the
        // request is pending and after a network failure.
        list.clear();
        String url = "http://www.homework-api.example/api/app.ashx?action=getclasslist&userid=" + userInfo.getUserid();
        AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(this);
        abHttpUtil.post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                Log.e("httptest", "请求失败");
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    listClass.clear();
                    JSONObject jsonObject = new JSONObject(s);
                    // If either key is missing, getInt or getString throws JSONException, which
                    // the catch below only prints, with no message to the user.
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        // The TypeToken keeps the generic element type so data decodes to a list
                        // of GetClassDate.
                        List<GetClassDate> listdata = AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                        listClass.addAll(listdata);
                        //这里要将listClass的班级数据绑定给list
                        for (GetClassDate getclass : listClass) {
                            list.add(new ClassMate(getclass.getName()));
                        }
                        // Needed after listClass changes in place, otherwise the ListView keeps
                        // its old rows.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplication(), "获取班级数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取个人信息
    private void getPersonInfo() {
        String url = "http://www.homework-api.example/api/app.ashx?action=getuserinfo&userid=" + userInfo.getUserid();
        AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(this);
        abHttpUtil.post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                Log.e("httptest", "请求失败");
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    // Parsed before the status check and into a local that hides the userInfo
                    // field, so the user held by the application is left unchanged.
                    UserInfo userInfo = AbJsonUtil.fromJson(data, UserInfo.class);
                    if (status == 1) {
                        tvAge.setText("年龄：" + userInfo.getAge());
                        tvSchool.setText("学校：" + userInfo.getSchool());
                        tvSex.setText("性别：" + userInfo.getSex());
                        tvLesson.setText("课程：" + userInfo.getSubject());
                        tvName.setText("姓名：" + userInfo.getName());
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The one-second sleep runs on a worker thread so the UI thread stays free; the rest is
        // then handed to handler so the requests and the spinner call run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            list.clear();
                            getClassInfo();
                            getPersonInfo();
                            // The spinner stops as soon as the requests are sent, not when their
                            // replies arrive.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
