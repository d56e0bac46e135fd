package com.welteren.gcd10000.core.widget.device;

import android.content.Context;

/**
 * The device views' gesture detector: the platform one (its SimpleOnGestureListener included).
 */
public class GestureDetector extends android.view.GestureDetector {

    public GestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }
}
