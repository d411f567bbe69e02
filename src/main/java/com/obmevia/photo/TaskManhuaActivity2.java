/*
 * Shows one task's details, and on request its photo list, inside the single container content,
 * replacing its children each time the mode changes. onCreate runs preLoad, initViews and
 * showInfoView in that order: preLoad reads the task id from the Intent and looks the task up in
 * the app's task database, and showInfoView either renders it or calls loadTask, which fetches the
 * task, stores it in the database and renders again through reshowInfoView. Tab, share, capture
 * and save listeners are attached in activeViews only once task data exists, because each of them
 * reads taskinf. Network callbacks and clicks post to one Handler that switches on message codes:
 * 1 sets the comment count, 2 opens a photo, 3 opens a letter page, 4 opens a user's space, and 5
 * marks the task saved.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.manhua4panel.FourKomaActivity;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.pic.TaskPictureRewardsAvtivity;
import com.obmevia.photo.pic.TaskPictureShowActivity;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.PopWindow;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskMHOverView2;
import com.obmevia.photo.widget.UserMan;
import com.obmevia.photo.widget.tipsdialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用于显示某个任务的详细情况
 */
public class TaskManhuaActivity2 extends BaseActivity{

	/**
	 * Tag for the Log.v calls that print raw server responses.
	 */
	private static final String LOG_TAG="TaskManhuaActivity2";
	
	private String uri;
	/**
	 * 0 is the getIntExtra default, meaning no id was passed; reshowInfoView then shows the
	 * network message instead of task data.
	 */
	private int taskid;
	/**
	 * Stays null until the task is found in the database; listeners set in activeViews and
	 * showInfoView dereference it, so they are attached only after it is set.
	 */
	private NewTask taskinf;

	public UserMan userM=null;

	
	/**
	 * Single host container; showInfoView, showLoading and showListView each call removeAllViews
	 * before adding their own child.
	 */
	private LinearLayout content;

	private PhotoApplication app;
	
	private PopupWindow headOptionWindow;
	private PopWindow pWndUtil;
	private PopupWindow coverWindow;
	
