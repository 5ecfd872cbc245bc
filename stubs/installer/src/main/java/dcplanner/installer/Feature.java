/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;

/** A feature of an offering; it may name a selection expression (class) that decides whether it can be selected. */
public class Feature implements IFeature, IIdentity {
	private final String m_id;
	private final String m_selector;

	public Feature(String id, String selectorClass) {
		m_id = id;
		m_selector = selectorClass;
	}

	public IIdentity getIdentity() {
		return this;
	}

	public String getId() {
		return m_id;
	}

	public String getSelector() {
		return m_selector;
	}

	public boolean equals(Object other) {
		return other instanceof Feature && ((Feature) other).m_id.equals(m_id);
	}

	public int hashCode() {
		return m_id.hashCode();
	}

	public String toString() {
		return m_id;
	}
}
