package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class ErrorMessages
{
  public static String INTERNAL_ERROR_TRANSLATING = decodeString("");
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
  public static String EXECUTOR_UNEXPECTED_ERROR = decodeString("");
  private static Translate translator = (Translate)Manager.get(
    ErrorMessages.resourceClass == null ? (ErrorMessages.resourceClass = 
    loadClass(decodeString("")))
    : ErrorMessages.resourceClass, ErrorMessages.translatorType == null ? (ErrorMessages.translatorType = 
    loadClass(decodeString(""))) : ErrorMessages.translatorType);

  static Class resourceClass;
  static Class translatorType;

  // Replaces every String field with its translated text, when a translator is available
  static 
  {
    if (translator != null)
      try
      {
        Field[] fields = (resourceClass == null ? (resourceClass = 
          loadClass(decodeString("")))
          : resourceClass).getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
          String id = fields[i].getName();
          Object obj = fields[i].get(null);
          if ((obj instanceof String))
          {
            String msg = (String)obj;
            fields[i].set(null, translator.textOf(
              id, msg));
          }
        }
      }
      catch (Exception e)
      {
        throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + 
          e);
      }
  }

  public static String translate(String key, Object p1)
  {
    try
    {
      return MessageFormat.format(key, new Object[] { p1 });
    }
    catch (Exception ex)
    {
      p1 = new String("");
    }
    return MessageFormat.format(key, new Object[] { p1 });
  }

  public static String translate(String key, boolean p1)
  {
    return MessageFormat.format(key, new Object[] { new 
      Boolean(p1) });
  }

  public static String translate(String key, int p1)
  {
    return MessageFormat.format(key, new Object[] { new 
      Integer(p1) });
  }

  public static String translate(String key, int p1, int p2)
  {
    return MessageFormat.format(key, new Object[] { new 
      Integer(p1), new Integer(p2) });
  }

  public static String translate(String key, Object p1, Object p2)
  {
    return MessageFormat.format(key, new Object[] { p1, p2 });
  }

  public static String translate(String key, Object[] p1)
  {
    return MessageFormat.format(key, p1);
  }

  static Class loadClass(String id)
  {
    try
    {
      return Class.forName(id);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++)
    {
      char ch = chars[i];
      int key;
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
      default: 
        key = 23;
      }
      chars[i] = ((char)(ch ^ key));
    }
    return new String(chars);
  }
}
