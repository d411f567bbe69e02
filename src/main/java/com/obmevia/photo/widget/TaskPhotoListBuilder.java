/*
 * Builds pull-to-refresh photo lists for one task, either a one-photo-per-row banner list or a
 * two-photos-per-row grid, backed by NewPic rows cached in a FinalDb database. Each list first
 * fills its adapter from the cache: all of the task's photos, or only sold ones when sold is
 * nonzero. A pull-to-refresh fetches the task detail URL, deletes the task's cached rows, saves
 * the parsed response and rebuilds the adapter from the database. Load-more requests the same URL
 * from offset begin and merges that response into the cache. urlTemplate is fixed by the
 * constructor and begin is shared by list creation, the parser and load-more, while grid clicks
 * reach the hosting activity as handler message 3.
 */
package com.obmevia.photo.widget;

import android.content.Context;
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
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Only createBannerList sets bannerMode, and nothing clears it. The PhotoAdapter reads it on every
 * getView, so every list this builder creates afterwards renders as banner rows.
 */
public class TaskPhotoListBuilder {
	private PhotoApplication app = null;
	private Context context;
	/**
	 * Side of one grid cell in pixels. bindPhotoRow uses it as is for tab 10 and scales it by 3/2
	 * on other tabs.
	 */
	private int cellSize = 0;
	private int height = 0;
	private int taskid = 0;
	/**
	 * A value of 0 selects all cached photos and URL filter 0. Any other value selects rows with
	 * sold>0 and filter 2.
	 */
	private int sold = 0;
    /**
     * Paging offset for load-more. It starts at the cached row count when a list is created and is
     * then replaced by the "begin" value of each parsed response.
     */
    private int begin = 21;
	/**
	 * The constructor fills in TASK_ID and PHOTO_FILTER. onLoadMore swaps b=0 for the current
	 * begin, and the other upper-case placeholders are passed to app.buildSignedUrl as they are.
	 */
	private String urlTemplate =
		"https://www.bounty-app.example/api/taskdetail.php?"+
		"u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21"+
		"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE"+
		"&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * A value of 0 makes an empty list report a network problem instead of an empty task.
	 */
	private int networkState = 0;
    private boolean bannerMode = false;

	/**
	 * replaceAll takes a regex, but these patterns hold no metacharacters, so they match
	 * literally. For example, taskid 42 with sold 0 yields "...&t=42&f=0&b=0...".
	 */
	public TaskPhotoListBuilder(
		Context context, PhotoApplication app, int cellSize, 
		int taskid, int sold, int networkState) {
		this.context = context;
		this.app = app;
		this.cellSize = cellSize;
		this.taskid = taskid;
		urlTemplate = urlTemplate.replaceAll("&t=TASK_ID", "&t="+this.taskid);
		if(this.app.selectedTab == 10) {
			urlTemplate = urlTemplate.replaceAll("&s=20", "&s=5");
		}
		this.sold = sold;
		if(this.sold == 0)
			urlTemplate = urlTemplate.replaceAll("PHOTO_FILTER", "0");
		else
			urlTemplate = urlTemplate.replaceAll("PHOTO_FILTER", "2");
		this.networkState = networkState;
	}

	/**
	 * Same set-up as the first constructor, but it also stores height.
	 */
	public TaskPhotoListBuilder(
		Context context, PhotoApplication app, int cellSize, int height,
		int taskid, int sold, int networkState) {
		this.context = context;
		this.app = app;
		this.cellSize = cellSize;
		this.height = height;
		this.taskid = taskid;
		urlTemplate = urlTemplate.replaceAll("&t=TASK_ID", "&t="+this.taskid);
		if(this.app.selectedTab == 10) {
			urlTemplate = urlTemplate.replaceAll("&s=20", "&s=5");
		}
		this.sold = sold;
		if(this.sold == 0)
			urlTemplate = urlTemplate.replaceAll("PHOTO_FILTER", "0");
		else
			urlTemplate = urlTemplate.replaceAll("PHOTO_FILTER", "2");
		this.networkState = networkState;
	}

