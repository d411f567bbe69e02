// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler, written from the app's calls: the callbacks
// the app overrides.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
