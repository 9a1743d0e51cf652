/*
 * Renders the teacher home list, one row per GetCountData class with a block of lesson views built
 * from its Cdata. Each Cdata entry adds an inflated lesson view holding a pgCount bar, the lesson
 * name and labelled counts. Tapping a lesson calls the fragment's startActivity with the class id
 * and the lesson id. The ivOpen button passes the row position to the fragment's fucOpen, and the
 * item's isOpen flag decides at bind time whether the block is shown.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.fragment.TeacherFrag_1;
import com.company.cuobuliao.model.GetCountData;
import com.company.cuobuliao.model.StudentData;
import com.company.cuobuliao.view.VerticalPrgrass;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 HomeTeacherAdapter  教师首页列表适配器
 * @包名 com.company.cuobuliao.adapter
 */

public class HomeTeacherAdapter extends BaseAdapter {
    private Context context;
    private List<GetCountData> list = new ArrayList<GetCountData>();
    private LayoutInflater mInflater;
    private TeacherFrag_1 fragment;
    private int[] PrograssId = {R.id.tvNumA, R.id.tvNumB, R.id.tvNumC, R.id.tvNumD, R.id.tvNumE, R.id.tvNumF, R.id.tvNumG, R.id.tvNumH,
            R.id.tvNumI, R.id.tvNumJ, R.id.tvNumK, R.id.tvNumL, R.id.tvNumM, R.id.tvNumN, R.id.tvNumO, R.id.tvNumP};
    public HomeTeacherAdapter(Context context, List<GetCountData> list, TeacherFrag_1 fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call, so the lesson views appended to lilyCount never pile
        // up across binds.
        ViewHolder holder = new ViewHolder();
        view = mInflater.inflate(R.layout.list_item_homeinf,viewGroup,false);
        holder.tvClass = view.findViewById(R.id.tvClassName);
        holder.lilyCount = view.findViewById(R.id.lilyCount);
        holder.ivNullDate = view.findViewById(R.id.ivNullDate);
        holder.ivOpen = view.findViewById(R.id.ivOpen);
        view.setTag(holder);
        // The holder's lesson fields are overwritten on each pass and end up pointing at the last
        // lesson view, so all per-lesson work happens inside this loop.
        for(int j=0;j<list.get(i).getCdata().size();j++){
            View classView = mInflater.inflate(R.layout.item_lesson_count_view,null);// 添加子view
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 设置每个子view的样式
            holder.lilyCount.addView(classView,params);// 添加每个子view到容器中
            holder.pgCount = classView.findViewById(R.id.pgCount);
            holder.tvLessonName = classView.findViewById(R.id.tvLessonName);
            holder.lilyClass = classView.findViewById(R.id.lilyClass);
            holder.pgCount.setDate(list.get(i).getCdata().get(j).getSdata());
            holder.tvLessonName.setText(list.get(i).getCdata().get(j).getName());
            // An anonymous listener can capture only a final or effectively final local, and j
            // changes on each pass, so this copy fixes the lesson's index.
            final int a=j;
            holder.lilyClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.startActivity(list.get(i).getId(),list.get(i).getCdata().get(a).getId());
                }
            });
            // Sdata entry k goes to PrograssId[k], so a lesson is expected to hold at most sixteen
            // entries.
            for (int k=0;k<list.get(i).getCdata().get(j).getSdata().size();k++){
                classView.findViewById(PrograssId[k]).setVisibility(View.VISIBLE);
                ((TextView)classView.findViewById(PrograssId[k])).setText((int)list.get(i).getCdata().get(j).getSdata().get(k).getCount()+"\n"+list.get(i).getCdata().get(j).getSdata().get(k).getName());
            }
        }
        // Visibility is set after all lessons are added, so a collapsed class still builds its
        // lesson views but keeps them GONE.
        if (list.get(i).isOpen()){
            holder.lilyCount.setVisibility(View.VISIBLE);
        }else {
            holder.lilyCount.setVisibility(View.GONE);
        }
        holder.ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.fucOpen(i);
            }
        });
        holder.tvClass.setText(list.get(i).getName());
        // The empty-data icon appears when the class has no lessons.
        if (list.get(i).getCdata().size()==0||list.get(i).getCdata()==null){
            holder.ivNullDate.setVisibility(View.VISIBLE);
        }else {
            holder.ivNullDate.setVisibility(View.GONE);
        }
        return view;
    }
    static class ViewHolder{
        private TextView tvClass;
        private LinearLayout lilyCount;
        private VerticalPrgrass pgCount;
        private TextView tvLessonName;
        private ImageView ivNullDate;
        private ImageView ivOpen;
        private LinearLayout lilyClass;
    }
}
