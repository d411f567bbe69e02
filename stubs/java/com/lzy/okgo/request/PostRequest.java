/*
 * Stand-in for OkGo 3.x's PostRequest (written from the app's calls): a form POST, or a multipart
 * POST once a File parameter is given.
 */
package com.lzy.okgo.request;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends com.lzy.okgo.request.base.Request<T, PostRequest<T>> {

	public PostRequest(String url) {
		super(url);
	}

	@Override
	protected okhttp3.Request.Builder generateRequest(String url) {
		RequestBody body;
		if (fileParams.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, List<String>> p : urlParams.entrySet()) {
				for (String v : p.getValue()) {
					form.add(p.getKey(), v);
				}
			}
			body = form.build();
		} else {
			MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, List<String>> p : urlParams.entrySet()) {
				for (String v : p.getValue()) {
					multi.addFormDataPart(p.getKey(), v);
				}
			}
			for (Map.Entry<String, List<File>> p : fileParams.entrySet()) {
				for (File f : p.getValue()) {
					// Every file part is sent as application/octet-stream in this stub, whereas
					// OkGo guesses each part's media type from the file name.
					multi.addFormDataPart(p.getKey(), f.getName(),
							RequestBody.create(MediaType.parse("application/octet-stream"), f));
				}
			}
			body = multi.build();
		}
		return new okhttp3.Request.Builder().url(url).post(body);
	}
}
