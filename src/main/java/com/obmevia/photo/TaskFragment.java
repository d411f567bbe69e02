/*
 * Shows one task's screen with three tabs (task details, photos submitted for the task, and photos
 * already rewarded) and fills a shared list container with whichever tab is active.
 * onActivityCreated reads the task and starting tab from the fragment arguments, builds the two
 * list URLs, wires the buttons and draws the first tab. The photo tabs first fetch data over HTTP
 * and hand it to TaskPhotoOverView, then rebuild the list. menuindex is the shared state: every
 * show method draws only when it matches, so a late HTTP reply cannot overwrite a tab the user has
 * left. Navigation and task actions are sent as messages to MainActivity's handler.
 */
package com.obmevia.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskPhotoOverView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskFragment extends Fragment {

	/**
	 * Pixel size handed to every TaskPhotoOverView; set to a third of the screen width in
	 * onActivityCreated.
	 */
	private int wvheight = 0;
	private Button inforbtn = null;
	private Button picbtn = null;
	private Button soldbtn = null;
	private ImageButton capbtn = null;
	private ImageButton shownewpagebtn = null;
	/**
	 * Active tab: 1 is details, 2 is submitted photos, 3 is rewarded photos. showinfor, showpic
	 * and showsold each do nothing unless this matches their tab.
	 */
	private int menuindex = 1;
	private NewTask taskinf = null;
	private PhotoApplication app = null;

	private RelativeLayout categorymenu = null;

	/**
	 * Built once in onActivityCreated with this task's id filled in. The two URLs differ only in
	 * the f parameter (0 here, 2 for soldpicurl).
	 */
	private String taskinforurl = "";
	private String soldpicurl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_page, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (PhotoApplication) getActivity().getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen gives 360.
		wvheight = dm.widthPixels / 3;

		Button bt = (Button) getActivity().findViewById(R.id.photo_type_btn);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskFragment.this.sharetask();
			}
		});

		categorymenu = (RelativeLayout) getActivity().findViewById(
				R.id.photo_type);
		categorymenu.setVisibility(View.GONE);

		inforbtn = (Button) getActivity().findViewById(R.id.photo_infor_btn);
		inforbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuindex = 1;
				showinfor();
			}
		});

		picbtn = (Button) getActivity().findViewById(R.id.photo_list_btn);
		picbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuindex = 2;
				photoFirstLoading(1);
			}
		});

		soldbtn = (Button) getActivity().findViewById(R.id.sold_pic_btn);
		soldbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuindex = 3;
				photoFirstLoading(2);
			}
		});

		shownewpagebtn = (ImageButton) getActivity()
				.findViewById(R.id.return_btn);
		shownewpagebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = ((MainActivity) getActivity()).handler
						.obtainMessage();
				// go back to the page this task was opened from
				int last = ((MainActivity) getActivity()).lastFragment;
				// Maps the page recorded in lastFragment to a handler message. For example, 102
				// sends RETURNMYTASK with obj 2, 1 or 2 returns to the main page with the same
				// obj, and any unknown value falls back to the main page with obj 1.
				if ( last == 1){
					msg.what = MainActivity.SHOWMAINPAGE;
					msg.obj = 1;
				}else{
					if ( last == 2 ){
						msg.what = MainActivity.SHOWMAINPAGE;
						msg.obj = 2;
					}else{
						if ( last == 103 ){
							msg.what = MainActivity.RETURNMYTASK;
							msg.obj = 3;
						}else{
							if ( last == 102 ){
								msg.what = MainActivity.RETURNMYTASK;
								msg.obj = 2;
							}else{
								if ( last == 101 ){
									msg.what = MainActivity.RETURNMYTASK;
									msg.obj = 1;
								}else{
									msg.what = MainActivity.SHOWMAINPAGE;
									msg.obj = 1;
								}
							}
						}
					}
				}
				((MainActivity) getActivity()).handler
						.sendMessage(msg);
			}
		});

		// The arguments must hold a "list" whose element 0 is the NewTask and element 1 is an
		// Integer naming the starting tab. A missing or shorter list throws here.
		ArrayList list = getArguments().getParcelableArrayList("list");
		taskinf = (NewTask) list.get(0);
		taskinforurl = "http://www.bounty-app.example/ntd.php?u=USER_ID&t=TASK_ID&f=0&b=0&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Only TASK_ID is substituted here; the other tokens are left for app.changeurl when the
		// request is sent.
		taskinforurl = taskinforurl.replaceAll("TASK_ID",
				"" + taskinf.getTaskid());
		soldpicurl = "http://www.bounty-app.example/ntd.php?u=USER_ID&t=TASK_ID&f=2&b=0&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		soldpicurl = soldpicurl.replaceAll("TASK_ID", "" + taskinf.getTaskid());
		menuindex = (Integer) list.get(1);
		// Any starting value other than 1 opens the submitted-photos tab, so 3 also lands on tab 2
		// rather than the rewarded list.
		if (menuindex == 1) {
			showinfor();
		} else {
			menuindex = 2;
			photoFirstLoading(1);
		}

		capbtn = (ImageButton) getActivity().findViewById(R.id.capturen_btn);
		// The capture button stays visible only for stat 0. Its listener is attached either way.
		if (taskinf.getStat() != 0) {
			capbtn.setVisibility(View.GONE);
		}
		capbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = ((MainActivity) getActivity()).handler
						.obtainMessage();
				msg.what = 23;
				msg.obj = taskinf.getTaskid();
				((MainActivity) getActivity()).handler.sendMessage(msg);
			}
		});

		FinalDb db = FinalDb.create(getActivity());
		// Each time the screen is set up, removes the stored Pic rows for this task whose cover is
		// 0.
		db.deleteByWhere(Pic.class, "cover=0 and taskid=" + taskinf.getTaskid());

	}

	/**
	 * Opens the share dialog. Title and text combine the task price with its subject or
	 * description, and the image is the task logo path on the site.
	 */
	public void sharetask() {

		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.applogo9, getString(R.string.app_name));
		oks.setAddress("");
		oks.setTitle("悬赏" + taskinf.getPrice() + "元：" + taskinf.getSubject());
		oks.setTitleUrl("http://www.bounty-app.example");
		oks.setText("悬赏" + taskinf.getPrice() + "元：" + taskinf.getDescription()
				+ " 来自茄子悬赏 www.bounty-app.example");
		oks.setImageUrl("http://www.bounty-app.example/" + taskinf.getLogo());
		oks.setUrl("http://www.bounty-app.example");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.bounty-app.example");
		oks.setVenueName("Southeast in China");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setLatitude(23.122620f);
		oks.setLongitude(113.372340f);
		oks.setSilent(false);
		oks.show(getActivity());

	}

	/**
	 * flag 1 loads the submitted-photos list and flag 2 the rewarded list. The container is
	 * cleared and a spinner shown, and the tab highlight is set before the request, so the UI
	 * reflects the choice while loading.
	 */
	public void photoFirstLoading(int flag) {
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.pic_infor_list);
		ll.removeAllViews();
		showLoading();
		final int theflag = flag;
		String url = "";
		if (flag == 1) {
			url = taskinforurl;
			((TextView) getActivity().findViewById(R.id.thetitle))
					.setText("应赏照片");
			picbtn.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.v1menuselect2));
			picbtn.setTextColor(getActivity().getResources().getColor(
					R.color.btn_text_color_1));
			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);

		} else {
			url = soldpicurl;
			((TextView) getActivity().findViewById(R.id.thetitle))
					.setText("已领赏的照片");
			picbtn.setBackgroundColor(0);
			picbtn.setTextColor(Color.BLACK);
			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.v1menuselect1));
			soldbtn.setTextColor(getActivity().getResources().getColor(
					R.color.btn_text_color_1));
		}
		url = app.changeurl(url);
		FinalHttp fh = new FinalHttp();
		// The request carries the application's stored cookie string.
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack() {
			public void onLoading(long count, long current) {

			}

			public void onStart() {

			}

			@Override
			public void onSuccess(Object t) {
				String resstr = (String) t;
				// The reply can arrive after the fragment is detached; without this check
				// getActivity() calls below would fail.
				if (getActivity() == null)
					return;
				TaskPhotoOverView pw = new TaskPhotoOverView(getActivity(),
						app, wvheight, taskinf.getTaskid(), 0, 1);
				// The response is parsed through a TaskPhotoOverView before the list is rebuilt.
				// The list view in showpic or showsold is then created from scratch with flag 1.
				pw.readphoto(resstr, 0);
				if (theflag == 1) {
					showpic(1);
				} else {
					showsold(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (getActivity() == null)
					return;
				Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_LONG)
						.show();
				// On network failure the list is still drawn, with flag 0 instead of 1. Like
				// success, this only draws if menuindex still matches the requested tab.
				if (theflag == 1) {
					showpic(0);
				} else {
					showsold(0);
				}
			}
		});
	}

	public void showLoading() {
		ProgressBar pb = new ProgressBar(getActivity());
		LinearLayout ll = (LinearLayout) getActivity().findViewById(
				R.id.pic_infor_list);
		ll.removeAllViews();
		ll.addView(pb);
		// addView assigned default LinearLayout params to the progress bar, which are adjusted so
		// it fills the height, is 100 pixels wide and is centred.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pb
				.getLayoutParams();
		linearParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		linearParams.width = 100;
		linearParams.gravity = Gravity.CENTER;
		pb.setLayoutParams(linearParams);

	}

	/**
	 * Redraws whichever tab menuindex names. flag is passed on to the photo tabs and ignored for
	 * details.
	 */
	public void show(int flag) {
		if (menuindex == 1)
			showinfor();
		if (menuindex == 2)
			showpic(flag);
		if (menuindex == 3)
			showsold(flag);
	}

	public void showinfor() {
		if (menuindex == 1) {
			LinearLayout ll = (LinearLayout) getActivity().findViewById(
					R.id.pic_infor_list);
			ll.removeAllViews();
			((TextView) getActivity().findViewById(R.id.thetitle))
					.setText("悬赏信息");
			inforbtn.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.v1menuselect));
			inforbtn.setTextColor(getActivity().getResources().getColor(
					R.color.btn_text_color_1));
			picbtn.setBackgroundColor(0);
			picbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);

			View layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.task_infor, null);
			ll.addView(layout);
			TextView tv = (TextView) layout.findViewById(R.id.task_infor_time);
			// Only stat 0, 1, 4 and 5 set a text; any other stat leaves the layout's default text.
			// For stat 0 the text is the whole days left from getDuration.
			if (taskinf.getStat() == 0)
				tv.setText("时间还剩" + getDuration(taskinf.getEndtime()) + "天");
			if (taskinf.getStat() == 1)
				tv.setText("悬赏已经结束");
			if( taskinf.getStat() == 4 )
				tv.setText("审核中...");
			if( taskinf.getStat() == 5 )
				tv.setText("悬赏已经停止");
			TextView tv1 = (TextView) layout.findViewById(R.id.task_infor_price);
			tv1.setText("￥" + taskinf.getPrice());
			TextView tv2 = (TextView) layout.findViewById(R.id.task_infor_title);
			tv2.setText(taskinf.getSubject());
			TextView tv3 = (TextView) layout.findViewById(R.id.task_infor_place);
			// An empty city means no location limit. A city without a street means the whole city,
			// and otherwise city and street are shown.
			if (taskinf.getCity().equals(""))
				tv3.setText("不限制拍照地点");
			else {
				if (taskinf.getStreet().equals(""))
					tv3.setText(taskinf.getCity() + "  全市范围");
				else
					tv3.setText(taskinf.getCity() + "  " + taskinf.getStreet());
			}

			TextView tv4 = (TextView) layout
					.findViewById(R.id.task_infor_description);
			tv4.setText(taskinf.getDescription());
			TextView tv5 = (TextView) layout
					.findViewById(R.id.task_infor_starttime);
			// Strips a midnight time part from the publish time so only the date shows.
			tv5.setText(taskinf.getPubtime().replaceAll("00:00:00", ""));
			// tv3 is reused here for the photo count, after the place text has been set.
			tv3 = (TextView) layout.findViewById(R.id.task_infor_count);
			tv3.setText(taskinf.getAmount() + "张");
			Button abtn = (Button) layout
					.findViewById(R.id.task_infor_apply_btn);
			// The tag holds the task as it was when drawn; the click reads its id from there.
			abtn.setTag(taskinf);

			abtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NewTask tt = (NewTask) v.getTag();
					collectTask(tt.getTaskid());
				}
			});
			ImageView astat = (ImageView) layout
					.findViewById(R.id.task_infor_apply_stat);
			// The saved flag is compared as the exact string "True", so any other value, including
			// "true", shows the not-saved icon.
			if (taskinf.getSaved().equals("True"))
				astat.setImageResource(R.drawable.v1applyicon1);
			else
				astat.setImageResource(R.drawable.v1applyicon);

		}
	}

	public void showpic(int flag) {
		if (menuindex == 2) {

			LinearLayout ll = null;
			// getActivity() is null once detached, so the resulting exception ends the method
			// without drawing.
			try {
				ll = (LinearLayout) getActivity().findViewById(
						R.id.pic_infor_list);
			} catch (NullPointerException e) {
				return;
			}
			ll.removeAllViews();
			((TextView) getActivity().findViewById(R.id.thetitle))
					.setText("应赏照片");
			picbtn.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.v1menuselect2));
			picbtn.setTextColor(getActivity().getResources().getColor(
					R.color.btn_text_color_1));
			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundColor(0);
			soldbtn.setTextColor(Color.BLACK);
			// The fourth argument is 0 for this tab and 2 in showsold. flag comes from the caller:
			// 1 after a successful load, 0 after a failure.
			TaskPhotoOverView pview = new TaskPhotoOverView(getActivity(), app,
					wvheight, taskinf.getTaskid(), 0, flag);
			RefreshListView list = pview.createList();
			ll.addView(list);

		}
	}

	public void showsold(int flag) {
		if (menuindex == 3) {

			LinearLayout ll = null;
			try {
				ll = (LinearLayout) getActivity().findViewById(
						R.id.pic_infor_list);
			} catch (NullPointerException e) {
				return;
			}
			ll.removeAllViews();
			((TextView) getActivity().findViewById(R.id.thetitle))
					.setText("已领赏的照片");
			picbtn.setBackgroundColor(0);
			picbtn.setTextColor(Color.BLACK);
			inforbtn.setBackgroundColor(0);
			inforbtn.setTextColor(Color.BLACK);
			soldbtn.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.v1menuselect1));
			soldbtn.setTextColor(getActivity().getResources().getColor(
					R.color.btn_text_color_1));
			TaskPhotoOverView pview = new TaskPhotoOverView(getActivity(), app,
					wvheight, taskinf.getTaskid(), 2, flag);
			RefreshListView list = pview.createList();
			ll.addView(list);
		}
	}

	public void collectTask(int taskid) {

		// Sends the task id to MainActivity with one of two message codes, chosen by whether the
		// stored user id is 0.
		Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
		if (app.getuserid() == 0)
			msg.what = 21;
		else
			msg.what = 22;

		msg.obj = taskid;
		((MainActivity) getActivity()).handler.sendMessage(msg);
	}

	/**
	 * Reloads the task from the application's task store and redraws, but only while the details
	 * tab is showing. On other tabs taskinf keeps its old values.
	 */
	public void taskDataChanged() {
		if (menuindex == 1) {
			taskinf = app.getTaskDb().getTaskByTaskid(taskinf.getTaskid());
			showinfor();
		}
	}

	public String getDuration(String endtime) {
		long et = getTime(endtime);
		long nt = System.currentTimeMillis();
		// Rounds the remaining time up to whole days. For example, 36 hours left gives 1.5, which
		// becomes 2. A past end time, or an unparsable one that getTime turns into 0, clamps to 0.
		int dru = (int) Math.ceil((et - nt) / 1000.0 / 60 / 60 / 24);
		if (dru <= 0)
			dru = 0;
		return dru + "";
	}

	/**
	 * Parses only a leading yyyy-MM-dd date as midnight in the default time zone. Trailing text
	 * such as a time is ignored, and a parse failure returns 0.
	 */
	public long getTime(String user_time) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long re_time = 0;
		try {
			Date d = sdf.parse(user_time);
			re_time = d.getTime();
		} catch (ParseException e) {
		}
		return re_time;
	}

}
