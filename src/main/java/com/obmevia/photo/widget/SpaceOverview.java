/*
 * Builds pull-to-refresh lists of a user's photos, tasks and date-grouped photo grids, fetching
 * pages with FinalHttp GET requests and filling ArrayAdapter subclasses from the parsed results.
 * Refresh callbacks always request offset 0. Load-more callbacks request from the offset in begin,
 * or db.begin for the database-backed grid, and then rebuild the adapter in onDataFetched.
 * readSpace, readTask and readOwnPhoto share state with the adapters: they overwrite begin,
 * photocount and taskcount and append items to pp, pt and photoMap without duplicates. The row
 * binders setinfor, setinfor1 and setPhotoInfor fill each recycled row, and taps open a
 * full-screen cover popup or post a message to handler.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.MainPageActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity;
import com.obmevia.photo.SpaceActivity2;
import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.model.SpacePicDb;
import com.obmevia.photo.model.SpaceTask;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The createList methods seed their rows from the shared fields, so pp, pt or photoMap must
 * already be parsed when those lists are built; later rows come from the refresh and load-more
 * callbacks.
 */
public class SpaceOverview {
	
	/**
	 * Static, so each constructor call overwrites it, and every instance, adapter and callback
	 * then uses the context of the most recently constructed SpaceOverview; showCoverWindow also
	 * checks its activity type to find an anchor view.
	 */
	private static Context thecontext;
	/**
	 * Static like thecontext; it supplies the cookie header and buildCityUrl for every request
	 * made here.
	 */
	private static PhotoApplication app=null;
	/**
	 * Offset for the next page, overwritten from the "begin" key of each parsed response and
	 * substituted as &b= into the load-more URLs; createList3 pages with db.begin instead.
	 */
	private int begin=0;
	
	/**
	 * Photos in arrival order, with no two sharing a pid; createList rebuilds its adapter from it,
	 * and each parser compares a new photo's date with the last element.
	 */
	public List<SpacePic> pp=new ArrayList<SpacePic>();
	/**
	 * Photos grouped by the date part of their time; LinkedHashMap keeps the dates in first-seen
	 * order, and each entry becomes one grid row.
	 */
	private Map<String,List<SpacePic>> photoMap=new LinkedHashMap<String,List<SpacePic>>();
	
	/**
	 * Tasks in arrival order, with no two sharing a tid; createList1's adapter is rebuilt from it.
	 */
	public List<SpaceTask> pt=new ArrayList<SpaceTask>();
	private int uid=0;
	/**
	 * Chooses what readSpace parses: 0 reads photos into pp, and any other value reads tasks into
	 * pt.
	 */
	public int flag=0;
	
	/**
	 * Copied from the "photocount" and "taskcount" keys of every parsed response.
	 */
	public int photocount=0;
	public int taskcount=0;
	
	public int none=0;
	
	/**
	 * Created on the first createList1 call; because it is non-null afterwards, later calls skip
	 * the setup.
	 */
	public TSampleAdapter1 adapter1;
	/**
	 * Created on the first createList3 call and reused in the same way as adapter1.
	 */
	public TSampleAdapter2 adapter3;
	/**
	 * Shared list returned by setHeader, createList1 and createList3; createList and createList2
	 * build their own lists instead.
	 */
	private RefreshListView list;
	
	/**
	 * Set only by the five-argument constructor; createList3 reads photoMap from it and pages
	 * through it.
	 */
	private SpacePicDb db;
	
	/**
	 * Created by the first showCoverWindow call and reused after that.
	 */
	private PopupWindow coverWindow;
	
	private FinalBitmap bitmapLoader;
	
	/**
	 * Estimated number of grid rows: one per date plus size/4 for each date's photos. createList2
	 * and createList3 compare it with 5 to decide whether to show the pull header.
	 */
	public int line=0;

	/**
	 * Receives the tile-tap messages from showPicGallary; only the five-argument constructor sets
	 * it.
	 */
	private Handler handler;
	
	/**
	 * Use this form when createList3 or grid tile taps are needed, since only it sets handler and
	 * db.
	 */
	public SpaceOverview(Context context,PhotoApplication ap,int muid,Handler mhandler,SpacePicDb mdb){
		
		thecontext=context;
		app=ap;
		// While each image downloads, the loader shows the configured placeholder drawable.
		bitmapLoader = FinalBitmap.create(thecontext);
		bitmapLoader.configLoadingImage(R.drawable.newdefault);
		
		uid=muid;
		
		// The shared list is created here so that setHeader can attach a head before createList1
		// or createList3 configures it.
		list=new RefreshListView(thecontext);
		
		handler=mhandler;
		db=mdb;
	}
	
	/**
	 * Leaves handler and db null, so createList3 and the thumbnail taps in setPhotoInfor need the
	 * other constructor.
	 */
	public SpaceOverview(Context context,PhotoApplication ap,int muid){
		
		thecontext=context;
		app=ap;
		bitmapLoader = FinalBitmap.create(thecontext);
		bitmapLoader.configLoadingImage(R.drawable.newdefaultpng);
		
		uid=muid;
		
		list=new RefreshListView(thecontext);

	}
	
	
	/**
	 * Builds a new list and adapter on each call, seeded from pp, so pp must already hold parsed
	 * photos for rows to appear at once.
	 */
	public RefreshListView createList(final View head){
		
		// This local list shadows the field list, so a head added through setHeader does not
		// appear here; pass the head as the argument instead.
		final RefreshListView list=new RefreshListView(thecontext);
		final TSampleAdapter adapter=new TSampleAdapter(thecontext);
		
		if(head!=null){
			list.addHeaderView(head);
		}
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams);
		
		
		adapter.clear();
		
