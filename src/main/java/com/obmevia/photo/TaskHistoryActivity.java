/*
 * Shows one task's detail page: a header with cover image, subject, description, publisher and
 * view count, above a photo list fetched from the network. onCreate looks the task id from the
 * intent up in the application's task manager; when the task is missing, loadTaskPics fetches it,
 * feeds the manager and calls reloadTask to refill the header and cover. loadTaskPhotos and
 * showPhotoList choose between TaskPhotoListBuilder and TaskPhotoListManager by the task's para3
 * value, and both receive the same headerView. Other components drive navigation and sharing by
 * posting messages to the public handler, and shareTask builds its share dialog from shareText and
 * sharetitle.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.TaskPhotoListBuilder;
import com.obmevia.photo.widget.TaskPhotoListManager;
import com.obmevia.photo.widget.TaskPopupManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskHistoryActivity extends BaseActivity {

	private TextView tvTitle;
	private LinearLayout returnBtn;
	private ImageView shareBtn;
	private TextView titleView;
	private TextView contentLabel;
	private TextView contentView;
	private TextView pvView;
	private TextView publisherLabel;
	private TextView publisherView;
	private ImageView logoView;
	private TextView logoMask;
	private TextView pvTimesView;
	private RelativeLayout logoLayout;

	private SharedPreferences userPrefs;
	private View headerView;
	private PhotoApplication app;

	private String title;
	private int sysColor;
	/**
	 * Half the screen width in pixels, used as the cover height and passed to the list classes; a
	 * 1080-pixel-wide screen gives 540.
	 */
	private int halfWidth = 0;
	private int height = 0;
	/**
	 * Task detail template with TASK_ID already replaced; the other uppercase placeholders are
	 * passed unchanged into app.buildSignedUrl.
	 */
	private String taskUrl = "";
	private int taskId;
	private NewTask task;
	/**
	 * Set to 1 by reloadTask once the task is found; handler message 4 refills the header only
	 * after that.
	 */
	private int taskLoaded;
	private AccountDialogs historyMenu;
	private LinearLayout taskSelect;
	private TaskPopupManager shareHelper;
	private ImageView typeIcon;
	private String username, password;
	private PopupWindow sharePopup;
	// 分享窗口的标题和内容
	public String shareText;
	public String sharetitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_history_show);
		app = (PhotoApplication) getApplication();

		sysColor = getIntent().getIntExtra("syscolor",
				SysBackgroundColor.color);
		title = getIntent().getStringExtra("title");

		// Get display
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics must be read before initView, which sizes the header from halfWidth; otherwise
		// the cover height would be 0.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		halfWidth = dm.widthPixels / 2;
		height = dm.heightPixels;

		historyMenu = new AccountDialogs(TaskHistoryActivity.this, app);
		shareHelper = new TaskPopupManager(
				TaskHistoryActivity.this, app);

		initView();
		initListeners();

		// fill image and title
		taskId = getIntent().getIntExtra("taskid", 0);
		// An id of 0 means none was passed, so task stays null; loadCover and fillHeader then each
		// call loadTaskPics and start a network fetch.
		if (taskId != 0)
			task = app.getTaskManager().findTaskById(taskId);
		loadCover();
		fillHeader();
		// replaceAll swaps the TASK_ID token for the id digits, so taskId 42 yields
		// "...&t=42&...".
		taskUrl = "https://www.api-host.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll(
				"TASK_ID", "" + taskId);
		this.loadTaskPhotos(2);

		FinalDb db = FinalDb.create(this);
		// delete the task's cached photos that are not covers
		if (taskLoaded != 0 )
			db.deleteByWhere(Pic.class, "cover=0 and taskid=" + taskId);

		// The stored username and password default to "" when absent.
		userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
		username = userPrefs.getString("username", "");
		password = userPrefs.getString("password", "");

		// 请求话题信息，返回结果未使用
		loadTaskInfo(taskId);
	}

	private void initView() {
		returnBtn = (LinearLayout) findViewById(R.id.return_btn);
		shareBtn = (ImageView) findViewById(R.id.photo_share_btn);
		tvTitle = (TextView) findViewById(R.id.thetitle);
		taskSelect = (LinearLayout) findViewById(R.id.task_select);
		// The empty listener makes the row clickable without doing anything.
		taskSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		typeIcon = (ImageView) findViewById(R.id.type_icon);
		typeIcon.setVisibility(View.GONE);
		// title comes from the intent in onCreate, so it must be read before initView runs.
		if (title == null) {
			tvTitle.setText("茄子悬赏");
		} else {
			tvTitle.setText(title);
		}
		// Inflated with no parent, so it is not in the activity layout; showPhotoList hands it to
		// the list it builds.
		headerView = getLayoutInflater().inflate(R.layout.photo_history_header,
				null);
		logoView = (ImageView) headerView.findViewById(R.id.photo_history_logo);
		logoMask = (TextView) headerView
				.findViewById(R.id.photo_history_logo_mask);
		pvTimesView = (TextView) headerView
				.findViewById(R.id.photo_history_pvtimes);
		titleView = (TextView) headerView.findViewById(R.id.photo_history_title);
		contentLabel = (TextView) headerView
				.findViewById(R.id.photo_history_content_txt);
		contentView = (TextView) headerView
				.findViewById(R.id.photo_history_content);
		publisherLabel = (TextView) headerView
				.findViewById(R.id.photo_history_publisher_txt);
		publisherView = (TextView) headerView
				.findViewById(R.id.photo_history_publisher);
		pvView = (TextView) headerView
				.findViewById(R.id.photo_history_pv);
		logoLayout = (RelativeLayout) headerView
				.findViewById(R.id.photo_history_logo_layout);

		// Adjust header height
		ViewGroup.LayoutParams logoLp = logoLayout.getLayoutParams();
		logoLp.height = halfWidth;
		logoLayout.setLayoutParams(logoLp);
		ViewGroup.LayoutParams maskLp = logoMask.getLayoutParams();
		maskLp.height = halfWidth;
		logoMask.setLayoutParams(maskLp);
	}

	private void initListeners() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads task, so sharing expects the task to have been loaded by the time the
				// button is tapped.
				share(TaskHistoryActivity.this.task.getTaskid());
			}
		});
	}

	/**
	 * 显示话题封面，话题不在内存中时从网络加载
	 */
	private void loadCover() {
		if (task != null) {
			if (!task.getPara2().equals("")) {
				ImageLoader.getInstance().displayImage(
						"http://" + OssConfig.ossBucketHost + "/"
								+ task.getPara2(), logoView);
				// The full image URL is also kept as the view's tag.
				logoView.setTag("http://" + OssConfig.ossBucketHost + "/"
						+ task.getPara2());
				logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else if (!task.getLogo().equals("")) {
				ImageLoader.getInstance().displayImage(
						"http://" + OssConfig.ossBucketHost + "/"
								+ task.getLogo(), logoView);
				logoView.setTag("http://" + OssConfig.ossBucketHost + "/"
						+ task.getLogo());
				logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				logoView.setImageResource(R.drawable.first_page_loading);
			}
		} else
			this.loadTaskPics(taskId);
	}

	/**
	 * Fill the header views with the task data
	 */
	private void fillHeader() {
		if (task != null) {
			tvTitle.getPaint().setFakeBoldText(false);
			pvTimesView.setText(task.getPv() + "次浏览");
			pvTimesView.getPaint().setFakeBoldText(false);
			titleView.setText(task.getSubject());
			titleView.getPaint().setFakeBoldText(false);
			contentView.setText(task.getDescription());
			contentView.getPaint().setFakeBoldText(false);
			// Publisher name is wrapped in <u> so Html.fromHtml shows it underlined like a link.
			publisherView.setText(Html.fromHtml("<u>" + task.getPubname()
					+ "</u>"));
			publisherView.getPaint().setFakeBoldText(false);
			pvView.setText(task.getPv() + "次浏览");
			pvView.getPaint().setFakeBoldText(false);
			RelativeLayout publisherLayout = (RelativeLayout) headerView
					.findViewById(R.id.photo_history_publisher_layout);
			publisherLayout.setTag(task.getPubid());
			publisherLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DeepLinkIntent _deeplinkPubSpace = new DeepLinkIntent(
							TaskHistoryActivity.this, "qzspace://"
									+ (Integer) view.getTag());
					if (_deeplinkPubSpace.handled)
						startActivity(_deeplinkPubSpace);
				}
			});

			URLSpan[] sp = null;
			int len = 0;
			SpannableStringBuilder ssb = null;
			// 内容部分超链接在新页面显示
			CharSequence text = contentView.getText();
			// When the text carries spans, every URLSpan whose URL does not contain "tel:" is
			// replaced by a LinkSpan over the same range; clearSpans drops all other spans, so
			// tel: links stop being links.
			if (text instanceof Spannable) {
				len = text.length();
				sp = ((Spannable) contentView.getText()).getSpans(0, len,
						URLSpan.class);
				Spannable sps = (Spannable) contentView.getText();
				ssb = new SpannableStringBuilder(text);
				ssb.clearSpans();
				for (URLSpan span : sp) {
					if (span.getURL().indexOf("tel:") >= 0) {
						continue;
					}
					LinkSpan link = new LinkSpan(span.getURL());
					ssb.setSpan(link, sps.getSpanStart(span),
							sps.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				contentView.setText(ssb);
			}
		} else
			this.loadTaskPics(taskId);
	}

	// 点击分享后触发的事件
	public void share(int taskId) {
		shareText = "";
		sharetitle = "";
		showShareWindow(taskId);
	}

	// 打开分享窗口
	private void showShareWindow(int taskId) {
		shareHelper.setTaskid(taskId);
		// The popup is built once with the subject at that moment and reused; only the task id is
		// refreshed on each open.
		if (sharePopup == null) {
			sharePopup = shareHelper.getSharePopup(task.getSubject());
		}
		// Anchored to the photo list container at the bottom of the window.
		sharePopup.showAtLocation((View) findViewById(R.id.photo_history_list),
				Gravity.BOTTOM, 0, 0);
		sharePopup.update();
	}

	/**
	 * Reload the task from the task manager and refresh the header
	 */
	public void reloadTask() {
		// Called after loadTaskPics has fed the task manager; if the lookup still fails, only
		// taskUrl is rebuilt and the header stays as it was.
		if (taskId != 0) {
			task = app.getTaskManager().findTaskById(taskId);
			if (task != null) {
				taskLoaded = 1;
				FinalDb db = FinalDb.create(this);
				// Removes this task's cached non-cover Pic rows before the header and cover are
				// redrawn.
				db.deleteByWhere(Pic.class, "cover=0 and taskid=" + task.getTaskid());
				// With task now non-null, neither fillHeader nor loadCover starts another fetch.
				fillHeader();
				loadCover();
			}
			taskUrl = "https://www.api-host.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll(
					"TASK_ID", "" + taskId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit, including the return button, plays the custom out animations.
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * share by ShareSDK
	 */
	public void shareTask(int taskId) {
		// The incoming id is offset before use in the share links, so 10000042 becomes 42.
		taskId -= 10000000;

		OnekeyShare oks = new OnekeyShare();
		// address是接收人地址，仅在信息和邮件使用，否则可以不提供
		oks.setAddress("");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、人人网、QQ空间和谷歌+使用
		if (sharetitle.equals(""))
			oks.setTitle(task.getSubject());
		else
			oks.setTitle(sharetitle);
		// 分享内容
		if (shareText.equals(""))
			oks.setText(task.getSubject());
		else
			oks.setText(shareText);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl("http://" + OssConfig.ossBucketHost + "/"
				+ task.getLogo());
		// 分享链接
		if (sharetitle.equals("")) {
			oks.setUrl("http://www.share-host.example/app/taskshow/" + taskId
					+ "/edit/3");
			oks.setTitleUrl("http://www.share-host.example/app/taskshow/"
					+ taskId + "/edit/3");
		} else {
			try {
				if (shareText.equals("")) {
					oks.setUrl("http://www.share-host.example/app/taskshow/"
							+ taskId + "/edit/3/"
							+ URLEncoder.encode(sharetitle, "UTF-8"));
					oks.setTitleUrl("http://www.share-host.example/app/taskshow/"
							+ taskId + "/edit/3/"
							+ URLEncoder.encode(sharetitle, "UTF-8"));
				} else {
					oks.setUrl("http://www.share-host.example/app/taskshow/"
							+ taskId + "/edit/3/"
							+ URLEncoder.encode(sharetitle, "UTF-8") + "/"
							+ URLEncoder.encode(shareText, "UTF-8"));
					oks.setTitleUrl("http://www.share-host.example/app/taskshow/"
							+ taskId + "/edit/3/"
							+ URLEncoder.encode(sharetitle, "UTF-8") + "/"
							+ URLEncoder.encode(shareText, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		// site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
		oks.setSiteUrl("http://www.share-host.example");
		// venueName是分享社区名称，仅在Foursquare使用，否则可以不提供
		oks.setVenueName("Southeast in China");
		// venueDescription是分享社区描述，仅在Foursquare使用，否则可以不提供
		oks.setVenueDescription("This is a beautiful place!");
		// 设置纬度，否则无法对应地图上的点
		oks.setLatitude(23.122620f);
		// 设置经度，否则无法对应地图上的点
		oks.setLongitude(113.372340f);
		// 设置静默分享，用于自己做分享菜单
		oks.setSilent(false);

		// 为回调设置一个拦截器
		oks.setShareContentCustomizeCallback(new ShareCallback());

		oks.show(this);
	}

	public class ShareCallback implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) { // 新浪微博
				// 正文后加上网址
				String text = paramsToShare.getText() + paramsToShare.getUrl();
				paramsToShare.setText(text);
			}
			// 短信添加网址
			if (platform.getName().equals("ShortMessage")) {
				String text = paramsToShare.getText() + paramsToShare.getUrl();
				paramsToShare.setText(text);
			}
			// 腾讯微博分享
			if (platform.getName().equals("TencentWeibo")) {
				String text = paramsToShare.getText() + paramsToShare.getUrl();
				paramsToShare.setText(text);
			}
		}
	}

	public void loadTaskInfo(int taskId){

		String api = "https://www.api-host.example/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The task id is appended after signing, and the cookie header comes from the application.
		String url = app.buildSignedUrl(api) + "&t=" + taskId;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
	}

	/**
	 * 加载话题信息
	 *
	 * @param taskId
	 */
	public void loadTaskPics(int taskId) {
		LinearLayout listview = (LinearLayout) findViewById(R.id.photo_history_list);
		// Clears the list and shows the spinner while task data loads.
		listview.removeAllViews();
		showLoading();
		String api = "https://www.api-host.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String url = app.buildSignedUrl(api) + "&t=" + taskId;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {

				// The response string is parsed into the task manager with arguments 0 and 100,
				// then reloadTask looks the task up again and refreshes the header.
				app.getTaskManager().readtask(((String) t), 0, 100);
				reloadTask();

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure only a toast is shown and no task is loaded.
				Toast.makeText(TaskHistoryActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void loadTaskPhotos(int source) {
		// delete old pics in database
		FinalDb db = FinalDb.create(this);
		// Cached NewPic rows with sold>0 for this task are deleted before the new photo response
		// is saved.
		db.deleteByWhere(NewPic.class, "sold>0 and taskid=" + taskId);

		LinearLayout listview = (LinearLayout) findViewById(R.id.photo_history_list);
		listview.removeAllViews();
		String url = "";
		showLoading();
		url = source == 1 ? this.taskUrl : this.taskUrl;
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				// A para3 of "0" saves through TaskPhotoListBuilder, any other value through
				// TaskPhotoListManager; both then render via showPhotoList(1).
				if (task.getPara3().equals("0")) {
					TaskPhotoListBuilder builder = new TaskPhotoListBuilder(
							TaskHistoryActivity.this, app, halfWidth, height,
							task.getTaskid(), 0, 1);
					builder.parseAndSavePhotos(((String) t), 0);
				} else {
					TaskPhotoListManager manager = new TaskPhotoListManager(
							TaskHistoryActivity.this, app, halfWidth,
							task.getTaskid(), 0, 1);
					manager.saveNewPics(((String) t), 0);
				}
				showPhotoList(1);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskHistoryActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
				// A failed request still renders the list, with source 0.
				showPhotoList(0);
			}
		});

	}

	// 显示加载中
	public void showLoading() {
		ProgressBar pb = new ProgressBar(this);
		LinearLayout listview = (LinearLayout) findViewById(R.id.photo_history_list);
		listview.removeAllViews();
		listview.addView(pb);
		// addView gave the bar LinearLayout params, which makes the cast valid; they are changed
		// to full height, 100 px wide and centered.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) pb
				.getLayoutParams();
		llp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		llp.width = 100;
		llp.gravity = Gravity.CENTER;
		pb.setLayoutParams(llp);
	}

	public void showPhotoList(int source) {
		LinearLayout listview = null;
		try {
			listview = (LinearLayout) findViewById(R.id.photo_history_list);
		} catch (NullPointerException t) {
			return;
		}
		listview.removeAllViews();
		// A para3 of "4" builds a list view through TaskPhotoListManager; any other value builds a
		// banner list through TaskPhotoListBuilder with mode 2, each wrapping headerView.
		if (task.getPara3().equals("4")) {// 任务类型为4的话，则显示
			TaskPhotoListManager manager = new TaskPhotoListManager(this,
					app, halfWidth, task.getTaskid(), 0, source);
			listview.addView(manager.createListView(headerView));

		} else {
			TaskPhotoListBuilder taskPhotoList = new TaskPhotoListBuilder(
					this, app, halfWidth, height, task.getTaskid(), 2, source);
			listview.addView(taskPhotoList.createBannerList(headerView));
		}

	}

	/**
	 * Opens the clicked content link inside WebShowActivity, passing it as the "url" extra.
	 */
	private class LinkSpan extends ClickableSpan {
		private String url;

		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View arg0) {
			Intent it = new Intent();
			it.setClass(TaskHistoryActivity.this, WebShowActivity.class);
			it.putExtra("url", url);
			startActivity(it);
		}
	}

	/**
	 * Created with the activity, so messages are handled on the thread that created it; obj
	 * carries an Integer task id.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 and 2 open TaskCaptureActivity with photosource 1 or 2; 3 opens
			// PhotoShowActivity with arg1 as pid and arg2 as sold; 5 runs shareTask.
			case 1:// Object为Integer
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.setClass(TaskHistoryActivity.this,
							TaskCaptureActivity.class);
					intent.putExtra("taskid", (Integer) (msg.obj));
					intent.putExtra("photosource", 1);
					startActivity(intent);
				}
				break;
			case 2:// Object为Integer
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.setClass(TaskHistoryActivity.this,
							TaskCaptureActivity.class);
					intent.putExtra("taskid", (Integer) (msg.obj));
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				break;
			case 3:
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.setClass(TaskHistoryActivity.this,
							PhotoShowActivity.class);
					intent.putExtra("taskid", (Integer) (msg.obj));
					intent.putExtra("sold", Integer.valueOf(msg.arg2));
					intent.putExtra("pid", Integer.valueOf(msg.arg1));
					startActivity(intent);
				}
				break;
			case 4:
				if (taskLoaded == 1)
					fillHeader();
				break;
			case 5:
				if (msg.obj != null)
					shareTask((Integer) msg.obj);
				break;

			}
		}
	};
}
