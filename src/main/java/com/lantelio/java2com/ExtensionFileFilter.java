/*
 * Swing file filter that accepts directories and any file whose name ends with one given
 * extension, matched without regard to case.
 */
package com.lantelio.java2com;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {
  private String description;
  private String extension;
  public ExtensionFileFilter(String extension, String description) {
    this.extension = new StringBuffer().append(".").append(extension).toString();
    this.description = description;
  }
  public String getDescription() {
    return description;
  }
  public boolean accept(File f) {
    if (f.isDirectory())
      return true;
    String filename = f.getName();
    if (filename.length() < extension.length())
      return false;
    // The stored extension carries a leading dot, so for "xml" the name "notes.XML" passes, while
    // the bare name "xml" (3 chars, shorter than ".xml") was already rejected above.
    if (filename.substring(filename.length()-extension.length(), filename.length()).equalsIgnoreCase(extension))
      return true;
    return false;
  }
}