		// With fewer than five photos, the refresh header is removed and finishFootView is called;
		// onDataFetched adds the header back once pp reaches five and no header is attached.
		if(pp.size()<5){
			list.removeHeader();
			list.finishFootView();
		}
		
		for(int i=0;i<pp.size();i++){
        	SpacePic ti=pp.get(i);
        	adapter.add(new TSampleItem(ti));
        }
        
        
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			
			@Override
			public Object fetchData() {
				
				// Refresh always asks for offset 0 with page size 32. USER_ID is replaced by uid,
				// and app.buildCityUrl then rewrites the URL before the GET.
				String url="https://www.snapshare.example/svc/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				url=url.replaceAll("USER_ID",""+uid);
				url=app.buildCityUrl(url);
			
				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
				// The cookie string from app goes on every request as a Cookie header.
				fh.addHeader("Cookie",app.getCookiestr());
				//执行get请求
				fh.get(url, new AjaxCallBack<Object>(){

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
						//得到网络对象t，其字符串数据String result
						String result = (String) t;
						// Clearing before parsing makes a refresh replace the list instead of
						// appending to it; photoMap is cleared too, although readSpace fills only
						// pp.
						pp.clear();
						photoMap.clear();
						readSpace(result);
						// fetchData returns null before the GET completes, so the list learns that
						// the refresh is done only from this callback, through refreshdone.
						list.refreshdone();

					}

					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure pp is kept as it was and the list is told that the refresh
						// failed.
						list.refreshFailed();
						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

					}

				});
				
				return null;
			}
			
			@Override
			public void onDataFetched(Object obj) {
				// The adapter is rebuilt from all of pp rather than appended to, so rows match pp
				// after either a refresh or a load-more.
				adapter.clear();
				for(int i=0;i<pp.size();i++){
		        	SpacePic ti=pp.get(i);
		        	adapter.add(new TSampleItem(ti));
		        }
				
				adapter.notifyDataSetChanged();
				list.finishFootView();
				
				if(pp.size()<5){
				}else{
					// The pull header is added only when no header is attached; selecting position
					// 1 then puts the first data row at the top, with the header row above it.
					if(list.getHeaderViewsCount()==0){
						list.addHeader();
						list.setSelection(1);
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				
				String url="https://www.snapshare.example/svc/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// begin holds the offset from the last parsed response; for example, begin 32
				// turns &b=0 into &b=32. replaceAll treats its pattern as a regex, which matches
				// plain text here.
				url=url.replaceAll("&b=0","&b="+begin); //开始位置
				url=url.replaceAll("USER_ID",""+uid);
				url=app.buildCityUrl(url);
			
				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie",app.getCookiestr());
				//执行get请求
				fh.get(url, new AjaxCallBack<Object>(){

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
						//得到网络对象t，其字符串数据String result
						String result = (String) t;
						// Load-more appends: pp is not cleared, and readSpace skips pids that are
						// already present.
						readSpace(result);
						// Calls this listener's own onDataFetched directly to rebuild the rows and
						// finish the footer.
						onDataFetched(null);
					}

					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {

						// A failed page still runs onDataFetched, so the footer is finished and
						// the existing rows stay.
						onDataFetched(null);
						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

					}

				});
				
				
			}
		});
		
		list.setSelection(1);
		
		return list;
		
	}
	
	/**
	 * Adds head to the shared list used by createList1 and createList3; call it before those
	 * methods so their removeHeaderView check finds it.
	 */
	public RefreshListView setHeader(View head){
		if(head!=null){
			list.addHeaderView(head);
		}
		
		return list;
		
	}
	
	/**
	 * Sets up adapter1 and the refresh listener on the first call only; later calls just rearrange
	 * the header for the current pt size and reattach adapter1.
	 */
	public RefreshListView createList1(final View head){
		
		
        
        if(adapter1==null){
        	
        	adapter1=new TSampleAdapter1(thecontext);
        	
    		list.setDividerHeight(0);
    		LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    		list.setLayoutParams(linearParams);
    		
    		
    		adapter1.clear();
    		
    		// The initial threshold here is three tasks, while onDataFetched below uses five.
    		if(pt.size()<3){
    			list.removeHeader();
    			list.finishFootView();
    		}else{
    			// removeHeaderView reports whether head was attached. If it was, addHeader runs
    			// before head is attached again.
    			boolean hasHead=list.removeHeaderView(head);
    			if(hasHead){
    				list.addHeader();
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    				
    			}else{
    				// If head was not attached yet, it is added without calling addHeader.
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    			}
    		}
    		
    		// The initial rows come from whatever pt already holds.
    		for(int i=0;i<pt.size();i++){
            	SpaceTask ti=pt.get(i);
            	adapter1.add(new TSampleItem1(ti));
            }
            
            
    		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
    			
    			@Override
    			public Object fetchData() {
    				
    				// Task endpoint: refresh asks for offset 0 with page size 16.
    				String url="https://www.snapshare.example/svc/uspt.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    				url=url.replaceAll("USER_ID",""+uid);
    				url=app.buildCityUrl(url);
    			
    				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
    				fh.addHeader("Cookie",app.getCookiestr());
    				//执行get请求
    				fh.get(url, new AjaxCallBack<Object>(){

    					@Override
    					public void onLoading(long count, long current) {

    					}

    					@Override
    					public void onSuccess(Object t) {
    						//得到网络对象t，其字符串数据String result
    						String result = (String) t;
    						// Like the photo lists, a task refresh empties pt first, so the
    						// list is rebuilt from page one.
    						pt.clear();
    						readTask(result);
    						list.refreshdone();

    					}

    					@Override
    					public void onStart() {
    					}
    					@Override
    					public void onFailure(Throwable t, int errorNo, String strMsg) {

    						list.refreshFailed();
    						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

    					}

    				});
    				
    				return null;
    			}
    			
    			@Override
    			public void onDataFetched(Object obj) {
    				adapter1.clear();
    				for(int i=0;i<pt.size();i++){
    		        	SpaceTask ti=pt.get(i);
    		        	adapter1.add(new TSampleItem1(ti));
    		        }
    				
    				adapter1.notifyDataSetChanged();
    				list.finishFootView();
    				
    				if(pt.size()<5){
    				}else{
    					if(list.getHeaderViewsCount()==0){
    						list.addHeader();
    						list.setSelection(1);
    					}
    				}
    			}
    			
    			@Override
    			public void onLoadMore() {
    				
    				String url="https://www.snapshare.example/svc/uspt.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    				// Paging works as in createList, using the begin value from the last readTask
    				// response.
    				url=url.replaceAll("&b=0","&b="+begin); //开始位置
    				url=url.replaceAll("USER_ID",""+uid);
    				url=app.buildCityUrl(url);
    			
    				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
    				fh.addHeader("Cookie",app.getCookiestr());
    				//执行get请求
    				fh.get(url, new AjaxCallBack<Object>(){

    					@Override
    					public void onLoading(long count, long current) {

    					}

    					@Override
    					public void onSuccess(Object t) {
    						//得到网络对象t，其字符串数据String result
    						String result = (String) t;
    						// readTask appends to pt and skips tids that are already there.
    						readTask(result);
    						onDataFetched(null);
    					}

    					@Override
    					public void onStart() {
    					}
    					@Override
    					public void onFailure(Throwable t, int errorNo, String strMsg) {

    						onDataFetched(null);
    						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

    					}

    				});
    				
    				
    			}
    		});
        }else{
        	// On later calls adapter1 and its listener already exist, so only the header is
        	// rearranged for the current pt size.
        	if(pt.size()<3){
    			list.removeHeader();
    			list.finishFootView();
    		}else{
    			boolean hasHead=list.removeHeaderView(head);
    			if(hasHead){
    				list.addHeader();
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    				
    			}else{
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    			}
    		}
        }
        
        // setAdapter runs on every call, after the header views are settled.
        list.setAdapter(adapter1);
		list.setSelection(1);
		
		return list;
		
	}
	
	
	/**
	 * Builds a new list on each call with one row per photoMap date; photoMap is filled by
	 * readOwnPhoto, and line decides whether a pull header is shown.
	 */
	public RefreshListView createList2(final View head){
		
		final RefreshListView list=new RefreshListView(thecontext);
		
		final TSampleAdapter2 adapter2=new TSampleAdapter2(thecontext);
		
		if(head!=null){
			list.addHeaderView(head);
		}
		list.setAdapter(adapter2);
		list.setDividerHeight(0);
		LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams);
		
		
		adapter2.clear();
		// For example, two dates with 3 and 9 photos give line (1+0)+(1+2)=4, which is under 5, so
		// the header is removed and selection stays at 0.
		if(line<5){
			list.removeHeader();
			list.finishFootView();
			
			list.setSelection(0);
		}else{
			
			list.setSelection(1);
		}
		
		for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
        	
			adapter2.add(new TSampleItem2(entry.getKey(),entry.getValue()));
        }
        
        
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			
			@Override
			public Object fetchData() {
				
				String url="https://www.snapshare.example/svc/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				url=url.replaceAll("USER_ID",""+uid);
				url=app.buildCityUrl(url);
			
				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie",app.getCookiestr());
				//执行get请求
				fh.get(url, new AjaxCallBack<Object>(){

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
						//得到网络对象t，其字符串数据String result
						String result = (String) t;
						// line, pp and photoMap are reset before readOwnPhoto so the grid is
						// rebuilt from page one; if the response is numeric, nothing is parsed and
						// line stays 0.
						line=0;
						
						pp.clear();
						photoMap.clear();
						
						readOwnPhoto(result);
						list.refreshdone();

					}

					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {

						list.refreshFailed();
						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

					}

				});
				
				return null;
			}
			
			@Override
			public void onDataFetched(Object obj) {
				// One adapter row per date, in photoMap's insertion order.
				adapter2.clear();
				for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
		        	
					adapter2.add(new TSampleItem2(entry.getKey(),entry.getValue()));
		        }
				
				adapter2.notifyDataSetChanged();
				list.finishFootView();
				
				if(line<5){
				}else{
					if(list.getHeaderViewsCount()==0){
						list.addHeader();
						list.setSelection(1);
					}
				}
			}
			
			@Override
			public void onLoadMore() {
				
				String url="https://www.snapshare.example/svc/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// The offset comes from the "begin" key of the last readOwnPhoto response.
				url=url.replaceAll("&b=0","&b="+begin); //开始位置
				url=url.replaceAll("USER_ID",""+uid);
				url=app.buildCityUrl(url);
			
				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie",app.getCookiestr());
				//执行get请求
				fh.get(url, new AjaxCallBack<Object>(){

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(Object t) {
						//得到网络对象t，其字符串数据String result
						String result = (String) t;
						// Appends into pp and photoMap; pids that are already in pp are skipped.
						readOwnPhoto(result);
						onDataFetched(null);
					}

					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {

						onDataFetched(null);
						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

					}

				});
				
				
			}
		});
		
		return list;
	
	}
	
