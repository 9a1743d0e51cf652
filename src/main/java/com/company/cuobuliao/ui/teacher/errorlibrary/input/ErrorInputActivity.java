/*
 * Lets a teacher build a wrong-question entry with a title, a description, a class, a subject and
 * a knowledge point, an optional photo whose recognized text can fill the title, and an optional
 * video, then posts it to the server. onCreate starts the subject and class list requests, the OCR
 * token request and the storage-credential request, and the last of these builds the OSS client
 * that both uploads need. The photo and video flows return through onActivityResult and upload on
 * worker threads. Their callbacks store the object keys in strPfile and strVfile. errorInput later
 * sends those keys with the form. Picker choices share the list, chooseStr and chooseId fields,
 * and picking both a class and a subject triggers the knowledge-point fetch.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.input;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.AliSTS;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.KnowledgePointDate;
import com.company.cuobuliao.model.LessonList;
import com.company.cuobuliao.model.Sao;
import com.company.cuobuliao.view.FileUtil;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.company.cuobuliao.view.UriToPathUtil;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in fields shared between UI callbacks, HTTP callbacks and upload
 * threads, so a value set in one flow is read in another, such as the object keys read by
 * errorInput.
 */
public class ErrorInputActivity extends BaseActivity implements View.OnClickListener {
    private MyApplication application;
    private EditText edtvTitle, edtvDescribe;
    private ImageView ivPhoto;
    /**
     * The ids start as empty strings, which the picker and send checks treat as "not chosen".
     * chooseStr and chooseId hold the picker row currently highlighted and are copied into the
     * matching id field only when the picker is confirmed.
     */
    private String subjectId = "", classId = "", lessonId = "", pointsId = "", chooseStr, chooseId;
    private List<KnowledgePointDate> listPoint = new ArrayList<>();
    private List<LessonList> listLesson = new ArrayList<>();
    private List<GetClassDate> listClass = new ArrayList<>();
    /**
     * The picker dialog reads this single list. Each OpenChoose method clears and refills it, so
     * only the picker opened last is backed by its data.
     */
    private List<Pickers> list = new ArrayList<>();
    private PickerScrollView pickerscrlllview;
    /**
     * PHOTO_REQUEST_VIDEO marks a camera video capture. Picking an existing video uses the literal
     * code 55555 in setVedio and onActivityResult.
     */
    private static final int TAKE_PHOTO = 1, CROP_PHOTO = 2, PHOTO_REQUEST_VIDEO = 111;
    private Uri imageUri;
    /**
     * pfile is the local path of the photo being uploaded. vfile is the local path of a picked
     * video and is cleared when the video is deleted or replaced.
     */
    private String pfile, vfile;
    /**
     * Set only by the OCR token callback. The photo button refuses to open the camera until it is
     * true.
     */
    private boolean hasGotToken = false;

    private static final int REQUEST_CODE_GENERAL_BASIC = 106;

