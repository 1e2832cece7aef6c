package com.lantelio.jintegra;

/**
 * The credentials a client connects with: a domain, a user and a password.
 * A proxy made without them (a null AuthInfo) makes unauthenticated calls.
 */
public class AuthInfo
{
  String domain;
  String user;
  String password;

  public AuthInfo(String domain, String user, String password)
  {
    this.domain = domain;
    this.user = user;
    this.password = password;
  }

  /**
   * The name of this machine (its NetBIOS name for a session), or "localhost" when it has none.
   */
  public static String getLocalHostName()
  {
    try {
      return java.net.InetAddress.getLocalHost().getHostName();
    } catch (java.net.UnknownHostException e) {
      return "localhost";
    }
  }
}
