/*
 * Builds a parent's home screen: a pull-to-refresh list whose header shows a subject score pie
 * chart, a total score, a top score and a row of aim icons. Three GET requests fill it, each
 * sending the stored user's id as Token. fucGetData1 fills listSubjectCode and redraws the chart.
 * fucGetData2 fills listAim and rebuilds the aim row. fucGetDataList fills list. initView must run
 * before the requests because their callbacks use the views and adapter it creates, and onRefresh
 * repeats all three requests after a one second wait.
 */
package com.company.cuobuliao.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.HomeParentsAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.main.MainParentsActivity;
import com.company.cuobuliao.model.Aim;
import com.company.cuobuliao.model.GetParentsMain;
import com.company.cuobuliao.model.SubjectCode;
import com.company.cuobuliao.ui.parents.home.AddAimActivity;
import com.company.cuobuliao.ui.parents.home.ScoreQueryPActivity;
import com.company.cuobuliao.view.ThinFontTextView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsFrag_1 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView listView;

    private PieChart mChart;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View headerview;
    private HomeParentsAdapter adapter;

    private View view;

    /**
     * Handed by reference to HomeParentsAdapter in initView, so fucGetDataList clears and refills
     * it in place. Assigning a new list to this field would leave the adapter showing the old one.
     */
    private List<GetParentsMain> list = new ArrayList<>();
    /**
     * Also held by the adapter, so fucGetData2 mutates it in place in the same way as list.
     */
    private List<Aim> listAim = new ArrayList<>();
    /**
     * Subject scores from fucGetData1, read only by getPieData to build the chart slices.
     */
    private List<SubjectCode> listSubjectCode = new ArrayList<>();
    /**
     * Its handleMessage does nothing beyond super; onRefresh only uses post. Created without a
     * Looper argument, it posts to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Eight icons for the aim row in fucGetData2, picked by each aim's index.
     */
    private int[] imageXxmb = {R.drawable.icon_people_1, R.drawable.icon_people_2, R.drawable.icon_people_3,
            R.drawable.icon_people_4, R.drawable.icon_people_5, R.drawable.icon_people_6, R.drawable.icon_people_7, R.drawable.icon_people_8};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so ContextHelper holds the application before initView and
        // the request URLs read the user from it.
        ContextHelper.init((MyApplication) getActivity().getApplication());
        // The inflated view is kept in a field. When the view is created again, the cached view is
        // returned and no requests are sent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home1_p,
                    container, false);
            // Comes before the three requests because their callbacks touch swipeRefreshLayout,
            // headerview, adapter and mChart.
            initView();
            fucGetData1();
            fucGetData2();
            fucGetDataList();

        }
        return view;
    }

    //初始化控件
    private void initView() {

        ((ThinFontTextView) view.findViewById(R.id.tvStudentName)).setText(ContextHelper.getMyApplication().getUserInfo_p().getName());
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.orange));
        swipeRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_bg));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);// 设置样式刷新显示的位置

        listView = view.findViewById(R.id.listView);
        headerview = LayoutInflater.from(getActivity()).inflate(R.layout.head_parentshome, null);
        // The header carrying the chart, totals and aim row is added before setAdapter, which
        // older Android versions require.
        listView.addHeaderView(headerview);
        // The adapter shares the list and listAim objects, which is why the callbacks only clear
        // and refill them.
        adapter = new HomeParentsAdapter(getActivity(), list, listAim, ContextHelper.getMyApplication().getUserInfo_p().getName());
        listView.setAdapter(adapter);

        view.findViewById(R.id.rllyBack).setOnClickListener(this);
        view.findViewById(R.id.rllyShare).setOnClickListener(this);
        headerview.findViewById(R.id.tvAddAim).setOnClickListener(this);


        mChart = headerview.findViewById(R.id.consume_pie_chart);
        // An empty no-data text keeps the chart blank until the first showChart call.
        mChart.setNoDataText("");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyBack:
                startActivity(new Intent(getActivity(), ScoreQueryPActivity.class));
                break;

            case R.id.rllyShare:
                ((MainParentsActivity) getActivity()).onTabClicked(view.findViewById(R.id.rllyShare));
                break;

            case R.id.tvAddAim:
                startActivity(new Intent(getActivity(), AddAimActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {

        // The wait runs on a new thread so the UI thread is not blocked. The reload is then posted
        // back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the reload if the fragment was detached during the one second
                            // wait.
                            if (!isAdded()) return;
                            // Each request's onFinish stops the spinner, so it stops when the
                            // first of the three finishes.
                            fucGetDataList();
                            fucGetData1();
                            fucGetData2();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showChart(PieChart pieChart, PieData pieData) {
        // MPAndroidChart reads both radii as percent of the chart radius, so a thin transparent
        // ring shows between 65 and 69.
        pieChart.setHoleRadius(65f);
        pieChart.setTransparentCircleRadius(69f);
        pieChart.setDescription(" ");
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setCenterText(" ");
        pieChart.setDrawSliceText(false);
        // getPieData has already made the value text zero-sized and transparent, so only slices
        // and the left-hand legend are visible.
        pieChart.setData(pieData);


        //设置比例图
        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        pieChart.animateXY(1000, 1000);  //设置动画~~
    }

    /**
     * Builds one slice per subject in listSubjectCode, labelled "name:score". A subject with a
     * score of zero or less gets value 0 and data true. For example, math 30 and english 0 give
     * slices (30, "math:30") and (0, "english:0"). k counts the subjects with a positive score.
     */
    private PieData getPieData() {
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        int k = 0;
        if (listSubjectCode.size() > 0) {
            for (SubjectCode subjectCode : listSubjectCode) {
                if (subjectCode.getScore() <= 0) {
                    yValues.add(new PieEntry(0, subjectCode.getSubjectName() + ":" + subjectCode.getScore(), true));
                } else {
                    k++;
                    yValues.add(new PieEntry(subjectCode.getScore(), subjectCode.getSubjectName() + ":" + subjectCode.getScore()));
                }
            }
            // If no score is positive, every slice would be 0 and nothing would be drawn. So the
            // first slice becomes 1: math 0 and english 0 give values [1, 0], and math fills the
            // whole circle.
            if (k == 0) {
                yValues.set(0, new PieEntry(1, listSubjectCode.get(0).getSubjectName() + ":" + listSubjectCode.get(0).getScore()));
            }
        } else {
            // With no subjects, a single unlabelled slice of 1 draws a full ring.
            yValues.add(new PieEntry(1, ""));
        }


        PieDataSet pieDataSet = new PieDataSet(yValues, "");

        pieDataSet.setSliceSpace(0f); //设置饼块之间的间隔
        ArrayList<Integer> colors = new ArrayList<>();  //设置饼图颜色~
        colors.add(Color.rgb(143, 205, 242));
        colors.add(Color.rgb(253, 111, 118));
        colors.add(Color.rgb(255, 212, 127));
        colors.add(Color.rgb(250, 151, 119));
        colors.add(Color.rgb(190, 130, 253));
        // MPAndroidChart takes the five colours in turn by slice index, so a sixth subject reuses
        // the first colour.
        pieDataSet.setColors(colors);
        // Converts 5 dp to pixels. At densityDpi 480 this is 5 * 3 = 15 px, the distance a tapped
        // slice moves out.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px); // 选中态多出的长度
        PieData pieData = new PieData(pieDataSet);
        // Zero size and a transparent colour together hide the slice values.
        pieData.setValueTextSize(0);
        pieData.setValueTextColor(getResources().getColor(R.color.transparent));  //数值的颜色
        return pieData;
    }

    private void fucGetData1() {
        String url = "http://www.homework.example/api/app.ashx?action=getjzindexrscaninfo&Token=" + ContextHelper.getMyApplication().getUserInfo_p().getId();

        AbHttpUtil.getInstance(getActivity())
                .get(url, new AbStringHttpResponseListener() {

                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        // Runs whether the request succeeds or fails, so the pull-to-refresh
                        // spinner never stays on after this request.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // The response may arrive after the fragment is detached; getActivity and
                        // the views are not used then.
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int status = jsonObject.getInt("status");
                            // Cleared before the status check. On a non-1 status the chart is
                            // redrawn from an empty list as one blank ring, and tvAllScore keeps
                            // its old text.
                            listSubjectCode.clear();
                            if (status == 1) {
                                String data = jsonObject.getString("data");
                                List<SubjectCode> l = (List<SubjectCode>) AbJsonUtil.fromJson(data, new TypeToken<List<SubjectCode>>() {
                                });
                                // A null parse result is treated as no subjects.
                                if (l == null) l = new ArrayList<>();
                                listSubjectCode.addAll(l);
                                // Total of all subject scores, for example 30 + 45 + 0 = 75 shown
                                // as "75".
                                int scoreall = 0;
                                for (SubjectCode subjectCode : l) {
                                    scoreall += subjectCode.getScore();
                                }
                                ((ThinFontTextView) headerview.findViewById(R.id.tvAllScore)).setText(scoreall + "");

                            } else {
                                String msg = jsonObject.getString("msg");
                                AbToastUtil.showToast(getActivity(), msg);
                            }
                            // Redrawn on both branches so the chart always matches
                            // listSubjectCode.
                            PieData mPieData = getPieData();
                            showChart(mChart, mPieData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });


    }

    private void fucGetData2() {
        String url = "http://www.homework.example/api/app.ashx?action=getjzindexlscaninfo&Token=" + ContextHelper.getMyApplication().getUserInfo_p().getId();
        AbHttpUtil.getInstance(getActivity())
                .get(url, new AbStringHttpResponseListener() {

                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        swipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int status = jsonObject.getInt("status");
                            // Read before status is checked. A response without "max" or "data"
                            // throws JSONException, which is caught, and the aim row and listAim
                            // are left unchanged.
                            String max = jsonObject.getString("max");
                            ((ThinFontTextView) headerview.findViewById(R.id.tvMostScore)).setText(max);
                            String data = jsonObject.getString("data");
                            List<Aim> l = (List<Aim>) AbJsonUtil.fromJson(data, new TypeToken<List<Aim>>() {
                            });
                            // Both are emptied before the rebuild so repeated refreshes do not
                            // stack aim rows. On a non-1 status or null data they stay empty.
                            listAim.clear();
                            ((LinearLayout) headerview.findViewById(R.id.lilyAim)).removeAllViews();
                            if (status == 1 && l != null) {
                                // Each aim takes the icon at its own index, counted round the
                                // eight icons of imageXxmb, so a ninth aim takes the first again.
                                for (int m = 0; m < l.size(); m++) {
                                    View aim_view = LayoutInflater.from(getActivity()).inflate(R.layout.aim_view, null);
                                    ((ImageView) aim_view.findViewById(R.id.ivPic)).setImageResource(imageXxmb[m % imageXxmb.length]);
                                    // The icon is stored on the Aim as well, so listAim carries
                                    // the same icon as the header row.
                                    l.get(m).setImage(imageXxmb[m % imageXxmb.length]);
                                    ((ThinFontTextView) aim_view.findViewById(R.id.tvName)).setText(l.get(m).getName());
                                    ((ThinFontTextView) aim_view.findViewById(R.id.tvScore)).setText(l.get(m).getScore() + "");
                                    ((LinearLayout) headerview.findViewById(R.id.lilyAim)).addView(aim_view);
                                }
                                listAim.addAll(l);
                            }
                            // Notifies on every parsed response, including one that only emptied
                            // listAim.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void fucGetDataList() {

        // The dialog opened here is closed in onFinish, which runs on failure too.
        ContextHelper.getMyApplication().openDialog(getActivity());
        String url = "http://www.homework.example/api/app.ashx?action=getjzindexscaninfolist&Token=" + ContextHelper.getMyApplication().getUserInfo_p().getId();

        AbHttpUtil.getInstance(getActivity())
                .get(url, new AbStringHttpResponseListener() {

                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        ContextHelper.getMyApplication().closeDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        // Notifies again after success or failure, so the list reflects whatever
                        // list holds at the end.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int status = jsonObject.getInt("status");
                            // Cleared before the status check; on a non-1 status the list is
                            // left empty (onFinish notifies the adapter) and the message is shown
                            // as a toast.
                            list.clear();
                            if (status == 1) {
                                String data = jsonObject.getString("data");
                                List<GetParentsMain> listdata = (List<GetParentsMain>) AbJsonUtil.fromJson(data, new TypeToken<List<GetParentsMain>>() {
                                });
                                if (listdata != null && listdata.size() > 0) {
                                    // rllyNoInfo is shown only on status 1 with null or empty
                                    // data. On other statuses its visibility is left unchanged.
                                    view.findViewById(R.id.rllyNoInfo).setVisibility(View.GONE);
                                    list.addAll(listdata);
                                } else {
                                    view.findViewById(R.id.rllyNoInfo).setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                String msg = jsonObject.getString("msg");
                                // The server's msg is shown as is, and the list stays empty.
                                AbToastUtil.showToast(getActivity(), msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
