/*
 * Shows one task's details as two swipeable tabs, an info page and a photo list, with share and
 * create buttons in the bars. onCreate resolves the task from the intent's taskid, first from the
 * application's task manager and otherwise through a signed network request. Only once a task is
 * held does initContent wire the buttons and attach the pager. The create button checks the task's
 * city limit and the login state before it starts FourKomaActivity. The inner adapter builds both
 * tab fragments from taskid and gives each one this activity as its scroll listener, whose
 * callbacks here do nothing.
 */
package com.obmevia.photo.manhua4panel;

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
import net.tsz.afinal.http.AjaxCallBack;

public class TaskManHuaActivity3 extends BaseActivity implements ViewPager.OnPageChangeListener, ListScrollListener {


	private Context mContext;


	private PagerSlidingTabStrip tabStrip;

	private ViewPager mViewPager;

	private TaskPagerAdapter pagerAdapter;

	/**
	 * Read from the intent extra "taskid", where 0 means absent. It is also passed to both tab
	 * fragments, so it must be set before the pager is attached.
	 */
	private int taskid;

	/**
	 * Stays null until the task is found in the task manager or loaded. The click handlers in
	 * initContent dereference it, which is why initContent runs only when it is non-null.
	 */
	private NewTask task;


	private PhotoApplication app ;
	
	private SharePopup shareDialog;
	
	public AccountDialogs shareHelper = null;
	
