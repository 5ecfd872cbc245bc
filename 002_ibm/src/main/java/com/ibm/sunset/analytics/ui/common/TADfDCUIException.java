/*
 * An exception type for the UI layer that adds no behaviour. Each constructor passes its error
 * code, message, cause or data map straight to the matching TADfDCException constructor.
 */
package com.ibm.sunset.analytics.ui.common;

import com.ibm.tadfdc.common.TADfDCException;

import java.util.Map;

public class TADfDCUIException extends TADfDCException {

	public TADfDCUIException(String errorCode, String message, Map<String, Object> data) {
		super(errorCode, message, data);
	}

	public TADfDCUIException(String errorCode, String message, Throwable cause, Map<String, Object> data) {
		super(errorCode, message, cause, data);		
	}

	public TADfDCUIException() {
		super();
	}

	public TADfDCUIException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public TADfDCUIException(String errorCode, String message) {
		super(errorCode, message);
	}

	public TADfDCUIException(Throwable cause) {
		super(cause);
	}

}