/**
 * Date-grouped grid backed by db. Rows come from db.getDataByDatetime, and db.readpic writes pages
 * into db, using db.begin as the offset. Setup runs once; later calls reload photoMap and line
 * from db and rearrange the header.
 */
public RefreshListView createList3(final View head){
		
		
		if(adapter3==null){
			
			adapter3=new TSampleAdapter2(thecontext);
			
    		list.setDividerHeight(0);
    		LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    		list.setLayoutParams(linearParams);
    		
    		
    		adapter3.clear();
    		// photoMap is replaced by the db result, so the rows here do not depend on
    		// readOwnPhoto.
    		photoMap=db.getDataByDatetime();
    		line=0;

    		// Uses the same row estimate as readOwnPhoto; for example, 5 photos on one date count
    		// 1+5/4 = 2.
    		for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
            	line++; //日期线
            	List<SpacePic> tmplist=entry.getValue();
            	line+=tmplist.size()/4; //图片线条，一行4个的话
            }
            
    		if(line<5){
    			list.removeHeader();
    			list.finishFootView();
    			
    		}else{
    			boolean hasHead = list.removeHeaderView(head);
    			if(hasHead){
    				list.addHeader();
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    				
    			}else{
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    			}
    			
    		}
    		
    		for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
            	
    			adapter3.add(new TSampleItem2(entry.getKey(),entry.getValue()));
            }
            
            
    		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
    			
    			@Override
    			public Object fetchData() {
    				
    				String url="https://www.snapshare.example/svc/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    				url=url.replaceAll("USER_ID",""+uid);
    				url=app.buildCityUrl(url);
    			
    				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
    				fh.addHeader("Cookie",app.getCookiestr());
    				//执行get请求
    				fh.get(url, new AjaxCallBack<Object>(){

    					@Override
    					public void onLoading(long count, long current) {

    					}

    					@Override
    					public void onSuccess(Object t) {
    						//得到网络对象t，其字符串数据String result
    						String result = (String) t;
    						// db.begin is reset before readpic, matching the b=0 in the refresh
    						// URL.
    						db.begin=0;
    						
    						db.readpic(result);
    						
    						list.refreshdone();

    					}

    					@Override
    					public void onStart() {
    					}
    					@Override
    					public void onFailure(Throwable t, int errorNo, String strMsg) {

    						list.refreshFailed();
    						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

    					}

    				});
    				
    				return null;
    			}
    			
    			@Override
    			public void onDataFetched(Object obj) {
    				
    				// photoMap and line are reloaded from db each time, because readpic writes to
    				// db rather than to photoMap.
    				photoMap=db.getDataByDatetime();
    	    		line=0;
    	    		for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
    	            	line++; //日期线
    	            	List<SpacePic> tmplist=entry.getValue();
    	            	line+=tmplist.size()/4; //图片线条，一行4个的话
    	            }
    	    		
    	    		adapter3.clear();
    	    		
    	    		for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
        	        	
        				adapter3.add(new TSampleItem2(entry.getKey(),entry.getValue()));
        	        }
    				
    				adapter3.notifyDataSetChanged();
    				list.finishFootView();
    				
    				if(line<5){
    				}else{
    					if(list.getHeaderViewsCount()==0){
    						list.addHeader();
    						list.setSelection(1);
    					}
    				}
    			}
    			
    			@Override
    			public void onLoadMore() {
    				
    				String url="https://www.snapshare.example/svc/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    				// The offset is db.begin, not begin, because readpic rather than readOwnPhoto
    				// parses these pages.
    				url=url.replaceAll("&b=0","&b="+db.begin); //开始位置
    				url=url.replaceAll("USER_ID",""+uid);
    				url=app.buildCityUrl(url);
    			
    				FinalHttp fh= FinalHttpUtils.getFinalHttp(thecontext);
    				fh.addHeader("Cookie",app.getCookiestr());
    				//执行get请求
    				fh.get(url, new AjaxCallBack<Object>(){

    					@Override
    					public void onLoading(long count, long current) {

    					}

    					@Override
    					public void onSuccess(Object t) {
    						//得到网络对象t，其字符串数据String result
    						String result = (String) t;
    						db.readpic(result);
    						onDataFetched(null);
    					}

    					@Override
    					public void onStart() {
    					}
    					@Override
    					public void onFailure(Throwable t, int errorNo, String strMsg) {

    						onDataFetched(null);
    						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();

    					}

    				});
    				
    				
    			}
    		});
		}else{
			// Later calls reload from db so the header decision reflects what db holds now.
			photoMap=db.getDataByDatetime();
    		line=0;
    		for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
            	line++; //日期线
            	List<SpacePic> tmplist=entry.getValue();
            	line+=tmplist.size()/4; //图片线条，一行4个的话
            }
    		
    		if(line<5){
    			list.removeHeader();
    			list.finishFootView();
    			
    		}else{
    			boolean hasHead = list.removeHeaderView(head);
    			if(hasHead){
    				list.addHeader();
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    				
    			}else{
    				if(head!=null){
    					list.addHeaderView(head);
    				}
    			}
    			
    		}
		}
		
		// setAdapter runs on every call, including after the header has been rearranged.
		list.setAdapter(adapter3);
		list.setSelection(1);
		
		return list;
		
	}
	
