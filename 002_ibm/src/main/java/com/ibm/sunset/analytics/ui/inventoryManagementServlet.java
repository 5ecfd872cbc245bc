/*
 * Serves the inventory part of the web UI as JSON. GET returns the configured view list with
 * report links, the rows and column metadata of one view, one of two server model catalogs, or a
 * ZIP export of a view. POST handles working-set tagging, resource-demand edits, benchmark
 * lookups, capacity checks, ZIP uploads, deletes and row updates, chosen by path info and the
 * action parameter. Reads turn a DMStore iterator into ordered metadata from getOrderedMetadata
 * and row objects from convertServerSetToJSON. Writes take the same metadata/data JSON back,
 * flatten each row into attribute triples and hand them to the update methods by view id. The four
 * singleton fields are set once in the constructor, and checkPrereqs must pass before a request
 * does any work.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.augment.DataImportExportUtil;
import com.ibm.sunset.analytics.server.mapper.BenchmarkData;
import com.ibm.sunset.analytics.server.mapper.IMapper;
import com.ibm.sunset.analytics.server.mapper.PhysicalServerDetails;
import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.server.placement.common;
import com.ibm.sunset.analytics.server.power.wle.catalog.WLEModelCatalog;
import com.ibm.sunset.analytics.server.tags.Tag;
import com.ibm.sunset.analytics.server.tags.TagManipulation;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.analytics.ui.common.TADfDCUIException;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.api.IDMInventory;
import com.ibm.sunset.dmstore.api.IDMIterator;
import com.ibm.sunset.dmstore.api.IDMStore;
import com.ibm.sunset.dmstore.api.IDMView;
import com.ibm.sunset.dmstore.api.TagHandler;
import com.ibm.sunset.dmstore.api.VMUtilizationView;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.DatabaseUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCBusinessLogicException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;
import com.ibm.tadfdc.framework.CapacityPlannerComponentFactory;
import com.ibm.tadfdc.sizing.IComputeUsage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Servlet implementation class inventoryManagementServlet
 */
