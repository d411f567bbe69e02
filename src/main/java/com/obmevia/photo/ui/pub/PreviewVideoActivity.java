/*
 * Previews a recorded video and publishes it with a reward amount and a visibility setting. The
 * intent supplies the local video and screenshot paths. It can also supply a fixed recipient uid
 * and nick, which lock visibility to that one user. AwardSetActivity (request 1) and
 * VisibleSetActivity (request 2) return results that update visiblePerm, visibleUsers and the
 * award views. publishTask then uploads both files in one post built from that state. It may hand
 * off to TopUpActivity, or send a returned message over RongIM before closing.
 */
package com.obmevia.photo.ui.pub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class PreviewVideoActivity extends BaseActivity {

    private TopBar topBar;
    /**
     * Local file paths read from the intent; both are uploaded at publish time, and the video path
     * is played while the screenshot is its poster.
     */
    private String videoUri,videoScreenshot;

    /**
     * award shows the formatted reward; awardNumTv holds the plain number, whose text is posted as
     * award_xs and parsed to an int for the top-up screen.
     */
    private TextView award,awardNumTv;

    /**
     * Visibility code: 1 is shown with the public label, 3 means several chosen friends, 4 a
     * single user; it decides how relation_uid is filled when publishing.
     */
    private int visiblePerm = 1;
    /**
     * Replaced by every result of request 2 and can become null when the picker returns no users.
     */
    private ArrayList<Follow> visibleUsers;
    private RelativeLayout visibleSetLayout,awardSetLayout;

    private TextView visibleAllTv;
    private Button publishBtn;

    /**
     * Greater than 0 means visibility is locked to this user and the picker row cannot be opened;
     * 0 means no fixed recipient.
     */
    private int privateUid;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        Intent intent = getIntent();
        videoUri=intent.getStringExtra("video_uri");
        videoScreenshot=intent.getStringExtra("video_screenshot");

        // The caller's perm replaces the default 1 only when the extra is present.
        visiblePerm=getIntent().getIntExtra("perm",visiblePerm);
        privateUid=getIntent().getIntExtra("uid",0);
        String nick=getIntent().getStringExtra("nick");
        visibleUsers=new ArrayList<>();

        topBar=(TopBar)this.findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                PreviewVideoActivity.this.finish();
            }

            @Override
            public void onCancelBtnClick() {
                // Cancel hands result code 1 with an award of 0 back to the caller, unlike the
                // return button, which sets no result.
                Intent i=new Intent();
                i.putExtra("award",0);
                setResult(1,i);
                PreviewVideoActivity.this.finish();
            }
        });
        ImageView head=(ImageView)this.findViewById(R.id.head);
        // The avatar URL is the login user's face path appended to a fixed image base URL.
        QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/app-pic/"+mApp.loginUser.userinfor.face,head);
        award=(TextView) this.findViewById(R.id.award);
        TextView name=(TextView)this.findViewById(R.id.name);
        name.setText(mApp.loginUser.userinfor.nickname);
        awardSetLayout=(RelativeLayout)this.findViewById(R.id.award_set_layout);
        awardSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is shared with the top-up screen, so both results arrive in case
                // 1 of onActivityResult.
                startActivityForResult(new Intent(mContext, AwardSetActivity.class), 1);
            }
        });
        awardNumTv=(TextView)this.findViewById(R.id.award_num_tv);


        visibleSetLayout=(RelativeLayout)this.findViewById(R.id.visible_set_layout);
        // With a fixed recipient the row stays visible but has no listener, so visibility cannot
        // be changed.
        if (privateUid>0){
            visibleSetLayout.setOnClickListener(null);
            visibleSetLayout.setVisibility(View.VISIBLE);
        }else {
            visibleSetLayout.setVisibility(View.VISIBLE);
            visibleSetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VisibleSetActivity.class);
                    // Only a nonempty list is passed, so the picker gets no users extra when
                    // nothing is chosen yet.
                    if (visibleUsers!=null&&visibleUsers.size()>0){
                        intent.putParcelableArrayListExtra("users", visibleUsers);
                    }
                    intent.putExtra("perm", visiblePerm);
                    startActivityForResult(intent,2);
                }
            });}
        visibleAllTv=(TextView)this.findViewById(R.id.visible_tv);

        // The nick replaces the visibility label only for a fixed recipient and only when it is
        // not empty.
        if(privateUid>0){
            if (!TextUtils.isEmpty(nick)){
                visibleAllTv.setText(nick);
            }
        }

        publishBtn=(Button)this.findViewById(R.id.pub_btn_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTask();
            }
        });

        // The screenshot is the poster and the local video starts playing at once; the player is
        // released in onDestroy.
        NiceVideoPlayer mNiceVideoPlayer=(NiceVideoPlayer)this.findViewById(R.id.preview_video_player);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        mNiceVideoPlayer.setController(controller);
        QZImageLoader.displayVideoAlbum(mContext,videoScreenshot,controller.imageView());
        mNiceVideoPlayer.setUp(videoUri, null);
        mNiceVideoPlayer.start();
    }

    /**
     * Builds the publish post from the current fields. Screenshot and video both go under the
     * file[] key, screenshot first, and the request is tagged with this activity.
     */
    private void publishTask(){
        PostRequest<ResultModel<String>> request= OkGo.<ResultModel<String>>post("https://api.photoapp.example/app/createinfor.php")
                .tag(this)
                .params("type", "videoxs")
                .params("perm",visiblePerm)
                .params("file[]",new File(videoScreenshot))
                .params("file[]",new File(videoUri))
                .params("award_xs",awardNumTv.getText().toString());
        // Perm 4 sends one uid: the fixed recipient if set, otherwise the first chosen friend, so
        // that case requires a nonempty visibleUsers.
        if (visiblePerm==4) {
            if (privateUid>0){
                request.params("relation_uid", privateUid);
            }else {
                request.params("relation_uid", visibleUsers.get(0).uid);
            }
        }else if (visiblePerm==3){
            // Perm 3 joins the uids with commas and then drops the trailing one. For example, uids
            // 12 and 34 give "12,34," and then "12,34". This requires at least one chosen friend.
            StringBuilder userStr=new StringBuilder();
            for (Follow follow:visibleUsers){
                userStr.append(follow.uid+",");
            }
            request.params("relation_uid", userStr.deleteCharAt(userStr.length()-1).toString());
        }

        request.execute(new DialogCallback<ResultModel<String>>(PreviewVideoActivity.this) {
            @Override
            public void onSuccess(Response<ResultModel<String>> response) {
                TipsUtil.showToast(mContext,response.body().msg);
                //钱不够重新充钱
                if (response.body().msg.contains("金额不足")){
                    // The amount is the same awardNumTv text that was posted. Result code 6 from
                    // top-up finishes this screen; RESULT_OK is read by the award branch.
                    startActivityForResult(new Intent(mContext, TopUpActivity.class).putExtra("money",Integer.parseInt(awardNumTv.getText().toString())),1);
                }else {
                    //先判断是否有数据
                    if(response.body().personmessage!=null&&response.body().personmessage.size()>0){
                        // Only the first returned message is sent, addressed to privateUid as
                        // text, which is "0" without a fixed recipient. The callbacks only log,
                        // and the screen finishes without waiting for them.
                        RongIMUtils.sendMessage(response.body().personmessage.get(0),""+privateUid, new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                                Log.i("RongIMClient","onAttached");
                            }

                            @Override
                            public void onSuccess(Message message) {
                                Log.i("RongIMClient","onSuccess");
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                Log.i("RongIMClient","onError");
                            }
                        });
                    }
                    finish();
                }
            }

            @Override
            public void onError(Response<ResultModel<String>> response) {
                // On a failed request the screen stays open, so the user can publish again.
                TipsUtil.showToast(mContext,response.message());
            }
        });
    }

    /**
     * Releases the player before the base teardown so playback ends with the screen.
     */
    @Override
    protected void onDestroy() {
        ((NiceVideoPlayer)this.findViewById(R.id.preview_video_player)).release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, except code 6 on request 1.
        if (resultCode==RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data!=null) {
                        // Only a positive award updates both views; 0 or a missing extra keeps the
                        // current amount.
                        int num=data.getIntExtra("award",0);
                        if (num>0){
                            awardNumTv.setText(""+num);
                            award.setText(QZCommUtil.generateAward(num));
                        }
                    }
                    break;
                case 2:
                    if (data!=null) {
                        // The perm that comes back replaces the current one; without the extra the
                        // old value stays.
                        visiblePerm=data.getIntExtra("perm", visiblePerm);
                        visibleUsers=data.getParcelableArrayListExtra("users");
                        if (visiblePerm==1){
                            visibleAllTv.setText("公开");
                        }else if (visiblePerm==4){
                            // Perm 4 shows the single friend's nick. Any other perm besides 1
                            // shows the first nick with the list size, for example a first nick
                            // followed by 3 for three friends.
                            visibleAllTv.setText(visibleUsers.get(0).nick);
                        }else{
                            visibleAllTv.setText(visibleUsers.get(0).nick+"等"+visibleUsers.size()+"个好友");
                        }
                    }
                    break;
            }
        }else if (resultCode==6&&requestCode==1){
            // Code 6 on request 1 closes this screen as well.
            finish();
        }
    }

}
