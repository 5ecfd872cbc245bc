/*
 * Prepares analytics data for physical servers. It can first empty the tag and analysis tables,
 * then tags servers with a WorkingSet flag and with Source/Target type values based on their
 * DATA_SOURCE. It also makes sure a fixed set of business tag types exists, and finally matches
 * each inventory server against benchmark data to record a catalog key and a match signature. Both
 * initialize overloads run these steps in the same order on the shared static dbi, and each helper
 * opens and closes its own connection around its work. The timestamp overload skips the cleanup
 * and narrows the server queries through a static field that it clears when it finishes.
 */
package com.ibm.sunset.analytics.server.misc;

import com.ibm.sunset.analytics.server.mapper.BenchmarkData;
import com.ibm.sunset.analytics.server.mapper.IMapper;
import com.ibm.sunset.analytics.server.mapper.PhysicalServerDetails;
import com.ibm.sunset.analytics.server.tags.Tag;
import com.ibm.sunset.analytics.server.tags.TagManipulation;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.api.IDMInventory;
import com.ibm.sunset.dmstore.api.IDMIterator;
import com.ibm.sunset.dmstore.api.IDMStore;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCBusinessLogicException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;
import com.ibm.tadfdc.framework.CapacityPlannerComponentFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to perform various initialization tasks
 */
public class Initializer {

    /**
     * Shared database helper used by doCleanUp and getAllServers. It is replaced at the start of
     * each initialize call and again in generateNormalizedCapacity, so those helpers only work
     * after one of them has assigned it.
     */
    private static DBInteraction dbi;

    /**
     * DATA_SOURCE values that count as source servers; getAllServers wraps each one in single
     * quotes before adding it to the DATA_SOURCE clause.
     */
    public static final String[] sourceValue = {"Discovery"};
    /**
     * DATA_SOURCE values that count as target servers; these are quoted the same way for the
     * modeTarget query.
     */
    public static final String[] targetValue = {"Asset Editor", "Knowledge Base"};

    /**
     * Mode selectors for getAllServers. modeAll adds no DATA_SOURCE clause, and any value other
     * than these three makes getAllServers throw a TADfDCApiException carrying the mode number.
     */
    public static final int modeSource = 0;
    public static final int modeTarget = 1;
    public static final int modeAll = 2;

    /**
     * Emptied by doCleanUp and again at the start of every generateNormalizedCapacity run, before
     * the benchmark matcher writes new catalog rows through updateCatalog.
     */
    public static final String matchedServerCatalogTableName = "ANL_MATCHED_SERVER_CATALOG";
    public static final String missingServerBenchmarkTableName = "KBS_MISSING_SERVER_BENCHMARK";
    public static final String resourceDemandTableName = "ANL_RESOURCE_DEMAND";

    /**
     * Non-null only while initialize(String) is running; while set, getAllServers adds a
     * LAST_EDIT_TIMESTAMP clause, so every tagging step is limited to servers edited at that
     * timestamp.
     */
    private static String m_curentTimeStamp = null;
    
