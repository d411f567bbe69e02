/*
 * Builds a vertical list of discover entries from JSON. loadDiscover fetches a signed address and
 * sends the application's cookie string as a header. On success, parseItems fills items and falls
 * back to the bundled faxian.json asset when the response is not valid JSON. renderItems then
 * rebuilds all entry views. Each group's first entry uses one layout and the rest use another.
 * Tapping an entry opens its uri through DeepLinkIntent. A load runs when the view is created and
 * again whenever the fragment becomes visible after that.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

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

public class FaXianFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FaXianFragment.class.getSimpleName();

    private LayoutInflater inflater;
    private PhotoApplication photoApp;
    /**
     * parseItems replaces this list as a whole, and only when the reply has stat "ok" and a
     * block.list array.
     */
    private List<ChannelList> items = new ArrayList<ChannelList>();
    /**
     * Built-in icons chosen by a 1-based index: index 1 gives faxian1 and index 6 gives faxian6.
     */
    private static final int[] itemIcons = {
            R.drawable.faxian1,
            R.drawable.faxian2,
            R.drawable.faxian3,
            R.drawable.faxian4,
            R.drawable.faxian5,
            R.drawable.faxian6
    };
    private LinearLayout itemList;

    private Context mContext;
    /**
     * Guards setUserVisibleHint, which can be called before onCreateView, while itemList is still
     * null.
     */
    private boolean viewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoApp = PhotoApplication.getInstance();
        mContext = getActivity();
        // This activity-based inflater is kept for renderItems, which runs later from the network
        // callback.
        inflater = LayoutInflater.from(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_faxian, container, false);
        initViews(v);
        viewCreated = true;
        return v;
    }

    private void initViews(View root) {
        itemList = (LinearLayout) root.findViewById(R.id.item_list);

        loadDiscover();
    }


    private void loadDiscover(){
        // Passes a fixed set of named query parameters to buildSignedUrl, and the signed result is
        // what gets requested.
        String url = photoApp.buildSignedUrl("https://www.service.example/qz/discover.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie",photoApp.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                // The response body arrives as a String. Only onSuccess is overridden here, so a
                // failed request leaves the rendered list unchanged.
                String jsonStr = (String) t;
                parseItems(jsonStr);
            }
        });
    }

    /**
     * Reads the whole bundled faxian.json asset into a buffer sized by available() and decodes it
     * as UTF-8. Any exception leaves jsonStr empty.
     */
    private void loadLocalData() {
        String jsonStr = "";
        try {
            InputStream is = getResources().getAssets().open("faxian.json");
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            jsonStr = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
        }
        parseItems(jsonStr);
    }

    /**
     * Items are replaced only when stat is exactly "ok" and block.list exists. With any other
     * stat, the old items stay and are rendered again.
     */
    private void parseItems(String jsonStr) {
        JSONTokener jsonParser = new JSONTokener(jsonStr);
        try {
            JSONObject channelObj = new JSONObject(jsonParser);
            String stat = null;
            if (channelObj.has("stat")) {
                stat = channelObj.getString("stat");
            }
            String msg = null;
            if (channelObj.has("msg")) {
                msg = channelObj.getString("msg");
            }

            if (!StringUtils.isEmpty(stat) && stat.equals("ok")) {
                if (channelObj.has("block")) {
                    JSONObject blockObj = channelObj.getJSONObject("block");
                    if (blockObj.has("list")) {
                        JSONArray dataArray = blockObj.getJSONArray("list");

                        // Clearing first keeps repeated loads, such as one on each visibility
                        // change, from duplicating entries.
                        items.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject listObject = dataArray.getJSONObject(i);
                            ChannelList item = new ChannelList();
                            item.read(listObject);
                            items.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON falls back to the asset copy, and this call still continues on to
            // renderItems.
            loadLocalData();
        }

        renderItems();
    }

    private void renderItems() {
        // Removes every old entry view so the list is rebuilt from items each time.
        itemList.removeAllViews();
        for(ChannelList item : items) {
            for(int i=0;i<item.getItemCount();i++) {
                final ChannelItem chItem = item.getList().get(i);
                LinearLayout itemView = null;
                // Index i counts within one ChannelList. Its first entry uses
                // fragment_faxian_item1 and every later entry uses fragment_faxian_item2.
                if(i == 0) {
                    itemView = (LinearLayout) inflater.inflate(R.layout.fragment_faxian_item1, itemList, false);
                } else {
                    itemView = (LinearLayout) inflater.inflate(R.layout.fragment_faxian_item2, itemList, false);
                }
                ImageView icon = (ImageView) itemView.findViewById(R.id.item_icon);
                if(StringUtils.isEmpty(chItem.getIconUrl())) {
                    // Icon index 3 gives resId 2, which is faxian3. An index of 0 or 7 falls
                    // outside the table, and the icon keeps whatever the layout set.
                    int resId = chItem.getIconIndex() - 1;
                    if(resId >= 0 && resId < itemIcons.length){
                        icon.setImageResource(itemIcons[resId]);
                    }
                } else {
                    String iconUrl = null;
                    if(chItem.getIconUrl().contains("http://")) {
                        iconUrl = chItem.getIconUrl();
                    } else {
                        iconUrl = "http://"+ OssConfig.ossBucketHost+"/" + chItem.getIconUrl();
                    }

                    ImageLoader.getInstance().displayImage(iconUrl, icon);
                }

                TextView label = (TextView) itemView.findViewById(R.id.item_label);
                label.setText(chItem.getTitle());
                TextView tipTxt = (TextView) itemView.findViewById(R.id.item_tip_txt);
                // The tip text and tip image are each hidden when their value is empty.
                if(StringUtils.isEmpty(chItem.getNote())){
                    tipTxt.setVisibility(View.GONE);
                } else {
                    tipTxt.setVisibility(View.VISIBLE);
                    tipTxt.setText(chItem.getNote());
                }
                ImageView tipIcon = (ImageView) itemView.findViewById(R.id.item_tip_icon);
                if(StringUtils.isEmpty(chItem.getNoteImg())){
                    tipIcon.setVisibility(View.GONE);
                } else {
                    tipIcon.setVisibility(View.VISIBLE);
                    String tipIconUrl = null;
                    if(chItem.getNoteImg().contains("http://")) {
                        tipIconUrl = chItem.getNoteImg();
                    } else {
                        tipIconUrl = "http://"+ OssConfig.ossBucketHost+"/" + chItem.getNoteImg();
                    }

                    ImageLoader.getInstance().displayImage(tipIconUrl, tipIcon);
                }
                // Final copies so the click listener can hide these views.
                final TextView finalTipTxt = tipTxt;
                final ImageView finalTipIcon = tipIcon;
                RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title extra goes only on an intent that DeepLinkIntent handled. The
                        // tip views are hidden on every tap until the next render shows them
                        // again.
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, chItem.getUri());
                        if(intent.handled){
                            intent.putExtra("title", chItem.getTitle());
                            startActivity(intent);
                        }
                        finalTipTxt.setVisibility(View.GONE);
                        finalTipIcon.setVisibility(View.GONE);
                    }
                });

                itemList.addView(itemView);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the fragment becomes visible once its view exists.
        if (isVisibleToUser && viewCreated) {
            loadDiscover();
        }
    }
}
