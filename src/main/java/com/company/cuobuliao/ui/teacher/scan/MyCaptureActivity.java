/*
 * Scans the QR code on a homework book with the camera, reads `number` and `exerciseID` from its
 * JSON text, and uploads one record that also carries the chosen status ID and the date. On every
 * resume it reloads the user's scan settings from the server. It picks a setting that has an entry
 * marked default and shows up to 15 of its status tags as tappable labels; tapping a label sets
 * `chooseStatus`, which later scans record. Records are kept in a list owned by the application
 * object. The back button clears that list, a failed upload removes its record again, and a scan
 * equal to the last record is skipped.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.model.ListScansettingDate;
import com.company.cuobuliao.model.ScanInfo;
import com.company.cuobuliao.model.ScansettingDate;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描作业本二维码，按选中的扫描状态记录并上传扫描信息
 */
public class MyCaptureActivity extends BaseCaptureActivity implements View.OnClickListener {

    /**
     * Log tag used by dealDecode.
     */
    private static final String TAG = MyCaptureActivity.class.getSimpleName();

    /**
     * Overlay drawn over the camera preview; it receives the base class's cameraManager in
     * onResume.
     */
    private AutoScannerView autoScannerView;
    /**
     * Preview surface handed to the base class through getSurfaceView.
     */
    private SurfaceView surfaceView;
    /**
     * Holds the logged-in user, whose id is sent as the token, and the scan list shared across
     * scans.
     */
    private MyApplication application;
    //顶部标签name
    private TextView tvSet;
    //扫描后面的展示view
    private TextView[] listtv = new TextView[15];
    //选中的扫描状态
    private String chooseStatus = "";
    //顶部关闭
    private ImageButton imageButton_back;
    private String characterSet;
    //当前时间
    private String time = "";

    //扫描状态实体
    private ListScansettingDate scandata = new ListScansettingDate();

    private int k = 1;
    /**
     * Wires up the views and stamps the date once, so every scan made while this instance lives
     * carries the day it was created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持Activity处于唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mycapture);
        surfaceView = findViewById(R.id.preview_view);
        autoScannerView = findViewById(R.id.autoscanner_view);

        //时间默认初始化
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        time = df.format(System.currentTimeMillis());
        application = (MyApplication) getApplication();
        tvSet = findViewById(R.id.tvSet);
        // Labels are bound by index because getScanSetting fills them in order: label j shows the
        // j-th status of the loaded setting.
        listtv[0] = findViewById(R.id.tvstatus1);
        listtv[1] = findViewById(R.id.tvstatus2);
        listtv[2] = findViewById(R.id.tvstatus3);
        listtv[3] = findViewById(R.id.tvstatus4);
        listtv[4] = findViewById(R.id.tvstatus5);
        listtv[5] = findViewById(R.id.tvstatus6);
        listtv[6] = findViewById(R.id.tvstatus7);
        listtv[7] = findViewById(R.id.tvstatus8);
        listtv[8] = findViewById(R.id.tvstatus9);
        listtv[9] = findViewById(R.id.tvstatus10);
        listtv[10] = findViewById(R.id.tvstatus11);
        listtv[11] = findViewById(R.id.tvstatus12);
        listtv[12] = findViewById(R.id.tvstatus13);
        listtv[13] = findViewById(R.id.tvstatus14);
        listtv[14] = findViewById(R.id.tvstatus15);

        imageButton_back = findViewById(R.id.capture_imageview_back);
        // Clearing the shared list before finishing means the next capture session starts with no
        // records, so the duplicate check cannot match a scan from an earlier session.
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.clearList();
                finish();
            }
        });

        findViewById(R.id.lilySet).setOnClickListener(this);
        findViewById(R.id.ivChange).setOnClickListener(this);
        findViewById(R.id.tvScanResult).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lilySet:
                startActivity(new Intent(this, ScanSettingListActivity.class));
                break;

            // Passes the currently loaded setting so the edit screen can prefill it; before
            // getScanSetting has succeeded this is the empty object created with the field.
            case R.id.ivChange:
                Intent intent = new Intent(this, ScanChangeSettingActivity.class);
                intent.putExtra("item", scandata);
                startActivity(intent);
                break;

            case R.id.tvScanResult:
                startActivity(new Intent(this, ScanResultActivity.class));
                break;
        }
    }

    /**
     * Settings are fetched on every resume, not only in onCreate, so labels edited on the setting
     * screens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        autoScannerView.setCameraManager(cameraManager);

        getScanSetting();
    }

    /**
     * Falls back to a lookup in case the base class asks for the surface before onCreate has
     * assigned the field.
     */
    @Override
    public SurfaceView getSurfaceView() {

        return (surfaceView == null) ? findViewById(R.id.preview_view)
                : surfaceView;
    }

