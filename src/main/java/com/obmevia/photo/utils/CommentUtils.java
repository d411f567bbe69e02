/*
 * Static input checks by regular expression, plus two system lookups; nothing is stored.
 */
package com.obmevia.photo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Checks of user input (e-mail, mobile number, password), the process name and the soft keyboard.
 */
public class CommentUtils {

	public static boolean checkEmail(String email) {
		return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean checkPhone(String phone) {
		// The second digit must be 3 to 9, so "13912345678" passes and "12912345678" fails.
		return phone != null && phone.matches("^1[3-9][0-9]{9}$");
	}

	/** 6 to 16 letters or digits. */
	public static boolean checkPwd(String pwd) {
		// No symbols or spaces are allowed, so "abc123!" fails.
		return pwd != null && pwd.matches("^[A-Za-z0-9]{6,16}$");
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns null when the service or the process list is missing, or when no entry has this
		// pid.
		if (am == null || am.getRunningAppProcesses() == null) return null;
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The EditText only supplies the window token; flags of 0 set no conditions.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
