/*
 * Builds a refreshable list of home recommendations, shown either as task rows or as ad banners,
 * and passes taps on them to a Handler the caller supplies. The constructor stores the context and
 * application, takes the task database and sets up one FinalBitmap image loader. createList wraps
 * the given recommendation list in an adapter. Its getView picks a row layout by item type and
 * fills it through setv2taskinfor or setAdInfo, both of which hide the bottom separator of the
 * last row. Every tap posts a message with what 9 and the recommendation as obj. The context and
 * application sit in static fields, so each new instance overwrites them for all instances.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.db.NewTaskManger;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.RefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeRecommentOverView {

	/**
	 * Static, so each constructor call replaces it. The adapter, the image loader and the pixel
	 * conversions all read it.
	 */
	private static Context thecontext;
	/**
	 * After createList this is the caller's own list, not a copy. Refreshes rebuild the adapter
	 * from it, and the last-row checks compare positions against its size.
	 */
	private List<HomeRecommend> recommendList = new ArrayList<HomeRecommend>();
	private static PhotoApplication app = null;
	private long curtime;
	private FinalBitmap fb;
	/**
	 * Receives the messages posted by showtaskpage.
	 */
	private Handler mHandler;
	private NewTaskManger taskdb;
	/**
	 * These values are returned by getItemViewType. ListView requires them to lie in 0 to
	 * getViewTypeCount() minus one.
	 */
	public static final int TYPE_TASK = 0;
	public static final int TYPE_AD = 1;

	/**
	 * The placeholder image is configured once here and applies to every logo and banner this
	 * instance loads.
	 */
	public HomeRecommentOverView(Context context, PhotoApplication application, Handler handler) {
		thecontext = context;
		app = application;
		taskdb = app.getTaskDb();
		mHandler = handler;
		fb = FinalBitmap.create(thecontext);
		fb.configLoadingImage(R.drawable.defaultpng);
	}
	/**
	 * Headers are added before setAdapter, which older ListView versions require. Either header
	 * may be null and is then skipped.
	 */
	public RefreshListView createList(View firstHeader, View secondHeader,List<HomeRecommend> taskList) {
		recommendList = taskList;
		final RefreshListView list = new RefreshListView(thecontext);
		final TSampleAdapter adapter = new TSampleAdapter(thecontext);
		if (firstHeader != null) {
			list.addHeaderView(firstHeader);
		}
		if (secondHeader != null) {
			list.addHeaderView(secondHeader);
		}
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(thecontext.getResources().getColor(R.color.qiezi_lightgray)));
		list.setDividerHeight(0);
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
		list.setFadingEdgeLength(0);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT); // 宽和高都填满父布局
		list.setLayoutParams(linearParams);
		adapter.clear();
		// With 40 or fewer items, the refresh header and the load-more footer are removed and the
		// list starts at row 0. With 41 or more, both stay and the list selects position 1.
		if (recommendList.size() <= 40) {
			list.removeHeader();
			list.removeFooter();
			list.setSelection(0);
		} else {
			list.setSelection(1);
		}
		for (int i = 0; i < recommendList.size(); i++) {
			HomeRecommend recommend = recommendList.get(i);
			adapter.add(new TSampleItem(recommend));
		}
		// Neither refresh nor load-more fetches anything: fetchData returns null, and
		// onDataFetched only rebuilds the adapter from recommendList. New rows appear only if the
		// caller has changed that list, after which the footer is reset.
		list.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public Object fetchData() {

				return null;
			}

			@Override
			public void onDataFetched(Object obj) {
				adapter.clear();
				for (int i = 0; i < recommendList.size(); i++) {
					HomeRecommend recommend = recommendList.get(i);
					adapter.add(new TSampleItem(recommend));
				}
				adapter.notifyDataSetChanged();
				list.finishFootView();
			}

			@Override // 更多被点击
			public void onLoadMore() {
				// Load-more takes the same rebuild path as a refresh.
				onDataFetched(null);
			}
		});

		return list;

	}

	private class TSampleItem {
		public HomeRecommend t;

		public TSampleItem(HomeRecommend recommend) {
			t = recommend;
		}

	}

	/**
	 * The resource id passed to super is 0 because getView inflates its own layouts instead of
	 * using ArrayAdapter's default one.
	 */
	public class TSampleAdapter extends ArrayAdapter<TSampleItem> {

		public TSampleAdapter(Context context) {

			super(context, 0);
		}

		@Override
		public int getItemViewType(int position) {

			// "task" maps to TYPE_TASK, "ad" to TYPE_AD, and any other string falls back to
			// TYPE_TASK.
			return getItem(position).t.getType().equals("task") ? TYPE_TASK
					: (getItem(position).t.getType().equals(
							"ad") ? TYPE_AD : TYPE_TASK);
		}

		@Override
		public int getViewTypeCount() {

			// Two types keep a recycled row of one layout from being handed to an item of the
			// other type.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows inflate the layout for their type and cache its child views in a ViewHolder
			// tag. Recycled rows reuse that tag, which matches because ListView only passes back a
			// row of the same view type.
			if (convertView == null) {
				if (getItemViewType(position) == TYPE_TASK) {
					convertView = LayoutInflater.from(thecontext).inflate(
							R.layout.home_recommend_list_item, null);
					holder = createHolder(convertView, "task");

				} else if (getItemViewType(position) == TYPE_AD) {
					convertView = LayoutInflater.from(thecontext).inflate(
							R.layout.layout_ad, null);
					holder = createHolder(convertView, "ad");
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (getItemViewType(position) == TYPE_TASK) {
				setv2taskinfor(holder, getItem(position).t,
						position);
			} else if (getItemViewType(position) == TYPE_AD) {
				setAdInfo(holder, getItem(position).t, position);
			}
			return convertView;
		}

		/**
		 * Task rows fill the first group of fields. Ad rows fill only adView, bottomLine and
		 * adItemView, so their other fields stay null.
		 */
		class ViewHolder {
			RelativeLayout rlItem;
			ImageView ivLogo;
			TextView tvTitle;
			TextView tvPrice;
			TextView tvPV;
			TextView tvdes;
			View bottomLine;
			ImageView adView;// 广告条

			LinearLayout adItemView;// 广告条
		}

		/**
		 * Only "task" or "ad" fills the holder; any other string returns a holder with every field
		 * null.
		 */
		private ViewHolder createHolder(View layout, String type) {
			ViewHolder holder = new ViewHolder();
			if (type.equals("task")) {
				holder.rlItem = (RelativeLayout) layout
						.findViewById(R.id.home_recommend_list_item);
				holder.ivLogo = (ImageView) layout
						.findViewById(R.id.home_recommend_list_item_logo);
				holder.tvTitle = (TextView) layout
						.findViewById(R.id.home_recommend_list_item_title);
				holder.tvdes = (TextView) layout
						.findViewById(R.id.home_recommend_list_item_des);
				holder.tvPV = (TextView) layout
						.findViewById(R.id.home_recommend_list_item_pv);
				holder.tvPrice = (TextView) layout
						.findViewById(R.id.home_recommend_list_item_price);
				holder.bottomLine = layout
						.findViewById(R.id.home_recommend_list_item_line);
			} else if (type.equals("ad")) {
				holder.adView = (ImageView) layout.findViewById(R.id.ad_view);
				holder.bottomLine = layout.findViewById(R.id.ad_view_line);
				holder.adItemView = (LinearLayout) layout.findViewById(R.id.ad_item_layout);
			}
			return holder;
		}
	}

	/**
	 * Fills a task row. The logo is loaded only when its URL is non-empty. The view count gets a
	 * text suffix and the price a yuan sign prefix. Tapping the row posts the recommendation
	 * through showtaskpage.
	 */
	public void setv2taskinfor(TSampleAdapter.ViewHolder holder, final HomeRecommend recommend,
			int position) {
		if (recommend != null) {
			if (holder != null) {
				if (!StringUtils.isEmpty(recommend.getLogo())) {
					fb.display(holder.ivLogo, recommend.getLogo());
				}
				holder.tvTitle.setText(recommend.getTitle());
				holder.tvPV.setText(recommend.getPv() + "次浏览");
				holder.tvPrice.setText("￥" + recommend.getPrice());
				holder.tvdes.setText(recommend.getDes());
				holder.rlItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showtaskpage(recommend);
					}
				});
			}
		}
		// The position counts adapter items without list headers. With 10 items, position 9 hides
		// the separator and positions 0 to 8 show it.
		if ((position + 1) == recommendList.size()) {
			holder.bottomLine.setVisibility(View.GONE);
		} else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In ad rows, price holds the picture width and pv holds its height, and both must be integer
	 * strings for parseInt. The banner height is the screen width times height divided by width.
	 * For example, with width 640, height 200 and a 1080-pixel screen, the height is 216000 / 640
	 * = 337 after integer division.
	 */
	public void setAdInfo(TSampleAdapter.ViewHolder holder, final HomeRecommend recommend,
			int position) {
		if (recommend != null) {
			if (holder != null) {
				if (!StringUtils.isEmpty(recommend.getLogo())) {
					fb.display(holder.adView, recommend.getLogo());
				}

				if (!StringUtils.isEmpty(recommend.getPrice())
						&& !StringUtils.isEmpty(recommend.getPv())) {
					int picWidth = Integer.parseInt(recommend.getPrice());
					int picHeight = Integer.parseInt(recommend.getPv());
					LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lps.height = DisplayUtil.getDisplayWidthPixels(thecontext)
							* picHeight / picWidth;
					holder.adView.setLayoutParams(lps);
				}
				holder.adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showtaskpage(recommend);
					}
				});
			}
		}
		// On every bind, the ad container gets 6 dp side margins, 6 dp vertical padding and a
		// white background.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lps.leftMargin = DisplayUtil.dip2px(thecontext, 6);
		lps.rightMargin = DisplayUtil.dip2px(thecontext, 6);
		int mpadding = DisplayUtil.dip2px(thecontext, 6);
		holder.adItemView.setPadding(0, mpadding, 0, mpadding);
		holder.adItemView.setLayoutParams(lps);
		holder.adItemView.setBackgroundColor(thecontext.getResources().getColor(R.color.qiezi_white));
		if ((position + 1) == recommendList.size()) {
			holder.bottomLine.setVisibility(View.GONE);
		} else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the whole days elapsed since a yyyy-MM-dd date, with negatives clamped to 0. The
	 * long division truncates before ceil, so 36 hours gives 1.
	 */
	public int getStartDay(String starttime) {
		long startTime = getTime(starttime);
		long now = System.currentTimeMillis();
		int days = (int) Math.ceil((now - startTime) / (long) (1000 * 60 * 60 * 24));
		if (days <= 0) {
			days = 0;
		}
		return days;
	}

	/**
	 * Returns the whole days left until a yyyy-MM-dd date, as a string. Past dates give "0".
	 */
	public String getDuration(String endtime) {
		long endTime = getTime(endtime);
		long now = System.currentTimeMillis();
		int days = (int) Math.ceil((endTime - now) / (long) (1000 * 60 * 60 * 24));

		if (days <= 0) {
			days = 0;
		}

		return days + "";
	}

	/**
	 * Parses in the device's default time zone, giving midnight of that day. A ParseException
	 * leaves the result at 0.
	 */
	public long getTime(String user_time) {
		long re_time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(user_time);
			re_time = date.getTime();
		} catch (ParseException e) {

		}

		return re_time;
	}

	/**
	 * A text at least len characters long keeps its first len characters plus "...". For example,
	 * ("abcdef", 4) gives "abcd...", and ("abcd", 4) also gives "abcd...". Shorter text is
	 * returned unchanged.
	 */
	public String cutString(String text, int len) {
		if (text.length() >= len) {
			char[] chars = text.toCharArray();
			text = new String(chars, 0, len);
			return text + "...";
		}
		return text;
	}

	/**
	 * Whatever handler the constructor received must handle what 9, with the recommendation in
	 * obj.
	 */
	public void showtaskpage(HomeRecommend tt) {
		Message msg = mHandler.obtainMessage();
		msg.what = 9;
		msg.obj = tt;
		mHandler.sendMessage(msg);
	}
}
