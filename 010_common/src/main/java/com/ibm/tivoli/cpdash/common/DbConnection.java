/*
 * Checks whether a DB2 database can be reached over JDBC and whether one fixed table exists in it.
 * Both methods build the same URL from host, port and database name, load the DB2 driver and open
 * their own connection per call. The table check stores its count in a shared static field before
 * turning it into a boolean.
 */
package com.ibm.tivoli.cpdash.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbConnection {

  /**
   * Holds the count from the latest table_exist call, shared by all callers and never reset, so a
   * call that throws leaves the earlier value.
   */
  public static Integer tablePresent = 0;

  private DbConnection() {
  }

  public static boolean testConnection(String hname, String hport, String dbname,
      String userId, String passwd) throws ClassNotFoundException,
      SQLException {
    Connection conn = null;
    String url = "jdbc:db2://" + hname + ":" + hport + "/" + dbname;
    Class.forName("com.ibm.db2.jcc.DB2Driver");
    conn = DriverManager.getConnection(url, userId, passwd);
    if (conn != null) {
      conn.close();
      return true;
    } else {
      return false;
    }
  }
  
  public static boolean table_exist(String hname, String hport, String dbname,
	      String userId, String passwd) throws ClassNotFoundException,
	      SQLException {  
	    Connection conn = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    String url = "jdbc:db2://" + hname + ":" + hport + "/" + dbname;
	    Class.forName("com.ibm.db2.jcc.DB2Driver");
	    try {
	    conn = DriverManager.getConnection(url, userId, passwd);
	    stmt = conn.createStatement();
        rs = stmt
                .executeQuery("select count(*) from sysibm.systables where type = 'T' AND name='CFG_PHYSICAL_SERVER' and CREATOR='TADFDC'");
        while (rs.next()) {
            tablePresent = rs.getInt(1);
        }
	    } finally {
	      // The nested finally blocks still close the statement and connection if closing an
	      // earlier resource throws.
	      try {
	        if (rs != null) {
	          rs.close();
	        }
	      } finally {
	        try {
	          if (stmt != null) {
	            stmt.close();
	          }
	        } finally {
	          if (conn != null) {
	            conn.close();
	          }
	        }
	      }
	    }
	    // A count of 1 or more returns true, and 0 returns false.
	    if (tablePresent >= 1) {
	      return true;
	    } else {
	      return false;
	    }
  }
  

}
