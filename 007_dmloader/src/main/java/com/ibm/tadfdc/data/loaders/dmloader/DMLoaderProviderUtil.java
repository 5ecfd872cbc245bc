/*
 * Finds the REST provider labelled DM_LOADER_PROVIDER in the provider registry and keeps it in
 * loaderProvider. locateDMLoaderProvider must run before the getters; until it finds a match, the
 * URL, username and password getters all return null.
 */
package com.ibm.tadfdc.data.loaders.dmloader;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;
import com.ibm.tivoli.rest.provider.DefaultProviderRegistryFactory;
import com.ibm.tivoli.rest.provider.IProvider;
import com.ibm.tivoli.rest.provider.ProviderRegistryFactory;
import com.ibm.tivoli.rest.provider.RestProvider;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class used to find the registered Rest provider
 * 
 * 
 */
public class DMLoaderProviderUtil {
	protected String m_className;
	protected TADfDCMessageUtil m_msgUtil;
	protected Logger m_logger;
	/**
	 * Data Mart Loader Provider Label
	 */
	public static final String DM_LOADER_PROVIDER = "DM Loader Provider";
	/**
	 * Loader Provider
	 */
	private RestProvider loaderProvider = null;


	/**
	 *
	 * @param logger
	 * @throws TADfDCConfigurationException
	 */
	public DMLoaderProviderUtil(Logger logger)
			throws TADfDCConfigurationException {
		m_className = this.getClass().getName();
		m_logger = logger;
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
	}

	/**
	 * Retrieves the Data Mart Loader Provider
	 */
	public void locateDMLoaderProvider() {
		String methodName = m_className + "::locateDMLoaderProvider";
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY")
				+ ": " + methodName);

		// Each missing level (factory, then provider list) is logged rather than thrown, so a
		// failed lookup leaves loaderProvider as it was.
		ProviderRegistryFactory fact = DefaultProviderRegistryFactory
				.getInstance();
		if (fact != null) {
			List<IProvider> providers = fact.getProviderRegistry().getProviders();
			if (providers != null) {
				for (int i = 0; i < providers.size(); i++) {
					IProvider p = providers.get(i);
					if (p != null) {
						// Entries that are not RestProvider are skipped, since only RestProvider
						// has a label to compare.
						if( p instanceof RestProvider)
						{
							RestProvider rp = (RestProvider) p;

							// Calling equals on the constant keeps a null label from throwing.
							if (DM_LOADER_PROVIDER.equals(rp.getProviderLabel())) {
								m_logger.debug(m_msgUtil
										.getMessage("BASE_MSG_FOUND")
										+ ": ProviderRegistry provider "
										+ DM_LOADER_PROVIDER);
								loaderProvider = rp;
								// The first matching provider wins; later ones with the same label
								// are ignored.
								break;
							}
						}
					}
				}
			} else {
				m_logger.debug(m_msgUtil
						.getMessage("BASE_ERR_NOT_FOUND")
						+ ": ProviderRegistry providers ");

			}
		} else {
			m_logger.debug(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND")
					+ ": ProviderRegistryFactory");
		}

		// loaderProvider is not cleared at the start, so a repeat call that finds nothing keeps
		// the provider an earlier call found, and this message is not logged then.
		if (loaderProvider == null) {
			m_logger.debug(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND")
					+ ": ProviderRegistry provider " + DM_LOADER_PROVIDER);
		}

		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": "
						+ methodName);

	}

	/**
	 * Retrieves the base Rest URL of the registered Loader Provider,
	 * ending with "/"
	 * 
	 * @return string
	 */
	public String getProviderBaseURL() {
		String url = null;
		if (loaderProvider != null) {
			url = loaderProvider.getProviderBaseURL();
			// Adds a trailing slash so that callers can append a path directly, for example "base"
			// becomes "base/".
			if (!url.endsWith("/")) {
				url += "/";
			}
			m_logger.debug("Rest URL: " + url);
		}
		return url;
	}

	/**
	 * Retrieves the username associated with the Loader Provider
	 * 
	 * @return string
	 */
	public String getProviderUsername() {
		// null when no provider has been located.
		return loaderProvider != null ? loaderProvider.getProviderUsername() : null;
	}

	/**
	 * Retrieves the password associated with the Loader Provider
	 * 
	 * @return string
	 */
	public String getProviderPassword() {
		return loaderProvider != null ? loaderProvider.getProviderPassword() : null;
	}
}
