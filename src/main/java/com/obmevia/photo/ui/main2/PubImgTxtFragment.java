/*
 * Screen for composing an image-and-text reward post. The user writes a description, picks a
 * background template from a 104-page pager, and attaches either up to nine pictures or one video.
 * With from set to 2, the award and headcount rows are shown and the button posts everything
 * directly as one multipart request. Otherwise the button hands the collected data to
 * AwardSetActivity. Picked media come back through onActivityResult, where they are compressed or
 * thumbnailed and stored in txtPicPaths or the two video path fields. refreshFlowLayout then
 * rebuilds the attachment grid from those fields after each change.
 */
package com.obmevia.photo.ui.main2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.joind.PhotoPreviewActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.ui.pub.AwardSetActivity;
import com.obmevia.photo.ui.pub.PeopleSetActivity;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布悬赏--图文悬赏
 */
public class PubImgTxtFragment extends BaseFragment {

    /**
     * REQUEST_CODE_TEAM is used for both the award screen and the top-up screen, so a result from
     * either is handled by the same case, which reads an "award" extra.
     */
    private static final int REQUEST_CODE_TEAM = 1;
    /**
     * Request code for PeopleSetActivity; the chosen headcount comes back as the "people" extra.
     */
    private static final int REQUEST_CODE_PEOPLE = 2;
    private RelativeLayout awardSetLayout;
    private EditText desEt;


    /**
     * Visibility mode sent as "perm". Mode 3 adds a comma-separated uid list and mode 4 adds a
     * single uid under relation_uid; other values add none. Defaults to 1.
     */
    private int visiblePerm = 1;
    /**
     * A value of 2 means direct-publish mode: the award and people rows are visible and the button
     * posts itself. Any other value forwards to AwardSetActivity through setMoney.
     */
    private int from = 1;
    private FrameLayout vpRoot;
    private ViewPager mViewPager;
    /**
     * Index of the shown template page, from 0 to 103. The pager listener and the arrow buttons
     * keep it updated, and it is sent as templet_xs.
     */
    private int templeteIndex = 0;
    private RelativeLayout money_gp;
    private RelativeLayout people_gp;
    private FlowLayout picFlowLayout;
    private NiceVideoPlayer ysPlayer;

    /**
     * 添加视频，图片，相关变量
     */
    private String txtVideoPath;//投稿视频的文件路径
    /**
     * Set together with txtVideoPath for content URIs and cleared with it on a long press. It is
     * only forwarded or uploaded when a video path is present.
     */
    private String txtVideoAlbumPath;//投稿视频的缩略图路径
    ;
    /**
     * Each entry keeps the picker's original path and, once Luban finishes, a compress path used
     * for display and upload. The picker limit and the add tile keep the list at nine or fewer.
     */
    private ArrayList<TImage> txtPicPaths;//投稿图片的文件路径

