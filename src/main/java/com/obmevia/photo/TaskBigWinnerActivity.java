/*
 * Shows one photo-reward contest as a screen with a banner and three tabs: task info, candidate
 * photos and a ranking. The contest is read from the local task store by the "taskid" extra.
 * Switching tabs sets currentTab and highlights its button; each photo tab then shows a spinner,
 * fetches a photo list over HTTP with the app cookie and builds a PhotoGridView list topped by a
 * header made for that tab. Each reply handler checks currentTab before drawing, so a late reply
 * for a tab the user has left is dropped. headerView and headerType are shared state: avatar
 * bitmaps, vote counts and results from the photo viewer are written into whichever header views
 * headerType selects, partly through the shared handler.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.DYJPic;
import com.obmevia.photo.model.DYJTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ImageUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.PhotoGridView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @description 悬赏大赛主页
 */
public class TaskBigWinnerActivity extends Activity {
	
	/** 应用程序 */
	private PhotoApplication app;
	/** 当前登陆状态 */
	private int loginState;
	/** 登陆提示框 */
	private AccountDialogs loginPrompt;
	/** 半屏宽度 */
	private int halfWidth;
	/** 进度提示框 */
	private AlertDialog uploadDialog = null;
	/** 拍摄浮窗 */
	private TaskPopupManager capturePopupBuilder;
	private TaskPopupManager loginHelper;
	/** 拍摄浮窗 */
	private PopupWindow capturePopup;
	/** 封面浮窗 */
	private PopupWindow coverPopup;
	/** 异步加载图片 */
	private net.tsz.afinal.FinalBitmap imageLoader;
	
	/** 返回按钮 */
	private ImageButton backButton;
	/** 分享按钮 */
	private ImageButton shareButton;
	/** 页标题 */
	private TextView titleView;
	/** banner图片 */
	private ImageView logoView;
	/** banner次数 */
	private TextView pvTimesView;
	
	/** 悬赏信息Button */
	private Button infoTabButton;
	/** 候选照片Button */
	private Button candidateTabButton;
	/** 排行榜Button */
	private Button rankTabButton;
	/** 拍摄按钮 */
	private ImageButton captureButton;
	
	/** 表头 */
	private View headerView;
	/** 表头类型 */
	private int headerType;
	/** 悬赏ID */
	private int taskid;
	/** 自己的排名 */
	private int myRank;
	/** 公司 */
	private Company company;
	/** 悬赏 */
	private DYJTask task;
	
	/** 当前选中的Tab */
	public int currentTab;

	/**
	 * Order matters here. initData fills halfWidth and task before initView sizes views and
	 * bindBanner reads the banner, and the info tab is drawn once before the detail request is
	 * sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_page_big_winner);
		
		initData();
		initView();
		bindBanner();
		showInfoTab();
		
		requestTaskDetail(taskid);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		app = (PhotoApplication) getApplication();
		DisplayMetrics metric = new DisplayMetrics();
		TaskBigWinnerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Half the screen width in pixels is the base unit for most sizes on this screen. A 1080
		// px screen gives 540, and an odd 1081 also gives 540 by integer division.
		halfWidth = metric.widthPixels / 2;
		
		loginPrompt = new AccountDialogs(TaskBigWinnerActivity.this, app);
		capturePopupBuilder = new TaskPopupManager(TaskBigWinnerActivity.this, app);
		
		taskid = getIntent().getExtras().getInt("taskid", 0);
		// The task is read from the local task store, and only when a nonzero taskid was passed.
		if(taskid != 0) task = app.getDyjTaskDb().getTaskByTaskid(taskid);
		
		imageLoader = net.tsz.afinal.FinalBitmap.create(TaskBigWinnerActivity.this);
		
		currentTab = 0;
		// Each time the screen opens, this clears the locally stored Pic rows of this task whose
		// cover column is 0; rows with other cover values stay.
		net.tsz.afinal.FinalDb.create(TaskBigWinnerActivity.this).
				deleteByWhere(Pic.class, "cover=0 and taskid=" + task.getTaskid());
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		backButton = (ImageButton) findViewById(R.id.topbar_return_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareButton = (ImageButton) findViewById(R.id.topbar_share_btn);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTask();
			}
		});
		
		titleView = (TextView) findViewById(R.id.topbar_title);
		
		RelativeLayout L = (RelativeLayout) findViewById(R.id.big_winner_logo);
		android.view.ViewGroup.LayoutParams logoViewLP = L.getLayoutParams();
		// The banner height is 7/18 of the doubled half width: 540 gives 1080 * 7 / 18 = 420 px.
		logoViewLP.height = halfWidth * 2 * 7 / 18;
		L.setLayoutParams(logoViewLP);
		logoView = (ImageView) findViewById(R.id.logo_pic);
		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the logo URL set by bindBanner. It stays null when the task has no
				// banner.
				String tag = (String) v.getTag();
				showCoverPopup(tag);
			}
		});
		
		pvTimesView = (TextView) findViewById(R.id.logo_pvtimes);
		// setTextSize takes scaled units, so the pixel size is divided by density first: 36 px at
		// density 3 becomes 12.
		pvTimesView.setTextSize(pxToDp(36));
		
		infoTabButton = (Button) findViewById(R.id.trans_btn_info);
		infoTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab already shown does nothing, so its list is not reloaded.
				if(currentTab != 0) {
					currentTab = 0;
					showInfoTab();
				}
			}
		});
		candidateTabButton = (Button) findViewById(R.id.trans_btn_candidate);
		candidateTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab != 1) {
					currentTab = 1;
					showCandidateTab();
				}
			}
		});
		rankTabButton = (Button) findViewById(R.id.trans_btn_rank);
		rankTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentTab != 2) {
					currentTab = 2;
					showRankTab();
				}
			}
		});
		
		// All three tab buttons share one params object whose width is a third of the screen: 540
		// * 2 / 3 = 360 px.
		LayoutParams transLP = (LayoutParams) infoTabButton.getLayoutParams();
		transLP.width = halfWidth * 2 / 3;
		infoTabButton.setLayoutParams(transLP);
		candidateTabButton.setLayoutParams(transLP);
		rankTabButton.setLayoutParams(transLP);
		
		captureButton = (ImageButton) findViewById(R.id.capturen_btn);
		captureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Login state is re-read on each tap, and index 0 is treated as logged out. After
				// a successful login the capture popup opens without a second tap.
				loginState = app.getUserIndex();
				if(loginState == 0) {
					loginPrompt.showLoginDialog(arg0, new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
							showCapturePopup(task.getTaskid());
						}
					});
				} else {
					showCapturePopup(task.getTaskid());
				}
			}
		});
	}
	
	/**
	 * Banner的绑定
	 */
	private void bindBanner() {
		// An empty banner shows a default image and leaves the tag unset. Otherwise the banner
		// loads asynchronously with a loading placeholder, and the tag holds the logo URL that a
		// banner tap opens in the cover popup.
		if(task.getBanner().equals("")) {
			logoView.setImageResource(R.drawable.defaultpng);
			
		} else {
			imageLoader.configLoadingImage(R.drawable.first_page_loading);
			imageLoader.display(logoView, task.getBanner());
			logoView.setTag(task.getLogo());
		}
		pvTimesView.setText(task.getPv() + "次浏览");
	}
	
