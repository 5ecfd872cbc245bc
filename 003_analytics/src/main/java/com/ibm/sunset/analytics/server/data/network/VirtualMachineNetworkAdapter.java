/*
 * Adds to NetworkAdapter a virtual machine's name, its NIC network demand in Mbps, and the primary
 * key and name of a physical server NIC it is mapped to, each kept in a plain field with its own
 * getter and setter and no checks on the values stored.
 */
package com.ibm.sunset.analytics.server.data.network;

public class VirtualMachineNetworkAdapter extends NetworkAdapter {

	private String virtualMachineName;
	private long nicNetworkDemandMbps;
	private long mappedPhysicalServerNicPrimaryKey;
	/**
	 * Held as a long, matching the type its getter and setter use.
	 */
	private long mappedPhysicalServerNicName;
	
	
	/**
	 * A fresh adapter has an empty name and zero for demand, mapped key and mapped name.
	 */
	public VirtualMachineNetworkAdapter() {
		this.virtualMachineName = new String();
		this.nicNetworkDemandMbps = 0;
		this.mappedPhysicalServerNicPrimaryKey = 0;
		this.mappedPhysicalServerNicName = 0;
	}
	
	public String getVirtualMachineName() {
		return virtualMachineName;
	}

	public void setVirtualMachineName(String virtualMachineName) {
		this.virtualMachineName = virtualMachineName;
	}
	public long getNicNetworkDemandMbps() {
		return nicNetworkDemandMbps;
	}
	public void setNicNetworkDemandMbps(long nicNetworkDemandMbps) {
		this.nicNetworkDemandMbps = nicNetworkDemandMbps;
	}
	public long getMappedPhysicalServerNicPrimaryKey() {
		return mappedPhysicalServerNicPrimaryKey;
	}
	public void setMappedPhysicalServerNicPrimaryKey(long mappedPhysicalServerNicPrimaryKey) {
		this.mappedPhysicalServerNicPrimaryKey = mappedPhysicalServerNicPrimaryKey;
	}
	public long getMappedPhysicalServerNicName() {
		return mappedPhysicalServerNicName;
	}
	public void setMappedPhysicalServerNicName(long mappedPhysicalServerNicName) {
		this.mappedPhysicalServerNicName = mappedPhysicalServerNicName;
	}
	
}
