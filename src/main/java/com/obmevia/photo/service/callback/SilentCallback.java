package com.obmevia.photo.service.callback;

import com.lzy.okgo.callback.StringCallback;

/**
 * A StringCallback that shows nothing while the request runs; failures are only logged.
 */
public abstract class SilentCallback extends StringCallback {
}
