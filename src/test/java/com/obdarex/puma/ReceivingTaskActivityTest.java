/*
 * Exercises the pickup task list opened from the main menu, its details screen, the scan-and-load
 * screen, and the cancel and exception feedback screens. Each effect is checked against the stub
 * server's tasks, storage, transfers and feedbacks tables, read through state and field. A task
 * moves one step per click on its row's status button or on the details' set-out button, in the
 * order 待开始, 已开始, 已到达. locate sets the car's position before any step that compares it with the
 * task's. row, task and details read the list returned by openList, so openList runs first.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.obdarex.AppTestCase;
import com.obdarex.data.IsMakeOrder;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.delivery.DCancelActivity;
import com.obdarex.delivery.DFeekback;
import com.obdarex.receivtask.RSweepCargoLoadActivity;
import com.obdarex.receivtask.RTaskDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PumaServer;

/** The pickup side, from the main menu's 接货任务 button. */
public class ReceivingTaskActivityTest extends AppTestCase {

	@Test
	public void theCarsPickupsAreListedAndMovedOnFromTheirRows() {
		ReceivingTaskActivity list = openList();
		ListView tasks = list.findViewById(R.id.receiver_list);
		// The seeded car has three pickups, and the rows keep the server's order.
		assertEquals(3, tasks.getAdapter().getCount());
		assertEquals("JH20260101", task(list, 0).getTaskCode());
		assertEquals("SH20260103", task(list, 2).getTaskCode());

		// With the car at the task, the third click arrives without the over-500-metre
		// confirmation that the details test meets.
		locate(23.1370, 113.3217); // at the first task's address
		// Each click sends one step to the server, and state reads it back from there.
		for (String state : new String[] { "待开始", "已开始", "已到达" }) {
			click(row(list, 0), R.id.receive_status);
			assertEquals(state, state("JH20260101"));
		}
		// After arrival, the row's status button switches to the make-order background.
		assertEquals(R.drawable.make_order_background,
				shadowOf(row(list, 0).findViewById(R.id.receive_status).getBackground()).getCreatedFromResId());

		row(list, 0).findViewById(R.id.call).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());

