/*
 * Prints waybill labels on a Bluetooth label printer as a background task. doInBackground calls
 * onStartPrint once per package, up to a cap. Each call connects through OpenPrinter, draws a
 * barcode, a bitmap and text lines, prints, and advances to the next label mark, and its finally
 * block closes the connection. The status code from the last call becomes the task result.
 * onPostExecute turns that code into a toast and into the optional PrintActionTaskInterface
 * callbacks.
 */
package com.obdarex.other;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.obdarex.common.Constant;
import com.obdarex.data.Waybill;
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.ToastManager;

import zpSDK.zpSDK.zpSDK_2;

public class PrintActionTask extends AsyncTask<Integer, Integer, Integer> {

	// 最多打印的张数
	private int MaxPrintCount = Constant.PRINTCOUNT;
	private Context mContext;
	private Waybill info;
	private int printStyle;
	private BluetoothDevice myDevice;
	private PrintActionTaskInterface printActionTaskInterface;
	private BluetoothAdapter myBluetoothAdapter;

	public PrintActionTask(Context context, Waybill info, int style,
			BluetoothDevice mdevice, final PrintActionTaskInterface pati,
			Boolean isAdd) {
		super();
		this.mContext = context;
		this.info = info;
		this.printStyle = style;
		this.myDevice = mdevice;
		// With isAdd the cap becomes the waybill's own package count, so every package gets a
		// label; otherwise Constant.PRINTCOUNT limits how many are printed.
		if (isAdd) {
			// 按运单的实际件数打印
			MaxPrintCount = Integer.valueOf(info.getPkgcount());
		}
		if (pati != null) {
			this.printActionTaskInterface = pati;
		}

	}

	/**
	 * 打印一张运单标签，返回打印状态码(1为成功)
	 * 
	 * @param info
	 *            所打运单信息
	 * @param bar
	 *            条码内容
	 * @throws Exception
	 */
	private int onStartPrint(Waybill info, String bar, int printstyle,
			int pagecount) throws Exception {
		// Width and height of the page that zp_page_create allocates for each label.
		double w = 72.0;
		double h = 40.0;

		try {
			if (myDevice == null)
				Log.v("====跟踪1", "myDevice == null");
			else
				Log.v("====跟踪1", myDevice.getAddress());

			// With no device the method returns 0 without connecting, though the finally block
			// still calls zp_close.
			if (myDevice == null) {
				return 0;
			} else {
				// A connection is opened for every label, because the finally block closes it
				// after each one.
				int openStatus = this.OpenPrinter(myDevice.getAddress());
				if (openStatus != 1) {
					return openStatus;
				} else {
					zpSDK_2.zp_page_clear();
					if (zpSDK_2.zp_page_create(w, h)) {

						Bitmap mBitmap = BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.xb);

						zpSDK_2.zp_draw_barcode(3.0, 5.0, bar,
								zpSDK_2.BARCODE_TYPE.BARCODE_CODE128, 11.0, 3, 0);
						zpSDK_2.zp_draw_bitmap(mBitmap, 350.0, 44.0);
						zpSDK_2.zp_draw_text_ex(3.0, 25.0, "运单号:" + info.getWaybillid(),
								"黑体", 5.0, 0, false, false, false);
						zpSDK_2.zp_draw_text_ex(48.0, 25.0, "件数:" + info.getCount(), "黑体",
								5.0, 0, false, false, false);
						zpSDK_2.zp_draw_text_ex(3.0, 34.0, "PUMA -", "黑体", 6.0, 0, false,
								false, false);
						// 當前登錄賬號的部門
						String deptId = AccountManager.getInstance(mContext)
								.getAccount().getDeptId();
						zpSDK_2.zp_draw_text_ex(28.0, 34.0, deptId, "黑体", 6.0, 0, false,
								false, false);
						// Error status is checked before printing (1005) and again after the print
						// and label feed (1007); a print call that returns false gives 1006.
						if (zpSDK_2.zp_printer_check_error()) {
							return 1005;
						} else {

							if (zpSDK_2.zp_page_print(false)) {
								zpSDK_2.zp_page_free();
								zpSDK_2.zp_goto_mark_label(30);
								if (zpSDK_2.zp_printer_check_error()) {
									return 1007;
								}
								return 1;
							} else {
								return 1006;
							}
						}
					} else {
						return 1004;
					}
				}
			}
		} catch (Exception ex) {
			// Rethrown so that doInBackground's catch sets the result to 0; zp_close in the
			// finally block still runs first.
			throw ex;
		} finally {
			try {
				zpSDK_2.zp_close();
			} catch (Exception ex2) {
				throw ex2;
			}
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int result = 0;
		try {
			// Runs min(package count, MaxPrintCount) times; for example, 5 packages with a cap of
			// 3 print three labels. A non-1 status does not stop the loop, and result keeps only
			// the status of the last label.
			for (int i = 0; i < Integer.valueOf(info.getPkgcount())
					&& i < MaxPrintCount; i++) {
				result++;
				result = this.onStartPrint(info, info.getWaybillid(),
						printStyle, i + 1);
			}
		} catch (Exception e) {
			// A parse or printer exception stops the loop and is reported as a failure (0).
			result = 0;
			Log.e("PrintActionTask", e.toString());
		}

		// 返回结果
		return result;
	}

