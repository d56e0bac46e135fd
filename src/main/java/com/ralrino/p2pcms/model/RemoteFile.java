package com.ralrino.p2pcms.model;

/**
 * One recording on the device: start and end in milliseconds of local time, and the record type
 * the TUTK list gives (0 where the device gives none).
 */
public class RemoteFile {
	private long startT;
	private long endT;
	private int type;

	public RemoteFile(long startT, long endT) {
		this(startT, endT, 0);
	}

	public RemoteFile(long startT, long endT, int type) {
		this.startT = startT;
		this.endT = endT;
		this.type = type;
	}

	public long getStartT() {
		return startT;
	}

	public long getEndT() {
		return endT;
	}
}