/**
 * Binds one photo row of createList: a date block, title, description, reward text and thumbnail.
 */
public void setinfor(View layout,final SpacePic ti,int pos){

	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	Date d1=new Date();
	// If time fails to parse, d1 keeps the current date and the row shows today's date.
	try {
		d1=df.parse(ti.time);
	} catch (ParseException e) {
		
		e.printStackTrace();
	}
	
	TextView tv=(TextView) layout.findViewById(R.id.space_item_day);
	// The day of the month is zero-padded to two digits, so 7 becomes "07".
	if(d1.getDate()<10){
		tv.setText("0"+d1.getDate());
	}else{
		tv.setText(""+d1.getDate());
	}
	// datesame 1 blanks the date block so that only the first photo of each date shows it; each
	// field is set first, so a recycled row never keeps old text.
	if(ti.datesame==1){
		tv.setText("");
	}
	
	TextView tv1=(TextView) layout.findViewById(R.id.space_item_month);
	// getMonth is zero-based, so adding 1 gives the calendar month.
	tv1.setText((d1.getMonth()+1)+"月");
	if(ti.datesame==1){
		tv1.setText("");
	}
	TextView tv2=(TextView) layout.findViewById(R.id.space_item_week);
	// The EEEE pattern gives the full weekday name in the default locale.
	SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
    tv2.setText(""+dateFm.format(d1));
    if(ti.datesame==1){
		tv2.setText("");
	}
	
    TextView tv3=(TextView) layout.findViewById(R.id.space_item_pic_title);
    tv3.setText(ti.title);
    
    TextView tv4=(TextView) layout.findViewById(R.id.space_item_pic_des);
    tv4.setText(ti.des);
    
    TextView tv5=(TextView) layout.findViewById(R.id.space_item_pic_price);
    tv5.setText("获赏￥"+ti.price+"元");
    
    ImageView iv=(ImageView) layout.findViewById(R.id.space_item_pic);
    
    // The thumbnail is displayed, and the original's URL is kept as the image tag for the cover
    // popup.
    bitmapLoader.display(iv, "http://www.snapshare.example/"+ti.thumbnail);
    iv.setTag("http://www.snapshare.example/"+ti.original);
    iv.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String logo=(String) v.getTag();
			showCoverWindow(logo);
			
		}
	});
    
	// The row's tag holds its SpacePic, so a click reads the item the row is currently bound to.
	layout.setTag(ti);
	
	layout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SpacePic tt=(SpacePic) v.getTag();
			showtaskpage(tt.tid);
		}
		
	});
	
	
}

