/*
 * Drives the main activity after a real login: the tab row and view pager staying in step, the
 * opening notice dialog, the update check that downloads and installs a new APK, and the button
 * that opens the dynamic-posting screen. openMain and page are shared with MineFragmentTest, which
 * builds on the same login and tab switching.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.yn.blockchainproject.activity.MainActivity;
import com.yn.blockchainproject.activity.home.ReleaseDynamicActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen after login: tabs, notice, update check, send button. */
public class MainScreenTest extends AppTest {

    /** Logs in, opens the main screen and waits for its notice and its update check's install request. */
    static MainActivity openMain(AppTest test, String mobile) {
        test.login(mobile);
        MainActivity main = start(MainActivity.class);
        Uri apk = Uri.fromFile(new File(main.getCacheDir(), "update_2.apk"));
        List<Intent> seen = new ArrayList<>();
        // Other activities may start before the install, so every intent started so far is drained
        // into seen, and the wait ends once any of them is an ACTION_VIEW on update_2.apk in the
        // cache directory.
        waitFor("the downloaded update's install", () -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) seen.add(next);
            return seen.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()) && apk.equals(i.getData()));
        });
        waitFor("notice", () -> main.getSupportFragmentManager().findFragmentByTag("mdf") != null);
        return main;
    }

    static <T extends Fragment> T page(MainActivity main, int tab, Class<T> type) {
        // The tab row is the first child of tabView; page clicks the tab at the given index and
        // returns the first fragment of the requested type held by the activity's fragment
        // manager.
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0);
        row.getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void tabsNoticeUpdateAndSendButton() {
        MainActivity main = openMain(this, ME);
        // 256 * 1024 = 262144 bytes, the full size of the downloaded update.
        assertEquals(256 * 1024, new File(main.getCacheDir(), "update_2.apk").length());

        FragmentManager fm = main.getSupportFragmentManager();
        View notice = fm.findFragmentByTag("mdf").requireView();
        assertEquals("系统公告", text(notice, R.id.title));
        assertEquals("欢迎使用火苗，交易前请先设置支付密码。", text(notice, R.id.content));
        notice.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("mdf"));

        ViewPager pager = main.findViewById(R.id.viewPagerHome);
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0);
        // Clicking tabs out of order checks that each click sets its own page, not simply the next
        // one.
        for (int tab : new int[] {3, 1, 2, 0}) {
            row.getChildAt(tab).performClick();
            assertEquals(tab, pager.getCurrentItem());
        }
        int checked = main.getColor(R.color.home_tab_select_text_color);
        // In the other direction, setting the pager must recolour the tabs: only the title of the
        // tab at the current page has the selected colour. The title is the second child of each
        // tab's first child.
        for (int page : new int[] {2, 0, 3, 1}) {
            pager.setCurrentItem(page);
            for (int tab = 0; tab < 4; tab++) {
                TextView title = (TextView) ((ViewGroup) ((ViewGroup) row.getChildAt(tab)).getChildAt(0)).getChildAt(1);
                assertEquals(tab == page, title.getCurrentTextColor() == checked);
            }
        }

        click(main, R.id.sendDynamic);
        started(main, ReleaseDynamicActivity.class);
    }

    @Test
    public void noUpdateIsFetchedWhenTheInstalledVersionIsTheLatest() {
        login(ME);
        // With the installed versionCode raised to 2, the update check must start no install and
        // write no update_2.apk.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.yn.blockchainproject").versionCode = 2;
        MainActivity main = start(MainActivity.class);
        // Intents from earlier in setup are dropped so that only what the main screen starts
        // afterwards is checked.
        shadowOf(main).clearNextStartedActivities();
        waitFor("notice", () -> main.getSupportFragmentManager().findFragmentByTag("mdf") != null);
        // An extra 1.5 s after the notice gives a late download or install request time to appear
        // before the negative checks run.
        long end = System.currentTimeMillis() + 1500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(main.getCacheDir(), "update_2.apk").exists());
    }
}
