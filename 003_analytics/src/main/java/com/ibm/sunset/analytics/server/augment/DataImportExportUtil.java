/*
 * Exports inventory objects from the DMStore inventory view as a quoted CSV file zipped in a
 * directory, and imports such a zipped CSV back into the inventory. Export reads an IDMIterator
 * for object type 1 or 2, writes a header with TAG_TYPE and TAG_NAME left out and tag names
 * appended, then one line per row, and zips the CSV. Import unzips the archive, loads the current
 * rows keyed by their first column, parses each CSV line with customSplit and
 * stripLeadingAndTrailingQuotes, checks keys, lengths and capacity, and saves column and tag
 * triples through updateObjectsByType. Upload collects the numbers of rows it could not save
 * instead of stopping at the first bad one.
 */
package com.ibm.sunset.analytics.server.augment;

import com.ibm.sunset.analytics.server.misc.Initializer;
import com.ibm.sunset.analytics.server.placement.common;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMDictionary;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.api.IDMIterator;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCBusinessLogicException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state, so a new instance per call is enough, as the static helpers near the
 * end do.
 */
public class DataImportExportUtil {
	/**
	 * Export writes and upload reads the same CSV names, so an archive from export can be uploaded
	 * as long as the names inside the zip are kept.
	 */
	private static final String PHYSICAL_SERVER_CSV_FILE_NAME = "PhysicalServerData.csv";
	private static final String VIRTUAL_MACHINE_CSV_FILE_NAME = "VirtualMachineData.csv";
	private static final String PS_README_FILE_NAME = "ReadMePhysicalServerData.txt";
	private static final String VM_README_FILE_NAME = "ReadMeVirtualMachineData.txt";
	/**
	 * One logger shared by every instance, under the "Analytics" category.
	 */
	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	/**
	 * Exports physical servers (object type 1) into dirPath and zips the CSV as zipFileName.
	 */
	public void exportPhysicalServerDataCSV(String dirPath, String zipFileName) throws TADfDCApiException {
		
		// The filter keeps only servers whose HOST_NAME in ANL_INVENTORY_V is not
		// DUMMY_PHYSICAL_SERVER, by selecting their keys in a subquery.
		StringBuffer filter = new StringBuffer();
		filter.append("PHYSICAL_SERVER_PK").append(" IN (") 
			.append("SELECT ").append("PHYSICAL_SERVER_PK") 
			.append(" FROM ").append("ANL_INVENTORY_V") 
			.append(" WHERE ").append("HOST_NAME") 
			.append(" <> '").append("DUMMY_PHYSICAL_SERVER").append("')"); 
		
		exportViewDataAsCSV(DMStore.getInstance().getInventory().getObjectsByType(1, filter.toString(), 0), dirPath, PHYSICAL_SERVER_CSV_FILE_NAME, PS_README_FILE_NAME, zipFileName, true, true );
	}

	public void exportVirtualMachineDataCSV(String dirPath, String zipFileName) throws TADfDCApiException {
		// Virtual machines (object type 2) are exported with no filter, so every row the inventory
		// returns is written.
		exportViewDataAsCSV( DMStore.getInstance().getInventory().getObjectsByType(2, null, 0),dirPath, VIRTUAL_MACHINE_CSV_FILE_NAME, VM_README_FILE_NAME, zipFileName, true, true );
	}
	
