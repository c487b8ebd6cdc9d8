/*
 * Registers the application context in AppliContext once, when the process starts.
 */
package com.belnofen.ai;

import android.app.Application;

import com.belnofen.ai.utils.AppliContext;

public class Appli extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppliContext.init(this);
    }
}
