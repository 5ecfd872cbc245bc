/*
 * Holds every panel's message strings as public static fields. The static initializer fills them
 * once from the bundle named by BUNDLE_NAME, matching each field to the bundle key of the same
 * name. Callers read them directly, for example Messages.DB_HOST_NAME_LABEL.
 */
package com.ibm.tivoli.cpdash.database.panels.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The messages for all of the panels.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties resource whose keys must match the field names below.
     */
    private static final String BUNDLE_NAME = "com.ibm.tivoli.cpdash.database.panels.internal.messages"; //$NON-NLS-1$

    // General Messages
    public static String UPDATE_SCHEMA_PANEL_NAME;

    public static String CHECK_DB_CONNECTION_BUTTON_LABEL;
    public static String DB_HOST_NAME_LABEL;
    public static String DB_PORT_NUMBER_LABEL;
    public static String DB_ADMIN_NAME_LABEL;
    public static String DB_ADMIN_PASSWORD_LABEL;
    public static String DATABASE_NAME_LABEL;

    /**
     * Even this default port is loaded from the bundle, so it is a String.
     */
    public static String DEFAULT_DATABASE_PORT_NUMBER;

    public static String DATABASE_HOST_NAME_MISSING;
    public static String DATABASE_PORT_NUMBER_MISSING;
    public static String DATABASE_ADMIN_NAME_MISSING;
    public static String DATABASE_ADMIN_PASSWORD_MISSING;
    public static String DATABASE_NAME_MISSING;

    public static String PORT_NUMERIC_VALUE_FAILURE;
    public static String HOST_NOT_REACHABLE;
    
    public static String CLI_ERROR;
    
    /**
     * Key letters for yes/no answers, with LABEL_YES and LABEL_NO as their display text.
     */
    public static String KEY_Y;
    public static String KEY_N;	
    
	public static String LABEL_YES;
    public static String LABEL_NO;	

    public static String BYPASS_DB_CONNECTION_CHECK_LABEL;
    public static String DB_PARAMS_VALIDATION_SUCCEEDED;

    public static String CONSOLE_ENTER_PARAM_AGAIN_LABEL;
    
    public static String ERROR_PROMPT;
    
    public static String ENTER_KEY_TO_RETURN;

    public static String DATABASE_CONNECTION_CHECK_FAILED;
    public static String VALIDATION_FAILED;
    public static String VALIDATION_SUCCEEDED;
    public static String DATABASE_CONNECTION_CHECK_SUCCESS;
    /**
     * Used as a MessageFormat pattern whose argument is the driver error text.
     */
    public static String DATABASE_DRIVER_NOT_FOUND;
    public static String VALIDATION_IN_PROGRESS;
    
    public static String GUI_MESSAGE_PRESS_VALIDATE_TO_CONTINUE;
    
    public static String UPDATE_ROLLBACK_DATABASE_CHECK_FAILED;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor, so the class is only a holder for static fields.
     */
    private Messages() {
    }
}
