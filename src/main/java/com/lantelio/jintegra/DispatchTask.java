package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

/**
 * One incoming call on an exported object, run on the executor: it finds the
 * proxy by IPID (or IRemUnknown, the IPID the OXID resolver hands out), lets it
 * read the arguments and write the result, then sends the response or a fault.
 */
class DispatchTask implements Executable
{
  ServerContext context;
  PduConnectionHandler connection;
  RpcChannel input;
  NDROutputStream output;
  int opnum;
  long callId;
  int contextId;
  Uuid ipid;
  Uuid causality;
  int authLength;
  CallerCredentials credentials;

  DispatchTask(ServerContext context, PduConnectionHandler connection, RpcChannel input, NDROutputStream output,
      int opnum, long callId, int contextId, Uuid ipid, Uuid causality, int authLength, CallerCredentials credentials)
  {
    this.context = context;
    this.connection = connection;
    this.input = input;
    this.output = output;
    this.opnum = opnum;
    this.callId = callId;
    this.contextId = contextId;
    this.ipid = ipid;
    this.causality = causality;
    this.authLength = authLength;
    this.credentials = credentials;
  }

  static void submit(DispatchTask task)
  {
    if (!Dispatch.getExecutor().executeOnce(task, task.causality, task.credentials))
      task.execute();
  }

  public void execute()
  {
    try
    {
      // the request's ORPCTHIS was read with its activity id (PduConnectionHandler.dispatchRequest)
      // ORPCTHAT: flags, no extensions
      output.writeUnsignedInt(0, null, null);
      output.writeUnsignedInt(0, null, null);
      if (ipid.equals(ServerContext.getSessionUuid()))
      {
        if (opnum == 3)
          context.handleQueryInterface(input, output);
        else if (opnum == 4)
          context.handleAddRef(input, output);
        else if (opnum == 5)
          context.handleRelease(input, output);
        else
          throw new ProxyException(1745L);
      }
      else
      {
        RemoteObjectProxy proxy = ServerContext.findByIpid(ipid);
        if (proxy == null)
          throw new ProxyException(2147549460L);
        proxy.touch();
        proxy.invokeOnIpid(input, output, ipid, opnum);
      }
      connection.sendResponse(output, callId, contextId, 0L);
    }
    catch (ProxyException e)
    {
      connection.sendResponse(e, callId, contextId);
    }
    catch (IOException e)
    {
      Log.logInfo(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_INVOKING, e, ipid));
      connection.sendResponse(new ProxyException(2147614719L), callId, contextId);
    }
  }
}
