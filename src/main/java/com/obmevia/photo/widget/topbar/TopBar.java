/*
 * Builds a title bar entirely in code from three children of a RelativeLayout: a left group (back
 * arrow plus optional title) pinned left, a centred title, and a right group holding a text
 * button, an image button and a done button, each hidden until asked for. Every clickable part
 * routes to this view's onClick, which picks the listener method by the view that was tapped. The
 * background is kept as a colour and an opacity in two fields, and either setter rebuilds it from
 * both.
 */
package com.obmevia.photo.widget.topbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;

/**
 * Title bar built in code: a back button with an optional title beside it on the left, a centred
 * title, and on the right a text button, an image button or a "完成" button. Clicks go to the
 * listener set with setTbListener. The centred title may also come from android:text in the layout.
 */
public class TopBar extends RelativeLayout implements View.OnClickListener {

    private ImageView backImg;
    private TextView titleTv;
    private TextView titleCenterTv;
    private TextView rightTv;
    private ImageView rightImg;
    private TextView doneTv;
    private TopBarListener tbListener;
    private int bgColor = Color.WHITE;
    private float bgAlpha = 1f;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dp rounds to the nearest pixel; this value is the side padding of both groups.
        int pad = dp(12);

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        backImg = new ImageView(context);
        backImg.setImageResource(R.mipmap.bar_back);
        left.addView(backImg, new LinearLayout.LayoutParams(dp(24), dp(24)));
        titleTv = newText(context, 16);
        left.addView(titleTv);
        // The whole left group takes the click, not only the arrow, so a tap on the left title
        // also counts as back.
        left.setOnClickListener(this);
        // Both side groups match the parent's height, so inside the bar's height their contents
        // centre vertically through CENTER_VERTICAL.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);

        titleCenterTv = newText(context, 17);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleCenterTv, lp);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(pad, 0, pad, 0);
        rightTv = newText(context, 15);
        rightTv.setOnClickListener(this);
        right.addView(rightTv);
        rightImg = new ImageView(context);
        rightImg.setOnClickListener(this);
        right.addView(rightImg, new LinearLayout.LayoutParams(dp(24), dp(24)));
        doneTv = newText(context, 15);
        doneTv.setText("完成");
        doneTv.setOnClickListener(this);
        right.addView(doneTv);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);

        // All three right-hand buttons start hidden: no text, no image and no done button.
        setRightTxt(null);
        showRightBtn(null);
        showBtnDone(false);
        // Only android:text is read from the layout. A missing attribute gives null, which leaves
        // the centred title empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            setTitleCenter(a.getString(0));
            a.recycle();
        }
        // A background set in the layout is kept; otherwise the default white, fully opaque
        // background is installed.
        if (getBackground() == null) {
            setBgColor(bgColor);
        }
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.BLACK);
        tv.setSingleLine(true);
        return tv;
    }

    private int dp(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 12dp at density
        // 2.625 is 31.5, plus 0.5 gives 32 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A bar without a fixed height in its layout is 48dp high (its side parts fill the height). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any mode other than EXACTLY, such as AT_MOST from wrap_content or UNSPECIFIED, is
        // replaced by an exact 48dp; match_parent and fixed heights arrive as EXACTLY and are
        // kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (tbListener == null) {
            return;
        }
        if (v == doneTv) {
            tbListener.onDoneBtnClick();
        } else if (v == rightTv || v == rightImg) {
            tbListener.onRightBtnClick();
        } else {
            tbListener.onRetBtnClick();
        }
    }

    public void setTbListener(TopBarListener listener) {
        tbListener = listener;
    }

    /** The title beside the back button. */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setTitleCenter(String title) {
        titleCenterTv.setText(title);
    }

    public TextView getTitleCenterTv() {
        return titleCenterTv;
    }

    public ImageView getBackImg() {
        return backImg;
    }

    /** Shows the right text button with txt; null or empty hides it. */
    public void setRightTxt(String txt) {
        // A TextView shows null as empty text. GONE also removes the button from the right group's
        // layout, so the remaining buttons close up.
        rightTv.setText(txt);
        rightTv.setVisibility(txt == null || txt.length() == 0 ? GONE : VISIBLE);
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /** Shows the right image button with drawable; null hides it. */
    public void showRightBtn(Drawable drawable) {
        rightImg.setImageDrawable(drawable);
        rightImg.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public void showBtnDone(boolean show) {
        doneTv.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBgColor(int color) {
        bgColor = color;
        // Re-applies the stored opacity, so a new colour keeps the current alpha.
        setBgAlpha(bgAlpha);
    }

    /** Background opacity from 0 (transparent) to 1; the bar's content stays opaque. */
    public void setBgAlpha(float alpha) {
        bgAlpha = alpha;
        ColorDrawable bg = new ColorDrawable(bgColor);
        // The alpha is truncated to 0–255. For example, 0.5 gives (int) 127.5 = 127. Values
        // outside 0 to 1 are not clamped here.
        bg.setAlpha((int) (255 * alpha));
        // A new drawable replaces the background each time, including one that came from the
        // layout.
        setBackground(bg);
    }
}
