/*
 * Stand-in for com.haibin:calendarview (MonthView), which Maven Central does not serve. One page
 * of the month pager: it lays the days of one month out in whole weeks, draws each cell through the
 * onDraw* hooks that subclasses implement, and selects the day that is tapped.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MonthView extends View {

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemePaint = new Paint();

    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;
    protected int mLineCount;
    protected int mYear;
    protected int mMonth;

    CalendarView mParent;

    private float mDownX;
    private float mDownY;

    public MonthView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        // Text colors, text size and the selection and scheme colors are fixed in this stub, while
        // the library's MonthView takes them from the calendar's layout attributes, such as
        // current_month_text_color and selected_theme_color.
        initTextPaint(mCurMonthTextPaint, 0xFF111111, textSize);
        initTextPaint(mOtherMonthTextPaint, 0xFFE1E1E1, textSize);
        initTextPaint(mCurDayTextPaint, Color.RED, textSize);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80CFCFCF);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xFFEFEFEF);
    }

    private static void initTextPaint(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
    }

    /** Lays out the month: the weeks that hold its days, starting on the parent's week start. */
    void setup(CalendarView parent, int year, int month) {
        mParent = parent;
        mYear = year;
        mMonth = month;
        LocalDate first = LocalDate.of(year, month, 1);
        // java.time: Monday = 1 ... Sunday = 7; week start here: Sunday = 1, Monday = 2, Saturday = 7.
        int firstDay = first.getDayOfWeek().getValue() % 7 + 1;
        int offset = (firstDay - parent.getWeekStart() + 7) % 7;
        int cells = offset + first.lengthOfMonth();
        mLineCount = (cells + 6) / 7;
        LocalDate today = LocalDate.now();
        LocalDate date = first.minusDays(offset);
        mItems = new ArrayList<>();
        for (int i = 0; i < mLineCount * 7; i++) {
            Calendar calendar = new Calendar();
            calendar.setYear(date.getYear());
            calendar.setMonth(date.getMonthValue());
            calendar.setDay(date.getDayOfMonth());
            calendar.setCurrentMonth(date.getMonthValue() == month);
            calendar.setCurrentDay(date.equals(today));
            mItems.add(calendar);
            date = date.plusDays(1);
        }
        updateItemHeight();
    }

    void updateItemHeight() {
        mItemHeight = mParent.getCalendarItemHeight();
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        requestLayout();
        invalidate();
    }

    protected int getCalendarPaddingLeft() {
        return mParent == null ? 0 : mParent.getCalendarPaddingLeft();
    }

    protected int getCalendarPaddingRight() {
        return mParent == null ? 0 : mParent.getCalendarPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * mLineCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mParent == null) return;
        mItemWidth = (getWidth() - getCalendarPaddingLeft() - getCalendarPaddingRight()) / 7;
        Map<String, Calendar> schemeDates = mParent.getSchemeDates();
        Calendar selected = mParent.getSelectedCalendar();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            Calendar scheme = schemeDates.get(calendar.toString());
            calendar.setSchemes(scheme == null ? null : scheme.getSchemes());
            boolean hasScheme = scheme != null;
            boolean isSelected = calendar.equals(selected);
            int x = getCalendarPaddingLeft() + (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            if (hasScheme) {
                boolean isDrawSelected = false;
                if (isSelected) {
                    isDrawSelected = onDrawSelected(canvas, calendar, x, y, true);
                }
                if (isDrawSelected || !isSelected) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < 20 && Math.abs(event.getY() - mDownY) < 20) {
                    Calendar calendar = getCalendarAt(event.getX(), event.getY());
                    if (calendar != null && mParent != null) {
                        mParent.onDayClicked(calendar);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private Calendar getCalendarAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0) return null;
        int column = (int) ((x - getCalendarPaddingLeft()) / mItemWidth);
        int row = (int) (y / mItemHeight);
        if (x < getCalendarPaddingLeft() || column >= 7 || row >= mLineCount) return null;
        return mItems.get(row * 7 + column);
    }

    /** Draws the selection; returns whether the scheme is still to be drawn for that day. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
