package com.obdarex.other;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.R;
import com.obdarex.receivtask.WaybillTestCase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The screens of the main menu's sub-menu 其他. */
public abstract class OtherTestCase extends WaybillTestCase {

	/** Logs in (the phone allowed to locate itself), opens the sub-menu's entry and lets its screen load. */
	protected <T extends Activity> T other(int entry, Class<T> type) {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return other(loginToMenu(), entry, type);
	}

	protected <T extends Activity> T other(MainMenuActivity menu, int entry, Class<T> type) {
		menu.findViewById(R.id.m_iv_other).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		T screen = next(menu, type);
		settle();
		return screen;
	}
}
