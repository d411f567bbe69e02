/*
 * Feeds a three-column grid of MomentsTaskPhoto2 items. A photo id of -1 marks a placeholder cell.
 * Each real photo shows its paid award or an editable price, plus a delete checkbox in delete
 * mode. Typed prices go into priceMap through one shared MyWatch. MyFoucus sets its position from
 * the focused field's tag, so a field must gain focus before its edits are recorded under its
 * photo id.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class QieziMomentAwardAdapter extends BaseAdapter {
    private List<MomentsTaskPhoto2> mList = new ArrayList<MomentsTaskPhoto2>();

    /**
     * Wrappers of bound real photos, at most one per pid because contains uses
     * ImgTextWrapper.equals.
     */
    private List<ImgTextWrapper> holderList = new ArrayList<ImgTextWrapper>();

    /**
     * Photo ids selected for deletion, toggled by each cell's delete icon.
     */
    private List<Integer> deleteList = new ArrayList<Integer>();

    private Context mContext;
    private Handler mHandler;
    private FinalBitmap fb;
    private MyWatch myWatch;
    private MyFoucus myFoucus;
    private int itemSize;
    private boolean isDeleteMode;
    /**
     * Price text keyed by the photo id whose field had focus when the text changed.
     */
    private Map<Integer, String> priceMap = new HashMap<Integer, String>();

    public QieziMomentAwardAdapter(List<MomentsTaskPhoto2> list, Context context, Handler handler) {
        this.mList = list;
        this.mContext = context;
        this.mHandler = handler;
        fb = FinalBitmap.create(mContext);
        // Square cell side is a third of the screen width less 20 dp, with integer division. For
        // example, a 1080 px screen where 20 dp is 60 px gives (1080 - 60) / 3 = 340 px.
        itemSize = (DisplayUtil.getDisplayWidthPixels(mContext) - DisplayUtil.dip2px(mContext, 20)) / 3;
        myWatch = new MyWatch();
        myFoucus = new MyFoucus();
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
        // The photo id serves as item id, so placeholders all report -1.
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
        // Placeholder cell: default picture with every overlay hidden.
        if (photo.getPhotoid() == -1) {
            wrapper.pid = -1;
            wrapper.imageView.setImageResource(R.drawable.award_default_pic);
            wrapper.tvPrice.setVisibility(View.GONE);
            wrapper.etPrice.setVisibility(View.GONE);
            wrapper.imageDel.setVisibility(View.GONE);
        } else {
            wrapper.pid = photo.getPhotoid();
            // pid is set just above and equals compares pids, so the wrapper is skipped if any
            // listed wrapper, itself included, already has this pid.
            if (!holderList.contains(wrapper)) {
                 holderList.add(wrapper);
             }
            final int pid = photo.getPhotoid();
            // With no thumb the recycled cell keeps whatever image it last showed.
            if (photo.getThumb() != null && !photo.getThumb().equals("")) {
                fb.display(wrapper.imageView, "http://images.example/pic/" + photo.getThumb());
            }

            // The award string must parse as a float. A positive value is shown read-only; for
            // example, award "5" displays 已打赏￥5.
            if(Float.parseFloat(photo.getAward()) > 0) {
                wrapper.imageDel.setVisibility(View.GONE);
                wrapper.tvPrice.setVisibility(View.VISIBLE);
                wrapper.etPrice.setVisibility(View.GONE);
                wrapper.tvPrice.setText("已打赏￥"+photo.getAward());
            } else {
                if (isDeleteMode) {
                    // The icon is recomputed from deleteList so a recycled cell never keeps
                    // another photo's check state.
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
                            // Boxing selects remove(Object); passing the int would remove by
                            // index.
                            deleteList.remove(Integer.valueOf(pid));//此处使用Integer强制转化
                            ((ImageView)v).setImageResource(R.drawable.check4);
                        }
                    }
                });

                wrapper.tvPrice.setVisibility(View.GONE);
                wrapper.etPrice.setVisibility(View.VISIBLE);
                // Detaching the watcher first stops the preset award from being written into
                // priceMap by afterTextChanged.
                wrapper.etPrice.removeTextChangedListener(myWatch);
                wrapper.etPrice.setText(photo.getPreAward());

            }
            wrapper.etPrice.clearFocus();
            // Removing before adding keeps the single shared watcher attached once per field, and
            // the tag gives MyFoucus the photo id.
            wrapper.etPrice.removeTextChangedListener(myWatch);
            wrapper.etPrice.addTextChangedListener(myWatch);
            wrapper.etPrice.setOnFocusChangeListener(myFoucus);
            wrapper.etPrice.setTag(photo.getPhotoid());
        }
    }


    /*
        文本框编辑的监听
     */
    class MyWatch implements TextWatcher {
        /**
         * Photo id of the field that last gained focus; 0 until any field does.
         */
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // "0.00" is not stored, so an earlier entry for this id keeps its previous text.
            if(!s.toString().equals("0.00")) {
                priceMap.put(position, s.toString());
            }

        }

    }

    /*
     文本框焦点监听
      */
    class MyFoucus implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                // The tag is the boxed photo id set in fillItem, unboxed by the cast.
                int position = (int) view.getTag();
                myWatch.position = position;
            }
        }
    }

    public Map<Integer, String> getPriceMap() {
        return priceMap;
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

    /**
     * Equality by pid alone is what lets holderList.contains find a wrapper for the same photo.
     */
    class  ImgTextWrapper {
        ImageView imageView;
        ImageView imageDel;
        EditText etPrice;
        TextView tvPrice;
        int pid;

        @Override
        public boolean equals(Object o) {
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
     * Linear scan comparing unboxed ids, as many steps as the selection is long.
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
