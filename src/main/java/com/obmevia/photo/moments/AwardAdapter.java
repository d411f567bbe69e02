/*
 * Shows a list of award entries, one row per Participant in the supplied list, each row inflated
 * from a layout with its child views cached in a holder. getView reuses a recycled row's holder
 * from its tag and hands it to bindItem, which fills the avatar, VIP badge, name, time and amount.
 * Tapping an avatar that has an image sends message 2 with the participant's uid to the Handler
 * given at construction. setList only swaps the list reference, so the caller must refresh the
 * view itself.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.R;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.CircleImageView;

import java.util.List;

public class AwardAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater inflater;
  private List<Participant> mList;

  /**
   * Receives the avatar-click messages built in bindItem.
   */
  private Handler mHandler;

  public AwardAdapter(Context context, List<Participant> list, Handler handler) {
    mContext = context;
    inflater = LayoutInflater.from(mContext);
    mList = list;

    mHandler = handler;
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
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A null convertView means a new row: inflate it, look up its children once and store the
    // holder as the tag. A recycled row returns that holder through getTag, so every non-null
    // convertView must come from this adapter.
    AwardViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.qiushang_award_item, null);
      holder = createHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (AwardViewHolder) convertView.getTag();
    }
    bindItem(holder, mList.get(position));
    return convertView;
  }

  class AwardViewHolder {

    CircleImageView headerView;

    ImageView vipView;

    TextView nameView;

    TextView moneyView;

    TextView time;
  }

  /**
   * Every branch sets both states (image and listener, VISIBLE and GONE), because a recycled row
   * still carries the previous participant's values.
   */
  private void bindItem(AwardViewHolder holder, final Participant participant) {
    if (!StringUtils.isEmpty(participant.getFace())) {
      ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + participant.getFace(), holder.headerView);
      holder.headerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // what = 2, arg1 = the participant's uid, arg2 is unused (0).
          mHandler.obtainMessage(2, participant.getUid(), 0).sendToTarget();
        }
      });
    } else {
      holder.headerView.setImageResource(R.drawable.logo_03);
      // Clearing the listener stops a reused row from opening the previous participant when no
      // avatar is shown.
      holder.headerView.setOnClickListener(null);
    }

    // The badge appears only when vip is exactly "1"; an empty value, "0" or anything else hides
    // it.
    if (!StringUtils.isEmpty(participant.getVip()) && participant.getVip().equals("1")) {
      holder.vipView.setVisibility(View.VISIBLE);
    } else {
      holder.vipView.setVisibility(View.GONE);
    }

    holder.nameView.setText(participant.getNickname());

    holder.time.setText(participant.getTime());

    // The award value is appended after the yuan sign as is, with no formatting.
    holder.moneyView.setText("￥" + participant.getAward());
  }

  private AwardViewHolder createHolder(View view) {
    AwardViewHolder holder = new AwardViewHolder();

    holder.headerView = (CircleImageView) view.findViewById(R.id.header);
    holder.vipView = (ImageView) view.findViewById(R.id.vip);

    holder.nameView = (TextView) view.findViewById(R.id.name);

    holder.time = (TextView) view.findViewById(R.id.time);

    holder.moneyView = (TextView) view.findViewById(R.id.money);

    return holder;
  }

  public void setList(List<Participant> value) {
    mList = value;
  }
}
