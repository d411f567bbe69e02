/*
 * Builds a home header with a pager of icon buttons, eight to a page in two rows of four, and two
 * fixed publish buttons that open the login page when the user index is 0. Wrap-around swiping
 * comes from padding: setButtons places a separate copy of the last page before the first and a
 * copy of the first page after the last. ButtonPageListener maps a selected pager position back to
 * a real page, and once scrolling goes idle it jumps without animation from a padding page to the
 * matching real one. Every size is scaled from a 1080 by 1920 pixel design to the current display.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.EggplantIconUtil;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.EPTextView;

import java.util.ArrayList;
import java.util.List;

public class HomeButtonPager {


	public ViewPager viewPager;
	private List<View> pageViews;
	private ImageView[] dotViews;
	private Context context = null;
	private PhotoApplication app = null;
	private List<HomeButton> buttons = new ArrayList<HomeButton>();
	private View rootView = null;
	public int currentPosition = 0;
	/**
	 * Zero-based index of the highlighted dot; it starts at 0, matching dot 0, which setButtons
	 * draws as selected.
	 */
	private int mCurrentIndex;
	/**
	 * One-based real page, which is also its pager position, because position 0 is the leading
	 * padding page.
	 */
	private int curPage = 1;
	private int pageCount;
	/**
	 * Set on every selection and cleared when scrolling goes idle, so the no-animation jump
	 * happens only after a swipe settles.
	 */
	private boolean needsReset = false;
	private AccountDialogs helper;
	public HomeButtonPager(Context context, PhotoApplication app) {
		this.context = context;
		this.app = app;

		
		
		helper = new AccountDialogs(context, app);

		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.button_firstpage, null);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.button_viewpager);
		pageViews = new ArrayList<View>();
		
		adjustLayout();
	}
	
	/**
	 * Sizes are scaled from a 1920-pixel-tall design. On a 1280-pixel-tall screen the page is
	 * 574*1280/1920 = 382 pixels; the header wraps the button_pub row and the page.
	 */
	private void adjustLayout()
	{
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(param);
		
		RelativeLayout pager = (RelativeLayout) rootView.findViewById(R.id.button_viewpager_page);
		pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 574 * DisplayUtil.getDisplayheightPixels(context)/1920));
		
		int height = 504 * DisplayUtil.getDisplayheightPixels(context)/1920;
		RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		relParam.topMargin = 30 * DisplayUtil.getDisplayheightPixels(context)/1920;
		relParam.bottomMargin = 30 * DisplayUtil.getDisplayheightPixels(context)/1920;
		
		viewPager.setLayoutParams(relParam);
		
	}
	public View getView() {
		return rootView;
	}

	/**
	 * The list must not be null. For example, 10 buttons give 2 pages and pageViews of [copy of
	 * page 1, page 0, page 1, copy of page 0], so there are 4 positions. With no buttons there are
	 * two empty pages and one dot.
	 */
	public void setButtons(List<HomeButton> list) {
		
		buttons = list;
		pageViews.clear();
		// Rounded up, at least one. For example, 10 buttons give 2 pages, 8 give 1 and 0 give 1.
		pageCount = Math.max(1, (buttons.size() + 7) / 8);

		// 首尾各加一页，用于循环滑动
		pageViews.add(createPage(pageCount-1));
		if (buttons.size() > 0) {
			for (int i = 0; i < pageCount; i++) {
				LinearLayout page = createPage(i);
				pageViews.add(page);
			}
		}
			
		pageViews.add(createPage(0));
		

		// 点视图
		LinearLayout dotViewGroup = (LinearLayout) rootView
				.findViewById(R.id.button_dots);		
		// Casting the existing params requires the dots container to sit in a RelativeLayout; its
		// height becomes 60/1920 of the display height.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dotViewGroup.getLayoutParams();
		param.height = 60 * DisplayUtil.getDisplayheightPixels(context)/1920;
		
		dotViewGroup.setLayoutParams(param);
		
		dotViews = new ImageView[pageCount];
		dotViewGroup.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
					dpToPx(5), dpToPx(5));
			
			// The dot size is in dp, but these 5-pixel side margins are raw pixels.
			vlp.setMargins(5, 0, 5, 0);
			view.setLayoutParams(vlp);
			dotViews[i] = view;
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot2_orange);
			} else {
				view.setBackgroundResource(R.drawable.dot1_orange);
			}
			dotViewGroup.addView(dotViews[i]);
		}

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {

			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			/**
			 * 这个方法用来实例化页卡
			 */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (pageViews.size() == 0) {
					return null;
				} else {
					// Detaches a view still attached from an earlier position, since destroyItem
					// removes nothing and a view with a parent cannot be added again.
					if (pageViews.get(position % pageViews.size())
							.getParent() != null) {
						((ViewPager) pageViews.get(position
								% pageViews.size()).getParent())
								.removeView(pageViews.get(position
										% pageViews.size()));
					}
					((ViewPager) container).addView(
							pageViews.get(position % pageViews.size()),
							0);
					return pageViews.get(position % pageViews.size());

				}
			}


			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
		};
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setOnPageChangeListener(new ButtonPageListener());

		// Position 1 is the first real page; position 0 is the padding copy of the last page.
		viewPager.setCurrentItem(1);

		
		((LinearLayout) rootView.findViewById(R.id.button_pub1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					EggPlantUtils.showLoginPage(context, intent);
					return;
				}
				DeepLinkIntent intent = new DeepLinkIntent(context, "pubtask://normal");
				intent.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				if(intent.handled)
				{
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
				}
			}
		});
		((LinearLayout) rootView.findViewById(R.id.button_pub2)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (app.getUserIndex() == 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					EggPlantUtils.showLoginPage(context, intent);
					return;
				}
				DeepLinkIntent intent = new DeepLinkIntent(context, "dreamtasklist://0");
				intent.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				if(intent.handled)
				{
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
				}
			}
		});
	}

	/**
	 * Page p shows buttons p*8 to p*8+3 in the first row and p*8+4 to p*8+7 in the second,
	 * stopping at the end of the list. For example, with 10 buttons, page 1 puts buttons 8 and 9
	 * in row one and leaves row two empty.
	 */
	private LinearLayout createPage(int page)
	{
		int buttonCountEachPage = 8;
		int row1Start = 0;
		int row1End = 4;
		int row2Start = 4;
		int row2End = 8;

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Each row is 252/1920 of the display height, with side margins of 20/1080 of the display
		// width.
		LinearLayout.LayoutParams paramButtonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 252 * DisplayUtil.getDisplayheightPixels(context)/1920);
		paramButtonLayout.leftMargin = 20 * DisplayUtil.getDisplayWidthPixels(context)/1080;
		paramButtonLayout.rightMargin = 20 * DisplayUtil.getDisplayWidthPixels(context)/1080;
		LinearLayout bigLayout = new LinearLayout(context);
		bigLayout.setLayoutParams(param);
		bigLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layoutRow1 = new LinearLayout(context);
		layoutRow1.setLayoutParams(paramButtonLayout);
		layoutRow1.setGravity(Gravity.CENTER_VERTICAL);
		layoutRow1.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout layoutRow2 = new LinearLayout(context);
		layoutRow2.setLayoutParams(paramButtonLayout);
		layoutRow2.setGravity(Gravity.CENTER_VERTICAL);
		layoutRow2.setOrientation(LinearLayout.HORIZONTAL);


		bigLayout.addView(layoutRow1);
		bigLayout.addView(layoutRow2);
		
		for (int index = row1Start; (index < row1End) && (page*buttonCountEachPage +index < buttons.size()); index++) {
			layoutRow1.addView(createButtonView(page*buttonCountEachPage +index));						
		}

		for (int index = row2Start; (index < row2End) && (page*buttonCountEachPage +index < buttons.size()); index++) {	
			layoutRow2.addView(createButtonView(page*buttonCountEachPage +index));	
		}
		
		
		Log.v("createBtn", "btnId:--------------");

		return bigLayout;
	}
	
	private View createButtonView(int position)
	{
		HomeButton button = buttons.get(position);
		LinearLayout bigLayout = new LinearLayout(context);
		LinearLayout.LayoutParams btnParam =  new LinearLayout.LayoutParams(260 * DisplayUtil.getDisplayWidthPixels(context)/1080, 252 * DisplayUtil.getDisplayheightPixels(context)/1920);
		bigLayout.setLayoutParams(btnParam);
		bigLayout.setOrientation(LinearLayout.VERTICAL);
		bigLayout.setGravity(Gravity.CENTER);

		
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParam);
		bigLayout.addView(layout);
		
		ImageView ivView = new ImageView(context);
		// Gives the icon a positive id so the label below can be placed under it with the BELOW
		// rule.
		ivView.setId(position+1);
		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(146 * DisplayUtil.getDisplayWidthPixels(context)/1080, 146 * DisplayUtil.getDisplayWidthPixels(context)/1080);
		imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ivView.setLayoutParams(imageParam);
		// A non-empty image URL is loaded through the image loader; otherwise a built-in icon is
		// used when the index is below EggplantIconUtil.COUNT, and if neither applies no image is
		// shown. getImageurl must not return null.
		if(!button.getImageurl().equals("")) {
			ImageLoader.getInstance().displayImage( button.getImageurl(), ivView );
		} else if(button.getImageindex() < EggplantIconUtil.COUNT) {
			ivView.setImageResource(EggplantIconUtil.getDrawableId(button.getImageindex()));
		}
		layout.addView(ivView);
		
		TextView tvText = new EPTextView(context);
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParam.addRule(RelativeLayout.BELOW, ivView.getId());
		textParam.topMargin = 10 * DisplayUtil.getDisplayheightPixels(context)/1920;
		tvText.setLayoutParams(textParam);
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(context, 12.0f));
		tvText.setTextColor(context.getResources().getColor(R.color.qiezi_black));
		tvText.setText(button.getText());
		layout.addView(tvText);	
		
		// The link and title are captured as final locals so the click handler can use them; the
		// handler's cast also requires the context to be an Activity.
		final String uri = button.getUri();
		final String title = button.getText();
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeepLinkIntent intent = new DeepLinkIntent(context, uri);
				intent.putExtra("title", title);
				if(intent.handled) {		
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.nothing);
				}
			}
		});

		
			
		
		return bigLayout;
	}
	private void updateDots(int curPage) {

        // Converts the one-based page to a dot index, and redraws only when it differs from the
        // highlighted one: every dot is reset to dot1_orange, then the chosen one is set to
        // dot2_orange.
        int newIndex = curPage - 1;

        if (newIndex >= 0 && newIndex <= pageViews.size() - 1) {

            if (mCurrentIndex != newIndex) {
            	for (int i = 0; i < dotViews.length; i++) {
    				dotViews[i].setBackgroundResource(R.drawable.dot1_orange);
    				if (newIndex == i) {
    					dotViews[i].setBackgroundResource(R.drawable.dot2_orange);
    				}
    			}

                this.mCurrentIndex = newIndex;
            }
        }
    }	
	
	public int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	public ViewPager getViewPager(){
		return viewPager;
	}
	private final class ButtonPageListener implements
            ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Once a swipe settles, this jumps without animation to curPage, which moves off a
            // padding page onto its real copy. On a real page it re-selects the same position.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE && needsReset == true) {
                needsReset = false;
                viewPager.setCurrentItem(curPage, false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            needsReset = true;
            // Maps padding positions to real pages. With 2 pages, position 3 becomes page 1 and
            // position 0 becomes page 2; positions 1 and 2 are used as they are.
            if (arg0 > pageCount) {
                curPage = 1;
            } else if (arg0 < 1) {
                curPage = pageCount;
            } else
                curPage = arg0;
            
            updateDots(curPage);

        }
    }
}
