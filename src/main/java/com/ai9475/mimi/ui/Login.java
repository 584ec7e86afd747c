/*
 * Login screen that can also register, with the register extra switching the title and button
 * text. A tap reads the username, password, remember-me box and push token, disables the button,
 * and runs the server calls on a background thread, registering first when in register mode and
 * logging in only if registration succeeded. The result, a User or an AppException, goes to a
 * Handler on the main thread. The handler re-enables the button, shows the server's message, and
 * on success saves the login info, opens the user center when from is "user_center", and closes
 * the screen.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.User;
import com.ai9475.mimi.common.UIHelper;
import com.tencent.android.tpush.XGPushConfig;

/**
 * 登录页面；以注册方式打开时先注册再登录
 */
public class Login extends BaseActivity {

	private AppContext appContext;
	private EditText mUsername;
	private EditText mPwd;
	private CheckBox mRememberMe;
	private Button mLoginBtn;
	private String from;		//从哪里打开，"user_center"登录后打开用户中心
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		appContext = (AppContext) getApplication();
		from = getIntent().getStringExtra("from");
		isRegister = getIntent().getBooleanExtra("register", false);

		LinearLayout mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
		mBack.setOnClickListener(UIHelper.finish(this));
		TextView mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
		mTopbarTitle.setText(isRegister ? R.string.login_register : R.string.login_login);

		mUsername = (EditText) findViewById(R.id.login_username);
		mPwd = (EditText) findViewById(R.id.login_password);
		mRememberMe = (CheckBox) findViewById(R.id.login_remember_me);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setText(isRegister ? R.string.login_register : R.string.login_login);
		mLoginBtn.setOnClickListener(loginClickListener);
	}

	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final String username = mUsername.getText().toString();
			final String pwd = mPwd.getText().toString();
			final boolean rememberMe = mRememberMe.isChecked();
			final String token = XGPushConfig.getToken(Login.this);
			// Stays disabled until the handler runs, so repeated taps cannot start parallel login
			// threads.
			mLoginBtn.setEnabled(false);

			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					mLoginBtn.setEnabled(true);
					// Network or parsing errors arrive as an AppException and stop here after a
					// toast, leaving the screen open for another try.
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(Login.this);
						return;
					}
					// 服务器的提示：成功，或用户名、密码哪里不对
					User user = (User) msg.obj;
					// The server's message is shown on both success and failure, because a
					// rejected login still returns a User.
					UIHelper.ToastMessage(Login.this, user.getValidate().getInfo());
					if (msg.what == 1) {
						// The password and remember-me choice were captured from the form before
						// the thread started and are set on the user before saving.
						user.setPwd(pwd);
						user.setRememberMe(rememberMe);
						appContext.saveLoginInfo(user, from);
						if ("user_center".equals(from))
							UIHelper.showUserCenter(Login.this);
						finish();
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Starts as null, so in plain login mode the check below always goes on to
						// loginVerify.
						User user = null;
						if (isRegister)
							user = appContext.register(username, pwd);
						// 注册成功（或只是登录）时登录，得到用户信息
						if (user == null || user.getValidate().OK())
							user = appContext.loginVerify(username, pwd, token);
						// what is 1 only when the final validation is OK; a failed registration
						// keeps that User, so its message is the one shown.
						msg.what = user.getValidate().OK() ? 1 : -1;
						msg.obj = user;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
}
