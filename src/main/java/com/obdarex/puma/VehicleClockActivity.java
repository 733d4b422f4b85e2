/*
 * Runs the vehicle punch-in screen, where a driver toggles one of five numbered report states or
 * types a one-character code and sends it to the server. onCreate sets up the title bar, input
 * watcher and query button, then starts InitShow, which fetches the current punch from the server,
 * stores its state in the CarpunchManager singleton and only then binds the punch and report
 * buttons. Each click writes a car state and punch state into the shared carpunch and starts
 * VehidleClodk, which copies it, checks isCouldPunch, records the state in the manager and uploads
 * it through Downloader. Button images are chosen from the manager's state for codes "1" to "5".
 */
package com.obdarex.puma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.data.Carpunch;
import com.obdarex.net.Downloader;
import com.obdarex.taskmanager.CarpunchManager;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;
import com.obdarex.vehicleclock.VClockQueryActivity;

public class VehicleClockActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared singleton whose getState(code) result of "1" marks that code as active; the icons and
	 * the punch-state toggle both read it.
	 */
	CarpunchManager carpunchManager;
	private ImageView im_vehicleclock;// 打卡按钮
	private ImageView v_query;//查询按钮

	private ImageView v_fault;// 故障申报
	private ImageView v_accident;// 事故申报
	private ImageView v_traffic_jam;// 交通拥堵
	private ImageView v_ban_on_time;// 禁摩申报
	private ImageView v_vehicle_refueling;// 车辆加油

	private EditText et_vehicleclock;// 打卡代号
	/**
	 * Request object written by every click handler before a task starts; InitShow replaces it
	 * with the server's copy when the query returns one.
	 */
	private Carpunch carpunch;// 打卡内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicleclock);
		initTop();

		carpunch = new Carpunch();
		et_vehicleclock = (EditText) findViewById(R.id.et_vehicleclock);
		et_vehicleclock.addTextChangedListener(mtWatcher);
		
		v_query = (ImageView) findViewById(R.id.v_query0);
		v_query.setOnClickListener(this);
		carpunchManager = CarpunchManager.getInstance();

		new InitShow().execute();

	}

	/**
	 * Keeps the code field at one character, with a toast and deletion whenever longer text
	 * appears.
	 */
	private TextWatcher mtWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		final int num = 1;// 允许输入最大位数
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_vehicleclock.getSelectionStart();
			editEnd = et_vehicleclock.getSelectionEnd();
			// num is 1, so any text longer than one character removes the character just before
			// the cursor and restores the cursor position.
			if (temp.length() > num) {
				Toast.makeText(VehicleClockActivity.this, "只能输入一个数字！", Toast.LENGTH_SHORT)
						.show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_vehicleclock.setText(s);
				et_vehicleclock.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Called only from InitShow.onPostExecute, so the punch button and the five report buttons get
	 * no click listener until the initial query finishes.
	 */
	private void init() {
		im_vehicleclock = (ImageView) findViewById(R.id.im_vehicleclock);

		v_fault = (ImageView) findViewById(R.id.v_fault);
		v_accident = (ImageView) findViewById(R.id.v_accident0);
		v_traffic_jam = (ImageView) findViewById(R.id.v_traffic_jam0);
		v_ban_on_time = (ImageView) findViewById(R.id.v_ban_on_time0);
		v_vehicle_refueling = (ImageView) findViewById(R.id.v_vehicle_refueling0);

		im_vehicleclock.setOnClickListener(this);

		v_fault.setOnClickListener(this);
		v_accident.setOnClickListener(this);
		v_traffic_jam.setOnClickListener(this);
		v_ban_on_time.setOnClickListener(this);
		v_vehicle_refueling.setOnClickListener(this);
		initView();
	}

	/**
	 * Maps codes "1" to "5" to the fault, accident, traffic, motorbike-ban and refuelling buttons;
	 * state "1" shows the finished image (the smooth-traffic image for code "3"), anything else
	 * shows the default one.
	 */
	private void initView() {
		if (carpunchManager != null) {
			if (carpunchManager.getState("1").equals("1")) {
				v_fault.setImageResource(R.drawable.v_fault_end);
			} else {
				v_fault.setImageResource(R.drawable.v_fault0);
			}

			if (carpunchManager.getState("2").equals("1")) {
				v_accident.setImageResource(R.drawable.v_accident_end);
			} else {
				v_accident.setImageResource(R.drawable.v_accident0);
			}

			if (carpunchManager.getState("3").equals("1")) {
				v_traffic_jam.setImageResource(R.drawable.v_traffic_smooth);
			} else {
				v_traffic_jam.setImageResource(R.drawable.v_traffic_jam0);
			}

			if (carpunchManager.getState("4").equals("1")) {
				v_ban_on_time.setImageResource(R.drawable.v_ban_on_time_end);
			} else {
				v_ban_on_time.setImageResource(R.drawable.v_ban_on_time0);
			}

			if (carpunchManager.getState("5").equals("1")) {
				v_vehicle_refueling
						.setImageResource(R.drawable.v_vehicle_refueling_end);
			} else {
				v_vehicle_refueling
						.setImageResource(R.drawable.v_vehicle_refueling0);
			}
		}
	}
	private void initTop() {
		Button back = (Button) findViewById(R.id.rt_iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title_name);
		titleText.setText("车辆打卡");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_vehicleclock: // 打卡按钮
			// The trimmed text goes straight to getState, so any single character is accepted, not
			// only "1" to "5".
			if (!StringUtil.isNullOrEmpty(et_vehicleclock.getText().toString().trim())) {
				// Toggle rule: a code whose manager state is "1" sends punch state "2", any other
				// state sends "1". For example, typing "3" while getState("3") is "1" sends car
				// state "3" with punch state "2", the same request as the traffic button.
				if (!carpunchManager.getState(et_vehicleclock.getText()
						.toString().trim()).equals("1")) {
					carpunch.setPunchstate("1");
				} else {
					carpunch.setPunchstate("2");
				}

				carpunch.setCarstate(et_vehicleclock.getText().toString()
						.trim());
				new VehidleClodk().execute();
			} else {
				ToastManager.makeToast(VehicleClockActivity.this,  "请输入正确的打卡代号");
			}
			break;
		// Each report button repeats the typed-code toggle with a fixed car state, so the buttons
		// and typed codes share one state table.
		case R.id.v_fault:// 故障申报按钮
			if (!carpunchManager.getState("1").equals("1")) {
				carpunch.setCarstate("1");
				carpunch.setPunchstate("1");
				new VehidleClodk().execute();
			} else {
				carpunch.setCarstate("1");
				carpunch.setPunchstate("2");
				new VehidleClodk().execute();
			}
			initView();
			break;
		case R.id.v_accident0:// 事故申报按钮
			if (!carpunchManager.getState("2").equals("1")) {
				carpunch.setCarstate("2");
				carpunch.setPunchstate("1");
				new VehidleClodk().execute();
			} else {
				carpunch.setCarstate("2");
				carpunch.setPunchstate("2");
				new VehidleClodk().execute();
			}
			initView();
			break;

		case R.id.v_traffic_jam0:// 交通拥堵按钮
			if (!carpunchManager.getState("3").equals("1")) {
				carpunch.setCarstate("3");
				carpunch.setPunchstate("1");
				new VehidleClodk().execute();
			} else {
				carpunch.setCarstate("3");
				carpunch.setPunchstate("2");
				new VehidleClodk().execute();
			}
			initView();
			break;

		case R.id.v_ban_on_time0:// 禁摩申报
			if (!carpunchManager.getState("4").equals("1")) {
				carpunch.setCarstate("4");
				carpunch.setPunchstate("1");
				new VehidleClodk().execute();
			} else {
				carpunch.setCarstate("4");
				carpunch.setPunchstate("2");
				new VehidleClodk().execute();
			}
			initView();
			break;

		case R.id.v_vehicle_refueling0:// 车辆加油
			if (!carpunchManager.getState("5").equals("1")) {
				carpunch.setCarstate("5");
				carpunch.setPunchstate("1");
				new VehidleClodk().execute();
			} else {
				carpunch.setCarstate("5");
				carpunch.setPunchstate("2");
				new VehidleClodk().execute();
			}
			initView();
			break;
			
			// Opens the separate query screen; no punch data is passed with the intent.
			case R.id.v_query0://查询按钮
				Intent intent = new Intent(VehicleClockActivity.this,
						VClockQueryActivity.class);
				startActivity(intent);
				break;
		default:
			break;
		}
	}

	/**
	 * 打卡处理类
	 */
	class VehidleClodk extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog;// 进度条
		// This task's own copy of the punch the click set, so a later click cannot change it.
		private final Carpunch punch = new Carpunch();
		{
			// The initializer runs when the click handler constructs the task on the UI thread,
			// after both setters have run, so the copy holds that click's values.
			punch.setCarstate(carpunch.getCarstate());
			punch.setPunchstate(carpunch.getPunchstate());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(VehicleClockActivity.this);
			dialog.setMessage("正在打卡");
			// The same isCouldPunch check decides in doInBackground whether any work happens, so
			// the dialog is shown only for a punch that will actually be sent.
			if (carpunchManager.isCouldPunch(punch.getPunchstate())) {
				dialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result;
			// The manager is updated before the upload, so the local state changes even when the
			// upload later fails and result is 0.
			if (carpunchManager.isCouldPunch(punch.getPunchstate())) {
				carpunchManager.updatePunch(punch.getCarstate(),
						punch.getPunchstate());
			} else {
				// -1 skips both the manager update and the upload.
				result = -1;
				return result;
			}
			Downloader downloader = new Downloader(VehicleClockActivity.this);
			// 1 means the server accepted the punch, 0 means carPunch reported failure.
			if (downloader.carPunch(punch)) {
				result = 1;

			} else {
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog may never have been shown when isCouldPunch returned false, hence the
			// isShowing check.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only a successful upload redraws the icons; failure and rejection just show a toast.
			if (result == 1) {
				ToastManager.makeToast(VehicleClockActivity.this, "打卡成功");
				initView();
			} else if (result == 0) {
				ToastManager.makeToast(VehicleClockActivity.this, "打卡失败");
			} else if (result == -1) {
				ToastManager.makeToast(VehicleClockActivity.this,
						"已有故障申报");
			}
		}
	}

	// 初始化界面
	class InitShow extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog;// 进度条

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(VehicleClockActivity.this);
			dialog.setMessage("正在初始化界面");
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result;
			Downloader downloader = new Downloader(VehicleClockActivity.this);

			// keep the default punch object when the query returns nothing
			Carpunch queried = downloader.carPunchQuery();
			if (queried != null) {
				carpunch = queried;
			}

			// A punch counts as present only when it has an id; a freshly constructed Carpunch
			// kept from onCreate leads to result 0 and leaves the manager unchanged.
			if (carpunch != null && carpunch.getId() != null) {
				carpunchManager.updatePunch(carpunch.getCarstate(),
						carpunch.getPunchstate());
				result = 1;

			} else {
				result = 0;
			}

			return result;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Both outcomes call init so the buttons are bound either way; with result 0 the icons
			// keep whatever states the manager already held.
			if (result == 1) {
				init();
				initView();
			} else if (result == 0) {
				init();
			}

		}
	}
}
