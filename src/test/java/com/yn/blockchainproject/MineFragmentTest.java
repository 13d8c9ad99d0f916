/*
 * Checks the mine tab of the main screen for two seeded users: ME, unverified and without a pay
 * password, and OTHER, verified and with one. It reads the labels the fragment fills from the user
 * data, the balance toggle, the reload after an UPDATE_USER event, and that each entry starts the
 * expected screen with the expected extras.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.yn.blockchainproject.activity.MainActivity;
import com.yn.blockchainproject.activity.mine.AuthenticationRealActivity;
import com.yn.blockchainproject.activity.mine.EditInfoActivity;
import com.yn.blockchainproject.activity.mine.MySendActivity;
import com.yn.blockchainproject.activity.mine.MyStarClusterActivity;
import com.yn.blockchainproject.activity.mine.ReportFormActivity;
import com.yn.blockchainproject.activity.mine.ServiceRegionActivity;
import com.yn.blockchainproject.activity.mine.SetPasswordActivity;
import com.yn.blockchainproject.activity.mine.SettingActivity;
import com.yn.blockchainproject.activity.mine.ShareErcodeActivity;
import com.yn.blockchainproject.activity.mine.StarClusterActivity;
import com.yn.blockchainproject.activity.mine.WalletCenterActivity;
import com.yn.blockchainproject.entity.UserInfoBean;
import com.yn.blockchainproject.eventbus.EventBusConfig;
import com.yn.blockchainproject.fragment.MineFragment;
import java.util.List;
import org.junit.Test;
import org.simple.eventbus.EventBus;

/** The mine tab: the user's data, the balance toggle, the invite posters and each entry's screen. */
public class MineFragmentTest extends AppTest {

    /**
     * Opens the main screen as the given user, switches to tab 3 and waits until the info field
     * shows the mobile number, which marks the user data as arrived.
     */
    private MainActivity mine(String mobile) {
        MainActivity main = MainScreenTest.openMain(this, mobile);
        MainScreenTest.page(main, 3, MineFragment.class);
        waitFor("the user", () -> mobile.equals(text(main, R.id.infoTv)));
        return main;
    }

    @Test
    public void showsAnUnverifiedUserAndTogglesTheBalance() {
        MainActivity main = mine(ME);
        assertEquals("火苗一号", text(main, R.id.nikeNameTv));
        assertEquals("点亮每一天", text(main, R.id.signTextview));
        assertEquals("设置二级密码", text(main, R.id.setPassTextview));
        TextView auth = main.findViewById(R.id.realnameTv);
        assertEquals("还未实名认证", auth.getText().toString());
        assertEquals(main.getColor(R.color.c_FB912A), auth.getCurrentTextColor());
        // The first tap reveals the balance and the second masks it again.
        click(main, R.id.accountShow);
        assertEquals("2500.0", text(main, R.id.account));
        click(main, R.id.accountShow);
        assertEquals("****", text(main, R.id.account));
        // With cflames cleared on the fragment's own user bean, the next reveal shows 1700.0
        // instead of 2500.0, so the shown amount is worked out from the bean at each tap rather
        // than kept from before.
        MainScreenTest.page(main, 3, MineFragment.class).getUserBean().account.cflames = null;
        click(main, R.id.accountShow);
        assertEquals("1700.0", text(main, R.id.account));
    }

    @Test
    public void aVerifiedUserWithAPayPasswordAndTheReloadOnUpdateUser() {
        MainActivity main = mine(OTHER);
        // The pay password label changes only once its own answer arrives, so it is awaited
        // separately from the user data.
        waitFor("pay password label", () -> "修改二级密码".equals(text(main, R.id.setPassTextview)));
        TextView auth = main.findViewById(R.id.realnameTv);
        assertEquals("已认证", auth.getText().toString());
        assertEquals(main.getColor(R.color.app_color), auth.getCurrentTextColor());
        // For a verified user the verification entry only toasts and starts nothing; for ME the
        // same entry opens AuthenticationRealActivity in eachEntryOpensItsScreen.
        click(main, R.id.verificationRl);
        waitForToast("已认证");
        assertNull(shadowOf(main).getNextStartedActivity());
        // Blanking the nickname first means the wait below can only pass once the event has
        // reloaded it from the server.
        type(main, R.id.nikeNameTv, "");
        EventBus.getDefault().post(EventBusConfig.UPDATE_USER);
        waitFor("the reload", () -> "火苗二号".equals(text(main, R.id.nikeNameTv)));
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = mine(ME);
        click(main, R.id.ercodeTv);
        // The poster list is fetched over the network before the share screen starts, so the start
        // is awaited with peek, which leaves the intent for started() to consume.
        waitFor("posters", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(List.of("posters/poster1.png", "posters/poster2.png"),
                started(main, ShareErcodeActivity.class).getStringArrayListExtra("promotionBean"));
        click(main, R.id.starClusterTextview);
        assertEquals("star", started(main, StarClusterActivity.class).getStringExtra("type"));
        click(main, R.id.richCenterTextview);
        assertEquals(ME, ((UserInfoBean) started(main, WalletCenterActivity.class).getSerializableExtra("userbean")).mobile);
        // Each pair is a view id and the activity its click must start; started() consumes one
        // intent per click, so the checks run in the same order as the clicks.
        Object[][] entries = {{R.id.mySend, MySendActivity.class}, {R.id.setPassTextview, SetPasswordActivity.class},
            {R.id.myStarClusterTextview, MyStarClusterActivity.class}, {R.id.serviceRegionRl, ServiceRegionActivity.class},
            {R.id.reportFormTextview, ReportFormActivity.class}, {R.id.verificationRl, AuthenticationRealActivity.class},
            {R.id.setImg, SettingActivity.class}, {R.id.signTextview, EditInfoActivity.class}};
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            started(main, (Class<?>) entry[1]);
        }
    }
}
