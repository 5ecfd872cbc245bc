package com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.CommandResult;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.CommandRunner;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationStatus;
import com.ibm.tivoli.monitoring.install.webapps.common.actions.commands.OperationType;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class WASUtils {
	// Logger
    private static ILogger logger = IMLogger.getLogger(WASUtils.class.getName());

    private static final String WAS_STARTSERVER_LOG_FILE_PREFIX    = "startServer_";
    private static final String WAS_STOPSERVER_LOG_FILE_PREFIX     = "stopServer_";
    private static final String WAS_PROPFILEPASSWORDENCODER_LOG_FILE_PREFIX = "PropFilePasswordEncoder_";
	
	/**
	 * This method run WAS startServer command
	 * 
	 * @param wasHomeDir
	 *            the WAS home directory
	 * @param serverName
	 *            the server name
	 * @return CommandResult
	 * @throws IOException and InterruptedException
	 */
	public static CommandResult runStartServerCommand(String wasHomeDir, String serverName) throws IOException, InterruptedException{
		LogUtils.debugEntry(logger);
		// Each run gets its own output file, named from the prefix and the .out suffix.
		File outStartServerFile = logger.createExternalLogFile(WAS_STARTSERVER_LOG_FILE_PREFIX, Constants.OUT_SUFFIX);
		String startServerScript = "startServer" + Utils.getScriptExtension(); 
		// binDir ends with a separator, so the script name is appended directly. For example,
		// /opt/WAS gives /opt/WAS/bin/startServer.sh. The same directory is the command's working
		// directory.
		String binDir = wasHomeDir + File.separator + "bin" + File.separator;
		CommandResult commandRes = CommandRunner.runCommand(new String[] { binDir + startServerScript, serverName }, null, binDir,
				 OperationType.STARTSERVER_LAUNCH_SERVER, outStartServerFile);
		
		LogUtils.debugExit(logger, commandRes);
		return commandRes;
	}
	
	/**
	 * This method run WAS stopServer command
	 * 
	 * @param wasHomeDir
	 *            the WAS home directory
	 * @param serverName
	 *            the server name
	 * @return CommandResult
	 * @throws IOException and InterruptedException
	 */
	public static CommandResult runStopServerCommand(String wasHomeDir,String serverName) throws IOException, InterruptedException{
		LogUtils.debugEntry(logger);
		// Uses the same bin directory layout and per-run output file as the start command.
		File outStopServerFile = logger.createExternalLogFile(WAS_STOPSERVER_LOG_FILE_PREFIX, Constants.OUT_SUFFIX);
		String stopServerScript = "stopServer" + Utils.getScriptExtension(); 
		String binDir = wasHomeDir + File.separator + "bin" + File.separator;
		CommandResult commandRes = CommandRunner.runCommand(new String[] { binDir + stopServerScript, serverName }, null, binDir,
				 OperationType.STOPSERVER_LAUNCH_SERVER, outStopServerFile);
		LogUtils.debugExit(logger, commandRes);
		return commandRes;
	}
	/**
     * This method executes PropFilePasswordEncoder utility command. This utility is used
     * to encode a password in a properties file.
     *
     * @param wasHomeDir Path to the WebSphere home directory.
     * @param propsFilePath Path to the properties file.
     * @param propertyName The name of the property to be encoded.
     * @return The result of the command run.
     * @throws IOException
     * @throws InterruptedException
     */
    protected static CommandResult runPropFilePasswordEncoderCommand(String wasHomeDir,
			String propsFilePath, String propertyName) throws IOException,
			InterruptedException {
		LogUtils.debugEntry(logger);

		// This file will be used for output logging.
		File propFilePasswordEncoderLogFile = logger
				.createExternalLogFile(
						WAS_PROPFILEPASSWORDENCODER_LOG_FILE_PREFIX,
						Constants.OUT_SUFFIX);

		String encoderCmd = "PropFilePasswordEncoder"
				+ Utils.getScriptExtension();

		String binDir = wasHomeDir + File.separator + "bin" + File.separator;

		// The tool receives the properties file path and one property name, whose value it encodes
		// in that file.
		CommandResult commandRes = CommandRunner
				.runCommand(new String[] { binDir + encoderCmd,
						propsFilePath, propertyName },
						null, binDir,
                        OperationType.PROPFILEPASSWORDENCODER_ENCODE_PASSWORD, propFilePasswordEncoderLogFile);
		
		LogUtils.debugExit(logger, commandRes);
		return commandRes;		
	}
    
    /**
     * This method backs up the soap.client.props file and returns a reference to the backup file.
     * The backup file is in a temporary directory.
     *
     * @param wasHomeDir Path to the WebSphere home directory.
     * @return A reference to the backup file is returned so that it can be restored later.
     * @throws IOException
     * @throws InterruptedException
     */
    public static File backupSoapClientPropsFile(String wasHomeDir)
			throws IOException, InterruptedException {
		LogUtils.debugEntry(logger);

		String propsFilePath = wasHomeDir + File.separator + "properties"
				+ File.separator + "soap.client.props";

		String tempDirPath = wasHomeDir + File.separator + "temp";

		File backupPropsFile = null;
		// Backup the soap.client.props file
		try {
			// Creates a uniquely named empty file under wasHomeDir/temp. A null suffix gives
			// ".tmp", for example soap.client.props.123.tmp. The temp directory must already
			// exist, or an IOException is thrown. The file is removed only by
			// restoreSoapClientPropsFile.
			backupPropsFile = File.createTempFile("soap.client.props.", null,
					new File(tempDirPath));
			// Overwrites the empty temp file with the current soap.client.props.
			CopyFilesUtils.copyFile(new File(propsFilePath), backupPropsFile);
		} catch (IOException e) {
			LogUtils.logError(logger, e.getMessage());
			throw e;
		}
		LogUtils.debugExit(logger, backupPropsFile);
		return backupPropsFile;
	}

    /**
     * This method restores the soap.client.props file
     * from the reference to the back up file.
     *
     * @param backupFile A reference to the backup file.
     * @param wasHomeDir Path to the WebSphere home directory.
     * @throws IOException
     */
    public static void restoreSoapClientPropsFile(File backupFile, String wasHomeDir)
			throws IOException {
		LogUtils.debugEntry(logger);

		String propsFilePath = wasHomeDir + File.separator + "properties"
				+ File.separator + "soap.client.props";

		// Restore the soap.client.props file

		CopyFilesUtils.copyFile(backupFile, new File(propsFilePath));
		// Reached only if the copy succeeded. If the copy throws, the backup file is kept.
		backupFile.delete();
		LogUtils.debugExit(logger);
	}

    /**
     * This method updates the properties file to enable Websphere Security options.
     *
     * @param wasHomeDir Path to the WebSphere home directory.
     * @param adminId Admin id of the Websphere application server.
     * @param passwd Admin password of the Websphere application server.
     * @throws IOException
     * @throws InterruptedException
     */
    public static void updateSOAPClientPropertiesToEnableSecurityOptions(String wasHomeDir,
			String adminId, String passwd) throws IOException,
			InterruptedException {
		LogUtils.debugEntry(logger);

		Properties props;
		FileReader propsFileReader = null;
		FileWriter propsFileWriter = null;

		String propsFilePath = wasHomeDir + File.separator + "properties"
				+ File.separator + "soap.client.props";

		// The whole file is read into memory before the writer reopens the same path.
		propsFileReader = new FileReader(propsFilePath);

		try {
		// Update the soap.client.props file
		props = new Properties();
		props.load(propsFileReader);
		// Opened only after loading, since opening the writer truncates the file
		propsFileWriter = new FileWriter(propsFilePath);
		// Only these four keys change, and every other loaded entry is written back. store does
		// not keep the original comments or key order.
		props.setProperty("com.ibm.SOAP.securityEnabled", "true");
		props.setProperty("com.ibm.SOAP.loginUserid",adminId);
		props.setProperty("com.ibm.SOAP.loginPassword",passwd);
		props.setProperty("com.ibm.SOAP.loginSource","none");
		// store flushes the writer, so the file holds the plain password on disk before the
		// encoder tool runs on it.
		props.store(propsFileWriter,null);
		} finally {
			// Both streams are closed before the encoder runs.
			silentlyReleaseResources(propsFileReader, propsFileWriter);
		}

		//To encode the loginPassword, we will use the PropFilePasswordEncoder tool
		encodeSOAPClientPropertiesPassword(wasHomeDir,new File(propsFilePath));

		LogUtils.debugExit(logger);
	}
    
    /**
     * Encode the password in soap.client.props
     * @param wasHomeDir Path to the WebSphere home directory.
     * @param propsFile Path to soap.client.props file.
     * 
     * @throws IOException
     * @throws InterruptedException
     */
    protected static void encodeSOAPClientPropertiesPassword(String wasHomeDir, File propsFile) throws IOException, InterruptedException{		
    	// The canonical path is passed because the tool runs with the bin directory as its working
    	// directory, where a relative path would not resolve.
    	CommandResult commandRes = runPropFilePasswordEncoderCommand(wasHomeDir, propsFile.getCanonicalPath(), "com.ibm.SOAP.loginPassword");
    	// A failed encoding throws, so the caller does not go on with the password in plain text
    	if (commandRes.getOperationStatus() != OperationStatus.RESULT_SUCCESS) {
    		throw new IOException("PropFilePasswordEncoder failed with exit code " + commandRes.getExitValue());
    	}
    }

    /**
     * This method is used to close a resource, and swallow (ignore)
     * the IOException that might occur.
     *
     * @param objects The objects to close.
     */
    protected static void silentlyReleaseResources(Closeable... objects)  {
        // Null entries are skipped. Every close is attempted even if an earlier one fails, so a
        // single failure does not leave the others open.
        for (Closeable c : objects) {
            try {
                if (c != null) {
                    c.close();
                }
            }
            catch (IOException ioe)
            {
            	// ignore
            }
        }
    }

}
