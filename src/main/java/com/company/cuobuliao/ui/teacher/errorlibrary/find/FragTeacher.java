/*
 * Shows a teacher a paged list of wrong-question-bank entries that match the criteria held in a
 * SearchInfo. The first call to onCreateView builds the list, whose header has a search link and
 * an empty-state image, and then fetches page 1. New criteria come back from the search screen
 * through onActivityResult and restart at page 1. Scrolling to the bottom raises pageNum and
 * appends the next page, and pull-to-refresh reloads page 1 after a one second delay. pageNum,
 * searchInfo and listError are shared by all these paths and by the network callback, which clears
 * the list only when pageNum is 1.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.find;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.QuestionListAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.fragment.ContextHelper;
import com.company.cuobuliao.model.FindErrorDate;
import com.company.cuobuliao.model.SearchInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师版按条件查找错题页面
 */
public class FragTeacher extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private QuestionListAdapter adapter;
    private View view;
    private ListView listView;
    /**
     * Backing list of the adapter, changed in place and never reassigned, so the adapter sees new
     * rows after notifyDataSetChanged.
     */
    private List<FindErrorDate> listError = new ArrayList<>();
    private View headerview;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, and
     * onRefresh posts through it to get back onto that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    // 页数（默认为1）
    private int pageNum = 1;
    /**
     * Empty criteria are used for the first load until the search screen returns a replacement.
     */
    private SearchInfo searchInfo = new SearchInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextHelper.init((MyApplication) getActivity().getApplication());
        // The inflated view is kept in a field, so later calls return the same view without
        // building the list again or re-requesting page 1.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_finderrorlib_teacher, container, false);
            initView();
            searchData(searchInfo);
        }
        return view;
    }

    // 接收搜索页面传过来的数据，若有数据，则重新请求数据。
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code passed by the header's find click.
            case 1111:
                // With null data the previous criteria and list stay as they are; resultCode is
                // not checked.
                if (data != null) {
                    searchInfo = (SearchInfo) data.getSerializableExtra("searchInfo");
                    // Going back to page 1 makes the response callback clear the old results
                    // instead of appending to them.
                    pageNum = 1;
                    searchData(searchInfo);
                }
                break;
            default:
                break;
        }
    }

    private void initView() {

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Colours are read through ContextHelper, so initView must run after ContextHelper.init in
        // onCreateView.
        swipeRefreshLayout.setColorSchemeColors(ContextHelper.getMyApplication().getResources().getColor(R.color.orange));
        swipeRefreshLayout.setBackgroundColor(ContextHelper.getMyApplication().getResources().getColor(R.color.gray_bg));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);// 触发下拉的距离
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);// 设置下拉时进度圈的最终位置

        adapter = new QuestionListAdapter(listError, this);

        headerview = LayoutInflater.from(getActivity()).inflate(R.layout.head_view, null);
        headerview.findViewById(R.id.tvFind).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), FindWayActivity.class), 1111);

            }
        });

        listView = view.findViewById(R.id.listView);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerview);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The header takes position 0, so data rows are shifted by one; for example,
                // position 3 maps to listError.get(2).
                if (position != 0) { // 跳过headerview   进入错题本详情页面
                    Intent intent = new Intent(getActivity(), CheckInfoActivity.class);
                    intent.putExtra("wqid", "" + listError.get(position - 1).getID());
                    startActivity(intent);
                }
            }
        });

        // 错题列表上拉加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with firstVisibleItem 10 and 5 visible rows out of 15 in total
                // (header included), lastItem is 15 and the end has been reached.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // 判断是否已滑动到最后一个item的底部
                    View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
                    // The next page loads only when the last child's bottom is flush with the
                    // list's bottom, not merely when it is partly visible.
                    if (listView.getBottom() == lastItemView.getBottom()) {
                        // pageNum above 1 makes the callback append the results rather than
                        // replace them.
                        pageNum++;
                        searchData(searchInfo);
                    }
                }
            }
        });
    }

    /**
     * 根据条件，请求数据
     */
    private void searchData(SearchInfo searchInfo) {

        // Only tags is URI-encoded; the other values are appended as they are. typeID is fixed at
        // 0, results are ordered by Add_Time, and each page holds 50 rows.
        String url = "http://www.errorbook.example/api/app.ashx?action=searchwrongquestionbank" +
                "&token=" + ContextHelper.getMyApplication().getUserInfo().getUserid() + // token
                "&tags=" + Uri.encode(searchInfo.getTags()) + // 标签查找条件
                "&typeID=0" +
                "&classid=" + searchInfo.getClassid() + // 班级
                "&kid=" + searchInfo.getKid() + // 知识点
                "&subjectid=" + searchInfo.getSubjectid() + // 科目
                "&sat=" + searchInfo.getSat() + // 开始时间
                "&eat=" + searchInfo.getEat() + // 结束时间
                "&applyGradeID=" + searchInfo.getGradeid() + // 年级
                "&orderStr=Add_Time" +
                "&pageSize=50" +
                "&pageIndex=" + pageNum; // 页数
        AbHttpUtil.getInstance(getActivity()).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject j = new JSONObject(content);
                    int status = j.getInt("status");
                    // The clear happens before the status check, so a page-1 reply with a status
                    // other than 1 leaves the list empty and shows the server message.
                    if (pageNum == 1) listError.clear(); // 下一页接在后面
                    if (status == 1) {
                        String data = j.getString("data");
                        List<FindErrorDate> listdata = (List<FindErrorDate>) AbJsonUtil.fromJson(data, new TypeToken<List<FindErrorDate>>() {
                        });
                        listError.addAll(listdata);
                    } else {
                        String msg = j.getString("msg");
                        AbToastUtil.showToast(getActivity(), msg);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty-state image sits in the header, so it stays visible above an empty
                    // list.
                    if (listError.size() == 0) {
                        // 集合为空时，显示出无数据的图片
                        headerview.findViewById(R.id.ivNoinfo).setVisibility(View.VISIBLE);
                    } else {
                        headerview.findViewById(R.id.ivNoinfo).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // The one second wait runs on a background thread, and the reload is then posted back
        // through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared at once, before the request returns, so the old
                            // rows disappear immediately.
                            pageNum = 1;
                            listError.clear();
                            searchData(searchInfo);
                            // The spinner stops as soon as the request is sent, not when its
                            // response arrives.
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
