/*
 * Holds the program's message and version strings as public static fields. Each field is set at
 * class load by passing a literal through one of two private helpers: one returns the literal
 * unchanged, the other XORs each character against a cycling key. Once every field is set, the
 * class asks Manager for a Translate implementation tied to this class. When one comes back, a
 * static block walks all declared fields by reflection and replaces each String value with
 * translator.textOf(fieldName, currentValue), so the field name serves as the lookup id. Callers
 * read the fields directly and fill placeholders through the translate overloads, which are thin
 * wrappers over MessageFormat.format.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * The class is package-private, so although every field and helper is public or static, only
 * classes in the same package can reach them by name. Java runs its static field initializers and
 * static block strictly in textual order, which fixes the sequence: message fields first, then the
 * translator lookup, then the replacement pass.
 */
class ErrorMessages
{
  /**
   * Passed through decode, so the literal is stored exactly as written. It must stay declared
   * above CONFIG_VERSION, whose initializer reads it. A qualified forward reference from an
   * earlier field would see null instead.
   */
  public static String ROOT_VERSION = decode("");
  /**
   * Assigned directly without either helper, which has the same effect as decode. CONFIG_VERSION
   * reads it too, so the same ordering rule applies.
   */
  public static String SB_VERSION = "";
  /**
   * Joins ROOT_VERSION, one space and SB_VERSION at initialization; for example, "a" and "b" give
   * "a b". The join runs before the translation pass, so it uses the untranslated values. The pass
   * then translates CONFIG_VERSION as a whole under its own name, so translating the two source
   * fields does not change it. If either source were null, StringBuffer.append would insert the
   * four characters "null".
   */
  public static String CONFIG_VERSION = new StringBuffer().append(ROOT_VERSION).append(" ").append(SB_VERSION).toString();
  /**
   * Named message fields from here on share one lifecycle. Each is set from decode or decodeString
   * at class initialization, then may be overwritten once by the translation pass. They must stay
   * non-final: Field.set on a static final field throws IllegalAccessException, which the static
   * block turns into a RuntimeException that stops class loading. Renaming any field changes the
   * id handed to textOf for it.
   */
  public static String EXCEPTION_REJECTING_CALL = decode("");
  public static String OBJECT_EXPORT_BANNED = decode("");
  public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = decode("");
  public static String NO_SPI_SOCKET_MANAGER = decode("");
  public static String NO_SPI_DES = decode("");
  public static String NO_SPI_LICENSE = decode("");
  public static String NO_SPI_THREAD_MANAGER = decode("");
  public static String NO_LICENSE = decode("");
  public static String BAD_LICENSE = decode("");
  public static String EXPIRED_LICENSE = decode("");
  public static String INTERNAL_ERROR_TRANSLATING = decode("");
  public static String RPC_LISTENER_STARTED = decode("");
  public static String REM_OR_TS = decode("");
  public static String LOGGER_THREAD_DESC = decode("");
  public static String NATIVE_INIT_THREAD_DESC = decode("");
  public static String PONG_THREAD_DESC = decode("");
  public static String CID_RH_THREAD_DESC = decode("");
  public static String RH_THREAD_DESC = decode("");
  /**
   * The numbered _nL fields in this run go through decode, so their literals are stored as
   * written. The run that starts further down switches to decodeString, so a literal moved between
   * the two runs must be converted to the form its new helper expects.
   */
  public static String _5L = decode("");
  public static String _12L = decode("");
  public static String _14L = decode("");
  public static String _32L = decode("");
  public static String _33L = decode("");
  public static String _58L = decode("");
  public static String _59L = decode("");
  public static String _64L = decode("");
  public static String _65L = decode("");
  public static String _67L = decode("");
  public static String _68L = decode("");
  public static String _69L = decode("");
  public static String _70L = decode("");
  public static String _71L = decode("");
  public static String _86L = decode("");
  public static String _89L = decode("");
  public static String _100L = decode("");
  public static String _101L = decode("");
  public static String _102L = decode("");
  public static String _103L = decode("");
  public static String _109L = decode("");
  public static String _111L = decode("");
  public static String _230L = decode("");
  public static String _231L = decode("");
  public static String _232L = decode("");
  public static String _233L = decode("");
  public static String _234L = decode("");
  public static String _240L = decode("");
  public static String _995L = decode("");
  public static String _996L = decode("");
  public static String _997L = decode("");
  public static String _998L = decode("");
  public static String _1001L = decode("");
  public static String _1056L = decode("");
  public static String _1057L = decode("");
  public static String _1058L = decode("");
  public static String _1059L = decode("");
  public static String _1060L = decode("");
  public static String _1061L = decode("");
  public static String _1062L = decode("");
  public static String _1064L = decode("");
  public static String _1067L = decode("");
  public static String _1069L = decode("");
  public static String _1070L = decode("");
  public static String _1114L = decode("");
  public static String _1115L = decode("");
  public static String _1150L = decode("");
  public static String _1151L = decode("");
  public static String _1152L = decode("");
  public static String _1153L = decode("");
  public static String _1154L = decode("");
  public static String _2202L = decode("");
  public static String _2250L = decode("");
  public static String _2401L = decode("");
  public static String _2402L = decode("");
  public static String _2404L = decode("");
  public static String _1200L = decode("");
  public static String _1201L = decode("");
  public static String _1203L = decode("");
  public static String _1204L = decode("");
  public static String _1205L = decode("");
  public static String _1206L = decode("");
  public static String _1209L = decode("");
  public static String _1210L = decode("");
  public static String _1211L = decode("");
  public static String _1212L = decode("");
  public static String _1213L = decode("");
  public static String _1214L = decode("");
  public static String _1216L = decode("");
  public static String _1217L = decode("");
  public static String _1218L = decode("");
  public static String _1219L = decode("");
  public static String _1220L = decode("");
  public static String _1221L = decode("");
  public static String _1222L = decode("");
  public static String _1223L = decode("");
  public static String _1225L = decode("");
  public static String _1226L = decode("");
  public static String _1228L = decode("");
  public static String _1229L = decode("");
  public static String _1230L = decode("");
  public static String _1231L = decode("");
  public static String _1232L = decode("");
  public static String _1233L = decode("");
  public static String _1234L = decode("");
  public static String _1235L = decode("");
  public static String _1236L = decode("");
  public static String _1237L = decode("");
  public static String _1238L = decode("");
	/**
	 * From here the fields go through decodeString, so each literal must be written in XORed form.
	 * Readable text placed here would come out scrambled after initialization. XOR with the same
	 * key undoes itself, so running decodeString over readable text yields the literal to write.
	 * Encode a message in one call: the key depends on the index from the start of the string.
	 * Encoding "ab" and "cd" separately and joining them does not equal encoding "abcd", because
	 * "cd" would be keyed as indices 0 and 1 instead of 2 and 3.
	 */
	public static String _1239L = decodeString("");
	public static String _1240L = decodeString("");
	public static String _1241L = decodeString("");
	public static String _1242L = decodeString("");
	public static String _1243L = decodeString("");
	public static String _1244L = decodeString("");
	public static String _1245L = decodeString("");
	public static String _1300L = decodeString("");
	public static String _1301L = decodeString("");
	public static String _1302L = decodeString("");
	public static String _1303L = decodeString("");
	public static String _1304L = decodeString("");
	public static String _1305L = decodeString("");
	public static String _1306L = decodeString("");
	public static String _1307L = decodeString("");
	public static String _1308L = decodeString("");
	public static String _1309L = decodeString("");
	public static String _1310L = decodeString("");
	public static String _1311L = decodeString("");
	public static String _1312L = decodeString("");
	public static String _1313L = decodeString("");
	public static String _1314L = decodeString("");
	public static String _1315L = decodeString("");
	public static String _1316L = decodeString("");
	public static String _1317L = decodeString("");
	public static String _1318L = decodeString("");
	public static String _1319L = decodeString("");
	public static String _1320L = decodeString("");
	public static String _1321L = decodeString("");
	public static String _1322L = decodeString("");
	public static String _1323L = decodeString("");
	public static String _1324L = decodeString("");
	public static String _1325L = decodeString("");
	public static String _1326L = decodeString("");
	public static String _1327L = decodeString("");
	public static String _1328L = decodeString("");
	public static String _1329L = decodeString("");
	public static String _1330L = decodeString("");
	public static String _1331L = decodeString("");
	public static String _1332L = decodeString("");
	public static String _1333L = decodeString("");
	public static String _1334L = decodeString("");
	public static String _1335L = decodeString("");
	public static String _1336L = decodeString("");
	public static String _1337L = decodeString("");
	public static String _1338L = decodeString("");
	public static String _1340L = decodeString("");
	public static String _1341L = decodeString("");
	public static String _1342L = decodeString("");
	public static String _1343L = decodeString("");
	public static String _1344L = decodeString("");
	public static String _1345L = decodeString("");
	public static String _1346L = decodeString("");
	public static String _1347L = decodeString("");
	public static String _1348L = decodeString("");
	public static String _1349L = decodeString("");
	public static String _1350L = decodeString("");
	public static String _1351L = decodeString("");
	public static String _1352L = decodeString("");
	public static String _1353L = decodeString("");
	public static String _1354L = decodeString("");
	public static String _1355L = decodeString("");
	public static String _1356L = decodeString("");
	public static String _1357L = decodeString("");
	public static String _1358L = decodeString("");
	public static String _1359L = decodeString("");
	public static String _1360L = decodeString("");
	public static String _1361L = decodeString("");
	public static String _1362L = decodeString("");
	public static String _1363L = decodeString("");
	public static String _1364L = decodeString("");
	public static String _1365L = decodeString("");
	public static String _1366L = decodeString("");
	public static String _1367L = decodeString("");
	public static String _1368L = decodeString("");
	public static String _1369L = decodeString("");
	public static String _1370L = decodeString("");
	public static String _1371L = decodeString("");
	public static String _1372L = decodeString("");
	public static String _1373L = decodeString("");
	public static String _1374L = decodeString("");
	public static String _1375L = decodeString("");
	public static String _1376L = decodeString("");
	public static String _1377L = decodeString("");
	public static String _1378L = decodeString("");
	public static String _1379L = decodeString("");
	public static String _1380L = decodeString("");
	public static String _1381L = decodeString("");
	public static String _1382L = decodeString("");
	public static String _1383L = decodeString("");
	public static String _1384L = decodeString("");
	public static String _1385L = decodeString("");
	public static String _1386L = decodeString("");
    /**
     * This run is not in numeric order with its neighbours. Nothing in this class parses the
     * digits in a name, so placement is free, but the full name is still the translation id.
     */
    public static String _1815L = decodeString("");
    public static String _1816L = decodeString("");
    public static String _1817L = decodeString("");
    public static String _1818L = decodeString("");
    public static String _1819L = decodeString("");
    public static String _1820L = decodeString("");
    public static String _1821L = decodeString("");
    public static String _1822L = decodeString("");
    public static String _1823L = decodeString("");
    public static String _1824L = decodeString("");
    public static String _1825L = decodeString("");
    public static String _1826L = decodeString("");
    public static String _1827L = decodeString("");
    public static String _1828L = decodeString("");
    public static String _1829L = decodeString("");
    public static String _1830L = decodeString("");
    public static String _1831L = decodeString("");
    public static String _1832L = decodeString("");
    public static String _1898L = decodeString("");
    public static String _1899L = decodeString("");
    public static String _1900L = decodeString("");
    public static String _1901L = decodeString("");
    public static String _1902L = decodeString("");
    public static String _1903L = decodeString("");
    public static String _1904L = decodeString("");
    public static String _1905L = decodeString("");
    public static String _1906L = decodeString("");
    public static String _1907L = decodeString("");
    public static String _1908L = decodeString("");
    public static String _1909L = decodeString("");
    public static String _1910L = decodeString("");
    public static String _1911L = decodeString("");
    public static String _1912L = decodeString("");
    public static String _1913L = decodeString("");
    /**
     * Like every field here, this one is translated under its exact declared name, underscore and
     * trailing L included.
     */
    public static String _6118L = decodeString("");

