/*
 * Checks the warehouse transfer screen opened from the main menu. It lists the goods on the
 * logged-in car with a count and a money total. Its store button marks them stored in the stub
 * server's storage table, clears the list and hides layout_wt. Storing is refused when there is no
 * network, offering the wireless settings, and when the server has no storable rows. Reopening
 * after a store finds nothing left.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obdarex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WarehouseTransitionActivityTest extends AppTestCase {

	private WarehouseTransitionActivity open() {
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_warehouse_transition).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(WarehouseTransitionActivity.class.getName(), next.getComponent().getClassName());
		// Built from the intent the menu queued, then settled so the list has loaded before it is
		// returned.
		WarehouseTransitionActivity warehouse = Robolectric.buildActivity(WarehouseTransitionActivity.class, next)
				.setup().get();
		settle();
		return warehouse;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theGoodsOnTheCarAreListedWithTotalsAndStored() {
		WarehouseTransitionActivity warehouse = open();
		View root = warehouse.getWindow().getDecorView();
		// Three rows whose payments add up to 155.50; the first row alone shows 120.00.
		assertEquals("3 155.50", text(root, R.id.wh_totalnum) + " " + text(root, R.id.wh_money));
		ListView list = warehouse.findViewById(R.id.wh_listView1);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// Five texts of the first row, joined with single spaces.
		assertEquals("01 运单号: W20260105001 接 3件 120.00", text(first, R.id.wl_totalnum) + " "
				+ text(first, R.id.wl_code) + " " + text(first, R.id.wl_scan) + " " + text(first, R.id.wl_num)
				+ " " + text(first, R.id.wl_payment));

		warehouse.findViewById(R.id.wh_storage).performClick();
		settle();
		assertEquals("入库成功3票", ShadowToast.getTextOfLatestToast());
		// A successful store empties the adapter and hides layout_wt, and storage row 3 now has
		// isStorage "1".
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, warehouse.findViewById(R.id.layout_wt).getVisibility());
		assertEquals("1", server.find("storage", "id", "3").get("isStorage").getAsString());
		// Reopening finds nothing left for the car and says so in a toast.
		open();
		assertEquals("没有需要入库任务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutANetworkStoringOffersTheWirelessSettings() {
		WarehouseTransitionActivity warehouse = open();
		ConnectivityManager network = (ConnectivityManager) warehouse.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click shows a dialog at once without a settle, and storage
		// row 1 keeps isStorage "0".
		shadowOf(network).setActiveNetworkInfo(null);
		// Counted before the click so that dialogs shown earlier in the test don't affect the
		// check.
		int dialogs = ShadowDialog.getShownDialogs().size();
		warehouse.findViewById(R.id.wh_storage).performClick();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请打开GPRS或WIFI连接", shadowOf(dialog).getMessage().toString());
		// The positive button starts the system wireless settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(warehouse).getNextStartedActivity().getAction());
		assertEquals("0", server.find("storage", "id", "1").get("isStorage").getAsString());
	}

	@Test
	public void aRefusedStorageKeepsTheListAndAnEmptyCarHasNothingToStore() {
		WarehouseTransitionActivity warehouse = open();
		// Emptying the storage table after the list has loaded makes the store fail. The screen
		// keeps its three rows and its summary layout.
		server.data.add("storage", new JsonArray());
		warehouse.findViewById(R.id.wh_storage).performClick();
		settle();
		assertEquals("没有可入库的运单", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((ListView) warehouse.findViewById(R.id.wh_listView1)).getAdapter().getCount());
		assertEquals(View.VISIBLE, warehouse.findViewById(R.id.layout_wt).getVisibility());

		// Reopened against the empty table, the list is empty. The store button is then refused
		// with a different message, and the layout is hidden.
		warehouse = open();
		assertEquals("没有需要入库任务", ShadowToast.getTextOfLatestToast());
		warehouse.findViewById(R.id.wh_storage).performClick();
		assertEquals("没有需要入库的任务", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, warehouse.findViewById(R.id.layout_wt).getVisibility());
	}
}
