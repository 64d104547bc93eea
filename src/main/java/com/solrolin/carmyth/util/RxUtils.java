package com.solrolin.carmyth.util;

import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own.
 */
public class RxUtils {

    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, not the caller's. getContext returns null until init has
        // run.
        RxUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