	private ProgressDialog dialog;

	@Override
	protected void onPreExecute() {

		// 执行打印前提示
		super.onPreExecute();
		// The dialog field belongs to this task instance, so each execution builds a new dialog,
		// and touches outside it do not close it.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在打印，请稍后...");
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 执行打印完成后操作
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result == 1) {
			Log.d("打印成功", "打印成功");
			ToastManager.makeToast(mContext, "打印成功");
			if (printActionTaskInterface != null) {
				printActionTaskInterface.printSuccess();
			}

		} else {
			Log.d("打印失败", "打印失败");
			// This covers 0 (no device or an exception) and 1000–1003 (connection stage). Codes
			// 1004–1007 get the generic message.
			if (result <= 1003) {
				ToastManager
						.makeToast(
								mContext,
								"连接蓝牙打印机失败，请确保蓝牙打印机处于正常开机状态，并且在有效范围内");
			} else {
				ToastManager.makeToast(mContext, "打印失败");
			}
			if (printActionTaskInterface != null) {
				printActionTaskInterface.printFailed();
			}
		}
	}


	/**
	 * Description:使用蓝牙设备连接打印机 Return:连接操作过程状态
	 * 先检查BDAddress地址传入数据是否有效，然后获取蓝牙适配器和设备，最后尝试连接
	 */
	public int OpenPrinter(String BDAddress) throws Exception {
		// Stops at the first failing step: 1000 when the address fails the first check, 1001 with
		// no adapter, 1002 with no device, and 1003 when zp_open fails; success returns 1. It also
		// replaces myDevice with the device looked up from the address. Any exception, such as
		// getRemoteDevice rejecting a malformed address, is rethrown as a new generic Exception
		// without the original cause.
		try {
			if (BDAddress == "" || BDAddress == null) {
				return 1000;
			} else {
				myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (myBluetoothAdapter == null) {
					return 1001;
				} else {
					myDevice = myBluetoothAdapter.getRemoteDevice(BDAddress);
					if (myDevice == null) {
						return 1002;
					} else {
						// 连接指定蓝牙地址的打印机
						boolean retPrinter = zpSDK_2.zp_open(
								myBluetoothAdapter, myDevice);

						if (retPrinter == false) {
							return 1003;
						} else {
							return 1;
						}

					}
				}
			}
		} catch (Exception ex) {
			throw new Exception("连接打印机设备异常！");
		}

	}

	/**
	 * Lets the caller react once printing ends: printSuccess runs only for status 1, and
	 * printFailed runs for every other status, both on the UI thread after the dialog is
	 * dismissed.
	 */
	public interface PrintActionTaskInterface {
		void printSuccess();

		void printFailed();
	}

}
