/*
 * Holds one field name and its list of string values.
 */
package com.ibm.sunset.analytics.server.misc;

import java.util.ArrayList;

public class Clause {
	public String field;
	public ArrayList<String> values;
}
