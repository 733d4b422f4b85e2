/*
 * Keeps one Account per process behind a lazily created singleton that holds the first Context it
 * receives. getAccount reloads the account from the database whenever its job number is null,
 * "null" or empty, unless that context's string form contains "LoginActivity", in which case the
 * in-memory account is returned unread. setAccount replaces the cached object outright.
 */
package com.obdarex.taskmanager;

import android.content.Context;
import android.util.Log;

import com.obdarex.data.Account;
import com.obdarex.db.DBInstance;

public class AccountManager {

	private Context mcontext;
	private static AccountManager INSTANCE;
	private Account mAccount;

	private AccountManager(Context context) {
		this.mcontext = context;
	}

	public static AccountManager getInstance(Context context) {
		synchronized (AccountManager.class) {
			if (INSTANCE == null) {
				INSTANCE = new AccountManager(context);
			}
			return INSTANCE;
		}
	}

	public Account getAccount() {

		if (mAccount == null) {
			mAccount = new Account();
		}

		if (mcontext.toString().contains("LoginActivity")) {

			return mAccount;
		}

		if ((mAccount.getJobNum() == null)
				|| mAccount.getJobNum().equals("null")
				|| mAccount.getJobNum().equals("")) {
			Log.v("====================", "查询数据库获取用户信息");
			// A null result from the database falls back to an empty Account, so callers never
			// receive null.
			mAccount = DBInstance.getInstance(mcontext).getAccountInfo();
			if (mAccount == null) {
				mAccount = new Account();
			}
		}

		return mAccount;
	}

	public void setAccount(Account account) {
		this.mAccount = account;
	}
}
