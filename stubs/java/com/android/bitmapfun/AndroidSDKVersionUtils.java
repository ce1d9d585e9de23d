// A small stand-in for the outside library bitmapfun (image loader), written for this project.
package com.android.bitmapfun;

import android.os.Build;

public class AndroidSDKVersionUtils {

    /** Android 3.1 (API 12) 及以上 */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
