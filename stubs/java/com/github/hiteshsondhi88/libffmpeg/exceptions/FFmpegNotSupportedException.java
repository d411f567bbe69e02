// Stand-in for FFmpegAndroid's FFmpegNotSupportedException, written from the app's calls: what
// FFmpeg.loadBinary throws on a device without the encoder.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