    /**
     * The _0X...L fields are ordinary String fields like the rest. Their names are handed to
     * textOf unchanged; for example, the id for the first one is the exact string "_0X8000FFFFL",
     * including the leading underscore and trailing L.
     */
    public static String _0X8000FFFFL = decodeString("");
    public static String _0X80004001L = decodeString("");
    public static String _0X8007000EL = decodeString("");
    public static String _0X80070057L = decodeString("");
    public static String _0X80004002L = decodeString("");
    public static String _0X80004003L = decodeString("");
    public static String _0X80070006L = decodeString("");
    public static String _0X80004004L = decodeString("");
    public static String _0X80004005L = decodeString("");
    public static String _0X80070005L = decodeString("");
    public static String _0X80000001L = decodeString("");
    public static String _0X80000002L = decodeString("");
    public static String _0X80000003L = decodeString("");
    public static String _0X80000004L = decodeString("");
    public static String _0X80000005L = decodeString("");
    public static String _0X80000006L = decodeString("");
    public static String _0X80000007L = decodeString("");
    public static String _0X80000008L = decodeString("");
    public static String _0X80000009L = decodeString("");
    public static String _0X8000000AL = decodeString("");
    public static String _0X80004006L = decodeString("");
    public static String _0X80004007L = decodeString("");
    public static String _0X80004008L = decodeString("");
    public static String _0X80004009L = decodeString("");
    public static String _0X8000400AL = decodeString("");
    public static String _0X8000400BL = decodeString("");
    public static String _0X8000400CL = decodeString("");
    public static String _0X8000400DL = decodeString("");
    public static String _0X8000400EL = decodeString("");
    public static String _0X8000400FL = decodeString("");
    public static String _0X80004010L = decodeString("");
    public static String _0X80004011L = decodeString("");
    public static String _0X80004012L = decodeString("");
    public static String _0X80004013L = decodeString("");
    public static String _0X80004014L = decodeString("");
    public static String _0X80004015L = decodeString("");
    public static String _0X80004016L = decodeString("");
    public static String _0X80004017L = decodeString("");
    public static String _0X80004018L = decodeString("");
    public static String _0X80004019L = decodeString("");
    public static String _0X8000401AL = decodeString("");
    public static String _0X8000401BL = decodeString("");
    public static String _0X8000401CL = decodeString("");
    public static String _0X8000401DL = decodeString("");
    public static String _0X8000401EL = decodeString("");
    public static String _0X8000401FL = decodeString("");
    public static String _0X80004020L = decodeString("");
    public static String _0X80004021L = decodeString("");
    public static String _0X80040000L = decodeString("");
    public static String _0X80040001L = decodeString("");
    public static String _0X80040002L = decodeString("");
    public static String _0X80040003L = decodeString("");
    public static String _0X80040004L = decodeString("");
    public static String _0X80040005L = decodeString("");
    public static String _0X80040006L = decodeString("");
    public static String _0X80040007L = decodeString("");
    public static String _0X80040008L = decodeString("");
    public static String _0X80040009L = decodeString("");
    public static String _0X8004000AL = decodeString("");
    public static String _0X8004000BL = decodeString("");
    public static String _0X8004000CL = decodeString("");
    public static String _0X8004000DL = decodeString("");
    public static String _0X8004000EL = decodeString("");
    public static String _0X8004000FL = decodeString("");
    public static String _0X80040010L = decodeString("");
    public static String _0X80040011L = decodeString("");
    public static String _0X80040012L = decodeString("");
    public static String _0X80040064L = decodeString("");
    public static String _0X80040065L = decodeString("");
    public static String _0X80040066L = decodeString("");
    public static String _0X80040067L = decodeString("");
    public static String _0X80040068L = decodeString("");
    public static String _0X80040069L = decodeString("");
    public static String _0X8004006AL = decodeString("");
    public static String _0X8004006BL = decodeString("");
    public static String _0X8004006CL = decodeString("");
    public static String _0X8004006DL = decodeString("");
    public static String _0X80040110L = decodeString("");
    public static String _0X80040111L = decodeString("");
    public static String _0X80040140L = decodeString("");
    public static String _0X80040150L = decodeString("");
    public static String _0X80040151L = decodeString("");
    public static String _0X80040152L = decodeString("");
    public static String _0X80040153L = decodeString("");
    public static String _0X80040154L = decodeString("");
    public static String _0X80040155L = decodeString("");
    public static String _0X80040170L = decodeString("");
    public static String _0X80040180L = decodeString("");
    public static String _0X80040181L = decodeString("");
    public static String _0X800401A0L = decodeString("");
    public static String _0X800401A1L = decodeString("");
    public static String _0X800401C0L = decodeString("");
    public static String _0X800401C1L = decodeString("");
    public static String _0X800401C2L = decodeString("");
    public static String _0X800401C3L = decodeString("");
    public static String _0X800401C4L = decodeString("");
    public static String _0X800401C5L = decodeString("");
    public static String _0X800401D0L = decodeString("");

