/*
 * Runs the home screen: a task-list tab, a tab for the user's own tasks, a swiping ad banner, an
 * optional pager of pinned tasks, a bottom bar with a category popup, and a "mine" menu.
 * onActivityCreated wires every button, builds both banners and the main Handler, then loads the
 * tab picked by currentpage and page; onStart starts a timer that advances the banner until
 * onStop. Each loader fetches over FinalHttp with the app cookie and parses the reply into the
 * shared taskdb or picdb. It then calls a show method, which swaps one list view into content. The
 * fields page, lastpage, goal and currentpage, with page mirrored into app.menuindex, decide which
 * list is requested and which show calls may draw.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.AdInfoManager;
import com.obmevia.photo.model.AdInfor;
import com.obmevia.photo.model.AdInforDb;
import com.obmevia.photo.model.AdStick;
import com.obmevia.photo.db.NewTaskManger;
import com.obmevia.photo.model.PicDb;
import com.obmevia.photo.db.CategoryManager;
import com.obmevia.photo.widget.MytaskView;
import com.obmevia.photo.widget.NewpicOverview;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskOverview;
import com.obmevia.photo.widget.tipsdialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述: 首页
 */
public class StartFragment extends Fragment {

	/* 全局变量 */
	private PhotoApplication app = null;
	private Button taskbtn = null;   //按钮区域
	private LinearLayout publishbtn = null;  //发布按钮区域
	private LinearLayout cityarea = null;    //城市选择区域
	private Button picbtn = null;    //照片按钮
	private ImageButton showmenubtn = null;  //显示菜单按钮
	/**
	 * 1 shows the task tab and 2 the user's own tasks; showTask and showTaskError draw only when
	 * it is 1 and showapply only when it is 2, so a reply that arrives after a tab switch is
	 * dropped.
	 */
	private int currentpage = 1;  //当前页面
	/**
	 * Set by every show method to the list it just placed in content; taskDataChanged and
	 * taskResume send their refresh calls here.
	 */
	private RefreshListView currentlist = null;    //当前列表
	private LinearLayout homell = null;    //首页按钮
	private LinearLayout gaolll = null;    //悬赏目标按钮
	private LinearLayout sortll = null;    //分类按钮
	private LinearLayout minell = null;    //我的按钮
	private ImageView bbtn = null;    //底部显示按钮
	private LinearLayout goalarea = null;    //悬赏目标区域
	private LinearLayout sortarea = null;    //全部分类区域
	private LinearLayout minearea = null;    //我的区域
	/**
	 * Appended to the list request as sort=page and copied into app.menuindex so other screens can
	 * read and set it; reflash reads it back when this screen returns.
	 */
	public int page = 1;    //1最新，2附近，3高额，4游戏，5热门，11我的
	private PopupWindow bottomWindow;    //底部弹出框
	private PopupWindow sortWindow;    //全部分类弹出框
	private PopupWindow noteWindow;    //悬赏说明弹出框
	private CategoryManager categorydb;//分类数据库
	private LinearLayout content = null;    //中间内容区域
	/**
	 * Set in onActivityCreated to a third of the screen width in pixels by integer division, e.g.
	 * 1080 px gives 360 and 1081 px also gives 360; passed to every list view this class builds.
	 */
	private int wvheight;    //宽度
	/**
	 * Reward-target filter chosen in the category popup; 0 means no filter and is left out of the
	 * request, while 1 to 4 are sent as goal=N.
	 */
	private int goal = 0;   //目标悬赏
	private PicDb picdb;    //图片数据库
	private NewTaskManger taskdb;    //悬赏数据库
	/**
	 * Runs on the main thread: code 1 moves the banner, 2 the pinned pager, 3 opens the note
	 * window and 1000 draws the downloaded avatar into userhead. Background work posts here
	 * because views may only be touched on the main thread.
	 */
	private Handler handler;    //主页面使用的handler
	/**
	 * The inflated banner layout; it is attached to adcontent once and afterwards only shown or
	 * hidden by the task and mine screens.
	 */
	private View adview;
	private LinearLayout adcontent;
	/**
	 * Image loader for banner and pinned-task pictures; its loading placeholder is a setting on
	 * this one instance, so each caller sets its own placeholder right before displaying.
	 */
	private FinalBitmap fb;
	
	private ViewPager viewPager;   //滑动广告条
	private List<View> viewList;   //滑动广告条
	/**
	 * One dot per banner page; dot i stands for every pager position that equals i modulo the
	 * number of pages.
	 */
	private ImageView[] imageViews;    //点
	private PagerTabStrip pagerTabStrip;
	private PagerTitleStrip pagerTitleStrip;
	
	private List<View> viewList1;   //悬赏广告条
	/**
	 * Pinned-task pager layout built by initView1, or null when the database holds no pinned ads.
	 */
	private View stickview;
	private ImageView[] imageViews1;    //点
	private ViewPager viewPager1;   //悬赏广告条
	
	private ViewGroup mContainer;   //总容器
	
	/**
	 * Set to 1 by the home button and a city change and to 0 by the category button; showTask
	 * reads it when building the list.
	 */
	private int showad = 1;    //是否显示广告
	private AlertDialog dialog = null;    //弹出框
	private AdInforDb adb = null;    //广告数据库
	
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Next banner position that ScrollTask sends; ScrollTask writes it on the executor thread and
	 * onPageSelected writes it on the main thread.
	 */
	private int index1 = 0;
	private int index2 = 0;
	
	//图片圆形处理
	public Bitmap myheader;
	/**
	 * Replaced each time showmine inflates its menu, so the avatar posted with message 1000 is
	 * drawn into whichever menu view is current.
	 */
	public ImageView userhead;
	
