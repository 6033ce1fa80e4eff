/*
 * The constructor parses the start date once into mCurrent. Each show builds a new FreeDialog
 * whose onCreate calls initView to find and fill the wheels. Year index i means mStartYear + i,
 * the month index is Calendar's month (0 for January), and the day index is the day minus one.
 * bindDays rebuilds the day wheel whenever the year or month changes. OK reads the three indexes
 * back into a Calendar, measures the day difference to today's midnight, and passes it on with the
 * formatted date.
 */
package com.quavozo.treasure.widget.wheel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.treasure.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * Picks a date (yyyy-MM-dd) with three wheels for year, month and day, in a dialog with title, OK
 * and cancel. OK reports the date and its signed distance in days from today (negative for a past
 * date) to the listener that is set at that moment.
 */
public class SimpleDateDialog {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Context mContext;
    private String mTitle;
    private int mStartYear;
    private int mEndYear;
    /**
     * Starts as the current time and is replaced only by a successfully parsed date.
     */
    private Calendar mCurrent = Calendar.getInstance();

    private FreeDialog mDialog;
    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;
    private OnSelectDateStrListener mListener;

    /**
     * The years run from ten years before this year to ten years after it.
     */
    public SimpleDateDialog(Context context, String currentDate, String title) {
        // Both bounds are included, so this gives 21 years.
        this(context, currentDate, title, Calendar.getInstance().get(Calendar.YEAR) - 10,
                Calendar.getInstance().get(Calendar.YEAR) + 10);
    }

    /**
     * An empty or unreadable currentDate starts at today, kept within the years given.
     */
    public SimpleDateDialog(Context context, String currentDate, String title, int startYear, int endYear) {
        mContext = context;
        mTitle = title;
        mStartYear = startYear;
        mEndYear = endYear;
        if (!EmptyUtil.isEmpty(currentDate)) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as 30 in
                // February rolls into the next month instead of failing; a real ParseException
                // leaves mCurrent at the current time.
                mCurrent.setTime(new SimpleDateFormat(DATE_FORMAT).parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(OnSelectDateStrListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_date) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                SimpleDateDialog.this.initView();
            }
        };
        // Touching outside closes the dialog without a listener call.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    private void initView() {
        ((TextView) mDialog.findViewByID(R.id.dialogTitle)).setText(mTitle);
        mYearWheel = mDialog.findViewByID(R.id.yearWheel);
        mMonthWheel = mDialog.findViewByID(R.id.monthWheel);
        mDayWheel = mDialog.findViewByID(R.id.dayWheel);

        List<String> years = new ArrayList<String>();
        // Inclusive at both ends, so the list holds mEndYear - mStartYear + 1 entries.
        for (int year = mStartYear; year <= mEndYear; year++) {
            years.add(year + "年");
        }
        List<String> months = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            months.add(month + "月");
        }
        // The preselected index is the year minus mStartYear: with the range starting at S, year
        // S+3 is index 3.
        new SimpleWheelView(mContext, years, mYearWheel, mCurrent.get(Calendar.YEAR) - mStartYear);
        // Calendar months count from 0, which matches the wheel's index 0 for "1月".
        new SimpleWheelView(mContext, months, mMonthWheel, mCurrent.get(Calendar.MONTH));
        // bindDays reads the year and month wheels, so it must run after both have their current
        // items set.
        bindDays(mCurrent.get(Calendar.DAY_OF_MONTH) - 1);

        // The number of days follows the year and month chosen.
        WheelView.OnWheelSelectedListener daysFollow = new WheelView.OnWheelSelectedListener() {
            @Override
            public void onSelected(WheelView wheel, int index) {
                // The current day index is passed so the day is kept; for example, day 31 (index
                // 30) moved to a 30-day month is clamped in bindDays to index 29, day 30.
                bindDays(mDayWheel.getCurrentItem());
            }
        };
        mYearWheel.setOnWheelSelectedListener(daysFollow);
        mMonthWheel.setOnWheelSelectedListener(daysFollow);

        mDialog.findViewByID(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Calendar date = Calendar.getInstance();
                // clear() zeroes the time fields, so the chosen date is at midnight.
                date.clear();
                date.set(mStartYear + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), mDayWheel.getCurrentItem() + 1);
                Calendar today = Calendar.getInstance();
                Calendar todayDate = Calendar.getInstance();
                todayDate.clear();
                // Today is also reduced to midnight, so the time of day never affects the count.
                todayDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                // Dividing by the milliseconds in a day and rounding absorbs 23- or 25-hour days
                // at clock changes; tomorrow gives 1 and yesterday gives -1.
                int daysBetween = (int) Math.round((date.getTimeInMillis() - todayDate.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
                if (mListener != null) {
                    mListener.OnDateStr(daysBetween, new SimpleDateFormat(DATE_FORMAT).format(date.getTime()));
                }
            }
        });
        mDialog.findViewByID(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Fills the day wheel for the chosen year and month, keeping the day where it still exists.
     */
    private void bindDays(int dayIndex) {
        Calendar month = Calendar.getInstance();
        month.clear();
        // After clear() the day is set to 1, so asking for the month's length can't roll into the
        // next month.
        month.set(mStartYear + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
        // For February this is 29 in a leap year and 28 otherwise.
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<String>();
        for (int day = 1; day <= count; day++) {
            days.add(day + "日");
        }
        new SimpleWheelView(mContext, days, mDayWheel, Math.min(dayIndex, count - 1));
    }

    public interface OnSelectDateStrListener {
        void OnDateStr(int daysBetween, String date);
    }
}
