/*
 * Behaves exactly like SpecialTab and differs from it only in its type.
 */
package com.xyyz.abcd.activity.home;

import android.content.Context;

public class SpecialRightTab extends SpecialTab {

    public SpecialRightTab(Context context) {
        super(context);
    }
}
