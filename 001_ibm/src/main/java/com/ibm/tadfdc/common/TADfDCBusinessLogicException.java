package com.ibm.tadfdc.common;

import java.util.Map;

/**
 * TADFDC business logic exceptions notify client code of some unique
 * condition that has presented itself in the standard course of some
 * particular business logic. This particular condition may be common and
 * could have been anticipated during development and build-up.
 */
public class TADfDCBusinessLogicException extends TADfDCException {

	/**
	 * Sets no error code, message, cause or arguments here; every other constructor passes its
	 * values unchanged to TADfDCException.
	 */
	public TADfDCBusinessLogicException() {
	}

	public TADfDCBusinessLogicException(String errorCode, String message,
			Map<String, Object> arguments) {
		super(errorCode, message, arguments);
	}

	public TADfDCBusinessLogicException(String errorCode, String message,
			Throwable cause, Map<String, Object> arguments) {
		super(errorCode, message, cause, arguments);
	}

	public TADfDCBusinessLogicException(String errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Wraps a cause alone, with no error code or message given at this level.
	 */
	public TADfDCBusinessLogicException(Throwable cause) {
		super(cause);
	}

	public TADfDCBusinessLogicException(String errorCode, String message,
			Throwable cause) {
		super(errorCode, message, cause);
	}

}
