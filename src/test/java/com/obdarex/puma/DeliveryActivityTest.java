/*
 * Drives the delivery side end to end against a stub server: the task list opened from the main
 * menu, the details screen, cancellation and exception feedback, and signing through the sign-in
 * and sign-post screens. On the server a task moves from 待开始 to 待到达 to 待签收, then to 已签收 (delivery)
 * or 已完成 (transfer); state() and field() read those rows back. locate() sets the device position,
 * which decides whether arrival first asks to confirm a distance over 500 m and whether a signing
 * stores a position. Each next screen is built from the intent the previous screen started, and
 * settle() follows steps whose effects arrive later.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarex.AppTestCase;
import com.obdarex.data.Photos;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.delivery.DCancelActivity;
import com.obdarex.delivery.DFeekback;
import com.obdarex.delivery.DSignInActivity;
import com.obdarex.delivery.DSignPostActivity;
import com.obdarex.delivery.DTaskdetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubs.server.PumaServer;

/** The delivery side, from the main menu's 送货任务 button. */
public class DeliveryActivityTest extends AppTestCase {

	@Test
	public void theCarsDeliveriesAndTransfersAreListedAndMovedOnFromTheirRows() {
		// The car's list holds two deliveries and one transfer; row 2 is the transfer, marked 转.
		DeliveryActivity list = openList();
		assertEquals(3, tasks(list).getAdapter().getCount());
		assertEquals("PS20260201", task(list, 0).getTaskCode());
		assertEquals("转", ((TextView) row(list, 2).findViewById(R.id.receive_type)).getText().toString());

		// Each click on a row's status button moves the task one step. The first starts it, the
		// second marks arrival once at the address and switches to the sign icon, and the third
		// opens signing with that task.
		click(row(list, 0), R.id.receive_status);
		assertEquals("待到达", state("PS20260201"));
		locate(23.1201, 113.3261); // at the address
		click(row(list, 0), R.id.receive_status);
		assertEquals("待签收", state("PS20260201"));
		assertEquals(R.drawable.sign_receive,
				shadowOf(row(list, 0).findViewById(R.id.receive_status).getBackground()).getCreatedFromResId());
		click(row(list, 0), R.id.receive_status);
		assertEquals("PS20260201", ((TaskDetailInfo) started(list, DSignInActivity.class).getSerializableExtra("taskInfo")).getTaskCode());

		click(row(list, 1), R.id.call); // two numbers: the driver picks one
		// Item 1 picks the second number, and a dial intent for 13500135000 follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("tel:13500135000", shadowOf(list).getNextStartedActivity().getDataString());

		server.find("tasks", "taskcode", "ZH20260203").addProperty("taskstate", "任务取消"); // meanwhile
		// The cancel button reloads the list, so the state changed on the server shows in row 2.
		click(list, R.id.cancel);
		assertEquals("任务取消", task(list, 2).getTaskState());
	}

	@Test
	public void theDetailsMoveATransferOnPauseResumeNavigateCallAndCompleteItWithoutSigning() {
		DeliveryActivity list = openList();
		locate(23.1247, 113.3612); // at the depot, far from the transfer's destination
		DTaskdetailsActivity details = details(list, 2);
		// rt_setOut is the details screen's single step button. For a transfer it starts, arrives,
		// and then completes without any signing.
		click(details, R.id.rt_setOut);
		assertEquals("待到达", state("ZH20260203"));
		// rt_suspended switches between 暂停 and the state the task had before, here 待到达.
		click(details, R.id.rt_suspended);
		assertEquals("暂停", state("ZH20260203"));
		click(details, R.id.rt_suspended);
		assertEquals("待到达", state("ZH20260203"));

		// Arriving more than 500 m from the destination asks first. Only the positive button moves
		// the task on, and settle lets that request finish.
		click(details, R.id.rt_setOut);
		AlertDialog far = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前的位置与目的地位置距离超过500米，是否确认到达？", shadowOf(far).getMessage());
		far.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("待签收", state("ZH20260203"));

		click(details, R.id.rt_navigation);
		Intent map = shadowOf(details).getNextStartedActivity();
		// Navigation opens the Baidu map app with the transfer's destination coordinates in the
		// data string.
		assertEquals("com.baidu.BaiduMap", map.getPackage());
		assertTrue(map.getDataString().contains("destination=latlng:23.0215,113.1214"));
		click(details, R.id.call);
		assertEquals("tel:075782345678", shadowOf(details).getNextStartedActivity().getDataString());

		// For a transfer, the step after 待签收 completes it and returns to the list, which now lacks
		// it: 3 rows become 2.
		click(details, R.id.rt_setOut);
		assertEquals("已完成", state("ZH20260203"));
		assertEquals(2, tasks(backToList(details)).getAdapter().getCount());
	}

