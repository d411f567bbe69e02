/*
 * Reads the body once and closes the response, then either returns the text as is or decodes it
 * with Gson. The choice depends on the type argument the subclass declares.
 */
package com.obmevia.photo.service.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * An OkGo callback that turns the JSON body into T with gson. T is read from the type argument
 * the caller gives (new JsonCallback<LoginUserBean>() {...}); a body that is not such JSON (a bare
 * status number, say) ends in onError.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

	@Override
	public T convertResponse(okhttp3.Response response) throws Throwable {
		ResponseBody body = response.body();
		String json = body == null ? "" : body.string();
		response.close();
		Type type = String.class;
		// Reads the first type argument of the immediate superclass. new
		// DialogCallback<LoginUserBean>(ctx){} gives LoginUserBean, StringDialogCallback gives
		// String, and a non-generic superclass leaves String.
		Type superType = getClass().getGenericSuperclass();
		if (superType instanceof ParameterizedType) {
			type = ((ParameterizedType) superType).getActualTypeArguments()[0];
		}
		if (type == String.class) {
			@SuppressWarnings("unchecked")
			T s = (T) json;
			return s;
		}
		T data = new Gson().fromJson(json, type);
		// Gson returns null for an empty body; throwing here routes that case to onError like the
		// other failures.
		if (data == null) {
			throw new IllegalStateException("empty body");
		}
		return data;
	}
}
