/*
 * Application object that sets up the app's shared services once per process and holds the session
 * state that screens read through the static getInstance. In the main process, onCreate does
 * several things in order. It wipes the local database when the stored version differs from
 * versionName, starts periodic location fixes, creates the task and photo stores, configures the
 * image loader and starts PrepareService. Each location fix goes through LocationReceiver into the
 * position and city fields, then into checkNearbyTasks, which can post throttled notifications for
 * nearby tasks. buildSignedUrl and buildCityUrl fill placeholder words in request URLs with device
 * details and the current position.
 */
package com.obmevia.photo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmevia.photo.data.CategorySync;
import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.CategoryInfor;
import com.obmevia.photo.model.DYJTaskDb;
import com.obmevia.photo.model.DreamTaskDb;
import com.obmevia.photo.model.InforDb;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Note;
import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.model.PhotoInfor;
import com.obmevia.photo.model.PicDb;
import com.obmevia.photo.model.TaskInfor;
import com.obmevia.photo.pic.TaskPictureActivity2;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.Geography;
import com.obmevia.photo.util.SYSFiled;
import com.obmevia.photo.widget.DeepLinkIntent;

import io.rong.imkit.RongIM;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.util.EncodingUtils;

/**
 * onCreate stores the single instance in the static instance field. The public fields are shared
 * state that screens read and write directly.
 */
public class PhotoApplication extends MultiDexApplication {

    public boolean debugEnabled = true;
	/**
	 * Compared with the "version" preference in onCreate, where a mismatch triggers the database
	 * wipe; both URL builders also append it as appver.
	 */
	public String versionName = "v1.0.81";
	public String appVersion="v1.0.81";;
	public String nickname="";
	public String sign="";
	public String face="";
	public String remark="";
	public int sex=0;
	public int flagA=0;
	public int flagB=0;
	public int flagC=0;
	public int flagD=0;
	public int flagE=0;
	public String extraA="";
	public int pendingState;
	public int pendingCount;
	public String pendingTag;
	public int pendingFlags;
	public int statusBarHeight;

	/**
	 * When not empty, buildCityUrl sends this as mcity instead of the located city.
	 */
	public String mcity="";

	private PhotoDb photoDb;
	private InforDb inforDb;
	private DreamTaskDb dreamTaskDb;
	private DYJTaskDb dyjTaskDb;
	private PicDb picDb;


    private net.tsz.afinal.FinalBitmap finalBitmap;

	private TaskManager taskManager;
	private CategorySync cacheManager;
	private SharedPreferences prefs;
	private static PhotoApplication instance = null;
	/**
	 * latitude and longitude hold the newest fix; lastLatitude and lastLongitude hold the position
	 * of the last location-triggered task check. All four start at 0.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private double lastLatitude=0;
	private double lastLongitude=0;
	/**
	 * Starts as a single space, so buildSignedUrl sends "+" until the first fix with an address or
	 * street arrives.
	 */
	private String area=" ";
	/**
	 * Loaded from the "address" preference in onCreate, so the last known city is available before
	 * the first fix.
	 */
	private String city = "";
	private int userIndex = 0;
	private String uname = "";
	private DeviceInfo deviceInfo = null;
	public String zoomLevel="0";
	public String sortOrder="0";
	public LocationClient locationClient = null;
	/**
	 * Created with the object but registered with the location client only in onCreate, in the
	 * main process.
	 */
	public BDLocationListener locationListener = new LocationReceiver();


	/**
	 * Getters return these live lists, so every caller shares and can change the same contents;
	 * the set methods append rather than replace.
	 */
	private List<PhotoInfor> plist = new ArrayList<PhotoInfor>();
	private List<TaskInfor> taskList = new ArrayList<TaskInfor>();
	private List<CategoryInfor> categoryList = new ArrayList<CategoryInfor>();
	/**
	 * resetCaches sets most of these timestamps back to 0.
	 */
	private long lastCheckTime = 0;
	private long lastSyncTime = 0;
	private long lastFetchTime = 0;
	private long lastPushTime = 0;
	private long lastNoteTime=0;
	private long lastTaskTime=0;
    private long lastAlertTime=0;
	private long lastResetTime = 0;
	private String cookieJson="";
	private String layoutJson="";
	private CookieStore cookieStore;
	private int pendingTaskId = 0;
	private double distance = 0;


