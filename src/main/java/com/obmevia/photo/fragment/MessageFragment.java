/*
 * Shows the messaging tab: an unread-count badge that opens MessageActivity when tapped, and a
 * Rong conversation list placed into a container once the application reports it is ready.
 * onCreateView inflates the layout and starts a worker thread that builds the list fragment and
 * syncs the blacklist, while the fragment replacement itself is handed to callbackHandler as
 * message 3. The blacklist is held in memory and in the local file "rong_blacklist" as a
 * comma-joined string. That file is reloaded on each resume and rewritten after every server fetch
 * and every successful add or remove. The badge text comes from app.extraC, refreshed from the
 * server whenever the fragment is shown again.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.MessageActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.mine.ConversationMenuPopup;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CallbackHandler;
import com.obmevia.photo.widget.DialogUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 消息Fragment
 *
 * 有未读消息提示框，以及会话列表页面
 *
 */
public class MessageFragment extends Fragment {
    private PhotoApplication app;
    private Context context;
    /**
     * The id that messages 1 and 2 act on; both blacklist calls pass it straight to the Rong
     * client.
     */
    private String targetId;

    /**
     * 会话列表的 ConversationList 界面。
     */
    private ConversationListFragment conversationListFragment;
    /**
     * Dispatches by msg.what: 1 adds targetId to the blacklist, 2 removes it, and 3 swaps
     * conversationListFragment into R.id.conversation_list_content. The same handler is passed to
     * messageHelper in onCreate.
     */
    private CallbackHandler callbackHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addToBlacklist2();
                    break;
                case 2:
                    removeFromBlacklist2();
                    break;
                case 3:
                    // Case 3 relies on conversationListFragment already existing;
                    // initConversationList posts message 3 only after it has created one.
                    FragmentTransaction transaction = MessageFragment.this.getFragmentManager().beginTransaction();

