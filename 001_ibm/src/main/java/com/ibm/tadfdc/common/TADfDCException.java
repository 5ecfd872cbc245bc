package com.ibm.tadfdc.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Root of the TADfDC exceptions. Carries a message id (the error code, looked up in the message
 * bundle by the callers that show it) and data (empty when none is given); the key "messageParams" of the data holds
 * the String[] parameters of that message.
 */
public class TADfDCException extends Exception {

	private static final long serialVersionUID = 1L;

	private String m_errorCode = null;
	private Map<String, Object> m_data = new HashMap<String, Object>();

	public TADfDCException() {
	}

	public TADfDCException(String errorCode, String message) {
		super(message);
		m_errorCode = errorCode;
	}

	public TADfDCException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		m_errorCode = errorCode;
	}

	public TADfDCException(String errorCode, String message, Map<String, Object> data) {
		this(errorCode, message);
		m_data = data;
	}

	public TADfDCException(String errorCode, String message, Throwable cause, Map<String, Object> data) {
		this(errorCode, message, cause);
		m_data = data;
	}

	public TADfDCException(Throwable cause) {
		super(cause);
	}

	public String getErrorCode() {
		return m_errorCode;
	}

	public Map<String, Object> getData() {
		return m_data;
	}
}
