/*
 * Holds the datamart connection settings as eight plain string properties that the UI can show.
 * Each setter stores its value unchecked and the matching getter returns it. No field is
 * transient, so every value, the password included, travels with the object when it is serialized.
 */
package com.ibm.tadfdc.common.connection;

import java.io.Serializable;

/**
 * Helps store the Analytics Warehouse Connection parameters that the UI
 * needs to display.
 * 
 */
public class AnalyticsHelper implements Serializable {
	/**
	 * A fixed version id keeps older serialized instances loadable when fields are added. Changing
	 * this value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field starts as null, so a getter returns null for any value whose setter never ran.
	 */
	private String defaultDatamartHostname = null;
	/**
	 * The port is kept as text. Nothing here parses it or checks its range, so a caller that needs
	 * a number must convert it.
	 */
	private String defaultDatamartPort = null;
	private String defaultDatamartType = null;
	private String defaultDatamartDBName = null;
	private String defaultDatamartSchema = null;
	private String defaultDatamartJdbcDriver = null;
	private String defaultDatamartUsername = null;
	private String defaultDatamartPassword = null;

	public String getDefaultDatamartHostname() {
		return defaultDatamartHostname;
	}
	public void setDefaultDatamartHostname(String defaultDatamartHostname) {
		this.defaultDatamartHostname = defaultDatamartHostname;
	}
	public String getDefaultDatamartPort() {
		return defaultDatamartPort;
	}
	public void setDefaultDatamartPort(String defaultDatamartPort) {
		this.defaultDatamartPort = defaultDatamartPort;
	}
	public String getDefaultDatamartType() {
		return defaultDatamartType;
	}
	public void setDefaultDatamartType(String defaultDatamartType) {
		this.defaultDatamartType = defaultDatamartType;
	}
	public String getDefaultDatamartDBName() {
		return defaultDatamartDBName;
	}
	public void setDefaultDatamartDBName(String defaultDatamartDBName) {
		this.defaultDatamartDBName = defaultDatamartDBName;
	}
	public String getDefaultDatamartSchema() {
		return defaultDatamartSchema;
	}
	public void setDefaultDatamartSchema(String defaultDatamartSchema) {
		this.defaultDatamartSchema = defaultDatamartSchema;
	}
	public String getDefaultDatamartJdbcDriver() {
		return defaultDatamartJdbcDriver;
	}
	public void setDefaultDatamartJdbcDriver(String defaultDatamartJdbcDriver) {
		this.defaultDatamartJdbcDriver = defaultDatamartJdbcDriver;
	}
	public String getDefaultDatamartUsername() {
		return defaultDatamartUsername;
	}
	public void setDefaultDatamartUsername(String defaultDatamartUsername) {
		this.defaultDatamartUsername = defaultDatamartUsername;
	}
	public String getDefaultDatamartPassword() {
		return defaultDatamartPassword;
	}
	/**
	 * Like the other setters, stores null or empty input as given, which clears the stored
	 * password.
	 */
	public void setDefaultDatamartPassword(String defaultDatamartPassword) {
		this.defaultDatamartPassword = defaultDatamartPassword;
	}
}
