/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.TextCustomPanel;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * Drives the plug-ins of one session the way the host does: the selection expressions of the features, the
 * validation of a response's user data (silent mode), the console panels, the custom actions (by reflection), and
 * the recording of what the jobs installed. Plug-in classes are loaded by name, as the offering metadata names them.
 */
public class Installer {
	private final Session m_session;
	private final PrintStream m_out;

	public Installer(Session session, PrintStream out) {
		m_session = session;
		m_out = out;
	}

	/** The agent's validators see this session from now on. */
	private void activate() {
		m_session.getAgent().setSession(m_session);
	}

	public static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The plug-in class " + className + " cannot be made", e);
		}
	}

	/** The context of a selection expression for one job. */
	private final class SelectionContext implements ISelectionExpression.EvaluationContext, IAdaptable {
		private final Job m_job;

		SelectionContext(Job job) {
			m_job = job;
		}

		public <T> T getAdapter(Class<T> adapter) {
			Object value = adapter == IAgentJob.class ? m_job : adapter == IProfile.class ? m_job.getAssociatedProfile()
					: adapter == IAgent.class ? m_session.getAgent() : null;
			return adapter.cast(value);
		}
	}

	/** Evaluates the selection expression of each selected feature; a refused feature is left out of its job. */
	public void selectFeatures() {
		activate();
		for (Job job : m_session.getJobs()) {
			for (Feature feature : new ArrayList<Feature>(job.getFeatures())) {
				if (feature.getSelector() != null) {
					ISelectionExpression expression = (ISelectionExpression) newInstance(feature.getSelector());
					IStatus status = expression.evaluate(new SelectionContext(job));
					if (status.isOK()) {
						m_out.println("  feature " + feature + ": selectable");
					} else {
						job.getFeatures().remove(feature);
						m_out.println("  feature " + feature + " left out: " + status.getMessage());
					}
				}
			}
			m_out.println("  job: " + job);
		}
	}

	/**
	 * Silent mode: stores the response's user data of the offering and its common data in the profile as it reads
	 * them, then validates them. Returns the first refusal, or OK.
	 */
	public IStatus applyResponse(Offering offering, Map<String, String> offeringData, Map<String, String> commonData) {
		activate();
		for (Map.Entry<String, String> entry : offeringData.entrySet()) {
			m_session.getProfile().setOfferingUserData(entry.getKey(), entry.getValue(), offering.getId());
		}
		for (Map.Entry<String, String> entry : commonData.entrySet()) {
			m_session.getProfile().setUserData(entry.getKey(), entry.getValue());
		}
		IStatus status = m_session.getAgent().validateOfferingUserData(offering, offeringData);
		if (status.isOK()) {
			status = m_session.getAgent().validateCommonData(commonData);
		}
		m_out.println("  response " + (status.isOK() ? "accepted" : "refused: " + status.getMessage()));
		return status;
	}

	/** Shows each console panel that is not skipped in the terminal. */
	public void runConsolePanels(String... classNames) {
		activate();
		for (String className : classNames) {
			TextCustomPanel panel = (TextCustomPanel) newInstance(className);
			panel.setCustomPanelData(m_session);
			if (panel.shouldSkip()) {
				m_out.println("  console panel " + panel.getName() + ": skipped");
				continue;
			}
			m_out.println("  console panel " + panel.getName() + ":");
			m_out.flush();
			panel.perform();
			m_out.println("  console panel " + panel.getName() + ": done");
		}
	}

	/**
	 * Runs a custom action: run(IInvokeContext, String[], PrintWriter), or run(IInvokeContext, String[]) where that
	 * is the action's only form. Returns the exception the action ended with, or null.
	 */
	public Throwable runAction(String className, String... args) {
		activate();
		Object action = newInstance(className);
		PrintWriter out = new PrintWriter(m_out, true);
		try {
			Method run;
			try {
				run = action.getClass().getMethod("run", IInvokeContext.class, String[].class, PrintWriter.class);
				run.invoke(action, m_session, args, out);
			} catch (NoSuchMethodException e) {
				run = action.getClass().getMethod("run", IInvokeContext.class, String[].class);
				run.invoke(action, m_session, args);
			}
			m_out.println("  action " + simpleName(className) + " " + String.join(" ", args) + ": done");
			return null;
		} catch (InvocationTargetException e) {
			m_out.println("  action " + simpleName(className) + " " + String.join(" ", args) + ": failed with "
					+ e.getCause());
			return e.getCause();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("The action " + className + " has no run method", e);
		}
	}

	/** Records in the profile what the jobs did. */
	public void commit() {
		for (Job job : m_session.getJobs()) {
			if (job.isUninstall()) {
				job.getAssociatedProfile().uninstall(job.getOffering().getId());
			} else {
				job.getAssociatedProfile().install(job.getOffering(), job.getFeatures());
			}
		}
	}

	private static String simpleName(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
