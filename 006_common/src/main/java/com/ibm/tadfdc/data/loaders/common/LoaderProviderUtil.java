package com.ibm.tadfdc.data.loaders.common;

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
 * Utility class to get information necessary to interact with
 * the TADfDC loader provider.  The loader provider contains the
 * necessary information to access TADfDC REST APIs.
 */
public class LoaderProviderUtil {

	protected String m_className;
	protected TADfDCMessageUtil m_msgUtil;
	protected Logger m_logger;
	
	public static final String LOADER_PROVIDER = "ITMSD";
	
	private RestProvider loaderProvider = null;

	/**
	 * Construct LoaderProviderUtil instance.
	 * 
	 * This will create an instance of a TADfDCMessageUtil.  Call
	 * locateLoaderProvider to find the TADfDC loader provider.
	 * 
	 * @param logger - for logging output
	 * @throws TADfDCConfigurationException
	 */
	public LoaderProviderUtil(Logger logger) throws TADfDCConfigurationException {
		m_className = getClass().getName();
		m_logger = logger;
		
		m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
	}
	
	/**
	 * Find TADfDC loader provider.
	 * 
	 * If found save reference to the provider.
	 */
	public void locateLoaderProvider() {
		
		String methodName = m_className + "::locateLoaderProvider";
		
		ProviderRegistryFactory fact = DefaultProviderRegistryFactory.getInstance();
		if (fact != null) {
			List<IProvider> providers = fact.getProviderRegistry().getProviders();
			if (providers != null) {
				for (int i = 0; i < providers.size(); i++) {
					IProvider p = providers.get(i);
					if (p != null && (p instanceof RestProvider)) {
						RestProvider rp = (RestProvider)p;
						if (LOADER_PROVIDER.equals(rp.getProviderId())) {
							m_logger.debug(m_msgUtil.getMessage("BASE_MSG_FOUND") + ": ProviderRegistry provider " + LOADER_PROVIDER);
							loaderProvider = rp;
							break;
						}
					}
				}
			} else {
				m_logger.debug(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND") + ": ProviderRegistry providers ");
			}
		} else {
			m_logger.debug(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND") + ": ProviderRegistryFactory");
		}
		
		if (loaderProvider == null) {
			m_logger.debug(m_msgUtil.getMessage("BASE_ERR_NOT_FOUND") + ": ProviderRegistry provider " + LOADER_PROVIDER);
		}
		
		m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + ": " + methodName);
		
	}
	
	/**
	 * @return the base URL for accessing the TADfDC REST APIs, ending with "/".
	 */
	public String getProviderBaseURL() {
		
		String url = null;
		
		if (loaderProvider != null) {
			url = loaderProvider.getProviderBaseURL();
			if (!url.endsWith("/")) {
				url = url + "/";
			}
			m_logger.debug("Rest URL: " + url);			
		}
		
		return url;
	}
	
	/**
	 * @return the loader provider username
	 */
	public String getProviderUsername() {
		return loaderProvider != null ? loaderProvider.getProviderUsername() : null;
	}

	/**
	 * @return the loader provider password
	 */
	public String getProviderPassword() {
		return loaderProvider != null ? loaderProvider.getProviderPassword() : null;
	}
}
