/*
 * Reads components.properties from the classpath and creates named components by reflection. The
 * constructor runs init, which loads the file into mProps and reads the comma-separated
 * components.list entry into a set. A missing file is reported as CTGCP0179E and a read failure as
 * CTGCP0180E, both as TADfDCConfigurationException. getComponent then maps a name to the class
 * given in component.<name>.class, loads it and calls its no-argument constructor, logging each
 * failure as fatal and throwing TADfDCApiException with a CTGCP code. Each instance rereads the
 * file, and each getComponent call creates a new object.
 */
package com.ibm.tadfdc.framework;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.config.DMStoreConfig;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ComponentManager
{
   private static final String COMPONENT_PROPERTIES_FILE = "components.properties";
   private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
   /**
    * Filled by init before the constructor returns, so getComponent can rely on it being non-null.
    */
   private Properties mProps;
   private Set<String> components;

   public ComponentManager() throws TADfDCConfigurationException
   {
      init();
   }

   private void init() throws TADfDCConfigurationException
   {
      ClassLoader loader = this.getClass().getClassLoader();
      // getClassLoader returns null for a class loaded by the bootstrap loader, and the system
      // loader is used then.
      if (loader == null)
      {
         loader = ClassLoader.getSystemClassLoader();
      }
      // Shared by every error thrown from init, with the file name as the only message parameter.
      Map<String, Object> data = new HashMap<String, Object>();
      String params[] =
      { COMPONENT_PROPERTIES_FILE };
      data.put("messageParams", params);

      try
      {
         // The name has no path, so the resource is looked up at the classpath root; getResource
         // returns null rather than throwing when nothing is found.
         URL url = loader.getResource(COMPONENT_PROPERTIES_FILE);
         // Logged with DMStoreConfig's simple name as prefix; a missing resource shows here as
         // null.
         m_logger.debug(DMStoreConfig.class, "Componets configuration at : " + url);
         if (url == null)
         {
            TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue(
                  "CTGCP0179E", params), data);
            throw ce;
         }
         else
         {
            mProps = new Properties();
            InputStream in = url.openStream();
            try
            {
               mProps.load(in);
            }
            finally
            {
               // Closes the stream even when load fails; an IOException from close also ends up as
               // CTGCP0180E.
               in.close();
            }
            components = new HashSet<String>();
            String componentList = mProps.getProperty("components.list");
            if (null != componentList)
            {
               // Entries are not trimmed, so "a, b" gives the entries "a" and " b".
               String[] array = componentList.split(",");
               for (int i = 0; i < array.length; i++)
               {
                  components.add(array[i]);
               }
            }
         }
      }
      catch (FileNotFoundException ex)
      {
         m_logger.error(DMStoreConfig.class, AnalyticsInternationalization.displayValue("CTGCP0179E", params));
         TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0179E", AnalyticsInternationalization.displayValue(
               "CTGCP0179E", params), ex, data);
         throw ce;
      }
      catch (IOException ioe)
      {
         m_logger.error(DMStoreConfig.class, AnalyticsInternationalization.displayValue("CTGCP0180E", params));
         TADfDCConfigurationException ce = new TADfDCConfigurationException("CTGCP0180E", AnalyticsInternationalization.displayValue(
               "CTGCP0180E", params), ioe, data);
         throw ce;
      }
   }

   /**
    * The cast to T is unchecked, so the caller's assignment or cast decides whether the object has
    * the right type. For the name "computeusage" the key read is component.computeusage.class.
    */
   public <T> T getComponent(String name) throws TADfDCApiException
   {
      @SuppressWarnings("unchecked")
      T t = null;
      Map<String, Object> errorData = new HashMap<String, Object>();
      String params[] = null;

      String className = null;
      try
      {
         if (mProps.containsKey("component." + name + ".class"))
         {
            className = mProps.getProperty("component." + name + ".class");
            m_logger.debug(ComponentManager.class, "Class name for component " + name + " : " + className);
            // A value that is empty or only whitespace counts as unset and gives CTGCP0203E, with
            // the name and the raw value as parameters.
            if (null != className && !className.trim().equals(""))
            {
               // The value is not trimmed before loading, so " com.example.Foo" with a leading
               // space is not found and goes to the ClassNotFoundException handler.
               Class<?> cls = Class.forName(className);
               // Needs an accessible no-argument constructor. An abstract class or interface gives
               // InstantiationException, an inaccessible constructor gives IllegalAccessException,
               // and an exception thrown by the constructor itself propagates as is.
               t = (T) cls.newInstance();
            }
            else
            {
               params = new String[]
               { name, className };
               errorData.put("messageParams", params);

               m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0203E", params));
               throw new TADfDCApiException("CTGCP0203E", AnalyticsInternationalization.displayValue("CTGCP0203E", params), errorData);
            }
         }
         else
         {
            params = new String[]
            { name };
            errorData.put("messageParams", params);

            m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0202E", params));
            throw new TADfDCApiException("CTGCP0202E", AnalyticsInternationalization.displayValue("CTGCP0202E", params), errorData);
         }
      }
      catch (ClassNotFoundException e)
      {
         params = new String[]
         { name };
         errorData.put("messageParams", params);

         // Reuses CTGCP0203E, but with only the name as parameter, unlike the empty-value case
         // above.
         m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0203E", params));
         m_logger.fatal(ComponentManager.class, "Class not found in classpath.", e);
         throw new TADfDCApiException("CTGCP0203E", AnalyticsInternationalization.displayValue("CTGCP0203E", params), e, errorData);
      }
      catch (IllegalAccessException e)
      {
         params = new String[]
         { name };
         errorData.put("messageParams", params);

         m_logger.fatal(ComponentManager.class, "Error while createing instance.", e);
         m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0204E", params));
         throw new TADfDCApiException("CTGCP0204E", AnalyticsInternationalization.displayValue("CTGCP0204E", params), e, errorData);
      }
      catch (InstantiationException e)
      {
         params = new String[]
         { name };
         errorData.put("messageParams", params);

         m_logger.fatal(ComponentManager.class, "Cannot instantiate class : " + className, e);
         m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0204E", params));
         throw new TADfDCApiException("CTGCP0204E", AnalyticsInternationalization.displayValue("CTGCP0204E", params), e, errorData);
      }
      catch (ClassCastException e)
      {
         params = new String[]
         { name };
         errorData.put("messageParams", params);

         m_logger.fatal(ComponentManager.class, "Cannot load component because of type mismatch.", e);
         m_logger.fatal(ComponentManager.class, AnalyticsInternationalization.displayValue("CTGCP0204E", params));
         throw new TADfDCApiException("CTGCP0204E", AnalyticsInternationalization.displayValue("CTGCP0204E", params), e, errorData);
      }
      // Nothing is cached: every call returns a freshly constructed object.
      return t;
   }
}
