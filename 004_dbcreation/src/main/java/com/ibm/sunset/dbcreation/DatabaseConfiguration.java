/*
 * Holds fifteen settings for one database in mutable fields: fourteen strings (host address, port,
 * name, schema, user, password, driver, DDL and DML file names with their statement delimiters,
 * installer, installer parameters, create statement) and one int space requirement. Callers either
 * start from the no-argument constructor's defaults and fill fields in through the setters, or
 * pass every value to the full constructor. Nothing is checked or converted, so each getter
 * returns exactly what was last stored.
 */
package com.ibm.sunset.dbcreation;

public class DatabaseConfiguration {

	private String m_ipaddress;
	private String m_port;
	private String m_name;
	private String m_schema;
	private String m_user;
	private String m_password;
	private String m_driver;
	private String m_ddlFileName;
	private String m_ddlFileDelim;
	private String m_installer;
	private String m_installerParams;
	private int m_spaceReq;
	private String m_createStmt;
	private String m_dmlFileName;
	private String m_dmlFileDelim;


	/**
	 * Defaults are host "localhost", port "50000", DDL delimiter ";" and space requirement 0.
	 * Every other field, the DML delimiter included, starts null, so its getter returns null until
	 * the matching setter runs.
	 */
	public DatabaseConfiguration()
	{
		m_ipaddress = "localhost";
		// The port is kept as text, so "50000" is never parsed here and a non-numeric port is
		// stored without complaint.
		m_port = "50000";
		m_name = null;
		m_schema = null;
		m_user = null;
		m_password = null;
		m_driver = null;
		m_ddlFileName = null;
		m_ddlFileDelim = ";";
		m_installer = null;
		m_installerParams = null;
		m_spaceReq = 0;
		m_createStmt = null;
		m_dmlFileName = null;
		m_dmlFileDelim = null;
	}

	/**
	 * Copies each argument into its field and applies no defaults, so a null DDL delimiter stays
	 * null here rather than becoming ";" as in the no-argument constructor. Arguments must follow
	 * this order: the int space requirement is twelfth of fifteen.
	 */
	public DatabaseConfiguration(String m_ipaddress, String m_port, String m_name,
			String m_schema, String m_user, String m_password, String m_driver,
			String m_ddlFileName, String m_ddlFileDelim, String m_installer,
			String m_installerParams, int m_spaceReq, String m_createStmt,
			String m_dmlFileName, String m_dmlFileDelim) {
		super();

		// The parameters share the field names, so the this. prefix is what makes each line write
		// the field; without it the parameter would be assigned to itself and the field left
		// unchanged.
		this.m_ipaddress = m_ipaddress;
		this.m_port = m_port;
		this.m_name = m_name;
		this.m_schema = m_schema;
		this.m_user = m_user;
		this.m_password = m_password;
		this.m_driver = m_driver;
		this.m_ddlFileName = m_ddlFileName;
		this.m_ddlFileDelim = m_ddlFileDelim;
		this.m_installer = m_installer;
		this.m_installerParams = m_installerParams;
		this.m_spaceReq = m_spaceReq;
		this.m_createStmt = m_createStmt;
		this.m_dmlFileName = m_dmlFileName;
		this.m_dmlFileDelim = m_dmlFileDelim;
	}

	public void setIpaddress(String m_ipaddress) {
		this.m_ipaddress = m_ipaddress;
	}

	public void setPort(String m_port) {
		this.m_port = m_port;
	}

	public void setName(String m_name) {
		this.m_name = m_name;
	}

	public void setSchema(String m_schema) {
		this.m_schema = m_schema;
	}

	public void setUser(String m_user) {
		this.m_user = m_user;
	}

	public void setPassword(String m_password) {
		this.m_password = m_password;
	}

	public void setDriver(String m_driver) {
		this.m_driver = m_driver;
	}

	public void setDdlFileName(String m_ddlFileName) {
		this.m_ddlFileName = m_ddlFileName;
	}

	public void setDdlFileDelim(String m_ddlFileDelim) {
		this.m_ddlFileDelim = m_ddlFileDelim;
	}

	public void setInstaller(String m_installer) {
		this.m_installer = m_installer;
	}

	public void setInstallerParams(String m_installerParams) {
		this.m_installerParams = m_installerParams;
	}

	public void setSpaceReq(int m_spaceReq) {
		this.m_spaceReq = m_spaceReq;
	}

	public void setCreateStmt(String m_createStmt) {
		this.m_createStmt = m_createStmt;
	}

	public void setDmlFileName(String m_dmlFileName) {
		this.m_dmlFileName = m_dmlFileName;
	}

	public void setDmlFileDelim(String m_dmlFileDelim) {
		this.m_dmlFileDelim = m_dmlFileDelim;
	}

	public String getIpaddress() {
		return m_ipaddress;
	}

	public String getPort() {
		return m_port;
	}

	public String getName() {
		return m_name;
	}

	public String getSchema() {
		return m_schema;
	}

	public String getUser() {
		return m_user;
	}

	public String getPassword() {
		return m_password;
	}

	public String getDriver() {
		return m_driver;
	}

	public String getDdlFileName() {
		return m_ddlFileName;
	}

	public String getDdlFileDelim() {
		return m_ddlFileDelim;
	}

	public String getInstaller() {
		return m_installer;
	}

	public String getInstallerParams() {
		return m_installerParams;
	}

	public int getSpaceReq() {
		return m_spaceReq;
	}

	public String getCreateStmt() {
		return m_createStmt;
	}

	public String getDmlFileName() {
		return m_dmlFileName;
	}

	public String getDmlFileDelim() {
		return m_dmlFileDelim;
	}



}
