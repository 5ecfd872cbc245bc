package com.ibm.sunset.analytics.server.util;

import java.util.ArrayList;

/**
 * Static helpers that each build a new ArrayList from two inputs, keeping the order of A and then
 * of B. A and B themselves are never modified.
 */
public class ArrayListOperations {

	/**
	 * Every element of A that B also holds. Example: [x, y, z] and [z, x] give [x, z].
	 */
	public static ArrayList<String> intersection(ArrayList<String> A, ArrayList<String> B) {
		ArrayList<String> temp = new ArrayList<String>();
		for (String s : A) {
			if (B.contains(s) && !temp.contains(s)) {
				temp.add(s);
			}
		}
		return temp;
	}

	/**
	 * Every element of A or B, once. Example: [x, y] and [y, z] give [x, y, z].
	 */
	public static ArrayList<String> union(ArrayList<String> A, ArrayList<String> B) {
		ArrayList<String> temp = new ArrayList<String>();
		for (String s : A) {
			if (!temp.contains(s)) {
				temp.add(s);
			}
		}
		for (String s : B) {
			if (!temp.contains(s)) {
				temp.add(s);
			}
		}
		return temp;
	}
}
