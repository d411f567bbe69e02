/*
 * Binds DongTai entries into the same row layout that SampleDongTaiAdapter uses, but fills only
 * the image, the description text and the time; the badge and the click handling are left as the
 * layout defines them.
 */
package com.obmevia.photo.ui.main2;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.DongTai;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import java.util.List;

public class SampleSpaceAdapter extends BaseQuickAdapter<DongTai, BaseViewHolder> {

    public SampleSpaceAdapter(@Nullable List<DongTai> data) {
        super(R.layout.dong_tai_list_simple_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DongTai item) {
        QZImageLoader.display(mContext, item.img, (ImageView) helper.getView(R.id.image));
        helper.setText(R.id.content, item.des);
        helper.setText(R.id.time, item.time);
    }
}
