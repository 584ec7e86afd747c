package com.ai9475.mimi.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewAngelAdapter;
import com.ai9475.mimi.adapter.ListViewMimiAdapter;
import com.ai9475.mimi.bean.Angel;
import com.ai9475.mimi.bean.CommonSlide;
import com.ai9475.mimi.bean.CommonSlideList;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.bean.Mimitag;
import com.ai9475.mimi.bean.MimitagList;
import com.ai9475.mimi.bean.Notice;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.MyAdGallery;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.common.UpdateManager;
import com.ai9475.mimi.widget.PullToRefreshListView;
import com.ai9475.mimi.widget.ScrollLayout;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.common.StatLogger;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends BaseActivity {
    private static StatLogger logger = new StatLogger("MTADemon");
	private AppContext appContext;

	private ScrollLayout mScrollLayout;
	private int mViewCount;
	private int mCurSel;
	private Button sonBtn_hot;
	private Button sonBtn_new;
	private Button sonBtn_discovery;

	private MyAdGallery mySlideGallery;
    LinearLayout mySlideGalleryDotLl;//幻灯片的每个小圆点
    private Handler slideHandler;
	
	private PullToRefreshListView prlvHot;	
	private PullToRefreshListView prlvNew;	
	
	private ListViewMimiAdapter lvHotAdapter;	
	private ListViewMimiAdapter lvNewAdapter;	
	
	private View lvNew_footer;
	private TextView lvNew_foot_more;
	private ProgressBar lvNew_foot_progress;
	private View lvHot_footer;
	private TextView lvHot_foot_more;
	private ProgressBar lvHot_foot_progress;
	private View lvAngel_footer;
	private TextView lvAngel_foot_more;
	private ProgressBar lvAngel_foot_progress;
	private View lvHuati_footer;
	private TextView lvHuati_foot_more;
	private ProgressBar lvHuati_foot_progress;
	
	private int lvNewSumData;
	private int lvHotSumData;
	private int lvAngelSumData;
	
	private Handler lvCenterHandler;
	
	private int curNewCatalog = MimiList.CATALOG_NEW;
	private int curHotCatalog = MimiList.CATALOG_HOT;
	private int curHuatiCatalog = 1;
	private int curAngelCatalog = 1;
	private List<Mimi> lvHotData = new ArrayList<Mimi>();
	private List<Mimi> lvNewData = new ArrayList<Mimi>();
	private List<Angel> lvAngelData = new ArrayList<Angel>();
	
	private Handler lvHotHandler;	
	private Handler lvNewHandler;	
	
	private int newDataTipsNum = 0;
	
	private PullToRefreshListView lvHuati;	
	private ListViewAngelAdapter lvAngelAdapter;	
	private View adSlideView;//广告幻灯片
	LinearLayout callMeLL;
    LinearLayout hotTagsWrap;//添加点击事件的标签控件
    private Handler hotTagsHandler;//热门标签加载Handler
    
    private List<Mimitag> hotTagData = new ArrayList<Mimitag>();
    private TextView hotTag1, hotTag2, hotTag3, hotTag4;
    
    private String loginUsername = ""; //登录的用户名
    private String loginPassword = ""; //登录的用户密码
    private String accessToken = "";
    private User mUser;
    
    private ImageView mHeadLogo;
    private TextView mHeadTitle;
    private ImageButton mHead_edit;
    private ImageButton mHead_setting;
    private ImageButton mHead_message;
    private ImageView mHead_message_tips;
	
	/******************************************
     * 发现界面功能
     ******************************************/
	private TextView mainHelpBtn, mainPicBtn, mainRankBtn, mainCateBtn;
	private TextView mainSearchTv, mainActivityTv;
	private LinearLayout mainFunShare, mainFunRecommend;
	
	/******************************************
     * 分享功能
     ******************************************/
	private DefaultListener mShareListener;
	private ShareContent mShareContent;
	private String clientID;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		this.setContentView(R.layout.main);
		//获取appContext
		appContext = (AppContext)getApplication();
		//加载广告幻灯片
		adSlideView = this.getLayoutInflater().inflate(R.layout.frame_hot_ad, null);
		//注册信鸽推送
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext());
		// The push token is passed as the access token in loadUserNewMessage.
		accessToken = XGPushConfig.getToken(this);
		//检测网络是否连通
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		//初始化登录用户信息
		appContext.initLoginInfo();
		//初始化控件
		this.initHeadView();    //初始化导航头部数据
		this.initSlide();       //初始化幻灯片
		this.initPageScroll();  //初始化滚动图像切换
	    this.initFrameButton(); //初始化首页按钮
		this.initFrameListView();//初始化ListView
		this.initMoreView();        //初始化发现界面内容
		//开启软件更新检查服务
		UpdateManager.getUpdateManager().checkAppUpdate(this,false);
		//初始化mta数据统计
		this.initMTAConfig(false);
    }
    private void initMTAConfig(boolean isDebugMode){
        logger.d("isDebugMode:" + isDebugMode);
        // Debug mode sends statistics at once; otherwise they are sent at app launch and uncaught
        // exceptions are reported.
        if(isDebugMode){
            StatConfig.setDebugEnable(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
        }else{
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);                                        //开启自动捕获错误
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);                         //启动时发送统计数据
        }
    }
    //停止广告图片幻灯片
    @Override
    protected void onStop() {
    	super.onStop();
    	// Stops the slide timer while the activity is not visible; onRestart starts it again.
    	mySlideGallery.stopTimer();
    	XGPushManager.onActivityStoped(this);
	}
    //加载用户新消息通知
    @Override
    protected void onResume() {
    	super.onResume();
    	// mViewCount comes from the scroll layout's child count. When that is 0, it is forced to 4
    	// so setCurPoint still accepts the tab indices.
    	if(mViewCount == 0){
    		mViewCount = 4;
    	}
    	appContext = (AppContext)getApplicationContext();
		// With a login the stored credentials are refreshed and sent with the unread-message
		// query. Without one, empty strings are sent and the message button is hidden.
		if(appContext.getLoginUid()>0){
			appContext.initLoginInfo();
			mUser = appContext.getLoginInfo();
			loginUsername = appContext.getLoginInfo().getUsername();	
			loginPassword = appContext.getLoginInfo().getPwd();
			mHead_message.setVisibility(View.VISIBLE);
		}else{
			loginUsername = "";	
			loginPassword = "";	
			mHead_message.setVisibility(View.GONE);
		}
		loadUserNewMessage(0,loginUsername,loginPassword);
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
    
    @Override
    protected void onRestart() {
    	// Pairs with stopTimer in onStop.
    	mySlideGallery.startTimer();
    	super.onRestart();
    }
	
	/**
	 * 初始化导航头部
	 */
	private void initHeadView(){
		mHeadLogo = (ImageView)this.findViewById(R.id.main_head_logo);
		mHeadTitle = (TextView)this.findViewById(R.id.main_head_title);
		mHead_edit = (ImageButton)this.findViewById(R.id.main_head_edit);
		mHead_setting = (ImageButton)this.findViewById(R.id.main_head_setting);
		mHead_message = (ImageButton)this.findViewById(R.id.main_head_message);
		mHead_message_tips = (ImageView)this.findViewById(R.id.main_head_red_tips);
		
		sonBtn_hot = (Button)this.findViewById(R.id.frame_btn_hot);
		sonBtn_new = (Button)this.findViewById(R.id.frame_btn_new);
		sonBtn_discovery = (Button)this.findViewById(R.id.frame_btn_discovery);
		sonBtn_hot.setOnClickListener(hotBtnClick());
		sonBtn_new.setOnClickListener(newBtnClick());
		sonBtn_discovery.setOnClickListener(discoveryBtnClick());
		
		mHead_edit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	UIHelper.editMimi(Main.this, "");
	        }
	    });
		
		mHead_setting.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	UIHelper.showSetting(Main.this);
	        }
	    });
		
		mHead_message.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	UIHelper.showMessagePage(Main.this, appContext.getLoginUid());
	        }
	    });
		
		lvCenterHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Result entity = (Result)msg.obj;
					String noticeMessage = entity.getType();
					// A result type other than "succeed" leaves the red dot as it was.
					if("succeed".equals(noticeMessage)){
						// The server returns the unread count as text; any count above 0 shows the
						// red dot, and 0 or a non-number hides it.
						if(StringUtils.toInt(entity.getDataStr()) > 0){
							mHead_message_tips.setVisibility(View.VISIBLE);
						}else{
							mHead_message_tips.setVisibility(View.GONE);
						}
					}
				}else if(msg.what==-1){
				}
			}
		};
	}
	
	/**
	 * 初始化页面左右切换滑动层
	 */
	private void initPageScroll(){
		mScrollLayout = (ScrollLayout) findViewById(R.id.main_scrolllayout);
		mViewCount = mScrollLayout.getChildCount();
        mCurSel = 0;
        mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			@Override
			public void OnViewChange(int viewIndex) {
				// A page's list is loaded lazily the first time it is shown while empty. Index 2
				// (discovery) loads nothing here.
				switch (viewIndex) {
				case 0:
					if(lvHotData.isEmpty())loadLvMimiData(2, curHotCatalog, 1,lvHotHandler, 1);
					break;
				case 1:
					if(lvNewData.isEmpty())loadLvMimiData(1, curNewCatalog, 1,lvNewHandler, 1);
					break;
				}
				setCurPoint(viewIndex);
			}
        });
        setCurPoint(mCurSel);
	}
	
	private void setCurPoint(int index) {   
		// Indices outside 0..mViewCount-1, and the index already selected, are ignored. mCurSel
		// starts at 0, so the call from initPageScroll leaves the button backgrounds as the layout
		// defines them.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mCurSel = index;
		sonBtn_hot.setBackgroundResource(R.drawable.button_bottom_border_normal);
		sonBtn_new.setBackgroundResource(R.drawable.button_bottom_border_normal);
		sonBtn_discovery.setBackgroundResource(R.drawable.button_bottom_border_normal);
		if(index==0){
			sonBtn_hot.setBackgroundResource(R.drawable.button_bottom_border);
		}else if(index==1){
			sonBtn_new.setBackgroundResource(R.drawable.button_bottom_border);
		}else if(index==2){
			sonBtn_discovery.setBackgroundResource(R.drawable.button_bottom_border);
		}
	}
	
	/**
	 * 初始化首页按钮
	 */
	private void initFrameButton(){
	}
	
	private View.OnClickListener frameHotMimiBtnClick(final TextView btn,final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if(btn == sonBtn_hot){
					sonBtn_hot.setEnabled(false);
				}else{
					sonBtn_hot.setEnabled(true);
				}
				// Action 4 reloads page one of the chosen catalog and scrolls back to the top when
				// the reply arrives.
				curHotCatalog = catalog;
				loadLvMimiData(2,curHotCatalog,1,lvHotHandler,4);
			}
		};
	}
	private View.OnClickListener frameNewMimiBtnClick(final TextView btn,final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if(btn == sonBtn_new){
					sonBtn_new.setEnabled(false);
				}else{
					sonBtn_new.setEnabled(true);
				}
				// Switching catalog reloads page one; replies for the old catalog are dropped in
				// loadLvMimiData.
				curNewCatalog = catalog;
				loadLvMimiData(1, curNewCatalog, 1,lvNewHandler,4);
			}
		};
	}
	
	/**
	 * 初始化幻灯片
	 */
	private void initSlide(){
		FinalBitmap.create(this);
		//读取幻灯片布局元素
		mySlideGallery = (MyAdGallery) adSlideView.findViewById(R.id.slideGallery);
		mySlideGalleryDotLl = (LinearLayout) adSlideView.findViewById(R.id.slideGalleryDot);
		//幻灯片加载成功所执行的操作
		slideHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					CommonSlideList list = (CommonSlideList)msg.obj;
					// An "error" result or any type other than "succeed" shows the server's info
					// text instead of slides.
					if(list==null||"error".equals(list.getResult().getType())||!"succeed".equals(list.getResult().getType())){
						UIHelper.ToastMessage(Main.this, list == null ? getString(R.string.load_error) : list.getResult().getInfo());
		         	}else{
						// The arrays get at least one slot even for an empty list, but the gallery
						// is started only when there are slides.
						int arrLength = 1;
						if(list.getCommonSlidelist().size()>0)arrLength = list.getCommonSlidelist().size();
						String[] slidePicArr = new String[arrLength];
						String[] slideLinkArr = new String[arrLength];
						String[] slideTitleArr = new String[arrLength];
						int[] imageId = new int[]{};//灰图
						if(list.getCommonSlidelist().size()>0){
							for(int i=0;i<list.getCommonSlidelist().size();i++){
							CommonSlide entity = list.getCommonSlidelist().get(i);
								slidePicArr[i] = entity.getPic();//得到图片数组
								slideLinkArr[i] = entity.getAndroidUrl();//得到链接数组
								slideTitleArr[i] = entity.getTitle();//得到标题数组
							}
							//绑定标签点击事件
							for(int f=0;f<hotTagsWrap.getChildCount();f++){
								TextView tv = (TextView)hotTagsWrap.getChildAt(f);
		                		if(tv.getTag()!=null){
		                			tv.setOnClickListener(hotTagItemListenger((Mimitag)tv.getTag()));
		                		}
			    			}
							// Each slide shows for 3000 ms. The dots in mySlideGalleryDotLl switch
							// between the focused and normal drawables.
							mySlideGallery.start(Main.this,slidePicArr, imageId, 3000,mySlideGalleryDotLl,R.drawable.dot_focused,R.drawable.dot_normal);
							mySlideGallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
								@Override
								public void onItemClick(int curIndex) {
									String linkStr = slideLinkArr[curIndex];
									// Slide links are "type,value", e.g. "detail,<post id>",
									// "huati,<tag id>" or "url,<address>". A link without a comma
									// is ignored. "tel" also needs a second part, because the
									// length check runs first.
									String[] linkStrArr = linkStr.split(",");
									if(linkStrArr.length>1){
										String typeStr = linkStrArr[0];
										if("detail".equals(typeStr)){//帖子详情页面
											UIHelper.showMimiDetail(Main.this, StringUtils.toInt(linkStrArr[1]), slideTitleArr[curIndex], slideTitleArr[curIndex], 0, false);
										}else if("huati".equals(typeStr)){//话题标签帖子列表
											UIHelper.showTagMimiListPage(Main.this, StringUtils.toInt(linkStrArr[1]), slideTitleArr[curIndex]);
										}else if("tel".equals(typeStr)){//电话窗口
											UIHelper.showTelphone(Main.this);
						        		}else if("url".equals(typeStr)){//网址链接
						        			UIHelper.showWebViewPage(Main.this, linkStrArr[1], slideTitleArr[curIndex]);
						        		}
									}
								}
							});
						}						
		         	}
				}else if(msg.what==-1){
					((AppException)msg.obj).makeToast(Main.this);
				}
			}
        };
		//加载广告幻灯片
		loadSlideThread();
	}
	
	/**
	 * 初始化ListView
	 */
	private void initFrameListView(){
		this.initHotListView();//初始化最热listview
		this.initNewListView();//初始化首页最新listview
		this.initHuatiView();//初始化话题界面
		this.initFrameListViewData();//解析数据并绑定到ListView上
	}
	/**
	 * 读取ListView的数据
	 */
	private void loadLvMimiData(final int uihelperDataType,final int catalog,final int pageIndex,final Handler handler,final int action){
		// Runs off the main thread; the lists are changed only later, when the handler runs on the
		// main thread.
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh (2) and scroll loading (3) pass isRefresh as true to getMimiList;
				// initial load (1) and catalog switch (4) pass false.
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					MimiList list = appContext.getMimiList(catalog, pageIndex, isRefresh);
					msg.what = list.getPageSize();
					msg.obj = list;				
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//告知handler当前action
				msg.arg2 = uihelperDataType;//告知handler当前listview对应的大分类 --1.最新 2.最热
				// Results are dropped when their catalog is neither the current hot nor the
				// current new catalog, so a reply for a catalog the user has already switched away
				// from is not shown. Because either field can match, a reply is kept while its
				// catalog is current for either list.
				if(curHotCatalog==catalog || curNewCatalog==catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * listview数据处理Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler() {
			public void handleMessage(Message msg) {
				// msg.what is the number of posts returned, or -1 on failure. The list tag holds
				// the load state that the scroll listeners read: 1 more can be loaded, 2 loading,
				// 3 everything loaded, 4 empty.
				if(msg.what >= 0){
					handleLvData(msg.what, msg.obj, msg.arg2,msg.arg1);					
					// A short page means the end was reached, e.g. 7 posts against a page size of
					// 20 sets state 3 and "load full". A full page of exactly 20 keeps state 1 so
					// scrolling can fetch more.
					if(msg.what < pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();	
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);	
					}					
				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);	
					((AppException)msg.obj).makeToast(Main.this);
				}
				// Runs after the branches above, so an empty adapter always ends in state 4 with
				// the empty text, even after an error.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);				
				// Action 2 ends the pull-to-refresh with a timestamp and action 4 ends it without
				// one. Both jump back to the top. Actions 1 and 3 keep the scroll position.
				if(msg.arg1==2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+StringUtils.getCurrentTimeStr(""));
					lv.setSelection(0);
				}else if(msg.arg1==4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}	
			}
		};
	}
	
	/**
	 * 处理listview加载到的数据
	 * @param objtype 1.最新 2.最热
	 * @param actiontype 1.初始化 2.刷新 3.滚动加载 4.切换分类
	 */
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
		Notice notice = null;
		int newdata = 0;//新加载数据-只有刷新动作才会使用到
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
				case 1:{
			    	MimiList blist = (MimiList)obj;
					lvNewSumData = what;
					// Only a refresh counts new posts: each incoming post whose id is not in the
					// current list adds one. If the list was empty, the whole page counts, e.g. 20
					// posts returned gives newdata = 20.
					if(actiontype == 2){
						if(lvNewData.size() > 0){
							for(Mimi blog1 : blist.getMimilist()){
								boolean b = false;
								for(Mimi blog2 : lvNewData){
									if(blog1.getId() == blog2.getId()){
										b = true;
										break;
									}
								}
								if(!b) newdata++;
							}
						}else{
							newdata = what;
						}
					}
					// Actions 1, 2 and 4 replace the list with page one, and lvNewSumData restarts
					// at that page's size.
					lvNewData.clear();//先清除原有数据
					lvNewData.addAll(blist.getMimilist());
					break;
				}
				case 2:{
			    	MimiList nlist = (MimiList)obj;
					lvHotSumData = what;
					if(actiontype == 2){
						if(lvHotData.size() > 0){
							for(Mimi news1 : nlist.getMimilist()){
								boolean b = false;
								for(Mimi news2 : lvHotData){
									if(news1.getId() == news2.getId()){
										b = true;
										break;
									}
								}
								if(!b) newdata++;
							}
						}else{
							newdata = what;
						}
					}
			    	lvHotData.clear();//先清除原有数据
			    	lvHotData.addAll(nlist.getMimilist());
					break;
				}
			}
			// The first two refreshes only bump newDataTipsNum and show no toast. The two startup
			// loads in initFrameListViewData both use action 2, so they use up that allowance, and
			// the toast starts with the user's first pull-to-refresh.
			if(actiontype == 2){
				if(newDataTipsNum>1){
					if(newdata>0){
						UIHelper.ToastMessage(this, getString(R.string.new_data_toast_message, newdata));
					}else{
						UIHelper.ToastMessage(this, getString(R.string.new_data_toast_none, newdata));
					}
				}else{
					newDataTipsNum++;
				}
			}
			break;
		case 3:
			switch (objtype) {
			// Action 3 (scroll loading) appends the next page, skipping any post whose id is
			// already listed, and adds the page size to lvNewSumData. A post that moved between
			// pages is therefore shown only once.
			case 1:{
		    	MimiList blist = (MimiList)obj;
				lvNewSumData += what;
				if(lvNewData.size() > 0){
					for(Mimi blog1 : blist.getMimilist()){
						boolean b = false;
						for(Mimi blog2 : lvNewData){
							if(blog1.getId() == blog2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvNewData.add(blog1);
					}
				}else{
					lvNewData.addAll(blist.getMimilist());
				}
				break;
			}
			// Same append-with-dedupe rule for the hot list, keyed on getId().
			case 2:{
				MimiList list = (MimiList)obj;
 	        	lvHotSumData += what;
 	        	if(lvHotData.size() > 0){
 					for(Mimi news1 : list.getMimilist()){
 						boolean b = false;
 						for(Mimi news2 : lvHotData){
 							if(news1.getId() == news2.getId()){
 								b = true;
 								break;
 							}
 						}
 						if(!b) lvHotData.add(news1);
 					}
 				}else{
 					lvHotData.addAll(list.getMimilist());
 				}
				break;
			}
			}
		}
		return notice;
	}
	
	/********************************************初始化话题界面*********************************************/
	private void initHuatiView(){
		LinearLayout age1 = (LinearLayout)this.findViewById(R.id.frame_huati_age_16_20);
		LinearLayout age2 = (LinearLayout)this.findViewById(R.id.frame_huati_age_20_25);
		LinearLayout age3 = (LinearLayout)this.findViewById(R.id.frame_huati_age_25_30);
		LinearLayout age4 = (LinearLayout)this.findViewById(R.id.frame_huati_age_30_40);
		LinearLayout age5 = (LinearLayout)this.findViewById(R.id.frame_huati_age_40_100);
		LinearLayout age6 = (LinearLayout)this.findViewById(R.id.frame_huati_age_diy);
		LinearLayout callmeLL = (LinearLayout)this.findViewById(R.id.frame_huati_call_me);
		TextView hotRecommend = (TextView)this.findViewById(R.id.frame_huati_hot_recommend);
		TextView hotLove = (TextView)this.findViewById(R.id.frame_huati_hot_love);
		
		hotTagsWrap = (LinearLayout)this.findViewById(R.id.frame_huati_tag_wrap);
		hotTag1 = (TextView)this.findViewById(R.id.frame_huati_tag_1);
		hotTag2 = (TextView)this.findViewById(R.id.frame_huati_tag_2);
		hotTag3 = (TextView)this.findViewById(R.id.frame_huati_tag_3);
		hotTag4 = (TextView)this.findViewById(R.id.frame_huati_tag_4);
		
		age1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startHuatiAge("16,20");
			}
		});
		age2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startHuatiAge("20,25");
			}
		});
		age3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startHuatiAge("25,30");
			}
		});
		age4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startHuatiAge("30,40");
			}
		});
		age5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startHuatiAge("40,100");
			}
		});
		age6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UIHelper.showSearch(Main.this);
			}
		});
		callmeLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	UIHelper.showTelphone(Main.this);
            }
        });
		
		hotRecommend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	UIHelper.searchKeywordPage(Main.this, Search.LIST_MIMI_RECOMMEND,getResources().getString(R.string.main_discovery_hot_recommend),null);
            }
        });
		hotLove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	UIHelper.searchKeywordPage(Main.this, Search.LIST_MIMI_LOVE,getResources().getString(R.string.main_discovery_hot_love),null);
            }
        });
		
		//热门标签加载成功所执行的操作
		hotTagsHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					MimitagList list = (MimitagList)msg.obj;
					// Any result type other than "succeed" shows the server's info text and leaves
					// the tag views unchanged.
					if(list==null||"error".equals(list.getResult().getType())||!"succeed".equals(list.getResult().getType())){
						UIHelper.ToastMessage(Main.this, list == null ? getString(R.string.load_error) : list.getResult().getInfo());
		         	}else{
		         		if(list.getMimitaglist().size()>0){
		         			for(int i=0;i<list.getMimitaglist().size();i++){
								Mimitag entity = list.getMimitaglist().get(i);
			         			// Only the first four tags fill the four tag views; any further
			         			// entries are ignored.
			         			if(i==0){ // -- hot tags
			         				hotTag1.setText(entity.getName());
			         				hotTag1.setTag(entity);
			         			}else if(i==1){
			         				hotTag2.setText(entity.getName());
			         				hotTag2.setTag(entity);
			         			}else if(i==2){
			         				hotTag3.setText(entity.getName());
			         				hotTag3.setTag(entity);
			         			}else if(i==3){
			         				hotTag4.setText(entity.getName());
			         				hotTag4.setTag(entity);
			         			}
							}
		         			//绑定标签点击事件
		    				for(int f=0;f<hotTagsWrap.getChildCount();f++){
		    					TextView tv = (TextView)hotTagsWrap.getChildAt(f);
		                		if(tv.getTag()!=null){
		                			tv.setOnClickListener(hotTagItemListenger((Mimitag)tv.getTag()));
		                		}
			    			}
		         		}
		         	}
				}else if(msg.what==-1){
					((AppException)msg.obj).makeToast(Main.this);
				}
			}
        };
        
        loadHotTagsThread();
	}
	
	private void startHuatiAge(String ageStr){
		// The age range goes as "min,max" text, e.g. "20,25", with search type 4.
		UIHelper.searchKeywordPage(this, Search.SEARCH_TYPE_AGE,ageStr,null);
	}
	/**
	 * 初始化最新最新listview
	 */
	private void initNewListView(){
		//为ListView添加数据适配器
    	lvNewAdapter = new ListViewMimiAdapter(appContext, lvNewData, R.layout.mimi_listitem);
    	//footer
    	lvNew_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
    	lvNew_foot_more = (TextView) lvNew_footer.findViewById(R.id.listview_foot_more);
    	lvNew_foot_progress = (ProgressBar) lvNew_footer.findViewById(R.id.listview_foot_progress);
    	//初始化listview控件
    	prlvNew = (PullToRefreshListView) findViewById(R.id.frame_listview_new);
    	prlvNew.addFooterView(lvNew_footer);//添加底部加载提示布局 
    	prlvNew.setAdapter(lvNewAdapter);
    	prlvNew.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 点击头部、底部栏无效
				if(position == 0 || view == lvNew_footer) return;
				
				Mimi mimi = null;
				//判断是否是TextView
				if(view instanceof TextView){
					mimi = (Mimi)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.mimi_listitem_title);
					mimi = (Mimi)tv.getTag();
				}
				//跳转到帖子详情
				if(mimi != null)
					UIHelper.showMimiDetail(Main.this, mimi.getId(), mimi.getTitle(), StringUtils.subTextString(mimi.getContents(),200), 0, false);
			}
		});
    	prlvNew.setOnScrollListener(new AbsListView.OnScrollListener(){
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			prlvNew.onScrollStateChanged(view, scrollState);
    			//数据为空--不用继续下面代码了
    			if(lvNewData.isEmpty()) return;
    			// 判断是否滚动到底部
    			boolean scrollEnd = false;
    			try {
    				// getPositionForView can throw when the footer is not attached; that case
    				// counts as not at the bottom.
    				if(view.getPositionForView(lvNew_footer) == view.getLastVisiblePosition())
    					scrollEnd = true;
    			} catch (Exception e) {
    				scrollEnd = false;
    			}
    			
    	        int lvDataState = StringUtils.toInt(prlvNew.getTag());
    	        if(scrollEnd && lvDataState==1)
    	        {
    	        	// State 2 blocks further requests from repeated scroll events until the
    	        	// handler sets a new state.
    	        	prlvNew.setTag(2);
    	        	lvNew_foot_more.setText(R.string.load_ing);
    				lvNew_foot_progress.setVisibility(View.VISIBLE);
    	        	// The next page follows from how many posts are held, at 20 per page: 40
    	        	// loaded gives page 3. This must match the page size given to getLvHandler.
    	        	int pageIndex = lvNewSumData/AppContext.PAGE_SIZE + 1;
    	        	loadLvMimiData(1,curNewCatalog, pageIndex, lvNewHandler, 3);
    	        }
    		}
    		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    			prlvNew.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    		}
    	});
    	prlvNew.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvMimiData(1, curNewCatalog, 1,lvNewHandler,2);
			}
		});
	}
	/**
	 * 初始化最热listview
	 */
	private void initHotListView(){
		//为ListView添加数据适配器
    	lvHotAdapter = new ListViewMimiAdapter(appContext, lvHotData, R.layout.mimi_listitem);
    	//footer
    	lvHot_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
    	lvHot_foot_more = (TextView) lvHot_footer.findViewById(R.id.listview_foot_more);
    	lvHot_foot_progress = (ProgressBar) lvHot_footer.findViewById(R.id.listview_foot_progress);
    	//初始化listview控件
    	prlvHot = (PullToRefreshListView) findViewById(R.id.frame_listview_hot);
    	prlvHot.addHeaderView(adSlideView);
    	prlvHot.addFooterView(lvHot_footer);//添加底部加载提示布局 
    	prlvHot.setAdapter(lvHotAdapter);
    	prlvHot.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 点击头部、底部栏无效
				if(position == 0 || view == lvHot_footer) return;
				
				Mimi mimi = null;
				//判断是否是TextView
				if(view instanceof TextView){
					mimi = (Mimi)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.mimi_listitem_title);
					mimi = (Mimi)tv.getTag();
				}
				//跳转到帖子详情
				if(mimi != null)
					UIHelper.showMimiDetail(Main.this, mimi.getId(), mimi.getTitle(), StringUtils.subTextString(mimi.getContents(),200), 0, false);
			}
		});
    	prlvHot.setOnScrollListener(new AbsListView.OnScrollListener(){
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			prlvHot.onScrollStateChanged(view, scrollState);
    			//数据为空--不用继续下面代码了
    			if(lvHotData.isEmpty()) return;
    			// 判断是否滚动到底部
    			boolean scrollEnd = false;
    			try {
    				// A thrown lookup is treated as not at the end.
    				if(view.getPositionForView(lvHot_footer) == view.getLastVisiblePosition())
    					scrollEnd = true;
    			} catch (Exception e) {
    				scrollEnd = false;
    			}
    			
    	        int lvDataState = StringUtils.toInt(prlvHot.getTag());
    	        if(scrollEnd && lvDataState==1)
    	        {
    	        	// State 2 holds off duplicate requests until lvHotHandler answers.
    	        	prlvHot.setTag(2);
    	        	lvHot_foot_more.setText(R.string.load_ing);
    				lvHot_foot_progress.setVisibility(View.VISIBLE);
    	        	// Same paging rule as the new list: 20 posts per page, so 60 loaded asks for
    	        	// page 4.
    	        	int pageIndex = lvHotSumData/AppContext.PAGE_SIZE + 1;
    	        	loadLvMimiData(2,curHotCatalog, pageIndex, lvHotHandler, 3);
    	        }
    		}
    		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    			prlvHot.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    		}
    	});
    	prlvHot.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvMimiData(2, curHotCatalog, 1,lvHotHandler,2);
			}
		});
	}
	
	/**
	 * 初始化首页
	 */
	private void initFrameListViewData(){
		// The handlers are made after both list views and their footers exist, because they
		// capture those views. Both start with a refresh (action 2), which also counts toward
		// newDataTipsNum.
		lvHotHandler = this.getLvHandler(prlvHot, lvHotAdapter, lvHot_foot_more, lvHot_foot_progress, AppContext.PAGE_SIZE);
		lvNewHandler = this.getLvHandler(prlvNew, lvNewAdapter, lvNew_foot_more, lvNew_foot_progress, AppContext.PAGE_SIZE);		
		loadLvMimiData(2, curHotCatalog, 1,lvHotHandler, 2);
		loadLvMimiData(1, curNewCatalog, 1,lvNewHandler, 2);
	}
	
	private View.OnClickListener hotBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				changeSonBtn(sonBtn_hot, 0);
			}
		};
	}
	private View.OnClickListener newBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				changeSonBtn(sonBtn_new, 1);
			}
		};
	}
	private View.OnClickListener discoveryBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				changeSonBtn(sonBtn_discovery, 2);
			}
		};
	}
	private void changeSonBtn(Button btn,int index){
		// setCurPoint updates the tab buttons, setToScreen moves the page, and the page-change
		// listener also updates the buttons.
		setCurPoint(index);
		mScrollLayout.setToScreen(index);	
		mCurSel = index;
	}
	
	/**
	 * 初始化发现界面内容
	 */
	private void initMoreView(){
		mainHelpBtn = (TextView)this.findViewById(R.id.frame_hot_ad_help);
		mainPicBtn = (TextView)this.findViewById(R.id.frame_hot_ad_pic);
		mainRankBtn = (TextView)this.findViewById(R.id.frame_hot_ad_rank);
        mainCateBtn = (TextView)this.findViewById(R.id.frame_hot_ad_cate);
        
        mainSearchTv = (TextView)this.findViewById(R.id.frame_huati_hot_search);
        mainActivityTv = (TextView)this.findViewById(R.id.frame_huati_hot_activity);
        mainFunShare = (LinearLayout)this.findViewById(R.id.frame_huati_share_app);
        mainFunRecommend = (LinearLayout)this.findViewById(R.id.frame_huati_recommend_app);
        
        mainRankBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	UIHelper.searchKeywordPage(Main.this, Search.LIST_MIMI_DAYS,getResources().getString(R.string.main_discovery_hot_days),null);
            }
        });
        mainPicBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	UIHelper.searchKeywordPage(Main.this, Search.LIST_MIMI_PIC,getResources().getString(R.string.main_discovery_hot_pic),null);
            }
        });
        mainSearchTv.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	UIHelper.showSearch(Main.this);
		    }
		});
        mainActivityTv.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	UIHelper.showWebViewPage(Main.this, "http://service.example/api/actions","活动");
		    }
		});
        mainHelpBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	UIHelper.showTagMimiListPage(Main.this, 6264, "求助");
		    }
        });
        mainCateBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	UIHelper.showCategory(Main.this);
		    }
        });
        mainFunRecommend.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	UIHelper.showWebViewPage(Main.this, "http://m.portal.example/site/app","推荐应用");
		    }
		});
        
        //share
        mShareListener = new DefaultListener();
        clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
        mShareContent = new ShareContent(getString(R.string.app_name),getString(R.string.share_content_description),"http://service.example");
		mShareContent.setImageUri(Uri.parse("http://www.portal.example/front/templates/mimi/styles/img/share_weibo_mimi.jpg"));
		mainFunShare.setOnClickListener(shareBtnListenger());
		
	}
	
	private View.OnClickListener shareBtnListenger() {
        return new View.OnClickListener() {
			public void onClick(View v) {
				// mShareContent is set in initMoreView, so the waiting toast can only show if a
				// click comes before that.
				if(null != mShareContent){
					SocialShare mSocialShare = SocialShare.getInstance(Main.this,clientID);
					mSocialShare.show(getWindow().getDecorView(),mShareContent,SocialShare.UIWidgetStyle.DEFAULT,mShareListener);
				}else{
					UIHelper.ToastMessage(appContext, "正在初始化数据，请稍等一下再分享");
				}
            }
		};
	}
	
	/**
	 * 读取用户新消息数量通知+更新accesstoken
	 */
	private void loadUserNewMessage(final int isTip,final String username,final String password){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// Sends the push token from onCreate along with the credentials. isTip travels
					// in arg1 on both success and failure.
					Result entity = appContext.operData(Result.OPER_DATA_MAIN_PAGE_USER_INFO, 0,username,0,password,accessToken);
					msg.what = 1;
		        	msg.obj = entity;
		        	msg.arg1 = isTip;// 通知信息[0：不提示；1：提示]						
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					msg.arg1 = isTip;// 通知信息[0：不提示；1：提示]	
		        }
				lvCenterHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 读取热门标签内容
	 */
	private void loadHotTagsThread(){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					MimitagList list = appContext.getMimiTagListWithCache(MimitagList.CATALOG_RECOMMENT_TAGS,0,4);
					msg.what = 1;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
		        }
				// hotTagsHandler is assigned before this thread starts, in initHuatiView.
				hotTagsHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 读取广告幻灯片内容
	 */
	private void loadSlideThread(){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					CommonSlideList list = appContext.getCommonSlideList(CommonSlideList.CATALOG_ALL,true);
					msg.what = 1;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
		        }
				slideHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private View.OnClickListener hotTagItemListenger(final Mimitag entity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showTagMimiListPage(Main.this, entity.getId(),entity.getName());
			}
		};
	}
	/**
	 * 分享结果监听器
	 */
	private class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(JSONArray data) {
		}

		@Override
		public void onComplete(JSONObject data) {
			UIHelper.ToastMessage(appContext, "分享成功！");
		}

		@Override
		public void onError(BaiduException ex) {
		}

	}
}
