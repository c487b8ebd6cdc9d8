/*
 * Keeps the application context in a static field for code that has no Context of its own; init
 * must run exactly once, before any call to get.
 */
package com.belnofen.ai.utils;

import android.content.Context;

public class AppliContext {

    public static Context mAppContext;

    public static void init(Context context) {
        if (mAppContext != null) {
            throw new IllegalStateException("set context duplicate");
        }
        mAppContext = context.getApplicationContext();
    }

    public static Context get() {
        if (mAppContext == null) {
            throw new IllegalStateException("forget init?");
        }
        return mAppContext;
    }
}
