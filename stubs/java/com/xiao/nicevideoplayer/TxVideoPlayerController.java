// Stand-in for NiceVideoPlayer's TxVideoPlayerController (the fork's version with complete/mode listeners),
// written from the app's calls: a FrameLayout showing a cover image and a title over the player; a tap
// starts or pauses/resumes the player. Plain stand-in: no playback, so no completion is ever reported.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Only a cover image and a title are shown here, and a tap anywhere on the view plays, pauses or
 * resumes; the library's controller adds its own start button, top and bottom bars, seek bar, and
 * full-screen and error views.
 */
public class TxVideoPlayerController extends FrameLayout {
    private final ImageView mImage;
    private final TextView mTitle;
    private NiceVideoPlayer mNiceVideoPlayer;
    private OnCompleteListener mOnCompleteListener;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer == null) return;
                int state = mNiceVideoPlayer.getmCurrentState();
                if (state == NiceVideoPlayer.STATE_IDLE) mNiceVideoPlayer.start();
                else if (state == NiceVideoPlayer.STATE_PLAYING) mNiceVideoPlayer.pause();
                else if (state == NiceVideoPlayer.STATE_PAUSED) mNiceVideoPlayer.restart();
            }
        });
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mNiceVideoPlayer = player;
    }

    public ImageView imageView() {
        return mImage;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
    }

    void onPlayStateChanged(int state) {
        mImage.setVisibility(state == NiceVideoPlayer.STATE_IDLE ? VISIBLE : GONE);
    }

    void reset() {
        mImage.setVisibility(VISIBLE);
        if (mOnCompleteListener != null) mOnCompleteListener.onReset();
    }

    public interface OnCompleteListener {
        void onComplete();

        void onReset();
    }

    public interface OnModeChangeListener {
        void onExitFullScreen();
    }
}
