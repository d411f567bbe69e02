/*
 * Builds and caches the app's pop-up menus (capture, comic and doodle, audio recording, share,
 * delete, manage, user-head options and a price entry) and turns each button tap into an
 * android.os.Message for a Handler. Each getter inflates its layout once, stores the PopupWindow
 * in a field and returns the same instance afterwards, so most listeners are wired only on the
 * first call. Callers set taskid, tuid or photoId through the setters, and the listeners read
 * those fields at tap time, so the latest values are sent even after the window exists. Messages
 * go to the Handler given to the constructor; where that is null, several menus instead cast the
 * Context to the hosting activity and use its public handler field.
 */
package com.obmevia.photo.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskActivity;
import com.obmevia.photo.TaskAudioActivity2;
import com.obmevia.photo.TaskBigWinnerActivity;
import com.obmevia.photo.TaskDYJActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskManHuaActivity;
import com.obmevia.photo.TaskTietuActivity;
import com.obmevia.photo.TaskTuyaActivity;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.util.DisplayUtil;

public class PopWindow {
	/**
	 * Shared by getCapturWnd and getAudioWnd. Whichever runs first decides the layout, and the
	 * other then returns that same window.
	 */
	private PopupWindow captureWnd;
	private PopupWindow captureWnd1;
	private PopupWindow momentsCapturWnd;
	private PopupWindow momentsCapturWndWithMH;
	private PopupWindow momentsMHWnd;
	private PopupWindow shareWnd;
	private PopupWindow sharepicsWnd;
	private PopupWindow delWnd;
	private PopupWindow headOptionWnd;
	private PopupWindow yiFenWindow;
	private PopupWindow manageWindow;

	/**
	 * Target for most messages, and only the three-argument constructor sets it. getDelWnd,
	 * getManageWnd, showYiFenWnd and getHeadOptionWindow send to it without a fallback, so with
	 * another constructor their taps throw NullPointerException.
	 */
	private Handler mhandler;
	/**
	 * Used for inflating and, in several listeners, cast to a specific activity class to reach its
	 * handler or share fields. It must therefore be an Activity of the expected type, not an
	 * application context.
	 */
	private Context mycontext;
	public boolean mStartRecording = true;
	public boolean mStartPlaying = true;
	/**
	 * Read by the listeners at tap time. The capture menus send it as msg.obj (a boxed Integer),
	 * while the manage and price menus send it as arg1.
	 */
	private int taskid;
	private int photoId;
	/**
	 * Sent as msg.arg2 with every message from the capture and comic menus.
	 */
	private int tuid;
	/**
	 * Only getSharePicsWnd reads it (its menuindex), so the constructors without it suit callers
	 * that never open that window.
	 */
	private PhotoApplication app;

	/**
	 * Leaves app and mhandler null. It fits only menus whose listeners fall back to the host
	 * activity's handler, or that only dismiss.
	 */
	public PopWindow(Context context) {
		mycontext = context;
	}

	public PopWindow(Context context, PhotoApplication ap) {
		mycontext = context;
		app = ap;
	}

	public PopWindow(Context context, PhotoApplication ap, Handler handler) {
		mycontext = context;
		app = ap;
		mhandler = handler;
	}

	public void setTaskid(int id) {
		taskid = id;
	}

	public void setTUid(int id) {
		tuid = id;
	}

