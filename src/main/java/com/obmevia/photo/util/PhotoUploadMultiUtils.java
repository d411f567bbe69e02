/*
 * Uploads several image files in one multipart POST in the background and reports the outcome to a
 * handler instead of showing dialogs. doInBackground signs the URL given to execute and post sends
 * every path as its own part. onPostExecute then sends UPLOAD_FAILD for an all-digit or empty
 * reply and UPLOAD_SUCCESS otherwise, always with the raw reply as the message object.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmevia.photo.PhotoApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhotoUploadMultiUtils extends AsyncTask<String, Void, String> {

	public static final int PROGRESS_CANCEL = 0x000b;
	/**
	 * The what values the caller's handler receives in onPostExecute.
	 */
	public static final int UPLOAD_SUCCESS = 0x0001;
	public static final int UPLOAD_FAILD = 0x0002;

	private Context context;
	private PhotoApplication app;
	private List<String> paths;
	private Handler handler;
	private int taskid;

	public PhotoUploadMultiUtils(Context context, List<String> paths,
			Handler handler, int taskid) {
		this.app = (PhotoApplication) context.getApplicationContext();
		this.context = context;
		this.paths = paths;
		this.handler = handler;
		this.taskid = taskid;
	}

	/**
	 * strings[0] is the unsigned endpoint; any protocol or IO error leaves the empty string, which
	 * counts as a failure.
	 */
	@Override
	protected String doInBackground(String... strings) {
		String str = "";
		try {
			str = post(paths, app.buildSignedUrl(strings[0]));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onPostExecute(final String result) {

		// An empty reply also matches isNumeric, so a request that threw ends up here as
		// UPLOAD_FAILD with obj "".
		if (isNumeric(result)) {
			Message message = handler.obtainMessage();
			message.what = UPLOAD_FAILD;
			message.obj = result;
			// The bundle attached is empty; the reply itself travels in obj.
			Bundle bundle = new Bundle();
			message.setData(bundle);
			handler.sendMessage(message);
		} else {
			// A landscape value in a JSON reply is stored for this task, but a reply that is not a
			// JSON object still ends in UPLOAD_SUCCESS.
			try {
				Object json = new JSONTokener(result).nextValue();
				JSONObject jsonObj = (JSONObject) json;
				boolean isHasLand = jsonObj.has("landscape");
				String landscape = "";

				if (isHasLand) {
					landscape = jsonObj.getString("landscape");
					app.getTaskManager().savecapture(taskid, landscape);
				}
			} catch (JSONException jsonException) {

			} catch (ClassCastException castException) {

			}

			Message message = handler.obtainMessage();
			message.what = UPLOAD_SUCCESS;
			message.obj = result;
			Bundle bundle = new Bundle();
			message.setData(bundle);
			handler.sendMessage(message);
		}
		super.onPostExecute(result);
	}

	public String post(List<String> files, String url)
			throws ClientProtocolException, IOException {

		HttpClient httpClient = HttpUtils.getCustomClient(context);

		httpClient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost httpPost = new HttpPost(url);

		httpPost.addHeader("Cookie", app.getCookieJson());

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		// Each path becomes its own part, all under the same name file, in list order; an empty
		// list sends no file parts.
		for (String path : files) {
			File file = new File(path);
			FileBody content = new FileBody(file);
			builder.addPart("file", content);
		}

		httpPost.setEntity(builder.build());

		System.out.println("executing request " + httpPost.getRequestLine());
		// The status line is only printed, so a reply body of any HTTP status is handed back the
		// same way.
		HttpResponse httpresponse = httpClient.execute(httpPost);
		HttpEntity resEntity = httpresponse.getEntity();
		System.out.println(httpresponse.getStatusLine());
		String result = "";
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
	 * Whole-string match of zero or more digits, so "" and "1001" give true and "ok" gives false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}
