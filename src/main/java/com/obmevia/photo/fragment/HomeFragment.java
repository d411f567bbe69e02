/*
 * Builds the home screen from layout JSON read from the file homepagelayout.json. onCreate parses
 * it into banner, button and recommend lists. onCreateView hands these to HomeBannerHolder,
 * HomeButtonPager and RecommendListBuilder, which put together a RefreshListView inside the
 * content layout. Between onStart and onStop, a scheduled task moves the banner forward by posting
 * to a Handler. The same Handler is given to RecommendListBuilder, and a message carrying a
 * HomeRecommend opens that item's uri through DeepLinkIntent.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeFragment extends Fragment {

    private Context context;
    private PhotoApplication app;
    private LinearLayout contentLayout;
    private String layoutJson;
    private List<HomeBanner> banners = new ArrayList<HomeBanner>();
    private List<HomeButton> buttons = new ArrayList<HomeButton>();
    private List<HomeRecommend> recommends = new ArrayList<HomeRecommend>();
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;
    private HomeBannerHolder bannerView = null;
    private HomeButtonPager recommendView = null;
    private ScheduledExecutorService scheduler;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment. Messages from
     * the scheduler thread are therefore handled there and not on the scheduler thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // banner auto switch
                case 10: {
                    // arg1 is the position that BannerAutoScroll read before incrementing it.
                    bannerView.viewPager.setCurrentItem(msg.arg1);
                    break;
                }
                // recommend item clicked
                case 9: {
                    // msg.obj must be a HomeRecommend here, or the cast throws ClassCastException.
                    HomeRecommend item = (HomeRecommend)msg.obj;
                    DeepLinkIntent appIntent = new DeepLinkIntent(context, item.getUri());
                    if (appIntent.handled) {
                        startActivity(appIntent);
                        ((Activity)context).overridePendingTransition(
                                R.anim.in_from_right, R.anim.nothing);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        app = (PhotoApplication) getActivity().getApplication();
        // When the file is empty, layoutJson stays null and parseLayout returns at once, so all
        // three lists stay empty.
        String jsonStr = FileUtils.readFile(getActivity(), "homepagelayout.json");
        if(!StringUtils.isEmpty(jsonStr)){
            layoutJson = jsonStr;
        }
        parseLayout(layoutJson);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home, container, false);
        contentLayout = (LinearLayout) v.findViewById(R.id.home_content);

        // initSubViews must run first, because addHomeContent reads bannerView and recommendView.
        initSubViews();
        addHomeContent();

        return v;
    }

    private void addHomeContent(){
        RecommendListBuilder recBuilder = new RecommendListBuilder(context, app, handler);
        RefreshListView refreshLV = recBuilder.buildListView(bannerView.getRootView(),
                recommendView.getView(), recommends);
        contentLayout.addView(refreshLV);
    }

    private void initSubViews(){
        bannerView = new HomeBannerHolder(context, app);
        bannerView.setBanners(banners);

        recommendView = new HomeButtonPager(context, app);
        recommendView.setButtons(buttons);
    }

    /**
     * Reads and increments currentPosition while holding the lock on viewPager, then sends the old
     * value. Ticks therefore post positions n, n+1, n+2 and so on, starting from the holder's
     * current value.
     */
    private class BannerAutoScroll implements Runnable {
        @Override
        public void run() {
            synchronized (bannerView.viewPager) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.arg1 = bannerView.currentPosition;
                bannerView.currentPosition++;
                handler.sendMessage(msg);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new executor is made on each start, because onStop shuts the previous one down. The
        // first tick comes 4 seconds after start, then one every 3 seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new BannerAutoScroll(), 4L, 3L, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops further ticks, though a message that was already sent can still reach the Handler.
        scheduler.shutdown();
    }

    /**
     * The lists are cleared only for non-empty input. A purely numeric string such as "0" clears
     * them and adds nothing. A missing array key throws JSONException, which ends the parse early
     * and keeps whatever lists were already filled.
     */
    private void parseLayout(String ss){
        if(!StringUtils.isEmpty(ss)) {
            banners.clear();
            buttons.clear();
            recommends.clear();
            if(!StringUtils.isNumeric(ss)) {
                try {
                    JSONTokener jsonParser = new JSONTokener(ss);
                    // The top-level JSON value must be an object for this cast to succeed.
                    JSONObject homeObj = (JSONObject) jsonParser.nextValue();
                    if (homeObj.has("bannercount")) {
                        bannerCount = homeObj.getInt("bannercount");
                    }
                    if (homeObj.has("buttoncount")) {
                        buttonCount = homeObj.getInt("buttoncount");
                    }
                    if (homeObj.has("recommendcount")) {
                        recommendCount = homeObj.getInt("recommendcount");
                    }

                    JSONArray bannerArray = homeObj.getJSONArray("bannerlist");
                    for(int i=0; i<bannerArray.length(); i++) {
                        JSONObject bannerObj = (JSONObject) bannerArray.get(i);
                        parseBanner(bannerObj);
                    }
                    JSONArray buttonArray = homeObj.getJSONArray("buttonlist");
                    for(int i=0; i<buttonArray.length(); i++) {
                        JSONObject buttonObj = (JSONObject) buttonArray.get(i);
                        parseButton(buttonObj);
                    }
                    // The key must match the JSON spelling exactly, "recommendlsit", or
                    // getJSONArray throws and no recommends are added.
                    JSONArray recommendArray = homeObj.getJSONArray("recommendlsit");
                    Log.v("HomeFragment", recommendArray.toString());
                    for(int i=0; i<recommendArray.length(); i++) {
                        JSONObject recommendObj = (JSONObject) recommendArray.get(i);
                        parseRecommend(recommendObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * A missing field keeps the model's default. A present field of the wrong type throws
     * JSONException up to parseLayout. org.json's getInt accepts numeric strings, so a value of
     * "3" for order would read as 3.
     */
    private void parseBanner(JSONObject obj) throws JSONException{
        HomeBanner item = new HomeBanner();
        if(obj.has("title")) {
            item.setTitle(obj.getString("title"));
        }
        if(obj.has("uri")) {
            item.setUri(obj.getString("uri"));
        }
        if(obj.has("banner")) {
            item.setBanner(obj.getString("banner"));
        }
        banners.add(item);
    }

    private void parseButton(JSONObject obj) throws JSONException{
        HomeButton item = new HomeButton();
        if(obj.has("order")) {
            item.setOrder(obj.getInt("order"));
        }
        if(obj.has("imageindex")) {
            item.setImageindex(obj.getInt("imageindex"));
        }
        if(obj.has("text")) {
            item.setText(obj.getString("text"));
        }
        if(obj.has("imageurl")) {
            item.setImageurl(obj.getString("imageurl"));
        }
        if(obj.has("uri")) {
            item.setUri(obj.getString("uri"));
        }
        buttons.add(item);
    }

    private void parseRecommend(JSONObject obj) throws  JSONException{
        HomeRecommend item = new HomeRecommend();
        if(obj.has("title")) {
            item.setTitle(obj.getString("title"));
        }
        if(obj.has("des")) {
            item.setDes(obj.getString("des"));
        }
        if(obj.has("uri")) {
            item.setUri(obj.getString("uri"));
        }
        if(obj.has("logo")) {
            item.setLogo(obj.getString("logo"));
        }
        if(obj.has("price")) {
            item.setPrice(obj.getString("price"));
        }
        if(obj.has("pv")) {
            item.setPv(obj.getString("pv"));
        }
        if(obj.has("type")) {
            item.setType(obj.getString("type"));
        }
        recommends.add(item);
    }
}
