/*
 * Builds Android list views that show one task's photos three per row, two per row, or one per row
 * with a large picture, all backed by a FinalDb cache of NewPic records. Each create method reads
 * the cache, groups photos into PSampleItem rows for a PSampleAdapter, and installs a refresh
 * listener. Its fetchData and onLoadMore callbacks request a page from the server, store it
 * through readphoto, and rebuild the rows from the cache. PSampleAdapter.getView passes each row's
 * photos to the matching setpicinfor overload, which sizes the views from wvheight or the screen
 * width and routes clicks to showphotopage. The begin offset starts as the cached count, is
 * replaced by the server's value in readphoto, and is the paging offset for onLoadMore.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.TaskTuyaActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.DisplayUtil;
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

/**
 * Builds pull-to-refresh lists of one task's photos. Rows are always rebuilt from the local
 * FinalDb cache, and the server response is written into that cache. The static fields are shared
 * by every instance, so each construction overwrites wvheight and height for all of them.
 */
public class TaskPhotoOverView {
	private Context thecontext;
	private PhotoApplication app=null;
	/**
	 * Base cell size in pixels; the three-photo cells are wvheight wide and wvheight*278/344 tall,
	 * and the two-photo cells are derived from it as well.
	 */
	private static int wvheight=0;
	private static int height=0;
	private int taskid=0;
	/**
	 * Zero selects every cached photo of the task; any other value limits queries and refresh
	 * deletions to rows with sold>0, and sets the filter placeholder to 2.
	 */
	private int sold=0;
	/**
	 * Paging offset substituted for b=0 in onLoadMore; the create methods set it to the cached
	 * count, and readphoto overwrites it with the server's begin value.
	 */
	private int begin=21;
	/**
	 * Per-instance image loader; which placeholder images it uses depends on the constructor that
	 * created it.
	 */
	private FinalBitmap fb;
	/**
	 * Request template; the constructors fill in the task and filter placeholders, the others are
	 * not replaced here, and every request first passes the URL through app.changeurl.
	 */
	private String picurl="https://www.photo-task.example/api/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * When this is zero, the empty-list header shows the network message rather than a no-photos
	 * message.
	 */
	private int netflag=0;
	/**
	 * Layout selectors read by PSampleAdapter; createListForBigBanner sets the first and
	 * createList the second, and createListForTwoPhoto sets neither.
	 */
	private boolean isBigBanner = false;
	private boolean isThreePhoto = false;
	
