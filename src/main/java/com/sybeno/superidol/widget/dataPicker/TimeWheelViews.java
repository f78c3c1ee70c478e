/*
 * Shows a date-and-time picker made of year, month, day, hour and minute wheels inside a
 * RelativeLayout, with confirm and cancel buttons. initTimeWheels parses a yyyy-MM-dd HH:mm
 * string, sets the year range around the parsed year and puts every wheel on the parsed value. It
 * then hooks the year and month wheels so any change rebuilds the day wheel with the right number
 * of days. On confirm, the wheel positions are turned back into a string in the same pattern and
 * handed to the listener. START_YEAR links the year wheel's index to real years in all three
 * places.
 */
package com.sybeno.superidol.widget.dataPicker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sybeno.superidol.R;
import com.sybeno.superidol.widget.dataPicker.adapter.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 */
public class TimeWheelViews extends RelativeLayout implements View.OnClickListener {

    /**
     * One instance for the whole process: getInst creates it on the first call and returns the
     * same view after that.
     */
    private static TimeWheelViews _inst = null;

    /**
     * START_YEAR is the year at wheel index 0; day rebuilds and the confirm click both add it to
     * the year wheel's index.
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

    public static synchronized TimeWheelViews getInst(Activity a, AttributeSet attr) {
        if (_inst == null) {
            _inst = new TimeWheelViews(a, attr);
        }
        return _inst;
    }

    private TimeWheelViews(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TimeWheelViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        timeView = LayoutInflater.from(context).inflate(R.layout.plug_datepicker_time, null);
        wv_year = (WheelView) timeView.findViewById(R.id.year);
        wv_month = (WheelView) timeView.findViewById(R.id.month);
        wv_day = (WheelView) timeView.findViewById(R.id.day);
        wv_hours = (WheelView) timeView.findViewById(R.id.hour);
        wv_mins = (WheelView) timeView.findViewById(R.id.mins);
        btn_sure = (Button) timeView.findViewById(R.id.btn_datetime_sure);
        btn_sure.setOnClickListener(this);
        btn_cancel = (Button) timeView.findViewById(R.id.btn_datetime_cancel);
        btn_cancel.setOnClickListener(this);
        this.addView(timeView);
    }

    /**
     * nowTime must match yyyy-MM-dd HH:mm; the parsed moment sets the year range and the start
     * position of every wheel.
     */
    public void initTimeWheels(String nowTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dateInput = null;
        try {
            dateInput = sdf.parse(nowTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateInput);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which equals the month wheel's index, since that wheel
        // shows 1 to 12 starting at index 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // The year wheel spans 12 years, from three before to eight after the parsed year, so the
        // parsed year sits at index 3.
        START_YEAR = year - 3;
        END_YEAR = year + 8;
        initTimeWheel(wv_year, START_YEAR, END_YEAR, null, "年", year - START_YEAR);
        initTimeWheel(wv_month, 1, 12, null, "月", month);
        // The day adapter is built for the chosen year and month before its position is set, so
        // the start day falls within the list.
        updateDays(START_YEAR, wv_year, wv_month, wv_day);
        wv_day.setCyclic(true);
        // Days count from 1 but wheel indices start at 0, so the 15th is index 14.
        wv_day.setCurrentItem(day - 1);
        initTimeWheel(wv_hours, 0, 23, null, "时", hour);
        // %02d pads minutes to two digits, so 5 shows as 05.
        initTimeWheel(wv_mins, 0, 59, "%02d", "分", min);
        // The listeners are added after every start position is set, so the setup itself triggers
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

    private void initTimeWheel(WheelView timeWheel, int start, int end, String formate, String notify, int initItem) {
        timeWheel.setViewAdapter(new NumericWheelAdapter(context, start, end, formate, notify));
        timeWheel.setCyclic(true);
        timeWheel.setCurrentItem(initItem);
    }

    /**
     * Rebuilds the day wheel with the real length of the selected month. The day is set to 1
     * before the year and month, so a current date such as the 31st can't roll the calendar into
     * the next month. With month index 1 in a leap year, maxDays is 29.
     */
    void updateDays(int startYear, WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, year.getCurrentItem() + startYear);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DATE);
        day.setViewAdapter(new NumericWheelAdapter(context, 1, maxDays, null, "日"));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnButtonClickLister(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Turns the wheel indices back into yyyy-MM-dd HH:mm. The 00 pattern pads to two digits,
        // so month index 0 gives 01 and day index 8 gives 09. The hour and minute wheels start at
        // 0, so their index is already the value.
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
