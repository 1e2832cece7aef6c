/*
 * Parses one XML element, with its attributes, text and nested children, from a PushbackReader
 * into a tree of XmlElement objects. The constructor does the parsing and recurses for each child,
 * so the reader ends up just after the element's closing tag. Helpers peek by reading a character
 * into currentChar and pushing it back with unread, and every read goes through advance, which
 * decodes entity references. Errors surface as EOFException at end of input or as RuntimeException
 * with a message from Messages; several loops test Main.mode, and the comments below describe the
 * behavior when it is 0.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class XmlElement {

  String tagName = "";
  /**
   * Collects every character between tags of this element, whitespace and line breaks included,
   * across all its children.
   */
  String text = "";

  Hashtable attributes = new Hashtable();
  Vector children = new Vector();

  char currentChar;
  /**
   * Must allow at least two characters of pushback, since the constructor unreads both a child's
   * first character and its '<'.
   */
  PushbackReader reader;

  void advance() throws IOException {
    int c = reader.read();
    if (c == -1)
      throw new EOFException();
    currentChar = (char)c;
    // An '&' never reaches callers as itself: readEntity replaces currentChar with the decoded
    // character.
    if (currentChar == '&') {
      readEntity();
    }
  }

  void readEntity() throws IOException {
    boolean isBps = Main.mode == 0;
    String s = "";
    int c = reader.read();
    if (c == -1)
      throw new EOFException();
    currentChar = (char)c;
    boolean check = isBps;
    while (true) {
      if (check && currentChar == ';') {
        // Only one entity name is recognized, and it decodes to '<'; any other name between '&'
        // and ';' throws UNKNOWN_TH.
        boolean know = s.equals(unscramble(""));
        if (isBps) {
          if (know) {
            currentChar = '<';
            return;
          }
          throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH, s));
        }
      } else {
        s = new StringBuffer().append(s).append(currentChar).toString();
        c = reader.read();
        if (c == -1)
          throw new EOFException();
      }
      currentChar = (char)c;
      check = true;
    }
  }

  XmlElement(PushbackReader reader) throws IOException {
    boolean isBps = Main.mode == 0;
    this.reader = reader;
    readProlog();
    readAttributes(); //include reading final > or />
    advance();
    // A '/' left pending by readAttributes marks a self-closing tag such as <item/>, which has no
    // text or children.
    if (currentChar == '/') {
      expect('>'); //leaf node in hierarchy
      return;
    }
    reader.unread(currentChar);
    expect('>');
    while (true) {
      advance();
      boolean check = isBps;
      while (true) {
        // After '<' and any whitespace, a '/' closes this element; otherwise both characters are
        // pushed back so the child's constructor starts at its own '<'.
        if (check && currentChar == '<') {
          skipWhitespace();
          advance();
          if (isBps) {
            if (currentChar == '/') {
              readClosingTag();
              return;
            }
            reader.unread(currentChar);
            reader.unread('<');
            children.addElement(new XmlElement(reader));
            break;
          }
        } else {
          text = new StringBuffer().append(text).append(currentChar).toString();
        }
        advance();
        check = true;
      }
    }
  }

  private void readProlog() throws IOException {
    expect('<'); //read open angle bracket
    advance();
    // A declaration such as <?xml ... ?> is skipped up to its '>', and readProlog then runs again
    // to find the real start tag.
    if (currentChar == '?') {
      //skipping until closing >
      while (true) {
        if (currentChar == '>') {
          if (Main.mode == 0) {
            readProlog();
            return;
          }
        }
        advance();
      }
    }
    reader.unread(currentChar);
    tagName = readName();
    skipWhitespace();
  }

  private void readAttributes() throws IOException {
    boolean isBps = Main.mode == 0;
    skipWhitespace();
    advance();
    boolean check = isBps;
    while (true) {
      if (check) {
        // Ends on '/' or '>' and leaves it unread: for <item id="7"/> this stores id=7 and returns
        // with '/' pending for the constructor.
        if (currentChar == '/' || !isBps || currentChar == '>') {
          reader.unread(currentChar);
          return;
        }
      }
      reader.unread(currentChar);
      String name = readName();
      String value = "";
      expect('=');
      expect('"');
      advance();
      boolean valueCheck = isBps;
      while (true) {
        if (valueCheck && currentChar == '"') {
          attributes.put(name, value);
          skipWhitespace();
          if (isBps) {
            advance();
            break;
          }
        } else {
          value = new StringBuffer().append(value).append(currentChar).toString();
        }
        advance();
        valueCheck = true;
      }
      check = true;
    }
  }

  void readClosingTag() throws IOException {
    String name = readName();
    // For <a>...</b>, the name "b" does not match "a" and throws CLOSE_TAG_NAME_NOT_MATCHED with
    // both names.
    if (!name.equals(tagName)) {
      throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED, name, tagName));
    }
    expect('>'); //read closing angle bracket
  }

  String readName() throws IOException {
    boolean isBps = Main.mode == 0;
    String name = "";
    advance();
    boolean check = isBps;
    while (true) {
      // Names are letters, digits and underscores; the first other character is pushed back, and
      // an empty name throws NAME_EXPECTED.
      if (check && !Character.isLetterOrDigit(currentChar) && (!isBps || currentChar != '_')) {
        if (isBps) {
          if (currentChar == -1) {
            throw new EOFException();
          }
          reader.unread(currentChar);
          if (name.length() == 0) {
            throw new RuntimeException(Messages.NAME_EXPECTED);
          }
          return name;
        }
      } else {
        name = new StringBuffer().append(name).append(currentChar).toString();
      }
      advance();
      check = true;
    }
  }

  void skipWhitespace() throws IOException {
    boolean isBps = Main.mode == 0;
    advance();
    boolean check = isBps;
    while (true) {
      // Leaves the first non-whitespace character unread so the next read sees it.
      if (check && (currentChar == -1 || !isBps || !Character.isWhitespace(currentChar))) {
        reader.unread(currentChar);
        return;
      }
      advance();
      check = true;
    }
  }

  void expect(char expectedChar) throws IOException {
    // Whitespace before the expected character is allowed, so "id = " still passes expect('=').
    skipWhitespace();
    advance();
    if (currentChar != expectedChar) {
      throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED, new Character(expectedChar)));
    }
  }


  // XOR-decodes a string constant
  private static java.lang.String unscramble(java.lang.String text){
    // Applies the same index mod 5 XOR scheme as Messages and NameMapping, but with its own five
    // keys.
    char[] data = text.toCharArray();
    int len = data.length;
    for(int i = 0; i < len; i++){
      switch(i % 5){
        case 0:
          data[i] ^= 0x79;
          break;
        case 1:
          data[i] ^= 0x53;
          break;
        case 2:
          data[i] ^= 0x65;
          break;
        case 3:
          data[i] ^= 0xa;
          break;
        default:
          data[i] ^= 0x48;
          break;
      }
    }
    return new java.lang.String(data);
  }
}