/**
 * Task version of setinfor, with the same date handling; the reward text shows price times amount,
 * and the image is the logo.
 */
public void setinfor1(View layout,final SpaceTask ti,int pos){

	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	Date d1=new Date();
	try {
		d1=df.parse(ti.time);
	} catch (ParseException e) {
		
		e.printStackTrace();
	}
	
	TextView tv=(TextView) layout.findViewById(R.id.space_item_day);
	if(d1.getDate()<10){
		tv.setText("0"+d1.getDate());
	}else{
		tv.setText(""+d1.getDate());
	}
	if(ti.datesame==1){
		tv.setText("");
	}
	
	TextView tv1=(TextView) layout.findViewById(R.id.space_item_month);
	tv1.setText((d1.getMonth()+1)+"月");
	if(ti.datesame==1){
		tv1.setText("");
	}
	TextView tv2=(TextView) layout.findViewById(R.id.space_item_week);
	SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
	tv2.setText(""+dateFm.format(d1));
	if(ti.datesame==1){
		tv2.setText("");
	}
	
    TextView tv3=(TextView) layout.findViewById(R.id.space_item_pic_title);
    tv3.setText(ti.title);
    
    TextView tv4=(TextView) layout.findViewById(R.id.space_item_pic_des);
    tv4.setText(ti.des);
    
    TextView tv5=(TextView) layout.findViewById(R.id.space_item_pic_price);
    // For example, price "5" with amount 3 renders as 悬赏 ￥5元 x 3.
    tv5.setText("悬赏 ￥"+ti.price+"元 x "+ti.amount);
    
    ImageView iv=(ImageView) layout.findViewById(R.id.space_item_pic);
    bitmapLoader.display(iv, "http://oss.aliyuncs.com/snapshare-pic/"+ti.logo);
    iv.setTag("http://oss.aliyuncs.com/snapshare-pic/"+ti.logo);
    iv.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String tag=(String) v.getTag();
		}
	});
    
	// The row is tagged with its SpaceTask, so a click on a recycled row uses the current item.
	layout.setTag(ti);
	
	layout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SpaceTask tt=(SpaceTask) v.getTag();
			showtaskpage(tt.tid);
			
		}
		
	});
	
	
}


/**
 * Binds one date row of the grid: the date block and the thumbnails, four per row, rebuilt each
 * time.
 */
