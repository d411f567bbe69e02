/*
 * Shows one moments task, chosen by the "taskid" intent extra, as a scrolling detail screen. It
 * fetches the task over HTTP and fills a list header with the publisher, description, reward
 * avatars and a photo grid; then it loads the first 16 comments and praises and hands them to
 * MomentsTaskDetailOverView2, which builds the list. Two copies of the praise/comment tab bar
 * exist, one scrolling inside the list and one pinned above it, and each tab click restyles both
 * so they stay in step. Each request fills a URL template, passes it through app.changeurl and
 * sends the app's cookie. Results from the comment and upload screens come back through
 * onActivityResult, while mHandler, shareHandler and captureHandler carry callbacks from the
 * overview object, share popup and capture popup.
 */
package com.obmevia.photo.moments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.PopWindow;
import com.obmevia.photo.widget.UserMan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QieziMomentsTaskDetailActivity extends BaseActivity {

	private LinearLayout listContent;
	private LinearLayout RewardsHeaderLayout;
	private View headerView;
	private PhotoApplication app;
	private FinalBitmap fb;
	private BitmapDisplayConfig bdconfig;
	private ProgressBar progressBar;
	SwipeRefreshLayout swip;
	/**
	 * Side of each square grid cell in pixels: a third of the screen width after 58dp is taken
	 * off, e.g. 1080px at density 3 gives (1080 - 174) / 3 = 302.
	 */
	private int imageSize;
	private RelativeLayout.LayoutParams imageLps;
	private DisplayImageOptions options;
	/**
	 * Created only for a nonzero taskId; it receives mHandler, so praise, profile and refresh
	 * requests from the list come back to this activity.
	 */
	private MomentsTaskDetailOverView2 MTDOverView;
	private CommentManager2 mCommentManager;
	private PraiseManager2 mPraiseManager;
	LoadMoreListView list;
	private GridView RewardsPicturesLayout;
	private ImageAdapter photoAdapter;
	private SharePopup share;
	private LinearLayout mMainpraiseListBtn;
	private TextView mMainpraiseListTxt;
	private View mMainpriseListBtnBottom;
	private LinearLayout mMaincommentListBtn;
	private TextView mMaincommentListTxt;
	private View mMaincommentListBtnBottom;
	private PopupWindow captureWindow;
	private UserMan userM;
	private PopWindow pWndUtil;
	private TextView description;
	private TextView publisherName;
	private TextView publishTime;
	private CircleImageView publisherHeader;
	private ImageView follow;
	/**
	 * Height of the list child seen at position 1 when that position is first visible; getScrollY
	 * and the pinned-header fade compare against it, and it stays 0 until that happens.
	 */
	private int headerViewHeight;
	private View headerView2;
	private LinearLayout praiseListBtn;
	private TextView praiseListTxt;
	private View priseListBtnBottom;
	private LinearLayout commentListBtn;
	private TextView commentListTxt;
	private View commentListBtnBottom;
	/**
	 * Both come from intent extras with default 0; taskId 0 leaves the screen unbuilt, and
	 * isComment 1 makes showList jump past the first list item.
	 */
	private int taskId, isComment;
	/**
	 * Null until the first task fetch parses; each fetch replaces it, so click handlers that read
	 * it must check for null first.
	 */
	private NewTask thetask;
	private LinearLayout mMainCommentHeader;
	/**
	 * Read from the pinned header's layout params in initViews and used as the fade range in the
	 * scroll listener.
	 */
	private int mMaxHeight;
	private float mMainCommentHeaderFadeFactor;

	/**
	 * Views, listeners and loading are set up only when taskId is nonzero, so an intent without
	 * "taskid" shows the bare layout with no handlers attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiezi_moments_task_detail);
		app = (PhotoApplication) getApplication();
		userM = new UserMan(this, app);
		// The popup helper gets captureHandler, so the source a user picks in the capture popup
		// arrives as a message with what 1, 2, 5 or 6.
		pWndUtil = new PopWindow(this, app, captureHandler);
		share = new SharePopup(this);
		mCommentManager = new CommentManager2();
		mPraiseManager = new PraiseManager2();
		// FinalBitmap shows defaultpng while loading and fades images in from half to full opacity
		// over 300 ms.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.defaultpng);
		bdconfig = new BitmapDisplayConfig();
		bdconfig.setAnimationType(0);

		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(300);
		animationSet.addAnimation(alphaAnimation);
		bdconfig.setAnimation(animationSet);
		// Universal Image Loader options: a mask while loading, add_pic for an empty or failed
		// URI, memory and disk caching, and RGB_565, which stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moments_pic_mask)
				.showImageForEmptyUri(R.drawable.add_pic)
				.showImageOnFail(R.drawable.add_pic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		taskId  = getIntent().getIntExtra("taskid", 0);
		isComment = getIntent().getIntExtra("comment", 0);
		
		if (taskId != 0) {
			MTDOverView = new MomentsTaskDetailOverView2(app, this, taskId,
					mCommentManager, mPraiseManager, mHandler);
			imageSize = (DisplayUtil.getDisplayWidthPixels(this) - DisplayUtil
					.dip2px(this, 58)) / 3;
			imageLps = new RelativeLayout.LayoutParams(imageSize, imageSize);

			// initViews must run before getData, because getData's showLoading uses the progress
			// bar that initViews looks up.
			initViews();
			getData();
		} 
	}

	/**
	 * Looks up the fixed views, inflates two detached headers for the list, and wires every click
	 * handler; the headers are attached later by createList in showList.
	 */
	private void initViews() {
		LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_task_detail_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QieziMomentsTaskDetailActivity.this.finish();
			}
		});
		listContent = (LinearLayout) findViewById(R.id.moments_task_detail_content);
		progressBar = (ProgressBar) findViewById(R.id.moments_task_detail_progressbar);
		mMainCommentHeader = (LinearLayout) findViewById(R.id.moments_task_detail_comment_header);
		// The pinned tab bar starts fully transparent and GONE; the scroll listener in showList
		// reveals it once the in-list copy scrolls away.
		setViewAlpha(mMainCommentHeader, 0);
		mMainCommentHeader.setVisibility(View.GONE);
		mMaxHeight = mMainCommentHeader.getLayoutParams().height;
		mMainCommentHeaderFadeFactor = 1 / (float) mMaxHeight;
		mMainpraiseListBtn = (LinearLayout) mMainCommentHeader
				.findViewById(R.id.moments_tasks_detail_praise_btn);
		mMainpraiseListTxt = (TextView) mMainCommentHeader
				.findViewById(R.id.moments_tasks_detail_praise_txt);
		mMainpriseListBtnBottom = mMainCommentHeader
				.findViewById(R.id.moments_tasks_detail_praise_bottom);
		mMaincommentListBtn = (LinearLayout) mMainCommentHeader
				.findViewById(R.id.moments_tasks_detail_comment_btn);
		mMaincommentListTxt = (TextView) mMainCommentHeader
				.findViewById(R.id.moments_tasks_detail_comment_txt);
		mMaincommentListBtnBottom = mMainCommentHeader
				.findViewById(R.id.moments_tasks_detail_comment_bottom);

		// The task header reuses the moments item layout with its follow button and bottom bar
		// hidden.
		headerView = this.getLayoutInflater().inflate(
				R.layout.activity_qiezi_moments_item, null);

		follow = (ImageView) headerView.findViewById(R.id.moments_item_btn_follow);
		follow.setVisibility(View.GONE);
		publisherHeader = (CircleImageView) headerView
				.findViewById(R.id.moments_item_publisher_header);
		publisherName = (TextView) headerView
				.findViewById(R.id.moments_item_publisher_name);
		publishTime = (TextView) headerView
				.findViewById(R.id.moments_item_publisher_time);
		description = (TextView) headerView
				.findViewById(R.id.moments_item_publish_description);
		RewardsHeaderLayout = (LinearLayout) headerView
				.findViewById(R.id.moments_item_rewards_header);
		RewardsPicturesLayout = (GridView) headerView
				.findViewById(R.id.moments_item_rewards_picture);
		LinearLayout headbottom = (LinearLayout)headerView.findViewById(R.id.moments_item_bottom);
		headbottom.setVisibility(View.GONE);

		// Second copy of the tab bar, which scrolls with the list; the handlers below update it
		// and the pinned copy together.
		headerView2 = this.getLayoutInflater().inflate(
				R.layout.activity_qiezi_moments_comment_header, null);
		praiseListBtn = (LinearLayout) headerView2
				.findViewById(R.id.moments_tasks_detail_praise_btn);
		praiseListTxt = (TextView) headerView2
				.findViewById(R.id.moments_tasks_detail_praise_txt);
		priseListBtnBottom = headerView2
				.findViewById(R.id.moments_tasks_detail_praise_bottom);
		commentListBtn = (LinearLayout) headerView2
				.findViewById(R.id.moments_tasks_detail_comment_btn);
		commentListTxt = (TextView) headerView2
				.findViewById(R.id.moments_tasks_detail_comment_txt);
		commentListBtnBottom = headerView2
				.findViewById(R.id.moments_tasks_detail_comment_bottom);
		// Praise tabs act only when isCommentShow is not 1 and then pass 1 as the first argument;
		// comment tabs act only when it is not 0 and pass 0. The in-list copy passes 1 as the
		// second argument and the pinned copy passes 2.
		praiseListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MTDOverView.isCommentShow !=1 ){
					priseListBtnBottom.setVisibility(View.VISIBLE);
					mMainpriseListBtnBottom.setVisibility(View.VISIBLE);
					commentListBtnBottom.setVisibility(View.INVISIBLE);
					mMaincommentListBtnBottom.setVisibility(View.INVISIBLE);
					praiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					mMainpraiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					commentListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					mMaincommentListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					MTDOverView.changeListAdapter(1, 1);
				}
			}
		});
		mMainpraiseListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MTDOverView.isCommentShow !=1 ){
					priseListBtnBottom.setVisibility(View.VISIBLE);
					mMainpriseListBtnBottom.setVisibility(View.VISIBLE);
					commentListBtnBottom.setVisibility(View.INVISIBLE);
					mMaincommentListBtnBottom.setVisibility(View.INVISIBLE);
					praiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					mMainpraiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					commentListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					mMaincommentListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					MTDOverView.changeListAdapter(1, 2);
				}
			}
		});
		commentListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MTDOverView.isCommentShow !=0 ){
					priseListBtnBottom.setVisibility(View.INVISIBLE);
					mMainpriseListBtnBottom.setVisibility(View.INVISIBLE);
					commentListBtnBottom.setVisibility(View.VISIBLE);
					mMaincommentListBtnBottom.setVisibility(View.VISIBLE);
					praiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					mMainpraiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					commentListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					mMaincommentListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					MTDOverView.changeListAdapter(0, 1);
				}
			}
		});
		mMaincommentListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MTDOverView.isCommentShow !=0 ){
					priseListBtnBottom.setVisibility(View.INVISIBLE);
					mMainpriseListBtnBottom.setVisibility(View.INVISIBLE);
					commentListBtnBottom.setVisibility(View.VISIBLE);
					mMaincommentListBtnBottom.setVisibility(View.VISIBLE);
					praiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					mMainpraiseListTxt.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
					commentListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					mMaincommentListTxt.setTextColor(getResources().getColor(R.color.qiezi_black));
					MTDOverView.changeListAdapter(0, 2);
				}
			}
		});
		// The comment text field and the comment button both open the comment screen.
		TextView commentTextBtn = (TextView) findViewById(R.id.moments_task_detail_bottom_comment);
		commentTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoComment();
			}
		});
		LinearLayout shareBtn = (LinearLayout) findViewById(R.id.moments_task_detail_share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTask(taskId);
			}
		});

		LinearLayout commentBtn = (LinearLayout) findViewById(R.id.moments_task_detail_comment_btn);
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoComment();
			}
		});

		// The icon and the task's praised flag flip at once; only going from 0 to 1 sends
		// praiseTask, and going back changes only the local flag and icon.
		LinearLayout praiseBtn = (LinearLayout) findViewById(R.id.moments_task_detail_praise_btn);
		final ImageView praiseImg = (ImageView) findViewById(R.id.moments_task_detail_praise_img);
		praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the task may not be loaded yet
				if (thetask == null) {
					return;
				}
				if (thetask.getPraised() == 0) {
					thetask.setPraised(1);
					praiseImg.setImageResource(R.drawable.icon_praised);
					praiseTask(taskId);
				} else {
					thetask.setPraised(0);
					praiseImg.setImageResource(R.drawable.icon_praise);
				}
			}
		});
	}

	private void shareTask(int taskid) {
		if(thetask != null)
			ShareUtils.shareTaskByCustomer(share, listContent, new ShareCallback(shareHandler), new String[]{thetask.getSubject(),thetask.getDes(),thetask.getFace().contains("http://")?thetask.getFace().replace("http://",""):"oss.aliyuncs.com/qie-zi-pic/"+thetask.getFace(),thetask.getTaskId()+""});
	}

	/**
	 * Called from shareHandler after a successful share to report it to the server; both callbacks
	 * are empty, so the reply is ignored. thetask is non-null here because shareTask only opens
	 * the popup after the task has loaded.
	 */
	private void shareNotification() {
		String shareNoUrl = "https://www.photoapp.example/qzq/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		shareNoUrl = app.changeurl(shareNoUrl);
		
		shareNoUrl = shareNoUrl.replace("TASK_ID", taskId+"").replace("TUSER_ID", thetask.getUserId()+"");
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(shareNoUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

		});
	}

	/**
	 * Sends the praise for a task; a success is ignored and only a failure shows a toast.
	 */
	private void praiseTask(int taskid) {
		String followUrl = "https://www.photoapp.example/qzq/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		followUrl = app.changeurl(followUrl);
		followUrl = followUrl.replace("TASK_ID", taskid + "");
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(followUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsTaskDetailActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Uses request code GOTO_MomentsCOMMENTActivity, so a RESULT_OK return makes onActivityResult
	 * refresh the list.
	 */
	private void gotoComment() {
		Intent i = new Intent(QieziMomentsTaskDetailActivity.this,QieziMomentCommentActivity.class);
		i.putExtra("taskid", taskId);
		startActivityForResult(i, GOTO_MomentsCOMMENTActivity);
		overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
	}

	/**
	 * First load of the task. The progress bar shown here is hidden only in showList, so a numeric
	 * body or a parse error leaves it on screen.
	 */
	private void getData() {
		showLoading();
		String getTaskInfoUrl = "https://www.photoapp.example/qz60/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		getTaskInfoUrl = getTaskInfoUrl.replace("TASK_ID", taskId + "");
		getTaskInfoUrl = app.changeurl(getTaskInfoUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(getTaskInfoUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				// A purely numeric body is skipped without parsing; any other body must parse as a
				// JSON object, or the JSON and cast exceptions are caught and nothing changes.
				if (!StringUtils.isNumeric((String) o)) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) o);
						JSONObject infor = (JSONObject) jsonParser.nextValue();
						thetask = new NewTask();
						thetask.data(infor);
						// false makes fillHeader go on to load comments and praises.
						fillHeader(false);
					} catch (JSONException ex) {
					} catch (java.lang.ClassCastException e) {
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsTaskDetailActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}

		});

	}
	/**
	 * Same request as getData, sent when mHandler gets what 3; fillHeader(true) rebuilds the
	 * header but does not reload comments or praises, and no progress bar is shown.
	 */
	private void refreshHeader() {
		String getTaskInfoUrl = "https://www.photoapp.example/qz60/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		getTaskInfoUrl = getTaskInfoUrl.replace("TASK_ID", taskId + "");
		getTaskInfoUrl = app.changeurl(getTaskInfoUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(getTaskInfoUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				if (!StringUtils.isNumeric((String) o)) {
					try {
						JSONTokener jsonParser = new JSONTokener((String) o);
						JSONObject infor = (JSONObject) jsonParser.nextValue();
						thetask = new NewTask();
						thetask.data(infor);
						fillHeader(true);
					} catch (JSONException ex) {
					} catch (java.lang.ClassCastException e) {
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsTaskDetailActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}

		});

	}

	/**
	 * Rebuilds every part of the header from thetask, and does nothing unless the task exists with
	 * an id above 0. It is run again on each refresh, so each section clears or replaces what the
	 * last run built.
	 */
	private void fillHeader(boolean isRefresh) {
		if (thetask != null && thetask.getTaskId() > 0) {
			int taskid = thetask.getTaskId();
			final int userid = thetask.getUserId();
			// The avatar opens the publisher's space only when a face is set; otherwise the app
			// logo is shown and no click handler is added.
			if(!thetask.getFace().equals("")){
				ImageLoader.getInstance().displayImage(thetask.getFace().contains("http://")?thetask.getFace():"http://oss.aliyuncs.com/qie-zi-pic/"+thetask.getFace(),  publisherHeader, options);
				
				publisherHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoSpace(userid);
					}
				});
			}
			else
				publisherHeader.setImageResource(R.drawable.applogo9);
			publisherName.setText(thetask.getNickname());
			publishTime.setText(getTaskTime(thetask.getTime()));
			// Award is formatted to two decimals, e.g. "12.5" becomes "12.50".
			float awards = Float.parseFloat(thetask.getAward());
			DecimalFormat df = new DecimalFormat("0.00");
			String awardsText = df.format(awards);
			SpannableStringBuilder builder;
			if(awards>0.0f){
				builder = new SpannableStringBuilder(thetask.getDes()+"  (打赏 ￥"+awardsText+")");
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				// The span starts 5 characters after the description, skipping the two spaces, the
				// opening bracket and the two-character label, and stops before the closing
				// bracket, so only " ￥12.50" is red.
				builder.setSpan(redSpan, thetask.getDes().length()+5, builder.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else builder  = new SpannableStringBuilder(thetask.getDes());
			description.setText(builder);
			// Any URLSpan in the text, except tel: links, is swapped for MyURLSpan at the same
			// range so taps open the in-app web screen; the positions are read from the original
			// and applied to a copy that has the same text.
			CharSequence text = description.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) description.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				for (URLSpan url : urls) {
					if (url.getURL().indexOf("tel:") < 0) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.removeSpan(url);
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}

				description.setText(style); // 设置修改后的样式
			}

			// Avatars are rebuilt from scratch each time. Nine fit in a row: with 1080px at
			// density 3, (1080 - 270) / 9 = 90px each, plus a 5dp right margin.
			RewardsHeaderLayout.removeAllViews();
			if (thetask.getPhotolist().size() > 0) {
				RewardsHeaderLayout.setVisibility(View.VISIBLE);
				int headSize = (DisplayUtil.getDisplayWidthPixels(this) - DisplayUtil
						.dip2px(this, 90)) / 9;
				for (final MomentsTaskPhoto2 photo : thetask.getPhotolist()) {
					// Entries with photoid -1 are the add-photo cell and get no avatar.
					if (photo.getPhotoid() != -1) {
						CircleImageView header = new CircleImageView(this);
						LinearLayout.LayoutParams headlps = new LinearLayout.LayoutParams(
								headSize, headSize);
						headlps.rightMargin = DisplayUtil.dip2px(this, 5);
						header.setScaleType(ImageView.ScaleType.FIT_CENTER);
						header.setLayoutParams(headlps);
						// An avatar is loaded only when the photo has a thumbnail, and it shows
						// the uploader's face, not the thumbnail.
						if (photo.getThumb() != null && !photo.getThumb().equals("")) {
							ImageLoader.getInstance().displayImage(photo.getFace().contains("http://")?photo.getFace():"http://oss.aliyuncs.com/qie-zi-pic/"+photo.getFace(),  header, options);
						}
						final int uid = photo.getUid();
						header.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gotoSpace(uid);
							}
						});
						RewardsHeaderLayout.addView(header);
					}
				}
			} else
				RewardsHeaderLayout.setVisibility(View.GONE);
			// A list that holds only the add-photo entry has no real uploaders, so the avatar row
			// is hidden.
			if(thetask.getPhotolist().size()==1)
				if (thetask.getPhotolist().get(0).getPhotoid() == -1)
					RewardsHeaderLayout.setVisibility(View.GONE);
			List<MomentsTaskPhoto2> plist = thetask.getPhotolist();
			// Adds the add-photo entry (photoid -1) while fewer than 9 photos exist; the contains
			// check, which uses MomentsTaskPhoto2.equals, stops a refresh from adding it twice.
			if (plist.size() < 9) {
				MomentsTaskPhoto2 photo = new MomentsTaskPhoto2();
				photo.setPhotoid(-1);
				photo.setTaskid(thetask.getTaskId());
				if (!plist.contains(photo)) {
					plist.add(photo);
				}
			}
			// Grid height covers every row plus 10dp: 6 entries give 2 rows, 7 give 3, which is 3
			// * 302 + 30 = 936px at the sizes above.
			int rows = (int) Math.ceil(plist.size() / 3f);
			ViewGroup.LayoutParams gvLps = RewardsPicturesLayout
					.getLayoutParams();
			gvLps.height = imageSize * rows + DisplayUtil.dip2px(this, 10);
			RewardsPicturesLayout.setLayoutParams(gvLps);
			// The adapter holds the task's own list object, so onActivityResult can change that
			// list and then redraw the grid.
			photoAdapter = new ImageAdapter(thetask.getPhotolist());
			RewardsPicturesLayout.setAdapter(photoAdapter);
			RewardsPicturesLayout
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							// The cast needs getPhotolist to return an ArrayList, or it throws
							// ClassCastException.
							showPhoto(thetask.getTaskId(), pos,
									(ArrayList<MomentsTaskPhoto2>) thetask.getPhotolist());
						}
					});
			// Only the first load fetches comments and praises; a refresh from mHandler leaves the
			// list as it is.
			if (!isRefresh) {
				getComment();
				getPraise();
			}
		}
	}

	/**
	 * Opens the photo viewer with the whole list, the tapped position, the description and the
	 * task id.
	 */
	private void showPhoto(int taskid, int position,
			ArrayList<MomentsTaskPhoto2> mList) {
		Intent intent = new Intent(this, MomentsPhotoShowActivity.class);
		Bundle extra = new Bundle();
		extra.putParcelableArrayList("mlist", mList);
		intent.putExtras(extra);
		intent.putExtra("position", position);
		String des = thetask.getDes();
		intent.putExtra("des", des);
		intent.putExtra("taskid", taskid);
		startActivity(intent);
	}

	private void gotoSpace(int userid) {
		MyIntent intent = new MyIntent(this, "qzspace://"+userid);
		if(intent.valid){
			intent.putExtra("flag", 0);
			startActivity(intent);
		}
	}

	/**
	 * Praises one comment, sent when mHandler gets what 1 with the comment id in arg1; the
	 * callback overrides nothing, so the reply is ignored.
	 */
	private void praiseComment(int commentid) {
		String praiseCommentUrl = "https://www.photoapp.example/qzq/mdpraise.php?did=COMMENT_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		praiseCommentUrl = praiseCommentUrl.replace("COMMENT_ID",
				commentid + "");
		praiseCommentUrl = app.changeurl(praiseCommentUrl);
		
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(praiseCommentUrl, new AjaxCallBack<Object>() {

		});
	}

	/**
	 * Fetches the first page of comments, starting at 0 with a step of 16. The manager is cleared
	 * before reading, so this always holds a fresh first page, and readData's result goes to
	 * showList.
	 */
	private void getComment() {
		String getCommentUrl = "https://www.photoapp.example/qzq/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		getCommentUrl = getCommentUrl.replace("TASK_ID", taskId + "")
				.replace("BEGIN", "0").replace("STEP", "16");
		getCommentUrl = app.changeurl(getCommentUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(getCommentUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				if (!StringUtils.isNumeric((String) o)) {
					mCommentManager.clear();
					int ret = mCommentManager.readData((String) o);
					showList(ret);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsTaskDetailActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}

		});

	}

	/**
	 * Same paging as getComment, but for praises; the parsed list goes to the overview's praise
	 * adapter. This request and getComment run at the same time and may finish in either order.
	 */
	private void getPraise() {
		String getPraiseUrl = "https://www.photoapp.example/qzq/mpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		getPraiseUrl = getPraiseUrl.replace("TASK_ID", taskId + "")
				.replace("BEGIN", "0").replace("STEP", "16");
		getPraiseUrl = app.changeurl(getPraiseUrl);
		final FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(getPraiseUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				if (!StringUtils.isNumeric((String) o)) {
					mPraiseManager.clear();
					mPraiseManager.readData((String) o);
					MTDOverView.createPraiseAdapter(mPraiseManager
							.getPariseList());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsTaskDetailActivity.this, "网络不给力！",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Builds the list only once the task is loaded: it hides the progress bar, creates the list
	 * with both headers and the comments, and adds the returned refresh layout to the content
	 * area.
	 */
	private void showList(int ret) {
		if (thetask != null && thetask.getTaskId() > 0) {
			stopLoading();
			swip = MTDOverView.createList(headerView, headerView2, mCommentManager.getCommentList());
			list = MTDOverView.getmListView();
			// A result below the page size of 16 means no further page, so the load-more footer is
			// hidden; exactly 16 keeps it.
			if(ret<16)list.hideFooter();
			else list.showFooter();
			if(isComment==1){
				// Opened with comment=1, the list scrolls to adapter position 1, past the first
				// item.
				list.setSelection(1);
			}
			// Setting this listener replaces the list's own, so both callbacks forward to
			// LoadMoreListView first to keep its load-more handling running.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView,
						int scrollState) {
					list.onScrollStateChanged(absListView, scrollState);
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					list.onScroll(absListView, firstVisibleItem,
							visibleItemCount, totalItemCount);
					if (firstVisibleItem == 1) {
						View v = list.getChildAt(0);
						if (v != null) {
							headerViewHeight = v.getHeight();
						}
					} 

					// The pinned tab bar is fully opaque once scrollY reaches headerViewHeight and
					// transparent otherwise; it becomes GONE when transparent, so it takes no
					// touches over the list.
					int scrollY = getScrollY();
					float alpha;
					if (scrollY >= headerViewHeight ) {
						alpha = 1;
					} else if (scrollY <= headerViewHeight - mMaxHeight) {
						alpha = 0;
					} else {
						alpha = 0;
					}
					setViewAlpha(mMainCommentHeader, alpha);
					if(alpha>0)mMainCommentHeader.setVisibility(View.VISIBLE);
					else mMainCommentHeader.setVisibility(View.GONE);
				}
			});
			listContent.addView(swip);
			
		}
	}

	/**
	 * Called when the add-photo cell is tapped. It needs a loaded task; a user id of 0 opens the
	 * login screen, and any other user gets the capture popup.
	 */
	private void addPic() {
		if (taskId == 0 || thetask == null) {
			return;
		}
		int userid = app.getuserid();
		if (userid == 0) {
			Intent loginIntent = new Intent(QieziMomentsTaskDetailActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
		} else {
			showCaptureWindow();
		}
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" and rewrites times from today or yesterday, measured from the
	 * device's midnight, as a day label plus substring(11), the "HH:mm:ss" part. Older and
	 * unparseable strings come back unchanged, and a parse failure only prints the stack trace.
	 */
	private String getTaskTime(String time) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long todayZero = calendar.getTimeInMillis();

		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yestodayZero = calendar.getTimeInMillis();

		try {
			Date date = sdf1.parse(time);
			if (date.getTime() >= todayZero)
				time = "今天 " + time.substring(11, time.length());
			else if (date.getTime() >= yestodayZero
					&& date.getTime() < todayZero)
				time = "昨天 " + time.substring(11, time.length());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void stopLoading() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Each selection from the capture popup builds an upload intent with its own scheme and the
	 * same callback URL holding the task and owner ids, then starts it with
	 * GOTO_MomentsCaptureActivity. A null obj only dismisses the popup, and every handled case
	 * dismisses it.
	 */
	private Handler captureHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 1:
					if (message.obj != null) {
						MyIntent intent = new MyIntent(QieziMomentsTaskDetailActivity.this, "uploadmomentscapture://"+taskId);
						if(intent.valid){
							String backurl = "https://www.photoapp.example/qzq/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
							backurl= backurl.replace("TASK_ID", taskId+"").replace("TUSER_ID", thetask.getUserId()+"");
							intent.putExtra("url",backurl);
							startActivityForResult(intent, GOTO_MomentsCaptureActivity);
						}
					}
					captureWindow.dismiss();
					break;
				case 2:
					if (message.obj != null) {
						MyIntent intent = new MyIntent(QieziMomentsTaskDetailActivity.this, "uploadmomentalbum://"+taskId);
						if(intent.valid){
							String backurl = "https://www.photoapp.example/qzq/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
							backurl= backurl.replace("TASK_ID", taskId+"").replace("TUSER_ID", thetask.getUserId()+"");
							intent.putExtra("url",backurl);
							startActivityForResult(intent, GOTO_MomentsCaptureActivity);
						}
					}
					captureWindow.dismiss();
					break;
				case 5:
					if (message.obj != null) {
						MyIntent intent = new MyIntent(QieziMomentsTaskDetailActivity.this, "upoad1pic://"+taskId);
						if(intent.valid){
							String backurl = "https://www.photoapp.example/qzq/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
							backurl= backurl.replace("TASK_ID", taskId+"").replace("TUSER_ID", thetask.getUserId()+"");
							intent.putExtra("url",backurl);
							startActivityForResult(intent, GOTO_MomentsCaptureActivity);
						}
					}
					captureWindow.dismiss();
					break;
				case 6:
					if (message.obj != null) {
						MyIntent intent = new MyIntent(QieziMomentsTaskDetailActivity.this, "uploadcartoon://"+taskId);
						if(intent.valid){
							String backurl = "https://www.photoapp.example/qzq/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
							backurl= backurl.replace("TASK_ID", taskId+"").replace("TUSER_ID", thetask.getUserId()+"");
							intent.putExtra("url",backurl);
							startActivityForResult(intent, GOTO_MomentsCaptureActivity);
						}
					}
					captureWindow.dismiss();
					break;
			}
			return false;
		}
	});

	/**
	 * Chooses one of four popups by the task's picture type string the first time and keeps it in
	 * captureWindow, so later calls reuse it even after a refresh; any other type leaves it null
	 * and nothing is shown.
	 */
	private void showCaptureWindow() {
		String pictype = thetask.getPictype();

		// pick the capture popup matching the task's picture type
		if (captureWindow == null) {
			if(pictype.equals("100")){
				captureWindow = pWndUtil.getCapturWnd1();
			}

			else if(pictype.equals("110")){
				captureWindow = pWndUtil.getMomentsCapturWndWithMH();
			}

			else if(pictype.equals("111")){
				captureWindow = pWndUtil.getMomentsCapturWnd();
			}

			else if(pictype.equals("10")){
				captureWindow = pWndUtil.getMomentsMHWnd();
			}
		}

		if(captureWindow!=null){
			captureWindow.showAtLocation(listContent, Gravity.NO_GRAVITY, 0, 0);
			captureWindow.update();
		}
	}

	/**
	 * Request codes: captureHandler starts uploads with 1 and gotoComment starts the comment
	 * screen with 2.
	 */
	private static final int GOTO_MomentsCaptureActivity = 1;
	private static final int GOTO_MomentsCOMMENTActivity = 2;

	/**
	 * Only RESULT_OK results are handled; other result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case GOTO_MomentsCaptureActivity:
					String resultGotoMomentsCapture = data.getStringExtra("result");
					int taskIdGotoMomentsCapture = data.getIntExtra("taskid",0);
					// The upload result is JSON whose optional "list" holds new photos. The
					// add-photo entries are removed, unseen photos are appended and the add-photo
					// entry is added back while fewer than 9 remain. For example, 4 photos plus
					// the add-photo cell with 2 new photos becomes 6 photos plus the cell, then 7
					// entries and 3 rows.
					if (!StringUtils.isNumeric(resultGotoMomentsCapture)) {
						try {
							try {
								JSONTokener jsonParser = new JSONTokener(resultGotoMomentsCapture);
								JSONObject infor = (JSONObject) jsonParser.nextValue();
								String stat;
								String msg;
								JSONArray listArray = null;
								if (infor.has("stat")) {
									stat = infor.getString("stat");
								}
								if (infor.has("msg")) {
									msg = infor.getString("msg");
								}
								if (infor.has("list")) {
									listArray = infor.getJSONArray("list");
								}
								if(listArray!=null&&listArray.length()>0){
									List<MomentsTaskPhoto2> photolist = thetask.getPhotolist();
									if(photolist!=null){
										Iterator<MomentsTaskPhoto2> sListIterator = photolist.iterator();
										while(sListIterator.hasNext()){
											MomentsTaskPhoto2 photo = sListIterator.next();
											if(photo.getPhotoid() == -1){
												sListIterator.remove();
											}
										}
										for(int i=0;i<listArray.length();i++){
											MomentsTaskPhoto2 photo = new MomentsTaskPhoto2();
											photo.data((JSONObject) listArray.get(i));
											if(!photolist.contains(photo)){
												photolist.add(photo);
											}
										}
										if(photolist.size()<9){
											MomentsTaskPhoto2 photo = new MomentsTaskPhoto2();
											photo.setPhotoid(-1);
											photo.setTaskid(taskIdGotoMomentsCapture);
											if(!photolist.contains(photo)){
												photolist.add(photo);
											}
										}

										// The grid height is recomputed as in fillHeader because
										// the row count may have grown.
										int rows = (int) Math.ceil(photolist.size() / 3f);
										ViewGroup.LayoutParams gvLps = RewardsPicturesLayout
												.getLayoutParams();
										gvLps.height = imageSize * rows + DisplayUtil.dip2px(this, 10);
										RewardsPicturesLayout.setLayoutParams(gvLps);
										// setmList does not redraw on its own, so
										// notifyDataSetChanged must follow it.
										photoAdapter.setmList(photolist);
										photoAdapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException ex) {
							}
						} catch (java.lang.ClassCastException e) {
						}
					}
					break;
				case GOTO_MomentsCOMMENTActivity:
					// Returning from the comment screen reloads the overview's list.
					MTDOverView.autoRefreshList();
					break;
			}
		}
	}


	/**
	 * View.setAlpha exists from API 11; older versions hold the same alpha with a zero-length
	 * AlphaAnimation whose fillAfter keeps it applied.
	 */
	@SuppressLint("NewApi")
	private void setViewAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setAlpha(alpha);
		} else {
			AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
			alphaAnim.setDuration(0);
			alphaAnim.setFillAfter(true);
			v.startAnimation(alphaAnim);
		}
	}
	
	/**
	 * As written, the second argument is the lower bound and the third the upper: clamp(5, 0, 1)
	 * gives 1 and clamp(-2, 0, 1) gives 0.
	 */
	public static float clamp(float value, float max, float min) {
	    return Math.max(Math.min(value, min), max);
	}
	
	/**
	 * Estimates the list's scroll offset from its first child, treating every row after the header
	 * as that child's height. For position 3, top -20, row 100 and header 400 it gives 20 + 2 *
	 * 100 + 400 = 620; while position 0 is first the result is -top minus the child's height, so
	 * it is negative, and an empty list gives 0.
	 */
	public int getScrollY() {
	       View c = list.getChildAt(0);
	       if (c == null) {
	           return 0;
	       }

	       int firstVisiblePosition = list.getFirstVisiblePosition()-1;
	       int top = c.getTop();

	       int headerHeight = 0;
	       if (firstVisiblePosition >= 0) {
	           headerHeight = headerViewHeight;
	       }

	       return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	    }
	
	/**
	 * Every exit, including the return button and the system back key, reports RESULT_OK with the
	 * task id to the caller.
	 */
	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("taskid", taskId);
		setResult(RESULT_OK,i);
		super.finish();
	}
	
	/**
	 * Requests from the overview: what 1 praises comment arg1, what 2 opens user arg1's space, and
	 * what 3 refetches the task header.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			int currentUser = app.getuserid();
			switch (message.what) {
				case 1: //点赞
					int cid = message.arg1;
					praiseComment(cid);
					break;
				case 2: //跳转到用户空间
					int uid = message.arg1;
					gotoSpace(uid);
					break;
				case 3: //刷新任务
					refreshHeader();
					break;
			}
			return false;
		}
	});

	/**
	 * Receives the share result code: 0 shows a success toast and reports the share, 1 and 2 show
	 * failure and cancel toasts; the popup is dismissed in every case.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {

				case 0:
					Toast.makeText(QieziMomentsTaskDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					shareNotification();
					break;
				case 1:
					Toast.makeText(QieziMomentsTaskDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(QieziMomentsTaskDetailActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
					break;
			}
			if (share != null) {
				share.dismiss();
			}
			return false;
		}
	});

	/**
	 * Grid adapter over the task's photo list; it keeps the list it is given rather than a copy,
	 * and getItemId returns the photo id, so the add-photo cell has id -1.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<MomentsTaskPhoto2> mList = new ArrayList<MomentsTaskPhoto2>();

		public ImageAdapter(List<MomentsTaskPhoto2> list) {

			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList.get(position).getPhotoid();
		}

		/**
		 * Reuses cells through an ImgTextWrapper held in the view tag, and gives every image the
		 * same square imageLps.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgTextWrapper wrapper = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						QieziMomentsTaskDetailActivity.this).inflate(
						R.layout.activity_qiezi_moments_photo_item, null);
				wrapper = createImgTextWrapper(convertView);
				convertView.setTag(wrapper);
			} else {
				wrapper = (ImgTextWrapper) convertView.getTag();
			}
			wrapper.imageView.setLayoutParams(imageLps);
			// The add-photo cell shows add_pic, opens addPic on tap and hides the price tag.
			if (mList.get(position).getPhotoid() == -1) {
				wrapper.imageView.setImageResource(R.drawable.add_pic);
				wrapper.imageView.setTag(mList.get(position));
				wrapper.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addPic();
					}
				});
				wrapper.priceTag.setVisibility(View.GONE);
				wrapper.price.setText("");
			} else {
				MomentsTaskPhoto2 photo2 = mList.get(position);
				// A recycled cell may still carry the add-photo click handler, so real photos
				// clear it and the cell's clickable flag.
				wrapper.imageView.setOnClickListener(null);
				wrapper.imageView.setClickable(false);
				ImageLoader.getInstance().displayImage("http://oss.aliyuncs.com/qie-zi-pic/"+mList.get(position).getThumb(),  wrapper.imageView, options);
				// The price tag shows only when the award is non-empty and not exactly "0", so
				// "0.00" still shows as "￥ 0.00".
				if(StringUtils.isEmpty(photo2.getAward())||photo2.getAward().equals("0")){
					wrapper.priceTag.setVisibility(View.GONE);
					wrapper.price.setText("");
				}
				else{
					wrapper.priceTag.setVisibility(View.VISIBLE);
					wrapper.price.setText("￥ "+photo2.getAward());
				}
			}
			return convertView;
		}

		public ImgTextWrapper createImgTextWrapper(View convertView) {
			ImgTextWrapper wrapper = new ImgTextWrapper();
			wrapper.imageView = (ImageView) convertView
					.findViewById(R.id.moments_item_add_pic);
			wrapper.priceTag = (RelativeLayout) convertView.findViewById(R.id.moments_item_price_tag);
			wrapper.price = (TextView) convertView.findViewById(R.id.moments_item_pic_price);
			return wrapper;
		}

		class ImgTextWrapper {
			ImageView imageView;
			TextView price;
			RelativeLayout priceTag;
		}

		public void setmList(List<MomentsTaskPhoto2> mList) {
			this.mList = mList;
		}
	}

	/**
	 * Sends description links to the in-app web screen instead of the default browser action.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {

			// Both scheme prefixes are stripped from the address; isHttp is 1 for http, 2 for
			// https and absent otherwise, with http checked first. The screen starts only when the
			// intent resolves as valid.
			MyIntent intent = new MyIntent(QieziMomentsTaskDetailActivity.this, "qzweb://1&/&"+mUrl.replaceAll("http://","").replaceAll("https://",""));
			if(mUrl.contains("http://")){
				intent.putExtra("isHttp",1);
			}
			else if(mUrl.contains("https://")){
				intent.putExtra("isHttp",2);
			}
			if(intent.valid){
				startActivity(intent);
			}
		}
	}

}
