/*
 * Multi-type list adapter for search results. It maps each MultipleItem type to a layout and fills
 * that layout from the item's RecXSBean in convert. Most types show an avatar, a nickname and an
 * award prefixed with "¥ "; avatars load from a fixed image-host prefix plus the bean's face name.
 * TXT and TEAM use the same layout and the same binding code, including the rule that chooses
 * between a built-in skin drawable and a downloaded skin image. DAILY_RECOMMEND fills a title, a
 * type text and one DailyRecomItem.
 */
package com.obmevia.photo.ui.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.ui.main.DailyRecomItem;
import com.obmevia.photo.ui.main.MainVideoHolder;
import com.obmevia.photo.ui.main.MultipleItem;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import java.util.List;

public class SearchAdapter extends BaseMultiItemQuickAdapter<MultipleItem<RecXSBean>, MainVideoHolder> {

    private Context mContext;

    /**
     * The raw list should hold MultipleItem<RecXSBean> elements, because convert reads each item
     * through getBean.
     */
    public SearchAdapter(Context context, @Nullable List data) {
        super(data);

        mContext = context;
        addItemType(MultipleItem.TXT, R.layout.search_task_type_txt_item);
        addItemType(MultipleItem.VIDEO, R.layout.search_task_type_video_item);
        addItemType(MultipleItem.AUDIO, R.layout.search_task_type_audio_item);
        addItemType(MultipleItem.DAILY_RECOMMEND, R.layout.search_task_type_daily_recommend);
        // TEAM reuses the TXT layout, which is why its branch below binds the same view ids.
        addItemType(MultipleItem.TEAM, R.layout.search_task_type_txt_item);
    }

    @Override
    protected void convert(MainVideoHolder helper, MultipleItem<RecXSBean> item) {
        RecXSBean bean = item.getBean();
        // The holder's view type is the item type registered above; a type without a case here
        // gets no binding.
        switch (helper.getItemViewType()) {
            case MultipleItem.TXT:
                helper.setText(R.id.item_des, bean.title);
                QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face, (ImageView) helper.getView(R.id.item_head));
                // templet_xs is parsed as an integer, so non-numeric text throws
                // NumberFormatException. Values 42 to 103 clear templetfile_xs, which forces the
                // built-in drawable. For example, "50" clears the file and uses
                // getDrawableId("50"), while "104" keeps a non-empty file. The bean itself is
                // changed, so the cleared value stays for later binds.
                if (41<Integer.valueOf(bean.templet_xs)&&Integer.valueOf(bean.templet_xs)<104) {
                    bean.templetfile_xs = "";
                }
                // An empty or null file name falls back to the drawable chosen from templet_xs.
                if (TextUtils.isEmpty(bean.templetfile_xs)) {
                    helper.setImageResource(R.id.item_skin, TempleteUtil.getDrawableId(bean.templet_xs));
                } else {
                    QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.templetfile_xs, (ImageView) helper.getView(R.id.item_skin));
                }
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "¥ " + bean.award_xs);
                break;

            case MultipleItem.VIDEO:
                QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face, (ImageView) helper.getView(R.id.item_head));
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "¥ " + bean.award_xs);
                break;

            case MultipleItem.AUDIO:
                // The album picture is chosen by TempleteUtil from the bean's iid instead of from
                // the image-host prefix.
                QZImageLoader.displayCircle(mContext, TempleteUtil.getAudioDrawableId(bean.iid), (ImageView) helper.getView(R.id.item_audio_album));
                QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face, (ImageView) helper.getView(R.id.item_head));
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "¥ " + bean.award_xs);
                break;

            case MultipleItem.DAILY_RECOMMEND:
                helper.setText(R.id.item_daily_recom_title, bean.title);
                helper.setText(R.id.item_daily_recom_type, bean.txt);

                // Only the first daily-recommend slot is filled from this bean.
                DailyRecomItem drItem1 = (DailyRecomItem) helper.getView(R.id.item_daily_recom_1);
                drItem1.setHead("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face);
                drItem1.setName(bean.nick);
                drItem1.setDes(bean.nick);
                drItem1.setAward(bean.award_xs);
                break;

            case MultipleItem.TEAM:
                helper.setText(R.id.item_des, bean.title);
                QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.face, (ImageView) helper.getView(R.id.item_head));
                // Same skin rule as in the TXT branch: values 42 to 103 clear the file name and
                // force the built-in drawable.
                if (41<Integer.valueOf(bean.templet_xs)&&Integer.valueOf(bean.templet_xs)<104) {
                    bean.templetfile_xs = "";
                }
                if (TextUtils.isEmpty(bean.templetfile_xs)) {
                    helper.setImageResource(R.id.item_skin, TempleteUtil.getDrawableId(bean.templet_xs));
                } else {
                    QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.templetfile_xs, (ImageView) helper.getView(R.id.item_skin));
                }
                helper.setText(R.id.item_name, bean.nick);
                helper.setText(R.id.item_award, "¥ " + bean.award_xs);
                break;
        }
    }
}
