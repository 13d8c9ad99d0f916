/*
 * Checks the wallet centre and the promotion poster screen after logging in as ME. The first test
 * reads that user's record from `server` and starts the wallet with an intent bean holding only
 * the nickname and promotion code. It then checks the five figures on screen, the clipboard copy
 * of the code, and that each entry row opens its own screen. The second test checks which image
 * URL the poster screen hands to Glide.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import com.yn.blockchainproject.activity.mine.ChangeIntoStarActivity;
import com.yn.blockchainproject.activity.mine.OutputFlameActivity;
import com.yn.blockchainproject.activity.mine.PromotionCodeActivity;
import com.yn.blockchainproject.activity.mine.RechargeFlameActivity;
import com.yn.blockchainproject.activity.mine.TradingFlameActivity;
import com.yn.blockchainproject.activity.mine.WalletCenterActivity;
import com.yn.blockchainproject.entity.UserInfoBean;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;

/** The wallet centre and the promotion poster screen. */
public class WalletTest extends AppTest {

    /**
     * The intent bean holds no figures, so the five values checked here have to reach the screen
     * some other way after it starts.
     */
    @Test
    public void walletShowsTheServersFiguresCopiesTheBareCodeAndOpensEachEntry() {
        login(ME);
        Map<String, Object> me = server.user(ME);
        UserInfoBean bean = new UserInfoBean();
        bean.nickname = (String) me.get("nickname");
        bean.promotion_code = (String) me.get("promotion_code");
        Activity wallet = start(WalletCenterActivity.class, new Intent().putExtra("userbean", bean));
        // The expected text is String.valueOf of the record's value, so the screen must format
        // each figure exactly as that call does.
        String flames = String.valueOf(me.get("flames"));
        // Only the total is polled; the other four are asserted once it matches, so all five are
        // taken to arrive together.
        waitFor("wallet figures", () -> text(wallet, R.id.totalStarTv).equals(flames));
        assertEquals(String.valueOf(me.get("tflames")), text(wallet, R.id.starTodayTv));
        assertEquals(String.valueOf(me.get("cflames")), text(wallet, R.id.cframesTv));
        assertEquals(String.valueOf(me.get("contribution")), text(wallet, R.id.empiricalTv));
        assertEquals(String.valueOf(me.get("jflames")), text(wallet, R.id.jframesTv));

        // The whole first clip item is compared with the bare code, so any added prefix or label
        // would fail this test.
        click(wallet, R.id.wallet_tuijianma_tv);
        ClipboardManager clip = (ClipboardManager) wallet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bean.promotion_code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The entries and screens arrays are paired by index, so both must keep the same length
        // and order.
        int[] entries = {R.id.extractStarLv, R.id.ercode_lv, R.id.rechargeFlame, R.id.outputFlame, R.id.tradingFlame};
        Class<?>[] screens = {ChangeIntoStarActivity.class, PromotionCodeActivity.class, RechargeFlameActivity.class,
                OutputFlameActivity.class, TradingFlameActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(wallet, entries[i]);
            started(wallet, screens[i]);
        }
    }

    @Test
    public void promotionScreenAsksGlideForTheFirstPoster() throws Exception {
        login(ME);
        ImageView codeImg = start(PromotionCodeActivity.class).findViewById(R.id.codeImg);
        // Polled because the image view gets its Glide target tag only once the activity starts
        // loading the poster.
        waitFor("poster request", () -> codeImg.getTag(R.id.glide_custom_view_target_tag) != null);
        Object request = codeImg.getTag(R.id.glide_custom_view_target_tag);
        // Reads the request's private field "model" by reflection, so this breaks if the request
        // class renames that field.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertTrue(String.valueOf(model.get(request)).endsWith("/posters/poster1.png"));
    }
}
