/*
 * Shows the user's own tasks in three tabs (start, join, apply) and swaps the content of the
 * mytask_infor_list container as the user switches between them. onActivityCreated picks the first
 * tab from the fragment arguments and wires the tab and return buttons. Each tab goes through
 * taskFirstLoading: it shows a spinner, fetches that tab's list, hands the reply to the task
 * database and then asks showstart, showjoin or showapply to build a MytaskView list. The
 * currentpage field is shared by all these steps, so a late reply for a tab the user has already
 * left does not replace the visible content. The AsyncTask classes and addTaskInfor are a second
 * path that fills the container with fixed three-picture task cards from stlist and jtlist.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.db.NewTaskManger;
import com.obmevia.photo.widget.MytaskView;
import com.obmevia.photo.widget.RefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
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

public class MytaskFragment extends Fragment {
    private PhotoApplication app=null;
    private NewTaskManger taskdb;
	/**
	 * Side of a thumbnail in pixels, one third of the screen width; stays 0 until
	 * onActivityCreated runs.
	 */
	private int wvheight=0;
	/**
	 * Cards for addTaskInfor(1); GetStartTask appends to this list and never clears it, so each
	 * run adds to the entries left by earlier runs.
	 */
	private List<com.obmevia.photo.model.TaskInfor> stlist = new ArrayList<com.obmevia.photo.model.TaskInfor>();  
	private	List<com.obmevia.photo.model.TaskInfor> jtlist = new ArrayList<com.obmevia.photo.model.TaskInfor>();
	private Button startbtn=null;
	private Button joinbtn=null;
	private Button applybtn=null;
	public ImageButton returnbtn=null;
	/**
	 * Tab shown now; checked by the show methods, so it must be set before a load starts.
	 */
	private int currentpage=3;//1:start;2:join;3:apply
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
       // Inflated without a parent, so any layout params on the root of mytask_page are not
       // applied.
       View view = inflater.inflate(R.layout.mytask_page, null);
       
       return view;

    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (PhotoApplication)getActivity().getApplication();
        taskdb=app.getTaskDb();
        DisplayMetrics dm = new DisplayMetrics();   
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
        // For example, a 1080-pixel-wide screen gives 360, and the thumbnails in addTaskInfor then
        // become 360 wide and 288 high.
        wvheight=dm.widthPixels/3;   
		Bundle args=this.getArguments();
		// Assumes the arguments carry a "list" entry; its first element, when present, is the
		// starting tab number, and an empty list keeps tab 3.
		ArrayList arglist=args.getParcelableArrayList("list");
		if(arglist.size()>0)
		{
		currentpage=(Integer)arglist.get(0);
		}
        
		returnbtn=(ImageButton)getActivity().findViewById(R.id.mytask_return_btn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			
			 // Going back is done by a message to the activity's handler, not by changing
			 // fragments here.
			 Message msg = ((MainActivity)getActivity()).handler.obtainMessage();

			 msg.what = MainActivity.SHOWMAINMENU;

			 ((MainActivity)getActivity()).handler.sendMessage(msg);
			}
			
		});
		 startbtn=(Button)getActivity().findViewById(R.id.mytask_start_btn);
		 startbtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				// currentpage has to change before the load, or the reply would be dropped by the
				// show method's tab check.
				currentpage=1;
				taskFirstLoading(1);
				((MainActivity)getActivity()).lastFragment=101;
				}
				
			});
		 joinbtn=(Button)getActivity().findViewById(R.id.mytask_join_btn);
		 joinbtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				currentpage=2;
				taskFirstLoading(2);
				((MainActivity)getActivity()).lastFragment=102;
				}
				
			});
		 applybtn=(Button)getActivity().findViewById(R.id.mytask_apply_btn);
		 applybtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					currentpage=3;
					taskFirstLoading(3);
				((MainActivity)getActivity()).lastFragment=103;
				
				}
				
			});
		// Loads the first tab as soon as the buttons are wired; the buttons must already be found,
		// because taskFirstLoading restyles all three.
		taskFirstLoading(currentpage);
    }
	/**
	 * Replaces the container's content with a spinner that fills the height and is centered at 100
	 * pixels wide.
	 */
	public void showloading()
	{
		ProgressBar pb=new ProgressBar(getActivity());
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
		ll.removeAllViews();
		ll.addView(pb);
		// getLayoutParams is only non-null after addView, which creates LinearLayout params for
		// the child, so the cast and edit must come after it.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pb.getLayoutParams();
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		linearParams.width = 100;
		linearParams.gravity=Gravity.CENTER;		     
		pb.setLayoutParams(linearParams);
	}
    /**
     * Shows the spinner, marks the chosen tab as selected and resets the other two, then requests
     * that tab's list; the reply is handled later on the callback, not in this call.
     */
    public void taskFirstLoading(final int flag)
    {
    	LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
    	ll.removeAllViews();
    	showloading();
		String url = "";
		long date=System.currentTimeMillis();
		// The three requests differ only in the f parameter: 2, 3 and 4 for tabs 1, 2 and 3.
		if (flag==1)
		{
			url ="http://www.taskapp.example/ntl.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			startbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect2));
			startbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
			joinbtn.setBackgroundColor(0);
			joinbtn.setTextColor(Color.BLACK);
			applybtn.setBackgroundColor(0);
			applybtn.setTextColor(Color.BLACK);
		}
			
		if (flag==2)
		{	url ="http://www.taskapp.example/ntl.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		joinbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect1));
		joinbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		startbtn.setBackgroundColor(0);
		startbtn.setTextColor(Color.BLACK);
		applybtn.setBackgroundColor(0);
		applybtn.setTextColor(Color.BLACK);

		}
		if (flag==3)
		{	
		 url ="http://www.taskapp.example/ntl.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		applybtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect));
		applybtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
		startbtn.setBackgroundColor(0);
		startbtn.setTextColor(Color.BLACK);
		joinbtn.setBackgroundColor(0);
		joinbtn.setTextColor(Color.BLACK);
		}
		// Copy the callback compares against, so the result is routed to the tab that was
		// requested.
		final int theflag=flag;
		// The URL and the cookie both come from the application object, so every tab request goes
		// through the same changeurl step and carries the same session.
		url=app.changeurl(url);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie",  app.getCookiestr());

		fh.get(url, new AjaxCallBack() {
		    @Override
		    public void onLoading(long count, long current) {

		    }
		    @Override
		    public void onSuccess(Object content) {
		    	// The reply is stored in the task database before the list is built, so the
		    	// MytaskView made by the show method can read it.
		    	taskdb.readtask((String)content, 0,theflag);
		     if(theflag==1)
		     {
		    	showstart(1);
		    	 // Each tab saves the time of its last successful load in its own application
		    	 // field.
		    	 app.setLastTaskTime(System.currentTimeMillis());
		     }
		     if(theflag==2)
		     {
		    	showjoin(1);
		    	 app.setLastNoteTime(System.currentTimeMillis());
		     }
		     if(theflag==3)
		     {
		    	showapply(1);
		    	 app.setLastPushTime(System.currentTimeMillis());
		     }
		    
		    }


		    @Override
		    public void onStart() {

		    }

		    @Override
		    public void onFailure(Throwable error, int errorNo, String strMsg) {
		    	// The failure path still builds the tab's list, passing 0 where success passes 1,
		    	// and then shows a toast if the fragment is still attached.
		    	if(theflag==1)
		    		showstart(0);
		    	if(theflag==2)
		    		showjoin(0);
		    	if(theflag==3)
		    		showapply(0);
		    	if(getActivity()!=null)
		    	Toast.makeText(getActivity(), "网络不给力!", Toast.LENGTH_LONG).show();
		    }
		});

    }
    
	/**
	 * Replaces the list with the none_task_content layout, titled with the same text as the
	 * failure toast; does nothing once the fragment is detached or the container is gone.
	 */
	public void showerror()
	{
		if(getActivity()!=null)
		{
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
		if(ll!=null)
		{

		ll.removeAllViews();
		FrameLayout fl = (FrameLayout)LayoutInflater.from(getActivity()).inflate(R.layout.none_task_content, null);
		TextView tt=(TextView)fl.findViewById(R.id.none_content_title);
		tt.setText("网络不给力!");
	    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.setLayoutParams(frameParams);
		ll.addView(fl);


		}
		}	
	}
	/**
	 * Returns early when another tab is current, so a late reply cannot overwrite it; flag is
	 * passed on to MytaskView as is (1 after a successful load, 0 after a failure).
	 */
	public void showstart(int flag)
	{
		if(currentpage!=1)
			return;
		if(getActivity()!=null)
		{
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
		if(ll!=null)
		{
		ll.removeAllViews();
		// A new MytaskView is made on every call; its list replaces anything already in the
		// container.
		MytaskView tview=new MytaskView(getActivity(),app,wvheight,1,flag);
		RefreshListView list				
        =tview.createList();
		ll.addView(list);
		}
		}

	}
	/**
	 * Same as showstart for tab 2.
	 */
	public void showjoin(int flag)
	{
		if(currentpage!=2)
			return;
		if(getActivity()!=null)
		{
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
		if(ll!=null)
		{
		ll.removeAllViews();
		MytaskView tview=new MytaskView(getActivity(),app,wvheight,2,flag);
		RefreshListView list				
        =tview.createList();
		ll.addView(list);
		}
		}

	}
	/**
	 * Same as showstart for tab 3.
	 */
	public void showapply(int flag)
	{
		if(currentpage!=3)
			return;
		if(getActivity()!=null)
		{
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
		if(ll!=null)
		{
		ll.removeAllViews();
		MytaskView tview=new MytaskView(getActivity(),app,wvheight,3,flag);
		RefreshListView list				
        =tview.createList();
		ll.addView(list);
		}
		}
		
	}
	/**
	 * Hands the chosen task to the activity's handler as the message object.
	 */
	public void showtaskpage(com.obmevia.photo.model.TaskInfor tt)
	{
		
		 Message msg = ((MainActivity)getActivity()).handler.obtainMessage();

		 msg.what = 9;
		 msg.obj=tt;
		 ((MainActivity)getActivity()).handler.sendMessage(msg);
	};

    /**
     * Builds one card per task, with flag 1 taking stlist and any other value taking jtlist; the
     * container is emptied first, so the cards replace the spinner or an earlier list.
     */
    public void addTaskInfor(int flag)
    {

	    LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.mytask_infor_list);
		ll.removeAllViews();
		List<com.obmevia.photo.model.TaskInfor> tlist;
		if(flag==1)
		tlist=stlist;
		else
		tlist=jtlist;

		for(int i=0;i<tlist.size();i++)
		{
			com.obmevia.photo.model.TaskInfor ti=tlist.get(i);
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.new_task_infor, null);			
			ll.addView(layout);
			// The task is kept on the card view, so the shared click handler can read it back from
			// the view it receives.
			layout.setTag(ti);
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					com.obmevia.photo.model.TaskInfor tt=(com.obmevia.photo.model.TaskInfor)v.getTag();
					showtaskpage(tt);
				}
				
			});
			TextView tv=(TextView)layout.findViewById(R.id.new_task_title);		
			tv.setText(ti.subject); 
			
			ImageView miv=null;
		    // Read after addView, since only then does the card have LinearLayout params to edit.
		    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		    linearParams.topMargin = (int)getActivity().getResources().getDimension(R.dimen.content_space);     
		    linearParams.leftMargin=10;
			linearParams.rightMargin=10;
		    layout.setLayoutParams(linearParams);

			for(int j=0;j<ti.plist.size();j++)
			{
				com.obmevia.photo.model.TaskInfor.photoinfor pi=ti.plist.get(j);

				// Photo j goes into picture slot j+1, and each slot is sized before its thumbnail
				// starts downloading.
				if(j==0)
				{
				miv=(ImageView)layout.findViewById(R.id.new_task_pic_1);
	
				}
				if(j==1)
				miv=(ImageView)layout.findViewById(R.id.new_task_pic_2);
				if(j==2)
				miv=(ImageView)layout.findViewById(R.id.new_task_pic_3);

				LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) miv.getLayoutParams();
				// Slot height is 80% of its width, for example 288 for a width of 360.
				linearParams1.height=(int)(0.8*wvheight);
				linearParams1.width=wvheight;
				miv.setLayoutParams(linearParams1);
	
				// Each thumbnail loads on its own task, so slots fill in whatever order the
				// downloads finish.
				new DownloadImageTask(miv).execute("http://www.taskapp.example/"+pi.thumbnail);

			}
			// empty picture slots get the default image
			if(ti.plist.size()<1)
			{
				ImageView miv1=(ImageView)layout.findViewById(R.id.new_task_pic_1);
				LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) miv1.getLayoutParams();
				linearParams1.height=(int)(0.8*wvheight);
				linearParams1.width=wvheight;
				miv1.setLayoutParams(linearParams1);
				miv1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
			}
			// These checks cover every slot with no photo; for example, with one photo only slots
			// 2 and 3 get the default image.
			if(ti.plist.size()<2)
			{
				
				ImageView miv1=(ImageView)layout.findViewById(R.id.new_task_pic_2);
				LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) miv1.getLayoutParams();
				linearParams1.height=(int)(0.8*wvheight);
				linearParams1.width=wvheight;
				miv1.setLayoutParams(linearParams1);
				miv1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
			}
			if(ti.plist.size()<3)
			{
				ImageView miv1=(ImageView)layout.findViewById(R.id.new_task_pic_3);
				LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) miv1.getLayoutParams();
				linearParams1.height=(int)(0.8*wvheight);
				linearParams1.width=wvheight;
				miv1.setLayoutParams(linearParams1);
				miv1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.defaultpng));
			}
			TextView tv1=(TextView)layout.findViewById(R.id.time_to_finish);
			// Shows the remaining days and the price exactly as the task object holds them.
			tv1.setText("还剩"+ti.duration+"天");
			
			TextView tv2=(TextView)layout.findViewById(R.id.task_price);
			tv2.setText("￥"+ti.price);
		}
       
    }

    /**
     * Loads one bitmap from a URL in the background and puts it into the ImageView it was created
     * with.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used.
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                try {
                    // The stream is closed in the finally block even when decoding throws; any
                    // failure is printed and leaves the result null.
                    icon = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result sets no bitmap, which leaves the view blank and replaces any image it
            // had.
            bmImage.setImageBitmap(result);
        }
    }
	 /**
	  * Fetches a task list with the app cookie and adds each task to stlist, then draws the cards
	  * through addTaskInfor(1).
	  */
	 private class GetStartTask extends AsyncTask<String, Void, String> {

	        public GetStartTask() {

	        }



	        @Override

	        protected String doInBackground(String... urls) {

	 	        HttpClient client = new DefaultHttpClient();

	 	        String strResult ="";
	 		    try {

	       		 HttpGet get = new HttpGet(app.changeurl(urls[0]));
				get.addHeader("Cookie",  app.getCookiestr());

	              HttpResponse res = client.execute(get);
	              // Any status other than 200, or any exception, gives an empty string, and the
	              // connection manager is shut down on every path.
	              if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	              {
	                  HttpEntity entity = res.getEntity();
	                  String message = EntityUtils.toString(entity);
	                  // Encodes the body back to ISO-8859-1 bytes and reads them as UTF-8, which
	                  // recovers UTF-8 text that was decoded as Latin-1.
	                  strResult = new String(message.getBytes("iso-8859-1"), "UTF-8");
	              }
	             else {

		             return strResult;

		            }
	          } 

	          catch (Exception e) {

	              return strResult;

	          } finally {

	              client.getConnectionManager().shutdown();

	          }
	 	    return strResult;

	        }


	        @Override

	        protected void onPostExecute(String result) {

	        	boolean flag=isNumeric(result);
	        	JSONObject infor=null;
	        	// An empty or all-digit reply is not treated as a list, and nothing is drawn.
	        	if(result==null||result.length()==0||flag==true)
	        		return;

	            try {

	            	JSONTokener jsonParser = new JSONTokener(result);

		            // A top-level value that is not an object throws ClassCastException, which is
		            // caught below and ends the call.
		            infor = (JSONObject) jsonParser.nextValue();
		          
		            int begin=infor.getInt("begin");

		            JSONArray tasklist= infor.getJSONArray("tasklist");
		            for(int i=0;i<tasklist.length();i++)

		            { 
		            	// If one entry fails to parse, the tasks added before it stay in stlist
		            	// but no cards are drawn.
		            	JSONObject onetask=(JSONObject)tasklist.get(i);
		            	com.obmevia.photo.model.TaskInfor atask=new com.obmevia.photo.model.TaskInfor(onetask);
		            	stlist.add(atask);

		            }
		            // Cards are only drawn while the fragment is still attached, because
		            // addTaskInfor needs the activity.
		            if(getActivity()!=null)
		            addTaskInfor(1);

	            }
	            catch (JSONException ex) {

	            }
	            catch (ClassCastException cex){
	            	
	            	return;
	            }

	        }

	    }
	 
	 /**
	  * Also true for the empty string, since the pattern allows zero digits.
	  */
	 public static boolean isNumeric(String str){ 
	       Pattern pattern = Pattern.compile("[0-9]*"); 
	       return pattern.matcher(str).matches();    
	 } 
	 /**
	  * Same as GetStartTask, but fills jtlist and draws with addTaskInfor(2).
	  */
	 private class GetJoinTask extends AsyncTask<String, Void, String> {

	        public GetJoinTask() {

	        }



	        @Override

	        protected String doInBackground(String... urls) {

	 	        HttpClient client = new DefaultHttpClient();

	 	        String strResult = "";


	 		    try {

	        		 HttpGet get = new HttpGet(app.changeurl(urls[0]));
	        		get.addHeader("Cookie",  app.getCookiestr());
	              HttpResponse res = client.execute(get);
	              if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	              {
	                  HttpEntity entity = res.getEntity();
	                  String message = EntityUtils.toString(entity);
	                  // Same re-decoding as in GetStartTask.
	                  strResult =  new String(message.getBytes("iso-8859-1"), "UTF-8");
	              }
	             else {

		             return strResult;

		            }
	          } 

	          catch (Exception e) {

	              return strResult;

	          } finally {

	              client.getConnectionManager().shutdown();

	          }
	 	    return strResult;

	        }


	        @Override

	        protected void onPostExecute(String result) {

	        	JSONObject infor=null;
	        	boolean flag=isNumeric(result);
	        	// Skips the same empty or all-digit replies as GetStartTask.
	        	if(result==null||result.length()==0||flag==true)
	        		return;

	            try {

	            	JSONTokener jsonParser = new JSONTokener(result);

		            infor = (JSONObject) jsonParser.nextValue();
		          
		            int begin=infor.getInt("begin");

		            JSONArray tasklist= infor.getJSONArray("tasklist");
		            for(int i=0;i<tasklist.length();i++)

		            { 
		            	// Entries are appended to jtlist and never cleared, so entries from
		            	// earlier runs stay in the list.
		            	JSONObject onetask=(JSONObject)tasklist.get(i);
		            	com.obmevia.photo.model.TaskInfor atask=new com.obmevia.photo.model.TaskInfor(onetask);
		            	jtlist.add(atask);
		            	
		            }
		            if(getActivity()!=null)
		            addTaskInfor(2);

	            }
	            catch (JSONException ex) {

	            }
	            catch (ClassCastException cex){
	            	
	            	return;
	            }

	        }

	    }

}
