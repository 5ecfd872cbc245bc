package com.ibm.sunset.analytics.server.data.storage;

public class HostBusAdapter {

	private long id;
	private String name;
	private String wwn;
	private long numberOfPorts;
	private String displayName;
	private long ioSpeedMbps;

	/**
	 * Default state is empty strings and zero id, port count and speed.
	 */
	public HostBusAdapter() {
		this.id = 0;
		this.name = new String();
		this.wwn = new String();
		this.numberOfPorts = 0;
		this.displayName = new String();
		this.ioSpeedMbps = 0;
	}  
	/**
	 * Null name, wwn or displayName becomes an empty string. Port count and speed are stored
	 * without any range check, so zero or negative values pass through.
	 */
	public HostBusAdapter(long id, String name, String wwn, long numberOfPorts, String displayName, long ioSpeedMbps) {
		super();
		this.id = id;
		if (null != name) {
			this.name = name;
		} else {
			this.name = "";
		}
		if (null != wwn) {
			this.wwn = wwn;
		} else {
			this.wwn = "";
		}
		this.numberOfPorts = numberOfPorts;
		if (null != displayName) {
			this.displayName = displayName;
		} else {
			this.displayName = "";
		}
		this.ioSpeedMbps = ioSpeedMbps;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the wwn
	 */
	public String getWwn() {
		return wwn;
	}
	/**
	 * @param wwn the wwn to set
	 */
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
	/**
	 * @return the numberOfPorts
	 */
	public long getNumberOfPorts() {
		return numberOfPorts;
	}
	/**
	 * @param numberOfPorts the numberOfPorts to set
	 */
	public void setNumberOfPorts(long numberOfPorts) {
		this.numberOfPorts = numberOfPorts;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @return the ioSpeedMbps
	 */
	public long getIoSpeedMbps() {
		return ioSpeedMbps;
	}
	/**
	 * @param ioSpeedMbps the ioSpeedMbps to set
	 */
	public void setIoSpeedMbps(long ioSpeedMbps) {
		this.ioSpeedMbps = ioSpeedMbps;
	}
	
}
