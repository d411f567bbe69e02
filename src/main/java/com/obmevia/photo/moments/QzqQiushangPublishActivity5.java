/*
 * Drives a screen that collects a post (type, Chinese title, up to 50 pictures or a link, topics,
 * description) and publishes it to the server. Types 0 and 5 validate the post, then upload
 * pictures one at a time through PhotoUploadUtils. Each reply arrives in the handler callback,
 * which stores the returned fid and starts the next upload, and finally submitTask posts the
 * title, topics and fid list. Every other type posts the link text in a single request. Pictures
 * come in through the capture popup, picker activities and onActivityResult, and are resized into
 * JPEG copies under an eggplant folder on external storage. selectedPictures holds the chosen
 * pictures, gridItems mirrors it plus a trailing placeholder with id -1, index tracks the upload
 * in progress, and finish deletes the generated files on a background thread.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SelectPhotoActivity;
import com.obmevia.photo.picker.SelectPhotoPickerActivity;
import com.obmevia.photo.util.CharUtil;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DialogUtils.DialogActions;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Owns all compose state for one post; the three handlers below are the only paths by which the
 * adapter, popup manager and rule popup call back into it.
 */
public class QzqQiushangPublishActivity5 extends BaseActivity {

	private PhotoApplication app;

	private Context mContext;
	private TopicList typeList;
	/**
	 * Post type, read from the launching intent (default 0) and later replaced by the type picker.
	 * Values 0 and 5 take the picture-upload path, and any other value takes the link path.
	 */
	private int type;
	/**
	 * Sent as PIC_TYPE in submitTask. It is set only to 0, when a single picture is picked.
	 */
	private int picType;
	/**
	 * Upper bound for the grid. While fewer than this many pictures are selected, a placeholder
	 * cell is appended, and the multi picker is asked for at most this minus the current count.
	 */
	private int maxPictures = 50;
	private TextView typeText;
	private TextView titleText;
	private RelativeLayout typeLayout, titleLayout;
	private PopupWindow currentPopup;
	private PopupWindow serviceDialogPopup;
	private com.obmevia.photo.widget.TaskPopupManager popupProvider;
	private com.obmevia.photo.popup.RulePopup ruleBubbleHelper;
	private EditText contentEdit, linkEdit;
	private ImageView ruleArrowImage;
	/**
	 * Blocks a second publish tap while pictures upload. It is set only in publishTaskPost and
	 * cleared in dismissProgress.
	 */
	private boolean isPublishing = false;
	private LinearLayout layoutType1, layoutType2;
	private AlertDialog imageProcessDialog, progressDialog;
	private com.obmevia.photo.popup.PopupContent ruleText;
	private GridView pictureGrid;
	private TextView pictureCountTips;
	private PublishPicAdapter pictureAdapter;
	/**
	 * gridItems is what the adapter shows: every entry of selectedPictures followed by one
	 * placeholder Photo with id -1, rebuilt after each change.
	 */
	private List<Photo> selectedPictures, gridItems;
	private List<Topic> selectedTopics;
	/**
	 * fileCounter is appended to generated file names so two files written within the same second
	 * differ. pictureIdCounter gives picked pictures temporary ids starting at 1, which the server
	 * fid replaces after upload. The width/height pairs bound upload copies and grid thumbnails.
	 */
	private int fileCounter, pictureIdCounter = 1, maxWidth = 1080, maxHeight = 1920, thumbWidth = 270, thumbHeight = 480;
	private String description;
	/**
	 * Overwritten by every successful readExifRotation call, so they describe the last image read;
	 * they keep "un" until the first read succeeds.
	 */
	public String exifModel = "un", exifDateTime = "un", exifSource = "un";
	private FlowLayout topicLayout;
	private TextView topicButton;
	private boolean isImageType;

