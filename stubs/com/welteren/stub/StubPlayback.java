package com.welteren.stub;

// Stand-in devices' playback clock: where a stand-in recorder is in its recordings while it plays
// them back (from the asked time, on through the spans, stopping after the last), with pause and
// seek.

import java.util.List;

public final class StubPlayback {

    private final List<long[]> mSpans;
    private int mIndex;
    private long mPosition;
    private boolean mPaused;
    private boolean mEnded;
    private int mTag;

    /** spans sorted by start; plays from the given time. */
    public StubPlayback(List<long[]> spans, long from, int tag) {
        mSpans = spans;
        mTag = tag;
        seek(from);
    }

    /** True when some span ends at or after the time, so there is something to play. */
    public static boolean hasAfter(List<long[]> spans, long time) {
        for (long[] s : spans) {
            if (s[1] >= time) return true;
        }
        return false;
    }

    /** Moves to the time, or to the next span's start when the time falls between spans. */
    public synchronized void seek(long time) {
        mEnded = true;
        for (int i = 0; i < mSpans.size(); i++) {
            long[] s = mSpans.get(i);
            if (s[1] >= time) {
                mIndex = i;
                mPosition = Math.max(time, s[0]);
                mEnded = false;
                break;
            }
        }
    }

    public synchronized void setPaused(boolean paused) {
        mPaused = paused;
    }

    public synchronized void togglePause() {
        mPaused = !mPaused;
    }

    /** The stream index the device tags its frames with (set by start and seek). */
    public synchronized int getTag() {
        return mTag;
    }

    public synchronized void setTag(int tag) {
        mTag = tag;
    }

    /**
     * The time of the next frame, then moves on by step milliseconds; each span's end is played
     * exactly once before the next span. -1 while paused or after the last span.
     */
    public synchronized long next(long step) {
        if (mPaused || mEnded) return -1;
        long t = mPosition;
        long end = mSpans.get(mIndex)[1];
        if (t >= end) {
            t = end;
            mIndex++;
            if (mIndex >= mSpans.size()) {
                mEnded = true;
            } else {
                mPosition = mSpans.get(mIndex)[0];
            }
        } else {
            mPosition = Math.min(t + step, end);
        }
        return t;
    }
}
