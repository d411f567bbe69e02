/*
 * Lets the user choose a reward amount, either from a fixed preset list or by typing one. The
 * amount is then returned to the caller or used to create a task. curIndex is shared by the list
 * rows and the text watcher. Typing deselects every preset by setting it to -1. Tapping a row
 * clears the text and selects that row. Whenever an amount is needed, typed text wins; otherwise
 * the preset at curIndex is parsed. The "from" extra picks the mode. Mode 2 returns the amount
 * through the publish button. Mode 1 publishes through a multipart POST. Any other value returns
 * the amount through the top bar's done button. After a successful publish, the server's first
 * person message may be relayed over RongIM before result code 6 is set.
 */
package com.obmevia.photo.ui.pub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.RongIMUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AwardSetActivity extends BaseActivity {

    private static final String TAG = "AwardSetActivity";
    private ListView listView;
    private EditText otherNumEt;
    private TopBar topBar;
    private AwardSetAdapter mAdapter;
    private List<String> awardList = new ArrayList<>();
    /**
     * Index into awardList of the selected preset, or -1 while a typed amount is in effect.
     * Starting at 0 preselects "5".
     */
    private int curIndex = 0;
    /**
     * Holds the last resolved amount; it is recomputed from the text or preset before every return
     * or publish.
     */
    private int awardNum = 5;
    private int from;
    private String title;
    private String txtVideoPath;
    private String txtVideoAlbumPath;
    private ArrayList<TImage> txtPicPaths;
    private int visiblePerm;
    private int templeteIndex;
    private String privateUid;
    private Button pub_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_set);

        topBar = findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }

            @Override
            public void onDoneBtnClick() {
                // Resolution example: with empty text and curIndex 3 the amount is 50; typing "30"
                // gives 30 regardless of curIndex.
                String awardStr = otherNumEt.getText().toString();
                if (TextUtils.isEmpty(awardStr)) {
                    awardNum = Integer.parseInt(awardList.get(curIndex));
                } else {
                    awardNum = Integer.parseInt(awardStr);
                }
                Intent intent = new Intent();
                intent.putExtra("award", awardNum);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView = findViewById(R.id.list_view);
        // Presets are kept as strings because the rows display them directly; Integer.parseInt
        // converts the chosen one.
        awardList.add("5");
        awardList.add("10");
        awardList.add("20");
        awardList.add("50");
        awardList.add("100");
        awardList.add("200");
        awardList.add("500");
        awardList.add("1000");
        mAdapter = new AwardSetAdapter(this);
        listView.setAdapter(mAdapter);
        otherNumEt = findViewById(R.id.other_num_et);
        otherNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text clears the preset selection. Clearing a typed amount
                // restores the default preset.
                if (s.length() > 0) {
                    curIndex = -1;
                    mAdapter.notifyDataSetChanged();
                } else if (curIndex == -1) {
                    curIndex = 0;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // "from", "perm" and "templet_xs" are read with defaults 0, 1 and 1; the remaining extras
        // feed publishTask.
        from = getIntent().getIntExtra("from", 0);
        title = getIntent().getStringExtra("title");
        visiblePerm = getIntent().getIntExtra("perm", 1);
        templeteIndex = getIntent().getIntExtra("templet_xs", 1);
        txtVideoPath = getIntent().getStringExtra("video_path");
        txtVideoAlbumPath = getIntent().getStringExtra("video_album_path");
        privateUid = getIntent().getStringExtra("relation_uid");
        txtPicPaths = (ArrayList<TImage>) getIntent().getSerializableExtra("txt_pic_path");
        pub_btn = findViewById(R.id.pub_btn_publish);
        // Mode 1 shows only the publish button; mode 2 relabels it and the title to act as a
        // confirm button; any other value hides it and uses the top bar's done button.
        if (from == 1) {
            pub_btn.setVisibility(View.VISIBLE);
            topBar.showBtnDone(false);
        } else if (from == 2) {
            pub_btn.setVisibility(View.VISIBLE);
            pub_btn.setText("确定");
            topBar.setTitleCenter("总赏金");
            topBar.setTitle("");
            topBar.showBtnDone(false);
        } else {
            pub_btn.setVisibility(View.GONE);
            topBar.showBtnDone(true);
        }
        pub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 this repeats the done-button logic, returning the amount with
                // RESULT_OK instead of publishing.
                if (from == 2) {
                    String awardStr = otherNumEt.getText().toString();
                    if (TextUtils.isEmpty(awardStr)) {
                        awardNum = Integer.parseInt(awardList.get(curIndex));
                    } else {
                        awardNum = Integer.parseInt(awardStr);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("award", awardNum);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    publishTask();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every close path, including the result and publish branches, goes through here, so the
        // soft keyboard is hidden first.
        CommentUtils.hideSoftInput(mContext, otherNumEt);
        super.finish();
    }

    class AwardSetAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public AwardSetAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return awardList.size();
        }

        @Override
        public String getItem(int position) {
            return awardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call instead of reusing convertView. Its selection
            // icon reflects curIndex at bind time.
            View view = inflater.inflate(R.layout.award_set_item, null);
            TextView awardNum = view.findViewById(R.id.award_num);
            ImageView selectBtn = view.findViewById(R.id.select_btn);

            awardNum.setText(awardList.get(position));
            if (position == curIndex) {
                selectBtn.setImageResource(R.drawable.select_circle_s);
            } else {
                selectBtn.setImageResource(R.drawable.select_circle_n);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged with empty text, which may reset
                    // curIndex to 0. The assignment that follows then overrides it with the tapped
                    // row.
                    otherNumEt.setText("");
                    curIndex = position;
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    private void publishTask() {
        Log.e("pub2-------------------", "publishTask: " + templeteIndex);
        String awardStr = otherNumEt.getText().toString();
        if (TextUtils.isEmpty(awardStr)) {
            awardNum = Integer.parseInt(awardList.get(curIndex));
        } else {
            awardNum = Integer.parseInt(awardStr);
        }
        // The title is sent as title, abstract and txt alike. relation_id is always empty, and the
        // request is tagged with this activity.
        PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://api.photoapp.example/app/createinfor.php")
                .tag(this)
                .params("type", "txtxs")
                .params("title", title)
                .params("abstract", title)
                .params("txt", title)
                .params("perm", visiblePerm)
                .params("templet_xs", templeteIndex)
                .params("award_xs", awardNum)
                .params("relation_id", "");
        // The album file is attached only when a video path is also present; both share the
        // "file[]" key.
        if (!TextUtils.isEmpty(txtVideoPath)) {
            request.params("file[]", new File(txtVideoPath));
            if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                request.params("file[]", new File(txtVideoAlbumPath));
            }
        }
        // relation_uid is added only for permission values 3 and 4.
        if (visiblePerm == 4 || visiblePerm == 3) {
            request.params("relation_uid", privateUid);
        }

        // Expects the txt_pic_path extra to be present. Paths containing ".gif" upload the
        // original file; every other image uploads its compressed path.
        for (TImage img : txtPicPaths) {
            if (img.getOriginalPath().contains(".gif")) {
                request.params("file[]", new File(img.getOriginalPath()));
            } else {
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
                // When the message contains the checked phrase, the top-up screen opens for result
                // with the requested amount, and this screen stays open.
                if (response.body().msg.contains("金额不足")) {
                    startActivityForResult(new Intent(mContext, TopUpActivity.class).putExtra("money",awardNum),1);
                } else {
                    // Only the first person message is sent, to privateUid. The callbacks only
                    // log, and finish() runs without waiting for them.
                    if (response.body().personmessage != null && response.body().personmessage.size() > 0) {
                        RongIMUtils.sendMessage(response.body().personmessage.get(0), privateUid + "", new IRongCallback.ISendMessageCallback() {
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
                    // Result code 6 tells the caller that publishing succeeded.
                    setResult(6);
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
