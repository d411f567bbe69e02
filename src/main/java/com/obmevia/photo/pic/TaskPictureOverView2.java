/*
 * Shows a task's photos three to a row in a pull-to-refresh list, using a local FinalDb table of
 * NewPic records filtered by task id as the source of every row. createListFor3 reads the cached
 * records, groups them into PSampleItem triples for PSampleAdapter and installs a refresh
 * listener. A refresh downloads mUrl, wipes the task's cached photos and stores the response
 * through readphoto. A load-more rewrites the paging offset from begin, stores the new photos and
 * then rebuilds every row from the database. Tapping a photo posts its task and photo ids to the
 * supplied Handler.
 */
package com.obmevia.photo.pic;

import android.content.Context;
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
import com.obmevia.photo.widget.RefreshListView;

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

public class TaskPictureOverView2 {

	private Context mContext;
	private RefreshListView list;
	private String mUrl;
	private PhotoApplication app;
	private PSampleAdapter mAdapter;
	/**
	 * Paging offset written into the "&b=" parameter on load-more; first set to the number of
	 * cached rows, then overwritten by the "begin" value of each parsed response.
	 */
	private int begin;
	private int dcount;
	/**
	 * Receives what=2 messages with arg1 as the task id and arg2 as the photo id.
	 */
	private Handler mHandler;
	private int mTaskid;

	public TaskPictureOverView2(Context context, PhotoApplication app, String getpurl,
			int taskid, Handler handler) {
		this.mContext = context;
		this.mUrl = getpurl;
		this.app = app;
		this.mTaskid = taskid;
		this.mHandler = handler;
	}

