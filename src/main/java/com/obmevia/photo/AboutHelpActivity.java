/*
 * Shows the static help layout; its return button only finishes, going back to the screen that
 * opened it.
 */
package com.obmevia.photo;

import android.os.Bundle;
import android.view.View;

/** The help page (help_page) as its own screen. */
public class AboutHelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_page);
		findViewById(R.id.help_return_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
