package com.lantelio.jintegra;

/**
 * The server's side of one connection, through which responses and faults
 * are sent back for a call.
 */
interface PduConnection {
}
