package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DMDictionary {
    public static final String ATTRIBUTES = "Attributes";
    public static final String TAGS = "Tags";
    public static final String PKEY = "PKEY";
    public static final String COLUMNS = "COLUMNS";

    protected static TADfDCLogger m_logger = (TADfDCLogger)DMStore.getLogger();

    protected Properties m_metaData;
    protected String m_dictFileName;
    
    private static DMDictionary m_dict = null;

    /**
     * Instance retrieval
     * @return the singleton DMDictionary object
     * @throws TADfDCConfigurationException
     */
    public synchronized static DMDictionary getInstance() throws TADfDCConfigurationException {
    	m_logger.info(DMDictionary.class, "Dictionary: Getting the instance...");
    	
        if ( m_dict == null) {
            m_dict = new DMDictionary();
        }
        
        return m_dict;
    }

    /**
     * Class constructor
     * 
     * @throws TADfDCConfigurationException
     */
    private DMDictionary() throws TADfDCConfigurationException {
        m_logger.debug(DMDictionary.class, "Dictionary: Constructing the instance...");
        
        m_metaData = new Properties();
        try {
            m_dictFileName = AnalyticsPropertyConfig.getInstance().getDictionaryFileName();
        } catch (TADfDCApiException e) {
        	// the file name cannot be resolved; report it as a load error with its cause
        	String params[] = new String[1];
        	Map<String, Object> data = new HashMap<String, Object>();
        	data.put("messageParams", params);
        	m_logger.error(DMDictionary.class, AnalyticsInternationalization.displayValue("CTGCP0180E", params));
        	throw new TADfDCConfigurationException("CTGCP0180E", AnalyticsInternationalization.displayValue("CTGCP0180E", params), e, data);
        }

        init();
    }

    /**
     * Initialize the Dictionary
     * 
     * @throws TADfDCConfigurationException
     */
    protected void init() throws TADfDCConfigurationException {
        m_logger.debug(DMDictionary.class, "Dictionary: Initializing the instance...");
        
        ClassLoader loader = getClass().getClassLoader();
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        
        Map<String, Object> data = new HashMap<String, Object>();
        String params[] = new String[1];
        params[0] = m_dictFileName;
        data.put("messageParams", params);
        
        try {
            URL url = loader.getResource(m_dictFileName);
            m_logger.debug(DMDictionary.class, "Dictionary: Dictionay DB at:" + url);
            if (url == null) {
            	m_logger.error(DMDictionary.class, AnalyticsInternationalization.displayValue("CTGCP0179E", params));
                TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue("CTGCP0179E", params), data);
                throw ce;
            }
            InputStream in = url.openStream();
            try {
                m_metaData.load(in);
            } finally {
                in.close();
            }
        }
        catch (TADfDCConfigurationException e) {
        	throw e;
        }
        catch (FileNotFoundException e) {
        	m_logger.error(DMDictionary.class, AnalyticsInternationalization.displayValue("CTGCP0179E", params));
        	throw new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue("CTGCP0179E", params), e, data);
        }
        catch (Exception e) {
        	m_logger.error(DMDictionary.class, AnalyticsInternationalization.displayValue("CTGCP0180E", params));
            throw new TADfDCConfigurationException("CTGCP0180E", AnalyticsInternationalization.displayValue("CTGCP0180E", params), e, data);
        }
    }

    /**
     * Retrieves the attributes of a particular object type
     *
     * @param objType - the type of object for which we require the attributes
     * @return attributes of the object
     */
    public String getAttributes(String objType) {
    	m_logger.debug(DMDictionary.class, "Dictionary: Getting attributes of object type: "+ objType);
        return m_metaData.getProperty(objType + "." + ATTRIBUTES);
    }

    /**
     * Retrieves the tags of a particular object type
     * 
     * @param objType
     * @return
     */
    public String getTags(String objType) {
    	m_logger.debug(DMDictionary.class, "Dictionary: Getting tags for object type: "+ objType);
    	return m_metaData.getProperty(objType + "." + TAGS);
    }

    /**
     * Retrieve the primary key for a particular view
     * 
     * @param view
     * @return
     */
    public String getPrimaryKeyForView(String view) {
    	m_logger.debug(DMDictionary.class, "Dictionary: Getting primary key for view: "+ view);
        return m_metaData.getProperty(view + "." + PKEY);
    }

    /**
     * Retrieve the columns/attributes selected from a view
     * 
     * @param view
     * @return
     */
    public String getColumnsForView(String view) {
    	m_logger.debug(DMDictionary.class, "Dictionary: Getting columns for view: "+ view);
    	if(view == null)
    		return null;
        return m_metaData.getProperty(view + "." + COLUMNS);
    }
    
    /**
     * Retrieve the data type of an attribute from DB
     * 
     * @param attribute
     * @return
     */
    public String getDataTypeForAttribute(String attribute) {
    	m_logger.debug(DMDictionary.class, "Dictionary: Getting datatype for attribute: "+ attribute);
    	if(attribute == null)
    		return null;
        return m_metaData.getProperty(attribute);
    }
    
    /**
     * Return the database length of the attribute
     * 
     * @param attribute
     * @return
     */
    public int getLengthForAttribute(String attribute) {
    	
    	m_logger.debug(DMDictionary.class, "Dictionary: Getting DB length for attribute: "+ attribute);
    	
    	// if the attribute is null, return -1
    	if(attribute == null)
    		return -1;
        
    	// get the datatype of the attribute
    	String dataType = m_metaData.getProperty(attribute);
    	
        // datatype not found, hence return -1
    	if(dataType == null)
    		return -1;
    	
    	// split the value on a space; the second token, if any, is the length
    	String temp[] = dataType.split(" ");
    	int length = -1;

    	// length exists
    	if (temp.length > 1){
    		try{
    			length = Integer.parseInt(temp[1]);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
        return length;
    }
}
