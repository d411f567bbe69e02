/*
 * A search screen that shows recommended keywords and an input hint taken from the cached home
 * page file, sends the typed or tapped keyword to the search endpoint, and lists the results.
 * onCreate parses the cache before initView, because the recommendation chips and the hint read
 * hotWords and placeholder. Each search clears searchData, shows a spinner and ends in
 * onSearchFinished on both success and failure, which shows either the result list or the no-data
 * text. Result taps come back through mHandler as message 3 carrying a SearchInfo, which is opened
 * as a UriIntent. A touch outside the search field hides the keyboard.
 */
package com.obmevia.photo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HotWord;
import com.obmevia.photo.model.SearchInfo;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.LoadMoreListView;
import com.obmevia.photo.widget.UriIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener2 {
    private LoadMoreListView listView;
    private SearchResults searchData;
    private SearchResultAdapter adapter;
    private EditText etSearch;
    private Button btnSearch;
    private TextView tvNoData;
    private LinearLayout layoutRecommend;
    private FlowLayout layoutRecommendItem;
    private ProgressDialog progressDialog;
    private PhotoApplication app;
    private Button btnCancel;
    private Context mContext;
    /**
     * Handles only what value 3. The handler is passed to each new SearchResultAdapter, and a
     * UriIntent that is not valid is dropped without any message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 3:
                    {
                        SearchInfo info = (SearchInfo) message.obj;
                        UriIntent intent = new UriIntent(SearchActivity.this.mContext, info.getUri());
                        if (intent.valid) {
                            SearchActivity.this.startActivity(intent);
                        }
                        break;
                    }
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Stays empty unless parseSearchInfo finds a placeholder; it serves both as the input hint and
     * as the keyword when the field is empty.
     */
    private String placeholder = "";
    private List<HotWord> hotWords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        app = PhotoApplication.getInstance();
        mContext = this;
        searchData = new SearchResults();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在搜索...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the spinner but a touch outside cannot; nothing here cancels the request
        // itself.
        progressDialog.setCancelable(true);
        // A missing or empty cache leaves no hot words and an empty placeholder.
        String json = FileUtils.readFile(this, "homepageXS.json");
        if (!StringUtils.isEmpty(json)) {
            parseSearchInfo(json);
        }
        initView();
    }

    /** Reads the recommended keywords and the search placeholder from the cached home page data. */
    private void parseSearchInfo(String json) {
        // A purely numeric body is skipped. A JSON error stops parsing at that point, and any
        // words already added are kept.
        if (!StringUtils.isNumeric(json)) {
            try {
                JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
                if (object.has("searchinfor")) {
                    JSONObject searchInfo = object.getJSONObject("searchinfor");
                    if (searchInfo.has("recommend")) {
                        JSONArray recommend = searchInfo.getJSONArray("recommend");
                        // Each array entry becomes one HotWord with only its name set, in array
                        // order.
                        for (int i = 0; i < recommend.length(); i++) {
                            String name = recommend.getString(i);
                            HotWord word = new HotWord();
                            word.setName(name);
                            hotWords.add(word);
                        }
                    }
                    if (searchInfo.has("placeholder")) {
                        placeholder = searchInfo.getString("placeholder");
                    }
                }
            } catch (JSONException e) {}
        }
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.search_content);
        btnCancel = (Button) findViewById(R.id.search_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.this.finish();
            }
        });
        btnSearch = (Button) findViewById(R.id.search_btn);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) SearchActivity.this.btnSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(SearchActivity.this.btnSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                SearchActivity.this.doSearch();
            }
        });
        btnCancel.setVisibility(View.GONE);
        btnSearch.setVisibility(View.VISIBLE);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        // onLoadMore is empty and the footer is hidden, so no further pages are requested.
        listView.setLoadMoreListen(this);
        listView.hideFooter();
        layoutRecommend = (LinearLayout) findViewById(R.id.layout_recommend);
        layoutRecommend.setVisibility(View.VISIBLE);
        layoutRecommendItem = (FlowLayout) findViewById(R.id.layout_recommend_item);
        layoutRecommendItem.setHorizontalSpacing(DisplayUtil.dip2px(this, 10.0F));
        layoutRecommendItem.setVerticalSpacing(DisplayUtil.dip2px(this, 5.0F));
        initHotWords();
        etSearch.setHint(placeholder);
    }

    private void initHotWords() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no hot words, the whole recommendation block is hidden.
        if (hotWords.size() > 0) {
            layoutRecommend.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotWords.size(); i++) {
                TextView view = new EPTextView(this);
                view.setPadding(DisplayUtil.dip2px(this, 10.0F), DisplayUtil.dip2px(this, 3.0F),
                        DisplayUtil.dip2px(this, 10.0F), DisplayUtil.dip2px(this, 3.0F));
                // A final copy captured by the click listener below, so each chip searches its own
                // word.
                final HotWord hotWord = hotWords.get(i);
                view.setText(hotWord.getName());
                // Pixels, matching getDimensionPixelSize, so the dimension is not scaled
                // a second time.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_h3));
                view.setTextColor(getResources().getColor(R.color.qiezi_black));
                view.setBackgroundResource(R.drawable.bg_cornerrect_8);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chip with an empty name does nothing when tapped.
                        if (!StringUtils.isEmpty(hotWord.getName())) {
                            SearchActivity.this.etSearch.setText(hotWord.getName());
                            SearchActivity.this.doSearch();
                        }
                    }
                });
                layoutRecommendItem.addView(view, params);
            }
        } else {
            layoutRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with an empty field and a placeholder of "cats", the search is for "cats"; typed
     * "red car" is URL-encoded as "red+car" in place of SEARCH_C. The other uppercase placeholders
     * go to buildSignedUrl as they are.
     */
    private void doSearch() {
        progressDialog.show();
        // Clearing first means a failed request ends with an empty list and the no-data text.
        searchData.clear();
        String input = etSearch.getText().toString();
        String keyword = StringUtils.isEmpty(input) ? placeholder : input;
        try {
            String url = "https://www.app-server.example/qz/search.php?keyword=SEARCH_C&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("SEARCH_C", URLEncoder.encode(keyword, "UTF-8"));
            String signedUrl = app.buildSignedUrl(url);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
            // Sets a 20000 ms timeout on this client before the request.
            finalHttp.configTimeout(20000);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(signedUrl, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    SearchActivity.this.searchData.readData((String) o);
                    // The recommendations are hidden after the first successful response and are
                    // not shown again on this screen.
                    SearchActivity.this.layoutRecommend.setVisibility(View.GONE);
                    SearchActivity.this.onSearchFinished();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Toast.makeText(SearchActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
                    // Both callbacks end in onSearchFinished, which dismisses the spinner.
                    SearchActivity.this.onSearchFinished();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over searchData's list each time instead of updating the old one.
     */
    private void onSearchFinished() {
        progressDialog.dismiss();
        if (searchData.getmList().size() > 0) {
            tvNoData.setVisibility(View.GONE);
            adapter = new SearchResultAdapter(this, searchData.getmList(), mHandler, true);
            listView.setAdapter(adapter);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {}

    /** Hides the soft keyboard when a touch lands outside the focused input field. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchTouchEvent;
        // Only the down event of a gesture is checked, so the keyboard is hidden at most once per
        // touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (shouldHideInput(currentFocus, event)) {
                currentFocus.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            dispatchTouchEvent = super.dispatchTouchEvent(event);
        } else {
            // For other actions this does what the base dispatch does: the window's views get the
            // event first, then onTouchEvent if none handled it.
            dispatchTouchEvent = getWindow().superDispatchTouchEvent(event) ? true : onTouchEvent(event);
        }
        return dispatchTouchEvent;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. The bounds are exclusive, so a touch on the edge counts as outside:
     * with left 20 and width 300, x = 320 hides the keyboard while x = 319 does not.
     */
    public boolean shouldHideInput(View view, MotionEvent event) {
        boolean result = false;
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getHeight() + top;
            int right = view.getWidth() + left;
            if (!(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom)) {
                result = true;
            }
        }
        return result;
    }
}
