/*
 * Stand-in for the label printer's SDK (zpSDK, a Bluetooth printer: a device that can't be had
 * here): only the members that com.obdarex.other.PrintActionTask calls. Own code, written from
 * that caller. It accepts every page, reports no error, and keeps what it printed in PRINTED;
 * a test can have the coming connections fail (failingOpens) or break (brokenOpens).
 */
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class zpSDK_2 {
	public enum BARCODE_TYPE { BARCODE_CODE128 }

	/** A printed page: the printer it went to and what was drawn on it, in order. */
	public static class Page {
		public final String printer;
		public final double width, height;
		public final List<String> barcodes = new ArrayList<String>();
		public final List<String> texts = new ArrayList<String>();
		public final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		Page(String printer, double width, double height) {
			this.printer = printer;
			this.width = width;
			this.height = height;
		}
	}

	/** Every page printed since the list was last cleared. */
	public static final List<Page> PRINTED = new ArrayList<Page>();

	/** How many of the coming zp_open calls fail, as with a printer out of reach. */
	public static int failingOpens;
	/** How many of the coming zp_open calls throw, as with a connection that breaks. */
	public static int brokenOpens;

	private static BluetoothDevice printer;
	private static Page page;

	public static boolean zp_open(BluetoothAdapter adapter, BluetoothDevice device) {
		if (brokenOpens > 0) {
			brokenOpens--;
			throw new IllegalStateException("connection broken");
		}
		if (failingOpens > 0) {
			failingOpens--;
			return false;
		}
		printer = device;
		return device != null;
	}

	public static void zp_close() {
		printer = null;
	}

	public static void zp_page_clear() {
		page = null;
	}

	public static boolean zp_page_create(double width, double height) {
		if (printer == null)
			return false;
		page = new Page(printer.getName(), width, height);
		return true;
	}

	public static void zp_draw_barcode(double x, double y, String data, BARCODE_TYPE type,
			double height, int unitWidth, int rotate) {
		page.barcodes.add(data);
	}

	public static void zp_draw_bitmap(Bitmap bitmap, double x, double y) {
		page.bitmaps.add(bitmap);
	}

	public static void zp_draw_text_ex(double x, double y, String text, String font, double size,
			int rotate, boolean bold, boolean underline, boolean italic) {
		page.texts.add(text);
	}

	public static boolean zp_printer_check_error() {
		return false;
	}

	public static boolean zp_page_print(boolean rotate) {
		if (page == null)
			return false;
		PRINTED.add(page);
		return true;
	}

	public static void zp_page_free() {
		page = null;
	}

	public static void zp_goto_mark_label(int maxFeed) {
	}
}
