/*
 * Dispatches remote calls for one exported Java object and manages that export's lifetime. The
 * constructors give the proxy an object id and fixed IPIDs and register each of them with
 * ServerContext. invokeOnIpid then routes each incoming call by its IPID to a handler:
 * connection-point container, connection point, IDispatch, error info, auxiliary or
 * enum-connections, or to invokeRemote for interfaces described in ipidInterfaces. Each handler
 * reads its request between input.begin and input.end, and writes its reply between output.begin
 * and output.end, ending with a status code. Reference counts are raised when refs are handed out
 * and lowered by release. When the count reaches zero, disposeResources unregisters every IPID,
 * the object id and the target.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Server-side proxy for an exported Java object. Dispatches the calls that arrive on the IPIDs it has registered.
 */
final class RemoteObjectProxy extends ObjectProxy {

    /**
     * Maps each extra IPID made by createInterfaceRef or registerInterface to the descriptor for
     * that IPID. invokeRemote finds the interface of a call here, and disposeResources unregisters
     * every key.
     */
    private Hashtable ipidInterfaces = new Hashtable();
    /**
     * Maps each connection-point stub IPID made by handleFindConnectionPoint to its
     * DispatchRegistry. invokeOnIpid checks this map to route Advise, Unadvise and EnumConnections
     * calls. The inherited connectionPoints map holds the same registries keyed by event IID.
     */
    private Hashtable connectionPointStubs = new Hashtable();

    /**
     * Seeded from the clock when the class loads, then advanced under idLock. Each proxy built by
     * the first constructor takes the next value as its object id.
     */
    private static long idCounter = System.currentTimeMillis();
    /**
     * Guards the increments of both idCounter and instanceCount, so two proxies built at once
     * never share a value.
     */
    private static Object idLock = new Object();
    private long objectId;

    /**
     * The constructors register five of these IPIDs with ServerContext. extraIpid is not
     * registered by either constructor and is only removed in disposeResources. Each IPID keeps
     * its Uuid for the life of the proxy, so refs handed out earlier stay valid.
     */
    private Uuid dispatchIpid = new Uuid();
    private Uuid containerIpid = new Uuid();
    private Uuid errorInfoIpid = new Uuid();
    private Uuid marshalIpid = new Uuid();
    private Uuid extraIpid = new Uuid();
    private Uuid enumConnectionsIpid = new Uuid();

    /**
     * Outstanding references. addReferences and the ref builders raise it, and release lowers it.
     * Resources are disposed only when it lands on exactly zero.
     */
    long refCount = 0;

    /**
     * Refreshed by touch. getTimeToLive compares it with the idle timeout to decide when to drop
     * an unused object.
     */
    private long lastUsedTime = System.currentTimeMillis();

    int instanceIndex;

    static volatile int instanceCount = 0;

    Throwable lastError = null;

    /**
     * A countZeroTime of -1 is left as it is; any other value is cleared to 0. This cancels an
     * expiry that release set when the count had fallen to the one cached reference.
     */
    synchronized void addReferences(int n) {
        refCount += n;
        if (countZeroTime != -1) countZeroTime = 0;
    }

    /**
     * Example: cacheTimeout 30000, refCount 3, release(2). The count drops to 1, so countZeroTime
     * becomes now + 30000. A later release(1) reaches zero and disposes.
     */
    synchronized void release(long refCount) {
        this.refCount -= refCount;
        if (this.refCount == 0) {
            disposeResources();
            if (Dispatch.traceMode == 0) return;
        }
        // A count of 1 here is the extra reference the constructors take when cacheTimeout is
        // nonzero, so all client references are gone.
        if (countZeroTime != -1 && this.refCount == 1 && cacheTimeout != 0) {
            countZeroTime = System.currentTimeMillis() + cacheTimeout;
        }
    }

    /**
     * Returns milliseconds measured from timePeriod. An object with no references gets two
     * minutes. With an idle timeout of N minutes, an object unused for longer than N minutes has
     * all its references released, which disposes it, and also gets two minutes. Otherwise the
     * result is the time left: with N = 5 and the last use 120000 ms ago, it is 300000 - 120000 =
     * 180000. With no idle timeout configured, the result is 0.
     */
    synchronized long getTimeToLive(long timePeriod) {
        if (refCount == 0) return 2 * 60 * 1000;
        if (SettingsReader.getIdleTimeoutMinutes() != 0) {
            if (this.lastUsedTime < timePeriod - SettingsReader.getIdleTimeoutMinutes() * 60 * 1000) {
                release(refCount);
                return 2 * 60 * 1000;
            }
            return this.lastUsedTime + SettingsReader.getIdleTimeoutMinutes() * 60 * 1000 - timePeriod;
        }
        return 0;
    }

