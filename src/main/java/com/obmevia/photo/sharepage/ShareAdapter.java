/*
 * Supplies the eight platform tiles of the share grid from two parallel arrays of titles and
 * icons, both indexed by grid position.
 */
package com.obmevia.photo.sharepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;

public class ShareAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The index order must match getPlatformName in ShareActivity and SharePopup, and shareIcons
     * must keep the same length and order, because getCount reads only this array's length.
     */
    private static String[] shareTitles = {"微信好友", "朋友圈", "新浪微博", "QQ好友", "QQ空间",
            "邮件", "易信好友", "短信"};

    private int[] shareIcons = {R.drawable.logo_wechat, R.drawable.logo_wechatmoments,
            R.drawable.logo_sinaweibo, R.drawable.logo_qq, R.drawable.logo_qzone,
            R.drawable.logo_email, R.drawable.logo_yixin, R.drawable.logo_shortmessage};

    public ShareAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shareTitles.length;
    }

    /**
     * Returns no item and id 0; the click handlers work from the position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Rows are recycled, but the children are looked up again on every bind because no holder
        // is kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_item, null);
        }

        ImageView shareIcon = convertView.findViewById(R.id.share_icon);
        TextView shareTitle = convertView.findViewById(R.id.share_title);
        shareIcon.setImageResource(shareIcons[position]);
        shareTitle.setText(shareTitles[position]);
        return convertView;
    }
}
