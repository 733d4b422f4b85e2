/*
 * Tests the vehicle punch query: a start and end date chosen through date pickers, validated on
 * the query screen, then sent to the list screen that fetches punches from the stub server. open()
 * logs in, goes through the vehicle clock to the query screen and returns it. pick() sets either
 * date field to a number of days before today. The first test walks the refusals (a range too
 * long, an end before the start) before a valid range that lists two punches. The second test
 * shows that a range without punches leaves the list empty after a failure toast.
 */
package com.obdarex.vehicleclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.AppTestCase;
import com.obdarex.puma.LoginActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.VehicleClockActivity;
import com.obdarex.puma.VehicleClockActivityTest;
import com.obdarex.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class VClockQueryActivityTest extends AppTestCase {

	private VClockQueryActivity open() {
		LoginActivity login = startLogin();
		login.findViewById(R.id.l_iv_rememberpassword).performClick();
		// The remember-password box is ticked before logging in, then the vehicle clock is opened
		// from the menu that login returns.
		VehicleClockActivity clock = VehicleClockActivityTest.openFromMenu(login(login, "10001", "123456", "粤A12345"));
		settle();
		clock.findViewById(R.id.v_query0).performClick();
		Intent next = shadowOf(clock).getNextStartedActivity();
		assertEquals(VClockQueryActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(VClockQueryActivity.class, next).setup().get();
	}

	/** Picks the day daysAgo days before today in the date field's picker. */
	private void pick(VClockQueryActivity query, int field, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		query.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as DatePickerDialog expects, so the values pass straight
		// through.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void aRangeOfUpTo15DaysListsTheCarsPunchesFromTheServer() {
		// Punches are added 16, 14 and 13 days back; only the first falls outside the 14-day range
		// queried below.
		VehicleClockActivityTest.addPunch(server.table("punches"), "4", "1", 16);
		VehicleClockActivityTest.addPunch(server.table("punches"), "2", "1", 14);
		VehicleClockActivityTest.addPunch(server.table("punches"), "2", "2", 13);
		VClockQueryActivity query = open();
		// The fields default to yesterday through now.
		assertEquals(TimeUtil.getYesterday(), ((EditText) query.findViewById(R.id.starttime)).getText().toString());
		assertEquals(TimeUtil.getNowTime(), ((EditText) query.findViewById(R.id.endtime)).getText().toString());

		// A start 15 days back and an end of today is refused as longer than 15 days; 14 days back
		// is accepted below.
		pick(query, R.id.starttime, 15);
		query.findViewById(R.id.query).performClick();
		assertEquals("查询范围不允许超过15天。", ShadowToast.getTextOfLatestToast());
		pick(query, R.id.starttime, 0);
		// A start of today and an end of yesterday is refused because the end comes first, and no
		// screen is started.
		pick(query, R.id.endtime, 1);
		query.findViewById(R.id.query).performClick();
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());

		pick(query, R.id.starttime, 14);
		pick(query, R.id.endtime, 0);
		query.findViewById(R.id.query).performClick();
		Intent next = shadowOf(query).getNextStartedActivity();
		assertEquals(VClockQueryDelActivity.class.getName(), next.getComponent().getClassName());
		// The start date is passed as the field's text with " 00:00:00" appended.
		assertEquals(text(query.getWindow().getDecorView(), R.id.starttime) + " 00:00:00", next.getStringExtra("startdate"));
		VClockQueryDelActivity list = Robolectric.buildActivity(VClockQueryDelActivity.class, next).setup().get();
		settle();
		ListView rows = list.findViewById(R.id.v_clock_queryList);
		// The two punches in range become two rows; the second row shows serial "02" with its
		// name, type and state texts.
		assertEquals(2, rows.getAdapter().getCount());
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("02 张三 事故 结束", text(second, R.id.serialnum) + " " + text(second, R.id.v_name) + " "
				+ text(second, R.id.v_type) + " " + text(second, R.id.v_state));
	}

	@Test
	public void aRangeWithoutPunchesShowsNoList() {
		// The only punch is three days back, outside the default range of yesterday to today.
		VehicleClockActivityTest.addPunch(server.table("punches"), "5", "1", 3);
		VClockQueryActivity query = open();
		query.findViewById(R.id.query).performClick();
		VClockQueryDelActivity list = Robolectric.buildActivity(VClockQueryDelActivity.class,
				shadowOf(query).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		// When the fetch finds nothing, the list screen shows "获取数据失败" and sets no adapter.
		assertNull(((ListView) list.findViewById(R.id.v_clock_queryList)).getAdapter());
	}
}