public void setPhotoInfor(View layout,final String mdate,final List<SpacePic> mlist,int pos){

	// photoMap keys are the text before the first space of time, so only the date pattern is
	// parsed here; on failure the current date is shown.
	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
	
	Date d1=new Date();
	try {
		d1=df.parse(mdate);
	} catch (ParseException e1) {
		e1.printStackTrace();
	}
	
	// Calendar fields are used here instead of the Date getters used by setinfor; DAY_OF_MONTH is
	// 1-based and MONTH is 0-based.
	Calendar c=Calendar.getInstance();
	c.setTime(d1);
	
	TextView tv=(TextView) layout.findViewById(R.id.space_item_day);
	if(c.get(Calendar.DAY_OF_MONTH)<10){
		tv.setText("0"+c.get(Calendar.DAY_OF_MONTH));
	}else{
		tv.setText(""+c.get(Calendar.DAY_OF_MONTH));
	}
	
	TextView tv1=(TextView) layout.findViewById(R.id.space_item_month);
	tv1.setText((c.get(Calendar.MONTH)+1)+"月");
	
	
	TextView tv2=(TextView) layout.findViewById(R.id.space_item_week);
	SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
    tv2.setText(""+dateFm.format(d1));
    
    LinearLayout picLayout=(LinearLayout) layout.findViewById(R.id.space_item_pic);
    
    
  //定义4个图片左右的间距，图片大小为减去间距和左右空白空间后除以四 下面的 左右空白等距设定
    picLayout.setPadding(0, DisplayUtil.dip2px(thecontext, 4), DisplayUtil.dip2px(thecontext, 3), DisplayUtil.dip2px(thecontext, 10));
    
    // Old rows must be removed because convertView is recycled and would otherwise keep another
    // date's thumbnails.
    picLayout.removeAllViews();
    
    // Always one more than size/4: 5 photos give 2 rows (4+1), and 8 give 3 rows with the last one
    // empty.
    int rows=mlist.size()/4+1;
    
    for(int i=0;i<rows;i++){
    	
    	LinearLayout row=new LinearLayout(thecontext);
    	
    	LinearLayout.LayoutParams rowPls=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	row.setOrientation(LinearLayout.HORIZONTAL);
    	row.setLayoutParams(rowPls);
    	
    	// Each square tile's width is the screen width minus the 56+5+5 and 16 dip margins, split
    	// four ways. For example, a 1080 px screen with those margins at 198 and 48 px gives
    	// (1080-198-48)/4 = 208 px.
    	int imgWidth=(DisplayUtil.getDisplayWidthPixels(thecontext)-DisplayUtil.dip2px(thecontext,56+5+5)-DisplayUtil.dip2px(thecontext, 16))/4;
        
        
    	// One params object is shared by every tile in the row, giving each a 3 dip right margin
    	// and a 7 dip top margin.
    	LinearLayout.LayoutParams imgPls=new LinearLayout.LayoutParams(imgWidth,imgWidth);
    	
    	imgPls.rightMargin=DisplayUtil.dip2px(thecontext, 3);
    	imgPls.topMargin=DisplayUtil.dip2px(thecontext, 7);
    	
    	final int to=4;
    	
    	// Row i holds photos 4i to 4i+3; this local begin shadows the field of the same name.
    	int begin=i*4;

    	// The size check stops the last row early; for example, row 1 of 6 photos holds indexes 4
    	// and 5.
    	for(int j=0;j<to&&(begin+j)<mlist.size();j++){   
    		final SpacePic pic=mlist.get(begin+j);
    		ImageView img=new ImageView(thecontext);
    		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		img.setLayoutParams(imgPls);
    		img.setPadding(1, 1, 1, 1);

    		img.setBackgroundResource(R.drawable.black_border_bg);
        	
        	// A tap passes the photo's pid, not its position, to showPicGallary.
        	img.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				showPicGallary(pic.getPid());
    			}
    		});
        	bitmapLoader.display(img, "http://oss.aliyuncs.com/snapshare-pic/"+pic.thumbnail);
    		row.addView(img);
    		
    	}
    	
    	picLayout.addView(row);
    
    }

}



/**
 * Wraps a SpacePic for TSampleAdapter and caches its tid.
 */
private class TSampleItem{
    public View v=null;
    
    public SpacePic tag;
    
    public int tid;
    
    public TSampleItem(SpacePic tag){
    	this.tag=tag;
    	this.tid=tag.tid;
    }
}

/**
 * Photo-row adapter for createList; resource id 0 is passed because getView inflates its own
 * layout.
 */
public class TSampleAdapter extends ArrayAdapter<TSampleItem>{
    
    public TSampleAdapter(Context context) {
        super(context,0);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A row is inflated only when there is none to recycle; setinfor rebinds every field
    	// either way.
    	if (convertView == null) {
            convertView =  LayoutInflater.from(thecontext).inflate(R.layout.v3_space_item,null);
        }
        
    	SpacePic ti=getItem(position).tag;
    	setinfor(convertView,ti,position);
        return convertView;
    }
}


/**
 * Wraps a SpaceTask for TSampleAdapter1 and caches its tid.
 */
private class TSampleItem1{
    public View v=null;
    
    public SpaceTask tag;
    
    public int tid;
    
    public TSampleItem1(SpaceTask tag){
    	this.tag=tag;
    	this.tid=tag.tid;
    }
}

/**
 * Task-row adapter for createList1, using the same row layout as TSampleAdapter.
 */
public class TSampleAdapter1 extends ArrayAdapter<TSampleItem1>{
    
    public TSampleAdapter1(Context context) {
        super(context,0);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            convertView =  LayoutInflater.from(thecontext).inflate(R.layout.v3_space_item,null);
        }
        
    	SpaceTask ti=getItem(position).tag;
    	setinfor1(convertView,ti,position);
    	
        return convertView;
    }
}


/**
 * One grid row: a date key and the list of that date's photos, stored as the same list object held
 * in photoMap.
 */
private class TSampleItem2{
    public List<SpacePic> list;
    
    public String date;
    
    public TSampleItem2(String mdate,List<SpacePic> mlist){
    	date=mdate;
    	list=mlist;
    }
}

/**
 * Date-grid adapter shared by createList2 and createList3, inflating the grid row layout.
 */
public class TSampleAdapter2 extends ArrayAdapter<TSampleItem2>{
    
    public TSampleAdapter2(Context context) {
        super(context,0);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            convertView =  LayoutInflater.from(thecontext).inflate(R.layout.space_item_reward,null);
        }
        
    	String date=getItem(position).date;
    	List<SpacePic> list=getItem(position).list;
    	setPhotoInfor(convertView,date,list,position);
    	
        return convertView;
    }
}



public static void showtaskpage(int tid) {
}



/**
 * Parses a page of photos into pp, groups the new ones into photoMap by date, then recomputes
 * line.
 */
