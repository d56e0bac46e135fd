package com.welteren.stub;

// Stand-in devices' video stream: the background thread on which a stand-in camera sends its test
// picture a few times a second, live (the time now) or played back (a StubPlayback's clock).

public final class StubStream implements Runnable {

    /** Where the frames go. */
    public interface Sink {
        /** False while frames should not flow yet (e.g. the channel is not started). */
        boolean ready();

        void frame(StubFrame frame);
    }

    private final int mChannel;
    private final StubPlayback mPlayback;
    private final Sink mSink;
    private final StubFrame.Encoder mEncoder = new StubFrame.Encoder();
    private final Thread mThread;
    private volatile boolean mRunning = true;

    public StubStream(String name, int channel, StubPlayback playback, Sink sink) {
        mChannel = channel;
        mPlayback = playback;
        mSink = sink;
        mThread = new Thread(this, "stub-stream-" + name + "-" + channel);
        mThread.setDaemon(true);
    }

    public StubStream start() {
        mThread.start();
        return this;
    }

    public void stop() {
        mRunning = false;
        mThread.interrupt();
    }

    public StubPlayback getPlayback() {
        return mPlayback;
    }

    /** The next frame starts a new group of pictures (after a seek). */
    public void restart() {
        mEncoder.restart();
    }

    @Override
    public void run() {
        long step = 1000 / StubFrame.FPS;
        while (mRunning) {
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                return;
            }
            if (!mRunning) return;
            try {
                if (!mSink.ready()) continue;
                long time = mPlayback == null ? System.currentTimeMillis() : mPlayback.next(step);
                if (time < 0) continue;
                StubFrame frame = new StubFrame(mChannel, time);
                frame.encode(mEncoder);
                if (mRunning) mSink.frame(frame);
            } catch (RuntimeException e) {
                // a receiver's failure must not end the device's stream
                e.printStackTrace();
            }
        }
    }
}
