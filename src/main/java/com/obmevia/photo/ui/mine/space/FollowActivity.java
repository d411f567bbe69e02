/*
 * Shows a paged list of users related to one uid (fans, followed users or friends) and lets the
 * viewer follow back a fan, unfollow someone they follow, or open a user's space. When started
 * with a nonzero "from" extra, the screen becomes a picker instead: the search bar appears, and
 * tapping a user sends them a forwarded reward message and closes the screen once it is sent.
 * onCreate builds relationType from whether uid is the logged-in user and from type, and refresh
 * and loadMore both send that string with uid. refresh starts from offset 0 and loadMore uses the
 * current row count as the next offset, while search replaces the rows with mapped search results.
 * Every request is tagged with the activity.
 */
package com.obmevia.photo.ui.mine.space;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.model.GuanZhuBean;
import com.obmevia.photo.model.PersonMessage;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.service.callback.StringDialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.blacklist.BlackListActivity;
import com.obmevia.photo.ui.main2.DividerLinearItemDecoration;
import com.obmevia.photo.utils.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FollowActivity extends BaseActivity {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private UserAdapter mAdapter;
    private View notDataView;
    private View errorView;
    private AlertDialog alertDialog;
    /**
     * User whose relations are listed; it is compared with the logged-in uid to decide the title
     * prefix, the relation type and whether the unfollow button is offered.
     */
    private int uid;
    /**
     * 1 lists fans and 2 lists followed users; any other value lists friends. The adapter also
     * reads it to pick the follow-button behaviour, and 3 hides that button.
     */
    private int type;
    /**
     * Sent as relation_type, e.g. the viewer's own uid with type 1 gives "myfans", and another
     * user's uid with type 2 gives "useridols".
     */
    private String relationType;
    private TextView pingbi;
    private int from;//非0，表示点击转发按钮进来；0，默认值
    private int iid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        // Each missing extra reads as 0, so a start without "uid" requests the relations of
        // relation_id 0.
        uid = getIntent().getIntExtra("uid", 0);
        type = getIntent().getIntExtra("type", 0);
        from = getIntent().getIntExtra("from", 0);
        iid = getIntent().getIntExtra("iid", 0);

        String title = "";
        // loginUser is checked for null before reading its uid, so a logged-out viewer always gets
        // the "user" prefix.
        if (mApp.loginUser != null && uid == mApp.loginUser.userinfor.uid) {
            title = "我的";
            relationType = "my";
        } else {
            relationType = "user";
            title = "他的";
        }

        if (type == 1) {
            relationType += "fans";
            title += "粉丝";
        } else if (type == 2) {
            relationType += "idols";
            title += "关注";
        } else {
            relationType += "friend";

            if (from == 0)
                title += "好友";
            else
                title = "选择好友";
        }

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitleCenter(title);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        pingbi = (TextView) findViewById(R.id.tv_pingbi);
        pingbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BlackListActivity.class));
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_listview);
        mRecyclerView.addItemDecoration(new DividerLinearItemDecoration(1, getResources().getColor(R.color.gapWhite3)));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts empty and refresh fills it; the load-more listener is bound to the
        // RecyclerView so the adapter calls loadMore when the list is scrolled to its end.
        mAdapter = new UserAdapter(new ArrayList<Follow>());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter instanceof UserAdapter) {
                    if (from == 0) {
                        WrapIntent intent = new WrapIntent(mContext, "space://" + ((UserAdapter) adapter).getItem(position).uid);
                        if (intent.valid)
                            startActivity(intent);
                    } else {
                        // In picker mode the tapped user receives a message that points at reward
                        // iid; this local uid hides the uid field.
                        Follow item = mAdapter.getItem(position);
                        int uid = item.uid;
                        PersonMessage msg = new PersonMessage();
                        msg.des = "给你转发了个悬赏。";
                        msg.img = "http://img.photo.example/icons/pmxs2.png";
                        msg.title = "悬赏转发";
                        msg.extra = "xspage://" + iid;
                        shareTask(msg, uid);
                    }
                }
            }
        });

        final EditText search_et = (EditText) findViewById(R.id.follow_search_et);
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and an empty query is still
                // sent. Returning false leaves the action unconsumed, so the editor keeps its
                // default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String s = search_et.getText().toString().trim();
                        if (s != null) {
                            search(s);
                        }

                        break;
                }
                return false;
            }
        });

        ImageView search_btn = (ImageView) findViewById(R.id.follow_search_icon_btn);
        FrameLayout search_view = (FrameLayout) findViewById(R.id.follow_search);
        TextView view=(TextView) findViewById(R.id.follow_view);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = search_et.getText().toString().trim();
                if (s != null) {
                    search(s);
                }
            }
        });
        // Both views are inflated with the list's parent for layout parameters but are not
        // attached; the adapter shows them as its empty view, and tapping either one reloads
        // through refresh.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // Picker mode shows the search bar and its extra view and hides the blacklist entry, which
        // is only reachable from the normal list.
        if (from != 0) {
            search_view.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            pingbi.setVisibility(View.GONE);
        }

        // First load; the spinner is turned on inside refresh.
        refresh();
    }

    /**
     * Sends msg to the user id given as a string. On success it shows a toast and closes the
     * picker; on error the screen stays open so another user can be chosen. onAttached only logs.
     */
    private void shareTask(PersonMessage msg, int persionUid) {
        RongIMUtils.sendMessage(msg, "" + persionUid, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.i("RongIMClient", "onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                Log.i("RongIMClient", "onSuccess");
                Toast.makeText(FollowActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(FollowActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                Log.i("RongIMClient", "onError");
            }
        });
    }

    /**
     * Inner class, so convert reads the activity's type, uid and mApp directly.
     */
    class UserAdapter extends BaseQuickAdapter<Follow, BaseViewHolder> {

        public UserAdapter(@Nullable List<Follow> data) {
            super(R.layout.follow_user_list_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Follow item) {
            helper.getAdapterPosition();

            helper.setText(R.id.name, item.nick);
            String headUrl="http://img.photo.example/" + item.face;
            QZImageLoader.displayCircle(mContext, headUrl,
                    (ImageView) helper.getView(R.id.head));

            // A sex value of 2 shows the male icon, and any other value shows the female icon.
            if (item.sex == 2) {
                helper.setImageResource(R.id.sex, R.drawable.male_icon);
            } else {
                helper.setImageResource(R.id.sex, R.drawable.female_icon);
            }

            // Non-VIP rows hide the badge but still set the non-VIP image.
            if (item.vip == 1) {
                helper.setVisible(R.id.vip, true);
                helper.setImageResource(R.id.vip, R.drawable.vip_icon);
            } else {
                helper.setVisible(R.id.vip, false);
                helper.setImageResource(R.id.vip, R.drawable.novip_icon);
            }


            // Fans list: a mutual follower gets the followed image, and its click listener is
            // cleared because a recycled holder may still carry the previous row's follow
            // listener.
            if (type == 1) {
                if (item.eachother == 1) {
                    helper.setImageResource(R.id.follow_btn, R.drawable.followed_icon_n);
                    helper.getView(R.id.follow_btn).setOnClickListener(null);

                } else {
                    helper.setImageResource(R.id.follow_btn, R.drawable.follow_icon);
                    helper.setOnClickListener(R.id.follow_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click needs a logged-in viewer. The position is read when the
                            // click happens, not at bind time, so the row index is still current
                            // after earlier rows have been removed.
                            if (mApp.isLogin(mContext)) {
                                follorUser(item, helper.getAdapterPosition());
                            }
                        }
                    });
                }
            } else if (type == 2) {
                // Followed list: only the owner of the list gets an unfollow button; anyone else
                // sees a static followed image with no listener.
                if (mApp.loginUser != null && uid == mApp.loginUser.userinfor.uid) {
                    helper.setImageResource(R.id.follow_btn, R.drawable.cancel_followed_icon);

                    helper.setOnClickListener(R.id.follow_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelFollow(item, helper.getAdapterPosition());
                        }
                    });
                } else {
                    helper.setImageResource(R.id.follow_btn, R.drawable.followed_icon);
                }
            } else if (type == 3) {
                helper.setVisible(R.id.follow_btn, false);
            }
        }
    }

    /**
     * Posts a searchuser query with begin 0, replacing whatever the relation list showed. Each
     * result is copied into a Follow with face, uid, sex, nick and vip; eachother keeps its
     * default.
     */
    private void search(String name) {
        String followUrl = "https://api.photo.example/api/getset.php";
        OkGo.<ResultModel<RecXSBean>>post(followUrl)
                .tag(this)
                .params("appver", mApp.newver)
                .params("set_type", "searchuser")
                .params("para1", name)
                .params("begin", 0)
                .execute(new JsonCallback<ResultModel<RecXSBean>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<RecXSBean>> response) {
                        List<RecXSBean> lists = response.body().datas;
                        if (lists == null || lists.size() == 0) {
                            // No results: the rows are cleared in place so the empty view can
                            // show.
                            mAdapter.getData().clear();
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            List<Follow> follows = new ArrayList<>();
                            for (int i = 0; i < lists.size(); i++) {
                                Follow f = new Follow();
                                RecXSBean recXSBean = lists.get(i);
                                f.face = recXSBean.face;
                                f.uid = recXSBean.uid;
                                f.sex = recXSBean.sex;
                                f.nick = recXSBean.nick;
                                f.vip = recXSBean.vip;
                                follows.add(f);
                            }
                            mAdapter.setNewData(follows);
                            // Search results come as a single page, so paging is ended at once and
                            // the end footer is hidden.
                            mAdapter.loadMoreEnd(true);
                        }
                        mAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onError(Response<ResultModel<RecXSBean>> response) {
                        super.onError(response);
                        // The error view is set as the empty view, so it appears only when no rows
                        // are present; existing rows stay on screen.
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Reloads from offset 0 and shows the spinner, which both callbacks turn off.
     */
    private void refresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        String followUrl = "https://api.photo.example/api/getuserrelation.php";
        OkGo.<ResultModel<Follow>>post(followUrl)
                .tag(this)
                .params("relation_type", relationType)
                .params("relation_id", uid)
                .params("begin", 0)
                .execute(new JsonCallback<ResultModel<Follow>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<Follow>> response) {
                        List<Follow> lists = response.body().relation;
                        if (lists == null || lists.size() == 0) {
                            // An empty or missing page replaces the data with an empty list so the
                            // no-data view appears.
                            mAdapter.setNewData(null);
                            mAdapter.setEmptyView(notDataView);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A single row ends paging right away with the end footer hidden. More
                            // rows leave paging open, so scrolling to the end calls loadMore; e.g.
                            // 20 rows make the next request use begin 20.
                            if (lists.size() == 1) {
                                mAdapter.setNewData(lists);
                                mAdapter.loadMoreEnd(true);

                            } else {
                                mAdapter.setNewData(lists);
                            }
                        }

                        mAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<ResultModel<Follow>> response) {
                        super.onError(response);

                        // The error view is set only as the empty view and load-more is not
                        // re-enabled here; tapping the error view calls refresh again.
                        mAdapter.setEmptyView(errorView);
                        mAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Fetches the next page using the current row count as the offset, e.g. 15 loaded rows request
     * begin 15. An empty page ends paging, new rows are appended, and a network error puts the
     * footer into its failed state.
     */
    private void loadMore() {
        String followUrl = "https://api.photo.example/api/getuserrelation.php";
        OkGo.<ResultModel<Follow>>post(followUrl)
                .tag(this)
                .params("relation_type", relationType)
                .params("relation_id", uid)
                .params("begin", mAdapter.getData().size())
                .execute(new JsonCallback<ResultModel<Follow>>() {
                    @Override
                    public void onSuccess(Response<ResultModel<Follow>> response) {
                        List<Follow> lists = response.body().relation;
                        if (lists == null || lists.size() == 0) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.addData(lists);
                            mAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel<Follow>> response) {
                        super.onError(response);
                        mAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Unfollows item.uid. The position comes from the click, so the row removed is the one at that
     * index when the reply arrives.
     */
    private void cancelFollow(final Follow item, final int position) {
        String followUrl = "https://api.photo.example/api/createrelation.php";
        OkGo.<String>post(followUrl)
                .params("relation_type", "cancelfollow")
                .params("relation_id", item.uid)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        if (body != null && !"".equals(body)) {
                            // A body that is not JSON, or has no stat field, removes nothing.
                            GuanZhuBean guanZhuBean;
                            try {
                                guanZhuBean = new Gson().fromJson(body, GuanZhuBean.class);
                            } catch (JsonSyntaxException e) {
                                return;
                            }
                            if (guanZhuBean == null) {
                                return;
                            }
                            // Only stat "ok1" removes the row; any parsed reply still shows the
                            // server's msg as a toast.
                            if ("ok1".equals(guanZhuBean.getStat())) {
                                mAdapter.remove(position);
                            }
                            TipsUtil.showToast(mContext, guanZhuBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Any request failure shows the same fixed failure toast.
                        TipsUtil.showToast(mContext, "关注失败");
                    }
                });
    }

    private void follorUser(final Follow item, final int position) {
        // Placeholder template: mApp.changeurl is applied to it first, and then USER_ID is
        // replaced with the fan's uid.
        String followUrl = "https://api.photo.example/api/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        followUrl = mApp.changeurl(followUrl);
        OkGo.<String>get(followUrl.replace("USER_ID", "" + item.uid))
                .tag(this)
                .execute(new StringDialogCallback(this, "正在获取用户信息...") {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A purely numeric body is ignored and shows no toast.
                        if (!StringUtils.isNumeric(response.body())) {
                            try {
                                String stat = "";
                                String msg = "";
                                JSONTokener jsonParser = new JSONTokener(response.body());
                                // A body that is not a JSON object throws JSONException or
                                // ClassCastException, which are both swallowed, so nothing changes
                                // and no toast appears.
                                JSONObject infor = (JSONObject) jsonParser.nextValue();
                                if (infor.has("stat"))
                                    stat = infor.getString("stat");
                                if (infor.has("msg"))
                                    msg = infor.getString("msg");
                                // On "ok" the row is marked mutual and rebound, so convert
                                // switches it to the followed image and clears its listener. A
                                // missing stat leaves it "", so the row is unchanged, and a
                                // missing msg gives an empty toast.
                                if (stat.equals("ok")) {
                                    item.eachother = 1;
                                    mAdapter.notifyItemChanged(position);
                                }

                                TipsUtil.showToast(mContext, msg);
                            } catch (JSONException | ClassCastException e) {
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Shows the HTTP response's message text as the toast.
                        TipsUtil.showToast(mContext, response.message());
                    }
                });
    }

}
