/*
 * Hosts a drawing screen over a TuyaView where the user picks one of three stroke widths, undoes
 * or redraws, and then saves, previews, shares or uploads the drawing. Upload takes one of three
 * paths: a built-in endpoint through PhotoPublisUtils when no "url" extra was passed, a POST of
 * the passed parameter map when "from" is "willhelp", or otherwise the passed URL plus
 * EXIF-derived query parameters through PhotoUploadUtils. Upload outcomes arrive as Messages on
 * one of two Handlers, which dismiss the shared progressDialog and usually end the activity
 * through finishWithResult, returning "result" and "taskid" to the caller. Preview and share
 * export the drawing to the media store and record it so onActivityResult can delete it when
 * request 300 returns.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.manhua4panel.PreviewActivity;
import com.obmevia.photo.manhua4panel.BitmapExporter;
import com.obmevia.photo.model.SerializableMap;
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

public class TuyaActivity extends Activity {

	private PhotoApplication app;
	
	/** 上下文的context */
	private Context mContext;
	/** 涂鸦View对象 */
	private TuyaView touchView = null;
	/** 小号笔触image */
	private ImageView strokeSmallView;
	/** 中号笔触image */
	private ImageView strokeNormalView;
	/** 大号笔触image */
	private ImageView strokeStrongView;
	/** 重绘动作image */
	private ImageView redrawView;
	/** 撤销动作image */
	private ImageView undoView;
	/** 保存动作按钮 */
	private LinearLayout saveLayout;
	/** 上传动作按钮 */
	private LinearLayout uploadLayout;
	/** 预览动作按钮 */
	private LinearLayout viewLayout;
	/** 分享动作按钮 */
	private LinearLayout shareLayout;
	/** 上传的URL */
	private String uploadUrl;
	/** 任务编号 */
	private int taskid;

	/** 照片从何处上传过来的 */
	private String from = "";
	/** 上传相关参数Map */
	private SerializableMap uploadParams;
	
	/**
	 * True from the moment preview or share exports a copy until onActivityResult removes it;
	 * previewFile and previewUri name that copy and its media store entry, and a second export
	 * before cleanup overwrites them.
	 */
	private boolean previewPending;
	private File previewFile;
	private Uri previewUri;
	
	/**
	 * Filled by readExifRotation just before an upload and URL-encoded into the pinm, pind and
	 * pins query parameters; every path through readExifRotation leaves them non-null.
	 */
	private String cameraModel;
	private String photoDateTime;
	private String imageSource;

	/**
	 * 业务逻辑返回
	 * */
	private Handler resultHandler = new Handler() {
		// Receives messages from the PhotoPublisUtils upload: what 2 ends the screen with an empty
		// result, what 11 only dismisses the progress dialog, and other codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				finishWithResult("");
				break;
			case 11:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			}
		}
	};
	/**
	 * 对话框
	 */
	private AlertDialog progressDialog = null;
	/**
	 * Reads the extras taskid (0 when absent), url, from and map. initView runs before touchView
	 * is looked up, which works because the listeners only touch touchView when clicked, after
	 * onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tuya_main);
		app = (PhotoApplication) getApplication();
		mContext = this;
		taskid = getIntent().getIntExtra("taskid", 0);
		uploadUrl = getIntent().getStringExtra("url");
		from = getIntent().getStringExtra("from");
		uploadParams = (SerializableMap) getIntent().getExtras().get("map");
		initView();
		touchView = (TuyaView) findViewById(R.id.tuya_touch_view);
		
	}
	
	private void initView() {
		// 返回
		ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
			}
		});
		
		// 笔触小
		strokeSmallView = (ImageView) findViewById(R.id.tuya_stroke_small);
		// Widths are 6, 9 and 12 for small, normal and strong; each of the three listeners sets
		// all three icons so only the chosen one shows its "_s" drawable.
		strokeSmallView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				touchView.mPaint.setStrokeWidth(6);
				strokeSmallView.setImageResource(R.drawable.tuya_stroke_small_s);
				strokeNormalView.setImageResource(R.drawable.tuya_stroke_normal_u);
				strokeStrongView.setImageResource(R.drawable.tuya_stroke_strong_u);
			}
		});
		
		// 笔触中
		strokeNormalView = (ImageView) findViewById(R.id.tuya_stroke_normal);
		strokeNormalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				touchView.mPaint.setStrokeWidth(9);
				strokeSmallView.setImageResource(R.drawable.tuya_stroke_small_u);
				strokeNormalView.setImageResource(R.drawable.tuya_stroke_normal_s);
				strokeStrongView.setImageResource(R.drawable.tuya_stroke_strong_u);
			}
		});

		// 笔触大
		strokeStrongView = (ImageView) findViewById(R.id.tuya_stroke_strong);
		strokeStrongView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				touchView.mPaint.setStrokeWidth(12);
				strokeSmallView.setImageResource(R.drawable.tuya_stroke_small_u);
				strokeNormalView.setImageResource(R.drawable.tuya_stroke_normal_u);
				strokeStrongView.setImageResource(R.drawable.tuya_stroke_strong_s);
			}
		});
		
		// 重绘
		redrawView = (ImageView) findViewById(R.id.tuya_redraw);
		redrawView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				touchView.redraw();
			}
		});
		
		// 撤销
		undoView = (ImageView) findViewById(R.id.tuya_undo);
		undoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				touchView.undo();
			}
		});

		// 保存图片
		saveLayout = (LinearLayout) findViewById(R.id.saveButton);
		saveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is shown and dismissed around a synchronous saveImage call
				// on the UI thread, so success is judged only by whether the returned file exists.
				progressDialog = DialogUtils.showUploadDialog(TuyaActivity.this, "正在保存...");
				File imageFile = touchView.saveImage();
				progressDialog.dismiss();
				if (imageFile.exists()) {
					// Both outcomes show a finish dialog whose finish action only closes that
					// dialog, leaving the drawing screen open.
					progressDialog = DialogUtils.showFinishDialog(TuyaActivity.this,
							"保存成功", new DialogUtils.DialogActions() {
								@Override
								public void share() {
								}

								@Override
								public void finish() {
									progressDialog.dismiss();
								}
							});
				} else {
					progressDialog = DialogUtils.showFinishDialog(TuyaActivity.this,
							"保存失败，请检查SD卡！", new DialogUtils.DialogActions() {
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

		// 上传图片
		uploadLayout = (LinearLayout) findViewById(R.id.uploadButton);
		uploadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveUploadImage writes the file that is sent; readExifRotation is called for its
				// side effect of setting the three EXIF fields, and its returned rotation is not
				// used.
				File imageFile = touchView.saveUploadImage();
				String imgPath = imageFile.getPath();
                readExifRotation(imgPath);
				if(StringUtils.isEmpty(uploadUrl)) {
					String url = "https://www.photo-app.example/api/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
					// Only the TASK_ID placeholder is substituted here; with taskid 42 the query
					// part becomes t=42, and the other placeholders stay as written. The outcome
					// is delivered to resultHandler.
					url = url.replaceAll("TASK_ID", taskid + "");
					try {
						url = url + "&pinm=" + URLEncoder.encode(cameraModel, "UTF-8")  + "&pind=" + URLEncoder.encode(photoDateTime, "UTF-8")   + "&pins=" + URLEncoder.encode(imageSource, "UTF-8");
						PhotoPublisUtils uploadUtil = new PhotoPublisUtils(TuyaActivity.this, imgPath, resultHandler, taskid);
						uploadUtil.execute(new String[] { url });
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}else {
					String url = uploadUrl;
					if(!StringUtils.isEmpty(from) && from.equals("willhelp")){
						// 为传递过来的Map添加照片文件名称
						uploadParams.getMap().put("file", imgPath);
						PhotoUploadUtils uploadUtil = new PhotoUploadUtils(TuyaActivity.this, handler, taskid, "POST", uploadParams.getMap());
						uploadUtil.execute(new String[] { url });
					}else {
						try {
							// The parameters are joined with "&", so they extend a query string
							// the passed URL already carries.
							url = url + "&pinm=" + URLEncoder.encode(cameraModel, "UTF-8")  + "&pind=" + URLEncoder.encode(photoDateTime, "UTF-8")   + "&pins=" + URLEncoder.encode(imageSource, "UTF-8");
							PhotoUploadUtils uploadUtil = new PhotoUploadUtils(TuyaActivity.this, imgPath, handler, taskid);
							uploadUtil.execute(new String[] { url });
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}

				// The dialog is shown after the task is started; the handlers dismiss it when a
				// message arrives.
				progressDialog = DialogUtils.showUploadDialog(TuyaActivity.this, "正在上传...");
            }
		});
		
		viewLayout = (LinearLayout) findViewById(R.id.viewButton);
		viewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the drawing, registers it in the media store and records both for cleanup
				// before opening PreviewActivity with request code 300 and the path under
				// "imgPath".
				File file = touchView.saveImage();
				Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), file);
				previewPending = true;
				previewFile = file;
				previewUri = uri;
				Intent intent = new Intent();
				intent.putExtra("imgPath", file.getPath());
				intent.setClass(TuyaActivity.this, PreviewActivity.class);
				startActivityForResult(intent, 300);
			}
		});
		
		shareLayout = (LinearLayout) findViewById(R.id.shareButton);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code, including cancel, as long as request 300 returns while an
		// export is pending; the file is deleted before its media store entry, then the flag is
		// cleared.
		if (requestCode == 300 && previewPending) {
			previewFile.delete();
			previewFile = null;
			BitmapExporter.deleteImageFromMediaStore(getContentResolver(), previewUri);
			previewPending = false;
		}
	}
	
	private void shareImage() {
		File file = touchView.saveImage();
		Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), file);
		previewPending = true;
		previewFile = file;
		previewUri = uri;
		new DeepLinkIntent(TuyaActivity.this, "shareImage://" + taskid + "&/&" + file.getPath());
	}
	
	/**
	 * Returns the EXIF rotation in degrees (0, 90, 180 or 270) and also sets cameraModel,
	 * photoDateTime and imageSource, using "none" where a tag is absent. If the file's EXIF cannot
	 * be read, all three fields are set to "none".
	 */
	public float readExifRotation(String imgPath) {
		float rotation = 0.0F;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException ioe) {
            cameraModel = photoDateTime = imageSource = "none";
            
        }
        if (exif != null) {
            // -1 marks a missing tag; any orientation other than the three rotations, including
            // flipped values, leaves rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90.0F;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180.0F;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270.0F;
                        break;
                    default:
                        break;
                }
            }
            
            cameraModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (cameraModel == null) {
				cameraModel = "none";
            }
            photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (photoDateTime == null) {
            	photoDateTime = "none";
            }
            
            imageSource = "none";
            // The match must start after the first character of the path, so
            // "/pics/Screenshot_1.png" yields "screen" while a path beginning with "creenshot_"
            // does not.
            if (imgPath.indexOf("creenshot_") > 0) {
               imageSource = "screen";
            }
        }
        return rotation;
    }

	/**
	 * Serves the PhotoUploadUtils paths. Before dispatching, it always dismisses the progress
	 * dialog and deletes the file named by the "delImgPath" entry in the message data.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			final String result = (String) msg.obj;
			
			Bundle data = msg.getData();
			String delfilepath = data.getString("delImgPath");
			FileUtils.deleteFile(delfilepath);
			
			switch (msg.what) {
			case 1:
				// what 1 handles only a non-numeric reply, parsed as a JSON object; the text shown
				// comes from "msg" or falls back to the default failure message.
				if (!StringUtils.isNumeric(result)) {
					try {
						JSONObject jsonObj = (JSONObject) new JSONTokener(result).nextValue();
						String stat = "";
						if (jsonObj.has("stat"))
							stat = jsonObj.getString("stat");
						String msgs = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
						if (jsonObj.has("msg"))
							msgs = jsonObj.getString("msg");
						if (msgs.equals("")) {
							msgs = "";
						}
						// 来自小站评论页面的照片上传成功之后，不弹出Dialog返回到评论页面
						if(!StringUtils.isEmpty(from) && from.equals("comment")) {
							Toast.makeText(mContext, msgs, Toast.LENGTH_SHORT).show();
							finishWithResult(result);
						}else if(!StringUtils.isEmpty(from) && from.equals("willhelp")) {
							Toast.makeText(mContext, msgs, Toast.LENGTH_SHORT).show();
							finishWithResult(result);
						}else {
							DialogUtils.showFinishDialog(mContext, msgs,
								new DialogUtils.DialogActions() {
									@Override
									public void share() {
									}

									@Override
									public void finish() {
										finishWithResult(result);
									}
								});
						}
					} catch (JSONException e) {
					} catch (ClassCastException e) {
					}
				}
				break;

			case 2:
				// Maps known reply codes to texts: "1001" and "2010" get specific messages and any
				// other code keeps the default failure text.
				String msgs = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
				if (result.equals("1001")) {
					msgs = "感谢您的参与，此悬赏的照片已征集完成。";
				} else if (result.equals("2010")) {
					msgs = "同一个手机，同一个任务，不能上传多张照片。";
				} else if (result.equals("2001")) {
					// "2001" instead shows a replace-photo prompt whose actions do nothing, and
					// the break skips the finish dialog, so the screen stays open.
					DialogUtils.showHadPicDialog(
						mContext,
						"已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。",
						new DialogUtils.DialogActions() {
							@Override
							public void share() {
							}

							@Override
							public void finish() {
							}
						});
					break;
				}
				DialogUtils.showFinishDialog(mContext, msgs,
					new DialogUtils.DialogActions() {
						@Override
						public void share() {
						}

						@Override
						public void finish() {
							finishWithResult(result);
						}
					});
				break;
			case 11:
				progressDialog.dismiss();
				break;
			default:
			}
			return false;
		}
	});
	
	/**
	 * 操作完成之后返回结果的数据到前置页面
	 * @param result
	 */
	private void finishWithResult(String result) {
		// Returns RESULT_OK carrying the server reply under "result" and the task under "taskid".
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("taskid", taskid);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