    /**
     * All four entries are requested together, but onCreate only checks the first three before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET};

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errorinput);
        // If any of the three checked permissions is missing, all four are requested at once. The
        // result is not awaited, so setup below runs whether or not the user grants them.
        int permission1 = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission3 = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permission1 != PackageManager.PERMISSION_GRANTED
                || permission2 != PackageManager.PERMISSION_GRANTED
                || permission3 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        // The application object supplies the shared progress dialog and the user id that every
        // request sends as its token.
        application = (MyApplication) getApplication();
        initView();
        // These four calls start asynchronous work that completes in any order. Three of them open
        // the shared progress dialog and close it in their own onFinish.
        fucGetLesson();
        fucGetClassList();
        initAccessToken();
        fucGetSTS();
    }

    /**
     * Asks the OCR SDK for an access token. Success only raises hasGotToken. Failure shows a toast
     * and leaves photo capture blocked for the life of this screen.
     */
    private void initAccessToken() {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError ocrError) {
                ocrError.printStackTrace();
                AbToastUtil.showToast(ErrorInputActivity.this, "licence方式获取token失败");
            }
        }, getApplicationContext());
    }

    /**
     * Registers this activity as the single click handler for every tappable view, and onClick
     * tells them apart by view id.
     */
    private void initView() {
        back(R.id.rllyBack);
        edtvTitle = findViewById(R.id.edtvTitle);
        edtvDescribe = findViewById(R.id.edtvDescribe);
        findViewById(R.id.lilyChooseClass).setOnClickListener(this);
        findViewById(R.id.lilyChooseLesson).setOnClickListener(this);
        findViewById(R.id.lilyChoosePoint).setOnClickListener(this);
        findViewById(R.id.rllyTakePhoto).setOnClickListener(this);
        findViewById(R.id.rllySend).setOnClickListener(this);
        findViewById(R.id.ivVedio).setOnClickListener(this);
        findViewById(R.id.tvReUpVid).setOnClickListener(this);
        findViewById(R.id.tvDeleteVid).setOnClickListener(this);
        ivPhoto = findViewById(R.id.ivPhoto);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sending needs a non-empty title and a chosen subject, checked through the subject
            // label that only the type-2 picker fills. Class, knowledge point and uploads are not
            // required, so they may go out empty or null.
            case R.id.rllySend:
                if (edtvTitle.getText().length() != 0 && edtvTitle.getText() != null) {
                    if (!((TextView) findViewById(R.id.tvLessonName)).getText().toString().isEmpty()) {
                        errorInput();
                    } else {
                        AbToastUtil.showToast(this, "请选择知识点");
                    }
                } else {
                    AbToastUtil.showToast(this, "错题题目不能为空");
                }
                break;
            case R.id.lilyChooseClass:
                // The number passed is the picker type that getChooseBox's confirm button switches
                // on: 1 is class, 2 is subject, 3 is knowledge point.
                OpenChooseClass(1);
                break;
            case R.id.lilyChooseLesson:
                OpenChooseLesson(2);
                break;
            case R.id.rllyTakePhoto:
                // OCR runs right after capture, so the camera is only offered once a token exists.
                if (hasGotToken) {
                    takephoto();
                } else {
                    Toast.makeText(getApplicationContext(), "文字识别错误", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.lilyChoosePoint:
                // Knowledge points are fetched per subject and class pair, so both must be chosen
                // before the point picker can have data.
                if (!lessonId.isEmpty()&&lessonId!=null) {
                    if (!classId.isEmpty()&&classId!=null) {
                        OpenChoosePoint(3);
                    } else {
                        AbToastUtil.showToast(this, "请先选择年级");

                    }
                } else {
                    AbToastUtil.showToast(this, "请先选择科目");

                }
                break;
            case R.id.ivVedio:
                setVedio();
                break;
            case R.id.tvReUpVid:
            // Replace and delete both reset the video area to its empty state. Only the local path
            // and preview are cleared; strVfile keeps whatever key an earlier upload stored.
            case R.id.tvDeleteVid:
                findViewById(R.id.ivVedio).setVisibility(View.VISIBLE);
                findViewById(R.id.lilyShow).setVisibility(View.GONE);
                vfile = null;
                ((ImageView) findViewById(R.id.ivVedioPic)).setImageBitmap(null);
                break;
        }
    }

    /**
     * Despite the constant names, the first file is where a captured video is written and the
     * second receives a JPEG thumbnail taken from a video.
     */
    public static final String IMAGE_FILE_NAME = "facevideo.mp4", IMAGE_FILE_NAME_PIC = "faceImage.jpg";
    private File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
    private File filePic = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_PIC);

    /**
     * Offers two sources: item 0 opens a document chooser for any video type under request 55555,
     * and item 1 starts the camera in video mode under PHOTO_REQUEST_VIDEO.
     */
    private void setVedio() {
        CharSequence[] items = {
                "本地选取",
                "视频拍摄"

        };
        AlertDialog dlg = new AlertDialog.Builder(ErrorInputActivity.this).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 55555);
                } else if (item == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (hasSdcard()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(ErrorInputActivity.this,
                                    "com.company.cuobuliao.ui.fileprovider", file);
                        } else {
                            imageUri = Uri.fromFile(file);
                        }
                        // Only EXTRA_OUTPUT is a standard capture extra. The others are hints that
                        // a camera app may ignore.
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.putExtra("noFaceDetection", true);
                        intent.putExtra("camerasensortype", 2);
                        intent.putExtra("autofocus", true);
                        intent.putExtra("fullScreen", false);
                        intent.putExtra("showActionIcons", false);
                    }
                    // Without mounted storage the intent is started with no output target. The
                    // result handler then checks storage again and shows an error instead of
                    // reading the file.
                    startActivityForResult(intent, PHOTO_REQUEST_VIDEO);
                }

            }

        }).create();
        dlg.show();
    }

    /**
     * Opens the OCR SDK camera in general-content mode and has it write to the FileUtil save file.
     * The REQUEST_CODE_GENERAL_BASIC branch reads that same path for both recognition and upload.
     */
    private void takephoto() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL);
        startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
    }

    /**
     * Fills the picker with six fixed grades, ids "1" to "6", and opens it. It applies no empty
     * check because the list can never be empty.
     */
    private void OpenChooseGrade(int i) {
        list.clear();
        list.add(new Pickers("1", "一年级"));
        list.add(new Pickers("2", "二年级"));
        list.add(new Pickers("3", "三年级"));
        list.add(new Pickers("4", "四年级"));
        list.add(new Pickers("5", "五年级"));
        list.add(new Pickers("6", "六年级"));
        getChooseBox(i);
    }

    /**
     * The empty check matters because getChooseBox reads item 0 unconditionally. An empty class
     * list, such as before the request returns, shows a toast instead of a picker.
     */
    private void OpenChooseClass(int i) {
        list.clear();
        for (GetClassDate getClassDate : listClass) {
            list.add(new Pickers(getClassDate.getID(), getClassDate.getName()));
        }
        if (list.size() == 0) {
            AbToastUtil.showToast(this, "暂无可选班级");

        } else {
            getChooseBox(i);
        }

    }

    /**
     * Same pattern over the subject list loaded by fucGetLesson. It stays empty until that request
     * succeeds with status 1.
     */
    private void OpenChooseLesson(int i) {
        list.clear();
        for (LessonList lessonList : listLesson) {
            list.add(new Pickers(lessonList.getId(), lessonList.getName()));
        }
        if (list.size() == 0) {
            AbToastUtil.showToast(this, "暂无科目");
        } else {
            getChooseBox(i);
        }
    }

    /**
     * Uses the points from the latest fucGetPoint. That list is cleared when a fetch starts, so
     * opening the picker before the reply arrives shows the "none" toast.
     */
    private void OpenChoosePoint(int i) {
        list.clear();
        for (KnowledgePointDate knowledgePointDate : listPoint) {
            list.add(new Pickers(knowledgePointDate.getID(), knowledgePointDate.getName()));
        }
        if (list.size() == 0) {
            AbToastUtil.showToast(this, "暂无知识点，请先添加知识点");
        } else {
            getChooseBox(i);
        }
    }

    /**
     * Builds a bottom sheet over the shared list and preselects its first row. The confirm button
     * copies the highlighted row into the field chosen by type. Callers must ensure the list is
     * non-empty.
     */
    private void getChooseBox(int i) {
        final int type = i;
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        // The custom layout is set after show(), once the dialog has built its own content, so it
        // replaces that content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        //设置内容
        window.setContentView(R.layout.dialogview);
        //设置大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        //初始确定事件
        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // A new class invalidates the chosen point, so the point is cleared and points
                    // are refetched when a subject is already set. For example, choosing a subject
                    // first and then a class triggers the fetch on the class confirm.
                    classId = chooseId;
                    ((TextView) findViewById(R.id.tvClassName)).setText(chooseStr);
                    pointsId = "";
                    ((TextView) findViewById(R.id.tvPointName)).setText("");
                    if (!lessonId.isEmpty()) {
                        fucGetPoint();
                    }
                } else if (type == 2) {
                    // Mirror of the class case: a new subject clears the point and refetches only
                    // if a class is already chosen.
                    lessonId = chooseId;
                    ((TextView) findViewById(R.id.tvLessonName)).setText(chooseStr);
                    pointsId = "";
                    ((TextView) findViewById(R.id.tvPointName)).setText("");
                    if (!classId.isEmpty()) {
                        fucGetPoint();
                    }
                } else if (type == 3) {
                    pointsId = chooseId;
                    ((TextView) findViewById(R.id.tvPointName)).setText(chooseStr);
                }
                dialog.cancel();
            }
        });
        //初始取消事件
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        //初始点击事件
        window.findViewById(R.id.view_none).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                return false;
            }
        });
        //初始化id
        pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
        //初始滚动事件
        pickerscrlllview.setVisibility(View.VISIBLE);
        pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                chooseStr = pickers.getConetnt();
                chooseId = pickers.getId();
            }
        });
        // chooseStr and chooseId are primed with row 0 because onSelect fires only on scrolling.
        // Confirming without scrolling therefore picks the first row.
        pickerscrlllview.setData(list);
        chooseStr = list.get(0).getConetnt();
        chooseId = list.get(0).getId();
        pickerscrlllview.setSelected(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any request fall through and change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_GENERAL_BASIC:
                    if (resultCode == Activity.RESULT_OK) {

                        // The dialog covers OCR of the saved photo. The listener handles only
                        // results, so nothing here closes the dialog if recognition fails.
                        application.openDialog(this);
                        RecognizeService.recGeneralBasic(FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                                new RecognizeService.ServiceListener() {
                                    @Override
                                    public void onResult(String result) {
                                        // Recognized lines are concatenated with no separator. For
                                        // example, lines "1+1" and "=?" become "1+1=?".
                                        String recognizedText = "";
                                        Sao sao = (Sao) AbJsonUtil.fromJson(result, Sao.class);
                                        for (Sao.Words w : sao.getWords_result()) {
                                            recognizedText += w.getWords();
                                        }
                                        // The checkbox decides whether the recognized text
                                        // replaces the title. The photo preview and upload happen
                                        // either way.
                                        if (((CheckBox) findViewById(R.id.cbSelect)).isChecked()) {
                                            ((EditText) findViewById(R.id.edtvTitle)).setText(recognizedText);
                                        }
                                        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath());
                                        ivPhoto.setImageBitmap(bitmap);
                                        // The dialog is closed and reopened to cover the upload
                                        // phase. upLoadPic's callbacks close it again.
                                        application.closeDialog();
                                        application.openDialog(ErrorInputActivity.this);
                                        pfile = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                                        // upLoadPic blocks on waitUntilFinished, so it runs on its
                                        // own thread rather than the UI thread.
                                        new Thread() {
                                            public void run() {
                                                upLoadPic("cuobl", pfile);
                                            }
                                        }.start();
                                    }
                                });
                    }
                    break;
                case PHOTO_REQUEST_VIDEO://录像
                    if (hasSdcard()) {
                        // Only a capture that actually produced the output file is shown and
                        // uploaded. Otherwise the screen stays as it was.
                        if (file.exists()) {
                            findViewById(R.id.ivVedio).setVisibility(View.GONE);
                            findViewById(R.id.lilyShow).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ivVedioPic)).setImageBitmap(getVideoThumbnail(file.getAbsolutePath()));
                            // The thumbnail is re-extracted from the video and written as JPEG
                            // over the filePic path, and that File object is then stored.
                            filePic = saveBitmapFile(getVideoThumbnail(file.getAbsolutePath()), filePic.getAbsolutePath().toString());
                            application.openDialog(this);
                            new Thread() {
                                public void run() {
                                    try {
                                        // The sleep delays the upload by three seconds on the
                                        // worker thread, so the UI is not held.
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // A captured video is uploaded from the fixed capture file,
                                    // and vfile is not set on this path.
                                    upLoadVideo("cuobl", file.getAbsolutePath());
                                }
                            }.start();
                        }
                    } else {
                        AbToastUtil.showToast(ErrorInputActivity.this, "未找到存储卡，无法存储照片！");
                    }
                    break;
                case 55555:
                    if (resultCode == RESULT_OK) {
                        application.openDialog(this);
                        try {
                            // Content Uris from the chooser are converted to a file path, because
                            // both the thumbnail retriever and the upload take paths.
                            Uri uri = data.getData();
                            vfile = UriToPathUtil.getRealFilePath(this, uri);
                            File f = new File(vfile);
                            // If the resolved path has no file behind it, the dialog is closed and
                            // nothing else happens.
                            if (f.exists()) {
                                findViewById(R.id.ivVedio).setVisibility(View.GONE);
                                findViewById(R.id.lilyShow).setVisibility(View.VISIBLE);
                                ((ImageView) findViewById(R.id.ivVedioPic)).setImageBitmap(getVideoThumbnail(vfile.toString()));
                                filePic = saveBitmapFile(getVideoThumbnail(vfile.toString()), filePic.getAbsolutePath().toString());
                                application.openDialog(this);
                                new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        upLoadVideo("cuobl", vfile);
                                    }
                                }.start();
                            } else {
                                application.closeDialog();
                            }
                        } catch (Exception | OutOfMemoryError error) {
                            application.closeDialog();
                            AbToastUtil.showToast(ErrorInputActivity.this, "视频读取失败");
                        }
                    }
                    break;
            }
        }
    }


    /**
     * These hold the object keys stored by the upload callbacks. They are null until an upload
     * succeeds, and errorInput sends them as they are.
     */
    private String strPfile, strVfile;

    /**
     * Posts the form fields with the user id as token. The progress dialog closes in onFinish
     * whether the request succeeds or fails.
     */
    private void errorInput() {
        application.openDialog(this);
        String url = "http://www.errorbank.example/api/app.ashx";
        AbRequestParams params = new AbRequestParams();
        params.put("action", "addwrongquestionbank");
        params.put("token", application.getUserInfo().getUserid());
        params.put("title", edtvTitle.getText().toString());
        params.put("classid", classId);
        params.put("subjectid", lessonId);
        params.put("knowledgePointsID", pointsId);
        params.put("description", edtvDescribe.getText().toString());
        params.put("pfile", strPfile);
        params.put("vfile", strVfile);
        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Status 1 carries the new record id, which opens the student-list screen for
                    // that record and closes this one.
                    if (status == 1) {
                        String id = jsonObject.getString("id");
                        Intent intent = new Intent(ErrorInputActivity.this, SendStudentListActivity.class);
                        intent.putExtra("wqid", id);
                        startActivity(intent);
                        finish();
                    }
                    // The server message is toasted for every parseable reply, success or not. An
                    // unparseable reply only prints a stack trace.
                    Toast.makeText(ErrorInputActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Loads the subjects for the subject picker. Only status 1 replaces listLesson, and any other
     * reply leaves it empty or as it was.
     */
    private void fucGetLesson() {
        application.openDialog(this);
        String url = "http://www.errorbank.example/api/app.ashx?action=getsubjectlist&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        listLesson = (List<LessonList>) AbJsonUtil.fromJson(data, new TypeToken<List<LessonList>>() {
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fucGetPoint() {
        // Clearing first keeps points from an earlier class or subject from being offered while
        // the new request is in flight. No dialog is shown for this fetch.
        listPoint.clear();
        String url = "http://www.errorbank.example/api/app.ashx?action=getknowledgepointslist&token=" +
                application.getUserInfo().getUserid() + "&subjectID=" + lessonId + "&classID=" + classId;
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        listPoint = (List<KnowledgePointDate>) AbJsonUtil.fromJson(data, new TypeToken<List<KnowledgePointDate>>() {
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Loads the teacher's classes and appends them to the list cleared just above.
     */
    private void fucGetClassList() {
        listClass.clear();
        application.openDialog(this);
        String url = "http://www.errorbank.example/api/app.ashx?action=getclasslist&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        List<GetClassDate> listdata = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                        listClass.addAll(listdata);
                        // The class label is filled for the first entry whose id equals classId.
                        // At startup classId is empty, so this matches only an entry with an empty
                        // id, and return ends the callback at the first match.
                        for (GetClassDate getClassDate : listClass) {
                            if (getClassDate.getID().equals(classId)) {
                                ((ThinFontTextView) findViewById(R.id.tvClassName)).setText(getClassDate.getName());
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap bitmap = media.getFrameAtTime();
        return bitmap;
    }

    /**
     * oss stays null until temporary credentials arrive. Both upload methods check it and skip the
     * upload while it is null.
     */
    private OSS oss;
    private AliSTS aliSTS = new AliSTS();

    /**
     * Fetches temporary storage credentials. Only a status 1 reply replaces aliSTS and builds the
     * OSS client, so until then uploads are skipped.
     */
    private void fucGetSTS() {
        application.openDialog(this);
        String url = "http://www.errorbank.example/api/app.ashx?action=assumerole&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        aliSTS = (AliSTS) AbJsonUtil.fromJson(data, AliSTS.class);
                        initOSS();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the OSS client for the fixed endpoint. The provider builds a token from aliSTS each
     * time the SDK asks, so it reads whatever credentials that field holds at that moment. A
     * failure there returns null.
     */
    public void initOSS() {
        String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken t = null;
                try {
                    t = new OSSFederationToken(aliSTS.getAccessKeyId(), aliSTS.getAccessKeySecret(), aliSTS.getSecurityToken(),
                            aliSTS.getExpiration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return t;
            }
        };


        // Connect and socket timeouts are 15 000 ms each, with up to 5 requests at once and 2
        // retries after a failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

        OSSLog.enableLog();
    }

    /**
     * Uploads the photo to the given bucket and blocks until done. Without a client it closes the
     * dialog and returns, leaving strPfile unchanged.
     */
    private void upLoadPic(String bucketName, String uploadFilePath) {
        if (oss == null) { // 上传授权还没拿到
            application.closeDialog();
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first seven characters of the "yyyy-MM-dd HH:mm:ss" format are the year-month part.
        // The key becomes "Images/<yyyy-MM>/<yyyy-MM><millis>.jpg", so keys group by month and
        // differ by upload time.
        String month = df.format(new Date()).toString().substring(0, 7);
        String millis = "" + System.currentTimeMillis();
        final String objectKey = "Images/" + month + "/" + month + millis + ".jpg";

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);

// 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The key is stored only after the upload succeeds, so errorInput never sends a
                // key for a failed upload. A failure keeps any earlier key.
                strPfile = objectKey;
                application.closeDialog();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
// 请求异常
                if (clientExcepion != null) {
// 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                application.closeDialog();
            }
        });
        // Blocks the calling worker thread until one of the callbacks above has run.
        task.waitUntilFinished(); // 等待直到任务完成
    }

    /**
     * Same flow as upLoadPic for a video: the key has the "Video/" prefix and a ".mp4" suffix, and
     * success stores it in strVfile.
     */
    private void upLoadVideo(String bucketName, String uploadFilePath) {
        if (oss == null) { // 上传授权还没拿到
            application.closeDialog();
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String month = df.format(new Date()).toString().substring(0, 7);
        String millis = "" + System.currentTimeMillis();
        final String objectKey = "Video/" + month + "/" + month + millis + ".mp4";

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);

// 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                strVfile = objectKey;
                application.closeDialog();

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
// 请求异常
                if (clientExcepion != null) {
// 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                application.closeDialog();
            }
        });
        // As in upLoadPic, this blocks the worker thread started in onActivityResult until the
        // upload ends.
        task.waitUntilFinished(); // 等待直到任务完成
    }

    /**
     * Only MEDIA_MOUNTED counts as available, so read-only or missing storage returns false.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100, replacing any existing file. On IOException it
     * only prints the trace and still returns the File, which may then be missing or partly
     * written.
     */
    public static File saveBitmapFile(Bitmap bitmap, String filepath) {
        File file = new File(filepath);//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
