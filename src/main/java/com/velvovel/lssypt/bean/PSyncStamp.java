/*
 * Holds one sync record pairing a sync name with its last sync time, both kept as plain strings.
 */
package com.velvovel.lssypt.bean;

public class PSyncStamp {
	private String syncName; // 名称
	private String lastSyncTime; // 最后同步时间

	public String getSyncName() {
		return syncName;
	}

	public void setSyncName(String syncName) {
		this.syncName = syncName;
	}

	public String getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(String lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}
}
