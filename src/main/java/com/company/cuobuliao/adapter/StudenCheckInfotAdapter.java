/*
 * Lists StudentList records in list_item_studentcheckinfo rows on alternating gray_bg2 and gray_bg
 * backgrounds. Each row shows a name and number, plus a check image when the record's isSend flag
 * is true. Rows are recycled through a ViewHolder in the view tag, and background, texts and check
 * visibility are all set on every bind.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.StudentList;
import com.company.cuobuliao.view.ThinFontTextView;

import java.util.ArrayList;
import java.util.List;

public class StudenCheckInfotAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<StudentList> list = new ArrayList<StudentList>();

	/**
	 * The context is used only to obtain the inflater; the list is held by reference, not copied.
	 */
	public StudenCheckInfotAdapter(Context context, List<StudentList> list) {
		this.list = list;
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_studentcheckinfo,
					parent, false);
			holder.lilyItem = convertView
					.findViewById(R.id.lilyItem);
			holder.tvNum = convertView
					.findViewById(R.id.tvNum);
			holder.tvName = convertView
					.findViewById(R.id.tvName);
			holder.checked=convertView.findViewById(R.id.checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Odd positions get gray_bg2 and even ones gray_bg, so rows 0 and 2 share a colour.
		if (position % 2 == 1) {
			holder.lilyItem.setBackgroundResource(R.color.gray_bg2);
		} else {
			holder.lilyItem.setBackgroundResource(R.color.gray_bg);
		}
		holder.tvName.setText(list.get(position).getName());
		holder.tvNum.setText(list.get(position).getNumber());
		if(list.get(position).isSend()){
			holder.checked.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the image's space, so the row's layout stays the
			// same for sent and unsent students.
			holder.checked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		private LinearLayout lilyItem;
		private ThinFontTextView tvNum;
		private ThinFontTextView tvName;
		private ImageView checked;
	}
}
