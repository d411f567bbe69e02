/*
 * Renders one feed message as a card with a round avatar and text, and animates the inner card to
 * swap in new content. setBean caches the feed entry whose uri the click handler opens. doAnim
 * runs a MsgAnimation on the inner frame and writes the new message and avatar only once it ends,
 * while the public flags expose whether an animation is running or has ever started.
 */
package com.obmevia.photo.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.FrontPageBean;
import com.obmevia.photo.utils.viewanimator.MsgAnimation;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

public class MessageItem extends FrameLayout {
    private MsgAnimation animation;
    private FrameLayout view, view1;
    private ImageView img;
    private CircleImageView head;
    private TextView tv;
    private ObjectAnimator tvUpAnim, tvDownAnim, headUpAnim, headDownAnim, upAnim, downAnim;
    public boolean isStartAnim = false;
    public boolean isfirstStart = true;
    LayoutInflater inflater;
    private float startY;
    private FrontPageBean.FeedlistBean bean;
    /**
     * Copied from the bean in setBean; the click handler reads bean directly rather than these.
     */
    private String uid, nick, face, msg, uri;

    public MessageItem(@NonNull Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        intiView();
    }

    public MessageItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        intiView();
    }

    public MessageItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        intiView();
    }

    public void setBean(FrontPageBean.FeedlistBean bean) {
        this.bean = bean;
        if (bean != null) {
            face = bean.getFace();
            msg = bean.getMsg();
            nick = bean.getNick();
            uid = bean.getUid();
            uri = bean.getUri();
        }
    }

    void intiView() {
        // Inflated without a parent and then attached with addView, so the layout_ attributes on
        // the item layout's root are not applied.
        view = (FrameLayout) inflater.inflate(R.layout.item_message, null, false);
        view1 = (FrameLayout) view.findViewById(R.id.main_msg_view);
        img = (ImageView) view.findViewById(R.id.main_msg_bg);
        head = (CircleImageView) view.findViewById(R.id.main_msg_head);
        tv = (TextView) view.findViewById(R.id.main_msg_tv);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setBean are ignored; afterwards the bean's uri is opened with a
                // from extra of dongtai.
                if (bean != null) {
                    WrapIntent intent = new WrapIntent(getContext(), bean.getUri());
                    intent.putExtra("from", "dongtai");
                    getContext().startActivity(intent);
                }
            }
        });
        addView(view);
    }

    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }
    }

    public void setIcon(String url) {
        // An empty url leaves the current avatar in place; otherwise the name is appended to a
        // fixed base path.
        if (!"".equals(url)) {
            QZImageLoader.displayCircle(getContext(), "http://oss.example/app-pic/" + url, head);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void doAnim(final String msg, final String icon) {
        // A new animation is built on each call, and fillAfter keeps the card at its final
        // transform after it ends.
        animation = new MsgAnimation();
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // isfirstStart turns false on the first start and is never set back to true.
                isStartAnim = true;
                isfirstStart = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The message and avatar are applied only when the animation ends, so the swap
                // happens after the motion; empty strings keep the old values.
                if (!"".equals(msg)) {
                    tv.setText(msg);
                }
                if (!"".equals(icon)) {
                    QZImageLoader.displayCircle(getContext(), "http://oss.example/app-pic/" + icon, head);
                }
                isStartAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isStartAnim = false;
            }
        });
        view1.startAnimation(animation);
    }

    public void stopAnim() {
        // Must follow doAnim, since animation is only assigned there.
        animation.cancel();
    }
}
