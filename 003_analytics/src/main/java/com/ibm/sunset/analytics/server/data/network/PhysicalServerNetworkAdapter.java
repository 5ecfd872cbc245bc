/*
 * Holds a physical server's name and NIC speed in Mbps alongside whatever NetworkAdapter provides,
 * each read and written through a plain getter and setter.
 */
package com.ibm.sunset.analytics.server.data.network;

public class PhysicalServerNetworkAdapter extends NetworkAdapter {

	private String physicalServerName;
	private long nicSpeedMbps;
	
	
	/**
	 * Starts with an empty name and zero speed, so the name getter returns null only after null is
	 * set.
	 */
	public PhysicalServerNetworkAdapter() {
		this.physicalServerName = new String();
		this.nicSpeedMbps = 0;
	}
	
	public String getPhysicalServerName() {
		return physicalServerName;
	}

	public void setPhysicalServerName(String physicalServerName) {
		this.physicalServerName = physicalServerName;
	}
	public long getNicSpeedMbps() {
		return nicSpeedMbps;
	}
	public void setNicSpeedMbps(long nicSpeedMbps) {
		this.nicSpeedMbps = nicSpeedMbps;
	}
}
