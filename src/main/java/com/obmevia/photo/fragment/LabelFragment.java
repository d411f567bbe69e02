/*
 * Shows one topic's feed page, identified by the "topicid" and "type" arguments. A blurred banner
 * header with the topic's counts sits above a paged list of mixed "qs", "sb" and "xs" items. Pages
 * come from the topic endpoint through FinalHttp, are parsed into a MixedListLoader and are handed
 * to MomentsListAdapter. The adapter reports taps as Handler messages, and those messages route to
 * follow, praise, reward, share and deep-link actions. Screens opened for a result come back
 * through onActivityResult, keyed by request code, to refresh or edit single items in place.
 * Loading is gated by view creation and user visibility.
 */
package com.obmevia.photo.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FastBlur;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.NetworkDetector;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.newsstand.ScrollTabHolderFragment;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//话题页面
public class LabelFragment extends ScrollTabHolderFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		View.OnTouchListener, LoadMoreListView.OnLoadMoreListener2 {

	/**
	 * Mirrors the fragment's user-visible hint. Together with viewCreated and dataLoaded, it gates
	 * the first load in loadIfReady.
	 */
	protected boolean isVisibleToUser;

	/**
	 * Set at the end of initViews, once every view loadData touches has been looked up.
	 */
	private boolean viewCreated;
	/**
	 * Set true by loadIfReady just before loading so repeated visibility hints don't reload;
	 * cleared in onDestroyView so a re-created view loads again.
	 */
	private boolean dataLoaded;
	
	private View errorView;
	private SwipeRefreshLayout swipeRefresh;
	private LoadMoreListView listView;
	/**
	 * Holds the parsed feed items and the paging offset that onLoadMore sends as BEGIN. The
	 * adapter is always given this loader's list, so item edits made here show after
	 * notifyDataSetChanged.
	 */
	private MixedListLoader dataList;
	private MomentsListAdapter adapter;

	/**
	 * BEGIN, STEP, TOPIC_ID and TOPIC_TYPE are filled in by string replace before signing. For
	 * topic 42, type 1, first page, this gives toid=42&type=1&b=0&s=10. The other uppercase
	 * placeholders are passed unchanged to buildSignedUrl.
	 */
	private String topicUrlTemplate = "https://www.photoapp.example/qz/topicshow.php?toid=TOPIC_ID&type=TOPIC_TYPE&b=BEGIN&s=STEP"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION"
            + "&i=IMEI&d=DEVICE&m=MODAL"
            + "&o=OS&v=OS_VERSION";

	private Context mContext;
	/**
	 * Outermost ancestor fragment, or null when this fragment is not nested. Every
	 * startActivityForResult goes through it when present, so the result is delivered to that
	 * ancestor instead of to this fragment's onActivityResult.
	 */
	private Fragment parentFragment;
	
	/**
	 * Captured only when scrolling comes to rest; see the scroll listener in initViews.
	 */
	private int firstVisiblePos;
	private int firstVisibleTop;
	/**
	 * Shown once the first visible list position passes 5; a tap jumps the list back to position
	 * 0.
	 */
	private ImageView returnTopBtn;
	
	private PhotoApplication photoApp;
	private UserInfosDb userInfoDb;
	
	/**
	 * The upload menu most recently chosen by showUploadPopup; uploadHandler dismisses it after a
	 * choice.
	 */
	private PopupWindow uploadPopup;
	private TaskPopupManager popupFactory;
	/**
	 * The dialog opened by showStartupPopup, kept so popupHandler can dismiss it.
	 */
	private AlertDialog popupDialog;

	/**
	 * Remembered when a share starts, because the success message arrives later. shareQsCallback
	 * and shareSbCallback read these two fields to report the share.
	 */
	private int shareTaskId;
	private int shareUserId;
	private SharePopup sharePage;

	/**
	 * Built lazily on the first showManageWindow call and reused afterwards.
	 */
	private PopupWindow manageWindow;

	/**
	 * Row position of the item last acted on, taken from msg.arg2 by several handler cases.
	 * updateQsRow and updateSbRow use it to find the on-screen row to rebind after a refresh.
	 */
	private int itemIndex;

	private int topicId;
	private int type;

	/**
	 * Filled after the header JSON is parsed; shareTopic does nothing while this is still null.
	 */
	private HomeRecommend topicInfo;

	private View headerView;

	private ImageView bannerView;
	private ImageView logoView;

	private TextView tvTitle;

	private TextView viewCountView;

	private TextView picCountView;

	private TextView joinCountView;

	private TextView desView;

	/**
	 * Appended to the cache file name that loadData reads when the network request fails.
	 */
	private String cacheSuffix;

	/**
	 * Passed to scrollTabHolder.onScroll and to the gallery intent as its "position" extra.
	 */
	private int position;

	/**
	 * Factory that stores both ids in the argument bundle, so onCreate can read them back even
	 * after the fragment is re-created.
	 */
	public static LabelFragment newInstance(int topicId, int type) {
		LabelFragment fragment = new LabelFragment();
		Bundle args = new Bundle();
		args.putInt("topicid", topicId);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoApp = PhotoApplication.getInstance();
		mContext = getActivity();
		// Resolved once here; all later result-returning launches depend on it.
		parentFragment = findParentFragment();
		if(getArguments()!=null){
			topicId = getArguments().getInt("topicid", 0);
			type = getArguments().getInt("type", 0);
		}
		sharePage = new SharePopup(mContext);
		// The popups built by this manager post the user's choice to uploadHandler.
		popupFactory = new TaskPopupManager(mContext, photoApp, uploadHandler);
		
		userInfoDb = new UserInfosDb(mContext, photoApp);
		
		dataList = new MixedListLoader();
		// Starts with a null list; refreshList and notifyAdapter supply dataList's list later. The
		// three handlers receive the adapter's tap events for recommend, "qs" and "sb" items.
		adapter = new MomentsListAdapter(mContext, null, recommendHandler,momentHandler, itemActionHandler, photoApp.getUserIndex());
	}

	/**
	 * Requests the first page and replaces the list with it; used for the initial load,
	 * pull-to-refresh and reload. On network failure it falls back to the cached copy of the page.
	 */
	private void loadData(){
		errorView.setVisibility(View.GONE);
		adapter.setUserId(photoApp.getUserIndex());
		swipeRefresh.setRefreshing(true);
		
		// With no network only the spinner is stopped, so the items already shown stay as they
		// are.
		if (!NetworkDetector.detect(getActivity())) {
			if(swipeRefresh.isShown()){
        		swipeRefresh.setRefreshing(false);
        	}
		} else {
			// The first page always starts at offset 0 with 10 items.
			String nextUrl = topicUrlTemplate.replace("BEGIN", "0")
	                .replace("STEP", "10").replace("TOPIC_ID", topicId+"").replace("TOPIC_TYPE", type + "");
	        String toUrl = photoApp.buildSignedUrl(nextUrl);
			
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
			// The session cookie goes on every request this fragment makes; each call site adds it
			// the same way.
			finalHttp.addHeader("Cookie", photoApp.getCookieJson());
			finalHttp.get(toUrl, new AjaxCallBack<Object>() {
	
				@Override
				public void onSuccess(Object t) {
					if(swipeRefresh.isShown()){
		        		swipeRefresh.setRefreshing(false);
		        	}
					Log.v("HomeGzFragment", (String) t);
					// Clearing before parsing makes a refresh replace the list instead of
					// appending to it.
					dataList.clear();
					parseData((String)t);
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if(swipeRefresh.isShown()){
		        		swipeRefresh.setRefreshing(false);
		        	}
					
					// Failure falls back to the JSON cached on disk under "homepage" plus
					// cacheSuffix; parseData ignores an empty result.
					String data = FileUtils.readFile(mContext, "homepage"+cacheSuffix+".json");
					dataList.clear();
					parseData(data);
					
					// The error view appears only when neither the network nor the cache produced
					// any items.
					if(dataList.getList().size() == 0){
						errorView.setVisibility(View.VISIBLE);
					}
					
					Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
					
				}
	
			});
		}
	}

