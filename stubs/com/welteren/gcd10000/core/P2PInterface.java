package com.welteren.gcd10000.core;

// Stand-in for the PPCS device SDK's callback interfaces (com.welteren.gcd10000.core.P2PInterface).

import android.graphics.Bitmap;

public interface P2PInterface {

    /** Receives a device channel's audio and video, on the SDK's own threads. */
    interface IAVListener {

        /** A decoded frame as a Bitmap. */
        void updateMoreVFrame(String did, int channel, Bitmap bitmap);

        /** A decoded frame as I420 (Y, then U and V at half size). */
        void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height);

        /** An H.264 Annex-B frame; iAVflag is 1 for a key frame, 0 otherwise. */
        void updateMoreDataAVInfo(String did, int channel, byte[] data, int dataSize, int iAVflag,
                                  int bmpWidth, int bmpHeight, int videoFPS);

        /**
         * Playback position: in_iMsec is the time played in seconds as the device counts them
         * (local wall time plus the zone's raw offset, plus one hour when that offset is at most
         * one hour); type is the frame type, rate the frame rate.
         */
        void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte type, int rate);

        /** Once a second: frames and bits of the last second and the number of viewers. */
        void updateAVInfo(String did, int channel, int framecount, int bitrate, String onLineNumber);
    }
}
