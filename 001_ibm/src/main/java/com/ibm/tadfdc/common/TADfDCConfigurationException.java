/*
 * Signals a configuration problem as a subtype of TADfDCException. Each constructor only forwards
 * its error code, message, cause and argument map to the matching superclass constructor, so
 * storing and formatting them happens there.
 */
package com.ibm.tadfdc.common;

import java.util.Map;

/**
 * TADfDC Configuration exceptions are used to signal a configuration
 * problem.
 */
public class TADfDCConfigurationException extends TADfDCException {

	/**
	 * Leaves code, message and cause to whatever the superclass no-argument constructor sets.
	 */
	public TADfDCConfigurationException() {
	}

	public TADfDCConfigurationException(String errorCode, String message,
			Map<String, Object> arguments) {
		super(errorCode, message, arguments);
	}

	public TADfDCConfigurationException(String errorCode, String message,
			Throwable cause, Map<String, Object> arguments) {
		super(errorCode, message, cause, arguments);
	}

	public TADfDCConfigurationException(String errorCode, String message,
			Throwable cause) {
		super(errorCode, message, cause);
	}

	public TADfDCConfigurationException(String errorCode, String message) {
		super(errorCode, message);
	}

	public TADfDCConfigurationException(Throwable cause) {
		super(cause);
	}

}
