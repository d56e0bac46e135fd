package com.tutk.IOTC;

// Stand-in for the TUTK client library's listener interface: a Camera calls these on its own
// background threads.

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

    /** A decoded frame of the channel. */
    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

    /**
     * The frame as RGB24, its size, the stream index the device tagged it with and its time of day
     * in seconds (device time).
     */
    void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight,
                        int nStreamIndex, int nSeconds);

    /**
     * The encoded frame: a 16-byte frame head (byte 2 is 1 for a key frame, bytes 12 to 15 the
     * time in ms, little-endian) and the H.264 Annex-B data.
     */
    void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen,
                                  byte[] data, int dataLen);

    /** Session state: 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 6 timeout, 8 too many clients. */
    void receiveSessionInfo(Camera camera, int resultCode);

    /** Channel state: 2 connected, 5 wrong password, 8 failed. */
    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    /** An IO control answer, type = request type + 1. */
    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
