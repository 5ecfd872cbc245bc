/*
 * Base class for a load unit that tracks its own state, progress and warning and error counts
 * around subclass hooks. The constructor checks its arguments, takes the logger from the loader
 * and calls init, which runs initInt and leaves the unit READY at progress 0. start runs preLoad,
 * startInt and postLoad in that order, then chooses DONE, PARTIAL_SUCCESS or FAILED from the
 * outcome and the counts. stop, pause and resume run their hooks and set their state even when a
 * hook fails. Subclasses report progress by calling setProgressTarget and then incrementProgress
 * once per finished item.
 */
package com.ibm.tadfdc.data.loaders.common;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class TADFDCLoadUnit implements ITADFDCLoadUnit {

	private String m_name;
	private IDataLoader.LOADER_STATE m_state;
	private int m_progress;
	/** target count used by incrementProgress to compute the progress percentage */
	private int m_progressTarget;
	private int m_currentProgress;

	protected ITADFDCLoader m_loader;

	protected String m_className;
	protected Logger m_logger;
	protected TADfDCMessageUtil m_msgUtil;
	protected Map<String, Object> m_args;
	
	private int m_warningCount;
	private int m_errorCount;
	
	/**
	 * constructor
	 * @param name
	 * @param loader A ITADFDCLoader object that is used to retrieve the logger instance.
	 * @param args
	 * @throws TADfDCConfigurationException
	 * @throws TADfDCApiException
	 */
	public TADFDCLoadUnit(String name, ITADFDCLoader loader, Map<String, Object> args) throws TADfDCConfigurationException, TADfDCApiException {
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();

		// An empty name or a missing loader or argument map fails before any field is set, with a
		// null message code.
		if (name == null || name.equals("") || loader == null || args == null) {
			throw new TADfDCApiException(null, m_msgUtil.getMessage("BASE_ERR_INVALID_ARGUMENTS_METHOD"));
		}

		m_name = name;
		m_args = args;
		m_loader = loader;
		
		m_logger = m_loader.getLogger();
		// The logger comes only from the loader; without one construction fails with CTGCP0004E.
		if (m_logger == null) {
			throw new TADfDCApiException("CTGCP0004E", m_msgUtil.getMessage("CTGCP0004E"));
		}
		
		m_className = getClass().getName();
		m_warningCount = 0;
		m_errorCount = 0;
		// init runs last so initInt sees name, args, loader and logger; because it runs inside
		// this constructor, a subclass override executes before the subclass's own field
		// initializers and constructor body.
		init();
	}
	
	private void init() throws TADfDCApiException {
		String methodName = m_className + "::init";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
	
		initInt();
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_READY);
		setProgress(0);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}

	/**
	 * Hook for subclass set-up; a TADfDCApiException thrown here propagates out of the
	 * constructor.
	 */
	protected void initInt() throws TADfDCApiException {
		// to be overridden by sub class	
	}
	
	protected void setState(IDataLoader.LOADER_STATE state) {
		this.m_state = state;
	}
	
	protected void incrementWarnings() {
		m_warningCount++;
	}

	protected void incrementErrors() {
		m_errorCount++;
	}
	
	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#getName()
	 */
	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * Start load operation.
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#start()
	 */
	@Override
	public void start() {
		String methodName = m_className + "::start";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_STARTED);
		
		// A TADfDCApiException from any of the three hooks skips the remaining ones; unchecked
		// exceptions are not caught and leave the state at STARTED.
		try {
			preLoad();
			startInt();
			postLoad();
		}catch (TADfDCApiException e) {
			m_logger.error( m_msgUtil.getMessage("CTGCP0005E"));
			setState(IDataLoader.LOADER_STATE.LOADER_STATE_FAILED);
		}

		// If the load has not been marked as failed,
		// and no warning or errors occurred,
		// then mark as succeeded and update progress.
		//
		if (getState() != IDataLoader.LOADER_STATE.LOADER_STATE_FAILED) {
			// Example: two warnings and no errors give PARTIAL_SUCCESS, with progress left where
			// incrementProgress put it; only a run with no warnings or errors forces progress to
			// 100.
			if (m_warningCount == 0 && m_errorCount == 0) {
				setState(IDataLoader.LOADER_STATE.LOADER_STATE_DONE);
				setProgress(100);
			} else {
				setState(IDataLoader.LOADER_STATE.LOADER_STATE_PARTIAL_SUCCESS);
			}
		}
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}

	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#stop()
	 */
	@Override
	public void stop() {
		String methodName = m_className + "::stop";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		
		try {
			stopInt();
		} catch(TADfDCApiException e) {
			m_logger.error( m_msgUtil.getMessage("CTGCP0006E"));
		}
		// STOPPED is set even when stopInt failed; that failure is only logged.
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_STOPPED);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}

	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#pause()
	 */
	@Override
	public void pause() {
		String methodName = m_className + "::pause";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		try {
			pauseInt();
		}catch (TADfDCApiException e){
			m_logger.error( m_msgUtil.getMessage("CTGCP0007E"));
		}
		// PAUSED is set even when pauseInt failed.
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_PAUSED);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
	}

	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#resume()
	 */
	@Override
	public void resume() {
		String methodName = m_className + "::resume";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);

		try {
			resumeInt();
		}catch (TADfDCApiException e) {
			m_logger.error( m_msgUtil.getMessage("CTGCP0008E"));
		}
		// RESUMED is set even when resumeInt failed.
		setState(IDataLoader.LOADER_STATE.LOADER_STATE_RESUMED);

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);		
	}
	
	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#isActive()
	 */
	@Override
	public boolean isActive() {
		// Finished states and PAUSED are inactive; every other state, such as READY, STARTED or
		// RESUMED, counts as active.
		if( m_state == IDataLoader.LOADER_STATE.LOADER_STATE_DONE ||
			m_state == IDataLoader.LOADER_STATE.LOADER_STATE_STOPPED ||
			m_state == IDataLoader.LOADER_STATE.LOADER_STATE_FAILED ||
			m_state == IDataLoader.LOADER_STATE.LOADER_STATE_PARTIAL_SUCCESS ||
			m_state == IDataLoader.LOADER_STATE.LOADER_STATE_PAUSED ) {
			return false;
		}
		
		return true;
	}

	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#getState()
	 */
	@Override
	public IDataLoader.LOADER_STATE getState() {
		String methodName = m_className + "::getStatus";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		return m_state;
	}

	/**
	 * @see com.ibm.tadfdc.data.loaders.common.ITADFDCLoadUnit#getProgress()
	 */
	@Override
	public int getProgress() {
		String methodName = m_className + "::getProgress";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
		return m_progress;
	}
		
	protected void startInt() throws TADfDCApiException {
		// to be override by subclasses
	}

	protected void stopInt() throws TADfDCApiException {
		// to be override by subclasses
	}

	protected void pauseInt() throws TADfDCApiException {
		// to be override by subclasses
	}

	protected void resumeInt() throws TADfDCApiException {
		// to be override by subclasses
	}
	
	protected void preLoad() throws TADfDCApiException {
		// to be overridden by sub class
	}

	protected void postLoad() throws TADfDCApiException {
		// to be overridden by sub class
	}

	protected void setProgressTarget(int target){
		this.m_progressTarget = target;
	}
	
	protected void setProgress(int progress){
		this.m_progress = progress;
	}
	
	protected void incrementProgress(){
		this.m_currentProgress++;
		// Integer division truncates: with a target of 3, one call gives 33 and three give 100. A
		// target left at 0 throws ArithmeticException, and setProgressTarget does not reset the
		// counter, so it counts every call since construction.
		this.m_progress = (m_currentProgress * 100) / m_progressTarget;
	}
	
}
