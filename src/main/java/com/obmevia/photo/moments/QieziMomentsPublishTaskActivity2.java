/*
 * Lets the user compose and publish a reward task, with the type, amount and event id taken from
 * the launching intent, and optionally share it to WeChat Moments. onCreate reads those extras,
 * builds the rule and share popups, wires the views and starts the first recommendation fetch.
 * Recommendations are fetched a page at a time into recommendList, shown six at a time by
 * showRecommend, and fetched again once the buffer runs dry. publish fills placeholders in a
 * signed GET URL; on an "ok" reply it either finishes with the server JSON or hands off to the
 * Moments share, whose outcome returns through publishHandler. Two flags, publishing and
 * loadingRecommend, stop a second request of each kind from starting while one is in flight.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.wechat.moments.WechatMoments;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QieziMomentsPublishTaskActivity2 extends BaseActivity {

    /**
     * Read from the "eventid" extra and substituted for EVENTID; the launching intent must supply
     * it, since String.replace throws NullPointerException on a null replacement.
     */
    private String eventId;
    private int type;
    private String money;

    private EditText contentEdit;
    private TextView placeText;

    /**
     * Index into QieziMomentsPublishPlaceActivity.placeOptions. Index 0 sends site=1 and finishes
     * on success; index 1 sends site=2 and shares to Moments after success.
     */
    private int placeIndex = 0;

    private com.obmevia.photo.sharepage.SharePopup sharePage;
    private RulePopup ruleHelper;
    private PopupContent ruleContent;
    private ImageView ruleArrow;

    private RecommendStore recommendStore;

    private List<RecommendItem> recommendList;
    private LinearLayout recommendLayout;
    private RelativeLayout placeLayout;
    private TextView changeText;
    /**
     * Sent as the "times" parameter and post-incremented on each fetch, so the first request sends
     * 0, the next 1, and so on.
     */
    private int pageIndex;
    /**
     * Set while a recommendation request is in flight. It is cleared in both callbacks, so
     * overlapping taps and prefetches produce only one request.
     */
    private boolean loadingRecommend;
    private AlertDialog progressDialog;
    
    private PhotoApplication app;
    private Context mContext;

    /**
     * Guards against double submission. It is set at the start of publish and cleared when content
     * is empty or when the request succeeds or fails.
     */
    private boolean publishing = false;
    
    /**
     * Given to RulePopup so that a message sent to it turns the rule arrow back to the down image.
     * Returning false only passes the message on to the Handler's default no-op handling.
     */
    private Handler arrowResetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ruleArrow.setImageResource(R.drawable.rule_down);
            return false;
        }
    });

    private String contentText;
    /**
     * Receives share outcomes through ShareCallback. The progress dialog opened before sharing is
     * dismissed first, so it never stays above the result dialog or toast.
     */
    private Handler publishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0: // 分享成功
                    DialogUtils.showFinishDialog(QieziMomentsPublishTaskActivity2.this, "发布成功", new DialogUtils.DialogActions() {
                        @Override
                        public void finish()
                        {
                            // Closing the success dialog finishes with an empty result string,
                            // unlike the place-0 path, which returns the server JSON.
                            finishWithResult("");
                        }

                        @Override
                        public void share()
                        {
                        }
                    });
                    break;
                case 1: // 分享失败
                    Toast.makeText(QieziMomentsPublishTaskActivity2.this, "发布失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // 分享取消
                    Toast.makeText(QieziMomentsPublishTaskActivity2.this, "发布取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiezi_moments_publish_task2);

        app = (PhotoApplication) getApplication();
        mContext = this;

        // A missing "type" extra defaults to 0. "money" has no default and is later substituted
        // for PRICE, so it must be present as well.
        type = getIntent().getIntExtra("type", 0);
        money = getIntent().getStringExtra("money");
        eventId = getIntent().getStringExtra("eventid");

        sharePage = new com.obmevia.photo.sharepage.SharePopup(this);

        ruleHelper = new RulePopup(this, arrowResetHandler);
        ruleContent = new PopupContent();
        ruleContent.setWelcome("快赏规则");
        ruleContent.setButton1Text(getResources().getString(R.string.rule_sb_txt));

        recommendList = new ArrayList<>();
        recommendStore = new RecommendStore();

        initViews();
        // Initial fetch with showList true, so the first batch is drawn as soon as it arrives.
        loadRecommend(true);
    }

    private void initViews() {
        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.moments_publish_task_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView publishBtn = (TextView) findViewById(R.id.moments_publish_task_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a publish request is still pending.
                if (!publishing)
                    publish();
            }
        });

        contentEdit = (EditText) findViewById(R.id.moments_publish_task_content);
        recommendLayout = (LinearLayout) findViewById(R.id.moments_publish_task_recomment_layout);
        changeText = (TextView) findViewById(R.id.moments_publish_task_change);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the next batch from the buffered list and only goes to the network when
                // the buffer is empty.
                loadRecommend(true);
            }
        });
        placeLayout = (RelativeLayout) findViewById(R.id.moments_publish_task_place_layout);
        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker();
            }
        });
        placeText = (TextView) findViewById(R.id.moments_publish_task_place);
        // Shows the label for index 0 until the picker returns a different choice.
        placeText.setText(QieziMomentsPublishPlaceActivity.placeOptions[placeIndex]);

        LinearLayout rule = (LinearLayout) findViewById(R.id.qiushang_publish_task_rule);
        ruleArrow = (ImageView) findViewById(R.id.qiushang_publish_task_rule_img);
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow flips up before the popup opens; arrowResetHandler flips it back down.
                ruleArrow.setImageResource(R.drawable.rule_up);
                showRuleTip();
            }
        });
    }

    private void showRuleTip() {
        ruleHelper.showHighlighted(contentEdit, ruleContent);
    }

    /**
     * 发布悬赏
     */
    private void publish() {
        // Set before validation so that a rapid second tap is ignored even during the
        // empty-content check.
        publishing = true;

        String topics = "";
        if (topics.length() > 1)
            topics = topics.substring(0, topics.length() - 1);

        Log.v("typeList", "topics:" + topics);

        //post mission to the server
        String publishTaskUrl = "https://www.app.example/qz/pmt.php?topic=TOPICS&r=CONTENT&a=PRICE&type=TYPE&eid=EVENTID&site=PLACE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        // String.replace substitutes every occurrence of each placeholder. CONTENT, PRICE and
        // PLACE are filled only after the content check passes.
        publishTaskUrl = publishTaskUrl
                .replace("TYPE", type+"")
                .replace("EVENTID", eventId)
                .replace("TOPICS", topics);

        Log.v("typeList", "url:" + publishTaskUrl);


        contentText = contentEdit.getText().toString();
        // Empty input shows a prompt and clears the flag so the user can retry; no request is
        // sent.
        if (contentText == null || contentText.equals("")) {
            DialogUtils.showMessageDialog(this, "请输入悬赏内容");
            publishing = false;
        } else {

            //handle special characters
            String contentTextEncode = contentText;
            try {
                // Encodes as UTF-8 form data, so "a b" becomes "a+b" and each non-ASCII character
                // becomes its percent-escaped UTF-8 bytes. If encoding fails, the raw text is used
                // instead.
                contentTextEncode = URLEncoder.encode(contentText, "UTF-8");
                Log.v("publishTask", "contentText:" + contentTextEncode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            publishTaskUrl = publishTaskUrl.replace("CONTENT", contentTextEncode).replace("PRICE", money);

            // Maps the picker index to the site value: index 0 gives "1" and index 1 gives "2".
            if (placeIndex == 0) {
                publishTaskUrl = publishTaskUrl.replace("PLACE", "1");
            } else if (placeIndex == 1) {
                publishTaskUrl = publishTaskUrl.replace("PLACE", "2");
            }

            // Every request in this class is signed by the application and carries its cookie JSON
            // as a Cookie header.
            String url = app.buildSignedUrl(publishTaskUrl);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    // Cleared before parsing, so a malformed or numeric reply still lets the user
                    // publish again.
                    publishing = false;

                    String response = (String) obj;
                    String stat = "";
                    String msg = "";
                    String task_id = "";

                    // A reply made only of digits skips JSON parsing and gives the user no
                    // feedback.
                    boolean digit = StringUtils.isNumeric(response);
                    try {
                        if (!digit) {
                            // A top-level value that is not an object raises ClassCastException,
                            // which is caught and ignored below.
                            JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

                            if (jsonObj.has("stat"))
                                stat = jsonObj.getString("stat");
                            if (jsonObj.has("msg"))
                                msg = jsonObj.getString("msg");
                            if (jsonObj.has("tid"))
                                task_id = jsonObj.getString("tid");
                            // "error" shows the server's msg. "ok" branches on placeIndex. Any
                            // other stat value does nothing.
                            if (stat.equals("error")) {
                                DialogUtils.showMessageDialog(QieziMomentsPublishTaskActivity2.this, msg);
                            } else if (stat.equals("ok")) {
                                if (placeIndex == 0) {
                                    // Returns the whole response JSON to the caller through
                                    // finishWithResult and toasts the server message.
                                    finishWithResult(response);
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                } else if (placeIndex == 1) {
                                    // This dialog stays up until publishHandler or onResume
                                    // dismisses it.
                                    progressDialog = DialogUtils.showUploadDialog(QieziMomentsPublishTaskActivity2.this, "正在发布到朋友圈...");
                                    String link = app.getFace().contains("http://") ?
                                            app.getFace().replace("http://", "") :
                                            OssConfig.ossBucketHost + "/" + app.getFace();
                                    // The array order is content, content, link, then the task id
                                    // taken from "tid".
                                    sharePage.setShareContent(
                                            new String[] { contentText, contentText,
                                                    link, task_id });

                                    sharePage.setPlatformActionListener(new com.obmevia.photo.sharepage.ShareCallback(publishHandler));
                                    // Shares to the Moments platform; success, failure or cancel
                                    // arrives at publishHandler as 0, 1 or 2.
                                    sharePage.share(false, WechatMoments.NAME, null);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // malformed response is ignored
                    } catch (ClassCastException e) {
                        // malformed response is ignored
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Network failure clears the flag and shows a toast; the typed content is kept
                    // for a retry.
                    publishing = false;

                    Toast.makeText(QieziMomentsPublishTaskActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void openPlacePicker() {
        Intent intent = new Intent(this, QieziMomentsPublishPlaceActivity.class);
        // Passes the current index so the picker can show it. The answer comes back in
        // onActivityResult under request code 0.
        intent.putExtra("selection", placeIndex);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as back navigation, leave placeIndex unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // from place picker
                    // Falls back to 0 when the extra is absent. The returned index must lie within
                    // placeOptions, or the next line throws.
                    placeIndex = data.getIntExtra("selection", 0);
                    placeText.setText(QieziMomentsPublishPlaceActivity.placeOptions[placeIndex]);
                    break;
                case 1:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    private void onRefresh() {
    }

    /**
     * 带结果返回的finish方法
     */
    private void finishWithResult(String taskJson) {
        // The caller reads the task JSON, or an empty string after sharing, from the "result"
        // extra.
        Intent intent = new Intent();
        intent.putExtra("result", taskJson);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any leftover upload dialog when the screen becomes visible again, such as
        // after the share hand-off returns.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * showList false is used for a silent prefetch: the fetched page is stored but not drawn until
     * the next "change" tap.
     */
    private void loadRecommend(final boolean showList) {
        if (loadingRecommend) {
            return;
        }

        // A request is made only when the buffer is empty; otherwise the next batch is drawn
        // straight from it.
        if (recommendList.size() == 0) {
            loadingRecommend = true;
            String recommendUrl = "https://www.app.example/qz/sbrecom.php?times=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            // Post-increment sends the current page number and moves pageIndex to the next one.
            recommendUrl = recommendUrl.replace("arg1", "" + pageIndex++);

            String url = app.buildSignedUrl(recommendUrl);
            FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
            finalHttp.addHeader("Cookie", app.getCookieJson());
            finalHttp.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    loadingRecommend = false;
                    String response = (String) obj;
                    String stat = "";
                    String msg = "";

                    boolean digit = StringUtils.isNumeric(response);
                    try {
                        if (!digit) {
                            JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

                            if (jsonObj.has("stat"))
                                stat = jsonObj.getString("stat");
                            if (jsonObj.has("msg"))
                                msg = jsonObj.getString("msg");
                            if (stat.equals("error")) {
                                DialogUtils.showMessageDialog(QieziMomentsPublishTaskActivity2.this, msg);
                            } else if (stat.equals("ok")) {
                                // Replaces the buffer with the topics parsed from the reply's
                                // "list" array.
                                recommendStore.clear();
                                recommendStore.readList(response, "list");
                                recommendList = recommendStore.getTopics();
                                if (showList) {
                                    showRecommend();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // malformed response is ignored
                    } catch (ClassCastException e) {
                        // malformed response is ignored
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    loadingRecommend = false;

                    Toast.makeText(QieziMomentsPublishTaskActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            showRecommend();
        }
    }

    private void showRecommend() {
        // Keeps the first child of the layout and removes every view after it before adding the
        // new batch.
        int count = recommendLayout.getChildCount();
        if (count > 1) {
            recommendLayout.removeViews(1, count - 1);
        }
        // Takes up to six items from the front of the buffer. With ten buffered, the first call
        // shows six and leaves four; the next call shows those four.
        for (int i = 0; i < 6; i++) {
            if (recommendList.size() > 0) {
                final RecommendItem item = recommendList.remove(0);
                recommendLayout.addView(createRecommendView(item));
            }
        }
        // An emptied buffer triggers a silent prefetch. If the server returns an empty page, that
        // prefetch draws nothing and does not fetch again, so the process cannot loop.
        if (recommendList.size() == 0) {
            loadRecommend(false);
        }
    }

    private EPTextView createRecommendView(RecommendItem item) {
        LinearLayout.LayoutParams layoutParams;
        // Margins are 14dp horizontally and 5dp vertically, with 5dp padding, each converted to
        // pixels through DisplayUtil.dip2px.
        EPTextView view = new EPTextView(mContext);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                DisplayUtil.dip2px(mContext, 14),
                DisplayUtil.dip2px(mContext, 5),
                DisplayUtil.dip2px(mContext, 14),
                DisplayUtil.dip2px(mContext, 5));
        view.setLayoutParams(layoutParams);
        view.setPadding(
                DisplayUtil.dip2px(mContext, 5),
                DisplayUtil.dip2px(mContext, 5),
                DisplayUtil.dip2px(mContext, 5),
                DisplayUtil.dip2px(mContext, 5));
        view.setGravity(Gravity.LEFT);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_h4));
        view.setTextColor(getResources().getColor(R.color.qiezi_orange));
        view.setBackgroundColor(getResources().getColor(R.color.qiezi_orange_alpha_15));
        view.setText(item.getDes());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the chosen id to the server, then replaces anything typed in the content
                // box with the item's text.
                selectRecommend(item.getId());
                contentEdit.setText(item.getDes());
            }
        });
        return view;
    }

    // reports the chosen recommendation; the response is not used
    private void selectRecommend(int id) {
        // The id is the only value filled here. The empty callback means both success and failure
        // are silent.
        String selectUrl = "https://www.app.example/qz/sbselect.php?id=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        selectUrl = selectUrl.replace("arg1", "" + id);

        String url = app.buildSignedUrl(selectUrl);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new AjaxCallBack<Object>() {});
    }
}
