/*
 * Builds a pull-to-refresh list of moment tasks and fills each recycled row with the task's
 * publisher, text, reward avatars, picture grid and share/comment/praise buttons. Data comes from
 * a MomentsTaskManager2: createList fills the adapter from the list passed in, and the refresh and
 * load-more callbacks fetch pages over HTTP, hand the response to the manager and rebuild the
 * adapter from the manager's task list. User actions are not carried out here; each one posts a
 * Message to the supplied Handler with a fixed what code and an id in arg1. createList must run
 * before autoRefreshList, notifyTaskAdapterChanged or any row binding, because it creates the list
 * and adapter those use.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.MyIntent;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskTypePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

public class MomentsTaskOverview {
    private static Context mContext;
    private static PhotoApplication app=null;
    /**
     * Starts as the list given to the constructor and is later replaced by the manager's task list
     * whenever the adapter is rebuilt.
     */
    private List<NewTask> mMomentTaskList;
    private SampleAdapter adapter;
    private RefreshListView list;
    /**
     * Receives every user action from rows and grids as a Message; the what codes used here are 1
     * through 9 and 11, with the id in arg1.
     */
    private Handler mHandler;
    private FinalBitmap fb;
    private BitmapDisplayConfig bdconfig;
    private MomentsTaskManager2 mMomentTaskManager;
    private TaskTypePopupWindow mTaskTypeWindow;

    private DisplayImageOptions options;//加载图片的配置项

    /**
     * Only stores collaborators and prepares image-loading settings; no views exist until
     * createList is called.
     */
    public MomentsTaskOverview(Context context, PhotoApplication ap, MomentsTaskManager2 pMomentTaskManager, List<NewTask> pMomentTaskList, Handler handler, TaskTypePopupWindow taskTypeWindow){
        this.mContext = context;
        this.app=ap;
        this.mHandler = handler;
        this.mMomentTaskManager = pMomentTaskManager;
        this.mMomentTaskList = pMomentTaskList;//数据
        this.mTaskTypeWindow = taskTypeWindow;

        // Images shown through FinalBitmap display the default drawable while loading and use
        // animation type 0 with an empty AnimationSet.
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.defaultpng);
        bdconfig = new BitmapDisplayConfig();
        bdconfig.setAnimationType(0);
        AnimationSet animationSet = new AnimationSet(true);
        bdconfig.setAnimation(animationSet);

        // RGB_565 stores two bytes per pixel instead of four, halving decoded bitmap memory at the
        // cost of alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//在内存的缓存
                .cacheOnDisk(true)//在SD卡的缓存
                .bitmapConfig(Bitmap.Config.RGB_565)//支持那种Config
                .build();
    }

    /**
     * Builds the RefreshListView, fills it from mMomentTaskList and wires refresh, load-more and
     * scroll handling; the returned view is the one later refreshed by autoRefreshList.
     */
    public RefreshListView createList(){
        list = new RefreshListView(mContext);
        adapter=new SampleAdapter(mContext);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        list.setLayoutParams(linearParams);

        // With fewer than four tasks the header is removed and the footer finished, so the list
        // shows no pull or load-more affordance for a short page.
        adapter.clear();
        if(mMomentTaskList.size() < 4){
            list.removeHeader();
            list.finishFootView();
        }
        for(NewTask task : mMomentTaskList){
            adapter.add(new SampleItem(task));
        }

        // The listener receives three callbacks: fetchData for pull-to-refresh, onDataFetched to
        // rebuild rows, and onLoadMore for paging; the HTTP calls are asynchronous, so results
        // flow through the AjaxCallBack methods rather than return values.
        list.setOnRefreshListener(new RefreshListView.RefreshListener() {
            // Returns null immediately; the real result is handled in onSuccess, which clears the
            // manager before reading so a refresh replaces the whole list.
            public Object fetchData(){
                String url= "https://api.app-host.example/qz60/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // A refresh always asks for the first page: BEGIN becomes 0, STEP 10, and TYPE_ID
                // the index currently chosen in the task-type popup; the other placeholders stay
                // in the string passed to app.changeurl.
                url=url.replace("BEGIN", "0").replace("STEP", "10").replace("TYPE_ID", "" + mTaskTypeWindow.getTypeIndex());
                url = app.changeurl(url);
                FinalHttp fh=FinalHttpUtils.getFinalHttp(mContext);
                fh.addHeader("Cookie", app.getCookiestr());
                // The session cookie from the application is attached to this client before the
                // request so the server sees the logged-in user.
                fh.get(url, new AjaxCallBack<Object>() {
                    public void onSuccess(Object t){
                        mMomentTaskManager.clear();
                        mMomentTaskManager.readData((String)t);//更新具体数据
                        list.refreshdone();
                    }
                    // On failure the manager keeps its old data and the list is told the refresh
                    // failed, with a toast asking the user to check the network.
                    public void onFailure(Throwable t,int errorNo, String strMsg){
                        list.refreshFailed();
                        Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
            // Rebuilds all rows from the manager's current task list, so both a full refresh and
            // an appended page end up showing the same complete list.
            public void onDataFetched(Object object){
                adapter.clear();
                mMomentTaskList = mMomentTaskManager.getTaskList();
                for (NewTask task : mMomentTaskList) {
                    adapter.add(new SampleItem(task));
                }
                adapter.notifyDataSetChanged();

                // After a load the footer is always finished; a header is re-added only if the
                // list now has at least four tasks and none is present, then position 1 is
                // selected so row 0, the header, starts scrolled off.
                list.finishFootView();
                if(mMomentTaskList.size() >= 4 && list.getHeaderViewsCount() == 0){
                    list.addHeader();
                    list.setSelection(1);
                }
            }
            // Paging starts at the manager's own begin offset and requests 10 more tasks of the
            // selected type; readData is called without clear, so new tasks are added to the
            // existing ones.
            public void onLoadMore(){
                String urlStr="https://api.app-host.example/qz60/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                String url = urlStr.replace("BEGIN", "" + mMomentTaskManager.getBegin()).replace("STEP", "10").
                        replace("TYPE_ID", "" + mTaskTypeWindow.getTypeIndex());	//替换拿到更多的数据
                url = app.changeurl(url);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
                fh.addHeader("Cookie", app.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {
                    public void onSuccess(Object t){
                        mMomentTaskManager.readData((String)t);//更新具体数据
                        onDataFetched(null);
                    }
                    // Failure still runs onDataFetched so the footer is finished and the list is
                    // rebuilt from unchanged data, then the network toast is shown.
                    public void onFailure(Throwable t,int errorNo, String strMsg){
                        onDataFetched(null);
                        Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Selecting position 1 keeps the header row at index 0 out of view on first display.
        list.setSelection(1);
        // PauseOnScrollListener pauses ImageLoader work while scrolling or flinging and forwards
        // every event to the inner listener, which passes it on to the RefreshListView so its own
        // scroll logic still runs.
        list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				list.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
        }));
        return list;
    }

    /**
     * Binds one task into a recycled holder; every view state and click listener is set on every
     * call, because a reused row still carries the previous task's values.
     */
    private void setTaskInfor(final SampleAdapter.ViewHolder pHolder, final NewTask pTask){
        if(pTask != null){
            final int taskid = pTask.getTaskId();
            final int userid = pTask.getUserId();

            //followBtn
            if(pTask.getUserId() == app.getuserid()){
                // For the user's own task the same money icon is shown either way; an award of
                // zero or less opens the manage page, a positive award opens the award page.
                // getAward must parse as a float or this throws.
                if(Float.parseFloat(pTask.getAward()) <= 0){
                    pHolder.follow.setVisibility(View.VISIBLE);
                    pHolder.follow.setImageResource(R.drawable.give_money);
                    pHolder.follow.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View view){
					        gotoManagePage(taskid);
                        }
                    });
                }else{
                    pHolder.follow.setVisibility(View.VISIBLE);
                    pHolder.follow.setImageResource(R.drawable.give_money);
                    pHolder.follow.setOnClickListener(new View.OnClickListener() {
        		        public void onClick(View view){
        		            gotoAwardPage(taskid);
                        }
                    });
                }
            }else{
                // For other users' tasks the icon reflects the follow flag, which must equal "yes"
                // exactly to show as followed, and the click posts a follow request for the
                // publisher.
                pHolder.follow.setVisibility(View.VISIBLE);
                if(pTask.getFollow().equals("yes"))
                    pHolder.follow.setImageResource(R.drawable.followed);
                else
                    pHolder.follow.setImageResource(R.drawable.follow);
                pHolder.follow.setOnClickListener(new View.OnClickListener() {
        		    public void onClick(View view){
        		        followSomebody(userid);
                    }
                });
            }

            //Header
            if(!pTask.getFace().equals("")){
                // The face value is appended to a fixed image-host prefix, and tapping the avatar
                // asks the handler to show the publisher's window.
                fb.display(pHolder.publisherHeader, "http://oss.aliyuncs.com/media-bucket/" + pTask.getFace(), bdconfig);
                pHolder.publisherHeader.setOnClickListener(new View.OnClickListener() {
             	    public void onClick(View view){
             	        showHeaderWindow(view, userid);
            	    }
                });
	        }else{
	            // The listener is cleared in the fallback branch so a recycled row doesn't keep a
	            // click target from an earlier task.
	            pHolder.publisherHeader.setImageResource(R.drawable.applogo9);
	            pHolder.publisherHeader.setOnClickListener(null);
            }

            //Name
            pHolder.publisherName.setText(pTask.getNickname());

            //Time
            pHolder.publishTime.setText(getTaskTime(pTask.getTime()));

            //Content
            float awards = Float.parseFloat(pTask.getAward());
            // "0.00" always gives two decimals, for example 5 becomes "5.00" and 0.5 becomes
            // "0.50".
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数，
            String awardsText = df.format(awards);
            SpannableStringBuilder builder = null;
            // The red span starts five characters after the description and stops before the
            // closing bracket: for description "Hi" and award 5 the text is "Hi  (打赏 ￥5.00)",
            // length 14, and the span 7 to 13 colours " ￥5.00".
            if(awards > 0){
        		builder = new SpannableStringBuilder(pTask.getDes() + "  (打赏 ￥" + awardsText + ")");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, pTask.getDes().length() + 5, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                builder = new SpannableStringBuilder(pTask.getDes());
            }
            pHolder.description.setText(builder);

            //Set links
            CharSequence text = pHolder.description.getText();
            // Any URLSpans present on the displayed text are copied into a new builder and each
            // non-tel link gets a MyURLSpan over the same range, so tapping opens it through
            // MyURLSpan's intent; phone links are left unchanged.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) pHolder.description.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The builder copies the existing text and spans, so the original URLSpans stay
                // and MyURLSpan is layered on the same range.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                for (URLSpan url : urls) {
                    // indexOf below zero means the URL contains no "tel:" anywhere.
                    if(url.getURL().indexOf("tel:") < 0){
                    	MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                pHolder.description.setText(style);
            }

            //RewardHeaders
            pHolder.RewardsHeaderLayout.removeAllViews();
            // Avatars are created fresh for every bind after removeAllViews, one CircleImageView
            // per real photo, so the row never keeps avatars from a previous task.
            if(pTask.getPhotolist().size() > 0){
            	long beginTime = System.currentTimeMillis();
                pHolder.RewardsHeaderLayout.setVisibility(View.VISIBLE);
                // Nine avatars fit in the screen width minus 90dp; for example 1080px width at
                // density 3 gives (1080 - 270) / 9 = 90px per avatar.
                int headSize=(DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 90)) / 9;//计算size
                for (MomentsTaskPhoto2 photo : pTask.getPhotolist()) {
                    // Photo id -1 marks the add-picture entry appended further down, which has no
                    // contributor and so gets no avatar.
                    if(photo.getPhotoid() != -1){
                        CircleImageView header = new CircleImageView(mContext);
                        LinearLayout.LayoutParams headlps = new LinearLayout.LayoutParams(headSize, headSize);
                        headlps.rightMargin = DisplayUtil.dip2px(mContext, 5);//界面间距
                        header.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        header.setLayoutParams(headlps);
                        // The check is on the thumb but the avatar loaded is the contributor's
                        // face; with no thumb the avatar stays blank but still opens the
                        // contributor's window.
                        if(photo.getThumb() != null && !photo.getThumb().equals("")){
                            fb.display(header, "http://oss.aliyuncs.com/media-bucket/" + photo.getFace(), bdconfig);
                        }
                        final int tuid = photo.getUid();
                        header.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view){
                                showHeaderWindow(view, tuid);
                            }
                        });
                        pHolder.RewardsHeaderLayout.addView(header);
                    }
                }
                // Elapsed binding time for the avatars is logged at verbose level under the tag
                // getItem.
                long endTime = System.currentTimeMillis();
                Log.v("getItem", "应赏者" + (endTime - beginTime));
            }else{
                pHolder.RewardsHeaderLayout.setVisibility(View.GONE);
            }
            // When the only entry is the add-picture entry, no avatar was built, so the empty
            // avatar row is hidden.
            if(pTask.getPhotolist().size() == 1 && pTask.getPhotolist().get(0).getPhotoid() == -1)
            {
            	pHolder.RewardsHeaderLayout.setVisibility(View.GONE);
            }

            //RewardPictures
            final List<MomentsTaskPhoto2> plist = pTask.getPhotolist();
            // The add-picture entry is appended to the task's own photo list while it has fewer
            // than nine items; this mutates the task, so later binds see it, and contains, which
            // relies on MomentsTaskPhoto2 equality, prevents adding it twice.
            if(plist.size() < 9){
                MomentsTaskPhoto2 photo = new MomentsTaskPhoto2();
                photo.setPhotoid(-1);
                photo.setTaskid(pTask.getTaskId());
                if(!plist.contains(photo))
                    plist.add(photo);
            }
            // The grid has a fixed 100dp per row of three: 4 entries give ceil(4 / 3) = 2 rows and
            // a height of 200dp.
            int rows = (int)Math.ceil(plist.size() / 3f);
            ViewGroup.LayoutParams gvLps = pHolder.RewardsPicturesLayout.getLayoutParams();
            gvLps.height = DisplayUtil.dip2px(mContext, 100) * rows;
            pHolder.RewardsPicturesLayout.setLayoutParams(gvLps);
            // The grid adapter gets the same list just extended, so the add-picture entry appears
            // as its last cell.
            final ImageAdapter photoAdapter = new ImageAdapter(pTask.getPhotolist());
            photoAdapter.setPicType(pTask.getPictype());
	        pHolder.RewardsPicturesLayout.setAdapter(photoAdapter);
	        pHolder.RewardsPicturesLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The whole list and the tapped position are sent, including any add-picture
                    // entry.
                    showPhoto(pTask.getPhotolist(), position);
                }
            });

            //ShareBtn
            if(pTask.getShareNum().equals("0"))
                pHolder.shareNum.setText("分享");
            else
                pHolder.shareNum.setText(pTask.getShareNum());
            // A share count of "0" shows the share label instead of a number, and the comment and
            // praise counts below follow the same rule.
            pHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view){
                    shareTask(taskid);
                }
            });

	        //CommentBtn
	        if(pTask.getCommentNum().equals("0"))
	            pHolder.commentNum.setText("评论");
	        else
	            pHolder.commentNum.setText(pTask.getCommentNum());
	        pHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View view){
            		gotoComment(taskid);
                }
            });

	        //PraiseBtn
            if (pTask.getPraised() == 0)
                pHolder.praiseImg.setImageResource(R.drawable.icon_praise);
            else
                pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
	        // The praise count text is either the label or a number; the click handler below
	        // parses it back, so it depends on this format.
	        if(pTask.getPraise().equals("0"))
	            pHolder.praiseNum.setText("赞");
	        else
	            pHolder.praiseNum.setText(pTask.getPraise());
	        // The praise toggle updates the icon, count text and the task object at once without
	        // waiting for the server, then posts the praise message; updating the task keeps the
	        // state right when the row is rebound.
	        pHolder.praiseBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Not yet praised: the label or an empty count becomes "1", a number is
                    // incremented, for example "3" becomes "4".
                    if (pTask.getPraised() == 0) {//未被赞过
                    	pHolder.praiseImg.setImageResource(R.drawable.icon_praised);
                    	if (pHolder.praiseNum.getText() == null || pHolder.praiseNum.getText().toString().equals("") || pHolder.praiseNum.getText().toString().equals("赞")) {
                           pHolder.praiseNum.setText("1");
                        } else {
                            pHolder.praiseNum.setText("" + (Integer.parseInt(pHolder.praiseNum.getText().toString()) + 1));
                        }
                        // The stored praise string is taken from the text just set, so it may be
                        // "1" or a number, never the label, in this branch.
                        pTask.setPraised(1);
                        pTask.setPraise(pHolder.praiseNum.getText().toString());
                    } else {
                        pHolder.praiseImg.setImageResource(R.drawable.icon_praise);
                        // Un-praising parses the current count; a count that reaches zero shows
                        // the label again, for example "1" becomes "赞".
                        int num = Integer.parseInt(pHolder.praiseNum.getText().toString());
                        num--;
                        if(num > 0){
                            pHolder.praiseNum.setText("" + num);
                        }else{
                            pHolder.praiseNum.setText("赞");
                        }
                        pTask.setPraised(0);
                        pTask.setPraise(pHolder.praiseNum.getText().toString());
                    }
                    // The same message is posted for praise and un-praise; the receiver gets only
                    // the task id.
                    praiseTask(taskid);
                }
            });
        }

        return;
    }

    /**
     * Shows a recycled avatar for one reward photo, loading the contributor's face only when the
     * photo has a thumb, and links it to that contributor's window.
     */
    private void setRewardHead(CircleImageView header, final MomentsTaskPhoto2 photo){
        header.setVisibility(View.VISIBLE);
        if(photo.getThumb() != null && !photo.getThumb().equals("")){
            fb.display(header, "http://oss.aliyuncs.com/media-bucket/" + photo.getFace(), bdconfig);
        }
        header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                showHeaderWindow(view, photo.getUid());
            }
        });
        return;
    }

    /**
     * Posts what 9 with the user id in arg1 and the clicked view in obj, so the receiver can
     * anchor its window on that view.
     */
    public void showHeaderWindow(View v, int uid){
    	Message msg = mHandler.obtainMessage(9);
        msg.arg1 = uid;
        msg.obj = v;
        msg.sendToTarget();
        return;
    }

    /**
     * Posts what 8 with the tapped position in arg1 and the photo list itself in obj, not a copy.
     */
    public void showPhoto(List<MomentsTaskPhoto2> mList, int position){
        Message msg = mHandler.obtainMessage(8);
        msg.arg1 = position;
        msg.obj = mList;
        msg.sendToTarget();
        return;
    }

    /**
     * These senders each post a fixed what code with a single id in arg1: 7 detail, 6 comment, 5
     * share, 4 praise, 2 follow, 11 manage and 3 award.
     */
    public void gotoDetail(int tid){
        Message msg = mHandler.obtainMessage(7);
        msg.arg1 = tid;
        msg.sendToTarget();
        return;
    }

    public void gotoComment(int tid){
    	Message msg = mHandler.obtainMessage(6);
        msg.arg1 = tid;
        msg.sendToTarget();
        return;
    }

    public void shareTask(int tid){
    	Message msg = mHandler.obtainMessage(5);
        msg.arg1 = tid;
        msg.sendToTarget();
        return;
    }

    public void praiseTask(int tid){
    	Message msg = mHandler.obtainMessage(4);
        msg.arg1 = tid;
        msg.sendToTarget();
        return;
    }

    public void followSomebody(int uid){
    	Message msg = mHandler.obtainMessage(2);
        msg.arg1 = uid;
        msg.sendToTarget();
        return;
    }

    public void gotoManagePage(int tid){
        Message msg = mHandler.obtainMessage(11);
        msg.arg1 = tid;
        msg.sendToTarget();
        return;
    }

    public void gotoAwardPage(int tid){
        Message msg = mHandler.obtainMessage(3);
        msg.arg1 = tid;
        msg.sendToTarget();
        return;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "今天" or "昨天" plus its time part when it falls
     * today or yesterday in local time; anything older, or any string that fails to parse, is
     * returned unchanged.
     */
    private String getTaskTime(String time){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // Clearing the time fields leaves the calendar at local midnight today; one day back then
        // gives midnight yesterday.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayZero = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -1);
        long yestodayZero = calendar.getTimeInMillis();
        try {
            // substring from index 11 keeps the "HH:mm:ss" part after the date and the space.
            Date date = sdf1.parse(time);
            // Times later than now also count as today, since only the lower bound is checked.
            if(date.getTime() >= todayZero)
                time = "今天 " + time.substring(11, time.length());
            else if(date.getTime() >= yestodayZero && date.getTime() < todayZero)
                time = "昨天 " + time.substring(11, time.length());
        } catch (ParseException e) {
            // A parse failure is printed and the original string is shown as is.
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Rebuilds all rows from the manager's current task list; the adapter must already exist from
     * createList.
     */
    public void notifyTaskAdapterChanged(){
        adapter.clear();
        mMomentTaskList = mMomentTaskManager.getTaskList();
        for (NewTask task : mMomentTaskList) {
            adapter.add(new SampleItem(task));
        }
        adapter.notifyDataSetChanged();
        return;
    }

    /**
     * Wraps one task per adapter row so the ArrayAdapter can hold rows.
     */
    private class SampleItem {
        public NewTask task;
        public SampleItem(NewTask mtask){
            task = mtask;
        }
    }

    /**
     * Triggers the list's own refresh, which leads to fetchData; list is null until createList has
     * run.
     */
    public void autoRefreshList(){
        list.refresh();
        return;
    }

    /**
     * Row layout is inflated in getView, so the resource id passed to the superclass is 0 and
     * never used to inflate.
     */
    public class SampleAdapter extends ArrayAdapter<SampleItem> {
        public SampleAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Reuses the ViewHolder stored in the view's tag when a row is recycled; inflating with a
         * null parent means the root layout parameters from the XML are not applied by the
         * inflater.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                        convertView = LayoutInflater.from(mContext).
                                        inflate(R.layout.activity_qiezi_moments_item, null);
                        holder = createHolder(convertView);
                        convertView.setTag(holder);
                } else {
                        holder = (ViewHolder) convertView.getTag();
                }
                // The task is captured as final so the row click opens the detail of the task
                // bound at this moment, not a later one.
                final NewTask t1 = getItem(position).task;
                //抽取设置信息方法
                setTaskInfor( holder, t1);
                //抽取跳转详情页方法
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view){
                        gotoDetail(t1.getTaskId());
                    }
                });
                return convertView;
        }

        /**
         * Looks up every child view once per inflated row; the holder is kept in the view's tag
         * for recycling.
         */
        private ViewHolder createHolder(View convertView) {
                ViewHolder holder = new ViewHolder();
                //TaskModulePublishInfor
                holder.follow = (ImageView) convertView.findViewById(R.id.moments_item_btn_follow);
                holder.publisherHeader = (CircleImageView) convertView.findViewById(R.id.moments_item_publisher_header);
                holder.publisherName = (TextView) convertView.findViewById(R.id.moments_item_publisher_name);
                holder.publishTime = (TextView) convertView.findViewById(R.id.moments_item_publisher_time);
                holder.description = (TextView) convertView.findViewById(R.id.moments_item_publish_description);
                //TaskModuleRewardInforHeaders
                holder.RewardsHeaderLayout = (LinearLayout) convertView.findViewById(R.id.moments_item_rewards_header);
                holder.header1 = (CircleImageView) convertView.findViewById(R.id.header1);
                holder.header2 = (CircleImageView) convertView.findViewById(R.id.header2);
                holder.header3 = (CircleImageView) convertView.findViewById(R.id.header3);
                holder.header4 = (CircleImageView) convertView.findViewById(R.id.header4);
                holder.header5 = (CircleImageView) convertView.findViewById(R.id.header5);
                holder.header6 = (CircleImageView) convertView.findViewById(R.id.header6);
                holder.header7 = (CircleImageView) convertView.findViewById(R.id.header7);
                holder.header8 = (CircleImageView) convertView.findViewById(R.id.header8);
                holder.header9 = (CircleImageView) convertView.findViewById(R.id.header9);
                //TaskModuleRewardInforPictures
                holder.RewardsPicturesLayout = (GridView) convertView.findViewById(R.id.moments_item_rewards_picture);
                //TaskModuleOpsBtnLayout
                holder.shareBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_share_btn);
                holder.commentBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_comment_btn);
                holder.praiseBtn = (LinearLayout) convertView.findViewById(R.id.moments_item_praise_btn);
                holder.praiseImg = (ImageView) convertView.findViewById(R.id.moments_item_praise_img);
                holder.praiseNum = (TextView) convertView.findViewById(R.id.moments_item_praise_num);
                holder.commentNum = (TextView) convertView.findViewById(R.id.moments_item_comment_num);
                holder.shareNum = (TextView) convertView.findViewById(R.id.moments_item_share_num);

                return holder;
        }

        /**
         * Holds one row's views so recycling skips repeated findViewById calls.
         */
        class ViewHolder {
                //TaskModulePublishInfor
                ImageView follow;
                CircleImageView publisherHeader;
                TextView publisherName;
                TextView publishTime;
                TextView description;
                //TaskModuleRewardInforHeaders
                LinearLayout RewardsHeaderLayout;
                CircleImageView header1;
                CircleImageView header2;
                CircleImageView header3;
                CircleImageView header4;
                CircleImageView header5;
                CircleImageView header6;
                CircleImageView header7;
                CircleImageView header8;
                CircleImageView header9;
                //TaskModuleRewardInforPictures
                GridView RewardsPicturesLayout;
                //TaskModuleOpsBtnLayout
                LinearLayout shareBtn;
                LinearLayout commentBtn;
                LinearLayout praiseBtn;
                ImageView praiseImg;
                TextView praiseNum;
                TextView commentNum;
                TextView shareNum;
        }
    }

	/**
	 * Feeds a task's photo grid; the list may end with the add-picture entry, marked by photo id
	 * -1.
	 */
	public class ImageAdapter extends BaseAdapter {	

	    /**
	     * Defaults to an empty list for the no-argument constructor; the list constructor and
	     * setmList replace it with the given list.
	     */
	    private List<MomentsTaskPhoto2> mList = new ArrayList<MomentsTaskPhoto2>();
	    private String picType;

	    public ImageAdapter() {
	    }

	    /**
	     * The list is kept by reference, so changes to the task's photo list show up on the next
	     * redraw.
	     */
	    public ImageAdapter(List<MomentsTaskPhoto2> list) {
	        this.mList = list;
	    }

	    public void setPicType(String picType){
	        this.picType = picType;
	        return;
	    }

	    public void setmList(List<MomentsTaskPhoto2> mList) {
	            this.mList = mList;
	    }

	    public int getCount() {
	        return mList.size();
	    }

	    public Object getItem(int position) {
	        return mList.get(position);
	    }

	    /**
	     * Uses the photo id as the item id, so the add-picture entry reports -1.
	     */
	    public long getItemId(int position) {
	        return mList.get(position).getPhotoid();
	    }

	    /**
	     * Recycles the wrapper from the view's tag; every branch resets image, price tag and price
	     * text because views are reused across entries.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {

	        ImgTextWrapper wrapper;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_qiezi_moments_photo_item, null);
	            wrapper = createImgTextWrapper(convertView);
	            convertView.setTag(wrapper);
	        } else {
	            wrapper = (ImgTextWrapper) convertView.getTag();
	        }

	        // For the add-picture entry the photo is stored in the image's tag so the click reads
	        // the task id from the view actually tapped.
	        if(mList.get(position).getPhotoid() == -1){
	            wrapper.imageView.setImageResource(R.drawable.add_pic);
	            wrapper.imageView.setTag(mList.get(position));
	            wrapper.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view){
                        // Posts what 1 with the task id in arg1 and the grid's picture type in
                        // obj.
                        Message msg = mHandler.obtainMessage(1);
                        msg.arg1 = ((MomentsTaskPhoto2)view.getTag()).getTaskid();
                        msg.obj = picType;
                        msg.sendToTarget();
                    }
                });
	            wrapper.priceTag.setVisibility(View.GONE);
	            wrapper.price.setText("");
	        }else{
	            // Real photos load their thumb from the image host; the price tag shows only for a
	            // non-empty award other than "0", for example "12" shows "￥ 12".
	            MomentsTaskPhoto2 photo2 = mList.get(position);
	            fb.display(wrapper.imageView, "http://oss.aliyuncs.com/media-bucket/" + photo2.getThumb(), bdconfig);
	            if(!StringUtils.isEmpty(photo2.getAward()) && !photo2.getAward().equals("0")){
	                wrapper.priceTag.setVisibility(View.VISIBLE);
	                wrapper.price.setText("￥ " + photo2.getAward());
	            }else{
                    wrapper.priceTag.setVisibility(View.GONE);
                    wrapper.price.setText("");
	            }
	        }

	        return convertView;
	    }

	    class ImgTextWrapper {
	        ImageView imageView;
	        RelativeLayout priceTag;
	        TextView price;
	    }

	    public ImgTextWrapper createImgTextWrapper(View convertView) {

	        ImgTextWrapper wrapper = new ImgTextWrapper();
	        wrapper.imageView = (ImageView) convertView.findViewById(R.id.moments_item_add_pic);
	        wrapper.priceTag = (RelativeLayout) convertView.findViewById(R.id.moments_item_price_tag);
	        wrapper.price = (TextView) convertView.findViewById(R.id.moments_item_pic_price);
	        return wrapper;
	    }

	}
	
	/**
	 * Link span that opens the URL through MyIntent instead of the default URLSpan handling.
	 */
	private class MyURLSpan extends ClickableSpan {
		
		private String mUrl;  
		
        MyURLSpan(String url) {  
        	mUrl = url;  
        }  
        
        @Override  
        public void onClick(View widget) {
        	
            // The scheme is removed and the rest is put after a fixed "qzweb" prefix; replaceAll
            // treats its argument as a regular expression, which works here because these strings
            // hold no special characters.
            MyIntent intent = new MyIntent(mContext,"qzweb://1&/&"+mUrl.replaceAll("http://", "").
            		replaceAll("https://", ""));
            // isHttp records the original scheme, 1 for http and 2 for https; with neither, the
            // extra is not set.
            if (mUrl.contains("http://")){
            	intent.putExtra("isHttp", 1);
            }
            else if(mUrl.contains("https://")){
            	intent.putExtra("isHttp", 2);
            }
            // The activity is started only when MyIntent reports itself valid; otherwise the tap
            // does nothing.
            if(intent.valid){
            	mContext.startActivity(intent);
            }  
            
        }  
    }
}
