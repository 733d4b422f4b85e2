/*
 * Tests the password change screen reached through the 其他 sub-menu, as driver 10001 whose starting
 * password is 123456. It checks the refusals for a wrong old password, a too-simple new one, a
 * mistyped repeat and an empty old one. It then checks that the new password replaces the old one
 * both for a typed login and for a remembered automatic login.
 */
package com.obdarex.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdarex.puma.LoginActivity;
import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 密码修改: the old password checked, a simple or mistyped new one refused, the new one kept. */
public class PassWordChangeActivityTest extends OtherTestCase {

	@Test
	public void theNewPasswordReplacesTheOldOneForTheNextLogin() {
		PassWordChangeActivity change = other(R.id.o_password_change, PassWordChangeActivity.class);
		change(change, "000000", "k7p2q9", "k7p2q9");
		assertEquals("原密码不正确,修改密码失败", ShadowToast.getTextOfLatestToast());
		change(change, "123456", "345678", "345678");
		assertEquals("密码过于简单,请重设", ShadowToast.getTextOfLatestToast());
		change(change, "123456", "k7p2q9", "k7p2q8");
		assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		// After a mismatch the screen clears the repeat field, while the other fields keep their
		// text.
		assertEquals("", text(change, R.id.surepsd));
		change(change, "123456", "k7p2q9", "k7p2q9");
		assertEquals("密码修改成功，请记住新密码", ShadowToast.getTextOfLatestToast());

		// login returns null when no main menu opens, so the old password now fails and the new
		// one succeeds.
		assertNull(login(startLogin(), "10001", "123456", "粤A12345"));
		assertNotNull(login(startLogin(), "10001", "k7p2q9", "粤A12345"));
	}

	@Test
	public void anAutoLoginAccountLogsInWithTheNewPasswordAtTheNextStart() {
		LoginActivity login = startLogin();
		// Ticks automatic login before logging in, so the account is remembered for the next
		// start.
		login.findViewById(R.id.l_iv_automatic_login).performClick();
		MainMenuActivity menu = login(login, "10001", "123456", "粤A12345");
		change(other(menu, R.id.o_password_change, PassWordChangeActivity.class), "123456", "k7p2q9", "k7p2q9");

		// At the next start the login screen goes to the main menu by itself. The test passes only
		// if what was remembered still logs in after the change.
		LoginActivity again = startLogin();
		settle();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void runsAndRepeatsAreTooSimple() {
		PassWordChangeActivity change = other(R.id.o_password_change, PassWordChangeActivity.class);
		// A repeated character, and ascending or descending digit runs including a seven-digit
		// run, are all refused.
		for (String simple : new String[] { "aaaaaa", "0123456", "987654" }) {
			change(change, "123456", simple, simple);
			assertEquals(simple, "密码过于简单,请重设", ShadowToast.getTextOfLatestToast());
		}
		// 890123 is accepted even though its digits wrap from 9 to 0, so the screen does not treat
		// a wrapped run as simple.
		change(change, "123456", "890123", "890123");
		assertEquals("密码修改成功，请记住新密码", ShadowToast.getTextOfLatestToast());
		change(change, "", "a", "a");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	private void change(PassWordChangeActivity screen, String old, String password, String again) {
		type(screen, R.id.oldpsd, old);
		type(screen, R.id.newpsd, password);
		type(screen, R.id.surepsd, again);
		click(screen, R.id.ch_post);
	}
}
