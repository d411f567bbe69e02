/*
 * Renders a list of CommentBean as one TextView each inside a vertical LinearLayout. setDatas
 * rebuilds every child from scratch, and each line's click listener reports the index the line was
 * built with to the registered listener.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.model.CommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under an item, one line each: "nick: text", or "nick 回复 answername: text" for a
 * reply. A tap on a line reports its position.
 */
public class CommentListView extends LinearLayout {
    /**
     * Never null, because setDatas substitutes an empty list. getDatas returns this same list, so
     * changes a caller makes to it don't show until setDatas runs again.
     */
    private List<CommentBean> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public List<CommentBean> getDatas() {
        return datas;
    }

    public void setDatas(List<CommentBean> datas) {
        this.datas = datas != null ? datas : new ArrayList<CommentBean>();
        // Old lines are removed first, so calling setDatas twice doesn't duplicate the lines.
        removeAllViews();
        for (int i = 0; i < this.datas.size(); i++) {
            CommentBean bean = this.datas.get(i);
            TextView line = new TextView(getContext());
            // An empty or null answername drops the reply part: nick "A", answername "B" and txt
            // "hi" give "A 回复 B: hi", and without "B" the line is "A: hi".
            String name = bean.nick + (TextUtils.isEmpty(bean.answername) ? "" : " 回复 " + bean.answername);
            line.setText(name + ": " + bean.txt);
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so one set after setDatas still
                    // receives clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            addView(line);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
