/*
 * Follows ME, who has no pay password, from OutputFlameActivity's submit into SetPasswordActivity.
 * There the password and the SMS code are checked in that order before the server stores the
 * password. The test subscribes to the EventBus only around the final submit, so it records just
 * what saving posts. Resuming the first activity then makes it read the pay password state again,
 * after which submit opens the pay dialog.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.yn.blockchainproject.activity.mine.OutputFlameActivity;
import com.yn.blockchainproject.activity.mine.SetPasswordActivity;
import com.yn.blockchainproject.eventbus.EventBusConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** A pay flow without a pay password goes to set one; after it is set the pay dialog opens. */
public class SetPasswordTest extends AppTest {
    /**
     * String events posted on the EventBus while this test is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscriber
    private void on(String event) {
        events.add(event);
    }

    @Test
    public void payFlowWithoutPasswordSetsOneBySmsCodeThenOpensThePayDialog() {
        login(ME);
        ActivityController<OutputFlameActivity> flow = Robolectric.buildActivity(OutputFlameActivity.class).setup();
        OutputFlameActivity out = flow.get();
        // Submit is only exercised once the balance, the hint text and the empty record list have
        // all loaded.
        waitFor("balance, brokerage and the empty list", () -> !text(out, R.id.account).isEmpty()
                && !text(out, R.id.requestHint).isEmpty() && out.findViewById(R.id.nodata_lv).getVisibility() == View.VISIBLE);
        type(out, R.id.count, "10");
        click(out, R.id.submit);
        // The intent that OutputFlameActivity started is used to launch SetPasswordActivity
        // directly.
        SetPasswordActivity set = start(SetPasswordActivity.class, started(out, SetPasswordActivity.class));

        click(set, R.id.submit);
        assertEquals("请输入二级密码", ShadowToast.getTextOfLatestToast());
        type(set, R.id.payPasswordEt, "246810");
        click(set, R.id.submit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(set, R.id.getCodeTv);
        // The button switches to a countdown text once the code is sent, so the server now holds a
        // code for ME.
        waitFor("code sent", () -> text(set, R.id.getCodeTv).endsWith("后再发送"));
        type(set, R.id.codeEt, server.smsCode(ME));
        EventBus.getDefault().register(this);
        try {
            click(set, R.id.submit);
            waitFor("finish", set::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("246810", server.user(ME).get("pay_password"));
        // Exactly one event: saving the password posts UPDATE_PASSWORD once and nothing else.
        assertEquals(List.of(EventBusConfig.UPDATE_PASSWORD), events);

        // Pause and resume let the activity fetch the pay password flag again. The test waits for
        // it to read 1 before submitting.
        flow.pause().resume();
        waitFor("pay password state", () -> out.isSetPayPassword() == 1);
        click(out, R.id.submit);
        waitFor("pay dialog", () -> out.getSupportFragmentManager().findFragmentByTag("mdf") != null);
        assertTrue(out.getSupportFragmentManager().findFragmentByTag("mdf").isVisible());
    }
}
