package com.lantelio.spi;

/**
 * Translates the library's messages: given a message's field name and its
 * text, returns the text to use.
 */
public interface Translate
{
  String textOf(String fieldName, String text);
}
