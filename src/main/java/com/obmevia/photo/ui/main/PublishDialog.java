/*
 * Shows a full-screen popup with four option groups and a close button, and plays staggered
 * entrance and exit animations for them on one shared Handler. showAtLocation opens the window and
 * then runs inputDialog, which turns the close button to 45 degrees and reveals the groups one by
 * one. Tapping the close button runs outputDialog, which turns the button back, hides the groups
 * in a staggered order and dismisses the window 400 ms later. Taps on the four groups go to the
 * PublishClickListener that was last set, and nothing happens while none is set.
 */
package com.obmevia.photo.ui.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obmevia.photo.R;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;

public class PublishDialog extends BasePopupWindow {

    private Context context;
    private FrameLayout finish;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that builds the
     * dialog, and both animation sequences post their delayed steps through it.
     */
    private Handler handler;
    private LinearLayout audio_gp,tuwen_gp,video_gp,team_gp;
    private PublishClickListener listener;

    public PublishDialog(Context context) {
        super(context);
        this.context = context;
        // -1 is the platform's MATCH_PARENT value, so the popup fills the parent in both
        // directions.
        setWidth(-1);
        setHeight(-1);
        // init inflates the layout with the stored context, so it has to run after the field is
        // assigned.
        init();
    }

    private void init() {

        handler = new Handler();

        View v = View.inflate(context,R.layout.dialog_main_publish,null);
        setContentView(v);

        audio_gp = (LinearLayout) v.findViewById(R.id.dialog_publish_audio_gp);
        tuwen_gp = (LinearLayout) v.findViewById(R.id.dialog_publish_tuwen_gp);
        video_gp = (LinearLayout) v.findViewById(R.id.dialog_publish_video_gp);
        team_gp = (LinearLayout) v.findViewById(R.id.dialog_publish_team_gp);

        audio_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setPublishClickListener is called, taps on a group do nothing.
                if (listener != null) {
                    listener.onAudioClick();
                }
            }
        });
        tuwen_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTuwenClick();
                }
            }
        });
        video_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick();
                }
            }
        });
        team_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTeamClick();
                }
            }
        });

        finish = (FrameLayout) v.findViewById(R.id.dialog_publish_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only starts the exit sequence and reports nothing to the
                // listener.
                outputDialog();
            }
        });
    }

    // 关闭PublishDialog
    private void outputDialog() {

        // 关闭按钮的动画

        ObjectAnimator animator = ObjectAnimator.ofFloat(finish,"rotation",45f,0f);
        // The exit rotation is 300 ms, which is shorter than the 400 ms dismiss delay below, so it
        // can finish before the window closes.
        animator.setDuration(300);
        animator.start();

        // The dismiss waits 400 ms so the group exit animations, which start between 0 and 150 ms,
        // have time to play before the window goes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },400);

        // 下部图标按钮的动画
        team_gp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.main_publish_bottom_out));
        // A view that still has a running animation keeps being drawn, so the slide-out plays and
        // the group stays hidden afterwards.
        team_gp.setVisibility(View.INVISIBLE);

        // The groups leave in this order: team at 0 ms, audio at 50, video at 100 and tuwen at
        // 150.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                audio_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_out));
                audio_gp.setVisibility(View.INVISIBLE);
            }
        },50);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                video_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_out));
                video_gp.setVisibility(View.INVISIBLE);
            }
        },100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tuwen_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_out));
                tuwen_gp.setVisibility(View.INVISIBLE);
            }
        }, 150);
    }

    // 显示PublishDialog
    private void inputDialog() {

        // The close button turns from 0 to 45 degrees on open, and outputDialog reverses this.
        ObjectAnimator animator = ObjectAnimator.ofFloat(finish, "rotation", 0f, 45f);
        animator.setDuration(300);
        animator.start();

        // All four groups are hidden first so that none of them shows before its own delayed
        // slide-in.
        audio_gp.setVisibility(View.INVISIBLE);
        video_gp.setVisibility(View.INVISIBLE);
        tuwen_gp.setVisibility(View.INVISIBLE);
        team_gp.setVisibility(View.INVISIBLE);

        // 下部图标按钮的动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each group is made visible before its slide-in starts, so it is drawn for the
                // whole animation.
                tuwen_gp.setVisibility(View.VISIBLE);
                tuwen_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_in));
            }
        }, 150);

        // The groups enter in the reverse of the exit order: tuwen at 150 ms, video at 250, audio
        // at 300 and team at 350.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                video_gp.setVisibility(View.VISIBLE);
                video_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_in));
            }
        }, 250);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                audio_gp.setVisibility(View.VISIBLE);
                audio_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_in));
            }
        }, 300);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                team_gp.setVisibility(View.VISIBLE);
                team_gp.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.main_publish_bottom_in));
            }
        }, 350);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The window is shown first, so the entrance animations run on views that are already
        // attached.
        super.showAtLocation(parent, gravity, x, y);
        inputDialog();
    }

    // dialog的点击事件
    public interface PublishClickListener {
        /**
         * One callback for each option group, called only from that group's click handler.
         */
        void onTuwenClick();
        void onVideoClick();
        void onAudioClick();
        void onTeamClick();
    }

    public void setPublishClickListener(PublishClickListener listener) {
        // A later call replaces the earlier listener, and passing null stops taps from being
        // forwarded.
        this.listener = listener;
    }
}
