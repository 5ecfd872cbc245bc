/*
 * Contract for database access: connection details plus query, update and transaction calls. The
 * Object caller ties calls to a connection. DatabaseUtil passes itself as caller, then closes the
 * result and calls detachConnection with the same object in a finally block.
 */
package com.ibm.sunset.dmstore.dmaccess;

import com.ibm.tadfdc.common.TADfDCDBException;

public interface IDMAccess {
	public String getDatabaseDriver();
	public String getName();
	public String getHostName();
	public int getPort();
	public String getSchema();
	public String getUser();
	public DMResultSet executeQueryGetResultSet(String sql) throws TADfDCDBException;
	public DMResultSet executeQueryGetResultSet(String sql, Object caller) throws TADfDCDBException;
	/**
	 * The values bind in order to the ? markers. DatabaseUtil builds "column=?" terms and passes
	 * the clause values in the same order.
	 */
	public DMResultSet executeQueryGetResultSet(String sql, String[] values, Object caller) throws TADfDCDBException;
	public boolean executeSQLStatement (String sql) throws TADfDCDBException;
	public int executeUpdate(String sql) throws TADfDCDBException;
	public int executeUpdate(String sql, Object caller) throws TADfDCDBException;
	public int executeUpdate(StringBuilder sql, String keys[], String[] values, Object caller) throws TADfDCDBException;
	public void detachConnection(Object caller);
	public void commit(Object caller) throws TADfDCDBException;
	public void rollBack(Object caller) throws TADfDCDBException;
}
