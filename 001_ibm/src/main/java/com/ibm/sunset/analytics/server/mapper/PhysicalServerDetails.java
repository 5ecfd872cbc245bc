/*
 * Mutable holder for what is known about one physical server: identity and network names, pool and
 * datacenter, CPU, memory, hardware, hypervisor, BIOS, operating system and source details, plus
 * the key of a matched catalog entry. It has only the default constructor and one getter and one
 * setter per field, with no checks or conversion, so each value is stored and returned as given,
 * null included. IMapper.findBenchmarkData takes one of these as its input. Every field except
 * numCpus is a string, which leaves the parsing of numbers, dates and flags to whoever reads them.
 */
package com.ibm.sunset.analytics.server.mapper;

public class PhysicalServerDetails {
	
	private String primaryKey; 
	private String hostName;
	private String ipAddress;
	/**
	 * The field name is in capitals, so its accessors are getFQDN and setFQDN.
	 */
	private String FQDN;
	private String serverPoolName;
	private String datacenterName;
	/**
	 * The only primitive field, so it reads 0 rather than null when never set, and a reader cannot
	 * tell unset from zero.
	 */
	private int numCpus;
	/**
	 * Speed, core counts and memory sizes here are strings, and nothing in this class checks that
	 * they hold numbers.
	 */
	private String cpuSpeed;
	private String cpuCoresInstalled;
	private String cpuCoresEnabled;
	private String memoryLimit;
	private String memoryInstalled;
	private String memoryEnabled;
	private String vendor;
	private String model;
	private String serialNumber;
	private String signature;
	private String architecture;
	private String systemShortName;
	private String managedSystemName;
	/**
	 * The power limit is text here, while ServerTypeDetailed keeps its maxPower as a float.
	 */
	private String maxPower;
	private String timeZone;
	private String hypervisorType;
	private String hypervisorVersion;
	/**
	 * Hyper-threading capability and state are strings rather than booleans, so any text may be
	 * stored in them.
	 */
	private String hyperThreadingCapable;
	private String hyperThreadingEnabled;
	/**
	 * Held as a plain string; no date format is imposed.
	 */
	private String biosDate;
	private String dataSource;
	private String operatingSystemVersion;
	private String operatingSystemName;
	/**
	 * The NIC count is held as text, like every count here except numCpus.
	 */
	private String numberOfNics;
	/**
	 * Kept apart from host name and FQDN; nothing here derives one from another.
	 */
	private String displayName;
	/**
	 * Key of the matched server catalog entry, kept as text; it stays null until
	 * setMatchedServerCatalogPK is called.
	 */
	private String matchedServerCatalogPK;
	
	public String getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getFQDN() {
		return FQDN;
	}
	/**
	 * The parameter is lower case and the field upper case, so the plain assignment needs no this.
	 */
	public void setFQDN(String fqdn) {
		FQDN = fqdn;
	}
	public String getServerPoolName() {
		return serverPoolName;
	}
	public void setServerPoolName(String serverPoolName) {
		this.serverPoolName = serverPoolName;
	}
	public String getDatacenterName() {
		return datacenterName;
	}
	public void setDatacenterName(String datacenterName) {
		this.datacenterName = datacenterName;
	}
	public int getNumCpus() {
		return numCpus;
	}
	public void setNumCpus(int numCpus) {
		this.numCpus = numCpus;
	}
	public String getCpuSpeed() {
		return cpuSpeed;
	}
	public void setCpuSpeed(String cpuSpeed) {
		this.cpuSpeed = cpuSpeed;
	}
	public String getCpuCoresInstalled() {
		return cpuCoresInstalled;
	}
	public void setCpuCoresInstalled(String cpuCoresInstalled) {
		this.cpuCoresInstalled = cpuCoresInstalled;
	}
	public String getCpuCoresEnabled() {
		return cpuCoresEnabled;
	}
	public void setCpuCoresEnabled(String cpuCoresEnabled) {
		this.cpuCoresEnabled = cpuCoresEnabled;
	}
	public String getMemoryLimit() {
		return memoryLimit;
	}
	public void setMemoryLimit(String memoryLimit) {
		this.memoryLimit = memoryLimit;
	}
	public String getMemoryInstalled() {
		return memoryInstalled;
	}
	public void setMemoryInstalled(String memoryInstalled) {
		this.memoryInstalled = memoryInstalled;
	}
	public String getMemoryEnabled() {
		return memoryEnabled;
	}
	public void setMemoryEnabled(String memoryEnabled) {
		this.memoryEnabled = memoryEnabled;
	}
	public String getVendor() {
		return vendor;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getArchitecture() {
		return architecture;
	}
	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}
	public String getSystemShortName() {
		return systemShortName;
	}
	public void setSystemShortName(String systemShortName) {
		this.systemShortName = systemShortName;
	}
	public String getManagedSystemName() {
		return managedSystemName;
	}
	public void setManagedSystemName(String managedSystemName) {
		this.managedSystemName = managedSystemName;
	}
	public String getMaxPower() {
		return maxPower;
	}
	public void setMaxPower(String maxPower) {
		this.maxPower = maxPower;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getHypervisorType() {
		return hypervisorType;
	}
	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
	public String getHypervisorVersion() {
		return hypervisorVersion;
	}
	public void setHypervisorVersion(String hypervisorVersion) {
		this.hypervisorVersion = hypervisorVersion;
	}
	public String getHyperThreadingCapable() {
		return hyperThreadingCapable;
	}
	public void setHyperThreadingCapable(String hyperThreadingCapable) {
		this.hyperThreadingCapable = hyperThreadingCapable;
	}
	public String getHyperThreadingEnabled() {
		return hyperThreadingEnabled;
	}
	public void setHyperThreadingEnabled(String hyperThreadingEnabled) {
		this.hyperThreadingEnabled = hyperThreadingEnabled;
	}
	public String getBiosDate() {
		return biosDate;
	}
	public void setBiosDate(String biosDate) {
		this.biosDate = biosDate;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getOperatingSystemVersion() {
		return operatingSystemVersion;
	}
	public void setOperatingSystemVersion(String operatingSystemVersion) {
		this.operatingSystemVersion = operatingSystemVersion;
	}
	public String getOperatingSystemName() {
		return operatingSystemName;
	}
	public void setOperatingSystemName(String operatingSystemName) {
		this.operatingSystemName = operatingSystemName;
	}
	public String getMatchedServerCatalogPK() {
		return matchedServerCatalogPK;
	}
	public void setMatchedServerCatalogPK(String matchedServerCatalogPK) {
		this.matchedServerCatalogPK = matchedServerCatalogPK;
	}
	public String getNumberOfNics() {
		return numberOfNics;
	}
	public void setNumberOfNics(String numberOfNics) {
		this.numberOfNics = numberOfNics;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
