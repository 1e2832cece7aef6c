/*
 * Answers remote resolver calls that arrive over an RPC channel, choosing a handler by operation
 * number and sending back either an encoded response or a fault. Operations 0 and 4 read an OXID
 * request and reply with this server's string and security bindings, a session UUID and, in the
 * extended form, a small extra struct. Operations 1 and 2 work on a shared table of sets of object
 * ids, touching the proxy of each id still exported. A static initializer builds the bindings and
 * the set table when the class loads.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class OxidRequestHandler {
   private static final Uuid defaultUuid = new Uuid(xorString(""));
   static final long localOxid = 7021788454466775370L;
   int counter = 117669;
   static boolean initialized = false;
   static boolean verbose = false;
   /**
    * Created before the static block runs, so bindings, the set table and the exporter are only
    * assigned once class initialization finishes.
    */
   static OxidRequestHandler instance = new OxidRequestHandler();
   static ServerContext objectExporter;
   private static StringBindings stringBindings;
   private static Hashtable oxidSets;
   static Uuid randomUuid;
   private static Hashtable pendingRequests;

   static StringBindings getStringBindings() {
      return stringBindings;
   }

   void handleRequest(PduConnectionHandler connection, RpcChannel channel, int opnum, long callId, int contextId, Uuid ipid, Uuid causalityId, int authLength, PrintStream logStream) {
      try {
         NDROutputStream writer = new NDROutputStream(true, logStream);
         writer.setResponse(true);
         // Each handler first reads its request struct from the channel, then writes the reply
         // into the writer.
         switch(opnum) {
         case 0:
            this.handleServerResolve(channel, writer, false);
            break;
         case 1:
            this.processSetRequest(channel, writer);
            break;
         case 2:
            this.handleSetUpdate(channel, writer);
            break;
         case 3:
            // Reads an empty request struct and answers with a single zero value.
            channel.beginStruct(xorString(""));
            channel.endStruct();
            writer.beginStruct(xorString(""));
            writer.writeLongTagged(0L, xorString(""), xorString(""));
            writer.endStruct();
            break;
         case 4:
            this.handleServerResolve(channel, writer, true);
            break;
         default:
            Log.log(3, ErrorMessages.translate(ErrorMessages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
            throw new RpcException(1745L);
         }

         // Sent only after the whole reply is built, so an exception thrown in a handler produces
         // a fault or error response instead of a partial reply.
         connection.sendResponse(writer, callId, contextId, 0L);
      } catch (RpcException exception) {
         connection.sendFault(exception, callId, contextId);
      } catch (IOException exception) {
         // An I/O failure is answered with a normal response carrying a ProxyException, not with a
         // fault.
         connection.sendResponse(new ProxyException(2147614719L), callId, contextId);
      }

   }

   static void reset(PrintStream stream) {
   }

   private void processSetRequest(RpcChannel channel, NDROutputStream writer) throws IOException {
      channel.beginStruct(xorString(""));
      long setId = channel.readAlignedLong(xorString(""), xorString(""));
      channel.endStruct();
      Vector set = (Vector)oxidSets.get(new Long(setId));
      writer.beginStruct(xorString(""));
      // An unknown id gets status 1 and, unlike operation 2, no set is created for it.
      if (set == null) {
         Log.log(1, ErrorMessages.translate(ErrorMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET, xorString(""), Long.toString(setId)));
         writer.writeLongTagged(1L, xorString(""), xorString(""));
         writer.endStruct();
      } else {
         this.releaseSet(setId, set);
         writer.writeLongTagged(0L, xorString(""), xorString(""));
         writer.endStruct();
      }

   }

   private void releaseSet(long setId, Vector set) {
      Enumeration elements = set.elements();

      while(elements.hasMoreElements()) {
         Long oid = (Long)elements.nextElement();
         // Ids with no exported proxy are skipped.
         RemoteObjectProxy proxy = ServerContext.findByOid(oid);

         if (proxy != null) {
            proxy.touch();
         }
      }
   }

   private void handleSetUpdate(RpcChannel channel, NDROutputStream writer) throws IOException {
      ConnectionSet ping = new ConnectionSet();
      ping.readFrom(channel);
      long cookie = ping.getSetId();
      Vector set;
      // a zero cookie asks for a new set, keyed by the current time or the first free key after it
      if (cookie == 0L) {
         synchronized (oxidSets) {
            // Synchronized on the table so two concurrent new-set requests cannot take the same
            // key; if the clock reads 5000 and keys 5000 and 5001 exist, the new key is 5002.
            for (cookie = System.currentTimeMillis(); oxidSets.containsKey(new Long(cookie)); cookie++);
            set = new Vector();
            oxidSets.put(new Long(cookie), set);
         }
      } else {
         set = (Vector)oxidSets.get(new Long(cookie));
         if (set == null) {
            Log.log(1, ErrorMessages.translate(ErrorMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT, xorString(""), Long.toString(cookie)));
            set = new Vector();
            oxidSets.put(new Long(cookie), set);
         }
      }

      // Adds are applied before the touch and deletes after it, so every id named for deletion
      // that was in the set is still touched once.
      Vector added = ping.getAdd();
      Vector deleted = ping.getDel();
      Enumeration addedElements = added.elements();

      while(addedElements.hasMoreElements()) {
         Object element = addedElements.nextElement();
         // Vector allows duplicates, so an id added twice is stored twice.
         set.addElement(element);
      }

      this.releaseSet(cookie, set);
      Enumeration deletedElements = deleted.elements();

      while(deletedElements.hasMoreElements()) {
         Object element = deletedElements.nextElement();
         // removeElement drops only the first match, so one delete undoes one earlier add.
         set.removeElement(element);
      }

      // The chosen key is written back so a caller that sent zero learns its new set id.
      ping.setSetId(cookie);
      ping.writeResponse(writer, 0L);
   }

   private void handleServerResolve(RpcChannel channel, NDROutputStream writer, boolean extended) throws IOException {
      channel.beginStruct(xorString("") + (extended?"":"") + xorString("") + xorString(""));
      long oxid = channel.readAlignedLong(xorString(""), xorString(""));
      int count = channel.readWord(xorString(""), xorString(""));
      // This value and the words read in the loop below are discarded; they are read only to
      // advance through the request struct.
      channel.readUnsignedInt(xorString(""), xorString(""));

      for(int index = 0; index < count; ++index) {
         channel.readWord(xorString(""), xorString("") + index + "");
      }

      channel.endStruct();
      writer.beginStruct(xorString("") + (extended?"":"") + xorString("") + xorString(""));
      // Nothing in this method changes the status, so the reply always reports zero.
      long status = 0L;
      long startTime = ServerContext.getStartTime();

      // an unknown OXID is only logged; the local bindings are returned anyway
      if (oxid != startTime && oxid != localOxid) {
         Log.log(1, ErrorMessages.translate(ErrorMessages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, xorString("") + (extended?"":"") + xorString(""), Long.toHexString(oxid)));
      }

      // When the option is set, the reply carries a single binding built from it rather than the
      // bindings chosen at startup.
      String option = SettingsReader.getStringOption();
      StringBindings bindings;
      if (option == null) {
         bindings = ServerContext.getSettings();
      } else {
         bindings = new StringBindings();
         bindings.addStringBinding(StringBindings.STRING_BINDING_ID, option + xorString(""));
         bindings.addSecurityBinding(10, 65535, "");
      }

      // A referent id and a size value are written ahead of the bindings themselves.
      writer.writeLongTagged(writer.nextReferentId(), xorString(""), xorString(""));
      writer.writeLongTagged((long)(bindings.getEncodedLength() - 2), xorString(""), xorString(""));
      bindings.writeTo(writer);
      writer.writeUuid(ServerContext.getSessionUuid(), xorString(""));
      writer.writeLongTagged(1L, xorString(""), xorString(""));
      // Only operation 4 adds this struct, written between the trailing value and the status.
      if (extended) {
         writer.beginStruct(xorString(""));
         writer.writeShortAligned(5, xorString(""), xorString(""));
         writer.writeShortAligned(2, xorString(""), xorString(""));
         writer.endStruct();
      }

      writer.writeLongTagged(status, xorString(""), xorString(""));
      writer.endStruct();
   }

   // XORs each character with a repeating five-value key
   private static String xorString(String encoded) {
      // XOR is its own inverse, so calling this twice on a string returns the original; at index
      // 7, for example, 7 % 5 is 2, so the key is 12.
      char[] chars = encoded.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         int key;
         switch(index % 5) {
         case 0:
            key = 70;
            break;
         case 1:
            key = 85;
            break;
         case 2:
            key = 12;
            break;
         case 3:
            key = 23;
            break;
         default:
            key = 14;
         }

         chars[index] ^= key;
      }

      return new String(chars);
   }

   static {
      // The runtime is initialized before its string bindings are queried below.
      RpcRuntime.initialize(-1);
      stringBindings = new StringBindings();
      String option = SettingsReader.getStringOption();
      if (option == null) {
         String[] bindings = RpcRuntime.getStringBindings();

         for(int index = 0; index < bindings.length; ++index) {
            stringBindings.addStringBinding(StringBindings.STRING_BINDING_ID, bindings[index]);
         }
      } else {
         stringBindings.addStringBinding(StringBindings.STRING_BINDING_ID, option);
      }

      // Added after the string bindings in both branches, so every set of startup bindings ends
      // with this security entry.
      stringBindings.addSecurityBinding(10, 65535, "");
      // Built last, from the finished bindings, so the exporter sees the full list.
      objectExporter = new ServerContext(stringBindings);
      oxidSets = new Hashtable();
      randomUuid = new Uuid();
      pendingRequests = new Hashtable();
      Jvm.current();      // this JVM's object, which GetJvmMoniker's moniker names
   }
}
