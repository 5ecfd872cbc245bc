/*
 * Supplies the default display text for the dashboard as a table of key/text rows, which
 * ListResourceBundle serves through getString. The public String constants are the keys that
 * callers pass to getString, and CONTENTS maps each of them to its text. getBundle looks the
 * bundle up once for the default locale and then hands out that same instance, so a
 * locale-specific variant is chosen only for the locale in effect at the first call.
 */
package com.ibm.tadfdc.common.connection;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public class DashboardResourceBundle extends ListResourceBundle {
    /**
     * ListResourceBundle calls this when the bundle is first queried and copies the rows into its
     * own lookup map. If a key appeared twice in CONTENTS, the later row's value would silently
     * win, so keys must stay distinct.
     */
    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }

    public static final ResourceBundle getBundle() {
        // The null check makes the lookup run once, so a later change of the default locale does
        // not reach the cached bundle.
        if (bundle == null) {
            // The base name is this class's own fully qualified name, so the standard search first
            // tries locale-suffixed classes such as CLASS_NAME + "_fr" and then falls back to this
            // class; if nothing loads, getBundle throws MissingResourceException.
            bundle = ResourceBundle.getBundle(CLASS_NAME, Locale.getDefault());
        }
        return bundle;
    }

    /**
     * Bundle cached by getBundle; it stays null until the first call.
     */
    private static ResourceBundle bundle = null;

    public static final String CLASS_NAME = DashboardResourceBundle.class.getName();
    
    /**
     * The key stored in CONTENTS is each constant's value, not its name; most values repeat the
     * name, but some are mixed-case words such as "Port" or "Name", so lookups must pass the
     * constant rather than retyping its name.
     */
    public static final String NAV_MODEL_LABEL = "NAV_MODEL_LABEL";
    public static final String NAV_MODEL_DESCRIPTION = "NAV_MODEL_DESCRIPTION";
    public static final String ANALYTICS_NAV_MODEL_LABEL = "ANALYTICS_NAV_MODEL_LABEL";
    public static final String ANALYTICS_NAV_MODEL_DESCRIPTION = "ANALYTICS_NAV_MODEL_DESCRIPTION";
    public static final String DATASOURCE_DESCRIPTION = "DATASOURCE_DESCRIPTION";
    public static final String DATASOURCE_LABEL = "DATASOURCE_LABEL";
    public static final String SSD_DATASOURCE_DESCRIPTION = "SSD_DATASOURCE_DESCRIPTION";
    public static final String SSD_DATASOURCE_LABEL = "SSD_DATASOURCE_LABEL";
    public static final String STATUS = "STATUS";
    public static final String VIRTUALCENTER = "VIRTUALCENTER";
    public static final String DATACENTER = "DATACENTER";
    public static final String DATACENTERS = "DATACENTERS";
    public static final String FOLDER = "FOLDER";
    public static final String FOLDERS = "FOLDERS";
    public static final String RESOURCE_POOL = "RESOURCE_POOL";
    public static final String RESOURCE_POOLS = "RESOURCE_POOLS";
    public static final String VIRTUAL_MACHINE = "VIRTUAL_MACHINE";
    public static final String VIRTUAL_MACHINES = "VIRTUAL_MACHINES";
    public static final String CLUSTER = "CLUSTER";
    public static final String CLUSTERS = "CLUSTERS";
    public static final String SERVER = "SERVER";
    public static final String SERVERS = "SERVERS";
    public static final String DATASTORE = "DATASTORE";
    public static final String DATASTORES = "DATASTORES";
    public static final String VOLUMES = "VOLUMES";
    public static final String DATASTORENAME = "DATASTORENAME";
    public static final String VIEWTYPE = "VIEWTYPE";
    public static final String UNRECOVERABLE = "UNRECOVERABLE";
    public static final String CRITICAL = "CRITICAL";
    public static final String WARNING = "WARNING";
    public static final String INACTIVE = "INACTIVE";
    public static final String INFORMATION = "INFORMATION";
    public static final String SERVICE = "SERVICE";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String NORMAL = "NORMAL";
    /**
     * UNAVAILABLE and NOTAPPLICABLE have no row in CONTENTS, so getString with either throws
     * MissingResourceException; YES and NO do have rows, each mapping to the same word as its key.
     */
    public static final String UNAVAILABLE = "Unavailable";
    public static final String NOTAPPLICABLE = "Not Applicable";
    public static final String YES = "Yes";
    public static final String NO = "No";
    /**
     * The event-label keys map to spaced text; for example, the key "Display_Item" yields "Display
     * Item".
     */
    public static final String SEVERITY = "Severity";
    public static final String DISPLAYITEM = "Display_Item";
    public static final String GLOBAL_TIMESTAMP = "Global_Timestamp";
    public static final String SITUATION_NAME = "Situation_Name";
    /**
     * Neither startup message is a key in CONTENTS, so getString with either throws
     * MissingResourceException.
     */
    public static final String SHAREDLIB_STARTUP_COMPLETE_MSG = "********* VOCLib Startup complete *********";
    public static final String STARTUP_COMPLETE_MSG = "********* VOCProvider Startup complete *********";
    /**
     * These are label keys for connection settings; DashboardUtils declares constants with the
     * same names but different values, used as property names, so the two sets are not
     * interchangeable.
     */
    public static final String ITMDP_HOSTNAME = "ITMDP_HOSTNAME";
    public static final String ITMDP_PORT = "ITMDP_PORT";
    public static final String ITMDP_USER = "ITMDP_USER";
    public static final String ITMDP_PASSWORD = "ITMDP_PASSWORD";
    public static final String BASE_URL = "BASE_URL";
    public static final String DATAPROVIDER_MODE = "DATAPROVIDER_MODE";
    public static final String TADDM_HOSTNAME = "TADDM_HOSTNAME";
    public static final String TADDM_PORT = "TADDM_PORT";
    public static final String TADDM_USER = "TADDM_USER";
    public static final String TADDM_PASSWORD = "TADDM_PASSWORD";
    public static final String EIF_PORT = "EIF_PORT";
    public static final String TEPS_JWS_PORT = "TEPS_JWS_PORT";
    /**
     * Keys for the external datastore settings; DBNAME's key is "Name", which maps to "Database
     * Name".
     */
    public static final String HOSTNAME = "HOSTNAME";
    public static final String PORT = "Port";
    public static final String TYPE = "Type";
    public static final String DBNAME = "Name";
    public static final String SCHEMA = "Schema";
    public static final String JDBC_DRIVER = "JDBC_Driver";
    public static final String USERNAME = "Username";
    public static final String PASSWORD = "Password";
    /**
     * EMPTY and EMPTY_LABEL both yield "empty".
     */
    public static final String EMPTY = "EMPTY";
    public static final String EMPTY_LABEL = "EMPTY_LABEL";
    public static final String EMPTY_DESCRIPTION = "EMPTY_DESCRIPTION";

	/**
	 * Each row is a {key, text} pair keyed by a constant's value; the constants are compile-time
	 * constants, so this initializer sees their values regardless of where they are declared.
	 */
	private static final Object[][] CONTENTS = {
		{ NAV_MODEL_LABEL, "ITMfVE Capacity Planning Data Provider" },
		{ NAV_MODEL_DESCRIPTION, "IBM Tivoli Monitoring for Virtual Environments Capacity Planning data provider" },
		{ ANALYTICS_NAV_MODEL_LABEL, "ITMfVE Datamart"},
		{ ANALYTICS_NAV_MODEL_DESCRIPTION, "IBM Tivoli Monitoring for Virtual Environments Analytics Datamart provider"},
		{ DATASOURCE_LABEL, "ITM for Virtual Environments Internal Datasource" },
		{ SSD_DATASOURCE_LABEL, "ITM for Virtual Environments Datasource" },
		{ DATASOURCE_DESCRIPTION, "Datasource for ITM for Virtual Environments (internal use only)" },
		{ SSD_DATASOURCE_DESCRIPTION, "Datasource for ITM for Virtual Environments" },
		// entity definitions
		{ VIRTUALCENTER, "VirtualCenter" },
		{ DATACENTER, "Datacenter" },
		{ DATACENTERS, "Datacenters" },
		{ FOLDER, "Folder" },
		{ FOLDERS, "Folders" },
		{ RESOURCE_POOL, "Resource_Pool" },
		{ RESOURCE_POOLS, "Resource_Pools" },
		{ VIRTUAL_MACHINE, "Virtual_Machine" },
		{ VIRTUAL_MACHINES, "Virtual_Machines" },
		{ CLUSTERS, "Clusters" },
		{ CLUSTER, "Cluster" },
		{ SERVER, "Server" },
		{ SERVERS, "Servers" },
		{ DATASTORE, "Data Store" },
		{ DATASTORES, "Data Stores" },
		{ VOLUMES, "Volumes" },
		{ DATASTORENAME, "The name of this data store" },
		// status definitions
		{ STATUS, "STATUS" },
		{ VIEWTYPE, "VIEWTYPE" },
		{ UNRECOVERABLE, "UNRECOVERABLE" },
		{ CRITICAL, "CRITICAL" },
		{ WARNING, "WARNING" },
		{ INACTIVE, "INACTIVE" },
		{ INFORMATION, "INFORMATION" },
		{ SERVICE, "SERVICE" },
		{ UNKNOWN, "UNKNOWN" },
		{ NORMAL, "NORMAL" },
		// event labels
		{ SEVERITY, "Severity" },
		{ DISPLAYITEM, "Display Item" },
		{ GLOBAL_TIMESTAMP, "Global Timestamp"},
		{ SITUATION_NAME, "Situation Name" },
		// yes/no values
		{ YES, "Yes" },
		{ NO, "No" },
		// connection config
		{ ITMDP_HOSTNAME, "ITMDP Hostname" },
		{ ITMDP_PORT, "ITMDP Port" },
		{ ITMDP_USER, "ITMDP Username" },
		{ ITMDP_PASSWORD, "ITMDP Password" },
		{ BASE_URL, "ITMDP Base URL" },
		{ DATAPROVIDER_MODE, "Data Provider Mode" },
		{ TADDM_HOSTNAME, "TADDM Hostname" },
		{ TADDM_PORT, "TADDM Port" },
		{ TADDM_USER, "TADDM Username" },
		{ TADDM_PASSWORD, "TADDM Password" },
		{ EIF_PORT, "EIF Port" },
		{ TEPS_JWS_PORT, "TEPS Java Webstart Port" },
		// external datastore config
		{ HOSTNAME, "Hostname" },
		{ PORT, "Port" },
		{ TYPE, "Type" },
		{ DBNAME, "Database Name" },
		{ SCHEMA, "Schema" },
		{ JDBC_DRIVER, "JDBC Driver" },
		{ USERNAME, "Username" },
		{ PASSWORD, "Password" },
		// empty collection default strings
		{ EMPTY, "empty" },
		{ EMPTY_LABEL, "empty" },
		{ EMPTY_DESCRIPTION, "an empty collection" }
	};
}
