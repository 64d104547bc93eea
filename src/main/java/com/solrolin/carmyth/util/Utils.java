/*
 * Wraps one private SharedPreferences file named "carmyth" for texts and Base64 Java-serialized
 * objects, and turns values into the byte layouts used by the box's frames. Reads give null when
 * the key is absent.
 */
package com.solrolin.carmyth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stored settings and objects, and the byte helpers of the box's frames.
 */
public class Utils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("carmyth", Context.MODE_PRIVATE);
    }

    /** The stored text, or null when none. */
    public static String getValue(String key, Context context) {
        return preferences(context).getString(key, null);
    }

    public static void putValue(String key, String value, Context context) {
        // apply() writes to disk in the background, but a getValue right after already sees the
        // new text in memory.
        preferences(context).edit().putString(key, value).apply();
    }

    public static byte[] stringToAscii(String text) {
        // Characters outside ASCII become '?' with this charset.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** Two bytes, high byte first. */
    public static byte[] shortToByteArray(short value) {
        // For example 0x1234 gives {0x12, 0x34}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Two bytes a value, high byte first. */
    public static byte[] shortArrayToByteArray(int[] values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            // Only the low 16 bits of each int are kept: 300 becomes 0x01, 0x2C, and 65836 gives
            // the same pair.
            bytes[2 * i] = (byte) (values[i] >> 8);
            bytes[2 * i + 1] = (byte) values[i];
        }
        return bytes;
    }

    /** One byte for each hex text. */
    public static byte[] getByte(String[] hexTexts) {
        byte[] bytes = new byte[hexTexts.length];
        for (int i = 0; i < hexTexts.length; i++) {
            // "ff" parses to 255 and casts to byte -1; a text that is not hex throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hexTexts[i], 16);
        }
        return bytes;
    }

    /** Logs the bytes in hex and returns that text. */
    public static String printHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes exactly two uppercase digits, so {0x0A, -1} gives "0AFF".
            hex.append(String.format("%02X", b & 0xff));
        }
        Log.d("printHexString", hex.toString());
        return hex.toString();
    }

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        // NO_WRAP keeps the Base64 text on one line, and getObject decodes it with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Stores the text under key as given; no serializing happens here.
     */
    public static void saveObject(String serialized, Context context, String key) {
        putValue(key, serialized, context);
    }

    /** The object saved under key, or null when none. */
    public static Object getObject(Context context, String key) {
        String serialized = getValue(key, context);
        if (serialized == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serialized, Base64.NO_WRAP)));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A corrupt or unknown stored value is logged and read as absent.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * After removal, getValue and getObject return null for that key.
     */
    public static void RemoveObject(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
