/*
 * Shows the signed-in user's profile screen: avatar, VIP badge, nickname, three counters, and a
 * set of rows that open other screens. onCreateView looks up the views, routes every row to
 * onClick and starts getInfor, whose HTTP callback copies JSON fields into the string fields
 * before fillInfo pushes them into the views. onClick branches on the application's user id: with
 * id 0, every tap except share and about opens the login screen. Returning from the info screen
 * with RESULT_OK either refreshes the header from application state or, if the id has become 0,
 * switches to the home fragment and resets the display. Showing the fragment again refetches the
 * data and refreshes the tip from the application's sortOrder.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.AboutActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.MainPageActivity2;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.MineApplyTaskActivity;
import com.obmevia.photo.mine.MineAwardPhotoActivity;
import com.obmevia.photo.mine.MineDonePhotoActivity;
import com.obmevia.photo.mine.MineDoneTaskActivity;
import com.obmevia.photo.mine.MineFollowActivity;
import com.obmevia.photo.mine.MineFollowedActivity;
import com.obmevia.photo.mine.MineInfoActivity;
import com.obmevia.photo.mine.MinePublishTaskActivity;
import com.obmevia.photo.mine.MineShangbaAwardPhotoActivity;
import com.obmevia.photo.mine.MineShangbaPublishTaskActivity;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.UserMan;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的fragment
 */
public class MineFragment4 extends Fragment implements View.OnClickListener {
	public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Request code used by both the settings button and item12; onActivityResult matches on it to
	 * decide how to refresh the header.
	 */
	private static final int MINE_FRAGMENT_SETTING_BTN = 0;
	private RelativeLayout homeLayout;
	private CircleImageView homeHeader;
	private ImageView vipImg;
	private TextView homeName;
	private LinearLayout label1Layout, label2Layout, label3Layout;
	private TextView label1Num, label2Num, label3Num;
	private RelativeLayout item1Layout, item2Layout, item3Layout, item4Layout,
			item5Layout, item6Layout, item7Layout, item8Layout, item9Layout,
			item10Layout, item11Layout, item12Layout;
	private TextView item5Tip;
	/**
	 * Each value starts empty and is overwritten only when the server JSON has that key, so a key
	 * missing from a later reply keeps the value from the earlier fetch.
	 */
	private String nick = "", vipString = "", head = "", sex = "",
			photocount = "", taskcount = "", fanscount = "", idolcount = "";

	public UserMan userM;

	private Context mContext;
	private PhotoApplication mApp;
	/**
	 * Set by resetInfo after sign-out and cleared again the next time the fragment is shown.
	 */
	private boolean isReset = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext and mApp are captured here, before onCreateView, so every later method depends
		// on onCreate having run while getActivity() is non-null.
		mContext = getActivity();
		mApp = (PhotoApplication) getActivity().getApplication();
		userM = new UserMan(mContext, mApp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.fragment_mine_fragment4,
				container, false);

		// 查找控件设置监听
		initView(resultView);
		setListener();

		// 填充数据
		getInfor();

