/*
 * Builds a two-tab screen whose tabs, tagged "0" and "1", each host a NotifyDisplayReaded
 * activity. The "state" extra in each tab's Intent carries the same value as its tag, so one list
 * class serves both the unread and the read page.
 */
package com.obdarex.puma;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * 消息: 未读和已读两页，每页是一个消息列表(NotifyDisplayReaded)。消息提醒的通知和主菜单打开它。
 */
public class NotifycationDisplayActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_display);
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("0").setIndicator("未读消息")
				.setContent(new Intent(this, NotifyDisplayReaded.class).putExtra("state", "0")));
		tabs.addTab(tabs.newTabSpec("1").setIndicator("已读消息")
				.setContent(new Intent(this, NotifyDisplayReaded.class).putExtra("state", "1")));
	}
}
