package com.welteren.gcd10000.core.shake;

// Stand-in for the PPCS device SDK's LAN search (com.welteren.gcd10000.core.shake.ShakeManager):
// each online stand-in device marked for the LAN answers with message 18 whose obj is
// {"ip": ..., "DID": ...}; message 17 ends the search after the search time.

import android.os.Handler;
import android.os.Message;

import com.welteren.stub.StubDevices;

import org.json.JSONObject;

public class ShakeManager {

    public static final int HANDLE_ID_SEARCH_END = 17;
    public static final int HANDLE_ID_RECEIVE_DEVICE_INFO = 18;
    private static final long ANSWER_DELAY = 50;

    private static final ShakeManager sInstance = new ShakeManager();
    private volatile Handler mHandler;
    private volatile int mSearchTime = 5000;
    private Thread mSearch;

    public static ShakeManager getInstance() {
        return sInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setSearchTime(int ms) {
        mSearchTime = ms;
    }

    /** Starts a search (ending one still running) on a background thread. */
    public synchronized void shaking() {
        stopShaking();
        final Handler handler = mHandler;
        final long end = System.currentTimeMillis() + mSearchTime;
        mSearch = new Thread(() -> {
            try {
                for (StubDevices.Device d : StubDevices.all()) {
                    if (!d.online || d.lan == null) continue;
                    Thread.sleep(ANSWER_DELAY);
                    JSONObject answer = new JSONObject();
                    answer.put("ip", d.lan);
                    answer.put("DID", d.id);
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, HANDLE_ID_RECEIVE_DEVICE_INFO, answer.toString()));
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left > 0) Thread.sleep(left);
                if (handler != null) handler.sendEmptyMessage(HANDLE_ID_SEARCH_END);
            } catch (InterruptedException e) {
                // stopped
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "PPCS-lan-search");
        mSearch.setDaemon(true);
        mSearch.start();
    }

    public synchronized void stopShaking() {
        if (mSearch != null) {
            mSearch.interrupt();
            mSearch = null;
        }
    }
}
