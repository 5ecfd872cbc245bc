/*
 * Marks load units that ITADFDCLoader.addLoadUnit accepts, adding nothing beyond IDataLoader's
 * lifecycle methods.
 */
package com.ibm.tadfdc.data.loaders.common;

public interface ITADFDCLoadUnit extends IDataLoader
{
}
