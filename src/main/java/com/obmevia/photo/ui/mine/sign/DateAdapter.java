/*
 * Feeds a 42-cell month calendar grid by flattening a 6-by-7 table of day numbers and drawing each
 * cell from a recycled view. Cells from the neighbouring months are greyed by their position and
 * value. Current-month cells are matched against the sign-in entries passed to the constructor or
 * setData, and setData rebinds the grid. When an entry falls on today's day number, the registered
 * listener receives that entry's streak as "+n", so setOnSignedListener must be set before the
 * grid draws for this to be seen.
 */
package com.obmevia.photo.ui.mine.sign;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.SignDataBean;
import com.obmevia.photo.utils.DateUtils;

import java.util.List;

public class DateAdapter extends BaseAdapter {

    private List<SignDataBean.SetBean> list;
    private int year;
    private int month;
    // 天数
    private int[] days;
    private Context context;
    public interface OnSignedListener {
        void OnSigned(String num);
    }
    OnSignedListener listener;
    /**
     * Copies the table row by row into 42 slots; the table may hold at most 42 values, and any
     * slot left over keeps 0.
     */
    public DateAdapter(Context context, int[][] days, int year, int month, List<SignDataBean.SetBean> list) {
        this.days = new int[42];
        this.context = context;
        int index = 0;
        for (int i = 0; i < days.length; i++) {
            for (int j = 0; j < days[i].length; j++) {
                this.days[index++] = days[i][j];
            }
        }
        this.list = list;
        this.year = year;
        this.month = month;
    }

    /**
     * Replaces the entries and asks the grid to rebind, which reruns the matching in getView for
     * each visible cell.
     */
    public void setData(List<SignDataBean.SetBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_date, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.date_item = (TextView) convertView.findViewById(R.id.date_item);
            viewHolder.date_bg=convertView.findViewById(R.id.date_bg);
            viewHolder.date_bottom= convertView.findViewById(R.id.date_bottom);
            viewHolder.date_item_bottom=convertView.findViewById(R.id.date_item_bottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values above 20 in the first row can only be last month's tail, e.g. a month starting
        // midweek shows 29, 30, 31 at positions 0 to 2. From position 21 on, values below 15 are
        // next month's start, such as 1 at position 35.
        if (position < 7 && days[position] > 20) {
            viewHolder.date_item.setTextColor(Color.rgb(204, 204, 204));
        } else if (position > 20 && days[position] < 15) {
            viewHolder.date_item.setTextColor(Color.rgb(204, 204, 204));
        } else {//本月
            if(list!=null&&list.size()>0){

                for (int i = 0; i <list.size() ; i++) {
                    SignDataBean.SetBean setBean= list.get(i);
                    String date=setBean.getDate();
                    int line=setBean.getContinueX();
                    // The streak shown under a day is capped at 5, so a continueX of 8 displays
                    // "5".
                    if(line>5){
                        line=5;
                    }
                    // Only the third dash-separated part is read, so "x-y-07" parses to day 7;
                    // dates with fewer parts are skipped.
                    String[] dayAll=date.split("-");

                    if(dayAll.length>2){
                        String sp=dayAll[2];
                        int data=Integer.parseInt(sp);
                        int day=days[position];
                        int cday=DateUtils.getCurrentDayOfMonth();
                        if(data==day){
                            viewHolder.date_bg.setBackground(context.getResources().getDrawable(R.mipmap.sign_adapter_bg));
                            viewHolder.date_bottom.setVisibility(View.VISIBLE);
                            viewHolder.date_item_bottom.setText(line+"");
                        }
                        // Compares only the day of month with today's, and runs for every bind of
                        // every current-month cell, so the listener may be called many times per
                        // draw.
                        if(cday==data){
                            if(listener!=null){
                                listener.OnSigned("+"+line);
                            }
                        }

                    }
                   int num= setBean.getContinueX();

                }

            }

        }
        viewHolder.date_item.setText(days[position]+"");

        return convertView;
    }
    public  void setOnSignedListener(OnSignedListener listener){
        this.listener=listener;
    }

    class ViewHolder {
        TextView date_item;
        LinearLayout date_bg;
        LinearLayout date_bottom;
        TextView date_item_bottom;
    }

}
