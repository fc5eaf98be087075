package com.gardenor.ecare.extra.swipelistview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardenor.ecare.activity.FamilySettingActivity;
import com.gardenor.icare.old.R;

import java.util.List;

/**
 * Rows of the family screen's swipe lists. Each row has three boxes, one for each kind of slot
 * (family, monitor, SOS); only an owner may tick them. A tick asks the activity for a slot and is
 * undone when the activity refuses.
 */
public class MyAdapter extends BaseAdapter {
	private List<User> list;
	private FamilySettingActivity ctx;
	private boolean isowner;

	public MyAdapter(List<User> list, FamilySettingActivity ctx, boolean isowner) {
		this.list = list;
		this.ctx = ctx;
		this.isowner = isowner;
	}

	public void setIsowner(boolean isowner) {
		this.isowner = isowner;
		notifyDataSetChanged();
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
			convertView = View.inflate(ctx, R.layout.swipe_list_item, null);
			holder = new ViewHolder();
			holder.front = convertView.findViewById(R.id.front);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
			holder.relation_tv = (TextView) convertView.findViewById(R.id.relation_tv);
			holder.family_cb = (CheckBox) convertView.findViewById(R.id.family_cb);
			holder.monitor_cb = (CheckBox) convertView.findViewById(R.id.monitor_cb);
			holder.sos_cb = (CheckBox) convertView.findViewById(R.id.sos_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = list.get(position);
		holder.front.setTranslationX(0);
		holder.name_tv.setText(TextUtils.isEmpty(user.name) ? user.phone : user.name);
		holder.phone_tv.setText(user.phone);
		holder.relation_tv.setText(user.relation);
		bindSlot(holder.family_cb, 0, user.isFamily != -1, user);
		bindSlot(holder.monitor_cb, 1, user.isMonitor != -1, user);
		bindSlot(holder.sos_cb, 2, user.isSos != -1, user);
		return convertView;
	}

	/**
	 * type 0 is family, 1 monitor, 2 SOS.
	 */
	private void bindSlot(final CheckBox cb, final int type, boolean checked, final User user) {
		cb.setChecked(checked);
		cb.setEnabled(isowner);
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = cb.isChecked();
				boolean result;
				if (type == 0) {
					result = ctx.updateFamilyCount(isChecked, user);
				} else if (type == 1) {
					result = ctx.updateMonitorCount(isChecked, user);
				} else {
					result = ctx.updateSosCount(isChecked, user);
				}
				if (!result) {
					cb.setChecked(!isChecked);
				}
			}
		});
	}

	private static class ViewHolder {
		View front;
		TextView name_tv;
		TextView phone_tv;
		TextView relation_tv;
		CheckBox family_cb;
		CheckBox monitor_cb;
		CheckBox sos_cb;
	}
}
