/*
 * Builds a pull-to-refresh list of one task's photos, two to a row, backed by the afinal FinalDb
 * store. createListView reads stored photos, pairs them into PhotoPair rows for PhotoRowAdapter,
 * and installs a listener whose network calls pass each reply to parsePhotoList before rows are
 * rebuilt from storage. The sold flag picks the query, loadShownPhotos for 0 or loadTaskPhotos
 * otherwise, and when it is 1 lets bindRow show rank badges. begin tracks how many photos are
 * listed and becomes the paging offset. Photo taps go to the host activity's Handler, so the
 * context must be a TaskBigWinnerActivity.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskBigWinnerActivity;
import com.obmevia.photo.model.DYJPic;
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
 * Shows a task's photos two per row in a pull-to-refresh list built from stored photos. Network
 * replies are written to storage first, then the rows are rebuilt from it.
 */
public class PhotoGridView {
	private Context context = null;
	private PhotoApplication app = null;
	/**
	 * Side length in pixels of each photo cell; the constructor copies screenWidth straight into
	 * it.
	 */
	private int itemSize = 0;
	private int taskid = 0;
	/**
	 * 0 reads shown photos minus excludePhotoId; any other value reads every photo of the task and
	 * drops the first; only 1 turns on rank badges.
	 */
	private int sold = 0;
	private String listUrl;
	/**
	 * Count of photos listed after the last rebuild, sent as the b offset when loading more.
	 */
	private int begin = 0;
	private int limit = 0;
	/**
	 * Photo id that loadShownPhotos leaves out.
	 */
	private int excludePhotoId = 0;
	
	public PhotoGridView(Context ctx, PhotoApplication photoApp, int screenWidth, int task, int sold, int limit, int excludeId) {
		context = ctx;
		app = photoApp;
		itemSize = screenWidth;
		
		taskid = task;
		listUrl = "https://www.photo-bounty.example/api/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The task id goes into the t parameter, e.g. task 42 gives "?t=42".
		listUrl = listUrl.replace("?t=TASK_ID", "?t=" + taskid);
		this.sold = sold;
		if(this.sold == 0){
			listUrl = listUrl.replaceAll("PHOTO_FILTER", "0");
		}else{
			listUrl = listUrl.replaceAll("PHOTO_FILTER", "2");
		}
		
		this.limit = limit;
		this.excludePhotoId = excludeId;
	}
	
