/*
 * Adds nothing to SpecialTab, so it lays out and toggles the same way; only its type differs.
 */
package com.xyyz.abcd.activity.home;

import android.content.Context;

public class SpecialLeftTab extends SpecialTab {

    public SpecialLeftTab(Context context) {
        super(context);
    }
}
