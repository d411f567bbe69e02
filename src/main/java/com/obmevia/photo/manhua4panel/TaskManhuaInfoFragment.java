/*
 * Shows the detail page for one task, looked up through the application's task manager by the id
 * passed in the fragment arguments. onCreate resolves taskInfo, and onCreateView inflates the
 * layout and fills it with price, title, place, time left, publisher and sponsor heads,
 * description links and an optional web ad. Clicks on avatars queue a message to messageHandler,
 * which opens the user's space through a deep link. Description links open through ClickUrlSpan.
 * Saving needs a logged-in user and sends a signed GET request. Reward users arrive asynchronously
 * after binding and are drawn as up to three rows of heads.
 */
package com.obmevia.photo.manhua4panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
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
import com.obmevia.photo.pic.CoverActivity;
import com.obmevia.photo.pic.TaskPictureRewardsAvtivity;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Scroll callbacks from ScrollTabHolderFragment are implemented as empty methods, so this page
 * takes no part in header scroll syncing.
 */
public class TaskManhuaInfoFragment extends ScrollTabHolderFragment {
	
	/**
	 * Built in onCreate as a 300 ms alpha fade from 0.5 to 1.0.
	 */
	private BitmapDisplayConfig fadeImage;
    private Context mContext;

	private int taskid;
	private ImageView saveButton;
	
	private PhotoApplication app;
	
	/**
	 * The tid argument selects the task; a tid of 0 means no task is looked up and the page stays
	 * as inflated.
	 */
	public static Fragment newInstance(int position, int tid) {
		TaskManhuaInfoFragment f = new TaskManhuaInfoFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("tid", tid);
		f.setArguments(b);

		return f;
	}
	
	private int mPosition;
	private NewTask taskInfo;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting application to be a PhotoApplication.
		app = (PhotoApplication) getActivity().getApplication();
		mContext = getActivity();
		helper = new AccountDialogs(mContext, app);
		fadeImage = new BitmapDisplayConfig();
		fadeImage.setAnimationType(0);
		AnimationSet set = new AnimationSet(true);

        AlphaAnimation animation2 = new AlphaAnimation(0.5f, 1.0f);
        animation2.setDuration(300);
        set.addAnimation(animation2);

        fadeImage.setAnimation(set);
		mPosition = getArguments().getInt("position");
		taskid = getArguments().getInt("tid", 0);
		// When tid is 0, or no task is found, taskInfo stays null and bindTaskInfo leaves every
		// view untouched.
		if ( taskid != 0) {
			taskInfo = app.getTaskManager().findTaskById(taskid);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root parameters are not resolved against
		// the container.
		View v = inflater.inflate(R.layout.task_pic_infor_info, null);
		bindTaskInfo(v);
		return v;
	}

