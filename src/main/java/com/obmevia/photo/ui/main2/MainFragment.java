/*
 * Builds the home screen: a background image, three positioned buttons, a publish popup menu and a
 * panel of rotating feed messages, all driven by one front-page JSON fetched with OkGo and parsed
 * with Gson. getFrontPage2 posts the request, hands the parsed object to renderPage2 for
 * background, button and menu styling, then fills the three MessageItem views; with more than
 * three entries it starts a Timer whose task posts feed indexes to the main-thread handler, which
 * animates one item. The raw response is cached in a file so a failed request can still render the
 * layout. A four-step first-run guide chain runs once, gated by a stored flag, and an EventBus
 * subscriber either refetches or tears down the feed, sharing stopMesAnim with onDestroy.
 */
package com.obmevia.photo.ui.main2;

import android.Manifest;
import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmevia.photo.R;
import com.obmevia.photo.model.FrontPageBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.guide.GuideBean;
import com.obmevia.photo.ui.recomm.RecommDialog;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.GuideUtil;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.ValueAnimatorUtil;
import com.obmevia.photo.widget.MessageItem;
import com.obmevia.photo.widget.base.QZTextView;
import com.obmevia.photo.widget.guideview.Guide;
import com.obmevia.photo.widget.guideview.GuideBuilder;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class MainFragment extends BaseFragment {

    /**
     * Log tag used when logging the parsed feed count in getFrontPage2.
     */
    private static final String TAG = "RecommendFragment";
    private FrameLayout faxianBtn;
    private FrameLayout wodeBtn;
    private FrameLayout pubBtn;
    private ImageView faxianBtnIcon;
    private ImageView faxianBtnBadge;
    private ImageView wodeBtnIcon;
    private ImageView wodeBtnBadge;
    private ImageView pubBtnIcon;
    private FrameLayout main2Fl;
    private ImageView main2Bg;
    /**
     * Index of the next feed entry the timer will show; it starts at 3 because getFrontPage2
     * already puts entries 0 to 2 into the three items, and stopMesAnim resets it to 0.
     */
    int count = 3;
    /**
     * Created together with time by initTimerTask and cancelled and nulled together by
     * stopMesAnim; it runs on the Timer's own thread, so it only posts messages and never touches
     * views.
     */
    private TimerTask task;
    private Timer time;
    private MessageItem msg1;
    private MessageItem msg2;
    private MessageItem msg3;
    private ExecutorService executorService;
    /**
     * Replaced on every successful fetch; read on the main thread by the handler and on the timer
     * thread for its size.
     */
    private ArrayList<FrontPageBean.FeedlistBean> feedlist;
    private int ScreenWidth;
    /**
     * The three message views in the order msg3, msg2, msg1, so feed entry i fills list.get(i);
     * the handler also picks from this list at random.
     */
    private List<MessageItem> list;

    /**
     * Main-thread receiver for the timer: only what 0 is handled, with obj holding a feed index,
     * and one of the three items chosen by nextInt(3) (0, 1 or 2) receives that entry's bean and
     * animates its message and face URL.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Integer obj = (Integer) msg.obj;
                    String iconUrl = feedlist.get(obj).getFace();
                    String message = feedlist.get(obj).getMsg();
                    int nextInt = new Random().nextInt(3);
                    MessageItem messageItem = list.get(nextInt);
                    messageItem.setBean(feedlist.get(obj));
                    messageItem.doAnim(message, iconUrl);
                    break;
            }
        }
    };
    /**
     * Animators that setUserVisibleHint restarts when the page is shown and cancels when it is
     * hidden.
     */
    private List<Animator> animations = new ArrayList<>();
    /**
     * Attaches an empty argument bundle; no arguments are read anywhere in this class.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView msgNum;
    private LinearLayout msg_view;
    private LinearLayout msgNum_all;
    private BasePopupWindow mPopupWindow;
    /**
     * True from the start of the first guide step until showGuide2 begins; while set, the publish
     * button opens its popup even without a login, which the guide's performClick relies on.
     */
    private boolean inGuide1;
    private boolean inGuide2;
    /**
     * Handle of the second guide step, cleared again when that step is dismissed.
     */
    private Guide guide2;
    private RelativeLayout msg_num_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: every view must be bound and list must be built before setDefaultBg,
        // getFrontPage2 and showGuide run, because their code and callbacks read these fields.
        View rootView = inflater.inflate(R.layout.fragment_main2, container, false);
        ScreenWidth = ScreenUtil.getDisplayWidthPixels(mContext);
        faxianBtn = (FrameLayout) rootView.findViewById(R.id.main2_faxian_btn);
        faxianBtnIcon = (ImageView) rootView.findViewById(R.id.main2_faxian_btn_icon);
        faxianBtnBadge = (ImageView) rootView.findViewById(R.id.main2_faxian_btn_badge);
        wodeBtn = (FrameLayout) rootView.findViewById(R.id.main2_wode_btn);
        wodeBtnIcon = (ImageView) rootView.findViewById(R.id.main2_wode_btn_icon);
        wodeBtnBadge = (ImageView) rootView.findViewById(R.id.main2_wode_btn_badge);
        pubBtn = (FrameLayout) rootView.findViewById(R.id.main2_pub_btn);
        pubBtnIcon = (ImageView) rootView.findViewById(R.id.main2_pub_btn_icon);
        msgNum = (TextView) rootView.findViewById(R.id.main_fragment_msgNum);
        msgNum_all = (LinearLayout) rootView.findViewById(R.id.main_fragment_msgNumAll);
        // Custom font from the app assets, applied only to the counter digits.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "LEVIBRUSH.TTF");
        msgNum.setTypeface(tf);
        msg_view = (LinearLayout) rootView.findViewById(R.id.main_fragment_msg_view);
        msg_num_view = (RelativeLayout) rootView.findViewById(R.id.msg_num_view);
        // The feed panel stays hidden until a fetch returns at least one entry.
        msg_view.setVisibility(View.GONE);
        msg1 = (MessageItem) rootView.findViewById(R.id.main_fragment_msg1);
        msg2 = (MessageItem) rootView.findViewById(R.id.main_fragment_msg2);
        msg3 = (MessageItem) rootView.findViewById(R.id.main_fragment_msg3);
        executorService = Executors.newFixedThreadPool(1);
        list = new ArrayList<>();
        list.add(msg3);
        list.add(msg2);
        list.add(msg1);
        main2Fl = (FrameLayout) rootView.findViewById(R.id.main2_fl);
        main2Bg = (ImageView) rootView.findViewById(R.id.main2_bg);
        // Shows the bundled or previously downloaded background right away, before the network
        // answer arrives.
        setDefaultBg();

        // Initial click listeners; renderPage2 replaces them for every button the response lists.
        wodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 2 opens only when mApp.isLogin(mContext) is true; otherwise the click does
                // nothing here.
                if (mApp.isLogin(mContext)) {
                    ((MainActivity)getActivity()).changePage(2);
                }
            }
        });

        faxianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).changePage(0);
            }
        });
        pubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu for a logged-in user or during the first guide step.
                if (inGuide1 || mApp.isLogin(mContext)) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    // Left edge is the button's centre minus 50dp and top is 265dp above the
                    // button; with x = 100, width 200 px and 50dp = 100 px the popup's left edge
                    // lands at 100 + 100 - 100 = 100.
                    mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x + (v.getWidth() / 2) - ScreenUtil.dip2px(mContext, 50), y - ScreenUtil.dip2px(mContext, 265));
                }
            }
        });

        // Guarded so a recreated view does not register this instance twice; onDestroy unregisters
        // it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The request starts at once, while the guide waits for the first layout pass.
        getFrontPage2();
        showGuide();


        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void getFrontPage2() {

        // Posts with no body; tag(this) groups the request under this fragment so OkGo can cancel
        // it by tag.
        PostRequest post = OkGo.post("https://app-backend.example/api/frontpage.php?bk=1");

        ((PostRequest) post.tag(this)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A null body leaves the screen as it was and writes no cache.
                String body = response.body();
                if (body != null){
                    // renderPage2 runs before the feed is handled, so background, buttons and menu
                    // update even when feedlist is empty.
                    FrontPageBean frontpage = new Gson().fromJson(body, FrontPageBean.class);
                    renderPage2(frontpage);
                    feedlist = null;
                    feedlist = (ArrayList<FrontPageBean.FeedlistBean>) frontpage.getFeedlist();
                    // A missing or empty list skips the panel, the timer, the counter and the
                    // cache write.
                    if (feedlist != null && feedlist.size() != 0) {
                        msg_view.setVisibility(View.VISIBLE);
                        // Up to three entries are shown without rotation, filling list.get(0)
                        // onward; with two entries msg3 and msg2 are filled and msg1 keeps the
                        // visibility the layout gave it.
                        if (feedlist.size() <= 3) {
                            for (int i = 0; i < feedlist.size(); i++) {
                                MessageItem messageItem = list.get(i);
                                messageItem.setVisibility(View.VISIBLE);
                                messageItem.setBean(feedlist.get(i));
                                messageItem.setMessage(feedlist.get(i).getMsg());
                                messageItem.setIcon(feedlist.get(i).getFace());
                            }
                        } else {
                            // With more than three entries the first three are shown statically
                            // and the rotation cycles through the whole list, first after 1 s and
                            // then every 4 s.
                            for (int i = 0; i < 3; i++) {
                                MessageItem messageItem = list.get(i);
                                messageItem.setVisibility(View.VISIBLE);
                                messageItem.setBean(feedlist.get(i));
                                messageItem.setMessage(feedlist.get(i).getMsg());
                                messageItem.setIcon(feedlist.get(i).getFace());
                            }
                            // initTimerTask cancels any previous Timer first, so a refetch does
                            // not leave two rotations running.
                            initTimerTask();
                            time.schedule(task, 1000, 4000);
                        }

                        String feeddes = frontpage.getFeeddes();
                        if (feeddes != null && !"".equals(feeddes)){
                            // The number area is shown only when there are more entries than
                            // message items.
                            if (feedlist != null && feedlist.size() > 3 ){
                                msg_num_view.setVisibility(View.VISIBLE);
                            } else {
                                msg_num_view.setVisibility(View.INVISIBLE);
                            }
                            msg_view.setVisibility(View.VISIBLE);
                            String st = feeddes;
                            // Takes the first run of digits in feeddes: "12 new" gives 12, which
                            // is above 3, so the counter block is shown with text "12"; a value of
                            // 3 or less hides it.
                            Pattern p = Pattern.compile("\\d+");
                            Matcher m = p.matcher(st);
                            m.find();

                            Log.e(TAG, "onSuccess:  "+ Integer.parseInt(m.group()));
                            if (Integer.parseInt(m.group()) <= 3) {
                                msgNum_all.setVisibility(View.INVISIBLE);
                            } else {
                                msgNum_all.setVisibility(View.VISIBLE);
                            }
                            msgNum.setText(m.group());
                        }
                        // Cached only after a non-empty feed; onError reads this file back.
                        FileUtils.saveFile(mContext, body, "frontpage.json");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Falls back to the last cached response for background, buttons and menu; the
                // feed list, timer and counter are not restored from it.
                String json = FileUtils.readFile(mContext, "frontpage.json");
                if (!TextUtils.isEmpty(json)){
                    FrontPageBean frontpage = new Gson().fromJson(json, FrontPageBean.class);
                    renderPage2(frontpage);
                }
            }
        });

    }

    /**
     * Builds a fresh Timer and task but starts nothing; the caller must schedule the task on time
     * afterwards.
     */
    private void initTimerTask(){
        if (time != null) {
            time.cancel();
        }
        time = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 0;
                // count is wrapped both before and after use so it stays inside the current list
                // even if feedlist shrank; with size 5 and count 3 the indexes sent are 3, 4, 0,
                // 1, 2, 3 and so on.
                if (count >= feedlist.size()) {
                    count = 0;
                }
                message.obj = count;
                count++;
                if (count >= feedlist.size()) {
                    count = 0;
                }
                handler.sendMessage(message);
            }
        };

    }

    /**
     *  下载本地
     *
     * @param path
     */
    public void loadImgSaveToLocal(String path) {
        try {
            // Writes qzxs.jpg in the app's external files directory, the same file setDefaultBg
            // loads, overwriting any earlier download.
            File filename = getContext().getExternalFilesDir("");
            File file = new File(filename.getAbsolutePath(), "qzxs.jpg");
            //  path是网络上图片的URl
            byte[] data = readImage(path);
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(data);
            outStream.close();
            Log.e("backgrood", "renderPage2:   finish finish finish");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 获取网络图片转化的2进制
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static byte[] readImage(String path) throws Exception {
        // Plain GET with a 5-second connect timeout; the read timeout stays at the platform
        // default and the whole body is returned as bytes.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5 * 1000);
        InputStream inStream = conn.getInputStream();
        Log.e("backgrood", "renderPage2:   url  finish finish");
        return readStream(inStream);
    }

    /**
     * 流转化成二进制
     *
     * @param inStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies in 1024-byte chunks until read returns -1, then closes both streams; the entire
        // body is held in memory.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to qzxs/qzxsbg.jpg under the external storage root,
     * creating the folder if needed and deleting any previous file first; IO errors are only
     * printed.
     */
    public void SavaImage(Bitmap bmToSend) {
        File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/qzxs");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建文件夹
        }
        File avaterFile = new File(PHOTO_DIR, "qzxsbg.jpg");
        if (avaterFile.exists()) {
            avaterFile.delete();
        }
        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            bmToSend.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setDefaultBg() {
        // A missing "default" preference counts as "true", so a first launch shows the bundled
        // image.
        String aDefault = StorageUtil.getValue(getActivity(), "default", "true");
        File filePath = getContext().getExternalFilesDir("");
        File imgDir = new File(filePath, "qzxs.jpg");
        if (aDefault.equals("true")) {
            main2Bg.setImageResource(R.mipmap.main2_ft_bg);
        } else {
            if (!imgDir.exists()) {
                main2Bg.setImageResource(R.mipmap.main2_ft_bg);
            } else {
                // Glide skips both disk and memory cache because the file name never changes, so a
                // newly downloaded image replaces the one shown before instead of a cached copy.
                Glide.with(this).load(imgDir).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(main2Bg);
            }
        }

    }

    /**
     * Called with both live and cached responses; it sets the background source, then buttons,
     * then the popup menu colours.
     */
    private void renderPage2(final FrontPageBean frontpage) {
        Log.e("backgrood", "renderPage2: " + frontpage.getBackground());
        // Saves the choice so the next setDefaultBg uses the right source; a non-default
        // background is downloaded here but only appears when setDefaultBg next runs from
        // onCreateView.
        if (frontpage.getBackground().equals("default")) {
            StorageUtil.putValue(getActivity(),"default", "true");
            setDefaultBg();
        } else {
            StorageUtil.putValue(getActivity(),"default", "false");
            File filePath = getContext().getExternalFilesDir("");
            File imgDir = new File(filePath, "qzxs.jpg");
            if (imgDir.exists()) {
                // An existing downloaded file is announced to the media scanner before the new
                // download overwrites it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(imgDir);
                intent.setData(uri);
                getActivity().sendBroadcast(intent);
            }
            Log.e("backgrood", "renderPage2:  download download");
            // 获取系统相册权限
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            // The download starts only if WRITE_EXTERNAL_STORAGE is granted, and runs on a new
            // thread because readImage blocks; getBackground() is used directly as the image URL.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadImgSaveToLocal(frontpage.getBackground());
                                    }
                                }).start();
                            }
                        }
                    });
        }
        if (frontpage.getText() != null) {
            for (FrontPageBean.TextBean fpText : frontpage.getText()) {
                generateText2(fpText);
            }
        }

        // List position decides the view: 0 drives wodeBtn, 1 faxianBtn and 2 pubBtn; entries past
        // the third are ignored and missing ones leave their button unchanged.
        if (frontpage.getButton() != null) {
            for (int i = 0; i < frontpage.getButton().size(); i++) {
                FrontPageBean.ButtonBean button = frontpage.getButton().get(i);
                switch (i) {
                    case 0:
                        // 我的
                        generateButtonLps2(wodeBtn, button);
                        // "default" keeps the bundled icon; any other value is a file name
                        // appended to a fixed image host prefix and loaded by QZImageLoader.
                        if (button.getImg().equals("default")) {
                            wodeBtnIcon.setImageResource(R.drawable.main2_wode_icon_btn);
                        } else {
                            QZImageLoader.display(mContext, "http://oss-cn-hangzhou.aliyuncs.com/example-pic/" + button.getImg(), wodeBtnIcon);
                        }
                        // The badge shows for any count above zero and is removed from layout
                        // otherwise.
                        if (button.getCount() > 0) {
                            wodeBtnBadge.setVisibility(View.VISIBLE);
                        } else {
                            wodeBtnBadge.setVisibility(View.GONE);
                        }
                        // Re-set with the same behaviour as the listener from onCreateView.
                        wodeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mApp.isLogin(mContext)) {
                                    ((MainActivity)getActivity()).changePage(2);
                                }
                            }
                        });
                        break;
                    case 1:
                        generateButtonLps2(faxianBtn, button);
                        if (button.getImg().equals("default")) {
                            faxianBtnIcon.setImageResource(R.drawable.main2_faxian_icon_btn);
                        } else {
                            QZImageLoader.display(mContext, "http://oss-cn-hangzhou.aliyuncs.com/example-pic/" + button.getImg(), faxianBtnIcon);
                        }
                        // Same badge rule as for wodeBtn: shown only for a count above zero.
                        if (button.getCount() > 0) {
                            faxianBtnBadge.setVisibility(View.VISIBLE);
                        } else {
                            faxianBtnBadge.setVisibility(View.GONE);
                        }
                        faxianBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainActivity)getActivity()).changePage(0);
                            }
                        });
                        break;
                    case 2:
                        generateButtonLps2(pubBtn, button);
                        if (button.getImg().equals("default")) {
                            pubBtnIcon.setImageResource(R.drawable.main2_pub_btn);
                        } else {
                            QZImageLoader.display(mContext, "http://oss-cn-hangzhou.aliyuncs.com/example-pic/" + button.getImg(), pubBtnIcon);
                        }
                        // pubBtn has no badge handling; its new listener places the popup
                        // differently from onCreateView.
                        pubBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (inGuide1 || mApp.isLogin(mContext)) {
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);
                                    int x = location[0];
                                    int y = location[1];
                                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                                    int width = wm.getDefaultDisplay().getWidth();
                                    // Left edge is screen width / 2 minus half the button width,
                                    // so 1080 px and a 200 px button give 440, and the top is
                                    // 175dp above the button instead of 265dp.
                                    mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, width / 2 - v.getWidth() / 2, y - ScreenUtil.dip2px(mContext, 175));
                                }
                            }
                        });
                        break;
                }
            }
        }
        // Only the first menu entry is used to style the popup.
        if (frontpage.getMenu() != null && frontpage.getMenu().size() > 0) {
            FrontPageBean.MenuBean menu = frontpage.getMenu().get(0);
            refreshPopWnd2(menu);
        }
    }

    /**
     * Recolours the popup's background drawable and its three titles; values go through
     * Color.parseColor, so they need a form such as "#RRGGBB", and a null or empty value keeps the
     * layout's colour.
     */
    private void refreshPopWnd2(FrontPageBean.MenuBean menu) {
        View  headPopView = mPopupWindow.getContentView();
        LinearLayout bgLL = (LinearLayout) headPopView.findViewById(R.id.main2_popup_wnd_bg_ll);
        TextView captureTitle = (TextView) headPopView.findViewById(R.id.capture_title);
        TextView takevideoTitle = (TextView) headPopView.findViewById(R.id.take_video_title);
        TextView takeAudioTitle = (TextView) headPopView.findViewById(R.id.take_audio_title);
        GradientDrawable gd = (GradientDrawable) bgLL.getBackground();
        if (menu.getBackcolor() != null && !"".equals(menu.getBackcolor())) {
            gd.setColor(Color.parseColor(menu.getBackcolor()));
        }
        if (menu.getFontcolor() != null && !"".equals(menu.getFontcolor())){
            captureTitle.setTextColor(Color.parseColor(menu.getFontcolor()));
            takevideoTitle.setTextColor(Color.parseColor(menu.getFontcolor()));
            takeAudioTitle.setTextColor(Color.parseColor(menu.getFontcolor()));
        }
    }

    /**
     * Places a button from fractional sizes and a centre anchor: with width 0.2 and a 1080 px
     * display the button is 216 px wide, and anchorx 0.5 gives leftMargin 540 - 108 = 432.
     */
    private void generateButtonLps2(View btn, FrontPageBean.ButtonBean button) {
        int width = (int) (button.getWidth() * ScreenUtil.getDisplayWidthPixels(mContext));
        // Height and vertical anchor scale by ScreenUtil.getSceenHeight, not the display width
        // used for the horizontal values.
        int height = (int) (button.getHeight() * ScreenUtil.getSceenHeight(getActivity()));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
        lps.leftMargin = (int) (button.getAnchorx() * ScreenUtil.getDisplayWidthPixels(mContext)) - width / 2;
        lps.topMargin = (int) (button.getAnchory() * ScreenUtil.getSceenHeight(getActivity())) - height / 2;
        Log.i("onSystemUi", lps.width + "--" + lps.height + "--" + lps.leftMargin + "--" + lps.topMargin + "===nbh:" + ScreenUtil.getNavigationBarHeight(getActivity()));

        btn.setLayoutParams(lps);
    }

    private void generateText2(FrontPageBean.TextBean fpText) {
        String tvText = fpText.getText();
        int tvColor = Color.parseColor(fpText.getFontcolor());
        int tvSize = (int) (fpText.getFontsize() * ScreenUtil.getDisplayHeightPixels(mContext));
        Paint paint = new Paint();
        paint.setTextSize(tvSize);
        Rect textBounds = new Rect();
        paint.getTextBounds(tvText, 0, tvText.length(), textBounds);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(textBounds.width() + ScreenUtil.dip2px(mContext,3), FrameLayout.LayoutParams.WRAP_CONTENT);
        lps.leftMargin = (int) (fpText.getAnchorx() * ScreenUtil.getDisplayWidthPixels(mContext)) - lps.width / 2;
        lps.topMargin = (int) (fpText.getAnchory() * ScreenUtil.getDisplayHeightPixels(mContext)) - textBounds.height() / 2;
    }

    private void createAnim2(QZTextView textview, List<FrontPageBean.TextBean.ProcessBean> processList) {
        float totalTime = 0;
        for (FrontPageBean.TextBean.ProcessBean process : processList) {
            totalTime += process.getCost();
        }
        Keyframe[] keyframes = new Keyframe[processList.size() + 1];
        float fraction = 0;
        for (int i = 0; i < processList.size(); i++) {
            FrontPageBean.TextBean.ProcessBean process = processList.get(i);
            if (i == 0) {
                Keyframe f = Keyframe.ofFloat(0, process.getStart());
                keyframes[0] = f;
            }
            fraction += process.getCost() / totalTime;
            if (i == processList.size() - 1) {
                fraction = 1;
            }
            Keyframe f = Keyframe.ofFloat(fraction, process.getEnd());
            keyframes[i + 1] = f;
        }
        PropertyValuesHolder px = PropertyValuesHolder.ofKeyframe("scaleX", keyframes);
        PropertyValuesHolder py = PropertyValuesHolder.ofKeyframe("scaleY", keyframes);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(textview, px, py);
        objectAnimator.setDuration((long) totalTime * 1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ValueAnimatorUtil.resetDurationScale();
        objectAnimator.start();
        animations.add(objectAnimator);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ValueAnimatorUtil.resetDurationScale();
            for (Animator anim : animations) {
                anim.start();
            }
        } else {
            for (Animator anim : animations) {
                anim.cancel();
            }
        }
    }

    private void permissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionState = true;
            for (String permission : permissionManifest) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionState = false;
                }
            }
            if (!permissionState) {
                ActivityCompat.requestPermissions(getActivity(), permissionManifest, PERMISSION_REQUEST_CODE);
            } else {
                setSupportCameraSize();
            }
        } else {
            setSupportCameraSize();
        }

    }

    private static final String[] permissionManifest = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int PERMISSION_REQUEST_CODE = 1;

    private void setSupportCameraSize() {
        StringBuilder str = new StringBuilder();
        Camera back = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        List<Camera.Size> backSizeList = back.getParameters().getSupportedPreviewSizes();

        str.append("经过检查您的摄像头，如使用后置摄像头您可以输入的高度有：");
        for (Camera.Size bSize : backSizeList) {
            str.append(bSize.height + "、");
        }

        back.release();

        Camera front = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        List<Camera.Size> frontSizeList = front.getParameters().getSupportedPreviewSizes();
        str.append("如使用前置摄像头您可以输入的高度有：");
        for (Camera.Size fSize : frontSizeList) {
            str.append(fSize.height + "、");
        }
        front.release();
    }

    /**
     * The whole four-step chain is gated only by guide_layer_1; once that step has been shown the
     * later steps never run again, even if they were never reached.
     */
    private void showGuide(){
        if (!StorageUtil.SPGet(mContext,"guideinfo","guide_layer_1").equals("")) {
            return;
        } else {
            // Add an OnGlobalLayoutListener
            ViewTreeObserver observer = main2Fl.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits until pubBtn has a non-zero width because the first guide is anchored
                    // to it; the listener removes itself so the chain starts only once.
                    if (pubBtn.getWidth() > 0) {
                        // 移除这个监听，否则会调用两次
                        main2Fl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showGuide1();
                    }
                }

            });
        }
    }

    private void showGuide1(){
        // Set before the guide shows, so the performClick in onDismiss can open the popup without
        // a login.
        inGuide1 = true;
        GuideUtil.showGuide(getActivity(), new GuideBean(pubBtn, R.drawable.guide_layer_1), new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map map = new HashMap();
                map.put("guide_layer_1", "1");
                // The flag is saved when the step is shown, not when it is dismissed, so leaving
                // during the first step still marks the guide as done.
                StorageUtil.SPSave(mContext, "guideinfo", map);
            }

            @Override
            public void onDismiss() {
                // Opens the publish popup, then after 300 ms shows the second step on pubBtn,
                // shifted 55dp upward.
                pubBtn.performClick();
                pubBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuide2();
                    }
                },300);
            }
        });
    }

    private void showGuide2(){
        // From here on the popup needs a login again.
        inGuide1 = false;
        inGuide2 = true;
        guide2 = GuideUtil.showGuide(getActivity(), new GuideBean(pubBtn, R.drawable.guide_layer_2, 0, ScreenUtil.dip2px(mContext, -55)), new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map map = new HashMap();
                map.put("guide_layer_2", "1");
                StorageUtil.SPSave(mContext, "guideinfo", map);
            }

            @Override
            public void onDismiss() {
                inGuide2 = false;
                guide2 = null;
                // Dismissing the second step leads straight into the third.
                showGuide3();
            }
        });
    }

    private void showGuide3() {
        // Third step points at faxianBtn, shifted 18dp upward and anchored to its right side.
        GuideUtil.showGuide(getActivity(), new GuideBean(faxianBtn, R.drawable.guide_layer_3, 0, ScreenUtil.dip2px(mContext, -18), GuideBuilder.ANCHOR_RIGHT, Gravity.CENTER), new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map map = new HashMap();
                map.put("guide_layer_3", "1");
                StorageUtil.SPSave(mContext, "guideinfo", map);
            }

            @Override
            public void onDismiss() {
                showGuide4();
            }
        });
    }

    private void showGuide4() {
        // Last step points at wodeBtn; its empty onDismiss ends the chain.
        GuideUtil.showGuide(getActivity(), new GuideBean(wodeBtn, R.drawable.guide_layer_9, 0, ScreenUtil.dip2px(mContext, -18), GuideBuilder.ANCHOR_LEFT, GuideBuilder.FIT_CENTER), new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map map = new HashMap();
                map.put("guide_layer_9", "1");
                StorageUtil.SPSave(mContext, "guideinfo", map);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * The dialog is shown first, then made non-cancellable by outside touches and centred in its
     * window.
     */
    public void showRecommDialog() {
        RecommDialog recommDialog = new RecommDialog(getActivity());
        recommDialog.show();
        recommDialog.setCanceledOnTouchOutside(false);
        recommDialog.getWindow().setGravity(Gravity.CENTER);  // 显示在中间
    }

    @Override
    public void onDestroy() {
        // Stops the rotation timer and item animations, then unregisters from EventBus, pairing
        // the registration in onCreateView.
        stopMesAnim();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        if (event.isShowMsg) {
            msg_view.setVisibility(View.GONE);
            getFrontPage2();
        } else {
            CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
            cookieStore.removeAllCookie();
            stopMesAnim();
            msg_view.setVisibility(View.GONE);
        }
    }

    /**
     * Tolerates being called with no timer running; count returns to 0 only when a task existed,
     * and every MessageItem's animation is stopped in all cases.
     */
    private void stopMesAnim() {
        if (time != null) {
            time.cancel();
            time = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
            count = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).stopAnim();
        }
    }
}
