package com.ibm.tivoli.monitoring.install.webapps.common;

import com.ibm.cic.agent.core.api.ILogger;

/**
 * This class contains a very simple logging method helper methods which are
 * very handy and convenient.
 */
public class LogUtils {

	/**
	 * Position in the stack trace, taken inside the helper methods, of the
	 * method whose entry or exit is being logged.
	 */
	private static final int NUMBER_OF_INVOKED_METHOD = 2;

	/**
	 * A constant used to represent arguments which could not be obtained for
	 * some reason (e.g. toString() throws an exception or returns null).
	 */
	public static final String ARG_VALUE_UNAVAILABLE = "unavailable"; //$NON-NLS-1$

	/**
	 * The constant which hides the password while printing arguments. This is
	 * just a security procaution.
	 */
	public static final String HIDDEN_PASSWORD = "******"; //$NON-NLS-1$

	/**
	 * Print a message to the log file. This message shall be invoked at the
	 * beginning of a method. It prints all arguments of the method being
	 * invoked.
	 *
	 * @param logger
	 *            The agent log.
	 * @param args
	 *            The arguments to print.
	 */
	public static void debugEntry(ILogger logger, Object... args) {
		// The stack trace is only taken when debug output is enabled, since building it is costly.
		// The fixed frame index only holds when this helper is called directly from the method
		// being logged; an extra wrapper in between shifts it to another method's name.
		if (logger.isDebugLoggable()) {
			// get the method being invoked.
			// Should the stack have fewer frames than that index, its last frame is taken then.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String methodName = stack[Math.min(NUMBER_OF_INVOKED_METHOD, stack.length - 1)].getMethodName();

			if (args.length != 0) {
				final StringBuilder argsBuff = new StringBuilder();

				for (Object arg : args) {
					// A null argument is printed as the unavailable-value placeholder.
					argsBuff.append(arg == null ? ARG_VALUE_UNAVAILABLE : arg.toString()).append(", "); //$NON-NLS-1$
				}

				// The substring trims the trailing ", " left by the loop: arguments "a" and "b"
				// build "a, b, " and print as "(a, b)".
				logger.debug("ENTER: " + logger.getSimpleName() + "." //$NON-NLS-1$ //$NON-NLS-2$
						+ methodName + "(" //$NON-NLS-1$
						+ argsBuff.substring(0, argsBuff.length() - 2) + ")"); //$NON-NLS-1$

			} else {
				logger.debug("ENTER: " + logger.getSimpleName() + "." //$NON-NLS-1$ //$NON-NLS-2$
						+ methodName + "()"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Print a message to the log file. This message shall be invoked at the end
	 * of a method with a return statement. It prints the return value of the
	 * method being invoked.
	 *
	 * @param logger
	 *            The agent log.
	 * @param returnValue
	 *            The return value to print.
	 */
	public static void debugExit(ILogger logger, Object returnValue) {
		if (logger.isDebugLoggable()) {
			// Uses the same frame index as debugEntry, so this must also be called directly from
			// the method being logged.
			// Should the stack have fewer frames than that index, its last frame is taken then.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String methodName = stack[Math.min(NUMBER_OF_INVOKED_METHOD, stack.length - 1)].getMethodName();
			logger.debug("EXIT: " + logger.getSimpleName() + "." + methodName //$NON-NLS-1$ //$NON-NLS-2$
					+ " RETURN: " + returnValue); //$NON-NLS-1$
		}
	}

	/**
	 * Print a message to the log file. This message shall be invoked at the end
	 * of a method which returns void or has no return statement.
	 *
	 * @param logger
	 *            The agent log.
	 */
	public static void debugExit(ILogger logger) {
		if (logger.isDebugLoggable()) {
			// Should the stack have fewer frames than that index, its last frame is taken then.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			String methodName = stack[Math.min(NUMBER_OF_INVOKED_METHOD, stack.length - 1)].getMethodName();
			logger.debug("EXIT: " + logger.getSimpleName() + "." + methodName); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
