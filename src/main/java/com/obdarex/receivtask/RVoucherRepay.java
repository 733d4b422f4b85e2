/*
 * Lets the user attach a photo to an existing waybill. The waybill number comes from the launching
 * intent's "id" extra, from typing, or from a barcode scan. The camera writes to one JPEG file per
 * activity instance. A background task then shrinks that file toward about 100 KB and rewrites it
 * in place. Upload checks that the waybill exists, sends the file Base64-encoded with a signed
 * request, and on success records the returned picture address against the waybill with the
 * logged-in account's details.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.common.Constant;
import com.obdarex.data.MakeReceiptInfo;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.Waybill;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.puma.R;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RVoucherRepay extends Activity implements View.OnClickListener {
	private Button btnBack;
	private TaskDetailInfo mTask;
	private EditText txtId;
	private String waybillid;
	private ImageView imgView;
	private Button btnScan, btnTakePhoto, btnPreview, btnUpload, btnQuit;
	private Waybill info;
	private static final String tag = RVoucherRepay.class.getSimpleName();
	/**
	 * Request codes tell the scanner result apart from the camera result in onActivityResult.
	 */
	private static final int RESULT_SCAN_ID = 0xf1;
	private static final int RESULT_IMAGE_CAPTURE = 0xf2;

	/**
	 * The path is fixed when the activity instance is created, using the current time in
	 * milliseconds. Every capture overwrites this same file, and it is deleted after a successful
	 * upload and when the activity is destroyed.
	 */
	private File mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory()
			+ "/xb/image/" + System.currentTimeMillis() + ".jpg");
	private String in_n_type;
	private ProgressDialog progressDialog;// 图片处理进度对话框
	private String deptId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_vourcher_repay);
		deptId = AccountManager.getInstance(this).getAccount().getDeptId();
		((TextView) findViewById(R.id.title_name)).setText("运单补拍");
		btnBack = (Button) findViewById(R.id.rt_iv_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		txtId = (EditText) findViewById(R.id.txtId);
		imgView = (ImageView) findViewById(R.id.imgView);
		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(this);
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnPreview = (Button) findViewById(R.id.btnPreview);
		btnTakePhoto.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(this);
		btnQuit = (Button) findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("图片处理中，请稍等...");
		// Prefills the waybill number when the caller supplied one; a missing extra leaves the
		// field empty.
		txtId.setText(getIntent().getStringExtra("id"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preview is only possible once a photo file exists, so this is re-checked each time the
		// activity resumes, for example after the camera or the viewer returns.
		btnPreview.setEnabled(mCurrentPhotoFile.exists());
	}

	@Override
	protected void onDestroy() {

		// Removes the temporary photo so it does not stay on external storage after the screen
		// closes.
		if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists())
			mCurrentPhotoFile.delete();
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
				// Camera output goes to external storage, so capture is refused with a toast when
				// storage is not mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent inttPhoto = getTakePickIntent(mCurrentPhotoFile);
					startActivityForResult(inttPhoto, RESULT_IMAGE_CAPTURE);
				} else {
					Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
				}
			} catch (ActivityNotFoundException e) {
				// If no camera app handles the intent, the error is only printed and the user sees
				// nothing.
				e.printStackTrace();

			}
			break;

		case R.id.btnPreview:
			// 预览照片，用第三方软件打开
			Intent intent_preview = new Intent(android.content.Intent.ACTION_VIEW);
			intent_preview.setDataAndType(Uri.fromFile(mCurrentPhotoFile),
					"image/*");
			startActivity(intent_preview);
			break;
		case R.id.btnQuit:
			finish();
			break;
		case R.id.btnUpload:

			// These checks run on the UI thread before any network work starts: an upload address
			// must be configured, and both a waybill number and a photo file must exist.
			if (Constant.UPLOAD_URL == null
					|| Constant.UPLOAD_URL.trim().length() == 0) {
				Toast.makeText(this, "未获取到图片上传地址", Toast.LENGTH_LONG).show();
				return;
			}
			if ("".equals(txtId.getText().toString().trim())
					|| !mCurrentPhotoFile.exists()) {
				Toast.makeText(this, "运单号或照片不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			UpdateOrderPictureTask updateOrder = new UpdateOrderPictureTask(
					this);
			updateOrder.execute();

			break;

		default:
			break;
		}
	}

	/**
	 * 获取点击启动照相机intent
	 */
	public static Intent getTakePickIntent(File file) {
		// The EXTRA_OUTPUT extra tells the camera app to write the full-size image to the given
		// file instead of returning a thumbnail.
		Intent intentFromCapture = new Intent();
		intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		return intentFromCapture;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_FIRST_USER counts as success along with RESULT_OK; any other result, such as a
		// cancel, is ignored.
		if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
			switch (requestCode) {
			case RESULT_SCAN_ID:
				// The scanner returns the decoded text under the "result" extra.
				txtId.setText(data.getStringExtra("result"));
				break;
			case RESULT_IMAGE_CAPTURE:

				// The camera wrote straight to mCurrentPhotoFile, so the image is read back from
				// that path. Decoding happens on the UI thread; only the shrinking runs in the
				// background.
				final Bitmap bitmap = BitmapFactory
						.decodeFile(mCurrentPhotoFile.getAbsolutePath());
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
						// The target size is 100 KB, and imageZoom also overwrites the photo file
						// with the shrunk version.
						return imageZoom(params[0], 100.00);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						System.out.println("next:"
								+ mCurrentPhotoFile.length() / 1024 + "KB_"
								+ result.getWidth() + "_" + result.getHeight());
						imgView.setImageBitmap(result);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				}.execute(bitmap);

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Measures the JPEG size at quality 75; if it exceeds maxkb, both sides are divided by the
	 * square root of the ratio, so pixel area falls by that ratio. Example: 400 KB with maxkb 100
	 * gives ratio 4 and root 2, so 3264x2448 becomes 1632x1224. The result is written over
	 * mCurrentPhotoFile at quality 75. A write failure is only printed, and the bitmap is still
	 * returned.
	 */
	public Bitmap imageZoom(Bitmap image, double maxkb) {
		// 将bitmap放至数组中，意在获得bitmap的大小
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 75, baos);// 质量75

		byte[] byteArray = baos.toByteArray();
		double mid = byteArray.length / 1024;// 以KB为单位
		// 判断bitmap占用空间是否大于允许最大空间
		if (mid > maxkb) {

			double i = mid / maxkb;
			image = zoomImage(image, image.getWidth() / Math.sqrt(i),
					image.getHeight() / Math.sqrt(i));
		}

		try {
			// The camera's file is deleted first so the compressed copy replaces it under the same
			// name.
			if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists())
				mCurrentPhotoFile.delete();
			FileOutputStream fos = new FileOutputStream(mCurrentPhotoFile);
			image.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return image;
	}

	/**
	 * 对图片按宽高进行压缩
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取图片宽，高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的Matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Separate x and y factors are kept; imageZoom passes sizes divided by the same value, so
		// the aspect ratio is preserved.
		float scaleHeight = ((float) newHeight) / height;
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// 建立新图片
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);

		// The source bitmap is recycled here, so callers may use only the returned bitmap, which
		// is why imageZoom reassigns its variable.
		bgimage.recycle();

		return bitmap;

	}

	/**
	 * Runs the whole upload off the UI thread. Each failure returns a Result carrying a message
	 * instead of throwing.
	 */
	class UpdateOrderPictureTask extends NetTask {

		public UpdateOrderPictureTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {
			Downloader dl = new Downloader(RVoucherRepay.this);
			// 检查运单是否存在
			MakeReceiptInfo mr = dl.getMakeReceiptInfo(txtId.getText()
					.toString().trim());

			// Stops before uploading anything when the server has no receipt info for this waybill
			// number.
			if (mr == null)
				return new Result<List<String>>("运单不存在！");

			// 上传图片
			String[] rs = null;
			if (mCurrentPhotoFile.exists()) {

				StringBuffer strBuffer = new StringBuffer();
				try {
					InputStream in = new FileInputStream(mCurrentPhotoFile);
					final int BUFFER_LENGTH = 0x5001; // 3的倍数，各块编码拼接后仍是一个Base64串
					byte[] buffer = new byte[BUFFER_LENGTH];
					// Reads the file in chunks and Base64-encodes each chunk, appending them into
					// the single string sent as the file content.
					for (;;) {
						int count = in.read(buffer);
						if (count == -1)
							break;

						strBuffer.append(Base64Encoder.encode(Arrays.copyOf(buffer, count)));

					}
					in.close();

					String fileString = strBuffer.toString();

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String curTime = formatter.format(new Date());
					// The request id joins "phone", the account's job number and the current time
					// to the second. uuidEnc is the MD5 of that id followed by p, and is sent
					// alongside the id.
					String uuid = "phone"
							+ AccountManager.getInstance(RVoucherRepay.this)
									.getAccount().getJobNum() + curTime;

					String p = "YOUR_SIGN_KEY";
					String uuidEnc = Md5Util.md5(uuid + p);

					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					// The name is the waybill number, a dash, the 14-digit time and the photo's
					// extension. For waybill "A1" and a ".jpg" photo, it is "A1-" plus the digits
					// plus ".jpg".
					String curTimeFilename = formatter.format(new Date());
					// 文件名加上时间
					String fileName = txtId.getText().toString() + "-"
							+ curTimeFilename
							+ mCurrentPhotoFile.getName().substring(

							mCurrentPhotoFile.getName().lastIndexOf("."));
					// The reply array is read below: element 0 is the status and element 1 is the
					// picture address.
					rs = dl.uploadFile(uuid, uuidEnc, fileName, "phonewaybill",
							deptId, fileString);
				} catch (FileNotFoundException e) {
					// Read or upload errors are only logged; rs stays null, so the generic failure
					// below is returned.
					Log.e(tag, e.toString());
				} catch (IOException ie) {
					Log.e(tag, "" + ie.toString());
				}
			}
			// 判断返回图片上传情况
			if (rs == null || rs.length == 0) {
				return new Result<List<String>>("图片上传失败！");
			}
			// 上传状态rs[0]为"1"才算成功
			if (!"1".equals(rs[0])) {
				// Only the status "1" counts as success. This message contains "webservice", so
				// onPostExecute shows it as a toast.
				return new Result<List<String>>("webservice通知上传失败");
			}
			// 返回图片地址
			String rs_url = "";
			if (rs != null && rs.length > 1)
				rs_url = rs[1];

			// An empty address is treated as failure because the address is what gets stored
			// against the waybill.
			if (rs_url.trim().length() == 0)
				return new Result<List<String>>("webservice返回上传成功，但没返回图片地址。");

			// 已检查运单是否存在，上传了图片
			return dl.updateOrderPicture(txtId.getText().toString().trim(),
					rs_url, AccountManager
							.getInstance(RVoucherRepay.this).getAccount()
							.getPlateNum(), AccountManager
							.getInstance(RVoucherRepay.this).getAccount()
							.getJobNum(), AccountManager
							.getInstance(RVoucherRepay.this).getAccount()
							.getId()+"",
					AccountManager.getInstance(RVoucherRepay.this).getAccount()
							.getDeptId());
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Only messages containing "webservice" are shown as a toast here; other failure texts
			// get no toast from this method.
			if (result != null && result.getException() != null
					&& result.getException().contains("webservice"))
				ToastManager.makeToast(RVoucherRepay.this,
						result.getException());

			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals(Constant.RESULTCODE_SUCC)) {
				Toast.makeText(RVoucherRepay.this, "成功！", Toast.LENGTH_LONG)
						.show();
				// After success, the form is cleared and the photo deleted so the next waybill
				// starts fresh; the preview button is re-checked on the next onResume.
				txtId.setText("");
				imgView.setImageBitmap(null);
				mCurrentPhotoFile.delete();
			}
		}
	};
}
