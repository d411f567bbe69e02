/*
 * Binds blocked users into follow-list rows, hiding the follow button and showing a remove button.
 * Removing a row drops it from the list at once and asks the RongIM SDK to unblock that uid; on
 * success the id leaves the shared id list and the list is written back to "rong_blacklist" as
 * comma-separated text.
 */
package com.obmevia.photo.ui.blacklist;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

class BlakListAdapter extends BaseQuickAdapter<Follow, BaseViewHolder> {

    /**
     * Replaced by the caller's list when one is given, so removals here change the activity's list
     * too.
     */
    private List<String> blackList = new ArrayList<>();

    public BlakListAdapter(@Nullable List<Follow> data, List<String> blackList) {
        super(R.layout.follow_user_list_item, data);
        if (blackList != null) {
            this.blackList = blackList;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final Follow item) {
        // Captured at bind time and used later by the remove click.
        final int position = helper.getAdapterPosition();
        helper.setVisible(R.id.follow_btn, false);
        helper.setVisible(R.id.yichu, true);
        helper.setText(R.id.name, item.nick);
        QZImageLoader.displayCircle(mContext, "http://oss-cn-hangzhou.aliyuncs.com/sample-bucket/" + item.face, (ImageView) helper.getView(R.id.head));

        // Sex 2 shows the male icon; every other value shows the female icon.
        if (item.sex == 2) {
            helper.setImageResource(R.id.sex, R.drawable.male_icon);
        } else {
            helper.setImageResource(R.id.sex, R.drawable.female_icon);
        }

        // Only vip 1 shows the vip badge.
        if (item.vip == 1) {
            helper.setVisible(R.id.vip, true);
            helper.setImageResource(R.id.vip, R.drawable.vip_icon);
        } else {
            helper.setVisible(R.id.vip, false);
            helper.setImageResource(R.id.vip, R.drawable.novip_icon);
        }

        helper.itemView.findViewById(R.id.yichu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row goes before the SDK answers; an SDK error only shows a toast.
                remove(position);
                notifyDataSetChanged();
                int uid = item.uid;
                reomveBlacklist(uid);
            }
        });
    }

    void reomveBlacklist(final int touid) {
        // When the SDK is not connected nothing is sent, saved or shown.
        if (QZApplication.getInstance().isRongIMConnected) {
            RongIM.getInstance().removeFromBlacklist(String.valueOf(touid), new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    TipsUtil.showToast(mContext, "移除成功！");
                    String id = String.valueOf(touid);
                    if (blackList.contains(id)) {
                        blackList.remove(id);
                    }
                    saveBlackListToFile();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    TipsUtil.showToast(mContext, errorCode.getMessage());
                }
            });
        }
    }

    private void saveBlackListToFile() {
        StringBuilder builder = new StringBuilder();
        for (String id : blackList) {
            builder.append(id).append(",");
        }
        if (builder.length() > 0) {
            // Drops the trailing comma: ["12","34"] builds "12,34," and saves "12,34"; an empty
            // list saves an empty string.
            builder.deleteCharAt(builder.length() - 1);
        }
        FileUtils.saveFile(mContext, builder.toString(), "rong_blacklist");
    }
}
