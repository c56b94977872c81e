package com.velneria.valnedor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valnedor.sg.eightdayseat.AppRun;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.dao.DAOFactory;

/** The session is stored by login, read back by init as the splash does at start, and cleared by logout. */
@RunWith(RobolectricTestRunner.class)
public class MySessionTest {

	/** The database is closed below: the app's start-up list load must be done with it first. */
	@Before
	public void startDone() throws Exception {
		AppRun.startListsLoaded();
	}

	private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();

	private void login(String email, int memberId, String sessionid) {
		MySession session = MySession.getInstance();
		session.emailaddress = email;
		session.password = "secret";
		session.member_id = memberId;
		session.sessionid = sessionid;
		session.login(app);
	}

	/** init in a later run: the database is closed and reopened, and a fresh session reads it. */
	private MySession restored() {
		DAOFactory.getInstance().close();
		MySession session = new MySession();
		session.init(app);
		return session;
	}

	private int statusBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("EVENT_USERSTATUSCHANGED".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void loginIsStoredAndRestoredAtTheNextStart() {
		assertFalse(restored().isUserLogon());

		login("alice@example.com", 1, "seed-session-1");
		assertTrue(MySession.getInstance().isUserLogon());
		assertEquals(1, statusBroadcasts());

		// a second login replaces the stored session rather than adding to it
		login("bob@example.com", 2, "seed-session-2");
		MySession next = restored();
		assertTrue(next.isUserLogon());
		assertEquals("bob@example.com", next.emailaddress);
		// the session id is stored, the password is not
		assertEquals("", next.password);
		assertEquals(2, next.member_id);
		assertEquals("seed-session-2", next.sessionid);
	}

	@Test
	public void logoutClearsTheSessionButKeepsTheEmail() {
		login("alice@example.com", 1, "seed-session-1");
		MySession.getInstance().logout(app);

		MySession now = MySession.getInstance();
		assertFalse(now.isUserLogon());
		assertEquals(null, now.sessionid);
		assertEquals(-1, now.member_id);
		assertEquals(2, statusBroadcasts());

		MySession next = restored();
		assertFalse(next.isUserLogon());
		assertEquals("alice@example.com", next.emailaddress);
		assertEquals("", next.sessionid);
		assertEquals(-1, next.member_id);
	}
}
