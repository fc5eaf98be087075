package com.gardenor.ecare.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.DensityUtil;

/**
 * 下拉刷新的列表：只有一个头部（下拉提示）。在顶部下拉超过头部高度后松手即刷新，
 * 刷新结束由 onRefreshComplete 收起头部。
 */
public class PersonPullRefreshListView extends ListView {

	public interface PullRefreshListener {
		public void onLoadMore();

		public void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout header;
	private TextView headerText;
	private int headerHeight;
	private int state = DONE;
	private float startY = -1;
	private PullRefreshListener listener;

	public PersonPullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PersonPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerHeight = DensityUtil.dip2px(context, 50);
		header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText(R.string.person_refresh_pull);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);
	}

	public void setPullRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		state = DONE;
		header.setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The header follows half the finger's way down.
					int pulled = Math.max(0, (int) (ev.getY() - startY) / 2);
					header.setPadding(0, pulled - headerHeight, 0, 0);
					state = pulled > headerHeight ? RELEASE : PULL;
					headerText.setText(state == RELEASE ? R.string.person_refresh_release : R.string.person_refresh_pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					state = REFRESHING;
					header.setPadding(0, 0, 0, 0);
					headerText.setText(R.string.person_refresh_refreshing);
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (state == PULL) {
					onRefreshComplete();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