public void readOwnPhoto(String result){

	// A numeric response is not parsed, and every field keeps its value.
	boolean numeric=StringUtils.isNumeric(result);
	
	try{
		if(!numeric){
			JSONTokener paser = new JSONTokener(result);
			JSONObject infor= (JSONObject) paser.nextValue();
			 
			// begin, photocount and taskcount are set before the list is read, so they are updated
			// even if a later item fails.
			begin=infor.getInt("begin");
			photocount=infor.getInt("photocount");
			taskcount=infor.getInt("taskcount");
			
			
			JSONArray tlist = infor.getJSONArray("list");
			
			for(int i=0;i<tlist.length();i++){
				JSONObject onephoto=(JSONObject) tlist.get(i);
				
				SpacePic aphoto=new SpacePic();
		
				
				if(onephoto.has("thumbnail")){
					aphoto.thumbnail=onephoto.getString("thumbnail");
				}
				
				if(onephoto.has("original")){
					aphoto.original=onephoto.getString("original");
				}
				
				if(onephoto.has("pid")){
					aphoto.pid=onephoto.getInt("pid");
				}
				
				if(onephoto.has("tid")){
					aphoto.tid=onephoto.getInt("tid");
				}
				
				if(onephoto.has("time")){
					aphoto.time=onephoto.getString("time");
					// date is the text before the first space, which for a yyyy-MM-dd HH:mm:ss
					// time is the yyyy-MM-dd part.
					aphoto.date=aphoto.time.split(" ")[0];
					
				}
				
				if(onephoto.has("title")){
					aphoto.title=onephoto.getString("title");
				}
				
				if(onephoto.has("des")){
					aphoto.des=onephoto.getString("des");
				}
				
				if(onephoto.has("price")){
					aphoto.price=onephoto.getString("price");
				}
				
				// datesame is 1 when the last photo already in pp has the same date. If that photo
				// has no date, equals throws, and the catch below ends the parse with the items
				// read so far kept.
				if(pp.size()>0&&pp.get(pp.size()-1).date.equals(aphoto.date)){
					aphoto.datesame=1;
				}
				
				
				boolean flag=false;
				// A linear scan by pid means a photo repeated across pages is added only once.
				for(int j=0;j<pp.size();j++){
					if(pp.get(j).pid==aphoto.pid){
						flag=true;
						break;
					}
				}
				
				if(flag==false){
					pp.add(aphoto);
					
					// datesame 0 starts a new group, and put on an existing key replaces that
					// group's list while keeping its position. datesame 1 appends to the group of
					// the previous photo's date.
					if(aphoto.datesame==0){
						List<SpacePic> tmpList=new ArrayList<SpacePic>();
						tmpList.add(aphoto);
						photoMap.put(aphoto.date, tmpList);
					}else{
						List<SpacePic> tmpList=photoMap.get(aphoto.date);
						tmpList.add(aphoto);
					}
				}
				
			}
			
			// line is rebuilt from the whole map; for example, groups of 4 and 1 photos give
			// (1+1)+(1+0)=3.
			line=0;
			for(Map.Entry<String,List<SpacePic>> entry:photoMap.entrySet()){
            	line++; //日期线
            	List<SpacePic> list=entry.getValue();
            	line+=list.size()/4; //图片线条，一行4个的话
            }

		}
	}catch(Exception e){
		
	}

}


//读取Task
public void readTask(String result){
			
			// Works like readOwnPhoto but for tasks: it fills pt, skips tids already present and
			// does no grouping; only JSON and cast errors are caught.
			boolean numeric=StringUtils.isNumeric(result);
			try{
				if(!numeric){
				
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor= (JSONObject) jsonParser.nextValue();
				 
				begin=infor.getInt("begin");
				photocount=infor.getInt("photocount");
				taskcount=infor.getInt("taskcount");
				
				JSONArray tlist = infor.getJSONArray("list");
				
				for(int i=0;i<tlist.length();i++){
					JSONObject onephoto=(JSONObject) tlist.get(i);
					
					SpaceTask aphoto=new SpaceTask();
					
					if(onephoto.has("logo")){
						aphoto.logo=onephoto.getString("logo");
					}
					
					if(onephoto.has("title")){
						aphoto.title=onephoto.getString("title");
					}
					
					if(onephoto.has("des")){
						aphoto.des=onephoto.getString("des");
					}
					
					if(onephoto.has("tid")){
						aphoto.tid=onephoto.getInt("tid");
					}
					
					if(onephoto.has("time")){
						aphoto.time=onephoto.getString("time");
						aphoto.date=aphoto.time.split(" ")[0];
					}
					
					if(onephoto.has("price")){
						aphoto.price=onephoto.getString("price");
					}
					
					if(onephoto.has("amount")){
						aphoto.amount=onephoto.getInt("amount");
					}
					
					// Same datesame rule as for photos, comparing with the last task in pt.
					if(pt.size()>0&&pt.get(pt.size()-1).date.equals(aphoto.date)){
						aphoto.datesame=1;
					}
					
					boolean flag=false;
					for(int j=0;j<pt.size();j++){
						if(pt.get(j).tid==aphoto.tid){
							flag=true;
							break;
						}
					}
					
					if(flag==false){
						pt.add(aphoto);
					}
					
				}
	
			}}catch (JSONException e) {
			} catch (ClassCastException e) {
				// 解析异常
			}
		
			
	}
	

/**
 * Parses the same top-level keys as readOwnPhoto; flag chooses photos into pp or tasks into pt,
 * and neither branch touches photoMap or line.
 */
