// Stand-in for the callback interface of the native H.264 file player library (com.h264.FilePlay).
package com.h264.FilePlay;

/**
 * Called on the player's own thread. data is the decoded frame as RGB565, 2 bytes per pixel,
 * little-endian (null when no frame is at hand); nType 1 gives the total seconds in nValues, 2 the
 * current second, 3 the end of the file.
 */
public interface FilePlaybackInterface {
    void FilePlaybackCallback(int nChannel, byte[] data, int width, int height, int nType, int nValues);
}
