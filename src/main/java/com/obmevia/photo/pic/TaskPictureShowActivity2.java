/*
 * Shows a swipeable gallery of the photos passed in the intent's "mlist" list. It opens at the
 * entry whose id matches the "photoid" extra and lets the viewer like, report, share or privately
 * message the owner of the photo on screen. onCreate reads the extras and calls initView. initView
 * scales the top and bottom bars to the screen, attaches PicPagerAdapter to the ViewPager and
 * registers a page listener that rebinds the bottom bar (avatar, nickname, like and message
 * buttons, profile links) to the selected photo. votePhoto, reportPhoto and openConversation each
 * send a GET carrying the app's cookie and act in their callbacks, and a report's success goes
 * through mHandler.
 */
package com.obmevia.photo.pic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPictureShowActivity2 extends BaseActivity {
	private PhotoApplication app;
	/**
	 * Id requested by the caller; used only to find the starting page index.
	 */
	private int photoid;
	private ViewPager viewPager;
	private Context mContext;
	private UserInfosDb userInfosDb;
	public AccountDialogs activityHelper = null;
	private PicPagerAdapter pagerAdapter;
	/**
	 * Index of the starting page; stays 0 when no photo matches photoid.
	 */
	private int num=0;
	/**
	 * Replaced in onCreate by the intent's list; the adapter and the page listener both read this
	 * same list object.
	 */
	private List<NewPic> plist=new ArrayList<NewPic>();
	/**
	 * Set by votePhoto and dismissed in either of its callbacks.
	 */
	private AlertDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_pic_show);
		app=(PhotoApplication)getApplication();
		mContext=this;
		activityHelper=new AccountDialogs(this,app);
		// A missing extra yields 0, which matches only a photo whose id is 0, so the gallery
		// normally opens on the first page.
		photoid=getIntent().getIntExtra("photoid", 0);
		// The caller must supply this list, because initView calls plist.size() on it.
		plist=getIntent().getParcelableArrayListExtra("mlist");
		userInfosDb = new UserInfosDb(this, this.app);
		
		initView();

	}

	private void initView() {
		RelativeLayout topBar=(RelativeLayout)findViewById(R.id.task_pic_show_top_bar);
		LayoutParams topBarParams=(RelativeLayout.LayoutParams)topBar.getLayoutParams();
		// Bar height is a share of a 1920-pixel-tall design, e.g. a 1280-pixel screen gives
		// 1280*124/1920 = 82 pixels after integer division.
		topBarParams.height=DisplayUtil.getDisplayheightPixels(this)*124/1920;
		topBar.setLayoutParams(topBarParams);
		
		LinearLayout returnContain=(LinearLayout)findViewById(R.id.task_pic_show_top_bar_return);
		returnContain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView share=(ImageView)findViewById(R.id.task_pic_show_top_bar_share);
		LayoutParams shareParams=(RelativeLayout.LayoutParams)share.getLayoutParams();
		// Height scales with screen height over 1920, while width and both margins scale with
		// screen width over 1080, e.g. 720*45/1080 = 30 pixels wide.
		shareParams.height=DisplayUtil.getDisplayheightPixels(this)*45/1920;
		shareParams.width=DisplayUtil.getDisplayWidthPixels(this)*45/1080;
		shareParams.leftMargin=DisplayUtil.getDisplayWidthPixels(this)*32/1080;
		shareParams.rightMargin=DisplayUtil.getDisplayWidthPixels(this)*48/1080;
		share.setLayoutParams(shareParams);
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sharePhoto();
			}
		});
		
		RelativeLayout bottomBar=(RelativeLayout)findViewById(R.id.task_pic_show_bottom_bar);
		LayoutParams bottomBarParams=(RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
		bottomBarParams.height=DisplayUtil.getDisplayheightPixels(this)*120/1920;
		bottomBar.setLayoutParams(bottomBarParams);
		
		CircleImageView headicon=(CircleImageView)findViewById(R.id.task_pic_show_bottom_bar_header);
		LayoutParams headiconParams=(RelativeLayout.LayoutParams)headicon.getLayoutParams();
		headiconParams.height=DisplayUtil.getDisplayheightPixels(this)*104/1920;
		// Both sides come from the screen height so the avatar stays square, 104 pixels on a
		// 1920-pixel screen.
		headiconParams.width=DisplayUtil.getDisplayheightPixels(this)*104/1920;
		headicon.setLayoutParams(headiconParams);
		
		// The same avatar view is looked up again into a final variable so the page listener's
		// inner classes can capture it.
		final CircleImageView headerView=(CircleImageView)findViewById(R.id.task_pic_show_bottom_bar_header);
		
		viewPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
		pagerAdapter = new PicPagerAdapter(this, plist);
		viewPager.setAdapter(pagerAdapter);
		// Kept in a final local so initView can also call onPageSelected directly for page 0.
		final OnPageChangeListener pageListener = new OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int i) {
				
				// A non-empty header is loaded as the avatar image, while an empty one falls back
				// to the default drawable.
				if(!plist.get(i).getHeader().equals("")){
					BitmapDisplayConfig cv = new BitmapDisplayConfig();
		            cv.setAnimationType(0);
					AnimationSet set = new AnimationSet(true);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
					alphaAnimation.setDuration(300);
					set.addAnimation(alphaAnimation);
					cv.setAnimation(set);
					ImageLoader.getInstance().displayImage(plist.get(i).getHeader(), headerView);
				}else{
					headerView.setImageResource(R.drawable.task_pic_infor_header_default);
				}
				
				// All click listeners are rebound on every selection, so each button acts on the
				// photo now shown through the final copies below.
				TextView name=(TextView)findViewById(R.id.task_pic_show_bottom_bar_name);
				name.setText(plist.get(i).getNick());
				final int ownerId;
				final int photoId;
				final String header;
				final String nickname;
				final String  s2;//小头像
				photoId = plist.get(i).getPhotoid();
				ownerId = plist.get(i).getOwner();
				nickname = plist.get(i).getNick();
				header=plist.get(i).getHeader();
				if(!header.contains("http://")){
					s2="http://www.homepage.example/"+header;
				}else{
					s2=header;
				}
				ImageView like=(ImageView)findViewById(R.id.task_pic_show_bottom_bar_likeicon);
				like.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A user index of 0 sends the viewer to the login page instead of voting.
						if (app.getUserIndex() == 0) {
							Intent intent = new Intent(TaskPictureShowActivity2.this, LoginActivity.class);
							EggPlantUtils.showLoginPage(mContext, intent);
						} else {
							votePhoto(photoId);
						}
					}
				});
				
				ImageView letter=(ImageView)findViewById(R.id.task_pic_show_bottom_bar_lettericon);
				letter.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Same login check as the like button, guarding the private chat.
						if (app.getUserIndex() == 0) {
							Intent intent = new Intent(TaskPictureShowActivity2.this, LoginActivity.class);
							EggPlantUtils.showLoginPage(mContext, intent);
						} else {
							openConversation(photoId, ownerId, nickname,s2);
						}
					}
				});
				
				headerView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DeepLinkIntent intent = new DeepLinkIntent(TaskPictureShowActivity2.this, "qzspace://"+ownerId);
						if (intent.handled) {
							startActivity(intent);
						} 
					}
				});
				
				name.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DeepLinkIntent intent = new DeepLinkIntent(TaskPictureShowActivity2.this, "qzspace://"+ownerId);
						if (intent.handled) {
							startActivity(intent);
						} 
					}
				});
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		};
		viewPager.setOnPageChangeListener(pageListener);
		
		// Linear scan for the first photo whose id equals the requested one.
		for(int i=0;i<plist.size();i++){
			if (photoid == plist.get(i).getPhotoid()) {//通过图片id，取得导航项的位置
				num = i;
				break;
			}
		}
		// For num above 0 the move away from page 0 fires onPageSelected, which binds the bottom
		// bar.
		viewPager.setCurrentItem(num);
		// the pager tells no change for its first page, so that page's bar is bound here
		if(num == 0 && plist.size() > 0) pageListener.onPageSelected(0);
		
		// Loads the starting photo's header straight into the avatar, whatever its value.
		if(plist.size() > 0){
			NewPic pic=plist.get(num);
			if (pic != null) {
				ImageLoader.getInstance().displayImage(pic.getHeader(), headerView);
			}

		}
	}

	/**
	 * Builds one page per photo from the list it was given, which is the activity's plist.
	 */
	private class PicPagerAdapter extends PagerAdapter {
		private Context mContext;
		List<NewPic> mList = new ArrayList<NewPic>();

		public PicPagerAdapter(Context context, List<NewPic> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			// A null list shows zero pages.
			return mList != null ? mList.size() : 0;// 返回页面数目
		}

		/**
		 * After notifyDataSetChanged, this many getItemPosition calls report POSITION_NONE so
		 * ViewPager destroys and rebuilds its pages. For example, with 5 photos the next 5 lookups
		 * return POSITION_NONE and later ones use the default result.
		 */
		private int pendingNotifyCount = 0;

		@Override
		public void notifyDataSetChanged() {
			pendingNotifyCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			int result;
			if (pendingNotifyCount > 0) {
				pendingNotifyCount--;
				result = POSITION_NONE;
			} else {
				result = super.getItemPosition(object);
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call inflates a fresh item layout; the returned view is the key object that
			// isViewFromObject and destroyItem receive back.
			View convertView = null;
			PicViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.task_pic_show_item, null);
				holder = createViewHolder(convertView, 0);
				convertView.setTag(holder);
			} else {
				holder = (PicViewHolder) convertView.getTag();
			}
			bindView(holder, mList.get(position));
			container.addView(convertView);
			return convertView;// 返回的View对象
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned for this page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		class PicViewHolder {
			TextView addressText;
			
			ImageView img;
			ImageView footerMask;
			ImageView reportIcon;
		}

		private PicViewHolder createViewHolder(View view, int viewType) {
			PicViewHolder holder = new PicViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.task_pic_show_item_img);
			holder.footerMask = (ImageView) view.findViewById(R.id.task_pic_show_item_footer_mask);
			holder.reportIcon = (ImageView) view.findViewById(R.id.task_pic_show_item_footer_reporticon);
			
			holder.addressText = (TextView) view.findViewById(R.id.task_pic_show_item_footer_address);
			return holder;
		}

		private void bindView(PicViewHolder holder, NewPic model) {
			ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
					+ model.getOriginal(), holder.img);
			holder.img.setVisibility(View.VISIBLE);
			holder.addressText.setText(""+model.getLocation());
			// Captured as text because reportPhoto substitutes it into a URL string.
			final String photoIdText = "" + model.getPhotoid();
			holder.reportIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPhoto(photoIdText);
				}
			});

		}
	}

	/**
	 * Receives what = 2 from a report's success callback and shows the confirmation dialog; other
	 * codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				DialogUtils.showMessageDialog(TaskPictureShowActivity2.this, "举报成功");
				break;
			}
		}
	};

	private void votePhoto(int photoid) {
		// The dialog stays up until the request succeeds or fails.
		progressDialog = DialogUtils.showUploadDialog(this, "正在处理...");
		String s1 = "https://www.appservice.example/qzxs/fr.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only the PHOTO_ID placeholder is filled here before the URL is signed by the
		// application.
		s1 = s1.replaceAll("PHOTO_ID", "" + photoid);

		String url = this.app.buildSignedUrl(s1);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(TaskPictureShowActivity2.this);
		fh.addHeader("Cookie", this.app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// Defaults used when the response lacks a field; a purely numeric response
						// skips parsing and shows nothing.
						String votecount = "0";
						String stat = "error";
						String message = "投票失败。";
						if (!StringUtils.isNumeric((String) result)) {
							try {
								JSONObject obj = (JSONObject) new JSONTokener((String) result).nextValue();
								if (obj.has("stat")) {
									stat = obj.getString("stat");
								}
								if (obj.has("message")) {
									message = obj.getString("message");
								}
								if (obj.has("count")) {
									votecount = obj.getString("count");
								}
								// A dialog with the server's message appears only when stat is
								// "ok"; a parse error is swallowed silently.
								if (stat.equals("ok")) {
									DialogUtils.showMessageDialog(TaskPictureShowActivity2.this, message);
								}
							} catch (JSONException e) {
							}

						}
						
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String e) {
						super.onFailure(t, strMsg, e);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// On failure the dialog is dismissed and the error string is shown as a
						// toast.
						Toast.makeText(TaskPictureShowActivity2.this, e, Toast.LENGTH_SHORT).show();
					}

				});
	}
	
	// 与图片作者私聊
	private void openConversation(final int photoId, final int ownerId, final String nickname, final String s2) {
		String s1 = "https://www.appservice.example/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only the TOUSER_ID placeholder is replaced, with the photo owner's id.
		s1 = s1.replaceAll("TOUSER_ID", "" + ownerId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(TaskPictureShowActivity2.this);
		fh.addHeader("Cookie", this.app.getCookieJson());
		fh.get(s1, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						if (!StringUtils.isNumeric((String) result)) {
							try {
								JSONObject obj = (JSONObject) new JSONTokener((String) result).nextValue();
								String stat = "error";
								if (obj.has("stat")) {
									stat = obj.getString("stat");
								}
								// On "ok" the owner's id, nickname and avatar are stored locally,
								// then the private chat opens at once if the app is already
								// connected, or after connecting with the saved token.
								if (stat.equals("ok")) {
									userInfosDb.saveUserInfo(""+ownerId, nickname, s2);
									if (app.ready == true) {
										RongIM.getInstance().startConversation(TaskPictureShowActivity2.this,
												Conversation.ConversationType.PRIVATE, "" + ownerId, nickname);
									} else {
										SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
										final String token = sp.getString("rongIM_token", "");
										// With no stored token nothing further happens.
										if (token.equals("")) {
											
										} else {
											RongIM.connect(token, new ConnectCallback() {

												@Override
												public void onSuccess(String arg0) {
													// Marks the app connected so later chats skip the
													// connect step.
													app.ready = true;
													RongIM.getInstance().startConversation(TaskPictureShowActivity2.this,
															Conversation.ConversationType.PRIVATE, "" + ownerId, nickname);
												}

												@Override
												public void onError(ErrorCode arg0) {
													app.ready = false;
												}

												@Override
												public void onTokenIncorrect() {
													app.ready = false;
													// A rejected token clears the connected flag and
													// asks for a new token.
													RongIMUtils.regetToken(app, TaskPictureShowActivity2.this, token);
												}
											});
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String e) {
						super.onFailure(t, strMsg, e);
						Toast.makeText(TaskPictureShowActivity2.this, e, Toast.LENGTH_SHORT).show();
					}

				});
	}
	private void reportPhoto(String photoIdText) {

		
		String s1 = "https://www.appservice.example/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The photo id is substituted into the report URL, which is then signed like the vote URL.
		s1 = s1.replaceAll("PHOTO_ID", photoIdText);
		
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		String url = this.app.buildSignedUrl(s1);

		fh.addHeader("Cookie", this.app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object result) {
						// Any successful response, whatever its body, triggers the confirmation
						// dialog; failures show nothing.
						mHandler.obtainMessage(2).sendToTarget();
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String e) {
					}

				});
	}

	// 分享图片
	public void sharePhoto() {

		final NewPic photo;
		// Shares the photo on the current page and returns when there is none.
		if (viewPager.getCurrentItem() >= 0) {
			photo= plist.get(viewPager.getCurrentItem());
		} else {
			return;
		}
		if (photo == null) {
			return;
		}

		OnekeyShare oks = new OnekeyShare();
		  oks.setAddress("");
		// A non-empty price puts the amount in the title, e.g. price "5" yields a title ending in
		// "获得5元".
		if (!photo.getPrice().equals("")) {
			oks.setTitle("拍了张照片，在 '图图快拍' 获得"+photo.getPrice()+"元");
		} else {
			oks.setTitle("在 '图图快拍'拍了张照片");
		}

		oks.setTitleUrl("http://www.homepage.example/wap/index.html");

		if (!photo.getPrice().equals("")) {
			oks.setText("拍了张照片, ，在 '图图快拍' 获得"+photo.getPrice()+"元, 来自图图快拍 www.homepage.example");
		} else {
			oks.setText("在 '图图快拍'拍了张照片, 来自图图快拍 www.homepage.example");
		}

		oks.setImageUrl("http://" + OssConfig.ossBucketHost + "/" + photo.getOriginal());

		oks.setUrl("http://www.homepage.example/wap/index.html");

		oks.setSite(getString(R.string.app_name));

		oks.setSiteUrl("http://www.homepage.example");

		// Venue name, description and coordinates are fixed values, not taken from the photo.
		oks.setVenueName("Southeast in China");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setLatitude(23.12262f);
		oks.setLongitude(113.37234f);

		oks.setSilent(false);

		oks.show(this);
	}

}
