/*
 * Shows GetStudentGradeList rows in list_item_scanresult on alternating white and gray
 * backgrounds, each with a status, number, name and score. Score and status share one text colour:
 * the record's colour resource, or black_text when the record gives 0. Rows are recycled through a
 * ViewHolder held in the view tag, so background, texts and colours are all set again on each
 * bind.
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
import com.company.cuobuliao.model.GetStudentGradeList;
import com.company.cuobuliao.view.ThinFontTextView;

import java.util.ArrayList;
import java.util.List;

public class ScanResultAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<GetStudentGradeList> list = new ArrayList<GetStudentGradeList>();

	/**
	 * The context serves both the inflater and the colour lookups in getView; the list is held by
	 * reference.
	 */
	public ScanResultAdapter(Context context, List<GetStudentGradeList> list) {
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
			convertView = mInflater.inflate(R.layout.list_item_scanresult,
					parent, false);
			holder.lilyItem = convertView
					.findViewById(R.id.lilyItem);
			holder.tvNum = convertView
					.findViewById(R.id.tvNum);
			holder.tvLevel= convertView
					.findViewById(R.id.tvlevel);
			holder.tvName = convertView
					.findViewById(R.id.tvName);
			holder.tvScore = convertView
					.findViewById(R.id.tvScore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Odd positions get white and even ones gray_bg3, so position 0 is gray and position 1
		// white. Both branches set a value, so a recycled row never keeps its old stripe.
		if (position % 2 == 1) {
			holder.lilyItem.setBackgroundResource(R.color.white);
		} else {
			holder.lilyItem.setBackgroundResource(R.color.gray_bg3);
		}
		holder.tvLevel.setText(list.get(position).getStatus());
		holder.tvNum.setText(list.get(position).getNumber() + "");
		holder.tvName.setText(list.get(position).getName());
		// A null score is shown as "0"; an empty string is passed through unchanged.
		if (list.get(position).getScore() == null) {
			holder.tvScore.setText("0");
		} else {
			holder.tvScore.setText(list.get(position).getScore());
		}
		// The colour value is a colour resource ID, with 0 meaning none; when it is 0 the layout's
		// black text is set again, so a recycled row does not keep its earlier colour.
		if (list.get(position).getColor() != 0) {
			holder.tvScore.setTextColor(context.getResources().getColor(
					list.get(position).getColor()));
			holder.tvLevel.setTextColor(context.getResources().getColor(
					list.get(position).getColor()));
		} else {
			holder.tvScore.setTextColor(context.getResources().getColor(R.color.black_text));
			holder.tvLevel.setTextColor(context.getResources().getColor(R.color.black_text));
		}
		


		return convertView;
	}

	static class ViewHolder {
		private LinearLayout lilyItem;
		private ThinFontTextView tvNum;
		private ThinFontTextView tvLevel;
		private ThinFontTextView tvName;
		private ThinFontTextView tvScore;

		private ImageView ivEnd;
		private ImageView ivPic;

	}
}
