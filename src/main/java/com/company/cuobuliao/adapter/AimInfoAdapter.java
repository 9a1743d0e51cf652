/*
 * Binds a list of AimInfo goals to recycled rows for ParentsMeFrag and turns a tap on a row's more
 * icon into a dialog whose choices depend on the goal's status and isMy values. The chosen entry
 * goes back to the fragment as either a delete or a status update for the goal's ID. The adapter
 * itself never modifies the list.
 */
package com.company.cuobuliao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.fragment.ParentsMeFrag;
import com.company.cuobuliao.model.AimInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Learning goal rows of ParentsMeFrag: status, name, description, and a more button offering the
 * same operations as a tap on the row.
 */
public class AimInfoAdapter extends BaseAdapter {
    private ParentsMeFrag frag;
    private List<AimInfo> list = new ArrayList<>();
    private LayoutInflater inflater;

    public AimInfoAdapter(ParentsMeFrag frag, List<AimInfo> list) {
        this.frag = frag;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched lazily from the fragment's activity on the first fresh row,
            // so the fragment must be attached at that moment or getActivity() returns null here.
            if (inflater == null) {
                inflater = (LayoutInflater) frag.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_learningtarget, parent, false);
            holder.tvStatus = convertView.findViewById(R.id.tvStatus);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvMsg = convertView.findViewById(R.id.tvMsg);
            holder.ivMore = convertView.findViewById(R.id.ivMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AimInfo aim = list.get(position);
        // Status takes priority over isMy: "1" shows agreed and "2" refused. Any other status
        // shows waiting for the other side when isMy is "1", and pending otherwise. Both strings
        // must be non-null because equals is called on them.
        if (aim.getStatus().equals("1")) {
            holder.tvStatus.setText("已同意");
        } else if (aim.getStatus().equals("2")) {
            holder.tvStatus.setText("已拒绝");
        } else if (aim.getIsMy().equals("1")) {
            holder.tvStatus.setText("等待对方确认");
        } else {
            holder.tvStatus.setText("待确认");
        }
        holder.tvName.setText(aim.getName());
        holder.tvMsg.setText(aim.getDescription());
        // A new listener is set on every bind because rows are recycled; it captures this row's
        // aim, so a reused view never acts on an earlier goal.
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOperations(aim);
            }
        });
        return convertView;
    }

    // The choices follow ParentsMeFrag's row tap: agree/refuse a pending request from the other
    // side, ask again after a refusal of one's own request, delete otherwise.
    private void showOperations(final AimInfo aim) {
        final String[] items;
        final String[] types;
        // items and types are parallel arrays indexed by the dialog's which. For example, status
        // "0" with isMy "0" offers 同意→"1" and 拒绝→"2", while status "2" with isMy "1" offers
        // 再次请求→"0" and 删除→null. Status "1" falls through to the last branch, which offers only 删除.
        if (aim.getStatus().equals("0") && aim.getIsMy().equals("0")) {
            items = new String[]{"同意", "拒绝"};
            types = new String[]{"1", "2"};
        } else if (aim.getStatus().equals("2") && !aim.getIsMy().equals("0")) {
            items = new String[]{"再次请求", "删除"};
            types = new String[]{"0", null};
        } else {
            items = new String[]{"删除"};
            types = new String[]{null};
        }
        new AlertDialog.Builder(frag.getActivity()).setTitle(aim.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null type marks the delete entry; any other value is sent as the
                        // goal's new status. The cancel button has no listener and only closes the
                        // dialog.
                        if (types[which] == null) {
                            frag.getOperationDelete(aim.getID());
                        } else {
                            frag.getOperationUpdate(aim.getID(), types[which]);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    static class ViewHolder {
        private TextView tvStatus;
        private TextView tvName;
        private TextView tvMsg;
        private ImageView ivMore;
    }
}
