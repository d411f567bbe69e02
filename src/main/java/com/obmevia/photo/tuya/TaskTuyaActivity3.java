/*
 * Screen for a single bounty task, with an info tab and a submitted-photos tab. The task is taken
 * from the application's task manager by the "taskid" intent extra, or fetched over the network
 * when it is not cached. Only after that does initViews wire up the share button, the create
 * button and the pager. The create button enforces the task's city limit and requires a login
 * before it opens the doodle editor. The nested adapter builds one fragment per tab and passes
 * this activity to each as the list-scroll listener.
 */
package com.obmevia.photo.tuya;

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
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.manhua4panel.TaskManhuaInfoFragment;
import com.obmevia.photo.manhua4panel.TaskManhuaListFragment;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.newsstand.ListScrollListener;
import com.newsstand.PagerSlidingTabStrip;
import com.newsstand.ScrollTabHolderFragment;

import net.tsz.afinal.FinalHttp;

/**
 * 涂鸦悬赏详情页：悬赏信息与应赏照片两个页签
 */
public class TaskTuyaActivity3 extends BaseActivity implements
		ViewPager.OnPageChangeListener, ListScrollListener {
	public AccountDialogs dialog = null;
	private PhotoApplication app;
	private Context mContext;
	private NewTask task;
	private int taskid = 0;
	private String uri;
	private SharePopup progressDialog;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager mViewPager;
	private TaskPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_pic_infor3);

		initData();
		// The top bar is set up apart from initViews, so the return button works while the task is
		// still loading or if loading fails.
		initTopBar();
	}

	/**
	 * A missing "taskid" extra defaults to 0. That skips the cache lookup and leads to a network
	 * request for task 0.
	 */
	private void initData() {
		mContext = this;
		app = (PhotoApplication) getApplication();
		dialog = new AccountDialogs(this, app);
		progressDialog = new SharePopup(this);
		uri = getIntent().getStringExtra("uri");
		taskid = getIntent().getIntExtra("taskid", 0);
		if (taskid != 0) {
			task = app.getTaskManager().findTaskById(taskid);
		}
		if (task == null) {
			loadTaskInfo(taskid); // load from network
		} else {
			initViews();
		}
	}

	/**
	 * Builds a signed request URL with the task id appended, sending the session cookie as a
	 * header. On success the response is parsed into the task manager and the task is looked up
	 * again. A task that is still missing gets the same network-failure toast as a failed request,
	 * and initViews is never called.
	 */
	public void loadTaskInfo(final int taskId) {
		String strUrl = app
				.buildSignedUrl("https://www.bounty-app.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				+ "&t=" + taskId;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(strUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				app.getTaskManager().readtask((String) t, 0, 100);
				task = app.getTaskManager().findTaskById(taskId);
				if (task == null) {
					Toast.makeText(TaskTuyaActivity3.this, "网络不给力！",
							Toast.LENGTH_LONG).show();
					return;
				}
				initViews();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskTuyaActivity3.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initTopBar() {
		LinearLayout imageViewReturn = (LinearLayout) findViewById(R.id.task_pic_infor_top_bar_return);
		imageViewReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Every listener here reads the task field, so this must only run once task is non-null.
	 */
	private void initViews() {
		// share
		ImageView imageViewShare = (ImageView) findViewById(R.id.task_pic_infor_top_bar_share);
		imageViewShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareTaskPic(
						mContext,
						new String[] {
								task.getSubject(),
								task.getDescription(),
								OssConfig.ossBucketHost + "/" + task.getLogo(),
								task.getTaskid() + "" }, null);
			}
		});

		ImageView imageViewTuya = (ImageView) findViewById(R.id.task_pic_infor_bottom_bar_icon);
		imageViewTuya.setImageResource(R.drawable.chuangzuo);
		imageViewTuya.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty city means the app has not obtained the user's location. For a task
				// limited to a city that blocks creation, and a dialog asks for location access.
				String city = app.getCity();
				String range = task.getRange();
				String task_city = task.getCity();
				// 1.判断悬赏是本地的，还是全国的
				if (!range.equals("全国")) {
					// 如果不为全国，进行城市判断
					if (city.equals("")) {
						// 2.1未获取到当前城市，提示信息
						DialogUtils.showMessageDialog(
								TaskTuyaActivity3.this,
								"此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					} else {
						// A substring test, so a city name with a suffix still matches the task's
						// shorter city name.
						if (!city.contains(task_city)) {
							// 2.2如果不为同一城市，提示信息
							DialogUtils.showMessageDialog(
									TaskTuyaActivity3.this, "此悬赏限仅限于"
											+ task_city + "拍照!");

							return;
						}
					}
				}
				// A user index of 0 is treated as not logged in, and the login page opens instead
				// of the editor.
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(TaskTuyaActivity3.this,
							LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				} else {
					openTuyaEditor(task.getTaskid());
				}

			}
		});
		
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setUnderlineColor(getResources().getColor(
				R.color.qiezi_line1));
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 2));
		tabStrip.setIndicatorColor(getResources().getColor(
				R.color.qiezi_orange));
		tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 2));
		tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 12));
		tabStrip.setTextColor(getResources().getColor(R.color.qiezi_black));
		tabStrip.setShouldExpand(true);
		// ViewPager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// There are only two pages, so with a limit of 1 both fragments stay alive while the user
		// switches tabs.
		mViewPager.setOffscreenPageLimit(1);
		pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setScrollTabHolder(this);

		mViewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(mViewPager);
		tabStrip.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float offset, int intOffset) {
	}

	@Override
	public void onPageSelected(int position) {
		// 选中页签用黑色，其余用浅灰色
		tabStrip.setTabColors(getResources().getColor(R.color.qiezi_black), getResources()
				.getColor(R.color.qiezi_lightgray), position);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onScrollStateChanged(int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	private void openTuyaEditor(int inTaskId) {
		Intent intent = new Intent();
		intent.setClass(this, TuyaActivity.class);
		intent.putExtra("taskid", inTaskId);
		this.startActivity(intent);

		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Maps a share result code to a toast: 0 success, 1 failure, 2 cancelled. Any code then
	 * dismisses the progress popup.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			return false;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
		// Closes a progress popup that was left open while another screen was in front.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}

	public class TaskPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "悬赏信息", "应赏照片" };

		private ListScrollListener scrollTabHolder;
		private FragmentManager fragmentManager;
		/**
		 * Keeps the fragment built for each position, keyed by tab index.
		 */
		private SparseArrayCompat<ListScrollListener> fragments;

		public TaskPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
			fragments = new SparseArrayCompat<ListScrollListener>();
		}

		public void setScrollTabHolder(ListScrollListener inListScrollListener) {
			this.scrollTabHolder = inListScrollListener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * getCount is 2, so only positions 0 and 1 are requested, and both build a fragment for
		 * the current taskid. Each fragment gets the activity as its scroll listener once
		 * setScrollTabHolder has been called, which initViews does before attaching the adapter.
		 */
		@Override
		public Fragment getItem(int position) {
			ScrollTabHolderFragment fragment = null;
			switch (position) {
			case 0:
				fragment = (ScrollTabHolderFragment) TaskManhuaInfoFragment
						.newInstance(position, taskid);
				break;
			case 1:
				fragment = (ScrollTabHolderFragment) TaskManhuaListFragment
						.newInstance(position, taskid);
				break;
			default:
				break;
			}

			fragments.put(position, fragment);
			if (scrollTabHolder != null) {
				fragment.setListScrollListener(scrollTabHolder);
			}

			return fragment;
		}

	}

}
