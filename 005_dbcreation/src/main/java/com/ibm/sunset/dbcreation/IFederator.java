package com.ibm.sunset.dbcreation;

import com.ibm.tadfdc.common.TADfDCApiException;

/**
 * IFederator: interface for federation
 */
public interface IFederator {
    /**
     * configureFederationServer: configure [in DB2 database] federation object to map
     * data sources
     * @throws TADfDCApiException 
     */
    public void configureFederationServer(boolean dbamode) throws TADfDCApiException;
    
    /**
     * updateFederationServer: update a federation server object with user mapping for the data sources 
     * @throws TADfDCApiException 
     */
    public void updateFederationServer(boolean dbamode) throws TADfDCApiException;    
    
    /**
     * addLinks
     * @param links
     */
    public void addLinks(String[] links, boolean dbamode) throws TADfDCApiException;
    
    /**
     * deleteLinks
     * @param links
     */
    public void deleteLinks(String[] links, boolean dbamode) throws TADfDCApiException;
}
