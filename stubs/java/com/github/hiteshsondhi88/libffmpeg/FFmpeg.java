// Stand-in for FFmpegAndroid's FFmpeg, written from the app's calls (moments/QSRecordActivity3,
// mine/WillRecordActivity, videorecoder/QSRecordFragment): the encoder binary is part of a device, and
// this one has none, so loadBinary answers "not supported" as the library does on such a device; execute
// fails.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        throw new FFmpegNotSupportedException("Device not supported");
    }

    public void execute(String[] command, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        // Only onFailure runs, synchronously; the library works in the background and also calls
        // onStart and onFinish.
        handler.onFailure("Device not supported");
    }
}
