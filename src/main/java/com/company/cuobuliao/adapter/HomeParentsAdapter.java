/*
 * Builds each row of the parents' home list from a GetParentsMain item: the lesson name, two time
 * labels, a pgCount bar given the item's Sdata, and one labelled count cell per Sdata entry. It
 * then fills two horizontal strips, lilyHead and lilyMe, with one weighted cell per StudentData
 * entry, so each cell's width is its share of the total count. In lilyHead a cell gets Aim icons
 * for each Xxmb whose status matches that entry. In lilyMe it gets a fixed icon where the Xxmb
 * name equals the name given to the constructor.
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
import com.company.cuobuliao.model.Aim;
import com.company.cuobuliao.model.GetParentsMain;
import com.company.cuobuliao.model.StudentData;
import com.company.cuobuliao.view.VerticalPrgrass;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 HomeParentsAdapter   家长首页列表适配器
 * @包名 com.company.cuobuliao.adapter
 */

public class HomeParentsAdapter extends BaseAdapter {
    private Context context;
    private List<GetParentsMain> list = new ArrayList<GetParentsMain>();
    private List<Aim> listAim = new ArrayList<>();
    private LayoutInflater mInflater;
    private String name;
    /**
     * These are sixteen label ids from A to P, and Sdata entry j is shown in PrograssId[j], so an
     * item is expected to hold at most sixteen entries.
     */
    private int[] PrograssId = {R.id.tvNumA, R.id.tvNumB, R.id.tvNumC, R.id.tvNumD, R.id.tvNumE, R.id.tvNumF, R.id.tvNumG, R.id.tvNumH,
            R.id.tvNumI, R.id.tvNumJ, R.id.tvNumK, R.id.tvNumL, R.id.tvNumM, R.id.tvNumN, R.id.tvNumO, R.id.tvNumP};
    public HomeParentsAdapter(Context context, List<GetParentsMain> list, List<Aim> listAim, String name){
        this.list = list;
        this.name = name;
        this.listAim = listAim;
        this.context = context;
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
        // The row is inflated anew on every call and the passed view is not reused. This keeps the
        // strips from collecting children from earlier binds, because addView below only appends.
        ViewHolder holder = new ViewHolder();
        view = mInflater.inflate(R.layout.list_item_homeinf_p,viewGroup,false);
        holder.tvLessonName = view.findViewById(R.id.tvLessonName);
        holder.pgCount = view.findViewById(R.id.pgCount);
        holder.lilyHead = view.findViewById(R.id.lilyHead);
        holder.lilyMe = view.findViewById(R.id.lilyMe);
        holder.tvTime1 = view.findViewById(R.id.tvTime1);
        holder.tvTime2 = view.findViewById(R.id.tvTime2);
        view.setTag(holder);
        holder.tvLessonName.setText(list.get(i).getName());
        holder.pgCount.setDate(list.get(i).getSdata());
        holder.tvTime1.setText("完成时间："+list.get(i).getEndTime());
        holder.tvTime2.setText("最早完成："+list.get(i).getStartTime());
        // all gathers the float sum of the counts and becomes the denominator of each cell's
        // layout weight below.
        float all = 0;
        for (int j=0;j<list.get(i).getSdata().size();j++){
            // Each used cell is made visible and shows the count cast to int, then a newline, then
            // the entry name, so a count of 3.7 shows as 3.
            view.findViewById(PrograssId[j]).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(PrograssId[j])).setText((int)list.get(i).getSdata().get(j).getCount()+"\n"+list.get(i).getSdata().get(j).getName());
            all = all +list.get(i).getSdata().get(j).getCount();
        }
        for (StudentData sd:list.get(i).getSdata()){
            View classView = mInflater.inflate(R.layout.item_view_main,null);// 添加子view
            // Width 0 with the entry's share of the total as weight means counts 1 and 3 give
            // weights 0.25 and 0.75, so the cells take a quarter and three quarters of the strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,sd.getCount()/all);// 设置每个子view的样式
            View classViewMe = mInflater.inflate(R.layout.item_view_main,null);// 添加子view
            LinearLayout.LayoutParams paramsMe = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,sd.getCount()/all);// 设置每个子view的样式
            for (GetParentsMain.Xxmb xxmb: list.get(i).getXxmb()){
                // Only Xxmb records whose status equals this entry's name place icons in this
                // cell.
                if (sd.getName().equals(xxmb.getStatus())){
                    // Every Aim whose name equals the Xxmb name adds a 20 by 20 pixel icon, so
                    // duplicate Aim names add duplicate icons.
                    for (Aim aim:listAim){
                        if (aim.getName().equals(xxmb.getName())){
                            ImageView imageView = new ImageView(context);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
                            imageView.setImageResource(aim.getImage());
                            ((LinearLayout)classView.findViewById(R.id.lilyImage)).addView(imageView);
                        }
                    }
                    // lilyMe marks only the records whose name matches the constructor's name, so
                    // the matching cell stands out in the second strip.
                    if (xxmb.getName().equals(name)){
                        ImageView imageView = new ImageView(context);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
                        imageView.setImageResource(R.drawable.icon_people_me2);
                        ((LinearLayout)classViewMe.findViewById(R.id.lilyImage)).addView(imageView);
                    }
                }
            }
            holder.lilyHead.addView(classView,params);// 添加每个子view到容器中
            holder.lilyMe.addView(classViewMe,paramsMe);// 添加每个子view到容器中
        }
        return view;
    }
    static class ViewHolder{
        private TextView tvLessonName;
        private VerticalPrgrass pgCount;
        private LinearLayout lilyHead;
        private LinearLayout lilyMe;
        private TextView tvTime1;
        private TextView tvTime2;
    }
}
