/*
 * Edits the bound student's name, sex, birthday and head picture and saves them to the server.
 * initView fills the form from the UserInfo_P held by MyApplication. fucGetSTS fetches temporary
 * OSS credentials, after which initOSS builds the client and shows the current head picture from a
 * presigned URL. Picking a gallery image uploads it to OSS and keeps its object key in strPicUrl.
 * Save posts the fields, adding picUrl only after a new upload, and on success copies the new key
 * into the shared UserInfo_P before finishing.
 */
package com.company.cuobuliao.ui.parents.me;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.AliSTS;
import com.company.cuobuliao.model.UserInfo_P;
import com.company.cuobuliao.view.DIOU;
import com.company.cuobuliao.view.ThinFontTextView;
import com.company.cuobuliao.view.UriToPathUtil;
import com.company.cuobuliao.view.roundedImageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改学生信息（姓名、性别、出生年月、头像）*/

public class ReSetStudentInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;// 相册选头像

    private MyApplication application;
    private EditText edtvName;
    private CheckBox chbBoy, chbGirl;// 男 女
    private ThinFontTextView tvBirthday;
    private RoundedImageView ivHead;
    /**
     * sexName and strBirthday start from the stored profile and are posted as they stand, even if
     * the user changes nothing.
     */
    private String sexName, strBirthday, strPicUrl;// strPicUrl 新头像的OSS key，未换头像时为空

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetstudentinfo);
        application = (MyApplication) getApplication();

        initView();
        fucGetSTS();
    }

    private void initView() {
        back(R.id.rllyBack);
        findViewById(R.id.rllySave).setOnClickListener(this);

        edtvName = findViewById(R.id.edtvName);
        tvBirthday = findViewById(R.id.tvBirthday);
        ivHead = findViewById(R.id.ivHead);
        chbBoy = findViewById(R.id.chbBoy);
        chbGirl = findViewById(R.id.chbGirl);
        tvBirthday.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        chbBoy.setOnClickListener(this);
        chbGirl.setOnClickListener(this);

        // 当前学生信息（ParentsMeFrag 刷新时已保存）
        UserInfo_P userInfo_p = application.getUserInfo_p();
        edtvName.setText(userInfo_p.getName());
        strBirthday = userInfo_p.getBirthday();
        // Cuts a longer stored value down to ten characters, the yyyy-MM-dd form that
        // chooseBirthday parses and writes.
        if (strBirthday.length() > 10) {
            strBirthday = strBirthday.substring(0, 10);
        }
        tvBirthday.setText(strBirthday);
        sexName = userInfo_p.getSexName();
        // Calling equals on the literal keeps a null sexName from throwing. An unrecognised value
        // leaves both boxes unchecked.
        chbBoy.setChecked("男".equals(sexName));
        chbGirl.setChecked("女".equals(sexName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllySave:
                if (edtvName.getText().toString().isEmpty()) {
                    AbToastUtil.showToast(this, "请输入姓名");
                } else {
                    doPost();
                }
                break;
            case R.id.chbBoy:// 男
                // The two checkboxes act as a pair. Clicking one forces the other off and
                // re-checks the clicked one, so a click never leaves both unchecked.
                chbBoy.setChecked(true);
                chbGirl.setChecked(false);
                sexName = "男";
                break;
            case R.id.chbGirl:// 女
                chbGirl.setChecked(true);
                chbBoy.setChecked(false);
                sexName = "女";
                break;
            case R.id.tvBirthday:
                chooseBirthday();
                break;
            case R.id.ivHead:// 相册选择头像
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                break;
        }
    }

    private void chooseBirthday() {
        // Defaults used when strBirthday can't be parsed. month is zero-based, as DatePickerDialog
        // expects.
        int year = 2010, month = 0, day = 1;
        try {
            // yyyy-MM-dd splits into three parts, and MM minus one gives the zero-based month,
            // e.g. 03 becomes 2. Parts parsed before a failure are kept; the rest keep their
            // defaults.
            String[] s = strBirthday.split("-");
            year = Integer.parseInt(s[0]);
            month = Integer.parseInt(s[1]) - 1;
            day = Integer.parseInt(s[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, so one is added back. %02d pads each part,
                // e.g. month 2 and day 7 give -03-07.
                strBirthday = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                tvBirthday.setText(strBirthday);
            }
        }, year, month, day).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is checked because a result without an Intent has no Uri to read.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            try {
                String path = UriToPathUtil.getRealFilePath(this, data.getData());
                ivHead.setImageBitmap(BitmapFactory.decodeFile(path));
                application.openDialog(this);
                // The dialog opened above is closed by the upload callback.
                upLoadPic("cuobl", path);
            } catch (Exception | OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    /* 保存学生信息*/
    private void doPost() {
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "updatestudentinfo");
        params.put("token", application.getUserInfo_p().getId());
        params.put("name", edtvName.getText().toString());
        params.put("sexName", sexName);
        params.put("birthday", strBirthday);
        // picUrl is sent only after a new upload, so a save without a new picture sends no picUrl.
        if (strPicUrl != null) {
            params.put("picUrl", strPicUrl);
        }
        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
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
                    AbToastUtil.showToast(ReSetStudentInfoActivity.this, msg);
                    // Only status 1 updates the local copy and closes the screen. Other statuses
                    // leave the form open, with the server's msg already shown.
                    if (status == 1) {
                        if (strPicUrl != null) {
                            // ParentsMeFrag 的 assumerole 可能先于 getstudentinfo 返回，头像用的是这里的 picUrl
                            application.getUserInfo_p().setPicUrl(strPicUrl);
                        }
                        finish();// ParentsMeFrag.onResume 重新获取
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 阿里云OSS临时授权
    private OSS oss;
    /**
     * Starts as an empty object and is replaced when the credentials request succeeds. The
     * provider reads this field on each call, so it uses whatever value the field holds at that
     * moment.
     */
    private AliSTS aliSTS = new AliSTS();

    private void fucGetSTS() {
        // The dialog stays until the credentials request finishes; onFinish closes it.
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx?action=assumerole&token="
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
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        aliSTS = (AliSTS) AbJsonUtil.fromJson(data, AliSTS.class);
                        // oss is created here, so a picture upload depends on this reply having
                        // arrived.
                        initOSS();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initOSS() {
        String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // Any failure while building the token is printed, and null is returned to the
                // SDK.
                OSSFederationToken t = null;
                try {
                    t = new OSSFederationToken(aliSTS.getAccessKeyId(), aliSTS.getAccessKeySecret(),
                            aliSTS.getSecurityToken(), aliSTS.getSecurityToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return t;
            }
        };
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        OSSLog.enableLog();

        try {
            // 显示当前头像
            String headUrl = oss.presignConstrainedObjectURL("cuobl", application.getUserInfo_p().getPicUrl(), 30 * 60);
            DIOU.imageLoader.displayImage(headUrl, ivHead, DIOU.headerImageOption);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    private void upLoadPic(String bucketName, String uploadFilePath) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // substring(0, 7) of the yyyy-MM-dd HH:mm:ss text is yyyy-MM, giving keys like
        // Images/yyyy-MM/yyyy-MM<millis>.jpg, unique per millisecond.
        String month = df.format(new Date()).substring(0, 7);
        String millis = "" + System.currentTimeMillis();
        final String objectKey = "Images/" + month + "/" + month + millis + ".jpg";

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only success records the key, which doPost then sends. A failed upload leaves
                // any earlier key in place.
                strPicUrl = objectKey;
                application.closeDialog();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                application.closeDialog();
            }
        });
    }
}
