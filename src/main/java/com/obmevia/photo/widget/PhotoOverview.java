/*
 * Builds a pull-to-refresh, paged list of one category's photos, three per row, from either the
 * newest or the sold feed. The constructor prepares both feed URLs with the category inserted.
 * createList picks a URL by flag, fills rows from the shared photo store and registers a listener.
 * fetchData reloads the first page and onLoadMore requests the page starting at photodb.begin;
 * both write the response into the store. onDataFetched then regroups all stored photos into rows,
 * and setpicinfor binds each row and routes taps to showphotopage.
 */
package com.obmevia.photo.widget;

import android.content.Context;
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
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PhotoOverview {
	private Context thecontext = null;
	private PhotoApplication app = null;
	private int wvheight = 0;
	private PhotoDb 	photodb;
 	private FinalBitmap fb;
 	/**
 	 * Feed URL chosen by createList. Both network callbacks read this field when they run, so a
 	 * later createList call changes the feed for lists already built.
 	 */
 	private String picurl="";
 	private int cate = 0;
 	/**
 	 * Passed with cate to getPic and readphoto, and to showphotopage when a photo is tapped.
 	 */
 	private int sold = 0;
 	private String newurl = "";
 	private String soldpicurl = "";
	public PhotoOverview(Context context, PhotoApplication ap, int wvh, int ca, int sld){
		thecontext = context;
		app = ap;
		wvheight = wvh;
		photodb = app.getPhotoDb();
		fb = FinalBitmap.create(thecontext);
 	    fb.configLoadingImage(R.drawable.defaultpng);
 	    cate = ca;
 	    newurl = "https://www.photoservice.example/api/fl.php?u=USER_ID&f=0&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
 		// replaceAll treats "&c=0" as a pattern, but it has no special characters, so only the
 		// category value is swapped: cate 5 gives "&c=5". The two URLs differ only in f=0 versus
 		// f=1.
 		newurl = newurl.replaceAll("&c=0", "&c="+cate);
 		soldpicurl = "https://www.photoservice.example/api/fl.php?u=USER_ID&f=1&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		soldpicurl = soldpicurl.replaceAll("&c=0", "&c="+cate);
		sold = sld;
 	}
	/**
	 * flag 1 selects the newest-photo URL; any other value selects the sold URL.
	 */
	public RefreshListView createList(int flag){
		if(flag==1)
			picurl = newurl;
		else
			picurl = soldpicurl;
		final RefreshListView list = new RefreshListView(thecontext);
		final PSampleAdapter adapter = new PSampleAdapter(thecontext);
 		list.setAdapter(adapter);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams);
 		adapter.clear();
 		List<NewPic> plist =photodb.getPic(cate,sold);
 		// Records how many photos are already held, so onLoadMore can request the page that
 		// follows them.
 		photodb.begin = plist.size();
 		// Three photos per row, rounding up: 7 photos give ceil(7/3) = 3 rows, and the last row
 		// holds only index 6.
 		int rows = (int)Math.ceil((double)plist.size()/3);
 		// With fewer than five rows, the header is removed and the footer is put in its finished
 		// state. onDataFetched adds the header back once the list reaches five rows.
 		if(rows<5){
 			list.removeHeader();
 			list.finishFootView();
 		}
 		for(int i=0;i<rows;i++){
 			NewPic pp1 = null;
 			NewPic pp2 = null;
 			NewPic pp3 = null;
 			// Slots past the end of the list stay null, so setpicinfor shows them empty and
 			// ignores taps on them.
 			if(i*3<plist.size())
 				pp1=plist.get(i*3);
 			if(i*3+1<plist.size())
 				pp2=plist.get(i*3+1);
 			if(i*3+2<plist.size())
 				pp3=plist.get(i*3+2);
 			adapter.add(new PSampleItem(pp1,pp2,pp3));
 		}
	    list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object fetchData() {
				String url = picurl;
		    	url = app.changeurl(url);
		    	FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr()); 
				fh.get(url, new AjaxCallBack() {
							@Override
							public void onSuccess(Object t) {
								// The list is told the refresh is done only after the store holds
								// the new response.
								photodb.readphoto((String)t, 0, sold);
								list.refreshdone();
 							}

 							@Override
							public void onStart() {
							}

 							@Override
							public void onLoading(long count,long current) {
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								
								list.refreshFailed();
							}
						});
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				// Every row is rebuilt from the store's full contents rather than appended, so
				// photos stay grouped in threes after new ones arrive.
				adapter.clear();
 	 	 		List<NewPic> plist =photodb.getPic(cate,sold);
 	 	 		int rows = (int)Math.ceil((double)plist.size()/3);
 	 	 		for(int i=0;i<rows;i++){
 	 	 			NewPic pp1 = null;
 	 	 			NewPic pp2 = null;
 	 	 			NewPic pp3 = null;
 	 	 			if(i*3<plist.size())
 	 	 				pp1=plist.get(i*3);
 	 	 			if(i*3+1<plist.size())
 	 	 				pp2=plist.get(i*3+1);
 	 	 			if(i*3+2<plist.size())
 	 	 				pp3=plist.get(i*3+2);
 	 	 			adapter.add(new PSampleItem(pp1,pp2,pp3));
 	 	 		}
				adapter.notifyDataSetChanged();
 				list.finishFootView();
 				// Restores the header when the list has reached five or more rows but has none, as
 				// after createList removed it.
 				if(rows>=5&&list.getHeaderViewsCount()==0){
					list.addHeader();
					list.setSelection(1);
				}
			}
			@Override
			public void onLoadMore() {
				String url = picurl;
				// Only the b value changes: with photodb.begin at 21, "&b=0" becomes "&b=21".
				url = url.replaceAll("&b=0", "&b="+photodb.begin);

		    	url = app.changeurl(url);
 		    	FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
				fh.addHeader("Cookie", app.getCookiestr()); 
				fh.get(url, new AjaxCallBack() {
							@Override
							public void onSuccess(Object t) {
								photodb.readphoto((String)t, 0, sold);
								// Calls onDataFetched directly so the rows are rebuilt with the
								// newly stored page.
								onDataFetched(null);
 							}

 							@Override
							public void onStart() {
							}

 							@Override
							public void onLoading(long count,long current) {
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// On failure only the footer is finished; the rows are left as
								// they were.
								list.finishFootView();
							}
						});
  			}
		});
	    list.setSelection(1);
 		return list;
	}
	/**
	 * Shortens str so its GBK encoding is at most subLength bytes. It first cuts to subLength
	 * characters, then lowers the limit one step at a time until the byte count fits. For example,
	 * ten two-byte characters with subLength 16 end as eight characters (16 bytes). Null gives "",
	 * and an encoding exception gives "" after its stack trace is printed.
	 */
	private String subString(String str, int subLength)  
	    {  
	        if (str == null)  
	        {  
	            return "";  
	        }  
	        try  
	        {  
	            // 截取子串  
	            int tempSubLength = subLength; // 截取字节数  
	            str = str.substring(  
	                0,  
	                str.length() < subLength ? str.length() : subLength);  
	  
	            // 转换编码获得字节数  
 	            int subStringBytesLength = str.getBytes("GBK").length;  
	            while (subStringBytesLength > tempSubLength)  
	            {  
	                subLength -= 1;  
	                int str_length = subLength;     
	                str_length = str_length >str.length()?str.length():str_length;  
	                str = str.substring(0, str_length);  
	  
	                subStringBytesLength = str.getBytes("GBK").length;  
	            }  
	        }  
	        catch (Exception ex)  
	        {  
	            ex.printStackTrace();  
	  
	            str = "";  
	        }  
	  
	        return str;  
	    } 	
	public void showphotopage(int pid, int flag){
		
	}

	/**
	 * Keeps the text before the first occurrence of the given character, then caps it at 16 GBK
	 * bytes for use as a row title.
	 */
	public String getShortLocation(String loc){
		loc = loc.split("市")[0];
		return subString(loc, 16);
	}
	/**
	 * Binds up to three photos into one row. A null slot gets no image, an empty title and tag 0,
	 * which clears content left by a recycled row.
	 */
	public void setpicinfor(View layout, NewPic p1, NewPic p2, NewPic p3){
  		  ImageView miv1  = (ImageView)layout.findViewById(R.id.photo_row_1);
		  ImageView miv2  = (ImageView)layout.findViewById(R.id.photo_row_2);
		  ImageView miv3  = (ImageView)layout.findViewById(R.id.photo_row_3);
		  TextView title1  = (TextView)layout.findViewById(R.id.photo_row_title_1);
		  TextView title2  = (TextView)layout.findViewById(R.id.photo_row_title_2);
		  TextView title3  = (TextView)layout.findViewById(R.id.photo_row_title_3);

  		  RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) miv1.getLayoutParams();
		  // Same ratio as elsewhere: wvheight 344 gives height 278.
		  linearParams.height = wvheight*278/344;
		  linearParams.width = wvheight;
		  miv1.setLayoutParams(linearParams);
		  miv1.setScaleType(ImageView.ScaleType.FIT_XY);
		  linearParams = (RelativeLayout.LayoutParams) miv2.getLayoutParams();
		  linearParams.height = wvheight*278/344;
		  linearParams.width = wvheight;
		  miv2.setLayoutParams(linearParams);
		  miv2.setScaleType(ImageView.ScaleType.FIT_XY);
		  linearParams = (RelativeLayout.LayoutParams) miv3.getLayoutParams();
		  linearParams.height = wvheight*278/344;
		  linearParams.width = wvheight;
		  miv3.setLayoutParams(linearParams);
		  miv3.setScaleType(ImageView.ScaleType.FIT_XY);
 		  if(p1!=null){
 			  fb.display(miv1, "http://www.photoservice.example/"+p1.getLandscape());
  			  title1.setText(getShortLocation(p1.getLocation()));
 			  // The photo id is kept in the view's tag and read at tap time, so a tap stays
 			  // correct after the view is rebound to another row.
 			  miv1.setTag(Integer.valueOf(p1.getPhotoid()));
 		  }else{
 			  miv1.setImageDrawable(null);
 			  title1.setText("");
 			  // Tag 0 marks an empty slot, and the click listeners skip it.
 			  miv1.setTag(Integer.valueOf(0));
 		  }
 		  if(p2!=null){
 			  fb.display(miv2, "http://www.photoservice.example/"+p2.getLandscape());
  			  title2.setText(getShortLocation(p2.getLocation()));
 			  miv2.setTag(Integer.valueOf(p2.getPhotoid()));
 		  }else{
 			  miv2.setImageDrawable(null);
 			  title2.setText("");
 			  miv2.setTag(Integer.valueOf(0));
 		  }
 		  if(p3!=null){
 			  fb.display(miv3, "http://www.photoservice.example/"+p3.getLandscape());
 			  title3.setText(getShortLocation(p3.getLocation()));
 			  miv3.setTag(Integer.valueOf(p3.getPhotoid()));
 		  }else{
 			  miv3.setImageDrawable(null);
 			  title3.setText("");
 			  miv3.setTag(Integer.valueOf(0));
 		  }
   		  miv1.setOnClickListener(new View.OnClickListener(){
		    @Override
			public void onClick(View v) {
    			// Reads the id set by the latest setpicinfor call; 0 means the slot is empty and
    			// the tap does nothing.
    			int pid = ((Integer)v.getTag()).intValue();
    			if(pid!=0)
    				showphotopage(pid, sold);
 			}});
		  miv2.setOnClickListener(new View.OnClickListener(){
			    @Override
				public void onClick(View v) {
		    		int pid = ((Integer)v.getTag()).intValue();
	    			if(pid!=0)
	    				showphotopage(pid, sold);
					}});
		  miv3.setOnClickListener(new View.OnClickListener(){
			    @Override
				public void onClick(View v) {
		    		int pid = ((Integer)v.getTag()).intValue();
	    			if(pid!=0)
	    				showphotopage(pid, sold);
 				}});
	}
	/**
	 * One row of up to three photos. The later fields are null when the row is the last one and
	 * the total is not a multiple of three.
	 */
	private class PSampleItem {
		public NewPic p1;
		public NewPic p2;
		public NewPic p3;

		public PSampleItem(NewPic pi1,NewPic pi2,NewPic pi3) {
			p1 = pi1;
			p2 = pi2;
			p3 = pi3;
	    }
	}
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
		public PSampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
 			if (convertView == null) {
				convertView = LayoutInflater.from(thecontext).inflate(R.layout.photo_table,null);
  			}
			setpicinfor(convertView, getItem(position).p1, getItem(position).p2, getItem(position).p3);
			return convertView;
		}
	}
}