	public int selectedTab = 0;
	public int autoNotify = 0;
	public int selectedId=-1;

	public String extraB="";
	public String extraC="";
	public boolean ready=false;

	// State the older screens keep here.
	public int menuindex = 0;
	public boolean isRongIMConnected = false;
	public String source = "";
	private String collectSum = "";
	private double balance = 0;
	private long piclasttime = 0;
	private long applylasttime = 0;
	/**
	 * Created on first use by getTaskDb rather than in onCreate.
	 */
	private com.obmevia.photo.db.NewTaskManger taskDb;


	/**
	 * MultiDex.install must run here, before onCreate, so classes packed in secondary dex files
	 * can be loaded by the rest of startup.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

    /**
     * onCreate runs in every process of the app, but only the main process gets the databases,
     * location client and image loader. In other processes their getters return null.
     */
    @Override
	public void onCreate() {

		super.onCreate();


		// Set first so that objects created below, which may call getInstance, see this object.
		instance = this;

		// The cookie file and device info are loaded in every process, because the URL builders
		// and getCookiestr depend on them.
		cookieJson=FileUtils.readFile(this, "cookiestr.json");

		deviceInfo = DeviceInfo.create(this);
		String processName = getCurProcessName(getApplicationContext());
		// getCurProcessName returns null when the pid is not found; both name checks then fail and
		// only the steps above run.
		if ("com.obmevia.photo".equals(processName)) {
			statusBarHeight = SYSFiled.getStatusBarHeight(this);

			// setCity writes through prefs, so it needs this main-process initialisation to have
			// happened first.
			prefs = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
			city = prefs.getString("address", "");
			// 版本变化时清空本地数据库，并用内置的 layout.json 重置首页标签
			if(!prefs.getString("version", "").equals(versionName))
			{
				// The new version is committed synchronously before the wipe, so the reset runs
				// once per version change and not on every start.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("version", versionName);
				editor.commit();
				net.tsz.afinal.FinalDb db=net.tsz.afinal.FinalDb.create(this);
				db.dropDb();

				// If the asset cannot be read, content stays empty and an empty homepagetab.json
				// is still written.
				String content = "";
				try {
					InputStream in = this.getResources().getAssets()
							.open("layout.json");
					// The buffer is sized from available() and filled by a single read call.
					int lenght = in.available();
					byte[] buffer = new byte[lenght];
					in.read(buffer);
					content = EncodingUtils.getString(buffer, "UTF-8");
				} catch (Exception e) {
				}
				FileUtils.saveFile(PhotoApplication.this, content,
						"homepagetab.json");
			}

			// The map SDK is initialised before the location client is built and started.
			SDKInitializer.initialize(this);
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			// GPS off means fixes come from network positioning. The "all" address type requests
			// address details, and bd09ll sets the coordinate system that checkNearbyTasks
			// compares against.
			option.setOpenGps(false);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			// 120 * 1000 = 120000 ms, so a fix is requested every two minutes.
			option.setScanSpan(120*1000);
			option.setIgnoreKillProcess(false);
			option.disableCache(false);
			locationClient.setLocOption(option);
			locationClient.start();

			CrashHandler handler = CrashHandler.getInstance();
			handler.init(getApplicationContext());

			// The stores are created and initialised here. resetCaches later re-runs init on
			// dreamTaskDb, picDb and photoDb, but not on dyjTaskDb; inforDb is created without an
			// init call.
			taskManager = new TaskManager(getApplicationContext(), this);
			dreamTaskDb = new DreamTaskDb(getApplicationContext(), this);
			dreamTaskDb.init();

			dyjTaskDb = new DYJTaskDb(getApplicationContext(), this);
			dyjTaskDb.init();

			picDb = new PicDb(getApplicationContext(), this);
			picDb.init();
			cacheManager = new CategorySync(getApplicationContext(), this);
			cacheManager.loadCategories();

			photoDb = new PhotoDb(getApplicationContext(), this);
			photoDb.init();

			inforDb = new InforDb(getApplicationContext(), this);

			finalBitmap = net.tsz.afinal.FinalBitmap.create(getApplicationContext());

			// Must follow DeviceInfo.create, because initImageLoader reads deviceInfo.model.
			initImageLoader();

			Intent intent = new Intent(PhotoApplication.this,PrepareService.class);
			startService(intent);
		}

		// RongIM is initialised in the push process as well as in the main process.
		if("com.obmevia.photo".equals(processName)||"io.rong.push".equals(processName)) {
			// 融云 IM 在主进程和推送进程中初始化
			RongIM.init(this);
		}
    }

