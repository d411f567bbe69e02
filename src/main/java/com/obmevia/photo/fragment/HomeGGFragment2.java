/*
 * Fetches a home page JSON document for the para value once the fragment both has its views and is
 * visible, then fills a banner holder and a grid with at most 12 recommendations. After onStart,
 * two single-thread schedulers send messages to tickHandler, which is bound to the looper of the
 * thread that constructed the fragment. One moves the banner pager every 3 seconds. The other
 * swaps grid cells to later recommendations every 4 seconds and requests more data when the list
 * runs out. The flags viewCreated, visibleToUser, dataLoaded and paused are shared by lifecycle
 * and network callbacks and decide when loading and swapping may run.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeBanner;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The touch listener only reads the event and returns false, so touches pass on to other handlers.
 */
public class HomeGGFragment2 extends Fragment implements View.OnTouchListener {

    private PhotoApplication app;
    private String para;
    private String secondParam;
    private boolean viewCreated;
    /**
     * Set to true before the request is sent, so repeated visibility changes do not start a second
     * load. A failed request and onDestroyView reset it, so the next loadIfReady fetches again.
     */
    private boolean dataLoaded;

    /**
     * Mirrors the user-visible hint; both loadIfReady and pickRandomRecommends check it.
     */
    protected boolean visibleToUser;