	/**
	 * Sets the same default image for loading and failed loads, then writes the task id and the
	 * photo filter into picurl.
	 */
	public TaskPhotoOverView(Context context, PhotoApplication ap, int wh, int task, int sold, int flag) {
		this.thecontext = context;
		this.app = ap;
		this.wvheight = wh;
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		fb.configLoadfailImage(R.drawable.defaultpng);
		this.taskid = task;
		// replaceAll takes a regex, but this pattern has no metacharacters, so it matches
		// literally; for task 42 the query gets t=42.
		this.picurl=this.picurl.replaceAll("&t=TASK_ID", "&t="+taskid);
		if(app.menuindex==10) {
			this.picurl=this.picurl.replaceAll("&s=20", "&s=5");
		}
		this.sold = sold;
		// A sold of 0 gives f=0; any other value, including a negative one, gives f=2.
		if(this.sold == 0) {
			this.picurl = this.picurl.replaceAll("PHOTO_FILTER", "0");
		} else {
			this.picurl = this.picurl.replaceAll("PHOTO_FILTER", "2");
		}
		this.netflag = flag;
	}
	/**
	 * Same as the first constructor, except that it also stores h in the static height and
	 * configures only a loading image, not a failure image.
	 */
	public TaskPhotoOverView(Context context, PhotoApplication ap, int wh, int h, int task, int sold, int flag) {
		this.thecontext = context;
		this.app = ap;
		this.wvheight = wh;
		this.height = h;
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng_his);
		this.taskid = task;
		this.picurl=this.picurl.replaceAll("&t=TASK_ID", "&t="+taskid);
		if(app.menuindex==10) {
			this.picurl=this.picurl.replaceAll("&s=20", "&s=5");
		}
		this.sold = sold;
		if(this.sold == 0) {
			this.picurl = this.picurl.replaceAll("PHOTO_FILTER", "0");
		} else {
			this.picurl = this.picurl.replaceAll("PHOTO_FILTER", "2");
		}
		this.netflag = flag;
	}
	
	/**
	 * Builds the three-photos-per-row list; the empty-task header is skipped when menuindex is 10.
	 */
	public RefreshListView createList() {
		// Must be set before the adapter inflates its first row, because getView picks the row
		// layout from this flag.
		isThreePhoto = true;
		RefreshListView listtoday = new RefreshListView(thecontext);
		LinearLayout.LayoutParams linearParams;
		linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		listtoday.setLayoutParams(linearParams);
		
		List<NewPic> plist = null;
		if(sold==0) {
			plist = getTaskPic();
		} else {
			plist = getTaskSoldPic();
		}
		// Offset for the first onLoadMore, equal to the number of cached photos, until a server
		// reply replaces it.
		begin = plist.size();
		// The header text depends on netflag first and then on sold, so a zero netflag always
		// shows the network message.
		if(app.menuindex != 10 && plist.size()==0) {
    		FrameLayout v = (FrameLayout) LayoutInflater.from(thecontext).  
    			    inflate(R.layout.none_task_content,null);
    		listtoday.addHeaderView(v);
    		TextView tt = (TextView)v.findViewById(R.id.none_content_title);
    		if(netflag == 0) {
    			tt.setText("网络不给力。");
    		} else {
    			if(sold == 0) tt.setText("这个任务还没有照片。");
    			else tt.setText("这个任务还没有成交的照片。");
    		}
    	}
		final PSampleAdapter adapter = new PSampleAdapter(thecontext);
		listtoday.setAdapter(adapter);
		listtoday.setDivider(null);
		adapter.clear();
		//如果列表没有照片，删除footview
		if(plist.size()==0) listtoday.removeFooter();
		//由于一个item对应3张照片，所以
		int rows = (int) Math.ceil(plist.size()/3f) ;
		// Rows are ceil(n/3): 7 photos give ceil(2.33) = 3 rows, the last holding one photo and
		// two nulls, so fewer than 3 rows means at most 6 photos and the pull header and footer
		// are dropped.
		if(rows < 3) {
			listtoday.removeHeader();
			listtoday.finishFootView();
		}
		//从开始到结束，每3张照片是一个item
		for (int i = 0; i < rows; i++) {
			NewPic pp1 = null, pp2 = null, pp3 = null;
			// Bounds checks leave trailing slots null in the last row rather than reading past the
			// list.
			if(i*3<plist.size()) pp1 = plist.get(i*3);
			if(i*3+1<plist.size()) pp2 = plist.get(i*3+1);
			if(i*3+2<plist.size()) pp3 = plist.get(i*3+2);
			adapter.add(new PSampleItem(pp1, pp2, pp3));
		}
		//some callbacks
		listtoday.setOnRefreshListener(new RefreshListView.RefreshListener() {
            // Starts the request and returns null at once; the reply is handled later in
            // onSuccess, which clears this list's cached photos, stores the reply and calls
            // refreshdone.
            @Override
            public Object fetchData() {
            	String urlString = picurl;
            	urlString = app.changeurl(urlString);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());//加入cookie
        		fh.get(urlString,new AjaxCallBack<Object>() {

        			@Override
        			public void onStart() {
        			}

        			@Override
        			public void onLoading(long count, long current) {
        			}

        			@Override
        			public void onSuccess(Object t) {
        				//first, delete the original one from the database
        				//then, save to db
        				FinalDb db = FinalDb.create(thecontext);
        				// Clears the cached photos of this task that this list shows before readphoto
        				// refills them, so photos the server no longer returns disappear. If the body
        				// cannot be parsed, those cached photos are left empty. On failure nothing is
        				// deleted and refreshFailed is called.
        				db.deleteByWhere(NewPic.class, (sold==0 ? "" : "sold>0 and ")+"taskid="+taskid);
        				// The reply body is cast to String, so the HTTP helper has to return text
        				// for this path to work.
        				readphoto((String)t,0);
        				listtoday.refreshdone();
        			}
        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				listtoday.refreshFailed();
        			}
        		});

        		return null;

            }

            // Rebuilds every row from the cache instead of appending, so deletions and updates
            // from a refresh appear, and calling it twice yields the same rows.
            @Override
            public void onDataFetched(Object obj) {
                //notify data changed
            	adapter.clear();
        		List<NewPic> plist = null;
        		if(sold==0) plist = getTaskPic();
        		else plist = getTaskSoldPic();
        		int rows = (int) Math.ceil(plist.size()/3f) ;
        		for (int i = 0; i < rows; i++) {
        			NewPic pp1 = null, pp2 = null, pp3 = null;
        			if(i*3<plist.size()) pp1 = plist.get(i*3);
        			if(i*3+1<plist.size()) pp2 = plist.get(i*3+1);
        			if(i*3+2<plist.size()) pp3 = plist.get(i*3+2);
        			adapter.add(new PSampleItem(pp1, pp2, pp3));
        		}
            	adapter.notifyDataSetChanged();
                listtoday.finishFootView();
                // From five rows on (13 or more photos) the pull header is restored if it was
                // removed, and selecting position 1 starts the list after it.
                if(rows>=5 && listtoday.getHeaderViewsCount()==0) {
                	listtoday.addHeader();
                	listtoday.setSelection(1);
                }
            }

            // Requests the page that starts at begin; unlike fetchData it deletes nothing, so
            // returned photos are added or updated in the cache before the redraw.
            @Override
            public void onLoadMore() {
                //load more data
                String urlString = picurl;
            	// With begin 21 the query gets b=21; with begin 0 the URL is unchanged and the
            	// first page is requested again.
            	urlString = urlString.replaceAll("&b=0", "&b="+begin);
            	urlString = app.changeurl(urlString);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());//加入cookie
        		fh.get(urlString,new AjaxCallBack<Object>() {

        			@Override
        			public void onStart() {
        			}

        			@Override
        			public void onLoading(long count, long current) {
        			}

        			@Override
        			public void onSuccess(Object t) {
        				readphoto((String)t,0);
        				// Redraws from the cache right after the page is stored, so the new rows
        				// appear and the footer is closed in one step.
        				onDataFetched(null);
        			}
        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				// begin is unchanged on failure, so the next load-more asks for the same
        				// offset again.
        				listtoday.finishFootView();
        			}
        		});
            }
        });
		// Position 1 skips the first list entry, so when a header is present the list opens on the
		// first data row.
		listtoday.setSelection(1);
		return listtoday;
	}
	
	/**
	 * Builds the one-photo-per-row list, with the caller's view v as the first header when it is
	 * not null; here the empty-task header is added whatever menuindex is.
	 */
	public RefreshListView createListForBigBanner(View v) {
		isBigBanner = true;
		RefreshListView listtoday = new RefreshListView(thecontext);
		if(v!=null) listtoday.addHeaderView(v);
		// For menuindex 10 automatic selection is turned off, and at the end the pull header is
		// removed and position 0 selected, so the list opens on its first entry.
		if(app.menuindex == 10) {
			listtoday.setAutoSelection(false);
		}
		
		LinearLayout.LayoutParams linearParams;
		linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		listtoday.setLayoutParams(linearParams);
		
		List<NewPic> plist = null;
		if(sold==0) {
			plist = getTaskPic();
		} else {
			plist = getTaskSoldPic();
		}
		begin = plist.size();
		
		if(plist.size()==0) {
    		FrameLayout vv = (FrameLayout) LayoutInflater.from(thecontext).  
    			    inflate(R.layout.none_task_content,null);
    		listtoday.addHeaderView(vv);
    		TextView tt = (TextView)vv.findViewById(R.id.none_content_title);
    		if(netflag == 0) {
    			tt.setText("网络不给力。");
    		} else {
    			if(sold == 0) tt.setText("这个任务还没有照片。");
    			else tt.setText("这个任务还没有成交的照片。");
    		}
    	}
		
		final PSampleAdapter adapter = new PSampleAdapter(thecontext);
		listtoday.setAdapter(adapter);
		listtoday.setDivider(null);
		adapter.clear();
		//如果列表没有照片，删除footview
		if(plist.size()==0) listtoday.removeFooter();
		//由于一个item对应1张照片，所以
		int rows = plist.size();
		if(rows < 2) {
			listtoday.removeHeader();
			listtoday.finishFootView();
		}
		//从开始到结束，每1张照片是一个item
		for (int i = 0; i < rows; i++) {
			NewPic pp1 = plist.get(i);
			adapter.add(new PSampleItem(pp1));
		}
		//some callbacks
		listtoday.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
            	String urlString = picurl;
            	urlString = app.changeurl(urlString);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());//加入cookie
        		fh.get(urlString,new AjaxCallBack<Object>() {

        			@Override
        			public void onStart() {
        			}

        			@Override
        			public void onLoading(long count, long current) {
        			}

        			@Override
        			public void onSuccess(Object t) {
        				//first, delete the original one from the database
        				//then, save to db
        				FinalDb db = FinalDb.create(thecontext);
        				db.deleteByWhere(NewPic.class, (sold==0 ? "" : "sold>0 and ")+"taskid="+taskid);
        				readphoto((String)t,0);
        				listtoday.refreshdone();
        			}
        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				listtoday.refreshFailed();
        			}
        		});

        		return null;

            }

            @Override
            public void onDataFetched(Object obj) {
                //notify data changed
            	adapter.clear();
        		List<NewPic> plist = null;
        		if(sold==0) plist = getTaskPic();
        		else plist = getTaskSoldPic();
        		int rows = plist.size() ;
        		for (int i = 0; i < rows; i++) {
        			NewPic pp1 = plist.get(i);
        			adapter.add(new PSampleItem(pp1));
        		}
            	adapter.notifyDataSetChanged();
                listtoday.finishFootView();
                // Two or more rows restore a missing pull header; menuindex 10 then selects
                // position 0 and every other value selects position 1.
                if(rows>=2 && listtoday.getHeaderViewsCount()==0) {
                	listtoday.addHeader();
                	if(app.menuindex == 10) {
                		listtoday.setSelection(0);
                	} else {
                		listtoday.setSelection(1);
                	}
                }
            }

            @Override
            public void onLoadMore() {
                //load more data
                String urlString = picurl;
            	urlString = urlString.replaceAll("&b=0", "&b="+begin);
            	urlString = app.changeurl(urlString);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());//加入cookie
        		fh.get(urlString,new AjaxCallBack<Object>() {

        			@Override
        			public void onStart() {
        			}

        			@Override
        			public void onLoading(long count, long current) {
        			}

        			@Override
        			public void onSuccess(Object t) {
        				readphoto((String)t,0);
        				onDataFetched(null);
        			}
        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				listtoday.finishFootView();
        			}
        		});
            }
        });
		// Repeats the menuindex choice from onDataFetched for the list's first display.
		if(app.menuindex == 10) {
			listtoday.removeHeader();
    		listtoday.setSelection(0);
    	} else {
    		listtoday.setSelection(1);
    	}
		return listtoday;
	}
	/**
	 * Builds the two-photos-per-row list; since neither layout flag is set, getView uses the
	 * two-photo layout only if this instance never ran createList or createListForBigBanner.
	 */
	public RefreshListView createListForTwoPhoto() {
		RefreshListView listtoday = new RefreshListView(thecontext);
		if(app.menuindex == 10) {
			listtoday.setAutoSelection(false);
		}
		
		LinearLayout.LayoutParams linearParams;
		linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		listtoday.setLayoutParams(linearParams);
		
		List<NewPic> plist = null;
		if(sold==0) {
			plist = getTaskPic();
		} else {
			plist = getTaskSoldPic();
		}
		begin = plist.size();
		if(app.menuindex != 10 && plist.size()==0) {
			FrameLayout vv = (FrameLayout) LayoutInflater.from(thecontext).  
				    inflate(R.layout.none_task_content,null);
			listtoday.addHeaderView(vv);
			TextView tt = (TextView)vv.findViewById(R.id.none_content_title);
    		if(netflag == 0) {
    			tt.setText("网络不给力。");
    		} else {
    			if(sold == 0) tt.setText("这个任务还没有照片。");
    			else tt.setText("这个任务还没有成交的照片。");
    		}
    	}
		
		final PSampleAdapter adapter = new PSampleAdapter(thecontext);
		listtoday.setAdapter(adapter);
		listtoday.setDivider(null);
		adapter.clear();
		//如果列表没有照片，删除footview
		if(plist.size()==0) listtoday.removeFooter();
		//由于一个item对应2张照片，所以
		int rows = (int) Math.ceil(plist.size()/2f) ;
		if(rows < 3) {
			listtoday.removeHeader();
			listtoday.finishFootView();
		}
		//从开始到结束，每2张照片是一个item
		for (int i = 0; i < rows; i++) {
			NewPic pp1 = null, pp2 = null;
			if(i*2<plist.size()) pp1 = plist.get(i*2);
			if(i*2+1<plist.size()) pp2 = plist.get(i*2+1);
			adapter.add(new PSampleItem(pp1, pp2));
		}
		//some callbacks
		listtoday.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
            	String urlString = picurl;
            	urlString = app.changeurl(urlString);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());//加入cookie
        		fh.get(urlString,new AjaxCallBack<Object>() {

        			@Override
        			public void onStart() {
        			}

        			@Override
        			public void onLoading(long count, long current) {
        			}

        			@Override
        			public void onSuccess(Object t) {
        				//first, delete the original one from the database
        				//then, save to db
        				FinalDb db = FinalDb.create(thecontext);
        				db.deleteByWhere(NewPic.class, (sold==0 ? "" : "sold>0 and ")+"taskid="+taskid);
        				readphoto((String)t,0);
        				listtoday.refreshdone();
        			}
        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				listtoday.refreshFailed();
        			}
        		});

        		return null;

            }

            @Override
            public void onDataFetched(Object obj) {
                //notify data changed
            	adapter.clear();
        		List<NewPic> plist = null;
        		if(sold==0) plist = getTaskPic();
        		else plist = getTaskSoldPic();
        		int rows = (int) Math.ceil(plist.size()/2f) ;
        		for (int i = 0; i < rows; i++) {
        			NewPic pp1 = null, pp2 = null;
        			if(i*2<plist.size()) pp1 = plist.get(i*2);
        			if(i*2+1<plist.size()) pp2 = plist.get(i*2+1);
        			adapter.add(new PSampleItem(pp1, pp2));
        		}
            	adapter.notifyDataSetChanged();
                listtoday.finishFootView();
                // Three or more rows (five or more photos) restore the pull header, with the same
                // position choice by menuindex as the big-banner list.
                if(rows>=3 && listtoday.getHeaderViewsCount()==0) {
                	listtoday.addHeader();
                	if(app.menuindex == 10) {
                		listtoday.setSelection(0);
                	} else {
                		listtoday.setSelection(1);
                	}
                }
            }

            @Override
            public void onLoadMore() {
                //load more data
                String urlString = picurl;
            	urlString = urlString.replaceAll("&b=0", "&b="+begin);
            	urlString = app.changeurl(urlString);
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());//加入cookie
        		fh.get(urlString,new AjaxCallBack<Object>() {

        			@Override
        			public void onStart() {
        			}

        			@Override
        			public void onLoading(long count, long current) {
        			}

        			@Override
        			public void onSuccess(Object t) {
        				readphoto((String)t,0);
        				onDataFetched(null);
        			}
        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				listtoday.finishFootView();
        			}
        		});
            }
        });
		if(app.menuindex == 10) {
			listtoday.removeHeader();
    		listtoday.setSelection(0);
    	} else {
    		listtoday.setSelection(1);
    	}
		return listtoday;
	}
	
	/**
	 * Sizes the three cells and their masks to wvheight wide and wvheight*278/344 tall; for
	 * example 344 gives 278 and 200 gives 161, since the integer division truncates.
	 */
	public void setpicinfor(PSampleAdapter.ViewHolder holder, NewPic p1, NewPic p2, NewPic p3) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.miv1.getLayoutParams();
		linearParams.height=wvheight*278/344;
		linearParams.width=wvheight;
		holder.miv1.setLayoutParams(linearParams);
		// The image and its mask share one LayoutParams object, so their sizes are always equal.
		holder.mmiv1.setLayoutParams(linearParams);
		
		linearParams = (RelativeLayout.LayoutParams) holder.miv2.getLayoutParams();
		linearParams.height=wvheight*278/344;
		linearParams.width=wvheight;
		holder.miv2.setLayoutParams(linearParams);
		holder.mmiv2.setLayoutParams(linearParams);
		
		linearParams = (RelativeLayout.LayoutParams) holder.miv3.getLayoutParams();
		linearParams.height=wvheight*278/344;
		linearParams.width=wvheight;
		holder.miv3.setLayoutParams(linearParams);
		holder.mmiv3.setLayoutParams(linearParams);
		
		// Each present photo loads its landscape image and a shortened location, and a tap opens
		// it through showphotopage with this list's sold value.
		if(p1!=null) {
			fb.display(holder.miv1,"http://oss.aliyuncs.com/photo-bucket/"+p1.getLandscape());
			holder.title1.setText(getShortLocation(p1.getLocation()));
			// Copied to a final local so the listener keeps this row's photo id after the holder
			// is reused for another row.
			final int pid1 = p1.getPhotoid();
			holder.miv1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showphotopage(pid1, sold);
				}
				
			});
		}
		if(p2!=null) {
			fb.display(holder.miv2,"http://oss.aliyuncs.com/photo-bucket/"+p2.getLandscape());
			holder.title2.setText(getShortLocation(p2.getLocation()));
			final int pid2 = p2.getPhotoid();
			holder.miv2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showphotopage(pid2, sold);
				}
				
			});
		}
		if(p3!=null) {
			fb.display(holder.miv3,"http://oss.aliyuncs.com/photo-bucket/"+p3.getLandscape());
			holder.title3.setText(getShortLocation(p3.getLocation()));
			final int pid3 = p3.getPhotoid();
			holder.miv3.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showphotopage(pid3, sold);
				}
				
			});
		}
		
	}
	
	/**
	 * Fits the big-banner row to the screen width less 20dp and scales the picture height by the
	 * photo's own aspect ratio.
	 */
	public void setpicinfor(PSampleAdapter.ViewHolder holder, NewPic p1) {
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.photoRowLogoLayout.getLayoutParams();
		lp1.width = DisplayUtil.getDisplayWidthPixels(thecontext)-DisplayUtil.dip2px(thecontext, 20);
		holder.photoRowLogoLayout.setLayoutParams(lp1);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.photoRowMaskFooter.getLayoutParams();
		lp2.width = DisplayUtil.getDisplayWidthPixels(thecontext)-DisplayUtil.dip2px(thecontext, 20);
		holder.photoRowMaskFooter.setLayoutParams(lp2);
		// 按照片原始宽高比缩放到屏幕宽度
		ViewGroup.LayoutParams lParams = holder.photoRowPic.getLayoutParams();
		// On a 1080 px screen at density 3 the width is 1080-60 = 1020, and a 4000x3000 photo gets
		// 1020*3000/4000 = 765 px; multiplying before dividing truncates only once.
		lParams.height = (DisplayUtil.getDisplayWidthPixels(thecontext)-DisplayUtil.dip2px(thecontext, 20))*p1.getHeight()/p1.getWidth();
		lParams.width = DisplayUtil.getDisplayWidthPixels(thecontext)-DisplayUtil.dip2px(thecontext, 20);
		holder.photoRowPic.setLayoutParams(lParams);
		
		
		if(p1!=null) {
			fb.display(holder.photoRowPic,"http://oss.aliyuncs.com/photo-bucket/"+p1.getOriginal());
			fb.display(holder.photoRowLogo,"http://www.photo-task.example/"+p1.getHeader());
			// The owner id kept in the tag is read back by the logo's click handler to build the
			// intent target.
			holder.photoRowLogo.setTag(p1.getOwner());
			holder.photoRowLogo.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					MyIntent intent1 = new MyIntent(thecontext, "qzspace://"+(Integer)v.getTag());
		    		if(intent1.valid) {
		    			thecontext.startActivity(intent1);
		    		}
				}
				
			});
			holder.photoRowTitle.setText(p1.getNick());
			holder.photoRowDateTime.setText(p1.getTime());
			holder.photoRowPositionTxt.setText(getShortLocation(p1.getLocation()));
			
			final int pid1 = p1.getPhotoid();
			holder.photoRowPic.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
				
			});
			
		}
		
	}
	
	/**
	 * Makes both cells square: wvheight less 1dp when menuindex is 10, otherwise 1.5 times
	 * wvheight less 1dp; wvheight 200 at density 2 gives 198 or 298.
	 */
	public void setpicinfor(PSampleAdapter.ViewHolder holder, NewPic p1, NewPic p2) {
		ViewGroup.LayoutParams linearParams2 = holder.ll1.getLayoutParams();
		if(app.menuindex == 10) {
			linearParams2.width=wvheight-dip2px(1);
			linearParams2.height=wvheight-dip2px(1);
		} else {
			linearParams2.height=wvheight*3/2-dip2px(1);
			linearParams2.width=wvheight*3/2-dip2px(1);
		}
		holder.ll1.setLayoutParams(linearParams2);
		holder.lr2.setLayoutParams(linearParams2);
		
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.miv1.getLayoutParams();
		if(app.menuindex == 10) {
			linearParams.height=wvheight-dip2px(1);
			linearParams.width=wvheight-dip2px(1);
		} else {
			linearParams.height=wvheight*3/2-dip2px(1);
			linearParams.width=wvheight*3/2-dip2px(1);
		}
		holder.miv1.setLayoutParams(linearParams);
		holder.mmiv1.setLayoutParams(linearParams);
		// This layout never shows the masks, so they are hidden on every bind.
		holder.mmiv1.setVisibility(View.GONE);
		
		holder.miv2.setLayoutParams(linearParams);
		holder.mmiv2.setLayoutParams(linearParams);
		holder.mmiv2.setVisibility(View.GONE);
		
		// The bottom bar spans the cell width and is a ninth of its height, so a 298 px cell gets
		// a 33 px bar.
		ViewGroup.LayoutParams rllps = holder.rl1.getLayoutParams();
		rllps.width = linearParams.width;
		rllps.height=linearParams.height/9;
		holder.rl1.setLayoutParams(rllps);
		holder.rl2.setLayoutParams(rllps);
		
		// A missing photo hides its image and bar, so a trailing half row shows one photo; the
		// full location is shown here, not the shortened one.
		if(p1!=null) {
			fb.display(holder.miv1,"http://oss.aliyuncs.com/photo-bucket/"+p1.getThumbnail());
			holder.title1.setText(p1.getLocation());
			final int pid1 = p1.getPhotoid();
			holder.miv1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showphotopage(pid1, sold);
				}
				
			});
			
			holder.miv1.setVisibility(View.VISIBLE);
			holder.rl1.setVisibility(View.VISIBLE);
		} else {
			holder.miv1.setVisibility(View.GONE);
			holder.rl1.setVisibility(View.GONE);
		}
		if(p2!=null) {
			fb.display(holder.miv2,"http://oss.aliyuncs.com/photo-bucket/"+p2.getThumbnail());
			holder.title2.setText(p2.getLocation());
			final int pid2 = p2.getPhotoid();
			holder.miv2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showphotopage(pid2, sold);
				}
				
			});
			holder.rl2.setVisibility(View.VISIBLE);
			holder.miv2.setVisibility(View.VISIBLE);
		} else {
			holder.rl2.setVisibility(View.GONE);
			holder.miv2.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The layout is chosen from isBigBanner and isThreePhoto when a row is first inflated. Later
	 * calls reuse the holder stored in the view's tag, so neither may change while a list is
	 * showing.
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
		public PSampleAdapter(Context context) {
			super(context, 0);
		}
		/**
		 * Inflates one of three row layouts on first use and keeps the holder in the view's tag,
		 * so recycled rows skip inflation and the findViewById lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				if(isBigBanner) {
					convertView = LayoutInflater.from(thecontext).  
						    inflate(R.layout.photo_table_big_banner,null);
				} else if(isThreePhoto) {
					convertView = LayoutInflater.from(thecontext).  
					    inflate(R.layout.photo_table,null);
				} else {
					convertView = LayoutInflater.from(thecontext).  
					    inflate(R.layout.photo_table_for_two_photo,null);
				}
				holder = createHolder(convertView, app.menuindex);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(isBigBanner) {
				setpicinfor(holder, getItem(position).p1);
			} else if(isThreePhoto) {
				setpicinfor(holder, getItem(position).p1, getItem(position).p2, getItem(position).p3);
			} else {
				setpicinfor(holder, getItem(position).p1, getItem(position).p2);
			}
			return convertView;
		}

		/**
		 * Fills only the fields of the chosen layout and leaves the others null, matching the
		 * fields each setpicinfor overload reads.
		 */
		private ViewHolder createHolder(View layout, int flag) {
			ViewHolder holder = new ViewHolder();
			
			if(isBigBanner) {
				holder.photoRowLogo = (ImageView) layout.findViewById(R.id.photo_row_logo);
				holder.photoRowTitle = (TextView) layout.findViewById(R.id.photo_row_title);
				holder.photoRowDateTime = (TextView) layout.findViewById(R.id.photo_row_date_time);
				holder.photoRowPic = (ImageView) layout.findViewById(R.id.photo_row_pic);
				holder.photoRowMaskFooter = (ImageView) layout.findViewById(R.id.photo_row_mask_picfooter);
				holder.photoRowPositionTxt = (TextView) layout.findViewById(R.id.photo_row_position_txt);
				holder.photoRowLogoLayout = (RelativeLayout) layout.findViewById(R.id.photo_row_logo_layout);
			} else {
				holder.miv1=(ImageView) layout.findViewById(R.id.photo_row_1);
				holder.miv2=(ImageView) layout.findViewById(R.id.photo_row_2);
				holder.miv3=(ImageView) layout.findViewById(R.id.photo_row_3);
				holder.title1=(TextView) layout.findViewById(R.id.photo_row_title_1);
				holder.title2=(TextView) layout.findViewById(R.id.photo_row_title_2);
				holder.title3=(TextView) layout.findViewById(R.id.photo_row_title_3);
				holder.mmiv1 = (ImageView) layout.findViewById(R.id.photo_row_mask_1);
				holder.mmiv2 = (ImageView) layout.findViewById(R.id.photo_row_mask_2);
				holder.mmiv3 = (ImageView) layout.findViewById(R.id.photo_row_mask_3);
				holder.rl1 = (RelativeLayout) layout.findViewById(R.id.photo_row_mask_bottom_1);
				holder.rl2 = (RelativeLayout) layout.findViewById(R.id.photo_row_mask_bottom_2);
				
				holder.ll1 = (RelativeLayout) layout.findViewById(R.id.photo_list_l);
				holder.lr2 = (RelativeLayout) layout.findViewById(R.id.photo_list_r);
			}
			return holder;
		}

		/**
		 * Holds the views of both layout families; grid fields and big-banner fields are never
		 * both filled in one holder.
		 */
		class ViewHolder {
			ImageView miv1;
			ImageView miv2;
			ImageView miv3;
			TextView title1;
			TextView title2;
			TextView title3;
			ImageView mmiv1;
			ImageView mmiv2;
			ImageView mmiv3;
			RelativeLayout rl1;
			RelativeLayout rl2;
			
			
			ImageView photoRowLogo; 
			TextView photoRowTitle;
			TextView photoRowDateTime;
			ImageView photoRowPic;
			ImageView photoRowMaskFooter;
			TextView photoRowPositionTxt;
			RelativeLayout photoRowLogoLayout;
			
			RelativeLayout ll1;
			RelativeLayout lr2;
		}
	}
	
	/**
	 * One adapter row; the one- and two-argument constructors leave the unused slots null, and a
	 * short last row has null trailing slots.
	 */
	private class PSampleItem {
		public PSampleItem(NewPic pi1, NewPic pi2, NewPic pi3) {
			this.p1 = pi1;
			this.p2 = pi2;
			this.p3 = pi3;
		}
		public PSampleItem(NewPic pi1) {
			this.p1 = pi1;
		}
		public PSampleItem(NewPic pi1, NewPic pi2) {
			this.p1 = pi1;
			this.p2 = pi2;
		}
		public NewPic p1;
		public NewPic p2;
		public NewPic p3;
	}

	/**
	 * Sends message 3 to the handler of the hosting activity, whose class is chosen from
	 * menuindex; the context must be that activity type or the cast throws ClassCastException. obj
	 * carries the task id as a boxed Integer and arg2 the flag.
	 */
	public void showphotopage(int pid, int flag) {
		Message msg = null;
		Handler taskhandle = null;
		if(app.menuindex == 10) {
			taskhandle = ((TaskHistoryActivity)thecontext).handler;
			msg = ((TaskHistoryActivity)thecontext).handler.obtainMessage();
		} else if(app.menuindex==18) {
			taskhandle = ((TaskManHuaActivity)thecontext).handler;
			msg = ((TaskManHuaActivity)thecontext).handler.obtainMessage();
		} else if(app.menuindex==22) {
			taskhandle = ((TaskTuyaActivity)thecontext).handler;
			msg = ((TaskTuyaActivity)thecontext).handler.obtainMessage();
		} else {
			taskhandle = ((TaskActivity)thecontext).handler;
			msg = ((TaskActivity)thecontext).handler.obtainMessage();
		}
		msg.what=3;
		List<NewPic> plist = null;
		if(sold==0) plist = getTaskPic();
		else plist = getTaskSoldPic();
		msg.obj=taskid;
    	msg.arg1=pid;//arg1是要查看的照片的id
    	msg.arg2=flag;
        taskhandle.sendMessage(msg);
	}

	
	/**
	 * Expects a JSON object with an integer begin and a tasklist array, and stores every entry of
	 * the first task's concernlist as a NewPic tagged with this taskid. Each photo is looked up by
	 * photoid, saved if absent and updated otherwise, so a repeated page adds no duplicate rows. A
	 * JSONException or ClassCastException ends parsing with no report, keeping the photos already
	 * written and, since begin is read first, the new offset.
	 */
	public void readphoto(String result, int start) {
		FinalDb db = FinalDb.create(thecontext);
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			JSONObject infor = (JSONObject) jsonParser.nextValue();
			// 接下来的就是JSON对象的操作了
			begin = infor.getInt("begin");
			List<JSONObject> landscapes = new ArrayList<JSONObject>();
			JSONArray tlist = infor.getJSONArray("tasklist");
			// An empty tasklist changes only begin, and tasks after the first are not read.
			if(tlist.length()>0) {
				JSONArray photolist = ((JSONObject)tlist.get(0)).getJSONArray("concernlist");
				for (int i = 0; i < photolist.length(); i++) {
					JSONObject onephoto = (JSONObject) photolist.get(i);
					NewPic aphoto = new NewPic();
					aphoto.data(onephoto, taskid);
					//check is this item already exist?
					List<NewPic> exist_item = db.findAllByWhere(NewPic.class, "photoid=" + aphoto.getPhotoid());
					if( exist_item.size() == 0) db.save(aphoto);
					else db.update(aphoto,  "photoid=" + aphoto.getPhotoid());
				}	
			}
		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}

		return;
	}
	//get the photos of this task from the database
	public List<NewPic> getTaskPic() {
		FinalDb db = FinalDb.create(thecontext);
		// Opens the database on each call and orders by id, so the rows group the same way on
		// every rebuild.
		return db.findAllByWhere(NewPic.class, "taskid="+taskid, "id");
	}
	/**
	 * Same query limited to sold>0, matching the condition the sold lists use when a refresh
	 * deletes rows.
	 */
	public List<NewPic> getTaskSoldPic() {
		FinalDb db = FinalDb.create(thecontext);
		return db.findAllByWhere(NewPic.class, "sold>0 and taskid="+taskid, "id");
	}
	
	//截取字符串，使其GBK编码后的字节数不超过subLength
	private String subString(String str, int subLength) {
        // Null input returns an empty string rather than throwing.
        try {
            if (str == null)
                return "";
            // Starts from the first subLength characters and drops one character at a time until
            // the GBK bytes fit the limit; 20 Chinese characters at limit 16 start as 32 bytes and
            // stop at 8 characters.
            int tempSubLength = subLength;
            String s = str.substring(0, str.length() < subLength ? str.length() : subLength);
            int subBytesLength = s.getBytes("GBK").length;
            while (subBytesLength > tempSubLength) {
                subLength--;
                int subLengthTemp = subLength;
                // Caps the substring end at the string length, so a string shorter than the limit
                // is not indexed past its end.
                if (subLengthTemp > str.length()) {
                    subLengthTemp = str.length();
                }
                s = str.substring(0, subLengthTemp);
                subBytesLength = s.getBytes("GBK").length;
            }
            return s;
        } catch (Exception ex) {
            // Any exception, including an unsupported charset, yields an empty string.
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Keeps the text before the first 市 character and then limits it to 16 GBK bytes; a location
     * without that character is kept whole before the limit is applied.
     */
    public String getShortLocation(String loc) {
    	String tt = loc.split("市")[0];
    	return subString (tt, 16);
    }
    
    /**
     * Adding 0.5 before truncating rounds positive results to the nearest integer: 3 px at density
     * 2 gives 2.0, which becomes 2.
     */
    public int px2dip(float pxValue) {
        final float scale = thecontext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * Same rounding the other way: 1dp at density 1.5 gives 2.0, so 2 px, and dip2px(1) at density
     * 2 gives 2.
     */
    public int dip2px(float dpValue) {
        final float scale = (thecontext).getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
