package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.DreamTaskActivity;
import com.obmevia.photo.DreamTaskListActivity2;
import com.obmevia.photo.MineActivity;
import com.obmevia.photo.MyaccountActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PublishTaskActivity;
import com.obmevia.photo.SpaceActivity5;
import com.obmevia.photo.TaskAudioActivity2;
import com.obmevia.photo.TaskCaptureActivity;
import com.obmevia.photo.TaskDYJActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskHistoryListActivity;
import com.obmevia.photo.TaskListActivity;
import com.obmevia.photo.TaskTietuActivity;
import com.obmevia.photo.WebShowActivity;
import com.obmevia.photo.manhua4panel.FourKomaActivity;
import com.obmevia.photo.manhua4panel.Manhua1PicActivity;
import com.obmevia.photo.manhua4panel.TaskManHuaActivity3;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.MomentsCaptureActivity;
import com.obmevia.photo.moments.QieziMomentsActivity2;
import com.obmevia.photo.moments.QieziMomentsAwardActivity;
import com.obmevia.photo.moments.QieziMomentsManageActivity;
import com.obmevia.photo.moments.QieziMomentsPublishTaskActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.moments.QzqQiushangDetailActivity;
import com.obmevia.photo.moments.QzqQiushangPublishActivity;
import com.obmevia.photo.pic.TaskPictureActivity3;
import com.obmevia.photo.tietu.TieTuActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity3;
import com.obmevia.photo.tuya.TuyaActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 根据自定义URI（如 tasklist://1）构造跳转用的Intent
 */
public class MyIntent extends Intent {
	/**
	 * Becomes true only once a branch has set a target class or action. It stays false for an
	 * unknown scheme, a link without "://", the share schemes, and pubtask with an unrecognized
	 * payload.
	 */
	public Boolean valid=false;

