/*
 * Checks and requests Android runtime permissions and reports the outcome to a PermissionListener
 * under an int command. Each request first checks every permission with ActivityCompat, and if all
 * are held it reports success at once. Otherwise it asks through RxPermissions for the Activity or
 * Fragment and re-checks after a grant before reporting success or failure. Overloads without a
 * command use 999. Those without a host treat the listener itself as the Activity or Fragment.
 */
package com.yn.blockchainproject.okhttps;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Android 6.0 动态权限
 */

public class ModelPermissionImpl {

    /**
     * Outside the already-granted case, the listener is called later, when RxPermissions emits its
     * result, not during this call.
     */
    public void requestPermission(final int permissionCommand, final FragmentActivity context, final PermissionListener permissionListener, final String... permission) {
        if (checkPermission(context, permission)) { //判断：某个权限是否拥有，如果皆都有则回调onSuccess();
            permissionListener.permissionSuccess(permissionCommand);
            return;
        }

        // RxPermissions' request emits a single Boolean that is true only when every listed
        // permission was granted.
        new RxPermissions(context).request(permission).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean grant) throws Exception {
                if (grant) { //true
                    // Re-checks after a grant; if any permission is still missing, failure is
                    // reported rather than success.
                    if (!checkPermission(context, permission)) {
                        permissionListener.permissionFail(permissionCommand);
                        return;
                    }
                    permissionListener.permissionSuccess(permissionCommand);
                } else {
                    permissionListener.permissionFail(permissionCommand);
                }
            }
        });
    }

    /**
     * 判断：某个权限是否拥有
     * ture：所有的权限都有可用，false：只要其中一个没有可用
     */
    public boolean checkPermission(Context context, String... permission) {
        // Stops at the first permission not granted, and an empty list returns true. For example,
        // with camera granted and storage denied, it returns false at the second entry.
        for (int i = 0; i < permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(final int permissionCommand, final Fragment fragment, final PermissionListener permissionListener, final String... permission) {
        // The fragment's activity supplies the context for the check, so the fragment must be
        // attached.
        if (checkPermission(fragment.getActivity(), permission)) { //判断：某个权限是否拥有，如果皆都有则回调onSuccess();
            permissionListener.permissionSuccess(permissionCommand);
            return;
        }
        new RxPermissions(fragment).request(permission).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean grant) throws Exception {
                if (grant) { //true
                    if (!checkPermission(fragment.getActivity(), permission)) {
                        permissionListener.permissionFail(permissionCommand);
                        return;
                    }
                    permissionListener.permissionSuccess(permissionCommand);
                } else {
                    permissionListener.permissionFail(permissionCommand);
                }
            }
        });
    }

    public void requestPermission(Fragment fragment, final PermissionListener permissionListener, String... permission) {
        // 999 is the command reported when the caller gives none.
        requestPermission(999, fragment, permissionListener, permission);
    }

    public void requestPermission(FragmentActivity context, final PermissionListener permissionListener, String... permission) {
        requestPermission(999, context, permissionListener, permission);
    }

    public void requestPermission(final PermissionListener permissionListener, String... permission) {
        // The listener must itself be a FragmentActivity or a Fragment. Anything else throws
        // NullPointerException, even though the listener is not null.
        if (permissionListener instanceof FragmentActivity) {
            requestPermission(999, (FragmentActivity) permissionListener, permissionListener, permission);
        } else if (permissionListener instanceof Fragment) {
            requestPermission(999, (Fragment) permissionListener, permissionListener, permission);
        } else {
            throw new NullPointerException("Activity or Fragment can not be null");
        }
    }

    /**
     * 需要在接口回调PermissionListener,key返回permissionCommand
     *
     * @param permissionCommand
     * @param permissionListener
     * @param permission
     */
    public void requestPermission(final int permissionCommand, final PermissionListener permissionListener, String... permission) {
        // Same rule as the overload above, but the caller's command is passed on.
        if (permissionListener instanceof FragmentActivity) {
            requestPermission(permissionCommand, (FragmentActivity) permissionListener, permissionListener, permission);
        } else if (permissionListener instanceof Fragment) {
            requestPermission(permissionCommand, (Fragment) permissionListener, permissionListener, permission);
        } else {
            throw new NullPointerException("Activity or Fragment can not be null");
        }
    }

}
