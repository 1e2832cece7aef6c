package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the reference counts of the interfaces imported through one
 * remote object exporter and sends add ref, release and query
 * interface requests to it.
 */
final class RemObjExporter
{
  private Uuid ipid;
  private StringBindings bindings;
  private long exporterId;
  private ConnectionManager connectionManager;
  AuthInfo authInfo;
  private boolean released = false;
  private static boolean removeWhenUnused = SettingsReader.isRemoveUnusedExporter();

  private Hashtable ifaceRefs  = new Hashtable();
  private Hashtable objRefs  = new Hashtable();
  private Hashtable batchedRefs= new Hashtable();
  static boolean asyncRelease  = Dispatch.isAsyncRelease();

  long getExporterId() { return exporterId; }

  int getMajorVersion() { return connectionManager.getMajorVersion(); }
  int getMinorVersion() { return connectionManager.getMinorVersion(); }

  /**
   * Adds count references to the given interface and to the given
   * object reference.
   */
  void addRef( Uuid iid, long objRef, int count )
  {
    int grabLock = 0 - Dispatch.controlFlag;
    // We ref count the pairs of ( interface instance, exported instance )

    RefCount rc = new RefCount(count);
    RefCount rc2 = new RefCount(count);
    boolean dontAddRef = false;
    boolean dontAddObjRef = false;

    RefCount ob2;
    Long key = new Long(objRef );
    int to_count = 0;
    int v2_count = 0;

    // Better to synchronise for as short as poss than all the way down
    // to the message text
    synchronized (this)
    {
      ob2 = (RefCount)ifaceRefs.get(iid);

      if( ob2==null ) dontAddRef = true;

      if( dontAddRef )
      {
        ifaceRefs.put( iid,  rc );
        if( grabLock!=0 ) ob2.add(count);
      } else
      {
        ob2.add(count);
      }
      to_count = dontAddRef?count:ob2.count;

      ob2 = (RefCount)objRefs.get(key);

      if( ob2==null ) dontAddObjRef = true;

      if( dontAddObjRef )
      {
        objRefs.put( key,  rc2 );
        if( grabLock!=0 ) ob2.add(count);

      } else
      {
        ob2.add(count);
      }
      v2_count = dontAddObjRef?count:ob2.count;

    }

    // the message text is built but not logged
    String msg = new StringBuffer().append(unscramble("")).append(iid)
        .append(unscramble("")).append(to_count).toString();
    new StringBuffer().append(msg).append(unscramble("")).append(objRef)
        .append(unscramble("")).append(v2_count).toString();
  }

