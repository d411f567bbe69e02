/*
 * Builds a bounty task from a form, keeps it as a local draft, and publishes it to the server.
 * Each row opens a child activity, a popup or a date picker, and the answer comes back to the
 * row's label through onActivityResult or a listener. saveTaskInfo copies the labels and fields
 * into a PubTaskInfor and stores it through FinalDb as the row with stat=0. loadDraft reads that
 * row back on the next launch. Publishing checks the draft, fills placeholder tokens in a request
 * URL and sends it on SubmitTask; every type except taskType 1 first passes a confirmation popup
 * routed through submitHandler. The reply leads either to an error dialog or to a success popup
 * routed through resultHandler, and success deletes the draft.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.model.PubTaskInfor;
import com.obmevia.photo.moments.TopicSelectActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.util.BitmapUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.picker.DatePickerDialog;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 创建一个赏金页面
 */
public class PublishTaskActivity3 extends BaseActivity implements View.OnClickListener {

	/**
	 * These labels hold the form's state as well as showing it. saveTaskInfo reads their text
	 * straight back into the draft, including the placeholders "必填" (required) and "选填"
	 * (optional).
	 */
	private TextView goalText, cityText, siteText, rangeText, startDateText,
			endDateText, dayText, thanksText;

	private Context mContext;

	/**
	 * Description as last read from contentEdit, or "必填" for a new task.
	 */
	private String descText;
	/**
	 * Category label. saveTaskInfo maps it back to an id by substring match, and getType produces
	 * it from a stored id.
	 */
	private String categoryStr;
	/**
	 * Kept with its unit suffix, for example "0.5元". saveTaskInfo strips "元" and stores "0" when
	 * the value is the "必填" placeholder.
	 */
	private String priceStr;
	/**
	 * Kept with "张" when set from the count screen, for example "200张". saveTaskInfo strips it and
	 * stores 0 for "必填".
	 */
	private String photoCountStr;

	/**
	 * Toggled by the agreement checkbox; validateAndPublish refuses to publish while it is false.
	 */
	private boolean agreeChecked = true;

