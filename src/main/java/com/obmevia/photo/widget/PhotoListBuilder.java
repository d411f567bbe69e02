/*
 * Builds a pull-to-refresh list of one task's photos, backed by a local FinalDb cache.
 * buildListView reads the cached NewPic rows for the task (all of them, or only sold ones) and
 * fills a PhotoAdapter with one PhotoItem per row. It also wires refresh and load-more callbacks
 * that fetch JSON from the task detail URL, store it through saveTaskJson, and then reload the
 * adapter from the database. The adapter inflates each row and binds it with bindSingleRow or
 * bindPairRow, depending on singleImageMode. A tap on a paired photo becomes a Handler message to
 * the activity chosen by app.selectedTab, so the context must be that activity type.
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

import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 依赖一个RefreshListView,Task,Sold
 * 
 * 如果app.selectedTab==10, 没有下拉刷新
 * */
public class PhotoListBuilder {
	private static PhotoApplication app = null;
	private static int itemWidth = 0;
	private static int height=0;
	private Context context;
	private int taskid = 0;
	private int sold = 0;
	/**
	 * Offset for the next load-more request. It starts at 21, buildListView sets it to the number
	 * of cached rows, and saveTaskJson overwrites it with the server's "begin" value.
	 */
	private int begin = 21;
	/**
	 * Only the TASK_ID and PHOTO_FILTER placeholders are filled in by this class. The rest are
	 * passed on as they stand to app.buildSignedUrl.
	 */
	private String urlTemplate = "https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * Set only once, to the number of cached rows found when buildListView runs.
	 */
	public int photoCount;
	private int networkStatus=0;
	/**
	 * Chooses both the row layout inflated by PhotoAdapter and the binder it calls; buildListView
	 * sets it before creating the adapter.
	 */
	private boolean singleImageMode=false;
	
	//itemWidth是 一个图片的宽
	public PhotoListBuilder(Context context, PhotoApplication app,int itemWidth, int taskid, int sold, int networkStatus) {
		// The app and itemWidth fields are static, so building a new PhotoListBuilder changes them
		// for every existing builder and adapter, not just this one.
		this.context = context;
		PhotoListBuilder.app = app;
		PhotoListBuilder.itemWidth = itemWidth;

		this.taskid = taskid;
		// replaceAll treats its first argument as a regex, but these patterns contain no special
		// characters. A taskid of 57 turns "&t=TASK_ID" into "&t=57".
		this.urlTemplate = this.urlTemplate.replaceAll("&t=TASK_ID", "&t=" + this.taskid);
		this.sold = sold;
		
		// With sold 0 the filter becomes "0"; any other value, for example 1, gives "2". The same
		// test chooses between queryTaskPhotos and querySoldPhotos elsewhere.
		if (this.sold == 0) {
			this.urlTemplate = this.urlTemplate.replaceAll("PHOTO_FILTER", "0");
		}else{
			this.urlTemplate = this.urlTemplate.replaceAll("PHOTO_FILTER", "2");
		}
		this.networkStatus = networkStatus;
	}

	public RefreshListView buildListView() {
		// Must be set before the adapter inflates any row, because getView chooses its layout from
		// this flag.
		this.singleImageMode = true;
		final RefreshListView listView =new RefreshListView(this.context);
		
		if (this.app.selectedTab == 10) {
			listView.setAutoSelection(false);
		}
		
		LinearLayout.LayoutParams listViewPrarms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(listViewPrarms);

		List<NewPic> photoList = null;
		if (this.sold == 0) {
			photoList = this.queryTaskPhotos();
		}else{
			photoList = this.querySoldPhotos();
		}
		// Load-more continues from the number of cached rows, so 30 cached photos make the next
		// request use b=30.
		this.begin = photoList.size();
		this.photoCount = photoList.size();
		/* 「网络不给力」或者「这个任务还没有照片。」 */
		if (photoList.size() == 0) {
			FrameLayout row = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.none_task_content, null);
			listView.addHeaderView(row);
			TextView contentTitle = (TextView) row.findViewById(R.id.none_content_title);
			if(this.networkStatus==0){
				contentTitle.setText("网络不给力。");
			}else{
				if (this.sold == 0) {
					contentTitle.setText("这个任务还没有照片。");
				}else{
					contentTitle.setText("这个任务还没有成交的照片。");
				}
			}
		}
		
		PhotoAdapter adapter = new PhotoAdapter(this.context);
		
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.clear();
		if(photoList.size()==0){
			listView.removeFooter();
		}
		
