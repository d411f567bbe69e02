/*
 * Multipart upload run on the calling thread. It takes a fresh client from HttpUtils, posts files
 * and text fields to the signed URL, reads the reply as UTF-8 and always shuts the client down.
 */
package com.obmevia.photo.util;

import com.obmevia.photo.PhotoApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous multipart upload of several files (each as part "file") with text parameters and
 * the user's cookie. Returns the reply, or "" on failure. Call it off the main thread.
 */
public class PhotoUploadUtil {

	public static String MyUploadMultiFileSync(String url, List<String> files, Map<String, String> params) {
		PhotoApplication app = PhotoApplication.getInstance();
		// A new client on every call; the finally block closes its connections.
		HttpClient httpClient = HttpUtils.getCustomClient(app);
		try {
			HttpPost httpPost = new HttpPost(app.buildSignedUrl(url));
			httpPost.addHeader("Cookie", app.getCookieJson());
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName("UTF-8"));
			if (files != null) {
				for (String path : files) {
					// Every path becomes a part with the same name, "file", so the server sees a
					// repeated field.
					builder.addPart("file", new FileBody(new File(path)));
				}
			}
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value is sent as an empty field rather than dropped.
					builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(),
							ContentType.create("text/plain", "UTF-8"));
				}
			}
			httpPost.setEntity(builder.build());
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The body is read before the finally block shuts down the connection manager, which
			// would close the stream the body comes from. An empty body gives "".
			return entity == null ? "" : EntityUtils.toString(entity, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether a network error or a missing file, ends as "", the same as an
			// empty reply.
			return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
