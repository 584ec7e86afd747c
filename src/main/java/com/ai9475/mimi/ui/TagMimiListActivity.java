/*
 * Shows a paged, pull-to-refresh list of items for one tag, whose id and name come from the
 * launching intent. onCreate builds the views and listeners, then creates lvTagHandler and starts
 * the first load. Each load runs appContext.getTagMimiList on a new thread and posts one Message
 * to the handler: what holds the page size, or -1 on AppException, and arg1 holds the action. On
 * the main thread the handler replaces or appends to lvTagData, refreshes the adapter and sets
 * curLvDataState. The scroll listener reads that state to decide whether reaching the footer
 * fetches the next page.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewMimiAdapter;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;
import com.baidu.mobads.IconsAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签下的瞜瞜列表
 */
public class TagMimiListActivity extends BaseActivity {

	// 百度广告(顶部)
	private RelativeLayout mAdWrap;

	private LinearLayout mBack;
	private TextView mTopbarTitle;

	private final static int DATA_LOAD_ING = 1; // 数据加载中
	private final static int DATA_LOAD_COMPLETE = 2; // 数据加载完毕

	private PullToRefreshListView prlvTag;
	private ListViewMimiAdapter lvMimiAdapter;
	/**
	 * Backing list shared with lvMimiAdapter; only lvTagHandler changes it, and the adapter is
	 * notified afterwards.
	 */
	private List<Mimi> lvTagData = new ArrayList<Mimi>();
	private View lvTag_footer;
	private TextView lvTag_foot_more;
	private ProgressBar lvTag_foot_progress;
	private Handler lvTagHandler;
	/**
	 * Value 1 equals DATA_LOAD_ING and value 2 equals DATA_LOAD_COMPLETE, so the scroll listener
	 * sets 2 while a page is in flight, and the handler later moves it to 1, 3 or 4.
	 */
	private int curLvDataState;// 1:可加载更多 2:加载中 3:数据全部加载完毕 4:数据为空
	/**
	 * Sum of the page sizes the loader reported, not the length of the deduplicated list;
	 * load-more derives the next page number from it.
	 */
	private int lvTagSumData;
	private AppContext appContext; // 全局Context

