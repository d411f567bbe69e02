/*
 * AsyncTask upload: execute(url) runs doInBackground off the main thread, which signs the URL and
 * posts the multipart body; onPostExecute then runs on the main thread, reads the reply and
 * messages the handler. The first constructor uploads the single file at path. The second takes a
 * map of parts, and its "file" entry becomes path for the reply bundle. A reply that carries
 * "landscape" is stored with the task manager under taskid.
 */
package com.obmevia.photo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmevia.photo.PhotoApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Uploads one photo (part "file"), or a map of parts where values naming an existing file go as
 * files and the rest as text, with the user's cookie. Reports through the handler: first
 * PROGRESS_CANCEL, then UPLOAD_SUCCESS or, for a bare-number reply, UPLOAD_FAILD; obj is the raw
 * reply and the data bundle holds "delImgPath", the uploaded file.
 */
public class PhotoUploadUtils extends AsyncTask<String, Void, String> {

	/**
	 * Message codes for the handler's what field.
	 */
	public static final int PROGRESS_CANCEL = 0x000b;
	public static final int UPLOAD_SUCCESS = 0x0001;
	public static final int UPLOAD_FAILD = 0x0002;

	private Context context;
	private PhotoApplication app;
	private String path;
	private Handler handler;
	private int taskid;
	private String method = "POST";
	private Map<String, String> parts;

	public PhotoUploadUtils(Context context, String path, Handler handler, int taskid) {
		// The application context must be a PhotoApplication, or this cast throws.
		this.app = (PhotoApplication) context.getApplicationContext();
		this.context = context;
		this.path = path;
		this.handler = handler;
		this.taskid = taskid;
	}

	public PhotoUploadUtils(Context context, Handler handler, int taskid, String method, Map<String, String> parts) {
		// parts must not be null here. In this mode path only supplies the "delImgPath" value in
		// the bundle.
		this(context, parts.get("file"), handler, taskid);
		this.method = method;
		this.parts = parts;
	}

	@Override
	protected String doInBackground(String... strings) {
		try {
			// strings[0] is the URL given to execute. If none is given, the index error is caught,
			// the result is "" and it is reported as UPLOAD_FAILD.
			return post(app.buildSignedUrl(strings[0]));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Sent before the result on every outcome, so the receiver can close a progress view
		// first.
		send(PROGRESS_CANCEL, result);
		// A reply of digits only, such as "-1", or an empty one counts as failure.
		if (StringUtils.isNumeric(result) || StringUtils.isEmpty(result)) {
			send(UPLOAD_FAILD, result);
		} else {
			try {
				// A reply that is not a JSON object falls into the empty catch and still counts as
				// success.
				JSONObject jsonObj = (JSONObject) new JSONTokener(result).nextValue();
				if (jsonObj.has("landscape")) {
					app.getTaskManager().savecapture(taskid, jsonObj.getString("landscape"));
				}
			} catch (Exception e) {
			}
			send(UPLOAD_SUCCESS, result);
		}
		super.onPostExecute(result);
	}

	private void send(int what, String result) {
		// A fresh message each time, since a message handed to sendMessage then belongs to the
		// queue.
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = result;
		Bundle bundle = new Bundle();
		bundle.putString("delImgPath", path);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	private String post(String url) throws Exception {
		HttpClient httpClient = HttpUtils.getCustomClient(context);
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Cookie", app.getCookieJson());
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(Charset.forName("UTF-8"));
		if (parts == null) {
			builder.addPart("file", new FileBody(new File(path)));
		} else {
			for (Map.Entry<String, String> e : parts.entrySet()) {
				String v = e.getValue() == null ? "" : e.getValue();
				// A value that names an existing regular file is sent as a file part.
				// {"file":"/sdcard/a.jpg","title":"x"}, for example, gives one file part and one
				// text part. A text value that equals a real path would also go as a file.
				if (new File(v).isFile()) {
					builder.addPart(e.getKey(), new FileBody(new File(v)));
				} else {
					builder.addTextBody(e.getKey(), v, ContentType.create("text/plain", "UTF-8"));
				}
			}
		}
		httpPost.setEntity(builder.build());
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();
		String result = resEntity == null ? "" : EntityUtils.toString(resEntity, "utf-8");
		// Shut down only after the body is read, since the body streams from the connection.
		httpClient.getConnectionManager().shutdown();
		return result;
	}
}
