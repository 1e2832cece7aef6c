package com.lantelio.jintegra;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Java object as COM clients see it: its methods and bean properties by
 * name and DISPID (found by reflection), its vtable members through an
 * InterfaceDesc, and the listener add/remove methods its connection points use.
 */
class ObjectProxy
{
  Object target;
  Object proxyInfo;
  long countZeroTime;
  long cacheTimeout;
  Hashtable connectionPoints = new Hashtable();
  Hashtable intermediaries = new Hashtable();

  // DISPID - 1 indexes these; each name holds the receiver and its methods
  private Vector memberNames;
  private Vector memberReceivers;
  private Vector memberMethods;

  ObjectProxy(Object target, Object proxyInfo)
  {
    this.target = target;
    this.proxyInfo = proxyInfo;
  }

  Object getTarget()
  {
    return target;
  }

  /** The cache time is over: drops the reference the cache held. */
  void expire()
  {
    releaseRef();
  }

  void releaseRef()
  {
  }

  void addIntermediary(Uuid iid, Collectionable collectionable)
  {
    intermediaries.put(iid, collectionable);
  }

  void loadInterface(Uuid iid)
  {
    if (InterfaceDesc.forIid(iid) != null || target == null)
      return;
    // an interface's description is registered when its class is loaded
    for (Class c = target.getClass(); c != null; c = c.getSuperclass())
    {
      Class[] interfaces = c.getInterfaces();
      for (int i = 0; i < interfaces.length; i++)
        try
        {
          Class.forName(interfaces[i].getName(), true, interfaces[i].getClassLoader());
        }
        catch (Throwable e)
        {
        }
    }
  }

  private static String propertyName(String methodName)
  {
    if (methodName.startsWith("get") || methodName.startsWith("set"))
      return methodName.length() > 3 ? methodName.substring(3) : null;
    if (methodName.startsWith("is"))
      return methodName.length() > 2 ? methodName.substring(2) : null;
    return null;
  }

  private void addMembers(Object receiver, Method[] methods)
  {
    for (int i = 0; i < methods.length; i++)
    {
      if (methods[i].getDeclaringClass() == Object.class)
        continue;
      addMember(methods[i].getName(), receiver, methods[i]);
      String property = propertyName(methods[i].getName());
      if (property != null)
        addMember(property, receiver, methods[i]);
    }
  }

  private void addMember(String name, Object receiver, Method method)
  {
    name = name.toUpperCase();
    int index = memberNames.indexOf(name);
    if (index == -1)
    {
      memberNames.addElement(name);
      memberReceivers.addElement(receiver);
      memberMethods.addElement(new Vector());
      index = memberNames.size() - 1;
    }
    if (memberReceivers.elementAt(index) == receiver)
      ((Vector)memberMethods.elementAt(index)).addElement(method);
  }

  private synchronized void loadMembers()
  {
    if (memberNames != null)
      return;
    memberNames = new Vector();
    memberReceivers = new Vector();
    memberMethods = new Vector();
    Object receiver = target;
    if (!(target instanceof Collectionable))
    {
      Collectionable collection = _CollectionProxy.findCollectionable(target);
      if (collection != null)
        addMembers(collection, Collectionable.class.getMethods());
    }
    addMembers(receiver, receiver.getClass().getMethods());
  }

  /** The DISPID of a method or property, by its upper-case name; -1 if it has none. */
  int getIdOfName(String upperCaseName)
  {
    loadMembers();
    int index = memberNames.indexOf(upperCaseName);
    return index == -1 ? -1 : index + 1;
  }

  /** Calls a member by DISPID; wFlags are DISPATCH_METHOD 1, PROPERTYGET 2, PROPERTYPUT 4, PROPERTYPUTREF 8. */
  Variant performIDispatchInvoke(int dispid, long wFlags, Variant[] args) throws AutomationException
  {
    loadMembers();
    if (dispid < 1 || dispid > memberNames.size())
      throw new AutomationException(0x80020003L);
    String name = (String)memberNames.elementAt(dispid - 1);
    Object receiver = memberReceivers.elementAt(dispid - 1);
    Vector methods = (Vector)memberMethods.elementAt(dispid - 1);
    Object[] values = new Object[args == null ? 0 : args.length];
    for (int i = 0; i < values.length; i++)
      values[i] = args[i] == null ? null : args[i].getVARIANT();

    boolean put = (wFlags & 12) != 0;
    for (int pass = 0; pass < (put ? 1 : 2); pass++)
    {
      for (int i = 0; i < methods.size(); i++)
      {
        Method m = (Method)methods.elementAt(i);
        String methodName = m.getName().toUpperCase();
        boolean plain = methodName.equals(name);
        if (put ? plain || !methodName.startsWith("SET") : pass == 0 ? !plain : plain || methodName.startsWith("SET"))
          continue;
        Object[] callArgs = coerce(m.getParameterTypes(), values);
        if (callArgs == null)
          continue;
        try
        {
          Object result = m.invoke(receiver, callArgs);
          return m.getReturnType() == Void.TYPE ? null : new Variant("", Variant.VT_VARIANT, result);
        }
        catch (Exception e)
        {
          // wrap hands back the AutomationException a method threw
          throw AutomationException.wrap(e);
        }
      }
    }
    throw new AutomationException(0x8002000EL);
  }

