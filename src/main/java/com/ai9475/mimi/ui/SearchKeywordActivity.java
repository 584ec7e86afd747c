/*
 * Shows a paged list of Mimi matching a keyword and the search conditions carried in the launching
 * Intent, loading each page on a background thread. onCreate copies the Intent extras into
 * catalog, keyword and a SearchItem. initView then wires the list, footer and listeners and
 * creates mMimiHandler, and only after that does initData request page 1, because the loader posts
 * to that handler. Each load posts one Message whose what is the item count (or -1 on
 * AppException) and whose arg1 is the action code. The handler runs on the main thread and
 * replaces or appends lvMimiData, updates curMimiDataState and the footer text, and ends any
 * pull-to-refresh.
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
import com.ai9475.mimi.bean.SearchItem;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;
import com.baidu.mobads.IconsAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示某个关键词的Mimi
 */
public class SearchKeywordActivity  extends BaseActivity{
	/**
	 * Static, so every instance's onCreate reassigns it.
	 */
	public static AppContext appContext;	
	
	private TextView mTopbarTitle;
	private LinearLayout mBack;
	private int catalog;
	private String keyword;
	private RelativeLayout mAdWrap;
	
	private ListViewMimiAdapter lvMimiAdapter;
	private List<Mimi> lvMimiData = new ArrayList<Mimi>();	
	private View lvMimi_footer;
	private TextView lvMimi_foot_more;
	private ProgressBar lvMimi_foot_progress;
	private Handler mMimiHandler;
	/**
	 * Running total of items the server returned across pages, including duplicates the append
	 * step drops; page numbers come from this total, not from lvMimiData.size().
	 */
	private int lvMimiSumData;
	
