// Stand-in for CameraLibrary's (cjt2325) ErrorListener, written from the app's calls.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
