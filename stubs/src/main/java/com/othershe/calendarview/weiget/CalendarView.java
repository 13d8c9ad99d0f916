// Replaces the CalendarView library's month view: one month grid marking clock-in days, kept within the start and end months.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, String> clockInStatus = new HashMap<>();
    private int[] startDate;
    private int[] endDate;
    private int[] initDate;
    private int year;
    private int month;
    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public CalendarView setClockInStatus(Map<String, String> status) {
        clockInStatus = status;
        return this;
    }

    public CalendarView setStartEndDate(String start, String end) {
        startDate = parse(start);
        endDate = parse(end);
        return this;
    }

    public CalendarView setInitDate(String date) {
        initDate = parse(date);
        return this;
    }

    public void init() {
        Calendar now = Calendar.getInstance();
        int index = initDate != null ? index(initDate) : now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        if (startDate != null) {
            index = Math.max(index, index(startDate));
        }
        if (endDate != null) {
            index = Math.min(index, index(endDate));
        }
        show(index);
    }

    public void lastMonth() {
        int index = year * 12 + month - 2;
        if (year == 0 || (startDate != null && index < index(startDate))) {
            return;
        }
        show(index);
        if (pagerChangeListener != null) {
            pagerChangeListener.onPagerChanged(new int[]{year, month});
        }
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        if (year == 0) {
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 7f;
        float size = Math.min(cellWidth, cellHeight);
        paint.setTextSize(size * 0.4f);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            drawCentred(canvas, WEEK[i], cellWidth * (i + 0.5f), cellHeight * 0.5f);
        }
        Calendar first = firstDay();
        int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = offset + day - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            float y = cellHeight * (cell / 7 + 1.5f);
            String status = clockInStatus == null ? null : clockInStatus.get(year + "." + month + "." + day);
            if ("1".equals(status) || "2".equals(status)) {
                paint.setColor("1".equals(status) ? 0xFF07C087 : 0xFFFB912A);
                canvas.drawCircle(x, y, size * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(0xFF333333);
            }
            drawCentred(canvas, String.valueOf(day), x, y);
        }
    }

    /**
     * Only taps are handled, to pick a day. A swipe does not change the month, unlike the
     * library's CalendarView, which pages between months by swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && year != 0 && getWidth() > 0 && getHeight() > 0) {
            int column = (int) (event.getX() * 7 / getWidth());
            int row = (int) (event.getY() * 7 / getHeight()) - 1;
            Calendar first = firstDay();
            int day = row * 7 + column - (first.get(Calendar.DAY_OF_WEEK) - 1) + 1;
            if (row >= 0 && column >= 0 && column < 7 && day >= 1
                    && day <= first.getActualMaximum(Calendar.DAY_OF_MONTH) && singleChooseListener != null) {
                singleChooseListener.onSingleChoose(this, new DateBean(new int[]{year, month, day}));
            }
        }
        return true;
    }

    private void drawCentred(Canvas canvas, String text, float x, float y) {
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private void show(int index) {
        year = index / 12;
        month = index % 12 + 1;
        invalidate();
    }

    private Calendar firstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    private static int[] parse(String date) {
        String[] parts = date.split("\\.");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static int index(int[] date) {
        return date[0] * 12 + date[1] - 1;
    }
}
