/*
 * Lists Praise2 entries as rows with an avatar and a nickname. getView reuses rows through a
 * ViewHolder stored as the view tag and fixes each row at 60 dp high. setItem then binds the data.
 * An avatar with a face value is loaded through FinalBitmap with a fade-in and sends a message to
 * the supplied Handler when tapped. Otherwise a built-in logo is shown with no click handling.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class PraiseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Praise2> mPraiseList;
    private FinalBitmap fb;
    private BitmapDisplayConfig bdconfig;
    private Context mContext;
    private Handler mHandler;

    public PraiseAdapter(Context context, List<Praise2> commentList, Handler handler) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mPraiseList = commentList;
        fb = FinalBitmap.create(context);
        bdconfig = new BitmapDisplayConfig();
        // Every avatar FinalBitmap loads gets a 300 ms fade from half to full opacity.
        bdconfig.setAnimationType(0);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(300L);
        animationSet.addAnimation(alphaAnimation);
        bdconfig.setAnimation(animationSet);
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // Reads the current list reference, so a list set by setmPraiseList shows only after
        // notifyDataSetChanged.
        return mPraiseList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPraiseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_qiezi_moments_praise_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fresh layout params are set on every call, reused rows included, replacing WRAP_CONTENT
        // height with 60 dp converted by DisplayUtil.dip2px.
        AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.height = DisplayUtil.dip2px(mContext, 60);
        convertView.setLayoutParams(lps);
        final Praise2 praise = mPraiseList.get(position);
        setItem(holder,praise);
        return convertView;
    }
    private void setItem(ViewHolder holder, final Praise2 praise) {
        // A null or empty face falls through to the logo branch.
        if (praise.getFace() != null && !praise.getFace().equals("")) {
            fb.display(holder.header, "http://images.example/pic/" + praise.getFace(), bdconfig);
            holder.header.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends what 2 with the user id as arg1 and 0 as arg2; the Handler's owner
                    // acts on it.
                    mHandler.obtainMessage(2, praise.getUserId(), 0).sendToTarget();
                }

            });
        } else {
            holder.header.setImageResource(R.drawable.logo_03);
            // A recycled row may still hold the previous row's avatar listener, so it is removed
            // here.
            holder.header.setOnClickListener(null);
        }
        holder.nickname.setText(praise.getNick());
    }


    private ViewHolder createHolder(View root) {
        ViewHolder holder = new ViewHolder();


        holder.header = (CircleImageView) root
                .findViewById(R.id.momments_praise_header);
        holder.nickname = (TextView) root
                .findViewById(R.id.momments_praise_nickname);
        return holder;
    }

    public List<Praise2> getmPraiseList() {
        return mPraiseList;
    }

    /**
     * Replaces the reference without notifying; the caller must call notifyDataSetChanged.
     */
    public void setmPraiseList(List<Praise2> mPraiseList) {
        this.mPraiseList = mPraiseList;
    }

    class ViewHolder {
        CircleImageView header;
        TextView nickname;

    }
}
