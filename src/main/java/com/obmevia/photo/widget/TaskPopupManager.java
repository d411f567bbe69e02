/*
 * Builds full-screen Android PopupWindow menus for task screens, caches them, and turns each
 * button tap into a Handler Message. Every getter inflates its layout only on the first call and
 * applies the same window setup. It then wires its buttons and returns the same cached window on
 * later calls. Listeners read taskid, sourceType and deleteTarget when the button is tapped, not
 * when the popup is built, so the setters can be called between showings. Messages go to the
 * handler given to the three-argument constructor. Where a listener has a fallback and no handler
 * was given, it casts context to a known activity type and uses that activity's public handler
 * field.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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

/**
 * Holds one lazily built PopupWindow per menu, plus the click-time state the listeners send. A
 * window stays null until its getter first runs. After that, the getter reuses it without
 * inflating the layout again or rebinding listeners.
 */
public class TaskPopupManager {
	/**
	 * Built by getCapturePopup; the menu has capture, local and cancel buttons.
	 */
	private PopupWindow capturePopup;
	private PopupWindow capturePopupMenu2;
	private PopupWindow capturePopupMenu3;
	private PopupWindow capturePopupMenu5;
	private PopupWindow capturePopupMenu6;
	private PopupWindow capturePopupMenu4;
	private PopupWindow audioPopup;
	private PopupWindow sharePopup;
	private PopupWindow deletePopup;
	private PopupWindow managePopup;

	/**
	 * Listeners cast this to specific activity types to reach their handler or share fields. It
	 * must be one of those activities for the buttons to work.
	 */
	private Context context;
	private PhotoApplication app;
	/**
	 * Defaults to 0 until setTaskid runs. The capture, share and audio listeners send it boxed as
	 * Message.obj; the manage popup sends it as arg1.
	 */
	private int taskid;
	/**
	 * Sent as Message.arg2 by every capture-menu button except cancel. Defaults to 0.
	 */
	private int sourceType;
	/**
	 * Sent as Message.arg1 by the delete popup's delete button. It is read at tap time.
	 */
	private int deleteTarget;

	public boolean captureEnabled = true;
	public boolean audioEnabled = true;

	/**
	 * Leaves messageHandler null, so capture menus fall back to the context activity's handler.
	 * The delete and manage popups call messageHandler directly and need the three-argument
	 * constructor.
	 */
	public TaskPopupManager(Context context, PhotoApplication app) {
		super();
		this.context = context;
		this.app = app;
	}

	/**
	 * Stores the given handler. Capture menus, delete and manage then send to it instead of
	 * looking up the activity handler. The audio and share popups still use the activity handlers.
	 */
	public TaskPopupManager(Context context, PhotoApplication app,
			Handler handler) {
		super();
		this.context = context;
		this.app = app;
		messageHandler = handler;
	}

