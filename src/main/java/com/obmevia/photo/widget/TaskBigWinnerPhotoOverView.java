/*
 * Builds a pull-to-refresh list that shows one task's photos two to a row, backed by a local
 * afinal database cache. The list is first filled from the database; refresh and load-more
 * requests fetch JSON from the photo service, readphoto upserts each photo into the database, and
 * the rows are then rebuilt from it. The adapter's getView hands each row's pair of photos to
 * setpicinfor, which sizes the cells, loads thumbnails and routes taps through showphotopage to
 * the host activity's handler. The context, application, bitmap loader and cell size are static,
 * so each new instance replaces them for every instance, and the context must be a
 * TaskBigWinnerActivity.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskBigWinnerActivity;
import com.obmevia.photo.model.DYJPic;
import com.obmevia.photo.util.FinalHttpUtils;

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

public class TaskBigWinnerPhotoOverView {
	

	private static PhotoApplication app = null;
	private static Context thecontext;
	private static FinalBitmap fb;
	
	private static int wvheight = 0;
	private String picurl;
	private int taskid = 0;
	private int sold = 0;
	/**
	 * Number of photos currently shown; load-more sends it as the b offset so the server returns
	 * the next page.
	 */
	private int begin = 0;


	private int netflag = 0;
	private int myPhotoId;
	
	public TaskBigWinnerPhotoOverView(Context context,
			PhotoApplication ap, int wvh, int tid, int sld, int flag, int myphotoId) {
		thecontext = context;
		app = ap;
		wvheight = wvh;
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.newdefaultpng);
		fb.configLoadfailImage(R.drawable.newdefaultpng);
		
		taskid = tid;

		picurl = "https://www.photo-service.example/app/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only the task placeholder is substituted here; the request offset stays at b=0 until
		// onLoadMore rewrites it.
		picurl = picurl.replaceAll("\\?t=TASK_ID", "?t=" + taskid);

		sold = sld;
		if (sold == 0) {
			picurl = picurl.replaceAll("PHOTO_FILTER", "0");
		} else {
			picurl = picurl.replaceAll("PHOTO_FILTER", "2");
		}
		netflag = flag;
		myPhotoId = myphotoId;
	}

	/**
	 * The list is filled from the database before any network call, so cached photos appear at
	 * once and an empty cache gives a list with no header or footer.
	 */
	public RefreshListView createListForTwoPhoto() {
		final RefreshListView list = new RefreshListView(thecontext);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams); // 使控件固定大小
		// 加入图片信息
		
		
		
		List<DYJPic> plist = null;
		if (sold == 0) {
			plist = getTaskPic();
		}
		else{
			plist = getTaskSoldPic();
			// In sold mode the earliest stored record (lowest id) is left out of the grid.
			if (plist.size() > 0) plist.remove(0);
		}
		begin = plist.size();
		
		final PSampleAdapter adapter = new PSampleAdapter(thecontext);

		list.setAdapter(adapter); // list调用Adapter
		list.setDivider(null); // 列表间隔
		

		 adapter.clear(); // 清空list
		 if (plist.size() == 0) list.removeFooter();
		 // Pairs photos into rows, e.g. 5 photos give ceil(5/2.0) = 3 rows, and the third row's
		 // right cell is null, which setpicinfor hides.
		 int rows = (int) Math.ceil(plist.size() / 2.0);
		 if (rows<1) {
			 list.removeHeader();
			 list.finishFootView();
		 }
			for (int i = 0; i < rows; i++) {
				DYJPic pp1 = null;
				DYJPic pp2 = null;
				if (i * 2 < plist.size())
					pp1 = plist.get(i * 2);
				if (i * 2 + 1 < plist.size())
					pp2 = plist.get(i * 2 + 1);
				adapter.add(new PSampleItem(pp1, pp2));
			}

		list.setOnRefreshListener(new RefreshListView.RefreshListener() {

			@Override
			public Object fetchData() {
				// 网络访问代码开始--------------------------------------------
				String url = picurl;
				url = app.changeurl(url);

				FinalHttp fh = FinalHttpUtils
						.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr());
				// The request is asynchronous, so fetchData returns null before the response
				// arrives; results reach the screen only through the database written by
				// readphoto.
				fh.get(url, new AjaxCallBack<Object>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(Object t) {
						readphoto((String) t,0);
						list.refreshdone();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.refreshFailed();
					}
				});
				
				//网络访问代码结束--------------------------------------------
				
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
			// Rebuilds every row from the database rather than appending, so photos saved by
			// readphoto replace the old rows in one pass.
			adapter.clear();
			 List<DYJPic> plist = null;
			 if (sold == 0) {
				 plist = getTaskPic();
			 }
			 else{
				 plist = getTaskSoldPic();
				 if (plist.size() > 0) plist.remove(0);
			 }
			 begin = plist.size();
			 int rows = (int) Math.ceil(plist.size() / 2.0);
				for (int i = 0; i < rows; i++) {
					DYJPic pp1 = null;
					DYJPic pp2 = null;
					if (i * 2 < plist.size())
						pp1 = plist.get(i * 2);
					if (i * 2 + 1 < plist.size())
						pp2 = plist.get(i * 2 + 1);
					adapter.add(new PSampleItem(pp1, pp2));
				}
			adapter.notifyDataSetChanged();
			
			list.finishFootView();
			// The header is restored only once there are at least two rows, and the selection
			// moves past it to the first data row.
			if (rows >= 2 && list.getHeaderViewsCount() == 0) {
				list.addHeader();
				list.setSelection(1);
			}

			}

			@Override
			public void onLoadMore() {		
				String url = picurl;
				// Swaps the zero offset for the current count, e.g. 16 shown photos request b=16.
				url = url.replaceAll("&b=0", "&b=" + begin);
				url = app.changeurl(url);
				FinalHttp fh = FinalHttpUtils
						.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr());
				fh.get(url, new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
				// 放进去数据
						readphoto((String) t, 0);
				// 使最下部全部显示
						onDataFetched(null);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						list.finishFootView();
					}
				});

			}
		});
		// 列表内滑动焦点

		list.setSelection(1); // 指定列表默认控件显示在第一位
		return list;
	}
	
	
	

	/**
	 * Sizes both cells as squares of the shared cell width, 14dp shorter on tab 2, and fills or
	 * hides each half of the row. Every visibility is set on both branches because recycled row
	 * views keep their state from earlier positions.
	 */
	public void setpicinfor(final PSampleAdapter.ViewHolder holder, DYJPic p1, DYJPic p2) {
		ViewGroup.LayoutParams linearParams = holder.miv1.getLayoutParams();
		if (((TaskBigWinnerActivity) thecontext).currentTab == 2) {
			linearParams.height = wvheight - ((TaskBigWinnerActivity) thecontext).dpToPx(14.0f);
		} else {
			linearParams.height = wvheight;
		}
		linearParams.width = wvheight;
		holder.miv1.setLayoutParams(linearParams); // 使控件固定大小

		// The same LayoutParams object is given to both images, so the two cells always match in
		// size.
		holder.miv2.setLayoutParams(linearParams); // 使控件固定大小

		linearParams = holder.ll1.getLayoutParams();
		if (((TaskBigWinnerActivity) thecontext).currentTab == 2) {
			// The caption strip is one eighth of the image height, e.g. 320 px gives 40 px.
			linearParams.height = (wvheight - ((TaskBigWinnerActivity) thecontext).dpToPx(14.0f)) / 8;
		} else {
			linearParams.height = wvheight / 8;
		}

		holder.ll1.setLayoutParams(linearParams); // 使控件固定大小

		holder.ll2.setLayoutParams(linearParams); // 使控件固定大小

		
		if (p1 != null) { // 如有数据，显示
			holder.miv1.setVisibility(View.VISIBLE);
			fb.display(holder.miv1, "http://oss.aliyuncs.com/photo-bucket/"
				+ p1.getThumbnail());
			// Rank badges appear only in sold mode: second place in the left cell, third place in
			// the right cell.
			if (p1.getRankid() == 2 && sold == 1) {
				holder.rank1.setVisibility(View.VISIBLE);
				holder.rank1.setImageResource(R.drawable.rank_2nd);
			} else {
				holder.rank1.setVisibility(View.GONE);
			}
			holder.ll1.setVisibility(View.VISIBLE);
			holder.ID1.setText("ID: " + p1.getPhotoid());
			holder.ID1.setTextSize(px2dip(44.0f));
			holder.title1.setText(getShortLocation(p1.getLocation()));
			holder.title1.setTextSize(px2dip(44.0f));
			final int pid1 = p1.getPhotoid();
			holder.miv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showphotopage(pid1);
				}
			});
		} else {
			holder.miv1.setVisibility(View.GONE);
			holder.ll1.setVisibility(View.GONE);
		}

		if (p2 != null) {
			holder.miv2.setVisibility(View.VISIBLE);
			fb.display(holder.miv2, "http://oss.aliyuncs.com/photo-bucket/"
							+ p2.getThumbnail());
			if (p2.getRankid() == 3 && sold == 1) {
				holder.rank2.setVisibility(View.VISIBLE);
				holder.rank2.setImageResource(R.drawable.rank_3rd);
			} else {
				holder.rank2.setVisibility(View.GONE);
			}
			holder.ll2.setVisibility(View.VISIBLE);
			holder.ID2.setText("ID: " + p2.getPhotoid());
			holder.ID2.setTextSize(px2dip(44.0f));
			holder.title2.setText(getShortLocation(p2.getLocation()));
			holder.title2.setTextSize(px2dip(44.0f));
			final int pid2 = p2.getPhotoid();
			holder.miv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showphotopage(pid2);
				}
			});
		} else {
			holder.miv2.setVisibility(View.GONE);
			holder.ll2.setVisibility(View.GONE);
		}
	}
	
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {

		public PSampleAdapter(Context context) {
			super(context, 0);

		}

		/**
		 * The layout is picked by the current tab only when a view is inflated; a recycled view
		 * keeps the layout it was created with.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				if (((TaskBigWinnerActivity) thecontext).currentTab == 2) {
					convertView = LayoutInflater.from(thecontext).inflate(
							R.layout.photo_table_for_dyj_r, null);
				} else {
					convertView = LayoutInflater.from(thecontext).inflate(
						R.layout.photo_table_for_dyj_c, null);
				}

				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			setpicinfor(holder, getItem(position).p1, getItem(position).p2);

			return convertView; // 此Getview任务完成
		}

		private ViewHolder createHolder(View layout) {
			ViewHolder holder = new ViewHolder();
			holder.miv1 = (ImageView) layout.findViewById(R.id.photo_row_1);
			holder.miv2 = (ImageView) layout.findViewById(R.id.photo_row_2);
			holder.rank1 = (ImageView) layout.findViewById(R.id.rank_image_1);
			holder.rank2 = (ImageView) layout.findViewById(R.id.rank_image_2);
			holder.ID1 = (TextView) layout.findViewById(R.id.photo_row_id_1);
			holder.ID2 = (TextView) layout.findViewById(R.id.photo_row_id_2);
			holder.title1 = (TextView) layout.findViewById(R.id.photo_row_title_1);
			holder.title2 = (TextView) layout.findViewById(R.id.photo_row_title_2);
			holder.ll1 = (RelativeLayout) layout.findViewById(R.id.photo_row_mask_1);
			holder.ll2 = (RelativeLayout) layout.findViewById(R.id.photo_row_mask_2);
			return holder;
		}

		class ViewHolder {
			ImageView miv1;
			ImageView miv2;
			ImageView rank1;
			ImageView rank2;
			TextView ID1;
			TextView ID2;
			TextView title1;
			TextView title2;
			RelativeLayout ll1;
			RelativeLayout ll2;
		}

	};
	/**
	 * Sends message 3 to the activity's handler with the task id in obj, the photo id in arg1 and
	 * the sold flag in arg2.
	 */
	public void showphotopage(int pid) {
		Handler handler=((TaskBigWinnerActivity)thecontext).handler;
		Message msg = ((TaskBigWinnerActivity)thecontext).handler.obtainMessage();
		msg.what = 3;
		msg.obj = taskid;
		msg.arg1 = pid;
		msg.arg2 = sold;
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Parses the photolist array and stores each entry with its task id and a 1-based position in
	 * the response. A JSON or cast error ends the loop quietly, so entries saved before the error
	 * stay in the database.
	 */
	public void readphoto(String result, int start) {
		FinalDb db = FinalDb.create(thecontext);
		JSONTokener jsonParser;
		JSONObject infor;
		try {
			jsonParser = new JSONTokener(result);
			infor = (JSONObject) jsonParser.nextValue();
			List<DYJPic> list = new ArrayList<DYJPic>();
			
			JSONArray photolist = infor.getJSONArray("photolist");
			for (int i = 0; i < photolist.length(); i++) {
				JSONObject onephoto = (JSONObject) photolist.get(i);
				DYJPic aphoto = new DYJPic();
				aphoto.data(onephoto, taskid, i + 1);
				// 查询是否存在同样数据
				if (db.findAllByWhere(DYJPic.class, "photoid=" + aphoto.getPhotoid()).size() == 0) {
					db.save(aphoto);
				} else {
					db.update(aphoto, "photoid=" + aphoto.getPhotoid());
				}
				
			}

		} catch (JSONException e) {
		} catch (ClassCastException e) {
		} // 一个try对应多个catch

	}

	/**
	 * Returns only photos with stat 1 in this task, excluding the user's own photo, in id order.
	 */
	public List<DYJPic> getTaskPic() {
		FinalDb db = FinalDb.create(thecontext);
		List<DYJPic> picList = db.findAllByWhere(
				DYJPic.class, 
				"stat = 1 and photoid !=" + myPhotoId + " and taskid=" +taskid,
				"id");
		return picList;
	}

	/**
	 * Sold mode reads every stored record of the task, whatever its stat, in id order.
	 */
	public List<DYJPic> getTaskSoldPic() {
		FinalDb db = FinalDb.create(thecontext);
		List<DYJPic> picList = db.findAllByWhere(
				DYJPic.class, 
				"taskid=" +taskid,
				"id");
		return picList;
	}
	private class PSampleItem {
		public DYJPic p1;
		public DYJPic p2;
	

		public PSampleItem(DYJPic pi1, DYJPic pi2) {
			p1 = pi1;
			p2 = pi2;
		}
	}
	

	/**
	 * Cuts a string so its GBK encoding fits in subLength bytes, shrinking one character at a
	 * time. Example: ten CJK characters with a limit of 16 encode to 20 bytes, the cut is clamped
	 * to the string length until subLength falls to 8, giving 16 bytes. A null string or an
	 * encoding error gives an empty string.
	 */
	private static String subString(String str, int subLength) {
		try {
			String s;
			if (str == null) {
				s = "";
			}
			else {
				int tempSubLength = subLength;// 截取字节数
				// subLength和实际长度最小值
				s = str.substring(0, (str.length() < subLength ? str.length() : subLength));
				int subByetsLength = s.getBytes("GBK").length;// 截取子串的字节长度，这是重要的
				// 如果截取的二进制字节码比限定的多，减少来后重新获取
				while (subByetsLength > tempSubLength) {
					subLength -= 1;
					int subLengthTemp = subLength;
					if (subLengthTemp > str.length()) {
						subLengthTemp = str.length();
					}
					s = str.substring(0, subLengthTemp);
					subByetsLength = s.getBytes("GBK").length;
				}
			}
			return s;
		}
		catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
	}

	public static String getShortLocation(String loc) {
		// Keeps the text before the first occurrence of the split character, then limits it to 16
		// GBK bytes.
		return subString(loc.split("市")[0], 16);
	}
	
	/**
	 * Converts pixels to density-independent units with rounding, e.g. 44 px at density 2.0 gives
	 * (int) 22.5 = 22; the caller passes it to setTextSize, which reads it as sp.
	 */
	public int px2dip(float pxValue) {
		float scale = thecontext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
