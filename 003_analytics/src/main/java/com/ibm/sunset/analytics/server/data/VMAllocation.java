package com.ibm.sunset.analytics.server.data;

/**
 * This class represents the VM mapping on a node.
 */

public class VMAllocation {

	public Node server;
	public VM[] allocatedVMs;
	/**
	 * This defaults to false.
	 */
	private boolean first;

	/**
	 * This method returns the server in which the VMs would be
	 * allocated.
	 */
	public Node getServer() {
		return server;
	}

	/**
	 * This method returns the VMs to be allocated.
	 */
	public VM[] getAllocatedVMs() {
    	return allocatedVMs;
    }

	/**
	 * This method returns if this is the first instance of the VM allocation.
	 */
	public boolean isFirst() {
		return first;
	}

	/**
	 * This method sets the server in which the VMs would be
	 * allocated.
	 */
	public void setServer(Node server) {
		this.server = server;
	}

	/**
	 * This method sets the VMs to be allocated.
	 */
	public void setAllocatedVMs(VM[] vms) {
		allocatedVMs = vms;
    }

	/**
	 * This method sets if this is the first allocation of the represented
	 * VMs.
	 */
	public void setFirst(boolean flag) {
		first = flag;
	}

	/**
	 * The array is stored by reference, not copied.
	 */
	public VMAllocation(Node server, VM[] vms, boolean flag) {
		this.server = server;
		allocatedVMs = vms;
		first = flag;

	}

	public VMAllocation() {
		server = null;
		// The default is an empty array rather than null, so callers can iterate without a null
		// check.
		allocatedVMs = new VM[0];
		first = false;
	}
}
