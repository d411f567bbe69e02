/*
 * Lets the user take a camera photo or pick a gallery photo, writes a shrunk and EXIF-rotated JPEG
 * copy next to a timestamped temp file, uploads that copy and hands the server's photo id back to
 * the caller. onCreate runs initData, which reads the intent extras and prepares the save
 * directory, and then launches the picker. onActivityResult passes the chosen path to uploadPhoto.
 * Its compressImage step also reads the EXIF fields phoneModel, photoDateTime and imageSource,
 * which are then appended to the upload URL. The upload task reports to the handler, whose dialogs
 * end the activity through returnResult.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.CameraUtil;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QsCaptureActivity extends BaseActivity {
	private String saveDir; // 照片临时保存位置
	private String fileName;// 临时保存的文件名字

	private NewTask task = null;
	private PhotoApplication app = null;

	private int photoSource; // 照片来源:1-照相机;2-本地照片
	private AlertDialog progressDialog = null; // 上传时的进度条
	private String url = ""; // 压缩并上传照片的链接
	/**
	 * Read from the "taskid" extra (0 when absent); it fills the default URL, selects the task and
	 * goes to the upload task.
	 */
	private int taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: openImageSource and onActivityResult build paths from the saveDir and
		// fileName set here.
		initData();
		openImageSource(); // 打开图片来源：照相机or图库
	}

	private void initData() {
		app = (PhotoApplication) getApplication();
		taskId = getIntent().getIntExtra("taskid", 0);
		photoSource = getIntent().getIntExtra("photosource", 0);
		url = getIntent().getStringExtra("url");
		// With no url extra, the default template is used with only TASK_ID substituted; every
		// other placeholder is sent as written.
		if (url == null || url.equals("")) {
			url = "https://www.photo-bounty.example/qz/tap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replaceAll("TASK_ID", "" + taskId);
		}

		task = app.getTaskManager().findTaskById(taskId);
		if (task == null) {
		}
		// finish() only schedules closing, so the rest of initData still runs after this toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showMessageAndExit("SD卡故障，无法进行照相上传");
		}

		// 生成一个临时文件名称
		fileName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(
				Locale.CHINA)) + ".jpg";

		// Holds both the original capture and its compressed copy, whose name is "s" + fileName;
		// the directory is created on first use.
		saveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/eggplant/";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 打开图片来源
	 */
	private void openImageSource() {
		// 0 means the "photosource" extra was missing.
		if (photoSource == 0) {
			showMessageAndExit("传人参数不正确");
		}

		File path = null;
		// onActivityResult switches on the same values 1 and 2 as request codes, so the value
		// handed to CameraUtil is expected to come back as the request code.
		switch (photoSource) {
		case 1:
			// The camera case pre-creates the empty file at saveDir + fileName, and case 1 of
			// onActivityResult later reads from this same path.
			path = new File(saveDir + fileName);
			try {
				path.createNewFile();
			} catch (IOException e) {
				showMessageAndExit("sd卡不可使用");
			}
			CameraUtil.openCamera(this, photoSource, path);
			break;
		case 2:
			CameraUtil.openPhotos(this, photoSource);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, such as a cancelled picker, closes the activity with no toast because
		// the message is empty.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Camera output is read from the pre-created path, while gallery picks resolve their
			// path from the returned intent. Both write the compressed copy to saveDir + "s" +
			// fileName.
			case 1:
				uploadPhoto(saveDir + fileName, saveDir + "s"
						+ this.fileName, url);
				break;
			case 2:
				String photoPath = CameraUtil
						.getPhotoPathByLocalUri(this, data);
				uploadPhoto(photoPath, saveDir + "s" + this.fileName, url);
				break;
			}
		} else {
			this.showMessageAndExit("");
		}
	}

	private void uploadPhoto(String tmpImgPath, String newImgPath, String url) {
		// Compression must come before the URL is built, because it triggers the EXIF read that
		// sets the three fields appended below.
		Boolean isCompress = this.compressImage(tmpImgPath, newImgPath);
		if (isCompress == true) {
			String strUrl = url + "&pinm=" + URLEncoder.encode(phoneModel) + "&pind=" + URLEncoder.encode(photoDateTime)
					+ "&pins=" + URLEncoder.encode(imageSource);
			// The task uploads the compressed copy, not the original, and reports through handler,
			// which also dismisses the progress dialog shown next.
			new PhotoUploadUtils(this, saveDir + "s" + this.fileName, handler,
					taskId).execute(new String[] { strUrl });
			progressDialog = DialogUtils.showUploadDialog(this, "正在上传照片...");
		} else {
			showMessageAndExit("sd卡错误");
		}
	}

	/**
	 * These stay "un" when the EXIF data cannot be opened; when it opens but lacks a tag,
	 * readExifRotation sets "none".
	 */
	public String phoneModel = "un";
	public String photoDateTime = "un";
	public String imageSource = "un";

	/*
	 * 响应接口函数
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message first dismisses the dialog and passes delImgPath to deleteTempImage
			// before the switch on what.
			if (progressDialog != null)
				progressDialog.dismiss();

			String result = (String) msg.obj;
			String delImgPath = msg.getData().getString("delImgPath");
			deleteTempImage(delImgPath);

			switch (msg.what) {
			case 1: // 照片上传成功
				// 返回提交结果成功与失败
				if (StringUtils.isNumeric(result) == false) {
					String message = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
					int photoId = -1;
					try {
						JSONObject data = (JSONObject) new JSONTokener(result)
								.nextValue();
						String stat = "";
						if (data.has("stat")) {
							stat = data.getString("stat");
						}

						if (data.has("msg")) {
							message = data.getString("msg");
						}

						if (data.has("fid")) {
							photoId = data.getInt("fid");
						}

						if (message.equals("")) {
							message = "";
						}

						// A final copy is needed so the anonymous callback can pass photoId to
						// returnResult.
						final int alk = photoId;
						DialogUtils.showFinishDialog(QsCaptureActivity.this,
								message, new DialogUtils.DialogActions() {
									@Override
									public void finish() {
										returnResult(alk);
									}

									@Override
									public void share() {
									}
								});

					} catch (JSONException e) {
						// Non-JSON or non-object replies re-post message 2, so the user still gets
						// the failure dialog; that message carries no delImgPath.
						QsCaptureActivity.this.handler.sendEmptyMessage(2);
					} catch (ClassCastException e2) {
						QsCaptureActivity.this.handler.sendEmptyMessage(2);
					}
				}
				break;
			case 2:
				// Failure still returns RESULT_OK to the caller, with pid -1.
				DialogUtils.showFinishDialog(QsCaptureActivity.this,
						"照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。",
						new DialogUtils.DialogActions() {
							@Override
							public void finish() {
								returnResult(-1);
							}

							@Override
							public void share() {
							}
						});
				break;
			case 11:
				progressDialog.dismiss();
				break;
			}
			return false;
		}
	});

	/**
	 * 压缩图片
	 */
	public Boolean compressImage(String imagepath, String newFileName) {
		float flt = 1;
		Bitmap photoThumb;
		File file;
		FileOutputStream out = null;
		float anggle = 0;
		Boolean result = true;

		// An empty path fails at once, which uploadPhoto reports as an SD card error.
		if (imagepath.equals(""))
			return false;

		// Read before decoding; this call also sets phoneModel, photoDateTime and imageSource.
		anggle = this.readExifRotation(imagepath);

		// dh holds the display width and dw the height. Example on 1080x1920: a 4000x3000 photo
		// gives heth = ceil(3000/1920) = 2 and widt = ceil(4000/1080) = 4, so inSampleSize is 4.
		// Sampling applies only when both ratios exceed 1.
		int dh = DisplayUtil.getDisplayWidthPixels(this);
		int dw = DisplayUtil.getDisplayheightPixels(this);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode returns no pixels but fills outWidth and outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath, opts); // 此时返回bm为空
		int heth = (int) Math.ceil((float) opts.outHeight / (float) dw);
		int widt = (int) Math.ceil((float) opts.outWidth / (float) dh);

		Log.i("cap", "heith:" + heth);
		Log.i("cap", "width:" + widt);

		if (heth > 1 && widt > 1) {
			if (heth > widt) {
				opts.inSampleSize = heth;
			} else {
				opts.inSampleSize = widt;
			}
		}

		opts.inJustDecodeBounds = false;
		// After this real decode, outWidth and outHeight hold the sampled size, e.g. 1000x750 for
		// the example above.
		bitmap = BitmapFactory.decodeFile(imagepath, opts);

		int dww = dh;
		int dhh = dw;

		int hf = opts.outHeight;
		int wf = opts.outWidth;

		// hf becomes the longer side and wf the shorter one, so they match a portrait screen
		// whatever the photo orientation.
		if (hf < wf) {
			hf = opts.outWidth;
			wf = opts.outHeight;
		}

		// Example: a 1200x1600 photo is not sampled (ceil(1600/1920) = 1). flth = 1080/1200 = 0.9
		// and fltw = 1920/1600 = 1.2, so flt = 0.9 and the output is 1080x1440. Scaling applies
		// only when a side is too large, and the smaller factor makes both sides fit.
		float flth = (float) dww / (float) wf;
		float fltw = (float) dhh / (float) hf;
		flt = 1.0f;

		if (flth < 1 || fltw < 1) {
			if (flth < fltw) {
				flt = flth;
			} else {
				flt = fltw;
			}
		}

		// The output file is opened before drawing; a failure here returns false.
		file = new File(newFileName);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			return false;
		}

		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			return false;
		}

		// The scale is applied first, then the EXIF rotation, in one filtered createBitmap. The
		// result is saved as JPEG at quality 72.
		Matrix m = new Matrix();
		m.postScale(flt, flt);

		if (anggle != 0) {
			m.postRotate(anggle);
		}

		// A zero-size decode skips drawing but still returns true, leaving an empty output file.
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			photoThumb = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth,
					opts.outHeight, m, true);
			photoThumb.compress(Bitmap.CompressFormat.JPEG, 72, out);
		}

		// A flush or close failure reports false.
		try {
			out.flush();
		} catch (IOException e1) {
			return false;
		}
		try {
			out.close();
		} catch (IOException e1) {
			return false;
		}

		return result;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; every other tag value, or a missing
	 * tag, gives 0.
	 */
	public float readExifRotation(String filename) {
		float rotation = 0;

		ExifInterface newExif = null;
		try {
			newExif = new ExifInterface(filename);
		} catch (IOException e) {
		}
		if (newExif != null) {
			int orientation = newExif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				}
			}

			// read exif model
			phoneModel = newExif.getAttribute(ExifInterface.TAG_MODEL);
			if (phoneModel == null) {
				phoneModel = "none";
			}

			photoDateTime = newExif.getAttribute(ExifInterface.TAG_DATETIME);
			if (photoDateTime == null) {
				photoDateTime = "none";
			}
			imageSource = "none";
			// Index > 0 means the text occurs after the first character, e.g.
			// ".../Screenshot_1.png" is marked "screen".
			if (filename.indexOf("creenshot_") > 0) {
				imageSource = "screen"; // screenshot image
			}
		}
		return rotation;
	}

	/**
	 * An empty message closes the activity with no toast.
	 */
	public void showMessageAndExit(String message) {
		if (message.equals("") == false)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	// 临时照片文件暂不删除
	private void deleteTempImage(String delImgPath) {
	}

	// 传递结果和返回到原来的页面
	private void returnResult(int pid) {
		// The caller receives the server fid (or -1) and the path of the compressed copy.
		Intent intent = new Intent();
		intent.putExtra("pid", pid);
		intent.putExtra("imagePath", saveDir + "s" + this.fileName);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
