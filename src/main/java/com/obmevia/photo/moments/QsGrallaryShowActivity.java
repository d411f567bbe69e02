/*
 * Shows an album's photos full screen in a swipeable pager, with a page counter, title and
 * scrollable description. Photos, title and description come from intent extras. When no photo
 * list is passed, loadAlbum fetches the album with the "taskid" extra and, once the reply arrives,
 * refills the views and the adapter. initData must run before initViews, which reads photoList.
 * Tapping a page uses the initAnim animations to slide the top and bottom bars in or out.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.senab.photoview.PhotoView;

public class QsGrallaryShowActivity extends BaseActivity {
	private LayoutInflater mInflater; // 初始化布局模型对象
	private Context mContext; // 上下文对象
	/**
	 * Holds the "taskid" extra; loadAlbum uses it as the album id in the fetch URL.
	 */
	private String pid;
	private ViewPager viewPager;

	private int position;
	private DisplayImageOptions displayOptions;

	private PhotoApplication app = null;

	private List<Photo> photoList; // 展示的图片
	private String title;
	private String des;
	private Moment2 albumInfo;
	private int albumUid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qs_gallary_show);
		initData();
		initViews();
		initAnim();
	}

	private void initData() {
		app = (PhotoApplication) getApplication();
		mContext = this;
		mInflater = LayoutInflater.from(this);

		// This value is overwritten with 0 further down, so the pager always opens on the first
		// photo.
		position = getIntent().getIntExtra("position", 0);
		pid = getIntent().getStringExtra("taskid");
		photoList = getIntent().getParcelableArrayListExtra("mlist");

		title = getIntent().getStringExtra("title");
		des = getIntent().getStringExtra("des");

		// 设置能使用的配置项
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_qs)
				.showImageForEmptyUri(R.drawable.icon_qs).showImageOnFail(R.drawable.icon_qs).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 位置固定为0；没有传入图片列表时从后台获取
		position = 0;
		// An empty list is installed before the asynchronous fetch, so initViews can read its size
		// and build the adapter right away.
		if(photoList == null){
			photoList = new ArrayList<Photo>();
			loadAlbum();
		}
	}

	private void loadAlbum(){
		// Only PICID is substituted; the rest of the string is passed as is to app.buildSignedUrl.
		String url = "https://www.photo-bounty.example/qz/albumdetail.php?pid=PICID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("PICID", pid);
		String signedUrl = app.buildSignedUrl(url);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		// 处理cookies
		fh.addHeader("Cookie", app.getCookieJson());

		fh.get(signedUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				String result = (String) response;
				// A purely numeric reply is treated as carrying no album and is ignored.
				boolean isNumResult = StringUtils.isNumeric(result);
				try {
					if (!isNumResult) { // 正确返回数据
						JSONObject data = (JSONObject) new JSONTokener(result)
								.nextValue();
						JSONArray mlist = data.getJSONArray("piclist");
						if (mlist.length() > 0) {
							// Each entry overwrites albumInfo, so with three entries only the
							// third one's title, description and photos are shown.
							for (int i = 0; i < mlist.length(); i++) {
								JSONObject album = (JSONObject) mlist.get(i);
								albumInfo = new Moment2();
								albumInfo.data(album);
							}

							albumUid = albumInfo.getUid();
							title = albumInfo.getTitle();
							des = albumInfo.getDes();
							photoList = albumInfo.getAlbumList();
							
							// These views exist only because initViews ran before the reply could
							// arrive.
							pageView.setText((position + 1) + "/"
									+ photoList.size());

							titleView.setText(title);
							content.setText(des);

							// The adapter's notifyDataSetChanged override forces every page to be
							// rebuilt for the new list.
							pagerAdapter.setList(photoList);
							pagerAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, "没有故事", Toast.LENGTH_LONG)
							.show();
							finish();
						}
					}

				} catch (JSONException e) {
				} catch (ClassCastException e2) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On network failure the screen stays open on the empty list.
				Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});

	}
	// 获取组件
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private TextView titleView;
	private TextView pageView;
	private TextView content;
	private ImagePagerAdapter pagerAdapter;
	private RelativeLayout arrowLayout;

	private void initViews() {
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.fadeout);
			}
		});

		titleView = (TextView) findViewById(R.id.title);
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}

		pageView = (TextView) findViewById(R.id.page);
		// The counter is the 1-based page over the list size, e.g. "1/5"; before a fetch completes
		// it reads "1/0".
		pageView.setText((position + 1) + "/" + photoList.size());

		content = (TextView) findViewById(R.id.content);
		if (!StringUtils.isEmpty(des)) {
			content.setText(des);
		}

		content.setMovementMethod(new ScrollingMovementMethod());

		viewPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
		pagerAdapter = new ImagePagerAdapter(this, photoList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The parameter hides the field, so the position field is never updated by
				// swiping.
				pageView.setText((position + 1) + "/" + photoList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		viewPager.setCurrentItem(position);

		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		// An empty listener makes the bottom bar clickable without any action.
		bottomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		arrowLayout = (RelativeLayout) findViewById(R.id.arrow_layout);
	}

	// 初始化动画
	private Animation topShowAnim;
	private Animation topHideAnim;
	private Animation bottomShowAnim;
	private Animation bottomHideAnim;

	private void initAnim() {
		// The show animations slide a bar in from one own height below (bottom) or above (top)
		// over 300 ms. The hide animations reverse this.
		bottomShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		bottomShowAnim.setDuration(300);

		bottomHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		bottomHideAnim.setDuration(300);
		// GONE is set only when the slide-out ends, so the bar stays visible while it moves.
		bottomHideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		topShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		topShowAnim.setDuration(300);

		topHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		topHideAnim.setDuration(300);

		topHideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private class ImagePagerAdapter extends PagerAdapter {

		List<Photo> mList = new ArrayList<Photo>();
		/**
		 * Counts how many upcoming getItemPosition calls must still report POSITION_NONE.
		 */
		private int refreshCount = 0;
		private Context mContext;

		public ImagePagerAdapter(Context context, List<Photo> list) {
			mContext = context;
			mList = list;
		}
		
		public void setList(List<Photo> list){
			mList = list;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// Example: a new list of 5 makes the next 5 getItemPosition calls return
			// POSITION_NONE, so the pager drops its pages and re-instantiates them.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return PagerAdapter.POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(QsGrallaryShowActivity.this);
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + mList.get(position).getOrg(), photoView, displayOptions);
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A visible bar plays its hide animation, whose listener sets it GONE; a
					// hidden bar is made visible first and then slides in. clearAnimation cancels
					// any slide still running.
					if (bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.clearAnimation();
						bottomLayout.startAnimation(bottomHideAnim);
					} else {
						bottomLayout.setVisibility(View.VISIBLE);
						bottomLayout.clearAnimation();
						bottomLayout.startAnimation(bottomShowAnim);
					}
					if (topLayout.getVisibility() == View.VISIBLE) {
						topLayout.clearAnimation();
						topLayout.startAnimation(topHideAnim);
					} else {
						topLayout.setVisibility(View.VISIBLE);
						topLayout.clearAnimation();
						topLayout.startAnimation(topShowAnim);
					}

					// The arrow layout toggles at once, with no animation.
					if (arrowLayout.getVisibility() == View.VISIBLE) {
						arrowLayout.setVisibility(View.GONE);
					} else {
						arrowLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// The view must be added to the container here, because destroyItem removes it by the
			// same object.
			container.addView(photoView);
			return photoView;
		}
	};
}
