/*
 * Shows a ranking in list_item_integralcount rows on alternating white and gray backgrounds. Each
 * row has a running row number, a place icon for values 1 to 3, and the score, number and name.
 * Rows are recycled through a ViewHolder in the view tag, so each bind resets the background, the
 * icon image and its visibility.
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
import com.company.cuobuliao.model.Integralcount;
import com.company.cuobuliao.view.ThinFontTextView;

import java.util.ArrayList;
import java.util.List;

public class ScoreQueryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Integralcount> list = new ArrayList<Integralcount>();

	/**
	 * The context is used only to get the inflater; the list is kept by reference.
	 */
	public ScoreQueryAdapter(Context context, List<Integralcount> list) {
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
			convertView = mInflater.inflate(R.layout.list_item_integralcount,
					parent, false);
			holder.lilyItem = convertView
					.findViewById(R.id.lilyItem);
			holder.tvMa = convertView
					.findViewById(R.id.tvMa);
			holder.tvCode = convertView
					.findViewById(R.id.tvCode);
			holder.tvNumber = convertView
					.findViewById(R.id.tvNumber);
			holder.tvName = convertView
					.findViewById(R.id.tvName);
			holder.ivPic = convertView.findViewById(R.id.ivPic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 gets gray_bg and position 1 white, and both branches set a value so recycled
		// rows are restriped.
		if (position % 2 == 1) {
			holder.lilyItem.setBackgroundResource(R.color.white);
		} else {
			holder.lilyItem.setBackgroundResource(R.color.gray_bg);
		}
		// One is added before the string join, so position 2 shows "3". The number follows list
		// order, not the record's own place value.
		holder.tvMa.setText(position + 1 + "");
		// Values 1, 2 and 3 show icon_code_1, icon_code_2 and icon_code_3. Any other value hides
		// the image with GONE, so a recycled row loses an earlier icon.
		if (list.get(position).getMingci() == 1) {
			holder.ivPic.setVisibility(View.VISIBLE);
			holder.ivPic.setImageResource(R.drawable.icon_code_1);
		} else if (list.get(position).getMingci() == 2) {
			holder.ivPic.setVisibility(View.VISIBLE);
			holder.ivPic.setImageResource(R.drawable.icon_code_2);
		} else if (list.get(position).getMingci() == 3) {
			holder.ivPic.setVisibility(View.VISIBLE);
			holder.ivPic.setImageResource(R.drawable.icon_code_3);
		} else {
			holder.ivPic.setVisibility(View.GONE);
		}
		holder.tvCode.setText(list.get(position).getScore() + "");
		holder.tvNumber.setText(list.get(position).getNumber() + "");
		holder.tvName.setText(list.get(position).getName());

		return convertView;
	}

	static class ViewHolder {
		private LinearLayout lilyItem;
		private ThinFontTextView tvMa;
		private ThinFontTextView tvNumber;
		private ThinFontTextView tvName;
		private ThinFontTextView tvCode;

		private ImageView ivPic;
	}
}
