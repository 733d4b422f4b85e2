/*
 * Lets the signed-in user change their password. The button handler checks the three fields
 * locally and then starts ChangePsw, which sends the old and new passwords through Downloader off
 * the UI thread. On success, ChangePsw also writes the new password into the stored account. The
 * checks run in a fixed order: the emptiness check guards equalStr, and the match check comes
 * before the simplicity checks. The background result is 1 or 0, and each value maps to one toast.
 */
package com.obdarex.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarex.data.Account;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.ToastManager;

public class PassWordChangeActivity extends Activity {
	private EditText newpsd, oldpsd;
	private EditText surepsd;
	private Button btChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o_passwordchange);
		initTop();
		init();
	}

	/**
	 * Sets up the shared header: the back button only finishes this activity, and the title is set
	 * in code rather than in the layout.
	 */
	private void initTop() {
		Button rtBack = (Button) findViewById(R.id.rt_iv_back);
		rtBack.setVisibility(View.VISIBLE);
		rtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassWordChangeActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("密码修改");
	}

	/**
	 * Must run after setContentView, because findViewById looks these views up in the layout
	 * inflated there.
	 */
	private void init() {
		newpsd = (EditText) findViewById(R.id.newpsd);
		oldpsd = (EditText) findViewById(R.id.oldpsd);
		surepsd = (EditText) findViewById(R.id.surepsd);
		btChange = (Button) findViewById(R.id.ch_post);
		btChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check must come before the simplicity checks, because equalStr reads
				// charAt(0) and would throw on an empty string. A new password made only of spaces
				// counts as empty; in the other fields such text passes here.
				if (oldpsd.getText().toString().isEmpty() || newpsd.getText().toString().trim().isEmpty() || surepsd.getText().toString().isEmpty()) {
					ToastManager.makeToast(PassWordChangeActivity.this, "请输入密码");
					return;
				}
				// Both sides are trimmed, so "abc " and "abc" count as equal; on a mismatch only
				// the confirmation field is cleared, and old and new stay as typed.
				if (newpsd.getText().toString().trim().equals(surepsd.getText().toString().trim())) {
					// This rejects a single repeated character ("aaaa"), an ascending digit run
					// ("123456") and a descending digit run ("654321"). These checks run on the
					// trimmed text, as it is submitted.
					if (equalStr(newpsd.getText().toString().trim()) || isOrderNumeric(newpsd.getText().toString().trim()) || isOrderNumeric_(newpsd.getText().toString().trim())) {
						ToastManager.makeToast(PassWordChangeActivity.this, "密码过于简单,请重设");
					} else {
						new ChangePsw().execute();
					}
				} else {
					surepsd.setText("");
					ToastManager.makeToast(PassWordChangeActivity.this, "两次密码不一致,请重新输入");
				}

			}
		});
	}

	/**
	 * 全等字符串
	 */
	public static boolean equalStr(String numOrStr) {
		// Compares every character with the first one. A one-character string is always true, and
		// an empty one would throw at charAt(0). Example: "aaba" returns false at index 2.
		boolean flag = true;// 是否全等
		char first = numOrStr.charAt(0);
		for (int i = 0; i < numOrStr.length(); i++) {
			if (first != numOrStr.charAt(i)) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * 顺序数字
	 */
	public static boolean isOrderNumeric(String numOrStr) {
		// True only for all-digit text where each digit is one more than the one before. "3456"
		// passes, "3457" fails at 7-5=2, and "890" fails because 0-9 is -9. A single digit, or an
		// empty string that skips both loops, returns true.
		boolean isOrder = true;// 是否顺序
		boolean isNum = true;// 是否为数字
		for (int i = 0; i < numOrStr.length(); i++) {
			if (!Character.isDigit(numOrStr.charAt(i))) {
				isNum = false;
				break;
			}
		}
		if (isNum) {
			for (int i = 0; i < numOrStr.length(); i++) {
				if (i > 0) {
					int cur = Integer.parseInt(numOrStr.charAt(i) + "");
					int pre = Integer.parseInt(numOrStr.charAt(i - 1) + "");
					if ((cur - pre) != 1) {
						isOrder = false;
						break;
					}
				}
			}
			return isOrder;
		}
		return false;
	}

	/**
	 * 逆序数字
	 */
	public static boolean isOrderNumeric_(String numOrStr) {
		// Mirror of isOrderNumeric that requires every step to be -1. "6543" passes, and "6542"
		// fails at 2-4=-2.
		boolean isOrder = true;// 是否逆序
		boolean isNum = true;// 是否为数字
		for (int i = 0; i < numOrStr.length(); i++) {
			if (!Character.isDigit(numOrStr.charAt(i))) {
				isNum = false;
				break;
			}
		}
		if (isNum) {
			for (int i = 0; i < numOrStr.length(); i++) {
				if (i > 0) {
					int cur = Integer.parseInt(numOrStr.charAt(i) + "");
					int pre = Integer.parseInt(numOrStr.charAt(i - 1) + "");
					if ((cur - pre) != -1) {
						isOrder = false;
						break;
					}
				}
			}
			return isOrder;
		}
		return false;
	}

	/**
	 * Runs one change request. It reads the activity's EditText fields directly from
	 * doInBackground, and its own dialog is created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	private class ChangePsw extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new ProgressDialog(PassWordChangeActivity.this);
				dialog.setMessage("正在修改密码，请稍候");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			int result = 0;
			try {
				Downloader downloader = new Downloader(PassWordChangeActivity.this);
				Account account = AccountManager.getInstance(PassWordChangeActivity.this).getAccount();
				// changeFlag is true only when passWordChange reports success; the passwords are
				// trimmed exactly as they were in the validation.
				boolean changeFlag = downloader.passWordChange(account.getJobNum(), account.getPsnName(), oldpsd.getText().toString().trim(), newpsd.getText().toString().trim(), account.getDeptId(), 2);
				// 记住密码或自动登录时保存的账号也换成新密码，下次才能用它登录
				if (changeFlag && account.getmLoginStatus() != null) {
					account.setPassword(newpsd.getText().toString().trim());
					DBInstance.getInstance(PassWordChangeActivity.this).createAccountInfo(account);
				}
				result = changeFlag ? 1 : 0;
			} catch (Exception e) {
				// 异常时按修改失败处理
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// doInBackground only yields 0 or 1, so one of the two toasts always appears, and any
			// failure, including an exception, shows the wrong-old-password message.
			if (result == 1) {
				ToastManager.makeToast(PassWordChangeActivity.this, "密码修改成功，请记住新密码");
			} else if (result == 0) {
				ToastManager.makeToast(PassWordChangeActivity.this, "原密码不正确,修改密码失败");
			}
			super.onPostExecute(result);
		}

		private ProgressDialog dialog;
	}
}
