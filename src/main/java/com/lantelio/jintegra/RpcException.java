package com.lantelio.jintegra;

/**
 * A call the server refuses: the status goes back to the caller in a fault PDU.
 */
class RpcException extends Exception {

	private long status;

	RpcException(long status) {
		super(Long.toString(status));
		this.status = status;
	}

	long getStatus() {
		return status;
	}
}