	/**
	 * Maps message codes 0, 1 and 2 to share success, failure and cancel toasts. It dismisses the
	 * share popup for any code. Returning false lets the Handler go on to its own handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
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
			}
			if (shareDialog != null) {
				shareDialog.dismiss();
			}

			return false;
		}
	});
	private String uri;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because initData can call initContent
		// synchronously, and initContent looks up views in this layout.
		setContentView(R.layout.task_pic_infor3);
		initData();
		initTopBar();

	}

	private void initData() {
		this.mContext=this;


		app=(PhotoApplication) getApplication();
		shareHelper = new AccountDialogs(this,app);

		uri=getIntent().getStringExtra("uri");
		shareDialog = new SharePopup(this);
		taskid = getIntent().getIntExtra("taskid", 0);
		// An id of 0 skips the cache lookup, which leaves task null, so loadTask(0) is requested.
		if (taskid != 0) {
			task = app.getTaskManager().findTaskById(taskid);
		}
		// When the task isn't cached, the content is built later from the network callback.
		// Otherwise it is built right away.
		if (task == null) {
			loadTask(taskid);
		} else {
			initContent();
		}


	}

	public void loadTask(final int taskId) {
		// The task id is appended to the URL returned by buildSignedUrl as the t parameter. For
		// example, id 57 adds "&t=57".
		String urlstring = app.buildSignedUrl("https://www.photoreward.example/api/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		urlstring = urlstring + "&t=" + taskId;
		FinalHttp httpClient = FinalHttpUtils.getFinalHttp(this);
		// The application's cookie string is sent as the Cookie header of this request.
		httpClient.addHeader("Cookie", app.getCookieJson());
		httpClient.get(urlstring,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// The response body is handed to the task manager with arguments 0 and
						// 100, and then the task is looked up again. If it is still missing, a
						// toast is shown and the content stays unbuilt.
						app.getTaskManager().readtask((String) t, 0, 100);
						task = app.getTaskManager().findTaskById(taskId);
						if (task == null) {
							Toast.makeText(TaskManHuaActivity3.this, "网络不给力！", Toast.LENGTH_LONG).show();
							return;
						}
						initContent();

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						Toast.makeText(TaskManHuaActivity3.this, "网络不给力！", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Wires only the back button, which needs no task, so the back button works even when loading
	 * fails.
	 */
	private void initTopBar() {
		LinearLayout top_bar_return=(LinearLayout) findViewById(R.id.task_pic_infor_top_bar_return);
		top_bar_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void initContent() {
		
		
		// 顶部分享
		ImageView top_bar_share=(ImageView) findViewById(R.id.task_pic_infor_top_bar_share);
		top_bar_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// The share array is built in this order: subject, description, the logo URL
		    	// formed from the OSS bucket host plus "/" plus the logo path, and the task id as
		    	// text.
		    	ShareUtils.shareTaskPic(mContext, new String[] {
		    			task.getSubject(),
		    			task.getDescription(),
		    			OssConfig.ossBucketHost+"/"+task.getLogo(),
		    			task.getTaskid()+""
		    		}, null);
			}
		});



		ImageView fourkoma=(ImageView) findViewById(R.id.task_pic_infor_bottom_bar_icon);
		fourkoma.setImageResource(R.drawable.chuangzuo);
		fourkoma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unless the range is the nationwide value, an empty city stops with a request for
				// location access, and a city that doesn't contain the task's city is refused. For
				// example, a limit of "Hangzhou" passes for a location of "Hangzhou City".
				String loc=app.getCity();

				String range=task.getRange();
				String limitCity=task.getCity();
				if(!range.equals("全国")){
					if(loc.equals("")){
						DialogUtils.showMessageDialog(TaskManHuaActivity3.this, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					}else{
						if(!loc.contains(limitCity)){
							DialogUtils.showMessageDialog(TaskManHuaActivity3.this, "此悬赏仅限于"+limitCity+"拍照!");
							return;
						}
					}
				}
				// A user index of 0 is treated as not logged in and leads to the login page
				// instead.
				if(app.getUserIndex()==0){
					Intent intent = new Intent(TaskManHuaActivity3.this,LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}else{
					openFourKoma(task.getTaskid());
				}

			}
		});



		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_line1));
		tabStrip.setUnderlineHeight(0);
		tabStrip.setIndicatorHeight(DisplayUtil.dip2px(mContext, 2));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
		tabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 2));
		tabStrip.setTabPaddingLeftRight(DisplayUtil.dip2px(mContext, 12));
		tabStrip.setTextColor(getResources().getColor(R.color.qiezi_black));

		tabStrip.setShouldExpand(true);


		mViewPager = (ViewPager) findViewById(R.id.pager);

		// With only two pages, a limit of 1 keeps the other tab's fragment alive while one is
		// shown.
		mViewPager.setOffscreenPageLimit(1);
		pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());

		// The listener is set before setAdapter so that getItem can attach it to the first
		// fragments the pager creates.
		pagerAdapter.setListener(this);

		mViewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(mViewPager);
		// Page changes are received through the tab strip, which is bound to the pager just above.
		tabStrip.setOnPageChangeListener(this);




	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Passes the two colours and the newly selected position to the tab strip so it can
		// restyle its tabs.
		tabStrip.setTabColors(getResources().getColor(R.color.qiezi_black),
				getResources().getColor(R.color.qiezi_lightgray), position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}



	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

	}

	/**
	 * Passes the id under "taskid" and slides the new screen in from the right.
	 */
	private void openFourKoma(int tid){

		Intent intent = new Intent();

		intent.setClass(this, FourKomaActivity.class);
		intent.putExtra("taskid", tid);

		startActivity(intent);
		// 设置进出动画效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	/**
	 * Has exactly two pages, and the length of titles sets both the page count and the tab labels.
	 */
	public class TaskPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "悬赏信息", "应赏照片" };
		/**
		 * Records each created fragment by position. A later getItem call for the same position
		 * replaces the earlier entry.
		 */
		private SparseArrayCompat<ListScrollListener> fragments;

		private ListScrollListener listener;

		private FragmentManager fragmentManager;

		public TaskPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
			fragments = new SparseArrayCompat<ListScrollListener>();
		}

		public void setListener(ListScrollListener listener){
			this.listener = listener;
		}


		@Override
		public CharSequence getPageTitle(int pos) {
			return titles[pos];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int pos) {

			// Only positions 0 and 1 occur, because getCount returns 2.
			ScrollTabHolderFragment tabFragment = null;
			switch (pos) {
			case 0:
				tabFragment = (ScrollTabHolderFragment) TaskManhuaInfoFragment.newInstance(pos, taskid);

				break;
			case 1:
				tabFragment = (ScrollTabHolderFragment) TaskManhuaListFragment.newInstance(pos,taskid);

				break;
			}

			fragments.put(pos, tabFragment);
			if(listener!=null){
				tabFragment.setListScrollListener(listener);
			}
			return tabFragment;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes any share popup still open when the user returns from a share target.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the back button, so each exit uses the
		// slide-out-to-right animation.
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	};



}
