/*
 * Adapter over a list of LearningTargetDate items, taking its count and items straight from the
 * constructor's list. getView inflates list_item_learningtarget when no view is passed in. It then
 * looks up the status, name, message and ivMore views, keeps them in a holder and stores that
 * holder in the view tag.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.LearningTargetDate;

import java.util.List;

public class LearningTargetAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, so getCount reflects later changes to the caller's list.
     */
    private List<LearningTargetDate> list;
    private LayoutInflater  mInflater;
    public LearningTargetAdapter(Context context,List<LearningTargetDate> list){
        this.list = list;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        // A view is inflated only when the list has none to recycle, and a passed-in view is
        // returned unchanged.
        if(view==null){
            view = mInflater.inflate(R.layout.list_item_learningtarget,viewGroup,false);
            viewHolder.tvStatus =view.findViewById(R.id.tvStatus);
            viewHolder.tvname = view.findViewById(R.id.tvName);
            viewHolder.tvmsg = view.findViewById(R.id.tvMsg);
            viewHolder.ivMore = view.findViewById(R.id.ivMore);
            view.setTag(viewHolder);
        }
        return view;
    }
    class ViewHolder{
        private TextView tvStatus ;
        private TextView tvname;
        private TextView tvmsg;
        private ImageView ivMore;
    }
}
