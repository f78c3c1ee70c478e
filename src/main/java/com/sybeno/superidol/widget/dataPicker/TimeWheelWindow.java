/*
 * Shows the same five-wheel date-and-time picker as a PopupWindow anchored at the bottom of the
 * screen. The number of years before and after the given time can be set, and the hour and minute
 * wheels can be hidden. initTimeWheels parses a yyyy-MM-dd HH:mm string and falls back to the
 * current minute if the string doesn't match. It sets the year range and start positions, then
 * hooks the year and month wheels so any change rebuilds the day wheel with the month's real
 * length. show and dismiss drive the popup. The confirm button turns the wheel indices back into a
 * time string for the listener, and START_YEAR links indices to real years throughout.
 */
package com.sybeno.superidol.widget.dataPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sybeno.superidol.R;
import com.sybeno.superidol.widget.dataPicker.adapter.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器 PopupWindow
 */
@SuppressLint("SimpleDateFormat")
public class TimeWheelWindow implements View.OnClickListener {
    /**
     * START_YEAR is set only by initTimeWheels; onClick and updateDays add it to the year wheel's
     * index.
     */
    private int START_YEAR, END_YEAR;

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private Context context;
    private View timeView;
    private Button btn_sure, btn_cancel;
    private OnButtonClickListener onButtonClickListener;
    // PopupWindow
    private PopupWindow popWindow;
    // 是否显示具体的 时和分
    private boolean isShowAll = true;
    // 设置默认年份区间
    public int startYear = 3;
    public int endYear = 8;

    /**
     * Uses the defaults: hour and minute shown, three years back and eight ahead.
     */
    public TimeWheelWindow(Context context) {
        this.context = context;
        init();
    }

    /**
     * 完全自定义显示年份区间的
     *
     * @param context   上下文
     * @param isShowAll 是否显示时分
     * @param startYear 当前年份之前的年数
     * @param endYear   当前年份之后的年数
     */
    public TimeWheelWindow(Context context, boolean isShowAll, int startYear, int endYear) {
        this.context = context;
        this.isShowAll = isShowAll;
        this.startYear = startYear;
        this.endYear = endYear;
        init();
    }

    private void init() {
        timeView = LayoutInflater.from(context).inflate(R.layout.plug_datepicker_time, null);
        wv_year = (WheelView) timeView.findViewById(R.id.year);
        wv_month = (WheelView) timeView.findViewById(R.id.month);
        wv_day = (WheelView) timeView.findViewById(R.id.day);
        wv_hours = (WheelView) timeView.findViewById(R.id.hour);
        wv_mins = (WheelView) timeView.findViewById(R.id.mins);
        // The hidden wheels are still filled by initTimeWheels and still read in onClick, so the
        // confirmed string always ends with HH:mm.
        if (!isShowAll) {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }
        btn_sure = (Button) timeView.findViewById(R.id.btn_datetime_sure);
        btn_sure.setOnClickListener(this);
        btn_cancel = (Button) timeView.findViewById(R.id.btn_datetime_cancel);
        btn_cancel.setOnClickListener(this);

        // The popup is as wide as its parent window and as tall as the picker layout.
        popWindow = new PopupWindow(timeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setContentView(timeView);
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);
        // With a background drawable and outside touches enabled, a tap outside the picker closes
        // the popup.
        popWindow.setBackgroundDrawable(new PaintDrawable());
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        popWindow.update();
    }

    public void show(View view) {
        if (popWindow != null) {
            // The anchor view only supplies the window to attach to; the picker is pinned to the
            // bottom centre.
            popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * After a dismiss, popWindow is cleared, so show on this instance does nothing and a new
     * TimeWheelWindow is needed to show the picker again.
     */
    public void dismiss() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
        }
    }

    public void initTimeWheels(String nowTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dateInput = null;
        try {
            dateInput = sdf.parse(nowTime);
        } catch (ParseException e1) {
            // fall back to the current time
            try {
                // Formatting the current time and parsing it back drops seconds and milliseconds,
                // giving the same precision a valid nowTime would.
                dateInput = sdf.parse(sdf.format(new Date(System.currentTimeMillis())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            e1.printStackTrace();
        }
        // Only when both parses fail are the wheels left unfilled and without listeners.
        if (dateInput != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateInput);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            // With the defaults 3 and 8, the year wheel holds 12 years and the parsed year sits at
            // index 3.
            START_YEAR = year - startYear;
            END_YEAR = endYear + year;
            initTimeWheel(wv_year, START_YEAR, END_YEAR, null, "年", year - START_YEAR);
            // Calendar.MONTH counts from 0, matching the month wheel's index for values 1 to 12.
            initTimeWheel(wv_month, 1, 12, null, "月", month);
            // The day adapter exists for the chosen month before the day position is set; days
            // count from 1, so the 15th is index 14.
            updateDays(START_YEAR, wv_year, wv_month, wv_day);
            wv_day.setCyclic(true);
            wv_day.setCurrentItem(day - 1);
            initTimeWheel(wv_hours, 0, 23, null, "时", hour);
            initTimeWheel(wv_mins, 0, 59, "%02d", "分", min);
            // The listeners are added after the start positions are set, so the setup itself fires
            // no day rebuilds.
            OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(START_YEAR, wv_year, wv_month, wv_day);
                }
            };
            OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(START_YEAR, wv_year, wv_month, wv_day);
                }
            };
            wv_year.addChangingListener(wheelListener_year);
            wv_month.addChangingListener(wheelListener_month);
        }
    }

    private void initTimeWheel(WheelView timeWheel, int start, int end, String formate, String notify, int initItem) {
        timeWheel.setViewAdapter(new NumericWheelAdapter(context, start, end, formate, notify));
        timeWheel.setCyclic(true);
        timeWheel.setCurrentItem(initItem);
    }

    /**
     * Rebuilds the day wheel with the selected month's real length. Setting the day to 1 first
     * stops a current date such as the 31st from rolling into the next month; month index 1 in a
     * leap year gives 29.
     */
    void updateDays(int startYear, WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, year.getCurrentItem() + startYear);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DATE);
        day.setViewAdapter(new NumericWheelAdapter(context, 1, maxDays, null, "日"));
    }

    public void setOnButtonClickLister(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Rebuilds yyyy-MM-dd HH:mm from the indices, padding to two digits, so month index 0
        // gives 01. A listener must be set before either button is tapped.
        if (v.getId() == R.id.btn_datetime_sure) {
            String pattern = "00";
            DecimalFormat df = new DecimalFormat(pattern);
            int year = wv_year.getCurrentItem() + START_YEAR;
            String month = df.format(wv_month.getCurrentItem() + 1);
            String day = df.format(wv_day.getCurrentItem() + 1);
            String hour = df.format(wv_hours.getCurrentItem());
            String min = df.format(wv_mins.getCurrentItem());
            String time = year + "-" + month + "-" + day + " " + hour + ":" + min;
            onButtonClickListener.confirmClick(time);
        } else if (v.getId() == R.id.btn_datetime_cancel) {
            onButtonClickListener.cancelClick();
        }
    }

    public interface OnButtonClickListener {
        void confirmClick(String time);

        void cancelClick();
    }
}
