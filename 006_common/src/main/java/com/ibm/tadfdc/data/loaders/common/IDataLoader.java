package com.ibm.tadfdc.data.loaders.common;

import com.ibm.tadfdc.common.TADfDCApiException;

/**
 * Lifecycle shared by the loader engine and its load units. Callers poll getState and getProgress
 * rather than being notified.
 */
public interface IDataLoader
{
	/**
	 * PARTIAL_SUCCESS is an outcome distinct from both DONE and FAILED, so code that checks only
	 * those two misses it.
	 */
	public enum LOADER_STATE
	{
		LOADER_STATE_READY,
		LOADER_STATE_STARTED,
		LOADER_STATE_RUNNING,
		LOADER_STATE_STOPPED,
		LOADER_STATE_PAUSED,
		LOADER_STATE_RESUMED,
		LOADER_STATE_DONE,
		LOADER_STATE_FAILED,
		LOADER_STATE_PARTIAL_SUCCESS
	}
	
	/**
	 * Get the name of the Load Unit
	 */
	public String getName();

	/**
	 * start the load unit
	 */
	public void start() throws TADfDCApiException;

	/**
	 * stop the load unit
	 */
	public void stop();
	
	/**
	 * pause the load unit
	 */
	public void pause();

	/**
	 * resume the load unit
	 */
	public void resume();

	/**
	 * helper method to identify if the load unit is currently loading data
	 */
	public boolean isActive();

	/**
	 * return the current state of the load unit
	 */
	public LOADER_STATE getState();
	
	/**
	 * return the progress of the task
	 */
	public int getProgress();
}