	/**
	 * Fills the list from the cache before any network call, so cached photos show at once. The
	 * optional caller header is added before anything else, so it sits above the empty-message
	 * header.
	 */
	public RefreshListView createBannerList(View header) {
		this.bannerMode = true;
		RefreshListView refreshListView = new RefreshListView(context);
		if(header != null) {
			refreshListView.addHeaderView(header);
		}
		
		if(app.selectedTab == 10) {
			refreshListView.setAutoSelection(false);
		}
		refreshListView.setLayoutParams(
			new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		List<NewPic> photoList = null;
		if(sold == 0) photoList = loadTaskPhotos();
		else          photoList = loadSoldPhotos();
		// Starting begin at the cached count makes the first load-more ask for the rows after the
		// ones already shown.
		begin = photoList.size();
		// 显示网络状态或者显示未上传图片的提醒
		FrameLayout noneLayout = null;
		// With no cached photos, an extra header carries a message: a network notice when
		// networkState is 0, otherwise a no-photos or no-sold-photos notice depending on sold.
		if(photoList.size() == 0) {
			noneLayout = 
				(FrameLayout)LayoutInflater.from(context).inflate(
					R.layout.none_task_content, null);
			refreshListView.addHeaderView(noneLayout);
			TextView contentTitle = 
				(TextView)noneLayout.findViewById(R.id.none_content_title);
			if(networkState == 0) {
				contentTitle.setText("网络不给力。");
			} else {
				if(sold == 0) {
					contentTitle.setText("这个任务还没有照片。");
				} else {
					contentTitle.setText("这个任务还没有成交的照片。");
				}
			}
		}
		final PhotoAdapter photoAdapter = new PhotoAdapter(context);
		refreshListView.setAdapter(photoAdapter);
		refreshListView.setDivider(null);
		photoAdapter.clear();
		if(photoList.size() == 0)
			refreshListView.removeFooter();
		int listSize = 0;
		listSize = photoList.size();
		
		
		// Final copy so the listener can take the empty-message header out once rows arrive. It is
		// null when the cache was not empty.
		final FrameLayout noneHeader = noneLayout;
		// Below 2 rows the list drops its own header and resets its footer. onDataFetched adds the
		// header back once there are at least 2 rows.
		if(listSize < 2) {
			refreshListView.removeHeader();
			refreshListView.resetFooter();
		}
		for(int i = 0; i < listSize; ++i) {
			NewPic pic0 = photoList.get(i);
			photoAdapter.add(new RowItem(pic0));
		}
		refreshListView.setOnRefreshListener(
			new RefreshListView.RefreshListener(){
				@Override
				public Object fetchData() {
					// Starts an asynchronous GET and returns null at once. Results reach the list
					// only through onSuccess, which calls refreshDone after saving, or through
					// refreshFailed.
					String temp = urlTemplate;
					String url = app.buildSignedUrl(temp);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
					fh.addHeader("Cookie", app.getCookieJson());
					fh.get(url, new AjaxCallBack<Object>(){
						@Override
						public void onLoading(long count, long current) {
						}
						@Override
						public void onSuccess(Object content) {
							FinalDb db = FinalDb.create(context);
							// The task's cached rows are deleted before the response is saved, so
							// photos the server no longer returns vanish from the list after a
							// refresh.
							db.deleteByWhere(NewPic.class, "taskid="+taskid);
							parseAndSavePhotos((String)content, 0);
							refreshListView.refreshDone();
						}
						@Override
						public void onStart() {
						}
						@Override
						public void onFailure(Throwable error, int errorNo,
								String strMsg) {
							refreshListView.refreshFailed();
						}
					});
					return null;
				}
				@Override
				public void onDataFetched(Object content) {
					// Rebuilds the whole adapter from the database instead of appending. Refresh
					// and load-more therefore both show the full cache in id order.
					photoAdapter.clear();
					List<NewPic> photoList = null;
					if(sold == 0) photoList = loadTaskPhotos();
					else          photoList = loadSoldPhotos();

					int listSize = 0;
					listSize = photoList.size();

					for(int i = 0; i < listSize; ++i) {
						NewPic pic0 = photoList.get(i);
						photoAdapter.add(new RowItem(pic0));
					}
					
					photoAdapter.notifyDataSetChanged();
					refreshListView.resetFooter();
					
					if(listSize > 0 && noneHeader != null) {
						refreshListView.removeHeaderView(noneHeader);
					}
					if(listSize >= 2 && refreshListView.getHeaderViewsCount() == (header != null ? 1 : 0)) {
						// addHeader adds only to a list without headers, so header comes off first
						// and goes back after it, keeping the pull header at position 0.
						refreshListView.removeHeaderView(header);
						refreshListView.addHeader();
						if(header != null) {
							refreshListView.addHeaderView(header);
						}
						if(app.selectedTab == 10) {
							refreshListView.setSelection(0);
						} else {
							refreshListView.setSelection(1);
						}
					}
				}
				@Override
				public void onLoadMore() {
					// For example, begin 21 turns "&b=0" into "&b=21". The template itself keeps
					// b=0 for the next refresh.
					String temp = urlTemplate.replaceAll("&b=0", "&b="+begin);
					String url = app.buildSignedUrl(temp);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
					fh.addHeader("Cookie", app.getCookieJson());
					fh.get(url, new AjaxCallBack<Object>(){
						@Override
						public void onLoading(long count, long current) {
						}
						@Override
						public void onSuccess(Object content) {
							parseAndSavePhotos((String)content, 0);
							// Called directly with null because the rebuild reads only the
							// database, never the response content.
							onDataFetched(null);
						}
						@Override
						public void onStart() {
						}
						@Override
						public void onFailure(Throwable error, int errorNo,
								String strMsg) {
							// A failed load-more only resets the footer. Cached rows and begin
							// stay as they were.
							refreshListView.resetFooter();
						}
					});
				}
			});

		// On tab 10 the list starts at the top without the pull header. Elsewhere, selecting
		// position 1 scrolls past position 0.
		if(app.selectedTab == 10) {
			refreshListView.removeHeader();
			refreshListView.setSelection(0);
		} else {
			refreshListView.setSelection(1);
		}
		return refreshListView;
	}
	
	/**
	 * Same cache-first flow as createBannerList, but with two photos per row, no caller header and
	 * a 3-row threshold for the pull header. The empty message appears only when the tab is not
	 * 10.
	 */
	public RefreshListView createTwoColumnList() {
		RefreshListView refreshListView = new RefreshListView(context);
		// 任务列表中自动跳过header, 任务历史列表中固定显示header一屏
		if(app.selectedTab == 10) {
			refreshListView.setAutoSelection(false);
		}
		refreshListView.setLayoutParams(
			new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		List<NewPic> photoList = null;
		if(sold == 0) photoList = loadTaskPhotos();
		else          photoList = loadSoldPhotos();
		begin = photoList.size();
		// 显示网络状态或者显示未上传图片的提醒
		if(app.selectedTab != 10 && photoList.size() == 0) {
			FrameLayout noneLayout = 
				(FrameLayout)LayoutInflater.from(context).inflate(
					R.layout.none_task_content, null);
			refreshListView.addHeaderView(noneLayout);
			TextView contentTitle = 
				(TextView)noneLayout.findViewById(R.id.none_content_title);
			if(networkState == 0) {
				contentTitle.setText("网络不给力。");
			} else {
				if(sold == 0) {
					contentTitle.setText("这个任务还没有照片。");
				} else {
					contentTitle.setText("这个任务还没有成交的照片。");
				}
			}
		}
		final PhotoAdapter photoAdapter = new PhotoAdapter(context);
		refreshListView.setAdapter(photoAdapter);
		refreshListView.setDivider(null);
		photoAdapter.clear();
		if(photoList.size() == 0)
			refreshListView.removeFooter();
		int listSize = 0;
		// Rounds up so an odd photo gets its own row. For example, 5 photos give ceil(2.5) = 3
		// rows, and the last row's second slot stays null.
		listSize = (int)Math.ceil(photoList.size()/2.0);
		
		
		if(listSize < 3) {
			refreshListView.removeHeader();
			refreshListView.resetFooter();
		}
		for(int i = 0; i < listSize; ++i) {
			NewPic pic0 = null;
			// Index i*2 is always in range when i < listSize, but the check keeps each slot
			// guarded alike. Only i*2+1 can overflow, on the last row of an odd count.
			if(i*2 < photoList.size())
				pic0 = photoList.get(i*2);
			NewPic pic1 = null;
			if(i*2+1 < photoList.size())
				pic1 = photoList.get(i*2+1);
			photoAdapter.add(new RowItem(pic0, pic1));
		}
		refreshListView.setOnRefreshListener(
			new RefreshListView.RefreshListener(){
				@Override
				public Object fetchData() {
					String temp = urlTemplate;
					String url = app.buildSignedUrl(temp);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
					fh.addHeader("Cookie", app.getCookieJson());
					fh.get(url, new AjaxCallBack<Object>(){
						@Override
						public void onLoading(long count, long current) {
						}
						@Override
						public void onSuccess(Object content) {
							FinalDb db = FinalDb.create(context);
							// Same delete-then-save order as the banner refresh, so stale photos
							// drop out of the cache.
							db.deleteByWhere(NewPic.class, "taskid="+taskid);
							parseAndSavePhotos((String)content, 0);
							refreshListView.refreshDone();
						}
						@Override
						public void onStart() {
						}
						@Override
						public void onFailure(Throwable error, int errorNo,
								String strMsg) {
							refreshListView.refreshFailed();
						}
					});
					return null;
				}
				@Override
				public void onDataFetched(Object content) {
					photoAdapter.clear();
					List<NewPic> photoList = null;
					if(sold == 0) photoList = loadTaskPhotos();
					else          photoList = loadSoldPhotos();

					int listSize = 0;
					listSize = (int)Math.ceil(photoList.size()/2.0);

					for(int i = 0; i < listSize; ++i) {
						NewPic pic0 = null;
						if(i*2 < photoList.size())
							pic0 = photoList.get(i*2);
						NewPic pic1 = null;
						if(i*2+1 < photoList.size())
							pic1 = photoList.get(i*2+1);
						photoAdapter.add(new RowItem(pic0, pic1));
					}
					
					photoAdapter.notifyDataSetChanged();
					refreshListView.resetFooter();
					
					// With no caller header in this list, a header count of 0 means neither the
					// pull header nor an empty-message header is present.
					if(listSize >= 3 && refreshListView.getHeaderViewsCount() == 0) {
						refreshListView.addHeader();
						if(app.selectedTab == 10) {
							refreshListView.setSelection(0);
						} else {
							refreshListView.setSelection(1);
						}
					}
				}
				@Override
				public void onLoadMore() {
					// Same offset substitution as the banner list's load-more.
					String temp = urlTemplate.replaceAll("&b=0", "&b="+begin);
					String url = app.buildSignedUrl(temp);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
					fh.addHeader("Cookie", app.getCookieJson());
					fh.get(url, new AjaxCallBack<Object>(){
						@Override
						public void onLoading(long count, long current) {
						}
						@Override
						public void onSuccess(Object content) {
							parseAndSavePhotos((String)content, 0);
							onDataFetched(null);
						}
						@Override
						public void onStart() {
						}
						@Override
						public void onFailure(Throwable error, int errorNo,
								String strMsg) {
							refreshListView.resetFooter();
						}
					});
				}
			});

		if(app.selectedTab == 10) {
			refreshListView.removeHeader();
			refreshListView.setSelection(0);
		} else {
			refreshListView.setSelection(1);
		}
		return refreshListView;
	}
	
	/**
	 * Sizes the row to the display width minus 20dp and scales the picture height by the photo's
	 * aspect ratio. For example, a width of 1020 px and an 800x600 photo give 1020*600/800 = 765.
	 * Multiplying before dividing keeps integer precision, and a photo width of 0 throws
	 * ArithmeticException.
	 */
	public void bindBannerRow(PhotoAdapter.ViewHolder holder, NewPic photo0)
	{
		RelativeLayout.LayoutParams logoParams = 
            (RelativeLayout.LayoutParams) holder.logoLayout.getLayoutParams();
		logoParams.width = DisplayUtil.getDisplayWidthPixels(context)
			-DisplayUtil.dip2px(context, 20);
		holder.logoLayout.setLayoutParams(logoParams);
		
		RelativeLayout.LayoutParams maskPicFooterParams = 
            (RelativeLayout.LayoutParams) holder.maskPicFooter.getLayoutParams();
		maskPicFooterParams.width = DisplayUtil.getDisplayWidthPixels(context)
			-DisplayUtil.dip2px(context, 20);
		holder.maskPicFooter.setLayoutParams(maskPicFooterParams);
		
		ViewGroup.LayoutParams picParams = 
			holder.pic.getLayoutParams();
		picParams.height = 
			(DisplayUtil.getDisplayWidthPixels(context)
			-DisplayUtil.dip2px(context, 20))*photo0.getHeight()
			/photo0.getWidth();
		
		picParams.width = DisplayUtil.getDisplayWidthPixels(context)
			-DisplayUtil.dip2px(context, 20);
		holder.pic.setLayoutParams(picParams);

		if(photo0 != null) {
			ImageLoader.getInstance().displayImage(
					"http://"+OssConfig.ossBucketHost+"/" + photo0.getOriginal(), holder.pic);
			ImageLoader.getInstance().displayImage(
					"http://www.photo-app.example/" + photo0.getHeader(), holder.logo);
			// The owner is stored in the view's tag and read back at click time, so a recycled row
			// opens its current owner. The cast requires the value to be an Integer.
			holder.logo.setTag(photo0.getOwner());
			holder.logo.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int ownerId = (Integer)v.getTag();
						DeepLinkIntent intent = new DeepLinkIntent(context, "qzspace://"+ownerId);
						// The activity is started only when the intent's handled flag is set.
						if (intent.handled) context.startActivity(intent);
					}
				});
			holder.title.setText(photo0.getNick());
			holder.dateTime.setText(photo0.getTime());
			// Shows the location cut at the first 市 and trimmed to 16 GBK bytes.
			holder.position.setText(shortLocation(photo0.getLocation()));
			photo0.getPhotoid();
			holder.pic.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
		}
	}
	
	// 显示一行图片
	public void bindPhotoRow(PhotoAdapter.ViewHolder holder,
			NewPic photo0, NewPic photo1) {
		// One params instance is applied to both cells. For example, with cellSize 300 and 1dip
		// equal to 3 px, tab 10 gives 297 px, and other tabs give 300*3/2-3 = 447 px.
		ViewGroup.LayoutParams params = holder.listLeft.getLayoutParams();
		if(app.selectedTab == 10) {
			params.width = cellSize-dipToPx(1);
			params.height = cellSize-dipToPx(1);
		} else {
			params.height = cellSize*3/2-dipToPx(1);
			params.width = cellSize*3/2-dipToPx(1);
		}
		holder.listLeft.setLayoutParams(params);
		holder.listRight.setLayoutParams(params);

		RelativeLayout.LayoutParams picParams = 
				(RelativeLayout.LayoutParams) holder.photo1
				.getLayoutParams();
		if(app.selectedTab == 10) {
			picParams.height = cellSize-dipToPx(1);
			picParams.width = cellSize-dipToPx(1);
		} else {
			picParams.height = cellSize*3/2-dipToPx(1);
			picParams.width = cellSize*3/2-dipToPx(1);
		}
		holder.photo1.setLayoutParams(picParams);
		holder.mask1.setLayoutParams(picParams);
		// Both masks are hidden on every bind, so a recycled row never keeps a mask from its
		// previous use.
		holder.mask1.setVisibility(View.GONE);
		holder.photo2.setLayoutParams(picParams);
		holder.mask2.setLayoutParams(picParams);
		holder.mask2.setVisibility(View.GONE);

		ViewGroup.LayoutParams maskBottomParams =
				holder.maskBottom1.getLayoutParams();
		maskBottomParams.width = picParams.width;
		// The caption strip is one ninth of the picture height, for example 447/9 = 49 px.
		maskBottomParams.height = picParams.height/9;
		holder.maskBottom1.setLayoutParams(maskBottomParams);
		holder.maskBottom2.setLayoutParams(maskBottomParams);
		// A null photo, which happens in the second slot of an odd last row, hides that cell and
		// its strip instead of showing the recycled row's old image.
		if (photo0 != null) {
			ImageLoader.getInstance().displayImage(
					"http://"+OssConfig.ossBucketHost+"/" + photo0.getThumbnail(), holder.photo1);
			holder.title1.setText(photo0.getLocation());
			// Copied into a final local for the listener. Each bind installs a new listener, so
			// recycled cells report their current photo.
			final int photoid0 = photo0.getPhotoid();
			holder.photo1.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						notifyPhotoSelected(photoid0, sold);
					}
				});
			holder.photo1.setVisibility(View.VISIBLE);
			holder.maskBottom1.setVisibility(View.VISIBLE);
		} else {
			holder.photo1.setVisibility(View.GONE);
			holder.maskBottom1.setVisibility(View.GONE);
		}
		if (photo1 != null) {
			ImageLoader.getInstance().displayImage(
					"http://"+OssConfig.ossBucketHost+"/" + photo1.getThumbnail(), holder.photo2);
			holder.title2.setText(photo1.getLocation());
			final int photoid1 = photo1.getPhotoid();
			holder.photo2.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						notifyPhotoSelected(photoid1, sold);
					}
				});
			holder.maskBottom2.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.VISIBLE);
		} else {
			holder.maskBottom2.setVisibility(View.GONE);
			holder.photo2.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the handler by selectedTab: TaskHistoryActivity for 10, TaskManHuaActivity for 18,
	 * TaskActivity otherwise. The context must be that activity, or the cast throws
	 * ClassCastException.
	 */
	public void notifyPhotoSelected(int photoid, int sold) {
		Handler handler = null;
		Message msg = null;
		if(app.selectedTab == 10) {
			handler = ((TaskHistoryActivity)context).handler;
			msg = ((TaskHistoryActivity)context).handler.obtainMessage();
		} else if(app.selectedTab == 18) {
			handler = ((TaskManHuaActivity)context).handler;
			msg = ((TaskManHuaActivity)context).handler.obtainMessage();
		} else {
			handler = ((TaskActivity) context).handler;
			msg = ((TaskActivity) context).handler.obtainMessage();
		}
		msg.what = 3;
		if(this.sold == 0)
			loadTaskPhotos();
		else
			loadSoldPhotos();
		// taskid is boxed into obj, while the photo id and the sold argument travel in arg1 and
		// arg2.
		msg.obj = taskid;
		msg.arg1 = photoid;
		msg.arg2 = sold;	// 1, showing sold photo, 0, showing task photo
		handler.sendMessage(msg);

	}

	/**
	 * Expects an object with an int "begin" and a "tasklist" array. Only the first tasklist
	 * entry's "concernlist" is read, and each item is stored against this builder's taskid.
	 */
	public void parseAndSavePhotos(String content, int isFirst) {
		FinalDb db = FinalDb.create(context);
		JSONObject root = null;
		JSONTokener tk = new JSONTokener(content);
		try {
			root = (JSONObject) tk.nextValue();
			// begin is taken before the list is read, so an empty concernlist still moves the
			// load-more offset to the server's value.
			begin = root.getInt("begin");
			new ArrayList<>();
			JSONArray list0 = root.getJSONArray("tasklist");
			int size0 = list0.length();
			if(size0 > 0) {
				JSONObject obj0 = (JSONObject) list0.get(0);
				JSONArray array = obj0.getJSONArray("concernlist");
				int size = array.length();
				for(int i = 0; i < size; ++i) {
					JSONObject obj1 = (JSONObject) array.get(i);
					NewPic pic1 = new NewPic();
					pic1.data(obj1, taskid);

					// Upserts by photoid: a new photo is saved, and an existing row with the same
					// photoid is updated in place, so repeated pages never duplicate rows.
					List<NewPic> pics = db.findAllByWhere(NewPic.class, "photoid="+pic1.getPhotoid());
					if(pics.size() == 0) {
						db.save(pic1);
					} else {
						db.update(pic1, "photoid="+pic1.getPhotoid());
					}
				}
			}
		} catch (JSONException e) {
		}catch (ClassCastException c) {
		}
		return;
	}
	
	/**
	 * Resource id 0 is passed because getView inflates its own layouts instead of using
	 * ArrayAdapter's default view.
	 */
	public class PhotoAdapter extends ArrayAdapter<RowItem> {
		public PhotoAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			// Inflates only when there is no recycled view. The holder travels in the view's tag
			// so later binds skip the findViewById lookups.
			if (convertView == null) {
				if(bannerMode) {
					convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_table_big_banner, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_table_for_two_photo, null);
				}

				holder = createHolder(convertView, app.selectedTab);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Banner rows use only the first photo of each RowItem, while grid rows use both.
			if(bannerMode) {
				bindBannerRow(holder, getItem(position).first);
			} else {
				bindPhotoRow(holder, getItem(position).first, getItem(position).second);
			}
			return convertView;
		}

		private ViewHolder createHolder(View v, int mode) {
			ViewHolder holder = new ViewHolder();
			if(bannerMode) {
				holder.logo = (ImageView)v.findViewById(R.id.photo_row_logo);
				holder.title = (TextView)v.findViewById(R.id.photo_row_title);
				holder.dateTime = (TextView)v.findViewById(R.id.photo_row_date_time);
				holder.pic = (ImageView)v.findViewById(R.id.photo_row_pic);
				holder.maskPicFooter = (ImageView)v.findViewById(R.id.photo_row_mask_picfooter);
				holder.position = (TextView) v.findViewById(R.id.photo_row_position_txt);
				holder.logoLayout = (RelativeLayout) v.findViewById(R.id.photo_row_logo_layout);
			} else {
				holder.photo1 = (ImageView) v.findViewById(R.id.photo_row_1);
				holder.photo2 = (ImageView) v.findViewById(R.id.photo_row_2);
				holder.title1 = (TextView) v.findViewById(R.id.photo_row_title_1);
				holder.title2 = (TextView) v.findViewById(R.id.photo_row_title_2);
				holder.mask1 = (ImageView) v.findViewById(R.id.photo_row_mask_1);
				holder.mask2 = (ImageView) v.findViewById(R.id.photo_row_mask_2);
				holder.maskBottom1 = (RelativeLayout) v.findViewById(R.id.photo_row_mask_bottom_1);
				holder.maskBottom2 = (RelativeLayout) v.findViewById(R.id.photo_row_mask_bottom_2);
				holder.listLeft = (RelativeLayout) v.findViewById(R.id.photo_list_l);
				holder.listRight = (RelativeLayout) v.findViewById(R.id.photo_list_r);
			}
			return holder;
		}

		/**
		 * Only the fields for the current mode are filled: logo through logoLayout in banner mode,
		 * the numbered and list fields in grid mode.
		 */
		class ViewHolder {
			ImageView photo1;
			ImageView mask1;
			TextView title1;
			ImageView photo2;
			ImageView mask2;
			TextView title2;
			ImageView logo;
			TextView title;
			TextView dateTime;
			TextView position;
			ImageView pic;
			ImageView maskPicFooter;
			RelativeLayout maskBottom1;
			RelativeLayout maskBottom2;
			RelativeLayout logoLayout;
			RelativeLayout listRight;
			RelativeLayout listLeft;
		}
	}

	/**
	 * second stays null for banner rows and for the last row of an odd grid.
	 */
	private class RowItem {
		public RowItem(NewPic pic0) {
			first = pic0;
		}

		public RowItem(NewPic pic0, NewPic pic1) {
			first = pic0;
			second = pic1;
		}

		public NewPic first;
		public NewPic second;
	}


	/**
	 * Ordered by the id column, the same order in which both list kinds lay out rows.
	 */
	public List<NewPic> loadTaskPhotos() {
		FinalDb db = FinalDb.create(context);
		return db.findAllByWhere(NewPic.class, "taskid="+taskid, "id");
	}

	public List<NewPic> loadSoldPhotos() {
		FinalDb db = FinalDb.create(context);
		// Any positive sold value counts as sold.
		return db.findAllByWhere(NewPic.class, "sold>0 and taskid="+taskid, "id");
	}
	
	/**
	 * Returns the longest prefix whose GBK encoding fits toLength bytes, and returns an empty
	 * string for null or on an encoding error. For example, with toLength 16 and 10 two-byte
	 * characters, the loop shrinks from 20 bytes down to 8 characters (16 bytes).
	 */
	private String truncateGbk(String sourceString, int toLength) {
        String resultString = "";
        try {
            resultString = "";
            if(sourceString == null) return "";
            
            int end = sourceString.length() < toLength ? sourceString.length() : toLength;
            resultString = sourceString.substring(0, end);
            int tmpLength = resultString.getBytes("GBK").length;
            int i = toLength;
            while (tmpLength > toLength) {
                // While i is still above the string length, end stays clamped at the full length,
                // so the byte count only falls once i drops below it.
                end = --i > sourceString.length() ? sourceString.length() : i;
                resultString = sourceString.substring(0, end);
                tmpLength = resultString.getBytes("GBK").length;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultString = "";
        }
        return resultString;
    }
	
	/**
	 * A null source throws NullPointerException. A source starting with 市 yields an empty string.
	 */
	public String shortLocation(String source) {
		String[] splites = source.split("市");
		source = splites[0];
		int maxLen = 16;
		return truncateGbk(source, maxLen);
	}
	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel. For example, 1dip at density 2.75
	 * gives 3.25, which becomes 3.
	 */
	public int dipToPx(float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue*scale+0.5f);
    }

}
