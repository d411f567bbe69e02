// Stand-in for the renamed FFmpegAndroid name "libffmpeg.a.b_2" = FFmpegNotSupportedException, written from
// the app's calls (videorecoder/QSRecordFragment): thrown by e.a(..) when the FFmpeg stand-in throws its own.
package com.github.hiteshsondhi88.libffmpeg.a;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class b_2 extends FFmpegNotSupportedException {
    public b_2(String message) {
        super(message);
    }
}
