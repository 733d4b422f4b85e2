package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.data.MyLocation;
import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.R;
import com.obdarex.receivtask.WaybillTestCase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** What the query screens' tests share: the query sub-menu, date pickers, spinners and lists. */
public abstract class QueryTestCase extends WaybillTestCase {

	/** Logs in (the phone allowed to locate itself) and opens the query sub-menu's entry. */
	protected <T extends Activity> T fromQueryMenu(int entry, Class<T> type) {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_query).performClick();
		Dialog subMenu = ShadowDialog.getLatestDialog();
		assertEquals(true, subMenu.isShowing());
		subMenu.findViewById(entry).performClick();
		T screen = next(menu, type);
		settle();
		return screen;
	}

	/** The phone is in the city: its Geocoder names it for the position the GPS reports. */
	protected void inCity(String city) throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, city + "中山五路1号");
		shadowOf((Geocoder) get(MyLocation.getInstance(), "mGeocoder")).setFromLocation(Collections.singletonList(address));
		locate(23.1291, 113.2644);
		assertEquals(city, MyLocation.getInstance().getCity());
	}

	/**
	 * Picks the day daysAgo days before today in the date field's picker, which a click opens (or
	 * on the page screens a touch).
	 */
	protected void pick(Activity screen, int field, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		View view = screen.findViewById(field);
		view.performClick();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Selects the spinner's entry that shows text, and lets its listener run. */
	protected void choose(Activity screen, int id, String text) {
		Spinner spinner = screen.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++)
			if (text.equals(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString())) {
				spinner.setSelection(i);
				settle();
				return;
			}
		fail(text + " is not offered");
	}

	/** The list's row at position, as its adapter shows it. */
	protected static View row(Activity screen, int list, int position) {
		ListView view = screen.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	protected static int rows(Activity screen, int list) {
		return ((ListView) screen.findViewById(list)).getAdapter().getCount();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts of the row's views, joined with spaces. */
	protected static String texts(View row, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids)
			texts.append(texts.length() == 0 ? "" : " ").append(text(row, id));
		return texts.toString();
	}
}
