/*
 * Lets the user flag up to three entries from a fetched list as learning targets and submit them
 * to the server. fucGetData loads the entries once, skipping the current user, into two lists that
 * hold the same objects: listUnchange keeps them all and list holds what the search box lets
 * through. Flags are stored on those shared objects, so a choice survives any later filtering. On
 * send, every flagged entry is packed into an AimStudent, the set is serialized to JSON and
 * posted, and the screen closes when the server reports success.
 */
package com.company.cuobuliao.ui.parents.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.AddAimStudentAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.fragment.ContextHelper;
import com.company.cuobuliao.model.AimStudent;
import com.company.cuobuliao.model.AimStudentList;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAimActivity extends BaseActivity implements View.OnClickListener {
    private MyApplication application;
    /**
     * Filtered view backing the adapter; it holds the same instances as listUnchange, so setting a
     * flag here also sets it there.
     */
    private List<AimStudentList> list = new ArrayList<AimStudentList>();
    /**
     * Every fetched entry except the current user; search results and the selection count are
     * taken from this list.
     */
    private List<AimStudentList> listUnchange = new ArrayList<AimStudentList>();
    /**
     * Rebuilt on each send press from the flags in listUnchange.
     */
    private List<AimStudent> listSubmit = new ArrayList<AimStudent>();
    private ListView listView;
    private AddAimStudentAdapter adapter;
    private EditText edtvFind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlearntarget);
        application = (MyApplication) getApplication();
        initView();
        // The request is asynchronous, so the list stays empty and unsearchable until onSuccess
        // fills it.
        fucGetData();
    }

    private void initView() {
        back(R.id.rllyBack);
        findViewById(R.id.rllySend).setOnClickListener(this);
        listView = findViewById(R.id.lvSendStudent);
        adapter = new AddAimStudentAdapter(this, list);
        listView.setAdapter(adapter);
        edtvFind = findViewById(R.id.edtvFind);
        edtvFind.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole field rather than s; an empty keyword matches every entry
                // because contains("") is true, so clearing the box restores the full list.
                String keyword = edtvFind.getText().toString();
                // list is the adapter's backing list, so it is refilled in place rather than
                // replaced.
                list.clear();
                for (AimStudentList studentList : listUnchange) {
                    // Substring match on either field: keyword "3" keeps a row number "13" as well
                    // as any name containing "3".
                    if (studentList.getName().contains(keyword)
                            || studentList.getRow_number().contains(keyword))
                        list.add(studentList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllySend:
                // Cleared first so that repeated presses do not send duplicates.
                listSubmit.clear();
                // Walks listUnchange, not list, so flagged entries hidden by the current search
                // are still sent.
                for (AimStudentList studentList : listUnchange) {
                    if (studentList.isSend())
                        listSubmit.add(new AimStudent(studentList.getID(),
                                studentList.getName()));
                }
                // With nothing flagged a toast is shown and no request goes out.
                if (listSubmit.size() == 0) {
                    AbToastUtil.showToast(this, "请先选择学习目标");
                    return;
                }
                // Sends a JSON array of AimStudent built from each entry's ID and name.
                fucAddAim(AbJsonUtil.toJson(listSubmit));
                break;
            default:
                break;
        }
    }

    /**
     * 描述：获取列表.
     */
    private void fucGetData() {
        // Fixed to the first page of at most 100 entries ordered by number; token comes from getId
        // and id from getID.
        String url = "http://www.app-server.example/api/app.ashx?action=getgrclasslist&token="
                + ContextHelper.getMyApplication().getUserInfo_p().getId()
                + "&id="
                + ContextHelper.getMyApplication().getUserInfo_p().getID()
                + "&name=&pageSize=100&pageIndex=1&orderStr=number";
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Any status other than 1 shows the server message and leaves both lists
                    // untouched.
                    if (jsonObject.getInt("status") != 1) {
                        AbToastUtil.showToast(AddAimActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    String pcount = jsonObject.getString("pcount"); // 总人数
                    String data = jsonObject.getString("data");
                    ThinFontTextView tvAllPeople = findViewById(R.id.tvAllPeople);
                    // The server's count is shown as is and does not drop the entry filtered out
                    // below.
                    tvAllPeople.setText(pcount + "（人）");
                    List<AimStudentList> lists = (List<AimStudentList>) AbJsonUtil.fromJson(data,
                            new TypeToken<List<AimStudentList>>() {
                            });
                    // Matching is by name only, so any entry whose name equals the user's name is
                    // dropped.
                    for (AimStudentList item : lists) {
                        // 过滤掉自己
                        if (!item.getName().equals(application.getUserInfo_p().getName())) {
                            // Entries are appended rather than replacing existing ones; the only
                            // call to this method is in onCreate.
                            list.add(item);
                            listUnchange.add(item);
                        }

                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A malformed response is only logged, and the lists stay as they were.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 描述：勾选
     */
    public void isSend(int position) {
        // position indexes the filtered list, which shares its objects with listUnchange.
        if (list.get(position).isSend())
            list.get(position).setSend(false);
        else {
            // k counts flags across the full list. With two flagged, k is 2 and a third is
            // allowed; with three, k is 3 and the toast refuses a fourth.
            int k = 0;
            for (AimStudentList s : listUnchange)
                if (s.isSend())
                    k += 1;
            if (k <= 2)
                list.get(position).setSend(true);
            else {
                AbToastUtil.showToast(this, "最多添加三个学习目标");
            }
        }
        // Refreshes in every branch, including a refused selection.
        adapter.notifyDataSetChanged();
    }

    /**
     * 描述：添加学习目标
     */
    private void fucAddAim(String jsonData) {
        String url = "http://www.app-server.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "addlearninggoals");
        params.put("token", application.getUserInfo_p().getId());
        params.put("id", application.getUserInfo_p().getID());
        params.put("data", jsonData);
        AbHttpUtil.getInstance(this).post(url, params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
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
                            String msg = jsonObject.getString("msg");
                            // On status 1 the activity finishes, but the toast below still runs,
                            // so the server message is shown on success and on failure alike.
                            if (status == 1) {
                                finish();
                            }
                            AbToastUtil.showToast(AddAimActivity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