	/**
	 * An empty string changes nothing. A purely numeric body is not parsed, but the list is still
	 * re-bound and scrolled to the top.
	 */
	private void parseData(String jsonString) {
		if(!(StringUtils.isEmpty(jsonString))){
			if(!StringUtils.isNumeric(jsonString)){
				dataList.readData(jsonString);
				parseTopicJson(jsonString);
			}
			refreshList();
		}
	}

	/**
	 * Fills the topic header from the response's top-level fields. Each field is optional and
	 * defaults to "", and counts come from the nested "statics" object. JSON errors are logged and
	 * the header is left as it was.
	 */
	private void parseTopicJson(String jsonString) {
		try {
			String title = "";
			String des = "";
			String logo = "";
			String viewcount = "";
			String piccount = "";
			String joincount = "";
	
			JSONObject json = (JSONObject) new JSONTokener(jsonString)
					.nextValue();
			if (json.has("title"))
				title = json.getString("title");
			if (json.has("des"))
				des = json.getString("des");
			if (json.has("banner"))
				json.getString("banner");
			if (json.has("logo"))
				logo = json.getString("logo");
			if (json.has("statics")) {
				JSONObject statics = json.getJSONObject("statics");
				if (statics.has("viewcount"))
					viewcount = statics.getString("viewcount");
				if (statics.has("piccount"))
					piccount = statics.getString("piccount");
				if (statics.has("joincount"))
					joincount = statics.getString("joincount");
			}
	
			ImageLoader.getInstance().loadImage(logo.contains("http://") ? logo
					: "http://" + OssConfig.ossBucketHost + "/" + logo,
					new ImageLoadingListener() {
	
						@Override
						public void onLoadingStarted(String uri, View view) {
	
						}
	
						@Override
						public void onLoadingFailed(String uri, View view,
								FailReason failReason) {
	
						}
	
						@Override
						public void onLoadingComplete(String uri, View view,
								Bitmap bitmap) {
							blurInto(bitmap,bannerView);
						}
	
						@Override
						public void onLoadingCancelled(String uri, View view) {
	
						}
					});

			// The same resolved URL is shown unblurred as the round logo.
			ImageLoader
					.getInstance()
					.displayImage(
							logo.contains("http://") ? logo
									: "http://" + OssConfig.ossBucketHost + "/"
											+ logo, logoView);
			
			// The title is wrapped in hash marks, so "Cats" displays as "#Cats#".
			tvTitle.setText("#"+title+"#");
			viewCountView.setText(viewcount);
			picCountView.setText(piccount);
			joinCountView.setText(joincount+"人参与");
			desView.setText(des);
			
			// Kept only for shareTopic, which needs the title, description and logo.
			topicInfo = new HomeRecommend();
			topicInfo.setTitle(title);
			topicInfo.setDes(des);
			topicInfo.setLogo(logo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	// 将图片缩小到八分之一后模糊，作为横幅背景
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void blurInto(Bitmap bitmap,ImageView imageView) {
		long startMs = System.currentTimeMillis();
		Bitmap overlay = Bitmap
				.createBitmap((int) (imageView.getMeasuredWidth() / 8f),
						(int) (imageView.getMeasuredHeight() / 8f),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Offsets by the view's own position, scaled to the overlay, before shrinking everything
		// by 1/8.
		canvas.translate(-imageView.getLeft() / 8f, -imageView.getTop() / 8f);
		canvas.scale(1 / 8f, 1 / 8f);
		Paint paint = new Paint();
		// Bitmap filtering smooths the downscale, so the blur starts from an averaged image
		// instead of a pixel-skipped one.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(
				bitmap,
				new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth()
						* imageView.getMeasuredHeight()
						/ imageView.getMeasuredWidth()), new Rect(0, 0,
						imageView.getMeasuredWidth(),
						imageView.getMeasuredHeight()), paint);

		// Blurring the small overlay with radius 20 costs far less than blurring at full size; the
		// ImageView stretches it back to its bounds.
		imageView.setImageBitmap(FastBlur.doBlur(overlay, 20, true));
		// Logs the elapsed milliseconds for the scale and blur.
		Log.i("devtest", "blur time:" + (System.currentTimeMillis() - startMs));

	}
	
	/**
	 * Opens a dialog only when the response has a "popup" object whose "stat" is "1" and which
	 * carries "popupinfor". Parse or cast errors are swallowed and no dialog appears. onLoadMore
	 * calls this with every page it receives.
	 */
	private void showStartupPopup(String jsonString){
		if(!(StringUtils.isNumeric(jsonString))){
			JSONObject json;
			try {
				json = (JSONObject) new JSONTokener(jsonString)
						.nextValue();
				if(json.has("popup")){
					JSONObject popup = json.getJSONObject("popup");
					String popStat = "";
					if(popup.has("stat"))
						popStat = popup.getString("stat");
					Log.v("popDialog", "popStat:"+popStat);
					if(popStat.equals("1") &&popup.has("popupinfor") ){
						JSONObject popInfor = popup.getJSONObject("popupinfor");
						
						PopupContent popupContent = new PopupContent();
						popupContent.data(popInfor);
						popupDialog = DialogUtils.showMomentsPopup(mContext, popupContent,popupHandler);
						Log.v("popDialog", "popDialog");
					}
				}
			} catch (ClassCastException e) {
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Unlike notifyAdapter, this also jumps back to the top; it is used only after a full reload.
	 */
	private void refreshList() {
		adapter.setList(dataList.getList());
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("test", "onCreateView");

		View view = inflater.inflate(R.layout.fragment_home_xs, container, false);
		
		// initViews must run first, because loadData touches errorView, swipeRefresh and the
		// adapter's list view.
		initViews(view,inflater);
		// Loads as soon as the view exists, independent of the visibility gate in loadIfReady.
		loadData();
		
		return view;
	}

	/**
	 * Looks up the list screen's views, wires their listeners, and builds the topic header that
	 * parseTopicJson later fills in.
	 */
	private void initViews(View view,LayoutInflater inflater) {
		
		errorView = view.findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		
		
		returnTopBtn = (ImageView) view.findViewById(R.id.return_top_btn);
		returnTopBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		listView = (LoadMoreListView) view.findViewById(R.id.list);

		listView.setLoadMoreListen(this);

		// With pauseOnScroll false and pauseOnFling true, image loading pauses only during flings.
		// This listener replaces the list's own, so every event is forwarded to the
		// LoadMoreListView's handlers by hand.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				false, true, new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						listView.onScrollStateChanged(view, scrollState);
						
						// The position and top offset are saved
						// only once scrolling stops. On an empty list child 0 is null, which gives
						// an offset of 0.
						if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							firstVisiblePos = view.getFirstVisiblePosition();
							View firstVisibleChild = view.getChildAt(0);
							// On an empty list child 0 is null, which gives an offset of 0.
							firstVisibleTop = ((firstVisibleChild == null) ? 0: firstVisibleChild.getTop());
						 }
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
						
						// scrollTabHolder comes from ScrollTabHolderFragment and may be unset,
						// hence the null check.
						if(scrollTabHolder!=null){
							scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,LabelFragment.this.position);
						}
						
						// Position 0 is the header, so the button appears once the sixth feed row
						// scrolls past the top.
						if(firstVisibleItem > 5){
							returnTopBtn.setVisibility(View.VISIBLE);
						}else{
							returnTopBtn.setVisibility(View.GONE);
						}
					}
				}));
		
		// Inflated without a parent because the list owns it as a header view.
		headerView = inflater.inflate(R.layout.topic_page_header, null);
		
