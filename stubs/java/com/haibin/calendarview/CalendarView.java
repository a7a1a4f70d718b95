/*
 * Stand-in for com.haibin:calendarview (CalendarView), which Maven Central does not serve. Only
 * the members the app calls: a week bar above a pager of months (one MonthView page per month, its
 * tag the page index), a selected day, scheme marks keyed by Calendar.toString(), and listeners
 * for day selection and month change. The page class comes from the layout attribute
 * app:month_view (a MonthView subclass with a (Context) constructor), else DefaultMonthView.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Constructor;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {

    static final int WEEK_START_WITH_SUN = 1;
    static final int WEEK_START_WITH_MON = 2;
    static final int WEEK_START_WITH_SAT = 7;

    /**
     * The months shown run from 1900 to 2099, a range fixed in this stub, while the library's
     * CalendarView lets the range be set through its min_year and max_year layout attributes.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;

    public interface OnCalendarSelectListener {
        /**
         * No path in this stub calls this: scrollToCalendar returns without notice for a month
         * outside the range, while the library calls this method when a day outside its range is
         * tapped.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final WeekBar mWeekBar;
    private final MonthPager mMonthPager;
    private Class<?> mMonthViewClass = DefaultMonthView.class;
    private int mWeekStart = WEEK_START_WITH_SUN;
    private int mCalendarPaddingLeft;
    private int mCalendarPaddingRight;
    private int mCalendarItemHeight;
    private Calendar mSelectedCalendar;
    private Map<String, Calendar> mSchemeDates = new HashMap<>();
    private OnCalendarSelectListener mCalendarSelectListener;
    private OnMonthChangeListener mMonthChangeListener;

    public CalendarView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row height is always 56dp at first in this stub, which ignores a calendar_height
        // layout attribute; the library reads that attribute and uses 56dp only as its default.
        mCalendarItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
        if (attrs != null) {
            String className = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "month_view");
            if (className != null) {
                try {
                    mMonthViewClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    mMonthViewClass = DefaultMonthView.class;
                }
            }
        }
        LocalDate today = LocalDate.now();
        mSelectedCalendar = toCalendar(today);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mWeekBar = new WeekBar(context);
        content.addView(mWeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics())));
        mMonthPager = new MonthPager(context);
        content.addView(mMonthPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMonthPager.setAdapter(new MonthAdapter());
        mMonthPager.setCurrentItem(positionOf(today.getYear(), today.getMonthValue()), false);
        mMonthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mMonthChangeListener != null) {
                    mMonthChangeListener.onMonthChange(yearOf(position), monthOf(position));
                }
            }
        });
    }

    private static Calendar toCalendar(LocalDate date) {
        Calendar calendar = new Calendar();
        calendar.setYear(date.getYear());
        calendar.setMonth(date.getMonthValue());
        calendar.setDay(date.getDayOfMonth());
        calendar.setCurrentMonth(true);
        calendar.setCurrentDay(date.equals(LocalDate.now()));
        return calendar;
    }

    private static int positionOf(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private static int yearOf(int position) {
        return MIN_YEAR + position / 12;
    }

    private static int monthOf(int position) {
        return position % 12 + 1;
    }

    public ViewPager getMonthViewPager() {
        return mMonthPager;
    }

    public void setWeekStarWithSun() {
        setWeekStart(WEEK_START_WITH_SUN);
    }

    public void setWeekStarWithMon() {
        setWeekStart(WEEK_START_WITH_MON);
    }

    public void setWeekStarWithSat() {
        setWeekStart(WEEK_START_WITH_SAT);
    }

    private void setWeekStart(int weekStart) {
        if (mWeekStart == weekStart) return;
        mWeekStart = weekStart;
        mWeekBar.onWeekStartChange(weekStart);
        for (int i = 0; i < mMonthPager.getChildCount(); i++) {
            View child = mMonthPager.getChildAt(i);
            if (child instanceof MonthView) {
                MonthView monthView = (MonthView) child;
                monthView.setup(this, monthView.mYear, monthView.mMonth);
            }
        }
    }

    int getWeekStart() {
        return mWeekStart;
    }

    public void setCalendarPaddingLeft(int calendarPaddingLeft) {
        mCalendarPaddingLeft = calendarPaddingLeft;
        invalidatePages();
    }

    int getCalendarPaddingLeft() {
        return mCalendarPaddingLeft;
    }

    int getCalendarPaddingRight() {
        return mCalendarPaddingRight;
    }

    public void setCalendarItemHeight(int calendarItemHeight) {
        if (mCalendarItemHeight == calendarItemHeight) return;
        mCalendarItemHeight = calendarItemHeight;
        for (int i = 0; i < mMonthPager.getChildCount(); i++) {
            View child = mMonthPager.getChildAt(i);
            if (child instanceof MonthView) {
                ((MonthView) child).updateItemHeight();
            }
        }
        mMonthPager.requestLayout();
    }

    int getCalendarItemHeight() {
        return mCalendarItemHeight;
    }

    Calendar getSelectedCalendar() {
        return mSelectedCalendar;
    }

    Map<String, Calendar> getSchemeDates() {
        return mSchemeDates;
    }

    /** Replaces all scheme marks; the keys are Calendar.toString() of the marked days. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        invalidatePages();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false, true);
    }

    /**
     * Selects the day and shows its month. The select listener hears of it when invokeListener is
     * true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        int position = positionOf(year, month);
        if (position < 0 || position >= mMonthPager.getAdapter().getCount()) {
            return;
        }
        mSelectedCalendar = toCalendar(LocalDate.of(year, month, day));
        mMonthPager.setCurrentItem(position, smoothScroll);
        invalidatePages();
        if (invokeListener && mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(mSelectedCalendar, false);
        }
    }

    void onDayClicked(Calendar calendar) {
        mSelectedCalendar = calendar;
        if (!calendar.isCurrentMonth()) {
            mMonthPager.setCurrentItem(positionOf(calendar.getYear(), calendar.getMonth()), true);
        }
        invalidatePages();
        if (mCalendarSelectListener != null) {
            mCalendarSelectListener.onCalendarSelect(calendar, true);
        }
    }

    private void invalidatePages() {
        for (int i = 0; i < mMonthPager.getChildCount(); i++) {
            mMonthPager.getChildAt(i).invalidate();
        }
    }

    private MonthView newMonthView() {
        try {
            Constructor<?> constructor = mMonthViewClass.getConstructor(Context.class);
            return (MonthView) constructor.newInstance(getContext());
        } catch (Exception e) {
            return new DefaultMonthView(getContext());
        }
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView monthView = newMonthView();
            monthView.setup(CalendarView.this, yearOf(position), monthOf(position));
            monthView.setTag(position);
            container.addView(monthView);
            return monthView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** The month pager; when its height is not fixed it is as tall as the month on show. */
    private final class MonthPager extends ViewPager {
        MonthPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                View current = findViewWithTag(getCurrentItem());
                int lines = current instanceof MonthView ? ((MonthView) current).mLineCount : 6;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(lines * mCalendarItemHeight, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
