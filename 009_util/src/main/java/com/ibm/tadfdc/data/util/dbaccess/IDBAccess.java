/*
 * Database session contract: connect, disconnect and reconnect, run plain or prepared SQL and
 * stored procedures, control transactions, and make copies or reach a pool of them.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.sql.Connection;
import java.util.List;

public interface IDBAccess {
	public void connect() throws TADFDCDBException;
	
	public boolean isConnected();
	
	public Connection getConnection() throws TADFDCDBException;
	
	public void disConnect() throws TADFDCDBException;
	
	public void reConnect() throws TADFDCDBException;
	
	public IDBConfiguration getDBConfiguration() throws TADFDCDBException;

	public void setDBConfiguration(final IDBConfiguration dbConfig) 
	  throws TADFDCDBException;
	
	public void execute(final String statement) throws TADFDCDBException;
	
	/**
	 * The returned IQueryResult holds an open result set, and the caller releases it with dispose.
	 */
	public IQueryResult executeQueryGetResult(final String statement) throws TADFDCDBException;
	
	public void executeUpdate(final String statement) throws TADFDCDBException;
	
	public void executeStoredProcedure(final String statement) throws TADFDCDBException;
	
	public boolean getAutoCommit() throws TADFDCDBException; 
	
	public void setAutoCommit(final boolean autoCommit) throws TADFDCDBException;
	
	public void commit() throws TADFDCDBException;
	
	public void rollback() throws TADFDCDBException;
	
	/**
	 * TADFDCDBAccessPool calls this once per slot and then calls connect on each copy, so each
	 * copy is expected to accept its own connect call.
	 */
	public IDBAccess getCopy() throws TADFDCDBException, TADfDCConfigurationException;
	
	public IDBAccessPool getDBAccessPool() throws TADFDCDBException;
	
	public IQueryResult executeQueryGetResult(final String preparedStatement, final List<String> values) throws TADFDCDBException;
	
	/**
	 * Unlike the void executeUpdate overloads, this one returns an int to the caller.
	 */
	public int executeUpdateGetResult(final String preparedStatement, final List<String> values) throws TADFDCDBException;
	
	public void executeUpdate(final String preparedStatement, final List<String> values) throws TADFDCDBException;
}
