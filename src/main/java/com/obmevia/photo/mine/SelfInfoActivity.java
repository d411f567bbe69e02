/*
 * Edits one profile field, chosen by the caller through the key extra, and returns the saved text
 * to the caller. The extras seed the title and the starting text; the done button posts the new
 * value as key and val to the server. After the server confirms with stat "ok", the finish
 * dialog's finish action ends the activity with RESULT_OK and the new text under newIntro.
 */
package com.obmevia.photo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelfInfoActivity extends Activity {
	private TextView title ;    //标题
	private EditText introEdit ;
	private Context mContext ;
	private PhotoApplication app;
	private String intro ;   //个人签名
	private String titleExtra ;   
	/**
	 * Sent unchanged as the key parameter, so the caller decides which field the server updates.
	 */
	private String key ; //待编辑的是什么
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info);
		
		// Must run before initView, which puts intro and titleExtra into the views.
		readIntentExtras() ;
		initView() ;
	}

	private void readIntentExtras() {
		app = PhotoApplication.getInstance();
		mContext = this ;
		
		intro = this.getIntent().getStringExtra("intro") ;
		titleExtra = this.getIntent().getStringExtra("title") ;
		key = this.getIntent().getStringExtra("key") ;
	}

	private void initView() {
		LinearLayout topBackBtn=(LinearLayout)findViewById(R.id.top_bar_return);
	    topBackBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    TextView doneBtn = (TextView)findViewById(R.id.top_bar_done);
	    doneBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				saveIntro() ;
			}	
		});
	    
	    introEdit = (EditText)findViewById(R.id.intro_edit) ;
	    introEdit.setText(intro) ;
	    
	    title = (TextView)findViewById(R.id.top_bar_title) ;
	    title.setText(titleExtra) ;
	}
	
	/**
	 * Rejects empty text and text equal to the last saved value before any request is made.
	 */
	private void saveIntro(){
		final String introText = introEdit.getText().toString() ;
		if(introText.equals("")){
			DialogUtils.showMessageDialog(mContext, "请输入内容");
		}else if (introText.equals(intro)) {
			DialogUtils.showMessageDialog(mContext, "您没有更新内容");
		}else {
			String actionUrl = "https://www.photo-service.example/qz/upm.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION" ;
	    	String baseUrl = app.buildSignedUrl(actionUrl);
	    	FinalHttp afh = FinalHttpUtils.getFinalHttp(this);
	    	afh.addHeader("Cookie", app.getCookieJson());
	    	AjaxParams params = new AjaxParams();
	    	params.put("key", key);
	    	params.put("val", introText);
	    	
	    	AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() { 
	    		//返回结果判断是否成功提交数据
	            @Override  
	            public void onSuccess(Object t) { 
	                String aString = (String)t ;
	                String msgString = "" ;
	                String statString = "" ;
	                // A numeric or unparseable response leaves stat empty, so it falls to the
	                // message dialog below.
	                if(!StringUtils.isNumeric(aString)){//先判断t是不是数字
	                	try{
	            		JSONObject jsonObject = (JSONObject) (new JSONTokener(aString)).nextValue();
	                	if(jsonObject.has("stat")){
	                		statString = jsonObject.getString("stat") ;
	                	}else {
	                		statString = "" ;
	                	}
	                	if(jsonObject.has("msg")){
	                		msgString = jsonObject.getString("msg") ;
	                	}else {
	                		msgString = "" ;
	                	}
	                }catch(JSONException e){
	                }
	                }
	              
	                
	                // Only stat "ok" counts as saved; intro is updated so a repeat save of the
	                // same text is reported as unchanged.
	                if(statString.equals("ok")){
	                	intro = introText ;
	                	DialogUtils.showFinishDialog(mContext, msgString,new DialogUtils.DialogActions() {
	    					@Override
	    					public void share() {
	    					}
	    					@Override
	    					public void finish() {
	    						// This is the dialog's finish action; it calls the activity's
	    						// finishWithResult, which hands back the new text.
	    						finishWithResult() ;
	    					}
	    				} );
	                }else {               		
	                		DialogUtils.showMessageDialog(mContext, msgString);
	                }
	            }  
	            @Override  
	            public void onFailure(Throwable t, int errorNo, String strMsg) {  
	                 Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
	            }  
	       };  
	    	
	       // Sent as a POST, so the new text travels in the body rather than in the signed URL.
	       afh.post(baseUrl,params, mAjaxCallBack);  
		}
	}
	
	/**
	 * The caller reads the saved text from the newIntro extra when the result is RESULT_OK.
	 */
	private void finishWithResult(){
		Intent it = new Intent() ;
		it.putExtra("newIntro", intro) ;
		this.setResult(Activity.RESULT_OK, it);
		finish();
	}
	
	@Override
	public void finish(){
		super.finish();
	}
	
	
}
