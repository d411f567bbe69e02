/*
 * Full-screen viewer built in code without a layout file: a black frame holds a ViewPager and a
 * position label. The pager's adapter makes one image view per page on demand and loads the
 * entry's big image into it with Glide. The page-change listener and the direct first call keep
 * the label in step with the page. Closing the screen, by a tap or otherwise, skips the exit
 * animation.
 */
package com.obmevia.photo.widget.ninegridImage.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevia.photo.widget.ninegridImage.ImageInfo;

import java.util.List;

/**
 * Full-screen pager over the big images of the IMAGE_INFO list, starting at CURRENT_ITEM, with
 * the position shown as "n/total". A tap on a picture closes the screen.
 */
public class ImagePreviewActivity extends Activity {

    private List<ImageInfo> imageInfo;
    private TextView indexTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a List<ImageInfo> under IMAGE_INFO. The cast is unchecked, and
        // getCount reads the list's size.
        imageInfo = (List<ImageInfo>) getIntent().getSerializableExtra("IMAGE_INFO");
        int current = getIntent().getIntExtra("CURRENT_ITEM", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager);
        indexTv = new TextView(this);
        indexTv.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indexTv, lp);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageInfo.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the image views themselves, so instantiateItem returns the view as
                // the page's key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(iv);
                // Glide is asked again each time the pager re-creates a page that comes back into
                // range.
                Glide.with(ImagePreviewActivity.this).load(imageInfo.get(position).getBigImageUrl()).into(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view the pager hands back, which instantiateItem had added.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(current);
        // The listener is not told about the starting page when the pager is already on it, as
        // with position 0, so the label is set here as well. Example: current 2 of 5 shows 3/5.
        showIndex(current);
    }

    private void showIndex(int position) {
        indexTv.setText((position + 1) + "/" + imageInfo.size());
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations suppress the closing transition, matching the zero-animation opening in
        // NineGridViewClickAdapter.
        overridePendingTransition(0, 0);
    }
}
