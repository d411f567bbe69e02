/*
 * Binds DongTai entries to rows that show an image, a count badge, link-aware text and a time.
 * Taps on the text go to an optional listener set through setOnHttptvClickListener.
 */
package com.obmevia.photo.ui.main2;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.DongTai;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.textview.http.HttpTextView;

import java.util.List;

public class SampleDongTaiAdapter extends BaseQuickAdapter<DongTai, BaseViewHolder> {

    public SampleDongTaiAdapter(@Nullable List<DongTai> data) {
        super(R.layout.dong_tai_list_simple_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DongTai item) {
        QZImageLoader.display(mContext, item.img, (ImageView) helper.getView(R.id.image));

        // The badge shows only for a positive count and is capped at 99: a count of 150 shows
        // "99+", 42 shows "42", and 0 hides the badge.
        if (item.count > 0) {
            helper.setVisible(R.id.red_badge, true);
            if (item.count > 99) {
                helper.setText(R.id.red_badge, "99+");
            } else {
                helper.setText(R.id.red_badge, item.count + "");
            }
        } else {
            helper.setVisible(R.id.red_badge, false);
        }

        HttpTextView context = (HttpTextView) helper.getView(R.id.content);
        context.setUrlText(item.des);
        // The item is captured at each bind, so a recycled row reports the entry it currently
        // shows; without a listener the tap is ignored.
        context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.OnHttptvClick(item);
                }
            }
        });

        helper.setText(R.id.time, item.time);
    }

    OnHttptvClicklistener listener;
    public void setOnHttptvClickListener(OnHttptvClicklistener listener){
        this.listener=listener;
    }

    public interface OnHttptvClicklistener{
        void OnHttptvClick(DongTai item);
    }
}
