package com.welteren.stub;

// Stand-in for the cameras and recorders behind the TUTK library and the PPCS SDK: reads the
// stand-in devices' data file (JSON; path from the system property "stub.devices", default
// stubs/devices.json under the working directory) and answers what a device knows about itself.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class StubDevices {

    public static final String PROPERTY = "stub.devices";
    public static final String DEFAULT_PATH = "stubs/devices.json";

    private static List<Device> sDevices = new ArrayList<Device>();
    private static String sPath;
    private static long sModified = -1;

    private StubDevices() {
    }

    /** One device of the data file. */
    public static final class Device {
        public String id;
        public String user;
        public String password;
        public int channels;
        public String model;
        public String version;
        public String type;
        public boolean online;
        /** IP label the device answers a LAN search with, null when it does not answer. */
        public String lan;
        public boolean busy;
        public int gmtDiff;
        /** Spans as {channel, day offset back from today, start second of day, end second of day}. */
        final List<int[]> spans = new ArrayList<int[]>();

        public boolean isTUTK() {
            return id.length() == 20;
        }

        /**
         * The channel's recordings as {start, end} in epoch milliseconds of this JVM's time zone,
         * sorted by start. Day offsets count back from today at the time of the call.
         */
        public List<long[]> spans(int channel) {
            List<long[]> list = new ArrayList<long[]>();
            for (int[] s : spans) {
                if (s[0] != channel) continue;
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DATE, -s[1]);
                long day = c.getTimeInMillis();
                list.add(new long[]{day + s[2] * 1000L, day + s[3] * 1000L});
            }
            Collections.sort(list, (a, b) -> Long.compare(a[0], b[0]));
            return list;
        }

        /** The spans of every channel the mask selects ("all", or '1' at each channel index). */
        public List<long[]> spans(String mask) {
            List<long[]> list = new ArrayList<long[]>();
            for (int ch = 0; ch < channels; ch++) {
                boolean asked = mask == null || "all".equalsIgnoreCase(mask)
                        || (ch < mask.length() && mask.charAt(ch) == '1');
                if (asked) list.addAll(spans(ch));
            }
            Collections.sort(list, (a, b) -> Long.compare(a[0], b[0]));
            return list;
        }

        /** The spans that meet [from, to]. */
        public static List<long[]> meeting(List<long[]> spans, long from, long to) {
            List<long[]> list = new ArrayList<long[]>();
            for (long[] s : spans) {
                if (s[1] >= from && s[0] <= to) list.add(s);
            }
            return list;
        }

        public boolean checkLogin(String user, String password) {
            return this.user.equals(user) && this.password.equals(password);
        }
    }

    /** Reads the file again (called by the libraries' init). */
    public static synchronized void reload() {
        sPath = null;
        load();
    }

    /** The device with this DID or UID (case ignored), or null. */
    public static synchronized Device find(String id) {
        load();
        if (id == null) return null;
        for (Device d : sDevices) {
            if (d.id.equalsIgnoreCase(id)) return d;
        }
        return null;
    }

    public static synchronized List<Device> all() {
        load();
        return new ArrayList<Device>(sDevices);
    }

    /** Loads the file when it was never read, the property names another one or the file changed. */
    private static void load() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        File file = new File(path);
        long modified = file.lastModified();
        if (path.equals(sPath) && modified == sModified) return;
        sPath = path;
        sModified = modified;
        List<Device> list = new ArrayList<Device>();
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONArray array = new JSONObject(text).getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                list.add(parse(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // No devices answer when the file is missing or unreadable, as with no devices around.
            System.err.println("stand-in devices file " + file.getAbsolutePath() + ": " + e);
            list.clear();
        }
        sDevices = list;
    }

    private static Device parse(JSONObject o) throws Exception {
        Device d = new Device();
        d.id = o.getString("id");
        d.user = o.optString("user", "admin");
        d.password = o.optString("password", "");
        d.channels = o.optInt("channels", 1);
        d.model = o.optString("model", "");
        d.version = o.optString("version", "");
        d.type = o.optString("type", "");
        d.online = o.optBoolean("online", true);
        d.lan = o.isNull("lan") ? null : o.optString("lan", null);
        d.busy = o.optBoolean("busy", false);
        d.gmtDiff = o.optInt("gmtDiff", 0);
        JSONArray recordings = o.optJSONArray("recordings");
        if (recordings != null) {
            for (int i = 0; i < recordings.length(); i++) {
                JSONObject r = recordings.getJSONObject(i);
                int channel = r.getInt("channel");
                JSONArray spans = r.getJSONArray("spans");
                for (int j = 0; j < spans.length(); j++) {
                    JSONArray s = spans.getJSONArray(j);
                    d.spans.add(new int[]{channel, s.getInt(0), seconds(s.getString(1)), seconds(s.getString(2))});
                }
            }
        }
        return d;
    }

    /** "HH:mm:ss" to seconds of the day. */
    private static int seconds(String time) {
        String[] p = time.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }
}
