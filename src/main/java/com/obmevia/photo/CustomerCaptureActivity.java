/*
 * Runs one photo submission for a task with no capture screen of its own: it reads the task id and
 * photo source from the intent, opens the camera or gallery, and on return shrinks, rotates and
 * re-encodes the chosen picture as an s-prefixed JPEG beside the camera file. The upload is handed
 * to PhotoUploadUtils along with the handler, and a progress dialog stays up until a message
 * arrives. The handler either offers sharing or shows a failure, or, for code 2001, repeats the
 * upload from lastBigPhotoPath with re=1 added. getExifRotation sets model, dateTime and photoKind
 * as a side effect, and uploadPhoto appends them only after compressPhoto has called it.
 */
package com.obmevia.photo;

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

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.CameraUtil;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

/**
 * 拍照过程中不显示拍照窗口。操作过程为：创建此Activity，直接出现拍照/相册界面，操作相机/相册并返回，上传处理，
 * 出现对话框提示是否成功，关闭Activity
 */
public class CustomerCaptureActivity extends BaseActivity {

	/**
	 * These three are overwritten from the picked photo's EXIF data by getExifRotation and sent as
	 * pinm, pind and pins; they stay "un" until some photo's EXIF could be opened.
	 */
	public String model = "un";
	public String dateTime = "un";
	public String photoKind = "un";

	private String photoFileName; // 照片的短文件名，不包含路径
	private String storageDir; // 照片存储在sd卡中的目录
	/**
	 * Read by the replace-upload in the handler so the same source photo can be compressed and
	 * sent again.
	 */
	private String lastBigPhotoPath; // 最近一次上传所用的原图路径

	private int taskId;
	private NewTask task = null;
	private int photoSource;

	private PhotoApplication app = null;

	private AlertDialog progressDialog = null;

