/*
 * Runs AppContext against a StubServer that is started for each test and stopped after it, with
 * the Robolectric application as the context under test. The tests cover the login state the
 * server reports and what saveLoginInfo keeps on disk, the list cache that answers until a
 * refresh, mimis kept only on the device, and how status, parse and network failures become
 * AppException types.
 */
package com.ai9475.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ai9475.mimi.api.ApiClient;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.bean.SimpleResult;
import com.ai9475.mimi.bean.User;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** AppContext through the stub server: login storage, saved copies, local mimis, failures. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	private AppContext ac;
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
		ac = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A second AppContext on the same storage, as after a restart. */
	private AppContext restarted() {
		// The anonymous subclass attaches to ac's base context, so it reads the same stored
		// properties and files but none of ac's in-memory state; the tests check what survives a
		// restart through it.
		return new AppContext() {
			{
				attachBaseContext(ac.getBaseContext());
			}
		};
	}

	private int loginState() throws AppException {
		// The test reads the data number for this catalog as 1 when logged in and 0 when logged
		// out.
		return ac.getNormalData(SimpleResult.CATALOG_CHECK_USER_LOGIN_STATE, 0, "", 0, "").getDataNum();
	}

	@Test
	public void loginIsKeptAndAWrongPasswordRefused() throws Exception {
		// Registering already logs the user in on the server, so logout comes first; only then can
		// the refused login be shown to leave the state at 0.
		assertTrue(ac.register("amy", "secret").getValidate().OK());
		assertTrue(ac.logout().OK());
		assertEquals(0, loginState());

		User refused = ac.loginVerify("amy", "wrong", "");
		assertEquals("error", refused.getValidate().getType());
		assertEquals(0, loginState());

		User user = ac.loginVerify("amy", "secret", "");
		assertTrue(user.getValidate().OK());
		assertTrue(user.getUid() > 0);
		assertEquals(1, loginState());
		// The password and remember flag are set on the returned user before saving, because the
		// test then expects both back from storage.
		user.setPwd("secret");
		user.setRememberMe(true);
		ac.saveLoginInfo(user, "login");

		AppContext again = restarted();
		User stored = again.getLoginInfo();
		assertEquals("amy", stored.getUsername());
		assertEquals("secret", stored.getPwd());
		assertTrue(stored.isRememberMe());
		// The uid is checked only after initLoginInfo loads the stored login into the restarted
		// context.
		again.initLoginInfo();
		assertEquals(user.getUid(), again.getLoginUid());

		ac.cleanLoginInfo();
		assertFalse(ac.isLogin());
		// A fresh context finds no stored username, so cleanLoginInfo removed the saved copy and
		// not just the in-memory login.
		assertNull(restarted().getLoginInfo().getUsername());
	}

	@Test
	public void listAnswersTheSavedCopyUntilRefreshed() throws Exception {
		// Reads that are not refreshes answer from the saved copy: empty before the edit and still
		// empty after it, until a refresh fetches and stores the new mimi.
		assertTrue(newTitles(false).isEmpty());
		Mimi mimi = new Mimi();
		mimi.setTitle("saved copy");
		mimi.setContents("twenty characters or more of content");
		assertTrue(ac.editMimi(mimi).getResult().OK());

		assertTrue(newTitles(false).isEmpty());
		assertEquals(List.of("saved copy"), newTitles(true));

		// with no network the saved copy answers even a refresh
		ConnectivityManager cm = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the server stopped, the refresh falls back to the saved copy
		// instead of failing.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.stop();
		assertEquals(List.of("saved copy"), newTitles(true));
	}

	private List<String> newTitles(boolean isRefresh) throws AppException {
		return ac.getMimiList(MimiList.CATALOG_NEW, 1, isRefresh).getMimilist().stream().map(Mimi::getTitle)
				.collect(Collectors.toList());
	}

	@Test
	public void localMimisSurviveANewAppContext() {
		Mimi mimi = new Mimi();
		mimi.setId(7);
		mimi.setTitle("kept here");
		ac.addLocalMimi(ac, mimi);

		AppContext again = restarted();
		List<Mimi> kept = again.getLocalMimi(again).getMimilist();
		assertEquals(1, kept.size());
		assertEquals("kept here", kept.get(0).getTitle());

		// Deleting through the restarted context is seen by ac, so both read the same device
		// storage.
		again.delLocalMimi(again, mimi);
		assertTrue(ac.getLocalMimi(ac).getMimilist().isEmpty());
	}

	@Test
	public void failuresBecomeAppExceptions() {
		AppException status = assertThrows(AppException.class,
				() -> ApiClient.get(ac, "http://app.sample-site.example/api/noSuchPage", Result::parse));
		assertEquals(AppException.TYPE_HTTP_CODE, status.getType());
		assertEquals(404, status.getCode());

		AppException xml = assertThrows(AppException.class,
				() -> ApiClient.get(ac, "http://api.sample-site.example/data/slide/1.png", Result::parse));
		assertEquals(AppException.TYPE_XML, xml.getType());

		// The server is stopped while a network is still reported, so a refresh of the hot list
		// ends in TYPE_NETWORK.
		server.stop();
		AppException down = assertThrows(AppException.class,
				() -> ac.getMimiList(MimiList.CATALOG_HOT, 1, true));
		assertEquals(AppException.TYPE_NETWORK, down.getType());
	}
}
