package com.obdarex.receivtask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.obdarex.AppTestCase;
import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

import zpSDK.zpSDK.zpSDK_2;

/** What the waybill screens' tests share: the camera, the scanner and the paired printer. */
public abstract class WaybillTestCase extends AppTestCase {

	/**
	 * No labels printed yet, and spinners as on a phone: a listener hears of a changed selection
	 * once the spinner is laid out (the form's area spinner selects itself from its own listener).
	 */
	@Before
	public void setUpWaybills() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		zpSDK_2.PRINTED.clear();
	}

	@After
	public void tearDownWaybills() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** A paired "XT" label printer, Bluetooth on, and the phone's storage there for photos. */
	protected void devices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("XT423");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs in and opens the pickup list from the main menu. */
	protected ReceivingTaskActivity pickups() {
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_receive_task).performClick();
		ReceivingTaskActivity list = Robolectric.buildActivity(ReceivingTaskActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		settle();
		return list;
	}

	/** The listed task at position. */
	protected static TaskDetailInfo task(ReceivingTaskActivity list, int position) {
		return (TaskDetailInfo) ((ListView) list.findViewById(R.id.receiver_list)).getAdapter().getItem(position);
	}

	/** A screen started with the task, created and shown. */
	protected static <T extends Activity> T open(Class<T> screen, TaskDetailInfo task) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("taskInfo", task)).setup().get();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static Object selected(Activity screen, int id) {
		return ((Spinner) screen.findViewById(id)).getSelectedItem();
	}

	/** The camera app the screen started takes a (noisy, over 20 KB) photo into the file it names. */
	protected File takePhoto(Activity screen) throws Exception {
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(7);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				image.setRGB(x, y, random.nextInt(0x1000000));
		ImageIO.write(image, "jpg", file);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		settle();
		return file;
	}

	/** The scanner the screen started, its camera showing a Code 128 barcode of text. */
	protected CaptureActivity scanner(Activity screen, String text) throws Exception {
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		Camera camera = (Camera) get(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then colour
		Arrays.fill(frame, (byte) 128);
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 100);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int cx = x - (size.width - 400) / 2, cy = y - (size.height - 100) / 2;
				boolean black = cx >= 0 && cx < 400 && cy >= 0 && cy < 100 && code.get(cx, cy);
				frame[y * size.width + x] = (byte) (black ? 20 : 235);
			}
		shadowOf(camera).invokePreviewCallback(frame);
		return scanner;
	}

	/** Hands what the scanner returned back to the screen that started it. */
	protected void deliver(Activity screen, CaptureActivity scanner) {
		shadowOf(screen).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		settle();
	}
}
