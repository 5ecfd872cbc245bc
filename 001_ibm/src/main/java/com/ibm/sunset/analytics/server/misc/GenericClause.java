package com.ibm.sunset.analytics.server.misc;

/**
 * Adds an operator string to a clause's field and values.
 */
public class GenericClause extends Clause {
	public String operator;
}
