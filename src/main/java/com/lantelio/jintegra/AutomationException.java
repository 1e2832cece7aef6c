/*
 * Represents a failure, including one thrown by reflectively invoked code, as a checked exception
 * that carries a numeric code, a source text and a description. Instances come from four
 * constructors or from wrap. wrap turns any Throwable into an instance and first offers it to a
 * class-wide interceptor installed through setExceptionInterceptor. The two code-only constructors
 * find description text in a static table keyed by boxed Long codes, which the static initializer
 * fills once from ErrorMessages fields and from decrypt. toString renders the current code in hex
 * with the description and any source, while getMessage keeps only the text fixed at construction.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Extending IOException makes this a checked exception, so a method that lets it escape must
 * declare it or a supertype, and any catch of IOException also catches it.
 */
public class AutomationException extends IOException
{
  /**
   * Neither SUCCESS nor FALSE_RESULT is a key in codeDescriptions, so an instance built from
   * either through a code-only constructor gets an empty description.
   */
  static final long SUCCESS = 0L;
  static final long FALSE_RESULT = 1L;
  /**
   * The codes are long rather than int because 20 of these 24 constants exceed Integer.MAX_VALUE.
   * For example UNKNOWN_NAME, 2147614726, is 131079 above 2147483647, so an int could not hold it
   * as a positive value. Table lookups for these codes also depend on them being boxed as Long.
   */
  static final long UNKNOWN_NAME = 2147614726L;
  static final long NAMED_ARGS_UNSUPPORTED = 2147614727L;
  /**
   * wrap and the Throwable constructor both fall back to this code for any failure that nothing
   * else classifies.
   */
  static final long DISPATCH_EXCEPTION = 2147614729L;
  /**
   * wrap chooses this code only for IllegalArgumentException and its subclasses.
   */
  static final long TYPE_MISMATCH = 2147614725L;
  static final long BAD_CALLEE = 2147614731L;
  static final long INVALID_STATE = 2147549459L;
  /**
   * ERR_1745 and ERR_1766 sit in the small decimal range, and both have matching keys in
   * codeDescriptions, so the code-only constructors find text for them.
   */
  static final long ERR_1745 = 1745L;
  static final long ERR_1766 = 1766L;
  /**
   * LAST_ERROR also has a matching key, placed just before the run of keys that starts at
   * 2148073473.
   */
  static final long LAST_ERROR = 2147614719L;
  /**
   * ERR_801CD, ERR_801CF and WIN32_ERROR have no matching key in codeDescriptions, so a code-only
   * constructor gives them an empty description.
   */
  static final long ERR_801CD = 2147944310L;
  static final long PARAM_NOT_FOUND = 2147614724L;
  /**
   * CALL_REJECTED, INVALID_STATE, CALL_FAILED, CALL_CANCELED and RPC_ERROR all have keys in the
   * table, so instances built from them by code alone get ErrorMessages text.
   */
  static final long CALL_REJECTED = 2147549445L;
  static final long ERR_801CF = 2147944312L;
  static final long NO_INTERFACE = 2147500034L;
  static final long NOT_IMPLEMENTED_E = 2147483652L;
  static final long CALL_FAILED = 2147549460L;
  static final long NOT_IMPLEMENTED = 2147500033L;
  /**
   * COM_ERROR_9 falls inside the run of keys from 2147745792 to 2147745810, so it has table text.
   */
  static final long COM_ERROR_9 = 2147745801L;
  /**
   * UNEXPECTED, NOT_IMPLEMENTED, NO_INTERFACE and NOT_IMPLEMENTED_E each equal a table key, so
   * their descriptions come from ErrorMessages.
   */
  static final long UNEXPECTED = 2147549183L;
  static final long WIN32_ERROR = 2147942672L;
  static final long CALL_CANCELED = 2147549467L;
  static final long RPC_ERROR = 2147549185L;
  /**
   * Free text about where the failure arose. When the instance is built from a Throwable, by wrap
   * or by the Throwable constructor, this holds that throwable's whole printed stack trace and can
   * run to many lines.
   */
  String source;
  /**
   * This is the text that getDescription returns and toString shows. The public three-argument
   * constructor stores it as given, so it can be null there; the package constructor that takes
   * the code last turns null into an empty string.
   */
  String description;
  /**
   * The code is not final: setCode can replace it after construction, and toString reads the
   * current value on each call.
   */
  long code;
  /**
   * One slot shared by the whole class. While it is null, wrap skips interception. Each call to
   * setExceptionInterceptor replaces the previous handler for every later wrap call.
   */
  static ExceptionInterceptor exceptionInterceptor;
  /**
   * Raw Hashtable, filled once in the static initializer and read by the code-only constructor.
   * Keys are boxed Long values, and Long.equals never matches an Integer, so a lookup must pass a
   * Long even for a code such as 5 that fits in an int.
   */
  static Hashtable codeDescriptions;

  /**
   * For instances built from a Throwable, this returns the full printed stack trace rather than a
   * short name.
   */
  public String getSource()
  {
    return this.source;
  }

  /**
   * Only the public three-argument constructor can leave this null. Every other constructor path
   * stores either concatenated text or a null replaced by an empty string.
   */
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Returns the code as last set, which setCode may have changed since construction.
   */
  public long getCode()
  {
    return this.code;
  }

  /**
   * Reads code, description and source afresh on each call, so it reflects any later setCode.
   * Unlike getMessage, which was fixed at construction, it includes the code.
   */
  public String toString()
  {
    // Long.toHexString writes the code in lower-case hex with no prefix and no leading zeros, so a
    // code of 1745 becomes 6d1. Pieces from decrypt sit before the hex and between it and the
    // description. A null description prints as the text null, as string concatenation does.
    String result = decrypt("") + Long.toHexString(this.code) + decrypt("") + this.description;

    // The null test must come before length() to avoid a NullPointerException. An empty source
    // adds nothing, not even the separator.
    if ((this.source != null) && (this.source.length() != 0)) {
      // The source may be a multi-line stack trace from wrap or the Throwable constructor, so the
      // rendered text can span many lines.
      result = result + decrypt("") + this.source + "";
    }

    return result;
  }

  /**
   * Public constructor that takes the code first and stores all three values exactly as given,
   * with no null replacement. The package constructor takes (String, String, long), so putting the
   * code last selects that constructor and its different null handling.
   */
  public AutomationException(long code, String source, String description)
  {
    // The exception message holds only the decrypt piece and the description, not the code or the
    // source, and it does not follow later setCode calls.
    super(decrypt("") + description);

    this.code = code;
    this.source = source;
    this.description = description;
  }

  /**
   * Builds an instance from any throwable with the fixed code DISPATCH_EXCEPTION. Unlike wrap, it
   * does not unwrap InvocationTargetException, consult the interceptor or map
   * IllegalArgumentException. The implicit no-argument super call leaves getMessage null.
   */
  public AutomationException(Throwable exception)
  {
    this.code = DISPATCH_EXCEPTION;

    // Printing into a StringWriter captures the whole stack trace, including any cause chain, as
    // one string. A null argument fails here with a NullPointerException.
    StringWriter sw = new StringWriter();
    exception.printStackTrace(new PrintWriter(sw));

    this.source = sw.toString();
    // Concatenating with an empty literal calls toString on the throwable, which by default gives
    // the class name and any message, so the description is never null even when getMessage is.
    this.description = (exception + "");
  }

  /**
   * Package-private. It changes only the code, so toString picks the new value up while getMessage
   * keeps the text set at construction.
   */
  void setCode(long value) {
    this.code = value;
  }

  /**
   * Installs the class-wide handler that wrap consults before its own rules; passing null turns
   * interception off for all later calls.
   */
  public static void setExceptionInterceptor(ExceptionInterceptor interceptor)
  {
    exceptionInterceptor = interceptor;
  }

