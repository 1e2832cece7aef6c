package com.lantelio.jintegra;

/**
 * The constants of the DCE 1.1 RPC connection-oriented common header, by index.
 */
interface IRpcCommonHeader {
    int getValue(int index);
}