	@Test
	public void aDeliveryIsCancelledWithAReasonAndAnExceptionFedBack() {
		DTaskdetailsActivity details = details(openList(), 1);
		// Cancelling opens DCancelActivity. settle lets its two reasons load before the reason
		// panel and spinner are checked.
		click(details, R.id.rt_cancle);
		DCancelActivity cancel = next(details, DCancelActivity.class);
		settle();
		assertEquals(View.VISIBLE, cancel.findViewById(R.id.rcancel).getVisibility());
		Spinner reasons = cancel.findViewById(R.id.cancel_reason);
		assertEquals(2, reasons.getCount());
		// Reason 1 is 客户拒收. Committing sets 任务取消, stores the reason as the task's remark, files a
		// feedback for the task's waybill W20260202, and returns to the list.
		reasons.setSelection(1);
		click(cancel, R.id.commit);
		assertEquals("任务取消", state("PS20260202"));
		assertEquals("客户拒收", field("tasks", "taskcode", "PS20260202", "remark"));
		assertEquals("W20260202", PumaServer.str(server.find("feedbacks", "TASKNO", "PS20260202"), "BILLID"));
		started(cancel, DeliveryActivity.class);

		// Feedback from the details opens DFeekback with two exception types and 签收异常 preselected.
		// Its sent row carries 客户拒收 and the same waybill.
		click(details, R.id.btnFeekback);
		DFeekback feedback = next(details, DFeekback.class);
		settle();
		Spinner types = feedback.findViewById(R.id.spnExceptionType);
		assertEquals(2, types.getCount());
		assertEquals("签收异常", types.getSelectedItem());
		click(feedback, R.id.btnOk);
		JsonObject sent = server.find("feedbacks", "EXCETYPE", "签收异常");
		assertEquals("客户拒收", PumaServer.str(sent, "EXCENAME"));
		assertEquals("W20260202", PumaServer.str(sent, "BILLID"));
	}

	@Test
	public void aNormalSigningFromTheRowSignsTheTaskOnTheServerAndItLeavesTheList() {
		// Setting the task to 待签收 first makes the row's button open signing directly.
		server.find("tasks", "taskcode", "PS20260202").addProperty("taskstate", "待签收");
		DeliveryActivity list = openList();
		locate(23.1291, 113.2751); // at the address
		click(row(list, 1), R.id.receive_status);
		DSignInActivity signIn = next(list, DSignInActivity.class);
		// With the pickup-code and forced-photo switches left as the server has them, both fields
		// are hidden.
		assertEquals(View.GONE, signIn.findViewById(R.id.delivery_pwd).getVisibility());
		assertEquals(View.GONE, signIn.findViewById(R.id.photo).getVisibility());
		click(signIn, R.id.sign_normal);
		DSignPostActivity post = next(signIn, DSignPostActivity.class);
		settle();
		// A normal signing hides the abnormal fields and the payment spinner and shows 无款收 in
		// their place.
		assertEquals(View.GONE, post.findViewById(R.id.abnormal_layout).getVisibility());
		assertEquals(View.GONE, post.findViewById(R.id.payment_type).getVisibility());
		assertEquals("无款收", ((TextView) post.findViewById(R.id.tv_paymenttype)).getText().toString());

		// The posted signing carries signer 吴女士 and payment way 月结, even though the screen showed
		// 无款收. Because it was signed at the address, signpositions stays empty.
		click(post, R.id.dsp_ib_post);
		JsonObject sign = server.find("signs", "TASKCODE", "PS20260202");
		assertEquals("正常签收", PumaServer.str(sign, "SIGNSTATE"));
		assertEquals("吴女士", PumaServer.str(sign, "SIGNER"));
		assertEquals("月结", PumaServer.str(sign, "PAYMENTWAY"));
		assertEquals("已签收", state("PS20260202"));
		assertEquals("正常签收", field("tasks", "taskcode", "PS20260202", "signState"));
		assertTrue(server.table("signpositions").isEmpty());
		assertEquals(2, tasks(backToList(post)).getAdapter().getCount());
	}

