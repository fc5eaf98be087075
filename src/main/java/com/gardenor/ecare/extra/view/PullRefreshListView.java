package com.gardenor.ecare.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.icare.old.R;

/**
 * 下拉刷新列表: one header row (the pull state and the last refresh time), so item positions are
 * one ahead of the adapter's. Dragging down at the top shows the header at half the finger's
 * distance; releasing once it is fully shown calls onRefresh.
 */
public class PullRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headerView;
	private TextView stateTv;
	private TextView timeTv;
	private int headerHeight;
	private int state = DONE;
	private boolean canRefresh;
	private boolean recording;
	private float startY;
	private PullRefreshListener pullRefreshListener;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		stateTv = new TextView(context);
		stateTv.setText(R.string.pull_refresh_pull);
		timeTv = new TextView(context);
		content.addView(stateTv);
		content.addView(timeTv);
		// The header's own top padding hides or shows its fixed-height content.
		headerView = new LinearLayout(context);
		headerView.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setPullRefreshListener(PullRefreshListener pullRefreshListener) {
		this.pullRefreshListener = pullRefreshListener;
	}

	public void setRefreshTime(String time) {
		timeTv.setText(time);
	}

	/**
	 * 刷新完成: hides the header and shows the time.
	 */
	public void onRefreshComplete(String time) {
		state = DONE;
		setRefreshTime(time);
		changeHeader();
	}

	/**
	 * Watches every touch, before the rows take it, so a pull that starts on a row works too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (canRefresh && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (recording) {
					int top = (int) ((ev.getY() - startY) / 2);
					if (top > 0) {
						state = top >= headerHeight ? RELEASE : PULL;
						headerView.setPadding(0, top - headerHeight, 0, 0);
						stateTv.setText(state == RELEASE ? R.string.pull_refresh_release
								: R.string.pull_refresh_pull);
					} else if (state != DONE) {
						state = DONE;
						changeHeader();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state != DONE) {
					state = DONE;
					changeHeader();
				}
				break;
			case MotionEvent.ACTION_UP:
				recording = false;
				if (state == RELEASE) {
					state = REFRESHING;
					changeHeader();
					if (pullRefreshListener != null) {
						pullRefreshListener.onRefresh();
					}
				} else if (state == PULL) {
					state = DONE;
					changeHeader();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void changeHeader() {
		if (state == REFRESHING) {
			headerView.setPadding(0, 0, 0, 0);
			stateTv.setText(R.string.pull_refresh_refreshing);
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
			stateTv.setText(R.string.pull_refresh_pull);
		}
	}

	public interface PullRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
