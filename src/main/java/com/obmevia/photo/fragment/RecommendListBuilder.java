/*
 * Builds a refreshable list of home recommendations with two kinds of row, task cards and image
 * ads, optionally topped by two header views. buildListView fills a RecommendAdapter from the
 * given list. The adapter's getView inflates a layout per type and calls bindTaskItem or
 * bindAdItem. A click on either kind goes through sendClickMessage to the handler given at
 * construction. The list passed to buildListView stays shared with the refresh callbacks, which
 * rebuild the rows from it.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.data.TaskManager;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendListBuilder {
    /**
     * These fields are static, so each new builder replaces the application and context seen by
     * every instance.
     */
    private static PhotoApplication app = null;
    private static Context sContext;
    private List<HomeRecommend> recommends = new ArrayList<HomeRecommend>();
    private TaskManager dataManager;
    /**
     * Receives the click messages sent by sendClickMessage.
     */
    private Handler mHandler;

    public RecommendListBuilder(Context context,PhotoApplication app, Handler handler){
        this.sContext = context;
        this.app = app;
        // The task manager is read from app here, so app must not be null.
        this.dataManager = this.app.getTaskManager();
        this.mHandler = handler;
    }

    /**
     * Header views are added before setAdapter, and null ones are skipped.
     */
    public RefreshListView buildListView(View view1,View view2, List<HomeRecommend> datas){
        this.recommends = datas;
        final RefreshListView listView = new RefreshListView(sContext);
        final RecommendAdapter adapter = new RecommendAdapter(sContext);
        if(view1 != null)
            listView.addHeaderView(view1);
        if(view2 != null)
            listView.addHeaderView(view2);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(sContext.getResources().getColor(R.color.qiezi_lightgray)));
        // A divider height of 0 hides the divider; rows are separated by each item's own line view
        // instead.
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.clear();
        // With at most 40 items it calls removeHeader and removeFooter and selects row 0; with
        // more than 40, selection starts at row 1.
        if (recommends.size() <= 40) {
            listView.removeHeader();
            listView.removeFooter();
            listView.setSelection(0);
        } else {
            listView.setSelection(1);
        }
        // Adds one adapter item per recommendation, in list order.
        for (int i = 0; i < recommends.size(); i++) {
            HomeRecommend recommend = recommends.get(i);
            adapter.add(new RecommendItem(recommend));
        }

        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
                return null;
            }

            // Rebuilds every row from the current recommends list rather than from data, then
            // resets the footer.
            @Override
            public void onDataFetched(Object data) {
                adapter.clear();
                for (int i = 0; i < recommends.size(); i++) {
                    HomeRecommend recommend = recommends.get(i);
                    adapter.add(new RecommendItem(recommend));
                }
                adapter.notifyDataSetChanged();
                listView.resetFooter();
            }

            @Override
            public void onLoadMore() {
                onDataFetched(null);
            }
        });

        return listView;
    }

    /**
     * Wraps one recommendation as an adapter item.
     */
    private class RecommendItem {
        public HomeRecommend recommend;

        public RecommendItem(HomeRecommend recommend) {
            this.recommend = recommend;
        }
    }

    public class RecommendAdapter extends ArrayAdapter<RecommendItem> {
        public RecommendAdapter(Context context) {
            // Resource id 0 goes unused because getView inflates its own layouts.
            super(context, 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Type ad maps to 1, while task and any other type map to 0, matching a
            // getViewTypeCount of 2. getType must not return null.
            return getItem(position).recommend.getType().equals("task") ? 0 :
                    getItem(position).recommend.getType().equals("ad") ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
                          return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendViewHolder viewHolder = null;
            // New views get a holder stored as their tag, and recycled views of the same type
            // reuse it.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = LayoutInflater.from(sContext).inflate(R.layout.home_recommend_list_item, null);
                    viewHolder = createHolder(convertView,"task");
                } else if(getItemViewType(position) == 1) {
                    convertView = LayoutInflater.from(sContext).inflate(R.layout.layout_ad, null);
                    viewHolder = createHolder(convertView,"ad");
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecommendViewHolder) convertView.getTag();
            }
            if (getItemViewType(position) == 0) {
                bindTaskItem(viewHolder, getItem(position).recommend, position);
            } else  if (getItemViewType(position) == 1) {
                bindAdItem(viewHolder, getItem(position).recommend, position);
            }
            return convertView;
        }

        /**
         * Fills only the fields that the given layout type has; the rest stay null.
         */
        private RecommendViewHolder createHolder(View convertView,String type) {
            RecommendViewHolder viewHolder = new RecommendViewHolder();
            if(type.equals("task")){
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.home_recommend_list_item);
                viewHolder.logoView = (ImageView) convertView.findViewById(R.id.home_recommend_list_item_logo);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.home_recommend_list_item_title);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.home_recommend_list_item_des);
                viewHolder.pvView = (TextView) convertView.findViewById(R.id.home_recommend_list_item_pv);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.home_recommend_list_item_price);
                viewHolder.lineView = convertView.findViewById(R.id.home_recommend_list_item_line);
            } else if(type.equals("ad")){
                viewHolder.adImageView = (ImageView) convertView.findViewById(R.id.ad_view);
                viewHolder.lineView = convertView.findViewById(R.id.ad_view_line);
                viewHolder.adLayout = (LinearLayout) convertView.findViewById(R.id.ad_item_layout);
            }
            return viewHolder;
        }

        class RecommendViewHolder {
            public RelativeLayout itemLayout;
            public ImageView adImageView;
            public LinearLayout adLayout;
            public ImageView logoView;
            public TextView tvTitle;
            public TextView descView;
            public TextView pvView;
            public TextView priceView;
            public View lineView;
        }
    }

    /**
     * Fills a task row with the logo if set, the title, the view count with a suffix, the price
     * with a currency prefix and the description; clicks go to sendClickMessage.
     */
    public void bindTaskItem(RecommendAdapter.RecommendViewHolder viewHolder, final HomeRecommend recommend, int position) {
        if (recommend != null && viewHolder != null) {
            if(!StringUtils.isEmpty(recommend.getLogo())){
                ImageLoader.getInstance().displayImage(recommend.getLogo(),viewHolder.logoView);
            }
            viewHolder.tvTitle.setText(recommend.getTitle());
            viewHolder.pvView.setText(recommend.getPv()+"次浏览");
            viewHolder.priceView.setText("￥"+recommend.getPrice());
            viewHolder.descView.setText(recommend.getDes());

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClickMessage(recommend);
                }
            });
        }

        // The line under the last row is hidden. position counts adapter rows, so it hides when
        // position is recommends.size() - 1.
        if(position+1 == recommends.size()){
            viewHolder.lineView.setVisibility(View.GONE);
        }else{
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills an ad row: the logo is the ad image, and price and pv are read as its width and
     * height.
     */
    public void bindAdItem(RecommendAdapter.RecommendViewHolder viewHolder, final HomeRecommend recommend, int position) {
        if (recommend != null && viewHolder != null) {
            if(!StringUtils.isEmpty(recommend.getLogo())){
                ImageLoader.getInstance().displayImage(recommend.getLogo(),viewHolder.adImageView);
            }
            // The height is scaled to the display width while keeping the ratio; width 750 and
            // height 200 on a 1080-wide display give 288. Both values must parse as integers and
            // width must be nonzero, or parseInt or the division throws.
            if(!StringUtils.isEmpty(recommend.getPrice()) && !StringUtils.isEmpty(recommend.getPv())) {
                int width = Integer.parseInt(recommend.getPrice());
                int height = Integer.parseInt(recommend.getPv());
                LinearLayout.LayoutParams adLp = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                adLp.height = height * DisplayUtil.getDisplayWidthPixels(sContext) / width;
                viewHolder.adImageView.setLayoutParams(adLp);
            }
            viewHolder.adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClickMessage(recommend);
                }
            });
        }

        // Sets 6dp side margins, 6dp vertical padding and a white background on every bind.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DisplayUtil.dip2px(sContext,6);
        layoutParams.rightMargin =DisplayUtil.dip2px(sContext,6);
        int px=DisplayUtil.dip2px(sContext,6);
        viewHolder.adLayout.setPadding(0,px,0,px);
        viewHolder.adLayout.setLayoutParams(layoutParams);
        viewHolder.adLayout.setBackgroundColor(sContext.getResources().getColor(R.color.qiezi_white));
        if(position+1 == recommends.size()){
            viewHolder.lineView.setVisibility(View.GONE);
        }else{
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the recommendation as obj, with what set to 9, to the handler from the constructor;
     * that handler decides the action.
     */
    public void sendClickMessage(HomeRecommend recomment) {
        Message message = mHandler.obtainMessage();
        message.what = 9;
        message.obj = recomment;
        mHandler.sendMessage(message);
    }
}