    /**
     * Runs from release once the count is zero. It removes every IPID this proxy ever registered
     * from ServerContext, then the object id and the target registration. It nulls target and
     * proxyInfo last, because the steps before it still read target.
     */
    private void disposeResources() {
        int flag = Dispatch.traceMode;
        if (dispatchIpid != null) {
            ServerContext.removeByIpid(dispatchIpid);
        }
        if (containerIpid != null) {
            ServerContext.removeByIpid(containerIpid);
        }
        if (errorInfoIpid != null) {
            ServerContext.removeByIpid(errorInfoIpid);
        }
        if (marshalIpid != null) {
            ServerContext.removeByIpid(marshalIpid);
        }
        if (extraIpid != null) {
            ServerContext.removeByIpid(extraIpid);
        }
        if (enumConnectionsIpid != null) {
            ServerContext.removeByIpid(enumConnectionsIpid);
            // An enumeration target also keeps the enum IPID itself, so that entry is dropped as
            // well.
            if (target instanceof ConnectionPointEnumeration) {
                ((ConnectionPointEnumeration) target).removeIpid(enumConnectionsIpid);
            }
        }
        if (ipidInterfaces != null) {
            Enumeration enumeration = ipidInterfaces.keys();
            // With Dispatch.traceMode 0 the bound is checked before every key, so an empty table
            // removes nothing.
            boolean checkBound = flag == 0 ? true : false;
            while (true) {
                if (checkBound) {
                    if (!enumeration.hasMoreElements()) break;
                    checkBound = false;
                }
                ServerContext.removeByIpid((Uuid) enumeration.nextElement());
                checkBound = true;
            }
        }
        // Each stub IPID is taken out of both the stub table and ServerContext, so a later call on
        // it finds nothing.
        if (connectionPointStubs != null) {
            Enumeration enumeration = connectionPointStubs.keys();
            boolean checkBound = flag == 0 ? true : false;
            while (true) {
                if (checkBound) {
                    if (!enumeration.hasMoreElements()) break;
                    checkBound = false;
                }
                Uuid ipid = (Uuid) enumeration.nextElement();
                connectionPointStubs.remove(ipid);
                ServerContext.removeByIpid(ipid);
                checkBound = true;
            }
        }
        if (connectionPoints != null) {
            Enumeration enumeration = connectionPoints.keys();
            boolean checkBound = flag == 0 ? true : false;
            while (true) {
                if (checkBound) {
                    if (!enumeration.hasMoreElements()) break;
                    checkBound = false;
                }
                Uuid ipid = (Uuid) enumeration.nextElement();
                connectionPoints.remove(ipid);
                ServerContext.removeByIpid(ipid);
                checkBound = true;
            }
        }
        // Object-level registrations go after all the IPIDs. Nothing can then reach this proxy
        // through an IPID whose object is already gone.
        ServerContext.removeByOid(objectId);
        ServerContext.unregisterObject(target);
        ObjectTracker.untrack(target);
        target = null;
        proxyInfo = null;
    }

    long getLastUsedTime() {
        return this.lastUsedTime;
    }

    /**
     * Marks the object as used now, which restarts the idle countdown in getTimeToLive.
     */
    void touch() {
        lastUsedTime = System.currentTimeMillis();
    }

    /**
     * Builds a new export with a fresh object id. It starts with one reference for the caller,
     * then registers the five fixed IPIDs and the id so a lookup by any of them finds this proxy.
     */
    RemoteObjectProxy(Object target, Object proxy) {
        super(target, proxy);
        synchronized (idLock) { this.instanceIndex = instanceCount++; }
        addReferences(1);
        synchronized (idLock) {
            objectId = idCounter++;
        }
        ServerContext.putByIpid(dispatchIpid, this);
        ServerContext.putByIpid(containerIpid, this);
        ServerContext.putByIpid(errorInfoIpid, this);
        ServerContext.putByIpid(marshalIpid, this);
        ServerContext.putByIpid(enumConnectionsIpid, this);
        ServerContext.putByOid(objectId, this);

        // With caching on, one more reference keeps the count from reaching zero when clients
        // release all of theirs. release notices the count falling back to 1 and sets
        // countZeroTime.
        if (cacheTimeout != 0) addReferences(1);
    }

    /**
     * Creates a proxy that reuses an existing object id.
     */
    RemoteObjectProxy(Object target, long objectId, Object proxy) {
        super(target, proxy);
        synchronized (idLock) { this.instanceIndex = instanceCount++; }
        // Unlike the first constructor, this one leaves idCounter alone and adds no caller
        // reference. The count starts at 0, or at 1 when cacheTimeout is nonzero.
        this.objectId = objectId;
        ServerContext.putByIpid(dispatchIpid, this);
        ServerContext.putByIpid(containerIpid, this);
        ServerContext.putByIpid(errorInfoIpid, this);
        ServerContext.putByIpid(marshalIpid, this);
        ServerContext.putByIpid(enumConnectionsIpid, this);
        ServerContext.putByOid(objectId, this);

        if (cacheTimeout != 0) addReferences(1);
    }

    /**
     * Builds a ref to the IDispatch IPID using the server start time and string bindings. It
     * raises the count by the public refs carried in the StdObjRef, so each handed-out ref is
     * matched by a later release.
     */
    StdObjRef getDispatchRef() {
        StdObjRef objRef = new StdObjRef(this.objectId, ServerContext.getStartTime(), OxidRequestHandler
                .getStringBindings(), this.dispatchIpid);

        this.addReferences(objRef.getCPublicRefs());

        return objRef;
    }

    /**
     * Same as getDispatchRef but for any Uuid given. Callers in this class pass an IPID such as a
     * stub or interface IPID.
     */
    StdObjRef createRef(Uuid iid) {
        StdObjRef objRef = new StdObjRef(this.objectId, ServerContext.getStartTime(), OxidRequestHandler
                .getStringBindings(), iid);

        this.addReferences(objRef.getCPublicRefs());

        return objRef;
    }

    /**
     * Carries out an invocation on this particular IPID
     */
    AutomationException invokeOnIpid(RpcChannel input, NDROutputStream output, Uuid ipid, int opNum)
            throws IOException {
        int flag = Dispatch.traceMode;

        if (ipid.equals(containerIpid)) {
            handleConnectionPointContainerCall(input, output, opNum);
            if (flag == 0) return null;
        }
        if (connectionPointStubs.containsKey(ipid)) {
            handleConnectionPointCall(input, output, opNum, ipid);
            if (flag == 0) return null;
        }
        if (ipid.equals(dispatchIpid)) {
            handleIDispatchCall(input, output, opNum);
            if (flag == 0) return null;
        }
        if (ipid.equals(errorInfoIpid)) {
            handleErrorInfoCall(input, output, opNum);
            if (flag == 0) return null;
        }
        if (ipid.equals(marshalIpid)) {
            handleAuxiliaryCall(input, output, opNum);
            if (flag == 0) return null;
        }
        if (ipid.equals(enumConnectionsIpid)) {
            handleEnumConnectionPointsCall(input, output, opNum, ipid);
            if (flag == 0) return null;
        }

        return invokeRemote(input, output, ipid, opNum);
    }

