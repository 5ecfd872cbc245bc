/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An offering of a repository: id, name, the properties of its metadata, features and user data defaults. */
public class Offering implements IOffering, IIdentity {
	private final String m_id;
	private final String m_name;
	private final Map<String, String> m_properties = new HashMap<String, String>();
	private final List<Feature> m_features = new ArrayList<Feature>();
	private final Map<String, String> m_defaults = new HashMap<String, String>();

	public Offering(String id, String name) {
		m_id = id;
		m_name = name;
	}

	public IIdentity getIdentity() {
		return this;
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public String getProperty(String name) {
		return m_properties.get(name);
	}

	public Offering property(String name, String value) {
		m_properties.put(name, value);
		return this;
	}

	public Offering feature(Feature feature) {
		m_features.add(feature);
		return this;
	}

	public Feature getFeature(String id) {
		for (Feature feature : m_features) {
			if (feature.getId().equals(id)) {
				return feature;
			}
		}
		throw new IllegalArgumentException("The offering " + m_id + " has no feature " + id);
	}

	public Offering userDataDefault(String key, String value) {
		m_defaults.put(key, value);
		return this;
	}

	public String getUserDataDefault(String key) {
		return m_defaults.get(key);
	}

	public String toString() {
		return m_id;
	}
}
