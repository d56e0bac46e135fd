package com.welteren.stub;

// Stand-in devices' video: one frame of the plain test picture a stand-in camera plays (a colour
// per channel with a white bar whose place follows the time shown), as ARGB, Bitmap, RGB24, I420
// and H.264 Annex-B made with jcodec's encoder.

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

public final class StubFrame {

    public static final int WIDTH = 176;
    public static final int HEIGHT = 144;
    public static final int FPS = 5;

    private static final int[] COLORS = {
            0xFFC0392B, 0xFF27AE60, 0xFF2E86C1, 0xFFD68910,
            0xFF8E44AD, 0xFF17A589, 0xFF7F8C8D, 0xFFCB4335};

    /** The time shown, epoch milliseconds. */
    public final long time;
    public final int width = WIDTH;
    public final int height = HEIGHT;
    private final int barX;
    private final int color;
    private int[] argb;
    private byte[] i420;
    private byte[] h264;
    private boolean keyFrame;

    public StubFrame(int channel, long time) {
        this.time = time;
        this.color = COLORS[Math.abs(channel) % COLORS.length];
        // the bar crosses the picture once a minute
        int bar = WIDTH / 8;
        this.barX = (int) ((time % 60000L) * (WIDTH - bar) / 60000L);
    }

    private boolean inBar(int x) {
        return x >= barX && x < barX + WIDTH / 8;
    }

    public int[] argb() {
        if (argb != null) return argb;
        int[] px = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                px[y * WIDTH + x] = inBar(x) ? 0xFFFFFFFF : color;
            }
        }
        argb = px;
        return px;
    }

    public Bitmap bitmap() {
        return Bitmap.createBitmap(argb(), WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    /** Three bytes a pixel, R G B. */
    public byte[] rgb() {
        int[] px = argb();
        byte[] out = new byte[px.length * 3];
        for (int i = 0; i < px.length; i++) {
            out[i * 3] = (byte) (px[i] >> 16);
            out[i * 3 + 1] = (byte) (px[i] >> 8);
            out[i * 3 + 2] = (byte) px[i];
        }
        return out;
    }

    /** I420: the Y plane, then U and V at half size (full-range BT.601). */
    public byte[] i420() {
        if (i420 != null) return i420;
        int[] bg = yuv(color);
        int[] white = yuv(0xFFFFFFFF);
        byte[] out = new byte[WIDTH * HEIGHT * 3 / 2];
        int uOff = WIDTH * HEIGHT;
        int vOff = uOff + WIDTH * HEIGHT / 4;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int[] c = inBar(x) ? white : bg;
                out[y * WIDTH + x] = (byte) c[0];
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = (y / 2) * (WIDTH / 2) + x / 2;
                    out[uOff + i] = (byte) c[1];
                    out[vOff + i] = (byte) c[2];
                }
            }
        }
        i420 = out;
        return out;
    }

    private static int[] yuv(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int y = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
        int u = (int) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
        int v = (int) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
        return new int[]{clamp(y), clamp(u), clamp(v)};
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Encodes this frame with the stream's encoder; call once a frame, in order. */
    public void encode(Encoder encoder) {
        encoder.encode(this);
    }

    /** H.264 Annex-B of this frame (SPS and PPS lead each key frame), after encode. */
    public byte[] h264() {
        return h264;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }

    /** One stream's H.264 encoder: a key frame every second. */
    public static final class Encoder {
        private final H264Encoder mEncoder = H264Encoder.createH264Encoder();
        private final Picture mPicture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        private final ByteBuffer mBuffer;

        public Encoder() {
            mEncoder.setKeyInterval(FPS);
            mBuffer = ByteBuffer.allocate(mEncoder.estimateBufferSize(mPicture));
        }

        /** The next frame is a key frame (after a seek). */
        public synchronized void restart() {
            mForceKey = true;
        }

        private boolean mForceKey;

        synchronized void encode(StubFrame frame) {
            byte[] yuv = frame.i420();
            int ySize = WIDTH * HEIGHT;
            int cSize = ySize / 4;
            byte[][] planes = mPicture.getData();
            for (int i = 0; i < ySize; i++) planes[0][i] = (byte) ((yuv[i] & 0xFF) - 128);
            for (int i = 0; i < cSize; i++) {
                planes[1][i] = (byte) ((yuv[ySize + i] & 0xFF) - 128);
                planes[2][i] = (byte) ((yuv[ySize + cSize + i] & 0xFF) - 128);
            }
            mBuffer.clear();
            ByteBuffer out;
            boolean key;
            if (mForceKey) {
                mForceKey = false;
                out = mEncoder.encodeIDRFrame(mPicture, mBuffer);
                key = true;
            } else {
                VideoEncoder.EncodedFrame ef = mEncoder.encodeFrame(mPicture, mBuffer);
                out = ef.getData();
                key = ef.isKeyFrame();
            }
            byte[] data = new byte[out.remaining()];
            out.get(data);
            frame.h264 = data;
            frame.keyFrame = key;
        }
    }
}
