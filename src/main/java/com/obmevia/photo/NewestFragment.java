/*
 * Builds a feed screen inside MainActivity: a row of three photo thumbnails followed by one row
 * per task, each filled from JSON fetched over HTTP. onActivityCreated wires the tab and menu
 * buttons, lays down the picture row and starts three background fetches for photos, tasks and
 * categories. Each fetch parses its reply in onPostExecute into plist, tlist or clist and then
 * draws from that list on the UI thread. Two tab buttons switch between a newest view and a
 * finished view by clearing the container and both lists, then refetching with a different task
 * URL. Navigation is left to MainActivity: clicks post message codes to its handler.
 */
package com.obmevia.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmevia.photo.model.CategoryInfor;
import com.obmevia.photo.model.PhotoInfor;
import com.obmevia.photo.model.TaskInfor;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewestFragment extends Fragment {
	
	
	/**
	 * Task-list request templates that differ only in the f parameter; the first is fetched for
	 * the newest view, the second by showfinish. Every template is passed through app.changeurl
	 * before a request is made.
	 */
	private String tasknewurl="https://www.photoshare.example/tld.php?u=USER_ID&f=1&c=0&b=3&s=4&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	private String taskoldurl="https://www.photoshare.example/tld.php?u=USER_ID&f=0&c=0&b=3&s=4&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * Photo feed template read by GetDataPhoto, both at start-up and on each shownewest.
	 */
	private String picurl="https://www.photoshare.example/fl.php?u=USER_ID&t=0&c=0&b=0&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * Category template, fetched once per onActivityCreated and not by either tab method.
	 */
	private String typeurl="https://www.photoshare.example/cl.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	private Button finishbtn=null;
	private Button publishbtn=null;
	private Button newbtn=null;
	private ImageButton showmenubtn=null;
	/**
	 * Side in pixels of every square thumbnail, a third of the screen width; it stays 0 until
	 * onActivityCreated sets it.
	 */
	private int wvheight=0;
	/**
	 * Filled by the fetch tasks and emptied only by showfinish and shownewest, so repeated fetches
	 * without a tab switch keep appending.
	 */
	private List<TaskInfor> tlist = new ArrayList<TaskInfor>();
	private List<PhotoInfor> plist = new ArrayList<PhotoInfor>();
	private List<CategoryInfor> clist = new ArrayList<CategoryInfor>();
	/**
	 * Picture row currently in the container; reshowpic looks up its thumbnails here, so
	 * addNewPics must run first.
	 */
	private View piclayout=null;
	private PhotoApplication app=null;
	private ScrollView scv=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(R.layout.newest_page,null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Must be set before the fetch tasks start, since their background work reads the cookie
		// and URL rewriting from it.
		app=(PhotoApplication) getActivity().getApplication();
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a screen 1080 pixels wide this gives 360, so three thumbnails side by side span the
		// width.
		wvheight=dm.widthPixels/3;
		
		// Looked up through the activity rather than this fragment's view, so these ids must be
		// present in the activity's hierarchy by now.
		finishbtn=(Button)getActivity().findViewById(R.id.pub_menu_capture_btn);
		finishbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showfinish();
			}
		});
		publishbtn=(Button)getActivity().findViewById(R.id.pub_menu_fromabl_btn);
		publishbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The casts require the host activity to be MainActivity; the message code tells
				// its handler what to show.
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
				msg.what=MainActivity.PUBLISHMENU;
				((MainActivity)getActivity()).handler.sendMessage(msg);
			}
		});
		showmenubtn=(ImageButton)getActivity().findViewById(R.id.show_menu_btn);
		showmenubtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
				msg.what=MainActivity.SHOWMAINMENU;
				((MainActivity)getActivity()).handler.sendMessage(msg);
			}
		});
		newbtn=(Button)getActivity().findViewById(R.id.pub_menu_publish_btn);
		newbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				shownewest();
			}
		});
		// The picture row is added synchronously so it sits above the task rows that GetDataTask
		// appends when its reply arrives.
		addNewPics();
		new GetDataPhoto().execute(picurl);
		new GetDataTask().execute(tasknewurl);
		new GetDataType().execute(typeurl);
	}
	
	public void addNewPics(){
		// Inflated without a parent and appended to the container; the thumbnails keep their
		// LinearLayout params from the layout file, which are resized below.
		piclayout = LayoutInflater.from(getActivity()).inflate(R.layout.new_sell_three_pics, null);
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.new_infor_list);
		ll.addView(piclayout);
		ImageView miv=(ImageView)piclayout.findViewById(R.id.new_sell_pic_1);
		// The cast holds only while each thumbnail's parent in the layout is a LinearLayout.
		LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) miv.getLayoutParams();
		linearParams1.height=wvheight;
		linearParams1.width=wvheight;
		miv.setLayoutParams(linearParams1);
		miv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showpicpage();
			}
		});
		ImageView miv1=(ImageView)piclayout.findViewById(R.id.new_sell_pic_2);
		LinearLayout.LayoutParams linearParams11 =(LinearLayout.LayoutParams) miv1.getLayoutParams();
		linearParams11.height=wvheight;
		linearParams11.width=wvheight;
		miv1.setLayoutParams(linearParams11);
		miv1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showpicpage();
			}
		});
		ImageView miv2=(ImageView)piclayout.findViewById(R.id.new_sell_pic_3);
		LinearLayout.LayoutParams linearParams12 =(LinearLayout.LayoutParams) miv2.getLayoutParams();
		linearParams12.height=wvheight;
		linearParams12.width=wvheight;
		miv2.setLayoutParams(linearParams12);
		miv2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showpicpage();
			}
		});
		ImageView cbtn=(ImageView)piclayout.findViewById(R.id.newest_capture);
		cbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				capture();
			}
		});
	}
	
	public void capture(){
		Message msg=((MainActivity)getActivity()).handler.obtainMessage();
		// A user id of 0 selects one message code, any other id selects another.
		if(app.getuserid()==0){
			msg.what=18;
		}else{
			msg.what=12;
		}
		((MainActivity)getActivity()).handler.sendMessage(msg);
	}
	
	public void showpicpage(){
		Message msg=((MainActivity)getActivity()).handler.obtainMessage();
		msg.what=MainActivity.SHOWPHOTOPAGE;
		((MainActivity)getActivity()).handler.sendMessage(msg);
	}
	
	public void showtaskpage(TaskInfor tt){
		Message msg=((MainActivity)getActivity()).handler.obtainMessage();
		msg.what=9;
		// The clicked task travels to the handler as the message object.
		msg.obj=tt;
		((MainActivity)getActivity()).handler.sendMessage(msg);
	}
	
	public void reshowpic(){
		// Fetch callbacks can arrive after the fragment is detached, when getActivity returns null
		// and the resource lookups below would fail.
		if(getActivity()==null){
			return;
		}
		ImageView miv=(ImageView)piclayout.findViewById(R.id.new_sell_pic_1);
		// Only the first three photos are shown; a slot with no matching entry gets the default
		// image, e.g. with two photos slots 1 and 2 download and slot 3 shows the default.
		// Thumbnail paths are relative and get the site root prefixed.
		if(plist.size()>0){
			new DownloadImageTask(miv).execute("http://www.photoshare.example/"+plist.get(0).thumbnail);
		}else{
			miv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
		}
		miv=(ImageView)piclayout.findViewById(R.id.new_sell_pic_2);
		if(plist.size()>1){
			new DownloadImageTask(miv).execute("http://www.photoshare.example/"+plist.get(1).thumbnail);
		}else{
			miv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
		}
		miv=(ImageView)piclayout.findViewById(R.id.new_sell_pic_3);
		if(plist.size()>2){
			new DownloadImageTask(miv).execute("http://www.photoshare.example/"+plist.get(2).thumbnail);
		}else{
			miv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
		}
	}
	
	/**
	 * Appends one row per task in tlist without removing earlier rows; the tab methods clear the
	 * container before fetching.
	 */
	public void addNewTaskInfor(){
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.new_infor_list);
		for(int i=0;i<tlist.size();i++){
			TaskInfor ti=tlist.get(i);
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.new_task_infor, null); 
			// Added before its params are read: inflating with no parent leaves the row without
			// params, and addView supplies the LinearLayout params the cast below relies on.
			ll.addView(layout);
			layout.setTag(ti);
			layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					TaskInfor tt=(TaskInfor)v.getTag();
					showtaskpage(tt);
				}
			});
			TextView tv=(TextView)layout.findViewById(R.id.new_task_title);
			tv.setText(ti.subject);
			ImageView miv=null;
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
			linearParams.topMargin=(int) getActivity().getResources().getDimension(R.dimen.content_space);
			layout.setLayoutParams(linearParams);
			// Indices 0 to 2 pick a slot; a fourth photo or later reuses the view of the third
			// slot, so whichever of those downloads ends last is shown there.
			for(int j=0;j<ti.plist.size();j++){
				TaskInfor.photoinfor pi=ti.plist.get(j);
				if(j==0){
					miv=(ImageView)layout.findViewById(R.id.new_task_pic_1);
				}
				if(j==1){
					miv=(ImageView)layout.findViewById(R.id.new_task_pic_2);
				}
				if(j==2){
					miv=(ImageView)layout.findViewById(R.id.new_task_pic_3);
				}
				LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) miv.getLayoutParams();
				linearParams1.height=wvheight;
				linearParams1.width=wvheight;
				miv.setLayoutParams(linearParams1);
				new DownloadImageTask(miv).execute("http://www.photoshare.example/"+pi.thumbnail);
			}
			// These checks size and fill the unused slots: with one photo, the second and third
			// checks both pass, so slots 2 and 3 get the default while slot 1 downloads.
			if(ti.plist.size()<1){
				ImageView miv1=(ImageView)layout.findViewById(R.id.new_task_pic_1);
				LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) miv1.getLayoutParams();
				linearParams1.height=wvheight;
				linearParams1.width=wvheight;
				miv1.setLayoutParams(linearParams1);
				miv1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
			}
			if(ti.plist.size()<2){
				ImageView miv1=(ImageView)layout.findViewById(R.id.new_task_pic_2);
				LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) miv1.getLayoutParams();
				linearParams1.height=wvheight;
				linearParams1.width=wvheight;
				miv1.setLayoutParams(linearParams1);
				miv1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
			}
			if(ti.plist.size()<3){
				ImageView miv1=(ImageView)layout.findViewById(R.id.new_task_pic_3);
				LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) miv1.getLayoutParams();
				linearParams1.height=wvheight;
				linearParams1.width=wvheight;
				miv1.setLayoutParams(linearParams1);
				miv1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
			}
			TextView tv1=(TextView)layout.findViewById(R.id.time_to_finish);
			// The label wraps the duration in a days-remaining phrase; the price below gets a yuan
			// sign.
			tv1.setText("还剩"+ti.duration+"天");
			TextView tv2=(TextView)layout.findViewById(R.id.task_price);
			tv2.setText("￥"+ti.price);
		}
	}
	
	/**
	 * Switches to the finished view: clears the container, highlights this tab, empties both lists
	 * and fetches only tasks, so this view has no picture row.
	 */
	public void showfinish(){
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.new_infor_list);
		ll.removeAllViews();
		finishbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.frontpage_btn));
		finishbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		newbtn.setBackgroundColor(0);
		newbtn.setTextColor(Color.BLACK);
		publishbtn.setBackgroundColor(0);
		publishbtn.setTextColor(Color.BLACK);
		plist.clear();
		tlist.clear();
		new GetDataTask().execute(taskoldurl);
	}
	
	/**
	 * Rebuilds the newest view with the picture row first, then refetches photos and tasks;
	 * categories are not fetched again.
	 */
	public void shownewest(){
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.new_infor_list);
		ll.removeAllViews();
		newbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.frontpage_btn));
		newbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		finishbtn.setBackgroundColor(0);
		finishbtn.setTextColor(Color.BLACK);
		publishbtn.setBackgroundColor(0);
		publishbtn.setTextColor(Color.BLACK);
		plist.clear();
		tlist.clear();
		addNewPics();
		new GetDataPhoto().execute(picurl);
		new GetDataTask().execute(tasknewurl);
	}
	
	
	/**
	 * Downloads one image on a background thread and sets it on the view given to the constructor.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            // The stream is closed in finally even if decoding throws; any failure, such as a
	            // bad URL, a network error or data that is not an image, leaves the result null.
	            InputStream in = new URL(urldisplay).openStream();
	            try {
	                mIcon11 = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // A null result clears whatever the view showed.
	        bmImage.setImageBitmap(result);
	    }
	}
	
	private class GetDataPhoto extends AsyncTask<String, Void, String>{
		public GetDataPhoto(){}

		@Override
		protected String doInBackground(String...params){
			HttpClient client=new DefaultHttpClient();
			String url=params[0];
			String strResult="";
			try{
				HttpGet get=new HttpGet(app.changeurl(url));
				get.addHeader("Cookie",app.getCookiestr());
				HttpResponse res = client.execute(get);
				if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
					String message=EntityUtils.toString(res.getEntity());
					// EntityUtils.toString falls back to ISO-8859-1 when the response names no
					// charset, mapping each byte to one char; getBytes with that charset restores
					// the raw bytes, which are then decoded as UTF-8.
					strResult=new String(message.getBytes("iso-8859-1"), "UTF-8");
				}
			}catch (Exception e) {
			}finally{
				// Each request builds its own client, so shutting its connection manager here
				// releases its connections whatever happened above.
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result){
			try {
				// An empty reply from a failed fetch makes nextValue throw, which is caught below
				// and leaves plist and the thumbnails unchanged.
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				// The value is discarded, but a missing or non-integer begin throws, which skips
				// the whole list and the redraw.
				infor.getInt("begin");
				JSONArray photolist=infor.getJSONArray("photolist");
				for(int i=0;i<photolist.length();i++){
					JSONObject onephoto=(JSONObject)photolist.get(i);
					PhotoInfor aphoto=new PhotoInfor(onephoto);
					plist.add(aphoto);
				}
				// Redraws from the start of plist, so only its first three entries matter.
				reshowpic();
			} catch (JSONException e1) {
			}
		}
	}
	
	private class GetDataTask extends AsyncTask<String, Void, String>{
		public GetDataTask(){}

		@Override
		protected String doInBackground(String...params){
			HttpClient client=new DefaultHttpClient();
			String url=params[0];
			String strResult="";
			try{
				HttpGet get=new HttpGet(app.changeurl(url));
				get.addHeader("Cookie",app.getCookiestr());
				HttpResponse res = client.execute(get);
				if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
					String message=EntityUtils.toString(res.getEntity());
					// Same byte recovery as in GetDataPhoto, giving the UTF-8 text of the task
					// list.
					strResult=new String(message.getBytes("iso-8859-1"), "UTF-8");
				}
			}catch (Exception e) {
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result){
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				// As with photos, a reply without an integer begin field adds no tasks and draws
				// no rows.
				infor.getInt("begin");
				JSONArray tasklist=infor.getJSONArray("tasklist");
				for(int i=0;i<tasklist.length();i++){
					JSONObject onetask=(JSONObject)tasklist.get(i);
					TaskInfor atask=new TaskInfor(onetask);
					tlist.add(atask);
				}
				// Rows are appended after whatever the container already holds, below the picture
				// row in the newest view.
				addNewTaskInfor();
			} catch (JSONException e1) {
			}
		}
	}
	
	private class GetDataType extends AsyncTask<String, Void, String>{
		public GetDataType(){}
		@Override
		protected String doInBackground(String...params){
			HttpClient client=new DefaultHttpClient();
			String url=params[0];
			String strResult="";
			try{
				HttpGet get=new HttpGet(app.changeurl(url));
				get.addHeader("Cookie",app.getCookiestr());
				HttpResponse res = client.execute(get);
				if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
					String message=EntityUtils.toString(res.getEntity());
					strResult=new String(message.getBytes("iso-8859-1"), "UTF-8");
				}
			}catch (Exception e) {
			}finally{
				client.getConnectionManager().shutdown();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result){
			try {
				// Parsed directly as an object with no begin check; an empty or malformed reply
				// throws and is swallowed, leaving clist as it was.
				JSONObject infor = new JSONObject(result);
				JSONArray categorylist=infor.getJSONArray("categorylist");
				for(int i=0;i<categorylist.length();i++){
					JSONObject onecategory=(JSONObject)categorylist.get(i);
					CategoryInfor acategory=new CategoryInfor(onecategory);
					clist.add(acategory);
					// Each category is also passed to the application, one call per entry, in
					// reply order.
					app.setclist(acategory);
				}
			} catch (JSONException e1) {
			}
		}
	}
	
	
}
