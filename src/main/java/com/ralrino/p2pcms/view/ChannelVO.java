/*
 * Serializable description of one device's channel set: device id, channel numbers, size, display
 * name, a mask flag and a location. Equality and hashing use only the device id, so hash-based
 * collections treat two entries for the same device as one.
 */
package com.ralrino.p2pcms.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelVO implements Serializable {
	public String did;
	public List<Integer> channels = new ArrayList<Integer>();
	public int size;
	public String name;
	public boolean isMask = false;
	public int location;
	public ChannelVO(){
		
	}

	public ChannelVO(String did, List<Integer> channels, int size, String name) {
		super();
		this.did = did;
		this.channels = channels;
		this.size = size;
		this.name = name;
	}

	@Override
	public boolean equals(Object o){
		// Equality is true only when the other object is a ChannelVO with a non-null did equal to
		// this did; channels, name and the other fields are ignored.
		boolean flag = false;
		if(o instanceof ChannelVO){
			final ChannelVO channel2 = (ChannelVO)o;
			if(channel2.did!=null){
				if(channel2.did.equals(did))flag = true;
			}
		}
		return flag;
	}

	@Override
	public int hashCode(){
		return did == null ? 0 : did.hashCode();
	}
}
