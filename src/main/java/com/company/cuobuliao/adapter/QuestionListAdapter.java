/*
 * Binds FindErrorDate records to list_item_question rows for a FragTeacher fragment. Each row
 * shows the title, the knowledge-point name, the first ten characters of the add time and the
 * count in parentheses. Row views are reused through a ViewHolder kept in the view's tag, and
 * every field is set on each bind.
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
import com.company.cuobuliao.ui.teacher.errorlibrary.find.FragTeacher;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
	private FragTeacher fragTeacher;
	private LayoutInflater mInflater;

	private List<FindErrorDate> listError = new ArrayList<FindErrorDate>();

	/**
	 * The inflater is taken from the fragment's activity, so the fragment must already be
	 * attached. The list is held by reference, not copied.
	 */
	public QuestionListAdapter(List<FindErrorDate> listError, FragTeacher fragTeacher) {
		this.listError = listError;
		this.fragTeacher = fragTeacher;
		this.mInflater = (LayoutInflater) fragTeacher.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return listError.size();
	}

	@Override
	public Object getItem(int position) {
		return listError.get(position);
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
			convertView = mInflater.inflate(R.layout.list_item_question,
					parent, false);

			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.tvUnite = convertView.findViewById(R.id.tvUnite);
			holder.tvTime = convertView.findViewById(R.id.tvTime);
			holder.tvNum = convertView.findViewById(R.id.tvNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(listError.get(position).getTitle());
		holder.tvUnite.setText(listError.get(position).getKnowledgePointsName());
		// An add time shorter than ten characters makes substring throw; a longer one is cut to
		// its first ten.
		holder.tvTime.setText(listError.get(position).getAdd_Time()
				.substring(0, 10));

		// A count of 3 is shown as "(3)".
		holder.tvNum.setText("(" + listError.get(position).getCount() + ")");

		return convertView;
	}
	static class ViewHolder {
		private TextView tvTitle;
		private TextView tvUnite;
		private TextView tvTime;
		private TextView tvNum;
	}
}
