/*
 * Settings menu screen. The back image finishes the activity, and the home, user info and password
 * views each start Main, SetUserInfo or SetPassword. Those activities are started from the
 * application context rather than from this activity, so each intent adds FLAG_ACTIVITY_NEW_TASK,
 * which Android requires for a start made outside an activity context.
 */
package com.ai9475.mimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;

public class UserSetting extends BaseActivity {

	private AppContext appContext;
	private ImageView mBack;
	private ImageView mHomeIv;	
	LinearLayout mUserInfo;
	LinearLayout mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		appContext = (AppContext)getApplication();
		initView();
	}
	
	
	public void initView(){
		mBack = (ImageView) findViewById(R.id.user_setting_head_back);
		mHomeIv = (ImageView) findViewById(R.id.user_center_head_home_btn);
		
		mBack.setOnClickListener(backClickListener);
		mHomeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started from the application context, so this screen stays on the back stack
				// beneath the new Main screen.
				Intent intent = new Intent(appContext, Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		});
		mUserInfo = (LinearLayout) findViewById(R.id.user_setting_user_info);
		mPassword = (LinearLayout)findViewById(R.id.user_setting_user_password);

		mUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(appContext, SetUserInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		});
		mPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(appContext, SetPassword.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		});
	}

	private void back() {
		finish();
	}

	/**
	 * Set when the object is built, so it already exists when onCreate calls initView and attaches
	 * it.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			back();
		}
	};

	
}
