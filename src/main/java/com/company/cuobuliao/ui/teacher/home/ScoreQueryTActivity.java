/*
 * Teacher screen for querying student points over a date range for one class and one subject,
 * shown as a ranked list with a sortable header. On start it loads the class list, picks the first
 * class, then loads subjects, picks the first subject and runs the points query, so each step
 * starts the next. Class, subject and both dates live in fields that the query URL reads. The
 * picker dialog writes them, and so do the date results that come back from ChooseTimeActivity.
 * Results are kept whole in one list and copied in sorted order into the list the adapter shows.
 */
package com.company.cuobuliao.ui.teacher.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ScoreQueryAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.Gradeclass;
import com.company.cuobuliao.model.Integralcount;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询
 */
public class ScoreQueryTActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication application;
    private String strStartTime;
    private String strEddTime;
    /**
     * Empty until the class list loads or the user picks a class; while empty, tapping the subject
     * row shows a toast instead of opening the picker.
     */
    private String classid = "";
    /**
     * Empty after a class change until a subject is loaded or picked, and it goes into the query
     * URL as is.
     */
    private String subjectid = "";
    /*
      年级列表
     */
    private List<Gradeclass> listClass = new ArrayList<>();
    /*
      科目列表
    */
    private List<Gradeclass> listSubject = new ArrayList<>();

    private ScoreQueryAdapter adapter;
    private ListView listView;
    private View headerView;

    /**
     * Backing list handed to ScoreQueryAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same object after notifyDataSetChanged.
     */
    private List<Integralcount> listIntegralcount = new ArrayList<>();

    /**
     * Full last query result that every header sort starts from; the sort methods reorder this
     * list in place, and its contents are then copied into the displayed list.
     */
    private List<Integralcount> listIntegralcountAll = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorequery_t);
        application = (MyApplication) this.getApplication();
        initView();
        // Starts the load chain class list, then subject list, then points query; the first query
        // needs a class and a subject id, so it cannot run before that.
        fucGetClassList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is used for the start-date picker and 222 for the end-date picker, both
        // sent from onClick.
        switch (requestCode) {
            case 111:
                if (data != null) {
                    String strTime = data.getStringExtra("time");
                    // An empty time string leaves the old date and label unchanged.
                    if (!strTime.isEmpty()) {
                        ((ThinFontTextView) findViewById(R.id.tvStartTime)).setText(strTime);
                        strStartTime = strTime;
                    }
                }
                break;
            case 222:
                if (data != null) {
                    String strTime = data.getStringExtra("time");
                    if (!strTime.isEmpty()) {
                        ((ThinFontTextView) findViewById(R.id.tvEddTime)).setText(strTime);
                        strEddTime = strTime;
                    }
                }
                break;
        }
    }

    private void initView() {
        back(R.id.rllyBack);
        findViewById(R.id.rllyClassName).setOnClickListener(this);
        findViewById(R.id.rllySubject).setOnClickListener(this);
        findViewById(R.id.tvStartTime).setOnClickListener(this);
        findViewById(R.id.tvEddTime).setOnClickListener(this);
        findViewById(R.id.lilySearch).setOnClickListener(this);
        // The header row holds the two sort icons, so their listeners are found through headerView
        // and not the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.head_view_integralcount, null);
        listView = findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        adapter = new ScoreQueryAdapter(this, listIntegralcount);
        listView.setAdapter(adapter);
        headerView.findViewById(R.id.ivSort).setOnClickListener(this);
        headerView.findViewById(R.id.ivSortNum).setOnClickListener(this);


        // Start and end both default to today in yyyy-MM-dd form, so a first query covers a single
        // day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String time = df.format(System.currentTimeMillis());
        ((ThinFontTextView) findViewById(R.id.tvStartTime)).setText(time);
        ((ThinFontTextView) findViewById(R.id.tvEddTime)).setText(time);
        strStartTime = time;
        strEddTime = time;

    }

    /**
     * Score sort toggle: 1 means descending, which matches the order shown after each load, so the
     * first tap switches to ascending.
     */
    private int sortCode = 1;
    /**
     * Number sort toggle, starting at -1 so the first tap falls into the else branch and sorts
     * ascending by number, and the next tap sorts descending.
     */
    private int sortNum = -1;

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.ivSort:
                // The displayed list is cleared and refilled from listIntegralcountAll, so sorting
                // never needs a new request.
                listIntegralcount.clear();
                if (sortCode == 1) {
                    sortCode = 0;
                    listIntegralcount.addAll(sortUp(listIntegralcountAll));
                    ((ImageView) headerView.findViewById(R.id.ivSort)).setImageResource(R.drawable.icon_sort_p);
                } else {
                    sortCode = 1;
                    listIntegralcount.addAll(sortDown(listIntegralcountAll));
                    ((ImageView) headerView.findViewById(R.id.ivSort)).setImageResource(R.drawable.icon_sort_down);
                    ((ImageView) headerView.findViewById(R.id.ivSortNum)).setImageResource(R.drawable.icon_sort_normal);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tvStartTime:
                i = new Intent(this, ChooseTimeActivity.class);
                startActivityForResult(i, 111);
                break;
            case R.id.tvEddTime:
                i = new Intent(this, ChooseTimeActivity.class);
                startActivityForResult(i, 222);
                break;
            case R.id.rllySubject:
                // Subjects are tied to a chosen class, so the picker is refused until classid is
                // set.
                if (classid.isEmpty()) {
                    AbToastUtil.showToast(this, "选择班级后才可选择科目");
                    return;
                }
                OpenChooseJubject();
                break;
            case R.id.lilySearch:
                // The list is cleared first so stale rows are gone while the request runs;
                // fucGetScoreQuery refills it when the response arrives.
                listIntegralcount.clear();
                fucGetScoreQuery();
                break;
            case R.id.rllyClassName:
                OpenChooseGrade();
                break;
            case R.id.ivSortNum:
                listIntegralcount.clear();
                if (sortNum == 1) {
                    sortNum = 0;
                    listIntegralcount.addAll(sortDownNum(listIntegralcountAll));
                    ((ImageView) headerView.findViewById(R.id.ivSortNum)).setImageResource(R.drawable.icon_sort_down);
                } else {
                    sortNum = 1;
                    listIntegralcount.addAll(sortUpNum(listIntegralcountAll));
                    ((ImageView) headerView.findViewById(R.id.ivSortNum)).setImageResource(R.drawable.icon_sort_p);
                    ((ImageView) headerView.findViewById(R.id.ivSort)).setImageResource(R.drawable.icon_sort_normal);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 获取积分查询
     */
    private void fucGetScoreQuery() {
        // Shows the shared loading dialog; onFinish below closes it, so each open has a matching
        // close.
        application.openDialog(this);
        // Sends the current start date, end date, classid, user id and subjectid as query
        // parameters, so whatever values the fields hold at tap time are used.
        String url = "http://api.service.example/api/app.ashx?action=getintegralcount&startdate=" + strStartTime + "&enddate="
                + strEddTime + "&classid=" + classid + "&token=" + application.getUserInfo().getUserid() + "&subjectid=" + subjectid;
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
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
                    // Both lists are cleared for any response that parses, so a non-success status
                    // leaves an empty list along with the toast.
                    listIntegralcount.clear();
                    listIntegralcountAll.clear();
                    if (status == 1) {
                        String data = jsonObject.getString("data");
                        List<Integralcount> listdata = (List<Integralcount>) AbJsonUtil.fromJson(data, new TypeToken<List<Integralcount>>() {
                        });
                        // Each load is ranked by sortDown, descending score, before display, and
                        // the same ranked objects are copied into the full list for later
                        // re-sorting.
                        listIntegralcount.addAll(sortDown(listdata));
                        listIntegralcountAll.addAll(listIntegralcount);
                    } else {
                        String msg = jsonObject.getString("msg");
                        AbToastUtil.showToast(ScoreQueryTActivity.this, msg);
                    }
                    // Runs on both branches so the list view shows either the new rows or the
                    // empty state.
                    adapter.notifyDataSetChanged();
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
     * 获取班级列表
     */
    private void fucGetClassList() {
        application.openDialog(this);
        // Loads the classes this user can query; its success handler picks the default class and
        // starts the subject load.
        String url = "http://api.service.example/api/app.ashx?action=getgradeclass&token=" + application.getUserInfo().getUserid();
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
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
                    // Reads data before checking status, so a response without a data field throws
                    // JSONException and is only logged.
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        List<Gradeclass> listdata = (List<Gradeclass>) AbJsonUtil.fromJson(data, new TypeToken<List<Gradeclass>>() {
                        });
                        // Appends to listClass without clearing it, so entries from every load
                        // stay in the list.
                        listClass.addAll(listdata);
                        if (listClass != null && listClass.size() > 0) {
                            // The first class becomes the default, which is what later leads to
                            // the first automatic query.
                            classid = listClass.get(0).getId();
                            ((ThinFontTextView) findViewById(R.id.tvClassName)).setText(listClass.get(0).getName());
                            fucGetSubjectList();
                        }
                    }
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
     * 获取科目列表
     */
    private void fucGetSubjectList() {
        // Called both after the first class load and after each class change in the picker.
        application.openDialog(this);
        String url = "http://api.service.example/api/app.ashx?action=gettearchsubject&token=" + application.getUserInfo().getUserid();
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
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
                    String data = jsonObject.getString("data");
                    if (status == 1) {
                        List<Gradeclass> listdata = (List<Gradeclass>) AbJsonUtil.fromJson(data, new TypeToken<List<Gradeclass>>() {
                        });
                        // The old subjects are replaced only when parsing gave a list; a null
                        // result keeps the previous entries.
                        if (listdata != null) {
                            listSubject.clear();
                            listSubject.addAll(listdata);
                        }
                        if (listSubject != null && listSubject.size() > 0) {
                            // The first subject becomes the default and a query runs at once, so a
                            // class change refreshes the results after the subjects arrive.
                            subjectid = listSubject.get(0).getId();
                            ((TextView) findViewById(R.id.tvSubject)).setText(listSubject.get(0).getName());
                            fucGetScoreQuery();
                        }
                    }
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
     * Label and id of the entry the picker currently points at; getChooseBox seeds them with the
     * first entry and onSelect updates them while the user scrolls.
     */
    private String chooseStr;
    private String chooseId;
    private PickerScrollView pickerscrlllview;
    /**
     * Shared picker entries, rebuilt from classes or subjects by OpenChooseGrade or
     * OpenChooseJubject just before the dialog opens.
     */
    private List<Pickers> list = new ArrayList<>();

    /**
     * Shows a bottom-sheet picker over the entries in list; type 0 applies the choice as the class
     * and type 1 as the subject, and nothing changes until Set is tapped.
     */
    private void getChooseBox(final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面,dialogview.xml文件中定义view内容
        window.setBackgroundDrawable(null);
        window.setContentView(R.layout.dialogview);
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);// 设置窗口大小
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // A new class invalidates the subject, so subjectid and its label are cleared
                    // and subjects are loaded again; that reload then picks a default subject and
                    // queries.
                    classid = chooseId;
                    ((ThinFontTextView) findViewById(R.id.tvClassName)).setText(chooseStr);
                    subjectid = "";
                    ((ThinFontTextView) findViewById(R.id.tvSubject)).setText("");
                    fucGetSubjectList();
                } else if (type == 1) {
                    // Picking a subject only stores it; the results change on the next search tap.
                    subjectid = chooseId;
                    ((TextView) findViewById(R.id.tvSubject)).setText(chooseStr);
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

        // Touching the area outside the picker closes the dialog; returning false leaves the touch
        // unconsumed.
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
        pickerscrlllview.setData(list);
        // Reads list.get(0), so list must not be empty. OpenChooseGrade returns early on an empty
        // list, and OpenChooseJubject always appends an entry, so both callers meet this. Seeding
        // chooseStr and chooseId means tapping Set without scrolling selects the first entry.
        chooseStr = list.get(0).getConetnt();
        chooseId = list.get(0).getId();
        pickerscrlllview.setSelected(0);
    }

    /*
     弹出选择班级框
     */
    private void OpenChooseGrade() {
        list.clear();
        for (Gradeclass gradeclass : listClass) {
            list.add(new Pickers(gradeclass.getId(), gradeclass.getName()));
        }
        // Without classes there is nothing to pick, and getChooseBox would fail on the empty list.
        if (list.isEmpty()) {
            AbToastUtil.showToast(this, "没有可选择的班级");
            return;
        }
        getChooseBox(0);
    }

    /*
    弹出选择科目框
     */
    private void OpenChooseJubject() {
        list.clear();
        for (Gradeclass gradeclass : listSubject) {
            list.add(new Pickers(gradeclass.getId(), gradeclass.getName()));
        }
        // Adds a last entry with id "0" after the loaded subjects, so this list is never empty.
        list.add(new Pickers("0", "全部科目"));
        getChooseBox(1);
    }

    /**
     * Exchange sort in place, O(n²): for each position i, any later element with a higher score,
     * or the same score and a lower number, swaps into i, giving descending score with ties by
     * ascending number. The same list is returned.
     */
    private List<Integralcount> sortDown(List<Integralcount> l) {
        if (l != null) {
            for (int i = 0; i < l.size() - 1; i++) {
                for (int j = i + 1; j < l.size(); j++) {
                    if (l.get(i).getScore() < l.get(j).getScore()) {
                        Integralcount g = l.get(i);
                        l.set(i, l.get(j));
                        l.set(j, g);
                    } else if (l.get(i).getScore() == l.get(j).getScore()) {
                        if (l.get(i).getNumber() > l.get(j).getNumber()) {
                            Integralcount g = l.get(i);
                            l.set(i, l.get(j));
                            l.set(j, g);
                        }
                    }
                }
            }
            // Ranks are positional, so ties still get distinct ranks. For example scores 90, 80,
            // 80 with numbers 5, 2, 7 sort to 90/5, 80/2, 80/7 and get ranks 1, 2, 3. Every row
            // after the third gets 0.
            for (int i = 0; i < l.size(); i++) {
                if (i == 0) {
                    l.get(i).setMingci(1);
                } else if (i == 1) {
                    l.get(i).setMingci(2);
                } else if (i == 2) {
                    l.get(i).setMingci(3);
                } else {
                    l.get(i).setMingci(0);
                }
            }
        }
        return l;
    }

    /**
     * Ascending score with ties by ascending number, done in place. Ranks are not recomputed, so
     * each row keeps the rank sortDown gave it.
     */
    private List<Integralcount> sortUp(List<Integralcount> l) {
        if (l != null) {
            for (int i = 0; i < l.size() - 1; i++) {
                for (int j = i + 1; j < l.size(); j++) {
                    if (l.get(i).getScore() > l.get(j).getScore()) {
                        Integralcount g = l.get(i);
                        l.set(i, l.get(j));
                        l.set(j, g);
                    } else if (l.get(i).getScore() == l.get(j).getScore()) {
                        if (l.get(i).getNumber() > l.get(j).getNumber()) {
                            Integralcount g = l.get(i);
                            l.set(i, l.get(j));
                            l.set(j, g);
                        }
                    }
                }
            }
        }
        return l;
    }

    /**
     * Ascending by number with equal numbers ordered by higher score first, in place; ranks are
     * left unchanged.
     */
    private List<Integralcount> sortUpNum(List<Integralcount> l) {
        if (l != null) {
            for (int i = 0; i < l.size() - 1; i++) {
                for (int j = i + 1; j < l.size(); j++) {
                    if (l.get(i).getNumber() > l.get(j).getNumber()) {
                        Integralcount g = l.get(i);
                        l.set(i, l.get(j));
                        l.set(j, g);
                    } else if (l.get(i).getNumber() == l.get(j).getNumber()) {
                        if (l.get(i).getScore() < l.get(j).getScore()) {
                            Integralcount g = l.get(i);
                            l.set(i, l.get(j));
                            l.set(j, g);
                        }
                    }
                }
            }
        }
        return l;
    }

    /**
     * Descending by number with equal numbers ordered by higher score first, in place; ranks are
     * left unchanged.
     */
    private List<Integralcount> sortDownNum(List<Integralcount> l) {
        if (l != null) {
            for (int i = 0; i < l.size() - 1; i++) {
                for (int j = i + 1; j < l.size(); j++) {
                    if (l.get(i).getNumber() < l.get(j).getNumber()) {
                        Integralcount g = l.get(i);
                        l.set(i, l.get(j));
                        l.set(j, g);
                    } else if (l.get(i).getNumber() == l.get(j).getNumber()) {
                        if (l.get(i).getScore() < l.get(j).getScore()) {
                            Integralcount g = l.get(i);
                            l.set(i, l.get(j));
                            l.set(j, g);
                        }
                    }
                }
            }
        }
        return l;
    }


}
