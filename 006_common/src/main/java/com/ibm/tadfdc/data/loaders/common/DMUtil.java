/*
 * Reads and maintains configuration rows for physical servers, virtual machines, datastores,
 * storage volumes, NICs and HBAs through one IDBAccess connection, with every table qualified by
 * the schema read in the constructor. Lookups go through getKey (one column equality) or getRowKey
 * (several equalities joined by AND); both bind values as parameters, dispose of the query result
 * in a finally block and return null when nothing matches. updateOrInsert calls rowExists, then
 * updateRow or insertRow, which take comma-separated column and value lists. The delete methods
 * select rows whose LAST_EDIT_TIMESTAMP differs from a given timestamp, or NIC, HBA and map rows
 * checked against caller-supplied sets of combined name keys, and remove dependent rows before the
 * owning row. Failures inside those delete loops are only logged, so a returned true does not mean
 * every row was removed.
 */
package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccess;
import com.ibm.tadfdc.data.util.dbaccess.IQueryResult;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBException;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Instances keep only the connection, schema name and logger fixed at construction; every method
 * builds its own query text, parameter list and result object, so calls share no state except the
 * database rows.
 */
public class DMUtil {

  /**
   * Runs every query and update; each IQueryResult obtained from it is disposed in a finally block
   * by the method that asked for it.
   */
  private IDBAccess m_dmAccess;

  /**
   * Schema name, taken from the connection's configuration, that most queries prefix to table
   * names as "schema.table".
   */
  private String m_dbSchema;

  /**
   * Initialised at declaration, which happens before the constructor body, so the constructor can
   * already use it to build the messages of the exceptions it throws.
   */
  private TADfDCMessageUtil m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
  
  private Logger m_logger;
  
  /**
   * getClass() returns the runtime class, so a subclass's name, not this one's, appears in the
   * method names written to the log.
   */
  private String m_className = this.getClass().getName();
  
  /**
   * Both arguments must be non-null and args must hold the Logger under the key "Logger";
   * otherwise a TADfDCConfigurationException is thrown and no instance is made.
   */
  public DMUtil(IDBAccess dmAccess, Map<String, Object> args) throws TADfDCConfigurationException, TADFDCDBException  {
    if (args != null && dmAccess != null) {
      this.m_dmAccess = dmAccess;
      // The schema is read once here; later changes to the connection's configuration are not seen
      // by this object.
      this.m_dbSchema = m_dmAccess.getDBConfiguration().getDBSchema();
      // The cast means an object of another type stored under "Logger" fails here with a
      // ClassCastException instead of the configuration exception below.
      this.m_logger = (Logger) args.get("Logger");  
      // A missing logger is rejected at once because every method logs through m_logger without
      // checking it for null.
      if (this.m_logger == null) {
        throw new TADfDCConfigurationException("CTGCP0010E", m_msgUtil.getMessage("CTGCP0004E"));
      }
    } else {
      throw new TADfDCConfigurationException("CTGCP0010E", m_msgUtil.getMessage("CTGCP0010E"));
    }
  }

