/*
 * Previews a recorded audio clip, lets the user set an award amount and who may see the post, and
 * then uploads it. onCreate reads the audio path, the visibility mode and an optional fixed target
 * user from the Intent, starts playback, and wires the play and stop views to the player. The
 * award and visibility pickers are started for results with request codes 1 and 2.
 * onActivityResult writes their answers into awardNumTv, visiblePerm and visibleUsers, and
 * publishTask reads those fields to build a multipart POST. After a successful upload, the first
 * returned message is sent to the target user through RongIMUtils and the screen closes.
 */
package com.obmevia.photo.ui.pub;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.utils.QZCommUtil;
import com.obmevia.photo.utils.RongIMUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;

public class PreviewAudioActivity extends BaseActivity {

    /**
     * award shows the amount formatted by QZCommUtil.generateAward, while awardNumTv holds the
     * plain number as text, which publishTask sends and parses.
     */
    private TextView award, awardNumTv;

    private RelativeLayout awardSetLayout, visibleSetLayout;
    private TextView visibleAllTv;
    /**
     * Visibility mode, 1 by default: publishTask sends one relation_uid for 4, a comma-joined list
     * for 3, and no relation_uid for any other value.
     */
    private int visiblePerm = 1;
    /**
     * Greater than zero only when the "uid" extra is given; it locks the visibility picker and is
     * the recipient of the returned chat message.
     */
    private int privateUid;
    /**
     * Users chosen in VisibleSetActivity; onActivityResult replaces the whole list instead of
     * merging.
     */
    private ArrayList<Follow> visibleUsers;

    private Button publishBtn;

