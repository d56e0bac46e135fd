/*
 * Reads and writes 16- and 32-bit integers as little-endian bytes at a given offset in an array.
 */
package com.tutk.IOTC;

// Stand-in for the TUTK client library's byte helper (com.tutk.IOTC.Packet): little-endian
// numbers in IO control messages.

public class Packet {

    public static int byteArrayToInt_Little(byte[] data, int from) {
        return (data[from] & 0xFF) | ((data[from + 1] & 0xFF) << 8)
                | ((data[from + 2] & 0xFF) << 16) | ((data[from + 3] & 0xFF) << 24);
    }

    public static short byteArrayToShort_Little(byte[] data, int from) {
        return (short) ((data[from] & 0xFF) | ((data[from + 1] & 0xFF) << 8));
    }

    public static void intToByteArray_Little(int value, byte[] out, int at) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
        out[at + 2] = (byte) (value >> 16);
        out[at + 3] = (byte) (value >> 24);
    }

    public static void shortToByteArray_Little(short value, byte[] out, int at) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
    }
}
