/*
 * Builds and shows the app's custom alert dialogs. Each static method creates an AlertDialog,
 * shows it, swaps in its own layout, fills the text, wires the buttons and returns the dialog
 * already on screen. Clicks come back in one of two ways. The DialogActions callbacks are reached
 * through small listener classes that dismiss the dialog first. Alternatively, the caller's
 * Handler receives a Message whose what code names the button and whose obj carries that button's
 * uri from PopupContent. The upload variant keeps one shared dialog in a static field, so repeated
 * calls update its text instead of stacking dialogs.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.R;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.util.StringUtils;

public class DialogUtils {
	/**
	 * Shows the text as a long-duration toast and returns nothing, so the toast cannot be
	 * cancelled early from here.
	 */
	public static void showToast(Context context, String s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * <h2>弹出一个警告框</h2>
	 * 
	 * @param context
	 * @param string
	 */
	public static AlertDialog showMessageDialog(Context context, String string){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() must come before the window's setContentView, because AlertDialog installs its
		// own content when first shown and would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		// The only button just dismisses the dialog, and no callback runs.
		Button button = (Button) window.findViewById(R.id.alertbtn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView text = (TextView) window.findViewById(R.id.alert_text);
		text.setText(string);
		// string must be non-null because its length is read. A message of 13 characters or fewer
		// is centred, while a 20-character one keeps the layout's own gravity.
		if(string.length()<=13){
			text.setGravity(Gravity.CENTER);
		}
		return dialog;
	}

	/**
	 * 弹出一个只有一个确定按钮的对话框
	 * 
	 * @param context
	 * @param string
	 */
	public static AlertDialog showFinishDialog(Context context, String string,DialogActions dialogActions) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Not cancelable, so Back cannot close it. The button is the only way out and always runs
		// finish() on the given DialogActions, which must be non-null.
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button button = (Button) window.findViewById(R.id.alertbtn);
		button.setOnClickListener(new OnClickFinish(dialog,dialogActions));
		TextView text = (TextView) window.findViewById(R.id.alert_text);
		text.setText(string);
		if(string.length()<=13){
			text.setGravity(Gravity.CENTER);
		}
		return dialog;
	}
	public static AlertDialog showCancelableDialog(Context context, String string,DialogActions dialogActions) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Same as showFinishDialog, except Back closes the dialog without calling finish(). Only
		// the button reaches the callback.
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button button = (Button) window.findViewById(R.id.alertbtn);
		button.setOnClickListener(new OnClickFinish(dialog,dialogActions));
		TextView text = (TextView) window.findViewById(R.id.alert_text);
		text.setText(string);
		if(string.length()<=13){
			text.setGravity(Gravity.CENTER);
		}
		return dialog;
	}

	public static AlertDialog showShareOkDialog(Context context, String string,DialogActions dialogActions) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// This layout has two buttons. OK dismisses and calls finish(), and share dismisses and
		// calls share().
		window.setContentView(R.layout.alert_dialog_share_ok);
		Button button = (Button) window.findViewById(R.id.alert_ok_btn);
		button.setOnClickListener(new OnClickFinish(dialog,dialogActions));
		Button sharebtn = (Button)window.findViewById(R.id.alert_share_btn);
		sharebtn.setOnClickListener(new OnclickShare(dialog,dialogActions));
		TextView text = (TextView) window.findViewById(R.id.alert_text);
		text.setText(string);
		if(string.length()<=13){
			text.setGravity(Gravity.CENTER);
		}
		return dialog;
	}

	public static AlertDialog showHadPicDialog(Context context, String string,DialogActions dialogActions) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog_hadpic);
		// The cancel button is given OnclickGoon, so it dismisses and calls share(). The goon
		// button below gets OnClickFinish and calls finish().
		Button button = (Button) window.findViewById(R.id.alertbtn_cancel);
		button.setOnClickListener(new OnclickGoon(dialog,dialogActions));
		Button buttonGoon = (Button)window.findViewById(R.id.alertbtn_goon);
		buttonGoon.setOnClickListener(new OnClickFinish(dialog,dialogActions));
		TextView text = (TextView) window.findViewById(R.id.alert_text);
		text.setText(string);
		if(string.length()<=13){
			text.setGravity(Gravity.CENTER);
		}
		return dialog;
	}


	public static AlertDialog showUploadDialog(Context context,String content){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();

		Window window = dialog.getWindow();
		// A text-only dialog with no buttons that Back cannot close. It stays up until code
		// dismisses the returned dialog.
		window.setContentView(R.layout.upload_dialog);
		TextView textView = (TextView) window.findViewById(R.id.upload_text);
		textView.setText(content);
		return dialog;
	}
	/**
	 * Shared by every call to showUploadDialogOnce. While it is non-null, later calls reuse it
	 * instead of creating another dialog.
	 */
	public static AlertDialog uploadDialog;
	public static AlertDialog showUploadDialogOnce(Context context,String content){
		// Only a call that finds the field null creates and shows a dialog. Later calls ignore
		// their context and just reset the layout and text on the existing dialog, which is not
		// shown again here.
		if(null == uploadDialog){
			uploadDialog = new AlertDialog.Builder(context).create();
			uploadDialog.setCancelable(false);
			uploadDialog.show();
		}
		Window window = uploadDialog.getWindow();
		window.setContentView(R.layout.upload_dialog);
		TextView textView = (TextView) window.findViewById(R.id.upload_text);
		textView.setText(content);
		return uploadDialog;
	}



	public static AlertDialog showMomentsPopup(Context context,final PopupContent popupContent, final Handler handler) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Touching outside does not close it, but Back still can, since cancelable is left at its
		// default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.moments_popup_window);
		TextView title = (TextView) window.findViewById(R.id.title);
		Button button1 = (Button) window.findViewById(R.id.button1);
		Button button2 = (Button) window.findViewById(R.id.button2);
		Button button3 = (Button) window.findViewById(R.id.button3);
		Button button4 =(Button) window.findViewById(R.id.button4);
		// An empty welcome leaves the layout's title text unchanged. Texts are parsed as HTML, so
		// tags such as <b> format the text instead of appearing in it.
		if(!StringUtils.isEmpty(popupContent.getWelcome())) {
			title.setText(Html.fromHtml(popupContent.getWelcome()));
		}
		// Each button is shown only when its text is non-empty and is gone otherwise, so the popup
		// has anywhere from zero to four buttons.
		if(!StringUtils.isEmpty(popupContent.getButton1Text())) {
			button1.setText(Html.fromHtml(popupContent.getButton1Text()));
			button1.setVisibility(View.VISIBLE);
		}else {
			button1.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(popupContent.getButton2Text())) {
			button2.setText(Html.fromHtml(popupContent.getButton2Text()));
			button2.setVisibility(View.VISIBLE);
		}else {
			button2.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(popupContent.getButton3Text())) {
			button3.setText(Html.fromHtml(popupContent.getButton3Text()));
			button3.setVisibility(View.VISIBLE);
		}else {
			button3.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(popupContent.getButton4Text())) {
			button4.setText(Html.fromHtml(popupContent.getButton4Text()));
			button4.setVisibility(View.VISIBLE);
		}else {
			button4.setVisibility(View.GONE);
		}
		// end view
		button1.setOnClickListener(new OnclickMomentsInButton(popupContent.getButton1Uri(),handler));
		// Like button1's listener above, every listener posts what = 1 with its own uri as obj, so
		// the handler can tell the buttons apart only by uri. A click does not dismiss the dialog.
		button2.setOnClickListener(new OnclickMomentsInButton(popupContent.getButton2Uri(),handler));
		button3.setOnClickListener(new OnclickMomentsInButton(popupContent.getButton3Uri(),handler));
		button4.setOnClickListener(new OnclickMomentsInButton(popupContent.getButton4Uri(),handler));
		return dialog;
	}
	
	public static AlertDialog showShareOkPopup(Context context,
			final PopupContent popupContent, final Handler handler) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog_share_ok);
		TextView text = (TextView) window.findViewById(R.id.alert_text);
		// getWelcome() must be non-null. The length counts the raw HTML, tags included:
		// "<b>Hi</b>" is 9 characters and gets centred.
		if(popupContent.getWelcome().length()<=13){
			text.setGravity(Gravity.CENTER);
		}
		Button sharebtn = (Button)window.findViewById(R.id.alert_share_btn);
		Button button = (Button) window.findViewById(R.id.alert_ok_btn);
		text.setText(Html.fromHtml(popupContent.getWelcome()));
		// The share button takes button1's text and uri, and the OK button takes button2's.
		sharebtn.setText(Html.fromHtml(popupContent.getButton1Text()));
		button.setText(Html.fromHtml(popupContent.getButton2Text()));
		
		
		sharebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Share posts what = 1 with button1's uri, and OK posts what = 2 with button2's
				// uri. Neither click dismisses the dialog.
				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = popupContent.getButton1Uri();
				message.sendToTarget();
			}
		});
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = popupContent.getButton2Uri();
				message.sendToTarget();
			}
		});
		
		return dialog;
	}

	public static AlertDialog showFourLinePopup(Context context,
			final PopupContent popupContent, final Handler handler) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Unlike showMomentsPopup, all four texts are set without an emptiness check, so no button
		// is ever hidden.
		window.setContentView(R.layout.dialog_vertical_4line);
		TextView title = (TextView) window.findViewById(R.id.title);
		Button button1 = (Button) window.findViewById(R.id.button1);
		Button button2 = (Button) window.findViewById(R.id.button2);
		Button button3 = (Button) window.findViewById(R.id.button3);
		Button button4 = (Button) window.findViewById(R.id.button4);
		title.setText(Html.fromHtml(popupContent.getWelcome()));
		// Centring uses the raw HTML length, as in showShareOkPopup.
		if(popupContent.getWelcome().length()<=13){
			title.setGravity(Gravity.CENTER);
		}
		button1.setText(Html.fromHtml(popupContent.getButton1Text()));
		button2.setText(Html.fromHtml(popupContent.getButton2Text()));
		button3.setText(Html.fromHtml(popupContent.getButton3Text()));
		button4.setText(Html.fromHtml(popupContent.getButton4Text()));

		// end view
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Buttons one to four post what = 1 to 4 with the matching uri, so the handler can
				// switch on what. None of them dismisses the dialog.
				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = popupContent.getButton1Uri();
				message.sendToTarget();
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = popupContent.getButton2Uri();
				message.sendToTarget();
			}
		});
		button3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 3;
				message.obj = popupContent.getButton3Uri();
				message.sendToTarget();
			}
		});
		button4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.what = 4;
				message.obj = popupContent.getButton4Uri();
				message.sendToTarget();
			}
		});

		return dialog;
	}

	public static AlertDialog showAwardDialog(final Context context,final Handler handler,final String[] keys,final String []values){

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// A placeholder EditText set before show() stops AlertDialog from marking its window as
		// not needing the soft keyboard. That lets the EditText in the layout set below bring the
		// keyboard up.
		dialog.setView(new EditText(context));
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_award);
		final EditText editText = (EditText)window.findViewById(R.id.edittext);
		TextView textView = (TextView)window
				.findViewById(R.id.submit);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// values must be at least as long as keys, since values[i] is stored under keys[i]
				// for every key. A repeated key keeps the later value. The typed text goes in last
				// under "et", so it overrides any key of that name.
				Bundle bundle=new Bundle();
				for(int i=0;i<keys.length;i++){
					bundle.putString(keys[i], values[i]);
				}
				bundle.putString("et", editText.getText().toString());
				// Sent with what = 0. The dialog stays open after submit.
				Message message=handler.obtainMessage(0);

				message.setData(bundle);
				message.sendToTarget();
			}
		});
		return dialog;
	}

	/**
	 * Dismisses its dialog and then calls finish(), so the callback runs while the dialog is
	 * already closing.
	 */
	private static class OnClickFinish implements
			android.view.View.OnClickListener {

		private Dialog dialog;
		private DialogActions dialogActions;
		public OnClickFinish(Dialog dd,DialogActions dialogActions){
			dialog = dd;
			this.dialogActions = dialogActions;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			dialogActions.finish();
		}
	}

	/**
	 * Behaves the same as OnclickShare: it dismisses, then calls share().
	 */
	private static class OnclickGoon implements
			android.view.View.OnClickListener {

		private Dialog dialog;
		private DialogActions dialogActions;
		public OnclickGoon(Dialog dialog,DialogActions dialogActions) {
			this.dialog = dialog;
			this.dialogActions = dialogActions;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			dialogActions.share();
		}
	}
	private static class OnclickShare implements
			android.view.View.OnClickListener {

		private Dialog dialog;
		private DialogActions dialogActions;
		public OnclickShare(Dialog ds,DialogActions dialogActions) {
			this.dialog = ds;
			this.dialogActions = dialogActions;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			dialogActions.share();
		}
	}
	/**
	 * finish() is triggered by the OK and continue buttons wired above. share() is triggered by
	 * the share button and by the cancel button of showHadPicDialog.
	 */
	public interface DialogActions{
		public void finish();
		public void share();
	}
	/**
	 * Posts what = 1 with the uri fixed at construction, and does not dismiss the dialog.
	 */
	private static class OnclickMomentsInButton implements OnClickListener {
		private String uri;
		private Handler handler;
		public OnclickMomentsInButton(String uri,Handler handler) {
			this.uri = uri;
			this.handler = handler;
		}
		@Override
		public void onClick(View v) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj =uri;
			message.sendToTarget();
			
		}
		
	}

}
