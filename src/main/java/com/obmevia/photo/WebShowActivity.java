/*
 * Defaults a missing "flag" extra to the empty string before WebShowActivity2 starts, so the base
 * class finds both extras set.
 */
package com.obmevia.photo;

import android.os.Bundle;

/** The in-app web page. Callers give "url" and, from qzweb links, "flag"; without a flag the page opens as given. */
public class WebShowActivity extends WebShowActivity2 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("flag") == null) getIntent().putExtra("flag", "");
		super.onCreate(savedInstanceState);
	}
}
