/*
 * Shows the rewards list for a task and lets the user open a listed user's space or chat with
 * them. onCreate runs init, which reads the string "taskid" extra and builds the rewards URL, then
 * initViews and loadRewards. loadRewards parses the response into a de-duplicated UserInfos list,
 * and showRewards hands it to TaskPictureRewardsOverView to build a RefreshListView. The same
 * handler is given to that view and to TaskPopupManager: message 1 converts bundle data into a
 * UserInfos and re-posts it as message 4, which opens the user's space by deep link. Message 3
 * starts a private RongIM chat after a server check.
 */
package com.obmevia.photo.pic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskPopupManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPictureRewardsAvtivity extends Activity {
	private Context mContext;
	private PhotoApplication app;

	private LinearLayout rewardsContainer;

	private List<UserInfos> users = null;
	
	private String taskId;

	private String rewardsUrl;

	private TaskPopupManager popupHelper;

	public AccountDialogs shareHelper = null;

	private UserInfosDb userInfosDb;
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 carries the anchor view in obj and the user fields in the bundle under
				// "uid", "uname" and "uhead".
				View anchor = (View) msg.obj;
				Bundle bundle = msg.getData();
				UserInfos uinfos = new UserInfos();
				uinfos.setUserid(bundle.getString("uid"));
				uinfos.setUsername(bundle.getString("uname"));
				uinfos.setPortrait(bundle.getString("uhead"));
				sendOpenProfile(anchor, uinfos);
				break;
			case 3:
				UserInfos talkto = (UserInfos) msg.obj;
				startChat(talkto);
				break;
			case 4:
				// The user id must be an integer string; parseInt throws NumberFormatException
				// otherwise.
				int userId = Integer.parseInt(((UserInfos) msg.obj).getUserid());
				DeepLinkIntent intent = new DeepLinkIntent(TaskPictureRewardsAvtivity.this, "qzspace://"+userId);
				if(intent.handled){
					startActivity(intent);
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_pic_rewards);
		
		this.init();
		this.initViews();
		this.loadRewards();
	}
	
	private void init(){

		app = (PhotoApplication) getApplication();
		mContext = this;

		shareHelper = new AccountDialogs(this,app);

		taskId = getIntent().getStringExtra("taskid");
		
		rewardsUrl = "https://www.photoreward.example/qz/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("TASK_ID", taskId);
		
		popupHelper = new TaskPopupManager(this, app,handler);

		userInfosDb = new UserInfosDb(this,app);
	}
	
	private void initViews(){
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.task_pic_rewards_top_bar_return);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskPictureRewardsAvtivity.this.finish();
			}
		});
		
		this.rewardsContainer = (LinearLayout) findViewById(R.id.task_pic_rewards_list);
	}
	
	private void loadRewards(){
		// An empty task id skips loading, leaving the container empty.
		if(!taskId.equals("")){
			// users is recreated on each load so earlier results do not carry over.
			users = new ArrayList<UserInfos>();
			String url = rewardsUrl;
			final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(url,new AjaxCallBack<Object>(){
				@Override
				public void onLoading(long count, long current) {

				}
				
				@Override
				public void onSuccess(Object remarks) {
					Log.v("RewardsAvtivity", (String)remarks);
					// A purely numeric body is not a list and is ignored without any message.
					if(!StringUtils.isNumeric((String)remarks)){
						// A JSONException or ClassCastException ends parsing silently; showRewards
						// runs only after the whole loop, so a partly parsed list is never shown.
						try {
							JSONObject jsondata = (JSONObject)new JSONTokener((String)remarks).nextValue();
							// The count is read but not used; a missing "count" key throws and
							// aborts the parse.
							jsondata.getString("count");
							JSONArray remarkArray = jsondata.getJSONArray("list");

							for(int i=0;i<remarkArray.length();i++){
								JSONObject remark = (JSONObject)remarkArray.get(i);
								UserInfos user = new UserInfos();
								if(remark.has("uid")){
									user.setUserid(remark.getString("uid"));
		                        }
								if(remark.has("usNickName")){
									user.setUsername(remark.getString("usNickName"));
		                        }
								if(remark.has("usFace")){
									user.setPortrait(remark.getString("usFace"));
		                        }
								// De-duplication relies on UserInfos.equals for users built from
								// the remark fields.
								if(!users.contains(user)){
									users.add(user);
								}
							}
							showRewards();
						} catch (JSONException e) {

						}catch(ClassCastException e){

						}
					}
				}
				@Override
				public void onStart() {
					
				}

				@Override
				public void onFailure(Throwable e, int errorNo, String strMsg) {
					Toast.makeText(TaskPictureRewardsAvtivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	private void showRewards(){
		// Clearing first means each call replaces the list rather than stacking another one.
		this.rewardsContainer.removeAllViews();
		TaskPictureRewardsOverView cl= new TaskPictureRewardsOverView(this,app,rewardsUrl,taskId,handler);
		RefreshListView list  =  cl.createListFor5(users);
		rewardsContainer.addView(list);
	}

	private void sendOpenProfile(View anchor, UserInfos user) {
		// The profile opening is deferred to message 4 on the handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = user;
		handler.sendMessage(msg);

	}

	private void startChat(final UserInfos user) {
		// A user index of 0 goes to the login page instead of starting a chat.
		if(app.getUserIndex() == 0){
			Intent intent = new Intent(this,LoginActivity.class);
			EggPlantUtils.showLoginPage(mContext, intent);
		}else{
			// The server is asked first; the chat proceeds only when its JSON reply has stat "ok".
			String url = "https://www.photoreward.example/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replaceAll("TOUSER_ID", user.getUserid());
			FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			fh.addHeader("Cookie", app.getCookieJson());
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					boolean isnumber = StringUtils.isNumeric((String) t);
					String stat = "";
					try {
						if (!isnumber) {
							JSONObject jtask = (JSONObject) new JSONTokener(
									(String) t).nextValue();
							if (jtask.has("stat")) {
								stat = jtask.getString("stat");
							}
							if(stat.equals("ok")){
	
								userInfosDb.saveUserInfo(user.getUserid(), user.getUsername(), user.getPortrait().contains("http://")?user.getPortrait():"http://"+OssConfig.ossBucketHost+"/"+user.getPortrait());
								// app.ready is shared across screens: when set, the conversation
								// starts at once; otherwise the stored "rongIM_token" is used to
								// connect, and an empty token ends with nothing shown.
								if(app.ready){
									RongIM.getInstance().startConversation(TaskPictureRewardsAvtivity.this,Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
								}else{
									SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
									final String token = preferences.getString("rongIM_token", ""); 
									if(!token.equals("")){
										RongIM.connect(token, new RongIMClient.ConnectCallback() {
									        @Override
									        public void onSuccess(String userId) {
									        	// Marking the application ready lets later chats
									        	// skip the connect step.
									        	app.ready = true;
									        	RongIM.getInstance().startConversation(TaskPictureRewardsAvtivity.this,Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
									        	
									        }
									
									        @Override
									        public void onError(ErrorCode errorCode) {
									        	app.ready = false;
									        }
									
									        @Override
									        public void onTokenIncorrect() {
									        	app.ready = false;
									        	// An incorrect token clears the ready flag and asks
									        	// RongIMUtils to fetch a new one; this chat is not
									        	// retried here.
									        	RongIMUtils.regetToken(app, TaskPictureRewardsAvtivity.this, token);
									        }
									
									    });
									}
								}
							}						
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, so the user sees no feedback.
						e.printStackTrace();
					}
	
				}
	
				@Override
				public void onFailure(Throwable t, int err_code, String msg) {
					super.onFailure(t, err_code, msg);
					// On failure the library's error message is shown as a short toast.
					Toast.makeText(TaskPictureRewardsAvtivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
	
			});
		}

	}

}
