/*
 * Builds a paged grid of home buttons in a ViewPager with a dot indicator below it, and wires two
 * fixed publish buttons. setButtons splits the button list into one-row pages: buildPage makes
 * each page and calls buildButtonView once per button. It puts a copy of the last page in front
 * and a copy of the first page at the end, then installs an adapter over that list. The
 * page-change listener maps the two copies back to real pages once scrolling stops, and updateDots
 * moves the highlighted dot. The pager stays empty until setButtons is called, and context must be
 * an Activity for the click transitions.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.moments.Topic;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.EPTextView;

import java.util.ArrayList;
import java.util.List;

public class ButtonPagerView {
    public ViewPager viewPager;

    private Context context = null;
    private PhotoApplication app = null;
    private List<HomeButton> buttons = new ArrayList<HomeButton>();
    private AccountDialogs photoMenu;
    private int buttonCount;
    private int columnCount;
    private List<View> pageViews;
    private View rootView = null;
    public int pageOffset = 0;
    /**
     * Number of real pages, not counting the two wraparound copies; once buttons are set,
     * pageViews holds pageCount + 2 views when there is at least one button.
     */
    private int pageCount;
    /**
     * Index of the real page being shown, counted from 1, which is also its pager position; it
     * starts at 1 to match setCurrentItem(1) in setButtons.
     */
    private int curPage = 1;
    /**
     * Set when a page is selected and cleared once the pager is idle, so the jump off a copy page
     * waits until the swipe animation has ended.
     */
    private boolean needsPageReset = false;
    /**
     * One dot per real page; dot i stands for pager position i + 1.
     */
    private ImageView[] dotViews;
    /**
     * Index of the highlighted dot; 0 matches the dot that setButtons highlights first.
     */
    private int mCurrentIndex;
    /**
     * Icon edge length on a 1080-pixel-wide design; buildButtonView scales it to the real display
     * width.
     */
    private int iconSize;
    /**
     * Attached to every grid button's deep link under the qstype extra.
     */
    private List<Topic> qsTypeList;
    /**
     * Built-in icons, looked up by a button's image index when it has no image URL; that index
     * must lie within this array.
     */
    int[] drawableIds = {
            R.drawable.v4new, R.drawable.v4near, R.drawable.v4theme, R.drawable.v4xiaoxiao,
            R.drawable.v4game, R.drawable.v4joy, R.drawable.v4moive, R.drawable.v4eshop,
            R.drawable.v5task, R.drawable.v5dream, R.drawable.v5mine, R.drawable.v5account,
            R.drawable.v5sponor, R.drawable.v5history, R.drawable.v4manhua,R.drawable.v4audio,
            R.drawable.v4tuya,R.drawable.v4eshop2,R.drawable.v4near2,R.drawable.v4gaobige,
            R.drawable.v4gaobige2,R.drawable.v4card,R.drawable.v4card2,R.drawable.v4screenshot,
            R.drawable.v4screenshot2,R.drawable.v4audio2,R.drawable.v4video,R.drawable.v4video2,
            R.drawable.v4manhua2,R.drawable.v4tuya2,R.drawable.v4wenyi,R.drawable.v4wenyi2,
            R.drawable.v4recorment,R.drawable.v4recorment2,R.drawable.v4xiaoxiao2,R.drawable.v4moive2,
            R.drawable.v4game2,R.drawable.v4enjoy2,R.drawable.v4capture2,R.drawable.v4capture,
            R.drawable.v4theme2,R.drawable.v4highest2,R.drawable.v4highest,R.drawable.v4higtestpv2,
            R.drawable.v4higtestpv,R.drawable.v4new2,R.drawable.v4history,R.drawable.v4history2,
            R.drawable.v4read,R.drawable.v4read2,R.drawable.emoment,R.drawable.v4daily,
            R.drawable.v4daily2,R.drawable.v4stick,R.drawable.v4stick2,
            R.drawable.qs_1, R.drawable.qs_2, R.drawable.qs_3, R.drawable.qs_4, R.drawable.qs_5,
            R.drawable.sb_1, R.drawable.sb_2, R.drawable.sb_3, R.drawable.sb_4,
            R.drawable.rb_1, R.drawable.rb_2, R.drawable.rb_3, R.drawable.rb_4, R.drawable.rb_5
    };
    /**
     * Inflates the container layout without a parent and finds the pager in it. The page list
     * starts empty until setButtons fills it.
     */
    public ButtonPagerView(Context context, PhotoApplication app) {
        this.context = context;
        this.app = app;
        photoMenu = new AccountDialogs(this.context, this.app);
        rootView = LayoutInflater.from(this.context).inflate(R.layout.button_qspage, null);

        viewPager =  (ViewPager) rootView.findViewById(R.id.button_viewpager);
        pageViews = new ArrayList<View>();
    }

    /**
     * Returns the inflated root, which holds the pager, the dot strip and both publish buttons.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Columns are capped at 5, and the icon shrinks when all 5 are used (132 against 146 on a
     * 1080-wide design). pageCount rounds size/columnCount up, with at least 1 page, so 0 buttons
     * give 1 page, 7 give 2 and 12 give 3.
     */
    public void setButtons(List<HomeButton> buttons) {
        this.buttons = buttons;
        buttonCount=buttons.size();
        columnCount = buttonCount>5? 5 : buttonCount;
        iconSize = columnCount>4?132:146;
        pageCount = columnCount > 0 ? (buttonCount + columnCount - 1) / columnCount : 1;
        // Clears earlier pages, so a repeated call rebuilds the list instead of appending to it.
        pageViews.clear();
        // the first and last entries repeat the last and first pages so the pager can wrap around
        View view1 = buildPage(pageCount - 1);
        pageViews.add(view1);
        // With no buttons only the two copies are added, so pageViews holds 2 empty pages for
        // pageCount 1.
        if (buttons.size() > 0) {
            for (int i = 0; i < pageCount; i++) {
                LinearLayout page  = buildPage(i);
                pageViews.add(page);
            }
        }
        // For pageCount 3 the list ends as: copy of page 2, pages 0, 1 and 2, then copy of page 0,
        // which is five views in all.
        View view2 = buildPage(0);
        pageViews.add(view2);

        LinearLayout dotsWidget = (LinearLayout) rootView.findViewById(R.id.button_dots);
        RelativeLayout.LayoutParams dotsLp = (RelativeLayout.LayoutParams) dotsWidget.getLayoutParams();
        // The dot strip is 60/1920 of the display height, for example 40 pixels on a
        // 1280-pixel-high screen.
        dotsLp.height = DisplayUtil.getDisplayheightPixels(context)*60/1920;
        dotsWidget.setLayoutParams(dotsLp);
        // Dots are rebuilt on each call, and only the first starts highlighted, matching curPage
        // 1.
        dotViews = new ImageView[pageCount];
        dotsWidget.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dpToPx(5), dpToPx(5));
            lp.setMargins(5,0,5,0);
            imageView.setLayoutParams(lp);
            dotViews[i] = imageView;
            if(i==0){
                imageView.setBackgroundResource(R.drawable.dot2_orange);
            }else {
                imageView.setBackgroundResource(R.drawable.dot1_orange);
            }
            dotsWidget.addView(dotViews[i]);
        }
        // The adapter hands out the views in pageViews themselves, so isViewFromObject can compare
        // by identity.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
            @Override
            public int getCount() {
                return pageViews.size();
            }
            // Removed pages stay attached. instantiateItem detaches a view from its old parent
            // before adding it again, because a view can have only one parent.
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
            }

            // Returns the PagerAdapter default, which reports each page as unchanged.
            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns null when there are no pages.
                if (pageViews.size() == 0) {
                    return null;
                }
                // The index is taken modulo the list size; the pager asks only for 0 through
                // getCount() - 1.
                if (pageViews.get(position % pageViews.size()).getParent() != null) {
                    ((ViewPager) pageViews.get(position % pageViews.size()).getParent())
                            .removeView(pageViews.get(position % pageViews.size()));
                }

                ((ViewPager) container).addView(pageViews.get(position % pageViews.size()),
                        0);
                return pageViews.get(position % pageViews.size());
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ButtonPageChangeListener());
        // Starts on position 1, the first real page, rather than on the leading copy.
        viewPager.setCurrentItem(1);

        LinearLayout buttonPub1 = (LinearLayout) rootView.findViewById(R.id.button_pub1);
        buttonPub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user index of 0 opens the login page instead of the publish screen.
                if(app.getUserIndex() == 0){
                    Intent intent = new Intent(context,LoginActivity.class);
                    EggPlantUtils.showLoginPage(context,intent);
                }else {
                    // The screen opens only when the deep link resolves; the pending transition
                    // needs context to be an Activity.
                    DeepLinkIntent i = new DeepLinkIntent(context, "pubtask://normal");
                    i.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    if (i.handled) {
                        context.startActivity(i);
                        ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                }
            }
        });
        LinearLayout buttonPub2 = (LinearLayout) rootView.findViewById(R.id.button_pub2);
        buttonPub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login check and launch as the first publish button, but with a different
                // deep link.
                if(app.getUserIndex() == 0){
                    Intent intent = new Intent(context,LoginActivity.class);
                    EggPlantUtils.showLoginPage(context,intent);
                }else {
                    DeepLinkIntent i = new DeepLinkIntent(context, "dreamtasklist://0");
                    i.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    if (i.handled) {
                        context.startActivity(i);
                        ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                }
            }
        });
    }

    /**
     * Builds page number page, counted from 0, as a vertical container holding one horizontal row.
     * The row is 262/1920 of the display height, with side margins of 20/1080 of the display
     * width.
     */
    private LinearLayout buildPage(int page) {
        LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.getDisplayheightPixels(context)*262/1920);
        rowLp.leftMargin = DisplayUtil.getDisplayWidthPixels(context)*20/1080;
        rowLp.rightMargin = DisplayUtil.getDisplayWidthPixels(context)*20/1080;

        LinearLayout pageView = new LinearLayout(context);
        pageView.setLayoutParams(pageLp);
        pageView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rowView = new LinearLayout(context);
        rowView.setLayoutParams(rowLp);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setOrientation(LinearLayout.HORIZONTAL);

            int buttonIndex1 = 0;
            // Fills the row with buttons columnCount * page onward, up to columnCount of them,
            // stopping at the end of the list. With 12 buttons and 5 columns, page 2 gets only
            // buttons 10 and 11.
            while(buttonIndex1 < columnCount && (columnCount * page + buttonIndex1 < buttons.size())) {
                View button = buildButtonView(columnCount * page + buttonIndex1);
                rowView.addView(button);
                buttonIndex1++;
            }
            pageView.addView(rowView);
            return pageView;
    }

    /**
     * Builds one cell for buttons[index], with the icon on top and the label below, both centred;
     * clicking the cell opens the button's deep link.
     */
    private View buildButtonView(int index) {
            final HomeButton b = buttons.get(index);
            LinearLayout layoutView = new LinearLayout(context);
            // Zero width with weight 1 makes the cells in a row share its width equally, so on a
            // 2-button row each cell takes half.
            LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(
                    0,DisplayUtil.getDisplayheightPixels(context)*262/1920);
            layoutLp.weight = 1;
            layoutView.setLayoutParams(layoutLp);
            layoutView.setOrientation(LinearLayout.VERTICAL);
            layoutView.setGravity(Gravity.CENTER);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams relLayoutLp = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(relLayoutLp);
            layoutView.addView(relativeLayout);

            ImageView iconView = new ImageView(context);
            // The id is index + 1 so it is never 0, which RelativeLayout treats as no anchor for
            // the label's BELOW rule.
            iconView.setId(index+1);
            // The icon is square with an edge of iconSize/1080 of the display width; 146 on a
            // 1080-wide display gives 146 pixels, and 132 on a 720-wide display gives 88.
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
                    DisplayUtil.getDisplayWidthPixels(context)*iconSize/1080,DisplayUtil.getDisplayWidthPixels(context)*iconSize/1080);

            iconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconView.setLayoutParams(iconLp);
            // An empty URL falls back to the built-in icon; getImageurl must not return null.
            if(!b.getImageurl().equals("")){
                ImageLoader.getInstance().displayImage(b.getImageurl(), iconView);
            }else {
                iconView.setImageResource(drawableIds[b.getImageindex()]);
            }
            relativeLayout.addView(iconView);

            TextView textView = new EPTextView(context);
            RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            textLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textLp.addRule(RelativeLayout.BELOW, iconView.getId());
            textLp.topMargin = DisplayUtil.getDisplayheightPixels(context)*10/1920;
            textView.setLayoutParams(textLp);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(context,12.0f));
            textView.setTextColor(context.getResources().getColor(R.color.qiezi_black));
            textView.setText(b.getText());
            relativeLayout.addView(textView);

            // The values are captured here so the click uses this button's data.
            final String uri = b.getUri();
            final String text = b.getText();
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeepLinkIntent i = new DeepLinkIntent(context, uri);
                    i.putExtra("title", text);
                    // The cast needs qsTypeList to be an ArrayList or null.
                    i.putParcelableArrayListExtra("qstype", (ArrayList<? extends Parcelable>) qsTypeList);
                    if (i.handled) {
                        context.startActivity(i);
                        ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
                    }
                }
            });

                return layoutView;
    }

    /**
     * Maps pager positions to real pages and schedules the jump away from the copy pages at each
     * end.
     */
    private final class ButtonPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE
                    && needsPageReset) {
                needsPageReset = false;
                // user has changed page. tell the viewpager to display the new page, without animating the
                // scroll
                viewPager.setCurrentItem(curPage, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This flag is consumed in onPageScrollStateChanged when the pager settles.
            needsPageReset = true;

            // With pageCount 3, position 4 (the copy of page 0) maps to curPage 1 and position 0
            // (the copy of page 2) maps to 3. Positions 1 to 3 map to themselves.
            if (position > pageCount) {
                curPage = 1;
            }else if (position < 1) {
                curPage = pageCount;
            }else
                curPage = position;
            updateDots(curPage);
        }

    }

    /**
     * Highlights dot curPage - 1 and clears the others. It does nothing for an out-of-range value
     * or for the dot already highlighted.
     */
    private void updateDots(int curPage) {
        int position = curPage-1;
        if(position < 0 || position > pageViews.size() - 1 || mCurrentIndex == position) {
            return;
        }
        for(int i = 0; i < dotViews.length; i ++) {
            dotViews[i].setBackgroundResource(R.drawable.dot1_orange);
            if(position == i) {
                dotViews[i].setBackgroundResource(R.drawable.dot2_orange);
            }
        }
        mCurrentIndex = position;
    }


    /**
     * convert Dp to Pixel
     */
    public int dpToPx(float dp){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 5dp at density
        // 1.5 gives 8 pixels.
        return (int) (dp * density + 0.5f);
    }
}