	// 数据库
	private GoalDb goalDb = null;
	private PhotoApplication photoApp;
	private PopupWindow photoPopup;
	private TaskPopupManager photoMenu;
	private PopupWindow servicePopup;
	/**
	 * TaskPopupManager sends the user's photo choice here. Code 1 opens the camera picker, 2 opens
	 * the gallery, and 5 and 6 only close the menu. Every case dismisses photoPopup, so
	 * showPhotoMenu must have set it first. Returning false passes the message on to the Handler's
	 * own handleMessage.
	 */
	private Handler pickPhotoHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // take a photo
				openCamera();
				photoPopup.dismiss();
				break;
			case 2: // select photo
				openGallery();
				photoPopup.dismiss();
				break;
			case 5:
				if (msg.obj != null) {
				}
				photoPopup.dismiss();
				break;
			case 6:
				if (msg.obj != null) {
				}
				photoPopup.dismiss();
				break;
			}
			return false;
		}
	});
	private EditText contentEdit;
	private ImageView picImage;
	private ImageView picDelImage;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private RelativeLayout priceLayout;
	private TextView priceText;
	private RelativeLayout countLayout;
	private TextView countText;
	private Uri picUri;
	private TextView topicButton;
	private FlowLayout topicFlowLayout;
	private List<Topic> topicList;
	/**
	 * Filled from the "uPath" extra of the photo picker result.
	 */
	private String uploadPath;
	private DatePickerDialog datePicker;

	/**
	 * Replaced in initState by loadDraft, which returns null when there is no draft. initData then
	 * creates a fresh instance.
	 */
	private PubTaskInfor taskInfo = new PubTaskInfor();
	/**
	 * Comes from the "taskflag" extra and defaults to 0. Type 1 uses a day count, a thanks text
	 * and a required cover photo. Types 2, 3 and 4 hide the goal row and get fixed modes in
	 * saveTaskInfo.
	 */
	private int taskType;
	/**
	 * Written into the draft first, but saveTaskInfo overwrites it with the id derived from
	 * categoryStr.
	 */
	private int categoryid = -1;

	private String requestUrl = "";
	// 图片地址
	private String simagePath = "";
	/**
	 * Holds whichever popup is showing, the confirmation from confirm or the result from
	 * showPublishSuccess. The handlers dismiss it.
	 */
	private AlertDialog loadingDialog;
	/**
	 * Receives button choices from the confirmation popup. When getUserIndex() returns 0, the
	 * login page opens instead of publishing. Otherwise "1" builds and sends the request, and "2"
	 * opens a fresh form of the same taskType and closes this one. msg.obj must be a String, or
	 * the cast throws.
	 */
	private Handler submitHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (photoApp.getUserIndex() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					if (((String) msg.obj).equals("1")) {
						publishNormal();
					} else if (((String) msg.obj).equals("2")) {
						Intent intent = new Intent();
						intent.setClass(mContext, PublishTaskActivity3.class);
						intent.putExtra("taskflag", taskType);
						startActivity(intent);
						finishWithResult();
					}
				}
				break;
			case 2:
				if (loadingDialog != null)
					loadingDialog.dismiss();
				// Message 2 closes the form only when its payload is "2"; any other payload just
				// dismisses the popup.
				if (((String) msg.obj).equals("2")) {
					finishWithResult();
				}
				break;
			}
			return false;
		}
	});
	/**
	 * Receives button choices from the success popup. "1" opens an empty form of the same type for
	 * another task, and "2" returns to the caller with RESULT_OK. The user-index check matches
	 * submitHandler.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (photoApp.getUserIndex() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					if (((String) msg.obj).equals("1")) { // 继续发布
						Intent intent = new Intent();
						intent.setClass(mContext, PublishTaskActivity3.class);
						intent.putExtra("taskflag", taskType);
						startActivity(intent);
						finishWithResult();
					} else if (((String) msg.obj).equals("2")) {
						finishWithResult();
					}
				}
				break;
			}
			return false;
		}
	});
	/**
	 * Set by the site picker or restored from the draft's cpoint1/cpoint2. It is saved back as
	 * integer microdegrees.
	 */
	private LatLng selectedLatLng;
	/**
	 * Day span sent as DURATION for non-creative tasks. It is 60 for a new task and is recomputed
	 * from the dates in publishNormal; it keeps its old value if parsing fails.
	 */
	private long duration = 0;
	/**
	 * Upload spinner shown while SubmitTask runs; onPostExecute dismisses it.
	 */
	private AlertDialog waitDialog = null;
	/**
	 * Starts false. It shows or hides placeLayout, and the URL builders send the address and range
	 * only while it is true.
	 */
	private boolean placeEnabled;
	private LinearLayout placeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initState must run before initView, because initView ends in initData, which uses
		// taskInfo, photoApp, goalDb and topicList.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_task3);
		initState();
		initView();
	}

	/**
	 * Sets up the shared objects and loads any saved draft. mContext is assigned before loadDraft
	 * because FinalDb.create needs it.
	 */
	private void initState() {
		photoApp = PhotoApplication.getInstance();
		mContext = this;

		photoMenu = new TaskPopupManager(mContext, photoApp, pickPhotoHandler);

		goalDb = new GoalDb(this);

		taskInfo = loadDraft();
		taskType = getIntent().getIntExtra("taskflag", 0);

		// Must exist before initData, because refreshPreview appends the draft's topics to it.
		topicList = new ArrayList<Topic>();
	}

	/**
	 * Finds the views and sends most clicks to this class's onClick. It then shows the rows for
	 * the current taskType and finally fills them from the draft or defaults.
	 */
	private void initView() {
		// back button
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.publish_task_return_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		TextView titleView = (TextView) findViewById(R.id.publish_task_thetitle);

		RelativeLayout goalLayout = (RelativeLayout) findViewById(R.id.publish_task_goal);
		goalLayout.setOnClickListener(this);
		goalText = (TextView) findViewById(R.id.publish_task_goal_text);
		RelativeLayout placeSwitchLayout = (RelativeLayout) findViewById(R.id.publish_task_place_switch_layout);
		ImageView placeSwitch = (ImageView) findViewById(R.id.publish_task_place_switch);
		placeSwitch.setOnClickListener(this);
		placeLayout = (LinearLayout) findViewById(R.id.publish_task_place_layout);

		RelativeLayout cityLayout = (RelativeLayout) findViewById(R.id.publish_task_city);
		cityLayout.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.publish_task_city_text);

		RelativeLayout siteLayout = (RelativeLayout) findViewById(R.id.publish_task_site);
		siteLayout.setOnClickListener(this);
		siteText = (TextView) findViewById(R.id.publish_task_site_text);

		RelativeLayout rangeLayout = (RelativeLayout) findViewById(R.id.publish_task_range);
		rangeLayout.setOnClickListener(this);
		rangeText = (TextView) findViewById(R.id.publish_task_range_text);

		RelativeLayout startDateLayout = (RelativeLayout) findViewById(R.id.publish_task_startdate);
		startDateLayout.setOnClickListener(this);
		startDateText = (TextView) findViewById(R.id.publish_task_startdate_text);

		RelativeLayout endDateLayout = (RelativeLayout) findViewById(R.id.publish_task_enddate);
		endDateLayout.setOnClickListener(this);
		endDateText = (TextView) findViewById(R.id.publish_task_enddate_text);

		RelativeLayout daysLayout = (RelativeLayout) findViewById(R.id.publish_task_day);
		daysLayout.setOnClickListener(this);
		dayText = (TextView) findViewById(R.id.publish_task_day_text);

		RelativeLayout thankLayout = (RelativeLayout) findViewById(R.id.publish_task_thanks);
		thankLayout.setOnClickListener(this);
		thanksText = (TextView) findViewById(R.id.publish_task_thanks_text);

		ImageView agreeImage = (ImageView) findViewById(R.id.publish_task_agree_check_orange);
		agreeImage.setOnClickListener(this);
		TextView agreeText = (TextView) findViewById(R.id.publish_task_service_read);
		agreeText.setOnClickListener(this);

		Button publishButton = (Button) findViewById(R.id.publish_task_button);
		publishButton.setOnClickListener(this);

		initInputViews();

		// Creative tasks (type 1) use a day count and a thanks text instead of start and end
		// dates; every other type uses the dates.
		if (taskType == 1) {
			titleView.setText("发布创意悬赏");
			startDateLayout.setVisibility(View.GONE);
			endDateLayout.setVisibility(View.GONE);
			daysLayout.setVisibility(View.VISIBLE);
			thankLayout.setVisibility(View.VISIBLE);
		} else {
			titleView.setText("发布悬赏");
			startDateLayout.setVisibility(View.VISIBLE);
			endDateLayout.setVisibility(View.VISIBLE);
			daysLayout.setVisibility(View.GONE);
			thankLayout.setVisibility(View.GONE);
		}

		// For types 2, 3 and 4 the goal row and place switch are hidden. saveTaskInfo gives these
		// types a fixed mode instead of looking up the goal title.
		if (taskType == 2) {
			titleView.setText("发布视频悬赏");
			goalLayout.setVisibility(View.GONE);
			placeSwitchLayout.setVisibility(View.GONE);
			View placeSwitchLayoutTop = findViewById(R.id.publish_task_place_switch_layout_top);
			View placeSwitchLayoutBottom = findViewById(R.id.publish_task_place_switch_layout_bottom);
			placeSwitchLayoutTop.setVisibility(View.GONE);
			placeSwitchLayoutBottom.setVisibility(View.GONE);

		}

		if (taskType == 3) {
			titleView.setText("发布音频悬赏");
			goalLayout.setVisibility(View.GONE);
			placeSwitchLayout.setVisibility(View.GONE);
			View placeSwitchLayoutTop = findViewById(R.id.publish_task_place_switch_layout_top);
			View placeSwitchLayoutBottom = findViewById(R.id.publish_task_place_switch_layout_bottom);
			placeSwitchLayoutTop.setVisibility(View.GONE);
			placeSwitchLayoutBottom.setVisibility(View.GONE);
		}

		if (taskType == 4) {
			titleView.setText("发布短视频悬赏");
			goalLayout.setVisibility(View.GONE);
			placeSwitchLayout.setVisibility(View.GONE);
			View placeSwitchLayoutTop = findViewById(R.id.publish_task_place_switch_layout_top);
			View placeSwitchLayoutBottom = findViewById(R.id.publish_task_place_switch_layout_bottom);
			placeSwitchLayoutTop.setVisibility(View.GONE);
			placeSwitchLayoutBottom.setVisibility(View.GONE);
		}

		// Runs last because it writes into the views looked up above.
		initData();
	}

	/**
	 * Wires the photo, title, price, count and topic controls.
	 */
	private void initInputViews() {
		// 图片
		contentEdit = (EditText) findViewById(R.id.publish_task_content);
		picImage = (ImageView) findViewById(R.id.publish_task_pic);
		picImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "100" selects the capture popup; it is the only menu code this class passes.
				showPhotoMenu("100");

			}
		});
		picDelImage = (ImageView) findViewById(R.id.publish_task_pic_del);
		picDelImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearPhoto();
			}
		});

		titleLayout = (RelativeLayout) findViewById(R.id.publish_task_title_layout);
		titleText = (TextView) findViewById(R.id.publish_task_title);
		titleLayout.setOnClickListener(this);

		priceLayout = (RelativeLayout) findViewById(R.id.publish_task_price_layout);
		priceText = (TextView) findViewById(R.id.publish_task_price);
		priceLayout.setOnClickListener(this);

		countLayout = (RelativeLayout) findViewById(R.id.publish_task_count_layout);
		countText = (TextView) findViewById(R.id.publish_task_count);
		countLayout.setOnClickListener(this);

		topicFlowLayout = (FlowLayout) findViewById(R.id.topic_layout);
		// Spacing is given in dp and converted to pixels for this screen's density.
		topicFlowLayout.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
		topicFlowLayout.setVerticalSpacing(DisplayUtil.dip2px(this, 5));

		topicButton = (TextView) findViewById(R.id.topic_btn);
		topicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTopicSelect();
			}
		});
	}

	/**
	 * Both photo sources open SelectPhotoActivity with request code 11, asking for size 400. They
	 * differ only in "type" (1 for camera, 2 for gallery). Case 11 of onActivityResult reads the
	 * returned URI and the "uPath" extra.
	 */
	private void openCamera() {
		Intent intent = new Intent(mContext, SelectPhotoActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("size", 400);

		startActivityForResult(intent, 11);
	}

	private void openGallery() {
		Intent intent = new Intent(mContext, SelectPhotoActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("size", 400);

		startActivityForResult(intent, 11);
	}

	/**
	 * Maps a menu code to one of TaskPopupManager's popups. An unmatched code leaves photoPopup as
	 * it was, so a menu shown earlier is shown again. The popup is anchored on contentEdit at 0,0
	 * with no gravity.
	 */
	private void showPhotoMenu(String type) {
		if (type.equals("100"))
			photoPopup = photoMenu.getCapturePopup();
		else if (type.equals("110"))
			photoPopup = photoMenu.getCapturePopupMenu3();
		else if (type.equals("111"))
			photoPopup = photoMenu.getCapturePopupMenu2();
		else if (type.equals("10"))
			photoPopup = photoMenu.getCapturePopupMenu4();

		if (photoPopup != null) {
			photoPopup.showAtLocation(contentEdit, Gravity.NO_GRAVITY, 0, 0);
			photoPopup.update();
		}
	}

	private void clearPhoto() {
		picImage.setImageResource(R.drawable.add_pic_blod);
		picUri = null;
	}

	/**
	 * Sends the current topics as "types" and gets the full new list back under request code 12.
	 * The cast holds because topicList is always an ArrayList: it is created as one, or comes from
	 * getParcelableArrayListExtra.
	 */
	private void openTopicSelect() {

		Intent intent = new Intent(this, TopicSelectActivity.class);
		intent.putParcelableArrayListExtra("types", (ArrayList<Topic>) topicList);
		startActivityForResult(intent, 12);
	}

	// 初始化数据
	private void initData() {
		// 如果taskInfo为空，则状态为新任务状态
		if (taskInfo == null) {
			taskInfo = new PubTaskInfor();
			titleText.setText("必填");
			goalText.setText("必填");
			descText = "必填";
			categoryStr = "必填";

			cityText.setText(photoApp.getCityForQuery());
			siteText.setText("不限制拍摄地点");
			rangeText.setText("全国");

			// android.text.format.Time counts months from 0, hence month + 1. The dates are taken
			// in GMT+8.
			Time now = new Time("GMT+8");
			now.setToNow();
			String startDateStr = String.format("%d-%02d-%02d", now.year, now.month + 1, now.monthDay);
			// 60 days in ms is 5,184,000,000, which is more than an int can hold. The 86400L keeps
			// the product in long arithmetic.
			long nextTime = 60 * 86400L * 1000;
			Time nextTime2 = new Time("GMT+8");
			nextTime2.set(nextTime + now.toMillis(true));
			String endDateStr = String.format("%d-%02d-%02d", nextTime2.year, nextTime2.month + 1,
					nextTime2.monthDay);

			duration = 60;

			startDateText.setText(startDateStr);
			endDateText.setText(endDateStr);
			photoCountStr = "200";
			priceStr = "0.5元";

			dayText.setText("31天");

			if (taskType == 1) {
				siteText.setText("不限制拍摄地点");
				rangeText.setText("全国");
			}
		} else {
			// With a draft, each row is restored from its stored value. Stored sentinels such as
			// price "0" and count 0 turn back into "必填".
			titleText.setText(taskInfo.getTitle());
			descText = taskInfo.getDes();
			categoryStr = getType(taskInfo.getCategoryid());
			goalText.setText(getGoalTitle(taskInfo.getMode()));
			dayText.setText(taskInfo.getContract());
			thanksText.setText(taskInfo.getDetail());

			cityText.setText(taskInfo.getCity());
			// A location counts as set only when both coordinates are positive. The microdegree
			// ints are divided by 1e6, so 31200000 becomes 31.2.
			if (taskInfo.getCpoint1() > 0 && taskInfo.getCpoint2() > 0) {
				siteText.setText(taskInfo.getAddr());
				selectedLatLng = new LatLng(taskInfo.getCpoint1() / 1e6, taskInfo.getCpoint2() / 1e6);
			} else if (!taskInfo.getAddr().equals("不限制拍摄地点"))
				siteText.setText("必填");
			else
				siteText.setText("不限制拍摄地点");
			rangeText.setText(taskInfo.getRange());

			startDateText.setText(taskInfo.getStartdate());
			endDateText.setText(taskInfo.getEnddate());

			if (taskInfo.getPhotocount() == 0)
				photoCountStr = "必填";
			else
				photoCountStr = taskInfo.getPhotocount() + "张";

			if (taskInfo.getPricestr().equals("0"))
				priceStr = "必填";
			else
				priceStr = taskInfo.getPricestr() + "元";

			simagePath = taskInfo.getSimagePath();
		}

		refreshPreview();
	}

	/**
	 * Shows the cover photo, topic labels, price and count from the current fields. It runs once,
	 * at the end of initData.
	 */
	private void refreshPreview() {
		// 显示照片
		if (!StringUtils.isEmpty(simagePath)) {
			Bitmap bitmap = BitmapUtils.getLocalBitmap(simagePath);
			picImage.setImageBitmap(bitmap);
		}

		// 显示话题
		if (!StringUtils.isEmpty(taskInfo.getTopics()) && !StringUtils.isEmpty(taskInfo.getTopicTitles())) {
			// Topics are stored as two parallel ";"-joined strings, for example ids "3;7" and
			// titles "A;B". Every id must parse as an int, and titles needs at least as many
			// entries as ids.
			String[] ids = taskInfo.getTopics().split(";");
			String[] titles = taskInfo.getTopicTitles().split(";");
			for (int i = 0; i < ids.length; i++) {
				topicList.add(new Topic(Integer.parseInt(ids[i]), titles[i]));
			}
			finishTopicList();
		}

		// 显示酬金
		priceText.setText(priceStr);
		countText.setText(photoCountStr);
	}

	/**
	 * click listener for buttons
	 */
	@Override
	public void onClick(View v) {
		// Rows that open a child screen set the target class and a request code, then break to the
		// shared startActivityForResult below. Toggles, date picking, the terms popup and
		// publishing return early. A row's current text is passed to the child only when it is not
		// the placeholder.
		Intent intent = new Intent();
		int requestCode = 0;

		switch (v.getId()) {
		case R.id.publish_task_goal: // 任务目标
			intent.setClass(mContext, PublishTaskGoalActivity.class);
			requestCode = 1;
			break;

		case R.id.publish_task_place_switch:
			// Flips the place section; the switch image follows the new state.
			if (placeEnabled) {
				placeEnabled = false;
				placeLayout.setVisibility(View.GONE);
				if (v instanceof ImageView) {
					((ImageView) v).setImageResource(R.drawable.switch_off);
				}
			} else {

				placeEnabled = true;
				placeLayout.setVisibility(View.VISIBLE);
				if (v instanceof ImageView) {
					((ImageView) v).setImageResource(R.drawable.switch_on);
				}
			}
			return;

		case R.id.publish_task_city: // 悬赏城市
			intent.setClass(mContext, PublishTaskCityActivity.class);
			String currentCity = cityText.getText().toString();
			if (!currentCity.equals("必填"))
				intent.putExtra("city", currentCity);
			requestCode = 3;
			break;

		case R.id.publish_task_site: // 拍摄地点
			intent.setClass(mContext, PublishTaskSiteActivity.class);
			String currentSite = siteText.getText().toString();
			// The site is passed even when it is a placeholder, unlike the other rows.
			intent.putExtra("addr", currentSite);
			requestCode = 4;
			break;

		case R.id.publish_task_range: // 拍摄范围
			intent.setClass(mContext, PublishTaskRangeActivity.class);
			String currentRange = rangeText.getText().toString();
			if (!currentRange.equals("必填"))
				intent.putExtra("range", currentRange);
			requestCode = 5;
			break;

		case R.id.publish_task_startdate:
		case R.id.publish_task_enddate:
			this.dateSelect2(v);
			return;

		case R.id.publish_task_day: // 过期天数
			intent.setClass(mContext, PublishTaskDayActivity.class);
			// The days label carries "天"; only the number is passed on.
			String currentDay = dayText.getText().toString().replaceAll("天", "");
			if (!currentDay.equals("必填"))
				intent.putExtra("day", currentDay);
			requestCode = 6;
			break;

		case R.id.publish_task_thanks: // 感谢
			intent.setClass(mContext, PublishTaskThankActivity.class);
			String currentThank = thanksText.getText().toString();
			if (!currentThank.equals("选填"))
				intent.putExtra("thank", currentThank);
			requestCode = 7;
			break;

		case R.id.publish_task_agree_check_orange:
			// The checkbox starts agreed (check5); each tap flips it.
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
			return;

		case R.id.publish_task_service_read:
			showServiceDialog();
			return;

		case R.id.publish_task_button: // 发布悬赏
			validateAndPublish();
			return;

		case R.id.publish_task_title_layout: // 标题
			intent.setClass(mContext, PublishTaskTitleActivity.class);
			String currentTitle = titleText.getText().toString();
			if (!currentTitle.equals("必填"))
				intent.putExtra("subject", currentTitle);
			requestCode = 10;
			break;

		case R.id.publish_task_price_layout: // 酬金
			intent.setClass(mContext, PublishTaskPriceActivity.class);
			String currentPriceStr = priceText.getText().toString().replaceAll("元", "");
			if (!currentPriceStr.equals("必填"))
				intent.putExtra("price", currentPriceStr);
			requestCode = 8;
			break;

		case R.id.publish_task_count_layout: // 张数
			intent.setClass(mContext, PublishTaskCountActivity.class);
			String currentCountStr = countText.getText().toString().replaceAll("张", "");
			if (!currentCountStr.equals("必填"))
				intent.putExtra("count", currentCountStr);
			requestCode = 9;
			break;

		}

		// 跳转
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 1: // 任务目标
				String goalStr = bundle.getString("goal");
				if (!goalStr.equals(""))
					goalText.setText(goalStr);
				break;

			case 3: // 悬赏城市
				// 获取城市名字
				String cityStr = bundle.getString("city");
				if (!cityStr.equals(""))
					cityText.setText(cityStr);
				break;

			case 4: // 拍摄地点
				// 获取地点
				String addrStr = bundle.getString("addr");
				// getDouble returns 0.0 when the extra is missing.
				double lat = bundle.getDouble("lat");
				double lng = bundle.getDouble("lng");
				if (!addrStr.equals("")) {
					siteText.setText(addrStr);
					selectedLatLng = new LatLng(lat, lng);
				}
				break;

			case 5: // 悬赏范围
				// 获取范围
				String rangeStr = bundle.getString("range");
				if (!rangeStr.equals(""))
					rangeText.setText(rangeStr);
				break;

			case 6: // 剩余期限
				String dayStr = bundle.getString("day");
				if (!dayStr.equals(""))
					dayText.setText(dayStr + "天");
				break;

			case 7: // 感谢
				// 获取感谢
				String thankStr = bundle.getString("thank");
				if (!thankStr.equals(""))
					thanksText.setText(thankStr);
				break;

			case 8: // 酬金
				// Price and count also update the fields, because saveTaskInfo reads priceStr and
				// photoCountStr rather than these labels.
				String priceStr = bundle.getString("price");
				if (!priceStr.equals("")) {
					priceText.setText(priceStr + "元");
					this.priceStr = priceStr + "元";
				}
				break;

			case 9: // 张数
				String countStr = bundle.getString("count");
				if (!countStr.equals("")) {
					countText.setText(countStr + "张");
					this.photoCountStr = countStr + "张";
				}
				break;

			case 10: // 标题
				String titleStr = bundle.getString("subject");
				if (!titleStr.equals(""))
					titleText.setText(titleStr);
				break;

			case 11: // 添加图片
				// The picker's URI path becomes simagePath, the file later uploaded and deleted on
				// finish.
				picUri = data.getData();

				if (picUri != null) {
					simagePath = picUri.getPath();
					Bitmap bitmap = BitmapUtils.decodeUriAsBitmap(mContext, picUri);
					picImage.setImageBitmap(bitmap);
				}
				uploadPath = data.getStringExtra("uPath");
				break;

			case 12: // 话题
				// Replaces the whole list, then rebuilds the labels.
				topicList = data.getParcelableArrayListExtra("types");
				finishTopicList();
				break;
			}

		}
	}

	/**
	 * Keeps the child at index 0 and removes every other child, then adds one label per topic.
	 * Without the removal, labels would pile up on each selection.
	 */
	private void finishTopicList() {
		int childCount = topicFlowLayout.getChildCount();
		if (childCount > 1) {
			topicFlowLayout.removeViews(1, childCount - 1);
		}

		for (Topic topic : topicList) {
			EPTextView label = createTopicView(topic);
			topicFlowLayout.addView(label);
		}
	}

	/**
	 * Builds a wrap-content label showing the title between "#" marks, padded 10dp by 5dp.
	 */
	private EPTextView createTopicView(Topic topic) {

		EPTextView topicText = new EPTextView(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topicText.setLayoutParams(lp);
		topicText.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5),
				DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
		topicText.setGravity(Gravity.CENTER);
		topicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_h3));
		topicText.setTextColor(getResources().getColor(R.color.qiezi_lightgray));

		topicText.setBackgroundResource(R.drawable.bg_cornerrect_topic_label);
		topicText.setText("#" + topic.getTitle() + "#");
		return topicText;
	}

	/**
	 * Builds the picker once and reuses it. Each click replaces its listener, so the one dialog
	 * writes either the start or the end label depending on which row was tapped. Years run from
	 * 1990 to next year, and today is preselected. Each pick is saved to the draft at once.
	 */
	public void dateSelect2(View v) {
		if (datePicker == null) {
			datePicker = new DatePickerDialog(PublishTaskActivity3.this, 0);

			// Years from 1990 to the year after the current one can be picked.
			datePicker.setRange(1990, Calendar.getInstance().get(Calendar.YEAR) + 1);

			datePicker.setLineColor(getResources().getColor(R.color.qiezi_orange));

			datePicker.setTextColor(getResources().getColor(R.color.qiezi_black));
			datePicker.setTitleTextColor(getResources().getColor(R.color.qiezi_black));
			datePicker.setCancelTextColor(getResources().getColor(R.color.qiezi_black));
			datePicker.setSubmitTextColor(getResources().getColor(R.color.qiezi_black));

			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(System.currentTimeMillis());
			datePicker.setSelectedItem(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
					date.get(Calendar.DAY_OF_MONTH));
			datePicker.setAnimationStyle(R.style.Animation_CustomPopup);

		}
		if (v.getId() == R.id.publish_task_startdate) {
			datePicker.setOnDatePickListener(new DatePickerDialog.OnDatePickListener() {

				@Override
				public void onDatePicked(String year, String month, String day) {
					startDateText.setText(year + "-" + month + "-" + day);
					saveTaskInfo();
				}
			});
		} else if (v.getId() == R.id.publish_task_enddate) {
			datePicker.setOnDatePickListener(new DatePickerDialog.OnDatePickListener() {

				@Override
				public void onDatePicked(String year, String month, String day) {
					endDateText.setText(year + "-" + month + "-" + day);
					saveTaskInfo();
				}
			});
		}
		datePicker.show();
	}

	/**
	 * Copies the whole form into taskInfo and stores it as the stat=0 draft. It runs on each date
	 * pick, before validation and again before publishing, so the draft always matches the screen
	 * at those points.
	 */
	public void saveTaskInfo() {

		if (taskInfo != null) {
			String titles = "";
			String topics = "";
			// The local named titles collects ids and goes to setTopics; topics collects titles
			// and goes to setTopicTitles.
			for (Topic topic : topicList) {
				titles += topic.getId() + ";";
				topics += topic.getTitle() + ";";
			}
			// Trims the trailing ";", so ids 3 and 7 give "3;7;" and then "3;7". With no topics
			// both strings stay empty.
			if (titles.length() > 1) {
				titles = titles.substring(0, titles.length() - 1);
				topics = topics.substring(0, topics.length() - 1);
			}
			Log.v("typeList", "topics:" + titles);
			taskInfo.setTopics(titles);
			taskInfo.setTopicTitles(topics);
			taskInfo.setAddr(siteText.getText().toString());
			taskInfo.setArea(siteText.getText().toString());
			taskInfo.setCategoryid(categoryid);
			taskInfo.setCity(cityText.getText().toString());
			descText = contentEdit.getText().toString();
			// The description is overwritten only when the box has text, so an empty box keeps the
			// previously stored description.
			if (!StringUtils.isEmpty(descText))
				taskInfo.setDes(descText);
			taskInfo.setEnddate(endDateText.getText().toString());

			if (!StringUtils.isEmpty(photoCountStr) && !photoCountStr.equals("必填")) {
				// "200张" becomes 200. The text must be digits once "张" is removed, or parseInt
				// throws.
				int photoCount = Integer.parseInt(photoCountStr.replaceAll("张", ""));
				taskInfo.setPhotocount(photoCount);
			} else
				taskInfo.setPhotocount(0);
			taskInfo.setPriceid(0);

			if (!StringUtils.isEmpty(priceStr) && !priceStr.equals("必填"))
				taskInfo.setPricestr(priceStr.replaceAll("元", ""));
			else
				taskInfo.setPricestr("0");
			taskInfo.setStartdate(startDateText.getText().toString());
			taskInfo.setStat(0);
			taskInfo.setTitle(titleText.getText().toString());
			taskInfo.setSimagePath(simagePath);

			taskInfo.setRange(rangeText.getText().toString());
			taskInfo.setContract(dayText.getText().toString().replaceAll("天", ""));
			taskInfo.setDetail(thanksText.getText().toString());
			taskInfo.setDetailcheck(false);

			// Coordinates are stored as int microdegrees, truncated: 31.2345678 becomes 31234567.
			// No location is stored as 0 and 0, which initData reads as unset.
			if (selectedLatLng == null) {
				taskInfo.setCpoint1(0);
				taskInfo.setCpoint2(0);
			} else {
				taskInfo.setCpoint1((int) (selectedLatLng.latitude * 1E6));
				taskInfo.setCpoint2((int) (selectedLatLng.longitude * 1E6));
			}

			// The category id is rebuilt from the label. It starts at 0 and each matching
			// substring overwrites it in turn, so "拍商品" gives 3, and "必填" or "自定义" give 0.
			String categoryStrSelf = categoryStr;
			taskInfo.setCategoryid(0);
			if (categoryStrSelf.indexOf("自定义") != -1)
				taskInfo.setCategoryid(0);
			if (categoryStrSelf.indexOf("拍网页") != -1)
				taskInfo.setCategoryid(1);
			if (categoryStrSelf.indexOf("拍手写标语") != -1)
				taskInfo.setCategoryid(2);
			if (categoryStrSelf.indexOf("拍商品") != -1)
				taskInfo.setCategoryid(3);
			if (categoryStrSelf.indexOf("到店拍") != -1)
				taskInfo.setCategoryid(4);
			if (categoryStrSelf.indexOf("加关注截屏") != -1)
				taskInfo.setCategoryid(5);
			if (categoryStrSelf.indexOf("转朋友圈截屏") != -1)
				taskInfo.setCategoryid(6);

			String taskGoalTitle = goalText.getText().toString();

			// Types 2, 3 and 4 get modes 10, 11 and 6. Other types look the goal title up in
			// goalDb, and validateAndPublish rejects a mode of 0 or less.
			if (taskType == 2) {
				taskInfo.setMode(10);
			} else if (taskType == 3) {
				taskInfo.setMode(11);
			} else if (taskType == 4) {
				taskInfo.setMode(6);
			} else {
				taskInfo.setMode(goalDb.getGidByTitle(taskGoalTitle));
			}
			taskGoalTitle = goalText.getText().toString();

			// Saves a new row when no stat=0 row exists; otherwise it updates every stat=0 row
			// with these values.
			FinalDb db = FinalDb.create(mContext);
			List<PubTaskInfor> taskList = db.findAllByWhere(PubTaskInfor.class, "stat=0");
			if (taskList.size() == 0) {
				db.save(taskInfo);
			} else {
				db.update(taskInfo, "stat=0");
			}
		}
	}

	/**
	 * Builds the terms popup once and then reuses it. It is full screen, focusable and dismissed
	 * by an outside touch; the BitmapDrawable background is set so outside touches reach the
	 * dismiss logic. onResume discards it, so the next call builds it again.
	 */
	private void showServiceDialog() {
		if (servicePopup == null) {
			LinearLayout aboutLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.service_dialog, null);

			servicePopup = new PopupWindow(mContext);
			servicePopup.setBackgroundDrawable(new BitmapDrawable());
			servicePopup.setFocusable(true);
			servicePopup.setTouchable(true);
			servicePopup.setOutsideTouchable(true);

			servicePopup.setContentView(aboutLayout);
			servicePopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			servicePopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			servicePopup.setAnimationStyle(R.style.popuStyle);

			Button cancelButton = (Button) aboutLayout.findViewById(R.id.service_read_cancel_btn);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (servicePopup != null)
						servicePopup.dismiss();
				}
			});
		}

		servicePopup.showAtLocation((View) findViewById(R.id.publish_task_button), Gravity.CENTER, 0, 0);

		servicePopup.update();
	}

	/**
	 * Saves first so the checks see the current screen. The first failing check shows its message
	 * and stops. Order: title, description, mode, city, count, price, agreement. A price of "0"
	 * and an unchecked agreement both show message 5. Creative tasks also need a day count and a
	 * cover photo.
	 */
	private void validateAndPublish() {
		// 验证
		saveTaskInfo();
		if (taskInfo.getTitle().equals("必填"))
			showMessage(4);
		else if (StringUtils.isEmpty(taskInfo.getDes()) || taskInfo.getDes().equals("必填"))
			showMessage(8);
		else if (taskInfo.getMode() <= 0)
			showMessage(9);
		else if (taskInfo.getCity().equals("必填"))
			showMessage(10);
		else if (taskInfo.getPhotocount() == 0)
			showMessage(6);
		else if (taskInfo.getPricestr().equals("0"))
			showMessage(5);
		else if (!agreeChecked)
			showMessage(5);
		else {
			if (taskType == 1) {
				if (taskInfo.getContract().equals("必填")) {
					showMessage(15);
				} else if (simagePath.equals("")) {
					showMessage(16);
				} else {
					publish();
				}
			} else {
				publish();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any open terms popup is dropped on resume, forcing a fresh one next time.
		if (servicePopup != null) {
			servicePopup.dismiss();
			servicePopup = null;
		}
	}

	@Override
	public void finish() {
		FileUtils.deleteFile(simagePath);
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}

	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Saves again before sending. Creative tasks go straight out, while other types first show the
	 * confirmation popup.
	 */
	public void publish() {
		saveTaskInfo();
		if (taskType == 1) {
			publishCreative();
		} else {
			confirm();
		}
	}

	/**
	 * Builds the creative-task URL by replacing placeholder tokens. replaceAll treats "$" and "\"
	 * in a replacement specially; URLEncoder output contains neither, because it encodes both. The
	 * one-argument encode uses the platform default charset.
	 */
	public void publishCreative() {
		// 转码
		requestUrl = "https://www.photo-bounty.example/api30/ntnn.php"
				+ "?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL"
				+ "&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT" + "&thank=THANK_WORD"
				+ "&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE"
				+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT" + "&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// TOPICS is replaced literally with the ";"-joined ids, without encoding.
		requestUrl = requestUrl.replaceAll("TASK_SUBJECT", URLEncoder.encode(taskInfo.getTitle())).replace(
				"TOPICS", taskInfo.getTopics());

		if (taskInfo.getMode() != 0)
			requestUrl = requestUrl.replaceAll("TASKGOAL", taskInfo.getMode() + "");
		else
			requestUrl = requestUrl.replaceAll("TASKGOAL", 0 + "");
		// 分类
		requestUrl = requestUrl.replaceAll("CATEGORY_ID", URLEncoder.encode((taskInfo.getCategoryid() + 10000000)
				+ ""));

		// The address is sent only when the place switch is on and the site holds a real address.
		// Otherwise both location tokens get "不限制拍摄地点".
		if (placeEnabled && !taskInfo.getAddr().equals("必填")
				&& !taskInfo.getAddr().equals("不限制拍摄地点") && !taskInfo.getAddr().equals("选填")) {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", URLEncoder.encode(taskInfo.getAddr()));
			requestUrl = requestUrl.replaceAll("STREET", URLEncoder.encode(taskInfo.getAddr()));
		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", "不限制拍摄地点");
			requestUrl = requestUrl.replaceAll("STREET", "不限制拍摄地点");
		}

		if (taskInfo.getContract().equals("上海地区必填"))
			requestUrl = requestUrl.replaceAll("CONTRACT", "");
		else
			requestUrl = requestUrl.replaceAll("CONTRACT", URLEncoder.encode(taskInfo.getContract()));

		// 期限时限

		String duration = taskInfo.getContract();
		if (taskInfo.getContract().equals("必填")) {
			duration = "30";
		}

		requestUrl = requestUrl.replaceAll("THANK_WORD", URLEncoder.encode(taskInfo.getDetail()));
		requestUrl = requestUrl.replaceAll("DURATION", duration);

		// 经度，维度
		if (selectedLatLng != null) {
			try {
				requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE",
						URLEncoder.encode("" + (int) (selectedLatLng.longitude * 1E6), "UTF-8"));
				requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE",
						URLEncoder.encode("" + (int) (selectedLatLng.latitude * 1E6), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", "");
			requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", "");
		}

		if (!placeEnabled) {
			requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));

		} else {
			requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));
		}
		// RANGE is sent as "全国" whatever the range row holds.
		if (placeEnabled && !taskInfo.getRange().equals("必填") && !taskInfo.getRange().equals("选填")) {
			requestUrl = requestUrl.replaceAll("RANGE", "全国");
		} else {
			requestUrl = requestUrl.replaceAll("RANGE", "全国");
		}

		requestUrl = requestUrl.replaceAll("PRICE", URLEncoder.encode(taskInfo.getPricestr()));
		requestUrl = requestUrl.replaceAll("PHOTO_AMOUNT", URLEncoder.encode(taskInfo.getPhotocount() + ""));
		requestUrl = requestUrl.replaceAll("BEGIN_TIME", URLEncoder.encode(taskInfo.getStartdate()));
		requestUrl = requestUrl.replaceAll("DESCRIPTION", URLEncoder.encode(taskInfo.getDes()));
		Log.v("dingwei", requestUrl);

		// waitDialog is assigned after execute. onPostExecute runs on this same main thread, so it
		// cannot run before this method returns.
		new SubmitTask().execute(requestUrl);

		waitDialog = DialogUtils.showUploadDialog(mContext, "正在发布悬赏...");
	}

	/**
	 * Shows the confirmation popup, which warns that the reserve (unit price × count) is deducted
	 * once the task is approved. Both buttons carry "1", and submitHandler maps message 1 with "1"
	 * to publishNormal.
	 */
	public void confirm() {
		PopupContent popupContent = new PopupContent();

		popupContent.setWelcome("悬赏发布后，将等待审核。悬赏一旦审核通过后，将自动扣除准备金(悬赏单价x悬赏张数)，"
				+ "悬赏结算后，将退回多余部分。你确定要发布吗？");
		popupContent.setButton1Text("发布");
		popupContent.setButton1Uri("1");
		popupContent.setButton2Text("不发布");
		popupContent.setButton2Uri("1");
		loadingDialog = DialogUtils.showShareOkPopup(this, popupContent, submitHandler);
	}

	/**
	 * Builds the URL for the confirmed path. The endpoint is chosen by taskType, and the tokens
	 * are filled much as in publishCreative. Unlike there, RANGE carries the real range when the
	 * place switch is on, and DURATION comes from the dates.
	 */
	private void publishNormal() {
		// 转码

		if (taskType == 1) {
			requestUrl = "https://www.photo-bounty.example/api30/ntnn.php"
					+ "?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL"
					+ "&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT" + "&thank=THANK_WORD"
					+ "&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE"
					+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT"
					+ "&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			requestUrl = requestUrl.replaceAll("TASK_SUBJECT", URLEncoder.encode(taskInfo.getTitle())).replace(
					"TOPICS", taskInfo.getTopics());

		} else {
			requestUrl = "https://www.photo-bounty.example/api/tn.php"
					+ "?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL"
					+ "&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT"
					+ "&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE"
					+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT"
					+ "&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			requestUrl = requestUrl.replaceAll("TASK_SUBJECT", URLEncoder.encode(taskInfo.getTitle())).replace(
					"TOPICS", taskInfo.getTopics());
		}

		if (taskInfo.getMode() != 0)
			requestUrl = requestUrl.replaceAll("TASKGOAL", taskInfo.getMode() + "");
		else
			requestUrl = requestUrl.replaceAll("TASKGOAL", 0 + "");
		// 分类
		requestUrl = requestUrl.replaceAll("CATEGORY_ID", URLEncoder.encode((taskInfo.getCategoryid() + 10000000)
				+ ""));
		if (placeEnabled && !taskInfo.getAddr().equals("必填")
				&& !taskInfo.getAddr().equals("不限制拍摄地点") && !taskInfo.getAddr().equals("选填")) {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", URLEncoder.encode(taskInfo.getAddr()));
			requestUrl = requestUrl.replaceAll("STREET", URLEncoder.encode(taskInfo.getAddr()));
		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", "不限制拍摄地点");
			requestUrl = requestUrl.replaceAll("STREET", "不限制拍摄地点");
		}
		if (taskInfo.getContract().equals("上海地区必填"))
			requestUrl = requestUrl.replaceAll("CONTRACT", "");
		else
			requestUrl = requestUrl.replaceAll("CONTRACT", URLEncoder.encode(taskInfo.getContract()));

		// 期限时限
		if (taskType == 1) {
			String duration = taskInfo.getContract();
			if (taskInfo.getContract().equals("必填")) {
				duration = "30";
			}

			requestUrl = requestUrl.replaceAll("THANK_WORD", URLEncoder.encode(taskInfo.getDetail()));
			requestUrl = requestUrl.replaceAll("DURATION", duration);
		}
		// 经度，维度

		if (selectedLatLng != null) {
			try {
				requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE",
						URLEncoder.encode("" + (int) (selectedLatLng.longitude * 1E6), "UTF-8"));
				requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE",
						URLEncoder.encode("" + (int) (selectedLatLng.latitude * 1E6), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", "");
			requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", "");
		}

		if (!placeEnabled) {
			requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));

		} else {
			requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));
		}
		// With the place switch on and a real range chosen, the encoded range is sent; otherwise
		// it is "全国".
		if (placeEnabled && !taskInfo.getRange().equals("必填") && !taskInfo.getRange().equals("选填")) {
			requestUrl = requestUrl.replaceAll("RANGE", URLEncoder.encode(taskInfo.getRange()));
		} else {
			requestUrl = requestUrl.replaceAll("RANGE", "全国");
		}

		requestUrl = requestUrl.replaceAll("PRICE", URLEncoder.encode(taskInfo.getPricestr()));
		if (taskType != 1) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date1 = myFmt.parse(taskInfo.getStartdate());
				Date date2 = myFmt.parse(taskInfo.getEnddate());
				// The subtraction and division are long arithmetic, so the 0.5 is added after
				// truncation and the cast drops it again. Dates 60 days apart give 5,184,000,000 /
				// 86,400,000 = 60, then 60.5, then 60.
				double durationD = (date2.getTime() - date1.getTime()) / (24 * 3600 * 1000) + 0.5;
				duration = (long) durationD;
			} catch (ParseException e) {
			}
			requestUrl = requestUrl.replaceAll("DURATION", URLEncoder.encode(duration + ""));
		}
		requestUrl = requestUrl.replaceAll("PHOTO_AMOUNT", URLEncoder.encode(taskInfo.getPhotocount() + ""));
		requestUrl = requestUrl.replaceAll("BEGIN_TIME", URLEncoder.encode(taskInfo.getStartdate()));
		requestUrl = requestUrl.replaceAll("DESCRIPTION", URLEncoder.encode(taskInfo.getDes()));

		// Closes the confirmation popup that confirm opened.
		loadingDialog.dismiss();
		Log.v("pubtask", requestUrl);
		new SubmitTask().execute(requestUrl);
		waitDialog = DialogUtils.showUploadDialog(mContext, "正在发布悬赏...");
	}

	/**
	 * Sends the file as the "file" part of a multipart POST, with the app's cookie header, and
	 * returns the body decoded as UTF-8. A missing file returns "20" before any request, and
	 * onPostExecute shows message 20 for it.
	 */
	public String post(String filename, String url) throws ClientProtocolException, IOException {

		HttpClient httpclient = HttpUtils.getCustomClient(this);
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("Cookie", photoApp.getCookieJson());
		File file = new File(filename);

		if (!file.exists()) // 如果图片不存在， 返回Code == “20”
			return "20";

		FileBody bin = new FileBody(file);
		MultipartEntity reqEntity = new MultipartEntity();

		reqEntity.addPart("file", bin);
		httppost.setEntity(reqEntity);
		System.out.println("executing request " + httppost.getRequestLine());
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity resEntity = response.getEntity();
		System.out.println(response.getStatusLine());
		String responseString = "";
		if (resEntity != null) {
			responseString = EntityUtils.toString(resEntity, "utf-8");

		}
		if (resEntity != null) {
			// The body is consumed and the client shut down before returning, releasing the
			// connection.
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();

		return responseString;

	}

	/**
	 * "[0-9]*" also matches the empty string. So "12" and "" both count as numeric, while a reply
	 * starting with "{" does not.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Deletes every PubTaskInfor row, not only the stat=0 draft.
	 */
	public void deleteDraft() {
		FinalDb db = FinalDb.create(mContext);
		db.deleteAll(PubTaskInfor.class);
	}

	/**
	 * Returns the first stat=0 row, or null when there is none; initData reads null as a new task.
	 */
	public PubTaskInfor loadDraft() {
		FinalDb db = FinalDb.create(mContext);
		List<PubTaskInfor> taskList = db.findAllByWhere(PubTaskInfor.class, "stat=0");
		PubTaskInfor task = null;
		if (taskList.size() == 0)
			task = null;
		else
			task = taskList.get(0);
		return task;
	}

	/**
	 * The message depends on the task type. Button "1" starts another form and "2" returns, both
	 * through resultHandler.
	 */
	public void showPublishSuccess() {
		PopupContent popupContent = new PopupContent();

		if (taskType == 1) {
			popupContent.setWelcome("创意悬赏发布成功。审核通过后将在“创意悬赏”中呈现，被人赞助后将被激活。");
		} else {
			popupContent.setWelcome("悬赏发布成功。正在审核中。审核状态将发送到“我的消息”中。");
		}

		popupContent.setButton1Text("继续发布悬赏");
		popupContent.setButton1Uri("1");
		popupContent.setButton2Text("返回");
		popupContent.setButton2Uri("2");
		loadingDialog = DialogUtils.showMomentsPopup(this, popupContent, resultHandler);
	}

	/**
	 * Sends the publish request off the main thread and turns the reply into a message or the
	 * success popup.
	 */
	private class SubmitTask extends AsyncTask<String, Void, String> {

		public SubmitTask() {
		}

		@Override
		protected String doInBackground(String... url) {
			String result = "";
			String sourceUrl = url[0];
			Log.v("typelist", sourceUrl);
			// Creative tasks always upload simagePath as a multipart POST. Any exception leaves
			// the result empty.
			if (taskType == 1) {
				try {
					result = post(simagePath, photoApp.buildSignedUrl(sourceUrl));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// With no photo, a signed GET is sent. A non-200 status or any exception leaves
				// the result as "".
				if (simagePath.equals("")) {
					HttpClient client = HttpUtils.getCustomClient(mContext);
					try {
						HttpGet request = new HttpGet(photoApp.buildSignedUrl(sourceUrl));
						request.addHeader("Cookie", photoApp.getCookieJson());

						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

							result = EntityUtils.toString(response.getEntity());

							// EntityUtils.toString falls back to ISO-8859-1 when the response
							// declares no charset. Re-encoding those bytes and decoding them as
							// UTF-8 recovers the server's UTF-8 text.
							result = new String(result.getBytes("iso-8859-1"), "UTF-8");
						}
					} catch (Exception ex) {
						result = "";
					} finally {
						client.getConnectionManager().shutdown();
					}
				} else {
					// With a photo, the tn.php endpoint becomes tnn.php and the file is POSTed
					// there.
					String urlA = sourceUrl.replaceAll("tn.php", "tnn.php");
					try {
						result = post(simagePath, photoApp.buildSignedUrl(urlA));
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("typelist", result);
			if (waitDialog != null)
				waitDialog.dismiss();
			// Success means a non-numeric reply that begins with {"TaskID". Anything else,
			// including "", is a failure: "12" shows message 12, "20" shows 20, "9" shows 13, and
			// the rest show 3.
			if (PublishTaskActivity3.isNumeric(result) || !result.startsWith("{\"TaskID\"")) {
				if (result.equals("12")) {
					// 余额不足
					showMessage(12);
				} else if (result.equals("20")) {
					// 照片不存在，请重新上传照片。
					showMessage(20);
				} else if (result.equals("9")) {
					// 发布悬赏失败，请确认你的认证号。
					showMessage(13);
				} else {
					// 发布悬赏失败
					showMessage(3);
				}

			} else {
				// 发布悬赏成功。
				deleteDraft();
				// The draft is removed only after a successful publish, so a failed attempt keeps
				// it for next time.
				showPublishSuccess();
			}

		}
	}

	/**
	 * Maps a code to its message and shows it in a dialog; codes without a message show an empty
	 * text.
	 */
	public void showMessage(final int type) {
		String info = "";

		if (type == 1) {
			info = "悬赏发布成功。正在审核中。审核状态将发送到“我的消息”中。";

		}

		if (type == 2) {
			info = "网络环境不理想，系统已保存了这次设置，下次可以直接发布悬赏。";
		}

		if (type == 3) {
			info = "发布悬赏失败，系统已保存了这次设置，下次可以直接发布悬赏。";
		}
		if (type == 4) {
			info = "请完善悬赏内容，悬赏标题不能为空。";
		}
		if (type == 5) {
			info = "您未同意服务条款";
		}
		if (type == 6) {
			info = "请完善悬赏内容，悬赏张数不能为0。";
		}
		if (type == 7) {
			info = "请完善悬赏内容，悬赏张数不能低于0.1。";
		}
		if (type == 8) {
			info = "请完善悬赏内容，悬赏描述不能为空。";
		}
		if (type == 9) {
			info = "悬赏类型不能为空。";
		}
		if (type == 10) {
			info = "悬赏城市不能为空。";
		}
		if (type == 11) {
			info = "上海地区，必须填写认证码。";
		}
		if (type == 12) {
			info = "你账户中余额不足，请在“我的收支”中进行充值。系统已保存了这次悬赏设置，下次可以直接发布悬赏。";
		}
		if (type == 13) {
			info = "发布悬赏失败，请确认你的认证号。系统已保存了这次悬赏设置，下次可以直接发布悬赏。";
		}
		if (type == 14) {
			info = "请同意服务条款";
		}
		if (type == 15) {
			info = "请填写悬赏天数";
		}
		if (type == 16) {
			info = "请完善悬赏内容，设置悬赏封面照片";
		}
		// Code 20 forgets the cover photo, saves the draft without it, and resets the logo image,
		// so the user must pick a photo again.
		if (type == 20) {
			simagePath = "";
			taskInfo.setSimagePath("");
			FinalDb db = FinalDb.create(mContext);
			List<PubTaskInfor> taskList = db.findAllByWhere(PubTaskInfor.class, "stat=0");
			if (taskList.size() == 0) {
				db.save(taskInfo);
			} else {
				db.update(taskInfo, "stat=0");
			}
			ImageView tailImage = (ImageView) findViewById(R.id.publish_task_logo);
			tailImage.setImageResource(R.drawable.v2publogo);
			info = "您的照片不存在，请重新上传照片";
		}
		DialogUtils.showFinishDialog(this, info, new DialogUtils.DialogActions() {

			@Override
			public void finish() {
				// Closing the dialog leaves the page for codes 3 and below, and for 12 after
				// setting photoApp.flagA to 1. Every other code keeps the form open for
				// correction.
				if (type <= 3)
					finishWithResult();
				if (type == 12) {
					photoApp.flagA = 1;
					finishWithResult();
				}
			}

			@Override
			public void share() {
			}
		});
	}

	/**
	 * Inverse of the category mapping in saveTaskInfo; ids outside 0–6 give the "必填" placeholder.
	 */
	public String getType(int id) {
		if (id == 0)
			return "自定义";
		if (id == 1)
			return "拍网页";
		if (id == 2)
			return "拍手写标语";
		if (id == 3)
			return "拍商品";
		if (id == 4)
			return "到店拍";
		if (id == 5)
			return "加关注截屏";
		if (id == 6)
			return "转朋友圈截屏";
		return "必填";
	}

	/**
	 * A mode with no goal in goalDb shows "必填", and saveTaskInfo maps that label back to a mode
	 * through getGidByTitle.
	 */
	public String getGoalTitle(int id) {
		String goalTitle = goalDb.getGoalByGid(id);
		if (goalTitle == null)
			return "必填";
		return goalTitle;
	}
}