	public RefreshListView createListView() {
		final RefreshListView listView = new RefreshListView(context);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// With sold nonzero the first stored photo is dropped, so 5 stored photos list 4.
		List<DYJPic> photoList = sold == 0 ? loadShownPhotos() : loadTaskPhotos();
		if(sold != 0 && photoList.size() > 0) {
			photoList.remove(0);
		}
		begin = photoList.size();
		
		final PhotoRowAdapter adapter = new PhotoRowAdapter(context);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		adapter.clear();
		
		// With no photos the footer comes off, and the zero-row check below also removes the
		// header.
		if(photoList.size() == 0) {
			listView.removeFooter();
		}
		
		// Two photos per row, rounded up: 5 photos give ceil(2.5) = 3 rows, and the last row's
		// right slot is null, which bindRow hides.
		int row = (int) Math.ceil(photoList.size() / 2.0);
		
		if(row < 1) {
			listView.removeHeader();
			listView.resetFooter();
		}
		
		for(int i = 0; i < row; i++) {
			DYJPic photoLeft = (i * 2) < photoList.size() ? photoList.get(i * 2) : null;
			DYJPic photoRight = (i * 2 + 1) < photoList.size() ? photoList.get(i * 2 + 1) : null;
			adapter.add(new PhotoPair(photoLeft, photoRight));
		}
		
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			public Object fetchData() {
				// Starts an asynchronous GET and returns null at once; storage is updated in
				// onSuccess before refreshDone is called.
				String url = listUrl;
				url = app.buildSignedUrl(url);
				
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
				finalHttp.addHeader("Cookie", app.getCookieJson());
				finalHttp.get(url, new AjaxCallBack<Object>() {
					public void onLoading(long count, long current) {
					}
					
					public void onSuccess(Object ret) {
						// Parse errors are swallowed inside parsePhotoList, so even a bad reply
						// reaches refreshDone.
						parsePhotoList((String) ret, 0);
						listView.refreshDone();
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						listView.refreshFailed();
					}

					public void onStart() {
					}
				});
				
				return null;
			}
			
			// Rebuilds every row from storage with the same query, first-photo drop and pairing as
			// createListView, so rows show both older and newly stored photos.
			public void onDataFetched(Object data) {
				adapter.clear();
				List<DYJPic> photoList=sold == 0 ? loadShownPhotos() : loadTaskPhotos();
				if(sold != 0 && photoList.size() > 0) {
					photoList.remove(0);
				}
				begin = photoList.size();
				int row = (int) Math.ceil(photoList.size() / 2.0);
				
				for(int i = 0; i < row; i++) {
					DYJPic photoLeft = (i * 2) < photoList.size() ? photoList.get(i * 2) : null;
					DYJPic photoRight = (i * 2 + 1) < photoList.size() ? photoList.get(i * 2 + 1) : null;
					adapter.add(new PhotoPair(photoLeft, photoRight));
				}
				adapter.notifyDataSetChanged();
				listView.resetFooter();
				// The header goes back only when at least two rows exist and none is present;
				// selection then moves to position 1.
				if(row >= 2 && listView.getHeaderViewsCount() == 0) {
					listView.addHeader();
					listView.setSelection(1);
				}
			}
			
			public void onLoadMore() {
				// Paging swaps the b=0 offset for begin, e.g. 12 listed photos give &b=12; success
				// rebuilds rows through onDataFetched, and failure leaves the list as it was.
				String url = listUrl.replaceAll("&b=0", "&b=" + begin);
				url = app.buildSignedUrl(url);
				
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
				finalHttp.addHeader("Cookie", app.getCookieJson());
				finalHttp.get(url, new AjaxCallBack<Object>() {
					public void onLoading(long count, long current) {
					}
					
					public void onSuccess(Object ret) {
						parsePhotoList((String) ret, 0);
						onDataFetched(null);
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}

					public void onStart() {
					}
				});
			}
		});
		
		listView.setSelection(1);
		
		return listView;
	}
	
	/**
	 * One adapter row; right is null in the last row when the photo count is odd.
	 */
	private class PhotoPair {
		public DYJPic left;
		public DYJPic right;
		
		public PhotoPair(DYJPic left, DYJPic right) {
			this.left = left;
			this.right = right;
		}
	}
	
	public class PhotoRowAdapter extends ArrayAdapter<PhotoPair> {
		/**
		 * Caches one row's child views as the row view's tag, so recycled rows skip findViewById;
		 * fields ending in 1 are the left cell, 2 the right.
		 */
		class RowHolder {
			ImageView photoView1;
			ImageView photoView2;
			RelativeLayout mask1;
			RelativeLayout mask2;
			TextView photoIdText1;
			TextView photoIdText2;
			TextView locationText1;
			TextView locationText2;
			ImageView rankView1;
			ImageView rankView2;
		}
		
		public PhotoRowAdapter(Context context) {
			super(context, 0);
		}
		
		/**
		 * Tab 2 of the host activity inflates a different row layout; a recycled convertView is
		 * reused with the layout it was first inflated with.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			if (view == null) {
				if(((TaskBigWinnerActivity)context).currentTab == 2){
					view = LayoutInflater.from(context).inflate(R.layout.photo_table_for_dyj_r, null);
				}else {
					view = LayoutInflater.from(context).inflate(R.layout.photo_table_for_dyj_c, null);
				}
				
				RowHolder holder = createHolder(view);
				view.setTag(holder);
			}
			
			RowHolder holder = (RowHolder) view.getTag();
			PhotoPair pair = getItem(position);
			bindRow(holder, pair.left, pair.right);
			
			return view;
		}
		
		private RowHolder createHolder(View view) {
			RowHolder holder = new RowHolder();
			holder.photoView1 = (ImageView) view.findViewById(R.id.photo_row_1);
			holder.photoView2 = (ImageView) view.findViewById(R.id.photo_row_2);
			holder.rankView1 = (ImageView) view.findViewById(R.id.rank_image_1);
			holder.rankView2 = (ImageView) view.findViewById(R.id.rank_image_2);
			holder.photoIdText1 = (TextView) view.findViewById(R.id.photo_row_id_1);
			holder.photoIdText2 = (TextView) view.findViewById(R.id.photo_row_id_2);
			holder.locationText1 = (TextView) view.findViewById(R.id.photo_row_title_1);
			holder.locationText2 = (TextView) view.findViewById(R.id.photo_row_title_2);
			holder.mask1 = (RelativeLayout) view.findViewById(R.id.photo_row_mask_1);
			holder.mask2 = (RelativeLayout) view.findViewById(R.id.photo_row_mask_2);
			
			return holder;
		}
	}
	
	/**
	 * Sizes both cells, then fills or hides each side; context must be a TaskBigWinnerActivity or
	 * the casts throw.
	 */
	public void bindRow(PhotoRowAdapter.RowHolder holder, DYJPic photo1, DYJPic photo2) {
		
		//设置等宽等高
		ViewGroup.LayoutParams params = holder.photoView1.getLayoutParams();
		if(((TaskBigWinnerActivity)context).currentTab == 2){
			params.height = itemSize - ((TaskBigWinnerActivity)context).dpToPx(14);
		}else {
			params.height = itemSize;
		}
		
		params.width = itemSize;
		holder.photoView1.setLayoutParams(params);
		holder.photoView2.setLayoutParams(params);
		
		params = holder.mask1.getLayoutParams();
		if(((TaskBigWinnerActivity)context).currentTab == 2){
			// The mask is an eighth of the cell height by integer division, e.g. 360 / 8 = 45
			// pixels.
			params.height = (itemSize - ((TaskBigWinnerActivity)context).dpToPx(14)) / 8;
		}else {
			params.height = itemSize / 8;
		}
		
		holder.mask1.setLayoutParams(params);
		holder.mask2.setLayoutParams(params);
		
		if(photo1 != null) {
			holder.photoView1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + photo1.getThumbnail(), holder.photoView1); 
			// A badge appears only with sold equal to 1, and only for rank 2 in the left cell or
			// rank 3 in the right.
			if(photo1.getRankid() == 2 && sold == 1) {
				holder.rankView1.setVisibility(View.VISIBLE);
				holder.rankView1.setImageResource(R.drawable.rank_2nd);
			} else {
				holder.rankView1.setVisibility(View.GONE);
			}
			
			holder.mask1.setVisibility(View.VISIBLE);
			holder.photoIdText1.setText("ID: " + photo1.getPhotoid());
			// toDp(44) divides by screen density, e.g. density 2 gives 22, and setTextSize reads
			// that number in scaled pixels.
			holder.photoIdText1.setTextSize(toDp(44));
			holder.locationText1.setText(shortLocation(photo1.getLocation()));
			holder.locationText1.setTextSize(toDp(44));
			// The listener is replaced on every bind, so a recycled row reports the photo it now
			// shows.
			final int photoid=photo1.getPhotoid();
			
			holder.photoView1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					sendPhotoMessage(photoid);
				}
			});
		} else {
			// A null photo hides the image and its mask.
			holder.photoView1.setVisibility(View.GONE);
			holder.mask1.setVisibility(View.GONE);
		}
		
		if(photo2 != null) {
			holder.photoView2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + photo2.getThumbnail(), holder.photoView2); 
			if(photo2.getRankid() == 3 && sold == 1) {
				holder.rankView2.setVisibility(View.VISIBLE);
				holder.rankView2.setImageResource(R.drawable.rank_3rd);
			} else {
				holder.rankView2.setVisibility(View.GONE);
			}
			
			holder.mask2.setVisibility(View.VISIBLE);
			holder.photoIdText2.setText("ID: " + photo2.getPhotoid());
			holder.photoIdText2.setTextSize(toDp(44));
			holder.locationText2.setText(shortLocation(photo2.getLocation()));
			holder.locationText2.setTextSize(toDp(44));
			
			final int photoid=photo2.getPhotoid();
			holder.photoView2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					sendPhotoMessage(photoid);
				}
			});
		} else {
			holder.photoView2.setVisibility(View.GONE);
			holder.mask2.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends message what=3 to the activity's handler with the task id boxed in obj, the photo id
	 * in arg1 and sold in arg2.
	 */
	public void sendPhotoMessage(int photoid) {
		Handler handler = ((TaskBigWinnerActivity)context).handler;
		Message msg = ((TaskBigWinnerActivity)context).handler.obtainMessage(); 
		msg.what = 3;
		msg.obj = this.taskid;
		msg.arg1 = photoid;
		msg.arg2 = sold;
		handler.sendMessage(msg);
		
		return;
	}
	
	public void parsePhotoList(String retString, int taskId) {
		FinalDb db = FinalDb.create(context);
		
		try{
			JSONTokener jsonParser = new JSONTokener(retString);
			// A top-level value that is not a JSON object throws ClassCastException, caught below;
			// photos handled before any error stay stored, because each is saved as the loop
			// reaches it.
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
			List<DYJPic> photoList = new ArrayList<DYJPic>();
			JSONArray photoArray = retObj.getJSONArray("photolist");
			
			for(int i = 0; i < photoArray.length(); i++) {
				JSONObject phptoObj = (JSONObject) photoArray.get(i);
				DYJPic photo = new DYJPic();
				// DYJPic.data receives this.taskid and the photo's 1-based position in the reply.
				photo.data(phptoObj, this.taskid, i + 1);
				
				// A count of zero for this photoid sends the photo to save; otherwise every stored
				// row with that photoid is updated.
				int photoTotal = db.findAllByWhere(DYJPic.class, "photoid=" + photo.getPhotoid()).size();
				if(photoTotal ==0) {
					db.save(photo);
				} else {
					db.update(photo, "photoid=" + photo.getPhotoid());
				}
			}
		} catch(JSONException e) {
		} catch(ClassCastException e) {
		}
	}
	
	public List<DYJPic> loadShownPhotos() {
		// Filters on stat 1, this task and excludePhotoId, sorted by id.
		return FinalDb.create(context).findAllByWhere(DYJPic.class, "stat = 1 and photoid !=" + excludePhotoId + " and taskid=" + this.taskid, "id");
	}
	
	public List<DYJPic> loadTaskPhotos() {
		// Every stored photo of the task, sorted by id; callers drop its first entry.
		return FinalDb.create(context).findAllByWhere(DYJPic.class, "taskid=" + this.taskid, "id");
	}
	
	/** 
     * 此方法是用于截取字符串，中文按照GBK编码按2个字节计算 
     * @param str 要截的字符串 
     * @param length 截取长度 
     * @return 返回截取后的字符串 
     */  
    private static String truncateGbk(String str, int length)  
    {  
        try {  
            if(str == null){  
                return "";  
            }else{  
                str = str.substring(0, str.length()<length?str.length():length);  
                int bytes_len = str.getBytes("GBK").length;// 此种编码一个汉字为两个字节  
                int step = length;// 步长  
                // For ten Chinese characters and length 16, 20 bytes exceed 16; step falls from 16
                // to 8 before the string shortens to 8 characters, 16 bytes.
                while (bytes_len > length) {// 下面步骤是取出要展示的合适字符串  
                    step--;  
                    str = str.substring(0,step>str.length()?str.length():step);
                    bytes_len = str.getBytes("GBK").length;// 此时一个汉字是两个长度  
                }  
            }          
        } catch (Exception e) {  
            e.printStackTrace();  
            // Any failure, such as the GBK charset being unavailable, yields an empty string.
            str = "";  
        }  
        return str;  
    }  
 
  /**
   * Keeps the text before the first 市 and limits it to 16 GBK bytes, e.g. at most 8 Chinese
   * characters; location must not be null.
   */
  public static String shortLocation(String location) {
  	String string=location.split("市")[0];
  	return truncateGbk(string, 16);
  }
	
  public int toDp(float pxValue) {
  	 final float scale = context.getResources().getDisplayMetrics().density;
       // Adding 0.5 before the int cast rounds to nearest: 44 at density 1.5 gives 29.33 + 0.5,
       // cast to 29.
       return (int) (pxValue / scale + 0.5f);
  }
  
}
