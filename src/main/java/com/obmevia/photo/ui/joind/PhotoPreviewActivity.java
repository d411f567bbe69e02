/*
 * Shows the images passed in IMAGE_INFO as a swipeable pager, with a "current of total" label kept
 * in step on every page change. In mode 0 the top bar's right button deletes the shown image. The
 * single imageInfo list is shared with the adapter: deletions change it in place and hand it back
 * through setData. Back, the return button and the activity's own finish all run through finish().
 * If the image count differs from the count at open, that method returns the list as a RESULT_OK
 * result under IMAGE_INFO.
 */
package com.obmevia.photo.ui.joind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;

import java.io.Serializable;
import java.util.List;

public class PhotoPreviewActivity extends BaseActivity {

    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";
    public static final String PREVIEW_MODE = "PREVIEW_MODE";

    /**
     * Read from PREVIEW_MODE. 0 shows the delete icon on the right button, 1 calls showRightBtn
     * with a null drawable, and any other value leaves the top bar as laid out.
     */
    private int previewMode = 0;
    private ViewPager viewPager;
    /**
     * Image count when the screen opened. finish() compares only the size against it, so the
     * result is sent only when the number of images changed.
     */
    private int oriLength;
    private PhotoPreviewAdapter imagePreviewAdapter;

    private List<TImage> imageInfo;

    /**
     * Index of the shown page, set at start from CURRENT_ITEM and then by onPageSelected.
     * deletePhoto removes the image at this index.
     */
    private int currentItem;

    @Override
    @SuppressLint("StringFormatMatches")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        previewMode = getIntent().getIntExtra(PREVIEW_MODE, 0);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        if (previewMode == 0) {
            topBar.showRightBtn(getResources().getDrawable(R.drawable.preview_delete_icon));
        } else if (previewMode == 1) {
            topBar.showRightBtn(null);
        }

        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {
                deletePhoto();
            }
        });
        final FrameLayout rootView = (FrameLayout) findViewById(R.id.rootView);
        rootView.setBackgroundColor(getResources().getColor(R.color.textBlack));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        final TextView tv_pager = (TextView) findViewById(R.id.tv_pager);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        final Intent intent = getIntent();
        // The extra must be present, because size() is called on the cast list right after.
        imageInfo = (List<TImage>) intent.getSerializableExtra(IMAGE_INFO);
        currentItem = intent.getIntExtra(CURRENT_ITEM, 0);
        oriLength = imageInfo.size();

        imagePreviewAdapter = new PhotoPreviewAdapter(this, imageInfo);
        viewPager.setAdapter(imagePreviewAdapter);
        viewPager.setCurrentItem(currentItem);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onPageSelected(int i) {
                currentItem = i;
                // The format gets a 1-based position and the current list size. For example, page
                // index 2 of 5 images passes 3 and 5.
                tv_pager.setText(String.format(getString(R.string.select), currentItem + 1, imageInfo.size()));
            }
        });
        tv_pager.setText(String.format(getString(R.string.select), currentItem + 1, imageInfo.size()));
    }


    @Override
    public void onBackPressed() {
        // Calls finish() directly so the result logic in finish() also runs on back.
        finish();
    }

    private void deletePhoto() {
        if (imageInfo.isEmpty()) {
            return;
        }
        imageInfo.remove(currentItem);
        imagePreviewAdapter.setData(imageInfo);

    }

    @Override
    public void finish() {
        // Example: open with 4 images and delete one, so 3 != 4 and the shorter list is set as the
        // result. With no deletions setResult is never called, so the caller gets the default
        // cancelled result.
        if (oriLength != imageInfo.size()) {
            Intent intent = new Intent();
            intent.putExtra(IMAGE_INFO, (Serializable) imageInfo);
            intent.putExtras(intent);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
