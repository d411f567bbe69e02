/*
 * Shows a fixed grid of account actions as list rows, three cells per row, and reports taps to the
 * supplied Handler. The icon and label arrays are read in parallel: getCount turns the array
 * length into a row count, getView inflates or recycles a row view and caches its nine child views
 * in an AccountItemHolder, and bindRow maps the row number to three array indices. A filled cell
 * gets a click listener that sends message 1 carrying its label string, while an empty cell is
 * reset so a recycled row shows nothing stale.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;

public class AccountGridAdapter extends BaseAdapter {
    // Three cells per row; -1 marks an empty cell
    private int[] icons = {
            R.drawable.account_1,
            R.drawable.account_2,
            R.drawable.account_3,
            R.drawable.account_4,
            R.drawable.account_5,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1
    };

    /**
     * Parallel to icons: the label at index i belongs to the icon at index i, and the empty
     * strings sit in the same slots as the -1 entries, so both arrays must keep the same length
     * and order.
     */
    private String[] labels = {
            "充值",
            "提现",
            "收入",
            "支出",
            "累计收益",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    private LayoutInflater inflater;
    private Context mContext;
    private int mWidth;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Receives the click messages built in bindRow; it is only read when a cell is tapped.
     */
    private Handler mHandler;

    public AccountGridAdapter(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.inflater = LayoutInflater.from(mContext);
        // Each cell takes a third of the screen width and four fifths of that as its height; on a
        // 1080 px wide display that is 360 by 288 px.
        mWidth = DisplayUtil.getDisplayWidthPixels(mContext) / 3;
        // A single LayoutParams instance is built once and handed to every cell of every row.
        itemLayoutParams = new LinearLayout.LayoutParams(mWidth, mWidth * 4 / 5);
    }

    @Override
    public int getCount() {
        // Integer division drops a partial row: the 15 entries give 5 rows, but 16 entries would
        // still give 5 and index 15 would never be shown.
        return icons.length / 3;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing objects, so the item is always null and the id always 0; clicks
        // travel through the Handler instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountItemHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so size attributes on the layout root are not applied;
            // bindRow sets each cell's size explicitly.
            convertView = inflater.inflate(R.layout.account3_grid_item, null);
            holder = buildHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from the first inflation, so no view
            // lookups are repeated.
            holder = (AccountItemHolder) convertView.getTag();
        }
        bindRow(holder, position);
        return convertView;
    }

    private AccountItemHolder buildHolder(View convertView) {
        AccountItemHolder holder = new AccountItemHolder();
        holder.column1 = (LinearLayout) convertView.findViewById(R.id.col1);
        holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
        holder.text1 = (TextView) convertView.findViewById(R.id.text1);
        holder.column2 = (LinearLayout) convertView.findViewById(R.id.col2);
        holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
        holder.text2 = (TextView) convertView.findViewById(R.id.text2);
        holder.column3 = (LinearLayout) convertView.findViewById(R.id.col3);
        holder.icon3 = (ImageView) convertView.findViewById(R.id.icon3);
        holder.text3 = (TextView) convertView.findViewById(R.id.text3);
        return holder;
    }

    class AccountItemHolder {

        LinearLayout column1;
        ImageView icon1;
        TextView text1;
        LinearLayout column2;
        ImageView icon2;
        TextView text2;
        LinearLayout column3;
        ImageView icon3;
        TextView text3;
    }

    /**
     * Row p covers indices 3p, 3p+1 and 3p+2; row 1 covers 3, 4 and 5, where 3 and 4 are filled
     * and 5 is empty. A row index at or beyond getCount would read past the arrays.
     */
    private void bindRow(AccountItemHolder holder, final int position) {
        final int position1 = position * 3 + 0;
        final int position2 = position * 3 + 1;
        final int position3 = position * 3 + 2;
        holder.column1.setLayoutParams(itemLayoutParams);
        holder.column2.setLayoutParams(itemLayoutParams);
        holder.column3.setLayoutParams(itemLayoutParams);
        // A cell marked -1 is cleared here: its icon, label and click listener are removed.
        if (icons[position1] != -1) {
            holder.icon1.setImageResource(icons[position1]);
            holder.text1.setText(labels[position1]);
            holder.column1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Message 1 carries the label of the tapped cell as its obj, so the receiver
                    // tells cells apart by their label text.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = labels[position1];
                    msg.sendToTarget();
                }
            });
        } else {
            holder.icon1.setImageDrawable(null);
            holder.text1.setText("");
            holder.column1.setOnClickListener(null);
        }
        if (icons[position2] != -1) {
            holder.icon2.setImageResource(icons[position2]);
            holder.text2.setText(labels[position2]);
            holder.column2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = labels[position2];
                    msg.sendToTarget();
                }
            });

        } else {
            holder.icon2.setImageDrawable(null);
            holder.text2.setText("");
            holder.column2.setOnClickListener(null);
        }
        if (icons[position3] != -1) {
            holder.icon3.setImageResource(icons[position3]);
            holder.text3.setText(labels[position3]);
            holder.column3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = labels[position3];
                    msg.sendToTarget();
                }
            });
        } else {
            holder.icon3.setImageDrawable(null);
            holder.text3.setText("");
            holder.column3.setOnClickListener(null);
        }
    }
}
