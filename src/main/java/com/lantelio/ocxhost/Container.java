/*
 * Wraps an IContainerProxy and forwards each IContainer operation to it, so callers work with one
 * Java object for a container reached through the jintegra Dispatch layer. The constructors and
 * static factories differ only in how the proxy is built: from a machine name and optional
 * AuthInfo, or from an existing object such as a Dispatch. After construction, each method calls
 * the matching proxy method. Most of them refill the stack trace of a thrown exception before
 * rethrowing it. release hands the proxy to Cleaner.
 */
package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Cleaner;
import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.RemoteObjRef;

import java.io.IOException;
import java.net.UnknownHostException;

public class Container implements RemoteObjRef, IContainer {
   /**
    * Set by every constructor that completes; the delegating methods assume it is non-null.
    */
   private IContainerProxy proxy = null;

   protected String getJintegraVersion()
   {
      return decryptString("");
   }

   public IContainer getAsIContainer()
   {
      // Returns the same proxy object as getJintegraDispatch, seen through its IContainer type.
      return proxy;
   }

   public boolean equals(Object obj)
   {
      // The result comes from the proxy's equals, not from this wrapper, and is false when there
      // is no proxy.
      return (proxy!=null ? proxy.equals(obj) : false);
   }

   public static Container getActiveObject() throws AutomationException, IOException
   {
      // A Dispatch is not a String, so this call resolves to the Object constructor, which wraps
      // the Dispatch in a proxy.
      return new Container(Dispatch.getActiveObject(decryptString("")));
   }

   public static Container bindUsingMoniker(java.lang.String moniker) throws AutomationException, IOException
   {
      return new Container(Dispatch.bindUsingMoniker(moniker));
   }

   public Dispatch getJintegraDispatch()
   {
      return proxy;
   }

   public Container() throws IOException, java.net.UnknownHostException
   {
      // Chains through the two-argument constructor with no AuthInfo.
      this(decryptString(""), null);
   }

   public Container(java.lang.String remoteMachineName) throws IOException, java.net.UnknownHostException
   {
      this(remoteMachineName, null);
   }

   public Container(com.lantelio.jintegra.AuthInfo authInfo) throws IOException, java.net.UnknownHostException
   {
      this(decryptString(""), authInfo);
   }

   public Container(java.lang.String remoteMachineName, com.lantelio.jintegra.AuthInfo authInfo) throws IOException, java.net.UnknownHostException
   {
      proxy = new IContainerProxy(decryptString(""), remoteMachineName,authInfo);
   }

   public Container(Object progid) throws IOException
   {
      proxy = new IContainerProxy(progid);
   }

   public void release()
   {
      Cleaner.release(proxy);
   }

   public Object getPropertyByName(java.lang.String name) throws NoSuchFieldException, IOException, AutomationException
   {
      try {
         return proxy.getPropertyByName(name);
      } catch (AutomationException ae) {
         // fillInStackTrace resets the trace to this frame, so the rethrown exception reports this
         // wrapper method as its origin.
         ae.fillInStackTrace();
         throw ae;
      } catch (NoSuchFieldException ne) {
         ne.fillInStackTrace();
         throw ne;
      }
   }

   public Object getPropertyByName(java.lang.String name, java.lang.Object arg) throws NoSuchFieldException, IOException, AutomationException
   {
      try {
         return proxy.getPropertyByName(name,arg);
      } catch (AutomationException ae) {
         ae.fillInStackTrace();
         throw ae;
      } catch (NoSuchFieldException ne) {
         ne.fillInStackTrace();
         throw ne;
      }
   }

   public Object invokeMethodByName(java.lang.String name, java.lang.Object args[]) throws NoSuchMethodException, IOException, AutomationException
   {
      // Unlike the other delegating methods, this one lets exceptions pass through with their
      // stack trace unchanged.
      return proxy.invokeMethodByName(name,args);
   }

   public Object create(java.lang.String className) throws IOException, AutomationException
   {
      try {
         return proxy.create(className);
      } catch (AutomationException ae) {
         ae.fillInStackTrace();
         throw ae;
      }
   }

   public void setVisible(boolean visible) throws IOException, AutomationException
   {
      try {
         proxy.setVisible(visible);
      } catch (AutomationException ae) {
         ae.fillInStackTrace();
         throw ae;
      }
   }

   public void move(int x, int y, int width, int height) throws IOException, AutomationException
   {
      try {
         proxy.move(x,y,width,height);
      } catch (AutomationException ae) {
         ae.fillInStackTrace();
         throw ae;
      }
   }

   public IContainer newContainer() throws IOException, AutomationException
   {
      try {
         return proxy.newContainer();
      } catch (AutomationException ae) {
         ae.fillInStackTrace();
         throw ae;
      }
   }



   private static final String emptyString = "";
   // XORs each character with a repeating five-value key
   private static String decryptString(String s) {
     // toCharArray gives a fresh array, so the caller's string is not altered.
     char c[] = s.toCharArray();
     int limit = c.length;
     int n;
     for(int i = 0; i < limit; i++) {
       // The key index cycles with i % 5, so position 7 uses the same value as position 2.
       switch(i % 5) {
       case 0:
         n = 83; break;
       case 1:
         n = 124; break;
       case 2:
         n = 62; break;
       case 3:
         n = 87; break;
       default:
         n = 11;
       }
       // XOR is its own inverse, so applying this method twice to a string gives back the original
       // text.
       c[i] = (char)(c[i] ^ n);
     }
     return new String(c);
   }
}
