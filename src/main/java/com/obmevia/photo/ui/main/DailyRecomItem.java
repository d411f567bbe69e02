/*
 * Compound list item for a recommended task that inflates its layout into itself and shows the
 * poster's round avatar, nickname, task title and award. setData binds a RecXSBean: tapping the
 * avatar opens the poster's space page, and a tap anywhere else opens TaskDetailActivity with the
 * bean and its mapped type.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.utils.TypeUtils;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

public class DailyRecomItem extends FrameLayout {

    public DailyRecomItem(Context context) {
        this(context, null);
    }

    public DailyRecomItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the layout is inflated and the four views are looked
     * up however the view is created.
     */
    public DailyRecomItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.task_type_daily_recommend_item, this);
        head = (ImageView) findViewById(R.id.item_head);
        name = (TextView) findViewById(R.id.item_name);
        des = (TextView) findViewById(R.id.item_des);
        award = (TextView) findViewById(R.id.item_award);
    }

    private ImageView head;

    private TextView name;

    private TextView des;

    private TextView award;

    /**
     * Takes Object so that anything QZImageLoader.displayCircle accepts can be passed; setData
     * passes a full address built from the face path.
     */
    public void setHead(Object head) {
        QZImageLoader.displayCircle(getContext(), head, this.head);
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public void setDes(String des) {
        this.des.setText(des);
    }

    public void setAward(String award) {
        // Prefixes the yuan sign, so an award of 5 shows ¥5.
        this.award.setText("¥" + award);
    }

    public void setData(final RecXSBean bean) {
        setHead("http://oss.example/photo-pic/" + bean.face);
        setName(bean.nick);
        setDes(bean.title);
        setAward(bean.award_xs);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation goes through WrapIntent with a space scheme and the uid; nothing
                // starts when valid is false.
                WrapIntent intent = new WrapIntent(getContext(), "space://" + bean.uid);
                if (intent.valid) {
                    getContext().startActivity(intent);
                }
            }
        });
        // The avatar's own listener consumes its clicks, so only taps elsewhere reach this one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                intent.putExtra("task", bean);
                // TypeUtils.getType maps the raw bean type to the value passed under the type
                // extra.
                intent.putExtra("type", TypeUtils.getType(bean.type));
                getContext().startActivity(intent);
            }
        });
    }
}
