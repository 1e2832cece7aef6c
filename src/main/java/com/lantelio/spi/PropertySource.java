package com.lantelio.spi;

/**
 * Where the library reads its settings from.
 */
public interface PropertySource
{
  /** The value of the setting, or null when it is not set. */
  String getStringProperty(String key);
}
