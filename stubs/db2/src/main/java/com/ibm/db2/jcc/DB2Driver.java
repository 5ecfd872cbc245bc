/*
 * Stand-in for the database server's JDBC driver, which is not served: it hands each connection on to
 * the served embedded database H2 in its DB2 mode. Only the members the project calls.
 *
 * Setting: the environment variable DB_DATA_DIR (default ~/dbdata) names the one directory that holds
 * every database (DB_DATA_DIR/NAME.mv.db, NAME upper-cased) and users.properties, the accounts the
 * server checks (one user=password a line, user in lower case). Databases are made only by the
 * command-line stand-in, `stubs/bin/db2 create database NAME`; a connect never makes one. Several
 * processes may use one database at once (H2 AUTO_SERVER, on the loopback address).
 * URLs: jdbc:db2://HOST[:PORT]/NAME[:currentSchema=S;]. The port is not used.
 * Errors, as the server reports them: HOST not this machine -4222/08001; database missing -4499/08004;
 * wrong user or password -4214/28000; table, view, index, schema, sequence or constraint not found
 * -204/42704. Other errors keep H2's code and state.
 * Rewritten for H2: SET [CURRENT] SCHEMA [=] S (the schema is made when missing), SET [CURRENT] PATH
 * [=] ..., ROWNUMBER(); the functions INT and TIMESTAMP and the SYSIBM catalog views are made with each
 * database (com.ibm.db2.clp.CommandLine).
 */
