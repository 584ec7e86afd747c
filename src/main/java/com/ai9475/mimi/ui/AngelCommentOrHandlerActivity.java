/*
 * Lets a user comment on a secret, or handle it with tags and a star rating, and returns the new
 * comment to the caller. initView reads the secret id, title, tags, stars and handlerState from
 * the intent, fills the form and builds saveHandler on the main thread. Publishing checks the
 * text, maps the star label back to its numeric key and passes the values to saveHandlerThread,
 * whose worker thread calls appContext and posts the outcome to saveHandler. On success the
 * handler builds a local Comment from the form and the returned id, sets RESULT_OK with it and
 * finishes.
 */
package com.ai9475.mimi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Comment;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class AngelCommentOrHandlerActivity extends BaseActivity{

	private AppContext appContext;
	
	private CheckBox mAnonymous;//匿名
	private CheckBox mSendToSns;//转发
	private Button mPublish;//发布
	
	private EditText commentContent;// 评论内容
	private TextView angelNoHandlerTips;
	private LinearLayout angelHandlerWrap;
	private TextView titleTips;
	
	private RelativeLayout tagsWrap;
	private TextView tagsTv;
	private RelativeLayout starsWrap;
	private TextView starsTv;
	
	private Handler saveHandler;
	
	private ProgressDialog mProgress;
	
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	
	/**
	 * Values copied from the launching intent; a _handlerState above 0 means tags and stars are
	 * hidden and not sent.
	 */
	private int _mimiId;
	private int _handlerState;
	private String _title;
	private String _tags;
	private int _stars;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.angel_handler);
		
		appContext = (AppContext)getApplication();
		
		initView();
	}
	
	private void initView(){
		_mimiId = getIntent().getIntExtra("mimi_id", 0);
		_title = getIntent().getStringExtra("title");
		_tags = getIntent().getStringExtra("tags");
		_stars = getIntent().getIntExtra("stars", 0);
		_handlerState = getIntent().getIntExtra("handlerState", 0);
		
		mBack = (LinearLayout)findViewById(R.id.topbar_left_button);
		mTopbarTitle = (TextView)findViewById(R.id.topbar_title);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle.setText(R.string.comment_angle_handler_title);
		
		mPublish = (Button)findViewById(R.id.rightButtonImg);
		mPublish.setVisibility(View.VISIBLE);
		mPublish.setOnClickListener(publishClickListener);
		
		angelHandlerWrap = (LinearLayout) findViewById(R.id.angel_handler_handler_wrap);
		angelNoHandlerTips = (TextView) findViewById(R.id.angel_handler_no_handler_tips);
		tagsWrap = (RelativeLayout) findViewById(R.id.angel_handler_tags_wrap);
		starsWrap = (RelativeLayout) findViewById(R.id.angel_handler_stars_wrap);
		
		mAnonymous = (CheckBox)findViewById(R.id.comment_pub_anonymous);
		mSendToSns = (CheckBox)findViewById(R.id.comment_pub_send_to_sns);
		
		mAnonymous.setOnClickListener(anonymousCheckListener());
		if(appContext.getLoginUid() > 0){
			//如果已经登录，则展示匿名按钮
			mAnonymous.setVisibility(View.VISIBLE);
		}
		commentContent = (EditText)findViewById(R.id.angel_handler_comment_content);
		
		tagsTv = (TextView) findViewById(R.id.angel_handler_tags);
		starsTv = (TextView) findViewById(R.id.angel_handler_stars);
		
		titleTips = (TextView)findViewById(R.id.angel_handler_title_tips);
		
		titleTips.setText("你正在回复秘密："+ _title);
		if(!StringUtils.isEmpty(_tags)){
			tagsTv.setText(_tags);
		}
		if(_stars > 0){
			// _stars is used as an index into starsArr; its name is shown only when a non-empty
			// name comes back.
			String starsName = MimiConfigData.getPairNameByIndex(MimiConfigData.starsArr, _stars);
			if(!StringUtils.isEmpty(starsName)){
				starsTv.setText(starsName);
			}
		}
		
		tagsWrap.setOnClickListener(tagsClickListener);
		starsWrap.setOnClickListener(starsClickListener);
		
		// A positive handlerState hides the tags/stars block and shows the tip instead; publish
		// also clears tags and stars in that case.
		if(_handlerState > 0){
			angelHandlerWrap.setVisibility(View.GONE);
			angelNoHandlerTips.setVisibility(View.VISIBLE);
		} else {
			angelHandlerWrap.setVisibility(View.VISIBLE);
			angelNoHandlerTips.setVisibility(View.GONE);
		}
		
		// Created inside initView, which runs from onCreate on the main thread, so handleMessage
		// runs there and may touch views; it exists before any publish click can happen.
		saveHandler = new Handler(){
			public void handleMessage(android.os.Message msg){
				//取消进度框
				if(mProgress != null)
					mProgress.dismiss();
				// what is 1 when the call returned a Result and -1 when it threw, in which case
				// obj holds the AppException.
				if(msg.what == 1){
					Result res = (Result) msg.obj;
					if(res.OK()){
						//发布成功
						UIHelper.ToastMessage(AngelCommentOrHandlerActivity.this, res.getInfo());
						Intent intent = new Intent();
						Comment tempCom = new Comment();
						// The returned data string is parsed as the new comment's id, so a
						// non-numeric value throws here.
						tempCom.setId(Integer.parseInt(res.getDataStr()));//id
						
						// The local copy follows the checkbox at reply time: anonymous comments
						// get the placeholder name and user id 0, others the current login uid.
						if(mAnonymous.isChecked()){
							//如果是匿名发表的
							tempCom.setUsername("密友");
							tempCom.setUserId(0);
						}else{
							tempCom.setUsername("我");
							tempCom.setUserId(appContext.getLoginUid());
						}
						tempCom.setContent(UIHelper.nl2brStr(commentContent.getText().toString()));
						tempCom.setCreateTime(StringUtils.getCurrentSecondTime());
						tempCom.setCommentDing(0);
						
						intent.putExtra("COMMENT_SERIALIZABLE", tempCom);//含有返回的评论Comment到上一个Activity页面
						setResult(Activity.RESULT_OK, intent);//需要刷新
						finish();
					}else{
						//发布失败
						UIHelper.ToastMessage(AngelCommentOrHandlerActivity.this, res.getInfo());
					}
				}else{
					((AppException) msg.obj).makeToast(AngelCommentOrHandlerActivity.this);
				}
			}
		};
	}
	
	//在后台线程中提交评论或处理
	private void saveHandlerThread(final String commentContent, final String tags, final int stars, final int postToSns, final int anonymous) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// This Result is only a starting value; success replaces it, and on failure obj
				// carries the exception instead.
				Result res = new Result();
				try {
					res = appContext.angelHandlerOrCommentMimi(_mimiId, _handlerState, commentContent, tags, stars, postToSns, anonymous);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent on both paths, so the progress dialog is dismissed whether
				// the call succeeded or threw.
				saveHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private OnClickListener publishClickListener = new OnClickListener(){
		public void onClick(View v){
			String content = commentContent.getText().toString();
			String tags = tagsTv.getText().toString();
			int stars = 0;
			int postToSns = 0;
			int anonymous = 0;
			
			if(StringUtils.isEmpty(content)){
				UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
			}else{
				// The star label currently shown is mapped back to its Pair; no match or a key of
				// 0 leaves stars at 0.
				Pair starsP = MimiConfigData.getPairByName(MimiConfigData.starsArr, starsTv.getText().toString());
				if(starsP != null && starsP.getKey() > 0)
					stars = starsP.getKey();
				
				// For an already handled secret, tags and stars are sent as empty and zero.
				if(_handlerState > 0){
					tags = "";
					stars = 0;
				}
				
				if(mAnonymous.isChecked()){
					anonymous = 1;
				}
				
				//显示进度框
				mProgress = ProgressDialog.show(v.getContext(), null, "发表中···", true, true);
				
				//执行保存操作
				saveHandlerThread(content, tags, stars, postToSns, anonymous);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Matches on resultCode, not requestCode; the returned "return_data" replaces the tags
		// text.
		if(resultCode == EditMimi.EDIT_TAGS_RETURN_CODE){
			tagsTv.setText(data.getStringExtra("return_data"));
		}
	}
	
	
	private OnClickListener tagsClickListener = new OnClickListener(){
		public void onClick(View paramView) {
			Intent intent = new Intent();
			intent.setClass(AngelCommentOrHandlerActivity.this, GetTagsActivity.class);
			// Current tags text goes out under "tags"; the picked value returns through
			// onActivityResult.
			intent.putExtra("tags", tagsTv.getText());
			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, EditMimi.EDIT_TAGS_RETURN_CODE);
		}
	};
	
	private OnClickListener starsClickListener = new OnClickListener(){
		public void onClick(View v) {
			Dialog alertDialog = new AlertDialog.Builder(AngelCommentOrHandlerActivity.this).  
	                setTitle("选择此秘密推荐星级").  
	                setIcon(R.drawable.ic_launcher).  
	                setItems(MimiConfigData.starsStrArr, new DialogInterface.OnClickListener() {  
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                    	// The chosen label is stored as plain text; publish later looks it up
	                    	// in starsArr by name to get the numeric stars.
	                    	starsTv.setText(MimiConfigData.starsStrArr[which]);
	                    }  
	                }).  
	                create(); 
	        alertDialog.show();
		}
	};
	
	/**
	 * Checking anonymous hides both the tags/stars block and the no-handler tip. Unchecking
	 * restores the block when handlerState <= 0, and the tip otherwise.
	 */
	private OnClickListener anonymousCheckListener(){
		return new OnClickListener(){
			public void onClick(View v) {
				if(mAnonymous.isChecked()){
					angelHandlerWrap.setVisibility(View.GONE);
					angelNoHandlerTips.setVisibility(View.GONE);
				}else{
					// Unchecking with handlerState above 0 shows only the tip; the block stays
					// hidden as initView left it.
					if(_handlerState <= 0){
						angelHandlerWrap.setVisibility(View.VISIBLE);
						angelNoHandlerTips.setVisibility(View.GONE);
					}else{
						angelNoHandlerTips.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}
	
}
