/*
 * Collects a new scan setting, a name plus rows of status text and an optional score, and posts it
 * to the server. The screen opens with three blank rows, and the add button inflates more until
 * `im` reaches 15. Saving rebuilds `list` from the non-blank rows, checks length, name and count,
 * then sends the list as JSON. The screen finishes only when the server answers with status 1.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加扫描设置
 */
public class ScanAddSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Setting name; saving is refused when it is empty.
     */
    private EditText etTitile;
    private MyApplication application;

    /**
     * Row views in the order they were added; saving reads them in this order.
     */
    private List<View> addlist = new ArrayList<>();
    /**
     * Number of rows created so far. It numbers each row's hint and caps rows at 15.
     */
    private int im = 0;
    /**
     * Rebuilt from the rows on each save and serialized as the request's data.
     */
    private List<Tag> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scansetting);
        application = (MyApplication) getApplication();
        initView();
    }

    private void initView() {
        back(R.id.rllyBack);
        etTitile = findViewById(R.id.title);
        // A new setting starts with three blank rows.
        if (im == 0) {
            for (int x = 0; x < 3; x++) {
                addEdit();
            }
        }
        findViewById(R.id.rllyAddBtn).setOnClickListener(this);
        findViewById(R.id.rllySave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllySave:
                // Cleared first so repeated taps on save do not append the same rows twice.
                list.clear();
                boolean isTooLong = false;
                String strSet = etTitile.getText().toString();
                for (View view : addlist) {
                    if (view != null) {
                        String strTag = ((EditText) view.findViewById(R.id.edtvPoint)).getText().toString();
                        String strScore = ((EditText) view.findViewById(R.id.edtvScore)).getText().toString();
                        // Blank status rows are skipped, so the user may leave gaps between filled
                        // rows.
                        if (strTag.isEmpty()) {
                            continue;
                        }
                        // Status text of 7 or more characters is rejected: six characters pass,
                        // seven do not. The loop stops at the first such row.
                        if (strTag.length() >= 7) {
                            isTooLong = true;
                            break;
                        }
                        // An empty score is sent as "0". Any other text is sent as typed.
                        if (strScore.isEmpty()) {
                            // New statuses have no server ID yet, so every row is sent with id
                            // "0".
                            list.add(new Tag("0", strTag, "0"));
                        } else {
                            list.add(new Tag("0", strTag, strScore));
                        }
                    }
                }
                // Checks run in a fixed order, too long, then missing name, then no status, and
                // only the first failure is shown.
                if (isTooLong) {
                    AbToastUtil.showToast(this, "状态长度过长");
                    break;
                }
                if (strSet.isEmpty()) {
                    AbToastUtil.showToast(this, "请设置名称");
                    break;
                }
                if (list.size() == 0) {
                    AbToastUtil.showToast(this, "请输入状态");
                    break;
                }
                postNewSetting();
                break;

            case R.id.rllyAddBtn:
                // im counts the three starting rows too, so 12 more can be added.
                if (im < 15) {
                    addEdit();
                } else {
                    AbToastUtil.showToast(this, "最多可添加15个状态");
                }
                break;
        }
    }

    private void addEdit() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edittext, null);
        ((EditText) view.findViewById(R.id.edtvPoint)).setHint("状态" + ++im);
        view.setTag(im);
        addlist.add(view);
        ((LinearLayout) findViewById(R.id.lilySettingAdd)).addView(view);
    }

    /**
     * The progress dialog opened here is closed in onFinish, which runs after both success and
     * failure.
     */
    private void postNewSetting() {
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx";
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("action", "setscansettings");
        abRequestParams.put("name", etTitile.getText().toString());
        // The user's id is sent as the token.
        abRequestParams.put("token", application.getUserInfo().getUserid());
        abRequestParams.put("data", AbJsonUtil.toJson(list));
        AbHttpUtil.getInstance(ScanAddSettingActivity.this).post(url, abRequestParams, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // For any other status the screen stays open with no message, and the dialog
                    // still closes.
                    if (status == 1) {
                        Toast.makeText(ScanAddSettingActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        finish();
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
                application.closeDialog();
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

        });
    }

    /**
     * One status row as sent to the server: its ID, its text and its score as strings.
     */
    private class Tag {
        String id;
        String tags;
        String score;

        public Tag(String id, String tags, String score) {
            this.id = id;
            this.tags = tags;
            this.score = score;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
