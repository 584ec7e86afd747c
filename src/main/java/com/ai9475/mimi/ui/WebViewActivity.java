/*
 * Shows a web page whose URL and title come from the intent extras "url" and "title"; an empty
 * title falls back to "信息". Before loading, the stored "cookie" property is passed to
 * UIHelper.synCookies for that URL. A progress dialog is shown, and the WebViewClient dismisses it
 * when a page finishes. JavaScript is enabled with an AiJavaScript bridge exposed to pages as
 * "aiJavaScript". Downloads are handed to whatever app handles ACTION_VIEW, and the back key steps
 * through the WebView history before it closes the activity.
 */
package com.ai9475.mimi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.AiJavaScript;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class WebViewActivity extends BaseActivity {

	private LinearLayout mBack;
	private TextView mTopbarTitle;
	
	private AppContext appContext;
	private WebView webview;
	/**
	 * Created while the activity is being built on the UI thread and handed to the JavaScript
	 * bridge, so posts from the bridge run on that thread.
	 */
	private Handler webViewHandler = new Handler();
	private String tmpUrl;
	private String tmpTitle;
	
	/**
	 * Stays null until loadUrl shows it; onPageFinished dismisses whatever dialog this field holds
	 * at that moment.
	 */
	ProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		appContext = (AppContext)getApplication();
		tmpTitle = this.getIntent().getStringExtra("title");
		tmpUrl = this.getIntent().getStringExtra("url");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView(){
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		if(StringUtils.isEmpty(tmpTitle)){
			mTopbarTitle.setText("信息");
		}else{
			mTopbarTitle.setText(tmpTitle);
		}
		
		webview = (WebView) findViewById(R.id.webview_web);
		webview.getSettings().setDefaultFontSize(15);
		webview.setDownloadListener(new MyWebViewDownLoadListener());

		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new AiJavaScript(this,webViewHandler,webview), "aiJavaScript");
		// Set before loadUrl, so the first page finishing already reaches this dismiss.
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) { 
				dialog.dismiss();
			} 
		});
		loadUrl();
	}
	
	public void loadUrl(){
		// Called before the load so that the cookie step is done before the first request for
		// tmpUrl.
		UIHelper.synCookies(this, tmpUrl,appContext.getProperty("cookie"));
		webview.loadUrl(tmpUrl);
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.load_ing_wait));
		webview.reload();
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{    
		// Back first goes back one page in the WebView history; only when there is no history does
		// the default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {    
			webview.goBack(); 
        	return true;    
		}
		return super.onKeyDown(keyCode, event);
  	}  
	 
	 private class MyWebViewDownLoadListener implements DownloadListener {  
		    @Override
		    public void onDownloadStart(String url, String userAgent,  
		            String contentDisposition, String mimetype, long contentLength) {          
		        // The URL of the file is given to an external app through ACTION_VIEW; the WebView
		        // itself does not download it.
		        Uri uri = Uri.parse(url);  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		        startActivity(intent);  
		    }  
		}
	
}