    /**
     * 处理扫描结果
     *
     * @param result
     * @param barcode
     */
    @Override
    public void dealDecode(Result result, Bitmap barcode, float scaleFactor) {
        // Flow: feedback and toast first, then the text is checked, parsed, compared with the last
        // record, and uploaded if new.
        Log.i(TAG, "dealDecode ~~~~~ " + result.getText() + " " + barcode + " " + scaleFactor);
        playBeepSoundAndVibrate(true, true);

        Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
        reScan();
        // This substring test is only a quick filter. Text that contains both words but is not
        // valid JSON, or lacks either key, makes org.json throw JSONException, which is only
        // logged, and nothing is recorded.
        if (result.getText().toString().contains("number") && result.getText().toString().contains("exerciseID")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result.getText());
                String number = jsonObject.getString("number");
                String exerciseID = jsonObject.getString("exerciseID");
                // chooseStatus is the selected status ID. It is still the empty string if no
                // setting has been loaded or no default entry was found.
                ScanInfo info = new ScanInfo(number, chooseStatus, exerciseID, time);
                //最新一条数据相同（同一作业本）且为同一类型责不录入
                if (application.getList().size() > 0) {
                    // Only the most recent record is compared, not the whole list. For example,
                    // scanning books A, A, B, A with the same status records A, B, A: the second A
                    // is skipped because it equals the record before it.
                    int j = application.getList().size() - 1;
                    if (!application.getList().get(j).getNumber().equals(info.getNumber()) ||
                            !application.getList().get(j).getStatus().equals(info.getStatus()) ||
                            !application.getList().get(j).getExerciseID().equals(info.getExerciseID())) {
                        // The record is added before the upload starts, so an identical rescan is
                        // skipped while the request is in flight; addScanInfo removes it again if
                        // the upload fails.
                        application.getList().add(info);
                        List<ScanInfo> l = new ArrayList<>();
                        l.add(info);
                        // The single record is sent as a one-element JSON array.
                        String strInfo = AbJsonUtil.toJson(l);
                        addScanInfo(info, strInfo);
                    }
                } else {
                    // The list is empty on the first scan of a session, so there is nothing to
                    // compare against.
                    application.getList().add(info);
                    List<ScanInfo> l = new ArrayList<>();
                    l.add(info);
                    String strInfo = AbJsonUtil.toJson(l);
                    addScanInfo(info, strInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Shown for any code without both keys, such as an unrelated QR code.
            Toast.makeText(this, "请扫描作业本后二维码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the user's settings. On status 1 it applies a setting with a default entry to the
     * title, labels and selection; on any other status it only shows a toast.
     */
    private void getScanSetting() {

        String url = "http://www.app-server.example/api/app.ashx?action=getscansettings&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        // The data string is parsed as a list of settings, each with its status
                        // entries in getSdata().
                        List<ListScansettingDate> listData = (List<ListScansettingDate>) AbJsonUtil.fromJson(data, new TypeToken<List<ListScansettingDate>>() {
                        });
                        for (ListScansettingDate listScansettingDate : listData) {
                            if (listScansettingDate != null) {
                                // The setting is chosen because one of its entries has isDefault
                                // 1, not because the setting itself is marked.
                                for (ScansettingDate scans : listScansettingDate.getSdata()) {
                                    if (scans.getIsDefault() == 1) {
                                        scandata = listScansettingDate;
                                        tvSet.setText(listScansettingDate.getName());
                                        List<String> tagslist = new ArrayList<>();
                                        // All 15 labels are blanked and hidden first, so labels
                                        // from an earlier, longer setting do not stay visible.
                                        for (TextView textView : listtv) {
                                            textView.setText("");
                                            textView.setVisibility(View.GONE);
                                        }
                                        for (ScansettingDate scansettingDate : listScansettingDate.getSdata()) {
                                            tagslist.add(scansettingDate.getTags());
                                        }
                                        for (int j = 0; j < listScansettingDate.getSdata().size(); j++) {
                                            // Only the first 15 entries get a label. With 18
                                            // entries, labels 0–14 are filled and entries 15–17
                                            // cannot be selected by tapping.
                                            if (j < 15) {
                                                // Copied into finals so each click listener keeps
                                                // its own entry's text and ID.
                                                final String tag = listScansettingDate.getSdata().get(j).getTags();
                                                final String ID = listScansettingDate.getSdata().get(j).getID();
                                                listtv[j].setText(tag);
                                                listtv[j].setVisibility(View.VISIBLE);
                                                listtv[j].setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Every background is reset before the tapped one is
                                                        // highlighted, so only one label looks selected at a
                                                        // time.
                                                        for (TextView tv : listtv) {
                                                            tv.setBackgroundResource(R.drawable.bg_corner_scan1);
                                                        }
                                                        v.setBackgroundResource(R.drawable.bg_corner_scan3);
                                                        AbToastUtil.showToast(MyCaptureActivity.this, tag);
                                                        // The status ID, not the tag text, is what scans
                                                        // record.
                                                        chooseStatus = ID;
                                                    }
                                                });
                                            }
                                        }
                                        //选中的状态不属于当前默认设置时改选第一个
                                        boolean chosen = false;
                                        // A previous selection is kept if its ID is still in this
                                        // setting, for example after returning from the edit
                                        // screen. Otherwise the first entry is selected.
                                        for (ScansettingDate sd : listScansettingDate.getSdata()) {
                                            chosen = chosen || sd.getID().equals(chooseStatus);
                                        }
                                        if (!chosen) {
                                            for (TextView tv : listtv) {
                                                tv.setBackgroundResource(R.drawable.bg_corner_scan1);
                                            }
                                            // get(0) cannot fail here, because this code runs only
                                            // after an entry of this same list matched isDefault,
                                            // so the list is not empty.
                                            chooseStatus = listScansettingDate.getSdata().get(0).getID();
                                            listtv[0].setBackgroundResource(R.drawable.bg_corner_scan3);
                                        }

                                        // This break leaves only the inner loop. The outer loop
                                        // continues, so if several settings have a default entry,
                                        // the last one in the response ends up applied.
                                        break;
                                    }
                                }
                            }

                        }
                    } else {
                        // Shown for any status other than 1. HTTP failures reach the empty
                        // onFailure and show nothing.
                        Toast.makeText(getApplication(), "获取扫描设置数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // 开始执行前
            @Override
            public void onStart() {
            }

            // 完成后调用，失败，成功，都要调用
            @Override
            public void onFinish() {
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

        });

    }

    // 没有存到服务器的记录移出列表，再扫一次可重新上传
    private void addScanInfo(final ScanInfo info, String strInfo){
        // Sends `action` and the JSON array in `data` as form parameters to the same endpoint as
        // the other requests.
        String url = "http://www.app-server.example/api/app.ashx";
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("action", "addscaninfo");
        abRequestParams.put("data", strInfo);
        AbHttpUtil.getInstance(MyCaptureActivity.this).post(url, abRequestParams, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A reply with status other than 1 counts as not stored: the record is taken
                    // out of the shared list, so rescanning the same book is no longer blocked by
                    // the duplicate check, and the server's msg is shown.
                    if (jsonObject.getInt("status") != 1) {
                        application.getList().remove(info);
                        AbToastUtil.showToast(MyCaptureActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 开始执行前
            @Override
            public void onStart() {
            }

            // 完成后调用，失败，成功，都要调用
            @Override
            public void onFinish() {
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A network or HTTP failure is handled the same way: the record is removed so the
                // book can be scanned and uploaded again.
                application.getList().remove(info);
                AbToastUtil.showToast(MyCaptureActivity.this, "扫描信息上传失败");
            }

        });
    }
}
