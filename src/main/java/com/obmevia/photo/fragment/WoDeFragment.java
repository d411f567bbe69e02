/*
 * Builds the profile page: a header with the signed-in user's face, name and signature from
 * PhotoApplication, follow and fan counts fetched from the server, and a menu list read from the
 * wode.json asset. initViews parses the menu, inflates a row per item, and then starts a
 * background cache-size query whose result goes into the tip text of the row with icon index 8. A
 * menu item whose uri starts with "clearcache" clears the cache in the background and then queries
 * the size again. onResume refreshes the header when the signed-in user has changed, and sends the
 * host activity to its home tab when no user is signed in.
 */
package com.obmevia.photo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.MainPageActivity3;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.MineFollowActivity;
import com.obmevia.photo.mine.MineFollowedActivity;
import com.obmevia.photo.util.DataCleanManager;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WoDeFragment extends Fragment{

    private PhotoApplication appInstance;
    private Context mContext;
    /**
     * Filled by parseMenu from the asset and turned into rows by buildMenuItems. initViews clears
     * it first so a recreated view does not add rows twice.
     */
    private List<ChannelList> sections = new ArrayList<>();
    private LayoutInflater inflater;
    private LinearLayout itemList;

    private TextView nameView;
    private TextView signView;
    private ImageView headView;
    private TextView tipView;

    private TextView followCountView;
    private TextView fanCountView;

    /**
     * User index last drawn in the header. onResume compares it with the current one to decide
     * whether to redraw.
     */
    private int lastUserId;

    /**
     * A menu item's 1-based icon index picks an entry here. Index 1 gives wode1 and index 10 gives
     * wode10.
     */
    private static final int[] menuIcons = {
            R.drawable.wode1,
            R.drawable.wode2,
            R.drawable.wode3,
            R.drawable.wode4,
            R.drawable.wode5,
            R.drawable.wode6,
            R.drawable.wode7,
            R.drawable.wode8,
            R.drawable.wode9,
            R.drawable.wode10
    };

    /**
     * Set while a size query is in flight and cleared by the handler that shows the result.
     * Further refresh requests return early until then.
     */
    private boolean cacheTaskRunning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appInstance = PhotoApplication.getInstance();
        mContext = getActivity();
        inflater = LayoutInflater.from(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        initViews(view);
        return view;
    }

    /**
     * The order matters. buildMenuItems must run before refreshCacheSize because it assigns
     * tipView, which the size callback writes to.
     */
    private void initViews(View view) {
        itemList = (LinearLayout) view.findViewById(R.id.item_list);

        RelativeLayout headLayout = (RelativeLayout) view.findViewById(R.id.item_space);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user index of 0 means no one is signed in, so the login page opens instead of
                // the user's space link.
                if (appInstance.getUserIndex() == 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    DeepLinkIntent linkIntent = new DeepLinkIntent(mContext, "qzspace://" + appInstance.getUserIndex());
                    if (linkIntent.handled) {
                        linkIntent.putExtra("flag", 0);
                        startActivity(linkIntent);
                    }
                }
            }
        });

        LinearLayout userDetailLayout = (LinearLayout) view.findViewById(R.id.item_info_follow_label);
        userDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MineFollowedActivity.class);
                // Both count labels open a list activity with the current user index as "uid".
                intent.putExtra("uid", appInstance.getUserIndex());
                startActivity(intent);
            }
        });

        LinearLayout userFansLayout = (LinearLayout) view.findViewById(R.id.item_info_fan_label);
        userFansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MineFollowActivity.class);
                intent.putExtra("uid", appInstance.getUserIndex());
                startActivity(intent);
            }
        });

        followCountView = (TextView) view.findViewById(R.id.item_info_follow_num);
        fanCountView = (TextView) view.findViewById(R.id.item_info_fan_num);

        headView = (ImageView) view.findViewById(R.id.item_space_head);
        ImageLoader.getInstance().displayImage(appInstance.getFace(), headView);

        nameView = (TextView) view.findViewById(R.id.item_space_name);
        nameView.setText(appInstance.nickname);

        signView = (TextView) view.findViewById(R.id.item_space_sign);
        signView.setText(appInstance.sign);

        // Records which user the header was just drawn for.
        lastUserId = appInstance.getUserIndex();

        sections.clear();
        loadMenuAsset();
        buildMenuItems();
        refreshCacheSize();

        loadUserInfo();
    }

    /**
     * The request substitutes the user index, is signed by buildSignedUrl, and sends the app
     * cookie string as a Cookie header. Only fanscount and idolcount change the page; they fill
     * the fan and follow counts. A numeric reply is ignored. Any parse or cast error is swallowed,
     * leaving the counts as they were. A network failure shows a long toast.
     */
    public void loadUserInfo() {
        String dataUrl = "https://www.app-service.example/qz/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        dataUrl = dataUrl.replace("USER_ID", "" + appInstance.getUserIndex());
        dataUrl = appInstance.buildSignedUrl(dataUrl);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", appInstance.getCookieJson());

        fh.get(dataUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (StringUtils.isNumeric((String)o)) {
                    return;
                }

                try {
                    JSONObject userData = (JSONObject) (new JSONTokener( (String) o )).nextValue();

                    if (userData.has("nick")) {
                        userData.getString("nick");
                    }

                    if (userData.has("face")) {
                        userData.getString("face");
                    }

                    if (userData.has("sex")) {
                        userData.getString("sex");
                    }

                    if (userData.has("photocount")) {
                        userData.getString("photocount");
                    }

                    if (userData.has("taskcount")) {
                        userData.getString("taskcount");
                    }

                    if (userData.has("qscount")) {
                        userData.getString("qscount");
                    }

                    if (userData.has("sbcount")) {
                        userData.getString("sbcount");
                    }

                    if (userData.has("fanscount")) {
                        String strFanscount = userData.getString("fanscount");
                        fanCountView.setText(strFanscount);
                    }

                    if (userData.has("idolcount")) {
                        String strIdolcount = userData.getString("idolcount");
                        followCountView.setText(strIdolcount);
                    }

                    if (userData.has("follow")) {
                        userData.getString("follow");
                    }

                    if (userData.has("background")) {
                        userData.getString("background");
                    }

                    if (userData.has("vip")) {
                        userData.getString("vip");
                    }


                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext,"网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn only when the user index changed, for example after signing in or
        // out on another screen.
        if (lastUserId != appInstance.getUserIndex()) {
            ImageLoader.getInstance().displayImage(appInstance.getFace(), headView);
            nameView.setText(appInstance.nickname);
            signView.setText(appInstance.sign);
            lastUserId = appInstance.getUserIndex();
        }

        // A signed-out user cannot stay on this tab. The cast requires the host to be
        // MainPageActivity3.
        if (appInstance.getUserIndex() == 0) {
            ((MainPageActivity3) getActivity()).selectHomeTab();
        }
    }

    /**
     * The whole asset is read into a buffer sized by available() in a single read, then decoded as
     * UTF-8. If opening or reading fails, the empty string is parsed, parsing throws, and no menu
     * rows appear.
     */
    private void loadMenuAsset() {
        String strJson = "";
        try {
            InputStream is = getResources().getAssets().open("wode.json");
            int len = is.available();
            byte[] data = new byte[len];
            is.read(data);
            strJson = EncodingUtils.getString(data, "UTF-8");
        } catch(Exception e) {
        }

        parseMenu(strJson);
    }

    private void parseMenu(String strJson) {
        JSONTokener jsonParser = new JSONTokener(strJson);
        try {
            JSONObject root = (JSONObject) jsonParser.nextValue();

            String stat = null;
            if (root.has("stat")) {
                stat = root.getString("stat");
            }

            if (root.has("msg")) {
                root.getString("msg");
            }

            // The menu is used only when stat is exactly "ok". A missing stat leaves it null and
            // also returns.
            if (StringUtils.isEmpty(stat) || !stat.equals("ok")) {
                return;
            }

            if (root.has("block")) {
                JSONObject dataObj = root.getJSONObject("block");

                if (dataObj.has("list")) {
                    JSONArray listObj = dataObj.getJSONArray("list");
                    // Each entry of block.list becomes one section. A section whose entry cannot
                    // be read stops the loop, but sections added before it remain.
                    for (int i = 0; i < listObj.length(); i++) {
                        JSONObject item = listObj.getJSONObject(i);
                        ChannelList list = new ChannelList();
                        list.read(item);
                        sections.add(list);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void buildMenuItems() {
        for (ChannelList menuList : sections) {
            for (int i = 0; i < menuList.getItemCount(); i++) {
                final ChannelItem menuItem = menuList.getList().get(i);

                LinearLayout contentLayout = null;
                // The first item of each section uses the item1 layout and later items use item2,
                // so each section starts with a distinct first row.
                if (i == 0) {
                    contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_faxian_item1, itemList, false);
                } else {
                    contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_faxian_item2, itemList, false);
                }

                RelativeLayout createBtn = (RelativeLayout) contentLayout.findViewById(R.id.item_layout);
                createBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uri decides the action. A "clearcache" prefix runs clearCache. Any
                        // other uri is started as a deep link carrying the item title, and only
                        // when it reports handled.
                        if (menuItem.getUri().startsWith("clearcache")) {
                            clearCache();
                        } else {
                            DeepLinkIntent linkIntent = new DeepLinkIntent(mContext, menuItem.getUri());
                            if (linkIntent.handled) {
                                linkIntent.putExtra("title", menuItem.getTitle());
                                startActivity(linkIntent);
                            }
                        }
                    }
                });

                ImageView imageView = (ImageView) contentLayout.findViewById(R.id.item_icon);
                int menuIconIndex = menuItem.getIconIndex() - 1;
                // Only the upper bound is checked. An icon index above 10 gives a position past
                // the array, so the icon is skipped and the layout's own image stays.
                if (menuIconIndex < menuIcons.length) {
                    imageView.setImageResource(menuIcons[menuIconIndex]);
                }

                TextView labelView = (TextView) contentLayout.findViewById(R.id.item_label);
                labelView.setText(menuItem.getTitle());

                // The row with icon index 8 holds the tip text that refreshCacheSize fills with
                // the cache size. If several rows have index 8, the last one wins.
                if (menuItem.getIconIndex() == 8) {
                    tipView = (TextView) contentLayout.findViewById(R.id.item_tip_txt);
                }

                itemList.addView(contentLayout);
            }
        }

        // A 16dp spacer in the qiezi_white5 colour closes the list after all sections.
        View bootmView = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 16.0F));
        bootmView.setLayoutParams(lp);
        bootmView.setBackgroundColor(getResources().getColor(R.color.qiezi_white5));
        itemList.addView(bootmView);
    }

    private void clearCache() {
        final AlertDialog dialog = DialogUtils.showUploadDialog(mContext, "正在清除...");
        // Clearing runs in the background while the dialog shows. The dialog is then dismissed
        // on this thread, as soon as clearAllCache returns, and the size is read again.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DataCleanManager.clearAllCache(mContext);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dialog.dismiss();
                refreshCacheSize();
            }
        }.execute();
    }

    /**
     * The Handler is built on the calling thread, which is the UI thread from initViews and from
     * onPostExecute. Its callback therefore writes tipView there, even though the size is computed
     * in the background.
     */
    private void refreshCacheSize() {
        if (cacheTaskRunning) {
            return;
        }

        cacheTaskRunning = true;

        CacheSizeTask cacheSizeTask = new CacheSizeTask(mContext, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                tipView.setText((String) msg.obj);
                cacheTaskRunning = false;
                return false;
            }
        }));
        cacheSizeTask.execute();
    }


    /**
     * Computes the total cache size off the UI thread and posts it to the given handler as a
     * message with what 1 and the size string as obj. It returns null, so nothing happens in
     * onPostExecute.
     */
    class CacheSizeTask extends AsyncTask<String, Void, String> {
        private Context mContext;
        private Handler mHandler;

        public CacheSizeTask(Context ctx, Handler handler) {
            mContext = ctx;
            mHandler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If this throws, no message is sent, so cacheTaskRunning stays true and later
                // refresh calls return at once.
                String cacheSize = DataCleanManager.getTotalCacheSize(mContext);
                Message msg = mHandler.obtainMessage(1, cacheSize);
                msg.sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