	/**
	 * Inflated without a parent, so the root's layout params are not applied against the
	 * container; all views are later looked up through the activity in onActivityCreated.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_page, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (PhotoApplication) getActivity().getApplication();  //app初始化
		taskdb = app.getTaskDb();    //初始化悬赏数据库
		picdb = app.getPicDb();  //初始化图片数据库
		categorydb = new CategoryManager(getActivity(), app);  //初始化分类数据库
		categorydb.refreshcategory();;  //刷新分类类型
		adb = new AdInforDb(getActivity());   //初始化广告数据库
		fb = FinalBitmap.create(getActivity()); //FinalBitmap初始化

		//获取初始显示页面，为1000时显示首页
		if(app.menuindex==1000) page = 1;
		else page=app.menuindex;
		
		//按屏幕宽度计算列表显示尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		wvheight = dm.widthPixels/3;
		
		content= (LinearLayout)getActivity().findViewById(R.id.main_page_content_list);  //中间内容区域  
		content.removeAllViews();
		adcontent= (LinearLayout)getActivity().findViewById(R.id.main_page_ad_list);  //广告区域 
		
		//设置顶部地址显示
		TextView citytv = (TextView)getActivity().findViewById(R.id.main_page_city);
		// A city the user picked, in app.mcity, wins over the located one; the located name has
		// every 市 character removed, so 杭州市 shows as 杭州, and the placeholder text appears only
		// when both are empty.
		if(app.getCity().equals("")&&app.mcity.equals("")) {
			citytv.setText("城市");
		}else{
			citytv.setVisibility(View.VISIBLE);
			if(app.mcity.equals("")){
				citytv.setText(app.getCity().replaceAll("市", ""));
			}else {
				citytv.setText(app.mcity);
			}
		}
		
		bbtn = (ImageView)getActivity().findViewById(R.id.main_page_bottom_btn);    //底部显示按钮
		// The task list is redrawn only when page has moved away from lastpage, as it does after
		// the mine screen set page to 11.
		bbtn.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			showbottomWindow();  //显示弹出菜单
			if(page!=lastpage) {
				page = lastpage;app.menuindex = page;showTask(); //调整页面显示
			}
		}});
		
		homell = (LinearLayout)getActivity().findViewById(R.id.bottom_btn_homepage);    //homell按钮
		homell.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			// Resets to the newest-first list (page 1) and turns banner ads back on before
			// reloading from the server.
			page=1;	app.menuindex = page;
			showad = 1;
			taskFirstLoading(); //首页悬赏     
		}});
		
		gaolll = (LinearLayout)getActivity().findViewById(R.id.bottom_btn_type);    //gaolll按钮
		gaolll.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			// A user id of 0 means nobody is logged in, so the login window opens instead of the
			// account request; the same check guards every personal action in this class.
			if(app.getuserid()==0) {
				((MainActivity)getActivity()).showLoginWindow();  //弹出登录界面
			}else {
				loadMoney();  //账户界面
			}
		}});
		
		sortll = (LinearLayout)getActivity().findViewById(R.id.bottom_btn_sort);    //sortll按钮
		sortll.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			// Opens the category popup on its sort panel (flag 3) and switches showad off for the
			// next list.
			showad = 0;
			showSortWindow(3); //分类      
		}});
		
		minell = (LinearLayout)getActivity().findViewById(R.id.bottom_btn_mine);    //minell按钮
		minell.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			showmine();  //显示我的界面   
		}});
		
		// The launching screen may pass a list whose first element, an Integer, picks the starting
		// tab; with no bundle or an empty list, tab 1 is kept.
		Bundle bundle = getArguments();   //获取启动时候的页面
		if (bundle != null) {
			ArrayList alist = bundle.getParcelableArrayList("list"); 
			if(alist.size()>0) currentpage = (Integer)alist.get(0);  //设置当前启动页面	
		}
							
		taskbtn = (Button)getActivity().findViewById(R.id.main_page_task_btn);   //悬赏按钮  
		taskbtn.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			// Records tab 1 both here and in MainActivity.lastFragment before reloading, so both
			// sides agree on the active tab.
			currentpage=1;((MainActivity)getActivity()).lastFragment = 1;taskFirstLoading();  //点击开始加载
		}});
		
		publishbtn = (LinearLayout)getActivity().findViewById(R.id.main_page_publish_area);   //我要发布悬赏
		publishbtn.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			// Publishing is handled by MainActivity; this only posts PUBTASK to its handler.
			Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
	        msg.what = MainActivity.PUBTASK;
	        ((MainActivity)getActivity()).handler.sendMessage(msg);  //显示发布页面
		}});
		
		cityarea = (LinearLayout)getActivity().findViewById(R.id.main_page_city_area);   //城市选择区域
		cityarea.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			// Request code 15 is the one onActivityResult matches to read the chosen city.
			Intent intent = new Intent();intent.setClass(getActivity(), PublishTaskCityActivity.class);startActivityForResult(intent,15);
		}});
				
		showmenubtn = (ImageButton)getActivity().findViewById(R.id.main_page_menu_btn);    //显示菜单按钮
		showmenubtn.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			//打开菜单栏
			Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
	        msg.what = MainActivity.SHOWMAINMENU;
	        ((MainActivity)getActivity()).handler.sendMessage(msg);
		}});
		
		picbtn = (Button)getActivity().findViewById(R.id.main_page_pic_btn);   //拍照按钮
		picbtn.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
			if(app.getuserid()==0) {
				((MainActivity)getActivity()).showLoginWindow();
			}else {
				// Tab 2 needs a login; it loads the user's own task list through
				// applytaskFirstLoading, not the photo feed.
				currentpage=2;((MainActivity)getActivity()).lastFragment = 2;applytaskFirstLoading();  //拍照
			}
		}});
				
//		广告滑动
		initView();  //广告栏
		// initView above and initView1 here build viewPager and viewPager1, which the handler
		// below drives; viewPager1 stays null when there are no pinned ads, so message 2 may only
		// be sent once it exists.
		initView1();  //悬赏区
				
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {  //广告轮播
					viewPager.setCurrentItem(msg.arg1);
				}	
				if (msg.what == 2) {  //广告轮播
					viewPager1.setCurrentItem(msg.arg1);
				}	
				if(msg.what==3){
					shownoteWindow();
				}
				if(msg.what==1000){
					userhead.setImageBitmap(myheader);
				}
			}
		};

//		显示信息
		adcontent.removeAllViews();
		// adview is attached here once; later screens change its visibility instead of adding it
		// again.
		adcontent.addView(adview);
		// Tab 1 shows the mine menu when the saved page is 11 and the task list otherwise; any
		// other tab loads the user's own tasks.
		if(currentpage==1){
			if(page == 11) showmine();
			else taskFirstLoading();  //首页悬赏
		}else{
			applytaskFirstLoading();   //拍照
		}
		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    //当Activity显示出来后，每三秒切换一次图片显示
	    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	    scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 3, TimeUnit.SECONDS);
	    // menuindex 1000 was already turned into page 1 in onActivityCreated, which runs before
	    // onStart; here it is reset to 1 and the publish screen is requested after a 100 ms delay.
	    if(app.menuindex==1000) {   //显示发布页面
			app.menuindex = 1;
			Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
	        msg.what = MainActivity.PUBTASK;
	        ((MainActivity)getActivity()).handler.sendMessageDelayed(msg, 100);
		}
	}
    
	/**
	 * Stops the banner timer while the screen is hidden; ticks already posted to handler may still
	 * be handled.
	 */
	@Override
	public void onStop() {
	    //当Activity不可见的时候停止切换
	    scheduledExecutorService.shutdown();
	    super.onStop();
	}
	
	//检查是否有新消息
	public void checkNewMessage(){
		// Picks one of four icons for the mine button: flagB above 0 picks the unread variants,
		// and a black title (0xff000000, as the task screens set it) means the tab is not
		// selected, while showmine turns it green.
		ImageView iv = (ImageView)getActivity().findViewById(R.id.bottom_btn_mine_image);
		TextView tv = (TextView)getActivity().findViewById(R.id.bottom_btn_mine_title);
		if(app.flagB>0) {
			if(tv.getCurrentTextColor() == 0xff000000) {
				iv.setImageResource(R.drawable.v1bottombtn43);
			}else {
				iv.setImageResource(R.drawable.v1bottombtn44);
			}
		}else {
			if(tv.getCurrentTextColor() == 0xff000000) {
				iv.setImageResource(R.drawable.v1bottombtn41);
			}else {
				iv.setImageResource(R.drawable.v1bottombtn42);
			}
		}
	}
	
