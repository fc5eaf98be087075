package com.gardenor.ecare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.icare.old.R;

/**
 * 侧滑菜单的条目。getPosition(row) gives the action number MyMainActivity.menuClickEvent
 * switches on.
 */
public class MenuAdapter extends BaseAdapter {

	// One row per action, in the order shown: action number, title, icon.
	private static final int[][] ROWS = {
			{ 0, R.string.msg_center, R.drawable.custody_menu_icon },
			{ 1, R.string.security_area, R.drawable.safezone_menu_icon },
			{ 2, R.string.family_member, R.drawable.numberset_menu_icon },
			{ 3, R.string.pedometer, R.drawable.menu_pedometer_icon },
			{ 4, R.string.menu_alarm, R.drawable.myalarm_menu_icon },
			{ 5, R.string.menu_silence, R.drawable.menu_silence_icon },
			{ 6, R.string.menu_find_watch, R.drawable.menu_find_watch_icon },
			{ 7, R.string.menu_phone_balance, R.drawable.menu_phone_balance_icon } };

	private LayoutInflater inflater;

	public MenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getPosition(int row) {
		return ROWS[row][0];
	}

	@Override
	public int getCount() {
		return ROWS.length;
	}

	@Override
	public Object getItem(int position) {
		return ROWS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_list_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.menu_item_icon)).setImageResource(ROWS[position][2]);
		((TextView) convertView.findViewById(R.id.menu_item_title)).setText(ROWS[position][1]);
		return convertView;
	}
}
