/*
 * Shows the users tied to one task as a pull-to-refresh list of round avatars, five per row. The
 * caller's initial list is split into PSampleItem rows for PSampleAdapter. A refresh or a
 * load-more fetches a JSON page over HTTP with the session cookie, readphoto parses it into the
 * shared plist, and the rows are rebuilt from the whole of plist. begin holds the paging offset
 * that load-more puts into the URL. Tapping an avatar posts a message to the caller's Handler.
 * createListFor5 must run before any row is bound, because it creates the image loader and display
 * config that binding uses.
 */
package com.obmevia.photo.pic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.RefreshListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPictureRewardsOverView {

    private RefreshListView list;
    private PSampleAdapter mAdapter;
    /**
     * Offset for the next load-more page: the initial list size, reset to a refreshed page's entry
     * count, and increased by each loaded page's entry count.
     */
    private int begin = 0;
    private int dcount = 0;
    /**
     * Holds the same list object the caller passed to createListFor5, so a refresh's clear() also
     * empties the caller's list.
     */
    private List<UserInfos> plist = null;

    private FinalBitmap fb = null;
    private BitmapDisplayConfig bdconfig = null;


    private Context mContext;
    private String mUrl;
    private String mTaskid;
    private PhotoApplication app;

    /**
     * Caller-owned handler that receives avatar taps as messages with what = 1.
     */
    private Handler mHandler = null;

    /**
     * Only stores its arguments; nothing is loaded until createListFor5 is called.
     */
    public TaskPictureRewardsOverView(Context c, PhotoApplication p,  String getTaskPicUrl, String taskid, Handler h) {
        this.mContext = c;
        this.mUrl = getTaskPicUrl;
        this.app = p;
        this.mTaskid = taskid;
        mHandler = h;
    }

    public RefreshListView createListFor5(List<UserInfos> rewardsHeadList) {

        // The loader and bdconfig are kept in fields because setTaskForPhoto reads them each time
        // a row is bound.
        fb = FinalBitmap.create(this.mContext);
        fb.configLoadingImage(R.drawable.defaultpng);

        bdconfig = new BitmapDisplayConfig();
        // The alpha animation runs from 0.5 to 1 over a duration of 0, so loaded avatars appear at
        // full opacity at once.
        bdconfig.setAnimationType(0);
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1);
        aa.setDuration(0);
        as.addAnimation(aa);
        bdconfig.setAnimation(as);

        plist = rewardsHeadList;
        list = new RefreshListView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        list.setLayoutParams(params);

        // Load-more continues after the users already shown, so the offset starts at the initial
        // count.
        begin = plist.size();
        // With no users, a header holding the "no photos yet" text is inflated and added to the
        // list.
        if (plist.size() == 0) {
            FrameLayout f = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.none_task_content, null);
            list.addHeaderView(f);
            TextView t = (TextView) f.findViewById(R.id.none_content_title);
            t.setText("这个任务还没有照片。");
        }

        mAdapter = new PSampleAdapter(mContext);
        list.setAdapter(mAdapter);
        list.setDivider(null);

        mAdapter.clear();

        // An empty list has nothing to page through, so the list's removeHeader and finishFootView
        // are called on it.
        if (plist.size() == 0) {
            list.removeHeader();
            list.finishFootView();
        }

        // Five users fill one row, so 12 users give ceil(12 / 5.0) = 3 rows, and the third row
        // holds indexes 10 and 11.
        int rows = (int) Math.ceil(plist.size() / 5.0);
        // Fewer than 10 rows means fewer than 46 users. The list then gets removeHeader and
        // finishFootView and scrolls to the top.
        if (rows < 10) {
            list.removeHeader();
            list.finishFootView();
            list.setSelection(0);
        }

        for (int i = 0; i < rows; i++) {
            UserInfos ui_1 = null;
            UserInfos ui_2 = null;
            UserInfos ui_3 = null;
            UserInfos ui_4 = null;
            UserInfos ui_5 = null;

            // Each slot is filled only when its index is inside plist. In the 12-user example,
            // indexes 12 to 14 stay null, and setTaskForPhoto hides those slots.
            if (i * 5 < plist.size()) {
                ui_1 = plist.get(i * 5);
            }

            if (i * 5 + 1 < plist.size()) {
                ui_2 = plist.get(i * 5 + 1);
            }

            if (i * 5 + 2 < plist.size()) {
                ui_3 = plist.get(i * 5 + 2);
            }

            if (i * 5 + 3 < plist.size()) {
                ui_4 = plist.get(i * 5 + 3);
            }

            if (i * 5 + 4 < plist.size()) {
                ui_5 = plist.get(i * 5 + 4);
            }

            mAdapter.add(new PSampleItem(ui_1, ui_2, ui_3, ui_4, ui_5));
        }

        // The refresh and load-more callbacks share plist, begin and mAdapter with the initial
        // build.
        list.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
                String url = mUrl;
                // Each request passes the URL through app.changeurl and sends app's cookie string,
                // for both refresh and load-more.
                url = app.changeurl(url);

                FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
                fh.addHeader("Cookie", app.getCookiestr());

                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // A refresh replaces the data rather than adding to it, so plist is
                        // emptied before the new page is parsed.
                        plist.clear();
                        // begin becomes the number of entries in the first page, so the next
                        // load-more starts right after it.
                        begin = readphoto((String) t, 0);
                        list.refreshdone();
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        list.refreshdone();
                    }

                });

                // The request is asynchronous, so fetchData returns null at once and the callbacks
                // below fill plist later.
                return null;
            }

            @Override
            public void onDataFetched(Object m) {
                // Rows are always rebuilt from all of plist, so users added by a page join the
                // partly filled last row before new rows are started.
                mAdapter.clear();

                int rows = (int) Math.ceil(plist.size() / 5.0);
                if (rows < 10) {
                    list.removeHeader();
                    list.finishFootView();
                    list.setSelection(0);
                }

                for (int i = 0; i < rows; i++) {
                    UserInfos ui_1 = null;
                    UserInfos ui_2 = null;
                    UserInfos ui_3 = null;
                    UserInfos ui_4 = null;
                    UserInfos ui_5 = null;

                    if (i * 5 < plist.size()) {
                        ui_1 = plist.get(i * 5);
                    }

                    if (i * 5 + 1 < plist.size()) {
                        ui_2 = plist.get(i * 5 + 1);
                    }

                    if (i * 5 + 2 < plist.size()) {
                        ui_3 = plist.get(i * 5 + 2);
                    }

                    if (i * 5 + 3 < plist.size()) {
                        ui_4 = plist.get(i * 5 + 3);
                    }

                    if (i * 5 + 4 < plist.size()) {
                        ui_5 = plist.get(i * 5 + 4);
                    }

                    mAdapter.add(new PSampleItem(ui_1, ui_2, ui_3, ui_4, ui_5));
                }

                mAdapter.notifyDataSetChanged();
                list.finishFootView();

                // Once there are 10 or more rows, the header removed for short lists is added
                // again, unless a header view is already present.
                if (rows >= 10 && 0 == list.getHeaderViewsCount()) {
                    list.addHeader();
                    list.setSelection(1);
                }
            }

            @Override
            public void onLoadMore() {
                String url = mUrl;
                // replaceAll takes a regex, but "&b=0" has no special characters, so it matches
                // literally. If mUrl lacks "&b=0", the same first page is fetched again. begin is
                // the offset, set from the initial list size or a refresh and advanced by each loaded page.
                url = url.replaceAll("&b=0", "&b=" + begin);
                url = app.changeurl(url);

                FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
                fh.addHeader("Cookie", app.getCookiestr());

                fh.get(url, new AjaxCallBack<Object>() {

                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // Adds every entry in the page to the offset, including any that readphoto
                        // skipped as already present, so the offset follows the server's paging.
                        // The rows are then rebuilt directly here.
                        begin += readphoto((String) t, 0);
                        onDataFetched(null);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // On failure only the footer is finished and begin is left as it was, so
                        // the next load-more asks for the same offset again.
                        list.finishFootView();
                    }

                });
            }
        });

        // Selection 1 places the first row under a header when one is present.
        list.setSelection(1);
        return list;
    }

    /**
     * Reads the locally stored NewPic records whose taskid column equals mTaskid, ordered by id.
     * The mTaskid string is concatenated into the where clause as it is.
     */
    public List<NewPic> getTaskPic() {
        FinalDb db = FinalDb.create(mContext);
        List<NewPic> allList = db.findAllByWhere(NewPic.class, "taskid=" + mTaskid, "id");

        return allList;
    }

    /**
     * Parses a response of the form {"count": ..., "list": [...]} and appends users to plist. It
     * returns the length of "list", or 0 when nothing could be parsed. The d argument is not read.
     */
    public int readphoto(String result, int d) {
        // A purely numeric response is treated as carrying no users and returns 0.
        if (!StringUtils.isNumeric(result)) {
            try {
                String json = result;
                JSONTokener jsonParser = new JSONTokener(json);
                // A body whose top-level value is not a JSON object throws ClassCastException,
                // which is caught, and the method returns 0.
                JSONObject infor = (JSONObject) jsonParser.nextValue();

                // The value is discarded, but a missing "count" key still throws JSONException and
                // makes the method return 0.
                infor.getString("count");

                JSONArray userinfolist = infor.getJSONArray("list");
                for (int i = 0; i < userinfolist.length(); i++) {
                    JSONObject oneuser = (JSONObject) userinfolist.get(i);
                    UserInfos user = new UserInfos();
                    // uid, usNickName and usFace are each optional, so a missing key leaves that
                    // field at the default set by UserInfos.
                    if (oneuser.has("uid"))
                        user.setUserid(oneuser.getString("uid"));
                    if (oneuser.has("usNickName"))
                        user.setUsername(oneuser.getString("usNickName"));
                    if (oneuser.has("usFace"))
                        user.setPortrait(oneuser.getString("usFace"));
                    // Users that plist.contains reports as already present are not added twice,
                    // which relies on how UserInfos defines equality.
                    if (!plist.contains(user))
                        plist.add(user);
                }

                // The count is of the raw JSON entries, not of the users actually added, so
                // load-more's offset still advances when every user was a duplicate.
                return userinfolist.length();
            } catch (JSONException e) {

            } catch (ClassCastException e) {

            }
        }

        return 0;
    }

    //item中有5个成员，可以显示5个用户头像
    private void setTaskForPhoto(PSampleAdapter.ViewHolder holder, final UserInfos u1, final UserInfos u2, final UserInfos u3, final UserInfos u4, final UserInfos u5) {
        //第一个头像
        if (u1 != null) {
            // An empty portrait URL shows the app logo. Otherwise the loader fetches the image and
            // shows the loading image until it arrives.
            if (!u1.getPortrait().equals(""))
                fb.display(holder.item1, u1.getPortrait(), bdconfig);
            else
                holder.item1.setImageResource(R.drawable.applogo);

            // Row views are reused, so the click listener and visibility are set again on every
            // bind. This keeps a recycled slot from showing or acting on a previous row's user.
            holder.item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showHeadOption(arg0, u1);
                }
            });

            holder.item1.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's width, so the avatars in a partly
            // filled last row keep their columns.
            holder.item1.setVisibility(View.INVISIBLE);
        }

        //第二个头像
        if (u2 != null) {
            if (!u2.getPortrait().equals(""))
                fb.display(holder.item2, u2.getPortrait(), bdconfig);
            else
                holder.item2.setImageResource(R.drawable.applogo);

            holder.item2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showHeadOption(arg0, u2);
                }

            });

            holder.item2.setVisibility(View.VISIBLE);
        } else {
            holder.item2.setVisibility(View.INVISIBLE);
        }

        //第三个头像
        if (u3 != null) {
            if (!u3.getPortrait().equals(""))
                fb.display(holder.item3, u3.getPortrait(), bdconfig);
            else
                holder.item3.setImageResource(R.drawable.applogo);

            holder.item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showHeadOption(arg0, u3);
                }
            });
            holder.item3.setVisibility(View.VISIBLE);
        } else {
            holder.item3.setVisibility(View.INVISIBLE);
        }

        //第四个头像
        if (u4 != null) {
            if (!u4.getPortrait().equals(""))
                fb.display(holder.item4, u4.getPortrait(), bdconfig);
            else
                holder.item4.setImageResource(R.drawable.applogo);

            holder.item4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showHeadOption(arg0, u4);

                }
            });
            holder.item4.setVisibility(View.VISIBLE);
        } else {
            holder.item4.setVisibility(View.INVISIBLE);
        }

        //第五个头像
        if (u5 != null) {
            if (!u5.getPortrait().equals(""))
                fb.display(holder.item5, u5.getPortrait(), bdconfig);
            else
                holder.item5.setImageResource(R.drawable.applogo);

            holder.item5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showHeadOption(arg0, u5);

                }
            });

            holder.item5.setVisibility(View.VISIBLE);
        } else {
            holder.item5.setVisibility(View.INVISIBLE);
        }

    }

    private void showHeadOption(String uid){
        mHandler.obtainMessage(1, uid).sendToTarget();
    }

    /**
     * Sends what = 1 with the tapped view as obj. The Bundle carries "uid", "uname" and "uhead"
     * (the portrait URL) so the handler can act on the user.
     */
    private void showHeadOption(View v, UserInfos u){
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = v;

        Bundle data = new Bundle();

        data.putString("uid", u.getUserid());
        data.putString("uname", u.getUsername());
        data.putString("uhead", u.getPortrait());
        msg.setData(data);

        mHandler.sendMessage(msg);
    }

    /**
     * Keeps the text before the first "市", then limits it to 16 GBK bytes. A string with no "市" is
     * passed on whole.
     */
    public String getShortLocation(String ss){
        String s = ss.split("市")[0];
        return subString(s, 16);
    }

    /**
     * Returns the longest prefix of str that fits in subLength GBK bytes. A null str returns an
     * empty string.
     */
    private String subString(String str, int subLength) {
        try {
            if (str == null) {
                return "";
            } else {
                int tempSubLength = subLength;// 截取字节数
                str = str.substring(0, str.length() < subLength ? str.length()
                        : subLength);// 截取的子串
                // GBK encodes a Chinese character in two bytes and ASCII in one, so the byte
                // count, not the character count, is compared with the limit.
                int substringLength = str.getBytes("GBK").length;// 截取子串的字节长度
                // 注意，中文期望长度为字节数
                while (substringLength > tempSubLength) {
                    // Trims one character at a time until the bytes fit. For ten Chinese
                    // characters (20 bytes) and a limit of 16, subLength drops from 16, but the
                    // string stays ten characters until subLength reaches 9 (18 bytes), and it
                    // stops at 8 characters (16 bytes).
                    subLength -= 1;
                    int subSLengthTemp = subLength > str.length() ? str
                            .length() : subLength;
                    str = str.substring(0, subSLengthTemp);
                    substringLength = str.getBytes("GBK").length;
                }
            }
        } catch (Exception e) {
            // Any failure, such as the GBK charset being unavailable, yields an empty string
            // instead of a partial result.
            e.printStackTrace();
            return "";
        }
        return str;
    }

    /**
     * One list row. Slots past the end of plist are null and are shown as invisible.
     */
    private class PSampleItem {
        UserInfos ui1, ui2, ui3, ui4, ui5;

        public PSampleItem(UserInfos u1, UserInfos u2, UserInfos u3, UserInfos u4, UserInfos u5) {
            ui1 = u1;
            ui2 = u2;
            ui3 = u3;
            ui4 = u4;
            ui5 = u5;
        }
    }

    /**
     * Binds each PSampleItem row to the five CircleImageViews of task_pic_rewards_list_item.
     */
    public class PSampleAdapter extends ArrayAdapter<PSampleItem> {
        public PSampleAdapter(Context context) {
            // The resource id is 0 because getView inflates its own layout and never uses
            // ArrayAdapter's default views.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view is inflated only when there is none to reuse. Its ViewHolder is stored as
            // the view's tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.task_pic_rewards_list_item, null);
                holder = createHolder(convertView, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All five slots, including the null ones, go to setTaskForPhoto, which decides for
            // each slot whether it is shown or hidden.
            setTaskForPhoto(holder, getItem(position).ui1, getItem(position).ui2,
                    getItem(position).ui3, getItem(position).ui4, getItem(position).ui5);
            return convertView;
        }

        /**
         * Looks up the five avatar views by id once per inflated layout. The i argument is not
         * read.
         */
        private ViewHolder createHolder(View layout, int i) {
            ViewHolder holder = new ViewHolder();
            holder.item1 = (CircleImageView) layout.findViewById(R.id.task_pic_rewards_item1);
            holder.item2 = (CircleImageView) layout.findViewById(R.id.task_pic_rewards_item2);
            holder.item3 = (CircleImageView) layout.findViewById(R.id.task_pic_rewards_item3);
            holder.item4 = (CircleImageView) layout.findViewById(R.id.task_pic_rewards_item4);
            holder.item5 = (CircleImageView) layout.findViewById(R.id.task_pic_rewards_item5);
            return holder;
        }

        class ViewHolder {
            CircleImageView item1;
            CircleImageView item2;
            CircleImageView item3;
            CircleImageView item4;
            CircleImageView item5;
        }
    }


}
