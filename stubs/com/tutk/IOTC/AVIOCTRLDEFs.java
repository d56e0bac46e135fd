package com.tutk.IOTC;

// Stand-in for the TUTK library's IO control message definitions (com.tutk.IOTC.AVIOCTRLDEFs):
// the requests the app builds and the answers it reads, in one little-endian byte layout shared
// by the app's side and the stand-in device (Camera). Layouts are those the app's readers use.

import java.util.Calendar;

public class AVIOCTRLDEFs {

    /** A time of day, 8 bytes: year (short), month (1-12), day, weekday, hour, minute, second. */
    public static class STimeDay {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int second;
        private final byte[] mBuf = new byte[8];

        public STimeDay(byte[] data) {
            this(data, 0);
        }

        public STimeDay(byte[] data, int pos) {
            System.arraycopy(data, pos, mBuf, 0, 8);
            year = Packet.byteArrayToShort_Little(data, pos);
            month = data[pos + 2];
            day = data[pos + 3];
            hour = data[pos + 5];
            minute = data[pos + 6];
            second = data[pos + 7];
        }

        public static byte[] parseContent(int year, int month, int day, int wday, int hour,
                                          int minute, int second) {
            byte[] out = new byte[8];
            Packet.shortToByteArray_Little((short) year, out, 0);
            out[2] = (byte) month;
            out[3] = (byte) day;
            out[4] = (byte) wday;
            out[5] = (byte) hour;
            out[6] = (byte) minute;
            out[7] = (byte) second;
            return out;
        }

        /** The 8 bytes of a time given in epoch milliseconds of this JVM's time zone. */
        public static byte[] parseContent(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                    c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                    c.get(Calendar.SECOND));
        }

        public byte[] toByteArray() {
            return mBuf.clone();
        }

