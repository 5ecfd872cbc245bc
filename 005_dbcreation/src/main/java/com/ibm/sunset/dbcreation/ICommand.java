package com.ibm.sunset.dbcreation;

/**
 * Command: interface representing a command
 */
public interface ICommand {
    /**
     * @return exit code: basically process exit code
     */
    public int execute();
    public void undo();
    public String getErrorOutput();
    public String getUndoCommand();
    public String getCommand();
    public int getExitCode();
    /**
     * UnixCommandRunner passes its isExternal argument into this setting.
     */
    public boolean isTerminateOnFailure();
}