	private PullToRefreshListView prvl;
	/**
	 * Set to 1 while another page may exist, 2 while a page loads, 3 after a short page, and 4
	 * whenever the list ends up empty. Only state 1 lets scrolling request more pages.
	 */
	private int curMimiDataState;//1:有数据可加载 2:加载中 3:已全部加载 4:数据为空
	private SearchItem searchItemCondition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.search_keyword);
		appContext=(AppContext) getApplicationContext();//获取AppContext对象
		this.catalog =getIntent().getIntExtra("catalog", 0);	
		this.keyword =getIntent().getStringExtra("keyword");
		// A missing int extra falls back to 0, and a missing title extra becomes null.
		searchItemCondition=new SearchItem();
		searchItemCondition.setTitle(getIntent().getStringExtra("title"));
		searchItemCondition.setSex(getIntent().getIntExtra("sex", 0));
		searchItemCondition.setCurrentAgeCate(getIntent().getIntExtra("current_age_cate", 0));
		searchItemCondition.setJobPosition(getIntent().getIntExtra("job_position", 0));
		searchItemCondition.setFamilyState(getIntent().getIntExtra("family_state", 0));
		searchItemCondition.setIncome(getIntent().getIntExtra("income", 0));
		searchItemCondition.setDegree(getIntent().getIntExtra("degree", 0));
		// Order matters: initView assigns mMimiHandler, which initData hands to the loader thread.
		initView();
		initData();
	}
	
	private void initView() {
		mBack=(LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		
		mTopbarTitle=(TextView) findViewById(R.id.topbar_title);
		// The search_ing text marks "no title yet"; the handler swaps it for the server's info on
		// the first successful load.
		mTopbarTitle.setText(R.string.search_ing);
		
		mAdWrap=(RelativeLayout) findViewById(R.id.mimi_detail_ad_wrap);
		//iconView AD
		RelativeLayout adlayout = new RelativeLayout(this);
		IconsAd iconView = new IconsAd(this);
		iconView.loadAd(this);
		
		//add ad view
		mAdWrap.addView(adlayout);
		
		//逐条Mimi列表
		lvMimi_footer=getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvMimi_foot_more=(TextView)lvMimi_footer.findViewById(R.id.listview_foot_more);
		lvMimi_foot_progress=(ProgressBar) lvMimi_footer.findViewById(R.id.listview_foot_progress);
		
		// The adapter holds lvMimiData itself, so the handler's in-place edits show only after
		// notifyDataSetChanged.
		lvMimiAdapter=new ListViewMimiAdapter(appContext, lvMimiData, R.layout.mimi_listitem);
		prvl=(PullToRefreshListView) findViewById(R.id.search_keyword_listview_mimi);
		
		//添加脚部
		prvl.addFooterView(lvMimi_footer);
		prvl.setAdapter(lvMimiAdapter);
		prvl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击头部或底部
				if(position==0||view==lvMimi_footer){
					return;
				}else{
					TextView tv=null;
					Mimi mimi=null;
					
					// A row may itself be the TextView holding the Mimi as its tag; otherwise the
					// tag is read from its title view, and a null tag ends the click with no
					// action.
					if(view instanceof TextView){
						mimi=(Mimi)view.getTag();
					}else{
						tv=(TextView) view.findViewById(R.id.mimi_listitem_title);
						mimi=(Mimi) tv.getTag();
					}	
								
					if(mimi != null) UIHelper.showMimiDetail(SearchKeywordActivity.this, mimi.getId() ,mimi.getTitle(),StringUtils.subTextString(mimi.getContents(), 200),0,false);
				}
			}
		});
		prvl.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {		
				// Forwarded so the pull-to-refresh list still sees scroll-state changes.
				prvl.onScrollStateChanged(view, scrollState);	
				//数据为空--不用继续下面代码了
				if(lvMimiData.size() == 0) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {					
					// The bottom is reached when the footer is the last visible row; any exception
					// here counts as not at the bottom.
					if(view.getPositionForView(lvMimi_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				if(curMimiDataState == 1 && scrollEnd){
					// Switching to state 2 before the thread starts stops later scroll events from
					// requesting the same page again.
					curMimiDataState = 2;
					lvMimi_foot_more.setText(R.string.load_ing);
					lvMimi_foot_progress.setVisibility(View.VISIBLE);
					int size=lvMimiSumData;
					//当前pageIndex，每页20条
					int pindex=size/AppContext.PAGE_SIZE+1;
					loadLvMimiCatalogData(catalog,keyword,pindex, mMimiHandler, 3);
				}
			}			
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				prvl.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		prvl.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh always reloads page 1 as action 2.
				loadLvMimiCatalogData(catalog,keyword,1,mMimiHandler,2);		
			}
		});
		mMimiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what is the page's item count, so 0 still counts as a success; -1 means msg.obj
				// is an AppException.
				if(msg.what >= 0){				
					MimiList list=(MimiList) msg.obj;
					//数据操作错误
					if("error".equals(list.getResult().getType()) || !"succeed".equals(list.getResult().getType())){
						lvMimi_foot_progress.setVisibility(View.GONE);
						UIHelper.ToastMessage(appContext, "提示："+list.getResult().getInfo());
						if(msg.arg1==2||msg.arg1==4) prvl.onRefreshComplete();
						return;
					} else {//succeed
						//还没设定给ActionBar设定Title
						if(StringUtils.isEmpty(mTopbarTitle.getText().toString()) || 
								( getResources().getString(R.string.search_ing).equals(mTopbarTitle.getText().toString()))){								
								// Only the first successful response sets the title, while it is
								// still empty or still the searching placeholder.
								mTopbarTitle.setText(list.getResult().getInfo());
						}
						
						switch (msg.arg1) {
						case 1:
						case 2:
						case 4:
							//列表总数
							lvMimiSumData=msg.what;
							lvMimiData.clear();//先清除原有数据
							lvMimiData.addAll(list.getMimilist());
							break;
						case 3:
							//列表总数
							lvMimiSumData+=msg.what;
							// Items whose id is already listed are skipped, so overlapping pages
							// aren't shown twice; when the list is empty the scan is skipped.
							if(lvMimiData.size() > 0){
								for(Mimi mi1 : list.getMimilist()){
									boolean b = false;
									for(Mimi mi2 : lvMimiData){
										if(mi1.getId() == mi2.getId()){b=true;break;}
									}
									if(!b) lvMimiData.add(mi1);
								}
							}else{
								lvMimiData.addAll(list.getMimilist());
							}
							break;
						}
						
						// A page shorter than PAGE_SIZE is the last one, and a full page means
						// more may follow: with a page size of 20, 7 items give state 3 and 20
						// give state 1.
						if(msg.what < AppContext.PAGE_SIZE){
							curMimiDataState = 3;//数据全部加载完毕
							lvMimiAdapter.notifyDataSetChanged();
							lvMimi_foot_more.setText(R.string.load_full);
						}else if(msg.what == AppContext.PAGE_SIZE){
							curMimiDataState = 1;//表示有数据可加载
							lvMimiAdapter.notifyDataSetChanged();
							lvMimi_foot_more.setText(R.string.load_more);
						}
					}					
				}else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					curMimiDataState = 1;
					lvMimi_foot_more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(SearchKeywordActivity.this);
				}
				// An empty list overrides any state with 4, and onScrollStateChanged returns early
				// while the list is empty.
				if(lvMimiData.size()==0){
					curMimiDataState = 4;
					lvMimi_foot_more.setText(R.string.load_empty);
				}
				lvMimi_foot_progress.setVisibility(View.GONE);
				// Only refresh actions finish the pull-to-refresh; action 2 also labels it with
				// the current time.
				if(msg.arg1==2){
					prvl.onRefreshComplete(getString(R.string.pull_to_refresh_update)+StringUtils.getCurrentTimeStr(""));
					prvl.setSelection(0);
				}else if(msg.arg1==4){
					prvl.onRefreshComplete();
					prvl.setSelection(0);		
				}
			}
		};
		
	}
	/**
	 * 线程加载Mimi列表
	 * action 1:初始化 2:下拉刷新 3:滚动加载 4:刷新并回到顶部
	 */
	private void loadLvMimiCatalogData(final int catalog,
			final String keyword,final int pageIndex,
			final Handler handler,final int action){
		
		// Each call starts its own thread and sends exactly one message; arg1 keeps the action so
		// the handler knows whether to replace or append.
		new Thread(){
			public void run(){
					Message msg=new Message();					
					boolean isRefresh=false;
					// isRefresh is true for pull-to-refresh and scroll loads, and false for the
					// initial load and action 4.
					if(action==2||
							action==3){
						isRefresh=true;
					}
					try {
						AppContext ac=(AppContext) getApplication();
						MimiList list = ac.getSearchMimiList(catalog,keyword, searchItemCondition ,pageIndex,isRefresh);						
						msg.what = list.getMimilist().size();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					msg.arg1=action;						
					handler.sendMessage(msg);//结束通知
			}
		}.start();
	}
	
	private void initData(){
		// Initial load: page 1 as action 1.
		loadLvMimiCatalogData(catalog,keyword,1,mMimiHandler,1);	
				
	}

}
