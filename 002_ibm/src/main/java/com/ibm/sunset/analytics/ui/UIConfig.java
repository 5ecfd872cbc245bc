package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.ui.ColumnMetadata.COLUMN_DATATYPE;
import com.ibm.sunset.analytics.ui.ColumnMetadata.COLUMN_TYPE;
import com.ibm.sunset.analytics.ui.common.TADfDCUIException;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Singleton view of the UI configuration, read from a properties resource on the classpath. Keys
 * are built from dot-joined parts, for example "inv_physicalServers.COLUMNS.ORDER", and per-view
 * flag values are comma lists read by position.
 */
public class UIConfig {
	
	// View related keys
	public static final String UI_VIEW_INVENTORY = "Inventory";

	public static final String UI_VIEW_PHYSICAL_SERVER_NORMALIZATION_CAPACITY = "phyServNormCapacity";
	public static final String UI_VIEW_RESOURCE_DEMAND = "utl_physicalServers";


	public static final String UI_VIEW_PHYSICAL_SERVER_INVENTORY = "inv_physicalServers";
	public static final String UI_VIEW_VIRTUAL_MACHINE_INVENTORY = "inv_virtualMachines";
	public static final String UI_VIEW_VIRTUAL_MACHINE_UTILIZATION = "utl_virtualMachines";
	public static final String UI_VIEW_VIOS_PARTITION = "vios_partitions";
	
	// View related keys
	public static final String VIEW = "View";
	public static final String VIEWS = "Views";
	public static final String JSON = "JSON";
	public static final String ID = "ID";
	public static final String LIST = "LIST";
	public static final String DEFAULT = "DEFAULT";
	public static final String COLUMNS =  "COLUMNS";
	public static final String ORDER =  "ORDER";
	public static final String INDEX =  "INDEX";

	// View related keys
	public static final String DISPLAY_NAME = "DISPLAYNAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String TAGS = "TAGS";
	
	// Column data types
	public static final String NUMBER = "NUMBER";
	public static final String STRING = "STRING";
	public static final String DATE = "DATE";
	public static final String IP = "IP";
	public static final String DOUBLE = "DOUBLE";
	
	// CLasses for column types
	public static final String TYPE_COLUMN = "C";
	public static final String TYPE_TAG = "T";

	
	// Constants for yes and no
	public static final String YES = "Y";
	public static final String NOT = "N";
	
	public final String TAG_TYPE = "Tag_Type";
	public final String TAG_NAME = "Tag_Name";

	
	private static TADfDCLogger logger = TADfDCLogger.getLogger("Analytics");
	
	protected static UIConfig m_uiConfig;
	protected static Properties m_properties;
	private Properties m_orderProperties;
	private static String m_configDB;
	private AnalyticsPropertyConfig m_analyticsConfig;

	/**
	 * The constructor
	 * @throws TADfDCUIException
	 */
	private UIConfig() throws TADfDCUIException {
		// m_properties is static, so each construction replaces the table that all callers see.
		m_properties = new Properties();
		m_orderProperties = new Properties();
		
		try {
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		    m_configDB = m_analyticsConfig.getUIConfigDB();
		
			// Load the properties from the backing store
			init();
		} catch (TADfDCConfigurationException e) {
			throw new TADfDCUIException(e);
		} catch (TADfDCApiException e) {
			throw new TADfDCUIException(e);
		}
		
	}
	
