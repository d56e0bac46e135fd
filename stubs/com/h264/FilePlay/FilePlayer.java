// Stand-in for the native H.264 file player library (com.h264.FilePlay.FilePlayer): it plays a raw
// Annex-B H.264 stream file on its own thread, with the decoding handed to jcodec.
package com.h264.FilePlay;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each opened file gets a non-zero handle. Frames are played at the stream's frame rate (the SPS
 * timing, else 25 fps) times the speed: 2 is double speed, -2 half speed. Callbacks run on the
 * player thread (see FilePlaybackInterface).
 */
public class FilePlayer {
    private static final int DEFAULT_FPS = 25;
    private static int sNextHandle = 1;

    private final Map<Integer, Session> mSessions = new HashMap<>();
    private volatile FilePlaybackInterface mInterface;

    /** Returns the handle, or 0 when the file can't be read or holds no frame. */
    public int AVOpenFileDecoder(byte[] path) {
        Session s = new Session();
        try {
            ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(new String(path)).toPath()));
            s.split(buf);
        } catch (Exception e) {
            return 0;
        }
        if (s.frames.isEmpty())
            return 0;
        synchronized (mSessions) {
            int handle = sNextHandle++;
            mSessions.put(handle, s);
            return handle;
        }
    }

    public int SetFilePlaybackInterface(FilePlaybackInterface callback) {
        mInterface = callback;
        return 0;
    }

    public int AVStartFilePlay(int handle) {
        Session s = get(handle);
        if (s == null || s.thread != null)
            return -1;
        s.thread = new Thread(s, "FilePlayer-" + handle);
        s.thread.start();
        return 0;
    }

    public int AVStopFilePlay(int handle) {
        Session s = get(handle);
        if (s == null)
            return -1;
        s.stop();
        return 0;
    }

    public int AVCloseFileDecoder(int handle) {
        Session s;
        synchronized (mSessions) {
            s = mSessions.remove(handle);
        }
        if (s == null)
            return -1;
        s.stop();
        return 0;
    }

    /** nState 1 pauses, 0 resumes. */
    public int AVFilePause(int handle, int nState) {
        Session s = get(handle);
        if (s == null)
            return -1;
        synchronized (s) {
            s.paused = nState == 1;
            s.notifyAll();
        }
        return 0;
    }

    public int AVFileSetSpeed(int handle, int speed) {
        Session s = get(handle);
        if (s == null || speed == 0)
            return -1;
        synchronized (s) {
            s.speed = speed;
            s.notifyAll();
        }
        return 0;
    }

    /** A raw H.264 stream has no sound, so this only keeps the state. */
    public int AVFileSetMute(int handle, int mute) {
        Session s = get(handle);
        if (s == null)
            return -1;
        s.mute = mute == 1;
        return 0;
    }

    /** Moves playback to nPercent of the frames (from the last key frame before them). */
    public int AVFileSeekPos(int handle, int nPercent) {
        Session s = get(handle);
        if (s == null)
            return -1;
        synchronized (s) {
            int n = s.frames.size();
            s.seekTarget = Math.max(0, Math.min(n - 1, nPercent * n / 100));
            s.notifyAll();
        }
        return 0;
    }

    /** Writes the frame shown last as a JPEG at path; -1 when no frame was shown yet. */
    public int AVFileCapture(int handle, String path) {
        Session s = get(handle);
        if (s == null)
            return -1;
        int[] argb;
        int w, h;
        synchronized (s) {
            if (s.lastFrame == null)
                return -1;
            w = s.lastWidth;
            h = s.lastHeight;
            argb = new int[w * h];
            for (int i = 0; i < argb.length; i++) {
                int c = (s.lastFrame[2 * i] & 0xff) | ((s.lastFrame[2 * i + 1] & 0xff) << 8);
                argb[i] = 0xff000000 | ((c & 0xf800) << 8) | ((c & 0x07e0) << 5) | ((c & 0x001f) << 3);
            }
        }
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private Session get(int handle) {
        synchronized (mSessions) {
            return mSessions.get(handle);
        }
    }

    /** One opened file: its frames (NAL units of one picture each) and the playing thread. */
    private class Session implements Runnable {
        final List<List<ByteBuffer>> frames = new ArrayList<>();
        final List<Boolean> keyFrames = new ArrayList<>();
        int fps = DEFAULT_FPS;
        Thread thread;
        boolean stopped;
        boolean paused;
        boolean mute;
        int speed = 1;
        int seekTarget = -1;
        byte[] lastFrame;
        int lastWidth, lastHeight;

        /** Splits the stream into NAL units and groups them into pictures. */
        void split(ByteBuffer buf) {
            List<ByteBuffer> current = new ArrayList<>();
            List<ByteBuffer> prefix = new ArrayList<>();
            boolean hasSlice = false, key = false;
            ByteBuffer nal;
            while ((nal = H264Utils.nextNALUnit(buf)) != null) {
                if (!nal.hasRemaining())
                    continue;
                int type = nal.get(nal.position()) & 0x1f;
                if (type == 1 || type == 5) {
                    // first_mb_in_slice == 0 (its ue(v) code is a single 1 bit) starts a picture.
                    boolean first = nal.remaining() > 1 && (nal.get(nal.position() + 1) & 0x80) != 0;
                    if (first && hasSlice) {
                        frames.add(current);
                        keyFrames.add(key);
                        current = new ArrayList<>();
                        key = false;
                    }
                    current.addAll(prefix);
                    prefix.clear();
                    current.add(nal);
                    hasSlice = true;
                    key |= type == 5;
                } else {
                    if (type == 7) {
                        SeqParameterSet sps = readSps(nal);
                        if (sps.vuiParams != null && sps.vuiParams.timingInfoPresentFlag
                                && sps.vuiParams.numUnitsInTick > 0 && sps.vuiParams.timeScale >= 2 * sps.vuiParams.numUnitsInTick)
                            fps = sps.vuiParams.timeScale / (2 * sps.vuiParams.numUnitsInTick);
                    }
                    prefix.add(nal);
                }
            }
            if (hasSlice) {
                frames.add(current);
                keyFrames.add(key);
            }
        }

        void stop() {
            Thread t;
            synchronized (this) {
                stopped = true;
                notifyAll();
                t = thread;
            }
            if (t != null && t != Thread.currentThread()) {
                try {
                    t.join(2000);
                } catch (InterruptedException ignored) {
                }
            }
        }

        private void callback(byte[] data, int w, int h, int nType, int nValues) {
            FilePlaybackInterface callback = mInterface;
            if (callback != null)
                callback.FilePlaybackCallback(0, data, w, h, nType, nValues);
        }

        @Override
        public void run() {
            // The decoder keeps the parameter sets it has seen, so a seek needs no new one.
            H264Decoder decoder = new H264Decoder();
            int total = frames.size() / fps;
            callback(null, 0, 0, 1, total);
            int pos = 0, skipUntil = 0;
            while (true) {
                int delay;
                synchronized (this) {
                    while (paused && !stopped && seekTarget < 0)
                        waitQuietly(0);
                    if (stopped)
                        return;
                    if (seekTarget >= 0) {
                        // Decoding restarts at the key frame before the target; frames up to the
                        // target are decoded without being shown.
                        pos = seekTarget;
                        while (pos > 0 && !keyFrames.get(pos))
                            pos--;
                        skipUntil = seekTarget;
                        seekTarget = -1;
                    }
                    delay = speed > 0 ? 1000 / fps / speed : 1000 * -speed / fps;
                }
                if (pos >= frames.size()) {
                    callback(null, 0, 0, 3, 0);
                    return;
                }
                byte[] rgb = null;
                int w = 0, h = 0;
                Picture pic = decode(decoder, frames.get(pos));
                if (pic != null) {
                    Rect crop = pic.getCrop();
                    int x0 = crop == null ? 0 : crop.getX(), y0 = crop == null ? 0 : crop.getY();
                    w = crop == null ? pic.getWidth() : crop.getWidth();
                    h = crop == null ? pic.getHeight() : crop.getHeight();
                    rgb = toRgb565(pic, x0, y0, w, h);
                }
                int second = pos / fps;
                boolean show = pos >= skipUntil;
                pos++;
                if (!show)
                    continue;
                synchronized (this) {
                    if (stopped)
                        return;
                    if (rgb != null) {
                        lastFrame = rgb;
                        lastWidth = w;
                        lastHeight = h;
                    }
                }
                callback(rgb, w, h, 2, second);
                synchronized (this) {
                    if (!stopped && seekTarget < 0)
                        waitQuietly(delay);
                }
            }
        }

        private void waitQuietly(long ms) {
            try {
                wait(ms);
            } catch (InterruptedException e) {
                stopped = true;
            }
        }

        private Picture decode(H264Decoder decoder, List<ByteBuffer> nals) {
            List<ByteBuffer> copies = new ArrayList<>();
            for (ByteBuffer nal : nals) {
                if ((nal.get(nal.position()) & 0x1f) == 7) {
                    SeqParameterSet sps = readSps(nal);
                    width = (sps.picWidthInMbsMinus1 + 1) * 16;
                    height = SeqParameterSet.getPicHeightInMbs(sps) * 16;
                }
                copies.add(nal.duplicate());
            }
            if (width == 0)
                return null;
            try {
                // A fresh buffer per frame, since the decoder keeps earlier frames as references.
                return decoder.decodeFrameFromNals(copies, Picture.create(width, height, ColorSpace.YUV420J).getData());
            } catch (Exception e) {
                return null;
            }
        }

        private int width, height;
    }

    /** Reads an SPS NAL unit without touching the stream's bytes. */
    private static SeqParameterSet readSps(ByteBuffer nal) {
        ByteBuffer copy = ByteBuffer.allocate(nal.remaining());
        copy.put(nal.duplicate());
        copy.flip();
        copy.get();
        H264Utils.unescapeNAL(copy);
        return SeqParameterSet.read(copy);
    }

    /** YUV420J (jcodec keeps samples as value - 128) to little-endian RGB565. */
    private static byte[] toRgb565(Picture pic, int x0, int y0, int w, int h) {
        byte[] yp = pic.getPlaneData(0), up = pic.getPlaneData(1), vp = pic.getPlaneData(2);
        int stride = pic.getPlaneWidth(0), cstride = pic.getPlaneWidth(1);
        byte[] out = new byte[w * h * 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int x = x0 + i, y = y0 + j;
                int yy = yp[y * stride + x] + 128;
                int u = up[(y >> 1) * cstride + (x >> 1)];
                int v = vp[(y >> 1) * cstride + (x >> 1)];
                int r = clip(yy + ((91881 * v) >> 16));
                int g = clip(yy - ((22554 * u + 46802 * v) >> 16));
                int b = clip(yy + ((116130 * u) >> 16));
                int c = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (j * w + i) * 2;
                out[o] = (byte) c;
                out[o + 1] = (byte) (c >> 8);
            }
        }
        return out;
    }

    private static int clip(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
