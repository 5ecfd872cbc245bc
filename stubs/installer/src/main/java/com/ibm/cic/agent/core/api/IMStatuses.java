/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Makes statuses that carry a message id: the message reads "id text", the text formatted with its arguments. */
public enum IMStatuses {
	INFO(IStatus.INFO), WARNING(IStatus.WARNING), ERROR(IStatus.ERROR);

	private final int m_severity;

	IMStatuses(int severity) {
		m_severity = severity;
	}

	public IStatus get(String uid, int code, String message, Object... args) {
		return new Status(m_severity, uid, code, text(uid, message, args), null);
	}

	public IStatus get(String uid, Throwable exception, String message, Object... args) {
		return new Status(m_severity, uid, 0, text(uid, message, args), exception);
	}

	private static String text(String uid, String message, Object[] args) {
		return uid + " " + (args.length == 0 ? message : MessageFormat.format(message, args));
	}
}
