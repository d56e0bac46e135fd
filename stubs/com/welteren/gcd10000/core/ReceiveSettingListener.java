package com.welteren.gcd10000.core;

// Stand-in for the PPCS device SDK's reply callback (com.welteren.gcd10000.core.ReceiveSettingListener):
// turns each device reply into the broadcast the app's receivers read.

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ReceiveSettingListener {

    private static ReceiveSettingListener sInstance;
    private final Context mContext;

    private ReceiveSettingListener(Context context) {
        mContext = context;
    }

    /** The listener sending broadcasts through this context. */
    public static synchronized ReceiveSettingListener getInstance_2(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ReceiveSettingListener(context);
        }
        return sInstance;
    }

    /** Broadcasts a reply: the action (e.g. com.welteren.gcd10000.RET_AUTH) with its extras. */
    public void onReceive(final String action, final Bundle extras) {
        final Intent intent = new Intent(action);
        if (extras != null) intent.putExtras(extras);
        new Handler(Looper.getMainLooper()).post(() -> mContext.sendBroadcast(intent));
    }
}
