/*
 * Serializable holder whose only instance field is the public integer type.
 */
package com.ralrino.p2pcms.model;

import java.io.Serializable;

public class RemoteFileInfo implements Serializable {
    private static final String TAG = "RemoteFileInfo";
    public int type;
}
