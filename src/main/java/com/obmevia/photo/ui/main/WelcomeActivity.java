package com.obmevia.photo.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main2.MainActivity;

/**
 * Start screen of this generation: the application has already started PrepareService, so it goes
 * straight on to the main tabs.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
