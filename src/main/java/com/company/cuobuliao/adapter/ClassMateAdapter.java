/*
 * Shows each GetClassDate's name in one list_item_classmate row, using an inflater taken once from
 * the constructor's context, with item ids equal to positions.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.GetClassDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's classes, one name per row.
 */
public class ClassMateAdapter extends BaseAdapter {
    private List<GetClassDate> list = new ArrayList<>();
    private LayoutInflater mInflater;

    public ClassMateAdapter(Context context, List<GetClassDate> list) {
        this.list = list;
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
        // A recycled row is reused as is. tvName is looked up again on every bind because no
        // holder is cached, and the name is overwritten each time, so no stale text remains.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_classmate, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tvName)).setText(list.get(i).getName());
        return view;
    }
}
