/*
 * Shows a paged list of wrong questions from the question bank, filtered by a SearchInfo, with a
 * header button that opens FindWayActivity to change the filter. searchData builds the query from
 * the current searchInfo and pageNum; page 1 replaces listError, later pages append, and the
 * adapter draws from that same list. A returned filter, pull-to-refresh and the initial load reset
 * to page 1, while scrolling fully down increments pageNum and fetches the next page. Tapping a
 * row opens ErrorDetialStudentActivity with that question's ID.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.find;

import android.content.Intent;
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
import com.company.cuobuliao.adapter.Question2ListAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.fragment.ContextHelper;
import com.company.cuobuliao.model.FindErrorDate;
import com.company.cuobuliao.model.SearchInfo;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragStudent extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView  listView;
    private Question2ListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View view, headerview;
    private List<FindErrorDate> listError = new ArrayList<>();
    /**
     * Used only for post() from the refresh thread; created on the main thread, so posted
     * runnables run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 1-based page index sent as pageIndex; each page asks for 50 rows.
     */
    private int pageNum=1;
    private SearchInfo searchInfo = new SearchInfo();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextHelper.init((MyApplication) getActivity().getApplication());
        // The inflated view is kept across onCreateView calls, so returning to the fragment reuses
        // it without reloading; the first load uses an empty SearchInfo.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_finderrorlib_student, container, false);
            initView();
            searchData(searchInfo);
        }
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2222 is the code used by the header's search button; any non-null result is taken as a
        // new filter, whatever the resultCode.
        switch (requestCode) {
            case 2222:
                if (data != null) {
                    searchInfo = (SearchInfo) data.getSerializableExtra("searchInfo");
                    pageNum = 1;
                    searchData(searchInfo);
                }
                break;
        }
    }
    /**
     * init
     */
    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextHelper.getMyApplication().getResources().getColor(R.color.orange));
        swipeRefreshLayout.setBackgroundColor(ContextHelper.getMyApplication().getResources().getColor(R.color.gray_bg));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);          //设置进度条大小
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);                //进度条设置
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);         //进度条设置

        // The adapter holds listError itself, so changing that list and calling
        // notifyDataSetChanged is how rows update.
        adapter = new Question2ListAdapter(listError, this);
        headerview = LayoutInflater.from(getActivity()).inflate(R.layout.head_view2, null);
        headerview.findViewById(R.id.tvFind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), FindWayActivity.class), 2222);
            }
        });
        listView = view.findViewById(R.id.listView);
        listView.addHeaderView(headerview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The header occupies position 0, so rows start at 1: tapping position 3 opens
                // listError.get(2).
                if (position != 0) {  //ListView头部设置，防止初始化子View保寂
                    Intent intent = new Intent(getActivity(),ErrorDetialStudentActivity.class);
                    intent.putExtra("wqid",""+listError.get(position-1).getID());   //ID
                    startActivity(intent);
                }
            }
        });
        //ListView滑到底部监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Both checks must pass: the last item is in view and its bottom lines up with the
                // ListView's bottom, meaning the list is scrolled fully down.
                if (firstVisibleItem+visibleItemCount==totalItemCount){  //滚动条到达底部
                    //得到listview中的最后一个view
                    View lastItemView = listView.getChildAt(listView.getChildCount() -1);
                    //得到最后一个item的底部位置
                    int bottom = lastItemView.getBottom();
                    if(listView.getBottom() == bottom){
                        pageNum++;
                        searchData(searchInfo);
                    }
                }
            }
        });
    }

    /**
     * search data
     *
     * @param searchInfo
     */
    private void searchData(final SearchInfo searchInfo) {
        // Each filter value is URL-encoded; typeID is fixed at 1 and results are ordered by
        // Add_Time. For example, the second scroll-triggered load after a new search sends
        // pageIndex=3.
        String url = "http://www.app-server.example/api/app.ashx?action=searchwrongquestionbank"
                + "&token=" + ContextHelper.getMyApplication().getUserInfo().getUserid()
                + "&tags=" + encodeParam(searchInfo.getTags())
                + "&typeID=" + 1
                + "&classid=" + encodeParam(searchInfo.getClassid())
                + "&kid=" + encodeParam(searchInfo.getKid())
                + "&subjectid=" + encodeParam(searchInfo.getSubjectid())
                + "&sat=" + encodeParam(searchInfo.getSat())
                + "&eat=" + encodeParam(searchInfo.getEat())
                + "&applyGradeID=" + encodeParam(searchInfo.getGradeid())
                + "&orderStr=Add_Time" + "&pageSize=" + 50 + "&pageIndex=" + pageNum;
        AbHttpUtil.getInstance(getActivity()).get(url, new AbStringHttpResponseListener() {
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
                    JSONObject j = new JSONObject(content);
                    int status = j.getInt("status");
                    // Page 1 is cleared even when status is not 1, so a search with no results
                    // shows an empty list and the no-info image rather than older rows.
                    if (pageNum == 1) listError.clear(); // 下一页接在后面
                    if (status == 1) {
                        String data = j.getString("data");
                        List<FindErrorDate> listdata= (List<FindErrorDate>) AbJsonUtil.fromJson(data, new TypeToken<List<FindErrorDate>>() {
                        });
                        listError.addAll(listdata);
                    } else {    //没有找到记录
                        String msg = j.getString("msg");
                        AbToastUtil.showToast(getActivity(), msg);
                    }
                    adapter.notifyDataSetChanged();
                    // ivNoinfo sits in the header, so it stays visible above an empty list.
                    if (listError.size() == 0) {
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
    /**
     * String.valueOf turns null into the text "null", which is then encoded and sent. UTF-8 is a
     * charset every Java platform must support, so the fallback to raw text is not expected to
     * run.
     */
    private static String encodeParam(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
    @Override
    public void onRefresh() {   //refresh listenser methods
        // Waits one second off the main thread, then on the main thread restarts at page 1 and
        // stops the spinner right after the request is sent, not when its response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {    //修改UI
                        @Override
                        public void run() {
                            pageNum = 1;
                            listError.clear();
                            searchData(searchInfo);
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
