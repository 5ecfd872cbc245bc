/*
 * Runs one external command as a child process and, on request, its undo command, recording an
 * exit code and error output. The final execute() first starts the process through
 * executeCommand(), then lets the subclass's getExitCodeAndErrorOutput() fill m_exitCode and
 * m_errorOutput from the shared m_process, so that order is required. An IOException from either
 * step becomes exit code 1. undo() runs the undo command to completion, draining its error stream
 * on a helper thread while reading standard output.
 */
package com.ibm.sunset.dbcreation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public abstract class AbstractCommand implements ICommand {
	private String m_command;
	private String m_undoCommand;
	private String m_path;
	private boolean m_isTerminateOnFailure;
	/**
	 * Set by executeCommand() and read by the subclass afterwards; null until execute() runs.
	 */
	protected Process m_process;
	protected String m_errorOutput;
	/**
	 * Zero is the only value AbstractCommandRunner treats as success.
	 */
	protected int m_exitCode;
	private Logger m_logger;
	
	/**
	 * A null path runs the command in the JVM's working directory. A null or empty undoCommand
	 * keeps the runner from stacking this command for rollback.
	 */
	public AbstractCommand(String command, String undoCommand, String path, boolean isTerminateOnFailure) {
		m_command = command;
		m_undoCommand = undoCommand;
		m_path = path;
		m_isTerminateOnFailure = isTerminateOnFailure;
		m_logger = Logger.getLogger("FEDFILE");
	}

	public String getCommand() {
		return m_command;
	}
	
	public String getPath() {
		return m_path;
	}
	
	public boolean isTerminateOnFailure() {
		return m_isTerminateOnFailure;
	}
	
	public String getUndoCommand() {
		return m_undoCommand;
	}
	
	/**
	 * If getExitCodeAndErrorOutput() ran before executeCommand(), m_process would still be null.
	 */
	public final int execute() {
		try {
			executeCommand();
			getExitCodeAndErrorOutput();			
		} catch (IOException e) {
			m_logger.error("I/O error occurred.", e);
			// Any nonzero value makes the runner see a failure; 1 is used for I/O errors.
			m_exitCode = 1;
		}
		return m_exitCode;		
	}
	
	protected void executeCommand() throws IOException {
		String command = getCommand();
		// arguments may carry passwords, so only the program is logged
		m_logger.debug("## executing command :: " + (command != null ? command.split(" ")[0] : null)); 
		
		File f = null;
		
		if(getPath() != null) {
			f = new File(getPath());			
		}
		
		// execute the cmd command.
		m_process =  Runtime.getRuntime().exec(
				getCommand(), 
				null , 
				f);		
	}
	
	public void undo() {
		try {	
			m_logger.debug("## executing undo command :: " +  getUndoCommand()); 
			try {	
				// This ignores m_path and always runs in the JVM's working directory.
				Process p = Runtime.getRuntime().exec(getUndoCommand());
				Thread errorReader = readErrorOutput(p);
				//read undo command output
				getOutput(p.getInputStream());
				// The exit code is only logged, so a failed undo never stops a rollback.
				int undoExitCode = p.waitFor();
				errorReader.join();
				m_logger.debug("## undo exit code is :: " + undoExitCode); 
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
			m_logger.debug("## executed undo command :: " +  getUndoCommand()); 
		} catch (IOException e) {
			m_logger.error("Undo command failed. I/O error occurred.", e);
		} 
	}
	
	/**
	 * Starts a thread that reads the process's error output to the log, so that the process, whose
	 * standard output the caller reads, cannot stall on a full error pipe.
	 */
	protected Thread readErrorOutput(final Process process) {
		Thread errorReader = new Thread() {
			public void run() {
				try {
					m_logger.debug(getOutput(process.getErrorStream()));
				} catch (IOException e) {
					m_logger.error("Failed to read error output.", e);
				}
			}
		};
		errorReader.start();
		return errorReader;
	}

	public String getErrorOutput() {
		return m_errorOutput;
	}
	
	/**
	 * The stream is closed when reading ends. An empty stream yields "", and every line gets a
	 * trailing newline, so "a\nb" becomes "a\nb\n".
	 */
	protected String getOutput(InputStream in) throws IOException {
		StringBuffer output = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(in));
			output = new StringBuffer();
			String line  = null;
			while ( (line = br.readLine()) != null){
				output.append(line).append("\n");
			}
		} catch (IOException e) {			
			m_logger.error("Cannot read output.");
			throw e;
		} finally{
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
		
		return output.toString();
	}

	protected abstract void  getExitCodeAndErrorOutput() throws IOException;
	
	public int getExitCode() {
		return m_exitCode;
	}

}
