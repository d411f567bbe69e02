/*
 * Backs a ViewPager with a list of TImage. Each page is a new ImageView, decoded when
 * instantiateItem runs and added to the container there, then removed in destroyItem. setData
 * swaps the list, and because getItemPosition always answers POSITION_NONE, the pager rebuilds
 * every page after notifyDataSetChanged.
 */
package com.obmevia.photo.ui.joind;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jph.takephoto.model.TImage;

import java.util.List;

/**
 * Pages of the chosen photos, each shown whole; the compressed file is shown when there is one.
 */
public class PhotoPreviewAdapter extends PagerAdapter {
    private Activity activity;
    private List<TImage> data;

    public PhotoPreviewAdapter(Activity activity, List<TImage> data) {
        this.activity = activity;
        this.data = data;
    }

    public void setData(List<TImage> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TImage image = data.get(position);
        // The compressed file is used whenever its path is non-null.
        String path = image.getCompressPath() != null ? image.getCompressPath() : image.getOriginalPath();
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int reqHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int sampleSize = 1;
        // Doubles the sample size while either side would still reach the screen size after one
        // more halving. A 4000x3000 photo on a 1080x1920 screen stops at 2 and decodes to
        // 2000x1500, since 4000/4=1000 < 1080 and 3000/4=750 < 1920.
        while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // decodeFile returns null for an unreadable file, which leaves that page blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
