package com.lantelio.jintegra;

/**
 * Installed with AutomationException.setExceptionInterceptor: turns an
 * exception thrown by a Java object called from COM into the
 * AutomationException sent back, or returns null for the default handling.
 */
public interface ExceptionInterceptor
{
  AutomationException handleException(Throwable exception);
}
