/*
 * Declares three operations: find benchmark data for a physical server, update a catalog from
 * benchmark data and return a long, and list matched entries as strings.
 */
package com.ibm.sunset.analytics.server.mapper;

import com.ibm.tadfdc.common.TADfDCApiException;

import java.util.List;

public interface IMapper {

	public BenchmarkData findBenchmarkData(PhysicalServerDetails serverDetails)throws TADfDCApiException;

	public long updateCatalog(BenchmarkData data)throws TADfDCApiException;
	
	public List<String> getMatchedEntries();
}