	/**
	 * Appends the share URL to the message text for Sina Weibo, short message and Tencent Weibo,
	 * so the link appears in the text itself on those three platforms. Every other platform keeps
	 * its parameters unchanged.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			}

			if (platform.getName().equals("ShortMessage")) {
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			}

			if (platform.getName().equals("TencentWeibo")) {
				paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
			}
		}

	}


	/**
	 * Schemes are checked with separate ifs, but each compares the whole scheme, so at most one
	 * branch matches. Numeric payloads go through Integer.parseInt, so a non-numeric id throws
	 * NumberFormatException out of the constructor.
	 */
	public MyIntent(Context packageContext, String myuri){
		super();
		// split has no limit here, so only the text between the first and second "://" reaches
		// uristr[1]. A string with no "://" yields one element and leaves the intent empty.
		String uristr[]=myuri.split("://");
		if(uristr.length>1) {
			String uristr2 = uristr[1].replaceAll("", "");
			// The application context must be a PhotoApplication or this cast throws. The
			// menuindex written below is application-wide and outlives this intent.
			PhotoApplication myContext= (PhotoApplication) packageContext.getApplicationContext();
			if(uristr[0].equals("tasklist")){
					myContext.menuindex = Integer.parseInt(uristr2);
					if(uristr2.equals("10")){
						setClass(packageContext,TaskHistoryListActivity.class);
					} else{
						this.putExtra("menuindex",Integer.parseInt(uristr2));
						setClass(packageContext,TaskListActivity.class);
					}
				valid=true;
			}
			if(uristr[0].equals("dreamtasklist")){
					setClass(packageContext,DreamTaskListActivity2.class);
				valid=true;
			}
			if(uristr[0].equals("qiezimoments")){
				this.putExtra("type",Integer.parseInt(uristr2));
				setClass(packageContext, QieziMomentsActivity2.class);
				valid=true;
			}
			if(uristr[0].equals("dyjtasklist")){
				// 101 is the same value that taskshow routes to TaskDYJActivity and that dyjshow
				// writes.
				myContext.menuindex = 101 ;
				this.putExtra("menuindex",101);
				setClass(packageContext,TaskListActivity.class);
				valid=true;

			}
			if(uristr[0].equals("taskshow")){

				this.putExtra("uri",myuri);
				String uristr3[] = uristr2.split("/");
				if(uristr3.length>=3){
					myContext.menuindex = Integer.parseInt(uristr3[0]);
					if(uristr3[0].equals("101")){
						setClass(packageContext,TaskDYJActivity.class);
						this.putExtra("taskid",Integer.parseInt(uristr3[1]));
						valid=true;

					}else if(uristr3[0].equals("10")){
						setClass(packageContext,TaskHistoryActivity.class);
						this.putExtra("taskid",Integer.parseInt(uristr3[1]));
						valid=true;
					}else {
						if(uristr3[2].equals("2")){//漫画任务
							setClass(packageContext,TaskManHuaActivity3.class);
							this.putExtra("taskid",Integer.parseInt(uristr3[1]));
							valid=true;
						}else if(uristr3[2].equals("4")){//有声绘本任务
							setClass(packageContext,TaskAudioActivity2.class);
							this.putExtra("taskid",Integer.parseInt(uristr3[1]));
							valid=true;
						}else if(uristr3[2].equals("3")){//涂鸦任务
							setClass(packageContext,TaskTuyaActivity3.class);
							this.putExtra("taskid",Integer.parseInt(uristr3[1]));
							valid=true;
						}else if(uristr3[2].equals("7")){//贴图任务
							setClass(packageContext,TaskTietuActivity.class);
							this.putExtra("taskid",Integer.parseInt(uristr3[1]));
							valid=true;
						}else{
							// Any type other than 2, 3, 4 or 7 falls back to this picture task
							// screen.
							setClass(packageContext,TaskPictureActivity3.class);
							this.putExtra("taskid",Integer.parseInt(uristr3[1]));
							valid=true;
						}

					}
				}
			}
			if (uristr[0].equals("historytasklist")){
				myContext.menuindex  = 10;
				setClass(packageContext,TaskHistoryListActivity.class);
				valid=true;
			}
			if (uristr[0].equals("historyshow")){
				myContext.menuindex  =10;
				setClass(packageContext,TaskHistoryActivity.class);
				this.putExtra("taskid",Integer.parseInt(uristr2));
				valid=true;
			}
			if(uristr[0].equals("dyjshow")){
				myContext.menuindex = 101;
				setClass(packageContext,TaskDYJActivity.class);
				this.putExtra("taskid",Integer.parseInt(uristr2));
				// Like taskshow, dyjshow also forwards the whole original link as uri.
				this.putExtra("uri",myuri);
				valid=true;
			}
			if (uristr[0].equals("dreamshow")){
				setClass(packageContext,DreamTaskActivity.class);
				this.putExtra("taskid",Integer.parseInt(uristr2));
				valid=true;

			}
			if (uristr[0].equals("myinfor")) {
				setClass(packageContext,MineActivity.class);
				// The payload is passed through as a string, not parsed.
				this.putExtra("isFirstPage", uristr2);
				valid=true;
			}

			if (uristr[0].equals("myaccount")) {
				setClass(packageContext,MyaccountActivity.class);
				this.putExtra("isFirstPage", uristr2);
				valid=true;
			}
			if (uristr[0].equals("uploadcapture")) {
				setClass(packageContext,TaskCaptureActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				// photosource 1 versus 2 is the only difference between the capture and album
				// variants, here and in the moments pair below.
				this.putExtra("photosource", 1);
				valid=true;
			}

			if (uristr[0].equals("uploadalbum")) {
				setClass(packageContext,TaskCaptureActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				this.putExtra("photosource", 2);
				valid=true;
			}

			if (uristr[0].equals("uploadmomentscapture")) {
				setClass(packageContext, MomentsCaptureActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				this.putExtra("photosource", 1);
				valid=true;
			}

			if (uristr[0].equals("uploadmomentalbum")) {
				setClass(packageContext, MomentsCaptureActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				this.putExtra("photosource", 2);
				valid=true;
			}

			if (uristr[0].equals("uploadaudio")) {
			}
			if (uristr[0].equals("uploadvedio")) {
			}

			if (uristr[0].equals("upoad4pic")){
				setClass(packageContext, FourKomaActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				valid=true;
			}
			if (uristr[0].equals("upoad1pic")){
				setClass(packageContext, Manhua1PicActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				valid=true;
			}
			if (uristr[0].equals("uploadstick")){
				setClass(packageContext, TieTuActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				valid=true;
			}
			if (uristr[0].equals("uploadcartoon")) {
				setClass(packageContext, TuyaActivity.class);
				this.putExtra("taskid", Integer.parseInt(uristr2));
				valid=true;
			}
			if (uristr[0].equals("pubtask")) {
				// The class is set before the payload is checked, so an unknown payload leaves a
				// target class but valid false. normal maps to taskflag 0 and dream to 1.
				setClass(packageContext, PublishTaskActivity.class);
				if(uristr2.equals("normal")){
					this.putExtra("taskflag", 0);
					valid=true;
				}
				if(uristr2.equals("dream")){
					this.putExtra("taskflag", 1);
					valid=true;
				}
			}
			if (uristr[0].equals("qzweb")) {//flag为0时用系统浏览器打开，否则用内置网页
				String tmps[]=uristr2.split("&/&");
				if(tmps[0].equals("0")){
					setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://"+tmps[1]);
					setData(content_url);
					valid=true;
				}else{
					setClass(packageContext, WebShowActivity.class);
					String url=tmps[1];
					this.putExtra("url", url);
					this.putExtra("flag",tmps[0]);
					valid=true;
				}
			}

			//跳转到其他用户的空间
			if(uristr[0].equals("qzspace")){
				setClass(packageContext, SpaceActivity5.class);
				int userid=Integer.parseInt(uristr2);
				putExtra("uid",userid);
				valid=true;
			}

			//分享内容
			if(uristr[0].equals("sharecontent")){
				// The share schemes act immediately and never set valid or a target. With fewer
				// than four &/& parts, the constructor returns without sharing.
				final String sharestr[]=uristr2.split("&/&");
				if(sharestr.length<4) return;
				ShareUtils.shareTask(packageContext,sharestr,new ShareContentCustomizeDemo());
			}
			if(uristr[0].equals("shareImage")){

				final String[] sharestr=uristr2.split("&/&");
				// shareImage needs only two parts and passes null for the third ShareUtils
				// argument.
				if(sharestr.length<2) return;

					ShareUtils.shareNativeImage(packageContext,sharestr,null,new ShareContentCustomizeDemo());

			}

			//定制化分享
			if(uristr[0].equals("sharecustomcontent")){
				final String sharestr[]=uristr2.split("&/&");
				if(sharestr.length<4) return;
				ShareUtils.shareCustomerURL(packageContext,sharestr);
			}

			if(uristr[0].equals("mintakshow")){

				// Only the first &/& segment is used, as the task id. Both the moments and
				// qiushang detail screens receive comment 0.
				String taskidstr[]=uristr2.split("&/&");
				if(taskidstr.length>0){
					setClass(packageContext, QieziMomentsTaskDetailActivity2.class);

					int tid=Integer.parseInt(taskidstr[0]);

					putExtra("taskid",tid);
					putExtra("comment",0);
					valid=true;
				}
			}
			if(uristr[0].equals("qiushangshow")){
				String taskidstr[]=uristr2.split("&/&");
				if(taskidstr.length>0){
					setClass(packageContext, QzqQiushangDetailActivity.class);

					int tid=Integer.parseInt(taskidstr[0]);

					putExtra("taskid",tid);
					putExtra("comment",0);
					valid=true;
				}
			}

			//获奖页面
			if(uristr[0].equals("awardpage")){
				setClass(packageContext, QieziMomentsAwardActivity.class);
				putExtra("taskid",Integer.parseInt(uristr2));
				valid=true;
			}

			//管理页面
			if(uristr[0].equals("managepage")){
				setClass(packageContext, QieziMomentsManageActivity.class);
				putExtra("taskid",Integer.parseInt(uristr2));
				valid=true;
			}

			//发布任务页面
			if(uristr[0].equals("momentspublishtask")){
				String taskidstr[]=uristr2.split("/");
				if(taskidstr.length>=3){
					setClass(packageContext, QieziMomentsPublishTaskActivity.class);
					putExtra("type",Integer.parseInt(taskidstr[0]));
					putExtra("money",taskidstr[1]);
					putExtra("eventid",taskidstr[2]);
					valid=true;
				}
			}

			//发布求赏类型任务
			if(uristr[0].equals("qiushangpublishtask")){
				String typestr[]=uristr2.split("/");
				if(typestr.length>=1){
					setClass(packageContext, QzqQiushangPublishActivity.class);
					// Only the first segment is read, as an int type; any further segments are
					// ignored.
					putExtra("type",Integer.parseInt(typestr[0]));
					valid=true;
				}
			}
		}
	}


	/**
	 * Create an intent with a given action and data, for a specific component.
	 */
	public MyIntent(String action, Uri uri,
                    Context packageContext, Class<?> cls) {
		super(action, uri, packageContext, cls);
	}

	/**
	 * Create an intent with a given action and data.
	 */
	public MyIntent(String action, Uri uri){
		super(action,uri);
	}

	/**
	 * Create an empty intent.
	 */
	public MyIntent(){
		super();
	}

	/**
	 * Copy constructor.
	 */
	public MyIntent(Intent intentto){
		super(intentto);
	}

	/**
	 * Create an intent with a given action.
	 * 
	 * @param action The Intent action, such as ACTION_VIEW.
	 */
	public MyIntent(String action){
		super(action);
	}
	
	public MyIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	public static final Parcelable.Creator<MyIntent> CREATOR = new Parcelable.Creator<MyIntent>() {
		public MyIntent createFromParcel(Parcel in) {
			return null;
		}

		public MyIntent[] newArray(int size) {
			return new MyIntent[0];
		}
	};

	//打开与该用户的私信聊天界面
	public void gotoLetterPage(final PhotoApplication app, final Context context, final UserInfos user) {
		// Only TOUSER_ID is filled in before the request, which is sent with the cookie string
		// held by the application.
		String rongimtouid = "https://www.photo-app.example/im/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		rongimtouid = rongimtouid.replaceAll("TOUSER_ID", user.getUserid());
		FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
		fh.addHeader("Cookie", app.getCookiestr());

		fh.get(rongimtouid, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				{
					String s = (String) t;
					// A purely numeric body is not parsed and the call ends without effect.
					// Otherwise only a stat field equal to ok goes on.
					if (!StringUtils.isNumeric(s)) {
						try {
							JSONTokener jsonParser = new JSONTokener(s);
							JSONObject infor = (JSONObject) jsonParser.nextValue();
							String stat = "";
							if (infor.has("stat")) {
								stat = infor.getString("stat");
							}
							if (stat.equals("ok")) {
								UserInfosDb userinfosDB = new UserInfosDb(context, app);
								userinfosDB.saveUserInfo(user.getUserid(), user.getUsername(), user.getPortrait().contains("http://") ? user.getPortrait() : ("http://www.photo-site.example/" + user.getPortrait()));

								// If RongIM is already connected, the conversation opens at once.
								// Otherwise the rongIM_token saved in the userInfo preferences is
								// used to connect first, and nothing happens when no token is
								// stored.
								if (app.isRongIMConnected) {
									RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
								} else {
									SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
									final String token = sp.getString("rongIM_token", "");
									if (!token.equals("")) {//未连接时先用保存的token连接，成功后再打开会话
										RongIM.connect(token, new RongIMClient.ConnectCallback() {
											@Override
											public void onSuccess(String s) {
												// The flag lives on the application, so later calls
												// open the conversation without reconnecting.
												app.isRongIMConnected = true;
												RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
											}

											@Override
											public void onError(RongIMClient.ErrorCode errorCode) {
												app.isRongIMConnected = false;
											}

											@Override
											public void onTokenIncorrect() {
												app.isRongIMConnected = false;
												// A rejected token is handed to
												// RongIMUtils.regetToken, and the conversation is
												// not opened on this path.
												RongIMUtils.regetToken(app, context, token);
											}
										});
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On network failure, the message from the library is shown as a short toast.
				Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
			}
		});

	}
}
