/*
 * Previews a text post before upload, along with an optional video file and its second file, or a
 * set of pictures, drawn over a template skin chosen by index. onCreate reads the title, template
 * index, media paths, visibility mode and optional fixed target user from the Intent, wires the
 * award and visibility pickers with request codes 1 and 2, and fills the preview card through
 * fillTxtItem. onActivityResult stores the picker answers in awardNumTv, visiblePerm and
 * visibleUsers. publishTask reads those fields to build a multipart POST, and a successful upload
 * closes the screen with RESULT_OK. Requests tagged with this activity are cancelled in onDestroy.
 */
package com.obmevia.photo.ui.pub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obmevia.photo.utils.QZCommUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.base.QZTextView;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

public class PreviewTxtActivity extends BaseActivity {

    /**
     * award is assigned in fillTxtItem, not in onCreate, and shows the formatted amount;
     * awardNumTv holds the plain number sent to the server.
     */
    private TextView award, awardNumTv;

    private RelativeLayout awardSetLayout, visibleSetLayout;
    private TextView visibleAllTv;
    /**
     * Visibility mode, 1 by default: 4 sends one relation_uid, 3 sends a comma-joined list, and
     * other values send none.
     */
    private int visiblePerm = 1;
    /**
     * Greater than zero only when the "uid" extra is given; it disables the visibility picker.
     */
    private int privateUid;
    private ArrayList<Follow> visibleUsers;

    private Button publishBtn;

