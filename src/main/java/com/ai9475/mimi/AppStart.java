/*
 * Acts as the launch screen. It inflates the start layout, reads the push token and the saved
 * login, and runs autoLogin on a background thread when the saved user has a username and
 * remember-me set; that thread posts its outcome to mHandler. If the first-introduce property is
 * empty, it is set to "looked" and About is started with type "introduce". An empty lock password
 * leads to autoToMainPage, which fades the splash from 0.7 to full opacity over 3000 ms and then
 * calls redirectTo to open Main; otherwise UIHelper.showAppLockPage is called with "unlock".
 */
package com.ai9475.mimi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.ui.About;
import com.ai9475.mimi.ui.Main;
import com.tencent.android.tpush.XGPushConfig;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面
 * 
 */
public class AppStart extends Activity {

	private Handler mHandler;
	private User mUser;
	private String accessToken = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		
		// The token is read before autoLogin starts because the worker thread passes it to
		// loginVerify.
		accessToken = XGPushConfig.getToken(this);
		
		AppContext appContext = (AppContext) getApplication();

		// The handler is created on the UI thread in onCreate, so messages sent by the autoLogin
		// thread are handled on that thread; what 1 carries the returned User and what -1 carries
		// the AppException.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
				} else if (msg.what == -1) {
				}
			}
		};
		
		mUser = appContext.getLoginInfo();

		//如果用户之前登录过网站，则登陆一下
		if (mUser != null && mUser.getUsername() != null && mUser.isRememberMe()) {
			autoLogin();
		}
		
		// 第一次使用，引导页面
		String flag = appContext.getProperty("conf_app_frist_introduce");
		if (StringUtils.isEmpty(flag)) {
			appContext.setProperty("conf_app_frist_introduce", "looked");
			// 如果是第一次，则跳转到欢迎页面
			Intent introduction = new Intent(this, About.class);
			introduction.putExtra("type", "introduce");
			startActivity(introduction);
			finish();
		}
		
		String lockPwd = appContext.getProperty("conf_app_lock_pwd");
		if (StringUtils.isEmpty(lockPwd)) {
			autoToMainPage(view);
		}else{
			UIHelper.showAppLockPage(this, "unlock");
		}
	}

	/**
	 * 渐变展示启动屏后跳转到主界面
	 * @param view
	 */
	private void autoToMainPage(View view) {
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.7f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				redirectTo();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
	
	/**
	 * 自动登录
	 */
	public void autoLogin(){
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					AppContext ac = (AppContext) getApplication();
					User entity = ac.loginVerify(mUser.getUsername(), mUser.getPwd(),accessToken);
					msg.what = 1;
					msg.obj = entity;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/** 跳转到主界面 */
	private void redirectTo() {
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		finish();
	}
}
