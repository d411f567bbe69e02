/*
 * Shows the user's own tasks in three tabs (start = 1, join = 2, apply = 3) that share one
 * container, mytask_infor_list. Each tab button sets currentTab and calls loadTasks. loadTasks
 * shows a spinner, restyles the three buttons and fetches that tab's signed list URL. A reply is
 * parsed into the shared TaskManager, and the matching show method then rebuilds the container
 * with a TaskListFactory view. The fetch is asynchronous, so each show method checks currentTab; a
 * late reply for a tab the user has left therefore never replaces the visible list.
 */
package com.obmevia.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.TaskInfor;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.TaskListFactory;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/*
 * 我自己的任务列表类 
 * */
public class MytaskActivity extends BaseActivity {

	/**
	 * Application object; it supplies the TaskManager, signed URLs, the cookie header and the
	 * per-tab last-fetch timestamps.
	 */
	private PhotoApplication app = null;
	
	/**
	 * Filled by readtask on every successful fetch, before the list is rebuilt.
	 */
	private TaskManager taskStore;// 任务数据库存储变量		
	
	/**
	 * One third of the screen width in pixels, passed to every TaskListFactory.
	 */
	private int columnWidth = 0;// 相片的宽度

	private List<TaskInfor> startTasks = new ArrayList<TaskInfor>();

	private List<TaskInfor> joinTasks = new ArrayList<TaskInfor>();
	
	public LinearLayout returnButton = null;// 返回键
	
	private Button startButton = null;// 发起按键
	private Button joinButton = null;// 参与按键
	private Button applyButton = null;// 申请按键
	
	private Bitmap headerBitmap;
    private Bitmap footerBitmap;
	
	/**
	 * Tab whose list may be drawn: 1 start, 2 join, 3 apply. It starts at 3, so the apply list is
	 * loaded when the activity opens.
	 */
	private int currentTab = 3;// 标签类型 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 载入界面
		setContentView(R.layout.mytask_page);
		
		app = (PhotoApplication) getApplication();
        // 任务数据列表
        taskStore = app.getTaskManager();
        
        // 相片尺寸大小
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display size, which columnWidth is derived from.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screen_width = metrics.widthPixels;
        // Integer division drops the remainder, e.g. 1080 gives 360 and 1000 gives 333.
        columnWidth = screen_width / 3;// 图片宽度自定
        
