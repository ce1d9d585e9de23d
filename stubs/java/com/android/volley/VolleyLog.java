// A small stand-in for the outside library Volley (the request library's fork), written for this project.
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {

    public static final String TAG = "Volley";

    public static void wtf(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }
}
