/*
 * Base class for one remote call, where subclasses supply the operation number, a description, and
 * the code that writes the parameters and reads the results. invoke checks that the handler is in
 * use and has writeBody marshal the parameters into requestData. It then sends that data as one or
 * more fragments under a single call id, collects the replies for that id, and joins their
 * payloads into responseData for readBody. readResponse and readFault parse reply records and turn
 * fault records into an AutomationException kept in exception. The handler is returned to its pool
 * when invoke ends, even on error.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

abstract
class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
   /**
    * Fragment header size shared by all calls, set once in the static block and used to work out
    * how much stub data fits in a fragment.
    */
   private static int headerSize;
   /**
    * Auth trailers are padded so that header plus stub data is a multiple of this.
    */
   private static int blockSize;

   ConnectionHandler2 connection;
   /**
    * Nonzero values make invoke end the causality begun in writeHeader.
    */
   long contextHandle; // handle passed into invoke

   private byte[] requestData;
   private byte[] responseData;

   AutomationException exception;

   Uuid uuid = null;
   int majorVersion = 0;
   int minorVersion = 0;

static
   {
      headerSize = ((IRpcCommonHeader)InternalInstanciator.getObj(new HeaderFactory())).getValue(21);
      blockSize  = 16;
      headerSize += 8; // add size of header
   }
abstract int getOperation();
abstract String describe();

AutomationException getException()
{
   return exception;
}

void setUuid(Uuid id)
{
   uuid = id;
}

void setVersion(int major,int minor)
{
   majorVersion = major;
   minorVersion = minor;
}

final void writeHeader(NDROutputStream out)
      throws java.io.IOException
{
   // A zero major version means setVersion was never called, so the header would be invalid.
   if (majorVersion == 0)
      throw new RuntimeException(ErrorMessages.COM_VERSION_NOT_INITIALIZED_IN_RPC);

   out.writeString("");
   out.writeString("");

   // version
   out.writeShortAligned(majorVersion,"","");
   out.writeShortAligned(minorVersion,"","");

   out.endPacket();

   out.writeLongTagged(0,"","");
   out.writeLongTagged(0,"","");

   // Replaces any uuid set through setUuid; invoke's finally block needs this value to end the
   // causality.
   uuid = CausalityRegistry.beginCausality(contextHandle,describe());

   out.writeUuid(uuid,"");
   out.writeLongTagged(0,"","");

   out.endPacket();
}

private final void writeAuth(ConnectionHandler2 handler,NDROutputStream out)
   throws java.io.IOException
{
   // Without authentication no trailer is written, which matches the zero auth_size invoke allows
   // for.
   if (handler.getAuth() instanceof NullAuth)
      return;

   out.setFlag(true); // indicate auth follows
   out.writeString("");

   long authContextId = handler.getSequence();

   // pad to blockSize and remember how much padding was written
   int pos = out.position();
   out.writePadding(blockSize);
   // Records how many pad bytes were written, whatever writePadding added, so the trailer can
   // report it.
   int len = out.position() - pos;

   // write auth header
   out.writeByteAligned(10,"","");  // auth value
   out.writeByteAligned(2,"","");   // auth level
   out.writeByteAligned(len,"",""); // auth len
   out.writeByteAligned(0,"","");   // auth reserved
   out.writeLongTagged(authContextId,"","");

   // auth data

   out.writeBytes(new byte[]{1,0,0,0,
                             0,0,0,0,
                             0,0,0,0,
                             0,0,0,0},0,16,"");

   out.endPacket();
}

void readResponse(RpcChannel in)
      throws java.io.IOException
{
   in.skipAlignment("");
   in.readUnsignedInt("","");

   // check for existence of data
   if (in.readUnsignedInt("","") != 0)
   {
      in.skipAlignment("");
      long refCount = in.readUnsignedInt("","");
      in.readUnsignedInt("","");
      for (int refIndex=0;refIndex<refCount;refIndex++)
      {
         in.skipAlignment("");
         in.alignTo(8);

         //remoting_info.vt
         Uuid id1 = refIndex==0
                    ? in.readUuid("","")
                    : ComClassInfo.NULL_UUID;

         //remoting_info.b
         long size = in.readUnsignedInt("","");
         // Rejects sizes that cannot become an array length; once a response exists, also sizes
         // larger than it.
         if (size < 0 || size > Integer.MAX_VALUE ||
             (responseData != null && size > responseData.length))
            throw new java.io.IOException("Invalid object reference size: " + size);

         //std_obj_ref.ipid
         Uuid id2 = in.readUuid("","");

         // Only a first reference, or a later one whose id defaults to NULL_UUID, paired with
         // ERR_UUID3 is read as a fault; any other reference is read and discarded.
         if ((id1.equals(ComClassInfo.ERR_UUID1) ||
              id1.equals(ComClassInfo.ERR_UUID2) ||
              id1.equals(ComClassInfo.NULL_UUID))  &&
             id2.equals(ComClassInfo.ERR_UUID3))
         {
            byte[] data = new byte[(int)size];
            in.readFully(data,null);
            readFault(in,data);
         }
         else
         {
            in.readUnsignedInt("","");
            in.readFully(new byte[(int)size],"");
         }
         in.finishRead();
      }
      in.alignTo(8);
      in.finishRead();
   }

   in.finishRead();
}

