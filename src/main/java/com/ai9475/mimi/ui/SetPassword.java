/*
 * Lets the user change the account password. The submit button checks the three fields, then a
 * background thread sends the change through AppContext.operData and posts the Result or
 * AppException to a handler on the main thread. On a "succeed" result the new password is also
 * stored locally through setPwdProperties and the screen closes; every other outcome only shows a
 * toast and leaves the form open.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.UIHelper;

public class SetPassword extends BaseActivity {
	private AppContext appContext;
	private LinearLayout mBack;
	private TextView mTopbarTitle;
	private Button mSubBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		appContext=(AppContext) getApplication();
		initView();
	}
	EditText mNewPwd1,mNewPwd2,mOldPwd;
	public void initView(){
		mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		
		mTopbarTitle=(TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText("修改秘密");
		
		mSubBtn= (Button) findViewById(R.id.rightButtonImg);
		mSubBtn.setBackgroundResource(R.drawable.actionbar_sub);
		mSubBtn.setVisibility(View.VISIBLE);
		
		mNewPwd1=(EditText) findViewById(R.id.setting_password_new_1);
		mNewPwd2=(EditText) findViewById(R.id.setting_password_new_2);
		mOldPwd=(EditText) findViewById(R.id.setting_password_old);
		
		mSubBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newPwd1= mNewPwd1.getText().toString();
				String newPwd2= mNewPwd2.getText().toString();
				String oldPwd = mOldPwd.getText().toString();
				// The new password and its repeat must each be 6 to 16 characters and must match,
				// and the old one 5 to 20; checks run in order and only the first failure is
				// toasted.
				if(newPwd1.length()<6 || newPwd1.length()>16)
				{
					UIHelper.ToastMessage(appContext,"请输入新密码，并且密码长度为6-15位，当前"+newPwd1.length());
				}
				else if(newPwd2.length()<6 || newPwd2.length()>16)
				{
					UIHelper.ToastMessage(appContext,"请输入重复新密码");
				}
				else if(!newPwd1.equals(newPwd2))
				{
					UIHelper.ToastMessage(appContext,"两次新密码不一致，请重新输入");
				}
				else if(oldPwd.length()<5 || oldPwd.length()>20)
				{
					UIHelper.ToastMessage(appContext,"请输入旧密码");
				}
				else{
					// The handler saves this copy after success, so edits made to the field while
					// the request runs don't change what is stored.
					newPwdStr=newPwd1;
					// The button stays disabled until the handler gets a message, blocking repeat
					// submissions; every outcome enables it again.
					mSubBtn.setEnabled(false);
					
					// A new handler is created for each submission and replaces the earlier one in
					// mHandler.
					mHandler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							mSubBtn.setEnabled(true);
							// what is 1 when msg.obj is a Result and -1 when it is an
							// AppException.
							if(msg.what == 1){
								Result res=(Result) msg.obj;				
								if("error".equals(res.getType())){							
									UIHelper.ToastMessage(appContext,"提示："+res.getInfo());
								}else if("succeed".equals(res.getType())){
									//更新本地密码配置
									appContext.setPwdProperties(appContext, newPwdStr);
									//提示信息
									UIHelper.ToastMessage(appContext,"提示："+res.getInfo());
									// Only a "succeed" result closes the screen.
									SetPassword.this.finish();
								}else{						
									UIHelper.ToastMessage(appContext,"提示："+res.getInfo());
								}
								
							}
							else if(msg.what == -1)
							{
								((AppException)msg.obj).makeToast(SetPassword.this);
							}
						}
					};
					setPassword(newPwd1,oldPwd,mHandler);
				}
			}
		});
	}
	private Handler mHandler;
	private String newPwdStr;
	private void setPassword(final String newPwd,final String oldPwd,final Handler handler){
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				try {
					AppContext ac=(AppContext) getApplication();
					Result res=ac.operData(Result.OPER_DATA_USER_MODIFY_PWD, 0, newPwd, 0, oldPwd, "");
					msg.what=1;
					msg.obj=res;
				}
				catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				// Exactly one message is sent per request, whether the call returned or threw.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
