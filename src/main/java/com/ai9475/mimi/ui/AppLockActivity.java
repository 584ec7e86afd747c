/*
 * Shows a four-digit PIN keypad that either sets a new app lock password or checks the stored one,
 * depending on the intent's "type" extra. onCreate reads that extra and wires the top bar. Then
 * initView finds the views and adjusts the title and buttons for the mode, and initClick binds
 * each key to setPasswordState. setPasswordState keeps the typed digits in newPwd and the count of
 * filled dots in currentPwdIndex, and acts once four digits are in; clearSetPasswordState resets
 * both and the dots. The password is read from and written to the AppContext property
 * "conf_app_lock_pwd", and the forgot-password dialog logs out and empties it.
 */
package com.ai9475.mimi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class AppLockActivity extends BaseActivity{
	
	private AppContext appContext;
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private TextView lockTips;
	private ImageView code1;
	private ImageView code2;
	private ImageView code3;
	private ImageView code4;
	private TextView forgetPwd;
	/**
	 * Value of the "type" intent extra: "setting" selects the set-password flow, and anything
	 * else, including a missing extra, selects the unlock flow.
	 */
	private String enterType = "";
	private RelativeLayout number0;
	private RelativeLayout number1;
	private RelativeLayout number2;
	private RelativeLayout number3;
	private RelativeLayout number4;
	private RelativeLayout number5;
	private RelativeLayout number6;
	private RelativeLayout number7;
	private RelativeLayout number8;
	private RelativeLayout number9;
	private RelativeLayout numberDel;
	/**
	 * Digits typed in the current round, never more than four characters.
	 */
	private String newPwd = "";
	/**
	 * First four-digit entry in setting mode, kept across rounds so the second entry can be
	 * checked against it; unlock mode never fills it.
	 */
	private String oldPwd = "";
	/**
	 * Number of filled dots, held between 0 and 4 and moved in step with newPwd.
	 */
	private int currentPwdIndex = 0;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock);
        
        // getStringExtra gives null when the extra is absent; every check below is written as
        // "setting".equals(enterType), so null simply means unlock mode.
        enterType = this.getIntent().getStringExtra("type");
        appContext = (AppContext) getApplication();
        mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
        mBack.setOnClickListener(UIHelper.finish(this));
        mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
        
        // mBack and mTopbarTitle must be assigned before initView, which changes their visibility
        // and text; initClick must follow initView because it attaches listeners to the views
        // initView looks up.
        initView();
        initClick();
    }
    
    private void initView(){
    	code1 = (ImageView) findViewById(R.id.lock_code_1);
    	code2 = (ImageView) findViewById(R.id.lock_code_2);
    	code3 = (ImageView) findViewById(R.id.lock_code_3);
    	code4 = (ImageView) findViewById(R.id.lock_code_4);
    	lockTips = (TextView) findViewById(R.id.lock_state_2);
    	forgetPwd = (TextView) findViewById(R.id.app_lock_forget_pwd);
    	number0 = (RelativeLayout) findViewById(R.id.lock_input_num_0);
    	number1 = (RelativeLayout) findViewById(R.id.lock_input_num_1);
    	number2 = (RelativeLayout) findViewById(R.id.lock_input_num_2);
    	number3 = (RelativeLayout) findViewById(R.id.lock_input_num_3);
    	number4 = (RelativeLayout) findViewById(R.id.lock_input_num_4);
    	number5 = (RelativeLayout) findViewById(R.id.lock_input_num_5);
    	number6 = (RelativeLayout) findViewById(R.id.lock_input_num_6);
    	number7 = (RelativeLayout) findViewById(R.id.lock_input_num_7);
    	number8 = (RelativeLayout) findViewById(R.id.lock_input_num_8);
    	number9 = (RelativeLayout) findViewById(R.id.lock_input_num_9);
    	numberDel = (RelativeLayout) findViewById(R.id.lock_input_num_del);
    	
    	// Setting mode shows the top-bar back button and hides the forgot-password link; unlock
    	// mode does the opposite.
    	if("setting".equals(enterType)){
    		mTopbarTitle.setText("输入锁屏密码");
    		lockTips.setText("输入你想设定的密码");
    		mBack.setVisibility(View.VISIBLE);
    		forgetPwd.setVisibility(View.GONE);
    	} else {
    		mTopbarTitle.setText(getResources().getString(R.string.app_name));
    		mBack.setVisibility(View.GONE);
    		forgetPwd.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Handles one key press: type "add" appends number as the next digit and fills the next dot,
     * and any other type removes the last digit and empties the dot it occupied. For example,
     * after typing 1, 2, 3 the count is 3 and newPwd is "123"; a delete then empties dot 3 and
     * leaves count 2 and "12".
     */
    private void setPasswordState(String type, int number){
    	int index;
    	if("add".equals(type)){
    		this.currentPwdIndex++;
    		if(this.currentPwdIndex > 4){
    			this.currentPwdIndex = 4;
    		}
    		index = this.currentPwdIndex;
    		// The length check keeps newPwd at four digits, matching the cap on the count above.
    		if(newPwd.length()<4){
    			newPwd += String.valueOf(number);
    		}
    		
    		// On the fourth digit the entry is evaluated and the method returns before the switch,
    		// so the fourth dot is not drawn filled; every branch except a match resets the keypad
    		// through clearSetPasswordState.
    		if(this.currentPwdIndex == 4){
    			if("setting".equals(enterType)){
    				lockTips.setText("确认刚输入的密码");
    				// First round in setting mode: remember the entry and clear the keypad for the
    				// confirmation round.
    				if(StringUtils.isEmpty(oldPwd)){
        				oldPwd = newPwd;
        				clearSetPasswordState();
        			} else {
        				if(oldPwd.equals(newPwd)){
        					appContext.setProperty("conf_app_lock_pwd", newPwd);
        					UIHelper.ToastMessage(this, "设置锁屏密码成功");
        					finish();
        				} else {
        					// A mismatch keeps oldPwd, so the next four digits are compared with
        					// the same first entry again rather than starting over.
        					lockTips.setText("确认密码错误,请重新输入");
        					lockTips.setTextColor(getResources().getColor(R.color.red));
        					clearSetPasswordState();
        				}
        			}
    			} else {
    				// Unlock mode compares the typed digits with the password stored in
    				// AppContext.
    				String pwd = appContext.getProperty("conf_app_lock_pwd");
    				if(newPwd.equals(pwd)){
    					lockTips.setText("密码正确，正在进入...");
    					UIHelper.showHome(this);
    				} else {
    					lockTips.setText("密码错误");
    					lockTips.setTextColor(getResources().getColor(R.color.red));
    					clearSetPasswordState();
    				}
    			}
    			
    			return;
    		}
    	} else {
    		// Post-decrement: index takes the count before the delete, which is the dot to empty.
    		// With nothing typed the index is 0, no case below matches, and the count is clamped
    		// back to 0.
    		index = this.currentPwdIndex--;
    		if(this.currentPwdIndex < 0){
    			this.currentPwdIndex = 0;
    		}
    		
    		if(!StringUtils.isEmpty(newPwd))
    			newPwd = newPwd.substring(0, newPwd.length() - 1);
    	}
    	
    	// Dots are numbered from 1: dot N is filled when the Nth digit is added and emptied when
    	// the count drops from N.
    	switch(index){
    		case 1 :
    			if("add".equals(type))
    				code1.setImageResource(R.drawable.lock_pass_code);
    			else 
    				code1.setImageResource(R.drawable.g_round_box_bg);
    			break;
    		case 2 :
    			if("add".equals(type))
    				code2.setImageResource(R.drawable.lock_pass_code);
    			else 
    				code2.setImageResource(R.drawable.g_round_box_bg);
    			break;
    		case 3 :
    			if("add".equals(type))
    				code3.setImageResource(R.drawable.lock_pass_code);
    			else 
    				code3.setImageResource(R.drawable.g_round_box_bg);
    			break;
    		case 4 :
    			if("add".equals(type))
    				code4.setImageResource(R.drawable.lock_pass_code);
    			else 
    				code4.setImageResource(R.drawable.g_round_box_bg);
    			break;
    	}
    }
    
    /**
     * Resets the four dots, the typed digits and the count, but not oldPwd, so a first entry in
     * setting mode survives into the confirmation round.
     */
    public void clearSetPasswordState(){    	
    	code1.setImageResource(R.drawable.g_round_box_bg);	
    	code2.setImageResource(R.drawable.g_round_box_bg);	
    	code3.setImageResource(R.drawable.g_round_box_bg);	
    	code4.setImageResource(R.drawable.g_round_box_bg);	
    	newPwd = "";
    	currentPwdIndex = 0;
    }
    
    /**
     * Each digit key passes its own value to setPasswordState; the delete key passes "del" with a
     * digit that is ignored.
     */
    private void initClick(){
    	number0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add", 0);
			}
		});
    	number1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add",1);
			}
		});
    	number2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add",2);
			}
		});
    	number3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add",3);
			}
		});
    	number4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add",4);
			}
		});
    	number5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add",5);
			}
		});
    	number6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add",6);
			}
		});
    	number7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add", 7);
			}
		});
    	number8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add", 8);
			}
		});
    	number9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("add", 9);
			}
		});
    	numberDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPasswordState("del", 0);
			}
		});
    	forgetPwd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Confirming logs out, empties the stored password and opens the home screen; the
				// negative button has no listener, so it just closes the dialog.
				new AlertDialog.Builder(AppLockActivity.this)
				.setTitle("忘记密码")
				.setMessage("是否退出已登录帐号，并清除锁屏密码？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.logout(AppLockActivity.this);
						appContext.setProperty("conf_app_lock_pwd", "");
						UIHelper.showHome(AppLockActivity.this);
					}
				}).setNegativeButton("否",null).show();
			}
    		
    	});
    }
}
