/*
 * Shows a teacher's scan results for one class as swipeable tabs, one tab per exercise type.
 * onCreate reads the class id and time from the intent, sets up the views, then requests the class
 * list. When that list arrives, the callback picks the passed-in class, or the first one, and
 * requests that class's exercise types. Each type becomes a ScanResultFragment that receives
 * typeId, classId and time as arguments. Tapping the class selector opens a bottom picker dialog,
 * and confirming a choice changes classId and rebuilds every tab through the same exercise
 * request.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.GetExercise;
import com.company.cuobuliao.view.MyAbSlidingTabView;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师端-扫描结果
 */
public class ScanResultActivity extends BaseActivity {

    private LinearLayout lilyChooseClass;
    private PickerScrollView pickerscrlllview;
    private MyAbSlidingTabView mAbSlidingTabView;
    /**
     * The intent value in onCreate overwrites this and may be null, in which case no class matches
     * and the first class is shown.
     */
    private String classId = "";
    /**
     * Holds the picker's pending selection; it only reaches classId when the confirm button is
     * tapped.
     */
    private String chooseStr, chooseId;
    private List<Fragment> mFragments = new ArrayList<>();
    // 页面标题
    private List<String> tabTypeTexts = new ArrayList<>();
    private List<GetExercise> listExercise = new ArrayList<>();
    private List<GetClassDate> listClass = new ArrayList<>();
    /**
     * Picker entries, rebuilt from listClass on every tap of the class selector.
     */
    private List<Pickers> list = new ArrayList<>();
    /**
     * Passed unchanged to every tab fragment as its "time" argument.
     */
    private String strChooseTime = "";
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homelistdetail);

        classId = getIntent().getStringExtra("classId");
        strChooseTime = getIntent().getStringExtra("time");

        application = (MyApplication) getApplication();
        init();
        // Runs after init because its callback writes tvClassName and fills mAbSlidingTabView.
        fucGetClassList();
    }

    private void init() {
        back(R.id.rllyBack);
        lilyChooseClass = findViewById(R.id.lilyChooseClass);
        lilyChooseClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that repeated taps do not append duplicate entries.
                list.clear();
                for (GetClassDate entity : listClass) {
                    list.add(new Pickers(entity.getID(), entity.getName()));
                }
                // The dialog reads list.get(0), so it opens only when classes have loaded; an
                // empty or failed class request leads to the toast instead.
                if (list.size() > 0) {
                    OpenChooseUnitMenu();
                } else {
                    AbToastUtil.showToast(ScanResultActivity.this, "");
                }
            }
        });
        mAbSlidingTabView = findViewById(R.id.mAbSlidingTabView);
        // Keeps only the neighbouring pages alive, so each swipe may recreate the fragments of
        // pages further away.
        mAbSlidingTabView.getViewPager().setOffscreenPageLimit(1);
        mAbSlidingTabView.setTabTextColor(getResources().getColor(
                R.color.black));
        mAbSlidingTabView.setTabTextSize(25);
        mAbSlidingTabView.setTabSelectColor(getResources().getColor(
                R.color.orange));
        mAbSlidingTabView
                .setTabLayoutBackgroundResource(R.color.white);
        mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 弹出选择对话框
     */
    private void OpenChooseUnitMenu() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        //在这里，实现了直接加载布局文件
        window.setContentView(R.layout.dialogview);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the pending picker choice; fucGetExercise reads classId, so this
                // assignment must come before that call.
                classId = chooseId;
                ((TextView) findViewById(R.id.tvClassName)).setText(chooseStr);
                fucGetExercise();
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.view_none).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.cancel();
                // Returning false does not consume the touch, so the event continues while the
                // dialog closes.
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
        pickerscrlllview.setData(list);
        // Preset to the first entry, matching setSelected(0), so that confirming without scrolling
        // still selects a class.
        chooseStr = list.get(0).getConetnt();
        chooseId = list.get(0).getId();
        pickerscrlllview.setSelected(0);
    }

    /**
     * 班级列表
     */
    private void fucGetClassList() {
        // Cleared before the request because the success callback only appends to it.
        listClass.clear();
        // The token parameter carries the user id.
        String url = "http://www.api-host.example/api/app.ashx?action=getscinfoclass&token=" + application.getUserInfo().getUserid();
        AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            // Failures are ignored, so listClass stays empty and the selector later shows its
            // toast.
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.optString("data");
                    if (status == 1) {
                        List<GetClassDate> listdata = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
                        });
                        listClass.addAll(listdata);
                        if (listClass.size() > 0) {
                            //显示传入的班级，没有传入时显示第一个的班级名称
                            GetClassDate shown = listClass.get(0);
                            // The loop does not stop at a match, so if ids repeat, the last match
                            // wins. For example, with classId "12" and classes [A(5), B(12)], B is
                            // shown and classId stays "12"; with a null classId, A is shown and
                            // classId becomes "5".
                            for (GetClassDate c : listClass) {
                                if (c.getID().equals(classId)) {
                                    shown = c;
                                }
                            }
                            classId = shown.getID();
                            ((ThinFontTextView) findViewById(R.id.tvClassName))
                                    .setText(shown.getName());

                            // Chained here so that the exercise request runs only once classId
                            // holds an id from the loaded list.
                            fucGetExercise();
                        }
                    } else {
                        // A non-success status shows the server's own msg text.
                        String msg = jsonObject.getString("msg");
                        AbToastUtil.showToast(ScanResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the class name and tabs stay as they
                    // were.
                    e.printStackTrace();
                }
            }
        });
    }

    public void fucGetExercise() {
        // Cleared both before the request and again in the callback before the new data is added.
        listExercise.clear();
        String url = "http://www.api-host.example/api/app.ashx?action=getexercise&token=" + application.getUserInfo().getUserid() + "&classid=" + classId;
        // Sent as a POST, with every parameter in the query string.
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode,
                                  String content, Throwable error) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.optString("data");
                    if (status == 1) {
                        List<GetExercise> listdata = (List<GetExercise>) AbJsonUtil.fromJson(data,
                                new TypeToken<List<GetExercise>>() {
                                });
                        listExercise.clear();
                        listExercise.addAll(listdata);
                        // Fragments and titles are rebuilt together, so the title at index j
                        // labels the fragment at index j.
                        mFragments.clear();
                        tabTypeTexts.clear();
                        for (int j = 0; j < listExercise.size(); j++) {
                            Bundle bundle = new Bundle();
                            ScanResultFragment frag = new ScanResultFragment();
                            // Concatenating with "" turns the id into a string whatever type getId
                            // returns.
                            bundle.putString("typeId", listExercise.get(j).getId() + "");
                            // classId is read when the response arrives, so a class change made
                            // during the request is what the fragments receive.
                            bundle.putString("classId", classId);
                            bundle.putString("time", strChooseTime);
                            frag.setArguments(bundle);
                            mFragments.add(frag);
                            tabTypeTexts.add(listExercise.get(j).getName());
                        }
                        // Removes the previous class's tabs before adding the new set, so that
                        // they do not pile up.
                        mAbSlidingTabView.removeAllItemViews();
                        mAbSlidingTabView.addItemViews(tabTypeTexts, mFragments);
                    } else {
                        // Unlike the class request, this shows a fixed failure message rather than
                        // the server's msg.
                        Toast.makeText(getApplication(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse error leaves the existing tabs in place.
                    e.printStackTrace();
                }
            }
        });
    }
}
