package com.ibm.tivoli.monitoring.install.webapps.common.actions.commands;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * StreamEater class collects the stream of output from the (exec'd) process,
 * logs it and sets the operation status from the messages seen.
 */
public class StreamEater extends Thread {
	private static ILogger logger = IMLogger.getLogger(StreamEater.class.getName());
	
	/**
	 * These IDs are matched as substrings anywhere in a line of output.
	 */
	private  static final String TIP_SERVER_STARTED_MSG = "ADMU0508I";
	private  static final String TIP_SERVER_STOPPED_MSG = "ADMU0509I";
	private  static final String TIP_SERVER_STARTED_SUCCESSFULLY_ID = "ADMU3000I";
	private  static final String TIP_SERVER_STOPPED_SUCCESSFULLY_ID = "ADMU4000I";
	
	private InputStream inputStream;
	private OperationType operationType;
	private String commandOutput;
	private OperationStatus operationStatus;
	
	public StreamEater(InputStream is, OperationType operationType) {
		this.inputStream = is;
		this.operationType = operationType;
	}

	public void run() {
		// The process output is decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		StringBuilder stringBuffer = new StringBuilder();
		
		try {             
			// Read output

			while ( (line = br.readLine()) != null) {
				// Collect command's output
				stringBuffer.append(line + "\n");				
				
				// Start of command message monitoring
				switch (operationType) {
				// Each matching line overwrites the status, so the last started or stopped message
				// wins.
				case CHECK_TIP_CREDENTIALS: {            
					// Check for TIP server started/stopped messages
					if (-1 != line.indexOf(TIP_SERVER_STARTED_MSG)) {
						// TIP server started.  Credentials ok.						
						this.operationStatus = OperationStatus.RESULT_SUCCESS;
					} else if (-1 != line.indexOf(TIP_SERVER_STOPPED_MSG)) { 
						// TIP server not started
						this.operationStatus = OperationStatus.RESULT_SERVER_STOPPED;
					}
				} break;
	
				// Once the success ID is seen the status stays RESULT_SUCCESS; otherwise it stays
				// null. Types not listed here never change the status.
				case STARTSERVER_LAUNCH_SERVER:
				case START_TIP_SERVER: {
					// Start TIP server
					if (-1 != line.indexOf(TIP_SERVER_STARTED_SUCCESSFULLY_ID)) {
						this.operationStatus = OperationStatus.RESULT_SUCCESS;
					}
				} break;
				
				case STOPSERVER_LAUNCH_SERVER:
				case STOP_TIP_SERVER: {
					// Stop TIP server
					if (-1 != line.indexOf(TIP_SERVER_STOPPED_SUCCESSFULLY_ID)) {
						this.operationStatus = OperationStatus.RESULT_SUCCESS;
					}
				} break;
				
				
				} // Switch ends

			} // while() ends
			
			// This runs only after the stream ends. If reading throws, the output stays null and
			// the status keeps whatever was last set.
			this.commandOutput = stringBuffer.toString();	
			logger.debug(commandOutput);
         } catch (Exception ex) {
			logger.error(ex);
         } finally {
			try {
				br.close();
			} catch (IOException ex) {
				logger.error(ex);
			}
         }
    }

	/**
	 * This is null unless a matching message was seen. Read it only after the thread has been
	 * joined, so the values are complete and visible.
	 */
	public OperationStatus getOperationStatus() {
		return this.operationStatus;
	}

	public String getCommandOutput() {
		return commandOutput;
	}
}