	/**
	 * Sets up the global ImageLoader for the whole app. On devices whose model name contains "MI",
	 * cached images are capped at 480x800. The memory cache is an LRU of 2 * 1024 * 1024 = 2097152
	 * bytes, and the disk cache allows 100 MB. RGB_565 uses 2 bytes per pixel, so a 480x800 image
	 * takes 768000 bytes and about two fit in memory. IN_SAMPLE_INT downsamples by whole-number
	 * factors, and icon_qs shows while loading, for an empty URI and on failure.
	 */
	private void initImageLoader() {

		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);

		if (this.deviceInfo.model.contains("MI")) {
			configBuilder.memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480,800,null);
		}

		configBuilder
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
				.diskCacheSize(100 * 1024 * 1024);

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_qs)
				.showImageForEmptyUri(R.drawable.icon_qs).showImageOnFail(R.drawable.icon_qs).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

		configBuilder.defaultDisplayImageOptions(options);
		ImageLoaderConfiguration config=configBuilder.build();

		ImageLoader.getInstance().init(config);

	}

    /**
     * Finds this process's name by matching its pid against the running processes; returns null
     * when there is no match.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

	/**
	 * Shows a long toast for two SDK error actions. Any other action shows an empty message.
	 */
	public class SDKReceiver extends BroadcastReceiver {

		PhotoApplication app;

		public void onReceive(Context context, Intent intent) {
			String s = "";
			String action = intent.getAction();
			if (action.equals("permission check error")) {
				s = "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置";
			} else if (action.equals("network error")) {
				s = "网络出错";
			}
			Toast.makeText(app, s, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Receives each fix from the location client. area is set from the full address first and then
	 * from the street, so a non-null street wins. setCity ignores null and unchanged cities. The
	 * check that follows passes 0, so it is gated by distance moved.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
				if(location.getAddrStr()!=null) setArea(location.getAddrStr());
				setCity(location.getCity());

				if(location.getStreet()!=null) setArea(location.getStreet());

				checkNearbyTasks(0);
			}
		}
	}

	/**
	 * Zeroes the sync timestamps, re-runs init on three stores and drops the cookie store.
	 * cookieJson and the in-memory lists are left as they are.
	 */
	public void resetCaches(){
		lastResetTime=0;
        lastAlertTime=0;
        lastTaskTime=0;
        lastNoteTime=0;
        lastPushTime=0;
		lastCheckTime=0;
		lastSyncTime=0;
		dreamTaskDb.init();
		picDb.init();
		photoDb.init();
		cookieStore=null;
	}
	public void setLastTaskTime(long lastTaskTime) {
		this.lastTaskTime = lastTaskTime;
	}

	public void setLastNoteTime(long lastNoteTime) {
		this.lastNoteTime = lastNoteTime;
	}

	public void setLastPushTime(long lastPushTime) {
		this.lastPushTime = lastPushTime;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setLastCheckTime(long lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}



	public TaskManager getTaskManager() {
		return taskManager;
	}




	public DreamTaskDb getDreamTaskDb() {
		return dreamTaskDb;
	}

	public DYJTaskDb getDyjTaskDb() {
		return dyjTaskDb;
	}

	public PhotoDb getPhotoDb() {
		return photoDb;
	}

	public InforDb getInforDb() {
		return inforDb;
	}


	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}


	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * Returns the current latitude; the URL builders and checkNearbyTasks use this getter for the
	 * latitude field.
	 */
	public double getLatitude2() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}



	public double getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(double lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public double getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(double lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}
	/**
	 * Removes every "市" from the city, so "北京市" becomes "北京"; a null city gives "".
	 */
	public String getCityWithoutSuffix() {
		if(city==null)return "";
		else if(city.contains("市")){
			return city.replaceAll("市","");
		}else {
			return city;
		}
	}
	/**
	 * Gives a single space for a null city and keeps "吉林市" unchanged. Any other city loses every
	 * "市", so "上海市" becomes "上海".
	 */
	public String getCityForQuery() {
		if(city==null)return " ";
		else if(city.equals("吉林市"))return city;
		else  {
			return city.replaceAll("市","");
		}
	}
	public void setCity(String s) {
        // The preference is written only when the value is non-null and actually changes, so
        // repeated fixes in the same city cause no disk writes.
        if(s!=null&&!s.equals(city)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("address", s);
            editor.commit();
			city=s;
        }
	}

	/**
	 * The name most callers use for getCookieJson.
	 */
	public String getCookiestr() {
		return cookieJson;
	}

	/**
	 * The name most callers use for buildSignedUrl.
	 */
	public String changeurl(String url) {
		return buildSignedUrl(url);
	}

	/**
	 * The name most callers use for getUserIndex.
	 */
	public int getuserid() {
		return userIndex;
	}

	public String getCollectSum() {
		return collectSum;
	}

	public void setCollectSum(String collectSum) {
		this.collectSum = collectSum;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public long getPiclasttime() {
		return piclasttime;
	}

	public void setPiclasttime(long piclasttime) {
		this.piclasttime = piclasttime;
	}

	public long getApplylasttime() {
		return applylasttime;
	}

	public void setApplylasttime(long applylasttime) {
		this.applylasttime = applylasttime;
	}

	public PicDb getPicDb() {
		return picDb;
	}

	public List<PhotoInfor> getplist() {
		return plist;
	}

	public void setplist(PhotoInfor p) {
		plist.add(p);
	}

	public List<TaskInfor> gettlist() {
		return taskList;
	}

	public void settlist(TaskInfor t) {
		taskList.add(t);
	}

	public void setclist(CategoryInfor c) {
		categoryList.add(c);
	}

	public com.obmevia.photo.db.NewTaskManger getTaskDb() {
		if (taskDb == null) {
			taskDb = new com.obmevia.photo.db.NewTaskManger(this, this);
		}
		return taskDb;
	}

	public String getCookieJson(){
		return cookieJson;
	}
	public void setCookieJson(String s){
		cookieJson=s;
	}

	public String getLayoutJson(){
		return layoutJson;
	}
	public void setLayoutJson(String s){
		layoutJson=s;
	}

	/**
	 * 得到全局实例对象
	 *
	 * @return PhotoApplication实例
	 */
	public static PhotoApplication getInstance() {
		return instance;
	}


    /**
     * Replaces placeholder words in url with URL-encoded device and location values. Null device
     * fields become empty strings. "u=USER_ID&" is removed entirely. Because the encoder turns "$"
     * and "\" into %24 and %5C, the replacement text of replaceAll cannot hold group references.
     * Two parameters are appended with "&", so url should already carry a query string. Example:
     * "a=IMEI&u=USER_ID&b=LATITUDE", with latitude 39.9 and city "上海市", becomes "a=<encoded
     * imei>&b=39.9&mycity=%E4%B8%8A%E6%B5%B7&appver=...".
     */
    public String buildSignedUrl(String url) {
		String imei = deviceInfo.imei != null ? URLEncoder
				.encode(deviceInfo.imei) : URLEncoder.encode("");

		String modal = deviceInfo.brand != null ? URLEncoder.encode(deviceInfo.brand
				+ ":" + deviceInfo.model)
				: URLEncoder.encode("");

		String device = deviceInfo.device != null ? URLEncoder.encode(deviceInfo.device
				+ ":" + deviceInfo.product)
				: URLEncoder.encode("");

		String version = URLEncoder.encode("" + deviceInfo.osVersion);
		String location = (this.area != null ? URLEncoder.encode(this.area)
				: URLEncoder.encode(""));

		String temp = url.replaceAll("IMEI", imei)
				.replaceAll("DEVICE", device).replaceAll("MODAL", modal)
				.replaceAll("OS_VERSION", version)
				.replaceAll("LONGTITUDE", "" + longitude)
				.replaceAll("LATITUDE", "" + latitude)
				.replaceAll("LOCATION", location)
				.replaceAll("u=USER_ID&", "");

		temp += "&mycity=" + URLEncoder.encode(getCityForQuery());

		temp=temp+"&appver=" + URLEncoder.encode(versionName);
		return temp;
	}

	/**
	 * Makes the same substitutions as buildSignedUrl, with null fields replaced by "" directly,
	 * which gives the same text. It sends mcity, taking the override when set and otherwise the
	 * located city.
	 */
	public String buildCityUrl(String url) {
		String imei = deviceInfo.imei != null ? URLEncoder
				.encode(deviceInfo.imei) : "";

		String modal = deviceInfo.brand != null ? URLEncoder.encode(deviceInfo.brand
				+ ":" + deviceInfo.model)
				: "";

		String device = deviceInfo.device != null ? URLEncoder.encode(deviceInfo.device
				+ ":" + deviceInfo.product)
				: "";

		String version = URLEncoder.encode("" + deviceInfo.osVersion);
		String location = (this.area != null ? URLEncoder.encode(this.area)
				: "");

		String temp = url.replaceAll("IMEI", imei)
				.replaceAll("DEVICE", device).replaceAll("MODAL", modal)
				.replaceAll("OS_VERSION", version)
				.replaceAll("LONGTITUDE", "" + longitude)
				.replaceAll("LATITUDE", "" + latitude)
				.replaceAll("LOCATION", location)
				.replaceAll("u=USER_ID&", "");

		// mcity starts as "", so the located city is sent until some screen assigns an override.
		if (mcity.equals("")) {
			temp += "&mcity=" + URLEncoder.encode(getCityForQuery());
		}else {
			temp += "&mcity=" + URLEncoder.encode(mcity);
		}

		temp=temp+"&appver=" + URLEncoder.encode(versionName);
		return temp;
	}

	/**
	 * longInterval 0 marks a location-triggered call. Such a call returns when the device has
	 * moved less than 200 from the last checked position, and otherwise makes the current position
	 * the new baseline. So after moving 150 and then another 100, the second fix is checked
	 * against the original point, 250 away. Any non-zero value skips both the gate and the
	 * baseline update.
	 */
	public void checkNearbyTasks(int longInterval) {

		double dis = Geography.dis(this.getLastLatitude(),
				this.getLastLongitude(), this.getLatitude2(),
				this.getLongitude());
		// 定位触发时，移动不足 200 米则不重新检查
		if(longInterval==0&&dis<200) return;

		if(longInterval==0){
			this.setLastLatitude(this.getLatitude2());
			this.setLastLongitude(this.getLongitude());
		}

		List<NewTask> list = this.getTaskManager().getTask();
		for (int i = 0; i < list.size(); i++) {
			// Tasks with empty or "0" coordinates are skipped before parsing.
			if(list.get(i).getLatitude().equals("")||list.get(i).getLongtitude().equals("")||list.get(i).getLatitude().equals("0")||list.get(i).getLongtitude().equals("0"))continue;
			// 不含小数点的坐标按 1e6 倍整数存储
			double taskDis = Geography.dis(
					list.get(i).getLatitude().indexOf(".") >= 0 ? Double
							.parseDouble(list.get(i).getLatitude()) : Double
							.parseDouble(list.get(i).getLatitude()) / 1e6,
					list.get(i).getLongtitude().indexOf(".") >= 0 ? Double
							.parseDouble(list.get(i).getLongtitude())
							: Double.parseDouble(list.get(i).getLongtitude())
							/ 1e6, this.getLatitude2(), this.getLongitude());

			// Notifications require autoNotify to be non-zero; a task exactly 1000 away still
			// qualifies.
			if (taskDis <= (1000)&&this.autoNotify!=0) {
				this.showTaskNotification( list.get(i));
			}

		}
	}

    /**
     * Posts a notification that opens url through DeepLinkIntent. Each tid is throttled through a
     * Note row, and the same Note table and tid key are used by showTaskNotification, so a note
     * and a task with equal ids share one window. tid serves as both the PendingIntent request
     * code and the notification id, so a later call for the same tid replaces the earlier
     * notification and, through FLAG_UPDATE_CURRENT, its intent extras.
     */
    public void showNoteNotification(String title, String content, int tid, String url) {
		net.tsz.afinal.FinalDb db=net.tsz.afinal.FinalDb.create(this);
		List ptList = db.findAllByWhere(Note.class,"tid="+tid);
		// 同一 tid 8 小时内只提醒一次
		if(ptList.size()>0){
			// 8 * 3600 * 1000 = 28800000 ms. A row newer than that ends the call without
			// notifying; an older row has its time refreshed.
			if(System.currentTimeMillis()-((Note)ptList.get(0)).getLasttime()<8*3600*1000)return;
			Note note=(Note) ptList.get(0);
			note.setLasttime(System.currentTimeMillis());
			db.update(note,"tid="+tid);
		}else {
			Note note=new Note();
			note.setTid(tid);
			note.setLasttime(System.currentTimeMillis());
			db.save(note);
		}

        NotificationManager mNM = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.applogo9;
        CharSequence tickerText = "悬赏";
        CharSequence contentTitle = title;
        CharSequence contentText = content;

        Notification mNotification = new Notification(icon, tickerText,
                System.currentTimeMillis());

		DeepLinkIntent notificationIntent=new DeepLinkIntent(this,url);
		Bundle bundle = new Bundle();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		notificationIntent.putExtras(bundle);
		PendingIntent contentItent = PendingIntent.getActivity(this, tid,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification.setLatestEventInfo(this, contentTitle, contentText,
                contentItent);

        // 仅在 10 点到 21 点之间响铃
        Calendar milestone = Calendar.getInstance();
        int hour = milestone.get(Calendar.HOUR_OF_DAY);
        // Hours 10 through 21 ring, so at 9:59 the notification is silent and at 21:59 it rings.
        // Outside that range, defaults stays unset.
        if (hour > 9 && hour < 22) {
            mNotification.defaults = Notification.DEFAULT_SOUND;
        }

        // Assigning the flag replaces any earlier flags; tapping the notification dismisses it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNM.notify(tid, mNotification);

    }


	/**
	 * Applies the same 8-hour per-id throttle as showNoteNotification, keyed by task id. The title
	 * reads "悬赏 <price> 元     <subject>", the text shows the street, and tapping opens
	 * TaskPictureActivity2 with the "taskid" extra.
	 */
	public void showTaskNotification(NewTask task) {
		net.tsz.afinal.FinalDb db=net.tsz.afinal.FinalDb.create(this);
		List ptList = db.findAllByWhere(Note.class,"tid="+task.getTaskid());
		// 同一任务 8 小时内只提醒一次
		if(ptList.size()>0){
			if(System.currentTimeMillis()-((Note)ptList.get(0)).getLasttime()<8*3600*1000)return;
			Note note=(Note) ptList.get(0);
			note.setLasttime(System.currentTimeMillis());
			db.update(note,"tid="+task.getTaskid());
		}else {
			Note note=new Note();
			note.setTid(task.getTaskid());
			note.setLasttime(System.currentTimeMillis());
			db.save(note);
		}

		NotificationManager mNM = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.applogo9;
		CharSequence tickerText = "悬赏";
		CharSequence contentTitle = "悬赏 " + task.getPrice() + " 元     "
				+ task.getSubject();
		CharSequence contentText = task.getStreet();

		Notification mNotification = new Notification(icon, tickerText,
				System.currentTimeMillis());


		Intent notificationIntent = new Intent(this, TaskPictureActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putInt("taskid", task.getTaskid());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		notificationIntent.putExtras(bundle);
		// The task id serves as both the request code and the notification id, so each task keeps
		// its own notification and intent.
		PendingIntent contentItent = PendingIntent.getActivity(this, task.getTaskid(),
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(this, contentTitle, contentText,
				contentItent);

		Calendar milestone = Calendar.getInstance();
		int hour = milestone.get(Calendar.HOUR_OF_DAY);
		if (hour > 9 && hour < 22) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNM.notify(task.getTaskid(), mNotification);

	}

	/**
	 * Always uses request code and notification id 1000, so each call replaces the previous app
	 * notification.
	 */
	public void showAppNotification(String title, String content) {
		NotificationManager mNM = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.applogo9;
		CharSequence tickerText = "悬赏";
		CharSequence contentTitle = title;
		CharSequence contentText = content;

		Notification mNotification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();

		boolean isAppForeground=false;
		// Only the topmost task is inspected; the app counts as in the foreground when that task's
		// top activity name contains the package name.
		List<ActivityManager.RunningTaskInfo> taskList=manager.getRunningTasks(1);
		if(taskList != null && taskList.size() > 0){
			if(taskList.get(0).topActivity.toString().contains(packageName)){	// 最上层的 Activity，检测其所属包名
				isAppForeground=true;
			}
		}

		Intent intent = new Intent();
		// When the app is in front, the intent is left without a target class; otherwise tapping
		// opens WelcomeActivity2.
		if(!isAppForeground) intent.setClass(this, WelcomeActivity2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		PendingIntent contentItent = PendingIntent.getActivity(this, 1000,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(this, contentTitle, contentText,
				contentItent);

		Calendar milestone = Calendar.getInstance();
		int hour = milestone.get(Calendar.HOUR_OF_DAY);
		if (hour > 9 && hour < 22) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		mNM.notify(1000, mNotification);

	}


	/**
	 * msgid is the PendingIntent request code and nid is both the notification id and the "nid"
	 * extra. Calls with the same nid replace one notification, while distinct msgid values keep
	 * separate intents. Tapping opens MessageActivity.
	 */
	public void showMessageNotification(int msgid,int nid,String title, String content) {
		NotificationManager mNM = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.applogo9;
		CharSequence tickerText = "悬赏";
		CharSequence contentTitle = title;
		CharSequence contentText = content;

		Notification mNotification = new Notification(icon, tickerText,
				System.currentTimeMillis());


		Intent notificationIntent = new Intent(this, MessageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("nid", nid);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		notificationIntent.putExtras(bundle);
		PendingIntent contentItent = PendingIntent.getActivity(this, msgid,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(this, contentTitle, contentText,
				contentItent);

		Calendar milestone = Calendar.getInstance();
		int hour = milestone.get(Calendar.HOUR_OF_DAY);
		if (hour > 9 && hour < 22) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNM.notify(nid, mNotification);

	}

}
