/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.UserDataValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The agent: defaults of common user data, and the validators an offering's metadata declares, each for some keys
 * of the offering's user data or of the common data. A validation runs every validator that reads one of the keys
 * given, as the host does: init with the session, shouldSkipValidation, validateUserData.
 */
public class Agent implements IAgent {
	private static final class Declared {
		final String m_className;
		final String m_offeringId;
		final List<String> m_keys;

		Declared(String className, String offeringId, String[] keys) {
			m_className = className;
			m_offeringId = offeringId;
			m_keys = Arrays.asList(keys);
		}
	}

	private final Map<String, String> m_commonDefaults = new HashMap<String, String>();
	private final List<Declared> m_validators = new ArrayList<Declared>();
	private Session m_session;
	private boolean m_skipInstall;

	/** Declares a validator of the offering's user data (offeringId) or of common data (offeringId null). */
	public void addValidator(String className, String offeringId, String... keys) {
		m_validators.add(new Declared(className, offeringId, keys));
	}

	public void setCommonDataDefault(String key, String value) {
		m_commonDefaults.put(key, value);
	}

	/** The session whose panel data the validators get. */
	public void setSession(Session session) {
		m_session = session;
	}

	public void setSkipInstall(boolean skipInstall) {
		m_skipInstall = skipInstall;
	}

	public String getOfferingDataDefaultValue(IOffering offering, String key) {
		return ((Offering) offering).getUserDataDefault(key);
	}

	public String getCommonDataDefaultValue(String key) {
		return m_commonDefaults.get(key);
	}

	public IFeature[] getInstalledFeatures(IProfile profile, IOffering offering) {
		return ((Profile) profile).getInstalledFeatures(offering.getIdentity().getId()).toArray(new IFeature[0]);
	}

	public IOffering findInstalledOffering(IProfile profile, IIdentity identity) {
		return ((Profile) profile).findInstalled(identity.getId());
	}

	public IStatus validateOfferingUserData(IOffering offering, Map userData) {
		return validate(offering.getIdentity().getId(), userData);
	}

	public IStatus validateCommonData(Map commonData) {
		return validate(null, commonData);
	}

	public boolean isSkipInstall() {
		return m_skipInstall;
	}

	private IStatus validate(String offeringId, Map data) {
		for (Declared declared : m_validators) {
			boolean reads = false;
			for (String key : declared.m_keys) {
				reads |= data.containsKey(key);
			}
			if (!reads || (offeringId == null ? declared.m_offeringId != null : !offeringId.equals(declared.m_offeringId))) {
				continue;
			}
			UserDataValidator validator = (UserDataValidator) Installer.newInstance(declared.m_className);
			validator.init(m_session);
			if (validator.shouldSkipValidation(data)) {
				continue;
			}
			IStatus status = validator.validateUserData(data);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}
}
