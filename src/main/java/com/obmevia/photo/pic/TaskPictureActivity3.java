/*
 * Shows one task as a two-tab pager (task info and the task's photo list) with a top bar for back
 * and share and a bottom capture button. The task comes from the application's task manager cache
 * by the "taskid" extra, or from a signed server fetch that fills that cache. setupViews wires the
 * share and capture buttons and the pager only once a task is found. Capturing first checks the
 * task's city range and the user's login, then shows a reusable popup whose choices come back
 * through popupHandler and start the capture activity. The activity passes itself to each tab
 * fragment as the ScrollTabHolder.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.PagerSlidingTabStrip;
import com.newsstand.ScrollTabHolder;
import com.newsstand.ScrollTabHolderFragment;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskPictureActivity3 extends BaseActivity implements ViewPager.OnPageChangeListener, ScrollTabHolder {

	private Context mContext;
	private PhotoApplication app;
	private TaskPopupManager taskPopupMenu;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager mViewPager;
	private PopupWindow taskPopupWindow;
	private NewTask currentTask;
	private String uri;
	private int taskid;
	public AccountDialogs actionHelper = null;
	private SharePopup sharePageDialog;
	private TaskPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_pic_infor3);
		initialize();
		setupTopBar();
	}

	private void initialize() {
		mContext = this;
		app = (PhotoApplication) getApplication();
		actionHelper = new AccountDialogs(this, app);
		// popupHandler is a field initialised before onCreate runs, so it is already non-null
		// here.
		taskPopupMenu = new TaskPopupManager(this, app, popupHandler);
		sharePageDialog = new SharePopup(this);
		uri = getIntent().getStringExtra("uri");
		taskid = getIntent().getIntExtra("taskid", 0);
		// Task id 0 is the default when the extra is missing and skips the cache lookup, which
		// leaves currentTask null and triggers a fetch.
		if (taskid != 0)
			currentTask = app.getTaskManager().findTaskById(taskid);
		// setupViews runs only once a task is cached or a fetch finds it; after a failed fetch,
		// the tabs and the share and capture buttons are never set up.
		if (currentTask == null)
			loadTaskFromServer(taskid);
		else
			setupViews();
	}

	public void loadTaskFromServer(final int taskId) {

		// 请求地址
		String initoryUrl = "https://www.photoapp.example/api/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		// The task id is appended after signing, so buildSignedUrl never sees the &t parameter.
		initoryUrl = app.buildSignedUrl(initoryUrl);

		initoryUrl += "&t=" + taskId;

		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// The response is merged into the shared task manager first, and the task is then
				// looked up there rather than parsed directly.
				app.getTaskManager().readtask((String) t, 0, 100);
				currentTask = app.getTaskManager().findTaskById(taskId);
				if (currentTask != null)
					setupViews();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskPictureActivity3.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		};
		fh.get(initoryUrl, callback);

	}

	private void setupTopBar() {
		LinearLayout topBarBack = (LinearLayout) findViewById(R.id.task_pic_infor_top_bar_return);
		topBarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Messages come from TaskPopupManager; what 1 and 2 differ only in the photosource value
	 * passed on, and msg.obj must hold the task id as an Integer.
	 */
	private Handler popupHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					intent = new Intent();
					intent.setClass(TaskPictureActivity3.this, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("photosource", 1);
					startActivity(intent); // 直接startActivity并不知道结果
					// taskPopupWindow is non-null here because showTaskPopup creates it before the
					// popup can send a message.
					taskPopupWindow.dismiss();
				}
				break;
			case 2:
				if (msg.obj != null) {
					intent = new Intent();
					intent.setClass(TaskPictureActivity3.this, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("photosource", 2);
					startActivity(intent); // 直接startActivity并不知道结果
					taskPopupWindow.dismiss();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	private void setupViews() {
		ImageView topBarShare = (ImageView) findViewById(R.id.task_pic_infor_top_bar_share);
		topBarShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share payload is, in order, subject, description, the logo URL built from
				// the bucket host plus the logo path, and the task id as text.
				ShareUtils.shareTaskPic(mContext, new String[] { currentTask.getSubject(), currentTask.getDescription(), OssConfig.ossBucketHost + "/" + currentTask.getLogo(), "" + currentTask.getTaskid() }, null);

			}
		});
		// 发布照片按钮
		ImageView captureButton_v = (ImageView) findViewById(R.id.task_pic_infor_bottom_bar_icon);
		captureButton_v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String appCity = app.getCity();
				String taskRange = currentTask.getRange();
				String taskCity = currentTask.getCity();
				boolean processTask = true;
				// For non-nationwide tasks the app's city must be known and must contain the
				// task's city as a substring; for example, an app city of "Hangzhou City" passes a
				// task city of "Hangzhou".
				if (!taskRange.equals("全国")) {// 并非全国性的任务，要判断城市
					if (appCity.equals("")) {
						processTask = false;
						DialogUtils.showMessageDialog(TaskPictureActivity3.this, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
					} else if (!appCity.contains(taskCity)) {
						processTask = false;
						DialogUtils.showMessageDialog(TaskPictureActivity3.this, "此悬赏仅限于" + taskCity + "拍照!");
					}
				}
				// 判断用户是否登录，没有登录转向登录界面，否则执行popup
				if (processTask) {
					// A user index of 0 is treated as not logged in and sends the user to the
					// login page instead of opening the popup.
					if (app.getUserIndex() == 0) {
						Intent loginIntent = new Intent(TaskPictureActivity3.this, LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, loginIntent);
					} else
						showTaskPopup(currentTask.getTaskid());
				}

			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_line1));
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 2.0f));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
		tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 2.0f));
		tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 12.0f));
		tabStrip.setTextColor(getResources().getColor(R.color.qiezi_black));
		tabStrip.setShouldExpand(true);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With only two pages, a limit of 1 keeps both tab fragments alive while either is shown.
		mViewPager.setOffscreenPageLimit(1);
		pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setCallback(this);
		mViewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(mViewPager);
		tabStrip.setOnPageChangeListener(this);
	}

	/**
	 * Builds the two tab fragments on demand; FragmentPagerAdapter calls getItem only when the
	 * fragment for a position is not already in the fragment manager.
	 */
	public class TaskPagerAdapter extends FragmentPagerAdapter {

		private final String[] pageTitles = { "悬赏信息", "应赏照片" };
		/**
		 * Records each created fragment by its page position.
		 */
		private SparseArrayCompat<ScrollTabHolder> fragmentCache;
		private FragmentManager fragmentManager;
		private ScrollTabHolder pageCallback;

		public TaskPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
			this.fragmentCache = new SparseArrayCompat<ScrollTabHolder>();
		}

		public void setCallback(ScrollTabHolder callback) {

			this.pageCallback = callback;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {

			ScrollTabHolderFragment f = null;
			switch (position) {
			case 0:
				f = (ScrollTabHolderFragment) TaskPicInfoFragment.newInstance(position, taskid);
				break;
			case 1:
				f = (ScrollTabHolderFragment) TaskPicListFragment.newInstance(position,taskid);
				break;
			}
			// Any position other than 0 or 1 would leave f null and fail at setScrollTabHolder;
			// getCount limits positions to 0 and 1.
			fragmentCache.put(position, f);
			if (pageCallback != null)
				f.setScrollTabHolder(pageCallback);

			return f;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Recolours the tab titles so the selected tab uses the first colour and the others the
		// second.
		tabStrip.setTabColors(getResources().getColor(R.color.qiezi_black), getResources().getColor(R.color.qiezi_lightgray), position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The popup is built once and reused; only its task id is updated on each call.
	 */
	private void showTaskPopup(int taskid) {
		taskPopupMenu.setTaskid(taskid);
		if (taskPopupWindow == null) {
			taskPopupWindow = taskPopupMenu.getCapturePopup();
		}

		// Anchored to the bottom bar's window and placed at the bottom edge with no offset.
		taskPopupWindow.showAtLocation((View) findViewById(R.id.task_pic_infor_bottom_bar), Gravity.BOTTOM, 0, 0);
		taskPopupWindow.update();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Closes any share dialog still open when the user returns to this activity.
		if (sharePageDialog != null) {
			sharePageDialog.dismiss();
		}
	}

	/**
	 * Shows a toast for share success (0), failure (1) or cancel (2), and dismisses the share
	 * dialog whatever the outcome.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 分享成功
			case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			// 分享失败
			case 1:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			// 分享取消
			case 2:
				Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			}
			if (sharePageDialog != null) {
				sharePageDialog.dismiss();
			}
			return false;
		}
	});

	@Override
	public void adjustScroll(int scrollY) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit animation slides this screen out to the right.
		this.overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}

}
