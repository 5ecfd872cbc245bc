/*
 * Locates a deployment engine installation under a given base path and exposes its bin directory
 * and platform-specific script names. The constructor reads properties/de_home.properties below
 * that path and takes the install location it lists. The engine counts as installed only when the
 * manage-IU script exists in that location's bin folder. Only then are the command names filled
 * in, so callers should check isDEInstalled first, because otherwise every getter returns null.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.registration.helpers;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class DeploymentEngine { //NO_UCD
	/* Logger mechanism */
	private static ILogger logger 						= IMLogger.getLogger(DeploymentEngine.class.getName());

	private String deBinDirectory; 						// deployment engine bin directory
	private String manageIUCommand; 					// deployment engine registration command
	private String deLsRootIUCommand; 					// deployment engine list IU command
	private String tipPath;	
	private boolean isWindows;
	/**
	 * Stays false unless intializeDEPath finds the manage-IU script, so any read or parse failure
	 * leaves it false.
	 */
	private boolean isDEInstalled 						= false;
	private static final String DE_PROPERTIES_FILE 		= "de_home.properties";
	private static final String DE_PROPERTY_VALUE		= "IAGLOBAL_ACU_INSTALL_LOCATION";
	private static final String MANAGE_IU_WIN			= "manage_iu.cmd";
	private static final String MANAGE_IU_UX			= "manageIU.sh";
	private static final String DE_LSROOTIU_WIN			= "de_lsrootiu.cmd";
	private static final String DE_LSROOTIU_UX			= "de_lsrootiu.sh";
	
	/**
	 * Order matters here: isWindows must be set before intializeDEPath, which uses it to pick the
	 * script name.
	 */
	public DeploymentEngine(String tipPath) {
		this.tipPath				= tipPath;
		this.isWindows				= Utils.isWindows();
		this.intializeDEPath();	
		if (isDEInstalled) {
			logger.debug("Deployment Engine was found under the following location: " + deBinDirectory);
			setDERegistrationCommands();
		} else {
			logger.debug("Deployment Engine was not found" );
		}
	}
	
	private void intializeDEPath() {
		File deHomeFile = new File(tipPath + File.separator +
								   "properties" + File.separator +
								   DE_PROPERTIES_FILE);
		if (deHomeFile.exists()) {
			logger.debug(DE_PROPERTIES_FILE + " file found.");
			Properties tipProperties = new Properties();
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(deHomeFile);
				tipProperties.load(fileIn);
				// For example, a value of /opt/de gives /opt/de/bin on Unix, and the check below
				// then looks for /opt/de/bin/manageIU.sh.
				String deInstallDir = (String) tipProperties.get(DE_PROPERTY_VALUE) +
									  File.separator +
									  "bin";
				File deV6Directory = new File(deInstallDir +
											  File.separator +
											  (this.isWindows ? MANAGE_IU_WIN : MANAGE_IU_UX));
				if (deV6Directory.exists()) {
					logger.debug(deInstallDir + " - " + "de directory found");
					this.isDEInstalled = true;
					this.deBinDirectory = deInstallDir;
				} else {
					logger.debug(deInstallDir + " - " + "de directory not found");
				}
			} catch (Exception e) {
				logger.error(e); //$NON-NLS-1$
			} finally {
				// Closing happens here rather than inside the try so that the stream is released
				// on failure too.
				if (fileIn != null) { 
					try {
						fileIn.close();
					} catch (Exception e) {
						logger.error(e); //$NON-NLS-1$
					}
				}
			}
		} else {
			logger.debug(DE_PROPERTIES_FILE + " file not found.");
		}
	}
	
	/**
	 * Stores bare file names, not paths; the directory is available separately from
	 * getDEBinDirectory.
	 */
	private void setDERegistrationCommands() {
		if (this.isWindows) { 
			this.manageIUCommand = MANAGE_IU_WIN;	
			this.deLsRootIUCommand = DE_LSROOTIU_WIN;
		} else {
			this.manageIUCommand = MANAGE_IU_UX;	
			this.deLsRootIUCommand = DE_LSROOTIU_UX;
		}	
		logger.debug("Deployment Engine manage IU command: " + this.manageIUCommand);
		logger.debug("Deployment Engine list root IU command: " + this.deLsRootIUCommand);
	}

	public String getDEBinDirectory() {
		return this.deBinDirectory;
	}
	
	public boolean isDEInstalled() {
		return this.isDEInstalled;
	}
	
	public String getManageIUCommand() {
		return this.manageIUCommand;
	}
	
	public String getDELsRootIUCommand() {
		return this.deLsRootIUCommand;
	}
}
