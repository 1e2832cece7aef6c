package com.lantelio.jintegra;

import java.util.Base64;

/**
 * Encodes the bytes of a marshalled OBJREF as the Base64 text a moniker holds.
 */
final class ByteEncoder
{
  static String encode(byte[] bytes)
  {
    return Base64.getEncoder().encodeToString(bytes);
  }
}
