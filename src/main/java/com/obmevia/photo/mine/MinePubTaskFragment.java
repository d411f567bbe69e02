/*
 * Shows the user's published tasks in a paged list inside a scroll-tab host. onCreate fetches the
 * first ten tasks over HTTP with the app's cookie; the response fills a TaskListResponse, and
 * refreshAdapter rebuilds TaskListAdapter from it. When LoadMoreListView calls onLoadMore, the
 * next page is requested from dataSource's begin offset and appended. bindTaskView fills each row
 * with the follow or reward button, the description with its award, photo strips, a reward grid,
 * and comment and praise controls, and routes clicks to empty hook methods. Scroll events go both
 * to the list's load-more logic and to the inherited scrollTabHolder, tagged with this tab's
 * position.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.MomentPhoto;
import com.obmevia.photo.moments.TaskListResponse;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.LoadMoreListView;
import com.newsstand.ScrollTabHolderFragment;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发布的悬赏
 * 
 */
public class MinePubTaskFragment extends ScrollTabHolderFragment  implements LoadMoreListView.OnLoadMoreListener2{

	/**
	 * Read from the first page's JSON; onLoadMore takes its offset from dataSource instead.
	 */
	private int begin;
	private int count;
	/**
	 * The list last taken from dataSource in refreshAdapter.
	 */
	private List<Moment> tasks;
	public TaskListAdapter adapter;