    /**
     * Default business tag type names returned by getTagNames; createDefaultFunctionalTags inserts
     * each one only if no tag type of that name exists yet.
     */
    private static String Tag_CUST_PRIMARY_BU = "CUST_PRIMARY_BU";
    private static String Tag_CUST_PRIMARY_BUSINESS_APP = "CUST_PRIMARY_BUSINESS_APP";
    private static String Tag_SERVER_FUNCTION = "SERVER_FUNCTION";
    private static String Tag_ENVIRONMENT = "ENVIRONMENT";
    private static String Tag_CRITICALITY_SLA = "CRITICALITY_SLA";
    private static String Tag_CITY_CENTER = "CITY_CENTER";

    
    private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    /**
     * This function initializes the application with prerequisite tags.
     * It clears the existing tag and analytics data, sets the Working Set tag
     * to TRUE for all the servers across both Source and Target, sets the
     * Source type and Target type tags respectively for servers in Source and
     * Target, creates the default business tags and computes the normalized
     * capacity.
     *
     * @throws TADfDCBusinessLogicException
     */
    public static synchronized void initialize() throws TADfDCBusinessLogicException {
        m_logger.debug(Initializer.class, "__BEGIN Initialize()__");
        try {
            // A fresh DBInteraction replaces whatever an earlier run left in the shared field; the
            // connection opened here is closed by the finally block of whichever helper runs
            // first.
            dbi = new DBInteraction();
            dbi.getConnection();
            // Cleanup runs first, so the tag and analysis tables are empty before the WorkingSet,
            // Type and business tags are written and before capacity matching fills the catalog
            // again.
            doCleanUp();
            createWorkingSetTag();
            createSourceTag();
            createTargetTag();
            createDefaultFunctionalTags();    	
            generateNormalizedCapacity();
        } catch (TADfDCBusinessLogicException e) {
            // Each checked failure type is logged and then replaced by a
            // TADfDCBusinessLogicException with the same message key; the caught exception goes
            // only to the logger, not into the new exception.
            m_logger.error(DBInteraction.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        } catch (TADfDCDBException e) {
            m_logger.error(DBInteraction.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        } catch (TADfDCConfigurationException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        } catch (TADfDCApiException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
		}
        m_logger.debug(Initializer.class, "__END Initialize()__");
    }

    /**
     * This function initializes the application with prerequisite tags for
     * the servers whose last edit timestamp matches the given one, without
     * clearing the existing data first.
     * It sets the Working Set tag to TRUE, sets the Source type and Target
     * type tags, creates the default business tags and computes the
     * normalized capacity.
     *
     * @throws TADfDCBusinessLogicException
     */
    public static synchronized void initialize(String m_TimeStamp) throws TADfDCBusinessLogicException {
        m_logger.debug(Initializer.class, "__BEGIN Initialize()__");
        // The timestamp is set before the try block so that every helper's getAllServers query
        // sees it.
        m_curentTimeStamp = m_TimeStamp;
        try {
            dbi = new DBInteraction();
            dbi.getConnection();
            // No doCleanUp here, so existing tags and analysis rows stay in place.
            // generateNormalizedCapacity still empties the matched-server catalog and walks the
            // whole inventory, because it never reads the timestamp.
            createWorkingSetTag();
            createSourceTag();
            createTargetTag();
            createDefaultFunctionalTags();    	
            generateNormalizedCapacity();
        } catch (TADfDCBusinessLogicException e) {
            m_logger.error(DBInteraction.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        } catch (TADfDCDBException e) {
            m_logger.error(DBInteraction.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        } catch (TADfDCConfigurationException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        } catch (TADfDCApiException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0177E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0177E",
                    AnalyticsInternationalization.displayValue("CTGCP0177E"));
        }finally{
        	// The timestamp is cleared even when a step fails, so a later call to initialize()
        	// queries every server again instead of only the last timestamp's rows.
        	m_curentTimeStamp = null;
        }
        m_logger.debug(Initializer.class, "__END Initialize()__");
    }
 




    /**
     * Deletes every row of the three tag tables and the three analysis tables, using the shared
     * dbi. A database failure is rethrown with its cause attached, and the connection is closed on
     * both the success and the failure path.
     */
    private static void doCleanUp() throws TADfDCBusinessLogicException {
        m_logger.debug(Initializer.class, "__BEGIN doCleanUp()__");
        try {
            dbi.getConnection();
            dbi.deleteTableData("ANL_SERVER_TAG_MAP");
            dbi.deleteTableData("ANL_VIRTUAL_MACHINE_TAG_MAP");
            dbi.deleteTableData("ANL_SERVER_TAGS");
            dbi.deleteTableData(matchedServerCatalogTableName);
            dbi.deleteTableData(missingServerBenchmarkTableName);
            dbi.deleteTableData(resourceDemandTableName);
        } catch (TADfDCDBException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0069E"), e);
            // The END marker is logged here and again in finally, so a failed cleanup writes it
            // twice.
            m_logger.debug(Initializer.class, "__END doCleanUp()__");
            throw new TADfDCBusinessLogicException("CTGCP0069E",
                    AnalyticsInternationalization.displayValue("CTGCP0069E"),
                    e);
        } finally {
            dbi.closeConnection();
            m_logger.debug(Initializer.class, "__END doCleanUp()__");
        }
    }


    /**
     * Builds the filter clauses and returns the primary keys of matching CFG_PHYSICAL_SERVER rows.
     * Each Clause pairs a column name with a list of pre-quoted literal values. For example,
     * modeTarget with no timestamp gives UPDATE_FLAG with '0' and DATA_SOURCE with 'Asset Editor'
     * and 'Knowledge Base'. The result is an empty list when no row matches or when the record set
     * is null.
     */
    private static ArrayList<String> getAllServers(int mode) throws TADfDCApiException {
        String tableName = "CFG_PHYSICAL_SERVER";
        ResultSet rs = null;
        ArrayList<String> cols = new ArrayList<String>();
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        ArrayList<String> serverKeys = new ArrayList<String>();
        Clause cUpdate = null;

        cUpdate = new Clause();
        clauses.add(cUpdate);
        cUpdate.field = "UPDATE_FLAG";
        cUpdate.values = new ArrayList<String>();
        // Every query, whatever the mode, carries the UPDATE_FLAG clause with the value '0'.
        cUpdate.values.add("'" + "0" + "'");
        
        // Restrict to the given timestamp for incremental additions of data
        if(m_curentTimeStamp != null){
            cUpdate = new Clause();
            clauses.add(cUpdate);

            cUpdate.field = "LAST_EDIT_TIMESTAMP";

            cUpdate.values = new ArrayList<String>();
            cUpdate.values.add("'" + m_curentTimeStamp + "'");        	
        }
        
        // Column order matters because the loop reads results by position: 1 is the primary key
        // returned to the caller, and 2 is the host name used for filtering.
        cols.add("PHYSICAL_SERVER_PK"); 
        cols.add("HOST_NAME");

        if (mode != modeAll) {

            cUpdate = new Clause();
            clauses.add(cUpdate);

            cUpdate.field = "DATA_SOURCE";


            cUpdate.values = new ArrayList<String>();

            if (mode == modeSource) {
                for (int i = 0; i < sourceValue.length; i++) {
                    cUpdate.values.add("'" + sourceValue[i] + "'");
                }
            } else if (mode == modeTarget) {
                for (int i = 0; i < targetValue.length; i++) {
                    cUpdate.values.add("'" + targetValue[i] + "'");
                }
            } else {
                // This branch is reached for any mode other than the three constants; the mode
                // number is passed both as a message parameter and in the exception's data map.
                Map<String, Object> data = new HashMap<String, Object>();
                String[] params = new String[] {String.valueOf(mode)};
                data.put("messageParams", params);
                m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0072E", params));
                throw new TADfDCApiException("CTGCP0072E",
                        AnalyticsInternationalization.displayValue("CTGCP0072E", params), data);
            }

        }

        try {
        	dbi.getConnection();
            rs = dbi.selectRecordSet(
                    tableName,
                    clauses,
                    cols);
            if (rs != null) {
                while (rs.next()) {
                    // Rows whose HOST_NAME is DUMMY_PHYSICAL_SERVER are left out, so that
                    // placeholder never receives WorkingSet or Type tags.
                    if (!rs.getString(2).equals("DUMMY_PHYSICAL_SERVER"))
                        serverKeys.add(rs.getString(1));
                }
                
                // The record set is released only when one was returned; the connection itself is
                // closed in finally on every path.
                dbi.cleanup(rs);
            }
        } catch (SQLException e) {
            // Both SQL and DB failures are turned into a TADfDCApiException with the same message
            // key and with the cause kept.
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
            throw new TADfDCApiException("CTGCP0070E",
                    AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
        }  
        catch (TADfDCDBException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
            throw new TADfDCApiException("CTGCP0070E",
                    AnalyticsInternationalization.displayValue("CTGCP0070E"), e);
		} finally {
            dbi.closeConnection();
        }

        return serverKeys;
    }



    /**
     * Server keys whose DATA_SOURCE is one of sourceValue. A failure is rewrapped under this
     * method's own message key, keeping the lower-level exception as its cause.
     */
    private static ArrayList<String> getAllSourceServers() throws TADfDCApiException {
        ArrayList<String> serverIdList = null;

        try {
            serverIdList = getAllServers(modeSource);
        }
        catch (TADfDCApiException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0073E"), e);
            throw new TADfDCApiException ("CTGCP0073E",
                    AnalyticsInternationalization.displayValue("CTGCP0073E"), e);
        }
        return serverIdList;
    }

    /**
     * Server keys whose DATA_SOURCE is one of targetValue, with failures rewrapped under a
     * separate message key in the same way as the source lookup.
     */
    private static ArrayList<String> getAllTargetServers() throws TADfDCApiException {
        ArrayList<String> serverIdList = null;
        try {
            serverIdList = getAllServers(modeTarget);
        }
        catch (TADfDCApiException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0074E"), e);
            throw new TADfDCApiException ("CTGCP0074E",
                    AnalyticsInternationalization.displayValue("CTGCP0074E"), e);
        }
        return serverIdList;
    }



    /**
     * Builds a "Type" tag with value Source, options Source and Target, and the
     * FIXED_MULTIPLE_VALUE category, then hands it to addServerTagClean along with every source
     * server key.
     */
    private static void createSourceTag() throws TADfDCApiException, TADfDCConfigurationException {
        m_logger.debug(Initializer.class, "__BEGIN createSourceTag()__");
        Tag tag = new Tag();
        tag.setTagType("Type");
        tag.setTagValue("Source");
        tag.setTagCategory(IDMStore.TagCategory.FIXED_MULTIPLE_VALUE);
        tag.setTagOptions(new String[]{"Source", "Target"});
        ArrayList<String> serverKeys = getAllSourceServers();

        TagManipulation tagManipulation = new TagManipulation();

        tagManipulation.addServerTagClean(serverKeys, tag);
        m_logger.debug(Initializer.class, "__END createSourceTag()__");
    }


    /**
     * Applies the same "Type" tag definition, but with value Target, first to the target servers.
     */
    private static void createTargetTag() throws TADfDCApiException, TADfDCConfigurationException {
        m_logger.debug(Initializer.class, "__BEGIN createTargetTag()__");
        Tag tag = new Tag();
        tag.setTagType("Type");
        tag.setTagValue("Target");
        tag.setTagCategory(IDMStore.TagCategory.FIXED_MULTIPLE_VALUE);
        tag.setTagOptions(new String[]{"Source", "Target"});
        ArrayList<String> serverKeys = getAllTargetServers();

        TagManipulation tagManipulation = new TagManipulation();

        tagManipulation.addServerTagClean(serverKeys, tag);

        // source servers also receive the Target tag
        ArrayList<String> sourceServerKeys = getAllSourceServers();

        tagManipulation.addServerTagClean(sourceServerKeys, tag);

        m_logger.debug(Initializer.class, "__END createTargetTag()__");
    }


    /**
     * Marks every non-dummy server, filtered only by UPDATE_FLAG and the optional timestamp, with
     * WorkingSet TRUE in a single-value tag whose options are TRUE and FALSE.
     */
    private static void createWorkingSetTag() throws TADfDCApiException, TADfDCConfigurationException, TADfDCDBException {
        m_logger.debug(Initializer.class, "__BEGIN createWorkingSetTag()__");        	
        Tag tag = new Tag();
        tag.setTagType("WorkingSet");
        tag.setTagValue("TRUE");
        tag.setTagCategory(IDMStore.TagCategory.FIXED_SINGLE_VALUE);
        tag.setTagOptions(new String[]{"TRUE", "FALSE"});
        TagManipulation tagManipulation = new TagManipulation();
        // TagManipulation has its own dbi, separate from this class's shared one, so its
        // connection is opened here before the tags are written.
        tagManipulation.dbi.getConnection();
        ArrayList<String> serverIdList = getAllServers(modeAll);
        tagManipulation.addServerTagClean(serverIdList, tag);
        m_logger.debug(Initializer.class, "__END createWorkingSetTag()__");
    }

    /**
     * Makes sure each default business tag type exists as a MULTIPLE_VALUE tag with an empty value
     * and no options; servers are not assigned these tags here.
     */
    private static void createDefaultFunctionalTags() throws TADfDCApiException, TADfDCConfigurationException, TADfDCDBException {
        m_logger.debug(Initializer.class, "__BEGIN createDefaultFunctionalTags()__");
        ArrayList<String> tagNames = getTagNames();
        if (tagNames != null) {
            TagManipulation tagManipulation = new TagManipulation();
            // One Tag object is reused for every name, and every field is reset on each pass so
            // nothing carries over from the previous name.
            Tag tag = new Tag();
            for (int i = 0; i < tagNames.size(); i++) {
                tag.setTagType(tagNames.get(i));
                tag.setTagValue("");	
                tag.setTagCategory(IDMStore.TagCategory.MULTIPLE_VALUE); 		        	
                tag.setTagOptions(null);
                // The existing tag types are listed again on every pass, so a name that is already
                // present is skipped and reruns do not insert duplicates.
                if (!tagManipulation.listTagTypes().contains(tagNames.get(i))) {
                    tagManipulation.dbi.getConnection();
                    tagManipulation.insertNewTag(tag);
                }
            }
        } else {
            m_logger.debug(Initializer.class, "No default business tags available.");
        }

        m_logger.debug(Initializer.class, "__END createDefaultFunctionalTags()__");
    }

    /**
     * This function runs through all the servers in the SunsetDB
     * and estimates the target capacity.
     */
    public static void generateNormalizedCapacity() throws TADfDCApiException, TADfDCBusinessLogicException {
        // Before matching starts, the matched-server catalog table is emptied on a new shared dbi
        // whose connection is closed at once. A configuration failure here becomes a
        // TADfDCApiException with the same code, message, cause and data.
        try {
            dbi = new DBInteraction();
            dbi.getConnection();
            dbi.deleteTableData(matchedServerCatalogTableName);
        } catch (TADfDCDBException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0046E"), e);
            throw new TADfDCBusinessLogicException("CTGCP0046E",
                    AnalyticsInternationalization.displayValue("CTGCP0046E"),
                    e);
        } catch (TADfDCConfigurationException e) {
            throw new TADfDCApiException(e.getErrorCode(),
                                         e.getMessage(),
                                         e, e.getData());
        } finally {
            dbi.closeConnection();
        }

        IDMIterator it = null;

        m_logger.debug(Initializer.class, "__BEGIN generateNormalizedCapacity()__");
        try {

            DMStore dmStore = DMStore.getInstance();
            IDMInventory inventory = dmStore.getInventory();

            // The iterator yields one String array per inventory object of type 1; a null iterator
            // ends the method without updating anything.
            it = inventory.getObjectsByType(1, null, 0);
            if (it == null){
                return;
            }

            // tags holds the tag names in the same order as the tag values that trail each row.
            // serverAttributes names the leading columns, and a null list stops the run with an
            // exception.
            String[] tags = it.getTags();
            String[] serverAttributes = it.getAttributes();

            if (serverAttributes == null) {
                m_logger.debug(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0046E"));
                throw new TADfDCApiException("CTGCP0046E",
                        AnalyticsInternationalization.displayValue("CTGCP0046E"));
            }

            IMapper mapper = null;
            try {
                // If the matcher cannot be obtained, the error is logged and the loop still runs;
                // with a null mapper every server takes the no-match branch.
                mapper = (new CapacityPlannerComponentFactory()).getBenchmarkMatcher();
            } catch (TADfDCApiException e) {
                m_logger.warn(Initializer.class, e.getMessage(), e);
                m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0046E"), e);
            }

            while (it.hasNext()) {
                String[] aServer = it.next();
                PhysicalServerDetails psd = new PhysicalServerDetails();
                String primaryKeyValue = null;

                List<String[]> tagsData = new ArrayList<String[]>();
                int t = 0;
                // Positions below serverAttributes.length - 2 are read as attributes, and the rest
                // are read as tag values paired in order with tags. For example, with 12 attribute
                // names and a 14-entry row, entries 0 to 9 fill psd and entries 10 to 13 pair with
                // tags[0] to tags[3].
                for (int i = 0; i < aServer.length; i++) {

                    if (i < serverAttributes.length - 2)
                    {
                        // server attribute values
                        m_logger.debug(Initializer.class, "serverAttributes[" + i + "] " + serverAttributes[i]);

                        // The PHYSICAL_SERVER_PK value becomes the object key passed to
                        // updateObjectsByType; if the column is absent, the update is keyed by
                        // null.
                        if (serverAttributes[i].equalsIgnoreCase("PHYSICAL_SERVER_PK"))
                            primaryKeyValue = aServer[i];

                        if (serverAttributes[i].equalsIgnoreCase("ARCHITECTURE"))
                            psd.setPrimaryKey(aServer[i]);

                        if (serverAttributes[i].equalsIgnoreCase("ARCHITECTURE"))		        			
                            psd.setArchitecture(aServer[i]);
                        // A null CPU count leaves psd's count unset; any other value is parsed
                        // with new Integer, so it has to be a decimal integer string.
                        if (serverAttributes[i].equalsIgnoreCase("NUM_CPUS")
                                && aServer[i] != null)
                            psd.setNumCpus(new Integer(aServer[i]));
                        if (serverAttributes[i].equalsIgnoreCase("CPU_CORES_INSTALLED"))
                            psd.setCpuCoresInstalled(aServer[i]);
                        if (serverAttributes[i].equalsIgnoreCase("CPU_SPEED"))
                            psd.setCpuSpeed(aServer[i]);
                        if (serverAttributes[i].equalsIgnoreCase("HOST_NAME"))
                            psd.setHostName(aServer[i]);
                        if (serverAttributes[i].equalsIgnoreCase("MANUFACTURER"))
                        {
                           m_logger.debug(Initializer.class, "Setting the vendor .. Manufacturer " + aServer[i]);
                            psd.setVendor(aServer[i]);
                        }
                        if (serverAttributes[i].equalsIgnoreCase("MODEL"))
                        {
                           m_logger.debug(Initializer.class, "Setting the Model " + aServer[i]);
                            psd.setModel(aServer[i]);
                        }		        		
                    } else if (i >= serverAttributes.length - 2)
                    {
                        // trailing entries hold tag values
                        if (tags.length > 0) {
                            // Each update entry is a triple of name, value and kind: "TAG" for tag
                            // values and "COLUMN" for the fields written back below.
                            String[] tag = {tags[t], aServer[i], "TAG"};
                            tagsData.add(tag);
                            // t advances only when a tag value is recorded, so tags[t] stays
                            // aligned with the trailing row entries.
                            t++;
                        }
                    }

                }

                BenchmarkData bd = null;

                if (mapper != null) {
                    bd = mapper.findBenchmarkData(psd);
                }

                if (bd != null) {
                   m_logger.debug(Initializer.class, "benchmark capacity :: " + bd.getCpuBenchmarkCapacity());
                   
                    // There are three outcomes. A confidence without "NO MATCH" and a catalog key
                    // other than -1 stores that key and the confidence. A key of -1 stores a null
                    // key and the signature NO MATCH. A confidence that contains "NO MATCH" stores
                    // a null key and the confidence text as it stands.
                    if(!bd.getConfidenece().contains("NO MATCH")){
                    	
	                    long catalogKey = mapper.updateCatalog(bd);
	                    if(catalogKey != -1){
	                    	String[] serverData = new String [] {"MATCHED_SERVER_CATALOG_PK", String.valueOf(catalogKey), "COLUMN"};
	                    	tagsData.add(serverData);
	                    	serverData = new String [] {"SIGNATURE", bd.getConfidenece(), "COLUMN"};
		                    tagsData.add(serverData);
	                    }else{
	                    	String[] serverData = new String [] {"MATCHED_SERVER_CATALOG_PK", null, "COLUMN"};
	                    	tagsData.add(serverData);
	                    	serverData = new String [] {"SIGNATURE", "NO MATCH", "COLUMN"};
		                    tagsData.add(serverData);
	                    }
                    	
                    }else{
                    	String[] serverData = new String [] {"MATCHED_SERVER_CATALOG_PK", null, "COLUMN"};
                    	tagsData.add(serverData);
                    	serverData = new String [] {"SIGNATURE", bd.getConfidenece(), "COLUMN"};
	                    tagsData.add(serverData);
                    }

	                // The host name is written back from psd in both branches, together with the
	                // signature and catalog-key columns gathered above.
	                String[] serverData = new String [] {"HOST_NAME", psd.getHostName(), "COLUMN"};
                    tagsData.add(serverData);
                    inventory.updateObjectsByType(1, new String[]{primaryKeyValue},
                                                  tagsData.toArray(new String[0][0]));
                } else {//No match
                	// Reached when no mapper was available or findBenchmarkData returned null; the
                	// server still gets its tag values written, along with a NO MATCH signature
                	// and a null catalog key.
                	String[] serverData = new String [] {"SIGNATURE", "NO MATCH", "COLUMN"};
                    tagsData.add(serverData);
                    serverData = new String [] {"MATCHED_SERVER_CATALOG_PK", null, "COLUMN"};
                    tagsData.add(serverData);
                    serverData = new String [] {"HOST_NAME", psd.getHostName(), "COLUMN"};
                    tagsData.add(serverData);
                    inventory.updateObjectsByType(1, new String[]{primaryKeyValue},
                                                  tagsData.toArray(new String[0][0]));                     
                    m_logger.debug(Initializer.class, "Benchmark not found for server with key [" + primaryKeyValue + "]. Confidence set as NO MATCH");
                }
            }
        } catch (TADfDCApiException e) {
            m_logger.error(Initializer.class, AnalyticsInternationalization.displayValue("CTGCP0046E"), e);
            throw new TADfDCApiException("CTGCP0046E",
                    AnalyticsInternationalization.displayValue("CTGCP0046E"),
                    e);
        } finally {
            // The iterator is closed on both normal exit and failure; the early return above only
            // happens when there is no iterator to close.
            if (it != null)
                it.close();
        }

        m_logger.debug(Initializer.class, "__END generateNormalizedCapacity()__");
    }

    /**
     * Provides a list of the default tag names
     */
    public static ArrayList<String> getTagNames() {
        // Builds a new list on each call in a fixed order, with six names, so a caller can change
        // the returned list without affecting later calls.
        m_logger.debug(Initializer.class, "__BEGIN getTagNames()__");
        ArrayList<String> tagNames = new ArrayList<String>();
    	
        tagNames.add(Tag_CUST_PRIMARY_BU);
        tagNames.add(Tag_CUST_PRIMARY_BUSINESS_APP);
        tagNames.add(Tag_SERVER_FUNCTION);
        tagNames.add(Tag_ENVIRONMENT);
        tagNames.add(Tag_CRITICALITY_SLA);
        tagNames.add(Tag_CITY_CENTER);

        m_logger.debug(Initializer.class, "__END getTagNames()__");
        return tagNames;
    }
    
    /**
     * Runs the full initialize() with cleanup; any exception is printed to the console instead of
     * being thrown.
     */
    public static void main(String args[]) {
        try {
            Initializer.initialize();
        } catch (Exception ex) {
            System.out.println("Error in loading Catalog");
            ex.printStackTrace();
        }
    }

}
