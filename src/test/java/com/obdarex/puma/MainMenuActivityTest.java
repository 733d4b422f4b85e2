package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obdarex.AppTestCase;
import com.obdarex.data.Account;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class MainMenuActivityTest extends AppTestCase {

	/** Logs in with auto-login on and returns the main menu that opens. */
	private MainMenuActivity loginToMenu() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		settle();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.l_iv_automatic_login).performClick();
		((EditText) login.findViewById(R.id.l_et_username)).setText("10001");
		((EditText) login.findViewById(R.id.l_et_password)).setText("123456");
		((EditText) login.findViewById(R.id.l_et_carnumber)).setText("粤A12345");
		login.findViewById(R.id.l_iv_login).performClick();
		settle();
		return Robolectric.buildActivity(MainMenuActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void logOutReturnsToTheLoginScreenWithoutAutoLogin() {
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_log_out).performClick();

		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<Account> accounts = (ArrayList<Account>) intent.getSerializableExtra("alist");
		assertEquals("10001", accounts.get(0).getJobNum());
		assertEquals("2", accounts.get(0).getmLoginStatus());
		assertTrue(menu.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		settle();
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void exitClosesTheApp() {
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_exit).performClick();
		assertTrue(menu.isFinishing());
	}
}