	/**
	 * Builds adview with one ImageView per stored front-page ad, or five bundled images when there
	 * are none, plus a row of dots and a wrapping adapter.
	 */
	private void initView() {
		//广告栏处理
        getActivity().getLayoutInflater();
        adview =  LayoutInflater.from(getActivity()).inflate(R.layout.ad_banner, null);
        viewPager = (ViewPager)adview.findViewById(R.id.ad_banner_viewpager);
        viewList = new ArrayList<View>();
        
        List<AdInfor> adlist = adb.getFrontAd();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if(adlist.size()>0){
        	for (int i = 0; i < adlist.size(); i++) {
	            ImageView iv = new ImageView(getActivity());
	            iv.setLayoutParams(mParams);
	            iv.setScaleType(ScaleType.FIT_XY);
	            // The placeholder is set again before every display because setStick sets a
	            // different one on the same loader.
	            fb.configLoadingImage(R.drawable.ad1);
	        	fb.display(iv,adlist.get(i).getAndroidimage());
	        	// The owner id is kept as the tag; an owner of 0 has no company page, so a tap on
	        	// it does nothing.
	        	iv.setTag(adlist.get(i).getOwner());
	            iv.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
	            	int own = (Integer)arg0.getTag();
	            	if(own!=0) {
	            		Intent intent = new Intent();intent.setClass(getActivity(), CompanyActivity.class);
		            	intent.putExtra("owner", own);
		            	startActivity(intent);
	        		}
				}});
	            viewList.add(iv);
	        }
        }else{
        	// Fallback banner used when no ads are stored: five bundled images with no click
        	// action.
        	for (int i = 0; i < 5; i++) {
	            ImageView iv = new ImageView(getActivity());
	            iv.setLayoutParams(mParams);
	            iv.setScaleType(ScaleType.FIT_XY);
	            if(i==0) iv.setImageResource(R.drawable.ad1);
	            if(i==1) iv.setImageResource(R.drawable.ad2);
	            if(i==2) iv.setImageResource(R.drawable.ad3);
	            if(i==3) iv.setImageResource(R.drawable.ad4);
	            if(i==4) iv.setImageResource(R.drawable.ad5);
	            viewList.add(iv);
	        }
        }
        
        ViewGroup dots = (ViewGroup)adview.findViewById(R.id.ad_banner_dots);
      	// Only dot 0 starts highlighted, matching setCurrentItem(0) at the end of this method.
      	imageViews = new ImageView[viewList.size()];
      	dots.removeAllViews();
      	for(int i=0; i<viewList.size(); i++) {
      		ImageView dotview = new ImageView(getActivity());
      		dotview.setLayoutParams(new LayoutParams(dip2px(11), dip2px(11)));
      		imageViews[i] = dotview;
      		if(i==0) {
      			dotview.setBackgroundResource(R.drawable.v1adpoint2);
      		}else {
      			dotview.setBackgroundResource(R.drawable.v1adpoint3);
      		}
      		dots.addView(imageViews[i]);
      	}
        
        PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public int getCount() {
				// With three or more pages the count is effectively endless and positions wrap by
				// modulo, e.g. 5 ads at position 12 show ad 2; with fewer the count is exact,
				// because the three pages a ViewPager keeps by default would need one view in two
				// places.
				return viewList.size() < 3 ? viewList.size() : Integer.MAX_VALUE;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Wrapping lets an off-screen position map to the view now on screen, e.g. with 3
				// ads, current item 4 and position 1 both map to view 1; removing it then would
				// blank the visible page, so it is kept.
				if (position % viewList.size() != viewPager.getCurrentItem() % viewList.size())
					container.removeView(viewList.get(position % viewList.size()));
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
				if(viewList.size()==0) return null;
				else{
					// One view serves many positions, so it may still sit in the pager under
					// another position; it is detached first because a view can have only one
					// parent.
					if (viewList.get(position % viewList.size()).getParent() != null) {
		                ((ViewPager) viewList.get(position % viewList.size()).getParent()).removeView(viewList.get(position % viewList.size()));
		            }
					((ViewPager)container).addView(viewList.get(position%viewList.size()),0);
			        return viewList.get(position % viewList.size());
				}
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new AdPageChangeListener());
		viewPager.setOnTouchListener(new View.OnTouchListener() {
	           PointF downP = new PointF();
	           PointF curP = new PointF();
	           @Override
	           public boolean onTouch(View v, MotionEvent event) {
	               int act = event.getAction();
	               // On down, move and up the parent is told not to intercept, so horizontal
	               // swipes stay with the banner when it sits in a scrolling list; every path
	               // returns false, leaving the event to the ViewPager itself.
	               if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP){
	                   ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
	                   if(downP.x==curP.x && downP.y ==curP.y){
	                       return false;
	                   }  
	              }
	              return false;
	          }
	    });
		viewPager.setCurrentItem(0);
    }
	
	/**
	 * Fills a task item layout from a pinned ad: cover image, a 21×17 dp pin icon, hidden
	 * days-left text, subject, description, and price with 元 appended.
	 */
	public void setStick(View v,final AdStick stick) {
		//设置赏金图片
        ImageView iv = (ImageView)v.findViewById(R.id.v2_task_cover_pic);
        fb.configLoadingImage(R.drawable.defaultpng);
    	fb.display(iv,"http://www.photoreward.example/"+stick.getTaLogo());
    	iv.setTag("http://www.photoreward.example/"+stick.getTaLogo());
    	
    	//设置置顶图标
    	ImageView iv1 = (ImageView)v.findViewById(R.id.v2_task_new_stat);
        iv1.setImageResource(R.drawable.v1stick);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(dip2px(21), dip2px(17));
        // The right margin is in raw pixels, unlike the dp-converted size above it.
        mParams.rightMargin = 10;
        iv1.setLayoutParams(mParams);
        
        //隐藏结束时间
        TextView tv = (TextView)v.findViewById(R.id.v2_task_dayleft);
        tv.setVisibility(View.GONE);
        
        //设置标题
        TextView tv2 = (TextView)v.findViewById(R.id.v2_task_title);
        tv2.setText(stick.getTaSubject());
        
        //设置描述
        TextView tv3 = (TextView)v.findViewById(R.id.v2_task_desc);
        tv3.setText(stick.getTaDescription());
        
        //设置金额
        TextView tv4 = (TextView)v.findViewById(R.id.v2_task_price);
        tv4.setText(stick.getTaPrice()+"元");
	}
	
	/**
	 * Builds stickview as a single task item from the first pinned ad; it needs at least one
	 * pinned ad, since get(0) throws on an empty list.
	 */
	private void initView11() {
		List<AdStick> adlist = adb.getStickAd();
		getActivity().getLayoutInflater();
	    stickview = LayoutInflater.from(getActivity()).inflate(R.layout.v2_task_item, null);
	    setStick(stickview,adlist.get(0));
	}
	
	/**
	 * Builds the pinned-task pager the same way initView builds the banner, but with task item
	 * layouts; with no pinned ads stickview becomes null and viewPager1, viewList1 and imageViews1
	 * stay unset.
	 */
	private void initView1() {
		List<AdStick> adlist = adb.getStickAd();
		if(adlist.size()>0) {
			getActivity().getLayoutInflater();
		    stickview = LayoutInflater.from(getActivity()).inflate(R.layout.stick_task, null);
		    viewPager1 = (ViewPager)stickview.findViewById(R.id.stick_task_viewpager);
	        viewList1 = new ArrayList<View>();
	        
	        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        for (int i = 0; i < adlist.size(); i++) {
	        	getActivity().getLayoutInflater();
	            View vv =  LayoutInflater.from(getActivity()).inflate(R.layout.v2_task_item, null);
	            vv.setLayoutParams(mParams);
	            viewList1.add(vv);
	            setStick(vv,adlist.get(i));
	            // The task id is kept as the tag; a tap opens TaskActivity with 10000000 added,
	            // e.g. id 42 is sent as 10000042, and id 0 does nothing.
	            vv.setTag(adlist.get(i).getTaID());
	            vv.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
	            	int tid = (Integer)arg0.getTag();
	            	if(tid!=0) {
	            		Intent intent = new Intent();intent.setClass(getActivity(), TaskActivity.class);
		            	intent.putExtra("taskid",10000000+tid);
		            	startActivity(intent);
	            	}
				}});
	        }
	        viewPager1.setCurrentItem(1);
	        //设置点
	        ViewGroup dots = (ViewGroup)stickview.findViewById(R.id.stick_task_dots);
	      	// Same dot row as the banner, with dot 0 highlighted first.
	      	imageViews1 = new ImageView[viewList1.size()];
	      	dots.removeAllViews();
	      	for(int i=0; i<viewList1.size(); i++) {
	      		ImageView dotview = new ImageView(getActivity());
	      		dotview.setLayoutParams(new LayoutParams(dip2px(11), dip2px(11)));
	      		imageViews1[i] = dotview;
	      		if(i==0) {
	      			dotview.setBackgroundResource(R.drawable.v1adpoint2);
	      		}else {
	      			dotview.setBackgroundResource(R.drawable.v1adpoint3);
	      		}
	      		dots.addView(imageViews1[i]);
	      	}
	        
	        PagerAdapter pagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
				@Override
				public int getCount() {
					// Same wrapping rule as the banner adapter: endless with three or more items,
					// exact below that.
					return viewList1.size() < 3 ? viewList1.size() : Integer.MAX_VALUE;
				}
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					if (position % viewList1.size() != viewPager1.getCurrentItem() % viewList1.size())
						container.removeView(viewList1.get(position % viewList1.size()));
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
					// Unlike the banner adapter there is no empty check here; this adapter is
					// created only when at least one pinned ad was found.
					if (viewList1.get(position % viewList1.size()).getParent() != null) {
		                ((ViewPager) viewList1.get(position % viewList1.size()).getParent()).removeView(viewList1.get(position % viewList1.size()));
		            }
			        ((ViewPager)container).addView(viewList1.get(position%viewList1.size()),0);
			        return viewList1.get(position % viewList1.size());
				}
			};
			viewPager1.setAdapter(pagerAdapter);
			viewPager1.setOnPageChangeListener(new AdPageChangeListener1());
			viewPager1.setOnTouchListener(new View.OnTouchListener() {
		           PointF downP = new PointF();
		           PointF curP = new PointF();
		           @Override
		           public boolean onTouch(View v, MotionEvent event) {
		               int act = event.getAction();
		               if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP){
		                   ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
		                   if(downP.x==curP.x && downP.y ==curP.y){
		                       return false;
		                   }  
		              }
		              return false;
		          }
		    });
		}else {
			stickview = null;
		}
		
    }
	
