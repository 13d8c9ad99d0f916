// Replaces CalendarView's DateBean: the chosen day as {year, month, day}.
package com.othershe.calendarview.bean;

public class DateBean {
    public final int[] solar;

    public DateBean(int[] solar) {
        this.solar = solar;
    }
}
