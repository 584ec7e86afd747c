/*
 * Shows a toggle that reflects whether a non-empty app lock password is stored in AppContext under
 * "conf_app_lock_pwd". Switching it on opens AppLockActivity in "setting" mode; switching it off
 * empties the stored password.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.SlipToggleButton;

public class AppLockSetActivity extends BaseActivity {
	
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private AppContext appContext;
	private SlipToggleButton stb;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.app_lock_set);
        mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
        mBack.setOnClickListener(UIHelper.finish(this));
        mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
        mTopbarTitle.setText("设置锁屏密码");
        
        appContext = (AppContext)getApplication();
        stb = (SlipToggleButton) findViewById(R.id.app_lock_state);
        
        String appState = appContext.getProperty("conf_app_lock_pwd");
    	if(!StringUtils.isEmpty(appState))
    		stb.setCheck(true);
    	else 
    		stb.setCheck(false);
    	
    	lockStateListener();
    }
    
    /**
     * Re-reads the stored password on each return so the toggle matches what AppLockActivity
     * saved; if setting was abandoned, the password is still empty and the toggle goes back to
     * off.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	String appState = appContext.getProperty("conf_app_lock_pwd");
    	stb = (SlipToggleButton) findViewById(R.id.app_lock_state);
    	if(!StringUtils.isEmpty(appState))
    		stb.setCheck(true);
    	else 
    		stb.setCheck(false);
    }
    
    /**
     * Turning the toggle on saves nothing here; the password is stored only once AppLockActivity
     * confirms two matching entries.
     */
    private void lockStateListener(){
    	stb.SetOnChangedListener(new SlipToggleButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					UIHelper.showAppLockPage(AppLockSetActivity.this, "setting");
				} else {
					appContext.setProperty("conf_app_lock_pwd", "");
				}
			}
		});
    }
}
