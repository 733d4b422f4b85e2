package com.obdarex.puma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdarex.data.MyLocation;
import com.obdarex.db.DBInstance;
import com.obdarex.taskmanager.AccountManager;

/**
 * 主菜单: the hub that LoginActivity opens with the plate in extra "platenum".
 */
public class MainMenuActivity extends Activity {

	private String plateNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		plateNum = getIntent().getStringExtra("platenum");
		MyLocation.getInstance().start(this);

		// 接货任务
		findViewById(R.id.m_iv_receive_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this, ReceivingTaskActivity.class));
			}
		});

		// 注销: 取消自动登录，回到登录界面
		findViewById(R.id.m_iv_log_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBInstance db = DBInstance.getInstance(MainMenuActivity.this);
				db.updateLoginStatus(AccountManager.getInstance(MainMenuActivity.this).getAccount());
				Intent intent = new Intent(MainMenuActivity.this, LoginActivity.class);
				intent.putExtra("alist", db.getAllAccountInfo());
				intent.putExtra("plateNumList", db.getFivePlateNum());
				startActivity(intent);
				finish();
			}
		});

		// 退出
		findViewById(R.id.m_iv_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
