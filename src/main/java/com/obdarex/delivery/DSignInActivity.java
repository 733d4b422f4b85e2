/*
 * Runs the signing step for one delivery task. onClick checks the signer, then the photo, then the
 * password, in that order. A password check goes through DeliveryPwdTask asynchronously and calls
 * signPost only on success; otherwise signPost runs at once. signPost queues any photo for upload
 * and opens DSignPostActivity with the task, the normal flag and the signer. That activity's
 * result passes over this one to whoever started it, so this activity must itself be started with
 * startActivityForResult.
 */
package com.obdarex.delivery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.Photos;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.ToastManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 签收: 签收人，正常或异常签收；开关打开时核对提货密码(送货提货密码)、必须拍照(送货强制拍照)，
 * 然后进入签收提交 DSignPostActivity。签收成功的结果经 FLAG_ACTIVITY_FORWARD_RESULT 交给启动本界面的任务详情。
 */
public class DSignInActivity extends Activity implements View.OnClickListener {
	/**
	 * Matches the camera's reply in onActivityResult; it only needs to be unique within this
	 * activity.
	 */
	private static final int RESULT_IMAGE_CAPTURE = 242;
	/**
	 * Read from extra "taskInfo"; onCreate uses it at once, so the starter must supply it.
	 */
	private TaskDetailInfo mTask;
	private EditText mPeople;
	private EditText mPwd;
	/**
	 * Set by whichever sign button was pressed last (sign_normal true, sign_abnormal false) and
	 * read in signPost, possibly after the password check returns.
	 */
	private boolean mNormal;
	/** 相机写入的文件，放在 xb/image/yyyyMMdd/ 下(ImageDeleteService 按日期目录清理)，重拍覆盖 */
	private File mCameraFile;
	/** 拍照成功后的签收照片 */
	private File mPhotoFile;
	/** 照片在上传队列(ImageUploadService)中的记录，再次提交时更新同一条 */
	private Photos mPhoto = new Photos();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_sign_in);
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		((TextView) findViewById(R.id.title_name)).setText("签收");
		findViewById(R.id.rt_iv_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.trans_id)).setText("运单号：" + mTask.getDdnum());
		((TextView) findViewById(R.id.consignee)).setText("收货人：" + mTask.getConsignee());
		mPeople = (EditText) findViewById(R.id.sign_people);
		mPeople.setText(mTask.getConsignee());
		mPwd = (EditText) findViewById(R.id.delivery_pwd);
		// The same IS_NEED_PWD and IS_HAVE_IMG flags gate the checks in onClick, so what is shown
		// and what is demanded stay in step.
		mPwd.setVisibility(Constant.IS_NEED_PWD == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.photo).setVisibility(Constant.IS_HAVE_IMG == 1 ? View.VISIBLE : View.GONE);
		for (int id : new int[] { R.id.rt_iv_back, R.id.photo, R.id.sign_normal, R.id.sign_abnormal }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rt_iv_back:
			finish();
			break;
		case R.id.photo:
			takePhoto();
			break;
		default:
			// Set before the checks, so the choice is remembered even when a check stops the flow.
			mNormal = v.getId() == R.id.sign_normal;
			if (TextUtils.isEmpty(mPeople.getText().toString().trim())) {
				ToastManager.makeToast(this, "请输入签收人");
			} else if (Constant.IS_HAVE_IMG == 1 && mPhotoFile == null) {
				ToastManager.makeToast(this, "请先拍照");
			} else if (Constant.IS_NEED_PWD == 1) {
				// The trimmed password is handed over as params[0]; signPost then runs from
				// onPostExecute on the main thread.
				new DeliveryPwdTask(this).execute(mPwd.getText().toString().trim());
			} else {
				signPost();
			}
			break;
		}
	}

	/** 相机拍照，照片写到 mCameraFile */
	private void takePhoto() {
		// The camera writes into external storage, so without mounted storage there is nowhere to
		// put the photo.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastManager.makeToast(this, "没有SD卡");
			return;
		}
		// The name is fixed once per activity, as <ddnum>_<yyyyMMddHHmmss>.jpg in the yyyyMMdd
		// folder of the same moment. A retake writes over the same file.
		if (mCameraFile == null) {
			Date now = new Date();
			mCameraFile = new File(Environment.getExternalStorageDirectory() + "/xb/image/"
					+ new SimpleDateFormat("yyyyMMdd").format(now), mTask.getDdnum() + "_"
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".jpg");
			// The folder must exist before the camera app writes to it; mkdirs also creates
			// xb/image when missing.
			mCameraFile.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, RESULT_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed shot sets mPhotoFile. A cancelled retake keeps the earlier successful
		// photo, if there was one.
		if (requestCode == RESULT_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			mPhotoFile = mCameraFile;
		}
	}

	/** 照片加入上传队列，进入签收提交 */
	private void signPost() {
		// With no photo (photos not required and none taken) nothing is queued and the flow goes
		// straight on.
		if (mPhotoFile != null) {
			Account account = AccountManager.getInstance(this).getAccount();
			mPhoto.setName(mPhotoFile.getName());
			mPhoto.setPath(mPhotoFile.getAbsolutePath());
			mPhoto.setIsupload("false");
			// The file's own modification time is used, which is the time of the last shot, not
			// the time of signing.
			mPhoto.setImagetime(new Date(mPhotoFile.lastModified()));
			// 服务器上的日期目录，FTP 上传时一级创建
			mPhoto.setServerdir("/" + mPhotoFile.getParentFile().getName());
			mPhoto.setDdnum(mTask.getDdnum());
			mPhoto.setPictype("签收");
			mPhoto.setOperatestate(mNormal ? "正常签收" : "异常签收");
			mPhoto.setCarno(mTask.getCarnum());
			mPhoto.setPersonname(account.getPsnName());
			mPhoto.setDeptid(account.getDeptId());
			DBInstance.getInstance(this).creatPhotos(mPhoto);
		}
		Intent intent = new Intent(this, DSignPostActivity.class);
		intent.putExtra("taskInfo", mTask);
		intent.putExtra("normal", mNormal);
		intent.putExtra("receiver", mPeople.getText().toString().trim());
		// 签收提交的结果直接回到任务详情(请求码1)
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// This activity is not finished here, so going back from the post screen returns to it
		// with the fields still filled.
		startActivity(intent);
	}

	/** 提货密码验证，通过后进入签收提交 */
	class DeliveryPwdTask extends NetTask {

		public DeliveryPwdTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {
			// params[0] is the trimmed password text from onClick.
			return new Downloader(DSignInActivity.this).deliveryPwd(mTask.getDdnum(), (String) params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			// The base class closes the progress dialog before the outcome is handled.
			super.onPostExecute(result);
			// 验证结果在 reason 中；没有应答时只有 exception
			if ("验证通过".equals(result.getReason())) {
				signPost();
			} else {
				// Shows the server's reason when there is one, or otherwise the client-side
				// failure text.
				ToastManager.makeToast(DSignInActivity.this,
						result.getReason() != null ? result.getReason() : result.getException());
			}
		}
	}
}
