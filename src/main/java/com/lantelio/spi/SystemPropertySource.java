package com.lantelio.spi;

/**
 * The default source of settings: the system properties.
 */
public class SystemPropertySource implements PropertySource
{
  public String getStringProperty(String key)
  {
    return System.getProperties().getProperty(key);
  }
}
