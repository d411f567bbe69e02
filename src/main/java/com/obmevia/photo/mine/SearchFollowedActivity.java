/*
 * Runs a search over followed users and shows the results in a paged list, with per-row follow
 * toggling and profile opening. startSearch clears the shared followData, fetches the first page
 * of 16 and hands it to refreshList, which builds the adapter; onLoadMore then asks for the next
 * page from followData.getBegin() and pushes the grown list into that adapter. Rows talk back
 * through mHandler, which routes follow clicks to followUser and profile clicks to a deep link.
 * Touch dispatch also closes the soft keyboard when a tap lands outside the focused text field.
 */
package com.obmevia.photo.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.data.UserInfoList;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchFollowedActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener2{
	private EditText searchInput ;
	private Button searchButton ;
	private Button btnCancel ;
	private PhotoApplication app =null;
	private LoadMoreListView listView ;
	/**
	 * Shared page store: startSearch clears it, and both search callbacks append to it through
	 * readData before the list is redrawn.
	 */
	private UserInfoList followData ;//保存list的对象
	private TextView noDataView ;
	/**
	 * Created by refreshList only once a search returns rows, so it stays null until then.
	 */
	private UserListAdapter adapter  ;
	
	/**
	 * Messages carry the user id in arg1; only what values 2 and 3 act, and any other value falls
	 * through with nothing done.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		 @Override
		 public boolean handleMessage(Message msg) {
			 
		 	// Read before the switch so both cases share the same id.
		 	int userid = msg.arg1 ;
		 	switch(msg.what){
		 	case 2:  //点击关注和取消关注
		 		followUser(userid) ;
		 		break ;
		 	case 3:  //点击跳转到个人信息界面
		 		DeepLinkIntent intent = new DeepLinkIntent(SearchFollowedActivity.this, "qzspace://"+userid);
			    // The activity is started only when DeepLinkIntent reports the link as handled;
			    // otherwise the click does nothing.
			    if (intent.handled) {
			        intent.putExtra("flag", 0);
			        startActivity(intent) ;
			    }
		 		break ;
		 	}
		 	// Returning false lets the Handler go on to its own handleMessage after this callback.
		 	return false ;
		 }
	});
	
	/*
	 * 关注或者取消关注 
	 */	
	private void followUser(int userId){
    	// Only USER_ID is filled in here; the other uppercase placeholders are left unchanged
    	// before the URL goes to buildSignedUrl.
    	String actionUrl = "https://www.photo-service.example/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("USER_ID", userId+"");
    	String baseUrl = app.buildSignedUrl(actionUrl);
    	FinalHttp afh = FinalHttpUtils.getFinalHttp(this);
    	afh.addHeader("Cookie", app.getCookieJson());
    	
    	AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() { 
    		//返回结果判断是否成功提交数据
            @Override  
            public void onSuccess(Object t) {  
                String aString = (String)t ;
                // A purely numeric response is skipped without any dialog; only other text is
                // parsed as a JSON object.
                if(!StringUtils.isNumeric((String)t)){//先判断t是不是数字
                	try{
            		// A response that is not a JSON object throws ClassCastException or
            		// JSONException, and both are caught so the tap ends silently.
            		JSONObject jsonObject = (JSONObject) (new JSONTokener(aString)).nextValue();
                	String statString = "" ;
                	if(jsonObject.has("stat")){
                		statString = jsonObject.getString("stat") ;
                	}
                	String msgString = "" ;
                	if(jsonObject.has("msg")){
                		msgString = jsonObject.getString("msg") ;
                	}
                	// Whatever stat holds, the server's msg is what the user sees, and it is empty
                	// when the key is missing.
                	if(statString.equals("ok")){
                		DialogUtils.showMessageDialog(SearchFollowedActivity.this, msgString);
                	}else {
                		DialogUtils.showMessageDialog(SearchFollowedActivity.this, msgString);
                	}
                }catch(JSONException e){
                	
                }catch(ClassCastException e){
                	
                }
                }
            }  
            @Override  
            public void onFailure(Throwable t, int errorNo, String strMsg) {  
                 Toast.makeText(SearchFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
            }  
       };  
    	
       afh.get(baseUrl, mAjaxCallBack);  
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_followed);
		app= (PhotoApplication)getApplication();
		followData = new UserInfoList() ;
        initView();
	}

	private void initView() {
		searchInput = (EditText)findViewById(R.id.search_content);
        // Swaps the two buttons: empty text shows cancel, any text shows search.
        searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// btnCancel and searchButton are assigned further down, but this runs only on
				// later text edits, by which point both are set.
				if(arg0.toString().equals("")){  
					btnCancel.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
				}else {                                 
					btnCancel.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);
				}
			}
		});
        
        btnCancel = (Button) findViewById(R.id.search_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        searchButton = (Button)findViewById(R.id.search_btn) ;
        searchButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) searchButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the request goes out so the results are not
				// covered.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				startSearch() ;
			}
		});
        noDataView = (TextView)findViewById(R.id.tv_no_data) ;
        listView = (LoadMoreListView)findViewById(R.id.listView) ;
        listView.setLoadMoreListen(this);
	}	
    
	/**
	 * Starts a fresh search from offset 0, replacing whatever is shown.
	 */
	private void startSearch(){
		String contentString = searchInput.getText().toString() ;
		try {
			// Encoding keeps the query usable inside the URL, for example "a b" becomes "a+b".
			contentString = URLEncoder.encode(contentString, "UTF-8") ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ;
		}
		
		// f is fixed at 3, paging starts at 0 and asks for 16 rows, the same page size onLoadMore
		// tests against.
		String actionUrl = "https://www.photo-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("FOLLOW", "3").replace("BEGIN", "0").replace("STEP", "16") ;
		actionUrl = actionUrl.replace("CONTENT", contentString) ;
    	String baseUrl = app.buildSignedUrl(actionUrl);
    	// The old rows are cleared and the current adapter redrawn before the request, so stale
    	// results vanish even if it fails.
    	followData.clear() ;
    	if(adapter != null) adapter.notifyDataSetChanged() ;
    	
		FinalHttp afh = FinalHttpUtils.getFinalHttp(this);
    	afh.addHeader("Cookie", app.getCookieJson());
    	
    	AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {
            @Override  
            public void onSuccess(Object t) {  
                Log.v("MineFollowedActivity", (String)t);
                followData.readData((String)t) ;
                refreshList() ;
            }  

            @Override  
            public void onFailure(Throwable t, int errorNo, String strMsg) {  
                 Log.v("MineFollowedActivity", strMsg);
                 Toast.makeText(SearchFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
                 // Since followData was already cleared, a failure leaves the list empty and
                 // refreshList shows the no-data text.
                 refreshList() ;
            }  
       };  
    	       
       afh.get(baseUrl, mAjaxCallBack);  
		
	}
	
	/**
	 * A non-empty list gets a new adapter each time; an empty one only shows noDataView and leaves
	 * the adapter as it was.
	 */
	private  void refreshList(){
		if(followData.getmList().size() > 0){
			noDataView.setVisibility(View.GONE);
			adapter = new UserListAdapter(this,followData.getmList(),mHandler,true);
		    listView.setAdapter(adapter);
		}else {
			noDataView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onLoadMore() {
		String contentString = searchInput.getText().toString() ;
		try {
			contentString = URLEncoder.encode(contentString, "UTF-8") ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ;
		}
		
		String actionUrl = "https://www.photo-service.example/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("FOLLOW", "3").replace("BEGIN", ""+followData.getBegin()).replace("STEP", "16") ;
		actionUrl = actionUrl.replace("CONTENT", contentString) ;
    	String baseUrl = app.buildSignedUrl(actionUrl);
    	
 		FinalHttp afh = FinalHttpUtils.getFinalHttp(this);
 		afh.addHeader("Cookie", app.getCookieJson());
 		
 		AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() { 
 			@Override
 			public void onSuccess(Object t) {
 				Log.v("searchfollow", (String)t);
 				// readData's return value is tested as the page count: 16 means a full page, so
 				// more may follow, while for example 7 ends paging with the no-more message.
 				int dataTotal = followData.readData((String)t) ;
        		if(dataTotal == 16){
        			listView.onLoadComplete("");
        		}else {
        			listView.onLoadComplete("没有更多数据");
        		}
        		// Relies on adapter set by refreshList after a non-empty first search.
        		adapter.setList(followData.getmList()) ;
        		adapter.notifyDataSetChanged() ;
 			}

 			@Override
 			public void onFailure(Throwable t, int errorNo, String strMsg) {
 				Toast.makeText(SearchFollowedActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
 				listView.onLoadComplete("");
 			}
 		};  
     	
     	afh.get(baseUrl, mAjaxCallBack);  
	}
	
	//此方法只是关闭软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { 
        // On a press, a focused EditText loses focus and the keyboard closes if the touch lies
        // outside it; the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
            View v = getCurrentFocus(); 
            // isTouchOutside returns false for null, so v is non-null inside this block.
            if (isTouchOutside(v, ev)) { 
                v.clearFocus(); 
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) 
                   imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
            }
            return super.dispatchTouchEvent(ev); 
        } 
        // Other actions go to the window first and fall back to onTouchEvent, like Activity's own
        // dispatch without onUserInteraction.
        if (getWindow().superDispatchTouchEvent(ev)) { 
            return true; 
        } 
        return onTouchEvent(ev); 
    } 
  
   /**
    * Returns true only when v is an EditText and the touch falls outside its window bounds; null
    * or other views give false.
    */
   public boolean isTouchOutside(View v, MotionEvent event) { 
       if (v != null && (v instanceof EditText)) { 
            int[] l = { 0, 0 }; 
            v.getLocationInWindow(l); 
            int left = l[0]; 
            int top = l[1]; 
            int bottom = top + v.getHeight(); 
            int right = left + v.getWidth(); 
            // The edges are exclusive: with left 100 and width 200, right is 300, so x 300 counts
            // as outside.
            if (event.getX() > left && event.getX() < right 
                   && event.getY() > top && event.getY() < bottom) { 
               return false; 
            } else 
                return true; 
       } 
       return false; 
   } 
	
}
