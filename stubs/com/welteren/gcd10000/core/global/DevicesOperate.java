package com.welteren.gcd10000.core.global;

// Stand-in for the PPCS device SDK's reply dispatcher (com.welteren.gcd10000.core.global.DevicesOperate):
// every device reply leaves through the callback the app sets.

import android.os.Bundle;

import com.welteren.gcd10000.core.ReceiveSettingListener;

public class DevicesOperate {

    private static final DevicesOperate sInstance = new DevicesOperate();
    private volatile ReceiveSettingListener mCallBack;

    public static DevicesOperate getInstance() {
        return sInstance;
    }

    public void setCallBack(ReceiveSettingListener callBack) {
        mCallBack = callBack;
    }

    /** Hands a reply to the callback; dropped when none is set. */
    void reply(String action, Bundle extras) {
        ReceiveSettingListener callBack = mCallBack;
        if (callBack != null) callBack.onReceive(action, extras);
    }
}