    /**
     * Request code for the single-video picker. Pictures use 3, the preview uses 5 and the award
     * flow uses 1 and 6, so these values must stay distinct in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 4;

    /**
     * Stores the values in the argument bundle so they survive fragment recreation; onCreate reads
     * perm, uid and from back.
     */
    public static PubImgTxtFragment newInstance(int perm, int uid, String nick, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("perm", perm);
        bundle.putInt("uid", uid);
        bundle.putString("nick", nick);
        bundle.putInt("from", from);
        PubImgTxtFragment fragment = new PubImgTxtFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The defaults match the field defaults: perm 1, no private friend (uid 0) and forwarding
        // mode (from 1).
        visiblePerm = getArguments().getInt("perm", 1);
        privateUid = getArguments().getInt("uid", 0);
        from = getArguments().getInt("from", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pub_img_txt, container, false);
        TopBar topBar = view.findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                getActivity().finish();
            }
        });
        vpRoot = view.findViewById(R.id.vp_root);
        mViewPager = view.findViewById(R.id.viewpager);
        // Keeps three template pages on each side of the current one loaded, so arrow-driven
        // smooth scrolls reuse existing image views.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Swipes, arrow clicks and the initial random setCurrentItem all arrive here,
                // which keeps templeteIndex matching the visible page.
                templeteIndex = position;
            }
        });
        ImageView leftBtn = view.findViewById(R.id.arrow_left);
        ImageView rightBtn = view.findViewById(R.id.arrow_right);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0. At index 0 the pager is simply asked to stay on page 0.
                if (templeteIndex > 0) {
                    templeteIndex--;
                }
                mViewPager.setCurrentItem(templeteIndex, true);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 103 is the last page because the adapter reports 104 pages (0 to 103). At 103 a
                // click leaves the index unchanged.
                if (templeteIndex < 103) {
                    templeteIndex++;
                }
                mViewPager.setCurrentItem(templeteIndex, true);
            }
        });
        desEt = view.findViewById(R.id.des_et);
        picFlowLayout = view.findViewById(R.id.pub_txt_pic_layout);
        ysPlayer = (NiceVideoPlayer) view.findViewById(R.id.ys_video_player);
        // The list must exist before refreshFlowLayout runs, because that method reads its size.
        txtPicPaths = new ArrayList<>();
        refreshFlowLayout();

        TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
        controller.setOnModeChangeListener(new TxVideoPlayerController.OnModeChangeListener() {
            @Override
            public void onExitFullScreen() {
                ysPlayer.pause();
            }
        });
        ysPlayer.setController(controller);

        Button publishBtn = view.findViewById(R.id.pub_btn_publish);
        // In direct-publish mode the button gets confirm text; the click handler below branches on
        // the same flag.
        if (from == 2) {
            publishBtn.setText("确定");
        }
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With from 2 the post goes straight to the server. Otherwise setMoney checks the
                // description and forwards everything.
                if (from == 2) {
                    publishBtn.setText("确定");
                    publishTask();
                } else {
                    setMoney();
                }
            }
        });
        money_gp = (RelativeLayout) view.findViewById(R.id.money_set_layout);
        awardNumTv = view.findViewById(R.id.money_tv);
        people_gp = (RelativeLayout) view.findViewById(R.id.people_set_layout);
        peopleNumTv = view.findViewById(R.id.people_tv);
        // The award and headcount rows only matter when this screen publishes itself; in
        // forwarding mode AwardSetActivity collects the award.
        if (from == 2) {
            money_gp.setVisibility(View.VISIBLE);
            people_gp.setVisibility(View.VISIBLE);
        } else {
            money_gp.setVisibility(View.GONE);
            people_gp.setVisibility(View.GONE);
        }

        people_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the "人" unit so the current count becomes the starting value, e.g. "5人"
                // is sent as "5".
                String poeNum = peopleNumTv.getText().toString().replace("人", "");
                startActivityForResult(new Intent(mContext, PeopleSetActivity.class).putExtra("num", poeNum), REQUEST_CODE_PEOPLE);
            }
        });
        money_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes from so AwardSetActivity knows which mode opened it; the chosen award
                // returns under REQUEST_CODE_TEAM.
                Intent intent = new Intent(getContext(), AwardSetActivity.class);
                intent.putExtra("from", from);
                startActivityForResult(intent, REQUEST_CODE_TEAM);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取模板
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setAdapter(new PagerAdapter() {

                    @Override
                    public int getCount() {
                        // Fixed template count. It must agree with the 103 upper bound used by the
                        // right-arrow handler.
                        return 104;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, final int position) {
                        ImageView img = new ImageView(mContext);
                        // Templates are looked up by the page number as a string; page 7 asks for
                        // "7".
                        img.setImageResource(TempleteUtil.getDrawableId("" + position));
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        container.addView(img);
                        return img;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // Pages are plain ImageViews returned from instantiateItem, so the page
                        // key is the view itself. That is why isViewFromObject compares by
                        // identity.
                        container.removeView((View) object);
                    }
                });

                Random rand = new Random();
                // nextInt(103) yields 0 to 102, so the start page is 1 to 103 and never page 0.
                // onPageSelected then copies the chosen page into templeteIndex.
                mViewPager.setCurrentItem(rand.nextInt(103) + 1);
            }
        });
    }

    /**
     * Rebuilds the grid from scratch each time. With nothing attached, both add tiles show. With a
     * video, only its tile shows and no add tiles, so pictures and a video are not combined from
     * here. With pictures, each gets a tile, plus an add tile while there are fewer than nine.
     */
    private void refreshFlowLayout() {
        picFlowLayout.removeAllViews();
        if (TextUtils.isEmpty(txtVideoPath) && txtPicPaths.size() == 0) {
            picFlowLayout.addView(createAddPicIcon());
            picFlowLayout.addView(createAddVideoIcon());
        } else if (!TextUtils.isEmpty(txtVideoPath)) {
            picFlowLayout.addView(createVideoIcon());
        } else if (txtPicPaths.size() > 0) {
            for (int i = 0; i < txtPicPaths.size(); i++) {
                // A picture whose original path contains ".gif" gets a badged tile. The check is
                // on the path text, not on the file contents.
                if (txtPicPaths.get(i).getOriginalPath().contains(".gif")) {
                    picFlowLayout.addView(createGifIcon(i));
                } else {
                    picFlowLayout.addView(createPicIcon(i));
                }

            }
            // Nine is the cap. For example, with 7 pictures the add tile stays and the picker
            // allows 2 more.
            if (txtPicPaths.size() < 9) {
                picFlowLayout.addView(createAddPicIcon());
            }
        }
    }

    /**
     * Builds a 50dp tile: a tap opens the preview at this index and a long press removes the
     * entry. The captured position stays valid only because the grid is rebuilt right after each
     * removal, which renumbers every tile.
     */
    private View createPicIcon(final int position) {
        ImageView txtPicIv = new ImageView(mContext);
        txtPicIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ScreenUtil.dip2px(mContext, 50), ScreenUtil.dip2px(mContext, 50));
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
        // Shows the compressed copy, whose path is set before the image is added to the list in
        // the compress callback.
        QZImageLoader.displaySmall(mContext, txtPicPaths.get(position).getCompressPath(), txtPicIv);
        return txtPicIv;
    }

    /**
     * Behaves like createPicIcon except that a tap does nothing. A 40x10dp GIF badge sits at the
     * bottom, 15dp from the left edge.
     */
    private View createGifIcon(final int i) {
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ScreenUtil.dip2px(mContext, 50), ScreenUtil.dip2px(mContext, 50));
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(Lps);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtPicPaths.remove(i);
                refreshFlowLayout();
                return true;
            }
        });

        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtVideoIv.setLayoutParams(Lps1);
        QZImageLoader.display(mContext, txtPicPaths.get(i).getCompressPath(), txtVideoIv);
        layout.addView(txtVideoIv);

        ImageView txtVideoIcon = new ImageView(mContext);
        txtVideoIcon.setImageResource(R.drawable.gif);
        FrameLayout.LayoutParams Lps2 = new FrameLayout.LayoutParams(ScreenUtil.dip2px(mContext, 40), ScreenUtil.dip2px(mContext, 10));
        Lps2.gravity = Gravity.BOTTOM;
        Lps2.leftMargin = ScreenUtil.dip2px(mContext, 15);
        Lps2.bottomMargin = ScreenUtil.dip2px(mContext, 1);
        txtVideoIcon.setLayoutParams(Lps2);
        layout.addView(txtVideoIcon);
        return layout;
    }

    private View createAddPicIcon() {
        ImageView txtPicIv = new ImageView(mContext);
        txtPicIv.setImageResource(R.mipmap.pub_txt_pic_icon);
        txtPicIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtPicIv.setLayoutParams(Lps);
        txtPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage write permission is requested on each tap. The picker opens only if it
                // is granted; otherwise a toast asks the user to enable it in settings.
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Request code 3 routes the result to the compression case in
                            // onActivityResult. The selectable count is whatever room is left
                            // under nine.
                            Matisse.from(PubImgTxtFragment.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .maxSelectable(9 - txtPicPaths.size())
                                    .imageEngine(new GlideEngine())
                                    .forResult(3);
                        } else {
                            Toast.makeText(getContext(), "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
        return txtPicIv;
    }

    /**
     * Builds the tile for the chosen video: a tap plays it, and a long press clears both video
     * fields and releases the player. The grid then returns to the empty state with both add
     * tiles.
     */
    private View createVideoIcon() {
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ScreenUtil.dip2px(mContext, 50), ScreenUtil.dip2px(mContext, 50));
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
                txtVideoPath = "";
                txtVideoAlbumPath = "";
                ysPlayer.release();
                refreshFlowLayout();
                return true;
            }
        });

        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtVideoIv.setLayoutParams(Lps1);
        // The thumbnail is loaded only when one was saved; with an empty path the tile shows just
        // the play icon.
        if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
            QZImageLoader.display(mContext, txtVideoAlbumPath, txtVideoIv);
        }
        layout.addView(txtVideoIv);

        ImageView txtVideoIcon = new ImageView(mContext);
        txtVideoIcon.setImageResource(R.drawable.pub_txt_video_small_icon);
        FrameLayout.LayoutParams Lps2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Lps2.gravity = Gravity.CENTER;
        txtVideoIcon.setLayoutParams(Lps2);
        layout.addView(txtVideoIcon);
        return layout;
    }

    private View createAddVideoIcon() {
        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setImageResource(R.mipmap.pub_txt_video_icon);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtVideoIv.setLayoutParams(Lps);
        txtVideoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same permission gate as the picture tile. maxSelectable(1) means a
                // single URI comes back, which the REQUEST_CODE_CHOOSE case reads with get(0).
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Matisse.from(PubImgTxtFragment.this)
                                    .choose(MimeType.ofVideo(), false)
                                    .showSingleMediaType(true)
                                    .countable(false)
                                    .maxSelectable(1)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            Toast.makeText(getContext(), "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return txtVideoIv;
    }

    /**
     * First enters full screen if the player is inline or in a tiny window. In state 0 with a
     * known path it sets up and starts txtVideoPath. In state 4 it calls restart. Any other state
     * only changes the window mode.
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
     * Sends the whole list and the tapped index. The preview returns a possibly edited list under
     * request code 5, and that list replaces txtPicPaths.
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
     * 添加一个bitmap图片，返回图片的绝对地址
     *
     * @param bitmap bitmap图片
     * @return 图片的绝对地址
     */
    private String createJpg(Bitmap bitmap) {
        // Writes into a subfolder of the app-specific external DCIM directory, created on demand;
        // the Luban case targets the same folder.
        File PHOTO_DIR = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        // The file is named by the current milliseconds. Any existing file with that name is
        // deleted first, so createNewFile starts from an empty file.
        File avaterFile = new File(PHOTO_DIR, System.currentTimeMillis() + ".jpg");  //用时间戳命名图片
        if (avaterFile.exists()) {
            avaterFile.delete();
        }
        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            // Encodes as JPEG at quality 100. IOException is only logged, so the absolute path is
            // returned whether or not the write succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avaterFile.getAbsolutePath();
    }

    /**
     * 判断一个文件是否是jpg图片
     *
     * @param file 需要判断的图片
     * @return 是jpg，返回true，不是jpg，返回false
     */
    private boolean isJpgFile(File file) {

        try {

            // Reads the first two and the last two bytes, since a JPEG starts with the FF D8
            // marker and ends with FF D9. skip(available() - 2) moves to the final two bytes. Any
            // exception yields false.
            FileInputStream fis = new FileInputStream(file);
            int[] head = new int[4];
            head[0] = fis.read();
            head[1] = fis.read();
            fis.skip(fis.available() - 2);
            head[2] = fis.read();
            head[3] = fis.read();
            fis.close();
            // All four bytes must match; for example, a PNG fails at the very first byte.
            if (head[0] == 0xff && head[1] == 0xd8
                    && head[2] == 0xff && head[3] == 0xd9) {
                return true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are dispatched by request code. The resultCode 6 branch further
        // down handles the return from AwardSetActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                    if (data != null) {
                        int num = data.getIntExtra("award", 0);
                        // Zero or a missing extra keeps the previous text. An award of 50 is shown
                        // as "50元", which publishTask later strips back to "50".
                        if (num > 0) {
                            awardNumTv.setText(num + "元");
                        }
                    }
                    break;

                case 2:
                    if (data != null) {
                        String peopleNum = data.getStringExtra("people");
                        // An empty result keeps the old count; "3" is shown as "3人".
                        if (!TextUtils.isEmpty(peopleNum)) {
                            peopleNumTv.setText(peopleNum + "人");
                        }
                    }
                    break;

                case 3:// 选择图片回调,并进行压缩
                    // The output folder must exist before Luban writes into it.
                    String s = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs";
                    File file = new File(s);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Each picked path becomes a TImage right away, but it is added to txtPicPaths
                    // only in onSuccess. A failed compression therefore drops the picture
                    // silently, and the grid refreshes once for each finished file.
                    List<String> strings = Matisse.obtainPathResult(data);
                    if (strings != null && strings.size() > 0) {
                        for (int i = 0; i < strings.size(); i++) {
                            {
                                final TImage img = TImage.of(strings.get(i), TImage.FromType.CAMERA);
                                Luban.with(getContext())
                                        .load(strings.get(i))                                   //传入要压缩的图片
                                        .ignoreBy(200)                                  //忽略不压缩图片的大小
                                        .setTargetDir(file.getAbsolutePath())         //设置压缩后文件存储位置
                                        .setCompressListener(new OnCompressListener() { //设置回调

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                // Output that is not a JPEG is decoded and
                                                // re-encoded through createJpg, so the compress path
                                                // names the new JPEG; JPEG output is kept as it is.
                                                if (!isJpgFile(file)) {
                                                    String jpg = createJpg(bitmap);
                                                    img.setCompressPath(jpg);
                                                    txtPicPaths.add(img);
                                                } else {
                                                    img.setCompressPath(file.getPath());
                                                    txtPicPaths.add(img);
                                                }
                                                refreshFlowLayout();
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        }).launch();    //启动压缩
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_CHOOSE:
                    // Takes the first URI; the video picker allowed only one selection.
                    Uri uri = Matisse.obtainResult(data).get(0);
                    if (uri != null) {
                        if (uri.toString().startsWith("file://")) {
                            txtVideoPath = uri.getPath();
                            Log.i("Video", "file://   txtVideoPath:" + txtVideoPath);
                        } else {
                            ContentResolver cr = mContext.getContentResolver();
                            String qzf = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs";
                            File newFile = new File(qzf);
                            if (!newFile.exists()) {
                                newFile.mkdirs();
                            }
                            Cursor cursor = cr.query(uri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    // DATA can be null; in that case the URI string itself is used
                                    // as the video path.
                                    if (videoPath == null) {
                                        videoPath = uri.toString();
                                    }
                                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    String imagePath = videoPath;
                                    int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    Bitmap bitmapc = MediaStore.Video.Thumbnails.getThumbnail(cr, imageId,
                                            MediaStore.Video.Thumbnails.MINI_KIND, null);

                                    bitmapc = ThumbnailUtils.createVideoThumbnail(imagePath,
                                            MediaStore.Images.Thumbnails.MINI_KIND);
                                    // The thumbnail that gets saved and uploaded is the
                                    // MediaMetadataRetriever frame, written under the temp path
                                    // with a millisecond file name.
                                    txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    media.setDataSource(mContext, uri);
                                    Bitmap bb = media.getFrameAtTime();
                                    BitmapUtils.saveSmallBitmap2SDCard(bb, txtVideoAlbumPath);

                                    txtVideoPath = videoPath;
                                    refreshFlowLayout();
                                }
                                // The cursor is closed whether or not a row was found.
                                cursor.close();
                            }
                        }

                    }
                    break;
                case 5:
                    if (data != null) {
                        // Replaces the list wholesale with the preview's copy, so removals made in
                        // the preview carry over.
                        ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("IMAGE_INFO");
                        if (image != null) {
                            txtPicPaths = image;
                            refreshFlowLayout();
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if (resultCode == 6) {
            switch (requestCode) {
                case 6:
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Friend uid from the arguments. When it is above zero it takes precedence over visibleUsers
     * in visibility mode 4.
     */
    private int privateUid;// 指定好友id
    /**
     * Source for relation_uid: mode 4 uses only the first entry, while mode 3 joins all uids.
     */
    private ArrayList<Follow> visibleUsers;
    private TextView awardNumTv;
    private TextView peopleNumTv;

    /**
     * 设置悬赏、团队悬赏
     */
    private void setMoney() {
        // Forwarding mode requires a non-empty description. It then passes the text, visibility
        // mode, template, video and pictures to AwardSetActivity under request code 6.
        String title = desEt.getText().toString();
        if (TextUtils.isEmpty(title)) {
            TipsUtil.showToast(mContext, "请填写悬赏内容...");
        } else {

            Intent intent = new Intent(getContext(), AwardSetActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("title", title);
            intent.putExtra("perm", visiblePerm);
            intent.putExtra("templet_xs", templeteIndex);
            if (!TextUtils.isEmpty(txtVideoPath)) {
                intent.putExtra("video_path", txtVideoPath);
                if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                    intent.putExtra("video_album_path", txtVideoAlbumPath);
                }
            }
            if (visiblePerm == 4) {// 指定好友可见
                if (privateUid > 0) {
                    intent.putExtra("relation_uid", "" + privateUid);
                } else if (visibleUsers != null && visibleUsers.size() > 0) {
                    intent.putExtra("relation_uid", "" + visibleUsers.get(0).uid);
                }
            } else if (visiblePerm == 3 && visibleUsers != null && visibleUsers.size() > 0) {
                // Joins the uids with commas and deletes the trailing comma; uids 12 and 34 give
                // "12,34".
                StringBuilder userStr = new StringBuilder();
                for (Follow follow : visibleUsers) {
                    userStr.append(follow.uid).append(",");
                }
                intent.putExtra("relation_uid", "" + userStr.deleteCharAt(userStr.length() - 1).toString());
            }
            if (txtPicPaths != null) {
                // The TImage list travels as a serializable extra.
                intent.putExtra("txt_pic_path", txtPicPaths);
            }
            startActivityForResult(intent, 6);
        }
    }

    private void publishTask() {
        // Direct mode runs the same description check, then sends one multipart POST that reuses
        // the description as title, abstract and text.
        String title = desEt.getText().toString();
        if (TextUtils.isEmpty(title)) {
            TipsUtil.showToast(mContext, "请填写悬赏内容...");
        } else {

            // The unit suffixes are stripped from the labels' text, e.g. "50元" gives "50" and "3人"
            // gives "3". These labels are the only place the chosen values are kept.
            String awardStr = awardNumTv.getText().toString().replace("元", "");
            String peopleStr = peopleNumTv.getText().toString().replace("人", "");
            PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://app.example/api/createinfor.php")//
                    .tag(this)//
                    .params("type", "teamxs")//
                    .params("title", title)//
                    .params("abstract", title)//
                    .params("txt", title)//
                    .params("team_size", peopleStr)//
                    .params("perm", visiblePerm)//
                    .params("templet_xs", templeteIndex)//
                    .params("award_xs", awardStr)//
                    .params("relation_id", "");//
            // Every file uses the key file[], so the order is fixed: the video first, then its
            // thumbnail, then the pictures in list order.
            if (!TextUtils.isEmpty(txtVideoPath)) {
                request.params("file[]", new File(txtVideoPath));
                if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                    request.params("file[]", new File(txtVideoAlbumPath));
                }
            }
            if (visiblePerm == 4) {// 指定好友可见
                if (privateUid > 0) {
                    request.params("relation_uid", privateUid);
                } else if (visibleUsers != null && visibleUsers.size() > 0) {
                    request.params("relation_uid", visibleUsers.get(0).uid);
                }
            } else if (visiblePerm == 3 && visibleUsers != null && visibleUsers.size() > 0) {
                StringBuilder userStr = new StringBuilder();
                for (Follow follow : visibleUsers) {
                    userStr.append(follow.uid).append(",");
                }
                request.params("relation_uid", userStr.deleteCharAt(userStr.length() - 1).toString());
            }
            for (TImage img : txtPicPaths) {
                // GIFs upload the original file, because their compress path may name a JPEG
                // written by createJpg. Other pictures upload the compressed copy.
                if (img.getOriginalPath().contains(".gif")) {
                    request.params("file[]", new File(img.getOriginalPath()));
                } else {
                    request.params("file[]", new File(img.getCompressPath()));
                }
            }
            request.execute(new DialogCallback<ResultModel<String>>(getActivity()) {
                @Override
                public void onError(Response<ResultModel<String>> response) {
                    // Transport or server errors only show the response message, and the screen
                    // stays open.
                    TipsUtil.showToast(mContext, response.message());
                }

                @Override
                public void onSuccess(Response<ResultModel<String>> response) {
                    TipsUtil.showToast(mContext, response.body().msg);
                    // A reply containing "金额不足" opens the top-up screen with the award amount and
                    // keeps this screen open for another attempt. Any other reply closes the
                    // screen.
                    if (response.body().msg.contains("金额不足")) {
                        startActivityForResult(new Intent(mContext, TopUpActivity.class).putExtra("money", awardStr), REQUEST_CODE_TEAM);
                    } else {
                        if (response.body().personmessage != null && response.body().personmessage.size() > 0) {
                        }
                        getActivity().finish();
                    }
                }
            });
        }
    }

}
