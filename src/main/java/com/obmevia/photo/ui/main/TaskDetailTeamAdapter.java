/*
 * Binds ImageInfo items as team thumbnails. Items with stat 1 show a plain image, plus a video
 * badge for video items. Other items show either a plain image when uid is 0 or a circular image
 * with a name. Taps on either image view go to the listener set through setTeamImgClickListener,
 * along with the adapter position and the full data list.
 */
package com.obmevia.photo.ui.main;

import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.photo.R;
import com.obmevia.photo.widget.ninegridImage.ImageInfo;

import java.util.List;

public class TaskDetailTeamAdapter extends BaseQuickAdapter<ImageInfo, BaseViewHolder> {

    public TaskDetailTeamAdapter(@Nullable List<ImageInfo> data) {
        super(R.layout.adapter_detail_team, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void convert(final BaseViewHolder helper, ImageInfo item) {
        // Stat 1 is the expanded state; any other value is treated as collapsed.
        if (item.getStat() == 1) {//展开态
            Glide.with(mContext).load(item.getThumbnailUrl()).into((ImageView) helper.getView(R.id.team_img));
            helper.getView(R.id.team_ricle_gp).setVisibility(View.GONE);
            helper.getView(R.id.team_img).setVisibility(View.VISIBLE);
            helper.getView(R.id.team_root).setBackgroundColor(mContext.getResources().getColor(R.color.itemWhite));
            // The badge is hidden first so a recycled row doesn't keep it; it reappears only when
            // type is exactly "video".
            helper.getView(R.id.team_video_img).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.type)) {
                if (TextUtils.equals(item.type, "video")) {
                    helper.getView(R.id.team_video_img).setVisibility(View.VISIBLE);
                }
            }

        } else {//缩起态
            helper.getView(R.id.team_video_img).setVisibility(View.GONE);

            // Items with uid 0 show the plain image; any other uid shows the circular image with
            // its name label.
            if (item.getUid() == 0) {
                Glide.with(mContext).load(item.getThumbnailUrl()).into((ImageView) helper.getView(R.id.team_img));
                helper.getView(R.id.team_ricle_gp).setVisibility(View.GONE);
                helper.getView(R.id.team_img).setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext).load(item.getThumbnailUrl()).into((ImageView) helper.getView(R.id.team_img_ricle));
                helper.getView(R.id.team_ricle_gp).setVisibility(View.VISIBLE);
                helper.getView(R.id.team_img).setVisibility(View.GONE);
                helper.setText(R.id.team_txt, item.getName());

            }
        }

        // Listeners are set again on every bind and read the holder position at tap time, so the
        // reported index follows the row's current item.
        helper.setOnClickListener(R.id.team_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.teamImgClick((ImageView) v, helper.getPosition(), getData());
            }
        });
        helper.setOnClickListener(R.id.team_img_ricle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.teamImgClick((ImageView) v, helper.getPosition(), getData());
            }
        });
    }

    /**
     * Optional: both click handlers check it for null, so taps do nothing until it is set.
     */
    TeamImgClickListener listener;

    public void setTeamImgClickListener(TeamImgClickListener listener) {
        this.listener = listener;
    }

    public interface TeamImgClickListener {
        void teamImgClick(ImageView iv, int pos, List<ImageInfo> lists);
    }
}
