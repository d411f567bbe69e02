/*
 * Drives the form for composing and publishing a bounty task. The form starts from the single
 * saved draft or from defaults, and each row opens a picker activity whose result is written back
 * into text views and fields. saveTaskInfo copies the whole form into taskInfo and upserts it as
 * the one PubTaskInfor row with stat=0, so a closed form reopens with its values. Publishing first
 * saves the draft and validates it. Creative tasks (taskFlag 1) build the request at once; other
 * tasks wait for the confirm popup's handler to call publishTaskRequest. PublishRequestTask then
 * sends the request off the UI thread, and onPostExecute maps the reply to a success popup or an
 * error message.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.model.PubTaskInfor;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.picker.DatePickerDialog;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

public class PublishTaskActivity2 extends BaseActivity implements OnClickListener {

	// 界面控件
	private TextView subjectText;
	private TextView goalText;
	/**
	 * Built lazily by showServicePopup and thrown away in onResume, so it is rebuilt on the next
	 * tap.
	 */
	private PopupWindow servicePopup;
	private LinearLayout placeLayout;
	private TextView cityText;
	private TextView siteText;
	private TextView rangeText;
	private TextView startDateText;
	private TextView endDateText;
	private TextView dayText;
	private TextView thankText;
	/**
	 * Created on the first date tap and reused; only its pick listener changes between the start
	 * and end rows.
	 */
	private DatePickerDialog datePicker;
	/**
	 * Holds whichever popup is showing, either the publish confirmation or the success popup; both
	 * handlers dismiss it before acting.
	 */
	private AlertDialog confirmDialog;
	private AlertDialog progressDialog = null;

	// 业务逻辑控制变量
	private boolean placeSwitchOn;
	/**
	 * Starts checked; validateAndPublish refuses to publish while this is false.
	 */
	private boolean agreeChecked = true;
	private PhotoApplication app;
	private Context mContext;
	/**
	 * Replaced by the list the content screen returns; saveTaskInfo joins the ids of its items
	 * into the draft's topics string.
	 */
	private List<Topic> topicTypes;

	/**
	 * description and categoryName hold the placeholder "必填" until set.
	 */
	private String description;
	private String categoryName;
	/**
	 * priceText and photoCountText carry their unit suffixes ("元", "张"), which saveTaskInfo strips
	 * before storing.
	 */
	private String priceText;
	private String photoCountText;
	/**
	 * Path of the cover image file. An empty string means no cover and selects the plain GET path
	 * in PublishRequestTask; finish deletes this file.
	 */
	private String simagePath = "";

	/**
	 * Set by the site picker or restored from the draft; it is stored and sent as integer
	 * micro-degrees (value × 1e6).
	 */
	private LatLng latLng;

	private String requestUrl = "";
	
	/**
	 * 草稿数据
	 */
	private GoalDb goalDb = null;// 使用数据库查询goal对应的mode值
	/**
	 * Overwritten in initState by loadDraft, which can return null; initData then replaces null
	 * with a fresh object.
	 */
	private PubTaskInfor taskInfo =new PubTaskInfor();
	/**
	 * Written to the draft in saveTaskInfo, but the same method overwrites it shortly after with
	 * an id derived from categoryName.
	 */
	private int categoryid=-1;

	/**
	 * Receives the confirm popup's choice: what 1 with obj "1" sends the request, what 1 with obj
	 * "2" restarts the form, and what 2 closes the popup (and the screen when obj is "2"). A
	 * userIndex of 0 sends the user to login instead of publishing.
	 */
	private Handler publishResultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (confirmDialog != null)
					confirmDialog.dismiss();

				// 检查用户是否已经注册
				if (app.getUserIndex() == 0) {
					/**
					 * 如果没有注册或注册失败，就需要登陆，非游客
					 */
					Intent it = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, it);
				} else {
					String action = (String) msg.obj;
					if (action.equals("1")) {
						publishTaskRequest();
					} else if (action.equals("2")) { // 继续发布
						// Opens a fresh form with the same task kind, then closes this one with
						// RESULT_OK.
						Intent intent = new Intent();
						intent.setClass(mContext,
								PublishTaskActivity2.class);
						intent.putExtra("taskflag", taskFlag);
						startActivity(intent);
						finishWithResult();
					}
				}
				break;
			case 2:
				if (confirmDialog != null)
					confirmDialog.dismiss();
				if (((String) msg.obj).equals("2"))
					finishWithResult();

				break;
			default:
				break;
			}

			return false;
		}
	});

	/**
	 * Handles the success popup: "1" opens a new form of the same kind and "2" returns; both end
	 * this screen with RESULT_OK, and a userIndex of 0 goes to login instead.
	 */
	private Handler successHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (confirmDialog != null)
					confirmDialog.dismiss();

				// 检查用户是否已经注册
				if (app.getUserIndex() == 0) {
					/**
					 * 如果没有注册或注册失败，就需要登陆，非游客
					 */
					Intent it = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, it);
				} else {
					String action = (String) msg.obj;
					if (action.equals("1")) { // 继续发布
						Intent intent = new Intent();
						intent.setClass(mContext,
								PublishTaskActivity2.class);
						intent.putExtra("taskflag", taskFlag);
						startActivity(intent);
						finishWithResult();
					} else if (action.equals("2")) { // 返回
						finishWithResult();
					}
				}
				break;
			default:
				break;
			}

			return false;
		}

	});

	/**
	 * Length in days sent as DURATION for non-creative tasks. It is set to 60 for a new draft and
	 * recomputed from the start and end dates in publishTaskRequest.
	 */
	private long duration = 0;
	private int taskFlag; // 0 悬赏-普通 1 创意-普通 2 悬赏-视频 3 悬赏- 音频 4悬赏- 短视频

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_task2);
		initState();
		initView();
	}

	private void initState() {
		app = PhotoApplication.getInstance();
		// mContext is assigned before loadDraft, which opens the database with it.
		mContext = PublishTaskActivity2.this;
		goalDb = new GoalDb(this);
		taskInfo=loadDraft();
		// 拿到intent传递过来的值，决定发布哪个类型的悬赏
		taskFlag = getIntent().getIntExtra("taskflag", 0);

		// Starts empty so that the loop in saveTaskInfo works before the content screen has
		// returned any topics.
		topicTypes = new ArrayList<Topic>();
	}

	private void initView() {
		// 返回键
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.publish_task_return_btn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, which also deletes the cover image file.
				finish();
			}
		});

		TextView titleText = (TextView) findViewById(R.id.publish_task_thetitle);

		// 目标
		RelativeLayout goalLayout = (RelativeLayout) findViewById(R.id.publish_task_goal);
		goalLayout.setOnClickListener(this);

		goalText = (TextView) findViewById(R.id.publish_task_goal_text);
		// 标题
		RelativeLayout subjectLayout = (RelativeLayout) findViewById(R.id.publish_task_subject);
		subjectLayout.setOnClickListener(this);
		subjectText = (TextView) findViewById(R.id.publish_task_subject_text);
		// 拍摄地点开关
		RelativeLayout placeSwitchLayout = (RelativeLayout) findViewById(R.id.publish_task_place_switch_layout);
		ImageView placeSwitch = (ImageView) findViewById(R.id.publish_task_place_switch);
		placeSwitch.setOnClickListener(this);
		placeLayout = (LinearLayout) findViewById(R.id.publish_task_place_layout);
		// 城市
		RelativeLayout cityLayout = (RelativeLayout) findViewById(R.id.publish_task_city);
		cityLayout.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.publish_task_city_text);
		// 拍摄地点
		RelativeLayout siteLayout = (RelativeLayout) findViewById(R.id.publish_task_site);
		siteLayout.setOnClickListener(this);
		siteText = (TextView) findViewById(R.id.publish_task_site_text);
		// 范围
		RelativeLayout rangeLayout = (RelativeLayout) findViewById(R.id.publish_task_range);
		rangeLayout.setOnClickListener(this);
		rangeText = (TextView) findViewById(R.id.publish_task_range_text);
		// 开始时间
		RelativeLayout startdateLayout = (RelativeLayout) findViewById(R.id.publish_task_startdate);
		startdateLayout.setOnClickListener(this);
		startDateText = (TextView) findViewById(R.id.publish_task_startdate_text);
		// 结束时间
		RelativeLayout enddateLayout = (RelativeLayout) findViewById(R.id.publish_task_enddate);
		enddateLayout.setOnClickListener(this);
		endDateText = (TextView) findViewById(R.id.publish_task_enddate_text);
		// 时长
		RelativeLayout dayLayout = (RelativeLayout) findViewById(R.id.publish_task_day);
		dayLayout.setOnClickListener(this);
		dayText = (TextView) findViewById(R.id.publish_task_day_text);
		// 感恩长语
		RelativeLayout thankLayout = (RelativeLayout) findViewById(R.id.publish_task_thanks);
		thankLayout.setOnClickListener(this);
		thankText = (TextView) findViewById(R.id.publish_task_thanks_text);
		// 同意服务协议
		ImageView agreeCheck = (ImageView) findViewById(R.id.publish_task_agree_check_orange);
		agreeCheck.setOnClickListener(this);
		// 服务协议
		TextView serviceRead = (TextView) findViewById(R.id.publish_task_service_read);
		serviceRead.setOnClickListener(this);
		// 发布悬赏按钮
		Button subButton = (Button) findViewById(R.id.publish_task_button);
		subButton.setOnClickListener(this);

		// 当发布创意悬赏时，不显示开始时间和结束时间
		if (taskFlag == 1) {
			// Creative tasks drop the start and end date rows and use a contract-days row and a
			// thank-you note row instead.
			titleText.setText("发布创意悬赏");
			startdateLayout.setVisibility(View.GONE);
			enddateLayout.setVisibility(View.GONE);
			dayLayout.setVisibility(View.VISIBLE);
			thankLayout.setVisibility(View.VISIBLE);
		} else {
			titleText.setText("发布悬赏");
			startdateLayout.setVisibility(View.VISIBLE);
			enddateLayout.setVisibility(View.VISIBLE);
			dayLayout.setVisibility(View.GONE);
			thankLayout.setVisibility(View.GONE);
		}

		// 视频悬赏
		if (taskFlag == 2) {
			titleText.setText("发布视频悬赏");
			goalLayout.setVisibility(View.GONE);
			placeSwitchLayout.setVisibility(View.GONE);
			View view_t = findViewById(R.id.publish_task_place_switch_layout_top);
			View view_b = findViewById(R.id.publish_task_place_switch_layout_bottom);
			view_t.setVisibility(View.GONE);
			view_b.setVisibility(View.GONE);
		}
		// 音频悬赏
		if (taskFlag == 3) {
			titleText.setText("发布音频悬赏");
			goalLayout.setVisibility(View.GONE);
			placeSwitchLayout.setVisibility(View.GONE);
			View view_t = findViewById(R.id.publish_task_place_switch_layout_top);
			View view_b = findViewById(R.id.publish_task_place_switch_layout_bottom);
			view_t.setVisibility(View.GONE);
			view_b.setVisibility(View.GONE);
		}

		// 短视频悬赏
		if (taskFlag == 4) {
			titleText.setText("发布短视频悬赏");
			goalLayout.setVisibility(View.GONE);
			placeSwitchLayout.setVisibility(View.GONE);
			View view_t = findViewById(R.id.publish_task_place_switch_layout_top);
			View view_b = findViewById(R.id.publish_task_place_switch_layout_bottom);
			view_t.setVisibility(View.GONE);
			view_b.setVisibility(View.GONE);
		}

		// Runs last, because it writes into the text views bound above.
		initData();
	}

	/**
	 * With no draft, fills placeholders and defaults. Otherwise it restores each field from
	 * taskInfo, turning stored ids and numbers back into display text.
	 */
	private void initData() {
		if (taskInfo==null) {
			taskInfo=new PubTaskInfor();
			subjectText.setText("必填");
			goalText.setText("必填");
			description="必填";
			categoryName="必填";
			
			cityText.setText(app.getCityForQuery());
			siteText.setText("不限制拍摄地点");
			rangeText.setText("全国");
			
			// 开始时间和结束时间
			Time now = new Time("GMT+8");
			now.setToNow();
			// Time.month is 0-based, hence the +1; %02d pads to two digits, so month 3 becomes
			// "03".
			String startStr = String.format("%d-%02d-%02d", now.year,
					now.month + 1, now.monthDay);
			Time after60 = new Time("GMT+8");
			// The 60-day offset is 60*24*3600*1000 = 5,184,000,000 ms. That exceeds the int
			// maximum of 2,147,483,647, so the first factor is cast to long before multiplying.
			after60.set((long) 60 * 24 * 3600 * 1000 + now.toMillis(true));
			String endStr = String.format("%d-%02d-%02d", after60.year,
					after60.month + 1, after60.monthDay);
			duration = 60;
			startDateText.setText(startStr);
			endDateText.setText(endStr);

			photoCountText = "200";
			priceText = "0.5元";
			dayText.setText("31天");

			if (taskFlag == 1) {
				siteText.setText("不限制拍摄地点");
				rangeText.setText("全国");
			}
		} else {
			subjectText.setText(taskInfo.getTitle());
			description=taskInfo.getDes();
			// getType maps the stored category id back to its name; an id outside 0 to 6 yields
			// "必填".
			categoryName = getType(taskInfo.getCategoryid());
			goalText.setText(getGoalName(taskInfo.getMode()));
			dayText.setText(taskInfo.getContract());
			thankText.setText(taskInfo.getDetail());

			cityText.setText(taskInfo.getCity());
			// Coordinates are stored as micro-degrees, so 31230000 becomes 31.23. Both values
			// above zero mean a point was picked.
			if(taskInfo.getCpoint1()>0&&taskInfo.getCpoint2()>0){
				siteText.setText(taskInfo.getAddr());
				latLng = new LatLng(taskInfo.getCpoint1() / 1e6, taskInfo.getCpoint2() / 1e6);
			}else if (!taskInfo.getAddr().equals("不限制拍摄地点")) {
				siteText.setText("必填");
			}else{
				siteText.setText("不限制拍摄地点");
			}
			rangeText.setText(taskInfo.getRange());
			startDateText.setText(taskInfo.getStartdate());
			endDateText.setText(taskInfo.getEnddate());
			// 价格和数量
			if(taskInfo.getPhotocount()==0){
				photoCountText="必填";
			}else{
				photoCountText=taskInfo.getPhotocount()+"张";
			}
			if(taskInfo.getPricestr().equals("0")){
				priceText="必填";
			}else{
				priceText=taskInfo.getPricestr()+"元";
				
			}
			simagePath=taskInfo.getSimagePath();
			
		}

	}

	@Override
	public void onClick(View v) {
		// Each picker row uses its own request code (1 to 7), which onActivityResult uses to route
		// the result to the matching field.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.publish_task_goal:
			intent.setClass(mContext, PublishTaskGoalActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.publish_task_subject:
			// 返回到标题填写页面
			intent.setClass(mContext, PublishTaskContentActivity2.class);
			// Only values that are present are passed, so the content screen can prefill what is
			// already known; the placeholder description is left out.
			String subject = subjectText.getText().toString();
			if(!StringUtils.isEmpty(subject))
			intent.putExtra("subject", subject);
			if(!StringUtils.isEmpty(description)&&!description.equals("必填"))
				intent.putExtra("des", description);
			if(!StringUtils.isEmpty(categoryName))
				intent.putExtra("type", categoryName);
			
			if(!StringUtils.isEmpty(priceText))
				intent.putExtra("price", priceText);
			if(!StringUtils.isEmpty(photoCountText))
				intent.putExtra("count", photoCountText);
			if(!StringUtils.isEmpty(simagePath))
				intent.putExtra("imagepath", simagePath);
			intent.putExtra("taskflag", taskFlag);
			intent.putParcelableArrayListExtra("types",
					(ArrayList<Topic>) topicTypes);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			break;
		// 拍摄地点开关
		case R.id.publish_task_place_switch:
			// Toggles the place section. The flag is read later when the URL is built, to decide
			// whether the address and range are sent.
			if (placeSwitchOn) {
				placeSwitchOn = false;
				placeLayout.setVisibility(View.GONE);
				if (v instanceof ImageView) {
					((ImageView) v).setImageResource(R.drawable.switch_off);
				}
			} else {
				placeSwitchOn = true;
				placeLayout.setVisibility(View.VISIBLE);
				if (v instanceof ImageView) {
					((ImageView) v).setImageResource(R.drawable.switch_on);
				}
			}
			break;
		// 发布城市
		case R.id.publish_task_city:
			intent.setClass(mContext, PublishTaskCityActivity.class);
			String city = cityText.getText().toString();
			// The placeholder is not passed, so the city picker opens without a preset city.
			if (!city.equals("必填")) {
				intent.putExtra("city", city);
			}
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 发布拍摄地点
		case R.id.publish_task_site:
			intent.setClass(mContext, PublishTaskSiteActivity.class);
			String address = siteText.getText().toString();
			intent.putExtra("addr", address);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 发布范围
		case R.id.publish_task_range:
			intent.setClass(mContext, PublishTaskRangeActivity.class);
			String range = rangeText.getText().toString();
			if (!range.equals("必填")) {
				intent.putExtra("range", range);
			}
			startActivityForResult(intent, 5);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 开始时间和结束时间
		case R.id.publish_task_startdate:
		case R.id.publish_task_enddate:
			dateSelect2(v);
			break;

		// 天数
		case R.id.publish_task_day:
			intent.setClass(mContext, PublishTaskDayActivity.class);
			// Strips the unit before passing the value, so "31天" becomes "31".
			String day = dayText.getText().toString().replaceAll("天", "");
			if (!day.equals("必填")) {
				intent.putExtra("day", day);
			}
			startActivityForResult(intent, 6);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 感恩长语
		case R.id.publish_task_thanks:
			intent.setClass(mContext, PublishTaskThankActivity.class);
			String thank = thankText.getText().toString();
			// "选填" is the placeholder for the optional thank-you note; it is not passed on.
			if (!thank.equals("选填")) {
				intent.putExtra("thank", thank);
			}
			startActivityForResult(intent, 7);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// 是否同意服务条款
		case R.id.publish_task_agree_check_orange:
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
			break;
		case R.id.publish_task_service_read:
			showServicePopup();
			break;
		case R.id.publish_task_button:
			validateAndPublish();
			break;
		default:
			// Any other clicked id starts the bare intent with request code 0, which
			// onActivityResult ignores.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed pickers change nothing.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			// 目标
			case 1:
				String goal_ = bundle.getString("goal");
				// An empty value keeps the current text; the same rule holds for city, address,
				// range, days and thank-you note below.
				if (!goal_.equals("")) {
					goalText.setText(goal_);
				}
				break;
			// 标题
			case 2:
				// 拿到图片信息，文本信息，分类信息，价格信息和数量信息
				topicTypes = data.getParcelableArrayListExtra("types");
				String subject = bundle.getString("subject");
				String des = bundle.getString("des");
				String categoryname = bundle.getString("type");
				String price = bundle.getString("price");
				String photoCount = bundle.getString("count");
				String simagePath = bundle.getString("imagepath");
				// The units are re-added so the values match the format saveTaskInfo strips, e.g.
				// "200" becomes "200张".
				if(!StringUtils.isEmpty(photoCount))
				photoCountText = photoCount + "张";
				if(!StringUtils.isEmpty(price))
				priceText = price + "元";
				if(!StringUtils.isEmpty(subject))
				subjectText.setText(subject);
				if(!StringUtils.isEmpty(des))
				description = des;
				if(!StringUtils.isEmpty(categoryname))
				categoryName = categoryname;
				if(!StringUtils.isEmpty(simagePath))
					this.simagePath=simagePath;
				break;
			/**
			 * 拍摄地点回调
			 */
			// 城市
			case 3:
				String city_ = bundle.getString("city");
				if (!city_.equals("")) {
					cityText.setText(city_);
				}
				break;
			// 地点
			case 4:
				String addr = bundle.getString("addr");
				double lat = bundle.getDouble("lat");
				double lng = bundle.getDouble("lng");
				if (!addr.equals("")) {
					siteText.setText(addr);
					// The point is kept only together with a non-empty address.
					latLng = new LatLng(lat, lng);
				}
				break;
			// 范围
			case 5:
				String range_ = bundle.getString("range");
				if (!range_.equals("")) {
					rangeText.setText(range_);
				}
				break;
			// 天数
			case 6:
				String day_ = bundle.getString("day");
				if (!day_.equals("")) {
					dayText.setText(day_+"天");
				}
				break;
			// 感恩长语
			case 7:
				String thank_ = bundle.getString("thank");
				if (!thank_.equals("")) {
					thankText.setText(thank_);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * ###################################### Date Select
	 */

	public void dateSelect2(View v) {
		// One picker is built and reused, first showing today. Calendar.MONTH is 0-based, hence
		// the +1. Years are limited to 1990 through next year.
		if (datePicker == null) {
			datePicker = new DatePickerDialog(
					PublishTaskActivity2.this, 0);
			datePicker.setRange(1990, Calendar.getInstance().get(Calendar.YEAR) + 1);
			datePicker.setLineColor(getResources()
					.getColor(R.color.qiezi_orange));
			datePicker.setTextColor(getResources().getColor(R.color.qiezi_black));
			datePicker.setTitleTextColor(getResources().getColor(
					R.color.qiezi_black));
			datePicker.setCancelTextColor(getResources().getColor(R.color.qiezi_black));
			datePicker.setSubmitTextColor(getResources().getColor(R.color.qiezi_black));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker.setSelectedItem(year, month, day);
			datePicker.setAnimationStyle(R.style.Animation_CustomPopup);

		}

		// The listener is reset on every tap so the shared picker writes to whichever row was
		// tapped; each pick saves the draft at once.
		if (v.getId() == R.id.publish_task_startdate) {
			datePicker
					.setOnDatePickListener(new DatePickerDialog.OnDatePickListener() {
						@Override
						public void onDatePicked(String year_str, String month_str,
								String day_str) {
							startDateText.setText(year_str + "-" + month_str
									+ "-" + day_str);
							saveTaskInfo();

						}

					});
		} else if (v.getId() == R.id.publish_task_enddate) {
			datePicker
					.setOnDatePickListener(new DatePickerDialog.OnDatePickListener() {
						@Override
						public void onDatePicked(String year_str, String month_str,
								String day_str) {
							endDateText.setText(year_str + "-" + month_str
									+ "-" + day_str);
							saveTaskInfo();
						}
					});
		}
		datePicker.show();
	}
	/**
	 * Copies the whole form into taskInfo and upserts it as the draft row. Placeholders become
	 * stored sentinels: count 0 and price "0".
	 */
	public void saveTaskInfo(){
		if(taskInfo!=null){
			//保存主题
			String str = "";
			// Joins topic ids with ';' and trims the trailing one, e.g. ids 3 and 7 give "3;7;"
			// and then "3;7". A single id 5 gives "5;" and then "5".
			for (Topic category : topicTypes) {
				str += category.getId()+ ";";
			}
			if(str.length()>1)
				str = str.substring(0,str.length()-1);
			Log.v("typeList", "topics:" + str);
			taskInfo.setTopics(str);
			//保存地点信息
			String areaString = siteText.getText().toString();
			// The site text is stored as both the address and the area.
			String addrString=areaString;
			taskInfo.setAddr(addrString);
			taskInfo.setArea(areaString);
			//保存分类信息
			taskInfo.setCategoryid(categoryid);
			//保存城市信息
			taskInfo.setCity(cityText.getText().toString());
			//保存描述信息
			if(!StringUtils.isEmpty(description))
				taskInfo.setDes(description);
			
			taskInfo.setEnddate(endDateText.getText().toString());
			//保存拍摄张数
			if(StringUtils.isEmpty(photoCountText) || photoCountText.equals("必填")){
				taskInfo.setPhotocount(0);
			}else{
				// Removes the unit before parsing, e.g. "200张" becomes 200.
				int counts = Integer.parseInt(photoCountText.replaceAll("张",""));
				taskInfo.setPhotocount(counts);
			}
			//保存价格编号 默认
			taskInfo.setPriceid(0);
			//保存价格信息
			if(StringUtils.isEmpty(priceText) || priceText.equals("必填")){
				taskInfo.setPricestr("0");
			}else{
				// Removes the unit, e.g. "0.5元" becomes "0.5"; the price stays a string.
				String priceStr=priceText.replaceAll("元", "");
				taskInfo.setPricestr(priceStr);
			}

			//保存开始时间
			taskInfo.setStartdate(startDateText.getText().toString());

			//保存状态 0 草稿
			taskInfo.setStat(0);
			//保存标题
			taskInfo.setTitle(subjectText.getText().toString());
			//保存封面
			taskInfo.setSimagePath(simagePath);
			//保存区域
			taskInfo.setRange(rangeText.getText().toString());
			//保存履约天数
			taskInfo.setContract(dayText.getText().toString().replaceAll("天",""));
			//保存感恩长语
			taskInfo.setDetail(thankText.getText().toString());
			taskInfo.setDetailcheck(false);
			//保存是否标记的点
			if(latLng==null){
				taskInfo.setCpoint1(0);
				taskInfo.setCpoint2(0);
			}else{
				// Scales to micro-degrees and truncates, e.g. 31.2304567 becomes 31230456.
				taskInfo.setCpoint1((int)(latLng.latitude*1e6));
				taskInfo.setCpoint2((int)(latLng.longitude*1e6));
				
			}
			
			// Derives the category id from the name by substring match; when a name contains
			// several keys the last match wins, and a name matching none gives 0.
			String categoryName=this.categoryName;
			taskInfo.setCategoryid(0);
			if (categoryName.indexOf("自定义") != -1) {
				taskInfo.setCategoryid(0);
			}

			if (categoryName.indexOf("拍网页") != -1) {
				taskInfo.setCategoryid(1);
			}

			if (categoryName.indexOf("拍手写标语") != -1) {
				taskInfo.setCategoryid(2);
			}

			if (categoryName.indexOf("拍商品") != -1) {
				taskInfo.setCategoryid(3);
			}

			if (categoryName.indexOf("到店拍") != -1) {
				taskInfo.setCategoryid(4);
			}

			if (categoryName.indexOf("加关注截屏") != -1) {
				taskInfo.setCategoryid(5);
			}

			if (categoryName.indexOf("转朋友圈截屏") != -1) {
				taskInfo.setCategoryid(6);
			}
			
			String goalString=goalText.getText().toString();
			// Video, audio and short-video tasks get fixed modes 10, 11 and 6. Other tasks look up
			// the goal title in GoalDb, and validateAndPublish rejects a result of 0 or less.
			if(taskFlag==2){
				//视频悬赏
				taskInfo.setMode(10);
			}
			else if(taskFlag==3){
				//音频悬赏
				taskInfo.setMode(11);
			}
			else if(taskFlag==4){
				//短视频
				taskInfo.setMode(6);
			}else{
				taskInfo.setMode(goalDb.getGidByTitle(goalString));
			}
			
		
			
			String desStr = goalText.getText().toString();

			// Upsert: inserts when no draft exists and otherwise updates every stat=0 row, so at
			// most one draft is kept.
			FinalDb dba=FinalDb.create(mContext);
			List<PubTaskInfor> tasks= dba.findAllByWhere(PubTaskInfor.class, "stat=0");
			if(tasks.size()==0) 
			{
				//插入
				dba.save(taskInfo);
			}
			else {
				//更新
				dba.update(taskInfo, "stat=0");
			}
		}
		
	}
	
	/**
	 * ############### 服务条款 跳出popu弹框
	 */

	private void showServicePopup() {
		if (servicePopup == null) {
			// 用于PopupWindow的View
			LinearLayout sevicelLayout = (LinearLayout) LayoutInflater.from(
					mContext).inflate(R.layout.service_dialog, null);

			servicePopup = new PopupWindow(mContext);
			// PopupWindow needs a background drawable before outside touches can dismiss it.
			servicePopup.setBackgroundDrawable(new BitmapDrawable());

			servicePopup.setFocusable(true);
			servicePopup.setTouchable(true);
			servicePopup.setOutsideTouchable(true);

			servicePopup.setContentView(sevicelLayout);

			servicePopup.setWidth(LayoutParams.MATCH_PARENT);
			servicePopup.setHeight(LayoutParams.MATCH_PARENT);

			servicePopup.setAnimationStyle(R.style.popuStyle);

			Button serviceReadCancleBtn = (Button) sevicelLayout
					.findViewById(R.id.service_read_cancel_btn);
			serviceReadCancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (servicePopup != null) {
						servicePopup.dismiss();
					}
				}
			});
		}

		// The publish button only supplies the window to attach to; the popup fills the screen and
		// is centered.
		servicePopup.showAtLocation((View) findViewById(R.id.publish_task_button),
				Gravity.CENTER, 0, 0);
		servicePopup.update();
	}

	/**
	 * Saves first, so the checks run on the stored draft values. The first failing check shows its
	 * message and stops; creative tasks must also have contract days and a cover image.
	 */
	private void validateAndPublish() {
		// 检查标题
		saveTaskInfo();
		if (taskInfo.getTitle().equals("必填")) {
			showMessage(4);
		}
		// 检查描述
		else if (taskInfo.getDes().equals("必填")) {
			showMessage(8);
		}// 检查目标
		else if (taskInfo.getMode()<=0) {
			showMessage(9);
		}// 检查城市
		else if (taskInfo.getCity().equals("必填")) {
			showMessage(10);
		}else if (taskInfo.getPhotocount()==0) {
			showMessage(6);
		}
		else if (taskInfo.getPricestr().equals("0")) {
			showMessage(5);
		}else if (!agreeChecked) {
			showMessage(5);
		} else {
			if (taskFlag == 1) {// 创意需要选择天数
				if (taskInfo.getContract().equals("必填")) {
					showMessage(15);
					return;
				}
				if (simagePath.equals("")) {
					showMessage(16);
					return;
				}
			}
			publishTask();
		}
	}

	@Override
	protected void onResume() {
		// Drops the popup so a fresh one is built the next time it is opened.
		super.onResume();
		if (servicePopup != null) {
			servicePopup.dismiss();
			servicePopup = null;
		}
	}
	
	@Override
	public void finish(){
		// Deletes the cover file on every finish, including after a successful publish.
		FileUtils.deleteFile(simagePath);
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);	
	}
	
	private void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * ################################## publish task
	 */

	public void publishTask() {
		// Saves the draft again, then creative tasks build and send their request at once, while
		// other tasks first show the confirmation popup.
		saveTaskInfo();
		if (taskFlag == 1) {
			publishCreativeTask();
		} else {
			confirm();
		}
	}

	/**
	 * Builds the creative request by replacing uppercase tokens in a template. Each ACCEPT_ token
	 * is replaced before any token that is a substring of it, so a plain LOCATION, LONGTITUDE or
	 * LATITUDE replacement cannot alter it.
	 */
	public void publishCreativeTask() {
		requestUrl = "https://www.bounty-app.example/api30/ntnn.php?"
				+ "topic=TOPICS"
				+ // 发布主题
				"&u=USER_ID"
				+ // 用户ID
				"&s=TASK_SUBJECT"
				// 任务标题
				+ "&r=DESCRIPTION"
				+ // 任务描述
				"&g=TASKGOAL"
				+ // 拍摄目标
				"&t=CATEGORY_ID"
				+ // 类型
				"&z=2"
				+ "&tc=CITY"
				+ // 城市
				"&ts=STREET"
				+ // 街道
				"&range=RANGE"
				+ // 拍摄范围
				"&cnn=CONTRACT"
				+ // 履约天数
				"&thank=THANK_WORD"
				+ // 感恩长语
				"&pl=ACCEPT_LOCATION"
				+ // 指定拍摄地点
				"&po=ACCEPT_LONGTITUDE"
				+ // 指定经度
				"&pa=ACCEPT_LATITUDE"
				+ // 指定纬度
				"&bt=BEGIN_TIME"
				+ // 有效开始时间
				"&a=DURATION"
				+ // 天数
				"&c=PRICE"
				+ // 价格
				"&lo=LONGTITUDE"
				+ // 经纬度1
				"&la=LATITUDE"
				+ // 经纬度2
				"&l=LOCATION"
				+ // 拍摄地点描述
				"&pc=PHOTO_AMOUNT"
				+ // 拍摄数量
				"&i=IMEI"
				+ "&d=DEVICE" + "&m=MODAL" + "&o=OS" + "&v=OS_VERSION";
		// replaceAll reads its replacement specially; URLEncoder output contains no '$' or '\',
		// which would otherwise be taken as group references or escapes.
		requestUrl = requestUrl.replaceAll("TASK_SUBJECT",
				URLEncoder.encode(taskInfo.getTitle()));
		requestUrl = requestUrl.replace("TOPICS", taskInfo.getTopics());
		if (taskInfo.getMode() != 0) {
			requestUrl = requestUrl.replaceAll("TASKGOAL", ""
					+ taskInfo.getMode());
		} else {
			requestUrl = requestUrl.replaceAll("TASKGOAL", "0");
		}

		// 设置分类
		requestUrl = requestUrl.replaceAll("CATEGORY_ID",
				URLEncoder.encode("" + (10000000 + taskInfo.getCategoryid())));

		// The address is sent only when the place switch is on and the site holds a real address;
		// otherwise the unrestricted text is inserted unencoded.
		if (placeSwitchOn && !taskInfo.getAddr().equals("必填") && !taskInfo.getAddr().equals("不限制拍摄地点") && !taskInfo.getAddr()
				.equals("选填")) {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION",
					URLEncoder.encode(taskInfo.getAddr()));
			requestUrl = requestUrl.replaceAll("STREET",
					URLEncoder.encode(taskInfo.getAddr()));
		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", "不限制拍摄地点");
			requestUrl = requestUrl.replaceAll("STREET", "不限制拍摄地点");
		}

		// A contract value of "上海地区必填" is sent as an empty parameter.
		if (taskInfo.getContract().equals("上海地区必填")) {
			requestUrl = requestUrl.replaceAll("CONTRACT", "");
		} else {
			requestUrl = requestUrl.replaceAll("CONTRACT",
					URLEncoder.encode(taskInfo.getContract()));
		}

		// Days come from the contract field and default to "30" while it still shows "必填".
		String duration_str = "";
		if (taskInfo.getContract().equals("必填")) {
			duration_str = "30";
		} else {
			duration_str = taskInfo.getContract();
		}
		requestUrl = requestUrl.replaceAll("THANK_WORD",
				URLEncoder.encode(taskInfo.getDetail()));
		requestUrl = requestUrl.replaceAll("DURATION", duration_str);
		// The picked point is sent as integer micro-degrees; with no point, both parameters are
		// left empty.
		if (latLng != null) {
			try {
				requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE",
						URLEncoder.encode("" + (int) (latLng.longitude * 1E6),
								"UTF-8"));
				requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE",
						URLEncoder.encode("" + (int) (latLng.latitude * 1E6),
								"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", "");
			requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", "");
		}

		if (!placeSwitchOn) {
			requestUrl = requestUrl.replaceAll("CITY",
					URLEncoder.encode(taskInfo.getCity()));
		} else {
			requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));
		}

		if (placeSwitchOn && !taskInfo.getRange().equals("必填") && !taskInfo.getRange()
				.equals("选填")) {
			requestUrl = requestUrl.replaceAll("RANGE", "全国");
		} else {
			requestUrl = requestUrl.replaceAll("RANGE", "全国");
		}
		requestUrl = requestUrl.replaceAll("PRICE",
				URLEncoder.encode(taskInfo.getPricestr()));
		requestUrl = requestUrl.replaceAll("PHOTO_AMOUNT",
				URLEncoder.encode("" + taskInfo.getPhotocount()));
		requestUrl = requestUrl.replaceAll("BEGIN_TIME",
				URLEncoder.encode(taskInfo.getStartdate()));

		requestUrl = requestUrl.replaceAll("DESCRIPTION",
				URLEncoder.encode(taskInfo.getDes()));

		Log.v("dingwei", requestUrl);
		// The progress dialog is assigned right after execute. onPostExecute runs later on this
		// same UI thread, so the dialog is already set when it tries to dismiss it.
		new PublishRequestTask().execute(requestUrl);

		progressDialog = DialogUtils.showUploadDialog(mContext, "正在发布悬赏...");
	}

	public void confirm() {
		// The popup reports the chosen button to publishResultHandler, which treats what 1 with
		// obj "1" as confirmation.
		PopupContent content = new PopupContent();
		content.setWelcome("悬赏发布后，将等待审核。悬赏一旦审核通过后，将自动扣除准备金(悬赏单价x悬赏张数)，悬赏结算后，将退回多余部分。你确定要发布吗？");
		content.setButton1Text("发布");
		content.setButton1Uri("1");
		content.setButton2Text("不发布");
		content.setButton2Uri("1");
		confirmDialog = DialogUtils.showShareOkPopup(this, content,
				publishResultHandler);
	}

	/**
	 * 确认发布后拼接请求地址并提交
	 */
	private void publishTaskRequest() {
		// Chooses the creative or the regular template. The regular template has no THANK_WORD
		// token, and its DURATION comes from the dates instead of the contract days.
		if (taskFlag == 1) {
			requestUrl = "https://www.bounty-app.example/api30/ntnn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&thank=THANK_WORD&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		} else {
			requestUrl = "https://www.bounty-app.example/api/tn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		}
		requestUrl = requestUrl.replaceAll("TASK_SUBJECT",
				URLEncoder.encode(taskInfo.getTitle()));
		requestUrl = requestUrl.replace("TOPICS", taskInfo.getTopics());
		if (taskInfo.getMode() != 0) {
			requestUrl = requestUrl.replaceAll("TASKGOAL", ""
					+ taskInfo.getMode());
		} else {
			requestUrl = requestUrl.replaceAll("TASKGOAL", "0");
		}

		// 设置分类
		requestUrl = requestUrl.replaceAll("CATEGORY_ID",
				URLEncoder.encode("" + (10000000 + taskInfo.getCategoryid())));

		if (placeSwitchOn && !taskInfo.getAddr().equals("必填") && !taskInfo.getAddr().equals("不限制拍摄地点") && !taskInfo.getAddr()
				.equals("选填")) {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION",
					URLEncoder.encode(taskInfo.getAddr()));
			requestUrl = requestUrl.replaceAll("STREET",
					URLEncoder.encode(taskInfo.getAddr()));
		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LOCATION", "不限制拍摄地点");
			requestUrl = requestUrl.replaceAll("STREET", "不限制拍摄地点");
		}

		if (taskInfo.getContract().equals("上海地区必填")) {
			requestUrl = requestUrl.replaceAll("CONTRACT", "");
		} else {
			requestUrl = requestUrl.replaceAll("CONTRACT",
					URLEncoder.encode(taskInfo.getContract()));
		}

		if (taskFlag == 1) {
			String duration_str = "";
			if (taskInfo.getContract().equals("必填")) {
				duration_str = "30";
			} else {
				duration_str = taskInfo.getContract();
			}
			requestUrl = requestUrl.replaceAll("THANK_WORD",
					URLEncoder.encode(taskInfo.getDetail()));
			requestUrl = requestUrl.replaceAll("DURATION", duration_str);
		}
		if (latLng != null) {
			try {
				requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE",
						URLEncoder.encode("" + (int) (latLng.longitude * 1E6),
								"UTF-8"));
				requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE",
						URLEncoder.encode("" + (int) (latLng.latitude * 1E6),
								"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			requestUrl = requestUrl.replaceAll("ACCEPT_LONGTITUDE", "");
			requestUrl = requestUrl.replaceAll("ACCEPT_LATITUDE", "");
		}

		if (!placeSwitchOn) {
			requestUrl = requestUrl.replaceAll("CITY",
					URLEncoder.encode(taskInfo.getCity()));
		} else {
			requestUrl = requestUrl.replaceAll("CITY", URLEncoder.encode(taskInfo.getCity()));
		}

		if (placeSwitchOn && !taskInfo.getRange().equals("必填") && !taskInfo.getRange()
				.equals("选填")) {
			requestUrl = requestUrl.replaceAll("RANGE",
					URLEncoder.encode(taskInfo.getRange()));
		} else {
			requestUrl = requestUrl.replaceAll("RANGE", "全国");
		}
		requestUrl = requestUrl.replaceAll("PRICE",
				URLEncoder.encode(taskInfo.getPricestr()));
		// 普通悬赏按开始和结束日期计算天数
		if (taskFlag != 1) {
			// Integer division yields whole days, and adding 0.5 before the long cast leaves that
			// number unchanged: a 60-day gap of 5,184,000,000 ms gives 60. If a date fails to
			// parse, the previous duration is sent.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date startDate = format.parse(taskInfo.getStartdate());
				duration = (long) ((format.parse(taskInfo.getEnddate()).getTime() - startDate.getTime()) / 86400000L + 0.5);
			} catch (ParseException e) {
				// 日期无法解析时沿用原有天数
			}
			requestUrl = requestUrl.replaceAll("DURATION",
					URLEncoder.encode("" + duration));
		}
		requestUrl = requestUrl.replaceAll("PHOTO_AMOUNT",
				URLEncoder.encode("" + taskInfo.getPhotocount()));
		requestUrl = requestUrl.replaceAll("BEGIN_TIME",
				URLEncoder.encode(taskInfo.getStartdate()));

		requestUrl = requestUrl.replaceAll("DESCRIPTION",
				URLEncoder.encode(taskInfo.getDes()));

		// This method is only reached from the confirm popup's handler, so confirm() has already
		// set confirmDialog.
		confirmDialog.dismiss();
		Log.v("pubtask", requestUrl);
		new PublishRequestTask().execute(requestUrl);

		progressDialog = DialogUtils.showUploadDialog(mContext, "正在发布悬赏...");
	}

	/**
	 * Sends the request on a background thread. Creative tasks and tasks with a cover use a
	 * multipart POST of the image; tasks without a cover use a GET carrying the session cookie.
	 */
	private class PublishRequestTask extends AsyncTask<String, Void, String> {

		public PublishRequestTask() {
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			String postRequest = urls[0];
			Log.v("typelist", postRequest);

			// 创意
			if (taskFlag == 1) {

				try {
					response = post(simagePath, app.buildSignedUrl(postRequest));

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (simagePath.equals("")) {// 无封面图片
				HttpClient client = HttpUtils.getCustomClient(mContext);
				try {
					HttpGet getRequest = new HttpGet(
							app.buildSignedUrl(postRequest));

					// 注意添加cookie
					getRequest.addHeader("Cookie", app.getCookieJson());
					HttpResponse httpResponse = client.execute(getRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						// EntityUtils decodes as ISO-8859-1 when the reply names no charset, so
						// the bytes are re-read as UTF-8 to recover the text.
						strResult = new String(
								strResult.getBytes("iso-8859-1"), "UTF-8");
						response = strResult;
					}

				} catch (Exception e) {
					response = "";
				} finally {
					client.getConnectionManager().shutdown();
				}
			} else {// 带封面图片上传
				// Switches the script name in the URL to its upload variant before posting the
				// image.
				postRequest = postRequest.replaceAll("tn.php", "tnn.php");
				try {
					response = post(simagePath, app.buildSignedUrl(postRequest));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("typelist", result);
			if (progressDialog != null)
				progressDialog.dismiss();
			// Success means a JSON reply starting with a TaskID key. The codes "12", "20" and "9"
			// get their own messages, and anything else, including an empty reply, counts as a
			// failure (type 3).
			if (!isNumeric(result) && result.startsWith("{\"TaskID\"")) {
				// The draft is removed only on success, so every failure keeps the saved form for
				// the next attempt.
				deleteDraft();
				showSuccessDialog();
			} else if (result.equals("12")) {
				showMessage(12);
			} else if (result.equals("20"))// 图片不存在
			{
				showMessage(20);
			} else if (result.equals("9")) {
				showMessage(13);
			} else {
				showMessage(3);
			}
		}
	}

	/**
	 * Uploads the image as the multipart part "file" and returns the reply body. It returns "20"
	 * without any request when the file is missing, and "" when the reply has no body.
	 */
	public String post(String img_path, String uploadUrl)
			throws ClientProtocolException, IOException {
		String result = "";
		HttpClient httpClient = HttpUtils.getCustomClient(PublishTaskActivity2.this);
		httpClient.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(uploadUrl);
		// 注意添加cookie
		httpPost.addHeader("Cookie", app.getCookieJson());
		File file = new File(img_path);
		if (!file.exists()) {
			result = "20";
			return result;
		}
		FileBody fileBody = new FileBody(file);
		MultipartEntity multipartEntity = new MultipartEntity();
		multipartEntity.addPart("file", fileBody);
		httpPost.setEntity(multipartEntity);
		System.out.println("executing request "
				+ httpPost.getRequestLine());
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();

		System.out.println(response.getStatusLine());
		if (resEntity != null) {
			result = EntityUtils.toString(resEntity, "utf-8");
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpClient.getConnectionManager().shutdown();
		return result;
	}


	/**
	 * Matches "[0-9]*" against the whole string, so "" and "12" are numeric but "-1" and "{..."
	 * are not.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * #################################数据保存上传
	 * ####################################
	 */

	public void deleteDraft() {
		// Removes every PubTaskInfor row, not only the stat=0 draft.
		FinalDb dba=FinalDb.create(mContext);
		dba.deleteAll(PubTaskInfor.class);
	}

	/**
	 * Returns the first stat=0 row, or null when there is none.
	 */
	public PubTaskInfor loadDraft() {
		PubTaskInfor taskInfor= null;
		FinalDb dba=FinalDb.create(mContext);
		List<PubTaskInfor> tasks= dba.findAllByWhere(PubTaskInfor.class, "stat=0");
		if(tasks.size()==0) return taskInfor;
		return tasks.get(0);
	}

	/**
	 * 展示提交成功之后的弹框
	 */
	public void showSuccessDialog() {
		// Button 1 ("1") and button 2 ("2") map to successHandler's continue and return branches.
		PopupContent content = new PopupContent();
		if (taskFlag == 1) {
			content.setWelcome("创意悬赏发布成功。审核通过后将在“创意悬赏”中呈现，被人赞助后将被激活。");
		} else {
			content.setWelcome("悬赏发布成功。正在审核中。审核状态将发送到“我的消息”中。");
		}
		content.setButton1Text("继续发布悬赏");
		content.setButton1Uri("1");
		content.setButton2Text("返回");
		content.setButton2Uri("2");

		confirmDialog = DialogUtils.showMomentsPopup(this, content,
				successHandler);
	}

	/**
	 * 展示错误提示
	 */
	public void showMessage(final int type) {
		// Maps a message type to its text and shows it in a finishing dialog. Result code "9"
		// arrives here as type 13.
		String message = "";
		if (type == 1) {
			message = "悬赏发布成功。正在审核中。审核状态将发送到“我的消息”中。";
		}

		// 出现网络错误
		if (type == 2) {
			message = "网络环境不理想，系统已保存了这次设置，下次可以直接发布悬赏。";
		}

		// 发布悬赏失败
		if (type == 3) {
			message = "发布悬赏失败，系统已保存了这次设置，下次可以直接发布悬赏。";
		}

		// 缺少任务标题
		if (type == 4) {
			message = "请完善悬赏内容，悬赏标题不能为空。";
		}

		// 未同意服务条款
		if (type == 5) {
			message = "您未同意服务条款";
		}

		// 缺少拍摄张数
		if (type == 6) {
			message = "请完善悬赏内容，悬赏张数不能为0。";
		}

		// 拍摄价格太低
		if (type == 7) {
			message = "请完善悬赏内容，悬赏张数不能低于0.1。";
		}

		// 悬赏概要输入有误
		if (type == 8) {
			message = "请完善悬赏内容，悬赏描述不能为空。";
		}
		// 缺少拍摄目的
		if (type == 9) {
			message = "悬赏类型不能为空。";
		}

		// 缺少悬赏城市
		if (type == 10) {
			message = "悬赏城市不能为空。";
		}
		// 上海地区需要认证码
		if (type == 11) {
			message = "上海地区，必须填写认证码。";
		}

		// 余额不足，去充值
		if (type == 12) {
			message = "你账户中余额不足，请在“我的收支”中进行充值。系统已保存了这次悬赏设置，下次可以直接发布悬赏。";
		}

		// 认证号有误
		if (type == 13) {
			message = "发布悬赏失败，请确认你的认证号。系统已保存了这次悬赏设置，下次可以直接发布悬赏。";
		}

		// 同意服务条款
		if (type == 14) {
			message = "请同意服务条款";
		}
		// 天数填写
		if (type == 15) {
			message = "请填写悬赏天数";
		}
		// 缺少封面图片
		if (type == 16) {
			message = "请完善悬赏内容，设置悬赏封面照片";
		}
		// 封面图片不存在
		if (type == 20) {
			// A missing cover clears the path in memory and in the draft, upserts the draft, and
			// resets the logo image so the user picks a new cover.
			simagePath = "";
			taskInfo.setSimagePath("");
			FinalDb dba=FinalDb.create(mContext);
			List<PubTaskInfor> tasks= dba.findAllByWhere(PubTaskInfor.class, "stat=0");
			if(tasks.size()==0){
				//插入
				dba.save(taskInfo);
			}
			else {
				//更新
				dba.update(taskInfo, "stat=0");
			}
			
			ImageView logoimage = (ImageView) findViewById(R.id.publish_task_logo);
			logoimage.setImageResource(R.drawable.v2publogo);
		
			message = "您的照片不存在，请重新上传照片";
		}
		final String final_message = message;

		/**
		 * 先弹出窗口，之后结束
		 */
		DialogUtils.showFinishDialog(this, final_message,
				new DialogUtils.DialogActions() {
					@Override
					public void finish() {
						// Types 1 to 3 and 12 close the screen with RESULT_OK; validation messages
						// leave the user on the form.
						if (type <= 3) {
							finishWithResult();
						}
						if (type == 12) {
							// Sets app.flagA to 1 before closing.
							app.flagA = 1;
							finishWithResult();
						}
					}

					@Override
					public void share() {

					}
				});
	}

	/**
	 * ##################################################### services
	 */
	/**
	 * 获取分类名称
	 * 
	 * @param type
	 * @return
	 */
	public String getType(int type) {
		// Inverse of the name matching in saveTaskInfo; ids outside 0 to 6 give "必填".
		if (type == 0) {
			return "自定义";
		} else if (type == 1) {
			return "拍网页";
		} else if (type == 2) {
			return "拍手写标语";
		} else if (type == 3) {
			return "拍商品";
		} else if (type == 4) {
			return "到店拍";
		} else if (type == 5) {
			return "加关注截屏";
		} else if (type == 6) {
			return "转朋友圈截屏";
		} else {
			return "必填";
		}
	}

	/**
	 * 返回目标的名称
	 * 
	 * @return
	 */
	public String getGoalName(int gid) {
		// Looks up the goal title for a mode id; when GoalDb has no title for it, the placeholder
		// "必填" is shown.
		String goalName = goalDb.getGoalByGid(gid);
		if (goalName == null) {
			goalName = "必填";
		}
		return goalName;
	}

}
