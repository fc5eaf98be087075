package com.gardenor.ecare.extra.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;

/**
 * 选择设备面板：右上角一列可下拉刷新的人物，其余部分是半透明背景（点击由宿主处理）。
 */
public class SelectPersonLayout extends FrameLayout {

	private PersonPullRefreshListView listView;

	public SelectPersonLayout(Context context) {
		super(context);
		setBackgroundResource(R.color.select_person_shadow);
		listView = new PersonPullRefreshListView(context);
		listView.setId(R.id.select_person_list);
		listView.setBackgroundResource(R.color.select_person_list_bg);
		listView.setCacheColorHint(0);
		LayoutParams params = new LayoutParams(DensityUtil.dip2px(context, 180), LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(listView, params);
	}

	public void setRefreshListener(PersonPullRefreshListView.PullRefreshListener listener) {
		listView.setPullRefreshListener(listener);
	}

	public void setLvItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setLvItemClickListener(AdapterView.OnItemLongClickListener listener) {
		listView.setOnItemLongClickListener(listener);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void onRefreshComplete() {
		listView.onRefreshComplete();
	}

	/**
	 * Shown and hidden at once; the names are those the host calls.
	 */
	public void animateOpen() {
		setVisibility(View.VISIBLE);
	}

	public void animateClose() {
		Close();
	}

	public void Close() {
		setVisibility(View.GONE);
	}
}
