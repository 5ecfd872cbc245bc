package com.ibm.tadfdc.common;

import java.util.Map;

/**
 * TADFDC API exceptions for client code.
 * <p>
 * TADfDC API exceptions are used to signal to client code of each API call set
 * that there is some error condition that cannot be handled via code. This
 * exception hierarchy represents that group of conditions that the developer
 * must be made aware of.
 */
public class TADfDCApiException extends TADfDCException {

	/**
	 * Every constructor passes its arguments unchanged to TADfDCException; this class adds no
	 * state, and its type alone tells callers the error is for API client code.
	 */
	public TADfDCApiException(String errorCode, String message,
			Map<String, Object> arguments) {
		super(errorCode, message, arguments);
	}

	public TADfDCApiException(String errorCode, String message, Throwable cause,
			Map<String, Object> arguments) {
		super(errorCode, message, cause, arguments);
	}

	/**
	 * Sets no error code, message, cause or arguments here.
	 */
	public TADfDCApiException() {
	}

	public TADfDCApiException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public TADfDCApiException(String errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Wraps a cause alone, with no error code or message given at this level.
	 */
	public TADfDCApiException(Throwable cause) {
		super(cause);
	}

}
