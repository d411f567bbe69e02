/*
 * Shows one reward task's picture list and its actions. onCreate calls init, which reads the
 * "taskid" extra and fetches the task list for that id through loadTask; on success the response
 * is parsed into the application's task manager and the task is looked up. setupViews then adds
 * the first-run guide mask, the back button and a TaskPicListFragment in the content frame. The
 * share, publish, rule and join listeners are wired only once the task is found. Joining checks
 * region, quota and login before showing TaskPopupManager's capture popup, whose handler messages
 * start CustomerCaptureActivity; a RESULT_OK for request code 1 refreshes the list fragment.
 */
package com.obmevia.photo.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.CustomerCaptureActivity;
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
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.TaskPopupManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskPictureActivity4 extends BaseActivity {
	private NewTask task;
	private int taskid;

	private Context mContext;

	private PhotoApplication app;
	private PopupWindow popupWindow;
	private TaskPopupManager taskPopupHelper;
	private SharePopup sharePage= null;
	private RulePopup rulePopup=null;
	private PopupContent ruleInfo = null;

	public AccountDialogs shareHelper = null;

	private RelativeLayout topBar;
	private LinearLayout ruleShowView;
	private RelativeLayout joinTaskButton;
	private TextView pubTaskButton;
	private Fragment listFragment;

    private FrameLayout maskView;
    private ImageView tipImage;
    private ImageView okImage;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			// Messages 1 and 2 differ only in the photosource extra passed to
			// CustomerCaptureActivity, and msg.obj must be the Integer task id. popupWindow is
			// assigned only in showCapturePopup, so these messages rely on that popup having been
			// shown first.
			case 1:
				if(msg.obj!=null){
					Intent intent = new Intent();
					intent.setClass(mContext, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);
					intent.putExtra("photosource", 1);
					startActivityForResult(intent, 1);
					popupWindow.dismiss();
				}
				break;
			case 2:
				if(msg.obj!=null){
					Intent intent = new Intent();
					intent.setClass(mContext, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer)msg.obj);
					intent.putExtra("photosource", 2);
					startActivityForResult(intent, 1);
					popupWindow.dismiss();
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_picture4);


		init();
	}


	private void init(){
		mContext = this;
		app = PhotoApplication.getInstance();

		shareHelper = new AccountDialogs(this,app);

		taskPopupHelper = new TaskPopupManager(this, app, handler);

		rulePopup = new RulePopup(this);
		sharePage = new SharePopup(this);

		taskid = getIntent().getIntExtra("taskid", 0);

		ruleInfo = new PopupContent();
		ruleInfo.setWelcome("悬赏规则");
		ruleInfo.setButton1Text(getResources().getString(R.string.rule_xs_txt));

		// task is assigned only in loadTask's callback, so here it is still null and the task is
		// fetched; the views are set up from that callback instead.
		if(task==null){
			this.loadTask(taskid);
		}else{
			this.setupViews();
			this.setupClickListeners();
		}

	}


	public void loadTask(final int taskId){
		String url = app.buildSignedUrl(
				"https://www.photoreward.example/qz/tasklist.php"
						+ "?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&"
						+ "la=LATITUDE&l=LOCATION&" + "i=IMEI&d=DEVICE&m=MODAL&"
						+ "o=OS&v=OS_VERSION");
		// The task id is appended after buildSignedUrl returns, so it is not part of the string
		// that call receives.
		url = url +"&t=" + taskId;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				// If the id is not in the parsed list, task stays null: setupViews still runs so
				// the back button and list appear, but no action listeners are wired, since each
				// of them dereferences task.
				app.getTaskManager().readtask((String)t,0,100);
				task = app.getTaskManager().findTaskById(taskId);
				setupViews();
				if(task!=null){
					setupClickListeners();
				}
			}
			@Override
			public void onFailure(Throwable t, int err_code, String msg) {
				// On failure only a toast is shown; setupViews never runs, so even the back button
				// has no listener.
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setupViews(){

		initMaskViews();


		topBar = (RelativeLayout)findViewById(R.id.task_pic_infor_top_bar);
		LinearLayout topReturn = (LinearLayout)topBar.findViewById(R.id.task_pic_infor_top_bar_return);
		topReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskPictureActivity4.this.finish();
			}
		});

		FragmentManager manager = getSupportFragmentManager();
		// Looking the fragment up first reuses the one restored after recreation instead of adding
		// a second copy. commitAllowingStateLoss lets the add go through even when this runs from
		// a network callback after the state has been saved.
		this.listFragment = manager.findFragmentById(R.id.task_pic4_layout_content);
		if(this.listFragment == null){
			this.listFragment = TaskPicListFragment.newInstance(0, this.taskid);
			FragmentTransaction trans = manager.beginTransaction();
			trans.add(R.id.task_pic4_layout_content, listFragment);
			trans.commitAllowingStateLoss();
		}
	}

	private void initMaskViews(){

        maskView = (FrameLayout) findViewById(R.id.home_mask);
        // The empty listener consumes taps so the views under the guide mask cannot be clicked
        // while it is visible.
        maskView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        tipImage = (ImageView) findViewById(R.id.home_tip);
        okImage = (ImageView) findViewById(R.id.home_ok);

		setupGuideTip();
	}

	private void setupGuideTip(){
        // get the layout params of the guide images
        FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) tipImage
                .getLayoutParams();

        FrameLayout.LayoutParams okParams = (FrameLayout.LayoutParams) okImage
                .getLayoutParams();

        tipParams.gravity = Gravity.BOTTOM;
        okParams.gravity = Gravity.BOTTOM;

		float displayWidth = DisplayUtil.getDisplayWidthPixels(this);
		float displayheight = DisplayUtil.getDisplayheightPixels(this);

        // set margins
        tipParams.bottomMargin = (int) (displayheight * 0.0026041667F);
        tipParams.leftMargin = (int) (displayWidth * 0.6203704F);

        okParams.bottomMargin = (int) (displayheight * 0.0203125F);
        okParams.leftMargin = (int) (displayWidth * 0.61296296F);

        // set image
        tipImage.setImageResource(R.drawable.new_user_guide_xs_detail_rule);
        tipImage.setLayoutParams(tipParams);

        okImage.setLayoutParams(okParams);
        okImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the mask and storing the flag means setupGuideTip keeps the mask hidden
                // on every later visit.
                maskView.setVisibility(View.GONE);
				SharedPreferences.Editor sharedata = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
				sharedata.putBoolean("guide_xs_detail_rule", true);
				sharedata.commit();
            }
        });

		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// The flag defaults to false, so the mask shows until the user has tapped OK once.
		if(!settings.getBoolean("guide_xs_detail_rule", false)){
			maskView.setVisibility(View.VISIBLE);
		}else{
			maskView.setVisibility(View.GONE);
		}
	}

	private void setupClickListeners(){
		LinearLayout shareView = (LinearLayout)topBar.findViewById(R.id.task_pic_infor_top_bar_share);
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share payload is subject, description, the logo URL under the OSS bucket
				// host, and the task id as a string.
				ShareUtils.shareTaskPic(mContext, new String[]{task.getSubject(),task.getDescription(),OssConfig.ossBucketHost + "/" + task.getLogo(),task.getTaskid()+""},null);
			}
		});


		pubTaskButton = (TextView)findViewById(R.id.pub_task);
		pubTaskButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The deep link is started only when DeepLinkIntent reports it handled; it uses
				// request code 1 like the capture screen, so a RESULT_OK from it also refreshes
				// the list.
				DeepLinkIntent intent = new DeepLinkIntent(mContext, "pubtask://normal");
				if(intent.handled){
					startActivityForResult(intent, 1);
				}
			}
		});

		joinTaskButton = (RelativeLayout) findViewById(R.id.join_task);
		ruleShowView = (LinearLayout) findViewById(R.id.rule_show);
		ruleShowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRuleInfo();
			}
		});

		joinTaskButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String appCity = app.getCity();
				String rang = task.getRange();
				String taskCity = task.getCity();
				boolean shooting = true;
				// Outside nationwide ("全国") tasks, an empty app city means no location and blocks
				// shooting; otherwise the app city must contain the task city as a substring, e.g.
				// "杭州市" passes for task city "杭州".
				if(!rang.equals("全国")){
					if(appCity.equals("")){
						DialogUtils.showMessageDialog(mContext, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
						shooting = false;

					}else if(!appCity.contains(taskCity)){
						DialogUtils.showMessageDialog(mContext, "此悬赏限仅限于"+taskCity+"拍照!");
						shooting = false;
					}
				}
				if(shooting){
					// With stat 0, the task counts as full once the concern count reaches the
					// amount, e.g. amount 10 and count 10. A user index of 0 goes to the login
					// page instead of the popup.
					if(task.getStat()==0&&task.getAmount()<=task.getConcerncount()){
						DialogUtils.showMessageDialog(mContext, "照片数量已满足要求!");
					}else{
						if(app.getUserIndex() == 0){
							Intent intent = new Intent(mContext,LoginActivity.class);
							EggPlantUtils.showLoginPage(mContext, intent);
						}else{
							showCapturePopup(task.getTaskid());
						}
					}

				}
			}
		});
	}

    private void showRuleInfo() {
        rulePopup.showCentered(ruleShowView, ruleInfo);
    }

	private void showCapturePopup(int taskid){
		// The task id is refreshed on every call, but the popup is built once and reused.
		taskPopupHelper.setTaskid(taskid);
		if(popupWindow == null){
			popupWindow = taskPopupHelper.getCapturePopup();
		}
		popupWindow.showAtLocation((View) findViewById(R.id.task_pic_infor_bottom_bar), Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			// Only RESULT_OK for request code 1 refreshes; the cast assumes the content fragment
			// is a TaskPicListFragment.
			case 1:
				((TaskPicListFragment)listFragment).refreshData();
				break;
			}
		}
	}


	@Override
	protected void onResume(){
		super.onResume();

		// The share popup is dismissed on every resume.
		if(sharePage!=null) {
			sharePage.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is overridden after finish so the screen leaves with the out_to_right
		// animation.
		overridePendingTransition(R.anim.nothing,R.anim.out_to_right);
	}

}
