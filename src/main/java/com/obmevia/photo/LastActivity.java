/*
 * Starts WelcomeActivity2 and finishes itself at once, so it never stays on screen.
 */
package com.obmevia.photo;

import android.content.Intent;
import android.os.Bundle;

public class LastActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent();
		i.setClass(LastActivity.this, WelcomeActivity2.class);
		startActivity(i);
		finish();
	}
}
