package com.lantelio.spi;

/**
 * Who made the call being served.
 */
public interface CallerCredentials
{
  String getCallerDomain();

  String getCallerUser();

  boolean isCallerAuthenticated();
}
