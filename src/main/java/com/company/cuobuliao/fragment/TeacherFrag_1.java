/*
 * Shows the teacher's home list for one chosen day. Each resume works out the date, which is the
 * one returned by the date picker or else today's, shows it, clears the list and requests that
 * day's scan counts. The parsed entries are marked open and appended to the list handed to the
 * adapter. Pull-to-refresh waits one second on a worker thread, then posts the same
 * clear-and-fetch back through the handler. The adapter calls back into fucOpen to toggle an entry
 * and into startActivity(String, String) to open a detail screen. strChooseTime is the single date
 * read by the request, the header and the detail screen.
 */
package com.company.cuobuliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.HomeTeacherAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.main.MainTeacherActivity;
import com.company.cuobuliao.model.GetCountData;
import com.company.cuobuliao.ui.teacher.home.HomeListDetailActivity;
import com.company.cuobuliao.ui.teacher.home.ScoreQueryTActivity;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class TeacherFrag_1 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View view;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private HomeTeacherAdapter adapter;

    private List<GetCountData> list = new ArrayList<GetCountData>();

    //处理器
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Empty until the first setTime; after that it is either today in yyyy-MM-dd form or the
     * string returned by the date picker.
     */
    private String strChooseTime = "";
    /**
     * Set when the picker returns a non-empty date; setTime clears it again after using it.
     */
    private boolean isTime = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ContextHelper.init((MyApplication) getActivity().getApplication());
        // The inflated view is cached, so initView and its listener setup run only once even when
        // onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home1, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches. Returning from the picker also lands here after
        // onActivityResult, so the new date is already stored.
        setTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 111 is the request code passed when opening ChooseTimeActivity in onClick; an empty
            // "time" keeps the previous date.
            case 111:  //选择日期返回
                if (data != null) {
                    String strTime = data.getStringExtra("time");
                    if (!strTime.isEmpty()) {
                        strChooseTime = strTime;
                        isTime = true;
                    }
                }
                break;
        }
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.orange));
        swipeRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_bg));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);  // 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);


        listView = view.findViewById(R.id.listView);
        // Passes this fragment so adapter rows can call fucOpen and startActivity(String, String);
        // list is the object later cleared and refilled before notifyDataSetChanged.
        adapter = new HomeTeacherAdapter(getActivity(), list, this);
        listView.setAdapter(adapter);


        view.findViewById(R.id.rllyShare).setOnClickListener(this);
        view.findViewById(R.id.rllyBack).setOnClickListener(this);
        view.findViewById(R.id.lilyTime).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyBack:
                startActivity(new Intent(getActivity(), ScoreQueryTActivity.class));
                break;
            case R.id.lilyTime:
                startActivityForResult(new Intent(getActivity(), ChooseTimeActivity.class), 111);
                break;
            case R.id.rllyShare:
                ((MainTeacherActivity) getActivity()).onTabClicked(view.findViewById(R.id.rllyShare));
                break;
        }
    }


    @Override
    public void onRefresh() {
        // The one-second wait runs on a new thread so the UI thread is not blocked. The clear and
        // fetch are posted back through handler so list and adapter are changed on the handler's
        // thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        public void run() {
                            list.clear();
                            fucGetData();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 获取数据
     */
    private void fucGetData() {
        // The query carries the current user's id and strChooseTime; before the first setTime the
        // date parameter is empty.
        String url = "http://www.errbook.example/api/app.ashx?action=getindexscaninfolist&token=" + ContextHelper.getMyApplication().getUserInfo().getUserid() + "&qtime=" + strChooseTime;
        AbHttpUtil.getInstance(getActivity()).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A status other than 1 only shows the server message. Parsing still
                    // continues, and if "data" is missing the JSONException is caught and the list
                    // stays as it was cleared.
                    if (jsonObject.getInt("status") != 1) {
                        AbToastUtil.showToast(view.getContext(), jsonObject.getString("msg"));
                    }
                    String data = jsonObject.getString("data");
                    List<GetCountData> listdata = (List<GetCountData>) AbJsonUtil.fromJson(data, new TypeToken<List<GetCountData>>() {
                    });
                    // A null or empty result shows the rllyNoInfo panel instead of leaving an
                    // empty list.
                    if (listdata != null && listdata.size() > 0) {
                        view.findViewById(R.id.rllyNoInfo).setVisibility(View.GONE);
                        for (GetCountData data1 : listdata) {
                            // New entries start expanded; fucOpen flips the flag per row.
                            data1.setOpen(true);
                        }
                        // Appends rather than replaces, so callers clear list first; setTime and
                        // onRefresh both do.
                        list.addAll(listdata);
                    } else {
                        view.findViewById(R.id.rllyNoInfo).setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, stopping the refresh spinner and closing the
                // dialog opened in setTime.
                swipeRefreshLayout.setRefreshing(false);
                ContextHelper.getMyApplication().closeDialog();
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void fucOpen(int id) {
        // id is a list position; a position outside list throws IndexOutOfBoundsException.
        list.get(id).setOpen(!list.get(id).isOpen());
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置时间
     */
    private void setTime() {
        // A stored date is reused, so today's date is computed only on the first resume; later
        // resumes keep whatever day was last stored.
        if (isTime || !strChooseTime.isEmpty()) {
            ThinFontTextView tvTime = view.findViewById(R.id.tvTime);
            tvTime.setText(strChooseTime);
        } else {
            //设置时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            // Formatted with the device's default locale and time zone.
            String time = df.format(System.currentTimeMillis());
            ((ThinFontTextView) view.findViewById(R.id.tvTime)).setText(time);
            strChooseTime = time;
        }
        isTime = false;
        //刷新数据
        ContextHelper.getMyApplication().openDialog(getActivity());
        list.clear();
        fucGetData();
    }


    /**
     * 跳转到教师首页详情列表
     */
    public void startActivity(String classid, String benid) {
        Intent intent = new Intent(getActivity(), HomeListDetailActivity.class);
        intent.putExtra("classId", classid);
        intent.putExtra("benId", benid);
        // The detail screen gets the same date as the list it was opened from.
        intent.putExtra("time",strChooseTime);
        startActivity(intent);

    }

}