	private Context mContext;
	private PhotoApplication app;
	private LoadMoreListView listView;
	private TaskListResponse dataSource;
	/**
	 * Evaluated once when the class loads; on these old releases a touch listener forwards scroll
	 * reports, as set up in onActivityCreated.
	 */
	public static final boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Display config for images that fade in from half to full opacity over 300 ms.
     */
    private net.tsz.afinal.bitmap.core.BitmapDisplayConfig animatedView;
    /**
     * Tab index read from the "position" argument and passed with every scroll report to
     * scrollTabHolder.
     */
    private int mPosition;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PhotoApplication) getActivity().getApplication();
		mContext = getActivity();
		// 动画
        animatedView = new net.tsz.afinal.bitmap.core.BitmapDisplayConfig();
        animatedView.setAnimationType(0);
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.5F, 1F);
        animation.setDuration(300L);
        set.addAnimation(animation);
        animatedView.setAnimation(set);
        
        dataSource = new TaskListResponse();
		Bundle mBundle=getArguments();
		// getArguments must hold a Bundle here, or this line throws before loading starts.
		mPosition=mBundle.getInt("position");
		loadTasks();
	}

	private void loadTasks() {
		String signed_url = "https://www.app.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// First page: the BEGIN and STEP placeholders become 0 and 10, substituted after
		// buildSignedUrl has run on the template.
		String url = app.buildSignedUrl(signed_url).replace("BEGIN", "0").replace("STEP", "10");
		FinalHttp http = FinalHttpUtils.getFinalHttp(mContext);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Cleared before parsing, so this request replaces anything loaded earlier rather
				// than appending to it.
				dataSource.clear();
				// A purely numeric body carries no task data and is skipped. A JSON or cast
				// failure is swallowed, so the adapter is then not refreshed.
				if (!StringUtils.isNumeric((String) t)) {
					try {
						JSONObject json = (JSONObject) new JSONTokener((String) t).nextValue();
						begin = json.getInt("begin");
						count = json.getInt("count");
						dataSource.readData((String) t);
						refreshAdapter(); // 加载
					} catch (JSONException e) {
					} catch (ClassCastException cce){}
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			};
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the caller attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_loadmore_list, null);
		listView = (LoadMoreListView) view.findViewById(R.id.loadmore_listView);
		listView.setLoadMoreListen(this);
        // The placeholder header takes up row 0, so task rows start at list position 1, which
        // restoreScrollPosition relies on.
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        placeHolderView.setBackgroundColor(Color.WHITE);
        listView.addHeaderView(placeHolderView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Installed here rather than in onCreateView so that scroll reports reach both
		// scrollTabHolder and the list's own load-more tracking.
		listView.setOnScrollListener(new ScrollListener());
        adapter = new TaskListAdapter(mContext);
    	listView.setAdapter(adapter);
    	listView.setDividerHeight(0);
        if (isPreHoneycomb) {
        	// On pre-Honeycomb devices each touch also sends a zero-filled scroll report. The
        	// listener returns false, so the list still handles the touch normally.
        	listView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // scrollTabHolder is inherited from ScrollTabHolderFragment and may be unset,
                    // so every report checks it first.
                    if (scrollTabHolder != null) {
                    	scrollTabHolder.onScroll3(listView, 0, 0, 0, mPosition);
                    }
                    return false;
                }
            });
        }
	}

	@Override
	public void restoreScrollPosition(int scrollHeight) {
		// A zero height while the header is already scrolled out of view leaves the list where it
		// is. Any other call pins row 1, the first task under the placeholder, at scrollHeight
		// pixels from the top.
		if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
			return;
		 }
	    listView.setSelectionFromTop(1, scrollHeight);
	 }
	
	public class ScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Forwarded so LoadMoreListView can run its own scroll-state handling.
			listView.onScrollStateChanged(view, scrollState);
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollTabHolder != null) {
				scrollTabHolder.onScroll3(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	        }
			// Called after the holder is notified, so the list's load-more check sees the same
			// scroll values.
			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Scroll reports from the holder get no handling in this fragment.
	 */
	@Override
	public void onScroll3(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int sub) {
	}

	@Override
	public void onLoadMore() {
		String signed_url = "https://www.app.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Unlike loadTasks, the placeholders are replaced before signing, using the offset
		// dataSource reports after its last read.
		String longUrl = signed_url.replace("BEGIN", dataSource.getBegin() + "").replace("STEP", "10");
		String url = app.buildSignedUrl(longUrl);
		FinalHttp http = FinalHttpUtils.getFinalHttp(mContext);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// readData adds to the existing data without clearing it first, so refreshAdapter
				// then rebuilds the rows from the whole accumulated list.
				dataSource.readData((String) t);
				listView.onLoadComplete("");
				refreshAdapter();
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The loading state is ended on failure too, so the list can request more again.
				listView.onLoadComplete("");
				Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			};
		});
	}
	
	private void refreshAdapter() {
		// Rebuilt from scratch each time: every task from dataSource is wrapped in a TaskItem in
		// list order.
		adapter.clear();
		tasks = dataSource.getTasks();
		for(Moment task : tasks) {
			adapter.add(new TaskItem(task));
		}
		adapter.notifyDataSetChanged();
	}

	private class TaskItem {
    	public Moment task;
    	public TaskItem(Moment task) {
    		this.task = task;
		}
    }
	
	/**
	 * Built with resource id 0 because getView inflates its own row layout rather than using
	 * ArrayAdapter's default.
	 */
	public class TaskListAdapter extends ArrayAdapter<TaskItem> {

		public TaskListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			TaskViewHolder holder;
			// Rows are recycled: the holder is created once per inflated view and stored in its
			// tag, so later calls skip findViewById.
			if (null == itemView) {
				itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_qiezi_moments_item, null);
				holder = createHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (TaskViewHolder) itemView.getTag();
			}
			final Moment task = this.getItem(position).task;
			bindTaskView(holder, task);
	        // A new listener is set on every bind so that a recycled row opens the task now shown
	        // in it.
	        itemView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	openTaskDetail(task.getTaskId());
	            }
	        });
			return itemView;
		}
		
		private TaskViewHolder createHolder(View itemView) {
			TaskViewHolder holder = new TaskViewHolder();
			holder.followButton = (ImageView) itemView.findViewById(R.id.moments_item_btn_follow);
			holder.publisherAvatar = (CircleImageView) itemView.findViewById(R.id.moments_item_publisher_header);
			holder.publisherName = (TextView) itemView.findViewById(R.id.moments_item_publisher_name);
			holder.publishTime = (TextView) itemView.findViewById(R.id.moments_item_publisher_time);
			holder.description = (TextView) itemView.findViewById(R.id.moments_item_publish_description);
			holder.rewardHeader = (LinearLayout) itemView.findViewById(R.id.moments_item_rewards_header);
			holder.rewardGrid = (GridView) itemView.findViewById(R.id.moments_item_rewards_picture);
			holder.shareButton = (LinearLayout) itemView.findViewById(R.id.moments_item_share_btn);
			holder.commentButton = (LinearLayout) itemView.findViewById(R.id.moments_item_comment_btn);
            holder.praiseButton = (LinearLayout) itemView.findViewById(R.id.moments_item_praise_btn);
            holder.praiseIcon = (ImageView) itemView.findViewById(R.id.moments_item_praise_img);
            holder.praiseCount = (TextView) itemView.findViewById(R.id.moments_item_praise_num);
            holder.commentCount = (TextView) itemView.findViewById(R.id.moments_item_comment_num);
			return holder;
		}
		
		class TaskViewHolder {
			ImageView followButton;
			CircleImageView publisherAvatar;
	        TextView publisherName;
	        TextView publishTime;
	        TextView description;
	        LinearLayout rewardHeader;
	        GridView rewardGrid;
	        LinearLayout shareButton;
	        LinearLayout commentButton;
	        LinearLayout praiseButton;
	        ImageView praiseIcon;
	        TextView praiseCount;
	        TextView commentCount;
		}
	}

	
	/**
	 * Rebinds every part of the row on each call, because recycled rows still show the previous
	 * task's state.
	 */
	private void bindTaskView(final TaskListAdapter.TaskViewHolder holder, final Moment task) {
		if (task == null) {
			return;
		}
		final int taskId = task.getTaskId();
		final int userId = task.getUserId();
		// On the viewer's own task the button becomes a reward button, shown only when the award
		// parses to more than zero. On other users' tasks it toggles follow, chosen by the "yes"
		// value of getFollow.
		if (task.getUserId() == app.getUserIndex()) {
			if (Float.parseFloat(task.getAward()) <= 0) {
				holder.followButton.setVisibility(View.GONE);
			} else {
				holder.followButton.setVisibility(View.VISIBLE);
				holder.followButton.setImageResource(R.drawable.give_money);
				holder.followButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						giveReward(taskId);
					}
				});
			}
		} else {
			holder.followButton.setVisibility(View.VISIBLE);
			if (task.getFollow().equals("yes")) {
				holder.followButton.setImageResource(R.drawable.followed);
			} else {
				holder.followButton.setImageResource(R.drawable.follow);
			}
			holder.followButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					followUser(userId);
				}
			});
		}
		// An empty face path falls back to the bundled logo; any other path is loaded from the OSS
		// bucket host.
		if(!task.getFace().equals("")) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getFace(), holder.publisherAvatar);
		} else {
			holder.publisherAvatar.setImageResource(R.drawable.applogo9);
		}
		
		holder.publisherName.setText(task.getNickname());
		holder.publishTime.setText(formatPublishTime(task.getTime()));
		float award = Float.parseFloat(task.getAward());
		SpannableStringBuilder builder;
		DecimalFormat format = new DecimalFormat("0.00");
		String awards = format.format(award);
		// Example: description "abc" with award 2.5 gives "abc  (打赏 ￥2.50)", 15 chars long. The
		// span runs from 3+5=8 to 14, so " ￥2.50" turns red while the closing bracket keeps the
		// default color.
		if (award > 0) {
			builder = new SpannableStringBuilder(task.getDes()+"  (打赏 ￥"+awards+")");
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, (task.getDes().length()+5), builder.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			builder = new SpannableStringBuilder(task.getDes());
		}
		holder.description.setText(builder);
		
		// Cleared first because the header is rebuilt from scratch on every bind of a recycled
		// row.
		holder.rewardHeader.removeAllViews();
		if(task.getPhotoList().size() > 0) {
			holder.rewardHeader.setVisibility(View.VISIBLE);
			// Each thumbnail is sized for nine across the screen width less 90 dp. Example: a 1080
			// px screen at density 3 gives (1080-270)/9 = 90 px.
			int size = (DisplayUtil.getDisplayWidthPixels(mContext)-DisplayUtil.dip2px(mContext, 90))/9;
	    	for (MomentPhoto photo : task.getPhotoList()) {
	    		// Entries with photo id -1 are the add-picture placeholders appended below and get
	    		// no thumbnail.
	    		if (photo.getPhotoid() == -1) {
	    			continue;
	    		}
	    		CircleImageView imageView = new CircleImageView(mContext);
	    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
	    		param.rightMargin = DisplayUtil.dip2px(mContext, 5);
	    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		imageView.setLayoutParams(param);
	    		if(photo.getThumb() != null && !photo.getThumb().equals("")) {
	    			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + photo.getFace(), imageView);
	    		}
	    		holder.rewardHeader.addView(imageView);
	    	}
		} else {
			holder.rewardHeader.setVisibility(View.GONE);
		}

		// When the only entry is the placeholder, the header would stay empty, so it is hidden.
		if(task.getPhotoList().size() == 1 && task.getPhotoList().get(0).getPhotoid() == -1) {
			holder.rewardHeader.setVisibility(View.GONE);
		}
		// displayPics is the task's own list, not a copy, so the placeholder stays in it across
		// later binds. The contains check keeps a second one from being appended.
		List<MomentPhoto> displayPics = task.getPhotoList();
		if(displayPics.size() < 9) {
			MomentPhoto addPic = new MomentPhoto();
			addPic.setPhotoid(-1);
			addPic.setTaskid(task.getTaskId());
			if(!displayPics.contains(addPic)) {
				displayPics.add(addPic);
			}
		}
		// Three photos per grid row at 106 dp each. Example: 4 photos plus the placeholder make 5
		// items, which need 2 rows and 212 dp.
		int rows = (int) Math.ceil(displayPics.size() / 3f);
		ViewGroup.LayoutParams layout = holder.rewardGrid.getLayoutParams();
		layout.height = rows * DisplayUtil.dip2px(mContext, 106);
		holder.rewardGrid.setLayoutParams(layout);
		RewardPhotoAdapter rewardAdapter = new RewardPhotoAdapter(task.getPhotoList());
		// The adapter stores this value but does not read it while drawing.
		rewardAdapter.setOwnerId(task.getPicType());
		holder.rewardGrid.setAdapter(rewardAdapter);
		holder.rewardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int i, long id) {
				onPhotoClick(task.getPhotoList(), i);
			}
		});
		
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareTask(taskId);
			}
		});
		if(task.getDiscussTotal().equals("0")) {
			holder.commentCount.setText("评论");
		} else {
			holder.commentCount.setText(task.getDiscussTotal());
		}
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openComments(taskId);
			}
		});
		// A total count of 0 means the viewer has not praised this task, and it selects the empty
		// icon.
		if (task.getTotalCount() == 0) {
			holder.praiseIcon.setImageResource(R.drawable.icon_praise);
		} else {
			holder.praiseIcon.setImageResource(R.drawable.icon_praised);
		}
		if(task.getPraise().equals("0")) {
			holder.praiseCount.setText("赞");
		} else {
			holder.praiseCount.setText(task.getPraise());
		}
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles locally before calling updatePraise. Praising turns "赞" into "1" or "4"
				// into "5". Unpraising turns "5" into "4", and "1" back into "赞". The new state is
				// written into the task so later rebinds show it.
				if (task.getTotalCount() == 0) {
					holder.praiseIcon.setImageResource(R.drawable.icon_praised);
					if(holder.praiseCount.getText() == null || holder.praiseCount.getText().toString().equals("") || holder.praiseCount.getText().toString().equals("赞")) {
						holder.praiseCount.setText("1");
					} else {
						holder.praiseCount.setText((Integer.parseInt(holder.praiseCount.getText().toString()) + 1) + "");
					}
					task.setTotalCount(1);
					task.setPraise(holder.praiseCount.getText().toString());
				} else {
					holder.praiseIcon.setImageResource(R.drawable.icon_praise);
					// In this branch the label is expected to be a number; a "赞" label would make
					// parseInt throw.
					int praiseNum = Integer.parseInt(holder.praiseCount.getText().toString())-1;
					if(praiseNum > 0) {
						holder.praiseCount.setText((praiseNum) + "");
					} else {
						holder.praiseCount.setText("赞");
					}
					task.setTotalCount(0);
					task.setPraise(holder.praiseCount.getText().toString());
				}
				updatePraise(taskId);
			}
		});
	}
	
	private String formatPublishTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // Start of today (local midnight); one day earlier is the start of yesterday.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long yestoday = calendar.getTimeInMillis();
        
        
        try {
        	Date date = sdf.parse(time); 
        	// Times at or after today's midnight, including future ones, show as "今天" plus the
        	// part after the 11-character "yyyy-MM-dd " prefix. Times from yesterday show as "昨天".
        	// Older times and unparseable strings are returned unchanged.
        	if(date.getTime() >= today) {
        		time = "今天" + " " + time.substring(11, time.length());
        	} else if(date.getTime() >= yestoday && date.getTime() < today) {
        		time = "昨天" + " " + time.substring(11, time.length());
        	}
        } catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
    }
	
	/**
	 * Empty hooks reached from clicks in bindTaskView; they do nothing here and can be overridden.
	 */
	public void openTaskDetail(int taskId){}
	public void onPhotoClick(List<MomentPhoto> mList, int mPosition) {}
	public void shareTask(int id) {}
	public void openComments(int id) {}
	public void updatePraise(int id) {}
	public void followUser(int userId) {}
	public void giveReward(int taskId) {}
	
	/**
	 * Shows one task's photo list in the reward grid, with -1 entries drawn as add-picture tiles.
	 */
	public class RewardPhotoAdapter extends BaseAdapter {
		
		private List<MomentPhoto> mList = new ArrayList<MomentPhoto>();
		private String ownerId;
		
		public RewardPhotoAdapter(List<MomentPhoto> list) {
			// Keeps the caller's list, so the placeholder appended in bindTaskView shows up as a
			// grid cell.
			this.mList=list;
		}
		
		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}
		
		public int getCount() {
			return mList.size();
		}
		
		public Object getItem(int position) {
			return mList.get(position);
		}
		
		public long getItemId(int position) {
			// The placeholder reports id -1.
			return mList.get(position).getPhotoid();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_qiezi_moments_photo_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}
			// Placeholders get the add-picture image, and the entry is stored as the view's tag.
			// Real photos load their thumbnail from the OSS bucket host.
			if(mList.get(position).getPhotoid()==-1){
				holder.addPicView.setImageResource(R.drawable.add_pic);
				holder.addPicView.setTag(mList.get(position));
				holder.addPicView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} else {
				ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + mList.get(position).getThumb(), holder.addPicView);
			}
			return convertView;
		}
		
		public PhotoViewHolder createHolder(View convertView){
			PhotoViewHolder holder = new PhotoViewHolder();
			holder.addPicView=(ImageView)convertView.findViewById(R.id.moments_item_add_pic);
			return holder;
		}
		
		class PhotoViewHolder {
			ImageView addPicView;
		}
	}
	
}
