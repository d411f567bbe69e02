/*
 * Shows one user's profile space: a header with avatar, nickname, gender, VIP state, follow and
 * fan counts and action buttons, above a paged RecyclerView of that user's posts. refresh asks
 * getspace for the first page of the uid, fills the header through parseUInfor and fillInfo, and
 * replaces the list. loadMore asks for the next page from the running offset mBegin and appends
 * the rows it gets. headView must run inside onCreateView before any response arrives, because
 * fillInfo writes into the view fields it sets. An avatar change starts at the header popup and
 * goes through onActivityResult, either via compression and imageCrop or straight to changeHead,
 * which uploads it. The message button goes through gotoLetterPage, which stores the peer locally
 * and opens a RongIM chat, connecting first if needed.
 */
package com.obmevia.photo.ui.main2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.dao.UserInfosDao;
import com.obmevia.photo.model.GuanZhuBean;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.model.SpaceInfo;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.service.AppSetting;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.main.MainVideoHolder;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.ui.mine.space.FollowActivity;
import com.obmevia.photo.ui.pub.CameraActivity;
import com.obmevia.photo.ui.pub.PreviewVideoActivity;
import com.obmevia.photo.ui.pub.PublishActivity;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.RongIMUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.album.AlbumActivity;
import com.obmevia.photo.widget.base.QZTextView;
import com.obmevia.photo.widget.dialog.TipDialog;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.ninegridImage.NineGridView;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class WodeSpaceFragment extends BaseFragment {


    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private MutilSpaceAdapter mAdapter;
    private View notDataView;
    private View errorView;
    /**
     * Offset for the next page request: refresh resets it to the size of the first page, and
     * loadMore advances it after each page it receives.
     */
    private int mBegin;

    private static final String TAG = "WodeSpaceFragment";

    /**
     * Header root, rebuilt on every onCreateView. The view fields below point into it and are
     * filled later by fillInfo.
     */
    private View headView;
    private ImageView headBgIv;
    private ImageView headIv;
    private ImageView genderIv;
    private ImageView vipIv;
    private TextView nameTv;
    private LinearLayout focusLL;
    private LinearLayout fansLL;
    private LinearLayout sishangLL;
    private TextView minefocusTv;
    private TextView mineFansTv;
    private TextView sishangNum;
    /**
     * Popup with the video, audio and publish entries, built by initPopupWnd.
     */
    private BasePopupWindow mPopupWindow;
    private TextView sixinBtn;
    private TextView sishangBtn;
    private TextView guanzhuBtn;

    /**
     * When true, the message button finishes the host activity instead of calling gotoLetterPage.
     */
    private boolean fromConv;
    /**
     * Peer record rebuilt by parseUInfor from each profile response and passed to gotoLetterPage.
     * It stays null until a refresh has returned a usable profile.
     */
    private UserInfos user;
    private BasePopupWindow mHeadPopupWnd;

    /**
     * Id of the profile owner. A value of 0 means none is set, and refresh then uses the logged-in
     * user's id.
     */
    private int uid;

    /**
     * Set by a successful refresh and cleared by clearData. setUserVisibleHint reads it so that it
     * fetches only when no data has been loaded yet.
     */
    private boolean hadRefresh;

    /**
     * Packs uid and fromConv into the fragment arguments, which onCreate reads back. Arguments
     * kept in a Bundle survive recreation of the fragment by the framework.
     */
    public static WodeSpaceFragment newInstance(int uid,boolean fromConv) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putBoolean("fromConv", fromConv);
        WodeSpaceFragment fragment = new WodeSpaceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads uid and fromConv from the arguments. Without arguments they keep their defaults, 0 and
     * false. It also installs an image loader through a call on the NineGridView class itself, not
     * on an instance, so post images load through Glide with a default-colour placeholder and
     * error image.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getInt("uid");
            fromConv= bundle.getBoolean("fromConv");
        }

        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(final Context context, ImageView imageView, final Object url, Boolean isGif) {

                // GIFs are cached as RESULT, which stores only the transformed output. Still
                // images use ALL, which stores both the source and the result.
                if (isGif) {
                    Glide.with(context)
                            .load(url)
                            .asGif()
                            .placeholder(R.drawable.ic_default_color)
                            .error(R.drawable.ic_default_color)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageView);
                } else {

                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.ic_default_color)
                            .error(R.drawable.ic_default_color)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }

            }

            // No cached bitmap is offered for any url.
            @Override
            public Bitmap getCacheImage(Object url) {
                return null;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list, header, empty and error views and both popups in this order. The
        // adapter exists before the header is added, and the header exists before any refresh
        // callback can call fillInfo.
        View root = LayoutInflater.from(mContext).inflate(R.layout.fragment_wode_space, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mRecyclerView = (RecyclerView) root.findViewById(R.id.rv_listview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerLinearItemDecoration(ScreenUtil.dip2px(mContext, 15), getResources().getColor(R.color.gapWhite), 1));
        mAdapter = new MutilSpaceAdapter(mContext, new ArrayList());
        // When a row that holds the video currently playing is recycled, the shared player manager
        // releases that player, so playback does not carry over into the reused row.
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof MainVideoHolder) {
                    NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer)((MainVideoHolder) holder).getView(R.id.video_player);
                    if (niceVideoPlayer == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    }
                }
            }
        });

        // Opens the post detail screen. getData drops items with an empty type, so spaceInfo.type
        // is never empty here. Posts of type "ys" are opened by xsid and every other type by iid,
        // with the id sent as a string.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                MultipleSpaceItem<SpaceInfo> item = ((MutilSpaceAdapter) adapter).getItem(position);
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                SpaceInfo spaceInfo = item.getBean();
                if (spaceInfo.type.equals("ys")) {
                    intent.putExtra("taskid", "" + item.getBean().xsid);
                } else {
                    intent.putExtra("taskid", "" + item.getBean().iid);
                }
                // The row type chosen in getData, one of the MultipleSpaceItem constants, is sent
                // as the type extra.
                intent.putExtra("type", item.getItemType());
                startActivity(intent);
            }
        });
        // The adapter calls loadMore when the list scrolls to its footer. Passing mRecyclerView
        // binds the listener to this list.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);


        mRecyclerView.setAdapter(mAdapter);

        // setHeaderAndEmpty(true) keeps the profile header above the empty or error view, so a
        // user with no posts still sees their header.
        mAdapter.addHeaderView(headView());
        mAdapter.setHeaderAndEmpty(true);


        // The view is inflated against the RecyclerView's parent so its layout params resolve, but
        // it is not attached. Tapping either this view or the error view below runs refresh again.
        notDataView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        errorView = getActivity().getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        initPopupWnd();

        initHeadPopupWnd();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Inflates the header and moves its content below the status bar by the status bar height. On
     * the logged-in user's own space the header is 138dp tall and the message/follow row is
     * hidden. For other users it is 238dp tall and that row is shown. The cast requires the
     * content's parent in wode_space_head2 to be a FrameLayout.
     */
    private View headView() {

        headView = LayoutInflater.from(mContext).inflate(R.layout.wode_space_head2, null, false);

        LinearLayout headContent = (LinearLayout) headView.findViewById(R.id.space_head_content);
        FrameLayout.LayoutParams topBarLps = (FrameLayout.LayoutParams) headContent.getLayoutParams();
        topBarLps.topMargin = ScreenUtil.getStatusBarHeight(mContext);
        // This is evaluated once, when the view is built, using the uid read from the arguments. A
        // later change of uid in refresh does not resize the header or toggle the row.
        if (mApp.loginUser != null && uid == mApp.loginUser.userinfor.uid) {
            topBarLps.height = ScreenUtil.dip2px(mContext, 138);
        } else {
            topBarLps.height = ScreenUtil.dip2px(mContext, 238);
        }
        headContent.setLayoutParams(topBarLps);
        headBgIv = (ImageView) headView.findViewById(R.id.space_head_bg);

        headIv = (ImageView) headView.findViewById(R.id.space_head);

        genderIv = (ImageView) headView.findViewById(R.id.space_gender);
        vipIv = (ImageView) headView.findViewById(R.id.space_vip);
        nameTv = (TextView) headView.findViewById(R.id.space_name);
        focusLL = (LinearLayout) headView.findViewById(R.id.space_focus_ll);
        fansLL = (LinearLayout) headView.findViewById(R.id.space_fans_ll);
        sishangLL = (LinearLayout) headView.findViewById(R.id.space_sishang_ll);
        minefocusTv = (TextView) headView.findViewById(R.id.space_focus_num);

        mineFansTv = (TextView) headView.findViewById(R.id.space_fans_num);
        sishangNum = (TextView) headView.findViewById(R.id.space_sishang_num);
        sixinBtn = (TextView) headView.findViewById(R.id.space_sixin_btn);
        sishangBtn = (TextView) headView.findViewById(R.id.space_sishang_btn);
        guanzhuBtn = (TextView) headView.findViewById(R.id.space_guanzhu_btn);

        LinearLayout sgLL = (LinearLayout) headView.findViewById(R.id.space_sixin_guanzhu_ll);

        if (mApp.loginUser != null && uid == mApp.loginUser.userinfor.uid) {
            sgLL.setVisibility(View.GONE);
        } else {
            sgLL.setVisibility(View.VISIBLE);
        }

        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The avatar popup opens only on one's own space. On other profiles a tap on the
                // avatar does nothing.
                if (mApp.loginUser != null && uid == mApp.loginUser.userinfor.uid)
                    mHeadPopupWnd.showAtLocation(headIv, Gravity.NO_GRAVITY, 0, 0);

            }
        });
        return headView;
    }

    /**
     * Builds the full-screen avatar popup. The capture entry opens AlbumActivity in photo mode
     * with request code 4, and its result is uploaded as returned. The local entry asks for
     * storage permission and then opens a Matisse picker for one image with request code 3. That
     * result is compressed and cropped before upload. Each entry dismisses the popup.
     */
    private void initHeadPopupWnd(){
        View headPopView = LayoutInflater.from(getContext()).inflate(R.layout.ablum_popup_view, null, false);

        mHeadPopupWnd = new BasePopupWindow(getContext());
        mHeadPopupWnd.setContentView(headPopView);
        mHeadPopupWnd.fullScreen();


        TextView capture= (TextView) headPopView.findViewById(R.id.capture);
        TextView local= (TextView) headPopView.findViewById(R.id.local);
        TextView cancel= (TextView) headPopView.findViewById(R.id.cancel);

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AlbumActivity.class)
                                .putExtra("photo_mode", 1), 4);
                mHeadPopupWnd.dismiss();
            }
        });

        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                // The permission answer arrives in the subscriber, and the popup is dismissed
                // right after subscribing, without waiting for it. A denial only shows a toast
                // asking the user to allow the permission in settings.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Matisse.from(WodeSpaceFragment.this)
                                            .choose(MimeType.ofImage(), false)
                                            .showSingleMediaType(true)
                                            .maxSelectable(1)
                                            .imageEngine(new GlideEngine())
                                            .forResult(3);
                                } else {
                                    Toast.makeText(getActivity(), "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                mHeadPopupWnd.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopupWnd.dismiss();
            }
        });

    }


    /**
     * Handles only RESULT_OK, so cancelled pickers do nothing. Code 3 (Matisse) sends the first
     * picked path through Luban and then imageCrop, which uploads the result. Code 4
     * (AlbumActivity) uploads the first returned image directly through changeHead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.e("s1", "result_ok ");
            if (requestCode == 3) {
                Log.e("s1", "3 ");
                if (data != null) {
                    Log.e("s1", "data: ");
                    List<String> strings = Matisse.obtainPathResult(data);

                    if (strings != null && strings.size() > 0) {
                        // Compressed output goes to a subfolder of the app-specific DCIM
                        // directory, created on first use.
                        String s = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs";
                        final File file = new File(s);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // This TImage carries the original path. imageCrop later sets its compress
                        // path to the cropped file, which is the file changeHead uploads.
                        final TImage img = TImage.of(strings.get(0), TImage.FromType.CAMERA);
                        Luban.with(getActivity())
                                .load(strings.get(0)).ignoreBy(200)
                                .setTargetDir(file.getAbsolutePath())
                                .setCompressListener(new OnCompressListener() {

                                    @Override
                                    public void onStart() {
                                        Log.e("s1", "onstart: ");
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // The compressed file is decoded and centre-cropped.
                                        // imageCrop also starts the upload, so its returned path
                                        // is only logged here.
                                        String s = WodeSpaceFragment.this.imageCrop(BitmapFactory.decodeFile(file.getAbsolutePath()), 350, img);
                                        Log.e("s1", "onSuccess: " + s);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("s1", "onSuccess: " + e.getMessage());
                                    }
                                }).launch();
                    }
                }
            }
            if (requestCode == 4 && data != null) {
                Log.e("s1", "4 ");
                // AlbumActivity returns a serialized list under "images", and only its first entry
                // is used. changeHead builds a File from getCompressPath(), so that path must
                // already be filled in on the returned TImage.
                ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("images");
                if (image != null && image.size() > 0) {
                    changeHead(image.get(0));
                }
            }
        }

    }

    /**
     * Centre-crops the bitmap to a square using the shorter side, scales it to 350×350 and writes
     * it as JPEG at quality 100 to head.jpg in a folder on external storage. It then uploads the
     * file through changeHead. Example: an 800×600 bitmap gives nw = nh = 600, retX = (800−600)/2
     * = 100 and retY = 0, so columns 100–699 are kept. On IOException no upload happens, but the
     * path is still returned.
     */
    public String imageCrop(Bitmap bitmap, int width, final TImage img) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int retX, retY;
        int nw, nh;
        if (w > h) {
            nw = nh = h;
        } else {
            nw = nh = w;
        }
        retX = (w - nw) / 2;
        retY = (h - nh) / 2;
        // A null matrix makes createBitmap copy the square region without any scaling.
        bitmap = Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);

        bitmap = BitmapUtils.resizeImage(bitmap, 350, 350);


        File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/qzxs");

        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
        File avaterFile = new File(PHOTO_DIR, "head.jpg");

        // An older head.jpg is deleted first, so the file holds only the new avatar bytes.
        if (avaterFile.exists()) {
            avaterFile.delete();
        }

        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            // The compress path must be set before changeHead is called, because changeHead
            // uploads whatever file that path names.
            img.setCompressPath(avaterFile.getAbsolutePath());
            changeHead(img);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return avaterFile.getAbsolutePath();
    }

    /**
     * Uploads the file at the TImage's compress path as the multipart field file[]. On stat "ok",
     * "ok1", "ok2" or "ok3" it toasts the server message, reloads the avatar from the local file
     * and stores that local path as the login user's face. It then sets ischange, sets faceFrom to
     * 1 and posts a MessageEvent on EventBus so other subscribers can react. stat "error" shows
     * the message in a TipDialog, and any other stat is ignored.
     */
    private void changeHead(final TImage timage) {

        PostRequest<ResultModel> post = OkGo.<ResultModel>post("https://api.example/app/modifyuser.php")
                .tag(this);

        File file = new File(timage.getCompressPath());
        post.params("file[]", file);

        post.execute(new DialogCallback<ResultModel>(getActivity()) {
            @Override
            public void onSuccess(Response<ResultModel> response) {

                switch (response.body().stat){
                    case "ok":
                    case "ok1":
                    case "ok2":
                    case "ok3"://修改头像成功
                        TipsUtil.showToast(mContext, response.body().msg);
                        loadImg(timage.getCompressPath(), headIv);
                        mApp.loginUser.userinfor.face = timage.getCompressPath();
                        mApp.loginUser.ischange = true;
                        mApp.loginUser.faceFrom = 1;
                        EventBus.getDefault().post(new MessageEvent(true));
                        break;
                    case "error":
                        new TipDialog(mContext, response.body().msg).show();
                        break;
                }

            }
        });
    }

    /**
     * Skips both the disk and the memory cache. head.jpg is rewritten under the same path, so a
     * cached copy would show the previous avatar.
     */
    private void loadImg(String path, ImageView imageView) {
        Glide.with(this).load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate()
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head).into(imageView);
    }


    /**
     * Shows qzxs.jpg from the app's external files directory as the header background when it
     * exists, and otherwise the bundled default. Caching is off so that a replaced file appears at
     * once.
     */
    private void setheadImg(){
        File filePath = getContext().getExternalFilesDir("");
        File imgDir = new File(filePath, "qzxs.jpg");
        if (!imgDir.exists()) {
            headBgIv.setImageResource(R.mipmap.main2_ft_bg);
        }else {
            Glide.with(this).load(imgDir)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(headBgIv);
        }

    }

    /**
     * Writes one profile response into the header and binds the header click handlers. It runs
     * after every successful refresh, and each setOnClickListener call replaces the previous
     * handler on that view rather than adding another one.
     */
    private void fillInfo(String nick, String head, String sex, String photocount, String taskcount,
                          String qscount, String sbcount, String idolcount, String fanscount, String follow, String background, String vip,String personxs) {

        // The nickname becomes the screen title only when the host is WodeSpaceActivity. In any
        // other host it appears only in nameTv.
        if (getActivity() instanceof WodeSpaceActivity) {
            ((WodeSpaceActivity) getActivity()).setTitle(nick);
        }
        QZImageLoader.displayCircle(mContext, head, headIv);
        // sex "2" selects the male icon. Any other value, including an empty string, selects the
        // female icon.
        if (sex.equals("2")) {
            genderIv.setImageResource(R.drawable.male_icon);
        } else {
            genderIv.setImageResource(R.drawable.female_icon);
        }

        nameTv.setText(nick);

        // vip "1" shows the VIP icon. Any other value shows the non-VIP icon, whose tap opens the
        // VIP page through applyV.
        if (vip.equals("1")) {
            vipIv.setImageResource(R.drawable.vip_icon);
        } else {
            vipIv.setImageResource(R.drawable.novip_icon);
            vipIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyV();
                }
            });
        }

        minefocusTv.setText(idolcount);
        mineFansTv.setText(fanscount);
        // The focus row opens FollowActivity with type 2 and the fans row opens it with type 1.
        // Both pass this profile's uid.
        focusLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FollowActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        fansLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FollowActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });


        // On one's own space the follow button is INVISIBLE, so it still takes up layout space.
        // For other users, follow "1" shows the followed state without binding a new handler. Any
        // other value shows the follow state, and a tap calls followUser after the login check.
        if (mApp.loginUser != null && uid == mApp.loginUser.userinfor.uid) {
            guanzhuBtn.setVisibility(View.INVISIBLE);
        } else {
            guanzhuBtn.setVisibility(View.VISIBLE);
            if (follow.equals("1")) {
                guanzhuBtn.setText("已关注");
                guanzhuBtn.setBackgroundResource(R.drawable.yiguanzhu_btn_bg);
            } else {
                guanzhuBtn.setText("关注");
                guanzhuBtn.setBackgroundResource(R.drawable.guanzhu_btn_bg);
                guanzhuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mApp.isLogin(mContext))
                            followUser(uid);
                    }
                });
            }

        }
        sixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogin(mContext)) {
                    // With fromConv set, the button only finishes the host activity. Otherwise
                    // gotoLetterPage opens a chat using the user record built by parseUInfor.
                    if(fromConv){
                        Log.e(TAG, "onClick: 没有进入私信");

                        getActivity().finish();
                    }else {
                        Log.e(TAG, "onClick: 进入私信");
                        gotoLetterPage(user);
                    }


                }
            }
        });
        sishangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //私赏
                if (mApp.isLogin(mContext)) {
                    // Opens PublishActivity with perm 4, this profile's uid and the nickname
                    // currently shown in nameTv.
                    Intent intent = new Intent(mContext, PublishActivity.class);
                    intent.putExtra("perm", 4);
                    intent.putExtra("uid", uid);
                    intent.putExtra("nick", nameTv.getText().toString());
                    startActivity(intent);
                }

            }
        });

        sishangNum.setText(personxs);

        showHeadBg(head);

    }

    private void showHeadBg(Object headpath) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the popup with three entries: video recording, audio recording, and the screen
     * reached through the pubaward scheme. Each entry passes perm 4, uid and the displayed
     * nickname, and each dismisses the popup once it has started its action.
     */
    private void initPopupWnd() {

        View headPopView = LayoutInflater.from(mContext).inflate(R.layout.space_popup_wnd, null, false);


        mPopupWindow = new BasePopupWindow(getActivity());
        mPopupWindow.showAnimMode = 1;
        mPopupWindow.setAnimationStyle(R.style.space_pop_anim);

        mPopupWindow.setContentView(headPopView);
        mPopupWindow.setBgAlpha(1.0f);


        QZTextView takevideo = (QZTextView) headPopView.findViewById(R.id.take_video_title);
        QZTextView takeAudio = (QZTextView) headPopView.findViewById(R.id.take_audio_title);
        QZTextView capture = (QZTextView) headPopView.findViewById(R.id.capture_title);

        takevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRecord();
                mPopupWindow.dismiss();
            }
        });

        takeAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAudio();
                mPopupWindow.dismiss();
            }
        });
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WrapIntent resolves the scheme string. When valid is false nothing is started,
                // but the popup still closes.
                WrapIntent intent = new WrapIntent(mContext, "pubaward://pub");
                if (intent.valid) {
                    intent.putExtra("perm", 4);
                    intent.putExtra("uid", uid);
                    intent.putExtra("nick", nameTv.getText().toString());
                    startActivity(intent);
                }
                mPopupWindow.dismiss();
            }
        });

    }

    /**
     * Requests the camera, microphone and storage permissions together. RxPermissions emits true
     * only when all three are granted. CameraActivity also receives the PreviewVideoActivity class
     * name under "to". On a denial a toast points the user to settings.
     */
    private void goRecord() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            startActivity(new Intent(mContext, CameraActivity.class)
                                    .putExtra("to", PreviewVideoActivity.class.getName())
                                    .putExtra("perm", 4)
                                    .putExtra("uid", uid)
                                    .putExtra("nick", nameTv.getText().toString()));
                        } else {
                            Toast.makeText(getContext(), "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same flow as goRecord, but it needs only the microphone and storage permissions and opens
     * PubAudioRecordActivity.
     */
    private void goAudio() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            startActivity(new Intent(mContext, PubAudioRecordActivity.class)
                                    .putExtra("perm", 4)
                                    .putExtra("uid", uid)
                                    .putExtra("nick", nameTv.getText().toString()));
                        } else {
                            Toast.makeText(getContext(), "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts a follow relation for userid and parses the raw body with Gson. An empty body,
     * malformed JSON or a null result ends silently. Every reply that parses has its message
     * toasted. Network errors toast a fixed failure text.
     */
    private void followUser(int userid) {

        String followUrl = "https://api.example/app/createrelation.php";

        PostRequest<String> stringPostRequest = OkGo.<String>post(followUrl)
                .params("relation_type", "follow")
                .params("relation_id", userid)
                .tag(this);
        stringPostRequest
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        if (body != null && !"".equals(body)) {

                            GuanZhuBean guanZhuBean;
                            try {
                                guanZhuBean = new Gson().fromJson(body, GuanZhuBean.class);
                            } catch (JsonSyntaxException e) {
                                return;
                            }
                            if (guanZhuBean == null) {
                                return;
                            }
                            // Only stat "ok1" switches the button to the followed text and
                            // background. It also replaces the button's handler with an empty one,
                            // so further taps send no request. Any other stat leaves the button as
                            // it was.
                            if ("ok1".equals(guanZhuBean.getStat())) {
                                guanzhuBtn.setText("已关注");
                                guanzhuBtn.setBackgroundResource(R.drawable.sixin_btn_bg);
                                guanzhuBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                            }
                            TipsUtil.showToast(mContext, guanZhuBean.getMsg());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("WodeSpaceFragment", "onSuccess: " + response.code() + response.body());
                        TipsUtil.showToast(mContext, "关注失败");
                    }

                });

    }

    /**
     * Opens the VIP web page through WrapIntent with request code 1. onActivityResult has no
     * branch for code 1, so whatever it returns causes no change here.
     */
    private void applyV() {
        WrapIntent intent = new WrapIntent(mContext,
                "qzweb://11&/&www.web.example/app/vip.php?s=1");
        if (intent.valid) {
            startActivityForResult(intent, 1);
        }
    }


    /**
     * A null user means no profile has loaded yet, and the method returns after logging. Otherwise
     * it calls the IM endpoint with the peer's id in place of TOUSER_ID. When that call returns
     * stat "ok", it saves the peer locally and opens a private RongIM conversation, connecting
     * first with the stored token if the app is not connected.
     */
    private void gotoLetterPage(final UserInfos user) {
        if (user == null) {
            Log.e(TAG, "gotoLetterPage:  user=null");
            return;
        }
        String url = "https://api.example/push/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replaceAll("TOUSER_ID", user.getUserid());

        GetRequest<String> stringGetRequest = OkGo.<String>get(url).tag(this);
        stringGetRequest.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, "onSuccess: 进入私信成功");
                String stat = "";
                // A purely numeric body is skipped. Only other text is parsed as JSON for the stat
                // field.
                if (!StringUtils.isNumeric(response.body())) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(response.body());
                        JSONObject infor = (JSONObject) jsonParser.nextValue();
                        if (infor.has("stat")) {
                            stat = infor.getString("stat");
                        }
                        if (stat.equals("ok")) {

                            WodeSpaceFragment.this.saveUserInfo(user.getUserid(), user.getUsername(),
                                    user.getPortrait().contains("http://")? user.getPortrait() : "http://" + AppSetting.aliyunsitename + "/" + user.getPortrait());
                            // isRongIMConnected is an app-wide flag. Here it is set to true on a
                            // successful connect and to false on any connect error.
                            if (mApp.isRongIMConnected) {
                                Log.e(TAG, "rongim  connected ");
                                RongIM.getInstance().startConversation(mContext,
                                        Conversation.ConversationType.PRIVATE,
                                        user.getUserid(), user.getUsername());
                            } else {
                                Log.e(TAG, "rongim unconnected ");
                                // The token comes from the "userInfo" shared preferences. An empty
                                // token means no connection attempt is made and no chat opens.
                                final String token = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                                        .getString("rongIM_token", "");
                                if (!token.equals("")) {
                                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                                        @Override
                                        public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            mApp.isRongIMConnected = true;
                                            RongIM.getInstance().startConversation(mContext,
                                                    Conversation.ConversationType.PRIVATE, user.getUserid(), user.getUsername());
                                        }

                                        @Override
                                        public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                                            // An incorrect-token error also hands the token to
                                            // RongIMUtils.regetToken. In neither error case is the
                                            // conversation opened.
                                            if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                                                mApp.isRongIMConnected = false;
                                                RongIMUtils.regetToken(mApp, token);
                                            } else {
                                                mApp.isRongIMConnected = false;
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }


            }


            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e(TAG, "onError: " + response.code() + response.message());
            }
        });
    }


    /**
     * Stores the peer in the local UserInfosDao table, keyed by uid, and keeps RongIM's user cache
     * in step with it. A new row always refreshes the cache. An existing row is updated, and the
     * cache is refreshed only when the name or portrait differs from the stored one. The update
     * path calls Integer.parseInt, so uid must be numeric there or NumberFormatException is
     * thrown.
     */
    public void saveUserInfo(String uid, String uname, String uhead) {

        List<UserInfos> uList = new UserInfosDao(mContext).queryByUserId(uid);
        UserInfos user = new UserInfos();

        user.setUserid(uid);
        user.setUsername(uname);
        user.setPortrait(uhead);
        if (uList == null || uList.size() == 0) {
            new UserInfosDao(mContext).add(user);
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, uname, Uri.parse(uhead)));
        } else {
            new UserInfosDao(mContext).update(user, Integer.parseInt(uid));
            UserInfos oldU = uList.get(0);
            Log.v("RongIMuname", uname);
            //昵称或头像有变化时才刷新融云的用户信息缓存
            if (!oldU.getUsername().equals(user.getUsername()) || !oldU.getPortrait().equals(user.getPortrait())) {
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, uname, Uri.parse(uhead)));
            }
        }

    }


    /**
     * Ignores a null profile or one with uid 0, which leaves the header as it was. Otherwise it
     * rebuilds the peer record with the fragment's uid, not uInfor.uid, and with the face prefixed
     * by a fixed picture host. The counts are passed to fillInfo as strings. role is passed as the
     * vip argument, so role 1 shows the VIP icon.
     */
    private void parseUInfor(LoginUserBean.UserInfor uInfor) {
        if (uInfor == null || uInfor.uid==0) {
            return;
        }

        if (user == null) {
            user = new UserInfos();
        }
        user.setUserid("" + uid);
        user.setPortrait("http://oss-cn-hangzhou.aliyuncs.com/app-pic/" + uInfor.face);
        user.setUsername(uInfor.nickname);

        fillInfo(uInfor.nickname, "http://oss-cn-hangzhou.aliyuncs.com/app-pic/" + uInfor.face, "" + uInfor.sex,
                "", "",
                "", "",
                "" + uInfor.idlos, "" + uInfor.fans, "" + uInfor.follow, "",
                "" + uInfor.role,""+uInfor.personxs);

    }


    /**
     * Maps each server item to an adapter row. videoxs, audioxs and txtxs get their own XS rows,
     * teamxs shares the XS_TXT row, and "ys" picks its row by which file field is non-empty. Null
     * items, items with an empty type and unknown types are dropped, so the result can be shorter
     * than the input. Example: [ys with audiofile_ys, null, videoxs, "other"] yields two rows,
     * YS_AUDIO and XS_VIDEO, while refresh sets mBegin to 4.
     */
    private List getData(List<SpaceInfo> datas) {
        List<MultipleSpaceItem<SpaceInfo>> data = new ArrayList<>();
        int type;//1普通图文，2视频，3音频，4图文悬赏，5视频悬赏，6音频悬赏

        for (SpaceInfo bean : datas) {

            if (bean == null || TextUtils.isEmpty(bean.type)) {
                continue;
            }

            switch (bean.type) {
                case "videoxs":
                    data.add(new MultipleSpaceItem<>(MultipleSpaceItem.XS_VIDEO, bean));
                    break;
                case "audioxs":
                    data.add(new MultipleSpaceItem<>(MultipleSpaceItem.XS_AUDIO, bean));
                    break;
                case "txtxs":
                    data.add(new MultipleSpaceItem<>(MultipleSpaceItem.XS_TXT, bean));
                    break;
                case "teamxs":
                    data.add(new MultipleSpaceItem<>(MultipleSpaceItem.XS_TXT, bean));
                    break;
                case "ys":
                    // Audio is checked first, so an item that has both an audio and a video file
                    // becomes YS_AUDIO.
                    if (!TextUtils.isEmpty(bean.audiofile_ys)) {
                        type = MultipleSpaceItem.YS_AUDIO;
                    } else if (!TextUtils.isEmpty(bean.videofile_ys)) {
                        type = MultipleSpaceItem.YS_VIDEO;
                    } else {
                        type = MultipleSpaceItem.YS_TXT;
                    }
                    data.add(new MultipleSpaceItem<>(type, bean));
                    break;
                default:
                    break;
            }

        }

        return data;

    }

    /**
     * Resets the fragment so it can show another profile. uid 0 makes the next refresh fall back
     * to the logged-in user, and clearing hadRefresh lets the next visibility change fetch again.
     * The header keeps its old contents until that refresh fills it.
     */
    public void clearData(){
        hadRefresh = false;
        this.uid = 0;
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches page one (begin 0) for uid, falling back to the logged-in user when uid is 0. With
     * neither set, 0 is sent. Load-more is disabled while this request runs so no page-two request
     * overlaps it, and it is re-enabled only in the success branch.
     */
    public void refresh() {
        if (uid == 0 && mApp.loginUser != null) {
            uid = mApp.loginUser.userinfor.uid;
        }
        mAdapter.setEnableLoadMore(false);

        PostRequest<ResultModel<SpaceInfo>> post = OkGo.<ResultModel<SpaceInfo>>post("https://api.example/app/getspace.php").tag(this);
        post.params("begin", 0).params("userid", uid);
        post.execute(new JsonCallback<ResultModel<SpaceInfo>>() {
            @Override
            public void onSuccess(Response<ResultModel<SpaceInfo>> response) {

                if (response.body().userinfor != null) {
                    Log.e(TAG, "onSuccess: "+response.body().userinfor.follow);
                }

                parseUInfor(response.body().userinfor);

                List<SpaceInfo> lists = response.body().useroper;
                // The offset restarts from this page's size. A null list sets it to 0.
                mBegin = lists == null ? 0 : lists.size();

                // An empty first page clears the rows and shows notDataView under the header.
                if (lists == null || lists.size() == 0) {
                    mAdapter.setNewData(null);
                    mAdapter.setEmptyView(notDataView);
                    mAdapter.notifyDataSetChanged();

                } else {
                    // A single item ends paging at once: loadMoreEnd(true) hides the footer, so no
                    // second page is requested. With two or more items, paging stays open until a
                    // later page comes back empty.
                    if (lists.size() == 1) {
                        mAdapter.setNewData(getData(lists));
                        mAdapter.loadMoreEnd(true);
                    } else {
                        mAdapter.setNewData(getData(lists));
                    }

                }
                mAdapter.setEnableLoadMore(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // Only a successful response sets hadRefresh. After an error, the next time the
                // fragment becomes visible it tries again.
                hadRefresh = true;
            }

            @Override
            public void onError(Response<ResultModel<SpaceInfo>> response) {
                super.onError(response);
                // On error the adapter's empty view becomes errorView, and tapping it runs refresh
                // again.
                mAdapter.setEmptyView(errorView);
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * The offset is captured when the request is sent, and on success it is advanced from that
     * captured value. Example: begin 10 with 10 returned items gives 20. An empty page ends
     * paging. An error marks the footer as failed through loadMoreFail.
     */
    private void loadMore() {
        // The offset counts every item the server sent on earlier pages, including entries with
        // empty or unknown types that getData drops.
        final int begin = mBegin;
        PostRequest<ResultModel<SpaceInfo>> post = OkGo.<ResultModel<SpaceInfo>>post("https://api.example/app/getspace.php").tag(this);
        post.params("begin", begin).params("userid", uid);

        post.execute(new JsonCallback<ResultModel<SpaceInfo>>() {
            @Override
            public void onSuccess(Response<ResultModel<SpaceInfo>> response) {
                List<SpaceInfo> lists = response.body().useroper;
                if (lists == null || lists.size() == 0) {
                    Log.i("OkGo", "loadMoreEnd");
                    mAdapter.loadMoreEnd();
                } else {
                    Log.i("OkGo", "loadMoreComplete");
                    mAdapter.addData(getData(lists));
                    mBegin = begin + lists.size();
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(Response<ResultModel<SpaceInfo>> response) {
                super.onError(response);
                Log.i("OkGo", "loadMoreFail");
                mAdapter.loadMoreFail();
            }
        });
    }

    /**
     * When a host such as a ViewPager marks the fragment visible, it refreshes only if no data has
     * been loaded. Later visits reuse the loaded list until clearData resets hadRefresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(!hadRefresh) {
                refresh();
            }
        }
    }
}
