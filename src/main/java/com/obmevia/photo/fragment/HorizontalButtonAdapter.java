/*
 * Shows home buttons as a RecyclerView row of items, each with an icon and a label, and opens each
 * button's deep link on click. onCreateViewHolder and onBindViewHolder hand off to
 * createButtonViewHolder and bindViewHolder. Those inflate the item layout and fill it from the
 * list given at construction.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggplantIconUtil;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.List;

public class HorizontalButtonAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private List<HomeButton> buttons;


    public HorizontalButtonAdapter(Context context, List<HomeButton> buttons) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.buttons = buttons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createButtonViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ButtonViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    /**
     * Caches the three views an item needs, so binding skips repeated lookups.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView mText;
        public LinearLayout layoutView;
        public ButtonViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ButtonViewHolder createButtonViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        ButtonViewHolder viewHolder;
        // Inflated with the parent for its layout params but not attached, because the
        // RecyclerView adds it itself.
        convertView = mInflater.inflate(R.layout.horizontal_button_item, parent,false);
        viewHolder = new ButtonViewHolder(convertView);
        viewHolder.layoutView = (LinearLayout) convertView.findViewById(R.id.horizontal_button_item_layout);
        viewHolder.iconView = (ImageView) convertView.findViewById(R.id.horizontal_button_item_image);
        viewHolder.mText = (TextView) convertView.findViewById(R.id.horizontal_button_item_text);
        return viewHolder;
    }

    public void bindViewHolder(ButtonViewHolder viewHolder, final int position) {
        // The cast requires the item layout to sit directly inside a FrameLayout.
        FrameLayout.LayoutParams layoutLp = (FrameLayout.LayoutParams) viewHolder.layoutView.getLayoutParams();
        // Only the first item gets a 14dp left margin. The others are set back to 0 because
        // holders are reused across positions.
        if(position==0){
            layoutLp.leftMargin = DisplayUtil.dip2px(mContext,14f);
        }else {
            layoutLp.leftMargin = DisplayUtil.dip2px(mContext,0f);
        }
        viewHolder.layoutView.setLayoutParams(layoutLp);
        final HomeButton button = buttons.get(position);

        if(!button.getImageurl().equals("")){
            ImageLoader.getInstance().displayImage(button.getImageurl(),viewHolder.iconView);
        }else{
            if(button.getImageindex() < EggplantIconUtil.COUNT) {
                ImageLoader.getInstance().displayImage("drawable://" + EggplantIconUtil.getDrawableId(button.getImageindex()), viewHolder.iconView);
            }
        }

        viewHolder.mText.setText(button.getText());

        final String uri = button.getUri();
        final String text = button.getText();
        viewHolder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkIntent i = new DeepLinkIntent(mContext, uri);
                i.putExtra("title", text);
                // The screen opens only when the deep link resolves; mContext must be an Activity
                // for the transition.
                if (i.handled) {
                    mContext.startActivity(i);
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }
            }
        });
    }
}
