/*
 * Fills the intent's "url" and "flag" extras, then lets WebShowActivity2 build the page from them.
 */
package com.obmevia.photo;

import android.os.Bundle;

/** The introduction: the app's website, shown inside the app. */
public class AboutIntroduceActivity extends WebShowActivity2 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", "www.photoapp.example");
		getIntent().putExtra("flag", "2");
		super.onCreate(savedInstanceState);
	}
}
