/*
 * Shows the signed-in user's profile and account entries, keeps the profile in the shared
 * PhotoApplication object, and routes taps to other screens or server calls. loadUserInfo fetches
 * the profile into app, and updateUserViews and onResume copy it into the views. The head-image
 * flow runs from a popup, to the camera (request code 1) or gallery (request code 2), to
 * onActivityResult, to prepareHeadImage, to a handler message with what 1, and then to
 * UploadHeadTask. That flow shares the imagePath and simagePath fields across those steps. The
 * gender popup saves through a GET request. progressDialog is shared by the upload and the gender
 * save.
 */
package com.obmevia.photo.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.AboutActivity;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.MessageActivity;
import com.obmevia.photo.MyphotoActivity;
import com.obmevia.photo.MytaskActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SettingMobileActivity;
import com.obmevia.photo.SettingNicknameActivity;
import com.obmevia.photo.SettingResetActivity;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.UserManger;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设置主页。个人信息、修改密码，我的任务，我的照片、我的消息，关于，分享，退出
 * 
 */
public class MineSettingActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set in initFields, so it is null until onCreate has run. Its nickname, remark, face and sex
	 * fields are the profile cache that this screen reads and writes.
	 */
	private PhotoApplication app = null;
	private Context mContext;

	/**
	 * 设置、修改类中可以见坐的弹出框
	 */
	public AccountDialogs settingHelper = null;

	/** 退出登录后关闭页面 */
	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UserManger.logout receives this handler. Both what 0 and what 1 close the screen,
			// and any other code is ignored.
			switch (msg.what) {
			case 0:
			case 1:
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_page);

		// Must come before initViews, because initViews ends with loadUserInfo, which reads app.
		initFields();
		initViews();

	}

	/**
	 * 初始化变量
	 */
	private void initFields() {
		app = (PhotoApplication) this.getApplication();
		mContext = this;

		settingHelper = new AccountDialogs(this, app);
	}

	/**
	 * 初始化界面元素
	 */
	private void initViews() {

		LinearLayout returnBtn = (LinearLayout) this.findViewById(R.id.mine_setting_page_return_btn);
		TextView logoutBtn = (TextView) this.findViewById(R.id.mine_setting_page_logout_btn);

		RelativeLayout myTaskArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_mytask_area);
		RelativeLayout myPhotoArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_myphoto_area);
		RelativeLayout myfollowedArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_myfollowed_area);
		RelativeLayout myFollowArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_myfollow_area);
		RelativeLayout myMessageArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_mymessage_area);
		RelativeLayout settingArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_setting_area);
		RelativeLayout shareArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_share_area);
		RelativeLayout aboutArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_about_area);

		RelativeLayout mineSettingHeadArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_setting_head_area);
		RelativeLayout mineSettingNickArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_setting_nick_area);
		RelativeLayout mineSettingSexArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_setting_sex_area);
		RelativeLayout mineSettingPhoneArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_setting_phone_area);
		RelativeLayout mineSettingResetArea = (RelativeLayout) this.findViewById(R.id.mine_setting_page_setting_reset_area);

		returnBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);

		myTaskArea.setOnClickListener(this);
		myPhotoArea.setOnClickListener(this);
		myfollowedArea.setOnClickListener(this);
		myFollowArea.setOnClickListener(this);
		myMessageArea.setOnClickListener(this);
		settingArea.setOnClickListener(this);
		shareArea.setOnClickListener(this);
		aboutArea.setOnClickListener(this);

		mineSettingHeadArea.setOnClickListener(this);
		mineSettingNickArea.setOnClickListener(this);
		mineSettingSexArea.setOnClickListener(this);
		mineSettingPhoneArea.setOnClickListener(this);
		mineSettingResetArea.setOnClickListener(this);

		// The request is asynchronous, so the profile views stay as laid out until the response
		// arrives.
		loadUserInfo();

	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever branch starts a screen. The nickname and phone branches pass
		// the text currently shown as the "nick" and "mobile" extras.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.mine_setting_page_return_btn: // 返回
			this.finish();
			break;
		case R.id.mine_setting_page_setting_head_area: // 点击头像
			showHeadMenu();
			break;
		case R.id.mine_setting_page_setting_nick_area: // 设置昵称
			TextView nickEdit = (TextView) this.findViewById(R.id.mine_setting_page_setting_nick);
			intent.setClass(this, SettingNicknameActivity.class);
			intent.putExtra("nick", nickEdit.getText().toString());
			startActivity(intent);
			break;
		case R.id.mine_setting_page_setting_sex_area: // 设置性别
			showGenderMenu();
			break;
		case R.id.mine_setting_page_setting_phone_area: // 设置电话
			TextView phoneEdit = (TextView) this.findViewById(R.id.mine_setting_page_setting_phone);
			intent.setClass(this, SettingMobileActivity.class);
			intent.putExtra("mobile", phoneEdit.getText().toString());
			startActivity(intent);
			break;
		case R.id.mine_setting_page_setting_reset_area: // 修改密码
			intent.setClass(this, SettingResetActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_page_logout_btn: // 退出登录
			// Passing logoutHandler lets the logout code close this screen by sending what 0 or 1.
			UserManger.logout(app, this, logoutHandler);
			break;

		case R.id.mine_setting_page_mytask_area: // 我的任务
			// A user index of 0 is treated as not signed in. The login page is opened and return
			// skips starting the target screen. The same guard is repeated for the task, photo,
			// followed, follow and message entries.
			if (app.getUserIndex() == 0) {
				Intent mineLogin = new Intent(this, LoginActivity.class);
				EggPlantUtils.showLoginPage(mContext, mineLogin);
				return;
			}
			intent.setClass(this, MytaskActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_page_myphoto_area: // 我的照片
			if (app.getUserIndex() == 0) {
				Intent mineLogin = new Intent(this, LoginActivity.class);
				EggPlantUtils.showLoginPage(mContext, mineLogin);
				return;
			}
			intent.setClass(this, MyphotoActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_page_myfollowed_area:
			if (app.getUserIndex() == 0) {
				Intent mineLogin = new Intent(this, LoginActivity.class);
				EggPlantUtils.showLoginPage(mContext, mineLogin);
				return;
			}
			intent.setClass(this, MineFollowedActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_page_myfollow_area:
			if (app.getUserIndex() == 0) {
				Intent mineLogin = new Intent(this, LoginActivity.class);
				EggPlantUtils.showLoginPage(mContext, mineLogin);
				return;
			}
			intent.setClass(this, MineFollowActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_page_mymessage_area: // 我的消息
			if (app.getUserIndex() == 0) {
				Intent mineLogin = new Intent(this, LoginActivity.class);
				EggPlantUtils.showLoginPage(mContext, mineLogin);
				return;
			}
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_page_share_area:
			// initImagePath returns "" if the share picture could not be written, and that empty
			// path is still handed to shareApp.
			ShareUtils.shareApp(this, initImagePath());
			break;
		case R.id.mine_setting_page_about_area:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Makes sure a JPEG copy of the bundled share picture exists under the eggplant folder of
	 * FileUtils.getSDPath, and returns its path. The image is written only when the file is
	 * absent, so later calls reuse it. Any Throwable is caught and turned into "".
	 */
	private String initImagePath() {
		String path = "";
		try {
			String sdRoot = FileUtils.getSDPath();
			String dir = "/eggplant/";

			path = sdRoot + dir + "thesharepic.jpg";
			File file = new File(path);
			// An existing file is returned as is, without being rewritten.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.sharepic);
				FileOutputStream out = new FileOutputStream(file);
				// Quality 100 is the highest JPEG quality setting, so the shared copy keeps as
				// much detail as possible.
				bm.compress(CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			path = "";
		}
		return path;
	}

	/**
	 * Sends a GET with the cookie header, then reads nick, mobile, email, face and xb from the
	 * reply. Because all five reads come before any assignment, a single missing key throws
	 * JSONException and app keeps every old value. Parse errors and network failures are both
	 * ignored silently.
	 */
	public void loadUserInfo() {
		String api = app.buildSignedUrl("https://www.app-server.example/qz/nug.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(api, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object object) {
				try {
					// The ClassCastException catch covers a body that parses to something other
					// than a JSON object, such as an array or a bare string.
					JSONObject json = (JSONObject) new JSONTokener((String) object).nextValue();
					final String nick = json.getString("nick");
					final String mobile = json.getString("mobile");
					json.getString("email"); // just make sure the response
												// contains email
					final String face = json.getString("face");
					// updateUserViews shows 2 as 男 and every other value, including 0 and 1, as 女.
					final int sex = json.getInt("xb");

					app.nickname = nick;
					app.remark = mobile;
					app.face = face;
					app.sex = sex;
					MineSettingActivity.this.updateUserViews();
				} catch (JSONException err) {
				} catch (ClassCastException err) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

		});

	}

	/**
	 * Reads only from app, not from the response, so it shows whatever the cache currently holds.
	 */
	private void updateUserViews() {
		CircleImageView head = (CircleImageView) this.findViewById(R.id.mine_setting_page_setting_head);
		ImageLoader.getInstance().displayImage(app.face, head);

		TextView nickEdit = (TextView) this.findViewById(R.id.mine_setting_page_setting_nick);
		nickEdit.setText(app.nickname);

		TextView sexEdit = (TextView) this.findViewById(R.id.mine_setting_page_setting_sex);
		// Example: sex 2 shows 男, while sex 1 or 0 shows 女.
		if (app.sex == 2) {
			sexEdit.setText("男");
		} else {
			sexEdit.setText("女");
		}

		TextView phoneEdit = (TextView) this.findViewById(R.id.mine_setting_page_setting_phone);
		phoneEdit.setText(app.remark);

	}

	/**
	 * Set by openCamera or openGallery before the picture is taken. prepareHeadImage writes it,
	 * UploadHeadTask uploads it, and onPostExecute decodes it for display.
	 */
	private String simagePath = "";// 用于上传的缩略图
	/**
	 * For the camera this is the output file chosen in openCamera. For the gallery it is resolved
	 * from the returned URI in onActivityResult.
	 */
	private String imagePath = "";// 用于存储原始图片
	private final String IMAGE_TYPE = "image/*";
	// 头像缩略图的目标宽高
	private int targetWidth = 200;
	/**
	 * These 200-pixel targets are used only to choose the decoder's inSampleSize in
	 * prepareHeadImage.
	 */
	private int targetHeight = 200;
	/**
	 * Shared by the head upload and saveGender, so whichever call opened a dialog last is the one
	 * that gets dismissed.
	 */
	private AlertDialog progressDialog = null;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// onActivityResult sends what 1 only after prepareHeadImage succeeds. It builds the
			// signed upload URL, shows the saving dialog and starts UploadHeadTask. what 0 does
			// nothing.
			switch (msg.what) {
			case 0:
				break;
			case 1:
				String api = app.buildSignedUrl("https://www.app-server.example/qz/nuf.php?f=FILENAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
				progressDialog = DialogUtils.showUploadDialog(MineSettingActivity.this, "正在保存...");
				new UploadHeadTask().execute(api);
				break;
			}

		}
	};

	public void openCamera() {
		android.text.format.DateFormat df = new android.text.format.DateFormat();
		// The file name comes from the "yyyyMMddhhmmss" pattern plus ".jpg". The thumbnail path
		// below reuses that name with an "s" prefix.
		CharSequence name = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
		String MyDate = name + ".jpg";

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dir = "/eggplant/";
			File fileDir = new File(sdRoot + dir);
			// The folder must exist before createNewFile, which fails when the parent is missing.
			// mkdirs also returns false when the folder already exists, so its result is ignored.
			fileDir.mkdirs();

			imagePath = sdRoot + dir + MyDate;
			simagePath = sdRoot + dir + "s" + MyDate;

			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			File file = new File(imagePath);
			try {
				// The empty file is created first so that Uri.fromFile points at a real file. An
				// IOException shows the storage toast and the camera is not opened.
				file.createNewFile();
			} catch (IOException e) {
				showSdCardError();
				return;
			}

			openCameraIntent.putExtra("return-data", false);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			openCameraIntent.putExtra("outputFormat", CompressFormat.JPEG.toString());
			openCameraIntent.putExtra("noFaceDetection", true);
			// The camera writes the photo to imagePath instead of returning it in data. Request
			// code 1 is how onActivityResult recognises this result.
			startActivityForResult(openCameraIntent, 1);

		} else {
			showSdCardError();
		}
	}

	/**
	 * Decodes imagePath at reduced size, crops a centred square, rotates it by the EXIF angle, and
	 * writes it as JPEG quality 72 to simagePath. It returns false if decoding fails or the output
	 * file cannot be created, opened or closed.
	 */
	public Boolean prepareHeadImage() {

		// 1.获取原图片文件信息的旋转角度，便于后面生成图片的旋转
		int degree = getExifOrientation(imagePath);

		int dstWidth = targetWidth;
		int dstHeight = targetHeight;

		// 2.将文件读取到系统中
		// 获取缩放图像大小的尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight, and the returned bitmap
		// is null.
		options.inJustDecodeBounds = true;
		Bitmap bitmapOrig = BitmapFactory.decodeFile(imagePath, options);

		int widthBiasOrig = options.outWidth;
		int heightBiasOrig = options.outHeight;

		// Example: a 3264x2448 photo gives a width ratio of floor(16.32) = 16 and a height ratio
		// of floor(12.24) = 12. The smaller one, 12, is chosen. BitmapFactory rounds the sample
		// size down to a power of two, so the decode runs at 8, giving about 408x306.
		int ratioHeightBias = (int) Math.floor(heightBiasOrig / (float) dstHeight);
		int ratioWidthBias = (int) Math.floor(widthBiasOrig / (float) dstWidth);
		// Sampling applies only when both sides are at least 400 pixels, since a floor above 1
		// needs twice the 200 target. A smaller image is decoded at full size.
		if (ratioHeightBias > 1 && ratioWidthBias > 1) {
			if (ratioHeightBias < ratioWidthBias) {
				options.inSampleSize = ratioHeightBias;
			} else {
				options.inSampleSize = ratioWidthBias;
			}
		}
		options.inJustDecodeBounds = false;

		// 根据原图片文件大小拿到尺寸
		bitmapOrig = BitmapFactory.decodeFile(imagePath, options);
		// A null result means the file is missing, empty or not a decodable image. The callers
		// turn false into the storage error toast.
		if (bitmapOrig == null) {
			return false;
		}
		widthBiasOrig = options.outHeight;
		heightBiasOrig = options.outWidth;

		float ScaleRatioHeightBias = (float) dstHeight / widthBiasOrig;
		float ScaleRatioWidthBias = (float) dstWidth / heightBiasOrig;

		float ratio = 1;

		Bitmap bitmapMatrix;

		// createNewFile returns false without error if the file already exists. FileOutputStream
		// then truncates it.
		File file = new File(simagePath);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			return false;
		}

		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e2) {
			return false;
		}

		// 3.处理文件信息，处理缩放比例和图片细节
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		matrix.setRotate(degree);
		// After the second decode, outWidth and outHeight hold the sampled size. The crop is a
		// centred square whose side is the shorter edge. Example: 408x306 gives an x offset of
		// (408-306)/2 = 51 and a 306x306 square. The square is then drawn through the rotation
		// matrix with filtering on.
		if (degree == 90) {
			if (options.outWidth > options.outHeight) {
				bitmapMatrix = Bitmap.createBitmap(bitmapOrig, (options.outWidth - options.outHeight) / 2, 0, options.outHeight, options.outHeight, matrix, true);
			} else {
				bitmapMatrix = Bitmap.createBitmap(bitmapOrig, 0, (options.outHeight - options.outWidth) / 2, options.outWidth, options.outWidth, matrix, true);
			}
		} else {
			if (options.outWidth > options.outHeight) {
				bitmapMatrix = Bitmap.createBitmap(bitmapOrig, (options.outWidth - options.outHeight) / 2, 0, options.outHeight, options.outHeight, matrix, true);
			} else {
				bitmapMatrix = Bitmap.createBitmap(bitmapOrig, 0, (options.outHeight - options.outWidth) / 2, options.outWidth, options.outWidth, matrix, true);
			}
		}

		// Quality 72 keeps the upload file small.
		bitmapMatrix.compress(Bitmap.CompressFormat.JPEG, 72, out);

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * Shown when storage is not mounted, when a file cannot be created, and when preparing the
	 * head image fails.
	 */
	public void showSdCardError() {
		// 存储卡不可用或图片处理失败时提示
		Toast toast = Toast.makeText(getApplicationContext(), "SD卡故障，无法进行照相上传", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, any other tag value,
	 * or an unreadable file gives 0.
	 */
	public int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			// An IOException leaves exif null, so the method falls through to 0.
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}
		return degree;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. When the user cancels, nothing is processed and any files
		// already created are left in place.
		switch (resultCode) {
		case RESULT_OK:
			// 判断返回结果的请求是从哪里发出的，如果从1发出就判断为照相上传
			if (requestCode == 1) {
				if (prepareHeadImage()) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					this.showSdCardError();
				}
			}
			// 如果是从2出发说明是图片选择
			if (requestCode == 2) {
				Uri uri;
				String[] proj = { MediaStore.Images.Media.DATA };
				String path;
				// The returned content URI is queried for its DATA column to get a file path. If
				// getData is null, imagePath keeps whatever value it already had before
				// prepareHeadImage runs.
				if (data.getData() != null) {
					// 获取选中图像对应的URI
					if (data.getData() != null) {
						uri = data.getData();
					} else {
						uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					}
					Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						// If the cursor is empty, imagePath is left unchanged.
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(proj[0]);
							path = cursor.getString(columnIndex);
							imagePath = path;
						}
						cursor.close();
					} else {
						// 如果游标对象失败则从Intent中获取
						path = data.getDataString();
						if (path != null && path.startsWith("file://")) {
							path = path.replace("file://", "");
						}
						imagePath = path;
					}
				}
				// 处理图像并保存
				if (prepareHeadImage()) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					showSdCardError();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads simagePath off the main thread. The result is "" when simagePath is empty or an IO
	 * error occurs. In onPostExecute, parsing "" throws JSONException, so such cases are reported
	 * with the default failure message.
	 */
	private class UploadHeadTask extends AsyncTask<String, Void, String> {

		public UploadHeadTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			String url = params[0];
			if (!simagePath.equals("")) {
				try {

					result = post(simagePath, app.buildSignedUrl(url));

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the dialog is dismissed there before any
			// alert is shown.
			if (MineSettingActivity.this.progressDialog != null) {
				MineSettingActivity.this.progressDialog.dismiss();
			}
			// These defaults apply when keys are absent, so a reply without "stat" counts as a
			// failure.
			String stat = "error";
			String message = "系统故障，头像上传失败。";
			try {
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				if (json.has("stat")) {
					stat = json.getString("stat");
				}
				if (json.has("message")) {
					message = json.getString("message");
				}
				String face = "";
				if (json.has("header")) {
					face = json.getString("header");
				}
				// On "ok", the "header" value, or "" if it is absent, is stored through setFace.
				// The new head is shown from the local thumbnail file rather than downloaded.
				if (stat.equals("ok")) {
					app.setFace(face);
					showAlert(message);
					// 头像已经上传了，
					CircleImageView head = (CircleImageView) MineSettingActivity.this.findViewById(R.id.mine_setting_page_setting_head);
					head.setImageBitmap(MineSettingActivity.decodeBitmapFile(MineSettingActivity.this.simagePath));
				} else {
					showAlert(message);
				}
			} catch (JSONException err) {
				showAlert(message);
			} catch (ClassCastException err) {
				showAlert(message);
			}
		}
	}

	/**
	 * Posts one multipart part named "file" with the cookie header over HTTP/1.1 and returns the
	 * body decoded as UTF-8, or "" when there is no entity. The connection manager is shut down
	 * afterwards, so the client is not reused. Exceptions propagate to UploadHeadTask.
	 */
	public String post(String imagePath, String remoteUrl) throws ClientProtocolException, IOException {
		HttpClient httpclient = HttpUtils.getCustomClient(this);
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost post = new HttpPost(remoteUrl);
		post.addHeader("Cookie", app.getCookieJson());

		File file = new File(imagePath);
		FileBody bin = new FileBody(file);
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("file", bin);

		post.setEntity(reqEntity);

		System.out.println("executing request " + post.getRequestLine());
		HttpResponse response = httpclient.execute(post);

		HttpEntity resEntity = response.getEntity();

		System.out.println(response.getStatusLine());
		String result = "";
		if (resEntity != null) {
			result = EntityUtils.toString(resEntity, "utf-8");
		}

		if (resEntity != null) {
			// Consuming the entity releases the connection before the manager is shut down.
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Returns null when the file is missing or cannot be decoded as an image.
	 */
	public static Bitmap decodeBitmapFile(String vFilePath) {
		Bitmap mBitMap = null;
		try {
			FileInputStream stream = new FileInputStream(vFilePath);
			mBitMap = BitmapFactory.decodeStream(stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return mBitMap;
	}

	public void showAlert(String msg) {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		// show() comes before setContentView, so the custom layout replaces the content the dialog
		// installs when it is shown.
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button alertbtn = (Button) window.findViewById(R.id.alertbtn);
		alertbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		TextView alert_text = (TextView) window.findViewById(R.id.alert_text);
		alert_text.setText(msg);
	}

	/**
	 * Kept as a field so the button listeners can dismiss it.
	 */
	private PopupWindow captureMenu;

	/*
	 * 选择相机拍照或相片还是相册页面，点击显示
	 */
	private void showHeadMenu() {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.capture_menu, null);
		captureMenu = new PopupWindow(this);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it. The full-screen size lets the menu layout cover the page.
		captureMenu.setBackgroundDrawable(new BitmapDrawable());
		captureMenu.setFocusable(true);
		captureMenu.setTouchable(true);
		captureMenu.setOutsideTouchable(true);
		captureMenu.setContentView(view);
		captureMenu.setWidth(LayoutParams.FILL_PARENT);
		captureMenu.setHeight(LayoutParams.FILL_PARENT);
		captureMenu.setAnimationStyle(R.style.popuStyle);
		Button capture = (Button) view.findViewById(R.id.capturecapture);
		capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button dismisses the popup before acting, so it is closed by the time the
				// camera or gallery starts.
				captureMenu.dismiss();
				openCamera();
			}
		});
		Button local = (Button) view.findViewById(R.id.capturelocal);
		local.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				captureMenu.dismiss();
				openGallery();
			}
		});
		Button btn_cancle = (Button) view.findViewById(R.id.capturecancel);
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				captureMenu.dismiss();
			}
		});
		// The return button only supplies the window the popup attaches to. Gravity.BOTTOM
		// positions it within that window.
		captureMenu.showAtLocation((View) findViewById(R.id.mine_setting_page_return_btn), Gravity.BOTTOM, 0, 0);
		captureMenu.update();
	}

	/**
	 * Prepares only simagePath here, because imagePath comes from the result in onActivityResult.
	 * setAction overrides the constructor's action, so the picker runs as ACTION_PICK on the
	 * external images URI with request code 2.
	 */
	public void openGallery() {
		DateFormat df = new DateFormat();
		CharSequence name = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
		String MyDate = name + ".jpg";
		String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dir = "/eggplant/";
		File fileDir = new File(sdRoot + dir);
		fileDir.mkdirs();
		simagePath = sdRoot + dir + "s" + MyDate;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// 选择照片
		intent.setType(IMAGE_TYPE);
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);
	}

	private void showGenderMenu() {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.xinbie_menu, null);
		// Built the same way as the head menu and stored in genderMenu for its listeners.
		genderMenu = new PopupWindow(this);
		genderMenu.setBackgroundDrawable(new BitmapDrawable());
		genderMenu.setFocusable(true);
		genderMenu.setTouchable(true);
		genderMenu.setOutsideTouchable(true);
		genderMenu.setContentView(view);
		genderMenu.setWidth(LayoutParams.FILL_PARENT);
		genderMenu.setHeight(LayoutParams.FILL_PARENT);
		genderMenu.setAnimationStyle(R.style.popuStyle);
		Button male = (Button) view.findViewById(R.id.xinbie_male_btn); // 弹出选择框，选择性别是男性
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderMenu.dismiss();
				// Male is sent as 2 and female as 1. This matches updateUserViews, which shows 2
				// as 男.
				saveGender(2);
			}
		});
		Button female = (Button) view.findViewById(R.id.xinbie_female_btn); // 选择性别是女性
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderMenu.dismiss();
				saveGender(1);
			}
		});
		Button btn_cancle = (Button) view.findViewById(R.id.xinbie_cancle); // 取消上面的选择
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderMenu.dismiss();
			}
		});
		genderMenu.showAtLocation((View) findViewById(R.id.mine_setting_page_return_btn), // 展示pop弹出框
				Gravity.BOTTOM, 0, 0);
		genderMenu.update();
	}

	/**
	 * Substitutes the number for the XINBIE placeholder, so 2 becomes se=2, then signs the URL and
	 * sends a GET with the cookie. On "ok" it stores the gender in app and relabels the view. A
	 * non-ok or unparsable reply shows an alert, and a network failure shows a toast.
	 */
	public void saveGender(int sex) {
		this.progressDialog = DialogUtils.showUploadDialog(this, "正在保存...");
		String api = "https://www.app-server.example/qz/nud.php?u=USER_ID&se=XINBIE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		api = api.replaceAll("XINBIE", sex + "");
		api = app.buildSignedUrl(api);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		// The anonymous callback needs a final copy of sex.
		final int gender = sex;
		finalHttp.get(api, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object object) {
				// The dialog is dismissed in both callbacks, so it closes whether the request
				// succeeds or fails.
				if (MineSettingActivity.this.progressDialog != null) {
					MineSettingActivity.this.progressDialog.dismiss();
				}
				String stat = "error";
				String message = "系统故障，修改信息失败。";
				try {
					JSONObject json = (JSONObject) new JSONTokener((String) object).nextValue();
					if (json.has("stat")) {
						stat = json.getString("stat");
					}
					if (json.has("message")) {
						message = json.getString("message");
					}
					if (stat.equals("ok")) {
						app.sex = gender;
						TextView sexEdit = (TextView) MineSettingActivity.this.findViewById(R.id.mine_setting_page_setting_sex);
						// Only 1 and 2 change the label, which are the two values the gender menu
						// sends.
						if (app.sex == 1) {
							sexEdit.setText("女");
						}
						if (app.sex == 2) {
							sexEdit.setText("男");
						}
					} else {
						MineSettingActivity.this.showAlert(message);
					}
				} catch (JSONException err) {
					MineSettingActivity.this.showAlert(message);
				} catch (ClassCastException err) {
					MineSettingActivity.this.showAlert(message);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (MineSettingActivity.this.progressDialog != null) {
					MineSettingActivity.this.progressDialog.dismiss();
				}
				Toast.makeText(MineSettingActivity.this, "由于网络问题，保存不成功。", Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes to the front. It shows the nickname and phone currently
		// cached in app, so any change made to them while another screen was open appears on
		// return.
		super.onResume();

		TextView nick = (TextView) MineSettingActivity.this.findViewById(R.id.mine_setting_page_setting_nick);
		nick.setText(app.nickname);

		TextView phone = (TextView) MineSettingActivity.this.findViewById(R.id.mine_setting_page_setting_phone);
		phone.setText(app.remark);

	}

	/**
	 * Kept as a field so the gender button listeners can dismiss it.
	 */
	private PopupWindow genderMenu;

	@Override
	public void finish() {
		// Back, the return button and logout all go through finish, so a caller that started this
		// screen for a result always receives RESULT_OK.
		setResult(RESULT_OK);
		super.finish();
	}

}
