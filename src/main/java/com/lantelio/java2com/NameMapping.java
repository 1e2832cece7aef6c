package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class NameMapping {

  Hashtable classNames = new Hashtable();
  Hashtable memberNames = new Hashtable();

  XmlElement firstElement;
  XmlElement secondElement;
  XmlElement thirdElement;
  XmlElement fourthElement;
  XmlElement fifthElement;
  XmlElement sixthElement;

  NameMapping(XmlElement root) {
    boolean isBps = Main.mode == 0;
    firstElement = (XmlElement)root.children.elementAt(0);
    secondElement = (XmlElement)root.children.elementAt(1);
    thirdElement = (XmlElement)root.children.elementAt(2);
    fourthElement = (XmlElement)root.children.elementAt(3);
    fifthElement = (XmlElement)root.children.elementAt(4);
    try {
      sixthElement = (XmlElement)root.children.elementAt(5);
    } catch (Exception e) {
      sixthElement = null;
    }
    Enumeration en = fourthElement.children.elements();
    boolean check = isBps;
    while (true) {
      Object next;
      if (check && !en.hasMoreElements()) {
        next = fifthElement.children.elements();
        if (isBps) {
          Enumeration members = (Enumeration)next;
          while (members.hasMoreElements()) {
            XmlElement element = (XmlElement)members.nextElement();
            String cppName = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String javaName = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String mangledName = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String kind = new StringBuffer().append(element.attributes.get(unscramble("")))
              .append("").toString();
            String mtype[] = new String[3];
            mtype[0] = javaName;
            mtype[1] = mangledName;
            mtype[2] = kind;
            memberNames.put(cppName, mtype);
          }
          return;
        }
      } else {
        next = en.nextElement();
      }
      XmlElement element = (XmlElement)next;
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
