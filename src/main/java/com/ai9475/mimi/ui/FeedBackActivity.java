/*
 * Shows a pageable list of feedback entries above a form for sending new feedback. Each list load
 * runs on a background thread in loadLvFeedBackCatalogData, which posts a Message (what = item
 * count or -1, obj = list or exception, arg1 = action) to mFeedBackHandler. That handler merges
 * the rows into lvFeedBackData and sets curFeedBackDataState, which gates scroll-triggered paging.
 * Text typed into the content box is saved to an app property under tempFeedBackKey on every
 * change, restored at start, and removed after a successful submit.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewFeedBackAdapter;
import com.ai9475.mimi.bean.FeedBack;
import com.ai9475.mimi.bean.FeedBackList;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {
	
	private LinearLayout mBack;
	private EditText mContent;
	private EditText mContact;
	private Button mSubBtn;
	private Button mFunBtn;
	/**
	 * Shown while a submission is running and hidden again when it fails; the submit handlers
	 * reach it through the class name.
	 */
	public static LinearLayout mMessage;
	private TextView mTopbarTitle;
	private TextView weiXinAsk;
	
	/**
	 * Assigned in onCreate before any load starts, then read by the handlers, listeners and worker
	 * threads.
	 */
	public static AppContext appContext;
	
	private PullToRefreshListView prlv;
	private ListViewFeedBackAdapter lvFeedBackAdapter;
	/**
	 * Backs the adapter and is changed only inside handlers on the main thread: full loads replace
	 * it, page loads append to it.
	 */
	private List<FeedBack> lvFeedBackData = new ArrayList<FeedBack>();
	private Handler mFeedBackHandler;
	/**
	 * Running item count used to pick the next page: after one full page of 20 it is 20, so
	 * 20/20+1 asks for page 2; after two pages, 40 gives page 3.
	 */
	private int lvFeedBackSumData;
	private View lvFeedBack_footer;
	private TextView lvFeedBack_foot_more;
	// footer state: 1 more can be loaded, 2 loading, 3 everything loaded, 4 list empty
	private int curFeedBackDataState;
	private ProgressBar lvFeedBack_foot_progress;
	private String tempFeedBackKey = "temp_feed_back";
	private int uid;
	/**
	 * Starts in "all" mode, where uid 0 is sent; the toggle button flips it to the logged-in
	 * user's entries.
	 */
	private int FEED_TYPE_CURRENT = 1;
	private final int FEED_TYPE_ALL = 1;
	private final int FEED_TYPE_USER = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		FeedBackActivity.appContext = (AppContext)getApplicationContext();
		initView();
		initData();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText("意见反馈");
		
		mMessage = (LinearLayout) findViewById(R.id.feed_back_layout_message);
		
		mFunBtn = (Button) findViewById(R.id.rightButtonImg);
		mContent = (EditText) findViewById(R.id.feed_back_layout_content);
		
		mContact = (EditText) findViewById(R.id.feed_back_layout_contact);
		
		mSubBtn = (Button) findViewById(R.id.feed_back_layout_sub_btn);
		
		mFunBtn.setOnClickListener(mFunBtnClickListener);
		mSubBtn.setOnClickListener(submitClickListener);
		
		weiXinAsk = (TextView) findViewById(R.id.feed_back_weixin_ask);
		weiXinAsk.setOnClickListener(weiXinAskClickListener);
		mContent.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				((AppContext) getApplication()).setProperty(tempFeedBackKey, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}		
			
		});
		
		// Runs after the TextWatcher is attached.
		UIHelper.showTempEditContent(this, mContent, tempFeedBackKey);
		
		lvFeedBack_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvFeedBack_foot_more = (TextView)lvFeedBack_footer.findViewById(R.id.listview_foot_more);
		lvFeedBack_foot_progress = (ProgressBar)lvFeedBack_footer.findViewById(R.id.listview_foot_progress);
		
		lvFeedBackAdapter = new ListViewFeedBackAdapter(this,lvFeedBackData, R.layout.feed_back_listitem);
		prlv = (PullToRefreshListView) findViewById(R.id.feed_back_listview_list);
		// The footer is added before setAdapter, which older Android list views require.
		prlv.addFooterView(lvFeedBack_footer);
		prlv.setAdapter(lvFeedBackAdapter);
		prlv.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh list keeps its own scroll tracking.
				prlv.onScrollStateChanged(view, scrollState);
				
				// With no rows there is nothing to page past.
				if(lvFeedBackData.size() == 0) return;

				boolean scrollEnd = false;
				// Any exception from the position lookup counts as not being at the end.
				try {
					if(view.getPositionForView(lvFeedBack_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// State 1 only, so a load already running (2), a finished list (3) or an empty
				// list (4) never starts another page request.
				if(scrollEnd && curFeedBackDataState == 1)
				{
					curFeedBackDataState = 2;
					lvFeedBack_foot_more.setText(R.string.load_ing);
					lvFeedBack_foot_progress.setVisibility(View.VISIBLE);
					// pages hold 20 items
					int pageIndex = lvFeedBackSumData/AppContext.PAGE_SIZE + 1;
					// uid 0 asks for every entry; the login uid is sent only in user mode.
					uid = 0;
					if(FEED_TYPE_CURRENT == FEED_TYPE_USER){
						uid = FeedBackActivity.appContext.getLoginUid();
					}
					loadLvFeedBackCatalogData(uid,pageIndex,mFeedBackHandler,3);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				prlv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		prlv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				uid = 0;
				if(FEED_TYPE_CURRENT == FEED_TYPE_USER){
					uid = FeedBackActivity.appContext.getLoginUid();
				}
				// Action 2 reloads page 1 without the cache and replaces the list.
				loadLvFeedBackCatalogData(uid,1,mFeedBackHandler,2);
			}
		});
		
		
		mFeedBackHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Re-enables the toggle button on every reply, success or failure, because it is
				// disabled when clicked.
				mFunBtn.setEnabled(true);
				if(msg.what >=0 ){
					FeedBackList list = (FeedBackList)msg.obj;
					// Any result type other than "succeed" aborts the reply: the spinner is
					// hidden, the server's info is toasted, a pull-refresh is closed, and the list
					// and state stay as they were.
					if("error".equals(list.getResult().getType()) || !"succeed".equals(list.getResult().getType())){
						lvFeedBack_foot_progress.setVisibility(View.GONE);
						UIHelper.ToastMessage(FeedBackActivity.appContext,"提示："+list.getResult().getInfo());
						if(msg.arg1==2||msg.arg1==4) prlv.onRefreshComplete();
						return ;
					}
					// Actions 1, 2 and 4 restart the count at this page's size; action 3 adds to
					// it.
					switch (msg.arg1) {
						case 1:
						case 2:
						case 4:
							lvFeedBackSumData = msg.what;
							lvFeedBackData.clear();
							lvFeedBackData.addAll(list.getFeedBackList());
							break;
						case 3:
							lvFeedBackSumData += msg.what;
							// Rows whose id is already shown are skipped, but the count still
							// grows by the full page size. Example: ids 1–20 shown, page brings
							// 20–39, so 19 rows are added and the count becomes 40.
							if(lvFeedBackData.size() > 0){
								for(FeedBack item1 : list.getFeedBackList()){
									boolean b = false;
									for(FeedBack item2: lvFeedBackData){
										if(item1.getId() == item2.getId()){
											b = true;
											break;
										}
									}
									if(!b)lvFeedBackData.add(item1);
								}
							}else{
								lvFeedBackData.addAll(list.getFeedBackList());
							}
							break;
					}
					// A short page means the end of the data. Example: 7 rows leads to state 3 and
					// the "full" label; exactly PAGE_SIZE rows leads to state 1 and paging stays
					// on.
					if(msg.what <AppContext.PAGE_SIZE){
						curFeedBackDataState = 3;
						lvFeedBackAdapter.notifyDataSetChanged();
						lvFeedBack_foot_more.setText(R.string.load_full);
					}else if(msg.what ==AppContext.PAGE_SIZE){
						curFeedBackDataState = 1;
						lvFeedBackAdapter.notifyDataSetChanged();
						lvFeedBack_foot_more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					// After a failure the state returns to 1, so scrolling to the footer again
					// retries.
					curFeedBackDataState = 1;
					lvFeedBack_foot_more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(FeedBackActivity.this);
				}
				// An empty list overrides the earlier state with 4 and stops paging.
				if(lvFeedBackData.size()==0){
					curFeedBackDataState = 4;
					lvFeedBack_foot_more.setText(R.string.load_empty);
				}
				lvFeedBack_foot_progress.setVisibility(View.GONE);
				// A refresh (2) closes the header with an updated-time label and jumps to the top;
				// action 4 closes it without a label.
				if(msg.arg1==2){
					prlv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+StringUtils.getCurrentTimeStr(""));
					prlv.setSelection(0);
				}else if(msg.arg1==4){
					prlv.onRefreshComplete();
					prlv.setSelection(0);
				}
			}
		};
	}
	
	// action: 1 initial load, 2 refresh, 3 next page; 2 and 3 bypass the cache
	private void loadLvFeedBackCatalogData(final int uid,final int pageIndex,final Handler handler,final int action){
		// Results reach the UI only through the handler, which runs on the main thread where it
		// was created.
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					FeedBackList list = ((AppContext)getApplication()).getFeedBackList(uid,pageIndex,isRefresh);
					// The row count goes in what so the handler can tell a short last page from a
					// full one.
					msg.what = list.getFeedBackList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * First load of page 1 of all entries; action 1 allows a cached result.
	 */
	private void initData(){
		uid = 0;
		loadLvFeedBackCatalogData(uid,1,mFeedBackHandler,1);
	}
	
	/**
	 * Toggles between all entries and the user's own, reloading page 1 each time. The button stays
	 * disabled until the handler's next reply, and its text names the mode a further click would
	 * switch to.
	 */
	private View.OnClickListener mFunBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uid = 0;
			mFunBtn.setEnabled(false);
			if(FEED_TYPE_CURRENT == FEED_TYPE_ALL)
			{
				FEED_TYPE_CURRENT = FEED_TYPE_USER;
				mFunBtn.setText("所有留言");
				if(FeedBackActivity.appContext.getLoginUid()<1){
					UIHelper.showLoginPage(FeedBackActivity.this,"");
				}
				// Read after any login page has been launched, so it holds whatever getLoginUid
				// returns at that moment.
				uid = FeedBackActivity.appContext.getLoginUid();
			} else {
				FEED_TYPE_CURRENT = FEED_TYPE_ALL;
				mFunBtn.setText("我的留言");
			}			
			loadLvFeedBackCatalogData(uid,1,mFeedBackHandler,2);
		}
	};

	private View.OnClickListener weiXinAskClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			UIHelper.followAi9475Weixin(FeedBackActivity.this);
		}
	};
	
	/**
	 * Blank content is refused; contact may be empty. The entity is sent on a worker thread and
	 * the local handler processes the reply: on success it drops the saved draft and closes the
	 * screen; on failure it toasts the exception or the Result info and hides mMessage.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			
			final String contact = mContact.getText().toString();
			String content = mContent.getText().toString();
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(v.getContext(), "请输入意见反馈内容");
				return;
			}
			
			FeedBackActivity.mMessage.setVisibility(View.VISIBLE);
			final FeedBack entity = new FeedBack();
			entity.setContents(content);
			entity.setContact(contact);
			
			// Created inside onClick on the main thread, so its messages run there.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						UIHelper.ToastMessage(appContext, "意见反馈提交成功！");
						// Drops the saved draft so the next visit starts with an empty box.
						appContext.removeProperty(tempFeedBackKey);
						FeedBackActivity.this.finish();
					} else {
						if (msg.obj instanceof AppException) {
							((AppException)msg.obj).makeToast(FeedBackActivity.this);
						} else {
							Result res = (Result)msg.obj;
							UIHelper.ToastMessage(appContext, res.getInfo());
						}
						FeedBackActivity.mMessage.setVisibility(View.GONE);
					}
				}
			};
			
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Result res = FeedBackActivity.appContext.editFeedBack(entity);
						// A non-OK Result is still passed as obj so that its info text can be
						// toasted.
						msg.what = res.OK() ? 1 : -1;
						msg.obj = res;
					} catch (AppException e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
	
}
