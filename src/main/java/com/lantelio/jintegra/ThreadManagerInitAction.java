/*
 * Runs as a privileged action that initializes Dispatch, installs the executor obtained through
 * Manager as its thread manager, applies the configured idle-thread timeout, and then signals that
 * the thread manager is ready.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

class ThreadManagerInitAction
    implements PrivilegedAction
{

  /* (non-Javadoc)
   * @see java.security.PrivilegedAction#run()
   */
  public Object run ()
  {
    try
    {
      Dispatch.initialize ();
    }
    catch (RuntimeException x)
    {
      System.out.println (x);
      // The original exception is printed, then rethrown as a plain RuntimeException carrying only
      // its message.
      throw new RuntimeException (x.getMessage ());
    }
    
    // The Executor and ExecutorImpl class objects are cached in Dispatch fields on first use.
    Dispatch.setThreadManager ((Executor)Manager
            .get ( ( (Dispatch.executorClass == null) ? Dispatch.executorClass = Executor.class : Dispatch.executorClass),
                   ( (Dispatch.executorImplClass == null) ? Dispatch.executorImplClass = ExecutorImpl.class : Dispatch.executorImplClass)));
    
    if (Dispatch.getThreadManager () == null)
      throw new RuntimeException (ErrorMessages.NO_SPI_THREAD_MANAGER);

    Dispatch.getThreadManager ().setIdleThreadTimeout 
            (SettingsReader.getTimeoutMillis ());

    // Readiness is signalled only after the timeout has been set.
    Dispatch.threadManagerReady ();
    
    return null;
  }
  

  private static String decode(String s){ 
      char[] result = s.toCharArray();
      int len = result.length;      
      for(int i=0; i<len; i++){      
          // XORs each char with the key char at index mod 5, so applying it twice restores the
          // input.
          result[i] ^= "\u001dSC\u001e$".charAt(i%5);      
      }      
      
      return new String(result);      
  }  

}
