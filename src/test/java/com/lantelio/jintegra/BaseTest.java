/*
 * Checks four small facilities by capturing what they print or return: Version.main's printout,
 * AutomationException's code-to-text lookup and its mapping of throwables, and Log's level
 * filtering to stderr and to a file. System.out, System.err and the static exception interceptor
 * are process-wide, so each test that replaces one restores it in a finally block, keeping it from
 * leaking into later tests.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BaseTest
{
  @Test
  void versionPrintsBannerVersionAndJvmLines() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Autoflush is on, so every println reaches the buffer before it is read.
    System.setOut(new PrintStream(out, true));
    try
    {
      Version.main(new String[0]);
    }
    finally
    {
      System.setOut(old);
    }
    // A limit of -1 keeps the empty string after the final newline, so eight printed lines give
    // nine elements.
    String[] lines = out.toString().split("\n", -1);
    // banner, blank line, version line and five JVM lines, none lost to a failed property lookup
    assertEquals(9, lines.length);
    // Index 2 is the version line, after the banner at 0 and the blank line at 1.
    assertTrue(lines[2].endsWith(" " + Version.getVersion()));
  }

  @Test
  void automationExceptionTakesTextFromCodeTable()
  {
    AutomationException e = new AutomationException(1754L);
    assertSame(ErrorMessages._1754L, e.getDescription());
    // TYPE_MISMATCH shows in the text as the hex digits 80020005.
    assertTrue(new AutomationException(AutomationException.TYPE_MISMATCH).toString().contains("80020005"));
  }

  @Test
  void wrapMapsThrowablesAndAsksInterceptorFirst()
  {
    assertEquals(AutomationException.TYPE_MISMATCH, AutomationException.wrap(new IllegalArgumentException("x")).getCode());
    assertEquals(AutomationException.DISPATCH_EXCEPTION, AutomationException.wrap(new IllegalStateException()).getCode());
    final AutomationException mine = new AutomationException(5L);
    // The interceptor is asked first, and a null return hands the throwable to the default
    // mapping, as the IllegalArgumentException case below checks.
    AutomationException.setExceptionInterceptor(new ExceptionInterceptor()
    {
      public AutomationException handleException(Throwable t)
      {
        return t instanceof IllegalStateException ? mine : null;
      }
    });
    try
    {
      assertSame(mine, AutomationException.wrap(new IllegalStateException()));
      assertEquals(AutomationException.TYPE_MISMATCH, AutomationException.wrap(new IllegalArgumentException()).getCode());
    }
    finally
    {
      AutomationException.setExceptionInterceptor(null);
    }
  }

  @Test
  void logWritesLinesAtOrAboveLevelToStderrAndFile() throws Exception
  {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    System.setErr(new PrintStream(err, true));
    File file = File.createTempFile("log", ".txt");
    try
    {
      // Until logImmediately names a stream, nothing is written, not even at error level.
      Log.logInfo("no-stream-yet");
      Log.log(Log.LEVEL_ERROR, "no-stream-yet");
      // With info level on stderr, the info line passes and the debug line is dropped.
      Log.logImmediately(Log.LEVEL_INFO, System.err);
      Log.logInfo("to-stderr");
      Log.log(Log.LEVEL_DEBUG, "too-fine");
      // Moving to a file at error level raises the threshold, so the later info line never reaches
      // the file.
      Log.logImmediately(Log.LEVEL_ERROR, file.getPath());
      Log.logError("to-file");
      Log.logInfo("below-level");
      // Flushes so that buffered lines are in the file before it is read.
      Log.flush();
    }
    finally
    {
      // Resets the level to LEVEL_NONE on the original stderr, so later tests start with logging
      // off.
      Log.logImmediately(Log.LEVEL_NONE, old);
      System.setErr(old);
    }
    assertFalse(err.toString().contains("no-stream-yet"));
    assertTrue(err.toString().contains("to-stderr"));
    assertFalse(err.toString().contains("too-fine"));
    String logged = new String(Files.readAllBytes(file.toPath()));
    assertTrue(logged.contains("to-file"));
    assertFalse(logged.contains("below-level"));
    file.delete();
  }
}
