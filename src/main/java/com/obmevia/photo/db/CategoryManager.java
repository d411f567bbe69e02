/*
 * Fetches the category list from the server and hands the reply body to CategoryDB, which merges
 * it into the local table. The request runs asynchronously through afinal's FinalHttp, so
 * refreshcategory returns before any data is stored.
 */
package com.obmevia.photo.db;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.FinalHttpUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CategoryManager {
	private Context mContext;
	private PhotoApplication mApp;

	private CategoryDB cdb;
	public CategoryManager(Context context,PhotoApplication app){
		mContext=context;
		mApp=app;
		
		cdb=new CategoryDB(context);
	}
	
	public void refreshcategory(){
		// The upper-case tokens are left for mApp.changeurl, and its result is the URL actually
		// requested.
		String url="https://www.photoapp.example/api/cl.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url=mApp.changeurl(url);

		final FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		// The cookie string is read from the application at call time, so the request carries
		// whatever session it holds then.
		fh.addHeader("Cookie",mApp.getCookiestr());
		fh.get(url,
				  new AjaxCallBack<Object>() {
				     @Override
				     public void onLoading(long count, long current) {
				     }
				     @Override
				     public void onStart() {
				     }
				     @Override
				     public void onSuccess(Object t) {
				     	// The body is cast to String, so the reply must arrive as text; failures
				     	// are dropped and the table keeps its previous rows.
				     	cdb.readcategory((String)t);
				     }
				     @Override
				     public void onFailure(Throwable t, int errorNo, String strMsg) {
				     }
				 });
	}
	
	
}
