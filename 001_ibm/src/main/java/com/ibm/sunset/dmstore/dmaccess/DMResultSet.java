/*
 * Pairs a JDBC result set with the DMDBConnection it came from. close releases the result set and
 * its statement but leaves the connection open for the caller to release.
 */
package com.ibm.sunset.dmstore.dmaccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds a result set together with the connection it was read from.
 */
public class DMResultSet
{
  private ResultSet resultSet;
	private DMDBConnection connection;
	
  /**
   * Package-private, so only classes in dmaccess create these.
   */
  DMResultSet (ResultSet rs, DMDBConnection conn){
	  resultSet = rs;
	  connection = conn;
  }

	public DMDBConnection getConnection() {
		return connection;
	}

	public void setConnection(DMDBConnection connection) {
		this.connection = connection;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}
  
	public void close() {
		Statement statement = null;
		try{
			if (resultSet != null){
				// The statement is fetched before the result set is closed, because getStatement
				// may throw on a closed result set.
				statement = resultSet.getStatement();
				resultSet.close();
			}
		}catch (SQLException sqle){
			sqle.printStackTrace();
		}finally{
			try{
				if (statement != null){
					// Runs in finally so the statement closes even when closing the result set
					// fails.
					statement.close();
				}
			}catch (SQLException sqle){
				
			}
		}
		
	}
}