  /**
   * Releases count references to the given interface and to the given
   * object reference. Entries whose count drops to zero are removed.
   */
  void releaseRef( Uuid iid, long objRef,
    int count )
  {
    int grabLock = 0 - Dispatch.controlFlag;
    String msg = "";

    int to_count = 0;
    int v2count = 0;

    RefCount ob2;
    RefCount rc2;
    Long key = new Long(objRef);
    // Better to synchronise for as short as poss than all the way down
    // to logging
    synchronized (this)
    {
      ob2 = (RefCount)ifaceRefs.get(iid);

      if( ob2!=null )
      {
        ob2.subtract(count);
        to_count = ob2.count;
        if( to_count==0 )
        {
          ifaceRefs.remove(iid);
        }
      }

      rc2 = (RefCount)objRefs.get(key);
      if( rc2!=null )
      {
        rc2.subtract(count);
        v2count = rc2.count;
        if( v2count==0 )
        {
          objRefs.remove(key);
        }
      }

      if( removeWhenUnused && ifaceRefs.size()==0 && objRefs.size()==0 )
      {
        connectionManager.removeExporter(exporterId);
      }
    }

    if( ob2==null ){
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
        unscramble(""), iid));
    }

    if( ob2!=null || grabLock!=0 )
    {
      msg = new StringBuffer().append(unscramble("")).append(iid)
        .append(unscramble("")).append(to_count).toString();
    }

    if( to_count<0 )
    {
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
        unscramble(""), iid));
    }

    if( rc2==null ){
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
        unscramble(""),
        Long.toString(objRef) ));
    }

    if( rc2!=null || grabLock!=0 )
    {
      new StringBuffer().append(msg).append(unscramble("")).append(key)
        .append(unscramble("")).append(v2count).toString();
    }

    if( v2count<0 )
    {
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
        unscramble(""), Long.toString(objRef)));
    }
  }

  synchronized void releaseAll()
  {
    ReleaseTask.setSkipRelease(true);

    flushBatchedRefs();
    if( ifaceRefs.size()==0 ) return;

    ReleaseRequest r = new ReleaseRequest( ifaceRefs );

    r.setVersion( getMajorVersion(), getMinorVersion() );

    try
    {
      ensureConnected();

      r.invoke( ConnectionHandler2.get( bindings, ComClassInfo.IID_IREM_UNKNOWN, null), ipid, exporterId, ComClassInfo.IID_IREM_UNKNOWN );
    }catch (IOException ioe)
    {
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.ERROR_RELEASING_ALL_OBJ_REFS, ioe
      ));

    }
    released = true;
  }

  /** Adds all the real Objectrefs from the iface<->objref
    * pairs to the given Vector */
  void collectKeysInto( Vector res )
  {
    Hashtable h_=(Hashtable)objRefs.clone();

    for( Enumeration e = h_.keys(); e.hasMoreElements(); )
    {
      Object key = e.nextElement();
      if( !res.contains(key) ) res.addElement(key);
    }
  }

  RemObjExporter( long onID, Uuid ipid, StringBindings ports )
  {
    exporterId = onID;
    this.ipid = ipid;
    bindings = ports;
  }

  /** Another way to create one */
  RemObjExporter( long objRef, ConnectionManager managerOfConnections )
  {
    exporterId = objRef;
    connectionManager = managerOfConnections;
  }

  void setConnection( Uuid ipid, StringBindings ports_ )
  {
    this.ipid = ipid;
    bindings = ports_;
  }

  private void ensureConnected() throws IOException
  {
    if( bindings == null )
    {
      synchronized( this )
      {
        if( bindings==null )
        {
          connectionManager.connect( this, authInfo );
        }
      }
    }
  }

  void remoteAddRef( Uuid iid, long objRef, int count, AuthInfo authInfo )
      throws IOException
  {
    RemAddRef op = new RemAddRef(iid, count );
    op.setVersion(getMajorVersion(), getMinorVersion());

    ensureConnected();

    op.invoke(ConnectionHandler2.get( bindings, ComClassInfo.IID_IREM_UNKNOWN, authInfo), ipid, exporterId, ComClassInfo.IID_IREM_UNKNOWN);
    addRef( iid, objRef, count );
  }

  void addBatchedRef( Uuid iid,
    long objRef, int count )
  {
    RefCount ref = new RefCount(count);
    RefCount val=null;
    // the lock releaseAll holds while flushBatchedRefs swaps and sends the table
    synchronized( this )
    {
      val = (RefCount)batchedRefs.get(iid);
      if( val==null )
      {
        batchedRefs.put( iid, ref );
        if( Dispatch.controlFlag!=0 ) val.add(count);
      } else
      {
        val.add(count);
      }
    }
  }

  /** Sends one release request for all the batched references. */
  void flushBatchedRefs()
  {
    Hashtable oldRefs = batchedRefs;

    Hashtable newRefs = new Hashtable();

    synchronized(oldRefs)
    {
      batchedRefs=newRefs;
    }

    if( oldRefs.size()==0 ) return;

    ReleaseRequest r = new ReleaseRequest(oldRefs );
    r.setVersion(getMajorVersion(), getMinorVersion());
    try
    {
      ensureConnected();

      r.invoke(
        ConnectionHandler2.get( bindings, ComClassInfo.IID_IREM_UNKNOWN, null),
           ipid, exporterId, ComClassInfo.IID_IREM_UNKNOWN);
    }catch (IOException ie)
    {
      Log.logInfo(ErrorMessages.translate(
        ErrorMessages.ERROR_RELEASING_BATCHED_OBJ_REFS, oldRefs, ie ));
    }
  }

  void release( Uuid iid, long objRef, int count,
    boolean serverRelease, AuthInfo authInfo )
    throws IOException
  {
    if( asyncRelease && !serverRelease )
    {
      Dispatch.getExecutor().executeOnce(  new ReleaseTask( this,
        iid, objRef, count ), null, null  );
    } else
    {
      releaseRef( iid, objRef, count );
      ReleaseRequest r = new ReleaseRequest( iid, count );
      r.setVersion( getMajorVersion(), getMinorVersion() );
      try
      {
        ensureConnected();

          r.invoke( ConnectionHandler2.get( bindings,
              ComClassInfo.IID_IREM_UNKNOWN,  authInfo),
              ipid, exporterId, ComClassInfo.IID_IREM_UNKNOWN);
      }catch (IOException n)
      {
        // do nothing
      }
    }
  }

  StdObjRef queryInterface( Uuid iid,
    Uuid target, AuthInfo authInfo)
    throws IOException
  {
    checkNotReleased();
    if( target==null ) throw new NullPointerException();
    QueryInterfaceRequest qIrequest =
      new QueryInterfaceRequest(iid, target);
    qIrequest.setVersion(getMajorVersion(), getMinorVersion());

    ensureConnected();
    qIrequest.invoke(
        ConnectionHandler2.get( bindings, ComClassInfo.IID_IREM_UNKNOWN,  authInfo),
            ipid, exporterId, ComClassInfo.IID_IREM_UNKNOWN);
    if( qIrequest.getObjRef()==null ) {
      Log.logInfo(ErrorMessages.translate(
          ErrorMessages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID, target, iid));
      return null;
    }

    StdObjRef r = qIrequest.getObjRef();
    r.bindings = bindings; // a REMQIRESULT names no bindings: the object answers where its exporter does
    r.init( connectionManager.getContext(), this, target );
    return r;
  }

  void invoke( Uuid iid, Rpc xp, Uuid authIid, AuthInfo authInfo ) throws IOException
  {
    checkNotReleased();
    ensureConnected();

    //
    // Get the connection
    //
    ConnectionHandler2 ch = ConnectionHandler2.get( bindings, authIid, authInfo );
    ch.setInterfaceId(authIid);

    xp.setVersion( getMajorVersion(), getMinorVersion() );
    xp.invoke( ch, iid, exporterId, authIid );
  }

  private void checkNotReleased()
  {
    if( released )
    {
      String msg = ErrorMessages.translate(ErrorMessages.CANNOT_USE_COM_OBJS,
      unscramble(""));

      Log.logInfo(msg);
      throw new RuntimeException(msg);
    }
  }

  public String toString()
  {
    return ErrorMessages.translate(
      ErrorMessages.REM_OBJECT_EXPORTER_TO_STRING,
      Long.toHexString(exporterId), bindings);
  }

  private static String unscramble( String scrambled_ )
  {
    char [] cc =scrambled_.toCharArray();
    for( int i=0, s=cc.length; i<s; ++i )
    {
      cc[i]^=i%5==0?78:i%5==1?42:i%5==2?103:i%5==3?122:111;
    }
    return new String(cc);
  }
}
