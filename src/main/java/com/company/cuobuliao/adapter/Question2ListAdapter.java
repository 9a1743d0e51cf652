/*
 * Lists error questions for the FragStudent screen, one FindErrorDate per row showing the title,
 * subject name, date and user name. The constructor takes its inflater from the fragment's
 * activity, so the fragment must already be attached when the adapter is built. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.FindErrorDate;
import com.company.cuobuliao.ui.teacher.errorlibrary.find.FragStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 Question2ListAdapter   学生错题库页面适配器
 * @包名 com.company.cuobuliao.adapter
 */

public class Question2ListAdapter extends BaseAdapter {
    private List<FindErrorDate> listError = new ArrayList<FindErrorDate>();
    private LayoutInflater mInflater;
    private FragStudent frag;
    public Question2ListAdapter(List<FindErrorDate> listError, FragStudent frag){
        this.listError = listError;
        this.frag = frag;
        mInflater = (LayoutInflater) frag.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return listError.size();
    }

    @Override
    public Object getItem(int i) {
        return listError.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_question,viewGroup,false);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvUnite =view.findViewById(R.id.tvUnite);
            holder.tvTime =view.findViewById(R.id.tvTime);
            holder.tvNum =view.findViewById(R.id.tvNum);
            holder.tvName = view.findViewById(R.id.tvName);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvTitle.setText(listError.get(i).getTitle());
        holder.tvUnite.setText(listError.get(i).getSubjectsName());
        // Only the first ten characters of Add_Time are shown, which keeps a leading yyyy-MM-dd
        // date and drops any time part. A value shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException.
        holder.tvTime.setText(listError.get(i).getAdd_Time().substring(0,10));
        // The count field in list_item_question is hidden on every bind, so recycled rows never
        // show it.
        holder.tvNum.setVisibility(View.GONE);
        holder.tvName.setText(listError.get(i).getUserName());
        return view;
    }
    static class ViewHolder{
        private TextView tvTitle;
        private TextView tvUnite;
        private TextView tvTime;
        private TextView tvNum;
        private TextView tvName;
    }
}
