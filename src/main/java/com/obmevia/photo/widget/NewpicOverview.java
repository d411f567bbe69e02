/*
 * Builds a pull-to-refresh list with one row per picture category, each row showing a title and up
 * to three thumbnails from the shared picture store. createList fills the adapter from the
 * categories the store already holds, then registers a listener. Its fetchData requests the
 * category feed over HTTP with the application's cookie, hands the response text to the store and
 * signals the list. Its onDataFetched rebuilds the adapter from the store. Rows are bound by
 * setpicinfor, which the adapter calls for every displayed position, recycled views included.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.CategoryPic;
import com.obmevia.photo.model.PicDb;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NewpicOverview {
	private Context thecontext = null;
	private PhotoApplication app = null;
	/**
	 * Pixel width given to each thumbnail; setpicinfor derives each image's height from it.
	 */
	private int wvheight = 0;
	private PicDb 	picdb;
 	private FinalBitmap fb;
	public NewpicOverview(Context context, PhotoApplication ap, int wvh){
		thecontext = context;
		app = ap;
		wvheight = wvh;
		picdb = app.getPicDb();
		// One bitmap loader per instance, shared by every row; the configured drawable is shown
		// while a thumbnail downloads.
		fb = FinalBitmap.create(thecontext);
 	    fb.configLoadingImage(R.drawable.defaultpng);
	}
	public RefreshListView createList(){
		RefreshListView list = new RefreshListView(thecontext);
		PSampleAdapter adapter = new PSampleAdapter(thecontext);
 		list.setAdapter(adapter);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(linearParams);
 		// The first rows come from data already in the store, so the list has content before any
 		// network request.
 		adapter.clear();
 		List<CategoryPic> clist =picdb.getCategoryPic();
		for(int i=0;i<clist.size();i++){
 			adapter.add(new PSampleItem(clist.get(i)));
 		}
		list.removeFooter();
	    list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object fetchData() {
				String url = "https://www.photoservice.example/flc.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		    	url = app.changeurl(url);
		    	FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
				// Each fetch attaches the application's cookie string as a Cookie header.
				fh.addHeader("Cookie", app.getCookiestr()); 
				// The request is asynchronous, so fetchData returns null at once and the result
				// arrives through the callbacks below.
				fh.get(url, new AjaxCallBack() {
							@Override
							public void onSuccess(Object t) {
								// The response is stored before the list is told the refresh is
								// done, so later reads of getCategoryPic see it.
								picdb.readpic((String)t, 0);
								list.refreshdone();
 								
 							}
							@Override
							public void onStart() {}

 							@Override
							public void onLoading(long count,long current) {}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// On a failed request the adapter is not touched, so the list
								// keeps its current rows.
								list.refreshFailed();
							}
						});
				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				// Clearing first keeps each category to exactly one row when the store's full
				// contents are added back.
				adapter.clear();
 				List<CategoryPic> clist =picdb.getCategoryPic();
				for(int i=0;i<clist.size();i++){
		 			adapter.add(new PSampleItem(clist.get(i)));
		 		}
				adapter.notifyDataSetChanged();
 			}

			@Override
			public void onLoadMore() {}
			
		});
	    list.setSelection(1);
 		return list;
	}
	
	
	public void capture(){
		
	}
	
	public void showpicpage(int aid){
		
	}

	
	/**
	 * Binds one category into a row. Taps on the title or any of the three images open showpicpage
	 * with the category id, and the capture button calls capture.
	 */
	public void setpicinfor(View layout, CategoryPic cp){
		  // The click listeners below capture this id, so every tap on this binding reports this
		  // category.
		  final int cid = cp.cid;
 		  ImageView miv1  = (ImageView)layout.findViewById(R.id.new_sell_pic_1);
		  ImageView miv2  = (ImageView)layout.findViewById(R.id.new_sell_pic_2);
		  ImageView miv3  = (ImageView)layout.findViewById(R.id.new_sell_pic_3);
		  TextView  titlev  = (TextView)layout.findViewById(R.id.pic_main_title);
		  ImageView cbtn  = (ImageView)layout.findViewById(R.id.newest_capture);
		  LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) miv1.getLayoutParams();
		  // Height is 278/344 of the width with integer division. For example, wvheight 344 gives
		  // 278, and wvheight 200 gives 55600/344 = 161, truncated from 161.6. The same values are
		  // applied to the other two images.
		  linearParams.height = wvheight*278/344;
		  linearParams.width = wvheight;
		  miv1.setLayoutParams(linearParams);
		  miv1.setScaleType(ImageView.ScaleType.FIT_XY);
		  linearParams = (LinearLayout.LayoutParams) miv2.getLayoutParams();
		  linearParams.height = wvheight*278/344;
		  linearParams.width = wvheight;
		  miv2.setLayoutParams(linearParams);
		  miv2.setScaleType(ImageView.ScaleType.FIT_XY);
		  linearParams = (LinearLayout.LayoutParams) miv3.getLayoutParams();
		  linearParams.height = wvheight*278/344;
		  linearParams.width = wvheight;
		  miv3.setLayoutParams(linearParams);
		  miv3.setScaleType(ImageView.ScaleType.FIT_XY);
		  titlev.setText(cp.title);
		  titlev.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showpicpage(cid);
 				}});
 		  // Fills as many images as the category has pictures, up to three; the rest show defaultpng.
 		  if(cp.plist.size()>0){
 			  fb.display(miv1, "http://www.photoservice.example/"+cp.plist.get(0).getThumbnail());
		  } else
			  miv1.setImageResource(R.drawable.defaultpng);
		  if(cp.plist.size()>1)
 			  fb.display(miv2, "http://www.photoservice.example/"+cp.plist.get(1).getThumbnail());
		  else
			  miv2.setImageResource(R.drawable.defaultpng);
		  if(cp.plist.size()>2)
 			  fb.display(miv3, "http://www.photoservice.example/"+cp.plist.get(2).getThumbnail());
		  else
			  miv3.setImageResource(R.drawable.defaultpng);
		  miv1.setOnClickListener(new View.OnClickListener(){
		    @Override
			public void onClick(View v) {
				showpicpage(cid);
			}});
		  miv2.setOnClickListener(new View.OnClickListener(){
			    @Override
				public void onClick(View v) {
					showpicpage(cid);
				}});
		  miv3.setOnClickListener(new View.OnClickListener(){
			    @Override
				public void onClick(View v) {
					showpicpage(cid);
				}});
		  cbtn.setOnClickListener(new View.OnClickListener() {
			    @Override
				public void onClick(View v) {
					capture();
				}
			});
	}
	
 
	private class PSampleItem {
		public CategoryPic cp;

		public PSampleItem(CategoryPic cp1) {
			cp = cp1;
	    }
	}
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
		public PSampleAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout instead of using
			// ArrayAdapter's.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
 			// A layout is inflated only when no recycled view is offered; a reused view is fully
 			// rebound by setpicinfor.
 			if (convertView == null) {
				convertView = LayoutInflater.from(thecontext).inflate(R.layout.new_sell_three_pics,null);
  			}
			setpicinfor(convertView, getItem(position).cp);
			return convertView;
		}
	}
}
