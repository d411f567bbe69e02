// Stand-in for MP3Recorder (com.czt.mp3recorder), written from the app's calls. Audio recording is a device:
// this plain stand-in keeps the recording state and time and writes an empty file at the target path.
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private final File mRecordFile;
    private boolean mIsRecording;
    private long mStartTime;
    private long mTotalTime;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mIsRecording) return;
        File dir = mRecordFile.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        new java.io.FileOutputStream(mRecordFile).close();
        mStartTime = System.currentTimeMillis();
        mTotalTime = 0;
        mIsRecording = true;
    }

    public void stop() {
        if (!mIsRecording) return;
        mTotalTime = System.currentTimeMillis() - mStartTime;
        mIsRecording = false;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /** Recorded time in ms: the running time while recording, else that of the last recording. */
    public long getTotalTime() {
        return mIsRecording ? System.currentTimeMillis() - mStartTime : mTotalTime;
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
    }

    public interface VolumeChangeListener {
        void currentVolume(int volume);

        void noneVolume();
    }
}
