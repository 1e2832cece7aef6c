/*
 * Keeps the server-side registry of exported Java objects and answers a peer's remote interface
 * queries and reference-count changes for them. Two static tables map object IDs and
 * interface-pointer IDs to RemoteObjectProxy entries, and exportedObjects maps each exported Java
 * object to its proxy; being static, all three are shared by every instance. exportObject creates
 * or reuses a proxy. handleQueryInterface, handleAddRef and handleRelease look proxies up by IPID,
 * reading their whole request from an RpcChannel before writing a reply to an NDROutputStream.
 * expireStale and checkZeroCounts walk exportedObjects to age proxies out.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Server-side bookkeeping for exported objects: lookup tables by OID and IPID,
 * and the handlers for remote interface queries and reference counting.
 */
class ServerContext {
	/**
	 * Keys are boxed Long values, so findByOid must be given a Long that equals the one stored by
	 * putByOid.
	 */
	private static Hashtable entriesByOid = new Hashtable();
	private static Hashtable entriesByIpid = new Hashtable();
	
	private static Uuid sessionUuid = new Uuid();
	
	private static long startTime = System.currentTimeMillis();
	private int refCount;
	
	private static volatile int sequence;
	/**
	 * Used to obtain the calling thread's context when an object is exported.
	 */
	
	private static Executor executor = Dispatch.getExecutor();
	private static boolean licensed = false;
	
	private static ObjectExportChecker exportChecker = null;
	
	private static StringBindings settings;
	
	static JHashtable exportedObjects = new JHashtable();
	
	static String getStats() {
		return (new StringBuffer()).append(decodeString("")).append(entriesByOid.size()).append(decodeString("")).append(entriesByIpid.size()).toString();
	}
	
	/**
	 * The exception is thrown before the flag is set, so licensed stays false when the class name
	 * check fails.
	 */
	protected static synchronized void verifyLicense(Class c) {
		if (!c.getName().startsWith(decodeString(""))) {
			throw new LicenseException(decodeString(""));
		}
		licensed = true;
	}
	
	static void setTrace(PrintStream out) {
	}
	
