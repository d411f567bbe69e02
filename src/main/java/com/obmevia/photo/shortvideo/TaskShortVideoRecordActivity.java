/*
 * Intercepts every startActivityForResult of the inherited recording flow. Only an Intent that
 * targets QSRecordPublishActivity by explicit component is redirected, and it keeps its extras and
 * request code.
 */
package com.obmevia.photo.shortvideo;

import android.content.Intent;

import com.obmevia.photo.moments.QSRecordActivity3;
import com.obmevia.photo.moments.QSRecordPublishActivity;

/**
 * 短视频任务录制: records the clip as QSRecordActivity3 does, then hands the video and cover to
 * TaskShortVideoPublishActivity with this task's "taskid" (a String) instead of the 求赏 publish
 * screen.
 */
public class TaskShortVideoRecordActivity extends QSRecordActivity3 {

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Implicit intents have no component and pass through untouched.
		if (intent.getComponent() != null
				&& QSRecordPublishActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent.setClass(this, TaskShortVideoPublishActivity.class);
			intent.putExtra("taskid", getIntent().getStringExtra("taskid"));
		}
		super.startActivityForResult(intent, requestCode);
	}
}
