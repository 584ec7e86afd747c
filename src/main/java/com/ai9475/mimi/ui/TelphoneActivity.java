/*
 * Shows a paged, pull-to-refresh list of phone entries, with a top-right button that leads to
 * setting one's own number. onCreate calls initView for views and listeners, then initData, which
 * creates lvHandler and starts the first load. Each load runs appContext.getTelphoneList on a new
 * thread, may update the adapter's add flag from the result, and posts one Message: what holds the
 * page size, or -1 on AppException, and arg1 holds the action. On the main thread the handler
 * replaces or appends to lvData and sets curLvDataState. The scroll listener reads that state to
 * decide whether reaching the footer fetches another page.
 */
package com.ai9475.mimi.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewTelphoneAdapter;
import com.ai9475.mimi.bean.Telphone;
import com.ai9475.mimi.bean.TelphoneList;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;
import com.baidu.mobads.IconsAd;

import java.util.ArrayList;
import java.util.List;

public class TelphoneActivity extends BaseActivity {

	// 百度广告(顶部)
	private RelativeLayout mAdWrap;

	private LinearLayout mBack;
	private TextView mTopbarTitle;
	// 右上角按钮,设置电话号码
	private Button mTopRightBtn;

	private final static int DATA_LOAD_ING = 1; // 数据加载中
	private final static int DATA_LOAD_COMPLETE = 2; // 数据加载完毕

	private View lv_footer;
	private TextView lv_foot_more;
	private ProgressBar lv_foot_progress;
	private ListViewTelphoneAdapter lvTelAdapter;
	/**
	 * Backing list shared with lvTelAdapter; only lvHandler changes it, and the adapter is
	 * notified afterwards.
	 */
	private List<Telphone> lvData = new ArrayList<Telphone>();
	/**
	 * Value 1 equals DATA_LOAD_ING and value 2 equals DATA_LOAD_COMPLETE; the scroll listener sets
	 * 2 while a page is in flight, and the handler later moves it to 1, 3 or 4.
	 */
	private int curLvDataState;// 1:可加载更多 2:加载中 3:数据全部加载完毕 4:数据为空
	/**
	 * Running sum of reported page sizes, not of deduplicated entries; the next page number is
	 * derived from it.
	 */
	private int lvSumData;
	private Handler lvHandler;

	private PullToRefreshListView prlv;

	private AppContext appContext; // 全局Context