	/**
	 * The checker can be installed only once per class load; a second call throws, even with the
	 * same checker.
	 */
	static synchronized void setExportChecker(ObjectExportChecker checker) throws SecurityException {
		if (exportChecker != null) throw new SecurityException(ErrorMessages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
		exportChecker = checker;
	}
	
	static void initialize() {
	}
	
	static Object deref(StdObjRef ref) {
		return (ref == null) ? null : ref.getObject();
	}
	
	static long getStartTime() {
		return startTime;
	}
	
	static void putByIpid(Uuid ip, RemoteObjectProxy p) {
		entriesByIpid.put(ip, p);
	}
	
	static void putByOid(long oid, RemoteObjectProxy p) {
		entriesByOid.put(new Long(oid), p);
	}
	
	static void removeByIpid(Uuid ip) {
		entriesByIpid.remove(ip);
	}
	
	static void removeByOid(long oid) {
		entriesByOid.remove(new Long(oid));
	}
	
	static Uuid getSessionUuid() {
		return sessionUuid;
	}
	
	static RemoteObjectProxy findByIpid(Uuid ipid) {
		return (RemoteObjectProxy) entriesByIpid.get(ipid);
	}
	
	static RemoteObjectProxy findByOid(Long oid) {
		return (RemoteObjectProxy) entriesByOid.get(oid);
	}
	
	static StringBindings getSettings() {
		return settings;
	}
	
	/**
	 * Constructs a server endpoint.
	 */
	
	ServerContext(StringBindings bindings) {
		// settings is static, so each construction replaces the bindings seen by getSettings for
		// all callers.
		String opt = SettingsReader.getStringOption1();

		// The caller's bindings are kept only when no option is set and Dispatch.flowFlag is zero;
		// otherwise a fresh binding set is built from the option string.
		if (opt == null && Dispatch.flowFlag == 0) {
			settings = bindings;
		} else {
			settings = new StringBindings();

			settings.addStringBinding(StringBindings.STRING_BINDING_ID, opt + decodeString(""));
			settings.addSecurityBinding(10, 65535, "");
		}
	}
	
	/**
	 * Performs a server call.  Creates a dispatch task from this request and submits it.
	 */
	
	void handleRequest(PduConnectionHandler conn, RpcChannel nis, int opnum, long callId, int contextId, Uuid ipid, Uuid causalityId, int authLength, CallerCredentials creds, PrintStream ts) {
		// The output stream carries the trace stream ts, and the request is handed to a
		// DispatchTask together with this context.
		NDROutputStream nos = new NDROutputStream(true, ts);
		
		nos.setFlag(true);
		
		DispatchTask.submit(new DispatchTask(this, conn, nis, nos, opnum, callId, contextId, ipid, causalityId, authLength, creds));
	}
	
	/**
	 * Handles an interface query from a peer: writes a reference for each
	 * requested interface of the object with the given IPID.
	 */
	
	void handleQueryInterface(RpcChannel nis, NDROutputStream nos) throws java.io.IOException {
		// The request is read completely, and nis.end() is called, before any reply is written.
		nis.readLabel(decodeString(""));
		
		Uuid ipid = nis.readUuid(decodeString(""), decodeString(""));
		
		nis.readUnsignedInt(decodeString(""), decodeString(""));
		
		// Read as an unsigned short, so at most 65535 interface IDs are expected.
		int refs = nis.readUnsignedShort(decodeString(""), decodeString(""));
		
		nis.readUnsignedInt(decodeString(""), decodeString(""));
		
		Uuid iids[] = new Uuid[refs];
		
		for (int i = 0; i < refs; ++i) {
			iids[i] = nis.readUuid(decodeString(""), new StringBuffer().append(decodeString("")).append(i).append("").toString());
		}
		
		// end of input
		
		nis.end();
		
		// begin generating response
		
		nos.writeLabel(decodeString(""));
		nos.writeLabel(decodeString(""));
		
		// we begin processing request
		
		RemoteObjectProxy supplier = findByIpid(ipid);
		
		// For an unknown IPID, a zero and an error code are written, and both labelled levels
		// opened above are closed before returning.
		if (supplier == null) {
			// we don't have information on this supplier
			
			Log.log(1, ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
			
			nos.writeUnsignedInt(0L, decodeString(""), decodeString(""));
			nos.writeUnsignedInt(2147549460L, decodeString(""), decodeString(""));
			nos.end();
			nos.end();
			return;
		}
		
		// number of interface references
		
		nos.writeUnsignedInt(nos.nextReferentId(), decodeString(""), decodeString(""));
		// The reply echoes the requested count, so it holds one entry per IID, whether found or
		// not.
		nos.writeUnsignedInt((long) refs, decodeString(""), decodeString(""));
		
		// true while no interface reference has been written
		boolean isFirst = true;
		boolean success = true;
		
		for (int i = 0; i < refs; ++i) {
			StdObjRef iref = supplier.createInterfaceRef(iids[i]);
			if (iref == null) {
				Object args[] = { ipid, supplier, iids[i] };
				Log.log(1, ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_IID_NOT_SUPPORTED, args));
				
				// E_NOINTERFACE followed by an empty reference
				nos.writeUnsignedInt(2147500034L, decodeString(""), decodeString(""));
				// Alignment comes before the empty reference fields so their layout matches a
				// marshalled reference.
				nos.align(8);
				nos.writeUnsignedInt(0L, decodeString(""), decodeString(""));
				nos.writeUnsignedInt(0L, decodeString(""), decodeString(""));
				nos.writeHyper(0L, decodeString(""), decodeString(""));
				nos.writeHyper(0L, decodeString(""), decodeString(""));
				nos.writeUuid(ComClassInfo.NULL_UUID, decodeString(""));
				success = false;
				continue;
			}
			
			// A found interface is written as a zero status, a new referent ID, and then the
			// marshalled reference.
			nos.writeUnsignedInt(0L, decodeString(""), decodeString(""));
			nos.writeUnsignedInt(nos.nextReferentId(), decodeString(""), decodeString(""));
			
			iref.marshal(nos);
			isFirst = false;
		}
		
		// all found: S_OK, none found: E_NOINTERFACE, otherwise S_FALSE
		
		long hresult = 1L;
		// Worked example: with 3 IIDs and one missing, success is false and isFirst is false, so
		// the result stays 1; with all missing it becomes 2147500034; with zero IIDs success stays
		// true and the result is 0.
		if (success) {
			hresult = 0L;
		} else if (isFirst) {
			hresult = 2147500034L;
		}
		nos.writeUnsignedInt(hresult, decodeString(""), decodeString(""));
		
		// Two end() calls match the two labels written before processing.
		nos.end();
		nos.end();
	}
	
	/**
	 * Handles a reference-count request from a peer: adds the given counts
	 * to the objects with the given IPIDs.
	 */
	
	void handleAddRef(RpcChannel nis, NDROutputStream nos) throws IOException {
		nis.readLabel(decodeString(""));
		
		int refs = nis.readUnsignedShort(decodeString(""), decodeString(""));
		
		nis.readUnsignedInt(decodeString(""), decodeString(""));
		
		// One result per entry, filled while reading, so the reply can be written after input
		// ends.
		long hresult[] = new long[refs];
		
		for (int i = 0; i < refs; ++i) {
			nis.readLabel(new StringBuffer().append(decodeString("")).append(i).append("").toString());
			
			Uuid ipid = nis.readUuid(decodeString(""), decodeString(""));
			
			long addRefCount = nis.readUnsignedInt(decodeString(""), decodeString(""));
			
			nis.readUnsignedInt(decodeString(""), decodeString(""));
			
			// now we begin to finally process this! :)
			
			RemoteObjectProxy proxy = findByIpid(ipid);
			if (proxy == null) {
				Log.log(1, ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
				hresult[i] = 1L;
			} else {
				hresult[i] = 0L;
				
				// The unsigned 32-bit count is cast to int, so values above 2147483647 become
				// negative.
				proxy.addReferences((int) addRefCount);
				
				// When Dispatch.flowFlag is nonzero, the entry reports 1 even though the
				// references were already added.
				if (Dispatch.flowFlag != 0) {
					Log.log(1, ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
					hresult[i] = 1L;
				}
			}
			
			// end of this entry
			
			nis.end();
		}
		
		// end of input
		
		nis.end();
		
		// begin generating response
		
		nos.writeLabel(decodeString(""));
		// The reply writes the entry count, then each result, then a trailing zero.
		nos.writeUnsignedInt((long) hresult.length, decodeString(""), decodeString(""));
		
		for (int i = 0; i < hresult.length; ++i) {
			nos.writeUnsignedInt(hresult[i], decodeString(""), new StringBuffer().append(decodeString("")).append(i).append("").toString());
		}
		
		nos.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		
		nos.end(); // end of generation
	}
	
	/**
	 * Handles a reference-count request from a peer: releases the given counts
	 * on the objects with the given IPIDs.
	 */
	
	void handleRelease(RpcChannel nis, NDROutputStream nos) throws IOException {
		nis.readLabel(decodeString(""));
		
		int refs = nis.readUnsignedShort(decodeString(""), decodeString(""));
		
		nis.readUnsignedInt(decodeString(""), decodeString(""));
		
		long hresult[] = new long[refs];
		
		for (int i = 0; i < refs; ++i) {
			nis.readLabel(new StringBuffer().append(decodeString("")).append(i).append("").toString());
			
			Uuid ipid = nis.readUuid(decodeString(""), decodeString(""));
			
			long releaseCount = nis.readUnsignedInt(decodeString(""), decodeString(""));
			
			nis.readUnsignedInt(decodeString(""), decodeString(""));
			
			// now we begin to finally process this! :)
			
			RemoteObjectProxy proxy = findByIpid(ipid);
			if (proxy == null) {
				Log.log(1, ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
				hresult[i] = 1L;
			} else {
				hresult[i] = 0L;
				
				// Release runs under the exportedObjects lock, the same lock exportObject holds
				// while looking up or creating proxies.
				synchronized (exportedObjects) {
					// Casting through int turns an unsigned count such as 4294967295 into -1
					// before it widens to long.
					proxy.release((long) (int) releaseCount);
				}
			}
			
			// end of this entry
			
			nis.end();
		}
		
		// end of input
		
		nis.end();
		
		// begin generating response
		
		nos.writeLabel(decodeString(""));
		
		for (int i = 0; i < hresult.length; ++i) {
			nos.writeUnsignedInt(hresult[i], decodeString(""), new StringBuffer().append(decodeString("")).append(i).append("").toString());
		}
		
		nos.writeUnsignedInt(0L, decodeString(""), decodeString(""));
		
		nos.end(); // end of generation
	}
	
	static void unregisterObject(Object object) {
		exportedObjects.remove(object);
	}
	
	static ObjectProxy getProxy(Object object) {
		// In native mode the lookup goes through NativeObjectProxy instead of exportedObjects.
		if (Dispatch.isNativeMode()) {
			return NativeObjectProxy.proxyFor(object);
		}
		return (ObjectProxy) exportedObjects.get(object);
	}
	
	static void registerObject(Object object, RemoteObjectProxy proxy) {
		exportedObjects.put(object, proxy);
	}
	
	/**
	 * Exports a single object.
	 */
	
	static StdObjRef exportObject(Object object, Uuid iid, AuthInfo auth) throws IOException {
		StdObjRef std = null;
		
		// Objects that already wrap a reference are retargeted with forInterface instead of being
		// exported again.
		if (object instanceof RemoteObjRef) {
			std = ((RemoteObjRef) object).getJintegraDispatch().getObjRef();
		}
		else if (object instanceof Dispatch) {
			std = ((Dispatch) object).getObjRef();
		}
		else if (object instanceof StdObjRef) {
			std = (StdObjRef) object;
		}
		
		if (std != null) {
			return std.forInterface(iid, auth);
		}
		
		if (Dispatch.isNativeMode()) {
			// In native mode a null IID defaults to IDispatch, and a zero thunk yields a null
			// result.
			if (iid == null) iid = ComClassInfo.IID_IDISPATCH;
			long thunk = NativeObjectProxy.thunkFor(object, iid.toString());
			return (thunk == 0L) ? null : new NativeObjRef(iid.toString(), 0, thunk);
		}
		
		RemoteObjectProxy proxy = null;
		
		try {
			// Lookup and creation happen under one lock, so two threads exporting the same object
			// share one proxy.
			synchronized (exportedObjects) {
				proxy = (RemoteObjectProxy) exportedObjects.get(object);
				if (proxy == null) {
					proxy = createExport(object);
					if (Dispatch.flowFlag != 0) proxy.addReferences(1);
				} else {
					proxy.addReferences(1);
				}
			}
			
			// A null IID yields the dispatch reference; otherwise a reference for that interface,
			// which may be null.
			return (iid == null) ? proxy.getDispatchRef() : proxy.createInterfaceRef(iid);
		} finally {
			// One count is released on whatever proxy was found or created, whether the return
			// succeeded or threw; if createExport threw, proxy is null and nothing is released.
			if (proxy != null) {
				proxy.release(1L);
			}
		}
	}
	
	private static RemoteObjectProxy createExport(Object obj) throws ProxyException {
		Object c = null;
		// The checker's veto throws before any proxy is created or registered.
		if (exportChecker != null) {
			if (!exportChecker.exportAllowed(obj)) {
				throw new ProxyException(2147549467L);
			}
		}
		
		// now we create the export
		
		boolean implicitReference = true;
		
		// use the caller's thread context, or the current causality id when
		// there is none
		
		c = executor.getCurrentThreadContext();
		
		// Without an executor thread context, the current causality UUID is used as the proxy's
		// context.
		if (c == null) c = CausalityRegistry.currentUuid();
		
		RemoteObjectProxy proxy = new RemoteObjectProxy(obj, c);
		// Called from exportObject while it holds the exportedObjects lock.
		exportedObjects.put(obj, proxy);
		return proxy;
	}
	
	/**
	 * Passes the current time to every exported proxy whose target is not a Jvm.
	 */
	
	static void expireStale() {
		long timeNow = System.currentTimeMillis();
		
		for (Enumeration e = exportedObjects.elements(); e.hasMoreElements(); ) {
			RemoteObjectProxy proxy = (RemoteObjectProxy) e.nextElement();
			
			if (!(proxy.getTarget() instanceof Jvm)) {
				// The current time is passed to getTimeToLive, and its return value is not used.
				proxy.getTimeToLive(timeNow);
			}
		}
	}
	
	static void checkZeroCounts() {
		long timeNow = System.currentTimeMillis();
		
		for (Enumeration e = exportedObjects.elements(); e.hasMoreElements(); ) {
			ObjectProxy proxy = (ObjectProxy) e.nextElement();
			synchronized (proxy) {
				// Skips -1, 0 and times not yet past; for example, countZeroTime 1000 with timeNow
				// 1500 expires the proxy.
				if (proxy.countZeroTime == -1 || proxy.countZeroTime == 0 || proxy.countZeroTime >= timeNow) continue;
				// Set to -1 before expire() so later passes skip this proxy.
				proxy.countZeroTime = -1;
				
				proxy.expire();
			}
		}
	}
	
	private static String decodeString(String str) {
		char[] a = str.toCharArray();
		for (int i = 0, j = a.length; i < j; i++) {
			// Each character is XORed with one of five key values chosen by its index mod 5; for
			// example, index 7 gives 7 % 5 = 2 and uses 24, and the output has the same length as
			// the input.
			a[i] = (char) (a[i] ^ (i % 5 == 0 ? 109 : i % 5 == 1 ? 78 : i % 5 == 2 ? 24 : i % 5 == 3 ? 124 : 38));
		}
		return new String(a);
	}
}
