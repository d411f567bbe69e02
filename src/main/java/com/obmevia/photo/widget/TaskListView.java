/*
 * Builds a pull-to-refresh list of tasks for a TaskListActivity, read from the DYJTaskDb store
 * held by the application. createListView fills TaskAdapter from stored tasks; its refresh
 * listener fetches pages over the network, hands each reply to readtask, and onDataFetched
 * rebuilds every row from storage. context, app and itemWidth are static, so each new instance
 * overwrites them for all others. Row taps reach that activity's handler as message 101 through
 * sendTaskMessage.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskListActivity;
import com.obmevia.photo.model.DYJTask;
import com.obmevia.photo.model.DYJTaskDb;
import com.obmevia.photo.util.FinalHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskListView {
	/**
	 * Static and set by every constructor; sendTaskMessage casts it to TaskListActivity.
	 */
	private static Context context = null;
	private static PhotoApplication app = null;
	private static int itemWidth = 0;
	
	/**
	 * Appended to requests as &sort; value 10 also hides the new flag.
	 */
	private int sortType = 0;
	/**
	 * Sent as &goal only when above zero.
	 */
	private int goal = 0;
	private View header = null;
	
	public TaskListView(Context ctx, PhotoApplication photoApp, int screenWidth, int sType, int go, View head) {
		context = ctx;
		app = photoApp;
		sortType = sType;
		goal = go;
		header = head;
		// 77% of the screen width, truncated, e.g. 1080 gives 831.
		itemWidth = (int)(screenWidth * 0.77);
		dyjTaskDb = app.getDyjTaskDb();
	}
	
	/**
	 * The header parameters shadow the header field; either may be null, and each is added as a
	 * list header when present.
	 */
	public RefreshListView createListView(final View header, final View header2) {
		final RefreshListView listView = new RefreshListView(context);
		final TaskAdapter adapter = new TaskAdapter(context);
		if(header != null) {
			listView.addHeaderView(header);
		}
		if(header2 != null) {
			listView.addHeaderView(header2);
		}
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		adapter.clear();
		
		List<DYJTask> taskList = dyjTaskDb.getTask();
		
		// Fewer than six stored tasks takes the pull header off and resets the footer.
		if(taskList.size() < 6) {
			listView.removeHeader();
			listView.resetFooter();
		}
		
		for(int i = 0; i < taskList.size(); i++) {
			DYJTask dyjTask = taskList.get(i);
			adapter.add(new TaskItem(dyjTask));
			
		}
		
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			public Object fetchData() {
				// A refresh always asks for the first page, b=0, and readtask is given 0 as its
				// start.
				String url = app.buildCityUrl("https://www.photo-bounty.example/api/getdyj.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
				url = url + "&sort=" + sortType;
				if(goal > 0) {
					url = url + "&goal=" + goal;
				}
				
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
				finalHttp.addHeader("Cookie", app.getCookieJson());
				finalHttp.get(url, new AjaxCallBack<Object>() {
					public void onLoading(long count, long current) {
					}
					
					public void onSuccess(Object ret) {
						dyjTaskDb.readtask((String) ret, 0, 0);
						listView.refreshDone();
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						listView.refreshFailed();
						Toast.makeText(context, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
					}
					
					public void onStart() {
					}
				});
				
				return null;
			}
			
			public void onDataFetched(Object data) {
				adapter.clear();
				List<DYJTask> taskList = dyjTaskDb.getTask();
				for(int i = 0; i < taskList.size(); i++) {
					DYJTask dyjTask = taskList.get(i);
					adapter.add(new TaskItem(dyjTask));
				}
				adapter.notifyDataSetChanged();
				listView.resetFooter();
				
				// A header count equal to the caller's headers means the pull header is absent, so
				// it is re-added once six or more tasks are stored.
				if(taskList.size() >= 6 && listView.getHeaderViewsCount() == (header != null ? 1 : 0) + (header2 != null ? 1 : 0)) {
					// addHeader adds only to a list without headers, so the extra headers come off
					// first and go back after it, keeping the pull header at position 0.
					listView.removeHeaderView(header);
					listView.removeHeaderView(header2);
					listView.addHeader();
					if(header != null) {
						listView.addHeaderView(header);
					}
					if(header2 != null) {
						listView.addHeaderView(header2);
					}
					listView.setSelection(1);
				}
			}
			
			public void onLoadMore() {
				// The next page starts at dyjTaskDb.begin, which readtask is also given; a failed
				// load still rebuilds rows from stored tasks and shows a toast.
				String loadmoreUrl = "https://www.photo-bounty.example/api/getdyj.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("b=0", "b=" + dyjTaskDb.begin);
				String url = app.buildCityUrl(loadmoreUrl);
				url = url + "&sort=" + sortType;
				if(goal > 0) {
					url = url + "&goal=" + goal;
				}
				
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
				finalHttp.addHeader("Cookie", app.getCookieJson());
				finalHttp.get(url, new AjaxCallBack<Object>() {
					public void onLoading(long count, long current) {
					}
					
					public void onSuccess(Object ret) {
						dyjTaskDb.readtask((String) ret, dyjTaskDb.begin, 0);
						onDataFetched(null);
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						onDataFetched(null);

						Toast.makeText(context, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
					}
					
					public void onStart() {
					}
				});
			}
		});
		
		listView.setSelection(1);
		
		return listView;
	}
	
	private class TaskItem {
		public DYJTask task = null;
		public int taskId = 0;
		public View itemView = null;
		
		public TaskItem(DYJTask task) {
			this.task = task;
			this.taskId = task.getTaskid();
		}
	}
	
	public class TaskAdapter extends ArrayAdapter<TaskItem> {
		public TaskAdapter(Context context) {
			super(context, 0);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			if (view == null) {
				// With no view holder, bindTaskView looks up each child view on every bind.
				view = LayoutInflater.from(context).inflate(R.layout.v2_task_item, null);
			}
			
			TaskItem item = getItem(position);
			DYJTask task = item.task;
			
			bindTaskView(view, task);
			
			return view;
		}
	}
	
	public void bindTaskView(View view, DYJTask task) {
		TextView titleView = (TextView) view.findViewById(R.id.v2_task_title);
		ImageView newFlagView = (ImageView) view.findViewById(R.id.v2_task_new_stat);
		TextView pvView = (TextView) view.findViewById(R.id.v2_task_dayleft);
		TextView priceView = (TextView) view.findViewById(R.id.v2_task_price);
		ImageView taskIconView = (ImageView) view.findViewById(R.id.v2_task_cover_pic);
		Button applyBtn = (Button) view.findViewById(R.id.v2_task_apply_btn);
		ImageView applyStatView = (ImageView) view.findViewById(R.id.v2_task_apply_stst);
		TextView willView = (TextView) view.findViewById(R.id.v2_task_desc);
		
		applyStatView.setImageResource(R.drawable.v1applyicon);
		
		// Tasks started more than three days ago, or listed with sortType 10, hide the new flag.
		int dayLeft = daysSince(task.getStarttime());
		if(dayLeft > 3){
			newFlagView.setVisibility(View.GONE);
		}else {
			if(sortType != 10) {
				newFlagView.setVisibility(View.VISIBLE);
			}else {
				newFlagView.setVisibility(View.GONE);
			}
			
		}

		titleView.setText(task.getTitle());
		pvView.setText(task.getPv()+"次浏览");
		if(sortType == 10) {
		}
		priceView.setText("￥" + task.getPrice());
		willView.setText(task.getDes());
		
		taskIconView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// An empty logo URL shows the default picture instead of loading one.
		if(!task.getLogo().equals("")) {
			ImageLoader.getInstance().displayImage(task.getLogo(), taskIconView);
		} else {
			taskIconView.setImageResource(R.drawable.defaultpng);
		}
		
		applyBtn.setTag(task);
		// The apply button passes the task id to onTaskClick, while a tap elsewhere on the row
		// sends the task with action 1.
		applyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DYJTask task = (DYJTask)view.getTag();
				onTaskClick(task.getTaskid());
				return;
			}
		});
		
		view.setTag(task);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DYJTask task = (DYJTask)view.getTag();
				sendTaskMessage(task, 1);
				return;
			}
		});
	}

	public void onTaskClick(int taskId) {
	}
	
	public int daysSince(String startDate) {
		long startTime = getTime(startDate);
		// The long division drops the fraction before Math.ceil, so 2.5 days gives 2; a start date
		// in the future gives 0.
		int days = (int)Math.ceil((System.currentTimeMillis() - startTime) / DateUtils.DAY_IN_MILLIS);
		return days > 0 ? days : 0;
	}
	
	public long getTime(String time) {
		long value = 0;
		// Parses from the start of the string in the default time zone, so a leading yyyy-MM-dd is
		// enough; an unparseable date leaves 0, the epoch, which daysSince counts as long past.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			value = format.parse(time).getTime();
		} catch (ParseException e) {
		}
		
		return value;
	}
	
	/**
	 * Message 101 carries the task in obj and the action in arg1 to the TaskListActivity handler.
	 */
	public static void sendTaskMessage(DYJTask task, int action) {
		Message msg = ((TaskListActivity)context).handler.obtainMessage(); 
		msg.what = 101;
		msg.obj = task;
		msg.arg1 = action;
		
		((TaskListActivity)context).handler.sendMessage(msg);
		
		return;
	}
	
	/**
	 * Set from app.getDyjTaskDb() in the constructor; every load, refresh and rebuild reads and
	 * writes tasks through it.
	 */
	private DYJTaskDb dyjTaskDb = null;
}
