/*
 * Shows one class's scan results for one exercise on a chosen day: a header of per-level ring
 * charts and a sortable list of students. The arguments supply the class, the exercise and an
 * optional date. setTime fixes the date and calls getStudentgrade, which fetches level counts and
 * student rows, fills the rings, colors students by level and applies the status sort. listCount
 * holds the level counts, listgradeUnChange keeps the rows in server order, and listgrade is the
 * adapter's list, rebuilt from listgradeUnChange by NumSort or StatusSort. A date picked in
 * ChooseTimeActivity comes back through onActivityResult to setTime, which reloads the data.
 */
package com.company.cuobuliao.ui.teacher.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ScanResultAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.fragment.ContextHelper;
import com.company.cuobuliao.model.GetStudentGradeCount;
import com.company.cuobuliao.model.GetStudentGradeList;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.view.RoundPrograssBar;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListDetailFragment extends Fragment implements View.OnClickListener {

    private View view;
    private String typeId;
    private String classId;
    private List<GetStudentGradeCount> listCount = new ArrayList<>();
    /**
     * The instance handed to ScanResultAdapter in init; the sorts only clear and refill it in
     * place and then call notifyDataSetChanged.
     */
    private List<GetStudentGradeList> listgrade = new ArrayList<>();
    /**
     * Rows in the order the server sent them; every sort starts from this list, and the per-level
     * colors are written onto these same row objects during loading.
     */
    private List<GetStudentGradeList> listgradeUnChange = new ArrayList<>();
    private TextView tvStudentCount;
    private LinearLayout lilyChooseClass;
    private TextView tvClass;
    /**
     * Holds the last computed percentage; it is only read inside the level loop of the load
     * handler.
     */
    private int prograss = 0;
    /**
     * Date sent as qtime in the request; only setTime assigns it, in yyyy-MM-dd form when it
     * defaults to today.
     */
    private String strChooseTime;
    /**
     * Containers for up to 16 level rings; index j here matches index j in tvNum, tvLevel,
     * tvPencent and pg, so one index addresses a whole ring and its labels.
     */
    private int[] RoundRlly = {R.id.rllyA, R.id.rllyB, R.id.rllyC,
            R.id.rllyD, R.id.rllyE, R.id.rllyF,
            R.id.rllyG, R.id.rllyH, R.id.rllyI,
            R.id.rllyJ, R.id.rllyK, R.id.rllyL,
            R.id.rllyM, R.id.rllyN, R.id.rllyO,
            R.id.rllyP};
    private int[] tvNum = {R.id.tvANum, R.id.tvBNum, R.id.tvCNum,
            R.id.tvDNum, R.id.tvENum, R.id.tvFNum,
            R.id.tvGNum, R.id.tvHNum,
            R.id.tvINum, R.id.tvJNum, R.id.tvKNum,
            R.id.tvLNum, R.id.tvMNum, R.id.tvNNum,
            R.id.tvONum, R.id.tvPNum};
    private int[] tvLevel = {R.id.tvALevel, R.id.tvBLevel, R.id.tvCLevel,
            R.id.tvDLevel, R.id.tvELevel, R.id.tvFLevel,
            R.id.tvGLevel, R.id.tvHLevel,
            R.id.tvILevel, R.id.tvJLevel, R.id.tvKLevel,
            R.id.tvLLevel, R.id.tvMLevel, R.id.tvNLevel,
            R.id.tvOLevel, R.id.tvPLevel};
    private int[] tvPencent = {R.id.tvAPencent, R.id.tvBPencent, R.id.tvCPencent,
            R.id.tvDPencent, R.id.tvEPencent, R.id.tvFPencent,
            R.id.tvGPencent, R.id.tvHPencent,
            R.id.tvIPencent, R.id.tvJPencent, R.id.tvKPencent,
            R.id.tvLPencent, R.id.tvMPencent, R.id.tvNPencent,
            R.id.tvOPencent, R.id.tvPPencent};
    private int[] pg = {R.id.pgA, R.id.pgB, R.id.pgC,
            R.id.pgD, R.id.pgE, R.id.pgF,
            R.id.pgG, R.id.pgH, R.id.pgI,
            R.id.pgJ, R.id.pgK, R.id.pgL,
            R.id.pgM, R.id.pgN, R.id.pgO,
            R.id.pgP};
    /**
     * Ring colors handed out in order to levels other than 未计; the eight colors repeat, so the 9th
     * scored level gets the same color as the 1st.
     */
    private int[] colorName = {R.color.progress_1, R.color.progress_2, R.color.progress_3, R.color.progress_4,
            R.color.progress_5, R.color.progress_6, R.color.progress_7, R.color.progress_8,
            R.color.progress_1, R.color.progress_2, R.color.progress_3, R.color.progress_4,
            R.color.progress_5, R.color.progress_6, R.color.progress_7, R.color.progress_8
    };
    private ListView listView;
    private View headerView;
    private ScanResultAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a recreated fragment view reuses it and
        // init runs once, while the arguments are still reread and setTime reloads the data on
        // every call.
        if(view==null) {
            ContextHelper.init((MyApplication)getActivity().getApplication());
            view = inflater.inflate(R.layout.fragment_lesson, container, false);
            init();
        }
        Bundle bundle = getArguments();
        typeId = bundle.getString("typeId");
        classId = bundle.getString("classId");
        strChooseTime=bundle.getString("time");
        setTime(strChooseTime);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Code 111 is the request code used when the date row starts ChooseTimeActivity; a missing
        // intent or an empty time keeps the current date and skips the reload.
        switch (requestCode){
            case 111:
                if(data!=null){
                    String strTime = data.getStringExtra("time");
                    if(!strTime.isEmpty()){
                        setTime(strTime);
                    }
                }
                break;
        }
    }

    /**
     * Must run before setTime, because setTime writes into headerView and the load handler relies
     * on the adapter; the header with the date row and the two sort buttons is added before
     * setAdapter.
     */
    private void init(){
        listView = view.findViewById(R.id.listView);
        headerView = View.inflate(getActivity(), R.layout.listheard_lesson,null);
        headerView.findViewById(R.id.lilyTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(v.getContext(),ChooseTimeActivity.class),111);
            }
        });
        listView.addHeaderView(headerView);
        tvStudentCount=view.findViewById(R.id.tvStudentCount);
        lilyChooseClass=view.findViewById(R.id.lilyChooseClass);
        tvClass=view.findViewById(R.id.tvClassName);
        adapter = new ScanResultAdapter(getActivity(),listgrade);
        listView.setAdapter(adapter);
        headerView.findViewById(R.id.lilyNumSort).setOnClickListener(this);
        headerView.findViewById(R.id.lilyStatusSort).setOnClickListener(this);
    }
    /**
     * numsortWay 0 means inactive, 1 ascending by number, 2 descending; statussortWay 1 means
     * ascending by score, 0 or 2 descending. statussortWay starts at 2, matching the descending
     * status sort applied after each load.
     */
    private int numsortWay=0;
    private int statussortWay=2;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping one sort resets the other to 0 and its icon to normal; repeated number taps
            // alternate 1, 2, 1, and the first tap, from 0, gives 1.
            case R.id.lilyNumSort:
                statussortWay=0;
                ((ImageView)headerView.findViewById(R.id.ivStatusSort)).setImageResource(R.drawable.icon_sort_normal);
                if(numsortWay!=0&&numsortWay!=2) {
                    numsortWay = 2;
                    ((ImageView)headerView.findViewById(R.id.ivNumSort)).setImageResource(R.drawable.icon_sort_p);
                }else{
                    numsortWay = 1;
                    ((ImageView)headerView.findViewById(R.id.ivNumSort)).setImageResource(R.drawable.icon_sort_down);
                }
                NumSort();
                break;
            case R.id.lilyStatusSort:
                numsortWay=0;
                ((ImageView)headerView.findViewById(R.id.ivNumSort)).setImageResource(R.drawable.icon_sort_normal);
                // From the initial 2 the first status tap gives 1, ascending; after a number sort
                // has set it to 0, the first tap gives 2 instead.
                if(statussortWay!=0&&statussortWay!=1){
                    statussortWay=1;
                    ((ImageView)headerView.findViewById(R.id.ivStatusSort)).setImageResource(R.drawable.icon_sort_p);
                }else{
                    statussortWay=2;
                    ((ImageView)headerView.findViewById(R.id.ivStatusSort)).setImageResource(R.drawable.icon_sort_down);
                }
                StatusSort();
                break;
        }
    }

    /**
     * Fetches counts and rows for classId, typeId and strChooseTime; all screen updates happen in
     * the response callbacks, and onFinish schedules the dialog close.
     */
    private void getStudentgrade(){
        //getscaninfolist
        String url = "http://www.api-host.example/api/app.ashx?action=getscaninfolist&token="+ ContextHelper.getMyApplication().getUserInfo().getUserid()+"&classID="+classId+"&exerciseID="+typeId+"&qtime="+strChooseTime+"&isNew=0";
        AbHttpUtil.getInstance(getActivity()).get(url, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                waite();
            }

            @Override
            public void onSuccess(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    // count and data are read before the status check, so a reply missing either
                    // throws JSONException, which is only logged.
                    String countData = jsonObject.getString("count");
                    String studentdata = jsonObject.getString("data");
                    // Only status 1 replaces the data; any other status leaves the previous lists
                    // and rings on screen.
                    if(status==1){
                        listCount.clear();
                        listgrade.clear();
                        listgradeUnChange.clear();
                        List<GetStudentGradeCount>counts =(List<GetStudentGradeCount>) AbJsonUtil.fromJson(countData,new TypeToken<List<GetStudentGradeCount>>(){});
                        List<GetStudentGradeList>list = (List<GetStudentGradeList>)AbJsonUtil.fromJson(studentdata,new TypeToken<List<GetStudentGradeList>>(){});
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // stateSort puts a leading 未计 level first and the rest by score from high
                        // to low, which fixes the order of the rings on screen.
                        listCount.addAll(stateSort(counts));
                        listgrade.addAll(list);
                        listgradeUnChange.addAll(list);
                        int k = 0;
                        //先隐藏所有等级，上一个日期多出的等级不再显示
                        for (int j = 0; j < RoundRlly.length; j++) {
                            view.findViewById(RoundRlly[j]).setVisibility(View.GONE);
                        }
                        //判断等级条数
                        for (int j = 0; j < listCount.size(); j++) {
                            // Truncated integer percent of all students in this level: 3 of 12
                            // gives 300/12 = 25, and 2 of 3 gives 66. An empty student list gives
                            // 0 instead of dividing by zero.
                            prograss = list.isEmpty() ? 0 : listCount.get(j).getCount() * 100 / list.size();
                            if (prograss < 0) {
                                prograss = 0;
                            }
                            view.findViewById(RoundRlly[j]).setVisibility(View.VISIBLE);
                            ((RoundPrograssBar) view.findViewById(pg[j])).setMax(100);
                            ((RoundPrograssBar) view.findViewById(pg[j])).setProgress(prograss);
                            ((ThinFontTextView) view.findViewById(tvPencent[j])).setText(prograss + "%");
                            ((ThinFontTextView) view.findViewById(tvNum[j])).setText(listCount.get(j).getCount() + "");
                            ((ThinFontTextView) view.findViewById(tvLevel[j])).setText(listCount.get(j).getName());
                            // The 未计 level is drawn in black and uses up no color, so k counts
                            // only the scored levels.
                            if (listCount.get(j).getName().equals("未计")) {
                                ((RoundPrograssBar) view.findViewById(pg[j])).setCricleProgressColor(view.getResources().getColor(R.color.black_text));
                                ((ThinFontTextView) view.findViewById(tvLevel[j])).setTextColor(view.getResources().getColor(R.color.black_text));

                            } else {
                                // Colors are stored on the row objects as color resource ids; rows
                                // whose status is 未计 get black, the others take the color of the
                                // level whose name equals their status.
                                for (int l = 0; l < listgradeUnChange.size(); l++) {
                                    if (listgradeUnChange.get(l).getStatus().equals("未计")) {
                                        listgradeUnChange.get(l).setColor(R.color.black_text);
                                    } else {
                                        if (listgradeUnChange.get(l).getStatus().equals(listCount.get(j).getName())) {
                                            listgradeUnChange.get(l).setColor(colorName[k]);
                                        }
                                    }
                                }
                                ((RoundPrograssBar) view.findViewById(pg[j])).setCricleProgressColor(view.getResources().getColor(colorName[k]));
                                ((ThinFontTextView) view.findViewById(tvLevel[j])).setTextColor(view.getResources().getColor(colorName[k]));
                                k++;
                            }
                        }

                        // Rebuilds listgrade with the current statussortWay right after loading.
                        tvStudentCount.setText(listgrade.size()+"（人）");
                        StatusSort();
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
     * A null or empty date falls back to today formatted as yyyy-MM-dd; either way the header
     * label and strChooseTime are updated before a new request is sent.
     */
    private void setTime(String t){
        if(t!=null&&!t.isEmpty()){
            ((ThinFontTextView)headerView.findViewById(R.id.tvTime)).setText(t);
            strChooseTime=t;
        }else{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String time= df.format(System.currentTimeMillis());
            ((ThinFontTextView)headerView.findViewById(R.id.tvTime)).setText(time);
            strChooseTime=time;
        }
        getStudentgrade();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here as well covers leaving the screen before the delayed close from waite has
        // run.
        ContextHelper.getMyApplication().closeDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContextHelper.getMyApplication().closeDialog();
    }

    /**
     * Returns a new list, empty for a null input. Only the first element is checked for 未计; it is
     * removed from the passed list, which is then sorted in place by getScore from high to low,
     * swapping whenever a later item scores higher. Scores 60, 90, 75 after 未计 come out 未计, 90,
     * 75, 60.
     */
    private List<GetStudentGradeCount> stateSort(List<GetStudentGradeCount> l){
        List<GetStudentGradeCount>l_ = new ArrayList<>();
        if(l!=null){
            if(!l.isEmpty()&&l.get(0).getName().equals("未计")){
                l_.add(l.get(0));
                l.remove(0);
            }
            for(int i =0;i<l.size()-1;i++){
                for(int j = i+1;j<l.size();j++) {
                    if (l.get(i).getScore() < l.get(j).getScore()) {
                        GetStudentGradeCount g = l.get(i);
                        l.set(i, l.get(j));
                        l.set(j, g);
                    }
                }
            }
            l_.addAll(l);
        }
        return l_;
    }

    /**
     * Restores server order from listgradeUnChange, then exchange-sorts by getNumber: ascending
     * when numsortWay is 1, descending otherwise. With way 1, numbers 3, 1, 2 become 1, 2, 3;
     * equal numbers are never swapped.
     */
    private void NumSort(){
        listgrade.clear();
        listgrade.addAll(listgradeUnChange);
        if(numsortWay==1){
            for(int i =0;i<listgrade.size()-1;i++){
                for(int j = i+1;j<listgrade.size();j++) {
                    if (listgrade.get(i).getNumber() > listgrade.get(j).getNumber()) {
                        GetStudentGradeList g = listgrade.get(i);
                        listgrade.set(i, listgrade.get(j));
                        listgrade.set(j, g);
                    }
                }
            }
        }else{
            for(int i =0;i<listgrade.size()-1;i++){
                for(int j = i+1;j<listgrade.size();j++) {
                    if (listgrade.get(i).getNumber() < listgrade.get(j).getNumber()) {
                        GetStudentGradeList g = listgrade.get(i);
                        listgrade.set(i, listgrade.get(j));
                        listgrade.set(j, g);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Puts every 未计 row first in server order, then the other rows sorted by their score parsed
     * with Integer.valueOf: ascending when statussortWay is 1, descending for 0 or 2. Scores "80",
     * "95", "70" in descending mode end up 95, 80, 70 after any 未计 rows.
     */
    private void StatusSort(){
        List<GetStudentGradeList>l_all = new ArrayList<>();
        List<GetStudentGradeList>l_qita = new ArrayList<>();
        listgrade.clear();
        l_all.addAll(listgradeUnChange);
        for(GetStudentGradeList student:l_all){
            if(student.getStatus().equals("未计")){
                listgrade.add(student);
            }else{
                l_qita.add(student);
            }
        }
        if(statussortWay==1){
            for(int i =0;i<l_qita.size()-1;i++){
                for(int j = i+1;j<l_qita.size();j++) {
                    if (Integer.valueOf(l_qita.get(i).getScore()) > Integer.valueOf(l_qita.get(j).getScore())) {
                        GetStudentGradeList g = l_qita.get(i);
                        l_qita.set(i, l_qita.get(j));
                        l_qita.set(j, g);
                    }
                }
            }
        }else{
            for(int i =0;i<l_qita.size()-1;i++){
                for(int j = i+1;j<l_qita.size();j++) {
                    if (Integer.valueOf(l_qita.get(i).getScore()) < Integer.valueOf(l_qita.get(j).getScore())) {
                        GetStudentGradeList g = l_qita.get(i);
                        l_qita.set(i, l_qita.get(j));
                        l_qita.set(j, g);
                    }
                }
            }
        }
        listgrade.addAll(l_qita);
        adapter.notifyDataSetChanged();
    }
    /**
     * Waits 1500 ms on a background thread, so the delay does not block the UI thread, and then
     * closes the dialog; an interruption only shortens the wait.
     */
    private void waite(){
        Thread thread = new Thread(){
            public void run(){
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // the loading dialog is shared with the main thread: close it there
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ContextHelper.getMyApplication().closeDialog();
                    }
                });
            }
        };
        thread.start();
    }
}
