/*
 * Typed access to named configuration items: integer, long and string getters with matching
 * setters, plus a listing of every item name; DefaultConfigRepository implements it over a
 * Properties object.
 */
package com.ibm.tadfdc.data.util.common;

import com.ibm.tadfdc.common.TADfDCApiException;

public interface IConfiguration {
  
  public int getIntValue(final String item) throws TADfDCApiException;
  
  public void setIntValue(final String item, final int value) throws TADfDCApiException;  
  
  public long getLongValue(final String item) throws TADfDCApiException;
  
  public void setLongValue(final String item, final long value) throws TADfDCApiException;
  
  public String getStringValue(final String item) throws TADfDCApiException;
 
  public void setStringValue(final String item, final String value) throws TADfDCApiException;
  
  public String[] getConfigurationItems();
}
