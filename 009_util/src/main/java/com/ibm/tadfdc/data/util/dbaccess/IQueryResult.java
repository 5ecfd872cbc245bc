/*
 * Gives access to a query's ResultSet and releases it through dispose.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import java.sql.ResultSet;

public interface IQueryResult {
    public ResultSet getResultSet();
    public void dispose() throws TADFDCDBException;
}
