/*
 * Shows the user's message page in a WebView with JavaScript on and an AiJavaScript bridge exposed
 * to the page as "aiJavaScript". loadUrl first copies the stored "cookie" property into the
 * WebView for the page address so the request carries the session, then starts loading and shows a
 * progress dialog, which the WebViewClient closes when the page finishes.
 */
package com.ai9475.mimi.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.AiJavaScript;
import com.ai9475.mimi.common.UIHelper;

public class MessageActivity extends BaseActivity {

	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private WebView messageWebview;
	/**
	 * Created on the main thread and handed to the JavaScript bridge.
	 */
	private Handler webViewHandler = new Handler();
	ProgressDialog dialog = null;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		appContext = (AppContext) getApplication();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void initView(){
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = ((TextView) findViewById(R.id.topbar_title));
		mTopbarTitle.setText("消息");
		
		messageWebview = (WebView) findViewById(R.id.message_webview);
		
		messageWebview.getSettings().setDefaultFontSize(15);
		messageWebview.getSettings().setJavaScriptEnabled(true);

		messageWebview.addJavascriptInterface(new AiJavaScript(this,
				webViewHandler, messageWebview), "aiJavaScript");

		messageWebview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The dialog is shown right after loading starts; loading is asynchronous, so this
				// callback comes later.
				dialog.dismiss();
			}
		});
		
		loadUrl();
	}
	
	public void loadUrl() {
		UIHelper.synCookies(MessageActivity.this,"http://mimi.app.example/api/userMessagePage",appContext.getProperty("cookie"));
	    messageWebview.loadUrl("http://mimi.app.example/api/userMessagePage");
		dialog = ProgressDialog.show(MessageActivity.this, null, getResources()
				.getString(R.string.load_ing_wait));
		messageWebview.reload();
	}
	
}
