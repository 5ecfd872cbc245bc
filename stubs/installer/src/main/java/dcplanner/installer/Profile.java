/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A profile: install location, common user data, user data per offering id, installed offerings and features. */
public class Profile implements IProfile {
	private final String m_id;
	private final String m_installLocation;
	private final Map<String, String> m_userData = new LinkedHashMap<String, String>();
	private final Map<String, Map<String, String>> m_offeringData = new LinkedHashMap<String, Map<String, String>>();
	private final Map<Offering, List<Feature>> m_installed = new LinkedHashMap<Offering, List<Feature>>();

	public Profile(String id, String installLocation) {
		m_id = id;
		m_installLocation = installLocation;
	}

	public String getId() {
		return m_id;
	}

	public String getOfferingUserData(String key, String offeringId) {
		Map<String, String> data = m_offeringData.get(offeringId);
		return data == null ? null : data.get(key);
	}

	public void setOfferingUserData(String key, String value, String offeringId) {
		Map<String, String> data = m_offeringData.get(offeringId);
		if (data == null) {
			data = new LinkedHashMap<String, String>();
			m_offeringData.put(offeringId, data);
		}
		data.put(key, value);
	}

	public Map<String, String> getOfferingUserData(String offeringId) {
		Map<String, String> data = m_offeringData.get(offeringId);
		return data == null ? new LinkedHashMap<String, String>() : data;
	}

	public String getUserData(String key) {
		return m_userData.get(key);
	}

	public void setUserData(String key, String value) {
		m_userData.put(key, value);
	}

	public void removeUserData(String key) {
		m_userData.remove(key);
	}

	public Map<String, String> getUserData() {
		return m_userData;
	}

	public String getInstallLocation() {
		return m_installLocation;
	}

	public IOffering[] getInstalledOfferings() {
		return m_installed.keySet().toArray(new IOffering[0]);
	}

	/** Records the offering as installed with the given features (replacing an installed one of the same id). */
	public void install(Offering offering, List<Feature> features) {
		uninstall(offering.getId());
		m_installed.put(offering, new ArrayList<Feature>(features));
	}

	public void uninstall(String offeringId) {
		m_installed.keySet().removeIf(o -> o.getId().equals(offeringId));
	}

	public Offering findInstalled(String offeringId) {
		for (Offering offering : m_installed.keySet()) {
			if (offering.getId().equals(offeringId)) {
				return offering;
			}
		}
		return null;
	}

	public List<Feature> getInstalledFeatures(String offeringId) {
		Offering offering = findInstalled(offeringId);
		return offering == null ? new ArrayList<Feature>() : m_installed.get(offering);
	}
}
