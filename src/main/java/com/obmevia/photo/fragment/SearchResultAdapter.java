/*
 * Shows search results in a list, drawing each SearchInfo as either a user entry with a round
 * avatar and badge or another kind of entry with a plain logo. getView inflates or recycles a row,
 * caches its views in a SearchItemHolder, binds the item with bindItem and attaches a click
 * listener that sends message 3 carrying the tapped item. Images are loaded through Universal
 * Image Loader, with relative paths joined onto the configured bucket host.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SearchInfo;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Used as given with no null check, so the caller must pass a non-null list; getCount and
     * getView read it directly.
     */
    private List<SearchInfo> mList;
    private net.tsz.afinal.bitmap.core.BitmapDisplayConfig displayConfig;
    private Handler mHandler;
    private boolean compact;

    public SearchResultAdapter(Context context, List<SearchInfo> list, Handler handler, boolean compact) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mList = list;
        // Sets up a fade that goes from half to full opacity over 300 ms.
        displayConfig = new net.tsz.afinal.bitmap.core.BitmapDisplayConfig();
        displayConfig.setAnimationType(0);
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(300);
        set.addAnimation(alphaAnimation);
        displayConfig.setAnimation(set);
        this.mHandler = handler;
        this.compact = compact;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, null);
            holder = buildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }
        bindItem(holder, mList.get(position));
        // A new listener is attached on every bind so a recycled row sends its current position;
        // the item is read from the list when the tap happens, so it is whatever sits at that
        // index then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage(3);
                msg.obj = mList.get(position);
                msg.sendToTarget();
            }
        });
        return convertView;
    }

    private void bindItem(SearchItemHolder holder, SearchInfo item) {
        String type = item.getType();
        String pic = item.getPic();
        int vip = item.getVip();
        String title = item.getTitle();
        String des = item.getDes();
        // With a null or empty type neither image branch runs, so a recycled row keeps the image
        // and visibility it had before.
        if (!StringUtils.isEmpty(type)) {
            // Only this one type string gets the round avatar with the badge; every other
            // non-empty type gets the plain logo view.
            if (type.equals("用户")) {
                holder.logoImage.setVisibility(View.GONE);
                holder.headerLayout.setVisibility(View.VISIBLE);
                String url = pic;
                if(!pic.contains("http://")){
                    url = "http://" + OssConfig.ossBucketHost + "/" + pic;
                }
                ImageLoader.getInstance().displayImage(url, holder.headerImage);

                // A vip value of 0 hides the badge; any other value shows it.
                if (vip == 0) {
                    holder.vipImage.setVisibility(View.GONE);
                } else {
                    holder.vipImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.logoImage.setVisibility(View.VISIBLE);
                holder.headerLayout.setVisibility(View.GONE);
                String url = pic;
                if(!pic.contains("http://")){
                    url = "http://" + OssConfig.ossBucketHost + "/" + pic;
                }
                ImageLoader.getInstance().displayImage(url, holder.logoImage);
            }
        }
        // The literal text "null" is treated the same as a missing value, so it is hidden rather
        // than shown.
        if (!StringUtils.isEmpty(title) && !title.equals("null")) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(des) && !des.equals("null")) {
            holder.desText.setVisibility(View.VISIBLE);
            holder.desText.setText(des);
        } else {
            holder.desText.setVisibility(View.GONE);
        }
    }

    class SearchItemHolder {
        ImageView logoImage;
        RelativeLayout headerLayout;
        CircleImageView headerImage;
        ImageView vipImage;
        TextView title;
        TextView desText;
    }

    /**
     * Looks up the six child views once per inflated row; recycled rows reuse the holder stored in
     * the view's tag.
     */
    private SearchItemHolder buildHolder(View convertView) {
        SearchItemHolder holder = new SearchItemHolder();
        holder.logoImage = (ImageView) convertView.findViewById(R.id.search_item_logo);
        holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.search_item_header_layout);
        holder.headerImage = (CircleImageView) convertView.findViewById(R.id.search_item_header);
        holder.vipImage = (ImageView) convertView.findViewById(R.id.search_item_header_vip);
        holder.title = (TextView) convertView.findViewById(R.id.search_item_title);
        holder.desText = (TextView) convertView.findViewById(R.id.search_item_des);
        return holder;
    }

}
