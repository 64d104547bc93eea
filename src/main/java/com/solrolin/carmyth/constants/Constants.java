/*
 * Shared constants: page codes 1 to 5 such as those passed to MainActivity.choose, a preference
 * key for a last MAC address, speed level indices 0 to 2, and language codes.
 */
package com.solrolin.carmyth.constants;

public class Constants {
    public final static int TYPE_CONTROL = 1;
    public final static int TYPE_MONITORING = 2;
    public final static int TYPE_SPEED = 3;
    public final static int TYPE_PATTERN = 4;
    public final static int TYPE_PERSON = 5;

    public final static String LAST_MAC = "LAST_MAC";

    public final static int TYPE_SPEED_1 = 0;
    public final static int TYPE_SPEED_2 = 1;
    public final static int TYPE_SPEED_3 = 2;

    public final static int TYPE_WIFI = 0;  //wifi

    /**
     * These match the stored "type" values compared elsewhere, where "1" picks the non-English
     * labels and other values the English ones.
     */
    public final static String TYPE_CN = "1";
    public final static String TYPE_EN = "0";
}
