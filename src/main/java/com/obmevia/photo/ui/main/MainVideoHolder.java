/*
 * Binds a new TxVideoPlayerController to the row's NiceVideoPlayer when the layout contains
 * video_player; for other layouts controller stays null, so callers must check it before use.
 */
package com.obmevia.photo.ui.main;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class MainVideoHolder extends BaseViewHolder {
    public TxVideoPlayerController controller;
    public MainVideoHolder(View view) {
        super(view);
        NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) getView(R.id.video_player);
        if (niceVideoPlayer != null) {
            controller = new TxVideoPlayerController(view.getContext());
            niceVideoPlayer.setController(controller);
        }
    }
}
