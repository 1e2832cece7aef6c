package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//  Well known COM interface and class ids, their names, and the
//  interfaces that are not supported.
////////////////////////////////////////////////////////////////////////////////
class ComClassInfo {

    // Duration in milliseconds of waiting period between OXID pings when 
    // scanning for orphaned OXIDs.
    public final static long PONG_SLEEP_INTERVAL_MILLIS = 120000; // 2 minutes
    
    // Number of minutes an OXID can go unpinged before it is declared an orphan.
    public final static int ORPHAN_TIMEOUT_MINUTES = 6;
    
    // Number of milliseconds an OXID can go unpinged before it is declared an
    // orphan.
    public final static long ORPHAN_TIMEOUT_MILLIS =
            ORPHAN_TIMEOUT_MINUTES * 60000;

    // A few well known IIDs.
    public static final Uuid
      IID_IDISPATCH                   = new Uuid(decode("")),
      IID_IDISPATCH_EX                = new Uuid(decode("")),
      IID_IUNKNOWN                    = new Uuid(decode("")),
      ERROR_HANDLER_CLSID             = new Uuid(decode("")),
      RECORD_HANDLER_CLSID            = new Uuid(decode("")),
      RECORD_HANDLER_CLSID2           = new Uuid(decode("")),
      NULL_UUID                       = new Uuid(decode("")),
      ERR_UUID1                       = new Uuid(decode("")),
      ERR_UUID2                       = new Uuid(decode("")),
      ERR_UUID3                       = new Uuid(decode("")),
      IID_IREM_UNKNOWN                = new Uuid(decode("")),
      IID_ISUPPORT_ERROR_INFO         = new Uuid(decode("")),
      IID_IPROVIDE_CLASS_INFO         = new Uuid(decode("")),
      IID_ICONNECTION_POINT_CONTAINER = new Uuid(decode("")),
      IID_ICONNECTION_POINT           = new Uuid(decode("")),
      IID_IENUM_CONNECTIONS           = new Uuid(decode("")),
      IID_ITYPE_INFO                  = new Uuid(decode("")),
      IID_ISOMETHING                  = new Uuid(decode("")),
      IID_VB_COLLECTION               = new Uuid(decode("")),
      IID_IENUM_VARIANT               = new Uuid(decode("")),
      IID_IOXID_RESOLVER              = new Uuid(decode("")),
      IID_IREMOTE_ACTIVATION          = new Uuid(decode("")),
      ACTIVATOR_IPID                  = new Uuid(decode("")),
      IID_IOBJECT_CONTEXT             = new Uuid(decode("")),
      IID_IGET_CONTEXT_PROPERTIES     = new Uuid(decode("")),
      IID_IENUM_NAMES                 = new Uuid(decode("")),
      IID_ISECURITY_PROPERTY          = new Uuid(decode("")),
      IID_IOBJECT_CONTROL             = new Uuid(decode("")),
      IID_IOBJECT_CONTEXT_ACTIVITY    = new Uuid(decode("")),
      IID_IMTS_EVENTS                 = new Uuid(decode("")),
      IID_IMTS_EVENT_INFO             = new Uuid(decode("")),
      IID_IEVENT_MONIKER              = new Uuid(decode("")),
      IID_IMTS_LOCATER                = new Uuid(decode("")),
      IID_IPERSIST_PROPERTY_BAG       = new Uuid(decode("")),
      IID_IPERSIST_STREAM_INIT        = new Uuid(decode(""));

    // A table mapping well known Uuids to their names.
    public static Hashtable uuidsToNames = new Hashtable();

    // A table of Uuids that point to interfaces that we don't support. 
    public static Vector iidsWeDontSupport = new Vector();

    static {
        uuidsToNames.put(IID_IDISPATCH,                  decode(""));
        uuidsToNames.put(IID_IDISPATCH_EX,               decode(""));
        uuidsToNames.put(IID_IUNKNOWN,                   decode(""));
        uuidsToNames.put(IID_ISUPPORT_ERROR_INFO,        decode(""));
        uuidsToNames.put(IID_IPROVIDE_CLASS_INFO,        decode(""));
        uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER,decode(""));
        uuidsToNames.put(IID_ICONNECTION_POINT,          decode(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS,          decode(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS,          decode(""));
        uuidsToNames.put(IID_ITYPE_INFO,                 decode(""));
        uuidsToNames.put(IID_VB_COLLECTION,              decode(""));
        uuidsToNames.put(IID_IENUM_VARIANT,              decode(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT,            decode(""));
        uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES,    decode(""));
        uuidsToNames.put(IID_IENUM_NAMES,                decode(""));
        uuidsToNames.put(IID_ISECURITY_PROPERTY,         decode(""));
        uuidsToNames.put(IID_IOBJECT_CONTROL,            decode(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY,   decode(""));
        uuidsToNames.put(IID_IMTS_EVENTS,                decode(""));
        uuidsToNames.put(IID_IMTS_EVENT_INFO,            decode(""));
        uuidsToNames.put(IID_IEVENT_MONIKER,             decode(""));
        uuidsToNames.put(IID_IMTS_LOCATER,               decode(""));
        uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG,      decode(""));                                       
        uuidsToNames.put(IID_IPERSIST_STREAM_INIT,       decode(""));                                       

        // Tell the implementation about the Uuids that we don't support.
        iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
        iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
        iidsWeDontSupport.addElement(IID_IDISPATCH_EX);
        iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
    }

    // If the specified Uuid maps to a well known name then return that name
    // otherwise return a String representation of the Uuid.
    static String lookupName(String iid) {
        return lookupName(new Uuid(iid));
    }

    // If the specified Uuid maps to a well known name then return that name
    // otherwise return a String representation of the Uuid.
    static String lookupName(Uuid iid) {
        Object name = uuidsToNames.get(iid);
        return name == null ? iid.toString() : name.toString();
    }

    // Return true if the specified Uuid points to an interface that we don't
    // support.
    static boolean isUnsupported(Uuid iid) {
        return iidsWeDontSupport.contains(iid);
    }

    private static String decode(String s){ 
        char[] result = s.toCharArray();
        int len = result.length;      
        for(int i=0; i<len; i++){      
            result[i] ^= "9g~xH".charAt(i%5);      
        }      

        return new String(result);      
    }
}
