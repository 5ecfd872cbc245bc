package com.ibm.sunset.dbcreation;

/**
 * ICommandRunner: interface representing a command runner
 */
public interface ICommandRunner {
    /** Execute all */
    public ICommand executeAll();
    
    /** rollback */
    public void rollback();
    
    /** add command */
    public void addCommand(String command, String undoCommand, String path, boolean isTerminateOnFailure);
    
    /** clear */
    public void clear();
}