//	每次滑动后的变化  
    private final class AdPageChangeListener implements OnPageChangeListener {
    	 @Override  
         public void onPageScrollStateChanged(int arg0) {  
         }  
         @Override  
         public void onPageScrolled(int arg0, float arg1, int arg2) {  
         }  
         /**
          * Highlights dot arg0 modulo the dot count and greys the rest, e.g. 5 dots at page 12
          * light dot 2; storing arg0 in index1 lets the timer carry on from a page the user swiped
          * to.
          */
         @Override  
         public void onPageSelected(int arg0) {  
        	//设置点
              for(int i=0; i<imageViews.length; i++){  
                  imageViews[arg0 %imageViews.length].setBackgroundResource(R.drawable.v1adpoint2);  
                  if(arg0 %imageViews.length != i){  
                	  imageViews[i].setBackgroundResource(R.drawable.v1adpoint3);  
                  }  
              }  
              index1 = arg0;
         }  
    }
    
    private final class AdPageChangeListener1 implements OnPageChangeListener {
   	 @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
        /**
         * Same dot update for the pinned-task pager, using imageViews1; it does not touch index1.
         */
        @Override  
        public void onPageSelected(int arg0) {  
       	//设置点
             for(int i=0; i<imageViews1.length; i++){  
            	 imageViews1[arg0 %imageViews1.length].setBackgroundResource(R.drawable.v1adpoint2);  
                 if(arg0 %imageViews1.length != i){  
                	 imageViews1[i].setBackgroundResource(R.drawable.v1adpoint3);  
                 }  
             }  
        }  
   }
    
    /**
     * Multiplies by the screen density and adds 0.5 so the cast rounds to nearest, e.g. 11 dp at
     * density 1.5 gives 16.5 + 0.5, so 17 px.
     */
    public int dip2px(float dpValue) {   
        final float scale = getActivity().getResources().getDisplayMetrics().density;   
        return (int) (dpValue * scale + 0.5f);   
    }   
	   
	/**
	 * Inverse of dip2px with the same rounding, e.g. 17 px at density 1.5 gives 11.33 + 0.5, so 11
	 * dp.
	 */
	public int px2dip(float pxValue) {   
	    final float scale = getActivity().getResources().getDisplayMetrics().density;   
	    return (int) (pxValue / scale + 0.5f);   
	}
	
//	返回更新页面
	public void reflash(){
		// Run when this screen comes back into view: a menuindex below 10 that differs from page
		// reloads that list, 10 becomes page 3 and opens the publish screen, and 11 opens the mine
		// menu.
		if(app.menuindex<10&&page!=app.menuindex)  {  //刷新首页
			page = app.menuindex;
			taskFirstLoading();
		}
		if(app.menuindex==10) {   //显示发布页面
			// Page 3 is stored before PUBTASK is posted, so the next reflash sees menuindex equal
			// to page and does not reload the list.
			app.menuindex = 3;
			page = app.menuindex;
			Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
			msg.what = MainActivity.PUBTASK;
			((MainActivity)getActivity()).handler.sendMessage(msg);
		}
		if(app.menuindex==11) {   //显示"我的"界面
			page = app.menuindex;
			showmine();
		}
	}
	
	//悬赏商家加载
	public void taskFirstLoading(){
		// Resets the task tab styling, title, city label and bottom bar, shows a spinner, then
		// requests the list for page and goal; the reply goes through taskdb to showTask.
		content.removeAllViews();
		taskbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect));
		taskbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		picbtn.setBackgroundColor(Color.TRANSPARENT);
		picbtn.setTextColor(Color.BLACK);
		
		TextView ttv = (TextView)getActivity().findViewById(R.id.task_dayleft);
		// Titles exist only for pages 1 to 5; any other page keeps the previous text.
		if(page==1) ttv.setText("茄子悬赏—最新");
		if(page==2) ttv.setText("茄子悬赏—附近");
		if(page==3) ttv.setText("茄子悬赏—高额");
		if(page==4) ttv.setText("茄子悬赏—游戏");
		if(page==5) ttv.setText("茄子悬赏—热门");
		
		RelativeLayout bar = (RelativeLayout)getActivity().findViewById(R.id.main_page_bar);
		bar.setVisibility(View.VISIBLE);
		
		ImageView minebtn = (ImageView)getActivity().findViewById(R.id.bottom_btn_mine_image);
		TextView minebtntxt = (TextView)getActivity().findViewById(R.id.bottom_btn_mine_title);
		minebtn.setImageResource(R.drawable.v1bottombtn41);
		minebtntxt.setTextColor(0xFF000000);
		
		// lastpage is updated here and in showTask, so the bottom button and the mine screen's
		// return button know which list to come back to.
		lastpage = page;
		if(adview!=null)adview.setVisibility(View.VISIBLE);
		
		minebtn.setImageResource(R.drawable.v1bottombtn41);
		minebtntxt.setTextColor(0xFF000000);
		
		TextView citytv = (TextView)getActivity().findViewById(R.id.main_page_city);
		if(app.getCity().equals("")&&app.mcity.equals("")) {
			citytv.setText("城市");
		}else{
			citytv.setVisibility(View.VISIBLE);
			if(app.mcity.equals("")){
				citytv.setText(app.getCity().replaceAll("市", ""));
			}else {
				citytv.setText(app.mcity);
			}
		}
		
		// taskdb's new-task entries are cleared before loading; getTask in the failure branch then
		// decides between the retry page and the cached list.
		taskdb.clearnewtask();
		showLoading();  //显示正在加载
		
		String url = "http://www.photoreward.example/v3/ntl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The template goes through app.buildCityUrl before sort and goal are added, e.g. page 3
		// with goal 2 adds &sort=3&goal=2, while goal 0 adds only &sort=3.
		url = app.buildCityUrl(url);
		url = url+"&sort="+page;
		if(goal>0) url = url+"&goal="+goal;
		FinalHttp fh = new FinalHttp();  
        // Every request in this class sends the app's cookie string as its Cookie header.
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url,new AjaxCallBack() {  
        	
        	public void onLoading(long count, long current) {
            }

            public void onStart() {
            }

            public void onSuccess(Object t) {
            	// readtask parses the reply into taskdb, and the last check time is stamped once
            	// the reply has been read.
            	taskdb.readtask((String)t, 0, 0);
            	app.setLastCheckTime(System.currentTimeMillis());
            	showTask();  //显示首页
            }

            public void onFailure(Throwable t, int errorNo,String strMsg) {
            	// With nothing cached the retry page is shown; otherwise the old list stays
            	// visible and a toast reports the network problem.
            	if(taskdb.getTask().size()==0) showTaskError();
        		else {
        			showTask();  //显示首页
        			Toast.makeText(getActivity(), "网络不给力！",Toast.LENGTH_LONG).show();
        		}
            }
        });
	}
	
	//照片加载
	public void picFirstLoading(){
		// Loads the photo feed, reusing picdb without a request when the last fetch was less than
		// 10 minutes ago (1000*60*10 = 600000 ms).
		content.removeAllViews();
		picbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect1));
		picbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		taskbtn.setBackgroundColor(Color.TRANSPARENT);
		taskbtn.setTextColor(Color.BLACK);
		
		long nt = System.currentTimeMillis();
		if((nt-app.getPiclasttime())<1000*60*10) showPic();   //10分钟内不更新列表
		else {
			showLoading();  //显示正在加载

			String url = "http://www.photoreward.example/flc.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// Uses app.buildCityUrl like the task list, but with no sort or goal parameter.
			url = app.buildCityUrl(url);
			FinalHttp fh = new FinalHttp();  
			fh.addHeader("Cookie", app.getCookiestr());
			fh.get(url,new AjaxCallBack() {  

				public void onLoading(long count, long current) {
				}

				public void onStart() {
				}

				public void onSuccess(Object t) {
					picdb.readpic((String)t,0);
					app.setPiclasttime(System.currentTimeMillis());
	            	showPic();
	            }

				public void onFailure(Throwable t, int errorNo,String strMsg) {
					// On failure picdb's current contents are shown, whatever they are.
					showPic();   //显示照片
				}
			});
		}
	}
	