public void readSpace(String result){
		
		if(flag==0){
			try{
				// No numeric check is made here: a numeric response parses as a number, and the
				// JSONObject cast throws a ClassCastException, which is caught below.
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor= (JSONObject) jsonParser.nextValue();
				 
				begin=infor.getInt("begin");
				photocount=infor.getInt("photocount");
				taskcount=infor.getInt("taskcount");
				
				JSONArray tlist = infor.getJSONArray("list");
				
				for(int i=0;i<tlist.length();i++){
					JSONObject onephoto=(JSONObject) tlist.get(i);
					
					SpacePic aphoto=new SpacePic();
					
					if(onephoto.has("thumbnail")){
						aphoto.thumbnail=onephoto.getString("thumbnail");
					}
					
					if(onephoto.has("original")){
						aphoto.original=onephoto.getString("original");
					}
					
					if(onephoto.has("pid")){
						aphoto.pid=onephoto.getInt("pid");
					}
					
					if(onephoto.has("tid")){
						aphoto.tid=onephoto.getInt("tid");
					}
					
					if(onephoto.has("time")){
						aphoto.time=onephoto.getString("time");
						aphoto.date=aphoto.time.split(" ")[0];
					}
					
					if(onephoto.has("title")){
						aphoto.title=onephoto.getString("title");
					}
					
					if(onephoto.has("des")){
						aphoto.des=onephoto.getString("des");
					}
					
					if(onephoto.has("price")){
						aphoto.price=onephoto.getString("price");
					}
					
					if(pp.size()>0&&pp.get(pp.size()-1).date.equals(aphoto.date)){
						aphoto.datesame=1;
					}
					
					
					// This local flag shadows the field and only marks a pid already in pp.
					boolean flag=false;
					for(int j=0;j<pp.size();j++){
						if(pp.get(j).pid==aphoto.pid){
							flag=true;
							break;
						}
					}
					
					if(flag==false){
						pp.add(aphoto);
					}
					
				}
	
			}catch(JSONException e){
				
			}catch(ClassCastException e){
				
			}
		}else{
			// The task branch reads the same keys as readTask and applies the same datesame and
			// tid rules to pt.
			try{
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor= (JSONObject) jsonParser.nextValue();
				 
				begin=infor.getInt("begin");
				photocount=infor.getInt("photocount");
				taskcount=infor.getInt("taskcount");
				
				JSONArray tlist = infor.getJSONArray("list");
				
				for(int i=0;i<tlist.length();i++){
					JSONObject onephoto=(JSONObject) tlist.get(i);
					
					SpaceTask aphoto=new SpaceTask();
					
					if(onephoto.has("logo")){
						aphoto.logo=onephoto.getString("logo");
					}
					
					if(onephoto.has("title")){
						aphoto.title=onephoto.getString("title");
					}
					
					if(onephoto.has("des")){
						aphoto.des=onephoto.getString("des");
					}
					
					if(onephoto.has("tid")){
						aphoto.tid=onephoto.getInt("tid");
					}
					
					if(onephoto.has("time")){
						aphoto.time=onephoto.getString("time");
						aphoto.date=aphoto.time.split(" ")[0];
					}
					
					if(onephoto.has("price")){
						aphoto.price=onephoto.getString("price");
					}
					
					if(onephoto.has("amount")){
						aphoto.amount=onephoto.getInt("amount");
					}
					
					if(pt.size()>0&&pt.get(pt.size()-1).date.equals(aphoto.date)){
						aphoto.datesame=1;
					}
					
					boolean flag=false;
					for(int j=0;j<pt.size();j++){
						if(pt.get(j).tid==aphoto.tid){
							flag=true;
							break;
						}
					}
					
					if(flag==false){
						pt.add(aphoto);
					}
					
				}
	
			}catch(JSONException e){
				
			}catch(ClassCastException e){
				
			}
		}
		
	}

/**
 * Posts message 1 to handler with the pid as arg1; what happens next is decided by the handler's
 * receiver.
 */
private void showPicGallary(int position) {

	handler.obtainMessage(1, position, 0).sendToTarget();
}


/**
 * Shows the given image URL in a full-screen popup, creating the window once and reusing it
 * afterwards.
 */
public void showCoverWindow(String pic){
	
	if(coverWindow==null){
		FrameLayout view=(FrameLayout) LayoutInflater.from(thecontext).inflate(R.layout.space_pic_show, null);
		coverWindow = new PopupWindow(thecontext);
        // A background drawable is set so that setOutsideTouchable can dismiss the popup on
        // touches outside it.
        coverWindow.setBackgroundDrawable(new BitmapDrawable());
		coverWindow.setFocusable(true);
		coverWindow.setOutsideTouchable(true);
		coverWindow.setContentView(view);
        //设置宽高
        coverWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        coverWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        
        // Tapping anywhere on the content dismisses the popup.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(coverWindow!=null){
					coverWindow.dismiss();
				}
			}
		});
	}
	
	ImageView cover=(ImageView) coverWindow.getContentView().findViewById(R.id.space_pic_show_cover);
	bitmapLoader.display(cover, pic);
	
	// showAtLocation needs a view from the host window, so the return button of whichever of the
	// three activity types thecontext is serves as the anchor; for any other context the window is
	// not shown.
	if(thecontext instanceof SpaceActivity){
		coverWindow.showAtLocation( (View) ((SpaceActivity) thecontext).findViewById(R.id.space_page_return_btn), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100+0);
	}else if(thecontext instanceof SpaceActivity2){
		coverWindow.showAtLocation( (View) ((SpaceActivity2) thecontext).findViewById(R.id.space_page_return_btn), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100+0);
	}else if(thecontext instanceof MainPageActivity){
		coverWindow.showAtLocation( (View) ((MainPageActivity) thecontext).findViewById(R.id.space_page_return_btn), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100+0);
	}
	
	coverWindow.update();
	
	
	FrameLayout.LayoutParams linearParams=(FrameLayout.LayoutParams) cover.getLayoutParams();
	cover.setLayoutParams(linearParams);
	cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
	
	
	
	
}

}
