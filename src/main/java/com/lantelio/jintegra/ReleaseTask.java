/*
 * Runs one deferred release on an executor thread: execute lowers the exporter's local counts with
 * releaseRef, then queues the same count with addBatchedRef, so the remote release goes out later
 * in a batched flush. All tasks synchronize on one shared, lazily loaded class object. Once the
 * static skipRelease flag is set, every later task does nothing.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

/**
  releases items on another thread
*/
class ReleaseTask implements Executable
{
  private RemObjExporter exporter =null;
  private Uuid iid = null;
  private long objRef;
  private int count;

  /**
   * Static, so one setting covers the pending tasks of every exporter; releaseAll sets it to true.
   */
  static boolean skipRelease = false;

  ReleaseTask(RemObjExporter exporter, Uuid iid,
                long objRef, int count)
  {
    this.exporter = exporter;
    this.iid = iid;
    this.objRef = objRef;
    this.count = count;
  }

  /** Sometimes we DO NOT want to release
    *  the object.
    */
  static void setSkipRelease(boolean skip) {  skipRelease = skip; }

  public void execute()
  {
    try
    {
      synchronized( lockClass==null ? (lockClass= loadClass(
                  unscramble(""))) : lockClass )
      {
        if( !skipRelease )
        {
          exporter.releaseRef( iid, objRef, count );
          exporter.addBatchedRef( iid, objRef, count );
        }
      }
    }catch (Exception e)
    {
      // Failures are only logged, and the task ends without retrying.
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.RELEASER_GOT_EXCEPTION,
        e, iid
      ));
    }
  }

  static Class loadClass(String std)
  {
    try{  return Class.forName(std); }catch (ClassNotFoundException cnf)
    {
      throw new NoClassDefFoundError( cnf.getMessage() );
    }
  }

  static Class lockClass = null;

  private static String unscramble( String scrambled_)
  {
    char [] cc = scrambled_.toCharArray();
    for( int i=0, s=cc.length; i<s; ++i )
    {
      // Each character is XORed with one of five fixed values chosen by its position modulo 5, so
      // applying the method twice returns the input.
      cc[i]^=i%5==0?4:i%5==1?25:i%5==2?15:i%5==3?18:108;
    }
    return new String(cc);
  }
}
