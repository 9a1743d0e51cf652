/*
 * Builds a search filter for the wrong-question bank and returns it as a SearchInfo to whichever
 * screen started it for a result. On creation it loads the teacher's class list and, once that
 * request finishes, the subject list. Knowledge points are fetched only after both a class and a
 * subject are chosen, because that request needs both IDs. Every picker (class, applicable grade,
 * subject, knowledge point) fills the shared listPickers and opens the same bottom dialog, whose
 * confirm button routes the selection by a type code. Start and end times come back from
 * ChooseTimeActivity through onActivityResult, and tapping search copies every chosen value into
 * searchInfo and finishes with result code 1.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.KnowledgePointDate;
import com.company.cuobuliao.model.LessonList;
import com.company.cuobuliao.model.SearchInfo;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindWayActivity extends BaseActivity implements View.OnClickListener {
    private PickerScrollView pickerscrlllview;
    private MyApplication application;
    private EditText edtvContent;
    /**
     * Current picker selection: set to the first entry when a dialog opens, updated on each scroll
     * selection, and read only when the dialog's confirm button is tapped.
     */
    private String chooseStr, chooseId;  //choosedialog
    /**
     * Filled field by field and sent back whole in the result Intent, where the caller reads it
     * with getSerializableExtra.
     */
    private SearchInfo searchInfo = new SearchInfo();
    /**
     * ID of the applicable grade, one of "1" to "6" from chooseFitGrade, sent as the search's
     * grade filter.
     */
    private String fitgradeId = "";
    private String gradeId = ""; //年级id
    private String classId = "";
    private String strStart = "";//开始时间
    private String strEnd = ""; //结束时间
    private String lessonId = "";//科目id
    private String pointsId = ""; //知识点id
    /**
     * Shared by every picker: each opener clears and refills it before getChooseBox reads it, so
     * only one picker's data is held at a time.
     */
    private List<Pickers> listPickers = new ArrayList<>();
    /**
     * Each of these lists is replaced wholesale by its network callback when the server reports
     * status 1; on any other outcome it keeps its earlier contents.
     */
    private List<GetClassDate> listClass = new ArrayList<>();
    private List<KnowledgePointDate> listPoint = new ArrayList<>();
    private List<LessonList> listLesson = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findway);
        application = (MyApplication) getApplication();
        initView();  //点击获取班级科目,年级
        // Starts the chained loads: the class request's onFinish triggers the subject request, and
        // the progress dialog opened there is closed only when the subject request finishes.
        getClassData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the time screen closes without returning one, leaves both times
        // as they were.
        if(data!=null){
            switch (requestCode){
                // Request codes 111 and 222 match the start and end time launches in onClick, so
                // one ChooseTimeActivity serves both fields.
                case 111:   //开始时间
                    strStart = data.getStringExtra("time");
                    // Only a non-empty time updates the label and searchInfo.
                    if (!strStart.isEmpty()) {
                        searchInfo.setSat(strStart);
                        ((ThinFontTextView) findViewById(R.id.tvStartTime)).setText(strStart);
                    }
                    break;
                case 222:  //结束时间
                    strEnd = data.getStringExtra("time");
                    if (!strEnd.isEmpty()) {
                        searchInfo.setEat(strEnd);
                        ((ThinFontTextView) findViewById(R.id.tvEndTime)).setText(strEnd);
                    }
                    break;
            }
        }
    }
    /**
     * init
     */
    private void initView() {
        back(R.id.rllyBack);
        edtvContent = findViewById(R.id.edtvContent);
        findViewById(R.id.lilyClass).setOnClickListener(this);  //被点击的控件
        findViewById(R.id.lilyFitGrade).setOnClickListener(this);
        findViewById(R.id.lilyChooseLesson).setOnClickListener(this);
        findViewById(R.id.lilyChoosePoint).setOnClickListener(this);
        findViewById(R.id.lilyStartTime).setOnClickListener(this);
        findViewById(R.id.lilyEndTime).setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lilyChooseLesson:  //科目
                OpenChooseLesson(4);
                break;
            case R.id.lilyChoosePoint:   //知识点
                // Knowledge points depend on both subject and class, so both must be chosen before
                // the point picker opens; the subject check comes first, so with neither chosen
                // the subject prompt is shown.
                if (!lessonId.isEmpty() && lessonId != null) {
                    if (!classId.isEmpty() && classId != null) {
                        OpenChoosePoint(5);
                    } else {
                        AbToastUtil.showToast(FindWayActivity.this, "请先选择班级");

                    }
                } else {
                    AbToastUtil.showToast(FindWayActivity.this, "请先选择科目");
                }
                break;
            case R.id.lilyClass:
                // The class list comes from getClassData; if it is still empty, the user gets a
                // toast instead of an empty dialog.
                if (listClass.size() == 0 || listClass == null) {
                    AbToastUtil.showToast(FindWayActivity.this, "没有可选择的班级");
                } else {
                    chooseClass(2);
                }
                break;
            case R.id.lilyFitGrade:  //适用年级
                chooseFitGrade(3);
                break;
            case R.id.lilyStartTime:  //开始时间
                startActivityForResult(new Intent(this, ChooseTimeActivity.class), 111);
                break;
            case R.id.lilyEndTime:    //结束时间
                startActivityForResult(new Intent(this, ChooseTimeActivity.class), 222);
                break;
            case R.id.tvSearch:       //确定
                // Every filter is written here, overriding the times set earlier in
                // onActivityResult; filters never chosen go through as empty strings.
                String strContent = edtvContent.getText().toString();
                searchInfo.setTags(strContent);   //搜索内容点击
                searchInfo.setKid(pointsId); //知识点
                searchInfo.setSubjectid(lessonId); //科目
                searchInfo.setSat(strStart);
                searchInfo.setEat(strEnd);
                searchInfo.setGradeid(fitgradeId);  //适用年级，科目
                searchInfo.setClassid(classId);  //班级Id
                searchInfo.setJiji("2017");

                Intent intent = new Intent();
                intent.putExtra("searchInfo", searchInfo);
                // The caller matches on its own request code and only needs a non-null Intent
                // carrying the "searchInfo" extra.
                setResult(1, intent); //返回结果
                finish();

                break;
        }
    }
    /**
     * choose fit grade
     *
     * @param type
     */
    public void chooseFitGrade(final int type) {
        // Six fixed options with IDs "1" to "6", so this picker never opens empty.
        listPickers.clear();
        listPickers.add(new Pickers("1", "适用于一年级"));
        listPickers.add(new Pickers("2", "适用于二年级"));
        listPickers.add(new Pickers("3", "适用于三年级"));
        listPickers.add(new Pickers("4", "适用于四年级"));
        listPickers.add(new Pickers("5", "适用于五年级"));
        listPickers.add(new Pickers("6", "适用于六年级"));
        getChooseBox(type);
    }
    /**
     * open choose dialog
     *
     * @param type
     */
    private void chooseClass(int type) {
        // Only reached from onClick when listClass is non-empty, which getChooseBox requires.
        listPickers.clear();
        for (GetClassDate classes : listClass) {
            listPickers.add(new Pickers(classes.getID(), classes.getName()));
        }
        getChooseBox(type);
    }
    private void OpenChooseLesson(int type) {
        listPickers.clear();  //清除list，这样就会放入选择的数据
        for (LessonList lessonList : listLesson) {
            // 输入pickers
            listPickers.add(new Pickers(lessonList.getId(), lessonList.getName()));
        }
        // getChooseBox reads listPickers.get(0), so an empty list must stop here with a toast.
        if (listPickers.size() == 0) {
            AbToastUtil.showToast(FindWayActivity.this, "暂无科目"); //没有科目
        } else {
            getChooseBox(type);
        }

    }
    private void OpenChoosePoint(int type) {
        listPickers.clear();
        for (KnowledgePointDate knowledgePointDate : listPoint) {
            listPickers.add(new Pickers(knowledgePointDate.getID(), knowledgePointDate.getName()));
        }
        if (listPickers.size() == 0) {
            AbToastUtil.showToast(FindWayActivity.this, "暂无知识点，请先添加知识点");
        } else {
            getChooseBox(type);
        }
    }
    /**
     * Opens a bottom picker over listPickers and, on confirm, stores chooseId and chooseStr into
     * the field selected by type: 2 class, 3 applicable grade, 4 subject, 5 knowledge point.
     * listPickers must be non-empty. For example, opening the subject picker (type 4), scrolling
     * to the second subject and confirming sets lessonId to that subject's ID, blanks the chosen
     * point, and, if a class is already set, reloads the point list for the new class and subject
     * pair.
     */
    private void getChooseBox(final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before the window setup because AlertDialog builds its own content when
        // shown; setting the layout afterwards replaces that content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setContentView(R.layout.dialogview);  //点开dialog
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);   //从下面出现
        window.setGravity(Gravity.BOTTOM);
        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {  //确定
            @Override
            public void onClick(View v) {
                if (type == 2) {     //班级
                    classId = chooseId;
                    ((ThinFontTextView) findViewById(R.id.tvClassName)).setText(chooseStr);
                    // A chosen point belongs to the old class and subject pair, so it is cleared,
                    // and the list is refetched only when a subject is already set.
                    pointsId = "";  //换班级后重新调取知识点
                    ((TextView) findViewById(R.id.tvPointName)).setText("");
                    if (!lessonId.isEmpty()) {
                        fucGetPoint();
                    }
                } else if (type == 3) { //适用年级
                    fitgradeId = chooseId;
                    ((ThinFontTextView) findViewById(R.id.tvFitGradeName)).setText(chooseStr);
                } else if (type == 4) {  //科目
                    lessonId = chooseId;  //选择科目成功后再掉取知识点
                    ((TextView) findViewById(R.id.tvLessonName)).setText(chooseStr);
                    pointsId = "";
                    ((TextView) findViewById(R.id.tvPointName)).setText("");
                    if (!classId.isEmpty()) {
                        fucGetPoint();
                    }
                } else if(type ==5){ //知识点
                    pointsId=chooseId;
                    ((TextView) findViewById(R.id.tvPointName)).setText(chooseStr);
                }
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        //touch other layout can exit
        window.findViewById(R.id.view_none).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.cancel();
                // Returning false lets the touch carry on to the view after the dialog is
                // cancelled.
                return false;
            }
        });

        pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
        pickerscrlllview.setVisibility(View.VISIBLE);
        pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                // Holds the label and ID until confirm; scrolling alone changes none of the
                // activity's filters.
                chooseStr = pickers.getConetnt();
                chooseId = pickers.getId();
            }
        });
        pickerscrlllview.setData(listPickers);
        // Preselecting index 0 means confirming without scrolling picks the first entry.
        chooseStr = listPickers.get(0).getConetnt();
        chooseId = listPickers.get(0).getId();
        pickerscrlllview.setSelected(0);//默认选中第一个值
    }
    /**
     * get class data
     */
    private void getClassData() {
        // This progress dialog stays open through both this and the subject request;
        // fucGetLesson's onFinish closes it.
        application.openDialog(this);
        String url = "http://www.app-server.example/api/app.ashx?action=getclasslist"
                + "&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() { //先进行科目选取
                // onFinish follows both success and failure, so the subject list loads even when
                // the class request fails.
                fucGetLesson();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // "data" is read before status is checked; a missing key throws JSONException
                    // and listClass keeps its old contents.
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        listClass = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * get lesson data
     */
    private void fucGetLesson() {
        String url = "http://www.app-server.example/api/app.ashx?action=getsubjectlist"
                + "&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Closes the dialog opened in getClassData, ending the chained load.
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
                    if (status == 1) {
                        String data = jsonObject.getString("data");
                        listLesson = (List<LessonList>) AbJsonUtil.fromJson(data, new TypeToken<List<LessonList>>() {
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * get data points
     */
    private void fucGetPoint() {
        // Cleared before the request, so a failed or non-1 response leaves it empty and the point
        // picker shows its toast instead of the previous pair's points.
        listPoint.clear();
        String url = "http://www.app-server.example/api/app.ashx?action=getknowledgepointslist"
                + "&token=" + application.getUserInfo().getUserid()
                + "&subjectID=" + lessonId
                + "&classID=" + classId;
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
                    JSONObject jsonObject = new JSONObject(content);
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
        });
    }
}
