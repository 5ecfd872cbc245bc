/*
 * Makes the runner create WindowsCommand objects, passing isExternal through as each command's
 * terminate-on-failure flag.
 */
package com.ibm.sunset.dbcreation;

public class WindowsCommandRunner extends AbstractCommandRunner 
{
    protected ICommand createCommand(String command, String undoCommand, String path, boolean isExternal) 
    {
        ICommand cmd = new WindowsCommand(command, undoCommand, path, isExternal);
        return cmd;
    }
}
