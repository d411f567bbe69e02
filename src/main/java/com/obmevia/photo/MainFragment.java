/*
 * Shows a two-tab front page, one tab for tasks and one for photos, inside a single content
 * container, with data loaded over the network by GetData into lists held by the application
 * object. The task button, the photo button and the initial load each clear the matching shared
 * list, put up a spinner, and start a fetch whose callback stores the next offset in begin and
 * rebuilds the list view. currentpage records which tab is selected, so a fetch that finishes
 * after the user has switched tabs draws nothing. Each rebuilt RefreshListView supports
 * pull-to-refresh, which restarts from offset zero, and load-more, which puts begin into the b
 * parameter of the URL.
 */
package com.obmevia.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.AdInfoManager;
import com.obmevia.photo.model.PhotoInfor;
import com.obmevia.photo.model.TaskInfor;
import com.obmevia.photo.widget.GetData;
import com.obmevia.photo.widget.GetData.DataListener;
import com.obmevia.photo.widget.NewpicOverview;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.RefreshListView.RefreshListener;
import com.obmevia.photo.widget.TaskOverview;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment{
	private PhotoApplication app=null;
	/**
	 * One third of the screen width in pixels, for example 1080 / 3 = 360, passed to both overview
	 * helpers.
	 */
	private int wvheight=0;
	private Button taskbtn=null;
    private LinearLayout publishbtn=null;
    private Button picbtn=null;
    private ImageButton showmenubtn=null;
    private LinearLayout content;
    
    private TaskOverview tmanager=null;
    private NewpicOverview pmanager=null;
    /**
     * Selected tab: 1 for tasks, 2 for photos; showtask and showpic only draw when it matches
     * their tab.
     */
    private int currentpage=1;
    /**
     * Next paging offset reported by the last GetData callback; both tabs share it.
     */
    private int begin=0;
    
    private String picurl="http://www.photoapp.example/fl.php?u=USER_ID&t=0&c=0&b=0&s=18&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    private String taskurl="http://www.photoapp.example/tld.php?u=USER_ID&f=1&c=0&b=0&s=8&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    private String typeurl="http://www.photoapp.example/cl.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	return inflater.inflate(R.layout.main_page, null); 
	} 
 
/**
 * Runs after onCreateView, so getActivity().findViewById can find the inflated layout's views
 * here.
 */
public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app=(PhotoApplication)getActivity().getApplication();
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		wvheight=dm.widthPixels/3;
		
		tmanager=new TaskOverview(getActivity(),app,wvheight,1,0,null,0,new AdInfoManager());
		pmanager=new NewpicOverview(getActivity(),app,wvheight);
		
		taskbtn=(Button)getActivity().findViewById(R.id.main_page_task_btn);
		// The task and photo click handlers refer to each other's buttons, which works because
		// both fields are assigned before any click can be delivered.
		taskbtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				currentpage=1;
				showloading();
				taskbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.frontpage_btn));
				taskbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
				picbtn.setBackgroundColor(0);
				picbtn.setTextColor(Color.BLACK);
				app.gettlist().clear();
				new GetData(getActivity(),app,1,new DataListener(){
					public void datafinish(int b) {
						begin=b;
						// The fetch finishes asynchronously, so the fragment may already be
						// detached and have no activity to draw into.
						if(getActivity()!=null){
							showtask();
							}
						}
					}).execute(taskurl);
			}
        });
        publishbtn=(LinearLayout)getActivity().findViewById(R.id.main_page_publish_area);
        publishbtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				// The cast requires the host activity to be MainActivity; the menu itself is
				// handled by that activity's handler.
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
            	msg.what=MainActivity.PUBLISHMENU;
            	((MainActivity)getActivity()).handler.sendMessage(msg);
			}
        });
        showmenubtn=(ImageButton)getActivity().findViewById(R.id.main_page_menu_btn);
        showmenubtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
            	msg.what=MainActivity.SHOWMAINMENU;
            	((MainActivity)getActivity()).handler.sendMessage(msg);
			}
        });
        picbtn=(Button)getActivity().findViewById(R.id.main_page_pic_btn);
        picbtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				currentpage=2;
				showloading();
				picbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.frontpage_btn12));
				picbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
				taskbtn.setBackgroundColor(0);
				taskbtn.setTextColor(Color.BLACK);
				app.getplist().clear();
				new GetData(getActivity(),app,2,new DataListener(){
					public void datafinish(int b) {
						begin=b;
						if(getActivity()!=null){
							showpic();
							}
						}
					}).execute(picurl);

			}
        });
        content=(LinearLayout)getActivity().findViewById(R.id.main_page_content_list);
        // The task tab starts selected, so the task list is fetched first.
        currentpage=1;
        showloading();
        app.gettlist().clear();
        new GetData(getActivity(),app,1,new DataListener(){
			public void datafinish(int b) {
				begin=b;
				if(getActivity()!=null){
					showtask();	
					}
				}
			}).execute(taskurl);
        // Fetch type 3 runs alongside the task fetch, and its callback takes no action.
        new GetData(getActivity(),app,3,new DataListener(){
			public void datafinish(int b) {
				
				}
			}).execute(typeurl);
	}	
 
