/*
 * Shows a paged list of account records fetched from the server with account type 6, with
 * pull-to-refresh and a load-more footer. onCreate runs initData, initView and loadData in that
 * order, because loading needs the URL template, the application object and the refresh widget
 * that the first two create. All three fetches share one AccountRecordList: the first load and
 * load-more append to it, while refresh clears it first. The begin value from each response tells
 * the next load-more where to start. The adapter is attached only once rows exist.
 */
package com.obmevia.photo.account;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener2 {
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private TextView emptyView;
	/**
	 * Template whose ACCOUNT and BEGIN tokens are replaced for each request; the 1000 in it
	 * matches the threshold onLoadMore uses to decide whether more pages remain.
	 */
	private String url;
	private AccountRecordList accountList;
	private TransactionAdapter adapter;
	private PhotoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expend);
		initData();
		initView();
		loadData();
	}
	
	private void initData(){
		app=(PhotoApplication)getApplication();//取得全局变量
		url="https://www.photo-reward.example/app/newua.php?a=ACCOUNT&b=BEGIN&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		accountList=new AccountRecordList();
		adapter=new TransactionAdapter(this);
	}
	
	private void initView(){
		//返回键的点击事件
		LinearLayout returnButton=(LinearLayout)findViewById(R.id.top_bar_return);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView=(TextView)findViewById(R.id.tv_no_data);
		listView=(LoadMoreListView)findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));//分隔条的颜色
		listView.setDividerHeight(1);//分隔条的高度
		listView.setLoadMoreListen(this);
		swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipe);//下拉刷新
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, 
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
	}
	
	/**
	 * First fetch, from offset 0. The spinner is switched on through post, so the call is queued
	 * on the UI thread instead of running during onCreate.
	 */
	private void loadData(){
		//替换url地址
		String u=url.replace("ACCOUNT","6").replace("BEGIN","0");
		//启动下拉加载的图标
		swipeRefresh.post(new Runnable(){
            @Override
            public void run(){
            	swipeRefresh.setRefreshing(true);
            }
        });
		u=app.buildSignedUrl(u);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie",app.getCookieJson());
		fh.get(u,new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				//关闭下拉加载的图标
				swipeRefresh.post(new Runnable(){
                    @Override
                    public void run(){
                    	swipeRefresh.setRefreshing(false);
                    }
                });
				try{
					JSONObject jsonObject=(JSONObject)new JSONTokener(((String)t)).nextValue();
					String msg;
					// A missing stat or msg becomes an empty string, so a reply without stat goes
					// to the message dialog, whose text may then be empty.
					String stat=jsonObject.has("stat") ? jsonObject.getString("stat") : "";
					msg=jsonObject.has("msg") ? jsonObject.getString("msg") : "";
					if(stat.equals("ok")){
						accountList.readData((String)t);
						refreshList();
					}else{	
						showMessage(msg);
					}
				}catch(JSONException|ClassCastException e){
					showToast4("网络异常");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//关闭下拉加载的图标
				swipeRefresh.post(new Runnable(){
                    @Override
                    public void run(){
                    	swipeRefresh.setRefreshing(false);
                    }
                });
				showToast4("网络异常");
			}
		});
	}
	
	/**
	 * With no rows, the adapter stays unattached and the empty-state text is shown. notifyList
	 * calls back here for as long as the list view has no adapter.
	 */
	private void refreshList(){
		if(accountList.getList().size()>0){
			emptyView.setVisibility(View.GONE);
			//给适配器设置数据列表
			adapter.setList(accountList.getList());
			listView.setAdapter(adapter);
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadMore() {
		// Continues from the begin offset stored by the last readData; until a response sets it,
		// it is 0, the same as the first load.
		String u=url.replace("ACCOUNT","6").replace("BEGIN",""+accountList.getBegin());//从上一次返回的begin开始
		u=app.buildSignedUrl(u);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);//初始化
		fh.addHeader("Cookie",app.getCookieJson());
		fh.get(u,new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				try{
					JSONObject jsonObject=(JSONObject)new JSONTokener((String)t).nextValue();
					String msg;
					String stat=jsonObject.has("stat") ? jsonObject.getString("stat") : "";
					msg=jsonObject.has("msg") ? jsonObject.getString("msg") : "";
					if(stat.equals("ok")){
						// A page shorter than 1000 rows is taken as the last one: 1000 rows keeps
						// the footer for another load, while 240 rows hides it. The count includes
						// rows dropped as duplicates.
						if(accountList.readData((String)t)<1000){
							listView.onLoadComplete("没有更多数据");
							listView.hideFooter();
						}else{
							listView.onLoadComplete("");
						}
						notifyList();
					}else{
						showMessage(msg);
						// The footer's loading state is ended with empty text, and it is not
						// hidden.
						listView.onLoadComplete("");
					}
				}catch(JSONException|ClassCastException e){
					showToast4("网络异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onLoadComplete("");
				showToast4("网络异常");
			}
		});
	}
	
	@Override
	public void onRefresh(){
		// Reloads from offset 0. Only an ok reply clears the stored rows, so a failed or rejected
		// refresh keeps the old list on screen.
		String u=url.replace("ACCOUNT","6").replace("BEGIN","0");
		u=app.buildSignedUrl(u);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie",app.getCookieJson());
		fh.get(u,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				if(swipeRefresh.isShown()){
					swipeRefresh.setRefreshing(false);
				}
				try{
					JSONObject jsonObject=(JSONObject)new JSONTokener((String)t).nextValue();
					String msg;
					String stat=jsonObject.has("stat") ? jsonObject.getString("stat") : "";
					msg=jsonObject.has("msg") ? jsonObject.getString("msg") : "";
					if(stat.equals("ok")){
						// Clearing also resets begin to 0, so a refresh whose reply lacks begin
						// makes the next load-more start from the top.
						accountList.clear();
						accountList.readData((String)t);
						notifyList();
						// Shows again the footer that a short load-more page hid, since the
						// refreshed list may have more pages.
						listView.showFooter();
					}else{
						showMessage(msg);
					}
				}catch(JSONException|ClassCastException e){
					showToast4("网络异常");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(swipeRefresh.isShown()){
					swipeRefresh.setRefreshing(false);
				}
				showToast4("网络异常");
			}
		});
	}
	
	/**
	 * Reuses the attached adapter when there is one. Otherwise it defers to refreshList, which
	 * attaches the adapter only if rows now exist.
	 */
	private void notifyList(){
		if(listView.getAdapter()==null){
			refreshList();
		}else{
			adapter.setList(accountList.getList());
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showToast4(String msg){
    	Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }
	
	private void showMessage(String msg){
		DialogUtils.showMessageDialog(this,msg);
	}
}
