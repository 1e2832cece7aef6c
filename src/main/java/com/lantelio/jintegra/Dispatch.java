package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Hashtable;

/**
 * The base of every proxy to a COM object. A proxy activates its object by
 * CLSID on a host, binds to it through an OBJREF moniker, or wraps a
 * reference it is given; it calls the object by name through IDispatch or
 * by opnum through its vtable, and releases it through the Cleaner.
 */
public class Dispatch
{
  static int flowFlag;
  static int traceMode;
  static int branchFlag;
  static int controlFlag;
  static int traceCount;

  static String infoText = ErrorMessages.CONFIG_VERSION;

  static Class executorClass;
  static Class executorImplClass;
  private static com.lantelio.spi.Executor threadManager;
  private static boolean threadManagerReady;

  private static final int DISPATCH_METHOD = 1;
  private static final int DISPATCH_PROPERTYGET = 2;

  StdObjRef objRef;
  Uuid iid = ComClassInfo.IID_IDISPATCH;
  AuthInfo authInfo;
  private Hashtable dispIds = new Hashtable();
  // listener -> { its connection point, its cookie }
  private Hashtable subscriptions = new Hashtable();

  public Dispatch()
  {
  }

  /** A proxy to the object that obj refers to: another proxy, or an object reference. */
  public Dispatch(Object obj) throws IOException
  {
    this(obj, null);
  }

  /** A proxy to the object that obj refers to, through the interface iid. */
  public Dispatch(Object obj, String iid) throws IOException
  {
    if (iid != null)
      this.iid = new Uuid(iid);
    if (obj instanceof RemoteObjRef)
      obj = ((RemoteObjRef)obj).getJintegraDispatch();
    if (obj instanceof Dispatch)
    {
      Dispatch other = (Dispatch)obj;
      authInfo = other.authInfo;
      hold(other.objRef);
    }
    else if (obj instanceof StdObjRef)
      attach((StdObjRef)obj);
    else
      throw new AutomationException(AutomationException.NO_INTERFACE);
  }

  /** Activates an object of the class clsid on the host, through the host's activator. */
  public Dispatch(String clsid, String host, AuthInfo authInfo) throws IOException
  {
    this.authInfo = authInfo;
    StringBindings scm = new StringBindings();
    scm.addStringBinding(StringBindings.STRING_BINDING_ID, host);
    ActivationRequest request = new ActivationRequest(new Uuid(clsid), iid);
    request.setVersion(5, 2);
    ConnectionHandler2 handler = ConnectionHandler2.get(scm, ComClassInfo.IID_IREMOTE_ACTIVATION, authInfo);
    try
    {
      request.invoke(handler, null, 1, ComClassInfo.IID_IREMOTE_ACTIVATION);
    }
    catch (AutomationException e)
    {
      Log.logInfo(ErrorMessages.translate(ErrorMessages.ERROR_ACTIVATING, clsid, e));
      throw e;
    }
    StdObjRef ref = request.getObjRef();
    StringBindings bindings = request.getStringBindings() == null ? scm : request.getStringBindings();
    ConnectionManager.get(ref.getStringBindings(), authInfo).getExporter(request.getOxid())
      .setConnection(request.getResultIpid(), bindings);
    attach(ref);
  }

  // takes a reference received from another process
  private void attach(StdObjRef ref)
  {
    ConnectionManager cm = ConnectionManager.get(ref.getStringBindings(), authInfo);
    RemObjExporter exporter = cm.getExporter(ref.getOxid());
    ref.init(cm.getContext(), exporter, ref.iid);
    exporter.addRef(ref.getIpid(), ref.getOid(), ref.getCPublicRefs());
    hold(ref);
  }

  private void hold(StdObjRef ref)
  {
    objRef = ref;
    Cleaner.track(this, ref);
  }

