/*
 * Shows a list of reward tasks fetched from a server, together with a swipeable ad banner that is
 * handed to the list views, a city picker and a type filter that both trigger a reload. onCreate
 * builds the banner in initView, installs the main-thread handler, sends a one-off request that
 * fills typeList with filter types, and calls loadTasks. loadTasks shows a spinner and requests
 * tasks for app.selectedTab; the reply goes into TaskManager, or into DYJTaskDb for tab 101, and
 * then showTaskList builds the list view. A scheduler started in onStart and stopped in onStop
 * posts messages to handler that advance the banner, and PageChangeListener keeps the dots and
 * currentAdPage in step with the shown page. Handler messages 8, 9 and 101 open deep links for an
 * ad or a task and pass themeColor along.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.AdInfoManager;
import com.obmevia.photo.model.AdInfor;
import com.obmevia.photo.model.AdInforDb;
import com.obmevia.photo.model.DYJTask;
import com.obmevia.photo.model.DYJTaskDb;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskListView;
import com.obmevia.photo.widget.TaskListPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskListActivity extends BaseActivity {

    /**
     * Request code for PublishTaskCityActivity; onActivityResult reacts to a RESULT_OK reply only
     * when the request code matches this value.
     */
    private static final int GET_CITY = 15;

    /**
     * Colour from the "syscolor" extra, defaulting to a colour resource; it tints the top bar, is
     * forwarded to each deep-link intent and marks the selected entry in the type popup.
     */
    private int themeColor;
    private String title;
	private LinearLayout contentList;
	/**
	 * A third of the screen width in pixels, e.g. 360 on a 1080-pixel-wide display, passed to the
	 * list views.
	 */
	private int columnWidth;
	private int viewMode = 1;
	/**
	 * Banner view inflated in initView; it must exist before onCreate adds it to adContainer, and
	 * the same view is also passed to each list view built in showTaskList.
	 */
	private View adBanner = null;
	private SharedPreferences prefs;
	public String username = "";
	public String password = "";
	public int userId = 0;
	private TaskManager taskStore;
    private DYJTaskDb dyjTaskDb;
	private PhotoApplication app = null;
	private LinearLayout topLayout = null;
	private LinearLayout middleLayout = null;
	private LinearLayout cityArea = null;
	private LinearLayout adContainer;
	private LinearLayout bottomLayout = null;
	private AlertDialog alertDialog = null;
	private ImageView placeholderIcon = null;
	private LinearLayout returnButton = null;
	private AdInfoManager adInfoManager;
	/**
	 * Page the auto-scroll task will request next; it is written both by the scheduler thread and
	 * by onPageSelected on the main thread.
	 */
	private int currentAdPage = 0;
	/**
	 * One view per ad and one dot per ad; both have the same length, so a page index taken modulo
	 * either size picks matching items.
	 */
	private List<View> adViews;
    private ImageView[] dotViews;
    private LinearLayout taskSelect;
    private ImageView typeIcon;
    private PopupWindow typePopup;
    private AdInforDb adInfoDb = null;
    
    private RelativeLayout adLayout;
    private ViewPager adPager;
    private int height;
    private int width;
    private TextView tvTitle;

    /**
     * Recreated in each onStart and shut down in each onStop, so the banner only auto-scrolls
     * between those two calls.
     */
    private ScheduledExecutorService scheduler;    

	/**
	 * Message 20 opens MyaccountActivity with isFirstPage set to "2"; other codes are ignored.
	 * Returning false lets Handler go on to its own handleMessage.
	 */
	private Handler accountHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if ( msg.what == 20 ) {
					Intent newActivity = new Intent();
					newActivity.setClass(TaskListActivity.this, MyaccountActivity.class);
					newActivity.putExtra("isFirstPage", "2");
					startActivity(newActivity);					
				}
			return false;
		}
	});
	public Handler handler;
	/**
	 * Type filter id; 0 stands for the "all" entry in the type popup, and the value only goes to
	 * the server when selectedTab is 10.
	 */
	public int typeId = 0;
	/**
	 * Filter types as hid/title string maps, appended by the reply to the request sent in onCreate
	 * and read by showTypeWindow; until that reply arrives the popup shows only the "all" entry.
	 */
	private List<Map<String, String>> typeList = new ArrayList<Map<String, String>> ();

    @SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_page);
		
		app = ((PhotoApplication) getApplication());
		// The tab index chosen by the caller is kept on the shared application object, and
		// loadTasks and showTaskList branch on it.
		app.selectedTab = getIntent().getIntExtra("menuindex", 0);
		themeColor = getIntent().getIntExtra("syscolor", getResources().getColor(R.color.qiezi_white));
		title = getIntent().getStringExtra("title");
		
		adInfoManager = new AdInfoManager();
		taskStore = ((PhotoApplication) this.getApplication()).getTaskManager();
		dyjTaskDb = ((PhotoApplication) this.getApplication()).getDyjTaskDb();
		adInfoDb = new AdInforDb(TaskListActivity.this);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        columnWidth = metrics.widthPixels / 3;
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        
        contentList = (LinearLayout) this.findViewById(R.id.main_page_content_list);
        contentList.removeAllViews();
        
    	adContainer = (LinearLayout) this.findViewById(R.id.main_page_ad_list);
                
        userId = app.getUserIndex();
        prefs = this.getSharedPreferences("userInfo",Context.MODE_PRIVATE); 
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        
		cityArea = (LinearLayout) this.findViewById(R.id.main_page_city_area);
		cityArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newActivity = new Intent();
				newActivity.setClass(TaskListActivity.this, PublishTaskCityActivity.class);
				// The chosen city comes back through onActivityResult under GET_CITY.
				startActivityForResult(newActivity, GET_CITY);						
			}
		});
		returnButton = (LinearLayout) this.findViewById(R.id.main_page_return_btn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TaskListActivity.this.finish();
			}
		});
		
		// initView has to run before the next two lines because it creates adBanner; adding a null
		// view would throw.
		initView();

        adContainer.removeAllViews();
        adContainer.addView(adBanner);
        
        // Main-thread handler for the banner and deep links. It exists before onStart starts the
        // scheduler, whose task posts to it; message 1 moves the pager to arg1, and codes 2, 3 and
        // 1000 are accepted without any action.
        handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if ( msg.what == 1 ) {
					adPager.setCurrentItem(msg.arg1);
				}
				
				if ( msg.what == 2 ) {
				}
				
				if ( msg.what == 3 ) {
				}
				
				if ( msg.what == 8 ) {
					// Opens the ad's URI through DeepLinkIntent; the activity starts only when the
					// intent reports it was handled, while the slide transition is applied in
					// either case.
					com.obmevia.photo.model.AdInfo adInfo = (AdInfo) msg.obj;
					DeepLinkIntent intent = new DeepLinkIntent(TaskListActivity.this, adInfo.getUri());
					intent.putExtra("syscolor", themeColor);
	                if (intent.handled) {
		                startActivity(intent);
		            }
					TaskListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				
				if ( msg.what == 9 ) {
					// Same flow for a task, using its getPara4 value as the link.
					NewTask task = (NewTask) msg.obj;
			        DeepLinkIntent intent = new DeepLinkIntent(TaskListActivity.this, task.getPara4());
					intent.putExtra("syscolor", themeColor);
			        if (intent.handled) {
			        	startActivity(intent);
			        }
					TaskListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				
                if ( msg.what == 101 ) {
                    DYJTask task = (DYJTask) msg.obj;
                    // DYJTaskDb tasks are opened through a link made of the dyjshow scheme
                    // followed by the task id.
                    DeepLinkIntent intent = new DeepLinkIntent(TaskListActivity.this, "dyjshow://"+ task.getTaskid());
					intent.putExtra("syscolor", themeColor);
                    if (intent.handled) {
                        startActivity(intent);
                    }
                    TaskListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
				
				if ( msg.what == 1000 ) {					
				}
				return false;
			}
		});
		
        // Fetches the filter types once per onCreate, sending the application's cookie JSON as the
        // Cookie header.
        final FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get("https://www.photo-app.example/app/getsys", new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
                try {
                    // The reply must be a JSON object whose "his" array holds objects; a
                    // JSONException stops the loop but keeps the entries already added, and a
                    // failed request leaves typeList unchanged.
                    JSONObject object = (JSONObject) new JSONTokener((String) t).nextValue();
                    JSONArray list = object.getJSONArray("his");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonObj = (JSONObject) list.get(i);
                        Map<String, String> map = new HashMap<String, String>();
                        // Keys are copied only when present, so a map can lack "hid";
                        // showTypeWindow parses that value with Integer.parseInt, which throws on
                        // null.
                        if (jsonObj.has("hid"))
                            map.put("hid", jsonObj.getString("hid"));
                        if (jsonObj.has("title"))
                            map.put("title", jsonObj.getString("title"));
                        typeList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }

        });
		
		loadTasks();
	}

    @Override
    public void onStart() {
        super.onStart();
        // A new executor each time, because one that was shut down in onStop cannot be reused. The
        // first tick comes 5 seconds after onStart, then one every 3 seconds.
        scheduler = Executors
                .newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new AdAutoScrollTask(), 5, 3, TimeUnit.SECONDS);
    }
    
    @Override
    public void finish() {
    	super.finish();
    	this.overridePendingTransition(R.anim.nothing, R.anim.out_to_right); 
    }
    
    @Override
    public void onStop() {
        // After shutdown no further periodic ticks run; this expects onStart to have created the
        // executor first.
        scheduler.shutdown();
        super.onStop();
    }

	public void loadTasks() {
		adContainer.setVisibility(View.GONE);
        contentList.removeAllViews();
        contentList.setBackgroundColor(0xffeef1eb);
        
        tvTitle = (TextView) this.findViewById(R.id.task_dayleft);
        // The title from the intent is restored on each load, so callers that want another title,
        // such as the type popup, set it after calling this method.
        tvTitle.setText(title);
        
        RelativeLayout topBar = (RelativeLayout) this.findViewById(R.id.main_page_bar);
        topBar.setVisibility(View.VISIBLE);
        
        if (app.selectedTab == 101) {
            tvTitle.setText("主题悬赏");
        }
        topBar.setBackgroundColor(themeColor);

		if ( adBanner != null ) {
			adBanner.setVisibility(View.VISIBLE);
		}

		TextView city = (TextView) this.findViewById(R.id.main_page_city);
		// City label: a placeholder when both the located city and the manually chosen mcity are
		// empty, otherwise mcity when set, else the located city with the 市 character removed.
		if ( app.getCity().equals("") && app.mcity.equals("")){
			city.setText("城市");
		} else {
			city.setVisibility(View.VISIBLE);
			if ( app.mcity.equals("")) {
				city.setText(app.getCity().replaceAll("市",""));
			} else {
				city.setText(app.mcity);
			}
		}
		
		// Both stores are cleared with clearnewtask whichever tab is active, then the spinner
		// replaces the current list until the reply arrives.
		taskStore.clearnewtask();
		dyjTaskDb.clearnewtask();
		showLoading();
		
        String url;
        // Tab 101 uses a separate endpoint with a fixed page size; other tabs send the tab index
        // as the sort value, e.g. tab 3 ends the query with sort=3.
        if (app.selectedTab == 101){
            url = "https://www.rewards.example/rs/getdyj.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        }else {
            url = "https://www.rewards.example/rw/tasklist.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION&sort=";
            url += String.valueOf(app.selectedTab);
        }
        
        // Only tab 10 sends the type filter, e.g. typeId 4 appends &his=4 and typeId 0 appends
        // &his=0.
        if(app.selectedTab == 10){
            url += "&his=" + typeId;
        }
        
        // The URL, with its upper-case tokens still in place, goes through app.buildCityUrl before
        // the request.
        String requestUrl = app.buildCityUrl(url);
        final FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
			    // The same response text is parsed by the store for the active tab and by
			    // adInfoManager, then the check time is recorded and the list rebuilt.
			    if(app.selectedTab == 101){
	                dyjTaskDb.readtask((String) t, 0, 0);
			    }else
			        taskStore.readtask((String) t, 0, 0);
				
				adInfoManager.readData((String) t);
				app.setLastCheckTime(System.currentTimeMillis());
				showTaskList();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			    // The retry screen replaces the spinner only when the active tab's store holds no
			    // tasks; otherwise the stored tasks are shown along with a network warning toast.
			    if (app.selectedTab != 101 && taskStore.getTask().size() == 0) {
				    showRetry();
			    } else if (app.selectedTab == 101 && dyjTaskDb.getTask().size() == 0){
			        showRetry();            
			    } else {
				    showTaskList();
				    Toast.makeText(TaskListActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			    }
			}

			@Override
			public void onStart() {
			}
		});
		// Hidden after each load; showTypeWindow switches its image between the up and down
		// arrows.
		typeIcon.setVisibility(View.GONE);
	}
	

	public void showLoading() {
		// The ProgressBar is added before its layout params are read because addView gives it
		// LinearLayout.LayoutParams; before that getLayoutParams returns null and the field writes
		// below would fail.
		ProgressBar loadingBar = new ProgressBar(TaskListActivity.this);
		contentList.removeAllViews();
		contentList.addView(loadingBar);
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingBar.getLayoutParams();
    	params.height = LinearLayout.LayoutParams.MATCH_PARENT;
    	params.width = 100;
    	params.gravity = Gravity.CENTER;
    	loadingBar.setLayoutParams(params);
	}
	
	public void showRetry() {
		contentList.removeAllViews();
		// Inflated with a null parent, so the layout's own root params are dropped and
		// match-parent params are set here instead.
		FrameLayout retryLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.reflash_page, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		retryLayout.setLayoutParams(params);
		ImageButton retryButton = (ImageButton) retryLayout.findViewById(R.id.reflash_btn);
		// Retry runs loadTasks again with the same tab, city and typeId.
		retryButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				loadTasks();
			}
		});
		contentList.addView(retryLayout);
		Toast.makeText(TaskListActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Replaces the spinner or retry view with a newly built list on each call; every list view
	 * gets the same adBanner, columnWidth and tab.
	 */
	public void showTaskList() {
		contentList.removeAllViews();

        RelativeLayout topBar = (RelativeLayout) this.findViewById(R.id.main_page_bar);
        topBar.setVisibility(View.VISIBLE);

		if ( adBanner != null ) {
			adBanner.setVisibility(View.VISIBLE);
		}

		RefreshListView taskList = null;
		// Tab 101 gets a TaskListView; any other tab gets a TaskListPanel that also receives
		// typeId and adInfoManager. Both viewMode branches build the same views.
		if ( viewMode == 1 ) {
		    if(app.selectedTab == 101){
		        TaskListView listView = new TaskListView(this, app, columnWidth, app.selectedTab, 0, adBanner);
                taskList = listView.createListView(null, null);
                
            } else{
                TaskListPanel panel = new TaskListPanel(this, app, columnWidth, app.selectedTab, 0, adBanner, typeId, adInfoManager);
                taskList = panel.createTaskList(null, null);
                
            }
		} else {
		    if(app.selectedTab == 101){
                TaskListView listView = new TaskListView(this, app, columnWidth, app.selectedTab, 0, adBanner);
                taskList = listView.createListView(null, null);

            }else{
                TaskListPanel panel = new TaskListPanel(this, app, columnWidth, app.selectedTab, 0, adBanner, typeId, adInfoManager);
                taskList = panel.createTaskList(null, null);

            }
		}
		contentList.addView(taskList);		
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 11 dp gives 16.5 + 0.5 = 17.
	 */
	public int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Runs on the scheduler thread, so it only posts message 1 and leaves the actual page change
	 * to the main-thread handler.
	 */
	class AdAutoScrollTask implements  Runnable {      
        
        public void run() {  
            synchronized (adPager) {   
                Message msg = handler.obtainMessage();
                msg.what = 1;
                // Sends the current value, then increments. With currentAdPage at 0 after start,
                // the first tick asks for page 0, which is already shown, and leaves 1 for the
                // next tick; onPageSelected then overwrites the counter with the page actually
                // selected.
                msg.arg1 = currentAdPage;
                currentAdPage++;
                handler.sendMessage(msg);
            }             
        }      
    }


    /**
     * Builds the banner: one image page per stored front ad, or five bundled images when none are
     * stored, a matching row of dots, and a pager adapter that wraps positions so the pages
     * repeat.
     */
    private void initView(){    	
    	taskSelect = (LinearLayout) findViewById(R.id.task_select);
    	taskSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    	
    	tvTitle = (TextView) findViewById(R.id.task_dayleft);
    	typeIcon = (ImageView) findViewById(R.id.type_icon);
    	
    	getLayoutInflater();        
        adBanner = LayoutInflater.from(TaskListActivity.this).inflate(R.layout.ad_banner, null);        
        adLayout = (RelativeLayout) adBanner.findViewById(R.id.ad_layout);
        adPager = (ViewPager) adBanner.findViewById(R.id.ad_banner_viewpager);

        adViews = new ArrayList<View>();
        List<AdInfor> list = adInfoDb.getFrontAd();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        if(list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                ImageView imgView = new ImageView(TaskListActivity.this);
                imgView.setLayoutParams(params);
                imgView.setScaleType(ScaleType.FIT_XY);
    
                ImageLoader.getInstance().displayImage(list.get(i).getAndroidimage(), imgView);
                // The owner id is carried on the view tag and read back with an Integer cast on
                // click; owner 0 makes the click do nothing, and any other value opens
                // CompanyActivity for that owner.
                imgView.setTag(list.get(i).getOwner());
                imgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ownerid = (Integer) v.getTag();
                        if(ownerid != 0){
                            Intent newActivity = new Intent();
                            newActivity.setClass(TaskListActivity.this, CompanyActivity.class);
                            newActivity.putExtra("owner", ownerid);
                            startActivity(newActivity);
                        }
                    }
                });
                adViews.add(imgView);
            }
        } else{
            // Fallback of five bundled images, one per index, with no click handler.
            for (int i = 0; i < 5; i++) {
                ImageView imgView = new ImageView(TaskListActivity.this);
                imgView.setLayoutParams(params);
                imgView.setScaleType(ScaleType.FIT_XY);
                if (i == 0) {
                    imgView.setImageResource(R.drawable.ad1);

                }
                if (i == 1) {
                    imgView.setImageResource(R.drawable.ad2);
                }
                if (i == 2) {
                    imgView.setImageResource(R.drawable.ad3);
                }
                if (i == 3) {
                    imgView.setImageResource(R.drawable.ad4);
                }
                if (i == 4) {
                    imgView.setImageResource(R.drawable.ad5);
                }
                adViews.add(imgView);
            }
        }

        // 轮播图下面的点
        ViewGroup dotGroup = (ViewGroup) adBanner.findViewById(R.id.ad_banner_dots);

        // One dot per page, 11 dp square; dot 0 starts highlighted to match the pager's initial
        // item 0.
        dotViews = new ImageView[adViews.size()];
        dotGroup.removeAllViews();
        
        for (int i = 0; i < adViews.size(); i++) {
            ImageView imgView = new ImageView(TaskListActivity.this);
            LayoutParams params2 = new LayoutParams(dpToPx(11), dpToPx(11));

            imgView.setLayoutParams(params2);
            dotViews[i] = imgView;

            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.v1adpoint2);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.v1adpoint3);
            }
            dotGroup.addView(dotViews[i]);
        }
        
        PagerAdapter adPagerAdapter = new PagerAdapter() {
            
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {

                // The pages are the ad views themselves, so an identity check is the match.
                return arg0 == arg1;
            }
            
            @Override
            public int getCount() {

                // With three or more ads, the pager reports an effectively endless page count so
                // swiping and auto-scroll never reach an end. Each position maps to an ad by
                // position % adViews.size(); for example, with 3 ads, position 7 shows ad 1. Fewer
                // ads get one page each, so no view is needed by two live pages at once.
                return adViews.size() < 3 ? adViews.size() : Integer.MAX_VALUE;
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // The same view backs every position that maps to the same index, so the view to
                // remove is found with the same modulo used in instantiateItem.
                // A view that also backs the current page is left attached.
                if (position % adViews.size() != adPager.getCurrentItem() % adViews.size()) {
                    container.removeView(adViews.get(position % adViews.size()));
                }
            }
            
            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }
            
            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Guards an empty list, where the modulo below would divide by zero.
                if(adViews.size() == 0){
                    return null;
                }
                // Because positions repeat, the view for this index may still be attached under
                // another position, and a View can have only one parent, so it is detached first;
                // e.g. with 3 ads, position 4 reuses the view of position 1.
                if (adViews.get(position % adViews.size()).getParent() != null) {
                    ((ViewPager) adViews.get(position % adViews.size()).getParent()).removeView(adViews.get(position
                            % adViews.size()));
                }
                ((ViewPager) container).addView(adViews.get(position % adViews.size()), 0);
                return adViews.get(position % adViews.size());
            }
        };
        adPager.setAdapter(adPagerAdapter);
        adPager.setOnPageChangeListener(new PageChangeListener());
        adPager.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                PointF downP = new PointF();
                PointF curP = new PointF();
                int action = event.getAction();
                // On down, move and up the pager asks its parents not to intercept, so a scrolling
                // parent does not take horizontal swipes; returning false leaves the event to the
                // pager's own handling.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                    if (downP.x == curP.x && downP.y == curP.y) {
                        return false;
                    }
                }
                return false;
            }
        });
        // Starts on page 0, which matches the highlighted first dot and the initial currentAdPage.
        adPager.setCurrentItem(0);
    }
    
    private final class PageChangeListener implements OnPageChangeListener {

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */

        public void onPageSelected(int position) {
            // Highlights the dot for position modulo the dot count and resets all the others, e.g.
            // with 5 dots, position 12 lights dot 2.
            for (int i = 0; i < dotViews.length; i++) {
                dotViews[position % dotViews.length].setBackgroundResource(R.drawable.v1adpoint2);

                if (position % dotViews.length != i) {
                    dotViews[i].setBackgroundResource(R.drawable.v1adpoint3);
                }
            }

            // Syncing the counter makes the next auto-scroll tick continue from the page the user
            // swiped to.
            currentAdPage = position;
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to GET_CITY is handled, and its data is expected to carry a
        // "city" extra.
        switch(resultCode)  {
            case RESULT_OK:{
                if ( requestCode == GET_CITY ) {
                    String city = data.getExtras().getString("city");
                    // Reloads only for a non-empty city that differs from mcity; picking the
                    // current city again changes nothing.
                    if ( !city.equals("") && !app.mcity.equals(city)) {
                        app.mcity = city;
                        TextView cityText = (TextView) findViewById(R.id.main_page_city);
                        cityText.setText(city);
                        loadTasks();
                    }
                }
            }
        }
    }

    /**
     * Builds a new popup on each call: an "all" entry plus one entry per typeList map, with the
     * entry matching typeId coloured with themeColor. It is focusable and outside-touchable, so a
     * touch outside it or the back key closes it.
     */
    @SuppressWarnings("deprecation")
    public void showTypeWindow(View v) {
        LinearLayout dialog = (LinearLayout) LayoutInflater.from(TaskListActivity.this).inflate(R.layout.dream_type_dialog, null);
        typePopup = new PopupWindow(TaskListActivity.this);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.setFocusable(true);
        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);
        typePopup.setContentView(dialog);
        typePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        typePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        
        LinearLayout dreamTypeList = (LinearLayout) dialog.findViewById(R.id.dream_type_list);
        TextView all = new TextView(this);
        all.setText("全部悬赏");
        all.setTextColor(0xffffffff);
        all.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        all.setPadding(0, 20, 0, 20);
        all.setGravity(Gravity.CENTER_HORIZONTAL);
        dreamTypeList.addView(all);

        if (typeId == 0){
            all.setTextColor(themeColor);
        }
        all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses, resets the filter and reloads; the title is set after loadTasks
                // because loadTasks resets it to the intent title.
                if (typePopup != null) {
                    typePopup.dismiss();
                    typeId = 0;
                    loadTasks();
                    tvTitle.setText("全部悬赏");
                }

            }
        });

        TextView typeText = new TextView(this);
        for (int i = 0; i < typeList.size(); i++) {
            typeText = new TextView(this);
            Map<String, String> map = typeList.get(i);
            typeText.setText(map.get("title"));
            typeText.setTextColor(0xffffffff);
            typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            typeText.setPadding(0, 20, 0, 20);
            typeText.setGravity(Gravity.CENTER_HORIZONTAL);
            dreamTypeList.addView(typeText);
            // The hid string is carried on the tag and parsed back to an int when the entry is
            // clicked.
            typeText.setTag(map.get("hid"));
            if ( typeId == Integer.parseInt(map.get("hid"))) {
                typeText.setTextColor(themeColor);
            }
            typeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (typePopup != null) {
                        typePopup.dismiss();
                        String hid = view.getTag().toString();
                        int texttype = Integer.parseInt(hid);
                        typeId = texttype;
                        loadTasks();
                        // The clicked entry's text plus a suffix becomes the title, again set
                        // after loadTasks so that it is not overwritten.
                        tvTitle.setText(((TextView)view).getText() + "悬赏");
                    }

                }
            });
        }

        // The popup is shown before isShowing is checked, so the icon normally switches to the up
        // arrow here, and the dismiss listener puts the down arrow back.
        typePopup.showAsDropDown(v);
        typePopup.update();
        typePopup.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss() {
                typeIcon.setImageResource(R.drawable.arrow_down);
            }
        });
        if ( typePopup.isShowing()) {
            typeIcon.setImageResource(R.drawable.arrow_up);
        } else {
            typeIcon.setImageResource(R.drawable.arrow_down);
        }
    }


}
