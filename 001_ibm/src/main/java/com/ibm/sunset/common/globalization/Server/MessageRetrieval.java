package com.ibm.sunset.common.globalization.Server;

/**
 * This class is the main method used to retrieve a message using its
 * message code.
 */
public class MessageRetrieval {

    /**
     * This is the main method that acts as starting point of execution of this
     * class. 
     */
    public static void main(String[] args) {

    	int status = 0;
    	String messageId = null;
        if (args.length != 1) {
            System.out.println("Incorrect number of arguments. This program can have at max one argument"); 
            status = 1;
            System.exit(Math.abs(status));
        }
        if (args.length == 1) {
            messageId = args[0];
        }
        try {
            AnalyticsInternationalization.printValue(messageId);
        }
        catch (Exception e1) {            
            System.out.println("Exception caught");
            System.out.println("Message : " + e1.getMessage());
        }
        System.exit(Math.abs(status));
    }
}
