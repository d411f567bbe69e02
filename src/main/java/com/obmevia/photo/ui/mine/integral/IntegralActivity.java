/*
 * Shows the user's point total and a three-column grid of point-earning rules. onCreate styles the
 * status bar, inflates the layout, makes the top bar's back button finish the screen, and attaches
 * an empty IntegralAdapter. getIntegralData then posts one request, and its response fills both
 * the grid and the total, so nothing appears until it arrives.
 */
package com.obmevia.photo.ui.mine.integral;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.IntegralBean;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main2.DividerGridItemDecoration;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.topbar.TopBar;
import com.obmevia.photo.widget.topbar.TopBarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class IntegralActivity extends BaseActivity {
    private TopBar bar;
    private RecyclerView ry;
    private IntegralAdapter integralAdapter;
    private TextView jifen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.hideStatusBar(this);
        // On Marshmallow and later the status bar gets dark icons and content is laid out beneath
        // it. On Lollipop to Lollipop MR1 the window paints the bar itself in the theme's
        // background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Index 0 of this array is colorBackground; the array is recycled right after the read
            // because TypedArray instances are pooled.
            TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
            int statusBarColor = a.getColor(0, 0xd8d8d8);
            a.recycle();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(statusBarColor);
        }
        setContentView(R.layout.activity_integral);
        bar = (TopBar) findViewById(R.id.integral_bar);
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                IntegralActivity.this.finish();
            }

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onDoneBtnClick() {

            }
        });
        ry = (RecyclerView) findViewById(R.id.integral_ry);
        jifen = (TextView) findViewById(R.id.integral_jifen);

        GridLayoutManager mManagerLayout = new GridLayoutManager(mContext, 3);
        ry.setLayoutManager(mManagerLayout);
        ry.addItemDecoration(new DividerGridItemDecoration(ScreenUtil.dip2px(mContext, 10), ScreenUtil.dip2px(mContext, 10)));
        // BaseQuickAdapter treats a null list as empty, so the grid stays blank until setNewData
        // runs.
        integralAdapter = new IntegralAdapter(mContext, null);
        ry.setAdapter(integralAdapter);
        getIntegralData();
    }

    private void getIntegralData() {
        OkGo.<IntegralBean>post("https://app.example/api/pointpage.php").execute(new JsonCallback<IntegralBean>() {
            @Override
            public void onSuccess(Response<IntegralBean> response) {
                // OkGo calls onSuccess on the main thread, so views are updated directly.
                // setNewData replaces the whole rule list rather than appending to it.
                integralAdapter.setNewData(response.body().getRule());
                // The concatenation turns the point value into text, so setText never gets a bare
                // int that it would read as a string resource id.
                jifen.setText(response.body().getPoint()+"");
            }
        });
    }
}
