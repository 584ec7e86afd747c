/*
 * Builds the settings screen and wires each entry to an action, most of them delegated to
 * UIHelper: feedback, about, recommended apps, app lock, sharing, login and logout, cache
 * clearing, version checking and the user pages. onCreate stores the AppContext first, because the
 * init methods read its stored properties (app-lock password, new-version flag, login uid, local
 * mimi list) to choose labels and visibility. onResume refreshes the version label and tip
 * visibility, then calls checkUserLogin. That method asks the server on a worker thread and passes
 * the answer to a main-thread Handler, which switches between the login and logout sections.
 * Sharing goes through the Baidu social SDK, with DefaultListener turning results into toasts.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.AppManager;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.bean.SimpleResult;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.common.UpdateManager;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setting extends BaseActivity {
	private TextView mTopbarTitle;
	private LinearLayout mBack;
	private RelativeLayout feedBackBtn;
	private LinearLayout shareBtn;
	private RelativeLayout aboutBtn;
	private RelativeLayout recommendBtn;
	private RelativeLayout appLockBtn;
	private TextView appLockTips;
	private LinearLayout localMimiBtn;
	private TextView localMimi;
	private TextView basicTips;
	
	/**
	 * Reports share results back to the user; created once in initView and reused for every share
	 * panel.
	 */
	private DefaultListener mShareListener;
    private ShareContent mShareContent;
    /**
     * Baidu client id read from SocialConfig at creation; it is needed every time the share panel
     * is opened.
     */
    private String clientID;
    
    // user
    private RelativeLayout userCenter;
    private RelativeLayout userInfo;
    private RelativeLayout angelBtn;
    private RelativeLayout leaveMessageBtn;
    private RelativeLayout password;

	//登录及登出按钮
	LinearLayout loginBtnWrap,logoutBtnWrap,loginUserWrap;
	Button loginBtn,logoutBtn;

	private RelativeLayout clearCacheBtn;
	private TextView cacheSizeTv;
	private RelativeLayout checkVersionBtn;
	private TextView versionTv;
	private AppContext appContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// Must be assigned before the init calls below, since initView and initCheckVersionData
		// read properties and the login uid from it.
		appContext = (AppContext)getApplication();
		initView();
		initUserView();
		initCacheData();
		initCheckVersionData();
		}
	@Override
	protected void onResume() {
		super.onResume();

		appContext = (AppContext)getApplication();
		// The constant is compared first, so a missing (null) property falls into the else branch
		// and shows the installed version.
		String isHaveNewVersion = appContext.getProperty("perf_is_have_new_version");
		if("yes".equals(isHaveNewVersion)){
			versionTv.setText("有新版本了，点击下载");
			versionTv.setTextColor(getResources().getColor(R.color.red));
		}
		else { 
			try {
				// Reads this app's own package info; if the lookup throws, the label keeps
				// whatever text it already had.
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionTv.setText("当前版本：" + info.versionName);
			} catch (PackageManager.NameNotFoundException e) { 
				e.printStackTrace(System.err); 
			}  
		}
		
		// A uid below 1 counts as logged out, so the basic tips are shown only to guests; unlike
		// initView, this branch can also hide them again after a login.
		if (appContext.getLoginUid() < 1) {
			basicTips.setVisibility(RelativeLayout.VISIBLE);
		} else {
			basicTips.setVisibility(RelativeLayout.GONE);
		}
		// Runs on every resume, so after returning from the login page the sections reflect the
		// server's answer, not just the local uid.
		checkUserLogin();
	}
	
	private void initView() { 
		feedBackBtn = (RelativeLayout) findViewById(R.id.setting_feed_back);
		shareBtn = (LinearLayout) findViewById(R.id.setting_share);
		aboutBtn = (RelativeLayout) findViewById(R.id.setting_about);
		recommendBtn = (RelativeLayout) findViewById(R.id.setting_recommend);
		appLockBtn = (RelativeLayout) findViewById(R.id.setting_app_lock_wrap);
		appLockTips = (TextView) findViewById(R.id.setting_app_lock_tips); 
		
		// Any non-empty stored lock password marks the lock as enabled; otherwise the tip keeps
		// its layout text.
		String appState = appContext.getProperty("conf_app_lock_pwd");
		if(!StringUtils.isEmpty(appState)) {
			appLockTips.setText("已开启");
		}
		
		localMimiBtn = (LinearLayout) findViewById(R.id.setting_local_mimi_wrap);
		localMimi = (TextView) findViewById(R.id.setting_local_mimi);
		
		// The local mimi entry is made visible and clickable only when the local list has at least
		// one item; with an empty list it keeps its layout visibility and gets no listener.
		MimiList list = appContext.getLocalMimi(appContext);
		if(list.getMimilist().size() >0) {
			localMimiBtn.setVisibility(RelativeLayout.VISIBLE);
			localMimiBtn.setOnClickListener(localMimiBtnListenger());
		}
		
		basicTips = (TextView) findViewById(R.id.setting_basic_tips);
		
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
        // Same effect as the public back method: the top-bar button finishes this activity.
        mBack.setOnClickListener(UIHelper.finish(this));
        
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title); 
		mTopbarTitle.setText("设置");
		
		if (appContext.getLoginUid() < 1) {
			basicTips.setVisibility(RelativeLayout.VISIBLE);
		}
		
		feedBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showFeedBack(Setting.this);
			}
		});
		
		aboutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showAbout(Setting.this);
			}
		});
		
		recommendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showRecommendApp(Setting.this); 
			}
		});
		
		appLockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showAppLockSetPage(Setting.this); 
			}
		});
		
		mShareListener = new DefaultListener();
        clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
        
        // The share content has a fixed title, description and link taken from string resources,
        // plus a remote preview image.
        mShareContent = new ShareContent(getString(R.string.app_name),
        		getString(R.string.share_content_description), "http://app.example");
        mShareContent.setImageUri(Uri.parse("http://www.app.example/front/templates/app/styles/img/share_weibo.jpg"));
        
        shareBtn.setOnClickListener(shareBtnListenger());
		
		logoutBtnWrap = (LinearLayout) findViewById(R.id.setting_logout_wrap);
		loginBtnWrap = (LinearLayout) findViewById(R.id.setting_login_wrap);
		loginBtn = (Button) findViewById(R.id.setting_login_btn);
		logoutBtn = (Button) findViewById(R.id.setting_logout_btn);
		loginUserWrap = (LinearLayout) findViewById(R.id.setting_login_content_wrap);
		// Initial visibility comes from the locally stored uid; checkUserLogin later corrects it
		// against the server.
		if (appContext.getLoginUid() > 0) {
			logoutBtnWrap.setVisibility(LinearLayout.VISIBLE);
			loginUserWrap.setVisibility(LinearLayout.VISIBLE);
		} else {
			loginBtnWrap.setVisibility(LinearLayout.VISIBLE);
		}
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				UIHelper.showLoginPage(Setting.this, "");
			}
		});
		
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Push registration is removed before the local logout, then the sections are
				// switched at once without waiting for any server reply.
				XGPushManager.unregisterPush(Setting.this);
				UIHelper.logout(Setting.this);
				logoutBtnWrap.setVisibility(LinearLayout.GONE);
				loginUserWrap.setVisibility(LinearLayout.GONE);
				loginBtnWrap.setVisibility(LinearLayout.VISIBLE);
			}
		});
	}
	
	private void initCacheData() {
		clearCacheBtn = (RelativeLayout) findViewById(R.id.setting_clear_cache);		
		cacheSizeTv = (TextView) findViewById(R.id.setting_cache_tips);
		
		clearCacheBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {  
				// Cache clearing needs confirmation; the negative button has no listener, so it
				// only dismisses the dialog.
				new AlertDialog.Builder(Setting.this).setTitle("温馨提醒").setMessage("确认清除缓存？") 
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
	       	         @Override
	       	        public void onClick(DialogInterface dialog, int whichButton) {
	       	        	UIHelper.clearAppCache(Setting.this);
	                }
	            }).setNegativeButton("否", null).show();	
			}
		});
	}
	
	private void initCheckVersionData() {
		checkVersionBtn = (RelativeLayout) findViewById(R.id.setting_check_version);
		versionTv = (TextView) findViewById(R.id.setting_check_version_tips); 
		
		// Same label logic as onResume, so the label is correct even before the first resume.
		String isHaveNewVersion = appContext.getProperty("perf_is_have_new_version");
		if("yes".equals(isHaveNewVersion)){
			versionTv.setText("有新版本了，点击下载");
			versionTv.setTextColor(getResources().getColor(R.color.red));
		}
		else{ 
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionTv.setText("当前版本：" + info.versionName);
			} catch (PackageManager.NameNotFoundException e) { 
				e.printStackTrace(System.err); 
			} 
		}
		
		checkVersionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {   
				// Update checking is delegated to the shared UpdateManager with this activity as
				// the context.
				UpdateManager.getUpdateManager().checkAppUpdate(Setting.this, true); 
					 
			}
		});
	}
	
	private void initUserView() {
		userCenter = (RelativeLayout) findViewById(R.id.setting_user_center_wrap);
		userInfo = (RelativeLayout) findViewById(R.id.setting_user_info_wrap);
		angelBtn = (RelativeLayout) findViewById(R.id.setting_user_angel_wrap);
		leaveMessageBtn = (RelativeLayout) findViewById(R.id.setting_user_leave_message_wrap);
		password = (RelativeLayout) findViewById(R.id.setting_password_wrap);
		userCenter.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Each user entry opens its page using the clicked view's context, which is this
				// activity.
				UIHelper.showUserCenter(v.getContext());   
			}
		});
		
		angelBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				UIHelper.showUpgradeAngelPage(v.getContext());   
			}
		});
		
		leaveMessageBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The message page receives the uid current at click time, so it follows logins
				// made after creation.
				UIHelper.showLeaveMessage(v.getContext(), appContext.getLoginUid());   
			}
		});
		
		userInfo.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				UIHelper.showSetUserInfo(v.getContext());    
			}
		});
		
		password.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				UIHelper.showSetPassword(v.getContext());    
			}
		});
		
		
	}
	
	private View.OnClickListener shareBtnListenger() {
		return new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Opens the share panel only when content exists; otherwise a toast asks the user
				// to wait.
				if (mShareContent != null) { 
					// The panel is anchored to the window's decor view and reports its result to
					// mShareListener.
					SocialShare.getInstance(Setting.this, clientID).show(getWindow().getDecorView(),
                            mShareContent, SocialShare.UIWidgetStyle.DEFAULT, mShareListener);
                } else {
                	UIHelper.ToastMessage(appContext, "正在初始化数据，请稍等一下再分享");
                }
			}
		};
	}
	
	/**
	 ******************************************************************
	 ******************************************************************
	 ********* 分享功能代码实现    ********
	 ******************************************************************
	 ******************************************************************
	 *
	 */

    private class DefaultListener implements IBaiduListener {

        /**
         * Only a JSON-object completion and an error produce feedback; the array completion, the
         * plain completion and cancel are ignored.
         */
        @Override
        public void onComplete(JSONObject response) {
        	UIHelper.ToastMessage(appContext, "分享成功！");
        }

        @Override
        public void onComplete(JSONArray response) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(BaiduException ex) {
        	UIHelper.ToastMessage(appContext, "分享失败！");
        }

        @Override
        public void onComplete() {
        }

    }
    
    
    
    
    /**
	 ******************************************************************
	 ******************************************************************
	 ********* 检查用户是否登录 ********
	 ******************************************************************
	 ******************************************************************
	 *
	 */
    public void checkUserLogin() {
		// Created on the calling thread, which is the main thread when called from onResume, so
		// handleMessage may change views. what 1 carries a SimpleResult; what -1 (failure) leaves
		// the sections unchanged.
		Handler autoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					SimpleResult entity = (SimpleResult) msg.obj;
					
					// A positive data number is taken as logged in, e.g. 1 shows logout and user
					// info, 0 shows only the login button.
					if (entity.getDataNum() > 0) { 
						//显示登出按钮以及当前用户信息
						logoutBtnWrap.setVisibility(LinearLayout.VISIBLE);
						loginUserWrap.setVisibility(LinearLayout.VISIBLE);
						loginBtnWrap.setVisibility(LinearLayout.GONE);
					} else { 
						//隐藏登出按钮以及当前用户信息,显示登录按钮
						logoutBtnWrap.setVisibility(LinearLayout.GONE);
						loginUserWrap.setVisibility(LinearLayout.GONE);
						loginBtnWrap.setVisibility(LinearLayout.VISIBLE);
					}
					
				} else if (msg.what == -1) {
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication(); 
					// Login-state query with zero and empty arguments; this is a blocking call,
					// which is why it runs off the main thread.
					SimpleResult entity = ac.getNormalData(SimpleResult.CATALOG_CHECK_USER_LOGIN_STATE, 0, "", 0, ""); 
					msg.what = 1; 
					msg.obj = entity; 
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent after both the success and the failure path, so the handler gets exactly
				// one message per check.
				autoHandler.sendMessage(msg);
			}
		}.start();
	}
	

	private View.OnClickListener localMimiBtnListenger() {
		return new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				UIHelper.showAnonymousPage(Setting.this);
			}
		};
	}
    
    /**
     * Public method taking a View; it finishes the activity the same way the top-bar back button
     * does.
     */
    public void back(View paramView) {
		finish();
	}
	
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		
		// 结束Activity&从栈中移除该Activity
		AppManager.getAppManager().finishActivity(this);
	}
}
