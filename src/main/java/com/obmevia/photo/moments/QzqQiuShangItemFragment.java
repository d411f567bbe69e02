/*
 * A list screen of "moments" loaded page by page from a server, with pull-to-refresh, load-more
 * and a first load that waits until the view exists and the page is visible to the user. The
 * MomentPage in taskList is the single model; each network callback either rebuilds it or appends
 * to it and then pushes it into the MomentsAdapter3. Row actions come back from the adapter as
 * Handler messages, which start follow, praise, award, share and navigation work. Some calls rely
 * on state left by an earlier call: itemPosition is set by a message before fetchTask redraws that
 * row, and taskId/taskUserId are set by shareTask before reportShare uses them.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own refresh listener (swipe gesture) and load-more listener (list footer), so both
 * paths end in this class's network methods.
 */
public class QzqQiuShangItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private Context mContext;
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private MomentsAdapter3 taskAdapter;
	/**
	 * Holds the loaded moments and the paging offset; created once in onCreate and cleared, never
	 * replaced, so the adapter can keep pointing at the same list.
	 */
	private MomentPage taskList;
	private SharePopup shareDialog;
	private TaskPopupManager sharePopup;
	/**
	 * Set by shareTask and read later by reportShare once the share callback reports success, so a
	 * second share started before the first finishes overwrites these.
	 */
	private int taskId;
	private int taskUserId;
	/**
	 * The row index from the last message that carried one in arg2 (codes 6, 7, 10, 11);
	 * updateItemView uses it to find the row to redraw after fetchTask.
	 */
	private int itemPosition;
	private PhotoApplication app;
	/**
	 * Kept between responses: if a later "message" object has no "stat", the previous value still
	 * decides whether the header tip shows.
	 */
	private int popupStat;
	/**
	 * Set by showPopup and dismissed by loginHandler after the popup's link is followed.
	 */
	private AlertDialog popupDialog;
	private PopupWindow popupWindow;
	private View headerView;
	private RelativeLayout tipsLayout;
	private CircleImageView tipsHeader;
	private TextView tipsText;

	private String listType = "";
	private int position;
	/**
	 * These three flags gate tryLazyLoad: the view must exist, the page must be visible and no
	 * successful first load may have happened yet.
	 */
	private boolean viewInitialized;
	private boolean dataLoaded;
	protected boolean visibleToUser;


	/**
	 * Arguments are read back in onCreate; with no arguments listType stays "" and position stays
	 * 0.
	 */
	public static QzqQiuShangItemFragment newInstance(int position, String listType) {
		QzqQiuShangItemFragment fragment = new QzqQiuShangItemFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putString("listType", listType);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!=null) {
			listType = getArguments().getString("listType");
			position = getArguments().getInt("position");
		}
		// Needs an attached activity: both the context and the application object come from it.
		mContext = getActivity();
		app = (PhotoApplication)getActivity().getApplication();
		taskList = new MomentPage();
		shareDialog = new SharePopup(mContext);
		shareDialog.setSiteUrl("http://www.photoweb.example/qzxsweb/pmintask.php?tid=");
		// awardHandler is passed so the award popup can send the chosen amount back to awardMoney.
		sharePopup = new TaskPopupManager(mContext, app, awardHandler);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_qzq_qiushang_item, container, false);
		initViews(v);
		return v;
	}

	/**
	 * Wires the swipe layout and list, then adds the tip header; sets viewInitialized last so lazy
	 * loading can only start once every view field is assigned.
	 */
	private void initViews(View v) {
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.qiushang_swip);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		listView = (LoadMoreListView) v.findViewById(R.id.qiushang_list);
		listView.setLoadMoreListen(this);
		// setOnScrollListener replaces any listener, so the wrapper forwards each scroll event to
		// the list itself; without that the list's own load-more detection would stop receiving
		// them. Image loading pauses during flings only (false, true).
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}));

		// The header is inflated without a parent and added to the list, so it scrolls with the
		// rows and counts in getHeaderViewsCount.
		headerView = LayoutInflater.from(mContext).inflate(R.layout.qs_header_tips, null);
		tipsLayout = (RelativeLayout) headerView.findViewById(R.id.tips_layout);
		tipsHeader = (CircleImageView) headerView.findViewById(R.id.tips_header);
		tipsText = (TextView) headerView.findViewById(R.id.tips_text);
		listView.addHeaderView(headerView);
		viewInitialized = true;
	}

	/**
	 * Fetches the first page (begin 0, step 10) and rebuilds the adapter from scratch; only used
	 * by lazy loading.
	 */
	private void loadInitialData() {
		// Posting defers setRefreshing(true) until the layout is attached and measured; called
		// directly this early, the spinner may not appear.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		String nearbyUrl = "https://www.bountyphoto.example/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		nearbyUrl = app.buildSignedUrl(nearbyUrl);
		String api = nearbyUrl.replace("BEGIN", ""+0).replace("STEP", ""+10)
				.replace("LIST_TYPE", listType);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(api, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				Log.v("HomeGzFragment", (String)t);
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				// Clears before reading so the first page replaces, not extends, whatever taskList
				// held.
				taskList.clear();
				taskList.readData((String)t);
				setupAdapter();
				// The same response body also carries an optional popup and an optional header
				// tip, each parsed on its own.
				showPopup((String)t);
				showHeaderTips((String)t);
				// Set only on success, so a failed first load is retried the next time the page
				// becomes visible or the activity is recreated.
				dataLoaded = true;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setupAdapter() {
		// The adapter gets this fragment's message handler, so every row action arrives in handler
		// below; the user index lets it render per-user state.
		taskAdapter = new MomentsAdapter3(mContext, taskList.getList(), handler, app.getUserIndex());
		listView.setAdapter(taskAdapter);
	}

	/**
	 * Requests the next page starting at the offset taskList reports, with the same page size of
	 * 10 used by the first load.
	 */
	@Override
	public void onLoadMore() {
		String nearbyUrl = "https://www.bountyphoto.example/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		nearbyUrl = nearbyUrl.replace("BEGIN", ""+taskList.getBegin()).replace("STEP", ""+10)
				.replace("LIST_TYPE", listType);
		nearbyUrl = app.buildSignedUrl(nearbyUrl);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(nearbyUrl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				int ret = taskList.readData((String)t);
				// readData's return is compared with the page size: for example a return of 7
				// (below 10) ends paging with the footer text and hides the footer, while 10
				// leaves it ready for another load.
				if (ret<10) {
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				} else {
					listView.onLoadComplete("");
				}
				// Updates the existing adapter rather than building a new one, so the scroll
				// position is kept.
				updateList();
				showPopup((String)t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Still ends the loading state on failure, with empty footer text.
				listView.onLoadComplete("");
				Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	/**
	 * Reloads the first page in place: clears taskList, reuses the adapter through updateList and
	 * scrolls to the top.
	 */
	private void refreshData() {
		String nearbyUrl = "https://www.bountyphoto.example/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		nearbyUrl = nearbyUrl.replace("BEGIN", ""+0).replace("STEP", ""+10)
				.replace("LIST_TYPE", listType);
		nearbyUrl = app.buildSignedUrl(nearbyUrl);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(nearbyUrl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				taskList.clear();
				taskList.readData((String)t);
				// Only stops the spinner while the layout is on screen.
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				updateList();
				listView.setSelection(0);
				// Undoes a hideFooter left by an earlier load-more that reached the end of the
				// list.
				listView.showFooter();
				showPopup((String)t);
				showHeaderTips((String)t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The adapter can still be null when a refresh succeeds before any first load has, so it is
	 * created here in that case.
	 */
	private void updateList() {
		if (taskAdapter==null) {
			setupAdapter();
		} else {
			taskAdapter.setList(taskList.getList());
			taskAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a follow request for userId; a purely numeric response body is skipped, and any other
	 * body is read as JSON with optional "stat" and "msg".
	 */
	private void followUser(final int userId) {
		String followUrl = "https://www.bountyphoto.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		followUrl = app.buildSignedUrl(followUrl);
		followUrl = followUrl.replace("USER_ID", ""+userId);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(followUrl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				boolean ps = StringUtils.isNumeric((String)t);
				try {
					if (!ps) {
						String stat = "";
						String msg = "";
						JSONTokener jsonTokener = new JSONTokener((String)t);
						JSONObject json = (JSONObject) jsonTokener.nextValue();
						if (json.has("stat")) {
							stat = json.getString("stat");
						}
						if (json.has("msg")) {
							msg = json.getString("msg");
						}
						if (stat.equals("ok")) {
							// Marks every loaded moment by that user, not just the tapped one,
							// since one user can own several rows.
							for (Moment2 m : taskList.getList()) {
								if (m.getUid()==userId) {
									m.setFollow("yes");
								}
							}
							updateList();
						}
						// Shown whether or not stat is "ok"; msg stays "" when the response has no
						// "msg" key.
						DialogUtils.showMessageDialog(mContext, msg);
					}
				} catch (JSONException e) {
				} catch (ClassCastException e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * The three open methods below start the same deep link and differ only in the "comment" extra
	 * (1 here, 0 for show, 2 for praise). Request code 11 makes onActivityResult refresh that
	 * task's counts when the page returns RESULT_OK.
	 */
	private void openCommentPage(int taskId) {
		String url = "qiushangshow://"+taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext, url);
		if (intent.handled) {
			intent.putExtra("comment", 1);
			// Started through the outermost parent fragment, so that fragment receives the result.
			getRootFragment().startActivityForResult(intent, 11);
		}
	}

	private void openShowPage(int taskId) {
		String url = "qiushangshow://"+taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext, url);
		if (intent.handled) {
			intent.putExtra("comment", 0);
			getRootFragment().startActivityForResult(intent, 11);
		}
	}

	private void openPraisePage(int taskId) {
		String url = "qiushangshow://"+taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext, url);
		if (intent.handled) {
			intent.putExtra("comment", 2);
			getRootFragment().startActivityForResult(intent, 11);
		}
	}

	/**
	 * Builds share data for the first moment whose id matches; if none matches nothing is shared,
	 * though the ids are still stored for reportShare.
	 */
	private void shareTask(int taskId, int taskUserId) {
		this.taskId = taskId;
		this.taskUserId = taskUserId;
		String u = "";
		String shareContent = "";
		String shareTitle = "";
		String uurl = "";
		for (Moment2 m : taskList.getList()) {
			if (m.getId()==taskId) {
				u = m.getPic();
				shareTitle = m.getTitle();
				shareContent = m.getDes();
				// Animated GIF pictures are not shared directly; the moment's face image is used
				// instead.
				if (u.endsWith(".gif")) {
					u = m.getFace();
				}
				// When only one of title and description is present, both end up as that one
				// value; when both are missing, fixed default text is used.
				if (StringUtils.isEmpty(shareTitle) && StringUtils.isEmpty(shareContent)) {
					shareContent = "谈天说地";
					shareTitle = "我在谈天说地上传了一张照片。";
				} else if (!StringUtils.isEmpty(shareTitle) && StringUtils.isEmpty(shareContent)) {
					shareContent = shareTitle;
				} else if (StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(shareContent)) {
					shareTitle = shareContent;
				} else {
					// both present: the title goes first in the share data
					String des = shareContent;
					shareContent = shareTitle;
					shareTitle = des;
				}
				if (u.contains("http://")) {
					uurl = u.replace("http://", "");
				} else {
					uurl = OssConfig.ossBucketHost + "/" + u;
				}
				ShareUtils.shareTaskByCustomer(shareDialog, listView, new ShareCallback(shareHandler), 
						new String[]{shareContent, shareTitle, uurl, ""+m.getId()});
				break;
			}
		}
	}

	/**
	 * Validates the amount, rounds it down to cents, sends the award and, on "ok", reloads the
	 * task so its counters update.
	 */
	private void awardMoney(final int taskId, String inputText) {
		final String award;
		if (StringUtils.isEmpty(inputText)) {
			DialogUtils.showMessageDialog(mContext, "请输入赏金");
		} else {
			float fv = Float.parseFloat(inputText);
			Log.v("awardMoney", ""+fv);
			// Checked on the float before rounding, so "0.009" is rejected here rather than
			// becoming "0.00".
			if (fv<0.01f) {
				DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
			} else {
				BigDecimal bigDecimal = new BigDecimal(inputText);
				// ROUND_FLOOR truncates toward negative infinity at two decimals: "1.239" becomes
				// "1.23" and "0.015" becomes "0.01".
				award = bigDecimal.setScale(2, BigDecimal.ROUND_FLOOR).toString();
				String awardUrl = "https://www.bountyphoto.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				awardUrl = app.buildSignedUrl(awardUrl);
				awardUrl = awardUrl.replace("TASK_ID", ""+taskId).replace("AWARD", award);
				Log.v("awardMoney", awardUrl);
				FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
				finalHttp.addHeader("Cookie", app.getCookieJson());
				finalHttp.get(awardUrl, new AjaxCallBack<Object>(){

					@Override
					public void onSuccess(Object t) {
						boolean ps = StringUtils.isNumeric((String)t);
						try {
							if (!ps) {
								String stat = "";
								String msg = "";
								JSONTokener jsonTokener = new JSONTokener((String)t);
								JSONObject json = (JSONObject) jsonTokener.nextValue();
								if (json.has("stat")) {
									stat = json.getString("stat");
								}
								if (json.has("msg")) {
									msg = json.getString("msg");
								}
								if (stat.equals("ok")) {
									fetchTask(taskId);
								} 
								// Shown for any JSON response, success or not; a numeric body
								// shows nothing.
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						} catch (ClassCastException e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
					}

				});
			}
		}
	}

	/**
	 * Reports a successful share of the current task to the server.
	 */
	private void reportShare() {
		String awardUrl = "https://www.bountyphoto.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		awardUrl = app.buildSignedUrl(awardUrl);
		// Uses the ids stored by the last shareTask call; the server's reply and any failure are
		// ignored.
		awardUrl = awardUrl.replace("TASK_ID", ""+taskId).replace("TUSER_ID", ""+taskUserId);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(awardUrl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

		});
	}

	/**
	 * Sends the praise request; the local list is not changed, so the row shows new counts only
	 * after a later fetch or refresh.
	 */
	private void praiseTask(int taskId) {
		String praiseUrl = "https://www.bountyphoto.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		praiseUrl = app.buildSignedUrl(praiseUrl);
		praiseUrl = praiseUrl.replace("TASK_ID", ""+taskId);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(praiseUrl, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}

		});
	}


	/**
	 * Receives row actions from the adapter. arg1 is the task or user id, arg2 is usually the row
	 * index, and obj carries a string, view or Topic. A user index of 0 is treated as logged out:
	 * codes 2, 4, 6 and 11 then open the login page instead of acting, while the other codes act
	 * without that check.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String uri;
			View view;
			int from = app.getUserIndex();
			switch(msg.what) {
			case 2:
				int userId = msg.arg1;
				if (from==0) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, loginIntent);
				} else {
					followUser(userId);
				}
				break;
			case 4:
				int praiseTaskId = msg.arg1;
				if (from==0) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, loginIntent);
				} else {
					praiseTask(praiseTaskId);
				}
				break;
			case 5:
				int taskId1 = msg.arg1;
				int uid = msg.arg2;
				shareTask(taskId1, uid);
				break;
			case 6:
				int taskId = msg.arg1;
				itemPosition = msg.arg2;
				if (from==0) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, loginIntent);
				} else {
					openCommentPage(taskId);
				}
				break;
			case 7:
				int itemId = msg.arg1;
				itemPosition = msg.arg2;
				openShowPage(itemId);
				break;
			case 8:
				int taskId3 = msg.arg1;
				int from3 = msg.arg2;
				// arg2, not arg1, is what reaches openImageShow.
				openImageShow(from3);
				break;
			case 9:
				int spaceUserId = msg.arg1;
				view = (View) msg.obj;
				DeepLinkIntent spaceIntent = new DeepLinkIntent(mContext, "qzspace://"+spaceUserId);
				if (spaceIntent.handled) {
					spaceIntent.putExtra("flag", 0);
					startActivity(spaceIntent);
				}
				break;
			case 10:
				int taskId2 = msg.arg1;
				itemPosition = msg.arg2;
				openPraisePage(taskId2);
				break;
			case 11:
				final int awardTaskId = msg.arg1;
				itemPosition = msg.arg2;
				if (from==0) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, loginIntent);
				} else {
					// Asks for confirmation, then awards the fixed minimum of 0.01 through the
					// same path as a typed amount.
					String ss = "您将为此求赏打赏一分钱";
					DialogUtils.showCancelableDialog(mContext, ss, new DialogUtils.DialogActions(){
						@Override
						public void share() {
						}

						@Override
						public void finish() {
							awardMoney(awardTaskId, "0.01");
						}
					});
				}
				break;
			case 12:
				openGallery(msg.arg2);
				break;
			case 13:
				uri = (String)msg.obj;
				showWebView(uri);
				break;
			case 14:
				Topic topic = (Topic) msg.obj;
				openLabel(topic);
				break;
			case 15:
				uri = (String)msg.obj;
				openUrl(uri);
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// in a plain Handler.
			return false;
		}
	});

	/**
	 * Receives taps from the server-driven popup. Logged-out users get the login page; otherwise
	 * obj is followed as a deep link and the popup is closed.
	 */
	private Handler loginHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				if (app.getUserIndex()==0) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, loginIntent);
				} else {
					String uri = (String) msg.obj;
					DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
					if (intent.handled) {
						getRootFragment().startActivityForResult(intent, 10);
					}
					if (popupDialog!=null)
						popupDialog.dismiss();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Receives the share result code; only success (0) reports the share to the server, and the
	 * share dialog is closed for every code.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				reportShare();
				break;
			case 1:
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			}
			if (shareDialog!=null)
				shareDialog.dismiss();
			return false;
		}
	});

	/**
	 * Receives the award choice from the task popup: 1 awards the fixed 0.01, 2 awards the amount
	 * typed in obj; the popup window is closed either way.
	 */
	private Handler awardHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				int taskId = msg.arg1;
				awardMoney(taskId, "0.01");
				break;
			case 2:
				int taskId1 = msg.arg1;
				String moneyText = (String) msg.obj;
				awardMoney(taskId1, moneyText);
				break;
			}
			if (popupWindow!=null)
				popupWindow.dismiss();
			return false;
		}
	});

	private void openUrl(String uri) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			startActivity(intent);
		}
		// The transition is applied even when the link was not handled and no activity started.
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}

	/**
	 * Has no break, so the last moment with a matching id wins; with no match url stays "" and the
	 * non-GIF viewer opens with just the bucket host and "/".
	 */
	private void openImageShow(int taskId) {
		String url = "";
		String pid = "";
		for (Moment2 m : taskList.getList()) {
			if (m.getId()==taskId) {
				url = m.getPic();
				pid = ""+m.getId();
			}
		}
		if (url.endsWith(".gif")) {
			Intent intent = new Intent(mContext, GifShowActivity.class);
			intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + url);
			intent.putExtra("pid", pid);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, QsShowActivity.class);
			intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + url);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}

	/**
	 * Falls back to default text and an empty photo list when no moment matches taskId.
	 */
	private void openGallery(int taskId) {
		List<Photo> photoList = new ArrayList<>();
		Intent intent = new Intent(mContext, QsGrallaryShowActivity.class);
		intent.putExtra("position", position);
		String des = "谈天说地";
		String title = "谈天说地";
		for (Moment2 m : taskList.getList()) {
			if (m.getId()==taskId) {
				des = m.getDes();
				title = m.getTitle();
				photoList = m.getAlbumList();
			}
		}
		intent.putExtra("des", des);
		intent.putExtra("title", title);
		intent.putExtra("taskid", taskId);
		Bundle bundle = new Bundle();
		// The cast requires getAlbumList to return an ArrayList of Parcelable elements; any other
		// List type throws ClassCastException here.
		bundle.putParcelableArrayList("mlist", (ArrayList<? extends Parcelable>) photoList);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}

	private void showWebView(String url) {
		String urlHead = "qzweb://ISHTTP&/&";
		String uri = urlHead+url;
		if (url.contains("http://")) {
			uri = uri.replace("ISHTTP", "1").replace("http://", "");
		} else if (url.contains("https://")) {
			uri = uri.replace("ISHTTP", "11").replace("https://", "");
		}
		Log.v("showWebView", uri);
		DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}

	private void openLabel(Topic topic) {
		Intent detailIntent = new Intent(mContext, LabelActivity.class);
		detailIntent.putExtra("type", topic);
		detailIntent.putExtra("from", 0);
		startActivity(detailIntent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	}

	/**
	 * Reloads one task and copies its award, share, discuss, praise and follow values onto the
	 * matching loaded moment, then redraws that row. An id of 0, such as a missing result extra,
	 * is ignored, and failures are silent.
	 */
	public void fetchTask(final int taskId) {
		if (taskId!=0) {
			String fetchTaskUrl = "https://www.bountyphoto.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			fetchTaskUrl = fetchTaskUrl.replace("TASK_ID", ""+taskId);
			fetchTaskUrl = app.buildSignedUrl(fetchTaskUrl);
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
			finalHttp.addHeader("Cookie", app.getCookieJson());
			finalHttp.get(fetchTaskUrl, new AjaxCallBack<Object>(){

				@Override
				public void onSuccess(Object t) {
					boolean ps = StringUtils.isNumeric((String)t);
					try {
						if (!ps) {
							JSONTokener jsonTokener = new JSONTokener((String)t);
							JSONObject json = (JSONObject) jsonTokener.nextValue();
							Moment2 m = new Moment2();
							m.data(json);
							for (Moment2 mm : taskList.getList()) {
								if (taskId==mm.getId()) {
									mm.setAwardCount(m.getAwardCount());
									mm.setShare(m.getShare());
									mm.setDiscussCount(m.getDiscussCount());
									mm.setPraise(m.getPraise());
									mm.setFollow(m.getFollow());
									break;
								}
							}
							// Redraws using itemPosition from the last row message, not a position
							// looked up from taskId, so the two must refer to the same row.
							updateItemView(m);
						}
					} catch (JSONException e) {
					} catch (ClassCastException e) {
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {					
				}

			});
		}
	}

	/**
	 * Turns itemPosition into a child index among the visible views: itemPosition 5, first visible
	 * position 3 and 1 header give index 5 - (3 - 1) = 3. A negative index means the row has
	 * scrolled off the top; off the bottom, getChildAt returns null; either way nothing is
	 * redrawn.
	 */
	private void updateItemView(Moment2 m) {
		int firstItem = listView.getFirstVisiblePosition();
		int relativePosition = itemPosition-(firstItem-listView.getHeaderViewsCount());
		if (relativePosition>=0) {
			View view = listView.getChildAt(itemPosition-(firstItem-listView.getHeaderViewsCount()));
			if (view!=null) {
				MomentsAdapter3.ViewHolder holder = (MomentsAdapter3.ViewHolder) view.getTag();
				taskAdapter.refreshItem(holder, m, itemPosition);
			}
		}
	}

	/**
	 * Shows the server-driven popup only when popup.stat is the string "1" and "popupinfor" is
	 * present; any parse error leaves things as they were.
	 */
	private void showPopup(String content) {
		boolean ps = StringUtils.isNumeric(content);
		if (!ps) {
			try {
				JSONTokener jsonParser = new JSONTokener(content);
				JSONObject json = (JSONObject) jsonParser.nextValue();
				if (json.has("popup")) {
					JSONObject popup = json.getJSONObject("popup");
					String sontent = "";
					boolean show = false;
					if (popup.has("stat")) {
						sontent = popup.getString("stat");
					}
					if (sontent.equals("1")) {
						show = true;
					}
					if (show) {
						if (popup.has("popupinfor")) {
							JSONObject data = popup.getJSONObject("popupinfor");
							PopupContent pop = new PopupContent();
							pop.data(data);
							popupDialog = DialogUtils.showMomentsPopup(mContext, pop, loginHandler);
						}
					}
				}
			} catch (ClassCastException e) {
			} catch (JSONException e) {
			}			
		}
	}

	/**
	 * Shows or hides the tip header from the response's "message" object; with popupStat at its
	 * initial 0 the tip stays hidden.
	 */
	private void showHeaderTips(String content) {
		boolean ps = StringUtils.isNumeric(content);
		try {
			if (!ps) {
				JSONTokener jsonParser = new JSONTokener(content);
				JSONObject json = (JSONObject) jsonParser.nextValue();
				if (json.has("message")) {
					JSONObject data = json.getJSONObject("message");
					String header = "";
					String title = "";
					final String uri;
					if (data.has("face")) {
						header = data.getString("face");
					}
					if (data.has("message")) {
						title = data.getString("message");
					}
					if (data.has("uri")) {
						uri = data.getString("uri");
					} else {
						uri = "";
					}
					if (data.has("stat")) {
						popupStat = data.getInt("stat");
					}
					if (popupStat!=1) {
						tipsLayout.setVisibility(View.GONE);
					} else {
						tipsLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(header, tipsHeader);
						tipsText.setText(title);
						// A tap hides the tip and opens its uri, which is "" when the response
						// gave none.
						headerView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								tipsLayout.setVisibility(View.GONE);
								DeepLinkIntent intent = new DeepLinkIntent(mContext, uri);
								if (intent.handled) {
									startDeepLink(intent);
								}
							}
						});
					}
				}
			}
		} catch (ClassCastException e) {
		} catch (JSONException e) {
		}			
	}

	private void startDeepLink(DeepLinkIntent intent) {
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int taskId;
		// Only successful returns from the task page (request code 11) act; its "taskid" extra
		// defaults to 0, which fetchTask ignores.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 11:
				taskId = data.getIntExtra("taskid", 0);
				fetchTask(taskId);
				break;
			}
		}
	}
	
	/**
	 * Public reload that stops any running spinner first; it needs the view to exist, since
	 * refreshLayout is only assigned in initViews.
	 */
	public void update() {
		refreshLayout.setRefreshing(false);
		refreshData();	
	}

	/**
	 * Walks up to the outermost parent fragment.
	 */
	private Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		while (fragment.getParentFragment()!=null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	/**
	 * Can be called before the view exists, which is why tryLazyLoad also checks viewInitialized
	 * and onActivityCreated tries again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			this.visibleToUser = true;
			lazyLoad();
		} else {
			this.visibleToUser = false;
			onInvisible();
		}
	}

	protected void lazyLoad() {
		tryLazyLoad();
	}
	
    private void tryLazyLoad() {
        // All three must hold: for example visible but with the view not yet created waits, and
        // visible with data already loaded does nothing.
        if (viewInitialized && visibleToUser && !dataLoaded) {
            loadInitialData();
        }
    }
    
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        tryLazyLoad();	
	}

	protected void onInvisible() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a recreated view loads its first page again on the next lazy-load check.
		dataLoaded = false;
	}
}
