/*
 * Moves 100 produced flames for OTHER from the transfer screen and checks each stage: the loaded
 * balance and state, the fee hint, the refusal of an empty amount, the pay dialog with password
 * and captcha, the new balance on screen and on the server, and the two new records in the list.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yn.blockchainproject.activity.mine.OutputFlameActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Moving produced flames (cflames) to the trading account behind the pay dialog. */
public class OutputFlameTest extends AppTest {

    @Test
    public void transferShowsTheFeeRefusesNoAmountAndMovesTheFlamesAfterThePayDialog() {
        login(OTHER);
        OutputFlameActivity out = start(OutputFlameActivity.class);
        // The four conditions come from separate answers, so one wait covers them together; OTHER
        // has a pay password, so isSetPayPassword is 1.
        waitFor("balance, brokerage, pay password state and the empty list", () -> text(out, R.id.account).equals("1600.0")
                && !text(out, R.id.requestHint).isEmpty() && out.isSetPayPassword() == 1
                && out.findViewById(R.id.nodata_lv).getVisibility() == View.VISIBLE);
        type(out, R.id.count, "100");
        assertEquals("扣除贡献值 = 100 扣除手续费 = 5.0", text(out, R.id.hint));
        type(out, R.id.count, "");
        click(out, R.id.submit);
        assertEquals("请输入火苗数量", ShadowToast.getTextOfLatestToast());

        type(out, R.id.count, "100");
        click(out, R.id.submit);
        pay(out.getSupportFragmentManager(), "888888");
        waitForToast("划转成功");
        // 1600 − 100 − 5 = 1495: both the amount and the fee shown in the hint are taken from
        // cflames, while jflames stays at 1000.
        waitFor("new balance", () -> text(out, R.id.account).equals("1495.0"));
        assertEquals(1495.0, server.user(OTHER).get("cflames"));
        assertEquals(1000.0, server.user(OTHER).get("jflames"));
        assertNull(out.getSupportFragmentManager().findFragmentByTag("mdf"));
        RecyclerView list = out.findViewById(R.id.recyclerview);
        // idleFor moves the looper's clock forward by 2 s so delayed refresh work runs, and the
        // wait then lets the list's answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("new cflames records", () -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, out.findViewById(R.id.nodata_lv).getVisibility());
        // Measuring and laying out the list makes it create its rows, so getChildAt can read them:
        // the fee record first, then the amount.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("-5", text(list.getChildAt(0), R.id.count));
        assertEquals("-100", text(list.getChildAt(1), R.id.count));
        assertTrue("load-more", ((SmartRefreshLayout) out.findViewById(R.id.refreshLayout)).autoLoadMore());
    }
}
