/*
 * Background service that calls the heartbeat endpoint one minute after creation and every five
 * minutes after that. On the same tick it fetches the task list when two hours have passed since
 * the last successful fetch. A heartbeat reply can raise a new-task note, a news notification and
 * a message or app notification; a task reply goes to the task manager. Both successful replies
 * call checkNearbyTasks(1). The Timer is cancelled in onDestroy, and binding returns null.
 */
package com.obmevia.photo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HeartService extends Service {
	/**
	 * A single Timer thread runs every tick, so a heartbeat and a task fetch from the same tick
	 * start one after the other.
	 */
	private final Timer timer = new Timer();
	private TimerTask heartTask;
	private PhotoApplication app = null;
	private long lastHeartTime = 0l;
	/**
	 * Starts at 0, so the first tick always fetches tasks.
	 */
	private long lastTaskTime = 0l;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// app must be set before the TimerTask can run, because both requests read it.
		app = (PhotoApplication) this.getApplication();
		super.onCreate();
		heartTask = new TimerTask() {
			@Override
			public void run() {
				sendHeartbeat();
				// 7200 * 1000 ms is two hours; lastTaskTime changes only on a successful fetch, so
				// after a failure every five-minute tick tries again.
				int sleepTime = 7200 * 1000;
				if (System.currentTimeMillis() - lastTaskTime >= sleepTime) {
					fetchTasks();
				}
			}
		};

		// First run after 60000 ms, then with 300000 ms between runs.
		timer.schedule(heartTask, 60000, 300000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	/**
	 * 发送心跳包
	 */
	public void sendHeartbeat() {

		String preUrl = "https://www.photoapp.example/api/heart.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String url = app.buildCityUrl(preUrl);

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		if (!StringUtils.isEmpty(app.getCookieJson())) {
		}

		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object s) {

				// 处理服务器端信息；1.处理新任务通知；2.处理推送消息；3.处理站内信
				try {
					JSONObject json = null;

					// Everything is parsed in one try, so a non-object reply or a missing "ip",
					// "interval" or "news" key abandons the remaining notifications and the
					// lastHeartTime update.
					json = (JSONObject) new JSONTokener((String) s).nextValue();

					String ip = json.getString("ip");
					String interval = json.getString("interval");

					JSONObject newtask = null;
					if (json.has("newtask"))
						newtask = json.getJSONObject("newtask");
					String title = "";
					String des = "";
					int tid = -1;
					String uri = "";
					if (newtask != null) {
						if (newtask.has("title"))
							title = newtask.getString("title");
						if (newtask.has("des"))
							des = newtask.getString("des");
						if (newtask.has("uri"))
							uri = newtask.getString("uri");
						if (newtask.has("tid"))
							tid = newtask.getInt("tid");
					}

					// A note is shown only when newtask has a non-empty title; tid stays -1 if
					// absent.
					if (newtask != null && !title.equals("")) {
						app.showNoteNotification(title, des, tid, uri);
					}

					String news = json.getString("news");
					String newstitle = "";
					if (json.has("newstitle"))
						newstitle = json.getString("newstitle");
					if (news != null && !news.equals("")) {
						app.showAppNotification(newstitle, news);
					}

					String msgTitle = "";
					String msgDes = "";
					int msgTid = 0;
					int msgNid = 0;

					if (json.has("title")) {
						msgTitle = json.getString("title");
					}
					if (json.has("des")) {
						msgDes = json.getString("des");
					}
					if (json.has("tid")) {
						msgTid = json.getInt("tid");
					}
					if (json.has("nid")) {
						msgNid = json.getInt("nid");
					}

					lastHeartTime = System.currentTimeMillis();
					app.checkNearbyTasks(1);
					if (!msgTitle.equals("")) {
						if (msgTid != 0) {
							// A non-zero tid is offset by 10000000, e.g. tid 5 gives 10000005;
							// with tid 0 an app notification is shown instead.
							app.showMessageNotification(msgTid + 10000000, msgNid, msgTitle, msgDes);
						} else {
							app.showAppNotification(msgTitle, msgDes);
						}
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

	public void fetchTasks() {
		String preUrl = "https://www.photoapp.example/api/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		String url = app.buildCityUrl(preUrl);
		url = url.replaceAll("&s=16", "&s=32");
		url = url + "&sort=7";

		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		if (!StringUtils.isEmpty(app.getCookieJson())) {
		}

		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object s) {
				app.getTaskManager().readtask((String) s, 0, 0);
				// Set only after readtask returns, which is the time the two-hour check in the
				// timer task reads.
				lastTaskTime = System.currentTimeMillis();
				app.checkNearbyTasks(1);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

}
