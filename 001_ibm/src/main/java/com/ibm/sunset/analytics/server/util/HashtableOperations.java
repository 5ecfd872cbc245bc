/*
 * Set-style operations over raw Hashtables, each building and returning a new table so that A and
 * B are left unchanged. union, combine and intersection first reset one shared static flag. union
 * and intersection then clear it when a key appears in both tables, and isOperationSuccess reports
 * it afterwards. The flag is global, so it must be read right after the call, before any other
 * call from any thread. minus never touches the flag, and combine never clears it.
 */
package com.ibm.sunset.analytics.server.util;

import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableOperations {
	/**
	 * TADfDC Logger reference
	 */
    private static    TADfDCLogger m_logger   = TADfDCLogger.getLogger("Analytics");
	/**
	 * Shared by every caller: true after a reset, and false once union or intersection meets a key
	 * present in both inputs.
	 */
	private static boolean operationSuccess=true;

	/**
	 * Copies all of A, then adds each entry of B, so B's value wins for a shared key. Example: A
	 * {k:1, x:2} and B {k:3} give {k:3, x:2} and leave the flag false.
	 */
	public static Hashtable union(Hashtable A, Hashtable B) {

		operationSuccess=true;

		m_logger.debug(HashtableOperations.class, "__BEGIN union __");

		Hashtable temp = new Hashtable();

		temp.putAll(A);

		Enumeration e = B.keys();
		while (e.hasMoreElements()) {
			Object hashKey = e.nextElement();

			if (temp.containsKey(hashKey)) {
				// conflict occurs. Both hashtables have an entry for the same key.
				// The entry from A is dropped and replaced by the one from B.
				m_logger.warn(HashtableOperations.class, "Conflict occured, removing entry for key = " + hashKey);	
				m_logger.warn(HashtableOperations.class, "Warning : union : Conflict occured, removing entry for key " + hashKey);
				temp.remove(hashKey);
				// A single shared key is enough to make the whole call report failure.
				operationSuccess=false;
			}

			temp.put(hashKey, B.get(hashKey));
		}
		m_logger.debug(HashtableOperations.class, "__END union __");

		return temp;
	}


	/**
	 * Both Hashtables must have Array Lists as values
	 * 
	 * Combine method combines two Hashtables, entries with same key are not removed
	 * Elements of array lists are combined if key is same
	 */

	public static Hashtable combine(Hashtable A, Hashtable B) {

		// combine clears nothing after this reset, so isOperationSuccess reports true after any
		// combine call that returns normally.
		operationSuccess=true;

		m_logger.debug(HashtableOperations.class, "__BEGIN combine __");
		Hashtable temp = new Hashtable();

		ArrayList<String[]> hashValueA = null;
		ArrayList<String[]> hashValueB = null;
		ArrayList<String[]> hashValue = null;

		temp.putAll(A);

		Enumeration e = B.keys();
		while (e.hasMoreElements()) {
			Object hashKey = e.nextElement();

			if (A.containsKey(hashKey)) {

				// conflict occurs. Two enteries in both hashtables have same key
				// so add entry for 1 key

				hashValue = new ArrayList<String[]>();
				// Both values are cast to ArrayList, so a shared key whose value is of another
				// type throws ClassCastException.
				hashValueA = (ArrayList) A.get(hashKey);
				hashValueB = (ArrayList) B.get(hashKey);

				// B's elements go first, then A's. Example: A {k:[a1]} and B {k:[b1, b2]} give
				// k:[b1, b2, a1].
				for(int i=0;i<hashValueB.size();i++){
					hashValue.add(hashValueB.get(i));
				}

				for(int i=0;i<hashValueA.size();i++){
					hashValue.add(hashValueA.get(i));
				}

				// Replaces the value copied from A by putAll, so a shared key ends up with one
				// merged list.
				temp.put(hashKey, hashValue);
			}else{
				temp.put(hashKey, B.get(hashKey));
			}

		}
		m_logger.debug(HashtableOperations.class, "__END combine __");

		return temp;
	}



	/**
	 * Keeps only the keys found in both tables, with B's values. Every kept key also clears the
	 * flag, so the flag stays true only when the result is empty. Example: A {k:1, x:2} and B
	 * {k:5} give {k:5}, with the flag false.
	 */
	public static Hashtable intersection(Hashtable A, Hashtable B) {
		m_logger.debug(HashtableOperations.class, "__BEGIN intersection __");

		operationSuccess=true;

		Hashtable temp = new Hashtable();
		Enumeration e = A.keys();
		while (e.hasMoreElements()) {
			Object hashKey = e.nextElement();
			if (B.containsKey(hashKey)) {
				// key present in both hashtables; the value from B is kept
				m_logger.warn(HashtableOperations.class, "Conflict occured, removing entry for key = " + hashKey);
				m_logger.warn(HashtableOperations.class, "Warning : inersection :  Conflict occured, removing entry for key " + hashKey);
				temp.put(hashKey, B.get(hashKey));
				operationSuccess=false;
			}
		}
		m_logger.debug(HashtableOperations.class, "__END intersection __");

		return temp;
	}



	/**
	 * Keeps the entries of A whose key is absent from B, with A's values. Keys are read as String,
	 * so a non-String key in A throws ClassCastException.
	 */
	public static Hashtable minus(Hashtable A, Hashtable B) {

		m_logger.debug(HashtableOperations.class, "__BEGIN minus __");
		Hashtable temp = new Hashtable();
		Enumeration<String> e = A.keys();

		while (e.hasMoreElements()) {
			String hashKey = e.nextElement();
			if (!(B.containsKey(hashKey)))
				temp.put(hashKey, A.get(hashKey));
		}
		m_logger.debug(HashtableOperations.class, "__END minus __");
		return temp;

	}


	/**
	 * Demo: A and B share keys A1 and A2, so the union prints B's lists, for example "A1 : [B11,
	 * B12]", in the Hashtable's own key order.
	 */
	public static void main(String[] args){
		Hashtable<String, ArrayList<String>> A = new Hashtable<String, ArrayList<String>>();
		Hashtable<String, ArrayList<String>> B = new Hashtable<String, ArrayList<String>>();
		Hashtable<String, ArrayList<String>> C = new Hashtable<String, ArrayList<String>>();

		ArrayList<String> k = new ArrayList<String>();
		k.add("A11");
		k.add("A12");
		A.put("A1", k);

		k = new ArrayList<String>();
		k.add("A21");
		k.add("A22");
		A.put("A2", k);


		k = new ArrayList<String>();
		k.add("B11");
		k.add("B12");
		B.put("A1", k);

		k = new ArrayList<String>();
		k.add("B21");
		k.add("B22");
		B.put("A2", k);


		C = HashtableOperations.union(A, B);


		Enumeration<String> e = C.keys();
		String key;
		while(e.hasMoreElements()){
			key=e.nextElement();
			System.out.println(key+" : " + C.get(key) );
		}



	}
	
	/**
	 * Only meaningful right after a union, combine or intersection call, and before any other call
	 * resets the flag.
	 */
	public static boolean isOperationSuccess(){
		return operationSuccess;
	}


}
