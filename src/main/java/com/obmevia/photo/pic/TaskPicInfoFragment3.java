/*
 * Fragment that shows one task's detail page and sends the user on to related screens. onCreate
 * reads the "tid" argument and looks the task up in the app's task manager, and onCreateView
 * passes the inflated layout to populateView. populateView fills in topics, price, cover image,
 * title, view count, description links, amount, operation button and publisher names, then starts
 * the participant request. Clicks open topic, cover, deep-link, login or rewards screens, and
 * publisher-name clicks go through the Handler as message 4. The two network callbacks write to
 * saveButton and rewardsText, which only populateView assigns.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPicInfoFragment3 extends ScrollTabHolderFragment {

	private Context mContext;
	private int mPosition;
	public AccountDialogs picLoader=null;
	/**
	 * Stays 0 when no "tid" argument is given; task is then never looked up and populateView
	 * leaves the layout as inflated.
	 */
	private int taskid = 0;
	private NewTask task;
	private ImageView saveButton;
	private PhotoApplication app;
	private int accentColor;
	private float textSize;
	private int textColor;
	private int labelBackground;
	private TextView rewardsText;

	/**
	 * Position and task id travel in the arguments Bundle, which onCreate reads back, so a
	 * fragment the system recreates still gets them.
	 */
	public static Fragment newInstance(int position, int tid) {
		TaskPicInfoFragment3 f = new TaskPicInfoFragment3();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("tid", tid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PhotoApplication) getActivity().getApplication();
		mContext = getActivity();
		picLoader = new AccountDialogs(mContext,app);
		mPosition = getArguments().getInt("position");
		taskid = getArguments().getInt("tid", 0);
		if(taskid != 0){
			task = app.getTaskManager().findTaskById(taskid);
		}
		// Resolved once here so every topic label and both publisher-name spans reuse the same
		// colors and size.
		accentColor = mContext.getResources().getColor(R.color.qiezi_orange);
		textSize = mContext.getResources().getDimension(R.dimen.text_size_h3);
		textColor = mContext.getResources().getColor(R.color.qiezi_black);
		labelBackground = R.drawable.bg_cornerrect_topic_label;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.task_pic_infor_info3, null);
		populateView(view);
		return view;
	}
	
	 private void populateView(View view){
		 // All population sits inside this guard, so without a task nothing is filled and no
		 // participant request is sent.
		 if(task != null){
			 List<Topic> topics = new ArrayList<Topic>();
		try{
				// getTopic() must hold a JSON array of objects. A parse error or a non-array value
				// is swallowed, and topics keeps any entries added before the failure.
				JSONArray jtopics = (JSONArray) new JSONTokener(task.getTopic()).nextValue();
				 for(int i=0;i<jtopics.length();++i){
					 Topic topic = new Topic();
					 topic.data((JSONObject) jtopics.get(i));
					 topics.add(topic);
				 }
			}catch(JSONException | ClassCastException ex){}
			FlowLayout topiclayout = (FlowLayout) view.findViewById(R.id.topic_layout);
			topiclayout.setHorizontalSpacing(DisplayUtil.dip2px(mContext, 10));
			topiclayout.setVerticalSpacing(DisplayUtil.dip2px(mContext, 5));
			if(topics.size()>0){
				topiclayout.setVisibility(View.VISIBLE);
				addTopicLabels(topiclayout,topics);
			}else{
				topiclayout.setVisibility(View.GONE);
			}
		 ((TextView) view.findViewById(R.id.task_pic_infor_info_price)).setText(task.getPrice());
		 saveButton = ((ImageView) view.findViewById(R.id.task_pic_infor_info_save_btn));
		 // Only the exact string "True" counts as saved; any other value shows the unsaved icon.
		 if(task.getSaved().equals("True")){
			 saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
		 }else{
			 saveButton.setImageResource(R.drawable.task_pic_infor_save_btn);
		 }
		 saveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is read when the button is clicked, not when it was built, so the
					// save request only goes out while the task still reads as unsaved.
					if(!task.getSaved().equals("True"))
					{onSaveClick(v,taskid);}
				}
			});
		ImageView imageView = (ImageView) view.findViewById(R.id.task_pic_infor_info_logo);
        LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) imageView.getLayoutParams();
        int width = DisplayUtil.getDisplayWidthPixels(mContext);
        // Height is half the screen width, giving a 2:1 box; a 1080 px wide display gives 540 px.
        params.height = (int) (width*270/540f);
        imageView.setLayoutParams(params);
		 // A non-empty para2 takes priority as the cover. Otherwise the logo is loaded if present,
		 // and the click listener is set in that branch whether or not the logo is empty.
		 if(!task.getPara2().equals("")){
		 ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+task.getPara2(),imageView);
		 imageView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 	openCover("http://"+OssConfig.ossBucketHost+"/"+task.getPara2());
			 }
		 });
		 }else{
		 if(!task.getLogo().equals("")){
			 ImageLoader.getInstance().displayImage("http://"+OssConfig.ossBucketHost+"/"+task.getLogo(),imageView);
		 }imageView.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 openCover("http://"+OssConfig.ossBucketHost+"/"+task.getLogo());
				 }
			 }); }
		 ((TextView) view.findViewById(R.id.task_pic_infor_info_title)).setText(task.getSubject());
			 ((TextView) view.findViewById(R.id.task_pic_infor_info_pv)).setText(task.getPv()+"次浏览");
		TextView rule = (TextView) view.findViewById(R.id.task_pic_infor_info_rule);
		rule.setText(task.getDescription());
		CharSequence text = rule.getText();
		// Replace the description's URL spans (except tel: links) with in-app link spans
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) rule.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The copy loses every span, so only the rebuilt LinkSpans remain; URLs containing
            // "tel:" anywhere end up as plain, unclickable text.
            style.clearSpans();
            for (URLSpan url : urls) {
            	if(url.getURL().indexOf("tel:")<0){
            		LinkSpan myURLSpan = new LinkSpan(url.getURL());
            		style.setSpan(myURLSpan,sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            	}
            }
            rule.setText(style);
          }
		 TextView amount =((TextView) view.findViewById(R.id.task_pic_infor_info_count));
		 // Amount is written only when stat is 0. When the amount is at or below the concern count
		 // it is marked full in red; for example, amount 50 with 50 concerns shows the note.
		 if(task.getStat() == 0){
			 amount.setText(""+task.getAmount());
			 if(task.getAmount()<=task.getConcerncount()){
				 amount.setText(task.getAmount()+"（数量已经满足要求）");
				 amount.setTextColor(Color.rgb(255, 0, 0));
			 }
		 }
		 TextView oper = (TextView) view.findViewById(R.id.task_pic_infor_oper);
			// The button appears only when both the label and the target URI are non-empty.
			if(StringUtils.isEmpty(task.getOpertext()) || StringUtils.isEmpty(task.getOperuri())){ 
				oper.setVisibility(View.GONE);
			}else{
				oper.setVisibility(View.VISIBLE);
				oper.setText(task.getOpertext());
				oper.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 DeepLinkIntent intent = new DeepLinkIntent(mContext, task.getOperuri());
						  // The activity starts only if DeepLinkIntent marks the URI as handled.
						  if(intent.handled) startActivity(intent);
						
					}
				});
			}
		 // Both UserInfos objects exist only to carry id, name and portrait into the clickable
		 // name spans.
		 UserInfos htmluser = new UserInfos();
		 htmluser.setUserid(""+task.getPubid());
		 htmluser.setUsername(task.getPubname());
		 htmluser.setPortrait(task.getPubface());
		 UserInfos htmluser2 = new UserInfos();
		 htmluser2.setUserid(""+task.getSponsorid());
		 htmluser2.setUsername(task.getSponsorname());
		 htmluser2.setPortrait(task.getSponsorface());
		 TextView pubname = (TextView) view.findViewById(R.id.task_pic_infor_info_pub_name);
		 pubname.setText(buildPublisherText(htmluser,htmluser2));
		 // Without LinkMovementMethod the ClickableSpans in the publisher text would not receive
		 // taps.
		 pubname.setMovementMethod(LinkMovementMethod.getInstance());
		 rewardsText = (TextView) view.findViewById(R.id.task_pic_infor_info_rewards_info);
		 
		 // mPosition is used only here, to reveal the bottom frame for positions above 7.
		 if(mPosition>7){
			 FrameLayout bottome2=(FrameLayout) view.findViewById(R.id.task_pic_infor_info2_bottom);
			 bottome2.setVisibility(View.VISIBLE);}
		 loadParticipants();
	 }}
	 

	 private void addTopicLabels(FlowLayout layout, List<Topic> topics) {
         layout.removeAllViews();
         ViewGroup.LayoutParams tvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         for (Topic topic : topics) {
             TextView textView = createTopicLabel(topic);
             layout.addView(textView, tvParams);
         }

	 }

	 private TextView createTopicLabel(final Topic topic) {
         TextView tv = new EPTextView(mContext);
         tv.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
         tv.setGravity(Gravity.CENTER);
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
         tv.setTextColor(textColor);
         tv.setBackgroundResource(labelBackground);
         tv.setText("#" + topic.getTitle() + "#");
         tv.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 openTopic(topic);
             }
         });
         return tv;
	 }

	 private void openTopic(Topic topic) {
         Intent intent = new Intent(mContext, LabelActivity.class);
         intent.putExtra("type", topic);
         intent.putExtra("from", 0);
         this.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
	 }

	/**
	 * Builds either the publisher name alone or "publisher、sponsor" when the ids differ, and gives
	 * each name its own accent-colored, non-underlined click span. With names "Ann" and "Bob" the
	 * text is "Ann、Bob", the publisher span covers 0–3 and the sponsor span 4–7.
	 */
	private SpannableStringBuilder buildPublisherText(final UserInfos publisher, final UserInfos sponsor) {
		StringBuilder sb = new StringBuilder();
		sb.append(publisher.getUsername());
		if(task.getPubid() != task.getSponsorid()){
			sb.append("、").append(sponsor.getUsername());
		}
		String text = sb.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int index = 0;
		ssb.setSpan(new ClickableSpan() { 
		    @Override 
		    public void onClick(View widget) { 
		         postUserMessage(widget, publisher);
		    }
		    @Override 
		    public void updateDrawState(TextPaint ds) { 
		         super.updateDrawState(ds);   
		         ds.setColor(accentColor);
		         ds.setUnderlineText(false);  
		    } 
		}, index, index+publisher.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The +1 skips the one-character separator. When the ids are equal, index passes the text
		// length and no sponsor span is added.
		index = index+publisher.getUsername().length()+1;
		if(index < text.length()){
			ssb.setSpan(new ClickableSpan() { 
			    @Override 
			    public void onClick(View widget) { 
			         postUserMessage(widget, sponsor);
			    }
			    @Override 
			    public void updateDrawState(TextPaint ds) { 
			         super.updateDrawState(ds); 
			         ds.setColor(accentColor);  
			         ds.setUnderlineText(false);  
			    } 
			}, index, index+sponsor.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	public void onSaveClick(View v, int tid){
		// A user index of 0 is treated as not logged in, so the login page opens instead of the
		// save request.
		if(app.getUserIndex() == 0){ 
			Intent intent = new Intent(mContext, LoginActivity.class);
			EggPlantUtils.showLoginPage(mContext, intent);
		}else{
			saveTask(tid);
		}
	}
	/**
	 * Cases 1 and 2 open the capture screen with photosource 1 or 2 and an Integer task id taken
	 * from msg.obj. In this class only postUserMessage sends messages, and always with what 4.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					intent.setClass(mContext, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("photosource", 1);
					startActivity(intent);
				}
				break;
			case 2:
				if (msg.obj != null) {
					intent.setClass(mContext, CustomerCaptureActivity.class);
					intent.putExtra("taskid", (Integer) msg.obj);
					intent.putExtra("photosource", 2);
					startActivity(intent);
				}
				break;
			case 4:
				UserInfos user = (UserInfos) msg.obj;
				// The user id must be a decimal integer string, because it is run through parseInt
				// before it goes into the qzspace URI.
				intent = new DeepLinkIntent(mContext, "qzspace://"+Integer.parseInt(user.getUserid()));
				if (((DeepLinkIntent) intent).handled) {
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
	public void saveTask(int taskid){
		// Only TASK_ID is substituted here; the URL, with its other placeholder tokens still
		// present, is then passed to app.buildSignedUrl.
		String taskurl = "https://www.app-server.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		taskurl = taskurl.replaceAll("TASK_ID", "" + taskid);
		String url = app.buildSignedUrl(taskurl);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A purely numeric reply leads to no change. Otherwise the reply must be a JSON
				// object with "sum"; a missing key throws before the saved flag, layout JSON or
				// icon are touched.
				boolean result = StringUtils.isNumeric((String) t);
				try {
					if (!result) {
						JSONObject data = (JSONObject) new JSONTokener((String) t).nextValue();
						String sum = data.getString("sum");
						// The task is marked saved in the manager before the layout JSON is stored
						// and the icon switched, and the success dialog comes last.
						app.getTaskManager().changeSaved(taskid);
						app.setLayoutJson(sum);
						saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
						DialogUtils.showMessageDialog(mContext, "收藏成功");
					} 
				} catch (JSONException | ClassCastException e) {}
			}

			// Failures are ignored, so the button keeps its unsaved icon and no message is shown.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}

	public void openCover(String logo){

		// The full image URL is handed over under the "logo" key, and a fade-in transition is
		// applied.
		Intent intent = new Intent(mContext, CoverActivity.class);
		intent.putExtra("logo", logo);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
	}

	/**
	 * The message is queued rather than handled at once, so the profile screen opens on a later
	 * pass of the Handler's message loop.
	 */
	private void postUserMessage(View v, UserInfos user) {
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = user;
		handler.sendMessage(msg);
	}

	/**
	 * Both scroll hooks required by ScrollTabHolderFragment are no-ops on this page.
	 */
	@Override
	public void adjustScroll(int position) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		
	}
	
	/**
	 * Rebuilt empty on each loadParticipants call and read by showParticipantCount once the
	 * response arrives.
	 */
	private List<UserInfos> participants = null;

	private void loadParticipants() {
		participants = new ArrayList<UserInfos>();
		// This URL is sent as built, without buildSignedUrl, with only TASK_ID substituted.
		String taskurl = "https://www.app-server.example/qz/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		taskurl = taskurl.replaceAll("TASK_ID", "" + taskid);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(taskurl , new AjaxCallBack<Object>() {
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Any failed request shows a long toast.
				Toast.makeText(mContext, "网络不给力！",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Object t) {
			    Log.v("TaskPicInfoFragment", (String)t);
				boolean result = StringUtils.isNumeric((String) t);
				try{
					if (!result) {
						JSONObject data = (JSONObject) new JSONTokener(
								(String) t).nextValue();
						String count = data.getString("count");
						JSONArray jlist = data.getJSONArray("list");
						// At most the first 15 entries are kept, and an entry is skipped when the
						// list already contains an equal UserInfos. Fields missing from an entry
						// are simply left unset.
						for (int i = 0; i < jlist.length() && i < 15; ++i) {
							JSONObject jmember = (JSONObject) jlist.get(i);
							UserInfos   user = new UserInfos();
							if (jmember.has("uid"))
								user.setUserid(jmember
										.getString("uid"));
							if (jmember.has("usNickName"))
								user.setUsername(jmember
										.getString("usNickName"));
							if (jmember.has("usFace"))
								user.setPortrait(jmember
										.getString("usFace"));
							if(!participants.contains(user))
								participants.add(user);
						}
						// The displayed total is the server's "count" string, not the list size.
						// For example, 15 kept entries with count "42" show the first name
						// followed by 42.
						showParticipantCount(count);
					}
					
				}catch(JSONException | ClassCastException e){
					
				}
			}
			
		});
	}

	private void showParticipantCount(String count) {
		// The getView check skips the update when the response arrives after the view is gone. An
		// empty list leaves the layout text unchanged and sets no click listener.
		if(getView() != null && !participants.isEmpty()){
			rewardsText.setText(participants.get(0).getUsername() + "等" + count+"人参加");
			rewardsText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();    
					i.setClass(mContext, TaskPictureRewardsAvtivity.class); 
					// The rewards screen receives the task id as a String extra.
					i.putExtra("taskid", "" + taskid); 
					mContext.startActivity(i);
				}
			});
		}
	}
	// Opens a link from the task description through the in-app web deep link
	private class LinkSpan extends ClickableSpan {
	    /**
	     * Full link target as it was found in the description's URL span.
	     */
	    private String url;
	    LinkSpan(String url) {
	     this.url = url;
	    }
	    @Override
	    public void onClick(View widget) {
	    	DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&"+url.replaceAll("http://", "").replaceAll("https://", ""));
	    	if(url.contains("http://")){
	    		intent.putExtra("isHttp",1 );
	    	} else if(url.contains("https://")){
	    		intent.putExtra("isHttp",2 );
	    	} 
			 if(intent.handled) startActivity(intent);
	      
	    }
	}
}
