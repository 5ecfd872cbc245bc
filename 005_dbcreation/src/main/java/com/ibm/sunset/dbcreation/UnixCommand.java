package com.ibm.sunset.dbcreation;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * UnixCommand: concrete class implementing ICommand for UNIX
 */
public class UnixCommand
    extends AbstractCommand {
    private Logger m_logger = Logger.getLogger("FEDFILE");

    /**
     * @param mCommand
     * @param mUndoCommand
     * @param mPath
     * @param mIsTerminateOnFailure
     */
    public UnixCommand(
        String mCommand,
        String mUndoCommand,
        String mPath,
        boolean mIsTerminateOnFailure) {
        super(mCommand, mUndoCommand, mPath, mIsTerminateOnFailure);
     }

    
    /*
     * Overrides  getExitCodeAndErrorOutput of super class 
    */
    @Override
    protected void getExitCodeAndErrorOutput() throws IOException {
        
        // Standard output and error are read to the end before waitFor, so the process cannot stall
        // on a full pipe. The standard output is stored as the error output.
        Thread errorReader = readErrorOutput(m_process);
        try {
            m_errorOutput = getOutput(m_process.getInputStream());
            m_exitCode = m_process.waitFor();
            errorReader.join();
        } catch(InterruptedException e) {
            m_logger.error("Failed to get exit value.", e);
            m_exitCode = 1;
        }
        
        m_logger.debug("## command exit value :: "+ m_exitCode);
    }
    
}
