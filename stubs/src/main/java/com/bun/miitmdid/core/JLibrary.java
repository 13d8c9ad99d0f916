// Stand-in for the MIIT device-identifier (OAID) SDK's JLibrary: InitEntry does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