    public static String _0X800401D1L = decodeString("");

    public static String _0X800401D2L = decodeString("");

    public static String _0X800401D3L = decodeString("");

    public static String _0X800401D4L = decodeString("");

    public static String _0X800401E0L = decodeString("");

    public static String _0X800401E1L = decodeString("");

    public static String _0X800401E2L = decodeString("");

    public static String _0X800401E3L = decodeString("");

    public static String _0X800401E4L = decodeString("");

    public static String _0X800401E5L = decodeString("");

    public static String _0X800401E6L = decodeString("");

    public static String _0X800401E7L = decodeString("");

    public static String _0X800401E8L = decodeString("");

    public static String _0X800401E9L = decodeString("");

    public static String _0X800401EAL = decodeString("");

    public static String _0X800401EBL = decodeString("");

    public static String _0X800401ECL = decodeString("");

    public static String _0X800401EDL = decodeString("");

    public static String _0X800401EEL = decodeString("");

    public static String _0X800401EFL = decodeString("");

    public static String _0X800401F0L = decodeString("");

    public static String _0X800401F1L = decodeString("");

    public static String _0X800401F2L = decodeString("");

    public static String _0X800401F3L = decodeString("");

    public static String _0X800401F4L = decodeString("");

    public static String _0X800401F5L = decodeString("");

    public static String _0X800401F6L = decodeString("");

    public static String _0X800401F7L = decodeString("");

    public static String _0X800401F8L = decodeString("");

    public static String _0X800401F9L = decodeString("");

    public static String _0X800401FAL = decodeString("");

    public static String _0X800401FBL = decodeString("");

    public static String _0X800401FCL = decodeString("");

    public static String _0X800401FDL = decodeString("");

    public static String _0X800401FEL = decodeString("");

    public static String _0X800401FFL = decodeString("");

    /**
     * Declaration order decides only the order in which the initializers run. The translation pass
     * visits fields in whatever order getDeclaredFields returns, which the reflection API does not
     * specify. No translated value can be assumed ready while another field is being translated.
     */
    public static String _0X00040000L = decodeString("");

    public static String _0X00040001L = decodeString("");

    public static String _0X00040002L = decodeString("");

    public static String _0X00040100L = decodeString("");

    public static String _0X00040101L = decodeString("");

    public static String _0X00040102L = decodeString("");

    public static String _0X00040130L = decodeString("");

    public static String _0X00040140L = decodeString("");

    public static String _0X00040170L = decodeString("");

    public static String _0X00040171L = decodeString("");

    public static String _0X00040172L = decodeString("");

    public static String _0X00040180L = decodeString("");

    public static String _0X00040181L = decodeString("");

    public static String _0X00040182L = decodeString("");

    public static String _0X000401A0L = decodeString("");

    public static String _0X000401C0L = decodeString("");

    public static String _0X000401E2L = decodeString("");

    public static String _0X000401E4L = decodeString("");

    public static String _0X000401E5L = decodeString("");

    public static String _0X000401E6L = decodeString("");

    public static String _0X000401E7L = decodeString("");

    public static String _0X80080001L = decodeString("");

    public static String _0X80080002L = decodeString("");

    public static String _0X80080003L = decodeString("");

    public static String _0X80080004L = decodeString("");

    public static String _0X80080005L = decodeString("");

    public static String _0X80080006L = decodeString("");

    public static String _0X80080007L = decodeString("");

    public static String _0X80080008L = decodeString("");

    public static String _0X80080009L = decodeString("");

    public static String _0X80080010L = decodeString("");

    public static String _0X80080011L = decodeString("");

    public static String _0X00080012L = decodeString("");

    public static String _0X80020001L = decodeString("");

    public static String _0X80020003L = decodeString("");

    public static String _0X80020004L = decodeString("");

    public static String _0X80020005L = decodeString("");

    public static String _0X80020006L = decodeString("");

    public static String _0X80020007L = decodeString("");

    public static String _0X80020008L = decodeString("");

