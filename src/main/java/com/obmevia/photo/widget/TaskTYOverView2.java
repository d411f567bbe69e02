/*
 * Shows one task's photos in a RefreshListView, built from the photos cached in the local FinalDb
 * table for the task id, either three square tiles per row or one full-width photo per row.
 * Pull-to-refresh and load-more fetch a JSON page with FinalHttp and store it through readphoto,
 * and onDataFetched then rebuilds every adapter row from the table. A refresh first deletes the
 * task's cached rows, while load-more only inserts or updates rows. The isBigBanner flag picks the
 * row mode and must be set before the adapter inflates any row, and begin carries the paging
 * offset from one reply to the next request. Tapping a tile posts the photo id to the Handler
 * passed in.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskTYOverView2 {
	private PhotoApplication app;
	private RefreshListView list;
	private Context mContext;
	private PSampleAdapter mAdapter;
	
	/**
	 * Task id used in every table query and delete ("taskid=" + mTaskid), in NewPic.data, and as
	 * arg1 of the message sent by showphotopage.
	 */
	private int mTaskid = 0;

	/**
	 * 已加载的照片数，用作加载更多时的起点
	 */
	private int begin = 0;
	/**
	 * Copy of the reply's "dcount" field, stored by readphoto together with begin.
	 */
	private int dcount = 0;
	
	private String mUrl;
	
	/**
	 * Receives the message posted by showphotopage when a grid tile is tapped.
	 */
	private Handler mHandler;
	
	/**
	 * Set to true only by createListForBigBanner and never reset, so after that call getView and
	 * createHolder use the one-photo layout and holder fields for this instance.
	 */
	private boolean isBigBanner = false;
	
	/**
	 * The URL is used as given for a refresh. onLoadMore replaces "&b=0" in it with the current
	 * offset, so a URL without that text requests the same page again.
	 */
	public TaskTYOverView2(Context context, PhotoApplication app, String url,int taskid, Handler handler) {
		mContext = context;
		mUrl = url;
		this.app = app;
		mTaskid = taskid;
		mHandler = handler;
	}
	
	/**
	 * Builds the grid list from the cached photos and installs a listener whose callbacks reload
	 * the table from the server and rebuild the rows from it.
	 */
	public RefreshListView createListFor3() {
		list = new RefreshListView(mContext);

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams);
		List<NewPic> plist = getTaskPic();
		begin = plist.size();
		// With no cached photos, inflates the empty-state layout, adds it as a header view and
		// sets its message text.
		if (plist.size() == 0) {
			FrameLayout noneLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(noneLayout);
			TextView none_title = (TextView) noneLayout.findViewById(R.id.none_content_title);
			none_title.setText("这个任务还没有照片。");
		}
		mAdapter = new PSampleAdapter(mContext);
		list.setAdapter(mAdapter);
		list.setDivider(null);
		mAdapter.clear();
		if (plist.size() == 0) {
			list.removeHeader();
			list.finishFootView();
		}

		// Three photos per row, rounded up: 7 photos give ceil(7 / 3.0) = 3 rows, and the third
		// row holds only photo 6.
		int rows = (int) Math.ceil(plist.size() / 3.0);
		// Five rows is the cut-off: 12 photos (4 rows) take this branch and 13 photos (5 rows) do
		// not. onDataFetched applies the same cut-off after each reload.
		if (rows < 5) {
			list.removeHeader();
			list.finishFootView();
			list.setSelection(0);
		}
		
		// Row i takes photos 3i, 3i+1 and 3i+2. A slot past the end of the list stays null, and
		// setTaskForPhoto hides that tile.
		for (int i = 0; i < rows; i++) {
			NewPic pp1 = null;
			NewPic pp2 = null;
			NewPic pp3 = null;
			if (i * 3 < plist.size()) {
				pp1 = plist.get(i * 3);
			}
			if (i * 3 + 1 < plist.size()) {
				pp2 = plist.get(i * 3 + 1);
			}
			if (i * 3 + 2 < plist.size()) {
				pp3 = plist.get(i * 3 + 2);
			}
			mAdapter.add(new PSampleItem(pp1, pp2, pp3));
		}
		
		// fetchData drives pull-to-refresh, onLoadMore fetches the next page, and both end by
		// rebuilding the rows from the table in onDataFetched.
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public Object fetchData() {
				String url = mUrl;
				url = app.changeurl(url);
				final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				// Each request carries the application's cookie string, because a new FinalHttp is
				// fetched for every call.
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.refreshFailed();
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {
						
						// When the body is a photo page, deletes every cached photo of this task
						// before saving it. After a refresh, the table holds only what the server just returned.
						if (isPhotoPage((String) t)) {
							FinalDb db = FinalDb.create(mContext);
							db.deleteByWhere(NewPic.class, "taskid="+ mTaskid);
							readphoto((String) t, 0);
						}
						// Reached after the rows are saved. onFailure calls refreshFailed
						// when the request fails.
						list.refreshdone();
					}
				});
				// The request runs asynchronously, so nothing is returned here. The reply is
				// handled in onSuccess or onFailure.
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				// Rows are never appended. The whole adapter is rebuilt from every cached photo of
				// the task, so refreshed and paged photos appear in table order.
				mAdapter.clear();

				List<NewPic> plist = getTaskPic();

				int rows = (int) Math.ceil(plist.size() / 3.0);
				for (int i = 0; i < rows; i++) {
					NewPic pp1 = null;
					NewPic pp2 = null;
					NewPic pp3 = null;

					if (i * 3 < plist.size()) {
						pp1 = plist.get(i * 3);
					}
					if (i * 3 + 1 < plist.size()) {
						pp2 = plist.get(i * 3 + 1);
					}
					if (i * 3 + 2 < plist.size()) {
						pp3 = plist.get(i * 3 + 2);
					}
					mAdapter.add(new PSampleItem(pp1, pp2, pp3));
				}

				mAdapter.notifyDataSetChanged();
				list.finishFootView();
				// addHeader is called only when the list has no header view, so repeated reloads
				// with five or more rows do not add a second one.
				if (rows >= 5) {
					if (list.getHeaderViewsCount() == 0) {
						list.addHeader();
						list.setSelection(1);
					}
				} else {
					list.removeHeader();
					list.finishFootView();
					list.setSelection(0);
				}
			}

			@Override
			public void onLoadMore() {
				String url = mUrl;
				// For example, with begin = 30 a URL containing "&b=0" is sent with "&b=30". begin
				// is the last "begin" value read by readphoto, or the cached count set when the
				// list was built.
				url = url.replaceAll("&b=0", "&b=" + begin);
				url = app.changeurl(url);
				final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.finishFootView();
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {
						
						// Unlike a refresh, nothing is deleted first. readphoto inserts new photo
						// ids and updates known ones, so earlier pages stay in the table.
						readphoto((String) t, 0);

						// Called directly because the grid has to be rebuilt from the table once
						// the new page is stored.
						onDataFetched(null);
					}
				});
			}
		});

		list.setSelection(1);
		return list;
	}
	
	/**
	 * Builds the list in one-photo-per-row mode, with the same refresh and load-more flow as
	 * createListFor3.
	 */
	public RefreshListView createListForBigBanner() {
		// Must be set before setAdapter, because getView reads the flag to choose the row layout
		// and holder fields.
		isBigBanner = true;
		list = new RefreshListView(mContext);

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams);
		List<NewPic> plist = getTaskPic();
		begin = plist.size();
		if (plist.size() == 0) {
			FrameLayout noneLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(noneLayout);
			TextView none_title = (TextView) noneLayout.findViewById(R.id.none_content_title);
			none_title.setText("这个任务还没有照片。");
		}
		mAdapter = new PSampleAdapter(mContext);
		list.setAdapter(mAdapter);
		list.setDivider(null);
		mAdapter.clear();
		if (plist.size() == 0) {
			list.removeHeader();
			list.finishFootView();
			list.setSelection(0);
		} else {
			list.setSelection(1);
		}

		// Each photo is its own row here, so the header cut-off is two photos instead of five
		// rows.
		int rows = plist.size();
		if (rows < 2) {
			list.removeHeader();
			list.finishFootView();
			list.setSelection(0);
		} else {
			list.setSelection(1);
		}
		
		for (int i = 0; i < rows; i++) {
			NewPic pp1 = plist.get(i);
			mAdapter.add(new PSampleItem(pp1));
		}
		
		
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public Object fetchData() {
				String url = mUrl;
				url = app.changeurl(url);
				final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.refreshFailed();
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {
						
						if (isPhotoPage((String) t)) {
							FinalDb db = FinalDb.create(mContext);
							db.deleteByWhere(NewPic.class, "taskid="+ mTaskid);
							readphoto((String) t, 0);
						}

						list.refreshdone();
					}
				});
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				mAdapter.clear();

				List<NewPic> plist = getTaskPic();

				int rows = plist.size();
				for (int i = 0; i < rows; i++) {
					NewPic pp1 = plist.get(i);
					mAdapter.add(new PSampleItem(pp1));
				}

				mAdapter.notifyDataSetChanged();
				list.finishFootView();
				if (rows >= 2) {
					if (list.getHeaderViewsCount() == 0) {
						list.addHeader();
						list.setSelection(1);
					}
				} else {
					list.removeHeader();
					list.finishFootView();
					list.setSelection(0);
				}
			}

			@Override
			public void onLoadMore() {
				String url = mUrl;
				url = url.replaceAll("&b=0", "&b=" + begin);
				url = app.changeurl(url);
				final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.finishFootView();
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {
						
						readphoto((String) t, 0);

						onDataFetched(null);
					}
				});
			}
		});

		return list;
	}

	/**
	 * Returns every cached photo whose taskid column equals mTaskid, in the order FinalDb returns
	 * them.
	 */
	public List<NewPic> getTaskPic() {
		FinalDb db = FinalDb.create(mContext);
		return db.findAllByWhere(NewPic.class, "taskid=" + mTaskid);
	}
	
	/**
	 * Parses one reply and stores its photos under mTaskid, returning how many photos the reply
	 * listed. Returns 0 when StringUtils.isNumeric accepts the body, when the tasklist array is
	 * empty, or when parsing throws.
	 */
	public int readphoto(String result, int start) {
		FinalDb db = FinalDb.create(mContext);
		if (StringUtils.isNumeric(result)) {
			return 0;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject infor = (JSONObject) jsonParser.nextValue();
			// begin and dcount are replaced before the arrays are read, so a reply that fails
			// further on still moves the offset used by the next load-more.
			begin = infor.getInt("begin");
			dcount = infor.getInt("dcount");

			List<NewPic> plist = new ArrayList<NewPic>();

			JSONArray tlist = infor.getJSONArray("tasklist");

			if (tlist.length() > 0) {
				// Only the first tasklist entry is read, and its "concernlist" holds the photos.
				JSONArray photolist = ((JSONObject) tlist.get(0)).getJSONArray("concernlist");
				for (int i = 0; i < photolist.length(); i++) {
					JSONObject onephoto = (JSONObject) photolist.get(i);
					NewPic aphoto = new NewPic();
					aphoto.data(onephoto, mTaskid);
					// Inserts or updates by photo id: a photo with an unknown id is saved, and one
					// with a known id is overwritten, which sets the taskid value NewPic.data
					// filled in.
					List<NewPic> tmpT = db.findAllByWhere(NewPic.class, "photoid="+ aphoto.getPhotoid());
					if (tmpT.size() == 0) {
						db.save(aphoto);
					} else {
						db.update(aphoto, "photoid=" + aphoto.getPhotoid());
					}
				}

				// This counts the entries in the reply, whether each one was saved or updated.
				return photolist.length();
			}
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return 0;
	}
	
	/**
	 * Runs the same checks as readphoto without saving, so that a refresh deletes the cached
	 * photos only when the reply can be stored.
	 */
	private boolean isPhotoPage(String result) {
		if (StringUtils.isNumeric(result)) {
			return false;
		}
		try {
			JSONObject infor = (JSONObject) new JSONTokener(result).nextValue();
			infor.getInt("begin");
			infor.getInt("dcount");
			JSONArray tlist = infor.getJSONArray("tasklist");
			// An empty tasklist still counts as a photo page, so that refresh deletes the task's
			// rows and saves none, and the list then shows no photos.
			if (tlist.length() > 0) {
				((JSONObject) tlist.get(0)).getJSONArray("concernlist");
			}
			return true;
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return false;
	}
	
	private void changeDcount() {
	}
	
	/**
	 * Fills one full-width row. The picture keeps the photo's aspect ratio, and the owner logo
	 * opens the owner's page when tapped.
	 */
	public void setpicinfor(final PSampleAdapter.ViewHolder holder, final NewPic p1){
		FinalBitmap fb = FinalBitmap.create(mContext);
		holder.photoRow.setBackgroundColor(Color.BLACK);
		ViewGroup.LayoutParams lParams = holder.photoRowPic.getLayoutParams();
		// Height scales the photo's height/width ratio to the screen width, for example 1080 * 600
		// / 800 = 810 px for an 800x600 photo on a 1080 px screen.
		lParams.height = (DisplayUtil.getDisplayWidthPixels(mContext) * p1.getHeight()) / p1.getWidth();
		lParams.width = DisplayUtil.getDisplayWidthPixels(mContext);
		holder.photoRowPic.setLayoutParams(lParams);
		
		RelativeLayout.LayoutParams cornerLps = (RelativeLayout.LayoutParams) holder.corner.getLayoutParams();
		// The corner badge is sized against a 1080x1920 reference screen: 146 px wide there, 97 px
		// on a 720 px wide screen (105120 / 1080 in integer division).
		cornerLps.width = (DisplayUtil.getDisplayWidthPixels(mContext) * 146) / 1080;
		cornerLps.height = (DisplayUtil.getDisplayheightPixels(mContext) * 140) / 1920;
		holder.corner.setLayoutParams(cornerLps);
		
		if(p1!=null){
			fb.display(holder.photoRowPic, "http://oss.aliyuncs.com/qie-zi-pic/"+p1.getOriginal());
			fb.display(holder.photoRowLogo, p1.getHeader());
			// A sold value of 1 selects the second corner drawable, and any other value selects
			// the first.
			if(p1.getSold() == 1){
				holder.corner.setImageResource(R.drawable.task_pic_infor_corner2);
			}else{
				holder.corner.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			int pid = p1.getPhotoid();
			// The owner id is kept in the view's tag, so the shared listener reads the owner of
			// the photo the recycled view shows now. The activity starts only when MyIntent
			// reports the address valid.
			holder.photoRowLogo.setTag(p1.getOwner());
			holder.photoRowLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyIntent intent = new MyIntent(mContext, "qzspace://" + (Integer)v.getTag());
					if(intent.valid){
						mContext.startActivity(intent);
					}
				}
			});
			holder.photoRowTitle.setText(p1.getNick());
			holder.photoRowDateTime.setText(p1.getLocation());
			holder.photoRowPositionTxt.setText(getShortLocation(p1.getLocation()));
			
			holder.photoRowPic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
	}
	
	/**
	 * Fills one grid row of up to three photos, sizing the tiles against a 1080 px wide reference
	 * screen and hiding the slots with no photo.
	 */
	private void setTaskForPhoto(final PSampleAdapter.ViewHolder holder, NewPic p1, NewPic p2, NewPic p3){
		FinalBitmap fb = FinalBitmap.create(mContext);
		
		LinearLayout.LayoutParams rlLps = (LinearLayout.LayoutParams) holder.rlLeft.getLayoutParams();
		// A tile is 332/1080 of the screen width, square, with 12/1080 side margins and a 20/1080
		// top margin: 720 px wide gives 221 px tiles and 8 px side margins.
		rlLps.width = (DisplayUtil.getDisplayWidthPixels(mContext) * 332) / 1080;
		rlLps.height = (DisplayUtil.getDisplayWidthPixels(mContext) * 332) / 1080;
		rlLps.leftMargin = (DisplayUtil.getDisplayWidthPixels(mContext) * 12) / 1080;
		rlLps.rightMargin = (DisplayUtil.getDisplayWidthPixels(mContext) * 12) / 1080;
		rlLps.topMargin = (DisplayUtil.getDisplayWidthPixels(mContext) * 20) / 1080;
		holder.rlLeft.setLayoutParams(rlLps);
		// All three tiles get the same LayoutParams object, so they stay the same size. The corner
		// and mask params below are shared the same way.
		holder.rlMiddle.setLayoutParams(rlLps);
		holder.rlRight.setLayoutParams(rlLps);

		
		RelativeLayout.LayoutParams cornerLps = (RelativeLayout.LayoutParams) holder.cornerLeft.getLayoutParams();
		cornerLps.width = (DisplayUtil.getDisplayWidthPixels(mContext) * 146) / 1080;
		cornerLps.height = (DisplayUtil.getDisplayheightPixels(mContext) * 140) / 1920;
		holder.cornerLeft.setLayoutParams(cornerLps);
		holder.cornerMiddle.setLayoutParams(cornerLps);
		holder.cornerRight.setLayoutParams(cornerLps);

		RelativeLayout.LayoutParams maskLps = (RelativeLayout.LayoutParams) holder.maskLeft.getLayoutParams();
		// The mask strip's height is 50/1920 of the screen height, and its width is left as the
		// layout defines it.
		maskLps.height = (DisplayUtil.getDisplayheightPixels(mContext) * 50) / 1920;
		holder.maskLeft.setLayoutParams(maskLps);
		holder.maskMiddle.setLayoutParams(maskLps);
		holder.maskRight.setLayoutParams(maskLps);

		if(p1!=null){
			fb.display(holder.imageLeft, "http://oss.aliyuncs.com/qie-zi-pic/"+p1.getLandscape());
			holder.addressLeft.setText(getShortLocation(p1.getLocation()));
			if(p1.getSold() == 1){
				holder.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner2);
			}else{
				holder.cornerLeft.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = p1.getPhotoid();
			holder.rlLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlLeft.setVisibility(View.VISIBLE);
		}else{
			// Views are recycled, so each slot sets its visibility both ways. Otherwise a tile
			// hidden for a short last row would stay hidden when the view is reused.
			holder.rlLeft.setVisibility(View.GONE);
		}
		if(p2!=null){
			fb.display(holder.imageMiddle, "http://oss.aliyuncs.com/qie-zi-pic/"+p2.getLandscape());
			holder.addressMiddle.setText(getShortLocation(p2.getLocation()));
			if(p2.getSold() == 1){
				holder.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner2);
			}else{
				holder.cornerMiddle.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = p2.getPhotoid();
			holder.rlMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlMiddle.setVisibility(View.VISIBLE);
		}else{
			holder.rlMiddle.setVisibility(View.GONE);
		}
		if(p3!=null){
			fb.display(holder.imageRight, "http://oss.aliyuncs.com/qie-zi-pic/"+p3.getLandscape());
			holder.addressRight.setText(getShortLocation(p3.getLocation()));
			if(p3.getSold() == 1){
				holder.cornerRight.setImageResource(R.drawable.task_pic_infor_corner2);
			}else{
				holder.cornerRight.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = p3.getPhotoid();
			holder.rlRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlRight.setVisibility(View.VISIBLE);
		}else{
			holder.rlRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts message 2 to the Handler, with the task id as arg1 and the photo id as arg2. What
	 * happens next is up to the Handler's owner.
	 */
	public void showphotopage(int pid){
		mHandler.obtainMessage(2, mTaskid, pid, null).sendToTarget();		
	}
	
	/**
	 * Keeps the text before the first "市" and limits it to 16 GBK bytes through subString.
	 */
	public String getShortLocation(String loc) {
		// 只保留"市"之前的部分
		return subString(loc.split("市")[0], 16);
	}
	
	/**
	 * Cuts the text to at most subLength characters, then drops one character at a time until its
	 * GBK encoding fits in subLength bytes. Ten Chinese characters (20 bytes) shrink to 8
	 * characters, which is 16 bytes. Null or an encoding error gives "".
	 */
	private String subString(String str, int subLength) {
		try {
			if (str == null) {
				return "";
			} else {
				int tempSubLength = subLength; // 截取字节数
				str = str.substring(0, str.length() < subLength ? str.length(): subLength);// 截取的子串
				int subLengthTemp = 0; // 截取子串的字符长度
				// 循环判断截取的子串是否大于截取字节数
				// 不大于截取字节数跳出循环
				while (str.getBytes("GBK").length > tempSubLength) {
					// 因为有汉字存在，所以每次截的时候都应该对其字节数进行判断
					subLength -= 1;
					subLengthTemp = subLength > str.length() ? str.length() : subLength;
					str = str.substring(0, subLengthTemp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return str;
	}
	
	
	/**
	 * One adapter row: three photos in grid mode, or only p1 in banner mode, where the
	 * one-argument constructor leaves p2 and p3 null.
	 */
	private class PSampleItem {
		public NewPic p1;
		public NewPic p2;
		public NewPic p3;
		
		public PSampleItem(NewPic item) {
			p1 = item;
		}
		public PSampleItem(NewPic pp1, NewPic pp2, NewPic pp3) {
			p1 = pp1;
			p2 = pp2;
			p3 = pp3;
		}
	}
	
	/**
	 * Adapter shared by both list modes. It reads the outer isBigBanner to pick the row layout and
	 * the method that fills it.
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem>{
		public PSampleAdapter(Context context) {
			// The layout resource id 0 is never used to inflate anything, because getView is
			// overridden and inflates its own layouts.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view gets its holder stored as its tag. A recycled one reuses that holder,
			// so findViewById runs once per view.
			if (convertView == null) {
				if(isBigBanner){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_table_for_one_tuya, null);
				}else{
					convertView = LayoutInflater.from(mContext).inflate(R.layout.task_pic_infor_list_item2, null);
				}
				holder = createHolder(convertView, 0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(isBigBanner){
				setpicinfor(holder, getItem(position).p1);
			}else{				
				setTaskForPhoto(holder, getItem(position).p1, getItem(position).p2, getItem(position).p3);
			}

			return convertView;
		}
		
		
		
		/**
		 * Looks up only the views of the current mode's layout, so the other mode's holder fields
		 * stay null.
		 */
		private ViewHolder createHolder(View layout, int pos) {
			ViewHolder holder = new ViewHolder();
			if(isBigBanner){
				holder.photoRowLogo = (ImageView) layout.findViewById(R.id.photo_row_logo);
				holder.photoRowTitle = (TextView) layout.findViewById(R.id.photo_row_title);
				holder.photoRowDateTime = (TextView) layout.findViewById(R.id.photo_row_date_time);
				holder.photoRowPic = (ImageView) layout.findViewById(R.id.photo_row_pic);
				holder.photoRowPositionTxt = (TextView) layout.findViewById(R.id.photo_row_position_txt);
				holder.photoRow = (RelativeLayout) layout.findViewById(R.id.photo_row_logo_layout);
				holder.corner = (ImageView) layout.findViewById(R.id.photo_row_corner);
			}else{
				holder.rlLeft = (RelativeLayout) layout.findViewById(R.id.task_pic_infor_item_l);
				holder.rlMiddle = (RelativeLayout) layout.findViewById(R.id.task_pic_infor_item_m);
				holder.rlRight = (RelativeLayout) layout.findViewById(R.id.task_pic_infor_item_r);
				holder.imageLeft = (ImageView) layout.findViewById(R.id.task_pic_infor_item_img_l);
				holder.imageMiddle = (ImageView) layout.findViewById(R.id.task_pic_infor_item_img_m);
				holder.imageRight = (ImageView) layout.findViewById(R.id.task_pic_infor_item_img_r);
				holder.cornerLeft = (ImageView) layout.findViewById(R.id.task_pic_infor_item_corner_l);
				holder.cornerMiddle = (ImageView) layout.findViewById(R.id.task_pic_infor_item_corner_m);
				holder.cornerRight = (ImageView) layout.findViewById(R.id.task_pic_infor_item_corner_r);
				holder.maskLeft = (ImageView) layout.findViewById(R.id.task_pic_infor_item_mask_l);
				holder.maskMiddle = (ImageView) layout.findViewById(R.id.task_pic_infor_item_mask_m);
				holder.maskRight = (ImageView) layout.findViewById(R.id.task_pic_infor_item_mask_r);
				holder.addressLeft = (TextView) layout.findViewById(R.id.task_pic_infor_item_text_l);
				holder.addressMiddle = (TextView) layout.findViewById(R.id.task_pic_infor_item_text_m);
				holder.addressRight = (TextView) layout.findViewById(R.id.task_pic_infor_item_text_r);
			}
			return holder;
		}

		
		/**
		 * The first group of fields serves the three-tile grid row and the second group the
		 * one-photo row. createHolder fills only one group.
		 */
		class ViewHolder {
			ImageView imageLeft;
			ImageView imageMiddle;
			ImageView imageRight;
			ImageView cornerLeft;
			ImageView cornerMiddle;
			ImageView cornerRight;
			ImageView maskLeft;
			ImageView maskMiddle;
			ImageView maskRight;
			RelativeLayout rlLeft;
			RelativeLayout rlMiddle;
			RelativeLayout rlRight;
			TextView addressLeft;
			TextView addressMiddle;
			TextView addressRight;
			
			ImageView photoRowLogo;
			TextView photoRowTitle;
			TextView photoRowDateTime;
			ImageView photoRowPic;
			TextView photoRowPositionTxt;
			RelativeLayout photoRow;
			ImageView corner;
		}
	}
}
