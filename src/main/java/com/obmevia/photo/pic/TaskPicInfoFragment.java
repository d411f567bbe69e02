/*
 * Shows the details of one task, looked up by id in the application's task manager. It lets the
 * user bookmark the task, view its cover, open publisher, sponsor and rewarded-user pages, and
 * follow links in the description. newInstance stores the position and tid, and onCreate resolves
 * the task before onCreateView binds it into the layout. Binding starts an HTTP request for the
 * rewarded users, whose response fills an avatar grid. Tapping the save button sends a collect
 * request that marks the task saved. Every profile tap goes through messageHandler, which builds a
 * deep-link intent.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.newsstand.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPicInfoFragment extends ScrollTabHolderFragment {

    private int mPosition;
    public AccountDialogs dataLoader = null;
    private Context mContext;
    private PhotoApplication app;
    private ImageView saveButton;//收藏按钮
    /**
     * 0 means no task id was given, and then task stays null.
     */
    private int taskid;
    private NewTask task;
    private LinearLayout rewardsHead;
    private TextView rewardsCount;
    /**
     * Rebuilt by loadRewards when its response arrives, then read by index in fillRewardsHead and
     * by the avatar click listeners.
     */
    private List<UserInfos> rewardUsers = null;

    /**
     * The values go into the arguments bundle under "position" and "tid", which onCreate reads
     * back.
     */
    public static Fragment newInstance(int position, int tid) {
        TaskPicInfoFragment f = new TaskPicInfoFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("tid", tid);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PhotoApplication) getActivity().getApplication();
        mContext = getActivity();
        dataLoader = new AccountDialogs(mContext, app);
        mPosition = getArguments().getInt("position");
        // A missing tid defaults to 0, so no lookup runs and bindTaskInfo leaves the inflated
        // layout unfilled.
        taskid = getArguments().getInt("tid", 0);
        if (taskid != 0) {
            task = app.getTaskManager().findTaskById(taskid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_pic_infor_info, null);

        bindTaskInfo(view);

        return view;
    }

    /**
     * Does nothing when task is null; otherwise it fills each field, attaches the listeners,
     * starts loadRewards and sets up the ad view.
     */
    private void bindTaskInfo(View view) {
        if (task != null) {
            TextView price = (TextView) view.findViewById(R.id.task_pic_infor_info_price);
            price.setText(task.getPrice());
            saveButton = (ImageView) view.findViewById(R.id.task_pic_infor_info_save_btn);
            // The saved flag is a string, and only an exact, case-sensitive "True" counts as
            // saved.
            if (task.getSaved().equals("True")) {
                saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
            } else {
                saveButton.setImageResource(R.drawable.task_pic_infor_save_btn);
            }
            saveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button only ever adds a bookmark; once the task is saved, taps do
                    // nothing.
                    if (!task.getSaved().equals("True")) {
                        collectTask(v, taskid);
                    }
                }
            });

            ImageView logo = (ImageView) view.findViewById(R.id.task_pic_infor_info_logo);
            if (!task.getLogo().equals("")) {
                String url ="http://"+OssConfig.ossBucketHost+"/" + task.getLogo();
                ImageLoader.getInstance().displayImage(url, logo);
            }
            // The cover click is attached even when the logo is empty, and it then opens a URL
            // holding only the bucket host and a slash.
            logo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "http://"+OssConfig.ossBucketHost+"/" + task.getLogo();
                    openCover(url);
                }
            });
            TextView subject = (TextView) view.findViewById(R.id.task_pic_infor_info_title);
            subject.setText(task.getSubject());
            TextView pv = (TextView) view.findViewById(R.id.task_pic_infor_info_pv);
            pv.setText(task.getPv() + "次浏览");
            TextView addr = (TextView) view.findViewById(R.id.task_pic_infor_info_addr);
            // The city and street are shown only when both are non-empty; if either is empty, the
            // same placeholder text appears.
            if (task.getCity().equals(""))
                addr.setText("不限地点");
            else if (task.getStreet().equals("")) {
                addr.setText("不限地点");
            } else {
                addr.setText(task.getCity() + "  " + task.getStreet());
            }

            TextView remain = (TextView) view.findViewById(R.id.task_pic_infor_info_remain);

            // Only stat 0 gets a status text. When amount is at most concerncount, for example 10
            // and 10, the red message replaces the remaining-days text.
            if (task.getStat() == 0) {
                remain.setText("还剩" + DateUtils.getDuration(task.getEndtime()) + "天");
                //照片数量已经满足要求
                if (task.getAmount() <= task.getConcerncount()) {
                    remain.setText("照片数量已经满足要求");
                    remain.setTextColor(Color.rgb(255, 0, 0));
                }
            }

            TextView count = (TextView) view.findViewById(R.id.task_pic_infor_info_count);
            count.setText(task.getAmount() + "张");

            CircleImageView pubHead = (CircleImageView) view.findViewById(R.id.task_pic_infor_info_pub_head);

            if (!task.getPubface().equals("")) {
                ImageLoader.getInstance().displayImage(task.getPubface(), pubHead);
            } else {
                pubHead.setImageResource(R.drawable.applogo);
            }

            // The id is stored as a string because the profile handler later parses it back with
            // Integer.parseInt.
            final UserInfos publisher = new UserInfos();
            publisher.setUserid(""+task.getPubid());
            publisher.setUsername(task.getPubname());
            publisher.setPortrait(task.getPubface());

            pubHead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUserProfile(v, publisher);
                }
            });

            TextView pubName = (TextView) view.findViewById(R.id.task_pic_infor_info_pub_name);
            pubName.setText("发布： " + task.getPubname());

            //赞助信息
            CircleImageView sponsorHead = (CircleImageView) view.findViewById(R.id.task_pic_infor_info_sponsor_head);

            if (!task.getSponsorface().equals("")) {
                ImageLoader.getInstance().displayImage(task.getSponsorface(), sponsorHead);
            } else {
                sponsorHead.setImageResource(R.drawable.applogo);
            }

            final UserInfos sponsor = new UserInfos();
            sponsor.setUserid(""+task.getSponsorid());
            sponsor.setUsername(task.getSponsorname());
            sponsor.setPortrait(task.getSponsorface());

            sponsorHead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUserProfile(v, sponsor);
                }
            });

            LinearLayout spLayout = (LinearLayout) view.findViewById(R.id.task_pic_infor_info_sponsor_layout);
            // The sponsor block is hidden when the sponsor is the publisher himself.
            if (task.getPubid() == task.getSponsorid()) {
                spLayout.setVisibility(View.GONE);
            } else {
                spLayout.setVisibility(View.VISIBLE);
            }

            TextView sponsorName = (TextView) view.findViewById(R.id.task_pic_infor_info_sponsor_name);
            sponsorName.setText("赞助： " + task.getSponsorname());

            TextView rule = (TextView) view.findViewById(R.id.task_pic_infor_info_rule);
            rule.setText(task.getDescription());

            CharSequence text = rule.getText();
            // The text is Spannable only when the TextView keeps it that way, for example with
            // autoLink set in the layout; otherwise the links stay as they are.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) rule.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // Clearing the copied spans drops the original URLSpans. tel: links are not
                // re-added, so phone numbers end up as plain text, and every other link gets a
                // UrlClickSpan over the same range.
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                    String realUrl = url.getURL();
                    if (realUrl.indexOf("tel:") < 0) {//排除电话
                        UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                rule.setText(style);
            }

            rewardsHead = (LinearLayout) view.findViewById(R.id.task_pic_infor_info_rewards_head);
            rewardsCount = (TextView) view.findViewById(R.id.task_pic_infor_info_rewards_num);

            // Runs after rewardsHead and rewardsCount are assigned, because the response writes to
            // rewardsCount.
            loadRewards();

            WebView adview = (WebView) view.findViewById(R.id.task_pic_infor_info_ad);

            // The ad WebView is used only when pendingFlags is 1; otherwise it is hidden.
            if (app.pendingFlags == 1) {

                String urlString = "http://www.photo-site.example/app20/taskad.php?t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

                // Only TASK_ID is substituted, with taskid.
                urlString = urlString.replace("TASK_ID", taskid + "");
                adview.loadUrl(urlString);

                // On a load error the ad view is hidden and its page body is blanked.
                adview.setWebViewClient(new WebViewClient() {
                    // On a load error the ad view is hidden and its page blanked
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        view.setVisibility(View.GONE);
                        String content = " ";
                        view.loadUrl("javascript:document.body.innerHTML=\"" + content + "\"");
                    }
                });
            } else {
                adview.setVisibility(View.GONE);
            }

        }
    }

    private class UrlClickSpan extends ClickableSpan {
        private String url;

        UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // 处理事件
            DeepLinkIntent intent = new DeepLinkIntent(mContext, "qzweb://1&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
            // The http check comes first, and both checks match anywhere in the URL.
            if (url.contains("http://")) {
                intent.putExtra("isHttp", 1);
            } else if (url.contains("https://")) {
                intent.putExtra("isHttp", 2);
            }
            if (intent.handled) {
                startActivity(intent);
            }
        }
    }

    //任务收藏
    public void collectTask(View v, final int taskId) {
        // A user index of 0 means nobody is logged in, so the login page opens and no request is
        // sent.
        if (app.getUserIndex() == 0) {
            Intent intent = new Intent(mContext,
                    LoginActivity.class);
            EggPlantUtils.showLoginPage(mContext, intent);
        } else {
            sendCollectRequest(taskId);
        }
    }

    public void sendCollectRequest(final int taskId) {

        String actionUrl = "https://www.photo-app.example/app/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The string "TASK_ID" contains no regex metacharacters, so replaceAll acts here as a
        // literal replacement.
        actionUrl = actionUrl.replaceAll("TASK_ID",""+taskId);

        String url = app.buildSignedUrl(actionUrl);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);

        // The session cookie from the application goes into a header on the FinalHttp instance
        // returned by FinalHttpUtils.
        String cookie = app.getCookieJson();

        fh.addHeader("Cookie", cookie);
        fh.get(url, new AjaxCallBack<Object>() {

            // On failure the button and the saved state are left unchanged, and nothing is shown.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }

            @Override
            public void onSuccess(Object t) {

                // A purely numeric body is ignored. Any other body must be a JSON object with a
                // "sum" string, or the callback catches the exception and changes nothing.
                boolean isNum = StringUtils.isNumeric((String) t);
                if (!isNum) {
                    try {
                        Object json = new JSONTokener((String) t).nextValue();
                        JSONObject jo = (JSONObject) json;
                        String sum = jo.getString("sum");

                        // These steps run only after "sum" has been read. The task manager marks
                        // the task saved and the sum goes to setLayoutJson, so the stored state
                        // and the button change together.
                        app.getTaskManager().changeSaved(taskId);
                        app.setLayoutJson(sum);

                        saveButton.setImageResource(R.drawable.task_pic_infor_saved_btn);
                        DialogUtils.showMessageDialog(mContext, "收藏成功");
                    } catch (JSONException e) {

                    } catch (ClassCastException e) {

                    }
                }
            }
        });
    }

    /**
     * Starts CoverActivity with the URL in the "logo" extra. The fade-in pairs with the fade-out
     * in CoverActivity.finish.
     */
    public void openCover(String logo) {
        Intent intent = new Intent(mContext, CoverActivity.class);
        intent.putExtra("logo", logo);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.nothing);
    }

    /**
     * The scroll hooks required by ScrollTabHolderFragment do nothing here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    public void adjustScroll(int scrollY) {
    }

    /**
     * The profile opens on a later pass of messageHandler's message loop, with what 4, rather than
     * inside the click itself.
     */
    private void openUserProfile(View v, UserInfos user) {
        Message m = messageHandler.obtainMessage();
        m.what = 4;
        m.obj = user;
        messageHandler.sendMessage(m);
    }

    /**
     * Cases 1 and 2 start CustomerCaptureActivity with an Integer task id and a photosource of 1
     * or 2. Case 4 opens a user page. The callback always returns false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CustomerCaptureActivity.class);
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
                    // Opens the user's space page
                    UserInfos user = (UserInfos) msg.obj;
                    String userid = user.getUserid();
                    DeepLinkIntent dpIntent = new DeepLinkIntent(mContext, "qzspace://" + Integer.parseInt(userid));
                    if (dpIntent.handled) {
                        dpIntent.putExtra("flag", 0);
                        startActivity(dpIntent);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void loadRewards() {
        // A new list is created before the request, so the grid only ever shows the latest
        // response.
        rewardUsers = new ArrayList<UserInfos>();
        String actionUrl = "https://www.photo-app.example/app/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        actionUrl = actionUrl.replaceAll("TASK_ID",""+taskid);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(actionUrl, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure shows a long toast and leaves the rewards area as it was.
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object t) {
                Log.v("TaskPicInfoFragment", (String) t);
                boolean isNum = StringUtils.isNumeric((String) t);
                if (!isNum) {
                    try {
                        Object json = new JSONTokener((String) t).nextValue();
                        JSONObject jo = (JSONObject) json;
                        // The displayed count comes straight from the server and can exceed the
                        // number of users parsed below.
                        String count = jo.getString("count");
                        rewardsCount.setText(count);
                        JSONArray jsonArray = jo.getJSONArray("list");
                        // At most 15 list entries are read, and the grid built later shows at most
                        // 14 of them.
                        for (int i = 0; i < jsonArray.length() && i < 15; i++) {
                            Object itemObj = jsonArray.get(i);
                            JSONObject item = (JSONObject) itemObj;

                            UserInfos user = new UserInfos();
                            if (item.has("uid")) {
                                user.setUserid(item.getString("uid"));
                            }
                            if (item.has("usNickName")) {
                                user.setUsername(item.getString("usNickName"));
                            }
                            if (item.has("usFace")) {
                                user.setPortrait(item.getString("usFace"));
                            }
                            // Duplicates are skipped as judged by UserInfos.equals, so repeated
                            // entries take no extra slot.
                            if (!rewardUsers.contains(user)) {
                                rewardUsers.add(user);
                            }
                        }
                        fillRewardsHead();
                    } catch (JSONException e) {

                    } catch (ClassCastException e) {

                    }
                }
            }
        });
    }

    private void fillRewardsHead() {
        // getView is null when the response arrives before the view exists or after it is
        // destroyed, and then the grid is left alone.
        if (this.getView() != null) {
            LinearLayout rowTotal = (LinearLayout) this.getView().findViewById(R.id.task_pic_infor_info_rewards_head);
            // Old rows are cleared first, so a repeated fill does not stack grids.
            rowTotal.removeAllViews();
            // The grid has three rows of up to five cells, and cell k*5+i shows user k*5+i.
            for (int k = 0; k < 3; k++) {
                //新建一行
                LinearLayout row = new LinearLayout(mContext);
                LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowLayout.topMargin = DisplayUtil.dip2px(mContext, 8);
                rowLayout.bottomMargin = DisplayUtil.dip2px(mContext, 2);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(rowLayout);
                for (int i = 0; i < 5; i++) {

                    // The last cell of the third row is the "more" tile, which opens
                    // TaskPictureRewardsAvtivity with taskid as a string. It is reached only when
                    // there are at least 14 users, because the first missing user breaks the row
                    // earlier.
                    if (k == 2 && i == 4) {
                        TextView more = new TextView(mContext);
                        LinearLayout.LayoutParams moreLayout = new LinearLayout.LayoutParams(
                                DisplayUtil.dip2px(mContext, 48), DisplayUtil.dip2px(mContext, 48));
                        moreLayout.leftMargin = DisplayUtil.dip2px(mContext, 10);
                        more.setBackgroundResource(R.drawable.more_bg);
                        more.setLayoutParams(moreLayout);
                        more.setGravity(Gravity.CENTER);
                        more.setText("查看\n更多");
                        more.setTextColor(getResources().getColor(R.color.qiezi_white));
                        more.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, TaskPictureRewardsAvtivity.class);
                                intent.putExtra("taskid", "" + taskid);
                                mContext.startActivity(intent);
                            }
                        });
                        row.addView(more);
                        break;
                    }

                    // With 7 users, row 0 holds five avatars, row 1 holds users 5 and 6, and row 2
                    // stays empty.
                    if (k * 5 + i < rewardUsers.size()) {
                        CircleImageView iv = new CircleImageView(mContext);
                        // Each avatar is one fifth of the display width and 48dp high.
                        int width = DisplayUtil.getDisplayWidthPixels(mContext) / 5;
                        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                                width, DisplayUtil.dip2px(mContext, 48));
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iv.setLayoutParams(layout);

                        // An empty portrait falls back to the app logo.
                        if (rewardUsers.get(k * 5 + i).getPortrait().equals("")) {
                            iv.setImageResource(R.drawable.applogo);
                        } else {
                            ImageLoader.getInstance().displayImage(rewardUsers.get(k * 5 + i).getPortrait(), iv);
                        }
                        // The index is copied into a final variable so that each listener opens
                        // its own user.
                        final int index = k * 5 + i;
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(v, rewardUsers.get(index));
                            }
                        });
                        row.addView(iv);
                    } else {
                        break;
                    }
                }
                // Every row is added, even an empty one, so three rows are always added.
                rowTotal.addView(row);
            }
        }
    }
}
