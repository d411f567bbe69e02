/*
 * Hosts a finger-drawing view (TuyaView) with controls for stroke width, redraw and undo, and lets
 * the drawing be saved, previewed, shared or uploaded for a task. onCreate reads the task id, an
 * optional upload URL and a "from" tag from the launching intent. Upload saves an upload copy,
 * reads its EXIF data into three fields, appends them to the URL and starts one of two upload
 * tasks, each reporting to its own Handler. Those handlers dismiss the shared progress dialog,
 * show feedback and usually end the activity through finishWithResult. Preview and share register
 * the saved image in the MediaStore, and the return from the preview screen (request 300) deletes
 * it again.
 */
package com.obmevia.photo.tuya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.manhua4panel.PreviewActivity;
import com.obmevia.photo.manhua4panel.BitmapExporter;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.PhotoPublisUtils;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TuyaToolActivity extends Activity {
	private TuyaView tuyaView = null;

	/**
	 * Filled by readExifRotation from the saved upload file just before the upload URL is built;
	 * each falls back to "none" when its EXIF value is missing or the file cannot be read.
	 */
	private String model, dateTime, screenType;

	/**
	 * These three are set together by the view and share actions and cleared together in
	 * onActivityResult.
	 */
	private File previewFile;
	private Uri previewUri;
	private boolean hasPreviewFile;

	/**
	 * Defaults to 0 when the extra is absent; it goes into the default URL, the upload tasks, the
	 * result intent and the share link.
	 */
	private int taskid;

	private ImageView strokeSmallButton, strokeNormalButton, strokeStrongButton, redrawButton, undoButton;

	private LinearLayout saveButton, uploadButton, viewButton, shareButton;

	/**
	 * When empty, a built-in template URL is used instead; otherwise extra parameters are appended
	 * after "&", so it must already carry a query string.
	 */
	private String uploadUrl;

	private PhotoApplication app;

	/**
	 * The intent extra replaces this initial value; only "comment" switches upload-success
	 * feedback from a dialog to a toast with an immediate finish.
	 */
	private String from = "";

	private Context mContext;

	/**
	 * Receives replies from PhotoPublisUtils: what 2 ends the activity with an empty result, what
	 * 11 dismisses the progress dialog, and other codes are ignored.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) { // 此方法在ui线程运行
			switch (msg.what) {
				case 2:
					finishWithResult("");
					break;
				case 11:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * Shared by the save, upload and handler code and reassigned on each show, so every dismiss
	 * acts on the most recently shown dialog.
	 */
	private AlertDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tuya_tool_main);

		app = (PhotoApplication) getApplication();

		mContext = this;

		taskid = getIntent().getIntExtra("taskid", 0);

		uploadUrl = getIntent().getStringExtra("url");

		from = getIntent().getStringExtra("from");

		initView();

		// Assigned after initView, which is fine because the listeners only read tuyaView when
		// clicked.
		tuyaView = (TuyaView) findViewById(R.id.tuya_touch_view);
	}

	private void initView() {
		((ImageButton) findViewById(R.id.return_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TuyaToolActivity.this.finish();
						TuyaToolActivity.this.overridePendingTransition(
								R.anim.out_to_left, R.anim.out_to_right);
					}
				});

		strokeSmallButton = (ImageView) findViewById(R.id.tuya_stroke_small);
		strokeSmallButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Widths are 6, 9 and 12; each button sets its own "_s" icon and resets the other
				// two to "_u".
				tuyaView.mPaint.setStrokeWidth(6f);
				strokeSmallButton
						.setImageResource(R.drawable.tuya_stroke_small_s);

				strokeNormalButton
						.setImageResource(R.drawable.tuya_stroke_normal_u);
				strokeStrongButton
						.setImageResource(R.drawable.tuya_stroke_strong_u);
			}
		});
		strokeNormalButton = (ImageView) findViewById(R.id.tuya_stroke_normal);
		strokeNormalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tuyaView.mPaint.setStrokeWidth(9f);
				strokeSmallButton
						.setImageResource(R.drawable.tuya_stroke_small_u);

				strokeNormalButton
						.setImageResource(R.drawable.tuya_stroke_normal_s);
				strokeStrongButton
						.setImageResource(R.drawable.tuya_stroke_strong_u);
			}
		});
		strokeStrongButton = (ImageView) findViewById(R.id.tuya_stroke_strong);
		strokeStrongButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tuyaView.mPaint.setStrokeWidth(12f);
				strokeSmallButton
						.setImageResource(R.drawable.tuya_stroke_small_u);

				strokeNormalButton
						.setImageResource(R.drawable.tuya_stroke_normal_u);
				strokeStrongButton
						.setImageResource(R.drawable.tuya_stroke_strong_s);
			}
		});
		redrawButton = (ImageView) findViewById(R.id.tuya_redraw);
		redrawButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tuyaView.redraw();
			}
		});
		undoButton = (ImageView) findViewById(R.id.tuya_undo);
		undoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tuyaView.undo();
			}
		});

		saveButton = (LinearLayout) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Saving runs on the UI thread, so this dialog is dismissed as soon as
				// saveImageFile returns; success is judged only by whether the file exists.
				progressDialog = DialogUtils.showUploadDialog(
						TuyaToolActivity.this, "正在保存...");
				File saveFile = tuyaView.saveImageFile();
				progressDialog.dismiss();
				if (saveFile.exists()) {
					progressDialog = DialogUtils.showFinishDialog(
							TuyaToolActivity.this, "保存成功", new DialogUtils.DialogActions() {
								@Override
								public void finish() {
									progressDialog.dismiss();
								}

								@Override
								public void share() {
								}
							});
				} else {
					progressDialog = DialogUtils.showFinishDialog(
							TuyaToolActivity.this, "保存失败，请检查SD卡！",
							new DialogUtils.DialogActions() {
								@Override
								public void finish() {
									progressDialog.dismiss();
								}

								@Override
								public void share() {
								}
							});
				}
			}
		});

		uploadButton = (LinearLayout) findViewById(R.id.uploadButton);
		uploadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String filePath = tuyaView.saveUploadImageFile().getPath();
				// Called for its side effect of filling model, dateTime and screenType, which the
				// URL below needs.
				readExifRotation(filePath);
				if (StringUtils.isEmpty(uploadUrl)) {
					String url = "https://www.photo-tasks.example/qz/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
					// replaceAll only substitutes the TASK_ID placeholder; with taskid 42 the
					// query gets "t=42".
					url = url.replaceAll("TASK_ID", "" + taskid);

					try {
						// URL-encoding makes the EXIF values query-safe, e.g. "a b" becomes "a+b"
						// and ":" becomes "%3A".
						url = url + "&pinm="
								+ URLEncoder.encode(model, "utf-8") + "&pind="
								+ URLEncoder.encode(dateTime, "utf-8")
								+ "&pins="
								+ URLEncoder.encode(screenType, "utf-8");
						// The default URL goes to PhotoPublisUtils with messageHandler, while a
						// supplied URL goes to PhotoUploadUtils with handler, so their replies
						// arrive in different handlers.
						new PhotoPublisUtils(TuyaToolActivity.this, filePath,
								messageHandler, taskid).execute(url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String url = uploadUrl + "&pinm="
								+ URLEncoder.encode(model, "utf-8") + "&pind="
								+ URLEncoder.encode(dateTime, "utf-8")
								+ "&pins="
								+ URLEncoder.encode(screenType, "utf-8");

						new PhotoUploadUtils(TuyaToolActivity.this, filePath,
								handler, taskid).execute(url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Shown after the task has started; both handlers dismiss it when a reply arrives.
				progressDialog = DialogUtils.showUploadDialog(
						TuyaToolActivity.this, "正在上传...");
			}
		});

		viewButton = (LinearLayout) findViewById(R.id.viewButton);
		viewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This local variable shadows the field, which is why the field is assigned
				// through TuyaToolActivity.this below.
				File previewFile = tuyaView.saveImageFile();
				Uri tempUri = BitmapExporter.insertImageToMediaStore(
						getContentResolver(), previewFile);
				// 标志已经调用系统生成预览图，需要在回到这个界面时删掉
				hasPreviewFile = true;
				TuyaToolActivity.this.previewFile = previewFile;

				TuyaToolActivity.this.previewUri = tempUri;
				Intent intent = new Intent();
				intent.putExtra("imgPath", previewFile.getPath());
				intent.setClass(TuyaToolActivity.this, PreviewActivity.class);
				// Request code 300 is the one onActivityResult matches to clean up the preview
				// image.
				startActivityForResult(intent, 300);
			}
		});

		shareButton = (LinearLayout) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareImage();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 300:
				// resultCode is not checked, so cleanup runs however the preview screen closed;
				// clearing the flag makes a repeated result a no-op.
				if (hasPreviewFile) {
					// 预览页面返回，删除预览图
					previewFile.delete();
					previewFile = null;
					BitmapExporter.deleteImageFromMediaStore(
							getContentResolver(), previewUri);
					hasPreviewFile = false;
				}

				break;
		}
	}

	private void shareImage() {
		File shareFile = tuyaView.saveImageFile();

		Uri tempUri = BitmapExporter.insertImageToMediaStore(
				getContentResolver(), shareFile);
		hasPreviewFile = true;
		previewFile = shareFile;
		previewUri = tempUri;

		new DeepLinkIntent(this, "shareImage" + "://" + taskid
				+ "&/&" + shareFile.getPath());

	}

	/**
	 * Receives replies from PhotoUploadUtils. Each message first dismisses the dialog and deletes
	 * the file named by "delImgPath", then is handled by its what code; it always returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			final String obj = (String) msg.obj;
			String delImgPath = msg.getData().getString("delImgPath");
			FileUtils.deleteFile(delImgPath);
			switch (msg.what) {
				case 1:
					// Only a non-numeric reply is parsed. A reply that is not a JSON object ends
					// in ClassCastException, and malformed JSON ends in JSONException; both return
					// without feedback or finishing.
					if (!StringUtils.isNumeric(obj)) {
						try {
							try {
								JSONObject json = (JSONObject) new JSONTokener(
										obj).nextValue();
								if (json.has("stat")) {
									json.getString("stat");
								}
								// The default failure text is used unless the reply has a "msg"
								// field.
								String msg1 = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
								if (json.has("msg")) {
									msg1 = json.getString("msg");
								}
								if (msg1.equals("")) {
									msg1 = "";
								}

								// Unless from is "comment", a dialog is shown and the activity
								// finishes with the reply when it closes; for "comment", a toast
								// is shown and the activity finishes at once.
								if (StringUtils.isEmpty(from)
										|| !from.equals("comment")) {

									DialogUtils.showFinishDialog(mContext,
											msg1, new DialogUtils.DialogActions() {
												@Override
												public void finish() {
													finishWithResult(obj);
												}

												@Override
												public void share() {
												}
											});

								} else {
									Toast.makeText(mContext, msg1,
											Toast.LENGTH_SHORT).show();
									finishWithResult(obj);
								}
							} catch (JSONException e1) {
								return false;
							}
						} catch (ClassCastException e1) {
							return false;
						}
					}
					break;
				// The reply code picks the message, and unknown codes keep the default failure
				// text. Code 2001 shows the replace dialog, whose actions do nothing, and breaks
				// early, so the activity stays open.
				case 2:
					String msg1 = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
					if (obj.equals("1001")) {
						msg1 = "感谢您的参与，此悬赏的照片已征集完成。";
					} else if (obj.equals("2010")) {
						msg1 = "同一个手机，同一个任务，不能上传多张照片。";
					} else if (obj.equals("2001")) {
						msg1 = "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。";
						DialogUtils.showHadPicDialog(mContext, msg1,
								new DialogUtils.DialogActions() {

									@Override
									public void finish() {
									}

									@Override
									public void share() {
									}
								});
						break;
					}
					DialogUtils.showFinishDialog(mContext, msg1,
							new DialogUtils.DialogActions() {
								@Override
								public void finish() {
									finishWithResult(obj);
								}

								@Override
								public void share() {
								}
							});

					break;

				// Only dismisses the dialog, which the top of this method has already done.
				case 11: {
					progressDialog.dismiss();
				}
				break;
			}
			return false;
		}

	});

	/**
	 * Maps EXIF orientation 6, 3 and 8 (rotate 90, 180, 270) to degrees. A missing tag (-1) or any
	 * other value leaves 0, and so does a file that cannot be read.
	 */
	public float readExifRotation(String imagePath) {
		float rotation = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException e) {
			model = dateTime = screenType = "none";
		}
		int orientation;
		if (exif != null) {
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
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

			model = exif.getAttribute(ExifInterface.TAG_MODEL);
			if (model == null) {
				model = "none";
			}
			dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (dateTime == null) {
				dateTime = "none";
			}
			screenType = "none";
			// A match must start after index 0, so "/sdcard/Screenshot_1.png" gives "screen" and a
			// path without that text stays "none".
			if (imagePath.indexOf("creenshot_") > 0) {
				screenType = "screen";
			}

		}

		return rotation;
	}

	/**
	 * Returns RESULT_OK with the reply string and the task id; messageHandler passes an empty
	 * string.
	 */
	private void finishWithResult(String obj) {
		Intent intent = new Intent();
		intent.putExtra("result", obj);
		intent.putExtra("taskid", taskid);
		TuyaToolActivity.this.setResult(RESULT_OK, intent);
		TuyaToolActivity.this.finish();
	}

	/**
	 * Every finish path, including finishWithResult, gets the exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