		// Each cached photo becomes its own PhotoItem. Only leftPic is set, which matches the
		// single-image row.
		int couple = photoList.size();
		// With fewer than two rows the header is removed and the footer reset. onDataFetched adds
		// the header back once two or more rows exist.
		if (couple<2) {
			listView.removeHeader();
			listView.resetFooter();
		}
		for (int i = 0; i < couple; i++) {
			NewPic leftPic = photoList.get(i);
			PhotoItem pPhotoItem = new PhotoItem(leftPic);
			adapter.add(pPhotoItem);
		}
		
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public Object fetchData() {
				String filteredUrl = PhotoListBuilder.this.urlTemplate;
	        	String signedUrl = PhotoListBuilder.app.buildSignedUrl(filteredUrl);
				FinalHttp finalHttp=FinalHttpUtils.getFinalHttp(PhotoListBuilder.this.context);
				finalHttp.addHeader("Cookie", PhotoListBuilder.app.getCookieJson());
				finalHttp.get(signedUrl, new AjaxCallBack<Object>(){

					@Override
					public void onLoading(long count, long current) {}

					@Override
					public void onStart() {}

					@Override
					public void onSuccess(final Object t) {
						FinalDb db = FinalDb.create(PhotoListBuilder.this.context);
						// All cached rows for the task are deleted before the new JSON is saved,
						// so a refresh replaces the cache instead of merging into it. This happens
						// in both sold and unsorted mode, since the delete filters only on taskid.
						db.deleteByWhere(NewPic.class, "taskid=" + PhotoListBuilder.this.taskid);
						PhotoListBuilder.this.saveTaskJson(((String)t), 0);
						listView.refreshDone();
					}

					@Override
					public void onFailure(Throwable error, int errorNo,	String strMsg) {
						listView.refreshFailed();
					}
					
				});
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				// Rebuilds the adapter entirely from the database rather than from obj. This is
				// why load-more can call it with null once saveTaskJson has stored the new page.
				adapter.clear();
				List<NewPic> photoList = null;
				if (PhotoListBuilder.this.sold == 0) {
					photoList = PhotoListBuilder.this.queryTaskPhotos();
				} else {
					photoList = PhotoListBuilder.this.querySoldPhotos();
				}
				
				int couple = photoList.size();
				for (int i = 0; i < couple; i++) {
					NewPic leftPic = photoList.get(i);
					PhotoItem pPhotoItem = new PhotoItem(leftPic);
					adapter.add(pPhotoItem);
				}
				adapter.notifyDataSetChanged();
				
				listView.resetFooter();
				// getHeaderViewsCount() is checked so that the header is not added a second time
				// on repeated reloads.
				if(couple>=2 && listView.getHeaderViewsCount() == 0){
					listView.addHeader();
					if (PhotoListBuilder.this.app.selectedTab == 10) {
						listView.setSelection(0);
					}else{
						listView.setSelection(1);
					}
				}
			}

