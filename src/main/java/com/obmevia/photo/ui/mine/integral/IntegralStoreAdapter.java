/*
 * Inflates adapter_integral_store for each string. convert binds nothing, so every row shows the
 * layout as inflated and only the list's size matters.
 */
package com.obmevia.photo.ui.mine.integral;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;

import java.util.List;

public class IntegralStoreAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public IntegralStoreAdapter(@Nullable List<String> data) {
        super(R.layout.adapter_integral_store, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

    }
}
