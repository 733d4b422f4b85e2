/*
 * Drives the main menu's log-out and exit buttons after a login and checks where each one leads.
 * Log-out must start the login screen with the account list and finish the menu. It must stop the
 * background services the menu started, and the login screen built from that intent must not log
 * in again by itself. Exit must finish the menu and stop the same services. assertServicesStopped
 * compares, by class name, the services the menu started with those it stopped.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdarex.AppTestCase;
import com.obdarex.data.Account;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainMenuActivityTest extends AppTestCase {

	@Test
	public void logOutReturnsToTheLoginScreenWithoutAutoLogin() {
		LoginActivity first = startLogin();
		// The auto-login switch is clicked before logging in, so the final empty-start check shows
		// that log-out switched it off.
		first.findViewById(R.id.l_iv_automatic_login).performClick();
		MainMenuActivity menu = login(first, "10001", "123456", "粤A12345");
		menu.findViewById(R.id.m_iv_log_out).performClick();

		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<Account> accounts = (ArrayList<Account>) intent.getSerializableExtra("alist");
		assertEquals("10001", accounts.get(0).getJobNum());
		assertEquals("2", accounts.get(0).getmLoginStatus());
		assertTrue(menu.isFinishing());
		assertServicesStopped(menu);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		settle();
		// null here means the rebuilt login screen stayed put instead of moving on to the menu.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void exitClosesTheAppAndItsServices() {
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_exit).performClick();
		assertTrue(menu.isFinishing());
		assertServicesStopped(menu);
	}

	/** The four background services that the menu started at login are stopped. */
	private static void assertServicesStopped(MainMenuActivity menu) {
		Set<String> started = new HashSet<String>();
		Set<String> stopped = new HashSet<String>();
		// Each shadow queue is drained until it returns null, and the sets drop repeats, so a
		// service started twice counts once. The equality check then needs each started class
		// stopped and nothing else stopped.
		for (Intent i; (i = shadowOf(menu).getNextStartedService()) != null;)
			started.add(i.getComponent().getClassName());
		for (Intent i; (i = shadowOf(menu).getNextStoppedService()) != null;)
			stopped.add(i.getComponent().getClassName());
		assertEquals(4, started.size());
		assertEquals(started, stopped);
	}
}