		LinearLayout returnBtn = (LinearLayout) headerView.findViewById(R.id.task_pic_infor_top_bar_return);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header's back button closes the hosting activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		LinearLayout shareBtn = (LinearLayout) headerView.findViewById(R.id.task_pic_infor_top_bar_share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTopic();
			}
		});
		
		bannerView = (ImageView) headerView.findViewById(R.id.topic_page_banner);
		logoView = (ImageView) headerView.findViewById(R.id.topic_page_logo);
		tvTitle = (TextView) headerView.findViewById(R.id.topic_page_title);
		viewCountView = (TextView) headerView.findViewById(R.id.topic_page_view_count);
		picCountView = (TextView) headerView.findViewById(R.id.topic_page_pic_count);
		joinCountView = (TextView) headerView.findViewById(R.id.topic_page_join_count);
		desView = (TextView) headerView.findViewById(R.id.topic_page_des);
		
		// The header is added before setAdapter, which ListView required before API 19.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		
		viewCreated = true;
		
	}

	public void shareTopic(){
		if(topicInfo!=null){
			String title = StringUtils.isEmpty(topicInfo.getTitle()) ? "示例应用":topicInfo.getTitle();
			String image = topicInfo.getLogo().contains("http://") ? topicInfo.getLogo().replace("http://", "") : OssConfig.ossBucketHost+"/"+topicInfo.getLogo();
			String des = StringUtils.isEmpty(topicInfo.getDes()) ? "示例应用。" : topicInfo.getDes();
			String content = "www.sharesite.example/share/topicshow.php?toid="+topicId;
			
			String[] result = new String[4];
			result[0] = title;
			result[1] = image;
			result[2] = des;
			result[3] = content;
			
			ShareUtils.shareCustomerURL(mContext, result);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A new single-thread executor is made on each start because onStop shuts the previous one
		// down, and a shut-down executor cannot be reused. The first tick comes after 4 seconds,
		// then one every 3 seconds.
		scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 4, 3,
                TimeUnit.SECONDS);
	}
	
	private HomeBannerHolder bannerHolder=null;
	private HomeButtonPager buttonHolder=null;
	
	private ScheduledExecutorService scheduler;
	private List<HomeBanner> banners = new ArrayList<HomeBanner>();
	private List<HomeButton> buttons = new ArrayList<HomeButton>();
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. BannerAutoScrollTask posts
	 * here from the scheduler thread so the pager is moved on that looper's thread. what 1 selects
	 * page arg1.
	 */
	private Handler bannerPageHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bannerHolder.viewPager.setCurrentItem(msg.arg1);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Tap events for recommend items. what 1 opens the item's deep link with a slide-in animation.
	 * what 2 follows user arg1, or opens login when arg1 is 0. what 3 opens user arg1's space; the
	 * avatar view in obj is read but not passed on.
	 */
	private Handler recommendHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	HomeRecommend recommend = (HomeRecommend) msg.obj;
            	DeepLinkIntent intent = new DeepLinkIntent(mContext,recommend.getUri());
            	if(intent.handled){
            		startActivity(intent);
                	((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
            	}
            	break;
            case 2:
            	int idol = msg.arg1;
            	if(idol ==0){
                	Intent intent1 = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent1);
        		}else{
        			followXsUser(idol);
        		}
            	
            	break;
            case 3:
            	int uid  = msg.arg1;
            	View avatar = (View) msg.obj;
            	DeepLinkIntent userSpaceIntent =new DeepLinkIntent(mContext, "qzspace://"+uid);
        		if(userSpaceIntent.handled){
        			userSpaceIntent.putExtra("flag", 0);
        			
        			startActivity(userSpaceIntent);
        		}
            }
			return false;
		}
	});
	
	/**
	 * Tap events for "qs" items. A viewer index of 0 means not logged in, and follow, praise,
	 * reward and comment then open the login page instead. Where arg2 is stored in itemIndex, it
	 * is the row to rebind once the detail screen returns its result through request code 4.
	 */
	private Handler momentHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int viewerid = photoApp.getUserIndex();
            switch (msg.what) {
            case 2:
            	int idol = msg.arg1;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			followQsUser(idol);
        		}
            	
            	break;
            case 4:
            	int pTaskId = msg.arg1;
            	if(viewerid == 0){
            		Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
            	}else{
            		praiseQs(pTaskId);
            	}
            	
        		break;
            case 5:
            	int tid = msg.arg1;
            	int uid  = msg.arg2;
            	shareQs(tid,uid);
            	break;
            case 11:
            	int rTaskId = msg.arg1;
            	itemIndex = msg.arg2;
            	
            	if(viewerid == 0){
            		Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
            	}else{
            		final int taskId = rTaskId;
            		
            		// The reward amount is fixed: after the user confirms, rewardTask always
            		// receives "0.01".
            		DialogUtils.showCancelableDialog(mContext, "您将为此求赏打赏一分钱",new DialogUtils.DialogActions() {
        				
            			@Override
        				public void finish() {
        					rewardTask(taskId,"0.01");
        				}
    					
    					@Override
    					public void share() {
    						
    					}
    				});
            	}
            	
        		break;
            case 6:
            	int qstaskId = msg.arg1;
            	itemIndex = msg.arg2;
            	if(viewerid == 0){
            		Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
            	}else{
            		openCommentQiushang(qstaskId);
            	}
            	break;
            case 7:
        		int lTaskId = msg.arg1;
            	itemIndex = msg.arg2;
            	openLikeQiushang(lTaskId);
        		break;
            case 10:
        		int sTaskId = msg.arg1;
            	itemIndex = msg.arg2;
            	openShareQiushang(sTaskId);
        		break;
            case 9:
            	int userId  = msg.arg1;
            	View avatar = (View) msg.obj;
            	DeepLinkIntent userSpaceIntent =new DeepLinkIntent(mContext, "qzspace://"+userId);
        		if(userSpaceIntent.handled){
        			userSpaceIntent.putExtra("flag", 0);
        			
        			startActivity(userSpaceIntent);
        		}
            	break;
            case 8:
            	int pid = msg.arg1;
            	int qstid = msg.arg2;
            	
            	openQsShow(qstid);
            	
            	break;
            case 12:
            	// Only arg2 carries the task id here; arg1 is ignored.
            	int qTaskid = msg.arg2;
            	
            	openQsGallery(qTaskid);
            	
            	break;
            case 14:
            	Topic topic = (Topic) msg.obj;
            	openLabel(topic);
            	break;
            case 15:
            	String uri = (String) msg.obj;
            	openUri(uri);
            	break;
            }
			return false;
		}
	});
	
	/**
	 * Result of a "qs" share: 0 success, 1 failure, 2 cancelled. Only success reports the share to
	 * the server. The share page is dismissed in every case, including unknown codes.
	 */
	private Handler shareResultHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
            	shareQsCallback();
            	break;
            case 1:
            	Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            	break;
            case 2:
            	Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
            	break;
            }
			
			if(sharePage!=null){
				sharePage.dismiss();
			}
			return false;
		}
	});

	/**
	 * Tap events for "sb" items, with the same login gate as momentHandler: a viewer index of 0
	 * opens the login page. Comment and like store arg2 in itemIndex for updateSbRow, and launch
	 * with request code 2.
	 */
	private Handler itemActionHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int viewerid = photoApp.getUserIndex();
            switch (msg.what) {
            case 1:
            	int taskid1 = msg.arg1;
            	int tasktype = msg.arg2;
            	String role = (String) msg.obj;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			showUploadPopup(taskid1,tasktype,role);
        		}
            	break;
            case 2:
            	int idol = msg.arg1;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			followSbUser(idol);
        		}
            	break;
            case 3:
            	int taskid2 = msg.arg1;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			openAwardPage(taskid2);
        		}
            	break;
            case 4:
            	int taskid3 = msg.arg1;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			praiseSb(taskid3);
        		}
            	break;
            case 5:
            	int sTaskId = msg.arg1;
            	int sUserId = msg.arg2;
            	shareSb(sTaskId,sUserId);
            	break;
            case 6:
        		int maintaskId = msg.arg1;
        		itemIndex = msg.arg2;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			openMintakComment(maintaskId);
        		}
        		break;
            case 7:
        		int lTaskId = msg.arg1;
            	itemIndex = msg.arg2;
            	openMintakLike(lTaskId);
        		break;
            case 9:
            	int uid  = msg.arg1;
            	View avatar = (View) msg.obj;
            	DeepLinkIntent userSpaceIntent =new DeepLinkIntent(mContext, "qzspace://"+uid);
        		if(userSpaceIntent.handled){
        			userSpaceIntent.putExtra("flag", 0);
        			startActivity(userSpaceIntent);
        		}
            	break;
            case 8:
            	int photoid = msg.arg1;
            	int taskid4 = msg.arg2;
            	// The adapter is expected to put an ArrayList of MomentPhoto in obj; any other
            	// type fails this unchecked cast when the list is used.
            	ArrayList<MomentPhoto> m1list = (ArrayList<MomentPhoto>) msg.obj;
            	
            	openPhotoShow(taskid4,photoid,m1list);
            	
            	break;
            case 12:
            	int taskid5 = msg.arg1;
            	showManageWindow(taskid5);
            	break;
            case 11:
            	int taskid6 = msg.arg1;
            	if(viewerid ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			openManagePage(taskid6);
        		}
            	break;
            case 14:
            	Topic topic = (Topic) msg.obj;
            	openLabel(topic);
            	break;
            case 15:
            	int position = msg.arg1;
            	
            	String uri = (String) msg.obj;
            	openUriAt(uri,position);
            	break;
            }
			return false;
		}
	});
	
	/**
	 * Choices posted by the popups that popupFactory builds. Cases 1, 2, 5 and 6 open an upload
	 * deep link with task id obj and target user arg2, and launch it with request code 1 so the
	 * returned photos are merged by mergeSbPhotos. With a null obj nothing is launched, but the
	 * popup is still dismissed.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
	        case 1:
	        	if(msg.obj!=null){
	        		// The unboxing cast requires obj to be an Integer.
	        		String scheme = "uploadmomentscapture://"+(Integer)msg.obj;
	        		DeepLinkIntent intent = new DeepLinkIntent(mContext,scheme);
	            	if(intent.handled){
	            		String url = "https://www.photoapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
	            				.replace("TASK_ID", (Integer)msg.obj+"").replace("TUSER_ID", msg.arg2+"");
	        			intent.putExtra("url", url);
	            		if(parentFragment==null){
	        				startActivityForResult(intent,1);
	        			}else{
	        				parentFragment.startActivityForResult(intent, 1);
	        			}
	            	}
	        	}
	        	
	        	// Dismissed even when the deep link was not handled.
	        	uploadPopup.dismiss();
	            break;
	        case 2:
	        	if(msg.obj!=null){
	        		String scheme = "uploadmomentalbum://"+(Integer)msg.obj;
	        		DeepLinkIntent intent = new DeepLinkIntent(mContext,scheme);
	            	if(intent.handled){
	            		String url = "https://www.photoapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
	            				.replace("TASK_ID", (Integer)msg.obj+"").replace("TUSER_ID", msg.arg2+"");
	        			intent.putExtra("url", url);
	            		if(parentFragment==null){
	        				startActivityForResult(intent,1);
	        			}else{
	        				parentFragment.startActivityForResult(intent, 1);
	        			}
	            	}
	        	}
	        	
	        	uploadPopup.dismiss();
	            break;
	        case 3:
	        	int userId1 = msg.arg1;
	        	
            	// Chat needs a login; otherwise the user's profile is fetched and a private chat
            	// opened.
            	if(photoApp.getUserIndex() ==0){
                	Intent intent = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent);
        		}else{
        			loadUserList(userId1);
        		}
            	
	            break;
	            
	        case 4:
	        	int taskId = msg.arg1;
	        	
	        	DeepLinkIntent showIntent =new DeepLinkIntent(mContext, "qzspace://"+taskId);
        		if(showIntent.handled){
        			showIntent.putExtra("flag", 0);
        			startActivity(showIntent);
        		}
	        	break;
	        case 5:
	        	if(msg.obj!=null){
	        		String scheme = "upoad1pic://"+(Integer)msg.obj;
	        		DeepLinkIntent intent = new DeepLinkIntent(mContext,scheme);
	            	if(intent.handled){
	        			String url = "https://www.photoapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
	        					.replace("TASK_ID", (Integer)msg.obj+"").replace("TUSER_ID", msg.arg2+"");
	        			intent.putExtra("url", url);
	            		if(parentFragment==null){
	        				startActivityForResult(intent,1);
	        			}else{
	        				parentFragment.startActivityForResult(intent, 1);
	        			}
	            	}
	        	}
	        	
	        	uploadPopup.dismiss();
	            break;
	        case 6:
	        	if(msg.obj!=null){
	        		String scheme = "uploadcartoon://"+(Integer)msg.obj;
	        		DeepLinkIntent intent = new DeepLinkIntent(mContext,scheme);
	            	if(intent.handled){
	            		String url = "https://www.photoapp.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
	            				.replace("TASK_ID", (Integer)msg.obj+"").replace("TUSER_ID", msg.arg2+"");
	        			intent.putExtra("url", url);
	            		if(parentFragment==null){
	        				startActivityForResult(intent,1);
	        			}else{
	        				parentFragment.startActivityForResult(intent, 1);
	        			}
	            	}
	        	}
	        	
	        	uploadPopup.dismiss();
	            break;
	        case 7:
	        	int taskid6 = msg.arg1;
            	openAwardPage(taskid6);
            	// Cases 7 and 8 come from the manage popup, so it is closed after launching.
            	manageWindow.dismiss();
	        	break;
	        case 8:
	        	int taskid7 = msg.arg1;
            	openManagePage(taskid7);
            	manageWindow.dismiss();
            	break;
	        }
			return false;
		}
	});
	
	/**
	 * Same as shareResultHandler but for "sb" shares: success reports through shareSbCallback.
	 */
	private Handler shareResultHandler2 = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
            	shareSbCallback();
            	break;
            case 1:
            	Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            	break;
            case 2:
            	Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
            	break;
            }
			
			if(sharePage!=null){
				sharePage.dismiss();
			}
			return false;
		}
	});
	
	/**
	 * Buttons of the startup popup. what 1 opens the link in obj with request code 18, whose OK
	 * result reloads the page; it asks for login first when nobody is logged in. what 2 only
	 * closes the dialog.
	 */
	private Handler popupHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(photoApp.getUserIndex() == 0){
					//未登录
            		Intent intent1 = new Intent(mContext, LoginActivity.class);
        			EggPlantUtils.showLoginPage(mContext, intent1);
        		}else{
        			//已登录
        			String uri = (String) msg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext,uri);
                    if(intent.handled){
                    	if(parentFragment==null){
            				startActivityForResult(intent,18);
            			}else{
            				parentFragment.startActivityForResult(intent, 18);
            			}
                    }
                    if(popupDialog!=null){
                    	popupDialog.dismiss();
                    }
        		}
                break;
            case 2:
            	
                if(popupDialog!=null){
                	popupDialog.dismiss();
                }
                break;
            }

			return false;
		}
	});

	/**
	 * Re-fetches one "qs" task after its detail screen returns. Task id 0 is ignored. A numeric
	 * reply, a parse failure or a network failure all leave the list unchanged.
	 */
	public void refreshQsItem(final int taskid){
		if(taskid!=0){
			
			String url = "https://www.photoapp.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("TASK_ID", taskid+"");
			String mUrl = photoApp.buildSignedUrl(url);
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
			finalHttp.addHeader("Cookie", photoApp.getCookieJson());
			finalHttp.get(mUrl, new AjaxCallBack<Object>() {
	
				@Override
				public void onSuccess(Object t) {
					
					boolean digitBoolean = StringUtils.isNumeric((String) t);
					try {
						if(!digitBoolean){
							JSONObject json = (JSONObject) new JSONTokener(
									(String) t).nextValue();
							
							Moment2 newMoment2 = new Moment2();
							newMoment2.data(json);
							
							// Only the counters and flags are copied into the first matching item.
							// The object stays in place, so the adapter's reference to it remains
							// valid.
							for(HomeFeedItem item : dataList.getList()){
								if(item.getType().equals("qs") && taskid == item.getId()){
									Moment2 moment2 = item.getMomentsItem();
									moment2.setAwardCount(newMoment2.getAwardCount());
									moment2.setShare(newMoment2.getShare());
									moment2.setDiscussCount(newMoment2.getDiscussCount());
									moment2.setPraise(newMoment2.getPraise());
									moment2.setFollow(newMoment2.getFollow());
									break;
								}
							}
							
							// The visible row is rebound directly instead of re-binding the whole
							// list, which keeps the scroll position.
							updateQsRow(newMoment2);
	
						}
					} catch (JSONException e) {
						
					}catch (ClassCastException e) {
						
					}
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					
				}
	
			});
		}
	}
	
	/**
	 * Maps itemIndex to a child of the visible window. With itemIndex 7 and first visible position
	 * 5, the child is 7-(5-1)=3. Rows that are off screen give a null child and are skipped; they
	 * show the new data when next bound.
	 */
	private void updateQsRow(Moment2 newMoment2){
		int visiblePosition = listView.getFirstVisiblePosition();
		Log.v("refreshItem", "itemIndex:"+itemIndex+"---visiblePosition:"+visiblePosition);
		if(itemIndex-(visiblePosition-1)>=0){
			View view = listView.getChildAt(itemIndex - (visiblePosition - 1));
            if(view!=null){
            	MomentsListAdapter.ViewHolder viewHolder = (MomentsListAdapter.ViewHolder) view.getTag();
                
                adapter.rebindMoment(viewHolder, newMoment2, itemIndex);
            }
		}

	}

	/**
	 * The Topic object travels under the "type" key, with "from" fixed at 0.
	 */
	private void openLabel(Topic topic) {
		Intent intent =new Intent(mContext, LabelActivity.class);
		intent.putExtra("type", topic);
		intent.putExtra("from", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}

	/**
	 * The slide animation is applied even when the deep link was not handled.
	 */
	private void openUri(String uri) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext,uri);
    	if(intent.handled){
    		startActivity(intent);
    	}
    	getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	
	/**
	 * Same as openUri, plus a "position" extra for the target screen.
	 */
	private void openUriAt(String uri,int position) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext,uri);
		intent.putExtra("position", position);
    	if(intent.handled){
    		startActivity(intent);
    	}
    	getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}
	
	//将多张图片交给GallaryShowActivity显示
	private void openQsGallery(int taskid){
		// Default used when no "qs" item matches the id. When several match, the last one wins for
		// the description, title and photos.
		List<Photo> m1list = new ArrayList<Photo>();
		
		Intent intent =new Intent(mContext, QsGrallaryShowActivity.class);
		intent.putExtra("position", position);
		String des = "示例应用";
		String title = "示例应用";
		for(HomeFeedItem item : dataList.getList()){
			if(item.getType().equals("qs") && item.getId() == taskid){
				Moment2 moment2 = item.getMomentsItem();
				des = moment2.getDes();
				title = moment2.getTitle();
				m1list = moment2.getAlbumList();
			}
		}
		
		intent.putExtra("des", des);
		intent.putExtra("title", title);
		intent.putExtra("taskid", taskid+"");
		Bundle bundle = new Bundle();    
		// getAlbumList must return an ArrayList for this cast and the parcelable bundle to work.
		ArrayList<Photo> photoList = (ArrayList<Photo>) m1list;
        
		bundle.putParcelableArrayList("mlist", photoList);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	
	//将单张图交给ShowActivity显示
	private void openQsShow(int taskid){
		// Left empty when no item matches, in which case the non-gif viewer opens with the bare
		// bucket-host URL.
		String logoPath = "";
		String picid = "";
		for(HomeFeedItem item : dataList.getList()){
			if(item.getType().equals("qs") && item.getId() == taskid){
				Moment2 moment2 = item.getMomentsItem();
				logoPath = moment2.getPic();
				picid = moment2.getId() + "";
			}
		}
		// Gif pictures open in the gif viewer; every other path opens in the still viewer. Both
		// get a URL with the bucket host prefixed.
		if(logoPath.endsWith(".gif")){
			Intent intent =new Intent(mContext, GifShowActivity.class);
			intent.putExtra("logo", "http://"+OssConfig.ossBucketHost+"/"+logoPath);
	        intent.putExtra("pid", picid);
	        startActivity(intent);
		}else{
			Intent intent =new Intent(mContext, QsShowActivity.class);
			intent.putExtra("logo", "http://"+OssConfig.ossBucketHost+"/"+logoPath);
	        intent.putExtra("pid", picid);
	        startActivity(intent);
		}
		
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}
	
	//打开求赏详情页（评论）
	private void openCommentQiushang(final int taskid) {
		// The "comment" extra selects the detail tab: 1 here, 0 for like, 2 for share. All three
		// use request code 4 so the result refreshes the item.
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
		if(intent.handled){
			intent.putExtra("comment", 1);
			
			if(parentFragment==null){
				startActivityForResult(intent,4);
			}else{
				parentFragment.startActivityForResult(intent, 4);
			}
		}
	}
	
	//打开求赏详情页（喜欢）
	private void openLikeQiushang(final int taskid) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
		if(intent.handled){
			intent.putExtra("comment", 0);
			
			if(parentFragment==null){
				startActivityForResult(intent,4);
			}else{
				parentFragment.startActivityForResult(intent, 4);
			}
		}
	}
	
	//打开求赏详情页（分享）
	private void openShareQiushang(final int taskid) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangshow://" + taskid);
		if(intent.handled){
			intent.putExtra("comment", 2);
			
			if(parentFragment==null){
				startActivityForResult(intent,4);
			}else{
				parentFragment.startActivityForResult(intent, 4);
			}
		}
	}
	
	// 分享求赏任务
	private void shareQs(int taskId, int userId) {
		// The share site URL is set per share kind; shareSb clears it to "".
		sharePage.setSiteUrl("http://www.sharesite.example/qzxsweb/pmintask.php?tid=");

		shareTaskId = taskId;
		shareUserId = userId;
		
		// Only the first "qs" item with this id is shared. If none matches, no share page opens.
		for(HomeFeedItem item : dataList.getList()){
			if(item.getType().equals("qs")){
				Moment2 moment2 = item.getMomentsItem();
				if(moment2.getId() != taskId){
					continue;
				}
				String pic = moment2.getThumb();
				String title = moment2.getTitle();
				String des = moment2.getDes();
				
				// Gif thumbnails are swapped for the item's face image.
				if(pic.endsWith(".gif")){
					pic = moment2.getFace();
				}
				//防止分享出现空白
				if(StringUtils.isEmpty(title) && StringUtils.isEmpty(des)){
					des = "示例应用";
					title = "我在示例应用上传了一张照片。";
				}else if(!StringUtils.isEmpty(title) && StringUtils.isEmpty(des)){
					des = title;
				}else if(StringUtils.isEmpty(title) && !StringUtils.isEmpty(des)){
					title = des;
				}else{
					String oldDes = des;
					des = title;
					title = oldDes;
				}
				
				String[] result = new String[4];
				result[0] = des;
				result[1] = title;
				result[2] = pic.contains("http://") ? pic.replace("http://", "") : OssConfig.ossBucketHost+"/"+pic;
				result[3] = item.getId()+"";
				
				ShareUtils.shareTaskByCustomer(sharePage, listView,
						new ShareCallback(shareResultHandler), result);
				break;
			}
		}
	}

	// 打赏任务
	private void rewardTask(int taskId, String moneyStr) {
		if(StringUtils.isEmpty(moneyStr)){
			DialogUtils.showMessageDialog(mContext, "请输入赏金");
			return;
		}else{
			float money = Float.parseFloat(moneyStr);
			Log.v("awardMoney",money+"");
			if(money<0.01f){
				DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
			}else{
				final int mtaskId = taskId;
				
				// Scale 2 with rounding mode 3, BigDecimal.ROUND_FLOOR, so "0.019" is sent as
				// "0.01" and "1" as "1.00".
				String moneyAmount = new BigDecimal(moneyStr).setScale(2,3).toString();
				
				String msUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
						.replace("TASK_ID", taskId+"").replace("AWARD", moneyAmount);
				Log.v("awardMoney", msUrl);
	            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
				finalHttp.addHeader("Cookie", photoApp.getCookieJson());
				finalHttp.get(msUrl, new AjaxCallBack<Object>() {
	
					@Override
					public void onSuccess(Object t) {
						
						if (!StringUtils.isNumeric((String) t)) {
							try {
								JSONObject json = (JSONObject) new JSONTokener(
										(String) t).nextValue();

								String stat = "";
								String msg = "";
								
								if(json.has("stat"))
									stat = json.getString("stat");
								if(json.has("msg"))
									msg = json.getString("msg");
								
								// Only "ok" refreshes the item, but the server's message is
								// toasted either way.
								if(stat.equals("ok")){
									refreshQsItem(mtaskId);
								}
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	
							} catch (JSONException e) {
								
							}catch (ClassCastException e) {
								
							}
						}
					}
	
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
					}
	
				});
			}
		}
	}

	// 处理分享结果
	private void shareQsCallback() {
		// Reports a completed share using the ids saved in shareQs. The reply is ignored.
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", shareTaskId+"").replace("TUSER_ID", shareUserId+"");
		
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}

		});
	}

	// 点赞求赏任务
	private void praiseQs(int taskId) {
		// Sends the like without waiting. The list is not updated here; only a network failure is
		// shown to the user.
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", taskId + "");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
	}

	// 显示上传弹出框
	private void showUploadPopup(int taskid1, int tasktype, String role) {
		// Maps the role code to one popup variant: "100", "110", "111", "10", "1101" and "1111"
		// each pick a different capture menu. Any other code keeps the popup stored by an earlier
		// call, and nothing is shown when that is still null.
		popupFactory.setTaskid(taskid1);
		popupFactory.setSourceType(tasktype);
		if (role.equals("100")) {
			uploadPopup = popupFactory.getCapturePopup();
		} else if (role.equals("110")) {
			uploadPopup = popupFactory.getCapturePopupMenu3();
		} else if (role.equals("111")) {
			uploadPopup = popupFactory.getCapturePopupMenu2();
		} else if (role.equals("10")) {
			uploadPopup = popupFactory.getCapturePopupMenu4();
		} else if (role.equals("1101")) {
			uploadPopup = popupFactory.getCapturePopupMenu5();
		} else if (role.equals("1111")) {
			uploadPopup = popupFactory.getCapturePopupMenu6();
		}
		if (uploadPopup != null) {
			// Positioned at 0,0 of the window, using the list view only to reach its window token.
			uploadPopup.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			uploadPopup.update();
		}
	}
	
	/**
	 * Follows a "qs" author. On "ok" every "qs" item by that user is marked followed, so all their
	 * follow buttons change at once. The server's message is shown whether or not the follow
	 * succeeded.
	 */
	private void followQsUser(final int idol) {
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", idol+"");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

				boolean digitBoolean = StringUtils.isNumeric((String) t);
				try {
					if(!digitBoolean){
						JSONObject json = (JSONObject) new JSONTokener(
								(String) t).nextValue();

						String stat = "";
						String msg = "";
						
						if(json.has("stat"))
							stat = json.getString("stat");
						if(json.has("msg"))
							msg = json.getString("msg");
						
						if(stat.equals("ok")){
							//更新首页数据，将该用户的关注按钮都变成"已关注"
							List<HomeFeedItem> datas = dataList.getList();
							
							for(HomeFeedItem item : datas ){
								if(item.getType().equals("qs")){
									Moment2 moment2 = item.getMomentsItem();
									if(moment2.getUid() ==idol){
										moment2.setFollow("yes");
									}
								}
							}
							
							notifyAdapter();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					}
				} catch (JSONException e) {
					
				}catch (ClassCastException e) {
					
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
		
	}

	// 关注求证任务用户
	private void followSbUser(final int idol) {
		// Same flow as followQsUser, but it marks "sb" items whose author matches.
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", idol+"");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

				boolean digitBoolean = StringUtils.isNumeric((String) t);
				try {
					if(!digitBoolean){
						JSONObject json = (JSONObject) new JSONTokener(
								(String) t).nextValue();

						String stat = "";
						String msg = "";
						
						if(json.has("stat"))
							stat = json.getString("stat");
						if(json.has("msg"))
							msg = json.getString("msg");
						
						if(stat.equals("ok")){
							//更新首页数据，将该用户的关注按钮都变成"已关注"
							List<HomeFeedItem> datas = dataList.getList();
							
							for(HomeFeedItem item : datas ){
								if(item.getType().equals("sb")){
									Moment moment = item.getTaskItem();
									if(moment.getUserId() ==idol){
										moment.setFollow("yes");
									}
								}
							}
							
							notifyAdapter();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					}
				} catch (JSONException e) {
					
				}catch (ClassCastException e) {
					
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});

	}

	// 跳转到申领页
	private void openAwardPage(int taskId1) {
		// Both the award and manage pages use request code 12. Their OK result carries the edited
		// photo list or the deleted ids for removeSbPhotos.
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "awardpage://"
				+ taskId1);
		if (intent.handled) {
			if(parentFragment==null){
				startActivityForResult(intent,12);
			}else{
				parentFragment.startActivityForResult(intent, 12);
			}
		}
	}

	// 跳转到管理页
	private void openManagePage(int taskId1) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "managepage://"
				+ taskId1);
		if (intent.handled) {
			if(parentFragment==null){
				startActivityForResult(intent,12);
			}else{
				parentFragment.startActivityForResult(intent, 12);
			}
		}
	}

	// 点赞求证任务
	private void praiseSb(int taskId1) {
		// Sends the like without waiting; only a network failure shows a toast.
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", taskId1 + "");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
	}

	// 处理分享结果
	private void shareSbCallback() {
		// Reports a completed "sb" share with the ids saved in shareSb. The reply is ignored.
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("TASK_ID", shareTaskId+"").replace("TUSER_ID", shareUserId+"");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}

		});
	}

	// 分享求证任务
	private void shareSb(int taskId, int userId) {
		// Only the first "sb" item with this id is shared. Its description fills both the title
		// and text slots, and its face image is used as the picture.
		sharePage.setSiteUrl("");

		shareTaskId = taskId;
		shareUserId = userId;

		for(HomeFeedItem item : dataList.getList()){
			if(item.getType().equals("sb") && item.getId() == taskId){
				Moment moment = item.getTaskItem();
				String sharePic = moment.getFace();
				ShareUtils.shareTaskByCustomer(sharePage, listView,
						new ShareCallback(shareResultHandler2), new String[]{moment.getDes(),moment.getDes(),
						sharePic.contains("http://") ? sharePic.replace("http://", "") : OssConfig.ossBucketHost+"/"+sharePic,
								moment.getTaskId()+""});	
				break;
			}
		}
	}

	//根据userIds 组成字符串，从远程服务端获取UserInfos
	private void loadUserList(int userId1){
		// Fetches the profile of a single user id. Each returned user is stored in UserInfosDb and
		// a private chat is started with them. A nickname that fails to URL-decode stays "".
		String nextUrl = "https://www.photoapp.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("USER_IDS", userId1+"");
        String finalNextUrl = photoApp.buildSignedUrl(nextUrl);
        
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
        finalHttp.addHeader("Cookie", photoApp.getCookieJson());
        finalHttp.get(finalNextUrl, new AjaxCallBack<Object>(){
    		
            @Override
            public void onSuccess(Object t) {
                try {
                	JSONObject json = (JSONObject) new JSONTokener((String)t)
    				.nextValue();
                	
                	JSONArray list = json.getJSONArray("list");
                	
                	for(int i=0;i<list.length();i++){
                		JSONObject userJson = (JSONObject) list.get(i);
                		
                		String userid = "";
                		String usernick = "";
                		String face = "";
                		
                		if(userJson.has("uid"))
                			userid = userJson.getString("uid");
                		if(userJson.has("usNickName")){
                			try {
								usernick = URLDecoder.decode(userJson.getString("usNickName"),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
                		}
                			
                		if(userJson.has("usFace"))
                			face =userJson.getString("usFace");
                		
                		userInfoDb.saveUserInfo(userid,usernick,face);
                		
                		UserInfos userInfo = new UserInfos();
                    	userInfo.setUserid(userid);
                    	userInfo.setUsername(usernick);
                    	userInfo.setPortrait(face);
                    	
                    	DeepLinkIntent intent =new DeepLinkIntent();
                		intent.startPrivateChat(photoApp, mContext, userInfo);
                	}
                	
                } catch (JSONException e) {
					
				}catch (ClassCastException e) {
					
				}
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	Toast.makeText(mContext, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
            }
            
        });
	}

	private void showManageWindow(int taskid5) {
		// The task id is set on the factory on every call, even when the cached window is reused.
		popupFactory.setTaskid(taskid5);
		if(manageWindow==null){
			manageWindow = popupFactory.getManagePopup();
			Log.v("typeindex", "new manageWindow");
		}
		
		if (manageWindow != null) {
			manageWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0, 0);
			manageWindow.update();
		}

	}

	/**
	 * Opens the photo viewer for an "sb" task. The "position" extra carries the tapped photo id.
	 * The description comes from the last "sb" item matching the task, or a default text when none
	 * matches.
	 */
	private void openPhotoShow(int taskid,int photoid, ArrayList<MomentPhoto> m1list) {
		Intent intent =new Intent(mContext, MomentsPhotoShowActivity.class) ; 
		Bundle bundle = new Bundle();    
		ArrayList<MomentPhoto> photoList = m1list;
		
		bundle.putInt("taskid", taskid);
		bundle.putParcelableArrayList("mlist", photoList);
	    intent.putExtras(bundle); 
	    intent.putExtra("position", photoid);
	    
	    String des = "示例应用";
		for(HomeFeedItem item : dataList.getList()){
			if(item.getType().equals("sb") && item.getId() == taskid){
				Moment moment = item.getTaskItem();
				des = moment.getDes();
			}
		}
	    intent.putExtra("des", des);
	    
	    intent.putExtra("taskid", taskid);
	    startActivity(intent);
	}

	//打开求证详情页（评论）
	private void openMintakComment(int taskid) {
		// The "comment" extra selects the tab: 1 for comments here, 0 for likes below. Both use
		// request code 2 so the result refreshes the item.
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://" + taskid);
		if(intent.handled){
			intent.putExtra("comment", 1);
			
			if(parentFragment==null){
				startActivityForResult(intent,2);
			}else{
				parentFragment.startActivityForResult(intent, 2);
			}
		}
		
	}
	
	//打开求证详情页（喜欢）
	private void openMintakLike(int taskid) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext, "mintakshow://" + taskid);
		if(intent.handled){
			intent.putExtra("comment", 0);
			
			if(parentFragment==null){
				startActivityForResult(intent,2);
			}else{
				parentFragment.startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Re-fetches one "sb" task after its detail screen returns. It copies the photos, share,
	 * discussion and like data into the first matching item, then rebinds the visible row. Task id
	 * 0, numeric replies and failures change nothing.
	 */
	public void refreshSbItem(final int taskid){
		if(taskid!=0){
			String url = "https://www.photoapp.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("TASK_ID", taskid+"");
			String mUrl = photoApp.buildSignedUrl(url);

			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
			finalHttp.addHeader("Cookie", photoApp.getCookieJson());
			finalHttp.get(mUrl, new AjaxCallBack<Object>() {
	
				@Override
				public void onSuccess(Object t) {
					
					boolean digitBoolean = StringUtils.isNumeric((String) t);
					try {
						if(!digitBoolean){
							JSONObject json = (JSONObject) new JSONTokener(
									(String) t).nextValue();
							
							Moment newMoment = new Moment();
							newMoment.data(json);
							
							for(HomeFeedItem item : dataList.getList()){
								if(item.getType().equals("sb") && taskid == item.getId()){
									Moment moment = item.getTaskItem();
									
									moment.setPhotoList(newMoment.getPhotoList());
									moment.setShare(newMoment.getShare());
									moment.setDiscussTotal(newMoment.getDiscussTotal());
									moment.setPraise(newMoment.getPraise());
									break;
								}
							}
							
							updateSbRow(newMoment);
	
						}
					} catch (JSONException e) {
						
					}catch (ClassCastException e) {
						
					}
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					
				}
	
			});
		}
	}
	
	/**
	 * Like updateQsRow, but it subtracts the list's real header count. With one header, first
	 * visible position 3 and itemIndex 5, the child is 5-(3-1)=3.
	 */
	private void updateSbRow(Moment newMoment) {
		int visiblePosition = listView.getFirstVisiblePosition();
		if(itemIndex-(visiblePosition-listView.getHeaderViewsCount())>=0){
			View view = listView.getChildAt(itemIndex - (visiblePosition - listView.getHeaderViewsCount()));
			   
            if(view!=null){
            	MomentsListAdapter.ViewHolder viewHolder = (MomentsListAdapter.ViewHolder) view.getTag();
                
                adapter.rebindShangba(viewHolder, newMoment, itemIndex);
            }
		}
	}

	/**
	 * Merges photos returned by an upload screen into an "sb" item's list. Photo id -1 marks the
	 * "add" placeholder shown while fewer than 9 photos exist. It is removed first, new photos are
	 * appended unless the list already contains an equal one, and it is re-added only if the total
	 * is still under 9. For example, 4 photos plus 2 new ones gives 6 photos and the placeholder;
	 * 8 photos plus 1 new one gives 9 and no placeholder.
	 */
	public void mergeSbPhotos(int taskid,String jsonString) {
		boolean digitBoolean = StringUtils.isNumeric(jsonString);
		try {
			if(!digitBoolean){
				JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();

				// An empty or missing "list" returns early and leaves the item untouched.
				JSONArray mintakList = null;
				
				if(json.has("stat"))
					json.getString("stat");
				if(json.has("msg"))
					json.getString("msg");
				if (json.has("list")) {
					mintakList = json.getJSONArray("list");
				}
				
				if(mintakList ==null || mintakList.length()<=0){
					return;
				}else{
					List<MomentPhoto> mintakPhotoList = null;
					for(HomeFeedItem item : dataList.getList()){
						if(item.getType().equals("sb") && taskid!=0 && taskid == item.getId()){
							Moment moment = item.getTaskItem();
							mintakPhotoList = moment.getPhotoList();
							break;
						}
					}
					
					if(mintakPhotoList !=null){
						//去掉不足9张时的那张默认图
						for(Iterator<MomentPhoto> it = mintakPhotoList.iterator();it.hasNext();){
							int photoid = it.next().getPhotoid();
							if(photoid == -1){
								// The iterator's remove is used because removing through the list
								// while looping would throw ConcurrentModificationException.
								it.remove();
							}
						}
						
						MomentPhoto mPhoto;
						for(int i=0;i<mintakList.length();i++){
							JSONObject photoJson = (JSONObject) mintakList.get(i);
							mPhoto = new MomentPhoto();
							mPhoto.data(photoJson);
							if(!mintakPhotoList.contains(mPhoto)){
								mintakPhotoList.add(mPhoto);
							}
						}
						
						
						if(mintakPhotoList.size()<9){
							mPhoto = new MomentPhoto();
							mPhoto.setPhotoid(-1);
							mPhoto.setTaskid(taskid);
							if(!mintakPhotoList.contains(mPhoto)){
								mintakPhotoList.add(mPhoto);
							}
						}
						notifyAdapter();
					}
				}
			}
		} catch (JSONException e) {
			
		}catch (ClassCastException e) {
			
		}
	}

	/**
	 * Applies a manage-page result. A non-empty pList replaces the matching item's photos
	 * outright, which requires a positive task id. Otherwise delIds, such as "12;15", is split on
	 * ";" and photos with those ids are removed from the matching item. Each piece must parse as
	 * an int.
	 */
	public void removeSbPhotos(List<MomentPhoto> pList,int taskid,String delIds) {
		if(pList!=null && pList.size()>0){
			if(taskid > 0){
				for(HomeFeedItem item : dataList.getList()){
					if(item.getType().equals("sb") && taskid == item.getId()){
						Moment moment = item.getTaskItem();
						moment.setPhotoList(pList);
						break;
					}
				}
				
				notifyAdapter();
			}
		}else if(!StringUtils.isEmpty(delIds)){
			String[] delarray = delIds.split(";");
			if(taskid != 0 || delarray.length > 0){
				// When no item matches, the loop below runs on pList instead of any item's list.
				List<MomentPhoto> mintakPhotoList = pList;
				for(HomeFeedItem item : dataList.getList()){
					if(item.getType().equals("sb") && taskid == item.getId()){
						Moment moment = item.getTaskItem();
						mintakPhotoList = moment.getPhotoList();
						break;
					}
				}
				
				if(mintakPhotoList !=null){
					for(Iterator<MomentPhoto> iterator =
							mintakPhotoList.iterator(); iterator.hasNext();){
						MomentPhoto photo = iterator.next();
						for(int i=0;i<delarray.length;i++){
							if(photo.getPhotoid() == Integer.parseInt(delarray[i])){
								iterator.remove();
								break;
							}
						}
					}
					
					notifyAdapter();
				}

			}
		}
	}

	/**
	 * Follows a recommend author. On "ok", "xs" items whose publisher id matches are marked
	 * focused, with an empty publisher id counted as 0. The server's message is shown either way.
	 */
	private void followXsUser(int xsuserId) {
		String finalNextUrl = photoApp.buildSignedUrl("https://www.photoapp.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
				.replace("USER_ID", xsuserId+"");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(finalNextUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {

				boolean digitBoolean = StringUtils.isNumeric((String) t);
				try {
					if(!digitBoolean){
						JSONObject json = (JSONObject) new JSONTokener(
								(String) t).nextValue();

						String stat = "";
						String msg = "";
						
						if(json.has("stat"))
							stat = json.getString("stat");
						if(json.has("msg"))
							msg = json.getString("msg");
						
						if(stat.equals("ok")){
							//更新首页数据，将该用户的关注按钮都变成"已关注"
							List<HomeFeedItem> datas = dataList.getList();
							
							for(HomeFeedItem item : datas ){
								if(item.getType().equals("xs")){
									HomeRecommend recommend = item.getHomeRecommend();
									if((StringUtils.isEmpty(recommend.getPubUid())?0:Integer.parseInt(recommend.getPubUid())) == xsuserId){
										recommend.setFocus("yes");
									}
								}
							}
							
							notifyAdapter();
						}
						DialogUtils.showMessageDialog(mContext, msg);

					}
				} catch (JSONException e) {
					
				}catch (ClassCastException e) {
					
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves every touch to the view's normal handling.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// No further banner ticks are scheduled after this; onStart makes a new executor next
		// time.
		scheduler.shutdown();
	}
	
	@Override
	public void onLoadMore() {
		final String nextUrl = topicUrlTemplate.replace("BEGIN",dataList.getBegin()+"")
                .replace("STEP", "10").replace("TOPIC_ID", topicId+"").replace("TOPIC_TYPE", type + "");
		
		// 调后台接口
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(photoApp.buildSignedUrl(nextUrl), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// readData appends to the existing items and returns how many it read.
				int dataLenth = dataList.readData((String) t);
				if(dataLenth < 10){
					listView.onLoadComplete("没有更多数据");
				}else{
					listView.onLoadComplete("");
				}
				
				notifyAdapter();
				// Every page is also checked for a startup popup.
				showStartupPopup((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				listView.onLoadComplete("");
				
				super.onFailure(t, errorNo, strMsg);
			}

		});
		
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from offset 0.
		loadData();
	}

	public void reload() {
		loadData();
	}

	/**
	 * Re-binds the list in place without moving the scroll position; used after single-item edits.
	 */
	private void notifyAdapter(){
		if(adapter!=null){
			adapter.setList(dataList.getList());
			adapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Walks up to the top-most ancestor fragment, so results from launched screens go there.
     * Returns null for a fragment that is not nested.
     */
    private Fragment findParentFragment(){
    	Fragment fragment = getParentFragment();
        if(fragment!=null){
        	while(fragment.getParentFragment()!=null){
            	fragment = fragment.getParentFragment();
            }
        }

        return fragment;
    }
	
	/**
	 * Runs on the scheduler thread. It posts the current banner position to bannerPageHandler and
	 * then advances the counter. The counter is never wrapped, so it grows by one every 3 seconds.
	 * The task reads bannerHolder, so it depends on that holder and its pager being set.
	 */
	private class BannerAutoScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (bannerHolder.viewPager) {
                Message msg = bannerPageHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = bannerHolder.currentPosition;
                bannerHolder.currentPosition++;
                bannerPageHandler.sendMessage(msg);
            }
        }
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			this.isVisibleToUser = true;
			onVisibleShown();
		} else {
			this.isVisibleToUser = false;
			onVisibleHidden();
		}
	}
	
	protected void onVisibleShown() {
		loadIfReady();
	}

	/**
	 * Loads only when the view exists, the fragment is visible, and nothing has been loaded yet.
	 * The flag is set before loading so a quick second call does not start a second request.
	 */
	private void loadIfReady() {
		if (viewCreated && isVisibleToUser && !dataLoaded) {
			dataLoaded = true;
			loadData();
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers the case where the visible hint arrived before the view was created.
		loadIfReady();
	}

	protected void onVisibleHidden() {
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A re-created view starts with no loaded data, so the next visibility triggers a load.
		dataLoaded = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Dismisses the share page when the user returns, for example after sharing from another
		// app.
		if(sharePage!=null){
			sharePage.dismiss();
		}
	}
	
	/**
	 * Dispatches results by request code; each code acts only on RESULT_OK, and the result intent
	 * must then be non-null. 1 merges uploaded photos, 2 refreshes an "sb" item, and 4 refreshes a
	 * "qs" item. 12 applies the photo edits from the manage or award page, and 18 reloads the
	 * whole page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		switch(requestCode){
		case 1:
			if(resultCode== Activity.RESULT_OK){
				String pids = data.getStringExtra("result");
				int taskid = data.getIntExtra("taskid", 0);
				
				mergeSbPhotos(taskid,pids);
			}
			
			break;
		case 2:
			if(resultCode== Activity.RESULT_OK){
				int taskid = data.getIntExtra("taskid", 0);
				
				refreshSbItem(taskid);
			}
			break;

		case 4:
			if(resultCode== Activity.RESULT_OK){
				int taskid = data.getIntExtra("taskid", 0);
				
				refreshQsItem(taskid);
			}
			
			break;
		case 12:
			if(resultCode== Activity.RESULT_OK){
				//删除所有上传的照片
				ArrayList<MomentPhoto> pList = data.getParcelableArrayListExtra("photolist");
				String delIds = data.getStringExtra("pids");
				int taskid = data.getIntExtra("taskid", 0);
				
				removeSbPhotos(pList, taskid,delIds);
			}
			break;
		case 18:
			if(resultCode== Activity.RESULT_OK){
				reload();
			}
			break;
		}
	}

	/**
	 * Required by ScrollTabHolderFragment; this fragment does not adjust its scroll for the tab
	 * holder.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
	}

	/**
	 * Required by the scroll-tab interface; scroll events are passed to scrollTabHolder from
	 * initViews instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount,
			int pagerPosition) {
	}
	
}