void readFault(RpcChannel in, byte[] buffer)
   throws java.io.IOException
{
   in = in.fromBytes(buffer);
   // The buffer holds just the object reference plus trailing bytes, read in the position-counting
   // mode.
   in.setFlag(true);

   // remoting_info for return status header
   StdObjRef ref = new StdObjRef(false,false,in);

   // skip whatever follows the object reference in the buffer
   int remaining = buffer.length-in.position();
   // Consumes leftover bytes so the buffer is fully read before the exception is built.
   in.readFully(new byte[remaining],"");
   exception = ref.toAutomationException();
}

boolean hasMoreData()
{
   // Subclasses returning true make invoke release the call after sending and skip reading any
   // reply.
   return false;
}

byte[] getRequestData()
{
   return requestData;
}
byte[] getResponseData()
{
   return responseData;
}

void invoke(ConnectionHandler2 handler,
            Uuid interfacePointerID,
            long contextHandle,
            Uuid iid)
      throws java.io.IOException
{
   // The handler must be checked out of the pool; finally returns it whether or not the call
   // succeeds.
   if (!handler.inUse)
      throw new RuntimeException(ErrorMessages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);

   try
   {
      connection = handler;
      this.contextHandle = contextHandle;
      handler.setObjectUuid(iid);

      NDROutputStream out = handler.newWriter();

      out.setFlag(true);

      // Leaves room for the fragment header, with 16 more bytes when an interface pointer id goes
      // after the opnum.
      out.reserve(interfacePointerID==null ? 24 : 40);

      // Object specific code follows
      writeBody(out);

      requestData = out.toByteArray2();

      Vector responseList = new Vector();

      // Every fragment, header and auth trailer included, must fit in this size.
      int maxDataSize = handler.getFragSize();
      boolean firstPacket = true;

      // subtract off padding and auth request size
      int auth_size = (handler.getAuth() instanceof NullAuth) ? 0 : 24;

      // subtract off header size and auth size from max data size
      int maxStubSize = maxDataSize-(headerSize+(interfacePointerID==null?0:16))-auth_size;

      if (auth_size != 0)
      {
         // Trims maxStubSize so a full fragment's header plus data ends on a block boundary. If
         // the header came to 40 and maxStubSize were 5776, 5816 % 16 is 8, so 8 pad bytes are
         // needed and maxStubSize drops to 5768.
         int fragmentSize = (headerSize+(interfacePointerID==null?0:16))+maxStubSize;
         int temp_pad_size = blockSize-fragmentSize%blockSize;
         if (temp_pad_size == blockSize)
            temp_pad_size = 0;
         maxStubSize -= temp_pad_size;
      }

      // All fragments share this id, and the replies are fetched by it.
      long callID = handler.nextCallId();

      int offset = 0;
      while (offset < requestData.length)
      {
         boolean         isSplit       = false;
         int             packetDataSize;

         // data left to send
         int remaining_buffer_data = requestData.length-offset;
         // Data longer than maxStubSize is cut here; the rest goes in later passes of the loop.
         if (remaining_buffer_data>maxStubSize) // greater the max buffer data
         {
            isSplit = true;
            remaining_buffer_data = maxStubSize;
         }

         int split_packet_size = remaining_buffer_data+(headerSize+(interfacePointerID==null?0:16))+auth_size;

         if (auth_size != 0)
         {
            // Same padding rule as above, applied to this fragment's actual data length; a
            // remainder of zero needs no padding.
            int temp_pad_size = blockSize-((headerSize+(interfacePointerID==null?0:16))+remaining_buffer_data)%blockSize;
            if (temp_pad_size == blockSize)
               temp_pad_size = 0;
            split_packet_size += temp_pad_size;
         }

         packetDataSize  = split_packet_size;

         boolean lastPacket = !isSplit;
         IRpcCommonHeader    common        = (IRpcCommonHeader)InternalInstanciator.getObj(this);
         int     flags      = 0;
         // The first fragment gets the first flag and the unsplit one the last flag, so a request
         // that fits in one fragment carries both.
         flags |= firstPacket?common.getValue(24):0;
         flags |= lastPacket?common.getValue(25):0;
         flags |= interfacePointerID!=null?common.getValue(27):0;
         firstPacket=false;

         PduHeader header =
               new PduHeader(common.getValue(0),
                             flags,
                             callID,
                             packetDataSize,
                             (handler.getAuth() instanceof NullAuth)?0:16);

         out = handler.newWriter();
         header.writeTo(out);

         // allocation_hint - for partial packet send all of the buffer
         out.writeLongTagged(requestData.length,"","");

         // context_id
         out.writeShortAligned(handler.getUuidIndex(iid),"","");
         // opnum
         out.writeShortAligned(getOperation(),"","");

         if (interfacePointerID != null)
            out.writeUuid(interfacePointerID,"");

         // stub_data
         out.writeBytes(requestData,offset,remaining_buffer_data,null);

         // increment offset
         offset += remaining_buffer_data;

         // handle auth data
         out.setFlag(true);
         writeAuth(handler,out);

         handler.send(out.toByteArray2());

         out.writePayload(out.toByteArray2());
      }

      Long callKey = new Long(callID);

      // Requests marked as having more data release the call id here and do not wait for a reply.
      if (hasMoreData())
      {
         handler.release(callKey);
         return;
      }

      Vector responses = handler.takeResponses(callKey);

      // The first reply fragment's header decides byte order and packet type for the whole reply.
      byte[] data = (byte[])(responses.firstElement());

      RpcChannel read = handler.createReader(data);
      boolean littleEndian = read.getFlag();

      PduHeader res = new PduHeader(read);

      IRpcCommonHeader common = (IRpcCommonHeader)InternalInstanciator.getObj(this);
      // Any packet type other than a response is an error: a fault packet becomes an
      // AutomationException with the remote error code, and anything else a RuntimeException.
      if (res.getPacketType() != common.getValue(1))
      {
         if (res.getPacketType() == common.getValue(2))
         {
            ProxyException ex = new ProxyException(read);

            out.writePayload(data);

            // write out a message (just to have a record)
            Object[] args = new Object[]{Long.toString(ex.getErrorCode()),describe(),Long.toString(callID)};
            Log.logInfo(ErrorMessages.translate(ErrorMessages.RPC_FAULT_RECEIVED,args));

            throw new AutomationException(ex.getErrorCode(),ErrorMessages.INVOKE);
         }

         Object[] args = new Object[] {describe(),Long.toString(callID),Integer.toString(res.getPacketType())};
         Log.logInfo(ErrorMessages.translate(ErrorMessages.RPC_PROTOCOL_ERROR,args));

         throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_RESPONSE_BUT_GOT,Integer.toString(res.getPacketType())));
      }

      int length = (int)read.readUnsignedInt("","");
      read.readWord("","");
      read.readUnsignedByte("","");
      read.readUnsignedByte("","");

      int overhead = res.getAuthLength();

      // A nonzero auth length adds its 8-byte auth header to the trailer size.
      if (0 !=overhead) // adjust by auth code
         overhead += 8;

      // Each fragment starts with 24 header bytes, which is why the copy below begins at offset
      // 24. With auth length 16, overhead is 48, so a 148-byte fragment adds 100 bytes.
      overhead += 16+8;

      // copy each fragment's data, skipping its header and trailing auth data
      int total = 0;
      for (Enumeration recv=responses.elements(); recv.hasMoreElements();)
      {
         byte[] fragment = (byte[])(recv.nextElement());
         // A fragment shorter than its header and trailer would give a negative copy length.
         if (fragment.length < overhead)
            throw new java.io.IOException("Invalid response fragment length: " + fragment.length);
         total += fragment.length-overhead;
      }
      // The declared length only sizes the buffer when it lies between 0 and the bytes actually
      // received.
      ByteArrayOutputStream bout = new ByteArrayOutputStream(length >= 0 && length <= total ? length : total);
      for (Enumeration recv=responses.elements(); recv.hasMoreElements();)
      {
         byte[] fragment = (byte[])(recv.nextElement());
         bout.write(fragment,24,fragment.length-overhead);
      }
      responseData = bout.toByteArray();

      out.writePayload(responseData);
      // The reply is reread with the first fragment's byte order, since responseData has no PDU
      // header of its own.
      read = handler.createReaderFor(responseData,littleEndian);
      read.setFlag(true);

      readBody(read);
   }
   finally
   {
      // Causality is ended only for a nonzero context handle and once writeHeader has set uuid.
      if (contextHandle!=0)
      {
         if (uuid != null)
            CausalityRegistry.endCausality(contextHandle,describe(),uuid);
      }

      // return ConnectionHandler back to pool for reuse
      ConnectionHandler2.returnHandler(handler);
   }
}

// write paramters here
abstract void writeBody(NDROutputStream out)
      throws java.io.IOException;

// read return value paramters here
abstract void readBody(RpcChannel in)
      throws java.io.IOException;

}
