/*
 * Shows a swipeable gallery of moment photos for one task, using either a list passed in the
 * intent or, when none is passed, a list fetched from the server by task id. A ViewPager backed by
 * the inner PhotoPagerAdapter builds one page per photo. Each page shows either the image or a web
 * view for link entries, and showPhotoInfo refreshes the shared bottom bar (avatar and nickname)
 * whenever a page is selected. The top bar shares the current photo, and each page's report icon
 * sends a report whose success reaches the UI thread through mHandler. onCreate must run initData
 * before initViews, because initViews builds the adapter only when mList is already filled.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.EggPlantWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MomentsPhotoShowActivity extends BaseActivity {
    /**
     * Photos backing the pager. initData replaces it with the intent list, or loadMomentsList
     * replaces it with the server list, and the adapter holds this same list reference.
     */
    private List<MomentPhoto> mList = new ArrayList<MomentPhoto>();

    private String des;
    /**
     * Index of the page to open first, read from the "position" extra and applied to the list
     * after initData has filtered it.
     */
    private int position = 0;
    private int taskid = 0;
    /**
     * Every web view created by bindHolder, kept so onDestroy can destroy them.
     */
    private List<WebView> webViews;
    
    public AccountDialogs photoHelper = null;

    private PhotoApplication app;
    private Context mContext;

    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Page views currently held by the pager: instantiateItem adds to it and destroyItem removes
     * from it.
     */
    private List<View> pageViews = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.moments_photo_show);

        initData();
        initViews();
    }

    private void initData() {
        app = PhotoApplication.getInstance();
        mContext = this;
        photoHelper = new AccountDialogs(MomentsPhotoShowActivity.this, app);
        taskid = this.getIntent().getIntExtra("taskid", 0);
        des = this.getIntent().getStringExtra("des");
        position = this.getIntent().getIntExtra("position", 0);
        mList = this.getIntent().getParcelableArrayListExtra("mlist");
        webViews = new ArrayList<WebView>();
        // A missing "mlist" extra yields null and triggers the server fetch. The empty list set
        // first keeps initViews from reading null, and the pager is filled later in the request
        // callback.
        if (mList == null) {
            mList = new ArrayList<MomentPhoto>();

            loadMomentsList();
        } else {
            // Entries with photo id -1 are dropped before the pager sees them, so a passed list of
            // 5 with one such entry shows 4 pages.
            Iterator<MomentPhoto> ite = mList.iterator();
            while (ite.hasNext()) {
                MomentPhoto photo = ite.next();
                if (photo.getPhotoid() == -1) {
                    ite.remove();
                }
            }
        }
    }

    private void loadMomentsList() {
        // Only TASK_ID is filled here, so task 7 gives tid=7. The other upper-case tokens are
        // passed on unchanged to app.buildSignedUrl.
        String url = "https://www.bounty-app.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("TASK_ID", taskid + "");
        String signedUrl = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(MomentsPhotoShowActivity.this);
        // The application's cookie string is sent as the Cookie header of this request.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(signedUrl, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                String text = (String) o;
                // A purely numeric reply leaves the pager untouched. Any other reply is parsed as
                // a JSON object and read into a Moment.
                boolean flag = StringUtils.isNumeric(text);
                try {
                    if (!flag) {
                        JSONTokener jsonTokener = new JSONTokener(text);
                        JSONObject jo = (JSONObject) jsonTokener.nextValue();
                        Moment momentbean = new Moment();
                        momentbean.data(jo);
                        mList = momentbean.getPhotoList();
                        // The adapter is built here rather than in initViews because in this path
                        // the list only exists once the reply arrives.
                        pagerAdapter = new PhotoPagerAdapter(app, mList);
                        viewPager.setAdapter(pagerAdapter);
                        // setCurrentItem(0) on a pager already at 0 fires no onPageSelected, so
                        // the first page's bar is filled by a direct call. The isEmpty check
                        // avoids mList.get(0) on an empty reply.
                        if (position == 0) {
                            if (!mList.isEmpty()) {
                                showPhotoInfo(position);
                            }
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                } catch (JSONException e) {

                } catch (ClassCastException e) {

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                showToast("网络不给力！");
            }
        });
    }

    private void initViews() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.task_pic_show_top_bar);

        RelativeLayout.LayoutParams topbarlp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Heights scale from a 1920-pixel-high reference using integer division, so on a
        // 1280-pixel-high screen the top bar gets 1280*124/1920 = 82 pixels.
        topbarlp.height = DisplayUtil.getDisplayheightPixels(MomentsPhotoShowActivity.this) * 124 / 1920;
        layout.setLayoutParams(topbarlp);

        LinearLayout returnbtn = (LinearLayout) findViewById(R.id.task_pic_show_top_bar_return);
        returnbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        ImageView share = (ImageView) findViewById(R.id.task_pic_show_top_bar_share);
        RelativeLayout.LayoutParams sharelp = (RelativeLayout.LayoutParams) share.getLayoutParams();
        sharelp.height = DisplayUtil.getDisplayheightPixels(MomentsPhotoShowActivity.this) * 45 / 1920;
        // Width and margins scale against a 1080-pixel-wide reference. A 720-pixel-wide screen
        // gives a 30-pixel icon width, a left margin of 21 and a right margin of 32.
        sharelp.width = DisplayUtil.getDisplayWidthPixels(MomentsPhotoShowActivity.this) * 45 / 1080;
        sharelp.leftMargin = DisplayUtil.getDisplayWidthPixels(MomentsPhotoShowActivity.this) * 32 / 1080;
        sharelp.rightMargin = DisplayUtil.getDisplayWidthPixels(MomentsPhotoShowActivity.this) * 48 / 1080;
        share.setLayoutParams(sharelp);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePhoto();
            }
        });

        RelativeLayout bottombar = (RelativeLayout) findViewById(R.id.task_pic_show_bottom_bar);
        RelativeLayout.LayoutParams bottombarlp = (RelativeLayout.LayoutParams) bottombar.getLayoutParams();
        bottombarlp.height = DisplayUtil.getDisplayheightPixels(MomentsPhotoShowActivity.this) * 120 / 1920;
        bottombar.setLayoutParams(bottombarlp);

        CircleImageView header = (CircleImageView) findViewById(R.id.task_pic_show_bottom_bar_header);
        RelativeLayout.LayoutParams headerlp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // Both sides use the display height so the avatar stays square, 104 pixels on a 1920-high
        // screen.
        headerlp.height = DisplayUtil.getDisplayheightPixels(MomentsPhotoShowActivity.this) * 104 / 1920;
        headerlp.width = DisplayUtil.getDisplayheightPixels(MomentsPhotoShowActivity.this) * 104 / 1920;
        header.setLayoutParams(headerlp);

        viewPager = (ViewPager) findViewById(R.id.photo_show_viewpaper);
        // Every selection, whether by swipe or by setCurrentItem, rewrites the bottom bar for the
        // newly selected page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhotoInfo(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // With an empty list, as in the server-fetch case, no adapter is set here and
        // loadMomentsList sets it when the reply arrives.
        if (!mList.isEmpty()) {
            pagerAdapter = new PhotoPagerAdapter(app, mList);
            viewPager.setAdapter(pagerAdapter);
            if (position == 0) {
                showPhotoInfo(position);
            } else {
                // A non-zero start index relies on setCurrentItem firing onPageSelected to fill
                // the bottom bar.
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Requires a valid index into mList. Callers either check for an empty list first or pass an
     * index supplied by the pager.
     */
    private void showPhotoInfo(int position) {
        MomentPhoto photo = mList.get(position);
        String headerUrl = photo.getFace();
        if (!headerUrl.contains("http://")) {
            headerUrl = "http://" + OssConfig.ossBucketHost + "/" + headerUrl;
        }

        CircleImageView header = (CircleImageView) findViewById(R.id.task_pic_show_bottom_bar_header);
        // An empty face string falls back to the bundled default avatar.
        if (!photo.getFace().equals("")) {
            net.tsz.afinal.bitmap.core.BitmapDisplayConfig config = new net.tsz.afinal.bitmap.core.BitmapDisplayConfig();
            config.setAnimationType(0);
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
            animation.setDuration(300);
            set.addAnimation(animation);
            config.setAnimation(set);
            ImageLoader.getInstance().displayImage(headerUrl, header);
        } else {
            header.setImageResource(R.drawable.task_pic_infor_header_default);
        }
        TextView name = (TextView) findViewById(R.id.task_pic_show_bottom_bar_name);
        name.setText(photo.getNick());
        final int uid = photo.getUid();
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String prefix = "qzspace://";
                String data = prefix + uid;
                DeepLinkIntent dlink = new DeepLinkIntent(MomentsPhotoShowActivity.this, data);
                // The intent is started only when DeepLinkIntent reports the link as handled;
                // otherwise the tap does nothing.
                if (dlink.handled)
                    startActivity(dlink);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String prefix = "qzspace://";
                String data = prefix + uid;
                DeepLinkIntent dlink = new DeepLinkIntent(MomentsPhotoShowActivity.this, data);
                if (dlink.handled)
                    startActivity(dlink);
            }
        });
    }

    /**
     * Created on the thread that constructs the activity, so messages posted from network
     * callbacks are handled on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            // report was sent
            case 2:
                DialogUtils.showMessageDialog(MomentsPhotoShowActivity.this, "举报成功");

                break;
            default:
                break;
            }
            return false;
        }
    });

    /**
     * Sends a report for one photo id. On success, message 2 to mHandler shows a confirmation
     * dialog; on failure nothing is shown.
     */
    private void reportPhoto(String photoid) {
    	String url = "https://www.bounty-app.example/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replaceAll("PHOTO_ID", photoid).replace("SOURCE", "1");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(MomentsPhotoShowActivity.this);
        String signedUrl = app.buildSignedUrl(url);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(signedUrl, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
            	mHandler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    public void sharePhoto() {
        MomentPhoto photo = null;
        // The bounds check covers an empty list, where the pager still reports item 0, so sharing
        // then does nothing.
        if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < mList.size())
            photo = mList.get(viewPager.getCurrentItem());
        if (photo != null) {
            OnekeyShare oks = new OnekeyShare();
            oks.setAddress("");
            // Title and text both come from the "des" extra, and the title link and share link
            // both point at the task page built from taskid.
            oks.setTitle(des);
            oks.setTitleUrl("http://www.share-site.example/qzxsweb/mintask.php?tid=" + taskid);

            oks.setText(des);
            // The shared image is the photo's original path on the bucket host.
            oks.setImageUrl("http://" + OssConfig.ossBucketHost + "/" + photo.getOriginal());
            oks.setUrl("http://www.share-site.example/qzxsweb/mintask.php?tid=" + taskid);

            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl("http://www.share-site.example");

            oks.setVenueName("Southeast in China");
            oks.setVenueDescription("This is a beautiful place!");
            oks.setLatitude(23.122620f);
            oks.setLongitude(113.372340f);
            oks.setSilent(false);

        // 启动分享GUI
        oks.show(this);
        }
    }

    /**
     * Holds the list reference it was built with, so pages reflect the mList in place when the
     * adapter was created.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        List<MomentPhoto> mList = new ArrayList<MomentPhoto>();
        private Context mContext;

        public PhotoPagerAdapter(Context context, List<MomentPhoto> list) {
            this.mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms getItemPosition to report POSITION_NONE for the next getCount() calls, which
            // makes the pager rebuild its pages instead of keeping them.
            refreshCount = getCount();
            super.notifyDataSetChanged();
        }

        private int refreshCount = 0;

        @Override
        public int getItemPosition(Object object) {
            // With 3 photos, for example, the three calls after a notify return POSITION_NONE, and
            // later calls fall back to the default answer.
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        class PhotoItemHolder {
            ImageView img;
            ImageView footerMask;
            ImageView reportIcon;
            TextView locationText;
            FrameLayout linkContainer;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView((View) arg2);
            // Keeps pageViews in step with the pages the pager still holds.
            pageViews.remove(arg2);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoItemHolder holder;
            View view = null;
            if (view == null) {
                // A fresh page view is inflated for each position, and its holder is stored in the
                // view's tag.
                view = LayoutInflater.from(mContext).inflate(R.layout.task_pic_show_item, null);
                holder = createHolder(view, 0);
                view.setTag(holder);
            } else {
                holder = (PhotoItemHolder) view.getTag();
            }

            // The page is bound to its photo before it is attached to the container.
            bindHolder(holder, mList.get(position));
            container.addView(view);
            pageViews.add(view);
            return view;
        }

        private PhotoItemHolder createHolder(View view, int position) {
            PhotoItemHolder holder = new PhotoItemHolder();
            holder.img = (ImageView) view.findViewById(R.id.task_pic_show_item_img);
            holder.linkContainer = (FrameLayout) view.findViewById(R.id.task_link_show);
            holder.footerMask = (ImageView) view.findViewById(R.id.task_pic_show_item_footer_mask);
            holder.reportIcon = (ImageView) view.findViewById(R.id.task_pic_show_item_footer_reporticon);
            holder.locationText = (TextView) view.findViewById(R.id.task_pic_show_item_footer_address);
            return holder;
        }

        private void bindHolder(PhotoItemHolder holder, final MomentPhoto photo) {

            holder.locationText.setText(photo.getLocation() + "");
            // The id is fixed when the page is bound, so the report icon reports the photo shown
            // on that page.
            final String photoId = photo.getPhotoid() + "";
            holder.reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	reportPhoto(photoId);
                }
            });
            // An empty url marks a plain photo. The original image loads from the bucket host, and
            // any web view left in the link container is removed.
            if(StringUtils.isEmpty(photo.getUrl())) {
                ImageLoader.getInstance()
                .displayImage("http://" + OssConfig.ossBucketHost + "/" + photo.getOriginal()
                        , holder.img);
            	holder.img.setVisibility(View.VISIBLE);
                holder.linkContainer.setVisibility(View.GONE);
                holder.linkContainer.removeAllViews();
            } else {
            	holder.img.setVisibility(View.GONE);
                holder.linkContainer.setVisibility(View.VISIBLE);
            	// Link photos use one web view per container. The first bind creates it and
            	// registers it in webViews for onDestroy, and later binds reload the existing one.
            	if(holder.linkContainer.getChildCount() <= 0) {
            		EggPlantWebView webView = new EggPlantWebView(mContext);
                    holder.linkContainer.addView(webView);
                    webViews.add(webView);
                    webView.loadUrl(photo.getUrl());
            	} else {
                    EggPlantWebView view = (EggPlantWebView) holder.linkContainer.getChildAt(0);
                    view.loadUrl(photo.getUrl());
            	}
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys every web view the pages created before teardown, including those on pages the
        // pager has already removed.
        for (WebView view : webViews) {
            if (view != null) {
                view.removeAllViews();
                view.destroy();
            }
        }
        super.onDestroy();
    }

}
