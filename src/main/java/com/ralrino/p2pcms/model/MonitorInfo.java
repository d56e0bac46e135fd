/*
 * State for one monitor slot: the device DID and channel it shows, its name and grid position, the
 * playing and recording flags, the quality, and the latest frame as a Bitmap or as YUV bytes with
 * their size. clear resets the slot and the MonitorP2PView attached to it, so setMonitor must be
 * called before clear. getDeviceInfo looks the device up by DID through FList on each call and
 * does not return the field set by setDeviceInfo.
 */
package com.ralrino.p2pcms.model;

import android.graphics.Bitmap;

import com.welteren.gcd10000.global.FList;
import com.ralrino.p2pcms.view.MonitorP2PView;

import java.io.Serializable;

/*
  *监控画面使用的对象
 */
public class MonitorInfo implements Serializable {
    public MonitorInfo() {
    }

    public MonitorInfo(String did, int channel, String name, int position) {
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
    }

    /**
     * 清空本监控对象的数据
     */
    public void clear(){
        // Resets to the values the fields start with, including quality 5.
        this.did = "";
        this.channel = 0;
        this.name = "";
        this.playing = false;
        this.recording =false;
        this.lastFrame = null;
        this.yuvDatas = null;
        this.height = 0;
        this.width = 0;
        this.quality = 5;

        // Sets the view back to channel 0 and an empty DID to match the cleared fields.
        monitor.setMchannel(0);
        monitor.setDID("");

        setDeviceInfo(null);
    }

    /**
     * 当前监控画面承载设备
     */
    private String did = "";
    private int channel = 0, position;
    /**
     * 设备的名字
     */
    private String name = "";
    private boolean playing = false;
    private boolean recording = false;
    /**
     * 画质
     */
    private int quality = 5;


    //对应的监控画面
    private MonitorP2PView monitor;
    //最新一帧的图片
    private Bitmap lastFrame;
    //最新一帧的yuv数据
    private byte[] yuvDatas;
    private int width, height;
    /**
     * 设备信息
     */
    private DeviceInfo deviceInfo;

    public boolean isTUTKDevice() {
        // Same 20-character DID test as DeviceInfo.isTUTKDevice, applied to this slot's DID.
        return getDid() != null && getDid().length() == 20;
    }

    public DeviceInfo getDeviceInfo() {
        return FList.getInstance().getDeviceInfoById(did);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public Bitmap getLastFrame() {
        return lastFrame;
    }

    public void setLastFrame(Bitmap lastFrame) {
        this.lastFrame = lastFrame;
    }

    public MonitorP2PView getMonitor() {
        return monitor;
    }

    public void setMonitor(MonitorP2PView monitor) {
        this.monitor = monitor;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the buffer reference and its size; clear sets the buffer to null and width and height
     * to 0.
     */
    public void setYuvData(byte[] yuvDatas, int width, int height) {
        this.yuvDatas = yuvDatas;
        this.width = width;
        this.height = height;
    }
}
