package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.analytics.server.mapper.UserDefinedMapper;
import com.ibm.sunset.analytics.server.misc.Initializer;
import com.ibm.sunset.analytics.server.util.VirtualizationOverhead;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCBusinessLogicException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.IConfiguration;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccess;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccessConstants.COLUMN_TYPE;
import com.ibm.tadfdc.data.util.dbaccess.IQueryResult;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBConfig;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBException;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDatabase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

//This class is used for loading from CSV files.
//This class supports both reloading and just updating existing tables.

public class CSVLoader extends TADFDCLoader
{
    // Message utilities.
    protected TADfDCMessageUtil m_msgUtil =  TADFDCUtil.getInstance().getMessageUtil();

    // Configuration provider.
    protected IConfiguration m_config;

    // The logger.
    protected Logger m_logger = getLogger();

    // The logical database name, used as the configuration prefix for the target database settings.
    protected String m_dbName;

    // The target DB as configured.
    protected IDBAccess m_targetDB;

    // The target schema to use.
    protected String m_targetDBSchema;

    // The tables, as specified for reloading.
    protected String[][] m_reloadTableMap;

    // The tables, as specified for updating.
    protected String[][] m_updateTableMap;

    // The names of the columns for the target DBs.
    protected Map<String, Map<String, COLUMN_TYPE>> m_columnMap;

    // Mapping from table to relevant primary key.
    protected Map<String, String> m_tableToKeyMap;

    // The container directory (obtained from the configuration) for the CSV files.
    protected String m_csvContainer;

    // The list of tables that have been processed.
    protected Map<String, Boolean> m_tableList;

    // Statistics...
    protected int m_updates;
    protected int m_failures;

    /**
     * CSVLoader Constructor
     *
     * @param   loaderName the name of this instance
     * @param   dbName the name of the database section associated with this loader
     * @param   reloadMap -  tables reload (delete and load) map, two dimensional array representing tables in the form: "absolute_path_csv_file, target_table_name"
     * @param   updateMap - tables update map, two dimensional array representing tables in the form: "absolute_path_csv_file, target_table_name"
     *
     * @throws TADfDCApiException
     * @throws TADfDCConfigurationException
     */
    public CSVLoader(String loaderName, String dbName, String[][] reloadMap, String[][] updateMap,
            Map<String, Map<String, COLUMN_TYPE>> columnMap, Map<String, String> tableToKeyMap) throws TADfDCApiException,
                    TADfDCConfigurationException
    {
        // Field initializers, including m_msgUtil and m_logger, run as soon as super returns, so
        // they are available for the argument check below.
        super(loaderName);

        m_config = getConfiguration();

        // Just to be safe...
        if (dbName == null || dbName.equals("")) {
            throw new TADfDCApiException(null, m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD"));
        }

        m_failures = 0;
        m_updates = 0;

        m_dbName = dbName;

        m_reloadTableMap = reloadMap;
        m_updateTableMap = updateMap;
        m_columnMap = columnMap;
        m_tableToKeyMap = tableToKeyMap;

        // init must run after m_dbName is set, because initTargetDBAccess builds its configuration
        // keys from it.
        init();
    }

    /**
     * Common initialization.
     *
     * @throws TADfDCApiException
     */
    private void init() throws TADfDCApiException
    {
        final String methodName = m_className + "::init";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);

        String loaderName = getName();
        // Loader-level keys such as CONFIG_FROM_FILE and CSV_DIR use the upper-cased loader name.
        // Database keys in initTargetDBAccess use m_dbName as given.
        String upperCaseLoaderName = loaderName.toUpperCase();
        String prefix = upperCaseLoaderName + ".";
        String cfValue = m_config.getStringValue (prefix + "CONFIG_FROM_FILE");
        // Only the exact value "1" reads the target database settings from the configuration under
        // the m_dbName prefix. Any other value, or none, uses the datamart and takes the schema
        // from its configuration.
        if (cfValue != null && cfValue.equals("1")) {
            m_targetDB = initTargetDBAccess();
        } else {
            // Get the target database from the Capacity Planning for VMware Data Mart.
            try {
                DBAccessProvider prov = new DBAccessProvider(m_logger);
                m_targetDB = prov.getDatamartAccess("ITMfVE Capacity Planning Datamart for VMware");
                m_targetDBSchema = m_targetDB.getDBConfiguration().getDBSchema();
            } catch (TADfDCConfigurationException e) {
                m_logger.error(e.getMessage(), e);
                throw new TADfDCApiException(e);
            } catch (TADFDCDBException e) {
                m_logger.error(e.getMessage(), e);
                throw new TADfDCApiException(e);
            }
        }

        StringBuffer sbuff = new StringBuffer();

        // Get CSV directory
        m_csvContainer = m_config.getStringValue(loaderName.toUpperCase() + "." + "CSV_DIR");
        if (m_csvContainer != null) {
            sbuff.append("\n\n\t" + loaderName + " CSV Directory:\t");
            sbuff.append( m_csvContainer + "\n");
        } else {
            // "." resolves against the process working directory, which is logged below.
            m_csvContainer = ".";
            sbuff.append("\tCSV Directory:\t\t");
            sbuff.append("Not specified - using current working directory: "
                    + System.getProperty("user.dir") + "\n");
        }
        m_logger.info(sbuff.toString());

        m_tableList = new HashMap<String, Boolean>();

        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
    }

