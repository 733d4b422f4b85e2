/*
 * Tests the car punch screen reached from the main menu after a login that remembers the plate.
 * Each click on a state button or on the code button should append one punch to the stub server's
 * punches table. punch reads back the last row as car number, car state and punch state joined
 * together: state 3 with start 1 gives "粤A1234531". addPunch seeds earlier punches, and it and
 * openFromMenu are public static. The @Before step nulls CarpunchManager's static carpunchManager
 * so that each test starts without it.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdarex.AppTestCase;
import com.obdarex.taskmanager.CarpunchManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VehicleClockActivityTest extends AppTestCase {

	@Before
	public void forgetPunchStates() throws Exception {
		setStatic(CarpunchManager.class, "carpunchManager", null);
	}

	/** A punch of the seeded driver and car, daysAgo days before now. */
	public static void addPunch(JsonArray punches, String carState, String punchState, int daysAgo) {
		JsonObject row = new JsonObject();
		// Ids count from 1 in insertion order, because each new row takes the array's size plus
		// one.
		row.addProperty("id", punches.size() + 1);
		row.addProperty("carno", "粤A12345");
		row.addProperty("servicename", "张三");
		row.addProperty("servicecode", "10001");
		row.addProperty("carstate", carState);
		row.addProperty("punchstate", punchState);
		row.addProperty("punchtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		punches.add(row);
	}

	/** The punch screen, opened from the menu of the driver who logged in remembering the plate. */
	public static VehicleClockActivity openFromMenu(MainMenuActivity menu) {
		menu.findViewById(R.id.m_iv_vehicleclock).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(VehicleClockActivity.class.getName(), next.getComponent().getClassName());
		// The intent the menu queued is built into the punch activity here.
		return Robolectric.buildActivity(VehicleClockActivity.class, next).setup().get();
	}

	private VehicleClockActivity open() {
		LoginActivity login = startLogin();
		login.findViewById(R.id.l_iv_rememberpassword).performClick();
		VehicleClockActivity clock = openFromMenu(login(login, "10001", "123456", "粤A12345"));
		settle();
		return clock;
	}

	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks; returns the car, code and state of the server's last punch. */
	private String punch(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
		JsonArray punches = server.table("punches");
		// Only the last row is read, so a click that sends nothing leaves the previous punch as
		// the result; with an empty table, get would throw.
		JsonObject last = punches.get(punches.size() - 1).getAsJsonObject();
		return last.get("carno").getAsString() + last.get("carstate").getAsString()
				+ last.get("punchstate").getAsString();
	}

	@Test
	public void theLatestPunchIsShownAndPunchesStartAndEndByButtonOrCode() {
		// The latest seeded punch starts car state 1, so the fault button shows its end icon and
		// its first click ends state 1.
		addPunch(server.table("punches"), "2", "2", 2);
		addPunch(server.table("punches"), "1", "1", 1);
		VehicleClockActivity clock = open();
		assertEquals(R.drawable.v_fault_end, icon(clock, R.id.v_fault));
		assertEquals("粤A1234512", punch(clock, R.id.v_fault));
		assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());

		// Button i sends car state i + 1. Its first click starts it with punch state 1 and the
		// started icon, and its second ends it with 2 and the normal icon.
		int[] buttons = { R.id.v_fault, R.id.v_accident0, R.id.v_traffic_jam0, R.id.v_ban_on_time0,
				R.id.v_vehicle_refueling0 };
		int[] started = { R.drawable.v_fault_end, R.drawable.v_accident_end, R.drawable.v_traffic_smooth,
				R.drawable.v_ban_on_time_end, R.drawable.v_vehicle_refueling_end };
		int[] ended = { R.drawable.v_fault0, R.drawable.v_accident0, R.drawable.v_traffic_jam0,
				R.drawable.v_ban_on_time0, R.drawable.v_vehicle_refueling0 };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals("粤A12345" + (i + 1) + "1", punch(clock, buttons[i]));
			assertEquals(started[i], icon(clock, buttons[i]));
			assertEquals("粤A12345" + (i + 1) + "2", punch(clock, buttons[i]));
			assertEquals(ended[i], icon(clock, buttons[i]));
		}

		((EditText) clock.findViewById(R.id.et_vehicleclock)).setText("3");
		// Code 3 starts car state 3 like the traffic-jam button, whose icon follows.
		assertEquals("粤A1234531", punch(clock, R.id.im_vehicleclock));
		assertEquals(R.drawable.v_traffic_smooth, icon(clock, R.id.v_traffic_jam0));
		// While state 3 runs, the accident button is refused with a toast and nothing is sent, so
		// the last punch still reads state 3 started.
		assertEquals("粤A1234531", punch(clock, R.id.v_accident0));
		assertEquals("已有故障申报", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.v_accident0, icon(clock, R.id.v_accident0));
		// A second code 3 ends the state and restores the traffic-jam icon.
		assertEquals("粤A1234532", punch(clock, R.id.im_vehicleclock));
		assertEquals(R.drawable.v_traffic_jam0, icon(clock, R.id.v_traffic_jam0));
	}

	@Test
	public void withNoPunchYetAnEmptyCodeIsRefusedAndNothingIsSent() {
		VehicleClockActivity clock = open();
		// An empty code is refused before anything is sent, so the ban-on-time button's start of
		// state 4 is the table's first punch.
		clock.findViewById(R.id.im_vehicleclock).performClick();
		settle();
		assertEquals("请输入正确的打卡代号", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("punches").size());
		assertEquals("粤A1234541", punch(clock, R.id.v_ban_on_time0));
	}
}
