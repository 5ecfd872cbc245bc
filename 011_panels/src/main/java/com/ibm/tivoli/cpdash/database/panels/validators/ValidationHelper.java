/*
 * Shared static checks that turn a user-data value into an OK status or an ERROR status carrying
 * the given message.
 */
package com.ibm.tivoli.cpdash.database.panels.validators;

import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidationHelper {
	private static final String NOT_NUMERIC_PORT_VALUE = Messages.PORT_NUMERIC_VALUE_FAILURE;

	/**
	 * Only a String with at least one character passes. Null, other types and "" all return the
	 * given message.
	 */
	static IStatus checkIfNullOrEmpty(Object obj, String resultMessage) {
		if (obj instanceof String) {
			if (((String) obj).length() != 0) {
				return Status.OK_STATUS;
			}

		}

		return new Status(IStatus.ERROR, "com.ibm.tivoli.cpdash.database.panels", resultMessage); //$NON-NLS-1$

	}

	/**
	 * Runs the presence check first, then requires the text to parse as an int. For example,
	 * "50000" passes, while "50a" returns the numeric-failure message.
	 */
	static IStatus checkIfValidPortValue(Object obj, String resultMessage) {

		IStatus ret = checkIfNullOrEmpty(obj, resultMessage);
		if (ret.isOK()) {
			try {
				Integer.parseInt((String) obj);

				return Status.OK_STATUS;
			}
			catch (NumberFormatException e) {
				return new Status(IStatus.ERROR, "com.ibm.tivoli.cpdash.database.panels", NOT_NUMERIC_PORT_VALUE); //$NON-NLS-1$
			}
		}

		return ret;

	}

}
