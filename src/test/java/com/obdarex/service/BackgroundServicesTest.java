/*
 * Tests the four services that the main menu starts at login, the connectivity receiver and the
 * local queue of failed posts. Each service test logs in, picks the matching intent from the ones
 * the menu started, runs that service and advances the main looper's clock. It then checks the
 * stub server, the local database, the files on storage or the posted notification. Static state
 * in the services is reset before every test, because it would otherwise carry over from earlier
 * tests. The server host is switched through the "puma.server" system property, which makes
 * requests fail or succeed.
 */
package com.obdarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.obdarex.common.Constant;
import com.obdarex.data.Photos;
import com.obdarex.db.DBInstance;
import com.obdarex.net.NReceiver;
import com.obdarex.other.OtherTestCase;
import com.obdarex.other.PassWordChangeActivity;
import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.NotifycationDisplayActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.puma.VehicleClockActivity;
import com.obdarex.puma.VehicleClockActivityTest;
import com.obdarex.taskmanager.CarpunchManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import stubs.server.PumaServer;

/** The background services the main menu starts, the update receiver and the offline queue. */
public class BackgroundServicesTest extends OtherTestCase {
	/**
	 * A host with no server behind it; pointing "puma.server" here makes every request fail.
	 */
	private static final String NOWHERE = "127.0.0.250";

