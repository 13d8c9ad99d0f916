/*
 * Checks the splash routing and the login form. The splash finishes after a short delay and starts
 * LoginActivity or MainActivity depending on whether a user is logged in. The login button checks
 * the mobile, then the password, locally before the server is asked.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.yn.blockchainproject.activity.MainActivity;
import com.yn.blockchainproject.activity.SplashActivity;
import com.yn.blockchainproject.activity.login.LoginActivity;
import java.time.Duration;
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTest {

    /**
     * Idles the main looper for 500 ms so the splash's delayed step runs; the splash must then be
     * finishing.
     */
    private static Activity splashAfterDelay() {
        Activity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void splashSendsALoggedOutUserToLoginAndALoggedInOneToMain() {
        started(splashAfterDelay(), LoginActivity.class);
        login(ME);
        started(splashAfterDelay(), MainActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordThenOpensMain() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.loginBtn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.mobileEt, ME);
        click(login, R.id.loginBtn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.passwordEt, "wrong");
        click(login, R.id.loginBtn);
        // The server answers a wrong password, so the test waits for any toast other than the two
        // local empty-field prompts, then checks that no login was cached.
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().startsWith("请输入"));
        assertFalse(CacheUtil.isLogin());
        type(login, R.id.passwordEt, "123456");
        click(login, R.id.loginBtn);
        // A correct password stores a non-empty token and leaves the login screen for
        // MainActivity.
        waitFor("login", CacheUtil::isLogin);
        assertFalse(CacheUtil.getToken().isEmpty());
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }
}
