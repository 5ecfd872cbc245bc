/*
 * Holds one row of the virtualization overhead table: hypervisor type and version strings, an
 * inclusive CPU core range, and five integer overhead percentages. VirtualizationOverhead fills
 * one instance per row during init and matches against the range and strings in getOverhead.
 */
package com.ibm.sunset.analytics.server.util;

/* KBS_VIRTUALIZATION_OVERHEAD Entries */

public class VirtualizationOverheadEntry {
	
	/**
	 * Stored with all spaces removed, and empty when the column was NULL, when set by
	 * VirtualizationOverhead.init. Compared by prefix against the requested version.
	 */
	private String hypervisorVersion;
	private String hypervisorType;
	
	/**
	 * Inclusive bounds: an entry applies when lower ≤ ncores ≤ upper. Values are read with getInt,
	 * so a NULL column becomes 0.
	 */
	private int cpu_cores_Range_Lower;
	private int cpu_cores_Range_Upper;
	/**
	 * Whole-number percentages from the table, where a NULL column also becomes 0. This class only
	 * stores them.
	 */
	private int percentageCPUOverhead;
	private int percentageMemoryOverhead;
	private int percentageNetworkOverhead;
	private int percentageInternalDiskOverhead;
	private int percentageDiskIOOverhead;
	
	// Various getters and setters
	
	public String getHypervisorVersion() {
		return hypervisorVersion;
	}
	
	public int getCpu_cores_Range_Lower() {
		return cpu_cores_Range_Lower;
	}

	public void setCpu_cores_Range_Lower(int cpu_cores_Range_Lower) {
		this.cpu_cores_Range_Lower = cpu_cores_Range_Lower;
	}

	public int getCpu_cores_Range_Upper() {
		return cpu_cores_Range_Upper;
	}

	public void setCpu_cores_Range_Upper(int cpu_cores_Range_Upper) {
		this.cpu_cores_Range_Upper = cpu_cores_Range_Upper;
	}

	public int getPercentageCPUOverhead() {
		return percentageCPUOverhead;
	}

	public void setPercentageCPUOverhead(int percentageCPUOverhead) {
		this.percentageCPUOverhead = percentageCPUOverhead;
	}

	public int getPercentageMemoryOverhead() {
		return percentageMemoryOverhead;
	}

	public void setPercentageMemoryOverhead(int percentageMemoryOverhead) {
		this.percentageMemoryOverhead = percentageMemoryOverhead;
	}

	public int getPercentageNetworkOverhead() {
		return percentageNetworkOverhead;
	}

	public void setPercentageNetworkOverhead(int percentageNetworkOverhead) {
		this.percentageNetworkOverhead = percentageNetworkOverhead;
	}

	public int getPercentageInternalDiskOverhead() {
		return percentageInternalDiskOverhead;
	}

	public void setPercentageInternalDiskOverhead(int percentageInternalDiskOverhead) {
		this.percentageInternalDiskOverhead = percentageInternalDiskOverhead;
	}

	public int getPercentageDiskIOOverhead() {
		return percentageDiskIOOverhead;
	}

	public void setPercentageDiskIOOverhead(int percentageDiskIOOverhead) {
		this.percentageDiskIOOverhead = percentageDiskIOOverhead;
	}
	
	public void setHypervisorVersion(String hypervisorVersion) {
		this.hypervisorVersion = hypervisorVersion;
	}
	
	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
	
	// Used when logging the loaded table
	@Override
	public String toString(){
		
		// Every field is followed by ", ", including the last, so the text ends with a trailing
		// separator.
		String temp="";
		

		temp += "hypervisorType=" + hypervisorType + ", ";
		temp += "hypervisorVersion=" + hypervisorVersion + ", ";
		
		temp += "cpu_cores_Range_Lower=" + cpu_cores_Range_Lower + ", ";
		temp += "cpu_cores_Range_Upper=" + cpu_cores_Range_Upper + ", ";
		
		temp += "percentageCPUOverhead=" + percentageCPUOverhead + ", ";
		temp += "percentageMemoryOverhead=" + percentageMemoryOverhead + ", ";
		temp += "percentageNetworkOverhead=" + percentageNetworkOverhead + ", ";
		
		temp += "percentageInternalDiskOverhead=" + percentageInternalDiskOverhead + ", ";
		temp += "percentageDiskIOOverhead=" + percentageDiskIOOverhead + ", ";
		

		return temp;
		
	}

}
