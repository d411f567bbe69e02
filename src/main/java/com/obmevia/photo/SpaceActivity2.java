/*
 * Shows one user's space with a profile header and two tabs, photos and tasks. onCreate empties
 * the local SpacePic table, prepares the image loader and SpaceOverview, wires the buttons and
 * calls getinfor. Each getinfor response fills the header and the cached user. It then passes the
 * body to db.readpic or sw.readTask, and showspace rebuilds the list. A request counter drops
 * responses from superseded requests. The setting button opens a private chat through
 * gotoLetterPage, which asks the server first, stores the user locally and connects RongIM if
 * needed.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.model.SpacePicDb;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.SpaceOverview;
import com.obmevia.photo.widget.UserMan;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpaceActivity2 extends Activity {

  private PhotoApplication app=null;
  private SpaceOverview sw=null;
  private ProgressBar pb=null;
  private int uid=0;  
  private int flag=0;  //0从图片切换至该页面,1 从任务切换至该页面
  /**
   * Incremented by every getinfor call. Each callback compares it with the value it captured, so
   * only the newest request updates the page; if the photo tab then the task tab are tapped, a
   * late reply to request 1 is ignored once request 2 exists.
   */
  private int reqSeq=0;
  private static final String LOG_TAG="SpaceActivity2";
  private UserInfosDb userinfosDB;
  private FinalBitmap bitmapLoader;
  private BitmapDisplayConfig bdconfig;
  private LinearLayout content;
  /**
   * Receives parsed photo data and is shared with SpaceOverview.
   */
  private SpacePicDb db;
  
  //处理未登陆状态
  public UserMan userM=null;
  
  //私信
  private boolean fromConv=false;
  /**
   * Built from the first successful profile response and refreshed by later ones; it stays null
   * until then, and gotoLetterPage does nothing while it is null.
   */
  private UserInfos user;
  
  @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.space_page);
	    app=(PhotoApplication) getApplication();
	    FinalDb fd=FinalDb.create(SpaceActivity2.this);
    	// The local SpacePic table is emptied on every creation, before any request for this page
    	// runs.
    	fd.deleteAll(SpacePic.class);
    	userM=new UserMan(this, app);
	    
    	bitmapLoader=FinalBitmap.create(this);
	    db=new SpacePicDb(this,app);
	    uid=this.getIntent().getIntExtra("uid", 0);
	    fromConv = this.getIntent().getBooleanExtra("fromConv", false);
	    // The handler is passed so SpaceOverview can post to it; case 1 below reads a position
	    // from arg1.
	    sw=new SpaceOverview(this,app, uid, this.handler, db);
	    
	    userinfosDB=new UserInfosDb(this, app);
	    
	    bdconfig=new BitmapDisplayConfig();
		bdconfig.setAnimationType(0);
    	AnimationSet animationSet = new AnimationSet(true);
    	// The avatar fades from half to full opacity over 300 ms when displayed.
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
    	alphaAnimation.setDuration(300);
    	animationSet.addAnimation(alphaAnimation);
		
		bdconfig.setAnimation(animationSet);
	    
	    
	    // initViews must run before getinfor: getinfor uses pb, and showspace uses content, both
	    // assigned in initViews.
	    initViews();
	    getinfor(); 
   }
  
  private void initViews(){
	  
	    //nav back
	    LinearLayout returnBtn = (LinearLayout) findViewById(R.id.space_page_return_btn);
   	    returnBtn.setOnClickListener(new View.OnClickListener(){
          @Override
		  public void onClick(View v) {
			 finish();
		  }
	    });
   	  
   	    //setting
   	    LinearLayout letterBtn = (LinearLayout) findViewById(R.id.space_page_setting_btn);
   	    letterBtn.setOnClickListener(new View.OnClickListener(){
          @Override
		  public void onClick(View v) {
			  int userid=app.getuserid();
			  // A user id of 0 means no one is logged in. The login window gets an empty listener,
			  // so nothing more happens after logging in.
			  if(userid==0){
				//未登陆
				userM.showLoginWindow(v, new UserMan.OperListener(){
					@Override
					public void oper() {
						
					}});
				return;
			  }else{
				if(fromConv){
					finish();
				}else{
					gotoLetterPage(user);
				}
			  }
		  }
	    });
   	    
  	    //tip btn
   	    Button pBtn = (Button) findViewById(R.id.space_page_info_btn1);
   	    pBtn.setOnClickListener(new View.OnClickListener(){
          @Override
		  public void onClick(View v) {
			  // Only the photo tab resets sw.line to 0 before reloading.
			  sw.line=0;
			  flag=0;
			  getinfor();
		  }
	    });
  	    
	    //task btn
   	    Button tBtn = (Button) findViewById(R.id.space_page_info_btn2);
   	    tBtn.setOnClickListener(new View.OnClickListener(){
          @Override
		  public void onClick(View v) {
			  flag=1;
			  getinfor();
		  }
	    });
   	    
   	    this.pb=(ProgressBar) findViewById(R.id.space_content_progressbar);
   	    content=(LinearLayout)this.findViewById(R.id.space_content);
   	    
  }
  
  @Override
  public void onStart(){
	    super.onStart();
	    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }
  
  @Override 
  public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
  }
  
  /**
   * Highlights the active tab orange and the other gray, builds the URL for flag and issues a GET
   * whose callbacks first drop stale responses.
   */
  public void getinfor(){
	 this.pb.setVisibility(View.VISIBLE);
	//切换
	Button btnL=(Button)findViewById(R.id.space_page_info_btn1);
	Button btnR=(Button)findViewById(R.id.space_page_info_btn2);
	String url="";
	if(flag==0){//图片
	  url="https://www.photoapp.example/qzxs/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
      
      btnL.setTextColor(getResources().getColor(R.color.qiezi_orange));
      btnR.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
	}else{  //任务
	  url="https://www.photoapp.example/qzxs/uspt.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
      
      btnL.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
      btnR.setTextColor(getResources().getColor(R.color.qiezi_orange));
      
	}
	url=url.replaceAll("USER_ID", "" + uid);
    url = app.changeurl(url);
    Log.v(LOG_TAG, url);
	// Pre-increment makes the first request 1; the final keeps the value for the callbacks.
	final int seq=++reqSeq;
	FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
	//接口回调
	fh.addHeader("Cookie", app.getCookiestr()); 
	fh.get(url,new AjaxCallBack<Object>(){
	  @Override
	  public void onStart() {
	  }

	  @Override
	  public void onLoading(long count, long current) {

	  }
	  @Override
	  public void onSuccess(Object t){
		if (seq != reqSeq) return;
		// A numeric body skips profile parsing but still goes on to readpic or readTask. Any parse
		// failure, such as a body that is not a JSON object, is swallowed and leaves the header
		// unchanged.
		if (!StringUtils.isNumeric((String) t)) {
			try {
				JSONTokener jsonParser = new JSONTokener((String) t);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				String nick = "";
				String head = "";
				String sex = "";
				String photocount = "";
				String taskcount = "";

				// Each absent key leaves its value as an empty string; an empty sex shows the
				// female icon in fillInfo.
				if (infor.has("nick"))
					nick = infor.getString("nick");

				if (infor.has("face"))
					head = infor.getString("face");

				if (infor.has("sex"))
					sex = infor.getString("sex");

				if (infor.has("sex"))
					sex = infor.getString("sex");

				if (infor.has("photocount"))
					photocount = infor.getString("photocount");

				if (infor.has("taskcount"))
					taskcount = infor.getString("taskcount");

				// The same UserInfos object is reused across tab switches, with its fields
				// overwritten on each response.
				if(user==null){
					user=new UserInfos();
				}
				user.setUserid(""+uid);
				user.setPortrait(head);
				user.setUsername(nick);
				fillInfo(nick, head, sex, photocount, taskcount);
			} catch (Exception e) {}
		}
        // flag is read when the response arrives. Stale replies are dropped, so the flag seen here
        // is the one the matching request was built with.
        if(flag==0){
        	db.readpic((String) t);
        }else{
        	sw.readTask((String) t);
        }
	    showspace();
	  }
	  
	  @Override
	  public void onFailure(Throwable t, int errorNo, 
	        String strMsg) { 
	   // A stale failure is also ignored; otherwise a toast appears and the list is built from
	   // data already held.
	   if (seq != reqSeq) return;
	   Toast.makeText(SpaceActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
	   showspace();
	  }
	 }); 	
  	}

/**
 * Sets the name, picks the male icon only for sex "1" and the female icon for anything else. It
 * then loads the head URL into the circular view with the fade config.
 */
private void fillInfo(String nick, String head, String sex, String photocount,
		String taskcount) {
	TextView name = (TextView) findViewById(R.id.space_page_name);
	name.setText(nick);

	ImageView sexImg = (ImageView) findViewById(R.id.space_page_sex);
	if (sex.equals("1")) {
		sexImg.setImageResource(R.drawable.male);
	} else {
		sexImg.setImageResource(R.drawable.female);
	}

	CircleImageView headImg = (CircleImageView) findViewById(R.id.space_page_head);
	bitmapLoader.display(headImg, head, bdconfig);

}

/**
 * Clears the container, then adds createList3 for photos or createList1 for tasks.
 */
public void showspace(){
	 	this.pb.setVisibility(View.GONE);
	 	content.removeAllViews();
	 	RefreshListView list;
	 	if(flag==0){
	 	   list=sw.createList3(null); 
	 	}else{
	       list=sw.createList1(null);
	 	}
	    content.addView(list);	
	  }
    /**
     * Case 1 opens the photo viewer at the position in arg1 with a fade transition; other message
     * codes are ignored.
     */
    public Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
     	
          switch(msg.what){

            case 1:{
              Intent intent = new Intent();
              intent.setClass(SpaceActivity2.this, PhotoShowActivity2.class);
              int position=msg.arg1;     
              intent.putExtra("position", position);
              SpaceActivity2.this.startActivity(intent);
              overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
              break;

          }
        }
    };
    
    /**
     * Returns at once when user is null, for example before the profile has loaded. Otherwise it
     * asks the server about the target user and goes on only when the reply has "stat" equal to
     * "ok".
     */
    private void gotoLetterPage(final UserInfos user) {
		if (user != null) {
			String url = "https://www.photoapp.example/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			url = url.replaceAll("TOUSER_ID", user.getUserid());
			FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			fh.addHeader("Cookie", app.getCookiestr());
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String stat = "";
					if (!StringUtils.isNumeric((String) t)) {
						try {
							JSONTokener jsonParser = new JSONTokener((String) t);
							JSONObject infor = (JSONObject) jsonParser
									.nextValue();
							if (infor.has("stat"))
								stat = infor.getString("stat");
							if (stat.equals("ok")) {
								userinfosDB
										.saveUserInfo(
												user.getUserid(),
												user.getUsername(),
												(user.getPortrait().contains("http://")) ? user
														.getPortrait()
														: "http://oss.aliyuncs.com/example-pic/"
																+ user.getPortrait());
								// When RongIM is already connected, the chat opens directly;
								// otherwise a stored token is needed to connect first.
								if (app.isRongIMConnected) {
									RongIM.getInstance().startConversation(
											SpaceActivity2.this,
											Conversation.ConversationType.PRIVATE,
											user.getUserid(),
											user.getUsername());
								} else {
									final String token = getSharedPreferences(
											"userInfo", 0).getString(
											"rongIM_token", "");
									// An empty or absent token opens no chat and shows no message.
									if (!token.equals("")) {
										RongIM.connect(token,
												new RongIMClient.ConnectCallback() {
													@Override
													public void onSuccess(
															String arg0) {
														// The shared flag is set before opening the chat, so
														// later calls skip reconnecting.
														app.isRongIMConnected = true;
														RongIM.getInstance()
																.startConversation(
																		SpaceActivity2.this,
																		Conversation.ConversationType.PRIVATE,
																		user.getUserid(),
																		user.getUsername());
													}

													@Override
													public void onError(
															RongIMClient.ErrorCode arg0) {
														app.isRongIMConnected = false;
													}

													@Override
													public void onTokenIncorrect() {
														app.isRongIMConnected = false;
														// A rejected token is handed to
														// RongIMUtils.regetToken together with the old
														// token.
														RongIMUtils
																.regetToken(
																		app,
																		SpaceActivity2.this,
																		token);
													}
												});
									}
								}
							}
						} catch (JSONException e) {
							// JSON or cast errors are printed and no chat is opened.
							e.printStackTrace();
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The library's error message is shown in a short toast.
					Toast.makeText(SpaceActivity2.this, strMsg,
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

    
}