	/**
	 * Full-screen menu built from capture_menu and cached in captureWnd. Its cancel button
	 * dismisses the window.
	 */
	public PopupWindow getCapturWnd() {
		if (captureWnd == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.capture_menu, null);
			captureWnd = new PopupWindow(mycontext);
			// A non-null background together with setOutsideTouchable lets a tap outside the
			// content dismiss the window, and setFocusable lets the back key do the same. Every
			// getter below repeats this setup.
			captureWnd.setBackgroundDrawable(new BitmapDrawable());
			captureWnd.setFocusable(true);
			captureWnd.setTouchable(true);
			captureWnd.setOutsideTouchable(true);
			captureWnd.setContentView(view);
			// MATCH_PARENT in both directions makes the popup fill the window it is shown over;
			// the layout decides where the buttons sit.
			captureWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			captureWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			// popuStyle supplies the show and hide animations for the popup.
			captureWnd.setAnimationStyle(R.style.popuStyle);

			Button cbtn = (Button) view.findViewById(R.id.capturecapture);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			Button ubtn = (Button) view.findViewById(R.id.capturelocal);
			ubtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					captureWnd.dismiss();
				}
			});
		}

		return captureWnd;
	}
	/**
	 * Small head-option menu for a user given by id. The window is shared with the UserInfos
	 * overload. The letter entry sends what 3 and the visit entry sends what 4, both with arg1 =
	 * userid.
	 */
	public PopupWindow getHeadOptionWindow(final int userid){
		if (headOptionWnd == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.head_option_menu, null);

			headOptionWnd = new PopupWindow(mycontext);
			headOptionWnd.setBackgroundDrawable(new BitmapDrawable());
			headOptionWnd.setFocusable(true);
			headOptionWnd.setTouchable(true);
			headOptionWnd.setOutsideTouchable(true);
			headOptionWnd.setContentView(view);
			headOptionWnd.setWidth(DisplayUtil.dip2px(mycontext, 120));
			headOptionWnd.setHeight(DisplayUtil.dip2px(mycontext, 40));

		}
		// Placed outside the null check so listeners are set on every call. This replaces those
		// from any earlier call, including the other overload, so the captured userid is always
		// the current one.
		View view= headOptionWnd.getContentView();
		LinearLayout letterBtn= (LinearLayout) view.findViewById(R.id.head_option_menu_letter);
		letterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg=mhandler.obtainMessage();
				msg.what=3;
				msg.arg1=userid;
				mhandler.sendMessage(msg);
			}
		});
		LinearLayout visiteBtn= (LinearLayout) view.findViewById(R.id.head_option_menu_visite);
		visiteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg=mhandler.obtainMessage();
				msg.what=4;
				msg.arg1=userid;
				mhandler.sendMessage(msg);
			}
		});

		return headOptionWnd;
	}
	/**
	 * Same window and message codes as the int overload, but the tapped user travels as msg.obj (a
	 * UserInfos) instead of arg1. A handler serving both overloads must check which field is
	 * filled.
	 */
	public PopupWindow getHeadOptionWindow(final UserInfos user){
		if (headOptionWnd == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.head_option_menu, null);

			headOptionWnd = new PopupWindow(mycontext);
			headOptionWnd.setBackgroundDrawable(new BitmapDrawable());
			headOptionWnd.setFocusable(true);
			headOptionWnd.setTouchable(true);
			headOptionWnd.setOutsideTouchable(true);
			headOptionWnd.setContentView(view);
			headOptionWnd.setWidth(DisplayUtil.dip2px(mycontext, 120));
			headOptionWnd.setHeight(DisplayUtil.dip2px(mycontext, 40));

		}
		// Overwrites the listeners left by the int overload, so after this call taps carry obj and
		// leave arg1 at 0.
		View view= headOptionWnd.getContentView();
		LinearLayout letterBtn= (LinearLayout) view.findViewById(R.id.head_option_menu_letter);
		letterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg=mhandler.obtainMessage();
				msg.what=3;
				msg.obj=user;
				mhandler.sendMessage(msg);
			}
		});
		LinearLayout visiteBtn= (LinearLayout) view.findViewById(R.id.head_option_menu_visite);
		visiteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg=mhandler.obtainMessage();
				msg.what=4;
				msg.obj=user;
				mhandler.sendMessage(msg);
			}
		});

		return headOptionWnd;
	}


	/**
	 * Uses the same capture_menu layout as getCapturWnd, cached in its own field. The capture
	 * button sends what 1 and the local-pick button sends what 2, each with obj = taskid and arg2
	 * = tuid.
	 */
	public PopupWindow getCapturWnd1() {
		if (captureWnd1 == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.capture_menu, null);

			captureWnd1 = new PopupWindow(mycontext);
			captureWnd1.setBackgroundDrawable(new BitmapDrawable());
			captureWnd1.setFocusable(true);
			captureWnd1.setTouchable(true);
			captureWnd1.setOutsideTouchable(true);
			captureWnd1.setContentView(view);
			captureWnd1.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			captureWnd1.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			captureWnd1.setAnimationStyle(R.style.popuStyle);

			Button cbtn = (Button) view.findViewById(R.id.capturecapture);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without an explicit handler, fall back to the hosting activity's handler
					if (mhandler == null) {
						// The cast chain tries TaskBigWinnerActivity, then TaskDYJActivity, and
						// otherwise assumes TaskActivity; any other host throws ClassCastException
						// here. Example: hosted in TaskDYJActivity, the first test fails, the
						// second succeeds, and that activity's handler receives what 1.
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						// taskid is boxed when the tap happens, so a setTaskid call made after the
						// window was built still takes effect.
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 1;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});
			Button ubtn = (Button) view.findViewById(R.id.capturelocal);
			ubtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});
			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only dismisses the window. No message is sent, so the handler is not told
					// the menu closed.
					captureWnd1.dismiss();
				}
			});
		}

		return captureWnd1;
	}

	/**
	 * Uses capture_menu2, which adds comic (manhua1) and doodle (tuya) buttons to the capture and
	 * local buttons. With an injected handler the codes are 1 capture, 2 local, 5 comic and 6
	 * doodle, each with obj = taskid and arg2 = tuid.
	 */
	public PopupWindow getMomentsCapturWnd() {//拍照或者漫画
		if (momentsCapturWnd == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.capture_menu2, null);

			momentsCapturWnd = new PopupWindow(mycontext);
			momentsCapturWnd.setBackgroundDrawable(new BitmapDrawable());
			momentsCapturWnd.setFocusable(true);
			momentsCapturWnd.setTouchable(true);
			momentsCapturWnd.setOutsideTouchable(true);
			momentsCapturWnd.setContentView(view);
			momentsCapturWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			momentsCapturWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			momentsCapturWnd.setAnimationStyle(R.style.popuStyle);

			Button cbtn = (Button) view.findViewById(R.id.capturecapture);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						// Same fallback chain as in getCapturWnd1, so without mhandler the host
						// must again be one of those three activity types.
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 1;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});

			Button ubtn = (Button) view.findViewById(R.id.capturelocal);
			ubtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});
			Button mbtn = (Button) view.findViewById(R.id.manhua1);
			mbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						// Code 5 marks the comic choice for the injected handler.
						msg.what = 5;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});
			Button tbtn = (Button) view.findViewById(R.id.tuya);
			tbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						// Code 6 marks the doodle choice for the injected handler.
						msg.what = 6;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});
			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					momentsCapturWnd.dismiss();
				}
			});
		}



		return momentsCapturWnd;
	}

	/**
	 * Variant on capture_menu3 with capture, local and comic buttons but no doodle button. Its
	 * codes and payloads match getMomentsCapturWnd.
	 */
	public PopupWindow getMomentsCapturWndWithMH() {//拍照或者漫画
		if (momentsCapturWndWithMH == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.capture_menu3, null);

			momentsCapturWndWithMH = new PopupWindow(mycontext);
			momentsCapturWndWithMH.setBackgroundDrawable(new BitmapDrawable());
			momentsCapturWndWithMH.setFocusable(true);
			momentsCapturWndWithMH.setTouchable(true);
			momentsCapturWndWithMH.setOutsideTouchable(true);
			momentsCapturWndWithMH.setContentView(view);
			momentsCapturWndWithMH.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			momentsCapturWndWithMH.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			momentsCapturWndWithMH.setAnimationStyle(R.style.popuStyle);

			Button cbtn = (Button) view.findViewById(R.id.capturecapture);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 1;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});

			Button ubtn = (Button) view.findViewById(R.id.capturelocal);
			ubtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});
			Button mbtn = (Button) view.findViewById(R.id.manhua1);
			mbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 5;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});

			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					momentsCapturWndWithMH.dismiss();
				}
			});
		}



		return momentsCapturWndWithMH;
	}

	/**
	 * Comic-only variant on capture_menu4: one button that sends code 5 to the injected handler,
	 * plus cancel.
	 */
	public PopupWindow getMomentsMHWnd() {
		if (momentsMHWnd == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.capture_menu4, null);

			momentsMHWnd = new PopupWindow(mycontext);
			momentsMHWnd.setBackgroundDrawable(new BitmapDrawable());
			momentsMHWnd.setFocusable(true);
			momentsMHWnd.setTouchable(true);
			momentsMHWnd.setOutsideTouchable(true);
			momentsMHWnd.setContentView(view);
			momentsMHWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			momentsMHWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			momentsMHWnd.setAnimationStyle(R.style.popuStyle);

			Button mbtn = (Button) view.findViewById(R.id.manhua1);
			mbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mhandler == null) {
						Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler
								: mycontext instanceof TaskDYJActivity ? ((TaskDYJActivity) mycontext).handler
								: ((TaskActivity) mycontext).handler;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = taskid;
						msg.arg2=tuid;
						handler.sendMessage(msg);
					} else {
						Message msg = mhandler.obtainMessage();
						msg.what = 5;
						msg.obj = taskid;
						msg.arg2=tuid;
						mhandler.sendMessage(msg);
					}
				}
			});

			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					momentsMHWnd.dismiss();
				}
			});
		}



		return momentsMHWnd;
	}

	/**
	 * Recording panel from audio_menu. Every listener casts the context to TaskAudioActivity2 and
	 * ignores mhandler, so the host must be that activity. Codes are 11 for the record toggle, 12
	 * preview, 13 upload and 14 cancel. The window is stored in captureWnd, which getCapturWnd
	 * shares.
	 */
	public PopupWindow getAudioWnd() {
		if (captureWnd == null) {

			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.audio_menu, null);

			captureWnd = new PopupWindow(mycontext);
			captureWnd.setBackgroundDrawable(new BitmapDrawable());
			captureWnd.setFocusable(true);
			captureWnd.setTouchable(true);
			captureWnd.setOutsideTouchable(true);
			captureWnd.setContentView(view);
			captureWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			captureWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			captureWnd.setAnimationStyle(R.style.popuStyle);


			// Declared final so the cancel listener can reset its label.
			final Button cbtn = (Button) view.findViewById(R.id.audio_record_btn);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label doubles as state: when it shows 录音 (record) it switches to 停止
					// (stop), otherwise it switches back. The handler gets the same code 11 either
					// way and must track the recording state itself.
					if(cbtn.getText().equals("录音"))
					{
						cbtn.setText("停止");
					}
					else
					{
						cbtn.setText("录音");
					}
					Handler handler = ((TaskAudioActivity2) mycontext).handler;
					Message msg = handler.obtainMessage();
					msg.what = 11;
					msg.obj = taskid;
					handler.sendMessage(msg);
				}
			});


			final Button ubtn = (Button) view.findViewById(R.id.audio_preplay_btn);
			ubtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler = ((TaskAudioActivity2) mycontext).handler;
					Message msg = handler.obtainMessage();
					msg.what = 12;
					// The tapped view itself is sent instead of taskid, so the handler can read or
					// change the preview button.
					msg.obj = v;
					handler.sendMessage(msg);
				}
			});
			Button abtn = (Button) view.findViewById(R.id.audio_upload_btn);
			abtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler = ((TaskAudioActivity2) mycontext).handler;
					Message msg = handler.obtainMessage();
					msg.what = 13;
					msg.obj = taskid;
					handler.sendMessage(msg);
				}
			});

			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first, then restores both labels to their idle text so the next
					// opening starts fresh. It then sends 14 with taskid to tell the activity the
					// panel closed.
					captureWnd.dismiss();
					cbtn.setText("录音");
					ubtn.setText("试听");
					Handler handler = ((TaskAudioActivity2) mycontext).handler;
					Message msg = handler.obtainMessage();
					msg.what = 14;
					msg.obj = taskid;
					handler.sendMessage(msg);
				}
			});
		}

		return captureWnd;
	}

	/**
	 * Share menu from share_menu with four service buttons and cancel; the cancel button dismisses
	 * it.
	 */
	public PopupWindow getShareWnd() {
		if (shareWnd == null) {
			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.share_menu, null);

			shareWnd = new PopupWindow(mycontext);
			shareWnd.setBackgroundDrawable(new BitmapDrawable());
			shareWnd.setFocusable(true);
			shareWnd.setTouchable(true);
			shareWnd.setOutsideTouchable(true);
			shareWnd.setContentView(view);
			shareWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			shareWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			shareWnd.setAnimationStyle(R.style.popuStyle);

			Button qqzonebtn = (Button) view.findViewById(R.id.share_qqzone);
			Button weixinbtn = (Button) view.findViewById(R.id.share_weixin);
			Button weibobtn = (Button) view.findViewById(R.id.share_weibo);
			Button renrenbtn = (Button) view.findViewById(R.id.share_renren);
			Button cancelbtn = (Button) view.findViewById(R.id.share_cancel);
			qqzonebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			weixinbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			weibobtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			renrenbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWnd.dismiss();
				}
			});
		}

		return shareWnd;
	}

	/**
	 * Share dialog with a title and a description field. The title is written on every call and
	 * the description cleared, so the cached window never shows the previous share's text.
	 */
	public PopupWindow getSharePicsWnd(String title) {
		if (sharepicsWnd == null) {
			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.share_pics_dialog, null);
			sharepicsWnd = new PopupWindow(mycontext);
			sharepicsWnd.setBackgroundDrawable(new BitmapDrawable());
			sharepicsWnd.setFocusable(true);
			sharepicsWnd.setTouchable(true);
			sharepicsWnd.setOutsideTouchable(true);
			sharepicsWnd.setContentView(view);
			sharepicsWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			sharepicsWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			sharepicsWnd.setAnimationStyle(R.style.popuStyle);
			Button sbtn = (Button) view.findViewById(R.id.share_pics_btn);

			final TextView titletv = (TextView) sharepicsWnd.getContentView()
					.findViewById(R.id.share_pics_title);
			final TextView destv = (TextView) sharepicsWnd.getContentView()
					.findViewById(R.id.share_pics_des);
			// Only matters on the call that creates the window; the reset after the if block
			// writes the title again anyway.
			titletv.setText(title);


			sbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picks the handler by instanceof in the order shown, then uses app.menuindex
					// == 10 for TaskHistoryActivity and otherwise TaskActivity. The casts run at
					// tap time, so the host must match one of these types or ClassCastException is
					// thrown.
					Handler handler = mycontext instanceof TaskBigWinnerActivity ? ((TaskBigWinnerActivity) mycontext).handler :
							mycontext instanceof TaskManHuaActivity ? ((TaskManHuaActivity) mycontext).handler :
									mycontext instanceof TaskTuyaActivity ? ((TaskTuyaActivity) mycontext).handler :
											mycontext instanceof TaskTietuActivity ? ((TaskTietuActivity) mycontext).handler :
													mycontext instanceof TaskAudioActivity2 ? ((TaskAudioActivity2) mycontext).handler :
													app.menuindex == 10 ?
														((TaskHistoryActivity) mycontext).handler
												: ((TaskActivity) mycontext).handler;
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = taskid;
					// TaskBigWinnerActivity receives the title and description in a Bundle under
					// the keys title and des. Every other branch writes them into public fields of
					// the activity before sending, so the handler sees them when code 5 arrives.
					if(mycontext instanceof TaskBigWinnerActivity)
					{
						Bundle bun = new Bundle();
						bun.putString("title", titletv.getText().toString());
						bun.putString("des", destv.getText().toString());
						msg.setData(bun);
					handler.sendMessage(msg);
				}
					else if(app.menuindex == 10)
					{
						((TaskHistoryActivity) mycontext).sharetitle = titletv.getText().toString();
						((TaskHistoryActivity) mycontext).shareText = destv.getText().toString();
						// From this branch on, the casts follow app.menuindex rather than
						// instanceof, so menuindex must match the hosting activity's type or the
						// cast throws ClassCastException.
						handler.sendMessage(msg);
					}
					else if(app.menuindex == 18){
						((TaskManHuaActivity) mycontext).sharetitle = titletv.getText().toString();
						((TaskManHuaActivity) mycontext).shareText = destv.getText().toString();
						handler.sendMessage(msg);
					}
					else if(app.menuindex == 22){
						((TaskTuyaActivity) mycontext).sharetitle = titletv.getText().toString();
						((TaskTuyaActivity) mycontext).sharedes = destv.getText().toString();
						// Example: the host is TaskTuyaActivity with menuindex 22. The instanceof
						// chain yields its handler, this branch stores the text in sharetitle and
						// sharedes, and code 5 with obj = taskid is sent.
						handler.sendMessage(msg);
					}
					else if(app.menuindex == 25){
						((TaskTietuActivity) mycontext).sharetitle = titletv.getText().toString();
						((TaskTietuActivity) mycontext).shareText = destv.getText().toString();
						handler.sendMessage(msg);
					}
					else if(app.menuindex == 19){
						((TaskAudioActivity2) mycontext).sharetitle = titletv.getText().toString();
						((TaskAudioActivity2) mycontext).shareText = destv.getText().toString();
						handler.sendMessage(msg);
					}
					else{
						((TaskActivity) mycontext).sharetitle = titletv.getText().toString();
						((TaskActivity) mycontext).shareText = destv.getText().toString();
						// Any menuindex not listed above lands here and needs a TaskActivity host.
						handler.sendMessage(msg);
					}

					// Dismissed after sending. The message is only queued, so the handler runs
					// after this click returns.
					sharepicsWnd.dismiss();
				}
			});
			Button cancelbtn = (Button) view.findViewById(R.id.share_pics_cancel_btn);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sharepicsWnd.dismiss();
				}
			});
		}

		// Runs on every call, cached or not: it refreshes the title and clears the description.
		TextView tv = (TextView) sharepicsWnd.getContentView().findViewById(
				R.id.share_pics_title);
		tv.setText(title);
		tv = (TextView) sharepicsWnd.getContentView().findViewById(
				R.id.share_pics_des);
		tv.setText("");

		return sharepicsWnd;
	}

	/**
	 * Delete confirmation. The delete button sends what 2 with arg1 = photoId to the injected
	 * handler and leaves the window open. Call setPhotoId before the tap, because the field is
	 * read at tap time.
	 */
	public PopupWindow getDelWnd() {
		if (delWnd == null) {
			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.del_menu, null);

			delWnd = new PopupWindow(mycontext);
			delWnd.setBackgroundDrawable(new BitmapDrawable());
			delWnd.setFocusable(true);
			delWnd.setTouchable(true);
			delWnd.setOutsideTouchable(true);
			delWnd.setContentView(view);
			delWnd.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			delWnd.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			delWnd.setAnimationStyle(R.style.popuStyle);

			Button cbtn = (Button) view.findViewById(R.id.delete_btn);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = mhandler.obtainMessage();
					msg.what = 2;
					msg.arg1 = photoId;
					mhandler.sendMessage(msg);
				}
			});

			Button cancelbtn = (Button) view.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delWnd.dismiss();
				}
			});
		}

		return delWnd;
	}
	/**
	 * Manage menu on manage_menu. The award button sends 7 and the delete button sends 8, both
	 * with arg1 = taskid.
	 */
	public PopupWindow getManageWnd() {
		if (manageWindow == null) {
			View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(
					R.layout.manage_menu, null);

			manageWindow = new PopupWindow(mycontext);
			manageWindow.setBackgroundDrawable(new BitmapDrawable());
			manageWindow.setFocusable(true);
			manageWindow.setTouchable(true);
			manageWindow.setOutsideTouchable(true);
			manageWindow.setContentView(view);
			manageWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			manageWindow.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			manageWindow.setAnimationStyle(R.style.popuStyle);

			RelativeLayout abtn = (RelativeLayout) view.findViewById(R.id.award_btn);
			abtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = mhandler.obtainMessage();
					msg.what = 7;
					msg.arg1=taskid;
					// sendToTarget delivers to the handler that obtainMessage bound the message
					// to, so this has the same effect as mhandler.sendMessage.
					msg.sendToTarget();
				}
			});

			RelativeLayout cbtn = (RelativeLayout) view.findViewById(R.id.delete_btn);
			cbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = mhandler.obtainMessage();
					msg.what = 8;
					msg.arg1=taskid;
					msg.sendToTarget();
				}
			});

			RelativeLayout cancelbtn = (RelativeLayout) view.findViewById(R.id.cancel);
			cancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					manageWindow.dismiss();
				}
			});
		}
		return manageWindow;
	}
	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	/**
	 * Builds and caches the wnd_yifen window and returns it without showing it; the caller must
	 * show it.
	 */
	public PopupWindow showYiFenWnd() {
		if (yiFenWindow == null) {
			View view = LayoutInflater.from(mycontext).inflate(
					R.layout.wnd_yifen, null);

			yiFenWindow = new PopupWindow(mycontext);
			yiFenWindow.setBackgroundDrawable(new BitmapDrawable());
			yiFenWindow.setFocusable(true);
			yiFenWindow.setTouchable(true);
			yiFenWindow.setOutsideTouchable(true);
			yiFenWindow.setContentView(view);
			yiFenWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
			yiFenWindow.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
			yiFenWindow.setAnimationStyle(R.style.popuStyle);

			// Read when OK is tapped. The raw text is sent unparsed as msg.obj, so the handler
			// must cope with empty or non-numeric input.
			final EditText price = (EditText) view
					.findViewById(R.id.money);

			TextView btn1fen = (TextView) view
					.findViewById(R.id.btn_1fen);
			btn1fen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Code 1 carries only arg1 = taskid, with no amount.
					Message msg=mhandler.obtainMessage();
					msg.what=1;
					msg.arg1 = taskid;
					msg.sendToTarget();
				}
			});
			TextView btnok = (TextView) view.findViewById(R.id.btn_ok);
			btnok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Code 2 carries taskid in arg1 and the entered text in obj.
					Message msg=mhandler.obtainMessage();
					msg.what=2;
					msg.arg1 = taskid;
					msg.obj=price.getText().toString();
					msg.sendToTarget();
				}
			});
			// A tap on the root content view dismisses the window. Child views with their own
			// listeners, such as the two buttons, consume their clicks and do not dismiss it.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					yiFenWindow.dismiss();
				}
			});
		}
		return yiFenWindow;
	}
}
