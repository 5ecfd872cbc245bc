package com.ibm.tadfdc.common;

import java.util.Map;

/**
 * TADfDCDBException
 * 
 * <p>
 * <em>Purpose:</em>
 * </p>
 * This exception is thrown to signal that something is not right within
 * the framework of specific database operations. This exception is
 * intended to be caught in the catch block of specific database calls 
 * and used to inform the caller of the troubles encountered during db
 * operations.
 * <p>
 * Refer to the {@link TADfDCException} class for information on
 * the parameters for the different constructors of this class.
 */
public class TADfDCDBException extends TADfDCException {

	/**
	 * Sets no error code, message, cause or arguments here; every other constructor passes its
	 * values unchanged to TADfDCException, so catch blocks can tell database failures apart by
	 * type alone.
	 */
	public TADfDCDBException() {
	}

	public TADfDCDBException(String errorCode, String message,
			Map<String, Object> arguments) {
		super(errorCode, message, arguments);
	}

	public TADfDCDBException(String errorCode, String message, Throwable cause,
			Map<String, Object> arguments) {
		super(errorCode, message, cause, arguments);
	}

	public TADfDCDBException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public TADfDCDBException(String errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Wraps a cause alone, with no error code or message.
	 */
	public TADfDCDBException(Throwable cause) {
		super(cause);
	}

}