	/**
	 * Builds the list from cached photos only; network loads start later through the refresh
	 * listener.
	 */
	public RefreshListView createListFor3() {

		list = new RefreshListView(mContext);
		android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(p);

		final List<NewPic> plist = getTaskPic();
		// Starting at the cache size makes the first load-more ask for photos after those already
		// stored.
		begin = plist.size();

		if (plist.size() == 0) {
			// With no cached photos, an inflated hint header replaces the list content.
			FrameLayout layout = (FrameLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.none_task_content, null);
			list.addHeaderView(layout);
			((TextView) layout.findViewById(R.id.none_content_title))
					.setText("这个任务还没有照片。");
		}
		mAdapter = new PSampleAdapter(mContext);
		list.setAdapter(mAdapter);
		list.setDivider(null);
		mAdapter.clear();

		if (plist.size() == 0) {
			list.removeHeader();
			list.finishFootView();
		}
		// Rounds up so a partial last row still appears: 7 photos give ceil(2.33) = 3 rows.
		int totalrow = (int) Math.ceil(plist.size() / 3.0);
		// Fewer than 5 rows, i.e. at most 12 photos, get no refresh header or load-more footer.
		if (totalrow < 5) {
			list.removeHeader();
			list.finishFootView();
			list.setSelection(0);
		}
		// Row i takes photos 3i to 3i+2; with 7 photos the last row holds index 6 only, leaving p2
		// and p3 null.
		for (int i = 0; i < totalrow; i++) {
			NewPic pp1 = null, pp2 = null, pp3 = null;

			if ((i * 3) < plist.size()) {
				pp1 = plist.get(i * 3);
			}
			if (((i * 3) + 1) < plist.size()) {
				pp2 = plist.get((i * 3) + 1);
			}
			if (((i * 3) + 2) < plist.size()) {
				pp3 = plist.get((i * 3) + 2);
			}

			mAdapter.add(new PSampleItem(pp1, pp2, pp3));
		}
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public Object fetchData() {
				String requesturl = mUrl;
				requesturl = app.changeurl(requesturl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				// Session cookie from the application goes with every request.
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(requesturl, new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object t) {

						FinalDb db = FinalDb.create(mContext);
						// The task's cached photos are deleted before parsing, so photos gone from
						// the server vanish; an unparseable response leaves the task with no
						// cached photos.
						db.deleteByWhere(NewPic.class, "taskid=" + mTaskid);
						readphoto((String) t, 0);
						list.refreshdone();
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.refreshdone();
					}
				});
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {

				mAdapter.clear();

				List<NewPic> plist = getTaskPic();
				int totalrow = (int) Math.ceil(plist.size() / 3.0);
				for (int i = 0; i < totalrow; i++) {
					NewPic pp1 = null, pp2 = null, pp3 = null;
					if ((i * 3) < plist.size()) {
						pp1 = plist.get(i * 3);
					}
					if (((i * 3) + 1) < plist.size()) {
						pp2 = plist.get((i * 3) + 1);
					}
					if (((i * 3) + 2) < plist.size()) {
						pp3 = plist.get((i * 3) + 2);
					}
					mAdapter.add(new PSampleItem(pp1, pp2, pp3));
				}
				mAdapter.notifyDataSetChanged();
				list.finishFootView();

				// Five or more rows restore the header, and selecting position 1 scrolls it out of
				// view.
				if (totalrow >= 5) {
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

				String requesturl = mUrl;

				// Only changes the URL if mUrl contains "&b=0"; otherwise the first page is
				// requested again.
				requesturl = requesturl.replaceAll("&b=0", "&b=" + begin);

				requesturl = app.changeurl(requesturl);

				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(requesturl, new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object t) {
						// Unlike refresh, nothing is deleted first, so new photos are added or
						// updated next to the cached ones.
						readphoto((String) t, 0);
						onDataFetched(null);
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure only the footer is reset; cached rows stay as they are.
						list.finishFootView();
					}
				});

			}
		});
		// Position 1 skips the header view at position 0 when one is present.
		list.setSelection(1);

		return list;
	}

	/**
	 * Every cached photo of this task, in database order; this is the sole data source for the
	 * rows.
	 */
	public List<NewPic> getTaskPic() {
		FinalDb db = FinalDb.create(mContext);
		List<NewPic> picList = db.findAllByWhere(NewPic.class, "taskid="
				+ mTaskid);
		return picList;
	}

	/**
	 * Returns how many photo entries the response held, or 0 for a numeric body, a parse or cast
	 * error, or an empty tasklist.
	 */
	public int readphoto(String msg, int type) {
		NewPic aphoto;

		FinalDb db = FinalDb.create(mContext);

		JSONObject infor;
		// A purely numeric body is not parsed and yields 0.
		if (StringUtils.isNumeric(msg)) {
			return 0;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(msg);
			infor = (JSONObject) jsonParser.nextValue();

			// begin is updated before the tasklist is checked, so even an empty page moves the
			// load-more offset.
			begin = infor.getInt("begin");
			dcount = infor.getInt("dcount");

			ArrayList<JSONObject> photolist = new ArrayList<JSONObject>();
			JSONArray tlist = infor.getJSONArray("tasklist");
			if (tlist.length() > 0) {
				// Only the first tasklist entry is read; its concernlist holds the photos.
				JSONArray concernlist = ((JSONObject) tlist.get(0))
						.getJSONArray("concernlist");
				for (int i = 0; i < concernlist.length(); i++) {
					JSONObject onephoto = (JSONObject) concernlist.get(i);
					aphoto = new NewPic();
					aphoto.data(onephoto, mTaskid);
					// Upsert keyed on photoid: a photo already stored, even under another task, is
					// updated rather than duplicated.
					if (db.findAllByWhere(NewPic.class,
							"photoid=" + aphoto.getPhotoid()).size() == 0) {
						db.save(aphoto);
					} else {
						db.update(aphoto, "photoid=" + aphoto.getPhotoid());
					}

				}
				return concernlist.length();
			}
		} catch (JSONException e) {

		} catch (ClassCastException e) {

		}
		return 0;
	}

	/**
	 * Each item is one PSampleItem row of up to three photos.
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
		
		public PSampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// New row views get a holder caching their subviews; recycled views reuse the holder
			// from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.task_pic_infor_list_item2, null);
				holder = createHolder(convertView, 0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rebinds all three cells every time because a recycled view still shows the previous
			// row's photos.
			setTaskForPhoto(holder, getItem(position).p1, getItem(position).p2,
					getItem(position).p3);

			return convertView;

		}

		/**
		 * Looks up each cell's container, image, corner badge, mask and text once per inflated
		 * view.
		 */
		private ViewHolder createHolder(View convertView, int type) {
			ViewHolder holder = new ViewHolder();
			holder.rlLeft = (RelativeLayout) convertView
					.findViewById(R.id.task_pic_infor_item_l);
			holder.rlMiddle = (RelativeLayout) convertView
					.findViewById(R.id.task_pic_infor_item_m);
			holder.rlRight = (RelativeLayout) convertView
					.findViewById(R.id.task_pic_infor_item_r);

			holder.imageLeft = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_img_l);
			holder.imageMiddle = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_img_m);
			holder.imageRight = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_img_r);

			holder.cornerLeft = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_corner_l);
			holder.cornerMiddle = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_corner_m);
			holder.cornerRight = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_corner_r);
			holder.maskLeft = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_mask_l);
			holder.maskMiddle = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_mask_m);
			holder.maskRight = (ImageView) convertView
					.findViewById(R.id.task_pic_infor_item_mask_r);
			holder.addressLeft = (TextView) convertView
					.findViewById(R.id.task_pic_infor_item_text_l);
			holder.addressMiddle = (TextView) convertView
					.findViewById(R.id.task_pic_infor_item_text_m);
			holder.addressRight = (TextView) convertView
					.findViewById(R.id.task_pic_infor_item_text_r);

			return holder;
		}

		/**
		 * Left, middle and right fields map to the three cells of one row.
		 */
		class ViewHolder {
			RelativeLayout rlLeft, rlMiddle, rlRight;
			ImageView imageLeft, imageMiddle, imageRight;
			ImageView cornerLeft, cornerMiddle, cornerRight;
			ImageView maskLeft, maskMiddle, maskRight;
			TextView addressLeft, addressMiddle, addressRight;
		}
	}

	/**
	 * One list row holding up to three photos.
	 * 
	 */
	private class PSampleItem {
		public NewPic p1 = null;
		public NewPic p2 = null;
		public NewPic p3 = null;

		public PSampleItem(NewPic pp1, NewPic pp2, NewPic pp3) {
			p1 = pp1;
			p2 = pp2;
			p3 = pp3;
		}
	}

	/**
	 * Binds up to three photos to the views of one row.
	 * 
	 */
	private void setTaskForPhoto(final PSampleAdapter.ViewHolder holder, final NewPic p1,
			final NewPic p2, final NewPic p3) {
		// All sizes below are recomputed from the screen on every bind.
		final FinalBitmap fb = FinalBitmap.create(mContext);

		// Cell size scales a 1080-pixel-wide design to the screen: 720 px wide gives 720*332/1080
		// = 221 px squares, 8 px side margins and a 13 px top margin. One LayoutParams object is
		// shared by all three cells.
		LinearLayout.LayoutParams rlLps = (android.widget.LinearLayout.LayoutParams) holder.rlLeft
				.getLayoutParams();
		rlLps.width = DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080;
		rlLps.height = DisplayUtil.getDisplayWidthPixels(mContext) * 332 / 1080;
		rlLps.leftMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12
				/ 1080;
		rlLps.rightMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 12
				/ 1080;
		rlLps.topMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 20
				/ 1080;
		holder.rlLeft.setLayoutParams(rlLps);
		holder.rlMiddle.setLayoutParams(rlLps);
		holder.rlRight.setLayoutParams(rlLps);

		RelativeLayout.LayoutParams cornerLps = (android.widget.RelativeLayout.LayoutParams) holder.cornerLeft
				.getLayoutParams();
		// Corner width scales with screen width but height with screen height against 1920: a 1280
		// px tall screen gives 1280*140/1920 = 93 px.
		cornerLps.width = DisplayUtil.getDisplayWidthPixels(mContext) * 146
				/ 1080;
		cornerLps.height = DisplayUtil.getDisplayheightPixels(mContext) * 140
				/ 1920;
		holder.cornerLeft.setLayoutParams(cornerLps);
		holder.cornerMiddle.setLayoutParams(cornerLps);
		holder.cornerRight.setLayoutParams(cornerLps);
		RelativeLayout.LayoutParams maskLps = (android.widget.RelativeLayout.LayoutParams) holder.maskLeft
				.getLayoutParams();
		maskLps.height = DisplayUtil.getDisplayheightPixels(mContext) * 50
				/ 1920;
		holder.maskLeft.setLayoutParams(maskLps);
		holder.maskMiddle.setLayoutParams(maskLps);
		holder.maskRight.setLayoutParams(maskLps);

		// A null photo hides its cell with GONE, which also clears what a recycled view showed
		// before.
		if (p1 != null) {
			fb.display(holder.imageLeft,
					"http://oss.aliyuncs.com/qie-zi-pic/" + p1.getLandscape());
			holder.addressLeft.setText(getShortLocation(p1.getLocation()));
			// sold equal to 1 selects the second corner drawable; any other value selects the
			// first.
			if (p1.getSold() == 1) {
				holder.cornerLeft
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerLeft
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			// The id is copied into a final local so the click listener keeps this photo even
			// after the holder is rebound.
			final int pid = p1.getPhotoid();
			holder.rlLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showphotopage(pid);

				}
			});

			holder.rlLeft.setVisibility(View.VISIBLE);
		} else {
			holder.rlLeft.setVisibility(View.GONE);
		}
		if (p2 != null) {

			fb.display(holder.imageMiddle,
					"http://oss.aliyuncs.com/qie-zi-pic/" + p2.getLandscape());
			holder.addressMiddle.setText(getShortLocation(p2.getLocation()));

			if (p2.getSold() == 1) {
				holder.cornerMiddle
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerMiddle
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = p2.getPhotoid();
			holder.rlMiddle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showphotopage(pid);

				}
			});
			holder.rlMiddle.setVisibility(View.VISIBLE);
		} else {
			holder.rlMiddle.setVisibility(View.GONE);
		}
		if (p3 != null) {

			fb.display(holder.imageRight,
					"http://oss.aliyuncs.com/qie-zi-pic/" + p3.getLandscape());
			holder.addressRight.setText(getShortLocation(p3.getLocation()));
			if (p3.getSold() == 1) {
				holder.cornerRight
						.setImageResource(R.drawable.task_pic_infor_corner2);
			} else {
				holder.cornerRight
						.setImageResource(R.drawable.task_pic_infor_corner1);
			}
			final int pid = p3.getPhotoid();
			holder.rlRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showphotopage(pid);
				}
			});
			holder.rlRight.setVisibility(View.VISIBLE);
		} else {
			holder.rlRight.setVisibility(View.GONE);
		}

	}

	public void showphotopage(int pid) {
		// Sends what=2 with the task id as arg1 and the photo id as arg2; the Handler decides what
		// to open.
		mHandler.obtainMessage(2, mTaskid, pid, null).sendToTarget();
	}

	/**
	 * Keeps the text before the first "市" character, or the whole string if it has none, then
	 * limits it to 16 GBK bytes.
	 */
	public String getShortLocation(String loc) {
		String short_loc;
		short_loc = loc.split("市")[0];
		return subString(short_loc, 16);
	}

	/**
	 * Cuts to subLength characters, then drops one character at a time until the GBK byte length
	 * fits; 10 Chinese characters at 2 bytes each with limit 16 shrink from 20 bytes to 8
	 * characters and 16 bytes.
	 */
	private String subString(String str, int subLength) {
		try {
			if (str == null) {
				return "";
			} else {
				int tempSubLength = subLength;// 截取字节数
				str = str.substring(0,
						str.length() < subLength ? str.length() : subLength);// 截取的子串
				int subStringByetsL = str.getBytes("GBK").length;// 截取子串的字节长度
				// 说明截取的字符串中包含有汉字
				while (subStringByetsL > tempSubLength) {
					int subSCounts = str.length(); // 截取的子串
					subLength--;
					str = str.substring(
							0,
							(subLength > subSCounts) ? subSCounts : subLength);// 截取的子串
					subStringByetsL = str.getBytes("GBK").length;// 截取子串的字节长度
				}
			}

			return str;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				return "";
			} catch (Exception e) {
				return "";
			}

		}

	}

}