//	我的任务加载
	public void applytaskFirstLoading(){
		// Loads the logged-in user's own tasks for tab 2; the 10-minute reuse applies only when
		// taskdb already holds such tasks, so an empty set always triggers a request.
		content.removeAllViews();
		picbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect1));
		picbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		taskbtn.setBackgroundColor(Color.TRANSPARENT);
		taskbtn.setTextColor(Color.BLACK);
		
		long nt = System.currentTimeMillis();
		if((nt-app.getApplylasttime())<1000*60*10  && taskdb.getAppTask().size()>0) showapply(1);   //10分钟内不更新列表
		else {
			showLoading();  //显示正在加载

			String url = "http://www.photoreward.example/ntl.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// This request goes through app.changeurl instead of buildCityUrl.
			url = app.changeurl(url);
			FinalHttp fh = new FinalHttp();  
			fh.addHeader("Cookie", app.getCookiestr());
			fh.get(url,new AjaxCallBack() {  

				public void onLoading(long count, long current) {
				}

				public void onStart() {
				}

				public void onSuccess(Object t) {
					// The last argument 3 matches the 3 that showapply passes to MytaskView.
					taskdb.readtask((String)t, 0, 3);
					app.setApplylasttime(System.currentTimeMillis());
					// Flag 1 marks fresh data and 0 a failed load; showapply hands it on to
					// MytaskView.
					showapply(1);
	            }

				public void onFailure(Throwable t, int errorNo,String strMsg) {
					showapply(0);   //显示我的悬赏
				}
			});
		}
	}
	
	//显示"我的"页面
	public void showmine(){
		// Runs only on tab 1 with the fragment attached; it sets page and menuindex to 11 but
		// leaves lastpage on the list page, which the return button goes back to.
		if(getActivity()!=null&&currentpage==1){
			app.menuindex = 11;
			page=11;
			
			// Banner and top bar are hidden so the menu fills the content area.
			adview.setVisibility(View.GONE);
			
			ImageView minebtn = (ImageView)getActivity().findViewById(R.id.bottom_btn_mine_image);
			TextView minebtntxt = (TextView)getActivity().findViewById(R.id.bottom_btn_mine_title);
			minebtn.setImageResource(R.drawable.v1bottombtn42);
			minebtntxt.setTextColor(0xFF95C011);
			
			RelativeLayout bar = (RelativeLayout)getActivity().findViewById(R.id.main_page_bar);
			bar.setVisibility(View.GONE);
			
			content.removeAllViews();
			LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.mine_menu, null);
			content.addView(view);
			RelativeLayout userheadermenu = (RelativeLayout)view.findViewById(R.id.mine_menu_userarea);
			RelativeLayout menu1 = (RelativeLayout)view.findViewById(R.id.mine_menu_mytask_area);
			RelativeLayout menu2 = (RelativeLayout)view.findViewById(R.id.mine_menu_myphoto_area);
			RelativeLayout menu3 = (RelativeLayout)view.findViewById(R.id.mine_menu_mymessage_area);
			RelativeLayout menu5 = (RelativeLayout)view.findViewById(R.id.mine_menu_setting_area);
			RelativeLayout menu6 = (RelativeLayout)view.findViewById(R.id.mine_menu_share_area);
			RelativeLayout menu7 = (RelativeLayout)view.findViewById(R.id.mine_menu_about_area);
			ImageButton rb = (ImageButton)view.findViewById(R.id.mine_menu_return_btn);
			
			TextView usernote = (TextView)view.findViewById(R.id.mine_menu_userareanote);
			// userhead is taken from this fresh inflation, so the avatar download below targets
			// the menu now shown.
			userhead = (ImageView)view.findViewById(R.id.mine_menu_userheader);
			
			if(app.getuserid()!=0){
				usernote.setText("点击修改信息");
				
				// For a logged-in user with a face path, the avatar is downloaded and rounded on a
				// background thread by HeaderTask; without a path the layout's own picture stays.
				if(!app.getFace().equals("")){
					new HeaderTask().execute("http://www.photoreward.example/"+app.getFace());
				}
			}else{
				usernote.setText("点击登录");
				userhead.setImageResource(R.drawable.v3userheader);
			}
			
			RelativeLayout iv1 = (RelativeLayout)view.findViewById(R.id.mine_menu_mymessage_count_layout);
			TextView tv = (TextView)view.findViewById(R.id.mine_menu_mymessage_count);
			// flagB counts unread messages; the badge shows the number, and it is hidden when
			// flagB is 0 or less.
			if(app.flagB>0) {
				iv1.setVisibility(View.VISIBLE);
				tv.setText(""+app.flagB);
			}else {
				iv1.setVisibility(View.GONE);
			}
			
			menu1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if(app.getuserid()==0) {
					((MainActivity)getActivity()).showLoginWindow();
				}else {
					Intent intent = new Intent();intent.setClass(getActivity(), MytaskActivity.class);
					startActivity(intent);					
				}
			}});
			
			menu2.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if(app.getuserid()==0) {
					((MainActivity)getActivity()).showLoginWindow();
				}else {
					Intent intent = new Intent();intent.setClass(getActivity(), MyphotoActivity.class);
					startActivity(intent);
				}
			}});
			
			menu3.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if(app.getuserid()==0) {
					((MainActivity)getActivity()).showLoginWindow();
				}else {
					Intent intent = new Intent();intent.setClass(getActivity(), MessageActivity.class);
					startActivity(intent);
				}
			}});
			
			menu5.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if(app.getuserid()==0) {
					((MainActivity)getActivity()).showLoginWindow();
				}else {
					loadAccount();
				}
			}});
			
			//点击头像
			userheadermenu.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if(app.getuserid()==0) {
					((MainActivity)getActivity()).showLoginWindow();
				}else {
					loadAccount();
				}
			}});
			
			// Sharing is handled by MainActivity through its handler.
			menu6.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
		        msg.what = MainActivity.SHARE;
		        ((MainActivity)getActivity()).handler.sendMessage(msg);
			}});
			
			menu7.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				Intent intent = new Intent();intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
			}});
			
			rb.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				// Goes back to the last list page and redraws it from taskdb without a new
				// request.
				page=lastpage;app.menuindex = page;
				showTask();  //显示首页       
			}});
		}
	}
	
	public void showMine(){
		
	}
	
	//显示首页
	public void showTask(){
		// Draws taskdb's list only on tab 1 with the fragment attached, without fetching; it
		// restores the bar, the banner and the unselected mine button.
		if(getActivity()!=null&&currentpage==1){
			content.removeAllViews();
			
			RelativeLayout bar = (RelativeLayout)getActivity().findViewById(R.id.main_page_bar);
			bar.setVisibility(View.VISIBLE);
			
			lastpage = page;
			if(adview!=null)adview.setVisibility(View.VISIBLE);
			
			ImageView minebtn = (ImageView)getActivity().findViewById(R.id.bottom_btn_mine_image);
			TextView minebtntxt = (TextView)getActivity().findViewById(R.id.bottom_btn_mine_title);
			minebtn.setImageResource(R.drawable.v1bottombtn41);
			minebtntxt.setTextColor(0xFF000000);
			
			// TaskOverview gets the item size, page, goal and banner view; createList builds the
			// list that becomes currentlist.
			TaskOverview tview = new TaskOverview(getActivity(),app,wvheight,page,goal,adview,0,new AdInfoManager());
			RefreshListView list = null;
			if(showad==1) list = tview.createList(null,null);
			else list = tview.createList(null,null);
			
			content.addView(list);
			currentlist = list;
		}
	}

	public void showTaskError(){
		// Replaces content with a retry page whose button restarts taskFirstLoading on tab 1, then
		// shows a toast.
		if(getActivity()!=null&&currentpage==1){
			content.removeAllViews();
			FrameLayout  noneLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reflash_page, null);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
			noneLayout.setLayoutParams(frameParams);
			ImageButton bt = (ImageButton)noneLayout.findViewById(R.id.reflash_btn);
			bt.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				currentpage=1;((MainActivity)getActivity()).lastFragment = 1;taskFirstLoading();
			}});
			content.addView(noneLayout);
			Toast.makeText(getActivity(), "网络不给力！",Toast.LENGTH_LONG).show();
		}
	}
	
	//显示照片
	public void showPic(){
		// Only checks that the fragment is attached, not which tab is active.
		if(getActivity()!=null){
			content.removeAllViews();
			NewpicOverview pview = new NewpicOverview(getActivity(),app,wvheight);
			RefreshListView list = pview.createList();
			content.addView(list);
			currentlist = list;
		}
	}
	
	//显示我的悬赏
	public void showapply(int flag){
		// Skipped unless tab 2 is active, so a late reply does not cover the task list.
		if(getActivity()!=null&&currentpage==2){
			content.removeAllViews();
			//获取显示状态参数
			MytaskView tview = new MytaskView(getActivity(),app,wvheight,3,flag);
			RefreshListView list = tview.createList();
			content.addView(list);
			currentlist = list;
		}
	}

	public void showLoading(){
		// The bar must be added to content before its params are read: addView gives it
		// LinearLayout params, which the cast below needs.
		ProgressBar pb = new ProgressBar(getActivity());
		content.removeAllViews();
		content.addView(pb);
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) pb.getLayoutParams(); //取进度条当前的布局参数
		linearParams.height = LayoutParams.MATCH_PARENT;// 高度充满
		// Width 100 is in raw pixels.
		linearParams.width = 100;// 宽度设成100
		linearParams.gravity = Gravity.CENTER;
		pb.setLayoutParams(linearParams); //使设置好的布局参数应用到进度条
	}
	
	//悬赏数据变化事件
	public void taskDataChanged(){
		// Refreshes in place only on tab 1; currentlist must already have been set by a show
		// method.
		if(currentpage==1) currentlist.refresh();
	}
	
	//刷新当前列表
	public void taskResume(){
		// Unlike taskDataChanged this works on either tab, and it does nothing when no list has
		// been built yet.
		if(currentlist!=null)currentlist.refresh();
	}
	
	/**
	 * Task list page to return to from the mine screen; taskFirstLoading and showTask write it,
	 * and the bottom button and the mine return button read it.
	 */
	public int lastpage = 1;
	//底部弹出框
	public void showbottomWindow() {
		
	}
	
	//全部分类弹出框
	public void showSortWindow(int flag) {
		// The popup and all its listeners are built once and reused; later calls only redo the
		// panel choice, check marks and badge below.
		if (sortWindow == null) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sort_task, null);
			sortWindow = new PopupWindow(getActivity());
			// A background drawable together with focusable and outside-touchable lets a touch
			// outside the popup or Back dismiss it.
			sortWindow.setBackgroundDrawable(new BitmapDrawable());
			sortWindow.setFocusable(true);
			sortWindow.setTouchable(true);
			sortWindow.setOutsideTouchable(true);
			sortWindow.setContentView(view);
			sortWindow.setWidth(LayoutParams.MATCH_PARENT);
			sortWindow.setHeight(LayoutParams.MATCH_PARENT);

			sortarea = (LinearLayout)view.findViewById(R.id.task_sort_area);
			minearea = (LinearLayout)view.findViewById(R.id.task_mine_area);
			goalarea = (LinearLayout)view.findViewById(R.id.task_goal_area);
			
			// Taps on the area around the panels dismiss the popup.
			LinearLayout outside = (LinearLayout)view.findViewById(R.id.task_menu_outside_area);
			outside.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
				}
			}});
			// Empty listeners make the three panels clickable, so taps on them are consumed by the
			// panels themselves.
			sortarea.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {}});
			minearea.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {}});
			goalarea.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {}});
			
			LinearLayout swhomell = (LinearLayout)view.findViewById(R.id.bottom_btn_homepage);
			LinearLayout swgaolll = (LinearLayout)view.findViewById(R.id.bottom_btn_type);
			LinearLayout swsortll = (LinearLayout)view.findViewById(R.id.bottom_btn_sort);
			LinearLayout swminell = (LinearLayout)view.findViewById(R.id.bottom_btn_mine);
			
			final ImageView sortbtn = (ImageView)view.findViewById(R.id.bottom_btn_sort_image);
			final ImageView minebtn = (ImageView)view.findViewById(R.id.bottom_btn_mine_image);
			final ImageView goalbtn = (ImageView)view.findViewById(R.id.bottom_btn_type_image);
			
			final TextView sortbtntxt = (TextView)view.findViewById(R.id.bottom_btn_sort_title);
			final TextView minebtntxt = (TextView)view.findViewById(R.id.bottom_btn_mine_title);
			final TextView goalbtntxt = (TextView)view.findViewById(R.id.bottom_btn_type_title);
			
			// The popup has its own copy of the bottom buttons: home hides the panels, closes the
			// popup and reloads page 1.
			swhomell.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
				sortarea.setVisibility(View.GONE);
				minearea.setVisibility(View.GONE);
				goalarea.setVisibility(View.GONE);
				if(sortWindow!=null){
					sortWindow.dismiss();
					   
					page=1;	app.menuindex = page;
					taskFirstLoading(); //首页悬赏
				}
			}});
			
			swgaolll.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
				sortarea.setVisibility(View.GONE);
				minearea.setVisibility(View.GONE);
				goalarea.setVisibility(View.GONE);
				if(sortWindow!=null){
					sortWindow.dismiss();
					
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						loadMoney();  //账户界面
					}
				}
			}});

			// Tapping sort while its panel is open closes the popup; otherwise it switches to the
			// sort panel and recolors the three buttons.
			swsortll.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
				if(sortarea.getVisibility()==View.GONE){
					sortarea.setVisibility(View.VISIBLE);
					minearea.setVisibility(View.GONE);
					goalarea.setVisibility(View.GONE);
					sortbtn.setImageResource(R.drawable.v1bottombtn32);
					minebtn.setImageResource(R.drawable.v1bottombtn41);
					goalbtn.setImageResource(R.drawable.v1bottombtn21);
					sortbtntxt.setTextColor(0xFF95C011);
					minebtntxt.setTextColor(0xFF000000);
					goalbtntxt.setTextColor(0xFF000000);
				}else if(sortWindow!=null){
					sortWindow.dismiss();
				}
			}});
			
			swminell.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0) {
				if(minearea.getVisibility()==View.GONE){
					sortarea.setVisibility(View.GONE);
					minearea.setVisibility(View.VISIBLE);
					goalarea.setVisibility(View.GONE);
					sortbtn.setImageResource(R.drawable.v1bottombtn31);
					minebtn.setImageResource(R.drawable.v1bottombtn42);
					goalbtn.setImageResource(R.drawable.v1bottombtn21);
					sortbtntxt.setTextColor(0xFF000000);
					minebtntxt.setTextColor(0xFF95C011);
					goalbtntxt.setTextColor(0xFF000000);
				}else if(sortWindow!=null){
					sortWindow.dismiss();
				}
			}});
			
			RelativeLayout sort1 = (RelativeLayout)view.findViewById(R.id.sort_task_btn1);
			RelativeLayout sort2 = (RelativeLayout)view.findViewById(R.id.sort_task_btn2);
			RelativeLayout sort3 = (RelativeLayout)view.findViewById(R.id.sort_task_btn3);
			RelativeLayout sort4 = (RelativeLayout)view.findViewById(R.id.sort_task_btn4);
			RelativeLayout sort5 = (RelativeLayout)view.findViewById(R.id.sort_task_btn5);
			
			// Sort items 1 to 4 select pages 2 to 5 and item 5 selects page 1, the same mapping
			// the check marks use below.
			sort1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					page=2;
					
					app.menuindex = page;
					
					taskFirstLoading(); //附近
				}
			}});
			
			sort2.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					page=3;
					
					app.menuindex = page;
					taskFirstLoading(); //高额
				}
			}});
			
			sort3.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					page=4;
					app.menuindex = page;
					taskFirstLoading(); //游戏
				}
			}});
			
			sort4.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					page=5;
					app.menuindex = page;
					taskFirstLoading(); //热门
				}
			}});
			
			sort5.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					page=1;
					app.menuindex = page;
					taskFirstLoading(); //最新发布
				}
			}});
			
			RelativeLayout goal1 = (RelativeLayout)view.findViewById(R.id.goal_task_btn1);
			RelativeLayout goal2 = (RelativeLayout)view.findViewById(R.id.goal_task_btn2);
			RelativeLayout goal3 = (RelativeLayout)view.findViewById(R.id.goal_task_btn3);
			RelativeLayout goal4 = (RelativeLayout)view.findViewById(R.id.goal_task_btn4);
			RelativeLayout goal5 = (RelativeLayout)view.findViewById(R.id.goal_task_btn5);
			
			// Target items 1 to 4 set goal 1 to 4 and item 5 sets it back to 0; page is kept, so
			// the filter applies to the current list.
			goal1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					goal=1;
					
					taskFirstLoading(); //悬赏目标
				}
			}});
			
			goal2.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					goal=2;
					taskFirstLoading(); //悬赏目标
				}
			}});
			
			goal3.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					goal=3;
					taskFirstLoading(); //悬赏目标
				}
			}});
			
			goal4.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					goal=4;
					taskFirstLoading(); //悬赏目标
				}
			}});
			
			goal5.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					sortWindow.dismiss();
					goal=0;
					taskFirstLoading(); //悬赏目标
				}
			}});
			
			RelativeLayout menu1 = (RelativeLayout)view.findViewById(R.id.pop_menu_mytask_area);
			RelativeLayout menu2 = (RelativeLayout)view.findViewById(R.id.pop_menu_myphoto_area);
			RelativeLayout menu3 = (RelativeLayout)view.findViewById(R.id.pop_menu_mymessage_area);
			RelativeLayout menu4 = (RelativeLayout)view.findViewById(R.id.pop_menu_myaccount_area);
			RelativeLayout menu5 = (RelativeLayout)view.findViewById(R.id.pop_menu_setting_area);
			RelativeLayout menu6 = (RelativeLayout)view.findViewById(R.id.pop_menu_share_area);
			RelativeLayout menu7 = (RelativeLayout)view.findViewById(R.id.pop_menu_about_area);
			RelativeLayout menu8 = (RelativeLayout)view.findViewById(R.id.pop_menu_login_area);
			
			// When already logged in, the login item only shows a centered toast.
			menu8.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						Toast toast = Toast.makeText(getActivity(), "你已登录成功", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}});
			
			menu1.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						Intent intent = new Intent();intent.setClass(getActivity(), MytaskActivity.class);
						startActivity(intent);
					}
				}
			}});
			
			menu2.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						Intent intent = new Intent();intent.setClass(getActivity(), MyphotoActivity.class);
						startActivity(intent);
					}
				}
			}});
			
			menu3.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						Intent intent = new Intent();intent.setClass(getActivity(), MessageActivity.class);
						startActivity(intent);
					}
				}
			}});
			
			menu4.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						loadMoney();
					}
				}
			}});
			
			menu5.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					if(app.getuserid()==0) {
						((MainActivity)getActivity()).showLoginWindow();
					}else {
						loadAccount();
					}
				}
			}});
		
			menu6.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					Message msg = ((MainActivity)getActivity()).handler.obtainMessage();
			        msg.what = MainActivity.SHARE;
			        ((MainActivity)getActivity()).handler.sendMessage(msg);
				}
			}});
			
			menu7.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (sortWindow != null) {
					Intent intent = new Intent();intent.setClass(getActivity(), AboutActivity.class);
					startActivity(intent);
				}
			}});
		}
		
		// Re-read from the cached content view on every call; they refer to the same views the
		// listeners above use.
		sortarea = (LinearLayout)sortWindow.getContentView().findViewById(R.id.task_sort_area);
		minearea = (LinearLayout)sortWindow.getContentView().findViewById(R.id.task_mine_area);
		goalarea = (LinearLayout)sortWindow.getContentView().findViewById(R.id.task_goal_area);
		
		final ImageView sortbtn = (ImageView)sortWindow.getContentView().findViewById(R.id.bottom_btn_sort_image);
		final ImageView minebtn = (ImageView)sortWindow.getContentView().findViewById(R.id.bottom_btn_mine_image);
		final ImageView goalbtn = (ImageView)sortWindow.getContentView().findViewById(R.id.bottom_btn_type_image);
		
		final TextView sortbtntxt = (TextView)sortWindow.getContentView().findViewById(R.id.bottom_btn_sort_title);
		final TextView minebtntxt = (TextView)sortWindow.getContentView().findViewById(R.id.bottom_btn_mine_title);
		final TextView goalbtntxt = (TextView)sortWindow.getContentView().findViewById(R.id.bottom_btn_type_title);
		
		// flag 2 opens the target panel, 3 the sort panel and 4 the mine panel; any other value
		// keeps the panels as they were last left.
		if(flag==2){
			sortarea.setVisibility(View.GONE);
			minearea.setVisibility(View.GONE);
			goalarea.setVisibility(View.VISIBLE);
			goalbtn.setImageResource(R.drawable.v1bottombtn22);
			minebtn.setImageResource(R.drawable.v1bottombtn41);
			sortbtn.setImageResource(R.drawable.v1bottombtn31);
			goalbtntxt.setTextColor(0xFF95C011);
			minebtntxt.setTextColor(0xFF000000);
			sortbtntxt.setTextColor(0xFF000000);
		}
		
		if(flag==3){
			sortarea.setVisibility(View.VISIBLE);
			minearea.setVisibility(View.GONE);
			goalarea.setVisibility(View.GONE);
			sortbtn.setImageResource(R.drawable.v1bottombtn32);
			minebtn.setImageResource(R.drawable.v1bottombtn41);
			goalbtn.setImageResource(R.drawable.v1bottombtn21);
			sortbtntxt.setTextColor(0xFF95C011);
			minebtntxt.setTextColor(0xFF000000);
			goalbtntxt.setTextColor(0xFF000000);
		}
		
		if(flag==4){
			sortarea.setVisibility(View.GONE);
			minearea.setVisibility(View.VISIBLE);
			goalarea.setVisibility(View.GONE);
			sortbtn.setImageResource(R.drawable.v1bottombtn31);
			minebtn.setImageResource(R.drawable.v1bottombtn42);
			goalbtn.setImageResource(R.drawable.v1bottombtn21);
			sortbtntxt.setTextColor(0xFF000000);
			minebtntxt.setTextColor(0xFF95C011);
			goalbtntxt.setTextColor(0xFF000000);
		}
		
		ImageView siv1 = (ImageView)sortWindow.getContentView().findViewById(R.id.sort_task_select1);
		ImageView siv2 = (ImageView)sortWindow.getContentView().findViewById(R.id.sort_task_select2);
		ImageView siv3 = (ImageView)sortWindow.getContentView().findViewById(R.id.sort_task_select3);
		ImageView siv4 = (ImageView)sortWindow.getContentView().findViewById(R.id.sort_task_select4);
		ImageView siv5 = (ImageView)sortWindow.getContentView().findViewById(R.id.sort_task_select5);
		
		// Page 1 marks item 5 and pages 2 to 5 mark items 1 to 4; for page 11 no branch runs and
		// the marks stay as they were.
		if(page==1) {
			siv5.setVisibility(View.VISIBLE);
			siv1.setVisibility(View.GONE);
			siv2.setVisibility(View.GONE);
			siv3.setVisibility(View.GONE);
			siv4.setVisibility(View.GONE);
		}
		if(page==2) {
			siv5.setVisibility(View.GONE);
			siv1.setVisibility(View.VISIBLE);
			siv2.setVisibility(View.GONE);
			siv3.setVisibility(View.GONE);
			siv4.setVisibility(View.GONE);
		}
		if(page==3) {
			siv5.setVisibility(View.GONE);
			siv1.setVisibility(View.GONE);
			siv2.setVisibility(View.VISIBLE);
			siv3.setVisibility(View.GONE);
			siv4.setVisibility(View.GONE);
		}
		if(page==4) {
			siv5.setVisibility(View.GONE);
			siv1.setVisibility(View.GONE);
			siv2.setVisibility(View.GONE);
			siv3.setVisibility(View.VISIBLE);
			siv4.setVisibility(View.GONE);
		}
		if(page==5) {
			siv5.setVisibility(View.GONE);
			siv1.setVisibility(View.GONE);
			siv2.setVisibility(View.GONE);
			siv3.setVisibility(View.GONE);
			siv4.setVisibility(View.VISIBLE);
		}
		
		ImageView giv1 = (ImageView)sortWindow.getContentView().findViewById(R.id.goal_task_select1);
		ImageView giv2 = (ImageView)sortWindow.getContentView().findViewById(R.id.goal_task_select2);
		ImageView giv3 = (ImageView)sortWindow.getContentView().findViewById(R.id.goal_task_select3);
		ImageView giv4 = (ImageView)sortWindow.getContentView().findViewById(R.id.goal_task_select4);
		ImageView giv5 = (ImageView)sortWindow.getContentView().findViewById(R.id.goal_task_select5);
		
		// goal 0 marks item 5 and goals 1 to 4 mark items 1 to 4.
		if(goal==0) {
			giv1.setVisibility(View.GONE);
			giv2.setVisibility(View.GONE);
			giv3.setVisibility(View.GONE);
			giv4.setVisibility(View.GONE);
			giv5.setVisibility(View.VISIBLE);
		}
		if(goal==1) {
			giv1.setVisibility(View.VISIBLE);
			giv2.setVisibility(View.GONE);
			giv3.setVisibility(View.GONE);
			giv4.setVisibility(View.GONE);
			giv5.setVisibility(View.GONE);
		}
		if(goal==2) {
			giv1.setVisibility(View.GONE);
			giv2.setVisibility(View.VISIBLE);
			giv3.setVisibility(View.GONE);
			giv4.setVisibility(View.GONE);
			giv5.setVisibility(View.GONE);
		}
		if(goal==3) {
			giv1.setVisibility(View.GONE);
			giv2.setVisibility(View.GONE);
			giv3.setVisibility(View.VISIBLE);
			giv4.setVisibility(View.GONE);
			giv5.setVisibility(View.GONE);
		}
		if(goal==4) {
			giv1.setVisibility(View.GONE);
			giv2.setVisibility(View.GONE);
			giv3.setVisibility(View.GONE);
			giv4.setVisibility(View.VISIBLE);
			giv5.setVisibility(View.GONE);
		}
		
		RelativeLayout iv1 = (RelativeLayout)sortWindow.getContentView().findViewById(R.id.pop_menu_mymessage_count_layout);
		TextView tv = (TextView)sortWindow.getContentView().findViewById(R.id.pop_menu_mymessage_count);
		if(app.flagB>0) {
			iv1.setVisibility(View.VISIBLE);
			tv.setText(""+app.flagB);
		}else {
			iv1.setVisibility(View.GONE);
		}
		
		// sortll only supplies the window to attach to; with MATCH_PARENT width and height the
		// popup covers the screen.
		sortWindow.showAtLocation(sortll, Gravity.CENTER, 0, 0);
		sortWindow.update();
	}
	
	//悬赏说明框
	public void shownoteWindow() {
		// Shown only when flagC is not 0; the popup is built once, but the button listener and the
		// three counts are set again on every call, so they show the current flags.
		if(app.flagC!=0){
			if (noteWindow == null) {
				LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.welcome_note, null);
				noteWindow = new PopupWindow(getActivity());
				noteWindow.setBackgroundDrawable(new BitmapDrawable());
				noteWindow.setFocusable(true);
				noteWindow.setTouchable(true);
				noteWindow.setOutsideTouchable(true);
				noteWindow.setContentView(view);
				noteWindow.setWidth(LayoutParams.MATCH_PARENT);
				noteWindow.setHeight(LayoutParams.MATCH_PARENT);
			}
			
			Button btn = (Button)noteWindow.getContentView().findViewById(R.id.welcome_note_btn);
			btn.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {
				if (noteWindow != null) {
					noteWindow.dismiss();
				}
			}});
			
			TextView line1 = (TextView)noteWindow.getContentView().findViewById(R.id.welcome_note_1);
			TextView line2 = (TextView)noteWindow.getContentView().findViewById(R.id.welcome_note_2);
			TextView line3 = (TextView)noteWindow.getContentView().findViewById(R.id.welcome_note_3);
			// Html.fromHtml colors each number green between black text, e.g. flagC 250 reads as
			// 已有 250 用户拍照应赏.
			line1.setText(Html.fromHtml("<font color=#000000>已有</font><font color=#95C011> "+app.flagC+" </font><font color=#000000>用户拍照应赏</font>"));
			line2.setText(Html.fromHtml("<font color=#000000>已有</font><font color=#95C011> "+app.flagD+" </font><font color=#000000>用户悬赏</font>"));
			line3.setText(Html.fromHtml("<font color=#000000>今日悬赏总额为</font><font color=#95C011> "+app.flagE+" </font><font color=#000000>元</font>"));
			
			noteWindow.showAtLocation(sortll, Gravity.BOTTOM, 0, 0);
			noteWindow.update();
		}
	}
	
	//加载我的金钱
	public void loadMoney(){
		// Shows a progress dialog that moneyPage closes on every outcome.
		dialog = tipsdialog.upDialog(getActivity(), "正在加载账户信息...");
		String url = app.changeurl("http://www.photoreward.example/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		
		FinalHttp fh = new FinalHttp();  
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url,new AjaxCallBack() {  
          
            public void onSuccess(Object t) {
            	try{
            		JSONTokener jsonParser = new JSONTokener((String)t);  
    		    	JSONObject infor = (JSONObject)jsonParser.nextValue();  
                    // Reading balance checks that the reply is a JSON object with that key; a
                    // missing key, other JSON or a reply that is not a String all go to moneyPage
                    // with an empty string.
                    String balance = infor.getString("balance");  
                    // The raw reply text, not the parsed object, is passed on.
                    moneyPage((String)t);
            	}catch(JSONException | ClassCastException ex){
            		moneyPage("");
            	}
            }
            public void onFailure(Throwable t, int errorNo,String strMsg) {
            	moneyPage("");
            }
        });
	}
	
	//打开我的金钱页
	public void moneyPage(String infor){
		if(dialog!=null)dialog.dismiss();
		// An empty string is treated as failure and shows an error dialog; any other text goes to
		// MyaccountActivity as the account extra.
		if(infor.length()==0){
			tipsdialog.getDialog(getActivity(), "加载账户数据失败，请检查网络环境",new tipsdialog.AlertListener(){
				public void finish() {}
				public void share() {}
			});
		}else{
			Intent intent = new Intent();
    		intent.setClass(getActivity(),MyaccountActivity.class);
    		intent.putExtra("account", infor);
    		startActivity(intent);
		}
	}
	
	//加载账户信息，0错误，1正常
	public void loadAccount(){
		// Same pattern as loadMoney, for the profile: a progress dialog, a request through
		// app.changeurl, and inforPage on every outcome.
		dialog = tipsdialog.upDialog(getActivity(), "正在加载个人信息...");
		String url = app.changeurl("http://www.photoreward.example/nug.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		
		FinalHttp fh = new FinalHttp();  
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url,new AjaxCallBack() {  
          
            public void onSuccess(Object t) {
            	try{
            		JSONTokener jsonParser = new JSONTokener((String)t);  
                    JSONObject infor = (JSONObject)jsonParser.nextValue();  
                    String nick = infor.getString("nick");  
                    String mobile = infor.getString("mobile"); 
                    String email = infor.getString("email"); 
                    String face = infor.getString("face"); 
                    // All five keys are read before anything is stored, so a missing one throws
                    // JSONException, shows the failure dialog and leaves the app fields unchanged.
                    int sex = infor.getInt("xb"); 
                    
                    app.nickname = nick;
                    // The mobile number is kept in app.remark.
                    app.remark = mobile;
                    app.face = face;
                    app.sex = sex;
                    
                    List<String> inforl = new ArrayList<String>();
                    inforl.add(nick);inforl.add(mobile);inforl.add(email);inforl.add(face);

                    inforPage(1,inforl);
            	}catch(JSONException | ClassCastException ex){
            		inforPage(0,null);
            	}
            }
            public void onFailure(Throwable t, int errorNo,String strMsg) {
            	inforPage(0,null);
            }
        });
	}
	
	//打开个人信息界面
	public void inforPage(int flag,List<String> infor){
		// flag 1 opens SettingActivity and flag 0 shows an error dialog; the dialog from
		// loadAccount is closed first in both cases.
		if(dialog!=null)dialog.dismiss();
		if(flag==1){
			Intent intent = new Intent();intent.setClass(getActivity(), SettingActivity.class);
        	startActivity(intent);
		}
		if(flag==0){
			tipsdialog.getDialog(getActivity(), "加载用户数据失败，请检查网络环境",new tipsdialog.AlertListener(){
				public void finish() {}public void share() {} 
			});
		}
	}
	
	//界面返回数据处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	 super.onActivityResult(requestCode, resultCode, data);
	 // Only RESULT_OK from request 15, the city picker, is handled; data must then carry a
	 // non-null city extra.
	 switch(resultCode){
	    case Activity.RESULT_OK:
	    if(requestCode==15){
	    	String str = data.getExtras().getString("city");
	    	// An empty result or the city already chosen changes nothing; a new city is stored in
	    	// app.mcity, shown, and the list reloads from page 1 with ads on.
	    	if(!str.equals("")&&!app.mcity.equals(str)){
	    		app.mcity = str;
	    		TextView citytv = (TextView)getActivity().findViewById(R.id.main_page_city);
	    		citytv.setText(str);
	    		page=1;
				app.menuindex = page;
				showad = 1;
				taskFirstLoading(); //首页悬赏
	    	}
        }
     }
    }
	
	//图片圆形处理
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels){
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// A filled rounded rectangle is drawn first, then SRC_IN draws the bitmap only where that
		// shape is opaque; with a radius of half the width, as HeaderTask passes, a 200×200 image
		// becomes a circle.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		System.out.println("pixels+++++++"+pixels);
		return output;
	}
	
	//网络图片获取
	public static Bitmap getHttpBitmap(String url) {
		// Blocking download, so callers must run it off the main thread, as HeaderTask does; any
		// exception, including the 6 s connect timeout, is printed and gives null, and a stream
		// that does not decode also gives null.
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存
			InputStream is = conn.getInputStream();// 获得图片的数据流
			bitmap = BitmapFactory.decodeStream(is);// 读取图像数据
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Downloads the avatar in doInBackground, rounds it into myheader and posts message 1000 so
	 * the main handler draws it; nothing is posted when the download fails.
	 */
	private class HeaderTask extends AsyncTask<String, Void, String> {

		public HeaderTask() {

		}

		@Override
		protected String doInBackground(String... urls) {

			String res = "";
			String newurl = urls[0];
			Bitmap bitmap = getHttpBitmap(newurl);
			
			if(bitmap!=null){
				// The radius is half the width, e.g. 200 px wide gives 100.
				myheader = toRoundCorner(bitmap,bitmap.getWidth()/2);
				
				Message msg = handler.obtainMessage();
				msg.what = 1000;
				handler.sendMessage(msg);
			}
			
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	/**
     * 执行图片切换任务
     */
    private class ScrollTask implements Runnable {    
        /**
         * Runs on the executor thread every 3 s; it only posts message 1 with the current index1
         * and then increments it, leaving setCurrentItem to the main thread.
         */
        public void run() {    
            synchronized (viewPager) {    
            	
                Message ms = handler.obtainMessage();    
                ms.what = 1;  
                ms.arg1=index1;
                index1++;
                handler.sendMessage(ms); 
            }    
        }    
    }


}
