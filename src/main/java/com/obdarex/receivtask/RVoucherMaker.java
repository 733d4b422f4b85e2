/*
 * Makes a waybill on site for the task passed in the intent under "taskInfo": the user scans or
 * types the waybill number, enters a piece count, can photograph the goods, then prints. Pressing
 * print starts a chain of background tasks, each launched from the previous one's onPostExecute:
 * ManufactWaybill checks the number, UploadPictureTask sends the photo and keeps the returned
 * address in imgAddress, and MakeOrderPictureTask submits the order and then starts a
 * PrintActionTask on the chosen printer. The print callbacks end in PrintActionTaskReturn, which
 * goes back to ReceivingTaskActivity. One photo file is shared by all of them: the camera writes
 * it, imageZoom shrinks and rewrites it, the upload reads it and onDestroy deletes it. Bluetooth
 * setup fills bluelist, which backs the printer spinner.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.common.Constant;
import com.obdarex.data.IsMakeOrder;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.Waybill;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.other.PrintActionTask;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.Base64Encoder;
import com.obdarex.util.Md5Util;
import com.obdarex.util.ToastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RVoucherMaker extends Activity implements View.OnClickListener,
		PrintActionTask.PrintActionTaskInterface {
	Spinner spinner;
	/**
	 * Request codes for onActivityResult; they differ from BlueEnable (100), so each result can be
	 * told apart.
	 */
	private static final int RESULT_SCAN_ID = 241;
	private static final int RESULT_IMAGE_CAPTURE = 242;

	private EditText txtId, txtCount, txtPrintCount;
	private ImageView imgView;
	private Button btnScan, btnTakePhoto, btnPreview, btnPrint, btnQuit;
	private Button btnBack;
	private ProgressDialog progressDialog;
	/**
	 * Named once from the creation time, so the camera, preview, resize, upload and cleanup all
	 * use the same file.
	 */
	private File mCurrentPhotoFile = new File(Environment
			.getExternalStorageDirectory() + "/xb/image/"
			+ System.currentTimeMillis() + ".jpg");
	private TaskDetailInfo mTask;
	private String deptId;
	/**
	 * Task-update text from the order result; set only after a successful order and read by
	 * PrintActionTaskReturn to decide whether the local task is deleted.
	 */
	private String SpecialStatu;
	PrintorAdapt spinnerAdapter = new PrintorAdapt();
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Paired printers whose name contains XT or xt; PrintorAdapt reads it directly, so it must be
	 * notified after any change.
	 */
	ArrayList<BluetoothDevice> bluelist = new ArrayList<BluetoothDevice>();
	private final static int BlueEnable = 100;
	/**
	 * Printer handed to PrintActionTask; stays null when no matching printer is paired.
	 */
	BluetoothDevice device;
	private static final String tag = RVoucherMaker.class.getSimpleName();
	/**
	 * Image address returned by the upload; it is sent with the order as it stands, even when the
	 * user continues after a failed upload.
	 */
	String imgAddress = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_vourcher_maker);
		// The task that receives the waybill number and, after a successful order, is saved and
		// marked locally.
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		deptId = AccountManager.getInstance(this).getAccount().getDeptId();
		if (mTask != null) {
			// Shows a notice the user must dismiss when the task's other requirements contain a
			// fixed phrase.
			if (mTask.getOtherreq().contains("\u6536\u96c6\u4fe1\u606f")) {
				new AlertDialog.Builder(this).setMessage("\u6b64\u5355\u9700\u6536\u96c6\u8be6\u7ec6\u4fe1\u606f")
						.setCancelable(false).setPositiveButton("\u786e\u5b9a", null)
						.create().show();
			}
		}
		initView();
		// initBlue may start the enable request, whose answer arrives in onActivityResult under
		// BlueEnable.
		initBlue();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText("\u73b0\u573a\u5236\u5355");
		btnBack = (Button) findViewById(R.id.rt_iv_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		txtId = (EditText) findViewById(R.id.txtId);
		txtCount = (EditText) findViewById(R.id.txtCount);
		txtPrintCount = (EditText) findViewById(R.id.txtPrintCount);
		imgView = (ImageView) findViewById(R.id.imgView);
		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(this);
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnPreview = (Button) findViewById(R.id.btnPreview);
		btnTakePhoto.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnPrint = (Button) findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(this);
		btnQuit = (Button) findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("\u56fe\u7247\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
		spinner = (Spinner) this.findViewById(R.id.printers);// 得到Spinner对象
		txtCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the piece count into the print count, capped at 10: empty gives 0, 7
				// gives 7, 25 gives 10.
				if (s.length() == 0)
					txtPrintCount.setText("0");
				else if (Integer.parseInt(s.toString()) < 10)
					txtPrintCount.setText(s);
				else
					txtPrintCount.setText("10");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		spinner.setAdapter(spinnerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preview is enabled only once the photo file exists; checking on every resume picks up
		// the file after the camera returns.
		btnPreview.setEnabled(mCurrentPhotoFile.exists());
	}

	@Override
	protected void onDestroy() {
		// Removes the photo from external storage when the screen goes away.
		if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile.delete();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rt_iv_back:
			finish();
			break;
		case R.id.btnScan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, RESULT_SCAN_ID);
			break;
		case R.id.btnTakePhoto:
			try {
				// The photo path is on external storage, so the camera is only launched when it is
				// mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent photoIntent = getTakePickIntent(this.mCurrentPhotoFile);
					startActivityForResult(photoIntent, RESULT_IMAGE_CAPTURE);
				} else {
					Toast.makeText(this, "\u6ca1\u6709SD\u5361", Toast.LENGTH_LONG).show();
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnPreview:
			Intent previewIntent = new Intent(Intent.ACTION_VIEW);
			previewIntent.setDataAndType(Uri.fromFile(mCurrentPhotoFile), "image/*");
			startActivity(previewIntent);
			break;
		case R.id.btnPrint:
			// Print needs an upload URL and a waybill number, plus a photo when
			// Constant.IS_HAVE_IMG_MAKER is 1; otherwise the photo is optional.
			if (Constant.UPLOAD_URL == null
					|| Constant.UPLOAD_URL.trim().length() == 0) {
				Toast.makeText(this, "\u672a\u83b7\u53d6\u5230\u56fe\u7247\u4e0a\u4f20\u5730\u5740", Toast.LENGTH_LONG).show();
			} else if ("".equals(txtId.getText().toString().trim())
					|| (Constant.IS_HAVE_IMG_MAKER == 1 && !mCurrentPhotoFile
							.exists()))
				Toast.makeText(this, "\u8fd0\u5355\u53f7\u6216\u7167\u7247\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_LONG).show();
			else {
				new ManufactWaybill().execute(new Integer[] {});// 先验证运单号
			}
			break;
		case R.id.btnQuit:
			finish();
			break;
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera app write the full picture into f instead of returning a
	 * thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Bluetooth enable result is handled first; its code matches no case below, so nothing
		// more runs for it.
		if (requestCode == BlueEnable) {
			if (resultCode == Activity.RESULT_OK) {
				getAllBluetooth();
			} else {
				ToastManager.makeToast(this, "\u84dd\u7259\u8bbe\u5907\u6253\u5f00\u5931\u8d25");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans or photos stop here; RESULT_FIRST_USER is accepted as well as RESULT_OK.
		if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_FIRST_USER) {
			return;
		}
		switch (requestCode) {
		case RESULT_SCAN_ID:// 获取扫描结果
			// The capture screen returns the scanned text under "result".
			txtId.setText(data.getStringExtra("result"));
			break;
		case RESULT_IMAGE_CAPTURE:
			// Decodes the full camera image on the main thread, then shrinks and rewrites it in
			// the background while a progress dialog covers the screen.
			final Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile
					.getAbsolutePath());
			new AsyncTask<Bitmap, Bitmap, Bitmap>() {
				@Override
				protected void onPreExecute() {
					progressDialog.show();
					System.out.println("pre: "
							+ mCurrentPhotoFile.length() / 1024 + "KB_"
							+ bitmap.getWidth() + "_" + bitmap.getHeight());
				}

				@Override
				protected Bitmap doInBackground(Bitmap... params) {
					// Targets a JPEG of about 100 KB.
					return imageZoom(params[0], 100d);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					System.out.println("next:"
							+ mCurrentPhotoFile.length() / 1024 + "KB_"
							+ result.getWidth() + "_" + result.getHeight());
					// Shows the shrunk bitmap; the file on disk now holds the same image.
					imgView.setImageBitmap(result);
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}.execute(bitmap);
			break;
		}
	}

	/**
	 * Estimates the JPEG size at quality 75, scales both sides by one over the square root of the
	 * overshoot so the pixel count falls by that factor, then overwrites mCurrentPhotoFile at
	 * quality 75. Example: 300 KB against a 100 KB limit gives i = 3, and a 3000x2000 image
	 * becomes about 1732x1155. The size is counted in whole kilobytes, because image.length / 1024
	 * is integer division; images at or under the limit are saved unscaled.
	 */
	public Bitmap imageZoom(Bitmap bitmap, double maxSize) {
		// 图片允许最大空间 单位：KB
		double maxSize2 = maxSize;
		// 将bitmap压缩到数组中，用于估算图片大小
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		byte[] image = baos.toByteArray();
		// 将字节换成KB
		double mid = image.length / 1024;
		if (mid > maxSize2) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize2;
			// 按比例缩放
			bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
					bitmap.getHeight() / Math.sqrt(i));
		}
		// 最后再次保存
		try {
			if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
				mCurrentPhotoFile.delete();
			}
			// Write errors are only logged; the bitmap is still returned and shown.
			FileOutputStream fous = new FileOutputStream(mCurrentPhotoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fous);
			fous.flush();
			fous.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When scaling ran, zoomImage has recycled the input bitmap, so callers must use this
		// return value.
		return bitmap;
	}

	/**
	 * 对图片进行放大或缩小
	 * 
	 * @param bgimage
	 *            需缩放的图片
	 * @param newWidth
	 *            缩放后的宽度
	 * @param newHeight
	 *            缩放后的高度
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Separate ratios let width and height scale independently; imageZoom passes the same
		// factor for both, which keeps the aspect ratio.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The matrix makes createBitmap return a scaled copy; the source is recycled right after,
		// so it must not be drawn again.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		bgimage.recycle();
		return bitmap;
	}

	/**
	 * 上传照片
	 * 
	 */
	class UploadPictureTask extends NetTask {
		public UploadPictureTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {
			// Every path sets a result: RESULTCODE_SUCC on success, or a Result built from a
			// message for each kind of failure.
			Result<List<String>> succResult = null;
			try {
				Downloader downloader = new Downloader(
						RVoucherMaker.this);
				String[] result = null;
				// With no photo file, result stays null and the task reports an upload failure.
				if (mCurrentPhotoFile.exists()) {
					StringBuffer sb = new StringBuffer();
					InputStream in = null;
					try {
						in = new FileInputStream(mCurrentPhotoFile);
						// base64按块分次进行encode
						int BUFFER_LENGTH = 20 * 1023;
						byte[] buffer = new byte[BUFFER_LENGTH];
						int readLength;
						// 每次读取20*1023字节(3的倍数，各块编码拼接后仍是一个Base64串)，最后一次只编码实际读取的部分
						while ((readLength = in.read(buffer)) != -1) {
							// Example: a 50000-byte file is read as 20460, 20460 and 9080 bytes,
							// and only the last chunk is copied down to its real length.
							byte[] chunk = readLength == BUFFER_LENGTH ? buffer
									: Arrays.copyOf(buffer, readLength);
							sb.append(Base64Encoder.encode(chunk));
						}
						in.close();
						String ret = sb.toString();
						// 设置参数中的一些值
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String curTime = df.format(new Date());
						// The clear text joins "phone", the account's job number and a 14-digit
						// timestamp; uploadFile receives it together with the MD5 of the clear
						// text followed by encrypt_key.
						String clearText = "phone"
								+ AccountManager.getInstance(
										RVoucherMaker.this).getAccount()
										.getJobNum() + curTime;
						String encrypt_key = "YOUR_SIGN_KEY";
						String secret = Md5Util.md5(clearText + encrypt_key);
						@SuppressWarnings("unused")
						SimpleDateFormat df2 = new SimpleDateFormat(
								"yyyyMMddHHmmssSSS");
						String curTimeFilename = df.format(new Date());
						// Server file name: waybill number, a dash, the same-second timestamp,
						// then the local file's extension, e.g. AB123-<timestamp>.jpg.
						String fileName = txtId.getText().toString() + "-"
								+ curTimeFilename
								+ mCurrentPhotoFile.getName().substring(
										mCurrentPhotoFile.getName().lastIndexOf(
												"."));
						// Element 0 of the returned array equal to "1" marks success, and element
						// 1 carries the image address.
						result = downloader.uploadFile(clearText, secret,
								fileName, "phonewaybill", deptId, ret);
					} catch (FileNotFoundException e) {
						Log.e(tag, e.toString());
					} catch (IOException ie) {
						Log.e(tag, "" + ie.toString());
					}
				}
				if (result != null && result.length != 0) {
					if ("1".equals(result[0])) {
						imgAddress = "";
						if (result != null && result.length > 1) {
							imgAddress = result[1];
						}
						// A success reply without an address is still reported as a failure.
						if (imgAddress.trim().length() == 0) {
							succResult = new Result<List<String>>(
									"webservice\u8fd4\u56de\u4e0a\u4f20\u6210\u529f\uff0c\u4f46\u6ca1\u8fd4\u56de\u56fe\u7247\u5730\u5740\u3002");
						} else {
							succResult = new Result<List<String>>();
							succResult.setResultCode(Constant.RESULTCODE_SUCC);
						}
					} else {
						succResult = new Result<List<String>>(
								"webservice\u901a\u77e5\u4e0a\u4f20\u5931\u8d25");
					}
				} else {
					succResult = new Result<List<String>>(
							"\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff01");
				}
			} catch (Exception e) {
				succResult = new Result<List<String>>(
						"\u4e0a\u4f20\u8fc7\u7a0b\u4e2d\u5f02\u5e38");
			}
			return succResult;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Closes NetTask's dialog, if any, before branching.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Success means no exception text and a result code that is absent or RESULTCODE_SUCC;
			// then the order is submitted straight away.
			if (result != null
					&& (result.getException() == null || "".equals(result
							.getException()))
					&& (result.getResultCode() == null || result.getResultCode()
							.equals(Constant.RESULTCODE_SUCC))) {
				new MakeOrderPictureTask(RVoucherMaker.this)
						.execute(new Object[] {});// 这里是制单上传服务器的调用！
			} else {
				Log.d("\u56fe\u7247\u4e0a\u4f20\u672a\u6210\u529f\u7279\u6b8a\u60c5\u51b5", "\u56fe\u7247\u4e0a\u4f20\u672a\u6210\u529f\u7279\u6b8a\u60c5\u51b5");
				// Only messages containing "webservice" are toasted; the two built from a server
				// reply contain it, and the local-failure ones do not.
				if (result.getException().contains("webservice")) {
					ToastManager.makeToast(RVoucherMaker.this,
							result.getException());
				}

				// The user can still submit: confirming starts MakeOrderPictureTask with
				// imgAddress as it stands, and cancelling leaves the screen open.
				AlertDialog.Builder builder = new AlertDialog.Builder(RVoucherMaker.this)
						.setMessage("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\u4e86\uff0c\u662f\u5426\u7ee7\u7eed\u63d0\u4ea4 ").setCancelable(false);
				builder.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new MakeOrderPictureTask(RVoucherMaker.this)
										.execute(new Object[] {});// 这里是制单上传服务器的调用！
							}
						});
				builder.setNegativeButton("\u53d6\u6d88", null);
				builder.create().show();
			}
		}
	}

	/**
	 * 调用webservice,提交制单信息
	 * 
	 */
	private class MakeOrderPictureTask extends NetTask {
		public MakeOrderPictureTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// Reuses NetTask's dialog if one exists and sets the message only on a new one.
			if (dialog == null) {
				dialog = new ProgressDialog(RVoucherMaker.this);
				dialog.setMessage("\u6b63\u5728\u6267\u884c\u5236\u5355...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {
			Result<List<String>> result;
			try {
				// The task, which already carries the waybill number, is saved locally before the
				// order is sent, so it is stored even if the request fails.
				DBInstance.getInstance(RVoucherMaker.this)
						.createOrUpdateTaskDetailInfo(mTask); // 本地数据库
				Downloader downloader = new Downloader(
						RVoucherMaker.this);
				// Sends the order id, waybill number, piece and print counts as trimmed text, the
				// image address, the car number and the account's job number, name and department.
				result = downloader
						.makeOrderPicture(
								mTask.getOrderId(),
								txtId.getText().toString().trim(),
								txtCount.getText().toString().trim(),
								txtPrintCount.getText().toString().trim(),
								imgAddress,
								mTask.getCarnum(),
								AccountManager.getInstance(RVoucherMaker.this)
										.getAccount().getJobNum(),
								String.valueOf(AccountManager
										.getInstance(RVoucherMaker.this)
										.getAccount().getPsnName()),
								AccountManager.getInstance(RVoucherMaker.this)
										.getAccount().getDeptId(), mTask
										.getTaskCode());
			} catch (Exception e) {
				// Any exception during the save or the send becomes a failure Result.
				result = new Result<List<String>>("\u5236\u5355\u64cd\u4f5c\u5931\u8d25\uff01");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Success is judged only by the reason text equalling a fixed string; anything else
			// goes to the toast branch.
			if (result != null && result.getReason() != null
					&& result.getReason().equals("\u6210\u529f")) {
				// Label data for the printer: pkgcount takes the print count text, and count takes
				// the piece count.
				Waybill info = new Waybill();
				info.setWaybillid(txtId.getText().toString().trim());
				info.setPkgcount(txtPrintCount.getText().toString().trim());
				// An empty piece count is taken as 0, as the print count shows once it is cleared.
				String count = txtCount.getText().toString().trim();
				info.setCount(count.length() == 0 ? 0 : Integer.valueOf(count));
				IsMakeOrder ismake = new IsMakeOrder();
				// Records locally that an order was made for this task's internal id.
				ismake.setID(mTask.getId() + "");// task内部id
				ismake.setIsorder("YES");
				DBInstance.getInstance(RVoucherMaker.this)
						.createIsMakeOrder(ismake);// 保存制单详情本地
				// A task-update value marks the task finished in memory and is kept for
				// PrintActionTaskReturn.
				if (result.getTaskUpdate() != null) {
					SpecialStatu = result.getTaskUpdate();
					mTask.setOrderStatus("\u5df2\u5b8c\u6210");
					mTask.setTaskState("\u5df2\u5b8c\u6210");
				}
				// Printing follows every successful order and reports back through printSuccess or
				// printFailed, both of which leave the screen.
				PrintActionTask task = new PrintActionTask(RVoucherMaker.this,
						info, 0, device, RVoucherMaker.this, false);
				task.execute();
			} else {
				// On failure the reason is shown, or else the exception text; a null result shows
				// nothing.
				if (result != null) {
					if (result.getReason() != null)
						ToastManager.makeToast(RVoucherMaker.this,
								result.getReason());
					else if (result.getException() != null)
						ToastManager.makeToast(RVoucherMaker.this,
								result.getException());
				}
			}
		}
	}

	/**
	 * 检验运单号是否重复
	 * 
	 */
	private class ManufactWaybill extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Its own dialog, separate from NetTask's, because this task extends AsyncTask directly.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new ProgressDialog(RVoucherMaker.this);
				dialog.setMessage("\u6b63\u5728\u68c0\u67e5\u8fd0\u5355\u53f7...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean ok = false;
			try {
				// True means the number is free. Without a network the check is skipped and true
				// is returned; an exception returns false, which the user sees as a used number.
				if (isNetworkConnected(RVoucherMaker.this)) {// 连接网络判断运单号是否存在
					Downloader downloader = new Downloader(RVoucherMaker.this);
					Boolean result = downloader.manufactWaybill(txtId.getText()
							.toString().trim());
					return result;// 这里要注意“存在为false” 和 “不存在为true”
				} else {
					return true;
				}
			} catch (Exception e) {
				Log.d("\u5236\u5355", "\u9a8c\u8bc1\u8fd0\u5355\u53f7\u5f02\u5e38");
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// Stores the waybill number on the task before the upload, so MakeOrderPictureTask
				// saves it with the task.
				mTask.setDdnum(txtId.getText().toString().trim());// 运单号
				// The upload comes next; the null params are not read by doInBackground.
				new UploadPictureTask(RVoucherMaker.this).execute((Object[]) null);

			} else {
				new AlertDialog.Builder(RVoucherMaker.this)
						.setMessage("\u8f93\u5165\u7684\u8fd0\u5355\u53f7\u5df2\u4f7f\u7528\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u53ef\u7528\u7684\u8fd0\u5355\u53f7!")
						.setPositiveButton("\u786e\u8ba4",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only makes the field focusable; focus is not moved.
										txtId.setFocusable(true);
									}
								}).show();
			}
		}
	}

	/**
	 * Every branch returns to ReceivingTaskActivity with CLEAR_TOP and the task's plate number,
	 * then finishes; the local task is deleted only when SpecialStatu equals one fixed status
	 * string.
	 */
	void PrintActionTaskReturn() {
		if (SpecialStatu != null && SpecialStatu.length() > 0) {
			if (SpecialStatu.equals("\u72b6\u6001\u66f4\u65b0\u6210\u529f")) {
				DBInstance.getInstance(RVoucherMaker.this).deleteTask(mTask);// 删除本地的任务信息
				Intent intent = new Intent(RVoucherMaker.this,
						ReceivingTaskActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("platenum", mTask.getCarnum());
				startActivity(intent);
				finish();
			} else {
				new AlertDialog.Builder(RVoucherMaker.this)
						.setMessage("\u66f4\u65b0\u4efb\u52a1\u72b6\u6001\u5931\u8d25").setCancelable(false);
				Intent intent = new Intent(RVoucherMaker.this,
						ReceivingTaskActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("platenum", mTask.getCarnum());
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(RVoucherMaker.this,
					ReceivingTaskActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("platenum", mTask.getCarnum());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 蓝牙
	 */
	protected void initBlue() {
		// With no adapter, the list stays empty and device stays null.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			ToastManager.makeToast(this, "\u8be5\u673a\u5668\u4e0d\u652f\u6301\u84dd\u7259\u8bbe\u5907");
		} else {
			// 蓝牙设备功能存在判断蓝牙是否打开
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The answer comes back in onActivityResult under BlueEnable, which fills the list
				// on RESULT_OK.
				startActivityForResult(enableBtIntent, BlueEnable);
			} else {
				getAllBluetooth();
			}
		}
	}

	protected void getAllBluetooth() {
		// Only bonded devices are listed; no discovery is run.
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();// 获取所有配对蓝牙
		if (devices.size() > 0) {
			for (Iterator<BluetoothDevice> iterator = devices.iterator(); iterator
					.hasNext();) {
				BluetoothDevice device = iterator.next();
				// Skips devices already listed, so a second call adds no duplicates.
				if (!bluelist.contains(device)) {
					String name = device.getName();
					// The match is case-sensitive on each form: "XT-200" and "xt200" match, but
					// "Xt200" does not.
					if (name != null
							&& (name.contains("XT") || name.contains("xt")))
						bluelist.add(device);
				}
			}
			// The first match becomes the print target; nothing here reads the spinner's
			// selection.
			if (this.bluelist.size() > 0)
				device = this.bluelist.get(0);
			spinnerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns true as soon as any reported network is CONNECTED; no service or no network info
		// gives false.
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager != null) {
			NetworkInfo[] mnInfo = cManager.getAllNetworkInfo();
			if (mnInfo != null) {
				for (int i = 0; i < mnInfo.length; i++) {
					if (mnInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 制单时的打印机列表适配器
	 */
	public class PrintorAdapt extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads bluelist live, so notifyDataSetChanged after getAllBluetooth is enough to
			// refresh the spinner.
			return bluelist.size();
		}

		@Override
		public Object getItem(int position) {
			return bluelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v;
			// Reuses the row view; the rows are plain TextViews, so the cast holds for views this
			// adapter made.
			if (convertView == null)
				v = new TextView(RVoucherMaker.this);
			else
				v = (TextView) convertView;
			v.setText(bluelist.get(position).getName());
			v.setTextColor(Color.BLACK);
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			v.setPadding(10, 20, 10, 20);
			return v;
		}
	}

	@Override
	public void printSuccess() {
		// Printing finished: leave through PrintActionTaskReturn.
		PrintActionTaskReturn();
	}

	public void printFailed() {
		// The order already stands, so a failed print shows a message and then leaves the screen
		// the same way a success does.
		ToastManager.makeToast(this, "\u6253\u5370\u5931\u8d25\uff0c\u8bf7\u8865\u6253\u6807\u8bc6\u7b7e!");
		PrintActionTaskReturn();
	}
}
