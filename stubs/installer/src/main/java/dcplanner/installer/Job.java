/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A job of a session: what is done (install, update, ...) with which offering and features, in which profile. */
public class Job implements IAgentJob {
	public enum Kind {
		INSTALL, UNINSTALL, UPDATE, ROLLBACK, MODIFY
	}

	private final Kind m_kind;
	private final Offering m_offering;
	private final Profile m_profile;
	private final List<Feature> m_features;

	public Job(Kind kind, Offering offering, Profile profile, Feature... features) {
		m_kind = kind;
		m_offering = offering;
		m_profile = profile;
		m_features = new ArrayList<Feature>(Arrays.asList(features));
	}

	public Offering getOffering() {
		return m_offering;
	}

	public Profile getAssociatedProfile() {
		return m_profile;
	}

	public IFeature[] getFeaturesArray() {
		return m_features.toArray(new IFeature[0]);
	}

	public List<Feature> getFeatures() {
		return m_features;
	}

	public boolean isInstall() {
		return m_kind == Kind.INSTALL;
	}

	public boolean isUninstall() {
		return m_kind == Kind.UNINSTALL;
	}

	public boolean isUpdate() {
		return m_kind == Kind.UPDATE;
	}

	public boolean isRollback() {
		return m_kind == Kind.ROLLBACK;
	}

	public boolean isModify() {
		return m_kind == Kind.MODIFY;
	}

	public String toString() {
		return m_kind.name().toLowerCase() + " " + m_offering + " " + m_features;
	}
}
