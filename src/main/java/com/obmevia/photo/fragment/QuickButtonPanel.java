/*
 * Builds a paged strip of home shortcut buttons, at most five per page, with page dots and two
 * fixed publish buttons, all inside one inflated layout whose root getView returns. After
 * construction, setButtons fills everything in: it builds the pages, the dots, the pager adapter
 * and all click handlers. setMoments only needs to run before a shortcut is tapped, because each
 * tap reads the moments field at that moment. The page list holds a copy of the last page at the
 * front and a copy of the first page at the end. PageChangeListener maps a selection on either
 * copy to its real page, jumps there once scrolling stops, and calls updateDots, sharing curPage
 * and pendingPageReset with it.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.EPTextView;

import java.util.ArrayList;
import java.util.List;

public class QuickButtonPanel {

	private Context context = null;
	private PhotoApplication app = null;
	/**
	 * Replaced wholesale by setButtons; createPage and createButtonView index into it.
	 */
	private List<HomeButton>buttons = new ArrayList<HomeButton>();
	private View rootView = null;
	public int counter = 0;
	//use for pages
	public ViewPager viewPager;  //对应的viewPager  
	private List<View> pageViews;//滑动的页面集合 
	private ImageView[] dotViews;//底部圆点视图集合
	private int pageCount;       //页面数量   
	/**
	 * Pager position of the current real page, in the range 1..pageCount, because position 0 is
	 * the wrapped copy of the last page.
	 */
	private int curPage = 1;     //当前页数，显示第一页
	/**
	 * Set on every selection and cleared once the pager goes idle, so the non-animated jump
	 * happens only after the swipe finishes.
	 */
	private boolean pendingPageReset = false;
	/**
	 * Dot index currently highlighted; it starts at 0 to match the dot that setButtons highlights
	 * first.
	 */
	private int mCurrentIndex;
	private int buttonCount,buttonsPerPage,iconSize;
	private List<Topic> moments;
	private AccountDialogs helperView;

	/**
	 * The context is later cast to Activity for transitions, so it must be an Activity.
	 */
	public QuickButtonPanel(Context context, PhotoApplication app)
	{
		this.context = context;
		this.app = app;
		helperView = new AccountDialogs(this.context,this.app);
		rootView = LayoutInflater.from(this.context)
				.inflate(R.layout.button_qspage, null);
		viewPager = (ViewPager)rootView.findViewById(R.id.button_viewpager);
		pageViews = new ArrayList<View>();
	}
	public void setMoments(List<Topic> momentList) {
		moments = momentList;
	}
	public View getView()
	{
		return rootView;
	}
	

	/**
	 * Bundled fallback icons, indexed by HomeButton.getImageindex() when a button has an empty
	 * image URL.
	 */
	int[] iconResIds = { R.drawable.v4new, R.drawable.v4near,
			R.drawable.v4theme, R.drawable.v4xiaoxiao, R.drawable.v4game,
			R.drawable.v4joy, R.drawable.v4moive, R.drawable.v4eshop,
			R.drawable.v5task, R.drawable.v5dream, R.drawable.v5mine,R.drawable.v5account,R.drawable.v5sponor,R.drawable.v5history,R.drawable.v4manhua,R.drawable.v4audio,
			R.drawable.v4tuya,R.drawable.v4eshop2,R.drawable.v4near2,R.drawable.v4gaobige,R.drawable.v4gaobige2,R.drawable.v4card,R.drawable.v4card2,R.drawable.v4screenshot,R.drawable.v4screenshot2,R.drawable.v4audio2,R.drawable.v4video,
			R.drawable.v4video2,R.drawable.v4manhua2,R.drawable.v4tuya2,R.drawable.v4wenyi,R.drawable.v4wenyi2,R.drawable.v4recorment,R.drawable.v4recorment2,R.drawable.v4xiaoxiao2,R.drawable.v4moive2,R.drawable.v4game2,R.drawable.v4enjoy2,
			R.drawable.v4capture2,R.drawable.v4capture,R.drawable.v4theme2,R.drawable.v4highest2,R.drawable.v4highest,R.drawable.v4higtestpv2,R.drawable.v4higtestpv,R.drawable.v4new2,R.drawable.v4history,R.drawable.v4history2,
			R.drawable.v4read,R.drawable.v4read2,R.drawable.emoment,R.drawable.v4daily,R.drawable.v4daily2,R.drawable.v4stick,R.drawable.v4stick2,R.drawable.qs_1,R.drawable.qs_2,
			R.drawable.qs_3,R.drawable.qs_4,R.drawable.qs_5,R.drawable.sb_1,R.drawable.sb_2,
			R.drawable.sb_3,R.drawable.sb_4,R.drawable.rb_1,R.drawable.rb_2,R.drawable.rb_3,
			R.drawable.rb_4,R.drawable.rb_5 };
		
	/**
	 * Icon size depends on the count: with 7 buttons, buttonsPerPage is 5, iconSize is 132 and
	 * pageCount is (7-1)/5+1 = 2.
	 */
	public void setButtons(List<HomeButton> btns)
	{		
		buttons = btns;
		buttonCount = buttons.size();
		buttonsPerPage = buttonCount >5 ? 5 : buttonCount;
		iconSize = buttonsPerPage > 4 ? 132:146;
		// With an empty list, pageCount is (0-1)/5+1 = 1 because integer division truncates toward
		// zero, so one empty page and one dot are still built.
		pageCount =(buttons.size()-1)/5 +1;
		
		// the last page is prepended and the first page appended so that paging wraps around
		LinearLayout page = createPage(pageCount-1);
		pageViews.add(page);
		// For an empty list, only the two wrap pages are added, giving pageViews a size of 2.
		if (buttons.size() > 0) {

			for (int i = 0; i <pageCount; i++) {
				LinearLayout pageItem = createPage(i);
				pageViews.add(pageItem);
			}
		}
		page = createPage(0);
		pageViews.add(page);
		LinearLayout dots = (LinearLayout) rootView
				.findViewById(R.id.button_dots);
		RelativeLayout.LayoutParams dotsParams = (RelativeLayout.LayoutParams) dots.getLayoutParams();
		// Scales a 60 px height designed for a 1920 px tall screen, so a 1280 px screen gets 40
		// px.
		dotsParams.height = DisplayUtil.getDisplayheightPixels(context)*60/1920;
		dots.setLayoutParams(dotsParams);
		//底部小点图片
		dotViews = new ImageView[pageCount];
		//循环取得小点图片
		dots.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A density of 3.0 gives dpToPx(5) = 15; the margins below are raw pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dpToPx(5), dpToPx(5));
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			dotViews[i] = imageView;
			if (i == 0) {//默认选中第一张图片
				dotViews[i].setBackgroundResource(R.drawable.dot2_orange);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot1_orange);
			}
			dots.addView(dotViews[i]);
		}

		// Position p maps directly to pageViews[p]; with 2 real pages the order is [page1 copy,
		// page0, page1, page0 copy].
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			// Nothing is removed here, so pages stay attached and instantiateItem must detach a
			// view before re-adding it.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
			}

			public int getItemPosition(Object object) {
				return super.getItemPosition(object);

			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The modulo leaves the position unchanged because ViewPager only requests
				// positions below getCount.
				if (pageViews.size() == 0)
					return null;
				// A view can have only one parent, so any earlier attachment is removed first.
				if (pageViews.get(position % pageViews.size()).getParent() != null) {
					((ViewPager) pageViews.get(position % pageViews.size())
							.getParent())
							.removeView(pageViews.get(position
									% pageViews.size()));
				}
				((ViewPager) container).addView(
						pageViews.get(position % pageViews.size()), 0);
				return pageViews.get(position % pageViews.size());
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		//绑定回调
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Item 1 is the first real page and not its wrap copy at 0.
		viewPager.setCurrentItem(1);

		LinearLayout publishTask = (LinearLayout) rootView
				.findViewById(R.id.button_pub1);
		LinearLayout publishDreamTask = (LinearLayout) rootView
				.findViewById(R.id.button_pub2);
		publishTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user index of 0 sends the tap to the login page instead of the deep link.
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(context,LoginActivity.class);
					EggPlantUtils.showLoginPage(context, intent);
				} else {
					DeepLinkIntent intent = new DeepLinkIntent(context,
							"pubtask://normal");
					intent.putExtra("title","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					// The activity is started only when DeepLinkIntent reports the link as
					// handled.
					if (intent.handled) {
						context.startActivity(intent);
						((Activity) (context)).overridePendingTransition(
								R.anim.in_from_right, R.anim.nothing);
					}
				}	
			}
		});
		publishDreamTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(context,LoginActivity.class);
					EggPlantUtils.showLoginPage(context, intent);
				} else {
					DeepLinkIntent intent = new DeepLinkIntent(context,
							"dreamtasklist://0");
					intent.putExtra("title","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					if (intent.handled) {
						context.startActivity(intent);
						((Activity) (context)).overridePendingTransition(
								R.anim.in_from_right, R.anim.nothing);
					}
				}		
			}
		});
	}

	/**
	 * Lays out one horizontal row of buttons for the given page, starting at index
	 * buttonsPerPage*pageNumber.
	 */
	private LinearLayout createPage(int pageNumber)
	{
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams paramsTable;
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Sizes scale against a 1080x1920 reference: on a 720x1280 screen the row is 168 px tall
		// with 13 px side margins.
		paramsTable =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				DisplayUtil.getDisplayheightPixels(context)*252/1920);
		paramsTable.leftMargin = DisplayUtil.getDisplayWidthPixels(context)*20/1080;
		paramsTable.rightMargin =  DisplayUtil.getDisplayWidthPixels(context)*20/1080;
		LinearLayout page = new LinearLayout(context);
		page.setLayoutParams(params);
		page.setOrientation(LinearLayout.VERTICAL);

		LinearLayout btnTable = new LinearLayout(context);
		btnTable.setLayoutParams(paramsTable);
		btnTable.setGravity(Gravity.CENTER_VERTICAL);
		btnTable.setOrientation(LinearLayout.HORIZONTAL);
		page.addView(btnTable);
		
		
		for (int i=0;i<buttonsPerPage;i++) {
			// This stops the last page short: with 7 buttons, page 1 holds indices 5 and 6 only.
			if(buttonsPerPage * pageNumber + i>=buttons.size())
				break;
			View row = createButtonView(buttonsPerPage * pageNumber + i);
			btnTable.addView(row);
		}
		return page;
	}

	private View createButtonView(final int itemIndex)
	{
		final HomeButton homeButton = buttons.get(itemIndex);
		LinearLayout.LayoutParams params;
		
		// Zero width with weight 1 makes the buttons share the row equally, so two buttons on a
		// page each take half.
		params =  new LinearLayout.LayoutParams(0, DisplayUtil.getDisplayheightPixels(context)*252/1920);
		params.weight = 1;
	
		
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(params);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		
		RelativeLayout buttonLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setLayoutParams(buttonLayoutParams);
		container.addView(buttonLayout);
				
		ImageView buttonLogo = new ImageView(context);
		// The id gives the label's BELOW rule an anchor; itemIndex+1 keeps ids distinct within a
		// page.
		buttonLogo.setId(itemIndex+1);
		// Width scales with the screen: iconSize 132 on a 720 px wide screen gives 88 px.
		RelativeLayout.LayoutParams buttonLogoParams = 
			new RelativeLayout.LayoutParams(DisplayUtil.getDisplayWidthPixels(context)
					*iconSize/1080,DisplayUtil.getDisplayWidthPixels(context)*iconSize/1080);
		buttonLogoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLogo.setLayoutParams(buttonLogoParams);
		// getImageurl must not be null; when it is empty, getImageindex must be a valid index into
		// iconResIds.
		if(!homeButton.getImageurl().equals(""))
			ImageLoader.getInstance().displayImage(homeButton.getImageurl(), buttonLogo);
		else
			buttonLogo.setImageResource(iconResIds[homeButton.getImageindex()]);
		buttonLayout.addView(buttonLogo);
		
		EPTextView buttonLabel = new EPTextView(context);
		RelativeLayout.LayoutParams buttonLabelParam =new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLabelParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLabelParam.addRule(RelativeLayout.BELOW,buttonLogo.getId());
		buttonLabelParam.topMargin = DisplayUtil.getDisplayheightPixels(context)*10/1920;
		buttonLabel.setLayoutParams(buttonLabelParam);		
		// The text size is 12 dp converted to pixels, passed in pixel units so it is not scaled
		// twice.
		buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(context, 12));
		buttonLabel.setTextColor(context.getResources().getColor(R.color.qiezi_black));
		buttonLabel.setText(homeButton.getText());
		buttonLayout.addView(buttonLabel);
		
		final String uri = homeButton.getUri();
		final String text = homeButton.getText();
		buttonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				DeepLinkIntent intent = new DeepLinkIntent(context, uri);	
				intent.putExtra("title",text);
				// The moments field is read when the tap happens, so a later setMoments call is
				// picked up; null is passed through as is.
				intent.putParcelableArrayListExtra("qstype",(ArrayList) moments);
				if(intent.handled) {
					context.startActivity(intent);
					((Activity)(context)).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
				}
				
			}
		});

		return container;
	}


	
	/**
	 * Adding 0.5 before truncating rounds positive results to the nearest pixel.
	 */
	public int dpToPx(float dp) {
		return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
	}
	private void updateDots(int curPage2)
	{
		
		// Converts the pager position (1..pageCount) to a dot index (0..pageCount-1).
		curPage2 = curPage2-1;
		// The upper bound uses pageViews.size(), which is two larger than dotViews, so callers
		// must pass only real-page positions, as onPageSelected does.
		if (curPage2 < 0 ||curPage2 > pageViews.size()-1)
			return;
		// Skips redrawing when the same page is selected again.
		if(mCurrentIndex != curPage2)
		{
			for (int i = 0; i < dotViews.length; i++) {
				dotViews[i].setBackgroundResource(R.drawable.dot1_orange);
				if (curPage2 == i) {
					dotViews[i].setBackgroundResource(R.drawable.dot2_orange);
				}
			}
			//change the value of mCurrentIndex
			mCurrentIndex = curPage2;
		}
	}
	// when scrolling stops on a wrap-around page, jump to the matching real page
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case 1:
					break;
				case 2:
					break;
				// State 0 is idle, after the swipe animation has ended, so the jump without
				// animation is not seen.
				case 0:
					if (pendingPageReset) {
						pendingPageReset = false;
						viewPager.setCurrentItem(curPage, false);
					}
					break;
			}	
		}
		public void onPageScrolled(int page, float x, int y) {}
		/**
		 * With pageCount 3, selecting position 4 (first-page copy) sets curPage to 1, and
		 * selecting 0 sets it to 3.
		 */
		public void onPageSelected(int position) {
			pendingPageReset = true;
			if(position > pageCount) {
				curPage = 1;
			} else if(position < 1) {
				curPage = pageCount;
			} else {
				curPage = position;
			}
			updateDots(curPage);
			
		}			
	}
}
