/*
 * Displays a reward request's cover image and lets the viewer report the photo. The "logo" and
 * "pid" intent extras are read before the views are set up. When logo is empty, no image is loaded
 * and neither tap-to-close nor the report button is wired. Reporting fills the photo id into a URL
 * template, signs it through the application, and sends it as a GET with the stored cookie header,
 * with a progress dialog shown until the request succeeds or fails.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class QsShowActivity extends BaseActivity {

	/**
	 * Created when a report starts and dismissed in both callbacks.
	 */
	private AlertDialog progressDialog;

	private ImageView coverView;
	/**
	 * Loading, empty-URI and failure states all show the same icon; RGB_565 stores two bytes per
	 * pixel instead of four.
	 */
	private DisplayImageOptions imageOptions; //大图片显示配置

    private PhotoApplication app;
	private String logo = ""; //封面图logo
	private String pid = ""; //图片id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover);

		initData();
		initView();
	}

	/**
	 * Must run before initView, which reads logo, pid and the image options.
	 */
	private void initData() {
        app = PhotoApplication.getInstance();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_qs)
				.showImageForEmptyUri(R.drawable.icon_qs)
				.showImageOnFail(R.drawable.icon_qs)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		logo = getIntent().getStringExtra("logo");
		pid = getIntent().getStringExtra("pid");
	}

	private void initView() {
		if (!StringUtils.isEmpty(logo)) {
			coverView = (ImageView)findViewById(R.id.task_cover_show_cover);
			String imgUrl = logo;
			if (!imgUrl.contains("http://")) {
				imgUrl = "http://" + OssConfig.ossBucketHost + "/" + logo;
			}
			ImageLoader.getInstance().displayImage(imgUrl, coverView, imageOptions);

			coverView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("QsShowActivity", "finish");
					finish();
				}
			});

			// The report button is wired only when a cover is present.
			LinearLayout report = (LinearLayout) findViewById(R.id.report);
			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportPhoto(pid);
				}
			});
		}
	}

	private void reportPhoto(String pid) {
		progressDialog = DialogUtils.showUploadDialog(QsShowActivity.this, "正在发送...");

		String url = "https://www.service.example/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The photo id replaces the PHOTO_ID placeholder and SOURCE becomes "1"; this happens
		// before signing, so the signed URL already carries both.
		url = url.replaceAll("PHOTO_ID", pid);
		url = url.replace("SOURCE", "1");
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		// 对URL进行签名
		url = app.buildSignedUrl(url);

		// The request carries the application's stored cookie.
		fh.addHeader("Cookie", app.getCookieJson());
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object o) {
				//TODO check response
				DialogUtils.showMessageDialog(QsShowActivity.this, "举报成功");
				// The dialog is dismissed on success as well as on failure, so it never stays open
				// after the request ends.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressDialog.dismiss();
				DialogUtils.showMessageDialog(QsShowActivity.this, "举报失败");

			}
		});
	}

	@Override
	public void finish() {
		Log.v("QsShowActivity", "finish");
		super.finish();
		// Fades out instead of sliding, unlike the list screens.
		overridePendingTransition(R.anim.nothing, R.anim.fadeout);
	}
}
