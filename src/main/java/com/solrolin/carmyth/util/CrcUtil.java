/*
 * Builds frames for the box: joins byte arrays in order and appends a CRC-16 computed bit by bit
 * with the reflected polynomial 0xA001 from a start of 0xFFFF.
 */
package com.solrolin.carmyth.util;

public class CrcUtil {

    /**
     * first must not be null; with no rest the result is a copy of first.
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int length = first.length;
        for (byte[] array : rest) {
            length += array.length;
        }
        byte[] result = new byte[length];
        System.arraycopy(first, 0, result, 0, first.length);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /** The data followed by its CRC-16 (MODBUS), low byte first. */
    public static byte[] setParamCRC(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Low byte first: a crc of 0x1234 appends 0x34 then 0x12.
        return concatAll(data, new byte[]{(byte) crc, (byte) (crc >> 8)});
    }
}
