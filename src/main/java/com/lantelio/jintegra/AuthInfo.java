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
}