package com.ibm.db2.jcc;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Driver implements Driver
{
   private static final Pattern URL = Pattern.compile("jdbc:db2://([^:/]+)(?::\\d+)?/([^:;/]+)(?::(.*))?");
   private static final Pattern SET_SCHEMA =
      Pattern.compile("(?is)\\s*set\\s+(?:current\\s+)?schema\\s*=?\\s*(\"[^\"]+\"|\\w+)\\s*");
   private static final Pattern SET_PATH = Pattern.compile("(?is)\\s*set\\s+(?:current\\s+)?path\\s*=?\\s*(.+?)\\s*");
   private static final Pattern ROWNUMBER = Pattern.compile("(?i)\\bROWNUMBER\\s*\\(\\s*\\)");
   /** H2's codes for a table or view, index, schema, sequence or constraint that is not there. */
   private static final List<Integer> NOT_FOUND = Arrays.asList(42102, 42103, 42104, 42112, 90079, 90036, 90057);
   private static final List<String> SQL_METHODS = Arrays.asList("execute", "executeQuery", "executeUpdate",
      "executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall", "nativeSQL");

   static
   {
      // H2's auto-server then listens, and writes in its lock file, the loopback address only.
      if (System.getProperty("h2.bindAddress") == null)
      {
         System.setProperty("h2.bindAddress", "127.0.0.1");
      }
      try
      {
         DriverManager.registerDriver(new DB2Driver());
      }
      catch (SQLException e)
      {
         throw new ExceptionInInitializerError(e);
      }
   }

   public static File dataDir()
   {
      String dir = System.getenv("DB_DATA_DIR");
      return new File(dir != null ? dir : System.getProperty("user.home") + File.separator + "dbdata");
   }

   /** The H2 URL of database NAME; opening it with IFEXISTS=TRUE never makes it. */
   public static String h2Url(String name)
   {
      return "jdbc:h2:" + new File(dataDir(), name.toUpperCase()).getAbsolutePath() + ";MODE=DB2;AUTO_SERVER=TRUE";
   }

   public Connection connect(String url, Properties info) throws SQLException
   {
      Matcher m = URL.matcher(url);
      if (!m.matches())
      {
         return null;
      }
      try
      {
         if (NetworkInterface.getByInetAddress(InetAddress.getByName(m.group(1))) == null)
         {
            throw new UnknownHostException(m.group(1) + " is not this machine");
         }
      }
      catch (IOException e)
      {
         throw error("Error opening socket to server " + m.group(1) + ": " + e, "08001", -4222);
      }
      String schema = null;
      for (String property : m.group(3) == null ? new String[0] : m.group(3).split(";"))
      {
         if (property.trim().toLowerCase().startsWith("currentschema="))
         {
            schema = property.substring(property.indexOf('=') + 1).trim();
         }
      }
      return open(m.group(2), schema, info.getProperty("user", ""), info.getProperty("password", ""), true);
   }

   /** Opens database NAME; checkUser false is the local connection of the command-line processor. */
   public static Connection open(String name, String schema, String user, String password, boolean checkUser)
      throws SQLException
   {
      Connection connection;
      try
      {
         connection = DriverManager.getConnection(h2Url(name) + ";IFEXISTS=TRUE", "SA", "");
      }
      catch (SQLException e)
      {
         throw e.getErrorCode() == 90146 ? error("The database " + name + " was not found.", "08004", -4499) : e;
      }
      Properties users = new Properties();
      File file = new File(dataDir(), "users.properties");
      if (checkUser && file.exists())
      {
         try (Reader reader = new FileReader(file))
         {
            users.load(reader);
         }
         catch (IOException e)
         {
            throw new SQLException(e);
         }
      }
      if (checkUser && (password == null || !password.equals(users.getProperty(String.valueOf(user).toLowerCase()))))
      {
         connection.close();
         throw error("Connection authorization failure occurred. Reason: User ID or Password invalid.", "28000", -4214);
      }
      Connection wrapped = wrap(connection, Connection.class);
      try (Statement statement = wrapped.createStatement())
      {
         statement.execute("SET SCHEMA_SEARCH_PATH SYSIBM");
         if (schema != null)
         {
            statement.execute("SET CURRENT SCHEMA " + schema);
         }
      }
      return wrapped;
   }

   /** Rewrites the forms H2 lacks. */
   private static String translate(String sql)
   {
      Matcher m = SET_SCHEMA.matcher(sql);
      if (m.matches())
      {
         return "CREATE SCHEMA IF NOT EXISTS " + m.group(1) + "; SET SCHEMA " + m.group(1);
      }
      m = SET_PATH.matcher(sql);
      if (m.matches())
      {
         return "SET SCHEMA_SEARCH_PATH SYSIBM, " + m.group(1);
      }
      return ROWNUMBER.matcher(sql).replaceAll("ROW_NUMBER()");
   }

   /** The connection or statement with its SQL rewritten, its statements wrapped, its errors mapped. */
   static <T> T wrap(Object target, Class<T> type)
   {
      return type.cast(Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] { type },
         (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
            {
               args[0] = translate((String) args[0]);
            }
            try
            {
               Object result = method.invoke(target, args);
               return result instanceof Statement && Statement.class.isAssignableFrom(method.getReturnType())
                  ? wrap(result, method.getReturnType()) : result;
            }
            catch (InvocationTargetException e)
            {
               Throwable cause = e.getCause();
               if (cause instanceof SQLException && NOT_FOUND.contains(((SQLException) cause).getErrorCode()))
               {
                  SQLException notFound = error(cause.getMessage(), "42704", -204);
                  notFound.initCause(cause);
                  throw notFound;
               }
               throw cause;
            }
         }));
   }

   private static SQLException error(String message, String sqlState, int errorCode)
   {
      return new SQLException(message + " ERRORCODE=" + errorCode + ", SQLSTATE=" + sqlState, sqlState, errorCode);
   }

   /** The INT function: the whole-number part of a number or of a number's text. */
   public static Integer integer(BigDecimal value)
   {
      return value == null ? null : value.intValue();
   }

   /** The TIMESTAMP function of one argument: H2 reads the text forms, yyyy-MM-dd-HH.mm.ss.ffffff too. */
   public static Timestamp timestamp(Timestamp value)
   {
      return value;
   }

   public boolean acceptsURL(String url)
   {
      return url != null && url.startsWith("jdbc:db2:");
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion()
   {
      return 4;
   }

   public int getMinorVersion()
   {
      return 0;
   }

   public boolean jdbcCompliant()
   {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }
}
