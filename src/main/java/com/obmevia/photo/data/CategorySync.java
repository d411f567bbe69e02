/*
 * Fetches the category list over HTTP and hands the raw response to CategoryDao for storage. The
 * URL is signed by PhotoApplication and the session cookie attached before the GET. Only a
 * successful response does anything; progress, start and failure callbacks are empty, so a failed
 * sync leaves the local category table as it was.
 */
package com.obmevia.photo.data;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.FinalHttpUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CategorySync {

	private Context mContext;
	private PhotoApplication app;
	private CategoryDao categoryDao;

	public CategorySync(Context mContext, PhotoApplication app) {
		super();
		this.mContext = mContext;
		this.app = app;
		categoryDao = new CategoryDao(mContext);
	}

	/***
	 * 加载类型列表数据
	 */
	public void loadCategories() {
		String url = "https://www.photo-app.example/qz/cl.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = app.buildSignedUrl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		// 带上用户身份认证
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			
			@Override
			public void onLoading(long count, long current) {
				
			}

			@Override
			public void onSuccess(Object t) {
				// Casts the response to String; the parsing and database writes happen inside
				// saveCategories.
				categoryDao.saveCategories((String) t);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			
			}

		});
	}
}
