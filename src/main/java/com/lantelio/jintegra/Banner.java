package com.lantelio.jintegra;

/**
 * The library's banner and version.
 */
public final class Banner
{
  static final String bannerText = ErrorMessages.CONFIG_BANNER;

  static final String versionString = ErrorMessages.CONFIG_VERSION;

  /** Prints the banner on standard error. */
  public static void printBanner()
  {
    System.err.println(bannerText);
  }
}