	/**
	 * Initialize the class. Load properties from the database.
	 * @throws TADfDCConfigurationException
	 */
	public void init() throws TADfDCConfigurationException {
		ClassLoader loader = getClass().getClassLoader();
		// getClassLoader() returns null for classes loaded by the bootstrap loader.
		if (loader == null) loader = ClassLoader.getSystemClassLoader(); 
		Map<String, Object> data = new HashMap<String, Object>();
		String[] params = { m_configDB };
		// The resource name is passed as the message parameter for the error texts below.
		data.put("messageParams", params);
		URL url;
		try {
			// The resource name comes from the analytics configuration, not from a fixed path.
			url = loader.getResource(m_configDB);
			logger.debug("UI configuration database at :  " + url);
			if (url == null) {
				logger.error("UI configuration database is null.");
				TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E",
           			 	AnalyticsInternationalization.displayValue("CTGCP0179E", params), data);
				throw ce;
			}
			// Load must come before initColumnOrdering, which reads View.LIST and the order lists
			// from m_properties.
			InputStream in = url.openStream();
			try {
				m_properties.load(in);
			} finally {
				in.close();
			}
			initColumnOrdering();
		} catch (FileNotFoundException e) {
			// A missing file maps to the same message as a missing resource. Any other read error
			// maps to CTGCP0180E.
			logger.error(AnalyticsInternationalization.displayValue("CTGCP0179E", params), e);
			throw new TADfDCConfigurationException("CTGCP0179E",AnalyticsInternationalization.displayValue("CTGCP0179E", params), e, data);
		} catch (IOException e) {
			logger.error(AnalyticsInternationalization.displayValue("CTGCP0180E", params), e);
			throw new TADfDCConfigurationException("CTGCP0180E",AnalyticsInternationalization.displayValue("CTGCP0180E", params), e, data);
		}
	}
	
	/**
	 * Load the column order for each view
	 */
	protected void initColumnOrdering() {
		// Cleared first so that a repeated init() does not keep indexes for columns that were
		// removed from an order list.
		m_orderProperties.clear();
		
		String viewList = getViews();
		if (viewList != null) {
			String[] viewNames = viewList.split(",");
			for (int i=0; i < viewNames.length; i++) {
				// An order list is looked up only for views named in View.LIST. Views that are not
				// listed get no indexes.
				String order = getProperty(viewNames[i] + "." + COLUMNS + "." + ORDER);
				if (order != null) {
					String[] values = order.split(",");
					if (values != null) {
						for (int j=0; j < values.length; j++) {
							// Blank entries get no key, but they still use up a position. So
							// "A,,B" maps A to 0 and B to 2. Entries are not trimmed, so "A, B"
							// stores the second one under "view. B.INDEX".
							if (!values[j].trim().equals("")) {
								m_orderProperties.put(viewNames[i] + "." + values[j] + "." + INDEX, Integer.valueOf(j));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Return the index of a column for a view
	 * @param viewName, the first key into the map
	 * @param columnName, the second key into the map
	 * @return
	 */
	public int getColumnIndexInView(String viewName, String columnName) {
		// Returns -1 for any view/column pair that is not in its view's COLUMNS.ORDER list.
		// Matching is exact and case-sensitive.
		Integer index = (Integer) m_orderProperties.get(viewName + "." + columnName + "." + INDEX);
		if (index == null) return -1;
		return index.intValue();
	}
	
	/**
	 * Return the string value of a property.
	 * 
	 * @param propName the key to lookup
	 * @param defaultValue the default to return
	 * @return
	 */
	public String getStringProperty(String propName, String defaultValue) {
		String value = m_properties.getProperty(propName);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Return the localized display message for a property.
	 * 
	 * @param loc the locale of the message
	 * @param propName the key to lookup
	 * @param defaultValue not used
	 * @return
	 */
	public String getDisplayString(Locale loc, String propName, String defaultValue) {
		return m_analyticsConfig.getDisplayMessage(propName, loc);
	}
	
	/**
	 * Return the integer value of a property
	 * @param propName the key to lookup
	 * @param defaultValue the default if the key is not found
	 * @return
	 */
	public int getIntegerProperty(String propName, int defaultValue) {
		String value = m_properties.getProperty(propName);
		if (value == null) return defaultValue;
		try {
			// parseInt does not trim, so a value such as "12 " or "abc" falls back to the default.
			int intValue = Integer.parseInt(value);
			return intValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Return a boolean value for a property
	 * @param propName the key to lookup
	 * @param defaultValue the default if the value is not found
	 * @return
	 */
	public boolean getBooleanProperty(String propName, boolean defaultValue) {
		String value = m_properties.getProperty(propName);
		if (value == null) return defaultValue;
		// Only "true", in any case, gives true. Any other present value, including "yes", gives
		// false rather than the default.
		return  Boolean.valueOf(value).booleanValue();
	}
	
	/**
	 * Return the instance of the UI config
	 * @return
	 * @throws TADfDCUIException
	 */
	public static synchronized UIConfig getInstance() throws TADfDCUIException {
		// If construction throws, m_uiConfig stays null, so the next call tries again.
		if (m_uiConfig == null) {
			m_uiConfig = new UIConfig();
		}
		return m_uiConfig;
	}
	
	/**
	 * Null until getInstance() has first built the instance.
	 */
	public static String getConfigDB() {
		return m_configDB;
	}
	
	/**
	 * Return the comma separated list of views
	 * @return
	 */
	public String getViews() {
		return getStringProperty(VIEW + "." + LIST, null);
	}
	
	/**
	 * Return the view id
	 * @param view
	 * @return
	 */
	public String getViewId(String view) {
		return getStringProperty(view + "." + ID, null);
	}
	
	/**
	 * Return the default view
	 * @return
	 */
	public String getDefaultView() {
		// Falls back to "Inventory" when View.DEFAULT is not set.
		return getStringProperty(VIEW + "." + DEFAULT, UI_VIEW_INVENTORY);
	}
	
	/**
	 * Return the comma separated list of columns
	 * @param view
	 * @return
	 */
	public String getColumnsForView(String view) {
		return getStringProperty(view + "." + COLUMNS, null);
	}
	
	/**
	 * Return the comma separated list of tags.
	 * @param view
	 * @return
	 */
	public String getTagsForView(String view) {
		return getStringProperty(view + "." + TAGS, null);
	}
	
	/**
	 * Return the display name of the view
	 * @param view
	 * @return
	 */
	public String getViewDisplayName(String view, Locale loc) {
		
		return getDisplayString( loc,  view + "." + DISPLAY_NAME,  view);
	}
	
	/**
	 * Return the description of the view
	 * @param view
	 * @return
	 */
	public String getViewDescription(String view, Locale loc) {
		return getDisplayString( loc,  view + "." + DESCRIPTION, view);
	}
	
	

	public String getReportLabels(String reportId, Locale loc) {
		return getDisplayString(loc, reportId, reportId.replaceAll("_"," "));
	}
	/**
	 * Return the display name of the column
	 * @param column
	 * @return
	 */
	public String getColumnDisplayName(String column, Locale loc) {
		
		return getDisplayString(loc, column + "." + DISPLAY_NAME,  column);
	}
	
	/**
	 * Return the column description string
	 * @param column
	 * @return
	 */
	public String getColumnDescription(String column, Locale loc) {
		return getDisplayString( loc,  column + "." + DESCRIPTION, column);
	}
	
	/**
	 * Return the column type
	 * @param column
	 * @return
	 */
	public COLUMN_TYPE getColumnType(String column) {
		// The type entry is keyed by the upper-cased column name alone. Its first token is C for a
		// DB column or T for a tag, compared ignoring case.
		String values = getStringProperty(column.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue[0] != null) {
				if (aValue[0].equalsIgnoreCase(TYPE_COLUMN)) {
					return COLUMN_TYPE.DB_COLUMN;
				} else if (aValue[0].equalsIgnoreCase(TYPE_TAG)) {
					return COLUMN_TYPE.TAG;
				}
			}
		}
		return COLUMN_TYPE.NOT_SUPPORTED;
	}
	
	/**
	 * Return the column data type
	 * @param column
	 * @return
	 */
	public COLUMN_DATATYPE getColumnDataType(String column) {
		String values = getStringProperty(column.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			// The second token is the data type, so the entry needs at least two tokens. For
			// example "C,STRING" gives STRING.
			if (aValue != null && aValue.length > 1 && aValue[1] != null) {
				if (aValue[1].equalsIgnoreCase(NUMBER)) {
					return COLUMN_DATATYPE.NUMBER;
				} else if (aValue[1].equalsIgnoreCase(STRING)) {
					return COLUMN_DATATYPE.STRING;
				} else if (aValue[1].equalsIgnoreCase(DATE)) {
					return COLUMN_DATATYPE.DATE;
				} else if (aValue[1].equalsIgnoreCase(IP)) {
					return COLUMN_DATATYPE.IP;
				} else if (aValue[1].equalsIgnoreCase(DOUBLE)) {
					return COLUMN_DATATYPE.DOUBLE;
				}
			}
		}
		return COLUMN_DATATYPE.NOT_SUPPORTED;
	}
	
	/**
	 * Return whether the data is visible in a view
	 * @return
	 */
	public boolean isColumnVisibleInView(String view, String column) {
		// Column flags for a view are read from "view.COLUMN". Only the column is upper-cased, not
		// the view. Tokens are visible, editable, not-null and data-provider, in that order.
		String values = getStringProperty(view + "." + column.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue[0] != null && aValue[0].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return whether the column is a provider of data in a view
	 * @return
	 */
	public boolean isDataProviderForColumnInView(String view, String column) {
		String values = getStringProperty(view + "." + column.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			// Reading token 3 needs all four tokens to be present in the value.
			if (aValue != null && aValue.length > 3 && aValue[3] != null && aValue[3].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return whether the column is editable in view
	 * @return
	 */
	public boolean isColumnEditableInView(String view, String column) {
		String values = getStringProperty(view + "." + column.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue.length > 1 && aValue[1] != null && aValue[1].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return whether the column is not null in a view when the view is in edit mode
	 * @return
	 */
	public boolean isColumnNotNullInView(String view, String column) {
		String values = getStringProperty(view + "." + column.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue.length > 2 && aValue[2] != null && aValue[2].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return the display name for a tag, default is the tag name itself
	 * @param tag
	 * @return
	 */
	public String getTagDisplayName(String tag, Locale locale) {
		String searchKey = TAGS + "." + tag + "." + DISPLAY_NAME;
		String value = getDisplayString(locale, searchKey,  tag);
		// A message containing ":<null>" is treated as not found, and the raw property is used
		// instead. Reads try the tag as passed, then the upper-cased tag that setTagDisplayName
		// writes under.
		if(value==null || value.contains(":<null>")){
			value = m_properties.getProperty(searchKey);
		}	
		if (value == null) {
			value = m_properties.getProperty(TAGS + "." + tag.toUpperCase() + "." + DISPLAY_NAME);
		}
		if (value == null) {
			return tag;
		}
		return value;
	}
	
	/**
	 * Return the description for a tag, default is the tag name itself
	 * @param tag
	 * @return
	 */
	public String getTagDescription(String tag, Locale locale) {
		String searchKey = TAGS + "." + tag + "." + DESCRIPTION;
		String value = getDisplayString(locale, searchKey, tag);
		if(value==null || value.contains(":<null>")){
			value =	m_properties.getProperty(searchKey);
		}
		if (value == null) {
			return tag ;
		}
		return value;
	}
	
	/**
	 * Return whether a tag is editable in a view when the view is in edit mode, default is not editable
	 * @param tag
	 * @return
	 */
	public boolean isTagEditableInView(String view, String tag) {
		
		String values = getStringProperty(view + "." + TAGS + "." + tag.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue.length > 1 && aValue[1] != null && aValue[1].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return whether a tag is not null in a view in edit mode, default is not yes
	 * @param tag
	 * @return
	 */
	public boolean isTagNotNullInView(String view, String tag) {
		String values = getStringProperty(view + "." + TAGS + "." + tag.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue.length > 2 && aValue[2] != null && aValue[2].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return whether a tag is visible, default is not visible
	 * @param tag
	 * @return
	 */
	public boolean isTagVisibleInView(String view, String tag) {
		String values = getStringProperty(view + "." + TAGS + "." + tag.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue[0] != null && aValue[0].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return whether a tag is a provider of Data, default is false
	 * @param tag
	 * @return
	 */
	public boolean isDataProviderForTagInView(String view, String tag) {
		String values = getStringProperty(view + "." + TAGS + "." + tag.toUpperCase(), null);
		if (values != null) {
			String[] aValue = values.split(",");
			if (aValue != null && aValue.length > 3 && aValue[3] != null && aValue[3].equalsIgnoreCase(YES)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Add the tag to the view list of tags
	 * @param tag
	 */
	public void addTagInView(String view, String tag) {
		if (!m_properties.containsKey(view + "." + TAGS + "." + tag.toUpperCase())) {
			// A newly added tag defaults to "N,Y,N,N": hidden, editable, nullable and not a data
			// provider. An existing entry is never overwritten.
			m_properties.put(view + "." + TAGS + "." + tag.toUpperCase(),NOT + "," + YES + "," + NOT + "," + NOT);
		}
	}
	
	/**
	 * Set the display name for a column
	 * @param column
	 * @param displayName
	 */
	public void setColumnDisplayName(String column, String displayName) {
		// A null or empty column name is ignored, so no "." key is written.
		if (column == null || column.equals("")) return;
		setProperty(column.toUpperCase() + "." + DISPLAY_NAME, displayName);
	}

	/**
	 * Set the description for a column
	 * @param column
	 * @param description
	 */
	public void setColumnDescription(String column, String description) {
		if (column == null || column.equals("")) return;
		setProperty(column.toUpperCase() + "." + DESCRIPTION, description);
	}
	
	/**
	 * Set the display name of a tag
	 * @param tag
	 * @param displayName
	 */
	public void setTagDisplayName(String tag, String displayName) {
		if (tag == null || tag.equals("")) return;
		setProperty(TAGS + "." + tag.toUpperCase() + "." + DISPLAY_NAME, displayName);
	}
	
	/**
	 * Set the description for a tag
	 * @param tag
	 * @param description
	 */
	public void setTagDescription(String tag, String description) {
		if (tag != null && !tag.equals("")) {
			setProperty(TAGS + "." + tag.toUpperCase() + "." + DESCRIPTION, description);
		}
	}
	/**
	 * Set column visibility in a view
	 * @param view
	 * @param column
	 */
	public void setColumnVisibilityInView(String view, String column,  boolean visibility) {
		String property = view + "." + column.toUpperCase();
		String updateValue = YES;
		if (!visibility) updateValue = NOT;
		String value = getProperty(property);
		// An absent or empty column entry is left unchanged here, unlike the tag setters below,
		// which create one.
		if (value != null && !value.equals("")) {
			// There are values, tokenize them
			String[] arr = value.split(",");
			// Only an entry with exactly four tokens keeps its other flags. String.split drops
			// trailing empty tokens, so "Y,N,N," counts as three tokens and is reset to "x,N,N,N".
			if (arr != null && arr.length == 4) {
				// Tokenized 
				setProperty(property, updateValue + "," + arr[1] + "," + arr[2] + "," + arr[3]);
			} else {
				// Unexpected number of values, so set all the tokens
				setProperty(property, updateValue + "," + NOT +  "," + NOT +   "," + NOT);
			}
		}
	}
	
	/**
	 * Set tag visibility in a view
	 * @param view
	 * @param tag
	 * @param visibility
	 */
	public void setTagVisibilityInView(String view, String tag,  boolean visibility) {
		String property = view + "." + TAGS + "." + tag.toUpperCase();
		String updateValue = YES;
		if (!visibility) updateValue = NOT;
		String value = getProperty(property);
		if (value != null && !value.equals("")) {
			// There are values, tokenize them
			String[] arr = value.split(",");
			if (arr != null && arr.length == 4) {
				// Tokenized 
				setProperty(property, updateValue + "," + arr[1] + "," + arr[2] + "," + arr[3]);
			} else {
				// Unexpected number of values, so set all the tokens
				setProperty(property, updateValue + "," + NOT +  "," + NOT +   "," + NOT);
			}
		} else {
			// Set all the values
			setProperty(property, updateValue + "," + YES + "," + NOT +   "," + NOT);
		}
	}

	/**
	 * Set whether a tag is editable in a view
	 * @param view
	 * @param tag
	 * @param editable
	 */
	public void setTagEditableInView(String view, String tag,  boolean editable) {
		String property = view + "." + TAGS + "." + tag.toUpperCase();
		String updateValue = YES;
		if (!editable) updateValue = NOT;
		String value = getProperty(property);
		if (value != null && !value.equals("")) {
			// There are values, tokenize them
			String[] arr = value.split(",");
			if (arr != null && arr.length == 4) {
				// Tokenized 
				setProperty(property, arr[0] + "," + updateValue + "," + arr[2] + "," + arr[3]);
			} else {
				// Unexpected number of values, so set all the tokens
				setProperty(property, NOT + "," +  updateValue +  "," + NOT +   "," + NOT);
			}
		} else {
			// Set all the values
			setProperty(property, NOT + "," + updateValue + "," + NOT +   "," + NOT);
		}
	}

	/**
	 * Utility method to set the column properties
	 * @param property
	 * @param value
	 */
	protected void setProperty(String property, String value) {
		// Changes stay in memory until update() stores them.
		m_properties.setProperty(property, value);
	}
	
	public String getProperty(String property) {
		return m_properties.getProperty(property);
	}
	/**
	 * Return the JSON list of views
	 * @param locale
	 */
	public String getViewList(Locale locale){
		// return the json
		return  m_properties.getProperty(VIEWS + "." + JSON);
		
	}
	
	/**
	 * Update the configuration properties in the backing store
	 * @throws TADfDCUIException
	 */
	public void update() throws TADfDCUIException {
		ClassLoader loader = getClass().getClassLoader();
		FileOutputStream f = null;
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			URL url = loader.getResource(m_configDB);
			// Writing back needs the resource to resolve to a file: URL. File(URI) rejects any
			// other kind of URI with IllegalArgumentException, which none of the catch blocks
			// below handle.
			f = new FileOutputStream(new File(url.toURI()));
			// Properties.store rewrites the whole file in hash order and adds a date line.
			// Comments and key order from the loaded file are not kept.
			m_properties.store(f, null);
		} catch (FileNotFoundException e) {
			data.put("messageParams", new String[] { m_configDB });
			throw new TADfDCUIException("CTGCP0179E",AnalyticsInternationalization.displayValue("CTGCP0179E", new String[] { m_configDB }), e, data);
		} catch (IOException e) {
			data.put("messageParams", new String[] { m_configDB });
			throw new TADfDCUIException("CTGCP0048E",AnalyticsInternationalization.displayValue("CTGCP0048E", new String[] { m_configDB }), e, data);
		} catch (URISyntaxException e) {
			data.put("messageParams", new String[] { m_configDB });
			throw new TADfDCUIException("CTGCP0180E",AnalyticsInternationalization.displayValue("CTGCP0180E", new String[] { m_configDB }), e, data);
		} finally {
			// Errors on close are ignored, so a failure here never replaces an exception thrown
			// from the try block.
			try  {f.close(); } catch (Exception e) {
			}
		}
	}
}
