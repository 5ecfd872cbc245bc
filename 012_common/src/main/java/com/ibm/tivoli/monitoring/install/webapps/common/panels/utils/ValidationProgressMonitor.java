/*
 * Echoes each task name passed to setTaskName to the console and discards every other progress
 * call, so work amounts, subtasks and completion are never tracked.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.panels.utils;

import com.ibm.tivoli.monitoring.install.webapps.common.Utils;

import org.eclipse.core.runtime.IProgressMonitor;

public class ValidationProgressMonitor implements IProgressMonitor {

	public void beginTask(String name, int totalWork) {
		
	}

	public void done() {
		
	}

	public void internalWorked(double work) {
		
	}
	@Override
	public boolean isCanceled() {
		// Always false, because setCanceled stores nothing.
		return false;
	}

	public void setCanceled(boolean value) {
		
	}

	public void setTaskName(String name) {
		Utils.printlnToConsole(name);
	}

	public void subTask(String name) {
		
	}

	public void worked(int work) {
		
	}
}