@SuppressWarnings("deprecation")
public class inventoryManagementServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Compared case-insensitively with the request context path.
	 * EditResourceDemandForVirtualMachines uses it to pick an editResDemand overload, and
	 * ImportServers uses the second one to skip capacity validation.
	 */
	static final String CONTEXT_PATH_VMWARE="/AnalyticsWebUI";
	static final String CONTEXT_PATH_POWER="/AnalyticsWebUIPower";

	/**
	 * Values of the action request parameter. Every comparison uses equalsIgnoreCase, so the
	 * client's letter case does not matter.
	 */
	private static final String UI_ACTION_ADDTOWORKINGSET = "AddToWorkingSet";
	private static final String UI_ACTION_CREATEWORKINGSET = "CreateWorkingSet";
	private static final String UI_ACTION_DELETEFROMWORKINGSET = "DeleteFromWorkingSet";
	private static final String UI_ACTION_EXPORTSERVERS = "ExportServers";
	private static final String UI_ACTION_IMPORTSERVERS = "ImportServers";
	/**
	 * Unlike the other actions, this value is all lower case, but it is still compared without
	 * regard to case.
	 */
	private static final String UI_ACTION_DELETESERVERS = "delete";
	private static final String UI_ACTION_VALIDATE_CAPACITY = "ValidateCapacity";
	private static final String UI_ACTION_EDITRESDEMAND = "EditResourceDemandForVirtualMachines";
	private static final String UI_ACTION_FINDBENCHMARK = "FindBenchmarkMatches";

    /**
     * Used as the tag type when servers are tagged, and also as a column name inside the SQL
     * filters that getInventoryData builds. Renaming it changes both.
     */
    private static final String TAG_VALUE_WORKINGSET = "WorkingSet";
    /**
     * The only tag value written on working-set servers. The filters select rows whose WorkingSet
     * column equals this text.
     */
    private static final String TAG_VALUE_TRUE = "TRUE";

    /**
     * Operating-system name that separates vios_partitions rows from inv_virtualMachines rows in
     * the inventory filters.
     */
    private static final String VIOS_OS_NAME_VALUE = "VIOS";

    /**
     * Text values of the option parameter. Any other text leaves the numeric option at 0, and that
     * 0 is still passed to IComputeUsage.
     */
    private static final String OPTION_GROWTH_PERCENTAGE = "growth_percentage";
    private static final String OPTION_ABSOLUTE = "absolute";
    /**
     * Codes handed to IComputeUsage and used by getNewGrowthValue. 1 scales the old value by a
     * percentage and 2 replaces it with the given value.
     */
    private static final int SELECT_GROWTH_PERCENTAGE = 1;
    private static final int SELECT_ABSOLUTE = 2;
    
	private static TADfDCLogger logger	= TADfDCLogger.getLogger("Analytics");
       
    /**
     * Singletons looked up once in the constructor and shared by every request thread.
     * checkPrereqs tests only m_uiConfig and m_dmStore for null.
     */
    private UIConfig m_uiConfig;
    private DMStore m_dmStore;
    private AnalyticsPropertyConfig m_analyticsConfig;
    private DatabaseUtil m_dbUtil;
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public inventoryManagementServlet() {
        super();
        try
        {
        	// The four lookups share one try block, so the first one that throws leaves itself and
        	// every later field null. For example, a DMStore failure leaves m_uiConfig set and the
        	// other three null.
        	m_uiConfig = UIConfig.getInstance();
        	m_dmStore = DMStore.getInstance();
        	m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
			m_dbUtil = DatabaseUtil.getInstance();
        }catch(TADfDCUIException e)
        {
        	logger.error(inventoryManagementServlet.class, "Servlet initialization failed.",e);
        }catch(TADfDCApiException e)
        {
        	logger.error(inventoryManagementServlet.class, "Servlet initialization failed.",e);
        }
    }

    /**
     * Builds {defaultView, views} for the view picker. It needs a non-empty default view,
     * otherwise it throws CTGCP0050E. Each view from the config JSON gets a localized label and
     * description. Each of its view options gets the same, plus a reports array from
     * PropertyReader. A view with no options gets the reports array itself. The arrays are rebuilt
     * by joining the re-serialised records with commas and wrapping them in brackets. Any
     * JSONException is logged and rethrown as CTGCP0049E.
     */
    protected JSONObject getViewList(Locale locale) throws TADfDCUIException
	{
	        JSONObject topJSON = null;
			try{
					String defaultView = m_uiConfig.getDefaultView();
					if(defaultView == null || defaultView.equals(""))
					{
						throw new TADfDCUIException("CTGCP0050E", AnalyticsInternationalization.displayValue("CTGCP0050E"));
					}
					
					// The raw view list is a JSON array string produced by UIConfig for this
					// locale. Labels are replaced below through the view id, so per-locale lookups
					// win over whatever text that string carries.
					String views = m_uiConfig.getViewList(locale);
					logger.debug(inventoryManagementServlet.class, "### views json : " + views);

					JSONArray jArray = new JSONArray(views);

					String viewsModified="";
					logger.debug(inventoryManagementServlet.class, "###jArray : " + jArray.toString());

					for (int i = 0; i < jArray.length(); i++) 
					{
						JSONObject viewRecord = (JSONObject) jArray.getJSONObject(i);
						
					//L10N
					String viewid = viewRecord.get("id" ).toString();
					if (viewid != null) {
					// Label and description are looked up by view id and locale, replacing any
					// values already present in the record.
					viewRecord.put("label", m_uiConfig.getViewDisplayName(viewid, locale));
					viewRecord.put("description", m_uiConfig.getViewDescription(viewid, locale));
					}
					
						JSONArray viewOptions = viewRecord.getJSONArray("viewoptions");
						// An empty viewoptions array sends control to the else branch, where the
						// reports hang directly on the view instead of on each option.
						if(viewOptions.length()!=0)
						{
							String viewOptionsString="";
							for(int j=0;j<viewOptions.length();j++)
							{
								
								JSONObject rec = (JSONObject)viewOptions.getJSONObject(j);

					 //L10N
					String id = rec.get("id").toString();
					rec.put("label", m_uiConfig.getViewDisplayName(id, locale));
					rec.put("description", m_uiConfig.getViewDescription(id, locale));
								
								// PropertyReader returns null when the option id has no report
								// property. The option then gets no reports key at all, rather
								// than an empty array.
								String reportInfo = PropertyReader(id, locale);	
								if(reportInfo!=null)
								{
									JSONArray rArray=new JSONArray(reportInfo);
									rec.put("reports",rArray );							
								}							
												
								// Each option is serialised and followed by a comma. Two options
								// give "{..},{..}," before the trim below.
								viewOptionsString=viewOptionsString+rec.toString()+",";
							}
							if(viewOptionsString!=null)
							{							
								// The option loop ran at least once in this branch, so the string
								// ends with a comma and cutting one character stays in range. The
								// example above becomes "[{..},{..}]".
								viewOptionsString=viewOptionsString.substring(0, viewOptionsString.length() - 1);	
								viewOptionsString="["+viewOptionsString+"]";				
								JSONArray viewOptionsArray = new JSONArray(viewOptionsString);
								viewRecord.put("viewoptions",  viewOptionsArray);
							}							
						}
						else
						{			
							String id=viewRecord.get("id").toString();					
							String reportInfo = PropertyReader(id, locale);	
							if(reportInfo!=null)
							{
								JSONArray rArray=new JSONArray(reportInfo);
								viewRecord.put("reports",rArray );				
							}		

						}
						viewsModified=viewsModified+viewRecord.toString()+",";
					}				
							
					// Guards an empty view list, which yields "[]" instead of a substring call on
					// an empty string.
					if(viewsModified.length() > 0)
						viewsModified=viewsModified.substring(0, viewsModified.length() - 1);	
					
					viewsModified="["+viewsModified+"]";
					logger.debug(inventoryManagementServlet.class, "### viewsModified : " + viewsModified);

					// The concatenated text is parsed back into a JSONArray, so a record that does
					// not serialise to valid JSON surfaces here as a JSONException.
					JSONArray jArrayModified = new JSONArray(viewsModified);
					
					topJSON = new JSONObject();
					topJSON.put("defaultView",defaultView);
					topJSON.put("views",jArrayModified);


			}catch(JSONException e)
			{
				logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0049E"),e);
				throw new TADfDCUIException("CTGCP0049E", AnalyticsInternationalization.displayValue("CTGCP0049E"),e);
			}
			return topJSON;
	}
    
	   /**
	    * Returns a JSON-style array string of report links for a view or option id, or null when
	    * the id has no config property. The property holds comma-separated report ids. Each id's
	    * own property must be a URL starting with /tarf/servlet/dispatch. That URL is prefixed
	    * with the tcr_path analytics property, or with nothing when it is unset. The caller parses
	    * the result with new JSONArray.
	    */
	   protected String PropertyReader(String View_Id,Locale locale)throws TADfDCUIException 
	   
	    {
	    	String report_info="";		
			logger.debug(inventoryManagementServlet.class, "####View_Id "+View_Id);
	    	String report_id_string = m_uiConfig.getProperty(View_Id);
			logger.debug(inventoryManagementServlet.class, "####report_id_string "+report_id_string);
	   
	    	if(report_id_string == null)
	    	{
				logger.debug(inventoryManagementServlet.class, "No report associated with view "+View_Id);  
	    		return null;
	    	}
	    	
	    	// Ids are split on bare commas and not trimmed, so "r1, r2" yields the second id " r2"
	    	// with its leading space.
	    	String reports_Ids[]=report_id_string.split(",");
	    	String report_url="";
	    	String label="";
	    	String tcr_path = m_analyticsConfig.getProperty("tcr_path");
			logger.debug(inventoryManagementServlet.class, "####tcr_path "+tcr_path);
	    	if(tcr_path == null)
	    		tcr_path="";
	    	for(int i=0;i<reports_Ids.length;i++) 
	    	{
	    	String reportUrl = m_uiConfig.getProperty(reports_Ids[i]);
			logger.debug(inventoryManagementServlet.class, "####reportUrl "+reportUrl);
	    	// Missing or empty URLs are skipped. For ids "a,b" where b has no URL, the text after
	    	// a is "{...}," with a trailing comma, which the check after the loop trims.
	    	if(reportUrl == null || reportUrl == "" || reportUrl.length()==0)
	    	{
				logger.debug(inventoryManagementServlet.class, "Report URL for report "+reports_Ids[i]+" is not available, hence skipping.");  
	    		continue;
	    	}
	    	
	    	// Only URLs under this dispatch prefix are accepted. Any other value is logged and
	    	// left out of the list.
	    	if(!reportUrl.startsWith("/tarf/servlet/dispatch"))
	    	{
				logger.debug(inventoryManagementServlet.class, "Report URL for report "+reports_Ids[i]+" is not valid, hence skipping.");  
	    		continue;
	    	}
	    	
	    	report_url=tcr_path+reportUrl;
	    	
			label = m_uiConfig.getReportLabels(reports_Ids[i],locale);

			// Each entry is written as {id:"...", label : "...", url: "..."}, with the label taken
			// from UIConfig for the locale.
			report_info=report_info+"{id:\""+reports_Ids[i]+"\", label : \""+label+"\", url: \""+report_url+"\" }";
		    	
			// A comma is added only when another id follows. The endsWith trim below handles the
			// case where that following id is then skipped.
			if(i+1<reports_Ids.length)
			  report_info=report_info+",";
			}
			if(report_info.endsWith(","))
				report_info=report_info.substring(0, report_info.length() - 1);
			// When every id is skipped, the result is "[]" rather than null, so the caller still
			// adds an empty reports array.
			report_info="["+report_info+"]";
	    	return report_info;
	    }

    /**
     * Reads one of the three inventory views as {metadata, data:{identifier, label, items}}. The
     * view id chooses the object type (1 physical servers, 2 VMs, 5 VIOS) and a SQL filter. Any
     * other id leaves type 0 with no filter. A null iterator returns null metadata and an empty
     * data object. A null attribute list, a JSON error or an API error becomes CTGCP0053E carrying
     * the localized view name, except that API error CTGCP0171E is passed on with its own code and
     * data. The finally block closes the iterator on every path.
     */
    protected JSONObject getInventoryData(String viewId, Locale locale) throws TADfDCBusinessLogicException
    {
    	IDMIterator it = null;
    	JSONObject topJSON = null;
    	Map<String,Object> data = new HashMap<String,Object>();
    	String[] params = null;
      	try{
    			String filter = null;
    			int objType = 0;
    			if(viewId.equalsIgnoreCase("inv_virtualMachines"))
    			{
    					objType = 2;
    	                StringBuffer sb = new StringBuffer();
    	                // Produces WorkingSet = 'TRUE' AND (OPERATING_SYSTEM_NAME <> 'VIOS' OR
    	                // OPERATING_SYSTEM_NAME IS NULL). The IS NULL arm keeps machines with no
    	                // OS name, which the <> test alone would drop under SQL null comparison.
    	                sb.append(TAG_VALUE_WORKINGSET)
    	                	.append(" = '")
    	                	.append(TAG_VALUE_TRUE)
    	                	.append("'")
    	                	.append(" AND (")
    	                	.append("OPERATING_SYSTEM_NAME")
    	                	.append(" <> '")
    	                	.append(VIOS_OS_NAME_VALUE)
    	                	.append("'")
    	                	.append(" OR ")
    	                	.append("OPERATING_SYSTEM_NAME")
    	                	.append(" IS NULL")
    	                	.append(")");
    	                filter = sb.toString();
    			}
    			else if(viewId.equalsIgnoreCase("vios_partitions"))
    			{
    					objType = 5;
    	                StringBuffer sb = new StringBuffer();
    	                // Produces WorkingSet = 'TRUE' AND OPERATING_SYSTEM_NAME = 'VIOS', the
    	                // complement of the VM view within the working set, apart from null OS
    	                // names.
    	                sb.append(TAG_VALUE_WORKINGSET)
    	                	.append(" = '")
    	                	.append(TAG_VALUE_TRUE)
    	                	.append("'")
    	                	.append(" AND ")
    	                	.append("OPERATING_SYSTEM_NAME")
    	                	.append(" = '")
    	                	.append(VIOS_OS_NAME_VALUE)
    	                	.append("'");
    	                filter = sb.toString();
    			}
    			else if(viewId.equalsIgnoreCase("inv_physicalServers"))
    			{
    					objType = 1;
    	                StringBuffer sb = new StringBuffer();
    	                // Produces PHYSICAL_SERVER_PK IN (SELECT PHYSICAL_SERVER_PK FROM
    	                // ANL_INVENTORY_V WHERE HOST_NAME <> 'DUMMY_PHYSICAL_SERVER'). No
    	                // working-set condition applies to physical servers.
    	                sb.append("PHYSICAL_SERVER_PK")
    	                	.append(" IN ")
    	                	.append("(SELECT ")
    	                	.append("PHYSICAL_SERVER_PK")
    	                	.append(" FROM ")
    	                	.append("ANL_INVENTORY_V")
    	                	.append(" WHERE ")
    	                	.append("HOST_NAME")
    	                	.append(" <> '")
    	                	.append("DUMMY_PHYSICAL_SERVER")
    	                	.append("')");
    	                filter = sb.toString();
    			}

	            IDMInventory inventory = m_dmStore.getInventory();
	            JSONArray jsonColumnsArray = null;
	            JSONObject jsonDataObject = new JSONObject();
	            JSONArray jsonItemsArray = new JSONArray();
	            
	            // Fetch the objects of the requested type (server, vm, vios)
       		    it = inventory.getObjectsByType(objType,filter,0);
	            // The early return still sends both keys, so the client gets a well-formed but
	            // empty table. The finally block runs, but the iterator is null.
	            if (it == null){
	            	JSONObject json = new JSONObject();
	            	json.put("metadata", jsonColumnsArray);
	    			json.put("data", jsonDataObject);
	                return json;
	            }
	            String[] serverAttributes = it.getAttributes();
	            int nAttributes = 0;
	            int nServers = 0;
                // This exception carries the localized view name as messageParams so the client
                // can render the message. The finally block still closes the iterator.
                if (serverAttributes == null)
                {
                	logger.error(inventoryManagementServlet.class, "Failed to get attributes of the servers.");
                	params = new String[1];
                	//L10N
                	params[0] = m_uiConfig.getViewDisplayName(viewId, locale);            	
    				data.put("messageParams", params);
	            	
    				throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), data);
                }
                nAttributes = serverAttributes.length;
	            int nColumns = nAttributes;
	            int nTags = 0;
	            // Row values hold the attributes first and then the tags, so the column-name array
	            // is built in the same order. For example, 3 attributes and 2 tags give 5 names.
	            String[] tags = it.getTags();
	            if (tags != null)
	            {
	                nTags = tags.length;
	                nColumns = nColumns + nTags;
	            }

	    		// Metadata is read from the same iterator before the rows are consumed. It uses
	    		// the same Tag_Type/Tag_Name exclusion as convertServerSetToJSON, so both sides
	    		// list the same columns.
	    		jsonColumnsArray = getOrderedMetadata(viewId ,it,locale);     
	            
	            String[] serverColumns = null;
	            if (nTags > 0)
	            {
	                serverColumns = new String[nAttributes + nTags];
	                System.arraycopy(serverAttributes,0,serverColumns,0,nAttributes);
	                System.arraycopy(tags,0,serverColumns,nAttributes,nTags);
	            }else{
	        		// With no tags the attribute array is reused directly instead of being copied.
	        		serverColumns = serverAttributes;
	        	}
	    		
	    		nServers = it.size();
	    		String[][] servers = new String[nServers][nColumns];
	    		int i = 0;
	            while (it.hasNext())
	            {
	                // Null rows are skipped without advancing i, so the items array can be shorter
	                // than it.size().
	                String[] aServer = it.next();
                	//data has already been converted to UI format.
	                if (aServer != null)
	                {
	                	servers[i]=aServer;
	                	i++;
	                	JSONObject json = convertServerSetToJSON(aServer,serverColumns);
	                	jsonItemsArray.put(json);
	                }
	            }
	    		
        		// Only the VIOS view gets the extra VIOS_REF_COUNT field. It is added after all
        		// rows are built because the query takes every row's key at once.
        		if(viewId.equalsIgnoreCase("vios_partitions"))
        		{
	            	// Add the VIOS reference count to the VIOS rows
        			updateVIOSCountData(jsonItemsArray);
        		}
        		
	            // The identifier is the view's row-key column from UIConfig. POST updates read it
	            // back from the posted data to find each row's key value.
	            jsonDataObject.put("identifier", m_uiConfig.getViewId(viewId));
	            jsonDataObject.put("label", "ANL_INVENTORY_V");
	            jsonDataObject.put("items", jsonItemsArray);
	            
	            topJSON = new JSONObject();
	            topJSON.put("metadata",  jsonColumnsArray);
	            topJSON.put("data", jsonDataObject);
        }catch(JSONException e)
        {
        	params = new String[1];
        	params[0] = m_uiConfig.getViewDisplayName(viewId, locale);            	
			data.put("messageParams", params);        	
        	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0053E", params),e);
        	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), e, data);
        } catch (TADfDCApiException e){
        	params = new String[1];
        	params[0] = m_uiConfig.getViewDisplayName(viewId, locale);            	
			data.put("messageParams", params);        	
        	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0053E", params),e);
			// CTGCP0171E keeps its original code, message and data. Every other API failure is
			// replaced by the generic CTGCP0053E with the view name.
			if((e.getErrorCode()!=null) && e.getErrorCode().equals("CTGCP0171E"))
			{
				throw new TADfDCBusinessLogicException(e.getErrorCode(), e.getMessage(), e, e.getData());
			}
        	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), e, data);
		} finally {
	    	if (it != null)
	    	{
	    		it.close();
	    	}
	    }
    	return topJSON;
    }
    
	/**
	 * Adds VIOS_REF_COUNT to VIOS rows. It joins every row's VIRTUAL_MACHINE_PK into an IN list
	 * and counts how many virtual-machine inventory rows point at each one as storage or network
	 * VIOS. Each count is written onto the matching row. Rows with no reference get no
	 * VIOS_REF_COUNT key at all. Any exception is logged and swallowed, so rows processed before
	 * the failure keep their counts.
	 */
	private void updateVIOSCountData(JSONArray data) {
		DMAccessImpl dmAccess=null;
		DMResultSet dmRs=null;
		try {
			String vmIds = "";
			for(int i=0;i<data.length();i++)
			{
				JSONObject attr=(JSONObject)data.get(i);
				vmIds=vmIds+attr.getString("VIRTUAL_MACHINE_PK");
				// Commas go only between entries. Keys 10 and 11 give "10,11".
				if(i<data.length()-1)
					vmIds=vmIds+",";
			}
			// An empty item list never runs the query.
			if(!vmIds.equals(""))
			{
				dmAccess=DMAccessImpl.getInstance();
				// Two selects tagged 'storage' and 'network' are combined with UNION and then
				// grouped by VIOS id. The type literal keeps both rows when one VM uses the same
				// VIOS for both roles. For example, VM 7 using VIOS 10 for storage and network
				// counts 2 for VIOS 10.
				String sqlstmt = "select VIOID,count(*) from (" +
						"select 'storage' as type,"+"VIRTUAL_MACHINE_PK"+
						", "+"VIOS_STORAGE_VIRT_MC_PK"+" as VIOID "+
						" from "+dmAccess.getSchema()+"."+"ANL_VIRTUAL_MACHINE_INVENTORY_V"+
						" where "+"VIOS_STORAGE_VIRT_MC_PK"+
						" in("+vmIds+")" +
						"union " +
						"select 'network' as type,"+"VIRTUAL_MACHINE_PK"+
						", "+"VIOS_NETWORK_VIRT_MC_PK"+" as VIOID " +
						" from "+dmAccess.getSchema()+"."+"ANL_VIRTUAL_MACHINE_INVENTORY_V"+
						" where "+"VIOS_NETWORK_VIRT_MC_PK"+" in("+vmIds+")) group by VIOID";
				
				dmRs = dmAccess.executeQueryGetResultSet(sqlstmt);
				if(dmRs!=null)
				{
					ResultSet rs = dmRs.getResultSet();
					while(rs.next())
					{
						String id=rs.getString(1);
						int cnt=rs.getInt(2);
						for(int i=0;i<data.length();i++)
						{
							JSONObject attr=(JSONObject)data.get(i);
							String iid=attr.getString("VIRTUAL_MACHINE_PK");
							// Ids are matched without regard to case, and only the first matching
							// row gets the count, because the loop breaks on a match.
							if(iid.equalsIgnoreCase(id))
							{
								attr.put("VIOS_REF_COUNT", ""+cnt);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(inventoryManagementServlet.class,"Failed to updateVIOSCountData",e);
		}finally {
			// Only the DMResultSet is closed. Errors while closing are ignored so they cannot hide
			// an earlier failure.
			try {
				if(dmRs!=null)dmRs.close();
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * Turns any IDMView into the same {metadata, data} shape that getInventoryData produces. The
	 * label is the view's own name, and the identifier is the configured row key upper-cased. It
	 * is used for the model matcher, resource demand and VM utilization views. Error handling
	 * matches getInventoryData: CTGCP0053E with the localized view name, CTGCP0171E passed
	 * through, and the iterator closed in finally.
	 */
	protected JSONObject extractData(String uiViewName, IDMView dmView, Locale locale)throws TADfDCBusinessLogicException{
    			
		JSONArray jsonColumnsArray = new JSONArray();
		JSONObject jsonDataObject = new JSONObject();
		JSONArray jsonItemsArray = new JSONArray();
		JSONObject topJSON = null;
		IDMIterator it = null;
		String[] params = null;
		Map<String,Object> data = new HashMap<String,Object>();
		try
		{
			// getRows gives the iterator used for both metadata and rows. A null iterator returns
			// empty metadata and data objects instead of failing.
			it = dmView.getRows();
            if (it == null){
            	JSONObject json = new JSONObject();
            	json.put("metadata", jsonColumnsArray);
            	json.put("data", jsonDataObject);
                return json;
            }

            String viewColumns[] = it.getAttributes(); 
            if (viewColumns == null){
            	params = new String[1];
            	//L10N
            	params[0] = m_uiConfig.getViewDisplayName(uiViewName, locale);
				data.put("messageParams", params);                
            	logger.error(inventoryManagementServlet.class, "Failed to get attributes.");
            	// Here the message is localized with the method's locale, while the catch blocks
            	// below use the default form of displayValue.
            	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue(locale, "CTGCP0053E", params), data);
            }
            
            int nTags = 0;
            String[] tags = it.getTags();
            if (tags != null)
            {
                nTags = tags.length;
            }

            int nColumns = viewColumns.length;
            jsonColumnsArray = getOrderedMetadata(uiViewName,it,locale);     
            
    		String[] allColumns= null;
    		if(nTags > 0)
    		{
    			// Column names are the view columns followed by the tag names, matching the layout
    			// of each row value array.
    			allColumns = new String[nColumns + nTags];
                System.arraycopy(viewColumns,0,allColumns,0,nColumns);
                System.arraycopy(tags,0,allColumns,nColumns,nTags);
    		}else{
    			allColumns = viewColumns;
    		}
    		int nElements = it.size();
    		String[][] elements = new String[nElements][nColumns + nTags];
    		int i = 0;
            while (it.hasNext())
            {
                String[] anElement = it.next();
                // Null rows are skipped and do not move the index, as in getInventoryData.
                if (anElement != null)
                {
                	elements[i] = anElement;
                	i++;
                	JSONObject json = convertServerSetToJSON(anElement,allColumns);
                	jsonItemsArray.put(json);
                }
            }
            // The identifier is upper-cased here, unlike in getInventoryData, so the key name sent
            // back to POST has this case.
            jsonDataObject.put("identifier", m_uiConfig.getViewId(uiViewName).toUpperCase());
            jsonDataObject.put("label", dmView.getViewName());
            jsonDataObject.put("items", jsonItemsArray);
            
            topJSON = new JSONObject();
            topJSON.put("metadata",  jsonColumnsArray);
            topJSON.put("data", jsonDataObject);
		}catch(JSONException e){
			params = new String[1];
        	//L10N
        	params[0] = m_uiConfig.getViewDisplayName(uiViewName, locale);
			data.put("messageParams", params);			
        	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0053E", params),e);
        	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), e, data);
        } catch (TADfDCApiException e){
        	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0053E", params),e);
			// The pass-through code is checked before params is filled, so only the generic branch
			// below carries the view name.
			if((e.getErrorCode()!=null) && e.getErrorCode().equals("CTGCP0171E"))
			{
				throw new TADfDCBusinessLogicException(e.getErrorCode(), e.getMessage(), e, e.getData());
			}
			params = new String[1];
        	//L10N
        	params[0] = m_uiConfig.getViewDisplayName(uiViewName, locale);
			data.put("messageParams", params);
        	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), e, data);
		} finally {
	    	if (it != null)
	    	{
	    		it.close();
	    	}
		}
		return topJSON;
    }
	
	/**
	 * Builds the column metadata array in display order. Non-tag attributes and non-empty tag
	 * names become ColumnMetadata JSON. Those with a configured index go into a TreeMap keyed by
	 * that index. The rest are numbered after the highest index in arrival order. For example,
	 * indexes 0 and 3 plus two unindexed columns give keys 0, 3, 4 and 5. Two columns with the
	 * same configured index keep only the later one, because TreeMap.put replaces the value.
	 * Errors become CTGCP0054E with the raw view id.
	 */
	protected JSONArray getOrderedMetadata(String viewId, IDMIterator it, Locale locale) throws TADfDCBusinessLogicException {
		JSONArray jsonColumnsArray = null;
		String[] params = null;
		Map<String,Object> data = new HashMap<String,Object>();
		try {
            int nTags = 0;
            String[] tags = it.getTags();
            if (tags != null)
            {
                nTags = tags.length;
            }
            String[] serverAttributes = it.getAttributes();
    		List<JSONObject> colsWithoutOrder = new ArrayList<JSONObject>();
            int nAttributes = 0;
            if (serverAttributes != null)
            {
                nAttributes = serverAttributes.length;
            }

            
            Map<Integer,JSONObject> colsWithOrder = new TreeMap<Integer, JSONObject>();
            
            int maxIndex = 0;
            for (int i = 0; i < nAttributes; i++)
            {
            	String column = serverAttributes[i];
            	// Do not allow TAG columns to be displayed
            	if(column.equalsIgnoreCase("Tag_Type") || column.equalsIgnoreCase("Tag_Name"))
            		continue;
            	
            	// The display name is looked up with the upper-cased column id, while description,
            	// type and the per-view flags use the id as received.
            	ColumnMetadata columnMetadata = new ColumnMetadata(
            			column,
            			m_uiConfig.getColumnDisplayName(column.toUpperCase(), locale),
            			m_uiConfig.getColumnDescription(column,locale),
            			m_uiConfig.getColumnType(column),
            			m_uiConfig.getColumnDataType(column),
            			new Boolean(m_uiConfig.isColumnEditableInView(viewId, column)),
                        new Boolean(m_uiConfig.isColumnVisibleInView(viewId, column)),
                        new Boolean(m_uiConfig.isColumnNotNullInView(viewId, column)),
                        new Boolean(m_uiConfig.isDataProviderForColumnInView(viewId, column)),
                        null, null);
            	
                // SIGNATURE is hidden when the BENCHMARK analytics property is NONE in any case.
                // doPost applies the same rule when building updates.
                if(columnMetadata.getId().equals("SIGNATURE") && m_analyticsConfig.getProperty("BENCHMARK").equalsIgnoreCase("NONE"))
                    continue;

            	int colIndex = m_uiConfig.getColumnIndexInView(viewId, column);
            	logger.debug(inventoryManagementServlet.class, "## column index of column "+column+" in view "+viewId+" :: "+colIndex);
                
            	// -1 means the view configures no position for this column, so it goes to the
            	// unordered list.
            	if (colIndex == -1)
            	{
            		colsWithoutOrder.add(columnMetadata.toJSON());
            	}
            	else
            	{
            		colsWithOrder.put(colIndex, columnMetadata.toJSON());
            		maxIndex = (colIndex>maxIndex ? colIndex : maxIndex);
            	}
            }       
	            
            // tag columns are keyed by tag name
            if (tags != null)
            {
            	TagHandler th = new TagHandler();
            	// Tag metadata is keyed by tag name and supplies the category and allowed options
            	// for each tag column.
            	Map<String, Tag> tagMetaData = th.getAllTagMetaData();
        		
            	for (int i = 0; i < tags.length; i++)
	            {
            		String aTag = tags[i];
	            	// Empty tag names are skipped, so they produce no column.
	            	if (aTag.length() != 0){	       
	            		Tag t = tagMetaData.get(aTag);
	            		// Tag columns use the tag name as both id and description, and always have
	            		// the TAG type and STRING data type. Only the flags come from the per-view
	            		// tag configuration.
	            		ColumnMetadata columnMetadata = new ColumnMetadata(
                                aTag,
                                m_uiConfig.getTagDisplayName(aTag.toUpperCase(), locale),
                                aTag,
                                ColumnMetadata.COLUMN_TYPE.TAG,
                                ColumnMetadata.COLUMN_DATATYPE.STRING,
                                m_uiConfig.isTagEditableInView(viewId, aTag),
                                m_uiConfig.isTagVisibleInView(viewId, aTag),
                                m_uiConfig.isTagNotNullInView(viewId, aTag),
                                m_uiConfig.isDataProviderForTagInView(viewId, aTag),
                                t.getTagCategory(),t.getTagOptions());
	            	
		            	int colIndex = m_uiConfig.getColumnIndexInView(viewId, aTag);
		            	logger.debug(inventoryManagementServlet.class, "## column index of tag "+aTag+" in view "+viewId+" :: "+colIndex);

		            	if (colIndex == -1)
		            	{
		            		colsWithoutOrder.add(columnMetadata.toJSON());
		            	}
		            	else
		            	{
		            		colsWithOrder.put(colIndex, columnMetadata.toJSON());
		            		maxIndex = (colIndex>maxIndex ? colIndex : maxIndex);
		            	}
	            	}
	            }
            }
    		// Pre-increment places unordered columns after maxIndex. With no indexed columns at
    		// all, they start at key 1 because maxIndex begins at 0.
    		for (int i = 0; i < colsWithoutOrder.size(); i++)
        	{
        		JSONObject json = colsWithoutOrder.get(i);
        		colsWithOrder.put(++maxIndex, json);
        	}
    		// TreeMap values iterate in ascending key order, which gives the final display order.
    		Collection<JSONObject> list = colsWithOrder.values();
            jsonColumnsArray = new JSONArray(list);
            return jsonColumnsArray;
            }catch(JSONException e)
            {
            	params = new String[1];
            	params[0] = viewId;
				data.put("messageParams", params);
				logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0054E", params),e);
            	throw new TADfDCBusinessLogicException("CTGCP0054E", AnalyticsInternationalization.displayValue("CTGCP0054E", params), e, data);
			} catch (TADfDCApiException e){
            	params = new String[1];
            	params[0] = viewId;
				data.put("messageParams", params);
				logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0054E", params),e);
            	throw new TADfDCBusinessLogicException("CTGCP0054E", AnalyticsInternationalization.displayValue("CTGCP0054E", params), e, data);
			}
	}
	
	/**
	 * Returns every row of KBS_SERVER_MODEL_CATALOG, sorted by MODEL, PROCESSOR and
	 * PROCESSOR_CORES, as {items:[{column: value}]}. Every value is a string, and SQL NULL becomes
	 * "". A null DMResultSet gives an empty items array. SQL, database, configuration and JSON
	 * errors are all reported as CTGCP0169E. The result set wrapper is closed in finally.
	 */
	protected JSONObject getServerModelCatalog() throws TADfDCBusinessLogicException
	{
		JSONArray jsonArr = new JSONArray();
		JSONObject resJson = new JSONObject();
		DMAccessImpl m_dmAccess=null;
		DMResultSet dmRs=null;
		try{
			
			m_dmAccess=DMAccessImpl.getInstance();
			String schema = m_dmAccess.getSchema();
			
			String tableName = schema+"."+"KBS_SERVER_MODEL_CATALOG";
			String query = "select * from "+ tableName+" order by "+"MODEL" + ","+"PROCESSOR"+","+"PROCESSOR_CORES";
			logger.debug(inventoryManagementServlet.class, "query calculated is :: "+query);
			
			
			logger.debug(inventoryManagementServlet.class, "Calculating ResultSet");
			dmRs = m_dmAccess.executeQueryGetResultSet(query);
			
			if(dmRs!=null)
			{
			ResultSet rs = dmRs.getResultSet();
			logger.debug(inventoryManagementServlet.class, "ResultSet rs :: "+rs.toString());
			ResultSetMetaData rsmd = rs.getMetaData();
			logger.debug(inventoryManagementServlet.class, "ResultSetMetaData rsmd :: "+rsmd.toString());
			// Columns are discovered from the result metadata, so added catalog columns appear in
			// the JSON without code changes.
			int numberOfColumns = rsmd.getColumnCount();
			logger.debug(inventoryManagementServlet.class, "numberOfColumns :: "+numberOfColumns);			
			
			int rowCount = 1;
			while (rs.next()) {
				logger.debug(inventoryManagementServlet.class, "Row "+ rowCount + ":  ");
					JSONObject json = new JSONObject();
					for (int i = 1; i <= numberOfColumns; i++) {						
					logger.debug(inventoryManagementServlet.class, "Column :: "+i);
					logger.debug(inventoryManagementServlet.class, "rsmd.getColumnLabel(1) :: "+rsmd.getColumnLabel(1));
					String colNames = rsmd.getColumnName(i).toString();
					logger.debug(inventoryManagementServlet.class, "colName :: " +colNames);
					// Values are read by column name, not index, so a name that appears twice in
					// the result reads the first such column under JDBC rules, and the JSON key
					// keeps only one value.
					String colValues = rs.getString(colNames.toString());
					if(colValues == null)
					{
						colValues = "";
					}
					logger.debug(inventoryManagementServlet.class, "colValue :: " +colValues);
					logger.debug(inventoryManagementServlet.class, "colName :: " +colNames+" colValues :: "+colValues);
					json.put(colNames, colValues);
				}
				jsonArr.put(json);
				rowCount ++;
				
            }
			logger.debug(inventoryManagementServlet.class, "jsonArr :: " + jsonArr.toString());
			}
			resJson.put("items",jsonArr);
		}catch(SQLException e){
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),e);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), e);
		}
		catch(TADfDCDBException de){
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),de);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), de);
		}catch (TADfDCConfigurationException e){			
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),e);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), e);
			} catch (JSONException e) {
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),e);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), e);
		}		
		finally{
			// Close failures are swallowed so they do not replace an exception already in flight.
			if(dmRs != null){
		    	try{
		    		dmRs.close();
		    	}catch(Exception e){}
		    }			
		}
		logger.debug(inventoryManagementServlet.class, "###Model catalogJson : " + resJson.toString());
		return resJson;
	}
	
	/**
	 * Same as getServerModelCatalog, with the same items shape and CTGCP0169E errors. It keeps
	 * only rows whose RPERF is not null and is neither 'RPERF:0:null' nor ''. Rows are ordered by
	 * PROPERTY3 descending, then PROPERTY2, MODEL, PROCESSOR and PROCESSOR_CORES.
	 */
	protected JSONObject getPowerServerModelCatalog() throws TADfDCBusinessLogicException
	{
		JSONArray jsonArr = new JSONArray();
		JSONObject resJson = new JSONObject();
		DMAccessImpl m_dmAccess=null;
		DMResultSet dmRs=null;
		try{
			
			m_dmAccess=DMAccessImpl.getInstance();
			String schema = m_dmAccess.getSchema();
			
			String tableName = schema+"."+"KBS_SERVER_MODEL_CATALOG";
			String query = "select * from "+ tableName+" where RPERF is not null and RPERF not in ('RPERF:0:null','') order by "+
					" PROPERTY3 DESC, PROPERTY2,"+"MODEL" + ","+"PROCESSOR"+","+"PROCESSOR_CORES";
			logger.debug(inventoryManagementServlet.class, "query calculated is :: "+query);
			
			
			logger.debug(inventoryManagementServlet.class, "Calculating ResultSet");
			dmRs = m_dmAccess.executeQueryGetResultSet(query);
			
			if(dmRs!=null)
			{
			ResultSet rs = dmRs.getResultSet();
			logger.debug(inventoryManagementServlet.class, "ResultSet rs :: "+rs.toString());
			ResultSetMetaData rsmd = rs.getMetaData();
			logger.debug(inventoryManagementServlet.class, "ResultSetMetaData rsmd :: "+rsmd.toString());
			int numberOfColumns = rsmd.getColumnCount();
			logger.debug(inventoryManagementServlet.class, "numberOfColumns :: "+numberOfColumns);			
			
			int rowCount = 1;
			while (rs.next()) {
				logger.debug(inventoryManagementServlet.class, "Row "+ rowCount + ":  ");
					JSONObject json = new JSONObject();
					for (int i = 1; i <= numberOfColumns; i++) {						
					logger.debug(inventoryManagementServlet.class, "Column :: "+i);
					logger.debug(inventoryManagementServlet.class, "rsmd.getColumnLabel(1) :: "+rsmd.getColumnLabel(1));
					String colNames = rsmd.getColumnName(i).toString();
					logger.debug(inventoryManagementServlet.class, "colName :: " +colNames);
					String colValues = rs.getString(colNames.toString());
					if(colValues == null)
					{
						colValues = "";
					}
					logger.debug(inventoryManagementServlet.class, "colValue :: " +colValues);
					logger.debug(inventoryManagementServlet.class, "colName :: " +colNames+" colValues :: "+colValues);
					json.put(colNames, colValues);
				}
				jsonArr.put(json);
				rowCount ++;
				
            }
			logger.debug(inventoryManagementServlet.class, "jsonArr :: " + jsonArr.toString());
			}
			resJson.put("items",jsonArr);
		}catch(SQLException e){
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),e);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), e);
		}
		catch(TADfDCDBException de){
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),de);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), de);
		}catch (TADfDCConfigurationException e){			
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),e);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), e);
			} catch (JSONException e) {
			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0169E"),e);
            	throw new TADfDCBusinessLogicException("CTGCP0169E", AnalyticsInternationalization.displayValue("CTGCP0169E"), e);
		}		
		finally{
			if(dmRs != null){
		    	try{
		    		dmRs.close();
		    	}catch(Exception e){}
		    }			
		}
		logger.debug(inventoryManagementServlet.class, "###Model catalogJson : " + resJson.toString());
		return resJson;
	}
	
    /**
     * Fetches the store's resource demand view and renders it through extractData under the view
     * id utl_physicalServers. A null view or an API error becomes CTGCP0053E. Here the parameter
     * is the literal view id, not a localized name. The extractData call sits outside the try, so
     * its own exceptions reach the caller unchanged.
     */
    protected JSONObject getResourceDemandData(Locale locale)throws TADfDCBusinessLogicException
    {
    	IDMView resourceDemand = null;
    	Map<String,Object> data = new HashMap<String,Object>();
    	String[] params = null;
    	try
    	{
            resourceDemand = m_dmStore.getResourceDemand();    
            if (resourceDemand == null)
            {
            	params = new String[1];
            	params[0] = "utl_physicalServers";            	
    			data.put("messageParams", params);
            	logger.error(inventoryManagementServlet.class, "Resource demand view is null.");
            	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), data);
            }
    	}catch(TADfDCApiException cape)
    	{
    		params = new String[1];
        	params[0] = "utl_physicalServers";
			data.put("messageParams", params);        		
        	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0053E", params),cape);
			throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), cape, data);
    	}
    	return extractData("utl_physicalServers",resourceDemand,locale);
    }

    /**
     * Fetches the VM utilization view with the given filter (getDataForUIView passes null) and
     * renders it through extractData. A null view becomes CTGCP0053E with the localized name of
     * utl_virtualMachines. API errors behave the same, except CTGCP0171E, which keeps its own
     * code, message and data.
     */
    protected JSONObject getVirtualMachineUtilizationData(String filter, Locale locale)throws TADfDCBusinessLogicException
    {
    	IDMView vmUtilView = null;
    	Map<String,Object> data = new HashMap<String,Object>();
    	String[] params = null;
    	try
    	{
            vmUtilView = m_dmStore.getVirtualMachineUtilization(filter);    
            if (vmUtilView == null)
            {
            	params = new String[1];
            	//L10N
            	params[0] = m_uiConfig.getViewDisplayName("utl_virtualMachines", locale);            	
    			data.put("messageParams", params);            	
            	logger.error(inventoryManagementServlet.class, "VM utilization view is null.");
            	throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), data);
            }
    	}catch(TADfDCApiException cape)
    	{
    		params = new String[1];
    		//L10N
    		params[0] = m_uiConfig.getViewDisplayName("utl_virtualMachines", locale);
			data.put("messageParams", params);        		
        	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0053E", params),cape);
			if((cape.getErrorCode()!=null) && cape.getErrorCode().equals("CTGCP0171E"))
			{
				throw new TADfDCBusinessLogicException(cape.getErrorCode(), cape.getMessage(), cape, cape.getData());
			}
			throw new TADfDCBusinessLogicException("CTGCP0053E", AnalyticsInternationalization.displayValue("CTGCP0053E", params), cape, data);
    	}
    	return extractData("utl_virtualMachines",vmUtilView,locale);
    }
    
    /**
     * Entry point for GET /view without an action. The view must have a configured row key,
     * otherwise it throws CTGCP0062E. The three inventory ids go to getInventoryData,
     * phyServNormCapacity goes to the model matcher view, and the two utilization ids go to their
     * own readers. Any other id raises CTGCP0051E. API exceptions are rewrapped keeping their
     * code, message and data.
     */
    protected JSONObject getDataForUIView(String viewId, Locale locale)throws TADfDCBusinessLogicException
    {
		String[] params = null;
    	Map<String,Object> data = new HashMap<String,Object>();
		String rowKey=m_uiConfig.getViewId(viewId);
		if (rowKey == null)
		{
			params = new String[1];
	        params[0] = viewId;
    		data.put("messageParams", params);
			throw new TADfDCBusinessLogicException("CTGCP0062E", AnalyticsInternationalization.displayValue("CTGCP0062E", params), data);			
		}
        JSONObject json = null;
        try
        {
	        if(viewId.equalsIgnoreCase("inv_physicalServers") || viewId.equalsIgnoreCase("inv_virtualMachines") || viewId.equalsIgnoreCase("vios_partitions"))
	        {
	        	json = getInventoryData(viewId,locale);
	        }
	        else if(viewId.equalsIgnoreCase("phyServNormCapacity"))
	        {
	            json = extractData(viewId,m_dmStore.getModelMatcher(),locale);
	        }
	        else if(viewId.equalsIgnoreCase("utl_physicalServers"))
	        {
	            json = getResourceDemandData(locale);
	        }
	        else if(viewId.equalsIgnoreCase("utl_virtualMachines"))
	        {
	            json = getVirtualMachineUtilizationData(null,locale);
	        }
	        else
	        {
            	params = new String[1];
    			params[0] = viewId;
    			data.put("messageParams", params);
    			throw new TADfDCBusinessLogicException("CTGCP0051E", AnalyticsInternationalization.displayValue("CTGCP0051E", params), data);
	        }                     
	        return json;
	    }catch(NumberFormatException e)
	    {
	    	throw new TADfDCBusinessLogicException(e);
	    }catch(TADfDCApiException e)
	    {
	    	throw new TADfDCBusinessLogicException(e.getErrorCode(), e.getMessage(), e, e.getData());
	    }
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		 
        // Routes by path info: /views, /view (view data, or a ZIP export when action is
        // ExportServers), /getModelCatalog and /getPowerModelCatalog. Any other path returns a
        // CTGCP0055E failure. The request header check runs before anything else, including the
        // prerequisite check.
        ServletUtil.checkRequestHeader(request);
        
		JSONObject resultJson = new JSONObject();
		JSONObject statusJson = new JSONObject();
		Locale locale = request.getLocale();
		logger.info(inventoryManagementServlet.class, "#### browser locale is "+request.getLocale().toString());
		
		// When the UI config or store failed to load, every GET answers with a CTGCP0066E failure
		// and does nothing more.
		if(! checkPrereqs()){
            logger.error(AnalyticsInternationalization.displayValue("CTGCP0066E"));   
			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0066E"));
			response.getWriter().print(resultJson);
			return;
		} 
    	String[] params = null;
    	Map<String,Object> exceptionData = new HashMap<String,Object>();
		try
		{
			String action=ServletUtil.getSecureString(request.getParameter("action"));
			String pathInfo=request.getPathInfo();
			// A missing path info is treated as empty text, which falls through to the
			// unknown-path failure.
			if(pathInfo == null)
				pathInfo = "";
				if(pathInfo.equalsIgnoreCase("/views"))
				{
				JSONObject viewList = getViewList(locale);
				response.getWriter().print(viewList);
				}	
				else if(pathInfo.equalsIgnoreCase("/view"))
				{
					String viewId=ServletUtil.getSecureString(request.getParameter("id"));
					logger.debug(inventoryManagementServlet.class, "View List Obtained is " + m_uiConfig.getViews());
					// The view id must occur in the configured views text. The test is a substring
					// search, so any id contained in that text passes this check. getDataForUIView
					// then applies its own row-key check.
					if(m_uiConfig.getViews()== null || m_uiConfig.getViews().trim().equals(""))
					{
						logger.error(inventoryManagementServlet.class, "View is not present in view list.");
		            	params = new String[1];
		    			params[0] = viewId;
		    			exceptionData.put("messageParams", params);
						throw new TADfDCUIException("CTGCP0051E", AnalyticsInternationalization.displayValue("CTGCP0051E", params), exceptionData);				
					}
					else
					{
						if(m_uiConfig.getViews().indexOf(viewId)==-1)
						{
							logger.error(inventoryManagementServlet.class, "View is not present in view list.");
			            	params = new String[1];
			    			params[0] = viewId;
			    			exceptionData.put("messageParams", params);
							throw new TADfDCUIException("CTGCP0051E", AnalyticsInternationalization.displayValue("CTGCP0051E", params), exceptionData);				
						}
					}
					// A non-null action other than ExportServers writes no response body.
					if(action!=null)
					{
						if(action.equalsIgnoreCase(UI_ACTION_EXPORTSERVERS))
						{
							SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddhhmmss");
							// Export files go to a tempdir folder under the deployed web root. It
							// is created on demand, and the mkdir result is only printed.
							String contextPath=getServletContext().getRealPath("");
							System.out.println("Directory name -- real context path "+ contextPath);
								 
							contextPath=contextPath+File.separator+"tempdir";
							System.out.println("upload or download tempDir ---> "+ contextPath);
							 
							String tempDir=contextPath;
							 
							System.out.println("Check if the directory exist or not ");
							if (!new File(tempDir).exists()) 
							{
								boolean bFolderCreate=new File(tempDir).mkdir();
								System.out.println("Folder Created "+ bFolderCreate);
							} 
							logger.debug(inventoryManagementServlet.class, "#### temp dir is :: "+tempDir);
							// The name is servers_ followed by a 14-digit timestamp from the
							// pattern above. Two exports in the same second share a name.
							String fileName="servers_"+sdf.format(new Date())+".zip";
							// Only physical servers and VMs are exported. For any other view no
							// file is written, so the FileInputStream below raises
							// FileNotFoundException, which is reported as CTGCP0052E.
							exportViewDataAsCSV(viewId,tempDir, fileName);
							try
							{
								File f = new File(tempDir, fileName);			
								FileInputStream istr =  new FileInputStream(f.getAbsoluteFile()); 
								BufferedInputStream bstr = new BufferedInputStream(istr); 

								// The whole ZIP is loaded into one byte array sized to the file
								// length before anything is sent.
								int size = (int) f.length(); 
								byte data[] = new byte[size]; 
								try
								{
									bstr.read(data, 0, size); 
								}
								finally
								{
									bstr.close();
								}

								response.setContentType("application/zip"); 
								// The file is served inline as application/zip under its generated
								// name, and the output stream is closed after the write.
								response.setHeader("Content-Disposition","inline; filename=" + fileName);
								OutputStream OutStrm=response.getOutputStream();
								if(OutStrm!=null)
								{
									OutStrm.write(data);
									OutStrm.flush();
									OutStrm.close();
								}
							}catch(IOException ioe)
							{
												logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0052E"),ioe);
							        throw new TADfDCBusinessLogicException("CTGCP0052E", AnalyticsInternationalization.displayValue("CTGCP0052E"), ioe);
							}					
						}				
					}
					else
					{
						// Without an action, the view's rows and metadata are returned as JSON.
						JSONObject json = getDataForUIView(viewId,locale);			
						response.getWriter().print(json);
					}
				}				
			else if(pathInfo.equalsIgnoreCase("/getModelCatalog"))
			{
			logger.debug(inventoryManagementServlet.class, "### inside getModelCatalog");
			JSONObject json = getServerModelCatalog();		
			logger.debug(inventoryManagementServlet.class, "### getModelCatalog :: " + json.toString());			
			response.getWriter().print(json);			
			}
			else if(pathInfo.equalsIgnoreCase("/getPowerModelCatalog"))
			{
			logger.debug(inventoryManagementServlet.class, "### inside getPowerModelCatalog");
			JSONObject json = getPowerServerModelCatalog();		
			logger.debug(inventoryManagementServlet.class, "### getPowerModelCatalog :: " + json.toString());			
			response.getWriter().print(json);			
			}
			else
			{
				// A JSONException while building the failure is ignored, so the body can be an
				// empty object.
				try{
			          statusJson.put("status", "failure");
			          statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0055E"));
			          resultJson.put("result", statusJson);
					}catch(JSONException eInner){
					}
					response.getWriter().print(resultJson);			
			}
		}catch(TADfDCUIException e){
			logger.error(inventoryManagementServlet.class, e.getMessage(), e);
			response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(), e));
		}catch(TADfDCBusinessLogicException e){
			logger.error(inventoryManagementServlet.class, e.getMessage(), e);
			response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(), e));
		}		
    }
    
    /**
     * Pairs one row's values with the column names to make a JSON object. Tag_Type and Tag_Name
     * names are skipped and use no value, which is why values are consumed with their own counter
     * j. The row must hold one value per remaining name. For example, names [A, Tag_Type, B] and
     * row [1, 2] give {A:"1", B:"2"}. Null values become "". A null row or name array throws
     * JSONException.
     */
    private JSONObject convertServerSetToJSON(String[] aServer, String[] attributes)throws JSONException
    {
    	if(aServer != null && attributes != null)
    	{
    		JSONObject json = new JSONObject();	            	
        	int j = 0;
            for (int i = 0; i < attributes.length; i++)
            {
            	String attributeName = attributes[i];
        		// Do not allow TAG columns to be displayed
        		if(!attributeName.equalsIgnoreCase("Tag_Type") && !attributeName.equalsIgnoreCase("Tag_Name"))
                {
                	if(attributeName == null) 
                	{
                		attributeName = "Not Available";                		
                	}
                	String serverAttribute = aServer[j++];
                	if(serverAttribute == null)
                	{
                		serverAttribute = "";
                	}
	            	json.put(attributeName,serverAttribute);
                }
            }       
            return json;
    	}
    	throw new JSONException("Invalid server set.");
    }
    

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST routing: an empty path with an action handles the working-set, resource-demand and
        // benchmark actions. Path /view handles ImportServers, delete, ValidateCapacity, or a row
        // update for any other action. The header check and the temp folder creation both run
        // before the prerequisite check.
        ServletUtil.checkRequestHeader(request);
        
		String webcontextPath=getServletContext().getRealPath("");
		System.out.println("Directory name -- real context path "+ webcontextPath);
			 
		webcontextPath=webcontextPath+File.separator+"tempdir";
		System.out.println("upload or download tempDir ---> "+ webcontextPath);
		 
		String tempDir=webcontextPath;
		 
		System.out.println("Check if the directory exist or not ");
		if (!new File(tempDir).exists()) 
		{
			boolean bFolderCreate=new File(tempDir).mkdir();
			System.out.println("Folder Created "+ bFolderCreate);
		} 
		
		JSONObject resultJson= new JSONObject();
	    JSONObject statusJson= new JSONObject();
	    // Unlike doGet, the action parameter is used as received, without getSecureString.
	    String action=request.getParameter("action");
		
	    if(! checkPrereqs()){
            resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0066E"));
            response.getWriter().print(resultJson);	
        	return;
	    }
		String pathInfo=request.getPathInfo();
		logger.debug(inventoryManagementServlet.class, "PathInfo : " + pathInfo);
		try 
		{
			// This branch needs a non-null action and an empty or missing path. It ends with a
			// return, so an unrecognised action here writes no body.
			if((action!=null)&&((pathInfo==null)||(pathInfo.equalsIgnoreCase(""))))
		    {
		    	if(action.equalsIgnoreCase(UI_ACTION_ADDTOWORKINGSET))
		    	{
		    		// Get the json array from post call of the selected data from UI table
		    		String serverIds = getPostData(request);              
		    		Map<String,String> map = convertJSONToServerArray(serverIds);
		    		Set<String> serverIdList = (map == null) ? null : map.keySet();
		    		logger.debug(inventoryManagementServlet.class, "### serveridList :: " + serverIds); 
		    		
		    		// convertJSONToServerArray returns null for bad JSON or an empty servers
		    		// array, so both cases end here with CTGCP0200E.
		    		if(serverIdList == null) 
		    		{
		    			statusJson.put("status","failure");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		   		    	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    		}
		    		else
		    		{
		    			TagManipulation tagManip = new TagManipulation();
		    			// Existing working-set tags of every value are removed from the selected
		    			// servers first, so each one ends up with the single value TRUE.
		    			cleanupWorkingSetTags((new ArrayList<String>(serverIdList)), tagManip);
		    			// Tag carrying TRUE and WorkingSet, with FIXED_SINGLE_VALUE category and
		    			// allowed values TRUE and FALSE.
		    			Tag tag = new Tag(TAG_VALUE_TRUE,TAG_VALUE_WORKINGSET,IDMStore.TagCategory.FIXED_SINGLE_VALUE, new String[] {TAG_VALUE_TRUE, "FALSE"});
		    			tagManip.addServerTag((new ArrayList<String>(serverIdList)),tag);
						statusJson.put("status","success");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0014I"));
		    			logger.info(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0014I"));
		    		}
		    		resultJson.put("result",statusJson);
		    		response.getWriter().print(resultJson);
		    	}
		    	else if(action.equalsIgnoreCase(UI_ACTION_CREATEWORKINGSET))
		    	{
		    		// Get the json array from post call of the selected data from UI table
		    		String serverIds = getPostData(request);              
		    		Map<String,String> map = convertJSONToServerArray(serverIds);
		    		Set<String> serverIdList = (map == null) ? null : map.keySet();

		    		if(serverIdList == null) 
		    		{
		    			statusJson.put("status","failure");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		   		    	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    		}
		    		else
		    		{
		    			TagManipulation tagManip = new TagManipulation();
		    			Tag tag = new Tag(TAG_VALUE_TRUE,TAG_VALUE_WORKINGSET,IDMStore.TagCategory.FIXED_SINGLE_VALUE, new String[] {TAG_VALUE_TRUE, "FALSE"});
		    			// Order matters: the tag is removed from all servers before it is added to
		    			// the selection, so the working set becomes exactly the posted servers
		    			// instead of growing.
		    			tagManip.deleteAllServerTags(tag);
		    			tagManip.addServerTag((new ArrayList<String>(serverIdList)),tag);
						statusJson.put("status","success");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0014I"));
		    			logger.info(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0014I"));
		    		}
		    		resultJson.put("result",statusJson);
		    		response.getWriter().print(resultJson);
		    	}
		    	else if(action.equalsIgnoreCase(UI_ACTION_DELETEFROMWORKINGSET))
		    	{
		    		// Get the json array from post call of the selected data from UI table
		    		String serverIds = getPostData(request);              
		    		Map<String,String> map = convertJSONToServerArray(serverIds);
		    		Set<String> serverIdList = (map == null) ? null : map.keySet();
		    		
		    		if(serverIdList == null) 
		    		{
		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    			statusJson.put("status", "failure");
		    			statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    		}
		    		else
		    		{            
		    			TagManipulation tagManip = new TagManipulation();
		    			// Removing every working-set tag value leaves these servers untagged. The
		    			// inventory filters then exclude them, because they select WorkingSet =
		    			// 'TRUE'.
		    			cleanupWorkingSetTags((new ArrayList<String>(serverIdList)), tagManip);
		    			statusJson.put("status","success");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0015I"));
		    			logger.info(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0015I"));
		    		}
		    		resultJson.put("result",statusJson);
		    		response.getWriter().print(resultJson);
		    	}
		    	else if(action.equalsIgnoreCase(UI_ACTION_EDITRESDEMAND))
		    	{
		    		String contextPath = request.getContextPath();
		    		String option= request.getParameter("option");
		    		String cpu_demand= request.getParameter("cpu_demand");
		    		String memory_demand= request.getParameter("memory_demand");
		    		String storageDemand= request.getParameter("storage_demand");
		    		String networkDemand= request.getParameter("network_demand");

		    		String serverIds = getPostData(request);              
		    		Map<String,String> map = convertJSONToServerArray(serverIds);
		    		Set<String> serverIdList = (map == null) ? null : map.keySet();
		    		
		    		// An empty selection reports CTGCP0134E to the client, while the log records
		    		// CTGCP0200E.
		    		if(serverIdList == null || serverIdList.size()==0) 
		    		{
		    			statusJson.put("status","failure");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0134E"));
		   		    	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    		}
		    		else if(option == null)
		    		{
		    			statusJson.put("status","failure");
		    			statusJson.put("message",AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
		    		}
		    		else
		    		{
		    			// Unknown option text leaves opt at 0, which is still sent on to the edit
		    			// methods.
		    			int opt = 0;
		    			if(option.equalsIgnoreCase(OPTION_GROWTH_PERCENTAGE))
		    				opt = SELECT_GROWTH_PERCENTAGE;
		    			else if(option.equalsIgnoreCase(OPTION_ABSOLUTE))
		    				opt = SELECT_ABSOLUTE;

		    			// The context path decides the form. The first constant sends single
		    			// storage and network values. The second sends four storage and two
		    			// network parameters. Any other path leaves statusJson empty, so the
		    			// result is {}.
		    			if(contextPath.equalsIgnoreCase(CONTEXT_PATH_VMWARE)){
		    				statusJson = editResDemand(opt,cpu_demand,memory_demand,storageDemand,networkDemand,new ArrayList<String>(serverIdList),request);
		    			} else if(contextPath.equalsIgnoreCase(CONTEXT_PATH_POWER)){
		    				// Array order is fixed: storage readOps, readSize, writeOps,
		    				// writeSize, and network netOps, netSize. The array overload of
		    				// editResDemand parses them in this order.
		    				String[] storageParams = new String[4];
		    				String[] networkParams = new String[2];

		    				storageParams[0] = request.getParameter("readOps");
		    				storageParams[1] = request.getParameter("readSize");
		    				storageParams[2] = request.getParameter("writeOps");
		    				storageParams[3] = request.getParameter("writeSize");
		    				networkParams[0] = request.getParameter("netOps");
		    				networkParams[1] = request.getParameter("netSize");

		    				statusJson = editResDemand(opt,cpu_demand,memory_demand,storageParams,networkParams,new ArrayList<String>(serverIdList),request);
		    			}

		    		}
		    		resultJson.put("result",statusJson);
		    		response.getWriter().print(resultJson);
		    	}
		    	else if(action.equalsIgnoreCase(UI_ACTION_FINDBENCHMARK))
		    	{
		    		String servers = getPostData(request);
		    		if(servers == null || servers.trim().equals("")){
		    			logger.debug(inventoryManagementServlet.class, "## servers :: "+servers);
		    			logger.error(inventoryManagementServlet.class, "Servers list is null.");
		    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    			response.getWriter().print(resultJson);
		    			return;
		    		}

		    		// The body is the same {metadata, data:{identifier, items}} shape that GET
		    		// /view returns. Only the first item is used for the benchmark lookup.
		    		JSONObject json = new JSONObject(servers);

		    		JSONArray jsonMetaDataObject = (JSONArray) json.get("metadata");
		    		if(jsonMetaDataObject == null || jsonMetaDataObject.length() == 0){
		    			logger.error(inventoryManagementServlet.class, "Meta data not found.");
		    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0054E"));			    			
		    			response.getWriter().print(resultJson);
		    			return;
		    		}

		    		JSONObject jsonDataObject = (JSONObject) json.get("data");
		    		if(jsonDataObject == null){
		    			logger.debug(inventoryManagementServlet.class, "## jsonDataObject :: "+jsonDataObject);
		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
		    			response.getWriter().print(resultJson);
		    			return;
		    		}

		    		String rowKey = (String) jsonDataObject.get("identifier");

		    		JSONArray items = (JSONArray) jsonDataObject.get("items");
		    		if(items != null && items.length() != 0){
		    			JSONObject serverData = (JSONObject) items.get(0);
		    			logger.debug(inventoryManagementServlet.class, "### server data length :: " + serverData.length());

		    			// The identifier names the key column, so this reads that row's primary
		    			// key value.
		    			String pKeyValue = (String) serverData.get(rowKey);

		    			// Build the physical server details from the json data and look up matching benchmark entries
		    			PhysicalServerDetails psd = extractPhysicalServerDataFromJson(serverData);
		    			psd.setPrimaryKey(pKeyValue);
		    			IMapper mapper = null;
		    			try {
		    				// A factory failure is only logged as a warning. The mapper stays null
		    				// and the response is then {} with no result key.
		    				mapper = (new CapacityPlannerComponentFactory()).getBenchmarkMatcher();
		    			} catch (TADfDCApiException ae) {
		    				logger.warn(inventoryManagementServlet.class, ae.getMessage(), ae);
		    			}

		    			BenchmarkData bd = null;
		    			if(mapper != null)
		    				bd = mapper.findBenchmarkData(psd);

		    			// construct result json and put it into result data
		    			JSONArray listJson = new JSONArray();
		    			if(bd!=null){
		    				List<String> matchedEntries = mapper.getMatchedEntries();
		    				// The list from the mapper is sorted in place, and its entries are
		    				// copied into the JSON array in that sorted order.
		    				Collections.sort(matchedEntries);
		    				Iterator<String> iterator = matchedEntries.iterator();
		    				while(iterator.hasNext()) {
		    				    String str = iterator.next();
		    				    listJson.add(str);
		    				}
		    				resultJson.put("result", listJson);
		    			}
		    		}
		    		else{
		    			logger.debug(inventoryManagementServlet.class, "## items :: "+items);
		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
		    		}
		    		response.getWriter().print(resultJson);
		    	}
		    	return;
		    }
		    else if(pathInfo.equalsIgnoreCase("/view"))
		    {
			    // The view parameter passes through getSecureString and must occur in the
			    // configured views text, using the same substring test as GET.
			    String viewName = ServletUtil.getSecureString(request.getParameter("view"));
                if(m_uiConfig.getViews().indexOf(viewName) != -1) 
                {
                	if((action!=null) && (action.equalsIgnoreCase(UI_ACTION_IMPORTSERVERS)) )
                	{
                		String contextPath = request.getContextPath();
                		logger.debug("########### contextPath is :: "+contextPath);
                		boolean skipCapacityValidation=false;
                		// Uploads under the second context path skip capacity validation during
                		// import.
                		if(contextPath.equalsIgnoreCase(CONTEXT_PATH_POWER))
                			skipCapacityValidation=true;
                		
                		//Return a JSON String in HTML format (without any html tags) to be parsed and sent back as a response in iframe
                		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddhhmmss");
                		String fileName="servers_"+sdf.format(new Date())+".zip";
                		ServletFileUpload upload = new ServletFileUpload();
                		String status = null;

                		try { 
                			// Only the first multipart item is read. If it is a form field, or
                			// there are no items, no file is saved, yet uploadCSVData still runs
                			// with the new file name.
                			FileItemIterator iter = upload.getItemIterator(request);
                			if (iter.hasNext()) {
                				FileItemStream item = iter.next();

                				if (!item.isFormField()) {
                					// writeZipStreamToFile calls ServletUtil.cleanup on .zip and
                					// .csv files in the temp folder before writing this upload.
                					writeZipStreamToFile(item.openStream(),fileName,tempDir);
                				} 
                			}
                			logger.debug(inventoryManagementServlet.class, "### temp dir :: "+tempDir);
                			logger.debug(inventoryManagementServlet.class, "### File Name :: "+fileName);

                			List<String> failedserverIds = uploadCSVData(viewName,tempDir, fileName,request.getLocale(),skipCapacityValidation);      
                			if(failedserverIds != null && failedserverIds.size()>0)
                			{
                				// Failed ids are joined with ", ", so ["a", "b"] gives "a, b" in
                				// the CTGCP0058E message.
                				boolean first = true;
                				String params = "";                
                				for (Iterator<String> iterator = failedserverIds.iterator(); iterator
                						.hasNext();) 
                				{
                					String serverId = iterator.next();
                					if(!first)
                						params+=", ";
                					params+=serverId;
                					first=false;
                				}
                				String message = AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0058E",new String[]{params});
                				// Upload answers use createUploadResponseFromText rather than the
                				// JSON helpers, as the comment above notes, because the result is
                				// read back through an iframe.
                				status = ServletUtil.createUploadResponseFromText("failure", message);

                			}
                			else
                			{
                				status = ServletUtil.createUploadResponseFromText("success", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0008I"));
                			}
                		}catch (FileUploadException e) {
                			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0056E"),e);
                			status = ServletUtil.createUploadResponseFromText("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0056E"));
                		}
                		catch(TADfDCBusinessLogicException e)
                		{
                			logger.error(inventoryManagementServlet.class, e.getMessage(), e);

                			String[] params = null;
                			if(e.getData() != null)
                			{
                				// messageParams from the exception data fill the placeholders of
                				// its error code. Without a code, the raw message or "" is shown.
                				params = (String[])e.getData().get("messageParams");
                			}

                			String msg = null;
                			if(e.getErrorCode()!=null)
                				msg = AnalyticsInternationalization.displayValue(request.getLocale(),e.getErrorCode(), params);
                			else
                              msg = ((e.getMessage()!=null)?e.getMessage():"");

                			status = ServletUtil.createUploadResponseFromText("failure", msg);
                		}  
                		logger.debug(inventoryManagementServlet.class, "### response json :: "+status);
                		response.getWriter().print(status);
                	}
                	else if(action != null && action.equalsIgnoreCase(UI_ACTION_DELETESERVERS))
				    {
				    	// Get the json array from post call of the selected data from UI table
				    	String serverIds = getPostData(request);
				    	logger.debug(inventoryManagementServlet.class, "### server ids to delete :: "+serverIds);
			    		Map<String,String> map = convertJSONToServerArray(serverIds);
			    		Set<String> serverIdList = (map == null) ? null : map.keySet();
			    		try
			    		{
	    		       		if(serverIdList == null) 
	    		       		{
	    		       			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0199E"));
	    		       			logger.error(this.getClass(), AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0199E"));
	    		       		}
	    		       		else
	    		       		{
				       			// The store instance is fetched again here instead of using
				       			// m_dmStore. Its API exception is caught below as CTGCP0060E.
				       			IDMInventory dmi = DMStore.getInstance().getInventory();
				       			// Object types match getInventoryData: 1 physical servers, 2 VMs,
				       			// 5 VIOS. Any other view passes -1 to deleteObjects.
				       			int objType = -1;
				    	        if(viewName.equalsIgnoreCase("inv_physicalServers"))
				    	        {
				    	        	objType = 1;
				    	        }
				    	        else if(viewName.equalsIgnoreCase("inv_virtualMachines"))
				    	        {
				    	        	objType = 2;
				    	        }            		
				    	        else if(viewName.equalsIgnoreCase("vios_partitions"))
				    	        {
				    	        	objType = 5;
				    	        }
								List<String> failedServers = new ArrayList<String>();
								   
				    	        boolean status = true;
				    	        // Each id is deleted in its own call, so one failure is recorded
				    	        // and the loop goes on with the rest.
				    	        for (Iterator<String> iterator = serverIdList.iterator(); iterator.hasNext();) 
				    	        {
				    	        	String serverId = iterator.next();
				    	        	try
				    	        	{
					    	    		dmi.deleteObjects(objType, new String[]{serverId});
				    	        	}catch(TADfDCApiException ve)
				    	        	{
				    	        		logger.error(inventoryManagementServlet.class, "failed to delete server with ID : " + serverId, ve);
				    	        		status = false;
				    	        		failedServers.add(serverId);
				    	        	}
								}
				    	        if(status)
				    	        {
				    	        	resultJson = ServletUtil.createJSONResponseFromMessage("success", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0009I"));
				    	        	logger.info(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0009I"));
				    	        }
				    	        else
				    	        {
									String failedIds = "";                
									for (int i = 0; i<failedServers.size();i++) 
									{
										String id = failedServers.get(i);
										// Failures are reported by the posted name, not the id.
										// Failed ids 3 and 5 named x and y give "x, y". An id
										// posted without a name shows as the text null.
										String sLparName = map.get(id);
										failedIds+=sLparName;
					    				if(i < failedServers.size()-1)
					    				{
					    					failedIds+=", ";
					    				}
									}									
									String failedIdsStr = failedIds.toString();
				    				if(failedIdsStr.length() > 0 && failedIdsStr.endsWith(","))
				    				{
				    					failedIdsStr = failedIdsStr.substring(0, failedIdsStr.length() - 1);
				    				}
				    				resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0061E",new String[]{failedIdsStr}));
				    				logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0061E",new String[]{failedIdsStr}));
				    	        }
			    		       	}
			    		}catch(TADfDCApiException cae)
			    		{
			        		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0060E"));
			                resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue("CTGCP0060E"));			        	
			            }	        		
	    			    response.getWriter().print(resultJson);
				   }
                   else if(action != null && action.equalsIgnoreCase(UI_ACTION_VALIDATE_CAPACITY)){

                   	if(viewName.equalsIgnoreCase("inv_virtualMachines"))
                   	{
	    		    	// Each posted item needs integer VIRTUAL_MACHINE_PK and PHYSICAL_SERVER_PK
	    		    	// values. The check parses both, keeps the original strings, and throws
	    		    	// ServletException out of doPost on the first bad value.
	    		    	String servers = getPostData(request);
	    		    	if(servers == null || servers.trim().equals("")){
	    		    		logger.error(inventoryManagementServlet.class, "Server list is null");
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
	    		    	}

	    		    	JSONObject json = new JSONObject(servers);

	    		    	JSONArray jsonMetaDataObject = (JSONArray) json.get("metadata");
	    		    	if(jsonMetaDataObject == null || jsonMetaDataObject.length() == 0){
	    		    		logger.error(inventoryManagementServlet.class, "Meta-data cannot be created");
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0054E"));			    			
	    		    	}

	    		    	JSONObject jsonDataObject = (JSONObject) json.get("data");
	    		    	if(jsonDataObject == null){
	    		    		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0200E"));
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
	    		    	}

	    		    	JSONArray items = (JSONArray) jsonDataObject.get("items");
	    		    	if(items != null && items.length() != 0){
	    		    		int totalRows = items.length();
	    		    		// Row layout for validateVMCapacity: VM key, physical server key,
	    		    		// CPU_MIN, MEMORY_MIN.
	    		    		String vmData[][] = new String[totalRows][4];
	    		    		for(int i = 0; i < totalRows ; i++)
	    		    		{
	    		    			JSONObject serverData = (JSONObject) items.get(i);
	    		    			logger.debug(inventoryManagementServlet.class, "### server data length :: " + serverData.length());
	    		    			try
	    		    			{
	    		    				Integer.parseInt((String) serverData.get("VIRTUAL_MACHINE_PK"));
	    		    				Integer.parseInt((String) serverData.get("PHYSICAL_SERVER_PK"));
	    		    			}
	    		    			catch(NumberFormatException e)
	    		    			{
	    		    				logger.error(inventoryManagementServlet.class, "Physical Server Pk or virtual machine pk is not valid");
	    		    				throw new ServletException();
	    		    			}
	    		    			vmData[i][0]= (String)serverData.get("VIRTUAL_MACHINE_PK");
	    		    			vmData[i][1]= (String)serverData.get("PHYSICAL_SERVER_PK");
	    		    			vmData[i][2]= (String)serverData.get("CPU_MIN");
	    		    			vmData[i][3]= (String)serverData.get("MEMORY_MIN");
	    		    		}
	    		    		try
	    		    		{
	    		    			common c = new common();
	                     		c.validateVMCapacity(vmData);
                           		// The success text is a fixed English string. Failures carry the
                           		// exception's message.
                           		resultJson = ServletUtil.createJSONResponseFromMessage("success", "Sufficient capacity.");
	    		    		}
	    		    		catch(TADfDCApiException e){	
	                           resultJson = ServletUtil.createJSONResponseFromMessage("failure", e.getMessage());
	    		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),e.getErrorCode(),(String[])e.getData().get("messageParams")));
	    		    		}
	    		    		catch(TADfDCConfigurationException e){                       	 
	                           resultJson = ServletUtil.createJSONResponseFromMessage("failure", e.getMessage());
	    		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),e.getErrorCode(),(String[])e.getData().get("messageParams")));
	    		    		}
	    		    	}
	    		    	else{
	    		    		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0200E"));
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
	    		    	}
                   	}
                   	else if(viewName.equalsIgnoreCase("inv_physicalServers"))
                   	{
                   		String servers = getPostData(request);
	    		    	if(servers == null || servers.trim().equals("")){
	    		    		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
	    		    	}

	    		    	JSONObject json = new JSONObject(servers);


	    		    	JSONArray jsonMetaDataObject = (JSONArray) json.get("metadata");
	    		    	if(jsonMetaDataObject == null || jsonMetaDataObject.length() == 0){
	    		    		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0054E"));
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0054E"));			    			
	    		    	}

	    		    	JSONObject jsonDataObject = (JSONObject) json.get("data");
	    		    	if(jsonDataObject == null){
	    		    		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0200E"));
	    		    		resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
	    		    	}

	    		    	JSONArray items = (JSONArray) jsonDataObject.get("items");
	    		    	if(items != null && items.length() != 0){
	    		    		int totalRows = items.length();
	    		    		// Row layout for validatePhysicalServerCapacity: server key,
	    		    		// CPU_SPEED, NUM_CPUS, MEMORY_LIMIT, HOST_NAME. Only the key is
	    		    		// checked as an integer.
	    		    		String psData[][] = new String[totalRows][5];
	    		    		for(int i = 0; i < totalRows ; i++)
	    		    		{
	    		    			JSONObject serverData = (JSONObject) items.get(i);
	    		    			logger.debug(inventoryManagementServlet.class, "### server data length :: " + serverData.length());
	    		    			try
	    		    			{
	    		    				Integer.parseInt((String) serverData.get("PHYSICAL_SERVER_PK"));		    
	    		    			}
	    		    			catch(NumberFormatException e)
	    		    			{
	    		    				logger.error(inventoryManagementServlet.class, "Physical Server Pk is not valid");
	    		    				throw new ServletException();
	    		    			}
	    		    			psData[i][0]=(String)serverData.get("PHYSICAL_SERVER_PK");
	    		    			psData[i][1]=(String)serverData.get("CPU_SPEED");
	    		    			psData[i][2]=(String)serverData.get("NUM_CPUS");
	    		    			psData[i][3]=(String)serverData.get("MEMORY_LIMIT");
	    		    			psData[i][4]=(String)serverData.get("HOST_NAME");
	    		    		}
	    		    		try
	    		    		{
	    		    			common c = new common();
	                     		c.validatePhysicalServerCapacity(psData);
	                    		resultJson = ServletUtil.createJSONResponseFromMessage("success", "Sufficient capacity.");
	    		    		}
	    		    		catch(TADfDCApiException e){
	    		    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", e.getMessage());
	    		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),e.getErrorCode(),(String[])e.getData().get("messageParams")));
	    		    		}
	    		    		catch(TADfDCConfigurationException e){  
	    		    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", e.getMessage());
	    		    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),e.getErrorCode(),(String[])e.getData().get("messageParams")));
	    		    		}
	    		    	}
	    		    	else{
	    		    		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0200E"));
	                        resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
	    		    	}
	                }
	                
	                // For a view other than the two handled above, resultJson is still the empty
	                // object created at the start.
	                response.getWriter().print(resultJson);
                   }
                   
                   else
				   {
					   // A row update needs a configured row key for the view, otherwise it
					   // answers CTGCP0062E.
					   String rk = m_uiConfig.getViewId(viewName);
					   if(rk == null)
					   {					  
		            	logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0062E", new String[]{viewName}));
		                resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0062E", new String[]{viewName}));
		                response.getWriter().print(resultJson);
		                return;
		            }
						
		    	            String servers = getPostData(request);
		    	            if(servers == null || servers.trim().equals("")){
		    	    			logger.debug(inventoryManagementServlet.class, "## servers :: "+servers);
		    	    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    	    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    	    			response.getWriter().print(resultJson);
		    	    			return;
		    	    		}
		    	            
		    	    		JSONObject json = new JSONObject(servers);

		    	    		JSONArray jsonMetaDataObject = (JSONArray) json.get("metadata");
		    	    		if(jsonMetaDataObject == null || jsonMetaDataObject.length() == 0){
		    	    			logger.error(inventoryManagementServlet.class, "Meta data not found.");
		    	    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0054E"));			    			
		    	    		}

		    	    		JSONObject jsonDataObject = (JSONObject) json.get("data");
		    	    		if(jsonDataObject == null){
		    	    			logger.debug(inventoryManagementServlet.class, "## jsonDataObject :: "+jsonDataObject);
		    	    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    	    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
		    	    		}

		    	    		String rowKey = (String) jsonDataObject.get("identifier");

		    	    		JSONArray items = (JSONArray) jsonDataObject.get("items");
		    	    		if(items == null || (items.length() == 0)){
		    	    			logger.debug(inventoryManagementServlet.class, "## items :: "+items);
		    	    			logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));
		    	    			resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0200E"));			    			
		    	    			response.getWriter().print(resultJson);
		    	    			return;
		    	    		}
		    	    		logger.debug(inventoryManagementServlet.class, "### total servers are :: " + items.length());

		    	    		// Arrays are built per posted row i. pKeyValues[i] holds {key value,
		    	    		// host name}, criteria[i] holds "key=value", allServerData[i] holds
		    	    		// {name, value, type} triples, and cloneDetails[i] holds {VM name,
		    	    		// clone source, copy flag} for VMs.
		    	    		int totalRows = items.length();
		    	    		String allServerData[][][] = new String[totalRows][][];
		    	    		String pKeyValues[][] = new String[totalRows][2];
		    	    		String[] criteria = new String[totalRows];
		    	    		String cloneDetails[][] = new String[totalRows][3];
		    	    		try
		    	    		{
		    	    			// The benchmark matcher is fetched once for all rows. If the
		    	    			// factory fails, rows get SIGNATURE NO MATCH and an empty catalog
		    	    			// key.
		    	    			IMapper mapper = null;
		    	    			try {
		    	    				CapacityPlannerComponentFactory factory = new CapacityPlannerComponentFactory();
				    				mapper = factory.getBenchmarkMatcher();
				    			} catch (TADfDCApiException ae) {
				    				logger.warn(inventoryManagementServlet.class, ae.getMessage(), ae);
				    			}

		    	    			if(viewName.equalsIgnoreCase("inv_physicalServers"))
		    	    			{	
		    	    				// add the matched server catalog key to the meta data
		    	    				ColumnMetadata columnMetadata = new ColumnMetadata("MATCHED_SERVER_CATALOG_PK","MATCHED_SERVER_CATALOG_PK","MATCHED_SERVER_CATALOG_PK", ColumnMetadata.COLUMN_TYPE.DB_COLUMN, ColumnMetadata.COLUMN_DATATYPE.NUMBER, false, false, false, false, null, null);
		    	    				jsonMetaDataObject.put(columnMetadata.toJSON());
		    	    			}

		    	    			for(int i = 0; i < totalRows ; i++)
		    	    			{

		    	    				JSONObject serverData = (JSONObject) items.get(i);
		    	    				logger.debug(inventoryManagementServlet.class, "### server data length :: " + serverData.length());

		    	    				String pKeyValue = (String) serverData.get(rowKey);
		    	    				if(viewName.equalsIgnoreCase("inv_physicalServers"))
		    	    				{
		    	    					long catalogKey = -1;

		    	    					PhysicalServerDetails psd = extractPhysicalServerDataFromJson(serverData);
		    	    					psd.setPrimaryKey(pKeyValue);
		    	    					BenchmarkData bd = null;

		    	    					if(mapper != null)
		    	    						bd = mapper.findBenchmarkData(psd);

		    	    					// SIGNATURE takes the match confidence. The catalog is
		    	    					// updated only when the confidence does not contain NO
		    	    					// MATCH. A returned key of -1 is stored as an empty
		    	    					// catalog key.
		    	    					if(bd!=null){
						    	    		if(bd.getConfidenece() != null)
						    	    		serverData.put("SIGNATURE", bd.getConfidenece());
						    	    		else
						    	    			serverData.put("SIGNATURE", "");
						    	    		if(bd.getConfidenece() != null && !bd.getConfidenece().contains("NO MATCH"))
						    	    			catalogKey = mapper.updateCatalog(bd);
						    	    		if(catalogKey != -1)
						    	    			serverData.put("MATCHED_SERVER_CATALOG_PK", String.valueOf(catalogKey));
				    	    			else
				    	    				serverData.put("MATCHED_SERVER_CATALOG_PK", "");					    	    		
				    	    	}
				    	    	else{
				    	    		serverData.put("SIGNATURE", "NO MATCH");
				    	    		serverData.put("MATCHED_SERVER_CATALOG_PK", "");
				    	    	}

		    	    					// A key value of -1 marks a row with no stored key. It
		    	    					// gets DATA_SOURCE Fictitious, and physical servers
		    	    					// without a Type get Target. updateInventoryData passes no
		    	    					// key array for these rows.
		    	    					if( pKeyValue.equals("-1") ){
		    	    					    if(!serverData.containsKey("Type")){
		    	    					    	serverData.put("Type","Target");
		    	    					    }
		    	    					    serverData.put("DATA_SOURCE","Fictitious");
		    	    					}

		    	    				}
		    	    				else if((viewName.equalsIgnoreCase("inv_virtualMachines"))
		    	    						|| (viewName.equalsIgnoreCase("vios_partitions")))
		    	    				{
		    	    					if( pKeyValue.equals("-1") ) // VM or VIOS
		    	    					{
		    	    						serverData.put("DATA_SOURCE","Fictitious");	
		    	    					}
		    	    				}

		    	    				// The triple array has serverData.length() minus this many
		    	    				// slots, and the loop fills one slot per metadata column it
		    	    				// does not skip. For a VM item with 12 keys, 9 slots are made,
		    	    				// and the key, CLONE_SOURCE and COPY_UTILIZATION_DATA are left
		    	    				// out.
		    	    				int ignoreColumns = 0;
		    	    				if (viewName.equals("inv_physicalServers")){

		    	    					if(m_analyticsConfig.getProperty("BENCHMARK").equalsIgnoreCase("NONE"))
		    	    					{
		                    				ignoreColumns = 3;
		    	    					}
		                    			else
		                    			{
		                    				ignoreColumns = 1;
		                    			}
		    	    				}else if(viewName.equals("vios_partitions")){
		    	    			
		                				ignoreColumns = 2;
		    	    				}else if(viewName.equals("inv_virtualMachines")){		    	    				
		    	    					ignoreColumns = 3;
		    	    				}else{
		    	    					ignoreColumns = 1;
		    	    				}					    	    				
		            				
		    	    				// Clone details are read only for VMs, and updateInventoryData
		    	    				// uses them only for object type 2.
		    	    				if (viewName.equals("inv_virtualMachines")){
		    	    					cloneDetails[i][0]=(String) serverData.get("VM_NAME");
		    	    					cloneDetails[i][1]=(String) serverData.get("CLONE_SOURCE");
		    	    					cloneDetails[i][2]=(String) serverData.get("COPY_UTILIZATION_DATA");		    	    					
		    	    				}

		    	    	    			String attributes[][] = new String[serverData.length()-ignoreColumns][3];
		    	    	    			pKeyValues[i][0] = pKeyValue;

		    	    	    			int attribCnt = 0;
		    	    	    			for(int j=0; j<jsonMetaDataObject.length(); j++)
		    	    	    			{
		    	    	    				JSONObject columnMetaData = (JSONObject) jsonMetaDataObject.get(j);
		    	    	    				String attribute = (String) columnMetaData.get("id");		    			
		    	    	    				String columnType = (String) columnMetaData.get("type");
		    	    	    				String value = (String) serverData.get(attribute);
		    	    	    				// The key column goes into the criteria, for example
		    	    	    				// PHYSICAL_SERVER_PK=42, and is not sent as an
		    	    	    				// attribute.
		    	    	    				if(attribute.equalsIgnoreCase(rowKey))
		    	    	    				{
		    	    	    					criteria[i] = rowKey + "=" + value;
		    	    	    				}
	        				// SIGNATURE without a benchmark and the clone columns are not sent for update
		    	    	    				else if( (attribute.equalsIgnoreCase("SIGNATURE") && m_analyticsConfig.getProperty("BENCHMARK").equals("NONE") ) 
		    	    	    						|| 
		    	    	    						 attribute.equalsIgnoreCase("CLONE_SOURCE") 
		    	    	    							|| 
		    	    	    						 attribute.equalsIgnoreCase("COPY_UTILIZATION_DATA") 
	        				)
		    	    	    				{
	        					//do nothing
		    	    	    				}
		    	    	    				else
		    	    	    				{
		    	    	    					// Empty strings, which convertServerSetToJSON writes
		    	    	    					// for null values, and the text Not Available are
		    	    	    					// turned back into null before storing.
		    	    	    					if(value!=null&&(value.trim().equals("")||(value.equalsIgnoreCase("Not Available")))){
		    	    	    						value = null;
		    	    	    					}
		    	    	    					// Derive the model name from model, installed cores and speed
		    	    	    					if(attribute.equalsIgnoreCase("MODEL_NAME"))
		    	    	    					{
		    	    	    						String modName = "";
		    	    	    						try {
		    	    	    							String model = serverData.getString("MODEL");
		    	    	    							double cpu = Double.parseDouble(serverData.getString("CPU_CORES_INSTALLED"));
		    	    	    							double speed = Double.parseDouble(serverData.getString("CPU_SPEED"));
		    	    	    							
		    	    	    							if(model != null && !model.equals("") && speed > 0.0 && cpu > 0.0){
		    	    	    								String mod = WLEModelCatalog.getInstance().getPowerDesiredHumanModel(model, speed, cpu);
		    	    	    								if(mod != null) {
		    	    	    									modName = mod;
		    	    	    								}
		    	    	    							}
		    	    	    						} catch(Exception e){}
		    	    	    						value = modName;
		    	    	    					}
		    	    	    					
		                    // Host name is used to identify the server in failure messages
		                    if(attribute.equalsIgnoreCase("HOST_NAME")){
		                        	// The host name is kept for failure messages. It is captured
		                        	// before the comma replacement below, so messages show the
		                        	// original text.
		                        	pKeyValues[i][1] = value;
		                    }
		    	    	    					attributes[attribCnt][0] = attribute;
		    	    	    					if(value != null)
	        								value = value.replaceAll(",", "LYNX_COMMA");
		    	    	    					attributes[attribCnt][1] = value;
		    	    	    					attributes[attribCnt][2] = columnType;
		    	    	    					attribCnt++;
		    	    	    				}
		    	    	    			}
		    	    	    			allServerData[i] = attributes;
		    	    	    		}
		    	    			resultJson = updateDataForUIView(viewName,pKeyValues,criteria,allServerData,cloneDetails,request.getLocale());
		    	    		}
		    	    		catch(TADfDCApiException cae)
		    	    		{
		    	        		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0040E"),cae);
		    	                resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0040E"));			        	
		    	            }	
		    	    		catch(TADfDCBusinessLogicException cae)
		    	    		{
		    	        		logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0040E"),cae);
		    	                resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), cae);			        	
		    	            }
		    	    		response.getWriter().print(resultJson);		    	           
				   }
	        	   
                }
                else
				{
                	resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0051E"));
					response.getWriter().print(resultJson);
        			return;
        		}
            }
		} catch (JSONException e) {
			logger.error(inventoryManagementServlet.class, e.getMessage(), e);
			resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), e);			    			
			response.getWriter().print(resultJson);
		}catch (TADfDCConfigurationException e) {
			logger.error(inventoryManagementServlet.class, e.getMessage(), e);
			resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), e);			    			
			response.getWriter().print(resultJson);
		}catch (TADfDCApiException e){
			logger.error(inventoryManagementServlet.class, e.getMessage(), e);
			resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), e);			    			
			response.getWriter().print(resultJson);
		}
    }
    
