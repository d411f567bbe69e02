/*
 * Builds a pull-to-refresh list that mixes tasks from TaskManager with ads from AdInfoManager and
 * routes row clicks to the hosting activity. createTaskList merges tasks (ordered by sortType) and
 * ads into listItems and loads them into a TaskListAdapter. The list's refresh listener downloads
 * data in fetchData (first page) or onLoadMore (next page), lets the managers parse it, and
 * rebuilds the same merge in onDataFetched. The adapter picks one of two layouts per row and calls
 * bindTask or bindAd, whose click listeners post Messages to the TaskListActivity handler.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskListActivity;
import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.AdInfoManager;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskListPanel {
	/**
	 * Static but assigned in the constructor, so every new panel replaces the value seen by all
	 * instances.
	 */
	private static PhotoApplication app = null;
	/**
	 * Static and set by each constructor to 77% of the screen width, truncated: 1080 px gives 831.
	 */
	private static int listWidth = 0;

    private TaskManager taskDatabase;
	private AdInfoManager adManager;
	private int sortType = 0;
	private int goal = 0;
	private View headerView = null;
	private int historyId = 0;
	/**
	 * Rows in display order, with type 0 for a task and 1 for an ad. Cleared and rebuilt on each
	 * build or refresh, so adapter positions past the headers match its indices.
	 */
	private List<ListItem> listItems = new ArrayList<TaskListPanel.ListItem>();
	private Context context;
	
	/**
	 * The context must be a TaskListActivity, because sendAdMessage and sendTaskMessage cast it to
	 * reach its handler.
	 */
	public TaskListPanel(Context context, PhotoApplication app, int screenWidth, int sortType, int goal, View headerView, int historyId, AdInfoManager adManager){
		this.context = context;
		this.app = app;
		this.sortType = sortType;
		this.goal = goal;
		this.headerView = headerView;
		this.listWidth = (int) (0.77*screenWidth);
		this.taskDatabase = app.getTaskManager();
		this.historyId = historyId;
		this.adManager = adManager;
	}
	
	/**
	 * Either header view may be null and is then skipped. Headers are added before setAdapter.
	 */
	public RefreshListView createTaskList(View headerView1, View headerView2) {
		RefreshListView list = new RefreshListView(context);

		TaskListAdapter adapter = new TaskListAdapter(context);

        if (headerView1 != null) {
            list.addHeaderView(headerView1);
        }

        if (headerView2 != null) {
            list.addHeaderView(headerView2);
        }

        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        adapter.clear();        

        // Tasks come from the local TaskManager, so the first build shows whatever was stored
        // before any network call.
        List<NewTask> tasks = taskDatabase.getTaskByPri(sortType);
		List<AdInfo> ads = adManager.getAdList();
		listItems.clear();
		for(int i = 0; i < tasks.size(); i++){
			
				listItems.add(new ListItem(0, tasks.get(i), null));
		}
		// Insert an ad after every adplace tasks; without repeat, leftover ads go to the end
		if(ads.size() > 0){
			// Without repeat each ad is used at most once. With 5 tasks, adplace 2 and 3 ads:
			// length is 8 and length1 is 7. A0 goes in at i=3 and A1 at i=6. i=8 exceeds 7, so A2
			// is appended, giving T T A0 T T A1 T A2. With only 1 ad, the break after A0 stops the
			// loop. getAdplace() must be positive, because zero throws ArithmeticException here.
			if(adManager.getAdrepeat() == 0){
				int length = tasks.size() + ads.size();
				int length1 = tasks.size() + tasks.size()/adManager.getAdplace();
				for(int i = 1; i <= length; i++){
					if(i > length1){
						listItems.add(new ListItem(1, null, ads.get((i - tasks.size() - 1) % ads.size())));
					}else{
						if(i%(adManager.getAdplace() + 1) == 0){
							// Inserting at i-1 shifts later tasks down, so every (adplace+1)-th
							// slot ends up an ad.
							listItems.add(i - 1, new ListItem(1, null, ads.get((i/(adManager.getAdplace() + 1) - 1) % ads.size())));
							if(i/(adManager.getAdplace() + 1) == ads.size()){
								break;
							}
						}
					}
				}
			}else{
				// With repeat, ads fill every (adplace+1)-th slot across the whole list and cycle
				// via the modulo. With 5 tasks, adplace 2 and 1 ad, A0 lands at slots 3 and 6. No
				// ads are appended after the last task.
				int length = tasks.size() + tasks.size()/adManager.getAdplace();
				for(int i = 1; i <= length; i++){
					if(i%(adManager.getAdplace() + 1) == 0){
						listItems.add(i - 1, new ListItem(1, null, ads.get((i/(adManager.getAdplace() + 1) - 1) % ads.size())));
					}
				}
			}
		}
		for(int j = 0; j < listItems.size(); j++){
    		adapter.add(listItems.get(j));
        }

	    // The count includes ad rows, so 4 tasks plus 2 ads still counts as 6.
	    if(listItems.size() <= 5){
	    	list.removeHeader();
	    	list.resetFooter();
	    }

       

        list.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onDataFetched(Object data) {
            	// Repeats the build-time merge against whatever the managers now hold, so both
            	// network callbacks below end up here.
            	adapter.clear();

                List<NewTask> tasks = taskDatabase.getTaskByPri(sortType);
        		List<AdInfo> ads = adManager.getAdList();
        		listItems.clear();
        		for(int i = 0; i < tasks.size(); i++){
        			
        				listItems.add(new ListItem(0, tasks.get(i), null));
        		}
        		// Insert an ad after every adplace tasks; without repeat, leftover ads go to the end
        		if(ads.size() > 0){
        			if(adManager.getAdrepeat() == 0){
        				int length = tasks.size() + ads.size();
        				int length1 = tasks.size() + tasks.size()/adManager.getAdplace();
        				for(int i = 1; i <= length; i++){
        					if(i > length1){
        						listItems.add(new ListItem(1, null, ads.get((i - tasks.size() - 1) % ads.size())));
        					}else{
        						if(i%(adManager.getAdplace() + 1) == 0){
        							listItems.add(i - 1, new ListItem(1, null, ads.get((i/(adManager.getAdplace() + 1) - 1) % ads.size())));
        							if(i/(adManager.getAdplace() + 1) == ads.size()){
        								break;
        							}
        						}
        					}
        				}
        			}else{
        				int length = tasks.size() + tasks.size()/adManager.getAdplace();
        				for(int i = 1; i <= length; i++){
        					if(i%(adManager.getAdplace() + 1) == 0){
        						listItems.add(i - 1, new ListItem(1, null, ads.get((i/(adManager.getAdplace() + 1) - 1) % ads.size())));
        					}
        				}
        			}
        		}
        		for(int j = 0; j < listItems.size(); j++){
            		adapter.add(listItems.get(j));
                }
        		adapter.notifyDataSetChanged();
                list.resetFooter();

                // Unlike the initial build, this check counts only tasks, not ads.
                if(tasks.size() > 5 && list.getHeaderViewsCount() == 0){
                	list.addHeader();
                	list.setSelection(1);
                } 
               
            }

            @Override
            public void onLoadMore() {
            	// Timestamp used only for the timing log in onSuccess.
            	loadLastTime = System.currentTimeMillis();
            	Log.v("time", "more:" + System.currentTimeMillis());
                final String urlTemp = "https://www.tasks.example/qz/tasklist.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // Puts the stored paging offset into the b parameter. The pattern has no regex
                // metacharacters, so replaceAll acts as a literal replace.
                String urlTmp = urlTemp.replaceAll("&b=0", "&b=" + taskDatabase.begin);
                // Only when tab 10 is selected is the history id sent as his.
                if(app.selectedTab == 10){
                	urlTmp += "&his=" + historyId;
                }
                String url = app.buildCityUrl(urlTmp);
                url += "&sort=" + sortType;
                if(goal > 0){
                	url += "&goal=" + goal;
                }

                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    	Log.v("time", "success:" + (System.currentTimeMillis() - loadLastTime));
                    	loadLastTime = System.currentTimeMillis();
	                    // Parses the page at the current offset, then rebuilds the whole list from
	                    // the database rather than appending rows.
	                    taskDatabase.readtask((String)o, taskDatabase.begin, 0);
	                    onDataFetched(null);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Rebuilding even on failure lets the list reset its footer and show the
                        // data already stored.
                        onDataFetched(null);
                        Toast.makeText(context, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public Object fetchData() {
            	// Always asks for the first page (b=0) and returns null at once. The results
            	// arrive in the asynchronous callback.
            	final String urlTemp = "https://www.tasks.example/qz/tasklist.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                String url = app.buildCityUrl(urlTemp);
                url += "&sort=" + sortType;
                if(goal > 0){
                	url += "&goal=" + goal;
                }

                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    	
                        // Reads tasks at offset 0 and rereads ads from the same response. Clearing
                        // ads first keeps the old list from merging with the new one.
                        taskDatabase.readtask((String)o, 0, 0);
                        adManager.clear();
                        adManager.readData((String)o);
                    	list.refreshDone();
                        
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    	list.refreshFailed();
                        Toast.makeText(context, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }

        });
        // Position 1 skips the first row (a header when one is present) on first display.
        list.setSelection(1);
		return list;
	}
	
	private long loadLastTime;
	
	public class TaskListAdapter extends ArrayAdapter<ListItem>{

		public TaskListAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public int getViewTypeCount() {
			// Two types, matching ListItem types 0 (task) and 1 (ad), so the framework recycles
			// task and ad views separately.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Any type other than 1 is treated as a task.
			return getItem(position).type == 0 ? 0 : getItem(position).type == 1 ? 1 : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Holders are built only for freshly inflated views. Recycled views reuse the holder
			// in their tag, and per-type recycling ensures it matches this row's layout.
			if(convertView == null){
				if(getItemViewType(position) == 0){
					convertView = LayoutInflater.from(context).inflate(R.layout.v2_task_item, null);
					holder = createHolder(convertView, "task");
				}else if(getItemViewType(position) == 1){
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_ad, null);
					holder = createHolder(convertView, "ad");
				}

				convertView.setTag(holder);
			}else{
				holder = (ItemHolder)convertView.getTag();
			}
			
			ListItem item = getItem(position);
			if(getItemViewType(position) == 0){
				bindTask(holder, item.task, position);
			}else if(getItemViewType(position) == 1){
				bindAd(holder, item.ad, position);
			}
			
			return convertView;
		}

        /**
         * Only the fields for the given type are filled in; the other type's fields stay null.
         */
        private ItemHolder createHolder(View view, String type) {
            ItemHolder holder = new ItemHolder();
            if(type.equals("task")){
	            holder.taskLayout = (LinearLayout)view.findViewById(R.id.v2_task_item_layout);
	            holder.taskTitle = (TextView) view.findViewById(R.id.v2_task_title);
	            holder.newStatIcon = (ImageView) view.findViewById(R.id.v2_task_new_stat);
	            holder.dayLeftText = (TextView) view.findViewById(R.id.v2_task_dayleft);
	            holder.priceText = (TextView) view.findViewById(R.id.v2_task_price);
	            holder.taskCover = (ImageView) view.findViewById(R.id.v2_task_cover_pic);
	            holder.applyButton = (Button)view.findViewById(R.id.v2_task_apply_btn);
	            holder.applyStatusIcon = (ImageView)view.findViewById(R.id.v2_task_apply_stst);
	            holder.taskDesc = (TextView)view.findViewById(R.id.v2_task_desc);
            }else if(type.equals("ad")){
            	holder.adImage = (ImageView)view.findViewById(R.id.ad_view);
            	holder.adLine = view.findViewById(R.id.ad_view_line2);
            	holder.adLayout = (LinearLayout)view.findViewById(R.id.ad_item_layout);
            }

            return holder;
        }

        class ItemHolder{
            LinearLayout taskLayout;
        	ImageView taskCover;
        	TextView taskTitle;
        	ImageView newStatIcon;
        	TextView dayLeftText;
        	TextView priceText;
        	Button applyButton;
        	ImageView applyStatusIcon;
        	TextView taskDesc;
        	
        	ImageView adImage;
        	View adLine;
        	LinearLayout adLayout;
        }
	}
	
	/**
	 * Exactly one of task or ad is set, as chosen by type. The other is null.
	 */
	private class ListItem {
		public int type;
		public NewTask task;
		public AdInfo ad;
		
		public ListItem(int type, NewTask task, AdInfo ad){
			this.type = type;
			this.task = task;
			this.ad = ad;
		}
	}

	public void bindTask(TaskListAdapter.ItemHolder holder, final NewTask task, final int index){
		// An exact, case-sensitive compare: only the string "True" picks the applied icon.
		if(task.getSaved().equals("True")){
			holder.applyStatusIcon.setImageResource(R.drawable.v1applyicon1);
		}else{
			holder.applyStatusIcon.setImageResource(R.drawable.v1applyicon);
		}
		
		// The "new" badge appears only for tasks published at most 3 days ago, and never when
		// sortType is 10. An unparsable date reads as time 0, far in the past, so the badge is
		// hidden.
		if(daysSincePublish(task.getPubtime()) > 3){
			holder.newStatIcon.setVisibility(View.GONE);
		}else{
			if(sortType != 10){
				holder.newStatIcon.setVisibility(View.VISIBLE);
			}else{
				holder.newStatIcon.setVisibility(View.GONE);
			}
			
		}
		holder.taskTitle.setText(task.getSubject());
		holder.dayLeftText.setText(task.getPv() + "次浏览");
		if(sortType == 10){
		}
		holder.priceText.setText("￥" + task.getPrice());
		holder.taskDesc.setText(task.getDescription());
		holder.taskCover.setScaleType(ImageView.ScaleType.FIT_XY);
		// The logo is a relative key joined onto the configured bucket host. An empty logo shows
		// the bundled default image.
		if(!task.getLogo().equals("")){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), holder.taskCover);
	
		}else{
			holder.taskCover.setImageResource(R.drawable.defaultpng);
		}
		
        // The tag carries the task so the listener reads the task bound now, not one from an
        // earlier use of a recycled view.
        holder.applyButton.setTag(task);
		holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NewTask task = (NewTask) arg0.getTag();
                onTaskClick(task.getTaskid());
                
            }
        });
		
		// Tapping the row outside the button posts a what=9 message with arg1 1.
		holder.taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	sendTaskMessage(task, 1);
            }
		});
	}
	public void onTaskClick(int taskid) {
		
	}
	
	public void bindAd(TaskListAdapter.ItemHolder holder, final AdInfo ad, int index){
		
		if(ad != null && holder != null){
			if(!StringUtils.isEmpty(ad.getPic())){
				ImageLoader.getInstance().displayImage(ad.getPic(), holder.adImage);
			}
			if(!StringUtils.isEmpty(ad.getWidth()) && !StringUtils.isEmpty(ad.getHeight())){
				// Both values must be integers, or parseInt throws NumberFormatException. An ad
				// 600 wide and 200 high on a 1080 px display gets a height of 200*1080/600 = 360.
				// Multiplying before dividing keeps the integer result exact here.
				int adW = Integer.parseInt(ad.getWidth());
				int adH = Integer.parseInt(ad.getHeight());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				// Scale the ad height to the screen width, keeping its aspect ratio
				params.height = adH*DisplayUtil.getDisplayWidthPixels(context)/adW;
				holder.adImage.setLayoutParams(params);
			}
			
			holder.adImage.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					sendAdMessage(ad, 1);
				}
				
			});
		}
		
		// Background, padding and divider are reapplied on every bind, so recycled views always
		// carry the ad styling.
		holder.adLayout.setBackgroundColor(context.getResources().getColor(R.color.qiezi_lightwhite));
		int px = DisplayUtil.dip2px(context, 6);
		holder.adLayout.setPadding(px, px, px, px);
		holder.adLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * delta/86400000 is long division that truncates before Math.ceil, so 36 hours gives 1 day. A
	 * date in the future gives a negative value, which is clamped to 0.
	 */
	public int daysSincePublish(String date){
		long time = getTime(date);
		long now = System.currentTimeMillis();
		long delta = now - time;
		int days = (int) Math.ceil(delta/86400000);
		if(days <= 0){
			days = 0;
		}
		return days;
	}
	
	public long getTime(String inVal){
		long time = 0;
		// Parses in the default time zone. parse reads from the start and may ignore trailing
		// text, so "2020-01-02 10:00" yields midnight of that day.
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		try{
			Date d1 = dateFormat1.parse(inVal);
			time = d1.getTime();
		}catch (ParseException e){
			
		}
		// When parsing fails this is still 0, the epoch, which callers see as a very old date.
		return time;
	}
	
	public void sendAdMessage(AdInfo ad, int isMore){
		// Posts to the activity's handler, so the ad is handled on that handler's thread. what=8
		// marks an ad, and isMore is carried in arg1.
		Handler handler = ((TaskListActivity)context).handler;
        Message msg =handler.obtainMessage();
        msg.what = 8;
        msg.obj = ad;
        msg.arg1 = isMore;

        handler.sendMessage(msg);
	}
	
	public void sendTaskMessage(NewTask task, int isMore){
		Handler handler = ((TaskListActivity)context).handler;
        Message msg =handler.obtainMessage();
        // what=9 marks a task; the task object itself travels in obj.
        msg.what = 9;
        msg.obj = task;
        msg.arg1 = isMore;

        handler.sendMessage(msg);
	}
}
