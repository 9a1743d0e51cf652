/*
 * Backs the student list in AddAimActivity, turning each AimStudentList entry into a row with a
 * name, a row number and a check box. getView recycles rows through a ViewHolder stored in the
 * view tag and alternates the background color by position. It sends every check-box click back to
 * the activity's isSend with that row's position. The adapter keeps the list reference it was
 * given, so changes to that list appear the next time rows are bound.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.AimStudentList;
import com.company.cuobuliao.ui.parents.home.AddAimActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 AddAimStudentAdapter  添加学生适配器
 * @包名 com.company.cuobuliao.adapter
 */

public class AddAimStudentAdapter extends BaseAdapter {
    private List<AimStudentList> list = new ArrayList<>();
    private AddAimActivity activity;
    private LayoutInflater inflater;
    public AddAimStudentAdapter(AddAimActivity activity, List<AimStudentList> list){
        this.list = list;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_sendstudent,parent,false);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvNum = convertView.findViewById(R.id.tvNum);
            holder.cbSend = convertView.findViewById(R.id.cbSend);
            holder.lilyItem = convertView.findViewById(R.id.lilyItem);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Odd positions get gray_bg2 and even ones gray_bg, so position 3 gets gray_bg2. Both
        // branches must set a color, because a recycled row keeps the background of its earlier
        // position.
        if (position%2==1){
            holder.lilyItem.setBackgroundResource(R.color.gray_bg2);
        }else {
            holder.lilyItem.setBackgroundResource(R.color.gray_bg);
        }
        // A new listener is attached on every bind so the captured position matches the row's
        // current item, not the item the recycled view showed before.
        holder.cbSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.isSend(position);
            }
        });
        holder.tvName.setText(list.get(position).getName());
        holder.tvNum.setText(list.get(position).getRow_number());
        // The checked state is read only from the model's isSend, so a click that does not update
        // the model is undone when the row is bound again.
        holder.cbSend.setChecked(list.get(position).isSend());
        return convertView;
    }
    static class ViewHolder {
        private TextView tvName;
        private TextView tvNum;
        private CheckBox cbSend;
        private LinearLayout lilyItem;
    }
}
