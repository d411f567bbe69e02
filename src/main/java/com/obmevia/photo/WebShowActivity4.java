/*
 * Web page screen that can also show a capture popup. showTaskPopup sets the task id and shows
 * TaskPopupManager's popup at the bottom of the window. The manager reports the choice through
 * messageHandler. A message whose what is 1 or 2 and whose obj holds the task id starts
 * CustomerCaptureActivity with that id and photo source, then dismisses the popup.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.obmevia.photo.widget.TaskPopupManager;

/**
 * The qzweb://test page. Its showcapturewnd:// links open the capture menu for a task; camera (1)
 * or album (2) then goes to CustomerCaptureActivity.
 */
public class WebShowActivity4 extends WebShowActivity2 {
	private TaskPopupManager captureDialog;
	private PopupWindow popupWindow;
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Other message codes and a null obj are ignored, and obj must be an Integer for the
			// cast.
			if ((msg.what == 1 || msg.what == 2) && msg.obj != null) {
				Intent intent = new Intent(WebShowActivity4.this, CustomerCaptureActivity.class);
				intent.putExtra("taskid", (Integer) msg.obj);
				intent.putExtra("photosource", msg.what);
				startActivity(intent);
				popupWindow.dismiss();
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applies the same empty-flag default as WebShowActivity, set before super.onCreate.
		if (getIntent().getStringExtra("flag") == null) getIntent().putExtra("flag", "");
		super.onCreate(savedInstanceState);
		// Built after super.onCreate, so the popup manager gets an activity that is already set
		// up.
		captureDialog = new TaskPopupManager(this, (PhotoApplication) getApplication(), messageHandler);
	}

	public void showTaskPopup(int taskid) {
		captureDialog.setTaskid(taskid);
		// The handler dismisses whichever popup this line last stored.
		popupWindow = captureDialog.getCapturePopup();
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
