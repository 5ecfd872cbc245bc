package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.ILogger;

/**
 * This class is the container for the logging utilities.
 */
public class LogUtils {
	
	// Update this value if my methods implementation changes (currently debugEntry() and debugExit()).
	// Basically, we want to print out the top level caller's method name, so the value needs to count for the number
	// of invoked methods before we get to the top level caller.
	private static final int NUMBER_OF_INVOKED_METHOD = 2;
	public static final String ARG_VALUE_UNAVAILABLE = "unavailable";
    public static final String HIDDEN_PASSWORD = "******";

	public static void debugEntry(ILogger myLogger, Object ... parm) {
		if (myLogger.isDebugLoggable()) {
			// Frames are counted from the getStackTrace call itself, so this index depends on how
			// deeply these helpers are nested. Adding a wrapper method shifts which method name is
			// logged.
			String methodName = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();
			if (parm.length == 0) {
				myLogger.debug("ENTER: " + myLogger.getSimpleName() + "." + methodName + "()");
			} else {
				// convert the parm array into a string
				StringBuilder buff = new StringBuilder();
				for (Object obj : parm) {
					buff.append(obj).append(", ");
				}
		        // Drops the trailing ", " left by the loop, e.g. arguments ("a", 5) log as "(a,
		        // 5)".
		        String parameters = buff.substring(0, buff.length() - 2);
				myLogger.debug("ENTER: " + myLogger.getSimpleName() + "." + methodName + "(" + parameters + ")");
			}
		}
	}
	
	public static void debugExit(ILogger myLogger, Object ret) {
		if (myLogger.isDebugLoggable()) {
			// Same index as debugEntry, so a matching entry and exit pair logs the same method
			// name.
			String methodName = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();
			myLogger.debug("EXIT: " + myLogger.getSimpleName() + "." + methodName + " RETURN: " + ret);
		}
	}
	
	public static void debugExit(ILogger myLogger) {
		if (myLogger.isDebugLoggable()) {
			String methodName = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();
			myLogger.debug("EXIT: " + myLogger.getSimpleName() + "." + methodName);
		}
	}
}
