package com.welteren.gcd10000.core.global;

// Stand-in for the PPCS device SDK's device manager (com.welteren.gcd10000.core.global.DevicesManage)
// together with the PPCS devices behind it: requests are answered on the SDK's own background
// thread from the stand-in device's data (com.welteren.stub.StubDevices) and the request, and the
// replies leave as broadcasts through DevicesOperate's callback; live and playback video go to the
// IAVListeners registered for the DID and key (a channel number for live, 10000 for playback).

import android.os.Bundle;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.stub.StubDevices;
import com.welteren.stub.StubFrame;
import com.welteren.stub.StubPlayback;
import com.welteren.stub.StubStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DevicesManage {

    /** Listener key of the playback stream. */
    public static final int PLAYBACK_KEY = 10000;
    private static final String PREFIX = "com.welteren.gcd10000.";
    private static final String TIME_FORMAT = "yyyyMMdd HH:mm:ss";
    /** Simulated network delay of each request, ms. */
    private static final long LATENCY = 20;

    private static final DevicesManage sInstance = new DevicesManage();

    private final ThreadPoolExecutor mWorker;
    private volatile int mGeneration;
    /** Listeners by "DID#key" (DID in upper case). */
    private final Map<String, List<IAVListener>> mListeners = new ConcurrentHashMap<String, List<IAVListener>>();
    /** DIDs (upper case) of the sessions that logged in with the device's user and password. */
    private final Set<String> mLoggedIn = ConcurrentHashMap.newKeySet();
    /** Live streams by "DID#channel", playback streams by DID (upper case). */
    private final Map<String, StubStream> mLive = new ConcurrentHashMap<String, StubStream>();
    private final Map<String, StubStream> mPlayback = new ConcurrentHashMap<String, StubStream>();

    private DevicesManage() {
        mWorker = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "PPCS-worker");
            t.setDaemon(true);
            return t;
        });
        mWorker.allowCoreThreadTimeOut(true);
    }

    public static DevicesManage getInstance() {
        return sInstance;
    }

    /** Starts the SDK: earlier streams and listeners end, the devices' file is read again. */
    public void initAll() {
        deinitAll();
        StubDevices.reload();
    }

    /** Ends every stream; pending replies are dropped. */
    public void deinitAll() {
        mGeneration++;
        for (StubStream s : mLive.values()) s.stop();
        mLive.clear();
        for (StubStream s : mPlayback.values()) s.stop();
        mPlayback.clear();
        mListeners.clear();
        mLoggedIn.clear();
    }

    private static String key(String did) {
        return did == null ? "" : did.toUpperCase(Locale.ROOT);
    }

    private interface Task {
        void run(Bundle reply);
    }

    /**
     * Runs a request on the SDK thread; the task fills the reply (DID already in it) and the reply
     * is broadcast with the action unless the task clears it. Requests of an earlier init are
     * dropped.
     */
    private void request(final String action, final String did, final Task task) {
        final int generation = mGeneration;
        mWorker.execute(() -> {
            try {
                Thread.sleep(LATENCY);
            } catch (InterruptedException e) {
                return;
            }
            if (generation != mGeneration) return;
            Bundle reply = new Bundle();
            reply.putString("DID", did);
            task.run(reply);
            if (!reply.isEmpty() && action != null && generation == mGeneration) {
                DevicesOperate.getInstance().reply(PREFIX + action, reply);
            }
        });
    }

    /** The device when it is online and free, otherwise null. */
    private static StubDevices.Device reachable(String did) {
        StubDevices.Device d = StubDevices.find(did);
        return d != null && !d.isTUTK() && d.online && !d.busy ? d : null;
    }

    /** The device when it is reachable and its session logged in, otherwise null. */
    private StubDevices.Device loggedIn(String did) {
        return mLoggedIn.contains(key(did)) ? reachable(did) : null;
    }

    /** GET_DEVICES_STATE with status 1 online or 2 offline, or TOO_MANY_CLIENT. */
    public void checkStatus(final String did) {
        request(null, did, reply -> {
            StubDevices.Device d = StubDevices.find(did);
            if (d != null && !d.isTUTK() && d.online && d.busy) {
                DevicesOperate.getInstance().reply(PREFIX + "TOO_MANY_CLIENT", reply);
            } else {
                reply.putInt("status", reachable(did) != null ? 1 : 2);
                DevicesOperate.getInstance().reply(PREFIX + "GET_DEVICES_STATE", reply);
            }
        });
    }

    /** RET_AUTH with result "ok" for the device's user and password, "fail" otherwise. */
    public void verification(final String did, final String user, final String pwd) {
        request("RET_AUTH", did, reply -> {
            StubDevices.Device d = reachable(did);
            boolean ok = d != null && d.checkLogin(user, pwd);
            if (ok) mLoggedIn.add(key(did)); else mLoggedIn.remove(key(did));
            reply.putString("result", ok ? "ok" : "fail");
        });
    }

    /** RET_DEVICEINFO: channel (a number as text), dev_type, model, version. */
    public void getDeviceInfo(final String did) {
        request("RET_DEVICEINFO", did, reply -> {
            StubDevices.Device d = loggedIn(did);
            if (d == null) {
                reply.clear();
                return;
            }
            reply.putString("result", "ok");
            reply.putString("channel", String.valueOf(d.channels));
            reply.putString("dev_type", d.type);
            reply.putString("model", d.model);
            reply.putString("version", d.version);
        });
    }

    /** RET_DEVICECAP: support_mask_for_realstream "yes" for a device of more than one channel. */
    public void getDeviceCap(final String did) {
        request("RET_DEVICECAP", did, reply -> {
            StubDevices.Device d = loggedIn(did);
            if (d == null) {
                reply.clear();
                return;
            }
            reply.putString("support_mask_for_realstream", d.channels > 1 ? "yes" : "no");
        });
    }

    /** Ends the device's session and its live and playback streams. */
    public void disconnectDevice(String did) {
        mLoggedIn.remove(key(did));
        String prefix = key(did) + "#";
        for (String k : new ArrayList<String>(mLive.keySet())) {
            if (k.startsWith(prefix)) {
                StubStream s = mLive.remove(k);
                if (s != null) s.stop();
            }
        }
        StubStream s = mPlayback.remove(key(did));
        if (s != null) s.stop();
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * RET_GET_RECORDINFO_BY_MONTH: result, queryResult with one '0' or '1' a day from day 1 (a
     * recording on a channel of the mask that day). The month is 1-12.
     */
    public void getRecordinfoByMonth(final String did, final String mask, final String type,
                                     final String year, final String month) {
        request("RET_GET_RECORDINFO_BY_MONTH", did, reply -> {
            StubDevices.Device d = reachable(did);
            int y = parse(year), m = parse(month);
            if (d == null || y < 0 || m < 1 || m > 12) {
                reply.putString("result", "fail");
                return;
            }
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(y, m - 1, 1);
            char[] days = new char[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
            java.util.Arrays.fill(days, '0');
            for (long[] s : d.spans(mask)) {
                c.setTimeInMillis(s[0]);
                if (c.get(Calendar.YEAR) == y && c.get(Calendar.MONTH) == m - 1) {
                    days[c.get(Calendar.DATE) - 1] = '1';
                }
            }
            reply.putString("result", "ok");
            reply.putString("queryResult", new String(days));
        });
    }

    /** RET_GET_RECORDINFO_BY_DAY: result, recordList (the day's recordings on the mask's channels). */
    public void getRecordInfoByDay(final String did, final String mask, final String type,
                                   final String year, final String month, final String day) {
        request("RET_GET_RECORDINFO_BY_DAY", did, reply -> {
            StubDevices.Device d = reachable(did);
            int y = parse(year), m = parse(month), dd = parse(day);
            if (d == null || y < 0 || m < 1 || m > 12 || dd < 1) {
                reply.putString("result", "fail");
                return;
            }
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(y, m - 1, dd, 0, 0, 0);
            long from = c.getTimeInMillis();
            c.set(y, m - 1, dd, 23, 59, 59);
            SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            ArrayList<RecordListVO> list = new ArrayList<RecordListVO>();
            for (long[] s : StubDevices.Device.meeting(d.spans(mask), from, c.getTimeInMillis())) {
                list.add(new RecordListVO(f.format(s[0]), f.format(s[1])));
            }
            reply.putString("result", "ok");
            reply.putSerializable("recordList", list);
        });
    }

    private static long parseTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * RET_PLAYBACK_START: result "ok" when the channel has recordings from start to end, then
     * frames from start on through those recordings to the listeners of key 10000.
     */
    public void playbackStart(final String did, final String mask, final String type,
                              final String start, final String end, final int channel) {
        request("RET_PLAYBACK_START", did, reply -> {
            StubStream old = mPlayback.remove(key(did));
            if (old != null) old.stop();
            StubDevices.Device d = reachable(did);
            long from = parseTime(start), to = parseTime(end);
            List<long[]> spans = d == null || channel < 0 || channel >= d.channels || from < 0 || to < 0
                    ? new ArrayList<long[]>() : StubDevices.Device.meeting(d.spans(channel), from, to);
            if (!StubPlayback.hasAfter(spans, from)) {
                reply.putString("result", "fail");
                return;
            }
            StubPlayback clock = new StubPlayback(spans, from, 0);
            mPlayback.put(key(did), new StubStream(did, channel, clock, new Sink(did, channel, PLAYBACK_KEY, true)).start());
            reply.putString("result", "ok");
        });
    }

    private StubPlayback playback(String did) {
        StubStream s = mPlayback.get(key(did));
        return s == null ? null : s.getPlayback();
    }

    /** RET_PLAYBACK_SEEK: moves the playback to the time ("yyyyMMdd HH:mm:ss"). */
    public void playbackSeek(final String did, final String time) {
        request("RET_PLAYBACK_SEEK", did, reply -> {
            StubPlayback p = playback(did);
            long t = parseTime(time);
            if (p == null || t < 0) {
                reply.putString("result", "fail");
                return;
            }
            p.seek(t);
            StubStream s = mPlayback.get(key(did));
            if (s != null) s.restart();
            reply.putString("result", "ok");
        });
    }

    /** RET_PLAYBACK_PAUSE: "true" pauses, "false" resumes. */
    public void playbackPause(final String did, final String pause) {
        request("RET_PLAYBACK_PAUSE", did, reply -> {
            StubPlayback p = playback(did);
            if (p == null) {
                reply.putString("result", "fail");
                return;
            }
            p.setPaused("true".equalsIgnoreCase(pause));
            reply.putString("result", "ok");
        });
    }

    /** RET_PLAYBACK_CLOSE: ends the playback. */
    public void playbackClose(final String did, final int channel) {
        request("RET_PLAYBACK_CLOSE", did, reply -> {
            StubStream s = mPlayback.remove(key(did));
            if (s != null) s.stop();
            reply.putString("result", "ok");
        });
    }

    /** Closes (true) or opens (false) the playback sound; the stand-in devices send no sound. */
    public void playAudioClose(boolean close) {
    }

    /** Live video of a channel to the listeners of that channel's key. */
    public void realplayStart(final String did, final int channel) {
        request(null, did, reply -> {
            StubDevices.Device d = loggedIn(did);
            String k = key(did) + "#" + channel;
            if (d == null || channel < 0 || channel >= d.channels || mLive.containsKey(k)) return;
            mLive.put(k, new StubStream(did, channel, null, new Sink(did, channel, channel, false)).start());
        });
    }

    public void realplayClose(String did, int channel) {
        StubStream s = mLive.remove(key(did) + "#" + channel);
        if (s != null) s.stop();
    }

    public void regAVListener(String did, int key, IAVListener listener) {
        List<IAVListener> list = mListeners.computeIfAbsent(key(did) + "#" + key,
                k -> new CopyOnWriteArrayList<IAVListener>());
        if (!list.contains(listener)) list.add(listener);
    }

    public void unregAVListener(String did, int key, IAVListener listener) {
        List<IAVListener> list = mListeners.get(key(did) + "#" + key);
        if (list != null) list.remove(listener);
    }

    /** Sends a stream's frames to the listeners of its DID and key. */
    private final class Sink implements StubStream.Sink {
        private final String mDid;
        private final int mChannel;
        private final String mKey;
        private final boolean mPlaybackStream;
        private long mSecond;
        private int mFrames;
        private int mBytes;

        Sink(String did, int channel, int key, boolean playback) {
            mDid = did;
            mChannel = channel;
            mKey = key(did) + "#" + key;
            mPlaybackStream = playback;
        }

        @Override
        public boolean ready() {
            return true;
        }

        @Override
        public void frame(StubFrame frame) {
            List<IAVListener> list = mListeners.get(mKey);
            if (list == null || list.isEmpty()) return;
            byte[] yuv = frame.i420();
            byte[] h264 = frame.h264();
            int flag = frame.isKeyFrame() ? 1 : 0;
            int seconds = 0;
            if (mPlaybackStream) {
                int raw = TimeZone.getDefault().getRawOffset();
                seconds = (int) ((frame.time + raw + (raw <= 3600000 ? 3600000 : 0)) / 1000L);
            }
            long second = System.currentTimeMillis() / 1000;
            boolean report = second != mSecond && mSecond != 0;
            int frames = mFrames, bytes = mBytes;
            if (second != mSecond) {
                mSecond = second;
                mFrames = 0;
                mBytes = 0;
            }
            mFrames++;
            mBytes += h264.length;
            for (IAVListener l : list) {
                l.updateMoreYUVFrame(mDid, mChannel, yuv, frame.width, frame.height);
                l.updateMoreDataAVInfo(mDid, mChannel, h264, h264.length, flag, frame.width, frame.height, StubFrame.FPS);
                if (mPlaybackStream) {
                    l.updateMoreDataAVInfoDate(mDid, mChannel, seconds, (byte) flag, StubFrame.FPS);
                }
                if (report) {
                    l.updateAVInfo(mDid, mChannel, frames, bytes * 8, String.valueOf(list.size()));
                }
            }
        }
    }
}
