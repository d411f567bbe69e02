/*
 * Shows the user's photos in a grid, filtered as all (filterType 1), 2, or sold (filterType 3).
 * loadPhotos chooses the request URL and button styling for the current filter, shows a spinner,
 * and sends a signed GET with the app cookie. On success the response is stored in photoDb under a
 * category derived from the filter. Success and failure both post message 1, and the handler then
 * rebuilds the grid through refreshList from what the store holds. The handler also opens
 * PhotoShowActivity for message 2 and resets the edit label and reloads for message 3.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmevia.photo.model.PhotoDb;
import com.obmevia.photo.model.PhotoInfor;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.PhotoTableView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MyphotoActivity extends Activity {
	private PhotoApplication app = null;

	private Bitmap firstBitmap;
	private Bitmap secondBitmap;

	private int columnWidth = 0;
	private List<PhotoInfor> plist = new ArrayList<PhotoInfor>();
	private int begin = 0;
	private PhotoDb photoDb;
	private TextView cancelText = null;
	private TextView editText = null;
	private int filterType = 1;
	private Button allButton = null;
	private Button middleButton = null;
	private Button soldButton = null;

	/**
	 * The handler is created while the activity is built, so handleMessage runs on the main thread
	 * and can touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshList();
				break;
			case 2:
				// For message 2, obj must be an Integer task id, and arg1 and arg2 are forwarded
				// as the "pid" and "sold" extras.
				if (msg.obj != null) {

					Intent newTask = new Intent();
					newTask.setClass(MyphotoActivity.this, PhotoShowActivity.class);
					newTask.putExtra("taskid", (Integer) msg.obj);
					newTask.putExtra("sold", Integer.valueOf(msg.arg2));
					newTask.putExtra("pid", Integer.valueOf(msg.arg1));
					MyphotoActivity.this.startActivity(newTask);
				}
				break;
			case 3:
				editText.setText("编辑");
				loadPhotos();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphoto_page);
		app = (PhotoApplication) getApplication();

		// 获取屏幕参数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each grid column is a third of the screen width, for example 1080 / 3 = 360 px.
		columnWidth = dm.widthPixels / 3;

		// 初始化控件
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.myphoto_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText = (TextView) findViewById(R.id.myphoto_edit_btn);
		cancelText = (TextView) findViewById(R.id.myphoto_cancel_btn);
		allButton = (Button) findViewById(R.id.myphoto_all_btn);
		soldButton = (Button) findViewById(R.id.myphoto_sold_btn);

		allButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("编辑");
				filterType = 1;
				loadPhotos();
			}
		});

		soldButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterType = 3;
				loadPhotos();
			}
		});

		photoDb = app.getPhotoDb();
		// The photo store is emptied before the first load so that entries stored earlier are
		// cleared out.
		photoDb.delAllPic();

		loadPhotos();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}

	public void showLoading() {
		ProgressBar pBar = new ProgressBar(this);
		LinearLayout inforList = (LinearLayout) findViewById(R.id.myphoto_infor_list);
		inforList.removeAllViews();
		inforList.addView(pBar);
		// The layout params are read after addView, because adding the bar to a LinearLayout gives
		// it LinearLayout.LayoutParams that can be cast and adjusted.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pBar.getLayoutParams();
		params.height = LinearLayout.LayoutParams.FILL_PARENT;
		params.width = 100;
		params.gravity = Gravity.CENTER;
		pBar.setLayoutParams(params);
	}

	public void loadPhotos() {
		String url = "";
		LinearLayout inforList = (LinearLayout) findViewById(R.id.myphoto_infor_list);
		inforList.removeAllViews();

		showLoading();

		// Each filter sets its own URL, which differs only in the f parameter, and its own button
		// and edit-label styling.
		if (filterType == 1) {
			url = "https://api.photo-reward.example/app/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			allButton.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
			allButton.setTextColor(getResources().getColor(R.color.qiezi_white));
			soldButton.setBackgroundColor(getResources().getColor(R.color.trans_btn));
			soldButton.setTextColor(getResources().getColor(R.color.qiezi_orange));
			editText.setVisibility(View.VISIBLE);
			cancelText.setVisibility(View.GONE);
		}

		if (filterType == 2) {
			url = "https://api.photo-reward.example/app/fl.php?u=USER_ID&f=4&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			allButton.setBackgroundColor(Color.TRANSPARENT);
			allButton.setTextColor(Color.BLACK);
			soldButton.setBackgroundColor(Color.TRANSPARENT);
			soldButton.setTextColor(Color.BLACK);
			editText.setVisibility(View.GONE);
			cancelText.setVisibility(View.GONE);
		}

		if (filterType == 3) {
			url = "https://api.photo-reward.example/app/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

			allButton.setBackgroundColor(getResources().getColor(R.color.trans_btn));
			allButton.setTextColor(getResources().getColor(R.color.qiezi_orange));
			soldButton.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
			soldButton.setTextColor(getResources().getColor(R.color.qiezi_white));
			editText.setVisibility(View.GONE);
			cancelText.setVisibility(View.GONE);
		}

		String requestURL = app.buildSignedUrl(url);
		// The filter is copied into a final local so that the response is stored under the filter
		// that was requested, even if the user switches filter before it arrives.
		final int requestFilter = filterType;

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(requestURL, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				// Stores the response under category requested filter + 3. For example, filter 1 gives 4
				// and filter 3 gives 6.
				photoDb.readphoto((String) obj, 0, requestFilter + 3);

				// Refreshing goes through the handler rather than being done directly in the
				// callback.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onLoading(long l, long l2) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errno, String strMsg) {
				// A failed request still triggers a refresh, so the spinner is replaced by a grid
				// built from whatever the store already holds.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	public void refreshList() {
		LinearLayout inforList = (LinearLayout) findViewById(R.id.myphoto_infor_list);
		if (inforList != null) {
			inforList.removeAllViews();

			// The grid is built with the current filterType and the edit and cancel labels.
			// Cancelling an edit rebuilds the grid through refreshList again.
			PhotoTableView tableView = new PhotoTableView(this, app, columnWidth, editText, cancelText, filterType, new PhotoTableView.EditListener() {
				@Override
				public void onEditStarted() {

				}

				@Override
				public void onEditCancelled() {
					refreshList();
				}
			});
			View l = tableView.createListView(1);

			inforList.addView(l);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are recycled only if they are set, then cleared so that no reference is held
		// after destruction.
		if (firstBitmap != null) {
			firstBitmap.recycle();
			firstBitmap = null;
		}
		if (secondBitmap != null) {
			secondBitmap.recycle();
			secondBitmap = null;
		}
	}
}
