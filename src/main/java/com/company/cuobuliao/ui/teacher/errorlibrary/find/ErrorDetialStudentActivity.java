/*
 * Loads one wrong-question record, whose id comes in the "wqid" extra, and fills the title,
 * subject, time and description views from it. If the record carries a photo key, a second request
 * fetches temporary OSS credentials, and showPhoto signs a URL for that key and loads it into the
 * image view. The calls run as a chain: onCreate, then getData, then fucGetSTS, then showPhoto.
 * The fields carry state between the steps: pfile is set in getData and read in showPhoto, and
 * picUrl is set in showPhoto and read by the photo's click handler.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.AliSTS;
import com.company.cuobuliao.view.DIOU;
import com.company.cuobuliao.view.ImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生错题详情：题目、科目、时间、描述和照片
 */
public class ErrorDetialStudentActivity extends BaseActivity {

    private MyApplication application;
    /**
     * token is the id sent with every request, pfile is the photo's object key from the record,
     * and picUrl stays null until a signed URL has been built.
     */
    private String token, pfile, picUrl;
    private ImageView ivPhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errordetial_student);
        // The application also supplies the token below: the teacher's userid when getUserInfo is
        // non-null with a non-empty id, otherwise the parent's id from getUserInfo_p.
        application = (MyApplication) getApplication();
        // 老师和家长都会打开这个页面
        token = application.getUserInfo() != null && !application.getUserInfo().getUserid().isEmpty()
                ? application.getUserInfo().getUserid() : application.getUserInfo_p().getId();
        back(R.id.rllyBack);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the photo is signed, or when the record has no photo, picUrl is null and a
                // tap does nothing.
                if (picUrl != null) {
                    startActivity(new Intent(ErrorDetialStudentActivity.this, ImageActivity.class).putExtra("pic", picUrl));
                }
            }
        });
        getData(getIntent().getStringExtra("wqid"));
    }

    private void getData(String wqid) {
        // The dialog opened here is closed in onFinish, so it goes away after success and failure
        // alike.
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx?action=getwrongquestion&token=" + token + "&wqid=" + wqid;
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            // A failed request leaves the fields as the layout set them; only the dialog is
            // closed.
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject j = new JSONObject(content);
                    // A status of 1 means the record is in "data"; any other status shows the
                    // server's msg as a toast.
                    if (j.getInt("status") == 1) {
                        JSONObject data = j.getJSONObject("data");
                        ((TextView) findViewById(R.id.tvTitle)).setText(data.getString("Title"));
                        ((TextView) findViewById(R.id.tvSubject)).setText("科目：" + data.getString("SubjectsName"));
                        ((TextView) findViewById(R.id.tvTime)).setText("时间：" + data.getString("Add_Time"));
                        ((TextView) findViewById(R.id.tvDescribe)).setText(data.getString("Description"));
                        // An empty Pfile means the record has no photo, so no credential request
                        // is made and picUrl stays null.
                        pfile = data.getString("Pfile");
                        if (!pfile.isEmpty()) {
                            fucGetSTS();
                        }
                    } else {
                        AbToastUtil.showToast(ErrorDetialStudentActivity.this, j.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body ends the parse here, so fields after the
                    // failing one stay unfilled.
                    e.printStackTrace();
                }
            }
        });
    }

    // 取得OSS临时授权后，签名照片地址再显示
    private void fucGetSTS() {
        // The server answers with temporary credentials for the object store, sent under the same
        // token.
        String url = "http://www.app-server.example/api/app.ashx?action=assumerole&token=" + token;
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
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
                    if (j.getInt("status") == 1) {
                        // Only status 1 leads on to the photo; otherwise the image view stays as
                        // it was.
                        showPhoto((AliSTS) AbJsonUtil.fromJson(j.getString("data"), AliSTS.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPhoto(final AliSTS aliSTS) {
        // The provider hands the client the temporary key id, secret and security token taken from
        // the AliSTS reply.
        OSS oss = new OSSClient(getApplicationContext(), "https://oss-cn-hangzhou.aliyuncs.com", new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(aliSTS.getAccessKeyId(), aliSTS.getAccessKeySecret(),
                        aliSTS.getSecurityToken(), aliSTS.getSecurityToken());
            }
        });
        try {
            // The URL is signed for the key pfile in bucket "cuobl" and is valid for 30 * 60 =
            // 1800 seconds, which is 30 minutes; it is stored so that a tap can open it full-size.
            picUrl = oss.presignConstrainedObjectURL("cuobl", pfile, 30 * 60);
            DIOU.imageLoader.displayImage(picUrl, ivPhoto, DIOU.registerImageOption);
        } catch (ClientException e) {
            // If signing throws, picUrl is never assigned and the photo stays inert.
            e.printStackTrace();
        }
    }
}
