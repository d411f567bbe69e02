/*
 * Grid that turns an adapter's picture list into image views and sizes them. setAdapter rebuilds
 * the children, picks the column count and starts each thumbnail through the static ImageLoader.
 * onMeasure and onLayout then use cellSize and columns to place the views. The loader is one
 * static field for every grid, so it has to be set before adapters are attached, or the cells stay
 * empty.
 */
package com.obmevia.photo.widget.ninegridImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmevia.photo.widget.ninegridImage.preview.NineGridViewClickAdapter;

import java.util.List;

/**
 * Shows up to nine thumbnails of an adapter's ImageInfo list in a grid: one picture at two thirds
 * of the width, four in two columns, otherwise three columns. Pictures are drawn by the image
 * loader set for all grids; a tap goes to the adapter.
 */
public class NineGridView extends ViewGroup {

    /**
     * Shared by all grids in the process.
     */
    private static ImageLoader imageLoader;
    private NineGridViewClickAdapter adapter;
    private int spacing;
    private int columns = 3;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        // Only the first nine entries get a view, but a tap still passes the full list on, so the
        // preview can page past the ninth picture.
        int count = Math.min(infos.size(), 9);
        // One column for one picture, two for four pictures (a two-by-two block), three for any
        // other count.
        columns = count == 1 ? 1 : count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the child index that onImageItemClick looks up, and it is also the
                    // preview's starting page.
                    NineGridView.this.adapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                }
            });
            addView(iv);
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), iv, infos.get(i).getThumbnailUrl(), infos.get(i).isGif());
            }
        }
        requestLayout();
    }

    private int cellSize(int width) {
        if (columns == 1) {
            return width * 2 / 3;
        }
        // Cells are a third of the width less two gaps, even with two columns. Example: width 300
        // and spacing 3 give (300 - 6) / 3 = 98, or 200 for a single picture.
        return (width - spacing * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int cell = cellSize(width);
        int count = getChildCount();
        // Ceiling division: 5 pictures in 3 columns need 2 rows. With no children the height is 0.
        int rows = (count + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        // The width is always taken from the spec as given; only the height is computed.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major placement: with 3 columns, i = 4 goes to column 1 of row 1.
            int left = getPaddingLeft() + (i % columns) * (cell + spacing);
            int top = getPaddingTop() + (i / columns) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    /** Draws pictures into the grid's image views. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, Object url, Boolean isGif);

        Bitmap getCacheImage(Object url);
    }
}
