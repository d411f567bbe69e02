/*
 * Builds a pull-to-refresh list of one task's photos, backed by local FinalDb rows of NewPic
 * filtered by task id, and also by sold>0 when the sold flag is nonzero. createListView first
 * fills a PhotoAdapter from the database, then installs a refresh listener whose handlers request
 * JSON from the server and hand it to parseTaskList, which saves or updates rows; the load-more
 * path then rebuilds the adapter from the database through onDataFetched. The field begin is
 * shared state between these steps: it starts at the local row count and is replaced by the
 * server's "begin" value after each parse. Tapping a thumbnail posts a message to the hosting
 * activity's handler, chosen by app.selectedTab.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhotoListFactory {
	/**
	 * Each factory keeps its own context, app and column width.
	 */
	private PhotoApplication app = null;
	private Context appContext = null;
	private int columnWidth = 0;
	private static int height = 0;
	public int photoCount;
	private int taskid = 0;
	private int sold = 0;
	/**
	 * Offset for the next load-more request; set from the local row count in createListView and
	 * overwritten by each parsed response.
	 */
	private int begin = 21;
	/**
	 * Placeholders are filled by string replacement: the constructor fills the task id and photo
	 * filter, and onLoadMore swaps "&b=0" for the current offset. The result then goes through
	 * app.buildSignedUrl before every request.
	 */
	private String listUrl = "https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	private int networkState = 0;
	private boolean singleColumn = false;
	
	public PhotoListFactory(Context context, PhotoApplication _app, int _columnWidth, int _taskid, int _sold, int _networkState) {
		appContext = context;
		app = _app;
		columnWidth = _columnWidth;
		this.taskid = _taskid;
		// The replaceAll patterns here hold no regex metacharacters, so they match literally; for
		// example, taskid 42 turns "&t=TASK_ID" into "&t=42".
		this.listUrl = this.listUrl.replaceAll("&t=TASK_ID", "&t=" + this.taskid);
		this.sold = _sold;
		// A sold value of 0 sends filter 0 and any other value sends filter 2. The same flag later
		// picks loadLocalPics or loadSoldPics, so the server request and the local query stay
		// consistent.
		if(this.sold == 0){
			this.listUrl = this.listUrl.replaceAll("PHOTO_FILTER", "0");
		}else {
			this.listUrl = this.listUrl.replaceAll("PHOTO_FILTER", "2");
		}
		this.networkState = _networkState;
	}
	
	public int getPhotoCount(){
		return photoCount;
	}
	
	/**
	 * Shows cached database rows immediately, before any network call, and then wires the refresh
	 * and load-more handlers that keep the database and adapter in step.
	 */
	public RefreshListView createListView(){
		singleColumn = true;
		final RefreshListView refreshLV = new RefreshListView(appContext);
		// Tab 10 disables auto selection here, and further down removes the header and selects row
		// 0; other tabs select row 1, just past the refresh header.
		if(app.selectedTab == 10){
			refreshLV.setAutoSelection(false);
		}
		refreshLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		List<NewPic> photoList;
		if(sold == 0){
			photoList = loadLocalPics();
		}else {
			photoList = loadSoldPics();
		}
		// The first load-more asks for rows after those already shown; for example, 21 local rows
		// give "&b=21".
		begin = photoList.size();
		photoCount = photoList.size();
		// An empty list gets a placeholder header whose text depends first on networkState (0
		// picks the network message) and then on the sold flag.
		if(photoList.size() == 0){
			FrameLayout headerView = (FrameLayout) LayoutInflater.from(appContext).inflate(R.layout.none_task_content, null);
			refreshLV.addHeaderView(headerView);
			TextView noneTitle = (TextView) headerView.findViewById(R.id.none_content_title);
			if(networkState == 0){
				noneTitle.setText("网络不给力。");
			}else {
				if(sold == 0){
					noneTitle.setText("这个任务还没有照片。");
				}else {
					noneTitle.setText("这个任务还没有成交的照片。");
				}
			}
		}
		
		final PhotoAdapter photoAdapter = new PhotoAdapter(appContext);
		refreshLV.setAdapter(photoAdapter);
		refreshLV.setDivider(null);
		photoAdapter.clear();
		
		if(photoList.size() == 0){
			refreshLV.removeFooter();
		}
		int count = photoList.size();
		// With fewer than two rows the refresh header is removed and the footer reset;
		// onDataFetched re-adds the header once two or more rows exist.
		if(count<2){
			refreshLV.removeHeader();
			refreshLV.resetFooter();
		}
		for (int i = 0; i < count; i++) {
			final NewPic pair1 = photoList.get(i);
			PhotoItem item = new PhotoItem(pair1);
			photoAdapter.add(item);
		}
		
		
		refreshLV.setOnRefreshListener(new RefreshListView.RefreshListener() {
			
			@Override
			public void onLoadMore() {
				// listUrl itself is never changed here, so it always holds "&b=0" and each call
				// builds a fresh URL from the current begin. On failure only the footer is reset;
				// on success the rows are written to the database and the adapter is rebuilt.
				int begin_second = begin;
				String newUrl;
				newUrl = listUrl.replaceAll("&b=" + 0, "&b=" + begin_second);
				
				String requestUrl = app.buildSignedUrl(newUrl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(appContext);
				fh.addHeader("Cookie", app.getCookieJson());
				
				fh.get(requestUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
					
					@Override
					public void onStart() {}
					
					@Override
					public void onLoading(long count, long current) {}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						refreshLV.resetFooter();
					}

					
					@Override
					public void onSuccess(Object t) {
						int count = 0;
						parseTaskList((String) t, count);
						onDataFetched(null);
					}
				});
			}
			
			@Override
			public Object fetchData() {
				// Always requests the first page, with b=0. It returns null at once because the
				// response arrives later in the callback.
				String newUrl = listUrl;
				String requestUrl = app.buildSignedUrl(newUrl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(appContext);
				fh.addHeader("Cookie", app.getCookieJson());
				fh.get(requestUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {
					@Override
					public void onStart() {}

					@Override
					public void onLoading(long count, long current) {}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						refreshLV.refreshFailed();
					}
					
					@Override
					public void onSuccess(Object t) {
						// Deletes every stored row of this task before parsing, so photos the
						// server no longer returns vanish after a successful refresh; on failure
						// the old rows are kept.
						FinalDb.create(appContext).deleteByWhere(NewPic.class, "taskid=" + PhotoListFactory.this.taskid);
						int count = 0;
						parseTaskList((String) t, count);
						refreshLV.refreshDone();
					}
					
				});
				return null;
			}
			
			@Override
			public void onDataFetched(Object result) {
				// Rebuilds the adapter wholesale from the database instead of appending, so rows
				// that parseTaskList updated replace their old versions and nothing is shown
				// twice.
				photoAdapter.clear();
				List<NewPic> localPhotoList;
				if(sold == 0){
					localPhotoList = loadLocalPics();
				}else {
					localPhotoList = loadSoldPics();
				}
				int count = localPhotoList.size();
				for (int i = 0; i < count; i++) {
					final NewPic pair2 = localPhotoList.get(i);
					PhotoItem pt2 = new PhotoItem(pair2);
					photoAdapter.add(pt2);
				}
				photoAdapter.notifyDataSetChanged();
				refreshLV.resetFooter();
				
				// Below two rows the header stays removed; otherwise a removed header is re-added
				// and the selection is moved to row 0 on tab 10, or row 1 elsewhere.
				if(count < 2) return ;
				if(refreshLV.getHeaderViewsCount() == 0){
					refreshLV.addHeader();
					if(app.selectedTab == 10){
						refreshLV.setSelection(0);
					}else {
						refreshLV.setSelection(1);
					}
				}
			}

		});

		if(app.selectedTab == 10){
			refreshLV.removeHeader();
			refreshLV.setSelection(0);
		}else {
			refreshLV.setSelection(1);
		}

		return refreshLV;
	}

	/**
	 * Each PhotoItem is one list row; convertView reuse relies on the ViewHolder stored in the
	 * view's tag.
	 */
	public class PhotoAdapter extends ArrayAdapter<PhotoItem> {

		public PhotoAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View currentView = convertView;
			ViewHolder holder;

			// A recycled view already carries its holder, so lookups happen only once per inflated
			// row. singleColumn picks between the one-photo and two-thumbnail layouts.
			if (currentView != null) {
				holder = (ViewHolder) currentView.getTag();
			} else {
				if(singleColumn){
					currentView = LayoutInflater.from(appContext).inflate(R.layout.photo_table_for_one, null);
				}else {
					currentView = LayoutInflater.from(appContext).inflate(R.layout.photo_table_for_two_tuya, null);
				}
				
				holder = createHolder(currentView, app.selectedTab);
				currentView.setTag(holder);
			}

			if(singleColumn){
				bindSinglePhoto(holder, getItem(position).leftPic);
			}else {
				bindPhotoPair(holder, getItem(position).leftPic, getItem(position).rightPic);
			}

			return currentView;
		}
		
		/**
		 * The first group of fields serves the single-photo layout and the second group serves the
		 * two-thumbnail layout; createHolder fills only the group that matches singleColumn, and
		 * the other group stays null.
		 */
		class ViewHolder{
			ImageView logoImage;
			TextView nickText;
			TextView positionText;
			TextView dateText;
			ImageView photoImage;
			RelativeLayout logoLayout;
			
			ImageView image1;
			ImageView image2;
			TextView titleView1;
			TextView titleView2;
			RelativeLayout maskBottom1;
			RelativeLayout maskBottom2;
			TextView maskLine1;
			TextView maskLine2;
			RelativeLayout leftLayout;
			RelativeLayout rightLayout;
			ImageView mask1;
			ImageView mask2;
		}
		
		private ViewHolder createHolder(View parent, int from) {
			ViewHolder holder = new ViewHolder();
			
			if(singleColumn){
				holder.logoImage = (ImageView) parent.findViewById(R.id.photo_row_logo);
				holder.nickText = (TextView) parent.findViewById(R.id.photo_row_title);
				holder.dateText = (TextView) parent.findViewById(R.id.photo_row_date_time);
				holder.photoImage = (ImageView) parent.findViewById(R.id.photo_row_pic);
				holder.positionText = (TextView) parent.findViewById(R.id.photo_row_position_txt);
				holder.logoLayout = (RelativeLayout) parent.findViewById(R.id.photo_row_logo_layout);
			}else {
				holder.image1 = (ImageView)parent.findViewById(R.id.photo_row_1);
				holder.image2 = (ImageView)parent.findViewById(R.id.photo_row_2);
				holder.titleView1 = (TextView) parent.findViewById(R.id.photo_row_title_1);
				holder.titleView2 = (TextView) parent.findViewById(R.id.photo_row_title_2);
				holder.mask1 = (ImageView)parent.findViewById(R.id.photo_row_mask_1);
				holder.mask2 = (ImageView)parent.findViewById(R.id.photo_row_mask_2);
				holder.maskBottom1 = (RelativeLayout) parent.findViewById(R.id.photo_row_mask_bottom_1);
				holder.maskBottom2 = (RelativeLayout) parent.findViewById(R.id.photo_row_mask_bottom_2);
				
				holder.leftLayout = (RelativeLayout) parent.findViewById(R.id.photo_list_l);
				holder.rightLayout = (RelativeLayout) parent.findViewById(R.id.photo_list_r);
				
				holder.maskLine1 = (TextView) parent.findViewById(R.id.photo_row_mask_line_1);
				holder.maskLine2 = (TextView) parent.findViewById(R.id.photo_row_mask_line_2);
			}

			return holder;
		}
	}
	
	/**
	 * Sizes the photo to twice the column width, keeping its aspect ratio through integer math.
	 * For example, columnWidth 360 and a 800-wide, 600-high picture give a height of 360*2*600/800
	 * = 540 and a width of 720.
	 */
	public void bindSinglePhoto(PhotoAdapter.ViewHolder holder, NewPic pic){
		holder.logoLayout.setBackgroundColor(Color.BLACK);;
		ViewGroup.LayoutParams params = holder.photoImage.getLayoutParams();
		int photoHeight = columnWidth * 2 * pic.getHeight() / pic.getWidth();
		int photoWidth = columnWidth * 2;
		params.height = photoHeight;
		params.width = photoWidth;
		holder.photoImage.setLayoutParams(params);
		
		if(pic != null) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
					+ pic.getOriginal(), holder.photoImage);
			ImageLoader.getInstance().displayImage("http://www.photo-users.example/" 
					+ pic.getHeader(), holder.logoImage);
			// The owner id is kept in the avatar's tag and read back as an Integer on click, to
			// open SpaceActivity6 with "uid" and flag 1.
			holder.logoImage.setTag(pic.getOwner());
			holder.logoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(appContext, SpaceActivity6.class);
					intent.putExtra("uid", (Integer)v.getTag());
					intent.putExtra("flag", 1);
					appContext.startActivity(intent);
				}
			});
			holder.nickText.setText(pic.getNick());
			// dateText shows the full location, while positionText shows it shortened by
			// getShortPosition.
			holder.dateText.setText(pic.getLocation());
			holder.positionText.setText(getShortPosition(pic.getLocation()));
			pic.getPhotoid();
			holder.photoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Cells are square, with a side of columnWidth minus 1dp on tab 10 and 1.5 times columnWidth
	 * minus 1dp elsewhere. For example, columnWidth 200 at density 2 gives 198 on tab 10, or 300 -
	 * 2 = 298 elsewhere. One params object is shared by both cells.
	 */
	public void bindPhotoPair(PhotoAdapter.ViewHolder holder, NewPic pic1, NewPic pic2) {
		ViewGroup.LayoutParams ll;
		ll = holder.leftLayout.getLayoutParams();
		if(app.selectedTab == 10){
			ll.width = columnWidth - dpToPx(1.0F);
			ll.height = columnWidth - dpToPx(1.0F);
		}else {
			ll.height = columnWidth * 3 / 2 - dpToPx(1.0F);
			ll.width = columnWidth * 3 / 2 - dpToPx(1.0F);
		}
		holder.leftLayout.setLayoutParams(ll);
		holder.rightLayout.setLayoutParams(ll);
		
		RelativeLayout.LayoutParams rl;
		rl = (RelativeLayout.LayoutParams) holder.image1.getLayoutParams();
		if(app.selectedTab == 10){
			rl.height = columnWidth - dpToPx(1.0F);
			rl.width = columnWidth - dpToPx(1.0F);
		}else {
			rl.height = columnWidth * 3 / 2 - dpToPx(1.0F);
			rl.width = columnWidth * 3 / 2 - dpToPx(1.0F);
		}

		// Masks and mask lines are hidden on every bind, so a recycled row never keeps visibility
		// left over from an earlier item.
		holder.image1.setLayoutParams(rl);
		holder.mask1.setLayoutParams(rl);
		holder.mask1.setVisibility(View.GONE);
		holder.image2.setLayoutParams(rl);
		holder.mask2.setLayoutParams(rl);
		holder.mask2.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams lb = holder.maskBottom1.getLayoutParams();
		lb.width = rl.width;
		// The bottom strip is one ninth of the image height, by integer division; for example, 298
		// / 9 = 33.
		lb.height = rl.height / 9;
		holder.maskBottom1.setLayoutParams(lb);
		holder.maskBottom2.setLayoutParams(lb);

		holder.maskLine1.setVisibility(View.GONE);
		holder.maskLine2.setVisibility(View.GONE);
		
		// When a picture is absent, its image and bottom strip are hidden. The photo id is copied
		// into a final local, so each click listener keeps its own id even after the view is
		// rebound.
		if (pic1 != null){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
				+ pic1.getThumbnail(), holder.image1);
			holder.titleView1.setText(pic1.getLocation());
			holder.titleView1.setTextColor(Color.BLACK);
			final int photoId = pic1.getPhotoid();
			holder.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPhoto(photoId, sold);
				}
			});
			holder.image1.setVisibility(View.VISIBLE);
			holder.maskBottom1.setVisibility(View.VISIBLE);
		}else {
			holder.image1.setVisibility(View.GONE);
			holder.maskBottom1.setVisibility(View.GONE);
		}
		
		if (pic2 != null){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
				+ pic2.getThumbnail(), holder.image2);
			holder.titleView2.setText(pic2.getLocation());
			holder.titleView2.setTextColor(Color.BLACK);
			holder.titleView1.setPadding(0, 0, 0, 0);
			final int photoId = pic2.getPhotoid();
			holder.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPhoto(photoId, sold);
				}
			});
			holder.maskBottom2.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.VISIBLE);
		}else {
			holder.maskBottom2.setVisibility(View.GONE);
			holder.image2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The handler comes from the hosting activity, picked by tab: 10 uses TaskHistoryActivity, 18
	 * uses TaskManHuaActivity and any other tab uses TaskActivity. appContext must be that
	 * activity, or the cast throws ClassCastException.
	 */
	public void openPhoto(int photoId, int sold){
		Handler sHandler;
		Message msg;
		if(app.selectedTab == 10){
			sHandler = ((TaskHistoryActivity) appContext).handler;
			msg = ((TaskHistoryActivity) appContext).handler.obtainMessage();
		}else if(app.selectedTab == 18){ 
			sHandler = ((TaskManHuaActivity) appContext).handler;
			msg = ((TaskManHuaActivity) appContext).handler.obtainMessage();
		}else {
			sHandler = ((TaskActivity) appContext).handler;
			msg = ((TaskActivity) appContext).handler.obtainMessage();
		}
		
		msg.what = 3;
		List<NewPic> phoneList;
		if(this.sold == 0){
			phoneList = loadLocalPics();
		}else {
			phoneList = loadSoldPics();
		}
		// The message carries the task id as obj, the photo id in arg1 and the sold argument in
		// arg2, under what 3.
		msg.obj = taskid;
		msg.arg1 = photoId;
		msg.arg2 = sold;
		sHandler.sendMessage(msg);
	}
	
	/**
	 * Expects a JSON object with an int "begin" and a "tasklist" array, and reads only the
	 * "concernlist" of the first tasklist entry. A JSON error or a non-object response ends
	 * parsing silently, and rows saved before the error stay saved.
	 */
	public void parseTaskList(String rawJson, int doneFlag) {
		FinalDb db = FinalDb.create(appContext);
		JSONObject taskJsonObj = null;
		JSONArray taskJsonArr = null;
		try {
			taskJsonObj = (JSONObject) new JSONTokener(rawJson).nextValue();
			// begin is set before the array is read, so it changes even when "tasklist" is
			// missing.
			begin = taskJsonObj.getInt("begin");
			List<PhotoItem> photoList = new ArrayList<PhotoItem>();
			taskJsonArr = taskJsonObj.getJSONArray("tasklist");
			if (taskJsonArr.length() > 0) {
				JSONObject taskToday = (JSONObject) taskJsonArr.get(0);
				taskJsonArr = taskToday.getJSONArray("concernlist");
				for (int i = 0; i < taskJsonArr.length(); i++) {
					JSONObject jl = (JSONObject) taskJsonArr.get(i);
					NewPic np = new NewPic();
					np.data(jl, this.taskid);
					// Matches on photoid alone, across all tasks. A photo already stored is
					// updated in place instead of being saved a second time.
					List<NewPic> t = db.findAllByWhere(NewPic.class, "photoid=" + np.getPhotoid());
					if(t.size() == 0){
						db.save(np);
					}else {
						db.update(np, "photoid=" + np.getPhotoid());
					}
				}
			}
		} catch (JSONException e) {// 忽略
		} catch (ClassCastException e) {// 返回数据不是JSON对象
		} 
	}
	
	/**
	 * Returns this task's rows in order of the id column, which is the order the adapter shows
	 * them.
	 */
	public List<NewPic> loadLocalPics(){
		return FinalDb.create(appContext).findAllByWhere(NewPic.class, "taskid=" + this.taskid, "id");
	}
	
	public List<NewPic> loadSoldPics(){
		return FinalDb.create(appContext).findAllByWhere(NewPic.class, "sold>0 and taskid=" + this.taskid, "id");
	}
	
	/**
	 * Keeps at most maxBytes bytes when encoded as GBK. It first takes maxBytes characters, then
	 * drops one character at a time. For example, four two-byte characters with maxBytes 6 give 8
	 * bytes at charCount 6, 5 and 4, then 6 bytes at 3, which stops the loop. Null input or any
	 * exception yields "".
	 */
	private String truncateToBytes(String rawString, int maxBytes) {
		String newString = "";
	    try {
	    	if(rawString == null) {
	    		return newString;
	    	}
	    	newString = rawString.substring(0, rawString.length()<maxBytes?rawString.length():maxBytes);
	        int orgLength = newString.getBytes("GBK").length;
	        int charCount = maxBytes;
	        // shorten one character at a time until the GBK byte length fits
	        while (orgLength>maxBytes) {
	        	charCount = charCount - 1;
	        	newString = rawString.substring(0, charCount>rawString.length()?rawString.length():charCount);
	        	orgLength = newString.getBytes("GBK").length;
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	newString = "";
	    }

	    return newString;
	}
	
	/**
	 * Keeps the text before the first "市", or the whole string when it has none, and caps the
	 * result at 16 GBK bytes.
	 */
	public String getShortPosition(String fullPosition){
		String[] positionPartsArray = fullPosition.split("市");
		
		return truncateToBytes(positionPartsArray[0], 16);
	}
	
	/**
	 * Adding 0.5 rounds to the nearest pixel; for example, 1dp at density 1.5 gives (int) 2.0 = 2.
	 */
	public int dpToPx(float dp) {
		final float scale = appContext.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * The constructor sets only leftPic, so rightPic stays null; in the two-thumbnail layout the
	 * right cell is therefore hidden.
	 */
	private class PhotoItem {
		public NewPic leftPic;
		public NewPic rightPic;

		public PhotoItem(NewPic rowPic1) {
			leftPic = rowPic1;
		}
	}

}
