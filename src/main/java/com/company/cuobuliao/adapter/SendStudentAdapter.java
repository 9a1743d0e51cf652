/*
 * Binds StudentList entries to rows with a name, a number and a send check box, caching the views
 * in a ViewHolder tag. The check box is always redrawn from the entry's isSend flag, while clicks
 * go to the activity's isSend with the row position. The state that later binds show therefore
 * depends on what the activity does with that call.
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
import com.company.cuobuliao.model.StudentList;
import com.company.cuobuliao.ui.teacher.errorlibrary.input.SendStudentListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Students to send a question to: name, number and a check box kept by the activity.
 */
public class SendStudentAdapter extends BaseAdapter {
    private List<StudentList> list = new ArrayList<>();
    private SendStudentListActivity activity;
    private LayoutInflater inflater;

    public SendStudentAdapter(SendStudentListActivity activity, List<StudentList> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_sendstudent, parent, false);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvNum = convertView.findViewById(R.id.tvNum);
            holder.cbSend = convertView.findViewById(R.id.cbSend);
            holder.lilyItem = convertView.findViewById(R.id.lilyItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Odd rows use gray_bg2 and even rows gray_bg. One of them is always set, so a recycled
        // row is restyled.
        if (position % 2 == 1) {
            holder.lilyItem.setBackgroundResource(R.color.gray_bg2);
        } else {
            holder.lilyItem.setBackgroundResource(R.color.gray_bg);
        }
        // The listener is replaced on each bind so it carries this row's position, not the
        // position the recycled view was first built for.
        holder.cbSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.isSend(position);
            }
        });
        holder.tvName.setText(list.get(position).getName());
        holder.tvNum.setText(list.get(position).getNumber());
        // setChecked does not fire the OnClickListener above, so restoring the state here does not
        // call isSend again.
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