    public static String _0X80020009L = decodeString("");

    public static String _0X8002000AL = decodeString("");

    public static String _0X8002000BL = decodeString("");

    public static String _0X8002000CL = decodeString("");

    public static String _0X8002000DL = decodeString("");

    public static String _0X8002000EL = decodeString("");

    public static String _0X8002000FL = decodeString("");

    public static String _0X80020010L = decodeString("");

    public static String _0X80020011L = decodeString("");

    public static String _0X80028016L = decodeString("");

    public static String _0X80028018L = decodeString("");

    public static String _0X80028019L = decodeString("");

    public static String _0X8002801CL = decodeString("");

    public static String _0X8002801DL = decodeString("");

    public static String _0X80028027L = decodeString("");

    public static String _0X80028028L = decodeString("");

    public static String _0X80028029L = decodeString("");

    public static String _0X8002802AL = decodeString("");

    public static String _0X8002802BL = decodeString("");

    public static String _0X8002802CL = decodeString("");

    public static String _0X8002802DL = decodeString("");

    public static String _0X8002802EL = decodeString("");

    public static String _0X8002802FL = decodeString("");

    public static String _0X800288BDL = decodeString("");

    public static String _0X800288C5L = decodeString("");

    public static String _0X800288C6L = decodeString("");

    public static String _0X800288CFL = decodeString("");

    public static String _0X80028CA0L = decodeString("");

    public static String _0X80028CA1L = decodeString("");

    public static String _0X80028CA2L = decodeString("");

    public static String _0X80028CA3L = decodeString("");

    public static String _0X80029C4AL = decodeString("");

    public static String _0X80029C83L = decodeString("");

    public static String _0X80029C84L = decodeString("");

    public static String _0X80010001L = decodeString("");

    public static String _0X80010002L = decodeString("");

    public static String _0X80010003L = decodeString("");

    public static String _0X80010004L = decodeString("");

    public static String _0X80010005L = decodeString("");

    public static String _0X80010006L = decodeString("");

    public static String _0X80010007L = decodeString("");

    public static String _0X80010008L = decodeString("");

    public static String _0X80010009L = decodeString("");

    public static String _0X8001000AL = decodeString("");

    public static String _0X8001000BL = decodeString("");

    public static String _0X8001000CL = decodeString("");

    public static String _0X8001000DL = decodeString("");

    public static String _0X8001000EL = decodeString("");

    public static String _0X8001000FL = decodeString("");

    public static String _0X80010010L = decodeString("");

    public static String _0X80010011L = decodeString("");

    public static String _0X80010012L = decodeString("");

    public static String _0X80010100L = decodeString("");

    public static String _0X80010101L = decodeString("");

    public static String _0X80010102L = decodeString("");

    public static String _0X80010103L = decodeString("");

    public static String _0X80010104L = decodeString("");

    public static String _0X80010105L = decodeString("");

    public static String _0X80010106L = decodeString("");

    public static String _0X80010107L = decodeString("");

    public static String _0X80010108L = decodeString("");

    public static String _0X80010109L = decodeString("");

    public static String _0X8001010AL = decodeString("");

