/*
 * Receives a permission request's outcome, keyed by the command number the caller supplied.
 */
package com.yn.blockchainproject.okhttps;

/**
 *
 * 权限接口回调
 */
public interface PermissionListener {

    void permissionSuccess(int permissionCommand);

    /**
     * 失败回调
     *
     * @param permissionCommand command
     */
    void permissionFail(int permissionCommand);

}