	@Test
	public void anAbnormalSigningNeedsThePickupCodeAndAPhotoAndFarAwayAlsoReportsItsPosition() throws Exception {
		// With both switches set to 1, the sign-in screen needs a pickup code and a photo.
		server.find("switches", "switchName", "送货提货密码").addProperty("switchValue", "1");
		server.find("switches", "switchName", "送货强制拍照").addProperty("switchValue", "1");
		server.find("tasks", "taskcode", "PS20260201").addProperty("taskstate", "待签收");
		DeliveryActivity list = openList();
		DTaskdetailsActivity details = details(list, 0);
		click(details, R.id.rt_setOut);
		Intent signInIntent = started(details, DSignInActivity.class);
		// The screen gets a parcelled copy of the intent, so it works on its own copy of the task,
		// as on a phone.
		DSignInActivity signIn = Robolectric.buildActivity(DSignInActivity.class, parcelled(signInIntent)).setup().get();
		EditText people = signIn.findViewById(R.id.sign_people);
		// The checks go signer first, then photo, then pickup code; each click stops at the first
		// item still missing.
		people.setText("");
		click(signIn, R.id.sign_abnormal);
		assertEquals("请输入签收人", ShadowToast.getTextOfLatestToast());
		people.setText("周太太");
		click(signIn, R.id.sign_abnormal);
		assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());

		// Mounted external storage plus MediaScanner registered under the media authority let the
		// photo button give the camera a file to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(signIn, R.id.photo); // the camera app writes the picture where it is told
		Intent camera = shadowOf(signIn).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 40 by 30 JPEG is written where the camera was told to write, before RESULT_OK is
		// reported.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(signIn).receiveResult(camera, Activity.RESULT_OK, null);

