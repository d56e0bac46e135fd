/*
 * Keeps the app's registry of added devices as an ordered list plus a map keyed by device ID,
 * along with a separate list of channels for live view. All state is static, and getInstance
 * returns the one instance made when the class loads. The setters look a device up in the list by
 * ID, change that object and store it again in the map, so both structures hold the same object.
 * insert and update start a background thread that asks DevicesManage to check the device's
 * status. Only updateOnlineState is synchronized.
 */
package com.welteren.gcd10000.global;

import android.os.Handler;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *<p>添加的设备一览表</p>
 */
public class FList {
    /**
     * Because every field is static, any FList instance reads and changes the same device data.
     */
    private static FList manager = new FList();
    private static List<DeviceInfo> lists = new ArrayList<>();
    private static HashMap<String, DeviceInfo> maps = new HashMap<>();

    private static List<ChannelInfo> liveViewLists = new ArrayList<>();

    public static FList getInstance() {
        return manager;
    }

    // 清空预览列表
    public void clearLiveViews() {
        if (liveViewLists != null) {
            liveViewLists.clear();
        }
    }

    public void addLiveViewData(ChannelInfo channelInfo) {
        if (liveViewLists != null) {
            liveViewLists.add(channelInfo);
        }
    }

    public List<ChannelInfo> getLiveViewLists() {
        // Prunes the list first and then returns the live list itself, so callers share and can
        // change it.
        removeLiveViewLists();
        return liveViewLists;
    }

    public void removeLiveViewLists() {
        if (!liveViewLists.isEmpty()) {
            // The entries to drop are gathered first and removed in a second loop, because
            // removing inside the for-each would throw ConcurrentModificationException. For
            // example, [A, B, A] with A no longer registered collects [A, A]; two remove calls
            // drop both entries and leave [B].
            List<ChannelInfo> list = new ArrayList<>();
            for (ChannelInfo info : liveViewLists) {
                if (!isLocalDevice(info.getDid())) {
                    list.add(info);
                }
            }
            for (ChannelInfo info : list) {
                liveViewLists.remove(info);
            }
        }
    }

    public int getLiveViewsSize() {
        return liveViewLists == null ? 0 : liveViewLists.size();
    }

    public List<DeviceInfo> list() {
        return lists;
    }

    public HashMap<String, DeviceInfo> map() {
        return maps;
    }

    public DeviceInfo get(int position) {
        // An index at or past the end returns null, but a negative index still throws from
        // ArrayList.
        return position >= lists.size() ? null : lists.get(position);
    }

    public DeviceInfo getDeviceInfoById(String did) {
        return maps.get(did);
    }

    public int getState(String did) {
        DeviceInfo deviceInfo = maps.get(did);
        // An ID missing from the map is reported as Constants.DeviceState.OFFLINE.
        return null == deviceInfo ? Constants.DeviceState.OFFLINE : deviceInfo.getStatus();
    }

