/*
 * Pool size, numeric SQL error codes and a SQL state string the names tie to connection and
 * undefined-object conditions, plus a column-type enumeration.
 */
package com.ibm.tadfdc.data.util.dbaccess;

public interface IDBAccessConstants {
	public static final int POOL_SIZE = 50;
	
	public static final int SQL_ERROR_CONNECTION_1 = -4499;
	public static final String SQL_STATE_CONNECTION_1 = "08001";
	
	public static final int SQL_ERROR_UNDEFINED_OBJECT = -204;
	
	public static enum COLUMN_TYPE {TYPE_INT, TYPE_BIGINT, TYPE_REAL, TYPE_CHAR, TYPE_VARCHAR, TYPE_DATE, TYPE_TIMESTAMP};
}
