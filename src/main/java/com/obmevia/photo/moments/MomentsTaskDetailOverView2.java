/*
 * Builds the pull-to-refresh list on a task's detail page, which shows either the task's comments
 * or its praises in one LoadMoreListView and loads pages of either from the server. createList
 * sets up the swipe layout, headers, footer placeholder and comment adapter, and changeListAdapter
 * sets isCommentShow and swaps adapters. refreshData reloads from offset 0, while the load-more
 * listener appends from the manager's getBegin(). Both paths end in refreshed, which copies the
 * current manager's list into the active adapter and ends the loading state. createList must run
 * before the other methods because it creates swip and mListView, and praise mode needs
 * createPraiseAdapter first because refreshed uses mPraiseAdapter without a null check.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 任务详情页中切换评论、点赞
 */
public class MomentsTaskDetailOverView2 {
	/**
	 * URL template where each uppercase word is swapped by String.replace; this class fills only
	 * TASK_ID, BEGIN and STEP, then hands the result to mApp.changeurl.
	 */
	private static final String URL_COMMENT_LIST = "https://www.app.example/qzq/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	private static final String URL_PRAISE_LIST = "https://www.app.example/qzq/mpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	/**
	 * Page size for both lists: each request asks for 16 items, and a comment page with fewer than
	 * 16 hides the load-more footer.
	 */
	private static final int COMMENT_STEP = 16;

	private CommentAdapter mCommentAdatper;
	private PraiseAdapter mPraiseAdapter;

	private Context mContext;
	
	private Handler mHandler;
	
	/**
	 * Mode flag read by onLoadMore, refreshData and refreshed to choose the URL, manager and
	 * adapter; 0 means comments, any other value means praises.
	 */
	public int isCommentShow = 0;//0-评论列表，其他-点赞列表
	
	private CommentManager2 mCommentManager;
	private PraiseManager2 mPraiseManager;

	private PhotoApplication mApp;
	
	private int mTaskId;
	
	private List<Comment> mCommentList;
	private List<Praise2> mPraiseList;
	
	private SwipeRefreshLayout swip;
	
	private LoadMoreListView mListView;
	
	/**
	 * Stores the collaborators and sets up FinalBitmap with a display config that fades images in.
	 */
	public MomentsTaskDetailOverView2(PhotoApplication app,Context context,int taskId,CommentManager2 commentManager, PraiseManager2 praiseManager,Handler handler){
		mApp = app;
		mContext = context;
		mTaskId = taskId;
		mCommentManager = commentManager;
		mPraiseManager = praiseManager;
		
		mCommentList = new ArrayList<Comment>();
		mPraiseList = new ArrayList<Praise2>();
		
		mHandler = handler;
		fb = FinalBitmap.create(mContext);
		bdconfig = new BitmapDisplayConfig();
        bdconfig.setAnimationType(0);
        
        // Custom fade from half to full opacity over 300 ms, attached to the display config.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(300);
        animationSet.addAnimation(alphaAnimation);
        bdconfig.setAnimation(animationSet);
	}
	
	private FinalBitmap fb;
    private BitmapDisplayConfig bdconfig;
	
	private View mHeader1;
	View mHeader2; 
	