		return resultView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Each id must exist in fragment_mine_fragment4; a missing id leaves its field null, and
	 * setListener would then throw when it registers the listener.
	 */
	private void initView(View resultView) {
		homeLayout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_home_layout);
		homeHeader = (CircleImageView) resultView
				.findViewById(R.id.mine_fragment_home_layout_header);
		vipImg = (ImageView) resultView
				.findViewById(R.id.mine_fragment_home_layout_vip);
		homeName = (TextView) resultView
				.findViewById(R.id.mine_fragment_home_layout_name);
		label1Layout = (LinearLayout) resultView
				.findViewById(R.id.mine_fragment_label1);
		label1Num = (TextView) resultView
				.findViewById(R.id.mine_fragment_label1_num);
		label2Layout = (LinearLayout) resultView
				.findViewById(R.id.mine_fragment_label2);
		label2Num = (TextView) resultView
				.findViewById(R.id.mine_fragment_label2_num);
		label3Layout = (LinearLayout) resultView
				.findViewById(R.id.mine_fragment_label3);
		label3Num = (TextView) resultView
				.findViewById(R.id.mine_fragment_label3_num);
		item1Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item1_layout);
		item2Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item2_layout);
		item3Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item3_layout);
		item4Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item4_layout);
		item5Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item5_layout);
		item6Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item6_layout);
		item7Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item7_layout);
		item8Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item8_layout);
		item9Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item9_layout);
		item10Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item10_layout);
		item11Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item11_layout);
		item12Layout = (RelativeLayout) resultView
				.findViewById(R.id.mine_fragment_item12_layout);
		item5Tip = (TextView) resultView
				.findViewById(R.id.mine_fragment_item5_tip);
	}

	/**
	 * Every clickable view shares this fragment as its listener, and onClick tells them apart by
	 * view id.
	 */
	private void setListener() {
		homeLayout.setOnClickListener(this);
		label1Layout.setOnClickListener(this);
		label2Layout.setOnClickListener(this);
		label3Layout.setOnClickListener(this);

		item1Layout.setOnClickListener(this);
		item2Layout.setOnClickListener(this);
		item3Layout.setOnClickListener(this);
		item4Layout.setOnClickListener(this);
		item5Layout.setOnClickListener(this);
		item6Layout.setOnClickListener(this);
		item7Layout.setOnClickListener(this);
		item8Layout.setOnClickListener(this);
		item9Layout.setOnClickListener(this);
		item10Layout.setOnClickListener(this);
		item11Layout.setOnClickListener(this);
		item12Layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id is read fresh on each tap, so a login or logout takes effect without registering
		// the listeners again; 0 means no user is signed in.
		int uid = mApp.getuserid();
		Intent intent = new Intent();
		if (uid == 0) {
			switch (v.getId()) {
			case R.id.mine_fragment_item9_layout:
				// Sharing and About stay reachable while signed out; initImagePath returns an
				// empty path if the picture could not be written.
				ShareUtils.shareApp(mContext, initImagePath());
				break;
			case R.id.mine_fragment_item8_layout:
				intent.setClass(mContext, AboutActivity.class);
				this.startActivity(intent);
				break;
			default:
				// Casting mContext to Activity works because mContext came from getActivity() in
				// onCreate.
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.in_from_bottom, R.anim.nothing);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.mine_fragment_home_layout:
				// The activity starts only when the MyIntent's valid flag is set, so an unresolved
				// link does nothing.
				MyIntent intent0 = new MyIntent(mContext, "qzspace://0");
				if (intent0.valid) {
					startActivity(intent0);
				}
				break;
			case R.id.mine_fragment_setting_btn:
				intent.setClass(mContext, MineInfoActivity.class);
				// The result comes back through onActivityResult with request code
				// MINE_FRAGMENT_SETTING_BTN.
				this.startActivityForResult(intent, MINE_FRAGMENT_SETTING_BTN);
				break;
			case R.id.mine_fragment_label1:
				intent.setClass(mContext, MineAwardPhotoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_label2:
				// label2 and item4 open the same screen with the current uid as the "uid" extra;
				// label3 and item5 share a target, and so do label1 and item7.
				intent.setClass(mContext, MineFollowedActivity.class);
				intent.putExtra("uid", mApp.getuserid());
				startActivity(intent);
				break;
			case R.id.mine_fragment_label3:
				intent.setClass(mContext, MineFollowActivity.class);
				startActivity(intent);
				break;

			case R.id.mine_fragment_item1_layout:
				intent.setClass(mContext, MineApplyTaskActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item2_layout:
				intent.setClass(mContext, MinePublishTaskActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item3_layout:
				intent.setClass(mContext, MineDoneTaskActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item4_layout:
				intent.setClass(mContext, MineFollowedActivity.class);
				intent.putExtra("uid", mApp.getuserid());
				startActivity(intent);
				break;
			case R.id.mine_fragment_item5_layout:
				intent.setClass(mContext, MineFollowActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item6_layout:
				intent.setClass(mContext, MineDonePhotoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item7_layout:
				intent.setClass(mContext, MineAwardPhotoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item10_layout:
				intent.setClass(mContext, MineShangbaPublishTaskActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item11_layout:
				intent.setClass(mContext, MineShangbaAwardPhotoActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_fragment_item12_layout:
				intent.setClass(mContext, MineInfoActivity.class);
				this.startActivityForResult(intent, MINE_FRAGMENT_SETTING_BTN);
				break;
			case R.id.mine_fragment_item9_layout:
				ShareUtils.shareApp(mContext, initImagePath());
				break;
			case R.id.mine_fragment_item8_layout:
				intent.setClass(mContext, AboutActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	public void getInfor() {
		// Only USER_ID is replaced here, so user 42 gives u=42; the other placeholders reach
		// mApp.changeurl unchanged.
		String url = "https://www.photo-app.example/qzq/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("USER_ID", "" + mApp.getuserid());
		url = mApp.changeurl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		// The application's cookie string is sent as the Cookie header of this request.
		fh.addHeader("Cookie", mApp.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Log.v("aaa", (String) t);
				// A purely numeric body, such as "0", is skipped and the views are left as they
				// are; any other body is parsed as JSON.
				if (!StringUtils.isNumeric((String) t)) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) t);
						// The cast assumes the top-level value is an object; an array or malformed
						// text throws, the catch swallows it, and fillInfo is not called.
						JSONObject infor = (JSONObject) jsonParser.nextValue();
						if (infor.has("nick")) {
							nick = infor.getString("nick");
						}
						if (infor.has("vip")) {
							vipString = infor.getString("vip");
						}
						if (infor.has("face")) {
							head = infor.getString("face");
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
						if (infor.has("fanscount")) {
							fanscount = infor.getString("fanscount");
						}
						if (infor.has("idolcount")) {
							idolcount = infor.getString("idolcount");
						}

						// Runs only after every field has been copied, so fillInfo reads the
						// values from this reply.
						fillInfo();
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the previous values stay on screen and only this toast is shown.
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void fillInfo() {
		// With an empty face URL, the header keeps whatever image it already shows.
		if (!StringUtils.isEmpty(head)) {
			ImageLoader.getInstance().displayImage(head, homeHeader);
		}
		// Only the exact string "1" shows the badge; any other value, including empty, hides it.
		if (vipString.equals("1")) {
			vipImg.setVisibility(View.VISIBLE);
		} else {
			vipImg.setVisibility(View.GONE);
		}
		homeName.setText(nick);
		label1Num.setText(photocount);
		// label2 shows idolcount and label3 shows fanscount, matching onClick, where label2 opens
		// MineFollowedActivity and label3 opens MineFollowActivity.
		label2Num.setText(idolcount);
		label3Num.setText(fanscount);
	}

	/**
	 * Only the views go back to their defaults; the string fields keep their last values until the
	 * next successful fetch overwrites them.
	 */
	private void resetInfo() {
		homeHeader.setImageResource(R.drawable.newdefault);
		homeName.setText("小茄");
		label1Num.setText("0");
		label2Num.setText("0");
		label3Num.setText("0");
		isReset = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 获取图片分享路径
	 */
	private String initImagePath() {
		String shareimage = "";
		try {
			// The bundled share picture is written to a file under the SD path once, and later
			// calls find the file and reuse it; any failure, such as a missing directory, is
			// caught and yields an empty path.
			String cachePath = FileUtils.getSDPath() + "/eggplant/";
			shareimage = cachePath + "thesharepic.jpg";
			File file = new File(shareimage);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.sharepic);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			shareimage = "";
		}
		return shareimage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled info screen leaves the display unchanged.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case MINE_FRAGMENT_SETTING_BTN:
				// A nonzero id means the user is still signed in, so the header and name are
				// refreshed from the application's face and nickname without a new request.
				if (mApp.getuserid() != 0) {
					// 修改
					if (!StringUtils.isEmpty(mApp.face)) {
						ImageLoader.getInstance().displayImage(mApp.face,
								homeHeader);
					}
					homeName.setText(mApp.nickname);
				} else {
					// 登录或注册
					((MainPageActivity2) getActivity()).gotoHomeFragment();
					// The cast above requires the host activity to be MainPageActivity2; resetting
					// after the switch means the defaults are shown until getInfor runs on the
					// next show.
					resetInfo();
				}
				break;
			default:
				break;
			}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fires when a fragment transaction shows or hides this fragment; each show refetches the
		// profile, while onResume only refreshes the tip.
		if (!hidden) {
			if (isReset) {
				isReset = false;
			}
			getInfor();
			showFansTip();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showFansTip();
	}

	public void showFansTip() {
		// A sortOrder of "0" hides the tip; any other value, for example "3", is shown as its
		// text.
		if (!mApp.sortOrder.equals("0")) {
			item5Tip.setVisibility(View.VISIBLE);
			item5Tip.setText(mApp.sortOrder);
		} else {
			item5Tip.setVisibility(View.GONE);
		}
	}
}
