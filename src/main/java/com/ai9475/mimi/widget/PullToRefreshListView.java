/*
 * ListView with a built-in header that the user pulls down from the top to trigger a refresh. The
 * constructor builds the header with a spinner, a tip text and a last-updated text, and hides it
 * with a negative top padding. onScroll records the first visible item, and onTouchEvent starts
 * tracking only at the top, moving the header by half the finger distance and switching between
 * the pull and release states. Releasing past the header height enters REFRESHING and calls the
 * listener, after which the owner must call onRefreshComplete to collapse the header.
 */
package com.ai9475.mimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：第0行是自带的刷新头，在顶部下拉并松开后调用 OnRefreshListener.onRefresh()
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;					//头部收起
	private static final int PULL_TO_REFRESH = 1;		//下拉中，松开不刷新
	private static final int RELEASE_TO_REFRESH = 2;	//下拉够了，松开就刷新
	private static final int REFRESHING = 3;			//正在刷新
	private static final int RATIO = 2;					//手指移动距离与头部拉出距离之比

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;

	private int state = DONE;
	private boolean isRecored;	//本次触摸是否从列表顶部开始记录
	private int startY;
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50dp in pixels; at density 2 this is 100, so with RATIO 2 a drag of 200 pixels reaches
		// the release state.
		headContentHeight = (int) (50 * getResources().getDisplayMetrics().density);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		tipsTextview = new TextView(context);
		lastUpdatedTextView = new TextView(context);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.addView(tipsTextview);
		texts.addView(lastUpdatedTextView);

		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headView.addView(progressBar);
		headView.addView(texts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headContentHeight));
		// Runs with state DONE, which sets the first tip text and pads the header up by its full
		// height so it starts hidden.
		changeHeaderViewByState();
		//头部须在 setAdapter 之前加入
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onTouchEvent reads this to begin a pull only while the header row is the first visible
		// item.
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener no pull is tracked and touches go straight to the ListView.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The start point is taken on the first down or move event seen at the top, so a
				// drag that scrolls up to the top begins its pull from there.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = y;
				}
				// While refreshing, further drags change neither the header nor the state.
				if (isRecored && state != REFRESHING) {
					// Integer division by RATIO: a 150-pixel drag pulls 75, giving a top padding
					// of 75 - headContentHeight; with a 100-pixel header that is -25, still
					// PULL_TO_REFRESH.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						state = pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					} else {
						// Dragging back above the start point returns to DONE, which re-hides the
						// header.
						state = DONE;
					}
					changeHeaderViewByState();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release in RELEASE_TO_REFRESH starts a refresh; the header snaps to
				// padding 0 and stays visible until onRefreshComplete.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					headView.setPadding(0, 0, 0, 0);
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					onRefreshComplete();
				}
				isRecored = false;
				break;
			}
		}
		// Every event still goes to ListView so normal scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开可以刷新");
			break;
		case REFRESHING:
			tipsTextview.setText("正在刷新…");
			break;
		default:
			tipsTextview.setText("下拉可以刷新");
			break;
		}
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == DONE)
			headView.setPadding(0, -headContentHeight, 0, 0);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束：收起头部，并显示最后更新时间 */
	public void onRefreshComplete(String lastUpdated) {
		// The text is shown exactly as given, so the caller formats the time.
		lastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
