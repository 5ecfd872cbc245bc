package com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers;

import com.ibm.cic.agent.core.api.ILogger;

public class LogUtils {
	
	/**
	 * Index into Thread.getStackTrace() that picks the method name reported in each message. It
	 * depends on how many frames lie between the logged code and this helper, so wrapping these
	 * helpers in another method shifts the name that is reported.
	 */
	private static final int NUMBER_OF_INVOKED_METHOD = 2;
	public static final String ARG_VALUE_UNAVAILABLE = "unavailable";
	public static final String HIDDEN_PASSWORD = "******";

	/***************************************************************************
	 * Method: debugEntry
	 *
	 * Notes: This routine takes the arguments of a method and prints debugging
	 * messages that indicate which method is being entered and which arguments
	 * where passed to it.
	 *
	 * Input: Logger - ILogger containing the debugging destination.
	 * Object array - variable number of arguments passed to the method that is
	 * being entered.  This can range from 0 - infinity.
	 **************************************************************************/
	public static void debugEntry(ILogger logger, Object... arg) {

		// The stack trace is taken only when debug output is enabled.
		if (logger.isDebugLoggable()) {
            String caller = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();

			if(arg.length != 0) {
				StringBuilder sb = new StringBuilder();
				for (Object obj : arg) {
					// Every argument must be non-null, because toString is called on each one
					// directly.
					sb.append(obj.toString() + ", ");
				}
				// Drops the ", " added after the last argument. For example, "a, b, " becomes "a,
				// b", which gives "(a, b)".
				logger.debug("ENTER: " + logger.getSimpleName() + "." + caller + "(" + sb.substring(0, sb.length()-2) + ")");
			}
			else {
			logger.debug("ENTER: " + logger.getSimpleName() + "." + caller + "()");
			}
		}
	}

	/***************************************************************************
	 * Method: debugExit
	 *
	 * Notes: This routine prints a debugging message that indicates which
	 * method is being exited and what it returns.
	 *
	 * Input: Logger - ILogger containing the debugging destination.
	 * ret - the value returned by the method that is exiting.
	 **************************************************************************/
	public static void debugExit(ILogger logger, Object ret) {
		if ((logger.isDebugLoggable()) ) {
            String caller = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();

			// A null return value is printed as "null" by string concatenation.
			logger.debug("EXIT: " + logger.getSimpleName() + "." + caller + " RETURN: " + ret);
		}
	}
	
	/***************************************************************************
	 * Method: debugExit
	 *
	 * Notes: This routine takes only ILogger as parameter in order to debug method exit
	 *
	 * Input: Logger - ILogger containing the debugging destination.
	 **************************************************************************/
	public static void debugExit(ILogger logger) {
		if ((logger.isDebugLoggable()) ) {
			String caller = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();
			logger.debug("EXIT: " + logger.getSimpleName() + "." + caller);
		}
	}

	/**
	 * ************************************************************************** Method: logInfo
	 * 
	 *        
	 *         Notes: This routine takes the info parameter and logs it as an INFO
	 *         message
	 * 
	 *         Input: Logger - ILogger containing the destination info - String containing the
	 *         information that is to be written to the INFO message
	 *         *************************************************************************
	 */
	public static void logInfo(ILogger logger, String info) {
		if (logger.isInfoLoggable()) {
            String caller = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();

			logger.info("INFO: " + logger.getSimpleName() + "." + caller + " : " + info);
		}
	}

	/**
	 * ************************************************************************** Method: logError
	 * 
	 *        
	 *         Notes: This routine takes the err parameter and logs it as an ERROR
	 *         message
	 * 
	 *         Input: Logger - ILogger containing the destination err - String containing the
	 *         information that is to be written to the ERROR message
	 *         *************************************************************************
	 */
	public static void logError(ILogger logger, String err) {
		if (logger.isErrorLoggable()) {
            String caller = Thread.currentThread().getStackTrace()[NUMBER_OF_INVOKED_METHOD].getMethodName();

			logger.error("ERROR: " + logger.getSimpleName() + "." + caller + " : " + err);
		}
	}
}