	private void bindTaskInfo(View v) {
		if (taskInfo != null) {
			TextView priceTextView = (TextView) v.findViewById(R.id.task_pic_infor_info_price);
			priceTextView.setText(taskInfo.getPrice());

			saveButton = (ImageView) v.findViewById(R.id.task_pic_infor_info_save_btn);
			// The saved flag is a string and must equal "True" exactly; any other value, including
			// "true", shows the unsaved image.
			if (taskInfo.getSaved().equals("True")) {
				saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
			} else {
				saveButton.setImageResource(R.drawable.task_pic_infor_save_btn);
			}
			saveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Clicking an already saved task does nothing, so a task cannot be unsaved
					// from here.
					if (!taskInfo.getSaved().equals("True")) {
						checkLoginAndSave(arg0, taskid);
					}
				}
			});
					

			final ImageView taskLogo = (ImageView) v.findViewById(R.id.task_pic_infor_info_logo);
			// With an empty logo the layout's default image remains, but the click below still
			// opens the cover with just the host and a trailing slash.
			if (!taskInfo.getLogo().equals("")) {
				ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + taskInfo.getLogo(), taskLogo);
			} 
			taskLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					openCover("http://" + OssConfig.ossBucketHost + "/" + taskInfo.getLogo());
				}
			});

			TextView taskTitle = (TextView) v.findViewById(R.id.task_pic_infor_info_title);
			taskTitle.setText(taskInfo.getSubject());

			TextView taskPv = (TextView) v.findViewById(R.id.task_pic_infor_info_pv);
			taskPv.setText(taskInfo.getPv() + "次浏览");

			TextView taskAddr = (TextView) v.findViewById(R.id.task_pic_infor_info_addr);
			// If either city or street is empty, the "no fixed place" text is shown; both must be
			// set for the address to appear.
			if (taskInfo.getCity().equals("")) {
				taskAddr.setText("不限地点");
			} else if (taskInfo.getStreet().equals("")) {
				taskAddr.setText("不限地点");
			} else {
				taskAddr.setText(taskInfo.getCity() + "  " + taskInfo.getStreet());
			}

			TextView taskRemain = (TextView) v.findViewById(R.id.task_pic_infor_info_remain);
			// Remaining time is shown only for stat 0. When enough photos are in, the days text is
			// replaced by a red notice: amount 10 with concerncount 12 gives the notice, while
			// amount 10 with concerncount 9 keeps the days.
			if (taskInfo.getStat() == 0) {
				taskRemain.setText("还剩" + DateUtils.getDuration(taskInfo.getEndtime()) + "天");
				if (taskInfo.getAmount() <= taskInfo.getConcerncount()) {
					taskRemain.setText("照片数量已经满足要求");
					taskRemain.setTextColor(Color.rgb(255, 0, 0));
				}
			}

			TextView taskCount = (TextView) v.findViewById(R.id.task_pic_infor_info_count);
			taskCount.setText(taskInfo.getAmount() + "张");

			CircleImageView taskPubLogo = (CircleImageView) v.findViewById(R.id.task_pic_infor_info_pub_head);
			if (!taskInfo.getPubface().equals("")) {
				ImageLoader.getInstance().displayImage(taskInfo.getPubface(), taskPubLogo);
			} else {
				taskPubLogo.setImageResource(R.drawable.applogo);
			}
			// A UserInfos is built from the task's publisher fields so openUserSpace can receive
			// the same kind of object as a reward user.
			final UserInfos publisher = new UserInfos();
			publisher.setUserid("" + taskInfo.getPubid());
			publisher.setUsername(taskInfo.getPubname());
			publisher.setPortrait(taskInfo.getPubface());
			taskPubLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openUserSpace(arg0, publisher);

				}
			});
			TextView taskPubName = (TextView) v.findViewById(R.id.task_pic_infor_info_pub_name);
			taskPubName.setText("发布： " + taskInfo.getPubname());

			CircleImageView taskSpLogo = (CircleImageView) v.findViewById(R.id.task_pic_infor_info_sponsor_head);
			if (!taskInfo.getSponsorface().equals("")) {
				ImageLoader.getInstance().displayImage(taskInfo.getSponsorface(), taskSpLogo);
			} else {
				taskSpLogo.setImageResource(R.drawable.applogo);
			}
			final UserInfos sponsor = new UserInfos();
			sponsor.setUserid("" + taskInfo.getSponsorid());
			sponsor.setUsername(taskInfo.getSponsorname());
			sponsor.setPortrait(taskInfo.getSponsorface());
			taskSpLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openUserSpace(arg0, sponsor);
				}
			});

			LinearLayout taskSpLayout = (LinearLayout) v.findViewById(R.id.task_pic_infor_info_sponsor_layout);
			// When the publisher also sponsored the task, the sponsor row is hidden to avoid
			// showing the same person twice.
			if (taskInfo.getPubid() == taskInfo.getSponsorid()) {
				taskSpLayout.setVisibility(View.GONE);
			} else {
				taskSpLayout.setVisibility(View.VISIBLE);
			}
			TextView taskSpName = (TextView) v.findViewById(R.id.task_pic_infor_info_sponsor_name);
			taskSpName.setText("赞助： " + taskInfo.getSponsorname());

			TextView taskDescription = (TextView) v.findViewById(R.id.task_pic_infor_info_rule);
			taskDescription.setText(taskInfo.getDescription());

			// Replace the description's URL spans (except tel: links) with spans that open the link in the app
			CharSequence text = taskDescription.getText();
			// URL spans exist to replace only when the stored text is Spannable; otherwise the
			// description stays as set.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) taskDescription.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// Clearing all copied spans also drops tel: spans, and since those are skipped
				// below, phone numbers end up as plain text.
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {

					if (url.getURL().indexOf("tel:") < 0) {
						ClickUrlSpan myURLSpan = new ClickUrlSpan(url.getURL());

						// Start and end offsets come from the original text, which is valid
						// because style copies the same characters.
						style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
				taskDescription.setText(style);
			}

			rewardsHead = (LinearLayout) v.findViewById(R.id.task_pic_infor_info_rewards_head);
			rewardsCount = (TextView) v.findViewById(R.id.task_pic_infor_info_rewards_num);
			loadRewardUsers();

			WebView taskAd = (WebView) v.findViewById(R.id.task_pic_infor_info_ad);
			// The ad is shown only when pendingFlags is 1. Only the TASK_ID placeholder in its URL
			// is filled here.
			if (app.pendingFlags == 1) {
				taskAd.loadUrl(("http://www.photo-site.example/qzxs20/taskad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION").replace(
						"TASK_ID", "" + taskid));
				taskAd.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
						webView.setVisibility(View.GONE);
						webView.loadUrl("javascript:document.body.innerHTML=\"" + " " + "\"");
					}
				});
			} else {
				taskAd.setVisibility(View.GONE);
			}

		}
	}
	
	public void checkLoginAndSave(View v, final int taskId) {
		// A user index of 0 is treated as not logged in, so the login page opens instead of
		// saving.
		if (app.getUserIndex() == 0) {
			Intent i = new Intent(mContext, LoginActivity.class);
			EggPlantUtils.showLoginPage(mContext, i);
		} else {
			saveTask(taskId);
		}
	}
	
	public void saveTask(final int taskId) {
		String loadUrl = "https://www.photo-bounty.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// replaceAll treats TASK_ID as a regex, which here matches only that literal text; other
		// placeholders stay for buildSignedUrl or the server.
		loadUrl = loadUrl.replaceAll("TASK_ID", "" + taskId);
		String reqUrl = app.buildSignedUrl(loadUrl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(reqUrl, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				// A purely numeric reply is taken as a failure code and ignored. Otherwise the
				// JSON "sum" value is stored as the layout JSON after the task manager marks the
				// task saved, and only then does the button switch to the saved image. A parse or
				// cast error leaves everything unchanged, and network failure is silent.
				if (!StringUtils.isNumeric((String) t)) {
					try {
						JSONObject jsonTaskInfo = (JSONObject) new JSONTokener((String) t).nextValue();
						String layoutJsonString = jsonTaskInfo.getString("sum");
						app.getTaskManager().changeSaved(taskId);
						app.setLayoutJson(layoutJsonString);
						saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
						DialogUtils.showMessageDialog(mContext, "收藏成功");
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

	/**
	 * The fadein and nothing animations replace the default transition so the cover fades in over
	 * this page.
	 */
	public void openCover(String url) {
		Intent i = new Intent(mContext, CoverActivity.class);
		i.putExtra("logo", url);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);

	}

	@Override
	public void adjustScroll(int position) {}

	/**
	 * Handles messages on the thread that created the fragment. Codes 1 and 2 open the capture
	 * screen with photosource 1 or 2 and an Integer task id in obj; code 4 opens a user space.
	 * openUserSpace sends only code 4. Returning false lets the handler's own handling run as
	 * well.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					Intent i = new Intent();
					i.setClass(mContext, CustomerCaptureActivity.class);
					i.putExtra("taskid", (Integer)msg.obj);
					i.putExtra("photosource", 1);
					startActivity(i);
				}
				break;
			case 2:
				if (msg.obj != null) {
					Intent i = new Intent();
					i.setClass(mContext, CustomerCaptureActivity.class);
					i.putExtra("taskid", (Integer)msg.obj);
					i.putExtra("photosource", 2);
					startActivity(i);
				}
				break;
				
			case 4:
				{
					UserInfos toUser = (UserInfos)msg.obj;
					// The user id string is parsed as an int before it goes into the qzspace link,
					// so the id must be numeric.
					DeepLinkIntent intent = new DeepLinkIntent(mContext,  "qzspace://"
							+ Integer.parseInt(toUser.getUserid()) );
					// The activity is started only when DeepLinkIntent reports that it handled the
					// link.
					if (intent.handled) {
						intent.putExtra("flag", 0);
					    startActivity(intent); 
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Posting a message instead of starting the activity directly delays the start until the
	 * current click has finished.
	 */
	private void openUserSpace(View v, UserInfos toUser) {
		Message message = messageHandler.obtainMessage();
		message.what = 4;
		message.obj = toUser;
		messageHandler.sendMessage(message);
	}
	
	/**
	 * Replaces a URLSpan so the link opens through the app's qzweb deep link rather than an
	 * outside browser.
	 */
	private class ClickUrlSpan extends ClickableSpan {  
		  
        private String url;  
  
        ClickUrlSpan(String url) {  
            this.url = url;  
        }  
  
        @Override
        public void onClick(View widget) {  
        	DeepLinkIntent intent = new DeepLinkIntent(mContext, 
        			"qzweb://1&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
        	// A URL with neither scheme gets no isHttp extra.
        	if (url.contains("http://")) {
        		intent.putExtra("isHttp", 1);
        	} else if ( url.contains("https://") ) {
        		intent.putExtra("isHttp", 2);
        	}
        	if (intent.handled) {
        		startActivity(intent);
        	}
        } 
    }  


	private LinearLayout rewardsHead;
	private TextView rewardsCount;
	/**
	 * Starts a fresh list on each call, then requests up to 300 reward entries from offset 0.
	 * Unlike saveTask, the URL is not passed through buildSignedUrl.
	 */
	private void loadRewardUsers() {
		rewardUsers = new ArrayList<UserInfos>();
		String loadUrl = "https://www.photo-bounty.example/qz/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		loadUrl = loadUrl.replaceAll("TASK_ID", "" + taskid);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(loadUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Log.v("TaskPicInfoFragment", (String) t);
				boolean validate = StringUtils
						.isNumeric((String) t);
				try {
					if (!validate) {
						JSONObject jsonObject = (JSONObject) new JSONTokener(
								(String) t).nextValue();
						// The count shown comes from the server's "count", not from the size of
						// the parsed list.
						String rewardCount = jsonObject.getString("count");
						rewardsCount.setText(rewardCount);
						JSONArray photoArray = jsonObject
								.getJSONArray("list");
						// At most 15 entries are read, matching the three rows of five slots drawn
						// by showRewardUsers.
						for ( int i = 0; i < photoArray.length() && i < 15; i++) {
							JSONObject photoObject = (JSONObject) photoArray
									.get(i);
							UserInfos usr = new UserInfos();
							if (photoObject.has("uid")) {
								usr.setUserid(photoObject
										.getString("uid"));
							}
							if (photoObject.has("usNickName")) {
								usr.setUsername(photoObject
										.getString("usNickName"));
							}
							if (photoObject.has("usFace")) {
								usr.setPortrait(photoObject
										.getString("usFace"));
							}
							// Duplicates are dropped only as far as UserInfos equality detects
							// them; missing fields stay at UserInfos defaults.
							if (!rewardUsers
									.contains(usr))
								rewardUsers.add(usr);
						}
						showRewardUsers();
						
					}
				} catch (JSONException e) {
					
				} catch (ClassCastException e) {
				}
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				// Only a network failure shows the toast; a numeric reply or bad JSON fails
				// silently.
				Toast.makeText( mContext,
						"网络不给力！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}
	
	public AccountDialogs helper = null;
	
	/**
	 * Filled by loadRewardUsers and indexed row by row, five per row, in showRewardUsers.
	 */
	private List<UserInfos> rewardUsers = null;
	
	/**
	 * Draws three rows of five slots, with slot index i*5+j. A row stops at the first index past
	 * the list, but all three rows are still added. The last slot of row three becomes a "more"
	 * button only if that row reaches j 4, which needs at least 14 users. Example: 7 users gives
	 * rows of 5, 2 and 0 with no button; 15 users gives 14 heads plus the button, so the fifteenth
	 * head is never drawn.
	 */
	private void showRewardUsers() {
		if (getView() != null) {
			// The container is found again through getView(), and nothing is drawn if the view is
			// already gone when the reply arrives.
			LinearLayout rewardsHead = (LinearLayout) getView()
					.findViewById(R.id.task_pic_infor_info_rewards_head);
			rewardsHead.removeAllViews();
			for (int i = 0; i < 3; i++) {
				LinearLayout head = new LinearLayout(mContext);
				LinearLayout.LayoutParams personImgParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				personImgParams.topMargin = DisplayUtil.dip2px(mContext, 8);
				personImgParams.bottomMargin = DisplayUtil.dip2px(mContext, 2);
				head.setOrientation(LinearLayout.HORIZONTAL);
				head.setLayoutParams(personImgParams);
				for (int j = 0; j < 5; j++) {
					if ( i == 2 && j == 4 ) {
						TextView moreBtn = new TextView(mContext);
						LinearLayout.LayoutParams moreBtnParams = new LinearLayout.LayoutParams(
								DisplayUtil.dip2px(mContext, 48), DisplayUtil.dip2px(mContext, 48));
						moreBtnParams.leftMargin = DisplayUtil.dip2px(mContext, 10);
						moreBtn.setBackgroundResource(R.drawable.more_bg);
						moreBtn.setLayoutParams(moreBtnParams);
						moreBtn.setGravity(Gravity.CENTER);
						moreBtn.setText("查看\n更多");
						moreBtn.setTextColor(getResources().getColor(
								R.color.qiezi_white));
						moreBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent i = new Intent();
								i.setClass(mContext,
										TaskPictureRewardsAvtivity.class);
								// The task id is passed as a string extra, unlike the Integer used
								// for the capture screen.
								i.putExtra("taskid", taskid + "");
								mContext.startActivity(i);
							}
						});
						head.addView(moreBtn);
					} else if (i * 5 + j < rewardUsers.size()) {
						ImageView headview = new CircleImageView(mContext);
						// Each head is a fifth of the screen width wide and 48 dp tall, so five
						// heads fill a row.
						LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
								DisplayUtil.getDisplayWidthPixels(mContext) / 5,
								DisplayUtil.dip2px(mContext, 48));
						headview.setScaleType(ImageView.ScaleType.FIT_CENTER);
						headview.setLayoutParams(headParams);
						UserInfos imageUser = rewardUsers.get(i * 5 + j);
						if (imageUser.getPortrait().equals("")) {
							headview.setImageResource(R.drawable.applogo);
						} else {
							ImageLoader.getInstance().displayImage(imageUser.getPortrait(), headview);
						}
						// The index is copied into a final local so each listener opens its own
						// user.
						final int index = i * 5 + j;
						headview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								openUserSpace(v, rewardUsers.get(index));
							}
						});
						head.addView(headview);
					} else {
						break;
					}
				}
				rewardsHead.addView(head);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		
	}
	
}
