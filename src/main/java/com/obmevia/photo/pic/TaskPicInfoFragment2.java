/*
 * Shows the detail page of one task, looked up by the "tid" argument when the fragment is created,
 * and fills the inflated layout from that task in fillTaskInfo. The rules text has its web links
 * swapped for in-app deep links, and the publisher and sponsor names become clickable spans that
 * open a profile deep link through messageHandler. The save button triggers a signed HTTP request
 * that marks the task saved. A second request loads participants and writes a summary into
 * rewardsInfoView. Both network callbacks use views that fillTaskInfo stores in fields, so nothing
 * is loaded unless a task was found first.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.util.DateUtils;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPicInfoFragment2 extends ScrollTabHolderFragment {

    private PhotoApplication app;

    private Context mContext;

    private NewTask task;

    private int themeColor;

    public AccountDialogs helper = null;

    /**
     * Built with the no-looper Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. Within this file only openUserProfile posts to it, always with
     * what 4. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CustomerCaptureActivity.class);
                        // msg.obj must be an Integer here; any other boxed type throws
                        // ClassCastException during the cast.
                        intent.putExtra("taskid", (Integer) msg.obj);
                        intent.putExtra("photosource", 1);
                        startActivity(intent);
                    }

                    break;
                case 2:
                    if (msg.obj != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CustomerCaptureActivity.class);
                        intent.putExtra("taskid", (Integer) msg.obj);
                        intent.putExtra("photosource", 2);
                        startActivity(intent);
                    }

                    break;

                case 4:
                    UserInfos user = (UserInfos) msg.obj;
                    final DeepLinkIntent dLintent4 = new DeepLinkIntent(mContext, "qzspace://"
                            + Integer.parseInt(user.getUserid()));
                    // The activity starts only if the deep link reports that it is handled;
                    // otherwise the click does nothing.
                    if (dLintent4.handled) {
                        dLintent4.putExtra("flag", 0);
                        startActivity(dLintent4);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    private int mPosition;
    /**
     * Stays 0 when the arguments have no "tid"; then task stays null and the page is left
     * unfilled.
     */
    private int taskid;
    private ImageView saveButton;
    private List<UserInfos> participants = null;
    private TextView rewardsInfoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (PhotoApplication) getActivity().getApplication();
        mContext = getActivity();
        helper = new AccountDialogs(mContext, app);
        // getArguments() must not be null. A missing "position" key reads as 0.
        mPosition = getArguments().getInt("position");
        taskid = getArguments().getInt("tid", 0);
        // The task is found only through the task manager's lookup, so it must already be loaded
        // there for this page to show anything.
        if (taskid != 0) {
            task = app.getTaskManager().findTaskById(taskid);
        }
        // Read once and used by both name spans in buildPublisherNames.
        themeColor = mContext.getResources().getColor(R.color.qiezi_blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params declared on its root view
        // are not applied.
        View view = inflater.inflate(R.layout.task_pic_infor_info2, null);

        fillTaskInfo(view);

        return view;
    }

    private class UrlClickSpan extends ClickableSpan {
        private String linkUrl;

        UrlClickSpan(String url) {
            linkUrl = url;
        }

        @Override
        public void onClick(View widget) {
            final DeepLinkIntent dLintent2 = new DeepLinkIntent(mContext, "qzweb://1&/&"
                    + linkUrl.replaceAll("http://", "").replaceAll("https://", ""));
            // The http check comes first, so a URL that contains both schemes is tagged 1.
            if (linkUrl.contains("http://")) {
                dLintent2.putExtra("isHttp", 1);
            } else if (linkUrl.contains("https://")) {
                dLintent2.putExtra("isHttp", 2);
            }
            if (dLintent2.handled) {
                startActivity(dLintent2);
            }

        }
    }

    private void fillTaskInfo(View view) {
        if (task != null) {
            final TextView priceText = (TextView) view.findViewById(R.id.task_pic_infor_info_price);
            priceText.setText(task.getPrice());

            saveButton = (ImageView) view.findViewById(R.id.task_pic_infor_info_save_btn);
            // Only the exact string "True" counts as saved; any other value shows the unsaved
            // icon.
            if (task.getSaved().equals("True")) {
                saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
            } else {
                saveButton.setImageResource(R.drawable.task_pic_infor_save_btn);
            }
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved state is read again at click time rather than captured at bind
                    // time, so a press on a saved task does nothing.
                    if (!task.getSaved().equals("True")) {
                        joinTask(v, TaskPicInfoFragment2.this.taskid);
                    }
                }
            });

            ImageView logo = (ImageView) view.findViewById(R.id.task_pic_infor_info_logo);
            if (!task.getLogo().equals("")) {
                ImageLoader.getInstance()
                        .displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getLogo(), logo);
            }
            logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLogo("http://" + OssConfig.ossBucketHost + "/" + task.getLogo());
                }
            });

            final TextView title = (TextView) view.findViewById(R.id.task_pic_infor_info_title);
            title.setText(task.getSubject());

            final TextView pv = (TextView) view.findViewById(R.id.task_pic_infor_info_pv);
            pv.setText(task.getPv() + "次浏览");

            TextView addrText = (TextView) view.findViewById(R.id.task_pic_infor_info_addr);
            // The placeholder is shown unless both city and street are non-empty; when both are
            // set they are joined with two spaces.
            if (task.getCity().equals("")) {
                addrText.setText("不限地点");
            } else {
                if (task.getStreet().equals("")) {
                    addrText.setText("不限地点");
                } else {
                    addrText.setText(task.getCity() + "  " + task.getStreet());
                }
            }

            TextView remainText = (TextView) view.findViewById(R.id.task_pic_infor_info_remain);
            // Remaining-time text is set only when stat is 0; otherwise the layout's own text
            // stays. When the photo target is reached, the red message replaces it: amount 10 with
            // concerncount 10 satisfies 10 <= 10.
            if (task.getStat() == 0) {
                remainText.setText("还剩"
                        + DateUtils.getDuration(task.getEndtime()) + "天");
                if (task.getAmount() <= task.getConcerncount()) {
                    remainText.setText("照片数量已经满足要求");
                    remainText.setTextColor(Color.rgb(255, 0, 0));
                }
            }

            final TextView countText = (TextView) view.findViewById(R.id.task_pic_infor_info_count);
            countText.setText(task.getAmount() + "张");

            final TextView ruleText = (TextView) view.findViewById(R.id.task_pic_infor_info_rule);
            ruleText.setText(task.getDescription());

            // Replace URL spans (except phone links) with in-app link spans
            CharSequence text = ruleText.getText();
            // Links can only be swapped when the TextView stores the description as a Spannable;
            // plain text skips the rewrite.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) ruleText.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // Every span is removed from the copy, including tel: links, so phone numbers end
                // up as plain text. Only the non-tel URLs get a new span, placed at the same
                // offsets because the text is unchanged.
                style.clearSpans();
                for (URLSpan url : urls) {
                    if (url.getURL().indexOf("tel:") < 0) {
                        style.setSpan(new UrlClickSpan(url.getURL()), sp.getSpanStart(url),
                                sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                ruleText.setText(style);
            }

            // Lightweight user objects carry the task's publisher and sponsor fields into
            // buildPublisherNames and, through the spans, into openUserProfile. The ids are stored
            // as strings.
            UserInfos pubUser = new UserInfos();
            pubUser.setUserid("" + task.getPubid());
            pubUser.setUsername(task.getPubname());
            pubUser.setPortrait(task.getPubface());

            UserInfos sponsorUser = new UserInfos();
            sponsorUser.setUserid("" + task.getSponsorid());
            sponsorUser.setUsername(task.getSponsorname());
            sponsorUser.setPortrait(task.getSponsorface());

            TextView pubNameView = (TextView) view.findViewById(R.id.task_pic_infor_info_pub_name);
            pubNameView.setText(buildPublisherNames(pubUser, sponsorUser));
            // LinkMovementMethod is what routes touches to the ClickableSpans; without it the
            // names would not respond to clicks.
            pubNameView.setMovementMethod(LinkMovementMethod.getInstance());

            // Assigned before loadParticipants starts, because the participants callback writes
            // into this view.
            rewardsInfoView = (TextView) view.findViewById(R.id.task_pic_infor_info_rewards_info);
            loadParticipants();

        }
    }

    /**
     * Joins the two names with "、" only when the task's pubid and sponsorid differ, then puts a
     * themed, non-underlined click span over each name. With "Ann" and "Bo" the text is "Ann、Bo",
     * with spans over 0–3 and 4–6. When the ids are equal the text is just "Ann", secondBegin is
     * 4, which is past the end, so only one span is added.
     */
    private SpannableStringBuilder buildPublisherNames(final UserInfos pub, final UserInfos sponsor) {
        StringBuilder builder = new StringBuilder();
        builder.append(pub.getUsername());
        if (task.getPubid() != task.getSponsorid()) {
            builder.append("、").append(sponsor.getUsername());
        }
        String names = builder.toString();
        SpannableStringBuilder style = new SpannableStringBuilder(names);
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(themeColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                openUserProfile(view, pub);
            }
        }, 0, pub.getUsername().length() + 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Adding one skips the separator character.
        int secondBegin = pub.getUsername().length() + 1;
        if (secondBegin < names.length()) {
            style.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(themeColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                    openUserProfile(view, sponsor);
                }
            }, secondBegin, sponsor.getUsername().length() + secondBegin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * A user index of 0 sends the user to the login page instead of saving the task.
     */
    public void joinTask(View v, int taskid) {
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            collectTask(taskid);
        }
    }


    /**
     * Saves the task on the server. Only TASK_ID is replaced here; the URL then goes through
     * buildSignedUrl, and the request carries the app's cookie JSON. A body that
     * StringUtils.isNumeric accepts is ignored. Otherwise it is parsed as a JSON object, and its
     * "sum" field is stored through setLayoutJson after the task manager marks the task saved.
     * JSON and cast errors are swallowed and onFailure is empty, so a failed save leaves the UI
     * unchanged and silent.
     */
    public void collectTask(final int taskid) {
        String uriAPI = "https://www.taskhub.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // replaceAll takes a regex, but "TASK_ID" has no special characters, so it is replaced
        // literally.
        uriAPI = uriAPI.replaceAll("TASK_ID", "" + taskid);
        uriAPI = app.buildSignedUrl(uriAPI);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(uriAPI, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                boolean result = StringUtils.isNumeric((String) t);
                try {
                    if (!result) {
                        JSONTokener jsonParser = new JSONTokener((String) t);
                        // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                        JSONObject cookie = (JSONObject) jsonParser.nextValue();
                        String sum = cookie.getString("sum");
                        // The saved state is stored in the task manager before the icon changes,
                        // so the click listener's next check of getSaved can see it.
                        app.getTaskManager().changeSaved(taskid);
                        app.setLayoutJson(sum);
                        saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
                        DialogUtils.showMessageDialog(mContext, "收藏成功");
                    }
                } catch (JSONException ex) {

                } catch (ClassCastException ex) {

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String arg2) {

            }

        });
    }

    public void showLogo(String coverUrl) {
        Intent intent = new Intent(mContext, CoverActivity.class);
        intent.putExtra("logo", coverUrl);
        startActivity(intent);
        // Must come right after startActivity so the fade-in applies to this launch.
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * Posts to messageHandler rather than starting the activity directly, so the profile opens on
     * a later pass of that handler's looper; the view argument is not used.
     */
    private void openUserProfile(View view, UserInfos item) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 4;
        msg.obj = item;
        messageHandler.sendMessage(msg);
    }

    /**
     * Recreates the participant list on every call, so results never pile up across loads.
     */
    private void loadParticipants() {
        participants = new ArrayList<UserInfos>();

        String uriAPI = "https://www.taskhub.example/qz/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        uriAPI = uriAPI.replaceAll("TASK_ID", "" + taskid);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(uriAPI, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(Object t) {
                Log.v("TaskPicInfoFragment", (String) t);
                boolean result = StringUtils.isNumeric((String) t);
                try {
                    if (!result) {
                        JSONTokener jsonParser = new JSONTokener((String) t);
                        // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                        JSONObject imgList = (JSONObject) jsonParser.nextValue();
                        // The total comes from the server's "count" field, not from the list size.
                        String count = imgList.getString("count");
                        JSONArray imgs = imgList.getJSONArray("list");
                        int dsize = imgs.length();
                        // At most the first 15 entries are read, even if the list is longer.
                        for (int i = 0; i < dsize && i < 15; i++) {
                            JSONObject jsonObject = (JSONObject) imgs.get(i);

                            UserInfos userInfos = new UserInfos();
                            // Each field is set only when its key is present; absent keys leave
                            // the UserInfos default.
                            if (jsonObject.has("uid")) {
                                userInfos.setUserid(jsonObject.getString("uid"));
                            }
                            if (jsonObject.has("usNickName")) {
                                userInfos.setUsername(jsonObject.getString("usNickName"));
                            }
                            if (jsonObject.has("usFace")) {
                                userInfos.setPortrait(jsonObject.getString("usFace"));
                            }
                            // contains relies on UserInfos.equals, so whether repeated users are
                            // dropped depends on that method.
                            if (!participants.contains(userInfos)) {
                                participants.add(userInfos);
                            }
                        }
                        // Runs only after the whole list parses; a parse error part-way through
                        // skips the summary.
                        showRewardsSummary(count);
                    }
                } catch (JSONException ex) {

                } catch (ClassCastException ex) {

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String arg2) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showRewardsSummary(String count) {
        // The callback can arrive after the view is destroyed, so it checks getView() first; an
        // empty list also leaves the view untouched. With 15 parsed users and a count of "40", the
        // text shows the first user's name followed by 40.
        if (getView() != null && !participants.isEmpty()) {
            final String text = participants.get(0).getUsername() + "等"
                    + count + "人参加";
            rewardsInfoView.setText(text);
            rewardsInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nIntent = new Intent();
                    nIntent.setClass(mContext, TaskPictureRewardsAvtivity.class);
                    // The task id is sent here as a String extra, unlike the Integer "taskid"
                    // extras built in messageHandler.
                    nIntent.putExtra("taskid", "" + taskid);
                    mContext.startActivity(nIntent);
                }
            });
        }
    }

    /**
     * Left empty, so scroll-sync calls from the tab holder have no effect on this page.
     */
    @Override
    public void adjustScroll(int scrollHeight) {

    }

    /**
     * Also empty; list scroll events are ignored here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagePosition) {

    }

}
