/*
 * Log4j logger that stamps each message with its source before handing it to the standard Log4j
 * level methods. Overloads that take a Class put the class's simple name and " : " in front. The
 * plain debug, info, warn, error and fatal overrides instead put the logger's own name followed by
 * "(Unknown Source)". Loggers come from getLogger, which hands Log4j the shared factory so that a
 * name seen for the first time becomes an instance of this class. Plain trace calls are not
 * overridden and reach Log4j unchanged.
 */
package com.ibm.tadfdc.common.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Log4j logger that prefixes every message with its source. Callers get it through getLogger, whose
 * cast only works if this factory created the named logger.
 */
public class TADfDCLogger extends Logger
{
   /**
    * One factory shared by all getLogger calls; Log4j asks it for a new instance only when the
    * requested name has no logger yet.
    */
   private static LoggerFactory m_logFactory = new TADfDCLoggerFactory();
   /**
    * Placed in parentheses after the logger name when the caller gives no source class.
    */
   private static final String UNKNOWN_SOURCE = "Unknown Source";

   public TADfDCLogger(String name)
   {
      super(name);
   }

   /**
    * Log4j returns an existing logger of that name unchanged, so the factory is used only the
    * first time the name is requested; a logger of that name made before by another factory is
    * not a TADfDCLogger, and the cast fails.
    */
   public static TADfDCLogger getLogger(String name)
   {
      return (TADfDCLogger) Logger.getLogger(name, m_logFactory);
   }

   @SuppressWarnings("rawtypes")
   public void trace(Class src, Object message, Throwable t)
   {
      // The text is built before Log4j checks the level, so the concatenation runs even when the
      // level is off. For src com.example.Foo and message "done" the logged text is "Foo : done".
      // A null message becomes "Foo : null", and a null src throws NullPointerException.
      super.trace(src.getSimpleName() + " : " + message, t);
   }

   @SuppressWarnings("rawtypes")
   public void trace(Class src, Object message)
   {
      super.trace(src.getSimpleName() + " : " + message);
   }

   @SuppressWarnings("rawtypes")
   public void debug(Class src, Object message, Throwable t)
   {
      super.debug(src.getSimpleName() + " : " + message, t);
   }

   @SuppressWarnings("rawtypes")
   public void debug(Class src, Object message)
   {
      super.debug(src.getSimpleName() + " : " + message);
   }

   @SuppressWarnings("rawtypes")
   public void error(Class src, Object message, Throwable t)
   {
      super.error(src.getSimpleName() + " : " + message, t);
   }

   @SuppressWarnings("rawtypes")
   public void error(Class src, Object message)
   {
      super.error(src.getSimpleName() + " : " + message);
   }

   @SuppressWarnings("rawtypes")
   public void fatal(Class src, Object message, Throwable t)
   {
      super.fatal(src.getSimpleName() + " : " + message, t);
   }

   @SuppressWarnings("rawtypes")
   public void fatal(Class src, Object message)
   {
      super.fatal(src.getSimpleName() + " : " + message);
   }

   @SuppressWarnings("rawtypes")
   public void info(Class src, Object message, Throwable t)
   {
      super.info(src.getSimpleName() + " : " + message, t);
   }

   @SuppressWarnings("rawtypes")
   public void info(Class src, Object message)
   {
      super.info(src.getSimpleName() + " : " + message);
   }

   @SuppressWarnings("rawtypes")
   public void warn(Class src, Object message, Throwable t)
   {
      super.warn(src.getSimpleName() + " : " + message, t);
   }

   @SuppressWarnings("rawtypes")
   public void warn(Class src, Object message)
   {
      super.warn(src.getSimpleName() + " : " + message);
   }

   public void debug(Object message, Throwable t)
   {
      // Calling super reaches Log4j's own method, not these overrides, so the class-based
      // overloads above never get this second prefix. With logger name Analytics and message "x"
      // the text is "Analytics(Unknown Source) : x".
      super.debug(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message, t);
   }

   public void debug(Object message)
   {
      super.debug(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message);
   }

   public void error(Object message, Throwable t)
   {
      super.error(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message, t);
   }

   public void error(Object message)
   {
      super.error(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message);
   }

   public void fatal(Object message, Throwable t)
   {
      super.fatal(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message, t);
   }

   public void fatal(Object message)
   {
      super.fatal(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message);
   }

   public void info(Object message, Throwable t)
   {
      super.info(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message, t);
   }

   public void info(Object message)
   {
      super.info(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message);
   }

   public void warn(Object message, Throwable t)
   {
      super.warn(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message, t);
   }

   public void warn(Object message)
   {
      super.warn(this.getName() + "(" + UNKNOWN_SOURCE + ")" + " : " + message);
   }

}