    /**
     * The post text; publishTask refuses to upload when it is empty and otherwise sends it as
     * title, abstract and txt alike.
     */
    private String title;
    /**
     * Template index, defaulting to 1, used for both the preview skin and the templet_xs field.
     */
    private int templeteIndex;
    private String txtVideoPath;
    private String txtVideoAlbumPath;
    /**
     * Picked images; each can give an original path and a compressed path.
     */
    private ArrayList<TImage> txtPicPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_txt);

        title = getIntent().getStringExtra("title");
        templeteIndex = getIntent().getIntExtra("templeteIndex", 1);
        txtVideoPath = getIntent().getStringExtra("txtVideoPath");
        txtVideoAlbumPath = getIntent().getStringExtra("txtVideoAlbumPath");
        // Unchecked cast of the serializable "images" extra; the list stays null when the extra is
        // absent.
        txtPicPaths = (ArrayList<TImage>) getIntent().getSerializableExtra("images");
        visiblePerm = getIntent().getIntExtra("perm", visiblePerm);
        privateUid = getIntent().getIntExtra("uid", 0);
        String nick = getIntent().getStringExtra("nick");

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        awardSetLayout = (RelativeLayout) findViewById(R.id.award_set_layout);
        awardSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AwardSetActivity.class), 1);
            }
        });
        awardNumTv = (TextView) findViewById(R.id.award_num_tv);

        visibleSetLayout = (RelativeLayout) findViewById(R.id.visible_set_layout);
        if (privateUid > 0) {
            // With a fixed target user the row gets no click listener, so the audience cannot be
            // changed.
            visibleSetLayout.setOnClickListener(null);
        } else {
            visibleSetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VisibleSetActivity.class);
                    // The current selection is passed only when non-empty.
                    if (visibleUsers != null && visibleUsers.size() > 0)
                        intent.putParcelableArrayListExtra("users", visibleUsers);
                    intent.putExtra("perm", visiblePerm);
                    startActivityForResult(intent, 2);
                }
            });
        }
        visibleAllTv = (TextView) findViewById(R.id.visible_tv);

        if (privateUid > 0 && !TextUtils.isEmpty(nick))
            visibleAllTv.setText(nick);

        publishBtn = (Button) findViewById(R.id.pub_btn_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTask();
            }
        });

        // Must run during onCreate, because it assigns award, which onActivityResult later writes
        // to.
        fillTxtItem();
    }

    private void fillTxtItem() {
        TextView des = (TextView) findViewById(R.id.item_des);
        des.setText(title);

        ImageView head = (ImageView) findViewById(R.id.item_head);
        QZImageLoader.displayCircle(mContext, "http://img.example/pic/" + mApp.loginUser.userinfor.face, head);

        ImageView skin = (ImageView) findViewById(R.id.item_skin);

        // The index is passed as a string, e.g. 1 becomes "1", to look up the skin drawable.
        skin.setImageResource(TempleteUtil.getDrawableId("" + templeteIndex));

        TextView nick = (TextView) findViewById(R.id.item_name);
        nick.setText(mApp.loginUser.userinfor.nickname);
        award = (TextView) findViewById(R.id.item_award);
        ImageView view = (ImageView) findViewById(R.id.item_secret_icon);
        QZTextView picIcon = (QZTextView) findViewById(R.id.item_txt_pic_icon);
        QZTextView videoIcon = (QZTextView) findViewById(R.id.item_txt_video_icon);

        // A video path takes precedence over pictures; with 3 pictures the label reads "图片", 3 and
        // "张", and with neither media both icons are hidden.
        if (!TextUtils.isEmpty(txtVideoPath)) {
            picIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            if (txtPicPaths != null && txtPicPaths.size() > 0) {
                picIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.GONE);
                picIcon.setText("图片" + txtPicPaths.size() + "张");
            } else {
                picIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }
        }
    }

    private void publishTask() {
        // An empty or null title shows a toast and sends nothing.
        if (TextUtils.isEmpty(title))
            TipsUtil.showToast(mContext, "请填写悬赏内容...");
        else {
            PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://api.example/app/createinfor.php")
                    .tag(this)
                    .params("type", "txtxs")
                    .params("title", title)
                    .params("abstract", title)
                    .params("txt", title)
                    .params("perm", visiblePerm)
                    .params("templet_xs", templeteIndex)
                    .params("award_xs", awardNumTv.getText().toString())
                    .params("relation_id", "");

            // The second video-related file is attached only together with a video; both go under
            // the repeated "file[]" key.
            if (!TextUtils.isEmpty(txtVideoPath)) {
                request.params("file[]", new File(txtVideoPath));
                if (!TextUtils.isEmpty(txtVideoAlbumPath))
                    request.params("file[]", new File(txtVideoAlbumPath));
            }

            // Mode 4 sends the fixed target's uid if there is one, otherwise the first picked
            // user's.
            if (visiblePerm == 4) {
                if (privateUid > 0)
                    request.params("relation_uid", privateUid);
                else
                    request.params("relation_uid", visibleUsers.get(0).uid);
            } else if (visiblePerm == 3) {
                // A comma is appended after each uid and the last one is removed, e.g. 5, 7 and 9
                // give "5,7,9".
                StringBuilder userStr = new StringBuilder();
                for (Follow follow : visibleUsers)
                    userStr.append(follow.uid).append(",");
                request.params("relation_uid", userStr.deleteCharAt(userStr.length() - 1).toString());
            }

            // gifs are uploaded as the original, other images as the compressed copy
            if (txtPicPaths != null) {
                for(TImage img : txtPicPaths){
                    // The test is a case-sensitive substring match, so a path ending in ".GIF"
                    // uploads the compressed copy.
                    if (img.getOriginalPath().contains(".gif"))
                        request.params("file[]", new File(img.getOriginalPath()));
                    else
                        request.params("file[]", new File(img.getCompressPath()));
                }
            }
            request.execute(new DialogCallback<ResultModel<String>>(this) {
                @Override
                public void onError(Response<ResultModel<String>> response) {
                    TipsUtil.showToast(mContext, response.message());
                }

                @Override
                public void onSuccess(Response<ResultModel<String>> response) {
                    TipsUtil.showToast(mContext, response.body().msg);
                    // Only a successful response closes the screen; an error only shows the
                    // message.
                    finishForResult();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, such as an upload still in flight when
        // the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        int num = data.getIntExtra("award", 0);
                        // A missing or zero award keeps the previous amount.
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

                        // Mode 1 shows the fixed public text, mode 4 shows the first user's nick,
                        // and any other mode shows the first nick followed by the number of users.
                        if (visiblePerm == 1)
                            visibleAllTv.setText("公开");
                        else if (visiblePerm == 4)
                            visibleAllTv.setText(visibleUsers.get(0).nick);
                        else
                            visibleAllTv.setText(visibleUsers.get(0).nick + "等" + visibleUsers.size() + "个好友");
                    }
                    break;
            }
        }
    }

    /**
     * RESULT_OK tells the caller that the upload succeeded before this screen closes.
     */
    private void finishForResult(){
        setResult(RESULT_OK);
        finish();
    }
}
