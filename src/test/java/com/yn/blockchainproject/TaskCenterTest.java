/*
 * Opens MainActivity's tab 2, TaskCenterFragment, as ME through MainScreenTest's helpers, then
 * checks the ad grid and the check-in calendar. The calendar test moves back a month per
 * nextTextview click. It reads the drawn marks by catching drawCircle calls on a Canvas, turning
 * each circle's position into a cell index and recording its colour.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.othershe.calendarview.weiget.CalendarView;
import com.yn.blockchainproject.activity.MainActivity;
import com.yn.blockchainproject.fragment.TaskCenterFragment;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The task centre tab: the ad grid and the check-in calendar. */
@Config(qualifiers = "h1000dp")
public class TaskCenterTest extends AppTest {

    private View taskCentre() {
        MainActivity main = MainScreenTest.openMain(this, ME);
        return MainScreenTest.page(main, 2, TaskCenterFragment.class).requireView();
    }

    @Test
    public void eachGridTapLoadsAFreshAdAndPlaysIt() {
        RecyclerView grid = taskCentre().findViewById(R.id.recyclerview);
        assertEquals(6, grid.getChildCount());
        for (int tap = 0; tap < 2; tap++) {
            // Toasts are cleared each round, so the asserted ones must come from this tap; a
            // second tap loads and plays another ad.
            ShadowToast.reset();
            grid.getChildAt(5).performClick();
            waitForToast("rewardVideoAd close");
            assertTrue(ShadowToast.showedToast("rewardVideoAd loaded \u5e7f\u544a\u7c7b\u578b\uff1a"));
            assertTrue(ShadowToast.showedToast("Callback --> rewardVideoAd show"));
        }
    }

    @Test
    public void calendarOpensOnThisMonthMarksTheStatusesAndStepsBackToItsFirstMonth() {
        View root = taskCentre();
        CalendarView calendar = root.findViewById(R.id.calendarView);
        List<String> months = new ArrayList<>();
        calendar.setOnPagerChangeListener(date -> months.add(date[0] + "." + date[1]));
        YearMonth last = YearMonth.now().minusMonths(1);
        // Months between November 2021 and now. The first click shows last month, so click number
        // toNovember lands on 2021.11.
        int toNovember = (int) ChronoUnit.MONTHS.between(YearMonth.of(2021, 11), YearMonth.now());
        for (int i = 0; i < toNovember; i++) {
            root.findViewById(R.id.nextTextview).performClick();
        }
        assertEquals(last.getYear() + "." + last.getMonthValue(), months.get(0));
        assertEquals("2021.11", months.get(toNovember - 1));
        assertEquals("11 ff07c087 12 ff07c087 13 ff07c087 14 fffb912a 15 fffb912a ", marks(calendar));
        // Seven more clicks yield only six month changes, because the calendar stops at its first
        // month, 2021.5, and that month shows no marks.
        for (int i = 0; i < 7; i++) {
            root.findViewById(R.id.nextTextview).performClick();
        }
        assertEquals(List.of("2021.10", "2021.9", "2021.8", "2021.7", "2021.6", "2021.5"), months.subList(toNovember, months.size()));
        assertEquals("", marks(calendar));
    }

    /** The days of November 2021 (a month starting on a Monday) drawn with a mark, and each mark's colour. */
    private static String marks(CalendarView calendar) {
        StringBuilder marks = new StringBuilder();
        // Each cell is a seventh of the view in both directions. A circle centred at y = 2.5 cell
        // heights and x = 3.5 widths gives (int)(2.5 - 1) * 7 + 3 = 10, so rows count from the
        // second drawn row and columns from zero.
        float width = calendar.getWidth() / 7f, height = calendar.getHeight() / 7f;
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                marks.append((int) (y / height - 1) * 7 + (int) (x / width)).append(' ')
                        .append(Integer.toHexString(paint.getColor())).append(' ');
            }
        });
        return marks.toString();
    }
}