        /** This time in epoch milliseconds of this JVM's time zone. */
        public long getTimeInMillis() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
            return c.getTimeInMillis();
        }
    }

    /** One stream of a device, 8 bytes: index, then channel (ints). */
    public static class SStreamDef {
        public int channel;

        public SStreamDef(byte[] data) {
            channel = Packet.byteArrayToInt_Little(data, 4);
        }

        public static byte[] parseContent(int index, int channel) {
            byte[] out = new byte[8];
            Packet.intToByteArray_Little(index, out, 0);
            Packet.intToByteArray_Little(channel, out, 4);
            return out;
        }
    }

    /** 808: asks for the streams (channels) the device has; 4 reserved bytes. */
    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 816: asks for the model and version; 4 reserved bytes. */
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 810: asks for the audio format of channel 0; channel (int) and 4 reserved bytes. */
    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    /**
     * 928 / 929: time zone, 12 bytes: size, whether supported, and the difference in hours
     * between the app's local time and device time (ints).
     */
    public static class SMsgAVIoctrlTimeZone {
        public static final int SIZE = 12;
        public int nGMTDiff;

        public SMsgAVIoctrlTimeZone(byte[] data) {
            nGMTDiff = Packet.byteArrayToInt_Little(data, 8);
        }

        public static byte[] parseContent() {
            return parseContent(0, 0);
        }

        public static byte[] parseContent(int nIsSupportTimeZone, int nGMTDiff) {
            byte[] out = new byte[SIZE];
            Packet.intToByteArray_Little(SIZE, out, 0);
            Packet.intToByteArray_Little(nIsSupportTimeZone, out, 4);
            Packet.intToByteArray_Little(nGMTDiff, out, 8);
            return out;
        }
    }

    /** 8197: days with recordings in a month, 8 bytes: channel (int), year, month 0-11 (shorts). */
    public static class SMsgAVIoctrlGetMonthRecordReq {
        public int channel;
        public short year;
        public short month;

        public SMsgAVIoctrlGetMonthRecordReq(byte[] data) {
            channel = Packet.byteArrayToInt_Little(data, 0);
            year = Packet.byteArrayToShort_Little(data, 4);
            month = Packet.byteArrayToShort_Little(data, 6);
        }

        public static byte[] parseContent(int channel, short year, short month) {
            byte[] out = new byte[8];
            Packet.intToByteArray_Little(channel, out, 0);
            Packet.shortToByteArray_Little(year, out, 4);
            Packet.shortToByteArray_Little(month, out, 6);
            return out;
        }
    }

    /**
     * 8198: 12 bytes: channel (int), year, month 0-11 (shorts), then month_record_info (int) with
     * bit day-1 set for each day that has a recording.
     */
    public static class SMsgAVIoctrlGetMonthRecordResp {
        public int month_record_info;

        public SMsgAVIoctrlGetMonthRecordResp(byte[] data) {
            month_record_info = Packet.byteArrayToInt_Little(data, 8);
        }

        public static byte[] parseContent(int channel, short year, short month, int monthRecordInfo) {
            byte[] out = new byte[12];
            Packet.intToByteArray_Little(channel, out, 0);
            Packet.shortToByteArray_Little(year, out, 4);
            Packet.shortToByteArray_Little(month, out, 6);
            Packet.intToByteArray_Little(monthRecordInfo, out, 8);
            return out;
        }
    }

    /** 8199: recordings of a channel in a time range, 24 bytes: channel, start, end, 4 reserved. */
    public static class SMsgAVIoctrlListRecordReq {
        public int channel;
        public STimeDay stStartTime;
        public STimeDay stEndTime;

        public SMsgAVIoctrlListRecordReq(byte[] data) {
            channel = Packet.byteArrayToInt_Little(data, 0);
            stStartTime = new STimeDay(data, 4);
            stEndTime = new STimeDay(data, 12);
        }

        public static byte[] parseContent(int channel, byte[] startTime, byte[] endTime) {
            byte[] out = new byte[24];
            Packet.intToByteArray_Little(channel, out, 0);
            System.arraycopy(startTime, 0, out, 4, 8);
            System.arraycopy(endTime, 0, out, 12, 8);
            return out;
        }
    }

    /**
     * 8200: a 12-byte head (channel, total, count: ints), then count items of 24 bytes from
     * byte 12.
     */
    public static class SMsgAVIoctrlListRecordResp {
        public static final int HEAD = 12;
        public int count;

        public SMsgAVIoctrlListRecordResp(byte[] data) {
            count = Packet.byteArrayToInt_Little(data, 8);
        }

        public static byte[] parseContent(int channel, byte[][] items) {
            byte[] out = new byte[HEAD + SMsgAVIoctrlRecordItem.SIZE * items.length];
            Packet.intToByteArray_Little(channel, out, 0);
            Packet.intToByteArray_Little(items.length, out, 4);
            Packet.intToByteArray_Little(items.length, out, 8);
            for (int i = 0; i < items.length; i++) {
                System.arraycopy(items[i], 0, out, HEAD + SMsgAVIoctrlRecordItem.SIZE * i,
                        SMsgAVIoctrlRecordItem.SIZE);
            }
            return out;
        }
    }

    /** One recording, 24 bytes: begin, end (STimeDay), type (byte), 7 reserved. */
    public static class SMsgAVIoctrlRecordItem {
        public static final int SIZE = 24;
        public STimeDay begin_time;
        public STimeDay end_time;
        public byte type;

        public SMsgAVIoctrlRecordItem(byte[] data, int pos) {
            begin_time = new STimeDay(data, pos);
            end_time = new STimeDay(data, pos + 8);
            type = data[pos + 16];
        }

        public static byte[] parseContent(byte[] beginTime, byte[] endTime, byte type) {
            byte[] out = new byte[SIZE];
            System.arraycopy(beginTime, 0, out, 0, 8);
            System.arraycopy(endTime, 0, out, 8, 8);
            out[16] = type;
            return out;
        }
    }

    /**
     * 794: playback control, 24 bytes: channel, command (16 start, 0 pause/resume, 6 seek,
     * 1 stop), param (stream index for start and seek): ints; time (STimeDay); 4 reserved.
     * The 795 answer is 8 bytes: command, result (ints).
     */
    public static class SMsgAVIoctrlPlayRecord {
        public int channel;
        public int command;
        public int param;
        public STimeDay stTimeDay;

        public SMsgAVIoctrlPlayRecord(byte[] data) {
            channel = Packet.byteArrayToInt_Little(data, 0);
            command = Packet.byteArrayToInt_Little(data, 4);
            param = Packet.byteArrayToInt_Little(data, 8);
            stTimeDay = new STimeDay(data, 12);
        }

        public static byte[] parseContent(int channel, int command, int param, byte[] time,
                                          byte reserved0, byte reserved1, byte reserved2, byte reserved3) {
            byte[] out = new byte[24];
            Packet.intToByteArray_Little(channel, out, 0);
            Packet.intToByteArray_Little(command, out, 4);
            Packet.intToByteArray_Little(param, out, 8);
            System.arraycopy(time, 0, out, 12, 8);
            out[20] = reserved0;
            out[21] = reserved1;
            out[22] = reserved2;
            out[23] = reserved3;
            return out;
        }
    }
}