    /**
     * Local file path from the "audio_path" extra, used both as the player source and as the
     * uploaded file.
     */
    private String audioUri;
    private NiceVideoPlayer player;
    private ImageView playBtn;
    private ImageView playingBtn;
    private FrameLayout playingFl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_audio);

        visibleUsers = new ArrayList<>();
        visiblePerm = getIntent().getIntExtra("perm", visiblePerm);
        privateUid = getIntent().getIntExtra("uid", 0);
        String nick = getIntent().getStringExtra("nick");

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }

            @Override
            public void onCancelBtnClick() {
                finish();
            }
        });

        ImageView head = (ImageView) findViewById(R.id.head);
        // The avatar URL is the fixed image prefix followed by the login user's face value.
        QZImageLoader.displayCircle(mContext, "http://img.example/pic/" + mApp.loginUser.userinfor.face, head);

        award = (TextView) findViewById(R.id.award);
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(mApp.loginUser.userinfor.nickname);

        awardSetLayout = (RelativeLayout) findViewById(R.id.award_set_layout);
        awardSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is also used for TopUpActivity, so both results arrive in the
                // same onActivityResult case.
                startActivityForResult(new Intent(mContext, AwardSetActivity.class), 1);
            }
        });
        awardNumTv = (TextView) findViewById(R.id.award_num_tv);

        visibleSetLayout = (RelativeLayout) findViewById(R.id.visible_set_layout);
        // With a fixed target user the row stays visible but has no click listener, so the
        // audience cannot be changed.
        if (privateUid > 0) {
            visibleSetLayout.setOnClickListener(null);
            visibleSetLayout.setVisibility(View.VISIBLE);
        } else {
            visibleSetLayout.setVisibility(View.VISIBLE);
            visibleSetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VisibleSetActivity.class);
                    // The current selection is passed only when non-empty, so the picker opens
                    // with just the mode otherwise.
                    if (visibleUsers != null && visibleUsers.size() > 0)
                        intent.putParcelableArrayListExtra("users", visibleUsers);
                    intent.putExtra("perm", visiblePerm);
                    startActivityForResult(intent, 2);
                }
            });
        }
        visibleAllTv = (TextView) findViewById(R.id.visible_tv);

        // The label shows the target's nick only when both the uid and a non-empty nick were
        // given; otherwise it keeps its layout text.
        if (privateUid > 0 && !TextUtils.isEmpty(nick))
            visibleAllTv.setText(nick);

        publishBtn = (Button) findViewById(R.id.pub_btn_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTask();
            }
        });

        audioUri = getIntent().getStringExtra("audio_path");
        player = (NiceVideoPlayer) findViewById(R.id.preview_video_player);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        player.setController(controller);
        player.setUp(audioUri, null);
        player.start();
        // These callbacks use playBtn, playingBtn and playingFl, which are assigned further down,
        // so they depend on running after onCreate has found those views.
        controller.setOnCompleteListener(new TxVideoPlayerController.OnCompleteListener() {
            @Override
            public void onComplete() {
                playBtn.setVisibility(View.VISIBLE);
                playingFl.setVisibility(View.GONE);
                // Completion also releases the player, so a later play tap starts it again from a
                // released state.
                player.release();
                // The cast requires the playing view's drawable, as set in the layout, to be an
                // AnimationDrawable; any other drawable throws ClassCastException.
                AnimationDrawable ad = (AnimationDrawable) playingBtn.getDrawable();
                ad.stop();
            }

            @Override
            public void onReset() {
                // Reset switches the UI back to idle and stops the animation, but unlike
                // completion it leaves the player unreleased.
                playBtn.setVisibility(View.VISIBLE);
                playingFl.setVisibility(View.GONE);
                AnimationDrawable ad = (AnimationDrawable) playingBtn.getDrawable();
                ad.stop();
            }
        });

        playBtn = (ImageView) findViewById(R.id.item_audio_play_btn);
        playingBtn = (ImageView) findViewById(R.id.item_audio_playing);
        playingFl = (FrameLayout) findViewById(R.id.item_audio_playing_fl);

        // Initial UI state: the play button is shown and the playing overlay is hidden.
        playBtn.setVisibility(View.VISIBLE);
        playingFl.setVisibility(View.GONE);
        playingFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the playing overlay stops playback by releasing the player rather than
                // pausing it.
                playBtn.setVisibility(View.VISIBLE);
                playingFl.setVisibility(View.GONE);
                player.release();
                AnimationDrawable ad = (AnimationDrawable) playingBtn.getDrawable();
                ad.stop();
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play swaps the button for the overlay, starts the player and animates the
                // overlay's drawable.
                playBtn.setVisibility(View.GONE);
                playingFl.setVisibility(View.VISIBLE);
                player.start();
                AnimationDrawable ad = (AnimationDrawable) playingBtn.getDrawable();
                ad.start();
            }
        });
    }

    /**
     * Builds and sends the upload from the current fields; awardNumTv's text goes out unchecked,
     * so until an award is picked it carries whatever text the layout sets.
     */
    private void publishTask() {
        PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://api.example/app/createinfor.php")
                .tag(this)
                .params("type", "audioxs")
                .params("perm", visiblePerm)
                .params("file[]", new File(audioUri))
                .params("award_xs", awardNumTv.getText().toString());

        // visiblePerm 4 sends a single uid, the fixed target if there is one and otherwise the
        // first picked user.
        if (visiblePerm == 4) {
            if (privateUid > 0)
                request.params("relation_uid", privateUid);
            else
                request.params("relation_uid", visibleUsers.get(0).uid);
        } else if (visiblePerm == 3) {
            // Each uid is followed by a comma and the last comma is then removed, e.g. uids 12 and
            // 34 give "12,34," and then "12,34".
            StringBuilder userStr = new StringBuilder();
            for (Follow follow : visibleUsers)
                userStr.append(follow.uid).append(",");
            request.params("relation_uid", userStr.deleteCharAt(userStr.length() - 1).toString());
        }

        request.execute(new DialogCallback<ResultModel<String>>(this) {
            @Override
            public void onError(Response<ResultModel<String>> response) {
                TipsUtil.showToast(mContext, response.message());
            }

            @Override
            public void onSuccess(Response<ResultModel<String>> response) {
                TipsUtil.showToast(mContext, response.body().msg);
                // When the server message contains this phrase, the user is sent to TopUpActivity
                // instead of leaving the screen.
                if (response.body().msg.contains("金额不足")) {
                    // The award text is parsed as an int for the "money" extra; request code 1
                    // means a returned result code 6 closes this screen.
                    startActivityForResult(new Intent(mContext, TopUpActivity.class)
                            .putExtra("money", Integer.parseInt(awardNumTv.getText().toString())), 1);
                } else {
                    // Only the first returned message is sent, addressed to privateUid as a
                    // string; the send callbacks only log.
                    if (response.body().personmessage != null && response.body().personmessage.size() > 0){
                        RongIMUtils.sendMessage(response.body().personmessage.get(0), "" + privateUid, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                                Log.i("RongIMClient", "onAttached");
                            }

                            @Override
                            public void onSuccess(Message message) {
                                Log.i("RongIMClient", "onSuccess");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                Log.i("RongIMClient", "onError");
                            }
                        });
                    }
                    // The screen closes right after starting the send, without waiting for its
                    // callbacks.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and result code 6 are handled; any other result code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        int num = data.getIntExtra("award", 0);
                        // A missing or zero award keeps the previous amount and label.
                        if (num > 0) {
                            awardNumTv.setText("" + num);
                            award.setText(QZCommUtil.generateAward(num));
                        }
                    }
                    break;
                case 2:
                    if (data != null) {
                        visiblePerm = data.getIntExtra("perm", visiblePerm);
                        visibleUsers = data.getParcelableArrayListExtra("users");

                        // Label rule: mode 1 shows the fixed public text, 4 shows the first user's
                        // nick, and any other mode shows the first nick plus the count, e.g. 3
                        // picked users give the first nick, "等", 3 and "个好友".
                        if (visiblePerm == 1)
                            visibleAllTv.setText("公开");
                        else if (visiblePerm == 4)
                            visibleAllTv.setText(visibleUsers.get(0).nick);
                        else
                            visibleAllTv.setText(visibleUsers.get(0).nick + "等" + visibleUsers.size() + "个好友");
                    }
                    break;
            }
        } else if (resultCode == 6) {
            // Result code 6 is acted on only for request code 1, which closes this screen as well.
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
        }
    }
}
