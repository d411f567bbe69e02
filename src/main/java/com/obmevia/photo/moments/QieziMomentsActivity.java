/*
 * Shows a feed of moments loaded from the server, lets the user filter it by type, and turns taps
 * on feed items into actions such as follow, reward, praise, share, comment and viewing photos or
 * a user's space. onCreate builds the helpers, then calls initViews, initData and loadMoments in
 * that order, because the views and typePopup must exist before the first request reads the
 * selected type and shows the progress bar. The list controller posts numbered messages to
 * handler, the task popup posts to popupHandler and the type popup posts to typeHandler. Each
 * handler runs login-gated actions through loginPrompt when app.getUserIndex() is 0. Screens
 * started for a result report back in onActivityResult, which edits the shared momentsData task
 * list in place and then has momentsAdapter reload.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.TypePopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 瞬间页面
 */
public class QieziMomentsActivity extends Activity{
	/**
	 * Only null-checked and dismissed before fetching user info or opening a user's space.
	 */
	private PopupWindow userListPopup;
	private TypePopupWindow typePopup;// 任务类型弹出窗口
	/**
	 * Created lazily by showTaskPopup and reused after that; popupHandler cases 1 and 2 dismiss
	 * it.
	 */
	private PopupWindow taskPopupWindow;//摄影师任务界面弹出窗口

	private PhotoApplication app;
	private UserInfosDb userInfosDb;
	private AccountDialogs loginPrompt;
	private TaskPopupManager taskActionPopup;
	private SharePopup sharePopup;

	private RelativeLayout topBar;
	private ImageView titleTypeImage;// 标题栏任务类型指示图标
	private LinearLayout titleLayout;
	private TextView title;
	private LinearLayout contentList;//内容
	private ProgressBar progressBar;

	/**
	 * Both are read from the begin and count fields of each parsed list response.
	 */
	private int begin;// 开始索引
	private int count;// 返回数量总条数

	private TypeListParser typeParser;// 任务类型解析器
	/**
	 * Cleared and refilled on each load; its task objects are shared with the adapter and edited
	 * in place by follow and result handling.
	 */
	private TaskListResponse momentsData;// 任务列表
	private List<Moment> tasks;// 任务列表数据集合

	/**
	 * Stays null until the first successful load reaches showMoments.
	 */
	private MomentsListController momentsAdapter;// 精选列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qiezi_moments);

		app = (PhotoApplication) getApplication();
		loginPrompt = new AccountDialogs(this, app);
		// TaskPopupManager reports the chosen capture, album or user action through popupHandler.
		taskActionPopup = new TaskPopupManager(this, app, popupHandler);
		sharePopup = new SharePopup(this);
		// The type popup reports close (1) and type confirmed (2) to typeHandler.
		typePopup = new TypePopupWindow(this, typeHandler);
		userInfosDb = new UserInfosDb(this, app);

