/*
 * Shows the upgrade screen for the user's angel. On creation a worker thread fetches the upgrade
 * info, and readInfoHandler fills in the name, the HTML description and upgradeState on the UI
 * thread. A tap on the button sends an upgrade request only when upgradeState is "canUpgrade";
 * otherwise a toast says the conditions are not met. The request runs on a second worker thread.
 * upgradeHandler then shows the new name, leaves the button disabled and stores the rank and
 * auditing properties in AppContext. Both workers report through Message.what: 1 carries the
 * result object and -1 carries the AppException, which is shown as a toast.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.SimpleResult;
import com.ai9475.mimi.common.UIHelper;

/**
 * 精灵升级界面
 */
public class UpgradeAngelActivity extends BaseActivity{

	private LinearLayout mBack;
	private TextView mTopbarTitle;
	
	private TextView angelName;
	private Button upgradeBtn;
	private WebView upgradeDesc;
	
	private AppContext appContext;
	private Handler upgradeHandler;
	private Handler readInfoHandler;
	
	/**
	 * Starts empty, so until a successful info load sets it to "canUpgrade", a tap only shows the
	 * not-eligible toast.
	 */
	private String upgradeState = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_angel);
		appContext = (AppContext)getApplication();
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
		mTopbarTitle.setText("树洞精灵");
		
		angelName = (TextView)findViewById(R.id.upgrade_angel_name);
		upgradeBtn = (Button)findViewById(R.id.upgrade_angel_button);
		upgradeDesc = (WebView)findViewById(R.id.upgrade_angel_desc);
		upgradeDesc.getSettings().setDefaultFontSize(15);
		
		upgradeBtn.setOnClickListener(upgradeBtnListenger());
		
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so views can be touched in handleMessage.
		upgradeHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Runs for every reply, so after an error or exception the user can tap again;
                // only the success branch disables the button again.
                upgradeBtn.setEnabled(true);
                if (msg.what == 1) {
                	Result res = (Result)msg.obj;
                	if("error".equals(res.getType())){
                		UIHelper.ToastMessage(UpgradeAngelActivity.this,res.getInfo());
                	}else if("succeed".equals(res.getType())){
                		angelName.setText(res.getDataStr());
                		upgradeBtn.setText("已升级成功");
                		upgradeBtn.setEnabled(false);
                		// Cleared so that any later click goes to the not-eligible toast rather
                		// than sending another request.
                		upgradeState = "";
                		appContext.setProperty("user.userRank", res.getAppendStr());//用户当前级别
                		appContext.setProperty("user.auditing", res.getDiyStr1());
                	}else{
                		UIHelper.ToastMessage(UpgradeAngelActivity.this,res.getInfo());
                	}
                }
                else if(msg.what == -1){
                    ((AppException)msg.obj).makeToast(UpgradeAngelActivity.this);
                }
            }
    	};
    	
    	// The type and info of the reply sit in the nested Result, while the name, state and HTML
    	// are read straight from the SimpleResult.
    	readInfoHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					SimpleResult res = (SimpleResult)msg.obj;
					if("error".equals(res.getResult().getType())){
						UIHelper.ToastMessage(UpgradeAngelActivity.this,res.getResult().getInfo());
                	}else if("succeed".equals(res.getResult().getType())){
						angelName.setText(res.getDataStr());
						upgradeState = res.getDiyStr1();
						// Loads the HTML string as UTF-8 with no base URL, so relative links in it
						// have nothing to resolve against.
						upgradeDesc.loadDataWithBaseURL(null, res.getOtherStr(), "text/html", "utf-8", null);
						upgradeDesc.setWebViewClient(UIHelper.getWebViewClient());
                	}else{
                		UIHelper.ToastMessage(UpgradeAngelActivity.this,res.getResult().getInfo());
                	}
                }else if(msg.what == -1){
                    ((AppException)msg.obj).makeToast(UpgradeAngelActivity.this);
                }
			}
    	};
    	
		// Started only after both handlers exist, because the worker posts its Message to
		// readInfoHandler.
		loadAngelInfoThread();
	}
	
	/**
	 * 读取精灵升级信息
	 */
	private void loadAngelInfoThread() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Uses the catalog constant with zero and empty filler arguments; an
					// AppException is not rethrown but passed on as what -1.
					SimpleResult sr = appContext.getNormalData(SimpleResult.CATALOG_GET_UPGRADE_ANGEL_INFO,0,"",0,"");
					msg.what = 1;
					msg.obj = sr;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				readInfoHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 提交精灵升级请求
	 */
	private void upgradeThread(){
		// Disabled before the thread starts so a second tap cannot start a second request;
		// upgradeHandler enables it again when the reply arrives.
		upgradeBtn.setEnabled(false);//防止多次提交
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					Result sr = appContext.operData(Result.OPER_DATA_UPGRADE_ANGEL_LEVEL, 0,"", 0, "", "");
					msg.what = 1;
					msg.obj = sr;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				upgradeHandler.sendMessage(msg);
			}
		}.start();
	}

	//升级事件
	private View.OnClickListener upgradeBtnListenger(){
		return new View.OnClickListener() {
			public void onClick(View v) {
			  // Only an exact match counts; an empty or null state falls through to the toast.
			  if("canUpgrade".equals(upgradeState)){//可升级
				   upgradeThread();
			   }else{//不可升级
				   UIHelper.ToastMessage(UpgradeAngelActivity.this, "你尚未满足升级到更高级别的条件，去好好评论秘密再来升级吧");
			   }
			}
		};
	}
	
}
