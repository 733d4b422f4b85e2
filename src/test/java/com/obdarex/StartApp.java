/*
 * Launches the splash activity under Robolectric, waits until it starts the login screen, prints
 * the texts of both screens and saves the login screen as a PNG. Native graphics mode makes
 * drawing into the bitmap produce real pixels.
 */
package com.obdarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarex.puma.LoginActivity;
import com.obdarex.puma.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test): launches the app the way the launcher does, against the server that
 * system property puma.server names, and shows the login screen - its texts on standard output
 * and a screenshot in target/start/login.png. Run by start.sh.
 */
@RunWith(PumaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		System.out.println("SplashActivity: " + texts(splash.getWindow().getDecorView()));
		Intent next = null;
		// Polls up to 300 times with 100 ms sleeps, about 30 seconds in all. Each pass idles the
		// main looper so the splash's posted work runs, and the real sleep gives work on other
		// threads time to finish.
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(100);
		}
		if (next == null)
			throw new IllegalStateException("the splash screen did not open the login screen");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		View screen = login.getWindow().getDecorView();
		System.out.println("LoginActivity: " + texts(screen));

		// The bitmap takes the decor view's laid-out size; setup() has already measured the view
		// and laid it out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File("target/start/login.png");
		// Creates target/start when it is missing; try-with-resources closes the file even if
		// compress throws.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Each TextView, EditText included, adds its text in brackets, or its hint when the text
		// is empty. Groups recurse depth-first in child order.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			sb.append('[').append(text.getText().length() > 0 ? text.getText() : text.getHint()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				sb.append(texts(group.getChildAt(i)));
		}
		return sb.toString();
	}
}
