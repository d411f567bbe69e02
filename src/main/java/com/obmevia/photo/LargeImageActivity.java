/*
 * Shows the bundled asset "world.jpg" in a LargeImageView; if the asset cannot be opened, the
 * stack trace is printed and the view gets no stream.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.os.Bundle;

import com.obmevia.photo.widget.LargeImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 大图显示界面
 */
public class LargeImageActivity extends Activity {

    private LargeImageView largeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_image);
        largeImageView = (LargeImageView) findViewById(R.id.id_largetImageview);

        try {
            InputStream inputStream = getAssets().open("world.jpg");
            largeImageView.setInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
