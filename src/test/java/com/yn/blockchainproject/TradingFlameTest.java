/*
 * Covers TradingFlameActivity and the screens it leads to, as OTHER or ME. It checks the transfer
 * of trading flames into recharge flames and the menu dialog that starts SaoFlameActivity in each
 * mode or the records list. It also decodes the QR code dialog's image with ZXing and decrypts it
 * with EncryptAndDecodeUtils, and it checks that a scanner result only opens a transfer for
 * another user's code of a known type. Dialogs are found by the "mdf" tag, and started activities
 * are read from Robolectric's record rather than run.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.zxing.CaptureActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yn.blockchainproject.activity.mine.SaoFlameActivity;
import com.yn.blockchainproject.activity.mine.SetPasswordActivity;
import com.yn.blockchainproject.activity.mine.TradingFlameActivity;
import com.yn.blockchainproject.activity.mine.TradingFlameMineActivity;
import com.yn.blockchainproject.fragment.MyViewDialogFragment;
import com.yn.blockchainproject.utils.EncryptAndDecodeUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The trading flame screens: balance and records, menu, scanned codes, own QR code, transfer to recharge flames. */
public class TradingFlameTest extends AppTest {

    /**
     * Logs in and waits until the shown balance equals the expected text, so later steps see
     * loaded data.
     */
    private TradingFlameActivity open(String mobile, String balance) {
        login(mobile);
        TradingFlameActivity a = start(TradingFlameActivity.class);
        waitFor("balance", () -> balance.equals(text(a, R.id.account)));
        return a;
    }

    /**
     * Clicks the opener and returns the view of the dialog it shows under the "mdf" tag.
     */
    private static View dialog(AppCompatActivity a, int opener) {
        click(a, opener);
        return ((MyViewDialogFragment) a.getSupportFragmentManager().findFragmentByTag("mdf")).requireView();
    }

    /**
     * Idling after the item click lets the menu's action run, so started can see the next
     * activity.
     */
    private static void menu(TradingFlameActivity a, int item) {
        dialog(a, R.id.right_icon).findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Encrypts a JSON code with type, mobile and a fixed nickname and delivers it under
     * SCAN_RESULT as the OK result of the capture intent.
     */
    private static void scan(Activity a, Intent capture, String type, String mobile) {
        String code = String.format("{\"type\":\"%s\",\"mobile\":\"%s\",\"nickname\":\"火苗二号\"}", type, mobile);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", EncryptAndDecodeUtils.encrypt(code)));
    }

    /**
     * Waits for the balance and a first row, then checks that load-more can start before returning
     * the first row's title and count.
     */
    private static String firstRecord(Activity a, String balance) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        waitFor("records", () -> balance.equals(text(a, R.id.account)) && rv.getChildCount() > 0);
        assertTrue("load-more", ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore());
        return text(rv.getChildAt(0), R.id.title) + text(rv.getChildAt(0), R.id.count);
    }

    @Test
    public void transferMovesTradingFlamesToRechargeFlamesAndIsListed() {
        TradingFlameActivity a = open(OTHER, "900.0");
        waitFor("the empty list", () -> a.findViewById(R.id.nodata_lv).getVisibility() == View.VISIBLE);
        click(a, R.id.submit);
        waitForToast("请输入火苗数量");
        // The pay password flag must read 1, or submit would go to SetPasswordActivity.
        waitFor("pay password flag", () -> a.isSetPayPassword() == 1);
        type(a, R.id.count, "100");
        click(a, R.id.submit);
        pay(a.getSupportFragmentManager(), "888888");
        waitForToast("划转成功");
        assertTrue(a.isFinishing());
        // 100 moves out of trading flames (900 - 100 = 800) into OTHER's flames. The same record
        // then heads both the records screen and the trading screen.
        assertEquals(800.0, server.user(OTHER).get("jflames"));
        assertEquals(2600.5, server.user(OTHER).get("flames"));
        assertEquals("划转-100", firstRecord(start(TradingFlameMineActivity.class), "800.0"));
        assertEquals("划转-100", firstRecord(start(TradingFlameActivity.class), "800.0"));
    }

    @Test
    public void menuOpensTheTransferScreensAndTheQrCodeCarriesTheEncryptedUser() throws Exception {
        TradingFlameActivity a = open(ME, "500.0");
        menu(a, R.id.itemTrad);
        assertEquals("交易火苗", started(a, SaoFlameActivity.class).getStringExtra("type"));
        menu(a, R.id.itemRecharge);
        assertEquals("充值火苗", started(a, SaoFlameActivity.class).getStringExtra("type"));
        menu(a, R.id.itemTradMine);
        started(a, TradingFlameMineActivity.class);

        // The QR image is the bitmap in the dialog's pic view. Its ARGB pixels feed ZXing's
        // reader, and the decoded text is the encrypted JSON of the user.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog(a, R.id.qr).findViewById(R.id.pic)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        JSONObject user = new JSONObject(EncryptAndDecodeUtils.decode(payload));
        assertEquals("交易火苗", user.getString("type"));
        assertEquals(ME, user.getString("mobile"));
        assertEquals("火苗一号", user.getString("nickname"));

        // ME has no pay password, so a valid amount leads to SetPasswordActivity.
        type(a, R.id.count, "10");
        click(a, R.id.submit);
        started(a, SetPasswordActivity.class);
    }

    @Test
    public void scannedCodeOfAnotherUserOpensTheTransferWhileOwnAndUnknownCodesAreRefused() {
        TradingFlameActivity a = open(ME, "500.0");
        menu(a, R.id.itemSao);
        // Choosing scan first asks for permissions, which Robolectric records as a started
        // permission request. Granting them and answering with three results of 0,
        // PERMISSION_GRANTED, lets the capture activity start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = started(a, CaptureActivity.class);
        // The same capture intent is answered over and over, and each result is handled on its
        // own.
        scan(a, capture, "充值火苗", OTHER);
        Intent sao = started(a, SaoFlameActivity.class);
        assertEquals("充值火苗", sao.getStringExtra("type"));
        assertEquals(OTHER, sao.getStringExtra("mobile"));
        assertEquals("火苗二号", sao.getStringExtra("nickname"));
        scan(a, capture, "交易火苗", OTHER);
        assertEquals("交易火苗", started(a, SaoFlameActivity.class).getStringExtra("type"));
        // A code with ME's own mobile and a code with an unknown type each end in a toast instead
        // of a transfer.
        scan(a, capture, "交易火苗", ME);
        waitForToast("不能给自己转账");
        scan(a, capture, "红包", OTHER);
        waitForToast("暂不支持");
    }
}
