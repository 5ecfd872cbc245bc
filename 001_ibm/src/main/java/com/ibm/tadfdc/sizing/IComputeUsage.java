package com.ibm.tadfdc.sizing;

import com.ibm.tadfdc.common.TADfDCApiException;

import java.util.Collection;

/**
 * <p>
 * Description: This is the Interface to analyze the existing workloads
 * </p>
 */
public interface IComputeUsage
{
    // Calculate the cpu usage for each vm (virtual compute elements specified) or for the Host (host compute elements specified)
    public boolean computeCPUUsage( String computeId,
                                    String computeType,
                                    String analysisType,
                                    Collection<Integer> vmList,
                                    Collection<Integer> hostList )
                                                                  throws TADfDCApiException;

    /**
     * Same as the five-argument form, but without a host list. computeId is a String in all
     * compute methods, while the edit methods take an int id.
     */
    public boolean computeCPUUsage( String computeId,
                                    String computeType,
                                    String analysisType,
                                    Collection<Integer> vmList )
                                                                throws TADfDCApiException;

    // Compute the memory usage for the VM's specified in the list
    public boolean computeMemoryUsage( String computeId,
                                       String computeType,
                                       String analysisType,
                                       Collection<Integer> vmList,
                                       Collection<Integer> hostList )
    throws TADfDCApiException;

    /**
     * Same as the five-argument form, but without a host list.
     */
    public boolean computeMemoryUsage( String computeId,
                                       String computeType,
                                       String analysisType,
                                       Collection<Integer> vmList )
    throws TADfDCApiException;

    // Compute the storage usage for the VM's specified in the list
    public boolean computeStorageUsage( String computeId,
                                        String computeType,
                                        String analysisType,
                                        Collection<Integer> vmList,
                                        Collection<Integer> hostList  )
    throws TADfDCApiException;

    /**
     * Same as the five-argument form, but without a host list.
     */
    public boolean computeStorageUsage( String computeId,
                                        String computeType,
                                        String analysisType,
                                        Collection<Integer> vmList )
    throws TADfDCApiException;

    // Compute the network usage for the VM's specified in the list
    public boolean computeNetworkUsage( String computeId,
                                        String computeType,
                                        String analysisType,
                                        Collection<Integer> vmList,
                                        Collection<Integer> hostList  )
    throws TADfDCApiException;

    /**
     * Same as the five-argument form, but without a host list.
     */
    public boolean computeNetworkUsage( String computeId,
                                        String computeType,
                                        String analysisType,
                                        Collection<Integer> vmList )
    throws TADfDCApiException;

    // Edit the CPU usage for the VM specified
    public void editCPUUsage( int computeId,
                              double cpuUsage,
                              Collection<String> timeInterval )
                                                               throws TADfDCApiException;

    // Edit the Memory usage for the VM specified
    public void editMemoryUsage( int computeId,
                                 double memUsage,
                                 Collection<String> timeInterval )
                                                                  throws TADfDCApiException;

    // Edit the Storage usage for the VM specified
    public void editStorageUsage( int computeId,
                                  Double storageUsage[],
                                  Collection<String> timeInterval )
                                                                   throws TADfDCApiException;

    // Edit the network usage for the VM specified
    public void editNetworkUsage( int computeId,
                                  Double networkUsage[],
                                  Collection<String> timeInterval )
                                                                   throws TADfDCApiException;

    /**
     * Start and end times are passed as plain strings. This interface does not fix their format.
     */
    public void setTime( String startTime,
                         String endTime )
                                         throws TADfDCApiException;

    /**
     * Takes the same computeId, computeType and analysisType as the compute methods, plus a metric
     * name in place of the id lists.
     */
    public boolean calculateVariance(String computeId,
                         String computeType,
                         String analysisType,
                         String metricName)
    throws TADfDCApiException;
}
