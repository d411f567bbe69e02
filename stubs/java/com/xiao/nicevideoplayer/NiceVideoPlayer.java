// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, a customised fork), written from the app's calls.
// Video/audio playback is a device engine: this plain stand-in is a FrameLayout holding its controller and
// keeping the play state (0 idle, 3 playing, 4 paused) and window mode; nothing is decoded.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;

    private TxVideoPlayerController mController;
    private int mCurrentState = STATE_IDLE;
    private int mCurrentMode = MODE_NORMAL;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The URL and headers are ignored in this stub, whereas NiceVideoPlayer keeps them so that
     * start can open the media.
     */
    public void setUp(String url, Map<String, String> headers) {
    }

    public void setController(TxVideoPlayerController controller) {
        removeView(mController);
        mController = controller;
        mController.setNiceVideoPlayer(this);
        addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TxVideoPlayerController getController() {
        return mController;
    }

    public void setPlayerType(int playerType) {
    }

    /**
     * NiceVideoPlayer's start sets up a media player and passes through preparing states first;
     * this stub goes straight from idle to playing.
     */
    public void start() {
        if (mCurrentState != STATE_IDLE) return;
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mCurrentState = STATE_PLAYING;
        if (mController != null) mController.onPlayStateChanged(mCurrentState);
    }

    public void restart() {
        if (mCurrentState != STATE_PAUSED) return;
        mCurrentState = STATE_PLAYING;
        if (mController != null) mController.onPlayStateChanged(mCurrentState);
    }

    public void pause() {
        if (mCurrentState != STATE_PLAYING) return;
        mCurrentState = STATE_PAUSED;
        if (mController != null) mController.onPlayStateChanged(mCurrentState);
    }

    public void release() {
        mCurrentMode = MODE_NORMAL;
        mCurrentState = STATE_IDLE;
        if (NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() == this) {
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(null);
        }
        if (mController != null) mController.reset();
    }

    /**
     * Only the mode changes here; NiceVideoPlayer also moves its view into a full-screen layout.
     */
    public void enterFullScreen() {
        mCurrentMode = MODE_FULL_SCREEN;
    }

    public boolean isFullScreen() {
        return mCurrentMode == MODE_FULL_SCREEN;
    }

    public boolean isNormal() {
        return mCurrentMode == MODE_NORMAL;
    }

    public boolean isTinyWindow() {
        return mCurrentMode == MODE_TINY_WINDOW;
    }

    public int getmCurrentState() {
        return mCurrentState;
    }
}
