/*
 * Shows one post's detail screen: a header with the text, image, tags and attribute chips, a
 * pull-to-refresh comment list with paging, and buttons to support, report, share or message the
 * author. onCreate sets the layout, then the first onStart reads the post id from the intent or a
 * push-notification payload, looks up views in initView and starts the detail fetch in initData.
 * Each network call runs on a new Thread and posts a Message to a Handler created on the UI
 * thread, which then updates the views. The comment list is built only after the post arrives.
 * Paging state lives in curLvDataState, lvSumData and lvCommentData, which the scroll listener,
 * the refresh listener and mCommentHandler all share.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewMimiCommentAdapter;
import com.ai9475.mimi.bean.Comment;
import com.ai9475.mimi.bean.CommentList;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.mobads.IconsAd;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息详情页面
 */
public class MimiDetail extends BaseActivity {	
	private ProgressBar lvComment_foot_progress;
	private TextView lvComment_foot_more;
	private TextView loadIng;
	private LinearLayout mLinearlayout;
	private ImageView mimiImage;
	private LinearLayout mBack;
	private TextView mTitle;
	private LinearLayout operDatall;
	private Button shareBtn;
	private Button dingBtn;
	private Button buryBtn;	
	private Button sendLeavceMessageBtn;
	private ListViewMimiCommentAdapter lvCommentAdapter;	
	
	/**
	 * Comment id from the intent or push payload, 0 when absent; it is passed to every
	 * getCommentList call and to the comment adapter.
	 */
	private int curCommentId;
	private PullToRefreshListView mprLvComment;
	private Handler mCommentHandler;

	/**
	 * 1 means more pages may be loaded, 2 means a page is loading, 3 means every page has been
	 * loaded, and 4 means the list is empty.
	 */
	private int curLvDataState;
	/**
	 * Running count of comment rows received from the server. A first load or refresh sets it to
	 * that page's size, each load-more page adds to it and a delete subtracts one.
	 * lvSumData/PAGE_SIZE + 1 gives the next page to request.
	 */
	private int lvSumData;
	private int curCatalog;
	/**
	 * tmpTitle is the reply-screen title fallback while mimiDetail is still null.
	 */
	private String tmpTitle;
	private String tmpContent;
	/**
	 * Boxed flag from the is_refresh extra, false when absent; it is unboxed as getMimi's refresh
	 * argument.
	 */
	private Boolean tmpRefresh;
	private int curId;
	private int _id;
	private int _uid;
	private AppContext appContext;
	private Handler mHandler;
	private Mimi mimiDetail;
	/**
	 * Share payload, null until the detail handler builds it; the share button checks for null and
	 * asks the user to wait.
	 */
	private ShareContent mPageContent;
	private TextView  mimiId;
	private TextView  mimiTitle;
	private TextView date;
	
	private TextView commentCount;
	private TextView content;
	
    private LinearLayout mimiTagListLl;
	private View lvHeader;
	private View lvComment_footer;
	private ViewSwitcher mFootViewSwitcher;
	private ImageView mFootEditebox;
	/**
	 * Backing list shared with ListViewMimiCommentAdapter; it is changed only on the UI thread,
	 * from the Handlers and onActivityResult, and notifyDataSetChanged then tells the adapter.
	 */
	private List<Comment> lvCommentData = new ArrayList<Comment>();
	private RelativeLayout mAdWrap; 
	
    private TextView attachContent;
	/**
	 * These two values serve both as headButtonSwitch types and as curLvDataState values, where 1
	 * allows a load-more and 2 marks one in flight.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	/**
	 * onStart also runs whenever the screen comes back into view, so this counter limits reading
	 * extras, initView and initData to the first call.
	 */
	private int pageLoadTimes = 0;
	/**
	 * Set to "push" when the screen was opened from a notification; backOper then opens the home
	 * screen instead of finishing.
	 */
	private String thisPageFrom  = "normal"; //当前页面是以什么方式进入的;
	/**
	 * Push token read from XGPushConfig for push launches and sent as the last argument of the
	 * user-info call; empty otherwise.
	 */
	private String accessToken  = "";
	private DefaultListener mDefaultListener;
	
	private String clientID;
	
	//所有相关性选项
	private HorizontalScrollView relevantWrap;
	private TextView relevantCurrentAge;
	private TextView relevantSex;
	private TextView relevantDegree;
	private TextView relevantIncome;
	private TextView relevantJobPosition;
	private TextView relevantFamilyState;
	private TextView relevantRecommend;
	
