/*
 * Shows a user's profile page: a header with avatar, nickname, sex, VIP mark and cover image,
 * sitting above four list tabs whose scrolling collapses the header and fades in a top bar.
 * onCreate reads the intent (a uid of 0 means the logged-in user's own page), builds the tab
 * pager, then getinfor fetches profile JSON and fillInfo writes it into the header; that fetch
 * reruns after a cover upload or reset. Tab fragments report list scrolling through onScroll,
 * which moves the header, and page changes push the header's visible height back into the target
 * tab through adjustScroll. Follow, message and cover actions each send a cookie-carrying GET and
 * send the user to login while the app's user id is 0.
 */
package com.obmevia.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.mine.MineAwardPhotoFragment;
import com.obmevia.photo.mine.MineFollowFragment;
import com.obmevia.photo.mine.MineFollowedFragment;
import com.obmevia.photo.mine.MinePubTaskFragment2;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.popupwindow.PopupInfo;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.UserMan;
import com.obmevia.photo.widget.tipsdialog;
import com.newsstand.PagerSlidingTabTwoStrip;
import com.newsstand.ScrollTabHolder;
import com.newsstand.ScrollTabHolderFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class SpaceActivity5 extends BaseActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener{

    /**
     * Request code shared by the camera and album cover uploads; onActivityResult reloads the
     * profile when either returns RESULT_OK.
     */
    private static final int GOTO_HeaderBGCaptureActivity =0;

	/**
	 * Before Honeycomb the header is moved with scrollTo and mLastY instead of setTranslationY,
	 * and onScroll, onPageScrolled and onPageSelected each branch on this flag.
	 */
	public final static boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	private Context mContext;
	private PhotoApplication mApp;
	public UserMan userM=null;
	private UserInfos user;
	private UserInfosDb userinfosDB;

	// 点击返回键，是否退回好友对话之前的界面
	private boolean fromConv=false;
	// 浏览个人页面的用户id
	private int uid=0;
	/**
	 * True only when the intent carried no uid or a uid of 0; initViews reads it to allow cover
	 * editing and to hide the follow and message buttons.
	 */
	private boolean isMine=false;

	// 顶部悬浮效果
	private RelativeLayout topBar;
	private PagerSlidingTabTwoStrip mPagerSlidingTabStrip;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
    private View mHeader;
    private RelativeLayout mHeaderBG;
	/**
	 * Distance in pixels the header may slide up; once the list scrolls this far, onScroll shows
	 * the top bar.
	 */
	private int mMinHeaderHeight;
	private int mHeaderHeight;
	/**
	 * Negative of mMinHeaderHeight, used as the lower bound on the header translation so it never
	 * slides past its collapsed position.
	 */
	private int mMinHeaderTranslation;
	private ImageView headerBg;

	private CircleImageView headImg;	// 头像
	private TextView spaceName;
	private ImageView sexImg;
	private ImageView vipImg;
	private ImageView followBtn;
	private LinearLayout followLetterLayout;

	// 弹出窗口
    private AlertDialog popDialog;
	
	private FinalBitmap fb;
	private BitmapDisplayConfig bdconfig;
	/**
	 * Header scroll offset for the pre-Honeycomb path, reused by the page-change callbacks to
	 * compute how far the target list must be scrolled.
	 */
	private int mLastY;

	/**
	 * Reciprocal of mMinHeaderHeight, so deltaY * step goes from 0 to 1 as the header collapses;
	 * with a 200 px minimum, deltaY 100 gives 0.5.
	 */
	private float textAlphaStep;

	private TextView titleName;
	private LinearLayout settingBtn;
	/**
	 * Receives the choice from the cover dialog built in showEditBgWindow: what 1 is camera
	 * capture, 2 is album pick, 3 restores the default. The dialog is dismissed before any branch
	 * runs. Returning false lets the Handler go on to its own handleMessage.
	 */
	private Handler momentsPopupWndHander=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
        	if (popDialog!=null) {
        		popDialog.dismiss();
			}
			int userid=mApp.getuserid();
            switch (msg.what) {
                //点击拍照上传背景
                case 1:
                	// A user id of 0 means nobody is logged in, so the login screen opens sliding
                	// in from the bottom instead of the upload.
                	if (userid==0) {
                		Intent loginIntent=new Intent(mContext,LoginActivity.class);
            			mContext.startActivity(loginIntent);
            			((Activity)mContext).overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
                	}else {
                		// The upload screen is started only when MyIntent reports the scheme
                		// string as valid, and it gets the upload endpoint template as its url
                		// extra; its result comes back through onActivityResult.
                		MyIntent myIntent = new MyIntent(mContext, "uploadmomentscapture://-1");
        				if (myIntent.valid) {
        					myIntent.putExtra("url",
        							"https://www.app-host.example/qzq/uback.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        					SpaceActivity5.this.startActivityForResult(myIntent,
        							GOTO_HeaderBGCaptureActivity);
        				}
					}  
                    break;
                case 2:	//点击从相册内选背景
                	if (userid==0) {
                		Intent loginIntent=new Intent(mContext,LoginActivity.class);
            			mContext.startActivity(loginIntent);
            			((Activity)mContext).overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
                	}else {
                		MyIntent myIntent = new MyIntent(mContext, "uploadmomentalbum://-1");
        				if (myIntent.valid) {
        					myIntent.putExtra("url",
        							"https://www.app-host.example/qzq/uback.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        					SpaceActivity5.this.startActivityForResult(myIntent,GOTO_HeaderBGCaptureActivity);
        				}
					}
                	break;
                case 3: //恢复默认背景
                	resetBackground();
                	break;
                default:
                    break;
            }
            return false;
        };
    });

	/**
	 * Whether the top bar is showing, so each fade animation runs once per crossing of the
	 * collapse threshold and not on every scroll event.
	 */
	private boolean topBarShow=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_page5);
		initData();
		initViews();
		getinfor();
	}
	private void initData() {
		mContext=this;
		mApp=(PhotoApplication) getApplication();
		userM=new UserMan(this,mApp);
		// When true, the message buttons close this page so the user returns to the existing
		// conversation instead of opening a new one.
		fromConv=getIntent().getBooleanExtra("fromConv", false);
		uid=getIntent().getIntExtra("uid", 0);
		// No uid in the intent means the user's own page, so the logged-in id is put in its place;
		// for a guest that id is still 0.
		if (uid==0) {
			isMine=true;
			uid=mApp.getuserid();
		}
		userinfosDB=new UserInfosDb(this, mApp);


		//设置图片样式
		fb = FinalBitmap.create(mContext);
		// Avatar display config: images fade from half to full opacity over 300 ms as they load.
		bdconfig = new BitmapDisplayConfig();
		bdconfig.setAnimationType(0);
		AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(300);
        animationSet.addAnimation(alphaAnimation);
        bdconfig.setAnimation(animationSet);

		//尺寸信息
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        mMinHeaderTranslation = -mMinHeaderHeight;
		// Cast to float before dividing, or the integer division 1/height would give 0 for any
		// height above 1.
		textAlphaStep= 1/(float)mMinHeaderHeight;

	}

	private void initViews() {
		// 顶部悬浮位置
		topBar=(RelativeLayout) findViewById(R.id.top_bar);
		// topBar返回键
		LinearLayout retBtn=(LinearLayout) findViewById(R.id.return_btn);
		retBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SpaceActivity5.this.finish();
			}
		});
		//标题
		titleName= (TextView) findViewById(R.id.title);

		//顶部悬浮位置右上角私信按钮
		settingBtn=(LinearLayout) findViewById(R.id.letter_btn);
		// Message button on the floating top bar; onScroll enables it only while the bar is
		// visible.
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int userid=mApp.getuserid();
				//未登录，显示登录界面并返回
	        	if (userid==0) {
	        		Intent logoutIntent=new Intent(SpaceActivity5.this,LoginActivity.class);
					SpaceActivity5.this.startActivity(logoutIntent);
					SpaceActivity5.this.overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
	        		return;
	        	}else {
	        		if (fromConv) {
						finish();
					}else {
						// user stays null until getinfor succeeds, and gotoLetterPage returns
						// without doing anything in that case.
						gotoLetterPage(user);
					}
				}
			}
		});
		// header部分
		mHeader=findViewById(R.id.header);
		// 悬浮返回键
		LinearLayout headerRetBtn=(LinearLayout) findViewById(R.id.header_return_btn);
		headerRetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 背景
		mHeaderBG=(RelativeLayout) findViewById(R.id.space_page_header);
		// The listener is attached only on the user's own page, so on another user's page tapping
		// the cover does nothing.
		if (isMine) {//如果是看自己主页，点击背景可更换封面
			mHeaderBG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditBgWindow();
				}
			});
		}
		// 背景图片
		headerBg=(ImageView) findViewById(R.id.space_page_header_bg);
		// 昵称
		spaceName=(TextView) findViewById(R.id.space_name);
		// vip标志
		vipImg=(ImageView) findViewById(R.id.space_vip);
		// 给我发信image
		ImageView letterBtn=(ImageView) findViewById(R.id.btn_letter);
		letterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int userid=mApp.getuserid();
				//未登录
				if (userid==0) {
					Intent logoutIntent=new Intent(SpaceActivity5.this,LoginActivity.class);
					SpaceActivity5.this.startActivity(logoutIntent);
					SpaceActivity5.this.overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
					return;
				}else{
					if (fromConv) {
						finish();
					}else {
						gotoLetterPage(user);
					}
				}
			}
		});
		// 追加关注image
		 followBtn=(ImageView) findViewById(R.id.btn_follow);
		 // 追加关注和给我发信父布局
		 followLetterLayout =(LinearLayout) findViewById(R.id.btn_follow_letter);
		 // Nobody follows or messages themselves, so the pair of buttons is hidden on the user's
		 // own page.
		 if(isMine){
			 followLetterLayout.setVisibility(View.GONE);
		 }else {
			 followLetterLayout.setVisibility(View.VISIBLE);
		 }
		// 性别
		sexImg=(ImageView) findViewById(R.id.mine_sex);
		// 头像
		headImg=(CircleImageView) findViewById(R.id.mine_header);
		// Tapping the avatar has no effect.
		headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		// tabs部分
		mPagerSlidingTabStrip = (PagerSlidingTabTwoStrip) findViewById(R.id.tabs);
		mPagerSlidingTabStrip.setUnderlineColor(getResources().getColor(R.color.qiezi_darkwhite));
		mPagerSlidingTabStrip.setUnderlineHeight(DisplayUtil.dip2px(mContext,1));
		mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.qiezi_orange));
		mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.qiezi_black));
		mPagerSlidingTabStrip.setShouldExpand(true);
		mPagerSlidingTabStrip.setIndicatorMargin(DisplayUtil.dip2px(mContext, 5));
		mPagerSlidingTabStrip.setTabPaddingLeftRight(0);

		//mViewPager
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// An offscreen limit of 4 keeps all four tab fragments alive, so their scroll holders stay
		// registered in the adapter while the user switches pages.
		mViewPager.setOffscreenPageLimit(4);
		mPagerAdapter=new PagerAdapter(getSupportFragmentManager());
		// The activity is handed to every fragment the adapter creates, so each list's scroll
		// events reach onScroll along with that fragment's page position.
		mPagerAdapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		// Page-change events reach this activity's onPageScrolled and onPageSelected through the
		// tab strip.
		mPagerSlidingTabStrip.setOnPageChangeListener(this);
		mLastY = 0;
	}

	// 获取信息
	public void getinfor(){
		String url="https://www.app-host.example/qzq/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The uid is filled in before changeurl runs on the rest of the template.
		url=url.replace("USER_ID", ""+uid);
		url=mApp.changeurl(url);
		
		FinalHttp fh=FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", mApp.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// A body made only of digits is treated as a status code, not profile JSON, and is
				// ignored.
				if(StringUtils.isNumeric((String) t))return;
				try {
					JSONTokener jsonParser=new JSONTokener((String) t);
					JSONObject infor=(JSONObject) jsonParser.nextValue();
					// Missing keys stay empty, and follow defaults to "no", so the follow button
					// stays clickable unless the server says otherwise.
					String nick="",head="",sex="",photocount="",taskcount="",fanscount="",idolcount="",follow="no",background="",vip="";
					if(infor.has("nick")){
						nick=infor.getString("nick");
					}
					if(infor.has("face")){
						head=infor.getString("face");
					}
					if(infor.has("sex")){
						sex=infor.getString("sex");
					}
					if(infor.has("photocount")){
						photocount=infor.getString("photocount");
					}
					if(infor.has("taskcount")){
						taskcount=infor.getString("taskcount");
					}
					if(infor.has("fanscount")){
						fanscount=infor.getString("fanscount");
					}
					if(infor.has("idolcount")){
						idolcount=infor.getString("idolcount");
					}
					if(infor.has("follow")){
						follow=infor.getString("follow");
					}
					if(infor.has("background")){
						background=infor.getString("background");
					}
					if(infor.has("vip")){
						vip=infor.getString("vip");
					}

					// 把相关信息保存到user中
					if (user==null) {
						user=new UserInfos();
					}
					user.setUserid(""+uid);
					user.setPortrait(head);
					user.setUsername(nick);

					// Parameter order is idolcount then fanscount, matching the third and fourth
					// tab titles.
					fillInfo(nick, head, sex, photocount, taskcount, idolcount, fanscount, follow, background,vip);
				} catch (Exception e) {
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void fillInfo(String nick, String head, String sex,
						  String photocount, String taskcount, String idolcount, String fanscount,
						  String follow,String background, String vip) {
		//顶部悬浮标题
		titleName.setText(nick);
		// 填入性别
		if(sex.equals("2")){
			sexImg.setImageResource(R.drawable.male);
		}else{
			sexImg.setImageResource(R.drawable.female);
		}
		// 填入头像
		fb.display(headImg, head, bdconfig);
		// 填入昵称
		spaceName.setText(nick);
		// 填入vip标志
		if(vip.equals("1")){
			vipImg.setVisibility(View.VISIBLE);
		}else{
			vipImg.setVisibility(View.GONE);
		}
		// 设置关注按钮点击事件
		if(follow.equals("yes")){
			followBtn.setImageResource(R.drawable.space_followed);
			followBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}else{
			followBtn.setImageResource(R.drawable.space_follow);
			followBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int userid=mApp.getuserid();
	        	// Guests are sent to login; otherwise the profile's uid is followed.
	        	if (userid==0) {
	        		Intent logoutIntent=new Intent(SpaceActivity5.this,LoginActivity.class);
					SpaceActivity5.this.startActivity(logoutIntent);
					SpaceActivity5.this.overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
					return;
	        	}else{
	        		followUser(uid);
	        	}
				
			}
			});
		}
		// 如果有背景则填入背景照
		if (!StringUtils.isEmpty(background)) {
			if (background.equals("normal")) {
				headerBg.setImageResource(R.drawable.space_header_bg);
			}else {
				ImageLoader.getInstance().displayImage(
						"http://pic-oss.app-host.example/"+background, headerBg);
			}
		}
		// 更新tabs的标题
		mPagerSlidingTabStrip.updateTitlteNum(new String[] {photocount,taskcount,idolcount,fanscount});
	}

	/**
	 * The dialog is built once and its choices are routed to momentsPopupWndHander; the first call
	 * only builds it through vertical4Dialog, and later calls show the same instance again.
	 */
	private void showEditBgWindow() {
		if (popDialog==null) {
			PopupInfo popupInfo = new PopupInfo();
			popupInfo.setWelcome("更改个人主页封面");
			popupInfo.setText1("拍照上传");
			popupInfo.setText2("从相册选择");
			popupInfo.setText3("恢复默认");
			popupInfo.setText4("取消");
			popupInfo.setUri1("");
			popupInfo.setUri2("");
			popDialog = tipsdialog
					.vertical4Dialog(mContext, popupInfo, momentsPopupWndHander);
		}else {
			popDialog.show();
		}
	}

	/**
	 * Follows the given user. On a reply with stat "ok" only the icon changes to followed, and the
	 * click listener set by fillInfo stays in place. The server's msg is shown whatever the stat.
	 */
	private void followUser(int userid) {
		String followUrl="https://www.app-host.example/qzq/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		followUrl=mApp.changeurl(followUrl);
		
		// Here changeurl runs before the id is filled in, the opposite of getinfor's order.
		followUrl=followUrl.replace("USER_ID", ""+userid);

		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", mApp.getCookiestr());
		fh.get(followUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if(StringUtils.isNumeric((String) t))return;
				try {
					JSONTokener jsonParser=new JSONTokener((String) t);
					JSONObject infor=(JSONObject) jsonParser.nextValue();
					String stat="",msg="";
					if(infor.has("stat")){
						stat=infor.getString("stat");
					}
					if (infor.has("msg")) {
						msg=infor.getString("msg");
					}
					if (stat.equals("ok")) {
	    	        	followBtn.setImageResource(R.drawable.space_followed);
					}
					tipsdialog.showmessage(SpaceActivity5.this, msg);
				} catch (JSONException | ClassCastException e) {
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SpaceActivity5.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
		
	}

	/**
	 * The activity has no list of its own to position, so requests to adjust its scroll are
	 * ignored.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
	}

	/**
	 * Only the page currently shown may move the header. Example with a 200 px minimum: scrollY 50
	 * gives max(-50, -200) = -50, so the header moves up 50 and deltaY is 50; scrollY 300 clamps
	 * to -200, deltaY is 200, which reaches the threshold and fades in the top bar.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition) {

		if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            if (NEEDS_PROXY) {
                mLastY = -Math.max(-scrollY, mMinHeaderTranslation);
                mHeader.scrollTo(0, mLastY);
                mHeader.postInvalidate();
            } else {
                int deltaY = -Math.max(-scrollY, mMinHeaderTranslation);
                float pastHeight = textAlphaStep*deltaY;
                
                // 上滑显示悬浮位置
                if (deltaY >= mMinHeaderHeight) {
                	if(!topBarShow){
                		topBar.setVisibility(View.VISIBLE);
        				AlphaAnimation aa1 = new AlphaAnimation(0, 1);//参数1到参数2 动画开始的透明度到动画结束的透明度
        				aa1.setDuration(300);
        				aa1.setFillAfter(true);
        				topBar.startAnimation(aa1); // 需要动画的View
            			topBarShow=!topBarShow;
            			settingBtn.setEnabled(true);
                	}
				}else {
                	if(topBarShow){
        				AlphaAnimation aa1 = new AlphaAnimation(1, 0);//参数1到参数2 动画开始的透明度到动画结束的透明度
        				aa1.setDuration(300);
        				aa1.setFillAfter(true);
        				topBar.startAnimation(aa1); // 需要动画的View
            			topBarShow=!topBarShow;
            			// Visibility is set to GONE right after the fade-out starts, and the
            			// message button is disabled along with the bar.
            			topBar.setVisibility(View.GONE);
            			settingBtn.setEnabled(false);
                	}
				}
                mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
            }
			
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * position is the left page of the pair being dragged. If it is below the current item the
	 * user is dragging toward it, otherwise toward position + 1. That target list is scrolled to
	 * match the header's visible height, for example height 500 with translation -120 gives 380.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 只在实际发生滑动时调整目标页的滚动位置
		if (positionOffsetPixels > 0) {
			int currentItem = mViewPager.getCurrentItem();

			SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
			ScrollTabHolder currentHolder;

			if (position < currentItem) {
				// valueAt takes an index into the array sorted by key; with pages 0 to 3 stored,
				// index and page position are the same.
				currentHolder = scrollTabHolders.valueAt(position);
			} else {
				currentHolder = scrollTabHolders.valueAt(position + 1);
			}
			if (currentHolder != null) {
			if (NEEDS_PROXY) {
				currentHolder.adjustScroll(mHeader.getHeight() - mLastY);
				mHeader.postInvalidate();
			} else {
				currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()));
			}
			}
		}

	}

	/**
	 * Brings the newly selected list in line with the header, so the content under it starts where
	 * the collapsed or expanded header ends.
	 */
	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
		ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
		if (currentHolder != null) {
			if (NEEDS_PROXY) {
				currentHolder.adjustScroll(mHeader.getHeight() - mLastY);
				mHeader.postInvalidate();
			} else {
				currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()));
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void modifyAdapter(int opt, int uid) {
	}

	/**
	 * From Honeycomb on, setAlpha is used; earlier versions get the same look from a zero-length
	 * AlphaAnimation that keeps its end state.
	 */
	@SuppressLint("NewApi")
	private void setViewAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setAlpha(alpha); 
		}else{
			AlphaAnimation aa1 = new AlphaAnimation(alpha,alpha);//参数1到参数2 动画开始的透明度到动画结束的透明度
			aa1.setDuration(0);
			aa1.setFillAfter(true);
			v.startAnimation(aa1); // 需要动画的View
		}
	}

	/**
	 * alpha runs 0 to 255 and is applied to every state of the current text colors.
	 */
	private void setViewTextAlpha(TextView v, int alpha) {
		ColorStateList colorStateList = v.getTextColors();
		v.setTextColor(colorStateList.withAlpha(alpha));
	}

	/**
	 * 将value限定在 max(下限) 到 min(上限) 之间
	 */
	public static float clamp(float value, float max, float min) {
		// The parameter named max is the lower bound and min the upper one: clamp(5, 0, 3) gives
		// max(min(5, 3), 0) = 3, and clamp(-1, 0, 3) gives 0.
		return Math.max(Math.min(value, min), max);
	}

	/**
	 * Estimates how far a list has scrolled, assuming every row is as tall as the first visible
	 * child. Once the first row is off screen, the header height is added. Example: first visible
	 * 2, top -30, row height 100, header 400 gives 30 + 200 + 400 = 630; first visible 0 with top
	 * -50 gives 50. An empty list returns 0.
	 */
	public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            Log.v("onScroll", "c == null");
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

	    Log.v("onScroll", "---"+-top+ "---"+firstVisiblePosition + "---"+ c.getHeight()+"---"+headerHeight);
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }
	
	/**
	 * Creates the four tab fragments and keeps each one, keyed by page position, in
	 * mScrollTabHolders so the activity can reposition its list.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array length sets the page count; the titles are indexed directly by position.
		 */
		private final String[] TITLES = { "获赏照片", "已发悬赏", "  关注  ","  粉丝  " };
		private ScrollTabHolder mListener;
		private FragmentManager mfm;
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			mfm=fm;
			mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
		}

		public void setTabHolderScrollingContent(ScrollTabHolder listener) {
			mListener = listener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Each new fragment is stored under its position and given the scroll listener.
		 * FragmentPagerAdapter calls this only when the fragment manager does not already hold the
		 * page.
		 */
		@Override
		public Fragment getItem(int position) {
			ScrollTabHolderFragment fragment = null;
			
			switch (position) {
				case 0:
					fragment=(ScrollTabHolderFragment) MineAwardPhotoFragment.newInstance(position,uid,false);
					break;
				case 1:
					fragment=(ScrollTabHolderFragment) MinePubTaskFragment2.newInstanceNoHead(position,uid,false);
					break;
				case 2:
					fragment=(ScrollTabHolderFragment) MineFollowedFragment.newInstance(position,uid);
					break;
				case 3:
					fragment=(ScrollTabHolderFragment) MineFollowFragment.newInstance(position,uid);
					break;
			}
			
            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
            	fragment.setScrollTabHolder(mListener);
            }
            return fragment;
		}

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
	}
	private void gotoLetterPage(final UserInfos user) {
		if (user==null) {
			return;
		}
		String url="https://www.app-host.example/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The user id is put in with replaceAll, and no changeurl call is made on this URL.
		url=url.replaceAll("TOUSER_ID", user.getUserid());
		
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", mApp.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String stat="";
				if(StringUtils.isNumeric((String) t))return;
				try {
					JSONTokener jsonParser=new JSONTokener((String) t);
					JSONObject infor=(JSONObject) jsonParser.nextValue();
					if(infor.has("stat")){
						stat=infor.getString("stat");
					}
					if (stat.equals("ok")) {
						// 点击后保存数据
						userinfosDB.saveUserInfo(user.getUserid(),user.getUsername(),
								user.getPortrait().contains("http://")?user.getPortrait():"http://pic.app-host.example/"+user.getPortrait());
						// 开启会话，跳转Rong Activity
						if(mApp.isRongIMConnected){
							// 直接進入
							RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
						}else{
							// The IM token is read from the "userInfo" preferences; on an
							// incorrect-token reply, RongIMUtils is asked for a new one and this
							// attempt ends there.
							final String token=mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("rongIM_token", "");
							if(!token.equals("")){
								RongIM.connect(token, new RongIMClient.ConnectCallback() {

									@Override
									public void onSuccess(String arg0) {
										mApp.isRongIMConnected=true;
										// 直接進入
										RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
									}

									@Override
									public void onError(RongIMClient.ErrorCode arg0) {
										mApp.isRongIMConnected=false;
									}

									@Override
									public void onTokenIncorrect() {
										mApp.isRongIMConnected=false;
										RongIMUtils.regetToken(mApp, mContext, token);
									}
							});
							}
						}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Asks the server to restore the default cover while a progress dialog shows. Both callbacks
	 * dismiss the dialog, and a parsed reply shows the server's message and reloads the profile so
	 * the new background appears.
	 */
	private void resetBackground() {

		final AlertDialog dialog = tipsdialog.upDialog(this,"正在恢复默认背景...");

		String url = "https://www.app-host.example/qzq/ubacknormal.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = mApp.changeurl(url);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", mApp.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				if (StringUtils.isNumeric((String) t))
					return;
				try {
					JSONTokener jsonParser = new JSONTokener((String) t);
					JSONObject infor = (JSONObject) jsonParser.nextValue();
					String message = "";
					if (infor.has("message")) {
						message = infor.getString("message");
					}
					tipsdialog.showmessage(SpaceActivity5.this, message);
					getinfor();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Either cover upload returning RESULT_OK reloads the profile; cancelled or other requests are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GOTO_HeaderBGCaptureActivity: {
				getinfor();
				break;
			}
			}
		}
	}


}
