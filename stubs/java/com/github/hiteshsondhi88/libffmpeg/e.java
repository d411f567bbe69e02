// Stand-in for the renamed FFmpegAndroid name "libffmpeg.e" = FFmpeg, written from the app's calls
// (videorecoder/QSRecordFragment): af(ctx) = getInstance, a(handler) = loadBinary, handing on to the FFmpeg
// stand-in beside it; its FFmpegNotSupportedException comes out as the renamed b_2.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.a.b_2;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class e {
    private static e instance;
    private final FFmpeg ffmpeg;

    private e(FFmpeg ffmpeg) {
        this.ffmpeg = ffmpeg;
    }

    public static synchronized e af(Context context) {
        if (instance == null) instance = new e(FFmpeg.getInstance(context));
        return instance;
    }

    public void a(k handler) throws b_2 {
        try {
            ffmpeg.loadBinary(handler);
        } catch (FFmpegNotSupportedException ex) {
            throw new b_2(ex.getMessage());
        }
    }
}
