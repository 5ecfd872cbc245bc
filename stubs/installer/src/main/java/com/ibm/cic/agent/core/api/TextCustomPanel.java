/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.agent.core.api;

/** A console panel: the host asks shouldSkip(), then perform() reads the answers from the terminal. */
public abstract class TextCustomPanel {
	private final String m_name;
	private ICustomPanelData m_data;

	public TextCustomPanel(String name) {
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

	public abstract void perform();

	public boolean shouldSkip() {
		return false;
	}
}
