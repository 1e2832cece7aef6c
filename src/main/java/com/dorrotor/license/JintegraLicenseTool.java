/*
 * A command-line tool that lists licenses, adds or removes one named entry inside jar files, and
 * edits plain-text license files line by line. main builds the tool, run passes the arguments to
 * processArgs, and processArgs compares the first argument with decoded option strings in a fixed
 * order. Listing first checks that the target jars hold the entry, then loads license data and
 * prints each license; installing goes through installJarEntry, rebuildJar and copyFileBack;
 * removing goes through removeJarEntry and copyFileBack. Both jar rewrites build a sibling file
 * under the jar's path plus a decoded suffix and then copy it back over the original. Much of the
 * branching tests LicenseException.flag, and the comments below follow the path taken when it is
 * zero; many failure paths print messages and end the process with System.exit(0) rather than
 * throwing.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipException;

/**
 * Implements LicenseListener so that listing can pass this tool as the first argument to
 * SecureVector's size and elementAt.
 */
public class JintegraLicenseTool implements LicenseListener
{
  /**
   * Directory read from a system property in the constructor; extractJarEntry writes its extracted
   * file directly beneath it.
   */
  protected String userHomeDir;
  protected static final String unusedStringA = "";
  protected static final String unusedStringB = "";
  protected static final String unusedStringC = "";
  protected static final String unusedStringD = "";
  protected static final String unusedStringE = "";
  protected static final String unusedStringF = "";
  protected static final String unusedStringG = "";
  protected static final String unusedStringH = "";
  protected static final String unusedStringI = "";
  protected static final String unusedStringJ = "";
  protected static final String unusedStringK = "";
  protected static final String unusedStringL = "";
  protected static final String unusedStringM = "";
  protected static final String unusedStringN = "";
  protected static final String unusedStringO = "";
  protected static final String unusedStringP = "";
  protected static final String unusedStringQ = "";
  protected static final String unusedStringR = "";
  protected static final String unusedStringS = "";
  protected static final String unusedStringT = "";
  protected static final String unusedStringU = "";
  protected static final String unusedStringV = "";
  protected static final String unusedStringW = "";
  protected static final String unusedStringX = "";
  
  protected JintegraLicenseTool()
  {
    // The property name comes from decodeString; if the property is absent this field stays null,
    // and a path appended to it later would then begin with the text "null".
    this.userHomeDir = System.getProperties().getProperty(decodeString(""));
  }
  
  protected void run(String[] args)
  {
    // All work happens in processArgs, so any exception thrown there reaches main's handler.
    processArgs(args);
  }
  