	/**
	 * Inflated once in initViews and re-added on each showInfoView call, so its views and their
	 * text persist between tab switches.
	 */
	private View contentInfo;
	/**
	 * Set in getPicture before the first photo request, then passed to TaskMHOverView2 both when
	 * parsing and when building the list in showListView.
	 */
	private String getTaskPicUrl;
	/**
	 * Taken from the "dcount" field of the photo list response; it stays 0 if the body is numeric
	 * or fails to parse.
	 */
	public int dcount;
	/**
	 * Display config for avatars: a fade from half to full opacity over 300 ms, built in preLoad.
	 */
	private BitmapDisplayConfig bdconfig;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preLoad must come before showInfoView because it sets fb, app and taskinf; initViews
		// must also come first because it sets content and contentInfo.
		setContentView(R.layout.task_pic_infor2);
		preLoad();
		initViews();
		showInfoView();
	}

	private void preLoad() {
		fb=FinalBitmap.create(this);
		app=(PhotoApplication)getApplication();
		userM=new UserMan(this,app);
		pWndUtil=new PopWindow(this,app,handler);
		uri=getIntent().getStringExtra("uri");
		taskid=getIntent().getIntExtra("taskid", 0);
		// Skipping the lookup for id 0 leaves taskinf null, so showInfoView falls through to
		// loadTask(0).
		if(taskid!=0){
			taskinf=app.getTaskDb().getTaskByTaskid(taskid);
		}
		
		bdconfig=new BitmapDisplayConfig();
		bdconfig.setAnimationType(0);
		// Alpha animation from 0.5 to 1.0 over 300 ms, wrapped in a set and attached to bdconfig.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(300);
		animationSet.addAnimation(alphaAnimation);
		bdconfig.setAnimation(animationSet);
	}

	private void initViews() {
		LinearLayout ivReturn=(LinearLayout)findViewById(R.id.task_pic_infor_top_bar_return);
		ivReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		content=(LinearLayout)findViewById(R.id.task_pic_infor_list);
		
		// Inflated without a parent, so it gets LinearLayout params only when showInfoView adds it
		// to content.
		contentInfo=getLayoutInflater().inflate(R.layout.task_pic_infor_info, null);
	}
	
	/**
	 * Called from showInfoView every time it renders; setOnClickListener replaces the previous
	 * listener, so repeated calls do not stack handlers.
	 */
	private void activeViews(){
		ImageView ivShare=(ImageView)findViewById(R.id.task_pic_infor_top_bar_share);		
		ivShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The share array is ordered subject, description, logo image URL, task id as a
				// String.
				ShareUtils.shareTaskPic(TaskManhuaActivity2.this,new String[]{
						taskinf.getSubject(),taskinf.getDescription(),
						"images.example/pics/"+taskinf.getLogo(),
						""+taskinf.getTaskid()
				},null);
			}
		});
		
		final Button btnInfo=(Button)findViewById(R.id.task_pic_infor_top_bar_btn1);
		final Button btnPicList=(Button)findViewById(R.id.task_pic_infor_top_bar_btn2);
		
		// Info tab: highlights this button, resets the photo tab's colors, then rebuilds the
		// details view.
		btnInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				btnInfo.setTextColor(getResources().getColor(R.color.qiezi_white));
				btnInfo.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
				
				btnPicList.setTextColor(getResources().getColor(R.color.qiezi_orange));
				btnPicList.setBackgroundColor(getResources().getColor(R.color.trans_btn));
				showInfoView();
			}
		});
		
		// Photo tab: mirror of the info tab's styling, then getPicture, which shows a spinner and
		// then the list.
		btnPicList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				btnPicList.setTextColor(getResources().getColor(R.color.qiezi_white));
				btnPicList.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
				
				btnInfo.setTextColor(getResources().getColor(R.color.qiezi_orange));
				btnInfo.setBackgroundColor(getResources().getColor(R.color.trans_btn));
				
				getPicture();
			}
		});
		
		ImageView btnCapture=(ImageView)findViewById(R.id.task_pic_infor_bottom_bar_icon);
		btnCapture.setImageResource(R.drawable.chuangzuo);
		btnCapture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A location check applies unless the task's range is "全国" (nationwide): the
				// current city must be known and contain the task city, e.g. current "北京市"
				// contains task city "北京", so that case passes.
				String curCity=app.getCity();
				String taskRange=taskinf.getRange();
				String taskCity=taskinf.getCity();
				if(!taskRange.equals("全国")){
					if(curCity.equals("")){
						tipsdialog.showmessage(TaskManhuaActivity2.this,"此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					}
					
					if(!curCity.contains(taskCity)){
						tipsdialog.showmessage(TaskManhuaActivity2.this, "此悬赏限仅限于"+taskCity+"拍照!");
						return;
					}
				}
				
				// userid 0 means not logged in; the login window gets a callback that runs
				// drawManHua, so capture continues after login.
				int userid=app.getuserid();
				if(userid==0){
					userM.showLoginWindow(v,new UserMan.OperListener(){

						@Override
						public void oper() {
							drawManHua(taskinf.getTaskid());							
						}});
				}else{
					drawManHua(taskinf.getTaskid());
				}
			}
		});
		
	}
	
	private void showInfoView(){
		// Clearing first detaches contentInfo from any earlier add, since a view with a parent
		// cannot be added again.
		content.removeAllViews();
		if(taskinf!=null){
			content.addView(contentInfo);
			TextView price=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_price);
			price.setText(taskinf.getPrice());
			
			// Found through the activity's findViewById, which works only because contentInfo was
			// attached to content a few lines above.
			ImageView ivSave=(ImageView)findViewById(R.id.task_pic_infor_info_save_btn);
			// The saved flag is a string compared exactly with "True".
			if(taskinf.getSaved().equals("True")){
				ivSave.setImageResource(R.drawable.task_pic_infor_saved_btn);
				} else {
					ivSave.setImageResource(R.drawable.task_pic_infor_save_btn);
				}
			ivSave.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Only an unsaved task starts a save; after a successful save, handler message
					// 5 changes the icon.
					if(!taskinf.getSaved().equals("True")){
						collectTask(v,taskid);
					}
				}
			});
			
			ImageView taskLogo=(ImageView)contentInfo.findViewById(R.id.task_pic_infor_info_logo);
			if(!taskinf.getLogo().equals("")){
				fb.display(taskLogo, "http://images.example/pics/" + taskinf.getLogo());
			}
			
			taskLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {	
					showCoverWindow("http://images.example/pics/"+taskinf.getLogo());
				}
			});
			
			TextView title=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_title);
			title.setText(taskinf.getSubject());
			
			TextView pv=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_pv);
			pv.setText(taskinf.getPv()+"次浏览");
			
			TextView address=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_addr);
			// An address is shown only when both city and street are non-empty; if either is empty
			// the text is "不限地点" (no location limit).
			if(taskinf.getCity().equals("")){
				address.setText("不限地点");
			} else if(taskinf.getStreet().equals("")){
				address.setText("不限地点");
			} else {
				address.setText(taskinf.getCity()+"  "+taskinf.getStreet());
			}
			
			TextView remainDays=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_remain);
			// Only stat 0 writes this field. When the required amount is at or below the concern
			// count, e.g. amount 10 and count 12, the remaining-days text is replaced by a red
			// "enough photos" message. Any other stat leaves the view's existing text.
			if(taskinf.getStat()==0){
				remainDays.setText("还剩"+DateUtils.getDuration(taskinf.getEndtime())+"天");
				if(taskinf.getAmount()<= taskinf.getConcerncount()){
					remainDays.setText("照片数量已经满足要求");
					remainDays.setTextColor(Color.rgb(0xff, 0x00, 0x00));					
				} 
			}
			
			TextView amount=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_count);
			amount.setText(taskinf.getAmount()+"张");
			
			CircleImageView pubHeader=(CircleImageView)contentInfo.findViewById(R.id.task_pic_infor_info_pub_head);
			if(!taskinf.getPubface().equals("")){
				fb.display(pubHeader, taskinf.getPubface(),bdconfig);
			} else {
				pubHeader.setImageResource(R.drawable.applogo);
			}
			// The publisher is wrapped as a UserInfos so an avatar click can pass it to
			// showHeadOptionWindow, which opens that user's space through message 4.
			final UserInfos pub=new UserInfos();
			pub.setUserid(""+taskinf.getPubid());
			pub.setUsername(taskinf.getPubname());
			pub.setPortrait(taskinf.getPubface());
			pubHeader.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				   showHeadOptionWindow(v, pub);
				}
			});
			
			TextView pubName=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_pub_name);
			pubName.setText("发布： " + taskinf.getPubname());
			
			CircleImageView spoImg=(CircleImageView)contentInfo.findViewById(R.id.task_pic_infor_info_sponsor_head);
			if(!taskinf.getSponsorface().equals("")){
				fb.display(spoImg, taskinf.getSponsorface(),bdconfig);
			} else {
				spoImg.setImageResource(R.drawable.applogo);
			}
			final UserInfos spo=new UserInfos();
			spo.setUserid(""+taskinf.getSponsorid());
			spo.setUsername(taskinf.getSponsorname());
			spo.setPortrait(taskinf.getSponsorface());
			spoImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showHeadOptionWindow(v, spo);
				}
			});
			
			TextView spoName=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_sponsor_name);
			spoName.setText("赞助： " + taskinf.getSponsorname());
			
			LinearLayout spoLayout=(LinearLayout)contentInfo.findViewById(R.id.task_pic_infor_info_sponsor_layout);
			// The sponsor row is hidden when the publisher and sponsor ids are equal, since it
			// would repeat the publisher.
			if(taskinf.getPubid()==taskinf.getSponsorid()){
				spoLayout.setVisibility(View.GONE);
			} else {
				spoLayout.setVisibility(View.VISIBLE);
			}
			
			TextView rule=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_rule);
			rule.setText(taskinf.getDescription());
			
			// 将描述中的链接（电话链接除外）替换为在应用内打开的链接
			CharSequence text = rule.getText();  
            // A plain String description is left as is; only Spannable text carries URLSpans to
            // convert.
            if (text instanceof Spannable) {   
                int end = text.length();  
                Spannable sp = (Spannable) rule.getText();    
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);     
                SpannableStringBuilder style = new SpannableStringBuilder(text);    
                  
                // The copy is stripped of every span. Only non-tel URLSpans get a MyURLSpan over
                // the same start and end, so tel: ranges end up with no span on the copy.
                style.clearSpans();  
                for(URLSpan url : urls){
                	if(url.getURL().indexOf("tel:")<0){
	                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());  
	                    style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);         
            		} 

				}  
                rule.setText(style);  
            }  
            
            // Listeners are attached here, once taskinf is known to be non-null.
            activeViews();
            
            // null means the rewarded users were never requested; loadRewardsHead sets an empty
            // list at once, so a later call redraws from that list instead of fetching again.
            if(rewardsHeadList==null){
            	loadRewardsHead();
            } else{
            	showRewardsHead();
            }
            
            WebView taskAd=(WebView)contentInfo.findViewById(R.id.task_pic_infor_info_ad);
            // Only the TASK_ID placeholder is replaced in the ad URL.
            taskAd.loadUrl("http://ads.example/app/taskad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+taskid));
            
            taskAd.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the ad view is hidden and its page body is blanked through
				// JavaScript.
				view.setVisibility(View.GONE);
				String data = " ";
				view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			}
            });
            
		}else{
			// No cached task: fetch it, and the callback re-renders through reshowInfoView.
			loadTask(taskid);
		}
	}
	
	private List<UserInfos> rewardsHeadList=null;
	
	private boolean hadLoadPic=false;
	
	/**
	 * Fetches the rewarded users and keeps at most the first 15. The grid in showRewardsHead shows
	 * at most 14 of them, because its fifteenth cell is the "more" button.
	 */
	private void loadRewardsHead(){
		rewardsHeadList=new ArrayList<UserInfos>();
		String url="https://api.example/app/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TASK_ID", ""+taskid);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count,long current) {
			}

			@Override
			public void onSuccess(Object t) {
				Log.v(LOG_TAG, (String)t);				
				// A body that is only digits is not parsed, and the grid is then not redrawn.
				boolean numeric=StringUtils.isNumeric((String)t);
				   
				try {
				if (!numeric) {
					JSONTokener jsonParser=new JSONTokener((String)t);
					JSONObject infor=(JSONObject)jsonParser.nextValue();
					// The total count is shown as the server's string, independent of how many
					// heads are kept.
					String count=infor.getString("count");
					TextView tvNum=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_rewards_num);
					tvNum.setText(count);
					
					JSONArray userinfolist=infor.getJSONArray("list");
					for (int i = 0; i < userinfolist.length(); i++) {
						JSONObject oneuser = (JSONObject) userinfolist.get(i);
						UserInfos user = new UserInfos();
                        // Stops at the fifteenth entry (index 15), so at most 15 users are read.
                        if(i<15){
							if (oneuser.has("uid"))
								user.setUserid(oneuser.getString("uid"));
							if (oneuser.has("usNickName"))
								user.setUsername(oneuser.getString("usNickName"));
							if (oneuser.has("usFace"))
								user.setPortrait(oneuser.getString("usFace"));
							// Duplicates are skipped according to UserInfos.equals, which
							// List.contains uses.
							if(!rewardsHeadList.contains(user)) rewardsHeadList.add(user);
                        } else {
                        	break;
                        }
						
					}	
					
					showRewardsHead();
				}				
				} catch (JSONException e) {
				} catch (ClassCastException e) {
				}	
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskManhuaActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});		
	}
	
	/**
	 * Draws three rows of five cells, where cell (i, j) shows list index i*5+j and cell (2, 4) is
	 * the "more" button. A short list breaks a row early, and rows are still added even if empty.
	 * For example, with 7 users row 0 gets 5 heads, row 1 gets 2, and row 2 breaks at index 10, so
	 * no "more" button appears. It appears only when the list has at least 14 entries.
	 */
	private void showRewardsHead(){
		LinearLayout rewardsHead=(LinearLayout)contentInfo.findViewById(R.id.task_pic_infor_info_rewards_head);
		rewardsHead.removeAllViews();
		for(int i=0;i<3;i++){
			LinearLayout rowHead=new LinearLayout(this);			
			LinearLayout.LayoutParams rowlps=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			rowlps.topMargin=DisplayUtil.dip2px(this, 8);
			rowlps.bottomMargin=DisplayUtil.dip2px(this,2);
			rowHead.setOrientation(LinearLayout.HORIZONTAL);
			rowHead.setLayoutParams(rowlps);
			for(int j=0;j<5;j++){
				// 最后一格显示“查看更多”
				if(i==2&&j==4){
					TextView more=new TextView(this);					
					LinearLayout.LayoutParams morelps=new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 48),DisplayUtil.dip2px(this, 48));
					morelps.leftMargin=DisplayUtil.dip2px(this, 10);
					more.setBackgroundResource(R.drawable.more_bg);
					more.setLayoutParams(morelps);
					more.setGravity(Gravity.CENTER);
					more.setText("查看\n更多");
					more.setTextColor(getResources().getColor(R.color.qiezi_white));
					more.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							// When logged out this only prompts for login; the rewards page opens
							// on a later tap.
							int userid=app.getuserid();
		                    if(userid==0){
		                        userM.showLoginWindow(v, new UserMan.OperListener(){
									@Override
									public void oper() {			
									}});
	                            } else{
	                            	Intent intent=new Intent();
									intent.setClass(TaskManhuaActivity2.this, TaskPictureRewardsAvtivity.class);
									// The task id is passed to the rewards page as a String extra.
									intent.putExtra("taskid", ""+taskid);
									startActivity(intent);
	                              }
						}	
					});
					rowHead.addView(more);
				}else{
					if(i*5+j>=rewardsHeadList.size()){
						break;
					}
					CircleImageView head=new CircleImageView(this);
					// Each head is one fifth of the screen width and 48 dp high.
					LinearLayout.LayoutParams headlps=new LinearLayout.LayoutParams(DisplayUtil.getDisplayWidthPixels(this)/5,DisplayUtil.dip2px(this, 48));
					head.setScaleType(ImageView.ScaleType.FIT_CENTER);
					head.setLayoutParams(headlps);
					if(rewardsHeadList.get(i*5+j).getPortrait().equals("")){
						head.setImageResource(R.drawable.applogo);					
					}else{
						fb.display(head, rewardsHeadList.get(i*5+j).getPortrait(),bdconfig);
					}
					// Copied into a final local so the click listener sees the index for this
					// cell.
					final int index=i*5+j;
					head.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showHeadOptionWindow(v, rewardsHeadList.get(index));
						}
					});
					rowHead.addView(head);
				}
			}
			rewardsHead.addView(rowHead);
		}
		
	}


	/**
	 * Called after loadTask has stored the response; it reads the task back from the database and
	 * either renders it or shows a "task not found" page.
	 */
	private void reshowInfoView(){
		if(taskid!=0){

			taskinf=app.getTaskDb().getTaskByTaskid(taskid);
			if(taskinf!=null){
				showInfoView();
			}else{
				content.removeAllViews();
				FrameLayout noneLayout=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.none_task_content, null);
				TextView none_content_title=	(TextView)noneLayout.findViewById(R.id.none_content_title);
				none_content_title.setText("任务信息不存在.");
				content.addView(noneLayout);
			}
		} else {
			// Without a task id nothing could be loaded, so the network-problem message is shown.
			content.removeAllViews();
			FrameLayout noneLayout=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.none_task_content, null);
			TextView none_content_title=	(TextView)noneLayout.findViewById(R.id.none_content_title);
			none_content_title.setText("网络不给力。");
			content.addView(noneLayout);
		}
	}
	
	

	/**
	 * The parameter shadows the field but holds the same id when called from showInfoView.
	 */
	public void loadTask(int taskid){

		// The spinner replaces the container's content while the request runs.
		showLoading();
		
		String url="https://api.example/app/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// changeurl runs before the task id is appended, so the appended "&t=" part is not passed
		// through it.
		url=app.changeurl(url);
		url = url + "&t=" + taskid;
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count,long current) {
			}

			@Override
			public void onSuccess(Object t) {
				// The raw body goes into the task database, and reshowInfoView then loads it from
				// there rather than from the response.
				app.getTaskDb().readtask((String) t,0,100);
				reshowInfoView();
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskManhuaActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Runs on the main thread, so background callbacks can update views by sending messages here.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Searched under content, so the count is set only while the details view is
				// attached.
				TextView comNum=(TextView)content.findViewById(R.id.task_pic_infor_info_comment_num);
				comNum.setText(""+msg.arg1);
				break;
			case 2:
				Intent intent=new Intent();
				intent.setClass(TaskManhuaActivity2.this, TaskPictureShowActivity.class);
				intent.putExtra("taskid",msg.arg1);
				intent.putExtra("photoid",msg.arg2);
				startActivity(intent);
				break;
			case 3:
				int userid=app.getuserid();
				if(userid==0){
					userM.showLoginWindow(content,new UserMan.OperListener() {			
						@Override
						public void oper() {					
						}});
				}
				else{
					headOptionWindow.dismiss();
					MyIntent myIntent=new MyIntent();
					myIntent.gotoLetterPage(app,TaskManhuaActivity2.this,(UserInfos)msg.obj);
				}

				break;
			case 4:
				// The user id string is parsed as an int to build the space URI, which is started
				// only if MyIntent reports it valid.
				MyIntent intent4=new MyIntent(TaskManhuaActivity2.this, "qzspace://"+Integer.parseInt(((UserInfos)msg.obj).getUserid()));
				if(intent4.valid){
					startActivity(intent4);
				}				
				break;
				case 5:
					// Posted by collectTaskOper after the save succeeded; it changes the icon and
					// shows a "saved" tip.
					ImageView ivSave=(ImageView)contentInfo.findViewById(R.id.task_pic_infor_info_save_btn);
					ivSave.setImageResource(R.drawable.task_pic_infor_saved_btn);					
					tipsdialog.showmessage(TaskManhuaActivity2.this,"收藏成功");				
					break;
			default:
				break;

			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	
	/**
	 * 加载并显示任务照片列表
	 */
	private void getPicture() {
		showLoading();

		// After one successful fetch, tab switches rebuild the list without another request.
		if (hadLoadPic) {	
			showListView();			
		} else {
			FinalDb db = FinalDb.create(this);
			// Clears this task's previously stored pictures before fetching them again.
			db.deleteByWhere(NewPic.class, "taskid=" + taskid);
			getTaskPicUrl = "https://api.example/app/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll(
					"TASK_ID", "" + taskid);
			String url = app.changeurl(getTaskPicUrl);
			FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			fh.addHeader("Cookie", app.getCookiestr());
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					// Set before parsing, so even a numeric or unparsable body stops later
					// refetches.
					hadLoadPic = true;
					
					Log.v(LOG_TAG, (String) t);

					boolean numeric = StringUtils.isNumeric((String) t);
					if (!numeric) {
						try {
							JSONTokener jsonParser = new JSONTokener((String) t);
							JSONObject infor;
							infor = (JSONObject) jsonParser.nextValue();
							dcount = infor.getInt("dcount");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					TaskMHOverView2 pview = new TaskMHOverView2(
							TaskManhuaActivity2.this, app, getTaskPicUrl, taskid, handler);
					// The raw body is handed to TaskMHOverView2 for parsing before the list view
					// is built.
					pview.readphoto((String) t, 0);
					showListView();
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(TaskManhuaActivity2.this, "网络不给力！",
							Toast.LENGTH_LONG).show();
					// The list is still shown on failure, so the spinner does not stay in place.
					showListView();
				}
			});
		}

	}
	
	/**
	 * 显示加载图标
	 */
	public void showLoading(){
		ProgressBar pb=new ProgressBar(this);

		content.removeAllViews();
		// Layout params are read only after addView, because the container assigns its
		// LinearLayout params when the view is added.
		content.addView(pb);
		
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) pb.getLayoutParams();
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// The spinner is 100 px wide and fills the height, centered.
		linearParams.width = 100;
		linearParams.gravity=Gravity.CENTER;
		pb.setLayoutParams(linearParams);
	}

