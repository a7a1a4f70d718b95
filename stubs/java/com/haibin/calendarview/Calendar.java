/*
 * Stand-in for com.haibin:calendarview (Calendar), which Maven Central does not serve. Only the
 * members the app calls: one day of the month grid, with the schemes (marks) attached to it.
 */
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.List;

public final class Calendar implements Serializable, Comparable<Calendar> {

    private int year;
    private int month;
    private int day;
    private boolean isCurrentMonth;
    private boolean isCurrentDay;
    private List<Scheme> schemes;

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    /** 1 to 12. */
    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    public boolean isCurrentMonth() { return isCurrentMonth; }

    public void setCurrentMonth(boolean currentMonth) { isCurrentMonth = currentMonth; }

    public boolean isCurrentDay() { return isCurrentDay; }

    public void setCurrentDay(boolean currentDay) { isCurrentDay = currentDay; }

    public List<Scheme> getSchemes() { return schemes; }

    public void setSchemes(List<Scheme> schemes) { this.schemes = schemes; }

    public boolean hasScheme() {
        return schemes != null && !schemes.isEmpty();
    }

    @Override
    public int compareTo(Calendar other) {
        if (other == null) return 1;
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** The key of the scheme map given to CalendarView.setSchemeDate, as yyyyMMdd. */
    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }

    /** One mark on a day; obj carries the caller's data. */
    public static final class Scheme implements Serializable {
        private Object obj;

        public Object getObj() { return obj; }

        public void setObj(Object obj) { this.obj = obj; }
    }
}