  private void processArgs(String[] args)
  {
    // The flag is read once, and each i == 0 test below picks the working branch when it is zero;
    // j holds the argument count first and then the 0/1 result of each option comparison.
    int i = LicenseException.flag;
    
    int j = args.length;
    if (i == 0) {
      // With no arguments one message is printed and nothing else runs.
      if (j == 0)
      {
        System.err.println(decodeString(""));
        
        return;
      }
      // j becomes 1 when the first argument equals the first option; each later option test
      // overwrites j the same way, and every handler returns, so the first match wins.
      j = args[0].equals(decodeString("")) ? 1 : 0;
    }
    if (i == 0)
    {
      if (j != 0)
      {
        printVersion();
        
        // Listing: with exactly two arguments only the named jar is checked; with any other count
        // two default jars are checked in turn, and both must hold the entry before any license is
        // printed.
        int k = args.length;
        label1:
        {
          if (i == 0)
          {
            if (k == 2)
            {
              System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append(decodeString("")).toString());
              if (i == 0)
              {
                // hasJarEntry ends the process itself when the file cannot be located, so a false
                // result here means the file exists but lacks the entry or could not be read as a
                // jar.
                if (hasJarEntry(args[1])) {
                  break label1;
                }
                System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append("").toString());
                
                System.err.println(decodeString(""));
              }
              return;
            }
            System.err.println(decodeString(""));
            
            k = hasJarEntry(decodeString("")) ? 1 : 0;
          }
          if (i == 0)
          {
            if (k == 0)
            {
              System.err.println(decodeString(""));
              
              System.err.println(decodeString(""));
              
              return;
            }
            System.err.println(decodeString(""));
            if (i != 0) {
              return;
            }
            k = hasJarEntry(decodeString("")) ? 1 : 0;
          }
          if (k == 0)
          {
            System.err.println(decodeString(""));
            
            System.err.println(decodeString(""));
            
            return;
          }
        }
        // Reached only after the jar check succeeded; the license list is read from Container
        // under a decoded key after loadLicenseData has run.
        try
        {
          new JintegraLicenseManager().loadLicenseData();
          
          SecureVector licenses = (SecureVector)Container.getValue(decodeString(""));
          
          System.err.println();
          System.err.println(decodeString(""));
          
          System.err.println(decodeString(""));
          
          // The loop alternates on n: with n set it checks the bound and clears n, with n clear it
          // prints license m and a separator and sets n again; for three licenses it prints
          // indices 0, 1 and 2 and returns when m reaches 3, and for none it returns right after
          // the header.
          int m = 0;
          int n;
          if (i != 0) {
            n = 0;
          } else {
            n = 1;
          }
          while (true)
          {
            if (n != 0)
            {
              if (m >= licenses.size(this)) {
                return;
              }
              n = 0;
            }
            else
            {
              // Each element is cast to JintegraProductSpecificLicenseImpl, so an element of any
              // other type raises ClassCastException and lands in the catch below.
              printLicenseDetails((JintegraProductSpecificLicenseImpl)licenses.elementAt(this, m));
              
              System.err.println(decodeString(""));
              m++;
              n = 1;
            }
          }
        }
        catch (Exception e)
        {
          // Any failure while loading or printing, including a non-numeric issue date, prints two
          // lines and ends the process with status 0.
          System.err.println(decodeString(""));
          
          System.err.println(decodeString(""));
          
          System.exit(0);
          if (i == 0) {
            return;
          }
        }
      }
      j = args[0].equals(decodeString("")) ? 1 : 0;
    }
    if (i == 0)
    {
      // The second and third options only print two messages each and return without touching any
      // file.
      if (j != 0)
      {
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        if (i == 0) {
          return;
        }
      }
      j = args[0].equals(decodeString("")) ? 1 : 0;
    }
    // The labeled blocks below hold the install and remove options; a failure in any remove step
    // is stored in failure and reported once at the end of label2.
    label2:
    {
      Exception failure;
      label3:
      {
        label4:
        {
          label5:
          {
            label6:
            {
              if (i == 0)
              {
                if (j != 0)
                {
                  System.err.println(decodeString(""));
                  
                  System.err.println(decodeString(""));
                  if (i == 0) {
                    return;
                  }
                }
                j = args[0].equals(decodeString("")) ? 1 : 0;
                if (i != 0) {
                  break label6;
                }
              }
              if (j != 0) {
                try
                {
                  // Install: with two arguments only the named jar gets the entry; otherwise two
                  // default jars get it in order, and deleteTempFile runs only after every install
                  // in that path has returned.
                  printVersion();
                  
                  System.err.println(decodeString(""));
                  if (i == 0)
                  {
                    if (args.length == 2)
                    {
                      System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                      
                      // installJarEntry ends the process when the jar already holds the entry, so
                      // the deleteTempFile call and message after it run only for a jar that was
                      // rewritten.
                      installJarEntry(args[1]);
                      if (i == 0)
                      {
                        deleteTempFile();
                        
                        System.err.println(decodeString(""));
                        
                        return;
                      }
                    }
                    System.err.println(decodeString(""));
                    
                    installJarEntry(decodeString(""));
                    
                    System.err.println(decodeString(""));
                  }
                  installJarEntry(decodeString(""));
                  
                  deleteTempFile();
                  
                  System.err.println(decodeString(""));
                  return;
                }
                catch (Exception e)
                {
                  // Install errors print their message and stack trace and return; unlike the
                  // listing path, the process is not exited here.
                  System.err.println(new StringBuffer().append(decodeString("")).append(e.getMessage()).toString());
                  
                  e.printStackTrace();
                  if (i == 0) {
                    return;
                  }
                }
              }
              j = args[0].equals(decodeString("")) ? 1 : 0;
              if (i != 0) {
                break label5;
              }
            }
            // When no option matched, control jumps past every handler to the unknown-argument
            // message at the end.
            if (j == 0) {
              break label2;
            }
            try
            {
              // Remove: with two arguments only the named jar is rewritten; otherwise the first
              // default jar is rewritten inside this block and the second in the try that follows
              // label4.
              printVersion();
              
              System.err.println(decodeString(""));
              if (i != 0) {
                break label4;
              }
              j = args.length;
            }
            catch (Exception e)
            {
              failure = e;
              break label3;
            }
          }
          try
          {
            if (j == 2)
            {
              System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append(decodeString("")).toString());
              
              removeJarEntry(args[1]);
              if (i == 0) {
                return;
              }
            }
            System.err.println(decodeString(""));
            
            removeJarEntry(decodeString(""));
            
            System.err.println(decodeString(""));
          }
          catch (Exception e)
          {
            failure = e;
            break label3;
          }
        }
        try
        {
          // The second default jar, reached only when the first default removal in the block above
          // completed without an exception.
          removeJarEntry(decodeString(""));
          return;
        }
        catch (Exception e)
        {
          failure = e;
        }
      }
      // Exceptions from any remove step arrive here through failure and are printed with their
      // stack trace.
      System.err.println(new StringBuffer().append(decodeString("")).append(failure.getMessage()).toString());
      
      failure.printStackTrace();
      if (i == 0) {
        return;
      }
    }
    // Fallback for a first argument that matched none of the options; it is echoed back followed
    // by a usage line.
    System.err.println(new StringBuffer().append(decodeString("")).append(args[0]).toString());
    
    System.err.println(decodeString(""));
  }
  
  /**
   * Prints one license's fields, each after a decoded label; the version line comes from the
   * library's Version class, not from the license object.
   */
  private void printLicenseDetails(JintegraProductSpecificLicenseImpl paramJintegraProductSpecificLicenseImpl)
  {
    System.err.println(new StringBuffer().append(decodeString("")).append(paramJintegraProductSpecificLicenseImpl.productName).toString());
    
    System.err.println(new StringBuffer().append(decodeString("")).append(paramJintegraProductSpecificLicenseImpl.customerName).toString());
    
    System.err.println(new StringBuffer().append(decodeString("")).append(Version.getVersion()).toString());
    
    System.err.println(new StringBuffer().append(decodeString("")).append(paramJintegraProductSpecificLicenseImpl.serialNumber).toString());
    
    System.err.println(new StringBuffer().append(decodeString("")).append(paramJintegraProductSpecificLicenseImpl.vendorName).toString());
    
    System.err.println(new StringBuffer().append(decodeString("")).append(paramJintegraProductSpecificLicenseImpl.licenseData.licenseType).toString());
    // For one decoded license type, seatCount is also printed and passed to isExpired as a number
    // of days counted from issueDate.
    if (paramJintegraProductSpecificLicenseImpl.licenseData.licenseType.equals(decodeString("")))
    {
      System.err.println(new StringBuffer().append(decodeString("")).append(paramJintegraProductSpecificLicenseImpl.seatCount).append(decodeString("")).toString());
      if (isExpired(paramJintegraProductSpecificLicenseImpl.licenseData.issueDate, paramJintegraProductSpecificLicenseImpl.seatCount))
      {
        System.err.println(decodeString(""));
      }
    }
    // issueDate holds epoch milliseconds as text; Long.parseLong throws NumberFormatException for
    // anything else, and that exception leaves this method to the caller's handler. DateFormat
    // style 1 is DateFormat.LONG, so the date appears in the default locale's long form.
    Date localDate = new Date(Long.parseLong(paramJintegraProductSpecificLicenseImpl.licenseData.issueDate));
    System.err.println(new StringBuffer().append(decodeString("")).append(DateFormat.getDateInstance(1).format(localDate)).toString());
  }
  
  /**
   * Prints the library version between two decoded strings; the list, install and remove options
   * each call it first.
   */
  private void printVersion()
  {
    System.err.println(new StringBuffer().append(decodeString("")).append(Version.getVersion()).append(decodeString("")).toString());
  }
  
  /**
   * Returns true when more whole seconds have passed since the issue time than the given number of
   * days allows, and also when the issue time is not a number.
   */
  private boolean isExpired(String paramString, int paramInt)
  {
    try
    {
      Date localDate1 = new Date();
      
      Date localDate2 = new Date(Long.parseLong(paramString));
      
      // Dividing milliseconds by 1000 truncates toward zero; an issue time in the future gives a
      // negative count and therefore false.
      long l = (localDate1.getTime() - localDate2.getTime()) / 1000L;
      
      // Days become seconds here: 30 days gives 30 * 86400 = 2,592,000 seconds, so a license
      // issued 31 days ago returns true; the product uses int arithmetic, which stays exact up to
      // 24855 days.
      if (l > paramInt * 24 * 60 * 60) {
        return true;
      }
      return false;
    }
    catch (NumberFormatException localNumberFormatException) {}
    // Reached only through the NumberFormatException catch, so an unparseable issue time counts as
    // expired.
    return true;
  }
  
  /**
   * Any exception escaping run prints two lines and a stack trace, and nothing is rethrown.
   */
  public static void main(String[] args)
  {
    try
    {
      new JintegraLicenseTool().run(args);
    }
    catch (Exception e)
    {
      System.err.println(decodeString(""));
      
      System.err.println(new StringBuffer().append(decodeString("")).append(e.getMessage()).toString());
      e.printStackTrace();
    }
  }
  
  /**
   * Rewrites a text license file in a located directory, dropping the block that starts at a line
   * built from paramString and runs to a decoded end line, then puts the rewritten copy in place
   * of the original.
   */
  private void removeLicense(String paramString)
    throws FileNotFoundException, IOException
  {
    int m = LicenseException.flag;
    
    // A missing directory prints two lines and exits with status 0 before any file is opened.
    String str1 = JintegraHelpers.findDirectory(decodeString(""));
    if (m == 0)
    {
      if (null == str1)
      {
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.exit(0);
      }
    }
    else {
      System.exit(0);
    }
    // The start line to look for is decoded text, then paramString, then more decoded text; the
    // match is exact and covers the whole line.
    String str2 = new StringBuffer().append(decodeString("")).append(paramString).append("").append(decodeString("")).toString();
    
    File localFile1 = new File(new StringBuffer().append(str1).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
    
    FileInputStream localFileInputStream1 = new FileInputStream(localFile1);
    BufferedInputStream localBufferedInputStream1 = new BufferedInputStream(localFileInputStream1);
    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localBufferedInputStream1));
    
    // Output goes to a second file in the same directory; an older copy is deleted and a new empty
    // one created so no earlier content remains.
    File localFile2 = new File(new StringBuffer().append(str1).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
    
    boolean bool1 = localFile2.exists();
    if (m == 0)
    {
      if (bool1) {
        localFile2.delete();
      }
      localFile2.createNewFile();
    }
    FileOutputStream localFileOutputStream = new FileOutputStream(localFile2);
    BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream);
    BufferedWriter localBufferedWriter = new BufferedWriter(new OutputStreamWriter(localBufferedOutputStream));
    
    // Lines are copied while bool2 is set; the block from the matching line to the end marker is skipped.
    boolean bool2 = true;
    // j records whether the start line was seen at least once; it decides the final message and
    // the exit.
    int j = 0;
    label1:
    while (true)
    {
      String str3 = localBufferedReader.readLine();
      if (null == str3) {
        break;
      }
      // Trace for the lines A, START, x, END, B: A is copied, START sets bool2 false and is not
      // written, x is skipped, END is recognised while bool2 is still false and so is skipped too,
      // then bool2 turns true and B is copied. If no end line follows a start line, every line
      // after it is dropped.
      boolean bool4 = str3.equals(str2);
      label2:
      while (true)
      {
        int k;
        if (m == 0)
        {
          if (bool4)
          {
            j = 1;
            bool2 = false;
          }
          k = 0;
        }
        else
        {
          k = 1;
        }
        while (true)
        {
          if (k != 0)
          {
            if (bool4)
            {
              str3 = new StringBuffer().append(str3).append("\n").toString();
              localBufferedWriter.write(str3, 0, str3.length());
            }
            bool4 = bool2;
          }
          else
          {
            bool4 = bool2;
            if (m == 0)
            {
              k = 1;
              continue;
            }
          }
          if (bool4) {
            continue label1;
          }
          // The end line is tested only while skipping, so an end line outside a removed block is
          // copied like any other line.
          bool4 = str3.equals(decodeString(""));
          if (m != 0) {
            break;
          }
          if (!bool4) {
            continue label1;
          }
          bool2 = true;
          if (m == 0)
          {
            if (m != 0) {
              break label2;
            }
            continue label1;
          }
          k = 0;
        }
      }
      break;
    }
    // The flush comes first so buffered text reaches the file before the streams close.
    localBufferedWriter.flush();
    
    localBufferedReader.close();
    localBufferedInputStream1.close();
    localFileInputStream1.close();
    localFileOutputStream.close();
    localBufferedOutputStream.close();
    localBufferedWriter.close();
    
    // How renameTo behaves onto an existing file depends on the platform, so the original is
    // deleted before the rewritten file takes its name.
    System.gc();
    
    localFile1.delete();
    
    localFile2.renameTo(localFile1);
    // After a match, the exit is skipped and the success line is printed; without a match, two
    // lines are printed and the process exits with status 0.
    int n = j;
    label3:
    {
      if (m == 0)
      {
        if (n != 0) {
          break label3;
        }
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
        
        System.err.println(decodeString(""));
        n = 0;
      }
      System.exit(n);
      if (m == 0) {
        return;
      }
    }
    System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
  }
  
  /**
   * Merges product blocks from a source license file into a target file in another located
   * directory: each source block of up to four prefixed lines plus an end line is collected, then
   * written into the target in place of a matching block or, if none matched, before the target's
   * end line.
   */
  private void updateLicenseFile()
    throws FileNotFoundException, IOException
  {
    int n = LicenseException.flag;
    
    String str1 = JintegraHelpers.findDirectory(decodeString(""));
    if (n == 0)
    {
      if (null == str1)
      {
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.exit(0);
      }
    }
    else {
      System.exit(0);
    }
    Vector localVector = new Vector();
    
    String str3 = null;
    
    // The source file must exist; otherwise three lines are printed and the process exits with
    // status 0.
    File localFile1 = new File(new StringBuffer().append(str1).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
    
    int k = localFile1.exists() ? 1 : 0;
    if (n == 0)
    {
      if (k == 0)
      {
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        k = 0;
        System.exit(k);
      }
    }
    else {
      System.exit(k);
    }
    FileInputStream localFileInputStream1 = new FileInputStream(localFile1);
    BufferedInputStream localBufferedInputStream1 = new BufferedInputStream(localFileInputStream1);
    BufferedReader localBufferedReader1 = new BufferedReader(new InputStreamReader(localBufferedInputStream1));
    
    // i numbers source lines from 1, j stays 1 until a line with the first prefix appears, and
    // localProdSnippetInfo collects the block being read.
    int i = 1;
    int j = 1;
    ProdSnippetInfo localProdSnippetInfo = new ProdSnippetInfo();
    do
    {
      String str4 = localBufferedReader1.readLine();
      if (null == str4) {
        break;
      }
      int i1 = 3;
      if (n == 0)
      {
        // The third line is kept to check the target file against it.
        if (i1 == i) {
          str3 = str4;
        }
        // Each prefix test stores the whole line behind a decoded lead text; the tests are
        // independent, so a line carrying several prefixes fills several slots.
        i1 = hasPrefix(decodeString(""), str4) ? 1 : 0;
      }
      label1:
      {
        if (n == 0)
        {
          if (i1 != 0)
          {
            localProdSnippetInfo.first = new StringBuffer().append(decodeString("")).append(str4).toString();
            j = 0;
          }
          i1 = hasPrefix(decodeString(""), str4) ? 1 : 0;
          if (n != 0) {
            break label1;
          }
        }
        if (i1 != 0) {
          localProdSnippetInfo.second = new StringBuffer().append(decodeString("")).append(str4).toString();
        }
        i1 = hasPrefix(decodeString(""), str4) ? 1 : 0;
      }
      if (n == 0)
      {
        if (i1 != 0) {
          localProdSnippetInfo.third = new StringBuffer().append(decodeString("")).append(str4).toString();
        }
        i1 = hasPrefix(decodeString(""), str4) ? 1 : 0;
      }
      if (n == 0)
      {
        if (i1 != 0) {
          localProdSnippetInfo.fourth = new StringBuffer().append(decodeString("")).append(str4).toString();
        }
        i1 = str4.equals(decodeString("")) ? 1 : 0;
      }
      // An exact end line closes the block: it is stored as last, the block joins localVector and
      // a fresh holder starts, so a block lacking a prefixed line keeps an empty string in that
      // slot.
      if (i1 != 0)
      {
        localProdSnippetInfo.last = new StringBuffer().append(decodeString("")).append(str4).toString();
        localVector.addElement(localProdSnippetInfo);
        localProdSnippetInfo = new ProdSnippetInfo();
      }
      i++;
    } while (n == 0);
    // A source with no first-prefix line has nothing to merge: three lines are printed and the
    // process exits before the target is opened.
    int m = j;
    if (n == 0)
    {
      if (m != 0)
      {
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        m = 0;
        System.exit(m);
      }
    }
    else {
      System.exit(m);
    }
    // The target directory is found by a second decoded name, and a missing one exits with status
    // 0 just like the source directory.
    String str2 = JintegraHelpers.findDirectory(decodeString(""));
    if (n == 0)
    {
      if (null == str2)
      {
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.exit(0);
      }
    }
    else {
      System.exit(0);
    }
    File localFile2 = new File(new StringBuffer().append(str2).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
    
    FileInputStream localFileInputStream2 = new FileInputStream(localFile2);
    BufferedInputStream localBufferedInputStream2 = new BufferedInputStream(localFileInputStream2);
    BufferedReader localBufferedReader2 = new BufferedReader(new InputStreamReader(localBufferedInputStream2));
    
    // The rewritten target goes to a fresh second file in the same directory, as in removeLicense.
    File localFile3 = new File(new StringBuffer().append(str2).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
    
    boolean bool = localFile3.exists();
    if (n == 0)
    {
      if (bool) {
        localFile3.delete();
      }
      localFile3.createNewFile();
    }
    FileOutputStream localFileOutputStream = new FileOutputStream(localFile3);
    BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream);
    BufferedWriter localBufferedWriter = new BufferedWriter(new OutputStreamWriter(localBufferedOutputStream));
    
    // i3 switches the copying of target lines on and off, i4 records that some collected block
    // replaced a target block, and i5 numbers target lines from 1.
    int i3 = 1;
    int i4 = 0;
    int i5 = 1;
    do
    {
      String str5 = localBufferedReader2.readLine();
      if (null == str5) {
        break;
      }
      int i6 = 9;
      label2:
      {
        label3:
        {
          label4:
          {
            if (n == 0)
            {
              // Line 9 of the target file has to match line 3 of the source file.
              if (i6 == i5)
              {
                i6 = str5.equals(str3) ? 1 : 0;
                if (n == 0)
                {
                  if (i6 == 0)
                  {
                    // On a mismatch, five lines are printed, the half-written second file is
                    // closed and deleted, and the process exits, leaving the target file
                    // unchanged.
                    System.err.println(decodeString(""));
                    
                    System.err.println(decodeString(""));
                    
                    System.err.println(decodeString(""));
                    
                    System.err.println(decodeString(""));
                    
                    System.err.println(decodeString(""));
                    
                    localBufferedWriter.flush();
                    localFileOutputStream.close();
                    localBufferedOutputStream.close();
                    localBufferedWriter.close();
                    localBufferedWriter = null;
                    localBufferedOutputStream = null;
                    localFileOutputStream = null;
                    System.gc();
                    
                    localFile3.delete();
                    
                    System.exit(0);
                  }
                  i6 = hasPrefix(decodeString(""), str5) ? 1 : 0;
                }
              }
              else
              {
                i6 = hasPrefix(decodeString(""), str5) ? 1 : 0;
              }
              if (n != 0) {
                break label4;
              }
            }
            // A prefixed target line is compared with every collected block's first line; each
            // match writes that block's five lines, marks it written, sets i4 and turns copying
            // off, so the lines of the old block are not copied.
            if (i6 != 0)
            {
              int i7 = 0;
              int i8;
              if (n != 0) {
                i8 = 0;
              } else {
                i8 = 1;
              }
              while (true)
              {
                if (i8 != 0)
                {
                  if (i7 >= localVector.size()) {
                    break;
                  }
                  i8 = 0;
                }
                else
                {
                  ProdSnippetInfo localProdSnippetInfo2 = (ProdSnippetInfo)localVector.elementAt(i7);
                  int i9 = localProdSnippetInfo2.first.equals(str5) ? 1 : 0;
                  label5:
                  {
                    if (n == 0)
                    {
                      if (i9 == 0) {
                        break label5;
                      }
                      i4 = 1;
                      i9 = 0;
                    }
                    i3 = i9;
                    // The newlines are added to the stored strings themselves, so they remain part
                    // of the block's values after this write.
                    localProdSnippetInfo2.first = new StringBuffer().append(localProdSnippetInfo2.first).append("\n").toString();
                    localProdSnippetInfo2.second = new StringBuffer().append(localProdSnippetInfo2.second).append("\n").toString();
                    localProdSnippetInfo2.third = new StringBuffer().append(localProdSnippetInfo2.third).append("\n").toString();
                    localProdSnippetInfo2.fourth = new StringBuffer().append(localProdSnippetInfo2.fourth).append("\n").toString();
                    localProdSnippetInfo2.last = new StringBuffer().append(localProdSnippetInfo2.last).append("\n").toString();
                    
                    localBufferedWriter.write(localProdSnippetInfo2.first, 0, localProdSnippetInfo2.first.length());
                    localBufferedWriter.write(localProdSnippetInfo2.second, 0, localProdSnippetInfo2.second.length());
                    localBufferedWriter.write(localProdSnippetInfo2.third, 0, localProdSnippetInfo2.third.length());
                    localBufferedWriter.write(localProdSnippetInfo2.fourth, 0, localProdSnippetInfo2.fourth.length());
                    localBufferedWriter.write(localProdSnippetInfo2.last, 0, localProdSnippetInfo2.last.length());
                    
                    localProdSnippetInfo2.written = true;
                  }
                  i7++;
                  i8 = 1;
                }
              }
            }
            // An exact end line in the target is where blocks get appended: if no block matched
            // anywhere before it, every collected block not yet written is emitted here, ahead of
            // the end line itself.
            i6 = str5.equals(decodeString("")) ? 1 : 0;
            if (n != 0) {
              break label3;
            }
          }
          if (i6 != 0)
          {
            i6 = i4;
            if (n != 0) {
              break label3;
            }
            if (i6 == 0)
            {
              int i7 = 0;
              int i8;
              if (n != 0) {
                i8 = 0;
              } else {
                i8 = 1;
              }
              while (true)
              {
                if (i8 != 0)
                {
                  if (i7 >= localVector.size()) {
                    break;
                  }
                  i8 = 0;
                }
                else
                {
                  ProdSnippetInfo localProdSnippetInfo3 = (ProdSnippetInfo)localVector.elementAt(i7);
                  if (n == 0)
                  {
                    if (!localProdSnippetInfo3.written)
                    {
                      localProdSnippetInfo3.first = new StringBuffer().append(localProdSnippetInfo3.first).append("\n").toString();
                      localProdSnippetInfo3.second = new StringBuffer().append(localProdSnippetInfo3.second).append("\n").toString();
                      localProdSnippetInfo3.third = new StringBuffer().append(localProdSnippetInfo3.third).append("\n").toString();
                      localProdSnippetInfo3.fourth = new StringBuffer().append(localProdSnippetInfo3.fourth).append("\n").toString();
                      localProdSnippetInfo3.last = new StringBuffer().append(localProdSnippetInfo3.last).append("\n").toString();
                      
                      localBufferedWriter.write(localProdSnippetInfo3.first, 0, localProdSnippetInfo3.first.length());
                      localBufferedWriter.write(localProdSnippetInfo3.second, 0, localProdSnippetInfo3.second.length());
                      localBufferedWriter.write(localProdSnippetInfo3.third, 0, localProdSnippetInfo3.third.length());
                      localBufferedWriter.write(localProdSnippetInfo3.fourth, 0, localProdSnippetInfo3.fourth.length());
                      localBufferedWriter.write(localProdSnippetInfo3.last, 0, localProdSnippetInfo3.last.length());
                    }
                  }
                  else
                  {
                    localBufferedWriter.write(localProdSnippetInfo3.last, 0, localProdSnippetInfo3.last.length());
                  }
                  i7++;
                  i8 = 1;
                }
              }
            }
          }
          i6 = i3;
          if (n != 0) {
            break label2;
          }
        }
        // A target line is copied only while i3 is on; the matching first line was already turned
        // off above, so it appears only through the written block.
        if (i6 != 0)
        {
          str5 = new StringBuffer().append(str5).append("\n").toString();
          localBufferedWriter.write(str5, 0, str5.length());
        }
        i6 = i3;
      }
      label6:
      {
        if (n == 0)
        {
          if (i6 != 0) {
            break label6;
          }
          // While copying is off, a line equal to this decoded text turns copying back on from the
          // next line; that line itself is not copied, since the block written in its place
          // already ends with its own last line.
          i6 = str5.equals(decodeString("")) ? 1 : 0;
        }
        if (n == 0)
        {
          if (i6 != 0)
          {
            i6 = 1;
            i3 = i6;
          }
        }
        else
        {
          i3 = i6;
        }
      }
      i5++;
    } while (n == 0);
    // Both files are closed and the target is replaced by delete then rename, as in removeLicense;
    // the source file is only read and left as it was.
    localBufferedWriter.flush();
    
    localBufferedReader2.close();
    localBufferedInputStream2.close();
    localFileInputStream2.close();
    localFileOutputStream.close();
    localBufferedOutputStream.close();
    localBufferedWriter.close();
    
    localBufferedReader1.close();
    localBufferedInputStream1.close();
    localFileInputStream1.close();
    
    System.gc();
    
    localFile2.delete();
    
    localFile3.renameTo(localFile2);
  }
  
  /**
   * True only when line is strictly longer than prefix and starts with it: with prefix "ab", "ab"
   * and "a" give false and "abc" gives true.
   */
  private boolean hasPrefix(String prefix, String line)
  {
    if (prefix.length() >= line.length()) {
      return false;
    }
    if (line.substring(0, prefix.length()).equals(prefix)) {
      return true;
    }
    return false;
  }
  
  /**
   * Copies the entry with a decoded name out of the jar located for paramString into a file under
   * userHomeDir, overwriting any file already at that path.
   */
  private void extractJarEntry(String paramString)
    throws Exception
  {
    try
    {
      // A missing jar and a jar without the entry both print messages and end the process with
      // status 0, so the method returns normally only after a full copy.
      String str1 = JintegraHelpers.findFile(paramString);
      if (str1 == null)
      {
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
        
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
        
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.exit(0);
      }
      File localFile = new File(str1);
      JarFile localJarFile = new JarFile(localFile);
      JarEntry localJarEntry = localJarFile.getJarEntry(decodeString(""));
      if (localJarEntry == null)
      {
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).toString());
        
        System.err.println(decodeString(""));
        
        System.err.println(decodeString(""));
        
        System.exit(0);
      }
      File localFile1 = new File(new StringBuffer().append(this.userHomeDir).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
      
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile1);
      InputStream localInputStream = localJarFile.getInputStream(localJarEntry);
      // Copies in 1 KB chunks until read returns -1; each write uses only the i bytes actually
      // read.
      byte[] arrayOfByte = new byte[1024];
      int i = -1;
      while ((i = localInputStream.read(arrayOfByte)) != -1) {
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
      localJarFile.close();
      localInputStream.close();
      localFileOutputStream.flush();
      localFileOutputStream.close();
    }
    catch (Exception localException)
    {
      throw localException;
    }
  }
  
  /**
   * Deletes each of two files that findFile locates by decoded names; a name that cannot be
   * located or a file that is already gone is skipped silently.
   */
  private void deleteTempFiles()
  {
    String str = JintegraHelpers.findFile(decodeString(""));
    if (str != null)
    {
      File localFile = new File(str);
      if (localFile.exists()) {
        localFile.delete();
      }
    }
    str = JintegraHelpers.findFile(decodeString(""));
    if (str != null)
    {
      File localFile = new File(str);
      if (localFile.exists()) {
        localFile.delete();
      }
    }
  }
  
  /**
   * Same as one half of deleteTempFiles, for a single decoded name; the install option calls it
   * after its installs have returned.
   */
  private void deleteTempFile()
  {
    String str = JintegraHelpers.findFile(decodeString(""));
    if (str != null)
    {
      File localFile = new File(str);
      if (localFile.exists()) {
        localFile.delete();
      }
    }
  }
  
  /**
   * Refuses a jar that already holds the entry by printing two lines and exiting with status 0;
   * otherwise rebuildJar adds the entry. A ZipException gets an extra message before it is
   * rethrown, and other exceptions pass through unchanged.
   */
  private void installJarEntry(String paramString)
    throws Exception
  {
    try
    {
      if (hasJarEntry(paramString))
      {
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).toString());
        
        System.err.println(decodeString(""));
        
        System.exit(0);
      }
      rebuildJar(paramString);
    }
    catch (ZipException localZipException)
    {
      System.err.print(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
      
      System.err.println(decodeString(""));
      
      throw localZipException;
    }
    catch (Exception localException)
    {
      throw localException;
    }
  }
  
  /**
   * Reports whether the jar located for paramString holds an entry with a decoded name. A jar that
   * cannot be located ends the process with status 0 instead of returning; any exception while
   * opening or reading it, such as a file that is not a zip archive, yields false.
   */
  private boolean hasJarEntry(String paramString)
  {
    try
    {
      String str1 = JintegraHelpers.findFile(paramString);
      if (str1 == null)
      {
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
        
        System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
        
        System.exit(0);
      }
      // The located path is printed so the user can see which file was checked.
      System.err.println(new StringBuffer().append(decodeString("")).append(str1).append("").toString());
      
      File localFile = new File(str1);
      JarFile localJarFile = new JarFile(localFile);
      JarEntry localJarEntry = localJarFile.getJarEntry(decodeString(""));
      if (localJarEntry != null) {
        return true;
      }
    }
    catch (Exception localException) {}
    return false;
  }
  
  /**
   * Writes a new jar next to the original, under its path plus a decoded suffix, holding first an
   * entry whose bytes come from a separately located file and then the original's entries, and
   * finally has copyFileBack overwrite the original with it.
   */
  private void rebuildJar(String paramString)
    throws Exception
  {
    int i = LicenseException.flag;
    try
    {
      System.gc();
      
      String str1 = JintegraHelpers.findFile(paramString);
      if (i == 0) {
        if (str1 == null)
        {
          System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
          
          System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
          
          System.exit(0);
        }
      } else {
        System.exit(0);
      }
      File localFile1 = new File(str1);
      File localFile2 = new File(new StringBuffer().append(str1).append(decodeString("")).toString());
      
      // The file that supplies the new entry's bytes is found by a decoded name; if it is missing,
      // the process exits with status 0 before anything is written.
      String str2 = JintegraHelpers.findFile(decodeString(""));
      if (i == 0)
      {
        if (null == str2)
        {
          System.err.println(decodeString(""));
          
          System.err.println(decodeString(""));
          
          System.exit(0);
        }
      }
      else {
        System.exit(0);
      }
      File localFile3 = new File(str2);
      
      JarFile localJarFile = new JarFile(localFile1);
      localJarFile.getManifest();
      JarOutputStream localJarOutputStream = new JarOutputStream(new FileOutputStream(localFile2));
      byte[] arrayOfByte = new byte[1024];
      FileInputStream localFileInputStream = new FileInputStream(localFile3);
      
      // The new entry is written first, then every other entry of the original jar.
      localJarOutputStream.putNextEntry(new JarEntry(decodeString("")));
      int j;
      while ((j = localFileInputStream.read(arrayOfByte)) != -1) {
        localJarOutputStream.write(arrayOfByte, 0, j);
      }
      localFileInputStream.close();
      Enumeration localEnumeration = localJarFile.entries();
      int k;
      if (i != 0) {
        k = 0;
      } else {
        k = 1;
      }
      // The loop alternates on k: with k set it checks hasMoreElements, with k clear it takes one
      // entry; an entry named like the new one is skipped so the output never holds two entries of
      // that name, and every other entry is copied under its original JarEntry.
      label1:
      while (true)
      {
        if (k == 0)
        {
          JarEntry localJarEntry = (JarEntry)localEnumeration.nextElement();
          while (!localJarEntry.getName().equals(decodeString("")))
          {
            InputStream localInputStream = localJarFile.getInputStream(localJarEntry);
            localJarOutputStream.putNextEntry(localJarEntry);
            if (i == 0)
            {
              while ((j = localInputStream.read(arrayOfByte)) != -1) {
                localJarOutputStream.write(arrayOfByte, 0, j);
              }
              k = 1;
              continue label1;
            }
          }
          k = 1;
          continue;
        }
        // The output is closed after the last entry and before copyFileBack reads it, so the file
        // copied back is complete.
        if (!localEnumeration.hasMoreElements())
        {
          localJarOutputStream.close();
          if (i == 0)
          {
            localJarFile.close();
            copyFileBack(paramString);
            return;
          }
          k = 1;
        }
        else
        {
          k = 0;
        }
      }
    }
    catch (Exception localException)
    {
      throw localException;
    }
  }
  
  /**
   * Overwrites the jar located for paramString with the bytes of the sibling named paramString
   * plus the decoded suffix, then deletes that sibling; both names go through findFile, so the
   * sibling must be locatable the same way as the jar.
   */
  private void copyFileBack(String paramString)
    throws Exception
  {
    try
    {
      System.gc();
      
      String str1 = JintegraHelpers.findFile(paramString);
      String str2 = JintegraHelpers.findFile(new StringBuffer().append(paramString).append(decodeString("")).toString());
      
      FileInputStream localFileInputStream = new FileInputStream(str2);
      FileOutputStream localFileOutputStream = new FileOutputStream(str1);
      byte[] arrayOfByte = new byte[1024];
      // Copies in 1 KB chunks; at end of input both streams are closed before the sibling is
      // deleted.
      for (;;)
      {
        int i;
        if ((i = localFileInputStream.read(arrayOfByte)) == -1)
        {
          localFileInputStream.close();
          if (LicenseException.flag == 0)
          {
            localFileOutputStream.close();
            
            System.gc();
            
            new File(str2).delete();
            return;
          }
        }
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
    }
    catch (Exception localException)
    {
      throw localException;
    }
  }
  
  /**
   * Rewrites the located jar without the entry of a decoded name, using the same sibling file and
   * copy-back step as rebuildJar; a jar that lacks the entry is still rewritten with all its
   * entries.
   */
  private void removeJarEntry(String paramString)
    throws Exception
  {
    int n = LicenseException.flag;
    try
    {
      System.gc();
      
      String str1 = JintegraHelpers.findFile(paramString);
      if (n == 0) {
        if (str1 == null)
        {
          System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
          
          System.err.println(new StringBuffer().append(decodeString("")).append(paramString).append(decodeString("")).toString());
          
          System.exit(0);
        }
      } else {
        System.exit(0);
      }
      File localFile1 = new File(str1);
      
      JarFile localJarFile = new JarFile(localFile1);
      
      File localFile2 = new File(new StringBuffer().append(str1).append(decodeString("")).toString());
      
      localJarFile.getManifest();
      JarOutputStream localJarOutputStream = new JarOutputStream(new FileOutputStream(localFile2));
      byte[] arrayOfByte = new byte[1024];
      Enumeration localEnumeration = localJarFile.entries();
      int k;
      if (n != 0) {
        k = 0;
      } else {
        k = 1;
      }
      // Same alternating loop as in rebuildJar, except that no new entry is written first, so the
      // named entry simply disappears from the output.
      label1:
      while (true)
      {
        if (k == 0)
        {
          JarEntry localJarEntry = (JarEntry)localEnumeration.nextElement();
          while (!localJarEntry.getName().equals(decodeString("")))
          {
            InputStream localInputStream = localJarFile.getInputStream(localJarEntry);
            localJarOutputStream.putNextEntry(localJarEntry);
            if (n == 0)
            {
              int j;
              while ((j = localInputStream.read(arrayOfByte)) != -1) {
                localJarOutputStream.write(arrayOfByte, 0, j);
              }
              k = 1;
              continue label1;
            }
          }
          k = 1;
          continue;
        }
        if (!localEnumeration.hasMoreElements())
        {
          localJarOutputStream.close();
          if (n == 0)
          {
            localJarFile.close();
            copyFileBack(paramString);
            return;
          }
          k = 1;
        }
        else
        {
          k = 0;
        }
      }
    }
    catch (Exception localException)
    {
      throw localException;
    }
  }
  
  // Decodes a string literal by XOR with a repeating five-value key.
  private static String decodeString(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    // The key value is picked by index modulo 5, so index 7 uses the third key value; the output
    // has the same length as the input, and since XOR undoes itself, passing the output through
    // again returns the input.
    for (int i = 0; i < arrayOfChar.length; i++)
    {
      int j;
      switch (i % 5)
      {
      case 0: 
        j = 81;
        break;
      case 1: 
        j = 124;
        break;
      case 2: 
        j = 95;
        break;
      case 3: 
        j = 44;
        break;
      default: 
        j = 1;
      }
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ j));
    }
    return new String(arrayOfChar);
  }
  
  /**
   * Holds one product block from updateLicenseFile's source file: four prefixed lines, the end
   * line, and whether the block has already been written to the target.
   */
  private class ProdSnippetInfo
  {
    String first;
    String second;
    String third;
    String fourth;
    String last;
    /**
     * Set when the block replaced a matching target block, so the pass at the target's end line
     * does not write it a second time.
     */
    boolean written;
    
    /**
     * Every slot starts empty, so a block that lacks a prefixed line writes an empty line in that
     * slot.
     */
    private ProdSnippetInfo()
    {
      this.first = "";
      this.second = "";
      this.third = "";
      this.fourth = "";
      this.last = "";
      this.written = false;
    }
  }
}