	/**
	 * 排行榜Tab
	 */
	private void showRankTab() {
		// Unlike the info tab, both photo tabs show the top-bar share button.
		shareButton.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.big_winner_info_list)).removeAllViews();
		titleView.setText("排行榜");
		highlightTab(2);
		// The spinner fills the list area until a reply arrives; showInfoList then clears it
		// again.
		showProgress();
		// r=1 is the only difference from the candidate request.
		String url = "https://www.photo-site.example/dyjtd.php?t=" + taskid + "&b=0&s=16&r=1";
		url = app.buildSignedUrl(url);
		// Each request gets a FinalHttp from FinalHttpUtils and sends the app's cookie JSON as the
		// Cookie header.
		FinalHttp http = FinalHttpUtils.getFinalHttp(TaskBigWinnerActivity.this);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(Object response) {
				// buildRankHeader reads this task's DYJPic rows from the local store. The rows are
				// cleared before the grid parses the new reply, so no entries from an earlier load
				// remain.
				net.tsz.afinal.FinalDb.create(TaskBigWinnerActivity.this).
								deleteByWhere(DYJPic.class, "taskid=" + taskid);
				
				// This grid, built with type 1, only parses the reply. showInfoList builds a new
				// grid for the visible list.
				PhotoGridView photoGV = new PhotoGridView(TaskBigWinnerActivity.this,
														  app,
														  halfWidth, 
														  task.getTaskid(), 
														  1,
														  1,
														  0);
				photoGV.parsePhotoList((String) response, 0);
				// The user's own entry comes from the first element of photolist and the rank from
				// myrank. If photolist is missing, the JSONException is printed, me keeps its
				// default state and myRank keeps its previous value.
				DYJPic me = new DYJPic();
				try {
					JSONObject json = (JSONObject) new JSONTokener((String) response).nextValue();
					me.data((JSONObject) json.getJSONArray("photolist").get(0),
									taskid, 
									0);
					myRank = json.getInt("myrank");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is drawn only if the rank tab is still selected, because the reply can
				// arrive after the user has switched tabs.
				if(currentTab == 2) showInfoList(1, 1, me);
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
				Toast.makeText(TaskBigWinnerActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				// On failure the list is still drawn, and showInfoList puts an empty DYJPic in
				// place of null. This replaces the spinner.
				if(currentTab == 2) showInfoList(1, 1, null);
			}
		});
	}

	/**
	 * 候选照片Tab
	 */
	private void showCandidateTab() {
		// Here the cached DYJPic rows are cleared when the tab opens, before the request is sent,
		// not in the reply handler.
		net.tsz.afinal.FinalDb.create(TaskBigWinnerActivity.this).
				deleteByWhere(DYJPic.class, "taskid=" + taskid);
		shareButton.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.big_winner_info_list)).removeAllViews();
		titleView.setText("候选照片");
		highlightTab(1);
		showProgress();
		String url = "https://www.photo-site.example/dyjtd.php?t=" + taskid + "&b=0&s=16";
		url = app.buildSignedUrl(url);
		FinalHttp http = FinalHttpUtils.getFinalHttp(TaskBigWinnerActivity.this);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(Object response) {
				// The reply is parsed with type 0, the candidate mode. The visible list is built
				// later by showInfoList.
				PhotoGridView photoGV = new PhotoGridView(TaskBigWinnerActivity.this,
														  app,
														  halfWidth, 
														  task.getTaskid(), 
														  0,
														  1,
														  0);
				photoGV.parsePhotoList((String) response, 0);
				// me is filled only when myphotolist has at least one entry. An empty array or bad
				// JSON leaves it in its default state.
				DYJPic me = new DYJPic();
				try {
					JSONObject json = (JSONObject) new JSONTokener((String) response).nextValue();
					JSONArray photos = json.getJSONArray("myphotolist");
					if(photos.length() > 0) {
						me.data((JSONObject) photos.get(0),
										taskid, 
										0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(currentTab == 1) showInfoList(0, 1, me);
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
				Toast.makeText(TaskBigWinnerActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				if(currentTab == 1) showInfoList(0, 1, null);
			}
		});
	}

	/**
	 * 加载照片列表
	 */
	public void showInfoList(int type, int rank, DYJPic single) {
		// Builds the list for the selected photo tab: a fresh PhotoGridView with the given type,
		// rank and the photo id of single, then its RefreshListView and a header chosen by
		// currentTab. Both callers invoke it only while currentTab is 1 or 2, so the header built
		// here matches the list.
		LinearLayout parent = null;
		try {
			parent = (LinearLayout) findViewById(R.id.big_winner_info_list);
		} catch(NullPointerException npe) {
			return;
		}
		parent.removeAllViews();
		// A null single, which comes from a failed request, becomes an empty DYJPic so that
		// getPhotoid and the header builders can read it.
		if(single == null) single = new DYJPic();
		PhotoGridView photoGV = new PhotoGridView(TaskBigWinnerActivity.this,
				app, 
				halfWidth, 
				task.getTaskid(), 
				type,
				rank,
				single.getPhotoid());
		RefreshListView list = photoGV.createListView();
		
		// Case 1 builds the candidate header with its search box and case 2 builds the ranking
		// header. Each one sets headerView and headerType before the header is attached.
		switch (currentTab) {
		case 1:
			buildPersonalHeader(single);
			break;
		case 2:
			buildRankHeader(single);
			break;
		}
		list.addHeaderView(headerView);
		parent.addView(list);
	}

	/**
	 * 候选Tab的Header
	 */
	private void buildPersonalHeader(final DYJPic single) {
		// headerType 0 sends later avatar bitmaps, vote counts and viewer results to the
		// personal_* views of this layout, until a search switches it to 1.
		headerType = 0;
		headerView = getLayoutInflater().inflate(R.layout.photo_bigwinner_list_header_c, null);
		
		RelativeLayout photoSelf = (RelativeLayout) headerView.findViewById(R.id.custom_panel_personal_left);
		RelativeLayout search = (RelativeLayout) headerView.findViewById(R.id.custom_panel_personal_right);
		// Both halves of the personal panel are square, halfWidth on each side: 540 x 540 on a
		// 1080 px screen.
		ViewGroup.LayoutParams LP = photoSelf.getLayoutParams();
		LP.width = halfWidth;
		LP.height = halfWidth;
		photoSelf.setLayoutParams(LP);
		ViewGroup.LayoutParams LP_S = search.getLayoutParams();
		LP_S.width = halfWidth;
		LP_S.height = halfWidth;
		search.setLayoutParams(LP_S);
		
		//search
		final EditText searchText = (EditText) headerView.findViewById(R.id.search_text);
		searchText.setTextSize(pxToDp(44));
		ImageView searchBtn = (ImageView) headerView.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadDialog = DialogUtils.showUploadDialog(TaskBigWinnerActivity.this,
															"正在搜索...");
				// The regex replace puts in the task id and the text typed in the search box,
				// unchanged.
				String url = "https://www.photo-site.example/dyjsearch.php?t=TASK_ID&s=PHOTO_ID";
				url = url.replaceAll("TASK_ID", "" + taskid);
				url = url.replaceAll("PHOTO_ID", "" + searchText.getText().toString());
				FinalHttp http = FinalHttpUtils.getFinalHttp(TaskBigWinnerActivity.this);
				http.addHeader("Cookie", app.getCookieJson());
				http.get(url, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object response) {
						// The progress dialog is closed before the reply is read, on success and
						// on failure alike.
						if(uploadDialog != null) {
							uploadDialog.dismiss();
						}
						DYJPic search = new DYJPic();
						try {
							JSONObject json = (JSONObject) new JSONTokener((String) response).nextValue();
							// An empty object shows the failure dialog. getJSONArray then throws,
							// the exception is printed, and buildSearchIdHeader still runs with
							// the unfilled DYJPic.
							if(json.length() == 0) {
								DialogUtils.showFinishDialog(
										TaskBigWinnerActivity.this,
										"搜索失败，请检查网络环境",
										new DialogUtils.DialogActions() {
											
											@Override
											public void share() {
											}
											
											@Override
											public void finish() {
											}
										});
							}
							JSONArray photos = json.getJSONArray("photolist");
							if(photos.length() > 0) {
								search.data((JSONObject) photos.get(0),
												taskid, 
												0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after every successful reply, whether or not a photo was
						// found, so the search panel is shown or hidden by the photo id.
						buildSearchIdHeader(search);
					}
					
					@Override
					public void onFailure(Throwable t, int strMsg, String msg) {
						if(uploadDialog != null) {
							uploadDialog.dismiss();
						}
						Toast.makeText(TaskBigWinnerActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		//show me
		RelativeLayout selfPanel = (RelativeLayout) headerView.findViewById(R.id.custom_panel_personal);
		// The own-photo panel is shown only when the user has a photo in this contest, that is, a
		// nonzero photo id.
		if(single != null) {
			if(single.getPhotoid() != 0) {
				selfPanel.setVisibility(View.VISIBLE);
			} else {
				selfPanel.setVisibility(View.GONE);
			}
		}
		ImageView photo = (ImageView) headerView.findViewById(R.id.personal_photo);
		// The thumbnail and original URLs are built on the storage bucket host from OssConfig. The
		// original URL is kept as the tag.
		imageLoader.display(photo, "http://" + 
							  OssConfig.ossBucketHost +
							  "/" + single.getThumbnail());
		photo.setTag("http://" + 
				  OssConfig.ossBucketHost +
				  "/" + single.getOriginal());
		final int photoId = single.getPhotoid();
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskBigWinnerActivity.this, 
								DYJPhotoShowActivity.class);
				intent.putExtra("taskid", taskid);
				intent.putExtra("sold", 0);
				intent.putExtra("pid", photoId);
				intent.putExtra("single", 1);
				// Request code 1 makes onActivityResult copy the returned vote count into this
				// header's like count.
				startActivityForResult(intent, 1);
			}
		});
		RelativeLayout mask = (RelativeLayout) headerView.findViewById(R.id.personal_photo_mask);
		LP = mask.getLayoutParams();
		// The caption strip is an eighth of the photo area less 14 dp: at density 3, (540 - 42) /
		// 8 = 62 px.
		LP.height = (halfWidth - dpToPx(14)) / 8;
		mask.setLayoutParams(LP);
		TextView info = (TextView) headerView.findViewById(R.id.personal_photo_id);
		info.setTextSize(pxToDp(44));
		info.setText("ID: " + single.getPhotoid());
		TextView location = (TextView) headerView.findViewById(R.id.personal_photo_location);
		location.setTextSize(pxToDp(44));
		location.setText(single.getLocation());
		
		ImageView head = (ImageView) headerView.findViewById(R.id.personal_head);
		// null, an empty string and the literal text "null" all get the default avatar. Otherwise
		// the round avatar is requested with the shared handler passed in, and handler case 6 puts
		// a Bitmap into the avatar view that headerType selects.
		if(single.getUserhead() == null || 
				single.getUserhead().length() <= 0 ||
				single.getUserhead().equals("null")) {
			head.setImageResource(R.drawable.v3userheader);
		} else {
			new ImageUtils().getCircleHeader("http://www.photo-api.example/" + 
					single.getUserhead(), handler);
		}
		// The user id tag is read back as an Integer by the click that opens that user's space
		// page.
		head.setTag(single.getUid());
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskBigWinnerActivity.this, SpaceActivity6.class);
				intent.putExtra("uid", (Integer) v.getTag());
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		
		TextView name = (TextView) headerView.findViewById(R.id.personal_name);
		name.setTextSize(pxToDp(50));
		name.setText(single.getUsername());
		
		TextView check = (TextView) headerView.findViewById(R.id.personal_check_info);
		check.setTextSize(pxToDp(44));
		// stat 0 shows the upload time with an under-review note. stat 1 hides that text and shows
		// the vote count. Any other stat leaves the layout's text as it is.
		if(single.getStat() == 0) {
			check.setText("您于" + single.getTime() + "上传的照片正在审核中。");
		} else if(1 == single.getStat()) {
			check.setVisibility(View.GONE);
			((LinearLayout) headerView.findViewById(R.id.personal_like_info)).setVisibility(View.VISIBLE);
			((TextView) headerView.findViewById(R.id.personal_like_txt)).
											setTextSize(pxToDp(46));
			TextView likeNum = (TextView) headerView.findViewById(R.id.personal_like_num);
			likeNum.setTextSize(pxToDp(46));
			likeNum.setText(String.valueOf(single.getTicket()));
		}
	}
	
	/**
	 * 搜索Header
	 */
	private void buildSearchIdHeader(final DYJPic single) {
		// Fills the search panel inside the candidate header already held in headerView, so it
		// must run after buildPersonalHeader. headerType 1 sends later avatar bitmaps, vote counts
		// and viewer results to the searchid_* views.
		headerType = 1;
		RelativeLayout selfPanel = (RelativeLayout) headerView.findViewById(R.id.custom_panel_searchid);
		// A photo id of 0 means no match, and the panel is hidden.
		if(single.getPhotoid() != 0) {
			selfPanel.setVisibility(View.VISIBLE);
			
			RelativeLayout photoSelf = (RelativeLayout) headerView.findViewById(R.id.custom_panel_searchid_left);
			RelativeLayout search = (RelativeLayout) headerView.findViewById(R.id.custom_panel_searchid_right);
			ViewGroup.LayoutParams LP = photoSelf.getLayoutParams();
			LP.width = halfWidth;
			LP.height = halfWidth;
			photoSelf.setLayoutParams(LP);
			ViewGroup.LayoutParams LP_S = search.getLayoutParams();
			LP_S.width = halfWidth;
			LP_S.height = halfWidth;
			search.setLayoutParams(LP_S);
			
			ImageView photo = (ImageView) headerView.findViewById(R.id.searchid_photo);
			imageLoader.display(photo, "http://" + 
								  OssConfig.ossBucketHost +
								  "/" + single.getThumbnail());
			photo.setTag("http://" + 
					  OssConfig.ossBucketHost +
					  "/" + single.getOriginal());
			// The task and photo ids are copied into finals for the click listeners, which pass
			// them to the viewer and to voteForPhoto.
			final int taskId = single.getTaskid();
			final int photoId = single.getPhotoid();
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TaskBigWinnerActivity.this, 
									DYJPhotoShowActivity.class);
					intent.putExtra("taskid", taskId);
					intent.putExtra("sold", 0);
					intent.putExtra("pid", photoId);
					intent.putExtra("single", 1);
					startActivityForResult(intent, 1);
				}
			});
			RelativeLayout mask = (RelativeLayout) headerView.findViewById(R.id.searchid_photo_mask);
			LP = mask.getLayoutParams();
			LP.height = (halfWidth - dpToPx(14)) / 8;
			mask.setLayoutParams(LP);
			TextView info = (TextView) headerView.findViewById(R.id.searchid_photo_id);
			info.setTextSize(pxToDp(44));
			info.setText("ID: " + single.getPhotoid());
			TextView location = (TextView) headerView.findViewById(R.id.searchid_photo_location);
			location.setTextSize(pxToDp(44));
			location.setText(single.getLocation());
			
			ImageView head = (ImageView) headerView.findViewById(R.id.searchid_head);
			if(single.getUserhead() == null || 
					single.getUserhead().length() <= 0 ||
					single.getUserhead().equals("null")) {
				head.setImageResource(R.drawable.v3userheader);
			} else {
				new ImageUtils().getCircleHeader("http://www.photo-api.example/" + 
						single.getUserhead(), handler);
			}
			head.setTag(single.getUid());
			head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TaskBigWinnerActivity.this, SpaceActivity6.class);
					intent.putExtra("uid", (Integer) v.getTag());
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			});
			
			TextView name = (TextView) headerView.findViewById(R.id.searchid_name);
			name.setTextSize(pxToDp(50));
			name.setText(single.getUsername());
			
			// A vote cast from the search result reaches searchid_like_num through handler case 7,
			// because headerType is now 1.
			ImageView vote = (ImageView) headerView.findViewById(R.id.searchid_like_iv);
			vote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					voteForPhoto(taskId, photoId);
				}
			});
			TextView likeNum = (TextView) headerView.findViewById(R.id.searchid_like_num);
			likeNum.setTextSize(pxToDp(46));
			likeNum.setText(String.valueOf(single.getTicket()));
		} else {
			selfPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 排行榜Tab的Header
	 */
	private void buildRankHeader(DYJPic single) {
		// headerType is 0 because this layout reuses the personal_* ids, so handler and result
		// updates land on the rank-one card.
		headerType = 0;
		headerView = getLayoutInflater().inflate(R.layout.photo_bigwinner_list_header_r, null);
		((RelativeLayout) headerView.findViewById(R.id.search_panel)).setVisibility(View.GONE);

		//selfpanel
		RelativeLayout selfPanel = (RelativeLayout) headerView.findViewById(R.id.rank_self_panel);
		// Called through showInfoList, single is non-null, so the own-rank panel is made visible
		// there.
		if(single != null) {
			selfPanel.setVisibility(View.VISIBLE);
		}
		ImageView selfBg = (ImageView) headerView.findViewById(R.id.self_bg);
		android.view.ViewGroup.LayoutParams bgLP = selfBg.getLayoutParams();
		String.valueOf(myRank).length();
		// The background width grows with the number of digits in myRank: rank 57 gives 460 + 23 *
		// 2 = 506 px.
		bgLP.width = 460 + 23 * String.valueOf(myRank).length();
		selfBg.setLayoutParams(bgLP);
		TextView num = (TextView) headerView.findViewById(R.id.self_num);
		num.setTextSize(pxToDp(46));
		num.setText("您当前的排名： " + myRank);
		
		// 排名第一的照片
		List<DYJPic> tops = net.tsz.afinal.FinalDb.create(TaskBigWinnerActivity.this).
				findAllByWhere(DYJPic.class, "stat = 1 and taskid=" + taskid, "id");
		// Its first entry drives the rank-one card and its vote button. An empty list gives a blank card.
		final DYJPic top = tops.isEmpty() ? new DYJPic() : tops.get(0);
		
		ImageView likeView = (ImageView) headerView.findViewById(R.id.rank_like_heart);
		// The vote heart appears only when a rank-one entry exists.
		likeView.setVisibility(tops.isEmpty() ? View.GONE : View.VISIBLE);
		final int taskId = top.getTaskid();
		final int photoId = top.getPhotoid();
		likeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				voteForPhoto(taskId, photoId);
			}
		});
		
		RelativeLayout photoSelf = (RelativeLayout) headerView.findViewById(R.id.custom_panel_personal_left);
		RelativeLayout search = (RelativeLayout) headerView.findViewById(R.id.custom_panel_personal_right);
		ViewGroup.LayoutParams LP = photoSelf.getLayoutParams();
		LP.width = halfWidth;
		// The rank card halves are 14 dp shorter than they are wide: at density 3, 540 - 42 = 498
		// px high.
		LP.height = halfWidth - dpToPx(14);
		photoSelf.setLayoutParams(LP);
		ViewGroup.LayoutParams LP_S = search.getLayoutParams();
		LP_S.width = halfWidth;
		LP_S.height = halfWidth - dpToPx(14);
		search.setLayoutParams(LP_S);
		
		// A rank badge view is inflated and added into the right half each time the header is
		// built.
		View view = getLayoutInflater().inflate(R.layout.rank_image, null);
		ImageView rankImage = (ImageView) view.findViewById(R.id.rank_image);
		rankImage.setImageResource(R.drawable.rank_1st);
		search.addView(view);
		
		ImageView photo = (ImageView) headerView.findViewById(R.id.personal_photo);
		imageLoader.display(photo, "http://" + 
							  OssConfig.ossBucketHost +
							  "/" + top.getThumbnail());
		photo.setTag("http://" + 
				  OssConfig.ossBucketHost +
				  "/" + top.getOriginal());
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskBigWinnerActivity.this, 
								DYJPhotoShowActivity.class);
				intent.putExtra("taskid", taskId);
				intent.putExtra("sold", 0);
				intent.putExtra("pid", photoId);
				// The viewer is opened with startActivity, so a vote cast there does not come back
				// through onActivityResult.
				startActivity(intent);
			}
		});
		RelativeLayout mask = (RelativeLayout) headerView.findViewById(R.id.personal_photo_mask);
		LP = mask.getLayoutParams();
		LP.height = (halfWidth - dpToPx(14)) / 8;
		mask.setLayoutParams(LP);
		TextView info = (TextView) headerView.findViewById(R.id.personal_photo_id);
		info.setTextSize(pxToDp(44));
		info.setText("ID: " + top.getPhotoid());
		TextView location = (TextView) headerView.findViewById(R.id.personal_photo_location);
		location.setTextSize(pxToDp(44));
		location.setText(top.getLocation());
		
		ImageView head = (ImageView) headerView.findViewById(R.id.personal_head);
		if(top.getUserhead() == null || 
				top.getUserhead().length() <= 0 ||
				top.getUserhead().equals("null")) {
			head.setImageResource(R.drawable.v3userheader);
		} else {
			new ImageUtils().getCircleHeader("http://www.photo-api.example/" + 
					top.getUserhead(), handler);
		}
		head.setTag(top.getUid());
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskBigWinnerActivity.this, SpaceActivity6.class);
				intent.putExtra("uid", (Integer) v.getTag());
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		
		TextView name = (TextView) headerView.findViewById(R.id.personal_name);
		name.setTextSize(pxToDp(50));
		name.setText(top.getUsername());
		
		((TextView) headerView.findViewById(R.id.personal_check_info)).setVisibility(View.GONE);
		((LinearLayout) headerView.findViewById(R.id.personal_like_info)).setVisibility(View.VISIBLE);
		((TextView) headerView.findViewById(R.id.personal_like_txt)).
										setTextSize(pxToDp(46));
		// The rank-one card always shows the vote count, with the review text hidden.
		TextView likeNum = (TextView) headerView.findViewById(R.id.personal_like_num);
		likeNum.setTextSize(pxToDp(46));
		likeNum.setText(String.valueOf(top.getTicket()));
	}

	/**
	 * 添加进度条
	 */
	public void showProgress() {
		// 容器
		ProgressBar bar = new ProgressBar(TaskBigWinnerActivity.this);
		// The list area is emptied first, so the spinner is its only child.
		LinearLayout big_winner_info_list = (LinearLayout) TaskBigWinnerActivity.this.findViewById(R.id.big_winner_info_list);
		big_winner_info_list.removeAllViews();
		big_winner_info_list.addView(bar);
		// The params are read after addView because the LinearLayout assigns its own LayoutParams
		// when adding. The spinner is then 100 px wide, full height and centred.
		LayoutParams LP = (LayoutParams) bar.getLayoutParams();
		LP.height = LayoutParams.MATCH_PARENT;
		LP.width = 100;
		LP.gravity = Gravity.CENTER;
		bar.setLayoutParams(LP);
	}
	
	/**
	 * 悬赏Tab
	 */
	@SuppressWarnings("deprecation")
	private void showInfoTab() {
		if(company == null) {
		}
		// Replaces the list area with the info layout. The top-bar share button is hidden on this
		// tab, and the layout's own share button is used instead.
		LinearLayout parent = (LinearLayout) TaskBigWinnerActivity.this.findViewById(R.id.big_winner_info_list);
		parent.removeAllViews();
		shareButton.setVisibility(View.GONE);
		titleView.setText("悬赏信息");
		highlightTab(0);
		View view = getLayoutInflater().inflate(R.layout.task_bigwinner_info, null);
		parent.addView(view);
		
		TextView price = (TextView) view.findViewById(R.id.task_infor_price);
		price.setText("￥" + task.getPrice());
		price.getPaint().setFakeBoldText(false);
		Button applyBtn = (Button) view.findViewById(R.id.task_infor_apply_btn);
		// The task is carried in the tag, and the click passes its id to checkAndApplyTask. The
		// button is hidden right after, so the apply state image is what shows.
		applyBtn.setTag(task);
		applyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DYJTask task = (DYJTask) v.getTag();
				checkAndApplyTask(v, task.getTaskid());
			}
		});
		applyBtn.setVisibility(View.GONE);
		ImageView applyState = (ImageView) view.findViewById(R.id.task_infor_apply_stat);
		applyState.setImageResource(R.drawable.v3save);
		
		// This is looked up on the activity, and it finds the button only because the info view
		// was added to the content just above.
		Button shareBtn = (Button) findViewById(R.id.task_infor_share_btn);
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTask();
			}
		});
		
		TextView title = (TextView) view.findViewById(R.id.task_infor_title);
		title.setText(task.getTitle());
		title.getPaint().setFakeBoldText(false);
		
		TextView place = (TextView) view.findViewById(R.id.task_infor_place);
		place.setText("不限制拍照地点");
		place.getPaint().setFakeBoldText(false);
		
		TextView starttime = (TextView) view.findViewById(R.id.task_infor_starttime);
		// Every 00:00:00 is removed, so a date-time ending at midnight keeps the date and a
		// trailing space.
		starttime.setText(task.getStarttime().replaceAll("00:00:00", ""));
		starttime.getPaint().setFakeBoldText(false);
		
		TextView endtime = (TextView) view.findViewById(R.id.task_infor_endtime);
		endtime.setText(task.getEndtime().replaceAll("00:00:00", ""));
		endtime.getPaint().setFakeBoldText(false);
		
		TextView desc = (TextView) view.findViewById(R.id.task_infor_description);
		desc.setText(task.getDes());
		desc.getPaint().setFakeBoldText(false);
		
		// 将描述中的链接（电话除外）替换为应用内打开的链接
		CharSequence text = desc.getText();  
        // Spans are present only if the TextView turned parts of the text into links, for example
        // through autoLink. Otherwise the text stays as it was set.
        if (text instanceof Spannable) {  
            int end = text.length();  
            Spannable sp = (Spannable) desc.getText();  
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);  
            // All spans are dropped. Each link whose URL lacks tel: then gets a LinkSpan over the
            // same range, while links with tel: are not added back and end up as plain text.
            ssb.clearSpans();
            for (URLSpan span : urls) {
            	if(span.getURL().indexOf("tel:") < 0) {
	                LinkSpan myURLSpan = new LinkSpan(span.getURL());  
	                ssb.setSpan(myURLSpan, sp.getSpanStart(span),  
	                        sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
	                
            	}
            }  
            desc.setText(ssb);  
        } 
	}
	
	/**
	 * 控制Tab的变色
	 * 
	 * @param id 选中的Tab
	 */
	private void highlightTab(int id) {
		// The selected tab gets a solid color and the others the menu drawable. An id outside 0 to
		// 2 changes nothing.
		switch (id) {
		case 0:
			infoTabButton.setBackgroundColor(0xFF619C02);
			candidateTabButton.setBackgroundResource(R.drawable.v1menuselect);
			rankTabButton.setBackgroundResource(R.drawable.v1menuselect);
			break;
		case 1:
			infoTabButton.setBackgroundResource(R.drawable.v1menuselect);
			candidateTabButton.setBackgroundColor(0xFF619C02);
			rankTabButton.setBackgroundResource(R.drawable.v1menuselect);
			break;
		case 2:
			infoTabButton.setBackgroundResource(R.drawable.v1menuselect);
			candidateTabButton.setBackgroundResource(R.drawable.v1menuselect);
			rankTabButton.setBackgroundColor(0xFF619C02);
			break;
		}
	}
	
	/**
	 * 分享任务
	 */
	@SuppressWarnings("deprecation")
	private void shareTask() {
		if(task == null) {
			Toast.makeText(TaskBigWinnerActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();;
		} else {
			// The share title and text are both the description, and the share link carries the
			// task id. ShareCallback appends that link to the text on three platforms.
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");
			oks.setTitle(task.getDes());
			oks.setTitleUrl("http://www.photo-site.example/wap/index.html?tid=" + task.getTaskid());
			oks.setText(task.getDes());
			oks.setImageUrl("http://www.photo-api.example/" + task.getLogo());
			oks.setUrl("http://www.photo-site.example/wap/index.html?tid=" + task.getTaskid());
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.photo-site.example/wap/index.html");
			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122620f);
			oks.setLongitude(113.372340f);
			oks.setSilent(false);
			// 自定义不同平台的字段内容
			oks.setShareContentCustomizeCallback(new ShareCallback()); 
			
			oks.show(TaskBigWinnerActivity.this);
		}
	}
	
	/**
	 * 分享任务
	 */
	@SuppressWarnings("deprecation")
	private void shareTaskById(int taskId) {
		// The incoming id is reduced by 10000000 before it goes into the links, so 10000123
		// becomes 123. The title, text and image still come from this screen's task.
		taskId = taskId - 10000000;
		if(task == null) {
			Toast.makeText(TaskBigWinnerActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();;
		} else {
			OnekeyShare oks = new OnekeyShare();
		
			oks.setAddress("");
			oks.setTitle(task.getTitle());
			oks.setText(task.getDes());
			oks.setImageUrl("http://www.photo-api.example/" + task.getLogo());
			oks.setUrl("http://www.photo-site.example/app/taskshow/" + taskId + "/edit/1");
			oks.setTitleUrl("http://www.photo-site.example/app/taskshow/" + taskId + "/edit/1");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl("http://www.photo-site.example");
			oks.setVenueName("Southeast in China");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setLatitude(23.122620f);
			oks.setLongitude(113.372340f);
			oks.setSilent(false);
			oks.setShareContentCustomizeCallback(new ShareCallback());  
			oks.show(TaskBigWinnerActivity.this);
		}
	}

	/**
	 * 分享到新浪微博、短信和腾讯微博时在文本后附上链接
	 */
	public class ShareCallback implements ShareContentCustomizeCallback{   

		public void onShare(Platform platform, Platform.ShareParams paramsToShare) { 

			// The link is appended with no separator, for the three platforms matched by name.
			// Other platforms keep the text set by the caller.
			if(SinaWeibo.NAME.equals(platform.getName())) { 
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl()); 
			}
			
			if(platform.getName().equals("ShortMessage")) {
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			}
			
			if(platform.getName().equals("TencentWeibo")){
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			}
		}   

	} 
	
	/**
	 * 检查并申请
	 */
	public void checkAndApplyTask(View arg0, int taskid){
		// When logged out, only the login dialog opens. Its success callback is empty, so the
		// apply request is sent only on a later tap.
		if(app.getUserIndex() == 0) {
			loginPrompt.showLoginDialog(arg0, new AccountDialogs.LoginCallback() {
				@Override
				public void onSuccess() {
					
				}
			});
		} else {
			requestApplyTask(taskid);
		}
	}
	
	/**
	 * 申请任务
	 * 
	 * @param taskId 悬赏ID
	 */
	public void requestApplyTask(final int taskId) {
		// Only TASK_ID is replaced here. The other placeholders go to buildSignedUrl as they are.
		String url = "https://www.photo-api.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("TASK_ID", taskId + "");
		url = app.buildSignedUrl(url);
		FinalHttp http = FinalHttpUtils.getFinalHttp(TaskBigWinnerActivity.this);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				// A reply made only of digits, including the empty string, is ignored. Anything
				// else is read as JSON.
				if(!isNumeric((String) response)) {
					try {
						JSONObject json = (JSONObject) new JSONTokener((String) response).nextValue();
						String sum = json.getString("sum");
						// The total is stored with setLayoutJson before message 13 is shown,
						// because that message reads it back through getLayoutJson. JSON and cast
						// errors are swallowed, and no message appears.
						app.getTaskManager().changeSaved(taskId);
						app.setLayoutJson(sum);
						refreshTaskInfo();
						showMessageDialog(13);
					} catch (JSONException jsone) {
					} catch(ClassCastException cce) {}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
			}
		});
	}
	
	/**
	 * 刷新悬赏
	 */
	public void refreshTaskInfo() {
		// Only the info tab is redrawn, from the task re-read from the local store. On the photo
		// tabs nothing changes.
		if(currentTab == 0) {
			task = app.getDyjTaskDb().getTaskByTaskid(task.getTaskid());
			showInfoTab();
		}
	}
	
	/**
	 * 判断是否为整数
	 * 
	 * @param str 传入的字符串
	 * @return 是整数返回true,否则返回false
	 */
	public static boolean isNumeric(String str) {
		// [0-9]* also matches the empty string, so "" counts as numeric while "-1" does not. The
		// pattern is compiled on each call.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	
	/**
	 * 提示框
	 * 
	 * @param ID 提示信息编号
	 */
	public void showMessageDialog(int ID) {
		// The dialog is shown before its window content is replaced with alert_dialog, which holds
		// the text view and the close button.
		final AlertDialog dialogA = new AlertDialog.Builder(this).create();
		dialogA.show();
		Window window = dialogA.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button btn = (Button) window.findViewById(R.id.alertbtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogA.dismiss();
			}
		});

		TextView txt = (TextView) window.findViewById(R.id.alert_text);

		// Each known ID sets one text. An ID outside 1 to 17 leaves the layout's default text.
		if (ID == 1) {
			txt.setText("用户名格式不正确。");
		}
		if (ID == 2) {
			txt.setText("两次密码输入不一致。");
		}
		if (ID == 3) {
			txt.setText("注册成功。");
		}
		if (ID == 4) {
			txt.setText("注册不成功。");
		}
		if (ID == 5) {
			txt.setText("密码不能为空。");
		}
		if (ID == 6) {
			txt.setText("登录成功。");
			if (loginHelper != null) {
			}
		}
		if (ID == 7) {
			txt.setText("登录失败，请检查用户名和密码。");
		}
		if (ID == 8) {
			txt.setText("请查看您的邮箱或短信。");
		}
		if (ID == 9) {
			txt.setText("重置密码失败，请检查用户名是否正确。");
		}
		if (ID == 10) {
			txt.setText("该帐户已经注册。");
		}
		if (ID == 11) {
			txt.setText("成功抢到任务。");
		}
		if (ID == 12) {
			txt.setText("网络环境故障，请稍后再试。");
		}
		if (ID == 13) {
			// Message 13 appends the total stored by requestApplyTask.
			txt.setText("成功抢到任务。\n领取任务的总额已达 " + app.getLayoutJson() + " 元。");
		}
		if (ID == 14) {
			txt.setText("系统忙，请稍后再试。");
		}
		if (ID == 15) {
			txt.setText("请勾选“已阅读并同意《用户协议》”。");
		}
		if (ID == 16) {
			txt.setText("你有新消息。");
		}
		if (ID == 17) {
			txt.setText("投票成功。");
		}
	}
	
	/**
	 * 弹出拍摄浮窗
	 */
	private void showCapturePopup(int taskid) {
		// The popup is created once and reused. Only its task id is updated before each show at
		// the bottom, anchored to the capture button.
		capturePopupBuilder.setTaskid(taskid);
		if(capturePopup == null) {
			capturePopup = capturePopupBuilder.getCapturePopup();
		}
		capturePopup.showAtLocation((View) findViewById(R.id.capturen_btn), 
									Gravity.BOTTOM, 
									0, 
									0);
		capturePopup.update();
	}
	
	/**
	 * Cover浮窗
	 */
	public void showCoverPopup(String url) {
		// The popup is created once: focusable, outside-touchable and filling the screen. A tap
		// anywhere on its content dismisses it.
		if(coverPopup == null) {
			FrameLayout popupWin = (FrameLayout) LayoutInflater.from(TaskBigWinnerActivity.this).inflate(R.layout.task_cover_show, null);
			coverPopup = new PopupWindow(TaskBigWinnerActivity.this);
			coverPopup.setFocusable(true);  
			coverPopup.setOutsideTouchable(true);
			coverPopup.setContentView(popupWin);
			coverPopup.setWidth(LayoutParams.MATCH_PARENT);
			coverPopup.setHeight(LayoutParams.MATCH_PARENT);
			popupWin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(coverPopup != null) {
						coverPopup.dismiss();
					}
				}
			});
		}
		ImageView cover = (ImageView) coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);
		imageLoader.configLoadingImage(R.drawable.v1publogo);
		imageLoader.display(cover, url);
		// The popup is shown at the bottom centre, offset 100 px upward.
		coverPopup.showAtLocation((View) findViewById(R.id.big_winner_info_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		coverPopup.update();
		FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) cover.getLayoutParams();
		// The cast applies before the multiplication, so this is integer math: 540 * 5 / 2 = 1350
		// px. The size is set after the popup is shown.
		LP.height = (int) ((float) halfWidth) * 5 / 2;
		LP.width = (int) ((float) halfWidth) * 5 / 2;
		cover.setLayoutParams(LP);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * 请求任务数据
	 * 
	 * @param taskId 悬赏ID
	 */
	public void requestTaskDetail(int taskId) {
		// The task id is appended after signing, so it is not part of the string passed to
		// buildSignedUrl.
		String url = app.buildSignedUrl("https://www.photo-api.example/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION") + "&t=" + taskId;
		FinalHttp http = FinalHttpUtils.getFinalHttp(TaskBigWinnerActivity.this);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(Object response) {
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
			}
		});
	}
	
	/**
	 * 投票
	 * 
	 * @param taskId 悬赏ID
	 * @param photoId 照片ID
	 */
	private void voteForPhoto(final int taskId, final int photoId){
		String url = "https://www.photo-api.example/qzxs/dyjvote.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// Both placeholders are replaced before signing, so the ids are part of the signed string.
		url = url.replaceAll("TASK_ID", "" + taskId);
		url = url.replaceAll("PHOTO_ID", "" + photoId);
		url = app.buildSignedUrl(url);
		FinalHttp http = FinalHttpUtils.getFinalHttp(TaskBigWinnerActivity.this);
		http.addHeader("Cookie", app.getCookieJson());
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject json = (JSONObject) new JSONTokener((String) response).nextValue();
					String votes;
					String info;
					// A missing stat becomes -1 and matches no case, so nothing is shown. stat 0
					// and stat 2 only show the server's infor text.
					int stat = json.has("stat") ? json.getInt("stat") : -1;
					switch (stat) {
					case 0:
						info = json.has("infor") ? json.getString("infor") : "";
						showAlertText(info);
						break;
					case 1:
						// votes defaults to "0" when absent. A value that does not parse as an int
						// is still posted to the handler; only the local row is left unchanged.
						votes = json.has("votes") ? json.getString("votes") : "0";
						net.tsz.afinal.FinalDb db = net.tsz.afinal.FinalDb.create(TaskBigWinnerActivity.this);
						List<DYJPic> piclist = db.findAllByWhere(DYJPic.class, 
								"taskid = " + taskId + " and photoid = " + photoId);
						// The local row is updated only if it exists and votes parses as an int.
						if(!piclist.isEmpty()) {
							DYJPic pic = piclist.get(0);
							try {
								pic.setTicket(Integer.parseInt(votes));
								db.update(pic, "taskid = " + taskId + " and photoid = " + photoId);
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
						// what 7 makes the handler write the count into the like view that
						// headerType selects.
						Message msg = handler.obtainMessage();
						msg.what = 7;
						msg.obj = votes;
						handler.sendMessage(msg);
						
						info = json.has("infor") ? json.getString("infor") : "";
						showAlertText(info);
						break;
					case 2:
						info = json.has("infor") ? json.getString("infor") : "";
						showAlertText(info);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
			}
		});
	}
	
	/**
	 * 用于显示提示信息
	 * 
	 * @param text 提示信息
	 */
	public void showAlertText(String text) {
		// Works like showMessageDialog, but shows the given text as it is.
		final AlertDialog dialogA = new AlertDialog.Builder(this).create();
		dialogA.show();
		Window window = dialogA.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button btn = (Button) window.findViewById(R.id.alertbtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogA.dismiss();
			}
		});

		TextView txt = (TextView) window.findViewById(R.id.alert_text);

		txt.setText(text);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the keyboard is hidden when the focused view is an EditText and the
		// touch falls outside it. The event then goes on through the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (im != null) {
			           im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    }
			}
			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
     
	public boolean isTouchOutsideEditText(View v, MotionEvent ev) {  
		boolean result = false;
		// Only a focused EditText can give true; null or any other view gives false. The bounds
		// are strict inequalities, so a touch exactly on an edge counts as outside.
		if(v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], 
					top = l[1], 
					bottom = top + v.getHeight(), 
					right = left + v.getWidth();
			result = !(ev.getX() > left 
					&& ev.getX() < right 
					&& ev.getY() > top 
					&& ev.getY() < bottom);
		}
        return result;  
	}
	
	/**
	 * 活动返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1, from the photo viewer opened by a personal or search
		// header, is handled. Its "vote" extra goes into the like count that headerType selects.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode == 1) {
				Bundle b = data.getExtras();
				String vote = b.getString("vote");
				if(headerType == 0) {
					((TextView) headerView.findViewById(R.id.personal_like_num)).setText(vote);
				} else if(headerType == 1) {
					((TextView) headerView.findViewById(R.id.searchid_like_num)).setText(vote);
				}
			}
			break;
		}
	}
	
	/**
	 * DP转PX
	 * 
	 * @param dpValue
	 */
	public int dpToPx(float dpValue) {
	     float scale = getResources().getDisplayMetrics().density;
	     // Adding 0.5 before truncating rounds the result: 14 dp at density 3 is 42 px, and at
	     // density 2.75 it is 38.5 + 0.5 = 39.
	     return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * PX转DP
	 * 
	 * @param pxValue
	 */
	public int pxToDp(float pxValue) {
	     float scale = getResources().getDisplayMetrics().density;
	     // Rounds the same way as dpToPx: 44 px at density 3 is 14.67 + 0.5, truncated to 15.
	     return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * A link in the task description that opens its URL in WebShowActivity inside the app.
	 */
	private class LinkSpan extends ClickableSpan {
		private String url;

		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(TaskBigWinnerActivity.this, WebShowActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	//共用Handler
	public Handler handler = new Handler() {
		// Dispatches by what. 1 and 2 open the capture screen with photo source 1 or 2, and 1 also
		// closes the capture popup. 3 opens the viewer with pid in arg1 and sold in arg2. 4
		// redraws the info tab if it is shown, and 5 shares by task id. 6 sets an avatar Bitmap
		// and 7 a vote count, in the header views that headerType picks.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1: {
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.setClass(TaskBigWinnerActivity.this, TaskCaptureActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("photosource", 1);
					startActivity(intent);
					// Case 1 relies on the capture popup having been created by showCapturePopup.
					capturePopup.dismiss();
				}
				break;
			}
			case 2: {
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.setClass(TaskBigWinnerActivity.this, TaskCaptureActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				break;
			}
			case 3: {
				if (msg.obj != null) {
					Intent intent = new Intent();
					intent.setClass(TaskBigWinnerActivity.this, DYJPhotoShowActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("sold", Integer.valueOf(msg.arg2));
					intent.putExtra("pid", Integer.valueOf(msg.arg1));
					startActivity(intent);
				}
				break;
			}
			case 4: {
				if(currentTab == 0) showInfoTab();
				break;
			}
			case 5: {
				if (msg.obj != null) {
					// Casting an Object to int unboxes through Integer, so obj must be an Integer
					// here.
					shareTaskById((int) msg.obj);
				}
				break;
			}
			case 6: {
				if (msg.obj != null) {
					// Type 0 targets personal_head, which both the candidate and rank layouts
					// contain. Type 1 targets the search result's avatar.
					if(headerType == 0) {
						((ImageView)headerView.findViewById(R.id.personal_head)).setImageBitmap((Bitmap) msg.obj);
					} else if(headerType == 1) {
						((ImageView)headerView.findViewById(R.id.searchid_head)).setImageBitmap((Bitmap) msg.obj);
					}
				}
				break;
			}
			case 7: {
				if (msg.obj != null) {
					if(headerType == 0) {
						((TextView) headerView.findViewById(R.id.personal_like_num))
								.setText(msg.obj + "");;
					} else if(headerType == 1) {
						((TextView)headerView.findViewById(R.id.searchid_like_num))
								.setText(msg.obj + "");
					}
				}
				break;
			}
			}
		}
	};
}
