/*
 * Copies one file's bytes onto another through NIO channels. Entry, exit and any I/O failure are
 * logged through LogUtils, and the failure is then rethrown to the caller.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions.helpers;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CopyFilesUtils {

	// Logger
    private static ILogger logger = IMLogger.getLogger(CopyFilesUtils.class.getName());
    
	/**
	 * This method executes copy of the file to target location
	 * @param source the source file
	 * @param target the target file location
	 * @throws IOException
	 */
	public static void copyFile(File source, File target) throws IOException {
		LogUtils.debugEntry(logger);
		try{
			// Creates the target first when it is absent; an existing target is truncated by the
			// FileOutputStream below, not appended to.
			if (!target.exists()) {
				target.createNewFile();
			}
			FileChannel sourceChannel = null;
			FileChannel targetChannel = null;
			try {
				sourceChannel = new FileInputStream(source).getChannel();
				targetChannel = new FileOutputStream(target).getChannel();
				targetChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
			} finally {
				// Both channels are closed even when the transfer throws, and a null check covers
				// a stream that failed to open.
				if (sourceChannel != null) {
					sourceChannel.close();
				}
				if (targetChannel != null) {
					targetChannel.close();
				}
			}
		}
		catch(IOException ioe){
			// The exception is logged and then rethrown unchanged; debugExit is not reached on
			// failure.
			LogUtils.logError(logger, ioe.getMessage());
			throw ioe;
		}
		LogUtils.debugExit(logger);
	}	
	
}
