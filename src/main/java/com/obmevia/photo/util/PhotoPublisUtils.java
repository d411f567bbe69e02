/*
 * Uploads one image file as a multipart POST on a background thread, then turns the server's reply
 * into a dialog and handler messages on the UI thread. doInBackground signs the URL given to
 * execute, post sends the file with the app's cookie, and onPostExecute first tells the handler to
 * hide progress before it branches. A reply made only of digits is read as an error code, and any
 * other reply is parsed as JSON. Callers tell outcomes apart by the message what values 2 and 3,
 * sent when the user closes a dialog, and a fromPage of "moments" selects a separate reply
 * handling.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhotoPublisUtils extends AsyncTask<String, Void, String> {

	/**
	 * Sent first in onPostExecute, before any dialog, so the caller can dismiss its progress
	 * indicator.
	 */
	public static final int PROGRESS_CANCEL = 0x000b;

	private Context context;
	private PhotoApplication app;
	private String simagePath;
	private Handler handler;
	private int taskid;

	private String fromPage;

	public PhotoPublisUtils(Context context, String simagePath, Handler handler, int taskid) {
		// The application context must be a PhotoApplication, or this cast throws.
		this.app = (PhotoApplication) context.getApplicationContext();
		this.context = context;
		this.simagePath = simagePath;
		this.handler = handler;
		this.taskid = taskid;
	}

	/* 要上传的朋友圈时重载一个，用来区分来源页面
	 * */
	public PhotoPublisUtils(Context context, String simagePath, Handler handler, int taskid, String fromPage) {
		this.app = (PhotoApplication) context.getApplicationContext();
		this.context = context;
		this.simagePath = simagePath;
		this.handler = handler;
		this.taskid = taskid;
		this.fromPage = fromPage;
	}

	/**
	 * strings[0] is the unsigned endpoint, so execute must get at least one argument; on a
	 * protocol or IO error the result stays empty.
	 */
	@Override
	protected String doInBackground(String... strings) {
		String str = "";
		try {
			str = post(simagePath, app.buildSignedUrl(strings[0]));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(final String result) {
		handler.sendEmptyMessage(PROGRESS_CANCEL);
		// isNumeric also matches the empty string, so a failed request or an empty body lands here
		// with the generic failure text.
		if (isNumeric(result)) {
			String msg1 = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
			if (result.equals("1001")) {
				msg1 = "感谢您的参与，此悬赏的照片已征集完成。";
			} else if (result.equals("2010")) {
				msg1 = "同一个手机，同一个任务，不能上传多张照片。";
			} else if (result.equals("2001")) {       //用户已上传过照片，需要重新审核

				// Finish sends what 3 and share sends what 2; the early return keeps the generic
				// failure dialog below from also appearing.
				DialogUtils.showHadPicDialog(context, "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions() {

					@Override
					public void finish() {
						Message message = handler.obtainMessage();
						message.what = 3;

						handler.sendMessage(message);
					}

					@Override
					public void share() {

						Message message = handler.obtainMessage();
						message.what = 2;

						handler.sendMessage(message);
					}
				});

				return;
			}

			DialogUtils.showFinishDialog(context, msg1, new DialogUtils.DialogActions() {

				@Override
				public void finish() {
					Message message = handler.obtainMessage();
					message.what = 2;

					handler.sendMessage(message);
				}

				@Override
				public void share() {
				}
			});
		} else {
			// Only the moments page shows the server's own msg text; a null or other fromPage
			// takes the success path below.
			if (!StringUtils.isEmpty(fromPage) && fromPage.equals("moments")) {
				try {
					// A reply that is not a JSON object throws and is caught below, so no dialog
					// is shown and no message reaches the handler.
					Object json = new JSONTokener(result).nextValue();
					JSONObject jsonObj = (JSONObject) json;
					boolean isHasStatus = jsonObj.has("stat");
					String status = "";

					if(isHasStatus){
						status = jsonObj.getString("stat");
					}
					String msg = "";

					if (jsonObj.has("msg")) {
						msg = jsonObj.getString("msg");
					}

					// A missing or empty msg falls back to the generic failure text.
					if (msg.equals("")) {
						msg = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
					}

					DialogUtils.showFinishDialog(context, msg, new DialogUtils.DialogActions() {
						@Override
						public void finish() {
							Message message = handler.obtainMessage();
							message.what = 2;
							// The raw reply rides along so the caller can read the server's fields
							// itself.
							message.obj = result;

							handler.sendMessage(message);
						}

						@Override
						public void share() {

						}
					});
				} catch (JSONException jsonException) {

				} catch (ClassCastException castException) {

				}
			} else {
				try {
					Object json = new JSONTokener(result).nextValue();
					JSONObject jsonObj = (JSONObject) json;
					// When the reply carries landscape, it is stored against this task; a non-JSON
					// reply skips this but still reaches the success dialog.
					boolean isHasLand = jsonObj.has("landscape");
					String landscape = "";

					if(isHasLand){
						landscape = jsonObj.getString("landscape");
						app.getTaskManager().savecapture(
								taskid,landscape);
					}
				} catch (JSONException jsonException) {

				} catch (ClassCastException castException) {

				}

				// Tab 101 gets a plain success dialog, and every other tab gets one that offers
				// sharing.
				if (app.selectedTab == 101) {

					DialogUtils.showFinishDialog(context, "照片上传成功",new DialogUtils.DialogActions() {

								@Override
								public void finish() {
									Message message = handler.obtainMessage();
									message.what = 2;

									handler.sendMessage(message);
								}

								@Override
								public void share() {
								}
							});
				} else {
					DialogUtils.showShareOkDialog(context, "照片上传成功,立即将此悬赏分享给好友吧！",new DialogUtils.DialogActions() {
								@Override
								public void finish() {
									Message message = handler.obtainMessage();
									message.what = 2;
									handler.sendMessage(message);
								}

								@Override
								public void share() {
									new DeepLinkIntent(context,"shareImage://" + taskid + "&/&"	+ simagePath);
								}
					});
				}
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * Creates a client per call, sends the file as one part named file, reads the body as UTF-8
	 * and shuts the connection manager down, so the client serves this one request only.
	 */
	public String post(String file, String url)
			throws ClientProtocolException, IOException {

		HttpClient httpClient = HttpUtils.getCustomClient(context);

		httpClient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost httpPost = new HttpPost(url);

		httpPost.addHeader("Cookie", app.getCookieJson());

		File files = new File(file);
		FileBody content = new FileBody(files);

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", content);

		httpPost.setEntity(entity);

		System.out.println("executing request " + httpPost.getRequestLine());
		HttpResponse httpresponse = httpClient.execute(httpPost);
		HttpEntity resEntity = httpresponse.getEntity();
		System.out.println(httpresponse.getStatusLine());
		String result = "";
		// With no response entity the result stays empty, which onPostExecute then treats as a
		// numeric failure.
		if (resEntity != null) {
			result = EntityUtils.toString(resEntity, "utf-8");
		}

		if (resEntity != null) {
			resEntity.consumeContent();
		}

		// When HttpClient instance is no longer needed,
		// shut down the connection manager to ensure
		// immediate deallocation of all system resources
		httpClient.getConnectionManager().shutdown();

		return result;
	}

	/**
	 * Matches zero or more ASCII digits over the whole string, so "" and "2010" give true while
	 * "-1" and "12a" give false; a null argument throws.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}