  /**
   * Turns any throwable into an AutomationException in a fixed order. It unwraps an
   * InvocationTargetException, asks the interceptor, reuses an existing instance, and only then
   * builds a new one with a code chosen from the throwable's type.
   */
  static AutomationException wrap(Throwable exception)
  {
    // Only one level is removed. The interceptor and the instanceof checks below must see the
    // exception the invoked method threw; without this step, an AutomationException thrown by the
    // target would be rewrapped under DISPATCH_EXCEPTION.
    if ((exception instanceof InvocationTargetException)) {
      exception = ((InvocationTargetException)exception).getTargetException();
    }

    AutomationException err = null;

    // The interceptor sees the unwrapped exception first and may return its own instance. A
    // non-null answer takes priority over every rule below.
    if (exceptionInterceptor != null) {
      err = exceptionInterceptor.handleException(exception);
    }

    // A null answer, or the absence of an interceptor, leaves the default rules to decide.
    if (err == null) {
      // An existing AutomationException is returned as the same object, keeping its code, source
      // and description, rather than being copied.
      if ((exception instanceof AutomationException)) {
        err = (AutomationException)exception;
      }
      else {
        // As in the Throwable constructor, the printed stack trace becomes the source.
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));

        String source = sw.toString();
        // getMessage is preferred; if it is null or empty, toString is used instead. For example,
        // new RuntimeException() has a null message, so its description becomes
        // java.lang.RuntimeException.
        String description = exception.getMessage();
        if ((description == null) || (description.length() == 0)) {
          description = exception + "";
        }

        long errorKey;
        // instanceof also matches subclasses, so a NumberFormatException, for example, is mapped
        // to TYPE_MISMATCH as well.
        if ((exception instanceof IllegalArgumentException)) {
          errorKey = TYPE_MISMATCH;
        }
        else
        {
          // Every other throwable maps to this code, whether checked, unchecked or an Error.
          errorKey = DISPATCH_EXCEPTION;
        }

        // Passing the arguments in code, source, description order selects the public constructor,
        // which stores them as given. The description is non-null here because of the fallback
        // above.
        err = new AutomationException(errorKey, source, description);
      }

    }

    // Never returns null: each path keeps a non-null interceptor answer, casts an instance already
    // known to exist, or constructs a new one, and a null throwable fails with an exception before
    // reaching here.
    return err;
  }

  /**
   * Package constructor that takes the code last. Unlike the public one, it replaces a null
   * description with an empty string before storing it, and both code-only constructors end up
   * here.
   */
  AutomationException(String source, String description, long errorCode)
  {
    // Java requires the super call first, so the message is built from the description as passed,
    // before the null check below runs.
    super(decrypt("") + description);

    // After this step, getDescription never returns null for instances built through this
    // constructor.
    if (description == null) {
      description = "";
    }

    this.source = source;
    this.description = description;
    this.code = errorCode;
  }

  /**
   * The string argument becomes the source, and the description is the table text for the code. A
   * code with no entry yields null from Hashtable.get, which the constructor above turns into an
   * empty description. For example, code 5 has an entry, so its description is ErrorMessages._5L;
   * code 4 has none, so its description is empty.
   */
  AutomationException(long errorCode, String description)
  {
    this(description, (String)codeDescriptions.get(new Long(errorCode)), errorCode);
  }

  /**
   * The code is the only input. The empty literal becomes the source, and the description again
   * comes from the table lookup above.
   */
  AutomationException(long errorCode)
  {
    this(errorCode, "");
  }

  /**
   * Returns a string of the same length in which each char is XORed with one of five mask chars,
   * chosen by the char's index. XOR with the same mask twice restores the input, so the same
   * method both encodes and decodes.
   */
  private static String decrypt(String encrypted)
  {
    // toCharArray returns a fresh array, so the loop can overwrite chars without changing the
    // argument string.
    char[] chars = encrypted.toCharArray();

    for (int i = 0; i < chars.length; i++) {
      char mask;
      // The mask repeats every five positions. For example, index 7 gives 7 % 5 = 2 and so mask
      // '!', and index 10 gives 0 and goes back to 'h'.
      switch (i % 5) {
      case 0:
        mask = 'h';
        break;
      case 1:
        mask = 'T';
        break;
      case 2:
        mask = '!';
        break;
      case 3:
        mask = 'j';
        break;
      default:
        mask = '\f';
      }

      // XOR of two chars stays within char range, and no char is dropped or added. For example,
      // 'A' (65) XOR 'h' (104) is 41, which is ')', and 41 XOR 104 gives 65 again.
      chars[i] = (char)(chars[i] ^ mask);
    }

    return new String(chars);
  }

  /**
   * Runs once when the class is initialized, before any instance can be built, so the code-only
   * constructors see a filled table. Put order does not affect lookups, and a repeated key would
   * replace the earlier text.
   */
  static
  {
    // A Hashtable's methods are synchronized, and once this block ends the table is only read.
    codeDescriptions = new Hashtable();

    // Small decimal codes come first. The table does not separate ranges, so a lookup simply
    // matches the exact Long value, and any code between listed keys has no entry.
    codeDescriptions.put(new Long(5L), ErrorMessages._5L);
    codeDescriptions.put(new Long(12L), ErrorMessages._12L);
    codeDescriptions.put(new Long(14L), ErrorMessages._14L);
    codeDescriptions.put(new Long(32L), ErrorMessages._32L);
    codeDescriptions.put(new Long(33L), ErrorMessages._33L);
    codeDescriptions.put(new Long(58L), ErrorMessages._58L);
    codeDescriptions.put(new Long(59L), ErrorMessages._59L);
    codeDescriptions.put(new Long(64L), ErrorMessages._64L);
    codeDescriptions.put(new Long(65L), ErrorMessages._65L);
    codeDescriptions.put(new Long(67L), ErrorMessages._67L);
    codeDescriptions.put(new Long(68L), ErrorMessages._68L);
    codeDescriptions.put(new Long(69L), ErrorMessages._69L);
    codeDescriptions.put(new Long(70L), ErrorMessages._70L);
    codeDescriptions.put(new Long(71L), ErrorMessages._71L);
    codeDescriptions.put(new Long(86L), ErrorMessages._86L);
    codeDescriptions.put(new Long(89L), ErrorMessages._89L);
    codeDescriptions.put(new Long(100L), ErrorMessages._100L);
    codeDescriptions.put(new Long(101L), ErrorMessages._101L);
    codeDescriptions.put(new Long(102L), ErrorMessages._102L);
    codeDescriptions.put(new Long(103L), ErrorMessages._103L);
    codeDescriptions.put(new Long(109L), ErrorMessages._109L);
    codeDescriptions.put(new Long(111L), ErrorMessages._111L);
    // Keys 230 through 234 form a run; 235 through 239 are absent, so those codes get an empty
    // description from the code-only constructors.
    codeDescriptions.put(new Long(230L), ErrorMessages._230L);
    codeDescriptions.put(new Long(231L), ErrorMessages._231L);
    codeDescriptions.put(new Long(232L), ErrorMessages._232L);
    codeDescriptions.put(new Long(233L), ErrorMessages._233L);
    codeDescriptions.put(new Long(234L), ErrorMessages._234L);
    codeDescriptions.put(new Long(240L), ErrorMessages._240L);
    codeDescriptions.put(new Long(995L), ErrorMessages._995L);
    codeDescriptions.put(new Long(996L), ErrorMessages._996L);
    codeDescriptions.put(new Long(997L), ErrorMessages._997L);
    codeDescriptions.put(new Long(998L), ErrorMessages._998L);
    // Key 1001 stands alone between 998 and the run that starts at 1056.
    codeDescriptions.put(new Long(1001L), ErrorMessages._1001L);
    codeDescriptions.put(new Long(1056L), ErrorMessages._1056L);
    codeDescriptions.put(new Long(1057L), ErrorMessages._1057L);
    codeDescriptions.put(new Long(1058L), ErrorMessages._1058L);
    codeDescriptions.put(new Long(1059L), ErrorMessages._1059L);
    codeDescriptions.put(new Long(1060L), ErrorMessages._1060L);
    codeDescriptions.put(new Long(1061L), ErrorMessages._1061L);
    codeDescriptions.put(new Long(1062L), ErrorMessages._1062L);
    // The run skips 1063, 1065, 1066 and 1068, so lookups for those codes return null.
    codeDescriptions.put(new Long(1064L), ErrorMessages._1064L);
    codeDescriptions.put(new Long(1067L), ErrorMessages._1067L);
    codeDescriptions.put(new Long(1069L), ErrorMessages._1069L);
    codeDescriptions.put(new Long(1070L), ErrorMessages._1070L);
    // Keys 1114 and 1115 form a pair, and 1150 through 1154 follow as a separate run.
    codeDescriptions.put(new Long(1114L), ErrorMessages._1114L);
    codeDescriptions.put(new Long(1115L), ErrorMessages._1115L);
    codeDescriptions.put(new Long(1150L), ErrorMessages._1150L);
    codeDescriptions.put(new Long(1151L), ErrorMessages._1151L);
    codeDescriptions.put(new Long(1152L), ErrorMessages._1152L);
    codeDescriptions.put(new Long(1153L), ErrorMessages._1153L);
    codeDescriptions.put(new Long(1154L), ErrorMessages._1154L);
    // Keys 2202 through 2404 are put before 1200. A Hashtable keeps no order, so this placement
    // has no effect on lookups.
    codeDescriptions.put(new Long(2202L), ErrorMessages._2202L);
    codeDescriptions.put(new Long(2250L), ErrorMessages._2250L);
    codeDescriptions.put(new Long(2401L), ErrorMessages._2401L);
    codeDescriptions.put(new Long(2402L), ErrorMessages._2402L);
    codeDescriptions.put(new Long(2404L), ErrorMessages._2404L);
    // In the 1200 run, 1202, 1207, 1208, 1215, 1224 and 1227 are absent, while the neighbors on
    // either side have entries.
    codeDescriptions.put(new Long(1200L), ErrorMessages._1200L);
    codeDescriptions.put(new Long(1201L), ErrorMessages._1201L);
    codeDescriptions.put(new Long(1203L), ErrorMessages._1203L);
    codeDescriptions.put(new Long(1204L), ErrorMessages._1204L);
    codeDescriptions.put(new Long(1205L), ErrorMessages._1205L);
    codeDescriptions.put(new Long(1206L), ErrorMessages._1206L);
    codeDescriptions.put(new Long(1209L), ErrorMessages._1209L);
    codeDescriptions.put(new Long(1210L), ErrorMessages._1210L);
    codeDescriptions.put(new Long(1211L), ErrorMessages._1211L);
    codeDescriptions.put(new Long(1212L), ErrorMessages._1212L);
    codeDescriptions.put(new Long(1213L), ErrorMessages._1213L);
    codeDescriptions.put(new Long(1214L), ErrorMessages._1214L);
    codeDescriptions.put(new Long(1216L), ErrorMessages._1216L);
    codeDescriptions.put(new Long(1217L), ErrorMessages._1217L);
    codeDescriptions.put(new Long(1218L), ErrorMessages._1218L);
    codeDescriptions.put(new Long(1219L), ErrorMessages._1219L);
    codeDescriptions.put(new Long(1220L), ErrorMessages._1220L);
    codeDescriptions.put(new Long(1221L), ErrorMessages._1221L);
    codeDescriptions.put(new Long(1222L), ErrorMessages._1222L);
    codeDescriptions.put(new Long(1223L), ErrorMessages._1223L);
    codeDescriptions.put(new Long(1225L), ErrorMessages._1225L);
    codeDescriptions.put(new Long(1226L), ErrorMessages._1226L);
    codeDescriptions.put(new Long(1228L), ErrorMessages._1228L);
    codeDescriptions.put(new Long(1229L), ErrorMessages._1229L);
    codeDescriptions.put(new Long(1230L), ErrorMessages._1230L);
    codeDescriptions.put(new Long(1231L), ErrorMessages._1231L);
    codeDescriptions.put(new Long(1232L), ErrorMessages._1232L);
    codeDescriptions.put(new Long(1233L), ErrorMessages._1233L);
    codeDescriptions.put(new Long(1234L), ErrorMessages._1234L);
    codeDescriptions.put(new Long(1235L), ErrorMessages._1235L);
    codeDescriptions.put(new Long(1236L), ErrorMessages._1236L);
    codeDescriptions.put(new Long(1237L), ErrorMessages._1237L);
    codeDescriptions.put(new Long(1238L), ErrorMessages._1238L);
    codeDescriptions.put(new Long(1239L), ErrorMessages._1239L);
    codeDescriptions.put(new Long(1240L), ErrorMessages._1240L);
    codeDescriptions.put(new Long(1241L), ErrorMessages._1241L);
    codeDescriptions.put(new Long(1242L), ErrorMessages._1242L);
    codeDescriptions.put(new Long(1243L), ErrorMessages._1243L);
    codeDescriptions.put(new Long(1244L), ErrorMessages._1244L);
    codeDescriptions.put(new Long(1245L), ErrorMessages._1245L);
    // Keys 1300 through 1338 are contiguous; 1339 is absent before the run resumes at 1340.
    codeDescriptions.put(new Long(1300L), ErrorMessages._1300L);
    codeDescriptions.put(new Long(1301L), ErrorMessages._1301L);
    codeDescriptions.put(new Long(1302L), ErrorMessages._1302L);
    codeDescriptions.put(new Long(1303L), ErrorMessages._1303L);
    codeDescriptions.put(new Long(1304L), ErrorMessages._1304L);
    codeDescriptions.put(new Long(1305L), ErrorMessages._1305L);
    codeDescriptions.put(new Long(1306L), ErrorMessages._1306L);
    codeDescriptions.put(new Long(1307L), ErrorMessages._1307L);
    codeDescriptions.put(new Long(1308L), ErrorMessages._1308L);
    codeDescriptions.put(new Long(1309L), ErrorMessages._1309L);
    codeDescriptions.put(new Long(1310L), ErrorMessages._1310L);
    codeDescriptions.put(new Long(1311L), ErrorMessages._1311L);
    codeDescriptions.put(new Long(1312L), ErrorMessages._1312L);
    codeDescriptions.put(new Long(1313L), ErrorMessages._1313L);
    codeDescriptions.put(new Long(1314L), ErrorMessages._1314L);
    codeDescriptions.put(new Long(1315L), ErrorMessages._1315L);
    codeDescriptions.put(new Long(1316L), ErrorMessages._1316L);
    codeDescriptions.put(new Long(1317L), ErrorMessages._1317L);
    codeDescriptions.put(new Long(1318L), ErrorMessages._1318L);
    codeDescriptions.put(new Long(1319L), ErrorMessages._1319L);
    codeDescriptions.put(new Long(1320L), ErrorMessages._1320L);
    codeDescriptions.put(new Long(1321L), ErrorMessages._1321L);
    codeDescriptions.put(new Long(1322L), ErrorMessages._1322L);
    codeDescriptions.put(new Long(1323L), ErrorMessages._1323L);
    codeDescriptions.put(new Long(1324L), ErrorMessages._1324L);
    codeDescriptions.put(new Long(1325L), ErrorMessages._1325L);
    codeDescriptions.put(new Long(1326L), ErrorMessages._1326L);
    codeDescriptions.put(new Long(1327L), ErrorMessages._1327L);
    codeDescriptions.put(new Long(1328L), ErrorMessages._1328L);
    codeDescriptions.put(new Long(1329L), ErrorMessages._1329L);
    codeDescriptions.put(new Long(1330L), ErrorMessages._1330L);
    codeDescriptions.put(new Long(1331L), ErrorMessages._1331L);
    codeDescriptions.put(new Long(1332L), ErrorMessages._1332L);
    codeDescriptions.put(new Long(1333L), ErrorMessages._1333L);
    codeDescriptions.put(new Long(1334L), ErrorMessages._1334L);
    codeDescriptions.put(new Long(1335L), ErrorMessages._1335L);
    codeDescriptions.put(new Long(1336L), ErrorMessages._1336L);
    codeDescriptions.put(new Long(1337L), ErrorMessages._1337L);
    codeDescriptions.put(new Long(1338L), ErrorMessages._1338L);
    codeDescriptions.put(new Long(1340L), ErrorMessages._1340L);
    codeDescriptions.put(new Long(1341L), ErrorMessages._1341L);
    codeDescriptions.put(new Long(1342L), ErrorMessages._1342L);
    codeDescriptions.put(new Long(1343L), ErrorMessages._1343L);
    codeDescriptions.put(new Long(1344L), ErrorMessages._1344L);
    codeDescriptions.put(new Long(1345L), ErrorMessages._1345L);
    codeDescriptions.put(new Long(1346L), ErrorMessages._1346L);
    codeDescriptions.put(new Long(1347L), ErrorMessages._1347L);
    codeDescriptions.put(new Long(1348L), ErrorMessages._1348L);
    codeDescriptions.put(new Long(1349L), ErrorMessages._1349L);
    // The run continues without gaps from 1340 through 1395.
    codeDescriptions.put(new Long(1350L), ErrorMessages._1350L);
    codeDescriptions.put(new Long(1351L), ErrorMessages._1351L);
    codeDescriptions.put(new Long(1352L), ErrorMessages._1352L);
    codeDescriptions.put(new Long(1353L), ErrorMessages._1353L);
    codeDescriptions.put(new Long(1354L), ErrorMessages._1354L);
    codeDescriptions.put(new Long(1355L), ErrorMessages._1355L);
    codeDescriptions.put(new Long(1356L), ErrorMessages._1356L);
    codeDescriptions.put(new Long(1357L), ErrorMessages._1357L);
    codeDescriptions.put(new Long(1358L), ErrorMessages._1358L);
    codeDescriptions.put(new Long(1359L), ErrorMessages._1359L);
    codeDescriptions.put(new Long(1360L), ErrorMessages._1360L);
    codeDescriptions.put(new Long(1361L), ErrorMessages._1361L);
    codeDescriptions.put(new Long(1362L), ErrorMessages._1362L);
    codeDescriptions.put(new Long(1363L), ErrorMessages._1363L);
    codeDescriptions.put(new Long(1364L), ErrorMessages._1364L);
    codeDescriptions.put(new Long(1365L), ErrorMessages._1365L);
    codeDescriptions.put(new Long(1366L), ErrorMessages._1366L);
    codeDescriptions.put(new Long(1367L), ErrorMessages._1367L);
    codeDescriptions.put(new Long(1368L), ErrorMessages._1368L);
    codeDescriptions.put(new Long(1369L), ErrorMessages._1369L);
    codeDescriptions.put(new Long(1370L), ErrorMessages._1370L);
    codeDescriptions.put(new Long(1371L), ErrorMessages._1371L);
    codeDescriptions.put(new Long(1372L), ErrorMessages._1372L);
    codeDescriptions.put(new Long(1373L), ErrorMessages._1373L);
    codeDescriptions.put(new Long(1374L), ErrorMessages._1374L);
    codeDescriptions.put(new Long(1375L), ErrorMessages._1375L);
    codeDescriptions.put(new Long(1376L), ErrorMessages._1376L);
    codeDescriptions.put(new Long(1377L), ErrorMessages._1377L);
    codeDescriptions.put(new Long(1378L), ErrorMessages._1378L);
    codeDescriptions.put(new Long(1379L), ErrorMessages._1379L);
    codeDescriptions.put(new Long(1380L), ErrorMessages._1380L);
    codeDescriptions.put(new Long(1381L), ErrorMessages._1381L);
    codeDescriptions.put(new Long(1382L), ErrorMessages._1382L);
    codeDescriptions.put(new Long(1383L), ErrorMessages._1383L);
    codeDescriptions.put(new Long(1384L), ErrorMessages._1384L);
    codeDescriptions.put(new Long(1385L), ErrorMessages._1385L);
    codeDescriptions.put(new Long(1386L), ErrorMessages._1386L);
    codeDescriptions.put(new Long(1387L), ErrorMessages._1387L);
    codeDescriptions.put(new Long(1388L), ErrorMessages._1388L);
    codeDescriptions.put(new Long(1389L), ErrorMessages._1389L);
    codeDescriptions.put(new Long(1390L), ErrorMessages._1390L);
    codeDescriptions.put(new Long(1391L), ErrorMessages._1391L);
    codeDescriptions.put(new Long(1392L), ErrorMessages._1392L);
    codeDescriptions.put(new Long(1393L), ErrorMessages._1393L);
    codeDescriptions.put(new Long(1394L), ErrorMessages._1394L);
    codeDescriptions.put(new Long(1395L), ErrorMessages._1395L);
    // Keys 1459 and 1460 stand apart between the 1300s and the 1700s.
    codeDescriptions.put(new Long(1459L), ErrorMessages._1459L);
    codeDescriptions.put(new Long(1460L), ErrorMessages._1460L);
    // Keys 1700 through 1728 are contiguous; 1729, 1731 and 1738 are absent further on.
    codeDescriptions.put(new Long(1700L), ErrorMessages._1700L);
    codeDescriptions.put(new Long(1701L), ErrorMessages._1701L);
    codeDescriptions.put(new Long(1702L), ErrorMessages._1702L);
    codeDescriptions.put(new Long(1703L), ErrorMessages._1703L);
    codeDescriptions.put(new Long(1704L), ErrorMessages._1704L);
    codeDescriptions.put(new Long(1705L), ErrorMessages._1705L);
    codeDescriptions.put(new Long(1706L), ErrorMessages._1706L);
    codeDescriptions.put(new Long(1707L), ErrorMessages._1707L);
    codeDescriptions.put(new Long(1708L), ErrorMessages._1708L);
    codeDescriptions.put(new Long(1709L), ErrorMessages._1709L);
    codeDescriptions.put(new Long(1710L), ErrorMessages._1710L);
    codeDescriptions.put(new Long(1711L), ErrorMessages._1711L);
    codeDescriptions.put(new Long(1712L), ErrorMessages._1712L);
    codeDescriptions.put(new Long(1713L), ErrorMessages._1713L);
    codeDescriptions.put(new Long(1714L), ErrorMessages._1714L);
    codeDescriptions.put(new Long(1715L), ErrorMessages._1715L);
    codeDescriptions.put(new Long(1716L), ErrorMessages._1716L);
    codeDescriptions.put(new Long(1717L), ErrorMessages._1717L);
    codeDescriptions.put(new Long(1718L), ErrorMessages._1718L);
    codeDescriptions.put(new Long(1719L), ErrorMessages._1719L);
    codeDescriptions.put(new Long(1720L), ErrorMessages._1720L);
    codeDescriptions.put(new Long(1721L), ErrorMessages._1721L);
    codeDescriptions.put(new Long(1722L), ErrorMessages._1722L);
    codeDescriptions.put(new Long(1723L), ErrorMessages._1723L);
    codeDescriptions.put(new Long(1724L), ErrorMessages._1724L);
    codeDescriptions.put(new Long(1725L), ErrorMessages._1725L);
    codeDescriptions.put(new Long(1726L), ErrorMessages._1726L);
    codeDescriptions.put(new Long(1727L), ErrorMessages._1727L);
    codeDescriptions.put(new Long(1728L), ErrorMessages._1728L);
    codeDescriptions.put(new Long(1730L), ErrorMessages._1730L);
    codeDescriptions.put(new Long(1732L), ErrorMessages._1732L);
    codeDescriptions.put(new Long(1733L), ErrorMessages._1733L);
    codeDescriptions.put(new Long(1734L), ErrorMessages._1734L);
    codeDescriptions.put(new Long(1735L), ErrorMessages._1735L);
    codeDescriptions.put(new Long(1736L), ErrorMessages._1736L);
    codeDescriptions.put(new Long(1737L), ErrorMessages._1737L);
    codeDescriptions.put(new Long(1739L), ErrorMessages._1739L);
    codeDescriptions.put(new Long(1740L), ErrorMessages._1740L);
    codeDescriptions.put(new Long(1741L), ErrorMessages._1741L);
    codeDescriptions.put(new Long(1742L), ErrorMessages._1742L);
    codeDescriptions.put(new Long(1743L), ErrorMessages._1743L);
    codeDescriptions.put(new Long(1744L), ErrorMessages._1744L);
    // This key matches ERR_1745, so an instance built from that constant by code alone gets this
    // text.
    codeDescriptions.put(new Long(1745L), ErrorMessages._1745L);
    codeDescriptions.put(new Long(1746L), ErrorMessages._1746L);
    codeDescriptions.put(new Long(1747L), ErrorMessages._1747L);
    codeDescriptions.put(new Long(1748L), ErrorMessages._1748L);
    codeDescriptions.put(new Long(1749L), ErrorMessages._1749L);
    codeDescriptions.put(new Long(1750L), ErrorMessages._1750L);
    codeDescriptions.put(new Long(1751L), ErrorMessages._1751L);
    codeDescriptions.put(new Long(1752L), ErrorMessages._1752L);
    codeDescriptions.put(new Long(1753L), ErrorMessages._1753L);
    codeDescriptions.put(new Long(1754L), ErrorMessages._1754L);
    codeDescriptions.put(new Long(1755L), ErrorMessages._1755L);
    codeDescriptions.put(new Long(1756L), ErrorMessages._1756L);
    codeDescriptions.put(new Long(1757L), ErrorMessages._1757L);
    codeDescriptions.put(new Long(1758L), ErrorMessages._1758L);
    codeDescriptions.put(new Long(1759L), ErrorMessages._1759L);
    codeDescriptions.put(new Long(1760L), ErrorMessages._1760L);
    codeDescriptions.put(new Long(1761L), ErrorMessages._1761L);
    codeDescriptions.put(new Long(1762L), ErrorMessages._1762L);
    codeDescriptions.put(new Long(1763L), ErrorMessages._1763L);
    codeDescriptions.put(new Long(1764L), ErrorMessages._1764L);
    codeDescriptions.put(new Long(1765L), ErrorMessages._1765L);
    // This key matches ERR_1766. A little further on, 1776 is absent between 1775 and 1777.
    codeDescriptions.put(new Long(1766L), ErrorMessages._1766L);
    codeDescriptions.put(new Long(1767L), ErrorMessages._1767L);
    codeDescriptions.put(new Long(1768L), ErrorMessages._1768L);
    codeDescriptions.put(new Long(1769L), ErrorMessages._1769L);
    codeDescriptions.put(new Long(1770L), ErrorMessages._1770L);
    codeDescriptions.put(new Long(1771L), ErrorMessages._1771L);
    codeDescriptions.put(new Long(1772L), ErrorMessages._1772L);
    codeDescriptions.put(new Long(1773L), ErrorMessages._1773L);
    codeDescriptions.put(new Long(1774L), ErrorMessages._1774L);
    codeDescriptions.put(new Long(1775L), ErrorMessages._1775L);
    codeDescriptions.put(new Long(1777L), ErrorMessages._1777L);
    codeDescriptions.put(new Long(1778L), ErrorMessages._1778L);
    codeDescriptions.put(new Long(1779L), ErrorMessages._1779L);
    codeDescriptions.put(new Long(1780L), ErrorMessages._1780L);
    codeDescriptions.put(new Long(1781L), ErrorMessages._1781L);
    codeDescriptions.put(new Long(1782L), ErrorMessages._1782L);
    codeDescriptions.put(new Long(1783L), ErrorMessages._1783L);
    codeDescriptions.put(new Long(1784L), ErrorMessages._1784L);
    codeDescriptions.put(new Long(1785L), ErrorMessages._1785L);
    codeDescriptions.put(new Long(1786L), ErrorMessages._1786L);
    codeDescriptions.put(new Long(1787L), ErrorMessages._1787L);
    codeDescriptions.put(new Long(1788L), ErrorMessages._1788L);
    codeDescriptions.put(new Long(1789L), ErrorMessages._1789L);
    codeDescriptions.put(new Long(1790L), ErrorMessages._1790L);
    codeDescriptions.put(new Long(1791L), ErrorMessages._1791L);
    codeDescriptions.put(new Long(1792L), ErrorMessages._1792L);
    codeDescriptions.put(new Long(1793L), ErrorMessages._1793L);
    codeDescriptions.put(new Long(1794L), ErrorMessages._1794L);
    codeDescriptions.put(new Long(1795L), ErrorMessages._1795L);
    codeDescriptions.put(new Long(1796L), ErrorMessages._1796L);
    codeDescriptions.put(new Long(1797L), ErrorMessages._1797L);
    codeDescriptions.put(new Long(1798L), ErrorMessages._1798L);
    codeDescriptions.put(new Long(1799L), ErrorMessages._1799L);
    // The run from 1777 to 1832 has no gaps.
    codeDescriptions.put(new Long(1800L), ErrorMessages._1800L);
    codeDescriptions.put(new Long(1801L), ErrorMessages._1801L);
    codeDescriptions.put(new Long(1802L), ErrorMessages._1802L);
    codeDescriptions.put(new Long(1803L), ErrorMessages._1803L);
    codeDescriptions.put(new Long(1804L), ErrorMessages._1804L);
    codeDescriptions.put(new Long(1805L), ErrorMessages._1805L);
    codeDescriptions.put(new Long(1806L), ErrorMessages._1806L);
    codeDescriptions.put(new Long(1807L), ErrorMessages._1807L);
    codeDescriptions.put(new Long(1808L), ErrorMessages._1808L);
    codeDescriptions.put(new Long(1809L), ErrorMessages._1809L);
    codeDescriptions.put(new Long(1810L), ErrorMessages._1810L);
    codeDescriptions.put(new Long(1811L), ErrorMessages._1811L);
    codeDescriptions.put(new Long(1812L), ErrorMessages._1812L);
    codeDescriptions.put(new Long(1813L), ErrorMessages._1813L);
    codeDescriptions.put(new Long(1814L), ErrorMessages._1814L);
    codeDescriptions.put(new Long(1815L), ErrorMessages._1815L);
    codeDescriptions.put(new Long(1816L), ErrorMessages._1816L);
    codeDescriptions.put(new Long(1817L), ErrorMessages._1817L);
    codeDescriptions.put(new Long(1818L), ErrorMessages._1818L);
    codeDescriptions.put(new Long(1819L), ErrorMessages._1819L);
    codeDescriptions.put(new Long(1820L), ErrorMessages._1820L);
    codeDescriptions.put(new Long(1821L), ErrorMessages._1821L);
    codeDescriptions.put(new Long(1822L), ErrorMessages._1822L);
    codeDescriptions.put(new Long(1823L), ErrorMessages._1823L);
    codeDescriptions.put(new Long(1824L), ErrorMessages._1824L);
    codeDescriptions.put(new Long(1825L), ErrorMessages._1825L);
    codeDescriptions.put(new Long(1826L), ErrorMessages._1826L);
    codeDescriptions.put(new Long(1827L), ErrorMessages._1827L);
    codeDescriptions.put(new Long(1828L), ErrorMessages._1828L);
    codeDescriptions.put(new Long(1829L), ErrorMessages._1829L);
    codeDescriptions.put(new Long(1830L), ErrorMessages._1830L);
    codeDescriptions.put(new Long(1831L), ErrorMessages._1831L);
    codeDescriptions.put(new Long(1832L), ErrorMessages._1832L);
    // Keys 1898 through 1913 form the last contiguous run of small decimal codes.
    codeDescriptions.put(new Long(1898L), ErrorMessages._1898L);
    codeDescriptions.put(new Long(1899L), ErrorMessages._1899L);
    codeDescriptions.put(new Long(1900L), ErrorMessages._1900L);
    codeDescriptions.put(new Long(1901L), ErrorMessages._1901L);
    codeDescriptions.put(new Long(1902L), ErrorMessages._1902L);
    codeDescriptions.put(new Long(1903L), ErrorMessages._1903L);
    codeDescriptions.put(new Long(1904L), ErrorMessages._1904L);
    codeDescriptions.put(new Long(1905L), ErrorMessages._1905L);
    codeDescriptions.put(new Long(1906L), ErrorMessages._1906L);
    codeDescriptions.put(new Long(1907L), ErrorMessages._1907L);
    codeDescriptions.put(new Long(1908L), ErrorMessages._1908L);
    codeDescriptions.put(new Long(1909L), ErrorMessages._1909L);
    codeDescriptions.put(new Long(1910L), ErrorMessages._1910L);
    codeDescriptions.put(new Long(1911L), ErrorMessages._1911L);
    codeDescriptions.put(new Long(1912L), ErrorMessages._1912L);
    codeDescriptions.put(new Long(1913L), ErrorMessages._1913L);

    // Key 6118 stands alone, well above the other small codes.
    codeDescriptions.put(new Long(6118L), ErrorMessages._6118L);

    // From here most keys exceed Integer.MAX_VALUE and are written in decimal. This key equals
    // UNEXPECTED, and the next one equals NOT_IMPLEMENTED.
    codeDescriptions.put(new Long(2147549183L), ErrorMessages._0X8000FFFFL);
    codeDescriptions.put(new Long(2147500033L), ErrorMessages._0X80004001L);
    codeDescriptions.put(new Long(2147942414L), ErrorMessages._0X8007000EL);
    codeDescriptions.put(new Long(2147942487L), ErrorMessages._0X80070057L);
    // This key equals NO_INTERFACE. Together with the later run, keys 2147500033 through
    // 2147500065 are all present.
    codeDescriptions.put(new Long(2147500034L), ErrorMessages._0X80004002L);
    codeDescriptions.put(new Long(2147500035L), ErrorMessages._0X80004003L);
    codeDescriptions.put(new Long(2147942406L), ErrorMessages._0X80070006L);
    codeDescriptions.put(new Long(2147500036L), ErrorMessages._0X80004004L);
    codeDescriptions.put(new Long(2147500037L), ErrorMessages._0X80004005L);
    codeDescriptions.put(new Long(2147942405L), ErrorMessages._0X80070005L);
    // Keys 2147483649 through 2147483658 are contiguous and include NOT_IMPLEMENTED_E.
    codeDescriptions.put(new Long(2147483649L), ErrorMessages._0X80000001L);
    codeDescriptions.put(new Long(2147483650L), ErrorMessages._0X80000002L);
    codeDescriptions.put(new Long(2147483651L), ErrorMessages._0X80000003L);
    codeDescriptions.put(new Long(2147483652L), ErrorMessages._0X80000004L);
    codeDescriptions.put(new Long(2147483653L), ErrorMessages._0X80000005L);
    codeDescriptions.put(new Long(2147483654L), ErrorMessages._0X80000006L);
    codeDescriptions.put(new Long(2147483655L), ErrorMessages._0X80000007L);
    codeDescriptions.put(new Long(2147483656L), ErrorMessages._0X80000008L);
    codeDescriptions.put(new Long(2147483657L), ErrorMessages._0X80000009L);
    codeDescriptions.put(new Long(2147483658L), ErrorMessages._0X8000000AL);
    // This run continues the earlier keys from 2147500033 with no gap up to 2147500065.
    codeDescriptions.put(new Long(2147500038L), ErrorMessages._0X80004006L);
    codeDescriptions.put(new Long(2147500039L), ErrorMessages._0X80004007L);
    codeDescriptions.put(new Long(2147500040L), ErrorMessages._0X80004008L);
    codeDescriptions.put(new Long(2147500041L), ErrorMessages._0X80004009L);
    codeDescriptions.put(new Long(2147500042L), ErrorMessages._0X8000400AL);
    codeDescriptions.put(new Long(2147500043L), ErrorMessages._0X8000400BL);
    codeDescriptions.put(new Long(2147500044L), ErrorMessages._0X8000400CL);
    codeDescriptions.put(new Long(2147500045L), ErrorMessages._0X8000400DL);
    codeDescriptions.put(new Long(2147500046L), ErrorMessages._0X8000400EL);
    codeDescriptions.put(new Long(2147500047L), ErrorMessages._0X8000400FL);
    codeDescriptions.put(new Long(2147500048L), ErrorMessages._0X80004010L);
    codeDescriptions.put(new Long(2147500049L), ErrorMessages._0X80004011L);
    codeDescriptions.put(new Long(2147500050L), ErrorMessages._0X80004012L);
    codeDescriptions.put(new Long(2147500051L), ErrorMessages._0X80004013L);
    codeDescriptions.put(new Long(2147500052L), ErrorMessages._0X80004014L);
    codeDescriptions.put(new Long(2147500053L), ErrorMessages._0X80004015L);
    codeDescriptions.put(new Long(2147500054L), ErrorMessages._0X80004016L);
    codeDescriptions.put(new Long(2147500055L), ErrorMessages._0X80004017L);
    codeDescriptions.put(new Long(2147500056L), ErrorMessages._0X80004018L);
    codeDescriptions.put(new Long(2147500057L), ErrorMessages._0X80004019L);
    codeDescriptions.put(new Long(2147500058L), ErrorMessages._0X8000401AL);
    codeDescriptions.put(new Long(2147500059L), ErrorMessages._0X8000401BL);
    codeDescriptions.put(new Long(2147500060L), ErrorMessages._0X8000401CL);
    codeDescriptions.put(new Long(2147500061L), ErrorMessages._0X8000401DL);
    codeDescriptions.put(new Long(2147500062L), ErrorMessages._0X8000401EL);
    codeDescriptions.put(new Long(2147500063L), ErrorMessages._0X8000401FL);
    codeDescriptions.put(new Long(2147500064L), ErrorMessages._0X80004020L);
    codeDescriptions.put(new Long(2147500065L), ErrorMessages._0X80004021L);
    // Keys 2147745792 through 2147745810 are contiguous and include COM_ERROR_9.
    codeDescriptions.put(new Long(2147745792L), ErrorMessages._0X80040000L);
    codeDescriptions.put(new Long(2147745793L), ErrorMessages._0X80040001L);
    codeDescriptions.put(new Long(2147745794L), ErrorMessages._0X80040002L);
    codeDescriptions.put(new Long(2147745795L), ErrorMessages._0X80040003L);
    codeDescriptions.put(new Long(2147745796L), ErrorMessages._0X80040004L);
    codeDescriptions.put(new Long(2147745797L), ErrorMessages._0X80040005L);
    codeDescriptions.put(new Long(2147745798L), ErrorMessages._0X80040006L);
    codeDescriptions.put(new Long(2147745799L), ErrorMessages._0X80040007L);
    codeDescriptions.put(new Long(2147745800L), ErrorMessages._0X80040008L);
    codeDescriptions.put(new Long(2147745801L), ErrorMessages._0X80040009L);
    codeDescriptions.put(new Long(2147745802L), ErrorMessages._0X8004000AL);
    codeDescriptions.put(new Long(2147745803L), ErrorMessages._0X8004000BL);
    codeDescriptions.put(new Long(2147745804L), ErrorMessages._0X8004000CL);
    codeDescriptions.put(new Long(2147745805L), ErrorMessages._0X8004000DL);
    codeDescriptions.put(new Long(2147745806L), ErrorMessages._0X8004000EL);
    codeDescriptions.put(new Long(2147745807L), ErrorMessages._0X8004000FL);
    codeDescriptions.put(new Long(2147745808L), ErrorMessages._0X80040010L);
    codeDescriptions.put(new Long(2147745809L), ErrorMessages._0X80040011L);
    codeDescriptions.put(new Long(2147745810L), ErrorMessages._0X80040012L);
    // A separate run from 2147745892 to 2147745901, about a hundred above the previous one.
    codeDescriptions.put(new Long(2147745892L), ErrorMessages._0X80040064L);
    codeDescriptions.put(new Long(2147745893L), ErrorMessages._0X80040065L);
    codeDescriptions.put(new Long(2147745894L), ErrorMessages._0X80040066L);
    codeDescriptions.put(new Long(2147745895L), ErrorMessages._0X80040067L);
    codeDescriptions.put(new Long(2147745896L), ErrorMessages._0X80040068L);
    codeDescriptions.put(new Long(2147745897L), ErrorMessages._0X80040069L);
    codeDescriptions.put(new Long(2147745898L), ErrorMessages._0X8004006AL);
    codeDescriptions.put(new Long(2147745899L), ErrorMessages._0X8004006BL);
    codeDescriptions.put(new Long(2147745900L), ErrorMessages._0X8004006CL);
    codeDescriptions.put(new Long(2147745901L), ErrorMessages._0X8004006DL);
    // From here the keys come in small clusters with gaps between them, not as long contiguous
    // runs.
    codeDescriptions.put(new Long(2147746064L), ErrorMessages._0X80040110L);
    codeDescriptions.put(new Long(2147746065L), ErrorMessages._0X80040111L);
    codeDescriptions.put(new Long(2147746112L), ErrorMessages._0X80040140L);
    codeDescriptions.put(new Long(2147746128L), ErrorMessages._0X80040150L);
    codeDescriptions.put(new Long(2147746129L), ErrorMessages._0X80040151L);
    codeDescriptions.put(new Long(2147746130L), ErrorMessages._0X80040152L);
    codeDescriptions.put(new Long(2147746131L), ErrorMessages._0X80040153L);
    codeDescriptions.put(new Long(2147746132L), ErrorMessages._0X80040154L);
    codeDescriptions.put(new Long(2147746133L), ErrorMessages._0X80040155L);
    codeDescriptions.put(new Long(2147746160L), ErrorMessages._0X80040170L);
    codeDescriptions.put(new Long(2147746176L), ErrorMessages._0X80040180L);
    codeDescriptions.put(new Long(2147746177L), ErrorMessages._0X80040181L);
    codeDescriptions.put(new Long(2147746208L), ErrorMessages._0X800401A0L);
    codeDescriptions.put(new Long(2147746209L), ErrorMessages._0X800401A1L);
    codeDescriptions.put(new Long(2147746240L), ErrorMessages._0X800401C0L);
    codeDescriptions.put(new Long(2147746241L), ErrorMessages._0X800401C1L);
    codeDescriptions.put(new Long(2147746242L), ErrorMessages._0X800401C2L);
    codeDescriptions.put(new Long(2147746243L), ErrorMessages._0X800401C3L);
    codeDescriptions.put(new Long(2147746244L), ErrorMessages._0X800401C4L);
    codeDescriptions.put(new Long(2147746245L), ErrorMessages._0X800401C5L);
    codeDescriptions.put(new Long(2147746256L), ErrorMessages._0X800401D0L);
    codeDescriptions.put(new Long(2147746257L), ErrorMessages._0X800401D1L);
    codeDescriptions.put(new Long(2147746258L), ErrorMessages._0X800401D2L);
    codeDescriptions.put(new Long(2147746259L), ErrorMessages._0X800401D3L);
    codeDescriptions.put(new Long(2147746260L), ErrorMessages._0X800401D4L);
    codeDescriptions.put(new Long(2147746272L), ErrorMessages._0X800401E0L);
    codeDescriptions.put(new Long(2147746273L), ErrorMessages._0X800401E1L);
    codeDescriptions.put(new Long(2147746274L), ErrorMessages._0X800401E2L);
    codeDescriptions.put(new Long(2147746275L), ErrorMessages._0X800401E3L);
    codeDescriptions.put(new Long(2147746276L), ErrorMessages._0X800401E4L);
    codeDescriptions.put(new Long(2147746277L), ErrorMessages._0X800401E5L);
    codeDescriptions.put(new Long(2147746278L), ErrorMessages._0X800401E6L);
    codeDescriptions.put(new Long(2147746279L), ErrorMessages._0X800401E7L);
    codeDescriptions.put(new Long(2147746280L), ErrorMessages._0X800401E8L);
    codeDescriptions.put(new Long(2147746281L), ErrorMessages._0X800401E9L);
    codeDescriptions.put(new Long(2147746282L), ErrorMessages._0X800401EAL);
    codeDescriptions.put(new Long(2147746283L), ErrorMessages._0X800401EBL);
    codeDescriptions.put(new Long(2147746284L), ErrorMessages._0X800401ECL);
    codeDescriptions.put(new Long(2147746285L), ErrorMessages._0X800401EDL);
    codeDescriptions.put(new Long(2147746286L), ErrorMessages._0X800401EEL);
    codeDescriptions.put(new Long(2147746287L), ErrorMessages._0X800401EFL);
    // Keys 2147746272 through 2147746303 are all present with no gap.
    codeDescriptions.put(new Long(2147746288L), ErrorMessages._0X800401F0L);
    codeDescriptions.put(new Long(2147746289L), ErrorMessages._0X800401F1L);
    codeDescriptions.put(new Long(2147746290L), ErrorMessages._0X800401F2L);
    codeDescriptions.put(new Long(2147746291L), ErrorMessages._0X800401F3L);
    codeDescriptions.put(new Long(2147746292L), ErrorMessages._0X800401F4L);
    codeDescriptions.put(new Long(2147746293L), ErrorMessages._0X800401F5L);
    codeDescriptions.put(new Long(2147746294L), ErrorMessages._0X800401F6L);
    codeDescriptions.put(new Long(2147746295L), ErrorMessages._0X800401F7L);
    codeDescriptions.put(new Long(2147746296L), ErrorMessages._0X800401F8L);
    codeDescriptions.put(new Long(2147746297L), ErrorMessages._0X800401F9L);
    codeDescriptions.put(new Long(2147746298L), ErrorMessages._0X800401FAL);
    codeDescriptions.put(new Long(2147746299L), ErrorMessages._0X800401FBL);
    codeDescriptions.put(new Long(2147746300L), ErrorMessages._0X800401FCL);
    codeDescriptions.put(new Long(2147746301L), ErrorMessages._0X800401FDL);
    codeDescriptions.put(new Long(2147746302L), ErrorMessages._0X800401FEL);
    codeDescriptions.put(new Long(2147746303L), ErrorMessages._0X800401FFL);
    // Keys 262144 through 262631 fit in an int, yet they are stored as Long like the rest, so a
    // lookup with an Integer would still miss.
    codeDescriptions.put(new Long(262144L), ErrorMessages._0X00040000L);
    codeDescriptions.put(new Long(262145L), ErrorMessages._0X00040001L);
    codeDescriptions.put(new Long(262146L), ErrorMessages._0X00040002L);
    codeDescriptions.put(new Long(262400L), ErrorMessages._0X00040100L);
    codeDescriptions.put(new Long(262401L), ErrorMessages._0X00040101L);
    codeDescriptions.put(new Long(262402L), ErrorMessages._0X00040102L);
    codeDescriptions.put(new Long(262448L), ErrorMessages._0X00040130L);
    codeDescriptions.put(new Long(262464L), ErrorMessages._0X00040140L);
    codeDescriptions.put(new Long(262512L), ErrorMessages._0X00040170L);
    codeDescriptions.put(new Long(262513L), ErrorMessages._0X00040171L);
    codeDescriptions.put(new Long(262514L), ErrorMessages._0X00040172L);
    codeDescriptions.put(new Long(262528L), ErrorMessages._0X00040180L);
    codeDescriptions.put(new Long(262529L), ErrorMessages._0X00040181L);
    codeDescriptions.put(new Long(262530L), ErrorMessages._0X00040182L);
    codeDescriptions.put(new Long(262560L), ErrorMessages._0X000401A0L);
    codeDescriptions.put(new Long(262592L), ErrorMessages._0X000401C0L);
    codeDescriptions.put(new Long(262626L), ErrorMessages._0X000401E2L);
    codeDescriptions.put(new Long(262628L), ErrorMessages._0X000401E4L);
    codeDescriptions.put(new Long(262629L), ErrorMessages._0X000401E5L);
    codeDescriptions.put(new Long(262630L), ErrorMessages._0X000401E6L);
    codeDescriptions.put(new Long(262631L), ErrorMessages._0X000401E7L);
    // Keys 2148007937 through 2148007945 are contiguous, then jump to 2148007952 and 2148007953.
    codeDescriptions.put(new Long(2148007937L), ErrorMessages._0X80080001L);
    codeDescriptions.put(new Long(2148007938L), ErrorMessages._0X80080002L);
    codeDescriptions.put(new Long(2148007939L), ErrorMessages._0X80080003L);
    codeDescriptions.put(new Long(2148007940L), ErrorMessages._0X80080004L);
    codeDescriptions.put(new Long(2148007941L), ErrorMessages._0X80080005L);
    codeDescriptions.put(new Long(2148007942L), ErrorMessages._0X80080006L);
    codeDescriptions.put(new Long(2148007943L), ErrorMessages._0X80080007L);
    codeDescriptions.put(new Long(2148007944L), ErrorMessages._0X80080008L);
    codeDescriptions.put(new Long(2148007945L), ErrorMessages._0X80080009L);
    codeDescriptions.put(new Long(2148007952L), ErrorMessages._0X80080010L);
    codeDescriptions.put(new Long(2148007953L), ErrorMessages._0X80080011L);
    // Key 524306 stands alone and also fits in an int.
    codeDescriptions.put(new Long(524306L), ErrorMessages._0X00080012L);
    // This run includes PARAM_NOT_FOUND, TYPE_MISMATCH, UNKNOWN_NAME, NAMED_ARGS_UNSUPPORTED,
    // DISPATCH_EXCEPTION and BAD_CALLEE, so both codes that wrap chooses have table text. Key
    // 2147614722 is absent.
    codeDescriptions.put(new Long(2147614721L), ErrorMessages._0X80020001L);
    codeDescriptions.put(new Long(2147614723L), ErrorMessages._0X80020003L);
    codeDescriptions.put(new Long(2147614724L), ErrorMessages._0X80020004L);
    codeDescriptions.put(new Long(2147614725L), ErrorMessages._0X80020005L);
    codeDescriptions.put(new Long(2147614726L), ErrorMessages._0X80020006L);
    codeDescriptions.put(new Long(2147614727L), ErrorMessages._0X80020007L);
    codeDescriptions.put(new Long(2147614728L), ErrorMessages._0X80020008L);
    codeDescriptions.put(new Long(2147614729L), ErrorMessages._0X80020009L);
    codeDescriptions.put(new Long(2147614730L), ErrorMessages._0X8002000AL);
    codeDescriptions.put(new Long(2147614731L), ErrorMessages._0X8002000BL);
    codeDescriptions.put(new Long(2147614732L), ErrorMessages._0X8002000CL);
    codeDescriptions.put(new Long(2147614733L), ErrorMessages._0X8002000DL);
    codeDescriptions.put(new Long(2147614734L), ErrorMessages._0X8002000EL);
    codeDescriptions.put(new Long(2147614735L), ErrorMessages._0X8002000FL);
    codeDescriptions.put(new Long(2147614736L), ErrorMessages._0X80020010L);
    codeDescriptions.put(new Long(2147614737L), ErrorMessages._0X80020011L);
    // The keys here are scattered between 2147647510 and 2147654788, not contiguous.
    codeDescriptions.put(new Long(2147647510L), ErrorMessages._0X80028016L);
    codeDescriptions.put(new Long(2147647512L), ErrorMessages._0X80028018L);
    codeDescriptions.put(new Long(2147647513L), ErrorMessages._0X80028019L);
    codeDescriptions.put(new Long(2147647516L), ErrorMessages._0X8002801CL);
    codeDescriptions.put(new Long(2147647517L), ErrorMessages._0X8002801DL);
    codeDescriptions.put(new Long(2147647527L), ErrorMessages._0X80028027L);
    codeDescriptions.put(new Long(2147647528L), ErrorMessages._0X80028028L);
    codeDescriptions.put(new Long(2147647529L), ErrorMessages._0X80028029L);
    codeDescriptions.put(new Long(2147647530L), ErrorMessages._0X8002802AL);
    codeDescriptions.put(new Long(2147647531L), ErrorMessages._0X8002802BL);
    codeDescriptions.put(new Long(2147647532L), ErrorMessages._0X8002802CL);
    codeDescriptions.put(new Long(2147647533L), ErrorMessages._0X8002802DL);
    codeDescriptions.put(new Long(2147647534L), ErrorMessages._0X8002802EL);
    codeDescriptions.put(new Long(2147647535L), ErrorMessages._0X8002802FL);
    codeDescriptions.put(new Long(2147649725L), ErrorMessages._0X800288BDL);
    codeDescriptions.put(new Long(2147649733L), ErrorMessages._0X800288C5L);
    codeDescriptions.put(new Long(2147649734L), ErrorMessages._0X800288C6L);
    codeDescriptions.put(new Long(2147649743L), ErrorMessages._0X800288CFL);
    codeDescriptions.put(new Long(2147650720L), ErrorMessages._0X80028CA0L);
    codeDescriptions.put(new Long(2147650721L), ErrorMessages._0X80028CA1L);
    codeDescriptions.put(new Long(2147650722L), ErrorMessages._0X80028CA2L);
    codeDescriptions.put(new Long(2147650723L), ErrorMessages._0X80028CA3L);
    codeDescriptions.put(new Long(2147654730L), ErrorMessages._0X80029C4AL);
    codeDescriptions.put(new Long(2147654787L), ErrorMessages._0X80029C83L);
    codeDescriptions.put(new Long(2147654788L), ErrorMessages._0X80029C84L);
    // Keys 2147549185 through 2147549202 are contiguous, and the first of them equals RPC_ERROR.
    codeDescriptions.put(new Long(2147549185L), ErrorMessages._0X80010001L);
    codeDescriptions.put(new Long(2147549186L), ErrorMessages._0X80010002L);
    codeDescriptions.put(new Long(2147549187L), ErrorMessages._0X80010003L);
    codeDescriptions.put(new Long(2147549188L), ErrorMessages._0X80010004L);
    codeDescriptions.put(new Long(2147549189L), ErrorMessages._0X80010005L);
    codeDescriptions.put(new Long(2147549190L), ErrorMessages._0X80010006L);
    codeDescriptions.put(new Long(2147549191L), ErrorMessages._0X80010007L);
    codeDescriptions.put(new Long(2147549192L), ErrorMessages._0X80010008L);
    codeDescriptions.put(new Long(2147549193L), ErrorMessages._0X80010009L);
    codeDescriptions.put(new Long(2147549194L), ErrorMessages._0X8001000AL);
    codeDescriptions.put(new Long(2147549195L), ErrorMessages._0X8001000BL);
    codeDescriptions.put(new Long(2147549196L), ErrorMessages._0X8001000CL);
    codeDescriptions.put(new Long(2147549197L), ErrorMessages._0X8001000DL);
    codeDescriptions.put(new Long(2147549198L), ErrorMessages._0X8001000EL);
    codeDescriptions.put(new Long(2147549199L), ErrorMessages._0X8001000FL);
    codeDescriptions.put(new Long(2147549200L), ErrorMessages._0X80010010L);
    codeDescriptions.put(new Long(2147549201L), ErrorMessages._0X80010011L);
    codeDescriptions.put(new Long(2147549202L), ErrorMessages._0X80010012L);
    // Keys 2147549440 through 2147549469 are contiguous and include CALL_REJECTED, INVALID_STATE,
    // CALL_FAILED and CALL_CANCELED.
    codeDescriptions.put(new Long(2147549440L), ErrorMessages._0X80010100L);
    codeDescriptions.put(new Long(2147549441L), ErrorMessages._0X80010101L);
    codeDescriptions.put(new Long(2147549442L), ErrorMessages._0X80010102L);
    codeDescriptions.put(new Long(2147549443L), ErrorMessages._0X80010103L);
    codeDescriptions.put(new Long(2147549444L), ErrorMessages._0X80010104L);
    codeDescriptions.put(new Long(2147549445L), ErrorMessages._0X80010105L);
    codeDescriptions.put(new Long(2147549446L), ErrorMessages._0X80010106L);
    codeDescriptions.put(new Long(2147549447L), ErrorMessages._0X80010107L);
    codeDescriptions.put(new Long(2147549448L), ErrorMessages._0X80010108L);
    codeDescriptions.put(new Long(2147549449L), ErrorMessages._0X80010109L);
    codeDescriptions.put(new Long(2147549450L), ErrorMessages._0X8001010AL);
    codeDescriptions.put(new Long(2147549451L), ErrorMessages._0X8001010BL);
    codeDescriptions.put(new Long(2147549452L), ErrorMessages._0X8001010CL);
    codeDescriptions.put(new Long(2147549453L), ErrorMessages._0X8001010DL);
    codeDescriptions.put(new Long(2147549454L), ErrorMessages._0X8001010EL);
    codeDescriptions.put(new Long(2147549455L), ErrorMessages._0X8001010FL);
    codeDescriptions.put(new Long(2147549456L), ErrorMessages._0X80010110L);
    codeDescriptions.put(new Long(2147549457L), ErrorMessages._0X80010111L);
    codeDescriptions.put(new Long(2147549458L), ErrorMessages._0X80010112L);
    codeDescriptions.put(new Long(2147549459L), ErrorMessages._0X80010113L);
    codeDescriptions.put(new Long(2147549460L), ErrorMessages._0X80010114L);
    codeDescriptions.put(new Long(2147549461L), ErrorMessages._0X80010115L);
    codeDescriptions.put(new Long(2147549462L), ErrorMessages._0X80010116L);
    codeDescriptions.put(new Long(2147549463L), ErrorMessages._0X80010117L);
    codeDescriptions.put(new Long(2147549464L), ErrorMessages._0X80010118L);
    codeDescriptions.put(new Long(2147549465L), ErrorMessages._0X80010119L);
    codeDescriptions.put(new Long(2147549466L), ErrorMessages._0X8001011AL);
    codeDescriptions.put(new Long(2147549467L), ErrorMessages._0X8001011BL);
    codeDescriptions.put(new Long(2147549468L), ErrorMessages._0X8001011CL);
    codeDescriptions.put(new Long(2147549469L), ErrorMessages._0X8001011DL);
    // This key equals LAST_ERROR.
    codeDescriptions.put(new Long(2147614719L), ErrorMessages._0X8001FFFFL);
    // Keys 2148073473 through 2148073505 are contiguous.
    codeDescriptions.put(new Long(2148073473L), ErrorMessages._0X80090001L);
    codeDescriptions.put(new Long(2148073474L), ErrorMessages._0X80090002L);
    codeDescriptions.put(new Long(2148073475L), ErrorMessages._0X80090003L);
    codeDescriptions.put(new Long(2148073476L), ErrorMessages._0X80090004L);
    codeDescriptions.put(new Long(2148073477L), ErrorMessages._0X80090005L);
    codeDescriptions.put(new Long(2148073478L), ErrorMessages._0X80090006L);
    codeDescriptions.put(new Long(2148073479L), ErrorMessages._0X80090007L);
    codeDescriptions.put(new Long(2148073480L), ErrorMessages._0X80090008L);
    codeDescriptions.put(new Long(2148073481L), ErrorMessages._0X80090009L);
    codeDescriptions.put(new Long(2148073482L), ErrorMessages._0X8009000AL);
    codeDescriptions.put(new Long(2148073483L), ErrorMessages._0X8009000BL);
    codeDescriptions.put(new Long(2148073484L), ErrorMessages._0X8009000CL);
    codeDescriptions.put(new Long(2148073485L), ErrorMessages._0X8009000DL);
    codeDescriptions.put(new Long(2148073486L), ErrorMessages._0X8009000EL);
    codeDescriptions.put(new Long(2148073487L), ErrorMessages._0X8009000FL);
    codeDescriptions.put(new Long(2148073488L), ErrorMessages._0X80090010L);
    codeDescriptions.put(new Long(2148073489L), ErrorMessages._0X80090011L);
    codeDescriptions.put(new Long(2148073490L), ErrorMessages._0X80090012L);
    codeDescriptions.put(new Long(2148073491L), ErrorMessages._0X80090013L);
    codeDescriptions.put(new Long(2148073492L), ErrorMessages._0X80090014L);
    codeDescriptions.put(new Long(2148073493L), ErrorMessages._0X80090015L);
    codeDescriptions.put(new Long(2148073494L), ErrorMessages._0X80090016L);
    codeDescriptions.put(new Long(2148073495L), ErrorMessages._0X80090017L);
    codeDescriptions.put(new Long(2148073496L), ErrorMessages._0X80090018L);
    codeDescriptions.put(new Long(2148073497L), ErrorMessages._0X80090019L);
    codeDescriptions.put(new Long(2148073498L), ErrorMessages._0X8009001AL);
    codeDescriptions.put(new Long(2148073499L), ErrorMessages._0X8009001BL);
    codeDescriptions.put(new Long(2148073500L), ErrorMessages._0X8009001CL);
    codeDescriptions.put(new Long(2148073501L), ErrorMessages._0X8009001DL);
    codeDescriptions.put(new Long(2148073502L), ErrorMessages._0X8009001EL);
    codeDescriptions.put(new Long(2148073503L), ErrorMessages._0X8009001FL);
    codeDescriptions.put(new Long(2148073504L), ErrorMessages._0X80090020L);
    codeDescriptions.put(new Long(2148073505L), ErrorMessages._0X80090021L);
    // Keys 2148204545 through 2148204555 are contiguous, and 2148204800 through 2148204810 follow
    // as a second run.
    codeDescriptions.put(new Long(2148204545L), ErrorMessages._0X800B0001L);
    codeDescriptions.put(new Long(2148204546L), ErrorMessages._0X800B0002L);
    codeDescriptions.put(new Long(2148204547L), ErrorMessages._0X800B0003L);
    codeDescriptions.put(new Long(2148204548L), ErrorMessages._0X800B0004L);
    codeDescriptions.put(new Long(2148204549L), ErrorMessages._0X800B0005L);
    codeDescriptions.put(new Long(2148204550L), ErrorMessages._0X800B0006L);
    codeDescriptions.put(new Long(2148204551L), ErrorMessages._0X800B0007L);
    codeDescriptions.put(new Long(2148204552L), ErrorMessages._0X800B0008L);
    codeDescriptions.put(new Long(2148204553L), ErrorMessages._0X800B0009L);
    codeDescriptions.put(new Long(2148204554L), ErrorMessages._0X800B000AL);
    codeDescriptions.put(new Long(2148204555L), ErrorMessages._0X800B000BL);
    codeDescriptions.put(new Long(2148204800L), ErrorMessages._0X800B0100L);
    codeDescriptions.put(new Long(2148204801L), ErrorMessages._0X800B0101L);
    codeDescriptions.put(new Long(2148204802L), ErrorMessages._0X800B0102L);
    codeDescriptions.put(new Long(2148204803L), ErrorMessages._0X800B0103L);
    codeDescriptions.put(new Long(2148204804L), ErrorMessages._0X800B0104L);
    codeDescriptions.put(new Long(2148204805L), ErrorMessages._0X800B0105L);
    codeDescriptions.put(new Long(2148204806L), ErrorMessages._0X800B0106L);
    codeDescriptions.put(new Long(2148204807L), ErrorMessages._0X800B0107L);
    codeDescriptions.put(new Long(2148204808L), ErrorMessages._0X800B0108L);
    codeDescriptions.put(new Long(2148204809L), ErrorMessages._0X800B0109L);
    codeDescriptions.put(new Long(2148204810L), ErrorMessages._0X800B010AL);

    // These last ten keys take their text from decrypt, which is called here during class
    // initialization, rather than from ErrorMessages. None of the constants declared above equals
    // any of them.
    codeDescriptions.put(new Long(2147803138L), decrypt(""));
    codeDescriptions.put(new Long(2147803139L), decrypt(""));
    codeDescriptions.put(new Long(2147803140L), decrypt(""));
    codeDescriptions.put(new Long(2147803141L), decrypt(""));
    codeDescriptions.put(new Long(2147803143L), decrypt(""));
    codeDescriptions.put(new Long(2147803148L), decrypt(""));
    codeDescriptions.put(new Long(2147803149L), decrypt(""));
    codeDescriptions.put(new Long(2147803150L), decrypt(""));
    codeDescriptions.put(new Long(2147803151L), decrypt(""));
    codeDescriptions.put(new Long(2147803168L), decrypt(""));
  }
}
