package com.lantelio.jintegra;

/**
 * Asks InternalInstanciator for the RPC header constants where no PDU object is at hand.
 */
final class ResponseFlagsLayout implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
