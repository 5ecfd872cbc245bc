/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

/** The host's log. */
public interface ILogger {
	void debug(String message);

	void info(String message);

	void error(String message);

	void error(Throwable throwable);

	/** Logs a status at its severity. */
	void status(IStatus status);

	boolean isDebugLoggable();

	boolean isInfoLoggable();

	boolean isErrorLoggable();

	/** The last part of the logger's name. */
	String getSimpleName();

	/** A new empty file beside the log, named prefix + unique part + suffix, for the output of a program. */
	File createExternalLogFile(String prefix, String suffix);
}
