/*
 * Writes raw bytes for one channel into a new timestamped ".264" file under the external storage
 * Record folder. The constructor creates the folder, the file and the output stream at once.
 * WriteData then appends only if that setup succeeded, and Close releases the stream. No other
 * method closes the stream, so Close must be called when writing ends.
 */
package com.ralrino.p2pcms.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileOperation {
	private String filepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/p2pviewcam/Record/";
	FileOutputStream out = null;
	boolean mState = false;
	/**
	 * Running total of bytes handed to successful writes, read back by GetFileLen.
	 */
	int nFileLen = 0;
	public int nChannel = 0;

	public FileOperation(String uid, int nChannel) {
		LogManager.i(getClass(), "filepath =" + filepath);
		// nChannel is set before CreateFile because the file name embeds it as a one-based number,
		// so channel 0 gives "_CH01".
		this.nChannel = nChannel;
		if (!CreateFile(filepath)) {
			LogManager.i(getClass(), "create file failed");
			mState = false;
		} else
			mState = true;
	}

	public boolean CreateFile(String filepath) {
		boolean flag = false;
		File dir = new File(filepath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filename = filepath + getFileNameWithTime();

		File desfile = new File(filename);
		if (!desfile.exists()) {
			try {
				desfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		if (dir.exists()) {
			try {
				// Opening the stream truncates any existing file of the same name, such as one
				// created earlier in the same second.
				out = new FileOutputStream(filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			if (out != null)
				flag = true;
		}
		return flag;
	}

	public int GetFileLen() {
		return nFileLen;
	}

	public void WriteData(byte[] data, int len) {
		if (mState) {
			try {
				out.write(data, 0, len);
				nFileLen += len;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void Close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String getFileNameWithTime() {
		/* 取得目前时间 */
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1; // 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int hour = c.get(Calendar.HOUR_OF_DAY);// 时
		int minute = c.get(Calendar.MINUTE); // 分
		int sec = c.get(Calendar.SECOND); // 秒
		return String
				.format("REC_%04d%02d%02d_%02d%02d%02d_CH%02d.264", mYear,
						mMonth, mDay, hour, minute, sec, nChannel + 1);
	}
}