	@Before
	public void forgetServiceState() throws Exception {
		// These static fields keep their values between tests in one JVM. The cached ftp objects
		// and the singleton are set back to null, and the threadisable flags are set back to true.
		setStatic(ImageUploadService.class, "ftpUtil", null);
		setStatic(ImageUploadService.class, "ftpConfigure", null);
		setStatic(ImageUploadService.class, "threadisable", true);
		setStatic(ImageDeleteService.class, "threadisable", true);
		setStatic(CarpunchManager.class, "carpunchManager", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs in; the main menu must have started the four services. Runs the one asked for. */
	private Service started(MainMenuActivity menu, Class<? extends Service> type) {
		Intent wanted = null;
		// Exactly four started-service intents are taken off the menu's queue; the one whose class
		// matches type is kept.
		for (int i = 0; i < 4; i++) {
			Intent intent = shadowOf(menu).getNextStartedService();
			if (intent.getComponent().getClassName().equals(type.getName()))
				wanted = intent;
		}
		// The service is built from that intent, created and given one start command with flags 0
		// and start id 1.
		return Robolectric.buildService(type, wanted).create().startCommand(0, 1).get();
	}

	private void after(Duration time) {
		// Advancing the main looper's clock fires the posts delayed by up to time; settle() then
		// runs what those posts started.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with that id was posted.
		return shadowOf(nm).getNotification(id);
	}

	private static String today() {
		// The same yyyyMMdd form names the photo folders under xb/image.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** A photo as the signing queues it, in today's folder. */
	private Photos queuePhoto(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "xb/image/" + today() + "/" + name);
		file.getParentFile().mkdirs();
		// The file only needs some content, since the test checks where it lands rather than what
		// it holds.
		Files.write(file.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		Photos photo = new Photos();
		photo.setName(name);
		photo.setPath(file.getAbsolutePath());
		photo.setIsupload("false");
		photo.setImagetime(new Date());
		// IMAGEPATH on the server is this folder followed by the name, for example "/" + today() +
		// "/PS1.jpg".
		photo.setServerdir("/" + today());
		photo.setDdnum("W20260201");
		photo.setPictype("签收");
		photo.setOperatestate("正常签收");
		photo.setCarno("粤A12345");
		photo.setPersonname("张三");
		photo.setDeptid("D001");
		// Saved with isupload "false" so that the upload round finds the photo in its queue.
		DBInstance.getInstance(RuntimeEnvironment.getApplication()).creatPhotos(photo);
		return photo;
	}

	@Test
	public void queuedPhotosGoToTheFtpServerAndAreRecorded() throws Exception {
		MainMenuActivity menu = loginToMenu();
		queuePhoto("PS1.jpg");
		started(menu, ImageUploadService.class);
		// Sixty seconds give the upload service time to run one round.
		after(Duration.ofSeconds(60));

		// The FTP stub writes into the root of the "FTP图片上传" entry, under the photo's server
		// folder.
		File uploaded = new File(server.find("ftpservers", "serverName", "FTP图片上传").get("root").getAsString(),
				today() + "/PS1.jpg");
		assertTrue(uploaded.isFile());
		List<Photos> waiting = DBInstance.getInstance(menu).getPhotoLists();
		// An uploaded photo leaves the local queue and gets a row in the server's images table.
		assertEquals(0, waiting.size());
		assertEquals("/" + today() + "/PS1.jpg", PumaServer.str(server.find("images", "IMAGENAME", "PS1.jpg"), "IMAGEPATH"));
		uploaded.delete();
	}

	@Test
	public void withoutTheFtpEntryTheRoundIsSkipped() throws Exception {
		// An empty ftpservers table removes the FTP entry, so the round has nowhere to send to.
		server.data.add("ftpservers", new JsonArray());
		MainMenuActivity menu = loginToMenu();
		queuePhoto("PS2.jpg");
		started(menu, ImageUploadService.class);
		after(Duration.ofSeconds(60));

		// Skipping leaves the photo queued and records nothing on the server.
		assertEquals(1, DBInstance.getInstance(menu).getPhotoLists().size());
		assertEquals(0, server.table("images").size());
	}

	@Test
	public void photoFoldersOlderThanThreeDaysAreDeleted() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "xb/image");
		SimpleDateFormat folder = new SimpleDateFormat("yyyyMMdd");
		// One folder is named for four days ago and one for three days ago. Only the first is
		// removed, so with today D, folder D-4 goes and folder D-3 stays.
		File old = new File(root, folder.format(new Date(System.currentTimeMillis() - 4 * 86400000L)) + "/a.jpg");
		File recent = new File(root, folder.format(new Date(System.currentTimeMillis() - 3 * 86400000L)) + "/b.jpg");
		for (File file : new File[] { old, recent }) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		started(loginToMenu(), ImageDeleteService.class);
		after(Duration.ofSeconds(5));

		// The whole folder is removed, not just its file.
		assertFalse(old.getParentFile().exists());
		assertTrue(recent.exists());
	}

	@Test
	public void unreadMessagesRaiseTheNoticeThatOpensTheMessages() {
		started(loginToMenu(), MessageRemindService.class);
		after(Duration.ofSeconds(3));

		// The stub server holds five unread messages, so UNREAD_COUNT becomes 5 and the ticker
		// gives that count.
		Notification notice = notification(111);
		assertEquals(5, Constant.UNREAD_COUNT);
		assertEquals("安达快运提醒您,您有5条消息未受理", notice.tickerText.toString());
		assertEquals(NotifycationDisplayActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noUnreadMessageNoNotice() {
		// With an empty messages table, no notification 111 is posted.
		server.data.add("messages", new JsonArray());
		started(loginToMenu(), MessageRemindService.class);
		after(Duration.ofSeconds(3));

		assertNull(notification(111));
	}

	@Test
	public void waitingPickupTasksRaiseTheNoticeWithItsSoundThatOpensThePickupList() {
		started(loginToMenu(), TaskInfoRemindService.class);
		// The pickup reminder's first query comes later than the message reminder's, so the clock
		// is advanced three minutes.
		after(Duration.ofMinutes(3));

		Notification notice = notification(110);
		File sound = new File(Environment.getExternalStorageDirectory(), "xb/media/neworder.wav");
		// The sound is a file that the service writes to storage, and the notification's sound URI
		// is its path.
		assertTrue(sound.length() > 0);
		assertEquals(sound.getAbsolutePath(), notice.sound.toString());
		assertTrue(notice.tickerText.toString().endsWith("个接货任务未受理"));
		assertEquals(ReceivingTaskActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aReminderStartedAgainStillAsksOnceARound() {
		loginToMenu();
		// Each reminder is started twice, with start ids 1 and 2, to show that a second start adds
		// no second polling loop.
		Robolectric.buildService(MessageRemindService.class).create().startCommand(0, 1).startCommand(0, 2);
		Robolectric.buildService(TaskInfoRemindService.class).create().startCommand(0, 1).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// runAll returns how many queued background jobs ran: one per reminder round, not two.
		assertEquals(1, background.runAll()); // the unread messages
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(1, background.runAll()); // the pickup tasks
	}

	@Test
	public void theUpdateReceiverSaysSoWhenTheServerCannotBeReached() {
		Context app = RuntimeEnvironment.getApplication();
		// The receiver for connectivity changes must be registered with the application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		// While the server answers, the broadcast shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The server host is read from this property, so changing it between broadcasts makes the
		// next check fail.
		System.setProperty("puma.server", NOWHERE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedPostWaitsForTheNextOneButLoginAndPasswordChangeNeverDo() {
		System.setProperty("puma.server", NOWHERE);
		login(startLogin(), "10001", "123456", "粤A12345");
		// A login that fails is not queued for later.
		assertEquals(0, DBInstance.getInstance(RuntimeEnvironment.getApplication()).getOffLine().size());

		// HOST is reachable again, so the menu, the password screen and the vehicle clock can be
		// opened.
		System.setProperty("puma.server", HOST);
		MainMenuActivity menu = loginToMenu();
		PassWordChangeActivity change = other(menu, R.id.o_password_change, PassWordChangeActivity.class);
		VehicleClockActivity clock = VehicleClockActivityTest.openFromMenu(menu);
		settle();
		System.setProperty("puma.server", NOWHERE);
		((EditText) change.findViewById(R.id.oldpsd)).setText("123456");
		((EditText) change.findViewById(R.id.newpsd)).setText("k7p2q9");
		((EditText) change.findViewById(R.id.surepsd)).setText("k7p2q9");
		click(change, R.id.ch_post);
		click(clock, R.id.v_fault);
		// Of the two failed posts, only the fault punch is queued; the password change is dropped.
		assertEquals(1, DBInstance.getInstance(menu).getOffLine().size());
		assertEquals(0, server.table("punches").size());

		System.setProperty("puma.server", HOST);
		click(clock, R.id.v_fault);
		JsonArray punches = server.table("punches");
		// The next fault punch first sends the queued one, so the server holds two punches with
		// states "1" then "2" and the queue is empty.
		assertEquals(2, punches.size());
		assertEquals("1", PumaServer.str(punches.get(0).getAsJsonObject(), "punchstate"));
		assertEquals("2", PumaServer.str(punches.get(1).getAsJsonObject(), "punchstate"));
		assertEquals(0, DBInstance.getInstance(menu).getOffLine().size());
		// The dropped password change never reaches the server, so the old password still holds.
		assertEquals("123456", PumaServer.str(server.find("users", "jobNum", "10001"), "passWord"));
	}
}
