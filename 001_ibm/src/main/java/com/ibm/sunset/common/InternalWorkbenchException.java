/*
 * Workbench exception for internal failures that uses the fixed "Internal error" text whenever no
 * message is given, including when only a cause is supplied.
 */
package com.ibm.sunset.common;

public class InternalWorkbenchException extends WorkbenchException {

  private static final long serialVersionUID = 1L;
  
  private static final String REPOSITORY_INTERNAL_ERROR =
    "Internal error";

  public InternalWorkbenchException() {
    this(REPOSITORY_INTERNAL_ERROR);
  }

  public InternalWorkbenchException(String message) {
    super(message);
  }
  
  public InternalWorkbenchException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public InternalWorkbenchException(Throwable cause) {
    // Keeps the fixed text instead of taking the cause's message, which is what the base class's
    // cause-only constructor does.
    this(REPOSITORY_INTERNAL_ERROR, cause);
  }
}
