/*
 * Serves as the hub after login. onCreate starts location updates and four background services,
 * then ties each menu item to a ready-made Intent. The 查询 and 其他 items open dialogs whose entries
 * are wired the same way. Log-out and exit both stop the services and finish this screen; log-out
 * also opens LoginActivity first. The unread count is refreshed on every resume.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.MyLocation;
import com.obdarex.db.DBInstance;
import com.obdarex.other.FreightCalculationActivity;
import com.obdarex.other.PassWordChangeActivity;
import com.obdarex.other.PrintActivity;
import com.obdarex.other.PrintLogoSignActivity;
import com.obdarex.receivtask.RVoucherRepay;
import com.obdarex.query.QAirPriceActivity;
import com.obdarex.query.QAssessmentIndicatorsActivity;
import com.obdarex.query.QContrabandActivity;
import com.obdarex.query.QDeliveryTaskActivity;
import com.obdarex.query.QNetworkQueryActivity;
import com.obdarex.query.QReceiveTaskActivity;
import com.obdarex.query.QRoyaltyIncomeNewActivity;
import com.obdarex.query.QTrucksPricesActivity;
import com.obdarex.query.QWaybillQueryActivity;
import com.obdarex.service.ImageDeleteService;
import com.obdarex.service.ImageUploadService;
import com.obdarex.service.MessageRemindService;
import com.obdarex.service.TaskInfoRemindService;
import com.obdarex.taskmanager.AccountManager;

/**
 * 主菜单: the hub that LoginActivity opens with the plate in extra "platenum".
 */
public class MainMenuActivity extends Activity {

	/**
	 * Forwarded only to the delivery and warehouse transition screens.
	 */
	private String plateNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		plateNum = getIntent().getStringExtra("platenum");
		// Has no effect after the first call, so recreating this screen does not register the
		// listeners again.
		MyLocation.getInstance().start(this);
		// startService on a running service creates no second instance; it only delivers another
		// start request.
		services(true);

		// 注销: 取消自动登录，回到登录界面
		findViewById(R.id.m_iv_log_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBInstance db = DBInstance.getInstance(MainMenuActivity.this);
				db.updateLoginStatus(AccountManager.getInstance(MainMenuActivity.this).getAccount());
				Intent intent = new Intent(MainMenuActivity.this, LoginActivity.class);
				// LoginActivity is started before the services stop and this screen finishes; the
				// next MainMenuActivity starts the services again in its onCreate.
				intent.putExtra("alist", db.getAllAccountInfo());
				intent.putExtra("plateNumList", db.getFivePlateNum());
				startActivity(intent);
				services(false);
				finish();
			}
		});

		// 退出
		findViewById(R.id.m_iv_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this screen is finished here; other activities still on the back stack are
				// not closed by this code.
				services(false);
				finish();
			}
		});

		// 接货任务、车辆打卡、入库交接、装车、卸车
		open(R.id.m_iv_receive_task, new Intent(this, ReceivingTaskActivity.class));
		// Each Intent is built once and reused on every click, so its extras, such as plateNum,
		// are fixed when onCreate runs.
		open(R.id.m_iv_delivery, new Intent(this, DeliveryActivity.class).putExtra("platenum", plateNum));
		open(R.id.m_iv_vehicleclock, new Intent(this, VehicleClockActivity.class));
		open(R.id.m_iv_warehouse_transition,
				new Intent(this, WarehouseTransitionActivity.class).putExtra("platenum", plateNum));
		open(R.id.loading_car, new Intent(this, LoadingCarActivity.class));
		open(R.id.unloading_car, new Intent(this, UnLoadingCarActivity.class));

		// 查询
		Dialog query = subMenu(R.id.m_iv_query, R.layout.query, "查询");
		open(query.findViewById(R.id.q_receive_task), new Intent(this, QReceiveTaskActivity.class));
		open(query.findViewById(R.id.q_delivery_task), new Intent(this, QDeliveryTaskActivity.class));
		open(query.findViewById(R.id.q_waybill_query), new Intent(this, QWaybillQueryActivity.class));
		open(query.findViewById(R.id.q_network_query), new Intent(this, QNetworkQueryActivity.class));
		open(query.findViewById(R.id.q_trucks_prices), new Intent(this, QTrucksPricesActivity.class));
		open(query.findViewById(R.id.q_air_price), new Intent(this, QAirPriceActivity.class));
		open(query.findViewById(R.id.q_contraband), new Intent(this, QContrabandActivity.class));
		open(query.findViewById(R.id.q_royalty_income), new Intent(this, QRoyaltyIncomeNewActivity.class));
		open(query.findViewById(R.id.q_assess_query), new Intent(this, QAssessmentIndicatorsActivity.class));

		// 消息; 其他: 标签打印、标识签打印、运费计算、密码修改、运单补拍
		open(R.id.m_iv_promptinformation, new Intent(this, NotifycationDisplayActivity.class));
		Dialog other = subMenu(R.id.m_iv_other, R.layout.other, "其他");
		open(other.findViewById(R.id.o_label_printing), new Intent(this, PrintActivity.class));
		open(other.findViewById(R.id.o_mark_printing), new Intent(this, PrintLogoSignActivity.class));
		open(other.findViewById(R.id.o_freight_calculated), new Intent(this, FreightCalculationActivity.class));
		open(other.findViewById(R.id.o_password_change), new Intent(this, PassWordChangeActivity.class));
		open(other.findViewById(R.id.r_voucherRepay), new Intent(this, RVoucherRepay.class));
	}

	/** 未读消息数(消息提醒服务查得) */
	@Override
	protected void onResume() {
		super.onResume();
		TextView count = (TextView) findViewById(R.id.txtMsgCount);
		// Read again on each resume, so the badge updates on return from another screen but not
		// while this screen stays in front.
		count.setText(String.valueOf(Constant.UNREAD_COUNT));
		count.setVisibility(Constant.UNREAD_COUNT > 0 ? View.VISIBLE : View.GONE);
	}

	/** 后台服务: 登录后开启，注销或退出时停止 */
	private void services(boolean start) {
		// Starting and stopping share this one list, so the same four services are affected both
		// ways.
		Class<?>[] services = { ImageUploadService.class, ImageDeleteService.class, MessageRemindService.class,
				TaskInfoRemindService.class };
		for (Class<?> service : services) {
			if (start)
				startService(new Intent(this, service));
			else
				stopService(new Intent(this, service));
		}
	}

	/** 菜单项: 点击打开intent指向的界面 */
	private void open(int id, Intent intent) {
		open(findViewById(id), intent);
	}

	/**
	 * The listener captures the intent, so each click starts the same Intent object.
	 */
	private void open(View item, final Intent intent) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	/**
	 * 子菜单: the menu item with this id shows the layout in a dialog; its entries are joined with
	 * open(subMenu.findViewById(..), intent).
	 */
	private Dialog subMenu(int id, int layout, String title) {
		// The entry handlers do not dismiss the dialog, so it is still showing when the user comes
		// back from the opened screen.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(title);
		dialog.setContentView(layout);
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		return dialog;
	}
}
