/*
 * A list adapter for recommendation items that turns taps into Handler messages. It can show one
 * item per row (type 2) or two items per row (type 1). getCount, getView and createViewHolder all
 * branch on the same type field, so the holder built for a recycled row matches the binding used
 * on it. Each bind attaches a fresh click listener that calls sendClickMessage. That method posts
 * what = 1, with the tapped HomeRecommend as obj, to the handler passed in at construction.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendAdapter2 extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<HomeRecommend> mList;
    private Handler mHandler ;
    /**
     * The layout mode: 2 means one item per row and 1 means two items per row. It starts at 2, and
     * no method in this class reassigns it.
     */
    private int type = 2;

    /**
     * A null list becomes an empty one, so getCount works before any data arrives. A non-null list
     * is kept by reference.
     */
    public HomeRecommendAdapter2(Context context, List<HomeRecommend> list, Handler handler) {
        mContext = context;

        inflater = LayoutInflater.from(context);
        if (list == null) {
            mList = new ArrayList<HomeRecommend>();
        } else {
            mList = list;
        }
        mHandler = handler;
    }


    @Override
    public int getCount() {
        // In pair mode the count rounds up: 5 items give 3 rows, with the last row holding one
        // item. Any type other than 1 or 2 yields 0 rows.
        return type == 2 ? mList.size() : (type == 1 ? (mList.size() % 2 == 0 ?
                (mList.size() / 2) : (mList.size() / 2 + 1)) : 0);
    }

    @Override
    public Object getItem(int position) {
        return getRecommend(position);
    }

    public HomeRecommend getRecommend(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendHolder holder;
        // A view is inflated only when no recycled view is offered. The holder is stored as the
        // view's tag so later binds reuse the children already looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_video_fragment_item2, null);
            holder = createViewHolder(convertView, type);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        if (type == 2) {
            bindSingle(holder, getRecommend(position), position);
        } else if (type == 1) {
            // Row n shows items 2n and 2n+1. For the last row of an odd-sized list the second
            // index is past the end, so null is passed and bindPair hides the second slot.
            bindPair(holder, getRecommend(position * 2), position * 2 + 1 < mList.size() ? getRecommend
                    (position * 2 + 1) : null, position);
        }

        return convertView;
    }

    public void bindSingle(RecommendHolder holder, final HomeRecommend recommend, int position) {

        // The first row gets a 5 dp top margin on both the title and the logo. The casts require
        // both views to sit directly inside a FrameLayout in the item layout.
        if(position == 0){
            FrameLayout.LayoutParams  layoutParams =
                    (FrameLayout.LayoutParams)holder.title.getLayoutParams();
            layoutParams.topMargin = DisplayUtil.dip2px(mContext, 5);
            holder.title.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams  layoutParams2 =
                    (FrameLayout.LayoutParams)holder.logo.getLayoutParams();
            layoutParams2.topMargin = DisplayUtil.dip2px(mContext, 5);
            holder.logo.setLayoutParams(layoutParams2);
        }
        holder.title.setText(recommend.getTitle());
        // A missing or empty logo URL falls back to a bundled icon, so a recycled row does not
        // keep the previous item's image.
        if (!StringUtils.isEmpty(recommend.getLogo())) {
            ImageLoader.getInstance().displayImage(recommend.getLogo(),
                    holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.icon_qs);
        }
        // The listener is replaced on every bind, so a recycled view reports the item it currently
        // shows.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickMessage(recommend);
            }
        });

    }

    public void bindPair(RecommendHolder holder,
                         final HomeRecommend recommend1, final HomeRecommend recommend2, int position) {
        // The top view is shown only on row 0 and hidden on every other row, which also resets it
        // on recycled rows.
        if(position == 0){
            holder.shareTopView.setVisibility(View.VISIBLE);
        }else{
            holder.shareTopView.setVisibility(View.GONE);
        }
        if (recommend1 != null) {
            holder.item1Layout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(recommend1.getLogo())) {
                ImageLoader.getInstance().displayImage(recommend1.getLogo(),
                        holder.logo1);
            } else {
                holder.logo1.setImageResource(R.drawable.icon_qs);
            }
            holder.title1.setText(recommend1.getTitle());
            holder.name1.setText(recommend1.getPcount()+"段视频");
            holder.item1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClickMessage(recommend1);
                }
            });

        }else{
            holder.item1Layout.setVisibility(View.GONE);
        }
        // When the second item is absent, its slot is hidden and the method returns before
        // touching logo2, title2 or name2.
        if (recommend2 != null) {
            holder.item2Layout.setVisibility(View.VISIBLE);
        }else{
            holder.item2Layout.setVisibility(View.GONE);
            return;
        }
        if (!StringUtils.isEmpty(recommend2.getLogo())) {
            ImageLoader.getInstance().displayImage(recommend2.getLogo(),
                    holder.logo2);
        } else {
            holder.logo2.setImageResource(R.drawable.icon_qs);
        }
        holder.title2.setText(recommend2.getTitle());
        holder.name2.setText(recommend2.getPcount()+"段视频");
        holder.item2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickMessage(recommend2);
            }
        });

    }

    /**
     * Only the views for the given mode are looked up, and the other mode's fields stay null. A
     * holder therefore works only with the bind method of the mode it was built for.
     */
    private RecommendHolder createViewHolder(View view, int t) {
        RecommendHolder holder = new RecommendHolder();
        if (t == 2) {
            holder.logo = (ImageView) view.findViewById(R.id.logo);
            holder.title = (TextView) view.findViewById(R.id.title);
        } else if (t == 1) {
            holder.shareTopView = view.findViewById(R.id.task_share_video_item_top);
            holder.item1Layout = (RelativeLayout) view.findViewById(R.id.task_share_video_item_1);
            holder.logo1 = (ImageView) view.findViewById(R.id.task_share_video_item_logo_1);
            holder.name1 = (TextView) view.findViewById(R.id.task_share_video_item_name_1);
            holder.title1 = (TextView) view.findViewById(R.id.task_share_video_item_title_1);
            holder.item2Layout = (RelativeLayout) view.findViewById(R.id.task_share_video_item_2);
            holder.logo2 = (ImageView) view.findViewById(R.id.task_share_video_item_logo_2);
            holder.name2 = (TextView) view.findViewById(R.id.task_share_video_item_name_2);
            holder.title2 = (TextView) view.findViewById(R.id.task_share_video_item_title_2);
        }

        return holder;
    }

    /**
     * mHandler must be non-null by the time the user taps, because the message is obtained from
     * it.
     */
    public void sendClickMessage(HomeRecommend recommend) {
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = recommend;
        mHandler.sendMessage(msg);


    }


    /**
     * Unlike the constructor, this keeps the list exactly as given, so a caller must pass a
     * non-null list. The rows show the new data only after notifyDataSetChanged is called.
     */
    public void setList(List<HomeRecommend> list) {
        mList = list;
    }


    /**
     * One holder carries fields for both modes, and createViewHolder fills only the group for its
     * mode.
     */
    class RecommendHolder {
        public ImageView logo;
        public TextView title;
        public View shareTopView;
        public RelativeLayout item1Layout;
        public ImageView logo1;
        public TextView title1;
        public TextView name1;
        public RelativeLayout item2Layout;
        public ImageView logo2;
        public TextView title2;
        public TextView name2;
    }


}