			@Override
			public void onLoadMore() {
				// Only the b parameter changes, so with begin at 42 the request asks for "&b=42".
				// Unlike refresh, the cache is not cleared, and saveTaskJson upserts the new page
				// into it.
				String filteredUrl = PhotoListBuilder.this.urlTemplate.replaceAll("&b=0", "&b=" + PhotoListBuilder.this.begin);
	        	String signedUrl = PhotoListBuilder.app.buildSignedUrl(filteredUrl);
				FinalHttp finalHttp=FinalHttpUtils.getFinalHttp(PhotoListBuilder.this.context);
				finalHttp.addHeader("Cookie", PhotoListBuilder.app.getCookieJson());
				finalHttp.get(signedUrl, new AjaxCallBack<Object>(){

					@Override
					public void onLoading(long count, long current) {}

					@Override
					public void onStart() {}

					@Override
					public void onSuccess(final Object t) {
						PhotoListBuilder.this.saveTaskJson(((String)t), 0);
						onDataFetched(null);
					}

					@Override
					public void onFailure(Throwable error, int errorNo,	String strMsg) {
						listView.resetFooter();
					}
					
				});
			}
			
		});
		// Tab 10 keeps no header and starts at position 0, matching the setAutoSelection(false)
		// call above.
		if (this.app.selectedTab==10) {
			listView.removeHeader();
			listView.setSelection(0);
		}else{
			listView.setSelection(1);
		}
		return listView;
	}

	/*画一张图片占满一行*/
	public void bindSingleRow(PhotoAdapter.ViewHolder holder, NewPic pPhoto) {
		ViewGroup.LayoutParams parms = holder.picture.getLayoutParams();
		// The picture is a square of the screen width minus 10 dp. For example, a 1080-pixel
		// screen where 10 dp converts to 30 px gives a 1050 × 1050 image.
		parms.height = DisplayUtil.getDisplayWidthPixels(context) - DisplayUtil.dip2px(context, 10);
		parms.width = DisplayUtil.getDisplayWidthPixels(context) - DisplayUtil.dip2px(context, 10);
		holder.picture.setLayoutParams(parms);
		
		if(pPhoto!=null){
			ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+pPhoto.getOriginal() , holder.picture);
			ImageLoader.getInstance().displayImage("http://www.photo-site.example/"+pPhoto.getHeader() , holder.logo);
			// The owner id is stored on the view, and the click handler reads it back. The cast to
			// Integer requires getOwner to yield an int or Integer.
			holder.logo.setTag(pPhoto.getOwner());
			holder.logo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, SpaceActivity6.class);
					intent.putExtra("uid", (Integer)v.getTag());
					intent.putExtra("flag", 1);
					context.startActivity(intent);
				}
			});
			holder.title.setText(pPhoto.getNick());
			holder.dateTime.setText(pPhoto.getLocation());
			holder.positionText.setText(shortenLocation(pPhoto.getLocation()));
			pPhoto.getPhotoid();
			holder.picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
	}
	
	/*一行画两张图片*/
	public void bindPairRow(PhotoAdapter.ViewHolder holder, NewPic leftPho1, NewPic rightPhot2) {
		ViewGroup.LayoutParams parms = holder.listLeft.getLayoutParams();
		// Tab 10 uses square cells of itemWidth. Other tabs scale the cell by 3/2 using integer
		// maths, so an itemWidth of 200 at density 2 gives 300 - 2 = 298 px.
		if(app.selectedTab==10){
			parms.width = itemWidth - dipToPx(1);
			parms.height = itemWidth - dipToPx(1);
		}else{
			parms.height = itemWidth*3/2 - dipToPx(1);
			parms.width = itemWidth*3/2 - dipToPx(1);
		}
		
		holder.listLeft.setLayoutParams(parms);
		holder.listRight.setLayoutParams(parms);
		
		RelativeLayout.LayoutParams picParms =  (RelativeLayout.LayoutParams) holder.imageLeft.getLayoutParams();
		if(app.selectedTab==10){
			picParms.height = itemWidth - dipToPx(1);
			picParms.width = itemWidth - dipToPx(1);
		}else{
			picParms.height = itemWidth*3/2 - dipToPx(1);
			picParms.width = itemWidth*3/2 - dipToPx(1);
		}
		
		holder.imageLeft.setLayoutParams(picParms);
		holder.maskLeft.setLayoutParams(picParms);
		holder.maskLeft.setVisibility(View.GONE);
		holder.imageRight.setLayoutParams(picParms);
		holder.maskRight.setLayoutParams(picParms);
		holder.maskRight.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams maskBottomParms = holder.maskBottomLeft.getLayoutParams();
		maskBottomParms.width = picParms.width;
		// The bottom mask is a ninth of the picture height. Using the 298 px example, integer
		// division gives 33 px.
		maskBottomParms.height = picParms.height/9;
		holder.maskBottomLeft.setLayoutParams(maskBottomParms);
		holder.maskBottomRight.setLayoutParams(maskBottomParms);
		holder.maskLineLeft.setVisibility(View.GONE);
		holder.maskLineRight.setVisibility(View.GONE);
		// A null picture hides that side's image and bottom mask. Recycled views therefore do not
		// keep showing a previous photo.
		if(leftPho1 !=null){
			ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+leftPho1.getThumbnail() , holder.imageLeft);
			holder.titleLeft.setText(leftPho1.getLocation());
			holder.titleLeft.setTextColor(Color.BLACK);
			// The id is copied into a final local so that the listener keeps this row's photo even
			// after the holder is rebound.
			final int photoId = leftPho1.getPhotoid();
			holder.imageLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId, sold);
				}
			});
			holder.imageLeft.setVisibility(View.VISIBLE);
			holder.maskBottomLeft.setVisibility(View.VISIBLE);
		}else{
			holder.imageLeft.setVisibility(View.GONE);
			holder.maskBottomLeft.setVisibility(View.GONE);
		}

		if(rightPhot2 !=null){
			ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+rightPhot2.getThumbnail() , holder.imageRight);
			holder.titleRight.setText(rightPhot2.getLocation());
			holder.titleRight.setTextColor(Color.BLACK);

			holder.titleLeft.setPadding(0, 0, 0, 0);
			
			final int photoId = rightPhot2.getPhotoid();
			holder.imageRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendPhotoMessage(photoId, sold);
				}
			});
			holder.maskBottomRight.setVisibility(View.VISIBLE);
			
			holder.imageRight.setVisibility(View.VISIBLE);
		}else{
			holder.maskBottomRight.setVisibility(View.GONE);
			holder.imageRight.setVisibility(View.GONE);
		}
	}
	
	public void sendPhotoMessage(final int photoId, int sold){
		Handler _handler =null;
		Message message =null;
		
		// Tab 10 sends to TaskHistoryActivity, tab 18 to TaskManHuaActivity, and every other tab
		// to TaskActivity. If context is not the matching activity, the cast throws
		// ClassCastException.
		if (app.selectedTab==10) {
			_handler = ((TaskHistoryActivity) context).handler;
			message = ((TaskHistoryActivity) context).handler.obtainMessage();
		}else if (app.selectedTab==18) {
			_handler = ((TaskManHuaActivity) context).handler;
			message = ((TaskManHuaActivity) context).handler.obtainMessage();
		} else {
			_handler = ((TaskActivity) context).handler;
			message = ((TaskActivity) context).handler.obtainMessage();
		}

		message.what = 3;
		List<NewPic> toCopyPhotoList=null;
		if (this.sold == 0) {
			toCopyPhotoList = queryTaskPhotos();
		}else{
			toCopyPhotoList = querySoldPhotos();
		}
		// The receiver gets what=3, the task id boxed as obj, the photo id in arg1, and the sold
		// argument in arg2.
		message.obj=taskid;
		message.arg1=photoId;
		message.arg2=sold;
		_handler.sendMessage(message);
	}

	public void saveTaskJson(String json, int source){
		FinalDb db = FinalDb.create(this.context);
		try{
			// nextValue must yield a JSONObject, otherwise the cast fails. Both JSON and cast
			// errors end the method silently, leaving begin and any rows already saved as they
			// are.
			JSONObject wrapper = (JSONObject) new JSONTokener(json).nextValue();

			/*begin*/
			this.begin = wrapper.getInt("begin");

			/*concernlist*/
			List<NewPic> photoList = new ArrayList<NewPic>();
			JSONArray arrA = wrapper.getJSONArray("tasklist");
			if (arrA.length() > 0) {
				// Only the first tasklist entry is read, and an empty tasklist saves nothing.
				JSONArray arrB =((JSONObject) arrA.get(0)).getJSONArray("concernlist");
				for(int i=0;i<arrB.length();i++){
					JSONObject jsonPic = (JSONObject) arrB.get(i);
					NewPic pic = new NewPic();
					pic.data(jsonPic,this.taskid);
					// Each picture is upserted by photoid: a new id is inserted, and an existing
					// one is updated in place.
					List<NewPic> oldPic=db.findAllByWhere(NewPic.class, "photoid="+pic.getPhotoid());
					if(oldPic.size()==0 ){
						db.save(pic);	
					}else{
						db.update(pic, "photoid="+pic.getPhotoid());
					}
				}
			}

		} catch (JSONException e) {
		} catch (ClassCastException e) {}
	}
	
	public List<NewPic> queryTaskPhotos() {
		// Results are ordered by the id column, so the list follows cache insertion order.
		return	FinalDb.create(PhotoListBuilder.this.context).findAllByWhere(NewPic.class, "taskid=" + this.taskid, "id");
	}

	public List<NewPic> querySoldPhotos() {
		// Only rows whose sold value is above zero are returned, ordered the same way as in
		// queryTaskPhotos.
		return FinalDb.create(PhotoListBuilder.this.context).findAllByWhere(NewPic.class, "sold>0 and taskid=" + this.taskid, "id");
	}
	
	public class PhotoAdapter extends ArrayAdapter<PhotoItem> {
		public PhotoAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view keeps the ViewHolder made when it was inflated, so the layout chosen
			// at that moment stays with it.
			if (convertView == null) {
				if (singleImageMode) {
					convertView = LayoutInflater.from(PhotoListBuilder.this.context).inflate(R.layout.photo_table_for_tietu, null);
				}else{
					convertView = LayoutInflater.from(PhotoListBuilder.this.context).inflate(R.layout.photo_table_for_two_tuya, null);
				}
				viewHolder = this.createViewHolder(convertView, PhotoListBuilder.this.app.selectedTab);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(singleImageMode){
				bindSingleRow(viewHolder, getItem(position).leftPic);
			}else{
				bindPairRow(viewHolder, getItem(position).leftPic, getItem(position).rightPic);
			}
			return convertView;
		}
		
		/* 先返回PhotoItem的ViewHolder */
		private ViewHolder createViewHolder(View convertView, int viewType) {
			ViewHolder viewHolder = new ViewHolder();
			if (PhotoListBuilder.this.singleImageMode) {
				viewHolder.logo = (ImageView) convertView.findViewById(R.id.photo_row_logo);
				viewHolder.title = (TextView) convertView.findViewById(R.id.photo_row_title);
				viewHolder.dateTime = (TextView) convertView.findViewById(R.id.photo_row_date_time);
				viewHolder.picture = (ImageView) convertView.findViewById(R.id.photo_row_pic);
				viewHolder.positionText = (TextView) convertView.findViewById(R.id.photo_row_position_txt);
			} else {
				viewHolder.imageLeft = (ImageView) convertView.findViewById(R.id.photo_row_1);
				viewHolder.imageRight = (ImageView) convertView.findViewById(R.id.photo_row_2);
				viewHolder.titleLeft = (TextView) convertView.findViewById(R.id.photo_row_title_1);
				viewHolder.titleRight = (TextView) convertView.findViewById(R.id.photo_row_title_2);
				viewHolder.maskLeft = (ImageView) convertView.findViewById(R.id.photo_row_mask_1);
				viewHolder.maskRight = (ImageView) convertView.findViewById(R.id.photo_row_mask_2);
				viewHolder.maskBottomLeft = (RelativeLayout) convertView.findViewById(R.id.photo_row_mask_bottom_1);
				viewHolder.maskBottomRight = (RelativeLayout) convertView.findViewById(R.id.photo_row_mask_bottom_2);
				viewHolder.listLeft = (RelativeLayout) convertView.findViewById(R.id.photo_list_l);
				viewHolder.listRight = (RelativeLayout) convertView.findViewById(R.id.photo_list_r);
				viewHolder.maskLineLeft = (TextView) convertView.findViewById(R.id.photo_row_mask_line_1);
				viewHolder.maskLineRight = (TextView) convertView.findViewById(R.id.photo_row_mask_line_2);
			}

			return viewHolder;
		}

		class ViewHolder {
			ImageView imageLeft, imageRight, maskLeft, maskRight;
			TextView titleLeft, titleRight, maskLineLeft, maskLineRight,title;
			RelativeLayout maskBottomLeft, maskBottomRight,listRight,listLeft;
			//single
			ImageView logo, picture;
			TextView dateTime,positionText;
		}
	}
	
	private class PhotoItem {
		public NewPic rightPic, leftPic;

		public PhotoItem(NewPic leftPic) {
			// Only leftPic is set, so a new item has a null rightPic. bindPairRow draws that as a
			// hidden right cell.
			this.leftPic = leftPic;
		}
	}
	
	/**
	 * Shortens the string until its GBK encoding fits in itsMaxByteSize bytes. For ten two-byte
	 * Chinese characters and a limit of 16, the first cut keeps all 20 bytes. charSize then counts
	 * down, clamped to the string length, until 8 characters give 16 bytes. Any encoding error
	 * yields "".
	 */
	private String truncateGbk(String pStr, int itsMaxByteSize){
		String ret = "";
		int currentByteSize;
		int charSize;
		
		try
		{
			if (pStr == null) return ret;

			ret = pStr.substring(0, pStr.length() < itsMaxByteSize ? pStr.length() : itsMaxByteSize);
			currentByteSize = ret.getBytes("GBK").length;
			charSize = itsMaxByteSize;
			while (currentByteSize > itsMaxByteSize)
			{
				// Pre-decrementing charSize removes one character per pass once it falls below the
				// string length.
				ret = pStr.substring(0, --charSize > pStr.length() ? pStr.length() : charSize);
				currentByteSize = ret.getBytes("GBK").length;
			}
		}catch (Exception ex){
			ex.printStackTrace();
			ret = "";
		}

		return ret;
	}

	public String shortenLocation(String pString) {
		// Keeps only the text before the first "市" and limits it to 16 GBK bytes.
		String[] strs = pString.split("市");
		return truncateGbk(strs[0], 16);
	}
	
	public int dipToPx(float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 1 dip gives
		// 2.5 and becomes 2; at density 1.5, it gives 2.0 and becomes 2.
		return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5F);
	}
	
}
