/*
 * Builds a date dialog entirely in code and shows it full width at the bottom of the screen. The
 * constructor creates the button bar, the divider and a wheels-only DatePicker set to today, and
 * every date change refreshes the centre label through showTitle. onCreate only attaches that view
 * tree and sizes the window. onClick closes the dialog on either button and, for the submit
 * button, reports the picker's date as zero-padded strings. The setters can be called before or
 * after showing, because the views they change already exist.
 */
package com.obmevia.photo.widget.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog for picking a year, month and day: "取消" and "确定" with the chosen date between
 * them, a line, then the date wheels. "确定" reports the date as "yyyy", "MM", "dd" strings.
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener {

    private LinearLayout content;
    private TextView cancelTv, titleTv, submitTv;
    private View line;
    private DatePicker picker;
    private OnDatePickListener listener;

    public DatePickerDialog(Activity activity, int mode) {
        super(activity);
        // Requested here because window features must be requested before content is set, which
        // happens in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        cancelTv = text("取消", Gravity.LEFT);
        titleTv = text("", Gravity.CENTER);
        submitTv = text("确定", Gravity.RIGHT);
        // Width 0 with weight 1 splits the bar into three equal parts.
        bar.addView(cancelTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submitTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(bar);
        line = new View(activity);
        line.setBackgroundColor(Color.LTGRAY);
        // A divider 2 px tall across the full width.
        content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        picker = new DatePicker(activity);
        // Only the wheels show, not the calendar view.
        picker.setCalendarViewShown(false);
        Calendar now = Calendar.getInstance();
        // The change listener keeps the label in line with the wheels on every date change.
        picker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        showTitle();
                    }
                });
        content.addView(picker);
        cancelTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        // Fills the label once here, because init doesn't call the change listener for the
        // starting date.
        showTitle();
    }

    private TextView text(String s, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setGravity(gravity);
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private void showTitle() {
        // DatePicker months run from 0 to 11, hence the + 1. Locale.US keeps the digits ASCII.
        // Example: month 0 and day 5 print as 01 and 05.
        titleTv.setText(String.format(Locale.US, "%04d-%02d-%02d",
                picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView, so the window spans the screen's width at the bottom instead
        // of wrapping its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only the submit button reports a date.
        dismiss();
        if (v == submitTv && listener != null) {
            // Example: picker month 2 and day 9 are reported as the four-digit year, "03" and
            // "09".
            listener.onDatePicked(String.format(Locale.US, "%04d", picker.getYear()),
                    String.format(Locale.US, "%02d", picker.getMonth() + 1),
                    String.format(Locale.US, "%02d", picker.getDayOfMonth()));
        }
    }

    /** Only dates from 1 January of startYear to 31 December of endYear can be picked. */
    public void setRange(int startYear, int endYear) {
        Calendar c = Calendar.getInstance();
        // The times are set so the range starts at the first second of startYear and ends at the
        // last second of endYear.
        c.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        picker.setMinDate(c.getTimeInMillis());
        c.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMaxDate(c.getTimeInMillis());
    }

    /** month is 1 to 12. */
    public void setSelectedItem(int year, int month, int day) {
        // Example: month 3 becomes picker month 2, which is March.
        picker.updateDate(year, month - 1, day);
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void setAnimationStyle(int style) {
        // Takes an animation style resource. The window exists from construction, so this works
        // before show.
        getWindow().setWindowAnimations(style);
    }

    public void setLineColor(int color) {
        line.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        cancelTv.setTextColor(color);
    }

    public void setSubmitTextColor(int color) {
        submitTv.setTextColor(color);
    }

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }
}
