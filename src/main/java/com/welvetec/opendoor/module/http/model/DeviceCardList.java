/*
 * Gson model of one device's card lists: a mac plus black and white lists of card numbers.
 * Equality and hashing use only the mac, so two instances with different lists count as the same
 * device in a set or map.
 */
package com.welvetec.opendoor.module.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceCardList {
	/** 设备mac */
	@SerializedName("mac")
	private String mac;

	/** 黑名单 */
	@SerializedName("black_card_no_list")
	private List<Long> blackList;

	/** 白名单 */
	@SerializedName("white_card_no_list")
	private List<Long> whiteList;

	/**
	 * Leaves both lists null, so callers must not add to them until they are set; Gson can build
	 * instances through it.
	 */
	public DeviceCardList(){

	}

	/**
	 * Starts both lists empty so card numbers can be added straight away.
	 */
	public DeviceCardList(String mac){
		this.mac = mac;
		this.blackList = new ArrayList<Long>();
		this.whiteList = new ArrayList<Long>();
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public List<Long> getBlackList() {
		return blackList;
	}

	public void setBlackList(List<Long> blackList) {
		this.blackList = blackList;
	}

	public List<Long> getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(List<Long> whiteList) {
		this.whiteList = whiteList;
	}

	@Override
	public int hashCode() {
		// Example: a null mac hashes to 31, and any other mac gives 31 plus the string's hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mac == null) ? 0 : mac.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain DeviceCardList.
		if (getClass() != obj.getClass())
			return false;
		DeviceCardList other = (DeviceCardList) obj;
		// Two null macs count as equal.
		if (mac == null) {
			if (other.mac != null)
				return false;
		} else if (!mac.equals(other.mac))
			return false;
		return true;
	}
}
