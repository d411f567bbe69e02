package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.BitmapUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.EPTextView;

import java.util.ArrayList;
import java.util.List;

public class PagedIconGrid {
	private Context mContext;
	private List<String> rawItems;
	private Resources resources;
	private List<GridItem> items;
	private int itemCount;

	private ViewPager mViewPager;
	private int pageCount;
	private List<View> pages;
	private ImageView[] dots;
	private LinearLayout dotsContainer;

	private GridPagerAdapter pagerAdapter;

	private Handler mHandler;

	public PagedIconGrid(Context c, Handler handler) {
		this.mContext = c;
		this.mHandler = handler;
		resources = c.getResources();

		// The cast assumes an Activity, and both views must already be in its content view when
		// this runs.
		mViewPager = (ViewPager) ((Activity) mContext)
				.findViewById(R.id.button_viewpager);

		pages = new ArrayList<View>();

		dotsContainer = (LinearLayout) ((Activity) mContext)
				.findViewById(R.id.button_dots);
	}

	/**
	 * An empty list leaves the pager without an adapter and the dots untouched.
	 */
	public void setItems(List<String> raw) {
		this.rawItems = raw;
		this.itemCount = rawItems.size();

		if (itemCount != 0) {
			buildItems();

			// eight items per page
			if (itemCount % 8 == 0) {
				// Rounds up: 16 items give 2 pages, and 13 give 13 / 8 + 1 = 2, the second page
				// holding indices 8 to 12.
				pageCount = itemCount / 8;
			} else {
				pageCount = itemCount / 8 + 1;
			}

			for (int i = 0; i < pageCount; i++) {
				pages.add(buildPage(i));
			}

			buildDots();

			pagerAdapter = new GridPagerAdapter();
			// The adapter reads pages, so every page must be built before the adapter is set.
			mViewPager.setAdapter(pagerAdapter);
			mViewPager.setCurrentItem(0);

			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					updateDots(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}

	}

	private View buildPage(int pageIndex) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp1.weight = 1;
		// Side margins scale with display width at 20 per 1080 pixels; a 720-pixel display gives
		// 14400 / 1080 = 13 after integer division.
		lp1.leftMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 20
				/ 1080;
		lp1.rightMargin = DisplayUtil.getDisplayWidthPixels(mContext) * 20
				/ 1080;

		LinearLayout page = new LinearLayout(mContext);
		page.setLayoutParams(lp);
		page.setOrientation(LinearLayout.VERTICAL);

		// Both rows share this one params object; weight 1 with zero height splits the page height
		// evenly between them.
		LinearLayout.LayoutParams rowlp = lp1;
		LinearLayout row1 = new LinearLayout(mContext);
		row1.setLayoutParams(rowlp);
		row1.setGravity(Gravity.CENTER_VERTICAL);
		row1.setOrientation(LinearLayout.HORIZONTAL);

		rowlp = lp1;
		LinearLayout row2 = new LinearLayout(mContext);
		row2.setLayoutParams(rowlp);
		row2.setGravity(Gravity.CENTER_VERTICAL);
		row2.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < 4; i++) {
			// Stops once the index passes the last item, so the final page may have a short or
			// empty second row; an empty row still takes half the height.
			if (pageIndex * 8 + i < items.size()) {
				row1.addView(buildItemView(pageIndex * 8 + i));
			} else {
				break;
			}
		}

		for (int i = 4; i < 8; i++) {
			if (pageIndex * 8 + i < items.size()) {
				row2.addView(buildItemView(pageIndex * 8 + i));
			} else {
				break;
			}
		}

		page.addView(row1);
		page.addView(row2);

		return page;
	}

	private View buildItemView(final int index) {
		final GridItem item = items.get(index);

		LinearLayout container = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView image = new ImageView(mContext);
		// Ids run from 1 to the item count, one per tile.
		image.setId(index + 1);
		// Image size scales with display width: 125 by 160 pixels on a 1080-pixel display.
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				DisplayUtil.getDisplayWidthPixels(mContext) * 125 / 1080,
				DisplayUtil.getDisplayWidthPixels(mContext) * 160 / 1080);
		image.setLayoutParams(imageLp);
		image.setImageBitmap(BitmapUtils.getImageFromAssetsFile(resources,
				item.fileName));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image);

		TextView text = new EPTextView(mContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin scales with display height instead, at 10 per 1920 pixels.
		textParams.topMargin = DisplayUtil.getDisplayheightPixels(mContext) * 10
				/ 1920;
		text.setLayoutParams(textParams);
		// The size is already in pixels, so the pixel unit keeps it from being scaled a second
		// time.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtil.dip2px(mContext, 12));
		text.setTextColor(resources.getColor(R.color.qiezi_black));
		text.setText(item.title);
		container.addView(text);

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 7 carries the tapped tile's asset path, for example
				// commentPicN/smile.png, to the handler the grid was built with.
				Message msg = mHandler.obtainMessage();
				msg.what = 7;
				msg.obj = item.fileName;
				msg.sendToTarget();
			}
		});

		return container;
	}

	private void buildDots() {
		dots = new ImageView[pageCount];

		// Cleared first so the container holds exactly pageCount dots; the first dot starts
		// selected to match setCurrentItem(0).
		dotsContainer.removeAllViews();

		for (int i = 0; i < pageCount; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(mContext, 5),
					DisplayUtil.dip2px(mContext, 5));
			// The dot size is converted from 5 dp, but these margins are 5 raw pixels.
			lp.setMargins(5, 00, 5, 0);
			imageView.setLayoutParams(lp);
			dots[i] = imageView;

			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.dot_s);
			} else {
				imageView.setBackgroundResource(R.drawable.dot_n);
			}

			dotsContainer.addView(dots[i]);
		}
	}

	private void updateDots(int selected) {
		// Every dot is reset before the selected one is marked; a selected index outside the array
		// leaves every dot unmarked.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.dot_n);

			if (selected == i) {
				dots[i].setBackgroundResource(R.drawable.dot_s);
			}
		}
	}

	private void buildItems() {
		items = new ArrayList<GridItem>();
		for (int i = 0; i < itemCount; i++) {
			items.add(parseItem(i));
		}
	}

	// raw entries have the form "<file>__<title>"
	private GridItem parseItem(int index) {
		String raw = rawItems.get(index);
		// split takes a regex, and "__" has no special characters; "smile.png__Smile" gives title
		// Smile and file commentPicN/smile.png. A string without "__" throws
		// ArrayIndexOutOfBoundsException, and any text after a second "__" is dropped.
		String[] info = raw.split("__");

		return new GridItem(info[1], "commentPicN/" + info[0]);
	}

	private class GridPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are built once and kept in the pages list, so nothing is removed here;
		 * instantiateItem detaches a page before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// With no pages there is nothing to show; the modulo below keeps any position inside
			// the list.
			if (pages.size() == 0) {
				return null;
			}

			// A view can have only one parent, so a page still attached from an earlier call is
			// removed first; otherwise addView would throw IllegalStateException.
			if (pages
					.get(position % pages.size())
					.getParent() != null) {
				((ViewPager) (pages.get(position
						% pages.size())
                        .getParent()))
						.removeView(pages.get(position
								% pages.size()));
			}

			((ViewPager) container).addView(
					pages.get(position
							% pages.size()), 0);

			return pages.get(position % pages
					.size());
		}

	}

	/**
	 * title is shown under the icon; fileName is the full assets path, which is also sent in the
	 * tap message.
	 */
	private class GridItem {
		String title;
		String fileName;

		public GridItem(String title, String fileName) {
			super();
			this.title = title;
			this.fileName = fileName;
		}
	}
}
