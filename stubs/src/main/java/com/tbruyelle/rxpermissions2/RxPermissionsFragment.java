// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the headless fragment that receives the permission results.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class RxPermissionsFragment extends Fragment {

    private final Map<Integer, Consumer<Boolean>> mPending = new HashMap<>();
    /**
     * Request codes count up from 42, one per request. The real fragment reuses the single code 42
     * for every request.
     */
    private int mNextCode = 42;

    void ask(String[] permissions, Consumer<Boolean> result) {
        int requestCode = mNextCode++;
        mPending.put(requestCode, result);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Consumer<Boolean> result = mPending.remove(requestCode);
        if (result == null) {
            return;
        }
        boolean granted = grantResults.length == permissions.length && grantResults.length > 0;
        for (int grant : grantResults) {
            granted &= grant == PackageManager.PERMISSION_GRANTED;
        }
        try {
            result.accept(granted);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