  /**
   * The object running under the class id in the Running Object Table of
   * this machine: only the native library reaches it.
   */
  public static Object getActiveObject(String clsid) throws AutomationException, IOException
  {
    try
    {
      NativeInitThread.initialize(0, false);
    }
    catch (InterruptedException e)
    {
      throw new IOException(e.toString());
    }
    if (!isNativeMode())
      throw new AutomationException(AutomationException.NOT_IMPLEMENTED, clsid,
        ErrorMessages.CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED);
    throw new AutomationException(AutomationException.NOT_IMPLEMENTED);
  }

  /** The object named by an OBJREF moniker: the Base64 form of its OBJREF, between colons or bare. */
  public static Object bindUsingMoniker(String moniker) throws AutomationException, IOException
  {
    int start = moniker.indexOf(':') + 1;
    int end = moniker.lastIndexOf(':');
    if (end < start)
      end = moniker.length();
    byte[] bytes;
    try
    {
      bytes = Base64.getMimeDecoder().decode(moniker.substring(start, end).trim());
    }
    catch (IllegalArgumentException e)
    {
      throw new AutomationException(0x800401E4L); // MK_E_SYNTAX
    }
    RpcChannel in = new RpcChannel(true, new ByteArrayInputStream(bytes), null);
    in.setFlag(true);
    return new Dispatch(StdObjRef.readObjRef(in));
  }

  public StdObjRef getObjRef()
  {
    return objRef;
  }

  /** Makes sure the object answers the interface of this proxy, taking the reference of that interface. */
  public void queryInterface() throws IOException
  {
    if (objRef == null)
      throw new AutomationException(AutomationException.NO_INTERFACE);
    if (iid.equals(objRef.iid))
      return;
    StdObjRef ref = objRef.getExporter().queryInterface(objRef.getIpid(), iid, authInfo);
    if (ref == null)
      throw new AutomationException(AutomationException.NO_INTERFACE);
    hold(ref);
  }

  protected String getJintegraVersion()
  {
    return ErrorMessages.CONFIG_VERSION;
  }

  /** The value of a property, through IDispatch. */
  public Object getPropertyByName(String name) throws NoSuchFieldException, IOException, AutomationException
  {
    return invoke(name, DISPATCH_PROPERTYGET, new Object[0]);
  }

  /** The value of a property that takes an argument, through IDispatch. */
  public Object getPropertyByName(String name, Object arg) throws NoSuchFieldException, IOException, AutomationException
  {
    return invoke(name, DISPATCH_PROPERTYGET, new Object[] { arg });
  }

  /** Calls a method by name, through IDispatch. */
  public Object invokeMethodByName(String name, Object[] args) throws NoSuchMethodException, IOException, AutomationException
  {
    return invoke(name, DISPATCH_METHOD, args == null ? new Object[0] : args);
  }

  private Object invoke(String name, int flags, Object[] args) throws IOException
  {
    InvokeRequest request = new InvokeRequest(getIdOfName(name), flags, args);
    call(request);
    if (request.getException() != null)
      throw request.getException();
    return request.getResult();
  }

  // the DISPID of a member, through IDispatch::GetIDsOfNames
  private int getIdOfName(String name) throws IOException
  {
    Integer id = (Integer)dispIds.get(name);
    if (id != null)
      return id.intValue();
    GetIdsOfNames request = new GetIdsOfNames(name);
    call(request);
    if (request.getFailed())
      throw new AutomationException(AutomationException.UNKNOWN_NAME, name, ErrorMessages._0X80020006L);
    dispIds.put(name, new Integer(request.getId()));
    return request.getId();
  }

  /** Calls a member of the interface of this proxy by its opnum. */
  protected Object vtblInvoke(String name, int opnum, Object[] args) throws IOException
  {
    Marshaller marshaller = new Marshaller(iid, opnum, args);
    marshaller.setIid(iid);
    VtblRequest request = new VtblRequest(marshaller, opnum);
    call(request);
    if (request.getException() != null)
      throw request.getException();
    return request.getResult();
  }

  private void call(Rpc request) throws IOException
  {
    if (objRef == null)
      throw new AutomationException(AutomationException.NO_INTERFACE);
    objRef.getExporter().invoke(objRef.getIpid(), request, iid, authInfo);
  }

