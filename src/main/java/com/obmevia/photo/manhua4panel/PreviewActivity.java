/*
 * Builds a black full-screen ImageView in code, fits the picture inside it and finishes on a tap.
 * showImage is the hook that subclasses replace to load the picture from another source.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 预览: shows the finished picture at "imgPath" over the whole screen; a tap goes back. The caller
 * deletes the file when this returns (request 300).
 */
public class PreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Runs before setContentView, so the picture is already set when the view is first shown.
		showImage(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
	}

	protected void showImage(ImageView imageView) {
		String imgPath = getIntent().getStringExtra("imgPath");
		// Without "imgPath" the screen stays black. decodeFile gives null for a missing or
		// unreadable file, which also leaves it black.
		if (imgPath != null)
			imageView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
	}
}
