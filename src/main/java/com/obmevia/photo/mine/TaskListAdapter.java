/*
 * Shows one NewTask per row, with an image, subject, description and a coloured status label.
 * getView recycles rows through a TaskItemHolder, fills them with bindTask and sets a click
 * listener. The listener posts the tapped task to the constructor's Handler as a message with what
 * 1 and the task in obj. setTasks only replaces the list reference.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	
	private List<NewTask> mList;
	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions imageOptions;
	private Handler mHandler;
	
	private int layoutType;
	/**
	 * Caches the four views of a row so a recycled view skips findViewById.
	 */
	private static class TaskItemHolder {
		TextView titleView;
		ImageView logoView;
		TextView stateView;
		TextView descriptionView;
	}
	
	public TaskListAdapter(Context context, List<NewTask> lists, Handler mygo, int type) {
		inflater = LayoutInflater.from(context);
		this.mList = lists;
		
		this.mContext = context;
		layoutType = type;
		
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.newdefault)
		.showImageForEmptyUri(R.drawable.newdefault)
		.showImageOnFail(R.drawable.newdefault)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mHandler = mygo;
			
		
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_task_item2, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TaskItemHolder) convertView.getTag();
		}
		// The listener is set again on every bind and captures this row's task, so a recycled view
		// never reports the task it showed before.
		final NewTask task = mList.get(position);
		bindTask(holder, task);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyTaskClicked(task);
			}
		});
		return convertView;
	}
	
	private TaskItemHolder createHolder(View parentView) {
		TaskItemHolder holder = new TaskItemHolder();
		holder.titleView = (TextView) parentView.findViewById(R.id.title);
		holder.logoView = (ImageView) parentView.findViewById(R.id.logo);
		holder.stateView = (TextView) parentView.findViewById(R.id.state);
		holder.descriptionView = (TextView) parentView.findViewById(R.id.description);
		return holder;
	}

	private void bindTask(TaskItemHolder holder, final NewTask item) {
		holder.titleView.setText(item.getSubject());
		holder.descriptionView.setText(item.getDescription());
		
		// Status codes 4, 5 and 1 each get their own label and colour. Any other value, 0
		// included, falls through to the last label and colour.
		if(item.getStat()==4){
			holder.stateView.setText("审核中");
			holder.stateView.setBackgroundColor(mContext.getResources().getColor(R.color.mine_task_shenhezhong));
		}
		else if(item.getStat()==5){
			holder.stateView.setText("已下架");
			holder.stateView.setBackgroundColor(mContext.getResources().getColor(R.color.mine_task_yixiajia));
		}
		else if(item.getStat()==1){
			holder.stateView.setText("已结算");
			holder.stateView.setBackgroundColor(mContext.getResources().getColor(R.color.mine_task_yijiesuan));
		}
		else{
			holder.stateView.setText("进行中");
			holder.stateView.setBackgroundColor(mContext.getResources().getColor(R.color.mine_task_jinxingzhong));
		}
		
		// Chooses the image in order: the landscape path if it is not the empty string, then the
		// logo path, then the bundled default drawable.
		if(!item.getLandscape().equals("")){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item.getLandscape(), holder.logoView, imageOptions);
		}
		else if(!item.getLogo().equals("")){
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + item.getLogo(), holder.logoView, imageOptions);
		}
		else{
			holder.logoView.setImageResource(R.drawable.defaultpng);
		}
		
	}
	
	/**
	 * The receiving handler gets what = 1 and the NewTask object itself in obj.
	 */
	private void notifyTaskClicked(NewTask item) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = item;
		msg.sendToTarget();
	}
	
	/**
	 * Swaps the reference only; the list redraws after notifyDataSetChanged is called.
	 */
	public void setTasks(List<NewTask> tasks) {
		mList = tasks;
	}
	
}
