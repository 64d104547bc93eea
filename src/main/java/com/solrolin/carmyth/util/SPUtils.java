package com.solrolin.carmyth.util;

/**
 * Stored texts through the context kept by RxUtils.init.
 */
public class SPUtils {

    /**
     * Works only after RxUtils.init has run.
     */
    public static void put(String key, String value) {
        Utils.putValue(key, value, RxUtils.getContext());
    }

    public static String getString(String key) {
        return Utils.getValue(key, RxUtils.getContext());
    }
}