    public void setChannelIsUsed(String did, int channelIsUsed, boolean used) {
        if (maps != null) {
            // This and the setters below search the list rather than the map and change only the
            // first device with a matching ID. A missing ID changes nothing.
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(did)) {
                    device.setChannelUsed(channelIsUsed, used);
                    maps.put(did, device);
                    break;
                }
            }
        }
    }

    public void setAllOffLine() {
        if (lists.size() > 0) {
            for (DeviceInfo vo : lists) {
                vo.setStatus(Constants.DeviceState.OFFLINE);
                maps.put(vo.getDid(), vo);
            }
        }
    }

    public void setState(String DID, int state) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(DID)) {
                    device.setStatus(state);
                    maps.put(DID, device);
                    break;
                }
            }
        }
    }

    public void setTooMany(String DID, boolean tooMany) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(DID)) {
                    device.setTooManyClient(tooMany);
                    maps.put(DID, device);
                    break;
                }
            }
        }
    }

    public void setChannelAndDevType(String DID, String channel, String dev_type) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(DID)) {
                    // Integer.valueOf throws NumberFormatException when channel is not a decimal
                    // number.
                    device.setChannelSize(Integer.valueOf(channel));
                    device.setDevType(dev_type);
                    maps.put(DID, device);
                    break;
                }
            }
        }
    }

    public void setOpenMask(String DID, boolean openMask) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(DID)) {
                    device.setOpenMask(openMask);
                    maps.put(DID, device);
                    break;
                }
            }
        }
    }

    public void setTUTKVersion(String uid, String version, String model) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(uid)) {
                    device.setVersion(version);
                    device.setModel(model);
                    maps.put(uid, device);
                    break;
                }
            }
        }
    }

    public void setTUTKChannelSize(String uid, List<AVIOCTRLDEFs.SStreamDef> streamDefs) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(uid)) {
                    device.setStreamDefs(streamDefs);
                    // The channel count is the number of stream definitions, so four definitions
                    // give a channel size of 4.
                    device.setChannelSize(streamDefs.size());
                    maps.put(uid, device);
                    break;
                }
            }
        }
    }

    public void setDevNewInfo(String DID, String devName, String account, String password) {
        if (maps != null) {
            for (DeviceInfo device : lists) {
                if (device.getDid().equals(DID)) {
                    device.setNickName(devName);
                    device.setUserName(account);
                    device.setPassWord(password);
                    maps.put(DID, device);
                    break;
                }
            }
        }
    }

    public void setValidPwd(String DID, boolean isValidPwd) {
        if (maps != null) {
            for (DeviceInfo vo : lists) {
                if (vo.getDid().equals(DID)) {
                    vo.setValidPwd(isValidPwd);
                    maps.put(DID, vo);
                    break;
                }
            }
        }
    }

    public int size() {
        return lists.size();
    }

    /**
     * Removes from the list by position, not by matching deviceInfo, so position must point at the
     * same device or the two structures drift apart. The handler then receives an empty message
     * with what 0.
     */
    public void delete(final DeviceInfo deviceInfo, final int position, final Handler handler) {
        maps.remove(deviceInfo.getDid());
        lists.remove(position);
        handler.sendEmptyMessage(0);
    }

    public void delete(final DeviceInfo deviceInfo, final int position) {
        maps.remove(deviceInfo.getDid());
        lists.remove(position);
    }

    public void put(DeviceInfo device) {
        if (device != null) {
            // For a device ID that already exists, only its status is copied into the stored
            // device, and the other fields of the incoming object are ignored.
            if (maps.containsKey(device.getDid())) {
                setState(device.getDid(), device.getStatus());
            } else {
                maps.put(device.getDid(), device);
                lists.add(device);
            }
        }
    }

    public void clear() {
        lists.clear();
        maps.clear();
    }

    public void add(DeviceInfo deviceInfo) {
        // Copying, clearing and appending again puts the new device at the front. No duplicate
        // check is made, so an existing ID ends up twice in the list but once in the map.
        List<DeviceInfo> list = new ArrayList<>();
        list.addAll(lists);
        lists.clear();
        lists.add(deviceInfo);
        lists.addAll(list);
        list.clear();
        maps.put(deviceInfo.getDid(), deviceInfo);
    }

    public void insert(final DeviceInfo deviceInfo) {
        // Appends the device without a duplicate check and starts the status check on a new
        // thread, so the caller does not wait for it.
        lists.add(deviceInfo);
        String did = deviceInfo.getDid();
        maps.put(did, deviceInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().checkStatus(did);
            }
        }).start();
    }

    public void update(final DeviceInfo deviceInfo) {
        int i = 0;
        // Replaces the first list entry whose ID matches. If none matches, the list is left
        // unchanged but the map still gains the device.
        for (DeviceInfo u : lists) {
            if (u.getDid().equals(deviceInfo.getDid())) {
                lists.set(i, deviceInfo);
                break;
            }
            i++;
        }
        String did = deviceInfo.getDid();
        maps.put(did, deviceInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().checkStatus(did);
            }
        }).start();
    }

    public DeviceInfo findDeviceInfo(String deviceDId) {
        return maps.get(deviceDId);
    }

    public boolean isLocalDevice(String did) {
        return findDeviceInfo(did) != null;
    }

    /**
     * An exception for one device is dropped and the loop goes on with the next device.
     */
    public synchronized void updateOnlineState() {
        // size() is read again on each pass, and an exception for one device is dropped so the
        // loop goes on with the next one.
        if (lists.size() > 0) {
            for (int i = 0; i<size(); i++) {
                try {
                    String deviceId = lists.get(i).getDid();
                    DevicesManage.getInstance().checkStatus(deviceId);
                } catch (Exception e) {
                }
            }
        }
    }
}
