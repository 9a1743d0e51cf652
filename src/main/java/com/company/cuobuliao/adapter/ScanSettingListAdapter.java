/*
 * Lists scan settings for ScanSettingListActivity; each setting holds a list of ScansettingDate
 * entries. A row shows the setting's name, its entries' tags joined by commas, and a checkbox
 * ticked when any entry is the default. Gestures go back to the activity: a long press calls
 * deleteScanSetting with the item, a tap calls updateScanSettings with the position, and the
 * "more" area calls ensure with the position. Rows are recycled through a ViewHolder in the view
 * tag.
 */
package com.company.cuobuliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.model.ListScansettingDate;
import com.company.cuobuliao.model.ScansettingDate;
import com.company.cuobuliao.ui.teacher.scan.ScanSettingListActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanSettingListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<ListScansettingDate> list = new ArrayList<ListScansettingDate>();
	private ScanSettingListActivity listScanSettingActivity;
	/**
	 * The activity is both the callback target and the Context for the inflater. The list is held
	 * by reference, so positions sent to the activity index the same list.
	 */
	public ScanSettingListAdapter(List<ListScansettingDate> list,
			ScanSettingListActivity listScanSettingActivity) {
		this.list = list;
		this.listScanSettingActivity = listScanSettingActivity;
		this.mInflater = (LayoutInflater) listScanSettingActivity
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
			convertView = mInflater.inflate(R.layout.list_item_scan_setting,
					parent, false);
			holder.rllyAll = convertView
					.findViewById(R.id.rllyAll);
			holder.checkBox = convertView
					.findViewById(R.id.checkBox);
			holder.tvName = convertView
					.findViewById(R.id.setting_name);
			holder.tvContent = convertView
					.findViewById(R.id.setting_content);
			holder.rllyMore = convertView
					.findViewById(R.id.add_setting_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on each bind, so a recycled row reports its current item and position.
		// Returning true consumes the long press, so the tap listener does not also fire.
		holder.rllyAll.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				listScanSettingActivity.deleteScanSetting(list.get(position));
				return true;
			}
		});
		holder.rllyAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listScanSettingActivity.updateScanSettings(position);
			}
		});
		// recycled rows may still be checked from a previous item
		holder.checkBox.setChecked(false);
		// One entry with isDefault 1 is enough to tick the box; an empty entry list leaves it
		// unchecked.
		for (ScansettingDate scans : list.get(position).getSdata()) {
			if (scans.getIsDefault() == 1) {
				holder.checkBox.setChecked(true);
			}
		}
		holder.tvName.setText(list.get(position).getName());
		String tags = "";
		// Tags are joined in list order: entries tagged "a" and "b" give "a,b". A first entry with
		// empty tags adds no leading comma, so "" then "b" gives "b".
		for (ScansettingDate scans : list.get(position).getSdata()) {
			if (tags.isEmpty()) {
				tags = scans.getTags();
			} else {
				tags = tags + "," + scans.getTags();
			}
		}
		holder.tvContent.setText(tags);
		holder.rllyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listScanSettingActivity.ensure(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		
		private RelativeLayout rllyAll;
		private CheckBox checkBox;
		private TextView tvName;
		private TextView tvContent;
		private RelativeLayout rllyMore;
		
	}
}
