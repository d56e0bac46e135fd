package com.ralrino.p2pcms.model;

import java.io.Serializable;

/**
 * One channel of a device as the channel lists and the live view hold it: the device's DID, the
 * channel number (-1 for a device's group row), the check flag of the lists and the shown name.
 */
public class ChannelInfo implements Serializable {

    private String did;
    private int channel;
    private boolean isCheck;
    private String name;

    public ChannelInfo(String did, int channel, boolean isCheck, String name) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
    }

    public String getDid() {
        return did;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }
}
