/*
 * Lists the students of one class and lets the user switch to another class. onCreate takes the
 * class id and name from the intent, builds the views, and then starts two asynchronous requests.
 * The getstudentlist response fills listStudent and the head-count label. The getclasslist
 * response fills listClass. Tapping the class row copies listClass into listPickers and opens a
 * bottom picker dialog. Confirming a choice sets classId to the picked id and repeats the student
 * request, so the picker only has choices once the class list has arrived.
 */
package com.company.cuobuliao.ui.teacher.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ClassStudentAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.ClassStudent;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.StudentList;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoActivity extends BaseActivity {

    private TextView tvClassName;
    private LinearLayout lilyChooseClass;
    private String classId;
    private String className;
    private String chooseStr;
    private String chooseId;
    private ListView listView;
    private ClassStudentAdapter adapter;
    private List<ClassStudent> list = new ArrayList<>();
    private List<StudentList> listStudent = new ArrayList<>();
    private List<GetClassDate> listClass = new ArrayList<>();
    /**
     * Rebuilt from listClass each time the class row is tapped; this is the picker dialog's data.
     */
    private List<Pickers> listPickers = new ArrayList<Pickers>();
    private PickerScrollView pickerscrlllview;
    private MyApplication application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classinfo);
        application = (MyApplication) getApplication();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The launching intent must carry extras holding "classId" and "className" as strings.
        classId = (String) b.get("classId");
        className = (String) b.get("className");
        initView();
        getStudentData();
        getClassInfo();
    }

    private void initView() {
        back(R.id.rllyBack);
        lilyChooseClass = findViewById(R.id.lilyChooseClass);
        tvClassName = findViewById(R.id.tvClassName);
        tvClassName.setText(className);
        for (GetClassDate date : listClass) {
            String temp = date.getID() + "";
            if (temp.equals(classId)) {
                tvClassName.setText(date.getName());
            }
        }
        lilyChooseClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that repeated taps don't stack duplicate entries.
                listPickers.clear();
                for (GetClassDate date : listClass) {
                    listPickers.add(new Pickers(date.getID(), date.getName()));
                }
                if (listPickers.size() > 0) {
                    OpenChooseUnitMenu();
                } else {
                    AbToastUtil.showToast(ClassInfoActivity.this, "");
                }
            }
        });
        listView = findViewById(R.id.listView);
        adapter = new ClassStudentAdapter(this, listStudent);
        listView.setAdapter(adapter);
    }

    private void getStudentData() {
        // The logged-in user's id is sent as the token query parameter.
        String token = application.getUserInfo().getUserid();
        String url = "http://www.app-server.example/api/app.ashx?action=getstudentlist&classid=" + classId + "&token=" + token;
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // The shared progress dialog is closed when the request finishes.
                application.closeDialog();
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // The reply is expected as {"status":…, "data":…}, where status 1 means
                    // success and data holds a JSON array. A missing key throws JSONException,
                    // which is logged, and the list is left unchanged.
                    int status = obj.getInt("status");
                    String data = obj.getString("data");
                    if (status == 1) {
                        // The list is cleared before refilling, so reloading after a class switch
                        // replaces the previous class's students rather than appending to them.
                        listStudent.clear();
                        List<StudentList> listdata = (List<StudentList>) AbJsonUtil.fromJson(data, new TypeToken<List<StudentList>>() {
                        });
                        listStudent.addAll(listdata);
                        // listStudent is refilled in place rather than replaced, so the list
                        // object given to the adapter in initView stays current and only needs a
                        // refresh.
                        adapter.notifyDataSetChanged();
                        ((ThinFontTextView) findViewById(R.id.thinFontTextView)).setText(listStudent.size() + "（人）");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a bottom-sheet style dialog around a PickerScrollView that offers the entries in
     * listPickers.
     */
    private void OpenChooseUnitMenu() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() is called before the window content is replaced: the dialog installs its own
        // layout when it is first shown, which would otherwise overwrite dialogview.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setContentView(R.layout.dialogview);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        window.setGravity(Gravity.BOTTOM);
        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {
            //确定按钮
            @Override
            public void onClick(View v) {
                // Only the confirm button applies the pending choice. The class label is looked up
                // in the activity's layout, not in the dialog window.
                classId = chooseId;
                ((TextView) findViewById(R.id.tvClassName)).setText(chooseStr);
                getStudentData();
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.view_none).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the empty area closes the dialog. Returning false leaves the touch
                // unconsumed.
                dialog.cancel();
                return false;
            }
        });
        pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
        pickerscrlllview.setVisibility(View.VISIBLE);
        pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                // Scrolling only updates the pending choice; nothing changes until confirm is
                // pressed.
                chooseStr = pickers.getConetnt();
                chooseId = pickers.getId();
            }
        });
        pickerscrlllview.setData(listPickers);
        // Preselects the first entry, so confirming without scrolling picks it. The caller opens
        // this menu only when listPickers has entries, so index 0 exists.
        chooseStr = listPickers.get(0).getConetnt();
        chooseId = listPickers.get(0).getId();
        pickerscrlllview.setSelected(0);
    }

    private void getClassInfo() {
        list.clear();
        String token = application.getUserInfo().getUserid();
        String url = "http://www.app-server.example/api/app.ashx?action=getclasslist&token=" + token;
        // A POST request, with the action and token carried in the URL query.
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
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
                    JSONObject obj = new JSONObject(s);
                    int status = obj.getInt("status");
                    String data = obj.getString("data");
                    if (status == 1) {
                        List<GetClassDate> listdata = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                        // Appends without clearing first; onCreate is the only caller, so it runs
                        // once per activity.
                        listClass.addAll(listdata);
                    } else {
                        // Any status other than 1 shows a short toast.
                        Toast.makeText(getApplication(), "获取班级数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
