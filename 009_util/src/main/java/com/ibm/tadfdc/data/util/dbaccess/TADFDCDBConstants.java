/*
 * Database type names, which callers compare case-insensitively, and a connection timeout value.
 */
package com.ibm.tadfdc.data.util.dbaccess;

public interface TADFDCDBConstants {
	String DB_TYPE_DB2    = "DB2";
	String DB_TYPE_ORACLE = "ORACLE";	
	
	int DB_CONNECTION_TIMEOUT = 300;
}