	/**
	 * Returns the swipe layout wrapping the list; headers and footer are added before setAdapter,
	 * which older ListView versions require.
	 */
	public SwipeRefreshLayout createList(View header1,View header2,final List<Comment> commentList){
		swip = new SwipeRefreshLayout(mContext);
		swip.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A user pull sends message code 3 to the caller's handler, then reloads
						// the current mode from the first item.
						mHandler.obtainMessage(3).sendToTarget();
						refreshData();
					}
				});
		
		swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		
        // 初始化
		mListView = new LoadMoreListView(mContext);
		// The caller's list backs the comment adapter at first; refreshed later swaps in the
		// manager's list.
		mCommentList = commentList;
		mCommentAdatper = new CommentAdapter(mContext, mCommentList, mHandler);
		mListView.setDividerHeight(1);
		mListView.setFadingEdgeLength(0);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(linearParams);
		
		mHeader1 = header1;
		mHeader2 = header2;
		
		if(mHeader1!=null)
			mListView.addHeaderView(mHeader1);
		
		if(mHeader2!=null)
			mListView.addHeaderView(mHeader2);
		
		// Inflated with the list as parent but not attached, so the footer gets list layout params
		// before addFooterView adds it.
		View placeHolderView= LayoutInflater.from(mContext).inflate(R.layout.view_footer_placeholder, mListView, false);
		placeHolderView.setBackgroundColor(mContext.getResources().getColor(R.color.qiezi_lightwhite));
		mListView.addFooterView(placeHolderView);

		mListView.setAdapter(mCommentAdatper);  
		mListView.setLoadMoreListen(new LoadMoreListView.OnLoadMoreListener2() {
			
			@Override
			public void onLoadMore() {
				String url;
				if(isCommentShow==0){
					url = URL_COMMENT_LIST.replace("TASK_ID", ""+mTaskId)
							.replace("BEGIN", ""+mCommentManager.getBegin())
							.replace("STEP", ""+COMMENT_STEP);
					
						url = mApp.changeurl(url);
						
						FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
						fh.addHeader("Cookie", mApp.getCookiestr());
						fh.get(url, new AjaxCallBack<Object>() {
	
						@Override
						public void onSuccess(Object t) {
							if(mCommentManager.readData((String)t)<COMMENT_STEP)
								mListView.hideFooter();
	
							refreshed();
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// Failure still calls refreshed so onLoadComplete ends the loading
							// indicator.
							refreshed();
							Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					String getPraiseUrl = URL_PRAISE_LIST.replace("TASK_ID", ""+mTaskId)
							.replace("BEGIN", ""+mPraiseManager.getBegin())
							.replace("STEP", ""+COMMENT_STEP);
					
						getPraiseUrl = mApp.changeurl(getPraiseUrl);
						
						FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
						fh.addHeader("Cookie", mApp.getCookiestr());
						fh.get(getPraiseUrl, new AjaxCallBack<Object>() {
	
						@Override
						public void onSuccess(Object o) {
							mPraiseManager.readData((String)o);
							
							refreshed();
						}
						
						@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								refreshed();
								Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
							}
					});
				}
				
			}
		});
       
		swip.addView(mListView);

		return swip;
	}
	
	/**
	 * Reads the list for the current mode from its manager, gives it to the adapter, notifies the
	 * adapter and clears the list's loading state.
	 */
	public void refreshed(){
		if(isCommentShow==0){
			mCommentList = mCommentManager.getCommentList();
			mCommentAdatper.setComments(mCommentList);
			mCommentAdatper.notifyDataSetChanged();
		} else {
			mPraiseList = mPraiseManager.getPariseList();
			mPraiseAdapter.setmPraiseList(mPraiseList);
			mPraiseAdapter.notifyDataSetChanged();
		}
		
		mListView.onLoadComplete("");
	}
	
	/**
	 * Creates the praise adapter only once; later calls ignore the list passed in.
	 */
	public void createPraiseAdapter(List<Praise2> praiseList){
		if(mPraiseAdapter==null){
			mPraiseList = praiseList;
			mPraiseAdapter = new PraiseAdapter(mContext,mPraiseList, mHandler);
		}
	}
	
	public Object getCommentItem(int position){
		return mCommentAdatper.getItem(position);
	}
	
	/**
	 * In praise mode without a praise adapter, the flag changes but the list keeps its current
	 * adapter.
	 */
	public void changeListAdapter(int showWhat,int selecttion){
		isCommentShow = showWhat;
		
		if(isCommentShow==0){
			mListView.setAdapter(mCommentAdatper);
		} else {
			if(mPraiseAdapter!=null)
				mListView.setAdapter(mPraiseAdapter);
		}
	}
	
	/**
	 * Shows the spinner from code and reloads; unlike a user pull, this path sends no handler
	 * message.
	 */
	public void autoRefreshList(){
		swip.setRefreshing(true);
		refreshData();
	}
	
	/**
	 * Reloads the current mode from offset 0. The manager is cleared only on success, so a failed
	 * request keeps the old data.
	 */
	public void refreshData(){
		String url;
		if(isCommentShow==0){
			url = URL_COMMENT_LIST.replace("TASK_ID", ""+mTaskId)
					.replace("BEGIN", ""+0)
					.replace("STEP", ""+COMMENT_STEP);
			
				url = mApp.changeurl(url);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", mApp.getCookiestr());
                fh.get(url, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					mCommentManager.clear();
					// Comment footer follows the page size: 16 returned shows it for more loading,
					// 15 or fewer hides it.
					if(mCommentManager.readData((String)t)<COMMENT_STEP)
						mListView.hideFooter();
					else
						mListView.showFooter();
					
					// Spinner stops before refreshed rebinds the data.
					swip.setRefreshing(false);

					refreshed();
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					swip.setRefreshing(false);
					refreshed();
					Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			String getPraiseUrl;
				getPraiseUrl = URL_PRAISE_LIST.replace("TASK_ID", ""+mTaskId)
					.replace("BEGIN", ""+0)
					.replace("STEP", ""+COMMENT_STEP);
			
				getPraiseUrl = mApp.changeurl(getPraiseUrl);
			
				FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
				fh.addHeader("Cookie", mApp.getCookiestr());
				fh.get(getPraiseUrl, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object o) {
					mPraiseManager.clear();
					mPraiseManager.readData((String)o);
					
					swip.setRefreshing(false);
					
					refreshed();
				}
				
				@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						swip.setRefreshing(false);
						refreshed();
						Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
					}
			});
		}
	}
	
	public LoadMoreListView getmListView(){
		return mListView;
	}
}