private void cleanupWorkingSetTags(ArrayList<String> serverIdList, TagManipulation tagManip) throws NumberFormatException, TADfDCApiException{ 
	// clean up all working set tags
	ArrayList<String> tags = tagManip.listTagValuesForTagType(TAG_VALUE_WORKINGSET);
	// Every value ever used with the WorkingSet tag type is listed and removed from the given
	// servers, so a server ends with no working-set tag whether it held TRUE or FALSE.
	for (Iterator<String> iterator2 = tags.iterator(); iterator2.hasNext();) {
		String tagValue = iterator2.next();
		Tag tag = new Tag(tagValue, TAG_VALUE_WORKINGSET, IDMStore.TagCategory.FIXED_SINGLE_VALUE, new String[] {TAG_VALUE_TRUE, "FALSE"});
		tagManip.deleteServerTag((serverIdList), tag);
	}
}	

// Edits CPU and memory demand, then storage and network demand from per-metric parameters.
	protected JSONObject editResDemand(int option, String cpu_demand, String memory_demand, String[] storageParams, String[] networkParams, ArrayList<String>serverIdList, HttpServletRequest request){

		// The string overload handles CPU and memory alone here, because the empty storage and
		// network strings make it skip those two. Its status then seeds updatedAll.
		JSONObject statusJson = editResDemand(option, cpu_demand, memory_demand, "", "", serverIdList, request);
		boolean updatedAll = true;
		String status = null;
		try {
			status = statusJson.getString("status");
			if(status.equals("failure"))
				updatedAll = false;

			IComputeUsage cu = new CapacityPlannerComponentFactory().getComputeUsage();

			if(storageParams != null && storageParams.length > 0){

				// Each parameter is parsed on its own. Null or unparsable entries stay null in the
				// array, so ["5", null, "x", "2"] becomes [5.0, null, null, 2.0].
				Double[] storageGrowth = new Double[storageParams.length];
				for(int i=0; i<storageParams.length; i++)
				{
					if(storageParams[i] != null){
						try{
							storageGrowth[i] = Double.parseDouble(storageParams[i]);
						}catch(NumberFormatException nfe){
							storageGrowth[i] = null;
						}
					}
				}

				try
				{
					// The whole array goes to editStorageUsage together with the option code. A
					// failure marks the result as failed but does not stop the network edit.
					cu.editStorageUsage(option, storageGrowth, serverIdList);
				}
				catch(TADfDCApiException wbe){
					updatedAll = false;
					logger.debug(inventoryManagementServlet.class, "Failed to edit disk usage");
				}

			}

			if(networkParams != null && networkParams.length > 0){
				Double[] networkGrowth = new Double[networkParams.length];
				for(int i=0; i<networkParams.length; i++)
				{
					if(networkParams[i] != null){
						try{
							networkGrowth[i] = Double.parseDouble(networkParams[i]);
						}catch(NumberFormatException nfe){
							networkGrowth[i] = null;
						}
					}
				}

				try
				{
					cu.editNetworkUsage(option, networkGrowth, serverIdList);
				}
				catch(TADfDCApiException wbe){
					updatedAll = false;
					logger.debug(inventoryManagementServlet.class, "Failed to edit network usage");
				}
			}


			// Any failed step overwrites a success status from the CPU and memory step with a
			// CTGCP0178E failure.
			if(!updatedAll)
			{
				logger.error(this.getClass(), AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
				statusJson.put("status", "failure");
				statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
			}
		} catch (JSONException e1) {
		} catch (TADfDCApiException e) {
			logger.error(inventoryManagementServlet.class,"### exception while editing resource demand.", e);
			try {
				statusJson.put("status", "failure");
				statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
			} catch (JSONException e1) {
			}
		}
		return statusJson;
	}	
	
// option 1-> growth percentage , 2 -> absolute
	protected JSONObject editResDemand(int option, String cpu_demand, String memory_demand, String storage_demand, String network_demand, ArrayList<String>serverIdList, HttpServletRequest request){

		JSONObject statusJson = new JSONObject();

		logger.debug(inventoryManagementServlet.class, "### cpu_demand :: " + cpu_demand);
		logger.debug(inventoryManagementServlet.class, "### memory_demand :: " + memory_demand);
		logger.debug(inventoryManagementServlet.class, "### storage_demand :: " + storage_demand);
		logger.debug(inventoryManagementServlet.class, "### network_demand :: " + network_demand);

		// A null or blank demand skips that resource entirely, so only filled fields are edited.
		boolean skipCpuGrowth = (cpu_demand == null || cpu_demand.trim().equals("") )?true :false;
		boolean skipMemoryGrowth = (memory_demand == null || memory_demand.trim().equals("") )? true : false;
		boolean skipDiskGrowth = (storage_demand == null || storage_demand.trim().equals("") )? true : false;
		boolean skipNetworkGrowth = (network_demand == null || network_demand.trim().equals("") )? true : false;

		double cpuGrowth = 0;
		double memoryGrowth = 0;
		double diskGrowth = 0;
		double networkGrowth = 0;

		boolean updatedAll = true;

		try {
			// A factory failure lands in the outer API catch and reports failure before any edit
			// is made.
			IComputeUsage cu = new CapacityPlannerComponentFactory().getComputeUsage();

			if(!skipCpuGrowth)
			{
				// Parsing happens just before each edit, and a NumberFormatException skips every
				// later edit. With cpu "10" and memory "abc", the CPU edit is applied, memory
				// fails to parse, storage and network are never tried, and the result is failure.
				cpuGrowth = Double.parseDouble(cpu_demand.trim());
				try
				{
					// Each edit call is guarded on its own, so a store failure on one resource
					// still lets the next one run.
					cu.editCPUUsage(option, cpuGrowth, serverIdList);
				}
				catch(TADfDCApiException wbe){
					updatedAll = false;
					logger.debug(inventoryManagementServlet.class, "Failed to edit CPU usage");
				}
			}

			if(!skipMemoryGrowth)
			{
				memoryGrowth = Double.parseDouble(memory_demand.trim());
				try
				{
					cu.editMemoryUsage(option, memoryGrowth, serverIdList);
				}
				catch(TADfDCApiException wbe){
					updatedAll = false;
					logger.debug(inventoryManagementServlet.class, "Failed to edit memory usage");
				}
			}

			if(!skipDiskGrowth)
			{
				diskGrowth = Double.parseDouble(storage_demand.trim());
				try
				{
					// Single storage and network values are wrapped in one-element arrays to match
					// the array-based IComputeUsage methods.
					Double[] newDiskGrowth = {diskGrowth};
					cu.editStorageUsage(option, newDiskGrowth, serverIdList);
				}
				catch(TADfDCApiException wbe){
					updatedAll = false;
					logger.debug(inventoryManagementServlet.class, "Failed to edit memory usage");
				}
			}

			if(!skipNetworkGrowth)
			{
				networkGrowth = Double.parseDouble(network_demand.trim());
				try
				{
					cu.editNetworkUsage(option, new Double[] {networkGrowth}, serverIdList);

				}
				catch(TADfDCApiException wbe){
					updatedAll = false;
					logger.debug(inventoryManagementServlet.class, "Failed to edit network usage");
				}
			}


			if(updatedAll)
			{
				logger.info(this.getClass(), "Edited usage for selected entries.");
				statusJson.put("status", "success");
				// Success carries an empty message. Failure carries the localized CTGCP0178E text.
				statusJson.put("message", "");
			}
			else
			{
				logger.error(this.getClass(), AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
				statusJson.put("status", "failure");
				statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
			}
		} catch (TADfDCApiException e) {
			logger.error(inventoryManagementServlet.class,"### exception while editing resource demand.", e);
			try {
				statusJson.put("status", "failure");
				statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
			} catch (JSONException e1) {
			}
		} catch (NumberFormatException e) {
			logger.error(inventoryManagementServlet.class,"### invalid resource demand value.", e);
			try {
				statusJson.put("status", "failure");
				statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0178E"));
			} catch (JSONException e1) {
			}
		} catch (JSONException e) {
		} 
		return statusJson;
	}

	/**
	 * Percentage growth rounds up: old 8 at 25 gives 8 + 2 = 10, and old 3 at 10 gives ceil(3.3) =
	 * 4. Absolute returns the growth value unchanged. Any other option returns 0. The absolute
	 * case falls into default, which only breaks.
	 */
	private double getNewGrowthValue(int option, double oldValue, double growthValue)
	{
		double resultValue = 0;    		
		switch(option)
		{
		case SELECT_GROWTH_PERCENTAGE:
			resultValue = Math.ceil(oldValue + (oldValue * growthValue)/100);
			break;
		case SELECT_ABSOLUTE:
			resultValue = growthValue;
		default:
			break;
		}
		return resultValue;
	}

    protected JSONObject updateDataForUIView(String viewId, String pKeyValues[][], String[] criteria, String rows[][][], String[][] cloneDetails, Locale locale)throws TADfDCBusinessLogicException
    {
    	// Sends posted rows to the update method for the view. The inventory views use the same
    	// type codes as the reads. Null keys or rows raise CTGCP0200E. An unknown view raises
    	// CTGCP0051E with the view id appended to the message text.
    	if( (pKeyValues != null) && (rows != null))
    	{
	    	JSONObject json = null;
	        if(viewId.equalsIgnoreCase("inv_physicalServers"))
	        {
	        	json = updateInventoryData(1,pKeyValues, criteria, rows,cloneDetails,locale);
	        }
	        else if(viewId.equalsIgnoreCase("inv_virtualMachines"))
	        {
	        	json = updateInventoryData(2,pKeyValues, criteria, rows,cloneDetails,locale);
	        }
	        else if(viewId.equalsIgnoreCase("vios_partitions"))
	        {
	        	json = updateInventoryData(5,pKeyValues, criteria, rows,cloneDetails,locale);
	        }
	        else if(viewId.equalsIgnoreCase("phyServNormCapacity"))
	        {
	        	json = updateModelMatchingData(pKeyValues,rows);
	        }
	        else if(viewId.equalsIgnoreCase("utl_physicalServers"))
	        {
	        	json = updateResourceDemandData(pKeyValues,rows);
	        }
	        else if(viewId.equalsIgnoreCase("utl_virtualMachines"))
	        {
	        	json = updateVMUtilizationData(pKeyValues, rows,locale);
	        }
	        else
	        {
	            logger.error(inventoryManagementServlet.class, "Cannot find view :: " + viewId);
	            throw new TADfDCBusinessLogicException("CTGCP0051E", AnalyticsInternationalization.displayValue("CTGCP0051E") +viewId);
	        }
	        return json;
    	}
    	else
    	{
            logger.debug(inventoryManagementServlet.class, "## pKeyValues :: "+pKeyValues);
            logger.debug(inventoryManagementServlet.class, "## rows :: "+rows);
    		logger.error(inventoryManagementServlet.class, "Invalid data provided for view " + viewId);
    		throw new TADfDCBusinessLogicException("CTGCP0200E", AnalyticsInternationalization.displayValue("CTGCP0200E"));
    	}
    }

    /**
     * Updates inventory rows one at a time and answers with a success or failure message. Error
     * codes CTGCP0171E, CTGCP0128E and CTGCP0127E stop the whole loop and are reported through
     * createJSONErrorResponse. Other row failures are recorded by host name, and the loop
     * continues. Success needs the summed update counts to equal the row count and no recorded
     * failures. For example, 3 rows each updating 1 object gives 3.
     */
    private JSONObject updateInventoryData(int objectType, String[][] pKeyValues, String[] criteria, String[][][] rows, String[][] cloneDetails, Locale locale)
    {
        JSONObject json = new JSONObject();
        try
        {
            IDMInventory inventory = m_dmStore.getInventory();
            int updateCount = 0;
            StringBuffer failedIds = new StringBuffer();                
            VMUtilizationView vmView = null;
            for(int i = 0; i<pKeyValues.length; i++)
            {
            	String pKeyValue = pKeyValues[i][0];
	            try
	            {
	                
	            	// A key of -1 passes no key array to updateObjectsByType. Other keys restrict
	            	// the update to that one key.
	            	if(pKeyValue.equals("-1"))
	            	{
	            		updateCount += inventory.updateObjectsByType(objectType, null, rows[i]);
	            	}
	            	else
	            	{
	            		updateCount += inventory.updateObjectsByType(objectType, new String[] {pKeyValue}, rows[i]);
	            	}
	                
	            } 
	            catch (TADfDCApiException e)
	            {
	            	if( (e.getErrorCode() != null) && 
	            		( (e.getErrorCode().equals("CTGCP0171E")) || 
	            			(e.getErrorCode().equals("CTGCP0128E")) || (e.getErrorCode().equals("CTGCP0127E"))) )
	            	{
	            		logger.error(this.getClass(), e.getMessage());
	            		throw e;
	            	}
	                logger.error(inventoryManagementServlet.class, "Data for server " + pKeyValues[i][1] + " not updated", e);
	                failedIds.append(pKeyValues[i][1]).append(", ");
	            }
	            try
	            {
            	// The utilization copy runs after the update attempt, whatever its outcome, and
            	// only for VM rows whose copy flag is true in any case.
            	if(objectType == 2 && cloneDetails!=null)
            	{
            		String copyUtilValue = cloneDetails[i][2];
            		if(copyUtilValue.equalsIgnoreCase("true"))
            		{
            			if(vmView == null)
            			{
            				// The utilization view is created once, on first need, and reused for
            				// later rows.
            				vmView = new VMUtilizationView(null);
            			}
            			String vmName = cloneDetails[i][0];
            			long sourceServerKey = Long.parseLong(cloneDetails[i][1]);
            			// The target is the VM whose VM_NAME equals the posted name. Its data is
            			// copied from the source key given in CLONE_SOURCE.
            			long targetServerKey = m_dbUtil.getPrimaryKeyValueForTable("VIRTUAL_MACHINE_PK", "CFG_VIRTUAL_MACHINE", new String[] {"VM_NAME="+vmName});
            			vmView.copyUtilizationData(sourceServerKey, targetServerKey);
            		}
            	}
	            }catch(TADfDCApiException cae)
	            {
                    logger.error(inventoryManagementServlet.class, "Copying utilization data for VM "+ cloneDetails[i][0] + " failed", cae);
	                failedIds.append(cloneDetails[i][0]).append(", ");
	            }
            }
	        String failedIdsStr = failedIds.toString();
			// Drops the final separator, so "h1, h2, " becomes "h1, h2".
			if(failedIdsStr.length() > 0 && failedIdsStr.endsWith(", "))
			{
				failedIdsStr = failedIdsStr.substring(0, failedIdsStr.length() - 2);
			}
            if(updateCount == pKeyValues.length && failedIds.length() == 0)
            {
                json = ServletUtil.createJSONResponseFromMessage("success", AnalyticsInternationalization.displayValue("CTGCP0010I"));
            }
            else
            {                
                json = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue("CTGCP0063E",new String[]{failedIdsStr}));
            }       
        }catch(TADfDCApiException cae)
        {
            logger.error(inventoryManagementServlet.class, cae.getMessage(), cae);
            if( (cae.getErrorCode() != null) && 
            		( (cae.getErrorCode().equals("CTGCP0171E")) || 
            			(cae.getErrorCode().equals("CTGCP0128E")) || (cae.getErrorCode().equals("CTGCP0127E"))) )
            {
                json = ServletUtil.createJSONErrorResponse(locale,cae);
            }else
            {
            	json = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(locale,"CTGCP0040E"));
            }
        }                 
        return json;
    }

    /**
     * Updates model-matching rows one at a time through the model matcher view. Unlike the other
     * update methods, failures are recorded by key value instead of host name. Success needs the
     * summed update counts to equal the row count. The messages are fixed English text. JSON and
     * API errors are wrapped as TADfDCBusinessLogicException.
     */
    private JSONObject updateModelMatchingData(String[][] pKeyValues, String[][][] rows) throws TADfDCBusinessLogicException
    {
        JSONObject json = new JSONObject();
        try
        {
            IDMView mm = m_dmStore.getModelMatcher();
            int updateCount = 0;
            StringBuffer failedIds = new StringBuffer();
            for(int i = 0; i<pKeyValues.length; i++)
            {
            	String pKeyValue = pKeyValues[i][0];
                try
                {
                	updateCount += mm.updateObjects(new String[] {pKeyValue}, rows[i]);
                } 
                catch (TADfDCApiException wbe)
                {
                    logger.debug(inventoryManagementServlet.class, "### data for server " + pKeyValues[i][1] + " not updated");
                    failedIds.append(pKeyValues[i][0]).append(", ");
                    wbe.printStackTrace();
                }
            }
	        String failedIdsStr = failedIds.toString();
			if(failedIdsStr.length() > 0 && failedIdsStr.endsWith(","))
			{
				failedIdsStr = failedIdsStr.substring(0, failedIdsStr.length() - 1);
			}
            if(updateCount == pKeyValues.length)
            {
                json.put("status", "success"); 
                json.put("message", "Model matching data updated successfully."); 
            }
            else
            {                
               json.put("status", "failure"); 
               json.put("message", "Model matching data for " + failedIdsStr + " can not be updated."); 
            }         
        }catch(JSONException je)
        {
            throw new TADfDCBusinessLogicException(je);             
        }catch (TADfDCApiException wae){
        	throw new TADfDCBusinessLogicException(wae);
        }
        return json;
    }    
    
	/**
	 * Updates resource-demand rows one at a time and records failed rows by host name. The outer
	 * catch wraps any exception, including a business exception thrown by the inner JSON step,
	 * into a new TADfDCBusinessLogicException.
	 */
	private JSONObject updateResourceDemandData(String[][] pKeyValues, String[][][] rows)throws TADfDCBusinessLogicException {
    JSONObject json = new JSONObject();
    try
    {
        IDMView rd = m_dmStore.getResourceDemand();
        int updateCount = 0;
        StringBuffer failedIds = new StringBuffer();
        for(int i = 0; i<pKeyValues.length; i++)
        {
        	String pKeyValue = pKeyValues[i][0];
            try
            {
            	updateCount += rd.updateObjects(new String[] {pKeyValue}, rows[i]);
            } 
            catch (TADfDCApiException wbe)
            {
                logger.debug(inventoryManagementServlet.class, "### data for server " + pKeyValues[i][0] + " not updated");
                failedIds.append(pKeyValues[i][1]).append(", ");
                wbe.printStackTrace();
            }
        }
        String failedIdsStr = failedIds.toString();
		if(failedIdsStr.length() > 0 && failedIdsStr.endsWith(","))
		{
			failedIdsStr = failedIdsStr.substring(0, failedIdsStr.length() - 1);
		}
		try
		{
		    if(updateCount == pKeyValues.length)
		    {
                    json.put("status", "success"); 
                    json.put("message", "Resource demand data updated successfully.");                
		    }
		    else
		    {  
		           json.put("status", "failure"); 
		           json.put("message", "Resource demand data for " +failedIdsStr +"can not be updated.");                
		    }              
		}catch(Exception je)
		{
        	throw new TADfDCBusinessLogicException(je);			
		}
    } catch(Exception e){    	
    	throw new TADfDCBusinessLogicException(e);
    }
    return json;
}
    
    /**
     * Updates VM utilization rows through the unfiltered utilization view, recording failed rows
     * by host name. A partial failure answers CTGCP0063E with that list. A failure to obtain the
     * view answers CTGCP0040E instead of throwing.
     */
    private JSONObject updateVMUtilizationData(String[][] pKeyValues, String[][][] rows, Locale locale) throws TADfDCBusinessLogicException
    {
        JSONObject json = new JSONObject();
      	Map<String,Object> data = new HashMap<String,Object>();
      	String[] params = null;
        try
        {
            IDMView rd = m_dmStore.getVirtualMachineUtilization(null);
            int updateCount = 0;
            StringBuffer failedIds = new StringBuffer();
            for(int i = 0; i<pKeyValues.length; i++)
            {
            	String pKeyValue = pKeyValues[i][0];
                try
                {
                	updateCount += rd.updateObjects(new String[] {pKeyValue}, rows[i]);
                } 
                catch (TADfDCApiException e)
                {
                    logger.debug(inventoryManagementServlet.class, "### data for server " + pKeyValues[i][0] + " not updated");
                    failedIds.append(pKeyValues[i][1]).append(", ");
                }
            }
	        String failedIdsStr = failedIds.toString();
			if(failedIdsStr.length() > 0 && failedIdsStr.endsWith(","))
			{
				failedIdsStr = failedIdsStr.substring(0, failedIdsStr.length() - 1);
			}
            if(updateCount == pKeyValues.length)
            {      
                json = ServletUtil.createJSONResponseFromMessage("success", AnalyticsInternationalization.displayValue(locale,"CTGCP0010I"));
            }
            else
            {                
            	params = new String[1];
            	params[0] = failedIdsStr;            	
				data.put("messageParams", params);

            	json = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(locale,"CTGCP0063E",params));
            }     
        } catch(TADfDCApiException cae){
            logger.error(inventoryManagementServlet.class, cae.getMessage(), cae);
            json = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(locale,"CTGCP0040E"));			        	
        }         
        return json;
    }  
    
	/**
	 * Writes the ZIP for the two exportable views into dirPath under fileName. Any other view id
	 * writes nothing and returns normally. Export errors become CTGCP0052E.
	 */
	private void exportViewDataAsCSV(String viewId, String dirPath, String fileName) throws TADfDCBusinessLogicException
	{
		try{
			  DataImportExportUtil die = new DataImportExportUtil();
			  if(viewId.equalsIgnoreCase("inv_physicalServers"))
			  {
				  die.exportPhysicalServerDataCSV(dirPath,fileName);
			  }
			  else if(viewId.equalsIgnoreCase("inv_virtualMachines"))
			  {
				  die.exportVirtualMachineDataCSV(dirPath,fileName);
			  }
		}catch (TADfDCApiException e) {
				logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0052E"),e);
	            throw new TADfDCBusinessLogicException("CTGCP0052E", AnalyticsInternationalization.displayValue("CTGCP0052E"), e);
	    }				
	}

    /**
     * Imports the uploaded file for physical servers (type 1) or VMs (type 2) and returns the keys
     * that failed. Any other view returns an empty list, which doPost reports as success. API
     * errors are rewrapped keeping their code, message and data.
     */
    private List<String> uploadCSVData(String viewId, String dirPath, String fileName, Locale locale,boolean skipCapacityValidation) throws TADfDCBusinessLogicException
    {
        List<String> failedServerList = new ArrayList<String>();
        try{
              DataImportExportUtil die = new DataImportExportUtil();
              if(viewId.equalsIgnoreCase("inv_physicalServers"))
              {
                  failedServerList = die.uploadCSVFile(1,dirPath,fileName,skipCapacityValidation);
              }
              else if(viewId.equalsIgnoreCase("inv_virtualMachines"))
              {
                  failedServerList = die.uploadCSVFile(2,dirPath,fileName,skipCapacityValidation);
              }
        }catch (TADfDCApiException e) {
                logger.error(inventoryManagementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0057E"),e);
                throw new TADfDCBusinessLogicException(e.getErrorCode(), e.getMessage(), e, e.getData());
            }               
        return failedServerList;
    }


    private String getPostData(HttpServletRequest req) throws IOException{
    	StringBuffer buf = new StringBuffer();
    	Reader reader = req.getReader();
    	char[] chars = new char[1024]; //1K at a time
    	// The body is read in 1024-character chunks until read returns -1. A 2500-character body
    	// takes reads of 1024, 1024 and 452.
    	int charsRead = reader.read(chars, 0, 1024);
    	logger.debug(inventoryManagementServlet.class, "### ix :: " + charsRead);

    	while(charsRead != -1){
    		buf.append(new String(chars, 0, charsRead));
    		charsRead = reader.read(chars, 0, 1024);
    	}
    	reader.close();

    	logger.debug(inventoryManagementServlet.class, "### buf :: " + buf.toString());

    	// The whole body text is passed through getSecureString before any JSON parsing.
    	return ServletUtil.getSecureString(buf.toString());
    }

    /**
     * Turns {"servers":[{"id":"12","name":"h"}]} into the map {"12":"h"}. An entry without a name
     * maps to null. Duplicate ids keep the last name. A missing or empty servers array, or invalid
     * JSON, returns null, which every caller treats as a failure.
     */
    private Map<String,String> convertJSONToServerArray(String serverIds)
    {
    	Map<String,String> map = null;
    	
    	logger.debug(inventoryManagementServlet.class, "### server ids are :: "+serverIds);

    	try{   		
    		JSONObject json = new JSONObject(serverIds);    		
    		JSONArray serversJson = (JSONArray) json.get("servers");
    		if((serversJson != null) && (serversJson.length() > 0))
    		{
    			map = new HashMap<String,String>();
	    		for(int i = 0; i < serversJson.length(); i++)
	    		{
	    			JSONObject serverObject = (JSONObject)serversJson.get(i);
	    			if(serverObject.containsKey("name"))
	    			{
                        map.put((String)serverObject.get("id"), (String)serverObject.get("name"));
	    			}
	    			else
	    			{
                        map.put((String)serverObject.get("id"), null);
	    			}
	    		}
    		}
    	}catch (JSONException e) {
			logger.error(inventoryManagementServlet.class, "Invalid JSON", e);			
		}
		return map;
    }

	private File writeZipStreamToFile(InputStream in, String fileName, String tempDir) throws IOException
	{
		File f = null;
		byte[] buffer = null;
		int bufferLengthOfBytesRead = 0;
		byte[] totalBytesRead = new byte[0];
		int totalLengthOfBytesRead = 0;

		BufferedInputStream iStream = new BufferedInputStream(in);
		try
		{
		// The buffer is the larger of 8192 and a third of the available bytes. 30000 available
		// gives 10000, and 3000 available gives 8192.
		int bufferSize = (8192 > (iStream.available()/3))?8192:((iStream.available())/3);
		buffer = new byte[bufferSize];
		// Every read reallocates the total array and copies the old bytes over. Reads of 8192,
		// 8192 and 100 give arrays of 8192, 16384 and 16484 bytes.
		while ((bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
			totalLengthOfBytesRead += bufferLengthOfBytesRead;
			byte[] prevBytesRead = totalBytesRead;
			totalBytesRead = new byte[totalLengthOfBytesRead];
			System.arraycopy(prevBytesRead, 0, totalBytesRead, 0, prevBytesRead.length);
			System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length, bufferLengthOfBytesRead);			
		}
		// cleanup runs on the temp folder for .zip and .csv files after the upload is fully read
		// and before the new file is written.
		ServletUtil.cleanup(tempDir, ".zip");
		ServletUtil.cleanup(tempDir, ".csv");
		f = new File(tempDir, fileName);					
		logger.debug(inventoryManagementServlet.class, "File path:" + f.getAbsolutePath());
		OutputStream out = new FileOutputStream(f);
		if(out != null)
		{
			try
			{
				out.write(totalBytesRead, 0, totalBytesRead.length);
				out.flush();
			}
			finally
			{
				out.close();
			}
		}
		}
		finally
		{
			// The input stream is closed on every path, including a failure while writing the
			// file.
			iStream.close();
		}
		return f;
	}

	protected PhysicalServerDetails extractPhysicalServerDataFromJson( JSONObject serverData)
	{
		// Copies ARCHITECTURE, NUM_CPUS, CPU_SPEED, MANUFACTURER and MODEL into the details,
		// skipping null values. NUM_CPUS is trimmed and parsed as an Integer, and a non-numeric
		// value throws NumberFormatException, which this method does not catch. A JSONException
		// from any read makes it return null.
		PhysicalServerDetails psd = new PhysicalServerDetails();
		try {
			String processor = (String) serverData.get("ARCHITECTURE");
			if(processor != null)
				psd.setArchitecture(processor);
			String processorChips = (String) serverData.get("NUM_CPUS");
			if(processorChips != null)
				psd.setNumCpus(new Integer(processorChips.trim()));
	        String processorSpeed = (String) serverData.get("CPU_SPEED");
			if(processorSpeed != null)
				psd.setCpuSpeed(processorSpeed);
	        String value = (String) serverData.get("MANUFACTURER");
			if(value != null)
				psd.setVendor(value);
	        value = (String) serverData.get("MODEL");
			if(value != null)
				psd.setModel(value);
		} catch (JSONException je) {
				logger.error(inventoryManagementServlet.class, je.getMessage(), je);
				psd = null;
		}
		return psd;
	}
	
    /**
     * Every GET and POST checks this first and answers CTGCP0066E when the UI config or the store
     * failed to load in the constructor.
     */
    private boolean checkPrereqs(){
	      if(m_uiConfig == null)
	          return false;
	      if(m_dmStore == null)
	          return false;
	      
	      return true;
    }
    
	public static void main(String args[]) throws Exception
	{
		// Builds one servlet instance, which runs the four singleton lookups outside a servlet
		// container.
		System.out.println("#####");  
	    new inventoryManagementServlet();
	}
}