		((EditText) signIn.findViewById(R.id.delivery_pwd)).setText("1234");
		// A wrong code, 1234, is refused and no next screen starts; 8866 is the code this task
		// accepts.
		click(signIn, R.id.sign_abnormal);
		assertEquals("提货密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(signIn).getNextStartedActivity());
		((EditText) signIn.findViewById(R.id.delivery_pwd)).setText("8866");
		click(signIn, R.id.sign_abnormal);
		// The accepted signing stores one photo row: the file the camera wrote, under
		// xb/image/<today>, with server directory /<today> and waybill W20260201.
		List<Photos> photos = DBInstance.getInstance(signIn).getPhotoLists();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(1, photos.size());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "xb/image/" + today), picture.getParentFile());
		assertEquals(picture.getPath(), photos.get(0).getPath());
		assertEquals("/" + today, photos.get(0).getServerdir());
		assertEquals("W20260201", photos.get(0).getDdnum());

		Intent postIntent = started(signIn, DSignPostActivity.class);
		// With this flag, the sign-post screen's result goes to the screen that started sign-in,
		// the details, which the end of this test relies on.
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, postIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		DSignPostActivity post = Robolectric.buildActivity(DSignPostActivity.class, postIntent).setup().get();
		settle();
		((EditText) post.findViewById(R.id.fee_charging)).setText("100");
		((EditText) post.findViewById(R.id.abnormal_amount)).setText("1");
		((Spinner) post.findViewById(R.id.abnormal_reason)).setSelection(1);
		((Spinner) post.findViewById(R.id.payment_type)).setSelection(4);
		locate(23.1247, 113.3612); // signed at the depot, 3.6 km away
		// The posted fields map as follows: fee 100 to REALRECMONEY, amount 1 to SIGNCOUNT, reason
		// index 1 to 时效不符 in EXCEPTIONDES, and payment index 4 to POS.
		click(post, R.id.dsp_ib_post);
		JsonObject sign = server.find("signs", "TASKCODE", "PS20260201");
		assertEquals("异常签收", PumaServer.str(sign, "SIGNSTATE"));
		assertEquals("周太太", PumaServer.str(sign, "SIGNER"));
		assertEquals("时效不符", PumaServer.str(sign, "EXCEPTIONDES"));
		assertEquals("1", PumaServer.str(sign, "SIGNCOUNT"));
		assertEquals("100", PumaServer.str(sign, "REALRECMONEY"));
		assertEquals("POS", PumaServer.str(sign, "PAYMENTWAY"));
		assertEquals("已签收", state("PS20260201"));
		// Signing about 3.6 km away stores a signpositions row; its DISTANCE is checked only as
		// greater than 3000.
		assertTrue(Float.parseFloat(field("signpositions", "TASKNO", "PS20260201", "DISTANCE")) > 3000);
		assertEquals(2, tasks(backToList(post)).getAdapter().getCount());

		// the signing's result reaches the details (forwarded past the sign-in screen), then the list
		shadowOf(details).receiveResult(signInIntent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// The forwarded result finishes the details. Passing the details' own result on updates
		// row 0 to 已签收 with the complete icon.
		assertTrue(details.isFinishing());
		shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertEquals("已签收", task(list, 0).getTaskState());
		assertEquals(R.drawable.task_complete,
				shadowOf(row(list, 0).findViewById(R.id.receive_status).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aSigningTheServerRefusesOrDoesNotAnswerIsReportedAndStaysOnTheScreen() {
		server.find("tasks", "taskcode", "PS20260201").addProperty("taskstate", "待签收");
		DeliveryActivity list = openList();
		click(row(list, 0), R.id.receive_status);
		DSignInActivity signIn = next(list, DSignInActivity.class);
		click(signIn, R.id.sign_normal);
		DSignPostActivity post = next(signIn, DSignPostActivity.class);
		settle();
		server.find("tasks", "taskcode", "PS20260201").addProperty("taskstate", "任务取消"); // meanwhile
		// The server refuses to sign a task cancelled in the meantime, showing 任务已取消; the screen
		// stays and starts nothing.
		click(post, R.id.dsp_ib_post);
		assertEquals("任务已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(post).getNextStartedActivity());

		// With the server stopped the request fails, and 签收失败 shows instead.
		server.stop();
		click(post, R.id.dsp_ib_post);
		assertEquals("签收失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(post).getNextStartedActivity());
	}

	@Test
	public void aTransferTheServerDoesNotTakeStaysOnItsScreen() {
		server.find("tasks", "taskcode", "ZH20260203").addProperty("taskstate", "待签收");
		DTaskdetailsActivity details = details(openList(), 2);
		// A transfer at 待签收 completes on its next step, but with the server stopped 操作失败 shows and
		// the details stay open.
		server.stop();
		click(details, R.id.rt_setOut);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(details).getNextStartedActivity());
		assertFalse(details.isFinishing());
	}

	@Test
	public void aTransferCompletedFromItsRowLeavesTheListOnlyOnceTheServerTookIt() throws Exception {
		server.find("tasks", "taskcode", "ZH20260203").addProperty("taskstate", "待签收");
		DeliveryActivity list = openList();
		server.stop();
		click(row(list, 2), R.id.receive_status);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// The row stays in the list because the server never took the completion.
		assertEquals(3, tasks(list).getAdapter().getCount());

		// The restarted server needs the transfer set to 待签收 again before the list is reloaded and
		// the row retried.
		server = PumaServer.start(HOST);
		server.find("tasks", "taskcode", "ZH20260203").addProperty("taskstate", "待签收");
		click(list, R.id.cancel);
		click(row(list, 2), R.id.receive_status);
		assertEquals("已完成", state("ZH20260203"));
		assertEquals(2, tasks(list).getAdapter().getCount());
	}

	@Test
	public void aTaskWithoutAStateOpensAsNotYetStarted() {
		TaskDetailInfo task = task(openList(), 1);
		// With its state cleared, the task opens with the start icon, and pausing it is refused
		// because it has not started.
		task.setTaskState(null);
		DTaskdetailsActivity details = Robolectric.buildActivity(DTaskdetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DTaskdetailsActivity.class).putExtra("taskInfo", task)).setup().get();
		assertEquals(R.drawable.set_out_on,
				shadowOf(((ImageView) details.findViewById(R.id.rt_setOut)).getDrawable()).getCreatedFromResId());
		click(details, R.id.rt_suspended);
		assertEquals("任务没有进行，无需暂停", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTaskWithoutUsableCoordinatesArrivesAndIsSignedFromItsDetails() {
		// An empty latitude and a "null" longitude skip the distance check, so the task arrives
		// without any locate() or dialog. The signing then stores no position.
		server.find("tasks", "taskcode", "PS20260202").addProperty("latitude", "");
		server.find("tasks", "taskcode", "PS20260202").addProperty("longtitude", "null");
		DeliveryActivity list = openList();
		DTaskdetailsActivity details = details(list, 1);
		click(details, R.id.rt_setOut);
		click(details, R.id.rt_setOut);
		assertEquals("待签收", state("PS20260202"));
		click(details, R.id.rt_setOut);
		DSignInActivity signIn = next(details, DSignInActivity.class);
		click(signIn, R.id.sign_normal);
		DSignPostActivity post = next(signIn, DSignPostActivity.class);
		settle();
		click(post, R.id.dsp_ib_post);
		assertEquals("已签收", state("PS20260202"));
		assertTrue(server.table("signpositions").isEmpty());
		assertEquals(2, tasks(backToList(post)).getAdapter().getCount());
	}

	@Test
	public void onlyOneDeliveryRunsAtATimeUntilItIsPaused() {
		DeliveryActivity list = openList();
		click(row(list, 0), R.id.receive_status);
		// With row 0 running, starting row 1 is refused, and row 1 stays 待开始.
		click(row(list, 1), R.id.receive_status);
		assertEquals("请先暂停正在执行任务", ShadowToast.getTextOfLatestToast());
		assertEquals("待开始", state("PS20260202"));

		DTaskdetailsActivity details = details(list, 0);
		// Pausing row 0 in its details and going back gives the list a result. The list then shows
		// the recover icon on row 0 and lets row 1 start.
		click(details, R.id.rt_suspended);
		click(details, R.id.rt_iv_back);
		shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertEquals(R.drawable.recover,
				shadowOf(row(list, 0).findViewById(R.id.receive_status).getBackground()).getCreatedFromResId());
		click(row(list, 1), R.id.receive_status);
		assertEquals("待到达", state("PS20260202"));
	}

	@Test
	public void aTaskWithoutAStateIsListedAsNotStarted() {
		// With no taskstate at all, the row shows the start icon and no background on setcolor2.
		server.find("tasks", "taskcode", "PS20260202").remove("taskstate");
		DeliveryActivity list = openList();
		View row = row(list, 1);
		assertEquals(R.drawable.set_out_on,
				shadowOf(row.findViewById(R.id.receive_status).getBackground()).getCreatedFromResId());
		assertEquals(null, row.findViewById(R.id.setcolor2).getBackground());
		click(row, R.id.receive_status); // no other task runs, so it starts
		assertEquals("待到达", state("PS20260202"));
	}

	@Test
	public void aTaskWithoutNumericCoordinatesArrivesWithoutTheDistanceCheck() {
		// With non-numeric coordinates, two row clicks start the task and mark it arrived, with no
		// locate() call.
		server.find("tasks", "taskcode", "PS20260201").addProperty("latitude", "null");
		server.find("tasks", "taskcode", "PS20260201").addProperty("longtitude", "null");
		DeliveryActivity list = openList();
		click(row(list, 0), R.id.receive_status);
		click(row(list, 0), R.id.receive_status);
		assertEquals("待签收", state("PS20260201"));
	}

	@Test
	public void aRefreshKeepsTheShownRowsUntilItsTasksArrive() {
		DeliveryActivity list = openList();
		server.find("tasks", "taskcode", "PS20260202").addProperty("taskstate", "已签收"); // meanwhile
		// performClick and runAll start the reload without settling. The layout in between must
		// keep the old rows, and after settle the signed task is gone, leaving 2.
		list.findViewById(R.id.cancel).performClick();
		background.runAll();
		tasks(list).layout(0, 0, 480, 700); // the list is drawn while the refresh runs
		settle();
		assertEquals(2, tasks(list).getAdapter().getCount());
	}

	// ---- helpers ----

	/** The system's media store, as far as the platform asks it for a file handed to the camera. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))); // the file stays where it is
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider started, so it can be used.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// This provider serves no queries, types, inserts, deletes or updates; those methods
			// return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The intent as the started screen gets it on a phone: its task a copy, not the caller's object. */
	private static Intent parcelled(Intent intent) {
		// Writing the intent to a parcel and reading it back from position 0 gives freshly built
		// extras, as a real start would. The parcel is recycled once read.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Logs in, opens the delivery list from the main menu and waits for its tasks. */
	private DeliveryActivity openList() {
		// The plate typed at login must reach the list as the platenum extra.
		DeliveryActivity list = fromMenu(R.id.m_iv_delivery, DeliveryActivity.class);
		assertEquals("粤A12345", list.getIntent().getStringExtra("platenum"));
		return list;
	}

	/** The list that a screen goes back to (above the list, which it clears), loaded. */
	private DeliveryActivity backToList(Activity from) {
		// The screen must have started the list with CLEAR_TOP and the plate. The test builds that
		// list itself and settles it so its tasks are loaded.
		Intent intent = started(from, DeliveryActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("粤A12345", intent.getStringExtra("platenum"));
		DeliveryActivity list = Robolectric.buildActivity(DeliveryActivity.class, intent).setup().get();
		settle();
		return list;
	}

	private DTaskdetailsActivity details(DeliveryActivity list, int position) {
		// Passing the row view to performItemClick stands in for tapping the row; the position is
		// used as the id too.
		tasks(list).performItemClick(row(list, position), position, position);
		return next(list, DTaskdetailsActivity.class);
	}

	private ListView tasks(DeliveryActivity list) {
		return list.findViewById(R.id.listView1);
	}

	private View row(DeliveryActivity list, int position) {
		// Each call builds a fresh row view from the adapter, so a row read after a change shows
		// current data.
		return tasks(list).getAdapter().getView(position, null, tasks(list));
	}

	private TaskDetailInfo task(DeliveryActivity list, int position) {
		return (TaskDetailInfo) tasks(list).getAdapter().getItem(position);
	}

	private String state(String taskCode) {
		return field("tasks", "taskcode", taskCode, "taskstate");
	}

	/**
	 * Reads one field of the server row whose key column equals value.
	 */
	private String field(String table, String key, String value, String field) {
		return PumaServer.str(server.find(table, key, value), field);
	}
}
