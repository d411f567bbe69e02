/*
 * Shows one task and the entries submitted to it. The task id comes from the launching intent, and
 * loadTask fetches the task list from the server. The application's task manager parses that list
 * and is then asked for this id. setupViews must run before bindListeners, because bindListeners
 * reads topBar. The views are the top bar, a first-run guide mask and a list fragment for the
 * task. The listeners cover sharing, publishing, the rules popup and joining. Joining opens
 * TuyaActivity, and a successful result from request 1 refreshes the list fragment.
 */
package com.obmevia.photo.tuya;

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
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.manhua4panel.TaskManhuaListFragment2;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskTuyaActivity4  extends BaseActivity {
	public AccountDialogs taskHelper = null;
	private RelativeLayout topBar;
	private LinearLayout ruleShowLayout;
	private FrameLayout maskLayout;
	private RulePopup rulePopup;
	private PopupContent ruleInfo;
	private ImageView tipImage;
	private ImageView okImage;
	private Fragment listFragment; 
	private RelativeLayout joinTaskLayout;
	private TextView pubTaskView;
	private com.obmevia.photo.sharepage.SharePopup shareDialog;
	/**
	 * Filled only by loadTask's success callback; every click handler bound in bindListeners reads
	 * it when the click happens, not when it is bound.
	 */
	private NewTask task; 
	private Context mContext;
	private String uri;
	private PhotoApplication app;
	private int taskid;
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.activity_task_picture4);
	        
	        initData();
	      
	    }
		
	    private void initData() {
	    	mContext = this;
	    	app = (PhotoApplication) getApplication();
	    	taskHelper = new AccountDialogs(this,app);
	    	uri = getIntent().getStringExtra("uri");
	        shareDialog = new com.obmevia.photo.sharepage.SharePopup(this);
	        rulePopup = new RulePopup(this);
	        ruleInfo = new PopupContent();
	        ruleInfo.setWelcome("悬赏规则");
	        ruleInfo.setButton1Text(getResources().getString(R.string.rule_xs_txt));
	        taskid = this.getIntent().getIntExtra("taskid", 0);
	        // task is only assigned inside the asynchronous success callback, so on a fresh create
	        // it is still null here and the network load path is taken.
	        if (task == null) {
	        	loadTask(taskid);
	        } else {
	        	setupViews();
	        	bindListeners();
	        }
	    }	    
	    public void loadTask(final int taskid){
	         String getListurl = "https://www.bountyapp.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	          // The task id is appended after the signed URL is built, so it sits outside whatever
	          // buildSignedUrl adds.
	          getListurl = app.buildSignedUrl(getListurl)+"&t="+taskid;    	     
	    	  FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
	    	  fh.addHeader("Cookie",app.getCookieJson());
	    	  fh.get(getListurl, new AjaxCallBack<Object>(){
	    		  @Override
	    	      public void onSuccess(Object readpl)  {
	    			  // Parses the raw response into the application's shared task manager, and
	    			  // findTaskById then looks the task up there; if the id is not in the parsed
	    			  // list, task stays null and no click listeners are bound.
	    			  app.getTaskManager().readtask((String) readpl,0,100);
	    			  task = app.getTaskManager().findTaskById(taskid);
	    			  // Views are built even when the task was not found, so the back button and
	    			  // the entry list still work.
	    			  setupViews();
	    			  if (task != null) {
	    				  bindListeners();
	    			  }
	    		  }
	    		  @Override
	    		  public void onFailure(Throwable t, int errorNo, String strMsg) {
	    		     Toast.makeText(TaskTuyaActivity4.this, "网络不给力！",Toast.LENGTH_LONG).show();
	    		  } 
	      	 });  
	       	  
	     }
	    private void setupViews() {
	    	 initGuide();
	    	 layoutGuide();
	    	 topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
	    	 LinearLayout topReturnLayout = (LinearLayout) topBar
	                .findViewById(R.id.task_pic_infor_top_bar_return);
	          topReturnLayout.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) {
	                   finish();
	               }
	           });
	         
	          // After the activity is recreated, the fragment manager already holds the list
	          // fragment, so it is reused instead of a second copy being added on top.
	          listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
	          if (listFragment == null) {
	              listFragment =  TaskManhuaListFragment2.newInstance(0,taskid);
	              FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	              ft.add(R.id.task_pic4_layout_content, listFragment);
	              // setupViews can run from the network callback after the activity's state has
	              // been saved, where a plain commit would throw IllegalStateException.
	              ft.commitAllowingStateLoss();
	          }
	         
	     }
	    private void initGuide() {
	        maskLayout = (FrameLayout) findViewById(R.id.home_mask);
	        // Swallow clicks so they do not reach the views under the guide mask
	        maskLayout.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {

	            }
	        });
	        tipImage = (ImageView) findViewById(R.id.home_tip);
	        okImage = (ImageView) findViewById(R.id.home_ok);
	    }
	   
	    /**
	     * Positions the tip and OK images as fractions of the display size; initGuide must run
	     * first to find them. For a reported height and width of 1000 pixels, the tip lands at top
	     * 793, left 620 and the OK button at top 901, left 612, truncated by the int casts.
	     */
	    private void layoutGuide() {
	        FrameLayout.LayoutParams tipLayoutParams = (FrameLayout.LayoutParams) tipImage
	                .getLayoutParams();
	        FrameLayout.LayoutParams okLayoutParams = (FrameLayout.LayoutParams) okImage
	                .getLayoutParams();

	        tipLayoutParams.topMargin = (int) (DisplayUtil
	                .getDisplayheightPixels(TaskTuyaActivity4.this) * 0.79322916f);
	        tipLayoutParams.leftMargin = (int) (DisplayUtil
	                .getDisplayWidthPixels(TaskTuyaActivity4.this) * 0.6203704f);
	        okLayoutParams.topMargin = (int) (DisplayUtil
	                .getDisplayheightPixels(TaskTuyaActivity4.this) * 0.9010417f);

	        okLayoutParams.leftMargin = (int) (DisplayUtil
	                .getDisplayWidthPixels(TaskTuyaActivity4.this) * 0.61296296f);

	        tipImage.setImageResource(R.drawable.new_user_guide_xs_detail_rule);
	        tipImage.setLayoutParams(tipLayoutParams);
	        okImage.setLayoutParams(okLayoutParams);

	        okImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Tapping OK hides the mask and stores the flag, so the guide is shown only
	                // until it is dismissed once.
	                maskLayout.setVisibility(View.GONE);
	                SharedPreferences sp = TaskTuyaActivity4.this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	                sp.edit().putBoolean("guide_xs_detail_rule", true).commit();
	            }
	        });
	        // Reads the same "Setting" preference key that the OK handler writes.
	        SharedPreferences sp = TaskTuyaActivity4.this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	        boolean buttonClicked = sp.getBoolean("guide_xs_detail_rule", false);
	        if (!buttonClicked) {
	            maskLayout.setVisibility(View.VISIBLE);
	        } else {
	            maskLayout.setVisibility(View.GONE);
	        }
	    }
	 private void bindListeners() {
		 	LinearLayout topShareLayout = (LinearLayout) topBar
	                .findViewById(R.id.task_pic_infor_top_bar_share);
		 	topShareLayout.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) { 
	            	   // Passes subject, description, full logo address and task id as a string
	            	   // array; the logo address joins the bucket host and the task's logo path
	            	   // with a slash.
	            	   ShareUtils.shareTaskPic(mContext, 
	                           new String[] { task.getSubject(),
	                           task.getDescription(),                             
	                           OssConfig.ossBucketHost+"/"+ task.getLogo(),
	                           ""+task.getTaskid()}, null);
	               }
	           });
		 	pubTaskView = (TextView)findViewById(R.id.pub_task);
		 	pubTaskView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DeepLinkIntent intent = new DeepLinkIntent(mContext,"pubtask://normal");
		            // The activity is started only when the deep link resolved to a handler; it
		            // shares request code 1 with startTuya, so a successful return from either
		            // refreshes the list.
		            if (intent.handled) {
		            	startActivityForResult(intent,1);
		            }
				}
			});
	            joinTaskLayout = (RelativeLayout)findViewById(R.id.join_task);  
	            ruleShowLayout = (LinearLayout) findViewById(R.id.rule_show);
	            ruleShowLayout.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    showRule();
	                }
	            });
		 	  joinTaskLayout.setOnClickListener(new View.OnClickListener() {
		           	@Override
		 		       public void onClick(View v) {
		           		// Checks run in order and the first failing one shows a dialog and stops.
		           		// For a task whose range is not the nationwide value, an empty app city
		           		// asks for location, and a city string that does not contain the task's
		           		// city is rejected. Next comes the quota, then login.
		           		String mCity = app.getCity();
		                String scope =  task.getRange();
		           	    String city =  task.getCity();
		           	    if (!scope.equals("全国")){
		           	    	if (mCity.equals("")){
			           	    	DialogUtils.showMessageDialog(TaskTuyaActivity4.this, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
			           	    	return;
			           	    }else {
			           	    	if (!mCity.contains(city)){
			           	    		DialogUtils.showMessageDialog(TaskTuyaActivity4.this, "此悬赏限仅限于"+city+"拍照!");
		 		           	    	return;
			           	    	}
			           	    	}
		           	    }
		           	    // The quota applies only when stat is 0. Example: amount 10 with
		           	    // concerncount 10 gives 10 <= 10, so the task counts as full and joining
		           	    // is refused; with stat 1 the counts are not compared.
		           	    if((task.getStat() == 0)&&(task.getAmount() <= task.getConcerncount())){
		 		           	DialogUtils.showMessageDialog(mContext, "照片数量已满足要求!");
		 		           	return;
		                 }
		            	 // A user index of 0 is treated as not logged in and sends the user to the
		            	 // login page instead of starting the drawing screen.
		            	 if (app.getUserIndex()==0){
				 		    	 Intent intent = new Intent(TaskTuyaActivity4.this,LoginActivity.class);
				 		    	 EggPlantUtils.showLoginPage(mContext, intent);
				 	     }else{
				 	    	 startTuya(task.getTaskid());
				 	     }		 	    
		              }
		 	   });
	 	 } 
	   private void showRule() {
	        rulePopup.showCentered(ruleShowLayout, ruleInfo);
	   }
	   private void startTuya(int tid){
	    	Intent intent=new Intent();
		    intent.setClass(this, TuyaActivity.class);
		    intent.putExtra("taskid", tid);//设置要传递的数据
		    startActivityForResult(intent, 1);
		    // Slides the new screen in from the right, mirroring the slide out to the right that
		    // finish applies when leaving.
		    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	     }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			 if (resultCode == RESULT_OK) {
		            switch (requestCode) {
		            case 1:
		            	// The field can be null if setupViews never ran, so the fragment manager
		            	// is asked again before giving up.
		            	if (listFragment == null) {
		            		listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
		            	}
		            	if (listFragment != null) {
		            		((TaskManhuaListFragment2) listFragment).refresh(); 
		            	}
		                break;
		            default:
		                break;
		            }
		     }
		}
	    /**
	     * Each of the three known codes shows a toast, and any message, known or not, dismisses
	     * the share popup. Returning false lets the Handler's own handleMessage run as well.
	     */
	    private Handler shareHandler = new Handler(new Handler.Callback() {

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
	            }

	            if (shareDialog != null) {
	                shareDialog.dismiss();
	            }
	            
	            return false;
	        }
	    });
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Closes any share popup left open, such as one still showing after returning from a
	        // share target.
	        if (shareDialog != null) {
	            shareDialog.dismiss();
	        }
	    }
	    @Override
	    public void finish() {
	        // Every finish, including the top bar's return button, leaves with the
	        // slide-out-to-right animation.
	        super.finish();
	        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	    }
	 }
