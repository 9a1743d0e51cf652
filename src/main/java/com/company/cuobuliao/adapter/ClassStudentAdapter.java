/*
 * Shows a class roster, turning each StudentList entry into a row with its number, name and phone
 * in ThinFontTextView fields. Rows are recycled through a ViewHolder kept in the view tag. Every
 * bind resets the background and all three texts, so no value carries over from the item a row
 * showed before. The list reference passed to the constructor is used directly as the data source.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.StudentList;
import com.company.cuobuliao.view.ThinFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 ClassStudentAdapter            学生列表适配器
 * @包名 com.company.cuobuliao.adapter
 */

public class ClassStudentAdapter extends BaseAdapter {
    private Context context;
    private List<StudentList> list = new ArrayList<>();
    private LayoutInflater mInflater;
    public ClassStudentAdapter(Context context, List<StudentList> list){
        this.list = list;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_classstudent,viewGroup,false);
            holder.lilyItem = view.findViewById(R.id.lilyItem);
            holder.tvNum =view.findViewById(R.id.tvNum);
            holder.tvName =view.findViewById(R.id.tvName);
            holder.tvTelNumber =view.findViewById(R.id.tvTelNumber);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Odd positions use gray_bg3 and even ones gray_bg, so position 0 is gray_bg and position
        // 1 is gray_bg3.
        if (i%2==1){
            holder.lilyItem.setBackgroundResource(R.color.gray_bg3);
        }else {
            holder.lilyItem.setBackgroundResource(R.color.gray_bg);
        }
        // Prefixing an empty string makes the argument a String whatever type getNumber returns,
        // so setText(int), which treats its argument as a resource id, is never chosen.
        holder.tvNum.setText(""+list.get(i).getNumber());
        holder.tvName.setText(list.get(i).getName());
        // A null or empty phone shows as blank text. The explicit else matters because a recycled
        // row would otherwise keep the previous student's number.
        if (list.get(i).getPhone()!=null&&!list.get(i).getPhone().isEmpty()&&!list.get(i).getPhone().equals("")){
            holder.tvTelNumber.setText(""+list.get(i).getPhone());
        }else {
            holder.tvTelNumber.setText("");
        }

        return view;
    }
    static class ViewHolder{
        private ThinFontTextView tvNum;
        private ThinFontTextView tvName;
        private ThinFontTextView tvTelNumber;
        private LinearLayout lilyItem;
    }
}
