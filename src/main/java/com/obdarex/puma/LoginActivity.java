/*
 * Shows a login form for job number, password and plate number, prefilled from the saved accounts
 * and plates passed in the starting intent. The first saved account sets the form and the login
 * mode: mode 1 logs in at once, mode 2 only restores the password, and mode 0 leaves it blank.
 * LoginTask checks the fields and asks the server through Downloader. When remembering is on, it
 * stores the account in the database. On success it hands the account to AccountManager, records
 * the plate and opens MainMenuActivity. Dialogs built from the same lists let the user pick a
 * saved job number or plate, and a prefix table fills the plate's first characters.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.data.Account;
import com.obdarex.data.PlateNum;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;
import com.obdarex.util.isNetWorkConnect;

import java.util.ArrayList;
import java.util.Date;

public class LoginActivity extends Activity {

	private ListView listView;
	private EditText mUserName;
	private EditText mPassword;
	private EditText mPlateNum;
	private Button ivLogin;
	private ImageView mSavePassword;
	private ImageView mAutoLogin;
	private ImageView dropdown_button; // 工号下拉选择按钮
	private ImageView platenum_button; // 车牌下拉选择按钮
	/**
	 * Login mode shared by the two check icons, onCreate and LoginTask: 0 remembers nothing, 2
	 * remembers the password, and 1 remembers it and logs in automatically. Tapping remember gives
	 * 2 from mode 0 and gives 0 from mode 1 or 2. Tapping auto login gives 2 from mode 1 and gives
	 * 1 otherwise.
	 */
	private int mLoginStatus;
	private PopupWindow popView;
	private PopupWindow popNum;
	private MyAdapter dropDownAdapter;
	private PlateNumAdapter plateNumAdapter;

	/**
	 * Saved accounts from the intent extra "alist". Index 0 drives the prefill in onCreate, and
	 * the job-number dialog and MyAdapter index into it by position.
	 */
	private ArrayList<Account> alist;
	private ArrayList<PlateNum> plateNumList;
	private ListView plateListView;
	private ArrayList<String> provinceList;
	private ImageView table_button;
	/**
	 * Written by LoginTask in the background with the server's answer and read again in
	 * onPostExecute. This lets the error toast show the server's reason and lets a success hand
	 * the account to AccountManager.
	 */
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();

		alist = (ArrayList<Account>) this.getIntent().getSerializableExtra(
				"alist");
		plateNumList = (ArrayList<PlateNum>) this.getIntent()
				.getSerializableExtra("plateNumList");
		// Without the lists in the intent the drop-downs offer nothing.
		if (alist == null)
			alist = new ArrayList<Account>();
		if (plateNumList == null)
			plateNumList = new ArrayList<PlateNum>();

		// Only the first saved account is used to prefill the form and pick the starting mode.
		if (alist != null && alist.size() > 0) {
			mUserName.setText(alist.get(0).getJobNum());
			mPlateNum.setText(alist.get(0).getPlateNum());
			// The stored mode string, for example "2", becomes the int used by the switch and by
			// later taps on the check icons.
			mLoginStatus = Integer.parseInt(alist.get(0).getmLoginStatus());

			switch (mLoginStatus) {

			case 0:
				break;

			case 1:
				if (!StringUtil.isNullOrEmpty(alist.get(0).getPlateNum())) {
					// Setting the job number again fires the watcher that empties the password,
					// which is why the password is written after it.
					mUserName.setText(alist.get(0).getJobNum());
					mPlateNum.setText(alist.get(0).getPlateNum());
					mPassword.setText(alist.get(0).getPassword());

					// Automatic login runs only when the saved account also has a plate, since
					// LoginTask would otherwise stop at PLATE_ERROR. It starts without the network
					// check that the login button does.
					new LoginTask().execute();
				}
				break;

			case 2:
				// Remember-password mode restores the password after the job number has been set,
				// so the text watcher does not clear it, and it shows the remember icon as
				// checked.
				mPassword.setText(alist.get(0).getPassword());
				mSavePassword
						.setImageResource(R.drawable.cb_rememberpassword_choose);
				break;

			}

		}
		provinceList = new ArrayList<String>();

		btTable();
	}

	// 车牌首字对照表
	private void btTable() {
		table_button = (ImageView) findViewById(R.id.table_button);
		table_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Lists the entries of R.array.spinnername. Picking one writes the text found
				// between its full-width parentheses into the plate field, so an entry shaped like
				// "A（B）" gives "B". Each entry must contain both parentheses for the substring to
				// work.
				new AlertDialog.Builder(LoginActivity.this)
				.setTitle("车牌首字对照表")
				.setItems(
						R.array.spinnername,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String table[] = getResources()
										.getStringArray(
												R.array.spinnername);
								String data = table[which];
								int open = data.indexOf("（");
								int close = data.indexOf("）");
								String prefix = data.substring(
										open + 1, close);
								mPlateNum.setText(prefix);
								// Focus is forced onto the plate field, and the cursor is then
								// moved to the end of the inserted prefix so the rest of the plate
								// is typed after it.
								mPlateNum.setFocusable(true);
								mPlateNum
										.setFocusableInTouchMode(true);
								mPlateNum.requestFocus();
								CharSequence text = mPlateNum
										.getText();
								if (text instanceof Spannable) {
									Spannable spanText = (Spannable) text;
									Selection
											.setSelection(
													spanText,
													text.length());
								}

							}
						})
						.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}

	private void initView() {
		ivLogin = (Button) findViewById(R.id.l_iv_login);
		mUserName = (EditText) findViewById(R.id.l_et_username);
		mPassword = (EditText) findViewById(R.id.l_et_password);
		mPlateNum = (EditText) findViewById(R.id.l_et_carnumber);
		mSavePassword = (ImageView) findViewById(R.id.l_iv_rememberpassword);
		mAutoLogin = (ImageView) findViewById(R.id.l_iv_automatic_login);
		dropdown_button = (ImageView) findViewById(R.id.dropdown_button);
		platenum_button = (ImageView) findViewById(R.id.carnumber_button);

		// Limits the job-number keyboard to digits.
		mUserName.setInputType(InputType.TYPE_CLASS_NUMBER);

		mUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any change to the job number, including setText calls made by this class,
				// empties the password. Code that fills both fields must therefore set the
				// password last.
				mPassword.setText("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ivLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Login is attempted only with a connection; otherwise a short toast is shown and
				// no task starts.
				if (isNetWorkConnect.isNetworkConnected(LoginActivity.this)) {
					new LoginTask().execute();
				} else {
					Toast.makeText(LoginActivity.this, "无网络信号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 勾选记住密码
		mSavePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mLoginStatus == 0) {
					mSavePassword
							.setImageResource(R.drawable.cb_rememberpassword_choose);
					mLoginStatus = 2;
				} else {
					mSavePassword
							.setImageResource(R.drawable.cb_rememberpassword);
					// Leaving remember mode also clears the auto-login icon, since mode 0 covers
					// neither option.
					mAutoLogin.setImageResource(R.drawable.automatic_login);
					mLoginStatus = 0;
				}

			}

		});

		// 设置自动登录
		mAutoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turning auto login off keeps the password remembered (mode 2), while turning it
				// on checks both icons (mode 1).
				if (mLoginStatus == 1) {
					mAutoLogin.setImageResource(R.drawable.automatic_login);
					mLoginStatus = 2;
				} else {
					mSavePassword
							.setImageResource(R.drawable.cb_rememberpassword_choose);
					mAutoLogin
							.setImageResource(R.drawable.automatic_login_choose);
					mLoginStatus = 1;
				}

			}

		});

		dropdown_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the choice list from the saved accounts in order, so the dialog's which
				// index maps straight back to alist.
				final String[] strList = new String[alist.size()];

				for (int i = 0; i < alist.size(); i++) {
					strList[i] = alist.get(i).getJobNum();
				}

				new AlertDialog.Builder(LoginActivity.this).setTitle("选择工号")
						.setItems(strList, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The password is written after the job number so the job-number
								// watcher does not wipe it.
								mUserName.setText(alist.get(which).getJobNum().toString());
								mPassword.setText(alist.get(which).getPassword().toString());
								mPlateNum.setText(alist.get(which).getPlateNum().toString());
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			}

		});

		platenum_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the choice list from the saved plates in order, so which indexes strArray
				// directly.
				final String[] strArray = new String[plateNumList.size()];

				for (int i = 0; i < plateNumList.size(); i++) {
					strArray[i] = plateNumList.get(i).getPlatenum();
				}

				new AlertDialog.Builder(LoginActivity.this).setTitle("选择车牌")
						.setItems(strArray, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								mPlateNum.setFocusable(true);
								mPlateNum.setFocusableInTouchMode(true);
								mPlateNum.requestFocus();
								mPlateNum.setText(strArray[which]);

							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			}
		});

	}

	/**
	 * Runs one login: onPreExecute shows a progress dialog, doInBackground returns one of the
	 * short codes below, and onPostExecute reacts to it. The checks run in order: an empty job
	 * number or password gives USERNAME_ERROR, then an empty plate gives PLATE_ERROR, and then the
	 * server answer gives OK or LOGIN_ERROR.
	 */
	class LoginTask extends AsyncTask<Integer, Integer, Short> {

		private static final short OK = 1;
		private static final short PLATE_ERROR = -1;
		private static final short USERNAME_ERROR = -2;
		private static final short LOGIN_ERROR = -3;
		private static final short PASSWORD_ERROR = -4;
		
		private String username;
		private String password;
		private String plateNum;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be touched away, so it stays until onPostExecute dismisses it.
			if (dialog == null) {
				dialog = new ProgressDialog(LoginActivity.this);
				dialog.setMessage("登录中，请稍候...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Short doInBackground(Integer... params) {

			short status = 1;
			username = mUserName.getText().toString().trim();
			password = mPassword.getText().toString().trim();
			// The plate is trimmed and upper-cased, so " ab123 " is stored and passed on as
			// "AB123".
			plateNum = mPlateNum.getText().toString().trim().toUpperCase();
			if (StringUtil.isNullOrEmpty(username)
					|| StringUtil.isNullOrEmpty(password)) {
				status = USERNAME_ERROR;
			} else if (StringUtil.isNullOrEmpty(plateNum)) {
				status = PLATE_ERROR;
			} else {
				Downloader downloader = new Downloader(LoginActivity.this);
				// Success is judged only on the returned account being non-null with a REASON
				// equal to the literal "成功". Any other answer is LOGIN_ERROR.
				account = downloader.login(username, password);

				// 记住密码或自动登录时要在数据库中保存账号信息。
				if (mLoginStatus == 1 || mLoginStatus == 2) {
					if (null != account
							&& "成功".equals(account.getREASON())) {

						// Before saving, the account gets the entered plate, the current time, and
						// the entered job number, password and mode, so the stored row can prefill
						// this screen next time.
						account.setPlateNum(plateNum);
						account.setLoginDate(new Date());

						account.setJobNum(username);
						account.setPassword(password);

						account.setmLoginStatus("" + mLoginStatus);
						DBInstance.getInstance(LoginActivity.this)
								.createAccountInfo(account);

						status = OK;
					} else {
						status = LOGIN_ERROR;
					}
				} else {

					if ((account != null)
							&& "成功".equals(account.getREASON())) {
						status = OK;
					} else {
						status = LOGIN_ERROR;
					}

				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Short result) {
			// The progress dialog is closed first, so every outcome, errors included, ends its
			// display.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (result) {
			case PLATE_ERROR:
				ToastManager.makeToast(LoginActivity.this, "车牌号不能为空");
				break;
			case USERNAME_ERROR:
				ToastManager.makeToast(LoginActivity.this, "用户名或密码不能为空");
				break;
			case LOGIN_ERROR:
				// A failed server answer shows its own reason text when one exists and falls back
				// to a generic failure message otherwise.
				if (account != null && account.getREASON() != null) {
					ToastManager.makeToast(LoginActivity.this, account.getREASON());
				} else {
					ToastManager.makeToast(LoginActivity.this, "登录失败");
				}
				break;
			case OK:
				// 登录成功将manager的account置为当前登录的account
				account.setPlateNum(plateNum);
				AccountManager am = AccountManager
						.getInstance(LoginActivity.this);
				am.setAccount(account);

				// Each successful login records the plate with the login time in the plate table
				// before the main menu opens.
				PlateNum dbplateNum = new PlateNum();
				dbplateNum.setLoginDate(new Date());
				dbplateNum.setPlatenum(plateNum);
				DBInstance.getInstance(LoginActivity.this).createPlateNum(
						dbplateNum);
				login(plateNum);
				break;
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login(String num) {
		// Opens the main menu with the plate upper-cased under the extra "platenum", then finishes
		// this screen so Back does not return to the login form.
		Intent intent = new Intent(this, MainMenuActivity.class);
		intent.putExtra("platenum", num.toUpperCase());
		startActivity(intent);
		finish();
	}

	/**
	 * Adapter for a pop-up list of saved accounts. Each row shows a job number with a delete
	 * button and uses the shared ViewHolder to keep the row's views.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alist.size();
		}

		@Override
		public Object getItem(int position) {
			return alist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is offered; a recycled row keeps its
			// holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.dropdown_item, null);
				holder.btn = (ImageButton) convertView
						.findViewById(R.id.delete);
				holder.tv = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.tv.setText(alist.get(position).getJobNum().toString());
				// Touching a row's text closes the pop-up and loads that account's job number,
				// password, plate and mode into the form. The password follows the job number so
				// the watcher does not clear it.
				holder.tv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popView.dismiss();
						mUserName.setText(alist.get(position).getJobNum());
						mPassword.setText(alist.get(position).getPassword());
						mPlateNum.setText(alist.get(position).getPlateNum());
						mLoginStatus = Integer.parseInt(alist.get(position).getmLoginStatus());
						dropDownAdapter.notifyDataSetChanged();
						return true;
					}
				});
				// Deleting removes the account from both the database and alist. If accounts
				// remain, the pop-up is shown again under the job-number field; if the last one is
				// gone, the pop-up closes and all three fields are emptied.
				holder.btn.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (alist.size() > 0) {
									DBInstance.getInstance(LoginActivity.this).deleteAccountinfo(alist.get(position));
									alist.remove(position);
									dropDownAdapter.notifyDataSetChanged();
								}
								if (alist.size() > 0) {
									popView.showAsDropDown(mUserName);
								} else {
									popView.dismiss();
									mUserName.setText("");
									mPassword.setText("");
									mPlateNum.setText("");
								}

							}
				});
			}
			return convertView;
		}
	}

	/**
	 * Adapter for a pop-up list of plates. It uses the same row layout as MyAdapter but hides the
	 * delete button, and touching a row's text closes the pop-up and copies that plate into the
	 * form.
	 */
	class PlateNumAdapter extends BaseAdapter {

		// 删除按钮隐藏，只给文本设置id
		class ViewHolder {
			private ImageButton btn;
			private TextView tv;

			void setId(int position) {
				tv.setId(position);
			}
		}

		@Override
		public int getCount() {
			return plateNumList.size();
		}

		@Override
		public Object getItem(int position) {
			return plateNumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.dropdown_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textview);
				holder.btn = (ImageButton) convertView
						.findViewById(R.id.delete);
				holder.btn.setVisibility(View.GONE);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.tv.setText(plateNumList.get(position).getPlatenum().toString());
				holder.tv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popNum.dismiss();
						mPlateNum.setText(plateNumList.get(position).getPlatenum());
						plateNumAdapter.notifyDataSetChanged();
						return true;
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Holds the views of one account row; setId gives both the text and the delete button the row
	 * position as their view id.
	 */
	class ViewHolder {
		private ImageButton btn;
		private TextView tv;

		void setId(int position) {
			tv.setId(position);
			btn.setId(position);
		}
	}

}
