package com.gardenor.ecare.extra.view;

import android.content.Context;

/**
 * 选人面板的下拉刷新列表：与 PullRefreshListView 相同（一个头部，下拉松手即刷新），总可下拉，不显示刷新时间。
 */
public class PersonPullRefreshListView extends PullRefreshListView {

	public PersonPullRefreshListView(Context context) {
		super(context);
		setCanRefresh(true);
	}

	public void onRefreshComplete() {
		onRefreshComplete(null);
	}
}
