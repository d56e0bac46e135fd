/*
 * Video display view that shows decoded frames for one device channel. The caller first sets the
 * view's device ID and then calls attachCamera, which stores the device and channel and registers
 * this view for the device's callbacks. receiveFrameData passes each bitmap to setLastBitmap,
 * which hands it to the inherited operateBmpData only when the device ID matches (ignoring case)
 * and the channel matches. The other callback methods are empty. detachCamera unregisters the view
 * and drops the device reference, and calling it again does nothing.
 */
package com.ralrino.p2pcms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class MonitorP2PView extends Monitor implements IRegisterIOTCListener{
	private DeviceInfo camera;
	public MonitorP2PView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MonitorP2PView(Context context) {
		super(context);
	}
	
	public Bitmap getLastBitmap() {
		return getLastBmp();
	}
	public void setLastBitmap(Bitmap lastBitmap) {
		setLastBmp(lastBitmap);
	}

	
	/**
	 * Overwrites any earlier device without unregistering it, so detachCamera should come first
	 * when switching devices.
	 */
	public void attachCamera(DeviceInfo camera, int avChannel) {
		this.camera = camera;
		this.mchannel = avChannel;
		this.camera.registerIOTCListener(this);
	}
	
	public void detachCamera() {
		if(null != this.camera){
			this.camera.unregisterIOTCListener(this);
			this.camera = null;
		}
	}
	
	@Override
	public void receiveRGBData(Camera cam, int avChannel, byte[] RGBData,//必须回调不处理
			int width, int height, int status, int format) {
	}
	@Override
	public void receiveFrameData(Camera cam, int avChannel, Bitmap bmp) {
		setLastBitmap(cam.getDid(), avChannel, bmp);
	}
	
	public void setLastBitmap(String did,int channel,Bitmap bmp) {
		// An empty device ID, another device or channel, or a null bitmap is silently dropped.
		if(!TextUtils.isEmpty(did)&&did.equalsIgnoreCase(getDID())//是响应的监控页面
			 &&this.mchannel==channel&&bmp!=null) //响应的通道
			operateBmpData(bmp);
	}
	
	@Override
	public void receiveOriginalFrameData(Camera cam, int avChannel,//必须回调不处理
			byte[] buf, int flag, byte[] pFrmInfoBuf, int numberOfbuf) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,//必须回调不处理
			byte[] data) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

}