	/**
	 * Any message from RulePopup turns the rule arrow back to pointing down; the click listener
	 * turned it up before showing the popup.
	 */
	private Handler ruleArrowHandler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ruleArrowImage.setImageResource(R.drawable.rule_down);
			return false;
		}
	});

	/**
	 * Messages from PublishPicAdapter: what 1 opens the capture popup, and what 2 removes the grid
	 * item whose position is carried in arg2.
	 */
	private Handler pictureHandler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showPopup("100");
					break;
				case 2:
					removePicture(msg.arg2);
					break;
			}
			return false;
		}
	});

	/**
	 * Choices from the TaskPopupManager popups: 1 opens the single picker, 2 the multi picker, and
	 * 5 and 6 only close the popup. Other codes leave it open.
	 */
	private Handler popupHandler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					openPicturePicker();
					currentPopup.dismiss();
					break;
				case 2:
					openPicturePickerMulti();
					currentPopup.dismiss();
					break;
				case 5:
					currentPopup.dismiss();
					break;
				case 6:
					currentPopup.dismiss();
					break;
			}
			return false;
		}
	});

	/**
	 * Order matters: the adapter and popup helpers must exist before initViews wires them to
	 * views, and loadTypeList runs last because it writes into typeText.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qzq_qiushang_publish);
		app = PhotoApplication.getInstance();
		mContext = this;
		popupProvider = new com.obmevia.photo.widget.TaskPopupManager(mContext, app, popupHandler);
		ruleBubbleHelper = new com.obmevia.photo.popup.RulePopup(mContext, ruleArrowHandler);
		ruleText = new com.obmevia.photo.popup.PopupContent();
		ruleText.setWelcome("求赏规则");
		ruleText.setButton1Text(getResources().getString(R.string.rule_qs_txt));
		typeList = new TopicList();
		type = this.getIntent().getIntExtra("type", 0);
		pictureAdapter = new PublishPicAdapter(mContext, pictureHandler);
		selectedTopics = new ArrayList<Topic>();
		initViews();
		// isImageType is true only for type 0, including type 5, which also uploads pictures.
		if (type == 0) {
			isImageType = true;
		} else {
			isImageType = false;
		}
		loadTypeList();
	}

	/**
	 * Parses a fixed four-entry type list (ids 0 to 3) and shows the title whose id equals type.
	 * For type 5 no entry matches, so typeText keeps its layout text.
	 */
	private void loadTypeList() {
		typeList.clear();
		String data="{\n" +
				"    \"classcount\": 4,\n" +
				"    \"list\": [\n" +
				"        {\n" +
				"            \"id\": 0,\n" +
				"            \"title\": \"图片\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"id\": 1,\n" +
				"            \"title\": \"视频链接\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"id\": 2,\n" +
				"            \"title\": \"音乐链接\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"id\": 3,\n" +
				"            \"title\": \"文字链接\"\n" +
				"        }\n" +
				"    ]\n" +
				"}";
		typeList.readData(data);
		List<Topic> topics = typeList.getTopics();
		for (Topic topic : topics) {
			if (topic.getId() == type) {
				typeText.setText(topic.getTitle());
			}
		}

	}

	private void initViews() {
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.qiushang_publish_task_return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView publishBtn = (TextView) findViewById(R.id.qiushang_publish_task_publish);
		publishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a picture upload chain is running.
				if (!isPublishing) {
					publish();
				}
			}
		});

		layoutType1 = (LinearLayout) findViewById(R.id.layout_type_1);
		layoutType2 = (LinearLayout) findViewById(R.id.layout_type_2);
		linkEdit = (EditText) findViewById(R.id.qiushang_publish_task_link);
		contentEdit = (EditText) findViewById(R.id.qiushang_publish_task_content);
		pictureGrid = (GridView) findViewById(R.id.qiushang_publish_task_pictures);
		pictureCountTips = (TextView) findViewById(R.id.qiushang_publish_task_pictures_tips);
		typeLayout = (RelativeLayout) findViewById(R.id.qiushang_publish_task_type_layout);
		typeText = (TextView) findViewById(R.id.qiushang_publish_task_type);
		typeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openTypeSelect();
			}
		});
		titleLayout = (RelativeLayout) findViewById(R.id.qiushang_publish_task_title_layout);
		titleText = (TextView) findViewById(R.id.qiushang_publish_task_title_text);
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openTitleEdit();
			}
		});
		// The grid starts with only the placeholder, so the first cell is the add button.
		gridItems = new ArrayList<Photo>();
		selectedPictures = new ArrayList<Photo>();
		Photo placeholderItem = new Photo();
		placeholderItem.setId(-1);
		gridItems.add(placeholderItem);
		pictureAdapter.setList(gridItems);
		pictureGrid.setAdapter(pictureAdapter);

		topicLayout = (FlowLayout) findViewById(R.id.topic_layout);
		topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
		topicLayout.setVerticalSpacing(DisplayUtil.dip2px(this, 5));
		topicButton = (TextView) findViewById(R.id.topic_btn);
		topicButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openTopicSelect();
			}
		});

		LinearLayout ruleLayout = (LinearLayout) findViewById(R.id.qiushang_publish_task_rule);
		ruleArrowImage = (ImageView) findViewById(R.id.qiushang_publish_task_rule_img);
		ruleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ruleArrowImage.setImageResource(R.drawable.rule_up);
				showRuleDialog();
			}
		});

		// Toggles agreeChecked and swaps the check image. Because agreeChecked starts true, the
		// first tap unchecks it.
		ImageView agreeBtnOrange = (ImageView) findViewById(R.id.publish_task_agree_check_orange);
		agreeBtnOrange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreeChecked) {
					agreeChecked = false;
					if (v instanceof ImageView) {
						((ImageView) v).setImageResource(R.drawable.check4);
					}
				} else {
					agreeChecked = true;
					if (v instanceof ImageView) {
						((ImageView) v).setImageResource(R.drawable.check5);
					}
				}

			}
		});

		TextView serviceTextButton = (TextView) findViewById(R.id.publish_task_service_read);
		serviceTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showServiceDialog();
			}
		});
	}

	/**
	 * Builds the terms popup on first use and reuses it afterwards. A background drawable is set
	 * together with outside-touchable so touches outside the full-screen popup can close it.
	 */
	private void showServiceDialog() {

		if (serviceDialogPopup == null) {
			LinearLayout serviceDialogView = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.service_dialog, null);
			serviceDialogPopup = new PopupWindow(mContext);
			serviceDialogPopup.setBackgroundDrawable(new BitmapDrawable());
			serviceDialogPopup.setFocusable(true);
			serviceDialogPopup.setTouchable(true);
			serviceDialogPopup.setOutsideTouchable(true);
			serviceDialogPopup.setContentView(serviceDialogView);
			serviceDialogPopup.setWidth(LayoutParams.MATCH_PARENT);
			serviceDialogPopup.setHeight(LayoutParams.MATCH_PARENT);

			// 设置弹出窗体的动画效果
			serviceDialogPopup.setAnimationStyle(R.style.popuStyle);

			Button cancelButton = (Button) serviceDialogView.findViewById(R.id.service_read_cancel_btn);

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serviceDialogPopup != null) {
						serviceDialogPopup.dismiss();
					}
				}
			});
		}
		// contentEdit only supplies the window to attach to; the popup is centred on screen.
		serviceDialogPopup.showAtLocation(contentEdit, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		serviceDialogPopup.update();
	}

	private void showRuleDialog() {
		ruleBubbleHelper.showHighlightedTail(contentEdit, ruleText);
	}

	private boolean agreeChecked = true;

	/**
	 * Routes by type: 0 and 5 need titles and pictures, and all other types post a link.
	 */
	private void publish() {
		if (type == 0 || type == 5) {
			publishTaskPost();
		} else {
			publishTypedPost();
		}
	}

	/**
	 * Requires agreement and between 1 and 5 topics. It then sends the link text as the url form
	 * field to a signed URL whose topic parameter is the topic ids joined by ';' and whose qsmode
	 * is type + 1. For example, topics 3 and 7 with type 2 give topic=3;7 and qsmode=3.
	 */
	private void publishTypedPost() {
		if (!agreeChecked) {
			DialogUtils.showMessageDialog(this, "您未同意服务条款");
			return;
		} else {
			if (selectedTopics.size() > 0) {
				if (selectedTopics.size() > 5) {
					DialogUtils.showMessageDialog(mContext, "话题数不得大于5个");
					return;
				}
			} else {
				DialogUtils.showMessageDialog(mContext, "必须添加话题");
				return;
			}
		}

		String targetUrl = "https://photoreward.example/qzshare/qshare.php?topic=TOPIC_TYPES&qsmode=QS_MODE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		String topicsIds = "";
		for (Topic item : selectedTopics) {
			topicsIds += item.getId() + ";";
		}
		// Every selected topic adds "id;", so a non-empty list ends with a separator that is cut
		// here.
		if (topicsIds.length() > 1) {
			topicsIds = topicsIds.substring(0, topicsIds.length() - 1);
		}
		targetUrl = targetUrl.replace("TOPIC_TYPES", topicsIds).replace("QS_MODE", (type + 1) + "");
		Log.v("typeList", "url:" + targetUrl);
		String linkUrl = linkEdit.getText().toString();
		String url = app.buildSignedUrl(targetUrl);
		Log.v("typeList", "url:" + url);

		progressDialog = DialogUtils.showUploadDialogOnce(mContext, "正在发布求赏...");

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		// The session cookie from PhotoApplication is sent as a header, so the request runs as the
		// signed-in user.
		fh.addHeader("Cookie", app.getCookieJson());
		AjaxParams params = new AjaxParams();
		params.put("url", linkUrl);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				dismissProgress();
				String result = (String) t;
				Log.v("typeList", result);
				// A reply made only of digits is ignored. Otherwise the JSON stat decides: "ok"
				// closes the screen with RESULT_OK and toasts msg, and anything else shows msg in
				// a dialog. Parse errors are swallowed after the progress dialog is already gone.
				boolean isInteger = StringUtils.isNumeric(result);
				if (!isInteger) {

					String stat = "";
					String msg = "";
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
						if (jsonObject.has("stat")) {
							stat = jsonObject.getString("stat");
						}
						if (jsonObject.has("msg")) {
							msg = jsonObject.getString("msg");
						}
						if (stat.equals("ok")) {
							finishWithResult();
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						} else {
							DialogUtils.showMessageDialog(mContext, msg);
						}
					} catch (JSONException e) {
					} catch (ClassCastException e1) {
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissProgress();
				showToast("网络不给力！");
			}
		});

	}

	/**
	 * Every publish path ends here. It clears isPublishing and the shared DialogUtils.uploadDialog
	 * reference so the next progress dialog starts fresh.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		isPublishing = false;
		DialogUtils.uploadDialog = null;
	}

	/**
	 * Position in selectedPictures of the picture being uploaded. The upload callback advances it,
	 * and it is reset to 0 once every picture is done.
	 */
	private int index = 0;

	/**
	 * Checks run in order and the first failure shows a dialog: agreement, a non-empty title,
	 * Chinese text per CharUtil, at least 4 characters, 1 or 2 topics, at least one picture. Then
	 * come the count rules: with a topic titled 动态图 or 长图 exactly one picture, otherwise at least
	 * five. For example, three pictures and no such topic stop at the five-picture check.
	 */
	private void publishTaskPost() {
		if (!agreeChecked) {
			DialogUtils.showMessageDialog(this, "您未同意服务条款");
			return;
		}
		String subject = titleText.getText().toString();
		if (StringUtils.isEmpty(subject)) {
			DialogUtils.showMessageDialog(mContext, "请填写标题");
			return;
		}
		boolean isChinese = CharUtil.isChinese(subject);
		if (!isChinese) {
			DialogUtils.showMessageDialog(mContext, "请输入中文标题");
			return;
		}
		if (subject.length() < 4) {
			DialogUtils.showMessageDialog(mContext, "标题不少于4个汉字");
			return;
		}
		if (selectedTopics.size() > 0) {
			if (selectedTopics.size() > 2) {
				DialogUtils.showMessageDialog(mContext, "话题数不得大于2个");
				return;
			}
		} else {
			DialogUtils.showMessageDialog(mContext, "必须添加话题");
			return;
		}
		if (selectedPictures.size() <= 0) {
			DialogUtils.showMessageDialog(mContext, "请上传图片");
			return;
		}
		boolean isImage = false;
		for (Topic item : selectedTopics) {
			if (item.getTitle().equals("动态图") || item.getTitle().equals("长图")) {
				isImage = true;
			}
		}
		if (isImage) {
			if (selectedPictures.size() > 1) {
				DialogUtils.showMessageDialog(mContext, "动态图或长图只能上传1张");
				// Breaking the one-picture rule discards every selected picture, not just the
				// extras.
				clearPictures();
				return;
			}
		} else {
			if (selectedPictures.size() < 5) {
				DialogUtils.showMessageDialog(mContext, "至少上传5张图片");
				return;
			}
		}

		isPublishing = true;

		// Starts the upload chain at the current index. Later steps are driven by replies in
		// handler.
		uploadNextPicture();
	}

	/**
	 * Uploads selectedPictures[index]. When index has passed the end, it resets index and submits
	 * the post instead. A single picture or a type 5 post goes through prepareImage, which can
	 * keep GIFs and tall images unchanged; everything else is resized by compressForUpload.
	 */
	private void uploadNextPicture() {
		if (index >= selectedPictures.size()) {
			index = 0;
			submitTask();
			return;
		}

		String imgPath = selectedPictures.get(index).getCompressedPath();
		String uploadPath;
		if (selectedPictures.size() == 1 || type == 5) {
			uploadPath = prepareImage(imgPath);
		} else {
			uploadPath = compressForUpload(imgPath);
		}
		// Storing the new copy as compressedPath lets deleteTempFiles remove it after a successful
		// publish.
		selectedPictures.get(index).setCompressedPath(uploadPath);
		String apiUrl = "https://www.photoreward.example/qz/satap.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The reply is delivered to the handler field below, which continues or stops the chain.
		PhotoUploadUtils pu = new PhotoUploadUtils(this, uploadPath, handler, 0);
		pu.execute(apiUrl);
		Log.i("upLoadPics", "uploadPath:" + uploadPath + "--url:" + apiUrl);

		// The dialog text counts from 1, so index 0 shows as picture 1.
		progressDialog = DialogUtils.showUploadDialogOnce(mContext, "正在上传第" + (index + 1) + "张照片...");

	}

	/**
	 * Sends the final post. plist is the uploaded pictures' server ids joined by ';' (for example
	 * 101;102), title is the UTF-8 URL-encoded title text, and class is the current type. The
	 * description goes in the des form field.
	 */
	private void submitTask() {
		progressDialog = DialogUtils.showUploadDialogOnce(mContext, "正在发布求赏...");
		String urlPics = "";
		for (Photo photo : selectedPictures) {
			urlPics += photo.getId() + ";";
		}
		// Removes the separator left after the last id.
		if (urlPics.length() > 0) {
			urlPics = urlPics.substring(0, urlPics.length() - 1);
		}
		String titlePic = titleText.getText().toString();
		//URLEncoder
		try {
			titlePic = URLEncoder.encode(titlePic, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String topicsIds = "";
		for (Topic item : selectedTopics) {
			topicsIds += item.getId() + ";";
		}
		if (topicsIds.length() > 1) {
			topicsIds = topicsIds.substring(0, topicsIds.length() - 1);
		}
		Log.v("typeList", "topics:" + topicsIds);
		String targetUrl = "https://www.photoreward.example/qz/sab.php?topic=TOPICS&title=TITLE_TEXT&type=PIC_TYPE&class=PIC_CLASS&plist=PIC_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// String.replace swaps every occurrence of each placeholder. The remaining placeholders
		// such as LONGTITUDE are left for app.buildSignedUrl to handle.
		targetUrl = targetUrl.replace("PIC_TYPE", picType + "").replace("PIC_CLASS", type + "").replace("PIC_IDS", urlPics)
				.replace("TITLE_TEXT", titlePic).replace("TOPICS", topicsIds);
		Log.v("typeList", "url:" + targetUrl);
		description = contentEdit.getText().toString();
		String url = app.buildSignedUrl(targetUrl);
		Log.v("typeList", "url:" + url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		AjaxParams params = new AjaxParams();
		params.put("des", description);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				dismissProgress();
				String result = (String) t;
				Log.v("SingleTask", result);
				boolean isInteger = StringUtils.isNumeric(result);
				if (!isInteger) {

					String stat = "";
					String msg = "";
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
						if (jsonObject.has("stat")) {
							stat = jsonObject.getString("stat");
						}
						if (jsonObject.has("msg")) {
							msg = jsonObject.getString("msg");
						}
						if (stat.equals("ok")) {
							finishWithResult();
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						} else {
							DialogUtils.showMessageDialog(mContext, msg);
						}
					} catch (JSONException e) {
					} catch (ClassCastException e1) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissProgress();
				showToast("网络不给力！");
			}
		});
	}

	/**
	 * Request code 0. The result sets the new type and switches between the picture and link
	 * layouts.
	 */
	private void openTypeSelect() {
		Intent intent = new Intent(this, QSTypeSelectActivity.class);
		intent.putExtra("type", type);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * The cast holds because selectedTopics is always an ArrayList: it is created as one in
	 * onCreate and replaced only with the list from getParcelableArrayListExtra.
	 */
	private void openTopicSelect() {
		Intent intent = new Intent(this, TopicSelectActivity.class);
		intent.putParcelableArrayListExtra("types", (ArrayList<? extends Parcelable>) selectedTopics);
		this.startActivityForResult(intent, 4);
	}

	/**
	 * Request code 2. The current title is passed for editing unless it is still the 必填 hint text.
	 */
	private void openTitleEdit() {
		Intent intent = new Intent(this, PublishQSTitleActivity.class);
		String titleStr = titleText.getText().toString();
		if (!titleStr.equals("必填")) {
			intent.putExtra("subject", titleStr);
		}
		this.startActivityForResult(intent, 2);
	}

	/**
	 * Request code 1, for one picture whose URI comes back in the result data.
	 */
	private void openPicturePicker() {
		Intent intent = new Intent(mContext, SelectPhotoActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Request code 3. It asks for at most the remaining capacity, for example 50 - 12 = 38 more.
	 * Type 5 limits the picker to GIFs.
	 */
	private void openPicturePickerMulti() {
		Intent intent = new Intent(mContext, SelectPhotoPickerActivity.class);
		intent.putExtra("maximgnum", maxPictures - selectedPictures.size());
		if (type == 5)
			intent.putExtra("gifonly", true);
		this.startActivityForResult(intent, 3);
	}

	/**
	 * Maps a menu code to a popup from TaskPopupManager; only "100" is sent from this class. An
	 * unknown code leaves currentPopup as it was, so a previously built popup would be shown
	 * again.
	 */
	private void showPopup(String type) {
		if (type.equals("100")) {
			currentPopup = popupProvider.getCapturePopup();
		} else if (type.equals("110")) {
			currentPopup = popupProvider.getCapturePopupMenu3();
		} else if (type.equals("111")) {
			currentPopup = popupProvider.getCapturePopupMenu2();
		} else if (type.equals("10")) {
			currentPopup = popupProvider.getCapturePopupMenu4();
		}
		if (currentPopup != null) {
			currentPopup.showAtLocation(contentEdit, 0, 0, 0); // 设置layout在PopupWindow中显示的位置
			currentPopup.update();
		}
	}

	/**
	 * Deletes each picture's localPath file, then resets the grid to just the placeholder and the
	 * count text to 0/50.
	 */
	private void clearPictures() {
		for (Photo pic : selectedPictures) {
			deleteLocalFile(pic.getLocalPath());
		}
		selectedPictures.clear();
		gridItems.clear();
		Photo placeholderItem = new Photo();
		placeholderItem.setId(-1);
		gridItems.add(placeholderItem);
		pictureAdapter.setList(gridItems);
		pictureAdapter.notifyDataSetChanged();
		pictureCountTips.setText(selectedPictures.size() + "/50");
	}

	/**
	 * pos is a grid position, and the same item is fetched twice before gridItems is rebuilt, so
	 * both calls see the same Photo. After removal the grid is rebuilt from selectedPictures plus
	 * the placeholder.
	 */
	private void removePicture(int pos) {
		selectedPictures.remove(pictureAdapter.getItem(pos));
		deleteLocalFile(((Photo) pictureAdapter.getItem(pos)).getLocalPath());
		gridItems.clear();
		gridItems.addAll(selectedPictures);
		Photo placeholderItem = new Photo();
		placeholderItem.setId(-1);
		gridItems.add(placeholderItem);
		pictureAdapter.setList(gridItems);
		pictureAdapter.notifyDataSetChanged();
		pictureCountTips.setText(selectedPictures.size() + "/50");
	}

	/**
	 * Results other than RESULT_OK (for example a cancelled picker) leave everything unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					// Type picker result. The title is cleared, and type 3 shows the second layout
					// while every other type shows the first.
					int typeVal = data.getIntExtra("type", 0);
					String title = data.getStringExtra("typeText");
					typeText.setText(title);
					titleText.setText("");
					if (typeVal == 3) {
						// 文字链接
						layoutType2.setVisibility(View.VISIBLE);
						layoutType1.setVisibility(View.GONE);
					} else {
						// other
						layoutType1.setVisibility(View.VISIBLE);
						layoutType2.setVisibility(View.GONE);
					}
					// Switching to a different type drops all selected pictures; rebuilding from
					// the now-empty list leaves only the placeholder.
					if (typeVal != type) {
						selectedPictures.clear();
						gridItems.clear();
						gridItems.addAll(selectedPictures);
						if (gridItems.size() < maxPictures) {
							Photo placeholderItem = new Photo();
							placeholderItem.setId(-1);
							gridItems.add(placeholderItem);
						}
						pictureAdapter.setList(gridItems);
						pictureAdapter.notifyDataSetChanged();
						pictureCountTips.setText(selectedPictures.size() + "/50");
					}
					type = typeVal;
					break;
				// Single picker result. The URI path serves as both the upload source and the
				// local path. The picture gets no id from pictureIdCounter, because its id is
				// replaced by the server fid on upload.
				case 1:
					Uri uri = null;
					uri = data.getData();
					if (uri != null) {
						String path = uri.getPath();
						if (!StringUtils.isEmpty(path)) {
							Log.v("PublishActivity", path);
							Photo pic = new Photo();
							pic.setUri(uri);
							pic.setCompressedPath(path);
							pic.setLocalPath(path);
							selectedPictures.add(pic);
							gridItems.clear();
							gridItems.addAll(selectedPictures);
							if (gridItems.size() < maxPictures) {
								Photo placeholderItem = new Photo();
								placeholderItem.setId(-1);
								gridItems.add(placeholderItem);
							}
							pictureAdapter.setList(gridItems);
							pictureAdapter.notifyDataSetChanged();
							pictureCountTips.setText(selectedPictures.size() + "/50");
						}
					}
					picType = 0;
					break;
				case 2:
					// An empty subject keeps the previous title.
					Bundle b = data.getExtras();
					String subject = b.getString("subject");
					if (!subject.equals("")) {
						titleText.setText(subject);
					}
					break;
				case 3:
					// Multi picker result. Thumbnails are made off the main thread while a
					// processing dialog is shown.
					if (data != null) {
						List<String> paths = data.getStringArrayListExtra("imgpaths");
						imageProcessDialog = DialogUtils.showUploadDialog(mContext, "正在处理图片...");
						new PublishImageTask().execute(paths);
					}
					break;
				case 4:
					// Replaces the topic list with the picker's result and redraws the chips.
					selectedTopics = data.getParcelableArrayListExtra("types");
					refreshTopics();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Makes a grid thumbnail for each picked path on a worker thread and adds Photos with
	 * temporary ids. compressedPath keeps the original path until upload replaces it. The adapter
	 * is told only in onPostExecute, back on the main thread.
	 */
	class PublishImageTask extends AsyncTask<List<String>, String, String> {

		@Override
		protected String doInBackground(List<String>... params) {
			for (String imgPath : params[0]) {
				Log.v("imgpaths", imgPath);
				// compressForGrid returns "" at once for an empty path, so calling it before the
				// emptiness check writes no file in that case.
				String gridPath = compressForGrid(imgPath);
				if (!StringUtils.isEmpty(imgPath)) {
					Photo pic = new Photo();
					pic.setId(pictureIdCounter++);
					pic.setCompressedPath(imgPath);
					pic.setLocalPath(gridPath);
					selectedPictures.add(pic);
				}
			}
			gridItems.clear();
			gridItems.addAll(selectedPictures);
			if (gridItems.size() < maxPictures) {
				Photo placeholderItem = new Photo();
				placeholderItem.setId(-1);
				gridItems.add(placeholderItem);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (imageProcessDialog != null)
				imageProcessDialog.dismiss();
			pictureAdapter.setList(gridItems);
			pictureAdapter.notifyDataSetChanged();
			pictureCountTips.setText(selectedPictures.size() + "/50");
			LayoutParams pp = (LayoutParams) pictureGrid.getLayoutParams();
			int gridCount;
			// The grid is sized to show every cell without scrolling: one extra cell for the
			// placeholder unless exactly 50 pictures are selected, 4 cells per row, and 86dp per
			// row. For example, 6 pictures give 7 cells, 2 rows and 172dp.
			if (selectedPictures.size() == 50) {
				gridCount = 50;
			} else {
				gridCount = selectedPictures.size() + 1;
			}
			int row = gridCount % 4 == 0 ? gridCount / 4 : gridCount / 4 + 1;
			pp.height = row * DisplayUtil.dip2px(mContext, 86);
			pictureGrid.setLayoutParams(pp);
		}

	}

	/**
	 * Keeps the first child of topicLayout and rebuilds every other child from selectedTopics.
	 */
	private void refreshTopics() {
		int topicsCount = topicLayout.getChildCount();
		if (topicsCount > 1) {
			topicLayout.removeViews(1, topicsCount - 1);
		}
		for (Topic item : selectedTopics) {
			EPTextView itemView = createTopicView(item);
			topicLayout.addView(itemView);
		}
	}

	/**
	 * Builds one chip showing the topic as #title#, padded 10dp by 5dp.
	 */
	private EPTextView createTopicView(Topic item) {
		EPTextView tv = new EPTextView(mContext);
		tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5),
				DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.text_size_h3));
		tv.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cornerrect_topic));
		tv.setText("#" + item.getTitle() + "#");
		return tv;
	}

	/**
	 * Writes a resized, EXIF-rotated JPEG copy at quality 72 and returns its path, or "" if the
	 * file cannot be created or written. A bounds-only decode picks an inSampleSize only when both
	 * sides exceed the limits. The decoded size is then scaled so the long side fits 1920 and the
	 * short side fits 1080. For example, 1000x5000 is not sampled and is scaled by 1920/5000 =
	 * 0.384 to about 384x1920.
	 */
	public String compressForUpload(String filename) {
		String dstFile = "";
		float m = 1f;

		if (filename.equals(""))
			return dstFile;

		float rotate = readExifRotation(filename);

		int maxWidth = this.maxWidth;
		int maxHeight = this.maxHeight;
		BitmapFactory.Options optionsEx = new BitmapFactory.Options();
		optionsEx.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, optionsEx);

		// Ceiling division: 3000 / 1920 gives 2, and 4000 / 1080 gives 4.
		int heightRatio = (int) Math.ceil((float) optionsEx.outHeight / (float) maxHeight);
		int widthRatio = (int) Math.ceil((float) optionsEx.outWidth / (float) maxWidth);

		Log.i("cap", "heith:" + heightRatio);
		Log.i("cap", "width:" + widthRatio);

		// Sampling uses the larger ratio. A 4000x3000 photo gets inSampleSize 4 and decodes near
		// 1000x750, which then needs no further scaling.
		if ((heightRatio > 1) && (widthRatio > 1)) {
			if (heightRatio > widthRatio) {
				optionsEx.inSampleSize = heightRatio;
			} else {
				optionsEx.inSampleSize = widthRatio;
			}
		}

		optionsEx.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filename, optionsEx);

		// After a full decode, outWidth and outHeight hold the decoded (sampled) size, not the
		// file's size.
		int imgHeight = optionsEx.outHeight;
		int imgWidth = optionsEx.outWidth;
		// Swapping puts the long side in imgHeight, so the same limits work for landscape and
		// portrait images.
		if (imgHeight < imgWidth) {
			int tmp = imgHeight;
			imgHeight = imgWidth;
			imgWidth = tmp;
		}
		float ratio1 = (float) maxHeight / (float) imgHeight;
		float ratio2 = (float) maxWidth / (float) imgWidth;
		// m stays 1 when the image already fits; the code only shrinks, never enlarges.
		if (ratio1 < 1 || ratio2 < 1) {
			if (ratio1 < ratio2) {
				m = ratio1;
			} else {
				m = ratio2;
			}
		}

		String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
		FileUtils.createDir(storagePath);
		// Name pattern: s + yyyyMMddHHmmss + counter + .jpg, for example s20xx…1412.jpg with
		// counter 12. Any existing file of that name is replaced.
		File newFile = new File(storagePath, "s" + timestampName() + (fileCounter++) + ".jpg");
		try {
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			dstFile = newFile.getPath();
		} catch (IOException e1) {
			return dstFile;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(newFile);
		} catch (FileNotFoundException e) {
			return "";
		}
		Matrix mtx = new Matrix();
		mtx.postScale(m, m);
		if (rotate != 0) {
			mtx.postRotate(rotate);
		}
		// With no decodable size, no bitmap is written and the empty file's path is still
		// returned.
		if (optionsEx.outWidth > 0 && optionsEx.outHeight > 0) {
			Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, optionsEx.outWidth, optionsEx.outHeight, mtx, true);
			dstbmp.compress(Bitmap.CompressFormat.JPEG, 72, out);
			bitmap.recycle();
			dstbmp.recycle();
		}
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			dstFile = "";
		}
		return dstFile;
	}

	/**
	 * Same steps as compressForUpload but bounded to 270x480 at JPEG quality 60, for grid cells.
	 */
	public String compressForGrid(String filename) {
		String dstFile = "";
		float m = 1f;

		if (filename.equals(""))
			return dstFile;

		float rotate = readExifRotation(filename);

		int maxWidth = thumbWidth;
		int maxHeight = thumbHeight;
		BitmapFactory.Options optionsEx = new BitmapFactory.Options();
		optionsEx.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, optionsEx);

		int heightRatio = (int) Math.ceil((float) optionsEx.outHeight / (float) maxHeight);
		int widthRatio = (int) Math.ceil((float) optionsEx.outWidth / (float) maxWidth);

		Log.i("cap", "heith:" + heightRatio);
		Log.i("cap", "width:" + widthRatio);

		if ((heightRatio > 1) && (widthRatio > 1)) {
			if (heightRatio > widthRatio) {
				optionsEx.inSampleSize = heightRatio;
			} else {
				optionsEx.inSampleSize = widthRatio;
			}
		}

		optionsEx.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filename, optionsEx);

		int imgHeight = optionsEx.outHeight;
		int imgWidth = optionsEx.outWidth;
		if (imgHeight < imgWidth) {
			int tmp = imgHeight;
			imgHeight = imgWidth;
			imgWidth = tmp;
		}
		float ratio1 = (float) maxHeight / (float) imgHeight;
		float ratio2 = (float) maxWidth / (float) imgWidth;
		if (ratio1 < 1 || ratio2 < 1) {
			if (ratio1 < ratio2) {
				m = ratio1;
			} else {
				m = ratio2;
			}
		}

		String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
		FileUtils.createDir(storagePath);
		File newFile = new File(storagePath, "s" + timestampName() + (fileCounter++) + ".jpg");
		try {
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			dstFile = newFile.getPath();
		} catch (IOException e1) {
			return dstFile;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(newFile);
		} catch (FileNotFoundException e) {
			return "";
		}
		Matrix mtx = new Matrix();
		mtx.postScale(m, m);
		if (rotate != 0) {
			mtx.postRotate(rotate);
		}
		if (optionsEx.outWidth > 0 && optionsEx.outHeight > 0) {
			Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, optionsEx.outWidth, optionsEx.outHeight, mtx, true);
			dstbmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
			bitmap.recycle();
			dstbmp.recycle();
		}

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			dstFile = "";
		}
		return dstFile;
	}

	// GIF 和长图直接复制，其余图片按最大 1080x1920 压缩
	public String prepareImage(String filename) {
		String dstFile = "";
		float m = 1f;

		if (filename.equals(""))
			return dstFile;

		// The check is by extension and case-sensitive, so only names ending in lower-case .gif
		// are copied unchanged.
		if (filename.endsWith(".gif")) {
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
			dstFile = storagePath + "s" + timestampName() + (fileCounter++) + ".gif";
			FileUtils.copySDFileTo(filename, dstFile);
			return dstFile;
		}

		float rotate = readExifRotation(filename);

		int maxWidth = this.maxWidth;
		int maxHeight = this.maxHeight;
		BitmapFactory.Options optionsEx = new BitmapFactory.Options();
		optionsEx.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, optionsEx);
		// Tall means height more than 16/9 of width. 1080x2400 (ratio 2.22) is copied unchanged,
		// while 1080x1920 equals 16/9 and is resized.
		if ((float) optionsEx.outHeight / optionsEx.outWidth > 1.7777778F) {
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
			dstFile = storagePath + "s" + timestampName() + (fileCounter++) + ".jpg";
			FileUtils.copySDFileTo(filename, dstFile);
			return dstFile;
		}

		int heightRatio = (int) Math.ceil((float) optionsEx.outHeight / (float) maxHeight);
		int widthRatio = (int) Math.ceil((float) optionsEx.outWidth / (float) maxWidth);

		Log.i("cap", "heith:" + heightRatio);
		Log.i("cap", "width:" + widthRatio);

		if ((heightRatio > 1) && (widthRatio > 1)) {
			if (heightRatio > widthRatio) {
				optionsEx.inSampleSize = heightRatio;
			} else {
				optionsEx.inSampleSize = widthRatio;
			}
		}

		optionsEx.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filename, optionsEx);

		int imgHeight = optionsEx.outHeight;
		int imgWidth = optionsEx.outWidth;
		if (imgHeight < imgWidth) {
			int tmp = imgHeight;
			imgHeight = imgWidth;
			imgWidth = tmp;
		}
		float ratio1 = (float) maxHeight / (float) imgHeight;
		float ratio2 = (float) maxWidth / (float) imgWidth;
		if (ratio1 < 1 || ratio2 < 1) {
			if (ratio1 < ratio2) {
				m = ratio1;
			} else {
				m = ratio2;
			}
		}

		String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
		FileUtils.createDir(storagePath);
		File newFile = new File(storagePath, "s" + timestampName() + (fileCounter++) + ".jpg");
		try {
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			dstFile = newFile.getPath();
		} catch (IOException e1) {
			return dstFile;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(newFile);
		} catch (FileNotFoundException e) {
			return "";
		}

		Matrix mtx = new Matrix();
		mtx.postScale(m, m);
		if (rotate != 0) {
			mtx.postRotate(rotate);
		}
		if (optionsEx.outWidth > 0 && optionsEx.outHeight > 0) {
			Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, optionsEx.outWidth, optionsEx.outHeight, mtx, true);
			dstbmp.compress(Bitmap.CompressFormat.JPEG, 72, out);
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (dstbmp != null) {
				dstbmp.recycle();
			}
		}

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			dstFile = "";
		}
		return dstFile;
	}

	/**
	 * 从EXIF中获得图片方向
	 * 
	 * @param path
	 * @return
	 */
	public float readExifRotation(String path) {
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
		}
		float degree = 0f;
		if (exifInterface != null) {
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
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
			exifModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
			if (exifModel == null)
				exifModel = "none";
			exifDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			if (exifDateTime == null)
				exifDateTime = "none";
			exifSource = "none";
			if (path.indexOf("creenshot_") > 0) {
				exifSource = "screen";
			}
		}
		return degree;
	}

	/**
	 * Second resolution only, which is why callers also append fileCounter.
	 */
	private String timestampName() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Runs on a new thread so finish is not blocked by file deletion. Grid thumbnails are always
	 * deleted. compressedPath files are deleted only after a successful publish, because before
	 * upload they can still be the user's original pictures.
	 */
	private void deleteTempFiles() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Photo item : selectedPictures) {
					deleteLocalFile(item.getLocalPath());
					if (publishedFlag) {
						deleteLocalFile(item.getCompressedPath());
					}
				}
			}
		}).start();
	}

	private void deleteLocalFile(String path) {
		FileUtils.deleteFile(path);
	}

	/**
	 * Every way out of the screen, including the return button, passes through here and starts the
	 * temp-file cleanup.
	 */
	public void finish() {
		deleteTempFiles();
		super.finish();
	}

	/**
	 * publishedFlag must be set before finish, because the cleanup thread started there reads it
	 * to decide whether to delete the upload copies.
	 */
	private void finishWithResult() {
		setResult(RESULT_OK);
		publishedFlag = true;
		finish();
	}

	private boolean publishedFlag = false;

	/**
	 * Upload-result callback that reports rather than continues. what 1 shows the server msg, or a
	 * default failure text, in a finish dialog whether or not stat is ok; what 2 shows the failure
	 * text with the index; what 11 only closes the progress dialog.
	 */
	private Handler uploadHandler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissProgress();
			String qsRet = (String) msg.obj;
			Log.v("okHttpUtils", qsRet);
			switch (msg.what) {
				case 1:
					boolean isInteger = StringUtils.isNumeric(qsRet);
					if (!isInteger) {
						String stat = "";
						String msgtxt = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
						try {
							JSONObject jsonObject = (JSONObject) new JSONTokener(qsRet).nextValue();
							if (jsonObject.has("stat")) {
								stat = jsonObject.getString("stat");
							}
							if (jsonObject.has("msg")) {
								msgtxt = jsonObject.getString("msg");
							}
							if (jsonObject.has("fid")) {
								jsonObject.getInt("fid");
							}
							if (stat.equals("ok")) {
								DialogUtils.showFinishDialog(mContext, msgtxt,
										new DialogActions() {
											@Override
											public void finish() {
											}

											@Override
											public void share() {
											}
										});
							} else {
								DialogUtils.showFinishDialog(mContext, msgtxt,
										new DialogActions() {
											@Override
											public void finish() {
											}

											@Override
											public void share() {
											}
										});
							}
						} catch (JSONException e) {
						} catch (ClassCastException e1) {
						}
					}
					break;
				case 2:
					DialogUtils.showFinishDialog(mContext, "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。第" + index + "张", new DialogActions() {
						@Override
						public void finish() {
						}

						@Override
						public void share() {
						}
					});
					break;
				case 11:
					dismissProgress();
					break;
			}
			return false;
		}
	});

	// 逐张上传照片的结果回调，全部上传成功后发布求赏
	private Handler handler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// obj carries the server reply as a string for every message type handled here.
			String qsRet = (String) msg.obj;
			msg.getData().getString("delImgPath");
			switch (msg.what) {
				case 1:
					boolean isInteger = StringUtils.isNumeric(qsRet);
					if (!isInteger) {
						String stat = "";
						String msgtxt = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
						int fid = -1;
						try {
							JSONObject jsonObject = (JSONObject) new JSONTokener(qsRet).nextValue();
							if (jsonObject.has("stat")) {
								stat = jsonObject.getString("stat");
							}
							if (jsonObject.has("msg")) {
								msgtxt = jsonObject.getString("msg");
							}
							if (jsonObject.has("fid")) {
								fid = jsonObject.getInt("fid");
							}
							// On success the server fid (or -1 if absent) becomes the picture's
							// id, which submitTask later sends in plist.
							if (stat.equals("ok")) {
								selectedPictures.get(index).setId(fid);
								// With 5 pictures, indices 0 to 3 each start the next upload, and
								// success at index 4 submits the post.
								if (index < selectedPictures.size() - 1) {
									index++;
									uploadNextPicture();
								} else {
									index = 0;
									submitTask();
								}
							} else {
								// On a non-ok stat the chain stops. The dialog index is 0-based,
								// so 2 refers to the third picture.
								dismissProgress();
								DialogUtils.showFinishDialog(mContext, msgtxt + "已发送到第" + index + "张",
										new DialogActions() {
											@Override
											public void finish() {
											}

											@Override
											public void share() {
											}
										});
							}
						} catch (JSONException e) {
							// A reply that is not a JSON object ends the chain and clears
							// isPublishing so the user can tap publish again.
							dismissProgress();
						} catch (ClassCastException e1) {
							dismissProgress();
						}
					}
					break;
				// Transport failure: the chain stops at the current picture and the text names its
				// 0-based index.
				case 2:
					dismissProgress();
					DialogUtils.showFinishDialog(mContext, "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。第" + index + "张", new DialogActions() {
						@Override
						public void finish() {
						}

						@Override
						public void share() {
						}
					});
					break;
				case 11:
					dismissProgress();
					break;
			}
			return false;
		}
	});

}
