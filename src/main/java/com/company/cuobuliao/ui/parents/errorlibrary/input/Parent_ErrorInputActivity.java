/*
 * Lets a parent record a wrong question for the child and post it to the server. onCreate starts
 * two independent requests: the subject list, which fills listLesson for the chooser dialog, and
 * temporary OSS credentials, which create the oss client. Taking a photo goes through the camera
 * activity to a fixed save file. On return the image is shown and uploaded to OSS, and its object
 * key is kept in strPfile. Send checks the title and subject, then posts the title, subject id,
 * description and strPfile, closing the screen when the server answers status 1.
 */
package com.company.cuobuliao.ui.parents.errorlibrary.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.AliSTS;
import com.company.cuobuliao.model.LessonList;
import com.company.cuobuliao.view.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长录入孩子的错题：标题、科目、描述、照片（用老师录入页的布局，不选班级、知识点和视频）
 */
public class Parent_ErrorInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private MyApplication application;
    private EditText edtvTitle, edtvDescribe;
    private List<LessonList> listLesson = new ArrayList<>();
    /**
     * subjectId starts empty so the send check can test isEmpty before a subject is chosen.
     * strPfile stays null until an upload succeeds.
     */
    private String subjectId = "", strPfile;
    /**
     * Created only when the credentials request succeeds; upLoadPic uses it.
     */
    private OSS oss;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errorinput);
        application = (MyApplication) getApplication();
        back(R.id.rllyBack);
        edtvTitle = findViewById(R.id.edtvTitle);
        edtvDescribe = findViewById(R.id.edtvDescribe);
        findViewById(R.id.lilyChooseLesson).setOnClickListener(this);
        findViewById(R.id.rllyTakePhoto).setOnClickListener(this);
        findViewById(R.id.rllySend).setOnClickListener(this);
        // The shared input layout also has class, knowledge point, video and a checkbox. This flow
        // hides them and never reads them.
        findViewById(R.id.lilyChooseClass).setVisibility(View.GONE);
        findViewById(R.id.lilyChoosePoint).setVisibility(View.GONE);
        findViewById(R.id.ivVedio).setVisibility(View.GONE);
        findViewById(R.id.cbSelect).setVisibility(View.GONE);
        // The two requests run concurrently and may complete in either order; neither depends on
        // the other.
        fucGetLesson();
        fucGetSTS();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllySend:
                // The title is checked first, then the subject. Only when both pass is errorInput
                // called, so the photo is optional.
                if (edtvTitle.getText().length() == 0) {
                    AbToastUtil.showToast(this, "错题题目不能为空");
                } else if (subjectId.isEmpty()) {
                    AbToastUtil.showToast(this, "请先选择科目");
                } else {
                    errorInput();
                }
                break;
            case R.id.lilyChooseLesson:
                chooseLesson();
                break;
            case R.id.rllyTakePhoto:
                Intent intent = new Intent(this, CameraActivity.class);
                // The camera writes to the same path that onActivityResult reads back through
                // FileUtil.getSaveFile, so both must keep using that helper.
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_GENERAL);
                startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
                break;
        }
    }

    private void chooseLesson() {
        // listLesson stays empty until the subject request succeeds, so an early tap only shows a
        // toast.
        if (listLesson.size() == 0) {
            AbToastUtil.showToast(this, "暂无科目");
            return;
        }
        // names runs parallel to listLesson by index, so the dialog's which picks both the label
        // and the subject id.
        final String[] names = new String[listLesson.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = listLesson.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                subjectId = listLesson.get(which).getId();
                ((TextView) findViewById(R.id.tvLessonName)).setText(names[which]);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera result leaves the previous photo and strPfile unchanged.
        if (requestCode == REQUEST_CODE_GENERAL_BASIC && resultCode == RESULT_OK) {
            String pfile = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(BitmapFactory.decodeFile(pfile));
            // The dialog opened here is closed by the upload callback, on success or on failure.
            application.openDialog(this);
            upLoadPic(pfile);
        }
    }

    private void upLoadPic(String uploadFilePath) {
        // The key is grouped by month and made unique by the millisecond clock, giving
        // Images/yyyy-MM/yyyy-MM<millis>.jpg.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        final String objectKey = "Images/" + month + "/" + month + System.currentTimeMillis() + ".jpg";
        oss.asyncPutObject(new PutObjectRequest("cuobl", objectKey, uploadFilePath),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Only a successful upload records the key, and a later photo replaces the
                        // earlier key.
                        strPfile = objectKey;
                        application.closeDialog();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        application.closeDialog();
                    }
                });
    }

    private void errorInput() {
        application.openDialog(this);
        AbRequestParams params = new AbRequestParams();
        params.put("action", "addwrongquestionbank");
        params.put("token", application.getUserInfo_p().getId());
        params.put("title", edtvTitle.getText().toString());
        params.put("subjectid", subjectId);
        params.put("description", edtvDescribe.getText().toString());
        // Holds the key of the last successful upload, or no key when no upload has succeeded.
        params.put("pfile", strPfile);
        AbHttpUtil.getInstance(this).post("http://www.errorbank.example/api/app.ashx", params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened at the start of errorInput.
                application.closeDialog();
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server's msg is shown for every parsed reply. The screen closes only on
                    // status 1, so otherwise the parent can correct the input and send again.
                    Toast.makeText(Parent_ErrorInputActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("status") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fucGetLesson() {
        String url = "http://www.errorbank.example/api/app.ashx?action=getsubjectlist&token=" + application.getUserInfo_p().getId();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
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
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("status") == 1) {
                        // Replaces the list reference. chooseLesson reads the field on each tap,
                        // so it sees the new list.
                        listLesson = (List<LessonList>) AbJsonUtil.fromJson(jsonObject.getString("data"), new TypeToken<List<LessonList>>() {
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fucGetSTS() {
        String url = "http://www.errorbank.example/api/app.ashx?action=assumerole&token=" + application.getUserInfo_p().getId();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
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
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("status") == 1) {
                        // Held as a final local so the credential provider can return the same
                        // values each time the SDK calls it.
                        final AliSTS aliSTS = (AliSTS) AbJsonUtil.fromJson(jsonObject.getString("data"), AliSTS.class);
                        // oss is assigned inside this response callback, so a photo upload depends
                        // on this reply having arrived.
                        oss = new OSSClient(getApplicationContext(), "https://oss-cn-hangzhou.aliyuncs.com", new OSSFederationCredentialProvider() {
                            @Override
                            public OSSFederationToken getFederationToken() {
                                return new OSSFederationToken(aliSTS.getAccessKeyId(), aliSTS.getAccessKeySecret(),
                                        aliSTS.getSecurityToken(), aliSTS.getSecurityToken());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
