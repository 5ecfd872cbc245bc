/*
 * Getters and setters for database connection settings: driver, type, host, name, port, schema,
 * user and password, plus a URL getter.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.tadfdc.common.TADfDCConfigurationException;

public interface IDBConfiguration {
    public String getDBDriver();
    public void setDBDriver(final String driver);
    public String getDBType();
    public void setDBType(final String dbType);
    public String getDBHost();
    public void setDBHost(final String dbHost);
    public String getDBName();
    public void setDBName(final String dbName);
    public long getDBPort();
    public void setDBPort(final long dbPort);
    public String getDBSchema();
    public void getDBSChema(final String schema);
    public String getDBUser();
    public void setDBUser(final String user);
    /**
     * Only the password accessors declare TADfDCConfigurationException, so callers reading or
     * setting it must handle that exception.
     */
    public String getDBPassword() throws TADfDCConfigurationException;
    public void setDBPassword(final String password) throws TADfDCConfigurationException;
    public String getDBURL();
}
