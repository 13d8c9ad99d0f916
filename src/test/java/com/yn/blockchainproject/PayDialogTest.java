/*
 * Drives the pay dialog through its two steps inside an OutputFlameActivity. The outer dialog
 * checks the password, then opens a captcha dialog in its child fragment manager under the same
 * "mdf" tag, and only a filled captcha calls the pay listener. The captcha id lives in the static
 * MyViewDialogFragment.Companion, so it is shared between dialogs and has to be cleared before a
 * new one is awaited. The second test checks that a recreated activity brings back no dialog.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.yn.blockchainproject.activity.mine.OutputFlameActivity;
import com.yn.blockchainproject.fragment.MyViewDialogFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The pay dialog: password, then captcha, handed to the pay callback. */
public class PayDialogTest extends AppTest {
    /**
     * Arguments of the last pay callback as password, captcha id and captcha text. It is null
     * until the listener fires, and each show resets it.
     */
    private String[] paid;

    private FragmentManager show(OutputFlameActivity host) {
        paid = null;
        MyViewDialogFragment dialog = new MyViewDialogFragment(host, MyViewDialogFragment.ACTION_PAY_PASSWORD);
        dialog.setPayClickListener((password, codeId, codeStr) -> paid = new String[] {password, codeId, codeStr});
        FragmentManager fm = host.getSupportFragmentManager();
        dialog.show(fm, "mdf");
        // Runs the show transaction at once so the dialog's view exists when the caller looks it
        // up.
        fm.executePendingTransactions();
        return fm;
    }

    private static void press(View button, String toast) {
        button.performClick();
        waitForToast(toast);
    }

    @Test
    public void passwordThenCaptchaReachTheCallbackAndEachMissingPartIsRefused() throws Exception {
        login(ME);
        OutputFlameActivity host = start(OutputFlameActivity.class);
        FragmentManager fm = show(host);
        MyViewDialogFragment outer = (MyViewDialogFragment) fm.findFragmentByTag("mdf");
        press(outer.requireView().findViewById(R.id.next), "密码不能为空");
        ((TextView) outer.requireView().findViewById(R.id.inputPassword)).setText("135790");
        outer.requireView().findViewById(R.id.next).performClick();
        // The captcha step is a second MyViewDialogFragment added to the outer dialog's child
        // manager, also tagged "mdf".
        FragmentManager child = outer.getChildFragmentManager();
        child.executePendingTransactions();
        View code = ((MyViewDialogFragment) child.findFragmentByTag("mdf")).requireView();
        Thread.sleep(1100);
        press(code.findViewById(R.id.confirm), "请稍后再试");
        // Before the captcha id arrives, confirm is refused with one toast. Once the id is set, an
        // empty code gets a different refusal, and the callback has still not run.
        waitFor("captcha", () -> !MyViewDialogFragment.Companion.getLoadCheckCodeBeanID().isEmpty());
        press(code.findViewById(R.id.confirm), "验证码不能为空");
        assertNull(paid);
        String id = MyViewDialogFragment.Companion.getLoadCheckCodeBeanID();
        ((TextView) code.findViewById(R.id.inputCode)).setText(server.captchaCode(id));
        code.findViewById(R.id.confirm).performClick();
        // Idling the main looper lets the callback and the dismissal run, after which the whole
        // outer dialog is gone from the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"135790", id, server.captchaCode(id)}, paid);
        assertNull(fm.findFragmentByTag("mdf"));

        // With a pay password held by MyApplication, the dialog shows no password field. Clearing
        // the shared captcha id keeps the id left by the first dialog from being taken as the new
        // one.
        MyApplication.Companion.setMPayPassWord("888888");
        MyViewDialogFragment.Companion.setLoadCheckCodeBeanID("");
        show(host);
        View only = fm.findFragmentByTag("mdf").requireView();
        assertNull(only.findViewById(R.id.inputPassword));
        pay(fm, null);
        assertEquals("888888", paid[0]);
        assertEquals(server.captchaCode(paid[1]), paid[2]);
    }

    @Test
    public void aDialogTheSystemRecreatesClosesItself() {
        login(ME);
        ActivityController<OutputFlameActivity> host = Robolectric.buildActivity(OutputFlameActivity.class).setup();
        show(host.get());
        // recreate destroys and rebuilds the activity, and the rebuilt one must show no restored
        // pay dialog.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("mdf"));
    }
}
