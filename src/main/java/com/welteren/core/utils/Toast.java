/*
 * Shows a text as a short toast through the platform's Toast class.
 */
package com.welteren.core.utils;

import android.content.Context;

/**
 * Short toasts.
 */
public class Toast {

    public static void makeShort(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
