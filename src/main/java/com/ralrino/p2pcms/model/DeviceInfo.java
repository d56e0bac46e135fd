/*
 * Camera subclass that adds per-device data: a database id, a random UUID, a nickname,
 * credentials, status, version, model and usage flags for each channel. Most members are plain
 * accessors. The logic is in the DID-length test for isTUTKDevice, the bit test that reads
 * multi-stream support from the channel service type, and equality by DID. Stream definitions sit
 * in a synchronized list that is emptied on disconnect.
 */
package com.ralrino.p2pcms.model;

import android.text.TextUtils;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeviceInfo extends Camera implements Serializable {

    public long DBID;
    //设备唯一标识
    public String UUID = java.util.UUID.randomUUID().toString();
    //哪些频道是可用的,默认所有频道为不可用
    private boolean[] channels = new boolean[32];
    //设备昵称
    private String nickName;

    private String devType = "";
    private boolean tooManyClient = false;
    private int channelIndex = 0;

    public boolean bIsValid = true;

    /**
     * 设备的用户名，如admin
     */
    private String userName;
    /**
     * 密码
     */
    private String passWord;
    private boolean validPwd = false;
    private int status;

    /**
     * 版本号
     */
    private String version;
    /**
     * 摄像头型号
     */
    private String model;

    private boolean isTUTKDevice = false;
    public int Mode;
    public int EventNotification;

    /**
     * A synchronized wrapper keeps a single add or clear from different threads from corrupting
     * the list; iterating over it still needs a lock on the list.
     */
    private List<AVIOCTRLDEFs.SStreamDef> streamDefs = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SStreamDef>());
    private boolean openMask = false;

    //控制是否显示sd卡能格式化的提示
    public boolean ShowTipsForFormatSDCard;
    private int channelSize;

    /**
     * Stores did in the Camera superclass's DID field and turns ShowTipsForFormatSDCard on;
     * version, model and channelSize start unset.
     */
    public DeviceInfo(long DBID, String nickName, String did, String userName, String passWord, int status, int event_notification, int camera_channel) {
        this.DBID = DBID;
        this.nickName = nickName;
        this.DID = did;//DID
        this.userName = userName;
        this.passWord = passWord;
        this.status = status;
        this.EventNotification = event_notification;
        this.channelIndex = camera_channel;
        this.ShowTipsForFormatSDCard = true;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isOpenMask() {
        return openMask;
    }

    public void setOpenMask(boolean openMask) {
        this.openMask = openMask;
    }

    public boolean isTUTKDevice() {
        // Worked out from DID on each call: a DID of 20 characters gives true, while a null, empty
        // or 19-character DID gives false.
        return !TextUtils.isEmpty(DID) && DID.length() == 20;
    }


    public boolean isTooManyClient() {
        return tooManyClient;
    }

    public void setTooManyClient(boolean tooManyClient) {
        this.tooManyClient = tooManyClient;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public void setChannelUsed(int nChannel, boolean bUsed) {
        channels[nChannel] = bUsed;
    }

    public boolean isChannelUsed(int nChannel) {
        return channels[nChannel];
    }

    public boolean isValidPwd() {
        return validPwd;
    }

    public void setValidPwd(boolean validPwd) {
        this.validPwd = validPwd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AVIOCTRLDEFs.SStreamDef> getStreamDefs() {
        return streamDefs;
    }

    public void setStreamDefs(List<AVIOCTRLDEFs.SStreamDef> streamDefs) {
        // Replaces the list reference itself, so later addStreamDef and clearStreamDefs calls act
        // on the list passed here.
        this.streamDefs = streamDefs;
    }

    public void clearStreamDefs() {
        streamDefs.clear();
    }

    public void addStreamDef(AVIOCTRLDEFs.SStreamDef streamDef) {
        streamDefs.add(streamDef);
    }

    public boolean getMultiStreamSupported(int avChannel) {
        long serviceType = getChannelServiceType(avChannel);
        // True when bit 0x800 of the service type is clear: a service type of 0x800 gives false
        // and 0 gives true.
        return (serviceType & 0x800L) == 0;
    }

    @Override
    public void disconnect() {
        // Stream definitions are cleared after the superclass disconnects, so none carry over to
        // the next connection.
        super.disconnect();
        streamDefs.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on DID alone. The argument is cast with no type check, so it must be a
        // non-null DeviceInfo, and two objects with the same DID are equal whatever their other
        // fields hold.
        DeviceInfo vo = (DeviceInfo)o;
        if (this.DID.equals(vo.getDid()) || this.getDid().equals(vo.getDid())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "DBID=" + DBID +
                ", UUID='" + UUID + '\'' +
                ", channels=" + Arrays.toString(channels) +
                ", nickName='" + nickName + '\'' +
                ", devType='" + devType + '\'' +
                ", userName='" + userName + '\'' +
                ", passWord='" + passWord + '\'' +
                ", status=" + status +
                ", Mode=" + Mode +
                ", EventNotification=" + EventNotification +
                ", channelIndex=" + channelIndex +
                ", ShowTipsForFormatSDCard=" + ShowTipsForFormatSDCard +
                ", bIsValid=" + bIsValid +
                ", validPwd=" + validPwd +
                ", channelSize=" + channelSize +
                '}';
    }
}
