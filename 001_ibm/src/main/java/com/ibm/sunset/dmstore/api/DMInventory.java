/*
 * Reads and writes server and virtual machine inventory rows in a relational schema. The write
 * methods take rows of [name, value, kind]. Rows whose kind is not TAG become table columns in a
 * parameterized UPDATE or INSERT, and TAG rows are split into Tag objects that
 * TagHandler.TagsMappingHandler applies to the row's primary key afterwards. Each write passes
 * `this` to IDMAccess as the owner of the connection, commits, and always detaches that connection
 * in a finally block. On failure it tries a rollback and rethrows as TADfDCApiException. The
 * factory, access, dictionary and utility references are static, so every instance shares them,
 * and each construction reassigns them through init().
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.analytics.server.tags.Tag;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DatabaseUtil;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DMInventory is the main class for DM inventory management.
 * It's used to query the DM Inventory (currently in a relational database) using the DMInventoryObjectFactory class.
 * 
 */
public class DMInventory implements IDMInventory {
    /**
     * DM log reference
     */
    private static TADfDCLogger m_logger = (TADfDCLogger)DMStore.getLogger();
    
    /**
     * <code>m_factory</code> DMInventoryObjectFactory instance
     */
    protected static DMInventoryObjectFactory m_factory;
    
    /**
     * <code>m_dmAccess</code> DMAccess for DM database
     */
    protected static IDMAccess m_dmAccess;
    
    /**
     * <code>m_dict</code> data dictionary reference
     */
    private static DMDictionary m_dict;
    
    /**
     * <code>m_dbUtil</code> database utility reference
     */
    protected static DatabaseUtil m_dbUtil;
    
        
    /**
     * Gets the inventory instance
     * 
     * @return DMInventory instance
     * 
     * @throws TADfDCApiException
     */
    public static synchronized DMInventory getInstance() throws TADfDCApiException {
        m_logger.info(DMInventory.class, "Inventory: Getting the instance...");
        
        // Each call builds a new object rather than reusing one, and its constructor's init()
        // reassigns the static references that all existing instances also read.
        return new DMInventory();
    }
    
    /**
     * Private constructor
     * 
     * @throws TADfDCApiException
     */
    private DMInventory() throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Constructing the instance...");
        
