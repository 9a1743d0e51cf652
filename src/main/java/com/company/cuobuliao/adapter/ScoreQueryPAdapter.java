/*
 * Binds Score records to list_item_scorequery_p rows and caches the row's five views in a
 * ViewHolder stored as the row's tag, so recycled rows skip findViewById. Each bind sets the
 * stripe colour and all four texts from the list entry at that position.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.Score;
import com.company.cuobuliao.view.ThinFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The child's scans in ScoreQueryPActivity: date, exercise, status label and points, striped rows.
 */
public class ScoreQueryPAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Score> list = new ArrayList<Score>();

	public ScoreQueryPAdapter(Context context, List<Score> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_scorequery_p,
					parent, false);
			holder.lilyItem = convertView
					.findViewById(R.id.lilyItem);
			holder.tvTime = convertView
					.findViewById(R.id.tvTime);
			holder.tvName = convertView
					.findViewById(R.id.tvName);
			holder.tvStatus = convertView
					.findViewById(R.id.tvStatus);
			holder.tvCode = convertView
					.findViewById(R.id.tvCode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stripes rows by position parity: odd rows are white and even rows gray_bg, so position 0
		// is gray and position 1 white. Both branches set a colour, so a recycled row never keeps
		// the other stripe.
		if (position % 2 == 1) {
			holder.lilyItem.setBackgroundResource(R.color.white);
		} else {
			holder.lilyItem.setBackgroundResource(R.color.gray_bg);
		}
		holder.tvTime.setText(list.get(position).getTime());
		holder.tvName.setText(list.get(position).getName());
		holder.tvStatus.setText(list.get(position).getStatus());
		// Appending "" turns the int points into text, so 5 becomes "5" and a String is what
		// reaches setText.
		holder.tvCode.setText(list.get(position).getScore() + "");
		return convertView;
	}

	static class ViewHolder {
		private LinearLayout lilyItem;
		private ThinFontTextView tvTime;
		private ThinFontTextView tvName;
		private ThinFontTextView tvStatus;
		private ThinFontTextView tvCode;
	}
}
