/*
 * Runs queued commands in FIFO order, pushing each successful command that has a non-empty undo
 * command onto a stack. rollback() pops that stack, so undo commands run in reverse order.
 * Subclasses decide the concrete command type through createCommand().
 */
package com.ibm.sunset.dbcreation;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.log4j.Logger;

public abstract class AbstractCommandRunner implements ICommandRunner {
	protected Queue<ICommand> commandQueue = new LinkedList<ICommand>();
	protected Stack<ICommand> undoCommands = new Stack<ICommand>();
	private Logger m_logger;
	
	public AbstractCommandRunner() {
		m_logger = Logger.getLogger("FEDFILE");
	}
	
	public void addCommand(String command, String undoCommand, String path, boolean isTerminateOnFailure){
		ICommand cmd = createCommand(command, undoCommand, path, isTerminateOnFailure);
		commandQueue.add(cmd);
	}
	
	/**
	 * Example: A succeeds with an undo command, B succeeds without one, and C fails with terminate
	 * set. Only A is undone and C is returned. A null result means the queue was empty. Commands
	 * after a terminating failure stay queued until clear() is called.
	 */
	public ICommand executeAll(){
		ICommand cmd = null;
		ICommand lastCmd = null;
		while ((cmd = commandQueue.poll()) != null){
			lastCmd = cmd;
			int exitCode = cmd.execute();
			if(exitCode == 0) {
				//add it to undo collection.
				String undoCommand = cmd.getUndoCommand();
				// Commands with a null or empty undo command are never stacked.
				if(undoCommand != null && !( undoCommand.equals(""))){
					undoCommands.push(cmd);	
				}				
			}else{
				//check if it was terminateOnFailure.
				m_logger.debug("Command execution failed.");
				if(cmd.isTerminateOnFailure()){
					m_logger.error("Failed to execute one or more commands. Terminating program.");
					rollback();
					break;
				}
			}
		}
		return lastCmd;
	}

	/**
	 * The stack is empty afterwards, so a second call does nothing.
	 */
	public void rollback() {
		m_logger.info("## Performing rollback");
		ICommand cmd = null;
		while(!undoCommands.isEmpty()){
			cmd = undoCommands.pop();
			cmd.undo();
		}
		
	}

	public void clear(){
		commandQueue.clear();
		undoCommands.clear();
	}
	
	protected abstract ICommand createCommand(String command, String undoCommand, String path, boolean isTerminateOnFailure);
	
}
