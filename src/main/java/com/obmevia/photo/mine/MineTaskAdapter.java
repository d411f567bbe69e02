/*
 * Shows NewTask items as rows of the v2_task_item layout, keeping each row's ViewHolder in its tag
 * so a reused row skips the view lookups. getView fetches the task and setItem fills the row:
 * title and status prefix, days left, price, description, saved icon and cover image. Clicking a
 * row posts the task to the Handler given to the constructor. getTime turns date strings into
 * milliseconds, and getStartDay and getDuration turn those into day counts.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MineTaskAdapter extends BaseAdapter {

	private int ownUid;
	private List<NewTask> mList;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater inflater;
	private DisplayImageOptions options; // 设置显示图片的显示属性
	
	public MineTaskAdapter(Context context,List<NewTask> pList,Handler handler,int puid){
		inflater = LayoutInflater.from(context);
		this.mList = pList;
		this.mContext = context;
		this.ownUid = puid;
		// One options object serves every cover load: the newdefault drawable shows while loading,
		// for an empty URI and on failure, and images are cached in memory and on disc as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.newdefault)
		.showImageForEmptyUri(R.drawable.newdefault)
		.showImageOnFail(R.drawable.newdefault)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mHandler = handler;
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder = null;
		// A reused row already carries its holder, so findViewById runs once per inflated row.
		if (convertView == null) {
			convertView  = inflater.inflate(R.layout.v2_task_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewTask mt = mList.get(position);
		setItem(holder,mt);
 
		// The listener is set again on each bind, so a reused row opens the task it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showtaskpage(mt);
			}
		});
		
		return convertView;
	}
	
	private ViewHolder createHolder(View layout){
		ViewHolder holder = new ViewHolder();
		holder.titlev = (TextView) layout.findViewById(R.id.v2_task_title);
		holder.newstat = (ImageView) layout.findViewById(R.id.v2_task_new_stat);
		holder.durationv = (TextView) layout.findViewById(R.id.v2_task_dayleft);
		holder.pricev = (TextView) layout.findViewById(R.id.v2_task_price);
		holder.miv = (ImageView) layout.findViewById(R.id.v2_task_cover_pic);
		holder.abtn = (Button) layout.findViewById(R.id.v2_task_apply_btn);
		holder.cbtn = (ImageButton) layout.findViewById(R.id.v2_task_capture_btn);
		holder.astat = (ImageView) layout.findViewById(R.id.v2_task_apply_stst);
		holder.descv = (TextView) layout.findViewById(R.id.v2_task_desc);
		return holder;
	} 
	
	private static class ViewHolder {
		ImageView newstat;
		TextView titlev;
		TextView pricev;
		TextView descv;
		TextView durationv;
		ImageView miv;
		Button abtn;
		ImageButton cbtn;
		ImageView astat;
	}
	
	/**
	 * Steps overwrite earlier ones: the plain title is set first, then replaced for states 4, 5
	 * and 1.
	 */
	private void setItem(ViewHolder pHolder, final NewTask pTask) {
		
		
		// The match is case-sensitive, so "true" gets the plain apply icon.
		if (pTask.getSaved().equals("True")) {
			pHolder.astat.setImageResource(R.drawable.v1applyicon1);
		} else {
			pHolder.astat.setImageResource(R.drawable.v1applyicon);
		}
		
		if (getStartDay(pTask.getPubtime()) > 3) {
			pHolder.newstat.setVisibility(View.GONE);
		}
		
		pHolder.titlev.setText(pTask.getSubject());
		//还剩‘’天
		pHolder.durationv.setText("还剩"+getDuration(pTask.getEndtime())+"天");
		// cutString keeps 12 characters: the 5-character under-review prefix leaves 7 characters
		// of subject, and a subject of 7 or more ends in "...".
		if(pTask.getStat()==4){
			pHolder.titlev
					.setText(cutString("审核中  " + pTask.getSubject(), 12));
			pHolder.durationv.setText("任务审核中。");
		}
		
		if (pTask.getStat()==5) {
			pHolder.titlev
					.setText(cutString("已停止  " + pTask.getSubject(), 12));
		}
		
		if (pTask.getStat()==1) {
			pHolder.titlev
					.setText(cutString("已结束 " + pTask.getSubject(), 12));
		}
		
		pHolder.pricev.setText("￥" + pTask.getPrice());
		pHolder.descv.setText(pTask.getDescription());
		pHolder.miv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The landscape image wins over the logo, and with neither the defaultpng drawable is set
		// directly. Both getters must return non-null strings.
		if (!pTask.getLandscape().equals("")) {
			ImageLoader.getInstance().displayImage(
					"http://oss.aliyuncs.com/qie-zi-pic/" + pTask.getLandscape(), pHolder.miv, options);
		} else if (!pTask.getLogo().equals("")) {
			ImageLoader.getInstance().displayImage(
					"http://oss.aliyuncs.com/qie-zi-pic/" + pTask.getLogo(), pHolder.miv, options);
		} else {
			pHolder.miv.setImageResource(R.drawable.defaultpng);
		}
		
		pHolder.abtn.setVisibility(View.GONE);
		pHolder.cbtn.setVisibility(View.GONE);

		if(pTask.getStat()!=0){
			pHolder.cbtn.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * what=1 with the task as obj, delivered to the constructor's Handler.
	 */
	private void showtaskpage(NewTask tt) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = tt;
		msg.sendToTarget();
	}
	
	/**
	 * get days since start
	 * 
	 * @param starttime
	 *            开始时间
	 * @return
	 */
	public int getStartDay(String starttime) {
		long st = getTime(starttime);
		long nt = System.currentTimeMillis();
		// 1000*60*60*24为一天
		int dru = (int) Math.ceil((nt - st) / 86400000.0);
		
		if (dru <= 0) {
			dru = 0;
		}
		
		return dru;

	}
	
	/**
	 * get left day
	 * 
	 * @param endtime
	 *            截止时间
	 * @return
	 */
	public String getDuration(String endtime) {
		long et = getTime(endtime);
		long nt = System.currentTimeMillis();
		// 36 hours before the end date gives 1.5, shown as 2; an end date already past shows 0.
		int dru = (int) Math.ceil((et - nt) / 86400000.0);
		// 1000*60*60*24为一天
		if (dru <= 0) {
			dru = 0;
		}
		return "" + dru;

	}

	/**
	 * 将时间字符串转换为long
	 * 
	 * @param user_time
	 * @return
	 */
	public long getTime(String user_time) {
		// Reads a leading yyyy-MM-dd in the default time zone, so each date means local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 when parsing fails, so an unreadable date counts as the epoch: getDuration then
		// gives 0 and getStartDay a very large count.
		long re_time = 0;
		try {
			Date d;
			d = sdf.parse(user_time);
			re_time = d.getTime();
		} catch (ParseException e) {
		}
		return re_time;
	}

	public String cutString(String str, int len) {

		// A string exactly len long is cut too and still gets "...".
		if (str.length() >= len) {
			char[] b = str.toCharArray();
			String s = new String(b, 0, len);

			s = s + "...";

			return s;
		}

		return str;
	}

	public List<NewTask> getmList() {
		return mList;
	}

	/**
	 * Replaces the list without notifying; the rows change on the next layout pass.
	 */
	public void setmList(List<NewTask> mList) {
		this.mList = mList;
	}
	
}
