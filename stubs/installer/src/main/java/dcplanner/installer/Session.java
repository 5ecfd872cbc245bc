/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.ui.api.IAgentUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * One installer session on one profile: the jobs, and what panels, validators and actions get from the host. It
 * adapts to the agent, the UI, the panel data and the profile's jobs.
 */
public class Session implements ICustomPanelData, IAdaptable, IAgentUI, IInvokeContext {
	private final Agent m_agent;
	private final Profile m_profile;
	private final List<Job> m_jobs;
	private FormToolkit m_toolkit;

	public Session(Agent agent, Profile profile, Job... jobs) {
		m_agent = agent;
		m_profile = profile;
		m_jobs = new ArrayList<Job>(Arrays.asList(jobs));
	}

	public Agent getAgent() {
		return m_agent;
	}

	public Profile getProfile() {
		return m_profile;
	}

	public List<Job> getJobs() {
		return m_jobs;
	}

	public IAgentJob[] getAllJobs() {
		return m_jobs.toArray(new IAgentJob[0]);
	}

	public IAgentJob[] getProfileJobs() {
		List<IAgentJob> jobs = new ArrayList<IAgentJob>();
		for (Job job : m_jobs) {
			if (job.getAssociatedProfile() == m_profile) {
				jobs.add(job);
			}
		}
		return jobs.toArray(new IAgentJob[0]);
	}

	public IAgentUI getAgentUI() {
		return this;
	}

	public FormToolkit getFormToolkit() {
		if (m_toolkit == null) {
			m_toolkit = new FormToolkit(Display.getDefault());
		}
		return m_toolkit;
	}

	public <T> T getAdapter(Class<T> adapter) {
		Object value = null;
		if (adapter == IAgent.class) {
			value = m_agent;
		} else if (adapter == IAgentJob[].class) {
			value = getProfileJobs();
		} else if (adapter == ICustomPanelData.class || adapter == IAgentUI.class) {
			value = this;
		}
		return adapter.cast(value);
	}

	/** Replaces ${context:installLocation} by the profile's install location; other variables are refused. */
	public String substituteVariables(String text) throws CoreException {
		String result = text.replace("${context:installLocation}", m_profile.getInstallLocation());
		if (result.contains("${")) {
			throw new CoreException(new Status(IStatus.ERROR, "installer.host", "Unknown variable in " + text));
		}
		return result;
	}
}
