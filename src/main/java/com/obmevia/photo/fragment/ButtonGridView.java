/*
 * Builds a header view that holds a grid of tappable home buttons, each an icon above a label that
 * opens a deep link when tapped. The constructor inflates the header and sizes the cells from the
 * screen width through init. setButtons stores the list, clears the container and adds one
 * horizontal row for each group of four buttons, with createRow and createButton reading from that
 * stored list. getView returns the header built by init, so a caller can attach it once and refill
 * it later through setButtons.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obmevia.photo.widget.EPTextView;

import java.util.List;

/**
 * Header view that lays out home buttons in rows of four.
 */
public class ButtonGridView {

    private Context mContext;
    private View headView;
    private Handler mHandler;
    private LinearLayout container;
    private LayoutInflater inflater;
    private List<HomeButton> homeButtons;
    /**
     * Every row shares these params: full width, a height equal to one cell width so the cells
     * come out square, and side margins scaled from the screen width.
     */
    private LinearLayout.LayoutParams itemParams;
    /**
     * A quarter of the screen width in pixels, set in init; each button cell uses it as its width.
     */
    private int itemWidth ;
    /**
     * Row count from the last setButtons call, rounded up so that a partial last row still gets
     * built.
     */
    private int lines;


    public ButtonGridView(Context context) {
        this(context, null);
    }


    /**
     * The context must be an Activity, because a button tap casts it to one to set the transition
     * animation.
     */
    public ButtonGridView(Context context, Handler mHandler) {
        mContext = context;
        this.mHandler = mHandler;
        inflater = LayoutInflater.from(context);
        init();
    }


    /**
     * Called from the constructor. The header is inflated with a null root, so it has no parent
     * until the caller adds it somewhere.
     */
    public void init() {
        headView = inflater.inflate(R.layout.label_more_head_btn_view, null);
        container = (LinearLayout) headView.findViewById(
                R.id.container);
        itemWidth = DisplayUtil.getDisplayWidthPixels(mContext) /4;
        itemParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                itemWidth);
        // Both margins scale with the screen width: on a 1080 px wide display each is 20 px, and
        // on a 720 px display it is 13 px after integer division.
        itemParams.leftMargin = DisplayUtil.getDisplayWidthPixels(
                mContext) * 20 / 1080;
        itemParams.rightMargin = DisplayUtil.getDisplayWidthPixels(
                mContext) * 20 / 1080;
    }


    public void setButtons(List<HomeButton> buttons) {
        // A null or empty list returns early and leaves any rows built by an earlier call in
        // place.
        if (buttons == null || buttons.size() == 0) {
            return;
        }
        homeButtons = buttons;
        // This is the ceiling of size / 4: 8 buttons give 2 rows, and 9 give 3 rows with one
        // button alone in the last row.
        lines = (buttons.size() % 4 == 0 ? (buttons.size() / 4) : (buttons.size() / 4 + 1));
        // Clearing the container first means that repeated calls replace the grid instead of
        // stacking more rows under it.
        container.removeAllViews();
        for (int i = 0; i < lines; i++) {
            container.addView(createRow(i));
        }

    }


    private View createRow(int row) {
        LinearLayout line = new LinearLayout(mContext);
        line.setLayoutParams(itemParams);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 4; i++) {
            // The index row * 4 + i walks the flat list. For the last row of 9 buttons (row 2),
            // only i = 0 passes, so that row holds a single cell.
            if (row * 4 + i < homeButtons.size()) {
                line.addView(createButton(
                        homeButtons.get(row * 4 + i), row * 4 + i));
            }
        }

        return line;

    }


    /**
     * Each cell is a box one itemWidth wide that centres a vertical column holding the icon and
     * the label.
     */
    private View createButton(HomeButton homeButton, int position) {
        LinearLayout parent = new LinearLayout(mContext);
        LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        parent.setGravity(Gravity.CENTER);
        parent.setLayoutParams(pars);
        LinearLayout buttonContainerView = new LinearLayout(mContext);
        buttonContainerView.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        buttonContainerView.setOrientation(LinearLayout.VERTICAL);
        buttonContainerView.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView buttonIcon = new ImageView(mContext);
        // The icon side is 86/1080 of the screen width, which is 86 px on a 1080 px display.
        buttonIcon.setLayoutParams(new LinearLayout.LayoutParams(
                DisplayUtil.getDisplayWidthPixels(mContext) * 86 / 1080,
                DisplayUtil.getDisplayWidthPixels(mContext) * 86 / 1080));
        if(!homeButton.getImageurl().equals("")) {
            ImageLoader.getInstance().displayImage(homeButton.getImageurl(), buttonIcon);
        }else if(homeButton.getImageindex()<EggplantIconUtil.COUNT){
            ImageLoader.getInstance().displayImage(
                    "drawable://"+EggplantIconUtil.getDrawableId(homeButton.getImageindex()),
                    buttonIcon);

        }
        buttonContainerView.addView(buttonIcon);
        TextView buttonLabel = new EPTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin= DisplayUtil.dip2px(mContext, 10);
        buttonLabel.setLayoutParams(params);
        buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                .getDimensionPixelSize(
                R.dimen.text_size_h5));
        buttonLabel.setTextColor(mContext.getResources().getColor(R.color.qiezi_black));
        buttonLabel.setText(homeButton.getText());
        buttonContainerView.addView(buttonLabel);
        // These values are copied into final locals so the anonymous listener can capture them.
        final String buttonUri = homeButton.getUri();
        final String buttonText = homeButton.getText();
        buttonContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, buttonUri);
                deepLinkIntent.putExtra("title", buttonText);
                // Only a link that DeepLinkIntent marks as handled is started. For any other link
                // the tap does nothing.
                if (deepLinkIntent.handled) {
                    mContext.startActivity(deepLinkIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                }

            }
        });
        parent.addView(buttonContainerView);
        return parent;
    }


    public View getView() {
        return headView;
    }

}
