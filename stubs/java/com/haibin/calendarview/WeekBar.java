/*
 * Stand-in for com.haibin:calendarview (WeekBar), which Maven Central does not serve: the row of
 * weekday names above the month grid, starting on the calendar's first day of the week.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(12);
            addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        onWeekStartChange(CalendarView.WEEK_START_WITH_SUN);
    }

    /** weekStart: 1 Sunday, 2 Monday, 7 Saturday, as in CalendarView. */
    void onWeekStartChange(int weekStart) {
        for (int i = 0; i < 7; i++) {
            // 1 = Sunday ... 7 = Saturday; DayOfWeek counts Monday = 1 ... Sunday = 7.
            int day = (weekStart - 1 + i) % 7 + 1;
            DayOfWeek dayOfWeek = DayOfWeek.of(day == 1 ? 7 : day - 1);
            ((TextView) getChildAt(i)).setText(dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        }
    }
}