    /**
     * Initialize the target database access.
     *
     * @return      the result
     * @throws TADfDCApiException
     */
    private IDBAccess initTargetDBAccess() throws TADfDCApiException
    {
        final String methodName =  m_className + "::initTargetDBAccess";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);

        StringBuffer sbuff = new StringBuffer();

        // Get the database configuration parameters.
        String dbType;
        String dbDriver;
        String dbHost;
        String dbName;
        String dbSchema;
        String dbPort;
        String dbUser;
        String dbPassword;

        // Get the database type.
        String prefix = m_dbName + ".";
        dbType = m_config.getStringValue (prefix + "DB_TYPE");
        if (dbType != null) {
            sbuff.append("\n\n\t" + m_dbName + " database type:\t");
            sbuff.append(dbType + "\n");
        } else {
            dbType = "DB2";
            sbuff.append("\n\n\t" + m_dbName + " database type:\t\t");
            sbuff.append("Not specified - using default: " + dbType + "\n");
        }

        // Get the driver to use.
        dbDriver = m_config.getStringValue (m_dbName + "." + "DB_DRIVER");
        if (dbDriver != null) {
            sbuff.append("\tDatabase driver:\t\t");
            sbuff.append(dbDriver + "\n");
        } else {
            dbDriver = "com.ibm.db2.jcc.DB2Driver";
            sbuff.append("\tDatabase driver:\t\t");
            sbuff.append("Not specified - using default: " + dbDriver + "\n");
        }

        // Get the host.
        dbHost = m_config.getStringValue (prefix + "DB_HOST");
        if (dbHost != null) {
            sbuff.append("\t" + m_dbName + " host:\t\t");
            sbuff.append(dbHost + "\n");
        } else {
            dbHost = "localhost";
            sbuff.append("\t" + m_dbName + " host:\t\t");
            sbuff.append("Not specified - using default: " + dbHost + "\n");
        }

        // Get database name
        dbName = m_config.getStringValue (prefix + "DB_NAME");
        if (dbName != null) {
            sbuff.append("\t" + m_dbName + " database name:\t");
            sbuff.append(dbName + "\n");
        } else {
            dbName = "TADFDCDB";
            sbuff.append("\t" + m_dbName + " database name:\t");
            sbuff.append("Not specified - using default: " + dbName + "\n");
        }

        // Get data port.
        dbPort = m_config.getStringValue(prefix + "DB_PORT");
        if (dbPort != null) {
            sbuff.append("\t" + m_dbName + " port:\t\t");
            sbuff.append(dbPort + "\n");
        } else {
            // The port is kept as text. Long.valueOf below throws NumberFormatException for a
            // non-numeric value, and that is rethrown as TADfDCApiException.
            dbPort = Long.toString(ILoaderConstants.DM_DEFAULT_DB_PORT);
            sbuff.append("\t" + m_dbName + " port:\t\t");
            sbuff.append("Not specified - using default: " + dbPort + "\n");
        }

        // Get schema name.
        dbSchema = m_config.getStringValue(prefix + "SCHEMA_NAME");
        if (dbSchema != null) {
            sbuff.append("\t" + m_dbName + " schema:\t\t");
            sbuff.append(dbSchema + "\n");
        } else {
            dbSchema = "TADFDC";
            sbuff.append("\t" + m_dbName + " schema:\t\t");
            sbuff.append("Not specified - using default: " + dbSchema + "\n");
        }
        // This schema qualifies every INSERT and DELETE issued by this loader.
        m_targetDBSchema = dbSchema;

        // Get db2 user.
        dbUser = m_config.getStringValue (prefix + "USER");
        if (dbUser != null) {
            sbuff.append("\t" + m_dbName + " user:\t\t");
            sbuff.append(dbUser + "\n");
        } else {
            dbUser = "db2inst1";
            sbuff.append("\t" + m_dbName + " user:\t\t");
            sbuff.append("Not specified - using default: " + dbUser + "\n");
        }