	/**
	 * Only changes what later taps send. A popup already on screen picks up the new id on its next
	 * button press.
	 */
	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	/**
	 * Read by the capture-menu listeners at tap time and carried in arg2, so the receiver can tell
	 * where the request came from.
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Returns the basic capture menu, building it on the first call. Capture sends what=1 and
	 * local sends what=2, both with taskid in obj and sourceType in arg2. Cancel only dismisses.
	 */
	public PopupWindow getCapturePopup() {
		if (capturePopup == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.capture_menu, null);

			capturePopup = new PopupWindow(context);
			// PopupWindow needs a non-null background for outside touches and the back key to
			// dismiss it. An empty BitmapDrawable supplies one without drawing anything.
			capturePopup.setBackgroundDrawable(new BitmapDrawable());
			capturePopup.setFocusable(true);
			capturePopup.setTouchable(true);
			capturePopup.setOutsideTouchable(true);
			capturePopup.setContentView(popmenu);
			// MATCH_PARENT in both directions makes the popup cover the whole window, so the
			// layout controls where the visible menu sits.
			capturePopup.setWidth(LayoutParams.MATCH_PARENT);
			capturePopup.setHeight(LayoutParams.MATCH_PARENT);
			capturePopup.setAnimationStyle(R.style.popuStyle);

			Button capturebtn = (Button) popmenu
					.findViewById(R.id.capturecapture);
			// Sends what=1. The target is the stored messageHandler if one exists, otherwise the
			// host activity's handler.
			capturebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					// With no injected handler, the fallback checks TaskBigWinnerActivity, then
					// TaskDYJActivity, and otherwise casts to TaskActivity. Any other context type
					// makes that last cast throw ClassCastException.
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 1;
						// taskid is autoboxed to an Integer here, so the receiver must read obj as
						// Integer. It holds whatever setTaskid last stored.
						msg2.obj = TaskPopupManager.this.taskid;
						// arg1 is left at its default of 0. The receiver reads only what, obj and
						// arg2 from these messages.
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);
					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button localbtn = (Button) popmenu.findViewById(R.id.capturelocal);
			// Same routing as the capture button but with what=2. The receiver tells the two
			// actions apart only by this code.
			localbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel dismisses without sending anything. The window object stays cached
					// for the next show.
					capturePopup.dismiss();
				}
			});
		}
		return capturePopup;
	}
	
	/**
	 * Capture menu variant with five buttons: capture (what=1), local (what=2), manhua1, tuya and
	 * cancel. All messages carry taskid in obj and sourceType in arg2.
	 */
	public PopupWindow getCapturePopupMenu2() {
		if (capturePopupMenu2 == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.capture_menu2, null);

			capturePopupMenu2 = new PopupWindow(context);
			capturePopupMenu2.setBackgroundDrawable(new BitmapDrawable());
			capturePopupMenu2.setFocusable(true);
			capturePopupMenu2.setTouchable(true);
			capturePopupMenu2.setOutsideTouchable(true);
			capturePopupMenu2.setContentView(popmenu);
			capturePopupMenu2.setWidth(LayoutParams.MATCH_PARENT);
			capturePopupMenu2.setHeight(LayoutParams.MATCH_PARENT);
			capturePopupMenu2.setAnimationStyle(R.style.popuStyle);

			Button capturebtn = (Button) popmenu
					.findViewById(R.id.capturecapture);
			capturebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);
					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button localbtn = (Button) popmenu.findViewById(R.id.capturelocal);
			localbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button manhuabtn = (Button) popmenu.findViewById(R.id.manhua1);
			// With an injected messageHandler this button sends what=5. The branch above it sends
			// what=2 to the activity handler.
			manhuabtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 5;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button manhuabtn2 = (Button) popmenu.findViewById(R.id.tuya);
			// With an injected messageHandler this button sends what=6. It uses the same obj and
			// arg2 payload as the other buttons.
			manhuabtn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 6;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses only this variant; other cached menus are unaffected.
					capturePopupMenu2.dismiss();
				}
			});
		}
		return capturePopupMenu2;
	}
	
	/**
	 * Variant with capture (what=1), local (what=2), manhua1 and cancel, and no tuya button. Like
	 * the others, it is built once and reused.
	 */
	public PopupWindow getCapturePopupMenu3() {
		if (capturePopupMenu3 == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.capture_menu3, null);

			capturePopupMenu3 = new PopupWindow(context);
			capturePopupMenu3.setBackgroundDrawable(new BitmapDrawable());
			capturePopupMenu3.setFocusable(true);
			capturePopupMenu3.setTouchable(true);
			capturePopupMenu3.setOutsideTouchable(true);
			capturePopupMenu3.setContentView(popmenu);
			capturePopupMenu3.setWidth(LayoutParams.MATCH_PARENT);
			capturePopupMenu3.setHeight(LayoutParams.MATCH_PARENT);
			capturePopupMenu3.setAnimationStyle(R.style.popuStyle);

			Button capturebtn = (Button) popmenu
					.findViewById(R.id.capturecapture);
			capturebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);
					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button localbtn = (Button) popmenu.findViewById(R.id.capturelocal);
			localbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button manhuabtn = (Button) popmenu.findViewById(R.id.manhua1);
			// Same as the manhua1 button in the second variant: what=5 through an injected
			// messageHandler.
			manhuabtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 5;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					capturePopupMenu3.dismiss();
				}
			});
		}
		return capturePopupMenu3;
	}
	
	/**
	 * Variant with capture, local, manhua1, link and cancel. Its extra code is what=9 from the
	 * link button when a messageHandler is present.
	 */
	public PopupWindow getCapturePopupMenu5() {
		if (capturePopupMenu5 == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.capture_menu5, null);

			capturePopupMenu5 = new PopupWindow(context);
			capturePopupMenu5.setBackgroundDrawable(new BitmapDrawable());
			capturePopupMenu5.setFocusable(true);
			capturePopupMenu5.setTouchable(true);
			capturePopupMenu5.setOutsideTouchable(true);
			capturePopupMenu5.setContentView(popmenu);
			capturePopupMenu5.setWidth(LayoutParams.MATCH_PARENT);
			capturePopupMenu5.setHeight(LayoutParams.MATCH_PARENT);
			capturePopupMenu5.setAnimationStyle(R.style.popuStyle);

			Button capturebtn = (Button) popmenu
					.findViewById(R.id.capturecapture);
			capturebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);
					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button localbtn = (Button) popmenu.findViewById(R.id.capturelocal);
			localbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button manhuabtn = (Button) popmenu.findViewById(R.id.manhua1);
			manhuabtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 5;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button linkbtn = (Button) popmenu.findViewById(R.id.link);
			// Sends what=9 with taskid and sourceType when messageHandler is set.
			linkbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 9;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					capturePopupMenu5.dismiss();
				}
			});
		}
		return capturePopupMenu5;
	}
	
	/**
	 * Largest variant, with capture, local, manhua1 (what=5), tuya (what=6) and link (what=9) plus
	 * cancel. The last three codes apply through an injected messageHandler.
	 */
	public PopupWindow getCapturePopupMenu6() {
		if (capturePopupMenu6 == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.capture_menu6, null);

			capturePopupMenu6 = new PopupWindow(context);
			capturePopupMenu6.setBackgroundDrawable(new BitmapDrawable());
			capturePopupMenu6.setFocusable(true);
			capturePopupMenu6.setTouchable(true);
			capturePopupMenu6.setOutsideTouchable(true);
			capturePopupMenu6.setContentView(popmenu);
			capturePopupMenu6.setWidth(LayoutParams.MATCH_PARENT);
			capturePopupMenu6.setHeight(LayoutParams.MATCH_PARENT);
			capturePopupMenu6.setAnimationStyle(R.style.popuStyle);

			Button capturebtn = (Button) popmenu
					.findViewById(R.id.capturecapture);
			capturebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);
					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 1;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button localbtn = (Button) popmenu.findViewById(R.id.capturelocal);
			localbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button manhuabtn = (Button) popmenu.findViewById(R.id.manhua1);
			manhuabtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 5;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button manhuabtn2 = (Button) popmenu.findViewById(R.id.tuya);
			manhuabtn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 6;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});
			
			Button linkbtn = (Button) popmenu.findViewById(R.id.link);
			linkbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 9;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					capturePopupMenu6.dismiss();
				}
			});
		}
		return capturePopupMenu6;
	}
	
	/**
	 * Smallest variant, with only manhua1 and cancel. Its layout has no capturecapture or
	 * capturelocal buttons, so none are looked up.
	 */
	public PopupWindow getCapturePopupMenu4() {
		if (capturePopupMenu4 == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.capture_menu4, null);

			capturePopupMenu4 = new PopupWindow(context);
			capturePopupMenu4.setBackgroundDrawable(new BitmapDrawable());
			capturePopupMenu4.setFocusable(true);
			capturePopupMenu4.setTouchable(true);
			capturePopupMenu4.setOutsideTouchable(true);
			capturePopupMenu4.setContentView(popmenu);
			capturePopupMenu4.setWidth(LayoutParams.MATCH_PARENT);
			capturePopupMenu4.setHeight(LayoutParams.MATCH_PARENT);
			capturePopupMenu4.setAnimationStyle(R.style.popuStyle);
			
			Button manhuabtn = (Button) popmenu.findViewById(R.id.manhua1);
			manhuabtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler;
					if (messageHandler == null) {

						if (context instanceof TaskBigWinnerActivity) {
							handler = ((TaskBigWinnerActivity) context).handler;
						} else if (context instanceof TaskDYJActivity) {
							handler = ((TaskDYJActivity) context).handler;
						} else {
							handler = ((TaskActivity) context).handler;
						}
						Message msg2 = handler.obtainMessage();
						msg2.what = 2;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						handler.sendMessage(msg2);

					} else {
						Message msg2 = messageHandler.obtainMessage();
						msg2.what = 5;
						msg2.obj = TaskPopupManager.this.taskid;
						msg2.arg2 = sourceType;
						messageHandler.sendMessage(msg2);
					}

				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					capturePopupMenu4.dismiss();
				}
			});
		}
		return capturePopupMenu4;
	}

	/**
	 * Audio recording menu. Unlike the capture menus, its listeners ignore messageHandler and
	 * always cast context to TaskAudioActivity2. It must only be shown from that activity.
	 */
	public PopupWindow getAudioPopup() {
		if (audioPopup == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.audio_menu, null);

			audioPopup = new PopupWindow(context);
			audioPopup.setBackgroundDrawable(new BitmapDrawable());
			audioPopup.setFocusable(true);
			audioPopup.setTouchable(true);
			audioPopup.setOutsideTouchable(true);
			audioPopup.setContentView(popmenu);
			audioPopup.setWidth(LayoutParams.MATCH_PARENT);
			audioPopup.setHeight(LayoutParams.MATCH_PARENT);
			audioPopup.setAnimationStyle(R.style.popuStyle);

			// Declared final so the cancel listener below can reset its label. The label text
			// doubles as the record or stop state.
			final Button recordbtn = (Button) popmenu
					.findViewById(R.id.audio_record_btn);
			recordbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the label between the two literals before notifying the activity. The
					// handler gets the same what=11 either way and must track recording state
					// itself.
					if (recordbtn.getText().equals("录音")) {
						recordbtn.setText("停止");
					} else {
						recordbtn.setText("录音");
					}

					Handler handler = ((TaskAudioActivity2) context).handler;
					Message msg2 = handler.obtainMessage();
					msg2.what = 11;
					// Carries taskid boxed in obj, like the capture menus. No sourceType is sent
					// here.
					msg2.obj = taskid;
					handler.sendMessage(msg2);

				}
			});

			// Final for the same reason as recordbtn: cancel restores its label.
			final Button preplaybtn = (Button) popmenu
					.findViewById(R.id.audio_preplay_btn);
			preplaybtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler = ((TaskAudioActivity2) context).handler;
					Message msg2 = handler.obtainMessage();
					msg2.what = 12;
					// Sends the tapped view itself instead of taskid, so the receiving code can
					// act on this button. Cancel later restores its label.
					msg2.obj = v;
					handler.sendMessage(msg2);
				}

			});

			Button uploadbtn = (Button) popmenu
					.findViewById(R.id.audio_upload_btn);
			uploadbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler = ((TaskAudioActivity2) context).handler;
					Message msg2 = handler.obtainMessage();
					// Upload request with what=13 and taskid in obj. It does not dismiss the popup
					// or reset any labels.
					msg2.what = 13;
					msg2.obj = taskid;
					handler.sendMessage(msg2);
				}

			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses the menu and restores both button labels, so the cached popup
					// starts in its initial state next time. It then sends what=14 so the activity
					// can react to the cancel.
					audioPopup.dismiss();
					recordbtn.setText("录音");
					preplaybtn.setText("试听");
					Handler handler = ((TaskAudioActivity2) context).handler;
					Message msg2 = handler.obtainMessage();
					msg2.what = 14;
					msg2.obj = taskid;
					handler.sendMessage(msg2);
				}
			});

		}
		return audioPopup;
	}
	/**
	 * Share dialog. The window and listeners are built once, but every call re-applies the given
	 * title and clears the description. This happens even on the first call, through the code
	 * after the if block.
	 */
	public PopupWindow getSharePopup(String title) {
		if (sharePopup == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.share_pics_dialog, null);

			sharePopup = new PopupWindow(context);
			sharePopup.setBackgroundDrawable(new BitmapDrawable());
			sharePopup.setFocusable(true);
			sharePopup.setTouchable(true);
			sharePopup.setOutsideTouchable(true);
			sharePopup.setContentView(popmenu);
			sharePopup.setWidth(LayoutParams.MATCH_PARENT);
			sharePopup.setHeight(LayoutParams.MATCH_PARENT);
			sharePopup.setAnimationStyle(R.style.popuStyle);

			Button sharebtn = (Button) popmenu
					.findViewById(R.id.share_pics_btn);
            // Final locals let the share listener read the fields' current text at tap time,
            // including anything the user typed.
            final TextView shareTitleView = (TextView) sharePopup.getContentView()
            		.findViewById(R.id.share_pics_title);
            final TextView shareDesView = (TextView) sharePopup.getContentView()
            		.findViewById(R.id.share_pics_des);
			shareTitleView.setText(title);
			sharebtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Picks the handler by checking activity types first. Then app.selectedTab ==
					// 10 selects TaskHistoryActivity, and anything else is cast to TaskActivity.
					Handler handler;
					if (context instanceof TaskBigWinnerActivity) {
						handler = ((TaskBigWinnerActivity) context).handler;
					} else if (context instanceof TaskManHuaActivity) {
						handler = ((TaskManHuaActivity) context).handler;
					}else if (context instanceof TaskTietuActivity) {
						handler = ((TaskTietuActivity) context).handler;
					}else if (context instanceof TaskAudioActivity2) {
						handler = ((TaskAudioActivity2) context).handler;
					}else if (app.selectedTab == 10) {
						handler = ((TaskHistoryActivity) context).handler;
					} else {
						handler = ((TaskActivity) context).handler;
					}
					Message msg2 = handler.obtainMessage();
					// what=5 with taskid in obj. The title and description travel separately, as
					// described below.
					msg2.what = 5;
					msg2.obj = taskid; 

					// TaskBigWinnerActivity gets the texts in a Bundle under "title" and "des".
					// Other targets get them written into their sharetitle and shareText fields
					// before the message is sent. The handler can then read those fields when it
					// processes what=5.
					if (context instanceof TaskBigWinnerActivity) {
						Bundle bundle = new Bundle();
						bundle.putString("title",
								shareTitleView.getText().toString());
						bundle.putString("des",
								shareDesView.getText().toString());
						msg2.setData(bundle);
						handler.sendMessage(msg2);
					} else if (app.selectedTab == 10) {
						((TaskHistoryActivity) context).sharetitle = shareTitleView
								.getText().toString();
						((TaskHistoryActivity) context).shareText = shareDesView
								.getText().toString();
						handler.sendMessage(msg2);
					} else if (app.selectedTab == 18){
						((TaskManHuaActivity) context).sharetitle = shareTitleView
								.getText().toString();
						((TaskManHuaActivity) context).shareText = shareDesView
								.getText().toString();
						handler.sendMessage(msg2);
					} else if (app.selectedTab == 25) {
						((TaskTietuActivity) context).sharetitle = shareTitleView
								.getText().toString();
						((TaskTietuActivity) context).shareText = shareDesView
								.getText().toString();
						handler.sendMessage(msg2);
					}  else if (app.selectedTab == 19) {
						((TaskAudioActivity2) context).sharetitle = shareTitleView
								.getText().toString();
						((TaskAudioActivity2) context).shareText = shareDesView
								.getText().toString();
						handler.sendMessage(msg2);
					} else {
						((TaskActivity) context).sharetitle = shareTitleView
								.getText().toString();
						((TaskActivity) context).shareText = shareDesView
								.getText().toString();
						handler.sendMessage(msg2);
					}
					// Dismisses after sending. The cached window keeps its text until the next
					// getSharePopup call overwrites it.
					sharePopup.dismiss();
				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.share_pics_cancel_btn);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sharePopup.dismiss();
				}
			});

		}
		// Runs on every call. For example, getSharePopup("A") followed by getSharePopup("B") shows
		// title "B" and an empty description, whatever the user typed before.
		TextView shareTitleView = (TextView) sharePopup.getContentView()
        		.findViewById(R.id.share_pics_title);
		shareTitleView.setText(title);
		TextView shareDesView = (TextView) sharePopup.getContentView()
        		.findViewById(R.id.share_pics_des);
		shareDesView.setText("");
		return sharePopup;
	}

	/**
	 * Confirmation popup that sends what=2 with deleteTarget in arg1. It uses messageHandler
	 * directly with no fallback, so it needs the three-argument constructor.
	 */
	public PopupWindow getDeletePopup() {
		if (deletePopup == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.del_menu, null);

			deletePopup = new PopupWindow(context);
			deletePopup.setBackgroundDrawable(new BitmapDrawable());
			deletePopup.setFocusable(true);
			deletePopup.setTouchable(true);
			deletePopup.setOutsideTouchable(true);
			deletePopup.setContentView(popmenu);
			deletePopup.setWidth(LayoutParams.MATCH_PARENT);
			deletePopup.setHeight(LayoutParams.MATCH_PARENT);
			deletePopup.setAnimationStyle(R.style.popuStyle);

			Button deletebtn = (Button) popmenu.findViewById(R.id.delete_btn);
			deletebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The delete button does not dismiss the popup. Closing it after this message
					// is up to the receiver or to cancel.
					Message msg2 = messageHandler.obtainMessage();
					msg2.what = 2;
					// deleteTarget is read here at tap time, so setDeleteTarget can be called
					// after the popup is built and before the tap.
					msg2.arg1 = deleteTarget;
					messageHandler.sendMessage(msg2);
				}
			});

			Button cancelbtn = (Button) popmenu
					.findViewById(R.id.capturecancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only dismisses. It sends no message.
					deletePopup.dismiss();
				}
			});
		}
		return deletePopup;
	}

	/**
	 * Manage menu with award (what=7) and delete (what=8) rows. Both put taskid in arg1, not obj,
	 * so the receiver reads an int rather than an Integer. Neither row dismisses the menu.
	 */
	public PopupWindow getManagePopup() {
		if (managePopup == null) {
			LinearLayout popmenu = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.manage_menu, null);

			managePopup = new PopupWindow(context);
			managePopup.setBackgroundDrawable(new BitmapDrawable());
			managePopup.setFocusable(true);
			managePopup.setTouchable(true);
			managePopup.setOutsideTouchable(true);
			managePopup.setContentView(popmenu);
			managePopup.setWidth(LayoutParams.MATCH_PARENT);
			managePopup.setHeight(LayoutParams.MATCH_PARENT);
			managePopup.setAnimationStyle(R.style.popuStyle);

			// The rows are RelativeLayouts, not Buttons. The casts must match the manage_menu
			// layout, and any view can take a click listener.
			RelativeLayout awardbtn = (RelativeLayout) popmenu.findViewById(R.id.award_btn);
			awardbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg2 = messageHandler.obtainMessage();
					msg2.what = 7;
					msg2.arg1 = taskid;
					// obtainMessage on messageHandler sets the message target, so sendToTarget
					// delivers to that same handler. This is equivalent to
					// messageHandler.sendMessage(msg2).
					msg2.sendToTarget();
				}
			});

			RelativeLayout deletebtn = (RelativeLayout) popmenu.findViewById(R.id.delete_btn);
			deletebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg2 = messageHandler.obtainMessage();
					msg2.what = 8;
					msg2.arg1 = taskid;
					// what=8 here differs from the delete popup's what=2. The two deletes reach
					// the handler with different codes and different arg1 meanings.
					msg2.sendToTarget();
				}
			});
			RelativeLayout cancelbtn = (RelativeLayout) popmenu.findViewById(R.id.cancel);
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel dismisses without notifying the handler.
					managePopup.dismiss();
				}
			});
		}
		return managePopup;
	}

	/**
	 * Sets the value the delete popup sends in arg1. The value is read when delete is tapped, so
	 * it can be set after the popup is built.
	 */
	public void setDeleteTarget(int deleteTarget) {
		this.deleteTarget = deleteTarget;
	}

	/**
	 * Set only by the three-argument constructor and never reassigned. Null selects the
	 * activity-handler fallback in the capture menus.
	 */
	private Handler messageHandler;

}