  /**
   * Subscribes a Java object to the events of the COM object: the object's
   * connection point for the events interface iid calls the listener.
   */
  public void addListener(String iid, Object listener, Object source) throws IOException
  {
    Uuid eventIid = new Uuid(iid);
    RemObjExporter exporter = objRef.getExporter();
    StdObjRef container = exporter.queryInterface(objRef.getIpid(), ComClassInfo.IID_ICONNECTION_POINT_CONTAINER, authInfo);
    if (container == null)
      throw new AutomationException(AutomationException.NO_INTERFACE, iid,
        ErrorMessages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
    FindConnectionPoint find = new FindConnectionPoint(eventIid);
    exporter.invoke(container.getIpid(), find, ComClassInfo.IID_ICONNECTION_POINT_CONTAINER, authInfo);
    StdObjRef point = find.getConnectionPoint();
    ConnectionManager cm = ConnectionManager.get(point.getStringBindings(), authInfo);
    RemObjExporter pointExporter = cm.getExporter(point.getOxid());
    point.init(cm.getContext(), pointExporter, ComClassInfo.IID_ICONNECTION_POINT);

    // the sink goes out through IDispatch: the connection point calls it by name through the events interface's proxy
    AdviseRequest advise = new AdviseRequest(ServerContext.exportObject(listener, null, authInfo), eventIid);
    pointExporter.invoke(point.getIpid(), advise, ComClassInfo.IID_ICONNECTION_POINT, authInfo);
    if (advise.getException() != null)
    {
      Log.logInfo(ErrorMessages.translate(ErrorMessages.ADVISE_ON_AND_GAVE_EXCEPTION, this, advise.getException()));
      throw advise.getException();
    }
    synchronized (subscriptions)
    {
      subscriptions.put(listener, new Object[] { point, new Long(advise.getCookie()) });
    }
  }

  /** Ends the subscription of a listener that addListener made. */
  public void removeListener(String iid, Object listener) throws IOException
  {
    Object[] subscription;
    synchronized (subscriptions)
    {
      subscription = (Object[])subscriptions.remove(listener);
    }
    if (subscription == null)
      throw new AutomationException(AutomationException.INVALID_STATE, iid, ErrorMessages.COOKIE_NOT_DEFINED);
    StdObjRef point = (StdObjRef)subscription[0];
    UnAdvise unadvise = new UnAdvise(((Long)subscription[1]).longValue());
    point.getExporter().invoke(point.getIpid(), unadvise, ComClassInfo.IID_ICONNECTION_POINT, authInfo);
    Cleaner.release(point);
  }

  public boolean equals(Object o)
  {
    if (o instanceof RemoteObjRef)
      o = ((RemoteObjRef)o).getJintegraDispatch();
    if (!(o instanceof Dispatch) || objRef == null)
      return o == this;
    StdObjRef other = ((Dispatch)o).objRef;
    return other != null && other.getOid() == objRef.getOid() && other.getOxid() == objRef.getOxid();
  }

  public int hashCode()
  {
    return objRef == null ? 0 : (int)objRef.getOid();
  }

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Called first when the thread manager is set up. */
  static void initialize()
  {
  }

  static com.lantelio.spi.Executor getThreadManager()
  {
    return threadManager;
  }

  static void setThreadManager(com.lantelio.spi.Executor executor)
  {
    threadManager = executor;
  }

  static synchronized void threadManagerReady()
  {
    threadManagerReady = true;
  }

  /** The executor the library runs its tasks on, set up on first use. */
  static synchronized com.lantelio.spi.Executor getExecutor()
  {
    if (!threadManagerReady)
      java.security.AccessController.doPrivileged(new ThreadManagerInitAction());
    return threadManager;
  }

  /** References are released on the caller's thread. */
  static boolean isAsyncRelease()
  {
    return false;
  }

  /** The native (JNI) library does not load here; the library talks DCOM in Java. */
  static boolean isNativeMode()
  {
    return false;
  }
}
