/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.agent.core.api.ICustomPanelData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page of the host's wizard. The host calls createControl, shouldSkip, setInitialData when the page is shown, and
 * performFinish at the end; the page tells its state with setPageComplete, setMessage and setErrorMessage, which
 * the host shows above the page.
 */
public abstract class CustomPanel {
	private final String m_name;
	private ICustomPanelData m_data;
	private Control m_control;
	private boolean m_pageComplete = true;
	private String m_errorMessage;
	private String m_message;
	private Runnable m_onChange;

	public CustomPanel(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public ICustomPanelData getCustomPanelData() {
		return m_data;
	}

	/** Called by the host before any other call. */
	public void setCustomPanelData(ICustomPanelData data) {
		m_data = data;
	}

	/** Called by the host: run whenever the page's state (completion, messages) changes. */
	public void setChangeListener(Runnable onChange) {
		m_onChange = onChange;
	}

	public abstract void createControl(Composite parent);

	public abstract IStatus performFinish(IProgressMonitor monitor);

	public void setInitialData() {
	}

	public boolean shouldSkip() {
		return false;
	}

	public void setControl(Control control) {
		m_control = control;
	}

	public Control getControl() {
		return m_control;
	}

	public void setPageComplete(boolean complete) {
		m_pageComplete = complete;
		changed();
	}

	public boolean isPageComplete() {
		return m_pageComplete;
	}

	public void setErrorMessage(String message) {
		m_errorMessage = message;
		changed();
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}

	/** The host shows the message as it is; the type (IMessageProvider.NONE, INFORMATION, WARNING, ERROR) is not shown. */
	public void setMessage(String message, int type) {
		m_message = message;
		changed();
	}

	public String getMessage() {
		return m_message;
	}

	private void changed() {
		if (m_onChange != null) {
			m_onChange.run();
		}
	}
}
