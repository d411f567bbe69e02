/*
 * Builds a pull-to-refresh list of photo tasks read from the local task store, with ads from an
 * AdInfoManager spliced in between them, and binds each row through TSampleAdapter. createList
 * fills the list once, then attaches refresh and load-more callbacks. These fetch the task list
 * URL over HTTP with the application's cookie, feed the response to the task store and ad manager,
 * and rebuild the rows from the store. The instance-wide listItems is cleared and rebuilt on every
 * pass. Row clicks post messages to the TaskListActivity handler, so the constructor's Context
 * must be that activity. Context, application and picture size are static, so the latest
 * constructed instance sets them for all instances.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskListActivity;
import com.obmevia.photo.db.NewTaskManger;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.AdInfoManager;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskOverview {
	/**
	 * Static, so each new instance replaces the application and context seen by every instance and
	 * by the static showtaskpage methods.
	 */
	private static PhotoApplication app =null;
	private static Context thecontext;
	/**
	 * Side length of the three pictures in settaskinfor: 77% of the wh constructor argument,
	 * truncated, so wh 400 gives 308.
	 */
	private static int wvheight=0;
	/**
	 * Priority key used both to read tasks from the store and as the sort query parameter; the
	 * value 10 hides the new-task marker in task rows.
	 */
	private int sort=0;
	/**
	 * Sent as the goal parameter only when greater than zero.
	 */
	private int goal=0;
	private NewTaskManger taskdb;
	/**
	 * Start time of the current load-more request, used only to log how long the response took.
	 */
	private long curtime;
	private AdInfoManager mAdInfoManager;
	private View adview=null;
	/**
	 * Sent as the his parameter on load-more when the application's menuindex is 10.
	 */
	private int typeIndex = 0;
	private FinalBitmap fb;
	/**
	 * c must be a TaskListActivity, because showtaskpage casts the stored context to it. The
	 * FinalBitmap shows the default picture while remote images load.
	 */
	public TaskOverview(Context c,PhotoApplication ap,int wh,int sortt,int pgoal,View adv,int typeInd,AdInfoManager adInfoManager){
		thecontext=c;
		app=ap;
		this.sort=sortt;
		this.goal=pgoal;
		this.adview=adv;
		wvheight=(int)(wh*0.77);
		taskdb=app.getTaskDb();
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		typeIndex = typeInd;
		mAdInfoManager = adInfoManager;
	}
	/**
	 * Builds and fills the list synchronously from what the task store and ad manager already
	 * hold, then attaches the refresh listener; vt1 and vt2, when not null, become headers in that
	 * order.
	 */
	public RefreshListView createList(View vt1,View vt2){
    	final RefreshListView list=new RefreshListView(thecontext);
    	final TSampleAdapter adapter = new TSampleAdapter(thecontext);
    	if(vt1!=null){
    		list.addHeaderView(vt1);
    	}
    	if(vt2!=null){
    		list.addHeaderView(vt2);
    	}
    	list.setAdapter(adapter);
    	list.setDividerHeight(0);
    	LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(-1, -1);
    	list.setLayoutParams(linearParams);
    	
		// Same row building as onDataFetched: tasks in store order, then ads inserted after every
		// adplace tasks.
		adapter.clear();
		List<NewTask> tlist=taskdb.getTaskByPri(sort);
		List<AdInfo> aList = mAdInfoManager.getAdList();
		listItems.clear();
		for(int i=0;i<tlist.size();i++){
			listItems.add(new ListItem(TYPE_TASK, tlist.get(i), null));
		}
		// getAdplace() must be nonzero here, or the integer division throws ArithmeticException.
		if(aList.size()>0){
			// With adrepeat 0 each ad is used at most once. Example: 6 tasks, 1 ad, adplace 2: at
			// i 3 ad 0 is inserted at index 2, and since 3/3 equals the ad count the loop stops,
			// giving t,t,ad,t,t,t,t.
			if(mAdInfoManager.getAdrepeat()==0){
				int  totalLength = tlist.size()+aList.size(),i;
				int  tmpLength = tlist.size()+tlist.size()/mAdInfoManager.getAdplace();
				for( i=1;i<=totalLength;i++){
					// Ads left over once every slot among the tasks is filled are appended at the
					// end. Example: 3 tasks, 3 ads, adplace 3: ad 0 goes to index 3, then ads 1
					// and 2 are appended, giving 6 items.
					if(i>tmpLength){//大于列表足够长度
						listItems.add(new ListItem(TYPE_AD, null,aList.get((i-tlist.size()-1)%aList.size())));
					}else{
						if(i%(mAdInfoManager.getAdplace()+1)==0){
							// Inserting at i-1 shifts the later tasks down, so that position holds
							// the ad; the ad index is the slot number minus one, wrapped by the ad
							// count.
							listItems.add(i-1,new ListItem(TYPE_AD, null,aList.get(((i/(mAdInfoManager.getAdplace()+1))-1)%aList.size())));
							if(i/(mAdInfoManager.getAdplace()+1)==aList.size()){
								break;
							}
						}
					}
				}
			}else{
				// Any other adrepeat: ads repeat cyclically after every adplace tasks until the
				// tasks run out. Example: 5 tasks, 1 ad, adplace 2: totalLength 7, ad 0 goes in at
				// indexes 2 and 5, giving t,t,ad,t,t,ad,t.
				int  totalLength = tlist.size()+tlist.size()/mAdInfoManager.getAdplace(),i;					  
				for(i=1;i<=totalLength;i++){
					if(i%(mAdInfoManager.getAdplace()+1)==0){
						listItems.add(i-1,new ListItem(TYPE_AD, null,aList.get(((i/(mAdInfoManager.getAdplace()+1))-1)%aList.size())));
					}
				}
			}
		}
		for(int i=0;i<listItems.size();i++){
	    	adapter.add(listItems.get(i));
		}
		// Ads count as rows here. With five or fewer rows the header is removed and the footer
		// finished; onDataFetched adds the header back once more than five tasks exist.
		if(listItems.size()<=5){
			list.removeHeader();
			list.finishFootView();
		}
    	list.setOnRefreshListener(new RefreshListView.RefreshListener() {

    		// The request is asynchronous, so null is returned at once and results arrive in the
    		// callbacks below.
    		public Object fetchData() {
    			String url="https://www.photo-tasks.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    			url=app.buildCityUrl(url);
    			url+="&sort="+sort;
    			if(goal>0){url+="&goal="+goal;}
    			FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
    			fh.addHeader("Cookie", app.getCookiestr());
    			fh.get(url, new AjaxCallBack<Object>(){
    			
    				public void onSuccess(final Object obj) {
    					// One response string feeds both stores: tasks are read at offset 0, then
    					// the ad list is cleared before the same response's ads are read, so ads
    					// from earlier responses do not pile up.
    					taskdb.readtask((String)obj, 0, 0);
    					mAdInfoManager.clear();
    					mAdInfoManager.readData((String)obj);
    					list.refreshdone();
    				}
			
    				@Override
    				public void onFailure(Throwable t, int errorNo, String strMsg) {
    					// Marks the refresh failed and shows a long toast telling the user the
    					// network failed and to check the network settings.
    					list.refreshFailed();
    					Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
    				}
	
    			});
    			return null;
    		}

    		// Rebuilds every row from the store rather than appending, so refresh and load-more
    		// both show the store's full current list; obj is ignored.
    		public void onDataFetched(Object obj) {
    			adapter.clear();
    			List<NewTask> tlist=taskdb.getTaskByPri(sort);
    			List<AdInfo> aList = mAdInfoManager.getAdList();
    			listItems.clear();
    			for(int i=0;i<tlist.size();i++){
    				listItems.add(new ListItem(TYPE_TASK, tlist.get(i), null));
    			}
    			if(aList.size()>0){
    				if(mAdInfoManager.getAdrepeat()==0){
    					int  totalLength = tlist.size()+aList.size(),i;
    					int  tmpLength = tlist.size()+tlist.size()/mAdInfoManager.getAdplace();
    					for( i=1;i<=totalLength;i++){
    						if(i>tmpLength){//大于列表足够长度
    							listItems.add(new ListItem(TYPE_AD, null,aList.get((i-tlist.size()-1)%aList.size())));
    						}else{
    							if(i%(mAdInfoManager.getAdplace()+1)==0){
    								listItems.add(i-1,new ListItem(TYPE_AD, null,aList.get(((i/(mAdInfoManager.getAdplace()+1))-1)%aList.size())));
    								if(i/(mAdInfoManager.getAdplace()+1)==aList.size()){
    									break;
    								}
    							}
    						}
    					}
    				}else{
    					int  totalLength = tlist.size()+tlist.size()/mAdInfoManager.getAdplace(),i;					  
    					for(i=1;i<=totalLength;i++){
    						if(i%(mAdInfoManager.getAdplace()+1)==0){
    							listItems.add(i-1,new ListItem(TYPE_AD, null,aList.get(((i/(mAdInfoManager.getAdplace()+1))-1)%aList.size())));
    						}
    					}
    				}
    			}
    			for(int i=0;i<listItems.size();i++){
    		    	adapter.add(listItems.get(i));
    			}
    			adapter.notifyDataSetChanged();
    			list.finishFootView();
    			// Tests the task count, not the row count used in createList; setSelection(1) then
    			// scrolls past the re-added header.
    			if(tlist.size()>5&&list.getHeaderViewsCount()==0){
    				list.addHeader();
    				list.setSelection(1);
    			}
    		}

    		// Requests the next page by putting the store's begin offset in the b parameter,
    		// stores the result at that offset, and rebuilds the whole list.
    		public void onLoadMore() {
    			curtime=System.currentTimeMillis();
    			Log.v("time", "more:"+System.currentTimeMillis());
    			String url="https://www.photo-tasks.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    			// replaceAll takes a regex, but "&b=0" has no special characters, so it matches
    			// literally.
    			url=url.replaceAll("&b=0", "&b="+taskdb.begin);
    			if(app.menuindex == 10){
    				url+="&his="+typeIndex;
    			}
    			url=app.buildCityUrl(url);
    			url+="&sort="+sort;
    			if(goal>0){url+="&goal="+goal;}
    			FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
    			fh.addHeader("Cookie", app.getCookiestr());
    			fh.get(url, new AjaxCallBack<Object>(){
    			
    				public void onSuccess(final Object obj) {
    					Log.v("time", "success:"+(System.currentTimeMillis()-curtime));
    					curtime=System.currentTimeMillis();
    					taskdb.readtask((String)obj, taskdb.begin, 0);
    					// onDataFetched runs on both success and failure, so the footer is
    					// finished either way.
    					onDataFetched(null);
    				}
						
    				public void onFailure(Throwable t, int errorNo, String strMsg) {
    					onDataFetched(null);
    					Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
    				}
    			});
    			}
    	});
    	// Selects position 1, the row after the first header.
    	list.setSelection(1);

		return list;
	}
	/**
	 * Binds a task to a standalone row view, looking up its child views on each call; the adapter
	 * uses the ViewHolder overload instead. getSaved and getLogo are compared with equals, so
	 * neither may be null.
	 */
	public void setv2taskinfor(View lv,NewTask ti){	
		TextView titlev=(TextView)lv.findViewById(R.id.v2_task_title);
    	ImageView newstat=(ImageView)lv.findViewById(R.id.v2_task_new_stat);
    	TextView durationv=(TextView)lv.findViewById(R.id.v2_task_dayleft);
    	TextView pricev=(TextView)lv.findViewById(R.id.v2_task_price);
    	ImageView miv=(ImageView)lv.findViewById(R.id.v2_task_cover_pic);
       	Button abtn=(Button)lv.findViewById(R.id.v2_task_apply_btn);
       	ImageView astat=(ImageView)lv.findViewById(R.id.v2_task_apply_stst);
       	TextView descv=(TextView)lv.findViewById(R.id.v2_task_desc);
       	// Only the exact string True counts as saved; any other value shows the unsaved icon.
       	if(ti.getSaved().equals("True")){
       		astat.setImageResource(R.drawable.v1applyicon1);
       	}else{astat.setImageResource(R.drawable.v1applyicon);}
    	// Tasks published three or fewer whole days ago get the new marker, except when sort is
    	// 10.
    	int stday=getStartDay(ti.getPubtime());
    	if(stday>3){newstat.setVisibility(View.GONE);}
    	else{
    		if(sort!=10){
    			newstat.setVisibility(View.VISIBLE);
    		}else{
    			newstat.setVisibility(View.GONE);
    		}
    	}
    	titlev.setText(ti.getSubject());
    	// Shows the view count followed by the word for views.
    	durationv.setText(ti.getPv()+"次浏览");
    	if(sort==10){
    	}
    	pricev.setText("￥"+ti.getPrice());
    	descv.setText(ti.getDescription());
    	miv.setScaleType(ScaleType.FIT_XY);
    	// An empty logo name shows the bundled default picture; otherwise the name is appended to
    	// a fixed image host path and loaded by FinalBitmap.
    	if(!ti.getLogo().equals("")){
			fb.display(miv, "http://oss.aliyuncs.com/qie-zi-pic/" + ti.getLogo());
		}else{
			miv.setImageResource(R.drawable.defaultpng);
		}
       	
    	// The task is carried in the button's tag, so the listener reads whichever task was bound
    	// last.
    	abtn.setTag(ti);
    	abtn.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				NewTask tt=(NewTask)v.getTag();
 				 	collectTask(tt.getTaskid());
 			}
 		});
    	lv.setTag(ti);
        lv.setOnClickListener(new OnClickListener(){
   	 	public void onClick(View v) {
   	 		showtaskpage((NewTask)v.getTag(),1);
   	 		}
        });
	}
	/**
	 * Runs on every bind, including recycled rows, so every field and both listeners are reset;
	 * anything left unset would show or act on a previous task. The row listener captures ti
	 * directly instead of using a tag.
	 */
	public void setv2taskinfor(TSampleAdapter.ViewHolder holder,final NewTask ti,int position){
       	if(ti.getSaved().equals("True")){
       		holder.astat.setImageResource(R.drawable.v1applyicon1);
       	}else{holder.astat.setImageResource(R.drawable.v1applyicon);}
    	int stday=getStartDay(ti.getPubtime());
    	if(stday>3){holder.newstat.setVisibility(View.GONE);}
    	else{
    		if(sort!=10){
    			holder.newstat.setVisibility(View.VISIBLE);
    		}else{
    			holder.newstat.setVisibility(View.GONE);
    		}
    	}
    	holder.titlev.setText(ti.getSubject());
    	holder.durationv.setText(ti.getPv()+"次浏览");
    	if(sort==10){
    	}
    	holder.pricev.setText("￥"+ti.getPrice());
    	holder.descv.setText(ti.getDescription());
    	holder.miv.setScaleType(ScaleType.FIT_XY);
    	if(!ti.getLogo().equals("")){
			fb.display(holder.miv, "http://oss.aliyuncs.com/qie-zi-pic/" + ti.getLogo());
		}else{
			holder.miv.setImageResource(R.drawable.defaultpng);
		}
    	holder.abtn.setTag(ti);
    	holder.abtn.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				NewTask tt=(NewTask)v.getTag();
 				 	collectTask(tt.getTaskid());
 			}
 		});
    	holder.taskItemView.setOnClickListener(new OnClickListener(){
   	 	public void onClick(View v) {
   	 		showtaskpage(ti,1);
   	 		}
        });
	}
	/**
	 * The values double as adapter view types, so they must stay within 0 and 1 to fit
	 * getViewTypeCount of 2.
	 */
	private static final int TYPE_TASK = 0;
	private static final int TYPE_AD = 1;
	/**
	 * Built by createList and onDataFetched, then copied into the adapter; cleared at the start of
	 * each rebuild.
	 */
	private List<ListItem> listItems = new ArrayList<ListItem>();
	public class TSampleAdapter extends ArrayAdapter<ListItem>{
		/**
		 * Resource id 0 is passed because getView inflates its own layouts.
		 */
		public TSampleAdapter(Context context) {
            super(context, 0); 
        }
		
		 @Override
		    public int getItemViewType(int position) {
		        // Any type other than TYPE_AD falls back to TYPE_TASK.
		        return getItem(position).type == TYPE_TASK ? TYPE_TASK :getItem(position).type == TYPE_AD?TYPE_AD:TYPE_TASK;
		    }
		    
		    @Override
		    public int getViewTypeCount() {
		        // Two types make ListView keep separate recycle pools, so a recycled convertView
		        // always carries a layout and holder of the same kind.
		        return 2;
		    }
		    
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	ViewHolder holder = null;
		        if (convertView == null) {
		        	if(getItemViewType(position) == TYPE_TASK){
		        		convertView = LayoutInflater.from(thecontext).inflate(R.layout.v2_task_item, null);
			            holder = createHolder(convertView, "task");
		        	}else if(getItemViewType(position) == TYPE_AD){
		        		convertView = LayoutInflater.from(thecontext).inflate(R.layout.layout_ad, null);
			            holder = createHolder(convertView, "ad");
		        	}
		            convertView.setTag(holder);
		        } else {
		        	 holder = (ViewHolder) convertView.getTag();
		        }
		        ListItem ti = getItem(position);
		        if(getItemViewType(position) == TYPE_TASK){
		        	setv2taskinfor(holder, ti.task, position);
		        }else if(getItemViewType(position) == TYPE_AD){
		        	setAdInfo(holder, ti.ad, position);
		        }
		        
		        return convertView;
		    }
		    
	    /**
	     * Fills only the fields for its kind; the others stay null.
	     */
	    private ViewHolder createHolder(View v, String type) {
	    	ViewHolder holder=new ViewHolder();
	    	if(type.equals("task")){
		    	holder.taskItemView = (LinearLayout)v.findViewById(R.id.v2_task_item_layout);
		    	holder.titlev=(TextView)v.findViewById(R.id.v2_task_title);
		    	holder.newstat=(ImageView)v.findViewById(R.id.v2_task_new_stat);
		    	holder.durationv=(TextView)v.findViewById(R.id.v2_task_dayleft);
		    	holder.pricev=(TextView)v.findViewById(R.id.v2_task_price);
		    	holder.miv=(ImageView)v.findViewById(R.id.v2_task_cover_pic);
		       	holder.abtn=(Button)v.findViewById(R.id.v2_task_apply_btn);
		       	holder.astat=(ImageView)v.findViewById(R.id.v2_task_apply_stst);
		       	holder.descv=(TextView)v.findViewById(R.id.v2_task_desc);
	    	}else if(type.equals("ad")){
	    		holder.adView = (ImageView)v.findViewById(R.id.ad_view);
	    		holder.bottomLine = v.findViewById(R.id.ad_view_line2);
	    		holder.adItemView = (LinearLayout)v.findViewById(R.id.ad_item_layout);
	    	}
	       	return holder;
	    }
	    
	    class ViewHolder {
	    	LinearLayout taskItemView;
	    	LinearLayout adItemView;
	        TextView titlev;
	    	ImageView newstat;
	    	TextView durationv;
	    	TextView pricev;
	    	ImageView miv;
	       	Button abtn;
	       	ImageView astat;
	       	ImageView adView;
	       	View bottomLine;
	       	TextView descv;
	    }
	}
	
	/**
	 * Loads the ad picture, sizes it to the screen width while keeping the ad's aspect ratio, and
	 * sends clicks as an ad message. Example: screen width 1080, ad 640 by 200 gives height
	 * 1080*200/640 = 337. Width and height must be integer strings, and width must be nonzero.
	 */
	public void setAdInfo(TSampleAdapter.ViewHolder holder, final AdInfo ad, int position){
		if(ad!=null&&holder!=null){
			if(!StringUtils.isEmpty(ad.getPic())){
				fb.display(holder.adView, ad.getPic());
			}
			if(!StringUtils.isEmpty(ad.getWidth())&&!StringUtils.isEmpty(ad.getHeight())){
				int picWidth = Integer.parseInt(ad.getWidth());
				int picHeight = Integer.parseInt(ad.getHeight());
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(-1, -1);
				lps.height = DisplayUtil.getDisplayWidthPixels(thecontext)*picHeight/picWidth;
				holder.adView.setLayoutParams(lps);
			}
			
			holder.adView.setOnClickListener(new OnClickListener(){
				   	 	public void onClick(View v) {
				   	 		showtaskpage(ad,1);
				   	 		}
			       });
		}
		// This styling runs even when ad is null, so holder must not be null.
		holder.adItemView.setBackgroundColor(thecontext.getResources().getColor(R.color.qiezi_lightwhite));
		// Six density-independent pixels of padding on every side.
		int mpadding = DisplayUtil.dip2px(thecontext, dpadding);
		holder.adItemView.setPadding(mpadding, mpadding, mpadding, mpadding);
		holder.bottomLine.setVisibility(View.VISIBLE);
	}
	private float dpadding = 6.0f;
	/**
	 * Whole days since a yyyy-MM-dd time. The long division truncates before Math.ceil sees the
	 * value, so 1.9 days gives 1. Future times give 0, and an unparsable string counts from epoch
	 * 0, giving a large number that hides the new marker.
	 */
	public int getStartDay(String starttime){
	       long st=getTime(starttime);
	       long nt=System.currentTimeMillis();
	       int dru=(int)Math.ceil((nt-st)/(1000*3600*24));
	       if(dru<=0)dru=0;
	       return dru;
	}
	/**
	 * Whole days left until endtime, as a string, truncated the same way and floored at 0; an
	 * unparsable end time gives "0".
	 */
	public String getDuration(String endtime){
	       long et=getTime(endtime);
	       long nt=System.currentTimeMillis();
	       int dru=(int)Math.ceil((et-nt)/(1000*3600*24));
	       if(dru<=0)dru=0;
	       return ""+dru;
	}
	/**
	 * Parses in the default time zone with a new formatter per call, reading from the start so any
	 * trailing text is ignored; a ParseException yields 0.
	 */
	public long getTime(String user_time){
		    long re_time=0;
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		    try {
				Date d=sdf.parse(user_time);
				 re_time=d.getTime();
			} catch (ParseException e) {
			}      
	        return re_time;  
	 } 
    /**
     * Keeps the first length characters and appends "..." when the string is at least that long,
     * so "abcdef" with length 6 gives "abcdef...".
     */
    public String cutString(String s,int length){
    	if(s.length()>=length){
    		char[] b=s.toCharArray();
    		s=new String(b, 0, length);
    		s+="...";
    	}
    	return s;
    	
    }
	/**
	 * Binds a task to the three-picture layout. The title and info button open page 1, any picture
	 * opens page 2, apply calls collectTask, and capture calls taskcapture with the task id.
	 */
	public void settaskinfor(View lv,NewTask ti){	
		TextView titlev=(TextView)lv.findViewById(R.id.new_task_title);
    	ImageView miv1=(ImageView)lv.findViewById(R.id.new_task_pic_1);
    	ImageView miv2=(ImageView)lv.findViewById(R.id.new_task_pic_2);
    	ImageView miv3=(ImageView)lv.findViewById(R.id.new_task_pic_3);
    	TextView durationv=(TextView)lv.findViewById(R.id.time_to_finish);
    	TextView pricev=(TextView)lv.findViewById(R.id.task_price);
    	ImageView cbtn=(ImageView)lv.findViewById(R.id.newtask_capture);
       	Button abtn=(Button)lv.findViewById(R.id.apply_task_button);
       	Button tbtn=(Button)lv.findViewById(R.id.task_infor_button);
       	ImageView astat=(ImageView)lv.findViewById(R.id.apply_task_stat);
       	if(ti.getSaved().equals("True")){
       		astat.setImageResource(R.drawable.v1applyicon1);
       	}else{astat.setImageResource(R.drawable.v1applyicon);}
	   	// Each picture is wvheight wide and wvheight*278/344 tall, so wvheight 308 gives 248; the
	   	// cast needs each picture's parent to be a LinearLayout.
	   	LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) miv1.getLayoutParams();
		linearParams.height = wvheight*278/344;
	   	linearParams.width = wvheight;
	   	miv1.setLayoutParams(linearParams);
		miv1.setScaleType(ScaleType.FIT_XY);
	   	
		LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) miv2.getLayoutParams();
		linearParams1.height = wvheight*278/344;
		linearParams1.width = wvheight;
		miv2.setLayoutParams(linearParams1);
		miv2.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams linearParams2 =(LinearLayout.LayoutParams) miv3.getLayoutParams();
	   	linearParams2.height = wvheight*278/344;
	   	linearParams2.width = wvheight;
	   	miv3.setLayoutParams(linearParams2);
		miv3.setScaleType(ScaleType.FIT_XY);
    	titlev.setText(ti.getSubject());
    	titlev.setTag(ti);
    	titlev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,1);
			}
		});
    	
    	tbtn.setTag(ti);
    	tbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,1);
			}
		});
    	abtn.setTag(ti);
    	abtn.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				NewTask tt=(NewTask)v.getTag();
 				 	collectTask(tt.getTaskid());
 			}
 		});
    	miv1.setTag(ti);
    	miv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,2);
			}
		});
    	miv2.setTag(ti);
    	miv2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,2);
			}
		});
    	miv3.setTag(ti);
    	miv3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,2);
			}
		});
    	// Shows the task's duration as a count of days left.
    	durationv.setText("还剩"+ti.getDuration()+"天");
    	pricev.setText("￥"+ti.getPrice());
    	// The int id is autoboxed into the tag and unboxed again in the listener.
    	cbtn.setTag(ti.getTaskid());
    	cbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					int id=(Integer)v.getTag();
					taskcapture(id);
			}
		});
	}
	public static void taskcapture(int id){
	}
	public void collectTask(int taskid){
	}
	/**
	 * Posts what 9 with the task as obj and the page as arg1 to the activity's handler; the cast
	 * throws unless thecontext is a TaskListActivity.
	 */
	public static void showtaskpage(NewTask tt,int page){
			Message msg=((TaskListActivity)thecontext).handler.obtainMessage();
			msg.what=9;
			msg.obj=tt;
			msg.arg1=page;
			((TaskListActivity)thecontext).handler.sendMessage(msg);	
	}

	/**
	 * Same as the task version, but with what 8 and the ad as obj.
	 */
	public static void showtaskpage(AdInfo ad,int page){
		Message msg=((TaskListActivity)thecontext).handler.obtainMessage();
		msg.what=8;
		msg.obj=ad;
		msg.arg1=page;
		((TaskListActivity)thecontext).handler.sendMessage(msg);	
}



	/**
	 * Pairs a task with its id, read once at construction, and an optional view.
	 */
	private class TSampleItem{
		public View v=null;
		public NewTask tag;
		public int tid;
		public TSampleItem(NewTask t){
			tag=t;
			tid=tag.getTaskid();
		}
	}
	/**
	 * Only the field matching type is set; the other is null.
	 */
	private class ListItem{
		public int type;
		public NewTask task;
		public AdInfo ad;
		public ListItem(int ptype, NewTask ptask, AdInfo pad){
			type = ptype;
			task = ptask;
			ad = pad;
		}
	}

}