    /**
     * opNum 3 replies with three unsigned values 1, 1, 1; opNum 5 replies with 1, 1, 0. Any other
     * opNum is logged and raised as ProxyException 1745.
     */
    private void handleAuxiliaryCall(RpcChannel input, NDROutputStream output, int opNum) throws IOException {
        int flag = Dispatch.traceMode;
        switch (opNum) {
            case 3:
                output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));
                output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));
                output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));
                if (flag == 0) return;
            case 5:
                output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));
                output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));
                output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
                if (flag == 0) return;
            default:
        }
        Log.log(1, ErrorMessages.translate(ErrorMessages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(opNum)));
        throw new ProxyException(1745L);
    }

    /**
     * Only opNum 3 is served. It reads one Uuid and replies 0 whatever that Uuid is; other opNums
     * are logged and raise ProxyException 1745.
     */
    private void handleErrorInfoCall(RpcChannel input, NDROutputStream output, int opNum) throws IOException {
        switch (opNum) {
            case 3:
                input.begin(xorDecode(""));
                input.readUuid(xorDecode(""), xorDecode(""));
                input.end();

                output.begin(xorDecode(""));
                output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
                output.end();
                if (Dispatch.traceMode == 0) return;
            default:
        }
        Log.log(1, ErrorMessages.translate(ErrorMessages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer
                .toString(opNum)));
        throw new ProxyException(1745L);
    }

    /**
     * opNums 5, 6 and 7 go to advise, unadvise and enumerate connections on the registry stored
     * for this stub IPID. Any other opNum raises ProxyException 1745.
     */
    private void handleConnectionPointCall(RpcChannel input, NDROutputStream output, int opNum, Uuid connectionUuid)
            throws IOException {
        int flag = Dispatch.traceMode;
        switch (opNum) {
            case 5:
                handleAdvise(input, output, connectionUuid);
                if (flag == 0) return;
            case 6:
                handleUnadvise(input, output, connectionUuid);
                if (flag == 0) return;
            case 7:
                handleEnumConnections(input, output, connectionUuid);
                if (flag == 0) return;
            default:
        }
        Log.log(1, ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer
                .toString(opNum)));
        throw new ProxyException(1745L);
    }

    /**
     * The request is a leading unsigned value, which is discarded, followed by the sink's
     * StdObjRef. The reply is the cookie from advise followed by 0.
     */
    private void handleAdvise(RpcChannel input, NDROutputStream output, Uuid connectionUuid) throws IOException {
        input.begin(xorDecode(""));
        input.readUnsignedInt(xorDecode(""), xorDecode(""));
        StdObjRef ref = new StdObjRef(false, input);
        input.end();
        // If advise fails, the exception escapes before output.begin, so no reply body is written
        // and a RuntimeException carries the cause.
        try {
            long cookie = ((DispatchRegistry) connectionPointStubs.get(connectionUuid)).advise(ref);

            output.begin(xorDecode(""));
            output.writeUnsignedInt(cookie, xorDecode(""), xorDecode(""));
            output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
            output.end();
            return;
        } catch (InvocationTargetException e) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            e.getTargetException().printStackTrace();
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e
                    .getTargetException()));
        } catch (Exception e) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            e.printStackTrace();
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
        }
    }

    /**
     * The reply is written in finally, so it always goes out. hresult becomes 0 only after
     * unadvise returns. On any exception the reply carries DISPATCH_EXCEPTION, and the exception
     * then propagates.
     */
    private void handleUnadvise(RpcChannel input, NDROutputStream output, Uuid connectionUuid) throws IOException {
        input.begin(xorDecode(""));
        long cookie = input.readUnsignedInt(xorDecode(""), xorDecode(""));
        input.end();
        Object object;
        long hresult = AutomationException.DISPATCH_EXCEPTION;
        try {
            object = connectionPointStubs.get(connectionUuid);
            ((DispatchRegistry) object).unadvise(cookie);
            hresult = 0L;
        } catch (IllegalAccessException e) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
        } catch (InvocationTargetException e) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e
                    .getTargetException()));
        } finally {
            output.begin(xorDecode(""));
            output.writeUnsignedInt(hresult, xorDecode(""), xorDecode(""));
            output.end();
        }
    }

    /**
     * Creates a ConnectionPointEnumeration for the connection point, exports it and returns it as an
     * IEnumConnections reference.
     */
    private void handleEnumConnections(RpcChannel input, NDROutputStream output, Uuid connectionUuid) throws IOException {
        // The request carries no parameters. Each call builds and exports a new enumeration over
        // the same registry and marshals it as IEnumConnections, followed by 0.
        input.begin(xorDecode(""));
        input.end();

        output.begin(xorDecode(""));
        // referent id for the enumeration about to be exported
        output.writeUnsignedInt(output.nextReferentId(), xorDecode(""), xorDecode(""));

        Object object = connectionPointStubs.get(connectionUuid);
        ConnectionPointEnumeration connectionPointEnumeration =
                new ConnectionPointEnumeration((DispatchRegistry) object);
        ServerContext.exportObject(connectionPointEnumeration, ComClassInfo.IID_IENUM_CONNECTIONS, null)
                .marshal(output, ComClassInfo.IID_IENUM_CONNECTIONS, false);
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.end();
    }

    /**
     * The enum IPID is passed on as the Uuid that fetch receives. Only opNum 3 is served; others
     * raise ProxyException 1745.
     */
    private void handleEnumConnectionPointsCall(RpcChannel input, NDROutputStream output, int opNum, Uuid iid)
            throws IOException {
        switch (opNum) {
            case 3:
                handleEnumConnectionPoints(input, output, iid);
                if (Dispatch.traceMode == 0) return;
            default:
        }
        Log.log(1, ErrorMessages.translate(ErrorMessages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED,
                Integer.toString(opNum)));
        throw new ProxyException(1745L);
    }

    /**
     * The target must be a ConnectionPointEnumeration. The requested count is validated against
     * the int range before any array is sized. The reply is: the requested count, 0, the fetched
     * count, two cookie copies per fetched item, the IUnknown refs, the fetched count again, and a
     * final flag.
     */
    private void handleEnumConnectionPoints(RpcChannel input, NDROutputStream output, Uuid iid) throws IOException {
        int flag = Dispatch.traceMode;

        input.begin(xorDecode(""));
        long numToFetch =
                input.readUnsignedInt(xorDecode(""), xorDecode(""));
        ConnectionPointEnumeration connectionPointEnumeration =
                (ConnectionPointEnumeration) target;
        input.end();
        if (numToFetch < 0 || numToFetch > Integer.MAX_VALUE) {
            throw new ProxyException(2147942487L);
        }
        // no more can come back than the connections the point holds
        int room = (int) Math.min(numToFetch, connectionPointEnumeration.registry.dispatchByHandle.size());
        long[] cookies = new long[room];
        StdObjRef[] objRefs = new StdObjRef[room];

        int fetched = connectionPointEnumeration.fetch(iid, cookies, objRefs);

        output.begin(xorDecode(""));

        output.writeUnsignedInt(numToFetch, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));

        // Write out no of refs returned
        output.writeUnsignedInt(fetched, xorDecode(""), xorDecode(""));

        // With Dispatch.traceMode 0 exactly fetched cookie pairs are written, one pair per filled
        // slot.
        boolean checkBound = flag != 0 ? false : true;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= fetched) break;
                checkBound = false;
            }

            // Cookie, written twice
            output.writeUnsignedInt(cookies[i], xorDecode(""), xorDecode(""));
            output.writeUnsignedInt(cookies[i], xorDecode(""), xorDecode(""));
            checkBound = true;
        }

        // Refs are marshalled in the same order as the cookies. Empty slots are skipped.
        if (flag == 0) {
            for (int j = 0; j < fetched; j++) {
                if (objRefs[j] != null) objRefs[j].forInterface(ComClassInfo.IID_IUNKNOWN, null).marshal(output, ComClassInfo.IID_IUNKNOWN, false);
            }
        }

        output.writeUnsignedInt(fetched, xorDecode(""), xorDecode(""));
        // Example: 10 requested while the point holds 3. The arrays are sized 3, fetch returns at
        // most 3, and since 3 is not 10 the final flag is 1.
        output.writeUnsignedInt((fetched == numToFetch) ? 0 : 1, xorDecode(""), xorDecode(""));

        output.end();
    }

    /**
     * Only opNum 4 is served. For other opNums, a stack trace of the current call path is printed
     * before ProxyException 1745 is raised.
     */
    private void handleConnectionPointContainerCall(RpcChannel input, NDROutputStream output, int opNum)
            throws IOException {
        switch (opNum) {
            case 4:
                handleFindConnectionPoint(input, output);
                if (Dispatch.traceMode == 0) return;
            default:
        }

        Log.log(1, ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED,
                Integer.toString(opNum)));
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProxyException(1745L);
        }
    }

    /**
     * Reads the requested event IID. The registry is reused if one was cached for that IID, so
     * repeated lookups get the same stub IPID. Otherwise one is built from the target's add and
     * remove methods for the event, and both methods must be found. On success the reply is a
     * referent id, the stub ref marshalled as IConnectionPoint, and 0. Otherwise it is a null
     * pointer and a fixed error code.
     */
    private void handleFindConnectionPoint(RpcChannel input, NDROutputStream output) throws IOException {
        int flag = Dispatch.traceMode;

        input.begin(xorDecode(""));

        Uuid iid = input.readUuid(xorDecode(""), xorDecode(""));
        input.end();

        DispatchRegistry dispReg = (DispatchRegistry) connectionPoints.get(iid);
        if (dispReg == null) {
            String eventName = ObjectProxy.getEventName(iid);
            Class handlerClass = findEventClass(eventName);
            Method method = findAddMethod(eventName, getListenerTypeName(handlerClass));
            Method removeMethod = findRemoveMethod(method);

            if ((method != null) && (removeMethod != null)) {
                // The stub IPID is registered before the registry exists. If building the registry
                // fails, it is unregistered again, nothing is cached, and the failure reply
                // follows.
                Uuid stubUuid = new Uuid();
                ServerContext.putByIpid(stubUuid, this);
                try {
                    if (handlerClass != null) {
                        dispReg = new DispatchRegistry(target, method, removeMethod, handlerClass, stubUuid, iid);
                    }
                    // When no handler class was found, the registry is built from the type name of
                    // the add method's first parameter instead.
                    if (handlerClass == null || flag != 0) {
                        Class params[] = method.getParameterTypes();
                        dispReg = new DispatchRegistry(target, method, removeMethod, params[0].getName(), stubUuid,
                                iid);
                    }
                    connectionPointStubs.put(stubUuid, dispReg);
                    connectionPoints.put(iid, dispReg);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    ServerContext.removeByIpid(stubUuid);
                    Log.logInfo(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
                }
            }
        }

        if (dispReg != null) {
            // The registry's owner is its stub IPID. createRef adds the refs handed out for it.
            Uuid stubUuid = (Uuid) dispReg.getOwner();

            output.begin(xorDecode(""));
            output.writeUnsignedInt(output.nextReferentId(), xorDecode(""), xorDecode(""));
            StdObjRef ref = createRef(stubUuid);
            ref.marshal(output, ComClassInfo.IID_ICONNECTION_POINT, false);
            output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));

            output.end();
            if (flag == 0) return;
        }

        Log.logInfo(ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));
        output.begin(xorDecode(""));
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(-2147220992L, xorDecode(""), xorDecode(""));
        output.end();
    }

    /**
     * Returns a ref to the IPID that serves iid on this object, or null when the target does not
     * provide it. Enumerator, collection and loaded-interface cases each register a new IPID in
     * ipidInterfaces on every call. The fixed interfaces reuse the constructor's IPIDs, and
     * IUnknown shares the IDispatch IPID.
     */
    StdObjRef createInterfaceRef(Uuid iid) {
        // an enumerator answers as IEnumVARIANT, a collection as the (dual) VB Collection, before the
        // interfaces any object has: the hidden IIDs of all of them are the same nil UUID
        if (iid.equals(ComClassInfo.IID_IENUM_VARIANT) && (target instanceof EnumerationWrapper)) {
            Uuid dispIpid = new Uuid();
            ServerContext.putByIpid(dispIpid, this);
            ipidInterfaces.put(dispIpid, EnumerationWrapper.enumVariantDesc);
            return createRef(dispIpid);
        }
        // The collection path is taken only for the collection IID, and only when a collectionable
        // is found for the target. The collectionable is passed to addIntermediary with that IID.
        Collectionable collectionable = iid.equals(ComClassInfo.IID_VB_COLLECTION) ? _CollectionProxy.findCollectionable(target) : null;
        if (collectionable != null) {
            Uuid key = new Uuid();
            ServerContext.putByIpid(key, this);
            ipidInterfaces.put(key, _CollectionProxy.collectionDesc);
            addIntermediary(iid, collectionable);
            return createRef(key);
        }
        if (iid.equals(ComClassInfo.IID_IENUM_CONNECTIONS)
                && (target instanceof ConnectionPointEnumeration)) return createRef(enumConnectionsIpid);
        // the constant itself is passed by Variant and Marshaller for a VT_DISPATCH value, where an IID
        // read from a QueryInterface is a copy: the hidden IIDs are all equal, so only that tells them apart
        if (iid == ComClassInfo.IID_IDISPATCH) return createRef(dispatchIpid);
        if (iid.equals(ComClassInfo.IID_ICONNECTION_POINT_CONTAINER)) return createRef(containerIpid);
        if (iid.equals(ComClassInfo.IID_IDISPATCH)) return createRef(dispatchIpid);
        if (iid.equals(ComClassInfo.IID_IUNKNOWN)) return createRef(dispatchIpid);
        if (iid.equals(ComClassInfo.IID_ISUPPORT_ERROR_INFO)) return createRef(errorInfoIpid);

        // A loaded descriptor is used only when the target is an instance of its Java class. A
        // descriptor the target does not implement is logged and yields null.
        loadInterface(iid);
        InterfaceDesc desc = InterfaceDesc.forIid(iid);
        if (desc != null) {
            if (desc.javaClass.isInstance(target)) {
                Uuid dispIpid = new Uuid();
                ServerContext.putByIpid(dispIpid, this);
                ipidInterfaces.put(dispIpid, desc);
                return createRef(dispIpid);
            }
            Log
                    .logInfo(ErrorMessages.translate(ErrorMessages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, target,
                            desc.javaClass));
            if (Dispatch.traceMode == 0) return null;
        }
        Log.logInfo(ErrorMessages.translate(ErrorMessages.INTERFACE_IS_NULL, iid));

        return null;
    }

    /**
     * Binds an IPID the caller chose to this proxy. InterfaceDesc.forIid must find a descriptor,
     * because a Hashtable rejects a null value with NullPointerException after the IPID is already
     * registered.
     */
    void registerInterface(Uuid ipid, Uuid iid) {
        ServerContext.putByIpid(ipid, this);
        ipidInterfaces.put(ipid, InterfaceDesc.forIid(iid));
    }

    /**
     * Looks up the descriptor for the IPID and unmarshals the arguments of member opNum. It
     * invokes that member, always writes the result (null on failure), and then writes the status:
     * 0 or the exception's code. A ProxyException passes through unchanged; any other throwable is
     * logged and turned into ProxyException 2147614719.
     */
    private AutomationException invokeRemote(RpcChannel input, NDROutputStream output, Uuid ipid, int opNum)
            throws IOException {
        MemberDesc memberDesc = null;
        try {
            InterfaceDesc interfaceDesc = (InterfaceDesc) ipidInterfaces.get(ipid);
            if (interfaceDesc == null) {

                Object[] args = new Object[] {Integer.toString(opNum), ipid, this,};
                Log.log(1, ErrorMessages.translate(ErrorMessages.CALL_METHOD_ON_NONEXISTANT_IPID, args));
                throw new ProxyException(1745L);
            }
            // a dual interface (7) answers IDispatch's slots 3-6 beside its own members
            if ((opNum <= 6) && ((interfaceDesc.typeKind == 7)
                    || ((interfaceDesc.memberMap == null) && (interfaceDesc.typeInfo == null)))) {
                handleIDispatchCall(input, output, opNum);
                return null;
            }
            memberDesc = interfaceDesc.getMember(opNum);

            Marshaller m = new Marshaller(memberDesc);

            Object[] arguments = m.readArguments(input);

            Object result = null;
            AutomationException exception = null;

            try {
                result = invokeMember(interfaceDesc, opNum, arguments);
            } catch (AutomationException e) {
                exception = e;
            }

            m.writeResult(output, result);

            if (exception == null) {
                output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
                return null;
            } else if (exception instanceof AutomationException) {
                output.writeUnsignedInt(exception.getCode(), xorDecode(""), xorDecode(""));

                return AutomationException.wrap(exception);
            } else {
                output
                        .writeUnsignedInt(2147549445L, xorDecode(""), xorDecode(""));
                return AutomationException.wrap(exception);
            }
        } catch (ProxyException proxyException) {
            throw proxyException;
        } catch (Throwable generalException) {
            Log.logInfo(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_INVOKING, generalException,
                    memberDesc));
            Log.printStackTrace(generalException);

            generalException.printStackTrace();
            throw new ProxyException(2147614719L);
        }
    }

    /**
     * opNums 3 to 6 are GetTypeInfoCount, GetTypeInfo, GetIDsOfNames and Invoke. Anything else
     * raises ProxyException 1745.
     */
    private void handleIDispatchCall(RpcChannel input, NDROutputStream output, int opNum) throws IOException {
        int flag = Dispatch.traceMode;
        switch (opNum) {
            case 3:
                handleGetTypeInfoCount(input, output);
                if (flag == 0) return;
            case 4:
                handleGetTypeInfo(input, output);
                if (flag == 0) return;
            case 5:
                handleGetIDsOfNames(input, output);
                if (flag == 0) return;
            case 6:
                handleInvoke(input, output);
                if (flag == 0) return;
            default:
        }
        Log.log(1, ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD,
                Integer.toString(opNum), this));
        throw new ProxyException(1745L);
    }

    /**
     * Replies with a count of 0 and NOT_IMPLEMENTED, so no type information is offered.
     */
    private void handleGetTypeInfoCount(RpcChannel input, NDROutputStream output) throws IOException {
        input.begin(xorDecode(""));
        input.end();

        output.begin(xorDecode(""));
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(AutomationException.NOT_IMPLEMENTED, xorDecode(""), xorDecode(""));
        output.end();
    }

    /**
     * Both request values are discarded. The reply is a null pointer and a fixed error code.
     */
    private void handleGetTypeInfo(RpcChannel input, NDROutputStream output) throws IOException {
        input.begin(xorDecode(""));
        input.readUnsignedInt(xorDecode(""), xorDecode(""));
        input.readUnsignedInt(xorDecode(""), xorDecode(""));
        input.end();

        output.begin(xorDecode(""));
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(2147614731L, xorDecode(""), xorDecode(""));

        output.end();
    }

    /**
     * Resolves exactly one name. A name count other than 1 replies with DISPID 0 and
     * NAMED_ARGS_UNSUPPORTED, and under traceMode 0 the rest of the request is not read. The name
     * is uppercased before getIdOfName, so names differing only in case resolve alike. Example:
     * "Name" becomes "NAME"; if that maps to 2, the reply is 1, 2, 0. When the lookup gives -1,
     * the reply keeps UNKNOWN_NAME.
     */
    private void handleGetIDsOfNames(RpcChannel input, NDROutputStream output) throws IOException {
        int flag = Dispatch.traceMode;
        String name = null;
        int dispId = -1;
        long errorCode = AutomationException.UNKNOWN_NAME;

        input.begin(xorDecode(""));
        input.readUuid(xorDecode(""), xorDecode(""));
        boolean namedParameters = input.readUnsignedInt(xorDecode(""), xorDecode("")) != 1;
        if (namedParameters) {
            dispId = 0;
            errorCode = AutomationException.NAMED_ARGS_UNSUPPORTED;
            Log.log(1, ErrorMessages.translate(
                    ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
        }

        if (!namedParameters || flag != 0) {
            input.readUnsignedInt(xorDecode(""), xorDecode(""));

            input.readUnsignedInt(xorDecode(""), xorDecode(""));
            input.readUnsignedInt(xorDecode(""), xorDecode(""));
            input.readUnsignedInt(xorDecode(""), xorDecode(""));
            name = input.readString(xorDecode(""));
            name = name.toUpperCase();

            input.readUnsignedInt(xorDecode(""), xorDecode(""));
            input.readUnsignedInt(xorDecode(""), xorDecode(""));

            input.end();
            dispId = getIdOfName(name);

            if (dispId != -1) {
                errorCode = 0;
                if (flag != 0) {
                    Log.log(1, ErrorMessages.translate(
                            ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name));
                }
            } else {
                Log.log(1, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this,
                        name));
            }
        }

        output.begin(xorDecode(""));

        output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(dispId, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(errorCode, xorDecode(""), xorDecode(""));
        output.end();
    }

    /**
     * The request order is: DISPID, an IID, one discarded value, the flags, the positional
     * arguments, the out-argument indices, then the named arguments. The named count must lie
     * between 0 and the total argument count. After the call, the reply goes through
     * writeInvokeResult. An AutomationException still gets a reply with its code; any other
     * throwable becomes ProxyException 2147614719.
     */
    private void handleInvoke(RpcChannel input, NDROutputStream output) throws IOException {
        int flag = Dispatch.traceMode;

        int stage = -1;
        Object target = this.target;
        Variant[] args = null;

        try {
            input.begin(xorDecode(""));
            int dispId =
                    input.readInt(xorDecode(""), xorDecode(""));

            input.readUuid(xorDecode(""), xorDecode(""));

            input.readUnsignedInt(xorDecode(""), xorDecode(""));
            long bitFlags =
                    input.readUnsignedInt(xorDecode(""), xorDecode(""));

            // Remote arguments
            int[] argumentCount = new int[1];
            // argumentCount returns, in its single slot, the number of out-argument indices that
            // readIndices must read next.
            Variant[] remoteArgs = readArguments(input, bitFlags, argumentCount);

            int totalArgs = remoteArgs.length;

            int[] pulArgsOut = readIndices(input, argumentCount[0]);

            int numNamedArgs =
                    (int) input.readUnsignedInt(xorDecode(""), xorDecode(""));
            if (numNamedArgs < 0 || numNamedArgs > totalArgs) {
                throw new ProxyException(2147942487L);
            }

            int[] namedArgIds = new int[numNamedArgs];

            args = readNamedArguments(input, remoteArgs, namedArgIds);

            copyOutArguments(remoteArgs, pulArgsOut, bitFlags);

            Variant result = performIDispatchInvoke(dispId, bitFlags, remoteArgs);

            boolean checkBound = flag == 0;
            // Under traceMode 0, each named argument whose positional slot was cleared by
            // copyOutArguments is dropped from the values echoed back. After the last one, the
            // reply is written and the method returns.
            for (int i = 0;; i++) {
                if (checkBound && i >= numNamedArgs) {
                    writeInvokeResult(output, null, result, args);
                    if (flag == 0) return;
                    continue;
                }
                if ((remoteArgs[remoteArgs.length - namedArgIds[i] - 1] == null)) {
                    args[i] = null;
                }
                checkBound = true;
            }
        } catch (AutomationException e) {
            writeInvokeResult(output, e, null, args);
        } catch (Throwable generalThrowable) {

            Log.logInfo(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(stage),
                    generalThrowable));
            generalThrowable.printStackTrace();
            throw new ProxyException(2147614719L);
        }
    }

    /**
     * Read in the arguments that were sent across the wire
     */
    private Variant[] readArguments(RpcChannel input, long flags, int[] paramCount) throws IOException {
        int flag = Dispatch.traceMode;
        Variant[] remoteArgs = null;
        input.begin(xorDecode(""));
        input.readUnsignedInt(xorDecode(""), xorDecode(""));
        input.readUnsignedInt(xorDecode(""), xorDecode(""));
        int totalArgs = (int) input.readUnsignedInt(xorDecode(""), xorDecode(""));
        paramCount[0] =
                (int) input.readUnsignedInt(xorDecode(""), xorDecode(""));
        if (totalArgs < 0 || paramCount[0] < 0 || paramCount[0] > totalArgs) {
            throw new ProxyException(2147942487L);
        }
        input.readUnsignedInt(xorDecode(""), xorDecode(""));
        boolean checkBound = flag == 0 ? true : false;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= totalArgs) break;
            }
            input.readField(4, xorDecode(""));
            checkBound = true;
        }
        remoteArgs = new Variant[totalArgs];
        // The arguments arrive in reverse order
        int argIndex = totalArgs - 1;
        checkBound = flag == 0 ? true : false;
        while (true) {
            if (checkBound) {
                if (argIndex < 0) break;
            }
            input.align(8);
            remoteArgs[argIndex] =
                    new Variant((xorDecode("")) + argIndex);
            remoteArgs[argIndex].read(input);
            argIndex--;
            checkBound = true;
        }
        // With traceMode 0, when at least four bytes remain to the next 8-byte boundary only
        // 4-byte alignment is applied; otherwise the stream aligns to 8.
        if ((input.getPadding(8)) >= 4) {
            input.align(4);
            if (flag != 0) {
                input.align(8);
            }
        } else {
            input.align(8);
        }
        input.end();
        return remoteArgs;
    }

    /**
     * A count of 0 returns null, which makes copyOutArguments return early. Otherwise a leading
     * value is discarded before the indices are read.
     */
    int[] readIndices(RpcChannel input, int paramCount) throws IOException {
        int flag = Dispatch.traceMode;
        if (paramCount == 0) return null;

        int[] indices = new int[paramCount];

        input.readUnsignedInt(xorDecode(""), xorDecode(""));

        boolean checkBound = flag == 0;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= paramCount) break;
            }
            indices[i] =
                    (int) input.readUnsignedInt(xorDecode(""), xorDecode(""));
            checkBound = true;
        }

        return indices;
    }

    /**
     * Keeps only the slots named by argsOut and clears the rest, filling each listed slot from the
     * mirrored position. Example: remoteArgs [a, b, c] with argsOut [2, 0] becomes [b, null, c].
     * An index outside the array throws, and handleInvoke turns that into a ProxyException.
     */
    void copyOutArguments(Variant[] remoteArgs, int[] argsOut, long flags) {
        int flag = Dispatch.traceMode;
        if (argsOut == null) return;

        Variant[] oldArgs = new Variant[remoteArgs.length];

        boolean checkBound = flag == 0;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= remoteArgs.length) break;
            }
            oldArgs[i] = remoteArgs[i];
            remoteArgs[i] = null;
            checkBound = true;
        }
        // When flag bit 4 is set and a single index was sent, that index is forced to 0.
        if ((flags & 4) != 0) {
            if (argsOut.length == 1) argsOut[0] = 0;
        }

        checkBound = flag == 0;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= argsOut.length) break;
            }
            remoteArgs[argsOut[i]] = oldArgs[oldArgs.length - i - 1];
            checkBound = true;
        }
    }

    /**
     * Reads the named-argument ids and then one Variant per id. Each Variant goes to slot length -
     * id - 1, so with 3 arguments id 0 lands in slot 2. The same Variant object is placed in both
     * the returned array and remoteArgs, which lets handleInvoke test the slot later.
     */
    private Variant[] readNamedArguments(RpcChannel input, Variant[] remoteArgs, int[] argIds) throws IOException {
        int flag = Dispatch.traceMode;

        input.readUnsignedInt(xorDecode(""), xorDecode(""));

        boolean checkBound = flag == 0;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= argIds.length) break;
            }
            argIds[i] = (int) input.readUnsignedInt(xorDecode(""),
                    (xorDecode("")) + i + "");
            checkBound = true;
        }

        input.readUnsignedInt(xorDecode(""), xorDecode(""));

        if (argIds.length > 0) {
            if (!(input.readField(4, xorDecode(""))).equals(xorDecode(""))) {
                input.readField(4, xorDecode(""));
            }
            checkBound = flag == 0;
            for (int j = 1;; j++) {
                if (checkBound) {
                    if (j >= argIds.length) break;
                }
                input.readField(4, xorDecode(""));
                checkBound = true;
            }
        }
        // Ids are not range-checked. An id of at least remoteArgs.length throws, which
        // handleInvoke turns into a ProxyException.
        Variant[] args = new Variant[argIds.length];

        checkBound = flag == 0;
        for (int i = 0;; i++) {
            if (checkBound) {
                if (i >= argIds.length) break;
            }
            input.align(8);

            int remoteIndex = remoteArgs.length - argIds[i] - 1;
            Variant v = new Variant((xorDecode("")) + remoteIndex);

            args[i] = v;

            remoteArgs[remoteIndex] = v;
            v.read(input);
            checkBound = true;
        }
        return args;
    }

    /**
     * The reply order is: the result Variant (or a null Variant), an exception-info block, the
     * by-ref arguments, and the status code again. On success the block carries code 0 and empty
     * strings, since writeWideString writes null as empty.
     */
    void writeInvokeResult(NDROutputStream output, AutomationException exception, Variant returnValue,
            Variant[] args) throws IOException {
        int flag = Dispatch.traceMode;
        output.begin(xorDecode(""));
        output.writePointer(xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(1, xorDecode(""), xorDecode(""));

        if (returnValue == null) {
            Variant.writeNull(output);
            if (flag != 0) {
                returnValue.write(output);
            }
        } else {
            returnValue.write(output);
        }
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.writePointer(xorDecode(""), xorDecode(""));

        long errorCode = 0;
        String errorDescription = null;
        String source = null;
        String file = null;

        if (exception != null) {
            errorCode = exception.getCode();
            errorDescription = exception.getDescription();
            source = exception.getSource();
            file = xorDecode("");
        }

        output.begin(xorDecode(""));
        output.writeShort(0, xorDecode(""), xorDecode(""));
        output.writeShort(0, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        output.writeUnsignedInt(errorCode, xorDecode(""), xorDecode(""));
        writeWideString(output, source);
        writeWideString(output, errorDescription);
        writeWideString(output, file);
        output.end();
        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));

        // Each argument gets a 0 if it is null or an empty dispatch/unknown Variant, and a pointer
        // otherwise. All slots come first, then the bodies.
        if (args != null && args.length > 0) {
            output.writeUnsignedInt(args.length, xorDecode(""), xorDecode(""));

            boolean checkBound = flag == 0;
            for (int i = 0;; i++) {
                if (checkBound) {
                    if (i >= args.length) break;
                }
                if (args[i] == null
                        || (args[i].getVT() == Variant.VT_DISPATCH && args[i].getVARIANT() == null)
                        || (args[i].getVT() == Variant.VT_UNKNOWN && args[i].getVARIANT() == null)) {
                    output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
                } else {
                    output.writePointer(xorDecode(""), xorDecode(""));
                    if (flag != 0) {
                        output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
                    }
                }
                checkBound = true;
            }

            output.align(8);

            // This test is the exact negation of the one above, so a body follows for precisely
            // the arguments that got a pointer, in the same order.
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null
                        && (args[i].getVT() != Variant.VT_DISPATCH || args[i].getVARIANT() != null)
                        && (args[i].getVT() != Variant.VT_UNKNOWN || args[i].getVARIANT() != null)) {
                    args[i].write(output);
                }
            }
        } else {
            output.writeUnsignedInt(0, xorDecode(""), xorDecode(""));
        }

        output.writeUnsignedInt(errorCode, xorDecode(""), xorDecode(""));

        output.end();
    }

    /** A string as RpcChannel.readWideString reads it: count, offset, count, characters; null is empty. */
    private static void writeWideString(NDROutputStream output, String s) throws IOException {
        // Example: "Err" writes 3, 0, 3 and then its characters; null writes 0, 0, 0 and nothing
        // more.
        int length = s == null ? 0 : s.length();
        output.writeUnsignedInt(length, null, null);
        output.writeUnsignedInt(0, null, null);
        output.writeUnsignedInt(length, null, null);
        if (s != null) output.writeString(s, null);
    }

    /**
     * Drops a single reference. If that was the last one, release disposes the proxy.
     */
    void releaseRef() {
        release(1);
    }

    private byte[] marshalId(long oxid) throws IOException {
        NDROutputStream writer = new NDROutputStream(true, null);
        writer.writeHyper(oxid, null, null);
        return writer.toByteArray();
    }

    /**
     * Drops the reference to the target when garbage collected.
     */
    protected void finalize() {
        target = null;
    }

    /**
     * XORs each character with one of five key values chosen by its position modulo 5. Applying it
     * twice returns the input unchanged.
     */
    private static String xorDecode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
