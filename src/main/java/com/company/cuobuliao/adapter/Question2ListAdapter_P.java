/*
 * Binds FindErrorStudentDate records to list_item_question_p rows for a FragStudent_P fragment.
 * Each row shows the title, the subject name and the first ten characters of the add time. It then
 * switches on the sent-teacher ID: either a clickable area that passes the record's ID to the
 * fragment's sendData, or a fixed label with an icon. Rows are recycled through a ViewHolder
 * stored as the view tag.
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
import com.company.cuobuliao.model.FindErrorStudentDate;
import com.company.cuobuliao.ui.parents.errorlibrary.find.FragStudent_P;

import java.util.ArrayList;
import java.util.List;

public class Question2ListAdapter_P extends BaseAdapter {
	private FragStudent_P frag;
	private LayoutInflater mInflater;

	private List<FindErrorStudentDate> listError = new ArrayList<FindErrorStudentDate>();

	/**
	 * The inflater comes from the fragment's activity, so the fragment must be attached when the
	 * adapter is built. The list is held by reference, so the fragment's changes show after
	 * notifyDataSetChanged.
	 */
	public Question2ListAdapter_P(List<FindErrorStudentDate> listError,
								  FragStudent_P frag) {
		this.listError = listError;
		this.frag = frag;
		this.mInflater = (LayoutInflater) frag.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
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
		final ViewHolder holder;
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
			holder.tvText3 = convertView
					.findViewById(R.id.tvText3);
			holder.ivText1 = convertView.findViewById(R.id.ivText1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvText2.setVisibility(View.VISIBLE);
		holder.tvTitle.setText(listError.get(position).getTitle());
		holder.tvUnite.setText(listError.get(position).getSubjectsName());
		// The add time must have at least ten characters, or substring throws
		// StringIndexOutOfBoundsException; a sixteen-character value keeps characters 0 to 9.
		holder.tvTime.setText(listError.get(position).getAdd_Time()
				.substring(0, 10));

		// Only the exact string "0" takes the clickable branch; any other value, empty included,
		// shows the label, and a null ID throws NullPointerException.
		if (listError.get(position).getSentTeacherID().equals("0")) {
			// A new listener is set on each bind, so a recycled row sends the ID at its current
			// position.
			holder.tvText2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frag.sendData(listError.get(position).getID());

				}
			});
			holder.tvText2.setVisibility(View.VISIBLE);
			holder.tvText1.setVisibility(View.GONE);
			holder.ivText1.setVisibility(View.GONE);
		} else {
			// Both branches set all three visibilities, because a recycled row may arrive in the
			// other state.
			holder.tvText1.setText("已发送");
			holder.tvText1.setVisibility(View.VISIBLE);
			holder.ivText1.setVisibility(View.VISIBLE);
			holder.tvText2.setVisibility(View.GONE);

		}

		return convertView;
	}
	static class ViewHolder {
		private TextView tvTitle;
		private TextView tvUnite;
		private TextView tvTime;
		private TextView tvText1;
		private LinearLayout tvText2;
		private LinearLayout tvText3;

		private ImageView ivText1;
	}
}
