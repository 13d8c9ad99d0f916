/*
 * Checks UpdateMobileActivity as ME. The form refuses a missing new mobile and a missing code, and
 * a mobile OTHER already uses gets a toast with no countdown. A free mobile with its SMS code is
 * saved. After saving, the server records a notification pairing the old and new mobiles, keeps
 * the user under the new number only, and the cached user is reloaded with it.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.yn.blockchainproject.activity.MainActivity;
import com.yn.blockchainproject.activity.mine.UpdateMobileActivity;
import com.yn.blockchainproject.eventbus.EventBusConfig;
import java.util.ArrayList;
import java.util.List;
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil;
import org.junit.Test;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** Changing the account's mobile with an SMS code. */
public class UpdateMobileTest extends AppTest {
    /**
     * New mobile that becomes ME's number in the second test.
     */
    private static final String NEW = "13900000009";
    /**
     * String events posted on the EventBus while this test is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscriber
    public void onEvent(String event) {
        events.add(event);
    }

    /**
     * MainActivity loads and caches the user, and UpdateMobileActivity shows the cached mobile, so
     * the cache is awaited first.
     */
    private Activity open() {
        login(ME);
        start(MainActivity.class);
        waitFor("cached user", () -> CacheUtil.getUser() != null);
        Activity a = start(UpdateMobileActivity.class);
        assertEquals(ME, text(a, R.id.mobileTv));
        return a;
    }

    @Test
    public void emptyFieldsAreRefusedAndATakenMobileStartsNoCountdown() {
        Activity a = open();
        // The code button and submit both check the new mobile first, so a typed code alone still
        // gets the same refusal.
        click(a, R.id.getCodeTv);
        waitForToast("请输入新手机号");
        type(a, R.id.codeEt, "123456");
        click(a, R.id.submit);
        waitForToast("请输入新手机号");
        type(a, R.id.codeEt, "");
        type(a, R.id.newMobileEt, OTHER);
        click(a, R.id.submit);
        waitForToast("请输入验证码");
        // The server refuses OTHER's mobile, and the button keeps its text and stays clickable.
        click(a, R.id.getCodeTv);
        waitForToast("该手机号已被使用");
        assertEquals("获取验证码", text(a, R.id.getCodeTv));
        assertTrue(a.findViewById(R.id.getCodeTv).isClickable());
    }

    @Test
    public void newMobileIsSavedWithItsSmsCodeAndThePartnerAndListenersAreTold() {
        Activity a = open();
        type(a, R.id.newMobileEt, NEW);
        click(a, R.id.getCodeTv);
        // Two digits and then the suffix: the countdown has started, and the button stays disabled
        // while it runs.
        waitFor("countdown", () -> text(a, R.id.getCodeTv).matches("\\d\\d后再发送"));
        assertFalse(a.findViewById(R.id.getCodeTv).isClickable());
        type(a, R.id.codeEt, server.smsCode(NEW));
        // Registered only around the submit, so only events from saving are recorded. The finally
        // block unregisters even when a wait fails, so the default bus does not keep this test
        // subscribed.
        EventBus.getDefault().register(this);
        try {
            click(a, R.id.submit);
            waitFor("finish", a::isFinishing);
            waitFor("partner notified", () -> !server.notifications().isEmpty());
            waitFor("profile reloaded", () -> NEW.equals(CacheUtil.getUser().mobile));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(List.of(EventBusConfig.UPDATE_USER), events);
        // The first notification holds the old and the new mobile, and the account now exists only
        // under NEW.
        assertArrayEquals(new String[]{ME, NEW}, server.notifications().get(0));
        assertNotNull(server.user(NEW));
        assertNull(server.user(ME));
    }
}
