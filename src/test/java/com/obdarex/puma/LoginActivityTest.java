/*
 * Drives the login screen through its refusals, a successful login, auto-login and the remembered
 * drop-down lists. Each test starts a screen with startLogin() and logs in with login(), which
 * returns the opened menu or null. Whatever one login saves to the local database and the account
 * manager is read back when the next login screen starts, so the order inside a test matters.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.obdarex.AppTestCase;
import com.obdarex.data.Account;
import com.obdarex.db.DBInstance;
import com.obdarex.taskmanager.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class LoginActivityTest extends AppTestCase {

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		LoginActivity login = startLogin();
		login(login, "10001", "", "粤A12345");
		// An empty password is refused before the plate is checked, and the plate before the
		// credentials. A wrong password, 000000, opens no menu.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		login(login, "10001", "123456", "");
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, login(login, "10001", "000000", "粤A12345"));
		assertEquals("工号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successOpensTheMainMenuWithThePlate() {
		LoginActivity login = startLogin();
		// The plate is typed in lower case but comes back as 粤A12345, both in the menu's extra and
		// as the first saved plate.
		MainMenuActivity menu = login(login, "10001", "123456", "粤a12345");

		assertEquals("粤A12345", menu.getIntent().getStringExtra("platenum"));
		Account account = AccountManager.getInstance(login).getAccount();
		// Job number 10001 logs in to department D001, 广州天河营业部, as kept in the account manager.
		assertEquals("D001", account.getDeptId());
		assertEquals("广州天河营业部", account.getDeptname());
		assertEquals("粤A12345", DBInstance.getInstance(login).getFivePlateNum().get(0).getPlatenum());
	}

	@Test
	public void autoLoginKeepsTheAccountAndLogsInAtTheNextStart() {
		LoginActivity login = startLogin();
		// Ticking auto-login stores the account with login status "1" and its password. The next
		// login screen fills in the password and, after settle, starts the menu by itself.
		login.findViewById(R.id.l_iv_automatic_login).performClick();
		login(login, "10001", "123456", "粤A12345");
		Account saved = DBInstance.getInstance(login).getAccountInfo();
		assertEquals("1", saved.getmLoginStatus());
		assertEquals("123456", saved.getPassword());

		LoginActivity next = startLogin();
		settle();
		assertEquals("123456", ((EditText) next.findViewById(R.id.l_et_password)).getText().toString());
		Intent menu = shadowOf(next).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("粤A12345", menu.getStringExtra("platenum"));
	}

	@Test
	public void rememberedAccountsPlatesAndThePrefixTableFillTheFields() {
		LoginActivity login = startLogin();
		// Remember-password alone fills job number and password at the next start but does not log
		// in.
		login.findViewById(R.id.l_iv_rememberpassword).performClick();
		login(login, "10002", "654321", "京B54321");

		LoginActivity next = startLogin();
		EditText jobNum = next.findViewById(R.id.l_et_username);
		EditText password = next.findViewById(R.id.l_et_password);
		EditText plate = next.findViewById(R.id.l_et_carnumber);
		assertEquals("10002", jobNum.getText().toString());
		assertEquals("654321", password.getText().toString());
		assertEquals(null, shadowOf(next).getNextStartedActivity());

		// Each drop-down is tested from an empty field. Item 0 of the accounts list refills both
		// fields, and item 0 of the plates list gives the last plate.
		jobNum.setText("");
		next.findViewById(R.id.dropdown_button).performClick();
		pick(0);
		assertEquals("10002", jobNum.getText().toString());
		assertEquals("654321", password.getText().toString());

		plate.setText("");
		next.findViewById(R.id.carnumber_button).performClick();
		pick(0);
		assertEquals("京B54321", plate.getText().toString());

		// The prefix table lists provinces from R.array.spinnername. Picking 广东（粤） replaces the
		// plate field's text with just 粤.
		next.findViewById(R.id.table_button).performClick();
		String[] table = next.getResources().getStringArray(R.array.spinnername);
		int guangdong = java.util.Arrays.asList(table).indexOf("广东（粤）");
		pick(guangdong);
		assertEquals("粤", plate.getText().toString());
	}

	@Test
	public void withoutRememberedListsInTheIntentTheDropDownsOpenEmpty() {
		// Started with a bare intent, the screen gets no remembered lists, so both drop-downs open
		// with zero items.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.dropdown_button).performClick();
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		login.findViewById(R.id.carnumber_button).performClick();
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	private void pick(int item) {
		// Clicks an item in the latest dialog and settles, so the field update is applied before
		// the test reads it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		settle();
	}
}
