package com.clj.fastble.utils;

// Replaces com.clj.fastble.utils.HexUtil (FastBle): bytes as hex text.
public class HexUtil {
    /**
     * An empty array gives an empty string in this stub, unlike FastBle, which returns null.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            if (addSpace && text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
