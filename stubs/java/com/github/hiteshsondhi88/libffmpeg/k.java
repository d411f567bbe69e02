// Stand-in for the renamed FFmpegAndroid name "libffmpeg.k" = LoadBinaryResponseHandler, written from the
// app's calls (videorecoder/QSRecordFragment): the real handler, under this name.
package com.github.hiteshsondhi88.libffmpeg;

public class k extends LoadBinaryResponseHandler {
}
