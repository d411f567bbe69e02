/*
 * Shows the static activity_welfare layout after the same status-bar treatment as the other
 * screens in this package. It reads no extras and loads no data.
 */
package com.obmevia.photo.ui.mine.integral;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.ScreenUtil;

public class WelfareActivity extends BaseActivity {

    private TextView tv_area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.hideStatusBar(this);
        // Marshmallow and later get dark status-bar icons with content drawn under the bar.
        // Lollipop to Lollipop MR1 paint the bar in the theme's colorBackground instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
            int statusBarColor = a.getColor(0, 0xd8d8d8);
            a.recycle();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(statusBarColor);
        }
        setContentView(R.layout.activity_welfare);
    }
}