    private List<HomeBanner> banners = new ArrayList<>();
    private List<HomeButton> buttons = new ArrayList<>();
    private HomeRecommendLoader recommendList;
    /**
     * Opens a recommendation sent as message 1 with a HomeRecommend in obj. The activity starts
     * only when the DeepLinkIntent reports handled, and the slide-in transition needs mContext to
     * be an Activity.
     */
    private Handler jumpHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message frommsg) {
            switch (frommsg.what) {
                case 1: {
                    HomeRecommend recommend = (HomeRecommend) frommsg.obj;
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, recommend.getUri());
                    if(intent.handled) {
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                }
                break;
            }
            return false;
        }
    });

    private int bannerWidth, bannerHeight;
    private HomeBannerHolder bannerHolder = null;
    private HomeButtonPager buttonHolder = null;

    private Context mContext;
    private int bannerCount;
    private int buttonCount;
    private int recommendCount;
    /**
     * Fresh executors are created in every onStart and shut down in onStop.
     */
    private ScheduledExecutorService bannerScheduler, recommendScheduler;
    /**
     * Message 1 sets the banner page given in arg1, and message 2 swaps grid recommendations. Both
     * run on this handler's looper thread, not on the executor threads.
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message frommsg) {
            switch (frommsg.what) {
                case 1:
                    bannerHolder.viewPager.setCurrentItem(frommsg.arg1);
                    break;
                case 2:
                    pickRandomRecommends();
                    break;
            }
            return false;
        }
    });
    private GridView mGridView;
    private FlipRecommendAdapter gridAdapter;
    /**
     * Substituted for NUM_O and incremented after each use, so the first request sends 0 and the
     * next sends 1.
     */
    private int requestNo;
    private View errorView;
    /**
     * True while the fragment is paused or while loadMoreRecommends waits for a response;
     * pickRandomRecommends does nothing while it is set.
     */
    private boolean paused;

    /**
     * The two values are stored under the keys "para" and "param2", which onCreate reads back.
     */
    public static HomeGGFragment2 newInstance(String param1, String param2) {
        HomeGGFragment2 fragment = new HomeGGFragment2();
        Bundle args = new Bundle();
        args.putString("para", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();
        // The activity captured here serves as the context for HTTP, toasts and the adapter, and
        // is cast to Activity in jumpHandler.
        mContext = getActivity();
        if (getArguments() != null) {
            para = getArguments().getString("para");
            secondParam = getArguments().getString("param2");
        }

        recommendList = new HomeRecommendLoader();
        // The adapter starts with a null list; showFirstPage gives it data after the first
        // successful response.
        gridAdapter = new FlipRecommendAdapter(mContext, null, jumpHandler);
    }

    /**
     * Hides the error view and builds the request URL. Only PARA and NUM_O are replaced here, and
     * the fixed "&b=0&s=300" is appended before the URL is signed.
     */
    private void requestHomeData() {
        errorView.setVisibility(View.GONE);
        String url = "https://www.photo-task.example/api/task.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("PARA", para);
        url = url.replace("NUM_O", "" + (requestNo++));
        url += "&b=0&s=300";
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Clearing first makes each response replace the recommendations instead of adding
                // to them. The raw text is then cached in "homepage" + para + ".json".
                recommendList.clear();
                parseHomeJson((String) o);
                FileUtils.saveFile(mContext, (String) o, "homepage" + para + ".json");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Clearing dataLoaded lets the next visibility change retry. The error view
                // appears only when there is nothing to show, so an earlier list stays on screen.
                dataLoaded = false;
                if(recommendList.getList().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty string returns without touching the views. A numeric response skips parsing but
     * still refreshes the banners and the grid from the current data. Each count is kept only when
     * its key is present. A missing "bannerlist" or "buttonlist" throws a JSONException, which is
     * caught, so the later lists are not read; the views are still refreshed afterwards.
     */
    private void parseHomeJson(String json) {
        if (StringUtils.isEmpty(json)) return;
        if (!StringUtils.isNumeric(json))
        {
            // Cleared before parsing so that a repeated response does not duplicate entries.
            banners.clear();
            buttons.clear();

            try {
                JSONTokener jsonParser = new JSONTokener(json);
                JSONObject zhongzhiObj = (JSONObject) jsonParser.nextValue();
                if (zhongzhiObj.has("bannerwidth")) {
                    bannerWidth = zhongzhiObj.getInt("bannerwidth");
                }
                if (zhongzhiObj.has("bannerheight")) {
                    bannerHeight = zhongzhiObj.getInt("bannerheight");
                }
                if (zhongzhiObj.has("bannercount")) {
                    bannerCount = zhongzhiObj.getInt("bannercount");
                }
                if (zhongzhiObj.has("buttoncount")) {
                    buttonCount = zhongzhiObj.getInt("buttoncount");
                }
                if (zhongzhiObj.has("recommendcount")) {
                    recommendCount = zhongzhiObj.getInt("recommendcount");
                }

                // This local array hides the field of the same name; parseBanner still adds to the
                // field.
                JSONArray banners = zhongzhiObj.getJSONArray("bannerlist");
                for (int i = 0; i < banners.length(); i++) {
                    parseBanner((JSONObject) banners.get(i));
                }

                JSONArray buttons = zhongzhiObj.getJSONArray("buttonlist");
                for (int i = 0; i < buttons.length(); i++) {
                    parseButton((JSONObject) buttons.get(i));
                }
                // The recommendation key is spelled "photolsit", and loadMoreRecommends reads the
                // same key.
                recommendList.readDataByKey(json, "photolsit");

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        updateBanners();
        showFirstPage();
    }

    /**
     * Sets recommendIndex to 12. pickRandomRecommends increments it before reading, so the first
     * swap reads index 13.
     */
    private void showFirstPage() {
        recommendIndex = 12;
        // Shows at most 12 recommendations, fewer when the list is shorter.
        gridAdapter.setList(recommendList.getList().subList(0, Math.min(12, recommendList.getList().size())));
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Copies only the keys that are present, so a missing key leaves that HomeBanner property at
     * its default. Each call adds one entry to the banners field.
     */
    private void parseBanner(JSONObject bannerObj) throws JSONException {
        HomeBanner item = new HomeBanner();
        if (bannerObj.has("title")) {
            item.setTitle(bannerObj.getString("title"));
        }
        if (bannerObj.has("uri")) {
            item.setUri(bannerObj.getString("uri"));
        }
        if (bannerObj.has("banner")) {
            String bannerUrl = bannerObj.getString("banner");
            item.setBanner(bannerUrl);
        }

        banners.add(item);
    }

    /**
     * Copies only the keys that are present, so a missing key leaves that HomeButton property at
     * its default. Each call adds one entry to the buttons field.
     */
    private void parseButton(JSONObject buttonObj) throws JSONException {
        HomeButton item = new HomeButton();
        if (buttonObj.has("order")) {
            item.setOrder(buttonObj.getInt("order"));
        }
        if (buttonObj.has("imageindex")) {
            item.setImageindex(buttonObj.getInt("imageindex"));
        }
        if (buttonObj.has("text")) {
            item.setText(buttonObj.getString("text"));
        }
        if (buttonObj.has("imageurl")) {
            item.setImageurl(buttonObj.getString("imageurl"));
        }
        if (buttonObj.has("uri")) {
            item.setUri(buttonObj.getString("uri"));
        }

        buttons.add(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_gg,
                container, false);
        initViews(view);
        return view;
    }

    /**
     * Creates the banner holder and attaches the adapter. viewCreated is set last, and it is one
     * of the three conditions that loadIfReady checks.
     */
    private void initViews(View view) {
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);

        mGridView = (GridView) view.findViewById(R.id.gridview);
        bannerHolder = new HomeBannerHolder(mContext, app);

        mGridView.setAdapter(gridAdapter);
        viewCreated = true;
    }

    /**
     * With banners, the holder takes the size from the server. With none, it gets height 0 while
     * keeping the width.
     */
    private void updateBanners() {
        if (banners.size() > 0) {
            bannerHolder.resizeBanner(bannerWidth, bannerHeight);
            bannerHolder.setBanners(banners);

        } else {
            bannerHolder.resizeBanner(bannerWidth, 0);
        }
    }

    /**
     * The first banner tick runs 4 seconds after start and then every 3 seconds; recommendation
     * ticks run after 4 seconds and then every 4 seconds.
     */
    @Override
    public void onStart() {
        super.onStart();
        bannerScheduler = Executors
                .newSingleThreadScheduledExecutor();
        bannerScheduler.scheduleAtFixedRate(new BannerScrollTask(), 4, 3,
                TimeUnit.SECONDS);

        recommendScheduler = Executors
                .newSingleThreadScheduledExecutor();
        recommendScheduler.scheduleAtFixedRate(new RecommendTicker(), 4, 4,
                TimeUnit.SECONDS);

    }

    /**
     * Runs on the scheduler thread and only sends message 2, so the grid is changed on the
     * handler's thread.
     */
    private class RecommendTicker implements Runnable {
        public void run() {
            Message fromMsg = tickHandler.obtainMessage();
            fromMsg.what = 2;
            tickHandler.sendMessage(fromMsg);
        }
    }

    /**
     * Parallel lists rebuilt on each tick: the cell views to change and the recommendations they
     * receive.
     */
    private List<View> gridViews = new ArrayList<>();
    private List<HomeRecommend> shownRecommends = new ArrayList<>();
    private int recommendIndex;
    private Random random = new Random();
    /**
     * Marks which of the 12 cells have been swapped in the current round; it is replaced with a
     * fresh array once all are true.
     */
    private boolean[] usedSlots = new boolean[12];

    // Swaps one to four randomly chosen, not yet used grid cells to the next recommendations.
    private void pickRandomRecommends() {
        // Skips the tick when the list is empty, the fragment is hidden or paused, or
        // app.pendingState is not 1. Example: if random.nextInt(4) returns 2, three cells are
        // swapped, unless every slot is already used or the list runs out first.
        if(recommendList.getList().size() == 0 || !visibleToUser || paused || app.pendingState != 1) return;
        gridViews.clear();
        shownRecommends.clear();

        int cnt = random.nextInt(4);
        cnt += 1; // 0-> 1,  1-> 2 ..... 3->4

        for(int i = 0; i < cnt; i++) {
            // When all 12 cells are used, the marks reset and this tick stops early, so it swaps
            // fewer cells.
            if(allSlotsUsed(usedSlots)) {
                usedSlots = new boolean[12];
                break;
            }
            int slot = 0;
            // Draws until it hits an unused slot; the check above guarantees at least one is free.
            do{
                slot = random.nextInt(12);
            }while(usedSlots[slot]);
            usedSlots[slot] = true;

            // getChildAt indexes the children currently laid out and returns null when the grid
            // holds fewer than slot + 1 of them.
            View child = mGridView.getChildAt(slot);
            recommendIndex++;
            // At the end of the list the index is stepped back, so the next tick reads the same
            // position after more data arrives. loadMoreRecommends sets paused, which halts the
            // ticks until its response.
            if(recommendIndex >= recommendList.getList().size()) {
                recommendIndex--;
                loadMoreRecommends();
                break;
            }
            HomeRecommend hr = recommendList.getList().get(recommendIndex);
            gridViews.add(child);
            shownRecommends.add(hr);
        }
        // The lists may be empty when the first pick reaches the end of the data.
        gridAdapter.bindVisibleItems(gridViews, shownRecommends);
    }

    /**
     * Returns true only when all 12 entries are true.
     */
    private boolean allSlotsUsed(boolean[] usedSlots) {
        int cnt = 0;
        for (boolean b : usedSlots) {
            if(b) cnt++;
        }
        return cnt == 12;
    }

    /**
     * Reads currentPosition and increments it inside a lock on the pager, so the two steps happen
     * together. The handler then applies the page on its own thread.
     */
    private class BannerScrollTask implements Runnable {
        public void run() {
            synchronized (bannerHolder.viewPager) {
                Message fromMsg = tickHandler.obtainMessage();
                fromMsg.what = 1;
                fromMsg.arg1 = bannerHolder.currentPosition;
                bannerHolder.currentPosition++;

                tickHandler.sendMessage(fromMsg);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();

        return false;
    }

    /**
     * shutdown stops further periodic runs; onStart creates new executors.
     */
    @Override
    public void onStop() {
        super.onStop();
        bannerScheduler.shutdown();
        recommendScheduler.shutdown();

    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Reads the hint back and routes it to onUserVisible or onUserInvisible. It can run before the
     * view exists, which is why loadIfReady also checks viewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onUserVisible();
        } else {
            visibleToUser = false;
            onUserInvisible();
        }
    }

    protected void onUserVisible() {
        loadIfReady();
    }

    /**
     * Called both from the visibility hint and from onActivityCreated, because either may come
     * last. The request starts only when the view exists, the fragment is visible and no load has
     * been made or is running.
     */
    private void loadIfReady() {
        if(viewCreated && visibleToUser && !dataLoaded) {
            dataLoaded = true;
            requestHomeData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfReady();
    }

    /**
     * An empty hook for subclasses.
     */
    protected void onUserInvisible() {
    }

    /**
     * Resetting dataLoaded makes a recreated view fetch its data again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    /**
     * Sets paused to stop swaps while the request runs. It builds the URL the same way as
     * requestHomeData, using the next requestNo.
     */
    private void loadMoreRecommends() {
        paused = true;
        String url = "https://www.photo-task.example/api/task.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("PARA", para);
        url = url.replace("NUM_O", "" + (requestNo++));
        url += "&b=0&s=300";
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {
                if(!StringUtils.isNumeric((String) o)) {
                    recommendList.readDataByKey((String) o, "photolsit");
                    // The grid keeps showing the first 12 entries of the updated list, fewer when it is shorter.
                    gridAdapter.setList(recommendList.getList().subList(0, Math.min(12, recommendList.getList().size())));
                    paused = false;
                }
            }

            // Swapping resumes on failure. The error view appears only when no recommendations are
            // loaded.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                paused = false;
                if(recommendList.getList().size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
