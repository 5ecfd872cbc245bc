package com.ibm.sunset.analytics.server.data.storage;

/**
 * 
 * Data store
 */
public class DataStore {

	private int id;
	private String name; // Name
	private boolean multipleHostAccess;
	private String type; // Data store type
	private String version; // Data store version
	private int isAccessible;
	private long capacity;
	private String displayName; // Display name
	private String dataCenterName; // Data center name

	/**
	 * Every string starts empty and every number starts at zero, the same state the full
	 * constructor gives for null strings.
	 */
	public DataStore() {
		this.id = 0;
		this.name = "";
		this.multipleHostAccess = false;
		this.type = "";
		this.version = "";
		this.isAccessible = 0;
		this.capacity = 0;
		this.displayName = "";
		this.dataCenterName = "";
	}
	/**
	 * Null strings are turned into empty strings, so getters return non-null right after
	 * construction. Numeric and boolean arguments are stored as given, with no range check.
	 */
	public DataStore(int id, String name, boolean multipleHostAccess, String type, String version, int isAccessible, long capacity,
			String displayName, String dataCenterName) {
		this.id = id;
		if (null != name) {
			this.name = name;
		} else {
			this.name = "";
		}
		this.multipleHostAccess = multipleHostAccess;
		if (null != type) {
			this.type = type;
		} else {
			this.type = "";
		}
		if (null != version) {
			this.version = version;
		} else {
			this.version = "";
		}
		this.isAccessible = isAccessible;
		this.capacity = capacity;
		if (null != displayName) {
			this.displayName = displayName;
		} else {
			this.displayName = "";
		}
		if (null != dataCenterName) {
			this.dataCenterName = dataCenterName;
		} else {
			this.dataCenterName = "";
		}
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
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
	 * @return the multipleHostAccess
	 */
	public boolean isMultipleHostAccess() {
		return multipleHostAccess;
	}
	/**
	 * @param multipleHostAccess the multipleHostAccess to set
	 */
	public void setMultipleHostAccess(boolean multipleHostAccess) {
		this.multipleHostAccess = multipleHostAccess;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * @return the isAccessible
	 */
	public int getIsAccessible() {
		return isAccessible;
	}
	/**
	 * @param isAccessible the isAccessible to set
	 */
	public void setIsAccessible(int isAccessible) {
		this.isAccessible = isAccessible;
	}
	/**
	 * @return the capacity
	 */
	public long getCapacity() {
		return capacity;
	}
	/**
	 * @param capacity the capacity to set
	 */
	public void setCapacity(long capacity) {
		this.capacity = capacity;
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
	 * @return the dataCenterName
	 */
	public String getDataCenterName() {
		return dataCenterName;
	}
	/**
	 * @param dataCenterName the dataCenterName to set
	 */
	public void setDataCenterName(String dataCenterName) {
		this.dataCenterName = dataCenterName;
	}
	
	@Override
	public String toString() {
		// Fields are joined as they are, so a null stored through a setter prints as "null".
		String toString = "Data Store [ id :"+this.id +" name : "+this.name +" multipleHostAccess : "+this.multipleHostAccess +
				" type : "+this.type +" version : "+this.version +" isAccessible : "+this.isAccessible +" capacity : "+this.capacity +
				" display Name : "+this.displayName +" data center name : "+this.dataCenterName+"]";
		return toString;
	}
}
