/*
 * Shows which students of a class have viewed one wrong question, and lets the teacher remind the
 * ones who have not. The question ID comes from the launching intent. Loading runs as a chain: the
 * class list loads first, then the check records for the question, then the students of the first
 * class. Each student is marked as sent when a matching record shows a view. A header search box
 * narrows the visible list, and a bottom picker dialog switches the class. Submit sends a reminder
 * for every visible student who is not yet marked as sent.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.StudenCheckInfotAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.ErrorCheckSituation;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.JsonForSendStudent;
import com.company.cuobuliao.model.StudentList;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查详情
 */

public class CheckInfoActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private View headerview;

    private PickerScrollView pickerscrlllview;
    private List<Pickers> listPickers = new ArrayList<Pickers>();
    /**
     * chooseStr and chooseId hold the picker's pending selection until it is confirmed. classId
     * starts empty, so the status callback skips loading students when no class was found. wqid is
     * the question whose check status is shown, and sendList carries the JSON of the students to
     * remind.
     */
    private String chooseStr, chooseId, classId = "", wqid, sendList;

    private StudenCheckInfotAdapter adapter;

    private MyApplication application;

    /**
     * These are the check records for this question, filled by getErrorCheckSituation and read by
     * getStudentData, so they must arrive before students are marked as sent.
     */
    private List<ErrorCheckSituation> listSitustion = new ArrayList<ErrorCheckSituation>();
    private List<GetClassDate> listClass = new ArrayList<GetClassDate>();
    /**
     * listStudent holds every student of the chosen class, and listVisible holds the filtered
     * subset that the adapter shows. Both hold the same objects, so a setSend call made through
     * one list shows in the other.
     */
    private List<StudentList> listStudent = new ArrayList<StudentList>();
    private List<StudentList> listVisible = new ArrayList<StudentList>();
    /**
     * This scratch list is rebuilt on each submit from the visible students who are not marked as
     * sent.
     */
    private List<JsonForSendStudent> listForJosn = new ArrayList<JsonForSendStudent>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findquestiondetail);
        application = (MyApplication) getApplication();
        wqid = getIntent().getStringExtra("wqid");
        initView();
        // Starts the loading chain that ends in getStudentData for the first class.
        getClassData();//获取班级id信息
    }

    private void initView() {
        back(R.id.rllyBack);
        // The adapter reads listVisible directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        adapter = new StudenCheckInfotAdapter(this, listVisible);
        headerview = LayoutInflater.from(this).inflate(R.layout.head_view_findquestiondetail, null);
        listView = findViewById(R.id.listView);
        listView.addHeaderView(headerview);
        listView.setAdapter(adapter);
        headerview.findViewById(R.id.lilyChooseClass).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
        EditText editText = headerview.findViewById(R.id.edtvFind);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds listVisible from listStudent on every edit. Typing "12" keeps each
                // student whose name or number contains "12", and clearing the box restores the
                // whole class. Matching is a plain case-sensitive substring test.
                EditText editText = headerview.findViewById(R.id.edtvFind);
                String str = editText.getText().toString();
                listVisible.clear();
                if (!str.isEmpty()) {
                    for (StudentList studentList : listStudent) {
                        if (studentList.getName().contains(str) || studentList.getNumber().contains(str)) {
                            listVisible.add(studentList);
                        }
                    }
                } else {
                    listVisible.addAll(listStudent);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only students in the current filtered view are considered, so a search narrows who
            // gets reminded. For example, three visible students with one marked as sent give two
            // JsonForSendStudent entries, which are serialized into sendList before sendData runs.
            case R.id.tvSubmit:
                listForJosn.clear();
                if (listVisible.size() != 0 && listForJosn != null) {
                    for (StudentList studentList : listVisible) {
                        if (!studentList.isSend()) {
                            listForJosn.add(new JsonForSendStudent(studentList.getID()));
                        }
                    }
                    if (listForJosn.size() != 0 && listForJosn != null) {
                        sendList = AbJsonUtil.toJson(listForJosn);
                        sendData();
                    } else {
                        // This toast says that every student in the list has already viewed the
                        // question.
                        AbToastUtil.showToast(this, "当前列表学生均已查看");
                    }
                } else {
                    AbToastUtil.showToast(this, "没有提醒的学生");
                }
                break;
            case R.id.lilyChooseClass:
                // The picker dialog reads listPickers.get(0), so it opens only when at least one
                // class is loaded.
                if (listClass.size() != 0 && listClass != null) {
                    chooseClass(2);
                } else {
                    AbToastUtil.showToast(this, "没有可选择的班级");
                }
                break;
        }
    }

    /**
     * Copies each class's ID and name into the picker model. The type is passed through to decide
     * what the confirm button does.
     */
    private void chooseClass(final int type) {
        listPickers.clear();
        for (GetClassDate classDate : listClass) {
            listPickers.add(new Pickers(classDate.getID(), classDate.getName()));
        }
        getChooseBox(type);
    }

    private void getChooseBox(final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setContentView(R.layout.dialogview);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only type 2, the class choice, is acted on. The confirmed class replaces
                // classId, its name is shown, and the students are reloaded using the check
                // records already fetched.
                if (type == 2) {
                    classId = chooseId;
                    ((ThinFontTextView) findViewById(R.id.tvClassName)).setText(chooseStr);
                    getStudentData();
                }
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Touching the empty area above the picker closes the dialog. Returning false leaves the
        // touch unconsumed.
        window.findViewById(R.id.view_none).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.cancel();
                return false;
            }
        });
        pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
        pickerscrlllview.setVisibility(View.VISIBLE);
        pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {

            @Override
            public void onSelect(Pickers pickers) {
                chooseStr = pickers.getConetnt();
                chooseId = pickers.getId();
            }
        });
        // chooseStr and chooseId are preset to the first entry so that confirming without
        // scrolling picks the first class, which matches setSelected(0).
        pickerscrlllview.setData(listPickers);
        chooseStr = listPickers.get(0).getConetnt();
        chooseId = listPickers.get(0).getId();
        pickerscrlllview.setSelected(0);
    }

    // 获取班级名称
    private void getClassData() {
        application.openDialog(this);
        // The user's ID is sent as the token parameter, and the same pattern is used in every
        // request here.
        String ursStr = "http://www.errorbook.example/api/app.ashx?action=getclasslist&token="
                + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(ursStr, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                // On failure the loading dialog closes and the chain stops, so neither the check
                // records nor the students are loaded.
                application.closeDialog();
                AbToastUtil.showToast(CheckInfoActivity.this, "请求失败");
            }

            @Override
            public void onSuccess(int i, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        // listClass is replaced by the parsed list rather than filled, and the
                        // first class becomes the default selection.
                        listClass = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                        if (listClass != null && listClass.size() > 0) {
                            classId = listClass.get(0).getID();
                            ((ThinFontTextView) findViewById(R.id.tvClassName)).setText(listClass.get(0).getName());

                        }
                    }
                    // This runs even when status is not 1, so the check records are still fetched.
                    // In that case classId stays empty and no student list is requested
                    // afterwards.
                    getErrorCheckSituation();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the chain stops here with the loading dialog closed.
                    application.closeDialog();
                }
            }
        });
    }

    // 班级学生信息
    private void getStudentData() {
        application.openDialog(this);
        String ursStr = "http://www.errorbook.example/api/app.ashx?action=getstudentlist&token="
                + application.getUserInfo().getUserid() + "&classid=" + classId;
        AbHttpUtil.getInstance(this).get(ursStr, new AbStringHttpResponseListener() {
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
            public void onSuccess(int i, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    // Both lists are cleared before status is checked, so a reply with any other
                    // status leaves the view empty.
                    listStudent.clear();
                    listVisible.clear();
                    if (status == 1) {
                        List<StudentList> listdata = (List<StudentList>) AbJsonUtil.fromJson(data, new TypeToken<List<StudentList>>() {
                        });
                        // For each student, the check records are scanned in order. A record with
                        // the same student ID and isIsView true marks the student as sent and ends
                        // the scan, while each earlier record that does not match sets the flag to
                        // false.
                        for (StudentList studentList : listdata) {
                            for (ErrorCheckSituation errorCheckSituation : listSitustion) {
                                if (studentList.getID().equals(errorCheckSituation.getStudentID()) && errorCheckSituation.isIsView()) {
                                    studentList.setSend(true);
                                    break;
                                }
                                studentList.setSend(false);
                            }
                            listStudent.add(studentList);
                            listVisible.add(studentList);
                        }
                        adapter.notifyDataSetChanged();
                        ((ThinFontTextView) headerview.findViewById(R.id.tvTotalNum)).setText(listStudent.size() + "(人)");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 获取学生检查状态
    private void getErrorCheckSituation() {
        String str = "http://www.errorbook.example/api/app.ashx?action=getsendwrongquestion&token="
                + application.getUserInfo().getUserid() + "&wqid=" + wqid;
        AbHttpUtil.getInstance(this).get(str, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();
                // Students are listed only after the check records have been handled, so their
                // sent flags can be set from them. An empty classId means no class was loaded.
                if (!classId.isEmpty()) getStudentData(); // 查看状态到了再列学生
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    if (s != null) {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            String data = jsonObject.getString("data");
                            // Records are replaced only when status is 1; otherwise the earlier
                            // records stay in place.
                            listSitustion.clear();
                            List<ErrorCheckSituation> listdata = (List<ErrorCheckSituation>) AbJsonUtil.fromJson(data, new TypeToken<List<ErrorCheckSituation>>() {
                            });
                            listSitustion.addAll(listdata);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 提醒学生
    private void sendData() {
        application.openDialog(this);
        // The JSON array built in onClick goes directly into the SID parameter, and the complete
        // URL then passes through application.cleanURL before the request is made.
        String url = "http://www.errorbook.example/api/app.ashx?action=addsendwrongquestion&WQID=" + wqid + "&SID=" + sendList
                + "&token=" + application.getUserInfo().getUserid();
        String str = application.cleanURL(url);
        AbHttpUtil.getInstance(this).get(str, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                application.closeDialog();
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                AbToastUtil.showToast(CheckInfoActivity.this, "请求失败");
            }

            @Override
            public void onSuccess(int i, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Any other status shows the server's msg text instead of the success toast.
                    if (status == 1) {
                        AbToastUtil.showToast(CheckInfoActivity.this, "提醒成功");
                    } else {
                        AbToastUtil.showToast(CheckInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
