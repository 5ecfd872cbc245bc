/*
 * Prefixes a command and its undo command with a db2cmd call, then collects the started process's
 * exit code and output. It reads stderr on a helper thread while stdout is read here.
 */
package com.ibm.sunset.dbcreation;

import java.io.IOException;

import org.apache.log4j.Logger;

public class WindowsCommand extends AbstractCommand 
{
  private static final String COMMAND_PREFIX = "db2cmd /c /i /w ";
  private Logger m_logger = Logger.getLogger("FEDFILE");

  public WindowsCommand(String command, String undoCommand, String path, boolean isTerminateOnFailure)
  {
    super(COMMAND_PREFIX + command, COMMAND_PREFIX + undoCommand, path, isTerminateOnFailure);
  }

  protected void getExitCodeAndErrorOutput() throws IOException 
  { 
    // A one-element array lets the anonymous thread hand back its result, because captured locals
    // must be effectively final.
    final String[] errorOutput = { "" };
    Thread errorReader = new Thread() {
      public void run() {
        try {
          errorOutput[0] = getOutput(m_process.getErrorStream());
        }
        catch (Exception e) {
          m_logger.error("Failed to read error output.", e);
        }
      }
    };
    errorReader.start();
    try {
      // Stdout and stderr are drained before waiting so a full pipe cannot stall the process.
      m_errorOutput = getOutput(m_process.getInputStream());
      m_exitCode = m_process.waitFor();
      errorReader.join();
    }
    catch (InterruptedException e) {
	m_logger.error("Failed to get exit value.", e);
      // An interrupted wait is recorded as exit code 1, so the command counts as failed.
      m_exitCode = 1;
    }
    m_logger.debug("## command exit value :: " + m_exitCode);
    // Stdout text comes first, followed by stderr.
    m_errorOutput = m_errorOutput + errorOutput[0];
    m_logger.debug(m_errorOutput);
  }
}
