/*
 * Shows the signed-in user's profile: avatar and name come from the cached mApp.loginUser, while
 * three count views are filled from a POST to the space endpoint. The fragment registers with
 * EventBus in onCreateView and unregisters in onDestroyView, so events reach it only while a view
 * exists. A MessageEvent either reloads that data or zeroes the counts. Other rows open their own
 * screens, and a RESULT_OK return from SettingActivity with no cached user asks MainActivity to
 * switch to page 0.
 */
package com.obmevia.photo.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmevia.photo.R;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.model.SpaceInfo;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.channel.MyChannelActivity;
import com.obmevia.photo.ui.mine.AboutUsActivity;
import com.obmevia.photo.ui.mine.SettingActivity;
import com.obmevia.photo.ui.mine.integral.IntegralActivity;
import com.obmevia.photo.ui.mine.sign.SignActivity;
import com.obmevia.photo.ui.mine.space.FollowActivity;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.CircleImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    private ImageView qiandao;
    private TextView tv_fans_num, tv_guanzhu_num, tv_sishang_num, tv_myrward, tv_mysishang, tv_name;
    private CircleImageView img_head;
    private LinearLayout li_xuanshang, li_sishang, li_jifen, ll_setting, ll_space, ll_aboutous;

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment_mine, container, false);
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so each created view must be matched by a destroy.
        EventBus.getDefault().register(this);
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        img_head = (CircleImageView) view.findViewById(R.id.main_mine_head);
        tv_name = (TextView) view.findViewById(R.id.main_mine_name);
        tv_fans_num = (TextView) view.findViewById(R.id.main_mine_fans_num);
        tv_guanzhu_num = (TextView) view.findViewById(R.id.main_mine_guanzhu_num);
        tv_sishang_num = (TextView) view.findViewById(R.id.main_mine_sishang_num);
        tv_myrward = (TextView) view.findViewById(R.id.main_mine_myrward);
        tv_mysishang = (TextView) view.findViewById(R.id.main_mine_mysishang);
        li_xuanshang = (LinearLayout) view.findViewById(R.id.main_mine_xuanshang);
        li_sishang = (LinearLayout) view.findViewById(R.id.main_mine_sishang);
        li_jifen = (LinearLayout) view.findViewById(R.id.main_mine_jifen);
        ll_setting = (LinearLayout) view.findViewById(R.id.main_mine_setting);
        ll_space = (LinearLayout) view.findViewById(R.id.main_mine_space);
        ll_aboutous = (LinearLayout) view.findViewById(R.id.main_mine_aboutous);
        qiandao = (ImageView) view.findViewById(R.id.main_mine_qiandao);
        // Called only after every field above is bound, since initData writes to tv_name and
        // img_head and initEvent sets listeners on the rows.
        initData();
        initEvent();
    }


    private void initEvent() {
        ll_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogin(mContext)) {
                    WrapIntent wrapIntent = new WrapIntent(mContext, "space://" + mApp.loginUser.userinfor.uid);
                    if (wrapIntent.valid) {
                        startActivity(wrapIntent);
                    }
                }
            }
        });

        li_sishang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and li_xuanshang both open MyChannelActivity; only the "from" extra
                // differs, "ss" here and "xs" below.
                startActivity(new Intent(mContext, MyChannelActivity.class).putExtra("from", "ss"));
            }
        });
        li_xuanshang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MyChannelActivity.class).putExtra("from", "xs"));
            }
        });

        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the one onActivityResult checks, to react when the cached
                // user is gone after settings return.
                startActivityForResult(new Intent(mContext, SettingActivity.class), 101);
            }
        });

        ll_aboutous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AboutUsActivity.class));
            }
        });


        li_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, IntegralActivity.class));
            }
        });

        qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SignActivity.class));
            }
        });

        tv_guanzhu_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps mApp.loginUser non-null before its uid is read below; this view
                // sends type 2 to FollowActivity, while tv_fans_num sends type 1.
                if (!mApp.isLogin(mContext)) {
                    return;
                }
                Intent intent = new Intent(mContext, FollowActivity.class);
                intent.putExtra("uid", mApp.loginUser.userinfor.uid);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        tv_fans_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mApp.isLogin(mContext)) {
                    return;
                }
                Intent intent = new Intent(mContext, FollowActivity.class);
                intent.putExtra("uid", mApp.loginUser.userinfor.uid);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // With no cached user nothing is requested, and the views keep their layout defaults.
        LoginUserBean loginUser = mApp.loginUser;
        if (loginUser != null) {
            // The request is tagged with this fragment so OkGo can cancel it by tag. Counts are
            // filled only when onSuccess runs, after name and avatar have already been set from
            // the cache below.
            OkGo.<ResultModel<SpaceInfo>>post("https://api.photo-app.example/app/getspace.php")
                    .tag(this)
                    .params("begin", 0)
                    .params("userid", mApp.loginUser.userinfor.uid)
                    .execute(new JsonCallback<ResultModel<SpaceInfo>>() {
                        @Override
                        public void onSuccess(Response<ResultModel<SpaceInfo>> response) {
                            // parseUInfor ignores a null userinfor or one with uid 0, so a reply
                            // without a user leaves the counts as they were.
                            parseUInfor(response.body().userinfor);
                        }

                        @Override
                        public void onError(Response<ResultModel<SpaceInfo>> response) {
                            super.onError(response);
                        }
                    });

            // Otherwise face is a relative name, prefixed with a fixed image host before loading.
            if (loginUser.faceFrom == 1) {// face already holds a full URL
                loadImg(loginUser.userinfor.face, img_head);
            } else {
                loadImg("http://oss-cn-hangzhou.aliyuncs.com/photo-app-pic/" + loginUser.userinfor.face, img_head);
            }
            tv_name.setText(loginUser.userinfor.nickname);
        }

    }

    /**
     * Both Glide caches are bypassed, so each call downloads the image again and a new avatar
     * saved under the same name shows at once; the default head is shown while loading and on
     * failure.
     */
    private void loadImg(String url, ImageView img) {
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(img);
    }

    private void parseUInfor(LoginUserBean.UserInfor userInfor) {
        if (userInfor == null || userInfor.uid == 0) {
            return;
        }
        // Concatenating with "" converts the values to text for setText.
        tv_fans_num.setText("" + userInfor.fans);
        tv_guanzhu_num.setText("" + userInfor.idlos);
        tv_sishang_num.setText(userInfor.personxs);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the views can be written directly. isShowMsg
     * true reloads through initData, which does nothing without a cached user; false zeroes the
     * three counts but leaves name and avatar as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent message) {
        if (message.isShowMsg) {
            initData();
        } else {
            tv_fans_num.setText("0");
            tv_guanzhu_num.setText("0");
            tv_sishang_num.setText("0");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only RESULT_OK with request 101 is handled; if the cached user is gone when settings return,
     * the host, cast to MainActivity, is moved to page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (mApp.loginUser == null) {
                        ((MainActivity) getActivity()).changeVp(0);
                    }

                    break;
            }
        }
    }

}
