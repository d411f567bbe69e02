/*
 * Shows the account records for type 5 in a paged list with pull-to-refresh and a load-more
 * footer, in the same way ExpendActivity does for type 6. onCreate must call initData and initView
 * before loadData, since the fetch uses the URL template, the application object and the swipe
 * widget. The first load and load-more append into one shared AccountRecordList, while a
 * successful refresh empties it first. Every request carries the cookie from the application and a
 * URL passed through buildSignedUrl after its tokens are replaced. The adapter is attached lazily,
 * once the list holds rows.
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

public class IncomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener2{
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private TextView emptyView;
	/**
	 * The ACCOUNT token becomes 5 and BEGIN becomes the paging offset; its 1000 is the row count
	 * onLoadMore treats as a full page.
	 */
	private String url;
	private AccountRecordList accountList;
	private TransactionListAdapter adapter;
	private PhotoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		initData();
		initView();
		loadData();
	}
	
	private void initData(){
		app=(PhotoApplication)getApplication();//获取全局变量对象
		url="https://www.photo-reward.example/app/newua.php?a=ACCOUNT&b=BEGIN&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		accountList=new AccountRecordList();
		adapter=new TransactionListAdapter(this);
	}
	
	private void initView(){
		//左上角返回按钮的点击事件
		LinearLayout returnButton=(LinearLayout)findViewById(R.id.top_bar_return);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView=(TextView)findViewById(R.id.tv_no_data);
		listView=(LoadMoreListView)findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qiezi_line1)));//分割线颜色
		listView.setDividerHeight(1);//分割线高度
		listView.setLoadMoreListen(this);
		swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipe);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, 
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
	}
	
	/**
	 * Initial fetch from offset 0. The spinner is started with post, so it runs as a queued
	 * UI-thread task rather than inside onCreate.
	 */
	private void loadData(){
		String u=url.replace("ACCOUNT","5").replace("BEGIN","0");
		//启动一遍页面先自动显示下拉刷新的图标
		swipeRefresh.post(new Runnable(){
            @Override
            public void run(){
            	swipeRefresh.setRefreshing(true);
            }
        });
		u=app.buildSignedUrl(u);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);//初始化
		fh.addHeader("Cookie",app.getCookieJson());
		fh.get(u,new AjaxCallBack<Object>(){
			
			@Override
			public void onSuccess(Object t) {
				//关闭下拉刷新的图标
				swipeRefresh.post(new Runnable(){
                    @Override
                    public void run(){
                    	swipeRefresh.setRefreshing(false);
                    }
                });
				try{
					JSONObject jsonObject=(JSONObject)new JSONTokener(((String)t)).nextValue();
					String msg;
					// An absent stat is read as an empty string and fails the ok check, so the
					// reply's msg, or an empty text, goes to the dialog.
					String stat=jsonObject.has("stat") ? jsonObject.getString("stat") : "";
					msg=jsonObject.has("msg") ? jsonObject.getString("msg") : "";
					if(stat.equals("ok")){
						accountList.readData((String)t);//读数据
						refreshList();//适配
					}else{
						showMessage(msg);//只显示一句话
					}
				}catch(JSONException|ClassCastException e){
					showToast5("网络异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//关闭下拉刷新的图标
				swipeRefresh.post(new Runnable(){
                    @Override
                    public void run(){
                    	swipeRefresh.setRefreshing(false);
                    }
                });
				showToast5("网络异常");
			}
		});
	}
	
	/**
	 * The adapter is attached only when rows exist; until then the empty-state view stays visible
	 * and the list view has no adapter, which notifyList checks.
	 */
	private void refreshList(){
		//数据适配
		if(accountList.getList().size()>0){
			emptyView.setVisibility(View.GONE);
			//通过适配器把数据显示到列表里
			adapter.setList(accountList.getList());
			listView.setAdapter(adapter);
		}else{
			emptyView.setVisibility(View.VISIBLE);//无数据提示
		}
	}
	
	//数据加载更多
	@Override
	public void onLoadMore() {
		// Uses the begin offset saved from the previous response, which stays 0 if no reply has
		// supplied one.
		String u=url.replace("ACCOUNT","5").replace("BEGIN",""+accountList.getBegin());//从上一次返回的begin开始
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
						// Fewer than 1000 returned rows ends paging: a page of 1000 keeps the
						// footer, while a page of 312 hides it. Duplicates that readData skipped
						// still count toward the 1000.
						if(accountList.readData((String)t)<1000){
							listView.onLoadComplete("没有更多数据");
							listView.hideFooter();//隐藏“加载更多”的foot
						}else{
							listView.onLoadComplete("");
						}
						notifyList();//刷新
					}else{
						showMessage(msg);//只显示一句话
						// Ends the footer's loading state with empty text but leaves it visible.
						listView.onLoadComplete("");
					}
				}catch(JSONException|ClassCastException e){
					showToast5("网络异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onLoadComplete("");
				showToast5("网络异常");
			}
		});
	}
	
	//下拉刷新
	@Override
	public void onRefresh(){
		// A refresh from offset 0 clears the stored rows only after an ok reply, so on failure or
		// a rejected reply the old rows remain.
		String u=url.replace("ACCOUNT","5").replace("BEGIN","0");
		u=app.buildSignedUrl(u);
		FinalHttp fh=FinalHttpUtils.getFinalHttp(this);//初始化
		fh.addHeader("Cookie",app.getCookieJson());
		fh.get(u,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				if(swipeRefresh.isShown()){
					swipeRefresh.setRefreshing(false);//关闭下拉刷新的圈
				}
				try{
					JSONObject jsonObject=(JSONObject)new JSONTokener(((String)t)).nextValue();
					String msg;
					String stat=jsonObject.has("stat") ? jsonObject.getString("stat") : "";
					msg=jsonObject.has("msg") ? jsonObject.getString("msg") : "";
					if(stat.equals("ok")){
						// clear also resets begin to 0, which the next load-more uses if this
						// reply carries no begin.
						accountList.clear();//这里就是清除数据
						accountList.readData((String)t);
						notifyList();//下拉刷新的时候，就是刷新数据
						// Brings back the footer that a short page may have hidden, since the new
						// data may span more pages.
						listView.showFooter();//显示底部的“加载更多”那一栏
					}else{
						showMessage(msg);//只显示一句话
					}
				}catch(JSONException|ClassCastException e){
					showToast5("网络异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(swipeRefresh.isShown()){
					swipeRefresh.setRefreshing(false);//关闭下拉刷新的圈
				}
				showToast5("网络异常");
			}
		});
	}
	
	/**
	 * Updates the attached adapter in place; before any adapter is attached, it goes through
	 * refreshList, which attaches one only if rows exist.
	 */
	private void notifyList(){
		if(listView.getAdapter()==null){
			refreshList();
		}else{
			adapter.setList(accountList.getList());
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showToast5(String msg){
    	Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }
	
	private void showMessage(String msg){
		DialogUtils.showMessageDialog(this,msg);
	}
	
}
