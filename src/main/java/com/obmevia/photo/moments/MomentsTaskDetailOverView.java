/*
 * Builds a pull-to-refresh list that shows either a task's comments or its praise entries below up
 * to two caller-supplied header views. createList binds the comment adapter and registers a
 * listener whose fetchData, onLoadMore and onDataFetched callbacks read isCommentShow. They pick
 * the comment or praise endpoint, send a GET with the app cookie, pass the response text to the
 * matching manager and rebind the adapter. createPraiseAdapter must have run before praise mode is
 * refreshed, because onDataFetched calls mPraiseAdapter without a null check. changeListAdapter
 * switches modes, and any list with fewer than four items gets removeHeader and finishFootView.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

public class MomentsTaskDetailOverView {

	private PhotoApplication mApp;
	private  Context mContext;
	private RefreshListView mListView;
	
	private  int mTaskId;
	
	private  CommentManager2 mCommentManager;
	private  PraiseManager2 mPraiseManager;
	private  CommentAdapter mCommentAdatper;
	private  PraiseAdapter mPraiseAdapter;
	
	private  List<Comment> mCommentList;
	private  List<Praise2> mPraiseList;
	
	/**0-commentShow 1-praiseShow */
	public  int isCommentShow=0;
	
	private  Handler mHandler;
	
	private  FinalBitmap fb;
	private  BitmapDisplayConfig bdconfig;
	private View mHeader1;
	View mHeader2;

	/**
	 * Keeps the managers and handler for the network callbacks, and sets up a bitmap display
	 * config with animation type 0 and a custom fade animation.
	 */
	public MomentsTaskDetailOverView(PhotoApplication app, Context context, int taskId, CommentManager2 commentManager,
			PraiseManager2 praiseManager, Handler handler) {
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
		
		 //设置图片动画
		AnimationSet animationSet = new AnimationSet(true);
        // Images fade from half to full opacity over 300 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);  
        alphaAnimation.setDuration(300);  
        animationSet.addAnimation(alphaAnimation); 
        bdconfig.setAnimation(animationSet);
	}

	public RefreshListView createList(View header1, View header2, List<Comment> commentList) {
		
		mListView = new RefreshListView(this.mContext);
		
		// The caller's list is shared by reference with the comment adapter until onDataFetched
		// replaces it with the manager's list.
		mCommentList = commentList;
		mCommentAdatper = new CommentAdapter(this.mContext, mCommentList, mHandler);
		mListView.setAdapter(mCommentAdatper);
		mListView.setDividerHeight(1);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);   
		mListView.setLayoutParams(linearParams);
		
		mHeader1= header1;
		mHeader2= header2;
		
		// Null headers are skipped; when both are given, header1 sits above header2.
		if(mHeader1!=null){
			mListView.addHeaderView(mHeader1);
		}
		if(mHeader2!=null){
			mListView.addHeaderView(mHeader2);
		}
		// With fewer than four comments the list's own header and footer are dropped. The same
		// pair of calls is used wherever a list holds fewer than four items.
		if (mCommentList.size() < 4) {
			mListView.removeHeader();
			mListView.finishFootView();
		}

		//刷新更多数据回掉方法
		mListView.setOnRefreshListener(new RefreshListView.RefreshListener() {

			//自动刷新
			public Object fetchData() {
				// The request is asynchronous, so fetchData returns null at once and the work
				// finishes in the callbacks.
				if(isCommentShow==0){
					// 如果最新评论页显示，调用评论接口
					String getcommentUrl = "https://www.photo-app.example/qzq/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
							.replace("TASK_ID", mTaskId + "")
							.replace("BEGIN", "0")
							.replace("STEP", "16");
					// Only TASK_ID, BEGIN and STEP are filled here, and the remaining placeholders
					// go to changeurl as they stand. For task 42 the query starts tid=42&b=0&s=16,
					// so a refresh always reloads the first page of 16.
					getcommentUrl = mApp.changeurl(getcommentUrl);

					FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
					fh.addHeader("Cookie", mApp.getCookiestr());
					fh.get(getcommentUrl, new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(final Object t) {
							// Clearing before readData makes a refresh replace the stored comments
							// rather than add to them.
							mCommentManager.clear();
							mCommentManager.readData((String) t);
							mListView.refreshdone();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							mListView.refreshFailed();
							Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG)
									.show();
						}
					});
				}else{
					//如果是赞页面，调用点赞接口
					String getPraiseUrl = "https://www.photo-app.example/qzq/mpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
							.replace("TASK_ID", mTaskId + "")
							.replace("BEGIN", "0")
							.replace("STEP", "16");
					getPraiseUrl = mApp.changeurl(getPraiseUrl);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
					fh.addHeader("Cookie", mApp.getCookiestr());
					fh.get(getPraiseUrl, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(final Object o) {
							mPraiseManager.clear();
							mPraiseManager.readData((String) o);
							mListView.refreshdone();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							mListView.refreshFailed();
							Toast.makeText(mContext, "网络故障，请检查网络设置!",
									Toast.LENGTH_LONG).show();
						}
					});
					
				}

				// The return value is not read by onDataFetched, which ignores its argument.
				return null;
			}

			//刷新完成回掉方法
			public void onDataFetched(Object obj) {
				// The mode is read when the data arrives, not when the request was sent.
				if(isCommentShow==0){
					mCommentList = mCommentManager.getCommentList();
					mCommentAdatper.setComments(mCommentList);
					mCommentAdatper.notifyDataSetChanged();
					if (mCommentList.size() >= 4) {
						// Because of the short-circuit, header2 is removed only if header1's
						// removal returned true. Only when both succeed is addHeader called first
						// and the headers re-added after it, so they come back below the list's
						// own header.
						if(mListView.removeHeaderView(mHeader1) && mListView.removeHeaderView(mHeader2)){
							mListView.addHeader();
							if(mHeader1!=null){
								mListView.addHeaderView(mHeader1);	
							}
							if(mHeader2!=null){
								mListView.addHeaderView(mHeader2);	
							}
						}
						
					} else {
						mListView.removeHeader();
						mListView.finishFootView();
					}
				}else {
					mPraiseList = mPraiseManager.getPariseList();
					mPraiseAdapter.setmPraiseList(mPraiseList);
					mPraiseAdapter.notifyDataSetChanged();
					if (mPraiseList.size() >= 4) {
						if(mListView.removeHeaderView(mHeader1) && mListView.removeHeaderView(mHeader2)){
							mListView.addHeader();
							if(mHeader1!=null){
								mListView.addHeaderView(mHeader1);	
							}
							if(mHeader2!=null){
								mListView.addHeaderView(mHeader2);	
							}
							// Unlike the comment branch, the praise branch scrolls to position 1
							// after re-adding the headers.
							mListView.setSelection(1);
						}
					} else {
						mListView.removeHeader();
						mListView.finishFootView();
					}
				}
				// This runs after either branch, so finishFootView is also called when four or
				// more items are shown.
				mListView.finishFootView();	
			}

			//load more操作回掉方法
			public void onLoadMore() {
				if(isCommentShow==0){
					// 如果是最新评论页,调用评论查询接口
					String getcommentUrl = "https://www.photo-app.example/qzq/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
							.replace("TASK_ID", mTaskId + "")
							.replace("BEGIN", mCommentManager.getBegin() + "")
							.replace("STEP", "16");
					getcommentUrl = mApp.changeurl(getcommentUrl);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
					fh.addHeader("Cookie", mApp.getCookiestr());
					fh.get(getcommentUrl, new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(final Object t) {
							mCommentManager.readData((String) t);
							// Load-more rebinds the list by calling onDataFetched directly.
							onDataFetched(null);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// Even on failure the list is rebound to the data already held and the
							// footer is finished, before the error toast shows.
							onDataFetched(null);
							Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG)
									.show();
						}
					});
				}else {
					//如果是赞页面，调用点赞接口
					String getPraiseUrl = "https://www.photo-app.example/qzq/mpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
							.replace("TASK_ID", mTaskId + "")
							.replace("BEGIN", mPraiseManager.getBegin() + "")
							.replace("STEP", "16");
					getPraiseUrl = mApp.changeurl(getPraiseUrl);
					FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
					fh.addHeader("Cookie", mApp.getCookiestr());
					fh.get(getPraiseUrl, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(final Object o) {
							mPraiseManager.readData((String) o);
							onDataFetched(null);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							onDataFetched(null);
							Toast.makeText(mContext, "网络故障，请检查网络设置!",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});	
		
		// Starts the list scrolled to position 1.
		mListView.setSelection(1);
		return mListView;
	}

	/**显示赞列表
	 * @param praiseList
	 */
	public void createPraiseAdapter(List<Praise2> praiseList) {
		// Only the first call builds the adapter; lists passed on later calls are ignored.
		if (mPraiseAdapter==null){
			mPraiseList = praiseList;
			mPraiseAdapter = new PraiseAdapter(mContext,mPraiseList,mHandler);
		}	
	}
	
	/**
	 * Delegates to the comment adapter, so it needs createList to have run first.
	 */
	public Object getCommentItem(int position){
		return mCommentAdatper.getItem(position);
	}
	
	/**
	 * showWhat is stored as the mode even when praise mode has no adapter yet, in which case the
	 * list keeps its current adapter. The selection is applied only when the list has at least
	 * four items and both header removals succeed.
	 */
	public void changeListAdapter(int showWhat, int selecttion){
		isCommentShow = showWhat;
		if(isCommentShow == 0){
			mListView.setAdapter(mCommentAdatper);
			if (mCommentList.size() >= 4) {
				if(mListView.removeHeaderView(mHeader1) && mListView.removeHeaderView(mHeader2)){
					mListView.addHeader();
					if(mHeader1!=null){
						mListView.addHeaderView(mHeader1);	
					}
					if(mHeader2!=null){
						mListView.addHeaderView(mHeader2);	
					}
					mListView.setSelection(selecttion);
				}
				
			} else {
				mListView.removeHeader();
				mListView.finishFootView();
			}
		}
		//如果是赞页面
		else if(mPraiseAdapter!=null){
			mListView.setAdapter(mPraiseAdapter);
			if (mPraiseList.size() >= 4) {
				if(mListView.removeHeaderView(mHeader1) && mListView.removeHeaderView(mHeader2)){
					mListView.addHeader();
					if(mHeader1!=null){
						mListView.addHeaderView(mHeader1);	
					}
					if(mHeader2!=null){
						mListView.addHeaderView(mHeader2);	
					}
					mListView.setSelection(selecttion);
				}
			} else {
				mListView.removeHeader();
				mListView.finishFootView();
			}
		}
	}

	/**
	 * Triggers the list's own refresh, which goes through the listener set in createList, so
	 * createList must have run first.
	 */
	public void autoRefreshList() {
		mListView.refresh();
		
	}
}
