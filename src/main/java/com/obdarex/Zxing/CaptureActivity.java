/*
 * Opens the camera on each resume and releases it on pause. The preview starts once both the
 * camera and the surface exist, whichever of onResume and surfaceCreated comes second. Every
 * preview frame goes to onPreviewFrame, which tries one decode. The first success stops frame
 * delivery and ends the activity with the decoded text.
 */
package com.obdarex.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.io.IOException;

/**
 * 条码扫描: decodes the camera's preview frames until one holds a barcode, beeps and returns
 * RESULT_OK with its text in extra "result". Back returns no data.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Null while paused, and after a failed open.
	 */
	private Camera camera;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; startPreview needs it.
	 */
	private SurfaceHolder surface;
	/**
	 * One reader is reused for all frames and reset after every attempt, so no state carries from
	 * one frame to the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no id opens the first back-facing camera and throws a
			// RuntimeException when the camera is busy or access is refused.
			camera = Camera.open();
		} catch (RuntimeException e) {
			ToastManager.makeToast(this, "无法打开相机");
			finish();
			return;
		}
		// The callback is set before the preview starts, so the first frame already reaches
		// onPreviewFrame.
		camera.setPreviewCallback(this);
		if (surface != null)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so that no frame is handed over for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surface);
			camera.startPreview();
		} catch (IOException e) {
			ToastManager.makeToast(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
	}

	/** 预览帧(NV21)：亮度部分交给zxing识别，识别不出就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is scanned from (0,0) at full width and height, and false means it is
		// not mirrored. For a 640x480 preview, the Y plane read here is the first 307200 bytes of
		// the NV21 buffer.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		String text;
		try {
			text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// A frame with no code returns quietly, and the finally block still resets the reader.
			return;
		} finally {
			reader.reset();
		}
		// Frame delivery stops here, so a later frame cannot decode again and set the result a
		// second time.
		camera.setPreviewCallback(null);
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			// The player releases itself once the beep ends; create returns null when the sound
			// cannot be loaded, and then there is no beep.
			beep.setOnCompletionListener(MediaPlayer::release);
			beep.start();
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
