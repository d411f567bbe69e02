/*
 * Builds a swipeable ad banner. On construction it inflates the banner layout and sends an
 * asynchronous HTTP request for a JSON ad list. When the request succeeds, createAd turns each
 * entry into a full-size ImageView page and adds one indicator dot per page. adlist supplies both
 * the page images and the title text, and imageViews holds the dots that AdPageChangeListener
 * repaints as pages change. With three or more pages the adapter maps positions modulo the page
 * count, so swiping never reaches an end.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyAdview {
    private Context context = null;
    private PhotoApplication app = null;
    /**
     * Parsed banner entries. Each map holds only those of the title, banner and uri keys the
     * response contained. The list is cleared at the start of every fetch.
     */
    private List<Map<String,String>> adlist;
    private TextView tvSubject;
    /**
     * Indicator dots, one per page, indexed like viewList and created in createAd.
     */
    private ImageView[] imageViews;
    private View adview = null;
    // 广告部分显示区域
    public ViewPager viewPager;
    private List<View> viewList;
    /**
     * Last raw pager position set by onPageSelected; with the looping adapter it can be far larger
     * than the page count.
     */
    public int index1 = 0;

    public MyAdview(Context ct,PhotoApplication ap){
        context =ct;
        app = ap;
        adlist = new ArrayList<Map<String,String>>();
        adview = LayoutInflater.from(context).inflate(R.layout.ad_banner_firstpage, null);
        viewPager = (ViewPager) adview.findViewById(R.id.ad_banner_viewpager);
        tvSubject = (TextView) adview.findViewById(R.id.ad_banner_title);
        viewList = new ArrayList<View>();
        // The request is asynchronous, so the pager has no adapter until a successful response
        // reaches createAd.
        getAdfromServer();
    }

    public View getAdview(){
        return adview;
    }

    /**
     * Clears adlist, then sends a GET with the application's cookie string as the Cookie header.
     * Only onSuccess leads to createAd, so a failed request leaves the banner without pages.
     */
    public void getAdfromServer(){
        adlist.clear();
        String url = "https://www.banner-service.example/api/getbanner?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = app.changeurl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
        fh.addHeader("Cookie",app.getCookiestr());
        fh.get(url,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t){
                        try {
                            JSONTokener jsonParser = new JSONTokener((String) t);
                            // The body must be a JSON object with an "adlist" array of objects. A
                            // non-object top-level value throws ClassCastException and a malformed
                            // one throws JSONException; both are caught, so no banner is built,
                            // but entries added before the error stay in adlist.
                            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                            JSONArray bannerlist = jsonObj.getJSONArray("adlist");
                            for (int i = 0; i < bannerlist.length(); i++) {
                                JSONObject jObject = bannerlist.getJSONObject(i);
                                Map<String,String> map = new HashMap<String,String>();
                                // Missing keys are left out rather than stored as empty strings,
                                // so later get calls for them return null.
                                if(jObject.has("title")) {
                                    map.put("title", jObject.getString("title"));
                                }
                                if(jObject.has("banner")) {
                                    map.put("banner", jObject.getString("banner"));
                                }
                                if(jObject.has("uri")) {
                                    map.put("uri", jObject.getString("uri"));
                                }
                                adlist.add(map);
                            }
                            createAd();
                        } catch (JSONException e) {
                        }catch (ClassCastException e){
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }
                });
    }

    private void createAd(){
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // With an empty list no pages are built, but the dots, adapter and listeners below are
        // still set up with zero pages.
        if(adlist.size() > 0){
            FinalBitmap fb = FinalBitmap.create(context);
            for(int i = 0; i < adlist.size(); i++){
                if(adlist.get(i) == null) continue;
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(mParams);
                iv.setScaleType(ImageView.ScaleType.FIT_XY); //设置图片全屏显示
                // Banner paths starting with "qiezi" are loaded from one fixed host and all others
                // from a second. A missing banner value is null, takes the second branch, and is
                // appended as the text "null".
                if(adlist.get(i).get("banner") != null && adlist.get(i).get("banner").startsWith("qiezi")){
                    fb.display(iv, "http://www.photo-site.example/"+adlist.get(i).get("banner"));
                }else{
                    fb.display(iv, "http://oss.aliyuncs.com/photo-pic/"+adlist.get(i).get("banner"));
                }
                // The uri travels in the view's tag, so the single click handler reads it from
                // whichever page was tapped instead of capturing the loop index.
                iv.setTag(adlist.get(i).get("uri"));

                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String theuri = (String)v.getTag();
                        MyIntent intent = new MyIntent(context, theuri);
                        PhotoApplication thisapp = (PhotoApplication) context.getApplicationContext();
                        SysBackgroundColor.setCurColor(thisapp);
                        intent.putExtra("syscolor", SysBackgroundColor.color);
                        // The activity starts only when MyIntent marks itself valid.
                        if(intent.valid) {
                            context.startActivity(intent);
                        }
                    }
                });
                viewList.add(iv);
            }
        }

        // 将点点加入到ViewGroup中
        ViewGroup dots = (ViewGroup) adview.findViewById(R.id.ad_banner_dots);
        // Sized from viewList, so there is exactly one dot per page.
        imageViews = new ImageView[viewList.size()];
        // Clearing first keeps dots from piling up if createAd runs again.
        dots.removeAllViews(); //先删除所有标志符
        for (int i = 0; i < viewList.size(); i++) {
            ImageView dotview = new ImageView(context);
            dotview.setScaleType(ImageView.ScaleType.FIT_XY);
            //设置点点的高宽
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(11),dip2px(11));
            //设置每个点的左边距
            lp.setMargins(10,0,0,0);
            //为dotview指定高宽
            dotview.setLayoutParams(lp);
            imageViews[i] = dotview;
            //设置第一张图片为初始标志符
            if (i == 0) {
                dotview.setBackgroundResource(R.drawable.dot2);
            } else {
                dotview.setBackgroundResource(R.drawable.dot1);
            }
            //将点点加入到ViewGroup中
            dots.addView(imageViews[i]);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // One or two pages report their real count. Three or more report Integer.MAX_VALUE,
            // and each position maps back with position % size; for example, position 7 with 3
            // pages shows page 1.
            @Override
            public int getCount() {
                // 将图片设置为最大，实现循环; fewer than three pages get one page each
                return viewList.size() < 3 ? viewList.size() : Integer.MAX_VALUE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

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
            	if(viewList.size() == 0) return null;
            	// A page view can serve many positions, so it is detached from any previous parent
            	// before being added again; adding a view that already has a parent would throw.
            	if(viewList.get(position % viewList.size()).getParent() != null) ((ViewPager)viewList.get(position % viewList.size()).getParent()).removeView(viewList.get(position % viewList.size()));
                ((ViewPager) container).addView(viewList.get(position
                        % viewList.size()), 0);
                return viewList.get(position % viewList.size());
            }
        };

        //设置Adapter
        viewPager.setAdapter(pagerAdapter);
        //刚开始显示第一张，设置第一条标题
        if(adlist.size() > 0) {
            // Sets the title for the page shown first.
            tvSubject.setText(adlist.get(0).get("title"));
        }
        //绑定回调
        viewPager.setOnPageChangeListener(new AdPageChangeListener());
        // For down, move and up events, the listener asks the pager's parents not to intercept, so
        // an enclosing scrolling container does not take the swipe. It returns false, so the pager
        // still handles the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PointF downP = new PointF();
                PointF curP = new PointF();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        viewPager.setCurrentItem(0);
    }

    //dip转换成px的函数
    public int dip2px(float dpValue) {
        //获取当前手机的像素密度
        final float scale = context.getResources().getDisplayMetrics().density;
        //四舍五入取整
        return (int) (dpValue * scale + 0.5f);
    }

    //内部类，广告图片切换监听
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The position is reduced by the dot count. The matching dot is set to dot2 and every
            // other dot to dot1; for example, position 5 with 3 dots highlights dot 2.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position % imageViews.length].setBackgroundResource(R.drawable.dot2);
                if (position % imageViews.length != i)
                    imageViews[i].setBackgroundResource(R.drawable.dot1);
            }
            // The title comes from the adlist entry at the same reduced index.
            tvSubject.setText(adlist.get(position % imageViews.length).get("title"));
            index1 = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * Number of parsed entries; it stays 0 until a fetch succeeds.
     */
    public int getAdListSize(){
        return adlist.size();
    }
}
