/*
 * Binds FindErrorDate records to list_item_question_p rows for a FragTeacher_P fragment. Each row
 * shows the title, the knowledge-point name and the add time cut to ten characters. It also shows
 * a line that joins the user name and the subject name. Views are reused through a ViewHolder
 * stored as the view tag, and each of the four text views is rewritten on every bind, so a
 * recycled row keeps none of its previous text.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.FindErrorDate;
import com.company.cuobuliao.ui.parents.errorlibrary.find.FragTeacher_P;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter_P extends BaseAdapter {
	private FragTeacher_P fragTeacher;
	private LayoutInflater mInflater;

	private List<FindErrorDate> listError = new ArrayList<FindErrorDate>();

	/**
	 * The inflater is taken from the fragment's activity, so the fragment must be attached when
	 * this runs. The list is kept by reference.
	 */
	public QuestionListAdapter_P(List<FindErrorDate> listError,
			FragTeacher_P fragTeacher) {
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
			convertView = mInflater.inflate(R.layout.list_item_question_p,
					parent, false);

			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.tvUnite = convertView.findViewById(R.id.tvUnite);
			holder.tvTime = convertView.findViewById(R.id.tvTime);
			holder.tvText1 = convertView.findViewById(R.id.tvText1);
			holder.tvText2 = convertView
					.findViewById(R.id.tvText2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvText1.setVisibility(View.VISIBLE);
		// For user "U" and subject "S", the line reads "U(S)"; a null part appears as the text
		// "null".
		holder.tvText1.setText(listError.get(position).getUserName() + "("
				+ listError.get(position).getSubjectsName() + ")");
		holder.tvTitle.setText(listError.get(position).getTitle());
		holder.tvUnite.setText(listError.get(position)
				.getKnowledgePointsName());
		// The add time needs at least ten characters, or substring throws
		// StringIndexOutOfBoundsException.
		holder.tvTime.setText(listError.get(position).getAdd_Time()
				.substring(0, 10));
		return convertView;
	}

	static class ViewHolder {
		private TextView tvTitle;
		private TextView tvUnite;
		private TextView tvTime;
		private TextView tvText1;
		private LinearLayout tvText2;
	}
}
