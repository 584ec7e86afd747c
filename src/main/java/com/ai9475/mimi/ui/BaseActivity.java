/*
 * Base for the app's screens that registers each activity with the shared AppManager in onCreate
 * and removes it through finishActivity in onDestroy, after the superclass calls.
 */
package com.ai9475.mimi.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ai9475.mimi.AppManager;

/**
 * 应用程序Activity的基类：创建时加入AppManager，销毁时移出
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
