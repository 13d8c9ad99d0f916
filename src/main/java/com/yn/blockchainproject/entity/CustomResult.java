/*
 * Update-check reply. CustomUpdateParser treats hasUpdate 1 as an update and reads versionCode and
 * downloadUrl.
 */
package com.yn.blockchainproject.entity;

public class CustomResult {

    public int hasUpdate;
    public int versionCode;
    public int isForce;
    public String versionName;
    public String updateContent;
    public String downloadUrl;
}
