/*
 * Builds a pull-to-refresh list of tasks read from the local task store held by the application,
 * picking the set to show by taskflag: 1 for getUserTask, 2 for getJoinTask, 3 for getAppTask.
 * createList fills a TSampleAdapter from the store, and getView binds each row through
 * setv2taskinfor. Refresh and load-more fetch task JSON from the server and pass it to
 * taskdb.readtask, and the rows are then rebuilt from the store, never from the response itself.
 * The constructor writes the context, application and width into static fields, so the last
 * instance built sets them for showtaskpage and for every other instance.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.MytaskActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.db.NewTaskManger;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.pic.TaskPictureActivity2;
import com.obmevia.photo.util.FinalHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MytaskView{

	/**
	 * Image loader created in the constructor; images still loading show the default drawable
	 * until the download finishes.
	 */
	private FinalBitmap fb;
	/**
	 * Static and overwritten by each constructor call; showtaskpage casts it to MytaskActivity, so
	 * it must be that activity.
	 */
	private static Context thecontext;
	private static PhotoApplication app=null;
	/**
	 * Base image width in pixels used only by settaskinfor to size its three pictures.
	 */
	private static int wvheight=0;
	/**
	 * Selects the task set, the server's f parameter (1→2, 2→3, 3→4), the empty-list message and
	 * which image field a row shows; values outside 1 to 3 leave tlist null.
	 */
	private int taskflag=1;
	/**
	 * 0 means the network was unavailable when the view was built, which switches the empty-list
	 * text to a network-error message.
	 */
	private int netflag=1;
	private NewTaskManger taskdb;
	
	
	public MytaskView(Context context,PhotoApplication ap,int wvh,int flag,int nflag)
	{
		thecontext=context;
		app=ap;
		wvheight=wvh;
		taskdb=app.getTaskDb();
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
		taskflag=flag;
		netflag=nflag;
	}
	
	public  RefreshListView createList()
	{
		// The returned list owns its adapter and refresh listener; the anonymous callbacks below
		// capture it to report refresh results.
		final RefreshListView list=new RefreshListView(thecontext);
		list.setDividerHeight(0);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		list.setLayoutParams(linearParams); 
		List<NewTask> tlist=null;
		if(taskflag==1)
		{
			tlist=taskdb.getUserTask(app.getuserid());
		}
		if(taskflag==2)
		{
			tlist=taskdb.getJoinTask();
		}
		if(taskflag==3)
		{
			tlist=taskdb.getAppTask();
		}
		// An empty store adds a header view holding the empty message instead of rows.
		if(tlist.size()==0)
		{
			FrameLayout noneLayout=(FrameLayout)LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
			list.addHeaderView(noneLayout);
			TextView tt=(TextView) noneLayout.findViewById(R.id.none_content_title);
			if(netflag==0)
			{
				tt.setText("网络错误，请检查网络设置。");
			}else
			{
				if(taskflag==1)tt.setText("你还没有发布过任务");
				if(taskflag==2)tt.setText("你还没有参与过任务");
				if(taskflag==3)tt.setText("你还没有领取过任务");
			}	
		}	
		
		final TSampleAdapter adapter = new TSampleAdapter(thecontext);
		list.setAdapter(adapter);
		adapter.clear();
		// Empty lists drop the footer, and lists shorter than six rows also drop the pull header
		// and mark the footer finished, so short lists cannot trigger load-more.
		if(tlist.size()==0)list.removeFooter();
		if(tlist.size()<6){  list.removeHeader(); list.finishFootView();}
		for (int i=0;i<tlist.size();i++)
		{
			NewTask ti=tlist.get(i);
			adapter.add(new TSampleItem(ti));
		}
		list.setOnRefreshListener(new RefreshListView.RefreshListener()
		{
			@Override
			public Object fetchData() {
				// Requests the first page (b=0, s=16); app.changeurl is expected to fill in the
				// uppercase placeholders.
				String url="";
				if(taskflag==1)url="https://www.tasks.example/api/tl.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				if(taskflag==2)url="https://www.tasks.example/api/tl.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";	
				if(taskflag==3)url="https://www.tasks.example/api/tl.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	    		url=app.changeurl(url);
	    		
	    		FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
	    		// The session cookie from the application is sent with each request so the server
	    		// can identify the user.
	    		fh.addHeader("Cookie", app.getCookiestr());
	    		fh.get(url, new AjaxCallBack(){
	    			@Override
	    			public void onLoading(long count, long current){}
	    			@Override
	    			public void onSuccess(Object t) 
	    			{     
	    				// Offset 0 is passed to readtask as the start position; the list itself is
	    				// redrawn only once onDataFetched reads the store again.
	    				taskdb.readtask((String)t,0,taskflag);
	    				list.refreshdone();  
	    			}
	    			@Override
	    			public void onStart() {
	    			}		
	    			@Override
	    			public void onFailure(Throwable t, int errorNo, String strMsg)
	    			{
	    				list.refreshFailed();
						Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();								
	    			}  		
	    		});
				// Returns at once, before the request completes; the result reaches the list
				// through the callbacks, not through this return value.
				return null;
			}
			@Override
			public void onDataFetched(Object obj) {
				// Rebuilds the whole adapter from the store rather than appending, so rows already
				// shown and rows from a new page come from one read.
				adapter.clear();
				List<NewTask> tlist=null;
				if(taskflag==1)
				{
					tlist=taskdb.getUserTask(app.getuserid());
				}
				if(taskflag==2)
				{
					tlist=taskdb.getJoinTask();
				}
				if(taskflag==3)
				{
					tlist=taskdb.getAppTask();
				}
				for (int i=0;i<tlist.size();i++)
				{
					NewTask ti=tlist.get(i);
					adapter.add(new TSampleItem(ti));
				}
				adapter.notifyDataSetChanged();
				list.finishFootView();
				// Once six or more rows exist, the header removed for short lists comes back;
				// setSelection(1) scrolls past it, since header views take the positions before
				// adapter rows.
				if(tlist.size()>=6){ 
					if(list.getHeaderViewsCount()==0)
					{
						list.addHeader();
						list.setSelection(1);
					}
				}	 	
			}
			
			@Override
			public void onLoadMore()
			{
				String url="";
				if(taskflag==1)url="https://www.tasks.example/api/tl.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				if(taskflag==2)url="https://www.tasks.example/api/tl.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";	
				if(taskflag==3)url="https://www.tasks.example/api/tl.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// Turns the first-page query into a next-page query by putting the store's current
				// begin offset in place of b=0; with begin 16 the query carries b=16.
				url=url.replaceAll("&b=0", "&b="+taskdb.begin);
	    		url=app.changeurl(url);
	    		
	    		FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
	    		fh.addHeader("Cookie", app.getCookiestr());
	    		fh.get(url, new AjaxCallBack(){
	    			@Override
	    			public void onLoading(long count, long current){}
	    			@Override
	    			public void onSuccess(Object t)
	    			{     
	    				// Stores the page at taskdb.begin, then rebuilds the list from the store.
	    				taskdb.readtask((String)t,taskdb.begin,taskflag);
	    				onDataFetched(null);
	    			}
	    			@Override
	    			public void onStart() {
	    			}		
	    			@Override
	    			public void onFailure(Throwable t, int errorNo, String strMsg)
	    			{
	    				// On failure the list is still rebuilt so the footer is reset by
	    				// finishFootView, and a toast reports the error.
	    				onDataFetched(null);
				    	Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();								
	    			}  		
	    		});
				
			}
			
		});
		// Starts scrolled past position 0, where the header or empty-message view sits when
		// present.
		list.setSelection(1);
		return list;
	}
	
	
	public class TSampleAdapter extends ArrayAdapter<TSampleItem> {
		public TSampleAdapter(Context context) {
			super(context,0);
		}
		 
		/**
		 * Recycles convertView when the list supplies one; both branches inflate the same layout
		 * and bind through setv2taskinfor, so taskflag only affects which image setv2taskinfor
		 * loads.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				if (taskflag==3) {
					v = LayoutInflater.from(thecontext).inflate(R.layout.v2_task_item, null);
				}else
				{
					v = LayoutInflater.from(thecontext).inflate(R.layout.v2_task_item, null);	
				}	
			}	
			TSampleItem data = getItem(position);
			NewTask ti=data.tag;
			if (taskflag==3) {
				setv2taskinfor(v,ti);
			}else
			{
				setv2taskinfor(v,ti);	
			}	
			return v;
		}
	}
	
	private class TSampleItem {
		public View v = null;
		public NewTask tag;
		public int tid=0;
		public TSampleItem(NewTask tag) {
			this.tag = tag;
			this.tid=tag.getTaskid();
		}
	}
	
	
	
	/**
	 * Binds a title, a price and a logo image into a layout with the table3 ids; a row click opens
	 * the task page.
	 */
	public void setv4taskinfor(View layout,NewTask ti1)
	{
		TextView titlev1 = (TextView) layout.findViewById(R.id.v2_task_table3_title);
		TextView pricev1 = (TextView) layout.findViewById(R.id.v2_task_table3_price);
		ImageView miv1 = (ImageView) layout.findViewById(R.id.v2_task_table3_cover);
		
		titlev1.setText(ti1.getSubject());
		pricev1.setText("￥"+ti1.getPrice());
		if(!ti1.getLogo().equals(""))
		{
			fb.display(miv1,"http://oss.aliyuncs.com/task-pic/" + ti1.getLogo());
		}else
		{
			miv1.setImageResource(R.drawable.defaultpng);
		}
		
		layout.setTag(ti1);
		layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,1);
			}
		});
	}
	
	
	/**
	 * Fills one row from a task; the status overrides the title: 4, 5 and 1 prefix it and cut it
	 * to 12 characters, and status 4 also replaces the days-left text.
	 */
	public void setv2taskinfor(View layout,NewTask ti)
	{
		TextView titlev = (TextView) layout.findViewById(R.id.v2_task_title);
		ImageView newstat = (ImageView) layout.findViewById(R.id.v2_task_new_stat);
		TextView durationv = (TextView) layout.findViewById(R.id.v2_task_dayleft);
		TextView pricev = (TextView) layout.findViewById(R.id.v2_task_price);
		ImageView miv = (ImageView) layout.findViewById(R.id.v2_task_cover_pic);
		
		Button abtn = (Button) layout.findViewById(R.id.v2_task_apply_btn);
		ImageButton cbtn = (ImageButton) layout.findViewById(R.id.v2_task_capture_btn);
		ImageView astat = (ImageView) layout.findViewById(R.id.v2_task_apply_stst);
		
		TextView descv = (TextView) layout.findViewById(R.id.v2_task_desc);
			
		// A saved value of exactly "True" shows the applied icon; anything else shows the plain
		// icon.
		if(ti.getSaved().equals("True")){
			astat.setImageResource(R.drawable.v1applyicon1);
		}else
		{
			astat.setImageResource(R.drawable.v1applyicon);
		}

		// Hides the new-task marker once more than three whole days have passed since the publish
		// date.
		if(getStartDay(ti.getPubtime())>3)
		{
			newstat.setVisibility(View.GONE);
		}
		
		titlev.setText(ti.getSubject());
		durationv.setText("还剩" + getDuration(ti.getEndtime()) + "天");
		
		if(ti.getStat()==4)
		{
			titlev.setText(cutString("审核中  "+ti.getSubject(),12));
			durationv.setText("任务审核中。");
		}
		if(ti.getStat()==5)
		{
			titlev.setText(cutString("已停止  "+ti.getSubject(),12));
		}
		if(ti.getStat()==1)
		{
			titlev.setText(cutString("已结束 "+ti.getSubject(),12));
		}
		
		pricev.setText("￥"+ti.getPrice());
		
		descv.setText(ti.getDescription());
		miv.setScaleType(ImageView.ScaleType.FIT_XY);
		
	    
	    // Set 3 prefers the landscape image and falls back to the logo; set 1 uses the logo and
	    // set 2 the thumbnail; an empty name shows the default drawable.
	    if(taskflag==3)
	    {
	    	if(!ti.getLandscape().equals("")){	
				fb.display(miv,"http://oss.aliyuncs.com/task-pic/" + ti.getLandscape());
			}else if(!ti.getLogo().equals(""))
			{
				fb.display(miv,"http://oss.aliyuncs.com/task-pic/" + ti.getLogo());
			}else{
				miv.setImageResource(R.drawable.defaultpng);
				}
	    }
	    
	    if(taskflag==1)
	    {
	    	if(!ti.getLogo().equals(""))
			{
				fb.display(miv,"http://oss.aliyuncs.com/task-pic/" + ti.getLogo());
			}else{
				miv.setImageResource(R.drawable.defaultpng);
			}	 
	    }
	    
	    
	    if(taskflag==2)
	    {
	    	if(!ti.getThumbnail().equals(""))
			{
				fb.display(miv,"http://oss.aliyuncs.com/task-pic/" + ti.getThumbnail());
			}else{
				miv.setImageResource(R.drawable.defaultpng);
			}	 
	    }
		
	    abtn.setVisibility(View.GONE);
	    
	    cbtn.setVisibility(View.GONE);
	    
	    if(ti.getStat()!=0){
  			cbtn.setVisibility(View.GONE);
	    }
	    
	    // The task id is kept in the button's tag so one listener type can serve every recycled
	    // row.
	    cbtn.setTag(ti.getTaskid());
	    cbtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				int id=(Integer) v.getTag();
				taskcapture(id);
			}
		});
	    
	    // The whole row carries its task so a click opens that task's page.
	    layout.setTag(ti);
	    layout.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,1);
			}
		});
	}
	
	 /**
	  * Counts whole days since a yyyy-MM-dd date; the long division truncates before ceil, so 3.9
	  * days (336960000 ms) gives 3, and future dates give 0.
	  */
	 public int getStartDay(String starttime) {
			long st = getTime(starttime);
			long nt = System.currentTimeMillis();
			int dru = (int) Math.ceil((nt - st) / (1000 * 60 * 60 * 24));
			if (dru <= 0)dru = 0;
			return dru;
	 }
	 
	 /**
	  * Whole days left before a yyyy-MM-dd date, truncated the same way; an end date that has
	  * passed or cannot be parsed gives "0".
	  */
	 public String getDuration(String endtime) {
			long et = getTime(endtime);
			long nt = System.currentTimeMillis();
			int dru = (int) Math.ceil((et - nt) / (1000 * 60 * 60 * 24));
			if (dru <= 0)
				dru = 0;
			return "" + dru;
		}
	 
	 /**
	  * Parses a date at local midnight; a string that does not parse leaves the result at 0.
	  */
	 public long getTime(String user_time) {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        long re_time = 0l;
	        try {
	            Date d = sdf.parse(user_time);
	            re_time = d.getTime();
	        } catch (ParseException e) {
	        }
	        return re_time;
	    }
	 
	 /**
	  * A string of at least len characters keeps its first len and gains "..."; a 12-character
	  * string with len 12 still becomes 15 characters.
	  */
	 public String cutString(String str, int len) {
			if (str.length() >= len) {
				char[] b = str.toCharArray();
				String s = new String(b, 0, len);
				s += "...";
				str = s;
			}
			return str;
	}
	
	/**
	 * Binds a layout with the new_task ids: three task pictures, title, days left and price, and
	 * hides the operation bar.
	 */
	public void settaskinfor(View layout,NewTask ti)
	{
		TextView titlev = (TextView) layout.findViewById(R.id.new_task_title);
		ImageView miv1 = (ImageView) layout.findViewById(R.id.new_task_pic_1);
		ImageView miv2 = (ImageView) layout.findViewById(R.id.new_task_pic_2);
		ImageView miv3 = (ImageView) layout.findViewById(R.id.new_task_pic_3);		
		
		TextView durationv = (TextView) layout.findViewById(R.id.time_to_finish);
		TextView pricev = (TextView) layout.findViewById(R.id.task_price);
		
	    ImageView cbtn = (ImageView) layout.findViewById(R.id.newtask_capture);
	    RelativeLayout obtn = (RelativeLayout) layout.findViewById(R.id.task_oper_bar);
	    obtn.setVisibility(View.GONE);
	    Button tbtn = (Button) layout.findViewById(R.id.task_infor_button);
	    
	    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)miv1.getLayoutParams();
	    // Height is wvheight×278/344 with the multiply done first; wvheight 344 gives 278 high by
	    // 344 wide.
	    linearParams.height = wvheight*278/344;linearParams.width=wvheight;
        miv1.setLayoutParams(linearParams);
        miv1.setScaleType(ImageView.ScaleType.FIT_XY);
        
        LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams)miv2.getLayoutParams();
        linearParams1.height = wvheight*278/344;linearParams1.width=wvheight;
        miv2.setLayoutParams(linearParams1);
        miv2.setScaleType(ImageView.ScaleType.FIT_XY);
        
        LinearLayout.LayoutParams linearParams2 =(LinearLayout.LayoutParams)miv3.getLayoutParams();
        linearParams2.height = wvheight*278/344;linearParams2.width=wvheight;
        miv3.setLayoutParams(linearParams2);
        miv3.setScaleType(ImageView.ScaleType.FIT_XY);

		titlev.setText(ti.getSubject());
		titlev.setTag(ti);
		titlev.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,1);
			}
		});
		
		tbtn.setTag(ti);
		tbtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				NewTask tt=(NewTask)v.getTag();
				showtaskpage(tt,1);
			}
		});
		
		// Uses the task's own duration value instead of computing days from an end date as
		// getDuration does.
		durationv.setText("还剩" + ti.getDuration() + "天");
		pricev.setText("￥"+ti.getPrice());

		cbtn.setTag(ti.getTaskid());
	    cbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id=(Integer) v.getTag();
				taskcapture(id);
			}
		});
	}
	
	public static void taskcapture(int id)
	{
		
	}
	
	/**
	 * Opens TaskPictureActivity2 for the task id with a fixed colour extra; the page argument is
	 * not used.
	 */
	public static void showtaskpage(NewTask tt,int page) {
		Intent intent=new Intent();
		intent.setClass(thecontext, TaskPictureActivity2.class);
		intent.putExtra("syscolor", 0xFFF55F6B);
		intent.putExtra("taskid", tt.getTaskid());
		((MytaskActivity) thecontext).startActivity(intent);
	}
}