/**
 * Replaces whatever the content area holds with a centred spinner 100 pixels wide while a fetch is
 * running.
 */
public void showloading(){
	ProgressBar pb=new ProgressBar(getActivity());
	content.removeAllViews();
	content.addView(pb);
	// The params are read after addView, because adding a child without params gives it default
	// LinearLayout params, and the cast and assignments depend on those.
	LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) pb.getLayoutParams();
	linearParams.height=LayoutParams.MATCH_PARENT;
	linearParams.width=100;
	linearParams.gravity=Gravity.CENTER;
    pb.setLayoutParams(linearParams);
}

/**
 * Builds the photo list from app.getplist(), three photos per row, keyed by the first photo's id;
 * it does nothing unless the photo tab is still selected.
 */
public void showpic(){
	if(currentpage==2){
		content.removeAllViews();
		final RefreshListView list=new RefreshListView(getActivity());
		final PSampleAdapter adapter = new PSampleAdapter(getActivity());
		list.setAdapter(adapter);
		list.removeFooter();
		
		LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
        list.setLayoutParams(linearParams);
        adapter.clear();
		// three photos per row
		for(int i=0;i<app.getplist().size()/3;i++){
			PhotoInfor pi1=app.getplist().get(i*3);
			PhotoInfor pi2=app.getplist().get(i*3+1);
			PhotoInfor pi3=app.getplist().get(i*3+2);
			adapter.add(new PSampleItem(pi1,pi2,pi3,pi1.photoid));
		}
		content.addView(list);
		list.setSelection(1);
		list.setOnRefreshListener(new RefreshListener(){
			// Rebuilds every row from the shared photo list, so each item is new and its view is
			// inflated again.
			public void onDataFetched(Object obj) {
				adapter.clear();
				for(int i=0;i<app.getplist().size()/3;i++){
					PhotoInfor pi1=app.getplist().get(i*3);
					PhotoInfor pi2=app.getplist().get(i*3+1);
					PhotoInfor pi3=app.getplist().get(i*3+2);
					adapter.add(new PSampleItem(pi1,pi2,pi3,pi1.photoid));
				}
			}
			// A refresh resets the offset and empties the shared list before refetching, then
			// calls refreshdone once the new data arrives.
			public Object fetchData() {
				begin=0;
				app.getplist().clear();
				new GetData(getActivity(),app,2,new DataListener(){
					public void datafinish(int b) {
						begin=b;
						list.refreshdone();
					}
				}).execute(picurl);
				return null;
			}
			public void onLoadMore() {
				// Puts the current offset into the query; with begin = 18, "&b=0" becomes "&b=18",
				// and the rest of the URL is unchanged.
				String url=picurl.replaceAll("&b=0","&b="+begin);
				new GetData(getActivity(),app,2,new DataListener(){
					public void datafinish(int b) {
						// After more photos are loaded, all rows are rebuilt from the whole shared
						// list rather than appended.
						onDataFetched(null);
						adapter.notifyDataSetChanged();
						begin=b;
					}
				}).execute(url);
			}
        
        });
	
	}
}

/**
 * Builds the task list, one row per TaskInfor in app.gettlist(); like showpic, it draws only while
 * the task tab is selected.
 */
