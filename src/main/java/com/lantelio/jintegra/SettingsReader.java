/*
 * Reads configuration through a PropertySource obtained once, at class load, from the SPI Manager,
 * with SystemPropertySource as the fallback. Each accessor pairs one key with one of three
 * readers. getStringSetting returns the raw value or null, and hasSetting reports only whether a
 * value is present. getIntSetting and getLongSetting parse the value and fall back to a default
 * when it is absent or unparsable. Values are not cached: each call asks the source again.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;
import com.lantelio.spi.SystemPropertySource;

/**
 * Provides access to the configuration properties.
 */
class SettingsReader
{
  /**
   * Source of all the settings, looked up through the SPI manager.
   */
  private static PropertySource properties =
     (PropertySource)Manager.get(
        SettingsReader.managerClass == null ? (SettingsReader.managerClass=
                PropertySource.class) : SettingsReader.managerClass,
        SettingsReader.fallbackClass == null ? (SettingsReader.fallbackClass=
                SystemPropertySource.class):SettingsReader.fallbackClass);

  static String getStringOption1() { return getStringSetting(unscramble("")); }
  static String getLocalHostName() { return getStringSetting(unscramble("")); }

  static boolean isClipboardDisabled() { return hasSetting(unscramble(""));}
  static boolean isLegacyUuidFormatEnabled() { return hasSetting(unscramble(""));}
  static boolean isPoolKeyed() { return hasSetting(unscramble("")); }
  static boolean isTcpNoDelay() { return hasSetting(unscramble("")); }

  static int  intSetting1() { return getIntSetting(unscramble(""), -1);}
  static int  intSetting2() { return getIntSetting(unscramble(""), -1); }
  /**
   * Parsed as int and widened, so a value outside int range makes parseInt throw and yields the
   * default 0.
   */
  static long longSetting1() { return getIntSetting(unscramble(""), 0); }
  static int intSetting3() { return getIntSetting(unscramble(""), 0); }
  /**
   * Defaults to 300000 ms, five minutes, when the setting is unset or unparsable.
   */
  static long getTimeoutMillis() { return getIntSetting(unscramble(""), 300000); }

  static String getLocalAddress() { return getStringSetting(unscramble("")); }
  static boolean isPrefetchEnumerationEnabled() { return hasSetting(unscramble("")); }
  static int getPoolSize() { return getIntSetting(unscramble(""), 20);}

  static boolean flagSetting6() { return hasSetting(unscramble("")); }
  static boolean flagSetting7() { return hasSetting(unscramble("")); }
  static boolean flagSetting8() { return hasSetting(unscramble("")); }
  static boolean isLegacyActivationFormat() { return hasSetting(unscramble("")); }
  static boolean isRemoveUnusedExporter() { return hasSetting(unscramble("")); }

  /**
   * A port of -1 picks a random default from 1025 upwards.
   */
  static int resolvePort(int port)
  {
    // For -1 the default is 1025 plus a random offset below 3000, which gives 1025 to 4024; e.g.
    // Math.random() of 0.5 gives 2525. A configured value overrides either default.
    int dflt = port==-1 ? 1025 + (int)(Math.random()*3000.0) : port;
    return getIntSetting(unscramble(""), dflt);
  }

  static boolean flagSetting10() { return hasSetting(unscramble("")); }
  static String getAuthCredentials() { return getStringSetting(unscramble("")); }
  static int getLogLevel() { return getIntSetting(unscramble(""), 0); }

  static boolean flagSetting11() { return hasSetting(unscramble("")); }
  static boolean flagSetting12() { return hasSetting(unscramble("")); }
  static boolean isLogMemoryEnabled() { return hasSetting(unscramble("")); }

  static String getLogFile() { return getStringSetting(unscramble("")); }
  static int getIdleTimeoutMinutes() { return getIntSetting(unscramble(""), 0); }

  static boolean isLogFileTimestamped() { return hasSetting(unscramble("")); }
  static boolean flagSetting15() { return hasSetting(unscramble("")); }
  static boolean flagSetting16() { return hasSetting(unscramble("")); }
  static boolean flagSetting17() { return hasSetting(unscramble("")); }
  static boolean flagSetting18() { return hasSetting(unscramble("")); }

  static int intSetting7() { return getIntSetting(unscramble(""), 6);}

  static int rangeStart(String port)
  {
    // The key is a fixed prefix with port appended, and the part of the value before the separator
    // is parsed. An absent key gives 0, but unlike getIntSetting, a value that does not parse
    // throws.
    String portStr = getStringSetting(unscramble("") + port);
    if( portStr!=null )
        return Integer.parseInt(portStr.substring( 0, portStr.indexOf("") ));
    else return 0;
  }

  static int rangeEnd(String port)
  {
    String portStr = getStringSetting(unscramble("") + port);
    // Parses the part after the separator; an absent key gives 0.
    if( portStr!=null )
        return Integer.parseInt(portStr.substring( portStr.indexOf("")+1 ));
    else return 0;
  }

  static String getStringOption() {
    String s = getStringSetting(unscramble(""));
    // The second key is read only when the first is absent.
    return s!=null ? s :  getStringSetting(unscramble(""));
  }

  static int getSocketTimeout() { return getIntSetting(unscramble(""), 0); }
  static boolean isThreadPerConnection() { return hasSetting(unscramble("")); }
  static long getLogFlushInterval() { return getLongSetting(unscramble(""), 0L); }

  static boolean flagSetting20() { return hasSetting(unscramble("")); }
  static boolean flagSetting21() { return hasSetting(unscramble("")); }
  static boolean flagSetting22() { return hasSetting(unscramble("")); }
  static boolean flagSetting23() { return hasSetting(unscramble("")); }

  /**
   * Loads the named class, turning a missing class into an error.
   */
  static Class loadClass(String std)
  {
    // ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error carrying the
    // same message.
    try{  return Class.forName(std); }catch (ClassNotFoundException cnf)
    {
      throw new NoClassDefFoundError( cnf.getMessage() );
    }
  }

  private static String getStringSetting(String id)
  {
    return properties.getStringProperty(id);
  }

  private static int getIntSetting(String id, int dflt)
  {
      try
      {
          String s = getStringSetting(id);
          // Throwable is caught, so any parse failure, e.g. the text abc, returns dflt instead of
          // throwing.
          return s!=null ? Integer.parseInt(s) : dflt;
      }catch (Throwable t) {  }
      return dflt;
  }

  private static long getLongSetting(String id, long dflt)
  {
      try
      {
          String s = getStringSetting(id);
          // Same fallback as getIntSetting, but the full long range parses.
          return s!=null ? Long.parseLong(s) : dflt;
      }catch (Throwable t) {  }
      return dflt;
  }

  /**
   * Any value counts, so a flag whose text is false still reads as true; only an absent key reads
   * as false.
   */
  private static boolean hasSetting(String id ) { return getStringSetting(id)!=null; }

  /**
   * Assigned by the initializer of properties: static fields start null, so the ternaries there
   * fill them on first use.
   */
  static Class managerClass;
  static Class fallbackClass;

  private static String unscramble( String scrambled_)
  {
    char [] cc = scrambled_.toCharArray();
    for( int i=0, s=cc.length; i<s; ++i )
    {
      // Same position-modulo-5 XOR as the other classes, with its own five values.
      cc[i]^=i%5==0?64:i%5==1?12:i%5==2?93:i%5==3?24:101;
    }
    return new String(cc);
  }

  }
