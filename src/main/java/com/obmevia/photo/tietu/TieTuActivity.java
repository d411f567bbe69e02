/*
 * Builds a square picture from a background image with asset sticker images laid over it, then
 * previews, saves, shares or uploads the result. The background comes from a remote bucket key, a
 * default drawable, a camera shot or a gallery pick. Sticker names are read from an asset
 * properties file and handed to a picker. Each chosen sticker becomes a WatermarkView in the
 * picture's parent layout and is tracked in the stickers list. All four actions render the picture
 * view and stickers into a 600x640 bitmap saved as JPEG. Camera and gallery images pass through
 * processCapturedImage, which writes a square copy to simagePath that imageHandler then displays.
 */
package com.obmevia.photo.tietu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.manhua4panel.BitmapExporter;
import com.obmevia.photo.manhua4panel.PreviewActivity;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.PhotoPublisUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class TieTuActivity extends Activity {

	private ImageView pictureView;
	/**
	 * Read from the "taskid" extra, defaulting to 0, and reused in the upload URL, the
	 * PicCutActivity intents and the share link.
	 */
	private int taskid;

	/**
	 * Filled in onCreate from the asset properties file and passed whole to ChoiceTieTuActivity as
	 * "tietuList".
	 */
	private List<String> tietuNames = new ArrayList<String>();
	private PhotoApplication app;
	/**
	 * Holds a key relative to the bucket host; getStringExtra yields null when the extra is
	 * absent, which initView checks for alongside the empty string.
	 */
	private String backgroundUrl = "";
	/**
	 * Shared by upload and save; it points at whichever dialog was shown last, and message 11 on
	 * handler dismisses it.
	 */
	private AlertDialog progressDialog = null;
	/**
	 * Given to PhotoPublisUtils with the upload; message 2 closes the activity and message 11 only
	 * dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				finish();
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
	 * Kept in the order stickers were added; both compose methods draw them in this order, so
	 * later stickers land on top.
	 */
	private ArrayList<WatermarkView> stickers = new ArrayList<WatermarkView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tietu_amin);
		app = (PhotoApplication) getApplication();
		taskid = getIntent().getIntExtra("taskid", 0);
		backgroundUrl=this.getIntent().getStringExtra("ivBGUrl");
		// Must run after backgroundUrl is read, because initView uses it to choose between the
		// remote image and the default drawable.
		initView();

		try {
			InputStream in;

			Properties properties = new Properties();
			in = getAssets().open("tietu_all.properties");
			properties.load(in);
			// keys are tietu01..tietu09, then tietu10 and up
			for (int i = 1; i <= properties.size(); i++) {
				String name = "";

				if (i < 10)
					name = properties.getProperty("tietu0" + i);
				else
					name = properties.getProperty("tietu" + i);

				tietuNames.add(name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		LinearLayout btnLayoutBG = (LinearLayout) findViewById(R.id.btn_layout_bg);
		btnLayoutBG.setBackgroundColor(Color.BLACK);
		ImageButton btn_return = (ImageButton) findViewById(R.id.return_btn);
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.tietu_layout);

		LinearLayout.LayoutParams tParams = (LinearLayout.LayoutParams) layout.getLayoutParams();

		// Both sides use the screen height, so the area is a square; a 1920 px tall screen gives
		// 1920*9/16 = 1080 px per side.
		tParams.width = DisplayUtil.getDisplayheightPixels(this) * 9 / 16;

		tParams.height = DisplayUtil.getDisplayheightPixels(this) * 9 / 16;

		layout.setLayoutParams(tParams);

		pictureView = (ImageView) findViewById(R.id.tietu_image_pic);
		if(backgroundUrl!=null&&!backgroundUrl.equals("")){
			// Universal Image Loader fetches the image asynchronously, so the view may still be
			// blank when the user first taps an action.
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
					+backgroundUrl,pictureView);

		}else{
			pictureView.setImageResource(R.drawable.defaultpng);

		}

		LinearLayout selectTietuLayout = (LinearLayout) findViewById(R.id.select_tietu_layout);
		selectTietuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TieTuActivity.this, ChoiceTieTuActivity.class);
				// The cast holds because the field was created as an ArrayList.
				intent.putStringArrayListExtra("tietuList", (ArrayList<String>) tietuNames);
				// Request code 1 routes the picker's result to addSticker in onActivityResult.
				startActivityForResult(intent, 1);

			}
		});

		LinearLayout selectLayout = (LinearLayout) findViewById(R.id.select_bg_layout);
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCapturePopup(taskid);
			}
		});

		ImageView selectImg = (ImageView) findViewById(R.id.select_bg_img);
		LinearLayout.LayoutParams sParams = (LinearLayout.LayoutParams) selectImg.getLayoutParams();

		// Fixes the background thumbnail at 56dp square, converted to pixels for this screen's
		// density.
		sParams.width = DisplayUtil.dip2px(this, 56);

		sParams.height = DisplayUtil.dip2px(this, 56);

		selectImg.setLayoutParams(sParams);


		LinearLayout viewButton = (LinearLayout) findViewById(R.id.viewButton);
		viewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPreview();
			}
		});

		LinearLayout uploadButton = (LinearLayout) findViewById(R.id.uploadButton);
		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// Writes the composed JPEG first, so its path can stand in for imagePath when no
				// camera or gallery photo was taken.
				String composeFilePath=composeForUpload().getPath();
				
				// fills cameraModel, photoDateTime and photoSource
				readExifRotation(imagePath.equals("") ? composeFilePath : imagePath);

				// Only TASK_ID is substituted here; the EXIF-derived values are appended
				// afterwards as UTF-8 URL-encoded parameters.
				String postUrl = "https://www.photo-reward.example/qz/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				postUrl = postUrl.replaceAll("TASK_ID", taskid + "");

				try {
					// readExifRotation sets all three fields to a value or to "none" on every
					// path, so the encoders get non-null strings.
					postUrl += "&pinm=" + URLEncoder.encode(cameraModel, "UTF-8") + "&pind=" + URLEncoder.encode(photoDateTime, "UTF-8");
					postUrl += "&pins=" + URLEncoder.encode(photoSource, "UTF-8");

					PhotoPublisUtils photoposter = new PhotoPublisUtils(TieTuActivity.this, composeFilePath, handler, taskid);
					photoposter.execute(postUrl);

					// The dialog stays up until the upload posts message 11 to handler.
					progressDialog = DialogUtils.showUploadDialog(TieTuActivity.this, "正在上传...");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});

		LinearLayout saveButton = (LinearLayout) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				progressDialog = DialogUtils.showUploadDialog(TieTuActivity.this, "正在保存...");

				// Composition runs synchronously on the UI thread between showing and dismissing
				// the saving dialog.
				File saveFile = composeForSave();

				progressDialog.dismiss();

				// Success is judged only by whether the returned file exists on disk.
				if (saveFile.exists()) {
					progressDialog = DialogUtils.showFinishDialog(TieTuActivity.this, "保存成功", new DialogUtils.DialogActions() {
						@Override
						public void share() {
						}

						@Override
						public void finish() {
							// progressDialog now refers to this finish dialog, so dismissing it
							// closes the result dialog itself.
							progressDialog.dismiss();
						}
					});
				} else {
					progressDialog = DialogUtils.showFinishDialog(TieTuActivity.this, "保存失败，请检查SD卡！", new DialogUtils.DialogActions() {
						@Override
						public void share() {
						}

						@Override
						public void finish() {
							progressDialog.dismiss();
						}
					});
				}
			}
		});

		LinearLayout shareButton = (LinearLayout) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareImage();
			}
		});
	}

	/**
	 * Handles a result for request 1: the extra "imgPath" is a file name inside the assets folder
	 * tietu/02, loaded and enlarged 1.5x before being shown.
	 */
	private void addSticker(Intent data) {
		final WatermarkView sticker = new WatermarkView(TieTuActivity.this);
		stickers.add(sticker);

		// The sticker joins the picture's parent layout, which is the square area, so it sits over
		// the background.
		ViewGroup mainLayout = (ViewGroup) pictureView.getParent();
		mainLayout.addView(sticker);
		String imgName = data.getExtras().getString("imgPath");
		String tietuPath = "tietu/02" + "/" + imgName;
		// The asset path is stored as the view's tag.
		sticker.setTag(tietuPath);

		final String imagePath = tietuPath;

		final Bitmap bitmap = loadAssetBitmap(imagePath);

		// A 100x80 asset becomes 150x120; both the original and the scaled bitmap stay alive until
		// the sticker is deleted.
		final Bitmap newBitmap = resizeBitmap(bitmap, 1.5f);
		sticker.setWaterMark(newBitmap);
		// Deleting a sticker removes it from the list and the layout and recycles both bitmaps, so
		// it no longer appears in later compositions.
		sticker.setOnStickerDeleteListener(new WatermarkView.OnStickerDeleteListener() {
			@Override
			public void onStickerDelete() {
				stickers.remove(sticker);
				ViewGroup mainLayout = (ViewGroup) pictureView.getParent();
				mainLayout.removeView(sticker);
				if (bitmap != null)
					bitmap.recycle();
				if (newBitmap != null)
					newBitmap.recycle();
			}
		});

	}

	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	private Bitmap loadAssetBitmap(String imagePath) {

		AssetManager assetMgr = getResources().getAssets();
		InputStream is;
		Bitmap bitmap = null;
		try {
			is = assetMgr.open(imagePath);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * createBitmap with a scale matrix and filtering returns a new bitmap; the input bitmap is
	 * left as it is.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * The preview image is registered in the media store and recorded as the temporary file;
	 * request code 300 makes onActivityResult delete it once PreviewActivity returns.
	 */
	private void openPreview() {

		File previewFile = composeForSave();

		Uri tempUri = BitmapExporter.insertImageToMediaStore(getContentResolver(), previewFile);

		// These three fields are shared with shareImage, so a second call before the request-300
		// result replaces the record of the earlier file.
		tempFileCreated = true;
		tempFile = previewFile;
		tempFileUri = tempUri;

		Intent intent = new Intent();
		intent.putExtra("imgPath", previewFile.getPath());

		intent.setClass(this, PreviewActivity.class);
		startActivityForResult(intent, 300);
	}

	/**
	 * Renders into 600x640 pixels; scaling maps the view's size onto the top 600x600, and the
	 * bottom 40 rows are left undrawn here.
	 */
	private File composeForUpload() {

		// A 1080 px wide view gives 600/1080 ≈ 0.556, so the whole view fits into 600 px.
		float scaleRateW = 600 / (float) pictureView.getWidth();
		float scaleRateH = 600 / (float) pictureView.getHeight();

		Bitmap composeBitmap = Bitmap.createBitmap(600, 600 + 40, Bitmap.Config.ARGB_8888);

		Canvas rCanvas = new Canvas(composeBitmap);
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(scaleRateW, scaleRateH);
		rCanvas.setMatrix(scaleMatrix);

		// Drawing the view itself captures its current image as displayed, including scaling set
		// on the ImageView.
		pictureView.draw(rCanvas);

		Matrix sickerMatrix = new Matrix();
		for (int i = 0; i < stickers.size(); i++) {
			WatermarkView imgSticker = stickers.get(i);
			Bitmap iSticker = imgSticker.getBitmap();
			sickerMatrix.reset();

			// The canvas still carries the view scale, so this offset is in view pixels and is
			// scaled with it; at density 3 it is -30 view px, about -17 output px at 0.556.
			sickerMatrix.postTranslate(-DisplayUtil.dip2px(this, 10), -DisplayUtil.dip2px(this, 10));
			rCanvas.drawBitmap(iSticker, sickerMatrix, null);
		}

		// The file is produced by BitmapExporter.saveJpegUnique with the tag "tietu".
		return BitmapExporter.saveJpegUnique(composeBitmap, "tietu");
	}

	// same as composeForUpload, plus a caption line in the bottom strip
	private File composeForSave() {

		// The same scaling as composeForUpload: view pixels are mapped onto the 600x600 picture
		// area.
		float scaleRateW = 600 / (float) pictureView.getWidth();
		float scaleRateH = 600 / (float) pictureView.getHeight();

		Bitmap composeBitmap = Bitmap.createBitmap(600, 600 + 40, Bitmap.Config.ARGB_8888);

		Canvas rCanvas = new Canvas(composeBitmap);
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(scaleRateW, scaleRateH);
		rCanvas.setMatrix(scaleMatrix);

		pictureView.draw(rCanvas);

		Matrix sickerMatrix = new Matrix();
		for (int i = 0; i < stickers.size(); i++) {
			WatermarkView imgSticker = stickers.get(i);
			Bitmap iSticker = imgSticker.getBitmap();
			sickerMatrix.reset();

			sickerMatrix.postTranslate(-DisplayUtil.dip2px(this, 10), -DisplayUtil.dip2px(this, 10));
			rCanvas.drawBitmap(iSticker, sickerMatrix, null);
		}

		Paint rText = new Paint();
		rText.setAntiAlias(true);
		rText.setColor(Color.WHITE);
		// A text size of 34 px fits inside the 40 px strip below the picture.
		rText.setTextSize(34);

		// Resetting the canvas matrix to identity puts the caption in raw bitmap pixels,
		// unaffected by the view scale.
		sickerMatrix.reset();
		rCanvas.setMatrix(sickerMatrix);
		// With the default left alignment the text starts at x=300; its baseline is at y=632, 8 px
		// above the bottom edge of the strip.
		rCanvas.drawText("来自APP “茄子悬赏”", 600 / 2, 600 + 40 - 8, rText);
		return BitmapExporter.saveJpegUnique(composeBitmap, "tietu");
	}

	/**
	 * Temporary file from openPreview or shareImage, along with its media-store Uri and a flag
	 * telling onActivityResult whether there is one to delete.
	 */
	private File tempFile;
	private Uri tempFileUri;
	private boolean tempFileCreated;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// drop the temporary image created for the preview or share
		if (requestCode == 300 && tempFileCreated) {
			// This cleanup runs before the result code is checked, so the temporary file is
			// removed even when the preview is cancelled.
			tempFile.delete();
			tempFile = null;

			BitmapExporter.deleteImageFromMediaStore(getContentResolver(), tempFileUri);
			tempFileCreated = false;
		}

		// Every branch below runs only for RESULT_OK; cancelled pickers, croppers and cameras
		// change nothing.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) {
				addSticker(data);
			}
			// Requests 1001 and 1002 come from PicCutActivity, launched by imageHandler cases 1
			// and 2; the decoded file at "imgPath" becomes the background.
			if (requestCode == 1001 || requestCode == 1002) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(extras.getString("imgPath"));
					pictureView.setImageBitmap(bitmap);
				}
			}

			// The camera wrote its photo to imagePath through EXTRA_OUTPUT; processCapturedImage
			// turns it into the square copy at simagePath.
			if (requestCode == CID_ADDPHOTO_REQUEST_CAMERA) {
				boolean procFlag = this.processCapturedImage();
				if (procFlag) {
					Message msg = imageHandler.obtainMessage();
					msg.what = 3;
					imageHandler.sendMessage(msg);
				} else {
					this.showSdCardError();
				}

			} else if (requestCode == CID_ADDPHOTO_REQUEST_GALLERY) {
				// A gallery pick returns a content Uri; the Media.DATA column gives a file path,
				// so processCapturedImage can read it as a file.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, new String[] { Media.DATA }, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
				cursor.moveToFirst();
				imagePath = cursor.getString(column_index);

				boolean procFlag = this.processCapturedImage();
				if (procFlag) {
					Message msg = imageHandler.obtainMessage();
					msg.what = 3;
					imageHandler.sendMessage(msg);
				} else {
					this.showSdCardError();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Every message first dismisses capturePopup, so showCapturePopup must already have created
	 * it.
	 */
	public Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			capturePopup.dismiss();
			switch (msg.what) {

			// Cases 1 and 2 differ only in the photosource value and the request code, 1001 or
			// 1002.
			case 1:
				Integer wsid = (Integer) msg.obj;
				if (wsid != null) {
					Intent intent = new Intent();
					intent.setClass(TieTuActivity.this, PicCutActivity.class);
					intent.putExtra("taskid", wsid);
					intent.putExtra("photosource", 1);
					startActivityForResult(intent, 1001);
				}
				break;
			case 2:
				wsid = (Integer) msg.obj;
				if (wsid != null) {
					Intent intent = new Intent();
					intent.setClass(TieTuActivity.this, PicCutActivity.class);
					intent.putExtra("taskid", wsid);
					intent.putExtra("photosource", 2);
					startActivityForResult(intent, 1002);
				}
				break;
			case 3:
				// Message 3 is sent after processCapturedImage succeeds, so simagePath holds the
				// freshly written square JPEG.
				Bitmap bitmap = decodeFile(simagePath);
				pictureView.setImageBitmap(bitmap);

				break;
			default:
				break;
			}
		}
	};


	/**
	 * Filled by readExifRotation and appended to the upload URL as pinm, pind and pins.
	 */
	private String cameraModel;
	private String photoDateTime;
	private String photoSource;

	/**
	 * cameraModel, photoDateTime and photoSource are read from the EXIF, or set to "none" when
	 * it cannot be opened.
	 */
	public float readExifRotation(String imagePath) {

		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(imagePath);
		} catch (IOException e) {
			// When the EXIF cannot be read, the method returns rotation 0.
			cameraModel = photoDateTime = photoSource = "none";
		}
		// Only ROTATE_90, 180 and 270 change the angle; normal, flipped, transposed or missing
		// orientations all leave 0.
		float rotation = 0;
		if (exifInterface != null) {
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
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

			cameraModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
			if (cameraModel == null) {
				cameraModel = "none";
			}

			photoDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			if (photoDateTime == null) {
				photoDateTime = "none";
			}

			photoSource = "none";
			// indexOf > 0 requires the match after the first character;
			// "/sdcard/Pictures/Screenshot_1.png" contains "creenshot_" and gives "screen".
			if (imagePath.indexOf("creenshot_") > 0) {
				photoSource = "screen";
			}
		}
		return rotation;
	}

	/**
	 * The share image is recorded as the temporary file just as in openPreview, but it is deleted
	 * only when a request-300 result next arrives.
	 */
	private void shareImage() {
		File tmpFile = composeForSave();
		Uri tempUri = BitmapExporter.insertImageToMediaStore(getContentResolver(), tmpFile);

		tempFileCreated = true;
		tempFile = tmpFile;
		tempFileUri = tempUri;

		String shareFilePath = tmpFile.getPath();


		// The link string joins taskid and the file path with the separator "&/&".
		new DeepLinkIntent(this, "shareImage://"+taskid+"&/&"+shareFilePath);


	}

	private PopupWindow capturePopup;
	/**
	 * Target size used by processCapturedImage for downsampling.
	 */
	private int targetWidth = 600;
	private int targetHeight = 600;

	@SuppressLint("InflateParams")
	private void showCapturePopup(int wsid) {

		// Inflated without a parent because the popup supplies its own window; the lint warning is
		// suppressed.
		LinearLayout menuView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.capture_menu, null);
		capturePopup = new PopupWindow(this);
		// A non-null background together with outside touch lets taps outside the menu dismiss the
		// popup.
		capturePopup.setBackgroundDrawable(new BitmapDrawable());
		capturePopup.setFocusable(true);
		capturePopup.setTouchable(true);
		capturePopup.setOutsideTouchable(true);
		capturePopup.setContentView(menuView);
		capturePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		capturePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		capturePopup.setAnimationStyle(R.style.popuStyle);

		Button capture = (Button) menuView.findViewById(R.id.capturecapture);
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses the full-screen popup first so it does not cover the
				// camera or gallery screen.
				capturePopup.dismiss();
				captureWithCamera();
			}

		});

		Button local = (Button) menuView.findViewById(R.id.capturelocal);
		local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capturePopup.dismiss();
				pickFromGallery();
			}

		});

		Button dismissbtn = (Button) menuView.findViewById(R.id.capturecancel);
		dismissbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capturePopup.dismiss();
			}

		});

		// Shown at the bottom of the window that holds the thumbnail; the popup fills the whole
		// screen.
		capturePopup.showAtLocation((View) this.findViewById(R.id.select_bg_img), Gravity.BOTTOM, 0, 0);
		capturePopup.update();
	}

	private String imagePath = "";
	private String simagePath = "";

	/**
	 * Only simagePath is set here; imagePath is filled later from the gallery result in
	 * onActivityResult.
	 */
	public void pickFromGallery() {

		DateFormat df = new DateFormat();
		String fileName = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

		String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String folder = sdCard + "/eggplant/";
		new File(folder).mkdirs();
		simagePath = folder + "s" + fileName;

		// setAction replaces ACTION_GET_CONTENT, so the intent is an ACTION_PICK on the external
		// images collection.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(IMAGE_TYPE);
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, CID_ADDPHOTO_REQUEST_GALLERY);
	}

	private final String IMAGE_TYPE = "image/*";
	private final static int CID_ADDPHOTO_REQUEST_CAMERA = 101;
	private final static int CID_ADDPHOTO_REQUEST_GALLERY = 102;

	/**
	 * Creates an empty file at imagePath for the camera to fill, and a matching "s"-prefixed path
	 * in the same folder for the square copy.
	 */
	public void captureWithCamera() {

		DateFormat df = new DateFormat();
		String fileName = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

		String state = Environment.getExternalStorageState();
		// Without mounted external storage no file can be created, so only the error toast is
		// shown.
		if (!state.equals(Environment.MEDIA_MOUNTED))
			this.showSdCardError();
		else {
			String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
			String folder = sdCard + "/eggplant/";
			new File(folder).mkdirs();
			imagePath = folder + fileName;
			simagePath = folder + "s" + fileName;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(imagePath);
			try {
				file.createNewFile();
			} catch (IOException e) {
				showSdCardError();
				return;
			}
			// These extras are hints that camera apps may ignore; EXTRA_OUTPUT is the one that
			// directs where the photo goes.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);

			startActivityForResult(intent, CID_ADDPHOTO_REQUEST_CAMERA);
		}
	}

	public void showSdCardError() {
		Toast toast = Toast.makeText(getApplicationContext(), "SD卡故障，无法进行照相上传", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// downsamples imagePath, crops it to a centered square and writes it to simagePath as JPEG
	public Boolean processCapturedImage() {
		// Besides the angle, this call also fills cameraModel, photoDateTime and photoSource for a
		// later upload.
		int rotationAngle = (int) this.readExifRotation(imagePath);

		int dstWidth = targetWidth;
		int dstHeight = targetHeight;

		Bitmap cutoff = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);

		// For a 3264x2448 photo: h = floor(2448/600) = 4 and w = floor(3264/600) = 5, so the
		// smaller value 4 is used and the decoder returns 816x612.
		int hSampleSize = (int) Math.floor((float) opts.outHeight / dstHeight);
		int wSampleSize = (int) Math.floor((float) opts.outWidth / dstWidth);

		// Subsampling applies only when both sides are at least twice the target; a 1000x800 image
		// gives 1 and 1 and is decoded at full size.
		if (hSampleSize > 1 && wSampleSize > 1)
			if (hSampleSize < wSampleSize)
				opts.inSampleSize = hSampleSize;
			else
				opts.inSampleSize = wSampleSize;

		opts.inJustDecodeBounds = false;
		Bitmap sampledBitmap = BitmapFactory.decodeFile(imagePath, opts);

		// After a full decode these fields hold the sampled bitmap's size, so the crop coordinates
		// below match sampledBitmap.
		int fileWidth = opts.outWidth;
		int fileHeight = opts.outHeight;

		float wScale = (float) dstWidth / fileWidth;
		float hScale = (float) dstHeight / fileHeight;

		File photoFile = new File(simagePath);
		try {
			photoFile.createNewFile();
		} catch (IOException e2) {
			return false;
		}
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(photoFile);
		} catch (FileNotFoundException e1) {
			return false;
		}
		Matrix mtx = new Matrix();
		mtx.postScale(1, 1);
		// setRotate replaces the whole matrix, so createBitmap returns the cropped square rotated
		// by the EXIF angle.
		mtx.setRotate(rotationAngle);
		if (rotationAngle != 90) {
			if (opts.outWidth > opts.outHeight) {
				// A landscape crop is centred horizontally: 816x612 gives x = (816-612)/2 = 102
				// and a 612x612 square.
				cutoff = Bitmap.createBitmap(sampledBitmap, (opts.outWidth - opts.outHeight) / 2, 0, opts.outHeight, opts.outHeight, mtx, true);
			} else {
				// A portrait crop is centred vertically: 612x816 gives y = 102.
				cutoff = Bitmap.createBitmap(sampledBitmap, 0, (opts.outHeight - opts.outWidth) / 2, opts.outWidth, opts.outWidth, mtx, true);
			}
		} else {
			if (opts.outWidth > opts.outHeight) {
				cutoff = Bitmap.createBitmap(sampledBitmap, (opts.outWidth - opts.outHeight) / 2, 0, opts.outHeight, opts.outHeight, mtx, true);
			} else {
				cutoff = Bitmap.createBitmap(sampledBitmap, 0, (opts.outHeight - opts.outWidth) / 2, opts.outWidth, opts.outWidth, mtx, true);
			}
		}
		// Saved as JPEG at quality 72 into simagePath.
		cutoff.compress(Bitmap.CompressFormat.JPEG, 72, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			return false;

		}

		return true;
	}

	/**
	 * Returns null when the file does not exist, and also when BitmapFactory cannot decode it.
	 */
	public static Bitmap decodeFile(String strImagePath) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(strImagePath));
			Bitmap bitmap = BitmapFactory.decodeStream(fis);

			return bitmap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
