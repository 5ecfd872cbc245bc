/*
 * Database error type whose constructors without a message fall back to the generic text "Database
 * error", keeping any cause they are given.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.sunset.common.WorkbenchException;

public class TADFDCDBException extends WorkbenchException {

	private static final long serialVersionUID = 1L;

	private static final String DB_ERROR = "Database error";

	public TADFDCDBException() {
		this(DB_ERROR);
	}

	public TADFDCDBException(String message) {
		super(message);
	}

	public TADFDCDBException(String message, Throwable cause) {
		super(message, cause);
	}

	public TADFDCDBException(Throwable cause) {
		this(DB_ERROR, cause);
	}
}
