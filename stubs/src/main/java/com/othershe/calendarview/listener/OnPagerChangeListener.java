// Replaces CalendarView's OnPagerChangeListener: told the {year, month} of the month now shown.
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
