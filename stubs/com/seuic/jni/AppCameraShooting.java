package com.seuic.jni;

// Stand-in for the native MP4 writer (libAppCameraShooting, not served): one recording at a time,
// H.264 Annex-B frames in, an MP4 file out. The muxing is handed to jcodec, which takes SPS/PPS
// out of the frames into the track header.

import android.util.Log;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AppCameraShooting {
	private static final String TAG = "AppCameraShooting";

	private static SeekableByteChannel sChannel;
	private static MP4Muxer sMuxer;
	private static MuxerTrack sTrack;
	private static int sTimescale;
	private static int sFrameDuration;
	private static long sFrameNo;

	/**
	 * Opens the file. timescale is in ticks per second, fps gives each frame's duration. Returns 0,
	 * or -1 when the file can't be opened.
	 */
	public static synchronized int mp4init(String path, int videoType, int width, int height,
			int timescale, int fps) {
		mp4close();
		try {
			sChannel = NIOUtils.writableChannel(new File(path));
			sMuxer = MP4Muxer.createMP4MuxerToChannel(sChannel);
			sTrack = sMuxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
					new Size(width, height), ColorSpace.YUV420));
			sTimescale = timescale;
			sFrameDuration = timescale / Math.max(fps, 1);
			sFrameNo = 0;
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "mp4init " + path, e);
			release();
			return -1;
		}
	}

	/** Appends one frame (dataLen bytes of data); keyFrame 1 marks a key frame. */
	public static synchronized int mp4packVideo(byte[] data, int dataLen, int keyFrame) {
		if (sTrack == null) {
			return -1;
		}
		ByteBuffer frame = ByteBuffer.allocate(dataLen);
		frame.put(data, 0, dataLen);
		frame.flip();
		try {
			sTrack.addFrame(Packet.createPacket(frame, sFrameNo * sFrameDuration, sTimescale,
					sFrameDuration, sFrameNo, keyFrame == 1 ? Packet.FrameType.KEY
							: Packet.FrameType.INTER, null));
			sFrameNo++;
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "mp4packVideo", e);
			return -1;
		}
	}

	/** Writes the header and closes the file; does nothing when no file is open. */
	public static synchronized int mp4close() {
		if (sMuxer == null) {
			return -1;
		}
		int ret = 0;
		try {
			sMuxer.finish();
		} catch (Exception e) {
			Log.e(TAG, "mp4close", e);
			ret = -1;
		}
		release();
		return ret;
	}

	private static void release() {
		NIOUtils.closeQuietly(sChannel);
		sChannel = null;
		sMuxer = null;
		sTrack = null;
	}
}
