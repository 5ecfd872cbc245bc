package com.ibm.sunset.dbcreation;

import com.ibm.tadfdc.common.TADfDCApiException;

/**
 * IFederationDataSourceConfigurationDelegate: interface for 
 * configuring a federation instance for data source
 */
public interface IFederationDataSourceConfigurationDelegate {
    /** Execute create server command */
    public ICommand executeCreateServer(boolean dbamode) throws TADfDCApiException;
    
    /** Execute update server command */
    public ICommand executeUpdateServer(boolean dbamode) throws TADfDCApiException;
    
    /** Execute delete server command */
    public ICommand executeDeleteServer(boolean dbamode) throws TADfDCApiException;
}
