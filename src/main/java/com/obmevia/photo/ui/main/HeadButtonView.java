/*
 * A FrameLayout that shows up to two rows of shortcut buttons built from a list of ADBean items,
 * plus a message banner that can be dismissed. Every constructor ends in init(), which inflates
 * the layout, caches the banner views and hides the banner. setData rebuilds both button rows on
 * each call, and showMessage and hideMessage toggle the banner. Buttons and the banner open their
 * targets through WrapIntent, and only when WrapIntent reports the address as valid.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevia.photo.R;
import com.obmevia.photo.model.ADBean;
import com.obmevia.photo.model.TipBean;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import java.util.List;

public class HeadButtonView extends FrameLayout {

    private Context mContext;

    private LinearLayout headMessageLL;

    private ImageView headMessageProfile;
    private TextView headMessageInfo;

    public HeadButtonView(Context context) {
        // Chains to the three-argument constructor so init() runs on every construction path.
        this(context, null);
    }

    public HeadButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.head_button_layout, this, true);

        headMessageLL = findViewById(R.id.head_message_ll);
        headMessageProfile = findViewById(R.id.head_message_profile);
        headMessageInfo = findViewById(R.id.head_message_info);

        // The banner stays hidden until showMessage receives a non-null bean.
        hideMessage();
    }

    public void setData(List<ADBean> list) {
        LinearLayout row1LL = findViewById(R.id.button_row1);
        LinearLayout row2LL = findViewById(R.id.button_row2);

        // Clearing both rows makes a repeated setData call replace the buttons rather than add to
        // them.
        row1LL.removeAllViews();
        row2LL.removeAllViews();


        // The second row shows only for more than four items. With 6 items, row one gets four
        // buttons and row two gets two.
        if (list.size() <= 4) {
            row2LL.setVisibility(View.GONE);
        } else {
            row2LL.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < list.size(); i++) {
            // Declared final so the click listener below can capture it.
            final ADBean adBean  = list.get(i);

            //定义item

            LinearLayout itemLayout =new LinearLayout(mContext);
            // Zero width with weight 1 splits a row's width equally among its buttons. Two buttons
            // in a row each take half.
            LinearLayout.LayoutParams ilLps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            ilLps.weight=1;
            itemLayout.setGravity(Gravity.CENTER);
            itemLayout.setLayoutParams(ilLps);

            View itemView;
            itemView= LayoutInflater.from(mContext).inflate(R.layout.head_button_view,null,false);

            ImageView btnIv = itemView.findViewById(R.id.button_image);
            // The image address is a fixed base path followed by the bean's pic_ad value.
            Glide.with(getContext()).load("http://oss-cn-hangzhou.aliyuncs.com/app-pic/"+adBean.pic_ad).into(btnIv);
            TextView btnTv = itemView.findViewById(R.id.button_text);
            btnTv.setText(adBean.title);

            itemLayout.addView(itemView);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean's title goes along as an extra. If uri_ad is not a valid address,
                    // the tap does nothing.
                    WrapIntent intent = new WrapIntent(mContext,adBean.uri_ad);
                    if(intent.valid){
                        intent.putExtra("title",adBean.title);
                        mContext.startActivity(intent);
                    }
                }
            });


            // Indexes 0 to 3 fill row one and every later index goes to row two, so row two has no
            // size limit.
            if (i < 4) {
                row1LL.addView(itemLayout);
            } else {
                row2LL.addView(itemLayout);
            }
        }
    }


    /**
     * 显示消息提示
     *
     * @param tipBean 消息跳转标识
     */
    public void showMessage(final TipBean tipBean) {
        // A null bean hides the banner instead of showing it.
        if (tipBean == null) {
            headMessageLL.setVisibility(GONE);
        } else {
            headMessageLL.setVisibility(VISIBLE);
            headMessageLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WrapIntent intent = new WrapIntent(mContext, tipBean.uri);
                    if (intent.valid) {
                        mContext.startActivity(intent);
                    }
                    // The banner hides after a tap whether or not the target could be opened.
                    hideMessage();
                }
            });
            QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/app-pic/" + tipBean.img, headMessageProfile);
            headMessageInfo.setText(tipBean.txt);
        }
    }

    /**
     * 隐藏消息
     */
    public void hideMessage() {
        headMessageLL.setVisibility(GONE);
    }


    /**
     * Types above 4 wrap modulo 5 onto the five icons, so 7 gives btn_icon_2. A negative type
     * matches no case and returns 0.
     */
    private int getResId(int type) {
        int typeNew = type;
        if (type > 4) {
            typeNew = type % 5;
        }
        int res = 0;
        switch (typeNew) {
            case 0:
                res = R.drawable.btn_icon_0;
                break;
            case 1:
                res = R.drawable.btn_icon_1;
                break;
            case 2:
                res = R.drawable.btn_icon_2;
                break;
            case 3:
                res = R.drawable.btn_icon_3;
                break;
            case 4:
                res = R.drawable.btn_icon_4;
                break;
        }

        return res;
    }
}