                    transaction.replace(R.id.conversation_list_content, conversationListFragment);
                    transaction.commit();
                    break;
            }
            return false;
        }
    });
    private ConversationMenuPopup messageHelper;
    /**
     * In-memory copy of the blacklisted ids, in server or file order; addToBlacklist2 keeps it
     * free of duplicates.
     */
    private List<String> blacklist = new ArrayList<String>();

    /**
     * 未读消息提醒 views
     */
    private TextView ringTipView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        app = (PhotoApplication) getActivity().getApplication();

        messageHelper = new ConversationMenuPopup(context, callbackHandler);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);

        // Runs initConversationList on a separate thread; the fragment transaction is not done
        // there but is posted back through callbackHandler.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initConversationList();
            }
        });
        thread.start();

        return view;
    }

    private void initConversationList() {
        // When app.ready is false nothing happens: there is no blacklist sync and no list is shown
        // until the view is created again.
        if (app.ready) {
            fetchBlacklistFromServer();
            // Reuses the same list fragment when the view is recreated, so the URI is set only
            // once.
            if (conversationListFragment == null) {
                conversationListFragment = ConversationListFragment.getInstance();

                // The URI host is this app's package name, and the query parameters carry one
                // setting per conversation type.
                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置公共服务号非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                        .build();
                conversationListFragment.setUri(uri);
            }

            // Even with a zero delay, message 3 is queued to callbackHandler and the replace does
            // not run on the worker thread.
            callbackHandler.sendEmptyMessageDelayed(3, 0);
        }
    }

    private void addToBlacklist2() {
        RongIM.getInstance().getRongIMClient().addToBlacklist(targetId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                DialogUtils.showMessageDialog(context, "添加成功！");
                // The contains check prevents a duplicate entry when the id was already recorded.
                if (!blacklist.contains(targetId)) {
                    blacklist.add(targetId);
                }
                // Persists after each successful add so that the next loadBlacklist in onResume
                // sees the change.
                saveBlacklist();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                DialogUtils.showMessageDialog(context, errorCode.getMessage());
            }
        });
    }

    private void removeFromBlacklist2() {
        RongIM.getInstance().getRongIMClient().removeFromBlacklist(targetId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                DialogUtils.showMessageDialog(context, "移除成功！");
                // Removing an id that is not present leaves the list unchanged, but the file is
                // still rewritten.
                if (blacklist.contains(targetId)) {
                    blacklist.remove(targetId);
                }
                saveBlacklist();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                DialogUtils.showMessageDialog(context, errorCode.getMessage());
            }
        });
    }

    private void initViews(View view) {
        RelativeLayout ringLayout = (RelativeLayout)view.findViewById(R.id.message_page_ring_layout);
        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MessageActivity.class);
                startActivity(intent);
            }
        });

        ringTipView = (TextView)view.findViewById(R.id.message_page_ring_tip);
    }

    /**
     * Called on show or hide transactions, not on first display; only the shown case makes a
     * network request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            fetchMessageCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the cached count in app.extraC without a network call; fresh counts come only from
        // fetchMessageCount.
        updateRingTip();

        loadBlacklist();
    }

    /**
     * Replaces the in-memory list only when the file could be read, so with no file the current
     * list stays. Splitting on commas reverses saveBlacklist, so "a,b" gives [a, b]. An empty file
     * gives one empty entry, because splitting an empty string returns a single empty element.
     */
    private void loadBlacklist() {
        String rawdata = FileUtils.readFile(context, "rong_blacklist");
        if (rawdata != null) {
            String[] blackarray = rawdata.split(",");
            if (blackarray != null) {
                blacklist.clear();
                for (String item : blackarray) {
                    blacklist.add(item);
                }
            }
        }
    }

    /**
     * Joins the ids with commas and drops the trailing one: [a, b] builds "a,b," and then saves
     * "a,b". An empty list saves an empty string.
     */
    private void saveBlacklist() {
        StringBuilder sb = new StringBuilder();
        for (String item : blacklist) {
            sb.append(item).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        FileUtils.saveFile(context, sb.toString(), "rong_blacklist");
    }

    /**
     * Overwrites the local list and the file with the server's copy; onError keeps whatever was
     * loaded before.
     */
    private void fetchBlacklistFromServer() {
        RongIM.getInstance().getRongIMClient().getBlacklist(new RongIMClient.GetBlacklistCallback() {
            @Override
            public void onSuccess(Object o) {
                onBlacklistLoaded((String[])o);
            }

            // Rebuilds the list and writes the same comma-joined format as saveBlacklist inline; a
            // null array changes nothing.
            public void onBlacklistLoaded(String[] blackarray) {
                if (blackarray != null) {
                    blacklist.clear();
                    StringBuilder sb = new StringBuilder();
                    for (String item : blackarray) {
                        sb.append(item).append(",");
                        blacklist.add(item);
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    FileUtils.saveFile(context, sb.toString(), "rong_blacklist");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Badge rule: "" or "0" hides it, one or two characters are shown as they are, and longer
     * values show "...". For example, "7" shows 7, "99" shows 99 and "100" shows "...".
     */
    private void updateRingTip() {
        Log.v("MessageFragment", app.extraC);
        if (app.extraC.equals("") || app.extraC.equals("0")) {
            ringTipView.setVisibility(View.GONE);
        } else {
            ringTipView.setVisibility(View.VISIBLE);
            if (app.extraC.length() > 2) {
                ringTipView.setText("...");
            } else {
                ringTipView.setText(app.extraC);
            }
        }
    }

    /**
     * Requests the unread count; on success it stores mcount in app.extraC and redraws the badge.
     * A failure is ignored and the old count stays.
     */
    private void fetchMessageCount() {
        String url = "https://www.app-server.example/qz/icount.php?"
                + "&lo=LONGTITUDE&la=LATITUDE"
                + "&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The URL with its uppercase placeholders is passed to app.buildSignedUrl, and only the
        // signed result is requested.
        url = app.buildSignedUrl(url);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.v("MessageFragment", (String) o);
                // A purely numeric body is skipped. Only a JSON object body that contains mcount
                // is read, and any parse error is swallowed.
                if (!StringUtils.isNumeric((String) o)) {
                    try {
                        JSONObject object = (JSONObject) new JSONTokener((String) o).nextValue();
                        if (object.has("mcount")) {
                            String count = object.getString("mcount");
                            app.extraC = count;
                            updateRingTip();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