	@Override
	protected void onStart() {
		super.onStart();		
		// Without this guard a second onStart would refetch the post and build the header, tag
		// views and list header again.
		if(pageLoadTimes < 1 ){
			this.curId = this.getIntent().getIntExtra("id", 0);
			this.tmpTitle = this.getIntent().getStringExtra("mimi_title");
			this.tmpContent = this.getIntent().getStringExtra("mimi_content");
			this.curCommentId =this.getIntent().getIntExtra("comment_id",0);
			this.tmpRefresh = this.getIntent().getBooleanExtra("is_refresh", false);
			this.curCatalog = CommentList.CATALOG_MIMI;
			// The notification click result is consulted only to fill in data; a null result or
			// empty custom content leaves the intent values in place.
			XGPushClickedResult click = XGPushManager.onActivityStarted(this);
			if(click != null ){
				String customContent = click.getCustomContent();
				if(customContent!= null && customContent.length()!=0 ){
					try {
						JSONObject json = new JSONObject(customContent);						
						// The payload is used only when the intent id is below 1; e.g. an intent
						// with id 42 ignores any payload. getString throws JSONException for a
						// missing key, which skips the rest of this block but keeps fields already
						// assigned, so a payload without comment_id sets curId and the titles yet
						// leaves thisPageFrom as "normal".
						if(this.curId<1 ){
							this.curId = StringUtils.toInt(json.getString("id"));
							this.tmpTitle = json.getString("mimi_title");
							this.tmpContent = json.getString("mimi_content");
							this.curCommentId =StringUtils.toInt(json.getString("comment_id"));						
							this.accessToken = XGPushConfig.getToken(this);
							this.thisPageFrom="push";
							// Sends the stored username and password together with the push token,
							// on a background thread.
							User mUser = appContext.getLoginInfo();
							loginAndUpdateMessage(mUser.getUsername(),mUser.getPwd());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
			// initView must run before initData, because the detail handler writes into the header
			// views that initView looks up.
			this.initView();			
			this.initData();
			pageLoadTimes = 1;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.mimi_detail);	
		// AppContext performs every network call used on this screen: getMimi, getCommentList and
		// operData.
		this.appContext = (AppContext) this.getApplication();// 初始化appContext
		mDefaultListener = new DefaultListener();
		// Baidu client id for the share panel, read once and reused by every share click.
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
	}
	
	/** 
	 * 初始化主要控件信息
	 */
	public void initView() {
		this.mBack =(LinearLayout) findViewById(R.id.topbar_left_button);	
		this.mTitle =(TextView) findViewById(R.id.topbar_title);
		this.mBack.setOnClickListener(this.backClickListenger());
		this.mTitle.setText("秘密详情");
		
		this.loadIng = (TextView) this.findViewById(R.id.mimi_detail_load_ing);
		this.mLinearlayout = (LinearLayout)this.findViewById(R.id.mimi_detail_linearlayout);	
		
		this.mAdWrap = (RelativeLayout)this.findViewById(R.id.mimi_detail_ad_wrap);
        // An empty RelativeLayout is added to the ad container; the IconsAd is loaded against the
        // activity and is not added to any view here.
        RelativeLayout rlMain = new RelativeLayout(this);
        IconsAd iconsAd = new IconsAd(this);
        iconsAd.loadAd(this);
        this.mAdWrap.addView(rlMain);		
		
		//footbar -begin
		this.mFootViewSwitcher=(ViewSwitcher) this.findViewById(R.id.mimi_detail_foot_viewswitcher);
		this.mFootEditebox = (ImageView) this.findViewById(R.id.mimi_detail_footbar_editebox); 
		this.mFootEditebox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Angel users need the loaded post (id, title, tags, stars, handler state) to open
				// their handling screen, so they get a wait message until mimiDetail is set with
				// id > 0. Other users open the reply screen at once, with the intent title used
				// while the post hasn't arrived.
				if(appContext.loginUserIsAngel()){
					if(mimiDetail != null && mimiDetail.getId() > 0 ){
						UIHelper.showAngelCommentOrHandler(MimiDetail.this,mimiDetail.getId(),mimiDetail.getTitle(),StringUtils.getUserTagsStrByStr(mimiDetail.getTags()," "),
								mimiDetail.getStars(),mimiDetail.getHandlerState());						
						
					}
					else
					{
						UIHelper.ToastMessage(MimiDetail.this, "请稍等回复，正在读取秘密的内容");
					}
				}else{
					UIHelper.showCommentReply(MimiDetail.this, curId, mimiDetail != null ? mimiDetail.getTitle() : tmpTitle, 1, 0, 0, "", "");
				}
			}
		});
		//footbar -end
	
		//Mimi内容、点赞、评论的head参数设置
		this.lvHeader = View.inflate(this, R.layout.mimi_detail_content, null);
		this.mimiId =(TextView) this.lvHeader.findViewById(R.id.mimi_detail_listitem_number);
		this.mimiTitle =(TextView) this.lvHeader.findViewById(R.id.mimi_detail_title);
		this.date =(TextView) this.lvHeader.findViewById(R.id.mimi_detail_listitem_date);
		this.commentCount =(TextView) this.lvHeader.findViewById(R.id.mimi_listitem_commentCount);
		this.mimiImage = (ImageView)this.lvHeader.findViewById(R.id.mimi_detail_listite_image);
		this.operDatall = (LinearLayout)this.lvHeader.findViewById(R.id.mimi_detail_content_oper_data );
		this.mimiTagListLl = (LinearLayout) this.lvHeader.findViewById(R.id.mimi_detail_tag_list);
		this.shareBtn = (Button) this.lvHeader.findViewById(R.id.mimi_detail_content_share_tbn);		
		this.dingBtn = (Button) this.lvHeader.findViewById(R.id.mimi_detail_content_ding_tbn);
		this.buryBtn = (Button) this.lvHeader.findViewById(R.id.mimi_detail_content_bury_tbn);
		this.sendLeavceMessageBtn = (Button) this.lvHeader.findViewById(R.id.mimi_detail_content_leave_message_tbn);
		this.shareBtn.setOnClickListener(shareBtnListenger());
		this.dingBtn.setOnClickListener(this.mimiDingClickListener);
		this.buryBtn.setOnClickListener(this.mimiBuryClickListener);
		this.sendLeavceMessageBtn.setOnClickListener(this.mimiLeaveMessageClickListener);
		this.attachContent = (TextView) this.lvHeader.findViewById(R.id.mimi_detail_listitem_attach_content);
		this.content = (TextView) this.lvHeader.findViewById(R.id.mimi_detail_listitem_content);	
		
		//相关性参数设置
		this.relevantWrap=(HorizontalScrollView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_wrap);
		this.relevantCurrentAge=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_current_age);
		this.relevantSex=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_sex);
		this.relevantDegree=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_degree);
		this.relevantJobPosition=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_job_position);
		this.relevantFamilyState=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_family_state);	
		this.relevantIncome=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_income);	
		this.relevantRecommend=(TextView) this.lvHeader.findViewById(R.id.mimi_detail_content_relevant_recommend);		
		this.relevantCurrentAge.setOnClickListener(this.relevantCurrentAgeClickListener);
		this.relevantSex.setOnClickListener(this.relevantSexClickListener);
		this.relevantDegree.setOnClickListener(this.relevantDegreeClickListener);
		this.relevantJobPosition.setOnClickListener(this.relevantJobPositionClickListener);
		this.relevantFamilyState.setOnClickListener(this.relevantFamilyStateClickListener);
		this.relevantIncome.setOnClickListener(this.relevantIncomeClickListener);
		this.relevantRecommend.setOnClickListener(this.relevantRecommendClickListener);
	}
	
	/**
	 * 初始化评论
	 */	
	private void loadedMimiThenInitCommentView(int ownerId){
		// Called from the detail handler once the post loads, with the author's id for the
		// adapter. It wires the list, its listeners and mCommentHandler, then ends with the first
		// page request (action 1).
		this.lvComment_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvComment_foot_more = (TextView)this.lvComment_footer.findViewById(R.id.listview_foot_more);
		this.lvComment_foot_progress = (ProgressBar)this.lvComment_footer.findViewById(R.id.listview_foot_progress);
		this.lvCommentAdapter = new ListViewMimiCommentAdapter(appContext,lvCommentData,R.layout.comment_listitem,ownerId,this.curCommentId);
		this.mprLvComment=(PullToRefreshListView)this.findViewById(R.id.mimi_detail_commentlist);
		
		// Header and footer are added before setAdapter, an order that older ListView versions
		// enforce by throwing.
		this.mprLvComment.addHeaderView(this.lvHeader);
		this.mprLvComment.addFooterView(lvComment_footer);		
		this.mprLvComment.setAdapter(this.lvCommentAdapter);
		
		
		this.mprLvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions 0 and 1, the footer, the header and the post content view are skipped,
				// so only comment rows open a reply.
				if(position!=0&&view!=lvComment_footer&& position!=1 && view!=lvHeader && view != content){
					Comment com1;
	        		// A row is either a bare TextView carrying its Comment as tag, or a layout
	        		// whose comment_listitem_content TextView carries it. Any failure there, such
	        		// as a missing view, yields null and no reply opens.
	        		if(view instanceof TextView)
					{
						com1 = (Comment) view.getTag();
					}
					else
					{
						try	{
							TextView img = (TextView)view.findViewById(R.id.comment_listitem_content);
							com1 = (Comment) img.getTag();
						}catch(Exception e){
							com1 = null;
						}						
					}    					
					
	        		if(com1 !=null ){
	        			//如果评论列表的列表项不为空，将评论数据传递到UIHelper内进行处理，以完成后续的评论操作。
	        			UIHelper.showCommentReply(MimiDetail.this, curId, mimiDetail.getTitle(),1, com1.getId(), com1.getUserId(), com1.getUsername(), com1.getContent());
	        		}
				}
			}
		});
		//选项长按事件
        this.mprLvComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
            	
    			// Unlike a tap, only position 0, the footer and the header are excluded here.
    			// Returning false when no comment is found reports the long press as not handled.
    			if(position!=0&&view!=lvComment_footer&& view!=lvHeader){
					Comment _com =null;
					if(view instanceof TextView)
					{
						_com = (Comment) view.getTag();
					}
					else
					{
						try	{
							TextView img = (TextView)view.findViewById(R.id.comment_listitem_content);
							_com = (Comment) img.getTag();
						}catch(Exception e){
							_com = null;
						}						
					}
	        		if(_com == null ) return false;    					
	        		final Comment com1 = _com;
	        		final AppContext ac = (AppContext)getApplication();    				
	        				int uid = ac.getLoginUid();
	                		// Only the comment's own author, with a logged-in uid above 0, gets a
	                		// delete action. A Thread is built but not started here, and the
	                		// options dialog receives it; other users get the dialog with null in
	                		// its place.
	                		if(uid==com1.getUserId()&&uid>0){
	                			// Created on the UI thread, so the delete result is applied to
	                			// lvCommentData there; what 1 carries a Result and any other value
	                			// an AppException.
	                			final Handler handler = new Handler(){
	                				public void handleMessage(Message msg) {
	                					if(msg.what == 1){
	                						Result res = (Result)msg.obj;
	                						if(res.OK()){
	                							// lvSumData is decremented along with the removal so
	                							// the next page index, lvSumData/AppContext.PAGE_SIZE + 1, stays in
	                							// step with the server's rows.
	                							lvSumData--;
	                							lvCommentData.remove(com1);
	                							lvCommentAdapter.notifyDataSetChanged();                				
	                						}                				
	                						UIHelper.ToastMessage(MimiDetail.this, res.getInfo());
	                					}else{
	                						((AppException)msg.obj).makeToast(MimiDetail.this);
	                					}
	                				}
	                			};
	                			Thread thread = new Thread(){
	                				public void run() {
	                					Message msg = new Message();
	                					try {
	                						// Deletes by comment id; the other operData arguments
	                						// are left empty or 0 for this operation.
	                						Result res = ac.operData(Result.OPER_DATA_MIMI_COMMENT_DEL,com1.getId(),"",0,"","");
	                    					msg.what = 1;
	                                        msg.obj = res;
	                					} catch (AppException e) {
	                						e.printStackTrace();
	                    					msg.what = -1;
	                    					msg.obj = e;
	                					}
	                                    handler.sendMessage(msg);
	                				}
	                			};
	                			UIHelper.showMimiDetailCommentOptionDialog(MimiDetail.this,curCatalog,thread,com1);                			
	        		}else{
	                	UIHelper.showMimiDetailCommentOptionDialog(MimiDetail.this,curCatalog,null,com1);
	                }
	                // Returning true consumes the long press, so no item click follows it.
	                return true;
    			}               
                return false;
            }
        });
        //滚动底部监听事件
        this.mprLvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		// The event is forwarded first so the pull-to-refresh header keeps tracking scroll
        		// state; the paging check below is skipped while the list is empty.
        		mprLvComment.onScrollStateChanged(view, scrollState);
				if(lvCommentData.size() == 0) return;	        				
				boolean scrollEnd = false;
				// The end is reached when the footer's position equals the last visible position;
				// any exception from the lookup counts as not at the end.
				try {
					if(view.getPositionForView(lvComment_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}        				
				
				// curLvDataState equal to DATA_LOAD_ING (1) means more pages may exist. A request
				// sets it to 2 until its reply; the handler moves it to 3 after a short page and to
				// 4 when the list is empty, and each of these blocks further load-more requests.
				if(scrollEnd && curLvDataState==DATA_LOAD_ING){
					// Moving the state to 2 at once stops later scroll events from sending a
					// second request for the same page while this one is pending.
					curLvDataState = DATA_LOAD_COMPLETE;
					lvComment_foot_more.setText(R.string.load_ing);
					lvComment_foot_progress.setVisibility(View.VISIBLE);
					// e.g. 40 rows received with a page size of 20 gives 40/20 + 1 = 3. A short
					// last page such as 45 rows also gives 3, but the handler has set state 3 by
					// then, which blocks the request.
					int pageIndex = lvSumData/AppContext.PAGE_SIZE + 1;        				
					loadLvCommentData(curId,curCatalog,pageIndex,mCommentHandler,3);        				
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				mprLvComment.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
        
        //下拉刷新监听事件
        mprLvComment.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {        				
				// A pull always reloads page 1 with action 2, which replaces the list and later
				// calls onRefreshComplete.
				loadLvCommentData(curId,curCatalog,1,mCommentHandler,2);
			}
		});
        
        //通过handler来将获取的消息改变在UI控件上
        this.mCommentHandler = new Handler() {
			// arg1 tells the three actions apart: 1 is the first load, 2 a pull refresh and 3 a
			// load-more page. what is the page's row count, or -1 with an AppException in obj. The
			// listeners above read mCommentHandler only when they fire, so assigning it after them
			// works, but the first request at the end must come after this assignment.
			public void handleMessage(Message msg) {
				headButtonSwitch(DATA_LOAD_COMPLETE,2);
				if(msg.what >= 0){
					CommentList list = (CommentList)msg.obj;
					switch (msg.arg1) {
					case 1:
					case 2:
						// A first load or refresh resets the count to this page's size, e.g. 20,
						// which drops whatever load-more pages had added.
						lvSumData = msg.what;
						lvCommentData.clear();//先清除原有数据
						lvCommentData.addAll(list.getCommentList());
						break;
						
					case 3:
						// The whole page size is added even when some rows are then skipped as
						// duplicates, so the page index keeps counting server rows.
						lvSumData += msg.what;
						if(lvCommentData.size() > 0){
							for(Comment com1 : list.getCommentList()){
								boolean b = false;
								for(Comment com2 : lvCommentData){
									// A comment counts as already listed when both its id and its
									// user id match, so a row already present is not added a
									// second time.
									if(com1.getId() == com2.getId() && com1.getUserId() == com2.getUserId()){
										b = true;
										break;
									}
								}
								if(!b) lvCommentData.add(com1);
							}
						}else{
							lvCommentData.addAll(list.getCommentList());
						}
						break;
					}
					
					//判断是否还有更多数据
					if(msg.what < AppContext.PAGE_SIZE){
						curLvDataState = 3;
							lvCommentAdapter.notifyDataSetChanged();
						lvComment_foot_more.setText(R.string.load_full_comment);
					}else if(msg.what == AppContext.PAGE_SIZE){
						curLvDataState = DATA_LOAD_ING;
							lvCommentAdapter.notifyDataSetChanged();
						lvComment_foot_more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有异常--弹出错误消息
					curLvDataState = DATA_LOAD_ING;
					lvComment_foot_more.setText(R.string.load_more);
					((AppException)msg.obj).makeToast(MimiDetail.this);
				}
				// This check runs after every reply, errors included. An empty list sets state 4,
				// and the footer text tells a count below 1 apart from a non-zero count with
				// nothing listed.
				if(lvCommentData.size()==0){
					curLvDataState = 4;
					if(lvSumData<1){
						lvComment_foot_more.setText(R.string.load_empty_comment);
					}else{
						lvComment_foot_more.setText(R.string.load_empty);
					}
				}
				lvComment_foot_progress.setVisibility(View.GONE);
				// Only a pull refresh (arg1 2) closes the refresh header, stamping it with the
				// current time.
				if(msg.arg1 == 2){
					mprLvComment.onRefreshComplete(getString(R.string.pull_to_refresh_update) + StringUtils.getCurrentTimeStr(""));
				}
			}
        };
		
        // Until this reply arrives, curLvDataState is still 0 from field initialisation, so the
        // scroll listener sends no load-more request.
        this.loadLvCommentData(this.curId,this.curCatalog,1,this.mCommentHandler,1);
	}
	
	/**
	 * 初始化页面其他数据:初始化数据前请先初始化main视图里面中的相关控件
	 */	
	public void initData() {		
         //加载Mimi详情中的内容
        this.mHandler = new Handler() {
			// Runs on the UI thread after loadMimiDetail. what 1 means mimiDetail holds a post
			// with id > 0, 0 means nothing usable came back, and -1 carries an AppException.
			public void handleMessage(Message msg) {
				// Type 2 shows mLinearlayout again, which loadMimiDetail hid, whatever the
				// outcome.
				headButtonSwitch(DATA_LOAD_COMPLETE,1);
				loadIng.setVisibility(View.GONE);
				if (msg.what == 1) {
					// The comment list is built only now, because the adapter needs the author id
					// from the loaded post; this also attaches the header that the lines below
					// fill in.
					loadedMimiThenInitCommentView(mimiDetail.getUserId());					
					date.setText(StringUtils.format_time(mimiDetail.getCreateTime(),"yyyy-MM-dd HH:mm"));
					commentCount.setText(mimiDetail.getCommentTimes()+"");
					mimiId.setText(""+mimiDetail.getId());
					mimiTitle.setText(mimiDetail.getTitle());
					content.setText(UIHelper.nl2brStr(mimiDetail.getContents()));	
					dingBtn.setText("支持("+mimiDetail.getDataDing()+")");
					operDatall.setVisibility(View.VISIBLE);
					if(!StringUtils.isEmpty(mimiDetail.getAttachContent())){
						attachContent.setText("追加秘密："+mimiDetail.getAttachContent());
						attachContent.setVisibility(View.VISIBLE);
					}
					if(mimiDetail.getUserId() < 1){
						sendLeavceMessageBtn.setVisibility(View.GONE);
					}
					// The share text is the title plus the content cut by subTextString to 100;
					// the share button works only from this point on.
					mPageContent = new ShareContent(
							mimiDetail.getTitle(),
							StringUtils.subTextString(mimiDetail.getContents(),100),
							"http://share.example/web/read/"+mimiDetail.getId()
					);
					//加载Mimi图片
					String imgSmall = mimiDetail.getPicFullPathMid(mimiDetail.getPhotoUrl());
					// The in-page image needs both a medium-size URL and the app's image-display
					// setting. The big image is still attached to the share content whenever a URL
					// exists, even with display turned off.
					if(!StringUtils.isEmpty(imgSmall) && appContext.isDisplayImage() ){
						UIHelper.showLoadImage(mimiImage,imgSmall,null);
						mimiImage.setVisibility(View.VISIBLE);
						mimiImage.setOnClickListener(imageClickListener);
					}
					//分享图片
					if(!StringUtils.isEmpty(imgSmall)){
						mPageContent.setImageUri(Uri.parse(mimiDetail.getPicFullPathBig(mimiDetail.getPhotoUrl())));
					}	
					
					// The first three tags get blue, pink and green-yellow text and later ones
					// keep the default colour, all with 6dp padding and 14sp text.
					final List<Pair>  tagList =StringUtils.getUserTagPairListByStr(mimiDetail.getTags());
					if(tagList.size()>0){
						int tagViewPadding = UIHelper.dp2Px(MimiDetail.this, 6);
						for (int i = 0;i<tagList.size();i++) {
							Pair tempPair =	(Pair) tagList.get(i);
							TextView tv = new TextView(MimiDetail.this);
							tv.setText(tempPair.getValue());
							if(i == 0 ){
								tv.setTextColor(getResources().getColor(R.color.blue_light)); 
							}else if(i == 1 ){
								tv.setTextColor(getResources().getColor(R.color.deep_pink)); 
							}else if(i==2 ){
								tv.setTextColor(getResources().getColor(R.color.listitem_greenyellow)); 
							}
			                tv.setPadding(tagViewPadding, tagViewPadding, tagViewPadding, tagViewPadding);
			                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							tv.setTag(tempPair);
							mimiTagListLl.addView(tv);
						}
						// A second pass gives every child of the tag container a click listener,
						// each opening the tag page from its Pair tag.
						for (int i = 0;i <mimiTagListLl.getChildCount();i++) {
							TextView tv = (TextView)mimiTagListLl.getChildAt(i);
							tv.setOnClickListener(mimiTagClickListenger());
						}
					}
					//相关性设置
					MimiConfigData mcd = new MimiConfigData();
					// The attribute row is hidden only when all six numeric attributes are below 1
					// and there are no tags. Otherwise each attribute above 0 gets its chip shown,
					// with a label looked up by index in its MimiConfigData array.
					if(mimiDetail.getCurrentAge() <1 && 
							mimiDetail.getDegree()<1 && 
							mimiDetail.getSex() <1 && 
							mimiDetail.getJobPosition() <1 && 
							mimiDetail.getFamilyState()<1 && 
							mimiDetail.getIncome() <1 && 
							tagList.size() <1 ){
						relevantWrap.setVisibility(View.GONE);
					}else{						
						if(mimiDetail.getCurrentAge() > 0 ){
							relevantCurrentAge.setVisibility(View.VISIBLE);
							relevantCurrentAge.setText(""+mcd.getPairByIndex(MimiConfigData.getCurrentAgeArr(),mimiDetail.getCurrentAge()).getValue());
						}
						if(mimiDetail.getDegree() > 0 ){
							relevantDegree.setVisibility(View.VISIBLE);
							// A job position of exactly 1 shows the bare degree label; any other
							// job value appends a suffix to it.
							if(mimiDetail.getJobPosition() == 1 ){
								relevantDegree.setText(""+mcd.getPairByIndex(MimiConfigData.getDegreeArr(),mimiDetail.getDegree()).getValue());
							}else{
								relevantDegree.setText(mcd.getPairByIndex(MimiConfigData.getDegreeArr(),mimiDetail.getDegree()).getValue()+"生");
							}
							
						}
						if(mimiDetail.getSex() > 0 ){
							relevantSex.setVisibility(View.VISIBLE);
							relevantSex.setText(mcd.getPairByIndex(MimiConfigData.getSexArr(),mimiDetail.getSex()).getValue()+"性");
						}
						if(mimiDetail.getJobPosition() > 0 ){
							relevantJobPosition.setVisibility(View.VISIBLE);
							// Job value 100 gets a fixed label instead of an array lookup.
							if(mimiDetail.getJobPosition()==100){
								relevantJobPosition.setText("其它行业");
							}else{
								relevantJobPosition.setText(""+mcd.getPairByIndex(MimiConfigData.getJobPositionArr(),mimiDetail.getJobPosition()).getValue());
							}							
						};
						if(mimiDetail.getIncome() > 0 ){
							relevantIncome.setVisibility(View.VISIBLE);
							relevantIncome.setText(mcd.getPairByIndex(MimiConfigData.getIncomeArr(),mimiDetail.getIncome()).getValue());
						};
						if(mimiDetail.getFamilyState() > 0 ){
							relevantFamilyState.setVisibility(View.VISIBLE);
							relevantFamilyState.setText(mcd.getPairByIndex(MimiConfigData.getFamilyStateArr(),mimiDetail.getFamilyState()).getValue());
						}
					}					
				}
				else if(msg.what == 0){
					// The request succeeded but returned no post, or one with an id below 1; the
					// comment list is never built in this case.
					UIHelper.ToastMessage(MimiDetail.this, R.string.msg_load_is_null);
				}
				else {
					((AppException)msg.obj).makeToast(MimiDetail.this);
				}
			}
        };
        this.loadMimiDetail(this.curId,this.mHandler,this.tmpRefresh);
	}
	
	/**
	 * 改变页面顶部的显示
	 * @param type
	 * @param action
	 */
	private void headButtonSwitch(int type,int action) {
		// Type 1 hides mLinearlayout only when action is 1, as in the detail load; comment loads
		// pass action 2 and leave it alone. Type 2 always shows it, and both handlers call it with
		// type 2 on every reply.
		switch (type) {
		case 1:
			//判断是否需要加载
			if(action==1)
				this.mLinearlayout.setVisibility(View.GONE);
			break;
		case 2:
			this.mLinearlayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener mimiLeaveMessageClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// An author id of 0 or less marks a post made without login, so there is no one to
			// message; the button is also hidden in that case once the post loads.
			if(mimiDetail.getUserId() > 0){
				UIHelper.sendLeaveMessage(MimiDetail.this, appContext.getLoginUid(), mimiDetail.getUserId());
			}else{
				UIHelper.ToastMessage(MimiDetail.this.appContext, "当前秘密为未登录发表，不能给主人发私信");
			}
			
		}
		
	};
	
	
	private View.OnClickListener mimiDingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// curId stays below 1 when neither the intent nor the push payload supplied an id; no
			// request is sent then.
			_id = curId;
			if(curId < 1){
				UIHelper.ToastMessage(v.getContext(), "正在加载数据，请稍后再赤支持秘密");
				return;
			}
			
   			final AppContext ac = (AppContext)getApplication();
			_uid = ac.getLoginUid();
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what == 1 && msg.obj != null){
						Result res = (Result)msg.obj;
						if(res.OK()){
							// The shown count is the loaded value plus one and is not stored back,
							// so a second success would show the same number.
							int dingNum =mimiDetail.getDataDing()+1;
							dingBtn.setText("支持("+dingNum+")");
							UIHelper.ToastMessage(MimiDetail.this, "支持秘密成功");
						}
						else UIHelper.ToastMessage(MimiDetail.this, res.getInfo());
					}
					else {
						((AppException)msg.obj).makeToast(MimiDetail.this);
					}	
				}
			};
			// The network call runs off the UI thread; the Handler receives what 1 with the
			// Result, or -1 with the AppException.
			new Thread() {
				public void run() {
					Message msg = new Message();
					Result res = new Result();
					try {
						res = ac.operData(Result.OPER_DATA_MIMI_DING,curId,"",0,"","");
						msg.what = 1;
						msg.obj = res;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();

		}
	};
	
	/**
	 * 点击大图查看
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The zoom dialog uses the big-image URL, while the header shows the medium one.
			if(mimiDetail != null){
				UIHelper.showImageZoomDialog(v.getContext(), mimiDetail.getPicFullPathBig(mimiDetail.getPhotoUrl()));
			}
			
		}
	};
	
	private View.OnClickListener mimiBuryClickListener = new View.OnClickListener() {

		public void onClick(final View v) {
			// Reporting asks for confirmation first; only the positive button calls buryMimiFun,
			// and the negative one just closes the dialog.
			new AlertDialog.Builder(MimiDetail.this)
			.setTitle("确认提醒")
			.setMessage("你确认此秘密含有不适合公开的信息?")
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							buryMimiFun();
						}
					}).setNegativeButton("否", null).show();			
		}
	};
	
	
	private void buryMimiFun() {
		_id = curId;
		// Same guard as supporting: no request is sent without a post id from the intent or push
		// payload.
		if(curId < 1){
			UIHelper.ToastMessage(appContext, "正在加载数据，请稍后再赤支持秘密");
			return;
		}
		
			final AppContext ac = (AppContext)getApplication();
					_uid = ac.getLoginUid();
					final Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							if(msg.what == 1 && msg.obj != null){
								Result res = (Result)msg.obj;
								if(res.OK()){									
									UIHelper.ToastMessage(MimiDetail.this, "尘封秘密成功");
								}
								else UIHelper.ToastMessage(MimiDetail.this, res.getInfo());
							}
							else {
								((AppException)msg.obj).makeToast(MimiDetail.this);
							}	
						}
					};
					new Thread() {
						public void run() {
							Message msg = new Message();
							Result res = new Result();
							try {
								// Success only shows a toast; the page content is left as it was.
								res = ac.operData(Result.OPER_DATA_MIMI_BURY,curId,"",0,"","");
								msg.what = 1;
								msg.obj = res;
							} catch (AppException e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							handler.sendMessage(msg);
						}
					}.start();
		
	}
	
	/**
	 * 异步加载评论数据
	 * 
	 * @param id
	 * @param catalog 类别
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvCommentData(final int id,final int catalog,final int pageIndex,final Handler handler,final int action){
		// Type 1 with action 2 leaves mLinearlayout as it is, per headButtonSwitch.
		this.headButtonSwitch(DATA_LOAD_ING,2);
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				// Every comment request asks for fresh data, whether it is the first load, a
				// refresh or a further page.
				boolean isRefresh = true;					
				try {
					CommentList commentlist = ((AppContext)getApplication()).getCommentList(
							catalog, id, curCommentId, pageIndex, isRefresh);			    			
					// what doubles as this page's row count, which the handler compares with
					// PAGE_SIZE, and as the error marker -1.
					msg.what = commentlist.getPageSize();
					msg.obj = commentlist;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler这次异步操作的工作性质
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 异步加载Mimi详情
	 * 
	 * @param mimiId
	 * @param handler
	 * @param isRefresh
	 */
	private void loadMimiDetail(final int mimiId,final Handler handler,final boolean isRefresh){
		// Hides mLinearlayout until mHandler shows it again after the reply.
		this.headButtonSwitch(DATA_LOAD_ING,1);
		 new Thread() {
			public void run() {
				 Message msg = new Message();
				 try {
					 // mimiDetail is written on this worker thread and read by mHandler after the
					 // Message arrives. msg.obj gets the post's notice, which mHandler does not
					 // read for what 1 or 0.
					 mimiDetail =  ( (AppContext)getApplication()).getMimi(mimiId,isRefresh );							
					 msg.what = mimiDetail != null && mimiDetail.getId()> 0 ?1:0 ;
					 msg.obj = mimiDetail != null ? mimiDetail.getNotice() : null;
				 } catch (AppException e) {
					 e.printStackTrace();
					 msg.what = -1;
					 msg.obj = e;
				 }
				 handler.sendMessage(msg);
			}
		 }.start();
   }
	
	/**
	 * Callbacks for the Baidu share panel; only a completion with a JSONObject shows a toast,
	 * while cancel, error and the other completion forms do nothing.
	 */
	private class DefaultListener implements IBaiduListener {
		   
	      @Override
	      public void onCancel() {
	         // 取消分享的回调
	      }
	      
	      @Override
	      public void onError(BaiduException exception) {
	         // 分享异常的回调
	      }
	      
	      @Override
	      public void onComplete() {
	      }

	      @Override
	      public void onComplete(JSONObject arg0) {
	         // 分享成功的回调
	    	  UIHelper.ToastMessage(appContext, "分享成功！");
	      }

	      @Override
	      public void onComplete(JSONArray arg0) {

	      }
	      
	   }
	
	/**
	 * Runs the user-info operation with the stored credentials and the push token on a worker
	 * thread, keeping the network call off the UI thread.
	 */
	private void loginAndUpdateMessage(final String username, final String password) {
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					final Result entity = appContext.operData(Result.OPER_DATA_MAIN_PAGE_USER_INFO, 11,username, 0, password,accessToken);
					msg.what = 1;
					msg.obj = entity;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从回复页面返回
		if(resultCode == RESULT_OK && data != null){
			if(requestCode == UIHelper.REQUEST_CODE_COMMENT){
				Comment comm  = (Comment)data.getSerializableExtra("COMMENT_SERIALIZABLE");
				comm.setDataId(curId);
				lvCommentData.add(0, comm);
				lvCommentAdapter.notifyDataSetChanged();
				mprLvComment.setSelection(0);
			}
		}
	}
	
	private View.OnClickListener shareBtnListenger(){
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// mPageContent is null until the post loads, so early taps get a wait message
				// instead of opening the share panel.
				if(mPageContent != null ){
					SocialShare.getInstance(MimiDetail.this,clientID).show(MimiDetail.this.getWindow().getDecorView(), //Pass in root view here
																		mPageContent,
																		SocialShare.UIWidgetStyle.DEFAULT,
																		mDefaultListener);
				}else{
					UIHelper.ToastMessage(appContext, "正在初始化数据，请稍等一下再分享");
				}
			}
		};
	}
	
	private View.OnClickListener mimiTagClickListenger(){
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each tag view holds the Pair set as its tag when the tags were built; the Pair
				// value is the keyword for the tag page.
				Pair p = (Pair) v.getTag();
				UIHelper.showTagMimiListPage(MimiDetail.this, 0, p.getValue());
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backOper like the top-bar button; the method returns false for
		// every key, back included.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			backOper();
		}
		return false;
	}
	
	/**
	 * 后退按钮的处理事件
	 * @return
	 */
	private View.OnClickListener backClickListenger(){
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				backOper();			
			}
		};
	}
	
	private void backOper(){
		// Push launches go to the home screen; normal launches just finish.
		if("push".equals(thisPageFrom))	UIHelper.showHome(this);
		else finish();
	}
	
	//所有相关性设置
	
	//当前年龄点击事件
	private View.OnClickListener relevantCurrentAgeClickListener  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			    // Each attribute chip searches under its own search type, using the raw numeric
			    // value as a string; e.g. a current-age value of 3 becomes "3".
			    UIHelper.searchKeywordPage(MimiDetail.this,Search.SEARCH_TYPE_AGE,""+ mimiDetail.getCurrentAge(), null);				
		}
		
	};
	
	//点击性别
	private View.OnClickListener relevantSexClickListener  = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			   UIHelper.searchKeywordPage(MimiDetail.this,Search.SEARCH_TYPE_SEX,""+ mimiDetail.getSex(), null);				
		}
		
	};
	
	//点击学历
	private View.OnClickListener relevantDegreeClickListener  = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			    UIHelper.searchKeywordPage(MimiDetail.this,Search.SEARCH_TYPE_DEGREE,""+ mimiDetail.getDegree(), null);					
		}
		
	};
	//点击工作职业
	private View.OnClickListener relevantJobPositionClickListener  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
				UIHelper.searchKeywordPage(MimiDetail.this,Search.SEARCH_TYPE_JOB_POSITION,""+ mimiDetail.getJobPosition(), null);	
		}		
	};
	
	//点击免费推荐使用的应用，跳转至推荐下载
	private View.OnClickListener relevantRecommendClickListener  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The recommend chip opens the app recommendation page and needs no post data.
			UIHelper.showRecommendApp(MimiDetail.this);
		}		
	};
	
	//点击家庭状况
	private View.OnClickListener relevantFamilyStateClickListener  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
				UIHelper.searchKeywordPage(MimiDetail.this,Search.SEARCH_TYPE_FAMILY_STATE,""+ mimiDetail.getFamilyState(), null);				
		}		
	};
	
	//点击年收入
	private View.OnClickListener relevantIncomeClickListener  = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
					UIHelper.searchKeywordPage(MimiDetail.this,Search.SEARCH_TYPE_INCOME,""+ mimiDetail.getIncome(), null);			
					
		}		
	};
	
}
