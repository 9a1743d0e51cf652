/*
 * Lists the student's own wrong questions in a pull-to-refresh ListView, fifty per page, and lets
 * the parent send one on. onCreateView builds the view once and loads the first page. Pull-down
 * calls onRefresh and scrolling to the bottom bumps pageNum; both go through searchData, which
 * clears listError only on page 1 and appends otherwise. listError is shared with the adapter by
 * reference, so each change is followed by notifyDataSetChanged. The adapter is handed this
 * fragment, which exposes sendData, and a successful send reloads from page 1.
 */
package com.company.cuobuliao.ui.parents.errorlibrary.find;

import android.content.Intent;
import android.os.Bundle;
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
import com.company.cuobuliao.adapter.Question2ListAdapter_P;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.fragment.ContextHelper;
import com.company.cuobuliao.model.FindErrorStudentDate;
import com.company.cuobuliao.ui.teacher.errorlibrary.find.ErrorDetialStudentActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长版：孩子自己的错题，可发送给老师
 */
public class FragStudent_P extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Question2ListAdapter_P adapter;
    /**
     * This is the same list instance the adapter was built with. It is cleared and refilled in
     * place, never reassigned, so the adapter keeps seeing it.
     */
    private List<FindErrorStudentDate> listError = new ArrayList<>();
    /**
     * 1-based page index sent as pageIndex; onRefresh resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Gate for the scroll loader. It turns true only after a page returns exactly 50 rows, and it
     * is set false before the next request so repeated onScroll calls fire a single load.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextHelper.init((MyApplication) getActivity().getApplication());
        // The view is cached across onCreateView calls, so returning to this fragment reuses the
        // list instead of inflating and fetching again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_finderrorlib_student, container, false);
            initView();
            searchData();
        }
        return view;
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new Question2ListAdapter_P(listError, this);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), ErrorDetialStudentActivity.class);
                // The tapped row's ID goes to the detail screen as the wqid extra.
                intent.putExtra("wqid", listError.get(position).getID());
                startActivity(intent);
            }
        });
        // 滑到底部加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, with 50 rows, first visible 42
                // and 8 visible gives 42 + 8 = 50, the total. hasMore is cleared first so further
                // onScroll callbacks during loading don't request the same page again.
                if (hasMore && firstVisibleItem + visibleItemCount == totalItemCount) {
                    hasMore = false;
                    pageNum++;
                    searchData();
                }
            }
        });
    }

    private void searchData() {
        // pageSize must stay 50 to match the size check in onSuccess. typeID=1 is the only query
        // difference from FragTeacher_P.
        String url = "http://www.app-server.example/api/app.ashx?action=searchwrongquestionbank"
                + "&token=" + ContextHelper.getMyApplication().getUserInfo_p().getId()
                + "&tags=&typeID=1&classid=&kid=&sat=&eat=&applyGradeID="
                + "&orderStr=Add_Time&pageSize=50&pageIndex=" + pageNum;
        AbHttpUtil.getInstance(getActivity()).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Stops the spinner for both pull-down and scroll-triggered loads.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject j = new JSONObject(content);
                    // Clearing happens here in the callback, not in onRefresh, so the old rows
                    // stay on screen until the first page arrives. It also clears when the status
                    // is not 1.
                    if (pageNum == 1) {
                        listError.clear();
                    }
                    if (j.getInt("status") == 1) {
                        List<FindErrorStudentDate> listdata = (List<FindErrorStudentDate>) AbJsonUtil.fromJson(j.getString("data"), new TypeToken<List<FindErrorStudentDate>>() {
                        });
                        listError.addAll(listdata);
                        // A short page ends paging. A reply of 50 rows gives true and the next
                        // scroll loads the following page; a reply of 12 rows gives false and
                        // scrolling stops loading.
                        hasMore = listdata.size() == 50;
                    } else {
                        // On a status other than 1, hasMore keeps its value, which is false after
                        // a scroll-triggered load.
                        AbToastUtil.showToast(getActivity(), j.getString("msg"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A body that isn't JSON fails here before the list is touched.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 把错题发送给孩子班级的老师
     */
    public void sendData(String id) {
        // id is appended to the URL as given, beside the parent's token.
        String url = "http://www.app-server.example/api/app.ashx?action=sendwrongquestion&token="
                + ContextHelper.getMyApplication().getUserInfo_p().getId() + "&id=" + id;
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
                    // The server's msg is shown whatever the status, so the parent sees either the
                    // result or the reason for refusal.
                    AbToastUtil.showToast(getActivity(), j.getString("msg"));
                    if (j.getInt("status") == 1) {
                        // Reloads from page 1 so the list shows the question's state after
                        // sending.
                        onRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Reset before searchData so the request asks for page 1 and onSuccess clears the old
        // rows.
        pageNum = 1;
        searchData();
    }
}