    public static String _0X8001010BL = decodeString("");
    public static String _0X8001010CL = decodeString("");
    public static String _0X8001010DL = decodeString("");
    public static String _0X8001010EL = decodeString("");
    public static String _0X8001010FL = decodeString("");
    public static String _0X80010110L = decodeString("");
    public static String _0X80010111L = decodeString("");
    public static String _0X80010112L = decodeString("");
    public static String _0X80010113L = decodeString("");
    public static String _0X80010114L = decodeString("");
    public static String _0X80010115L = decodeString("");
    public static String _0X80010116L = decodeString("");
    public static String _0X80010117L = decodeString("");
    public static String _0X80010118L = decodeString("");
    public static String _0X80010119L = decodeString("");
    public static String _0X8001011AL = decodeString("");
    public static String _0X8001011BL = decodeString("");
    public static String _0X8001011CL = decodeString("");
    public static String _0X8001011DL = decodeString("");
    public static String _0X8001FFFFL = decodeString("");
    public static String _0X80090001L = decodeString("");
    public static String _0X80090002L = decodeString("");
    public static String _0X80090003L = decodeString("");
    public static String _0X80090004L = decodeString("");
    public static String _0X80090005L = decodeString("");
    public static String _0X80090006L = decodeString("");
    public static String _0X80090007L = decodeString("");
    public static String _0X80090008L = decodeString("");
    public static String _0X80090009L = decodeString("");
    public static String _0X8009000AL = decodeString("");
    public static String _0X8009000BL = decodeString("");
    public static String _0X8009000CL = decodeString("");
    public static String _0X8009000DL = decodeString("");
    public static String _0X8009000EL = decodeString("");
    public static String _0X8009000FL = decodeString("");
    public static String _0X80090010L = decodeString("");
    public static String _0X80090011L = decodeString("");
    public static String _0X80090012L = decodeString("");
    public static String _0X80090013L = decodeString("");
    public static String _0X80090014L = decodeString("");
    public static String _0X80090015L = decodeString("");
    public static String _0X80090016L = decodeString("");
    public static String _0X80090017L = decodeString("");
    public static String _0X80090018L = decodeString("");
    public static String _0X80090019L = decodeString("");
    public static String _0X8009001AL = decodeString("");
    public static String _0X8009001BL = decodeString("");
    public static String _0X8009001CL = decodeString("");
    public static String _0X8009001DL = decodeString("");
    public static String _0X8009001EL = decodeString("");
    public static String _0X8009001FL = decodeString("");
    public static String _0X80090020L = decodeString("");
    public static String _0X80090021L = decodeString("");
    public static String _0X800B0001L = decodeString("");
    public static String _0X800B0002L = decodeString("");
    public static String _0X800B0003L = decodeString("");
    public static String _0X800B0004L = decodeString("");
    public static String _0X800B0005L = decodeString("");
    public static String _0X800B0006L = decodeString("");
    public static String _0X800B0007L = decodeString("");
    public static String _0X800B0008L = decodeString("");
    public static String _0X800B0009L = decodeString("");
    public static String _0X800B000AL = decodeString("");
    public static String _0X800B000BL = decodeString("");
    public static String _0X800B0100L = decodeString("");
    public static String _0X800B0101L = decodeString("");
    public static String _0X800B0102L = decodeString("");
    public static String _0X800B0103L = decodeString("");
    public static String _0X800B0104L = decodeString("");
    public static String _0X800B0105L = decodeString("");
    public static String _0X800B0106L = decodeString("");
    public static String _0X800B0107L = decodeString("");
    public static String _0X800B0108L = decodeString("");
    public static String _0X800B0109L = decodeString("");
    public static String _0X800B010AL = decodeString("");
    /**
     * Fields from here carry descriptive names and still go through decodeString. Any that contain
     * {n} placeholders are meant to be filled with the translate overloads below. Those overloads
     * treat single quotes as quoting, so encoded literals must keep doubled apostrophes for a
     * literal quote.
     */
    public static String ADVISE_ON_AND_GAVE_EXCEPTION = decodeString("");
    public static String AFTER_OBJECT_NOT_FOUND = decodeString("");
    public static String ALL_LOCAL_PORTS_ARE_IN_USE = decodeString("");
    public static String ARGUMENT_NOT_COM_OBJECT = decodeString("");
    public static String ARGUMENT_NOT_REMOTE_OBJECT = decodeString("");
    public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");
    public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");
    public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = decodeString("");
    public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = decodeString("");
    public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = decodeString("");
    public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION = decodeString("");
    public static String ATTEMPT_TO_CONVERT_DISPATCH_TO = decodeString("");
    public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ = decodeString("");
    public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED = decodeString("");
    public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED = decodeString("");
    public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE = decodeString("");
    public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY = decodeString("");
    public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ = decodeString("");
    public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD = decodeString("");
    public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER = decodeString("");
    public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ = decodeString("");
    public static String ATTEMPT_TO_RELEASE_ALL_TWICE = decodeString("");
    public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT = decodeString("");
    public static String ATTEMPT_TO_RELEASE_NON_EXISTENT = decodeString("");
    public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES = decodeString("");
    public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ = decodeString("");
    public static String ATTEMPT_TO_SET_NATIVE_MODE = decodeString("");
    public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = decodeString("");
	/**
	 * This run switches back to decode, so literals here are stored as written, unlike the
	 * decodeString runs on either side. Check which helper a neighbouring line uses before copying
	 * a literal next to it.
	 */
	public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE = decode("");
	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = decode("");
	public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED = decode("");
	public static String BEFORE_OBJECT_NOT_FOUND = decode("");
	public static String CALL_METHOD_ON_NONEXISTANT_IPID = decode("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC = decode("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE = decode("");
	public static String CANNOT_CONVERT_FROM_COM_VT_TO = decode("");
	public static String CANNOT_CREATE_INTERNAL_LOG_FILE = decode("");
	public static String CANNOT_CREATE_LOG_FILE = decode("");
	public static String CANNOT_CREATE_VARIANT_FOR = decode("");
	public static String CANNOT_DISPLAY_THIS_OBJECT = decode("");
	public static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY = decode("");
	public static String CANNOT_FIND_CONTEXT_FOR_IID = decode("");
	public static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK = decode("");
	public static String CANNOT_FIND_OBJECT_PROXY = decode("");
	public static String CANNOT_FIND_PROXY = decode("");
	public static String CANNOT_FIND_PROXY_EXCEPTION = decode("");
	public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS = decode("");
	public static String CANNOT_GET_JVM_VERSION_INFO = decode("");
	public static String CANNOT_GET_LOCAL_HOST = decode("");
	public static String CANNOT_GET_LOCAL_HOST_ADDRESSES = decode("");
	public static String CANNOT_HANDLE_COM_TYPE = decode("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR = decode("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION = decode("");
	public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS = decode("");
	public static String CANNOT_MAP_MEMID_TO_MEMBER = decode("");
	public static String CANNOT_READ_OBJREFS = decode("");
	public static String CANNOT_READ_OBJREFS_LOG_MESSAGE = decode("");
	public static String CANNOT_READ_VT = decode("");
	public static String CANNOT_RECEIVE_CALLS = decode("");
	public static String CANNOT_SEND_WITH = decode("");
	public static String CANNOT_SUBSCRIBE_TO_EVENTS = decode("");
	public static String CANNOT_USE_COM_OBJS = decode("");
	public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED = decode("");
	public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER = decode("");
	public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO = decode("");
	public static String COM_INTERFACE_NOT_SUPPORTED = decode("");
	public static String COM_OBJ_REFERENCE_VIA_IID = decode("");
	public static String COM_VERSION_NOT_INITIALIZED = decode("");
	public static String COM_VERSION_NOT_INITIALIZED_IN_RPC = decode("");
	/**
	 * The initializer spans two lines, with the semicolon alone on the next line. This is only
	 * formatting; the value still comes from a single decode call.
	 */
	public static String CONFIG_BANNER = decode("")
										;
	public static String CONNECTION_LISTENER_REJECTED_CONNECTION = decode("");
	public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED = decode("");
	public static String COOKIE_NOT_DEFINED = decode("");
	public static String CREATE_INSTANCE_FAILED = decode("");
	public static String CREATE_INSTANCE_EXCEPTION = decode("");
	public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID = decode("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND = decode("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE = decode("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2 = decode("");
	public static String DELIBERATE_EXCEPTION = decode("");
	public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE = decode("");
	public static String DO_NOT_KNOW_HOW_TO_MARSHAL = decode("");
	public static String DOMAIN_USER_PASSWORD_INCORRECT = decode("");
	public static String ELEMENT_IN_DATE_ARRAY_IS_NULL = decode("");
	public static String ERROR_ACTIVATING = decode("");
	public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = decode("");
	public static String ERROR_CALLING_INITIALIZE_COM = decode("");
	public static String ERROR_CLOSING_ALL_CONNECTIONS = decode("");
	public static String ERROR_GETTING_PARAMETERS = decode("");
	public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES = decode("");
	public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = decode("");
	public static String ERROR_PERFORMING_SIMPLE_PING = decode("");
	public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING = decode("");
	public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO = decode("");
	public static String ERROR_RELEASING_ALL_OBJ_REFS = decode("");
	public static String ERROR_RELEASING_BATCHED_OBJ_REFS = decode("");
	public static String ERROR_USING_INTROSPECTION_ON = decode("");
	public static String EXCEPTION_INVOKING_MEMBER = decode("");
	public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF = decode("");
	public static String EXCEPTION_START_OXID_RESOLVER = decode("");
	public static String EXPECTED_ACCEPTANCE_BUT_GOT = decode("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT = decode("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT = decode("");
	public static String EXPECTED_BIND_BUT_GOT = decode("");
	public static String EXPECTED_BIND_ACK_BUT_GOT = decode("");
	public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU = decode("");
	public static String EXPECTED_REQUEST_BUT_GOT = decode("");
	public static String EXPECTED_RESPONSE_BUT_GOT = decode("");
	public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = decode("");
	public static String FAILED_TO_CONNECT_TO_HOST = decode("");
	public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = decode("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION = decode("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY = decode("");
	public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY = decode("");
	public static String FAILED_TO_RELEASE = decode("");
	public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS = decode("");
	public static String FIND_CONNECTION_POINT_FAILED_ON = decode("");
	public static String FORWARD_DECLARED_ALL_TYPES_DEFINED = decode("");
  /**
   * From here the fields return to decodeString, so literals in this run must again be in XORed
   * form.
   */
  public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING = decodeString("");
  public static String HOST_NAME_AND_PORT_NUMBER_MISSING = decodeString("");
  public static String HOST_UNRECOGNIZED = decodeString("");
  public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = decodeString("");
  public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = decodeString("");
  public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = decodeString("");
  public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = decodeString("");
  public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = decodeString("");
  public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID = decodeString("");
  public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE = decodeString("");
  public static String IDISPATCH_INVOKE_FOR_AN_EVENT = decodeString("");
  public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER = decodeString("");
  public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND = decodeString("");
  public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID = decodeString("");
  public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = decodeString("");
  public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH = decodeString("");
  public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = decodeString("");
  public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = decodeString("");
  public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = decodeString("");
  public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
  public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
  public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
  public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
  public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH = decodeString("");
  public static String INITIALIZE_FAILED = decodeString("");
  public static String INITIALIZING_AUTH_EXCEPTION = decodeString("");
  public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM = decodeString("");
  public static String INTERFACE_DESC_EXCEPTION = decodeString("");
  public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = decodeString("");
  public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = decodeString("");
  public static String INTERFACE_DESC_INTERNAL_ERROR = decodeString("");
  public static String INTERFACE_IS_NULL = decodeString("");
  public static String INTERFACE_NOT_SUPPORTED = decodeString("");
  public static String INTERNAL_ERROR_ON = decodeString("");
  public static String INTERNAL_VERSION = decodeString("");
  public static String INVALID_LICENSE = decodeString("");
  public static String INVALID_NAME = decodeString("");
  public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = decodeString("");
  public static String INVALID_USE_OF_NULL_AUTH = decodeString("");
  public static String INVOKE = decodeString("");
  public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decodeString("");
  public static String IO_EXCEPTION_READING_FROM_SOCKET = decodeString("");
  public static String IS = decodeString("");
  public static String JAVA_CLASS_NOT_SPECIFIED = decodeString("");
  public static String KEY_CANNOT_BE_SPECIFIED = decodeString("");
  public static String LICENSE = decodeString("");
  public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decodeString("");
  public static String MARSHALLER_CANNOT_GET_FIELD = decodeString("");
  public static String MARSHALLER_CANNOT_SET_FIELD = decodeString("");
  public static String MARSHALLER_CANNOT_SET_VALUE = decodeString("");
  public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decodeString("");
  public static String MISMATCH_GETTING_VT = decodeString("");
  public static String MISMATCH_GETTING_VT_VARIANT = decodeString("");
  public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decodeString("");
  public static String NATIVE_OBJECT_REF_VIA_IID = decodeString("");
  public static String NBT_SESSION_REQUEST_FAILED = decodeString("");
  public static String NEGOTIATE_REQUEST_FAILED = decodeString("");
  public static String NO_AUTHENTICATION = decodeString("");
  public static String NON_DISPATCH_METHOD_INVOKED = decodeString("");
  public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decodeString("");
  public static String NO_PPCP_IN_RESPONSE = decodeString("");
  public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decodeString("");
  public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decodeString("");
  public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decodeString("");
  public static String NO_QI_RESULT = decodeString("");
  public static String NO_QI_RESULTS_IN_RESPONSE = decodeString("");
  public static String NO_SUCH_METHOD = decodeString("");
  public static String NO_SUCH_PROPERTY = decodeString("");
  public static String NOT_ENOUGH_DATA_IN_PDU = decodeString("");
  public static String OBJECT_EXPORTER_IPID_IS = decodeString("");
  public static String OBJECT_IS_NOT_REMOTE_OBJECT = decodeString("");
  public static String OBJECT_NOT_FOUND = decodeString("");
  public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decodeString("");
  public static String OBJ_REF_MEOW_NOT_FOUND = decodeString("");
  public static String OBJREF_SIG_NOT_FOUND = decodeString("");
  public static String PARAMETER_IS_NULL = decodeString("");
  public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decodeString("");
  public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decodeString("");
  public static String PARAMETER_NOT_A_NUMBER = decodeString("");
  public static String PARAMETER_SHOULD_NOT_BE_NULL = decodeString("");
  public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decodeString("");
  public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decodeString("");
  public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decodeString("");
    /**
     * This numbered run sits after the P-named messages rather than with the other _nL fields.
     * Position affects only initializer order, and among these fields only CONFIG_VERSION near the
     * top reads another field.
     */
    public static String _1387L = decodeString("");
    public static String _1388L = decodeString("");
    public static String _1389L = decodeString("");
    public static String _1390L = decodeString("");
    public static String _1391L = decodeString("");
    public static String _1392L = decodeString("");
    public static String _1393L = decodeString("");
    public static String _1394L = decodeString("");
    public static String _1395L = decodeString("");
    public static String _1459L = decodeString("");
    public static String _1460L = decodeString("");
    public static String _1700L = decodeString("");
    public static String _1701L = decodeString("");
    public static String _1702L = decodeString("");
    public static String _1703L = decodeString("");
    public static String _1704L = decodeString("");
    public static String _1705L = decodeString("");
    public static String _1706L = decodeString("");
    public static String _1707L = decodeString("");
    public static String _1708L = decodeString("");
    public static String _1709L = decodeString("");
    public static String _1710L = decodeString("");
    public static String _1711L = decodeString("");
    public static String _1712L = decodeString("");
    public static String _1713L = decodeString("");
    public static String _1714L = decodeString("");
    public static String _1715L = decodeString("");
    public static String _1716L = decodeString("");
    public static String _1717L = decodeString("");
    public static String _1718L = decodeString("");
    public static String _1719L = decodeString("");
    public static String _1720L = decodeString("");
    public static String _1721L = decodeString("");
    public static String _1722L = decodeString("");
    public static String _1723L = decodeString("");
    public static String _1724L = decodeString("");
    public static String _1725L = decodeString("");
    public static String _1726L = decodeString("");
    public static String _1727L = decodeString("");
    public static String _1728L = decodeString("");
    public static String _1730L = decodeString("");
    public static String _1732L = decodeString("");
    public static String _1733L = decodeString("");
    public static String _1734L = decodeString("");
    public static String _1735L = decodeString("");
    public static String _1736L = decodeString("");
    public static String _1737L = decodeString("");
    public static String _1739L = decodeString("");
    public static String _1740L = decodeString("");
    public static String _1741L = decodeString("");
    public static String _1742L = decodeString("");
    public static String _1743L = decodeString("");
    public static String _1744L = decodeString("");
    public static String _1745L = decodeString("");
    public static String _1746L = decodeString("");
    public static String _1747L = decodeString("");
    public static String _1748L = decodeString("");
    public static String _1749L = decodeString("");
    public static String _1750L = decodeString("");
    public static String _1751L = decodeString("");
    public static String _1752L = decodeString("");
    public static String _1753L = decodeString("");
    public static String _1754L = decodeString("");
    public static String _1755L = decodeString("");
    public static String _1756L = decodeString("");
    public static String _1757L = decodeString("");
    public static String _1758L = decodeString("");
    public static String _1759L = decodeString("");
    public static String _1760L = decodeString("");
    public static String _1761L = decodeString("");
    public static String _1762L = decodeString("");
    public static String _1763L = decodeString("");
    public static String _1764L = decodeString("");
    public static String _1765L = decodeString("");
    public static String _1766L = decodeString("");
    public static String _1767L = decodeString("");
    public static String _1768L = decodeString("");
    public static String _1769L = decodeString("");
    public static String _1770L = decodeString("");
    public static String _1771L = decodeString("");
    public static String _1772L = decodeString("");
    public static String _1773L = decodeString("");
    public static String _1774L = decodeString("");
    public static String _1775L = decodeString("");
    public static String _1777L = decodeString("");
    public static String _1778L = decodeString("");
    public static String _1779L = decodeString("");
    public static String _1780L = decodeString("");
    public static String _1781L = decodeString("");
    public static String _1782L = decodeString("");
    public static String _1783L = decodeString("");
    public static String _1784L = decodeString("");
    public static String _1785L = decodeString("");
    public static String _1786L = decodeString("");
    public static String _1787L = decodeString("");
    public static String _1788L = decodeString("");
    public static String _1789L = decodeString("");
    public static String _1790L = decodeString("");
    public static String _1791L = decodeString("");
    public static String _1792L = decodeString("");
    public static String _1793L = decodeString("");
    public static String _1794L = decodeString("");
    public static String _1795L = decodeString("");
    public static String _1796L = decodeString("");
    public static String _1797L = decodeString("");
    public static String _1798L = decodeString("");
    public static String _1799L = decodeString("");
    public static String _1800L = decodeString("");
    public static String _1801L = decodeString("");
    public static String _1802L = decodeString("");
    public static String _1803L = decodeString("");
    public static String _1804L = decodeString("");
    public static String _1805L = decodeString("");
    public static String _1806L = decodeString("");
    public static String _1807L = decodeString("");
    public static String _1808L = decodeString("");
    public static String _1809L = decodeString("");
    public static String _1810L = decodeString("");
    public static String _1811L = decodeString("");
    public static String _1812L = decodeString("");
    public static String _1813L = decodeString("");
    public static String _1814L = decodeString("");
  /**
   * Several initializers below wrap onto a second line. Each is still one decodeString call, so
   * the five-value key cycle starts at index 0 for the whole literal.
   */
  public static String PDU_HEADER_LARGER_THAN_BODY = 
    decodeString("");
  public static String PING_CHECKER_HAS_DIED = 
    decodeString("");
  public static String PRODUCT_NAME = decodeString("");
  public static String PRODUCT_VERSION_IS = 
    decodeString("");
  public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decodeString("");
  public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decodeString("");
  public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decodeString("");
  public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = 
    decodeString("");
  public static String RECEIVED_ON = 
    decodeString("");
  public static String REDUCED_LOGGING = decodeString("");
  public static String RELEASER_GOT_EXCEPTION = 
    decodeString("");
  public static String REM_OBJECT_EXPORTER_TO_STRING = 
    decodeString("");
  public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = 
    decodeString("");
  public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");
  public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");
  public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = 
    decodeString("");
  public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = 
    decodeString("");
  public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = 
    decodeString("");
  public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = 
    decodeString("");
  public static String RESPONSE_LENGTH_WAS_NOT_ONE = decodeString("");
  public static String RESPONSE_STATUS_NOT_OK = decodeString("");
  public static String RPC_BIND_ERROR = decodeString("");
  public static String RPC_BIND_PROTOCOL_ERROR = decodeString("");
  public static String RPC_CONNECTION_HANDLER_SEND_FAILED = 
    decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = 
    decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = 
    decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = 
    decodeString("");
  public static String RPC_EXPECTED_BIND_BUT_GOT = decodeString("");
  public static String RPC_FAULT_RECEIVED = decodeString("");
  public static String RPC_PROTOCOL_ERROR = 
    decodeString("");
  public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString("");
  public static String SECURITY_EXCEPTION_OPENING_SOCKET = 
    decodeString("");
  public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = 
    decodeString("");
  public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = 
    decodeString("");
  public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = 
    decodeString("");
  public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString("");
  public static String STRUCTURE_NULL_ON_SECOND_PASS = decodeString("");
  public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString("");
  public static String TERMINATING_WITH_EXCEPTION = 
    decodeString("");
  public static String THREW_NULL_POINTER_EXCEPTION = decodeString("");
  public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = 
    decodeString("");
  public static String TKIND_NOT_SUPPORTED = decodeString("");
  public static String TOO_MANY_DIMENSIONS = decodeString("");
  public static String TOO_MANY_SECURITY_BINDINGS = decodeString("");
  public static String TOO_MANY_STRING_BINDINGS = decodeString("");
  public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = 
    decodeString("");
  public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = 
    decodeString("");
  public static String UNABLE_TO_CREATE_LOG_FILE = decodeString("");
  public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString("");
  public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = 
    decodeString("");
  public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = 
    decodeString("");
  public static String UNABLE_TO_RECEIVE_CALLS = decodeString("");
  public static String UNADVISE_ON_AND_GAVE_ERROR = 
    decodeString("");
  public static String UNCLAIMED_POINTER_IDS = decodeString("");
  public static String UNEXPECTED = decodeString("");
  public static String UNEXPECTED_ERROR_AT_STAGE = decodeString("");
  public static String UNEXPECTED_ERROR_INVOKING = decodeString("");
  public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = 
    decodeString("");
  public static String UNEXPECTED_INVOKING = decodeString("");
  public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = 
    decodeString("");
  public static String UNEXPECTED_USING = decodeString("");
  public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString("");
  public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = 
    decodeString("");
  public static String UNIMPLEMENTED = decodeString("");
  public static String UNIMPLEMENTED_INVOCATION = decodeString("");
  public static String UNKNOWN_ALIGNMENT_FOR = decodeString("");
  public static String UNKNOWN_COM_INTERFACE = decodeString("");
  public static String UNKNOWN_STRUCT_CLASS = 
    decodeString("");
  public static String UNKNOWN_STRUCT_UUID = decodeString("");
  public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = 
    decodeString("");
  public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = 
    decodeString("");
  public static String VARIANT_NOT_SUPPORTED = decodeString("");
  public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = 
    decodeString("");
  public static String WRAPPER_AROUND = 
    decodeString("");
  /**
   * This is the last message field, and every field above is initialized before translator below
   * is looked up. All of them therefore hold their decoded values when the translation pass
   * starts.
   */
  public static String EXECUTOR_UNEXPECTED_ERROR = decodeString("");

  /**
   * Asks Manager.get for an object tied to this class and the Translate type, then casts it; any
   * other type would fail with ClassCastException during class initialization. The ternaries store
   * ErrorMessages.class and Translate.class into resourceClass and translatorType on first use.
   * Both are still null here, because their declarations below have no initializer. A null result
   * is accepted: the static block then leaves every message as decoded.
   */
  private static Translate translator = (Translate)Manager.get(
    ErrorMessages.resourceClass == null ? (ErrorMessages.resourceClass = 
    ErrorMessages.class)
    : ErrorMessages.resourceClass, ErrorMessages.translatorType == null ? (ErrorMessages.translatorType = 
    Translate.class) : ErrorMessages.translatorType);

  /**
   * Caches ErrorMessages.class once the translator initializer has set it; the static block reuses
   * it to list the fields. Because this declaration has no initializer, running it does not reset
   * the value set just above.
   */
  static Class resourceClass;
  /**
   * Set to Translate.class by the translator initializer and only read there; like resourceClass,
   * it keeps that value because it has no initializer.
   */
  static Class translatorType;

  // Replaces every String field with its translated text, when a translator is available
  static 
  {
    // This runs after every field initializer above. With no translator, the decoded values remain
    // the final text for the life of the class.
    if (translator != null)
      try
      {
        // getDeclaredFields lists this class's own fields, private ones included, such as
        // translator, resourceClass and translatorType. The instanceof test below skips those
        // because their values are not Strings.
        Field[] fields = (resourceClass == null ? (resourceClass = 
          ErrorMessages.class)
          : resourceClass).getDeclaredFields();
        // Each field is visited once, so textOf always receives the decoded value, never a
        // translation made earlier in this pass.
        for (int i = 0; i < fields.length; i++)
        {
          // The field's own name is the lookup id; for example, the id for the NO_LICENSE field is
          // the string "NO_LICENSE".
          String id = fields[i].getName();
          // get(null) works only because every declared field is static. An instance field added
          // here would make it throw NullPointerException, which the catch turns into a
          // RuntimeException. Reading the private translator field succeeds because the reflective
          // call comes from the declaring class.
          Object obj = fields[i].get(null);
          // A String field whose value is null fails this test, so it stays null and textOf is
          // never called for it.
          if ((obj instanceof String))
          {
            String msg = (String)obj;
            // The field becomes whatever textOf returns, including null. The decoded value is
            // passed alongside the id. The new value is visible to any later reader of the field,
            // including CONFIG_VERSION's users.
            fields[i].set(null, translator.textOf(
              id, msg));
          }
        }
      }
      catch (Exception e)
      {
        // Any exception from reflection or from textOf stops the pass, leaving earlier fields
        // translated and later ones not. It is rethrown with INTERNAL_ERROR_TRANSLATING prepended
        // to the exception's toString, and that prefix may or may not already be translated, since
        // field order is unspecified. Thrown from a static block, it reaches the first user of the
        // class as ExceptionInInitializerError, and later uses get NoClassDefFoundError.
        throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + 
          e);
      }
  }

  /**
   * Formats pattern with arg1 as {0}. For example, "Failed: {0}" with "x" gives "Failed: x", and a
   * null arg1 prints as "null". This is the only overload that retries after a formatting failure.
   */
  public static String translate(String pattern, Object arg1)
  {
    try
    {
      // Wrapping arg1 in a one-element array keeps it as the single argument {0}, even when arg1
      // is itself an array.
      return MessageFormat.format(pattern, new Object[] { arg1 });
    }
    catch (Exception ex)
    {
      // On any exception from the first attempt, such as a {0,number} placeholder given a
      // non-number, the argument is replaced by an empty string for one more try.
      arg1 = new String("");
    }
    // The retry runs outside the try with the same pattern. If the pattern itself is malformed,
    // for example "Failed: {0" with no closing brace, MessageFormat throws
    // IllegalArgumentException again and it reaches the caller.
    return MessageFormat.format(pattern, new Object[] { arg1 });
  }

  /**
   * Boxes the flag to Boolean for {0}; for example, "Enabled: {0}" with false gives "Enabled:
   * false". Unlike the Object overload, a formatting failure here propagates directly.
   */
  public static String translate(String pattern, boolean arg1)
  {
    return MessageFormat.format(pattern, new Object[] { new 
      Boolean(arg1) });
  }

  /**
   * Boxes to Integer. A plain {0} uses the default locale's number format, so 1234 becomes "1,234"
   * in an English locale; {0,number,#} avoids the grouping. A char argument also lands here by
   * widening, so 'A' prints as "65".
   */
  public static String translate(String pattern, int arg1)
  {
    return MessageFormat.format(pattern, new Object[] { new 
      Integer(arg1) });
  }

  /**
   * The two ints fill {0} and {1}; for example, "{0} of {1}" with 3 and 7 gives "3 of 7". The
   * locale grouping noted for the single-int overload applies to both.
   */
  public static String translate(String pattern, int arg1, int arg2)
  {
    return MessageFormat.format(pattern, new Object[] { new 
      Integer(arg1), new Integer(arg2) });
  }

  /**
   * The two objects fill {0} and {1}, with nulls printed as "null". There is no fallback, so a
   * pattern or argument error propagates to the caller.
   */
  public static String translate(String pattern, Object arg1, Object arg2)
  {
    return MessageFormat.format(pattern, new Object[] { arg1, arg2 });
  }

  /**
   * The array is used as given. Placeholders beyond its length, or all of them when args is null,
   * are written back literally; for example, "{0} {1}" with the single element "a" gives "a {1}".
   * A String[] argument selects this overload over translate(String, Object), because Object[] is
   * the more specific parameter type.
   */
  public static String translate(String pattern, Object[] args)
  {
    return MessageFormat.format(pattern, args);
  }

  /**
   * Resolves id with Class.forName, which uses this class's defining loader and initializes the
   * loaded class. A missing class surfaces as NoClassDefFoundError, an unchecked Error callers
   * need not declare. Other failures of forName, such as ExceptionInInitializerError or
   * LinkageError, pass through unchanged.
   */
  static Class loadClass(String id)
  {
    try
    {
      return Class.forName(id);
    }
    catch (ClassNotFoundException e)
    {
      // Only the message of the ClassNotFoundException is carried over; the original exception is
      // not attached as the cause, so its stack trace is not kept.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Returns its argument as is, null included. Fields built with it hold exactly their source
   * literal, unlike those built with decodeString.
   */
  private static String decode(String s)
  {
    return s;
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String encoded)
  {
    // toCharArray gives a fresh array, so XORing in place leaves the input String unchanged. A
    // null argument throws NullPointerException here, during class initialization, which would
    // stop the class from loading.
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    // The loop index, not the character, picks the key, so the same character encodes differently
    // at different positions. The output keeps the input's length.
    for (int i = 0; i < length; i++)
    {
      char ch = chars[i];
      int key;
      // i % 5 cycles through 0 to 4, so index 5 reuses the key of index 0 and index 7 reuses that
      // of index 2. Because i is never negative, the default branch handles only remainder 4.
      switch (i % 5)
      {
      case 0: 
        key = 59;
        break;
      case 1: 
        key = 86;
        break;
      case 2: 
        key = 28;
        break;
      case 3: 
        key = 87;
        break;
      // Reached only when i % 5 is 4, so this is the fifth slot of the cycle rather than a
      // catch-all for unexpected values.
      default: 
        key = 23;
      }
      // For example, 'A' (65) at index 0 with key 59 gives 122, 'z', and XORing 122 with 59
      // returns 65, so one routine works in both directions. Every key is below 128, so only the
      // low seven bits can change and a character's upper bits always pass through.
      chars[i] = ((char)(ch ^ key));
    }
    // Builds a new String from the transformed array.
    return new String(chars);
  }
}