public void showtask(){
	if(currentpage==1){
		
		content.removeAllViews();
		
		final RefreshListView list=new RefreshListView(getActivity());
		final TSampleAdapter adapter = new TSampleAdapter(getActivity());

        list.setAdapter(adapter);

        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                 
        list.setLayoutParams(linearParams);
        adapter.clear();
		for(int i=0;i<app.gettlist().size();i++){			
			TaskInfor ti=app.gettlist().get(i);
			adapter.add(new TSampleItem(ti,ti.taskid));
		}
		content.addView(list);
		list.setOnRefreshListener(new RefreshListener(){
			public void onDataFetched(Object obj) {
				adapter.clear();
				for(int i=0;i<app.gettlist().size();i++){
					TaskInfor ti=app.gettlist().get(i);
					adapter.add(new TSampleItem(ti,ti.taskid));
				}
				
			}
			public Object fetchData() {
				begin=0;
				app.gettlist().clear();
				new GetData(getActivity(),app,1,new DataListener(){
					public void datafinish(int b) {
						begin=b;
						list.refreshdone();
					}
				}).execute(taskurl);
				return null;
			}
			public void onLoadMore() {
				// Same offset substitution as the photo tab, using the shared begin value.
				String url=taskurl.replaceAll("&b=0","&b="+begin);
				new GetData(getActivity(),app,1,new DataListener(){
					public void datafinish(int b) {
						// append only tasks not already shown
						for(int i=0;i<app.gettlist().size();i++){
							TaskInfor ti=app.gettlist().get(i);
							boolean init=false;
							for(int j=0;j<adapter.getCount();j++){
								if(ti.taskid==adapter.getItem(j).tid){
									init=true;
									break;
								}
							}
							if(!init)
								adapter.add(new TSampleItem(ti,ti.taskid));
						}
						adapter.notifyDataSetChanged();
						begin=b;
					}
				}).execute(url);
				}
			});
		list.setSelection(1);
		
	}
	}
	
	/**
	 * Row model for the task list; v caches the row's view after its first inflation.
	 */
	private class TSampleItem {
        public TaskInfor tag;
        public int tid;
        public View v=null;

        public TSampleItem(TaskInfor tag,int id) {
            this.tag = tag;
            tid=id;
        }
    }
	
	public class TSampleAdapter extends ArrayAdapter<TSampleItem> {

        public TSampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          TSampleItem item=getItem(position);
          if(item.v==null){
            item.v=LayoutInflater.from(getContext()).inflate(R.layout.new_task_infor, null);
            ((TextView)item.v.findViewById(R.id.new_task_title)).setText(item.tag.subject);
            ((TextView)item.v.findViewById(R.id.task_price)).setText("￥"+item.tag.price);
            ((TextView)item.v.findViewById(R.id.time_to_finish)).setText("还剩"+item.tag.duration+"天");
          }
          return item.v;
        }

    }
	
	/**
	 * Row model for one line of three photos; plist holds them in display order, and pid is the
	 * first photo's id.
	 */
	private class PSampleItem {
        public PhotoInfor p1,p2,p3;
        public List<PhotoInfor> plist = new ArrayList<PhotoInfor>();
        public View v=null;
        public int pid;

        public PSampleItem(PhotoInfor p1,PhotoInfor p2,PhotoInfor p3,int id) {
        	plist.add(p1);
        	plist.add(p2);
        	plist.add(p3);
        	pid=id;
        }
    }
	
	/**
	 * Like TSampleAdapter, views are cached on the item rather than recycled.
	 */
	public class PSampleAdapter extends ArrayAdapter<PSampleItem> {

        public PSampleAdapter(Context context) {
            super(context, 0);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          PSampleItem item=getItem(position);
          if(item.v==null){
            item.v=LayoutInflater.from(getContext()).inflate(R.layout.new_sell_three_pics, null);
            // Thumbnails are loaded asynchronously by ImageLoader, from the site root with each
            // photo's thumbnail path appended, into the three image slots of the row.
            ImageLoader.getInstance().displayImage("http://www.photoapp.example/"+item.plist.get(0).thumbnail, (ImageView)item.v.findViewById(R.id.new_sell_pic_1));
            ImageLoader.getInstance().displayImage("http://www.photoapp.example/"+item.plist.get(1).thumbnail, (ImageView)item.v.findViewById(R.id.new_sell_pic_2));
            ImageLoader.getInstance().displayImage("http://www.photoapp.example/"+item.plist.get(2).thumbnail, (ImageView)item.v.findViewById(R.id.new_sell_pic_3));
          }
          return item.v;
        }

    }

}
