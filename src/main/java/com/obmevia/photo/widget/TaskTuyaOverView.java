/*
 * Builds pull-to-refresh photo lists for one task in three layouts: three photos per row, one
 * large photo per row, or two square photos per row. Each create method reads the task's photos
 * from the local FinalDb cache, groups them into PSampleItem rows for PSampleAdapter, and attaches
 * a listener. On refresh, that listener fetches the first page, deletes the task's cached photos
 * and stores the new ones through readphoto; on load more, it fetches from offset begin and
 * rebuilds the rows from the cache. The adapter chooses its row layout from flags that the create
 * methods set, so a create method must run before any rows are drawn. Tapping a photo posts a
 * message to the handler of the hosting activity, which is chosen by app.menuindex.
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

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity;
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.TaskTuyaActivity;
import com.obmevia.photo.model.NewPic;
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

public class TaskTuyaOverView {

	/**
	 * Image loader shared by every row; both constructors give it the defaultpng drawable to show
	 * while a picture loads.
	 */
	private FinalBitmap fb;
	/**
	 * Static, like app, wvheight and height, so each new instance replaces these values for every
	 * instance of the class.
	 */
	private static Context thecontext;
	private static PhotoApplication app=null;
	/**
	 * Base size in pixels from which all cell and image sizes in the setpicinfor methods are
	 * computed.
	 */
	private static int wvheight=0;
	private static int height=0;
	/**
	 * Put into the request URL and into every local query and delete, so only this task's NewPic
	 * rows are read or replaced.
	 */
	private int taskid=0;
	/**
	 * Zero lists all of the task's photos; any other value lists only photos whose sold column is
	 * above zero.
	 */
	private int sold=0;
	/**
	 * Paging offset for onLoadMore. Each create method resets it to the number of cached photos,
	 * and readphoto overwrites it with the server's begin value.
	 */
	private int begin=21;
	/**
	 * Set only by createListForBigBanner, to the number of cached photos found when that list was
	 * built.
	 */
	public int listItemCount;
	/**
	 * Request template: the constructors fill in the task id and photo filter, and onLoadMore
	 * replaces b=0 with begin. The other upper-case placeholders are not replaced here, and the
	 * URL goes through app.changeurl before each request.
	 */
	private String picurl="https://www.photo-bounty.example/api/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * Zero makes the empty-list placeholder show the network message instead of the empty-task
	 * message.
	 */
	private int netflag=0;
	private boolean isBigBanner=false;
	private boolean isThreePhoto=false;
	
	/**
	 * Sets up the shared image loader and builds picurl once. Example: t=42 and so=0 turn
	 * "&t=TASK_ID" into "&t=42" and PHOTO_FILTER into "0".
	 */
	public TaskTuyaOverView(Context context,PhotoApplication ap,int w,int t,int so,int netf){
		thecontext=context;
		app=ap;
		wvheight=w;
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		fb.configLoadfailImage(R.drawable.defaultpng);
		taskid=t;
		// replaceAll takes a regex, but this pattern contains no special characters, so it matches
		// the text literally.
		picurl=picurl.replaceAll("&t=TASK_ID", "&t="+taskid);
		sold=so;
		// The filter value follows the same choice as the local reads: 0 goes with getTaskPic and
		// 2 goes with getTaskSoldPic.
		if(sold==0) picurl=picurl.replaceAll("PHOTO_FILTER", "0");
		else picurl=picurl.replaceAll("PHOTO_FILTER", "2");
		netflag=netf;
	}
	
	/**
	 * Same as the other constructor, except that it also stores height and sets no load-failure
	 * image on the loader.
	 */
	public TaskTuyaOverView(Context context,PhotoApplication ap,int w,int h,int t,int so,int netf){
		thecontext=context;
		app=ap;
		wvheight=w;
		height=h;
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		taskid=t;
		picurl=picurl.replaceAll("&t=TASK_ID", "&t="+taskid);
		sold=so;
		if(sold==0) picurl=picurl.replaceAll("PHOTO_FILTER", "0");
		else picurl=picurl.replaceAll("PHOTO_FILTER", "2");
		netflag=netf;
	}
	
	public int getListItemCount(){
		return listItemCount;
	}
	
	/**
	 * Three-photo grid. The list is filled at once from the cache; the network is used only when
	 * the list asks to refresh or to load more.
	 */
	public RefreshListView createList(){
		// Set before any row is drawn, because getView reads this flag to pick the photo_table
		// layout.
		isThreePhoto=true;
		RefreshListView list=new RefreshListView(thecontext);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams); 
		List<NewPic> plist=null;
		if(sold==0) plist=getTaskPic();
		else plist=getTaskSoldPic();
		// Load more continues after the photos already cached, so a cache of 9 photos makes the
		// next request ask from offset 9.
		begin=plist.size();
	
		// When menuindex is 10, an empty list gets no placeholder header.
		if(app.menuindex!=10 && plist.size()==0){
			FrameLayout noneLayout=(FrameLayout) LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(noneLayout);
			TextView tt=(TextView) noneLayout.findViewById(R.id.none_content_title);
			if(netflag==0) tt.setText("网络不给力。");
			else{
				if(sold==0) tt.setText("这个任务还没有照片。");
				else tt.setText("这个任务还没有成交的照片。");
			}
		}
		
		PSampleAdapter adapter=new PSampleAdapter(thecontext);
		list.setAdapter(adapter);
		list.setDivider(null);
		adapter.clear();
		// With nothing cached there is nothing to page through, so the load-more footer is
		// removed.
		if(plist.size()==0) list.removeFooter();
		
		// Rows are rounded up, so 7 photos give ceil(7/3.0) = 3 rows, and the last row holds only
		// photo 6.
		int rows=(int)Math.ceil(plist.size()/(double)3);	
	
			// Fewer than 3 rows, meaning up to 6 photos, drops the list's own header and finishes
			// the footer.
			if(rows<3){	
				list.removeHeader();	
				list.finishFootView();
			}
		
		NewPic pp1,pp2,pp3;

		// Row i takes photos 3i, 3i+1 and 3i+2; slots past the end of the list stay null, and
		// setpicinfor skips null slots.
		for(int i=0;i<rows;i++){
			pp1=null;pp2=null;pp3=null;
			if(i*3<plist.size())	pp1=plist.get(i*3);
			if(i*3+1<plist.size())	pp2=plist.get(i*3+1);
			if(i*3+2<plist.size())	pp3=plist.get(i*3+2);

			adapter.add(new PSampleItem(pp1,pp2,pp3));
		}		
	
		list.setOnRefreshListener(new RefreshListView.RefreshListener(){  
	          
            @Override  
            public Object fetchData() {
                String url=picurl;
                
            	url=app.changeurl(url);
        	    
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		// The session cookie from app goes with every request.
        		fh.addHeader("Cookie", app.getCookiestr());
        		fh.get(url, new AjaxCallBack<Object>() {
        		
        		     @Override
        		     public void onLoading(long count, long current) {
        		     }
        		     @Override
        		    public void onSuccess(Object t) {
        		    	 // The task's cached photos are deleted before readphoto stores the new
        		    	 // page, so a refresh replaces the cache instead of merging into it.
        		    	 FinalDb db = FinalDb.create(thecontext);
         		         db.deleteByWhere(NewPic.class, "taskid="+taskid);
        		    	 readphoto((String)t,0);
        		    	 // This runs only after the new page is stored; on failure the cache is
        		    	 // left as it was, and the list is told that the refresh failed.
        		    	 list.refreshdone();
        		  }	
	        		 @Override
	        		 public void onFailure(Throwable t, int errorNo, String strMsg) {
	        			 list.refreshFailed();
	        		 }
	        		 @Override
	        		 public void onStart() {
	        		 }
        		});
                return null;  
                
            }  
            
  
            @Override  
            public void onDataFetched(Object obj) {
            	 adapter.clear();
            	 List<NewPic> plist=null;
     			 if(sold==0) plist=getTaskPic();
     			else plist=getTaskSoldPic();
     			int rows=(int)Math.ceil(plist.size()/(double)3);
                   
                NewPic pp1,pp2,pp3;
                for(int i=0;i<rows;i++){
    				pp1=null;pp2=null;pp3=null;
    				if(i*3<plist.size())	pp1=plist.get(i*3);
    				if(i*3+1<plist.size())	pp2=plist.get(i*3+1);
    				if(i*3+2<plist.size())	pp3=plist.get(i*3+2);
    				adapter.add(new PSampleItem(pp1,pp2,pp3));
    			}
                adapter.notifyDataSetChanged(); 
                list.finishFootView();
                // The header is added back only once there are at least 5 rows and no header is
                // present, so repeated loads never add it twice.
                if(rows>=5 && list.getHeaderViewsCount()==0){
            			list.addHeader();
            			list.setSelection(1);
	           }
            }  
  
            @Override  
            public void onLoadMore() {
               String url=picurl;

               // Example: with begin=21, "&b=0" becomes "&b=21". picurl itself is not changed, so
               // each call starts again from the b=0 template.
               url=url.replaceAll("&b=0", "&b="+begin);
               url=app.changeurl(url);
         	    
         		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
         		fh.addHeader("Cookie", app.getCookiestr());
         		fh.get(url, new AjaxCallBack<Object>() {
         		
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
 	        			 // A failed load only closes the footer; the rows already shown stay.
 	        			 list.finishFootView();
 	        		 }
 	        		 @Override
 	        		 public void onStart() {
 	        		 }
         		});
               
            } 
        });
		// Position 1 is selected, which skips the item at position 0.
		list.setSelection(1);
		return list;
	}
	
	/**
	 * One full-width photo per row, with the owner's logo, nickname and location.
	 */
	public RefreshListView createListForBigBanner(){
		isBigBanner=true;
		
		RefreshListView list=new RefreshListView(thecontext);
		
		// When menuindex is 10, automatic selection is turned off, and the header is removed at
		// the end.
		if(app.menuindex==10) list.setAutoSelection(false);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams); 
		List<NewPic> plist=null;
		if(sold==0) plist=getTaskPic();
		else plist=getTaskSoldPic();
		begin=plist.size();
		
		listItemCount=plist.size();

		// Unlike the grid lists, this placeholder is added for any menuindex.
		if(plist.size()==0){
			FrameLayout noneLayout=(FrameLayout) LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(noneLayout);
			TextView tt=(TextView) noneLayout.findViewById(R.id.none_content_title);
			if(netflag==0) tt.setText("网络不给力。");
			else{
				if(sold==0) tt.setText("这个任务还没有照片。");
				else tt.setText("这个任务还没有成交的照片。");
			}
		}
		
		PSampleAdapter adapter=new PSampleAdapter(thecontext);
		list.setAdapter(adapter);
		list.setDivider(null);
		adapter.clear();
		if(plist.size()==0) list.removeFooter();
		
		// One row per photo, so the row count equals the photo count; fewer than 2 photos drops
		// the header.
		int rows=plist.size();	
		if(rows<2){	
				list.removeHeader();	
				list.finishFootView();
		}
		
		NewPic pp1;

		for(int i=0;i<rows;i++){
			pp1=plist.get(i);
			adapter.add(new PSampleItem(pp1));
		}		
	
		list.setOnRefreshListener(new RefreshListView.RefreshListener(){  
	          
            @Override  
            public Object fetchData() {
                String url=picurl;
                
            	url=app.changeurl(url);
        	    
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());
        		fh.get(url, new AjaxCallBack<Object>() {
        		
        		     @Override
        		     public void onLoading(long count, long current) {
        		     }
        		     @Override
        		    public void onSuccess(Object t) {
        		    	 FinalDb db = FinalDb.create(thecontext);
         		         db.deleteByWhere(NewPic.class, "taskid="+taskid);
        		    	 readphoto((String)t,0);
        		    	 list.refreshdone();
        		  }	
	        		 @Override
	        		 public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		 	list.refreshFailed();
	        		 }
	        		 @Override
	        		 public void onStart() {
	        		 }
        		});
                return null;  
                
            }  
            
  
            @Override  
            public void onDataFetched(Object obj) {
            	 adapter.clear();
            	 List<NewPic> plist=null;
     			 if(sold==0) plist=getTaskPic();
     			else plist=getTaskSoldPic();
     			int rows=plist.size();
                   
                NewPic pp1;
                
                for(int i=0;i<rows;i++){
    				pp1=plist.get(i);
    				adapter.add(new PSampleItem(pp1));
    			}
                adapter.notifyDataSetChanged(); 
                list.finishFootView();

                // With menuindex 10, the first position is selected instead of position 1,
                // matching the setup at the end of this method.
                if(rows>=2 && list.getHeaderViewsCount()==0){
                	list.addHeader();
                	if(app.menuindex==10) list.setSelection(0);
                	else list.setSelection(1);
	           }
            }  
  
            @Override  
            public void onLoadMore() {
               String url=picurl;

               url=url.replaceAll("&b=0", "&b="+begin);
               url=app.changeurl(url);
         	    
         		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
         		fh.addHeader("Cookie", app.getCookiestr());
         		fh.get(url, new AjaxCallBack<Object>() {
         		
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
 	        			 list.finishFootView();
 	        		 }
 	        		 @Override
 	        		 public void onStart() {
 	        		 }
         		});
               
            } 
        });
		
		// This runs after the listener is attached, so for menuindex 10 the list always starts
		// without a header and at position 0.
		if(app.menuindex==10){
			list.removeHeader();	
			list.setSelection(0);
		}else list.setSelection(1);
		
		return list;
	}
	
	/**
	 * Two-photo grid. It sets neither flag, so the adapter uses the two-photo layout unless an
	 * earlier create call on this instance set a flag.
	 */
	public RefreshListView createListForTwoPhoto(){
		RefreshListView list=new RefreshListView(thecontext);
		
		if(app.menuindex==10) list.setAutoSelection(false);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams); 
		List<NewPic> plist=null;
		if(sold==0) plist=getTaskPic();
		else plist=getTaskSoldPic();
		begin=plist.size();
	
		if(app.menuindex!=10 && plist.size()==0){
			FrameLayout noneLayout=(FrameLayout) LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(noneLayout);
			TextView tt=(TextView) noneLayout.findViewById(R.id.none_content_title);
			if(netflag==0) tt.setText("网络不给力。");
			else{
				if(sold==0) tt.setText("这个任务还没有照片。");
				else tt.setText("这个任务还没有成交的照片。");
			}
		}
		
		PSampleAdapter adapter=new PSampleAdapter(thecontext);
		list.setAdapter(adapter);
		list.setDivider(null);
		adapter.clear();
		if(plist.size()==0) list.removeFooter();
		
		// Example: 5 photos give ceil(5/2.0) = 3 rows, and row 2 holds only photo 4.
		int rows=(int)Math.ceil(plist.size()/(double)2);	
	
			if(rows<3){	
				list.removeHeader();	
				list.finishFootView();
			}
		
		NewPic pp1,pp2;
		
		for(int i=0;i<rows;i++){
			pp1=null;pp2=null;
			if(i*2<plist.size())	pp1=plist.get(i*2);
			if(i*2+1<plist.size())	pp2=plist.get(i*2+1);
			adapter.add(new PSampleItem(pp1,pp2));
		}		
	
		list.setOnRefreshListener(new RefreshListView.RefreshListener(){  
	          
            @Override  
            public Object fetchData() {
                String url=picurl;
                
            	url=app.changeurl(url);
        	    
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        		fh.addHeader("Cookie", app.getCookiestr());
        		fh.get(url, new AjaxCallBack<Object>() {
        		
        		     @Override
        		     public void onLoading(long count, long current) {
        		     }
        		     @Override
        		    public void onSuccess(Object t) {
        		    	 FinalDb db = FinalDb.create(thecontext);
         		         db.deleteByWhere(NewPic.class, "taskid="+taskid);
        		    	 readphoto((String)t,0);
        		    	 list.refreshdone();
        		  }	
	        		 @Override
	        		 public void onFailure(Throwable t, int errorNo, String strMsg) {
	        		 	list.refreshFailed();
	        		 }
	        		 @Override
	        		 public void onStart() {
	        		 }
        		});
                return null;  
                
            }  
            
  
            @Override  
            public void onDataFetched(Object obj) {
            	 adapter.clear();
            	 List<NewPic> plist=null;
     			 if(sold==0) plist=getTaskPic();
     			else plist=getTaskSoldPic();
     			int rows=(int)Math.ceil(plist.size()/(double)2);
                   
                NewPic pp1,pp2;
                
                for(int i=0;i<rows;i++){
    				pp1=null;pp2=null;
    				if(i*2<plist.size())	pp1=plist.get(i*2);
    				if(i*2+1<plist.size())	pp2=plist.get(i*2+1);
    				adapter.add(new PSampleItem(pp1,pp2));
    			}
                adapter.notifyDataSetChanged(); 
                list.finishFootView();

                // The header comes back once there are 3 rows, which is at least 5 photos.
                if(rows>=3 && list.getHeaderViewsCount()==0){
                	list.addHeader();
                	if(app.menuindex==10) list.setSelection(0);
                	else list.setSelection(1);
            		}
            }  
  
            @Override  
            public void onLoadMore() {
               String url=picurl;

               url=url.replaceAll("&b=0", "&b="+begin);
               url=app.changeurl(url);
         	    
         		FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
         		fh.addHeader("Cookie", app.getCookiestr());
         		fh.get(url, new AjaxCallBack<Object>() {
         		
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
 	        			 list.finishFootView();
 	        		 }
 	        		 @Override
 	        		 public void onStart() {
 	        		 }
         		});
               
            } 
        });
		
		if(app.menuindex==10){
			list.removeHeader();	
			list.setSelection(0);
		}else list.setSelection(1);
		
		return list;
	}

	/**
	 * Fills one three-photo row. Each image is wvheight wide and wvheight*278/344 tall.
	 */
	public void setpicinfor(PSampleAdapter.ViewHolder holder,NewPic p1,NewPic p2,NewPic p3){
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)holder.miv1.getLayoutParams();
		// Integer arithmetic, multiplied before dividing: wvheight 200 gives 55600/344 = 161.
		linearParams.height=wvheight*278/344;
	    linearParams.width = wvheight;
	    holder.miv1.setLayoutParams(linearParams); 
	    // The mask view over each image gets the same LayoutParams object, so it keeps the image's
	    // size.
	    holder.mmiv1.setLayoutParams(linearParams); 
	    RelativeLayout.LayoutParams linearParams1 =(RelativeLayout.LayoutParams) holder.miv2.getLayoutParams();
	    linearParams1.height = wvheight*278/344;
	    linearParams1.width = wvheight;
	    holder.miv2.setLayoutParams(linearParams1); 
	    holder.mmiv2.setLayoutParams(linearParams1); 
	    RelativeLayout.LayoutParams linearParams2 =(RelativeLayout.LayoutParams)holder.miv3.getLayoutParams();
	    linearParams2.height = wvheight*278/344;
	    linearParams2.width = wvheight;
	    holder.miv3.setLayoutParams(linearParams2); 
	    holder.mmiv3.setLayoutParams(linearParams2); 
		
		// Only non-null slots load a picture, set a short location and get a tap handler, which
		// opens the photo through showphotopage.
		if(p1!=null){
			fb.display(holder.miv1,"http://oss.aliyuncs.com/photo-pic/"+p1.getLandscape());
			holder.title1.setText(getShortLocation(p1.getLocation()));
			final int pid1 = p1.getPhotoid();
			holder.miv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
							showphotopage(pid1,sold);
				}
			});
		}
		
		if(p2!=null){
			fb.display(holder.miv2, "http://oss.aliyuncs.com/photo-pic/"+p2.getLandscape());
			holder.title2.setText(getShortLocation(p2.getLocation()));
			final int pid2 = p2.getPhotoid();
			holder.miv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
								showphotopage(pid2,sold);
				}
			});
		}
		
		if(p3!=null){
			fb.display(holder.miv3, "http://oss.aliyuncs.com/photo-pic/"+p3.getLandscape());
			holder.title3.setText(getShortLocation(p3.getLocation()));
			final int pid3 = p3.getPhotoid();
			holder.miv3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
								showphotopage(pid3,sold);
				}
			});
		}
	}
	
	/**
	 * Fills one large-photo row, sized to keep the photo's own aspect ratio.
	 */
	public void setpicinfor(PSampleAdapter.ViewHolder holder,NewPic p1){
		holder.photoRow.setBackgroundColor(Color.BLACK);
		ViewGroup.LayoutParams lParams = holder.photoRowPic.getLayoutParams();
		// Example: wvheight 360 and a 1200x800 photo give width 720 and height 360*2*800/1200 =
		// 480. A width of 0 would make this throw.
		lParams.height = wvheight*2*p1.getHeight()/p1.getWidth();
		lParams.width = wvheight*2;
		holder.photoRowPic.setLayoutParams(lParams);
		
		if(p1!=null){
				fb.display(holder.photoRowPic, "http://oss.aliyuncs.com/photo-pic/" + p1.getOriginal());
				fb.display(holder.photoRowLogo, "http://www.photo-app.example/" + p1.getHeader());
				
				// The owner id travels in the logo's tag, so the shared click listener can read it
				// back from the view.
				holder.photoRowLogo.setTag(Integer.valueOf(p1.getOwner()));
				holder.photoRowLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(thecontext, SpaceActivity.class);
						// Opens the owner's SpaceActivity page with that uid and flag 1.
						intent.putExtra("uid", (Integer) v.getTag());
						intent.putExtra("flag", 1);
						thecontext.startActivity(intent);
					}
				});
				
				holder.photoRowTitle.setText(p1.getNick());
				// The date-time view shows the full location, and the position text shows the
				// shortened one.
				holder.photoRowDateTime.setText(p1.getLocation());
				holder.photoRowPositionTxt.setText(getShortLocation(p1.getLocation()));
				
				p1.getPhotoid();
				
				holder.photoRowPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
	}
	
	/**
	 * Fills one two-photo row with square cells; menuindex 10 makes the cells smaller.
	 */
	public void setpicinfor(PSampleAdapter.ViewHolder holder,NewPic p1,NewPic p2){
		ViewGroup.LayoutParams linearParams2 =holder.ll1.getLayoutParams();
		// Example: wvheight 240 and density 2 make dip2px(1) = 2, so the side is 238 for menuindex
		// 10 and 240*3/2-2 = 358 otherwise.
		if(app.menuindex==10){
		    linearParams2.width = wvheight-dip2px(1);
		    linearParams2.height = wvheight-dip2px(1);
		}else{
		    linearParams2.height = wvheight*3/2-dip2px(1);
		    linearParams2.width = wvheight*3/2-dip2px(1);
		}
		holder.ll1.setLayoutParams(linearParams2);
		
		// Both cell containers share one LayoutParams object, so they always get the same size.
		holder.lr2.setLayoutParams(linearParams2);
		
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)holder.miv1.getLayoutParams();
		if(app.menuindex==10){
			linearParams.height = wvheight-dip2px(1);
		    linearParams.width = wvheight-dip2px(1);
		}else{
			linearParams.height = wvheight*3/2-dip2px(1);
		    linearParams.width = wvheight*3/2-dip2px(1);
		}
	    holder.miv1.setLayoutParams(linearParams); 
	    holder.mmiv1.setLayoutParams(linearParams); 
	    holder.mmiv1.setVisibility(View.GONE);
	    holder.miv2.setLayoutParams(linearParams); 
	    holder.mmiv2.setLayoutParams(linearParams); 
	    holder.mmiv2.setVisibility(View.GONE);	
	    
	    ViewGroup.LayoutParams rllps=holder.rl1.getLayoutParams();
	    rllps.width = linearParams.width;
	    // The bottom bar under each image is as wide as the image and one ninth as tall: a 358
	    // side gives 39.
	    rllps.height = linearParams.height/9;
	    holder.rl1.setLayoutParams(rllps);
	    holder.rl2.setLayoutParams(rllps);
	    holder.maskL1.setVisibility(View.GONE);
	    holder.maskL2.setVisibility(View.GONE);
		
		if(p1!=null){
			fb.display(holder.miv1,"http://oss.aliyuncs.com/photo-pic/"+p1.getThumbnail());
			holder.title1.setText(p1.getLocation());
			holder.title1.setTextColor(Color.BLACK); 
				
			final int pid1 = p1.getPhotoid();
			holder.miv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
							showphotopage(pid1,sold);
				}
			});
			
			holder.miv1.setVisibility(View.VISIBLE);
			holder.rl1.setVisibility(View.VISIBLE);
		}else{
			// An empty slot, such as the second cell of the last row when the photo count is odd,
			// hides its image and its bar.
			holder.miv1.setVisibility(View.GONE);
			holder.rl1.setVisibility(View.GONE);
		}
		
		if(p2!=null){
			fb.display(holder.miv2, "http://oss.aliyuncs.com/photo-pic/"+p2.getThumbnail());
			holder.title2.setText(p2.getLocation());
			
			holder.title2.setTextColor(Color.BLACK); 
			holder.title1.setPadding(0, 0, 0, 0); 

			final int pid2 = p2.getPhotoid();
			holder.miv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
								showphotopage(pid2,sold);
				}
			});
			holder.rl2.setVisibility(View.VISIBLE);
			holder.miv2.setVisibility(View.VISIBLE);
		}else{
			holder.rl2.setVisibility(View.GONE);
			holder.miv2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts message 3 to the hosting activity's handler, with the task id as obj, the photo id as
	 * arg1 and the flag as arg2. Callers pass sold as the flag.
	 */
	public void showphotopage(int id,int flag){
		Handler handler=null;
		Message msg=null;
		// The context is cast to the activity type that matches menuindex (10, 18 or 22, otherwise
		// TaskActivity), so it must be that activity or the cast throws.
		if(app.menuindex==10) {
			handler=((TaskHistoryActivity)thecontext).handler;
			msg=((TaskHistoryActivity)thecontext).handler.obtainMessage();
		}else if(app.menuindex==18) {
			handler=((TaskManHuaActivity)thecontext).handler;
			msg=((TaskManHuaActivity)thecontext).handler.obtainMessage();
		}else if(app.menuindex==22) {
			handler=((TaskTuyaActivity)thecontext).handler;
			msg=((TaskTuyaActivity)thecontext).handler.obtainMessage();
		}else {
			handler=((TaskActivity)thecontext).handler;
			msg=((TaskActivity)thecontext).handler.obtainMessage();
	    }
		msg.what=3;
		
		List<NewPic> piclist=null;
		if(sold==0) piclist=getTaskPic();
		else piclist=getTaskSoldPic();
		
		// taskid is boxed to an Integer here, so the receiver must read obj as an Integer.
		msg.obj=taskid;

		msg.arg1=id;
		msg.arg2=flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * Parses a server page and saves or updates each photo in the cache. A JSON or cast error
	 * stops parsing quietly and keeps the rows saved up to that point.
	 */
	public void readphoto(String result,int start){
		FinalDb db = FinalDb.create(thecontext);
		try{
			JSONTokener jsonParser = new JSONTokener(result);
	    	JSONObject infor = (JSONObject) jsonParser.nextValue();
	    	// The server's begin value replaces the paging offset before the photo list is read,
	    	// so the next load more uses it.
	    	begin=infor.getInt("begin");
	    	List<NewPic> blist=new ArrayList<NewPic>();
	    	JSONArray tlist=infor.getJSONArray("tasklist");         			
   			if(tlist.length()>0){
				// Only the first entry of tasklist is read; its concernlist array holds the
				// photos, each tagged with this taskid by NewPic.data.
				JSONArray photolist=((JSONObject)tlist.get(0)).getJSONArray("concernlist");         			
				for(int i=0;i<photolist.length();i++){
					JSONObject onephoto=(JSONObject)photolist.get(i);         				
					NewPic aphoto=new NewPic();
					aphoto.data(onephoto,taskid);	
					// Rows are matched by photoid: a new id is inserted, and an existing one is
					// overwritten, so a photo is never duplicated.
					if(db.findAllByWhere(NewPic.class, "photoid="+aphoto.getPhotoid()).size()==0)
			         				db.save(aphoto);
			         		else db.update(aphoto, "photoid="+aphoto.getPhotoid());	
				}
   			}			
		}catch(JSONException e){			
		}catch(ClassCastException e1){			
		}
	}
	
	/**
	 * All cached photos of this task, ordered by the id column, which is the order the rows show
	 * them in.
	 */
	public List<NewPic> getTaskPic(){
         FinalDb db = FinalDb.create(thecontext);
         List<NewPic> picList =db.findAllByWhere(NewPic.class, "taskid="+taskid,"id");
   	     return picList;
	}

	/**
	 * Same as getTaskPic, but limited to rows whose sold value is above zero.
	 */
	public List<NewPic> getTaskSoldPic(){
        FinalDb db = FinalDb.create(thecontext);
        List<NewPic> picList =db.findAllByWhere(NewPic.class, "sold>0 and taskid="+taskid,"id");
  	     return picList;
	}
	
	// Cuts the text so that its GBK byte length does not exceed subLength
	private  String subString(String text, int subLength) {
        try {
            if (text == null) { return ""; }
            int tempSubLength = subLength;
            // The first cut keeps at most subLength characters, and the loop below shortens it
            // further until it fits in bytes.
            String subStringText = text.substring(0, text.length() < subLength ? text.length(): subLength);
            int subByetsLength = subStringText.getBytes("GBK").length;
            // Each pass lowers subLength by one and cuts again. Example: 11 Han characters (22 GBK
            // bytes) with a limit of 16 keep shrinking until 8 characters (16 bytes) remain.
            while (subByetsLength > tempSubLength) {
                int subLengthTemp = --subLength;
                subLengthTemp = subLengthTemp > text.length() ? text.length(): subLengthTemp;
                subStringText = text.substring(0, subLengthTemp);
                subByetsLength = subStringText.getBytes("GBK").length;
            }
            return subStringText;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
	
	/**
	 * Keeps the text before the first "市", cut to 16 GBK bytes, which is 8 Han characters: "上海市浦东"
	 * becomes "上海".
	 */
	public String getShortLocation(String loc){
		return subString(loc.split("市")[0],16);
	}

	/**
	 * Divides by the screen density and adds 0.5, so the cast rounds to the nearest whole number
	 * instead of truncating.
	 */
	public int px2dip(float pxValue) {
        final float scale = thecontext.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }
	/**
	 * Example: at density 1.5, dip2px(1) = (int)(1.5+0.5) = 2.
	 */
	public int dip2px(float dpValue) {
        final float scale = thecontext.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }
		
	/**
	 * One list row holding up to three photos. The shorter constructors leave the other slots
	 * null.
	 */
	private class PSampleItem {
		public NewPic p1,p2,p3;
		public PSampleItem(NewPic pi1,NewPic pi2,NewPic pi3) {
			p1 = pi1;p2=pi2;p3=pi3;
		}
		public PSampleItem(NewPic pi1) {
			p1 = pi1;
		}
		public PSampleItem(NewPic pi1,NewPic pi2) {
			p1 = pi1;p2=pi2;
		}
		 
	}
	
	/**
	 * The row layout depends on isBigBanner, then isThreePhoto. Only createListForBigBanner sets
	 * the first and only createList the second, and each stays true for this instance from then on.
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
	
		/**
		 * A resource id of 0 is passed because getView inflates each row itself.
		 */
		public PSampleAdapter(Context context) {
			super(context, 0); 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				if(isBigBanner) convertView=LayoutInflater.from(thecontext).inflate(R.layout.photo_table_for_one, null); 
				else if(isThreePhoto) convertView=LayoutInflater.from(thecontext).inflate(R.layout.photo_table, null);
				else convertView=LayoutInflater.from(thecontext).inflate(R.layout.photo_table_for_two_tuya, null);
				// The holder is stored as the view's tag, which is where the else branch reads it
				// back for recycled views.
				holder= createHolder(convertView,app.menuindex);	
				convertView.setTag(holder);
			} else holder = (ViewHolder) convertView.getTag();
			
			// Calls the setpicinfor overload that matches the layout, so each row's holder fields
			// fit the data filled in.
			if(isBigBanner) 	setpicinfor(holder, getItem(position).p1);
			else if(isThreePhoto) setpicinfor(holder, getItem(position).p1,getItem(position).p2,getItem(position).p3);
			else   setpicinfor(holder, getItem(position).p1,getItem(position).p2);
				
			return convertView;
		}
		
		/**
		 * Looks up only the views that exist in the chosen layout: the large-row set when
		 * isBigBanner is true, and the grid set otherwise.
		 */
		private ViewHolder createHolder(View layout,int flag){
			ViewHolder holder = new ViewHolder();
			if(isBigBanner){
				holder.photoRowLogo = (ImageView) layout.findViewById(R.id.photo_row_logo);
	            holder.photoRowTitle = (TextView) layout.findViewById(R.id.photo_row_title);
	            holder.photoRowDateTime = (TextView) layout.findViewById(R.id.photo_row_date_time);
	            holder.photoRowPic = (ImageView) layout.findViewById(R.id.photo_row_pic);
	            holder.photoRowPositionTxt = (TextView) layout.findViewById(R.id.photo_row_position_txt);
	            holder.photoRow = (RelativeLayout) layout.findViewById(R.id.photo_row_logo_layout);
			}else{
				holder.miv1 = (ImageView) layout.findViewById(R.id.photo_row_1);
				holder.miv2 = (ImageView) layout.findViewById(R.id.photo_row_2);
				holder.miv3 = (ImageView) layout.findViewById(R.id.photo_row_3);
				holder.title1 = (TextView) layout.findViewById(R.id.photo_row_title_1);
				holder.title2 = (TextView) layout.findViewById(R.id.photo_row_title_2);
				holder.title3 = (TextView) layout.findViewById(R.id.photo_row_title_3);
				holder.mmiv1 = (ImageView) layout.findViewById(R.id.photo_row_mask_1);
				holder.mmiv2 = (ImageView) layout.findViewById(R.id.photo_row_mask_2);
				holder.mmiv3 = (ImageView) layout.findViewById(R.id.photo_row_mask_3);
				holder.rl1=(RelativeLayout) layout.findViewById(R.id.photo_row_mask_bottom_1);
				holder.rl2=(RelativeLayout) layout.findViewById(R.id.photo_row_mask_bottom_2);
				holder.ll1=(RelativeLayout) layout.findViewById(R.id.photo_list_l);
				holder.lr2=(RelativeLayout) layout.findViewById(R.id.photo_list_r);
				holder.maskL1=(TextView) layout.findViewById(R.id.photo_row_mask_line_1);
				holder.maskL2=(TextView) layout.findViewById(R.id.photo_row_mask_line_2);
			}
			return holder;
		}
		
		/**
		 * Holds the views of the row layouts. Only the set that matches isBigBanner is filled,
		 * and the rest stay null.
		 */
		class ViewHolder { 
			RelativeLayout photoRow;
			RelativeLayout rl1,rl2;
			RelativeLayout ll1;
			RelativeLayout lr2;
			TextView title1,title2,title3;	
			TextView maskL1,maskL2;
			ImageView miv1;
			ImageView miv2;
			ImageView miv3;
			ImageView mmiv1;
			ImageView mmiv2;
			ImageView mmiv3;
				ImageView photoRowLogo;
	            TextView photoRowTitle;
	            TextView photoRowDateTime;
	            ImageView photoRowPic;
	            TextView photoRowPositionTxt;	            
		}
	}
}