  /**
   * Returns keyColumn from the row of schema.table where column equals value, or null when the
   * query gives no result object or no rows. Table and column names are concatenated into the SQL,
   * so they must come from code, never from data; only the value is bound. Most public lookups
   * below are thin wrappers that pick the table and the two columns.
   */
  private String getKey(String table, String keyColumn, String column, String value)
          throws TADFDCDBException {
    String methodName = m_className + ":: getKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    String key = null;
    StringBuilder clauseVal = new StringBuilder();
    // StringBuilder.append(String) writes the four letters "null" for a null reference, so a null
    // value is bound as that text, not as SQL NULL.
    clauseVal.append(value);
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(clauseVal.toString());
    // For example getKey("CFG_DATA_STORE", "NAME", "DATA_STORE_PK", "7") with schema S builds
    // "SELECT NAME FROM S.CFG_DATA_STORE WHERE DATA_STORE_PK = ?" and binds "7".
    String query = "SELECT " + keyColumn + " FROM " + m_dbSchema + "." + table + " WHERE " + column
            + " = " + "?";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      // A null result is treated as "no match": the method logs and returns null, and no dispose
      // is needed because nothing was obtained.
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ": " + table
                + "::" + column + "=" + value);
        return null;
      }
    } catch (TADFDCDBException e) {
      // Query failures are logged and rethrown unchanged, so callers see the TADFDCDBException
      // from the access layer.
      m_logger.error(m_msgUtil.getMessage("CTGCP0015E"), e);
      throw e;
    }
    ResultSet rs = result.getResultSet();
    try {
      // Zero rows returns null; the return happens inside the try, so the finally block below
      // still disposes the result.
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return null;
      } else {
        // Every matching row is read and key is overwritten each time, so with several matches the
        // value from the last row read is returned.
        while (rs.next()) {
          key = rs.getString(keyColumn);
          // A null or empty key column in any matching row is an error rather than a miss; the
          // exception thrown here is caught by the TADFDCDBException handler below, logged and
          // rethrown.
          if ((key == null) || (key.equals(""))) {
            throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0015E"));
          }
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
      // SQLExceptions from the ResultSet are wrapped so callers only have to handle
      // TADFDCDBException.
      throw new TADFDCDBException(e);
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
      throw e;
    } finally {
      // Runs on every exit from the try, including the early null return and both rethrows, so the
      // result is never left open by this method.
      result.dispose();
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return key;
  }


  /**
   * Like getKey but matches on several columns: attributes is an array of {column, value} pairs
   * joined with AND. It returns null when any argument is null, when no result or no rows come
   * back, and the last row's key otherwise. An empty attributes array fails at attributes[0] with
   * ArrayIndexOutOfBoundsException, and a null value inside a pair fails with NullPointerException
   * at replaceAll.
   */
  private String getRowKey(String table, String keyColumn, String[][] attributes)
          throws TADFDCDBException {

    String methodName = m_className + "::getRowKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if ((table != null) && (keyColumn != null) && (attributes != null)) {
      List<String> clauseValues = new ArrayList<String>();
      String clause = attributes[0][0] + "=" + "?";
      // Callers wrap string values in single quotes as if for SQL text; since values are bound as
      // parameters, every quote is stripped. {"MODEL", "'X1'"} binds X1, and a quote inside the
      // value itself is removed as well.
      clauseValues.add(attributes[0][1].replaceAll("'", ""));
      // For pairs {{"A","'p'"},{"B","3"}} the loop yields the clause "A=? AND B=?" and the values
      // ["p", "3"], kept in the same order as the placeholders.
      for (int i = 1; i < attributes.length; i++) {
        clause = clause + " AND " + attributes[i][0] + "=" + "?";
        clauseValues.add(attributes[i][1].replaceAll("'", ""));
      }
      String query = "SELECT " + keyColumn + " FROM " + m_dbSchema + "." + table + " WHERE "
              + clause;
      String key = null;
      IQueryResult result = null;
      try {
        m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
        result = m_dmAccess.executeQueryGetResult(query, clauseValues);
        m_logger.debug("After Executing the Query " + System.currentTimeMillis());
        if (result == null) {
          m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ": "
                  + query);
          return null;
        }
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        throw e;
      }
      ResultSet rs = result.getResultSet();
      try {
        if (TADFDCDatabase.getRowCount(rs) <= 0) {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
          return null;
        } else {
          while (rs.next()) {
            key = rs.getString(keyColumn);
            if ((key == null) || (key.equals(""))) {
              throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0015E"));
            }
          }
        }
      } catch (SQLException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
        throw new TADFDCDBException(e);
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        throw e;
      } finally {
        result.dispose();
      }
      m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
      return key;
    }
    // Invalid arguments give null instead of an exception, so callers cannot tell them apart from
    // "no matching row"; rowExists, which builds the same query, throws instead.
    m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
            + "-" + methodName);
    return null;
  }

  /**
   * Key of the physical server whose HOST_NAME equals hostName, or null. The exit message is
   * logged before the lookup runs, so it does not mark the end of the query. Several delete
   * methods use this to turn host names into server keys.
   */
  public String getPhysicalServerKeyForHostName(String hostName)
          throws TADFDCDBException {
    String methodName = m_className + ":: getPhysicalServerKeyForHostName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_PHYSICAL_SERVER", "PHYSICAL_SERVER_PK", "HOST_NAME", hostName);
  }

  /**
   * Returns the HMC_HOST_NAME column of the physical server row whose HOST_NAME matches, or null;
   * the method name in the log is the one from the method above.
   */
  public String getHMCHostNameForHostName(String hostName) throws TADFDCDBException   {
    String methodName = m_className + ":: getPhysicalServerKeyForHostName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_PHYSICAL_SERVER", "HMC_HOST_NAME", "HOST_NAME", hostName);
  }

  /**
   * Reverse lookup: the NAME of the datastore with the given primary key, used below to build
   * datastore parts of combined cache keys.
   */
  public String getDatastoreNameForKey(String key) throws TADFDCDBException   {
    String methodName = m_className + ":: getDatastoreNameForKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_DATA_STORE", "NAME", "DATA_STORE_PK", key);
  }

  /**
   * Host name of the physical server with the given key; the NIC and HBA cleanup methods call it
   * once per row to build the "host-name" strings compared with their caches.
   */
  public String getPhysicalServerHostNameForKey(String key)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getPhysicalServerHostNameForKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_PHYSICAL_SERVER", "HOST_NAME", "PHYSICAL_SERVER_PK", key);
  }

  /**
   * Server key looked up by MACHINE_ID instead of host name.
   */
  public String getPhysicalServerKeyForMachineID(String machineID)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getPhysicalServerKeyForMachineID";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_PHYSICAL_SERVER", "PHYSICAL_SERVER_PK", "MACHINE_ID", machineID);
  }

  /**
   * The physical server key stored on a virtual machine row, which lets callers find the server a
   * VM belongs to.
   */
  public String getPhysicalServerKeyForVmKey(String key)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getPhysicalServerKeyForVmKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_VIRTUAL_MACHINE", "PHYSICAL_SERVER_PK", "VIRTUAL_MACHINE_PK", key);
  }

  /**
   * Matches the VM's HOST_NAME column; getVirtualMachineKeyForVMName matches DISPLAY_NAME instead,
   * and the ...1 variant below matches VM_NAME.
   */
  public String getVirtualMachineKeyForName(String vmName)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getVirtualMachineKeyForName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", "HOST_NAME", vmName);
  }

  /**
   * VM key looked up by its ORIGIN_NODE column.
   */
  public String getVirtualMachineKeyForOriginNode(String originNode)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getVirtualMachineKeyForOriginNode";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", "ORIGIN_NODE", originNode);
  }

  /**
   * Builds {server host name, VM_NAME, VM HOST_NAME} for one VM through four separate getKey
   * queries, in that array order; the NIC and datastore-map cleanups join these parts into cache
   * keys. A VM without a server key passes null on, so slot 0 holds whatever the host-name lookup
   * returns for the text "null".
   */
  private String[] getVirtualMachineDetailsforForKey(String vmKey) throws TADFDCDBException
  {
    String methodName = m_className + ":: getVirtualMachineNameforForKey";
    String[] details = new String[3];
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    String psKey = getKey("CFG_VIRTUAL_MACHINE", "PHYSICAL_SERVER_PK", "VIRTUAL_MACHINE_PK", vmKey);
    details[0] = getPhysicalServerHostNameForKey(psKey);
    details[1] = getKey("CFG_VIRTUAL_MACHINE", "VM_NAME", "VIRTUAL_MACHINE_PK", vmKey);
    details[2] = getKey("CFG_VIRTUAL_MACHINE", "HOST_NAME", "VIRTUAL_MACHINE_PK", vmKey);
    return details;
  }
  
  /**
   * VM key by DISPLAY_NAME; used by deleteSelectedVirtualMachineDatastoreMap to resolve names
   * taken from its cache keys.
   */
  public String getVirtualMachineKeyForVMName(String vmName)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getVirtualMachineKeyForVMName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", "DISPLAY_NAME", vmName);
  }

  /**
   * Finds a server by manufacturer, model and serial number together; each value is quoted here
   * and unquoted again in getRowKey, so a null argument becomes the bound text "null".
   */
  public String getPhysicalServerKeyForDetails(String aManufacturer, String aModel, String aSN)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getPhysicalServerKeyForDetails";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    String[][] attributes = {{"MANUFACTURER", "'" + aManufacturer + "'"},
                             {"MODEL",        "'" + aModel + "'"},
                             {"SERIAL_NUMBER","'" + aSN + "'"}};
    return getRowKey("CFG_PHYSICAL_SERVER", "PHYSICAL_SERVER_PK", attributes);
  }

  /**
   * VM key by HOST_NAME on a given server; psKey is passed without quotes because getRowKey strips
   * quotes anyway, and a null psKey throws NullPointerException there.
   */
  public String getVirtualMachineKeyForNameAndPhysicalServerKey(String vmName, String psKey)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getVirtualMachineKeyForName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    String[][] attributes = {{"HOST_NAME", "'" + vmName + "'"}, {"PHYSICAL_SERVER_PK", psKey}};
    return getRowKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", attributes);
  }

  
  /**
   * Narrowest VM lookup: host name, server key and VM_NAME must all match.
   */
  public  String getVirtualMachineKeyForVmNameAndHostNameAndPhysicalServerKey(String vmName, String vmHostname, String psKey) 
          throws TADFDCDBException 
   {
    String methodName = m_className + ":: getVirtualMachineKeyForVmNameAndHostNameAndPhysicalServerKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    String[][] attributes = {{"HOST_NAME", "'" + vmHostname + "'"}, {"PHYSICAL_SERVER_PK", psKey},{"VM_NAME", "'" + vmName + "'"}};
    return getRowKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", attributes);
  }
  
  /**
   * Same as getVirtualMachineKeyForNameAndPhysicalServerKey but matches DISPLAY_NAME rather than
   * HOST_NAME.
   */
  public String getVirtualMachineKeyForVMNameAndPhysicalServerKey(String vmName, String psKey)
          throws TADFDCDBException   {
    String methodName = m_className + ":: getVirtualMachineKeyForVMName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    String[][] attributes = {{"DISPLAY_NAME", "'" + vmName + "'"}, {"PHYSICAL_SERVER_PK", psKey}};
    return getRowKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", attributes);
  }
  
  /**
   * Variant matching VM_NAME on a given server; unlike its neighbours it logs the exit message
   * after the lookup has finished.
   */
  public String getVirtualMachineKeyForVMNameAndPhysicalServerKey1(String vmName, String psKey)
          throws TADFDCDBException  {
    String methodName = m_className + ":: getVirtualMachineKeyForVMName";
    String ret = null;
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    String[][] attributes = {{"VM_NAME", "'" + vmName + "'"}, {"PHYSICAL_SERVER_PK", psKey}};
    ret = getRowKey("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", attributes);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return ret;
  }
  
  /**
   * Datastore key by NAME alone; when names repeat across data centers, the last matching row's
   * key is returned.
   */
  public String getDatastoreKeyForName(String dsName)
          throws TADFDCDBException   {
    String methodName = m_className + "::getDatastoreKeyForName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getKey("CFG_DATA_STORE", "DATA_STORE_PK", "NAME", dsName);
  }

  /**
   * Datastore key by NAME within one DATA_CENTER_NAME, which separates datastores of the same name
   * in different data centers.
   */
  public String getDatastoreKeyForNameAndDataCenterName(String dsName, String dcName) 
          throws TADFDCDBException {
    String methodName = m_className + "::getDatastoreKeyForName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    String[][] attributes = {{"NAME", "'" + dsName + "'"}, {"DATA_CENTER_NAME", "'" + dcName + "'"}};
    return getRowKey("CFG_DATA_STORE", "DATA_STORE_PK", attributes);
  }

  /**
   * Key of the storage volume with the given NAME on the given physical server, or null. It
   * follows the same steps as getKey but binds two values, so the null, zero-row and empty-key
   * cases behave the same way.
   */
  public String getStorageVolumeKeyForName(String diskName, String psKey)
          throws TADFDCDBException {
    String methodName = m_className + "::getStorageVolumeKeyForName";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    String key = null;
    // The disk name and physical server key are bound as parameters
    List<String> clauseValues = new ArrayList<String>();
    // String.valueOf turns a null diskName into the text "null", matching what getKey does with
    // its value.
    clauseValues.add(String.valueOf(diskName));
    clauseValues.add(psKey);
    String query = "SELECT " + "STORAGE_VOLUME_KEY" + " FROM " + m_dbSchema + "."
            + "CFG_STORAGE_VOLUME" + " WHERE " + "NAME" + " = " + "?"
            + " AND " + "PHYSICAL_SERVER_PK" + " = " + "?";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ": "
                + "CFG_STORAGE_VOLUME" + "::" + "NAME" + "=" + diskName + ","
                + "CFG_STORAGE_VOLUME" + "::" + "PHYSICAL_SERVER_PK" + "="
                + psKey);
        return null;
      }
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      throw e;
    }
    ResultSet rs = result.getResultSet();
    try {
      // No matching volume returns null; the finally block still disposes the result.
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return null;
      } else {
        // With duplicate NAME and PHYSICAL_SERVER_PK pairs, the last row read wins, and an empty
        // key in any row raises the exception handled below.
        while (rs.next()) {
          key = rs.getString("STORAGE_VOLUME_KEY");
          if ((key == null) || (key.equals(""))) {
            throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0015E"));
          }
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
      throw new TADFDCDBException(e);
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
      throw e;
    } finally {
      result.dispose();
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return key;
  }

  /**
   * Largest STORAGE_VOLUME_KEY in the volume table, as text, or null.
   */
  public String getLastStorageVolumeKey()
          throws TADFDCDBException {
    String methodName = m_className + "::getLastStorageVolumeKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return getMaxKey("STORAGE_VOLUME_KEY", "CFG_STORAGE_VOLUME");
  }

  /**
   * Returns MAX(keyColumnName) over the whole table as a string, or null when the query gives no
   * result or no rows. Both names are concatenated into the SQL and no value is bound, which is
   * why the single-argument executeQueryGetResult is used.
   */
  public String getMaxKey(String keyColumnName, String tableName)
          throws TADFDCDBException {
    String methodName = m_className + "::getMaxKey";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    String key = null;
    String query = "SELECT MAX(" + keyColumnName + ")" + " FROM " + m_dbSchema + "."
            + tableName;
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0028E", new String[] { tableName }));
        return null;
      }
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      throw e;
    }
    ResultSet rs = result.getResultSet();
    try {
      // Zero rows returns null; the finally block still disposes the result.
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return null;
      }
      // The column is read by its plain name, and key keeps the value from the last row read; it
      // stays null if the loop reads nothing.
      while (rs.next()) {
        key = rs.getString(keyColumnName);
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
      // The exception is logged a second time on its own before being wrapped, so the log holds
      // both the message and the cause.
      m_logger.debug(e);
      throw new TADFDCDBException(e);
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
      m_logger.debug(e);
      throw e;
    } finally {
      result.dispose();
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return key;
  }

  /**
   * Returns (CPU_CORES_ENABLED × CPU_SPEED) / NUMBER_OF_VMS for one physical server as a decimal
   * string. It returns null when there is no result, no row, or when any of the three columns is
   * SQL NULL. Query failures are rethrown as TADFDCDBException.
   */
  public String getCPUCyclesPerVMForPhysicalServer(String psKey)
          throws TADFDCDBException {
    String methodName = m_className + "::getCPUCyclesPerVMForPhysicalServer";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    // Starts at 1; any row read replaces it, so with a row present the returned figure is the
    // computed one.
    long cpuPerVM = 1;

    String query = "SELECT " + "CPU_CORES_ENABLED" + "," + "CPU_SPEED" + "," + "NUMBER_OF_VMS"
            + " FROM " + m_dbSchema + "." + "CFG_PHYSICAL_SERVER" + " WHERE " + "PHYSICAL_SERVER_PK" + " = " + "?";
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(psKey);
    IQueryResult result = null;

    // Obtain the CPU cycles
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());

      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ": "
                + "CFG_PHYSICAL_SERVER" + "::" + "PHYSICAL_SERVER_PK" + "="
                + psKey);
        return null;
      }
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      throw e;
    }

    ResultSet rs = result.getResultSet();

    try {
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return null;
      } else {
        while (rs.next()) {

          int numCores = rs.getInt("CPU_CORES_ENABLED");
          // getInt gives 0 for SQL NULL, so wasNull is checked right after each read to tell a
          // real 0 from a missing value; a missing value returns null, and the finally block still
          // disposes the result.
          if (rs.wasNull()) {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0029E", new String[] { "CPU_CORES_ENABLED" }));
            return null;
          }
          // Read with getInt and held in a long so the product below is done in long arithmetic
          // and does not overflow int.
          long cpuSpeed = rs.getInt("CPU_SPEED");
          if (rs.wasNull()) {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0029E", new String[] { "CPU_SPEED" }));
            return null;
          }

          int numVMs = rs.getInt("NUMBER_OF_VMS");
          if (rs.wasNull()) {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0029E", new String[] { "NUMBER_OF_VMS" }));
            return null;
          }

          // The long product is divided in integer arithmetic: 8 cores at speed 2000 with 3 VMs
          // gives 16000 / 3 = 5333. NUMBER_OF_VMS equal to 0 throws ArithmeticException, which
          // none of the catches here handle, so it reaches the caller after the result is
          // disposed.
          cpuPerVM = (numCores * cpuSpeed) / numVMs;
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
      throw new TADFDCDBException(e);
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
      throw e;
    } finally {
      result.dispose();
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    // Only the last row's figure is returned; for a unique PHYSICAL_SERVER_PK that is the single
    // row.
    return Long.toString(cpuPerVM);
  }

  /**
   * Builds the same parameterised query as getRowKey and returns keyName from the first matching
   * row, or null when nothing matches. It differs from getRowKey by throwing on null arguments and
   * by reading only the first row. updateOrInsert uses it to decide between update and insert.
   */
  public String rowExists(String tableName, String 
 keyName, String[][] 
 idColumns)
          throws TADFDCDBException  {
    String methodName = m_className + "::rowExists";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if ((tableName != null) && (keyName != null) && (idColumns != null)) {
      List<String> clauseValues = new ArrayList<String>();
      String key = null;
      String clause = idColumns[0][0] + "=" + "?";
      // Quotes are stripped from every value, as in getRowKey, because the values are bound rather
      // than written into the SQL.
      clauseValues.add(idColumns[0][1].replaceAll("'", ""));
      for (int i = 1; i < idColumns.length; i++) {
        clause = clause + " AND " + idColumns[i][0] + "=" + "?";
        clauseValues.add(idColumns[i][1].replaceAll("'", ""));
      }
      String query = "SELECT " + keyName + " FROM " + m_dbSchema + "." + tableName + " WHERE "
              + clause;
      IQueryResult result = null;
      try {
        m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
        result = m_dmAccess.executeQueryGetResult(query, clauseValues);
        m_logger.debug("After Executing the Query " + System.currentTimeMillis());
        if (result == null) {
          m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ": "
                  + query);
          return null;
        }
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        throw e;
      }
      ResultSet rs = result.getResultSet();
      try {
        if (TADFDCDatabase.getRowCount(rs) <= 0) {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
          return null;
        } else {
          // Only the first row is read; further matches are ignored, so updateOrInsert updates
          // only that row's key.
          rs.next();
          key = rs.getString(keyName);
          // A matching row with an empty key raises an exception rather than returning null, so
          // updateOrInsert fails instead of inserting a duplicate.
          if ((key == null) || (key.equals(""))) {
            throw new TADFDCDBException(m_msgUtil.getMessage("CTGCP0015E"));
          }
        }
      } catch (SQLException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
        throw new TADFDCDBException(e);
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        throw e;
      } finally {
        result.dispose();
      }
      m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
      return key;
    }
    // Null arguments are an error here, not a miss.
    throw new TADFDCDBException(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD"));
  }

  /**
   * Upserts one row: if rowExists finds a row matching idColumns, that row is updated with columns
   * and values; otherwise a new row is inserted with the same lists. It returns the result of
   * updateRow or insertRow, and false for null arguments. Lookup failures surface as
   * TADfDCApiException, while update and insert failures only give false.
   */
  public boolean updateOrInsert(String tableName, String keyColumn, String[][] idColumns,
          String columns, String values)
          throws TADfDCApiException {
    String methodName = m_className + "::updateOrInsert";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
    if ((tableName != null) && (idColumns != null) && (keyColumn != null)
            && (columns != null) && (values != null)) {
      String key = null;
      try {
        // The assignment inside the condition keeps the found key so the update can target that
        // exact row through keyColumn.
        if ((key = rowExists(tableName, keyColumn, idColumns)) != null) {
          m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
          return updateRow(tableName, keyColumn, key, columns, values);
        }
      } catch (TADFDCDBException e) {
        // Only the lookup can throw here; wrapping converts the database exception to the API
        // exception this method declares.
        throw new TADfDCApiException(e);
      }
      m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
      // Reached when no row matched, so the insert gets the full column list, which should include
      // the id columns.
      return insertRow(tableName, columns, values);
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
            + "-" + methodName);
    return false;
  }

  /**
   * Same as the other overload, but an existing row is updated with updateColumns and
   * updateValues, so an update can leave out columns that are written only on insert. Those two
   * lists are not null-checked here; updateRow returns false if either is null.
   */
  public boolean updateOrInsert(String tableName, String keyColumn, String[][] idColumns,
          String columns, String values, String updateColumns, String updateValues)
          throws TADfDCApiException {
    String methodName = m_className + "::updateOrInsert";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
    if ((tableName != null) && (idColumns != null) && (keyColumn != null)
            && (columns != null) && (values != null)) {
      String key = null;
      try {
        if ((key = rowExists(tableName, keyColumn, idColumns)) != null) {
          m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
          return updateRow(tableName, keyColumn, key, updateColumns, updateValues);
        }
      } catch (TADFDCDBException e) {
        throw new TADfDCApiException(e);
      }
      m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
      return insertRow(tableName, columns, values);
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
            + "-" + methodName);
    return false;
  }

  /**
   * Inserts one row from a comma-separated column list and a matching comma-separated value list,
   * all bound as parameters. It returns false on null arguments or on any database error, which is
   * logged, not thrown.
   */
  public boolean insertRow(String tableName, String columns, String values) {
    String methodName = m_className + "::insertRow";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
    if ((tableName != null) && (columns != null) && (values != null)) {
      StringBuilder clauseVal = new StringBuilder();
      clauseVal.append(values);
      List<String> clauseValues = new ArrayList<String>();
      // Commas separate entries, so a comma inside a value must be sent as the placeholder text
      // LYNX_COMMA, which is turned back into a comma before binding.
      String[] columns_arr = columns.split(",");
      // String.split drops trailing empty entries: "a,," yields just ["a"], and the padding below
      // fills the positions that were dropped.
      String[] val_arr = values.split(",");
      String questiomList = "";
      // There is one placeholder per column, not per value; the first value is bound here.
      if (val_arr.length > 0) {
        questiomList = "?";
        clauseValues.add(val_arr[0].replaceAll("LYNX_COMMA", ","));
      }
      // For columns "A,B,C" and values "x,yLYNX_COMMAz" the loop gives placeholders "?,?,?" and
      // binds ["x", "y,z", "null"], the missing third value being the four-letter text "null".
      // Values beyond the column count are never bound.
      for (int i = 1; i < columns_arr.length; i++) {
        questiomList = questiomList + ",?";
        if (i < val_arr.length)
          clauseValues.add(val_arr[i].replaceAll("LYNX_COMMA", ","));
        else {
          clauseValues.add("null");
        }
      }
      // Column names go into the SQL unchanged, so the list must hold real column names separated
      // by commas.
      String query = "INSERT INTO " + m_dbSchema + "." + tableName + " " + "(" + columns
              + ")" + " VALUES " + "(" + questiomList + ")";
      try {
        m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
        m_dmAccess.executeUpdate(query, clauseValues);
        m_logger.debug("After  Executing the Query " + System.currentTimeMillis());
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        // A failed insert is reported only through the return value and the debug log.
        return false;
      }
      m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
      return true;
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
            + "-" + methodName);
    return false;
  }

  /**
   * Updates the row whose keyColumn equals key, setting the listed columns to the values, which
   * are split, unescaped and padded exactly as in insertRow. It returns false on null arguments or
   * any database error.
   */
  public boolean updateRow(String tableName, String keyColumn, String key,
          String columns, String values) {
    String methodName = m_className + "::updateRow";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
    if ((tableName != null) && (key != null) && (columns != null) && (values != null)) {
      StringBuilder clauseVal = new StringBuilder();
      clauseVal.append(values);
      List<String> clauseValues = new ArrayList<String>();
      String[] columns_arr = columns.split(",");
      String[] val_arr = values.split(",");
      String questiomList = "";
      if (val_arr.length > 0) {
        questiomList = "?";
        clauseValues.add(val_arr[0].replaceAll("LYNX_COMMA", ","));
      }
      for (int i = 1; i < columns_arr.length; i++) {
        questiomList = questiomList + ",?";
        if (i < val_arr.length)
          clauseValues.add(val_arr[i].replaceAll("LYNX_COMMA", ","));
        else {
          clauseValues.add("null");
        }
      }
      // Uses the row-value form SET (A,B) = (?,?). For columns "A,B", values "1,2" and key "9", it
      // binds ["1", "2", "9"] with "9" going to the WHERE placeholder.
      String updateStmt = "UPDATE " + m_dbSchema + "." + tableName + " SET " + "("
              + columns + ")" + " " + "=" + " " + "(" + questiomList + ")" + " WHERE "
              + keyColumn + "=" + "?";

      // The key is added after all column values because the WHERE placeholder comes last in the
      // statement.
      clauseValues.add(key);
      try {
        m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
        m_dmAccess.executeUpdate(updateStmt, clauseValues);
        m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        return false;
      }
      m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
      return true;
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
            + "-" + methodName);
    return false;
  }

  /**
   * Removes physical servers whose LAST_EDIT_TIMESTAMP differs from timestamp and whose
   * DATA_SOURCE is 'Discovery', deleting each server's dependent rows first. It returns false for
   * a null timestamp, a failed query or zero matching rows, and true otherwise, even if some
   * deletes failed.
   */
  public boolean deletePhysicalServers(String timestamp)
  {
    String methodName = m_className + "::deletePhysicalServers";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    if (timestamp == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    // The inequality keeps every Discovery server stamped with the given timestamp and selects all
    // the others; manually sourced rows are never selected.
    String query = "SELECT " 
    + "PHYSICAL_SERVER_PK" + " FROM " + m_dbSchema + "." + "CFG_PHYSICAL_SERVER" 
    + " WHERE " + "LAST_EDIT_TIMESTAMP" 
    + " != " + "?"+" AND "+ "DATA_SOURCE"+" ="+"'Discovery'";
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(timestamp);
    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        // A missing result counts as nothing to delete and returns true, while an empty one below
        // returns false; callers should not treat false as an error by itself.
        return true;
      } 
    } catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String key = null;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      } while (rs.next())
      {
        key = rs.getString("PHYSICAL_SERVER_PK");
        if ((key != null) && (!key.equals("")))
        {
          // Dependent rows (tags, NICs, HBAs, volumes, maps and VMs) are removed before the server
          // row, so nothing is left pointing at a deleted server; its return value is ignored
          // here.
          deletePhysicalServerRelations(key);
          m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                  + "BASE_MSG_FROM" + " " + "CFG_VIRTUAL_MACHINE"
                  + "-" + "PHYSICAL_SERVER_PK" + ":" + key);
          // The key comes from the table's own primary key column and is concatenated directly
          // into the DELETE statement.
          String psDelQuery = "DELETE FROM " + m_dbSchema + "."
                  + "CFG_PHYSICAL_SERVER" + " WHERE " + "PHYSICAL_SERVER_PK"
                  + "=" + key;
          try
          {
            m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
            m_dmAccess.execute(psDelQuery);
            m_logger.debug("After Executing the Query " + System.currentTimeMillis());
          }catch (TADFDCDBException e)
          {
            // A failed delete of one server is logged and the loop goes on with the next key.
            m_logger
                    .debug(m_msgUtil.getMessage("CTGCP0015E"), e);
          }
        }
      }
    }catch (SQLException e){
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }catch (TADFDCDBException e){
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }finally{
      try{
        // dispose can throw here, so it has its own try to keep the finally block from replacing
        // the outcome with an exception.
        result.dispose();
      } catch (TADFDCDBException e){
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Deletes everything that refers to one physical server: tag map rows, NICs, HBAs, its storage
   * volumes (each with its datastore map rows), datastore-to-server map rows and finally its VMs
   * with their relations. Every step logs its own failure and moves on. The return value is that
   * of the VM step only.
   */
  public boolean deletePhysicalServerRelations(String psKey)
  {
    String methodName = m_className + "::deletePhysicalServerRelations";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": "
            + methodName);

    if (psKey == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }

    // Deleting PhysicalServer Tag Map relations
    String query = "DELETE FROM ANL_SERVER_TAG_MAP WHERE PHYSICAL_SERVER_PK=?";
    try
    {
      List<String> clauseValues = new ArrayList<String>();
      clauseValues.add(psKey);
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM" + " "
              + "ANL_SERVER_TAG_MAP" + "-" + "PHYSICAL_SERVER_PK" + ":" + psKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      // This step uses executeUpdateGetResult and ignores what it returns; the other delete steps
      // use executeUpdate.
      m_dmAccess.executeUpdateGetResult(query, clauseValues);
      m_logger.debug("After  Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    // One list holding the server key is shared by all later statements that have a single
    // placeholder.
    List<String> psKeyValues = new ArrayList<String>();
    psKeyValues.add(psKey);
    query = "DELETE FROM CFG_NIC WHERE PHYSICAL_SERVER_PK=?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_NIC" + "-" + "PHYSICAL_SERVER_PK" + ":" + psKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, psKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    query = "DELETE FROM CFG_HBA WHERE PHYSICAL_SERVER_PK=?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_HBA" + "-" + "PHYSICAL_SERVER_PK" + ":" + psKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, psKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    // Volumes are selected first so that each one's map rows can be removed before the volume
    // itself.
    String svQuery = "SELECT " + "STORAGE_VOLUME_KEY" + " FROM " + m_dbSchema + "."
            + "CFG_STORAGE_VOLUME" + " WHERE " + "PHYSICAL_SERVER_PK" + "="
            + "?";
    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(svQuery, psKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      // A missing result here is only logged; the method continues with the later steps instead of
      // returning.
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + svQuery);
      }
      else
      {
        ResultSet rs = result.getResultSet();

        String key = null;
        try
        {
          if (TADFDCDatabase.getRowCount(rs) <= 0) {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
          } else {
            while (rs.next())
            {
              key = rs.getString("STORAGE_VOLUME_KEY");
              if ((key != null) && (!key.equals("")))
              {
                // Map rows pointing at the volume are removed before the volume row; its return
                // value is not checked.
                deleteStorageVolumeRelations(key);
                m_logger
                        .debug(m_msgUtil.getMessage("MSG_DELETING") + " " + "BASE_MSG_FROM"
                                        + " " + "CFG_STORAGE_VOLUME"
                                        + "-" + "STORAGE_VOLUME_KEY" + ":" + key);
                String svDelQuery = "DELETE FROM " + m_dbSchema + "."
                        + "CFG_STORAGE_VOLUME" + " WHERE "
                        + "STORAGE_VOLUME_KEY" + "=" + key;
                try
                {
                  m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
                  m_dmAccess.execute(svDelQuery);
                  m_logger.debug("After Executing the Query " + System.currentTimeMillis());
                }
                catch (TADFDCDBException e)
                {
                  m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"),
                          e);
                }
              }
            }
          }
        }
        catch (SQLException e)
        {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));

        }
        catch (TADFDCDBException e)
        {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));

        }
        finally
        {
          result.dispose();
        }
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    // Must run before the server row itself is deleted by the caller.
    query = "DELETE FROM CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP WHERE PHYSICAL_SERVER_PK="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP" + "-"
              + "PHYSICAL_SERVER_PK" + ":" + psKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, psKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    // Returns false when the server has no VMs (zero rows in that step), even though every earlier
    // delete ran, so a false result does not mean nothing was deleted.
    boolean ret = deleteVirtualMachinesForPhysicalServer(psKey);

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return ret;
  }

  /**
   * Deletes every VM row of one physical server, each after deleteVMRelations has cleared its tag,
   * NIC and datastore-map rows. It returns false for a null key, a failed query or a server with
   * no VMs, and true otherwise.
   */
  public boolean deleteVirtualMachinesForPhysicalServer(String psKey)
  {
    String methodName = m_className + "::deleteVirtualMachinesForPhysicalServer";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": "
            + methodName);
    if (psKey == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    String query = "SELECT " + "VIRTUAL_MACHINE_PK" + " FROM " + m_dbSchema + "."
            + "CFG_VIRTUAL_MACHINE" + " WHERE " + "PHYSICAL_SERVER_PK" + "=" + "?";
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(psKey);

    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + query);
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }

    ResultSet rs = result.getResultSet();
    String key;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        // An empty VM list gives false, which deletePhysicalServerRelations passes on as its own
        // result.
        return false;
      } while (rs.next())
      {
        key = rs.getString("VIRTUAL_MACHINE_PK");
        if ((key != null) && (!key.equals("")))
        {
          // Relations first, then the VM row; a failure of either step is logged and the loop
          // continues.
          deleteVMRelations(key);
          m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                  + "BASE_MSG_FROM" + " " + "CFG_VIRTUAL_MACHINE" + "-"
                  + "VIRTUAL_MACHINE_PK" + ":" + key);
          String delQuery = "DELETE FROM " + m_dbSchema + "."
                  + "CFG_VIRTUAL_MACHINE" + " WHERE " + "VIRTUAL_MACHINE_PK"
                  + "=" + key;
          try
          {
            m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
            m_dmAccess.execute(delQuery);
            m_logger.debug("After  Executing the Query " + System.currentTimeMillis());
          }
          catch (TADFDCDBException e)
          {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
          }
        }
      }
    }
    catch (SQLException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }
    finally
    {
      try
      {
        result.dispose();
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Deletes every VM, of any data source, whose LAST_EDIT_TIMESTAMP differs from timestamp,
   * removing each VM's relations first. The return values match
   * deleteVirtualMachinesForPhysicalServer: false for null input, a failed query or zero rows, and
   * true otherwise.
   */
  public boolean deleteVirtualMachines(String timestamp)
  {
    String methodName = m_className + "::deleteVirtualMachines";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (timestamp == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    String query = "SELECT " + "VIRTUAL_MACHINE_PK" + " FROM " + m_dbSchema + "."
            + "CFG_VIRTUAL_MACHINE" + " WHERE " + "LAST_EDIT_TIMESTAMP" + " != " + "?";
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(timestamp);

    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + query);
        // As in the other delete methods, a missing result counts as success while an empty one
        // gives false.
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }

    ResultSet rs = result.getResultSet();
    String key;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next())
      {
        key = rs.getString("VIRTUAL_MACHINE_PK");
        if ((key != null) && (!key.equals("")))
        {
          deleteVMRelations(key);
          m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                  + "BASE_MSG_FROM" + " " + "CFG_VIRTUAL_MACHINE" + "-"
                  + "VIRTUAL_MACHINE_PK" + ":" + key);
          String delQuery = "DELETE FROM " + m_dbSchema + "."
                  + "CFG_VIRTUAL_MACHINE" + " WHERE " + "VIRTUAL_MACHINE_PK"
                  + "=" + key;
          try
          {
            m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
            m_dmAccess.execute(delQuery);
            m_logger.debug("After Executing the Query " + System.currentTimeMillis());
          }
          catch (TADFDCDBException e)
          {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
          }

        }
      }
    }
    catch (SQLException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }
    finally
    {
      try
      {
        result.dispose();
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Like deleteVirtualMachines(timestamp), but when esxNames is non-empty only VMs on the physical
   * servers with those host names are considered. A null or empty array falls back to the
   * unrestricted query.
   */
  public boolean deleteVirtualMachines(String timestamp, String[] esxNames)
  {
    String methodName = m_className + "::deleteVirtualMachines";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (timestamp == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    String query = "SELECT " + "VIRTUAL_MACHINE_PK" + " FROM " + m_dbSchema + "."
            + "CFG_VIRTUAL_MACHINE" + " WHERE " + "LAST_EDIT_TIMESTAMP" + " != " + "?";
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(timestamp);

    // This branch repeats the single-argument method exactly, using the query built above.
    if ((esxNames == null) || (esxNames.length == 0)) {
      IQueryResult result = null;
      try
      {
        m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
        result = m_dmAccess.executeQueryGetResult(query, clauseValues);
        m_logger.debug("After Executing the Query " + System.currentTimeMillis());
        if (result == null)
        {
          m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
          return true;
        }
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        return false;
      }

      ResultSet rs = result.getResultSet();
      String key;
      try
      {
        if (TADFDCDatabase.getRowCount(rs) <= 0)
        {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
          return false;
        }
        while (rs.next())
        {
          key = rs.getString("VIRTUAL_MACHINE_PK");
          if ((key != null) && (!key.equals("")))
          {
            deleteVMRelations(key);
            m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                    + "BASE_MSG_FROM" + " " + "CFG_VIRTUAL_MACHINE" + "-"
                    + "VIRTUAL_MACHINE_PK" + ":" + key);
            String delQuery = "DELETE FROM " + m_dbSchema + "."
                    + "CFG_VIRTUAL_MACHINE" + " WHERE " + "VIRTUAL_MACHINE_PK"
                    + "=" + key;
            try
            {
              m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
              m_dmAccess.execute(delQuery);
              m_logger.debug("After Executing the Query " + System.currentTimeMillis());
            }
            catch (TADFDCDBException e)
            {
              m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
            }
          }
        }
      }
      catch (SQLException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
      }
      finally
      {
        try
        {
          result.dispose();
        }
        catch (TADFDCDBException e)
        {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        }
      }
    } else {
      // Host names are turned into server keys one at a time; names with no server, or whose
      // lookup throws, are left out, and the failure is only logged.
      String psKeyList = "";
      for (int i = 0; i < esxNames.length; i++) {
        String key = null;
        try {
          if ((key = getPhysicalServerKeyForHostName(esxNames[i])) != null) {
            // Keys are concatenated without quotes and separated by commas: hosts h1 and h2 with
            // keys 5 and 9 give "5,9", and the query ends "IN (5,9 )".
            psKeyList = psKeyList + key;
            if (i != esxNames.length - 1)
              psKeyList = psKeyList + ",";
          }
        }
        catch (TADFDCDBException e) {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        }

      }

      // Only the timestamp is bound; the key list is written into the SQL text, so the same
      // single-value clauseValues list still matches the one placeholder.
      query = "SELECT " + "VIRTUAL_MACHINE_PK" + " FROM " + m_dbSchema + "."
              + "CFG_VIRTUAL_MACHINE" + " WHERE " + "LAST_EDIT_TIMESTAMP"
              + " != " + "?" + " AND " + "PHYSICAL_SERVER_PK" + " IN ("
              + psKeyList + " )";

      IQueryResult result = null;
      try
      {
        m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
        result = m_dmAccess.executeQueryGetResult(query, clauseValues);
        m_logger.debug("After Executing the Query " + System.currentTimeMillis());
        if (result == null)
        {
          m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                  + query);
          return true;
        }
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        return false;
      }

      ResultSet rs = result.getResultSet();
      String key;
      try
      {
        if (TADFDCDatabase.getRowCount(rs) <= 0)
        {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
          return false;
        }
        while (rs.next())
        {
          key = rs.getString("VIRTUAL_MACHINE_PK");
          if ((key != null) && (!key.equals("")))
          {
            // Each selected VM loses its tag, NIC and datastore-map rows before its own row, as in
            // the unrestricted branch.
            deleteVMRelations(key);
            m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                    + "BASE_MSG_FROM" + " " + "CFG_VIRTUAL_MACHINE" + "-"
                    + "VIRTUAL_MACHINE_PK" + ":" + key);
            String delQuery = "DELETE FROM " + m_dbSchema + "."
                    + "CFG_VIRTUAL_MACHINE" + " WHERE " + "VIRTUAL_MACHINE_PK"
                    + "=" + key;
            try
            {
              m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
              m_dmAccess.execute(delQuery);
              m_logger.debug("After Executing the Query " + System.currentTimeMillis());
            }
            catch (TADFDCDBException e)
            {
              m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
            }

          }
        }
      }
      catch (SQLException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
      }
      finally
      {
        try
        {
          result.dispose();
        }
        catch (TADFDCDBException e)
        {
          m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
        }
      }

    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Deletes the tag map, NIC and datastore-to-VM map rows of one VM, each in its own try so one
   * failure does not stop the others. It returns false only for a null key and true otherwise,
   * even if statements failed.
   */
  public boolean deleteVMRelations(String vmKey)
  {
    String methodName = m_className + "::deleteVMRelations";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    if (vmKey == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }

    // Deleting VirtualMachine Tag Map relations
    List<String> vmKeyValues = new ArrayList<String>();
    // One list holding the VM key is reused for all three single-placeholder deletes.
    vmKeyValues.add(vmKey);
    String query = "DELETE FROM ANL_VIRTUAL_MACHINE_TAG_MAP WHERE VIRTUAL_MACHINE_PK="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "ANL_VIRTUAL_MACHINE_TAG_MAP" + "-"
              + "VIRTUAL_MACHINE_PK" + ":" + vmKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, vmKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    query = "DELETE FROM CFG_NIC WHERE VIRTUAL_MACHINE_PK=?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_NIC" + "-" + "VIRTUAL_MACHINE_PK" + ":" + vmKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, vmKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    query = "DELETE FROM CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP WHERE VIRTUAL_MACHINE_PK="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP" + "-"
              + "VIRTUAL_MACHINE_PK" + ":" + vmKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, vmKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Removes datastores whose LAST_EDIT_TIMESTAMP differs from timestamp, clearing each one's map
   * rows through deleteDatastoreRelations before deleting its row. It returns false for a null
   * timestamp, a failed query or zero rows, and true otherwise.
   */
  public boolean deleteDatastores(String timestamp)
  {
    String methodName = m_className + "::deleteDatastores";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    if (timestamp == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    String query = "SELECT " + "DATA_STORE_PK" + " FROM " + m_dbSchema + "."
            + "CFG_DATA_STORE" + " WHERE " + "LAST_EDIT_TIMESTAMP" + " != " + "?";
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(timestamp);
    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + query);
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }

    ResultSet rs = result.getResultSet();
    String key = null;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      } while (rs.next())
      {
        key = rs.getString("DATA_STORE_PK");
        if ((key != null) && (!key.equals("")))
        {
          // Map rows that point at the datastore go first; the return value is ignored.
          deleteDatastoreRelations(key);
          m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                  + "BASE_MSG_FROM" + " " + "CFG_DATA_STORE" + "-"
                  + "DATA_STORE_PK" + ":" + key);
          String psDelQuery = "DELETE FROM " + m_dbSchema + "."
                  + "CFG_DATA_STORE" + " WHERE " + "DATA_STORE_PK" + "=" + key;
          try
          {
            m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
            m_dmAccess.execute(psDelQuery);
            m_logger.debug("After Executing the Query " + System.currentTimeMillis());
          }
          catch (TADFDCDBException e)
          {
            m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
          }
        }
      }
    }
    catch (SQLException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }
    finally
    {
      try{
        result.dispose();
      } catch (TADFDCDBException e){
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Clears the three map tables that reference a datastore: the VM, physical server and storage
   * volume maps. Each delete's failure is logged on its own. It returns false only for a null key.
   */
  public boolean deleteDatastoreRelations(String dsKey)
  {
    String methodName = m_className + "::deleteDatastoreRelations";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (dsKey == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    List<String> dsKeyValues = new ArrayList<String>();
    dsKeyValues.add(dsKey);
    String query = "DELETE FROM CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP WHERE DATA_STORE_PK="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP" + "-"
              + "DATA_STORE_PK" + ":" + dsKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, dsKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    query = "DELETE FROM CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP WHERE DATA_STORE_PK="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP" + "-"
              + "DATA_STORE_PK" + ":" + dsKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, dsKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    m_logger.debug("Deleting the storage volums relationship");
    query = "DELETE FROM CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP WHERE DATA_STORE_PK="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP" + "-"
              + "DATA_STORE_PK" + ":" + dsKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, dsKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Deletes the datastore-to-volume map rows of one storage volume; it is called before the volume
   * row itself is removed. It returns false only for a null key.
   */
  public boolean deleteStorageVolumeRelations(String svKey)
  {
    String methodName = m_className + "::deleteStorageVolumeRelations";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    if (svKey == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    List<String> svKeyValues = new ArrayList<String>();
    svKeyValues.add(svKey);
    String query = "DELETE FROM CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP WHERE STORAGE_VOLUME_KEY="
            + "?";
    try
    {
      m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + "BASE_MSG_FROM"
              + " " + "CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP" + "-"
              + "STORAGE_VOLUME_KEY" + ":" + svKey);
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      m_dmAccess.executeUpdate(query, svKeyValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Moves Discovery VMs whose LAST_EDIT_TIMESTAMP differs from timeStamp, limited to server sPsKey
   * when that is non-null, onto the physical server whose host name is DUMMY_PHYSICAL_SERVER. The
   * VM rows are kept and only their server key changes. It returns false when that server row is
   * missing, the query fails or no VMs match.
   */
  public boolean assignLPARsToDummyPhysicalServer(String timeStamp, String sPsKey)
  {
    String methodName = m_className + "::assignLPARsToDummyPhysicalServer";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    String query = null;

    if (timeStamp == null)
    {
      m_logger.debug(m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD")
              + "-" + methodName);
      return false;
    }
    List<String> clauseValues = new ArrayList<String>();
    clauseValues.add(timeStamp);
    // With a server key both values are bound in placeholder order, the timestamp first and the
    // key second; without one, every Discovery VM is considered.
    if (sPsKey != null) {
      query = "SELECT " + "VIRTUAL_MACHINE_PK" + " FROM " + m_dbSchema + "."
              + "CFG_VIRTUAL_MACHINE" + " WHERE " + "LAST_EDIT_TIMESTAMP"
              + " != " + "?" + "  AND " + "PHYSICAL_SERVER_PK"
              + "=" + "?" + " AND " + "DATA_SOURCE" + " =" + "'Discovery'";
      clauseValues.add(sPsKey);
    } else {
      query = "SELECT " + "VIRTUAL_MACHINE_PK" + " FROM " + m_dbSchema + "."
              + "CFG_VIRTUAL_MACHINE" + " WHERE " + "LAST_EDIT_TIMESTAMP"
              + " != " + "?" + " AND " + "DATA_SOURCE" 
              + " =" + "'Discovery'";
    }

    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query, clauseValues);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + query);
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }

    ResultSet rs = result.getResultSet();
    String key;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      // The placeholder server is looked up only after some VMs are known to match; if it is
      // absent nothing is moved, and the return inside the try still disposes the result.
      String sPsKeyForDummyPhysicalServer = getPhysicalServerKeyForHostName("DUMMY_PHYSICAL_SERVER");
      if (sPsKeyForDummyPhysicalServer == null)
      {
        return false;
      }
      while (rs.next())
      {
        key = rs.getString("VIRTUAL_MACHINE_PK");
        if ((key != null) && (!key.equals("")))
        {
          // Each VM is pointed at the placeholder server with a one-column update; a failed update
          // returns false, which is not checked, and the loop continues.
          updateRow("CFG_VIRTUAL_MACHINE", "VIRTUAL_MACHINE_PK", key,
                  "PHYSICAL_SERVER_PK", sPsKeyForDummyPhysicalServer);
        }
      }
    }
    catch (SQLException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }
    finally
    {
      try
      {
        result.dispose();
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
            + methodName);
    return true;
  }

  /**
   * Deletes physical-server NIC rows whose "hostName-nicName" string is not in m_psNICsCache, so
   * the set lists the NICs to keep. Every NIC in the table is read, and each server-owned row
   * costs one extra host-name query. It returns false for a null set, a failed query or an empty
   * table.
   */
  public boolean deletePhysicalServerNIC(HashSet<String> m_psNICsCache)
  {
    String methodName = m_className + "::deletePhysicalServerNIC";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    if (m_psNICsCache == null)
    {
      m_logger.info("null");
      return false;
    }
    // All NIC rows are read, including those of VMs; the null server key check below filters those
    // out.
    String query = "SELECT " + "NIC_PK,NAME,PHYSICAL_SERVER_PK" + " FROM " + m_dbSchema + ".CFG_NIC";

    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + query);
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }

    ResultSet rs = result.getResultSet();
    String psKey = null;
    String nicName = null;
    String nicKey = null;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next())
      {
        psKey = rs.getString("PHYSICAL_SERVER_PK");
        // Rows without a server key, and rows without a name or NIC key, are skipped and never
        // deleted.
        if ((psKey != null) && (!psKey.equals("")))
        {
          nicName = rs.getString("NAME");
          if ((nicName == null) || (nicName.equals("")))
            continue;
          nicKey = rs.getString("NIC_PK");
          if ((nicKey == null) || (nicKey.equals("")))
            continue;
          // Host h1 with NIC n0 gives "h1-n0". If the host-name lookup throws, the exception
          // reaches the TADFDCDBException catch below and ends the whole loop, not just this row.
          String combinedKey = getPhysicalServerHostNameForKey(psKey)
                    + "-" + nicName;

          // Membership means the NIC is still present, so only rows missing from the set are
          // deleted.
          if (!m_psNICsCache.contains(combinedKey))
          {
            m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                    + "BASE_MSG_FROM" + " " + "CFG_NIC" + "-"
                    + "NIC_PK" + ":" + psKey);

            String psDelQuery = "DELETE FROM " + m_dbSchema + "."
                    + "CFG_NIC" + " WHERE " + "NIC_PK" + "=" + nicKey;

            try
            {
              m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
              m_dmAccess.execute(psDelQuery);
              m_logger.debug("After Executing the Query " + System.currentTimeMillis());
            }catch (TADFDCDBException e)
            {
              m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
            }
          }
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    } finally {
      try {
        result.dispose();
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Same pruning as deletePhysicalServerNIC, but only for NICs of the servers whose host names are
   * in esxNames. esxNames must not be null, since it is iterated without a check.
   */
  public boolean deleteSelectedPhysicalServerNIC(HashSet<String> m_psNICsCache, String[] esxNames) {
    String methodName = m_className + "::deleteSelectedPhysicalServerNIC";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (m_psNICsCache == null) {
      m_logger.info("null");
      return false;
    }
    String hostList = "";

    // Unknown host names are left out of the list; a lookup failure is printed to standard error
    // rather than logged.
    for (int i = 0; i < esxNames.length; i++) {
      String key = "";
      try {
        key = getPhysicalServerKeyForHostName(esxNames[i]);
      } catch (TADFDCDBException e1) {
        e1.printStackTrace();
      }
      if (key != null) {
        // Keys are quoted here, unlike in deleteVirtualMachines: keys 5 and 9 give "'5','9'"
        // inside IN (...).
        hostList = hostList + "'" + key + "'";
        if (i != esxNames.length - 1) {
          hostList = hostList + ",";
        }
      }
    }
    // The server keys are written into the SQL text, so the query runs without bound parameters.
    String query = "SELECT " + "NIC_PK,NAME,PHYSICAL_SERVER_PK" + " FROM " + m_dbSchema + "." + "CFG_NIC" + " WHERE " + "PHYSICAL_SERVER_PK" + " IN (" + hostList + ")";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        return true;
      }
    }
    catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String psKey = null;
    String nicName = null;
    String nicKey = null;
    try {
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next()) {
        psKey = rs.getString("PHYSICAL_SERVER_PK");
        if ((psKey != null) && (!psKey.equals(""))) {
          nicName = rs.getString("NAME");
          if ((nicName == null) || (nicName.equals("")))
            continue;
          nicKey = rs.getString("NIC_PK");
          if ((nicKey == null) || (nicKey.equals("")))
            continue;
          String combinedKey = getPhysicalServerHostNameForKey(psKey) + "-" + nicName;
          if (!m_psNICsCache.contains(combinedKey)) {
            m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " " + "BASE_MSG_FROM" + " " + "CFG_NIC" + "-" + 
              "NIC_PK" + ":" + psKey);
            String psDelQuery = "DELETE FROM " + m_dbSchema + "." + "CFG_NIC" + " WHERE " + "NIC_PK" + "=" + nicKey;
            try {
              m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
              m_dmAccess.execute(psDelQuery);
              m_logger.debug("After Executing the Query " + System.currentTimeMillis());
            } catch (TADFDCDBException e) {
              m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
            } 
          } 
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    } finally {
      try {
        result.dispose();
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      } 
    } 
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);

    return true;
  }

  /**
   * Deletes VM NIC rows whose combined key is not in m_vmNICsCache. Every NIC row with a VM key is
   * checked, and each one costs four extra lookups through getVirtualMachineDetailsforForKey. It
   * returns false for a null set, a failed query or an empty table.
   */
  public boolean deleteVirtualMachineNIC(HashSet<String> m_vmNICsCache) {
    String methodName = m_className + "::deleteVirtualMachineNIC";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (m_vmNICsCache == null) {
      m_logger.info("null");
      return false;
    }
    m_logger.info("m_vmNICsCache.size()" + m_vmNICsCache.size());
    String query = "SELECT " + "NIC_PK,VIRTUAL_MACHINE_PK,NAME" 
                            + " FROM " + m_dbSchema + "." + "CFG_NIC";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        return true;
      }
    }
    catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String vmKey = null;
    String nicName = null;
    String nicKey = null;
    try {
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next()) {
        nicKey = rs.getString("NIC_PK");
        // Rows lacking a NIC key, a VM key or a name are skipped, so physical-server NICs are
        // never touched here.
        if ((nicKey != null) && (!nicKey.equals(""))) {
          vmKey = rs.getString("VIRTUAL_MACHINE_PK");
          if ((vmKey != null) && (!vmKey.equals(""))) {
            nicName = rs.getString("NAME");
            if ((nicName == null) || (nicName.equals("")))
              continue;
            String[] details = getVirtualMachineDetailsforForKey(vmKey);
            // The key order is server host, VM HOST_NAME, VM_NAME, NIC name: server h1, VM host
            // vmh, VM name vm1 and NIC n0 give "h1-vmh-vm1-n0". A part whose lookup finds nothing
            // appears as "null" in the string.
            String combinedKey = details[0] + "-" + details[2] + "-" + details[1] + "-" + nicName;
            // Only NICs absent from the set are deleted, by primary key; a failure is logged and
            // the loop continues.
            if (!m_vmNICsCache.contains(combinedKey)) {
              m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " " + "BASE_MSG_FROM" + " " + "CFG_NIC" + "-" + 
                "NIC_PK" + ":" + nicKey);

              String psDelQuery = "DELETE FROM " + m_dbSchema + "." + "CFG_NIC" + " WHERE " + "NIC_PK" + "=" + nicKey;

              try {
                m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
                m_dmAccess.execute(psDelQuery);
                m_logger.debug("After Executing the Query " + System.currentTimeMillis());
              }catch (TADFDCDBException e) {
                m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
              } 
            } 
          } 
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    } finally {
      try {
        result.dispose();
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      } 
    } 
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  
  /**
   * Same pruning as deleteVirtualMachineNIC, limited to VMs whose server key belongs to a host
   * listed in esxNames; esxNames must not be null. The whole NIC table is still read, and the
   * filtering happens in Java.
   */
  public boolean deleteSelectedVirtualMachineNIC(HashSet<String> m_vmNICsCache, String[] esxNames) {
    String methodName = m_className + "::deleteSelectedVirtualMachineNIC";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (m_vmNICsCache == null) {
      m_logger.info("null");
      return false;
    }
    m_logger.info("m_vmNICsCache.size()" + m_vmNICsCache.size());
    // Resolved server keys are kept in a list for contains() checks below; names with no server
    // are left out.
    List<String> esxKeyList = new ArrayList<String>();
    for (int i = 0; i < esxNames.length; i++) {
      String key = "";
      try {
        key = getPhysicalServerKeyForHostName(esxNames[i]);
      } catch (TADFDCDBException e1) {
        e1.printStackTrace();
      }
      if (key != null) {
        esxKeyList.add(key);
      }
    }
    String query = "SELECT " + "NIC_PK,VIRTUAL_MACHINE_PK,NAME" 
                            + " FROM " + m_dbSchema + "." + "CFG_NIC";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        return true;
      }
    }
    catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String vmKey = null;
    String nicName = null;
    String nicKey = null;
    try {
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next()) {
        nicKey = rs.getString("NIC_PK");
        if ((nicKey != null) && (!nicKey.equals(""))) {
          vmKey = rs.getString("VIRTUAL_MACHINE_PK");
          if ((vmKey != null) && (!vmKey.equals(""))) {
            // One extra query per NIC row finds the VM's server, which is then checked against the
            // selected servers.
            String pskey = getPhysicalServerKeyForVmKey(vmKey);
            if (esxKeyList.contains(pskey)){
              nicName = rs.getString("NAME");
              if ((nicName == null) || (nicName.equals("")))
                continue;
              String[] details = getVirtualMachineDetailsforForKey(vmKey);
              // Uses the same four-part key as deleteVirtualMachineNIC, so both methods can share
              // one cache format.
              String combinedKey = details[0] + "-" + details[2] + "-" + details[1] + "-" + nicName;
              if (!m_vmNICsCache.contains(combinedKey)) {
                m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "  + "BASE_MSG_FROM" + " " + "CFG_NIC" + "-" + "NIC_PK" + ":" + nicKey);
                String psDelQuery = "DELETE FROM " + m_dbSchema + "." + "CFG_NIC" + " WHERE " + "NIC_PK" + "=" + nicKey;
                try {
                  m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
                  m_dmAccess.execute(psDelQuery);
                  m_logger.debug("After  Executing the Query " + System.currentTimeMillis());
                }catch (TADFDCDBException e) {
                  m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
                } 
              } 
            }
          } 
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    } finally {
      try {
        result.dispose();
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      } 
    } 
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Deletes HBA rows of the servers named in esxNames when "hostName-hbaName" is not in
   * m_psHBAsCache. esxNames must not be null, and the server keys are quoted into an IN list, as
   * in deleteSelectedPhysicalServerNIC.
   */
  public boolean deleteSelectedPhysicalServerHBA(HashSet<String> m_psHBAsCache, String[] esxNames) {
    String methodName = m_className + "::deleteSelectedPhysicalServerHBA";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (m_psHBAsCache == null) {
      m_logger.info("null");
      return false;
    }
    m_logger.info("m_psHBAsCache.size()" + m_psHBAsCache.size());
    String hostList = "";

    for (int i = 0; i < esxNames.length; i++) {
      String key = "";
      try {
        key = getPhysicalServerKeyForHostName(esxNames[i]);
      }
      catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
      if (key != null) {
        hostList = hostList + "'" + key + "'";
        if (i != esxNames.length - 1) {
          hostList = hostList + ",";
        }
      }
    }
    // The list is written into the SQL text, so the query runs without bound parameters.
    String query = "SELECT " + "HBA_PK,NAME,PHYSICAL_SERVER_PK" + " FROM " + m_dbSchema + "." + "CFG_HBA" + " WHERE " + "PHYSICAL_SERVER_PK" + " IN (" + hostList + " )";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        return true;
      }
    }
    catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String psKey = null;
    String hbaName = null;
    String hbaKey = null;
    try {
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next()) {
        hbaKey = rs.getString("HBA_PK");
        if ((hbaKey != null) && (!hbaKey.equals(""))) {
          psKey = rs.getString("PHYSICAL_SERVER_PK");
          if ((psKey != null) && (!psKey.equals(""))) {
            hbaName = rs.getString("NAME");
            // Rows without a name are passed over here by the if statement, where the other
            // methods use continue; the effect is the same.
            if (hbaName != null && !hbaName.equals("")){
              String esxName = getPhysicalServerHostNameForKey(psKey);
              // Host h1 with HBA hba0 gives "h1-hba0"; a host-name lookup failure ends the loop
              // through the catch below.
              String combinedKey = esxName + "-" + hbaName;
              if (!m_psHBAsCache.contains(combinedKey)) {
                m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " " + "BASE_MSG_FROM" + " " + "CFG_HBA" + "-" + "HBA_PK" + ":" + hbaKey);
                String psDelQuery = "DELETE FROM " + m_dbSchema + "." + "CFG_HBA" + " WHERE " + "HBA_PK" + "=" + hbaKey;
                try {
                  m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
                  m_dmAccess.execute(psDelQuery);
                  m_logger.debug("After Executing the Query " + System.currentTimeMillis());
                } catch (TADFDCDBException e) {
                  m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
                } 
              } 
            }
          } 
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    } finally {
      try {
        result.dispose();
      }
      catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      } 
    } 
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Works through the datastore-to-server map rows of the servers named in esxNames, building
   * "hostName-datastoreName" for each row with two lookups per row. Unlike the NIC and HBA
   * methods, rows whose string is in m_psDSsCache are the ones selected for deletion. esxNames
   * must not be null.
   */
  public boolean deleteSelectedPhysicalserverDatastoreMap(HashSet<String> m_psDSsCache, String[] esxNames) {
    String methodName = m_className + "::deleteSelectedPhysicalserverDatastoreMap";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (m_psDSsCache == null) {
      m_logger.info("null");
      return false;
    }
    m_logger.info("m_psHBAsCache.size()" + m_psDSsCache.size());
    String hostList = "";
    String key = "";
    // key is declared outside the loop, so each pass starts from the value the previous pass left.
    for (int i = 0; i < esxNames.length; i++) {
      try {
        key = getPhysicalServerKeyForHostName(esxNames[i]);
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
      if (key != null) {
        hostList = hostList + "'" + key + "'";
        if (i != esxNames.length - 1) {
          hostList = hostList + ",";
        }
      }
    }
    String query = "SELECT " + "DS_PS_MAP_PK,DATA_STORE_PK,PHYSICAL_SERVER_PK" + " FROM " + m_dbSchema + "." + "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP" + " WHERE " + "PHYSICAL_SERVER_PK" + " IN (" + hostList + ")";
    IQueryResult result = null;
    try {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null) {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        return true;
      }
    }
    catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String dsmapKey = null;
    String dskey = null;
    String psKey = null;
    try {
      if (TADFDCDatabase.getRowCount(rs) <= 0) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next()) {
        dsmapKey = rs.getString("DS_PS_MAP_PK");
        if ((dsmapKey != null) && (!dsmapKey.equals(""))) {
          dskey = rs.getString("DATA_STORE_PK");
          if ((dskey != null) && (!dskey.equals(""))) {
            psKey = rs.getString("PHYSICAL_SERVER_PK");
            if ((psKey != null) && (!psKey.equals(""))) {
              // Host h1 with datastore ds1 gives "h1-ds1"; a lookup that finds nothing puts "null"
              // in that part.
              String combinedKey = getPhysicalServerHostNameForKey(psKey)+ "-" + getDatastoreNameForKey(dskey);
              if (m_psDSsCache.contains(combinedKey)) {
                m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " " + "BASE_MSG_FROM" + " " + "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP" + "-" + "DATA_STORE_PK" + ":" + dskey);
                String psDelQuery = "DELETE FROM " + m_dbSchema + "." + "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP" + " WHERE " + "DS_PS_MAP_PK" + "=" + dskey;
                try {
                  m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
                  m_dmAccess.execute(psDelQuery);
                  m_logger.debug("After Executing the Query " + System.currentTimeMillis());
                } catch (TADFDCDBException e) {
                  m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
                } 
              } 
            }
          } 
        }
      }
    } catch (SQLException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    } catch (TADFDCDBException e) {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    } finally {
      try {
        result.dispose();
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      } 
    } 
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName); 
    return true;
  } 

  /**
   * Prunes datastore-to-VM map rows for the VMs named in m_vmCache: a row is deleted when its
   * "dataCenter-vmName-datastoreName" string is not in m_vmDSsCache. m_vmCache must not be null;
   * only its keys are used.
   */
  public boolean deleteSelectedVirtualMachineDatastoreMap(HashSet<String> m_vmDSsCache, HashMap<String, String> m_vmCache) {
    String methodName = m_className + "::deleteSelectedVirtualMachineDatastoreMap";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

    if (m_vmDSsCache == null) {
      m_logger.info("null");
      return false;
    }
    m_logger.info("m_psHBAsCache.size()" + m_vmDSsCache.size());
    List<String> selectedVms = new ArrayList<String>();

    List<String> esxKeyList = new ArrayList<String>();
    String key = "";
    
    Iterator<Map.Entry<String, String>> it = m_vmCache.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry pairs = it.next();
      // Keys are split on "-" and the third part is taken as the VM display name: "a-b-vm1"
      // resolves vm1. A key with fewer than three parts throws ArrayIndexOutOfBoundsException,
      // which is not caught here, and names that themselves contain "-" are cut short.
      String[] arr = pairs.getKey().toString().split("-");
      try
      {
        // A name that matches nothing adds null to the list; rows with a null VM key are skipped
        // anyway, so the null never matches one.
        selectedVms.add(getVirtualMachineKeyForVMName(arr[2]));
      } catch (TADFDCDBException e) {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }

    String query = "SELECT " + "DS_VM_MAP_PK,DATA_STORE_PK,VIRTUAL_MACHINE_PK" 
            + " FROM " + m_dbSchema + "." + "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP";

    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":" + query);
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }
    ResultSet rs = result.getResultSet();
    String dsmapKey = null;
    String dskey = null;
    String vmKey = null;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next())
      {
        dsmapKey = rs.getString("DS_VM_MAP_PK");
        if ((dsmapKey != null) && (!dsmapKey.equals("")))
        {
          dskey = rs.getString("DATA_STORE_PK");
          if ((dskey != null) && (!dskey.equals("")))
          {
            vmKey = rs.getString("VIRTUAL_MACHINE_PK");
            // Only map rows of the VMs resolved above are considered; all others are left alone.
            if ((vmKey != null) && (!vmKey.equals("")) && (selectedVms.contains(vmKey)))
            {
              String[] details = getVirtualMachineDetailsforForKey(vmKey);
              // The datastore's data center name is read directly with getKey because it is the
              // first part of the cache key.
              String dcName = getKey("CFG_DATA_STORE", "DATA_CENTER_NAME", "DATA_STORE_PK", dskey);
              // Data center dc1, VM_NAME vm1 and datastore ds1 give "dc1-vm1-ds1"; details[1] is
              // the VM_NAME slot of the details array.
              String combinedKey = dcName + "-" + details[1] + "-" + getDatastoreNameForKey(dskey);
              if (!m_vmDSsCache.contains(combinedKey)) {
                m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " " + "BASE_MSG_FROM" + " " + "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP" + "-" + "DS_VM_MAP_PK" + ":" + dskey);
                // The delete targets the map row's own primary key, so other map rows of the same
                // datastore or VM stay.
                String psDelQuery = "DELETE FROM " + m_dbSchema + "." + "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP" + " WHERE " + "DS_VM_MAP_PK" + "=" + dsmapKey;
                try
                {
                  m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
                  m_dmAccess.execute(psDelQuery);
                  m_logger.debug("After Executing the Query " + System.currentTimeMillis());
                }
                catch (TADFDCDBException e)
                {
                  m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
                }
              }
            }
          }
        }
      }
    }
    catch (SQLException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }
    finally
    {
      try
      {
        result.dispose();
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Deletes every HBA row whose "hostName-hbaName" string is not in m_psHBAsCache; this is the
   * unrestricted form of deleteSelectedPhysicalServerHBA. It returns false for a null set, a
   * failed query or an empty table; the method name written to the log is that of
   * deleteVirtualMachineNIC.
   */
  public boolean deletePhysicalServerHBA(HashSet<String> m_psHBAsCache) {
    String methodName = m_className + "::deleteVirtualMachineNIC";
    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);
    if (m_psHBAsCache == null)
    {
      m_logger.info("null");
      return false;
    }
    m_logger.info("m_psHBAsCache.size()" + m_psHBAsCache.size());
    String query = "SELECT " + "HBA_PK,NAME,PHYSICAL_SERVER_PK" + " FROM " + m_dbSchema + "." + "CFG_HBA";

    IQueryResult result = null;
    try
    {
      m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
      result = m_dmAccess.executeQueryGetResult(query);
      m_logger.debug("After Executing the Query " + System.currentTimeMillis());
      if (result == null)
      {
        m_logger.debug(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ":"
                + query);
        return true;
      }
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      return false;
    }

    ResultSet rs = result.getResultSet();
    String psKey = null;
    String hbaName = null;
    String hbaKey = null;
    try
    {
      if (TADFDCDatabase.getRowCount(rs) <= 0)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
        return false;
      }
      while (rs.next())
      {
        hbaKey = rs.getString("HBA_PK");
        if ((hbaKey != null) && (!hbaKey.equals("")))
        {
          psKey = rs.getString("PHYSICAL_SERVER_PK");
          // HBAs without a server key or name are skipped rather than deleted.
          if ((psKey == null) || (psKey.equals("")))
            continue;
          hbaName = rs.getString("NAME");
          if ((hbaName == null) || (hbaName.equals("")))
            continue;
          // One host-name query per HBA row; if it throws, the catch below ends the loop and later
          // rows are not checked.
          String esxName = getPhysicalServerHostNameForKey(psKey);
          String combinedKey = esxName + "-" + hbaName;
          if (!m_psHBAsCache.contains(combinedKey))
          {
            m_logger.debug(m_msgUtil.getMessage("MSG_DELETING") + " "
                    + "BASE_MSG_FROM" + " " + "CFG_HBA" + "-"
                    + "HBA_PK" + ":" + hbaKey);

            String psDelQuery = "DELETE FROM " + m_dbSchema + "."
                    + "CFG_HBA" + " WHERE " + "HBA_PK" + "=" + hbaKey;
            try
            {
              m_logger.debug("Before Executing the Query " + System.currentTimeMillis());
              m_dmAccess.execute(psDelQuery);
              m_logger.debug("After Executing the Query " + System.currentTimeMillis());
            }
            catch (TADFDCDBException e)
            {
              m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
            }
          }
        }
      }
    }
    catch (SQLException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"));
    }
    catch (TADFDCDBException e)
    {
      m_logger.debug(m_msgUtil.getMessage("CTGCP0027E"));
    }
    finally
    {
      try
      {
        result.dispose();
      }
      catch (TADFDCDBException e)
      {
        m_logger.debug(m_msgUtil.getMessage("CTGCP0015E"), e);
      }
    }

    m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    return true;
  }

  /**
   * Key of the CPU pool with the given name on the given physical server, found through getRowKey.
   * The values are passed without quotes, and a null ps_pk or poolName throws NullPointerException
   * inside getRowKey.
   */
  public String getCPUPoolKey(String ps_pk, String poolName) throws TADFDCDBException
  {
    String[][] attributes = {{"PHYSICAL_SERVER_PK", ps_pk},
                             { "POOL_NAME", poolName } };
    return getRowKey("CFG_CPU_POOLS", "CPU_POOL_PK", attributes);
  }
  
}
