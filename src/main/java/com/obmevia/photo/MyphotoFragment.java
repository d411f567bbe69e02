/*
 * Fragment that lists the user's photos under two tabs, "all" and "sold", selected through the
 * shared field menuindex. When the activity is created it clears the local photo store and starts
 * a load. photoFirstLoading shows a spinner, styles the tab buttons, builds the request URL for
 * the current menuindex and fetches it with the application's cookie. Success and failure both
 * post message 1 to handler, which calls showpic on its looper's thread. showpic then replaces the
 * list container with a MyPhotoView list built from the same menuindex.
 */
package com.obmevia.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.model.PhotoInfor;
import com.obmevia.photo.widget.MyPhotoView;
import com.obmevia.photo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MyphotoFragment extends Fragment{
	
	private PhotoApplication app=null;
	
	/**
	 * One third of the screen width in pixels, passed to MyPhotoView; a 1080-pixel-wide screen
	 * gives 360.
	 */
	private int wvheight=0;
	private List<PhotoInfor> plist=new ArrayList<PhotoInfor>();
	private int begin=0;
	private Button cbtn=null;
	private Button ebtn=null;
	/**
	 * 1 is the "all" tab and 3 is the "sold" tab, the two values the buttons set; 2 is also
	 * handled when loading and titling. It selects the URL, button styling, title and the mode
	 * given to MyPhotoView.
	 */
	private int menuindex=1;
	private Button allbtn=null;
	private Button buybtn=null;
	private Button soldbtn=null;
	private PhotoDb photodb;
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){		
		View view=inflater.inflate(R.layout.myphoto_page, null);
		
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		app=(PhotoApplication)getActivity().getApplication();
		
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);	
		this.wvheight=dm.widthPixels/3;
		
		View returnbtn=getActivity().findViewById(R.id.myphoto_return_btn);
		
		returnbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Asks the host activity to show its main menu; the cast assumes the host is a
				// MainActivity.
				Message msg=((MainActivity)(getActivity())).handler.obtainMessage();
				msg.what = MainActivity.SHOWMAINMENU;
				((MainActivity)(getActivity())).handler.sendMessage(msg);
				
			}			
		});	
		
		ebtn=(Button)getActivity().findViewById(R.id.myphoto_edit_btn);
		cbtn=(Button)getActivity().findViewById(R.id.myphoto_cancel_btn);
		allbtn=(Button)getActivity().findViewById(R.id.myphoto_all_btn);
		soldbtn=(Button)getActivity().findViewById(R.id.myphoto_sold_btn);
		
		allbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ebtn.setText("编辑");
				menuindex=1;	
				photoFirstLoading();
			}
			
		});
		
		soldbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				menuindex=3;	
				photoFirstLoading();
			}	
			
		});	
		
		photodb=app.getPhotoDb();
		// Stored pictures are deleted before the first request is made.
		photodb.delAllPic();

		// The first load uses the default menuindex of 1.
		photoFirstLoading();
	}
	
	public void showLoading(){
		ProgressBar pb=new ProgressBar(getActivity());
    	LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.myphoto_infor_list);
    	ll.removeAllViews();
    	
    	ll.addView(pb);
    	// Layout params are read only after addView, because the LinearLayout attaches them when
    	// the child is added; before that the call returns null.
    	LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) pb.getLayoutParams();
        linearParams.height=LinearLayout.LayoutParams.FILL_PARENT;
        linearParams.width=100;    
        linearParams.gravity=Gravity.CENTER;
        pb.setLayoutParams(linearParams);  
	}
	
	//首次加载照片
	public void photoFirstLoading(){
		LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.myphoto_infor_list);
    	ll.removeAllViews();
		
		showLoading();
		// If menuindex is not 1, 2 or 3, no branch runs and the URL stays empty.
		String url="";		
		if(menuindex==1){
			url="https://www.photoshare.example/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			allbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect));			
			allbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);
			ebtn.setVisibility(View.VISIBLE);
			cbtn.setVisibility(View.GONE);
		}
		
		if(menuindex==2){			
			url="https://www.photoshare.example/fl.php?u=USER_ID&f=4&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			allbtn.setBackgroundColor(0);
			allbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);
			ebtn.setVisibility(View.GONE);
			cbtn.setVisibility(View.GONE);
			
		}
		if(menuindex==3){
			url="https://www.photoshare.example/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			allbtn.setBackgroundColor(0);
			allbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect1));			
			soldbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
			ebtn.setVisibility(View.GONE);
			cbtn.setVisibility(View.GONE);
		}
		// The template goes through app.changeurl before it is requested.
		url=app.changeurl(url);

		// Captures the tab at request time so the callback uses it even if menuindex changes
		// before the response; readphoto gets reqindex+3, for example 4 for "all" and 6 for
		// "sold".
		final int reqindex=menuindex;
		FinalHttp fh=new FinalHttp();
		fh.addHeader("Cookie", app.getCookiestr());

		fh.get(url, new AjaxCallBack(){

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object str) {

				// The response body is cast to String and handed to the photo store before the
				// list is redrawn.
				photodb.readphoto((String)str, 0, reqindex+3);

				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}

			@Override
			public void onStart() {

			}
			
			@Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

				// Failure posts the same message, so the spinner is still replaced by a list built
				// from whatever the store holds.
				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
            }
			
		});
	}
	
	public void showpic(){		

    	// getActivity returns null once the fragment is detached, which can happen before a late
    	// network callback arrives.
    	if(this.getActivity()!=null){
    		
    		LinearLayout ll=(LinearLayout)this.getActivity().findViewById(R.id.myphoto_infor_list);
    	if(ll!=null){
    	ll.removeAllViews();

    	TextView tv=(TextView)this.getActivity().findViewById(R.id.myphoto_title);
    	
    	// The title follows the same menuindex values used to build the URL.
    	if(menuindex==1) tv.setText("我的照片"); 
    	if(menuindex==2) tv.setText("我购买的图片");
    	if(menuindex==3) tv.setText("获赏照片");
    	
    	MyPhotoView pview=new MyPhotoView(this.getActivity(),
    			app,
    			wvheight,ebtn,cbtn,menuindex,new MyPhotoView.CancelListener(){

					@Override
					public void delcancel() {
						// Cancelling a delete rebuilds the whole list by calling showpic again.
						showpic();						
					}

					@Override
					public void delshow() {
						
					}});
    	RefreshListView list=pview.createList(1);
    	ll.addView(list);
    	}
    	}
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructed
	 * the fragment; message 1 is the only case handled.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg){			
			switch(msg.what){			
			case 1:
				showpic();				
				break;
			}			
		}	
	};
}
