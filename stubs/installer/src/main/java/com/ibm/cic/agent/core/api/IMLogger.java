/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;

/**
 * The host's loggers. Every logger appends to installer.log in the directory named by the system property
 * installer.log.dir (default: the temporary directory), at the level named by installer.log.level (DEBUG, INFO
 * or ERROR; default INFO). Both are read at each write, so the host may set them after the plug-ins load.
 */
public final class IMLogger implements ILogger {
	private static final int DEBUG = 0, INFO = 1, ERROR = 2;
	private final String m_name;

	private IMLogger(String name) {
		m_name = name;
	}

	public static ILogger getLogger(String name) {
		return new IMLogger(name);
	}

	private static File getLogDirectory() {
		File dir = new File(System.getProperty("installer.log.dir", System.getProperty("java.io.tmpdir")));
		dir.mkdirs();
		return dir;
	}

	private static int level() {
		String level = System.getProperty("installer.log.level", "INFO");
		return "DEBUG".equals(level) ? DEBUG : "ERROR".equals(level) ? ERROR : INFO;
	}

	private void write(String severity, String message) {
		String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + severity + " " + m_name + " "
				+ message;
		synchronized (IMLogger.class) {
			try (PrintWriter out = new PrintWriter(new FileWriter(new File(getLogDirectory(), "installer.log"), true))) {
				out.println(line);
			} catch (IOException e) {
				System.err.println(line);
			}
		}
	}

	public void debug(String message) {
		if (isDebugLoggable()) {
			write("DEBUG", message);
		}
	}

	public void info(String message) {
		if (isInfoLoggable()) {
			write("INFO", message);
		}
	}

	public void error(String message) {
		write("ERROR", message);
	}

	public void error(Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		write("ERROR", trace.toString());
	}

	public void status(IStatus status) {
		String text = status.getMessage() + (status.getException() == null ? "" : " (" + status.getException() + ")");
		if (status.getSeverity() == IStatus.ERROR) {
			error(text);
		} else if (status.getSeverity() == IStatus.WARNING) {
			if (isInfoLoggable()) {
				write("WARNING", text);
			}
		} else {
			info(text);
		}
	}

	public boolean isDebugLoggable() {
		return level() <= DEBUG;
	}

	public boolean isInfoLoggable() {
		return level() <= INFO;
	}

	public boolean isErrorLoggable() {
		return true;
	}

	public String getSimpleName() {
		return m_name.substring(m_name.lastIndexOf('.') + 1);
	}

	public File createExternalLogFile(String prefix, String suffix) {
		try {
			File file = File.createTempFile(prefix, suffix, getLogDirectory());
			info("Program output goes to " + file);
			return file;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
