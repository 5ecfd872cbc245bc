/*
 * Reduces the utilization rules attached to each server to one capacity ceiling. execute gets a
 * server-to-conditions table from Rules.getAllServers for the utilization rule type. It keeps only
 * conditions whose first two fields read Target.Capacity and Add, and records for each server the
 * largest numeric third field. writeResultInDB then stores that table, calling clearResult for the
 * rule type before the inherited write. execute also empties the lists of the table it reads as it
 * goes.
 */
package com.ibm.sunset.analytics.server.Catchers;

import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UtilizationCatcher extends Catcher {

    /**
     * Matched case-insensitively: values[0] must equal Target.Capacity and values[1] must equal
     * Add.
     */
    public static final String DependentConceptTarget = "Target";
    public static final String DependentTermUtilization =  "Capacity";
    public static final String UtilizationOperator =  "Add";

    public UtilizationCatcher() throws TADfDCApiException {
    }

    public Hashtable<String,ArrayList<String[]>> execute() throws TADfDCApiException {
        m_logger.debug(UtilizationCatcher.class, "__BEGIN UtilizationCatcher.execute __");
        Rules r = null;
        try {
            r = new Rules();
        } catch (TADfDCConfigurationException e) {
            m_logger.error(UtilizationCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
            throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
        }

        Hashtable<String,ArrayList<String[]>> updateHT = new Hashtable<String,ArrayList<String[]>>();
        Hashtable<String,ArrayList<String[]>> ht = r.getAllServers(Utilization_Rule);
        for (Enumeration<String> keys = ht.keys(); keys.hasMoreElements();) {
            String hashKey = keys.nextElement();

            ArrayList<String[]> hashValue = ht.get(hashKey);

            // Walks each list backwards so that removing index i does not shift entries still to
            // be visited.
            for (int i = hashValue.size() - 1; i >= 0; i--) {
                String [] values = hashValue.get(i);
                if (values[0].equalsIgnoreCase(DependentConceptTarget+"."+DependentTermUtilization) &&
                        values[1].equalsIgnoreCase(UtilizationOperator)){

                    ArrayList<String []> Utilization = new ArrayList<String[]>();
                    try{
                        String maxUtilHashValue = values[2];
                        Integer maxUtil = new Integer(maxUtilHashValue);
                        // The entry is removed only after the value parses; a non-numeric value
                        // makes the Integer constructor above throw first, so that entry stays in
                        // the source list and is only logged.
                        hashValue.remove(i);
                        ArrayList<String []> currentUtilization = updateHT.get(hashKey);
                        // Keeps the largest value per server: if the stored value is greater the
                        // new one is skipped, otherwise the new one replaces it. Example: 80 then
                        // 60 leaves 80; 60 then 80 leaves 80; equal values simply overwrite.
                        if (currentUtilization != null && currentUtilization.get(0).length > 0){
                            String currentValue =  currentUtilization.get(0)[0];
                            Integer currentUtil = new Integer(currentValue);
                            if (currentUtil.intValue() > maxUtil.intValue())
                                continue;
                        }
                        // Each server maps to a one-element list holding a one-element array with
                        // the ceiling as text.
                        Utilization.add(new String[] {maxUtilHashValue});
                        updateHT.put(hashKey, Utilization);
                    } catch (NumberFormatException e){
                        m_logger.warn(UtilizationCatcher.class, "Expected utilization value is numeric. However found value as "+values[2]+ " skipping correspoding rule.");
                    }
                }else{
                    // Non-matching conditions are dropped from the source list too.
                    hashValue.remove(i);
                }
            }
        }

        m_logger.debug(UtilizationCatcher.class, "__END UtilizationCatcher.execute__");
        return updateHT;
    }

    public void writeResultInDB(Hashtable<String,ArrayList<String[]>> h, int ruleType) throws TADfDCApiException {
        // clearResult runs before the inherited write for the same rule type, so whatever it
        // removes cannot include rows this call writes.
        clearResult(ruleType);
        super.writeResultInDB(h, ruleType);
    }

    /**
     * Command-line driver that runs execute, prints each server's entries and then stores them.
     */
    public static void main(String[] args) throws Exception {
        UtilizationCatcher m = new UtilizationCatcher();
        Hashtable<String,ArrayList<String[]>> ht = m.execute();
        int ruleType = Utilization_Rule;
        for (Enumeration<String> keys = ht.keys(); keys.hasMoreElements();) {
            String server = keys.nextElement();
            ArrayList<String[]> OS = ht.get(server);
            System.out.print(server + " : ");
            for (int i = 0; i < OS.size(); i++) {
                System.out.println(OS.get(i));
            }
        }
        m.writeResultInDB(ht, ruleType);
    }

}
