package com.clj.fastble.utils;

// SKELETON
public class HexUtil {
    public static String formatHexString(byte[] data, boolean addSpace) {
        return null;
    }
}
