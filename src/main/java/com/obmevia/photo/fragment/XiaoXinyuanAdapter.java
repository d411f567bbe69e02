/*
 * A list adapter that shows one row per XiaoXinyuan, with a face image, nick, description and
 * award text. getView reuses rows through a ViewHolder stored in the view's tag, and bindView
 * fills each row. A tap on the description icon posts what = 0 to the handler given at
 * construction, and a tap on the award's parent layout posts what = 1. Both messages carry the
 * tapped item as obj.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.R;
import com.obmevia.photo.model.XiaoXinyuan;
import com.obmevia.photo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class XiaoXinyuanAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private Handler mHandler;
    private List<XiaoXinyuan> mList;
    private Bitmap bitmap;

    /**
     * The list is kept by reference and must be non-null, because getCount reads its size. The
     * rows update only after notifyDataSetChanged is called.
     */
    public void setList(List<XiaoXinyuan> list){
        mList = list;
    }

    /**
     * Starts with an empty list, so the adapter can be attached before any data arrives.
     */
    public XiaoXinyuanAdapter(Context context, Handler h){
        this.mContext = context;
        mHandler = h;
        mList = new ArrayList<XiaoXinyuan>();
        mInflater = LayoutInflater.from(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.will_des_icon);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return  mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null ){
            // Inflating against the parent with attachToRoot set to false applies the layout's own
            // params without adding the view to the list yet.
            convertView = mInflater.inflate(R.layout.fragment_mine_item, parent,false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        bindView(holder,mList.get(position));
        return convertView;
    }

    /**
     * Both listeners are set again on every bind, so a recycled row reports the item it now shows.
     * The award text must sit directly inside a LinearLayout, and that whole layout becomes the
     * tap target for the row message.
     */
    private void bindView(ViewHolder holder , final XiaoXinyuan xiaoXinyuan){
        ImageLoader.getInstance().displayImage(xiaoXinyuan.face,holder.faceImage);
        holder.nickText.setText(xiaoXinyuan.nick);
        holder.desText.setText(xiaoXinyuan.des);
        holder.desIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendIconMessage(xiaoXinyuan);
            }
        });
        ((LinearLayout)holder.awardText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendItemMessage(xiaoXinyuan);
            }
        });
        holder.awardText.setText("已预付定金"+xiaoXinyuan.award+"元");
    }

    /**
     * sendToTarget delivers the message to mHandler, so the handler must be non-null when a row is
     * tapped.
     */
    private void sendItemMessage(XiaoXinyuan xiaoXinyuan){
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = xiaoXinyuan;
        msg.sendToTarget();
    }
    /**
     * Uses what = 0, which is how the handler tells an icon tap apart from a row tap.
     */
    private void sendIconMessage(XiaoXinyuan xiaoXinyuan){
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = xiaoXinyuan;
        msg.sendToTarget();
    }

    ViewHolder createViewHolder(View view){
        ViewHolder holder  = new ViewHolder();
        holder.faceImage = (CircleImageView)view.findViewById(R.id.face);
        holder.nickText =(TextView)view.findViewById(R.id.nick);
        holder.desText =(TextView)view.findViewById(R.id.des);
        holder.desIcon =(ImageView)view.findViewById(R.id.des_icon);
        holder.awardText =(TextView)view.findViewById(R.id.award);
        return holder;
    }


    class ViewHolder{
        CircleImageView faceImage ;
        TextView nickText;
        TextView desText;
        ImageView desIcon;
        TextView awardText;

    }

}
