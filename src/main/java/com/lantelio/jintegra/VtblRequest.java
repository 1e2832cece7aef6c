package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A call of an interface member by its opnum: the arguments as the
 * Marshaller writes them from the member's description, the out
 * arguments read back into their holders, then the HRESULT.
 */
class VtblRequest extends Rpc
{
  private Marshaller marshaller;
  private int opnum;

  VtblRequest(Marshaller marshaller, int opnum)
  {
    this.marshaller = marshaller;
    this.opnum = opnum;
  }

  String describe()
  {
    return marshaller.getName();
  }

  int getOperation()
  {
    return opnum;
  }

  void writeBody(NDROutputStream out) throws IOException
  {
    marshaller.setVersion(majorVersion, minorVersion);
    byte[] request = marshaller.buildRequest().toByteArray2();
    out.writeBytes(request, 0, request.length, null);
  }

  void readBody(RpcChannel in) throws IOException
  {
    readResponse(in);
    marshaller.unmarshalResponse(in);
    long hresult = in.readUnsignedInt(null, null);
    if (hresult != 0)
      exception = new AutomationException(hresult);
  }

  Object getResult()
  {
    return null;
  }
}
