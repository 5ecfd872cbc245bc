/*
 * Mutable holder for one benchmark record: key, CPU benchmark capacity, architecture, core and
 * thread counts, processor speed and chips, a confidence text, vendor and model.
 * IMapper.findBenchmarkData returns one and IMapper.updateCatalog takes one.
 */
package com.ibm.sunset.analytics.server.mapper;

/**
 * Has only the default constructor, so each field starts null or zero until its setter runs.
 */
public class BenchmarkData {
	private String primaryKey;
	private float cpuBenchmarkCapacity;
	private String architecture;
	private int processorCores;
	private int processorThreads;
	/**
	 * Speed and chip count are kept as text and never parsed here; only capacity, cores and
	 * threads are numeric.
	 */
	private String processorSpeedMHZ;
	private String processorChips;
	private String confidenece;
	private String vendor;
	private String model;
														
	public String getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public float getCpuBenchmarkCapacity() {
		return cpuBenchmarkCapacity;
	}
	public void setCpuBenchmarkCapacity(float cpuBenchmarkCapacity) {
		this.cpuBenchmarkCapacity = cpuBenchmarkCapacity;
	}
	
	public String getProcessorSpeedMHZ() {
		return processorSpeedMHZ;
	}
	public void setProcessorSpeedMHZ(String processorSpeedMHZ) {
		this.processorSpeedMHZ = processorSpeedMHZ;
	}
	
	public String getProcessorChips() {
		return processorChips;
	}
	public void setProcessorChips(String processorChips) {
		this.processorChips = processorChips;
	}
	
	public int getProcessorCores() {
		return processorCores;
	}
	public void setProcessorCores(int processorCores) {
		this.processorCores = processorCores;
	}
	public void setProcessorThreads(int processorThreads) {
		this.processorThreads = processorThreads;
	}
	public int getProcessorThreads() {
		return processorThreads;
	}
	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}
	public String getArchitecture() {
		return architecture;
	}
	/**
	 * The property is spelt confidenece in the field, getter and setter alike, and callers must
	 * use that spelling.
	 */
	public void setConfidenece(String confidenece) {
		this.confidenece = confidenece;
	}
	public String getConfidenece() {
		return confidenece;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getVendor() {
		return vendor;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getModel() {
		return model;
	}
	
}
