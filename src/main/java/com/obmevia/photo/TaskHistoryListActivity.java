/*
 * Shows a history task list. onCreate reads the color and title extras and the screen size, sets
 * up the title bar, and then starts two independent asynchronous GETs. One fills historyItems from
 * the "his" array. The other loads tasks into the shared TaskManager and then draws the list.
 * contentLayout is a single container that is switched between a spinner, a reload page and the
 * list, and each show method clears it first. Item clicks come back through the Handler as message
 * 9 carrying a NewTask, which opens a DeepLinkIntent.
 */
package com.obmevia.photo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.RecommendStore;
import com.obmevia.photo.widget.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskHistoryListActivity extends BaseActivity {
	private PhotoApplication app;
	private TaskManager taskStore;
	private LinearLayout contentLayout;
	private int sysColor;
	private String title;
	private int screenHeight;
	private int screenWidth;
	private List<Map<String, String>> historyItems;
	/**
	 * Sent as the "his" query value and also passed to RecommendStore, so the request and the
	 * built list use the same value.
	 */
	private int historyStart = 0;

	/**
	 * Passed to RecommendStore in showList and created during field initialization, so its
	 * messages are handled on the thread that built the activity.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// a history item in the list was clicked
			case 9:
				// For code 9, msg.obj must be a NewTask or this cast throws; all other codes fall
				// through and are ignored.
				NewTask data = (NewTask)msg.obj;
				DeepLinkIntent intent4 = new DeepLinkIntent(TaskHistoryListActivity.this, data.getPara4());
				// The opened screen gets the fixed history color resource, not the sysColor this
				// activity received.
				intent4.putExtra("syscolor", getResources().getColor(R.color.history_color));
				intent4.putExtra("title", title);
				startActivity(intent4);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		app = (PhotoApplication) getApplication();
		// Falls back to SysBackgroundColor.color when the caller sent no "syscolor" extra.
		sysColor = getIntent().getIntExtra("syscolor", SysBackgroundColor.color);
		title = getIntent().getStringExtra("title");
		historyItems = new ArrayList<Map<String,String>>();
		taskStore = app.getTaskManager();
		DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
    	// Both sizes are used to scale the header and are handed to RecommendStore.
    	screenHeight = metric.heightPixels;
    	screenWidth = metric.widthPixels;

		// initView must run before loadData, because fetchTasks immediately calls showLoading,
		// which uses contentLayout.
		initView();
		loadData();
	}
	private void initView(){
		LinearLayout backBtn = (LinearLayout)findViewById(R.id.return_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(title);
		contentLayout = (LinearLayout)findViewById(R.id.his_list_content);
		contentLayout.removeAllViews();
	}
	private void loadData(){
		// The two requests run in parallel, and the task list does not wait for the titles.
		loadHistoryTitles();
		fetchTasks();
	}
	private void fetchTasks(){
		// Clearing first makes the size()==0 check in onFailure reflect only this fetch.
		taskStore.clearnewtask();
		showLoading();
		// the upper-case placeholders are filled in by buildCityUrl
		String url = "https://www.photo-tasks.example/app/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				+"&sort="+app.selectedTab
				+"&his="+historyStart;
		String postUrl = app.buildCityUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie",app.getCookieJson());

		fh.get(postUrl,new AjaxCallBack<Object>(){

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				// The response is parsed into taskStore before showList rebuilds the list.
				taskStore.readtask((String) t,0,0);
				//记录本次访问的时间
				app.setLastCheckTime(System.currentTimeMillis());
				showList();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The reload page appears only when the tab is not 101 and no tasks were loaded;
				// otherwise the list is redrawn with whatever tasks are present, and a toast is
				// shown.
				if(app.selectedTab!=101 && taskStore.getTask().size()==0){
					showReloadPage();
				}else{
					showList();
					Toast.makeText(TaskHistoryListActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}
			}

		});
	}
	public void showLoading(){
		ProgressBar pb = new ProgressBar(this);
		contentLayout.removeAllViews();
		contentLayout.addView(pb);
		// This cast works only after addView, which gives the bar LinearLayout params.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pb.getLayoutParams();
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.width = 100;
		params.gravity = Gravity.CENTER;
		pb.setLayoutParams(params);
	}
	public void showReloadPage(){
		contentLayout.removeAllViews();
		// Inflating with a null parent drops the root's layout params, so they are set explicitly
		// on the next lines.
		FrameLayout root = (FrameLayout) (LayoutInflater.from(this).inflate(R.layout.reflash_page, null));
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(flParams);
		ImageButton reBtn = (ImageButton) root.findViewById(R.id.reflash_btn);
		reBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retrying re-runs only the task fetch and shows the spinner again; the history
				// titles are not requested again.
				fetchTasks();
			}
		});
		contentLayout.addView(root);
		Toast.makeText(TaskHistoryListActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
	}
	public void showList(){
		contentLayout.removeAllViews();
		RecommendStore rs = new RecommendStore(this, app, screenWidth, screenHeight, app.selectedTab, 0,null,historyStart,handler);
		RefreshListView lv = rs.buildList(createHeader(), null);
		contentLayout.addView(lv);
	}
	private View createHeader(){
		View headerView = getLayoutInflater().inflate(R.layout.history_list_header, null);
		AbsListView.LayoutParams lvParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The multiplication happens before the division to keep precision; for example, a
		// screenHeight of 1920 gives 496*1920/1850 = 514 px.
		lvParams.height = 496*screenHeight/1850;
		headerView.setLayoutParams(lvParams);
		ImageView imgTop = (ImageView)headerView.findViewById(R.id.his_list_top_img);
		ViewGroup.LayoutParams imgTopParams = imgTop.getLayoutParams();
		imgTopParams.height = 496*screenHeight/1850;
		imgTop.setLayoutParams(imgTopParams);
		ImageView mask = (ImageView)headerView.findViewById(R.id.his_list_top_mask);
		ViewGroup.LayoutParams maskParams = mask.getLayoutParams();
		// The mask uses its own ratio; for example, a screenHeight of 1920 gives 628*1920/1828 =
		// 659 px, which is taller than the image.
		maskParams.height = 628*screenHeight/1828;
		mask.setLayoutParams(maskParams);
		TextView dayTxt = (TextView)headerView.findViewById(R.id.his_list_top_day);
		TextView monthAndYearTxt = (TextView)headerView.findViewById(R.id.his_list_top_month_year);
		Calendar c = Calendar.getInstance();
		dayTxt.setText(c.get(Calendar.DAY_OF_MONTH)+"日");
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM",Locale.ENGLISH);
		// Locale.ENGLISH makes "MMM" yield an English month abbreviation, which is joined to the
		// year with a dot.
		monthAndYearTxt.setText(dateFormat.format(new Date())+"."+c.get(Calendar.YEAR));
		int selectId = app.selectedId;
		// Any selectedId other than -1 hides the mask, but only the values 1 and 2 replace the top
		// image; other values keep the layout's default image.
		if(selectId!=-1){
			mask.setVisibility(View.GONE);
			switch(selectId){
			case 1:
				imgTop.setImageResource(R.drawable.dailyheader1);
				break;
			case 2:
				imgTop.setImageResource(R.drawable.dailyheader2);
				break;
			}

		}
		return headerView;
	}
	private void loadHistoryTitles(){
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie",app.getCookieJson());
		fh.get("https://www.photo-sys.example/app/getsys",new AjaxCallBack<Object>(){

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				String resJson = (String) t;
				try {
					JSONTokener jsonParser = new JSONTokener(resJson);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					// A missing "his" key throws JSONException, which is caught below; items added
					// before an error stay in historyItems.
					JSONArray historyJsonArray = json.getJSONArray("his");
					for(int i=0;i<historyJsonArray.length();i++){
						JSONObject historyJson = (JSONObject)historyJsonArray.get(i);
						Map<String,String> historyItem = new HashMap<String,String>();

						// A missing "hid" or "title" key leaves that entry out of the map instead
						// of failing.
						if(historyJson.has("hid"))
							historyItem.put("hid", historyJson.getString("hid"));
						if(historyJson.has("title"))
							historyItem.put("title", historyJson.getString("title"));
						historyItems.add(historyItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			// A failure is ignored, so historyItems keeps whatever it already held.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

		});
	}
}