/**
 * Logged-out users only get the login prompt; the save is not retried after login.
 */
public void collectTask(View v,final int theid){
		
		int userid=app.getuserid();
		if(userid==0){
			userM.showLoginWindow(v,new UserMan.OperListener() {
				
				@Override
				public void oper() {					
				}});
		}
		else{
			collectTaskOper(theid);
		}
	
	}
	
	
	/**
	 * 收藏指定的任务
	 * @param theid
	 */
public void collectTaskOper(final int theid){
	
		String url="https://api.example/app/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The task id is substituted before changeurl processes the rest of the URL.
		url = url.replaceAll("TASK_ID",""+theid);
		
		url=app.changeurl(url);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());

		fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					String restr=(String)t;
					boolean numeric=StringUtils.isNumeric(restr);

					// Only a non-numeric body with a "sum" field counts as success: the task is
					// marked saved in the database, taskinf is reloaded, the collect total is
					// stored, and message 5 updates the icon.
					if(!numeric){
						try {
							JSONTokener jsonParser=new JSONTokener((String) t);
							JSONObject infor=(JSONObject)jsonParser.nextValue();																	
							String sum=infor.getString("sum");									
							app.getTaskDb().changeSaved(theid);
							taskinf=app.getTaskDb().getTaskByTaskid(theid);
							app.setCollectSum(sum);
							handler.obtainMessage(5).sendToTarget();
						} catch (JSONException e) {
						} catch (ClassCastException e) {
						}
					}
				}
				
				// A failed save is silent, and the icon stays unchanged.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}
			});		
	
	}
	
	private void showListView(){
		content.removeAllViews();
		WebView photoAd=(WebView)LayoutInflater.from(this).inflate(R.layout.task_header_ad, null);
		// The banner keeps a 540:180 ratio of screen width, e.g. 1080 px wide gives 360 px high.
		// It uses AbsListView params because it becomes a list header.
		int photoAdHeight=DisplayUtil.getDisplayWidthPixels(this)*180/540;
		AbsListView.LayoutParams photoAdLps=new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				photoAdHeight);
		photoAd.setLayoutParams(photoAdLps);
		
		photoAd.loadUrl("http://ads.example/app/taskheaderad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",""+taskid));
		photoAd.setWebViewClient(new WebViewClient(){
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.setVisibility(View.GONE);
			String data = " ";
			view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
		}
        });
		
		// A new TaskMHOverView2 is built on each call, and it creates the list with the ad as its
		// banner.
		TaskMHOverView2 pview=new TaskMHOverView2(TaskManhuaActivity2.this, app, getTaskPicUrl, taskid, handler);
		RefreshListView list=pview.createListForBigBanner(photoAd);
		content.addView(list);		
	}
	
	private void drawManHua(int taskid){
		Intent intent=new Intent();
		intent.setClass(TaskManhuaActivity2.this, FourKomaActivity.class);
		intent.putExtra("taskid", taskid);
		startActivity(intent);
		// Slides the new screen in from the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	
	 /**
	  * A clickable span that opens its URL in the app's WebShowActivity instead of an outside
	  * browser.
	  */
	 private class MyURLSpan extends ClickableSpan {  
	       
	     private String mUrl;  
	     MyURLSpan(String url) {  
	         mUrl = url;  
	     }  
	       
	     @Override  
	     public void onClick(View widget) {  
                 Intent intent = new Intent();
                 intent.setClass(TaskManhuaActivity2.this, WebShowActivity.class);
                 intent.putExtra("url", mUrl);
                 startActivity(intent);               
	     }  
	 } 
	 
	 /**
	  * Sends message 4 with the user, so the handler opens that user's space page.
	  */
	 private void showHeadOptionWindow(View v,UserInfos user) {
		Message msg=handler.obtainMessage();
		msg.what=4;
		msg.obj=user;
		handler.sendMessage(msg);
	}
	 
	 /**
	  * The full-screen cover popup is built on first use and reused, and tapping anywhere on it
	  * dismisses it.
	  */
	 public void showCoverWindow(String logo){
		
		if(coverWindow==null){
			FrameLayout vCoverWindow=(FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.task_cover_show, null);

			coverWindow = new PopupWindow(this);
			coverWindow.setBackgroundDrawable(new BitmapDrawable());
			coverWindow.setFocusable(true);
			coverWindow.setOutsideTouchable(true);
			coverWindow.setContentView(vCoverWindow);
			coverWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			coverWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			vCoverWindow.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (coverWindow != null) {
						coverWindow.dismiss();
					}
				}
			});	
		}
		
	 	ImageView cover=(ImageView)coverWindow.getContentView().findViewById(R.id.task_cover_show_cover);
		// This changes the loading image on the shared FinalBitmap, so later fb.display calls in
		// this activity use it too.
		fb.configLoadingImage(R.drawable.v1publogo);
		fb.display(cover, logo);
		
		// Shown over content, anchored bottom-center and offset 100 px from the bottom.
		coverWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);	
		coverWindow.update();
	 }
	 
	 @Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}

}
