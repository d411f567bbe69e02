// Stand-in for FFmpegAndroid's FFmpegCommandAlreadyRunningException, written from the app's calls: declared
// by FFmpeg.execute, caught by the app.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
}
