/*
 * Lets a user compose a post from a background template, a description and attached pictures or a
 * video, then hands everything to a preview screen. The template can be picked by swiping the
 * pager, by the arrow buttons or from a grid of suggested templates. All three write the
 * zero-based templeteIndex, which is sent on as a one-based key. Attachments live in txtPicPaths
 * or txtVideoPath, and every change to them goes through refreshFlowLayout, which rebuilds the
 * attachment row from those fields. Pickers and previews are started for results, and
 * onActivityResult folds their answers back into that state.
 */
package com.obmevia.photo.ui.main2;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.joind.PhotoPreviewActivity;
import com.obmevia.photo.ui.pub.PreviewTxtActivity;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.album.AlbumActivity;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.List;

public class PubAwardFragment extends BaseFragment {
    /**
     * Stores the three values in the arguments bundle so they survive fragment re-creation;
     * onCreate reads them back, and they are used only to be forwarded to the preview screen.
     */
    public static PubAwardFragment newInstance(int perm, int uid, String nick) {
        Bundle args = new Bundle();
        args.putInt("perm", perm);
        args.putInt("uid", uid);
        args.putString("nick", nick);
        PubAwardFragment fragment = new PubAwardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private FrameLayout vpRoot;
    private ViewPager mViewPager;
    /**
     * Zero-based page of the template pager; written by swipes, the arrow buttons and grid taps,
     * and sent as templeteIndex + 1 to the preview.
     */
    private int templeteIndex = 0;
    private EditText desEt;
    private FlowLayout picFlowLayout;
    /**
     * Attached pictures in display order; each picture tile in the flow layout holds an index into
     * this list.
     */
    private ArrayList<TImage> txtPicPaths;
    private NiceVideoPlayer ysPlayer;
    /**
     * Local path of the chosen video; a non-empty value makes the attachment row show the video
     * tile instead of pictures. Long-press clears it to an empty string, not null.
     */
    private String txtVideoPath;
    /**
     * Path of a JPEG frame saved from the chosen video, shown as the video tile's thumbnail and
     * passed to the preview.
     */
    private String txtVideoAlbumPath;
    private int perm;
    private int uid;
    private String nick;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply when a key is absent: perm 1, uid 0, nick null.
        perm = getArguments().getInt("perm", 1);
        uid = getArguments().getInt("uid", 0);
        nick = getArguments().getString("nick");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pub_award, container, false);
        TopBar topBar = (TopBar) root.findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                getActivity().finish();
            }

            @Override
            public void onRightBtnClick() {
                gotoPreview();
            }
        });
        vpRoot = (FrameLayout) root.findViewById(R.id.vp_root);
        mViewPager = (ViewPager) root.findViewById(R.id.viewpager);
        // Keeps three pages on each side of the current one alive, so short jumps by the arrows
        // reuse existing ImageViews.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the shared index in step with swipes, so the arrows and the preview start
                // from the visible page.
                templeteIndex = position;
            }
        });
        ImageView leftBtn = (ImageView) root.findViewById(R.id.arrow_left);
        ImageView rightBtn = (ImageView) root.findViewById(R.id.arrow_right);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index stops at 0; setCurrentItem is still called, so the pager snaps back to
                // the stored index even when it did not change.
                if (templeteIndex > 0)
                    templeteIndex--;
                mViewPager.setCurrentItem(templeteIndex, true);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is increased only while it is below 29, so the arrows stop at page 29,
                // which is key "30".
                if (templeteIndex < 29)
                    templeteIndex++;
                mViewPager.setCurrentItem(templeteIndex, true);
            }
        });
        desEt = (EditText) root.findViewById(R.id.des_et);
        picFlowLayout = (FlowLayout) root.findViewById(R.id.pub_txt_pic_layout);

        mTempleteRV = root.findViewById(R.id.rv_list);
        // Three-column grid of suggested templates; its adapter is attached later, in
        // onActivityCreated, from the logged-in user's data.
        mTempleteRV.setLayoutManager(new GridLayoutManager(mContext, 3));
        mTempleteRV.addItemDecoration(new DividerGridItemDecoration(ScreenUtil.dip2px(mContext, 10), ScreenUtil.dip2px(mContext, 10)));

        ysPlayer = (NiceVideoPlayer) root.findViewById(R.id.ys_video_player);
        // Must exist before refreshFlowLayout, which reads its size; refreshFlowLayout also needs
        // vpRoot, found above.
        txtPicPaths = new ArrayList<TImage>();
        // The first build shows the add-picture and add-video buttons, since nothing is attached
        // yet.
        refreshFlowLayout();

        TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
        // Leaving full screen pauses the player; a later tap on the video tile goes through
        // playVideo, which calls restart when the player reports state 4.
        controller.setOnModeChangeListener(new TxVideoPlayerController.OnModeChangeListener() {
            @Override
            public void onExitFullScreen() {
                ysPlayer.pause();
            }
        });
        ysPlayer.setController(controller);

        return root;
    }

    /**
     * The adapter is created and attached only inside the Runnable posted from onActivityCreated.
     */
    private RecyclerView mTempleteRV;
    private TempleteAdapter mTempleteAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The posted Runnable runs on this thread's looper after the current lifecycle callback
        // returns, so both adapters are attached only then; mViewPager and mTempleteRV must
        // already have been set in onCreateView.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // Pages are zero-based. Each position is turned into a one-based string
                        // key for TempleteUtil, so page 4 shows key "5".
                        return 104;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Each page is a new ImageView created on demand and removed in
                        // destroyItem; the view itself is returned as the page object, which
                        // isViewFromObject compares by identity.
                        ImageView img = new ImageView(mContext);
                        img.setImageResource(TempleteUtil.getDrawableId((position + 1) + ""));
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        container.addView(img);
                        return img;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }
                });
                // Suggested templates come from the logged-in user's recomment list; each item
                // carries a one-based templet key and a text.
                mTempleteAdapter = new TempleteAdapter(mApp.loginUser.recomment);
                mTempleteRV.setAdapter(mTempleteAdapter);
                mTempleteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (adapter instanceof TempleteAdapter) {
                            LoginUserBean.Templete item = ((TempleteAdapter) adapter).getItem(position);
                            // Converts the one-based key back to a page: templet 5 gives index 4.
                            // The jump is not animated, and the template's text replaces whatever
                            // the description field held.
                            templeteIndex = item.templet - 1;
                            mViewPager.setCurrentItem(templeteIndex, false);
                            desEt.setText(item.text);
                        }
                    }
                });
            }
        });

    }

    /**
     * Rebuilds the attachment row from scratch, so the listeners on every tile capture current
     * positions. There are three states: with nothing attached, the add-picture and add-video
     * buttons show; with a video, only its tile shows; otherwise each picture gets a tile,
     * followed by an add button while fewer than nine are attached, so 9 pictures show no add
     * button.
     */
    private void refreshFlowLayout() {
        picFlowLayout.removeAllViews();
        if (TextUtils.isEmpty(txtVideoPath) && txtPicPaths.size() == 0) {
            picFlowLayout.addView(createAddPicIcon());
            picFlowLayout.addView(createAddVideoIcon());
        } else if (!TextUtils.isEmpty(txtVideoPath)) {
            picFlowLayout.addView(createVideoIcon());
        } else {
            if (txtPicPaths.size() > 0) {
                for (int i = 0; i < txtPicPaths.size(); i++) {
                    picFlowLayout.addView(createPicIcon(i));
                }
                if (txtPicPaths.size() < 9) {
                    picFlowLayout.addView(createAddPicIcon());
                }
            }
        }
        //适配背景大小
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) vpRoot.getLayoutParams();
        // The template background is 264dp tall and grows to 374dp once more than four pictures
        // are attached, for example five. The cast above requires vpRoot to sit in a LinearLayout.
        if (txtPicPaths.size() > 4) {
            lps.height = ScreenUtil.dip2px(mContext, 374);
        } else {
            lps.height = ScreenUtil.dip2px(mContext, 264);
        }
        vpRoot.setLayoutParams(lps);
    }

    /**
     * Builds a 50dp thumbnail from the picture's compressed path. A tap opens the picture
     * previewer at this index; a long-press removes the picture and rebuilds the row, which
     * renumbers the remaining tiles.
     */
    private View createPicIcon(final int position) {
        ImageView txtPicIv = new ImageView(mContext);
        txtPicIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(
                ScreenUtil.dip2px(mContext, 50),
                ScreenUtil.dip2px(mContext, 50));
        txtPicIv.setLayoutParams(Lps);
        txtPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPhoto(position);
            }
        });
        txtPicIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtPicPaths.remove(position);
                refreshFlowLayout();
                return true;
            }
        });
        QZImageLoader.displaySmall(mContext, txtPicPaths.get(position).getCompressPath(), txtPicIv);
        return txtPicIv;
    }

    /**
     * Button that opens the album picker with request code 3. The limit is what remains of nine,
     * so 3 attached pictures allow 6 more, and onActivityResult appends the chosen ones.
     */
    private View createAddPicIcon() {
        ImageView txtPicIv = new ImageView(mContext);
        txtPicIv.setImageResource(R.drawable.pub_txt_pic_icon);
        txtPicIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtPicIv.setLayoutParams(Lps);
        txtPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AlbumActivity.class)
                        .putExtra("photo_mode", 2)
                        .putExtra("photo_limit", 9 - txtPicPaths.size()), 3);
            }
        });
        return txtPicIv;
    }

    /**
     * Builds the 50dp video tile: the saved frame, when present, fills it, and a small video icon
     * is centered on top.
     */
    private View createVideoIcon() {
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(
                ScreenUtil.dip2px(mContext, 50),
                ScreenUtil.dip2px(mContext, 50));
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(Lps);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press discards the video: both paths become empty strings, the player is
                // released, and the rebuilt row shows the add buttons again when no pictures are
                // attached.
                txtVideoPath = "";
                txtVideoAlbumPath = "";
                ysPlayer.release();
                refreshFlowLayout();
                return true;
            }
        });
        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps1 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        txtVideoIv.setLayoutParams(Lps1);
        // Without a saved frame the tile shows only the centered icon.
        if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
            QZImageLoader.display(mContext, txtVideoAlbumPath, txtVideoIv);
        }
        layout.addView(txtVideoIv);

        ImageView txtVideoIcon = new ImageView(mContext);
        txtVideoIcon.setImageResource(R.drawable.pub_txt_video_small_icon);
        FrameLayout.LayoutParams Lps2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Lps2.gravity = Gravity.CENTER;
        txtVideoIcon.setLayoutParams(Lps2);
        layout.addView(txtVideoIcon);
        return layout;
    }

    /**
     * Opens the system picker for videos in external media storage with request code 4;
     * onActivityResult handles the chosen URI.
     */
    private View createAddVideoIcon() {
        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setImageResource(R.drawable.pub_txt_video_icon);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtVideoIv.setLayoutParams(Lps);
        txtVideoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 4);
            }
        });
        return txtVideoIv;
    }

    /**
     * First switches the player to full screen when it is in normal or tiny-window mode. It then
     * calls setUp and start only when a path is set and the player reports state 0, or restart
     * when it reports state 4; in any other state only the screen mode changes.
     */
    private void playVideo() {
        if (ysPlayer.isNormal() || ysPlayer.isTinyWindow()) {
            ysPlayer.enterFullScreen();
        }

        if (!TextUtils.isEmpty(txtVideoPath) && ysPlayer.getmCurrentState() == 0) {
            ysPlayer.setUp(txtVideoPath, null);
            ysPlayer.start();
        } else if (ysPlayer.getmCurrentState() == 4) {
            ysPlayer.restart();
        }
    }

    /**
     * Hands the whole picture list and the tapped index to the previewer with request code 5; a
     * non-empty list returned from there replaces txtPicPaths.
     */
    private void playPhoto(int position) {
        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_INFO", txtPicPaths);
        bundle.putInt("CURRENT_ITEM", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 5);
    }

    /**
     * Refuses to continue while the description is empty and shows a toast instead. Otherwise it
     * sends the text, the one-based template key (index 4 goes as 5), both video paths, the
     * picture list and the three arguments to the preview with request code 6.
     */
    private void gotoPreview() {
        if (TextUtils.isEmpty(desEt.getText().toString())) {
            TipsUtil.showToast(mContext, "请填写悬赏内容...");
            return;
        }
        Intent intent = new Intent(mContext, PreviewTxtActivity.class);
        intent.putExtra("title", desEt.getText().toString());
        intent.putExtra("templeteIndex", templeteIndex + 1);
        intent.putExtra("txtVideoPath", txtVideoPath);
        intent.putExtra("txtVideoAlbumPath", txtVideoAlbumPath);
        intent.putExtra("images", txtPicPaths);
        intent.putExtra("perm", perm);
        intent.putExtra("uid", uid);
        intent.putExtra("nick", nick);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave all state untouched.
        if (resultCode == getActivity().RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                //选择图片
                case 3:
                    if (data != null) {
                        ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("images");
                        if (image != null && image.size() > 0) {
                            // Chosen pictures are appended to those already attached; they do not
                            // replace them.
                            txtPicPaths.addAll(image);
                            refreshFlowLayout();
                        }
                    }
                    break;
                //选择视频
                case 4:
                    uri = data.getData();
                    if (uri != null) {

                        // A file URI already carries the local path, so no media store query is
                        // made.
                        if (uri.toString().startsWith("file://")) {
                            // From File
                            String filePath = uri.getPath();
                            txtVideoPath = filePath;
                            Log.i("Video", "file://   txtVideoPath:" + txtVideoPath);
                        } else {
                            ContentResolver cr = mContext.getContentResolver();
                            // Content URIs are resolved through the media store; only the first
                            // row is read, and nothing changes when the cursor is null or empty.
                            Cursor cursor = cr.query(uri, null, null, null, null);

                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    String title = "", videoPath = "", imagePath = "";
                                    int duration = 0, id = 0;
                                    long size = 0;
                                    id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                    videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    // Falls back to the URI string when the provider has no file
                                    // path in its data column.
                                    if (videoPath == null) {
                                        videoPath = uri.toString();
                                    }
                                    duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    imagePath = videoPath;
                                    id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                    bitmap = ThumbnailUtils.createVideoThumbnail(imagePath,
                                            MediaStore.Video.Thumbnails.MICRO_KIND);


                                    // The thumbnail that is kept is a frame read from the URI
                                    // through MediaMetadataRetriever and saved under the temp
                                    // directory; the millisecond timestamp in the name gives each
                                    // pick its own file.
                                    txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    media.setDataSource(mContext, uri);
                                    bitmap = media.getFrameAtTime();
                                    BitmapUtils.saveSmallBitmap2SDCard(bitmap, txtVideoAlbumPath);

                                    // The path is set only after the frame is saved, so the
                                    // rebuilt row shows the video tile with its thumbnail.
                                    txtVideoPath = videoPath;
                                    refreshFlowLayout();
                                }
                                // Closed whether or not a row was found.
                                cursor.close();
                            }
                        }
                    }
                    break;
                case 5:
                    if (data != null) {
                        ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("IMAGE_INFO");
                        if (image != null && image.size() > 0) {
                            // The previewer's list replaces the current one; an empty or missing
                            // list keeps the old one.
                            txtPicPaths = image;
                            refreshFlowLayout();
                        }
                    }
                    break;
                case 6:
                    // A successful preview ends the host activity, closing this compose screen.
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Grid item for a suggested template: the drawable looked up by its one-based templet key, and
     * its text.
     */
    class TempleteAdapter extends BaseQuickAdapter<LoginUserBean.Templete, BaseViewHolder> {

        public TempleteAdapter(@Nullable List<LoginUserBean.Templete> data) {
            super(R.layout.pub_award_templete_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LoginUserBean.Templete item) {
            QZImageLoader.displaySmall(mContext, TempleteUtil.getDrawableId(item.templet + ""), (ImageView) helper.getView(R.id.template_img));
            helper.setText(R.id.template_txt, item.text);
        }
    }

}
