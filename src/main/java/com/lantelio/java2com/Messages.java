/*
 * Holds the user-facing message texts as static strings, each set by unscramble while the class
 * initializes. A Translate implementation obtained from Manager can then replace each text, keyed
 * by its field name. Static initializers run in source order, so every field already holds its
 * unscrambled text when the static block walks the fields through reflection. The translate
 * overloads fill a chosen text's {n} placeholders with MessageFormat, boxing primitive arguments
 * first. Callers such as XmlElement read the fields directly, so they get translated text whenever
 * a translator was found.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages {

  /**
   * Fields are non-final so the static block can overwrite them through reflection, and each
   * field's name is the key passed to translator.textOf, so renaming one changes its lookup.
   */
  public static String PRODUCT_VERSION = unscramble("");
  public static String ABOUT = unscramble("");
  public static String ABOUT_COPYRIGHT_1 = unscramble("");
  public static String ABOUT_COPYRIGHT_2 = unscramble("");
  public static String ABOUT_DIALOG_TITLE = unscramble("");
  public static String ABOUT_PRODUCT_NAME = unscramble("");
  public static String ABOUT_TOOL_NAME = unscramble("");
  public static String ADD = unscramble("");
  public static String ADD_CLASS_NAME_MAP = unscramble("");
  public static String ADD_MEMBER_NAME_MAP = unscramble("");
  public static String ADDING_TYPE = unscramble("");
  public static String ANALYZING_CLASS = unscramble("");
  public static String AUTO_SAVE_SETTINGS_ON_EXIT = unscramble("");
  public static String CANCEL = unscramble("");
  public static String CANNOT_FIND_WRAPPER_FOR = unscramble("");
  public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE = unscramble("");
  public static String CHAR_EXPECTED = unscramble("");
  public static String CLASS_DIALOG_TITLE = unscramble("");
  public static String CLOSE = unscramble("");
  public static String CLOSE_TAG_NAME_NOT_MATCHED = unscramble("");
  public static String COM_NAME = unscramble("");
  public static String COMPANY = unscramble("");
  public static String CONTACT_EMAIL = unscramble("");
  public static String CREATING_TYPE_LIB = unscramble("");
  public static String CREATING_WRAPPER_FOR = unscramble("");
  public static String DUMP_ANALYSIS = unscramble("");
  public static String EXISTING_CLASSES_INTERFACES = unscramble("");
  public static String EXISTING_NAME_CHANGES = unscramble("");
  public static String GENERATE = unscramble("");
  public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE = unscramble("");
  public static String INTERNAL_ERROR_TRANSLATING = unscramble("");
  public static String JAVA_CLASS_INTERFACE = unscramble("");
  public static String JAVA_CLASSES_AND_INTERFACES = unscramble("");
  public static String LICENSE_CODE = unscramble("");
  public static String LICENSE_INFORMATION = unscramble("");
  public static String LOAD = unscramble("");
  public static String LOAD_LICENSE_DIALOG_TITLE = unscramble("");
  public static String LOAD_SETTINGS = unscramble("");
  public static String LOAD_SETTINGS_DIALOG_TITLE = unscramble("");
  public static String MAIN_DIALOG_TITLE = unscramble("");
  public static String MAIN_HELP_MESSAGE = unscramble("");
  public static String MEMBER = unscramble("");
  public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD = unscramble("");
  public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC = unscramble("");
  public static String NAME_EXPECTED = unscramble("");
  public static String NAME_OF_GENERATED_IDL_FILE = unscramble("");
  public static String NAMES = unscramble("");
  public static String NAMES_DIALOG_TITLE = unscramble("");
  public static String NEW_NAME = unscramble("");
  public static String OK = unscramble("");
  public static String OUTPUT_DIRECTORY = unscramble("");
  public static String OUTPUT_DIRECTORY_DIALOG_TITLE = unscramble("");
  public static String REMOVE = unscramble("");
  public static String REMOVE_SELECTED = unscramble("");
  public static String SAVE = unscramble("");
  public static String SAVE_LICENSE_DIALOG_TITLE = unscramble("");
  public static String SAVE_SETTINGS = unscramble("");
  public static String SAVE_SETTINGS_DIALOG_TITLE = unscramble("");
  public static String SETTINGS_FILE_NOT_EXIST = unscramble("");
  public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED = unscramble("");
  public static String SETTINGS_LOADED_FROM = unscramble("");
  public static String SETTINGS_SAVED_TO = unscramble("");
  public static String THERE_WERE_WARNINGS = unscramble("");
  public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED = unscramble("");
  public static String TYPE_LIBRARY_NAME_NO_WHITESPACE = unscramble("");
  public static String UNEXPECTED_EXCEPTION = unscramble("");
  public static String UNEXPECTED_EXCEPTION_TEXT = unscramble("");
  public static String UNKNOWN_TH = unscramble("");
  public static String WAS_GENERATED_BY_COM2JAVA = unscramble("");
  public static String YES = unscramble("");

  /**
   * Set once in the static block; when Manager returns null, no field is replaced and the
   * unscrambled texts stay in use.
   */
  private static Translate translator;

  /**
   * Lazily cached Class objects, filled by the conditional expressions in the static block.
   */
  static Class messagesClass;
  static Class translateClass;

  static {
    // Asks Manager for a Translate implementation, passing the Messages and Translate classes.
    translator = (Translate) Manager.get(
      messagesClass != null ? messagesClass : (messagesClass = Messages.class),
      translateClass != null ? translateClass : (translateClass = Translate.class));
    // replaces every message field with its translation, if a translator is available
    if (translator != null) {
      try {
        Field[] fields = (messagesClass != null ? messagesClass : (messagesClass = Messages.class)).getDeclaredFields();
        // bEof alternates between a bounds check and handling one field: each step that handles
        // fields[i] sets it true, so the following step stops once i reaches fields.length; when
        // Main.mode is 0 the bounds check runs before the first field.
        boolean bEof = Main.mode == 0;
        int i = 0;
        while (true) {
          if (!bEof) {
            String name = fields[i].getName();
            Object value = fields[i].get(null);
            // Only String values are passed to the translator, so translator, messagesClass and
            // translateClass keep their values, and a field holding null fails instanceof and is
            // left alone.
            if (value instanceof String) {
              String s = (String)value;
              fields[i].set(null, translator.textOf(name, s));
            }
            i++;
            bEof = true;
          } else {
            if (i >= fields.length) {
              break;
            }
            bEof = false;
          }
        }
      } catch (Exception e) {
        // Any reflection or translator failure aborts class initialization, with whatever text
        // INTERNAL_ERROR_TRANSLATING holds at that moment as the message prefix.
        throw new RuntimeException(new StringBuffer().append(INTERNAL_ERROR_TRANSLATING).append(e).toString());
      }
    }
  }

  /**
   * Fills placeholder {0} with arg: template "Loading {0}" with "a.xml" gives "Loading a.xml".
   */
  public static String translate(String template, Object arg) {
    return MessageFormat.format(template, arg);
  }

  public static String translate(String template, boolean arg) {
    return MessageFormat.format(template, new Boolean(arg));
  }

  /**
   * The boxed Integer gets the default locale's number format, so 1234 can come out as "1,234"
   * under an English locale.
   */
  public static String translate(String template, int arg) {
    return MessageFormat.format(template, new Integer(arg));
  }

  public static String translate(String template, int arg1, int arg2) {
    return MessageFormat.format(template, new Integer(arg1), new Integer(arg2));
  }

  public static String translate(String template, Object arg1, Object arg2) {
    return MessageFormat.format(template, arg1, arg2);
  }

  /**
   * Array elements fill {0}, {1} and so on by index; a placeholder whose index is past the array's
   * end stays in the output as written.
   */
  public static String translate(String template, Object[] arguments) {
    return MessageFormat.format(template, arguments);
  }

  /**
   * Lets callers skip handling ClassNotFoundException: a missing class surfaces as
   * NoClassDefFoundError carrying the same message.
   */
  static Class loadClass(java.lang.String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  // XOR-decodes a string constant
  private static java.lang.String unscramble(java.lang.String text){
    // Each char is XORed with one of five fixed keys chosen by its index mod 5, so index 5 reuses
    // index 0's key; because XOR undoes itself, a second pass restores the input.
    char[] data = text.toCharArray();
    int len = data.length;
    for(int i = 0; i < len; i++){
      switch(i % 5){
        case 0:
          data[i] ^= 0x4d;
          break;
        case 1:
          data[i] ^= 0x5;
          break;
        case 2:
          data[i] ^= 0x32;
          break;
        case 3:
          data[i] ^= 0x12;
          break;
        default:
          data[i] ^= 0x3;
          break;
      }
    }
    return new java.lang.String(data);
  }
}
