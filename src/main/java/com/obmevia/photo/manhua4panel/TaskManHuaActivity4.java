/*
 * Shows one task as a single list fragment under a top bar, with buttons to share, view rules,
 * publish a task and join this one. initData always fetches the task through a signed request,
 * since task starts null. The callback then builds the top bar, a first-visit guide mask and the
 * list fragment, and it wires the buttons only when the task was found. Joining checks the task's
 * city limit, whether enough photos are in and the login state before it starts FourKomaActivity
 * for a result. A RESULT_OK for request code 1 refreshes the list fragment.
 */
package com.obmevia.photo.manhua4panel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskManHuaActivity4 extends BaseActivity {

	private Context mContext;

	private int taskid;

	private NewTask task;

	private PhotoApplication app ;

	private SharePopup shareDialog;

	/**
	 * The rules popup and its content are built once in initData and shown from the rule button.
	 */
	private RulePopup rulePopup;
	private PopupContent ruleInfo;

	public AccountDialogs shareHelper = null;

    /**
     * Found in or added to the content container by initTopBar. onActivityResult refreshes it.
     */
    private Fragment listFragment;
	private RelativeLayout topBar;

	private RelativeLayout joinTaskView;
	private TextView pubTaskView;


	private FrameLayout maskView;
	private ImageView tipView;
	private ImageView okView;
	private LinearLayout ruleShowView;
	/**
	 * Maps codes 0, 1 and 2 to share success, failure and cancel toasts, then dismisses the share
	 * popup for any code.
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
		// The layout must exist before initData, because the guide, the top bar and the buttons
		// all look up views in it.
		setContentView(R.layout.activity_task_picture4);
		initData();

	}

	private void initData() {
		this.mContext=this;

		app=(PhotoApplication) getApplication();
		shareHelper = new AccountDialogs(this,app);

		uri=getIntent().getStringExtra("uri");
		shareDialog = new SharePopup(this);
		rulePopup = new RulePopup(this);
		ruleInfo = new PopupContent();
		// The rules popup gets a fixed title and its button text from a string resource.
		ruleInfo.setWelcome("悬赏规则");
		ruleInfo.setButton1Text(getResources().getString(R.string.rule_xs_txt));
		taskid = getIntent().getIntExtra("taskid", 0);
		// task has not been assigned yet at this point, so this branch requests the task from the
		// network.
		if (task == null) {
			loadTask(taskid);
		} else {
			initTopBar();
			initContent();
		}

	}

	public void loadTask(final int taskId) {
		String urlstring = app.buildSignedUrl("https://www.photoreward.example/api/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		urlstring = urlstring + "&t=" + taskId;
		FinalHttp httpClient = FinalHttpUtils.getFinalHttp(this);
		httpClient.addHeader("Cookie", app.getCookieJson());
		httpClient.get(urlstring,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						app.getTaskManager().readtask((String) t, 0, 100);
						task = app.getTaskManager().findTaskById(taskId);
						// The top bar, mask and list are set up even when the task isn't found.
						// Only the task-dependent buttons wait for a non-null task, and no message
						// is shown in that case.
						initTopBar();
						if (task != null) {
							initContent();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						Toast.makeText(TaskManHuaActivity4.this, "网络不给力！", Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initTopBar() {
		// 遮罩层初始化
		initMask();

		topBar=(RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
		LinearLayout top_bar_return=(LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
		top_bar_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Reuses a fragment already in the container, for example after the activity is recreated,
		// so a second copy is not added.
		listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
		if (listFragment == null) {
			listFragment = TaskManhuaListFragment2.newInstance(0, taskid);
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.add( R.id.task_pic4_layout_content, listFragment );
			// Allowing state loss lets this add run from the network callback even after the state
			// has been saved, but the add may then be missing from the saved state.
			transaction.commitAllowingStateLoss();
		}

	}

	private void initMask() {
		// 第一次进入该页面，显示遮罩提示层
		maskView = (FrameLayout) findViewById(R.id.home_mask);
		// The empty listener consumes taps, so the mask blocks the views beneath it while it is
		// visible.
		maskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		tipView = (ImageView) findViewById(R.id.home_tip);
		okView = (ImageView) findViewById(R.id.home_ok);

		initGuide();

	}

	private void initGuide() {
		// The margins are fractions of the screen size, so the hint images scale with the display.
		// On a 1000 by 1000 pixel screen, the tip sits at top 793 and left 620, and the OK button
		// at top 901 and left 612.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipView.getLayoutParams();
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) okView.getLayoutParams();

		int width = DisplayUtil.getDisplayWidthPixels(this);
		int height = DisplayUtil.getDisplayheightPixels(this);

		params.topMargin = (int) (height * 0.79322916f);
		params.leftMargin = (int) (width * 0.6203704f);
		params1.topMargin = (int) (height * 0.9010417f);
		params1.leftMargin =(int) (width * 0.61296296f);

		tipView.setImageResource(R.drawable.new_user_guide_xs_detail_rule);
		tipView.setLayoutParams(params);
		okView.setLayoutParams(params1);

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				maskView.setVisibility(View.GONE);
				// Pressing OK hides the mask and stores guide_xs_detail_rule as true in the
				// "Setting" preferences, so later visits skip the mask.
				SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
				sp.edit().putBoolean("guide_xs_detail_rule", true).commit();
			}
		});

		// The mask shows until that flag has been stored.
		SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		boolean isGuideShow = sp.getBoolean("guide_xs_detail_rule", false);
		if (!isGuideShow) {
			maskView.setVisibility(View.VISIBLE);
		}else {
			maskView.setVisibility(View.GONE);
		}
	}

	private void initContent() {

		// 顶部分享
		LinearLayout top_bar_share=(LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
		top_bar_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.shareTaskPic(mContext, new String[] {
						task.getSubject(),
						task.getDescription(),
						OssConfig.ossBucketHost+"/"+task.getLogo(),
						task.getTaskid()+""
				}, null);
			}
		});



		pubTaskView = (TextView) findViewById(R.id.pub_task);
		pubTaskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The activity is started only when the deep link reports it was handled. It uses
				// request code 1, so a RESULT_OK from it also refreshes the list.
				DeepLinkIntent i1 = new DeepLinkIntent(mContext,"pubtask://normal");
				if(i1.handled)
				{
					startActivityForResult(i1, 1);
				}
			}
		});

		joinTaskView = (RelativeLayout) findViewById(R.id.join_task);

		ruleShowView = (LinearLayout) findViewById(R.id.rule_show);
		ruleShowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRule();
			}
		});

		joinTaskView.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				String loc=app.getCity();

				String range=task.getRange();
				String limitCity=task.getCity();
				if(!range.equals("全国")){
					if(loc.equals("")){
						DialogUtils.showMessageDialog(TaskManHuaActivity4.this, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					}else{
						if(!loc.contains(limitCity)){
							DialogUtils.showMessageDialog(TaskManHuaActivity4.this, "此悬赏仅限于"+limitCity+"拍照!");
							return;
						}
					}
				}
				// When stat is 0 and amount is at most concerncount, joining is refused because
				// enough photos are in. For example, an amount of 20 with 20 counted is refused,
				// while 19 counted goes on to the login check.
				if(task.getStat()==0&&task.getAmount()<=task.getConcerncount()){
					DialogUtils.showMessageDialog(mContext, "照片数量已满足要求!");
				}else {
					if(app.getUserIndex()==0){
						Intent intent = new Intent(TaskManHuaActivity4.this,LoginActivity.class);
						EggPlantUtils.showLoginPage(mContext, intent);
					}else{
						openFourKoma(task.getTaskid());
					}
				}
			}
		});
	}

	private void showRule() {
		rulePopup.showCentered(ruleShowView, ruleInfo);
	}

	private void openFourKoma(int tid){

		Intent intent = new Intent();

		intent.setClass(this, FourKomaActivity.class);
		intent.putExtra("taskid", tid);

		// Uses request code 1, so a RESULT_OK from this screen refreshes the list when it closes.
		startActivityForResult(intent,1);
		// 设置进出动画效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for code 1 triggers a refresh. If the field is null, the fragment is
		// looked up in the container first, and it is cast to TaskManhuaListFragment2 before
		// refresh is called.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (listFragment == null) {
						listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
					}
					if (listFragment != null) {
						((TaskManhuaListFragment2)listFragment).refresh();
					}
					break;
			}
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
		// Every finish, the back button included, plays the slide-out-to-right animation.
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	};


}
