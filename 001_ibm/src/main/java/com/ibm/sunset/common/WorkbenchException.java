package com.ibm.sunset.common;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the base class for the exceptions thrown by various APIs 
 * provided by the Workbench framework.
 * 
 */
public class WorkbenchException extends Exception {

  /**
   * Picks the message for the cause-only constructor. A null cause gives a null message. A cause
   * without a message gives "Internal error"; for example, an IOException built with a null
   * message yields "Internal error".
   */
  private static String getMessage(Throwable aCause) {
    if (aCause == null)
      return null;
    else { 
      String message = aCause.getMessage();
      if (message == null)
        message = "Internal error";
      
      return message;
    }
  }

  public static final String EXCEPTION_DATA = "exceptionData"; //$NON-NLS-1$

  /**
   * Transient, so the origin is not serialized and reads back as null after deserialization.
   */
  private transient Object origin = null;

  /**
   * Serialized with the exception, so every stored value must be Serializable or writing the
   * exception fails.
   */
  private Map<String, Object> extraData = null;

  public WorkbenchException(String message) {
    super(message);
  }

  public WorkbenchException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Convenience constructor: initialises the origin of the exception.
   * 
   * @param origin
   * @param message
   */
  public WorkbenchException(Object origin, String message) {
    super(message);
    this.setOrigin(origin);
  }

  public WorkbenchException(Throwable cause) {
    // getMessage is static because it must run before the superclass constructor.
    this(getMessage(cause), cause);
  }

  /**
   * Convenience constructor to create an exception out of a Throwable,
   * flagging the source of the exception.
   * 
   * @param origin
   *          object on which the exception originated.
   */
  public WorkbenchException(Object origin, String message, Throwable cause) {
    this(message, cause);
    this.setOrigin(origin);
  }

  public Object getOrigin() {
    return origin;
  }

  public void setOrigin(Object source) {
    this.origin = source;
  }

  /**
   * Returns null both when nothing was stored and when null was stored.
   */
  public Object getData() {
    return getExtraData(EXCEPTION_DATA);
  }

  public void setData(Object data) {
    // Uses the same map as setExtraData, so a subclass writing the EXCEPTION_DATA name overwrites
    // this value.
    setExtraData(EXCEPTION_DATA, data);
  }

  protected void setExtraData(String name, Object data) {
    // Created on first write only; readers must treat a null map as empty.
    if (extraData == null)
      extraData = new HashMap<String, Object>(3);

    extraData.put(name, data);
  }

  protected Object getExtraData(String name) {
    if (extraData == null)
      return null;
    else
      return extraData.get(name);
  }

}