	private String mtitleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telphone_list);

		appContext = (AppContext) getApplication();

		initView();
		initData();
	}

	// 右上角按钮点击事件
	private View.OnClickListener topRightBttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A user who is not logged in gets a toast and the login page; a logged-in user goes
			// straight to the phone number settings.
			Context ac = v.getContext();
			// 需要先登录
			if (!appContext.isLogin()) {
				UIHelper.ToastMessage(ac, "需要登录后才能设置自己的电话号码");
				UIHelper.showLoginPage(ac, "");
			} else
				// 直接设置电话号码
				UIHelper.showTelSetting(ac);
		}
	};

	/**
	 * 初始化界面
	 */
	private void initView() {
		new MimiConfigData();

		// title
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		// topbar 左侧返回
		mBack.setOnClickListener(UIHelper.finish(this));

		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText(R.string.tel_title);

		// 右上角按钮
		mTopRightBtn = (Button) findViewById(R.id.rightButtonImg);
		mTopRightBtn.setBackgroundResource(R.drawable.actionbar_setting_icon);
		mTopRightBtn.setVisibility(View.VISIBLE);
		mTopRightBtn.setOnClickListener(topRightBttonClickListener);

		// 百度广告
		mAdWrap = (RelativeLayout) findViewById(R.id.one_page_ad_wrap);
		RelativeLayout rlMain = new RelativeLayout(TelphoneActivity.this);
		IconsAd iconsAd = new IconsAd(TelphoneActivity.this);
		iconsAd.loadAd(this);
		mAdWrap.addView(rlMain);

		// The adapter starts with -1 as its last argument; the loader may later change its add
		// flag through setIsAddTel.
		lvTelAdapter = new ListViewTelphoneAdapter(appContext, this,lvData,
				R.layout.telphone_list_item,
				-1);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);

		prlv = (PullToRefreshListView) findViewById(R.id.telphone_item_list_listview_list);
		prlv.addFooterView(lv_footer);// 添加底部视图 必须在setAdapter前
		prlv.setAdapter(lvTelAdapter);
		// Position 0 and the footer are ignored; other rows resolve their Telphone from the tag on
		// the row or on its nickname view.
		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lv_footer)
					return;

				Telphone telphone;
				if (view instanceof TextView) {
					// 点击底部栏 已加载 0条
					telphone = (Telphone) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.telphone_listitem_nickname);
					telphone = (Telphone) tv.getTag();
				}
			}
		});
		prlv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				prlv.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not having reached the end.
				try {
					if (view.getPositionForView(lv_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 arms load-more. In states 2 (loading), 3 (all loaded) and 4 (empty),
				// reaching the footer does nothing.
				if (scrollEnd && curLvDataState == DATA_LOAD_ING) {
					// Marks a load as in flight, so later scroll stops do nothing until the
					// handler sets a state.
					curLvDataState = DATA_LOAD_COMPLETE;
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvSumData / AppContext.PAGE_SIZE;
					loadLvDataListData(DATA_LOAD_ING, 0, pageIndex + 1,
							lvHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				prlv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		prlv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Refresh always asks for page 1 of category 0 with action 2, which replaces the
				// list and closes the header in the handler.
				loadLvDataListData(10, 0, 1, lvHandler,
						2);
			}
		});
	}

	/**
	 * 线程加载数据
	 * 
	 * @param uihelperDataType
	 *            要处理的类型
	 * @param cateId
	 *            要显示的 类型
	 * @param pageIndex
	 *            当前页面索引
	 * @param handler
	 *            处理器
	 * @param action
	 *            动作标识
	 */
	private void loadLvDataListData(final int uihelperDataType,
			final int cateId, final int pageIndex, final Handler handler,
			final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// All calls in this class pass action 2 or 3, so every fetch here has isRefresh
				// true.
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					TelphoneList list = appContext.getTelphoneList(
							TelphoneList.CATALOG_ALL, cateId, pageIndex,
							isRefresh);
					// Each level is checked for null before the data string is parsed as an int
					// and handed to the adapter, and this happens on the loader thread before the
					// handler sees the list.
					if (list != null) {
						if (list.getResult() != null) {
							if (list.getResult().getDataStr() != null) {
								lvTelAdapter.setIsAddTel(Integer
										.parseInt(list.getResult().getDataStr()));
							}
						}
					}
					// A page size of zero or more marks success and -1 marks an AppException,
					// which is how the handler tells them apart.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler当前action
				msg.arg2 = uihelperDataType;// 告知handler返回数据的MimiType
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化浏句 数据
	 */
	private void initData() {
		// Created on the main thread without a Looper argument, so all result handling and view
		// updates run there.
		lvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					TelphoneList list = (TelphoneList) msg.obj;
					// Any result type other than "succeed" stops here. The spinner is hidden, a
					// pull-to-refresh header is closed and the info shown, while list data and
					// load state stay as they were.
					if ("error".equals(list.getResult().getType())
							|| !"succeed".equals(list.getResult().getType())) {
						lv_foot_progress.setVisibility(View.GONE);
						UIHelper.ToastMessage(appContext,
								"提示：" + list.getResult().getInfo());
						if (msg.arg1 == 2)
							prlv.onRefreshComplete();
						return;
					}
					// Actions 1 and 2 reset the counter and replace the list; action 3 adds to the
					// counter and appends only entries whose user id is not yet listed.
					switch (msg.arg1) {
					case DATA_LOAD_ING:
					case 2:
						lvSumData = msg.what;
						lvData.clear();// 先清除原有数据
						lvData.addAll(list.getTelphonelist());
						break;
					case 3:
						lvSumData += msg.what;
						// Example: if the list holds user ids 8 and 9 and the page brings 9 and
						// 10, only 10 is added, while the counter still grows by the full page
						// size.
						if (lvData.size() > 0) {
							for (Telphone teleph1 : list.getTelphonelist()) {
								boolean b = false;
								for (Telphone teleph2 : lvData) {
									if (teleph1.getUserId() == teleph2.getUserId()) {
										if (teleph1.getUserId() == teleph2.getUserId()) {
											b = true;
											break;
										}
									}
								}
								if (!b)
									lvData.add(teleph1);
							}
						} else {
							lvData.addAll(list.getTelphonelist());
						}
						break;
					}

					// A short page means the end was reached (state 3), and a full page keeps
					// load-more armed (state 1).
					if (msg.what < AppContext.PAGE_SIZE) {
						curLvDataState = 3;
						lvTelAdapter.notifyDataSetChanged();
						lv_foot_more.setText(R.string.load_full);
					} else if (msg.what == AppContext.PAGE_SIZE) {
						curLvDataState = DATA_LOAD_ING;
						lvTelAdapter.notifyDataSetChanged();
						lv_foot_more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					curLvDataState = DATA_LOAD_ING;
					lv_foot_more.setText(R.string.load_more);
					((AppException) msg.obj).makeToast(TelphoneActivity.this);
				}
				// An empty list overrides any state set above with state 4; the scroll listener
				// returns early on empty data anyway.
				if (lvData.size() == 0) {
					curLvDataState = 4;
					lv_foot_more.setText(R.string.load_empty);
				}
				lv_foot_progress.setVisibility(View.GONE);
				// Only pull-to-refresh (action 2) closes the header, adding the update time to its
				// text.
				if (msg.arg1 == 2) {
					prlv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ StringUtils.getCurrentTimeStr(""));
				}
			}
		};
		// 加载浏句数据
		this.loadLvDataListData(DATA_LOAD_ING, 0, 1, lvHandler,
				3);
	}

}
