/*
 * Starts the splash screen against the stub server and follows its outcomes. With the seeded
 * release, it fills Constant from the server's switches and opens the login screen with the
 * account and plate lists. A newer release shows a popup whose download is handed to the package
 * installer. An empty switches table or a failed download ends the splash with nothing started.
 * The private fields popupWindow, thread and pd are read through get to reach the popup, the
 * download thread and its progress dialog.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdarex.AppTestCase;
import com.obdarex.common.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SplashActivityTest extends AppTestCase {

	@Test
	public void showsVersionLoadsSwitchesAndOpensLogin() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals("版本: 1.0", ((TextView) splash.findViewById(R.id.l_tv_version)).getText().toString());
		// The version text is set by setup alone; settle lets the startup loading finish before
		// the switch values are read.
		settle();

		assertEquals(5, Constant.PRINTCOUNT);
		// The upload URL is built from the test host on port 8090.
		assertEquals("http://" + HOST + ":8090/services/TransmissionService", Constant.UPLOAD_URL);
		assertEquals(500, Constant.EXCEPTION_DISTANCE);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("alist"));
		assertNotNull(next.getSerializableExtra("plateNumList"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void newerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
		JsonObject release = server.table("releases").get(0).getAsJsonObject();
		// Raising the release's version and code is what makes the splash offer an update.
		release.addProperty("version", "1.1");
		release.addProperty("versionCode", "2");
		// Storage is reported mounted, yet the saved file must still land under the app's files
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		settle();
		PopupWindow popup = (PopupWindow) get(splash, "popupWindow");
		assertEquals("已有1.1版本更新", ((TextView) popup.getContentView().findViewById(R.id.tv_tip)).getText().toString());
		popup.getContentView().findViewById(R.id.bt_ok).performClick();
		((Thread) get(splash, "thread")).join(10000);

		// The download thread has been joined for up to 10 s by now, so the install intent is
		// already queued.
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must match the served file exactly, compared as text.
		assertEquals(Files.readString(new File("stubs/server/files/puma-1.apk").toPath()), Files.readString(apk.toPath()));
		assertEquals(splash.getFilesDir().getCanonicalFile(), apk.getParentFile().getCanonicalFile()); // not shared storage
	}

	@Test
	public void aFailedDownloadClosesItsProgressSaysSoAndCloses() throws Exception {
		JsonObject release = server.table("releases").get(0).getAsJsonObject();
		release.addProperty("version", "1.1");
		release.addProperty("versionCode", "2");
		release.addProperty("file", "puma-2.apk"); // not on the server
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		settle();
		PopupWindow popup = (PopupWindow) get(splash, "popupWindow");
		popup.getContentView().findViewById(R.id.bt_ok).performClick();
		((Thread) get(splash, "thread")).join(10000);
		// settle after the join lets the failure handling run before the dialog and toast are
		// read.
		settle();

		// The failed download must dismiss its progress dialog, show the failure toast and finish
		// without starting the installer.
		assertFalse(((ProgressDialog) get(splash, "pd")).isShowing());
		assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withoutSwitchesItSaysSoAndCloses() {
		// An empty switches table makes the base-data load fail, and the dialog's positive button
		// finishes the splash with nothing started.
		server.data.add("switches", new JsonArray());
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		settle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("获取基础数据失败，请检查网络已正常打开!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
