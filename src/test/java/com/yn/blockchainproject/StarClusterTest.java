/*
 * Exercises StarClusterItemFragment, page 0 of StarClusterActivity's pager, as OTHER. It checks
 * the six-row list, the buy dialog that a row's exchange button opens, the pay dialog reached from
 * that dialog's confirm, and each row's exchanged/limit counter. The h2000dp screen keeps all six
 * rows laid out at once, so rows are read by child index; the second test uses a short screen
 * where they do not all fit. The fields page and list are set by open and used by every helper.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yn.blockchainproject.activity.mine.StarClusterActivity;
import com.yn.blockchainproject.fragment.mine.StarClusterItemFragment;
import com.yn.blockchainproject.okhttps.SystemConst;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Exchanging star cluster items: the list, the balance check, the exchange and the purchase limit. */
@Config(qualifiers = "h2000dp")
public class StarClusterTest extends AppTest {
    private StarClusterItemFragment page;
    private RecyclerView list;

    private View row(int position) {
        return list.getChildAt(position);
    }

    /**
     * Returns the latest dialog. That is the buy dialog when the button is active; if no dialog
     * opens, it is whatever dialog was shown before.
     */
    private Dialog tap(int position) {
        row(position).findViewById(R.id.exchangeTextview).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms the buy dialog, pays through the fragment's child manager, then waits until the
     * list is rebuilt with the row's new count. A null password relies on the pay dialog not
     * asking for one.
     */
    private void exchange(int position, String password, String count) {
        tap(position).findViewById(R.id.confirm).performClick();
        pay(page.getChildFragmentManager(), password);
        waitFor("count " + count, () -> list.getChildCount() == 6 && text(row(position), R.id.cardnumTv).equals("已兑/上限：" + count));
    }

    /**
     * Drawable resource the exchange button was built from, which tells the green active
     * background from the grey one.
     */
    private int background(int position) {
        return shadowOf(row(position).findViewById(R.id.exchangeTextview).getBackground()).getCreatedFromResId();
    }

    private void open() {
        StarClusterActivity a = start(StarClusterActivity.class);
        // The tag the pager adapter gives its page 0, built from the viewPager id.
        page = (StarClusterItemFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        list = page.requireView().findViewById(R.id.recyclerview);
    }

    @Test
    public void exchangeRaisesTheCountUntilTheLimitGreysTheButtonAndAShortBalanceIsRefused() {
        login(OTHER);
        open();
        waitFor("list", () -> list.getChildCount() == 6 && page.getUserBean() != null && page.isSetPayPassword() == 1);
        assertEquals("子鼠", text(row(0), R.id.nameTv));
        assertEquals("辰龙", text(row(4), R.id.nameTv));
        assertEquals("已兑/上限：0/1", text(row(4), R.id.cardnumTv));
        assertEquals(R.drawable.shape_button_green_bg, background(4));
        Dialog buy = tap(4);
        // 4100.5 is OTHER's flames balance before any exchange.
        assertEquals("可用火苗：4100.5", text(buy.findViewById(android.R.id.content), R.id.balance));
        buy.dismiss();

        exchange(4, "888888", "1/1");
        // The row 4 exchange takes 4100.5 - 500.5 = 3600 flames and reaches its limit of 1, which
        // greys its button.
        assertEquals(500.5, server.user(OTHER).get("flames"));
        assertEquals(R.drawable.shape_button_hui_bg, background(4));
        // At the limit, tapping opens no new dialog, so the latest dialog stays the same object.
        buy = ShadowDialog.getLatestDialog();
        assertSame(buy, tap(4));

        // Row 3 allows two exchanges, and it is paid from cflames. The second payment no longer
        // enters a password.
        exchange(3, null, "1/2");
        exchange(3, null, "2/2");
        assertEquals(100.5, server.user(OTHER).get("cflames"));
        // The fragment's cached user must show the new cflames before row 1's balance check is
        // meaningful.
        waitFor("balance", () -> page.getUserBean().account.cflames == 100.5f);
        tap(1);
        waitForToast("余额不足,请充值");
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void aRefreshThatFailsEmptiesTheListAndAnAnswerWithoutAListShowsNone() {
        login(OTHER);
        open();
        SmartRefreshLayout refresh = page.requireView().findViewById(R.id.refreshLayout);
        // On the h470dp screen the six loaded items do not all fit, so fewer than six rows are
        // children.
        waitFor("list", () -> page.getMData().size() == 6 && refresh.getState() == RefreshState.None);
        assertTrue(list.getChildCount() < 6);
        // The next ZODIACLIST answer carries code 1 with a message, and the refresh must show that
        // message as a toast.
        answer(SystemConst.ZODIACLIST, x -> send(x, encrypted("{\"code\":1,\"message\":\"忙\",\"data\":null}")));
        refresh.autoRefresh();
        waitForToast("忙");
        list.scrollBy(0, 2000);
        // Counts requests, so the wait below only ends after the second refresh has really been
        // answered, not at the state the first refresh left.
        AtomicInteger asked = new AtomicInteger();
        answer(SystemConst.ZODIACLIST, x -> {
            asked.incrementAndGet();
            send(x, encrypted("{\"code\":0,\"message\":\"\",\"data\":{}}"));
        });
        waitFor("the refresh's end", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        waitFor("the answer without a list", () -> asked.get() == 1 && refresh.getState() == RefreshState.None);
        // An answer whose data holds no list leaves no rows at all.
        assertEquals(0, list.getChildCount());
    }
}
