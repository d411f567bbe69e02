/*
 * Base activity for screens that report page views and resume and pause events to UmsAgentUtil,
 * and that check for new fans on each resume. checkFansUpdate fetches a key/value list and stores
 * the fans value on the application object. It then compares that value with the one saved in
 * shared preferences, and a rise triggers an "action.updateUI" broadcast.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SharedPrefUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseActivity extends FragmentActivity {

	private PhotoApplication photoApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Taken from PhotoApplication.getInstance rather than getApplication, and shared by the
		// lifecycle reports and the fans check.
		photoApp = PhotoApplication.getInstance();
		
		UmsAgentUtil.postWebPage(this.getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmsAgentUtil.onResume(photoApp);
		// This runs on every resume, so each return to a screen issues one more request.
		checkFansUpdate();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmsAgentUtil.onPause(photoApp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void showToast(String str){
		DialogUtils.showToast(this, str);
	}
	
	private void checkFansUpdate(){ 
		String url = photoApp.buildSignedUrl("https://www.photo-service.example/qz/syn.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", photoApp.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>(){			
			@Override
			public void onSuccess(Object o) {
				String lastFans = SharedPrefUtils.readSysInfo(photoApp, "fans");
				try {
					String palCount = "0";
					JSONObject jsonobj = (JSONObject) new JSONTokener((String)o).nextValue();
					// A count key is required; without it the JSONException skips the whole
					// update.
					jsonobj.getString("count");
					JSONArray array = jsonobj.getJSONArray("list");
					// If several entries carry the key "fans", the last one wins; with none, the
					// count stays "0".
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = (JSONObject)array.get(i);
						if (obj.has("key")){
							String key = obj.getString("key");
							if (key.equals("fans") && obj.has("value")){
								palCount = obj.getString("value");
							}
						}
					}					
					photoApp.sortOrder = palCount;
					// 检查是否有新粉丝
					if (!lastFans.equals(palCount)){
						int newInt = Integer.parseInt(palCount);
						int lastInt = Integer.parseInt(lastFans);
						// Only a rise is announced. A stored 10 and a fetched 13 store "3" in
						// zoomLevel and broadcast, while a drop changes nothing besides sortOrder.
						if (newInt > lastInt){	
							photoApp.zoomLevel = "" + (newInt - lastInt);
							Intent intent = new Intent();
							intent.setAction("action.updateUI");
							sendBroadcast(intent);
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
}
