/*
 * Shows and edits the logged-in user's profile. onCreate shows a progress dialog and then calls
 * initView, which binds the views and builds two main-thread handlers. It then starts a worker
 * thread that fetches the user through AppContext and posts the result to mReadHandler, which
 * fills the fields and dismisses the dialog. Each row opens a dialog that writes its chosen text
 * back into a TextView. On submit, those texts are read back, category and audit labels are mapped
 * to keys through MimiConfigData, and the values are checked. A second worker thread then saves
 * them and reports to mSaveHandler, so the TextViews are the only state shared between loading,
 * editing and saving.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Pair;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.MimiConfigData;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class SetUserInfo extends BaseActivity {
	private AppContext appContext;   				//全局Context 
	/**
	 * Shown in onCreate before initView starts the load, because mReadHandler dismisses it when
	 * the first result arrives.
	 */
	ProgressDialog dialog = null; 

	/**
	 * Created inside initView on the main thread, so the plain Handler() constructor binds it to
	 * the main Looper and its handleMessage can touch views.
	 */
	private Handler mReadHandler;					//读取用户资料Handler
	private Handler mSaveHandler;					//保存用户资料Handler
	
	private LinearLayout mBack;						//顶部返回按钮
	private TextView mTopbarTitle;					//顶部拦标题
	private Button mSubBtn;							//提交按钮
	
	private TextView auditTips;
	
	private RelativeLayout nickNameWrap; 
	private RelativeLayout emailWrap;
	private RelativeLayout cateWrap;
	private RelativeLayout auditWrap;
	
	
	private TextView usernameFm;
	private TextView nicknameFm;
	private TextView emailFm;

	private EditText introduceFm;
	private TextView cateIdFm;
	private TextView auditFm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because every findViewById there looks up views in this
		// layout.
		setContentView(R.layout.set_user_info);
		
		//显示等待条
		dialog = ProgressDialog.show(this,null,getResources().getString(R.string.load_ing_wait));
		//全局Context
    	appContext = (AppContext) getApplication();
    	
    	//初始化组件
    	initView();
	}
	
	/**
	 * 初始化
	 */
	public void initView() {
		
		//返回按钮
		mBack = (LinearLayout)findViewById(R.id.topbar_left_button);
    	mBack.setOnClickListener(UIHelper.finish(this));
    	
    	//标题
    	mTopbarTitle = (TextView)findViewById(R.id.topbar_title);
    	mTopbarTitle.setText("修改资料");
    	//右上角提交按钮
    	mSubBtn = (Button)findViewById(R.id.rightButtonImg);
    	mSubBtn.setBackgroundResource(R.drawable.actionbar_sub);
    	mSubBtn.setVisibility(View.VISIBLE);
    	// The listener fields are assigned by field initializers during construction, so they are
    	// already non-null when initView attaches them here.
    	mSubBtn.setOnClickListener(this.mBtnClickListener);
     
    	//显示审核提示
    	auditTips = (TextView)findViewById(R.id.set_user_info_auditing_tips);
    	//点击弹出编辑对话框
    	nickNameWrap = (RelativeLayout)findViewById(R.id.set_user_info_nickname_wrap);
    	emailWrap = (RelativeLayout)findViewById(R.id.set_user_info_email_wrap);
    	cateWrap = (RelativeLayout)findViewById(R.id.set_user_info_cate_id_wrap);
    	auditWrap = (RelativeLayout)findViewById(R.id.set_user_info_auditing_wrap);
    	
    	nickNameWrap.setOnClickListener(this.nicknameClickListener);
    	emailWrap.setOnClickListener(this.emailClickListener);
    	cateWrap.setOnClickListener(this.cateClickListener);
    	auditWrap.setOnClickListener(this.auditClickListener);
    	
    	
// 初始化组件值
    	//用户名
    	usernameFm = (TextView)findViewById(R.id.set_user_info_username);
    	//email
    	emailFm = (TextView)findViewById(R.id.set_user_info_email);
    	//nickname
    	nicknameFm = (TextView)findViewById(R.id.set_user_info_nickname);
    	//介绍
    	introduceFm = (EditText)findViewById(R.id.set_user_info_introduce);
    	//cateId
    	cateIdFm = (TextView)findViewById(R.id.set_user_info_cate_id);
    	//审核状态
    	auditFm = (TextView)findViewById(R.id.set_user_info_auditing);
    	
    	//初始化读取信息handler
    	mReadHandler = new Handler(){
			// Runs on the main thread once loadFormdata's worker sends its message.
			public void handleMessage(Message msg) {
				// The worker threads use two message codes. Code 1 carries a User and -1 carries
				// an AppException, so obj must be cast to match what.
				//关闭等待条
				dialog.dismiss();
				if(msg.what == 1){
					User user = (User)msg.obj;
					//错误提示
					if("error".equals(user.getValidate().getType())){
						// A validate type of "error" shows the server's info text and leaves the
						// fields as laid out.
						UIHelper.ToastMessage(appContext, "提示："+user.getValidate().getInfo());
					}else if("succeed".equals(user.getValidate().getType())){
						//设置读取数据
						//用户名
						usernameFm.setText(user.getUsername());
						//nickname
						nicknameFm.setText(user.getNickname());
						//email
				    	emailFm.setText(user.getEmail());
				    	//介绍
				    	introduceFm.setText(user.getIntroduce());
						

						//配置信息类
						MimiConfigData mcd = new MimiConfigData();
						//得到cateId
						Pair catePair = mcd.getPairByIndex(MimiConfigData.mimiCateArr, user.getCateId());
						//得到 audit
						Pair auditPair = mcd.getPairByIndex(MimiConfigData.auditArr,user.getAuditing());
						
				    	// With no pair for the stored index, the placeholder "选择" is shown; on
				    	// submit, cateId stays 0 and the save is refused unless getPairByName maps
				    	// that text to a positive key.
				    	if(catePair != null){
				    		//cateId
				    		cateIdFm.setText(catePair.getValue());
				    	}else{
				    		cateIdFm.setText("选择");
				    	}
				    	// If no audit pair is found, the placeholder text is shown instead.
				    	if(auditPair != null){
				    		//审核状态
				    		auditFm.setText(auditPair.getValue());
				    	}else{
				    		auditFm.setText("选择");
				    	}
						//审核状态为1或4时显示审核设置
						if(user.getAuditing() == 1 || user.getAuditing() == 4){
				    		// The audit row and its tip appear only for audit status 1 or 4. For
				    		// any other status they are hidden, but auditFm still holds its text
				    		// and is still sent on submit.
				    		auditWrap.setVisibility(View.VISIBLE);
				    		auditTips.setVisibility(View.VISIBLE);
				    	}else{
				    		auditWrap.setVisibility(View.GONE);
				    		auditTips.setVisibility(View.GONE);
				    	}
		    		}else{
						// Any validate type other than "error" or "succeed" shows its info text
						// and leaves the fields unfilled.
						UIHelper.ToastMessage(appContext, "提示："+user.getValidate().getInfo());
					}
				}else if(msg.what == -1){
					//显示异常信息
					((AppException)msg.obj).makeToast(SetUserInfo.this);
				}
			};
		};
		//初始化保存信息handler
		mSaveHandler = new Handler(){
    		public void handleMessage(Message msg) {
    			// Re-enabled before branching, so every outcome, including an exception, undoes
    			// the disable done in saveFormdata.
    			mSubBtn.setEnabled(true);
    			if(msg.what == 1){
    				User user = (User)msg.obj;
    				//错误提示
    				if("error".equals(user.getValidate().getType())){
    					UIHelper.ToastMessage(appContext, "提示："+user.getValidate().getInfo());
    				}else if("succeed".equals(user.getValidate().getType())){
    					//保存登录信息
    					appContext.saveLoginInfo(user,"updateUserInfo");
        				// On success, the returned user is stored through saveLoginInfo first, and
        				// only then is the server message shown.
        				UIHelper.ToastMessage(appContext, "提示："+user.getValidate().getInfo());
    				}else{
    					UIHelper.ToastMessage(appContext, "提示："+user.getValidate().getInfo());
    				}
    			}else if(msg.what == -1){
    				((AppException)msg.obj).makeToast(SetUserInfo.this);
    			}
    		};
    	};
	    		//读取默认数据
				this.loadFormdata(mReadHandler, appContext.getLoginUid());
	}
		
	
	/**
	 * 读取用戶资料信息
	 * @param handler
	 * @param userId
	 */
	private void loadFormdata(final Handler handler, final int userId){
		// The network call runs off the main thread, and its result comes back only through the
		// handler.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					
					
					// getApplication is called on the enclosing activity, not on the thread.
					AppContext ac = (AppContext)getApplication();
					// Requests the user's own record, including private fields, for the given uid.
					User entity = ac.getUserInfo(ac, User.GET_USER_INFO_NEED_OWENER_PRIVACY, userId );
					
					msg.what = 1;
					msg.obj = entity;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent on both the success path and the AppException path, so the progress dialog
				// is closed in either case.
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 提交用户资料信息
	 * @param handler
	 * @param userId
	 * @param nickname
	 * @param email
	 * @param introduce
	 * @param catdId
	 * @param auditing
	 */
	private void saveFormdata(final Handler handler, final int userId, final String nickname, final String email, final String introduce, final int catdId, final int auditing){
		// Disabled on the main thread before the worker starts, so repeated taps cannot start a
		// second save until mSaveHandler re-enables the button.
		mSubBtn.setEnabled(false);
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					// Throws AppException on failure, which becomes a what=-1 message.
					User entity = ac.saveUserInfo(ac, User.SAVE_USER_INFO_NEED_OWENER_PRIVACY, userId,nickname,email,introduce,catdId,auditing);
					msg.what = 1;
					msg.obj = entity;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	//提交资料按钮事件
	private OnClickListener mBtnClickListener = new OnClickListener(){
		// Reads the values from the visible TextViews rather than from the loaded User, so edits
		// made in the dialogs are what gets saved.
		public void onClick(View v) {
// 从介面中获取信息
			//email
			String email = emailFm.getText().toString();
			//nickname
			String nickname = nicknameFm.getText().toString();
			//介绍
			String introduce = introduceFm.getText().toString();
			
			//分类
			Pair catePair = MimiConfigData.getPairByName(MimiConfigData.mimiCateArr,cateIdFm.getText().toString());
			//审核状态
			Pair auditPair = MimiConfigData.getPairByName(MimiConfigData.auditArr,auditFm.getText().toString());
			
			//分类id
			int cateId = 0;
			//审核状态
			int audit = -1;
			// Only a positive key is used. If the label is not found, or its key is 0 or less,
			// cateId stays 0 and the later check rejects the save.
			if(catePair != null && catePair.getKey() > 0){
				cateId = catePair.getKey();
			}
			// A missing pair, or one whose key is 0 or less, leaves audit at -1, and that value is
			// still submitted.
			if(auditPair != null && auditPair.getKey() > 0){
				audit = auditPair.getKey();
			}
			// The checks run in order, and only the first failure is shown as a toast.
			if(StringUtils.isEmpty(email) || !StringUtils.isEmail(email)){
				UIHelper.ToastMessage(appContext, "请输入正确的邮箱地址");
			}else if(nickname.length() < 5 || nickname.length() > 16){
				// Lengths from 5 to 16 are accepted: for example, "abcd" (4) is rejected and a
				// 16-character name passes.
				UIHelper.ToastMessage(appContext, "请输入5-15个字符的昵称，当前为"+nickname.length());
			}else if(introduce.length() > 255){
				// 255 characters is accepted; 256 is rejected.
				UIHelper.ToastMessage(appContext, "个人介绍应该小于255个字符，当前为"+introduce.length());
			}else if(cateId < 1){
				// Also reached when the category text still holds the placeholder and maps to no
				// positive key.
				UIHelper.ToastMessage(appContext, "请选择兴趣所在");
			}else{
				//提交用户资料
				saveFormdata(mSaveHandler, appContext.getLoginUid(), nickname,email,introduce,cateId,audit);
			}
			
		}
	};
	
	/* 显示昵称对话框 */
	private OnClickListener nicknameClickListener = new OnClickListener(){
		public void onClick(View v) {
			// Each tap inflates a new edit box prefilled with the current nickname.
			final LayoutInflater inflater = LayoutInflater.from(SetUserInfo.this);   
        final View textEntryView = inflater.inflate(R.layout.one_editbox_layout, null);   
        final EditText nicknameHiddenEt = (EditText) textEntryView.findViewById(R.id.one_edit_layout_et);   
        nicknameHiddenEt.setText(nicknameFm.getText());
				new AlertDialog.Builder(SetUserInfo.this)
				.setTitle("取一个有意义的昵称")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)//自定义布局
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		// The text is copied back only on confirm; cancel closes the dialog and leaves
		    		// nicknameFm unchanged.
		    		nicknameFm.setText(nicknameHiddenEt.getText());
		    	}
		    })
		    .setNegativeButton("取消", null) 
		    .show();
				
		}
    };
    
    /* 显示email对话框 */
	private OnClickListener emailClickListener = new OnClickListener(){
		public void onClick(View v) {
			final LayoutInflater inflater = LayoutInflater.from(SetUserInfo.this);   
        final View textEntryView = inflater.inflate(R.layout.one_editbox_layout, null);   
        final EditText emailHiddenEt = (EditText) textEntryView.findViewById(R.id.one_edit_layout_et); 
        // Prefilled with the current email text; the copy back happens only on confirm.
        emailHiddenEt.setText(emailFm.getText());
				new AlertDialog.Builder(SetUserInfo.this)
				.setTitle("输入你常用的邮箱")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)//自定义布局
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						emailFm.setText(emailHiddenEt.getText());
					}
				})
				.setNegativeButton("取消", null) 
				.show();
		}
    };
    
    /* 显示兴趣分类对话框 */
	private OnClickListener cateClickListener = new OnClickListener(){
		public void onClick(View v) {
			Dialog alertDialog = new AlertDialog.Builder(SetUserInfo.this).setTitle("选择你的兴趣分类")
			.setIcon(R.drawable.ic_launcher)
			.setItems(MimiConfigData.mimiCateStrArr,  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index comes from the same array given to setItems, so it is always in
					// range, and the label shown is the exact text that getPairByName later looks
					// up.
					cateIdFm.setText(MimiConfigData.mimiCateStrArr[which]);
				}
			})
		.create();
		
		alertDialog.show();
		}
    };
    
    /* 显示审核状态对话框 */
	private OnClickListener auditClickListener = new OnClickListener(){
		public void onClick(View v) {
			Dialog alertDialog = new AlertDialog.Builder(SetUserInfo.this).setTitle("设置你的状态")
			.setIcon(R.drawable.ic_launcher)
			.setItems(MimiConfigData.auditStrArr,  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stores the chosen label, not a key; the key is resolved only on submit.
					auditFm.setText(MimiConfigData.auditStrArr[which]);
				}
			})
		.create();
		
		alertDialog.show();
		}
    };
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity. The method returns false for every key, including back.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		//返回
    		finish();
    	}
		return false;
	}
}
