package com.tutk.IOTC;

// Stand-in for the TUTK client library's Camera (com.tutk.IOTC.Camera) together with the TUTK
// device behind it: a session to a UID, av channels started with user and password, IO control
// answers computed from the request and the stand-in device's data (com.welteren.stub.StubDevices),
// and the device's test picture, live (startShow) or played back (startShow2). Every answer and
// frame reaches the registered IRegisterIOTCListeners on the library's own background threads.

import com.welteren.stub.StubDevices;
import com.welteren.stub.StubFrame;
import com.welteren.stub.StubPlayback;
import com.welteren.stub.StubStream;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Camera {

    /** Simulated network delay of each request, ms. */
    private static final long LATENCY = 20;
    /** Channel service type: bit 0x800 clear, so multi-stream is reported. */
    private static final long SERVICE_TYPE = 0x0CL;
    private static final int PLAYBACK_CHANNEL_MAX = 31;

    /** Cameras with a session or streams, so that init and uninit can end them. */
    private static final List<WeakReference<Camera>> sActive = new ArrayList<WeakReference<Camera>>();

    protected String DID;

    private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
    private final ThreadPoolExecutor mWorker;
    private volatile boolean mSession;
    /** Some channel was started with the right password in this session. */
    private volatile boolean mAuthorized;
    private volatile int mGeneration;
    private volatile StubDevices.Device mDevice;
    private final Set<Integer> mChannels = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Integer> mStreamIndex = new ConcurrentHashMap<Integer, Integer>();
    private final Set<Integer> mListening = ConcurrentHashMap.newKeySet();
    private final Map<Integer, StubStream> mShows = new ConcurrentHashMap<Integer, StubStream>();
    /** Playback sessions of the device by their av channel. */
    private final Map<Integer, Playback> mPlaybacks = new ConcurrentHashMap<Integer, Playback>();

    private static final class Playback {
        final int recordChannel;
        final StubPlayback clock;

        Playback(int recordChannel, StubPlayback clock) {
            this.recordChannel = recordChannel;
            this.clock = clock;
        }
    }

    public Camera() {
        mWorker = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "IOTC-worker");
            t.setDaemon(true);
            return t;
        });
        mWorker.allowCoreThreadTimeOut(true);
    }

    /** Starts the library; the stand-in devices' file is read again. */
    public static synchronized void init() {
        endAll();
        StubDevices.reload();
    }

    /** Ends every session and stream. */
    public static synchronized void uninit() {
        endAll();
    }

    private static void endAll() {
        List<Camera> cameras = new ArrayList<Camera>();
        synchronized (sActive) {
            for (WeakReference<Camera> r : sActive) {
                if (r.get() != null) cameras.add(r.get());
            }
            sActive.clear();
        }
        for (Camera c : cameras) {
            c.disconnect();
        }
    }

    public String getDid() {
        return DID;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        if (mListeners.contains(listener)) return false;
        return mListeners.add(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return mListeners.remove(listener);
    }

    public boolean isSessionConnected() {
        return mSession;
    }

    public boolean isChannelConnected(int avChannel) {
        return mSession && mChannels.contains(avChannel);
    }

    public long getChannelServiceType(int avChannel) {
        return SERVICE_TYPE;
    }

    /** Queues a request of this session; it is dropped if the session ends before it runs. */
    private void queue(final Runnable task) {
        final int generation = mGeneration;
        mWorker.execute(() -> {
            try {
                Thread.sleep(LATENCY);
            } catch (InterruptedException e) {
                return;
            }
            if (generation == mGeneration) task.run();
        });
    }

    /** Connects to the UID: session state 2, or 4 for an unknown UID, 6 offline, 8 too many clients. */
    public void connect(final String uid) {
        synchronized (sActive) {
            for (int i = sActive.size() - 1; i >= 0; i--) {
                Camera c = sActive.get(i).get();
                if (c == null || c == this) sActive.remove(i);
            }
            sActive.add(new WeakReference<Camera>(this));
        }
        queue(() -> {
            sessionInfo(1);
            StubDevices.Device device = StubDevices.find(uid);
            if (device == null || !device.isTUTK()) {
                sessionInfo(4);
            } else if (!device.online) {
                sessionInfo(6);
            } else if (device.busy) {
                sessionInfo(8);
            } else {
                mDevice = device;
                mSession = true;
                sessionInfo(2);
            }
        });
    }

    public void disconnect() {
        mGeneration++;
        mSession = false;
        mAuthorized = false;
        mChannels.clear();
        mListening.clear();
        mPlaybacks.clear();
        for (StubStream s : mShows.values()) s.stop();
        mShows.clear();
    }

    /** Starts an av channel: channel state 2 with the device's user and password, 5 otherwise. */
    public void start(final int avChannel, final String viewAccount, final String viewPasswd) {
        queue(() -> {
            StubDevices.Device device = mDevice;
            if (!mSession || device == null) return;
            boolean live = avChannel >= 0 && avChannel < device.channels;
            if (!live && !mPlaybacks.containsKey(avChannel)) {
                channelInfo(avChannel, 8);
            } else if (!device.checkLogin(viewAccount, viewPasswd)) {
                channelInfo(avChannel, 5);
            } else {
                mAuthorized = true;
                mChannels.add(avChannel);
                channelInfo(avChannel, 2);
            }
        });
    }

    public void stop(int avChannel) {
        mChannels.remove(avChannel);
        mListening.remove(avChannel);
        StubStream s = mShows.remove(avChannel);
        if (s != null) s.stop();
        mPlaybacks.remove(avChannel);
    }

    /** Live picture of the channel; frames flow while the channel is started. */
    public void startShow(int avChannel) {
        show(avChannel, null);
    }

    /** Playback picture of a channel the device answered to a playback start. */
    public void startShow2(int avChannel) {
        Playback p = mPlaybacks.get(avChannel);
        if (p != null) show(avChannel, p.clock);
    }

    private void show(final int avChannel, final StubPlayback clock) {
        if (mShows.containsKey(avChannel)) return;
        final int recordChannel = clock == null ? avChannel : mPlaybacks.get(avChannel).recordChannel;
        StubStream stream = new StubStream(DID, recordChannel, clock, new StubStream.Sink() {
            @Override
            public boolean ready() {
                return isChannelConnected(avChannel);
            }

            @Override
            public void frame(StubFrame frame) {
                deliverFrame(avChannel, clock, frame);
            }
        });
        mShows.put(avChannel, stream);
        stream.start();
    }

    public void stopShow(int avChannel) {
        StubStream s = mShows.remove(avChannel);
        if (s != null) s.stop();
    }

    public void startListening(int avChannel) {
        mListening.add(avChannel);
    }

    public void stopListening(int avChannel) {
        mListening.remove(avChannel);
    }

    /** The stream index the app expects on the channel (the frames carry the device's own tag). */
    public void updateChannelStreamIndex(int avChannel, int streamIndex) {
        mStreamIndex.put(avChannel, streamIndex);
    }

    private void deliverFrame(int avChannel, StubPlayback clock, StubFrame frame) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(frame.time);
        int seconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        Integer expected = mStreamIndex.get(avChannel);
        int tag = clock != null ? clock.getTag() : (expected == null ? 0 : expected);
        byte[] head = new byte[16];
        head[2] = (byte) (frame.isKeyFrame() ? 1 : 0);
        Packet.intToByteArray_Little((int) (frame.time % 86400000L), head, 12);
        byte[] h264 = frame.h264();
        android.graphics.Bitmap bmp = frame.bitmap();
        byte[] rgb = frame.rgb();
        for (IRegisterIOTCListener l : mListeners) {
            l.receiveFrameData(this, avChannel, bmp);
            l.receiveRGBData(this, avChannel, rgb, frame.width, frame.height, tag, seconds);
            l.receiveOriginalFrameData(this, avChannel, head, head.length, h264, h264.length);
        }
    }

    private void sessionInfo(int state) {
        for (IRegisterIOTCListener l : mListeners) l.receiveSessionInfo(this, state);
    }

    private void channelInfo(int avChannel, int state) {
        for (IRegisterIOTCListener l : mListeners) l.receiveChannelInfo(this, avChannel, state);
    }

    /** Sends an IO control request; the device answers with type + 1 on the same channel. */
    public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
        queue(() -> {
            StubDevices.Device device = mDevice;
            if (!mSession || !mAuthorized || device == null) return;
            byte[] answer = answer(device, type, data);
            if (answer == null) return;
            for (IRegisterIOTCListener l : mListeners) l.receiveIOCtrlData(this, avChannel, type + 1, answer);
        });
    }

    /** The device's answer to one request, or null for a request it does not know. */
    private byte[] answer(StubDevices.Device device, int type, byte[] data) {
        switch (type) {
            case 808: { // streams: count, then one definition a channel
                byte[] out = new byte[4 + 8 * device.channels];
                Packet.intToByteArray_Little(device.channels, out, 0);
                for (int i = 0; i < device.channels; i++) {
                    System.arraycopy(AVIOCTRLDEFs.SStreamDef.parseContent(i, i), 0, out, 4 + 8 * i, 8);
                }
                return out;
            }
            case 816: { // model in bytes 0-15, version in bytes 33-36 (last number first)
                byte[] out = new byte[40];
                byte[] model = device.model.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(model, 0, out, 0, Math.min(16, model.length));
                String[] parts = device.version.replaceFirst("^[vV]", "").split("\\.");
                for (int i = 0; i < parts.length && i < 4; i++) {
                    out[33 + parts.length - 1 - i] = (byte) Integer.parseInt(parts[i].trim());
                }
                Packet.intToByteArray_Little(device.channels, out, 16);
                return out;
            }
            case 810: { // audio format: channel, codec (G.711 a-law, 8 kHz mono)
                byte[] out = new byte[8];
                Packet.intToByteArray_Little(Packet.byteArrayToInt_Little(data, 0), out, 0);
                Packet.intToByteArray_Little(0x8A, out, 4);
                return out;
            }
            case 928:
                return AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(1, device.gmtDiff);
            case 8197: {
                AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordReq req = new AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordReq(data);
                int bits = 0;
                Calendar c = Calendar.getInstance();
                for (long[] s : device.spans(req.channel)) {
                    c.setTimeInMillis(s[0]);
                    if (c.get(Calendar.YEAR) == req.year && c.get(Calendar.MONTH) == req.month) {
                        bits |= 1 << (c.get(Calendar.DATE) - 1);
                    }
                }
                return AVIOCTRLDEFs.SMsgAVIoctrlGetMonthRecordResp.parseContent(req.channel, req.year, req.month, bits);
            }
            case 8199: {
                AVIOCTRLDEFs.SMsgAVIoctrlListRecordReq req = new AVIOCTRLDEFs.SMsgAVIoctrlListRecordReq(data);
                List<long[]> spans = StubDevices.Device.meeting(device.spans(req.channel),
                        req.stStartTime.getTimeInMillis(), req.stEndTime.getTimeInMillis());
                byte[][] items = new byte[spans.size()][];
                for (int i = 0; i < items.length; i++) {
                    items[i] = AVIOCTRLDEFs.SMsgAVIoctrlRecordItem.parseContent(
                            AVIOCTRLDEFs.STimeDay.parseContent(spans.get(i)[0]),
                            AVIOCTRLDEFs.STimeDay.parseContent(spans.get(i)[1]), (byte) 0);
                }
                return AVIOCTRLDEFs.SMsgAVIoctrlListRecordResp.parseContent(req.channel, items);
            }
            case 794:
                return playRecord(device, new AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord(data));
            default:
                return null;
        }
    }

    /** Playback control: the answer holds the command and its result (-1 for a failure). */
    private byte[] playRecord(StubDevices.Device device, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord req) {
        int result = -1;
        long time = req.stTimeDay.getTimeInMillis();
        Integer avChannel = playbackOf(req.channel);
        Playback p = avChannel == null ? null : mPlaybacks.get(avChannel);
        switch (req.command) {
            case 16: { // start: the day's spans from the asked time, on a free channel above the live ones
                if (p != null) stop(avChannel);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                List<long[]> spans = StubDevices.Device.meeting(device.spans(req.channel), time, c.getTimeInMillis());
                if (req.channel >= 0 && req.channel < device.channels && StubPlayback.hasAfter(spans, time)) {
                    for (int ch = Math.max(1, device.channels); ch <= PLAYBACK_CHANNEL_MAX; ch++) {
                        if (!mPlaybacks.containsKey(ch) && !mChannels.contains(ch)) {
                            mPlaybacks.put(ch, new Playback(req.channel, new StubPlayback(spans, time, req.param)));
                            result = ch;
                            break;
                        }
                    }
                }
                break;
            }
            case 0: // pause and resume
                if (p != null) {
                    p.clock.togglePause();
                    result = 0;
                }
                break;
            case 6: // seek
                if (p != null) {
                    p.clock.setTag(req.param);
                    p.clock.seek(time);
                    StubStream s = mShows.get(avChannel);
                    if (s != null) s.restart();
                    result = 0;
                }
                break;
            case 1: // stop
                if (p != null) {
                    stop(avChannel);
                    result = 0;
                }
                break;
            default:
                break;
        }
        byte[] out = new byte[8];
        Packet.intToByteArray_Little(req.command, out, 0);
        Packet.intToByteArray_Little(result, out, 4);
        return out;
    }

    /** The av channel playing back a recorded channel, or null. */
    private Integer playbackOf(int recordChannel) {
        for (Map.Entry<Integer, Playback> e : mPlaybacks.entrySet()) {
            if (e.getValue().recordChannel == recordChannel) return e.getKey();
        }
        return null;
    }
}
