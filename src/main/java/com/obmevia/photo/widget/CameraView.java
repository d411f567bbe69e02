/*
 * Sizes a TextureView for a camera preview from two ratios set by the caller: onMeasure keeps the
 * measured width and derives the height from the aspect ratio, and layout then fits the preview
 * size into the box it is given, centred vertically. Both setters must run before the first
 * measure and layout, because each pass divides by a width that starts at 0.
 */
package com.obmevia.photo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 自定义View
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraView extends TextureView {
    private Context mContext;
    private int previewWidth;
    private int previewHeight;
    private int aspectWidth;//长宽比
    private int aspectHeight;//长宽比

    public CameraView(Context mContext) {
        this(mContext,null);
    }

    public CameraView(Context mContext, AttributeSet attrs) {
        this(mContext, attrs,0);

    }

    public CameraView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //高度自己算，不用竖屏那么高
        int width = getMeasuredWidth();
        // Integer math, for example an aspect of 3:4 on a view 1080 wide gives 1080*4/3 = 1440; an
        // aspectWidth of 0 throws ArithmeticException.
        int height = width * aspectHeight / aspectWidth;
        setMeasuredDimension(width,height);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        //高度自己算，不用竖屏那么高
        int w1 = r - l;
        // Example: a box of 1080x1920 with a preview of 1440x1080 gives h1 = 810, so the top moves
        // to 555 and the bottom to 1365.
        int h1 = w1 * previewHeight / previewWidth;//为了不拉伸
        t += (b-t-h1)/2;//居中
        b = t +h1;//再算一次底部
        super.layout(l, t, r, b);
    }

    public  void setPreviewSize(int width,int  height){
        previewWidth = width;
        previewHeight = height;
    }
    /**
     * 设置长宽比
     *
     * @param width
     * @param height
     */
    public void setAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
    }
}
