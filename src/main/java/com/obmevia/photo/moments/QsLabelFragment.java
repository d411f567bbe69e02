/*
 * Shows one tab of a paged feed of reward-task posts in a pull-to-refresh list that loads more
 * rows ten at a time; the list type and tab index arrive as fragment arguments. Each fetch goes to
 * the same list endpoint with a begin offset. The JSON body fills the shared MomentPage and drives
 * the adapter, and it may also carry a popup notice and a header tip strip. Row actions reach this
 * class as Message codes on handler, which opens detail, gallery and web pages or sends follow,
 * praise, award and share requests. Detail pages started for result hand back a task id, and
 * refreshTask then redraws just that row using itemPosition.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QsLabelFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2{

	private LoadMoreListView listView;
	private SwipeRefreshLayout refreshLayout;
	private MomentsAdapter3 adapter;
	private Context mContext;
	/**
	 * Holds every loaded row across pages. The first load and pull refresh clear it, onLoadMore
	 * appends to it, and the action methods search it by task or user id.
	 */
	private MomentPage dataList;
	private PhotoApplication app;
	/**
	 * Substituted for LIST_TYPE in every list URL; it stays empty when no arguments were set.
	 */
	private String listType = "";
	/**
	 * Tab index from the arguments; openGallery passes it on as the gallery's position extra, not
	 * the row position.
	 */
	private int position;
	private SharePopup shareDialog;
	/**
	 * Set by shareTask and read later by reportShare once the share callback reports success, so a
	 * second share started before the first finishes replaces them.
	 */
	private int taskId;// 任务ID
	private int taskUserId;// 用户ID
	private ImageView returnTopButton;
	private AlertDialog popupDialog;
	private TaskPopupManager popupHelper;
	private PopupWindow popupWindow;// 打赏
	/**
	 * Row index captured by handler cases 6, 7, 10 and 11 before leaving the page; updateItemView
	 * uses it to find the row to redraw after refreshTask.
	 */
	private int itemPosition;//item的位置
	private View headerView;// 头部提示条
	private RelativeLayout tipsLayout;
	private CircleImageView tipsHeader;
	private TextView tipsText;
	/**
	 * Last stat read from the message object. It is kept across responses, so a response whose
	 * message lacks stat reuses the previous value.
	 */
	private int popupStat;//头部提示条的显示状态
	/**
	 * Becomes true once initViews has built the list; loadIfVisible waits for it because
	 * refreshLayout and listView are null before then.
	 */
	private boolean headerAdded;
	/**
	 * Packs the tab index and list type into arguments so they survive fragment recreation;
	 * onCreate reads them back.
	 */
	public static QsLabelFragment newInstance(int index,
			String ne) {
		QsLabelFragment fragment = new QsLabelFragment();
		Bundle args = new Bundle();
		args.putInt("position", index);
		args.putString("listType", ne);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			listType = getArguments().getString("listType");
			position = getArguments().getInt("position");
		}

		// Context and application are captured once here; every request later takes its cookie and
		// its URL signing from app.
		mContext = getActivity();
		app = (PhotoApplication) getActivity()
				.getApplication();
		dataList = new MomentPage();

		shareDialog = new SharePopup(mContext);
		shareDialog.setSiteUrl("http://www.share-host.example/qzxsweb/pmintask.php?tid=");
		// awardHandler receives the award choices made through the popup manager; its message
		// codes are handled below.
		popupHelper = new TaskPopupManager(mContext, app, awardHandler);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_qzq_qiushang_item,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
        // Jumps the list back to the first row, header included; the scroll listener below shows
        // the button only once the list has scrolled past the sixth position.
        returnTopButton = (ImageView) rootView.findViewById(R.id.return_top_btn);
        returnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.qiushang_swip);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		listView = (LoadMoreListView) rootView.findViewById(R.id.qiushang_list);
		listView.setLoadMoreListen(this);
        // PauseOnScrollListener pauses image loading during a fling only (pauseOnScroll false,
        // pauseOnFling true) and forwards each event to the inner listener. The inner listener
        // calls back into listView so LoadMoreListView still sees every scroll event and can
        // trigger loading more.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // firstVisibleItem counts the header, so the button appears from list position 6
                // onward.
                if (firstVisibleItem > 5)
                    returnTopButton.setVisibility(View.VISIBLE);
                else
                    returnTopButton.setVisibility(View.GONE);
            }
        }));
		// The tip strip is a list header, so it scrolls away with the rows and shifts every row's
		// list position by one; updateItemView allows for this with getHeaderViewsCount.
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.qs_header_tips, null);
		tipsLayout = (RelativeLayout) headerView.findViewById(R.id.tips_layout);
		tipsHeader = (CircleImageView) headerView.findViewById(R.id.tips_header);
		tipsText = (TextView) headerView.findViewById(R.id.tips_text);
		listView.addHeaderView(headerView);
		headerAdded = true;
		// Starts the first page load as soon as the view exists, apart from the visibility check
		// in loadIfVisible.
		loadList();
	}

	private void loadList() {
		// Posting defers the spinner until the layout is attached; calling setRefreshing directly
		// before the first layout pass may not show it.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// Always asks for offset 0 and 10 rows; the placeholders are filled after
		// app.buildSignedUrl has processed the template.
		String tempUrl = app.buildSignedUrl("https://www.api-host.example/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		String url = tempUrl.replace("BEGIN", "0").replace("STEP", "10")
				.replace("LIST_TYPE", listType);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {
				Log.v("HomeGzFragment", (String) data);
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				// Clearing first makes this a replace rather than an append, and a new adapter is
				// built instead of notifying the old one.
				dataList.clear();
				dataList.readData((String) data);
				setupAdapter();
				showPopup((String) data);
				showHeaderTips((String) data);
				// Set only on success, so a failed first load is tried again by loadIfVisible the
				// next time the tab becomes visible.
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

	/**
	 * Passes the live list from dataList, so later notifyAdapter calls only need to hand it over
	 * again and notify.
	 */
	private void setupAdapter() {
		adapter = new MomentsAdapter3(mContext, dataList.getList(), handler,
				app.getUserIndex());
		listView.setAdapter(adapter);
	}

	@Override
	public void onLoadMore() {
		// Begins at the offset that dataList reports after the pages already read, with the same
		// page size of 10.
		String tempUrl = "https://www.api-host.example/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("BEGIN", "" + dataList.getBegin())
				.replace("STEP", "10").replace("LIST_TYPE", listType);
		String url = app.buildSignedUrl(tempUrl);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {
				int dataSize = dataList.readData((String) data);
				// A short page ends paging. For example, 7 rows read shows the no-more-data text
				// and hides the footer, while exactly 10 leaves the footer in place for another
				// load; refreshData shows it again.
				if (dataSize < 10) {
					listView.onLoadComplete("没有更多数据");
					listView.hideFooter();
				} else {
					listView.onLoadComplete("");
				}
				notifyAdapter();
				// Later pages may carry a popup too, but header tips come only from first-page
				// loads.
				showPopup((String) data);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Resets the footer with empty text, as after a full page.
				listView.onLoadComplete("");
				Toast.makeText(mContext, "网络故障，请检查网络设置!",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Receives row actions from MomentsAdapter3: msg.what picks the action, arg1 and arg2 carry
	 * ids or the row index, and obj carries a view, item or URL. Cases 2, 4, 6 and 11 send a
	 * logged-out user (userIndex 0) to the login page instead of acting. Returning false lets the
	 * Handler's own handleMessage run, which does nothing here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int userIndex = app.getUserIndex();
			Intent intent;
			switch (msg.what) {
			case 12:
				// Here arg2 carries the task id that openGallery matches against the loaded rows.
				int position = msg.arg2;
				openGallery(position);
				break;
			case 2:
				int uid = msg.arg1;
				if (userIndex == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					break;
				}
				followUser(uid);
				break;
			case 7:
				int taskId = msg.arg1;
				int taskPosition = msg.arg2;
				// The row index is stored before leaving so refreshTask can redraw this row when
				// the page returns with request code 11.
				itemPosition = taskPosition;
				openShowPage(taskId);
				break;
			case 6:
				int taskIdcom = msg.arg1;
				itemPosition = msg.arg2;
				if (userIndex == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					break;
				}
				openCommentPage(taskIdcom);
				break;
			case 4:
				int taskIdpoin = msg.arg1;
				if (userIndex == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					break;
				}
				praiseTask(taskIdpoin);
				break;
			case 5:
				int taskIdshare = msg.arg1;
				int userIdshare = msg.arg2;
				shareTask(taskIdshare, userIdshare);
				break;
			case 8:
				int picid = msg.arg2;
				openPictureShow(picid);
				break;
			case 9:
				int popId = msg.arg1;
				View popupView = (View) msg.obj;

				// Opens the qzspace deep link for this id with flag 0; nothing starts if
				// DeepLinkIntent does not handle it.
				String popUrl = "qzspace://" + popId;
				DeepLinkIntent popupIntent = new DeepLinkIntent(mContext, popUrl);
				if (popupIntent.handled) {
					popupIntent.putExtra("flag", 0);
					startActivity(popupIntent);
				}

				break;

			case 10:
				int taskIdaward = msg.arg1;
				itemPosition = msg.arg2;
				openRewardPage(taskIdaward);
				break;

			case 11:
				int id1 = msg.arg1;
				itemPosition = msg.arg2;
				if (userIndex == 0) {
					intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					break;
				}
				// A fixed one-cent award is sent only after the user confirms; the dialog's share
				// action does nothing.
				DialogUtils.showCancelableDialog(mContext,
						"您将为此求赏打赏一分钱", new DialogUtils.DialogActions() {
							@Override
							public void finish() {
								awardMoney(id1, "0.01");
							}

							@Override
							public void share() {

							}
						});
				break;

			case 14:
				openLabel((RecommendItem) msg.obj);
				break;
			case 15:
				String url = (String) msg.obj;
				openUrl(url);
				break;
			case 13:
				String web = (String) msg.obj;
				openWebView(web);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Sends a follow request for userId and ignores a numeric reply. On stat ok, every loaded row
	 * by that user is marked as followed, since one author can own several rows. The server msg is
	 * shown whatever the stat, and JSON that cannot be parsed is dropped without notice.
	 */
	private void followUser(final int userId) {
		String tempUrl = app.buildSignedUrl("https://www.api-host.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION").replace(
				"USER_ID", "" + userId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(tempUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {
				boolean isNum = StringUtils.isNumeric((String) data);
				if (!isNum) {
					try {
						String stat = "";
						String msg = "";
						JSONObject json = (JSONObject) new JSONTokener(
								(String) data).nextValue();
						if (json.has("stat")) {
							stat = json.getString("stat");
						}
						if (json.has("msg")) {
							msg = json.getString("msg");
						}
						if (stat.equals("ok")) {
							for (Moment2 moment : dataList.getList()) {
								if (moment.getUid() == userId) {
									moment.setFollow("yes");
								}
							}
							notifyAdapter();
						}

						DialogUtils.showMessageDialog(mContext, msg);
					} catch (JSONException e) {

					} catch (ClassCastException e) {

					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Three entry points share the qiushangshow link and request code 11 and differ only in the
	 * comment extra: 0 here, 1 in openCommentPage, 2 in openRewardPage. onActivityResult refreshes
	 * the returned task.
	 */
	private void openShowPage(int taskId) {
		String popUrl = "qiushangshow://" + taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext, popUrl);
		if (intent.handled) {
			intent.putExtra("comment", 0);
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * Builds the adapter if a load-more or follow result arrives before any first-page adapter
	 * exists; otherwise it reuses the adapter with the current list.
	 */
	private void notifyAdapter() {
		if (adapter == null) {
			setupAdapter();
		} else {
			adapter.setList(dataList.getList());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same detail page with comment extra 1, so the row is refreshed on return just as after
	 * openShowPage.
	 */
	private void openCommentPage(int taskId) {
		String popUrl = "qiushangshow://" + taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext, popUrl);
		if (intent.handled) {
			intent.putExtra("comment", 1);
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * Same detail page with comment extra 2 and the same refresh on return.
	 */
	private void openRewardPage(int taskId) {
		String popUrl = "qiushangshow://" + taskId;
		DeepLinkIntent intent = new DeepLinkIntent(mContext, popUrl);
		if (intent.handled) {
			intent.putExtra("comment", 2);
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * Looks up the loaded row with this task id and opens the share popup for it; nothing happens
	 * if no row matches.
	 */
	private void shareTask(int taskId, int userId) {
		this.taskId = taskId;
		this.taskUserId = userId;
		for (Moment2 tempMoment : dataList.getList()) {
			if (tempMoment.getId() == taskId) {
				String thumb = tempMoment.getThumb();
				String title = tempMoment.getTitle();
				String des = tempMoment.getDes();

				// GIF thumbnails are replaced by the face image for sharing.
				if (thumb.endsWith(".gif")) {
					thumb = tempMoment.getFace();
				}

				// Fills a missing text from the other: only a title means both become the title,
				// only a description means both become the description, and neither gives fixed
				// defaults. When both are present the two values swap places. The array order
				// below is des, title, image, id.
				if (StringUtils.isEmpty(title) && StringUtils.isEmpty(des)) {
					des = "茄子悬赏";
					title = "我在茄子悬赏上传了一张照片。";
				} else if (!StringUtils.isEmpty(title)
						&& StringUtils.isEmpty(des)) {
					des = title;
				} else if (StringUtils.isEmpty(title)
						&& !StringUtils.isEmpty(des)) {
					title = des;
				} else {
					String temp = title;
					title = des;
					des = temp;
				}

				ShareCallback callback = new ShareCallback(shareHandler);
				ShareUtils.shareTaskByCustomer(shareDialog, listView, callback,
						new String[] { des, title, thumb.contains("http://") ? thumb.replace("http://", "")
								: OssConfig.ossBucketHost + "/" + thumb,
										tempMoment.getId() + "" });
				// Stops after the first matching row.
				break;
			}
		}
	}

    /**
     * Result of the share popup: 0 is success, which also reports the share to the server, 1 is
     * failure and 2 is cancel. The popup is dismissed for any code.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    // 向服务器上报
                    reportShare();
                    break;
                case 1:
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
            }
            if (shareDialog != null)
                shareDialog.dismiss();
            return false;
        }
    });

	// 打赏方法
	private void awardMoney(final int taskId, final String award) {
		// Checks the amount string before sending: empty shows an enter-amount prompt, and
		// anything below 0.01 shows a minimum-amount message.
		if (StringUtils.isEmpty(award)) {
			DialogUtils.showMessageDialog(mContext, "请输入赏金");
		} else {
			float fAward = Float.parseFloat(award);
			Log.v("awardMoney", "" + fAward);
			if (fAward < 0.01f) {
				DialogUtils.showMessageDialog(mContext, "打赏金额不得少于0.01元");
			} else {

				BigDecimal b = new BigDecimal(award);
				// The request uses the string cut down to two decimals, not the float: "0.019"
				// becomes "0.01" and "5" becomes "5.00".
				String f1 = b.setScale(2, BigDecimal.ROUND_FLOOR).toString();// 保留2位小数

				String tempUrl = app.buildSignedUrl("https://www.api-host.example/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION")
						.replace("TASK_ID", "" + taskId).replace("AWARD", f1);
				Log.v("awardMoney", tempUrl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", app.getCookieJson());
				fh.get(tempUrl, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object data) {
						boolean isNum = StringUtils.isNumeric((String) data);
						if (!isNum) {
							try {
								String stat = "";
								String msg = "";
								JSONObject json = null;
								json = (JSONObject) new JSONTokener(
										(String) data).nextValue();
								if (json.has("stat")) {
									stat = json.getString("stat");
								}
								if (json.has("msg")) {
									msg = json.getString("msg");
								}
								// On stat ok the task is fetched again so its award count is
								// redrawn; the server msg is shown as a toast either way.
								if (stat.equals("ok")) {
									refreshTask(taskId);
								}
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
										.show();
							} catch (JSONException e) {

							} catch (ClassCastException e) {

							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		}
	}

	/**
	 * Receives choices from TaskPopupManager: code 1 awards one cent, and code 2 awards the amount
	 * string carried in obj. popupWindow is dismissed only when it has been set.
	 */
	private Handler awardHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final int tid = msg.arg1;
				awardMoney(tid, "0.01");
				break;

			case 2:
				final int id2 = msg.arg1;
				String award = (String) msg.obj;
				awardMoney(id2, award);
				break;
			}
			if (popupWindow != null)
				popupWindow.dismiss();
			return false;
		}

	});

	/**
	 * Tells the server that a share of taskId by taskUserId succeeded, using the ids saved by
	 * shareTask; both callbacks ignore the outcome.
	 */
	private void reportShare() {
		String tempUrl = app.buildSignedUrl("https://www.api-host.example/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION").replace(
				"TASK_ID", "" + taskId).replace("TUSER_ID", "" + taskUserId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(tempUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
	}

	/**
	 * Sends a praise for the task. A success changes nothing on screen; only a failure shows a
	 * toast.
	 */
	private void praiseTask(final int taskId) {
		String tempUrl = app.buildSignedUrl("https://www.api-host.example/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION").replace(
				"TASK_ID", "" + taskId);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(tempUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Opens a deep link carried by a row; the slide-in transition is applied even when the link is
	 * not handled.
	 */
	private void openUrl(String str) {
		DeepLinkIntent intent = new DeepLinkIntent(mContext, str);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.nothing);
	}

	private void openPictureShow(int position) {
		String pic = "";
		String pid = "";
		for (Moment2 moment : dataList.getList()) {
			if (moment.getId() == position) {
				pic = moment.getPic();
				pid = moment.getId() + "";
			}
		}
		if (pic.endsWith(".gif")) {
			Intent intent = new Intent(mContext, GifShowActivity.class);
			intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + pic);
			intent.putExtra("pid", pid);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, QsShowActivity.class);
			intent.putExtra("logo", "http://" + OssConfig.ossBucketHost + "/" + pic);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}

	/**
	 * The last matching row supplies the description, title and photos; with no match the texts
	 * keep their default and the photo list stays empty.
	 */
	private void openGallery(int taskId) {
		List<Photo> mlist = new ArrayList<Photo>();
		Intent intent = new Intent(mContext, QsGrallaryShowActivity.class);
		intent.putExtra("position", position);
		String des = "茄子悬赏";
		String title = "茄子悬赏";
		for (Moment2 temp : dataList.getList()) {
			if (temp.getId() == taskId) {
				des = temp.getDes();
				title = temp.getTitle();
				mlist = temp.getAlbumList();
			}
		}
		intent.putExtra("des", des);
		intent.putExtra("title", title);
		intent.putExtra("taskid", taskId);

		Bundle b = new Bundle();
		// The Parcelable list goes into its own Bundle under the key mlist.
		b.putParcelableArrayList("mlist", (ArrayList<Photo>) mlist);
		intent.putExtras(b);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}

	private void openWebView(String web) {
		String str = "qzweb://ISHTTP&/&" + web;
		if (web.contains("http://")) {
			str = str.replace("ISHTTP", "1").replace("http://", "");
		} else if (web.contains("https://")) {
			str = str.replace("ISHTTP", "11").replace("https://", "");
		}
		Log.v("showWebView", str);
		DeepLinkIntent intent = new DeepLinkIntent(mContext, str);
		if (intent.handled) {
			startActivity(intent);
		}
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.nothing);
	}

	/**
	 * Opens the label page for the recommend item, with from set to 0.
	 */
	private void openLabel(RecommendItem item) {
		Intent intent = new Intent(mContext, LabelActivity.class);
		intent.putExtra("type", item);
		intent.putExtra("from", 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.nothing);
	}
	/**
	 * Ignores id 0, which is the value onActivityResult uses when the result has no taskid.
	 * Fetches the single task and copies its award, share, discuss, praise and follow values into
	 * the first loaded row with that id, then redraws the visible row at itemPosition.
	 */
	public void refreshTask(int taskId) {
		if (taskId == 0)
			return;
		String tempUrl = "https://www.api-host.example/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + taskId);
		String url = app.buildSignedUrl(tempUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object data) {
				boolean isNum = StringUtils.isNumeric((String) data);
				if (!isNum) {
					try {
						JSONObject json = (JSONObject) new JSONTokener((String) data).nextValue();
						Moment2 tempMoment = new Moment2();
						tempMoment.data(json);
						for (Moment2 moment : dataList.getList()) {
							if (taskId == moment.getId()) {
								moment.setAwardCount(tempMoment.getAwardCount());
								moment.setShare(tempMoment.getShare());
								moment.setDiscussCount(tempMoment
										.getDiscussCount());
								moment.setPraise(tempMoment.getPraise());
								moment.setFollow(tempMoment.getFollow());
								break;
							}
						}
						// Runs even when no loaded row matched, and passes the freshly parsed
						// task.
						updateItemView(tempMoment);
					} catch (JSONException e) {

					} catch (ClassCastException e) {

					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
	}

	private void updateItemView(Moment2 tempMoment) {
		int firstVisible = listView.getFirstVisiblePosition();
		// Converts the adapter row index to a child index of the visible list: with itemPosition
		// 5, one header and firstVisiblePosition 3, the child is 5 - (3 - 1) = 3. A negative
		// result means the row has scrolled above the screen, and past the last child getChildAt
		// returns null; both cases skip the redraw.
		int newPosition = itemPosition - (firstVisible - listView.getHeaderViewsCount());
		if (newPosition >= 0) {
			View view = listView.getChildAt(itemPosition - (firstVisible - listView.getHeaderViewsCount()));
			if (view != null) {
				// Each row view carries a MomentsAdapter3.ViewHolder as its tag, which lets
				// refreshItem update the row in place without notifying the whole adapter.
				MomentsAdapter3.ViewHolder holder = (MomentsAdapter3.ViewHolder) view.getTag();
				adapter.refreshItem(holder, tempMoment, itemPosition);
			}
		}
	}

	/**
	 * Shows a dialog only when the response has popup.stat equal to the string "1" and a
	 * popupinfor object. The dialog is kept in popupDialog so popupHandler can close it, and
	 * numeric replies and bad JSON are ignored.
	 */
	private void showPopup(String data) {
		boolean isNum = StringUtils.isNumeric(data);
		if (!isNum) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(data).nextValue();
				if (json.has("popup")) {
					JSONObject popupJson =  json.getJSONObject("popup");
					String popupStat = "";
					if (popupJson.has("stat")) {
						popupStat = popupJson.getString("stat");
					}
					if (popupStat.equals("1") && popupJson.has("popupinfor")) {
						JSONObject popupinfor = popupJson.getJSONObject("popupinfor");
						PopupContent popContent = new PopupContent();
						popContent.data(popupinfor);
						popupDialog = DialogUtils.showMomentsPopup(mContext, popContent, popupHandler);
					}
				}
			} catch (ClassCastException e) {
			} catch (JSONException e) {

			}
		}
	}

	// 显示悬赏通知的Handler
	private Handler popupHandler = new Handler(new Handler.Callback() {

		// Case 1 carries the popup's link in obj; a logged-out user goes to login and the dialog
		// stays open. Otherwise the link starts for request code 10, which triggers a full refresh
		// on RESULT_OK, and the dialog is closed.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int userIndex = app.getUserIndex();
				if (userIndex == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
					break;
				}
				String popUrl = (String) msg.obj;
				DeepLinkIntent popupIntent = new DeepLinkIntent(mContext,
						popUrl);
				if (popupIntent.handled) {
					startActivityForResult(popupIntent, 10);
				}
				if (popupDialog != null)
					popupDialog.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Reads the message object: face image, message text, uri and an integer stat. Stat 1 shows
	 * the strip and any other stat hides it; a response without message leaves the strip as it
	 * was.
	 */
	private void showHeaderTips(String data) {
		boolean isNum = StringUtils.isNumeric(data);
		if (!isNum) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(data).nextValue();
				if (json.has("message")) {
					JSONObject popupJson =  json.getJSONObject("message");
					String popupDes = "";
					String popupUrl = "";
					String popupHeader = "";
					if (popupJson.has("face")) {
						popupHeader = popupJson.getString("face");
					}
					if (popupJson.has("message")) {
						popupDes = popupJson.getString("message");
					}
					if (popupJson.has("uri")) {
						popupUrl = popupJson.getString("uri");
					}
					if (popupJson.has("stat")) {
						popupStat = popupJson.getInt("stat");
					}
					if (popupStat != 1) {
						tipsLayout.setVisibility(View.GONE);
					} else {
						tipsLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(popupHeader, tipsHeader);
						tipsText.setText(popupDes);
						final String url = popupUrl;
						// Tapping the header hides the strip and opens its uri; the listener keeps
						// the uri from the last response that showed the strip.
						headerView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tipsLayout.setVisibility(View.GONE);
								DeepLinkIntent popupIntent = new DeepLinkIntent(mContext,
										url);
								if (popupIntent.handled) {
									startUrlIntent(popupIntent);
								}
							}
						});
					}

				}
			} catch (ClassCastException e) {
			} catch (JSONException e) {

			}
		}
	}

	private void startUrlIntent(DeepLinkIntent intent) {
		startActivity(intent);
	}

	/**
	 * Only RESULT_OK does anything: code 10, from popup links, reloads the first page, and code
	 * 11, from the task detail page, refreshes the one task named by the taskid extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			int taskid = 0;
			switch (requestCode) {
			case 10:
				refreshData();
				break;
			case 11:
				taskid = data.getIntExtra("taskid", 0);
				refreshTask(taskid);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The pull-to-refresh gesture reloads the first page.
	 */
	@Override
	public void onRefresh() {
		refreshData();
	}

	/**
	 * Reloads page one in place: it clears dataList, notifies the existing adapter, scrolls to the
	 * top and shows the footer again in case an earlier short page hid it. It does not set
	 * dataLoaded.
	 */
	private void refreshData() {
		String tempUrl = "https://www.api-host.example/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("BEGIN", "0").replace("STEP", "10")
				.replace("LIST_TYPE", listType);
		String url = app.buildSignedUrl(tempUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object data) {
				dataList.clear();
				dataList.readData((String) data);
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				notifyAdapter();
				listView.setSelection(0);
				listView.showFooter();
				showPopup((String) data);
				showHeaderTips((String) data);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
				Toast.makeText(mContext, "网络故障，请检查网络设置!",
						Toast.LENGTH_LONG).show();
			}
		});
	}

    /**
     * Public entry for the host to force a reload; it stops any spinner first, since refreshData
     * does not show one.
     */
    public void update() {
        refreshLayout.setRefreshing(false);
        refreshData();
    }

    /**
     * dataLoaded and userVisible drive lazy loading for pager tabs; dataLoaded is set only by a
     * successful loadList and cleared in onDestroyView.
     */
    private boolean dataLoaded;
    protected boolean userVisible;

    /**
     * The pager may call this before onCreateView; loadIfVisible then does nothing until
     * headerAdded is true, and onActivityCreated checks again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserHidden();
        }
    }

    protected void onUserVisible() {
        loadIfVisible();
    }

	/**
	 * Loads only when the view is built, the tab is visible and no first page has loaded yet.
	 */
	private void loadIfVisible() {
		if (headerAdded && userVisible && !dataLoaded)
			loadList();
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfVisible();
    }

    /**
     * Empty hook for subclasses to react when the tab is hidden.
     */
    protected void onUserHidden() {

    }

	/**
	 * Clearing dataLoaded makes the next visible view reload its list; headerAdded stays true from
	 * the earlier view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dataLoaded = false;
	}

}
