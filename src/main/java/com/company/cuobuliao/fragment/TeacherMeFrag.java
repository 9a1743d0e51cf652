/*
 * Shows the teacher's profile tab. On each resume it requests the user's profile and class list,
 * fills five labelled text fields, and lists classes that open a detail screen when tapped. Two
 * header labels swap between the profile panel and the class panel by toggling visibility and
 * underline colours. Pull-to-refresh re-requests only the class list after a one-second delay
 * posted back through the handler. The exit button asks for confirmation, then clears login data
 * and returns to the login screen.
 */
package com.company.cuobuliao.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.alibaba.sdk.android.oss.OSS;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ClassMateAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.model.AliSTS;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.UserInfo;
import com.company.cuobuliao.ui.teacher.me.ClassInfoActivity;
import com.company.cuobuliao.ui.useroperation.login.LoginActivity;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师个人
 */
public class TeacherMeFrag extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View view;
    private ThinFontTextView tvName, tvAge, tvSchool, tvLesson, tvSex;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView listView;
    private ClassMateAdapter adapter;

    /**
     * Set once in onCreateView and read by both requests; onResume runs after onCreateView, so it
     * is set before they use it.
     */
    private MyApplication application;

    //班级数据集合
    private List<GetClassDate> listClass = new ArrayList<GetClassDate>();

    //处理器
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    private OSS oss;
    private AliSTS aliSTS = new AliSTS();
    private String headUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ContextHelper.init((MyApplication) getActivity().getApplication());
        // The cached view means initView, the adapter and the item listener are created only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_teacherme, container, false);
            application = (MyApplication) getActivity().getApplication();
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests start on every resume independently and may finish in either order.
        getPersonInfo();
        getClassInfo();
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.orange));
        swipeRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_bg));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);  // 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);

        tvName = view.findViewById(R.id.tvName);
        tvAge = view.findViewById(R.id.tvAge);
        tvSchool = view.findViewById(R.id.tvSchool);
        tvLesson = view.findViewById(R.id.tvLesson);
        tvSex = view.findViewById(R.id.tvSex);

        view.findViewById(R.id.rllyRight).setOnClickListener(this);
        view.findViewById(R.id.tvInfo).setOnClickListener(this);
        view.findViewById(R.id.tvClassName).setOnClickListener(this);

        listView = view.findViewById(R.id.lvClasslist);
        adapter = new ClassMateAdapter(getActivity(), listClass);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ClassInfoActivity.class);
                // position indexes listClass directly; the ID is passed as a string by
                // concatenating it with "".
                intent.putExtra("classId", "" + listClass.get(position).getID());
                intent.putExtra("className", listClass.get(position).getName());
                startActivity(intent);
            }
        });

        ((ThinFontTextView) view.findViewById(R.id.tvVersionName)).setText("错不了 V" + getVersionName(getContext()));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClassName:
                // The selected header's underline becomes orange2 and the other becomes orange;
                // only one of the two included panels is visible at a time.
                view.findViewById(R.id.vInfo).setBackgroundResource(R.color.orange);
                view.findViewById(R.id.vClass).setBackgroundResource(R.color.orange2);
                view.findViewById(R.id.includeInfo).setVisibility(View.GONE);
                view.findViewById(R.id.includeClass).setVisibility(View.VISIBLE);
                break;
            case R.id.rllyRight:
                confirmExit();
                break;
            case R.id.tvInfo:
                view.findViewById(R.id.vInfo).setBackgroundResource(R.color.orange2);
                view.findViewById(R.id.vClass).setBackgroundResource(R.color.orange);
                view.findViewById(R.id.includeInfo).setVisibility(View.VISIBLE);
                view.findViewById(R.id.includeClass).setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 返回用户信息
     */
    private void getPersonInfo() {
        String url = "http://www.errbook.example/api/app.ashx?action=getuserinfo&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(getActivity()).post(url, new AbStringHttpResponseListener() {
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
                    // status is read and data parsed first, but the text fields are filled only
                    // when status is 1.
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    //单个获取
                    UserInfo userInfo = (UserInfo) AbJsonUtil.fromJson(data, UserInfo.class);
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

    //确定退出
    private void confirmExit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("警告");
        dialog.setMessage("即将退出系统，并清空登陆信息是否确定？");
        // Back or an outside tap dismisses the dialog with no action, the same as the cancel
        // button.
        dialog.setCancelable(true);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Login data is cleared before the login screen opens, and the host activity is
                // finished so it is removed from the back stack.
                application.clearLoginParams();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * 获取班级详情
     */
    private void getClassInfo() {
        String url = "http://www.errbook.example/api/app.ashx?action=getclasslist&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(getActivity()).post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onFinish() {
                // Stops the pull-to-refresh spinner after success or failure; it also runs for
                // requests started by onResume.
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Cleared before parsing, so a JSON error or a status other than 1 leaves the
                    // list empty; the latter also shows a toast.
                    listClass.clear();
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");

                    if (status == 1) {
                        List<GetClassDate> listdata = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                        listClass.addAll(listdata);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "获取班级数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Same delayed pattern as the home tab's refresh, but only the class list is refetched;
        // the profile fields update on the next resume.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        public void run() {
                            getClassInfo();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
