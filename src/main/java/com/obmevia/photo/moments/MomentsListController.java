/*
 * Builds and drives a pull-to-refresh feed of moments: createView wraps a MomentsAdapter in a
 * RefreshListView, fills it with the supplied moments, and wires refresh and load-more to signed
 * HTTP GETs whose responses are read into the shared TaskListResponse. Each row is filled by
 * bindItem, which sets the follow or reward button, avatars, a description with red award text and
 * in-app links, a row of reward avatars, and a photo grid served by PhotoGridAdapter. No user
 * action is handled here. Each one is posted to the caller's Handler as a Message: its what code
 * names the action, and arg1 and obj carry the ids, list or view. createView must run before
 * reloadData or refresh, since both use the adapter and list it creates.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TypePopupWindow;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MomentsListController {

    /**
     * Static, as is mContext, yet assigned by the constructor, so all instances share the
     * application and context passed most recently.
     */
    private static PhotoApplication app = null;

    /**
     * Receives every click Message this class posts; the owner of the handler decides what each
     * what code does.
     */
    private Handler mHandler;

    private static Context mContext;

    private MomentsAdapter adapter;

    private RefreshListView refreshList;

    /**
     * Shared response store: a refresh clears and refills it, load-more reads a further page into
     * it, and the rows are always rebuilt from its getTasks list.
     */
    private TaskListResponse dataSource;

    /**
     * The moments currently shown; replaced by dataSource.getTasks() after each fetch.
     */
    private List<Moment> moments;

    /**
     * Source of the selected type id sent with every fetch.
     */
    private TypePopupWindow typeProvider;

    private BitmapDisplayConfig displayConfig;

    private DisplayImageOptions displayOptions;

    public MomentsListController(Context context, PhotoApplication application, TaskListResponse dataSource, List<Moment> moments, Handler handler, TypePopupWindow typeProvider) {
        this.mContext = context;
        this.app = application;
        this.mHandler = handler;
        this.dataSource = dataSource;
        this.moments = moments;
        this.typeProvider = typeProvider;

        displayConfig = new BitmapDisplayConfig();
        displayConfig.setAnimationType(0);
        displayConfig.setAnimation(new AnimationSet(true));


        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Creates the list, fills it from the constructor's moments, and attaches refresh, load-more
     * and scroll handling before returning it to the caller.
     */
    public RefreshListView createView() {
        refreshList = new RefreshListView(mContext);
        adapter = new MomentsAdapter(mContext);

        refreshList.setAdapter(adapter);
        refreshList.setDividerHeight(0);
        refreshList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        adapter.clear();
        // With fewer than 4 moments the pull header is removed and the footer reset; onDataFetched
        // adds the header back once a fetch yields at least 4.
        if(moments.size() < 4) {
            refreshList.removeHeader();
            refreshList.resetFooter();
        }
        for (Moment m : moments) {
            adapter.add(new MomentItem(m));
        }
        refreshList.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
                // Template URL whose uppercase words are replaced as plain text before signing.
                String url = "https://www.moments-app.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

                // A refresh always restarts at offset 0 with a page of 10 for the type chosen in
                // typeProvider; type 3, for example, gives b=0&s=10&type=3.
                url = url.replace("BEGIN", "0").replace("STEP", "10").replace("TYPE_ID", "" + typeProvider.getSelectedId());

                // The URL is signed after the placeholders are filled, so any change to the query
                // must be made before this call.
                String signedUrl = app.buildSignedUrl(url);

                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
                // The session cookie from the application is attached as a Cookie header on every
                // fetch.
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(signedUrl, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Clears before reading so a refresh replaces the data, unlike onLoadMore,
                        // which reads into what is already there.
                        dataSource.clear();
                        dataSource.readData((String) o);

                        // The list is told the refresh is done only after the response has been
                        // read.
                        refreshList.refreshDone();
                    }
                    public void onFailure(Throwable t, int strMsg, String desc) {
                        refreshList.refreshFailed();
                        Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
                // The request is asynchronous, so nothing is returned here; the result arrives in
                // the callbacks above.
                return null;
            }

            @Override
            public void onDataFetched(Object result) {
                // Rebuilds every row from the data source rather than updating rows in place, so
                // the row order follows getTasks().
                adapter.clear();
                moments = dataSource.getTasks();
                for (Moment m : moments) {
                    adapter.add(new MomentItem(m));
                }
                adapter.notifyDataSetChanged();
                refreshList.resetFooter();
                // Restores the pull header once there are at least 4 moments, then selects
                // position 1, the first row after the header.
                if(moments.size() >= 4 && refreshList.getHeaderViewsCount() == 0) {
                    refreshList.addHeader();
                    refreshList.setSelection(1);
                }
            }

            @Override
            public void onLoadMore() {
                String url = "https://www.moments-app.example/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                // Load-more continues from dataSource.getBegin(), with the same page size of 10
                // and the same type; after a first page of 10, for example, this would be b=10 if
                // getBegin returns 10.
                url = url.replace("BEGIN", "" + dataSource.getBegin())
                        .replace("STEP", "10")
                        .replace("TYPE_ID", "" + typeProvider.getSelectedId());

                String signedUrl = app.buildSignedUrl(url);

                FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
                finalHttp.addHeader("Cookie", app.getCookieJson());
                finalHttp.get(signedUrl, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // No clear here: the new page is read into the existing data, then every
                        // row is rebuilt from all of it.
                        dataSource.readData((String) o);
                        onDataFetched(null);
                    }
                    public void onFailure(Throwable t, int strMsg, String desc)
                    {
                        // On failure the rows are rebuilt from unchanged data, which also resets
                        // the footer, and then the network error toast is shown.
                        onDataFetched(null);
                        Toast.makeText(mContext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Starts with position 1 selected so the first moment, not the header, is at the top.
        refreshList.setSelection(1);
        // Image loading pauses while scrolling and while flinging; each scroll event is still
        // forwarded to refreshList, which needs it too.
        refreshList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                refreshList.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }));

        return refreshList;
    }

    /**
     * Click span laid over web links in a description, so that a tap opens a qzweb deep link built
     * from the URL.
     */
    private class LinkSpan extends ClickableSpan {

        private String url;

        LinkSpan(String url){
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            DeepLinkIntent deepintent = new DeepLinkIntent(mContext, "qzweb://1&/&" + url.replaceAll("http://", "").replaceAll("https://", ""));
            if (url.contains("http://")) {     //http连接标记为1
                deepintent.putExtra("isHttp", 1);
            } else if (url.contains("https://")) { //https连接标记为2
                deepintent.putExtra("isHttp", 2);
            }
            // The activity is started only when DeepLinkIntent reports the link as handled;
            // otherwise the tap does nothing.
            if (deepintent.handled){
            mContext.startActivity(deepintent);}
        }
    }

    /**
     * Array-backed row adapter over MomentItem wrappers; rows are recycled, so bindItem must reset
     * every view it touches.
     */
    public class MomentsAdapter extends ArrayAdapter<MomentItem> {

        public MomentsAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MomentViewHolder holder;

            View itemView = convertView;
            // Inflates a row and caches its child views in a holder only when no recycled view is
            // offered; a recycled row reuses the holder kept in its tag.
            if (itemView == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_qiezi_moments_item, null);

                holder = createHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (MomentViewHolder) itemView.getTag();
            }

            final Moment moment = getItem(position).task;

            bindItem(holder, moment);

            // The listener is replaced on each bind so a recycled row posts the id of the moment
            // it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendItemClick(moment.getTaskId());
                }
            });

            return itemView;
        }

        /**
         * Looks up each child view once per inflated row so binding avoids repeated findViewById
         * calls.
         */
        private MomentViewHolder createHolder(View itemView) {
            MomentViewHolder holder = new MomentViewHolder();

            holder.followButton = (ImageView) itemView.findViewById(R.id.moments_item_btn_follow);
            holder.publisherAvatar = (CircleImageView) itemView.findViewById(R.id.moments_item_publisher_header);
            holder.publisherName = (TextView) itemView.findViewById(R.id.moments_item_publisher_name);
            holder.publishTime = (TextView) itemView.findViewById(R.id.moments_item_publisher_time);
            holder.description = (TextView) itemView.findViewById(R.id.moments_item_publish_description);

            holder.rewardsHeader = (LinearLayout) itemView.findViewById(R.id.moments_item_rewards_header);
            holder.rewardAvatar1 = (CircleImageView) itemView.findViewById(R.id.header1);
            holder.rewardAvatar2 = (CircleImageView) itemView.findViewById(R.id.header2);
            holder.rewardAvatar3 = (CircleImageView) itemView.findViewById(R.id.header3);
            holder.rewardAvatar4 = (CircleImageView) itemView.findViewById(R.id.header4);
            holder.rewardAvatar5 = (CircleImageView) itemView.findViewById(R.id.header5);
            holder.rewardAvatar6 = (CircleImageView) itemView.findViewById(R.id.header6);
            holder.rewardAvatar7 = (CircleImageView) itemView.findViewById(R.id.header7);
            holder.rewardAvatar8 = (CircleImageView) itemView.findViewById(R.id.header8);
            holder.rewardAvatar9 = (CircleImageView) itemView.findViewById(R.id.header9);
            holder.rewardsGrid = (GridView) itemView.findViewById(R.id.moments_item_rewards_picture);

            holder.shareButton = (LinearLayout) itemView.findViewById(R.id.moments_item_share_btn);
            holder.commentButton = (LinearLayout) itemView.findViewById(R.id.moments_item_comment_btn);
            holder.praiseButton = (LinearLayout) itemView.findViewById(R.id.moments_item_praise_btn);

            holder.praiseIcon = (ImageView) itemView.findViewById(R.id.moments_item_praise_img);
            holder.praiseCount = (TextView) itemView.findViewById(R.id.moments_item_praise_num);
            holder.commentCount = (TextView) itemView.findViewById(R.id.moments_item_comment_num);
            holder.shareCount = (TextView) itemView.findViewById(R.id.moments_item_share_num);

            return holder;
        }

        /**
         * Cached child views of one row, filled by createHolder and kept in the row's tag.
         */
        class MomentViewHolder {
            ImageView followButton;
            CircleImageView publisherAvatar;
            TextView publisherName;
            TextView publishTime;
            LinearLayout rewardsHeader;
            LinearLayout shareButton;
            LinearLayout commentButton;
            LinearLayout praiseButton;

            GridView rewardsGrid;

            TextView shareCount;
            ImageView praiseIcon;
            TextView praiseCount;
            TextView commentCount;

            CircleImageView rewardAvatar1;
            CircleImageView rewardAvatar2;
            CircleImageView rewardAvatar3;
            CircleImageView rewardAvatar4;
            CircleImageView rewardAvatar5;
            CircleImageView rewardAvatar6;
            CircleImageView rewardAvatar7;
            CircleImageView rewardAvatar8;
            CircleImageView rewardAvatar9;

            TextView description;
        }
    }

    /**
     * Fills one row from a moment; a null moment leaves the recycled views as they were. The photo
     * list is read for the reward avatars before the add-photo entry may be appended to it, so the
     * order of these blocks matters.
     */
    private void bindItem(MomentsAdapter.MomentViewHolder holder, Moment t) {
        final Moment task = t;
        if (task != null) {
            final int taskId = task.getTaskId();
            final int userId = task.getUserId();
            // On the user's own moment the button leads to payment, with the same icon in both
            // cases: give-money (what 11) when the award is 0 or less, reward (what 3) otherwise.
            // getAward must parse as a float here.
            if (task.getUserId() == app.getUserIndex()) {
                if (Float.parseFloat(task.getAward()) <= 0) {
                    holder.followButton.setVisibility(View.VISIBLE);
                    holder.followButton.setImageResource(R.drawable.give_money);
                    holder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendGiveMoneyClick(taskId);
                        }
                    });
                } else {
                    holder.followButton.setVisibility(View.VISIBLE);
                    holder.followButton.setImageResource(R.drawable.give_money);
                    holder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendRewardClick(taskId);
                        }
                    });
                }
            } else {
                // On another user's moment the button shows followed or follow by the yes flag and
                // posts a follow message (what 2) with the publisher's user id.
                holder.followButton.setVisibility(View.VISIBLE);

                if (task.getFollow().equals("yes")) {
                    holder.followButton.setImageResource(R.drawable.followed);
                } else {
                    holder.followButton.setImageResource(R.drawable.follow);
                }
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFollowClick(userId);
                    }
                });
            }

            if (!task.getFace().equals("")) {
                ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + task.getFace(), holder.publisherAvatar);
                holder.publisherAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendHeadClick(v, userId);
                    }
                });
            } else {
                // Cancels any pending load for this recycled view so a late image from a previous
                // moment does not replace the logo, and removes the profile click.
                ImageLoader.getInstance().cancelDisplayTask(holder.publisherAvatar);
                holder.publisherAvatar.setImageResource(R.drawable.applogo9);
                holder.publisherAvatar.setOnClickListener(null);
            }

            holder.publisherName.setText(task.getNickname());
            holder.publishTime.setText(formatTime(task.getTime()));
            float price = Float.parseFloat(task.getAward());
            // The award is shown with two decimals, so 12.5 becomes 12.50.
            DecimalFormat dFormat = new DecimalFormat("0.00");
            String priceStr = dFormat.format(price);
            SpannableStringBuilder ssbLinkText;
            if (price > 0) {
                // Colours the price red from the space before ￥ up to, but not including, the
                // closing bracket. For a des of abc and an award of 12.5 the text is abc  (打赏
                // ￥12.50), and the span runs from index 8 up to the bracket at 15.
                ssbLinkText= new SpannableStringBuilder(task.getDes() + "  (打赏 ￥" + priceStr + ")");
                ssbLinkText.setSpan(new ForegroundColorSpan(Color.RED), task.getDes().length() + 5, ssbLinkText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssbLinkText= new SpannableStringBuilder(task.getDes());
            }
            holder.description.setText(ssbLinkText);

            // Reads the text back after setText so any URLSpan the view holds can be found; each
            // non-tel link gets a LinkSpan over the same range, and phone links are left as they
            // are.
            CharSequence text = holder.description.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.description.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);

                for (URLSpan url : urls) {
                    if (url.getURL().indexOf("tel:") < 0) {
                        style.setSpan(new LinkSpan(url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                holder.description.setText(style);

            }

            // Avatars are rebuilt from scratch on every bind because the row may be recycled.
            holder.rewardsHeader.removeAllViews();
            if (task.getPhotoList().size() > 0) {
                long s2 = System.currentTimeMillis();
                holder.rewardsHeader.setVisibility(View.VISIBLE);
                // Sized so that nine avatars fit across the screen after 90dp of other space. On a
                // 1080px screen where 90dp is 270px, this gives (1080 - 270) / 9 = 90px squares,
                // each with a 5dp right margin.
                int rewardAvatarWidth = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 90)) / 9;
                for(MomentPhoto photo : task.getPhotoList()) {
                    // Skips the add-photo entry, which has no uploader.
                    if (photo.getPhotoid() == -1)
                        continue;
                    CircleImageView iv = new CircleImageView(mContext);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rewardAvatarWidth, rewardAvatarWidth);
                    params.rightMargin = DisplayUtil.dip2px(mContext, 5);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setLayoutParams(params);
                    // Loads the uploader's face into the avatar only when the photo has a
                    // non-empty thumb.
                    if (photo.getThumb() != null && !photo.getThumb().equals("")) {
                        ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + photo.getFace(), iv);
                    }
                    // Each avatar posts a head-click message (what 9) with that photo's uploader
                    // id.
                    final int uid = photo.getUid();
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendHeadClick(v, uid);
                        }
                    });
                    holder.rewardsHeader.addView(iv);
                }
                long e2 = System.currentTimeMillis();
                Log.v("getItem", "应赏者" + (e2 - s2));
            } else
                holder.rewardsHeader.setVisibility(View.GONE);
            // On a rebind the list may hold only the add-photo entry appended on an earlier bind,
            // so the header is hidden in that case too.
            if(task.getPhotoList().size() == 1 && task.getPhotoList().get(0).getPhotoid() == -1)
                holder.rewardsHeader.setVisibility(View.GONE);

            List<MomentPhoto> originalContent = task.getPhotoList();
            // Fewer than 9 entries leaves room for another picture, so an entry with photoid -1
            // and this task id is appended to the moment's own list. The contains check, which
            // relies on MomentPhoto equality, keeps later rebinds from appending a second one.
            if(originalContent.size() < 9) {
                MomentPhoto addPhoto = new MomentPhoto();
                addPhoto.setPhotoid(-1);
                addPhoto.setTaskid(task.getTaskId());

                if(!originalContent.contains(addPhoto))
                    originalContent.add(addPhoto);
            }

            // One grid row per 3 entries, rounded up and counting the add-photo entry; 4 entries
            // give 2 rows and a height of twice 100dp.
            int photoRowCount = (int)Math.ceil(originalContent.size() / 3.0f);

            ViewGroup.LayoutParams params = holder.rewardsGrid.getLayoutParams();
            params.height = photoRowCount * DisplayUtil.dip2px(mContext, 100);
            holder.rewardsGrid.setLayoutParams(params);

            // A new grid adapter is made on each bind over the same list, tagged with the picture
            // type that the add-photo click sends.
            PhotoGridAdapter photoAdapter = new PhotoGridAdapter(task.getPhotoList());
            photoAdapter.setTaskTag(task.getPicType());
            holder.rewardsGrid.setAdapter(photoAdapter);
            holder.rewardsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sends the whole list and the tapped position (what 8); the position may
                    // point at the add-photo entry.
                    sendPhotoClick(task.getPhotoList(), position);
                }
            });

            // A count of "0" shows the action label instead of the number; comments and praise
            // follow the same rule below.
            if (task.getShare().equals("0")) {
                holder.shareCount.setText("分享");
            } else {
                holder.shareCount.setText(task.getShare());
            }

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendShareClick(taskId);
                }
            });

            if (task.getDiscussTotal().equals("0")) {
                holder.commentCount.setText("评论");
            } else {
                holder.commentCount.setText(task.getDiscussTotal());
            }
            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCommentClick(taskId);
                }
            });

            // A totalCount of 0 is treated as not yet praised and picks the empty icon.
            if (task.getTotalCount() == 0) {
                holder.praiseIcon.setImageResource(R.drawable.icon_praise);
            } else {
                holder.praiseIcon.setImageResource(R.drawable.icon_praised);
            }

            if (task.getPraise().equals("0")) {
                holder.praiseCount.setText("赞");
            } else {
                holder.praiseCount.setText(task.getPraise());
            }

            // Updates the icon, the count and the moment itself before posting the praise message
            // (what 4). Writing totalCount and praise back to the moment keeps the new state when
            // the row is rebound.
            holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task.getTotalCount() == 0) {
                        holder.praiseIcon.setImageResource(R.drawable.icon_praised);
                        // No count yet (empty text or the 赞 label) becomes 1; otherwise the shown
                        // number is parsed and increased, so 3 becomes 4.
                        if (holder.praiseCount.getText() == null || holder.praiseCount.getText().toString().equals("") || holder.praiseCount.getText().toString().equals("赞")) {
                            holder.praiseCount.setText("1");
                        } else {
                            int praiseNum = Integer.parseInt(holder.praiseCount.getText().toString()) + 1;
                            holder.praiseCount.setText(praiseNum + "");
                        }
                        task.setTotalCount(1);
                        task.setPraise(holder.praiseCount.getText().toString());
                    } else {
                        holder.praiseIcon.setImageResource(R.drawable.icon_praise);
                        // Parses the shown count and lowers it by one; reaching 0, as from 1,
                        // shows the 赞 label instead.
                        int praiseNum = Integer.parseInt(holder.praiseCount.getText().toString()) - 1;
                        if (praiseNum > 0) {
                            holder.praiseCount.setText(praiseNum + "");
                        } else {
                            holder.praiseCount.setText("赞");
                        }
                        task.setTotalCount(0);
                        task.setPraise(holder.praiseCount.getText().toString());
                    }
                    sendPraiseClick(taskId);
                }
            });
        }
    }

    /**
     * Wrapper holding the moment for one adapter row.
     */
    private class MomentItem {
        public MomentItem(Moment task) {
            this.task = task;
        }

        public Moment task;
    }


    /**
     * Profile tap: what 9, with the user id in arg1 and the tapped view in obj.
     */
    public void sendHeadClick(View v, int id) {
        Message msg = mHandler.obtainMessage(9);

        msg.arg1 = id;
        msg.obj = v;
        msg.sendToTarget();
    }

    /**
     * Photo tap: what 8, with the grid position in arg1 and the full photo list in obj.
     */
    public void sendPhotoClick(List<MomentPhoto> list, int id) {
        Message msg = mHandler.obtainMessage(8);

        msg.arg1 = id;
        msg.obj = list;
        msg.sendToTarget();
    }


    /**
     * Row tap is what 7 with the task id. The senders below follow the same pattern with their own
     * codes: comment 6, share 5, praise 4, follow 2 with a user id, give-money 11 and reward 3.
     */
    public void sendItemClick(int taskId) {
        Message msg = mHandler.obtainMessage(7);

        msg.arg1 = taskId;
        msg.sendToTarget();
    }

    public void sendCommentClick(int taskId) {
        Message msg = mHandler.obtainMessage(6);

        msg.arg1 = taskId;
        msg.sendToTarget();
    }

    public void sendShareClick(int taskId) {
        Message msg = mHandler.obtainMessage(5);

        msg.arg1 = taskId;
        msg.sendToTarget();
    }

    public void sendPraiseClick(int taskId) {
        Message msg = mHandler.obtainMessage(4);

        msg.arg1 = taskId;
        msg.sendToTarget();
    }

    public void sendFollowClick(int userId) {
        Message msg = mHandler.obtainMessage(2);

        msg.arg1 = userId;
        msg.sendToTarget();
    }

    public void sendGiveMoneyClick(int taskId) {
        Message msg = mHandler.obtainMessage(11);

        msg.arg1 = taskId;
        msg.sendToTarget();
    }

    public void sendRewardClick(int taskId) {
        Message msg = mHandler.obtainMessage(3);

        msg.arg1 = taskId;
        msg.sendToTarget();
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into 今天 or 昨天 plus its time-of-day part, taken from index
     * 11, when it falls today or yesterday in local time. Older times, and strings that fail to
     * parse, come back unchanged.
     */
    private String formatTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        // Midnight today; moving one day back below gives the start of yesterday.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long startTime = calendar.getTimeInMillis();

        calendar.add(Calendar.DATE, -1);

        long yesterdayStart = calendar.getTimeInMillis();

        try {
            Date date = format.parse(time);

            // Any time at or after today's midnight counts as today, later times included.
            if (date.getTime() >= startTime) {
                time = "今天" + " " + time.substring(11, time.length());
            } else if (date.getTime() >= yesterdayStart && date.getTime() < startTime) {
                time = "昨天" + " " + time.substring(11, time.length());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Rebuilds the rows from the data source without a network call; createView must have run
     * first.
     */
    public void reloadData() {
        adapter.clear();
        moments = dataSource.getTasks();
        for (Moment m : moments) {
            adapter.add(new MomentItem(m));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter over a moment's photo list, holding the moment's own list object, so the
     * add-photo entry appended in bindItem shows up as a cell.
     */
    public class PhotoGridAdapter extends BaseAdapter {

        private List<MomentPhoto> mList = new ArrayList<MomentPhoto>();

        private String tag;

        public PhotoGridAdapter(List<MomentPhoto> list) {
            mList = list;
        }

        public void setTaskTag(String tag) {
            this.tag = tag;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The add-photo entry has id -1.
            return mList.get(position).getPhotoid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoGridHolder holder;

            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_qiezi_moments_photo_item, null);

                holder = createHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (PhotoGridHolder) itemView.getTag();
            }

            //最后一个项目是添加图片
            if (mList.get(position).getPhotoid() == -1) {
                // Add-photo cell: the entry is stored in the view's tag so the click handler reads
                // the task id from it, and it posts what 1 with the picture type as obj.
                holder.picture.setImageResource(R.drawable.add_pic);
                holder.picture.setTag(mList.get(position));
                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = mHandler.obtainMessage(1);
                        msg.arg1 = ((MomentPhoto)v.getTag()).getTaskid();
                        msg.obj = tag;
                        msg.sendToTarget();
                    }
                });
                // The price tag is reset because grid cells are recycled.
                holder.priceTag.setVisibility(View.GONE);
                holder.priceText.setText("");
            } else {
                MomentPhoto photo = mList.get(position);

                ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + photo.getThumb(), holder.picture);
                // A missing or "0" award hides the price tag; any other value is shown as it is
                // after ￥.
                if(StringUtils.isEmpty(photo.getAward()) || photo.getAward().equals("0")) {
                    holder.priceTag.setVisibility(View.GONE);
                    holder.priceText.setText("");
                } else {
                    holder.priceTag.setVisibility(View.VISIBLE);
                    holder.priceText.setText("￥ " + photo.getAward());
                }
            }

            return itemView;
        }

        public PhotoGridHolder createHolder(View itemView) {
            PhotoGridHolder holder = new PhotoGridHolder();

            holder.picture = (ImageView) itemView.findViewById(R.id.moments_item_add_pic);
            holder.priceTag = (RelativeLayout) itemView.findViewById(R.id.moments_item_price_tag);
            holder.priceText = (TextView) itemView.findViewById(R.id.moments_item_pic_price);

            return holder;
        }

        class PhotoGridHolder {
            ImageView picture;
            RelativeLayout priceTag;
            TextView priceText;
        }
    }

    /**
     * Delegates to the list's own refresh.
     */
    public void refresh() {
        refreshList.refresh();
    }

}
