package com.ibm.sunset.common.globalization.Server;

import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 *
 * Message lookup on Analytics Server
 * 
 */
public class AnalyticsInternationalization {

    /**
     * Look up and format a message for the given locale
     * 
     * @param currentLocale 
     * 
     * @param key - Properties file constants
     */    
	public static String displayValue(final Locale currentLocale, final String key) {
		try {		 
			// A new message utility and bundle lookup happen on every call; nothing is cached
			// between calls.
			final TADfDCMessageUtil msgUtil = new TADfDCMessageUtil("ResourceBundle", currentLocale);
		    String value = msgUtil.getMessage(key);
			// Even with no arguments, the text still goes through MessageFormat. Doubled single
			// quotes collapse to one, and a placeholder like {0} is left as the literal "{0}". A
			// malformed pattern throws IllegalArgumentException, which is not caught here.
			value=MessageFormat.format(value, (Object[]) null);
			return value;
			
		} catch (final TADfDCConfigurationException e) {
			// On configuration failure the key is echoed back instead of throwing, for example
			// "CTGCP0041E:<null>".
			return key+":"+"<null>";
		}
	}

	/**
	 * Format with parameters
	 * 
     * @param currentLocale
     * 
	 * @param key  - Properties file constants
	 * @param params - String parameter array
	 * @return
	 */
	public static String displayValue(final Locale currentLocale,  final String key, final Object[] params) {
		try {
			final TADfDCMessageUtil msgUtil = new TADfDCMessageUtil("ResourceBundle", currentLocale);
			String value = msgUtil.getMessage(key);
			// Only TADfDCConfigurationException is caught; a bad pattern still propagates as
			// IllegalArgumentException.
			value = MessageFormat.format(value, params);
			return value;
		} catch (final TADfDCConfigurationException e) {
			return key+":"+"<null>";
		}
	}
	
	/**
	 * Look up a message for the default user language, unformatted.
	 * 
	 * @param key - property key in message properties file
	 * @return
	 */
	public static String displayValue(final String key) {
		
		// Only the language is used, with no country or variant. If user.language is unset, the
		// Locale constructor throws NullPointerException.
		final Locale currentLocale = new Locale(System.getProperty("user.language"));
		
		try {
			final TADfDCMessageUtil msgUtil = new TADfDCMessageUtil("ResourceBundle", currentLocale);
			// Returned unformatted, so quotes and placeholders reach the caller exactly as written
			// in the bundle.
			final String value = msgUtil.getMessage(key);
			return value;
			
		} catch (final TADfDCConfigurationException e) {
			return key+":"+"<null>";
		}
		
	}
	
	public static void printValue(final String key) {
		
		final Locale currentLocale = new Locale(System.getProperty("user.language"));
		
		try {
			final TADfDCMessageUtil msgUtil = new TADfDCMessageUtil("ResourceBundle", currentLocale);
			final String value = msgUtil.getMessage(key);
			// On configuration failure the key is reported on the error stream.
			System.out.println(value);
		} catch (final TADfDCConfigurationException e) {			
			System.err.println(key+":"+"<null>"+" "+e.getMessage());
		}
	}
	
	/**
	 * Look up and format a message for the default user language.
	 * 
	 * @param key  - Properties file constants
	 * @param params - String parameter array
	 * @return
	 */
	public static String displayValue(final String key, final Object[] params) {
		// Same language-only locale as displayValue(String), so formatting of numbers and dates
		// follows language defaults only.
		final Locale currentLocale = new Locale(System.getProperty("user.language"));
		try {
			final TADfDCMessageUtil msgUtil = new TADfDCMessageUtil("ResourceBundle", currentLocale);
			String value = msgUtil.getMessage(key);
			value = MessageFormat.format(value, params);
			return value;
		} catch (final TADfDCConfigurationException e) {
			return key+":"+"<null>";
		}
	}
	
	/**
	 * just a test
	 * @param args
	 */
	public static void main(String[] args) {
		
		// HashMap does not keep insertion order, so the printed order of the values is not
		// guaranteed.
		final Map<String,Object> m = new HashMap<String,Object>();
		
		m.put("b","b");
		m.put("c","c");
		m.put("a","a");
		
		final Collection<Object> arr = m.values();
		
		final Iterator<Object> iterator = arr.iterator();
		while(iterator.hasNext()){
			final Object object = iterator.next();
			System.out.println(object);
		}
		
	}
	

}
