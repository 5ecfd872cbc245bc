/*
 * Handles POST requests that either save a view's column and tag visibility settings or create a
 * new tag and register it in every configured view. doPost picks the path from the "operation"
 * parameter. The settings path reads the JSON body through getPostData and hands the view id and
 * settings array to saveSettingsToUIConfig. The tag path inserts the tag through TagHandler and
 * then edits the shared UIConfig. Each path that changes UIConfig ends with one update() call, and
 * every POST prints exactly one JSON object, with errors mapped to JSON in the catch blocks.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.tags.Tag;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.analytics.ui.common.TADfDCUIException;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.IDMStore;
import com.ibm.sunset.dmstore.api.TagHandler;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.IOException;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * A servlet container normally serves all requests with one instance, so m_uiConfig and tagHandler
 * below are shared across concurrent requests.
 */
public class DataPreparationServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    //Operation names
    private static final String OPERATION_GET_UICONFIGDATA = "GetUIConfigData";
    /**
     * Operation names are matched case-insensitively in doPost, so "savetagdata" selects the same
     * branch as "SaveTagData".
     */
    private static final String OPERATION_SAVE_UICONFIGDATA = "SaveUIConfigData";
    private static final String OPERATION_SAVE_TAGDATA = "SaveTagData";
    
    //Parameters
    private static final String PARAM_OPERATION = "operation";    
    /**
     * The value of this parameter is used as the tag name itself, both for the stored Tag and as
     * the key in UIConfig.
     */
    private static final String PARAM_TAGTYPE = "tagtype";    
    private static final String PARAM_TAG_DISPLAYNAME = "tagdisplayname";    
    /**
     * Names the one view in which a newly created tag starts out visible; in all other views it is
     * only added.
     */
    private static final String PARAM_VIEWNAME = "viewname";    
    
    //JSON keys
    private static final String JSON_KEY_VIEWID = "viewId"; 
    /**
     * Holds an array of objects, each with the "type", "id" and "visible" keys below.
     */
    private static final String JSON_KEY_CONFIGDATA = "configData";      
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_VISIBLE = "visible";

    //default value used for new tags
    private static final String VALUE_DEFAULT = "DEFAULT";
    
    //Setting types
    private static final String TYPE_DBCOLUMN = "DB_COLUMN";
    private static final String TYPE_TAG = "TAG";
    /**
     * Settings of this type are stored exactly like DB_COLUMN settings, as column visibility.
     */
    private static final String TYPE_NOT_SUPPORTED = "NOT_SUPPORTED";
    
    private static TADfDCLogger logger = TADfDCLogger.getLogger("Analytics");
    /**
     * All reads and writes of view settings go through this singleton, and changes are followed by
     * update() so they take effect together.
     */
    private UIConfig m_uiConfig = UIConfig.getInstance();
    /**
     * One handler per servlet instance; it is used both to check whether a tag exists and to
     * insert it.
     */
    private com.ibm.sunset.dmstore.api.TagHandler tagHandler = new com.ibm.sunset.dmstore.api.TagHandler();
    
    public DataPreparationServlet() throws TADfDCUIException, TADfDCApiException {
        super();        
    }  
    
    
    /**
     * Only GetUIConfigData is recognised here, and for it the method prints to standard output and
     * writes nothing to the response body.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletUtil.checkRequestHeader(request);
        String operation = ServletUtil.getSecureString(request.getParameter(PARAM_OPERATION));
        if(OPERATION_GET_UICONFIGDATA.equalsIgnoreCase(operation)) {
            // TBD
            System.out.println("### Get configdata called");
            
        }
    }
    
    
    /**
     * Any operation other than the two below leaves resultJson as an empty JSON object, which is
     * still printed at the end.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletUtil.checkRequestHeader(request);
        
        JSONObject resultJson = new JSONObject();
        // Declared outside the try because the TADfDCApiException handler puts the tag name into
        // its message.
        String tagName = "";
        String operation = ServletUtil.getSecureString(request.getParameter(PARAM_OPERATION));
        tagName = ServletUtil.getSecureString(request.getParameter(PARAM_TAGTYPE));
        
        try {
            //Save UI Configuration
            if(OPERATION_SAVE_UICONFIGDATA.equalsIgnoreCase(operation)) {
                System.out.println("### Save configdata called");       
                                
                // Expected body shape, for example
                // {"data":{"viewId":"inv_virtualMachines","configData":[{"type":"TAG","id":"owner","visible":true}]}}.
                String uiConfigData = getPostData(request);
                JSONObject json = new JSONObject(uiConfigData);
                JSONObject wrapperJSon = (JSONObject) json.get("data");
                String viewId = (String) wrapperJSon.get(JSON_KEY_VIEWID);
                JSONArray configData = (JSONArray) wrapperJSon.get(JSON_KEY_CONFIGDATA);
                saveSettingsToUIConfig(viewId, configData);
                
                resultJson = ServletUtil.createJSONResponseFromMessage("success", "UI Settings saved successfuly");
                
            } 
            //Save Tag Data
            else if(OPERATION_SAVE_TAGDATA.equalsIgnoreCase(operation)) {
	                logger.debug(DataPreparationServlet.class, "tag type "+tagName);
	                String viewId = ServletUtil.getSecureString(request.getParameter(PARAM_VIEWNAME));
	                String tagDisplayName = ServletUtil.getSecureString(request.getParameter(PARAM_TAG_DISPLAYNAME));
	
	                //Save tag
	                Tag tag = new Tag(VALUE_DEFAULT, tagName, IDMStore.TagCategory.MULTIPLE_VALUE, null);
	                // The tag is always created with value DEFAULT and category MULTIPLE_VALUE,
	                // and that same object is checked for existence first.
	                if(tagHandler.checkIfTagExist(tag, false)) {
	                    // If the tag already exists, the response is a localized failure naming
	                    // the tag, and UIConfig is left unchanged.
	                    resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0064E", new String[] {tagName}));
	                } else {
	                    // The tag is inserted before UIConfig is touched, so a TADfDCApiException
	                    // from insertTag leaves the UI settings unchanged.
	                    tagHandler.insertTag(tag);
	                    //set the tag display name in the UI config
	                    m_uiConfig.setTagDisplayName(tagName, tagDisplayName);
	                    //add tag in all views
	                    String viewList = m_uiConfig.getViews();
	                    // The views come back as one comma-separated string; for example
	                    // "inv_virtualMachines,utl_virtualMachines" yields two views, and the tag
	                    // is added to each.
	                    String[] views = viewList.split(",");
	                    //mark it visible for the specific view in which it is added
	                    //and non editable in the virtual machines utilization view
	                    for (int j = 0; j < views.length; j++) {
	                        m_uiConfig.addTagInView(views[j], tagName); 
	                        // For viewname "inv_virtualMachines" with the list above, the tag
	                        // becomes visible there only. In utl_virtualMachines it is added and
	                        // marked non-editable, but not made visible.
	                        if (views[j].equals(viewId)) {
	                            m_uiConfig.setTagVisibilityInView(viewId, tagName, true);
	                        }
	                        if (views[j].equals("utl_virtualMachines")) {
	                            m_uiConfig.setTagEditableInView(views[j], tagName, false);
	                        }
	                    }
	                    // One update after all views are changed, so a partial loop is never
	                    // followed by an update.
	                    m_uiConfig.update();
	                    resultJson = ServletUtil.createJSONResponseFromMessage("success", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0011I"));
	                }
            }
        } catch (TADfDCUIException e) {      
            logger.error(e);
            resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
        } catch (JSONException e) {
            logger.error(e);
            resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
        } catch (TADfDCApiException e) {
            logger.error("Failed to save tags.", e);
            // API failures are reported as a localized message carrying the tag name and the
            // DEFAULT value instead of the exception text.
            resultJson = ServletUtil.createJSONResponseFromMessage("failure", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0201E", new String[] {tagName, VALUE_DEFAULT}));
        }
        // Reached on every path, including failures, so the client always gets a JSON object.
        response.getWriter().print(resultJson);
    }
    
    /**
     * This method saves the Settings passed from the UI into UIConfig
     * @param view
     * @param configData
     * @throws TADfDCUIException
     */
    private void saveSettingsToUIConfig(String view, JSONArray configData) throws TADfDCUIException {
        int length;
        // An absent or empty array is rejected before any setting changes, with error CTGCP0048E.
        if (configData == null || configData.length() == 0) {
            logger.error("UI Config data is null");
            throw new TADfDCUIException("CTGCP0048E", AnalyticsInternationalization.displayValue("CTGCP0048E"));
        }
        length = configData.length();
        
        try {
            
            for (int i = 0; i < length; i++) {
                JSONObject settingData = (JSONObject) configData.get(i);
                String type = (String) settingData.get(JSON_KEY_TYPE);
                String id = (String) settingData.get(JSON_KEY_ID);
                // The "visible" value must be a JSON boolean, because it is cast to Boolean and
                // unboxed.
                boolean visible = (Boolean) settingData.get(JSON_KEY_VISIBLE);
                
                // Types are compared case-sensitively, unlike operations, and entries with any
                // other type are skipped without error.
                if (type.equals(TYPE_DBCOLUMN)) {
                    //column
                    m_uiConfig.setColumnVisibilityInView(view, id, visible);
    
                }  else if (type.equals(TYPE_NOT_SUPPORTED)) {
                    //not supported columns
                    m_uiConfig.setColumnVisibilityInView(view, id, visible);
                  
                } else if (type.equals(TYPE_TAG)) {
                    //tag
                    m_uiConfig.setTagVisibilityInView(view, id, visible);
                    //adding logic to mark the ability to edit tag in virtual machine table
                    // for tag to be non editable in virtual machines table
                    if (view.equalsIgnoreCase("utl_virtualMachines")) {
                        // In utl_virtualMachines every tag entry is also marked non-editable,
                        // whether its visible flag is true or false.
                        m_uiConfig.setTagEditableInView(view, id, false);
                    }
    
                }
            }
            // If a JSONException stops the loop, this update is skipped, although the setters for
            // earlier entries have already run on m_uiConfig.
            m_uiConfig.update();
        } catch (JSONException e) {
            logger.error("Invalid JSON object.", e);
            // Rethrown as TADfDCUIException so doPost turns it into a localized error response.
            throw new TADfDCUIException("CTGCP0048E", AnalyticsInternationalization.displayValue("CTGCP0048E"), e);
        }
        
    }
    
    /**
     * This method gets the post json data 
     * 
     * @param req
     * @return JSON data in string format
     * @throws IOException
     */
    private String getPostData(HttpServletRequest req) throws IOException {
        StringBuffer buf = new StringBuffer();
        //get json data from post request
        java.io.Reader reader = req.getReader();
        int i;
        final int BUFFSIZE = 1024;
        char[] chars = new char[BUFFSIZE];
        // Reads in chunks of up to 1024 chars until read returns -1; a 2500-char body might arrive
        // as 1024, 1024 and 452.
        i = reader.read(chars,0,BUFFSIZE); 
        System.out.println("### ix :: "+i);
        while( i != -1){
            buf.append(new String(chars,0,i)); 
            i = reader.read(chars,0,BUFFSIZE);
        }
        reader.close();
        System.out.println("### buf :: "+buf.toString());
        // The whole body goes through getSecureString before the caller parses it as JSON.
        return (ServletUtil.getSecureString(buf.toString()));
    }
}
