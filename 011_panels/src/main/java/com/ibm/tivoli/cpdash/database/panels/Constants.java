/*
 * Shared string keys: names under which the database panel reads defaults and stores entered
 * values as offering user data, the offering ID they are filed under, and an offering property
 * that decides panel display.
 */
package com.ibm.tivoli.cpdash.database.panels;

/**
 * The class that contains the constants used for this bundle.
 */
public interface Constants {
    public static final String PLUGIN_ID = "com.ibm.tivoli.cpdash.database.panels"; //$NON-NLS-1$
    public final static String OFFERING_ID = "com.ibm.tivoli.monitoring.cpdashboard";
    public static final String DB_HOST_NAME = "user.database.host.name";
    public static final String DB_PORT_NUMBER = "user.database.port.number";
    public static final String DB_ADMIN_NAME = "user.database.admin.name";
    /**
     * Stored encrypted in the profile, though validation sees the plain trimmed text.
     */
    public static final String DB_ADMIN_PASSWORD = "user.database.admin.password";
    public static final String DATABASE_NAME = "user.database.name";
    public static final String DB2_NAME = "db2";
    public static final String BYPASS_DB_CONNECTION_CHECK = "user.bypass.db.connection.check";
    public static final String CONSOLE_ENTER_PARAM_AGAIN = "user.console.enter.param.again";
    /**
     * Read as comma-separated feature IDs; the panel shows only if a job or installed feature
     * matches one.
     */
    public static final String SHOW_CONNECT_TO_DATABASE_PANEL_FOR = "itm.showConnectToDatabasePanelFor";
    /**
     * Set to "Exists" or "Not_Exists" by the update or rollback table check.
     */
    public static final String TABLE_PRESENT = "user.table.present";
    public static final String CP_TARGET_VERSION = "user.cp.target.version";
    public static final String CP_INSTALLED_VERSION = "user.cp.installed.version";
    
    public static final String UNKNOWN_OFFERING_ID = "UNKNOWN_OFFERING_ID"; //$NON-NLS-1$
}