		// The server row changes behind the list's back, so the refresh button, R.id.cancel, must
		// pick it up for row 1.
		server.find("tasks", "taskcode", "JH20260102").addProperty("taskstate", "任务取消"); // meanwhile
		click(list, R.id.cancel);
		assertEquals("任务取消", task(list, 1).getTaskState());
	}

	@Test
	public void theDetailsMoveTheTaskOnPauseResumeNavigateCallAndFinish() {
		ReceivingTaskActivity list = openList();
		// Stored in the local database before the details open, so the finish button is visible
		// when it is checked later.
		IsMakeOrder waybill = new IsMakeOrder(); // the waybill screen's record: this pickup's waybill is made
		waybill.setID("101");
		waybill.setIsorder("1");
		DBInstance.getInstance(list).createIsMakeOrder(waybill);
		locate(23.1500, 113.3215); // 1.4 km from the task
		RTaskDetailsActivity details = details(list, 0);
		// From the seeded state, two set-out clicks reach 已开始. The pause button then toggles to 暂停
		// and back, and the earlier state is kept in statetmp while the task is paused.
		click(details, R.id.rt_setOut);
		click(details, R.id.rt_setOut);
		assertEquals("已开始", state("JH20260101"));
		click(details, R.id.rt_suspended);
		assertEquals("暂停", state("JH20260101"));
		assertEquals("已开始", field("tasks", "taskcode", "JH20260101", "statetmp"));
		click(details, R.id.rt_suspended);
		assertEquals("已开始", state("JH20260101"));

		// This set-out would arrive, but the car is 1.4 km away, above the 500 m limit. A confirm
		// dialog appears, and the state only moves once its positive button is pressed.
		click(details, R.id.rt_setOut);
		AlertDialog far = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前的位置与目的地位置距离超过500米，是否确认到达？", shadowOf(far).getMessage());
		assertEquals("已开始", state("JH20260101"));
		far.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("已到达", state("JH20260101"));

		click(details, R.id.call);
		assertEquals("tel:13800138000", shadowOf(details).getNextStartedActivity().getDataString());

		click(details, R.id.rt_navigation);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		// The destination comes from the task's coordinates, not from the car's set location.
		assertTrue(map.getDataString().contains("destination=latlng:23.1372,113.3215"));
		// With activity checking on, starting an intent that resolves to nothing fails. On the
		// second click, only the web page registered below to a browser package can be started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no map app: the web page
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mo.baidu.com/map/easy.html"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		shadowOf(details.getPackageManager()).addResolveInfoForIntent(page, browser);
		click(details, R.id.rt_navigation);
		assertEquals(page.getData(), shadowOf(details).getNextStartedActivity().getData());

		assertEquals(View.VISIBLE, details.findViewById(R.id.rt_bt_Ok).getVisibility());
		// Finishing marks the task 已完成, writes its order number into the task's storage row and
		// returns to the list.
		click(details, R.id.rt_bt_Ok);
		assertEquals("已完成", state("JH20260101"));
		assertEquals("DD20260101", field("storage", "taskCode", "JH20260101", "ddmun"));
		started(details, ReceivingTaskActivity.class);
	}

	@Test
	public void scanLoadPutsTheTickedBillsOnTheCarReportsRepeatsAndCompletesTheTask() {
		ReceivingTaskActivity list = openList();
		locate(23.1247, 113.3612);
		// Four status clicks on row 2 lead to the scan-and-load screen, which next picks up.
		for (int i = 0; i < 4; i++)
			click(row(list, 2), R.id.receive_status);
		RSweepCargoLoadActivity scan = next(list, RSweepCargoLoadActivity.class);
		settle();
		ListView bills = scan.findViewById(R.id.rs_listview);
		assertEquals(3, bills.getAdapter().getCount());
		// Ticks the first two of the three transfer bills; the third stays unticked and must get
		// no car number.
		for (int i = 0; i < 2; i++)
			bills.performItemClick(bills.getAdapter().getView(i, null, bills), i, i);
		// The second bill is already on another car on the server, so saving reports it as a
		// repeat instead of loading it.
		server.find("transfers", "RELAYBILLID", "ZZ20260002").addProperty("CARNUM", "粤B54321"); // meanwhile

		// Save loads the first bill onto the logged-in car, leaves the third unloaded, completes
		// the task and links the first bill's storage row to it. It also shows the repeat dialog
		// for the second bill.
		click(scan, R.id.rscl_bt_save);
		assertEquals("粤A12345", field("transfers", "RELAYBILLID", "ZZ20260001", "CARNUM"));
		assertEquals(null, field("transfers", "RELAYBILLID", "ZZ20260003", "CARNUM"));
		AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("交接单ZZ20260002已装车", shadowOf(repeat).getMessage());
		assertEquals("已完成", state("SH20260103"));
		assertEquals("SH20260103", field("storage", "relaybillid", "ZZ20260001", "taskCode"));
		// The screen is not finishing yet, so the return to the list waits for the dialog's
		// negative button.
		assertTrue(repeat.isShowing()); // read before the list comes back
		assertFalse(scan.isFinishing());
		repeat.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		started(scan, ReceivingTaskActivity.class);
	}

	@Test
	public void theDetailsOfAPausedTaskWithoutItsEarlierStateOrOfATaskWithoutAStateOpen() {
		// Its details must still open and show the recover icon on the pause button, although
		// there is no earlier state to return to.
		server.find("tasks", "taskcode", "JH20260102").addProperty("taskstate", "暂停"); // paused, no statetmp
		ReceivingTaskActivity list = openList();
		RTaskDetailsActivity details = details(list, 1);
		assertEquals(R.drawable.recover,
				shadowOf(((ImageView) details.findViewById(R.id.rt_suspended)).getDrawable()).getCreatedFromResId());

		// The list's task object is reused with a null state and handed straight to the details
		// screen, whose pause button then only shows a toast.
		TaskDetailInfo task = task(list, 0);
		task.setTaskState(null);
		details = Robolectric.buildActivity(RTaskDetailsActivity.class, new Intent().putExtra("taskInfo", task))
				.setup().get();
		click(details, R.id.rt_suspended);
		assertEquals("任务没有开始，无需暂停", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTaskIsCancelledWithAReasonAndTheCancellationFedBack() {
		DCancelActivity cancel = fromDetails(1, R.id.rt_cancle, DCancelActivity.class);
		Spinner reasons = cancel.findViewById(R.id.cancel_reason);
		// The spinner holds three entries. Committing with the default selection is refused, and
		// the task keeps 待回复.
		assertEquals(3, reasons.getCount());
		click(cancel, R.id.commit);
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
		assertEquals("待回复", state("JH20260102"));

		// Entry 2 cancels the task. The reason goes into the task's remark and onto a feedback row
		// of type 任务取消, which also carries the task's order number.
		reasons.setSelection(2);
		click(cancel, R.id.commit);
		assertEquals("任务取消", state("JH20260102"));
		assertEquals("联系不上客户", field("tasks", "taskcode", "JH20260102", "remark"));
		JsonObject feedback = server.find("feedbacks", "TASKNO", "JH20260102");
		assertEquals("任务取消", PumaServer.str(feedback, "EXCETYPE"));
		assertEquals("联系不上客户", PumaServer.str(feedback, "REMARK"));
		assertEquals("DD20260102", PumaServer.str(feedback, "BILLID"));
		started(cancel, ReceivingTaskActivity.class);
	}

	@Test
	public void anExceptionIsFedBackByTypeAndName() {
		DFeekback feedback = fromDetails(0, R.id.btnFeekback, DFeekback.class);
		Spinner types = feedback.findViewById(R.id.spnExceptionType);
		assertEquals(3, types.getCount());
		// Choosing type 1 makes the second spinner visible with its first name preselected.
		// Sending stores both names on a feedback row for row 0's task, then closes the screen.
		types.setSelection(1);
		settle();
		assertEquals("客户异常", types.getSelectedItem());
		Spinner names = feedback.findViewById(R.id.spnExceptionType2);
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.spinner2).getVisibility());
		assertEquals("客户不在", names.getSelectedItem());

		click(feedback, R.id.btnOk);
		JsonObject sent = server.find("feedbacks", "TASKNO", "JH20260101");
		assertEquals("客户异常", PumaServer.str(sent, "EXCETYPE"));
		assertEquals("客户不在", PumaServer.str(sent, "EXCENAME"));
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void onlyOnePickupRunsAtATimeUntilItIsPaused() {
		ReceivingTaskActivity list = openList();
		// Two clicks start row 0. Row 1's first click only brings it to 待开始, and its next click is
		// refused while row 0 is running.
		for (int i = 0; i < 2; i++)
			click(row(list, 0), R.id.receive_status);
		click(row(list, 1), R.id.receive_status);
		assertEquals("待开始", state("JH20260102"));
		click(row(list, 1), R.id.receive_status);
		assertEquals("请先暂停正在执行任务", ShadowToast.getTextOfLatestToast());
		assertEquals("待开始", state("JH20260102"));

		RTaskDetailsActivity details = details(list, 0);
		click(details, R.id.rt_suspended);
		click(details, R.id.rt_iv_back);
		// The details' result is delivered to the list by hand, so the list learns that row 0 is
		// paused and row 1 may start.
		shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		click(row(list, 1), R.id.receive_status);
		assertEquals("已开始", state("JH20260102"));
		// Cleared so that the toast check after the next click can only pass on a newly shown
		// toast.
		ShadowToast.reset();
		// Row 1 is running now, so starting the paused row 0 is refused in the same way, and it
		// stays 暂停.
		click(row(list, 0), R.id.receive_status);
		assertEquals("请先暂停正在执行任务", ShadowToast.getTextOfLatestToast());
		assertEquals("暂停", state("JH20260101"));
	}

	@Test
	public void navigationNeedsTheTasksPositionAndOurs() {
		// Row 1's task loses its latitude. With no location set, navigation from row 0 fails on
		// the car's position; once one is set, row 1 fails on the task's missing coordinates.
		server.find("tasks", "taskcode", "JH20260102").remove("latitude");
		ReceivingTaskActivity list = openList();
		click(details(list, 0), R.id.rt_navigation);
		assertEquals("定位信息错误,请检查网络！", ShadowToast.getTextOfLatestToast());
		locate(23.1370, 113.3217);
		click(details(list, 1), R.id.rt_navigation);
		assertEquals("任务无经纬度信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheListComesFromThePhoneAndItsStateChangesAreSentLater() throws Exception {
		ReceivingTaskActivity list = openList();
		locate(23.1370, 113.3217);
		click(row(list, 0), R.id.receive_status);
		// The data is kept so that a new server on the same host serves the same tables once the
		// list is back online.
		JsonObject data = server.data;
		// While the server is stopped, the second click and the refresh change only the phone's
		// copy. The list still shows three tasks and row 0 reads 已开始, while the server still says
		// 待开始.
		server.stop();
		click(row(list, 0), R.id.receive_status);
		click(list, R.id.cancel);
		assertEquals(3, ((ListView) list.findViewById(R.id.receiver_list)).getAdapter().getCount());
		assertEquals("已开始", task(list, 0).getTaskState());
		assertEquals("待开始", state("JH20260101"));

		server = PumaServer.start(HOST);
		server.data = data;
		// Back online, one click takes the server straight from 待开始 to 已到达.
		click(row(list, 0), R.id.receive_status);
		assertEquals("已到达", state("JH20260101"));
	}

	@Test
	public void aTaskWithoutAStateIsListedLikeOneAwaitingReply() {
		// With no taskstate, the row must use the receive button background and have no background
		// on setcolor.
		server.find("tasks", "taskcode", "JH20260102").remove("taskstate");
		ReceivingTaskActivity list = openList();
		View row = row(list, 1);
		assertEquals(R.drawable.receive_btn,
				shadowOf(row.findViewById(R.id.receive_status).getBackground()).getCreatedFromResId());
		assertEquals(null, row.findViewById(R.id.setcolor).getBackground());
	}

	@Test
	public void aStartedPickupWithEmptyCoordinatesArrivesWithoutTheDistanceCheck() {
		// Empty coordinates on the first task let its third click arrive with no location set and
		// no distance dialog.
		server.find("tasks", "taskcode", "JH20260101").addProperty("latitude", "");
		server.find("tasks", "taskcode", "JH20260101").addProperty("longtitude", "");
		ReceivingTaskActivity list = openList();
		for (int i = 0; i < 3; i++)
			click(row(list, 0), R.id.receive_status);
		assertEquals("已到达", state("JH20260101"));
	}

	@Test
	public void aRefreshKeepsTheShownRowsUntilItsTasksArrive() {
		ReceivingTaskActivity list = openList();
		server.find("tasks", "taskcode", "JH20260102").addProperty("carnum", "粤B54321"); // meanwhile
		// Once the refresh arrives, the task moved to another car leaves two rows. The layout
		// between running the background work and settle draws the old rows while the refresh is
		// still pending.
		list.findViewById(R.id.cancel).performClick();
		background.runAll();
		ListView tasks = list.findViewById(R.id.receiver_list);
		tasks.layout(0, 0, 480, 700); // the list is drawn while the refresh runs
		settle();
		assertEquals(2, tasks.getAdapter().getCount());
	}

	// ---- helpers ----

	/** Opens the details of the list's row. */
	private RTaskDetailsActivity details(ReceivingTaskActivity list, int position) {
		ListView tasks = list.findViewById(R.id.receiver_list);
		tasks.performItemClick(row(list, position), position, position);
		return next(list, RTaskDetailsActivity.class);
	}

	/** From the details of the listed task, the screen that the button opens, loaded. */
	private <T extends Activity> T fromDetails(int position, int button, Class<T> type) {
		RTaskDetailsActivity details = details(openList(), position);
		click(details, button);
		T screen = next(details, type);
		settle();
		return screen;
	}

	/** Logs in, opens the pickup list from the main menu and waits for its tasks. */
	private ReceivingTaskActivity openList() {
		return fromMenu(R.id.m_iv_receive_task, ReceivingTaskActivity.class);
	}

	private View row(ReceivingTaskActivity list, int position) {
		ListView tasks = list.findViewById(R.id.receiver_list);
		// Row views come from the adapter with no convert view, so each call shows the adapter's
		// data at that moment.
		return tasks.getAdapter().getView(position, null, tasks);
	}

	private TaskDetailInfo task(ReceivingTaskActivity list, int position) {
		return (TaskDetailInfo) ((ListView) list.findViewById(R.id.receiver_list)).getAdapter().getItem(position);
	}

	private String state(String taskCode) {
		// Reads the server's copy of the state, not the list's, so it checks what was sent.
		return field("tasks", "taskcode", taskCode, "taskstate");
	}

	/** A field of the server's first row of table whose key is value. */
	private String field(String table, String key, String value, String field) {
		// find returns the first matching row. str gives null for a missing field, which the
		// unloaded bill's CARNUM check relies on.
		return PumaServer.str(server.find(table, key, value), field);
	}
}
