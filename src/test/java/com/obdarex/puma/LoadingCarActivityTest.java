/*
 * Checks that the menu's loading and unloading buttons each open their own screen, which lists
 * four tasks under the title 出入车位任务列表 and shows the screen's type, 装车 or 卸车, in the fourth row.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingCarActivityTest extends AppTestCase {

	@Test
	public void loadingAndUnloadingOpenFromTheMenuWithTheirLists() {
		MainMenuActivity menu = loginToMenu();
		int[] buttons = { R.id.loading_car, R.id.unloading_car };
		Class<?>[] screens = { LoadingCarActivity.class, UnLoadingCarActivity.class };
		String[] types = { "装车", "卸车" };
		// The three arrays are read at the same index, so each button is paired with its screen
		// and its expected row type.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The unchecked cast lets a single loop build both screens from the intent the menu
			// started.
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], next).setup().get();
			ListView list = screen.findViewById(R.id.loading_list);
			assertEquals(4, list.getAdapter().getCount());
			TextView type = list.getAdapter().getView(3, null, list).findViewById(R.id.loading_type);
			assertEquals(types[i], type.getText().toString());
			assertEquals("出入车位任务列表", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
		}
	}
}
