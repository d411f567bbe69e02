/*
 * Shows a two-column grid of store items and opens WelfareActivity when any item is tapped. The
 * list is twenty identical strings built here, and IntegralStoreAdapter binds nothing from them,
 * so only the number of entries affects what appears. The status-bar setup matches the other
 * screens in this package.
 */
package com.obmevia.photo.ui.mine.integral;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main2.DividerGridItemDecoration;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.topbar.TopBar;

import java.util.ArrayList;

public class IntegralStoreActivity extends BaseActivity {
    private IntegralStoreAdapter integralStoreAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.hideStatusBar(this);
        // Marshmallow and later get dark status-bar icons with content under the bar. Lollipop to
        // Lollipop MR1 paint the bar with the theme's colorBackground, read from index 0, and
        // recycle the TypedArray at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
            int statusBarColor = a.getColor(0, 0xd8d8d8);
            a.recycle();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(statusBarColor);
        }

        setContentView(R.layout.activity_integral_store);
        TopBar bar = (TopBar) findViewById(R.id.integral_store_bar);
        RecyclerView ry = (RecyclerView) findViewById(R.id.integral_store_ry);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        ry.setLayoutManager(gridLayoutManager);
        // Both spacings are 15dp converted to pixels for the screen density.
        ry.addItemDecoration(new DividerGridItemDecoration(ScreenUtil.dip2px(mContext, 15), ScreenUtil.dip2px(mContext, 15)));
        ArrayList<String> data = new ArrayList<>();
        // Twenty entries make ten rows in the two-column grid.
        for (int i = 0; i < 20; i++) {
            data.add("1");
        }
        integralStoreAdapter = new IntegralStoreAdapter(data);
        ry.setAdapter(integralStoreAdapter);
        integralStoreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is ignored, so every item opens the same WelfareActivity screen.
                startActivity(new Intent(mContext, WelfareActivity.class));
            }
        });
    }
}
