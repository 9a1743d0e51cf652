/*
 * Shows the teacher's scan settings in a pull-to-refresh list, reloading them from the server each
 * time the screen resumes and after each successful delete. getScanSetting empties the shared list
 * in place, fetches a JSON array and appends it, and the adapter holds that same list object, so
 * notifyDataSetChanged is enough to redraw. The public methods ensure, updateScanSettings and
 * deleteScanSetting take an index into the list or one of its entries and open the edit screen,
 * apply a setting, or delete one after confirmation. Each request sends the logged-in user id from
 * MyApplication as the token, so a user must already be stored there.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ScanSettingListAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.ListScansettingDate;
import com.company.cuobuliao.model.ScansettingDate;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描设置列表页
 */
public class ScanSettingListActivity extends BaseActivity implements  SwipeRefreshLayout.OnRefreshListener{

    private ScanSettingListAdapter adapter;

    /**
     * Backing data for the adapter; it is cleared and refilled but never reassigned, because the
     * adapter keeps this reference.
     */
    private List<ListScansettingDate> list = new ArrayList<ListScansettingDate>();


    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView lvScansetting;

    private MyApplication application;

    /**
     * Created with the activity on the main thread, so runnables posted to it from onRefresh's
     * worker thread run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listscansetting);

        application = (MyApplication) getApplication();

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the progress dialog before every load; getScanSetting's onFinish closes it.
        // Loading in onResume means returning from the add or edit screens shows fresh data.
        application.openDialog(this);
        getScanSetting();
    }

    /**
     * 初始化页面
     */
    private void initView(){
        back(R.id.rllyBack);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setDistanceToTriggerSync(100);
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);


        lvScansetting = findViewById(R.id.listScan);
        // The adapter is given this activity as well as the list.
        adapter = new ScanSettingListAdapter(list, this);
        lvScansetting.setAdapter(adapter);

        findViewById(R.id.rllyAddBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ScanSettingListActivity.this, ScanAddSettingActivity.class));
            }
        });
    }

    /**
     * 获取扫描设置
     */
    private void getScanSetting(){
        // Clearing and notifying before the request removes stale rows at once; if the request
        // then fails, the list stays empty.
        list.clear();
        adapter.notifyDataSetChanged();
        String url = "http://www.school.example/api/app.ashx?action=getscansettings&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so both the onResume dialog and the
                // pull-to-refresh spinner are always dismissed.
                application.closeDialog();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if(status==1){
                        // The anonymous TypeToken subclass keeps the element type, so Gson builds
                        // ListScansettingDate objects rather than maps.
                        List<ListScansettingDate> listData = (List<ListScansettingDate>) AbJsonUtil.fromJson(data,new TypeToken<List<ListScansettingDate>>() {
                        });
                        // Appending is enough because the list was cleared at the start of this
                        // method.
                        list.addAll(listData);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplication(), "获取扫描设置数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Written only when a setting is applied successfully.
     */
    private int position = -1; //选中条目
    /**
     * Sends the ID of the first ScansettingDate in the chosen entry; the index must be valid and
     * that entry's sdata must be non-empty, or the lookup throws before any request is sent.
     */
    public void updateScanSettings(final int index){
        application.openDialog(this);
        String url = "http://www.school.example/api/app.ashx";
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("action","updatescansettings");
        abRequestParams.put("id", list.get(index).getSdata().get(0).getID());
        abRequestParams.put("token", application.getUserInfo().getUserid());
        AbHttpUtil.getInstance(this).post(url, abRequestParams, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if(status == 1){
                        position = index;
                        // A successful apply closes this screen; on failure the server's msg is
                        // shown and the screen stays open.
                        ScanSettingListActivity.this.finish();
                    } else {
                        Toast.makeText(ScanSettingListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void ensure(int index){
        // The whole entry travels as the "item" extra, so ListScansettingDate must be Serializable
        // or Parcelable for putExtra to accept it.
        Intent intent = new Intent(this, ScanChangeSettingActivity.class);
        intent.putExtra("item",list.get(index));
        startActivity(intent);
    }

    /**
     * 删除扫描设置
     */
    public void deleteScanSetting(final ListScansettingDate scanSetting){
        // Nothing is deleted until the user confirms; the negative button and cancelling just
        // close the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("警告");
        dialog.setMessage("你即将删除这条数据，是否确定删除");
        dialog.setCancelable(true);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Joins the IDs of every ScansettingDate in the entry with commas, e.g. IDs 5, 8
                // and 9 give "5,8,9"; an entry with no sdata gives an empty string.
                String ids = "";
                for(ScansettingDate scansettingDate:scanSetting.getSdata()){
                    if(ids.isEmpty()){
                        ids = scansettingDate.getID();
                    } else {
                        ids += "," + scansettingDate.getID();
                    }
                }
                deleteScanSetting(ids);
            }
        });
        dialog.show();
    }
    public void deleteScanSetting(String id){
        application.openDialog(this);
        // The comma-joined ids go straight into the query string as the id parameter of a GET
        // request.
        String url = "http://www.school.example/api/app.ashx?action=delscansettings&token=" + application.getUserInfo().getUserid() + "&id=" + id;
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if(status == 1){
                        // Reloads only when the server reports success; the server's msg is shown
                        // either way.
                        getScanSetting();
                    }
                    Toast.makeText(ScanSettingListActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Waits one second on a worker thread, then hands the reload to the main thread through
        // handler, because the list and adapter must be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            list.clear();
                            getScanSetting();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
