/*
 * Drives the login screen under Robolectric against a stub server that is started before each test
 * and stopped after it. The submit helper builds the activity with its from and register extras,
 * types the credentials and presses the button. Each test then waits for the activity to finish or
 * for a toast, and checks the application's login state.
 */
package com.ai9475.mimi.ui;

import static com.ai9475.mimi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.R;
import com.ai9475.mimi.common.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The from and register extras are set before setup(), so the activity reads them as it is
	 * created; the button click starts the request, and callers must wait for its outcome.
	 */
	private Login submit(boolean register, String from, String username, String pwd) {
		Intent intent = new Intent(app, Login.class).putExtra("from", from).putExtra("register", register);
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void registerLogsInAndLoginFromUserCentreOpensIt() {
		// The nanoTime suffix gives each run a fresh username, so registering cannot collide with
		// an account that already exists.
		String name = "amy" + System.nanoTime();
		Login register = submit(true, "", name, "secret");
		waitFor(register::isFinishing);
		assertTrue(app.getLoginUid() > 0);
		assertEquals(name, app.getLoginInfo().getUsername());
		assertTrue(app.getLoginInfo().isRememberMe());

		// The stored login is cleared first, so isLogin afterwards can only be true because of the
		// second submit.
		app.cleanLoginInfo();
		Login login = submit(false, "user_center", name, "secret");
		waitFor(login::isFinishing);
		assertTrue(app.isLogin());
		// With from set to user_center, a successful login is expected to start
		// UserCenterActivity.
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String name = "bob" + System.nanoTime();
		app.register(name, "secret");
		Login login = submit(false, "", name, "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The same wrong login is sent straight to the server, so the toast can be compared with
		// the server's own refusal text.
		String refusal = app.loginVerify(name, "wrong", "").getValidate().getInfo();
		assertFalse(StringUtils.isEmpty(refusal));
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		// After a refusal the screen stays open and no one is logged in.
		assertFalse(login.isFinishing());
		assertFalse(app.isLogin());
	}
}
