package com.ibm.sunset.analytics.server.data.network;

/**
 * What every network adapter has: the primary key and the name of its NIC row (CFG_NIC).
 */
public class NetworkAdapter {

	private long nicId;
	private String nicName;

	public NetworkAdapter() {
		this.nicId = 0;
		this.nicName = new String();
	}

	public long getNicId() {
		return nicId;
	}

	public void setNicId(long nicId) {
		this.nicId = nicId;
	}

	public String getNicName() {
		return nicName;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}
}
