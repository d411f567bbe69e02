/*
 * Shows one of three photo lists as a three-column grid, using pictures cached in the local
 * PhotoDb and refreshed from the server through afinal's FinalHttp. createList reads the cached
 * pictures and packs them three to a row into a PSampleAdapter. It also wires pull-to-refresh and
 * load-more handlers: each fetches a page, stores it with readphoto and rebuilds the rows.
 * setpicinfor binds each row's views and clicks. Outside edit mode a tap posts a message to
 * MyphotoActivity's handler; in edit mode taps toggle photo ids in piddellist, which delpic later
 * sends to the server. The context must be a MyphotoActivity because handler is reached through a
 * cast.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.MyphotoActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MyPhotoView {
	private Context thecontext;
	private PhotoApplication app = null;
	/**
	 * Pixel width given to every thumbnail; the height is derived from it in setpicinfor.
	 */
	private int wvheight=0;
	/**
	 * 0 means normal browsing and 1 means edit mode; setpicinfor, the click handlers and
	 * showphotopage all branch on it.
	 */
	private int editflag = 0;
	/**
	 * Photo ids the user has ticked for deletion; click handlers toggle entries, indellist reads
	 * it and delpic sends it.
	 */
	private List<Integer> piddellist=new ArrayList<Integer>();
	private PhotoDb photodb;
	private FinalBitmap fb;
	private  TextView ebtn = null;
	private  TextView cbtn = null;
	/**
	 * Selects the list: 1, 2 and 3 map to PhotoDb list codes 4, 5 and 6 (menuindex + 3), and also
	 * choose the request flag and the message arg2.
	 */
	private int menuindex = 1;
	private CancelListener mCancelListener = null;
	/**
	 * List last built by createList; the edit button calls refresh on it, so createList must run
	 * before that button is tapped.
	 */
	private RefreshListView currentlist = null;
	public MyPhotoView(Context context,PhotoApplication ap,int wvh,TextView btn1,TextView btn2,int flag,CancelListener canListener){
		this.thecontext = context;
		this.app = ap;
		this.wvheight = wvh;
		this.photodb = app.getPhotoDb();
		this.fb = FinalBitmap.create(thecontext);
		// The placeholder drawable is shown while each remote image loads.
		fb.configLoadingImage(R.drawable.defaultpng);
		this.ebtn = btn1;
		this.cbtn = btn2;
		this.menuindex = flag;
		this.mCancelListener = canListener;
		// The button's action depends on its current label: "编辑" enters edit mode and relabels it
		// "删除", and a later tap with "删除" runs delpic. The label stays "删除" until the cancel
		// button resets it.
		ebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(((TextView)v).getText().equals("编辑")){
					currentlist.refresh();
					editflag=1;
					((TextView)v).setText("删除");
					cbtn.setVisibility(View.VISIBLE);
					mCancelListener.delshow();
				}else{
					if(((TextView)v).getText().equals("删除")){
						delpic();
					}
				}
			}
		});
		
		// Cancel leaves edit mode and restores the "编辑" label; piddellist is left as it is, so
		// earlier ticks reappear on the next edit.
		cbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				editflag=0;
				ebtn.setText("编辑"); 
				cbtn.setVisibility(View.GONE);
				mCancelListener.delcancel();
			}
		});
		
	}
	
	/**
	 * Joins the selected ids with underscores, so [12, 7, 30] becomes "12_7_30", puts that into
	 * PHOTO_ID and passes the URL through app.changeurl. No request is made when nothing is
	 * selected. On success the local copies are removed with delUPic and message what=3 is posted
	 * to the activity's handler.
	 */
	public void delpic(){
		String delstr="";
    	for(int i=0;i<piddellist.size();i++){
    		if(i==0){delstr=delstr+String.valueOf(piddellist.get(i));}
    		else{delstr=delstr+"_"+String.valueOf(piddellist.get(i));}
    	}
    	if(piddellist.size()>0){
	    	String url = "https://api.example/app/fc.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	        url = url.replace("PHOTO_ID", delstr);
	        url = app.changeurl(url);
	        FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
	        // Sends the app's stored cookie string with the request.
	        fh.addHeader("Cookie",app.getCookiestr());
	        fh.get(url, new AjaxCallBack(){
	            @Override
	            public void onSuccess(Object t) {
	            	photodb.delUPic();
	            	Message msg=((MyphotoActivity)thecontext).handler.obtainMessage();
	            	msg.what=3;
	            	((MyphotoActivity)thecontext).handler.sendMessage(msg);
	            }
	            @Override
	            public void onFailure(Throwable t, int errorNo, String strMsg) {
	                
	            }
	        });
    	}
	}
	/**
	 * Builds a refreshable list for the current menuindex, fills it from the local database and
	 * stores it in currentlist. The flag parameter is not read; menuindex decides which list is
	 * shown.
	 */
	public RefreshListView createList(int flag){
		final RefreshListView list=new RefreshListView(thecontext);
    	LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); //创建LayoutParams
        list.setLayoutParams(linearParams);
    	List<NewPic> plist=null;
    	if(menuindex==1){
    		plist=photodb.getUPic(4);
    	}
    	if(menuindex==2){
    		plist=photodb.getUPic(5);
    	}
    	
    	if(menuindex==3){
    		plist=photodb.getUPic(6);
    	}
    	// Records how many pictures are cached; onLoadMore sends this as the &b= offset.
    	photodb.begin=plist.size();
    	// With no cached pictures, a header with a per-menu "nothing here yet" message is added
    	// instead of rows.
    	if(plist.size()==0){
    		FrameLayout noneLayout = (FrameLayout)LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
    		list.addHeaderView(noneLayout);
    		TextView tt = (TextView)noneLayout.findViewById(R.id.none_content_title);
    		if(menuindex==1){
    			tt.setText("你还没有拍过照片");
    		}
    		if(menuindex==2){
    			tt.setText("你还没有购买过照片");
    		}
    		if(menuindex==3){
    			tt.setText("你还没有成交过的照片");
    		}
    		
    	}
    	final PSampleAdapter adapter=new PSampleAdapter(thecontext);
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		if(plist.size()==0){list.removeFooter();}
		// Three pictures per row, rounded up: 7 pictures give ceil(7/3.0) = 3 rows, and the last
		// row has one picture and two null slots.
		int rows= (int)Math.ceil(plist.size()/3.0);
		// With under five rows the header is removed and the footer is finished, so short lists
		// show no pull or load-more affordance.
		if(rows<5){
			list.removeHeader();
			list.finishFootView();
		}
		adapter.clear();
		for(int i=0;i<rows;i++){
			NewPic pp1=null;
    		NewPic pp2=null;
    		NewPic pp3=null;
    		// Each index is bounds-checked so the short last row gets nulls, which setpicinfor
    		// treats as empty slots.
    		if(i*3<plist.size()){
    			pp1=plist.get(i*3);
    		}
    		if(i*3+1<plist.size()){
    			pp2=plist.get(i*3+1);
    		}
    		if(i*3+2<plist.size()){
    			pp3=plist.get(i*3+2);
    		}
    		adapter.add(new PSampleItem(pp1,pp2,pp3));
		}
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			// Starts an asynchronous request and returns null at once. onSuccess stores the page
			// under list code menuindex + 3 and calls refreshdone, so redrawing waits for the
			// response.
			public Object fetchData() {
				// Menus 1 and 2 request with f=2 and menu 3 with f=3.
				String url = "https://api.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				if(menuindex==3){
					url = "https://api.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				}
				url = app.changeurl(url);
				FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie",app.getCookiestr());
				fh.get(url, new AjaxCallBack(){
                    @Override
                    public void onStart() {
                    	
                    }
                    @Override
                    public void onLoading(long count, long current) {
                    	
                    }
                    @Override
                    public void onSuccess(Object t) {
                    	photodb.readphoto((String)t,0,menuindex+3);
                        list.refreshdone();
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        
                    }
                });
				return null;	
			}
			// Rebuilds every row from the database rather than appending, so it shows whatever
			// readphoto has stored. Once there are five or more rows it re-adds the header if it
			// was removed earlier.
			public void onDataFetched(Object obj) {
				adapter.clear();
				List<NewPic> plist=null;
		    	if(menuindex==1){
		    		plist=photodb.getUPic(4);
		    	}
		    	if(menuindex==2){
		    		plist=photodb.getUPic(5);
		    	}
		    	if(menuindex==3){
		    		plist=photodb.getUPic(6);
		    	}
				int rows= (int)Math.ceil(plist.size()/3.0);
				for(int i=0;i<rows;i++){
					NewPic pp1=null;
		    		NewPic pp2=null;
		    		NewPic pp3=null;
		    		if(i*3<plist.size()){
		    			pp1=plist.get(i*3);
		    		}
		    		if(i*3+1<plist.size()){
		    			pp2=plist.get(i*3+1);
		    		}
		    		if(i*3+2<plist.size()){
		    			pp3=plist.get(i*3+2);
		    		}
		    		adapter.add(new PSampleItem(pp1,pp2,pp3));
				}
				adapter.notifyDataSetChanged();
				list.finishFootView();
				if(rows>=5){
					if(list.getHeaderViewsCount()==0){
						list.addHeader();
						list.setSelection(1);
					}
				}
			}	
			public void onLoadMore() {
				String url = "https://api.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				if(menuindex==3){
					url = "https://api.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				}
				// Replaces the zero offset with photodb.begin, which createList set to the cached
				// count; replaceAll treats "&b=0" as a regex, which here matches literally.
				url = url.replaceAll("&b=0", "&b="+photodb.begin);
				url = app.changeurl(url);
				FinalHttp fh=FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie",app.getCookiestr());
				fh.get(url, new AjaxCallBack(){

		            @Override
		            public void onSuccess(Object t) {
		            	photodb.readphoto((String)t,0,menuindex+3);
		                // The newly stored page is shown by reusing the full rebuild in
		                // onDataFetched.
		                onDataFetched(null);
		            }
		            
		            @Override
		            public void onLoading(long count, long current) {
		            	
		            }

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
			                
					}
            		public void onStart() {
            		}
		        });

			}
		});
		list.setSelection(1);
		// Kept so the edit button's handler can refresh this list.
		currentlist=list;
		return list;
	}
	
	/**
	 * Cuts str to at most subSLength bytes as encoded in GBK, where ASCII takes one byte and
	 * Chinese characters two. It never splits a character, because whole characters are removed
	 * one at a time. It returns "" for null input or on any exception.
	 */
	private String subString(String str, int subSLength) {
		try {
			if (str == null) {
				return "";
			} else {
				// Holds the original byte limit, because subSLength itself is decremented inside
				// the loop.
				int tempSubLength = subSLength;// 截取字节数
				// 截取的substr长度<字符长度
				String subStr = str.substring(0, str.length() < subSLength ? str.length() : subSLength);
				int subStrByetsL = subStr.getBytes("GBK").length;// 截取子串的字节长度
				// 说明截取的字符串中包含有汉字，逐字符缩短直到字节数不超过限制
				while (subStrByetsL > tempSubLength) {
					int subSLengthTemp = --subSLength;
					subSLengthTemp = subSLengthTemp > str.length() ? str.length() : subSLengthTemp;
					subStr = str.substring(0, subSLengthTemp);
					subStrByetsL = subStr.getBytes("GBK").length;
				}
				return subStr;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Keeps the text before the first "市" (the whole string if it has none) and limits it to 16
	 * GBK bytes for the thumbnail title.
	 */
	public String getShortLocation(String loc){
		return subString(loc.split("市")[0], 16);
	}
	/**
	 * Linear search; comparing the Integer element with the int argument unboxes it, so values are
	 * compared, not references.
	 */
	public Boolean indellist(int pid){
		for(int i=0;i<piddellist.size();i++){
			if(piddellist.get(i)==pid){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes every copy of pid; the i-- keeps the element that shifts into slot i from being
	 * skipped.
	 */
	public void dellist(int pid){
		for(int i=0;i<piddellist.size();i++){
			if(piddellist.get(i)==pid){
				piddellist.remove(i);
				i--;
			}
		}
	}
	/**
	 * Binds one row of up to three photos. getAdapterView calls it for every row, including
	 * recycled views, so visibility, check drawables and tags must be set on every call. Each
	 * image and its delete button share the photo id as tag, which the listeners read back.
	 */
	public void setpicinfor(View layout,NewPic p1,NewPic p2,NewPic p3){
    	ImageView miv1 = (ImageView)layout.findViewById(R.id.photo_row_1);
    	ImageView miv2 = (ImageView)layout.findViewById(R.id.photo_row_2);
    	ImageView miv3 = (ImageView)layout.findViewById(R.id.photo_row_3);
    	
    	TextView title1 = (TextView)layout.findViewById(R.id.photo_row_title_1);
    	TextView title2 = (TextView)layout.findViewById(R.id.photo_row_title_2);
    	TextView title3 = (TextView)layout.findViewById(R.id.photo_row_title_3);
    			
    	final ImageButton ebtn1 = (ImageButton)layout.findViewById(R.id.deletebtn1);
    	final ImageButton ebtn2 = (ImageButton)layout.findViewById(R.id.deletebtn2);
    	final ImageButton ebtn3 = (ImageButton)layout.findViewById(R.id.deletebtn3);    	
    	ImageView mmiv1 = (ImageView)layout.findViewById(R.id.photo_row_mask_1);
    	ImageView mmiv2 = (ImageView)layout.findViewById(R.id.photo_row_mask_2);
    	ImageView mmiv3 = (ImageView)layout.findViewById(R.id.photo_row_mask_3);
    	android.widget.RelativeLayout.LayoutParams linearParams =(android.widget.RelativeLayout.LayoutParams) miv1.getLayoutParams(); //取图片控件当前的布局参数 
        // Width 344 gives height 344 * 278 / 344 = 278; integer division truncates other widths,
        // e.g. 100 gives 80. The mask view shares the same params object, so it always matches the
        // image.
        linearParams.height = wvheight * 278 / 344;// 控件的高按宽度比例设置 
        linearParams.width = wvheight;// 控件的宽设成wvheight
        miv1.setLayoutParams(linearParams); //使设置好的布局参数应用到控件miv1 
        miv1.setScaleType(ImageView.ScaleType.FIT_XY);
        mmiv1.setLayoutParams(linearParams); 
        android.widget.RelativeLayout.LayoutParams linearParams1 =(android.widget.RelativeLayout.LayoutParams) miv2.getLayoutParams(); //取图片控件当前的布局参数 
        linearParams1.height = wvheight * 278 / 344;// 控件的高按宽度比例设置 
        linearParams1.width = wvheight;// 控件的宽设成wvheight 
       	miv2.setLayoutParams(linearParams1); //使设置好的布局参数应用到控件miv2 
       	miv2.setScaleType(ImageView.ScaleType.FIT_XY);
       	mmiv2.setLayoutParams(linearParams1);
       	
        android.widget.RelativeLayout.LayoutParams linearParams2 =(android.widget.RelativeLayout.LayoutParams) miv3.getLayoutParams(); //取图片控件当前的布局参数 
          linearParams2.height = wvheight * 278 / 344;// 控件的高按宽度比例设置 
          linearParams2.width = wvheight;// 控件的宽设成wvheight 
         miv3.setLayoutParams(linearParams2); //使设置好的布局参数应用到控件miv3 
         miv3.setScaleType(ImageView.ScaleType.FIT_XY);
         mmiv3.setLayoutParams(linearParams2);
    		
    	if(p1!=null){
    		fb.display(miv1, "http://oss.aliyuncs.com/sample-pic/"+p1.getLandscape());
    		title1.setText(getShortLocation(p1.getLocation()));
    		miv1.setTag(p1.getPhotoid());
    		ebtn1.setTag(p1.getPhotoid());
    		// The delete button is visible only in edit mode, and re-rendering after the edit
    		// button's refresh applies the new state.
    		if(editflag==1){
    			ebtn1.setVisibility(View.VISIBLE);
    		}else{
    			ebtn1.setVisibility(View.GONE);
    		}
    		// check3 marks a selected photo and check2 an unselected one; it is reset here because
    		// the view may have shown another photo before.
    		if(indellist(p1.getPhotoid())){
    			ebtn1.setBackgroundResource(R.drawable.check3);			
    		}else{
    			ebtn1.setBackgroundResource(R.drawable.check2);
    		}
    	}else{
    		// Tag 0 marks an empty slot, and every click handler below ignores it.
    		miv1.setTag(0);
    		ebtn1.setTag(0);
    	}
    	
    	if(p2!=null){
    		fb.display(miv2, "http://oss.aliyuncs.com/sample-pic/"+p2.getLandscape());
    		title2.setText(getShortLocation(p2.getLocation()));
    		miv2.setTag(p2.getPhotoid());
    		ebtn2.setTag(p2.getPhotoid());
    		if(editflag==1){
    			ebtn2.setVisibility(View.VISIBLE);
    		}else{
    			ebtn2.setVisibility(View.GONE);
    		}
    		if(indellist(p2.getPhotoid())){
    			ebtn2.setBackgroundResource(R.drawable.check3);			
    		}else{
    			ebtn2.setBackgroundResource(R.drawable.check2);
    		}
    	}else{
    		miv2.setTag(0);
    		ebtn2.setTag(0);
    	}
    	
    	if(p3!=null){
    		fb.display(miv3, "http://oss.aliyuncs.com/sample-pic/"+p3.getLandscape());
    		title3.setText(getShortLocation(p3.getLocation()));
    		miv3.setTag(p3.getPhotoid());
    		ebtn3.setTag(p3.getPhotoid());
    		if(editflag==1){
    			ebtn3.setVisibility(View.VISIBLE);
    		}else{
    			ebtn3.setVisibility(View.GONE);
    		}
    		if(indellist(p3.getPhotoid())){
    			ebtn3.setBackgroundResource(R.drawable.check3);			
    		}else{
    			ebtn3.setBackgroundResource(R.drawable.check2);
    		}
    	}else{
    		miv3.setTag(0);
    		ebtn3.setTag(0);
    	}
    	
    	//点击事件处理
    	
    	miv1.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int pid1=(Integer)v.getTag();
    			if(pid1!=0){
    				showphotopage(pid1);
    				if(editflag==1){
    					ebtn1.setVisibility(View.VISIBLE);
    					if(indellist(pid1)){
    						ebtn1.setBackgroundResource(R.drawable.check2);
    						dellist(pid1);			
    					}else{
    						ebtn1.setBackgroundResource(R.drawable.check3);
    						piddellist.add(pid1);
    					}
    				}else{
    					ebtn1.setVisibility(View.GONE);
    				}       				

    			}
    		}
    	});
    	
    	miv2.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int pid2=(Integer)v.getTag();
    			if(pid2!=0){
    				showphotopage(pid2);
    				if(editflag==1){
    					ebtn2.setVisibility(View.VISIBLE);
    					if(indellist(pid2)){
    						ebtn2.setBackgroundResource(R.drawable.check2);
    						dellist(pid2);			
    					}else{
    						ebtn2.setBackgroundResource(R.drawable.check3);
    						piddellist.add(pid2);
    					}
    				}else{
    					ebtn2.setVisibility(View.GONE);
    				}
    			}
    		}
    	});
    	
    	miv3.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int pid3=(Integer)v.getTag();
    			if(pid3!=0){
    				showphotopage(pid3);
    				if(editflag==1){
    					ebtn3.setVisibility(View.VISIBLE);
    					if(indellist(pid3)){
    						ebtn3.setBackgroundResource(R.drawable.check2);
    						dellist(pid3);			
    					}else{
    						ebtn3.setBackgroundResource(R.drawable.check3);
    						piddellist.add(pid3);
    					}
    				}else{
    					ebtn3.setVisibility(View.GONE);
    				}
    			}
    		}
    	});
    	
    	// The delete buttons only toggle selection, and only in edit mode; outside it a tap does
    	// nothing.
    	ebtn1.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int pid1=(Integer)v.getTag();
    			if(pid1!=0){
    				if(editflag==1){
    					if(indellist(pid1)){
    						ebtn1.setBackgroundResource(R.drawable.check2);
    						dellist(pid1);			
    					}else{
    						ebtn1.setBackgroundResource(R.drawable.check3);
    						piddellist.add(pid1);
    					}
    				}
    			}
    		}
    	});
    	
    	ebtn2.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int pid2=(Integer)v.getTag();
    			if(pid2!=0){
    				if(editflag==1){
    					if(indellist(pid2)){
    						ebtn2.setBackgroundResource(R.drawable.check2);
    						dellist(pid2);			
    					}else{
    						ebtn2.setBackgroundResource(R.drawable.check3);
    						piddellist.add(pid2);
    					}
    				}
    			}
    		}
    	});
    	
    	ebtn3.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int pid3=(Integer)v.getTag();			
    			if(pid3!=0){
    				if(editflag==1){
    					if(indellist(pid3)){
    						ebtn3.setBackgroundResource(R.drawable.check2);
    						dellist(pid3);			
    					}else{
    						ebtn3.setBackgroundResource(R.drawable.check3);
    						piddellist.add(pid3);
    					}
    				}
    			}
    		}
    	});
    }
    
    /**
     * Outside edit mode, asks the activity to open the photo by posting what=2 with arg1 as the
     * photo id, obj 0 and arg2 0 for menu 1 or 1 for the other menus.
     */
    public void showphotopage(int pid){
    	if(editflag==0){
    	Message msg=((MyphotoActivity)thecontext).handler.obtainMessage();
		msg.what=2;
		msg.obj=0;
		msg.arg1=pid;
		if(menuindex==1){
			msg.arg2=0;
		}else{
			msg.arg2=1;
		}
		
		((MyphotoActivity)thecontext).handler.sendMessage(msg);
    	}
    }
	
	/**
	 * Resource id 0 is passed because getView inflates photo_table itself instead of letting
	 * ArrayAdapter inflate a layout.
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
		public PSampleAdapter(Context context) {
			super(context, 0);
		}
		
		/**
		 * Reuses convertView when given, so setpicinfor must overwrite all state left by the
		 * previous row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
		    
		    if(itemView == null) {
		        itemView = LayoutInflater.from(thecontext).inflate(R.layout.photo_table, null);
		    }
		    setpicinfor(itemView,getItem(position).p1,getItem(position).p2,getItem(position).p3);
		    return itemView;

		}
	}
	
	/**
	 * One grid row; any of the three slots may be null when the list length is not a multiple of
	 * three.
	 */
	private class PSampleItem {
		public NewPic p1;
		public NewPic p2;
		public NewPic p3;
		public PSampleItem(NewPic pi1, NewPic pi2, NewPic pi3) {
			p1 = pi1;
			p2 = pi2;
			p3 = pi3;
		}
	}
	
	/**
	 * Lets the host react to edit mode: delshow runs when editing starts and delcancel when the
	 * cancel button ends it.
	 */
	public interface CancelListener {
		public void delshow();
		public void delcancel();
	}

}