		initViews();
		initData();
		loadMoments();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 返回按钮
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				QieziMomentsActivity.this.finish();
			}
		});
		// 发布按钮
		TextView publishTask = (TextView) findViewById(R.id.moments_publish);
		publishTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 makes onActivityResult refresh the list once publishing returns
				// RESULT_OK.
				DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "momentspublishtask://0");
				// The activity is started only when the deep link resolved to a target.
				if (intent.handled) {
					startActivityForResult(intent, 2);
				}
			}
		});
		// 头部
		topBar = (RelativeLayout) findViewById(R.id.moments_top_bar);
		titleLayout = (LinearLayout) findViewById(R.id.moments_title_layout);
		title = (TextView) findViewById(R.id.moments_title);
		titleTypeImage = (ImageView) findViewById(R.id.moments_title_type);
		// 选择类型弹窗
		typePopup.setupPopup();
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typePopup.isShowing()) {
					typePopup.dismiss();
				} else {
					typePopup.showTypeList(topBar);
					// The open-state icon is switched back by typeHandler case 1 when the popup
					// closes.
					titleTypeImage.setImageResource(R.drawable.v4type1);
				}
			}
		});
		// 内容列表
		contentList = (LinearLayout) findViewById(R.id.moments_content_list);
		progressBar = (ProgressBar) findViewById(R.id.moments_progressbar);
	}

	private void initData() {
		FinalDb.create(this);
		momentsData = new TaskListResponse();
		typeParser = new TypeListParser();
	}

	/**
	 * 加载瞬间数据
	 */
	private void loadMoments() {
		showLoading();
		// The uppercase words are placeholders; after signing, BEGIN, STEP and TYPE_ID are filled
		// in, so a selected type id of 3 requests b=0&s=10&type=3, the first ten items.
		String url = "https://www.server.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID"
				+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("BEGIN", "0").replace("STEP", "10").replace("TYPE_ID", typePopup.getSelectedId() + "");

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		// Each request sends the session cookie string from the application.
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				// Cleared on every success, even when the body is then skipped, so old moments
				// never mix with new ones.
				momentsData.clear();
				// A purely numeric body is not parsed; any other body must be a JSON object, and a
				// top-level array ends in the ClassCastException catch.
				if (!StringUtils.isNumeric((String) response)) {
					try {
						JSONObject object = (JSONObject) new JSONTokener((String) response).nextValue();
						begin = object.getInt("begin");
						count = object.getInt("count");
						// 解析瞬间信息数据
						momentsData.readData((String) response);
						// 解析类型数据
						typeParser.readData((String) response);
						typePopup.setTypeList(typeParser.getTypes());

						// 显示列表
						showMoments();
					} catch (JSONException e) {
					} catch (ClassCastException e) {
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 展示精选内容列表
	 */
	private void showMoments() {
		// 列表数据
		tasks = momentsData.getTasks();
		// 任务列表加载完毕之后驻主界面设置数据列表
		stopLoading();
		// The controller gets handler, which it posts to with what codes 1 to 9 and an id in arg1.
		// It also gets typePopup.
		momentsAdapter = new MomentsListController(this, app, momentsData, tasks, handler, typePopup);
		RefreshListView refreshView = momentsAdapter.createView();
		// A new list view is added on each call; later type changes go through
		// momentsAdapter.refresh instead.
		contentList.addView(refreshView);
	}

	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void stopLoading() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 处理handler返回
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A user index of 0 means no one is logged in; gated cases show the login dialog and
			// resume the same action in its success callback.
			final int userIndex = app.getUserIndex();
			switch (msg.what) {
			case 1:// 展开拍摄界面
				// arg1 carries the task or user id for every case.
				final int task_id = msg.arg1;
				if (userIndex == 0) {
					loginPrompt.showLoginDialog(contentList, new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
							showTaskPopup(task_id);
						}
					});
				} else {
					showTaskPopup(task_id);
				}
				break;
			case 2:// 关注
				final int uid = msg.arg1;
				if (userIndex == 0) {
					loginPrompt.showLoginDialog(contentList, new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
							followUser(uid);
						}
					});
				} else {
					followUser(uid);
				}
				break;
			case 3:// 打赏
				final int taskid = msg.arg1;
				if (userIndex == 0) {
					loginPrompt.showLoginDialog(contentList, new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
							openAward(taskid);
						}
					});
				} else {
					openAward(taskid);
				}
				break;
			case 4:// 点赞
				final int ptask = msg.arg1;
				if (userIndex == 0) {
					loginPrompt.showLoginDialog(contentList, new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
							praiseTask(ptask);
						}
					});
				} else {
					praiseTask(ptask);
				}
				break;
			case 5:// 分享
				int taskId = msg.arg1;
				shareTask(taskId);
				break;
			case 6:// 任务评论
				int ctaskid = msg.arg1;
				openTalkComment(ctaskid);
				break;
			case 7:// 任务详情
				int cttaskid = msg.arg1;
				openTalkShow(cttaskid);
				break;
			case 8:// 查看照片
				int mtaskId = msg.arg1;
				// obj must be an ArrayList of MomentPhoto, or this cast fails.
				ArrayList<MomentPhoto> mlist = (ArrayList<MomentPhoto>) msg.obj;
				openPhotoShow(mtaskId, mlist);
				break;
			case 9:// 查看摄影师详情
				int uid2 = msg.arg1;
				View view = (View) msg.obj;
				DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "qzspace://" + uid2);
				if (intent.handled) {
					// The space screen is opened with flag 0, as in popupHandler case 4.
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
				break;
			}
			return false;
		}
	});

	/**
	 * 显示摄影师任务界面预览框
	 * 
	 * @param taskId
	 */
	private void showTaskPopup(int taskId) {
		// The task id is set before showing, so the popup's buttons act on the tapped task.
		taskActionPopup.setTaskid(taskId);
		if (taskPopupWindow == null) {
			taskPopupWindow = taskActionPopup.getCapturePopup();
		}
		// NO_GRAVITY at 0,0 places the popup at the top-left of the window that holds contentList.
		taskPopupWindow.showAtLocation(contentList, Gravity.NO_GRAVITY, 0, 0);
		taskPopupWindow.update();
	}

	/**
	 * 关注Uid
	 * 
	 * @param uid
	 */
	private void followUser(final int uid) {
		String url = "https://www.server.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE"
				+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		// The user id is filled in after the URL is signed.
		url = url.replace("USER_ID", uid + "");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(QieziMomentsActivity.this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				boolean notInt = !StringUtils.isNumeric((String) response);
				try {
					if (notInt) {
						String str = "";
						String msg = "";
						JSONObject object = (JSONObject) new JSONTokener((String) response).nextValue();
						if (object.has("stat")) {
							str = object.getString("stat");
						}
						if (object.has("msg")) {
							msg = object.getString("msg");
						}

						// On "ok", every loaded moment by this user is marked followed, since one
						// user can have several moments; then the list redraws.
						if (str.equals("ok")) {
							for (Moment data : momentsData.getTasks()) {
								if (data.getUserId() == uid) {
									data.setFollow("yes");
								}
							}
							momentsAdapter.reloadData();
						}

						// 展示提醒对话框
						DialogUtils.showMessageDialog(QieziMomentsActivity.this, msg);
					}
				} catch (JSONException e) {
				} catch (ClassCastException ex) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param user
	 */
	private void fetchUserInfos(final int user) {
		String newUrl = "https://www.server.example/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE"
				+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The id is filled in before signing here. replaceAll treats "USER_IDS" as a regex, and it
		// has no special characters.
		newUrl = newUrl.replaceAll("USER_IDS", user + "");
		newUrl = app.buildSignedUrl(newUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(QieziMomentsActivity.this);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(newUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject object = (JSONObject) new JSONTokener((String) response).nextValue();
					// Each entry in list is cached in the local user table and opens a private
					// chat, so one requested id gives one chat.
					JSONArray array = object.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						String uid = obj.has("uid") ? obj.getString("uid") : "";
						String userName = "";
						if (obj.has("usNickName")) {
							try {
								// Nicknames arrive URL-encoded in UTF-8. If decoding fails, the
								// name stays empty.
								userName = URLDecoder.decode(obj.getString("usNickName"), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						String usFace = obj.has("usFace") ? obj.getString("usFace") : "";
						// 保存用户信息到数据库
						userInfosDb.saveUserInfo(uid, userName, usFace);
						// 开启对话窗
						UserInfos userInfo = new UserInfos();
						userInfo.setUserid(uid);
						userInfo.setUsername(userName);
						userInfo.setPortrait(usFace);
						new DeepLinkIntent().startPrivateChat(app, QieziMomentsActivity.this, userInfo);
					}
				} catch (JSONException e) {
				} catch (ClassCastException ex) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity.this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private Handler popupHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 开启摄影界面
				// obj holds the task id as an Integer. The upload screen receives the mtap URL
				// template with TASK_ID filled in, and request code 1 sends its photo result back
				// to onActivityResult.
				if (msg.obj != null) {
					DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "uploadmomentscapture://"
							+ (Integer) msg.obj);
					if (intent.handled) {
						String url_str = "https://www.server.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE"
								+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						String url = url_str.replace("TASK_ID", msg.obj + "");
						intent.putExtra("url", url);
						startActivityForResult(intent, 1);
					}
				}
				// taskPopupWindow exists here because these messages come only from the popup that
				// showTaskPopup created.
				taskPopupWindow.dismiss();
				break;
			// The same as case 1 except that photos come from the album deep link.
			case 2:// 开启相册依次获取图片摄影界面
				if (msg.obj != null) {
					DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "uploadmomentalbum://"
							+ (Integer) msg.obj);
					if (intent.handled) {
						String url_str = "https://www.server.example/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE"
								+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
						String url = url_str.replace("TASK_ID", msg.obj + "");
						intent.putExtra("url", url);
						startActivityForResult(intent, 1);
					}
				}
				taskPopupWindow.dismiss();
				break;
			case 3:// 下载用户信息
				// After logging in here, the callback does nothing, so the user has to tap again.
				if (app.getUserIndex() == 0) {
					loginPrompt.showLoginDialog(contentList, new AccountDialogs.LoginCallback() {
						@Override
						public void onSuccess() {
						}
					});
				} else {
					if (userListPopup != null) {
						userListPopup.dismiss();
					}
					// arg1 is the user id whose details are fetched before the chat opens.
					fetchUserInfos(msg.arg1);
				}
				break;
			case 4:// 进入到个人空间
				if (userListPopup != null) {
					userListPopup.dismiss();
				}
				DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "qzspace://" + msg.arg1);
				if (intent.handled) {
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 打开查看组图界面
	 * 
	 * @param index
	 * @param photoList
	 */
	private void openPhotoShow(int index, ArrayList<MomentPhoto> photoList) {
		Intent intent = new Intent(this, MomentsPhotoShowActivity.class);
		Bundle bundle = new Bundle();
		// The arg1 of handler message 8 arrives as the start position in the photo list.
		bundle.putParcelableArrayList("mlist", photoList);
		intent.putExtras(bundle);
		intent.putExtra("position", index);
		startActivity(intent);
	}

	/**
	 * 瞬间评论
	 * 
	 * @param taskId
	 */
	private void openTalkComment(int taskId) {
		// Opens the same screen as openTalkShow; comment=1 asks for the comment view and 0 for
		// plain detail.
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "mintakshow://" + taskId);
		if (intent.handled) {
			intent.putExtra("comment", 1);
			startActivity(intent);
		}
	}

	/**
	 * 任务内容详情
	 * 
	 * @param taskId
	 */
	private void openTalkShow(int taskId) {
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "mintakshow://" + taskId);
		if (intent.handled) {
			intent.putExtra("comment", 0);
			startActivity(intent);
		}
	}

	/**
	 * 分享瞬间
	 */
	private void shareTask(int taskId) {
		// Only the first moment with this task id is shared.
		for (Moment data : momentsData.getTasks()) {
			if (data.getTaskId() == taskId) {
				// The order is subject, description, cover image URL built from the storage bucket
				// host and the face path, then the task id as text.
				String[] infos = new String[4];
				infos[0] = data.getSubject();
				infos[1] = data.getDes();
				infos[2] = OssConfig.ossBucketHost + "/" + data.getFace();
				infos[3] = data.getTaskId() + "";
				ShareUtils.shareTaskByCustomer(sharePopup, contentList, new ShareCallback(shareHandler), infos);
				// 上报任务分享
				reportShare(taskId);
				break;
			}
		}
	}

	/**
	 * 任务分享上报
	 */
	private void reportShare(final int taskId) {
		String url = "https://www.server.example/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE"
				+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("TASK_ID", taskId + "");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		// The reply and failures are both ignored.
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/** 分享回调处理 */
	private Handler shareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Codes are 0 failed, 1 succeeded and 2 cancelled. The popup is dismissed after any
			// code, including unknown ones.
			case 0:// 分享失败
				Toast.makeText(QieziMomentsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 分享成功
				Toast.makeText(QieziMomentsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 分享取消
				Toast.makeText(QieziMomentsActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			}
			if (sharePopup != null) {
				sharePopup.dismiss();
			}
			return false;
		}
	});

	/** 点赞 */
	private void praiseTask(int taskId) {
		String url = "https://www.server.example/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE"
				+ "&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		url = url.replace("TASK_ID", taskId + "");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		// Nothing local changes on success; only failure shows a toast.
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 打开付款界面
	 * 
	 * @param taskId
	 */
	private void openAward(int taskId) {
		DeepLinkIntent intent = new DeepLinkIntent(QieziMomentsActivity.this, "awardpage://" + taskId);
		if (intent.handled) {
			// Request code 3 returns a task id and a list of deleted photo ids to
			// onActivityResult.
			startActivityForResult(intent, 3);
		}
	}

	/** 读取类型 handler */
	private Handler typeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 弹窗关闭
				// Restores the closed-state icon that the title click swapped out.
				titleTypeImage.setImageResource(R.drawable.v4type);
				break;
			case 2:// 确认选择类型
				String typeName = (String) msg.obj;
				// The list reloads through the controller, which holds typePopup; the title then
				// shows the chosen type name.
				momentsAdapter.refresh();
				// 标题显示类型
				title.setText(typeName);
				// 关闭弹窗
				typePopup.dismiss();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK are ignored for all request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The upload screen returns the server reply as text plus the task id it uploaded
				// to.
				String result = intent.getStringExtra("result");
				int taskid = intent.getIntExtra("taskid", 0);

				boolean notInt = !StringUtils.isNumeric(result);
				try {
					if (notInt) {
						JSONObject object = (JSONObject) new JSONTokener(result).nextValue();

						String stat = object.has("stat") ? object.getString("stat") : "";
						String msg = object.has("msg") ? object.getString("msg") : "";
						JSONArray array = null;
						if (object.has("list")) {
							array = object.getJSONArray("list");
						}
						if (array != null && array.length() > 0) {
							List<MomentPhoto> list = null;
							for (Moment data : momentsData.getTasks()) {
								// A task id of 0 never matches, so no list is changed.
								if (taskid != 0 && taskid == data.getTaskId()) {
									list = data.getPhotoList();
									break;
								}
							}
							if (list != null) {
								// Photos with id -1 are the add-more placeholder. They are removed
								// first so that new photos land before the placeholder is added
								// back.
								Iterator<MomentPhoto> iter = list.iterator();
								while (iter.hasNext()) {
									MomentPhoto data = iter.next();
									if (data.getPhotoid() == -1) {
										iter.remove();
									}
								}
								for (int i = 0; i < array.length(); i++) {
									MomentPhoto photo = new MomentPhoto();
									JSONObject photoJson = (JSONObject) array.get(i);
									photo.data(photoJson);
									// Photos the list already contains, by MomentPhoto.equals, are
									// not added twice.
									if (!list.contains(photo)) {
										list.add(photo);
									}
								}
								// The placeholder is added back only below nine photos. For
								// example, seven old photos plus one new gives eight, so a
								// placeholder follows. Nine real photos get none.
								if (list.size() < 9) {
									MomentPhoto photo = new MomentPhoto();
									photo.setPhotoid(-1);
									photo.setTaskid(taskid);
									if (!list.contains(photo)) {
										list.add(photo);
									}
								}
								momentsAdapter.reloadData();
							}
						}
					}
				} catch (JSONException ex) {
				} catch (ClassCastException e) {
				}
				break;
			case 2:
				if (momentsAdapter != null) {
					momentsAdapter.refresh();
				}
				break;
			case 3:
				// pids is separated by semicolons, so "12;15" removes photos 12 and 15 from that
				// task's list.
				int taskId = intent.getIntExtra("taskid", 0);
				String pidStr = intent.getStringExtra("pids");
				Log.v("deletePhoto", "taskid=" + taskId + "---pids=" + pidStr);
				if (!StringUtils.isEmpty(pidStr)) {
					String[] pids = pidStr.split(";");
					if (taskId != 0 || pids.length > 0) {
						List<MomentPhoto> list = null;
						for (Moment data : momentsData.getTasks()) {
							if (taskId == data.getTaskId()) {
								list = data.getPhotoList();
								break;
							}
						}
						if (list != null) {
							Iterator<MomentPhoto> iter = list.iterator();
							while (iter.hasNext()) {
								MomentPhoto data = iter.next();
								for (int i = 0; i < pids.length; i++) {
									// Each photo is removed at its first matching id, and the
									// inner loop breaks so the iterator is not advanced twice.
									if (data.getPhotoid() == Integer.parseInt(pids[i])) {
										iter.remove();
										break;
									}
								}
							}
							momentsAdapter.reloadData();
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The share popup is closed when returning here, for example from the app the user shared
		// to.
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
	}
}