        // Get db2 password.
        dbPassword = m_config.getStringValue(prefix + "PASSWORD");
        if (dbPassword != null) {
            // The configured password is masked in the log, and only the user name is shown.
            sbuff.append("\t" + m_dbName + " password for\n" + "\tuser: " + dbUser + ":\t\t\t");
            sbuff.append("********\n\n");
        } else {
            dbPassword = "db2inst1";
            sbuff.append("\t" + m_dbName + " password for\n" + "\tuser: " + dbUser + ":\t\t\t");
            sbuff.append("Not specified - using default\n\n");
        }

        // Echo config parameters to log
        m_logger.info(sbuff.toString());

        Map<String, Object> args = new Hashtable<String, Object>();
        args.put("Logger", m_logger);

        // Construct DBAccess
        IDBAccess dbAccess = null;
        try {
            // Each configuration or connection error is logged and wrapped, so the constructor
            // fails with TADfDCApiException.
            dbAccess = new TADFDCDatabase(new TADFDCDBConfig(dbDriver , dbHost, Long.valueOf(dbPort), dbName, dbSchema, dbUser, dbPassword, dbType), args);
        } catch (NumberFormatException e) {
            m_logger.error(e);
            throw new TADfDCApiException(e);
        } catch (TADfDCConfigurationException e) {
            m_logger.error(e);
            throw new TADfDCApiException(e);
        } catch (TADFDCDBException e) {
            m_logger.error(e);
            throw new TADfDCApiException(e);
        }

        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
        return dbAccess;
    }


    /**
     * Kick off the loading operation.
     * This instance of the loader executes the loading in synchronous mode.
     *
     * @throws TADfDCApiException
     */
    @Override
    protected void startInt() throws TADfDCApiException
    {
        final String methodName = m_className + "::startInt";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);

        // First check if we have anything to process.
        int nFiles = 0;
        if (m_reloadTableMap != null) {
            for (int i=0; i < m_reloadTableMap.length; i++) {
                if (m_reloadTableMap[i][0] != null) {
                    nFiles++;
                }
            }
        }
        if (m_updateTableMap != null) {
            for (int i=0; i < m_updateTableMap.length; i++) {
                if (m_updateTableMap[i][0] != null) {
                    nFiles++;
                }
            }
        }

        // nFiles counts entries with a non-null file path, even if their table name is null. The
        // connection is opened only if at least one such entry exists.
        if (nFiles > 0) {
            // Get a database connection when required.
            try {
                m_targetDB.connect();
            } catch (TADFDCDBException e) {
                m_logger.error(e.getMessage());
                m_logger.debug(e.getMessage(), e);
                setState(IDataLoader.LOADER_STATE.LOADER_STATE_FAILED);
                throw new TADfDCApiException(e);
            }
            try {
                // First reload all required tables.
                m_updates += reloadTables();

                // Then update the rest.
                m_updates += updateTables();
            } finally {
                // The connection is released whether the load succeeds or fails.
                try {
                    m_targetDB.disConnect();
                } catch (TADFDCDBException e) {
                    m_logger.error(e.getMessage());
                }
            }
        }

        // Determine the final state
        if (m_updates == 0) {
            setState(IDataLoader.LOADER_STATE.LOADER_STATE_FAILED);
        } else {
            if (m_failures > 0) {
                setState(IDataLoader.LOADER_STATE.LOADER_STATE_PARTIAL_SUCCESS);
            } else {
                setState(IDataLoader.LOADER_STATE.LOADER_STATE_DONE);
            }
        }

        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
    }

    /**
     * Reload the tables.
     *
     * @return      the total number of rows populated
     */
    protected int reloadTables()
    {
        final String methodName = m_className + "::reloadTables";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

        if (m_reloadTableMap == null) {
            m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
            return 0;
        }

        int numRows = 0;

        for (int i=0; i < m_reloadTableMap.length; i++) {

            if (m_reloadTableMap[i][0] == null || m_reloadTableMap[i][1] == null)
            {
                continue;
            }

            // The maximum key is read before any new row is inserted. The erase after the load
            // then removes only rows whose key is at or below this value, and the rows just loaded
            // stay. With no key mapping, a blank key, an empty table or a failed query, the value
            // is 0.
            long maxKeyValue = getMaxKeyValue(m_reloadTableMap[i][1]);

            // Populate table.
            int nRows = populateTable(m_reloadTableMap[i][0], m_reloadTableMap[i][1]);
            if (nRows == -1) {
                m_failures++;
            } else {
                // Output success message.
                m_logger.info(m_reloadTableMap[i][1] + ": " + m_msgUtil.getMessage("MSG_DB_TABLE_ROWS_POPULATED")
                        + ": " + Integer.toString(nRows));
                if (nRows > 0) {
                    try {
                        // The old data is erased only after at least one new row went in. A
                        // missing file, an unreadable file or a file without insertable rows
                        // leaves the previous contents untouched.
                        erasePreviousData(m_reloadTableMap[i][1], maxKeyValue);

                        // Generate normalized capacity data only when it is the Benchmark table that is being loaded.
                        if(m_reloadTableMap[i][1].equals("USER_DEFINED_BENCHMARK") || m_reloadTableMap[i][1].equals("CUSTOM_USER_DEFINED_BENCHMARK"))
                        {
                            try {
                                // First load the custom benchmark in memory
                                UserDefinedMapper.loadCustomBenchmark();

                                // Then load the benchmark.
                                UserDefinedMapper.loadBenchmark();

                                Initializer.generateNormalizedCapacity();
                            } catch (TADfDCApiException ex) {
                                m_logger.error(m_msgUtil.getMessage("MSG_AUTOMATIC_NORMALIZATION_CAPACITY_FAILED"),ex);
                                m_logger.debug(ex);
                            } catch (TADfDCBusinessLogicException ex) {
                                m_logger.error(m_msgUtil.getMessage("MSG_AUTOMATIC_NORMALIZATION_CAPACITY_FAILED"),ex);
                                m_logger.debug(ex);
                            } catch (TADfDCConfigurationException ex) {
                                m_logger.error(m_msgUtil.getMessage("MSG_AUTOMATIC_NORMALIZATION_CAPACITY_FAILED"),ex);
                                m_logger.debug(ex);
                            }
                        }
                        // The in-memory virtualization overhead data is rebuilt from the freshly
                        // loaded table. A failure is logged only.
                        if(m_reloadTableMap[i][1].equals("KBS_VIRTUALIZATION_OVERHEAD"))
                        {
                            try {
                                // Reinitialize the virtualization overhead data.
                                VirtualizationOverhead.init();
                            } catch (TADfDCApiException ex) {
                                m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0123E"),ex);
                                m_logger.debug(ex);
                            } catch (TADfDCConfigurationException ex) {
                                m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0123E"),ex);
                                m_logger.debug(ex);
                            }
                        }
                    } catch (TADFDCDBException tadfe) {
                        // Don't break anything as we may have to finish processing other tables and we have already logged the error anyway.
                        m_logger.debug(tadfe);
                        // This skips the "numRows += nRows" below. Rows inserted into a table
                        // whose erase failed are not counted in the total, and the in-memory
                        // reloads after the erase do not run.
                        continue;
                    }
                }
                numRows += nRows;
            }
        }
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
        return numRows;
    }

    /**
     * Obtain the maximum key value from a given table assuming that a mapping from the table name to the corresponding primary key name does exist.
     *
     * @param    tableName      the name of the table
     * @return   the maximum key value
     */
    private long getMaxKeyValue(String tableName)
    {
        // First set the max key to 0.
        long maxValue = 0;

        // Check if we have a key to use.
        if (!m_tableToKeyMap.containsKey(tableName))
            return maxValue;

        // If yes, we are ready to query...
        IQueryResult result = null;
        try {
            StringBuffer strQuery = new StringBuffer();
            String pkey = m_tableToKeyMap.get(tableName);
            if(pkey == null || pkey.trim().equals("")) return (maxValue);    // no need to log anything here as the caller should do that already
            strQuery.append("SELECT ").append("max(").append(pkey).append(") FROM ").append(tableName);
            result = m_targetDB.executeQueryGetResult(strQuery.toString());
            // max() over an empty table yields SQL NULL, which getLong returns as 0.
            if (result != null && result.getResultSet() != null && result.getResultSet().next())
                maxValue = result.getResultSet().getLong(1);
        } catch (TADFDCDBException e) {
            m_logger.debug(e.getMessage(), e);
        }  catch (SQLException sqle) {
            m_logger.debug(sqle.getMessage(), sqle);
        } finally {
            try {
                if (result != null)
                    result.dispose();
            } catch (Exception ignore) {
            }
        }
        return maxValue;
    }

    /**
     * Populate a table and return the number of rows. We do not throw an exception but return -1 on failure instead.
     *
     * @param csvPath       the fully qualified path of the input CSV file
     * @param table         the table name
     *
     * @return              the number of rows inserted into the table
     */
    protected int populateTable(String csvPath, String table)
    {
        final String methodName = m_className + "::populateTable";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

        m_logger.info(m_msgUtil.getMessage("MSG_DB_TABLE_POPULATING") + " " +
                table + " " + m_msgUtil.getMessage("BASE_MSG_FROM") + " " + "-" +
                " " + csvPath);

        int nRows = 0;

        FileInputStream fIn = null;
        BufferedReader iStream = null;
        PreparedStatement prepStatement = null;

        try {
            // Read from the input file...
            fIn = new FileInputStream(csvPath);
            if (fIn == null) {
                m_logger.debug(m_msgUtil.getMessage("BASE_ERR_FAILED_TO_OPEN_RESOURCE") + ": " + csvPath);
                return 0;
            }

            // Set up a buffered reader...
            iStream = new BufferedReader(new InputStreamReader(fIn));
            if (iStream == null) {
                m_logger.debug(m_msgUtil.getMessage("BASE_ERR_FAILED_TO_OPEN_RESOURCE") + ": " + csvPath);
                return 0;
            }

            // Prepare the column names, types, and values for a table.
            Map<String, COLUMN_TYPE> columns = m_columnMap.get(table);
            // An unmapped table returns 0, not -1, so the caller logs success with zero rows and
            // does not count a failure.
            if (columns == null) {
                m_logger.warn(m_msgUtil.getMessage("ERR_UNKNOWN_TABLE") + ": " + table);
                return 0;
            }

            int nColsExpected = columns.size();

            String[] columnNames = new String[nColsExpected];
            String[] columnValues = new String[nColsExpected];
            COLUMN_TYPE[] columnTypes = new COLUMN_TYPE[nColsExpected];

            Set<Map.Entry<String, COLUMN_TYPE>> columnSet = columns.entrySet();
            Iterator<Map.Entry<String, COLUMN_TYPE>> columnIt = columnSet.iterator();
            Map.Entry<String, COLUMN_TYPE> aColumn;

            // The iteration order of the supplied column map decides which CSV field goes to which
            // column. Field 1 of a row feeds the first key, field 2 the second, and so on. The
            // file layout must follow the map's order, not the table's.
            int n = 0;
            while (columnIt.hasNext()) {
                aColumn = columnIt.next();
                columnNames[n] = aColumn.getKey();
                columnValues[n] = null;
                columnTypes[n++] = aColumn.getValue();
            }

            String record = null;
            int rowNo = 0;
            // Process the input file...
            while ((record = iStream.readLine()) != null) {
                // Trimming makes whitespace-only lines count as blank. rowNo also counts blank and
                // "#" lines, so reported numbers match physical line numbers.
                record = record.trim();

                ++rowNo;

                // Check if we have a blank row.
                if (record.equals("") ||
                    record.length() == 0) {
                    m_logger.warn(m_msgUtil.getMessage("MSG_RECORD_NUMBER") + ": " +
                            Integer.toString(rowNo) + ": " + m_msgUtil.getMessage("BASE_MSG_BLANK") + ": " +
                            m_msgUtil.getMessage("BASE_MSG_SKIPPING"));
                    continue;
                }

                m_logger.debug(m_msgUtil.getMessage("MSG_RECORD_NUMBER") + ": " +
                        Integer.toString(rowNo) + ": " + record);

                // Ignore commented records.
                if (record.startsWith("#")) {
                    continue;
                }

                // Split the record into fields.
                String fields[] = record.split(",", -1);
                if (fields == null) {
                    m_logger.warn(m_msgUtil.getMessage("ERR_ROW_BLANK") + ": " +
                            Integer.toString(rowNo) + " " + m_msgUtil.getMessage("BASE_MSG_SKIPPING"));
                    continue;
                }

                int nColsSeen = fields.length;
                if (!compareCardinality(table, nColsExpected, nColsSeen)) {
                    m_failures++;
                    m_logger.warn(m_msgUtil.getMessage("ERR_INVALID_NUMBER_OF_COLUMN") + ": " +
                            Integer.toString(rowNo) + "-" + m_msgUtil.getMessage("BASE_MSG_EXPECTED") + " " +
                            Integer.toString(nColsExpected + 1) + " " + m_msgUtil.getMessage("BASE_MSG_FOUND") + " " +
                            Integer.toString(nColsSeen) + " " + m_msgUtil.getMessage("BASE_MSG_SKIPPING"));
                    continue;
                }

                // All ready... inputs are prepared and run the insert query.
                int startIndex = getFieldStartIndexInRowTable(table);
                StringBuffer columnList = null;
                StringBuffer params = null;

                // After the cardinality check, fields.length equals nColsExpected + startIndex, so
                // col - startIndex stays within the column arrays. A subclass that overrides
                // either hook must keep this relation.
                for (int col = startIndex; col < fields.length; col++) {
                    // Values are bound as parameters, so single quotes are kept as they are.
                    String sent = fields[col].trim();
                    // Each field is trimmed first, so spaces around a quoted value do not block the
                    // stripping.
                    // Strip enclosing double quotes.
                    if(sent.startsWith("\"") && sent.endsWith("\"")){    
                        String noQuotesSent = sent.substring(1, sent.length()-1);
                        sent = noQuotesSent;
                    }
                    
                    fields[col] = sent;
                    
                    // A field is added to the column list and gets a "?" only when it is
                    // non-empty. getPreparedStatement skips exactly the same null or "" values, so
                    // placeholders and bound values stay aligned. Both tests must change together.
                    if ((fields[col] != null) && !fields[col].equals("")) {
                        if (columnList == null) {
                            columnList = new StringBuffer();
                            columnList.append(columnNames[col - startIndex]);
                            params = new StringBuffer("?");
                        } else {
                            columnList.append("," + columnNames[col - startIndex]);
                            params.append(",?");
                        }
                    }
                    columnValues[col - startIndex] = fields[col];
                }

                // A row whose inserted fields are all empty yields no column list and is counted
                // as a failure.
                if (columnList == null || columnList.equals("")
                        || params == null || params.equals("")) {
                    m_failures++;
                    m_logger.warn(m_msgUtil.getMessage("ERR_INVALID_NUMBER_OF_COLUMN") + "." + " " +
                            m_msgUtil.getMessage("MSG_SKIPPING_RECORD") + ": " +
                            Integer.toString(rowNo));
                    continue;
                }
                StringBuffer insertStatement = new StringBuffer("INSERT INTO " + m_targetDBSchema + "." + table +
                        " " + "(" + columnList.toString() + ")" +
                        " VALUES " + "(" + params.toString() + ")");

                // Create the prepared statement.
                prepStatement = getPreparedStatement(insertStatement.toString(), columnTypes, columnValues);
                // A null statement here covers every failure in getPreparedStatement: no
                // connection, a prepare error, or a value that could not be converted.
                if (prepStatement == null) {
                    m_failures++;
                    m_logger.warn(m_msgUtil.getMessage("ERR_INVALID_PREP_STATEMENT") + "." + " " +
                            m_msgUtil.getMessage("MSG_SKIPPING_RECORD") + ": " + Integer.toString(rowNo));
                    continue;
                }

                // Execute the prepared statement.
                try {
                    prepStatement.executeUpdate();
                    // Only executed inserts are counted. An insert rejected by the database is
                    // logged, but neither counted as a row nor added to m_failures.
                    ++nRows;
                } catch (SQLException se) {
                    m_logger.warn(m_msgUtil.getMessage("ERR_FAILED_EXEC_PREP_STATEMENT") + "." + " " +
                            m_msgUtil.getMessage("MSG_SKIPPING_RECORD") + ": " + Integer.toString(rowNo), se);
                } finally {
                    try {
                        if (prepStatement != null) {
                            prepStatement.close();
                            // The statement is nulled so the outer finally does not close it a
                            // second time.
                            prepStatement = null;
                        }
                    } catch (SQLException se) {
                        m_logger.warn(m_msgUtil.getMessage("CTGCP0003E") + " " +
                                m_msgUtil.getMessage("MSG_SKIPPING_RECORD") + ": " + Integer.toString(rowNo), se);
                    }
                }

                // Reset column values for reuse.
                for (int col = 0; col < columnValues.length; col++) {
                    columnValues[col] = null;
                }
            }
        } catch (FileNotFoundException fe) {
            m_logger.error(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND") + ": " + csvPath);
            m_logger.debug(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND") + ": " + csvPath, fe);
            // -1 tells the caller the file could not be read. reloadTables and updateTables count
            // it in m_failures.
            nRows = -1;
        } catch (IOException ioe) {
            m_logger.error(m_msgUtil.getMessage("BASE_ERR_IO") + ": " + csvPath + ioe.getMessage());
            m_logger.debug(m_msgUtil.getMessage("BASE_ERR_IO") + ": " + csvPath + ioe);
            nRows = -1;
        } finally {
            try {
                // The statement is normally already closed and nulled per row. It is still open
                // here only if an I/O error interrupted the loop after it was created.
                if (prepStatement != null) {
                    prepStatement.close();
                }
                if (iStream != null) {
                    iStream.close();
                }
                if (fIn != null) {
                    fIn.close();
                }
            } catch (Exception e) {
                m_logger.debug(csvPath + ": ", e);
            }
        }
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
        return nRows;
    }

    //
    // This method compares the specified number of expected columns and compares it with the number of columns seen in an input row.
    // At the moment, this is a simple operation but it can be overridden in a subclass to provide more sophisticated behavior.
    // The row table is passed in order to know what adjustments should be made.
    //
    protected boolean compareCardinality(String table, int nColsExpected, int nColsSeen)
    {
        // We expect the number of expected columns to be one less than the number seen in each data row, as the first field is not inserted.
        if (nColsExpected != nColsSeen - 1) {
            return false;
        }
        return true;
    }

    //
    // This method returns what the index in a CSV file row for the first field to be inserted into the target table should be.
    // By default (CSV data), this is 1; subclasses can override it as needed.
    //
    protected int getFieldStartIndexInRowTable(String table)
    {
        return 1;
    }

    /**
     * Create a prepared statement for the given insert statement and column type and values arrays.
     *
     * @param insertStatement
     * @param columnTypes
     * @param columnValues
     * @return the prepared statement (null on an error)
     */
    protected PreparedStatement getPreparedStatement(String insertStatement, COLUMN_TYPE[] columnTypes, String[] columnValues)
    {
        // Get the connection...
        Connection conn = null;
        try {
            // The connection comes from m_targetDB, which startInt connects before any table is
            // loaded.
            conn = m_targetDB.getConnection();
        } catch (TADFDCDBException tfde) {
            return (null);
        }

        PreparedStatement prepStatement = null;

        try {
            m_logger.debug(insertStatement);
            prepStatement = conn.prepareStatement(insertStatement);
        } catch (SQLException se) {
            m_logger.warn(m_msgUtil.getMessage("ERR_FAILED_GET_PREP_STATEMENT") + ": " + insertStatement);
            return null;
        }

        // Set the column values in the order of the insertion/parameters.
        int paramIndex = 1;
        for (int col=0; col < columnValues.length; col++) {

            // Some columns may not have a value.
            if (columnValues[col] == null || columnValues[col].equals("")) {
                continue;
            }

            // Switch on the supported data type
            try {
                switch (columnTypes[col]) {
                case TYPE_INT:
                    // A non-numeric value makes valueOf throw NumberFormatException. The catch-all
                    // below closes the statement and returns null, and the caller then counts the
                    // row as a failure.
                    prepStatement.setInt(paramIndex++, Integer.valueOf(columnValues[col]));
                    break;

                case TYPE_BIGINT:
                    prepStatement.setLong(paramIndex++, Long.valueOf(columnValues[col]));
                    break;

                case TYPE_REAL:
                    prepStatement.setFloat(paramIndex++, Float.valueOf(columnValues[col]));
                    break;

                case TYPE_CHAR:
                case TYPE_VARCHAR:
                    prepStatement.setString(paramIndex++, columnValues[col]);
                    break;

                case TYPE_DATE:
                    // We need to use a java.sql.Date object to set a date in the prepared statement.
                    // The column value from the CSV file is expected as 'mm/dd/yyyy' and is converted
                    // to 'yyyy-mm-dd', where mm is 01 (January) -12 (December) and dd is between 01 and 31.
                    // Use a simple validity check. Unfortunately, the date object isn't overly helpful.
                    boolean isValid = false;
                    String strDate = "";
                    if (Pattern.matches("[0-9][0-9]/[0-9][0-9]/[0-9][0-9][0-9][0-9]", columnValues[col])) {
                        String[] dtComps = columnValues[col].split("/");
                        int m = Integer.valueOf(dtComps[0]);
                        int d = Integer.valueOf(dtComps[1]);
                        int y = Integer.valueOf(dtComps[2]);
                        // This array is indexed by month number 1..12, and index 0 is unused. The
                        // February entry is never read because month 2 is checked separately
                        // above.
                        int[] days = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
                        // The rearranged value is built before validation. Example: "03/15/2020"
                        // becomes "2020-03-15". It is used only if the checks below pass.
                        strDate = dtComps[2] + "-" + dtComps[0] + "-" + dtComps[1];
                        if (m > 0 && m <= 12 && d > 0 && d <= 31) {
                            // Leap-year rule: a year divisible by 4 and not by 100, or divisible
                            // by 400. 29 February is accepted for 2000 and 2024, but not for 1900.
                            if (m == 2) { // February
                                if (y%4 == 0) { // Leap year
                                    if (y%100 != 0) {
                                        if (d <= 29) {
                                            isValid = true;
                                        }
                                    } else if (y%400 == 0) {
                                        if (d <= 29) {
                                            isValid = true;
                                        }
                                    } else if (d <= 28) {
                                        isValid = true;
                                    }
                                }
                                else if (d <= 28) {
                                    isValid = true;
                                }
                            } else if (d <= days[m]) {
                                isValid = true;
                            }
                        }
                    }
                    if (isValid) {
                        prepStatement.setDate(paramIndex++, Date.valueOf(strDate));
                    } else {
                        // Otherwise assume the input format is yyyymmdd.
                        m_logger.debug(m_msgUtil.getMessage("MSG_CONVERTING_DATE") + ": " + columnValues[col]);
                        if (columnValues[col].length() != 8) {
                            m_logger.warn(m_msgUtil.getMessage("BASE_ERR_INVALID_DATE") + ": " + columnValues[col]);
                            try {
                                prepStatement.close();
                            } catch (SQLException ignore) {
                                m_logger.warn(m_msgUtil.getMessage("CTGCP0003E"));
                            }
                            return null;
                        }
                        // Example: "20200315" becomes "2020-03-15". Date.valueOf throws on text it
                        // cannot parse, and that throw is handled by the generic catch below.
                        String date = columnValues[col].substring(0, 4) + "-" + columnValues[col].substring(4, 6)
                                + "-" + columnValues[col].substring(6, 8);
                        prepStatement.setDate(paramIndex++, Date.valueOf(date));
                    }
                    break;

                case TYPE_TIMESTAMP:
                    // Timestamp.valueOf accepts only the JDBC escape form "yyyy-mm-dd
                    // hh:mm:ss[.f...]". Other text throws, and the row is skipped.
                    prepStatement.setTimestamp(paramIndex++, Timestamp.valueOf(columnValues[col]));
                    break;
                default:
                    m_logger.warn(m_msgUtil.getMessage("CTGCP0029E"));
                    ++m_failures;
                    break;
                }
            } catch (SQLException e) {
                m_logger.error(m_msgUtil.getMessage("BASE_ERR_EXCEPTION"), e);
                try {
                    if (prepStatement != null)
                        prepStatement.close();
                } catch (SQLException se) {
                    m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"), se);
                }
                return null;
            } catch (Exception e) {
                m_logger.error(m_msgUtil.getMessage("BASE_ERR_EXCEPTION"), e);
                try {
                    if (prepStatement != null)
                        prepStatement.close();
                } catch (SQLException se) {
                    m_logger.debug(m_msgUtil.getMessage("CTGCP0016E"), se);
                }
                return null;
            }
        }
        return prepStatement;
    }

    /**
     * Erase existing table data.
     *
     * The operation throws an exception on erase failure.
     * The caller catches this exception so that we can populate other tables if needed.
     *
     * @param  table   the table
     * @param  maxKeyValue
     *
     * @throws TADFDCDBException
     */
    protected void erasePreviousData(String table, long maxKeyValue) throws TADFDCDBException
    {
        final String methodName = m_className + "::eraseData";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

        m_logger.info(m_msgUtil.getMessage("MSG_DB_TABLE_ERASING") + ": " + table);

        // The key column comes from the table-to-key map, and maxKeyValue is the maximum taken
        // before the load.
        String delete =  "DELETE FROM " +
                m_targetDBSchema + "." + table + " WHERE " +
                m_tableToKeyMap.get(table) + " <= " + maxKeyValue;

        try {
            m_targetDB.execute(delete);
            m_logger.info(m_msgUtil.getMessage("MSG_DB_TABLE_DONE_ERASE") + ": " + table);
        } catch (TADFDCDBException e) {
            m_logger.error(m_msgUtil.getMessage("ERR_FAILED_ERASE_TABLE") + ": " +
                    table + "." + " " + e.getMessage());
            throw e;
        }
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
    }

    /**
     * Update the tables.
     *
     * @return      the total number of rows updated
     */
    protected int updateTables()
    {
        final String methodName = m_className + "::updateTables";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

        if (m_updateTableMap == null) {
            return 0;
        }

        int numRows = 0;

        for (int i=0; i < m_updateTableMap.length; i++) {

            if (m_updateTableMap[i][0] == null || m_updateTableMap[i][1] == null)
            {
                continue;
            }

            // Update table.
            int nRows = updateTable(m_updateTableMap[i][0], m_updateTableMap[i][1]);
            if (nRows == -1) {
                m_failures++;
            } else {
                // Report success.
                m_logger.info(m_updateTableMap[i][1] + ": " + m_msgUtil.getMessage("MSG_DB_TABLE_ROWS_UPDATED")
                        + ": " + Integer.toString(nRows));
                numRows += nRows;
            }
        }
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
        return numRows;
    }

    /**
     * Update a database table.
     *
     * @param inputFile        the name of the input CSV file
     * @param table             the database table
     * @return                  the number of rows updated in the table
     *                          or -1 on failure
     */
    protected int updateTable(String inputFile, String table)
    {
        final String methodName = m_className + "::updateTable";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + ": " + methodName);

        m_logger.debug(m_msgUtil.getMessage("MSG_UPDATING") + " " + table +
                m_msgUtil.getMessage("BASE_MSG_FROM") + "-" + inputFile);

        // The file's rows are added to the table; unlike a reload, the rows already there stay.
        int nRows = populateTable(inputFile, table);

        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
        return nRows;
    }


}