  /** The arguments converted to the parameter types, or null when they don't fit. */
  private static Object[] coerce(Class[] types, Object[] values)
  {
    if (types.length != values.length)
      return null;
    Object[] result = new Object[values.length];
    for (int i = 0; i < values.length; i++)
    {
      Object v = values[i];
      Class t = types[i];
      if (v instanceof Number && t.isPrimitive())
      {
        Number n = (Number)v;
        if (t == Integer.TYPE) v = new Integer(n.intValue());
        else if (t == Long.TYPE) v = new Long(n.longValue());
        else if (t == Short.TYPE) v = new Short(n.shortValue());
        else if (t == Byte.TYPE) v = new Byte(n.byteValue());
        else if (t == Double.TYPE) v = new Double(n.doubleValue());
        else if (t == Float.TYPE) v = new Float(n.floatValue());
        else return null;
      }
      else if (v == null ? t.isPrimitive() : !t.isPrimitive() && !t.isInstance(v))
        return null;
      else if (v != null && t.isPrimitive() && !(t == Boolean.TYPE && v instanceof Boolean) && !(t == Character.TYPE && v instanceof Character))
        return null;
      result[i] = v;
    }
    return result;
  }

  /** Calls a vtable member of an interface on the target, or on the collection standing in for it. */
  Object invokeMember(InterfaceDesc desc, int opnum, Object[] args) throws AutomationException
  {
    MemberDesc member = desc.getMember(opnum);
    Object receiver = intermediaries.get(desc.iid);
    if (receiver == null)
      receiver = target;
    try
    {
      Method m = member.method;
      if (m == null)
        m = receiver.getClass().getMethod(member.name, member.paramTypes);
      return m.invoke(receiver, args);
    }
    catch (Exception e)
    {
      throw AutomationException.wrap(e);
    }
  }

  /** The listener type whose events a connection point's IID stands for, or null. */
  static String getEventName(Uuid iid)
  {
    InterfaceDesc desc = InterfaceDesc.forIid(iid);
    return desc == null || desc.javaClass == null ? null : desc.javaClass.getName();
  }

  /** The class that carries a COM sink as the event's listener, or null. */
  Class findEventClass(String eventName)
  {
    if (eventName == null)
      return null;
    try
    {
      Class c = Class.forName(eventName);
      return c.isInterface() ? null : c;
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  /** The listener interface that an event class implements (or the event name itself). */
  String getListenerTypeName(Class eventClass)
  {
    if (eventClass == null)
      return null;
    Class[] interfaces = eventClass.getInterfaces();
    for (int i = 0; i < interfaces.length; i++)
      if (java.util.EventListener.class.isAssignableFrom(interfaces[i]))
        return interfaces[i].getName();
    return eventClass.getName();
  }

  /** The target's addXListener method taking the listener type; null if it has none. */
  Method findAddMethod(String eventName, String listenerType)
  {
    if (listenerType == null)
      listenerType = eventName;
    if (listenerType == null || target == null)
      return null;
    Method[] methods = target.getClass().getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Class[] params = methods[i].getParameterTypes();
      if (methods[i].getName().startsWith("add") && params.length == 1 && params[0].getName().equals(listenerType))
        return methods[i];
    }
    return null;
  }

  /** The removeXListener method matching an add method. */
  Method findRemoveMethod(Method addMethod)
  {
    if (addMethod == null)
      return null;
    try
    {
      return target.getClass().getMethod("remove" + addMethod.getName().substring(3), addMethod.getParameterTypes());
    }
    catch (NoSuchMethodException e)
    {
      return null;
    }
  }
}
