/*
 * Checks SaoFlameActivity opened in its "交易火苗" mode. Without a type it finishes at once. Its
 * submit refuses an empty account, an empty amount and zero, in that order, and a valid form goes
 * on to the pay step. A completed transfer is checked on both users' balances on the server and in
 * each user's TradingFlameMineActivity record list.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.yn.blockchainproject.activity.mine.SaoFlameActivity;
import com.yn.blockchainproject.activity.mine.SetPasswordActivity;
import com.yn.blockchainproject.activity.mine.TradingFlameMineActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Transfers of trading flames to another user's account. */
public class SaoFlameTest extends AppTest {

    /**
     * Opens the transfer screen in its trading mode through the "type" extra.
     */
    private static SaoFlameActivity trade() {
        return start(SaoFlameActivity.class, new Intent().putExtra("type", "交易火苗"));
    }

    private static void toasted(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * Text of the newest record, as title followed by count, read once the list has a row.
     */
    private static String firstRecord() {
        Activity m = start(TradingFlameMineActivity.class);
        RecyclerView rv = m.findViewById(R.id.recyclerview);
        waitFor("records", () -> rv.getChildCount() > 0);
        return text(rv.getChildAt(0), R.id.title) + text(rv.getChildAt(0), R.id.count);
    }

    @Test
    public void noTypeClosesTheScreenAndAnEmptyAccountOrAmountOrZeroIsRefused() {
        login(ME);
        assertTrue(start(SaoFlameActivity.class).isFinishing());
        toasted("数据异常");
        SaoFlameActivity a = trade();
        click(a, R.id.submit);
        toasted("转出账户不能为空");
        type(a, R.id.mobileNoHasMobile, OTHER);
        click(a, R.id.submit);
        toasted("转出数量不能为空");
        type(a, R.id.mobileNoHasCount, "0");
        click(a, R.id.submit);
        toasted("划转数量不能为0");
        // A large but non-zero amount passes every check. ME has no pay password, so the screen
        // sends the user to SetPasswordActivity instead of the pay dialog.
        type(a, R.id.mobileNoHasCount, "12345678901");
        click(a, R.id.submit);
        started(a, SetPasswordActivity.class);
    }

    @Test
    public void tradeTransferReachesTheOtherUsersTradingAccount() {
        login(OTHER);
        SaoFlameActivity a = trade();
        // The balance and the pay password flag both load after start. The test waits for both so
        // that submit takes the pay path.
        waitFor("balance and pay password", () -> "900.0".equals(text(a, R.id.account)) && a.isSetPayPassword() == 1);
        assertEquals("划转到对方交易账户", text(a, R.id.hintLabel));
        type(a, R.id.mobileNoHasMobile, ME);
        type(a, R.id.mobileNoHasCount, "50");
        click(a, R.id.submit);
        pay(a.getSupportFragmentManager(), "888888");
        toasted("划转成功");
        assertTrue(a.isFinishing());
        // 50 leaves OTHER at 900 - 50 = 850 and raises ME's trading balance from 500 to 550. The
        // sender lists an outgoing record and the receiver an incoming one.
        assertEquals(850.0, server.user(OTHER).get("jflames"));
        assertEquals(550.0, server.user(ME).get("jflames"));
        assertEquals("转出-50", firstRecord());
        login(ME);
        assertEquals("转入+50", firstRecord());
    }
}
