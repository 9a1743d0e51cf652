/*
 * Parent-side score history: the user picks a subject and a start and end date, then lists the
 * records the server returns for that range. onCreate sets both dates to today and loads the
 * subjects; the first subject becomes the default and triggers a first query. Dates come back from
 * ChooseTimeActivity under request codes 111 and 222, and the subject comes from a bottom picker
 * dialog. subjectid, strStartTime and strEddTime hold the current choices, and fucGetScoreQuery
 * reads them whenever the search button is pressed. Each request opens the application's progress
 * dialog, and its onFinish closes it.
 */
package com.company.cuobuliao.ui.parents.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ScoreQueryPAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.Gradeclass;
import com.company.cuobuliao.model.Score;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能:积分查询（家长）
 */
public class ScoreQueryPActivity extends BaseActivity implements
        View.OnClickListener {
    private MyApplication application;
    private ListView listView;
    private List<Score> listScore = new ArrayList<Score>();
    private ScoreQueryPAdapter adapter;
    private View headerView;
    /**
     * Empty until the subject list loads, and it stays empty if the server returns no subjects.
     */
    private String subjectid = "";
    private List<Gradeclass> listSubject = new ArrayList<Gradeclass>();
    private PickerScrollView pickerscrlllview;
    /**
     * Picker entries, rebuilt from listSubject each time the subject picker opens.
     */
    private List<Pickers> list = new ArrayList<Pickers>();
    /**
     * chooseStr and chooseId hold the pending choice inside the dialog; they are copied to
     * subjectid and the label only on confirm.
     */
    private String chooseStr;
    private String chooseId;
    private int sortCode = 1;
    private int sortNum = -1;
    private String strStartTime;
    /**
     * End date string as shown on tvEddTime and sent as enddate.
     */
    private String strEddTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorequery_p);
        application = (MyApplication) getApplication();
        initView();
        fucGetSubjectList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code decides which date the returned "time" extra replaces: 111 for the
        // start, 222 for the end.
        switch (requestCode) {
            case 111:
                // Without result data the date shown and sent stays unchanged.
                if (data != null) {
                    String strTime = data.getStringExtra("time");
                    // An empty string also keeps the previous date.
                    if (!strTime.isEmpty()) {
                        ThinFontTextView thinFontTextView = findViewById(R.id.tvStartTime);
                        thinFontTextView.setText(strTime);
                        // The stored string is sent in the query exactly as the chooser returned
                        // it.
                        strStartTime = strTime;
                    }
                }
                break;
            case 222:
                if (data != null) {
                    String strTime = data.getStringExtra("time");
                    if (!strTime.isEmpty()) {
                        ThinFontTextView thinFontTextView = findViewById(R.id.tvEddTime);
                        thinFontTextView.setText(strTime);
                        strEddTime = strTime;
                    }
                }
                break;
        }
    }

    private void initView() {
        back(R.id.rllyBack);
        findViewById(R.id.rllySubject).setOnClickListener(this);
        findViewById(R.id.rllyStartTime).setOnClickListener(this);
        findViewById(R.id.rllyEddTime).setOnClickListener(this);
        findViewById(R.id.lilySearch).setOnClickListener(this);
        listView = findViewById(R.id.listView);
        adapter = new ScoreQueryPAdapter(this, listScore);
        listView.setAdapter(adapter);

        // Four-digit year, then two-digit month and day, separated by hyphens.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String time = df.format(System.currentTimeMillis());
        // 令开始跟结束时间初始化为当天
        ((ThinFontTextView) findViewById(R.id.tvStartTime)).setText(time);
        ((ThinFontTextView) findViewById(R.id.tvEddTime)).setText(time);
        // The query fields start equal to the labels, so the first automatic query covers today
        // only.
        strStartTime = time;
        strEddTime = time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyStartTime:
                // Both rows launch the same chooser; only the request code tells the results
                // apart.
                startActivityForResult(new Intent(ScoreQueryPActivity.this, ChooseTimeActivity.class), 111);
                break;
            case R.id.rllyEddTime:
                startActivityForResult(new Intent(ScoreQueryPActivity.this, ChooseTimeActivity.class), 222);
                break;
            case R.id.rllySubject:
                OpenChooseJubject();
                break;
            case R.id.lilySearch:
                // Queries with the current fields as they stand; the order of the two dates is not
                // checked.
                fucGetScoreQuery();
                break;

        }
    }


    private void fucGetScoreQuery() {
        // During startup this runs from inside the subject request's onSuccess, so a second dialog
        // opens while the first is still closing.
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx?action=gethistoricalintegral&startdate="
                + strStartTime + "&enddate=" + strEddTime
                + "&token=" + application.getUserInfo_p().getId() + "&subjectid="
                + subjectid;
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // Cleared before the status check, so a failed query empties the table and
                    // shows the server message.
                    listScore.clear();
                    if (status == 1) {
                        String data = jsonObject.getString("data");
                        List<Score> listdata = (List<Score>) AbJsonUtil.fromJson(
                                data, new TypeToken<List<Score>>() {
                                });
                        listScore.addAll(listdata);
                    } else {
                        String msg = jsonObject.getString("msg");
                        AbToastUtil.showToast(ScoreQueryPActivity.this, msg);
                    }
                    // Runs on both branches so that an emptied list is redrawn.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 描述：获取科目列表.
     */
    private void fucGetSubjectList() {
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx"
                + "?action=getsubjectlist&token="
                + application.getUserInfo_p().getId();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // A missing data key throws JSONException here, which the catch below only
                    // logs.
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        List<Gradeclass> listdata = (List<Gradeclass>) AbJsonUtil
                                .fromJson(
                                        data,
                                        new TypeToken<List<Gradeclass>>() {
                                        });
                        // A null parse keeps the previous subjects instead of clearing them.
                        if (listdata != null) {
                            listSubject.clear();
                            listSubject.addAll(listdata);
                        }

                        // The first subject becomes the default and is queried at once; with no
                        // subjects, subjectid stays empty and no query runs.
                        if (listSubject != null && listSubject.size() > 0) {
                            subjectid = listSubject.get(0).getId();
                            ((TextView) findViewById(R.id.tvSubject))
                                    .setText(listSubject.get(0).getName());
                            fucGetScoreQuery();// 默认查询第一个
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 类型 type==1表示科目
     */
    private void getChooseBox(final int type) {
        // The dialog is shown before its content is set, then given the dialogview layout at full
        // width, anchored to the bottom.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setContentView(R.layout.dialogview);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom); // 设置窗口弹出动画
        window.setGravity(Gravity.BOTTOM);
        // 设置确定取消
        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the only case handled: confirm copies the pending choice into
                // subjectid and the label but does not query; the search button must be pressed.
                if (type == 1) {
                    subjectid = chooseId;
                    TextView tvSubject = findViewById(R.id.tvSubject);
                    tvSubject.setText(chooseStr);
                }
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // 空白区域监听
        window.findViewById(R.id.view_none).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Touching the blank area cancels the dialog; returning false leaves the
                        // event unconsumed.
                        dialog.cancel();
                        return false;
                    }
                });
        // 选择器
        pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
        pickerscrlllview.setVisibility(View.VISIBLE);
        // The pending choice follows the picker as its selection moves.
        pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                chooseStr = pickers.getConetnt();
                chooseId = pickers.getId();
            }
        });
        pickerscrlllview.setData(list);
        // The pending choice is preset to the first entry, so confirming without scrolling picks
        // it; this needs a non-empty list, which OpenChooseJubject checks.
        chooseStr = list.get(0).getConetnt();
        chooseId = list.get(0).getId();
        pickerscrlllview.setSelected(0);
    }

    /**
     * 选择科目
     */
    private void OpenChooseJubject() {
        // Rebuilt on every open so the picker reflects the latest subject list.
        list.clear();
        for (Gradeclass gradeclass : listSubject) {
            list.add(new Pickers(gradeclass.getId(), gradeclass.getName()));
        }
        // 没有科目时不弹出选择框
        if (list.isEmpty()) {
            return;
        }
        getChooseBox(1);
    }

}
