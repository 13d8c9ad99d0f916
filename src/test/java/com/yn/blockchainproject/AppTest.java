/*
 * Gives every UI test a shared base: before each test it resets the StandInServer and the app's
 * static login, pay-password and captcha state, then offers helpers that drive real activities and
 * dialogs under Robolectric. Network answers arrive on other threads, so every check that depends
 * on them goes through waitFor, which keeps idling the main looper until a condition holds or 15
 * seconds pass. Tests may register their own HTTP handlers with answer, and all of these are
 * removed after the test. login and pay chain the helpers into the same taps a user makes, and pay
 * reads the captcha back from the server.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yn.blockchainproject.fragment.MyViewDialogFragment;
import com.yn.blockchainproject.utils.EncryptAndDecodeUtils;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** Runs each test against a freshly seeded stand-in back end, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Mobile numbers of two accounts the server is seeded with; the other tests expect them to
     * differ, e.g. only OTHER is verified and has a pay password.
     */
    protected static final String ME = "13800000001";
    protected static final String OTHER = "13800000002";
    protected StandInServer server;
    /**
     * Paths this test registered with answer, so each can be replaced and all removed in
     * stopAnswering; JUnit builds a new instance per test method, so the list starts empty each
     * time.
     */
    private final List<String> answered = new ArrayList<>();

    @Before
    public void seed() {
        // ensureStarted then reset: the server lives across tests but its data is reseeded each
        // time, so one test's transfers or uploads don't carry into the next.
        server = StandInServer.ensureStarted();
        server.reset();
        // These static holders survive between tests in the same process; clearing them keeps a
        // cached pay password, user or captcha from an earlier test out of this one.
        MyApplication.Companion.setMPayPassWord("");
        CacheUtil.setUser(null);
        MyViewDialogFragment.Companion.setLoadCheckCodeBeanID("");
        MyViewDialogFragment.Companion.setLoadCheckCodeBeanImg("");
    }

    /** Answers `path` on the stand-in's port with `handler` until the test ends (the longer path wins over the stand-in's). */
    protected void answer(String path, HttpHandler handler) {
        // The HttpServer is looked up through a system property, so handlers land on the very
        // server the app sends its requests to.
        HttpServer http = (HttpServer) System.getProperties().get("standin.httpServer");
        // HttpServer.createContext rejects a path that already has a context, so a second answer
        // for the same path first drops the earlier one.
        if (answered.remove(path)) {
            http.removeContext(path);
        }
        http.createContext(path, handler);
        answered.add(path);
    }

    @After
    public void stopAnswering() {
        // Only paths added through answer are removed; the contexts the server set up itself stay
        // in place.
        answered.forEach(((HttpServer) System.getProperties().get("standin.httpServer"))::removeContext);
    }

    protected static void send(HttpExchange x, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Status 200 with the exact byte length gives a fixed-length body; close() ends the
        // exchange so the client sees the response as complete.
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    /** The app's encrypted answer around `json`. */
    protected static String encrypted(String json) {
        // Puts the encrypted text in a JSON object under the encrypt key, the shape a handler must
        // use when it answers in the app's format.
        return "{\"encrypt\":\"" + EncryptAndDecodeUtils.encrypt(json) + "\"}";
    }

    /** Idles the main looper until the condition holds, letting the network threads answer. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second deadline is measured in wall-clock time because the network threads run in
        // real time, not on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs any callbacks the network threads have posted to the main thread,
            // so the condition sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The last toast goes into the failure message because refusals and errors surface
                // as toasts.
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Compares only against the most recent toast; an earlier toast replaced by a later one is
        // never matched.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the login screen, as a user does. */
    protected void login(String mobile) {
        // Cleared first so the wait below can only end once this login has succeeded, not on a
        // flag left over from before.
        CacheUtil.setIsLogin(false);
        Activity login = start(com.yn.blockchainproject.activity.login.LoginActivity.class);
        type(login, R.id.mobileEt, mobile);
        type(login, R.id.passwordEt, "123456");
        click(login, R.id.loginBtn);
        waitFor("login", CacheUtil::isLogin);
    }

    /** Confirms the pay dialog that `fm` shows: the password (when one is asked), then the captcha. */
    protected void pay(FragmentManager fm, String password) {
        // The dialog is found by the tag mdf; when a password is given, the first dialog takes it
        // and its next button opens the captcha dialog, under the same tag but in the first
        // dialog's child fragment manager.
        waitFor("pay dialog", () -> fm.findFragmentByTag("mdf") != null);
        MyViewDialogFragment dialog = (MyViewDialogFragment) fm.findFragmentByTag("mdf");
        if (password != null) {
            View root = dialog.requireView();
            ((TextView) root.findViewById(R.id.inputPassword)).setText(password);
            root.findViewById(R.id.next).performClick();
            FragmentManager child = dialog.getChildFragmentManager();
            waitFor("captcha dialog", () -> child.findFragmentByTag("mdf") != null);
            dialog = (MyViewDialogFragment) child.findFragmentByTag("mdf");
        }
        // The captcha id is set when the dialog loads its image; the wait lasts until the server
        // knows a code for that id, and the code is then read back from the server, as a user
        // would read the picture.
        waitFor("captcha", () -> server.captchaCode(MyViewDialogFragment.Companion.getLoadCheckCodeBeanID()) != null);
        View root = dialog.requireView();
        ((TextView) root.findViewById(R.id.inputCode))
                .setText(server.captchaCode(MyViewDialogFragment.Companion.getLoadCheckCodeBeanID()));
        // The click is held until more than 1100 ms have passed from this point, clearing the
        // first second that the wait's label names.
        long open = System.currentTimeMillis();
        waitFor("the confirm button's first second", () -> System.currentTimeMillis() > open + 1100);
        root.findViewById(R.id.confirm).performClick();
        // One idle lets the click's handlers run before the caller looks for the result toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The component is set on the intent the activity receives; setup() then drives the
        // activity through create, start and resume before the looper is idled.
        intent.setClassName("com.yn.blockchainproject", type.getName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity that `from` started last, checked by class. */
    protected static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // start in order, and a start not consumed here stays for a later check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
