package com.ibm.sunset.common.globalization.Server;

import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 
 * This class loads the localized messages from the properties files
 */
public class TADfDCMessageUtil {
	
	// The localized messages are stored in a ResourceBundle
	private ResourceBundle resourceBundle;
	
	/**
	 * This is the constructor for the class. Internally it creates a
	 * ResourceBundle of messages for a specified resource name and locale.
	 */
	public TADfDCMessageUtil(String messageResource, Locale locale) throws TADfDCConfigurationException{
		
		try {
			resourceBundle = ResourceBundle.getBundle(messageResource, locale);
		} catch (MissingResourceException e) {
			throw new TADfDCConfigurationException("CTGCP0179E", "Resource not found in classpath : " + messageResource, e);
		}
	}

	/**
	 * This method accepts a messageid as a string and
	 * extracts the message from the ResourceBundle
	 * matching the messageid.
	 * 
	 * @param messageId        Message ID
	 */	
	public String getMessage(String messageId){
		String message = null;
		
		try {
			if(messageId!=null){
				message= resourceBundle.getString(messageId);
			}else{
				return null;
			}
		}catch(MissingResourceException mre) {
			message=messageId + ":<null>";
		}
		return message;
	}

	/**
	 * This method accepts a messageId as a string and 
	 * extracts the message with the matching messageId
	 * from the ResourceBundle. After extracting the message, 
	 * this method will format the message using the substitution
	 * parameters.
	 *
	 * @param messageId         Message ID
	 * @param substitutionsList Substitution Parameters
	 */
	public String getMessage(String messageId, Object[] substitutionsList){
		String message = null;
		
		try {
			if(messageId!=null){
				message= resourceBundle.getString(messageId);
				message = MessageFormat.format(message,substitutionsList);
			}else{
				return null;
			}
		}catch(MissingResourceException mre) {
			message=messageId + ":<null>";
		}
		return message;
	}
	
	// Manual test entry point
	public static void main(String[] args) throws Exception{
		TADfDCMessageUtil m =new TADfDCMessageUtil("ResourceBundle",Locale.JAPANESE);
		String str=m.getMessage("test");
		System.out.println(str);
	}
}
