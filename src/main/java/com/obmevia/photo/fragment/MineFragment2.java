/*
 * Shows the signed-in user's own space: a profile header above one of two lists, chosen by two tab
 * buttons, fetched from the server and drawn through SpaceOverview. onCreate clears stored
 * SpacePic rows and builds the SpaceOverview with this fragment's handler. onCreateView inflates
 * the views, wires the buttons, attaches the list and calls getinfor. getinfor shows the progress
 * bar, then either reuses the adapter already built for the current tab or requests that tab's
 * URL. A fetched body has its profile fields parsed and goes to the picture database or to
 * SpaceOverview before showspace draws it. A scroll listener moves the top header with the list,
 * and onResume swaps back to HomeFragment when the user id is 0.
 */
package com.obmevia.photo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PhotoShowActivity2;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.MineSettingActivity;
import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.model.SpacePicDb;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.SpaceOverview;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class MineFragment2 extends Fragment {

	private Context context;
	private static final String LOG_TAG = "MineFragment2";
	private PhotoApplication app;

	private int uid = 0;
	private FinalBitmap fb;
	private CircleImageView headImg;
	private TextView name;
	private ImageView sexImg;
	private LinearLayout content;
	private SpacePicDb db;
	private RefreshListView list;
	private SpaceOverview sw = null;
	private BitmapDisplayConfig bdconfig;
	private ProgressBar pb = null;
	private Button btnL;
	private Button btnR;
	/**
	 * Selects the tab. With 0, getinfor uses the usp URL with s=32, checks adapter3 and builds
	 * with createList3. With 1, it uses the uspt URL with s=16, checks adapter1 and builds with
	 * createList1.
	 */
	private int flag = 0;

	private View listHeader;
	private LinearLayout mHeader;
	/**
	 * The last offset applied through scrollTo on platforms that need NEEDS_PROXY.
	 */
	private int mLastY;
	/**
	 * The scroll distance the list must reach before the header moves: 40 dp plus
	 * mMinHeaderTranslation, 208 dp in all.
	 */
	private int mHeaderHeight;
	/**
	 * The most the header is moved up: 168 dp.
	 */
	private int mMinHeaderTranslation;
	private int mheadHeight;
	/**
	 * setTranslationY exists only from Honeycomb on, so older platforms move the header with
	 * scrollTo instead.
	 */
	public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (PhotoApplication) getActivity().getApplication();

		// Every creation of this fragment deletes all stored SpacePic rows, so no pictures stored
		// earlier are kept.
		FinalDb finalDb = FinalDb.create(context);
		finalDb.deleteAll(SpacePic.class);
		uid = app.getuserid();
		fb = FinalBitmap.create(context);
		db = new SpacePicDb(context, app);
		// The handler field is set by its initializer when the fragment is constructed, so it is
		// already non-null here.
		sw = new SpaceOverview(context, app, uid, handler, db);
		bdconfig = new BitmapDisplayConfig();
		// A 300 ms fade from half to full opacity is set on this config, which fillInfo uses for
		// the head image.
		bdconfig.setAnimationType(0);
		AnimationSet am = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(300);
		am.addAnimation(aa);
		bdconfig.setAnimation(am);
		// At density 2, for example, this gives 336 px, mHeaderHeight becomes 80 + 336 = 416 px,
		// and mheadHeight 92 px.
		mMinHeaderTranslation = DisplayUtil.dip2px(getActivity(), 168);
		mHeaderHeight = DisplayUtil.dip2px(getActivity(), 40) + mMinHeaderTranslation;
		mheadHeight = DisplayUtil.dip2px(getActivity(), 46);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine2, container, false);
		// Inflated without a parent and passed to SpaceOverview as the list header each time a
		// list is built.
		listHeader = inflater.inflate(R.layout.fragment_mine_header_holder, null, false);
		// initViews must run before getinfor, because getinfor uses pb and, through showspace, the
		// list.
		initViews(view);
		getinfor();
		return view;
	}

	private void initViews(View view) {

		mHeader = (LinearLayout) view.findViewById(R.id.space_page_header);
		LinearLayout setBtn = (LinearLayout) view.findViewById(R.id.space_page_setting_btn);
		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(context, MineSettingActivity.class);
				// Request code 1 is matched in onActivityResult, which reloads on RESULT_OK.
				startActivityForResult(i, 1);
			}
		});
		btnL = (Button) view.findViewById(R.id.space_page_info_btn1);
		btnL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the left tab resets sw.line. Both tabs set flag before calling getinfor, so
				// it picks the matching cache and URL.
				sw.line = 0;
				MineFragment2.this.flag = 0;
				btnL.setTextColor(getResources().getColor(R.color.qiezi_orange));
				btnR.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
				getinfor();
			}
		});
		btnR = (Button) view.findViewById(R.id.space_page_info_btn2);
		btnR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MineFragment2.this.flag = 1;
				btnL.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
				btnR.setTextColor(getResources().getColor(R.color.qiezi_orange));
				getinfor();
			}
		});

		pb = (ProgressBar) view.findViewById(R.id.space_content_progressbar);
		content = (LinearLayout) view.findViewById(R.id.space_content);

		name = (TextView) view.findViewById(R.id.space_page_name);
		sexImg = (ImageView) view.findViewById(R.id.space_page_sex);
		headImg = (CircleImageView) view.findViewById(R.id.space_page_head);

		addListView();
	}

	private void addListView() {

		// This listener replaces any scroll listener on the list, so each event is first forwarded
		// to the list's own handlers to keep its behaviour.
		list = sw.setHeader(listHeader);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				list.onScrollStateChanged(absListView, scrollState);
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				list.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
				int scrollY = getScrollY(listView);
				Log.v("MineFragment", "scrollY" + scrollY);
				if (NEEDS_PROXY) {
					if (scrollY >= mHeaderHeight) {
						scrollY -= mHeaderHeight;
						mLastY = -Math.max(-scrollY, mMinHeaderTranslation);
						mHeader.scrollTo(0, mLastY);
						mHeader.postInvalidate();
					}
				} else {
					// The header stays put until scrollY reaches mHeaderHeight, then moves up by
					// the excess, capped at mMinHeaderTranslation. At density 2, for example,
					// scrollY 500 gives -84, and scrollY 1000 gives -584, capped to -336.
					if (scrollY >= mHeaderHeight) {
						scrollY -= mHeaderHeight;
						mHeader.setTranslationY(Math.max(-scrollY, -mMinHeaderTranslation));
					}
				}

			}
		});

		content.addView(list);
	}

	/**
	 * Hides the progress bar and has SpaceOverview build the current tab's list with the same
	 * listHeader.
	 */
	public void showspace() {
		pb.setVisibility(View.GONE);
		if (flag == 0) {
			sw.createList3(listHeader);
		} else {
			sw.createList1(listHeader);

		}

	}

	/**
	 * What 1 opens PhotoShowActivity2 at the position in arg1, with a fade transition. Other codes
	 * are ignored. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(context, PhotoShowActivity2.class);
				intent.putExtra("position", msg.arg1);
				context.startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// A user id of 0 replaces this fragment with HomeFragment in main_page_content and
		// switches the bottom bar icons to show home as selected.
		if (app.getuserid() == 0) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment homeFragment = new HomeFragment();
			transaction.replace(R.id.main_page_content, homeFragment);
			transaction.commit();

			ImageView homeImg = (ImageView) getActivity().findViewById(R.id.main_page_btn_home_img);
			ImageView mineImg = (ImageView) getActivity().findViewById(R.id.main_page_btn_mine_img);
			homeImg.setImageResource(R.drawable.main_page_btn_home_s);
			mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { // 重写onActivityResult方法
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the settings screen, request code 1, triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				getinfor();
				break;
			default:
				break;
			}
		}
	}

	public void getinfor() {
		pb.setVisibility(View.VISIBLE);
		String url = null;
		if (flag == 0) {
			// An adapter already built for this tab skips the network request entirely, so the
			// data is shown as cached until that adapter is cleared.
			if (sw.adapter3 != null) {
				showspace();
				return;
			}
			url = "https://www.photo.example/qzxs/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		} else {
			if (sw.adapter1 != null) {
				showspace();
				return;
			}
			url = "https://www.photo.example/qzxs/uspt.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		}
		// USER_ID is filled in here. app.changeurl handles the rest of the template, and the app's
		// cookie string goes in the request header.
		url = url.replaceAll("USER_ID", uid + "");
		url = app.changeurl(url);
		Log.v("MineFragment2", url);
		final int requestFlag = flag;
		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object content) {

				// A purely numeric body skips profile parsing but is still handed to the reader
				// below. A parse error is swallowed, and missing keys stay "".
				if (!StringUtils.isNumeric((String) content)) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) content);
						JSONObject infor = (JSONObject) jsonParser.nextValue();
						String nick = "";
						String head = "";
						String sex = "";
						String photocount = "";
						String taskcount = "";
						if (infor.has("nick")) {
							nick = infor.getString("nick");
						}
						if (infor.has("face")) {
							head = infor.getString("face");
						}
						if (infor.has("sex")) {
							sex = infor.getString("sex");
						}
						if (infor.has("sex")) {
							sex = infor.getString("sex");
						}
						if (infor.has("photocount")) {
							photocount = infor.getString("photocount");
						}
						if (infor.has("taskcount")) {
							taskcount = infor.getString("taskcount");
						}
						fillInfo(nick, head, sex, photocount, taskcount);
					} catch (Exception e) {
					}
				}
				// The flag captured when the request was made picks the reader, so a tab switch
				// during the request still sends the body to the requesting tab's reader.
				if (requestFlag == 0) {
					db.readpic((String) content);
				} else {
					sw.readTask((String) content);
				}
				showspace();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				// showspace still runs on failure so the progress bar is hidden.
				Toast.makeText(context, "网络不给力！", Toast.LENGTH_LONG).show();
				showspace();
			}
		});
	}

	/**
	 * A sex of "2" shows the male icon; any other value, including "", shows the female icon. The
	 * head image loads with the fade config.
	 */
	private void fillInfo(String nick, String head, String sex, String photocount, String taskcount) {
		name.setText(nick);
		if (sex.equals("2")) {
			sexImg.setImageResource(R.drawable.male);
		} else {
			sexImg.setImageResource(R.drawable.female);
		}
		fb.display(headImg, head, bdconfig);

	}

	/**
	 * Estimates the list's scroll offset from its first visible child. It takes minus the child's
	 * top, adds the first visible position times the child's height, and adds mHeaderHeight once
	 * that position is 2 or more. For example, top -50, position 3, height 200 and a header height
	 * of 416 give 50 + 600 + 416 = 1066. An empty list gives 0.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 2) {
			headerHeight = mHeaderHeight;
		}
		Log.v("MineFragment", "top=" + top + "--firstVisiblePosition=" + firstVisiblePosition + "--c.getHeight="
				+ c.getHeight() + "--headerHeight=" + headerHeight);
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}
}
