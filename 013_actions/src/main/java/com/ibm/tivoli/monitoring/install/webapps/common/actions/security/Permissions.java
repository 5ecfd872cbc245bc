/*
 * Applies file permissions listed in a text file by running chmod once for each line, inside a
 * home directory. The constructor makes sure the directory ends in a slash so that the list file's
 * path can be built by plain concatenation. setPermission then reads the file, skips lines
 * starting with #, and runs chmod with the rest of each line as its arguments. It waits for each
 * process and logs its error output.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.security;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.DERegistry;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.CoreException;

public class Permissions {
	/* Logger mechanism */
	private static ILogger logger 		= IMLogger.getLogger(DERegistry.class.getName());
	private String homeDirectory;
	private String permissionsFile;
	private static final String CHMOD_COMMAND = "chmod ";
	private static final String COMMENTARY_MARKER = "#";
	private static final String SLASH_MARKER = "/";


	public Permissions(IInvokeContext context, String homeDir, String file) throws CoreException {
		homeDirectory = homeDir;
		// For example, /opt/app becomes /opt/app/, so a file named perms.txt resolves to
		// /opt/app/perms.txt.
		if (!homeDir.endsWith(SLASH_MARKER)) {
			homeDirectory = homeDir + SLASH_MARKER;
		}
		permissionsFile = file;
	}

	/**
	 * Returns true in every case. Failures, including a missing list file or a failing exec, are
	 * only logged, and an exception stops processing of the remaining lines.
	 */
	public boolean setPermission() throws Exception {
		String permissionsFileFullPath =  homeDirectory +  permissionsFile;
		logger.debug(permissionsFileFullPath);
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(permissionsFileFullPath);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine; 
			File directory = new File(homeDirectory);
			// Read File Line By Line 
			while ((strLine = br.readLine()) != null)   {
				// Only a # in the very first column marks a comment; a line with leading spaces
				// before # is passed to chmod.
				if (strLine.startsWith(COMMENTARY_MARKER)) {
					continue;
				}
				StringBuilder chmodCommand = new StringBuilder(CHMOD_COMMAND).append(strLine);
				logger.debug(chmodCommand.toString());
				// The home directory is the working directory, so relative paths in the list
				// resolve against it; exec splits the command string on whitespace.
				Process process = Runtime.getRuntime().exec(chmodCommand.toString(), null, directory);
				BufferedReader errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				try {
					// The streams are closed in the finally block so each process's handles are
					// released even if waiting is interrupted.
					process.waitFor();
					logCommandOutput(errReader);
				} finally {
					errReader.close();
					process.getInputStream().close();
					process.getOutputStream().close();
				}
			}
			in.close();
		} catch (Exception e) {
			logger.error(e.toString());
		} finally {
			if (fstream != null) {
				fstream.close();
			}
		}
		return true;
	}
	
	/**
	 * Always returns true; a read error is logged and ends the reading.
	 */
	public boolean logCommandOutput(BufferedReader input) {
		String line = null; 
		StringBuilder output = new StringBuilder();
		try {
			while ((line = input.readLine()) != null) {
				output.append(line + "\n");
				logger.debug(output.toString());
			}
		} catch (Exception e) { //NO_UCD
			logger.error(e); //$NON-NLS-1$
		}
		return true;
	}
}
