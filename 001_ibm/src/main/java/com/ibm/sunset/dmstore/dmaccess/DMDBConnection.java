/*
 * Wraps a JDBC connection with inUse and isAttached flags that callers set, and checks whether it
 * still works by running a count query. A failed check closes the underlying connection unless the
 * error is the package-not-found code from IDbUtilConstants.
 */
package com.ibm.sunset.dmstore.dmaccess;

import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DMDBConnection {
	
	
	/**
	 * False at construction. Only the setter is synchronized, not the getter.
	 */
	private boolean inUse;
	/**
	 * Left at the Java default of false until setAttached is called.
	 */
	private boolean isAttached;
	private Connection connection;
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
	public DMDBConnection (Connection conn){
		connection = conn;
		inUse = false;
	}

	public boolean isInUse() {
		return inUse;
	}

	public synchronized void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public boolean isAttached() {
		return isAttached;
	}

	public void setAttached(boolean isAttached) {
		this.isAttached = isAttached;
	}
	
	/**
	 * The query only has to execute; the count itself is ignored. A failing check closes the
	 * wrapped connection, so this wrapper then holds a closed Connection.
	 */
	public boolean isValid() {

        String sql = "SELECT COUNT(*) AS TOTAL FROM CFG_PHYSICAL_SERVER";
        
        boolean result = true;
        
        Statement st = null;
        ResultSet rs = null;
        try {


         st = connection.createStatement();
         rs = st.executeQuery(sql);
         // The result of next is not checked, since an exception is the only failure signal.
         rs.next();

        } catch (SQLException sqle) {
        	m_logger.warn(DMDBConnection.class,"Exception occured while validating database connection : " + sqle.getMessage());

        	// A missing package (-805 / 51002) still counts as a valid connection
        	if (sqle.getErrorCode() == IDbUtilConstants.DB_PACKAGE_NOT_FOUND_ERROR_CODE  &&  sqle.getSQLState() != null && sqle.getSQLState().equals(IDbUtilConstants.DB_PACKAGE_NOT_FOUND_SQLSTATE)){
         		result = true;
         		
            }else {
            	result = false;
            	
            	//Free resources
            	try{
            		connection.close();
            	}catch (SQLException closeSqle){
                	m_logger.warn(DMDBConnection.class,"Exception occured while closing database connection : " + closeSqle.getMessage());

            	}
            	
            }
 
        } finally {
            // The statement is closed whatever the outcome, and close errors are only logged.
            if (st != null) {
                try {
                    st.close();
                } catch (Exception e) { 
                	m_logger.warn(DMDBConnection.class,e.getMessage());
                }
            }
            
        }
	  
	  return result;
  }
	
}
