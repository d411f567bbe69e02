/*
 * Shows one task's detail screen for the task id passed in the launching Intent, with an info
 * panel and a picture-list panel that take turns in the single `content` container. onCreate runs
 * preLoad (reads extras, looks the task up in the app's task db, builds the avatar fade config),
 * then initViews, then showInfoView. If the task is not stored locally, loadTask fetches it,
 * stores it through readtask, and reshowInfoView either renders it or shows a message. The info
 * panel fills the task fields, wires the share, tab and create buttons through activeViews, and
 * fills a reward-avatar grid that is fetched once. The picture tab fetches the list once per
 * screen (hadLoadPic), and a Handler shared with PopWindow and TaskTYOverView2 routes messages by
 * their what code.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.pic.TaskPictureRewardsAvtivity;
import com.obmevia.photo.pic.TaskPictureShowActivity;
import com.obmevia.photo.tuya.TuyaActivity;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.PopWindow;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskTYOverView2;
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

public class TaskTuyaActivity2 extends BaseActivity {
	/**
	 * Tag for the Log.v calls that dump raw server responses.
	 */
	private static final String LOG_TAG="TaskTuyaActivity2";
	/**
	 * Read from the "taskid" int extra, which defaults to 0. A value of 0 skips the local lookup,
	 * and reshowInfoView then shows the network message.
	 */
	private int taskid;
	private LinearLayout content;
	/**
	 * Inflated once in initViews and reused on every switch back to the info tab. Callbacks that
	 * arrive after a tab switch still write into it while it is detached.
	 */
	private View contentInfo;
	private FinalBitmap fb;
	private PhotoApplication app;
	/**
	 * Stays null until the task db returns a row; showInfoView uses null to decide whether to
	 * fetch the task first.
	 */
	private NewTask taskinf;
	private String uri;
	public UserMan userM=null;
	private PopWindow pWndUtil;
	private PopupWindow headOptionWindow,coverWindow;
	/**
	 * Holds the picture-list template with only TASK_ID filled in. It is set in getPicture before
	 * the first request, so showListView receives it on every path that reaches it.
	 */
	private String getTaskPicUrl;
	/**
	 * Set from the "dcount" field of the picture response; it stays 0 if the body is numeric or
	 * the field is missing.
	 */
	public int dcount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_pic_infor2);
		// Order matters: preLoad loads taskinf and bdconfig, and initViews finds content and
		// contentInfo, and showInfoView reads all of them.
		preLoad();
		initViews();
        showInfoView();
	}
	
	private void preLoad(){
		fb=FinalBitmap.create(this);
        app=(PhotoApplication) this.getApplication();
        userM=new UserMan(this,app);
        pWndUtil = new PopWindow(this,app,handler);
        uri=getIntent().getStringExtra("uri");
        taskid=getIntent().getIntExtra("taskid", 0);
		// With the default id 0 no lookup happens, so showInfoView falls through to loadTask(0).
		if(taskid!=0)
			taskinf=app.getTaskDb().getTaskByTaskid(taskid);
		// Config used for the avatar displays. A 300 ms fade from half to full opacity is
		// attached, so avatars do not pop in.
		bdconfig=new BitmapDisplayConfig();
		bdconfig.setAnimationType(0);
        AnimationSet animation=new AnimationSet(true);
        AlphaAnimation myAlphaAnimation=new AlphaAnimation(0.5f, 1.0f);
        myAlphaAnimation.setDuration(300);
        animation.addAnimation(myAlphaAnimation);
        bdconfig.setAnimation(animation);
	}
	
	private void initViews(){
		LinearLayout ivReturn=(LinearLayout)this.findViewById(R.id.task_pic_infor_top_bar_return);
        ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskTuyaActivity2.this.finish();
			}
		});
        content=(LinearLayout)super.findViewById(R.id.task_pic_infor_list);
        // Inflated with a null parent and added to `content` only when the info panel is shown.
        contentInfo=this.getLayoutInflater().inflate(R.layout.task_pic_infor_info, null);
	}
	
	/**
	 * Runs on each showInfoView pass that has a task, so the listeners are set again each time.
	 * They read taskinf at click time, so a refresh made by collectTaskOper is seen.
	 */
	private void activeViews(){
		ImageView ivShare=(ImageView)this.findViewById(R.id.task_pic_infor_top_bar_share);
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes subject, description, the logo path joined to the picture host, and the
				// task id as text, in that order.
				ShareUtils.shareTaskPic(TaskTuyaActivity2.this, new String[]{taskinf.getSubject(),taskinf.getDescription(),
						"oss.aliyuncs.com/example-pic/"+taskinf.getLogo(),
						""+taskinf.getTaskid()},null); 
			}
		});
		
		final Button btnInfo=(Button)this.findViewById(R.id.task_pic_infor_top_bar_btn1);
		final Button btnPicList=(Button)this.findViewById(R.id.task_pic_infor_top_bar_btn2);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two tab buttons swap colours and backgrounds so that the active tab is white
				// on the rounded background.
				btnInfo.setTextColor(getResources().getColor(R.color.qiezi_white));
				btnInfo.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
				btnPicList.setTextColor(getResources().getColor(R.color.qiezi_orange));
				btnPicList.setBackgroundColor(getResources().getColor(R.color.trans_btn));
				showInfoView();
			}
		});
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
		ImageView btnCapture=(ImageView)this.findViewById(R.id.task_pic_infor_bottom_bar_icon);
		btnCapture.setImageResource(R.drawable.chuangzuo);
		btnCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String curCity=app.getCity();
				// When the range is not "全国", the device city must be known and must contain the
				// task city. For example, task city "杭州" passes with current city "杭州市", and an
				// empty current city stops with a location prompt.
				String taskRange=taskinf.getRange();
				String taskCity=taskinf.getCity();
				if(taskRange.equals("全国")==false){
					if(curCity.equals(""))
					{
						tipsdialog.showmessage(TaskTuyaActivity2.this, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
						return;
					}
					if(curCity.contains(taskCity)==false){
						tipsdialog.showmessage(TaskTuyaActivity2.this, "此悬赏限仅限于"+taskCity+"拍照!");
						return;
					}
				}
				int userid=app.getuserid();
				// A userid of 0 means not logged in. The login window gets a callback that opens
				// the create screen once login finishes.
				if(userid==0)
				{
					userM.showLoginWindow(v, new UserMan.OperListener() {
						@Override
						public void oper() {
							drawTuya(taskinf.getTaskid());
						}
					});
				}
				else
				{
					drawTuya(taskinf.getTaskid());
				}
			}
		});
	}
	
	BitmapDisplayConfig bdconfig;
	private void showInfoView(){
		// Clears whichever panel, spinner or list was shown, so panels never stack.
		content.removeAllViews();
		if(taskinf!=null)
		{
			content.addView(contentInfo);
			TextView price=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_price);
			price.setText(taskinf.getPrice());
			// Found through the activity rather than contentInfo; the lookup works because
			// contentInfo was just added to the visible content.
			final ImageView ivSave=(ImageView)findViewById(R.id.task_pic_infor_info_save_btn);
			// The saved flag is the string "True"; any other value, including "true", shows the
			// unsaved icon.
			if(taskinf.getSaved().equals("True"))
			{
				ivSave.setImageResource(R.drawable.task_pic_infor_saved_btn);
			}
			else
			{
				ivSave.setImageResource(R.drawable.task_pic_infor_save_btn);
			}
			ivSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing once the task is saved.
					if(taskinf.getSaved().equals("True")==false)
					{
						collectTask(v,taskid);
					}
				}
			});
			ImageView taskLogo=(ImageView)contentInfo.findViewById(R.id.task_pic_infor_info_logo);
			// An empty logo leaves the image as it is, but a tap still opens the cover window with
			// the bare host path.
			if(taskinf.getLogo().equals("")==false)
			{
				fb.display(taskLogo, "http://oss.aliyuncs.com/example-pic/"+taskinf.getLogo());
			}
			taskLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCoverWindow("http://oss.aliyuncs.com/example-pic/"+taskinf.getLogo());
				}
			});
			TextView title=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_title);
			title.setText(taskinf.getSubject());
			TextView pv=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_pv);
			pv.setText(taskinf.getPv()+"次浏览");
			TextView address=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_addr);
			// The address line is shown only when both city and street are non-empty; otherwise it
			// reads "不限地点".
			if(taskinf.getCity().equals(""))
			{
				address.setText("不限地点");
			}
			else if(taskinf.getStreet().equals(""))
			{
				address.setText("不限地点");
			}
			else
			{
				address.setText(taskinf.getCity()+"  "+taskinf.getStreet());
			}
			
			TextView remainDays=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_remain);
			// Only status 0 writes this field. If the amount has been reached it is overwritten in
			// red; for example, amount 10 with concerncount 12 shows the "照片数量已经满足要求" text instead
			// of the days left.
			if(taskinf.getStat()==0)
			{
				remainDays.setText("还剩"+DateUtils.getDuration(taskinf.getEndtime())+"天");
				if(taskinf.getAmount()<=taskinf.getConcerncount())
				{
					remainDays.setText("照片数量已经满足要求");
					remainDays.setTextColor(Color.rgb(255, 0, 0));
				}
			}
			TextView amount=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_count);
			amount.setText(taskinf.getAmount()+"张");
			CircleImageView pubHeader=(CircleImageView)contentInfo.findViewById(R.id.task_pic_infor_info_pub_head);
			if(taskinf.getPubface().equals("")==false)
				fb.display(pubHeader, taskinf.getPubface(),bdconfig);
			else
				pubHeader.setImageResource(R.drawable.applogo);
			// Builds a UserInfos from the task's publisher fields so that an avatar tap can open
			// that user's page the same way reward avatars do.
			final UserInfos pub=new UserInfos();
			pub.setUserid(""+taskinf.getPubid());
			pub.setUsername(taskinf.getPubname());
			pub.setPortrait(taskinf.getPubface());
			pubHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHeadOptionWindow(v,pub);
				}
			});
			TextView pubName=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_pub_name);
			pubName.setText("发布： "+taskinf.getPubname());
			CircleImageView spoImg=(CircleImageView)contentInfo.findViewById(R.id.task_pic_infor_info_sponsor_head);
			if(taskinf.getSponsorface().equals("")==false){
				fb.display(spoImg, taskinf.getSponsorface(),bdconfig);
			}
			else
				spoImg.setImageResource(R.drawable.applogo);
			final UserInfos spo = new UserInfos();
			spo.setUserid(""+taskinf.getSponsorid());
			spo.setUsername(taskinf.getSponsorname());
			spo.setPortrait(taskinf.getSponsorface());
			spoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHeadOptionWindow(v,spo);
				}
			});
			TextView spoName=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_sponsor_name);
			spoName.setText("赞助： "+taskinf.getSponsorname());
			LinearLayout spoLayout=(LinearLayout)contentInfo.findViewById(R.id.task_pic_infor_info_sponsor_layout);
			// The sponsor row is hidden when the publisher and the sponsor share an id, so the
			// same person is not shown twice.
			if(taskinf.getPubid()==taskinf.getSponsorid())
				spoLayout.setVisibility(View.GONE);
			else
				spoLayout.setVisibility(View.VISIBLE);
			TextView rule=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_rule);
			rule.setText(taskinf.getDescription());
			CharSequence text = rule.getText();
	        // Links are rewritten only when the TextView holds a Spannable. The text is copied and
	        // all spans are cleared, then each non-tel URLSpan range gets a MyURLSpan, so links
	        // open inside the app and tel links end up with no span.
	        if(text instanceof Spannable){
	            int end = text.length();
	            Spannable sp = (Spannable) rule.getText();
	            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	            SpannableStringBuilder style = new SpannableStringBuilder(text);
	            style.clearSpans();//should clear old spans
	            for(URLSpan url : urls){
	            	// phone links keep no in-app handler
	            	if(url.getURL().indexOf("tel:")<0){
	            		MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
	            		style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),
	                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	            	}
	            }
	            rule.setText(style);
	        }
	        // Wired only after a task is known, because every listener it sets reads taskinf.
	        activeViews();
	        // The list is null only before the first loadRewardsHead. Later passes redraw whatever
	        // it holds, even if that first request failed and left it empty.
	        if(rewardsHeadList==null)
	        	loadRewardsHead();
	        else
	        	showRewardsHead();
	        WebView taskAd=(WebView)contentInfo.findViewById(R.id.task_pic_infor_info_ad);
	        // Only TASK_ID is substituted here; this URL does not go through app.changeurl, so its
	        // other placeholders are sent as written.
	        taskAd.loadUrl("http://www.studio.example/qzxs20/taskad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
	        		.replace("TASK_ID", ""+taskid));
	        taskAd.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					view.setVisibility(View.GONE);
					String data=" ";
					view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
				}
			});	        
		}
		else
		{
			// The fetch ends in reshowInfoView, which calls back into showInfoView once the task
			// is stored.
			loadTask(taskid);
		}
	}
	
	/**
	 * Span that opens a link in WebShowActivity, passing the link as the "url" extra, instead of
	 * handing it to the system.
	 */
	private class MyURLSpan extends ClickableSpan{
		private String mUrl;
		MyURLSpan(String url){
			mUrl = url;
		}
		@Override
		public void onClick(View widget){
			Intent intent=new Intent();
			intent.setClass(TaskTuyaActivity2.this, WebShowActivity.class);
			intent.putExtra("url", mUrl);
			TaskTuyaActivity2.this.startActivity(intent);
		}
	}
	
	private List<UserInfos> rewardsHeadList=null;
	private void loadRewardsHead(){		
		// Assigned before the request is sent, so a tab switch during the request does not start a
		// second fetch.
		rewardsHeadList=new ArrayList<UserInfos>();
		String url=
				"https://www.bounty.example/qzxs/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("TASK_ID", ""+taskid);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url,new AjaxCallBack<Object>(){
			@Override
			public void onLoading(long count, long current) {
			}
			@SuppressWarnings("null")
			@Override
			public void onSuccess(Object t) {
				Log.v(LOG_TAG,(String)t);
				// A body made only of digits is ignored, and the grid and count keep their old
				// state.
				boolean numeric=StringUtils.isNumeric((String)t);
				try{
					if(numeric==false)
					{
						JSONTokener jsonParser=new JSONTokener((String)t);
						JSONObject infor = (JSONObject) jsonParser.nextValue();
						String count=infor.getString("count");
						TextView tvcount=(TextView)contentInfo.findViewById(R.id.task_pic_infor_info_rewards_num);
						tvcount.setText(count);
						JSONArray userinfolist = infor.getJSONArray("list");
						// At most 15 users are kept. The grid draws heads only for indices 0 to
						// 13, because the fifteenth cell is the "more" button.
						for(int i=0;i<userinfolist.length()&&i<15;i++)
						{
							JSONObject oneuser=(JSONObject)userinfolist.get(i);
							UserInfos user=new UserInfos();
							if(oneuser.has("uid"))
								user.setUserid(oneuser.getString("uid"));
							if(oneuser.has("usNickName"))
								user.setUsername(oneuser.getString("usNickName"));
							if(oneuser.has("usFace"))
								user.setPortrait(oneuser.getString("usFace"));
							// contains relies on UserInfos.equals, so which entries count as
							// duplicates depends on that method.
							if(rewardsHeadList.contains(user)==false)
								rewardsHeadList.add(user);
						}
						showRewardsHead();
					}
				}catch(JSONException e){
					
				}
				catch(ClassCastException e){
					
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskTuyaActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}});
	}
	
	/**
	 * Draws three rows of five cells, each cell at list index i*5+j. The break ends only the
	 * current row, so once the list runs out the remaining rows are added empty and the final
	 * "more" cell is reached only when the list has at least 14 users; with 5 users, row 0 fills
	 * and no "more" cell appears.
	 */
	private void showRewardsHead(){
		LinearLayout rewardsHead=(LinearLayout)contentInfo.findViewById(R.id.task_pic_infor_info_rewards_head);
		rewardsHead.removeAllViews();
		for(int i=0;i<3;i++){
			LinearLayout rowHead=new LinearLayout(this);
			LinearLayout.LayoutParams rowlps=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rowlps.topMargin=DisplayUtil.dip2px(this, 8);
			rowlps.bottomMargin=DisplayUtil.dip2px(this, 2);
			rowHead.setOrientation(LinearLayout.HORIZONTAL);
			rowHead.setLayoutParams(rowlps);
			for(int j=0;j<5;j++){
				// last cell of the last row opens the full list
				if(i==(3-1)&&j==(5-1))
				{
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
							// The login callback is empty, so after logging in the user must tap
							// again to open the full list.
							int userid =app.getuserid();
							if(userid==0)
							{
								userM.showLoginWindow(v, new UserMan.OperListener() {
									@Override
									public void oper() {
									}
								});
							}
							else
							{
								Intent intent=new Intent();
								intent.setClass(TaskTuyaActivity2.this, TaskPictureRewardsAvtivity.class);
								// The id is passed here as a String extra, while the create screen
								// and the picture screen receive it as an int.
								intent.putExtra("taskid",""+taskid);
								startActivity(intent);
							}
						}
					});
					rowHead.addView(more);
				}
				else
				{
					if((i*5+j)>=rewardsHeadList.size())
						break;
					CircleImageView head=new CircleImageView(this);
					// Each avatar is one fifth of the screen width wide and 48 dp tall.
					LinearLayout.LayoutParams headlps=new LinearLayout.LayoutParams(DisplayUtil.getDisplayWidthPixels(this)/5
							, DisplayUtil.dip2px(this, 48));
					head.setScaleType(ImageView.ScaleType.FIT_CENTER);
					head.setLayoutParams(headlps);
					if(rewardsHeadList.get(i*5+j).getPortrait().equals(""))
						head.setImageResource(R.drawable.applogo);
					else
						fb.display(head, rewardsHeadList.get(i*5+j).getPortrait(),bdconfig);
					// The index is copied into a final local so each listener keeps its own
					// position.
					final int index=i*5+j;
					head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showHeadOptionWindow(v,rewardsHeadList.get(index));
						}
					});
					rowHead.addView(head);
				}
			}
			rewardsHead.addView(rowHead);
		}
	}
	
	/**
	 * Reads the db again after a fetch. A missing row shows a "task does not exist" message, and
	 * id 0 shows the network message.
	 */
	private void reshowInfoView(){
		if(taskid!=0)
		{
			this.taskinf=app.getTaskDb().getTaskByTaskid(taskid);
			if(this.taskinf!=null)
			{
				showInfoView();
			}
			else
			{
				content.removeAllViews();
				FrameLayout noneLayout=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.none_task_content, null);
				TextView noneTitle=(TextView)noneLayout.findViewById(R.id.none_content_title);
				noneTitle.setText("任务信息不存在.");
				content.addView(noneLayout);
			}
		}
		else
		{
			content.removeAllViews();
			FrameLayout noneLayout=(FrameLayout)LayoutInflater.from(this).inflate(R.layout.none_task_content, null);
			TextView noneTitle=(TextView)noneLayout.findViewById(R.id.none_content_title);
			noneTitle.setText("网络不给力。");
			content.addView(noneLayout);
		}
	}
	
	public void loadTask(int taskid){
		// The spinner stays up if the request fails, because only the toast runs on failure.
		showLoading();
		String url="https://www.bounty.example/qzxs/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The template passes through app.changeurl before the task id is appended as "&t=".
		url=app.changeurl(url);
		url+="&t="+taskid;
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url,new AjaxCallBack<Object>(){
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onSuccess(Object t) {
				// readtask must store the response before reshowInfoView, which only reads from
				// the db.
				app.getTaskDb().readtask((String)t,0,100);
				reshowInfoView();
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(TaskTuyaActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}});
	}
	
	/**
	 * Set only on success, so after a failed load the next picture-tab tap tries again.
	 */
	private boolean hadLoadPic=false;
	private void getPicture(){
		showLoading();
		if(hadLoadPic==false)
		{
			FinalDb db=FinalDb.create(this);
			// Stored NewPic rows for this task are deleted before the first fetch on this screen.
			db.deleteByWhere(NewPic.class, "taskid="+taskid);
			getTaskPicUrl="https://www.bounty.example/qzxs/td.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
			// The template with only TASK_ID filled in is kept in the field, and the request
			// itself uses the app.changeurl version.
			getTaskPicUrl=getTaskPicUrl.replaceAll("TASK_ID", ""+taskid);
			String url=app.changeurl(getTaskPicUrl);
			FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
			fh.addHeader("Cookie", app.getCookiestr());
			fh.get(url,new AjaxCallBack<Object>(){
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(Object t) {
					hadLoadPic=true;
					Log.v(LOG_TAG,(String)t);
					boolean numeric=StringUtils.isNumeric((String)t);
					if(numeric==false)
					{
						try {
							JSONTokener jsonParser=new JSONTokener((String)t);
							JSONObject infor = (JSONObject) jsonParser.nextValue();
							// getInt throws if "dcount" is missing or not numeric; the exception
							// is caught and dcount keeps its last value.
							dcount=infor.getInt("dcount");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A throwaway view object parses the response through readphoto, and
					// showListView then builds a fresh one for the list.
					TaskTYOverView2 pview=new TaskTYOverView2(TaskTuyaActivity2.this,app,getTaskPicUrl,TaskTuyaActivity2.this.taskid,handler);
					pview.readphoto((String)t,0);
					showListView();
				}
				@Override
				public void onStart() {
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(TaskTuyaActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
					// Falls back to whatever list the overview can build, so the spinner does not
					// stay up.
					showListView();
				}});
		}
		else
		{
			showListView();
		}
	}
	
	/**
	 * Replaces the panel with a spinner. After addView the LinearLayout has given it
	 * LinearLayout.LayoutParams, so the cast holds; the width is a fixed 100 px.
	 */
	public void showLoading(){
		ProgressBar pb=new ProgressBar(this); 
		content.removeAllViews();
		content.addView(pb);
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) pb.getLayoutParams();
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		linearParams.width =100;
		linearParams.gravity=Gravity.CENTER;
		pb.setLayoutParams(linearParams);
	}
	
	/**
	 * Requires login first. The login callback is empty, so the save happens only on a later tap.
	 */
	public void collectTask(View v,int taskid)
	{
		if(app.getuserid()==0)
		{
			userM.showLoginWindow(v, new UserMan.OperListener(){
				@Override
				public void oper() {
				}
			});
		}
		else
			collectTaskOper(taskid);
	}
	
	/**
	 * Saves the task on the server. On a JSON reply with "sum", it marks the task saved locally,
	 * updates the app's collect count and swaps the icon; numeric replies and failures change
	 * nothing.
	 */
	public void collectTaskOper(int taskid)
	{
		String url="https://www.bounty.example/qzxs/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url=url.replaceAll("TASK_ID", ""+taskid);
		url=app.changeurl(url);
		// Final copy of the id for use inside the callback.
		final int theid=taskid;
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				String restr=(String)t;
				boolean numeric=StringUtils.isNumeric(restr);
				if(numeric==false)
				{
					try {
						JSONTokener jsonParser=new JSONTokener((String)t);
						JSONObject infor = (JSONObject) jsonParser.nextValue();
						String sum=infor.getString("sum");
						app.getTaskDb().changeSaved(theid);
						// Reloaded so that later clicks on the save button see the "True" flag and
						// do nothing.
						taskinf=app.getTaskDb().getTaskByTaskid(theid);
						app.setCollectSum(sum);
						ImageView ivSave=(ImageView)contentInfo.findViewById(R.id.task_pic_infor_info_save_btn);
						ivSave.setImageResource(R.drawable.task_pic_infor_saved_btn);
						tipsdialog.showmessage(TaskTuyaActivity2.this, "收藏成功");
					} catch (JSONException e) {
					}catch(ClassCastException e){
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}});
	}	
	
	/**
	 * Builds a new list view from the picture URL template and the shared handler, replacing the
	 * current panel.
	 */
	private void showListView(){
		content.removeAllViews();
		TaskTYOverView2 pview=new TaskTYOverView2(TaskTuyaActivity2.this,app,getTaskPicUrl,TaskTuyaActivity2.this.taskid,handler);
		RefreshListView list=pview.createListForBigBanner();
		content.addView(list);        			
	}
	
	/**
	 * Opens the create screen for the task with a slide-in transition.
	 */
	private void drawTuya(int taskid) {
		Intent intent=new Intent();
		intent.setClass(TaskTuyaActivity2.this, TuyaActivity.class);
		intent.putExtra("taskid",taskid);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Shared by PopWindow and TaskTYOverView2. Code 1 sets the comment count from arg1, 2 opens a
	 * picture by task id and photo id, 3 opens a message page after a login check, and 4 opens a
	 * user page.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					TextView comNum=(TextView)content.findViewById(R.id.task_pic_infor_info_comment_num);
					comNum.setText(""+msg.arg1);
					break;
				case 2:
					Intent intent= new Intent();
					intent.setClass(TaskTuyaActivity2.this, TaskPictureShowActivity.class);
					// The ids are put as boxed Integers, which the Intent stores as int extras.
					intent.putExtra("taskid", Integer.valueOf(msg.arg1));
					intent.putExtra("photoid", Integer.valueOf(msg.arg2));
					TaskTuyaActivity2.this.startActivity(intent);
					break;
				case 3:
					int userid=app.getuserid();
					if(userid==0)
					{
						userM.showLoginWindow(content, new UserMan.OperListener(){
							@Override
							public void oper() {
							}
						});
					}
					else
					{
						if(headOptionWindow!=null)
							headOptionWindow.dismiss();
						new MyIntent().gotoLetterPage(app,TaskTuyaActivity2.this, ((UserInfos)msg.obj));
					}
					break;
				case 4:
					// getUserid must be numeric text, or parseInt throws. The intent is started
					// only when MyIntent marks it valid.
					MyIntent intent4=new MyIntent(TaskTuyaActivity2.this,"qzspace://"+Integer.parseInt(((UserInfos)msg.obj).getUserid()));
					if(intent4.valid)
						TaskTuyaActivity2.this.startActivity(intent4);
					break;
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});	
	
	/**
	 * Only posts a code 4 message, so a tap on any avatar opens that user's page through the
	 * handler.
	 */
	private void showHeadOptionWindow(View v,UserInfos user){
		Message msg=handler.obtainMessage();
		msg.what=4;
		msg.obj=user;
		handler.sendMessage(msg);
	}
	
	public void showCoverWindow(String logo){
		// The full-screen popup is built once and reused. The BitmapDrawable background lets
		// outside touches dismiss it, and a tap on its content also closes it.
		if(coverWindow==null){
			View view=null; 
			view=(FrameLayout) LayoutInflater.from(this).inflate(R.layout.task_cover_show, null);
			coverWindow=new PopupWindow(TaskTuyaActivity2.this);
			coverWindow.setBackgroundDrawable(new BitmapDrawable());
			coverWindow.setFocusable(true);
			coverWindow.setOutsideTouchable(true);
			coverWindow.setContentView(view);
			coverWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			coverWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(coverWindow!=null){
						coverWindow.dismiss();
	            	}
				}
			});
		}
		ImageView cover=(ImageView)coverWindow.getContentView().findViewById(R.id.task_cover_show_cover);
        // Sets the loading image on the shared FinalBitmap, so later displays through fb use it as
        // well.
        fb.configLoadingImage(R.drawable.v1publogo);
        fb.display(cover, logo);
		// Anchored to `content` at the bottom centre, raised by 100 px.
		coverWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		coverWindow.update();
	}
	
	@Override
	public void finish(){
		super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
	}
}
