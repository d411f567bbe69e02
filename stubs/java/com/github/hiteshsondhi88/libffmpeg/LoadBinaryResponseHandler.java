// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler, written from the app's calls: the callback the
// app overrides.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onFailure() {
    }
}
