/*
 * Carries one host's demand and capacity figures for display: CPU as percent and benchmark, memory
 * as percent and MB, and disk I/O and network bandwidth in Mbps. The constructor fills every field
 * at once, setters change single values afterward, and printGUIDemand dumps them to the debug log.
 * toJSON turns the object into a flat JSONObject, writing an empty string in place of any metric
 * held as -1.
 */
package com.ibm.sunset.analytics.server.demand;

import com.ibm.tadfdc.common.logging.TADfDCLogger;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class GUIDemand {
	
	private String hostName;
	private long hostKey;
	/**
	 * The eight demand and capacity fields use -1 as the value toJSON writes as an empty string; 0
	 * and any other number, negative ones included, are written as numbers.
	 */
	private int CPUDemandPcnt;
	private long CPUDemandBenchmark ;
	private int memDemandPcnt;
	private long memDemandMB;
	private long diskIODemandMbps;
	private long networkBWDemandMbps;
	private long CPUCapacityBenchmark;
	private long memoryCapacityMB;
	/**
	 * One logger named Analytics, shared by all instances and used by printGUIDemand.
	 */
	private static TADfDCLogger m_logger = TADfDCLogger
			.getLogger("Analytics");
			

	/**
	 * Stores all ten values as given, with no range checks; pass -1 for an unknown metric so
	 * toJSON blanks it, but a hostKey of -1 is still written as -1.
	 */
	public GUIDemand(String hostname, long hostKey, int cPUDemandPcnt,
			long cPUDemandBenchmark, int memDemandPcnt, long memDemandMB,
			long diskIODemandMbps, long networkBWDemandMbps,
			long cPUCapacityBenchmark, long memoryCapacityMB) {
		super();
		hostName = hostname;
		this.hostKey = hostKey;
		CPUDemandPcnt = cPUDemandPcnt;
		CPUDemandBenchmark = cPUDemandBenchmark;
		this.memDemandPcnt = memDemandPcnt;
		this.memDemandMB = memDemandMB;
		this.diskIODemandMbps = diskIODemandMbps;
		this.networkBWDemandMbps = networkBWDemandMbps;
		CPUCapacityBenchmark = cPUCapacityBenchmark;
		this.memoryCapacityMB = memoryCapacityMB;
	}
	
	/**
	 * Writes one debug line per field, in declaration order, each as name = value.
	 */
	public void printGUIDemand(){
		m_logger.debug(GUIDemand.class, "hostName = " + hostName);
		m_logger.debug(GUIDemand.class, "hostKey = " + hostKey);
		m_logger.debug(GUIDemand.class, "CPUDemandPcnt = " + CPUDemandPcnt);
		m_logger.debug(GUIDemand.class, "CPUDemandBenchmark = " + CPUDemandBenchmark);
		m_logger.debug(GUIDemand.class, "memDemandPcnt = " + memDemandPcnt);
		m_logger.debug(GUIDemand.class, "memDemandMB = " + memDemandMB);
		m_logger.debug(GUIDemand.class, "diskIODemandMbps = " + diskIODemandMbps);
		m_logger.debug(GUIDemand.class, "networkBWDemandMbps = " + networkBWDemandMbps);
		m_logger.debug(GUIDemand.class, "CPUCapacityBenchmark = " + CPUCapacityBenchmark);
		m_logger.debug(GUIDemand.class, "memoryCapacityMB = " + memoryCapacityMB);
	
	}
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String host) {
		hostName = host;
	}
	
	public long getHostKey() {
		return hostKey;
	}

	public void setHostKey(long key) {
		hostKey = key;
	}

	public int getCPUDemandPcnt() {
		return CPUDemandPcnt;
	}

	public void setCPUDemandPcnt(int cpu) {
		CPUDemandPcnt = cpu;
	}

	public long getCPUDemandBenchmark() {
		return CPUDemandBenchmark;
	}

	public void setCPUDemandBenchmark(long cpu) {
		CPUDemandBenchmark = cpu;
	}

	public int getMemDemandPcnt() {
		return memDemandPcnt;
	}

	public void setMemDemandPcnt(int mem) {
		memDemandPcnt = mem;
	}

	public long getMemDemandMB() {
		return memDemandMB;
	}

	public void setMemDemandMB(long mem) {
		memDemandMB = mem;
	}

	public long getDiskIODemandMbps() {
		return diskIODemandMbps;
	}

	public void setDiskIODemandMbps(long disk) {
		diskIODemandMbps = disk;
	}

	public long getNetworkBWDemandMbps() {
		return networkBWDemandMbps;
	}

	public void setNetworkBWDemandMbps(long net) {
		networkBWDemandMbps = net;
	}

	public long getCPUCapacityBenchmark() {
		return CPUCapacityBenchmark;
	}

	public void setCPUCapacityBenchmark(long cpu) {
		CPUCapacityBenchmark = cpu;
	}

	public long getMemoryCapacityMB() {
		return memoryCapacityMB;
	}

	public void setMemoryCapacityMB(long mem) {
		memoryCapacityMB = mem;
	}

	/**
	 * Builds a new JSONObject on each call; a JSONException from put propagates to the caller.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("hostName", hostName);
		// Both host fields are put unconditionally; the key here is spelled hostkey in lower case,
		// and JSON keys are case-sensitive.
		json.put("hostkey", hostKey);
		// Each metric gets the same test, so its key is always present: for example memDemandMB of
		// -1 yields memDemand_MB set to an empty string, while 0 yields 0.
		if (CPUDemandPcnt != -1) {
			json.put("CPUDemand_Pcnt", CPUDemandPcnt);
		} else {
			json.put("CPUDemand_Pcnt", "");
		}
		if (CPUDemandBenchmark != -1) {
			json.put("CPUDemand_Benchmark", CPUDemandBenchmark);
		} else {
			json.put("CPUDemand_Benchmark", "");
		}
		if (memDemandPcnt != -1) {
			json.put("MemDemand_Pcnt", memDemandPcnt);
		} else {
			json.put("MemDemand_Pcnt", "");
		}
		if (memDemandMB != -1) {
			json.put("memDemand_MB", memDemandMB);
		} else {
			json.put("memDemand_MB", "");
		}

		if (diskIODemandMbps != -1) {
			json.put("DiskIODemand_Mbps", diskIODemandMbps);
		} else {
			json.put("DiskIODemand_Mbps", "");

		}
		if (networkBWDemandMbps != -1) {
			json.put("NetworkBWDemand_Mbps", networkBWDemandMbps);
		} else {
			json.put("NetworkBWDemand_Mbps", "");
		}
		if (CPUCapacityBenchmark != -1) {
			json.put("CPUCapacity_Benchmark", CPUCapacityBenchmark);
		} else {
			json.put("CPUCapacity_Benchmark", "");
		}
		if (memoryCapacityMB != -1) {
			json.put("MemoryCapacity_MB", memoryCapacityMB);
		} else {
			json.put("MemoryCapacity_MB", "");
		}

		return json;
	}

}
