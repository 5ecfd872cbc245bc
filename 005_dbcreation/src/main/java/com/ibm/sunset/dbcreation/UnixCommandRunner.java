package com.ibm.sunset.dbcreation;

/**
 * UnixCommandRunner: implementation of ICommandRunner for Unix platform 
 */
public class UnixCommandRunner extends AbstractCommandRunner {
    
     /**
     * @see com.ibm.sunset.dbcreation.AbstractCommandRunner#createCommand(java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    @Override
    protected ICommand createCommand(String command, String undoCommand, String path, boolean isExternal) {
        // The isExternal argument becomes the command's terminate-on-failure setting.
        ICommand cmd = new UnixCommand(command, undoCommand, path, isExternal);         
        return cmd;
    }

	
}