        // 返回按键
        returnButton = (LinearLayout)findViewById(R.id.mytask_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		finish();
        	}
        });
        
        // 发起按键
        startButton = (Button)findViewById(R.id.mytask_start_btn);
        startButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// Set before loadTasks so that this tab's reply passes the currentTab check in
        		// showStartList.
        		currentTab = 1;
        		loadTasks(1);	     
        	}
        });
        
        // 参与按键
        joinButton = (Button)findViewById(R.id.mytask_join_btn);
        joinButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// Same order as the start button, so the reply passes the check in showJoinList.
        		currentTab = 2;
        		loadTasks(2);     
        	}
        });
        
        // 申请按键
        applyButton = (Button)findViewById(R.id.mytask_apply_btn);
        applyButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// Same order again, for the check in showApplyList.
        		currentTab = 3;
        		loadTasks(3);     
        	}
        });
        
        // 显示或加载任务
		loadTasks(currentTab);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		//activity 进场动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void finish(){
		super.finish();
		//activity 离场动画
		overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
	
    /**
     * Replaces the container contents with a single centred spinner, 100 px wide and full height.
     */
    public void showLoading(){
    	
    	// 载入等待
    	ProgressBar progressBar= new ProgressBar(this);
    	LinearLayout mtcontainer = (LinearLayout)findViewById(R.id.mytask_infor_list);
		mtcontainer.removeAllViews();
		mtcontainer.addView(progressBar);
		
		// Read only after addView, because the bar gets LinearLayout params from its parent there;
		// before that this cast would have nothing to work on.
		LinearLayout.LayoutParams pb = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
		pb.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		pb.width = 100;
		pb.gravity = Gravity.CENTER;	
		progressBar.setLayoutParams(pb);
    }
    

    /**
     * Callers pass only currentTab, which always holds 1, 2 or 3.
     */
    public void loadTasks(final int type){
    	
    	LinearLayout mtcontainer = (LinearLayout)findViewById(R.id.mytask_infor_list);
		mtcontainer.removeAllViews();// 清空原列表
		
		// 载入等待
    	showLoading();
    	
		String taskUrl = "";
    	
		System.currentTimeMillis();
		
		// The three request URLs differ only in the f value. Each branch also gives its own button
		// white text on a highlighted background and orange text to the other two; the start tab
		// uses a plain colour, while join and apply use bordered drawables.
		if(type==1){// 发起
			taskUrl = "https://www.taskserver.example/qz/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			
			startButton.setBackgroundColor(this.getResources().getColor(R.color.qiezi_orange));
			startButton.setTextColor(this.getResources().getColor(R.color.qiezi_white));
			
			joinButton.setBackgroundColor(this.getResources().getColor(R.color.trans_btn));
			joinButton.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
			
			applyButton.setBackgroundColor(this.getResources().getColor(R.color.trans_btn));
			applyButton.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
		}
		
		if(type==2){// 参与
			taskUrl = "https://www.taskserver.example/qz/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			
			joinButton.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
			joinButton.setTextColor(this.getResources().getColor(R.color.qiezi_white));
			
			startButton.setBackgroundResource(R.drawable.menuborder_centerbtn_bg);
			startButton.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
			
			applyButton.setBackgroundColor(this.getResources().getColor(R.color.trans_btn));
			applyButton.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
			
		}
		
		if(type==3){// 申请
			taskUrl = "https://www.taskserver.example/qz/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			
			applyButton.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
			applyButton.setTextColor(this.getResources().getColor(R.color.qiezi_white));
			
			startButton.setBackgroundResource(R.drawable.menuborder_centerbtn_bg);
			startButton.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
			
			joinButton.setBackgroundColor(this.getResources().getColor(R.color.trans_btn));
			joinButton.setTextColor(this.getResources().getColor(R.color.qiezi_orange));
		}

		// The URL goes to buildSignedUrl with its uppercase placeholders as written; nothing in
		// this class substitutes them.
		String taskSignedUrl = app.buildSignedUrl(taskUrl);

		FinalHttp abhttp = FinalHttpUtils.getFinalHttp(MytaskActivity.this);
		abhttp.addHeader("Cookie", app.getCookieJson());// 添加Cookie
		
		AjaxCallBack<Object> callback = new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object str) {
				
				// The cast assumes the response body arrives as a String.
				String result = (String) str;
				// 调取数据解析存储
				taskStore.readtask(result, 0, type);

				// Each tab records its own timestamp, and only on success: tab 1 sets the task
				// time, 2 the note time and 3 the push time.
				if (type == 1) {
					showStartList(1);
					
					app.setLastTaskTime(System.currentTimeMillis());
				}

				if (type == 2) {
					showJoinList(1);
					
					app.setLastNoteTime(System.currentTimeMillis());					
				}
										
				if (type == 3) {
					showApplyList(1);
					
					app.setLastPushTime(System.currentTimeMillis());					
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				// On failure the list is still rebuilt, with flag 0 instead of 1, so the spinner
				// is replaced; the toast follows.
				if (type == 1) {
					showStartList(0);
				}

				if (type == 2) {
					showJoinList(0);
				}
										
				if (type == 3) {
					showApplyList(0);
				}
				
				Toast.makeText(MytaskActivity.this,
						"网络不给力!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long count, long current) {
			}

		};
		
		// Returns at once, and the spinner stays until one of the callbacks rebuilds the
		// container.
		abhttp.get(taskSignedUrl, callback);

	}
	
	// 我发起的任务列表
	public void showStartList(int flagB){
		
		if(currentTab == 1){
			LinearLayout mtcontainer = (LinearLayout)findViewById(R.id.mytask_infor_list);
			// The rebuild is skipped if the container cannot be found.
			if(mtcontainer!=null){
			mtcontainer.removeAllViews();// 清空原列表
			mtcontainer.addView(new TaskListFactory(MytaskActivity.this, app, columnWidth, 1, flagB).buildTaskList());
			}
		}
	}
	
	// 我参与的任务列表
	public void showJoinList(int flagB){
		
		if(currentTab == 2){
			LinearLayout mtcontainer = (LinearLayout)findViewById(R.id.mytask_infor_list);
			if(mtcontainer!=null){
			mtcontainer.removeAllViews();// 清空原列表
			mtcontainer.addView(new TaskListFactory(MytaskActivity.this, app, columnWidth, 2, flagB).buildTaskList());
			}
		}
	}
	
	// 我申请的任务列表
	public void showApplyList(int flagB){
		
		if(currentTab == 3){
			LinearLayout mtcontainer = (LinearLayout)findViewById(R.id.mytask_infor_list);
			if(mtcontainer!=null){
			mtcontainer.removeAllViews();// 清空原列表
			mtcontainer.addView(new TaskListFactory(MytaskActivity.this, app, columnWidth, 3, flagB).buildTaskList());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Each bitmap is recycled only if set and the field is then cleared, so a later pass
		// cannot touch a recycled bitmap.
		if (headerBitmap != null) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
		if (footerBitmap != null) {
			footerBitmap.recycle();
			footerBitmap = null;
		}
	}
	
	
}
