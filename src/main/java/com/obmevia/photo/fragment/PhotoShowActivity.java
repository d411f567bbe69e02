/*
 * A full-screen photo viewer that reads a list of Pic objects from the "pics" intent extra and
 * pages through them with a ViewPager. Each page is a new ImageView whose image URL is the OSS
 * bucket host plus the Pic's image key, and tapping any page closes the activity with a fade-out.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.Pic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoShowActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<Pic> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photo_show2);
        initData();
        initView();
    }

    private void initData() {
        // getParcelableArrayListExtra returns null when the extra is missing, which replaces the
        // initial empty list; getCount allows for that.
        mList = getIntent().getParcelableArrayListExtra("pics");
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // All three callbacks are empty, so changing pages has no side effects.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private Context mContext;

        public PhotoPagerAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Gives zero pages when no list arrived with the intent.
            return PhotoShowActivity.this.mList != null ? PhotoShowActivity.this.mList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // A new view is created for each position and never reused; destroyItem removes it
            // from the pager.
            ImageView view = new ImageView(PhotoShowActivity.this);
            // tapping the photo closes the viewer
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoShowActivity.this.finish();
                    PhotoShowActivity.this.overridePendingTransition(R.anim.nothing, R.anim.fadeout);
                }
            });
            ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/"
                    + PhotoShowActivity.this.mList.get(position).image, view);
            group.addView(view);
            // The view itself serves as the page key, so isViewFromObject can compare by identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object o) {
            group.removeView((View) o);
        }
    }
}
