/*
 * Plain holder for one row of the recorded-file list. Each field is set through its setter and
 * read back unchanged, with no checks. So size and fileTime hold text already formatted for
 * display, and channel is kept as text.
 */
package com.ralrino.p2pcms.model;

/**
 * One recorded MP4 file of RECORD_VIDEO_PATH, with the DID, channel and time read from its name.
 */
public class VideoFileModel {
    private String fileName;    //文件名，相对 RECORD_VIDEO_PATH
    private long lastModified;
    private String size;        //显示用的大小文字
    private String did;
    /**
     * Kept as a String, so callers compare or show the channel as text; nothing here parses it
     * into a number.
     */
    private String channel;
    private String fileTime;    //显示用的录像时间
    private boolean selected;   //编辑模式下是否选中

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Starts false for a new object, and only this setter changes it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