	/**
	 * Passed to PhotoUploadUtils. Every message first closes the progress dialog; what 1 offers
	 * sharing, what 2 carries a String code in obj.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 1:
				DialogUtils.showShareOkDialog(CustomerCaptureActivity.this,
						"\u5c06\u8fd9\u4e2a\u60ac\u8d4f\u5206\u4eab\u7ed9\u670b\u53cb\u3002", new DialogUtils.DialogActions() {

							@Override
							public void share() {
								ShareUtils.shareWhenUploadPic(
										CustomerCaptureActivity.this,
										new String[] { task.getSubject(),
												task.getDescription(),
												task.getLogo(),
												taskId + "", task.getPrice() },
										null);
							}

							@Override
							public void finish() {
								finishOk();
							}
						});
				break;
			case 2:
				String reason = null;
				// Codes 1001 and 2010 pick fixed texts, 2001 asks about replacing, and any other
				// code gets the generic text; all except 2001 end through finishCanceled.
				if (((String) msg.obj).equals("1001")) {
					reason = "\u611f\u8c22\u60a8\u7684\u53c2\u4e0e\uff0c\u6b64\u60ac\u8d4f\u7684\u7167\u7247\u5df2\u5f81\u96c6\u5b8c\u6210\u3002";
				} else if (((String) msg.obj).equals("2010")) {
					reason = "\u540c\u4e00\u4e2a\u624b\u673a\uff0c\u540c\u4e00\u4e2a\u4efb\u52a1\uff0c\u4e0d\u80fd\u4e0a\u4f20\u591a\u5f20\u7167\u7247\u3002";
				} else if (((String) msg.obj).equals("2001")) {
					// 已经上传过照片时，询问是否替换，确认后带上替换参数重新上传
					DialogUtils
							.showHadPicDialog(
									CustomerCaptureActivity.this,
									"\u5df2\u7ecf\u4e0a\u4f20\u8fc7\u7167\u7247\uff0c\u662f\u5426\u9700\u8981\u66ff\u6362\u3002\u66ff\u6362\u7167\u7247\u9700\u8981\u91cd\u65b0\u5ba1\u6838\uff0c\u5df2\u7d2f\u8ba1\u7684\u7968\u6570\u5c06\u88ab\u6e05\u96f6\u3002",
									new DialogUtils.DialogActions() {

										@Override
										public void share() {
										}

										@Override
										public void finish() {
											String URI_API = "https://www.photo-upload.example/qz/tap.php?"
													+ "u=USER_ID"
													+ "&t=TASK_ID"
													+ "&tt=PHOTO_TITLE"
													+ "&lo=LONGTITUDE"
													+ "&la=LATITUDE"
													+ "&l=LOCATION"
													+ "&i=IMEI"
													+ "&d=DEVICE"
													+ "&m=MODAL"
													+ "&o=OS"
													+ "&v=OS_VERSION";
											// Only the task id is filled in here, and the rest of
											// the upper-case tokens are sent as written; the
											// trailing re=1 is the only difference from the first
											// upload's URL.
											URI_API = URI_API.replaceAll(
													"TASK_ID", taskId + "")
													+ "&re=1";
											// Recompresses from lastBigPhotoPath, overwriting the
											// same s-prefixed small file.
											uploadPhoto(lastBigPhotoPath, storageDir
													+ "s" + photoFileName,
													URI_API);
										}
									});
					// Skips showFinishDialog, so the activity stays open while the replace dialog
					// is shown.
					break;
				} else {
					reason = "\u7167\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u7167\u7247\u5df2\u5b58\u5728\u624b\u673a\u76f8\u518c\u4e2d\uff0c\u4e0b\u6b21\u53ef\u4ee5\u76f4\u63a5\u4ece\u76f8\u518c\u4e0a\u4f20\u3002";
				}
				DialogUtils.showFinishDialog(CustomerCaptureActivity.this,
						reason, new DialogUtils.DialogActions() {

							@Override
							public void share() {
							}

							@Override
							public void finish() {
								finishCanceled();
							}
						});
				break;
			}
			// Returning false means the Handler's own handleMessage also runs after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: launchCaptureSource needs storageDir and photoFileName set here.
		initTaskAndStorage();
		launchCaptureSource();
	}

	private void initTaskAndStorage() {
		app = (PhotoApplication) getApplication();
		taskId = this.getIntent().getIntExtra("taskid",
				0);
		photoSource = getIntent().getIntExtra(
				"photosource", 0);

		// The share action later reads subject, description, logo and price from this task.
		task = app.getTaskManager().findTaskById(taskId);

		if (task == null) {
			showToastAndFinish("\u4efb\u52a1\u4e0d\u5b58\u5728");
		}
		
	    if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))
	    {
	    	showToastAndFinish("SD\u5361\u6545\u969c\uff0c\u65e0\u6cd5\u8fdb\u884c\u7167\u76f8\u4e0a\u4f20");
	    }

		// A timestamp to the second gives the camera file and its s-prefixed copy one base name.
		photoFileName = DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		storageDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/eggplant/";

		File dir = new File(storageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private void launchCaptureSource() { // 根据任务和照片来源，启动系统照相机或相册
		// Missing intent extras default to 0, which is treated as bad input.
		if (taskId == 0
				|| photoSource == 0) {
			showToastAndFinish("\u4f20\u4eba\u53c2\u6570\u4e0d\u6b63\u786e");
		} // 如果传递的参数不正确，退出

		switch (photoSource) {
		case 1:
			// An empty file is created at this path and handed to CameraUtil; result case 1 reads
			// the same path back.
			File file = new File(storageDir + photoFileName);
			try {
				file.createNewFile();
			} catch (IOException e) {
				showToastAndFinish("sd\u5361\u4e0d\u53ef\u4f7f\u7528");
			}
			CameraUtil.openCamera(this, photoSource, file);
			break;
		case 2:
			CameraUtil.openPhotos(this, photoSource);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as backing out of the camera, finishes without a toast because
		// the text is empty.
		if (resultCode != RESULT_OK) {
			showToastAndFinish("");
		} else { // 从相机和相册返回时，继续上传处理，比较长的过程
			String URI_API = "https://www.photo-upload.example/qz/tap.php?"
					+ "u=USER_ID" + "&t=TASK_ID" + "&tt=PHOTO_TITLE"
					+ "&lo=LONGTITUDE" + "&la=LATITUDE" + "&l=LOCATION"
					+ "&i=IMEI" + "&d=DEVICE" + "&m=MODAL" + "&o=OS"
					+ "&v=OS_VERSION";
			// replaceAll takes a regex, but TASK_ID has no special characters, so it acts as a
			// literal swap.
			URI_API = URI_API.replaceAll("TASK_ID", taskId + "");

			switch (requestCode) {
			case 1:
				uploadPhoto(storageDir + photoFileName, storageDir + "s"
						+ photoFileName, URI_API);
				break;
			case 2:
				// A gallery photo is read from wherever CameraUtil resolves it; only the
				// compressed copy goes under storageDir.
				uploadPhoto(CameraUtil.getPhotoPathByLocalUri(this, data),
						storageDir + "s" + photoFileName, URI_API);
				break;
			}
		}
	}

	private void uploadPhoto(String bigPhotoPath, String smallPhotoPath,
			String URI_API) {
		// Saved before compressing so a later replace request can redo exactly this upload.
		lastBigPhotoPath = bigPhotoPath;

		// compressPhoto runs getExifRotation, which fills model, dateTime and photoKind, so they
		// must be read after this call.
		if (compressPhoto(bigPhotoPath, smallPhotoPath)) {
			// The one-argument URLEncoder.encode uses the platform default charset.
			URI_API += "&pinm=" + URLEncoder.encode(model);
			URI_API += "&pind=" + URLEncoder.encode(dateTime);
			URI_API += "&pins=" + URLEncoder.encode(photoKind);
			// The uploader gets the s-prefixed path rebuilt from the fields, which equals
			// smallPhotoPath in every call here.
			PhotoUploadUtils photoUploadService = new PhotoUploadUtils(this,
					storageDir + "s" + photoFileName, handler, taskId);
			photoUploadService.execute(URI_API);
			// Kept in progressDialog so both the handler and onDestroy can dismiss it.
			progressDialog = DialogUtils.showUploadDialog(this, "\u6b63\u5728\u4e0a\u4f20\u7167\u7247...");
		} else {
			CustomerCaptureActivity.this.showToastAndFinish("sd\u5361\u9519\u8bef");
		}
	}

	public Boolean compressPhoto(String bigPhotoPath, String smallPhotoPath) {
		// An empty path returns false, which uploadPhoto turns into a toast and finish.
		if (bigPhotoPath.equals(""))
			return false;
		float exifRotation = getExifRotation(bigPhotoPath);

		int maxW = DisplayUtil.getDisplayWidthPixels(this);
		int maxH = DisplayUtil.getDisplayheightPixels(this);
		BitmapFactory.Options opts = new BitmapFactory.Options(); // 找合适参数读文件
		opts.inJustDecodeBounds = true; // 设置此属性后返回值为空，但是opts可以获取到文件尺寸
		BitmapFactory.decodeFile(bigPhotoPath, opts); // 获取到长宽
		
		// Ratios of photo size to screen size, rounded up: a 4000x3000 photo on a 1080x1920 screen
		// gives heith ceil(3000/1920)=2 and width ceil(4000/1080)=4.
		int heith = (int) Math.ceil((float) opts.outHeight / (float) maxH);
		int width = (int) Math.ceil((float) opts.outWidth / (float) maxW);
		Log.i("cap", "heith:"+heith);
		Log.i("cap", "width:"+width);
        // Sampling happens only when both ratios exceed 1, and the larger wins; the example above
        // decodes with inSampleSize 4.
        if (heith > 1 && width > 1)
        {
            if (heith > width)
            {
            	opts.inSampleSize = heith;
            }
            else
            {
            	opts.inSampleSize = width;
            }
        }
        
		opts.inJustDecodeBounds = false; // 读文件
		Bitmap bm = BitmapFactory.decodeFile(bigPhotoPath, opts);
        // After the real decode, outWidth and outHeight hold the decoded size, not the file's.
        int w = opts.outWidth;
		int h = opts.outHeight;
		// 横向照片按竖向尺寸比较
		if (h < w) {
			w = opts.outHeight;
			h = opts.outWidth;
		}
		float scale = 1;
		// Example: 2000x1500 on 1080x1920 has ratios 1 and 2, so no sampling; after the swap
		// w=1500 and h=2000, scaleH=0.96 and scaleW=0.72, so scale 0.72 gives 1440x1080.
		if (h > maxH || w > maxW) {
			float scaleH = (float) maxH / h;
			float scaleW = (float) maxW / w;
			scale = scaleH < scaleW ? scaleH : scaleW;
		}
     
		File scaledFile = new File(smallPhotoPath);
		try {
			scaledFile.createNewFile();
		} catch (IOException e) {
			return false; // 创建文件失败
		}
		FileOutputStream foutput = null;
		try {
			foutput = new FileOutputStream(scaledFile);
		} catch (FileNotFoundException e) {
			return false;
		}

		// Scaling comes before rotation, so the EXIF orientation is baked into the shrunk pixels.
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		if (exifRotation != 0) {
			m.postRotate(exifRotation);
		}
		// A JPEG at quality 72 is written only when the decoder reported positive dimensions.
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			Bitmap sbm = Bitmap.createBitmap(bm, 0, 0, opts.outWidth,
					opts.outHeight, m, true);
			sbm.compress(Bitmap.CompressFormat.JPEG, 72, foutput);
		}
		// The stream is closed only here; a failure at this point reports false.
		try {
			foutput.flush();
			foutput.close();
		} catch (IOException e) {
			return false;
		} // 需要关闭
		return true;
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. It also records camera model,
	 * capture time and whether the path looks like a screenshot, and it returns 0 when the file's
	 * EXIF cannot be read.
	 */
	public float getExifRotation(String filePath) {
		float sreenshot = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
		}
		if (exif != null) {
			// -1 is the default returned when the orientation tag is absent; orientations other
			// than the three rotations leave 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					sreenshot = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					sreenshot = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					sreenshot = 270;
					break;
				}
			}
			model = exif.getAttribute(ExifInterface.TAG_MODEL);
			if (model == null)
				model = "none";
			dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (dateTime == null)
				dateTime = "none";
			photoKind = "none";
			// indexOf > 0 needs the text after the first character, so a path such as
			// /sdcard/Screenshot_a.png matches whether or not the S is capital.
			if (filePath.indexOf("creenshot_") > 0)
				photoKind = "screen";
		}
		return sreenshot;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog's window is not left attached after the activity is gone.
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	// 如果文本不空，显示一个toast，然后finish此activity
	public void showToastAndFinish(String text) {
		// Empty text finishes silently; onActivityResult relies on this for cancelled picks.
		if (!(text.equals(""))) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private void finishOk() {
		// RESULT_OK tells the caller the upload succeeded and the share dialog was closed.
		setResult(RESULT_OK);
		finish();
	}

	private void finishCanceled() {
		// RESULT_CANCELED is set after any failure dialog is dismissed.
		setResult(RESULT_CANCELED);
		finish();
	}
}
