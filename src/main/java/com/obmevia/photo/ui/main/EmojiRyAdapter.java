/*
 * RecyclerView adapter that shows one image per emoji and reports a tap in two ways: it posts an
 * EmojiBean on EventBus, which CommentActivity.EmojiEvent turns into an image span, and it calls
 * an optional listener. Images come from a map keyed by codes [qzxs0], [qzxs1] and so on, looked
 * up by adapter position.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.EmojiBean;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class EmojiRyAdapter extends RecyclerView.Adapter<EmojiRyAdapter.MyHolder> {

    private Context mContext;
    private HashMap<String, Integer> imags;

    public EmojiRyAdapter(Context mContext, HashMap<String, Integer> imags) {
        this.mContext = mContext;
        this.imags = imags;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_emoji_ry, parent, false);
        return new MyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // Every position from 0 to size-1 needs a key; a missing one returns null, and unboxing it
        // throws.
        holder.imageView.setImageResource(imags.get("[qzxs" + position + "]"));
        //点击表情将信息通过EventBus传递给评论页面
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both channels get the same code; the listener is optional, and a null listener
                // is skipped.
                EventBus.getDefault().post(new EmojiBean("[qzxs" + position + "]"));
                if (listerner != null) {
                    listerner.OnEmojiClick("[qzxs" + position + "]");
                }
            }
        });
    }

    public void setOnEmojiClicklisterner(OnEmojiClickListerner listerner) {
        this.listerner = listerner;
    }

    OnEmojiClickListerner listerner;

    @Override
    public int getItemCount() {
        // A null map gives an empty grid instead of an exception.
        if (null != imags) {
            return imags.size();
        }
        return 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public MyHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.emoji_ry_item);
        }
    }

    public interface OnEmojiClickListerner {
        void OnEmojiClick(String emojiText);
    }
}