	/**
	 * Writes the iterator's rows to dirPath/csvFileName and then zips that file. The iterator is
	 * closed here in every path once it is non-null, so callers must not reuse it.
	 */
	protected void exportViewDataAsCSV( IDMIterator it, String dirPath, String csvFileName, String readmeFileName, String zipFileName, boolean includeTags, boolean createHeader ) throws TADfDCApiException {
		if (it == null) {
			m_logger.error(DataImportExportUtil.class, "Iterator is null");
			throw new TADfDCApiException("CTGCP0052E", AnalyticsInternationalization.displayValue("CTGCP0052E"));			
		}
		// Column names come from the iterator. Each row from next() is expected to hold values in
		// this order with TAG_TYPE and TAG_NAME left out, followed by tag values.
		String[] columns = it.getAttributes();
		if (columns == null) {
			m_logger.error(DataImportExportUtil.class,"Failed to get attributes.");
			throw new TADfDCApiException("CTGCP0052E", AnalyticsInternationalization.displayValue("CTGCP0052E"));
		}
		int nColumns = columns.length;
		int nTags = 0;
		String tags[] = null;
		StringBuffer header = new StringBuffer();
		boolean appendComma = false;
		// Header example: columns [PK, HOST_NAME, TAG_TYPE, TAG_NAME] and tags [Owner] give
		// "PK,HOST_NAME,Owner".
		if( createHeader ){			
			for( int i=0;i<nColumns;i++){
				String column = columns[i];
				if( !column.equalsIgnoreCase("TAG_TYPE") &&
					!column.equalsIgnoreCase("TAG_NAME") ){
					if ( appendComma ){
						header.append(",");
					}
					appendComma = true;
					header.append(column);
				}						
			}
			// Tags are read only while building the header, so with createHeader false nTags stays
			// 0 and no tag columns are written.
			tags = it.getTags();
			if( includeTags && tags != null && tags != null ) {
				nTags = tags.length;
				for( int i=0;i<tags.length;i++){
					String aTag = tags[i];
					header.append(",").append(aTag);
				}
			}
		}
		// The line break is added even without a header, but the header text is written only when
		// createHeader is true.
		header.append("\n");
		
		String[] allColumns = null;
		// Tag names are appended after the view columns so that each row's tag values can be
		// walked with the same index as the columns.
		if( includeTags && nTags > 0 ) {
			allColumns = new String[nColumns + nTags];
			System.arraycopy(columns, 0, allColumns, 0, nColumns);
			System.arraycopy(tags, 0, allColumns, nColumns, nTags);
		}else{
			allColumns = columns;
		}
		
		FileWriter writer = null;
		try {
			writer = new FileWriter(dirPath + File.separator + csvFileName);
			if( createHeader ){
				writer.write(header.toString());
			}
			while (it.hasNext()) {
				String[] element = it.next();
				StringBuffer line = new StringBuffer();
				appendComma = false;
				if (element != null) {
					// k indexes the row values and advances only for written columns. With
					// allColumns [PK, HOST_NAME, TAG_TYPE, TAG_NAME, Owner] and a row
					// ["1","h1","x"], k takes 0, 1, then 2 for Owner, giving "1","h1","x" in
					// quotes.
					int k = 0;
					for (int j = 0; j < allColumns.length; j++) {
						String columnName = allColumns[j];
						if( !columnName.equalsIgnoreCase("TAG_TYPE") &&
								!columnName.equalsIgnoreCase("TAG_NAME") ){
							if (columnName == null) {
								columnName = "Not Available";
							}
							String value = element[k++];							
							// A null value is written as an empty quoted field, so every written
							// column yields one field.
							if( value == null )	value = "";
							if ( appendComma ){
								line.append(",");
							}
							appendComma = true;						
							line.append("\"").append(value).append("\"");
						}
					}
				}
				// A null row still produces a line, which is empty.
				line.append("\n");
				writer.write(line.toString());
			}
		} catch (IOException ioe) {
			m_logger.error(DataImportExportUtil.class, AnalyticsInternationalization.displayValue("CTGCP0052E"),ioe);
			throw new TADfDCApiException("CTGCP0052E", AnalyticsInternationalization.displayValue("CTGCP0052E") );
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				m_logger.error(DataImportExportUtil.class,"Failed to write CSV.", e);
				throw new TADfDCApiException("CTGCP0052E", AnalyticsInternationalization.displayValue("CTGCP0052E"));
			} finally {
				if( it != null ){
					it.close();
				}
			}
		}
		
