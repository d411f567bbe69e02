/*
 * Binds each point rule into adapter_integral: its description, its progress as
 * "(finish/require)", its points, and a background that cycles through six mipmaps. convert
 * advances the counter in bgIndex, and getMipmap maps that counter to a drawable id.
 */
package com.obmevia.photo.ui.mine.integral;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.IntegralBean;

import java.util.List;

public class IntegralAdapter extends BaseQuickAdapter<IntegralBean.RuleBean, BaseViewHolder> {

    Context context;
    /**
     * Counts bind calls rather than positions, so a row's background depends on the order rows are
     * bound and can change when the row is rebound after scrolling.
     */
    private int bgIndex = 0;

    public IntegralAdapter(Context context, @Nullable List<IntegralBean.RuleBean> data) {
        super(R.layout.adapter_integral, data);
        this.context = context;
    }

    /**
     * setBackground needs API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void convert(BaseViewHolder helper, IntegralBean.RuleBean item) {
        helper.setText(R.id.content, item.getDes());
        // For example, finish 2 and require 5 render as "(2/5)".
        helper.setText(R.id.number, "(" + item.getFinish() + "/" + item.getRequire() + ")");
        helper.setText(R.id.point, item.getPoint() + "");
        RelativeLayout relativeLayout = helper.getView(R.id.bg);
        // Runs 1 to 6: the sixth bind gets bg6 and the seventh wraps back to bg1.
        bgIndex++;
        if (bgIndex > 6) {
            bgIndex = 1;
        }
        relativeLayout.setBackground(context.getResources().getDrawable(getMipmap(bgIndex)));
    }

    private int getMipmap(int bdIndex) {
        // Any index outside 1 to 6 keeps this bg1 default.
        int resId = R.mipmap.integral_adapter_bg1;
        switch (bdIndex) {
            case 1:
                resId = R.mipmap.integral_adapter_bg1;
                break;
            case 2:
                resId = R.mipmap.integral_adapter_bg2;
                break;
            case 3:
                resId = R.mipmap.integral_adapter_bg3;
                break;
            case 4:
                resId = R.mipmap.integral_adapter_bg4;
                break;
            case 5:
                resId = R.mipmap.integral_adapter_bg5;
                break;
            case 6:
                resId = R.mipmap.integral_adapter_bg6;
                break;
        }

        return resId;
    }
}
