/*
 * Grid adapter for MomentsTaskPhoto2 items with the same cell layout, sizing and -1 placeholder
 * rule as the award grid, but without price entry. Paid photos show their award read-only. Unpaid
 * ones get a delete checkbox in delete mode, and taps toggle their id in deleteList. Callers read
 * that list through getDeleteList and reset it with clearDeleteList.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class QieziMomentManageAdapter extends BaseAdapter {
    private List<MomentsTaskPhoto2> mList = new ArrayList<MomentsTaskPhoto2>();

    private List<ImgTextWrapper> holderList = new ArrayList<ImgTextWrapper>();

    private List<Integer> deleteList = new ArrayList<Integer>();

    private Context mContext;
    private Handler mHandler;
    private FinalBitmap fb;
    private int itemSize;
    private boolean isDeleteMode;

    public QieziMomentManageAdapter(List<MomentsTaskPhoto2> list, Context context, Handler handler) {
        this.mList = list;
        this.mContext = context;
        this.mHandler = handler;
        fb = FinalBitmap.create(mContext);
        // For a 720 px screen where 20 dp is 40 px, (720 - 40) / 3 = 226 px per cell after integer
        // division.
        itemSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 20)) / 3;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Placeholders all report id -1.
        return mList.get(position).getPhotoid();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImgTextWrapper wrapper;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_qiezi_moments_award_photo_item, null);
            AbsListView.LayoutParams itemLps = new AbsListView.LayoutParams(itemSize, itemSize);
            view.setLayoutParams(itemLps);
            wrapper = createImgTextWrapper(view);
            view.setTag(wrapper);
        } else {
            wrapper = (ImgTextWrapper) view.getTag();
        }

        fillItem(wrapper,mList.get(position));
        return view;
    }

    private void fillItem(ImgTextWrapper wrapper, MomentsTaskPhoto2 photo) {
        // Placeholder: default picture, overlays hidden, pid set to -1.
        if (photo.getPhotoid() == -1) {
            wrapper.pid = -1;
            wrapper.imageView.setImageResource(R.drawable.award_default_pic);
            wrapper.tvPrice.setVisibility(View.GONE);
            wrapper.etPrice.setVisibility(View.GONE);
            wrapper.imageDel.setVisibility(View.GONE);
        } else {
            wrapper.pid = photo.getPhotoid();
            // equals compares pid, which was just assigned, so a photo already represented is not
            // added again.
            if (!holderList.contains(wrapper)) {
                 holderList.add(wrapper);
             }
            final int pid = photo.getPhotoid();
            // Without a thumb, a recycled cell keeps its old image.
            if (photo.getThumb() != null && !photo.getThumb().equals("")) {
                fb.display(wrapper.imageView, "http://images.example/pic/" + photo.getThumb());
            }

            // getAward must parse as a float; positive amounts are shown as text instead of the
            // delete control.
            if(Float.parseFloat(photo.getAward()) > 0) {
                wrapper.imageDel.setVisibility(View.GONE);
                wrapper.tvPrice.setVisibility(View.VISIBLE);
                wrapper.etPrice.setVisibility(View.GONE);
                wrapper.tvPrice.setText("已打赏￥"+photo.getAward());
            } else {
                if (isDeleteMode) {
                    // The check state is recomputed on each bind so recycled cells match
                    // deleteList.
                    wrapper.imageDel.setImageResource(hasInDeleteList(pid) ? R.drawable.check5 : R.drawable.check4);
                    wrapper.imageDel.setVisibility(View.VISIBLE);
                } else {
                    wrapper.imageDel.setVisibility(View.GONE);
                }
                wrapper.imageDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!hasInDeleteList(pid)) {
                            deleteList.add(pid);
                            ((ImageView)v).setImageResource(R.drawable.check5);
                        } else {
                            // Boxing makes this remove the value, not the element at index pid.
                            deleteList.remove(Integer.valueOf(pid));//此处使用Integer强制转化
                            ((ImageView)v).setImageResource(R.drawable.check4);
                        }
                    }
                });

                wrapper.tvPrice.setVisibility(View.GONE);
                wrapper.etPrice.setVisibility(View.VISIBLE);
                // No watcher is attached here, so filling the text records nothing.
                wrapper.etPrice.setText(photo.getPreAward());

            }
            // Runs after both branches, so every real cell ends with the price field hidden,
            // including unpaid ones set visible above.
            wrapper.etPrice.setVisibility(View.GONE);
        }
    }


    public List<MomentsTaskPhoto2> getmList() {
        return mList;
    }

    public void setmList(List<MomentsTaskPhoto2> mList) {
        this.mList = mList;
    }

    public ImgTextWrapper createImgTextWrapper(View view) {
        ImgTextWrapper wrapper = new ImgTextWrapper();
        wrapper.imageView = (ImageView) view.findViewById(R.id.moments_award_photo);
        wrapper.etPrice = (EditText) view.findViewById(R.id.moments_award_photo_et_price);
        wrapper.tvPrice = (TextView) view.findViewById(R.id.moments_award_photo_tv_price);
        wrapper.imageDel = (ImageView) view.findViewById(R.id.moments_award_photo_del);
        return wrapper;
    }

    class  ImgTextWrapper {
        ImageView imageView;
        ImageView imageDel;
        EditText etPrice;
        TextView tvPrice;
        int pid;

        @Override
        public boolean equals(Object o) {
            // Wrappers match by pid only, which holderList.contains relies on.
            if (o == null || getClass() != o.getClass()) return false;
            ImgTextWrapper that = (ImgTextWrapper) o;
            return pid == that.pid;
        }
    }

    public List<ImgTextWrapper> getHolderList() {
        return holderList;
    }

    public void setIsDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

    public List<Integer> getDeleteList() {
        return deleteList;
    }

    public void clearDeleteList() {
        deleteList.clear();
    }

    /**
     * Compares each unboxed id in deleteList against pid.
     */
    private boolean hasInDeleteList(int pid) {
        for (int id : deleteList) {
            if (id == pid) {
                return true;
            }
        }
        return false;
    }
}
