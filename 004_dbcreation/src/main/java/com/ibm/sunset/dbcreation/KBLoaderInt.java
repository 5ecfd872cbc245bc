/*
 * Loads CSV sample files from a directory into knowledge-base tables of a given schema over a JDBC
 * connection. A static map from table to ordered column types drives parsing: load walks a fixed
 * list of file/table pairs and hands each to populateTable. populateTable reads one record per
 * line, maps its non-empty fields to columns by position, and builds an INSERT naming only those
 * columns. getPreparedStatement then binds each value with the setter its column type calls for,
 * and the row is executed and its statement closed. RuleDim.csv is routed instead to importRules,
 * which parses a fixed rule layout and inserts in JDBC batches.
 */
package com.ibm.sunset.dbcreation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class KBLoaderInt {
	
	/**
	 * Decides which PreparedStatement setter getPreparedStatement uses for a column; CHAR and
	 * VARCHAR are both bound as strings.
	 */
	public enum COLUMN_TYPE {
			TYPE_INT,
			TYPE_BIGINT,
			TYPE_REAL, 
			TYPE_CHAR,
			TYPE_VARCHAR, 
			TYPE_DATE, 
			TYPE_TIMESTAMP
	};	

	/**
	 * Table name to column name and type; LinkedHashMap keeps insertion order, and that order is
	 * the CSV field order populateTable maps fields onto.
	 */
	private static Map<String,Map<String,COLUMN_TYPE>> s_columnMap = initTableColumnsMap();
	
	/**
	 * Pairs of {CSV file name relative to the samples directory, target table}; load reads exactly
	 * these files, in this order.
	 */
	private static String[][] s_csvToTableMap = initCSVToTableMap(); 
	
	/**
	 * Used for every prepare call; this class never closes it.
	 */
	private Connection m_dbConnection;
	
	private String m_schema;
	private Logger m_logger;
	
	public KBLoaderInt(Connection connection, String schema, Logger logger) {
		m_dbConnection = connection;
		m_schema = schema;
		m_logger = logger;
	}
	
	/**
	 * @return the columns of each knowledge-base table, in CSV field order (shared with the KB loader)
	 */
	public static Map<String,Map<String,COLUMN_TYPE>> getTableColumnsMap() {
		return s_columnMap;
	}

	/**
	 * The order of the put calls for each table defines column positions, so reordering them
	 * shifts every CSV field into a different column.
	 */
	private static Map<String,Map<String,COLUMN_TYPE>> initTableColumnsMap() {
		Map<String,Map<String,COLUMN_TYPE>> tableColumnsMap = new LinkedHashMap<String,Map<String,COLUMN_TYPE>>();
		
		Map<String,COLUMN_TYPE>columnMap = new LinkedHashMap<String,COLUMN_TYPE>();
		
		columnMap.put("VENDOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SERVER_DESCRIPTION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MODEL", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("FAMILY", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR_SPEED_MHZ", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CHIPS", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CORES", COLUMN_TYPE.TYPE_INT);
		columnMap.put("RPE2", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("OLTP_RPE", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("OS", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("DATE", COLUMN_TYPE.TYPE_DATE);
		columnMap.put("UVALUES", COLUMN_TYPE.TYPE_INT);
		columnMap.put("HEIGHT_MM", COLUMN_TYPE.TYPE_INT);
		columnMap.put("WIDTH_MM", COLUMN_TYPE.TYPE_INT);
		columnMap.put("DEPTH_MM", COLUMN_TYPE.TYPE_INT);
		columnMap.put("MAX_HEAT_MBTU", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("MAX_POWER_WATTS", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("NOTES", COLUMN_TYPE.TYPE_VARCHAR);

		// All three table names share one inner map instance, so a change made through one of them
		// affects all three.
		tableColumnsMap.put("KBS_IDEAS_RISC_IPF", columnMap);
		tableColumnsMap.put("KBS_IDEAS_X86_IPF", columnMap);
		tableColumnsMap.put("KBS_IDEAS_OTHER", columnMap);		
		

		// A fresh map per table, so the puts that follow do not alter the tables registered above.
		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();
		
		columnMap.put("TYPE_FEATURE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("IDEAS_MODEL", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("DESCRIPTION", COLUMN_TYPE.TYPE_VARCHAR);

		tableColumnsMap.put("KBS_IDEAS_RPE_MODEL", columnMap);
		
		
		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("MODEL_DESCRIPTION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("VENDOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MODEL", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR_SPEED_MHZ", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CHIPS", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CORES", COLUMN_TYPE.TYPE_INT);

		tableColumnsMap.put("KBS_SERVER_MODEL_CATALOG", columnMap);

		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("HYPERVISOR_TYPE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HYPERVISOR_VERSION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("CPU_CORES_RANGE_LOWER", COLUMN_TYPE.TYPE_INT);
		columnMap.put("CPU_CORES_RANGE_UPPER", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PERCENTAGE_CPU_OVERHEAD", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PERCENTAGE_MEMORY_OVERHEAD", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PERCENTAGE_NETWORK_OVERHEAD", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PERCENTAGE_INTERNAL_DISK_OVERHEAD", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PERCENTAGE_DISK_IO_OVERHEAD", COLUMN_TYPE.TYPE_INT);
		columnMap.put("APPLICATION_TYPE", COLUMN_TYPE.TYPE_VARCHAR);

		tableColumnsMap.put("KBS_VIRTUALIZATION_OVERHEAD", columnMap);

		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("FP_PVU_PK", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("VENDOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SERVER_DESCRIPTION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MODEL", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("FAMILY", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR_SPEED_MHZ", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CHIPS", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CORES", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PVUS_PER_CORE", COLUMN_TYPE.TYPE_INT);
		columnMap.put("SERVER_COST", COLUMN_TYPE.TYPE_INT);
		columnMap.put("ANNUAL_MAINTENANCE_COST", COLUMN_TYPE.TYPE_INT);
		columnMap.put("MEMORY_STANDARD", COLUMN_TYPE.TYPE_INT);
		columnMap.put("MEM_PRICE_PER_GB", COLUMN_TYPE.TYPE_INT);
		columnMap.put("LIFE_CYCLE", COLUMN_TYPE.TYPE_INT);
		columnMap.put("NOTES", COLUMN_TYPE.TYPE_VARCHAR);

		tableColumnsMap.put("KBS_FP_PVU", columnMap);

		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("FP_HYPERVISOR_PK", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("HYPERVISOR_TYPE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HYPERVISOR_VERSION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HYPERVISOR_COST_PER_PROCESSOR", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("HYPERVISOR_COST_PER_PVU", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("ANNUAL_MAINTENANCE", COLUMN_TYPE.TYPE_BIGINT);

		tableColumnsMap.put("KBS_FP_HYPERVISOR", columnMap);

		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("FP_CUSTOMER_SPECIFIC_PK", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("COOLING_COST_SOURCE", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("COOLING_COST_TARGET", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("POWER_COST_SOURCE", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("POWER_COST_TARGET", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("RACK_HEIGHT_U", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("SQUAREFEET_PER_RACK", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("FLOORSPACE_COST_SOURCE", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("FLOORSPACE_COST_TARGET", COLUMN_TYPE.TYPE_REAL);
		columnMap.put("RACK_OCCUPANCY_SOURCE", COLUMN_TYPE.TYPE_INT);
		columnMap.put("RACK_OCCUPANCY_TARGET", COLUMN_TYPE.TYPE_INT);

		tableColumnsMap.put("KBS_FP_CUSTOMER_SPECIFIC", columnMap);
		
		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("GUID", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HOST_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("IP_ADDRESS", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("FQDN", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SERVER_POOL_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("DATA_CENTER_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("NUM_CPUS", COLUMN_TYPE.TYPE_INT);
		columnMap.put("CPU_SPEED", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("CPU_CORES_INSTALLED", COLUMN_TYPE.TYPE_INT);
		columnMap.put("CPU_CORES_ENABLED", COLUMN_TYPE.TYPE_INT);
		columnMap.put("MEMORY_LIMIT", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("MEMORY_INSTALLED", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("MANUFACTURER", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MODEL", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SERIAL_NUMBER", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SIGNATURE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("ARCHITECTURE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SYSTEM_SHORT_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MANAGED_SYSTEM_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MAX_POWER", COLUMN_TYPE.TYPE_INT);
		columnMap.put("TIMEZONE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HYPERVISOR_TYPE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HYPERVISOR_VERSION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("HYPER_THREADING_CAPABLE", COLUMN_TYPE.TYPE_CHAR);
		columnMap.put("HYPER_THREADING_ENABLED", COLUMN_TYPE.TYPE_CHAR);
		columnMap.put("IS_VIRTUALIZED", COLUMN_TYPE.TYPE_CHAR);
		columnMap.put("BIOS_DATE", COLUMN_TYPE.TYPE_DATE);
		columnMap.put("DATA_SOURCE", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("LAST_EDIT_TIMESTAMP", COLUMN_TYPE.TYPE_TIMESTAMP);
		columnMap.put("OPERATING_SYSTEM_VERSION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("OPERATING_SYSTEM_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("ENCLOSURE_PK", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("MATCHED_SERVER_CATALOG_PK", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("NUMBER_OF_NICS", COLUMN_TYPE.TYPE_INT);
		columnMap.put("DISPLAY_NAME", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("NUMBER_OF_VMS", COLUMN_TYPE.TYPE_INT);

		// This table and several others have no entry in s_csvToTableMap, so load never fills
		// them; only a direct populateTable call does.
		tableColumnsMap.put("CFG_PHYSICAL_SERVER", columnMap);

		columnMap = new LinkedHashMap<String,COLUMN_TYPE>();

		columnMap.put("VENDOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("SERVER_DESCRIPTION", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("FAMILY", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("PROCESSOR_SPEED_MHZ", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CHIPS", COLUMN_TYPE.TYPE_INT);
		columnMap.put("PROCESSOR_CORES", COLUMN_TYPE.TYPE_INT);
		columnMap.put("CPU_BENCHMARK_CAPACITY", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("CPU_OLTP_BENCHMARK_CAPACITY", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("OS", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("DATE", COLUMN_TYPE.TYPE_DATE);
		columnMap.put("UVALUES", COLUMN_TYPE.TYPE_INT);
		columnMap.put("HEIGHT_MM", COLUMN_TYPE.TYPE_INT);
		columnMap.put("WIDTH_MM", COLUMN_TYPE.TYPE_INT);
		columnMap.put("DEPTH_MM", COLUMN_TYPE.TYPE_INT);
		columnMap.put("MAX_HEAT_BTU", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("MAX_POWER_WATTS", COLUMN_TYPE.TYPE_BIGINT);
		columnMap.put("NOTES", COLUMN_TYPE.TYPE_VARCHAR);
		columnMap.put("MODEL", COLUMN_TYPE.TYPE_VARCHAR);

		tableColumnsMap.put("USER_DEFINED_BENCHMARK", columnMap);
		
		return tableColumnsMap;
	}
	
	private static String[][] initCSVToTableMap() {
		String[][] csvToTableMap = {{"SERVER_MODEL_CATALOG.csv", "KBS_SERVER_MODEL_CATALOG"},
									{"VIRTUALIZATION_OVERHEAD.csv", "KBS_VIRTUALIZATION_OVERHEAD"},
									{"RuleDim.csv", "RULEDIM"},
									{"USER_DEFINED_BENCHMARK.csv", "USER_DEFINED_BENCHMARK"}
		};
		return csvToTableMap;
	}
	
	/**
	 * Returns false only when the directory is missing; the per-file results of populateTable are
	 * discarded, so a missing or unreadable file is logged and load still returns true.
	 */
	public boolean load(String samplesDirName) {
		
		m_logger.info("Populating knowledgebase");
		
		File sampleDirFd = new File(samplesDirName);
		if (!sampleDirFd.isDirectory()) {
			m_logger.error("Directory: " + samplesDirName + "missing. " + "Cannot load knowledge base samples.");
			return false;
		}
		
		int i;
		for (i=0; i < s_csvToTableMap.length; i++) {
			// For example load("samples") on a Unix-like system reads
			// "samples/SERVER_MODEL_CATALOG.csv" first.
			String sampleFile = samplesDirName + File.separator + s_csvToTableMap[i][0];
			populateTable(sampleFile, s_csvToTableMap[i][1]);
		}
		
		m_logger.info("Knowledgebase population successful");
		return true;
	} 
	
	/**
	 * Returns the number of rows inserted, or -1 for an unknown table, a missing file or a read
	 * error; skipped or failed rows are not counted, and rows inserted before a mid-file read
	 * error stay inserted.
	 */
	protected int populateTable(String csvPath, String table) {
		
		String methodName = "populateTable";
		m_logger.trace("Entering: " + methodName);
		m_logger.trace("Populating " + table + " from " + csvPath);
		
		int nRows = 0;
		int rowNo = 0;

		// Any path containing this name goes to importRules whatever the table argument, and the
		// result is that method's count.
		if (csvPath.indexOf("RuleDim.csv") != -1) {
			// Rule insertions need to be treated differently
			return importRules(csvPath);
		}
		
		FileInputStream fIn = null;
		BufferedReader iStream = null;
		PreparedStatement prepStatement = null;
		
		try {
			// Open file for reading
			fIn = new FileInputStream(csvPath);
			if (fIn == null) {
				m_logger.debug("Failed to open: " + csvPath);
				return -1;
			}
			iStream = new BufferedReader(new InputStreamReader(fIn));
			if (iStream == null) {
				m_logger.debug("Failed to open resource: " + csvPath);
				return -1;
			}
			
			// Checked after the file is opened, so an unknown table still reaches the finally
			// block that closes the reader.
			Map<String,COLUMN_TYPE> columns = s_columnMap.get(table);
			if (columns == null) {
				m_logger.debug("Invalid table: " + table + ". Skipping.");
				return -1;
			}
			
			// Extract cardinality of table and column names 
			int nColsExpected = columns.size();
			// Parallel arrays indexed by column position; columnValues is reused for every record
			// and cleared after each one.
			String[] columnNames = new String[nColsExpected];
			String[] columnValues = new String[nColsExpected];
			COLUMN_TYPE[] columnTypes = new COLUMN_TYPE[nColsExpected]; 
			int n = 0;
			Set<Map.Entry<String, COLUMN_TYPE>> columnSet = columns.entrySet();
			Iterator<Map.Entry<String, COLUMN_TYPE>> columnIt = columnSet.iterator();
			while (columnIt.hasNext()) {
				Map.Entry<String, COLUMN_TYPE> aColumn = columnIt.next();
				columnNames[n] = aColumn.getKey();
				columnValues[n] = null;
				columnTypes[n++] = aColumn.getValue();
			}
			
			String record = null;
			
			// One line is one record; fields are split on every comma, so a quoted value
			// containing a comma spreads across several fields.
			while ((record = iStream.readLine()) != null) {
				record = record.trim();
			
				// Count records
				rowNo++;
				
				// Skip empty record
				if (record.equals("") || record.length() == 0) {
					m_logger.trace("Record number: " + Integer.toString(rowNo) + ": " + "blank. Skipping.");
					continue;
				}
				
				m_logger.trace("Record number: " + Integer.toString(rowNo) + ": " + record);
				
				// Skip comments
				if (record.startsWith("#")) {
					continue;
				}
				
				// Fields separated by commas
				String[] fields = record.split(",", -1);
				if (! compareCardinality(table, nColsExpected, fields.length)) {
					fields = record.split(",");
				}
				if (fields == null) {
					m_logger.trace("Blank record: " + Integer.toString(rowNo) + " Skipping.");
					continue;
				}
				
				int nColsSeen = fields.length;

				// For a non-FP table with 7 columns, such as KBS_SERVER_MODEL_CATALOG, a record
				// needs 8 fields, because the first field is dropped by the start index below.
				if (! compareCardinality(table, nColsExpected, nColsSeen)) {
					// Records wrapped in leading and trailing commas are accepted
					if (nColsExpected - nColsSeen == 2 && record.startsWith(",") && record.endsWith(",")) {
						;
					}
					else {
						m_logger.debug("Invalid number of columns in record: : " + Integer.toString(rowNo) + 
									   " Expected: " + Integer.toString(nColsExpected) +
									   " Found: " + Integer.toString(nColsSeen) +
									   " Skipping.");
						continue;
					}
				}

				
				// Non-FP tables start at field 1 and ignore field 0; the three FP tables map field
				// 0 onto their first (PK) column.
				int startIndex = getFieldStartIndexInRowTable(table);
				
				// Construct insert statement
				StringBuffer columnList = null;
				StringBuffer params = null;
				
				// Column names and "?" markers are appended in the same position order in which
				// getPreparedStatement later binds non-empty columnValues, which is what keeps
				// parameter indices aligned with the column list.
				for (int fieldIndex = startIndex; fieldIndex < fields.length; fieldIndex++) {
					
					// Trim surrounding spaces
					String token = fields[fieldIndex].trim();
					
					// Values are bound as parameters, so single quotes are kept as they are
					
					// Remove any double quotes surrounding the value
					if (token.startsWith("\"") && token.endsWith("\"")) {
						String sQd = token.substring(1, token.length()-1);
						token = sQd;
					}
					
					fields[fieldIndex] = token;
					
					// Skip empty fields
					if (fields[fieldIndex] != null && !fields[fieldIndex].equals("")) {
						if (columnList == null) {
							columnList = new StringBuffer();
							columnList.append(columnNames[fieldIndex - startIndex]);
							params = new StringBuffer();
							params.append("?");
						}
						else {
							columnList.append("," + columnNames[fieldIndex - startIndex]);
							params.append(",?");
						}
					}
					// Empty strings are stored too; getPreparedStatement skips them exactly as the
					// column list did.
					columnValues[fieldIndex - startIndex] = fields[fieldIndex];
				}

				if (columnList == null) {
					m_logger.debug("No values in record: " + Integer.toString(rowNo) + " Skipping.");
					continue;
				}
				// Schema and table are concatenated into the SQL text; only the field values go
				// through parameters.
				StringBuffer insertStatement = new StringBuffer("INSERT INTO " +  m_schema + "." + table + " " + "(" +
								                                columnList.toString() + ")" + " VALUES " + "(" + params.toString() + ")");
				
				// A new statement is prepared for each row; null means the prepare failed or a
				// value did not parse for its column type.
				prepStatement = getPreparedStatement(insertStatement.toString(), columnTypes, columnValues);
				if (prepStatement == null) {
					m_logger.debug("Failed to get PreparedStatement. Skipping record: " + Integer.toString(rowNo));
					continue;
				}
				
				// A failed insert is logged and only this record is lost; reading continues with
				// the next line.
				try {
					prepStatement.executeUpdate();
					nRows++;		
				}
				catch (SQLException e) { 
					m_logger.debug("Failed to execute PreparedStatement. Skipping record: : " + Integer.toString(rowNo), e);
				}
				finally {
					// Nulled after closing so the outer finally does not close the same statement
					// again.
					try {
						if (prepStatement != null) {
							prepStatement.close();
							prepStatement = null;
						}
					}
					catch (SQLException e) {
						m_logger.debug("Failed to release resources for record: : " + Integer.toString(rowNo), e);
					}		
				}
				
				// Without this reset, a later record with fewer fields, such as the comma-wrapped
				// case above, would bind values left over from this record in its trailing
				// columns.
				for (int valueIndex = 0; valueIndex < columnValues.length; valueIndex++) {
					columnValues[valueIndex] = null;
				}
			} 
			
		} catch (FileNotFoundException e) {
			m_logger.debug("File not found: " + csvPath);
			m_logger.debug("File not found: " + csvPath, e);
			nRows = -1;
		} catch (IOException e) {
			m_logger.debug("IO errors for: " + csvPath + ": " + e.getMessage());
			m_logger.debug("IO errors for: " + csvPath + ": " + e);
			nRows = -1;
		}
		finally {
			// Covers every exit path, including the early returns inside the try.
			try {
				if (prepStatement != null) {
					prepStatement.close();
				}
				if (iStream != null) {
					iStream.close();
				}
				if (fIn != null) {
					fIn.close();
				}
			}
			catch (Exception e) {
				m_logger.debug(csvPath + ": ", e);
			}
		}
		
		m_logger.trace("Populated: " + table);
		m_logger.trace("Exiting: " + methodName);
		return nRows;
	}
	
	
	/**
	 * Returns the number of rows added to batches; on an SQL error, a bad priority or a missing
	 * file it returns the count reached so far, which can include rows whose batch was never
	 * executed or failed.
	 */
	private int importRules(String ruleCSV) {
		m_logger.trace("Populating RULEDIM from " + ruleCSV);
		
		int insertCount = 0;
		int nInserts = 0;
		
		try {
			// Rows are sent every 1000 additions; the remainder is sent after the loop.
			int batchSize = 1000;
			
		FileInputStream fis = new FileInputStream(ruleCSV);
		if (fis == null) {
			m_logger.debug("Failed to open resource: " + ruleCSV);
			return nInserts;
		}
		BufferedReader dis = new BufferedReader(new InputStreamReader(fis));
		
		// Column order here fixes the parameter indices 1 to 7 used by the setters below.
		String insertStatement = new String("insert into " + m_schema + "." + "RULEDIM" + " " + "(" +
                "RULENAME" + "," +
                "PRIORITY" + "," +
                "SOURCE" + "," +
                "ISACTIVE" + "," +
                "RULETYPE" + "," +
                "NOTES" + "," +
                "RULEXML" + ")" +
                " VALUES " + "(" +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?" +
                ")");
		
		PreparedStatement insertPreparedStmt = null;
		try {
			m_logger.trace(insertStatement.toString());
			insertPreparedStmt = m_dbConnection.prepareStatement(insertStatement );
			String record = null;
			
			while ((record = dis.readLine()) != null) {
				
				record = record.trim();
				
				// Skip empty record
				if (record.length() > 0) {
					
					// StringTokenizer returns no empty tokens, so an empty field such as ",,"
					// shifts later values left; a line with fewer than six tokens makes nextToken
					// throw NoSuchElementException, which is not caught here.
					StringTokenizer st = new StringTokenizer(record, ",");
					String ruleName = st.nextToken().trim();
					
					// Values longer than two characters lose their first and last characters, the
					// surrounding quotes, so "\"R1\"" becomes R1; shorter values are kept as they
					// are.
					if (ruleName.length() > 2) {
						ruleName = ruleName.substring(1, ruleName.length()-1);
					}
					
					String priorityString = st.nextToken();
					
					int priority;
					try {
						priority = Integer.parseInt(priorityString.trim());
					}
					catch (NumberFormatException e) {
						m_logger.debug("Exception encountered: ", e);
						return nInserts;
					}
					
					String source = st.nextToken().trim();
					
					if (source.length() > 2) {
						source = source.substring(1, source.length()-1);
					}
					
					String isActive = st.nextToken().trim();
					
					if (isActive.length() > 2) {
						isActive = isActive.substring(1, isActive.length()-1);
					}
					
					String ruleType = st.nextToken().trim();
					if (ruleType.length() > 2) {
						ruleType = ruleType.substring(1, ruleType.length()-1);
					}
					
					String notes = st.nextToken().trim();
					if (notes.length() > 2) {
						notes = notes.substring(1, notes.length()-1);
					}
					
					// The XML is cut from the raw record rather than from tokens, because it can
					// contain commas; it runs from the first "<?xml" to before the final
					// character, and a record without "<?xml" makes substring throw.
					String ruleXML = record.substring(record.indexOf("<?xml"), record.length()-1);
					
					
					// Validate ruletype
					if (validateRuleType(ruleType)) {
					
						insertPreparedStmt.setString(1, ruleName);
						insertPreparedStmt.setInt(2, priority);
						insertPreparedStmt.setString(3, source);
						insertPreparedStmt.setString(4, isActive);
						insertPreparedStmt.setString(5, ruleType);
						insertPreparedStmt.setString(6, notes);
						insertPreparedStmt.setString(7, ruleXML);
						insertPreparedStmt.addBatch();
						insertCount++;
						nInserts++;
						
						if (insertCount == batchSize) {
							m_logger.trace("Executing batch...");
							insertPreparedStmt.executeBatch();
							insertPreparedStmt.clearBatch();
							insertCount = 0;
						}
					}
					else
						m_logger.debug("Invalid rule type: " + ruleType + ". Skipping.");
				}
			}
			
			if (insertCount > 0) {
				m_logger.trace("Executing batch...");
				insertPreparedStmt.executeBatch();
				insertPreparedStmt.clearBatch();
				insertCount = 0;
			}
		} catch (BatchUpdateException bue) {
			
			m_logger.debug("Exception encountered while executing batch: ", bue);
			if (bue.getMessage() != null)
				m_logger.debug(bue.getMessage());
			SQLException ex = bue.getNextException ();
			while (ex != null) {
				m_logger.debug("Exception encountered: ");
				if (bue.getMessage() != null)
					m_logger.debug(ex.getMessage());
				m_logger.debug("SQL State: " + ex.getSQLState());
				m_logger.debug("SQL Code: " + ex.getErrorCode());             
			    ex = ex.getNextException ();
			}
			return nInserts;
		} catch (SQLException se) {
			m_logger.debug("Exception encountered: ", se);
			if (se.getMessage() != null)
				m_logger.debug(se.getMessage());
			return nInserts;
		} finally {
			try {
				if (insertPreparedStmt != null)
					insertPreparedStmt.close();
			}
			catch (SQLException e) {
				m_logger.debug("Failed to release resources for: " + ruleCSV, e);
			}
			try {
				// Closing the reader also closes the underlying FileInputStream.
				dis.close();
			}
			catch (IOException e) {
				m_logger.debug("IO Error while closing: RuleDim.csv");
			}
		}
	} catch (FileNotFoundException e) {
		m_logger.debug("Could not find: RuleDim.csv");
		return nInserts;
	} catch (IOException e) {
		m_logger.debug("IO Error while accessing: RuleDim.csv");
		return nInserts;
	}
		
		m_logger.trace("Rules imported successfully");
	return nInserts;
}

	/**
	 * Case-insensitive match against a fixed list of ten names, so "colocation" is accepted as
	 * "Colocation".
	 */
	private boolean validateRuleType(String ruleTypeString) {
		
		m_logger.trace("Validating rule type: " + ruleTypeString);
		String[] ruleTypesArray = {
									"Migration Eligibility",
									"Migration Type Selection",
									"Application Selection",
									"OS Selection",
									"Platform Selection",
									"Configuration Selection",
									"Colocation",
									"Boundary",
									"Utilization",
									"Application Sizing"
																};
		
		for (int i = 0; i < ruleTypesArray.length; i++) {
			if (ruleTypesArray[i].equalsIgnoreCase(ruleTypeString)) {
				m_logger.trace("Validated rule type: " + ruleTypeString);
				return true;
			}
		}

		m_logger.trace("Validated rule type: " + ruleTypeString);
		return false;
	}
	
	/**
	 * FP tables need exactly one field per column; every other table needs one extra leading
	 * field, for example 20 fields for the 19-column KBS_IDEAS tables.
	 */
	protected boolean compareCardinality(String table, int nColsExpected, int nColsSeen) {
		
		if (table.equalsIgnoreCase("KBS_FP_PVU")
			|| table.equalsIgnoreCase("KBS_FP_HYPERVISOR")
			|| table.equalsIgnoreCase("KBS_FP_CUSTOMER_SPECIFIC")) {
			if (nColsExpected == nColsSeen)
				return true;
			else 
				return false;
		}
		else {
			if (nColsExpected == nColsSeen - 1)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Must list the same tables as compareCardinality, or fields will be shifted against the
	 * column count that check assumed.
	 */
	protected int getFieldStartIndexInRowTable(String table) {
		
		if (table.equalsIgnoreCase("KBS_FP_PVU")
			|| table.equalsIgnoreCase("KBS_FP_HYPERVISOR")
			|| table.equalsIgnoreCase("KBS_FP_CUSTOMER_SPECIFIC"))
			return 0;
		else
			return 1;
	}
	
	/**
	 * Returns a statement ready to execute, which the caller must close, or null after closing it
	 * itself when the prepare, a setter or a value conversion fails; values are bound in array
	 * order, skipping null and empty entries.
	 */
	protected PreparedStatement getPreparedStatement(String insertStatement, COLUMN_TYPE[] columnTypes, String[] columnValues) {
		
		PreparedStatement prepStatement = null;
		
		// Build PreparedStatement 
		try {

			m_logger.trace(insertStatement.toString());
			prepStatement = m_dbConnection.prepareStatement(insertStatement);
		} catch (SQLException e) {
			m_logger.debug("Failed to get PreparedStatement for: " + insertStatement);
			return null;
		}

		try {
			int paramIndex = 1;
			for (int i = 0; i < columnValues.length; i++) {
			
				// Set values in PreparedStatement
				if (columnValues[i] != null && !columnValues[i].equals("")) {

					// Number parsing and Date.valueOf/Timestamp.valueOf throw unchecked
					// exceptions. These are caught below, and the row is skipped.
					switch (columnTypes[i]) {
						case TYPE_INT:
							// Integer.valueOf throws NumberFormatException, an
							// IllegalArgumentException, for text such as "12.5"; the catch below
							// turns this into a null result.
							int int_val = Integer.valueOf(columnValues[i]);
							prepStatement.setInt(paramIndex++, int_val);
							break;
	
						case TYPE_BIGINT:
							long lval = Long.valueOf(columnValues[i]);
							prepStatement.setLong(paramIndex++, lval);
							break;
	
						case TYPE_REAL:
							// REAL values go through float, so they keep only float precision.
							float real_val = Float.valueOf(columnValues[i]);
							prepStatement.setFloat(paramIndex++, real_val);
							break;
	
						case TYPE_CHAR:
						case TYPE_VARCHAR:
							prepStatement.setString(paramIndex++, columnValues[i]);
							break;
	
						case TYPE_DATE:
							boolean isValid = false;
							String strDate = null;
							// Validate date. If not valid, convert and insert
							if (Pattern.matches("[0-9][0-9]/[0-9][0-9]/[0-9][0-9][0-9][0-9]", columnValues[i])) {
								// Validate date
								// MM/DD/YYYY
								
								String[] dtComps = columnValues[i].split("/");
								
								int m = Integer.valueOf(dtComps[0]);
								int d = Integer.valueOf(dtComps[1]);
								int y = Integer.valueOf(dtComps[2]);

								// Index 0 is unused so months 1 to 12 index directly; February is
								// decided by the leap-year branch instead.
								int[] days = {0,31,28,31,30,31,30,31,31,30,31,30,31};
								
								strDate = dtComps[2] + "-" + dtComps[0] + "-" + dtComps[1];
							
								if (m > 0 && m <= 12 && d > 0 && d <= 31) {
								    if( m==2 ){
								        // Gregorian rule: "02/29/2000" is valid because 2000
								        // divides by 400, while "02/29/1900" is rejected because
								        // 1900 divides by 100 but not by 400.
								        if(y%4==0) {
								            if(y%100!=0) {
								               if(d<=29) {
								                   isValid = true;
								               }
								            }
								            else {
							                    if(y%400==0) {
							                       if(d<=29) {
							                           isValid = true;
							                       }
								               }
							                    else if (d<=28) {
							                       isValid = true;
							                    }
								            }
								        }
								        else {
								            if( d<=28 ) {
								                isValid = true;
								            }
								        }
								    }
								    else
								    if(d<=days[m]) {
							            isValid = true;
								    }
							    }
							}
							
							if (isValid) {
								prepStatement.setDate(paramIndex++, Date.valueOf(strDate));
							}
							else {
								// Any value that fails the check above must be exactly eight
								// characters read as YYYYMMDD, so "20110315" becomes 2011-03-15; a
								// rejected "02/29/1900" has ten characters and yields null.
								m_logger.trace("Converting date: " + columnValues[i]);
								
								// Date is in the format century (2 digits) + yymmdd
								if (columnValues[i].length() != 8) {
									m_logger.debug("Invalid date: " + columnValues[i]);
									
									try {
										prepStatement.close();
									}
									catch (SQLException e) {
										m_logger.debug("Failed to release resources for: " + insertStatement);
									}		
									return null;
									
								}
								
								// Non-digit text here makes Date.valueOf throw
								// IllegalArgumentException, which is caught below.
								String date = columnValues[i].substring(0, 4) + "-" +
										      columnValues[i].substring(4, 6) + "-" +
										      columnValues[i].substring(6, 8);
								
								prepStatement.setDate(paramIndex++, Date.valueOf(date));
							}
							break;
	
						case TYPE_TIMESTAMP:
							// Timestamp.valueOf needs the JDBC form yyyy-mm-dd hh:mm:ss with
							// optional fractional seconds and throws IllegalArgumentException
							// otherwise.
							prepStatement.setTimestamp(paramIndex++, Timestamp.valueOf(columnValues[i]));
							break;
	
						default:
							m_logger.debug("Invalid data type. Skipping.");
							break;
					}
				}
			}
		} catch (SQLException e) {
			m_logger.debug("Exception encountered: ", e);
			try {
				if (prepStatement != null)
					prepStatement.close();
			}
			catch (SQLException se) {
				m_logger.debug("Failed to close PreparedStatement. Exception: ", se);
			}
			return null;
		} catch (IllegalArgumentException e) {
			m_logger.debug("Invalid value for: " + insertStatement, e);
			try {
				prepStatement.close();
			}
			catch (SQLException se) {
				m_logger.debug("Failed to close PreparedStatement. Exception: ", se);
			}
			return null;
		}
		
		return prepStatement;
	}
}
