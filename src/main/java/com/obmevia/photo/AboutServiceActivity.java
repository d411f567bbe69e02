/*
 * Puts "url" and "flag" for the service-terms page on the intent before super.onCreate runs, so
 * WebShowActivity2 starts with them already set.
 */
package com.obmevia.photo;

import android.os.Bundle;

/** The user service terms: the same web page RegisterActivity opens. */
public class AboutServiceActivity extends WebShowActivity2 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", "www.app-server.example/web/app/registeruser.php");
		getIntent().putExtra("flag", "11");
		super.onCreate(savedInstanceState);
	}
}
