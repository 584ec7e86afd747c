/*
 * Shows a paged, pull-to-refresh list of tags for the category id passed as the "cate_id" extra
 * (default 0), with the category name as the title. loadLvMimiTagListData fetches a page on a
 * worker thread. It posts a Message whose what is the page's item count (or -1 on error) and whose
 * arg1 is the action: 1 or 2 replace the list, 3 appends to it. The main-thread handler merges
 * rows into lvTagData, updates lvTagSumData and sets curLvDataState, which decides whether
 * scrolling to the footer fetches the next page. Tapping a row opens that tag's mimi list.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewMimiTagAdapter;
import com.ai9475.mimi.bean.Mimitag;
import com.ai9475.mimi.bean.MimitagList;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TagListActivity extends BaseActivity {
	private AppContext appContext;
	private TextView mTopbarTitle;
	private LinearLayout mBack;

	// 公用的lisview所需的变量
	private PullToRefreshListView prlvTag;
	private View lvTag_footer;
	private TextView lvTag_foot_more;
	private ProgressBar lvTag_foot_progress;
	private Handler lvTagHandler;
	private int lvTagSumData; // 最新的总数
	private ListViewMimiTagAdapter lvMimitagAdapter;
	private List<Mimitag> lvTagData = new ArrayList<Mimitag>();
	private int curLvDataState;	// 当前listview数据的状态
	/**
	 * In this class a value of 1 means another page may be requested on scroll, and 2 is set while
	 * a request is in flight.
	 */
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = 0x002;
	private int cateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_list);

		appContext = (AppContext) getApplication();
		cateId = getIntent().getIntExtra("cate_id", 0);

		initTagListView();

		initTagListViewData();
	}

	private void initTagListView() {
		MimiConfigData mcd = new MimiConfigData();

		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText(mcd.getCateNameByCateId(cateId));
		lvMimitagAdapter = new ListViewMimiTagAdapter(this, lvTagData,
				R.layout.mimi_tag_listitem);
		lvTag_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvTag_foot_more = (TextView) lvTag_footer
				.findViewById(R.id.listview_foot_more);
		lvTag_foot_progress = (ProgressBar) lvTag_footer
				.findViewById(R.id.listview_foot_progress);

		prlvTag = (PullToRefreshListView) findViewById(R.id.mimi_tag_listview_list);
		prlvTag.addFooterView(lvTag_footer);
		prlvTag.setAdapter(lvMimitagAdapter); 

		prlvTag.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTag_footer)
					return;

				Mimitag mimitag = null;

				// The Mimitag is stored as the tag of the name TextView, which may be the row
				// itself or a child of it.
				if (view instanceof TextView) {
					mimitag = (Mimitag) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.mimi_tag_listem_item_name);
					mimitag = (Mimitag) tv.getTag();
				}
				if (mimitag == null)
					return;
						
				UIHelper.showTagMimiListPage(view.getContext(), mimitag.getId(),
						mimitag.getName());
			}
		});
		prlvTag.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh list keeps tracking its own scroll state.
				prlvTag.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvTagData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// If the footer's position cannot be resolved, the exception is treated as not
					// having reached the end.
					if (view.getPositionForView(lvTag_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Loads only when the footer is the last visible row and the last page was full.
				// States 2 (loading), 3 (full) and 4 (empty) stop further loads.
				if (scrollEnd && curLvDataState == DATA_LOAD_ING) {
					// The state is switched before the request starts, so further scroll events do
					// not start a second load of the same page.
					curLvDataState = DATA_LOAD_COMPLETE;
					lvTag_foot_more.setText(R.string.load_ing);
					lvTag_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvTagSumData / AppContext.PAGE_SIZE + 1;
					loadLvMimiTagListData(1, cateId, pageIndex, lvTagHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				prlvTag.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		prlvTag.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh always reloads page 1 with action 2, which replaces the list and
				// closes the refresh header.
				loadLvMimiTagListData(10, cateId, 1, lvTagHandler,
						2);
			}
		});
	}
	
	private void loadLvMimiTagListData(final int uihelperDataType, final int cateId, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					MimitagList list = appContext.getMimiTagList(MimitagList.CATALOG_CATE, cateId, pageIndex, isRefresh); 
					// The page's item count doubles as the success code; non-negative values tell
					// the handler a list is attached.
					msg.what = list.getPageSize(); 
					msg.obj = list; 
				} catch (AppException e) {
					e.printStackTrace(); 
					msg.what = -1;
					msg.obj = e;
				}
				// The action is set on both paths, so the handler can also finish a refresh after
				// an error.
				msg.arg1 = action;
				msg.arg2 = uihelperDataType;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void initTagListViewData() {
		lvTagHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					MimitagList list = (MimitagList) msg.obj;
					
					// 判断listview的数据变化类型
					switch (msg.arg1) {
					case 1: // 初始化数据
					case 2:
						// Replacing actions reset the running count to this page's item count.
						lvTagSumData = msg.what;
						lvTagData.clear(); // 先清除原有数据
						lvTagData.addAll(list.getMimitaglist());
						break;
					case 3: // 滚动到底部加载数据
						// The count grows by the full page size fetched, even when duplicate rows
						// are skipped below, so later page indexes stay aligned with the server.
						lvTagSumData += msg.what;
						if (lvTagData.size() > 0) {
							// Each new tag is appended only if no existing tag has the same id.
							for (Mimitag mimitag1 : list.getMimitaglist()) {
								boolean b = false;
								for (Mimitag mimitag2 : lvTagData) {
									if (mimitag1.getId() == mimitag2
											.getId()
											&& mimitag1.getId() == mimitag2.getId()) {
										b = true;
										break;
									}
								}
								if (!b)
									lvTagData.add(mimitag1);
							}
						} else {
							lvTagData.addAll(list.getMimitaglist());
						}
						break;
					}

					// A short page marks the end; e.g. with a page size of 20, a page of 7 sets
					// state 3 and shows the load-full text, while exactly 20 allows another load.
					if (msg.what < AppContext.PAGE_SIZE) {
						curLvDataState = 3;
						lvMimitagAdapter.notifyDataSetChanged();
						lvTag_foot_more.setText(R.string.load_full);
					} else if (msg.what == AppContext.PAGE_SIZE) {
						curLvDataState = DATA_LOAD_ING;
						lvMimitagAdapter.notifyDataSetChanged();
						lvTag_foot_more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--弹出错误消息
					curLvDataState = DATA_LOAD_ING;
					lvTag_foot_more.setText(R.string.load_more);
					((AppException) msg.obj).makeToast(TagListActivity.this);
				}
				// An empty list overrides the states above with 4 and the empty text.
				if (lvTagData.size() == 0) {
					curLvDataState = 4;
					lvTag_foot_more.setText(R.string.load_empty);
				}
				lvTag_foot_progress.setVisibility(View.GONE);
				// Only a pull refresh closes the refresh header, labelled with the current local
				// time.
				if (msg.arg1 == 2) {
					prlvTag.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
				}
			}
		};
		// The first load requests page 1 with action 3, appending into the still-empty list.
		this.loadLvMimiTagListData(1, cateId, 1,
				lvTagHandler, 3);
	}
}