		// Only the CSV goes into the archive.
		String[] inFileNames = { csvFileName };
		Zipper.Zip(dirPath, inFileNames, zipFileName );
	}

	/**
	 * Imports objType rows from the zipped CSV in dirPath and returns the 1-based data-row
	 * numbers, as strings, that failed. New rows are inserted, existing rows only get their blank
	 * columns filled, and tags are written for both.
	 */
	public List<String> uploadCSVFile( int objType, String dirPath, String inZipFileName, boolean skipCapacityValidation )  throws TADfDCApiException {		
		try {
			// The archive is unpacked into dirPath, where the CSV is then opened by its fixed
			// name.
			Zipper.unZip(dirPath, inZipFileName);
		} catch (TADfDCApiException e) {
			m_logger.error(DataImportExportUtil.class, e.getMessage(), e);
			throw new TADfDCApiException("CTGCP0067E", AnalyticsInternationalization.displayValue("CTGCP0067E"));
		}
		
		String csvFileName = null;		
		String strObjType = null;
		List<String> failedServers= new ArrayList<String>();
		
		// 1 = physical server, 2 = virtual machine
		switch ( objType ) {
			// Only 1 and 2 choose a file name and the type prefix used for dictionary lookups.
			case 1:
				csvFileName = PHYSICAL_SERVER_CSV_FILE_NAME;
				strObjType = "PhysicalServer";
				break;
			case 2:
				csvFileName = VIRTUAL_MACHINE_CSV_FILE_NAME;
				strObjType = "VirtualMachine";
				break;
		}
		
		// get inventory view data
		IDMIterator it = DMStore.getInstance().getInventory().getObjectsByType(objType, null, 0);
		if (it == null) {
			m_logger.error(DataImportExportUtil.class, "Failed to load inventory data.");
			throw new TADfDCApiException("CTGCP0193E", AnalyticsInternationalization.displayValue("CTGCP0193E"));
		}
		String[] attributes = it.getAttributes();
		Set<String> keys = new HashSet<String>();
		Map<String, String[]> dataMap = new HashMap<String, String[]>();
		// Current rows are keyed by their first column. If a key repeats, the later row replaces
		// the earlier one in dataMap.
		while (it.hasNext()) {
			String[] rowData = it.next();
			keys.add(rowData[0]);
			dataMap.put(rowData[0], rowData);
		}
		if (it != null) {
			it.close();
		}

		// read CSV file
		BufferedReader input = null;

		try {
			input = new BufferedReader(new FileReader(dirPath + File.separator + csvFileName));
			String line = null;
            line = input.readLine();
            
            //get Column names from first line and check against view column list length
            String[] colNames = (line == null ? null : line.split(","));
			// The header may be longer than the view, since extra columns are read as tags.
			if (colNames == null || (colNames.length < attributes.length - 2)) { //header omits the two columns TAG_TYPE, TAG_NAME
				m_logger.error(DataImportExportUtil.class, "Invalid csv file format. Number of columns in header does not match with number of columns in view.");
				throw new TADfDCApiException("CTGCP0065E", AnalyticsInternationalization.displayValue("CTGCP0065E"));
			}
			
			// rowNum counts data lines from 1, with the header not counted, and is what appears in
			// the returned list.
			int rowNum = 1; 
			line = input.readLine();
			while (line != null) {
				String[] csvValues = customSplit(line);
				// Each data line must have exactly as many fields as the header. Otherwise the row
				// is recorded as failed and the loop moves to the next line.
				if (csvValues == null || csvValues.length != colNames.length) {
					m_logger.error(DataImportExportUtil.class, "## Error while saving data for row " + rowNum + ": CSV data does not match with expected number of columns.");
					failedServers.add(String.valueOf(rowNum));
					line = input.readLine();
					rowNum++;
					continue;
				}
				
				//get Primary Key value. row existing or new
				
				String primaryKeyVal = stripLeadingAndTrailingQuotes(csvValues[0]);
            	//check for bad Primary Key Values
            	boolean hasBadKeyValues = false;
            	// An empty key means a new object, and a key found in the inventory means an
            	// update. Only a non-empty unknown key is rejected.
            	if( primaryKeyVal == null || primaryKeyVal.trim().equals("") || keys.contains(primaryKeyVal)  ){
            	}else{
            		hasBadKeyValues = true;
            	}
            	
            	if( hasBadKeyValues ){
            		m_logger.error(DataImportExportUtil.class, "## Error while saving data for row " + rowNum + ": Primary key " + primaryKeyVal + " does not exist.");
            		failedServers.add(String.valueOf(rowNum));
					line = input.readLine();
					rowNum++;
					continue;
            	}
            	
				// rowData stays null for a new object, which drives the insert-or-update choice
				// when the row is saved.
				String[] rowData = dataMap.get(primaryKeyVal);
				List<String[]> data = new ArrayList<String[]>();
				boolean isSkipped = false;
				boolean cpu_min_unchanged = false;
				boolean memory_min_unchanged = false;
				boolean cpu_speed_unchanged = false;
				boolean num_cpus_unchanged = false;
				boolean memory_limit_unchanged = false;
				String physicalServerPk = null;
				
				// Index 0 is the key, and CSV fields are matched to view attributes by position,
				// so the CSV must keep the view's column order.
				for (int i = 1; i < attributes.length; i++) {
					String attrName = attributes[i];
					if (attrName.equalsIgnoreCase("PS_HOST_NAME") || attrName.equalsIgnoreCase("WORKINGSET") ||
							attrName.equalsIgnoreCase("TAG_TYPE") || attrName.equalsIgnoreCase("TAG_NAME")) { // skip
						continue;
					}
					String newVal = stripLeadingAndTrailingQuotes(csvValues[i]);
					String oldVal = (rowData == null ? null : rowData[i]);
					String[] temp = new String[3];

					//check for data type and size
					String dataType = DMDictionary.getInstance().getDataTypeForAttribute(strObjType + "." + attrName);
					Integer limit = DMDictionary.getInstance().getLengthForAttribute(strObjType + "." + attrName);
					// A VARCHAR limit of 0 or less disables the length check.
					if ( dataType != null && dataType.startsWith("VARCHAR") && limit.intValue() > 0) {
						int dataLength;
						// A comma became LYNX_COMMA, so the length check counts each marker as one
						// character: "a,b" becomes "aLYNX_COMMAb", which counts as 3.
						if (newVal.contains("LYNX_COMMA")) {
							dataLength = newVal.replace("LYNX_COMMA", ",").length();
						} else {
							dataLength = newVal.length();
						}
						if (dataLength > limit.intValue()) {
							m_logger.error(DataImportExportUtil.class, "Invalid entry in column " + attrName + ": Entry length " + newVal.length() + " is "
									+ "greater than limit " + limit);
							m_logger.error(DataImportExportUtil.class, "## Error while saving data for row [ " + rowNum + " ]");
							failedServers.add(String.valueOf(rowNum));
					    	isSkipped = true; //SKIP current record
					    	break;
						}
					}

					if (attrName.equalsIgnoreCase("CPU_MIN")) {
						// CPU_MIN and MEMORY_MIN count as unchanged only for an existing row whose
						// CSV value equals the stored value, ignoring case.
						if (rowData != null && ((newVal == null && oldVal == null) || (newVal != null && oldVal != null && newVal .equalsIgnoreCase(oldVal)))) {
							cpu_min_unchanged = true;
						}
					}
					if (attrName.equalsIgnoreCase("MEMORY_MIN")) {
						if (rowData != null && ((newVal == null && oldVal == null) || (newVal != null && oldVal != null && newVal .equalsIgnoreCase(oldVal)))) {
							memory_min_unchanged = true;
						}
					}
					if (attrName.equalsIgnoreCase("MEMORY_LIMIT")) {
						// MEMORY_LIMIT, CPU_SPEED and NUM_CPUS count as unchanged for an existing
						// row whenever the stored value is non-null, whatever the CSV holds.
						if (rowData != null && ((newVal == null && oldVal == null) || (oldVal != null))) {
							memory_limit_unchanged = true;
						}
					}
					if (attrName.equalsIgnoreCase("CPU_SPEED")) {
						if (rowData != null && ((newVal == null && oldVal == null) || (oldVal != null))) {
							cpu_speed_unchanged = true;
						}
					}
					if (attrName.equalsIgnoreCase("NUM_CPUS")) {
						if (rowData != null && ((newVal == null && oldVal == null) || (oldVal != null))) {
							num_cpus_unchanged = true;
						}
					}
					if (attrName.equalsIgnoreCase("PHYSICAL_SERVER_PK")) {
						// An existing row keeps its stored server key, and a new row takes the CSV
						// value.
						physicalServerPk = oldVal; 
						if( rowData == null ){
							physicalServerPk  = newVal;
						}
					}
					// Only attributes whose stored value is null or blank are written, so an
					// import never overwrites a non-blank value already in the inventory.
					if( oldVal  == null || oldVal.trim().equals("") ){
						// A new object always gets DATA_SOURCE "Fictitious", whatever the CSV
						// holds.
						if (attrName.equalsIgnoreCase("DATA_SOURCE") && rowData == null) {
							temp[1] = "Fictitious";
							temp[0] = attrName;
							temp[2] = "COLUMN";
							data.add(temp);
						}else{
							if( (newVal != null) && !newVal.trim().equals("") ){
								temp[1] = newVal;
								temp[0] = attrName;
								temp[2] = "COLUMN";
								data.add(temp);
							}
						}
					}
				}
				boolean skip_capacity_calculations = false;
				if (objType == 2) {
					// Fixed CSV positions are used here: 3 is PS_HOST_NAME, and 7 and 10 are
					// CPU_MIN and MEMORY_MIN. Any change to the view's column order must be
					// matched.
					m_logger.debug(DataImportExportUtil.class, "PS_HOST_NAME "+ csvValues[3]);
					if (csvValues[3].trim().equals("")) {
						m_logger.error(DataImportExportUtil.class, "PS_HOST_NAME is blank Skipping the Record " + rowNum);
						failedServers.add (String.valueOf(rowNum));
						isSkipped = true;
					}
					m_logger.debug(DataImportExportUtil.class, "PHYSICAL_SERVER_PK  "+ physicalServerPk);
					if (physicalServerPk.trim().equals("") && !isSkipped) { // need to ensure we don't double report the error..
						m_logger.error(DataImportExportUtil.class, "PHYSICAL_SERVER_PK is blank  Skipping the Record " + rowNum);
						failedServers.add (String.valueOf(rowNum));
						isSkipped = true;
					}
					
					// Capacity is validated unless both minimums are unchanged or the caller asked
					// to skip validation. A validation exception fails only this row.
					skip_capacity_calculations = (cpu_min_unchanged && memory_min_unchanged) || skipCapacityValidation ;					
					if (!skip_capacity_calculations) {
						String vmKey = stripLeadingAndTrailingQuotes(csvValues[0]);											
						String[][] vmData = new String[1][4];
						common c = new common();
						vmData[0][0] = vmKey;
						vmData[0][1] = stripLeadingAndTrailingQuotes(physicalServerPk);
						vmData[0][2] = stripLeadingAndTrailingQuotes(csvValues[7]); //cpu_min
						vmData[0][3] = stripLeadingAndTrailingQuotes(csvValues[10]); //memory_min
						try {
							c.validateVMCapacity(vmData);
						} catch (TADfDCApiException e) {
							isSkipped = true;
							m_logger.error(DataImportExportUtil.class, "## Error while saving data for row : [ " + rowNum + " ] " + e.getMessage(), e);
							failedServers.add(String.valueOf(rowNum));
						}
					}
				} else if (objType == 1) {
					// Physical servers use fixed positions 11, 12 and 13 for CPU speed, CPU count
					// and memory limit, plus position 4. They are validated unless all three are
					// unchanged or skipping was requested.
					skip_capacity_calculations = (cpu_speed_unchanged && num_cpus_unchanged && memory_limit_unchanged) || skipCapacityValidation ;					
					if (!skip_capacity_calculations) {
						String psKey = stripLeadingAndTrailingQuotes(csvValues[0]);
						String[][] psData = new String[1][5];
						common c = new common();
						psData[0][0] = psKey;
						psData[0][1] = stripLeadingAndTrailingQuotes(csvValues[11]); //cpu_speed
						psData[0][2] = stripLeadingAndTrailingQuotes(csvValues[12]); //num_cpus
						psData[0][3] = stripLeadingAndTrailingQuotes(csvValues[13]); //memory_limit
						psData[0][4] = stripLeadingAndTrailingQuotes(csvValues[4]);
						try {
							c.validatePhysicalServerCapacity(psData);
						} catch (TADfDCApiException e) {
							isSkipped = true;
							m_logger.error(DataImportExportUtil.class, "## Error while saving data for row : [ " + rowNum + " ] " + e.getMessage(), e);
							failedServers.add(String.valueOf(rowNum));
						}
					}
				}
				
				
				//SKIP current record
				if (isSkipped) {
					rowNum++;
					line = input.readLine();
					continue;
				}
			
				
				
				// Header columns from attributes.length - 2 onward are tags, since the header
				// lacks TAG_TYPE and TAG_NAME. With 14 attributes, index 12 and up are read as
				// tags.
				for (int i = (attributes.length-2); i < colNames.length; i++) {
					String newTagVal = stripLeadingAndTrailingQuotes(csvValues[i]);
					String colName1 = stripLeadingAndTrailingQuotes(colNames[i]);
					String colName = null;
					// WorkingSet and Type keep their header spelling, and every other tag name is
					// upper-cased.
					if( colName1.equalsIgnoreCase("WorkingSet") || colName1.equalsIgnoreCase("Type") ){
						colName = new String(colName1);
					}else{
						colName = colName1.toUpperCase();
					}
					//check for WORKING_SET column data
					if( colName1.equalsIgnoreCase("WorkingSet") && 
						!newTagVal.equals("") && !newTagVal.equals("TRUE") ){
						m_logger.warn("Invalid entry in column " + colName + ": Permissible values for WorkingSet column are blank or '"+"TRUE"+"'");
						// A WorkingSet value other than blank or "TRUE" stops reading this row's
						// tags, but the row is still saved with what was gathered.
						break;
					}
					if ( newTagVal != null && !newTagVal.trim().equals("") ) {
						// Tags go in the same triple form as columns, with "TAG" as the kind.
						String[] temp = {colName, newTagVal, "TAG"};
						data.add(temp);
					}
				}

				try {
					// No stored row means an insert with no key. Otherwise the update targets the
					// CSV key.
					if( rowData == null ){
						DMStore.getInstance().getInventory().updateObjectsByType(objType, null, data.toArray(new String[0][0]));
					}else{
						DMStore.getInstance().getInventory().updateObjectsByType(objType, new String[] { primaryKeyVal }, data.toArray(new String[0][0]));
					}
				} catch (TADfDCApiException e) {
					// A failed save is recorded and the import goes on with the next line.
					m_logger.error(DataImportExportUtil.class, "Failed to import server at row " + rowNum, e);
					failedServers.add(String.valueOf(rowNum));
				}
				line = input.readLine();
				rowNum++;
			}
			// if physical server update or add, regenerate normalized capacity..
			if( objType == 1 ) {
				try {
					Initializer.generateNormalizedCapacity();
				} catch (TADfDCBusinessLogicException e) {
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(),e, e.getData());
				}
			}
		} catch (FileNotFoundException e) {
			// The missing file name is passed as a message parameter both in the text and in the
			// exception data.
			Map<String, Object> data = new HashMap<String, Object>();
			String[] params = {csvFileName};
			data.put("messageParams", params);
			m_logger.error(DataImportExportUtil.class, AnalyticsInternationalization.displayValue("CTGCP0068E", params), e);
			throw new TADfDCApiException("CTGCP0068E", AnalyticsInternationalization.displayValue("CTGCP0068E", params), data);
		} catch (IOException e) {
			m_logger.error(DataImportExportUtil.class, AnalyticsInternationalization.displayValue("CTGCP0057E"), e);
			throw new TADfDCApiException("CTGCP0057E", AnalyticsInternationalization.displayValue("CTGCP0057E"),e);
		} catch (TADfDCConfigurationException e) {
			m_logger.error(DataImportExportUtil.class, e.getMessage(), e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e.getData());
		} finally {
			if (input != null) {
			    try {
			    	// Errors while closing the reader are ignored, so they never hide the method's
			    	// own result or exception.
			    	input.close();
			    } catch (Exception e) {}
			}
		}
		
		return failedServers;
		
	}
	
	/**
	 * Returns 0 for null or unparseable input, since any parse exception is caught.
	 */
	static float parseFloatValue(String stringValue) { 
		float result = 0;
		try{
			result = Float.parseFloat(stringValue);
		}catch(Exception e){}
		return result;
	}
	
     /*A customized CSV parser to handle treating commas as delimiters only when not enclosed in quotes. */
    private String[] customSplit( String line ){
    	ArrayList<String> csvValues = new ArrayList<String>();
    	int commaPos = line.indexOf(',');
    	while (commaPos != -1) {
    		String value = line.substring(0, commaPos);
    		if (value.startsWith("\"")) {
    			// A quoted field ends at the next quote-comma-quote. Skipping two characters past
    			// it keeps the next field's opening quote, so the next pass sees a quoted field
    			// again.
    			commaPos = line.indexOf("\",\"");
    			// Without a following quote-comma-quote the loop stops, and the remaining text,
    			// commas included, becomes the last field.
    			if (commaPos == -1) {
    				break;
    			}
    			csvValues.add(line.substring(1, commaPos));
    			line = line.substring(commaPos + 2);
    		} else {
    			csvValues.add(line.substring(0, commaPos));
    			line = line.substring(commaPos + 1);
    		}
    		commaPos = line.indexOf(',');
    	}
		// The text after the last split is always added, so an empty line gives one empty field.
		csvValues.add(line);
		String[] csvValuesArray = new String[csvValues.size()];
		csvValuesArray = csvValues.toArray(csvValuesArray);
		return csvValuesArray;
    }
    
	/**
	 * Removes at most one quote at each end and turns every comma into LYNX_COMMA. For "a,b" the
	 * result is aLYNX_COMMAb. A null argument throws NullPointerException.
	 */
	private static String stripLeadingAndTrailingQuotes(String str) {
	    if (str.startsWith("\"")) {
	    	str = str.substring(1, str.length());
	    }
	    if (str.endsWith("\"")) {
	    	str = str.substring(0, str.length() - 1);
	    }
	    if (str.contains(",")) {
	    	str = str.replaceAll(",", "LYNX_COMMA");
	    }
	    return str;
	}
	
	/**
	 * Each helper gets the DMStore instance before building a utility and running one public
	 * operation on it.
	 */
	private static void testExportPhysicalServerDataCSV(String dirPath, String zipFileName) throws TADfDCApiException {
		DMStore.getInstance();
		DataImportExportUtil util = new DataImportExportUtil();
		util.exportPhysicalServerDataCSV(dirPath, zipFileName );
	}
	private static void testUploadCSVFile(int objType,String dirPath, String zipFileName) throws TADfDCApiException {
		DMStore.getInstance();
		DataImportExportUtil util = new DataImportExportUtil();
		util.uploadCSVFile(objType, dirPath, zipFileName, false );
	}
	private static void testExportVirtualMachineDataCSV(String dirPath, String zipFileName) throws TADfDCApiException {
		DMStore.getInstance();
		DataImportExportUtil util = new DataImportExportUtil();
		util.exportVirtualMachineDataCSV(dirPath, zipFileName );
	}

	/**
	 * Prints a completion marker only.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Completed ------------");
	}
}