        // A failure in init() propagates out of the constructor, so getInstance() throws and hands
        // back no instance.
        init();
    }

    /**
     * Initializes the inventory
     * 
     * @throws TADfDCApiException
     */
    protected void init() throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Initializing the instance...");
        
        try {
            // If a later lookup in this block throws, the references assigned by the earlier lines
            // keep their new values.
            m_factory = DMInventoryObjectFactory.getInstance();
            m_dmAccess = DMAccessImpl.getInstance();
            m_dict = DMDictionary.getInstance();
            m_dbUtil = DatabaseUtil.getInstance();
        }
        catch (TADfDCDBException e) {
            // Database and configuration failures are rewrapped the same way, keeping the error
            // code, message, cause and data, so callers only need to catch TADfDCApiException.
            throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
        }
        catch (TADfDCConfigurationException e) {
            throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.sunset.dmstore.api.IDMInventory#getObjectsByType(int, java.lang.String, int)
     */
    @Override
    public IDMIterator getObjectsByType(int objType, String filter, int depth) throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Getting objects of type: " + Integer.toString(objType) + "...");
        
        // Fetches the factory again instead of using m_factory, and passes the arguments in the
        // order type, depth, filter. Whatever inventory object comes back is wrapped in a
        // DMIterator for the caller to walk.
        return new DMIterator(DMInventoryObjectFactory.getInstance().getInventoryObject(objType, depth, filter));
    }
    
    /* (non-Javadoc)
     * @see com.ibm.sunset.dmstore.api.IDMInventory#getObjectsByKey(int, java.lang.String[], int)
     */
    @Override
    public String[][] getObjectsByKey(int objType, String[] keys, int depth) throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Getting objects of type: " + DMStoreUtil.getObjectTypeName(objType));
        return (String[][])null;
    }

    /* (non-Javadoc)
     * @see com.ibm.sunset.dmstore.api.IDMInventory#updateObjectsByCriteria(int, java.lang.String, java.lang.String[][])
     */
    @Override
    public int updateObjectsByCriteria(int objType, String criteria, String[][] attributes) throws TADfDCApiException{
       
        m_logger.debug(DMInventory.class, "Inventory: Updating objects by criteria: " + DMStoreUtil.getObjectTypeName(objType));
        
        // Both arguments must be non-null. An empty attributes array passes this check and, below,
        // leads to no UPDATE at all.
        if (criteria == null || attributes == null) {
            throw new TADfDCApiException(null, "Inventory: Invalid criteria or attributes.");
        }
        
        // Initialize data
        TagHandler.TagsMappingHandler tmh = null;
        
        String table = null;
        String pKey = null;
        String objTypeStr = null;
        String criteriaColValue = null;
        String criteriaColName = null;
        
        // The column list starts with "(", so if no column is added the closing paren turns it
        // into "()". The checks further down treat that text as "nothing to set".
        StringBuffer columns = new StringBuffer("(");
        // Holds one value per added column, in the same order as the names in columns, so
        // placeholder i binds to column i.
        List<String> values = new ArrayList<String>();
        boolean first = true;
        
        Map<String, Object> data = new HashMap<String, Object>();  
        String[] params = null;
        

        // Only types 1, 2 and 5 are handled. Each attribute row is indexed as [0] name, [1] value,
        // [2] kind, so every row needs at least three entries.
        switch (objType) {
            case 1:      
                table = "CFG_PHYSICAL_SERVER";
                objTypeStr = "PhysicalServer";
                pKey ="PHYSICAL_SERVER_PK";
                
                 for (int i =0; i < attributes.length; i++) {
                     String datatype = m_dict.getDataTypeForAttribute(objTypeStr + "." + attributes[i][0].toUpperCase());  
                     // A given HOST_NAME must not be empty
                     if(attributes[i][0].equalsIgnoreCase("HOST_NAME"))
                     {
                         // A HOST_NAME row supplies the name condition used later to find the
                         // updated row's key. A null or blank value aborts with CTGCP0039E before
                         // any SQL runs.
                         criteriaColName = "HOST_NAME";
                         criteriaColValue = attributes[i][1];
                         if( null == criteriaColValue || criteriaColValue.trim().equals("")) {
                             throw new TADfDCApiException("CTGCP0039E", AnalyticsInternationalization.displayValue("CTGCP0039E"));
                         }                        
                     }
                     
                     // The kind is compared without regard to case. For example, rows
                     // {HOST_NAME,h1,DB_COLUMN}, {OS,x,DB_COLUMN} and {ENV,a;b,TAG} give columns
                     // "(HOST_NAME, OS" and values [h1, x], and the ENV row is left for tag
                     // handling.
                     if(!attributes[i][2].equalsIgnoreCase("TAG"))
                     {
                         // A separator goes before every entry except the first, so the list never
                         // has a leading or trailing comma.
                         if (!first) {
                             columns.append(", ");
                         }
                        
                         columns.append(attributes[i][0]);
                         values.add(attributes[i][1]);
                         first = false;
                     }
                 } 
                 // One tag handler is created for the object type after the loop; it is used only
                 // once the row write has succeeded.
                 tmh = new TagHandler().new TagsMappingHandler(objType);
                
                 break;
                
            
            case 2:
            // Types 2 and 5 share the virtual machine table and key column and are processed the
            // same way in this method.
            case 5: 
                table = "CFG_VIRTUAL_MACHINE";
                pKey = "VIRTUAL_MACHINE_PK";
                objTypeStr = "VirtualMachine";
                for (int i =0; i < attributes.length; i++) {
                    String dataType = m_dict.getDataTypeForAttribute(objTypeStr + "." + attributes[i][0].toUpperCase());
                    // A given HOST_NAME must not be empty
                    if(attributes[i][0].equalsIgnoreCase("HOST_NAME"))
                    {
                        criteriaColName = "HOST_NAME";
                        criteriaColValue = attributes[i][1];
                        if( null == criteriaColValue || criteriaColValue.trim().equals("")) {
                            throw new TADfDCApiException("CTGCP0039E", AnalyticsInternationalization.displayValue("CTGCP0039E"));
                        }                        
                    }
                    
                    // Rows named PS_HOST_NAME or WORKINGSET never become columns. They are still
                    // seen by extractTagsFormData later, which chooses rows by kind alone.
                    if(!(attributes[i][0].equalsIgnoreCase("PS_HOST_NAME") || attributes[i][0].equalsIgnoreCase("WORKINGSET")))
                    {
                    if(!attributes[i][2].equalsIgnoreCase("TAG"))
                     {
                        if (!first) {
                            columns.append(", ");
                        }
                       
                        columns.append(attributes[i][0]);
                        values.add(attributes[i][1]);
                        first = false;
                    }
                }
                }
               
                tmh = new TagHandler().new TagsMappingHandler(objType);
                
                break;
                
            default:
                // Server type not supported
                params = new String[] { String.valueOf(objType) };
                data.put("messageParams", params);
                
                m_logger.error(DMInventory.class, AnalyticsInternationalization.displayValue("CTGCP0197E", params));
                throw new TADfDCApiException("CTGCP0197E", AnalyticsInternationalization.displayValue("CTGCP0197E", params), data);
        }
       
        columns.append(")");
        
        int rows = 0;
        try {
            // Update table
            if (!columns.toString().equals("()")) {
              StringBuilder query = new StringBuilder();
              // For columns "(HOST_NAME, OS)" and two values, the statement reads UPDATE
              // <schema>.CFG_PHYSICAL_SERVER SET (HOST_NAME, OS) = (?,?) WHERE <criteria>. The
              // criteria text is appended as given, so it must already be a complete SQL
              // condition.
              query.append("UPDATE ").append(m_dmAccess.getSchema()).append(".").append(table);
              query.append(" SET ").append(columns.toString()).append(" = (");
              for (int index = 0; index < values.size(); index++) {
                  query.append(index == 0 ? "?" : ",?");
              }
              query.append(") WHERE ").append(criteria);
              // The values are bound to the placeholders. Null is passed for the separate WHERE
              // values because the condition is already in the text, and the count of affected
              // rows comes back.
              rows = m_dmAccess.executeUpdate(query, values.toArray(new String[values.size()]), null, this); 
            }              

            // Nothing assigns this before the check below, so it is always -1 at that point. The
            // key is then always looked up by name, and the no-rows message shows "[-1]".
            int serverKey = -1;
            
            // The UPDATE is committed here, before the zero-row check and tag handling. A rollback
            // in the catch blocks therefore only covers work done after this commit.
            m_dmAccess.commit(this);
           
            m_logger.debug(DMInventory.class, "Rows updated : " + rows);
            // This exception is raised inside the try, so the TADfDCApiException handler below
            // catches it. Because its code is not CTGCP0171E, the caller receives CTGCP0040E with
            // this one as the cause.
            if ((rows <= 0) && (!columns.toString().equals("()"))){
                 
                params = new String[] { objTypeStr + " [" + serverKey + "] " };
                data.put("messageParams", params);
                m_logger.error(DMInventory.class, "No rows updated.");
                m_logger.error(DMInventory.class, AnalyticsInternationalization.displayValue("CTGCP0041E", params));
                throw new TADfDCApiException("CTGCP0041E", AnalyticsInternationalization.displayValue("CTGCP0041E", params), data);
            }
            
            // Every other type has already thrown in the switch, so this test always holds here.
            if (objType == 1 || objType == 2 || objType == 5) {
                
                if(serverKey == -1){
                    // Get the row we just updated        
                    String[] whereClauses ={criteriaColName + " = " + criteriaColValue};
                    serverKey = m_dbUtil.getPrimaryKeyValueForTable(pKey, table, whereClauses);
                }
                // Tags come only from rows whose kind is TAG. handleTags applies them against the
                // key found above.
                List<Tag> tags = extractTagsFormData(attributes);
                tmh.handleTags(serverKey, tags);
            }
            
            // A second commit makes the tag changes durable, separately from the earlier row
            // update.
            m_dmAccess.commit(this);
        }
        catch (TADfDCDBException e) {
            // Logs the error, then attempts a rollback and ignores any failure of the rollback
            // itself. CTGCP0171E keeps its own code and message, and every other database error
            // becomes CTGCP0040E with the original as the cause.
            m_logger.error(DMInventory.class, AnalyticsInternationalization.displayValue("CTGCP0040E"), e);
            if (m_dmAccess != null) {
                try {
                    m_dmAccess.rollBack(this);
                } catch (TADfDCDBException tde) { }
            }
            if(e.getErrorCode()!=null && e.getErrorCode().equals("CTGCP0171E")){
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
            }
            throw new TADfDCApiException("CTGCP0040E", AnalyticsInternationalization.displayValue("CTGCP0040E"), e, e.getData());
        }
        catch (TADfDCApiException e) {
            // Also catches the API exceptions thrown inside the try, such as the no-rows error, so
            // they reach the caller rewrapped as CTGCP0040E unless their code is CTGCP0171E.
            m_logger.error(DMInventory.class, AnalyticsInternationalization.displayValue("CTGCP0040E"), e);
            if (m_dmAccess != null) {
                try {
                    m_dmAccess.rollBack(this);
                } catch (TADfDCDBException tde) { }
            }
            if(e.getErrorCode()!=null && e.getErrorCode().equals("CTGCP0171E")){
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
            }
            throw new TADfDCApiException("CTGCP0040E", AnalyticsInternationalization.displayValue("CTGCP0040E"), e, e.getData());
        }
      
        finally {
            if (m_dmAccess != null) {
                // Releases the connection tied to this object whether the method returns or
                // throws, including after a rollback.
                m_dmAccess.detachConnection(this);
            }
        }
        // The number of rows the UPDATE changed, which is 0 when only TAG rows were given.
        return rows;
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.sunset.dmstore.api.IDMInventory#updateObjectsByType(int, java.lang.String[], java.lang.String[][])
     */
    @Override
    public int updateObjectsByType(int objType, String[] keys, String[][] attributes) throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Updating objects of type: " + DMStoreUtil.getObjectTypeName(objType));
        
        // Null attributes are rejected with CTGCP0200E. Null keys are allowed and select the
        // insert path below.
        if (attributes == null) {
            throw new TADfDCApiException("CTGCP0200E", AnalyticsInternationalization.displayValue("CTGCP0200E"));
        }
        
        TagHandler.TagsMappingHandler tmh = null;
        
        String table = null;
        String pKey = null;
        String objTypeStr = null;
        String criteriaColValue = null;
        String criteriaColName = null;
        
        // Unlike the criteria method, both lists start empty, and values is one comma-joined
        // string that is split back into parameters before execution.
        StringBuffer columns = new StringBuffer("");
        StringBuffer values = new StringBuffer("");
        boolean first = true;
        String[] updateValues = null;
        String[] updateWhereClauseValues = null;
        
        Map<String, Object> data = new HashMap<String, Object>();
        
        String[] params = null;
        
        switch (objType) {
        case 1:
            table = "CFG_PHYSICAL_SERVER";
            objTypeStr = "PhysicalServer";
            pKey = "PHYSICAL_SERVER_PK";

            for (int i = 0; i < attributes.length; i++) {
                String datatype = m_dict.getDataTypeForAttribute(objTypeStr + "." + attributes[i][0].toUpperCase());
                // A given HOST_NAME must not be empty
                if (attributes[i][0].equalsIgnoreCase("HOST_NAME")) {
                    // For type 1, HOST_NAME is the name condition used to detect duplicates and to
                    // find the key of an inserted row. A blank value aborts with CTGCP0039E.
                    criteriaColName = "HOST_NAME";
                    criteriaColValue = attributes[i][1];
                    if (null == criteriaColValue || criteriaColValue.trim().equals("")) {
                        throw new TADfDCApiException("CTGCP0039E", AnalyticsInternationalization.displayValue("CTGCP0039E"));
                    }
                }

                String value = attributes[i][1];
                if (value != null && !attributes[i][2].equals("TAG")) {
                    if (datatype != null && (datatype.startsWith("VARCHAR") || datatype.startsWith("DATE"))) {
                        attributes[i][1] = value;
                    }
                }
                // Each non-TAG row appends its name and value to the two parallel comma lists. For
                // example, VMID=12347 and CPU_MIN=4000 give "VMID, CPU_MIN" and a value string
                // that splits into two entries.
                if (!attributes[i][2].equalsIgnoreCase("TAG")) {
                    if (!first) {
                        columns.append(", ");
                        values.append(", ");
                    }

                    columns.append(attributes[i][0]);
                    values.append(attributes[i][1]);
                    first = false;
                }
            }
            tmh = new TagHandler().new TagsMappingHandler(objType);

            break;

        case 2:
        case 5:
            table = "CFG_VIRTUAL_MACHINE";
            pKey = "VIRTUAL_MACHINE_PK";
            objTypeStr = "VirtualMachine";
            for (int i = 0; i < attributes.length; i++) {
                String dataType = m_dict.getDataTypeForAttribute(objTypeStr + "." + attributes[i][0].toUpperCase());
                // A given VM_NAME must not be empty
                if (attributes[i][0].equalsIgnoreCase("VM_NAME")) {
                    // In this method virtual machines are matched by VM_NAME rather than
                    // HOST_NAME. A row with a null or blank VM_NAME aborts with CTGCP0039E.
                    criteriaColName = "VM_NAME";
                    criteriaColValue = attributes[i][1];
                    if (null == criteriaColValue || criteriaColValue.trim().equals("")) {
                        throw new TADfDCApiException("CTGCP0039E", AnalyticsInternationalization.displayValue("CTGCP0039E"));
                    }
                }

                // These four names never become columns of the virtual machine table. They still
                // reach tag extraction if their kind is TAG.
                if (!(attributes[i][0].equalsIgnoreCase("PS_HOST_NAME")
                        || attributes[i][0].equalsIgnoreCase("WORKINGSET") || attributes[i][0]
                            .equalsIgnoreCase("VIOS_NETWORK_NAME") || attributes[i][0]
                            .equalsIgnoreCase("VIOS_STORAGE_NAME"))) {

                    String value = attributes[i][1];
                    if (value != null && !attributes[i][2].equals("TAG")) {
                        if (dataType != null && (dataType.startsWith("VARCHAR") || dataType.startsWith("DATE"))) {
                            attributes[i][1] = value;
                        }
                    }
                    if (!attributes[i][2].equalsIgnoreCase("TAG")) {
                        if (!first) {
                            columns.append(", ");
                            values.append(", ");
                        }

                        columns.append(attributes[i][0]);
                        values.append(attributes[i][1]);
                        first = false;
                    }
                }
            }

            tmh = new TagHandler().new TagsMappingHandler(objType);

            break;

        default:
            // Server type not supported
            params = new String[] { String.valueOf(objType) };
            data.put("messageParams", params);

            m_logger.error(DMInventory.class,
                    "Inventory: Object type not supported: " + Integer.toString(objType));
            throw new TADfDCApiException("CTGCP0197E", AnalyticsInternationalization
                    .displayValue("CTGCP0197E", params), data);
        }

        // nUpdates adds up the rows changed by every statement. serverKey stays -1 until a key is
        // parsed from keys or looked up, and isNewServer is set only by that later lookup.
        int nUpdates = 0;
        boolean isNewServer = false;
        int serverKey = -1;

        try {
            // Update table
           
            if (!columns.toString().equals("")) {

                if (keys == null) {   
                    // With no keys, the name condition decides what happens. A result of -1 means
                    // no row has that name, so a new one is inserted. Any other key means the name
                    // is taken, which raises CTGCP0128E for type 1 or CTGCP0127E for types 2 and
                    // 5.
                    int key =  m_dbUtil.getPrimaryKeyValueForTable(pKey, table, new String[] { criteriaColName + " = " + criteriaColValue });
                    if(key == -1){
                        StringBuilder query = new StringBuilder();
                        // A comma inside a value would split it into two parameters. A value can
                        // carry the token LYNX_COMMA instead, and the loop turns it back into a
                        // comma after the split.
                        updateValues = values.toString().split(",");                                
                        query.append("INSERT INTO ").append(m_dmAccess.getSchema()).append(".").append(table);
                        query.append("(").append(columns.toString()).append(") VALUES (");
                        for(int index = 0; index < updateValues.length; index++) {
                           if(updateValues[index] != null) {
                             updateValues[index] = updateValues[index].replaceAll("LYNX_COMMA",",");
                           }
                           // Values are passed as parameters to avoid SQL injection
                           query.append("?,");
                        }
                        // Turns the trailing comma left by the loop into the closing paren. For
                        // example, three values give "VALUES (?,?,?," and then "VALUES (?,?,?)".
                        query.replace(query.lastIndexOf(","), query.lastIndexOf(",")+1, ")"); 
                        nUpdates += m_dmAccess.executeUpdate(query, updateValues, null, this); 
                    }
                    else{
                                
                        params = new String[] { criteriaColValue };
                        data.put("messageParams", params);
                        if (objType == 1) {
                            m_logger.error(this.getClass(), AnalyticsInternationalization.displayValue("CTGCP0128E", params));
                            throw new TADfDCApiException("CTGCP0128E", AnalyticsInternationalization.displayValue("CTGCP0128E", params), data);
                        }
                        if ((objType == 2) || (objType == 5)) {
                            m_logger.error(this.getClass(), AnalyticsInternationalization.displayValue("CTGCP0127E", params));
                            throw new TADfDCApiException("CTGCP0127E", AnalyticsInternationalization.displayValue("CTGCP0127E", params), data);
                        }
                    }
                }
                else{
                    for (int i = 0; i < keys.length; i++) {
                        // The lookup does not depend on i, so every key is compared with the same
                        // row found by name. A result of 188 for key "188", or -1, allows the
                        // update, while 190 for key "188" raises the duplicate-name error.
                        int key = m_dbUtil.getPrimaryKeyValueForTable(pKey, table, new String[] { criteriaColName + " = " + criteriaColValue });
                        // A non-numeric key throws NumberFormatException. Neither catch block
                        // below handles that, so it reaches the caller unwrapped, though the
                        // finally block still detaches the connection.
                        serverKey = Integer.parseInt(keys[i]);

                        if (key != serverKey && key != -1) {
                            params = new String[] { criteriaColValue };
                            data.put("messageParams", params);
                            if (objType == 1) {
                                m_logger.error(this.getClass(), AnalyticsInternationalization.displayValue("CTGCP0128E", params));
                                throw new TADfDCApiException("CTGCP0128E", AnalyticsInternationalization.displayValue("CTGCP0128E", params), data);
                            }
                            if ((objType == 2) || (objType == 5)) {
                                m_logger.error(this.getClass(), AnalyticsInternationalization.displayValue("CTGCP0127E", params));
                                throw new TADfDCApiException("CTGCP0127E", AnalyticsInternationalization.displayValue("CTGCP0127E", params), data);
                            }
                        }
                        else{

                            StringBuilder query = new StringBuilder();
                            updateValues = values.toString().split(",");                            
                            updateWhereClauseValues = new String[1];
                            
                            query.append("UPDATE ").append(m_dmAccess.getSchema()).append(".").append(table);
                            query.append(" SET (").append(columns.toString()).append(") = (");
                            for(int index = 0; index < updateValues.length; index++) {
                                if(updateValues[index] != null) {
                                    updateValues[index] = updateValues[index].replaceAll("LYNX_COMMA",",");
                                }
                                // Values are passed as parameters to avoid SQL injection
                                query.append("?,");
                            }
                            query.replace(query.lastIndexOf(","), query.lastIndexOf(",")+1, ")"); 
                            // The row is chosen by primary key, and keys[i] is bound to this
                            // placeholder through updateWhereClauseValues rather than placed in
                            // the text.
                            query.append(" WHERE ").append(pKey).append(" = ").append("?");
                            updateWhereClauseValues[0] = keys[i];
                            nUpdates += m_dmAccess.executeUpdate(query, updateValues, updateWhereClauseValues, this);  
                        }
                    }
                }
            }
            else{
                m_logger.debug(DMInventory.class, "## No columns to update.");
                // With nothing to write, the first key still identifies the row so tags can be
                // attached to it. A non-numeric key raises CTGCP0041E here, which the handler
                // below turns into CTGCP0040E.
                if(keys != null && keys.length > 0 && keys[0] != null) {
                    try {
                        serverKey = Integer.parseInt(keys[0]);
                    } catch (NumberFormatException e) {
                        params = new String[] { objTypeStr + " [" + serverKey + "] " };
                        data.put("messageParams", params);
                        m_logger.error(DMInventory.class, "Error parsing primary key.", e);
                        throw new TADfDCApiException("CTGCP0041E", AnalyticsInternationalization
                                    .displayValue("CTGCP0041E", params), e, data);
                    }
                }
            }
                              
            // Commits the row writes before the zero-count check, in the same way as the criteria
            // method.
            m_dmAccess.commit(this);
          
            m_logger.debug(DMInventory.class, "Rows updated : " + nUpdates);
            // This applies only when columns existed, so a call carrying only tags with no change
            // count does not fail here.
            if ((nUpdates <= 0) && (!columns.toString().equals(""))) {
                params = new String[] { objTypeStr + " [" + serverKey + "] " };
                data.put("messageParams", params);
                m_logger.error(DMInventory.class, "No rows updated.");
                throw new TADfDCApiException("CTGCP0041E", AnalyticsInternationalization.displayValue(
                                "CTGCP0041E", params), data);
            }

            if (objType == 1 || objType == 2
                    || objType == 5) {

                // serverKey is still -1 only when no key was parsed, as on the insert path. The
                // row is then found by its name and treated as new.
                if (serverKey == -1) {
                    // Get the row we just updated        
                    String[] whereClauses ={criteriaColName + " = " + criteriaColValue};
                    serverKey = m_dbUtil.getPrimaryKeyValueForTable(pKey, table, whereClauses);
                    isNewServer = true;
                }

                if (objType == 2 || objType == 5){
                    // For virtual machines, a newly found row also gets a resource-demand row.
                    // Updates to an existing key skip it because isNewServer stays false.
                    postProcessUpdateVM(isNewServer, serverKey, attributes); 
                }

                List<Tag> tags = extractTagsFormData(attributes);
                tmh.handleTags(serverKey, tags);
            }

            // A second commit persists the resource-demand insert and the tag changes.
            m_dmAccess.commit(this);
        }
        catch (TADfDCDBException e) {
            // Logs the error, attempts a rollback and ignores any rollback failure. CTGCP0171E
            // keeps its code and message, while other database errors become CTGCP0040E without
            // the original data map.
            m_logger.error(DMInventory.class, AnalyticsInternationalization.displayValue("CTGCP0040E"), e);
            if (m_dmAccess != null) {
                try {
                    m_dmAccess.rollBack(this);
                } catch (TADfDCDBException tde) { }
            }
            if(e.getErrorCode()!=null && e.getErrorCode().equals("CTGCP0171E")){
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
            }
            throw new TADfDCApiException("CTGCP0040E", AnalyticsInternationalization.displayValue("CTGCP0040E"), e);
        }
        catch (TADfDCApiException e) {
            m_logger.error(DMInventory.class, AnalyticsInternationalization.displayValue("CTGCP0040E"), e);
            if (m_dmAccess != null) {
                try {
                    m_dmAccess.rollBack(this);
                } catch (TADfDCDBException tde) { }
            }
            // The duplicate-name codes and CTGCP0171E are rethrown unchanged so callers can tell
            // them apart. Any other API error, including the no-rows error raised above, becomes
            // CTGCP0040E.
            if(e.getErrorCode() != null && (e.getErrorCode().equals("CTGCP0171E") || e.getErrorCode().equals("CTGCP0128E") || e.getErrorCode().equals("CTGCP0127E"))){
                throw e;
            }
            throw new TADfDCApiException("CTGCP0040E", AnalyticsInternationalization.displayValue("CTGCP0040E"), e);
        }
        finally {
            if (m_dmAccess != null) {
                // Releases the connection tied to this object on every exit path, including the
                // rethrows above.
                m_dmAccess.detachConnection(this);
            }
        }
        // The sum of rows changed by the INSERT or by each per-key UPDATE, which is 0 when only
        // tags were handled.
        return nUpdates;
    }
    
    /**
     * Does nothing unless the row was just created. The int key from the caller is widened to long
     * and is always the first column of the inserted row.
     */
    private void postProcessUpdateVM(boolean isNewServer, long serverKey, String[][] attributes) throws TADfDCDBException{
        
        if(isNewServer){
            StringBuilder strRDQuery = new StringBuilder();
            // Writes one resource-demand row per newly created virtual machine, built from the
            // CPU_MIN and MEMORY_MIN rows if they are present.
            strRDQuery.append("INSERT INTO ").append("ANL_RESOURCE_DEMAND");
            StringBuffer columns = new StringBuffer();
            List<String> values = new ArrayList<String>();
            columns.append("(");
            // As it is new vm add min cpu and memory
            
            columns.append("SERVER_PK");
            // SERVER_PK and its value are added first, so columns and values stay aligned as later
            // pairs are appended.
            values.add(String.valueOf(serverKey));
                    
            for (int i = 0; i < attributes.length; i++) {
                // an empty value goes as the text null, which the update writes as NULL
                if(attributes[i][0].equalsIgnoreCase("CPU_MIN")){
                    columns.append(",");
                    columns.append("CPU_DEMAND_PERCENTAGE");
                    // The CPU_MIN value is used as the CPU demand percentage without any
                    // conversion.
                    values.add(String.valueOf(attributes[i][1]));
                }
                else if(attributes[i][0].equalsIgnoreCase("MEMORY_MIN")){
                    columns.append(",");
                    // The one MEMORY_MIN value fills two columns. For example, with CPU_MIN 4000
                    // and MEMORY_MIN 2048 the columns are SERVER_PK, CPU_DEMAND_PERCENTAGE,
                    // MEMORY_DEMAND_PERCENTAGE, MEMORY_DEMAND_MB and DEVICE_TYPE, with five
                    // placeholders.
                    columns.append("MEMORY_DEMAND_PERCENTAGE");
                    values.add(String.valueOf(attributes[i][1]));
                    columns.append(",");
                    columns.append("MEMORY_DEMAND_MB");
                    values.add(String.valueOf(attributes[i][1]));
                }
            }
                   
            columns.append(",DEVICE_TYPE");
            // The device type constant from VMUtilizationView is always the last column.
            values.add(String.valueOf(VMUtilizationView.DEVICE_TYPE_VM));
        
           
            columns.append(")");
                    
            // Update table
            if (!columns.toString().equals("()")) {
                strRDQuery.append(columns.toString());
                strRDQuery.append(" VALUES (");
                for (int i = 0; i < values.size(); i++) {
                    // Emits one placeholder per value, comma-separated with no trailing comma, so
                    // the count always matches values.size().
                    strRDQuery.append(i == 0 ? "?" : ",?");
                }
                strRDQuery.append(")");
                // Runs on the connection owned by this object, so the caller's following commit or
                // rollback also covers this insert.
                m_dmAccess.executeUpdate(strRDQuery, values.toArray(new String[values.size()]), null, this);
            }
            else{
                m_logger.warn(DMInventory.class,"CPU_MIN and MEMORY_MIN not given for VM with key :" + serverKey);
            }
        }
                
    }
    
    /* (non-Javadoc)
     * @see com.ibm.sunset.dmstore.api.IDMInventory#deleteObjects(int, java.lang.String[])
     */
    @Override
    public int deleteObjects(int objType, String[] keys) throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Deleting objects... ");
        
        // Null keys are rejected with CTGCP0199E. An empty array skips the loop and returns 0.
        if (keys == null) {
            throw new TADfDCApiException("CTGCP0199E", AnalyticsInternationalization.displayValue("CTGCP0199E"));
        }
        
        String table = null;
        String pKey = null;
        String criteria = null;

        Map<String, Object> data = new HashMap<String, Object>();
        // The object type is put into the message data before the switch so the unsupported-type
        // exception can carry it.
        String[] params = {String.valueOf(objType)};
        data.put("messageParams", params);
                
        switch (objType) {
            case 1:
                table = "CFG_PHYSICAL_SERVER";
                pKey = "PHYSICAL_SERVER_PK";
                break;
                
            case 2:
            case 5:
                table = "CFG_VIRTUAL_MACHINE";
                pKey = "VIRTUAL_MACHINE_PK";
                // Virtual machine deletes only match rows whose DATA_SOURCE is not 'Discovery' or
                // is null. A key for a discovered row deletes nothing and adds 0 to the count.
                criteria = " (DATA_SOURCE <> 'Discovery' OR DATA_SOURCE IS NULL)";
                break;
                
            // Types 3 and 4 are accepted only by this method and address their own tables and key
            // columns.
            case 3:
                table = "OSDim";
                pKey = "OSDimKey";
                break;
                
            case 4:
                table = "SoftwareDim";
                pKey = "SoftwareDimKey";
                break;
                
            default:
                // Server type not supported
                m_logger.error(DMInventory.class, "Inventory: Object type not supported: " + Integer.toString(objType));
                throw new TADfDCApiException("CTGCP0197E", AnalyticsInternationalization.displayValue("CTGCP0197E", params), data);
        }
        
        int nDeletes = 0;
        
        
        try {
            // Delete from table
            for (int i = 0; i < keys.length; i++) {
                long keyValue;
                try {
                    // Each key is parsed before any SQL for it runs. A bad key stops the loop with
                    // CTGCP0199E after the earlier keys' statements have already been sent.
                    keyValue = Long.parseLong(keys[i]);
                } catch (NumberFormatException e) {
                    m_logger.error(DMInventory.class, "### Delete failed.", e);
                    throw new TADfDCApiException("CTGCP0199E", AnalyticsInternationalization.displayValue("CTGCP0199E"), e);
                }
                                
                // Before a type 5 row is deleted, other rows of the same table that point to it
                // through either of the two VIOS key columns have those columns set to NULL, and
                // the change is committed.
                if (objType == 5) {
                    String updateQueryStorage = new StringBuilder()
                            .append("UPDATE ")
                            .append(m_dmAccess.getSchema())
                            .append(".")
                            .append(table)
                            .append(" SET ")
                            .append("VIOS_STORAGE_VIRT_MC_PK")
                            .append(" =NULL")
                            .append(" WHERE ")
                            .append("VIOS_STORAGE_VIRT_MC_PK")
                            .append(" = ")
                            .append(keyValue).toString();

                    m_dmAccess.executeUpdate(updateQueryStorage, this);

                    String updateQueryNetwork = new StringBuilder()
                            .append("UPDATE ")
                            .append(m_dmAccess.getSchema())
                            .append(".")
                            .append(table)
                            .append(" SET ")
                            .append("VIOS_NETWORK_VIRT_MC_PK")
                            .append(" =NULL")
                            .append(" WHERE ")
                            .append("VIOS_NETWORK_VIRT_MC_PK")
                            .append(" = ")
                            .append(keyValue).toString();

                    m_dmAccess.executeUpdate(updateQueryNetwork, this);
                    m_dmAccess.commit(this);

                }

                // The key is a parsed long, so the condition text is numeric. The extra condition,
                // when present, is joined to it with AND.
                String query = "DELETE FROM " + m_dmAccess.getSchema() + "." + table + " WHERE " + pKey + " = " + keyValue;
                
                if (criteria != null) {
                    query += " AND " + criteria;
                }
                // Uses the single-argument executeUpdate, not the overload that takes this object,
                // and adds each statement's affected-row count to the total.
                nDeletes += m_dmAccess.executeUpdate(query);
            }
        }
        catch (TADfDCDBException e) {
            m_logger.error(DMInventory.class, "### Delete failed.", e);
            // Database errors keep their code, message and data. This method does not attempt a
            // rollback.
            throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
        }
        finally {
            if (m_dmAccess != null) {
                // Releases the connection tied to this object, including after a failure partway
                // through the key list.
                m_dmAccess.detachConnection(this);
            }
        }
        
        return nDeletes;
    }

    /** 
     * Returns the name of the inventory view.
     * @see com.ibm.sunset.dmstore.api.IDMInventory#getViewName()
     */
    @Override
    public String getViewName() {
        // A fixed view name that does not depend on any state.
        return "ANL_INVENTORY_V";
    }

    /**
     * Getting rows is not implemented for this interface; always returns null.
     */
    @Override
    public IDMIterator getRows() throws TADfDCApiException {
        m_logger.debug(DMInventory.class, "Inventory: Getting rows...");

        return null;
    }

    /**
     * Fast insert not implemented for this interface.
     */
    @Override
    public int updateObjects(String[] keys, String[][] attributes) throws TADfDCApiException {
        return 0;
    }

    /**
     * Fast insert batch not implemented for this interface.
     */
    @Override
    public int updateObjectsBatch(String[] keys, String[][] attributes) throws TADfDCApiException {
        return 0;
    }
    
    protected List<Tag> extractTagsFormData(String[][] attributes){
        // Scans every attribute row, so a TAG row is picked up whatever its name and whichever
        // method called this.
        List<Tag> tags = new ArrayList<Tag>();
        for(int i =0; i < attributes.length; i++){
            // Rows whose kind is not TAG, or whose value is null or empty, add nothing. An
            // attributes array with no such rows gives an empty list.
            if(attributes[i][2].equalsIgnoreCase("TAG") && attributes[i][1] != null && attributes[i][1].length() > 0){
                // Splits on semicolons, so {ENV, prod;dev, TAG} gives two Tags, each built from
                // one piece and the name ENV. String.split drops trailing empty pieces but keeps
                // inner ones, so "a;;b" gives three pieces.
                String[] tagValues  = attributes[i][1].split(";");
                if(tagValues != null && tagValues.length >0){
                    for(int j =0; j< tagValues.length; j++){
                       Tag t = new Tag(tagValues[j], attributes[i][0], null, null);
                       tags.add(t);
                    }
                }
            }
        }
        return tags;
    }

    public static void main(String[] args) throws Exception{
        // A standalone run that needs the database configuration the singletons in init() depend
        // on.
        DMInventory dmi = DMInventory.getInstance();

        String[][] attr =  new String[][] {
                                          {"VMID","12347","DB_COLUMN"},{"HOST_NAME","U_Dev_Windows_2003_VM11","DB_COLUMN"},{"CPU_MIN","4000","DB_COLUMN"},
                                          {"MEMORY_MIN","2048","DB_COLUMN"},{"PHYSICAL_SERVER_PK","135","DB_COLUMN"},
                                          {"VM_NAME","U_Dev_Windows_2003_VM11","DB_COLUMN"}

        };
                
        String[] keys = {"188"};
        // Key "188" takes the per-key UPDATE path with VM_NAME as the name condition. Because a
        // key is given, isNewServer stays false, so no resource-demand row is inserted.
        dmi.updateObjectsByType(2, keys, attr);
    }

    
}
