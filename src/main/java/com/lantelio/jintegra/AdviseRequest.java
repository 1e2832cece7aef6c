package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPoint::Advise (opnum 5): hands the connection point the
 * reference of a sink, and takes back the cookie that names the
 * subscription.
 */
class AdviseRequest extends Rpc
{
  private StdObjRef sink;
  private Uuid iid;
  private long cookie;

  AdviseRequest(StdObjRef sink, Uuid iid)
  {
    this.sink = sink;
    this.iid = iid;
  }

  long getCookie()
  {
    return cookie;
  }

  String describe()
  {
    return String.valueOf(iid);
  }

  int getOperation()
  {
    return 5;
  }

  void writeBody(NDROutputStream out) throws IOException
  {
    writeHeader(out);
    out.writePointer(null, null);
    sink.marshal(out, iid, false);
  }

  void readBody(RpcChannel in) throws IOException
  {
    readResponse(in);
    cookie = in.readUnsignedInt(null, null);
    long hresult = in.readUnsignedInt(null, null);
    if (hresult != 0)
      exception = new AutomationException(hresult);
  }
}
