/*
 * Builds a header of shortcut buttons: a ViewPager whose pages each show up to eight
 * icon-and-label buttons in two rows of four, a row of dots marking the current page, and two
 * fixed buttons that send logged-out users to the login screen. The constructor inflates and sizes
 * the layout, then createButtonView turns a list of HomeButton entries into pages, dots and click
 * handlers. The pager holds an extra copy of the last page at the front and of the first page at
 * the end. AdPageChangeListener jumps from a copy to its real page once scrolling stops, so
 * swiping wraps around, and setDots keeps the dots in step. Sizes are scaled from a 1080 by 1920
 * reference screen.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.UserMan;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeHeadButton {
	private static final String LOG_TAG = "HomeHeadButton";
	
	private Context context = null;
	private PhotoApplication app = null;
	private List<HomeButton> adlist = new ArrayList<HomeButton>();
	private View adview = null;
	public int index1 = 0;
	
	/**
	 * Pager index of the real page to show once scrolling settles; index 0 and index pages+1 hold
	 * the wrap-around copies, so 1 is the first real page.
	 */
	private int curPage = 1;
	/**
	 * Set on each page selection and cleared when the pager goes idle, so the jump to curPage
	 * happens once per settled swipe.
	 */
	private boolean mIsChanged = false;
	
	/**
	 * One dot per real page, created in createButtonView; setDots reads it, so it is null until
	 * that call.
	 */
	private ImageView[] imageViews;  
	/**
	 * Index of the highlighted dot; its default 0 matches the first dot, which createButtonView
	 * draws highlighted.
	 */
	private int mCurrentIndex;
	private int pages;
	
	int[] icons = { R.drawable.v4new, R.drawable.v4near, R.drawable.v4theme,
			R.drawable.v4xiaoxiao, R.drawable.v4game, R.drawable.v4joy,
			R.drawable.v4moive, R.drawable.v4eshop, R.drawable.v5task,
			R.drawable.v5dream, R.drawable.v5mine, R.drawable.v5account,
			R.drawable.v5sponor, R.drawable.v5history, R.drawable.v4manhua,
			R.drawable.v4audio, R.drawable.v4tuya, R.drawable.v4eshop2,
			R.drawable.v4near2, R.drawable.v4gaobige, R.drawable.v4gaobige2,
			R.drawable.v4card, R.drawable.v4card2, R.drawable.v4screenshot,
			R.drawable.v4screenshot2, R.drawable.v4audio2, R.drawable.v4video,
			R.drawable.v4video2, R.drawable.v4manhua2, R.drawable.v4tuya2,
			R.drawable.v4wenyi, R.drawable.v4wenyi2, R.drawable.v4recorment,
			R.drawable.v4recorment2, R.drawable.v4xiaoxiao2, R.drawable.v4moive2,
			R.drawable.v4game2, R.drawable.v4enjoy2, R.drawable.v4capture2,
			R.drawable.v4capture, R.drawable.v4theme2, R.drawable.v4highest2,
			R.drawable.v4highest, R.drawable.v4higtestpv2,
			R.drawable.v4higtestpv, R.drawable.v4new2, R.drawable.v4history,
			R.drawable.v4history2, R.drawable.v4read, R.drawable.v4read2,R.drawable.emoment,R.drawable.v4daily,R.drawable.v4daily2,R.drawable.v4stick,R.drawable.v4stick2

	};
	public ViewPager viewPager;
	private List<View> viewList; 
	
	/**
	 * The click handlers cast context to Activity to set transitions, so the context passed here
	 * must be an Activity.
	 */
	public HomeHeadButton(Context ct,PhotoApplication ap){
		context = ct;
		app = ap;
		
		userM = new UserMan(context,app);
		fb = FinalBitmap.create(context);
		
		adview =LayoutInflater.from(context).inflate(R.layout.button_firstpage, null);
		viewPager=(ViewPager) adview.findViewById(R.id.button_viewpager);
		viewList = new ArrayList<View>();
		
		measureView();
	}
	
	private void measureView() {
		// On a 1920-pixel-high screen the page container gets 564 pixels and the whole item gets
		// 564 pixels plus 72dp; other screens scale the 564 in proportion.
		int itemheight = (DisplayUtil.getDisplayheightPixels(context)*564/1920 + DisplayUtil.dip2px(context, 72f));
		AbsListView.LayoutParams p1 = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemheight);
		adview.setLayoutParams(p1);

		RelativeLayout bvp = (RelativeLayout) adview.findViewById(R.id.button_viewpager_page);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.getDisplayheightPixels(context)*564/1920);
		bvp.setLayoutParams (mParams);
		
		// A pager height of 504/1920 plus the 30/1920 top and bottom margins adds up to 564/1920,
		// filling the container sized above; 504 also equals the two 252/1920 rows that createPage
		// builds.
		RelativeLayout.LayoutParams mParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.getDisplayheightPixels(context)*504/1920);
		mParams2.topMargin = DisplayUtil.getDisplayheightPixels(context)*30/1920;
		mParams2.bottomMargin = DisplayUtil.getDisplayheightPixels(context)*30/1920;
		viewPager.setLayoutParams(mParams2);
	}
	
	
	private FinalBitmap fb;
	
	
	/**
	 * The root is sized with AbsListView layout params, which only take effect when a list view is
	 * its parent.
	 */
	public View getView(){
		return adview;
	}
	

	/**
	 * Expects one call per instance: viewList is only appended to, so a second call would add its
	 * pages after the first call's pages.
	 */
	public void createButtonView(List<HomeButton> list){
		adlist = list;
		// Each page holds 8 buttons (two rows of four). For example, 10 buttons give (10+7)/8 = 2
		// pages, 8 buttons give 1, and an empty list gives 1.
		pages = Math.max(1, (adlist.size()+7)/8);
		// A leading copy of the last page gives a swipe left from the first page somewhere to go.
		// With 3 pages, viewList becomes [copy of page 2, page 0, page 1, page 2, copy of page 0].
		// With an empty list it is just two empty pages, both built as page 0.
		viewList.add(createPage(pages-1));
		if(adlist.size()>0){
			for(int i=0;i<pages;i++){
				LinearLayout page = createPage(i);
				viewList.add(page);
			}
			
		}
		viewList.add(createPage(0));
		LinearLayout dots = (LinearLayout) adview.findViewById(R.id.button_dots);
		RelativeLayout.LayoutParams dotsLPs = (RelativeLayout.LayoutParams)(dots.getLayoutParams());
		dotsLPs.height = DisplayUtil.getDisplayheightPixels(context)*60/1920;
		dots.setLayoutParams(dotsLPs);
		
		// pages is at least 1, so at least one dot is created.
		imageViews = new ImageView[pages];
		dots.removeAllViews();
		for (int i = 0; i < pages; i++) {
			ImageView dotview = new ImageView(context);
			dotview.setScaleType(ImageView.ScaleType.FIT_XY); //设置填充方式
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(5),dip2px(5));
			// The margins are raw pixels, while the dot size is 5dp converted by dip2px.
			lp.setMargins(5, 0, 5, 0);
			dotview.setLayoutParams(lp); //设置大小和间距
			imageViews[i] = dotview;
			if (i == 0) {
				dotview.setBackgroundResource(R.drawable.dot2_orange);//设置小圆点
			} else {
				dotview.setBackgroundResource(R.drawable.dot1_orange);
			}
			dots.addView(imageViews[i]);
		}
		
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return viewList.size();
			}
			
			// Views stay attached here; instantiateItem below detaches a view from its current
			// parent before adding it again.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}
			
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if(viewList.size() == 0){
					return null;
				}
				// The modulo keeps any position inside viewList. A view that still has a parent is
				// removed first, because addView throws for a view that already has one.
				if(viewList.get(position%viewList.size()).getParent()!=null){
					((ViewPager) viewList.get(position%viewList.size()).getParent()).removeView(viewList.get(position%viewList.size() ) );
				}
				((ViewPager) container).addView(viewList.get(position%viewList.size() ) ,0);
				return viewList.get(position%viewList.size());
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new AdPageChangeListener());
		// The pager starts on index 1, the first real page, so the leading copy sits to its left.
		viewPager.setCurrentItem(1);
		LinearLayout pub1Btn = (LinearLayout) adview.findViewById(R.id.button_pub1);
		pub1Btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user id of 0 counts as not logged in, so the login screen opens from the
				// bottom instead of the target screen.
				int userid = app.getuserid();
				if(userid == 0){
					//用户未登录
					Intent loginIntent = new Intent(context,LoginActivity.class);
					context.startActivity(loginIntent);
					((Activity) context).overridePendingTransition(R.anim.in_from_bottom,
							R.anim.nothing);
				}else{
					// MyIntent is built from a URI string, and the screen starts only when the
					// intent reports itself valid.
					MyIntent intent = new MyIntent(context, "pubtask://normal");
					intent.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					if (intent.valid) {
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right,
								R.anim.nothing);
					}
				}
			}
		});
		LinearLayout pub2Btn = (LinearLayout) adview.findViewById(R.id.button_pub2);
		pub2Btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int userid = app.getuserid();
				if(userid == 0){
					//用户未登录
					Intent loginIntent = new Intent(context,LoginActivity.class);
					context.startActivity(loginIntent);
					((Activity) context).overridePendingTransition(R.anim.in_from_bottom,
							R.anim.nothing);
				}else{
					MyIntent intent = new MyIntent(context, "dreamtasklist://0");
					intent.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					if (intent.valid) {
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right,
								R.anim.nothing);
					}
				}
			}
		});
		
	}
	
	/**
	 * Page i takes adlist entries i*8 to i*8+7, four per row, and skips entries past the end of
	 * the list. With 10 buttons, page 1 holds entries 8 and 9 in its first row and leaves the
	 * second row empty.
	 */
	private LinearLayout createPage(int i) {
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.getDisplayheightPixels(context)*252/1920);
		// The 20/1080 margins on both sides plus the four 260/1080 cells from createBtn add up to
		// 1080/1080, the full width.
		rowParams.leftMargin = DisplayUtil.getDisplayWidthPixels(context)*20/1080;
		rowParams.rightMargin = DisplayUtil.getDisplayWidthPixels(context)*20/1080;
		LinearLayout list = new LinearLayout(context);
		
		list.setLayoutParams(mParams);
		list.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row1 = new LinearLayout(context);
		row1.setLayoutParams(rowParams);
		row1.setGravity(Gravity.CENTER_VERTICAL);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout row2 = new LinearLayout(context);
		row2.setLayoutParams(rowParams);
		row2.setGravity(Gravity.CENTER_VERTICAL);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		list.addView(row1);
		list.addView(row2);
		for (int j = 0; j < 4; j++) {
			if(i*8+j<adlist.size()){
				View btn = createBtn(i*8+j);
				row1.addView(btn);
			}
		}
		for (int j = 4; j < 8; j++) {
			if(i*8+j<adlist.size()){
				View btn = createBtn(i*8+j);
				row2.addView(btn);
			}
		}
		return list;
	}

	private View createBtn(int index) {
		HomeButton btn = adlist.get(index);
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
				DisplayUtil.getDisplayWidthPixels(context)*260/1080,DisplayUtil.getDisplayheightPixels(context)*252/1920
				);
		
		ll.setLayoutParams(pl);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		RelativeLayout btnLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams btnLps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnLayout.setLayoutParams(btnLps);
		ll.addView(btnLayout);
		ImageView iv = new ImageView(context);
		// Ids start at 1 so that the first button's image also gets a nonzero id, which the
		// label's BELOW rule needs as its anchor, since RelativeLayout reads a rule anchor of 0 as
		// no anchor.
		iv.setId(index+1);
		android.widget.RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				DisplayUtil.getDisplayWidthPixels(context)*146/1080,DisplayUtil.getDisplayWidthPixels(context)*146/1080);
		p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv.setLayoutParams(p1);
		
		// A non-empty image URL is loaded through FinalBitmap; otherwise imageindex picks a
		// bundled drawable from icons and must lie within that array.
		if(!btn.getImageurl().equals("")){
			fb.display(iv, btn.getImageurl());
		}else{
			iv.setImageResource(icons[btn.getImageindex()]);
		}
		btnLayout.addView(iv);
		TextView tv = new TextView(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p2.addRule(RelativeLayout.BELOW,iv.getId());
		p2.topMargin = DisplayUtil.getDisplayheightPixels(context)*10/1920;
		
		tv.setLayoutParams(p2);
		// The size is given in pixels, converted from 12dp, so the label scales with screen
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(context, 12f));
		tv.setTextColor(context.getResources().getColor(R.color.qiezi_black));
		tv.setText(btn.getText());
		btnLayout.addView(tv);
		
		final String theuri = btn.getUri();
		final String thetitle = btn.getText();
		// Each button captures its own URI and title; a click builds a MyIntent from them and
		// starts it only when the intent is valid.
		btnLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MyIntent intent = new MyIntent(context, theuri);
				intent.putExtra("title", thetitle);
				if (intent.valid) {
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right,
							R.anim.nothing);
				}
			}
		});
		return ll;
	}
	
	/**
	 * Makes the pager wrap around: onPageSelected maps a copy page to its real page, and
	 * onPageScrollStateChanged jumps there without animation.
	 */
	private final class AdPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int pState) {
			if (pState == 0 && mIsChanged) { //最后一张时滑向第二张，第一张时滑向倒数第二张，PageChange时会设定状态为true
				mIsChanged = false;
				// The jump happens only after the scroll has settled and runs without animation,
				// so the switch from copy to real page is not visible; with 3 pages, landing on
				// index 4 moves to index 1.
				viewPager.setCurrentItem(curPage, false);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Valid real indexes are 1 to pages. With 3 pages, index 0 maps to 3 and index 4 maps
			// to 1.
			mIsChanged = true;
			if(position > pages){ //超过pages页时，即末尾的副本页，会设置为第一页
				curPage = 1;
			}else if(position < 1){//当滑到第一页时，切换回pages页
				curPage = pages;
			}else{
				curPage = position;
			}
			setDots(curPage);
		}
	}  
	
	/**
	 * Takes a pager index from 1 to pages and highlights dot position-1. It does nothing when that
	 * dot is already highlighted or the index is out of range.
	 */
	private void setDots(int position){
		
		int i = position-1;
		if (i < 0 || i > viewList.size() - 1 || mCurrentIndex == i)
		{
			return;
		}
		for (int i1 = 0; i1 < imageViews.length; i1++)
		{
			imageViews[i1].setBackgroundResource(R.drawable.dot1_orange);

			if (i == i1)
			{
				imageViews[i1].setBackgroundResource(R.drawable.dot2_orange);
			}

		}
		mCurrentIndex = i;
		
	}
	
	/**
	 * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
	 */
	public int dip2px(float dpValue) {
		
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private UserMan userM;
	
	/**
	 * Size of the list last passed to createButtonView, or 0 before that call.
	 */
	public int getAdListSize(){
		return adlist.size();
	}
}
