/*
 * Fetches a banner list over HTTP and shows it as a swipeable strip of full-size images, with a
 * row of indicator dots and a title line. The constructor inflates the layout and calls
 * loadBanners. When the response arrives, the parsed entries go into adItems and setupBanners
 * builds one ImageView per entry, one dot per view, the pager adapter and its listeners.
 * AdPageChangeListener then keeps the dots and the title in step with the selected page by
 * reducing the pager position modulo the dot count. Tapping a banner opens a DeepLinkIntent built
 * from that banner's "uri".
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdBannerView {
	private Context context = null;
	private PhotoApplication app = null;
	/**
	 * One map per accepted ad, with keys "title", "banner" and "uri"; "banner" is always present,
	 * while "title" and "uri" may be missing.
	 */
	private List<Map<String, String>> adItems = new ArrayList<Map<String, String>>();
	private View rootView = null;
	public ViewPager viewPager;
	private TextView titleView;
	private ImageView[] dotViews;
	private List<View> bannerViews;
	/**
	 * Holds the raw pager position of the last selected page, not reduced modulo the banner count,
	 * so with three or more banners it can be far larger than the number of banners.
	 */
	public int currentPage = 0;
	/**
	 * The request is sent from here, so the root view is handed out before any banner exists; the
	 * pager stays empty until the HTTP response arrives.
	 */
	public AdBannerView(Context context, PhotoApplication appL) {
		super();
		this.context = context;
		this.app = appL;
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.ad_banner_firstpage, null);
		viewPager = (ViewPager) this.rootView.findViewById(R.id.ad_banner_viewpager);
		titleView = (TextView) this.rootView.findViewById(R.id.ad_banner_title);
		bannerViews = new ArrayList<View>();
		loadBanners();
	}
	
	public View getRootView() {
		return this.rootView;
	}
	
	/**
	 * Clears adItems, then sends a signed GET that carries the application's cookie header;
	 * everything after that happens asynchronously in the callback. A failed request leaves the
	 * current views as they are.
	 */
	public void loadBanners() {
		this.adItems.clear();
		String jsonUrl = "https://www.bounty.example/qzxs/getbanner?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String signedJsonUrl = this.app.buildSignedUrl(jsonUrl);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this.context);
		finalHttp.addHeader("Cookie", this.app.getCookieJson());
		finalHttp.get(signedJsonUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object info) {
				try {
					// The response must be a JSON object given as a String; a JSON error or a
					// failed cast ends in the catch blocks, so setupBanners is not called.
					JSONObject jsonObject = (JSONObject) new JSONTokener((String) info).nextValue();
					JSONArray adList = jsonObject.getJSONArray("adlist");
					for (int k = 0; k < adList.length(); k++) {
						JSONObject pageItem = adList.getJSONObject(k);
						Map<String, String> pageMap = new HashMap<String, String>();
						if (pageItem.has("title")) {
							pageMap.put("title", pageItem.getString("title"));
						}
						// Entries without "banner" are dropped even if they have a title; for
						// example, three entries where the second lacks "banner" give two items.
						if (!pageItem.has("banner")) {
							continue;
						}
						pageMap.put("banner", pageItem.getString("banner"));
						if (pageItem.has("uri")) {
							pageMap.put("uri", pageItem.getString("uri"));
						}
						adItems.add(pageMap);
					}
					setupBanners();
				} catch (JSONException jsonEx) {
				} catch (ClassCastException castEx) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	
	/**
	 * Builds the banner views, dots, adapter and listeners from adItems; it runs on the HTTP
	 * callback after parsing.
	 */
	private void setupBanners() {
		LinearLayout.LayoutParams paramsBanner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (adItems.size() > 0) {
			ImageView topicImage = null;
			for (int k = 0; k < adItems.size(); k++) {
				if (adItems.get(k) != null) {
					topicImage = new ImageView(context);
					topicImage.setLayoutParams(paramsBanner);
					topicImage.setScaleType(ImageView.ScaleType.FIT_XY);
					// A "qiezi" prefix selects the images host; anything else loads from the OSS
					// bucket host.
					if (adItems.get(k).get("banner").startsWith("qiezi")) {
						ImageLoader.getInstance().displayImage("http://www.images.example/" + adItems.get(k).get("banner"), topicImage);
					} else {
						ImageLoader.getInstance().displayImage("http://" +  OssConfig.ossBucketHost + "/" + adItems.get(k).get("banner"), topicImage);
					}
					topicImage.setTag(adItems.get(k).get("uri"));
					topicImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String targetUri = (String) v.getTag();
							DeepLinkIntent intent = new DeepLinkIntent(context, targetUri);
							SysBackgroundColor.setCurColor((PhotoApplication) context.getApplicationContext());
							intent.putExtra("syscolor", SysBackgroundColor.color);
							if (intent.handled) {
								context.startActivity(intent);
							}
						}
					});
					bannerViews.add(topicImage);
				}
			}
		}
		
		final ViewGroup dotLayout = (ViewGroup) rootView.findViewById(R.id.ad_banner_dots);
		// One dot per banner view; the first starts as dot2 (selected) and the rest as dot1.
		dotViews = new ImageView[bannerViews.size()];
		dotLayout.removeAllViews();
		for (int k = 0; k < bannerViews.size(); k++) {
			ImageView dotImageView = new ImageView(context);
			dotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each dot is 11 dp square, and its left margin of 10 is in raw pixels, not dp.
			LinearLayout.LayoutParams paramsDot = new LinearLayout.LayoutParams(this.dpToPx(11), this.dpToPx(11));
			paramsDot.setMargins(10, 0, 0, 0);
			dotImageView.setLayoutParams(paramsDot);
			dotViews[k] = dotImageView;
			if (k == 0) {
				dotImageView.setBackgroundResource(R.drawable.dot2);
			} else {
				dotImageView.setBackgroundResource(R.drawable.dot1);
			}
			dotLayout.addView(dotViews[k]);
		}
		
		PagerAdapter pagerAdpt = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				// With three or more banners, Integer.MAX_VALUE pages lets the user keep swiping
				// forward; each position maps to a banner by position % size. Fewer banners get
				// one page each, so no view is needed by two live pages at once.
				return bannerViews.size() < 3 ? bannerViews.size() : Integer.MAX_VALUE;
			}
			
			// bannerViews are circularly managed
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

			// Positions wrap modulo the list size; for example, with 4 banners, position 5 uses
			// view 1. The view is detached from its current parent before being added, because an
			// Android view can have only one parent. The view itself is returned, so
			// isViewFromObject's identity check matches it.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (bannerViews.size() == 0) {
					return null;
				} else {
					if (bannerViews.get(position % bannerViews.size()).getParent() != null) {
						((ViewPager) bannerViews.get(position % bannerViews.size()).getParent()).removeView(bannerViews.get(position % bannerViews.size()));
					}
					((ViewPager) container).addView(bannerViews.get(position % bannerViews.size()), 0);
					return bannerViews.get(position % bannerViews.size());
				}
			}
		};
		this.viewPager.setAdapter(pagerAdpt);
		// The first entry's title is set directly here when the banners are first shown.
		if (adItems.size() > 0) {
			titleView.setText(adItems.get(0).get("title"));
		}
		this.viewPager.setOnPageChangeListener(new AdPageChangeListener());
		// Calling requestDisallowInterceptTouchEvent on the pager stops enclosing containers from
		// taking over horizontal swipes. Returning false still lets the ViewPager handle the event
		// itself.
		this.viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PointF pStart = new PointF();
				PointF pSwitch = new PointF();
				int action = event.getAction();
				if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_UP)) {
					ViewGroup parent = (ViewGroup) v;
					parent.requestDisallowInterceptTouchEvent(true);
					if ((pStart.x == pSwitch.x) && (pStart.y == pSwitch.y)) {
					}
				}
				return false;
			}
		});
		this.viewPager.setCurrentItem(0);
	}
	
	/**
	 * Converts dp to pixels and rounds to the nearest pixel; for example, 11 dp at density 1.5
	 * gives 16.5 + 0.5 = 17.
	 */
	public int dpToPx(float dp) {
		return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * This is 0 until the banner response has been parsed.
	 */
	public int getAdCount() {
		return adItems.size();
	}
	
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Marks the dot at position % count as dot2 and every other dot as dot1; for example,
			// 3 dots at position 7 select dot 1.
			for (int k = 0; k < dotViews.length; k++) {
				dotViews[position % dotViews.length].setBackgroundResource(R.drawable.dot2);
				if ((position % dotViews.length) != k) {
					dotViews[k].setBackgroundResource(R.drawable.dot1);
				}
			}
			// The title comes from the adItems entry at the same reduced index as the dot.
			titleView.setText(adItems.get(position % dotViews.length).get("title"));
			currentPage = position;
		}
	}
}
