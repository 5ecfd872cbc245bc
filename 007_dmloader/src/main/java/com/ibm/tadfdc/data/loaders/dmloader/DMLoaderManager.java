package com.ibm.tadfdc.data.loaders.dmloader;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.loaders.common.AbstractLoaderManager;
import com.ibm.tadfdc.data.loaders.common.ITADFDCLoader;

/**
 *
 *
 *This class Extends AbstractLoaderManager and is used to make instance of DMLoader based on condition
 */
public class DMLoaderManager extends AbstractLoaderManager {

	/**
	 *
	 * @throws TADfDCConfigurationException
	 * @throws TADfDCApiException
	 */
	public DMLoaderManager() throws TADfDCConfigurationException,
			TADfDCApiException {
		super(IDMLoaderConstants.LOADER_NAME_DMLOADER);

	}

	/**
	 * @return loader instance, created with the load options when a load type is set
	 * @throws TADfDCApiException
	 */
	protected ITADFDCLoader getLoaderInstance() throws TADfDCApiException {

		try {
			// A null or empty load type uses the name-only constructor, so the entity selection
			// and clean-up option are not passed on.
			if (m_loadType != null && m_loadType.length() > 0) {
				return new DMLoader(IDMLoaderConstants.LOADER_NAME_DMLOADER,
						m_entityType, m_entityNames, m_loadType, m_cleanDataMart);

			}else {
				return new DMLoader(IDMLoaderConstants.LOADER_NAME_DMLOADER);
			}
		} catch (TADfDCConfigurationException e) {
			// The exception is rewrapped, keeping the original error code, message and data.
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e,
					e.getData());

		}

	}

}
