/*
 * Log4j factory that getLogger passes so that a logger created for a new name is a TADfDCLogger.
 */
package com.ibm.tadfdc.common.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class TADfDCLoggerFactory implements LoggerFactory
{
   public TADfDCLoggerFactory()
   {
   }

   public Logger makeNewLoggerInstance(String name)
   {
      return new TADfDCLogger(name);
   }
}
