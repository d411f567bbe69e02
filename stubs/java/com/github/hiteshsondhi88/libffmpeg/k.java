// Stand-in for the renamed FFmpegAndroid name "libffmpeg.k" = LoadBinaryResponseHandler, written from the
// app's calls (videorecoder/QSRecordFragment): the handler stand-in beside it, under this name.
package com.github.hiteshsondhi88.libffmpeg;

public class k extends LoadBinaryResponseHandler {
}
