/*
 * Builds pull-to-refresh lists of tasks that are read from the local task store (taskdb) and shown
 * either as rows of two image tiles (createListPhoto) or as one tile per row (createListAudio).
 * Pulling to refresh or loading more sends a GET request with the app cookie, hands the response
 * string to taskdb.readtask, and then rebuilds the adapter from taskdb.getTaskByPri(sort). The
 * constructor fixes the shared state used by every list it creates: sizes, sort and goal filters,
 * the image loader and the handler. Each tile stores its task in the view tag, and a tap passes
 * that task to showtaskpage, which forwards it to the handler.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.db.NewTaskManger;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.DipPxUtils;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskHisListOverView{
	/**
	 * Priority key passed to getTaskByPri and sent as the sort parameter of every request.
	 */
	private int sort = 0;
	/**
	 * Sent as the goal parameter only when greater than zero.
	 */
	private int goal = 0;
	/**
	 * Reference width and height in pixels that all tile sizes are computed from.
	 */
	private int width;
	private int height;
	/**
	 * Sent as the his parameter on load-more, and only while app.menuindex is 10.
	 */
	private int typeIndex = 0;
	private Context context;
	private FinalBitmap fb;
	private NewTaskManger taskdb;
	private PhotoApplication app;
	/**
	 * Receives the open-task messages built by showtaskpage.
	 */
	private Handler handler;
	/**
	 * Creates one FinalBitmap loader whose placeholder drawable is shown while tile images
	 * download; the remaining arguments are copied into fields for later list building.
	 */
	public TaskHisListOverView(Context mcontext,PhotoApplication mapp,int mwidth,int mheight,int menuindex,int gl, View fv, int typeInd,Handler mHandler){
		app = mapp;
		context = mcontext;
		width = mwidth;
		height = mheight;
		taskdb = app.getTaskDb();
		fb = FinalBitmap.create(mcontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		sort = menuindex;
		goal = gl;
		typeIndex = typeInd;
		handler = mHandler;
	}
	/**
	 * Returns a list showing two tasks per row, already filled from local data and wired for
	 * refresh and load-more requests.
	 */
	public RefreshListView createListPhoto(View ad1, View ad2){
		RefreshListView list = new RefreshListView(context);
		TSampleAdapter adapter = new TSampleAdapter(context);//初始化列表适配器
		// Optional header views are added before setAdapter, because older Android versions reject
		// headers added after an adapter is set.
		if(ad1!=null){
			list.addHeaderView(ad1);
		}
		if(ad2!=null){
			list.addHeaderView(ad2);
		}
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		list.setLayoutParams(linearParams);
		adapter.clear();
		List<NewTask> tlist = taskdb.getTaskByPri(sort);
		// Pairs tasks into rows, rounding up so an odd last task gets its own row; for example, 5
		// tasks give ceil(2.5) = 3 rows, and the third row holds index 4 with a null right slot.
		int rows = (int)Math.ceil(tlist.size()/2.0);
		// With two tasks or fewer (under two rows) the pull header is removed and the footer
		// finished, since there is nothing further to scroll to.
		if(rows<2){
			list.removeHeader();
			list.finishFootView();
		}
		for(int i=0;i<rows;i++){
			NewTask pp1 = null;
			NewTask pp2 = null;
			if(i*2<tlist.size()){
				pp1 = tlist.get(i*2);
			}
			if(i*2+1<tlist.size()){
				pp2 = tlist.get(i*2+1);
			}
			
			adapter.add(new TSampleItem(pp1,pp2));
		}
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
        	@Override
        	public Object fetchData() {
        		// A refresh always asks for the first page (b=0); sort and goal are appended after
        		// buildCityUrl so they sit at the end of the final URL.
        		String url = "https://www.taskboard.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        		url = app.buildCityUrl(url);
        		url+="&sort="+sort;
        		if(goal>0){url+="&goal="+goal;}
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
        		fh.addHeader("Cookie", app.getCookiestr());
				fh.get( url, new AjaxCallBack<Object>() {

			    @Override
			    public void onLoading(long count, long current) {
			    }

			    @Override
			    public void onStart() {
			    }

				@Override
				public void onSuccess(Object t) {
					// The second argument matches the offset in the request: 0 here, and
					// taskdb.begin on load-more.
					taskdb.readtask((String) t,0,0);
					list.refreshdone();
				}

				@Override
				    public void onFailure(Throwable t, int errorNo,
				            String strMsg) {
					list.refreshFailed();
					// Shows a long toast asking the user to check their network settings.
					Toast.makeText(context, "网络故障，请检查网络设置!" , Toast.LENGTH_LONG).show();
				    }

				});
        		// The request is asynchronous, so this returns null at once and the outcome is
        		// reported through refreshdone or refreshFailed in the callback.
        		return null;
        	}
        	
        	@Override
        	public void onDataFetched(Object obj) {
        		adapter.clear();
        		List<NewTask> tlist = taskdb.getTaskByPri(sort);
        		int rows = (int)Math.ceil(tlist.size()/2.0);
        		if(rows<2){
        			list.removeHeader();
        			list.finishFootView();
        		}
        		for(int i=0;i<rows;i++){
        			NewTask pp1 = null;
        			NewTask pp2 = null;
        			if(i*2<tlist.size()){
        				pp1 = tlist.get(i*2);
        			}
        			if(i*2+1<tlist.size()){
        				pp2 = tlist.get(i*2+1);
        			}
        			
        			adapter.add(new TSampleItem(pp1,pp2));
        		}
        		adapter.notifyDataSetChanged();
        		list.finishFootView();
        		// Once more than two tasks exist and no header views remain, the pull header is
        		// restored and the list is scrolled past it to position 1.
        		if(tlist.size() > 2 && list.getHeaderViewsCount() == 0){
        			list.addHeader();
        			list.setSelection(1);
        		}
        	}
        	@Override
        	public void onLoadMore() {
        		String url = "https://www.taskboard.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        		// Replaces the zero offset with taskdb.begin; for example, begin 32 turns b=0 into
        		// b=32 so the server returns the next page.
        		url = url.replaceAll("&b=0", "&b="+taskdb.begin);
        	
        		if(app.menuindex==10){
	        		url+="&his="+typeIndex;
        		}
        		url = app.buildCityUrl(url);
        		url+="&sort="+sort;
        		if(goal>0){url+="&goal="+goal;}
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
        		fh.addHeader("Cookie", app.getCookiestr());
				fh.get( url, new AjaxCallBack<Object>() {

			    @Override
			    public void onLoading(long count, long current) {
			    }

			    @Override
			    public void onStart() {
			    }

				@Override
				public void onSuccess(Object t) {
					taskdb.readtask((String) t,taskdb.begin,0);
					// Rebuilding after the store has been updated appends the new page and ends
					// the footer loading state.
					onDataFetched(null);
				}

				@Override
				    public void onFailure(Throwable t, int errorNo,
				            String strMsg) {
					    // Rebuilding even on failure also ends the footer loading state, showing
					    // only what is already stored.
					    onDataFetched(null);
					    Toast.makeText(context, "网络故障，请检查网络设置!" , Toast.LENGTH_LONG).show();
				    }

				});
        }});
		// Starts the list at position 1 rather than at the top row.
		list.setSelection(1);
		return list;
	}
	/**
	 * Same request and refresh flow as createListPhoto, but each task becomes its own row through
	 * the one-argument TSampleItem, so only the left tile is filled.
	 */
	public RefreshListView createListAudio(View ad1, View ad2){
		RefreshListView list = new RefreshListView(context);
		TSampleAdapter adapter = new TSampleAdapter(context);//初始化列表适配器
		if(ad1!=null){
			list.addHeaderView(ad1);
		}
		if(ad2!=null){
			list.addHeaderView(ad2);
		}
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		list.setLayoutParams(linearParams);
		adapter.clear();
		List<NewTask> tlist = taskdb.getTaskByPri(sort);
		// Two tasks or fewer means two rows or fewer here, so the header is dropped at the same
		// task count as in the photo list.
		if(tlist.size() <=2){
			list.removeHeader();
			list.finishFootView();
		}
		for(int i=0;i<tlist.size();i++){
			NewTask ti = tlist.get(i);
			adapter.add(new TSampleItem(ti));
		}
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
        	@Override
        	public Object fetchData() {
        		String url = "https://www.taskboard.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        		url = app.buildCityUrl(url);
        		url+="&sort="+sort;
        		if(goal>0){url+="&goal="+goal;}
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
        		fh.addHeader("Cookie", app.getCookiestr());
				fh.get( url, new AjaxCallBack<Object>() {

			    @Override
			    public void onLoading(long count, long current) {
			    }

			    @Override
			    public void onStart() {
			    }

				@Override
				public void onSuccess(Object t) {
					taskdb.readtask((String) t,0,0);
					list.refreshdone();
				}

				@Override
				    public void onFailure(Throwable t, int errorNo,
				            String strMsg) {
					list.refreshFailed();
					Toast.makeText(context, "网络故障，请检查网络设置!" , Toast.LENGTH_LONG).show();
				    }

				});
        		return null;
        	}
        	
        	@Override
        	public void onDataFetched(Object obj) {
        		// Rebuilds one row per stored task, then applies the same header-restore rule as
        		// the photo list.
        		adapter.clear();
        		List<NewTask> tlist = taskdb.getTaskByPri(sort);
        			for(int i=0;i<tlist.size();i++){
        				NewTask ti = tlist.get(i);
        				adapter.add(new TSampleItem(ti));
        			}
        			adapter.notifyDataSetChanged();
        			list.finishFootView();
        		if(tlist.size() > 2 && list.getHeaderViewsCount() == 0){
        			list.addHeader();
        			list.setSelection(1);
        		}
        	}
        	@Override
        	public void onLoadMore() {
        		String url = "https://www.taskboard.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        		// Same paging substitution as the photo list: b takes the current taskdb.begin.
        		url = url.replaceAll("&b=0", "&b="+taskdb.begin);
        	
        		if(app.menuindex==10){
        			url+="&his="+typeIndex;
        		}
        		url = app.buildCityUrl(url);
        		url+="&sort="+sort;
        		if(goal>0){url+="&goal="+goal;}
        		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
        		fh.addHeader("Cookie", app.getCookiestr());
				fh.get( url, new AjaxCallBack<Object>() {

			    @Override
			    public void onLoading(long count, long current) {
			    }

			    @Override
			    public void onStart() {
			    }

				@Override
				public void onSuccess(Object t) {
					taskdb.readtask((String) t,taskdb.begin,0);
					onDataFetched(null);
				}

				@Override
				    public void onFailure(Throwable t, int errorNo,
				            String strMsg) {
					    // Rebuilds from local data on failure so the footer stops loading.
					    onDataFetched(null);
					    Toast.makeText(context, "网络故障，请检查网络设置!" , Toast.LENGTH_LONG).show();
				    }

				});
        }});
		list.setSelection(1);
		return list;
	}
	/**
	 * Adapter whose items are TSampleItem pairs; it passes 0 as the resource id because getView
	 * inflates its own layout.
	 */
	public class TSampleAdapter extends ArrayAdapter<TSampleItem> {
	    public TSampleAdapter(Context context) {
	        super(context, 0);
	    }

	    /**
	     * Caches the child views of a row so recycled rows skip findViewById; only the fields that
	     * createHolder fills are set.
	     */
	    class ViewHolder {
	    	LinearLayout photoRow;
            ImageView photoRowPic;
            ImageView photoRowLogo;
            TextView photoRowTitle;
            TextView photoRowDateTime;
            TextView photoRowPositionTxt;
            ImageView miv1;
            ImageView miv2;
            ImageView miv3;
            TextView title1;
            TextView title2;
            TextView title3;
            RelativeLayout ll1;
            RelativeLayout lr2;
            RelativeLayout rl1;
            RelativeLayout rl2;
            RelativeLayout layoutL;
            RelativeLayout layoutR;
            ImageView logoL;
            ImageView logoR;
            TextView titleL;
            TextView titleR;
            ImageView shareL;
            ImageView shareR;
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;

	        // A new row inflates the two-photo layout and keeps its holder in the view tag; a
	        // recycled row reads that holder back.
	        if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_table_for_two_photo, null);
	            holder = createHolder(convertView,0);
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }

	        // Every row, including single-task rows, is drawn by setTaskForPhoto; a null t2 hides
	        // the right tile.
	        setTaskForPhoto(holder, getItem(position).t1,getItem(position).t2);
	        return convertView;
	    }

	    /**
	     * Looks up the two images, titles, bottom masks and tile containers of the two-photo
	     * layout.
	     */
	    private ViewHolder createHolder(View layout ,int flag) {
	        ViewHolder holder = new ViewHolder();
	        holder.miv1 = (ImageView) layout.findViewById(R.id.photo_row_1);
	        holder.miv2 = (ImageView) layout.findViewById(R.id.photo_row_2);
	        holder.title1 = (TextView) layout.findViewById(R.id.photo_row_title_1);
	        holder.title2 = (TextView) layout.findViewById(R.id.photo_row_title_2);
	        holder.rl1 = (RelativeLayout) layout.findViewById(R.id.photo_row_mask_bottom_1);
	        holder.rl2 = (RelativeLayout) layout.findViewById(R.id.photo_row_mask_bottom_2);
	        holder.ll1 = (RelativeLayout) layout.findViewById(R.id.photo_list_l);
	        holder.lr2 = (RelativeLayout) layout.findViewById(R.id.photo_list_r);
	        
	        return holder;
	    }



	}

	private class TSampleItem {
	    public NewTask t1;
	    public NewTask t2;

		
		public TSampleItem(NewTask tag1,NewTask tag2) {
	        t1 = tag1;
	        t2 = tag2;
	    }
	    /**
	     * Leaves t2 null, so the row renders only its left tile.
	     */
	    public TSampleItem(NewTask tag1) {
	        t1 = tag1;
	    }

	}
	/**
	 * Sizes both tiles of a row and binds each task to its tile, hiding a tile whose task is null.
	 */
	private void setTaskForPhoto(TSampleAdapter.ViewHolder holder,NewTask t1,NewTask t2){
		ViewGroup.LayoutParams linearParams = holder.ll1.getLayoutParams();
		// Each tile takes half the width minus one dip, and its height is height*420/1850 minus
		// one dip; for example, width 1080 and height 1850 give 540 and 420 pixels before the dip
		// is subtracted.
		linearParams.width = width/2-DipPxUtils.dip2px(context, 1);
		linearParams.height = height*420/1850-DipPxUtils.dip2px(context, 1);
		holder.ll1.setLayoutParams(linearParams);
		// Both containers, and below both images and masks, share one LayoutParams object, so the
		// two tiles always get identical sizes.
		holder.lr2.setLayoutParams(linearParams);
		
		RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams)  holder.miv1.getLayoutParams();
		linearParams2.width = width/2-DipPxUtils.dip2px(context, 1);
		linearParams2.height = height*420/1850-DipPxUtils.dip2px(context, 1);
		holder.miv1.setLayoutParams(linearParams2);
		holder.miv2.setLayoutParams(linearParams2);
		
		holder.miv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.miv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		ViewGroup.LayoutParams rllps = holder.rl1.getLayoutParams();
		rllps.width = linearParams2.width;
		// The bottom mask spans the full tile width and a quarter of its height; for example, a
		// 400 px tile gets a 100 px mask.
		rllps.height = linearParams2.height/4;
		holder.rl1.setLayoutParams(rllps);
		holder.rl2.setLayoutParams(rllps);
		
		RelativeLayout.LayoutParams titleLps = (RelativeLayout.LayoutParams) holder.title1.getLayoutParams();
		// Pins each title to the bottom of its parent so the text sits over the mask.
		titleLps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		holder.title1.setLayoutParams(titleLps);
		holder.title2.setLayoutParams(titleLps);
		if(t1!=null){
			// An empty logo name shows the bundled default image instead of loading one from the
			// image host.
			if(!t1.getLogo().equals("")){
				// The left image is requested at 100 by 100, while the right one uses the loader's
				// default size.
				fb.display(holder.miv1,"http://oss.aliyuncs.com/task-pic/"+t1.getLogo(),100,100);
			}else{
				holder.miv1.setImageResource(R.drawable.defaultpng);
			}
			
			
			holder.title1.setText(t1.getSubject());
			holder.title1.setGravity(Gravity.BOTTOM);
			holder.title1.setEllipsize(TextUtils.TruncateAt.END);
			holder.title1.setTextSize(DipPxUtils.dip2px(context, 7));
			// The task is kept in the tag, and the click handler reads it back from there, so a
			// recycled view opens the task it was last bound to.
			holder.miv1.setTag(t1);
			holder.miv1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					NewTask tt = (NewTask)v.getTag();
					showtaskpage(tt);
				}
				
			});
			holder.miv1.setVisibility(ImageView.VISIBLE);
			holder.rl1.setVisibility(ImageView.VISIBLE);
		}else{
			// With no task, both the image and its mask are hidden.
			holder.miv1.setVisibility(ImageView.GONE);
			holder.rl1.setVisibility(ImageView.GONE);
		}
		if(t2!=null){
			if(!t2.getLogo().equals("")){
				fb.display(holder.miv2,"http://oss.aliyuncs.com/task-pic/"+t2.getLogo());
			}else{
				holder.miv2.setImageResource(R.drawable.defaultpng);
			}
			holder.title2.setText(t2.getSubject());
			holder.title2.setGravity(Gravity.BOTTOM);
			holder.title2.setEllipsize(TextUtils.TruncateAt.END);
			holder.title2.setTextSize(DipPxUtils.dip2px(context, 7));
			holder.miv2.setTag(t2);
			holder.miv2.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					NewTask tt = (NewTask)v.getTag();
					showtaskpage(tt);
				}
				
			});
			holder.rl2.setVisibility(ImageView.VISIBLE);
			holder.miv2.setVisibility(ImageView.VISIBLE);
		}else{
			holder.rl2.setVisibility(ImageView.GONE);
			holder.miv2.setVisibility(ImageView.GONE);
		}
	}
	/**
	 * Builds the two-card layout from the layoutL/layoutR, logo, title and share views, using
	 * sizes scaled from a 1080 by 1920 reference.
	 */
	private void setTaskForHisList(TSampleAdapter.ViewHolder holder,NewTask t1,NewTask t2){
		LinearLayout.LayoutParams layoutLPSL = (LinearLayout.LayoutParams) holder.layoutL.getLayoutParams();
		layoutLPSL.setMargins(0, DipPxUtils.dip2px(context, 8), DipPxUtils.dip2px(context, 4), 0);
		layoutLPSL.width = width/2-DipPxUtils.dip2px(context, 9);
		// Card height scales with height; for example, 1920 gives 600 px and 1280 gives 400 px.
		layoutLPSL.height = height*600/1920;
		holder.layoutL.setLayoutParams(layoutLPSL);
		// Side padding scales with width; for example, 1080 gives 34 px and 720 gives 22 px,
		// because integer division drops the fraction.
		holder.layoutL.setPadding(width*34/1080, 0, width*34/1080, 0);
		LinearLayout.LayoutParams layoutLPSR = (LinearLayout.LayoutParams)  holder.layoutR.getLayoutParams();
		layoutLPSR.setMargins(DipPxUtils.dip2px(context, 4), DipPxUtils.dip2px(context, 8), 0, 0);
		layoutLPSR.width =  width/2-DipPxUtils.dip2px(context, 9);
		layoutLPSR.height = height*600/1920;
		holder.layoutR.setLayoutParams(layoutLPSR);
		holder.layoutR.setPadding(width*34/1080, 0, width*34/1080, 0);
		
		RelativeLayout.LayoutParams titleLPS = (RelativeLayout.LayoutParams)  holder.titleL.getLayoutParams();
		// The title width and the square logo side are both height*450/1920, so the title lines up
		// with the logo above it.
		titleLPS.width = height*450/1920;
		titleLPS.height = height*70/1920;
		holder.titleL.setLayoutParams(titleLPS);
		holder.titleR.setLayoutParams(titleLPS);
		holder.titleL.setPadding(0, DipPxUtils.dip2px(context, 1), 0, DipPxUtils.dip2px(context, 1));
		holder.titleR.setPadding(0, DipPxUtils.dip2px(context, 1), 0, DipPxUtils.dip2px(context, 1));
		
		RelativeLayout.LayoutParams logoLPS = (RelativeLayout.LayoutParams) holder.logoL.getLayoutParams();
		logoLPS.width = height*450/1920;
		logoLPS.height = height*450/1920;
		holder.logoL.setLayoutParams(logoLPS);
		holder.logoR.setLayoutParams(logoLPS);
		
		RelativeLayout.LayoutParams shareLPS = (RelativeLayout.LayoutParams) holder.shareL.getLayoutParams();
		shareLPS.height = height*70/1920;
		holder.shareL.setLayoutParams(shareLPS);
		holder.shareR.setLayoutParams(shareLPS);
		if(t1!=null){
			if(!t1.getLogo().equals("")){
				fb.display(holder.logoL,"http://oss.aliyuncs.com/task-pic/"+t1.getLogo());
			}else{
				holder.logoL.setImageResource(R.drawable.defaultpng);
			}
			holder.titleL.setText(t1.getSubject());
			holder.logoL.setTag(t1);
			holder.logoL.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					NewTask tt = (NewTask)v.getTag();
					showtaskpage(tt);
				}
				
			});
			holder.shareL.setTag(t1);
			holder.shareL.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					NewTask tt = (NewTask)v.getTag();
					// Joins the subject, description, logo path and a task page link with the task
					// id, separated by "&/&", into one sharecontent string that is passed to
					// MyIntent.
					MyIntent shareintent = new MyIntent(context,"sharecontent://"+tt.getSubject()+"&/&"+tt.getDescription()+"&/&"+"www.taskboard.example/"+tt.getLogo()+"&/&"+"m.taskboard.example/wap/index.html?tid="+tt.getTaskid());
				}
				
			});
			holder.logoL.setVisibility(ImageView.VISIBLE);
			holder.layoutL.setVisibility(ImageView.VISIBLE);
		}else{
			// With no left task, the whole left card is hidden along with its logo.
			holder.logoL.setVisibility(ImageView.GONE);
			holder.layoutL.setVisibility(ImageView.GONE);
		}
		if(t2!=null){
			if(!t2.getLogo().equals("")){
				fb.display(holder.logoR,"http://oss.aliyuncs.com/task-pic/"+t2.getLogo());
			}else{
				holder.logoR.setImageResource(R.drawable.defaultpng);
			}
			holder.titleR.setText(t2.getSubject());
			holder.logoR.setTag(t2);
			holder.logoR.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					NewTask tt = (NewTask)v.getTag();
					showtaskpage(tt);
				}
				
			});
			holder.shareR.setTag(t2);
			holder.shareR.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					NewTask tt = (NewTask)v.getTag();
					MyIntent shareintent = new MyIntent(context,"sharecontent://"+tt.getSubject()+"&/&"+tt.getDescription()+"&/&"+"www.taskboard.example/"+tt.getLogo()+"&/&"+"m.taskboard.example/wap/index.html?tid="+tt.getTaskid());
				}
				
			});
			holder.logoR.setVisibility(ImageView.VISIBLE);
			holder.layoutR.setVisibility(ImageView.VISIBLE);
		}else{
			// With no right task, the whole right card is hidden along with its logo.
			holder.logoR.setVisibility(ImageView.GONE);
			holder.layoutR.setVisibility(ImageView.GONE);
		}
	}

	// Asks the handler to open the page of the given task (message 9).
	public void showtaskpage(NewTask tt){
		// obtainMessage takes the message from the handler's pool and sets the handler as its
		// target.
		Message msg = handler.obtainMessage();
		msg.what = 9;
		msg.obj = tt;
		handler.sendMessage(msg);
	}
}
