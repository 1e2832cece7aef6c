/*
 * Builds two lookup tables from a parsed settings tree whose root children sit at fixed positions.
 * Name entries fill classNames, and when Main.mode is 0, GUID entries fill classGuids with one id
 * triple per class. The remaining child elements are only stored as fields here; the sixth,
 * classpathElement, is optional.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class NameMapping {

  Hashtable classNames = new Hashtable();
  /**
   * Each value is a String[3] holding the class, interface and event-sink ids, in that order.
   */
  Hashtable classGuids = new Hashtable();

  XmlElement classesElement;
  XmlElement libraryElement;
  XmlElement autoSaveElement;
  XmlElement classNamesElement;
  XmlElement guidsElement;
  XmlElement classpathElement;

  NameMapping(XmlElement root) {
    boolean isBps = Main.mode == 0;
    classesElement = (XmlElement)root.children.elementAt(0);
    libraryElement = (XmlElement)root.children.elementAt(1);
    autoSaveElement = (XmlElement)root.children.elementAt(2);
    classNamesElement = (XmlElement)root.children.elementAt(3);
    guidsElement = (XmlElement)root.children.elementAt(4);
    // A root with only five children makes elementAt throw, and that case leaves classpathElement
    // null.
    try {
      classpathElement = (XmlElement)root.children.elementAt(5);
    } catch (Exception e) {
      classpathElement = null;
    }
    Enumeration en = classNamesElement.children.elements();
    boolean check = isBps;
    while (true) {
      Object next;
      if (check && !en.hasMoreElements()) {
        next = guidsElement.children.elements();
        if (isBps) {
          Enumeration guidEntries = (Enumeration)next;
          while (guidEntries.hasMoreElements()) {
            XmlElement element = (XmlElement)guidEntries.nextElement();
            // StringBuffer.append writes a missing attribute as the text "null", so an absent id
            // is stored as "null" rather than as a null entry.
            String className = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String classId = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String interfaceId = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String eventSinkId = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String guids[] = new String[3];
            guids[0] = classId;
            guids[1] = interfaceId;
            guids[2] = eventSinkId;
            classGuids.put(className, guids);
          }
          // Returning here is the constructor's only exit once the name entries are used up; with
          // Main.mode 0 and no name entries, the loop comes here before reading any.
          return;
        }
      } else {
        next = en.nextElement();
      }
      XmlElement element = (XmlElement)next;
      // Hashtable rejects null keys and values, so a name entry lacking either attribute throws
      // NullPointerException.
      classNames.put(element.attributes.get(unscramble("")), element.attributes.get(unscramble("")));
      check = true;
    }
  }

  // XOR-decodes a string constant
  private static java.lang.String unscramble(java.lang.String text){
    char[] data = text.toCharArray();
    int len = data.length;
    for(int i = 0; i < len; i++){
      switch(i % 5){
        case 0:
          data[i] ^= 0x56;
          break;
        case 1:
          data[i] ^= 0x7c;
          break;
        case 2:
          data[i] ^= 0x58;
          break;
        case 3:
          data[i] ^= 0x2d;
          break;
        default:
          data[i] ^= 0x5a;
          break;
      }
    }
    return new java.lang.String(data);
  }
}