	private String mtitleStr;
	private int tagId;
	private String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_mimi_list);

		appContext = (AppContext) getApplication();
		// Missing extras give tag id 0 and a null name, and both are passed unchanged to every
		// load.
		tagId = getIntent().getIntExtra("tag_id", 0);
		mtitleStr = getIntent().getStringExtra("tag_name");
		tagName = mtitleStr;

		// Views come first; the data step then creates lvTagHandler and starts loading, and the
		// listeners read that field only when they fire.
		this.initTagMimiListView();
		this.initTagMimiListViewData();
	}

	/**
	 * 初始化界面
	 */
	private void initTagMimiListView() {
		new MimiConfigData();

		// title
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		// topbar 左侧返回
		mBack.setOnClickListener(UIHelper.finish(this));

		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText(mtitleStr);

		// 百度广告
		mAdWrap = (RelativeLayout) findViewById(R.id.mimi_detail_ad_wrap);
		RelativeLayout rlMain = new RelativeLayout(TagMimiListActivity.this);
		IconsAd iconsAd = new IconsAd(TagMimiListActivity.this);
		iconsAd.loadAd(this);
		mAdWrap.addView(rlMain);

		lvMimiAdapter = new ListViewMimiAdapter(appContext, lvTagData,
				R.layout.mimi_listitem);
		lvTag_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvTag_foot_more = (TextView) lvTag_footer
				.findViewById(R.id.listview_foot_more);
		lvTag_foot_progress = (ProgressBar) lvTag_footer
				.findViewById(R.id.listview_foot_progress);

		prlvTag = (PullToRefreshListView) findViewById(R.id.tag_mimi_item_list_listview_list);
		prlvTag.addFooterView(lvTag_footer);// 添加底部视图 必须在setAdapter前
		prlvTag.setAdapter(lvMimiAdapter);

		prlvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTag_footer)
					return;
				// A bare TextView row carries its Mimi as its own tag, other rows carry it on the
				// title view; with no tag nothing opens, otherwise the detail page gets the id,
				// title and contents cut to 200 by subTextString.
				Mimi mimi;
				if (view instanceof TextView) {
					// 点击底部栏 已加载 0条
					mimi = (Mimi) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.mimi_listitem_title);
					mimi = (Mimi) tv.getTag();
				}
				if (mimi == null)
					return;

				// 跳转到详情
				UIHelper.showMimiDetail(TagMimiListActivity.this, mimi.getId(),
						mimi.getTitle(),
						StringUtils.subTextString(mimi.getContents(), 200), 0,
						false);
			}
		});
		prlvTag.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				prlvTag.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvTagData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not having reached the end.
				try {
					if (view.getPositionForView(lvTag_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 arms load-more. In states 2 (loading), 3 (all loaded) and 4 (empty),
				// reaching the footer does nothing.
				if (scrollEnd && curLvDataState == DATA_LOAD_ING) {
					// Marks a load as in flight, so later scroll stops are ignored until the
					// handler sets a new state.
					curLvDataState = DATA_LOAD_COMPLETE;
					lvTag_foot_more.setText(R.string.load_ing);
					lvTag_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvTagSumData / AppContext.PAGE_SIZE;
					loadLvTagMimiListData(DATA_LOAD_ING, tagId, tagName,
							pageIndex + 1, lvTagHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				prlvTag.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		prlvTag.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Refresh always asks for page 1 with action 2, which replaces the list and closes
				// the refresh header in the handler.
				loadLvTagMimiListData(10, tagId, tagName, 1,
						lvTagHandler, 2);
			}
		});

	}

	/**
	 * 线程加载数据
	 * 
	 * @param uihelperDataType
	 *            要处理的类型
	 * @param id
	 *            标签id
	 * @param name
	 *            标签名
	 * @param pageIndex
	 *            当前页面索引
	 * @param handler
	 *            处理器
	 * @param action
	 *            动作标识
	 */
	private void loadLvTagMimiListData(final int uihelperDataType, final int id,
			final String name, final int pageIndex, final Handler handler,
			final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Every call in this class passes action 2 or 3, so each fetch here has isRefresh
				// true.
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					MimiList list = appContext.getTagMimiList(
							MimiList.CATALOG_ONE_TAG_MIMI, id, name,
							pageIndex, isRefresh);
					// A page size of zero or more marks success and -1 marks an AppException, so
					// the handler tells them apart by the value of what.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler当前action
				msg.arg2 = uihelperDataType;// 告知handler返回数据的MimiType
				// Results and errors go out as one message, so the handler runs exactly once per
				// load.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化浏句 数据
	 */
	private void initTagMimiListViewData() {
		// Created on the main thread without a Looper argument, so every result is handled on the
		// thread that may touch the views.
		lvTagHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					MimiList list = (MimiList) msg.obj;
					// Any result type other than "succeed" stops here. The spinner is hidden, a
					// pull-to-refresh header is closed and the info shown, while list data and
					// load state stay as they were.
					if ("error".equals(list.getResult().getType())
							|| !"succeed".equals(list.getResult().getType())) {
						lvTag_foot_progress.setVisibility(View.GONE);
						UIHelper.ToastMessage(appContext,
								"提示：" + list.getResult().getInfo());
						if (msg.arg1 == 2)
							prlvTag.onRefreshComplete();
						return;
					}
					// Actions 1 and 2 reset the counter and replace the list; action 3 adds to the
					// counter and appends only items whose id is not yet listed.
					switch (msg.arg1) {
					case DATA_LOAD_ING:
					case 2:
						lvTagSumData = msg.what;
						lvTagData.clear();// 先清除原有数据
						lvTagData.addAll(list.getMimilist());
						break;
					case 3:
						lvTagSumData += msg.what;
						// Example: if the list holds ids 5 and 6 and the page brings 6 and 7, only
						// 7 is added, while the counter still grows by the full page size.
						if (lvTagData.size() > 0) {
							for (Mimi mimi1 : list.getMimilist()) {
								boolean b = false;
								for (Mimi mimi2 : lvTagData) {
									if (mimi1.getId() == mimi2.getId()) {
										if (mimi1.getId() == mimi2.getId()) {
											b = true;
											break;
										}
									}
								}
								if (!b)
									lvTagData.add(mimi1);
							}
						} else {
							lvTagData.addAll(list.getMimilist());
						}
						break;
					}

					// A short page means the end was reached (state 3), and a full page keeps
					// load-more armed (state 1).
					if (msg.what < AppContext.PAGE_SIZE) {
						curLvDataState = 3;
						lvMimiAdapter.notifyDataSetChanged();
						lvTag_foot_more.setText(R.string.load_full);
					} else if (msg.what == AppContext.PAGE_SIZE) {
						curLvDataState = DATA_LOAD_ING;
						lvMimiAdapter.notifyDataSetChanged();
						lvTag_foot_more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					curLvDataState = DATA_LOAD_ING;
					lvTag_foot_more.setText(R.string.load_more);
					((AppException) msg.obj).makeToast(TagMimiListActivity.this);
				}
				// An empty list overrides any state set above with state 4, and the scroll
				// listener already returns early on empty data.
				if (lvTagData.size() == 0) {
					curLvDataState = 4;
					lvTag_foot_more.setText(R.string.load_empty);
				}
				lvTag_foot_progress.setVisibility(View.GONE);
				// Only pull-to-refresh (action 2) closes the header, stamping it with the update
				// time.
				if (msg.arg1 == 2) {
					prlvTag.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ StringUtils.getCurrentTimeStr(""));
				}
			}
		};
		// 加载浏句数据
		this.loadLvTagMimiListData(DATA_LOAD_ING, tagId, tagName, 1, lvTagHandler,
				3);
	}
}
